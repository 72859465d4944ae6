/*
 * Checks that a scheduled capacity-planning report, run once over the last seven days, names a
 * device whose hourly CPU rows exceed a rule's threshold. runReport clears and seeds the device,
 * its polled data, threshold, rule, report definition and schedule under fixed ids, then queues
 * the schedule through ScheduleRefresh. It polls a fresh temp directory for the XLSX file and
 * flattens the file's first sheet to text. Both tests look for the device's display name in that
 * text; the second adds one more report parameter before the run.
 */
package com.adventnet.me.opmanager.server.ScheduleReports;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * A scheduled over-utilized-devices report (capacity planning) on a device's polled CPU data: the
 * device whose hourly values stayed above the rule's threshold most of the week is listed in the file.
 */
public class CapacityPlanningScheduleTest {

	/**
	 * Deletes by the fixed ids the seed rows use; runReport runs it before seeding as well as
	 * after each test, so rows left by an aborted run cannot collide with the inserts.
	 */
	private static final String[] CLEAN = {"DELETE FROM ScheduleReports WHERE SCHEDULEID = 880101", "DELETE FROM AddnlReportParams WHERE ID = 880107",
			"DELETE FROM CPReportToRule WHERE REPORTID = 880107", "DELETE FROM ReportDefinition WHERE ID = 880107", "DELETE FROM CPRRules WHERE RULEID = 880105",
			"DELETE FROM CPRThresholds WHERE THRESHOLDID = 880106", "DELETE FROM STATSDATA_HOURLY WHERE POLLID = 880102", "DELETE FROM PolledData WHERE ID = 880102",
			"DELETE FROM PERFGROUP WHERE PERFGROUPID = 880104", "DELETE FROM GRAPHDETAILS WHERE GRAPHID = 880103", "DELETE FROM ManagedObject WHERE MOID = 880108"};

	@After
	public void cleanUp() throws Exception {
		TestDb.sql(CLEAN);
	}

	@Test
	public void overUtilizedDeviceIsReported() throws Exception {
		String text = runReport();
		// The sheet text is the failure message, so a failing run shows what the file held.
		assertTrue(text, text.indexOf("CPR Device") >= 0);
	}

	/** A report kept to the devices whose result is Yes lists the over-utilized device. */
	@Test
	public void reportOfTheYesResultListsTheDevice() throws Exception {
		// The cpResult parameter set to yes keeps the report to the devices whose result is Yes,
		// and the device must still be listed.
		String text = runReport("INSERT INTO AddnlReportParams (ID, KEYCOLUMN, VALUECOLUMN) VALUES (880107, 'cpResult', 'yes')");
		assertTrue(text, text.indexOf("CPR Device") >= 0);
	}

