/*
 * Stores a saved advanced report of the server devices (ID 990801, XLS) and its key/value
 * parameters, loads it back through CustomReportUtil, puts a cache entry for it in
 * OnDemandReportUtil and runs OnDemandReportInitiator on the calling thread. With a user entry the
 * test expects one ODREPORTFILES row holding the user id and an XLSX path, plus status 2 in
 * ODREPORTSTATUS. With a schedule entry it expects the file in the run's folder under OPMReports,
 * NEXTSCHEDULETIME moved on by one day and the schedule cache emptied. cleanUp removes the rows,
 * both cache entries, the run folders and the report's output folder.
 */
package com.calvodex.opmanager.server.advancedreports.ondemandreports;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Test;

import com.adventnet.me.opmanager.server.ScheduleReports.ScheduleReports;
import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.me.opmanager.server.reports.CustomReportUtil;
import com.adventnet.nms.util.PureUtils;
import com.calvodex.opmanager.server.advancedreports.AdvReportsConstants;

import testsupport.TestConf;

/**
 * An on-demand advanced report of the devices (inventory only, so made on this server) is written to an XLSX file: for a
 * user, recorded as the user's file; for a schedule, into the schedule run's folder, the run then sent and re-timed.
 */
public class OnDemandReportInitiatorTest {

	/**
	 * Report id; the same number is written literally as the first device's MOID and as the
	 * report's USERID.
	 */
	private static final long REPORT = 990801L;

	private static final long SCHEDULE = 990802L;

