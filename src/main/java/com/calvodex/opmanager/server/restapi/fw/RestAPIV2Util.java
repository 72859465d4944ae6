package com.calvodex.opmanager.server.restapi.fw;

public class RestAPIV2Util {
}
