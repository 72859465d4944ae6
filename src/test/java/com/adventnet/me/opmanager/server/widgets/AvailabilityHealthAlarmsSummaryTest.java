/*
 * Seeds devices in ManagedObject, their categories in OpManagerObject and alarms in Alert, all
 * with the ahaTest prefix so cleanUp can remove them by LIKE. It then reads the reportData map of
 * AvailabilityHealthAlarmsSummary for one category. The user id goes in through APIThreadLocal,
 * which cleanUp clears. Each test calls cleanUp first, so rows left by an interrupted run can't
 * change the counts.
 */
package com.adventnet.me.opmanager.server.widgets;

import static org.junit.Assert.assertEquals;

import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.junit.After;
import org.junit.Test;
import testsupport.TestDb;

/** For one category: all devices, those down, those not clear, and the active alarms by severity. */
public class AvailabilityHealthAlarmsSummaryTest {

	@After
	public void cleanUp() throws Exception {
		APIThreadLocal.remove();
		TestDb.sql("DELETE FROM Alert WHERE SOURCE LIKE 'ahaTest%'", "DELETE FROM OpManagerObject WHERE NAME LIKE 'ahaTest%'",
				"DELETE FROM ManagedObject WHERE NAME LIKE 'ahaTest%'");
	}

	/** The widget's summary of the category ahaTestCat, for the user with id 1. */
	private static Map summaryOfTheCategory() throws Exception {
		Properties user = new Properties();
		user.setProperty("USERID", "1");
		APIThreadLocal.set(user);
		WidgetParams params = new WidgetParams();
		params.reportID = -962L;
		params.category = "ahaTestCat";
		Map data = (Map) new AvailabilityHealthAlarmsSummary().generateWidget(params).reportData;
		return data;
	}

	@Test
	public void countsOfOneCategory() throws Exception {
		cleanUp();
		// Three devices are in ahaTestCat, with STATUS 1, 3 and 5. ahaTest-o1 is in Other, so
		// neither its status nor its DEVICE DOWN alarm should reach any count.
		TestDb.sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, STATUS, STATE) VALUES (962001, 'ahaTest-d1', 'Node', 1, 2), (962002, 'ahaTest-d2', 'Node', 3, 2), (962003, 'ahaTest-d3', 'Node', 5, 2), (962004, 'ahaTest-o1', 'Node', 1, 2)",
				"INSERT INTO OpManagerObject (NAME, CATEGORY) VALUES ('ahaTest-d1', 'ahaTestCat'), ('ahaTest-d2', 'ahaTestCat'), ('ahaTest-d3', 'ahaTestCat'), ('ahaTest-o1', 'Other')",
				"INSERT INTO Alert (ID, ENTITY, SOURCE, SEVERITY, ALARMCODE) VALUES (962101, 'ahaTest-d1_status', 'ahaTest-d1', 1, 'DEVICE DOWN'), (962102, 'ahaTest-d2_cpu', 'ahaTest-d2', 3, 'CPU'), "
						+ "(962103, 'ahaTest-d3_mem', 'ahaTest-d3', 5, 'MEM'), (962104, 'ahaTest-o1_status', 'ahaTest-o1', 1, 'DEVICE DOWN')");
		Map data = summaryOfTheCategory();
		// Of the three devices in the category, one counts as down and two as not clear.
		assertEquals(3L, data.get("totalCount"));
		assertEquals(1L, data.get("availability"));
		assertEquals(2L, data.get("health"));
		List<Map<String, Object>> alarms = (List<Map<String, Object>>) data.get("alarms");
		// The category's three alarms, of severities 1, 3 and 5, give two entries.
		assertEquals(2, alarms.size());
		// Sums the count of every entry whose status is the Integer 1. The check then holds even
		// if severity 1 came back as several entries, and o1's alarm of the same severity is not
		// counted.
		long critical = alarms.stream().filter(a -> Integer.valueOf(1).equals(a.get("status"))).mapToLong(a -> (Long) a.get("count")).sum();
		assertEquals(1L, critical);
	}

	@Test
	public void downDeviceWithTwoAlarmCodesCountsOnce() throws Exception {
		cleanUp();
		// d5 alone is in the category and has two severity 1 alarms, DEVICE DOWN and ONE POLL.
		TestDb.sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, STATUS, STATE) VALUES (962005, 'ahaTest-d5', 'Node', 1, 2)",
				"INSERT INTO OpManagerObject (NAME, CATEGORY) VALUES ('ahaTest-d5', 'ahaTestCat')",
				"INSERT INTO Alert (ID, ENTITY, SOURCE, SEVERITY, ALARMCODE) VALUES (962105, 'ahaTest-d5_status', 'ahaTest-d5', 1, 'DEVICE DOWN'), (962106, 'ahaTest-d5_poll', 'ahaTest-d5', 1, 'ONE POLL')");
		Map data = summaryOfTheCategory();
		// Down devices are counted once each: two alarm codes on one device still give 1.
		assertEquals(1L, data.get("availability"));
	}
}
