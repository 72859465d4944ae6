package com.me.opmanager.server.discovery;

public class ScheduleDiscoveryUtil {
	private static final ScheduleDiscoveryUtil INSTANCE = new ScheduleDiscoveryUtil();

	public static ScheduleDiscoveryUtil getInstance() {
		return INSTANCE;
	}
}
