/*
 * Stand-in for part of the VMware vSphere Web Services SDK (vim25), which no public registry serves:
 * only the types and members this program calls.
 */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/** A list of ClusterDrsFaults values returned as one property value. */
public class ArrayOfClusterDrsFaults {
	protected List<ClusterDrsFaults> clusterDrsFaults;

	public List<ClusterDrsFaults> getClusterDrsFaults() {
		if (clusterDrsFaults == null) {
			clusterDrsFaults = new ArrayList<ClusterDrsFaults>();
		}
		return clusterDrsFaults;
	}
}
