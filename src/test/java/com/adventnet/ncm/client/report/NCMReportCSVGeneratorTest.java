/*
 * Runs NCMReportCSVGenerator for the firmware history view the way a scheduled export does. The
 * view name comes in as a request parameter and the selected devices as an IN criterion in a
 * details map. The CSV is written to a temp file, which the test reads back. A device shared by
 * the class has two firmware history rows. A second test adds its own device, whose model contains
 * double quotes, to check CSV quoting, and removes that device in a finally block.
 */
package com.adventnet.ncm.client.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ncm.util.NCMHttpRequestWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The firmware upgrade history report exported to CSV, as a schedule exports it: a file with the
 * header and one row per OS version of the selected device (newest first), which the test reads
 * back.
 */
public class NCMReportCSVGeneratorTest {

	/**
	 * Set in setUp and used by the first test and by tearDown.
	 */
	private static long resourceId;

	@BeforeClass
	public static void setUp() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS, SERIES, MODEL, OSTYPE, OSVERSION) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'csv-router', '127.0.0.1', 'ISR', 'ISR4331', 'IOS-XE', '17.3' FROM NCMResource RETURNING RESOURCEID");
			rs.next();
			resourceId = rs.getLong(1);
			// Two versions: the older 16.9 and the current 17.3 with the later timestamp, so the
			// expected order is 17.3 then 16.9.
			st.execute("INSERT INTO NCMResourceFirmwareHistory (RESOURCEID, OSVERSION, UPDATEDTIME) VALUES (" + resourceId + ", '16.9', TIMESTAMP '2026-01-05 10:00:00'), (" + resourceId + ", '17.3', TIMESTAMP '2026-06-01 10:00:00')");
		}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + resourceId);
		}
	}

	@Test
	public void firmwareHistoryIsExportedNewestFirst() throws Exception {
		HashMap parameters = new HashMap();
		parameters.put("CUSTOMIZE_DATA_VIEWNAME", "OsVersionHistoryReport_RTab");
		HashMap details = new HashMap();
		// The IN criterion limits rows to this one device, which makes the line count predictable.
		details.put("RES_CRITERIA", new Criteria(new Column("NCMResource", "RESOURCEID"), new Long[] {resourceId}, QueryConstants.IN));
		File file = File.createTempFile("fw-history", ".csv");
		try (FileOutputStream fos = new FileOutputStream(file)) {
			new NCMReportCSVGenerator().generateCSV(new NCMHttpRequestWrapper("/", parameters, new HashMap()), fos, details);
		}
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		file.delete();
		// One header line plus one line per history row gives 3.
		assertEquals(3, lines.size());
		// The newest row starts with the device columns and then version 17.3; the check stops at
		// the comma before the time column, whose format is left unchecked.
		assertTrue(lines.get(1), lines.get(1).startsWith("csv-router,127.0.0.1,ISR,ISR4331,IOS-XE,17.3,"));
		// The older version comes on the last line.
		assertTrue(lines.get(2), lines.get(2).contains(",16.9,"));
	}

	@Test
	public void aValueWithQuotesIsEnclosedInQuotes() throws Exception {
		long quotedId;
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// The model value C9300 "48P" contains two double quotes.
			ResultSet rs = st.executeQuery("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS, SERIES, MODEL, OSTYPE, OSVERSION) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'csv-switch', '127.0.0.2', 'Catalyst', 'C9300 \"48P\"', 'IOS-XE', '17.6' FROM NCMResource RETURNING RESOURCEID");
			rs.next();
			quotedId = rs.getLong(1);
			st.execute("INSERT INTO NCMResourceFirmwareHistory (RESOURCEID, OSVERSION, UPDATEDTIME) VALUES (" + quotedId + ", '17.6', TIMESTAMP '2026-03-01 10:00:00')");
		}
		try {
			HashMap parameters = new HashMap();
			parameters.put("CUSTOMIZE_DATA_VIEWNAME", "OsVersionHistoryReport_RTab");
			HashMap details = new HashMap();
			details.put("RES_CRITERIA", new Criteria(new Column("NCMResource", "RESOURCEID"), new Long[] {quotedId}, QueryConstants.IN));
			File file = File.createTempFile("fw-history", ".csv");
			try (FileOutputStream fos = new FileOutputStream(file)) {
				new NCMReportCSVGenerator().generateCSV(new NCMHttpRequestWrapper("/", parameters, new HashMap()), fos, details);
			}
			List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
			file.delete();
			assertEquals(2, lines.size());
			// The field is wrapped in quotes and each inner quote is doubled, so C9300 "48P"
			// becomes "C9300 ""48P""".
			assertTrue(lines.get(1), lines.get(1).startsWith("csv-switch,127.0.0.2,Catalyst,\"C9300 \"\"48P\"\"\",IOS-XE,17.6,"));
		} finally {
			// The device is deleted in finally so that it goes even when an assertion fails.
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
				st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + quotedId);
			}
		}
	}
}
