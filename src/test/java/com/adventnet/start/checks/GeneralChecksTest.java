package com.adventnet.start.checks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.sql;

import com.adventnet.nms.util.NmsUtil;

import org.junit.After;
import org.junit.Test;

/**
 * The server does not start when its build differs from the build its database was last started
 * with; the maintenance page then shows the build mismatch message of a primary server. With the same
 * build the checks pass.
 */
public class GeneralChecksTest {

	@After
	public void cleanUp() throws Exception {
		NmsUtil.setParameter("BUILD_NUMBER", null);
		sql("DELETE FROM BuildDetails");
	}

	@Test(timeout = 120000)
	public void buildOfTheDatabaseMustMatch() throws Exception {
		// the start (Starter) names the server directory; the 7-zip check runs the archiver from it or the system
		if (System.getProperty("server.dir") == null) {
			System.setProperty("server.dir", System.getProperty("server.home", "."));
		}
		sql("CREATE TABLE IF NOT EXISTS BuildDetails (BASE_BUILD_VERSION BIGINT, CURRENT_BUILD_VERSION BIGINT, BASE_INSTALLED_DATE TIMESTAMP)",
				"DELETE FROM BuildDetails", "INSERT INTO BuildDetails VALUES (127100, 127300, now())");

		NmsUtil.setParameter("BUILD_NUMBER", "127200");
		GeneralChecks check = new GeneralChecks();
		assertFalse(check.runCheck());
		assertEquals(1, check.getStatus());
		// (the message bundle has no text for the key: the key is shown)
		assertEquals("UnableToStartMessage_buildnumber_mismatch", check.getErrorMessage());

		NmsUtil.setParameter("BUILD_NUMBER", "127300");
		check = new GeneralChecks();
		assertTrue(check.getErrorMessage(), check.runCheck());
	}
}
