package com.calvodex.opmanager.server.sdn;

public class ACIUtil {
	private static final ACIUtil INSTANCE = new ACIUtil();

	public static ACIUtil getInstance() {
		return INSTANCE;
	}
}
