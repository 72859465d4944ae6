package com.calvodex.opmanager.server.restapi.parsers.response;

public class ResponseParser {
}
