package com.calvodex.opmanager.server.info;

public class OpManagerInfoFetcher {
	private static final OpManagerInfoFetcher INSTANCE = new OpManagerInfoFetcher();

	public static OpManagerInfoFetcher getInstance() {
		return INSTANCE;
	}
}
