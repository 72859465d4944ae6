/*
 * Wraps a distributed virtual switch reference with its session; it adds no properties, so its
 * name and parent come only from setManagedEntityProps.
 */
package com.calvodex.opmanager.virtual.vmware.sdk.entity;

import com.calvodex.opmanager.virtual.vmware.sdk.connection.ServerConnection;
import com.vmware.vim25.ManagedObjectReference;

/** A VmwareDistributedVirtualSwitch of the server's inventory. */
public class VmwareDistributedVirtualSwitch extends ManagedEntity {
	public VmwareDistributedVirtualSwitch(ManagedObjectReference mor, ServerConnection sc) {
		super(sc, mor);
	}
}
