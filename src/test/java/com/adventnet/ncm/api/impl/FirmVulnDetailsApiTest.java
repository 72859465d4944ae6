/*
 * Checks the firmware-vulnerability grid and the CVE comment call end to end, through the web
 * server that AdminWeb starts, against rows inserted straight into the database. setUp starts the
 * server and clears earlier test rows. It then inserts one device, one severity, one CVE with two
 * vulnerability types, and one open VULNERABLEDEVICES row that links the device to the CVE.
 * tearDown stops the server and deletes those rows again. The fixed ids 990601 and 990602 tie the
 * inserts to the deletes, while the device id comes back from its insert and is kept in
 * resourceId.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testsupport.TestDb;

/**
 * The firmware-vulnerability grid through the started web server
 * (/api/json/ncmcompliance/getFirmVulnDetails): a CVE found on a device is listed with its
 * severity, its vulnerability types and the number of devices it affects; a comment on a CVE is kept and a
 * second one replaces it (saveCommentValCveDetails).
 */
public class FirmVulnDetailsApiTest {

	private final AdminWeb web = new AdminWeb();
	/**
	 * Set from the RETURNING clause of the device insert in setUp, and used by every later
	 * statement that names the device.
	 */
	private long resourceId;

	@Before
	public void setUp() throws Exception {
		web.start();
		// Deletes the rows with the fixed ids first, so rows left by an earlier run are gone
		// before the same ids are inserted again.
		tearDownRows();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// The new id is one more than the current maximum, or 1 on an empty table: with a
			// highest RESOURCEID of 41 the device gets 42, read back through RETURNING.
			ResultSet rs = st.executeQuery("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'fv-rtr', '127.0.0.1' FROM NCMResource RETURNING RESOURCEID");
			rs.next();
			resourceId = rs.getLong(1);
			st.execute("INSERT INTO NCMFVSeverityDetails (SEVERITYID, SEVERITYNAME) VALUES (990601, 'Critical')");
			st.execute("INSERT INTO NCMFVVULNERABILITYDETAILS (VULID, CVEID, BASESCORE2, SEVERITYID, SUMMARY) VALUES (990601, 'CVE-2099-0601', 10.0, 990601, 'web UI privilege escalation')");
			st.execute("INSERT INTO NCMFVVulType (TYPEID, TYPENAME) VALUES (990601, 'Privilege escalation'), (990602, 'Remote access')");
			// Two type links for the one CVE, which the grid must report as a vulType array of
			// length 2.
			st.execute("INSERT INTO NCMFVCveToVulType (VULID, TYPEID) VALUES (990601, 990601), (990601, 990602)");
			// The device id is concatenated in, so this row needs the device insert above to have
			// run first; this single link is what devicecount 1 counts.
			st.execute("INSERT INTO VULNERABLEDEVICES (RESOURCEID, VULID, STATE, DISCOVERYTIME) VALUES (" + resourceId + ", 990601, 'OPEN', now())");
		}
	}

	private void tearDownRows() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + resourceId);
			// Deletes children before parents: the type links before the types and the CVE, the
			// comments before the CVE, and the CVE before its severity.
			st.execute("DELETE FROM NCMFVCveToVulType WHERE VULID = 990601");
			st.execute("DELETE FROM NCMFVVulType WHERE TYPEID IN (990601, 990602)");
			st.execute("DELETE FROM FIRMWAREVULNERABILITYCVECOMMENTVALUES WHERE VULID = 990601");
			st.execute("DELETE FROM NCMFVVULNERABILITYDETAILS WHERE VULID = 990601");
			st.execute("DELETE FROM NCMFVSeverityDetails WHERE SEVERITYID = 990601");
		}
	}

	@After
	public void tearDown() throws Exception {
		web.stop();
		tearDownRows();
	}

	@Test
	public void cveIsListedWithItsTypesAndDevices() throws Exception {
		// The searchkey narrows the grid to the seeded CVE, so exactly one row is expected;
		// SEVERITY all and EXPLOIT false go in as filter values.
		JSONObject grid = web.call("ncmcompliance/getFirmVulnDetails", "pageNo", "1", "viewsPerPage", "10", "SEVERITY", "all", "EXPLOIT", "false",
				"searchkey", "CVE-2099-0601");
		JSONArray rows = grid.getJSONArray("details");
		// The whole response is the failure message, so a wrong count shows what the server
		// returned.
		assertEquals(grid.toString(), 1, rows.length());
		JSONObject cve = rows.getJSONObject(0);
		assertEquals("CVE-2099-0601", cve.getString("cveid"));
		assertEquals("Critical", cve.getString("severity"));
		assertEquals(1, cve.getInt("devicecount"));
		assertEquals(2, cve.getJSONArray("vulType").length());
	}

	@Test
	public void commentOnACveIsKeptAndReplaced() throws Exception {
		// Saves two comments in order on the same CVE; the table must then hold only the second,
		// so the second save replaced the first instead of adding a row.
		for (String comment : new String[] {"patch in May", "patched"}) {
			JSONObject saved = web.call("ncmcompliance/saveCommentValCveDetails", "cveId", "CVE-2099-0601", "comment", comment);
			assertEquals(saved.toString(), true, saved.getBoolean("isSuccess"));
		}
		assertEquals(List.of("patched"), TestDb.rows("SELECT COMMENT FROM FIRMWAREVULNERABILITYCVECOMMENTVALUES WHERE VULID = 990601"));
	}
}
