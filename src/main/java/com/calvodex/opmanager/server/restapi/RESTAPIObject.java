package com.calvodex.opmanager.server.restapi;

public class RESTAPIObject {
}
