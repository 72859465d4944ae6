package com.calvodex.opmanager.server.restapi.fw.filters;

public interface RestAPIFilter {
}
