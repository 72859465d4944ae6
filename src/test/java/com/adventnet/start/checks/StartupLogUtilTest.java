/*
 * Tests that StartupLogUtil appends startup actions to STARTUP_LOGACTION_FILE. After the file is
 * emptied and two actions are written, it holds exactly two lines. The first has a bracketed date
 * with a four-digit year and a time with milliseconds, followed by " : " and the message.
 */
package com.adventnet.start.checks;

import static org.junit.Assert.assertTrue;

import com.adventnet.nms.util.FileConstants;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;

/** Each startup action is appended to the startup action file as a time-stamped line. */
public class StartupLogUtilTest {

	private final File file = new File(FileConstants.STARTUP_LOGACTION_FILE);

	@After
	public void cleanUp() throws Exception {
		TestConf.removeAll();
	}

	@Test
	public void appendsTimeStampedLines() throws Exception {
		TestConf.put("StartupLogAction.properties", "");
		StartupLogUtil.getInstance().writeStartupAction("DB check passed");
		// Only the ending of the line written by the two-argument form is checked, so its time
		// stamp format is not fixed here.
		StartupLogUtil.getInstance().writeStartupAction("Services started", true);

		List<String> lines = Files.readAllLines(file.toPath());
		assertTrue(lines.toString(), lines.size() == 2
				&& lines.get(0).matches("\\[\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d:\\d{3}\\] : DB check passed")
				&& lines.get(1).endsWith("] : Services started"));
	}
}
