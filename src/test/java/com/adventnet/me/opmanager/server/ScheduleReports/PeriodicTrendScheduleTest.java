/*
 * Checks that a daily trend schedule over Last_7_Days writes a device's one stored daily value
 * into its sheet. The test clears and seeds a device, a performance group and monitor whose ids
 * the database assigns, one STATSDATA_DAILY row and a trend report definition. It queues the
 * schedule through ScheduleRefresh and waits for the XLSX file in a fresh temp directory. It then
 * reads the first sheet with DataFormatter and checks the device name and that 40 appears in
 * exactly one cell.
 */
package com.adventnet.me.opmanager.server.ScheduleReports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Calendar;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Test;

/**
 * A trend-report schedule over the last 7 days (its period named as the trend report names it,
 * Last_7_Days) writes, per device, one column a day with the day's value of the performance group's
 * monitor.
 */
public class PeriodicTrendScheduleTest {

	@After
	public void cleanUp() throws Exception {
		// The graph and performance group are removed by name because they are inserted without
		// ids and get their ids from the database.
		sql("DELETE FROM ScheduleReports WHERE SCHEDULEID = 880031", "DELETE FROM ReportDefinition WHERE ID = 880032", "DELETE FROM ReportDataSource WHERE ID = 880033",
				"DELETE FROM AddnlReportParams WHERE ID = 880032", "DELETE FROM STATSDATA_DAILY WHERE POLLID = 880034", "DELETE FROM PolledData WHERE ID = 880034",
				"DELETE FROM PERFGROUP WHERE PERFGROUPNAME = 'ptsTestGroup'", "DELETE FROM GRAPHDETAILS WHERE GRAPHNAME = 'ptsTestCpu'",
				"DELETE FROM ManagedObject WHERE MOID = 880035");
	}

	@Test
	public void lastSevenDaysScheduleWritesTheDailyValues() throws Exception {
		// Cleans first as well, so rows left by an aborted run do not clash with the inserts.
		cleanUp();
		// as the start has it (NmsService): the statistics tables are read through the server's relational API
		if (com.adventnet.nms.util.NmsUtil.relapi == null) {
			com.adventnet.nms.util.NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		File dir = Files.createTempDirectory("schtrend").toFile();
		ScheduleReports.scheduleReportDirectory = dir.getPath() + File.separator;
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		// Midnight five days back, e.g. on the 10th it is the 5th at 00:00, a day well inside the
		// last seven days.
		day.add(Calendar.DAY_OF_MONTH, -5);
		long value = day.getTimeInMillis();
		long due = System.currentTimeMillis() + 3000;
		sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME) VALUES (880035, 'pts-dev', 'Node', 'pts device')",
				"INSERT INTO GRAPHDETAILS (GRAPHNAME) VALUES ('ptsTestCpu')", "INSERT INTO PERFGROUP (PERFGROUPNAME) VALUES ('ptsTestGroup')",
				"INSERT INTO PERFGROUPTOMONITOR (PERFGROUPID, GRAPHID) SELECT PERFGROUPID, GRAPHID FROM PERFGROUP, GRAPHDETAILS WHERE PERFGROUPNAME = 'ptsTestGroup' AND GRAPHNAME = 'ptsTestCpu'",
				"INSERT INTO PolledData (ID, NAME, AGENT, POLICYNAME) VALUES (880034, 'CPU', 'pts-dev', 'ptsTestCpu')",
				"INSERT INTO STATSDATA_DAILY (POLLID, TTIME, VAL, MINVALUE, MAXVALUE) VALUES (880034, " + value + ", 40, 10, 70)");
		// The performance group id was assigned on insert, so it is read back by name and stored
		// as a string parameter.
		sql(
				"INSERT INTO ReportDataSource (ID, NAME, CLASSNAME) VALUES (880033, 'Sched Test Trend', 'com.adventnet.me.opmanager.server.reports.PeriodicReports')",
				"INSERT INTO ReportDefinition (ID, NAME, DATASOURCE) VALUES (880032, 'Sched Trend', 880033)",
				"INSERT INTO AddnlReportParams (ID, KEYCOLUMN, VALUECOLUMN) VALUES (880032, 'valueType', 'AVERAGE'), (880032, 'PERFGROUPID', '"
						+ rows("SELECT PERFGROUPID FROM PERFGROUP WHERE PERFGROUPNAME = 'ptsTestGroup'").get(0) + "')",
				"INSERT INTO ScheduleReports (SCHEDULEID, SCHEDULENAME, STATUS, FREQUENCY, TIMEPERIOD, NEXTSCHEDULETIME) VALUES (880031, 'weekly trend', 'enable', 'daily', 'Last_7_Days', " + due + ")",
				"INSERT INTO ScheduleSettings (SCHEDULEID, REPORTFORMAT, SENDTYPE) VALUES (880031, 'XLS', 'save')",
				"INSERT INTO ScheduleReportTypes (SCHEDULEID, REPORTNAMES) VALUES (880031, 'Sched Trend')");
		// Queued for the stored due time; the file appears later, written on another thread.
		ScheduleRefresh.getInstance().scheduleImmediateTask(880031, 880031, due);
		File xlsx = null;
		// Up to 100 checks 200 ms apart, about 20 s, for one run folder holding one non-empty
		// .xlsx file.
		for (int i = 0; i < 100 && xlsx == null; i++) {
			Thread.sleep(200);
			File[] runs = dir.listFiles();
			if (runs != null && runs.length == 1) {
				File[] files = runs[0].listFiles((d, n) -> n.endsWith(".xlsx"));
				xlsx = files != null && files.length == 1 && files[0].length() > 0 ? files[0] : null;
			}
		}
		assertTrue("no report file", xlsx != null);
		// Half a second more, so a file that has just gained length is complete before it is read.
		Thread.sleep(500);
		StringBuilder cells = new StringBuilder();
		try (FileInputStream in = new FileInputStream(xlsx); XSSFWorkbook wb = new XSSFWorkbook(in)) {
			for (Row row : wb.getSheetAt(0)) {
				// DataFormatter gives each cell as displayed, so a whole number reads 40 rather
				// than 40.0; each cell is followed by '|'.
				row.forEach(c -> cells.append(new DataFormatter().formatCellValue(c)).append('|'));
				cells.append('\n');
			}
		}
		assertTrue(cells.toString(), cells.indexOf("pts device|") >= 0);
		// Counts cells of exactly 40 (or 40.0): with limit -1, split keeps trailing empty pieces,
		// so the piece count less one is the match count. For example, "pts device|40|\n" splits
		// into two pieces, which is one match. The row's min 10 and max 70 do not match.
		assertEquals(cells.toString(), 1, cells.toString().split("\\|40(\\.0+)?\\|", -1).length - 1);
	}
}
