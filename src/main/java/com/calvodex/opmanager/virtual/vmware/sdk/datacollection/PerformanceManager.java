/*
 * Pairs a session with the managed object reference of its performance manager; both are set once
 * in the constructor and cannot change afterwards.
 */
package com.calvodex.opmanager.virtual.vmware.sdk.datacollection;

import com.calvodex.opmanager.virtual.vmware.sdk.connection.ServerConnection;
import com.vmware.vim25.ManagedObjectReference;

/** The PerformanceManager of a session. */
public class PerformanceManager {
	private final ServerConnection serverConnection;
	private final ManagedObjectReference mor;

	public PerformanceManager(ServerConnection serverConnection, ManagedObjectReference mor) {
		this.serverConnection = serverConnection;
		this.mor = mor;
	}
}
