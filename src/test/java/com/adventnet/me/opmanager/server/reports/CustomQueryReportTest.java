/*
 * The test stores two widgets, one whose query selects a seeded device and one whose query deletes
 * it. It asks CustomQueryReport to generate each widget, finding the query through the id passed
 * as reportID. For the select, it checks the column list and the single row; for the delete, it
 * checks the error entry and that the device row is still there. cleanUp runs before the test as
 * well as after it, so leftovers from an aborted run are removed first.
 */
package com.adventnet.me.opmanager.server.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static testsupport.TestDb.sql;

import com.adventnet.me.opmanager.server.widgets.WidgetParams;
import com.adventnet.me.opmanager.server.widgets.WidgetResponse;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * A query widget shows the rows of its stored query, its columns upper-cased; a query that is not a
 * single read-only select is not run and the widget shows the error.
 */
public class CustomQueryReportTest {

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM CustomQueryBlock WHERE REPORTID IN (99007301, 99007302)", "DELETE FROM Widget WHERE WIDGETID IN (99007301, 99007302)",
				"DELETE FROM ManagedObject WHERE MOID = 99007309");
	}

	@Test
	public void widgetShowsTheRowsOfItsQuery() throws Exception {
		cleanUp();
		// The CustomQueryBlock inserts have no column list, so they rely on the table's column
		// order: the id first, then the query text.
		sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME) VALUES (99007309, 'cq-dev', 'Node', 'cq device')",
				"INSERT INTO Widget (WIDGETID, WIDGETNAME) VALUES (99007301, 'cq-widget'), (99007302, 'cq-widget-2')",
				"INSERT INTO WidgetAssociation (ASSOCIATIONID, WIDGETID, NAME) VALUES (99007301, 99007301, 'cq'), (99007302, 99007302, 'cq2')",
				"INSERT INTO CustomQueryBlock VALUES (99007301, 'select NAME, DISPLAYNAME from ManagedObject where MOID = 99007309')",
				"INSERT INTO CustomQueryBlock VALUES (99007302, 'delete from ManagedObject where MOID = 99007309')");

		// The association id goes in as reportID and selects the stored query with the same id.
		WidgetResponse shown = new CustomQueryReport().generateWidget(params(99007301L));
		assertEquals(List.of("NAME", "DISPLAYNAME"), shown.additionalRespData.get("colNameList"));
		List rows = (List) shown.reportData;
		assertEquals(rows.toString(), 1, rows.size());
		assertEquals(true, rows.get(0).toString().contains("cq device"));

		// The device row still counting 1 afterwards shows that the delete query was not executed.
		WidgetResponse refused = new CustomQueryReport().generateWidget(params(99007302L));
		assertNotNull(refused.additionalRespData.get("error"));
		assertEquals(1, testsupport.TestDb.rows("SELECT MOID FROM ManagedObject WHERE MOID = 99007309").size());
	}

	private static WidgetParams params(long associationId) {
		WidgetParams p = new WidgetParams();
		p.reportID = associationId;
		return p;
	}
}
