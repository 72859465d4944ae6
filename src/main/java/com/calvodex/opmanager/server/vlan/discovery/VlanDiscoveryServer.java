package com.calvodex.opmanager.server.vlan.discovery;

public class VlanDiscoveryServer {
	private static final VlanDiscoveryServer INSTANCE = new VlanDiscoveryServer();

	public static VlanDiscoveryServer getInstance() {
		return INSTANCE;
	}
}
