/*
 * Stand-in for part of the VMware vSphere Web Services SDK (vim25), which no public registry serves:
 * only the types and members this program calls. No vCenter/ESXi server is reachable here, so the
 * port that VimService hands out refuses every call with a clear error.
 */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/** The objects and the properties of one retrieval. */
public class PropertyFilterSpec {
	protected List<PropertySpec> propSet;
	protected List<ObjectSpec> objectSet;

	public List<PropertySpec> getPropSet() {
		if (propSet == null) {
			propSet = new ArrayList<PropertySpec>();
		}
		return propSet;
	}

	public List<ObjectSpec> getObjectSet() {
		if (objectSet == null) {
			objectSet = new ArrayList<ObjectSpec>();
		}
		return objectSet;
	}
}
