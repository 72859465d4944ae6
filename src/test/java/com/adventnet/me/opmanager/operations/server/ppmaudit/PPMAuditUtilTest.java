/*
 * Points server.dir at a temporary folder that has a Patch subfolder, then drives the PPMAuditUtil
 * singleton through one install. addPatchEntry inserts an InstalledPatchDetails row, addPPMAudit
 * adds a PPMAudit row tied to it by PATCH_ID, and updatePatchEntry sets the final status. The
 * calls must come in that order, since the audit and the update act on the current patch entry.
 * cleanUp finds the rows by build number 97001 and deletes them along with the folder.
 */
package com.adventnet.me.opmanager.operations.server.ppmaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/**
 * A patch install is recorded in InstalledPatchDetails, its steps are audited against it (messages cut to 500
 * characters), and finishing it sets its status and forgets the current patch.
 */
public class PPMAuditUtilTest {

	/**
	 * The folder is made in a static block because a field initializer cannot handle the checked
	 * IOException; any failure is rethrown as IllegalStateException.
	 */
	private static final File HOME;

	static {
		try {
			HOME = Files.createTempDirectory("ppm").toFile();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * This is null when server.dir was never set, and cleanUp then clears the property instead of
	 * restoring it.
	 */
	private final String serverDir = System.getProperty("server.dir");

	@After
	public void cleanUp() throws Exception {
		System.clearProperty("pg.migration.patch.id");
		if (serverDir == null) {
			System.clearProperty("server.dir");
		} else {
			System.setProperty("server.dir", serverDir);
		}
		sql("DELETE FROM InstalledPatchDetails WHERE BUILD_NUMBER = 97001");
		// The file, the Patch folder and the home folder are deleted in that order because
		// File.delete removes only empty folders.
		new File(HOME, "Patch/BuildProps.properties").delete();
		new File(HOME, "Patch").delete();
		HOME.delete();
	}

	@Test
	public void recordsAPatchAndItsAudit() throws Exception {
		System.setProperty("server.dir", HOME.getPath());
		new File(HOME, "Patch").mkdirs();
		PPMAuditUtil audit = PPMAuditUtil.getInstance();

		audit.addPatchEntry(97001, 97002, "PRIMARY", "service pack", "STARTED");
		String id = rows("SELECT ID FROM InstalledPatchDetails WHERE BUILD_NUMBER = 97001").get(0);
		audit.addPPMAudit("x".repeat(600), "DB_MIGRATION");
		audit.updatePatchEntry("SUCCESS");

		assertEquals(List.of("97002|PRIMARY|service pack|SUCCESS|Hotfix"),
				rows("SELECT PPM_BUILD_NUMBER, SERVERMODE, DESCRIPTION, STATUS, BUILD_TYPE FROM InstalledPatchDetails WHERE BUILD_NUMBER = 97001"));
		// A 600-character message is stored with length 500, which shows the cut.
		assertEquals(List.of("500|DB_MIGRATION"), rows("SELECT LENGTH(MESSAGE), IDENTIFIER FROM PPMAudit WHERE PATCH_ID = " + id));
		// Finishing the patch removes Patch/BuildProps.properties, which is how the current patch
		// is forgotten.
		assertFalse(new File(HOME, "Patch/BuildProps.properties").exists());
		assertTrue(rows("SELECT APPLIED_DATE FROM InstalledPatchDetails WHERE BUILD_NUMBER = 97001").get(0) != null);
	}
}
