/*
 * Tests the thread-pool manager utility against the live database. It clears rows left by earlier
 * runs, registers two SNMP pools, one with a 0.8 load factor and one without, and checks which
 * polling rates checkPollingLoad accepts. It then writes an audit record and reads it back from
 * AutoThreadUpdateLog. A second test reads the heap share that isHeapAvailable writes into its
 * properties and compares the verdict with a 20% free threshold. The helpers rate and pool build
 * the maps the utility reads, keyed by the names it expects.
 */
package com.adventnet.nms.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;
import org.junit.Test;

/**
 * Auto thread management: a pool may grow while its polls per minute stay within its protocol's
 * recommended rate times the pool's load factor (interface polls count as SNMP); each change is audited.
 */
public class DataCollectionThreadManagerUtilTest {

	/**
	 * The assertions treat the rate as actualPolls spread over hours: 96000 polls over 2 hours is
	 * 96000 / 120 = 800 a minute.
	 */
	private static HashMap<String, String> rate(String protocol, long polls, int hours) {
		HashMap<String, String> r = new HashMap<>();
		r.put("protocol", protocol);
		r.put("actualPolls", String.valueOf(polls));
		r.put("hours", String.valueOf(hours));
		return r;
	}

	/**
	 * Builds an enabled SNMP pool of 5 threads within 2..20; allowedLoadFactor is set only when
	 * given, so pool(null) gives the unlimited pool the test expects.
	 */
	private static Properties pool(String loadFactor) {
		Properties p = new Properties();
		p.setProperty("protocol", "SNMP");
		p.setProperty("isEnabled", "true");
		p.setProperty("minThread", "2");
		p.setProperty("maxThread", "20");
		p.setProperty("currentThreads", "5");
		p.setProperty("delta", "2");
		p.setProperty("incrementThreshold", "10");
		p.setProperty("decrementThreshold", "2");
		if (loadFactor != null) {
			p.setProperty("allowedLoadFactor", loadFactor);
		}
		return p;
	}

	@Test
	public void growthIsAllowedWithinTheLoadFactorAndAudited() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Removes rows of earlier runs, so the pools are inserted afresh and the audit query
			// for THREADID -77 finds only this run's row.
			st.execute("DELETE FROM AutoThreadConfig WHERE THREADNAME IN ('dctm-test-snmp', 'dctm-test-free')");
			st.execute("DELETE FROM AutoThreadUpdateLog WHERE THREADID = -77");

			DataCollectionThreadManagerUtil util = DataCollectionThreadManagerUtil.getInstance();
			// Loads the per-protocol recommended rates that checkPollingLoad compares against;
			// without them every protocol would lack a rate.
			util.initializeRecommendedPollingLoad();
			util.addThreadProps("dctm-test-snmp", pool("0.8"), true);
			util.addThreadProps("dctm-test-free", pool(null), false);
			// Confirms the pool reached the database with the maxThread of 20 set by pool.
			try (ResultSet rs = st.executeQuery("SELECT MAXTHREAD FROM AutoThreadConfig WHERE THREADNAME = 'dctm-test-snmp'")) {
				assertTrue(rs.next());
				assertEquals(20, rs.getInt(1));
			}
			// 1000 SNMP polls a minute recommended, 0.8 of it allowed: 800 a minute
			assertTrue(util.checkPollingLoad("dctm-test-snmp", rate("SNMP", 96000, 2)));
			// 96200 / 120 is about 801.7 a minute, just over the 800 allowed, so growth is
			// refused.
			assertFalse(util.checkPollingLoad("dctm-test-snmp", rate("SNMP", 96200, 2)));
			// 48000 interface polls in 1 hour is exactly 800 a minute; it is accepted, so the
			// limit is inclusive and interface polls are weighed against the SNMP rate.
			assertTrue(util.checkPollingLoad("dctm-test-snmp", rate("INTF", 48000, 1)));
			assertFalse("a protocol without a recommended rate", util.checkPollingLoad("dctm-test-snmp", rate("TELNET", 60, 1)));
			// Ten million an hour is far beyond any rate, yet accepted because this pool has no
			// load factor.
			assertTrue("no load factor: no limit", util.checkPollingLoad("dctm-test-free", rate("SNMP", 10_000_000, 1)));
			assertFalse("unknown pool", util.checkPollingLoad("dctm-test-none", rate("SNMP", 60, 1)));

			// The threadId matches the DELETE at the start, so reruns do not pile up audit rows.
			Properties audit = new Properties();
			audit.setProperty("threadId", "-77");
			audit.setProperty("operationTime", String.valueOf(System.currentTimeMillis()));
			audit.setProperty("notPolledPercentage", "12.5");
			audit.setProperty("previousThread", "5");
			audit.setProperty("updatedThread", "7");
			audit.setProperty("cpu", "40");
			audit.setProperty("heap", "55");
			audit.setProperty("DBConnectionCount", "9");
			// Writes one audit row; the query below checks that previousThread and updatedThread
			// landed in their columns.
			util.auditAutoThreadUpdateLog(audit);
			try (ResultSet rs = st.executeQuery("SELECT PREVIOUSTHREAD, UPDATEDTHREAD FROM AutoThreadUpdateLog WHERE THREADID = -77")) {
				assertTrue(rs.next());
				assertEquals(5, rs.getInt(1));
				assertEquals(7, rs.getInt(2));
			}
		}
	}

	@Test
	public void heapIsAvailableWhileItsFreeShareIsAtLeastTheThreshold() {
		// Starts empty: isHeapAvailable fills in "heap" itself, which is read back below.
		Properties audit = new Properties();
		boolean available = DataCollectionThreadManagerUtil.getInstance().isHeapAvailable(audit);
		// the audit holds the used share; the shipped threshold (AutoThreadMgmt_Heap_Threshold) is 20% free
		double free = 100 - Double.parseDouble(audit.getProperty("heap"));
		// For example a used share of 85 gives 15% free, so the check expects false.
		assertEquals("free heap " + free + "%", free >= 20, available);
	}
}
