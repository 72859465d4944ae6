/*
 * Tests the probe build check. interfaces.conf names the probe role and EEBuildNo.properties gives
 * the central and probe builds. runCheck fails with status 1 and deletes the file when the probe
 * build is the higher one, and passes when it is the lower one.
 */
package com.adventnet.start.checks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;

/** A probe whose build is newer than its central's does not start; the build number file is consumed. */
public class GeneralEEChecksTest {

	@After
	public void cleanUp() throws Exception {
		TestConf.removeAll();
	}

	@Test
	public void probeNewerThanCentralIsStopped() throws Exception {
		TestConf.put("interfaces.conf", "serverRole=com.me.opmanager.extranet.remote.operations.probe.InitializeProbe\n");
		File buildNo = TestConf.put("EEBuildNo.properties", "CENTRAL_BUILD_NO=127100\nPROBE_BUILD_NO=127200\n");
		GeneralEEChecks check = new GeneralEEChecks();
		assertFalse(check.runCheck());
		assertEquals(1, check.getStatus());
		assertFalse(buildNo.exists());

		// The file is written again because the failed run removed it.
		TestConf.put("EEBuildNo.properties", "CENTRAL_BUILD_NO=127200\nPROBE_BUILD_NO=127100\n");
		assertTrue(new GeneralEEChecks().runCheck());
	}
}
