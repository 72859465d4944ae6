/*
 * Stand-in for part of the VMware vSphere Web Services SDK (vim25), which no public registry serves:
 * only the types and members this program calls. No vCenter/ESXi server is reachable here, so the
 * port that VimService hands out refuses every call with a clear error.
 */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/** The snapshot trees of a virtual machine. */
public class VirtualMachineSnapshotInfo {
	protected List<VirtualMachineSnapshotTree> rootSnapshotList;

	public List<VirtualMachineSnapshotTree> getRootSnapshotList() {
		if (rootSnapshotList == null) {
			rootSnapshotList = new ArrayList<VirtualMachineSnapshotTree>();
		}
		return rootSnapshotList;
	}
}