	/**
	 * Seeds the data and adds the statements in more after the base rows. It then queues the
	 * schedule and returns the first sheet's cells as text, each cell followed by '|' and each row
	 * ended by a newline.
	 */
	private String runReport(String... more) throws Exception {
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		File dir = Files.createTempDirectory("cprep").toFile();
		// Reports are written under this static directory; a new temp directory means the run
		// folder found below is this run's only one.
		ScheduleReports.scheduleReportDirectory = dir.getPath() + File.separator;
		TestDb.sql(CLEAN);
		long hour = 3600000L;
		// Rounds down to the whole hour, e.g. 7,200,123 ms becomes 7,200,000, so the four rows
		// land on hour boundaries two to five hours back, inside the Last7Days period.
		long now = System.currentTimeMillis() / hour * hour;
		// Three seconds ahead: the schedule is stored with this time and queued for it.
		long due = System.currentTimeMillis() + 3000;
		// The report definition takes its data source id by class name; if no data source row has
		// that class, the SELECT inserts nothing. Three of the four hourly values exceed the
		// threshold value 80.
		TestDb.sql("INSERT INTO ManagedObject (MOID, NAME, DISPLAYNAME) VALUES (880108, 'cpr-dev', 'CPR Device')",
				"INSERT INTO GRAPHDETAILS (GRAPHID, GRAPHNAME) VALUES (880103, 'cpr-cpu')", "INSERT INTO PERFGROUP (PERFGROUPID, PERFGROUPNAME) VALUES (880104, 'cpr CPU')",
				"INSERT INTO PERFGROUPTOMONITOR (PERFGROUPID, GRAPHID) VALUES (880104, 880103)",
				"INSERT INTO PolledData (ID, NAME, AGENT, POLICYNAME, ACTIVE) VALUES (880102, 'cpr-cpu', 'cpr-dev', 'cpr-cpu', TRUE)",
				// three hours of the last day at 95 %, one at 10 %
				"INSERT INTO STATSDATA_HOURLY (POLLID, TTIME, VAL) VALUES (880102, " + (now - 5 * hour) + ", 95), (880102, " + (now - 4 * hour) + ", 95), (880102, "
						+ (now - 3 * hour) + ", 95), (880102, " + (now - 2 * hour) + ", 10)",
				"INSERT INTO CPRThresholds (THRESHOLDID, PERFGROUPID, VAL, CONDITION) VALUES (880106, 880104, 80, 1)",
				"INSERT INTO CPRRules (RULEID, RULENAME, TYPE, CRITERIAPATTERN, TIMETHRESHOLD, TIMECONDITION) VALUES (880105, 'cpr busy', 'Device', '880106', 50, 1)",
				"INSERT INTO CPRRuleToThresholds (RULEID, THRESHOLDID) VALUES (880105, 880106)",
				"INSERT INTO ReportDefinition (ID, NAME, DATASOURCE) SELECT 880107, 'cpr busy devices', ID FROM ReportDataSource WHERE CLASSNAME = 'com.adventnet.me.opmanager.server.reports.CapacityPlanningReports' LIMIT 1",
				"INSERT INTO AddnlReportParams (ID, KEYCOLUMN, VALUECOLUMN) VALUES (880107, 'overutilizedDevices', 'webclient.reports.cpr.overutilized.devices')",
				"INSERT INTO CPReportToRule (REPORTID, RULEID) VALUES (880107, 880105)",
				"INSERT INTO ScheduleReports (SCHEDULEID, SCHEDULENAME, STATUS, FREQUENCY, TIMEPERIOD, NEXTSCHEDULETIME) VALUES (880101, 'cpr weekly', 'enable', 'once', 'Last7Days', " + due + ")",
				"INSERT INTO ScheduleSettings (SCHEDULEID, REPORTFORMAT, SENDTYPE) VALUES (880101, 'XLS', 'save')",
				"INSERT INTO ScheduleReportTypes (SCHEDULEID, REPORTNAMES) VALUES (880101, 'cpr busy devices')");
		// Extra rows from a test go in after the base data so they can refer to its ids.
		TestDb.sql(more);
		// Queues schedule 880101 for its due time; the report is made on another thread, so the
		// file has to be polled for below.
		ScheduleRefresh.getInstance().scheduleImmediateTask(880101, 880101, due);

		File xlsx = null;
		// Polls every 200 ms, at most 100 times (about 20 s), until the one run folder holds
		// exactly one non-empty .xlsx file.
		for (int i = 0; i < 100 && xlsx == null; i++) {
			Thread.sleep(200);
			File[] runs = dir.listFiles();
			if (runs != null && runs.length == 1) {
				File[] files = runs[0].listFiles((d, n) -> n.endsWith(".xlsx"));
				xlsx = files != null && files.length == 1 && files[0].length() > 0 ? files[0] : null;
			}
		}
		assertTrue("no report file", xlsx != null);
		// A non-zero length does not show that writing has finished, so the file gets half a
		// second more before it is opened.
		Thread.sleep(500);
		StringBuilder text = new StringBuilder();
		try (FileInputStream in = new FileInputStream(xlsx); XSSFWorkbook wb = new XSSFWorkbook(in)) {
			for (Row row : wb.getSheetAt(0)) {
				for (Cell cell : row) {
					// Cell.toString gives numbers in double form, e.g. 95.0, and text as it
					// stands.
					text.append(cell.toString()).append('|');
				}
				text.append('\n');
			}
		}
		return text.toString();
	}
}
