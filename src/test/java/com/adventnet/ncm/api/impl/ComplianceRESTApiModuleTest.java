/*
 * Measures the firmware-vulnerability severity widget by difference. setUp first reads the
 * widget's counts. It then seeds one device with two open critical vulnerabilities, one resolved
 * low one, and an exploit row for one of the critical ones. The test reads the widget again and
 * expects each count to move by exactly what was seeded, so devices already in the database do not
 * matter. tearDown deletes the seeded rows by their fixed ids.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.util.NCMHttpRequestWrapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The firmware-vulnerability severity widget counts the devices with an open vulnerability of
 * each severity, and those with an exploitable one; a resolved vulnerability no longer counts.
 */
public class ComplianceRESTApiModuleTest {

	/**
	 * Id of the seeded device, taken from the INSERT's RETURNING clause in setUp and deleted in
	 * tearDown.
	 */
	private static long resourceId;
	/**
	 * Widget answer read before any row is seeded; every assertion subtracts its counts from the
	 * second answer.
	 */
	private static Map before;

	/**
	 * Calls the module directly rather than over HTTP, with a request wrapper holding only DG_ID 0
	 * and with csUId set to 1.
	 */
	private static Map widget() throws Exception {
		HashMap parameters = new HashMap();
		parameters.put("DG_ID", "0");
		ApiRequestParams params = new ApiRequestParams(new NCMHttpRequestWrapper("/", parameters, new HashMap()), null, "json", "compliance", "firmVulDeviceSeverityStatus", null);
		params.csUId = 1L;
		return new ComplianceRESTApiModule().firmVulDeviceSeverityStatus(params);
	}

	/**
	 * Casting to Number accepts whichever numeric type the map holds; a missing key throws
	 * NullPointerException.
	 */
	private static long count(Map widget, String key) {
		return ((Number) widget.get(key)).longValue();
	}

	@BeforeClass
	public static void setUp() throws Exception {
		before = widget();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// The new id is one past the current maximum, or 1 on an empty table, and is read back
			// from the returned row.
			ResultSet rs = st.executeQuery("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS, OSTYPE, OSVERSION) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'fv-widget', '127.0.0.1', 'IOS', '15.2' FROM NCMResource RETURNING RESOURCEID");
			rs.next();
			resourceId = rs.getLong(1);
			// Clearing the fixed ids first lets a rerun succeed after an earlier run stopped
			// before tearDown.
			st.execute("DELETE FROM NCMFVVULNERABILITYDETAILS WHERE VULID IN (990201, 990202, 990203)");
			st.execute("DELETE FROM NCMFVSeverityDetails WHERE SEVERITYID IN (990201, 990204)");
			st.execute("INSERT INTO NCMFVSeverityDetails (SEVERITYID, SEVERITYNAME) VALUES (990201, 'Critical'), (990204, 'Low')");
			st.execute("INSERT INTO NCMFVVULNERABILITYDETAILS (VULID, CVEID, BASESCORE2, SEVERITYID) VALUES (990201, 'CVE-2099-0001', 9.8, 990201), (990202, 'CVE-2099-0002', 9.1, 990201), (990203, 'CVE-2099-0003', 2.0, 990204)");
			st.execute("INSERT INTO VULNERABLEDEVICES (RESOURCEID, VULID, STATE, DISCOVERYTIME) VALUES (" + resourceId + ", 990201, 'Open', NOW()), (" + resourceId + ", 990202, 'Open', NOW()), (" + resourceId + ", 990203, 'Resolved', NOW())");
			st.execute("INSERT INTO NCMFVExploits (VULID) VALUES (990201) ON CONFLICT DO NOTHING");
		}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + resourceId);
			st.execute("DELETE FROM NCMFVVULNERABILITYDETAILS WHERE VULID IN (990201, 990202, 990203)");
			st.execute("DELETE FROM NCMFVSeverityDetails WHERE SEVERITYID IN (990201, 990204)");
			st.execute("DELETE FROM NCMFVExploits WHERE VULID = 990201");
		}
	}

	@Test
	public void deviceCountedOnceUnderItsOpenSeverities() throws Exception {
		Map after = widget();
		// The device has two open critical vulnerabilities but must raise criticalCveCount by one,
		// so devices are counted, not vulnerabilities. The resolved low vulnerability leaves
		// lowCveCount unchanged.
		assertEquals(1, count(after, "criticalCveCount") - count(before, "criticalCveCount"));
		assertEquals(0, count(after, "lowCveCount") - count(before, "lowCveCount"));
		assertEquals(1, count(after, "totalCount") - count(before, "totalCount"));
		assertEquals(1, count(after, "exploitCriticalCount") - count(before, "exploitCriticalCount"));
	}
}
