/*
 * Runs configuration schedules end to end against one web server for the whole class, plus a
 * telnet device emulator and a local SMTP capture made for each test. Each test adds a schedule
 * named 'bkp-sched' through web.call, starting 15 seconds ahead. It then waits for the schedule's
 * effects: a captured mail, rows in audit or PCI tables, or the commands the device received.
 * tearDown removes that schedule and the rows a test may have added, found by the schedule name,
 * the device's resource id and the template name, and then closes the device.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.client.schedule.ScheduleUtils;
import com.adventnet.ncm.devicemgmt.LocalTelnetDevice;
import com.adventnet.ncm.devicemgmt.schedule.task.ConfigBackupTask;
import com.adventnet.ncm.devicemgmt.schedule.task.CustomTemplateTask;
import com.adventnet.ncm.devicemgmt.schedule.task.PCIReviewTask;
import com.adventnet.ncm.devicemgmt.utils.LocalSmtp;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestDb;

/**
 * A "Configuration Backup" schedule made through the started web server
 * (/api/json/ncmbackup/addScheduleforConfig) comes due: its device's running configuration is backed
 * up over the telnet CLI, the run is audited as completed and its outcome mailed to the recipient; one that
 * sends no mail (SKIP_MAIL) completes too. A "Custom Template" schedule runs its configlet, variables filled, on
 * its device, and a "PCI Review" schedule asks its reviewer for a review of its device.
 */
public class BackupScheduleRunApiTest {

	// one web server for the class: the task engine it starts runs the schedules of every test
	private static final AdminWeb web = new AdminWeb();
	/**
	 * Made for each test. Its replies give the scripted answers to commands, and the tests check
	 * its commands list for what was sent.
	 */
	private LocalTelnetDevice device;
	/**
	 * The tests poll its mails with a timeout, so they wait for a message instead of sleeping a
	 * fixed time.
	 */
	private LocalSmtp smtp;

	@BeforeClass
	public static void startWeb() throws Exception {
		web.start();
	}

	@AfterClass
	public static void stopWeb() throws Exception {
		web.stop();
	}

	@Before
	public void setUp() throws Exception {
		smtp = new LocalSmtp();
		device = new LocalTelnetDevice("sched-bkp-rtr");
		// The running configuration that the backup tests expect to be read.
		device.replies.put("show running-config", "hostname sched-bkp-rtr\r\nip ssh version 2");
	}

	@After
	public void tearDown() throws Exception {
		smtp.close();
		// Each test adds one 'bkp-sched' schedule, so only the first id is used.
		List<String> ids = TestDb.rows("SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME = 'bkp-sched'");
		if (!ids.isEmpty()) {
			// This subquery text is reused in each delete below. It needs the Task_Input rows, so
			// these deletes run before the schedule itself is deleted.
			String instances = "SELECT INSTANCE_ID FROM Task_Input WHERE SCHEDULE_ID = " + ids.get(0);
			// Children go before parents: email inputs are found through NCMEmailRecipients and
			// queries through NCMPollingCriteria, so each is removed before the table it is looked
			// up through.
			TestDb.sql("DELETE FROM NCM_Email_Task_Input WHERE NCM_INPUT_ID IN (SELECT NCM_INPUT_ID FROM NCMEmailRecipients WHERE INSTANCE_ID IN (" + instances + "))",
					"DELETE FROM NCMEmailRecipients WHERE INSTANCE_ID IN (" + instances + ")",
					"DELETE FROM SelectQuery WHERE QUERYID IN (SELECT QUERYID FROM NCMPollingCriteria WHERE INSTANCE_ID IN (" + instances + "))",
					"DELETE FROM NCMPollingCriteria WHERE INSTANCE_ID IN (" + instances + ")",
					"DELETE FROM Schedule_Audit WHERE SCHEDULE_ID = " + ids.get(0));
			TestDb.sql("DELETE FROM NCMScheduleConfiglet WHERE INSTANCE_ID IN (" + instances + ")");
			ScheduleUtils.deleteSchedules(new long[] {Long.parseLong(ids.get(0))});
		}
		// Task rows for the three task classes are removed only when no scheduled task still
		// points to them. NCMBulkPCIReview rows are found through the device's status rows, and
		// the configlet's execution and template rows are found by template name.
		TestDb.sql("DELETE FROM TaskEngine_Task t WHERE TASK_NAME IN ('" + ConfigBackupTask.class.getName() + "', '" + CustomTemplateTask.class.getName() + "', '" + PCIReviewTask.class.getName()
				+ "') AND NOT EXISTS (SELECT 1 FROM Scheduled_Task s WHERE s.TASK_ID = t.TASK_ID)",
				"DELETE FROM NCMBulkPCIReview WHERE REVIEW_ID IN (SELECT REVIEW_ID FROM NCMBulkPCIReviewStatus WHERE RESOURCEID = " + device.resourceId + ")",
				"DELETE FROM NCMBulkExecution WHERE TEMPLATE_NAME = 'sched-configlet'", "DELETE FROM NCMTemplate WHERE TEMPLATE_NAME = 'sched-configlet'");
		// The device's config-file ids, shared by both deletes. Versions are reached through the
		// version and max-version maps, so they go before the files.
		String files = "SELECT FILE_ID FROM NCMResourceConfigFile WHERE RESOURCEID = " + device.resourceId;
		TestDb.sql("DELETE FROM NCMVersion WHERE VERSION_ID IN (SELECT VERSION_ID FROM NCMConfigFileVersion WHERE FILE_ID IN (" + files + "))"
				+ " OR VERSION_ID IN (SELECT MAX_VERSION_ID FROM NCMConfigFileMaxVersion WHERE FILE_ID IN (" + files + "))",
				"DELETE FROM NCMConfigFile WHERE FILE_ID IN (" + files + ")");
		device.close();
	}

