/*
 * Reverts a patch with PostProcessorWrapperFor12 in a temporary server.dir and checks the effects.
 * A STARTED InstalledPatchDetails row is inserted, its ID is written to
 * Patch/BuildProps.properties and isRemotePgSQL is set. After revert, the row must read FAILURE,
 * and both isPostProcessor and isRemotePgSQL must be unset.
 */
package com.adventnet.me.opmanager.operations.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.db.api.RelationalAPI;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.After;
import org.junit.Test;

/**
 * Reverting a patch through the wrapper of the patch post-processor marks the patch being
 * installed as failed and clears the post-processor flags again.
 */
public class PostProcessorWrapperFor12Test {

	/**
	 * The original streams are kept so cleanUp can put them back if revert replaces them.
	 */
	private final PrintStream out = System.out;
	private final PrintStream err = System.err;

	@After
	public void cleanUp() throws Exception {
		System.setOut(out);
		System.setErr(err);
		// Only the patch row is removed here; the system properties are expected to be cleared by
		// revert itself.
		sql("DELETE FROM InstalledPatchDetails WHERE BUILD_NUMBER = 97101");
	}

	@Test
	public void revertMarksThePatchFailed() throws Exception {
		File home = Files.createTempDirectory("ppmrevert").toFile();
		new File(home, "Patch").mkdirs();
		System.setProperty("server.dir", home.getPath());
		sql("INSERT INTO InstalledPatchDetails (BUILD_NUMBER, PPM_BUILD_NUMBER, STATUS) VALUES (97101, 97102, 'STARTED')");
		// The generated ID is what BuildProps.properties uses to tie revert to the seeded row.
		String id = rows("SELECT ID FROM InstalledPatchDetails WHERE BUILD_NUMBER = 97101").get(0);
		Files.write(new File(home, "Patch/BuildProps.properties").toPath(), ("PATCH_ID=" + id + "\n").getBytes());
		// Set before revert so the test can check that the step clears it again.
		System.setProperty("isRemotePgSQL", "true");
		Properties p = new Properties();
		p.setProperty("patchversion", "97102");

		int status = new PostProcessorWrapperFor12().revert(p);

		assertEquals(0, status);
		assertEquals(List.of("FAILURE"), rows("SELECT STATUS FROM InstalledPatchDetails WHERE BUILD_NUMBER = 97101"));
		assertNull(System.getProperty("isPostProcessor"));
		assertNull(System.getProperty("isRemotePgSQL"));
	}

	/**
	 * Opens and closes its own connection for each statement.
	 */
	private static void sql(String s) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute(s);
		}
	}

	/**
	 * Collects the first column of every result row as text, in the order the query returns them.
	 */
	private static List<String> rows(String s) throws Exception {
		List<String> rows = new ArrayList<>();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(s)) {
			while (rs.next()) {
				rows.add(rs.getString(1));
			}
		}
		return rows;
	}
}
