/*
 * Stand-in for part of the VMware vSphere Web Services SDK (vim25), which no public registry serves:
 * only the types and members this program calls. No vCenter/ESXi server is reachable here, so the
 * port that VimService hands out refuses every call with a clear error.
 */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/** The hosts that mount a datastore. */
public class ArrayOfDatastoreHostMount {
	protected List<DatastoreHostMount> datastoreHostMount;

	public List<DatastoreHostMount> getDatastoreHostMount() {
		if (datastoreHostMount == null) {
			datastoreHostMount = new ArrayList<DatastoreHostMount>();
		}
		return datastoreHostMount;
	}
}
