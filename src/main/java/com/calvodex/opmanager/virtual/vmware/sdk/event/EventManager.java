/*
 * Pairs a session with the managed object reference of its event manager; both are set once in the
 * constructor and cannot change afterwards.
 */
package com.calvodex.opmanager.virtual.vmware.sdk.event;

import com.calvodex.opmanager.virtual.vmware.sdk.connection.ServerConnection;
import com.vmware.vim25.ManagedObjectReference;

/** The EventManager of a session. */
public class EventManager {
	private final ServerConnection serverConnection;
	private final ManagedObjectReference mor;

	public EventManager(ServerConnection serverConnection, ManagedObjectReference mor) {
		this.serverConnection = serverConnection;
		this.mor = mor;
	}
}
