package com.calvodex.opmanager.virtual.vmware.sdk.entity;

import com.calvodex.opmanager.virtual.vmware.sdk.connection.ServerConnection;
import com.vmware.vim25.ManagedObjectReference;

/** A resource pool of the server's inventory. */
public class ResourcePool extends ManagedEntity {
	public ResourcePool(ManagedObjectReference mor, ServerConnection sc) {
		super(sc, mor);
	}
}
