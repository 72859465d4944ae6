/*
 * Stand-in for part of the VMware vSphere Web Services SDK (vim25), which no public registry serves:
 * only the types and members this program calls.
 */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/** A list of ClusterDrsMigration values returned as one property value. */
public class ArrayOfClusterDrsMigration {
	protected List<ClusterDrsMigration> clusterDrsMigration;

	public List<ClusterDrsMigration> getClusterDrsMigration() {
		if (clusterDrsMigration == null) {
			clusterDrsMigration = new ArrayList<ClusterDrsMigration>();
		}
		return clusterDrsMigration;
	}
}
