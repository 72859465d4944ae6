package com.me.opmanager.server.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * RAM and hard disk sizes of devices by device name, as {ram, hard disk} from inventory
 * collection.
 */
public class AssetDetailsCache {
	private static final AssetDetailsCache INSTANCE = new AssetDetailsCache();
	private final Map<String, Long[]> sizes = new ConcurrentHashMap<String, Long[]>();

	public static AssetDetailsCache getInstance() {
		return INSTANCE;
	}

	public void put(String deviceName, Long[] ramAndHardDiskSize) {
		sizes.put(deviceName, ramAndHardDiskSize);
	}

	/** {ram, hard disk}; {0, 0} when the device's inventory is not known. */
	public Long[] get(String deviceName) {
		Long[] value = sizes.get(deviceName);
		return value == null ? new Long[]{0L, 0L} : value;
	}
}
