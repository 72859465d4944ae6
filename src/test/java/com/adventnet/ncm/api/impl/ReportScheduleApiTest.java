/*
 * Drives the schedule-creation endpoint end to end against a started web server and the test
 * database, then checks the rows the endpoint wrote. setUp starts the server and inserts a
 * throwaway device that both schedules target. tearDown stops the server, removes the two named
 * schedules along with the polling-criteria, query and report rows tied to their task instances,
 * and then removes the device. web.call needs the server started in setUp, and the device id comes
 * from there too.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.client.schedule.ScheduleUtils;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testsupport.TestDb;

/**
 * Through the started web server (/api/json/ncmbackup/addScheduleforConfig): a hardware-inventory
 * report schedule is made with its report, and a compliance-check schedule keeps the results its
 * report shows (COMPLIANCE_SHOW_RESULT).
 */
public class ReportScheduleApiTest {

	private final AdminWeb web = new AdminWeb();
	private long resourceId;

	@Before
	public void setUp() throws Exception {
		web.start();
		// The new RESOURCEID is one past the current maximum (1 on an empty table, through
		// COALESCE), so it cannot collide with an existing row; RETURNING gives the id back as the
		// single row.
		resourceId = Long.parseLong(TestDb.rows("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'rep-sched-dev', '127.0.0.1' FROM NCMResource RETURNING RESOURCEID").get(0));
	}

	@After
	public void tearDown() throws Exception {
		web.stop();
		// Schedules are found by name, so cleanup also removes whichever one was made if the test
		// stopped halfway.
		for (String id : TestDb.rows("SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME IN ('hw-rep-sched', 'cmp-rep-sched')")) {
			// The dependent rows are selected through the schedule's Task_Input rows, so they are
			// deleted before deleteSchedules runs.
			String instances = "SELECT INSTANCE_ID FROM Task_Input WHERE SCHEDULE_ID = " + id;
			TestDb.sql("DELETE FROM SelectQuery WHERE QUERYID IN (SELECT QUERYID FROM NCMPollingCriteria WHERE INSTANCE_ID IN (" + instances + "))",
					"DELETE FROM NCMPollingCriteria WHERE INSTANCE_ID IN (" + instances + ")", "DELETE FROM NCMScheduleRT WHERE INSTANCE_ID IN (" + instances + ")");
			ScheduleUtils.deleteSchedules(new long[] {Long.parseLong(id)});
		}
		TestDb.sql("DELETE FROM NCMResource WHERE RESOURCEID = " + resourceId);
	}

	@Test
	public void reportSchedulesAreMade() throws Exception {
		// The start is one day (86,400,000 ms) ahead, so the schedule is stored without falling
		// due during the test.
		String start = String.valueOf(System.currentTimeMillis() + 86400000L);
		JSONObject hw = web.call("ncmbackup/addScheduleforConfig", "TASK_TYPE", "Report Generation", "SCHEDULE_NAME", "hw-rep-sched", "SCHEDULE_TYPE", "Hourly",
				"TIME_PERIOD", "24", "START_DATE", start, "SKIP_MAIL", "true", "DEVICE_IDS", String.valueOf(resourceId),
				"REPORT_TEMPLATE_NAME", "HardwareInventoryReport_RTab", "REPORT_DURATION", "Today", "REPORT_FILE_TYPE", "PDF");
		assertTrue(hw.toString(), hw.getBoolean("isSuccess"));
		// Exactly one report row must be joined to the schedule's task instance, and it must name
		// the chosen template.
		assertEquals(List.of("HardwareInventoryReport_RTab"), TestDb.rows("SELECT r.REPORT_NAME FROM NCMScheduleRT r JOIN Task_Input i ON i.INSTANCE_ID = r.INSTANCE_ID"
				+ " JOIN Schedule s ON s.SCHEDULE_ID = i.SCHEDULE_ID WHERE s.SCHEDULE_NAME = 'hw-rep-sched'"));

		JSONObject cmp = web.call("ncmbackup/addScheduleforConfig", "TASK_TYPE", "Compliance Check", "SCHEDULE_NAME", "cmp-rep-sched", "SCHEDULE_TYPE", "Hourly",
				"TIME_PERIOD", "24", "START_DATE", start, "SKIP_MAIL", "true", "DEVICE_IDS", String.valueOf(resourceId), "REPORT_FILE_TYPE", "PDF",
				"COMPLIANCE_SHOW_RESULT", "violated");
		assertTrue(cmp.toString(), cmp.getBoolean("isSuccess"));
		// The compliance schedule keeps its COMPLIANCE_SHOW_RESULT value as the report criterion,
		// keyed by schedule id rather than by task instance.
		assertEquals(List.of("violated"), TestDb.rows("SELECT c.REPORT_CRITERIA FROM NCMComplianceReportCri c JOIN Schedule s ON s.SCHEDULE_ID = c.SCHEDULE_ID WHERE s.SCHEDULE_NAME = 'cmp-rep-sched'"));
	}
}
