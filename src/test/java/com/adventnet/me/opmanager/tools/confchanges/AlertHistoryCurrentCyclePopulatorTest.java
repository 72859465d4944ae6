package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.nms.util.NmsUtil;
import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;

/**
 * With alarm cycles enabled, the patch step opens a cycle for each active alarm: it starts at the alarm's first event
 * after its latest clear event, and a trap alarm gets none.
 */
public class AlertHistoryCurrentCyclePopulatorTest {

	@After
	public void cleanUp() throws Exception {
		TestConf.removeAll();
		NmsUtil.readServerParams();
		sql("DELETE FROM AlarmCycleHistory WHERE ENTITY LIKE 't3-cyc%'", "DELETE FROM Alert WHERE ID IN (7601, 7602)",
				"DELETE FROM ManagedObject WHERE MOID = 7601", "DELETE FROM MetaTable WHERE ARCHIVETABLENAME = 't3_event_cur'",
				"DROP TABLE IF EXISTS t3_event_cur", "UPDATE MetaTable SET ENDTIME = -1 WHERE LOOKUPTABLENAME = 'Event' AND ENDTIME = -7600");
	}

	@Test
	public void opensACycleFromTheFirstEventAfterTheLastClear() throws Exception {
		// the current event table is the one Event table whose ENDTIME is -1: set others' aside while this runs
		sql("UPDATE MetaTable SET ENDTIME = -7600 WHERE LOOKUPTABLENAME = 'Event' AND ENDTIME = -1",
				"INSERT INTO ManagedObject (MOID, NAME) VALUES (7601, 't3-cyc-dev')",
				"INSERT INTO Alert (ID, ENTITY, SOURCE, SEVERITY, MODTIME, ALARMCODE, EVENTTYPE) VALUES (7601, 't3-cyc-dev_cpu', 't3-cyc-dev', 1, 9000, 'CPU', 'Threshold')",
				"INSERT INTO Alert (ID, ENTITY, SOURCE, SEVERITY, MODTIME, ALARMCODE, EVENTTYPE) VALUES (7602, 't3-cyc-trap', 't3-cyc-dev', 1, 9000, 'TRAP', 'Trap')",
				"CREATE TABLE t3_event_cur (ID INTEGER, ENTITY VARCHAR(250), SEVERITY INTEGER, TTIME BIGINT)",
				"INSERT INTO t3_event_cur VALUES (1, 't3-cyc-dev_cpu', 1, 1000), (2, 't3-cyc-dev_cpu', 5, 2000), (3, 't3-cyc-dev_cpu', 2, 3000), (4, 't3-cyc-dev_cpu', 1, 4000)",
				"INSERT INTO MetaTable (LOOKUPTABLENAME, ARCHIVETABLENAME, FROMTIME, ENDTIME) VALUES ('Event', 't3_event_cur', 0, -1)");
		TestConf.put("serverparameters.conf", "ALARM_CYCLE_ENABLED true\n");

		new AlertHistoryCurrentCyclePopulator().executeUpdate(new Hashtable());

		assertEquals(List.of("7601|-1|t3-cyc-dev_cpu|1|3000|-1|CPU|Threshold"),
				rows("SELECT MOID, ELEMENT_ID, ENTITY, SEVERITY, STARTTIME, ENDTIME, ALARMCODE, EVENTTYPE FROM AlarmCycleHistory WHERE ENTITY LIKE 't3-cyc%'"));
	}
}
