/*
 * The test inserts a report definition with one log entry and a log entry for a second report id.
 * It calls generateReport for the first report and joins each returned map into one pipe-separated
 * string. A single equality check then covers all the fields, the row count and the fact that the
 * other report's entry was filtered out.
 */
package com.adventnet.me.opmanager.server.reports;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.sql;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;

/** The log viewer lists one report's logged entries with their type, time, message and the report's own name. */
public class ReportLogDataSourceTest {

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM REPORTSLOGGER WHERE REPORTID IN (7701, 7702)", "DELETE FROM ReportDefinition WHERE ID = 7701");
	}

	@Test
	public void listsTheEntriesOfOneReport() throws Exception {
		// The 7702 entry has no definition; it is there only to show that entries are filtered by
		// report id.
		sql("INSERT INTO ReportDefinition (ID, NAME) VALUES (7701, 'T3 Nightly CPU')", "INSERT INTO CustomReport (ID) VALUES (7701)",
				"INSERT INTO REPORTSLOGGER VALUES (7701, 'ERROR', 1700000000000, 'mail server refused')",
				"INSERT INTO REPORTSLOGGER VALUES (7702, 'INFO', 1700000000000, 'other report')");

		List<Map> entries = new ReportLogDataSource().generateReport(7701);

		List<String> seen = new ArrayList<>();
		for (Map m : entries) {
			// Joining the fields lets one assert check every field and the order of the entries.
			seen.add(m.get("reportId") + "|" + m.get("reportName") + "|" + m.get("logType") + "|" + m.get("logTime") + "|" + m.get("message"));
		}
		assertEquals(List.of("7701|T3 Nightly CPU|ERROR|1700000000000|mail server refused"), seen);
	}
}
