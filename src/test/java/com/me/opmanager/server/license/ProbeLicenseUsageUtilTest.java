/*
 * Calls the private per-probe usage count for two module numbers against fixed rows. There are
 * five managed objects spread over probes 77 and 78, plus two DPI sensors with different STATE
 * values, both mapped to probe 77. Each test adds the rows fresh and removes them again.
 */
package com.me.opmanager.server.license;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testsupport.TestDb;

/**
 * The licence usage of each probe: the active IP SLA monitors (VoIP, WAN and Video managed
 * objects) and the managed DPI engines it holds.
 */
public class ProbeLicenseUsageUtilTest {

	private static final long ID = 990631;

	private static void cleanUp() throws Exception {
		// Clears the ten ids from ID to ID + 9 in all three tables, so a failed earlier run cannot
		// change the counts.
		TestDb.sql("DELETE FROM ManagedObject WHERE MOID BETWEEN " + ID + " AND " + (ID + 9), "DELETE FROM DPIEngine_ProbeMap WHERE SENSOR_ID BETWEEN " + ID + " AND " + (ID + 9),
				"DELETE FROM NetFlow_DPI WHERE SENSOR_ID BETWEEN " + ID + " AND " + (ID + 9));
	}

	@Before
	public void rows() throws Exception {
		cleanUp();
		TestDb.sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, MANAGED, PROBEID) VALUES (" + ID + ", 'c6sla-voip', 'VoIP', TRUE, 77), (" + (ID + 1) + ", 'c6sla-wan', 'WAN', TRUE, 77), ("
				+ (ID + 2) + ", 'c6sla-off', 'Video', FALSE, 77), (" + (ID + 3) + ", 'c6sla-video', 'Video', TRUE, 78), (" + (ID + 4) + ", 'c6sla-router', 'Router', TRUE, 78)",
				"INSERT INTO NetFlow_DPI (SENSOR_ID, STATE) VALUES (" + ID + ", 0), (" + (ID + 1) + ", 1)",
				"INSERT INTO DPIEngine_ProbeMap (SENSOR_ID, PROBE_ID) VALUES (" + ID + ", 77), (" + (ID + 1) + ", 77)");
	}

	@After
	public void after() throws Exception {
		cleanUp();
	}

	/**
	 * The method is private and is reached by reflection on the singleton. The result is cast
	 * unchecked to a map from probe id to count.
	 */
	private static Map<Long, Integer> usage(int module) throws Exception {
		Method m = ProbeLicenseUsageUtil.class.getDeclaredMethod("getProbeVsUsageDetails", int.class);
		m.setAccessible(true);
		return (Map<Long, Integer>) m.invoke(ProbeLicenseUsageUtil.getInstance(), module);
	}

	@Test
	public void activeMonitorsAndEnginesOfEachProbe() throws Exception {
		// For module 3, probe 77 is expected at 2 from its managed VoIP and WAN rows, with the
		// unmanaged Video row not counted. Probe 78 is expected at 1 from its Video row, with its
		// Router row not counted. For module 20, only one of probe 77's two sensors is counted.
		Map<Long, Integer> sla = usage(3);
		assertEquals(Integer.valueOf(2), sla.get(77L));
		assertEquals(Integer.valueOf(1), sla.get(78L));
		assertEquals(Integer.valueOf(1), usage(20).get(77L));
	}
}
