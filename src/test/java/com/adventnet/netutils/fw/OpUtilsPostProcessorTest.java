/*
 * Prepares database rows and MIB files, runs OpUtilsPostProcessor's migration steps, and checks
 * the tables and the MIB folder afterwards. The first test expects the backup task gone, IPAM
 * enabled and visible while NCM stays off, IF-MIB deleted and RFC1213-MIB kept. The second builds
 * scheduled tasks for three tools and expects their tool, scheduler and period rows. cleanUp
 * removes what the tests added, and the tool rows only when the second test made them.
 */
package com.adventnet.netutils.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import com.adventnet.nms.util.FileConstants;

import testsupport.TestDb;

/**
 * Start-up migrations of the module: the scheduled tasks of removed tools are dropped, IP address management is
 * switched on for the users, the MIBs that the server ships twice are deleted from the MIB folder, and the scheduled
 * tasks of the remaining tools get their tool rows.
 */
public class OpUtilsPostProcessorTest {

	/**
	 * Goes into SQL unquoted, so it must stay numeric.
	 */
	private static final String USER = "990521";

	private static final String TOOLS = "('CONFIGFILEVIEWER', 'BM_DATADUMP', 'BANDWIDTH_MONITOR')";

	/**
	 * The task names are the tool names with wflow appended, as the second test inserts them.
	 */
	private static final String TASKS = "('CONFIGFILEVIEWERwflow', 'BM_DATADUMPwflow', 'BANDWIDTH_MONITORwflow')";

	/**
	 * Set only after the second test's assumption holds, so cleanUp never deletes tool rows that
	 * were there before.
	 */
	private boolean madeToolTasks;

	/**
	 * True only if the test created the MIB folder, so cleanUp removes no folder it did not make.
	 */
	private boolean madeMibsDir;

