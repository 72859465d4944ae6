/*
 * Checks that an action on a Hyper-V device is aimed at the host. A VM id and a host id both
 * resolve to the host's managed object name, and the VM is linked to it through the HOSTID of its
 * HyperVVMProps row.
 */
package com.calvodex.opmanager.virtual.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

public class VirtualizationUtilTest {

	@After
	public void tearDown() throws Exception {
		TestDb.sql("DELETE FROM HyperVEntityMOMap WHERE MOID IN (990951, 990952)", "DELETE FROM HyperVVMProps WHERE VMID = 990952",
				"DELETE FROM ManagedObject WHERE MOID IN (990951, 990952)");
	}

	@Test
	public void hyperVVMIsActedOnThroughItsHost() throws Exception {
		// Clearing the fixed ids first lets the inserts succeed even when an earlier run stopped
		// before its teardown.
		tearDown();
		TestDb.sql("INSERT INTO ManagedObject (MOID, NAME, TYPE) VALUES (990951, 'vu-hyperv-host', 'Windows'), (990952, 'vu-hyperv-vm', 'Windows')",
				"INSERT INTO HyperVEntityMOMap (ENTITYID, ENTITYTYPE, MOID) VALUES (990951, 'Host', 990951), (990952, 'VM', 990952)",
				"INSERT INTO HyperVVMProps (VMID, HOSTID, UUID) VALUES (990952, 990951, 'vu-uuid')");
		assertEquals("vu-hyperv-host", VirtualizationUtil.getMONameForVirtualDevActions(990952L, "HyperV-VM"));
		assertEquals("vu-hyperv-host", VirtualizationUtil.getMONameForVirtualDevActions(990951L, "HyperV-Host"));
	}
}
