/*
 * Wraps a datacenter reference with its session; it adds no properties, so its name and parent
 * come only from setManagedEntityProps.
 */
package com.calvodex.opmanager.virtual.vmware.sdk.entity;

import com.calvodex.opmanager.virtual.vmware.sdk.connection.ServerConnection;
import com.vmware.vim25.ManagedObjectReference;

/** A Datacenter of the server's inventory. */
public class Datacenter extends ManagedEntity {
	public Datacenter(ManagedObjectReference mor, ServerConnection sc) {
		super(sc, mor);
	}
}
