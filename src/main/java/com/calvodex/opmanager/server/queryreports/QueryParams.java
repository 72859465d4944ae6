package com.calvodex.opmanager.server.queryreports;

public class QueryParams {
}
