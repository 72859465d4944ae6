/*
 * Wraps a folder reference with its session; VirtualMachine.getData starts its property search
 * from the root Folder.
 */
package com.calvodex.opmanager.virtual.vmware.sdk.entity;

import com.calvodex.opmanager.virtual.vmware.sdk.connection.ServerConnection;
import com.vmware.vim25.ManagedObjectReference;

/** A Folder of the server's inventory. */
public class Folder extends ManagedEntity {
	public Folder(ManagedObjectReference mor, ServerConnection sc) {
		super(sc, mor);
	}
}
