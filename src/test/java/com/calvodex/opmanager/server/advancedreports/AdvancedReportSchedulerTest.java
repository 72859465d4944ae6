/*
 * Runs AdvancedReportScheduler against rows the tests insert and checks two outcomes. A query
 * report whose block holds an @{category=...}@ placeholder is exported to an XLSX file in a
 * per-run folder under the schedule report directory, filtered by the schedule's saved Filters
 * parameter. A report whose block is a DELETE still leaves its schedule row with a future next run
 * time. Each test builds one report property map, wraps it in a ReportLazyLoadingTask keyed by the
 * schedule id and calls scheduleAdvancedReport.
 */
package com.calvodex.opmanager.server.advancedreports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.sql;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Test;

import com.calvodex.opmanager.server.lazyloading.ReportLazyLoadingTask;

/** A scheduled run writes each of its reports (here a query report with the schedule's saved filter) into the run's folder. */
public class AdvancedReportSchedulerTest {

	/**
	 * Ids 7831/7832 belong to the failing-report test and 7821/7822 to the export test, so both
	 * sets are deleted whichever test just ran.
	 */
	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM ScheduleReports WHERE SCHEDULEID = 7831", "DELETE FROM CustomQueryBlock WHERE REPORTID = 7832", "DELETE FROM ReportDefinition WHERE ID = 7832");
		sql("DELETE FROM AddnlReportParams WHERE ID = 7821", "DELETE FROM CustomQueryBlock WHERE REPORTID = 7822", "DELETE FROM ReportDefinition WHERE ID = 7822",
				"DELETE FROM OpManagerObject WHERE NAME LIKE 'schr-%'");
		// listFiles returns null when the schedule directory does not exist, hence the empty-array
		// fallback; only folders named after either schedule are removed.
		File[] dirs = new File(AdvancedReportExportHelper.scheduleReportDirectory).listFiles((d, n) -> n.startsWith("schr nightly-") || n.startsWith("schr failing-"));
		for (File dir : dirs == null ? new File[0] : dirs) {
			// File.delete fails on a non-empty directory, so each run folder's files are deleted
			// before the folder.
			for (File f : dir.listFiles()) {
				f.delete();
			}
			dir.delete();
		}
		// the folders the run made, where nothing else is in them
		File schedule = new File(AdvancedReportExportHelper.scheduleReportDirectory);
		schedule.delete();
		schedule.getParentFile().delete();
	}

	@Test
	public void writesTheScheduledQueryReportWithTheSavedFilter() throws Exception {
		// Makes javax.xml.parsers pick the JDK's internal Xerces factory; system properties are
		// JVM-wide, so this stays in force for tests that run afterwards.
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		// The placeholder defaults to 'Server', while schedule 7821's Filters parameter holds
		// category Router; two of the three devices are Routers, so the expected schr-a and schr-c
		// appear only if the saved filter replaces the default. Doubled single quotes are SQL
		// escapes inside the string literals.
		sql("INSERT INTO ReportDefinition (ID, NAME, TYPE) VALUES (7822, 'Sched Routers', 10)", "INSERT INTO CustomReport (ID) VALUES (7822)",
				"INSERT INTO CustomQueryBlock (REPORTID, QUERYBLOCK) VALUES (7822, 'SELECT NAME FROM OpManagerObject WHERE NAME LIKE ''schr-%'' AND CATEGORY = @{category=''Server''}@ ORDER BY NAME')",
				"INSERT INTO AddnlReportParams (ID, KEYCOLUMN, VALUECOLUMN) VALUES (7821, 'timePeriod', 'today'), (7821, 'Filters', '{\"category\":\"Router\"}')",
				"INSERT INTO OpManagerObject (NAME, CATEGORY) VALUES ('schr-a', 'Router'), ('schr-b', 'Server'), ('schr-c', 'Router')");
		// One report entry of the run: the export format, the report's name as stored in
		// ReportDefinition, the schedule name that names the folder and file, and TYPEID 15.
		Map props = new HashMap();
		props.put("REPORTFORMAT", "XLS");
		props.put("REPORTNAMES", "Sched Routers");
		props.put("SCHEDULENAME", "schr nightly");
		props.put("TYPEID", 15);
		List<Map> reports = new ArrayList<>();
		reports.add(props);

		// The folder is read right after this call returns, so the test relies on the export being
		// written before then.
		new AdvancedReportScheduler(new ReportLazyLoadingTask(7821L, "XLS", false, reports, new HashMap())).scheduleAdvancedReport();

		// Run folders start with the schedule name and a hyphen; the suffix is not checked, and
		// exactly one is expected because cleanUp removes earlier ones.
		File[] dirs = new File(AdvancedReportExportHelper.scheduleReportDirectory).listFiles((d, n) -> n.startsWith("schr nightly-"));
		assertEquals(1, dirs.length);
		// XLS as the requested format yields a file ending in .xlsx, named schedule - report -
		// suffix.
		File[] files = dirs[0].listFiles((d, n) -> n.startsWith("schr nightly - Sched Routers - ") && n.endsWith(".xlsx"));
		assertEquals(1, files.length);
		List<String> names = new ArrayList<>();
		try (XSSFWorkbook wb = new XSSFWorkbook(files[0])) {
			// Only first-column cells starting with schr- are collected, which skips any title or
			// header rows; their order comes from the query's ORDER BY NAME.
			for (Row row : wb.getSheetAt(0)) {
				if (row.getCell(0) != null && row.getCell(0).toString().startsWith("schr-")) {
					names.add(row.getCell(0).toString());
				}
			}
		}
		assertEquals(List.of("schr-a", "schr-c"), names);
	}

	@Test
	public void aFailingQueryReportStillGetsItsNextRunTime() throws Exception {
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		// Schedule 7831 is daily with a NEXTSCHEDULETIME of 1000 ms after the epoch, so any
		// recomputed time lands far later; its only report's block is a DELETE rather than a
		// SELECT.
		sql("INSERT INTO ScheduleReports (SCHEDULEID, SCHEDULENAME, TYPEID, FREQUENCY, NEXTSCHEDULETIME) VALUES (7831, 'schr failing', 15, 'daily', 1000)",
				"INSERT INTO ReportDefinition (ID, NAME, TYPE) VALUES (7832, 'Sched Bad', 10)", "INSERT INTO CustomReport (ID) VALUES (7832)",
				"INSERT INTO CustomQueryBlock (REPORTID, QUERYBLOCK) VALUES (7832, 'DELETE FROM OpManagerObject WHERE NAME = ''schr-x''')");
		Map props = new HashMap();
		props.put("REPORTFORMAT", "XLS");
		props.put("REPORTNAMES", "Sched Bad");
		props.put("SCHEDULENAME", "schr failing");
		props.put("TYPEID", 15);
		List<Map> reports = new ArrayList<>();
		reports.add(props);

		// the query is refused, and the schedule still gets its next run time
		new AdvancedReportScheduler(new ReportLazyLoadingTask(7831L, "XLS", false, reports, new HashMap())).scheduleAdvancedReport();

		// The rows helper returns column values as strings, hence the parse; passing needs the
		// stored time moved beyond the current clock.
		assertTrue(Long.parseLong(testsupport.TestDb.rows("SELECT NEXTSCHEDULETIME FROM ScheduleReports WHERE SCHEDULEID = 7831").get(0)) > System.currentTimeMillis());
	}
}
