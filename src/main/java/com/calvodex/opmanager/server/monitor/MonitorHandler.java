package com.calvodex.opmanager.server.monitor;

public class MonitorHandler {
	private static final MonitorHandler INSTANCE = new MonitorHandler();

	public static MonitorHandler getInstance() {
		return INSTANCE;
	}
}
