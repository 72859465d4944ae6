/*
 * Creates Advanced Reports definitions, each with a moduleId and a JSON selectedColumns parameter,
 * runs the migration, and compares the parsed JSON per report. The definitions take their type by
 * name through a subquery, so they work whether the 'Advanced Reports' type already existed or was
 * inserted here with ID 9601. Each test calls cleanUp first.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * The selected columns of advanced reports are rewritten: module 8 renames DISPLAYNAME to GROUPNAME, module 9 moves
 * LABEL from table 4 to table 6; a report of module 7 is left as it is.
 */
public class AdvancedReportsIDMigrationTest {

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM AddnlReportParams WHERE ID BETWEEN 9601 AND 9604", "DELETE FROM ReportDefinition WHERE ID BETWEEN 9601 AND 9604",
				"DELETE FROM ReportType WHERE ID = 9601");
	}

	/**
	 * Parses the report's selectedColumns JSON into a map from table key to column list; get(0)
	 * throws if the report has no such row.
	 */
	private static Map<String, Object> columns(long id) throws Exception {
		return new JSONObject(rows("SELECT VALUECOLUMN FROM AddnlReportParams WHERE KEYCOLUMN = 'selectedColumns' AND ID = " + id).get(0)).toMap();
	}

	@Test
	public void rewritesSelectedColumns() throws Exception {
		cleanUp();
		sql("INSERT INTO ReportType (ID, NAME) VALUES (9601, 'Advanced Reports') ON CONFLICT DO NOTHING");
		for (int i = 1; i <= 3; i++) {
			// IDs 9601 to 9603 are built by appending i to "960".
			sql("INSERT INTO ReportDefinition (ID, NAME, TYPE) VALUES (960" + i + ", 'sf5-report" + i + "', (SELECT ID FROM ReportType WHERE NAME = 'Advanced Reports'))");
		}
		sql("INSERT INTO AddnlReportParams VALUES (9601, 'moduleId', '8'), (9601, 'selectedColumns', '{\"4\":[\"DISPLAYNAME\",\"IPADDRESS\"]}')",
				"INSERT INTO AddnlReportParams VALUES (9602, 'moduleId', '9'), (9602, 'selectedColumns', '{\"4\":[\"LABEL\",\"VALUE\"]}')",
				"INSERT INTO AddnlReportParams VALUES (9603, 'moduleId', '7'), (9603, 'selectedColumns', '{\"4\":[\"DISPLAYNAME\",\"LABEL\"]}')");
		new AdvancedReportsIDMigration().executeUpdate(new Hashtable());
		// DISPLAYNAME is dropped and GROUPNAME appended after IPADDRESS, so the renamed column
		// ends up last.
		assertEquals(Map.of("4", List.of("IPADDRESS", "GROUPNAME")), columns(9601));
		// LABEL leaves table 4, which keeps VALUE, and a new key 6 holds it.
		assertEquals(Map.of("4", List.of("VALUE"), "6", List.of("LABEL")), columns(9602));
		// Module 7 keeps both DISPLAYNAME and LABEL in table 4.
		assertEquals(Map.of("4", List.of("DISPLAYNAME", "LABEL")), columns(9603));
	}

	@Test
	public void leavesTheThresholdTableOfModule10() throws Exception {
		cleanUp();
		sql("INSERT INTO ReportType (ID, NAME) VALUES (9601, 'Advanced Reports') ON CONFLICT DO NOTHING",
				"INSERT INTO ReportDefinition (ID, NAME, TYPE) VALUES (9604, 'sf5-report4', (SELECT ID FROM ReportType WHERE NAME = 'Advanced Reports'))",
				"INSERT INTO AddnlReportParams VALUES (9604, 'moduleId', '10'), (9604, 'selectedColumns', '{\"4\":[\"LABEL\",\"VALUE\"]}')");
		new AdvancedReportsIDMigration().executeUpdate(new Hashtable());
		// Module 10 keeps LABEL in table 4, unlike module 9.
		assertEquals(Map.of("4", List.of("LABEL", "VALUE")), columns(9604));
	}
}
