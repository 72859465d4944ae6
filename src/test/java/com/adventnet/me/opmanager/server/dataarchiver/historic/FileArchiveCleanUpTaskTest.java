/*
 * Places zip files in a folder under the archive root and inserts DataArchiveHistoricFiles rows
 * with archive times some days back. It then runs the clean-up task twice: once through the
 * start's run line and once directly with a longer hourly file retention. The checks cover which
 * rows remain and which files still exist. cleanUp restores the server role, stops the task's
 * scheduler, and deletes the files, the folders and rows 7951 to 7954.
 */
package com.adventnet.me.opmanager.server.dataarchiver.historic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.mfw.StartupSettings;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/**
 * The daily clean-up that the start runs deletes archives past their retention (7 days hourly, 180 daily) with their rows, removes the
 * emptied folder, and never deletes a file outside the archive folder.
 */
public class FileArchiveCleanUpTaskTest {

	/**
	 * Read when the instance is made, so cleanUp can restore it after the tests set role 0.
	 */
	private final int role = NmsUtil.getServerRole();
	private final File dir = new File(PureUtils.rootDir + HistoricDataConstants.ARCHIVE, "t3");
	private final File root = new File(PureUtils.rootDir + HistoricDataConstants.ARCHIVE);
	private File outside;

	@After
	public void cleanUp() throws Exception {
		NmsUtil.setServerRole(role);
		// Stops the scheduler the task may have started for its daily rerun, found by name.
		Scheduler s = Scheduler.getScheduler("FileArchiveCleanUpTask");
		if (s != null) {
			s.stopThis();
		}
		for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
		root.delete();
		if (outside != null) {
			outside.delete();
		}
		sql("DELETE FROM DataArchiveHistoricFiles WHERE ID BETWEEN 7951 AND 7954");
	}

	@Test
	public void deletesExpiredArchivesOnly() throws Exception {
		dir.mkdirs();
		File oldHourly = new File(dir, "cpu_hourly.zip");
		File recentDaily = new File(dir, "cpu_daily.zip");
		Files.writeString(oldHourly.toPath(), "x");
		Files.writeString(recentDaily.toPath(), "x");
		outside = File.createTempFile("t3outside", ".zip");
		// One day in milliseconds: 24*60*60*1000 = 86,400,000. The 24L keeps the arithmetic in
		// long.
		long day = 24L * 60 * 60 * 1000, now = System.currentTimeMillis();
		// Traced against 7 days hourly and 180 daily: 7951, hourly at 10 days, goes. 7952, daily
		// at 10 days, stays. 7953, hourly at 3 days, stays, and its file is never written. 7954,
		// at 200 days, is past 180, but its file lies outside the archive folder.
		sql("INSERT INTO DataArchiveHistoricFiles (ID, ARCHIVE_TIME, FILE_PATH, FAILOVER_TYPE, ARCHIVE_TYPE) VALUES"
				+ " (7951, " + (now - 10 * day) + ", '" + oldHourly.getPath() + "', 1, 'HOURLY'),"
				+ " (7952, " + (now - 10 * day) + ", '" + recentDaily.getPath() + "', 1, 'DAILY'),"
				+ " (7953, " + (now - 3 * day) + ", '" + new File(dir, "new_hourly.zip").getPath() + "', 1, 'HOURLY'),"
				+ " (7954, " + (now - 200 * day) + ", '" + outside.getPath() + "', 1, 'DAILY')");
		NmsUtil.setServerRole(0);

		// as the start runs it (its "run" line in conf/startup.conf), after which it reschedules itself daily
		String[] line = StartupSettings.get("run").stream().filter(r -> r[1].equals(FileArchiveCleanUpTask.class.getName())).findFirst().orElse(null);
		assertTrue("the start runs the clean-up", line != null);
		((Runnable) Class.forName(line[1]).getDeclaredConstructor().newInstance()).run();

		// The row for 7954 is deleted, but its file outside the folder is kept, as checked below.
		assertEquals(List.of("7952", "7953"), rows("SELECT ID FROM DataArchiveHistoricFiles WHERE ID BETWEEN 7951 AND 7954 ORDER BY ID"));
		assertFalse(oldHourly.exists());
		assertTrue(recentDaily.exists() && outside.exists());
	}

	@Test
	public void keepsHourlyFilesForTheirOwnRetention() throws Exception {
		dir.mkdirs();
		File hourly = new File(dir, "mem_hourly.zip");
		Files.writeString(hourly.toPath(), "x");
		long day = 24L * 60 * 60 * 1000, now = System.currentTimeMillis();
		sql("INSERT INTO DataArchiveHistoricFiles (ID, ARCHIVE_TIME, FILE_PATH, FAILOVER_TYPE, ARCHIVE_TYPE) VALUES"
				+ " (7951, " + (now - 10 * day) + ", '" + hourly.getPath() + "', 1, 'HOURLY')");
		NmsUtil.setServerRole(0);
		// hourly files kept 30 days, their rows the default 7
		NmsUtil.setParameter("FILE_ARCHIVE_HOURLY_FILE_CLEANUP_DAYS", "30");
		// The parameter is reset in finally, so a failing run cannot leave the longer retention
		// set for the other test.
		try {
			new FileArchiveCleanUpTask().run();
		} finally {
			NmsUtil.setParameter("FILE_ARCHIVE_HOURLY_FILE_CLEANUP_DAYS", null);
		}

		assertTrue(hourly.exists());
	}
}
