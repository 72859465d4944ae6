package com.adventnet.start.checks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.nms.util.PureUtils;
import com.adventnet.start.opm.StartupHandlerUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * The general pre-start checks on Linux (no bundled-database check there): encryption works, so the
 * server may start, unless the last upgrade's restore failed (Patch/restorefailed.txt) or the
 * last backup restoration of the setup failed (RESTORATION_STATUS), which is told first.
 */
public class GeneralPreChecksTest {

	private final String rootDir = PureUtils.rootDir;
	private File home;

	@After
	public void restore() throws Exception {
		PureUtils.rootDir = rootDir;
		new File(home, "Patch/restorefailed.txt").delete();
		new File(home, "Patch").delete();
		home.delete();
	}

	@Test
	public void failedRestoresHoldTheStart() throws Exception {
		home = Files.createTempDirectory("precheck").toFile();
		PureUtils.rootDir = home.getAbsolutePath() + File.separator;
		assertTrue(new GeneralPreChecks().runCheck());

		new File(home, "Patch").mkdirs();
		new File(home, "Patch/restorefailed.txt").createNewFile();
		GeneralPreChecks check = new GeneralPreChecks();
		assertFalse(check.runCheck());
		assertEquals(1, check.getStatus());
		// (the message bundle has no text for the key: the key is shown)
		assertEquals("UnableToStartMessage_restore_upgrade_failed", check.getErrorMessage());

		StartupHandlerUtil.getInstance().setLocalStartupProperties("RESTORATION_STATUS", "failed");
		check = new GeneralPreChecks();
		assertFalse(check.runCheck());
		assertEquals("UnableToStartMessage_restoration_failed_setup", check.getErrorMessage());
	}
}
