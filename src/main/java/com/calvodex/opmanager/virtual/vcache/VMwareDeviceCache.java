package com.calvodex.opmanager.virtual.vcache;

/** The identity of a VMware VM (or host): its BIOS UUID and its vCenter instance UUID. */
public class VMwareDeviceCache {
	private final String uuid;
	private final String instanceUuid;

	public VMwareDeviceCache(String uuid, String instanceUuid) {
		this.uuid = uuid;
		this.instanceUuid = instanceUuid;
	}

	public String getUuid() {
		return uuid;
	}

	public String getInstanceUuid() {
		return instanceUuid;
	}
}
