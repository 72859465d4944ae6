/*
 * Drives BackupRESTApiModule's schedule calls directly for a "Compliance Check" schedule named
 * 'api-sched'. Each test gets a fresh user, login and device, and the schedule is added for that
 * device. Its stored period and status are then read from the Periodic and Scheduled_Task tables,
 * and the same schedule is disabled and then removed through enableSchduleConfig. tearDown deletes
 * the rows the schedule left behind, using instanceId once the test has read it. It removes the
 * task row only if this test caused that row to be created.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.devicemgmt.schedule.task.ComplianceCheckTask;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The schedule API: a compliance-check schedule added for chosen devices is stored with its period, and
 * the schedule list's disable and remove actions reach the stored schedule.
 */
public class BackupScheduleApiTest {

	/**
	 * Ids of the rows setUp inserts. params uses login for both user fields, and tearDown deletes
	 * all three rows.
	 */
	private long user;
	private long login;
	private long resourceId;
	/** the schedule's task input, whose device query and report type outlive the schedule */
	private String instanceId;
	/** the engine's task of compliance checks was added by this test */
	private boolean madeTask;

	/**
	 * Returns the first column of the first row. rs.next() is not checked, so a query that returns
	 * no row makes getLong throw.
	 */
	private static long id(Statement st, String sql) throws Exception {
		try (ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/**
	 * Returns null when the query has no row, which the assertNull checks after removal rely on.
	 */
	private static String value(String sql) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Checked before anything is added: true only when no task row for ComplianceCheckTask
		// exists yet, so tearDown never deletes a task row that was already there.
		madeTask = value("SELECT TASK_ID FROM TaskEngine_Task WHERE TASK_NAME = '" + ComplianceCheckTask.class.getName() + "'") == null;
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			user = id(st, "INSERT INTO AaaUser (USER_ID, FIRST_NAME) SELECT COALESCE(MAX(USER_ID), 0) + 1, 'sched-api' FROM AaaUser RETURNING USER_ID");
			login = id(st, "INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) SELECT COALESCE(MAX(LOGIN_ID), 0) + 1, " + user + ", 'sched-api-user' FROM AaaLogin RETURNING LOGIN_ID");
			resourceId = id(st, "INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'sched-api-dev', '127.0.0.1' FROM NCMResource RETURNING RESOURCEID");
		}
	}

	@After
	public void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Task_Input goes first because its subquery finds the schedule through the Schedule
			// row that is deleted next.
			st.execute("DELETE FROM Task_Input WHERE SCHEDULE_ID IN (SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME = 'api-sched')");
			st.execute("DELETE FROM Schedule WHERE SCHEDULE_NAME = 'api-sched'");
			// instanceId is null when the test failed before reading it, and these deletes are
			// then skipped.
			if (instanceId != null) {
				// SelectQuery rows are found through NCMPollingCriteria, so they must be deleted
				// before it.
				st.execute("DELETE FROM SelectQuery WHERE QUERYID IN (SELECT QUERYID FROM NCMPollingCriteria WHERE INSTANCE_ID = " + instanceId + ")");
				st.execute("DELETE FROM NCMPollingCriteria WHERE INSTANCE_ID = " + instanceId);
				st.execute("DELETE FROM NCMScheduleRT WHERE INSTANCE_ID = " + instanceId);
			}
			if (madeTask) {
				// The NOT EXISTS guard keeps any task row that a Scheduled_Task still points to.
				st.execute("DELETE FROM TaskEngine_Task t WHERE TASK_NAME = '" + ComplianceCheckTask.class.getName() + "' AND NOT EXISTS (SELECT 1 FROM Scheduled_Task s WHERE s.TASK_ID = t.TASK_ID)");
			}
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + resourceId);
			st.execute("DELETE FROM AaaLogin WHERE LOGIN_ID = " + login);
			st.execute("DELETE FROM AaaUser WHERE USER_ID = " + user);
		}
	}

	private JQGridRequestParams params(Map<String, String> parameters) {
		// Answers getParameter from the map and getRemoteAddr with 127.0.0.1. Any other call
		// returns null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(proxy, method, args) -> "getParameter".equals(method.getName()) ? parameters.get(args[0])
						: "getRemoteAddr".equals(method.getName()) ? "127.0.0.1" : null);
		JQGridRequestParams params = new JQGridRequestParams(request, null, "json", "ncmschedule", "addScheduleforConfig", null);
		// Both the user fields and the cs fields carry the inserted login's id and its NAME.
		params.userId = login;
		params.csUId = login;
		params.userName = "sched-api-user";
		params.csUName = "sched-api-user";
		return params;
	}

	@Test
	public void scheduleIsAddedDisabledAndRemoved() throws Exception {
		Map<String, String> p = new HashMap<>();
		p.put("TASK_TYPE", "Compliance Check");
		p.put("SCHEDULE_NAME", "api-sched");
		p.put("SCHEDULE_TYPE", "Hourly");
		// The start is a day ahead (86,400,000 ms), far beyond the length of the test.
		p.put("START_DATE", String.valueOf(System.currentTimeMillis() + 86400000L));
		p.put("TIME_PERIOD", "4");
		p.put("SKIP_MAIL", "true");
		p.put("DEVICE_IDS", String.valueOf(resourceId));
		p.put("REPORT_FILE_TYPE", "CSV");
		Map result = new BackupRESTApiModule().addScheduleforConfig(params(p));
		assertEquals(result.toString(), Boolean.TRUE, result.get("isSuccess"));
		// Read back as a string and passed straight into later SQL and request parameters.
		String scheduleId = value("SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME = 'api-sched'");
		instanceId = value("SELECT INSTANCE_ID FROM Task_Input WHERE SCHEDULE_ID = " + scheduleId);
		// TIME_PERIOD 4 with SCHEDULE_TYPE Hourly is expected to be stored as period 4 in 'Hours',
		// with ADMIN_STATUS 3 on the scheduled task, all joined with spaces.
		assertEquals("4 Hours 3", value("SELECT p.TIME_PERIOD || ' ' || p.UNIT_OF_TIME || ' ' || t.ADMIN_STATUS FROM Periodic p JOIN Scheduled_Task t ON t.SCHEDULE_ID = p.SCHEDULE_ID WHERE p.SCHEDULE_ID = " + scheduleId));

		Map<String, String> action = new HashMap<>();
		action.put("SCHEDULE_ID", scheduleId);
		action.put("ACTION_TYPE", "DISABLE");
		result = new BackupRESTApiModule().enableSchduleConfig(params(action));
		assertEquals(result.toString(), Boolean.TRUE, result.get("isSuccess"));
		// After DISABLE, the same task row is expected to carry ADMIN_STATUS 4.
		assertEquals("4", value("SELECT ADMIN_STATUS FROM Scheduled_Task WHERE SCHEDULE_ID = " + scheduleId));

		// The map is reused, so SCHEDULE_ID stays the same and only the action changes.
		action.put("ACTION_TYPE", "REMOVE");
		result = new BackupRESTApiModule().enableSchduleConfig(params(action));
		assertEquals(result.toString(), Boolean.TRUE, result.get("isSuccess"));
		// Both the schedule and its task input must be gone. The rows named by instanceId are left
		// for tearDown.
		assertNull(value("SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_ID = " + scheduleId));
		assertNull(value("SELECT INSTANCE_ID FROM Task_Input WHERE SCHEDULE_ID = " + scheduleId));
	}
}
