package com.adventnet.start.checks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.adventnet.nms.util.FileConstants;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import testsupport.TestConf;

/**
 * On a probe, the failure that the last run left in EEError.properties holds the start: a missing
 * table entry is shown with the table of the error, and the error file is removed so the next start
 * tries again.
 */
public class ProbeStartupCheckTest {

	@After
	public void cleanUp() throws Exception {
		TestConf.removeAll();
	}

	@Test
	public void errorOfTheLastRunHoldsTheStartOnce() throws Exception {
		TestConf.put("interfaces.conf", "serverRole=com.me.opmanager.extranet.remote.operations.probe.InitializeProbe\n");
		TestConf.put("EEError.properties", "Check=EE_TABLE_ENTRY_MISSING\nError=ProbeDetails\n");

		ProbeStartupCheck check = new ProbeStartupCheck();
		assertFalse(check.runCheck());
		assertEquals(1, check.getStatus());
		// (the message bundle has no text for the key: the key is shown)
		assertEquals("UnableToStartMessage_EE_Table_Entry_Missing", check.getErrorMessage());
		assertFalse(new File(FileConstants.EE_ERROR_PROPERTIES).exists());
	}
}