	@Test
	public void dueBackupScheduleBacksUpAuditsAndMails() throws Exception {
		// START_DATE is 15,000 ms ahead, so the hourly schedule's first start falls inside the
		// 90-second wait below.
		JSONObject added = web.call("ncmbackup/addScheduleforConfig", "TASK_TYPE", "Configuration Backup", "SCHEDULE_NAME", "bkp-sched",
				"SCHEDULE_TYPE", "Hourly", "TIME_PERIOD", "1", "START_DATE", String.valueOf(System.currentTimeMillis() + 15000), "SKIP_MAIL", "false",
				"EMAIL_RECIPIENTS", "noc@localhost", "DEVICE_IDS", String.valueOf(device.resourceId));
		assertTrue(added.toString(), added.getBoolean("isSuccess"));

		// A null result means no mail arrived within 90 seconds, which the next assertion reports
		// as "no mail".
		String mail = smtp.mails.poll(90, TimeUnit.SECONDS);
		assertNotNull("no mail", mail);
		// The captured text holds the SMTP envelope as well as the headers, so the recipient is
		// checked through its RCPT TO line.
		assertTrue(mail, mail.contains("RCPT TO:<noc@localhost>") && mail.contains("Subject: Configuration Backup: bkp-sched")
				&& mail.contains("sched-bkp-rtr: backed up, the configuration changed"));
		assertEquals(device.commands.toString(), true, device.commands.contains("show running-config"));
		// TestDb.rows joins a row's columns with '|', as the expected value shows: status
		// COMPLETED, 1 device in total, 1 completed, 0 failed.
		assertEquals(List.of("COMPLETED|1|1|0"), TestDb.rows("SELECT r.SCHEDULE_RUNNING_STATUS, r.TOTAL_DEVICES, r.COMPLETED_DEVICES, r.FAILED_DEVICES"
				+ " FROM NCMScheduleResultAudit r JOIN Schedule_Audit a ON a.AUDIT_ID = r.AUDIT_ID JOIN Schedule s ON s.SCHEDULE_ID = a.SCHEDULE_ID WHERE s.SCHEDULE_NAME = 'bkp-sched'"));
	}

	@Test
	public void backupScheduleWithoutMailCompletes() throws Exception {
		JSONObject added = web.call("ncmbackup/addScheduleforConfig", "TASK_TYPE", "Configuration Backup", "SCHEDULE_NAME", "bkp-sched",
				"SCHEDULE_TYPE", "Hourly", "TIME_PERIOD", "1", "START_DATE", String.valueOf(System.currentTimeMillis() + 15000), "SKIP_MAIL", "true",
				"DEVICE_IDS", String.valueOf(device.resourceId));
		assertTrue(added.toString(), added.getBoolean("isSuccess"));

		String audit = "SELECT a.AUDIT_STATUS FROM Schedule_Audit a JOIN Schedule s ON s.SCHEDULE_ID = a.SCHEDULE_ID WHERE s.SCHEDULE_NAME = 'bkp-sched'";
		List<String> status = TestDb.rows(audit);
		// Polls up to 300 times, every 200 ms, for about 60 seconds. It stops as soon as the run
		// ends either way, so a FAILED status is reported at once.
		for (int i = 0; i < 300 && !(status.contains("COMPLETED") || status.contains("FAILED")); i++) {
			Thread.sleep(200);
			status = TestDb.rows(audit);
		}
		assertEquals(List.of("COMPLETED"), status);
		assertTrue(device.commands.toString(), device.commands.contains("show running-config"));
	}

