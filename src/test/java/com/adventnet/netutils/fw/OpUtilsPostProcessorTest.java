package com.adventnet.netutils.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import com.adventnet.nms.util.FileConstants;

import testsupport.TestDb;

/**
 * Start-up migrations of the module: the scheduled tasks of removed tools are dropped, IP address management is
 * switched on for the users, and the MIBs that the server ships twice are deleted from the MIB folder. (Giving the
 * remaining tools' tasks their tool rows reads TaskEngine_Task with Scheduled_Task along a foreign key that the schema
 * does not declare: not tested.)
 */
public class OpUtilsPostProcessorTest {

	private static final String USER = "990521";

	private boolean madeMibsDir;

	@After
	public void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM TaskEngine_Task WHERE TASK_NAME = 'FB_DATABASE_BACKUPwflow'",
				"DELETE FROM ITOMUserModules WHERE USER_ID = " + USER);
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
		madeMibsDir = !dir.exists() && dir.mkdirs();
		Files.writeString(new File(dir, "IF-MIB").toPath(), "IF-MIB DEFINITIONS ::= BEGIN END");
		Files.writeString(new File(dir, "RFC1213-MIB").toPath(), "RFC1213-MIB DEFINITIONS ::= BEGIN END");

		OpUtilsPostProcessor processor = OpUtilsPostProcessor.getInstance();
		processor.addNetworkingToolsTasks();
		processor.enableIPAMModule();
		processor.deleteDuplicateMibs();

		assertEquals(0, TestDb.rows("SELECT 1 FROM TaskEngine_Task WHERE TASK_NAME = 'FB_DATABASE_BACKUPwflow'").size());
		assertEquals("[IPAM|t|t, NCM|f|f]", TestDb.rows("SELECT MODULE, IS_ENABLED, IS_VISIBLE FROM ITOMUserModules WHERE USER_ID = " + USER + " ORDER BY MODULE").toString());
		assertFalse(new File(dir, "IF-MIB").exists());
		assertTrue(new File(dir, "RFC1213-MIB").exists());
	}
}
