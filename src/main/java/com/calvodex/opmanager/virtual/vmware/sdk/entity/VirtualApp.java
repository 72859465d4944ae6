package com.calvodex.opmanager.virtual.vmware.sdk.entity;

import com.calvodex.opmanager.virtual.vmware.sdk.connection.ServerConnection;
import com.vmware.vim25.ManagedObjectReference;

/** A vApp (a resource pool of virtual machines) of the server's inventory. */
public class VirtualApp extends ResourcePool {
	public VirtualApp(ManagedObjectReference mor, ServerConnection sc) {
		super(mor, sc);
	}
}