	@Test
	public void configletScheduleRunsItsConfigletOnItsDevice() throws Exception {
		// The template body is stored as UTF-8 bytes through convert_to. ${item} is filled from
		// VARIABLES in the schedule below.
		TestDb.sql("INSERT INTO NCMTemplate (TEMPLATE_NAME, TEMPLATE_CONTENTS, TEMPLATE_TYPE) VALUES ('sched-configlet', convert_to('show ${item}', 'UTF8'), 'CLI')");
		String templateId = TestDb.rows("SELECT TEMPLATE_ID FROM NCMTemplate WHERE TEMPLATE_NAME = 'sched-configlet'").get(0);
		// With item set to clock, the configlet becomes "show clock". Both backup flags are false.
		JSONObject added = web.call("ncmbackup/addScheduleforConfig", "TASK_TYPE", "Custom Template", "SCHEDULE_NAME", "bkp-sched",
				"SCHEDULE_TYPE", "Hourly", "TIME_PERIOD", "1", "START_DATE", String.valueOf(System.currentTimeMillis() + 15000), "SKIP_MAIL", "false",
				"EMAIL_RECIPIENTS", "noc@localhost", "DEVICE_IDS", String.valueOf(device.resourceId), "CUSTOM_TEMPLATE_ID", templateId,
				"VARIABLES", "{\"item\":\"clock\"}", "BACKUP_BEFORE_TEMPLATE", "false", "BACKUP_AFTER_TEMPLATE", "false");
		assertTrue(added.toString(), added.getBoolean("isSuccess"));

		String mail = smtp.mails.poll(90, TimeUnit.SECONDS);
		assertNotNull("no mail", mail);
		assertTrue(mail, mail.contains("Subject: Custom Template: bkp-sched") && mail.contains("succeeded on [sched-bkp-rtr]"));
		// This compares an exact list, so any extra command, such as a backup's show
		// running-config, fails the test.
		assertEquals(List.of("show clock"), device.commands);
		// Expects one execution status row for this template and device, with status COMPLETED and
		// result SUCCESS.
		assertEquals(List.of("COMPLETED|SUCCESS"), TestDb.rows("SELECT s.STATUS, s.RESULT FROM NCMBulkExecutionStatus s JOIN NCMBulkExecution e ON e.EXECUTION_ID = s.EXECUTION_ID"
				+ " WHERE e.TEMPLATE_NAME = 'sched-configlet' AND s.RESOURCEID = " + device.resourceId));
	}

	@Test
	public void pciReviewScheduleAsksItsReviewer() throws Exception {
		JSONObject added = web.call("ncmbackup/addScheduleforConfig", "TASK_TYPE", "PCI Review", "SCHEDULE_NAME", "bkp-sched",
				"SCHEDULE_TYPE", "Hourly", "TIME_PERIOD", "1", "START_DATE", String.valueOf(System.currentTimeMillis() + 15000), "SKIP_MAIL", "true",
				"DEVICE_IDS", String.valueOf(device.resourceId), "REVIEWER_ID", "1");
		assertTrue(added.toString(), added.getBoolean("isSuccess"));

		String pending = "SELECT r.REVIEWER_ID, r.STATUS, s.STATUS FROM NCMBulkPCIReview r JOIN NCMBulkPCIReviewStatus s ON s.REVIEW_ID = r.REVIEW_ID WHERE s.RESOURCEID = " + device.resourceId;
		List<String> rows = TestDb.rows(pending);
		// Waits up to about 60 seconds (300 × 200 ms) for the NCMBulkPCIReview row to appear.
		for (int i = 0; i < 300 && rows.isEmpty(); i++) {
			Thread.sleep(200);
			rows = TestDb.rows(pending);
		}
		// REVIEWER_ID 1 is stored, and both the NCMBulkPCIReview status and the device's status
		// row are expected to be PENDING.
		assertEquals(List.of("1|PENDING|PENDING"), rows);
		assertEquals(List.of("PENDING"), TestDb.rows("SELECT REVIEW_STATE FROM NCMPCIReviewStateHolder WHERE RESOURCEID = " + device.resourceId));
	}
}
