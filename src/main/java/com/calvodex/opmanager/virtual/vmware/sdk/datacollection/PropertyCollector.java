/*
 * Pairs a session with the managed object reference of its property collector; both are set once
 * in the constructor and cannot change afterwards.
 */
package com.calvodex.opmanager.virtual.vmware.sdk.datacollection;

import com.calvodex.opmanager.virtual.vmware.sdk.connection.ServerConnection;
import com.vmware.vim25.ManagedObjectReference;

/** The PropertyCollector of a session. */
public class PropertyCollector {
	private final ServerConnection serverConnection;
	private final ManagedObjectReference mor;

	public PropertyCollector(ServerConnection serverConnection, ManagedObjectReference mor) {
		this.serverConnection = serverConnection;
		this.mor = mor;
	}
}
