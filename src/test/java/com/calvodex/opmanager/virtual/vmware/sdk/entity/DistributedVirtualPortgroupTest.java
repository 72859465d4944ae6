/*
 * Checks that setDVPortgroupProps turns the ArrayOfString under portKeys into a String array that
 * holds the same keys.
 */
package com.calvodex.opmanager.virtual.vmware.sdk.entity;

import static org.junit.Assert.assertArrayEquals;

import com.vmware.vim25.ArrayOfString;
import com.vmware.vim25.ManagedObjectReference;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** A distributed port group takes its port keys from the string array that the server returns. */
public class DistributedVirtualPortgroupTest {

	@Test
	public void portKeysAreReadFromTheReturnedArray() {
		ArrayOfString value = new ArrayOfString();
		value.getString().add("10");
		value.getString().add("11");
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("portKeys", value);

		DistributedVirtualPortgroup portgroup = new DistributedVirtualPortgroup(new ManagedObjectReference(), null);
		portgroup.setDVPortgroupProps(props);

		// assertArrayEquals compares position by position, so a reordered or partly copied key
		// list fails here.
		assertArrayEquals(new String[] { "10", "11" }, portgroup.getPortKeys());
	}
}
