package com.adventnet.start.checks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static testsupport.TestDb.sql;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.TestConf;

/**
 * The failover start-up check on Linux: without the failover add-on in the licence the server does not start; with
 * failover switched off (fos_disabled.lock) the licence is not asked, and a shared folder (host:/dir) then needs
 * sshfs, which this machine lacks.
 */
public class MickeyFosChecksTest {

	@BeforeClass
	public static void setUp() throws Exception {
		sql("DELETE FROM FOSParams WHERE ID = 990201", "INSERT INTO FOSParams VALUES (990201, 'SHARED_FOLDER_PATH', 'localhost:/srv/fostest')");
	}

	@AfterClass
	public static void removeRows() throws Exception {
		sql("DELETE FROM FOSParams WHERE ID = 990201");
	}

	@After
	public void cleanUp() throws Exception {
		TestConf.removeAll();
	}

	@Test
	public void licenceThenSharedFolderMount() throws Exception {
		MickeyFosChecks check = new MickeyFosChecks();
		assertFalse(check.runCheck());
		assertEquals("webclient.start.fos.license.msg", check.getErrorMessage());

		TestConf.put("fos_disabled.lock", "");
		check = new MickeyFosChecks();
		assertFalse(check.runCheck());
		assertEquals("webclient.fos.linux.configure.SSHFS.failed.msg", check.getErrorMessage());
	}
}
