/*
 * The first test seeds a device, a performance group linked to one monitor and two daily values.
 * It runs PeriodicReports over the last 7 days and checks one row of seven day columns. Day
 * boundaries come from Calendar midnights, so the expected columns hold in any time zone. The
 * second test only drives header generation for weekly columns under a German locale and restores
 * the locale afterwards.
 */
package com.adventnet.me.opmanager.server.reports;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.nms.util.NmsUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * The trend report of a performance group over the last 7 days shows, per device, one column a day
 * with the day's value of the group's monitor; a day without data shows "-".
 */
public class PeriodicReportsTest {

	/**
	 * Runs before the first test as well as after it, so rows left by an aborted run do not add a
	 * second device row.
	 */
	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM STATSDATA_DAILY WHERE POLLID = 99007601", "DELETE FROM PolledData WHERE ID = 99007601",
				"DELETE FROM PERFGROUP WHERE PERFGROUPNAME = 'prTestGroup'", "DELETE FROM GRAPHDETAILS WHERE GRAPHNAME = 'prTestCpu'",
				"DELETE FROM ManagedObject WHERE MOID = 99007602");
	}

	@Test
	public void dailyValuesOfTheGroupsMonitor() throws Exception {
		cleanUp();
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		// Midnight today; firstDay is 6 days earlier, so firstDay through today makes 7 day
		// columns.
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long today = day.getTimeInMillis();
		day.add(Calendar.DAY_OF_MONTH, -6);
		long firstDay = day.getTimeInMillis();
		day.add(Calendar.DAY_OF_MONTH, 1);
		long secondDay = day.getTimeInMillis();
		day.add(Calendar.DAY_OF_MONTH, 1);
		long thirdDay = day.getTimeInMillis();
		sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME) VALUES (99007602, 'pr-dev', 'Node', 'pr device')",
				"INSERT INTO GRAPHDETAILS (GRAPHNAME) VALUES ('prTestCpu')", "INSERT INTO PERFGROUP (PERFGROUPNAME) VALUES ('prTestGroup')",
				"INSERT INTO PERFGROUPTOMONITOR (PERFGROUPID, GRAPHID) SELECT PERFGROUPID, GRAPHID FROM PERFGROUP, GRAPHDETAILS WHERE PERFGROUPNAME = 'prTestGroup' AND GRAPHNAME = 'prTestCpu'",
				"INSERT INTO PolledData (ID, NAME, AGENT, POLICYNAME) VALUES (99007601, 'CPU', 'pr-dev', 'prTestCpu')",
				// a day's value is stored at the end of the day (the next midnight)
				"INSERT INTO STATSDATA_DAILY (POLLID, TTIME, VAL, MINVALUE, MAXVALUE) VALUES (99007601, " + secondDay + ", 40, 10, 70), (99007601, " + thirdDay + ", 60, 20, 90)");
		// The generated PERFGROUPID is read back as a string for the report's PERFGROUPID
		// parameter.
		String group = rows("SELECT PERFGROUPID FROM PERFGROUP WHERE PERFGROUPNAME = 'prTestGroup'").get(0);

		ReportParams params = new ReportParams();
		params.initializeTimeObject();
		// Both ends are an hour past midnight, so the range covers the seven days from firstDay to
		// today.
		params.time.startTime = firstDay + 3600000;
		params.time.endTime = today + 3600000;
		params.parameterMap = new HashMap(Map.of("time", "Last_7_Days", "viewAs", "XLS"));
		params.addnlParams = new HashMap(Map.of("valueType", "AVERAGE", "PERFGROUPID", group));

		ReportResponse response = new PeriodicReports().generateReport(params);

		// 8 headers: the device column plus one column for each of the 7 days.
		assertEquals(8, ((List) response.headers).size());
		List<List> data = (List<List>) response.reportData;
		assertEquals(data.toString(), 1, data.size());
		List row = data.get(0);
		assertEquals("pr device", row.get(0));
		// The value stored at secondDay's midnight, 40, lands in the first day's column, and
		// thirdDay's 60 lands in the second; the days with no rows show "-".
		assertEquals(List.of("40", "60", "-", "-", "-", "-", "-"), List.of(trim(row.get(1)), trim(row.get(2)), row.get(3), row.get(4), row.get(5), row.get(6), row.get(7)));
	}

	/** A weekly trend from a Sunday, where the week begins on Monday, gets one column a week up to the end. */
	@Test(timeout = 30000)
	public void weeklyColumnsFromASunday() throws Exception {
		// Locale.GERMANY makes Monday the first day of the week; the finally block restores the
		// default for the other tests.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			Calendar start = Calendar.getInstance();
			start.clear();
			// From Sunday 1 February to 1 March, 5 week columns are expected: the week ending on 1
			// February and the weeks starting 2, 9, 16 and 23 February.
			start.set(2026, Calendar.FEBRUARY, 1); // a Sunday
			ReportParams params = new ReportParams();
			params.initializeTimeObject();
			params.time.startTime = start.getTimeInMillis();
			start.set(2026, Calendar.MARCH, 1);
			params.time.endTime = start.getTimeInMillis();
			params.parameterMap = new HashMap(Map.of("time", "Last_60_Days", "viewAs", "XLS"));
			params.addnlParams = new HashMap(Map.of("valueType", "AVERAGE"));
			List<String> headers = new ArrayList<String>();

			// Only the headers list is checked; the other lists and the map are passed empty for
			// getCaseQuery to fill.
			new PeriodicReports().getCaseQuery(params, new ArrayList<String>(), new ArrayList(), new LinkedHashMap<String, String>(), headers, "WEEKLY", "periodic");

			assertEquals(headers.toString(), 5, headers.size());
		} finally {
			Locale.setDefault(locale);
		}
	}

	/**
	 * Strips trailing zeros only when there is a decimal point: "40.0" becomes "40", "40.50"
	 * becomes "40.5", and "400" is left alone.
	 */
	private static String trim(Object value) {
		String v = String.valueOf(value);
		return v.contains(".") ? v.replaceAll("\\.?0+$", "") : v;
	}
}
