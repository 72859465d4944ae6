/*
 * Seeds a device with a display name, two alerts on it (one without a display name), and an event
 * archive table registered in MetaTable. It then runs the fix once and checks both places. cleanUp
 * drops the archive table and its MetaTable row along with the seeded rows.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** The patch step fills missing alarm display names, in Alert and in the event archive tables, from the device's. */
public class EventDisplayNameFixTest {

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM Alert WHERE ID IN (7201, 7202)", "DELETE FROM ManagedObject WHERE MOID = 7201",
				"DELETE FROM MetaTable WHERE ARCHIVETABLENAME = 't3_event_arch'", "DROP TABLE IF EXISTS t3_event_arch");
	}

	@Test
	public void fillsMissingDisplayNamesFromTheDevice() throws Exception {
		// The device's NAME equals the SOURCE of both alerts and the archive row; ENDTIME 1
		// registers t3_event_arch as an archived Event table, unlike ENDTIME -1, which marks the
		// current one.
		sql("INSERT INTO ManagedObject (MOID, NAME, DISPLAYNAME) VALUES (7201, 't3-dev.local', 'Core Switch')",
				"INSERT INTO Alert (ID, ENTITY, SOURCE, DISPLAYNAME) VALUES (7201, 't3-dev.local_cpu', 't3-dev.local', NULL)",
				"INSERT INTO Alert (ID, ENTITY, SOURCE, DISPLAYNAME) VALUES (7202, 't3-dev.local_mem', 't3-dev.local', 'Kept')",
				"CREATE TABLE t3_event_arch (ID INTEGER, SOURCE VARCHAR(250), DISPLAYNAME VARCHAR(250))",
				"INSERT INTO t3_event_arch VALUES (1, 't3-dev.local', NULL)",
				"INSERT INTO MetaTable (LOOKUPTABLENAME, ARCHIVETABLENAME, FROMTIME, ENDTIME) VALUES ('Event', 't3_event_arch', 0, 1)");

		new EventDisplayNameFix().executeUpdate(new Hashtable());

		// Only the NULL display name is filled; 7202 keeps its value Kept.
		assertEquals(List.of("7201|Core Switch", "7202|Kept"), rows("SELECT ID, DISPLAYNAME FROM Alert WHERE ID IN (7201, 7202) ORDER BY ID"));
		// The archive row's NULL display name is filled from the same device.
		assertEquals(List.of("Core Switch"), rows("SELECT DISPLAYNAME FROM t3_event_arch"));
	}
}
