/*
 * Puts rows straight into the tables that the load-balancer caches are built from, registers the
 * device in DeviceCacheHandler, and then reads LoadBalancerUtil's answers. The test covers the
 * Kemp LB lookup by name, the deleted virtual server index set and the severity map. cleanUp
 * removes the device from the cache and the rows, by their fixed ids and names.
 */
package com.me.opmanager.server.loadbalancer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import org.junit.After;
import org.junit.Test;
import testsupport.TestDb;

/**
 * At start the load-balancer caches are built from the stored rows: a device with Kemp virtual servers is a Kemp
 * LB, its deleted virtual servers are kept by index, and element states map to severities.
 */
public class LoadBalancerUtilTest {

	@After
	public void cleanUp() throws Exception {
		DeviceCacheHandler.getInstance().removeDevice("lbtest-kemp");
		TestDb.sql("DELETE FROM KempVSDetails WHERE LBMOID = 990101", "DELETE FROM ManagedObject WHERE MOID IN (990101, 990102, 990103)",
				"DELETE FROM OPMElementType WHERE ELEMENTTYPE = 'lbtest_vs'");
	}

	@Test
	public void cachesAreLoadedFromStoredRows() throws Exception {
		// Two virtual servers of one LB: index 3 with ENABLED 1 and index 4 with ENABLED 2; only
		// index 4 is expected in the deleted cache.
		TestDb.sql("INSERT INTO ManagedObject (MOID, NAME, STATUS, DISPLAYNAME) VALUES (990101, 'lbtest-kemp', 5, 'Kemp'), (990102, 'lbtest-vs1', 5, 'web'), (990103, 'lbtest-vs2', 5, 'old')",
				"INSERT INTO KempVSDetails (VSMOID, LBMOID, VSINDEX, VSNAME, VSSTATE, ENABLED) VALUES (990102, 990101, 3, 'web', 1, 1), (990103, 990101, 4, 'old', 1, 2)",
				"INSERT INTO OPMElementType (ELEMENTTYPE) VALUES ('lbtest_vs')",
				"INSERT INTO ElementStateSeverity (ELEMENTTYPEID, ELEMENTSTATE, SEVERITY) SELECT ID, 2, 1 FROM OPMElementType WHERE ELEMENTTYPE = 'lbtest_vs'");
		OpManagerObject lb = new OpManagerObject();
		lb.setMoID(990101L);
		lb.setName("lbtest-kemp");
		// The device must be in the device cache for the lookups by name to resolve.
		DeviceCacheHandler.getInstance().addDevice(lb);

		LoadBalancerUtil util = LoadBalancerUtil.getInstance();
		assertTrue(util.isKempLB("lbtest-kemp"));
		assertEquals(Long.valueOf(990101), util.getKempLBMoIdFromCache("lbtest-kemp"));
		assertEquals("[4]", util.getKempVsIndexFromDeletedCache("lbtest-kemp").toString());
		// The ElementStateSeverity row links state 2 to severity 1 through the new element type's
		// id, which gives {2=1}.
		assertEquals("{2=1}", util.getSeverityMap("lbtest_vs").toString());
	}
}
