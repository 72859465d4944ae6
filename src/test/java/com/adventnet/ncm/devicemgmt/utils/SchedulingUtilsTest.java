/*
 * Exercises SchedulingUtils against the database and a LocalSmtp listener. The schedule helper
 * creates an hourly ComplianceCheckTask schedule through createSchedule. The tests read the stored
 * rows back with raw SQL through value, then trigger executeEmailWorkFlow and wait on the
 * listener's queue. Each test gets a fresh listener, and tearDown deletes every schedule whose
 * name starts with sched-test, together with its dependent rows.
 */
package com.adventnet.ncm.devicemgmt.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.devicemgmt.schedule.task.ComplianceCheckTask;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A new schedule is stored where the schedule pages read it (its period, its task with the engine's settings,
 * its mail settings), and its mail workflow mails the schedule's recipients, or, when it is to mail only on
 * errors, nothing while no error occurred.
 */
public class SchedulingUtilsTest {

	/**
	 * Replaced before each test and closed after it, so each test sees only the mails its own
	 * workflow sent.
	 */
	private LocalSmtp smtp;

	@Before
	public void setUp() throws Exception {
		smtp = new LocalSmtp();
	}

	@After
	public void tearDown() throws Exception {
		smtp.close();
		// Child rows are deleted first: email inputs reached through recipients and task inputs,
		// then task inputs, scheduled tasks and the schedules. Last, any ComplianceCheckTask
		// engine task that no scheduled task still references is removed.
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NCM_Email_Task_Input WHERE NCM_INPUT_ID IN (SELECT NCM_INPUT_ID FROM NCMEmailRecipients WHERE INSTANCE_ID IN"
					+ " (SELECT INSTANCE_ID FROM Task_Input WHERE SCHEDULE_ID IN (SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME LIKE 'sched-test%')))");
			st.execute("DELETE FROM Task_Input WHERE SCHEDULE_ID IN (SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME LIKE 'sched-test%')");
			st.execute("DELETE FROM Scheduled_Task WHERE SCHEDULE_ID IN (SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME LIKE 'sched-test%')");
			st.execute("DELETE FROM Schedule WHERE SCHEDULE_NAME LIKE 'sched-test%'");
			st.execute("DELETE FROM TaskEngine_Task t WHERE TASK_NAME = '" + ComplianceCheckTask.class.getName() + "' AND NOT EXISTS (SELECT 1 FROM Scheduled_Task s WHERE s.TASK_ID = t.TASK_ID)");
		}
	}

	/**
	 * Returns the first column of the first row as a string, or null when the query finds no row.
	 */
	private static String value(String sql) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * The Task_Input row is added empty and createSchedule fills it in. Its INSTANCE_ID is read
	 * after the call and is the key the mail workflow takes.
	 */
	private static Object schedule(String name, String notifyOnError) throws Exception {
		DataObject input = DataAccess.constructDataObject();
		Row taskInput = new Row("Task_Input");
		input.addRow(taskInput);
		HashMap prop = new HashMap();
		prop.put("SCHEDULE_TYPE", "Hourly");
		// 86400000 ms is one day, so the start time lies one day after now.
		prop.put("START_DATE", System.currentTimeMillis() + 86400000L);
		// A TIME_PERIOD of 6 with type Hourly is expected back in Periodic as "6 Hours".
		prop.put("TIME_PERIOD", 6L);
		prop.put("RECURRENCE_DETAILS", "every 6 hour(s)");
		SchedulingUtils.getInstance().createSchedule(null, name, ComplianceCheckTask.class.getName(), "ncm@localhost",
				new String[] {"noc@localhost", "ops@localhost"}, "Checks of " + name, input, prop, "Compliance Check", 1L, notifyOnError, null, null);
		return taskInput.get("INSTANCE_ID");
	}

	@Test
	public void scheduleIsStoredAndItsMailGoesToItsRecipients() throws Exception {
		Object instanceId = schedule("sched-test-1", null);

		String id = value("SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME = 'sched-test-1'");
		// Columns are joined with || into one string, so each assertion checks several stored
		// values at once.
		assertEquals("6 Hours", value("SELECT TIME_PERIOD || ' ' || UNIT_OF_TIME FROM Periodic WHERE SCHEDULE_ID = " + id));
		assertEquals("Compliance Check Hourly", value("SELECT TASK_TYPE || ' ' || RECURRENCE_TYPE FROM NCMSchedule WHERE SCHEDULE_ID = " + id));
		// Expected scheduled-task values are admin status 3 and transaction time 18000, with both
		// the skip-missed-schedule flag and the audit flag true.
		assertEquals("3 18000 true true", value("SELECT ADMIN_STATUS || ' ' || TRANSACTION_TIME || ' ' || SKIP_MISSED_SCHEDULE || ' ' || AUDIT_FLAG FROM Scheduled_Task WHERE SCHEDULE_ID = " + id));
		assertEquals(id, value("SELECT SCHEDULE_ID FROM Task_Input WHERE INSTANCE_ID = " + instanceId));

		SchedulingUtils.getInstance().executeEmailWorkFlow(instanceId, "All devices checked", "Checks done");
		// The listener thread adds the mail only after the connection ends, so the test waits up
		// to ten seconds for it.
		String mail = smtp.mails.poll(10, TimeUnit.SECONDS);
		assertTrue(mail, mail != null && mail.contains("RCPT TO:<noc@localhost>") && mail.contains("RCPT TO:<ops@localhost>")
				&& mail.contains("Subject: Checks done") && mail.contains("All devices checked"));
	}

	@Test
	public void errorOnlyMailIsNotSentWithoutAnError() throws Exception {
		Object instanceId = schedule("sched-test-2", "true");

		// The first boolean is the error flag. With false, no mail should arrive within two
		// seconds; with true, a mail with the failure subject is expected.
		SchedulingUtils.getInstance().executeEmailWorkFlow(instanceId, "All devices checked", false, false, "Checks done");
		assertNull(smtp.mails.poll(2, TimeUnit.SECONDS));
		SchedulingUtils.getInstance().executeEmailWorkFlow(instanceId, "A device failed", true, false, "Checks failed");
		String mail = smtp.mails.poll(10, TimeUnit.SECONDS);
		assertTrue(mail, mail != null && mail.contains("Subject: Checks failed"));
	}
}
