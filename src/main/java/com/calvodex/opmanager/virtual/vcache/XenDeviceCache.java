package com.calvodex.opmanager.virtual.vcache;

/** The identity of a Xen VM or server: its UUID. */
public class XenDeviceCache {
	private final String uuid;

	public XenDeviceCache(String uuid) {
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}
}
