/*
 * Wraps a host reference with its session; ComputeResource builds one for each entry of its host
 * property, reusing its own session.
 */
package com.calvodex.opmanager.virtual.vmware.sdk.entity;

import com.calvodex.opmanager.virtual.vmware.sdk.connection.ServerConnection;
import com.vmware.vim25.ManagedObjectReference;

/** A HostSystem of the server's inventory. */
public class HostSystem extends ManagedEntity {
	public HostSystem(ManagedObjectReference mor, ServerConnection sc) {
		super(sc, mor);
	}
}