	@After
	public void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM TaskEngine_Task WHERE TASK_NAME = 'FB_DATABASE_BACKUPwflow'",
				"DELETE FROM ITOMUserModules WHERE USER_ID = " + USER);
		if (madeToolTasks) {
			// The link rows are found through the tasks' ids, so they are deleted while those
			// tasks still exist.
			TestDb.sql("DELETE FROM OpUtilsToolToTask WHERE TASK_ID IN (SELECT TASK_ID FROM TaskEngine_Task WHERE TASK_NAME IN " + TASKS + ")",
					"DELETE FROM Schedule WHERE SCHEDULE_NAME IN " + TOOLS,
					"DELETE FROM TaskEngine_Task WHERE TASK_NAME IN " + TASKS);
		}
		File dir = new File(FileConstants.MIBS_DIR);
		new File(dir, "IF-MIB").delete();
		new File(dir, "RFC1213-MIB").delete();
		if (madeMibsDir) {
			dir.delete();
		}
	}

	@Test
	public void startUpMigrationsRun() throws Exception {
		TestDb.sql("INSERT INTO TaskEngine_Task (TASK_NAME) VALUES ('FB_DATABASE_BACKUPwflow')",
				"INSERT INTO ITOMUserModules (USER_ID, MODULE, IS_ENABLED, IS_VISIBLE) VALUES (" + USER + ", 'IPAM', FALSE, FALSE), (" + USER + ", 'NCM', FALSE, FALSE)");
		File dir = new File(FileConstants.MIBS_DIR);
		// mkdirs runs only when the folder is missing, and the flag records that it succeeded.
		madeMibsDir = !dir.exists() && dir.mkdirs();
		Files.writeString(new File(dir, "IF-MIB").toPath(), "IF-MIB DEFINITIONS ::= BEGIN END");
		Files.writeString(new File(dir, "RFC1213-MIB").toPath(), "RFC1213-MIB DEFINITIONS ::= BEGIN END");

		OpUtilsPostProcessor processor = OpUtilsPostProcessor.getInstance();
		processor.addNetworkingToolsTasks();
		processor.enableIPAMModule();
		processor.deleteDuplicateMibs();

		// rows joins columns with '|' and prints booleans as t and f, so IPAM must end enabled and
		// visible while NCM keeps both flags off.
		assertEquals(0, TestDb.rows("SELECT 1 FROM TaskEngine_Task WHERE TASK_NAME = 'FB_DATABASE_BACKUPwflow'").size());
		assertEquals("[IPAM|t|t, NCM|f|f]", TestDb.rows("SELECT MODULE, IS_ENABLED, IS_VISIBLE FROM ITOMUserModules WHERE USER_ID = " + USER + " ORDER BY MODULE").toString());
		assertFalse(new File(dir, "IF-MIB").exists());
		assertTrue(new File(dir, "RFC1213-MIB").exists());
	}

	@Test
	public void scheduledToolTasksGetTheirToolRows() throws Exception {
		// The test runs only when none of these tasks, schedules or links exist, so its inserts
		// and cleanUp cannot clash with existing rows.
		assumeTrue(TestDb.rows("SELECT 1 FROM TaskEngine_Task WHERE TASK_NAME IN " + TASKS
				+ " UNION SELECT 1 FROM Schedule WHERE SCHEDULE_NAME IN " + TOOLS
				+ " UNION SELECT 1 FROM OpUtilsToolToTask WHERE WFTOOL_ID IN " + TOOLS).isEmpty());
		madeToolTasks = true;
		for (String tool : new String[]{"CONFIGFILEVIEWER", "BM_DATADUMP", "BANDWIDTH_MONITOR"}) {
			TestDb.sql("INSERT INTO TaskEngine_Task (TASK_NAME) VALUES ('" + tool + "wflow')",
					"INSERT INTO Schedule (SCHEDULE_NAME) VALUES ('" + tool + "')",
					"INSERT INTO Scheduled_Task (SCHEDULE_ID, TASK_ID, ADMIN_STATUS) SELECT SCHEDULE_ID, TASK_ID, 3 FROM Schedule, TaskEngine_Task"
							+ " WHERE SCHEDULE_NAME = '" + tool + "' AND TASK_NAME = '" + tool + "wflow'");
		}

		OpUtilsPostProcessor.getInstance().addNetworkingToolsTasks();

		// Both bandwidth workflows map to the BANDWIDTH_MONITOR tool and run minutely, while the
		// config file viewer runs daily. Rows are ordered by WFTOOL_ID.
		assertEquals("[BANDWIDTH_MONITOR|BANDWIDTH_MONITOR|Minutely|BANDWIDTH_MONITORwflow, BANDWIDTH_MONITOR|BM_DATADUMP|Minutely|BM_DATADUMPwflow, CONFIGFILEVIEWER|CONFIGFILEVIEWER|Daily|CONFIGFILEVIEWERwflow]",
				TestDb.rows("SELECT o.TOOL_ID, o.WFTOOL_ID, o.TYPE, t.TASK_NAME FROM OpUtilsToolToTask o JOIN TaskEngine_Task t ON t.TASK_ID = o.TASK_ID"
						+ " WHERE t.TASK_NAME IN " + TASKS + " ORDER BY o.WFTOOL_ID").toString());
		// The inner join keeps only schedules with an OputilsScheduler row, so CONFIGFILEVIEWER
		// must have none. The left join leaves TIME_PERIOD null for BANDWIDTH_MONITOR, which has
		// no Periodic row, and 15 for BM_DATADUMP.
		assertEquals("[BANDWIDTH_MONITOR|Minutely|null, BM_DATADUMP|Minutely|15]",
				TestDb.rows("SELECT s.SCHEDULE_NAME, o.RECURRENCE_TYPE, p.TIME_PERIOD FROM Schedule s JOIN OputilsScheduler o ON o.SCHEDULE_ID = s.SCHEDULE_ID"
						+ " LEFT JOIN Periodic p ON p.SCHEDULE_ID = s.SCHEDULE_ID WHERE s.SCHEDULE_NAME IN " + TOOLS + " ORDER BY s.SCHEDULE_NAME").toString());
	}
}
