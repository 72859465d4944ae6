package com.calvodex.opmanager.server.datacenter;

/**
 * Hands out the handlers of the data center views.
 */
public class DataCenterFactory {
	private static final RackHandler RACK_HANDLER = new RackHandler();

	public static RackHandler getRackHandler() {
		return RACK_HANDLER;
	}
}
