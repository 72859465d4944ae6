/*
 * Stand-in for part of the VMware vSphere Web Services SDK (vim25), which no public registry serves:
 * only the types and members this program calls. No vCenter/ESXi server is reachable here, so the
 * port that VimService hands out refuses every call with a clear error.
 */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/** A retrieved object and its requested properties. */
public class ObjectContent {
	protected ManagedObjectReference obj;
	protected List<DynamicProperty> propSet;

	public ManagedObjectReference getObj() {
		return obj;
	}

	public List<DynamicProperty> getPropSet() {
		if (propSet == null) {
			propSet = new ArrayList<DynamicProperty>();
		}
		return propSet;
	}
}
