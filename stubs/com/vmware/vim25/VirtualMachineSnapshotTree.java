/*
 * Stand-in for part of the VMware vSphere Web Services SDK (vim25), which no public registry serves:
 * only the types and members this program calls. No vCenter/ESXi server is reachable here, so the
 * port that VimService hands out refuses every call with a clear error.
 */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/** One snapshot of a virtual machine and its child snapshots. */
public class VirtualMachineSnapshotTree {
	protected String name;
	protected List<VirtualMachineSnapshotTree> childSnapshotList;

	public String getName() {
		return name;
	}

	public List<VirtualMachineSnapshotTree> getChildSnapshotList() {
		if (childSnapshotList == null) {
			childSnapshotList = new ArrayList<VirtualMachineSnapshotTree>();
		}
		return childSnapshotList;
	}
}
