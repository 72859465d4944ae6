/*
 * Wraps a network reference and turns its vm property into VirtualMachine wrappers on the same
 * session, so a caller can walk from a network to the machines attached to it.
 */
package com.calvodex.opmanager.virtual.vmware.sdk.entity;

import java.util.Iterator;
import java.util.Map;

import com.calvodex.opmanager.virtual.vmware.sdk.connection.ServerConnection;
import com.vmware.vim25.ArrayOfManagedObjectReference;
import com.vmware.vim25.ManagedObjectReference;

/** A network (port group) of the server's inventory. */
public class Network extends ManagedEntity {
	VirtualMachine[] vm;

	public Network(ManagedObjectReference mor, ServerConnection sc) {
		super(sc, mor);
	}

	/** Takes the network properties (vm) out of the retrieved properties. */
	public void setNetworkProps(Map<String, Object> props) {
		Iterator<Map.Entry<String, Object>> iterator = props.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			if ("vm".equals(entry.getKey())) {//No I18N
				ArrayOfManagedObjectReference vms = (ArrayOfManagedObjectReference) entry.getValue();
				// A null vm value leaves the array as it was (null if it was never set), but the
				// key is still removed from the map.
				if (vms != null) {
					vm = new VirtualMachine[vms.getManagedObjectReference().size()];
					for (int i = 0; i < vm.length; i++) {
						vm[i] = new VirtualMachine(vms.getManagedObjectReference().get(i), service);
					}
				}
				// Removing each handled key leaves only the unrecognised properties in the map,
				// for the other setters such as setManagedEntityProps.
				iterator.remove();
			}
		}
	}
}
