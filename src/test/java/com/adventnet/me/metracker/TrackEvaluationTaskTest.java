package com.adventnet.me.metracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.adventnet.mfw.StartupSettings;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * Without a new evaluation licence the usage tracking stops: the task removes its schedule and
 * the tracker file, and posts nothing.
 */
public class TrackEvaluationTaskTest {

	private String serverHome;

	@After
	public void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM Schedule WHERE SCHEDULE_NAME = 'tetTest-track'");
		if (serverHome == null) {
			System.clearProperty("server.home");
		} else {
			System.setProperty("server.home", serverHome);
		}
	}

	@Test
	public void noNewEvaluatorRemovesTheScheduleAndTheTrackerFile() throws Exception {
		serverHome = System.getProperty("server.home");
		File home = Files.createTempDirectory("tetTest").toFile();
		File tracker = new File(home, "conf/METracking/TrackTrial.json");
		tracker.getParentFile().mkdirs();
		Files.writeString(tracker.toPath(), "{\"Reports\":{\"viewed\":3}}");
		System.setProperty("server.home", home.getPath());
		TestDb.sql("DELETE FROM Schedule WHERE SCHEDULE_NAME = 'tetTest-track'", "INSERT INTO Schedule (SCHEDULE_ID, SCHEDULE_NAME) VALUES (99007711, 'tetTest-track')");

		// the task as the start's daily task line names it
		String[] line = StartupSettings.get("task").stream().filter(t -> t[0].equals("TrackEvaluationTask")).findFirst().get();
		assertEquals("86400", line[1]);
		((Task) Class.forName(line[2]).getDeclaredConstructor().newInstance()).executeTask(new TaskContext(99007711L, null, null));

		assertEquals(List.of(), TestDb.rows("SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME = 'tetTest-track'"));
		assertFalse(tracker.exists());
		tracker.getParentFile().delete();
		new File(home, "conf").delete();
		home.delete();
	}
}
