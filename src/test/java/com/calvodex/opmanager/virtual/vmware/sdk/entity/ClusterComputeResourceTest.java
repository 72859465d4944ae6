/*
 * Gives a cluster a property map that holds one ArrayOfClusterActionHistory under actionHistory.
 * Checks that the array getter returns that same element object, and that the setter leaves the
 * caller's map empty afterwards.
 */
package com.calvodex.opmanager.virtual.vmware.sdk.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.vmware.vim25.ArrayOfClusterActionHistory;
import com.vmware.vim25.ClusterActionHistory;
import com.vmware.vim25.ManagedObjectReference;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** A cluster takes its list properties from the array values that the server returns for them. */
public class ClusterComputeResourceTest {

	@Test
	public void actionHistoryIsReadFromTheReturnedArray() {
		ClusterActionHistory action = new ClusterActionHistory();
		ArrayOfClusterActionHistory value = new ArrayOfClusterActionHistory();
		value.getClusterActionHistory().add(action);
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("actionHistory", value);

		ClusterComputeResource cluster = new ClusterComputeResource(new ManagedObjectReference(), null);
		cluster.setClusterComputeResourceProps(props);

		assertEquals(1, cluster.getActionHistory().length);
		assertSame(action, cluster.getActionHistory()[0]);
		// The map started with one entry, so a size of zero shows that the setter takes out each
		// entry it consumes.
		assertEquals(0, props.size());
	}
}
