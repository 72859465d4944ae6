package com.calvodex.opmanager.server.restapi;

import java.util.Map;

/**
 * The discovery APIs of one API type (a vendor): built with the connection builder of the device
 * being discovered, it names each API the discovery calls.
 */
public abstract class RESTAPIContainer {
	protected final RESTAPIInstanceBuilder builder;

	protected RESTAPIContainer(RESTAPIInstanceBuilder builder) {
		this.builder = builder;
	}

	public abstract Map<String, RESTAPIObject> getAPIs();
}
