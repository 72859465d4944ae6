/*
 * Stand-in for part of the VMware vSphere Web Services SDK (vim25), which no public registry serves:
 * only the types and members this program calls.
 */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/** A list of ClusterDrsRecommendation values returned as one property value. */
public class ArrayOfClusterDrsRecommendation {
	protected List<ClusterDrsRecommendation> clusterDrsRecommendation;

	public List<ClusterDrsRecommendation> getClusterDrsRecommendation() {
		if (clusterDrsRecommendation == null) {
			clusterDrsRecommendation = new ArrayList<ClusterDrsRecommendation>();
		}
		return clusterDrsRecommendation;
	}
}
