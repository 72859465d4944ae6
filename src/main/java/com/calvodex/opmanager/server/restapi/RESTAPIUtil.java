package com.calvodex.opmanager.server.restapi;

public class RESTAPIUtil {
	private static final RESTAPIUtil INSTANCE = new RESTAPIUtil();

	public static RESTAPIUtil getInstance() {
		return INSTANCE;
	}
}
