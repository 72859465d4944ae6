/*
 * Writes three files with set modification times into a test user's reports folder. It checks that
 * MyReports lists only the PDF and HTML files, newest first, and that deleteReport removes one by
 * its name without extension. cleanUp deletes the files, the user folder, and the reports root
 * only if the test created it.
 */
package com.adventnet.netutils.fw;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.WebClientUtilities;

/**
 * Saved reports of a user: the PDF/HTML/XLS files of the user's reports folder, newest first, and deleted by name.
 */
public class MyReportsTest {

	private static final String USER = "myreports-test-user";

	private final File reportsRoot = new File(CommonUtil.getRootDir(), "reports");

	/**
	 * Read when the test object is built, before any report is written, so it tells whether
	 * cleanUp may remove the root.
	 */
	private final boolean hadReportsRoot = reportsRoot.exists();

	@After
	public void cleanUp() {
		File dir = WebClientUtilities.getReportsDir(USER);
		// The files go first because File.delete removes a folder only when it is empty.
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
		if (!hadReportsRoot) {
			reportsRoot.delete();
		}
	}

	private static void report(String name, long modified) throws Exception {
		File f = new File(WebClientUtilities.getReportsDir(USER), name);
		Files.writeString(f.toPath(), "report " + name);
		// The times decide the order: subnets.pdf is a minute old and switches.html half a minute
		// old. notes.txt, the newest, is not a report type and must not be listed.
		f.setLastModified(modified);
	}

	@Test
	public void savedReportsListedNewestFirstAndDeleted() throws Exception {
		long now = System.currentTimeMillis();
		report("subnets.pdf", now - 60000);
		report("switches.html", now - 30000);
		report("notes.txt", now);

		MyReports reports = new MyReports();
		Vector saved = reports.getSavedReports(USER);
		assertEquals(2, saved.size());
		assertEquals("[switches.html, subnets.pdf]", java.util.Arrays.toString(reports.getLastNReports(USER, 5)));
		// The first report is the oldest one, the last in the newest-first list.
		assertEquals("subnets.pdf", reports.getFirstReport(USER));

		// The report is named without its extension; only the PDF goes, leaving one report.
		reports.deleteReport(USER, "subnets");
		assertEquals(1, reports.getReportsCount(USER));
		assertEquals("[switches.html]", java.util.Arrays.toString(reports.getLastNReports(USER, 5)));
	}
}
