/*
 * Stand-in for part of the VMware vSphere Web Services SDK (vim25), which no public registry serves:
 * only the types and members this program calls.
 */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/** A list of ClusterRecommendation values returned as one property value. */
public class ArrayOfClusterRecommendation {
	protected List<ClusterRecommendation> clusterRecommendation;

	public List<ClusterRecommendation> getClusterRecommendation() {
		if (clusterRecommendation == null) {
			clusterRecommendation = new ArrayList<ClusterRecommendation>();
		}
		return clusterRecommendation;
	}
}
