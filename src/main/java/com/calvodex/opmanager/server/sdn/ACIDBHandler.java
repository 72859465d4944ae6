package com.calvodex.opmanager.server.sdn;

public class ACIDBHandler {
	private static final ACIDBHandler INSTANCE = new ACIDBHandler();

	public static ACIDBHandler getInstance() {
		return INSTANCE;
	}
}
