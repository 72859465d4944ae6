/*
 * Tests the database start check. With the test database settings, runCheck passes. With
 * isFWADistributed and IS_COLD_START set, enterprise.txt in the root folder gives the central's
 * database type: another type than the installation's own fails with status 1, and the own name
 * passes. These flags are process-wide, so cleanUp resets them and deletes enterprise.txt.
 */
package com.adventnet.start.checks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.mfw.ServerFailureException;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.start.opm.StartupHandlerUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import testsupport.TestConf;

/**
 * On PostgreSQL the database checks pass; a distributed collector started cold does not start when
 * its central server runs on another kind of database than its own.
 */
public class MickeyErrorAndDBChecksTest {

	/**
	 * The path is fixed from PureUtils.rootDir when the test instance is created.
	 */
	private final File enterprise = new File(PureUtils.rootDir, "enterprise.txt");

	@After
	public void cleanUp() throws Exception {
		TestConf.removeAll();
		NmsUtil.isFWADistributed = false;
		StartupHandlerUtil.getInstance().setLocalStartupProperties("IS_COLD_START", "false");
		enterprise.delete();
	}

	@Test
	public void centralMustRunTheSameDatabase() throws Exception {
		TestConf.putDatabaseParams();
		assertTrue(new MickeyErrorAndDBChecks((ServerFailureException) null).runCheck());

		NmsUtil.isFWADistributed = true;
		StartupHandlerUtil.getInstance().setLocalStartupProperties("IS_COLD_START", "true");
		Files.writeString(enterprise.toPath(), "AdminDBType=mssql\n");
		MickeyErrorAndDBChecks check = new MickeyErrorAndDBChecks((ServerFailureException) null);
		assertFalse(check.runCheck());
		assertEquals(1, check.getStatus());

		// The name comes from the configured database params rather than a fixed string, so the
		// match holds whatever the params file says.
		String own = StartupHandlerUtil.getInstance().getDbParamsParser().getDatabaseName();
		Files.writeString(enterprise.toPath(), "AdminDBType=" + own + "\n");
		assertTrue(new MickeyErrorAndDBChecks((ServerFailureException) null).runCheck());
	}
}
