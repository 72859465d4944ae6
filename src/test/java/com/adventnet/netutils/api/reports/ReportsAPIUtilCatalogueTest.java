/*
 * Adds one CustomQuery row of status 1 and one of status 2, then calls getAllReportsList. Through
 * the string form of its predefinedReport and customReport entries, it checks that each report
 * lands only in its own list and that the custom one carries its tool id.
 */
package com.adventnet.netutils.api.reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * The report catalogue: stored queries split into predefined (status 1) and user-made (status 2) reports.
 */
public class ReportsAPIUtilCatalogueTest
{
	@After
	public void cleanUp() throws Exception
	{
		// Removes both test rows by their shared name prefix after each test.
		TestDb.sql("DELETE FROM CustomQuery WHERE REPORT_NAME LIKE 'catalogue-test-%'");
	}

	@Test
	public void predefinedAndCustomReportsAreListedApart() throws Exception
	{
		TestDb.sql("INSERT INTO CustomQuery (REPORT_NAME, TOOL_ID, STATUS) VALUES ('catalogue-test-predefined', 'IP_ADDRESS_MANAGER', 1)",
				"INSERT INTO CustomQuery (REPORT_NAME, TOOL_ID, STATUS, QUERY_DETAILS) VALUES ('catalogue-test-custom', 'SWITCH_PORT_MAPPER', 2, 'select 1')");

		LinkedHashMap catalogue = new ReportsAPIUtil().getAllReportsList();
		String predefined = String.valueOf(catalogue.get("predefinedReport"));
		String custom = String.valueOf(catalogue.get("customReport"));
		assertTrue(predefined, predefined.contains("catalogue-test-predefined"));
		assertFalse(predefined, predefined.contains("catalogue-test-custom"));
		assertTrue(custom, custom.contains("catalogue-test-custom"));
		assertTrue(custom, custom.contains("SWITCH_PORT_MAPPER"));
		assertFalse(custom, custom.contains("catalogue-test-predefined"));
	}
}
