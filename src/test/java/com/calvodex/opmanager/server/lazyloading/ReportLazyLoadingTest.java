/*
 * Checks that a task accepted by ReportLazyLoading is exported on another thread into an XLSX
 * file. The test copies AdvancedReport.properties into TestConf and stores a query report whose
 * block defaults its category filter to Server. It then queues a task whose extra data asks for
 * Router, polls the export folder until one file appears, and reads the first sheet back with POI.
 * cleanUp deletes the rows, the exported files and the conf, then removes the folders if they are
 * empty.
 */
package com.calvodex.opmanager.server.lazyloading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.sql;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Test;

import com.calvodex.opmanager.server.advancedreports.AdvancedReportExportHelper;

import testsupport.TestConf;

/** A manual export queued for the export thread: a query report with the user's filter written as an XLSX file. */
public class ReportLazyLoadingTest {

	/**
	 * The xlsx subfolder of the export directory. Both the polling loop and cleanUp look here for
	 * files whose names begin with Lazy_Routers_, from the report named Lazy Routers.
	 */
	private static final File DIR = new File(AdvancedReportExportHelper.exportReportDirectory, "xlsx");

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM CustomQueryBlock WHERE REPORTID = 7811", "DELETE FROM ReportDefinition WHERE ID = 7811", "DELETE FROM OpManagerObject WHERE NAME LIKE 'lzr-%'");
		// listFiles returns null when the folder does not exist, for example if no export was
		// written, hence the empty-array fallback.
		File[] files = DIR.listFiles((d, n) -> n.startsWith("Lazy_Routers_"));
		for (File f : files == null ? new File[0] : files) {
			f.delete();
		}
		TestConf.removeAll();
		// the folders the export made, where nothing else is in them
		for (File dir : new File[] { DIR, DIR.getParentFile(), DIR.getParentFile().getParentFile() }) {
			// File.delete fails on a folder that still holds files. Going innermost first lets
			// each parent become empty before its turn.
			dir.delete();
		}
	}

	@Test
	public void exportsAQueuedQueryReportToXlsx() throws Exception {
		// as the start does (startup.conf): the JDK's XML parser, not the Crimson jar's
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		// The properties come from the test class path, so the export reads the same settings as
		// at startup.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("conf/AdvancedReport.properties")) {
			TestConf.put("AdvancedReport.properties", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// Doubled quotes escape quotes inside the SQL literal. The stored default is Server, while
		// the task below asks for Router.
		sql("INSERT INTO ReportDefinition (ID, NAME, TYPE) VALUES (7811, 'Lazy Routers', 10)", "INSERT INTO CustomReport (ID) VALUES (7811)",
				"INSERT INTO CustomQueryBlock (REPORTID, QUERYBLOCK) VALUES (7811, 'SELECT NAME, CATEGORY FROM OpManagerObject WHERE NAME LIKE ''lzr-%'' AND CATEGORY = @{category=''Server''}@ ORDER BY NAME')",
				"INSERT INTO OpManagerObject (NAME, CATEGORY) VALUES ('lzr-a', 'Router'), ('lzr-b', 'Server'), ('lzr-c', 'Router')");
		Map addnl = new HashMap();
		// The user's filter as JSON. Its category value replaces the @{category='Server'}@ default
		// in the stored block.
		addnl.put("Filters", "{\"category\":\"Router\"}");
		addnl.put("period", "today");

		// A true return only means the task was queued. The file is written on another thread, so
		// the test has to wait for it.
		assertTrue(ReportLazyLoading.getInstance().addToLazyQueue(new ReportLazyLoadingTask(7811L, "XLS", addnl, "no-session", null)));

		File file = null;
		// Up to 100 polls at 100 ms each, about ten seconds. A file of length zero is still being
		// written, so the loop waits for exactly one non-empty file.
		for (int i = 0; i < 100 && file == null; i++) {
			File[] files = DIR.listFiles((d, n) -> n.startsWith("Lazy_Routers_") && n.endsWith(".xlsx"));
			if (files != null && files.length == 1 && files[0].length() > 0) {
				file = files[0];
			} else {
				Thread.sleep(100);
			}
		}
		assertTrue("no export written", file != null);
		// A non-zero length does not mean writing has finished, so the test pauses before opening
		// the workbook.
		Thread.sleep(300);
		List<String> lines = new ArrayList<>();
		try (XSSFWorkbook wb = new XSSFWorkbook(file)) {
			Sheet sheet = wb.getSheetAt(0);
			for (Row row : sheet) {
				StringBuilder sb = new StringBuilder();
				// Joins a row's cells with '|' so each row compares as one string.
				row.forEach(c -> sb.append(sb.length() > 0 ? "|" : "").append(c.toString()));
				lines.add(sb.toString());
			}
		}
		// header > 0 requires at least one row above the column names; the column names are
		// lowercase.
		int header = lines.indexOf("name|category");
		assertTrue(lines.toString(), header > 0);
		// Only the Router rows follow the header. lzr-b, a Server, is missing, which shows the
		// user's filter replaced the default.
		assertEquals(List.of("lzr-a|Router", "lzr-c|Router"), lines.subList(header + 1, lines.size()));
	}
}
