/*
 * Stand-in for part of the VMware vSphere Web Services SDK (vim25), which no public registry serves:
 * only the types and members this program calls.
 */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/** A list of ClusterActionHistory values returned as one property value. */
public class ArrayOfClusterActionHistory {
	protected List<ClusterActionHistory> clusterActionHistory;

	public List<ClusterActionHistory> getClusterActionHistory() {
		if (clusterActionHistory == null) {
			clusterActionHistory = new ArrayList<ClusterActionHistory>();
		}
		return clusterActionHistory;
	}
}
