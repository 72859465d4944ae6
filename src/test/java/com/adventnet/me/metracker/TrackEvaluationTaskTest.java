package com.adventnet.me.metracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.adventnet.mfw.StartupSettings;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The evaluation usage tracking (hourly, its task line) stops at the licence: this build is no new trial, so the run
 * removes the tracker file of the installation instead of adding to it.
 */
public class TrackEvaluationTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aRunWithoutATrialLicenceRemovesTheTrackerFile() throws Exception {
		File home = tmp.newFolder("home");
		System.setProperty("server.home", home.getPath());
		File tracker = new File(home, "conf/METracking/TrackTrial.json");
		tracker.getParentFile().mkdirs();
		Files.writeString(tracker.toPath(), "{\"OpManager\":{}}");

		String[] line = null;
		for (String[] task : StartupSettings.get("task")) {
			line = task[0].equals("TrackEvaluationTask") ? task : line;
		}
		assertEquals("3600", line[1]);
		((Task) Class.forName(line[2]).getDeclaredConstructor().newInstance()).executeTask(new TaskContext(-1L, null, null));
		assertFalse(tracker.exists());
	}
}
