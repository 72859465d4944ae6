/*
 * @Before sets the shipped Event tables aside in MetaTable, creates two event tables covering
 * consecutive time ranges, and adds a RecentEvents widget association. Each test runs the widget
 * through params and checks the entities it returns, newest first. The tests cover the row count,
 * the severity filter stored in WidgetAlarmSeverity, and the customer and logical-group filters
 * applied together.
 */
package com.adventnet.me.opmanager.server.widgets;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testsupport.TestDb;

/**
 * The recent-events widget shows the newest events of all the event tables, as many as the
 * widget's count, and only the severities chosen for it when some are.
 */
public class RecentEventsTest {

	private static final long ASSOC = 770101;

	@After
	public void cleanUp() throws Exception {
		// Deletes this test's MetaTable rows before dropping their tables, then puts the Event
		// rows parked at ENDTIME -7700 back to -1. Because @Before also runs it, it restores a run
		// that stopped midway.
		TestDb.sql("DELETE FROM MetaTable WHERE LOOKUPTABLENAME = 'Event' AND ARCHIVETABLENAME IN ('RecentEvTest1', 'RecentEvTest2')",
				"DROP TABLE IF EXISTS RecentEvTest1", "DROP TABLE IF EXISTS RecentEvTest2",
				"DELETE FROM WidgetAlarmSeverity WHERE ID = " + ASSOC, "DELETE FROM WidgetAssociation WHERE ASSOCIATIONID = " + ASSOC,
				"DELETE FROM Widget WHERE WIDGETID = 770100", "DELETE FROM LOGICALGROUPTODEVICE WHERE GROUPID = 770301",
				"DELETE FROM LOGICALGROUP WHERE GROUPID = 770301", "DELETE FROM ManagedObject WHERE MOID IN (770201, 770202)", "UPDATE MetaTable SET ENDTIME = -1 WHERE LOOKUPTABLENAME = 'Event' AND ENDTIME = -7700");
	}

	@Before
	public void events() throws Exception {
		cleanUp();
		// only this test's event tables: the shipped Event table is set aside while it runs
		TestDb.sql("UPDATE MetaTable SET ENDTIME = -7700 WHERE LOOKUPTABLENAME = 'Event' AND ENDTIME = -1",
				"CREATE TABLE RecentEvTest1 (SOURCE VARCHAR(100), CATEGORY VARCHAR(100), ENTITY VARCHAR(100), DISPLAYNAME VARCHAR(100), SEVERITY INTEGER, TEXT VARCHAR(200), TTIME BIGINT)",
				"CREATE TABLE RecentEvTest2 (LIKE RecentEvTest1)",
				"INSERT INTO RecentEvTest1 VALUES ('r1', 'Router', 'e1', 'r1', 1, 'down', 1000), ('r1', 'Router', 'e2', 'r1', 3, 'slow', 2000)",
				"INSERT INTO RecentEvTest2 VALUES ('r2', 'Switch', 'e3', 'r2', 1, 'down', 3000)",
				"INSERT INTO MetaTable (LOOKUPTABLENAME, ARCHIVETABLENAME, FROMTIME, ENDTIME) VALUES ('Event', 'RecentEvTest1', 0, 1500000000000), ('Event', 'RecentEvTest2', 1500000000000, -1)",
				"INSERT INTO Widget (WIDGETID, WIDGETNAME) VALUES (770100, 'RecentEvents')",
				"INSERT INTO WidgetAssociation (ASSOCIATIONID, WIDGETID, NAME) VALUES (" + ASSOC + ", 770100, 'recent events')");
	}

	/**
	 * Builds params for the test association, with showOnly as the number of rows wanted.
	 */
	private static WidgetParams params(int count) {
		WidgetParams p = new WidgetParams();
		p.reportID = ASSOC;
		p.initializeRange();
		p.range.showOnly = count;
		return p;
	}

	@Test
	public void newestEventsOfAllTables() throws Exception {
		List<Map> rows = (List<Map>) new RecentEvents().generateWidget(params(2)).reportData;
		// Newest by TTIME across both tables: e3 at 3000, then e2 at 2000; e1 at 1000 falls
		// outside the count of 2.
		assertEquals(2, rows.size());
		assertEquals("e3", rows.get(0).get("entity"));
		assertEquals("e2", rows.get(1).get("entity"));
	}

	@Test
	public void onlyTheChosenSeverities() throws Exception {
		TestDb.sql("INSERT INTO WidgetAlarmSeverity (ID, SEVERITY) VALUES (" + ASSOC + ", 1)");
		List<Map> rows = (List<Map>) new RecentEvents().generateWidget(params(10)).reportData;
		// Only severity 1 is chosen, so e2 (severity 3) is dropped, leaving e3 at 3000 and then e1
		// at 1000.
		assertEquals(2, rows.size());
		assertEquals("e3", rows.get(0).get("entity"));
		assertEquals("e1", rows.get(1).get("entity"));
	}

	@Test
	public void customerAndLogicalGroupTogether() throws Exception {
		// Both devices share SITEID 77, but only r1 is in group 770301, so the group filter must
		// remove r2's event e3.
		TestDb.sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, SITEID) VALUES (770201, 'r1', 'Router', 77), (770202, 'r2', 'Switch', 77)",
				"INSERT INTO LOGICALGROUP (NAME, GROUPID) VALUES ('RecentEvTestGroup', 770301)", "INSERT INTO LOGICALGROUPTODEVICE (GROUPID, MOID) VALUES (770301, 770201)");
		WidgetParams p = params(10);
		p.customerId = 77L;
		p.logicalGroupId = 770301;
		p.selectedGroupIds = "770301";
		List<Map> rows = (List<Map>) new RecentEvents().generateWidget(p).reportData;
		assertEquals(2, rows.size());
		// Only r1's events remain, newest first: e2 at 2000, then e1 at 1000.
		assertEquals("e2", rows.get(0).get("entity"));
		assertEquals("e1", rows.get(1).get("entity"));
	}
}
