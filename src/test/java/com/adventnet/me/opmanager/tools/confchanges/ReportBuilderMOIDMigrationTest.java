/*
 * Seeds a 'Custom Reports' data source with two reports that list device names, plus an interface
 * widget that lists an interface name, runs the migration, and checks the parameters of both
 * reports and the widget's value.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/**
 * The device names of custom reports and interface widgets are replaced by the MOIDs of the known ones; a report with
 * a category keeps them as the category's MOID list.
 */
public class ReportBuilderMOIDMigrationTest {

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM AddnlReportParams WHERE ID IN (9601, 9603)", "DELETE FROM ReportDefinition WHERE ID IN (9601, 9603)", "DELETE FROM ReportDataSource WHERE ID = 9601",
				"DELETE FROM InterfaceWidgetDetails WHERE ASSOCIATIONID = 9601", "DELETE FROM ManagedObject WHERE MOID IN (9601, 9602)");
	}

	@Test
	public void replacesNamesByMoids() throws Exception {
		// Clears leftovers, so the inserts with fixed IDs do not collide.
		cleanUp();
		// t3b-a and t3b-if exist as ManagedObjects 9601 and 9602, but t3b-gone does not; report
		// 9603 also carries ReportCategory Interface.
		sql("INSERT INTO ReportDataSource (ID, NAME, CLASSNAME) VALUES (9601, 'Custom Reports', 'x')",
				"INSERT INTO ReportDefinition (ID, NAME, DATASOURCE) VALUES (9601, 't3b-report', 9601)",
				"INSERT INTO AddnlReportParams (ID, KEYCOLUMN, VALUECOLUMN) VALUES (9601, 'deviceList', 't3b-a,t3b-gone')",
				"INSERT INTO ManagedObject (MOID, NAME) VALUES (9601, 't3b-a')", "INSERT INTO ManagedObject (MOID, NAME) VALUES (9602, 't3b-if')",
				"INSERT INTO InterfaceWidgetDetails (ASSOCIATIONID, INTERFACESNAME) VALUES (9601, 't3b-if')",
				"INSERT INTO ReportDefinition (ID, NAME, DATASOURCE) VALUES (9603, 't3b-intf-report', 9601)",
				"INSERT INTO AddnlReportParams (ID, KEYCOLUMN, VALUECOLUMN) VALUES (9603, 'ReportCategory', 'Interface'), (9603, 'deviceList', 't3b-if')");
		new ReportBuilderMOIDMigration().executeUpdate(new Hashtable());
		// 't3b-a,t3b-gone' becomes '9601': the unknown name is dropped and the key stays
		// deviceList.
		assertEquals(List.of("deviceList|9601"), rows("SELECT KEYCOLUMN, VALUECOLUMN FROM AddnlReportParams WHERE ID = 9601"));
		// With a category, the list is stored under interfaceMoIdList instead of deviceList, and
		// the category row is kept.
		assertEquals(List.of("ReportCategory|Interface", "interfaceMoIdList|9602"), rows("SELECT KEYCOLUMN, VALUECOLUMN FROM AddnlReportParams WHERE ID = 9603 ORDER BY 1"));
		// The widget's interface name becomes its MOID 9602.
		assertEquals(List.of("9602"), rows("SELECT INTERFACESNAME FROM InterfaceWidgetDetails WHERE ASSOCIATIONID = 9601"));
	}
}
