/*
 * Tests that disabling a tool's schedule rewrites its stored rows and that the tool's details read
 * those rows back. The test seeds a Schedule row, a task and a Scheduled_Task link between them,
 * then calls updateRecurrenceDetails with "Disabled". It checks the Scheduled_Task and
 * OputilsScheduler rows through one JDBC statement. Only then does it add the tool mapping and
 * Periodic rows and compare the list that getToolDetails builds. tearDown deletes the schedule and
 * task by their fixed names.
 */
package com.adventnet.netutils.fw.scheduler;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

/**
 * Tool schedules: disabling the network monitor's schedule stores its admin status, that missed runs are not
 * skipped, its half-hour run time and its recurrence; the tool's details read them back.
 */
public class WESchedulerBeanTest {

	/**
	 * Returns the first column of the first row, or null when there is none. It serves both the
	 * RETURNING inserts and the concatenated selects, so a whole row is compared as one string.
	 */
	private static String row(Statement st, String sql) throws Exception {
		try (ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@After
	public void tearDown() throws Exception {
		// Runs after every test, even a failed one, so the fixed schedule and task names are free
		// for the next run.
		RelationalAPI.getInstance().execute("DELETE FROM Schedule WHERE SCHEDULE_NAME = 'NETWORK_MONITOR'");
		RelationalAPI.getInstance().execute("DELETE FROM TaskEngine_Task WHERE TASK_NAME = 'WESchedulerBeanTest990521'");
	}

	@Test
	public void disablingARecurrenceIsStored() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			String id = row(st, "INSERT INTO Schedule (SCHEDULE_NAME) VALUES ('NETWORK_MONITOR') RETURNING SCHEDULE_ID");
			String task = row(st, "INSERT INTO TaskEngine_Task (TASK_NAME) VALUES ('WESchedulerBeanTest990521') RETURNING TASK_ID");
			// The link starts with admin status 3, which differs from the 4 expected later, so the
			// assertion shows the update changed it.
			st.execute("INSERT INTO Scheduled_Task (SCHEDULE_ID, TASK_ID, ADMIN_STATUS) VALUES (" + id + ", " + task + ", 3)");
			HashMap data = new HashMap();
			data.put("SCHEDULE_TYPE", "Daily");
			data.put("RECURRENCE_DETAILS", "10:30");

			new WESchedulerBean().updateRecurrenceDetails("NETWORK_MONITOR", data, "Disabled", 0);

			// Concatenating the columns with spaces lets one assertEquals check all three values
			// the update wrote.
			assertEquals("4 false 1800", row(st, "SELECT ADMIN_STATUS || ' ' || SKIP_MISSED_SCHEDULE || ' ' || TRANSACTION_TIME FROM Scheduled_Task WHERE SCHEDULE_ID = " + id));
			assertEquals("Daily 10:30", row(st, "SELECT RECURRENCE_TYPE || ' ' || RECURRENCE_DETAILS FROM OputilsScheduler WHERE SCHEDULE_ID = " + id));

			// These rows are added only after the update, so getToolDetails reads them together
			// with what the update wrote. In the expected list, name, status, type and "10:30"
			// come from the update, "Network Monitor" from this row, and 30 and minutes from
			// Periodic.
			st.execute("INSERT INTO OpUtilsToolToTask (TASK_ID, TOOL_ID, TOOLNAME, WFTOOL_ID, TYPE) VALUES (" + task + ", 'NETWORK_MONITOR', 'Network Monitor', 'NETWORK_MONITOR', 'Daily')");
			st.execute("INSERT INTO Periodic (SCHEDULE_ID, TIME_PERIOD, UNIT_OF_TIME) VALUES (" + id + ", 30, 'minutes')");
			assertEquals("[NETWORK_MONITOR, Disabled, Daily, 10:30, null, Network Monitor, 30, minutes]", new WESchedulerBean().getToolDetails("NETWORK_MONITOR").toString());
		}
	}
}
