package com.calvodex.opmanager.server.advancedreports;

public class AdvancedReportsDataStore {
	private static final AdvancedReportsDataStore INSTANCE = new AdvancedReportsDataStore();

	public static AdvancedReportsDataStore getInstance() {
		return INSTANCE;
	}
}
