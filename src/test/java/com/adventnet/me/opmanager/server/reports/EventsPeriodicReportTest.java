package com.adventnet.me.opmanager.server.reports;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.sql;

import com.adventnet.nms.util.NmsUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * The event trend report over the last 7 days counts each device's events a day (events of severity
 * 6 and above, the informational ones, are left out).
 */
public class EventsPeriodicReportTest {

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM Event WHERE SOURCE = 'evp-dev'", "DELETE FROM ManagedObject WHERE MOID = 99007611",
				"DELETE FROM MetaTable WHERE ARCHIVETABLENAME = 'Event_evp2'", "DROP TABLE IF EXISTS Event_evp2");
	}

	private long today;
	private long firstDay;
	private long secondDay;

	/** Empties the device's events and sets today and the first and second days of the last 7 days. */
	private void startOfTheWeek() throws Exception {
		cleanUp();
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		today = day.getTimeInMillis();
		day.add(Calendar.DAY_OF_MONTH, -6);
		firstDay = day.getTimeInMillis();
		secondDay = firstDay + 86400000L + 3600000L;
	}

	/** The device's counts a day, of the report over the last 7 days with these extra parameters. */
	private List<String> dailyCounts(Map addnlParams) throws Exception {
		ReportParams params = new ReportParams();
		params.initializeTimeObject();
		params.time.startTime = firstDay + 3600000;
		params.time.endTime = today + 3600000;
		params.parameterMap = new HashMap(Map.of("time", "Last_7_Days", "viewAs", "XLS"));
		params.addnlParams = new HashMap(addnlParams);

		ReportResponse response = new EventsPeriodicReport().generateReport(params);

		List<List> data = (List<List>) response.reportData;
		assertEquals(data.toString(), 1, data.size());
		List row = data.get(0);
		assertEquals("evp device", row.get(0));
		List<String> counts = new ArrayList<String>();
		for (Object cell : row.subList(1, row.size())) {
			counts.add(String.valueOf(cell).replaceAll("\\.0+$", ""));
		}
		return counts;
	}

	@Test
	public void eventsCountedPerDay() throws Exception {
		startOfTheWeek();
		// the events as the event store keeps them, in the Event table that schema.sql registers in MetaTable
		sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME) VALUES (99007611, 'evp-dev', 'Node', 'evp device')",
				"INSERT INTO Event (SOURCE, SEVERITY, TTIME, EVENTTYPE) VALUES ('evp-dev', 1, " + secondDay + ", 'x'), ('evp-dev', 4, " + (secondDay + 60000) + ", 'x'),"
						+ " ('evp-dev', 6, " + (secondDay + 120000) + ", 'x'), ('evp-dev', 1, " + (secondDay + 86400000L) + ", 'x')");

		assertEquals(List.of("0", "2", "1", "0", "0", "0", "0"), dailyCounts(Map.of()));
	}

	/** With an event type chosen, the events of every event table of the period are counted (here two tables). */
	@Test
	public void typeFilterOverTwoEventTables() throws Exception {
		startOfTheWeek();
		sql("CREATE TABLE Event_evp2 (LIKE Event INCLUDING DEFAULTS)",
				"INSERT INTO MetaTable (LOOKUPTABLENAME, ARCHIVETABLENAME, FROMTIME, ENDTIME) VALUES ('Event', 'Event_evp2', 0, -1)",
				"INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME) VALUES (99007611, 'evp-dev', 'Node', 'evp device')",
				"INSERT INTO Event (SOURCE, SEVERITY, TTIME, EVENTTYPE) VALUES ('evp-dev', 1, " + secondDay + ", 'x'), ('evp-dev', 1, " + (secondDay + 60000) + ", 'y')",
				"INSERT INTO Event_evp2 (SOURCE, SEVERITY, TTIME, EVENTTYPE) VALUES ('evp-dev', 1, " + (secondDay + 86400000L) + ", 'x')");

		assertEquals(List.of("0", "1", "1", "0", "0", "0", "0"), dailyCounts(Map.of("EventType", "x")));
	}
}
