package com.calvodex.opmanager.virtual.vcache;

/** The identity of a Hyper-V VM: its UUID. */
public class HyperVDeviceCache {
	private final String vmUuid;

	public HyperVDeviceCache(String vmUuid) {
		this.vmUuid = vmUuid;
	}

	public String getVMUuid() {
		return vmUuid;
	}
}
