/*
 * Seeds a custom report 9501 whose deviceMoIdList parameter names MOIDs, only some of which exist
 * in ManagedObject, runs the migration, and checks the mapping rows and the parameters that
 * replace the list. The two tests differ only in the list text, and each calls cleanUp first.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** A custom report's MOID list becomes one mapping row per existing MOID, an entity type and an entity count. */
public class ReportBuilderEntitiesMigrationTest {

	@After
	public void cleanUp() throws Exception {
		// Deletes by report name, ID and MOID, so each test's inserts start from an empty slate.
		sql("DELETE FROM ReportDefinition WHERE NAME = 't3b-report'", "DELETE FROM AddnlReportParams WHERE ID = 9501",
				"DELETE FROM ManagedObject WHERE MOID IN (9501, 9502)", "DELETE FROM ReportType WHERE ID = 9501");
	}

	@Test
	public void mapsTheDevicesOfACustomReport() throws Exception {
		cleanUp();
		// The report takes its type through a lookup by name, so it resolves whether the insert
		// added 'Custom Reports' or ON CONFLICT kept an existing row.
		sql("INSERT INTO ReportType (ID, NAME) VALUES (9501, 'Custom Reports') ON CONFLICT DO NOTHING",
				"INSERT INTO ReportDefinition (ID, NAME, TYPE) VALUES (9501, 't3b-report', (SELECT ID FROM ReportType WHERE NAME = 'Custom Reports'))",
				"INSERT INTO AddnlReportParams (ID, KEYCOLUMN, VALUECOLUMN) VALUES (9501, 'deviceMoIdList', '9501,9502,9599')",
				"INSERT INTO ManagedObject (MOID, NAME) VALUES (9501, 't3b-a')", "INSERT INTO ManagedObject (MOID, NAME) VALUES (9502, 't3b-b')");
		new ReportBuilderEntitiesMigration().executeUpdate(new Hashtable());
		// 9599 has no ManagedObject, so only 9501 and 9502 get mapping rows.
		assertEquals(List.of("9501", "9502"), rows("SELECT MOID FROM REPORTBUILDERTOMOIDMAPPING WHERE REPORTID = 9501 ORDER BY MOID"));
		// The count is 3, because it counts all three listed MOIDs, including the missing 9599,
		// and deviceMoIdList gives way to entitiesCount and entityType.
		assertEquals(List.of("entitiesCount|3", "entityType|devices"), rows("SELECT KEYCOLUMN, VALUECOLUMN FROM AddnlReportParams WHERE ID = 9501 ORDER BY KEYCOLUMN"));
	}

	@Test
	public void mapsAListWithSpacesAfterTheCommas() throws Exception {
		cleanUp();
		sql("INSERT INTO ReportType (ID, NAME) VALUES (9501, 'Custom Reports') ON CONFLICT DO NOTHING",
				"INSERT INTO ReportDefinition (ID, NAME, TYPE) VALUES (9501, 't3b-report', (SELECT ID FROM ReportType WHERE NAME = 'Custom Reports'))",
				"INSERT INTO AddnlReportParams (ID, KEYCOLUMN, VALUECOLUMN) VALUES (9501, 'deviceMoIdList', '9501, 9502')",
				"INSERT INTO ManagedObject (MOID, NAME) VALUES (9501, 't3b-a')", "INSERT INTO ManagedObject (MOID, NAME) VALUES (9502, 't3b-b')");
		new ReportBuilderEntitiesMigration().executeUpdate(new Hashtable());
		// The space after the comma is trimmed, so '9501, 9502' still maps both MOIDs.
		assertEquals(List.of("9501", "9502"), rows("SELECT MOID FROM REPORTBUILDERTOMOIDMAPPING WHERE REPORTID = 9501 ORDER BY MOID"));
		// Two listed MOIDs give an entitiesCount of 2.
		assertEquals(List.of("entitiesCount|2", "entityType|devices"), rows("SELECT KEYCOLUMN, VALUECOLUMN FROM AddnlReportParams WHERE ID = 9501 ORDER BY KEYCOLUMN"));
	}
}
