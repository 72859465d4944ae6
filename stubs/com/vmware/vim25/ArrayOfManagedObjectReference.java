/*
 * Stand-in for part of the VMware vSphere Web Services SDK (vim25), which no public registry serves:
 * only the types and members this program calls. No vCenter/ESXi server is reachable here, so the
 * port that VimService hands out refuses every call with a clear error.
 */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/** A list of object references returned as one property value. */
public class ArrayOfManagedObjectReference {
	protected List<ManagedObjectReference> managedObjectReference;

	public List<ManagedObjectReference> getManagedObjectReference() {
		if (managedObjectReference == null) {
			managedObjectReference = new ArrayList<ManagedObjectReference>();
		}
		return managedObjectReference;
	}
}
