/*
 * Writes two template files into the folder CustomTemplateUtil reports and registers each in
 * NCMPollingFile under its own schedule id. It then deletes one schedule and checks that only that
 * schedule's file is gone. Folders that had to be created are recorded so tearDown can remove them
 * again.
 */
package com.adventnet.ncm.client.schedule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * Deleting a schedule also deletes the template file stored for it (its NCMPollingFile row names the
 * file under the template folder); the file of another schedule stays.
 */
public class ScheduleUtilsTest {

	private static final long SCHEDULE = 990501L;
	private static final long OTHER = 990502L;
	/**
	 * Topmost folder of the template path that did not exist before the test, or null when the
	 * whole path already existed.
	 */
	private File made;

	@After
	public void tearDown() throws Exception {
		TestDb.sql("DELETE FROM NCMPollingFile WHERE INSTANCE_ID IN (" + SCHEDULE + ", " + OTHER + ")");
		File dir = new File(CustomTemplateUtil.getInstance().getTemplateFileLocation());
		new File(dir, "sch-test-1.txt").delete();
		new File(dir, "sch-test-2.txt").delete();
		// Walks up from the template folder, deleting each directory until made has been deleted;
		// File.delete fails on a non-empty directory, so a folder holding other content stays.
		for (File f = dir; made != null && f != null; f = f.getParentFile()) {
			f.delete();
			if (f.equals(made)) {
				break;
			}
		}
	}

	@Test
	public void deletingAScheduleDeletesItsTemplateFile() throws Exception {
		File dir = new File(CustomTemplateUtil.getInstance().getTemplateFileLocation());
		// Each missing ancestor overwrites made, so after the loop it holds the highest missing
		// one; the loop stops at the first folder that exists.
		for (File f = dir; f != null && !f.exists(); f = f.getParentFile()) {
			made = f;
		}
		dir.mkdirs();
		File mine = new File(dir, "sch-test-1.txt");
		File other = new File(dir, "sch-test-2.txt");
		Files.writeString(mine.toPath(), "conf t");
		Files.writeString(other.toPath(), "conf t");
		TestDb.sql("INSERT INTO NCMPollingFile (INSTANCE_ID, FILENAME) VALUES (" + SCHEDULE + ", 'sch-test-1.txt'), (" + OTHER + ", 'sch-test-2.txt')");

		ScheduleUtils.deleteSchedules(new long[] { SCHEDULE });

		assertFalse(mine.exists());
		assertTrue(other.exists());
	}
}
