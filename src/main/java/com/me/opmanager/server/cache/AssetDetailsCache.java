package com.me.opmanager.server.cache;

public class AssetDetailsCache {
	private static final AssetDetailsCache INSTANCE = new AssetDetailsCache();

	public static AssetDetailsCache getInstance() {
		return INSTANCE;
	}
}
