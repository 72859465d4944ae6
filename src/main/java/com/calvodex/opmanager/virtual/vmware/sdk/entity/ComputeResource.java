package com.calvodex.opmanager.virtual.vmware.sdk.entity;

import java.util.Iterator;
import java.util.Map;

import com.calvodex.opmanager.virtual.vmware.sdk.connection.ServerConnection;
import com.vmware.vim25.ArrayOfManagedObjectReference;
import com.vmware.vim25.ManagedObjectReference;

/** A compute resource (standalone host or cluster) of the server's inventory. */
public class ComputeResource extends ManagedEntity {
	HostSystem[] host;

	public ComputeResource(ManagedObjectReference mor, ServerConnection sc) {
		super(sc, mor);
	}

	/** Takes the compute resource properties (host) out of the retrieved properties. */
	public void setComputeResourceProps(Map<String, Object> props) {
		Iterator<Map.Entry<String, Object>> iterator = props.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			if ("host".equals(entry.getKey())) {//No I18N
				ArrayOfManagedObjectReference hosts = (ArrayOfManagedObjectReference) entry.getValue();
				if (hosts != null) {
					host = new HostSystem[hosts.getManagedObjectReference().size()];
					for (int i = 0; i < host.length; i++) {
						host[i] = new HostSystem(hosts.getManagedObjectReference().get(i), service);
					}
				}
				iterator.remove();
			}
		}
	}
}
