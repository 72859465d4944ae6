/*
 * Drives ScheduleRefresh.scheduleImmediateTask end to end against the database. Each test clears
 * and seeds rows under fixed ids, queues one schedule a few seconds ahead, then polls until its
 * run leaves a file or changes the schedule row. Report files go under
 * ScheduleReports.scheduleReportDirectory, set to a fresh temp directory. The advanced report is
 * the exception: it goes under AdvancedReportExportHelper's directory and is deleted afterwards.
 * The cases are an XLSX notification log, a once-only PDF, a requeued schedule, an advanced report
 * on the export queue, and custom plus custom query reports.
 */
package com.adventnet.me.opmanager.server.ScheduleReports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import com.adventnet.mfw.StartupSettings;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportExportHelper;

import testsupport.TestConf;

/**
 * A schedule due within the next refresh window is queued at once; when its time comes its
 * report (the notification log, through its data source) is written as an XLSX file kept on the
 * server, and the daily schedule's next run moves a day on.
 */
public class ScheduleRefreshTest {

	/**
	 * Seeds a device with one notification log entry an hour old, inside the Last24Hours period,
	 * and a daily schedule of a report on that log. It checks the written rows and that the next
	 * run time moved on.
	 */
	@Test
	public void dueScheduleWritesItsReportAndMovesOn() throws Exception {
		// as the start sets it (conf/startup.conf): the spreadsheet writer needs the JDK's XML parser
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		File dir = Files.createTempDirectory("schrep").toFile();
		ScheduleReports.scheduleReportDirectory = dir.getPath() + File.separator;
		long due;
		// Seeding goes through one plain JDBC statement per SQL string; the DELETEs come first so
		// a rerun starts from the same state.
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// due within the next refresh window, counted once the database is up
			due = System.currentTimeMillis() + 3000;
			// The log row takes its trigger type id from LogTriggerType by type name; with no
			// Notification row the SELECT inserts nothing and the report has no entry.
			for (String s : new String[] { "DELETE FROM ScheduleReports WHERE SCHEDULEID = 880001", "DELETE FROM ReportDefinition WHERE ID = 880002",
					"DELETE FROM ReportDataSource WHERE ID = 880003", "DELETE FROM SystemLog WHERE MOID = 880004", "DELETE FROM ManagedObject WHERE MOID = 880004",
					"DELETE FROM NotificationProfile WHERE PROFILEID = 880005",
					"INSERT INTO ManagedObject (MOID, NAME, DISPLAYNAME) VALUES (880004, 'schrep-dev', 'Sched Device')",
					"INSERT INTO NotificationProfile (PROFILEID, PROFILENAME, ACTIONNAME) VALUES (880005, 'mail admin', 'Email')",
					"INSERT INTO SystemLog (MOID, TRIGGERID, TYPE, TRIGGERTYPE, LOGMESSAGE, COLLECTIONTIME, LOGENTITY) SELECT 880004, 880005, 1, ID, 'link down mailed', now() - interval '1 hour', 'e1' FROM LogTriggerType WHERE TYPE = 'Notification'",
					"INSERT INTO ReportDataSource (ID, NAME, CLASSNAME) VALUES (880003, 'Sched Test Notification Logs', 'com.adventnet.me.opmanager.server.reports.NotificationLogs')",
					"INSERT INTO ReportDefinition (ID, NAME, DATASOURCE) VALUES (880002, 'Sched Notification Log', 880003)",
					"INSERT INTO ScheduleReports (SCHEDULEID, SCHEDULENAME, STATUS, FREQUENCY, TIMEPERIOD, NEXTSCHEDULETIME) VALUES (880001, 'nightly', 'enable', 'daily', 'Last24Hours', " + due + ")",
					"INSERT INTO ScheduleSettings (SCHEDULEID, REPORTFORMAT, SENDTYPE) VALUES (880001, 'XLS', 'save')",
					"INSERT INTO ScheduleReportTypes (SCHEDULEID, REPORTNAMES) VALUES (880001, 'Sched Notification Log')" }) {
				st.execute(s);
			}
		}
		// Both id arguments are the schedule id; the task is queued for the stored due time.
		ScheduleRefresh.getInstance().scheduleImmediateTask(880001, 880001, due);
		File xlsx = null;
		// Polls up to 100 times 200 ms apart, about 20 s, until the one run folder holds exactly
		// one non-empty .xlsx file.
		for (int i = 0; i < 100 && xlsx == null; i++) {
			Thread.sleep(200);
			File[] runs = dir.listFiles();
			if (runs != null && runs.length == 1) {
				File[] files = runs[0].listFiles((d, n) -> n.endsWith(".xlsx"));
				xlsx = files != null && files.length == 1 && files[0].length() > 0 ? files[0] : null;
			}
		}
		assertTrue("no report file", xlsx != null);
		// Half a second more so the writer can finish after the file first shows length.
		Thread.sleep(500);
		try (FileInputStream in = new FileInputStream(xlsx); XSSFWorkbook wb = new XSSFWorkbook(in)) {
			Sheet sheet = wb.getSheetAt(0);
			// title, name and description lines, a blank line, the headers, then the log entry
			assertEquals("Sched Device", sheet.getRow(5).getCell(0).getStringCellValue());
			assertEquals("link down mailed", sheet.getRow(5).getCell(2).getStringCellValue());
			// getLastCellNum is one past the last cell index, so 5 means the header row has cells
			// 0 to 4.
			assertEquals(5, sheet.getRow(4).getLastCellNum());
		}
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT NEXTSCHEDULETIME FROM ScheduleReports WHERE SCHEDULEID = 880001")) {
			rs.next();
			// A daily schedule moves on by exactly 86,400,000 ms from its stored time, not from
			// when it ran: e.g. a due of 1,000 becomes 86,401,000.
			assertEquals(due + 24L * 3600 * 1000, rs.getLong(1));
		}
	}

	/** A schedule run once writes its availability report as a PDF and is then disabled. */
	@Test
	public void onceOnlyScheduleIsDisabledAfterItsRun() throws Exception {
		File dir = Files.createTempDirectory("schrep").toFile();
		ScheduleReports.scheduleReportDirectory = dir.getPath() + File.separator;
		long due;
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			due = System.currentTimeMillis() + 3000;
			for (String s : new String[] { "DELETE FROM ScheduleReports WHERE SCHEDULEID = 880011", "DELETE FROM ReportDefinition WHERE ID = 880012",
					"DELETE FROM ReportDataSource WHERE ID = 880013",
					"INSERT INTO ReportDataSource (ID, NAME, CLASSNAME) VALUES (880013, 'Sched Test Availability', 'com.adventnet.me.opmanager.server.reports.AvailabilityReports')",
					"INSERT INTO ReportDefinition (ID, NAME, DATASOURCE) VALUES (880012, 'Sched Availability', 880013)",
					"INSERT INTO ScheduleReports (SCHEDULEID, SCHEDULENAME, STATUS, FREQUENCY, TIMEPERIOD, NEXTSCHEDULETIME) VALUES (880011, 'once', 'enable', 'once', 'Yesterday', " + due + ")",
					"INSERT INTO ScheduleSettings (SCHEDULEID, REPORTFORMAT, SENDTYPE) VALUES (880011, 'PDF', 'save')",
					"INSERT INTO ScheduleReportTypes (SCHEDULEID, REPORTNAMES) VALUES (880011, 'Sched Availability')" }) {
				st.execute(s);
			}
		}
		ScheduleRefresh.getInstance().scheduleImmediateTask(880011, 880011, due);
		String status = "enable";
		// Polls the status every 200 ms, at most 100 times, and stops as soon as it is anything
		// but enable.
		for (int i = 0; i < 100 && "enable".equals(status); i++) {
			Thread.sleep(200);
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
					ResultSet rs = st.executeQuery("SELECT STATUS FROM ScheduleReports WHERE SCHEDULEID = 880011")) {
				rs.next();
				status = rs.getString(1);
			}
		}
		assertEquals("disable", status);
		// Takes the first entry of the temp directory as the run folder; exactly one PDF must be
		// in it.
		File[] pdfs = dir.listFiles()[0].listFiles((d, n) -> n.endsWith(".pdf"));
		assertEquals(1, pdfs.length);
		// ISO-8859-1 maps every byte to one char, so the start of the binary file can be compared
		// with the %PDF signature.
		assertTrue(new String(Files.readAllBytes(pdfs[0].toPath()), "ISO-8859-1").startsWith("%PDF"));
	}

	/** A queued schedule edited to an earlier time within the window, keeping its id, runs at the new time. */
	@Test
	public void editedScheduleRunsAtItsNewTime() throws Exception {
		ScheduleReports.scheduleReportDirectory = Files.createTempDirectory("schrep").toFile().getPath() + File.separator;
		// Clears a leftover row of this id first; only the schedule and its PDF setting are
		// seeded.
		testsupport.TestDb.sql("DELETE FROM ScheduleReports WHERE SCHEDULEID = 880041");
		// due within the next refresh window, counted once the database is up
		long due = System.currentTimeMillis() + 3000;
		testsupport.TestDb.sql("INSERT INTO ScheduleReports (SCHEDULEID, SCHEDULENAME, STATUS, FREQUENCY, TIMEPERIOD, NEXTSCHEDULETIME) VALUES (880041, 'moved', 'enable', 'once', 'Yesterday', " + due + ")",
				"INSERT INTO ScheduleSettings (SCHEDULEID, REPORTFORMAT, SENDTYPE) VALUES (880041, 'PDF', 'save')");
		// This first queueing is 200 s past the due time. The polling below stops after at most 75
		// checks 200 ms apart, about 15 s. So a disable within the wait can only come from the
		// next call replacing this time with the stored one.
		ScheduleRefresh.getInstance().scheduleImmediateTask(880041, 880041, due + 200000);
		ScheduleRefresh.getInstance().scheduleImmediateTask(880041, 880041, due);
		String status = "enable";
		for (int i = 0; i < 75 && "enable".equals(status); i++) {
			Thread.sleep(200);
			status = testsupport.TestDb.rows("SELECT STATUS FROM ScheduleReports WHERE SCHEDULEID = 880041").get(0);
		}
		assertEquals("disable", status);
	}

	/**
	 * A schedule of a saved advanced report, taken up by the start's run line: the report goes to
	 * the report export queue, whose run writes its XLSX file with the report's devices, keeps it
	 * and moves the daily schedule on once.
	 */
	@Test
	public void advancedReportOfAScheduleIsMadeOnTheExportQueue() throws Exception {
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		// The two configuration files are read from the test classpath and registered with
		// TestConf under their conf-relative names; removeAll in the finally drops them.
		for (String f : new String[] { "AdvancedReport.properties", "AdvancedReports/AdvancedReportsModules.xml" }) {
			try (java.io.InputStream in = getClass().getClassLoader().getResourceAsStream("conf/" + f)) {
				TestConf.put(f, new String(in.readAllBytes(), "UTF-8"));
			}
		}
		// the texts of the export's keys, as the server's html folder holds them
		try (java.io.InputStream in = getClass().getClassLoader().getResourceAsStream("html/EnglishToNative_en_US.properties")) {
			TestConf.put("../html/EnglishToNative_en_US.properties", new String(in.readAllBytes(), "ISO-8859-1"));
		}
		// Called after the TestConf entries are put, so it runs with them in place.
		com.adventnet.nms.util.NmsUtil.readServerParams();
		// The same deletes clear leftovers before seeding and remove the rows in the finally,
		// whatever the outcome.
		String[] sqls = { "DELETE FROM ScheduleReports WHERE SCHEDULEID = 880021", "DELETE FROM ReportDefinition WHERE ID = 880022", "DELETE FROM AddnlReportParams WHERE ID = 880022",
				"DELETE FROM OpManagerObject WHERE NAME LIKE 'sadv-%'", "DELETE FROM ManagedObject WHERE NAME LIKE 'sadv-%'" };
		File[] made = null;
		try {
			long due = System.currentTimeMillis() + 3000;
			testsupport.TestDb.sql(sqls);
			// Two devices: Alpha in category Server and Beta in Router. The report's criteria keep
			// CATEGORY = Server, so only Alpha should be listed.
			testsupport.TestDb.sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME, STATUS) VALUES (880023, 'sadv-a', 'Node', 'sadv Alpha', 5), (880024, 'sadv-b', 'Node', 'sadv Beta', 1)",
					"INSERT INTO OpManagerObject (NAME, CATEGORY) VALUES ('sadv-a', 'Server'), ('sadv-b', 'Router')",
					"INSERT INTO ReportDefinition (ID, NAME, TYPE) VALUES (880022, 'Sched Servers', 11)", "INSERT INTO CustomReport (ID) VALUES (880022)",
					"INSERT INTO AddnlReportParams (ID, KEYCOLUMN, VALUECOLUMN) VALUES (880022, 'moduleId', '1'), "
							+ "(880022, 'selectedColumns', '{\"1\":[\"DISPLAYNAME\"],\"2\":[\"CATEGORY\"]}'), "
							+ "(880022, 'headerSequence', '[{\"tableId\":\"1\",\"value\":\"DISPLAYNAME\"},{\"tableId\":\"2\",\"value\":\"CATEGORY\"}]'), "
							+ "(880022, 'criteria', '{\"filterCount\":1,\"filters\":{\"2\":[{\"filterId\":\"1\",\"columnName\":\"CATEGORY\",\"operator\":\"=\",\"value\":\"Server\"}]}}')",
					"INSERT INTO ScheduleReports (SCHEDULEID, SCHEDULENAME, STATUS, FREQUENCY, TIMEPERIOD, NEXTSCHEDULETIME) VALUES (880021, 'sadv nightly', 'enable', 'daily', 'Yesterday', " + due + ")",
					"INSERT INTO ScheduleSettings (SCHEDULEID, REPORTFORMAT, SENDTYPE) VALUES (880021, 'XLS', 'save')",
					"INSERT INTO ScheduleReportTypes (SCHEDULEID, REPORTNAMES) VALUES (880021, 'Sched Servers')");

			// the run line of conf/startup.conf, its instance as the start takes it
			String[] line = null;
			// Keeps the last run entry whose first element is ScheduleReports. Its second element
			// names the class whose static getInstance is called reflectively, so the test uses
			// the instance the startup configuration names.
			for (String[] run : StartupSettings.get("run")) {
				line = run[0].equals("ScheduleReports") ? run : line;
			}
			((ScheduleRefresh) Class.forName(line[1]).getMethod("getInstance").invoke(null)).scheduleImmediateTask(880021, 880021, due);

			File xlsx = null;
			// Waits up to 150 checks 200 ms apart, about 30 s.
			for (int i = 0; i < 150 && xlsx == null; i++) {
				Thread.sleep(200);
				// The export writes under AdvancedReportExportHelper.scheduleReportDirectory, not
				// the temp directory, in a folder whose name starts with the schedule name and a
				// hyphen. made is kept for deletion in the finally.
				made = new File(AdvancedReportExportHelper.scheduleReportDirectory).listFiles((d, n) -> n.startsWith("sadv nightly-"));
				File[] files = made != null && made.length == 1 ? made[0].listFiles((d, n) -> n.endsWith(".xlsx")) : null;
				xlsx = files != null && files.length == 1 && files[0].length() > 0 ? files[0] : null;
			}
			assertTrue("no report file", xlsx != null);
			// The file name begins with the schedule name and report name joined by ' - '.
			assertTrue(xlsx.getName().startsWith("sadv nightly - Sched Servers - "));
			long next = due;
			// Waits up to 50 checks, about 10 s, for the stored next time to differ from due.
			for (int i = 0; i < 50 && next == due; i++) {
				Thread.sleep(200);
				next = Long.parseLong(testsupport.TestDb.rows("SELECT NEXTSCHEDULETIME FROM ScheduleReports WHERE SCHEDULEID = 880021").get(0));
			}
			StringBuilder cells = new StringBuilder();
			try (XSSFWorkbook wb = new XSSFWorkbook(xlsx)) {
				wb.getSheetAt(0).forEach(row -> row.forEach(c -> cells.append(c.toString()).append('|')));
			}
			assertTrue(cells.toString(), cells.indexOf("sadv Alpha|") >= 0 && cells.indexOf("sadv Beta") < 0);
			// title and column headers are texts, not message keys
			assertTrue(cells.toString(), cells.indexOf("Advanced Report|") >= 0 && cells.indexOf("Device Name|Category|") >= 0 && cells.indexOf("webclient.") < 0);
			// A second advance within this extra second would leave due plus two days, 172,800,000
			// ms on, and fail the check below.
			Thread.sleep(1000);
			// moved on once: the queue's run alone sets the next time
			assertEquals(Long.toString(due + 24L * 3600 * 1000), testsupport.TestDb.rows("SELECT NEXTSCHEDULETIME FROM ScheduleReports WHERE SCHEDULEID = 880021").get(0));
		} finally {
			// Rows are deleted and the made folders emptied and removed, since they sit outside
			// any temp directory. Files go first because File.delete does not remove a non-empty
			// directory.
			testsupport.TestDb.sql(sqls);
			for (File dir : made == null ? new File[0] : made) {
				for (File f : dir.listFiles()) {
					f.delete();
				}
				dir.delete();
			}
			// Drops the registered conf texts so later tests do not see them.
			TestConf.removeAll();
		}
	}

	/**
	 * A schedule of a custom report (data source Custom Reports, an advanced report's definition)
	 * and a custom query report (Custom Query Reports, its stored query) writes each report's rows.
	 */
	@Test
	public void customAndCustomQueryReportsOfAScheduleCarryTheirRows() throws Exception {
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		for (String f : new String[] { "AdvancedReport.properties", "AdvancedReports/AdvancedReportsModules.xml" }) {
			try (java.io.InputStream in = getClass().getClassLoader().getResourceAsStream("conf/" + f)) {
				TestConf.put(f, new String(in.readAllBytes(), "UTF-8"));
			}
		}
		File dir = Files.createTempDirectory("schrep").toFile();
		ScheduleReports.scheduleReportDirectory = dir.getPath() + File.separator;
		// One schedule, 880031, of two reports. 880032 is defined like an advanced report with the
		// Server filter; 880033 holds a stored query over the scus devices ordered by name.
		String[] sqls = { "DELETE FROM ScheduleReports WHERE SCHEDULEID = 880031", "DELETE FROM ReportDefinition WHERE ID IN (880032, 880033)",
				"DELETE FROM AddnlReportParams WHERE ID = 880032", "DELETE FROM CustomQueryBlock WHERE REPORTID = 880033",
				"DELETE FROM OpManagerObject WHERE NAME LIKE 'scus-%'", "DELETE FROM ManagedObject WHERE NAME LIKE 'scus-%'" };
		try {
			long due = System.currentTimeMillis() + 3000;
			testsupport.TestDb.sql(sqls);
			// Both report definitions take their data source id by name from ReportDataSource; the
			// stored query's quotes are doubled to sit inside the SQL string literal.
			testsupport.TestDb.sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME, STATUS) VALUES (880034, 'scus-a', 'Node', 'scus Alpha', 5), (880035, 'scus-b', 'Node', 'scus Beta', 1)",
					"INSERT INTO OpManagerObject (NAME, CATEGORY) VALUES ('scus-a', 'Server'), ('scus-b', 'Router')",
					"INSERT INTO ReportDefinition (ID, NAME, DATASOURCE) SELECT 880032, 'Sched Custom Servers', ID FROM ReportDataSource WHERE NAME = 'Custom Reports'",
					"INSERT INTO AddnlReportParams (ID, KEYCOLUMN, VALUECOLUMN) VALUES (880032, 'moduleId', '1'), "
							+ "(880032, 'selectedColumns', '{\"1\":[\"DISPLAYNAME\"],\"2\":[\"CATEGORY\"]}'), "
							+ "(880032, 'headerSequence', '[{\"tableId\":\"1\",\"value\":\"DISPLAYNAME\"},{\"tableId\":\"2\",\"value\":\"CATEGORY\"}]'), "
							+ "(880032, 'criteria', '{\"filterCount\":1,\"filters\":{\"2\":[{\"filterId\":\"1\",\"columnName\":\"CATEGORY\",\"operator\":\"=\",\"value\":\"Server\"}]}}')",
					"INSERT INTO ReportDefinition (ID, NAME, DATASOURCE) SELECT 880033, 'Sched Custom Query', ID FROM ReportDataSource WHERE NAME = 'Custom Query Reports'",
					"INSERT INTO CustomQueryBlock (REPORTID, QUERYBLOCK) VALUES (880033, 'SELECT NAME, STATUS FROM ManagedObject WHERE NAME LIKE ''scus-%'' ORDER BY NAME')",
					"INSERT INTO ScheduleReports (SCHEDULEID, SCHEDULENAME, STATUS, FREQUENCY, TIMEPERIOD, NEXTSCHEDULETIME) VALUES (880031, 'scus', 'enable', 'once', 'Today', " + due + ")",
					"INSERT INTO ScheduleSettings (SCHEDULEID, REPORTFORMAT, SENDTYPE) VALUES (880031, 'XLS', 'save')",
					"INSERT INTO ScheduleReportTypes (SCHEDULEID, REPORTNAMES) VALUES (880031, 'Sched Custom Servers'), (880031, 'Sched Custom Query')");
			ScheduleRefresh.getInstance().scheduleImmediateTask(880031, 880031, due);
			File[] files = null;
			// Polls up to 100 times, about 20 s, until the one run folder holds at least two .xlsx
			// files; the half-second sleep below lets them finish.
			for (int i = 0; i < 100 && (files == null || files.length < 2); i++) {
				Thread.sleep(200);
				File[] runs = dir.listFiles();
				files = runs != null && runs.length == 1 ? runs[0].listFiles((d, n) -> n.endsWith(".xlsx")) : null;
			}
			Thread.sleep(500);
			java.util.Map<String, String> cells = new java.util.TreeMap<>();
			for (File f : files) {
				StringBuilder text = new StringBuilder();
				try (XSSFWorkbook wb = new XSSFWorkbook(f)) {
					wb.getSheetAt(0).forEach(row -> row.forEach(c -> text.append(c.toString()).append('|')));
				}
				// The key is the part after the first ' - ' in the file name, e.g. 'scus - Sched
				// Custom Servers - ...' gives Sched Custom Servers. The TreeMap keeps the failure
				// message in a stable order.
				cells.put(f.getName().split(" - ")[1], text.toString());
			}
			assertEquals(cells.toString(), 2, cells.size());
			String custom = cells.get("Sched Custom Servers");
			assertTrue(custom, custom.contains("scus Alpha|Server|") && !custom.contains("scus Beta"));
			// The query report's header is the lower-case column names. STATUS cells are numeric,
			// so toString gives 5.0 and 1.0, in NAME order a then b.
			assertTrue(cells.get("Sched Custom Query"), cells.get("Sched Custom Query").contains("name|status|scus-a|5.0|scus-b|1.0|"));
		} finally {
			testsupport.TestDb.sql(sqls);
			TestConf.removeAll();
		}
	}
}
