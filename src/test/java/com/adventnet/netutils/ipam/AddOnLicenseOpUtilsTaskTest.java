/*
 * Registers a schedule named ADDON_OPUTILS_LICENSE and a scheduled task whose ADMIN_STATUS starts
 * at 4. It then checks that enabling the scheduler by that name sets the status to 3 and that
 * disabling it sets it back to 4. scheduleId is shared with cleanUp, which removes the schedule
 * and the task only once the test has created them.
 */
package com.adventnet.netutils.ipam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * The add-on licence check task is switched on and off through the admin status of its scheduled task.
 */
public class AddOnLicenseOpUtilsTaskTest {

	private String scheduleId;

	@After
	public void cleanUp() throws Exception {
		if (scheduleId != null) {
			TestDb.sql("DELETE FROM Schedule WHERE SCHEDULE_ID = " + scheduleId,
					"DELETE FROM TaskEngine_Task WHERE TASK_NAME = 'AddOnLicenseOpUtilsTaskTest990521'");
		}
	}

	private String status() throws Exception {
		return TestDb.rows("SELECT ADMIN_STATUS FROM Scheduled_Task WHERE SCHEDULE_ID = " + scheduleId).get(0);
	}

	@Test
	public void schedulerIsEnabledAndDisabled() throws Exception {
		// Skipped if a schedule of that name already exists, so the name stays unique and status()
		// reads the row this test made.
		assumeTrue(TestDb.rows("SELECT 1 FROM Schedule WHERE SCHEDULE_NAME = 'ADDON_OPUTILS_LICENSE'").isEmpty());
		scheduleId = TestDb.rows("INSERT INTO Schedule (SCHEDULE_NAME) VALUES ('ADDON_OPUTILS_LICENSE') RETURNING SCHEDULE_ID").get(0);
		String taskId = TestDb.rows("INSERT INTO TaskEngine_Task (TASK_NAME) VALUES ('AddOnLicenseOpUtilsTaskTest990521') RETURNING TASK_ID").get(0);
		TestDb.sql("INSERT INTO Scheduled_Task (SCHEDULE_ID, TASK_ID, ADMIN_STATUS) VALUES (" + scheduleId + ", " + taskId + ", 4)");

		AddOnLicenseOpUtilsTask.enableAddOnLicenseScheduler("ADDON_OPUTILS_LICENSE");
		assertEquals("3", status());
		AddOnLicenseOpUtilsTask.disbleAddOnLicenseScheduler();
		assertEquals("4", status());
	}
}
