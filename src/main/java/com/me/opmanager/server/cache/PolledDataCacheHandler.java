package com.me.opmanager.server.cache;

public class PolledDataCacheHandler {
	private static final PolledDataCacheHandler INSTANCE = new PolledDataCacheHandler();

	public static PolledDataCacheHandler getInstance() {
		return INSTANCE;
	}
}
