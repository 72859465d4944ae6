package com.adventnet.me.opmanager.server.dataarchiver.historic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.mfw.StartupSettings;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * The archive clean-up that the start runs (its "run" line in conf/startup.conf) deletes the
 * archived hourly files older than 7 days and their rows, and keeps the newer ones.
 */
public class FileArchiveCleanUpTaskTest {

	private final File dir = new File(PureUtils.rootDir + HistoricDataConstants.ARCHIVE, "facTest");

	@After
	public void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM DataArchiveHistoricFiles WHERE FILE_PATH LIKE '%facTest%'");
		for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
	}

	@Test
	public void oldHourlyArchivesAreDeleted() throws Exception {
		dir.mkdirs();
		File old = new File(dir, "old.csv");
		File recent = new File(dir, "recent.csv");
		Files.writeString(old.toPath(), "a");
		Files.writeString(recent.toPath(), "b");
		long day = 24L * 3600 * 1000;
		TestDb.sql("INSERT INTO DataArchiveHistoricFiles (ARCHIVE_TIME, FILE_PATH, FAILOVER_TYPE, ARCHIVE_TYPE) VALUES (" + (System.currentTimeMillis() - 8 * day) + ", '"
				+ old.getPath() + "', 1, 'HOURLY'), (" + (System.currentTimeMillis() - day) + ", '" + recent.getPath() + "', 1, 'HOURLY')");

		String runLine = null;
		for (String[] run : StartupSettings.get("run")) {
			if (run[1].equals(FileArchiveCleanUpTask.class.getName())) {
				runLine = run[1];
			}
		}
		assertTrue("the start runs the clean-up", runLine != null);
		((Runnable) Class.forName(runLine).getDeclaredConstructor().newInstance()).run();

		assertFalse(old.exists());
		assertTrue(recent.exists());
		assertEquals(List.of(recent.getPath()), TestDb.rows("SELECT FILE_PATH FROM DataArchiveHistoricFiles WHERE FILE_PATH LIKE '%facTest%'"));
	}
}