	/**
	 * Database rows go first, then the report and schedule entries held by the OnDemandReportUtil
	 * instance, which outlives a single test.
	 */
	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM REPORTSLOGGER WHERE REPORTID IN (" + REPORT + ", " + SCHEDULE + ")", "DELETE FROM ScheduleReports WHERE SCHEDULEID = " + SCHEDULE,
				"DELETE FROM ODREPORTFILES WHERE REPORTID = " + REPORT, "DELETE FROM ODREPORTSTATUS WHERE REPORTID = " + REPORT,
				"DELETE FROM AddnlReportParams WHERE ID = " + REPORT, "DELETE FROM CustomReport WHERE ID = " + REPORT, "DELETE FROM ReportDefinition WHERE ID = " + REPORT,
				"DELETE FROM OpManagerObject WHERE NAME LIKE 'odr-%'", "DELETE FROM ManagedObject WHERE NAME LIKE 'odr-%'");
		OnDemandReportUtil.getInstance().deleteFromCache(REPORT);
		OnDemandReportUtil.getInstance().deleteFromScheduleReportCache(SCHEDULE);
		// listFiles returns null when OPMReports is absent, as after the user-report test, hence
		// the empty-array fallback.
		File[] runs = new File(PureUtils.rootDir, "OPMReports").listFiles((d, n) -> n.startsWith("odr nightly-"));
		for (File run : runs == null ? new File[0] : runs) {
			deleteTree(run);
		}
		// A non-empty folder makes delete return false, so OPMReports goes only if the run folders
		// were all it held.
		new File(PureUtils.rootDir, "OPMReports").delete();
		// The report's own output folder is the subfolder named after REPORT under this parent.
		File parent = new File(AdvReportsConstants.ODREPORT_PARENT_DIRECTORY);
		deleteTree(new File(parent, String.valueOf(REPORT)));
		// the folders the run made, where nothing else is in them
		parent.delete();
		parent.getParentFile().delete();
		// Also drops the module XML that serversReport registers at the start of each test.
		TestConf.removeAll();
	}

	/**
	 * Depth-first, because File.delete fails on a non-empty directory; for a plain file listFiles
	 * returns null and only the file itself is deleted.
	 */
	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		for (File c : children == null ? new File[0] : children) {
			deleteTree(c);
		}
		f.delete();
	}

	/** The devices and a saved advanced report of the servers among them, kept as XLSX. */
	private static CustomReportParams serversReport() throws Exception {
		// Done inside the helper rather than in a class hook, so each test registers the parser
		// choice and the XML itself, and cleanUp removes the XML after each test.
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		try (InputStream in = OnDemandReportInitiatorTest.class.getClassLoader().getResourceAsStream("conf/AdvancedReports/AdvancedReportsModules.xml")) {
			TestConf.put("AdvancedReports/AdvancedReportsModules.xml", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// Report type 11 keeps its definition as AddnlReportParams rows: module 1, XLS format, the
		// two columns, ascending display-name sort and a CATEGORY = Server filter, so Alpha and
		// Gamma are the expected rows.
		sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME, STATUS) VALUES (990801, 'odr-a', 'Node', 'odr Alpha', 5), (990802, 'odr-b', 'Node', 'odr Beta', 1), (990803, 'odr-c', 'Node', 'odr Gamma', 5)",
				"INSERT INTO OpManagerObject (NAME, CATEGORY) VALUES ('odr-a', 'Server'), ('odr-b', 'Router'), ('odr-c', 'Server')",
				"INSERT INTO ReportDefinition (ID, NAME, TYPE) VALUES (" + REPORT + ", 'OD Servers', 11)", "INSERT INTO CustomReport (ID, USERID) VALUES (" + REPORT + ", 990801)",
				"INSERT INTO AddnlReportParams (ID, KEYCOLUMN, VALUECOLUMN) VALUES (" + REPORT + ", 'moduleId', '1'), (" + REPORT + ", 'reportFormat', 'XLS'), "
						+ "(" + REPORT + ", 'selectedColumns', '{\"1\":[\"DISPLAYNAME\"],\"2\":[\"CATEGORY\"]}'), "
						+ "(" + REPORT + ", 'headerSequence', '[{\"tableId\":\"1\",\"value\":\"DISPLAYNAME\"},{\"tableId\":\"2\",\"value\":\"CATEGORY\"}]'), "
						+ "(" + REPORT + ", 'sortBy', '[{\"id\":\"1\",\"columnName\":\"DISPLAYNAME\",\"orderBy\":\"asc\"}]'), "
						+ "(" + REPORT + ", 'criteria', '{\"filterCount\":1,\"filters\":{\"2\":[{\"filterId\":\"1\",\"columnName\":\"CATEGORY\",\"operator\":\"=\",\"value\":\"Server\"}]}}')");
		// Fills params from the stored definition, so the run uses what the database holds rather
		// than values set in the test.
		CustomReportParams params = new CustomReportParams();
		CustomReportUtil.getInstance().getcustomReportParams(params, CustomReportUtil.getInstance().getCustomReportDetails(REPORT));
		return params;
	}

	/**
	 * Joins each row's cells with '/' and keeps rows starting with 'odr ', dropping title and
	 * header rows; a row of display name and category reads, e.g., odr Alpha/Server.
	 */
	private static List<String> servers(File xlsx) throws Exception {
		List<String> lines = new ArrayList<>();
		try (XSSFWorkbook wb = new XSSFWorkbook(xlsx)) {
			for (Row row : wb.getSheetAt(0)) {
				StringBuilder sb = new StringBuilder();
				for (Cell cell : row) {
					sb.append(sb.length() > 0 ? "/" : "").append(cell.toString());
				}
				if (sb.toString().startsWith("odr ")) {
					lines.add(sb.toString());
				}
			}
		}
		return lines;
	}

	@Test
	public void writesTheUsersReportFromTheDevices() throws Exception {
		CustomReportParams params = serversReport();
		// The 990801 here matches the USERID the test then expects in ODREPORTFILES; no schedule
		// properties are given.
		OnDemandReportUtil.getInstance().addToCache(REPORT, new OnDemandReportsCache(1, 990801L, null));

		// run is called directly, not on a separate thread, so the file and rows exist once it
		// returns.
		new OnDemandReportInitiator(params).run();

		// rows joins the two columns with '|', so each row is split there into user id and file
		// path.
		List<String> files = rows("SELECT USERID, FILEPATH FROM ODREPORTFILES WHERE REPORTID = " + REPORT);
		assertEquals(1, files.size());
		assertEquals("990801", files.get(0).substring(0, files.get(0).indexOf('|')));
		assertEquals(List.of("odr Alpha/Server", "odr Gamma/Server"), servers(new File(files.get(0).substring(files.get(0).indexOf('|') + 1))));
		assertEquals(List.of("2"), rows("SELECT STATUS FROM ODREPORTSTATUS WHERE REPORTID = " + REPORT));
	}

	@Test
	public void writesTheScheduledRunsReportAndSetsTheNextRun() throws Exception {
		CustomReportParams params = serversReport();
		// A next run one minute in the past makes the schedule due; the expected new time is
		// exactly one day (86,400,000 ms) later, so for now T it becomes T + 86,340,000.
		long due = System.currentTimeMillis() - 60000L;
		sql("INSERT INTO ScheduleReports (SCHEDULEID, SCHEDULENAME, FREQUENCY, NEXTSCHEDULETIME) VALUES (" + SCHEDULE + ", 'odr nightly', 'daily', " + due + ")");
		Map props = new HashMap();
		// scheduleId ties this cache entry to the schedule cache added below; the other keys give
		// the format, the report name and the run folder's name.
		props.put("scheduleId", SCHEDULE);
		props.put("REPORTFORMAT", "XLS");
		props.put("REPORTNAMES", "OD Servers");
		props.put("SCHEDULENAME", "odr nightly");
		OnDemandReportUtil.getInstance().addToCache(REPORT, new OnDemandReportsCache(3, 990801L, props));
		// The schedule cache lists only OD Servers, which is why this single report completes the
		// run.
		OnDemandReportUtil.getInstance().addODScheduleCache(SCHEDULE, new OnDemandScheduleCache(new ScheduleReports(), "XLS", false, null, List.of("OD Servers")));

		new OnDemandReportInitiator(params).run();

		// Run folders sit under rootDir/OPMReports, named after the schedule plus a suffix.
		File[] runs = new File(PureUtils.rootDir, "OPMReports").listFiles((d, n) -> n.startsWith("odr nightly-"));
		assertEquals(1, runs.length);
		File[] files = runs[0].listFiles((d, n) -> n.startsWith("odr nightly - OD Servers - ") && n.endsWith(".xlsx"));
		assertEquals(1, files.length);
		assertEquals(List.of("odr Alpha/Server", "odr Gamma/Server"), servers(files[0]));
		// the last report of the run sends it and moves the schedule to its next day
		assertEquals(List.of(String.valueOf(due + 86400000L)), rows("SELECT NEXTSCHEDULETIME FROM ScheduleReports WHERE SCHEDULEID = " + SCHEDULE));
		// Completing the run removes the schedule's cache entry, so the lookup returns null.
		assertEquals(null, OnDemandReportUtil.getInstance().getODScheduleCache(SCHEDULE));
	}
}
