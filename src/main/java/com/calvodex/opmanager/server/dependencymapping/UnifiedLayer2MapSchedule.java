package com.calvodex.opmanager.server.dependencymapping;

public class UnifiedLayer2MapSchedule {
	private static final UnifiedLayer2MapSchedule INSTANCE = new UnifiedLayer2MapSchedule();

	public static UnifiedLayer2MapSchedule getInstance() {
		return INSTANCE;
	}
}
