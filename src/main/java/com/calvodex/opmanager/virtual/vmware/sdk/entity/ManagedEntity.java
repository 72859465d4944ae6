package com.calvodex.opmanager.virtual.vmware.sdk.entity;

import java.util.Iterator;
import java.util.Map;

import com.calvodex.opmanager.virtual.vmware.sdk.connection.ServerConnection;
import com.vmware.vim25.ManagedObjectReference;

/** An object of the server's inventory tree, reached through a session, with its common properties. */
public class ManagedEntity {
	protected ServerConnection service;
	private final ManagedObjectReference mor;
	String name;
	ManagedObjectReference parent;

	public ManagedEntity(ServerConnection service, ManagedObjectReference mor) {
		this.service = service;
		this.mor = mor;
	}

	public ManagedObjectReference getMOR() {
		return mor;
	}

	public ServerConnection getServerConnection() {
		return service;
	}

	public String getName() {
		return name;
	}

	/** Takes the common properties (name, parent) out of the retrieved properties. */
	public void setManagedEntityProps(Map<String, Object> props) {
		Iterator<Map.Entry<String, Object>> iterator = props.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			if ("name".equals(entry.getKey())) {//No I18N
				name = (String) entry.getValue();
				iterator.remove();
			} else if ("parent".equals(entry.getKey())) {//No I18N
				parent = (ManagedObjectReference) entry.getValue();
				iterator.remove();
			}
		}
	}
}
