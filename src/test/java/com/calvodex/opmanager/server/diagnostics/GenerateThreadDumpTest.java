/*
 * Calls GenerateThreadDump.generate once and checks that exactly one new file appears in
 * logs/threaddumps and that it names a JUnit runner class, which sits far below the test method on
 * the calling thread's stack. Files present before the call are excluded by name; the new file,
 * and the folder when this test created it, are deleted in finally.
 */
package com.calvodex.opmanager.server.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.nms.util.FileConstants;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/** A dump written to logs/threaddumps keeps every frame of each thread, not just the top ones. */
public class GenerateThreadDumpTest {

	@Test
	public void dumpKeepsDeepFrames() throws Exception {
		File dir = new File(FileConstants.LOGS_DIR, "threaddumps");
		// Recorded before generate runs, so the folder is removed at the end only if this test
		// made it.
		boolean dirMade = !dir.exists();
		Set<String> before = new HashSet<>(Arrays.asList(dir.exists() ? dir.list() : new String[0]));
		GenerateThreadDump.getInstance().generate();
		File[] made = dir.listFiles((d, n) -> !before.contains(n));
		try {
			assertEquals(1, made.length);
			assertTrue(new String(Files.readAllBytes(made[0].toPath())).contains("org.junit.runners.ParentRunner"));
		} finally {
			for (File f : made) {
				f.delete();
			}
			if (dirMade) {
				dir.delete();
			}
		}
	}
}
