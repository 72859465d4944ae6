/*
 * Runs the probe-only patch that adds the domain-controller reports and checks the rows it
 * creates; one test also follows a scheduled run of the CPU report down to the generated
 * spreadsheet. The server role comes from a serverparameters.conf written through TestConf and
 * takes effect only after NmsUtil.readServerParams. cleanUp removes the conf entries, rereads the
 * parameters, then deletes the reports and the seeded user, schedule, polls and device. Both tests
 * call cleanUp first, so reports left by an earlier run do not count.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.me.opmanager.server.ScheduleReports.ScheduleRefresh;
import com.adventnet.me.opmanager.server.ScheduleReports.ScheduleReports;
import com.adventnet.nms.util.NmsUtil;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;

/**
 * On a probe the four domain controller reports are added once (a rerun adds none), with their category, owner,
 * criteria and range; a server that is no probe adds none. A schedule of the CPU report writes the domain controllers'
 * CPU utilization (UtilizationNodeReport, the report's data source).
 */
public class EnableDCReportsInProbeTest {

	/**
	 * SQL predicate on the four report names; it starts with the column NAME so that prefixing it
	 * with "r." qualifies it in the join queries.
	 */
	private static final String DC_REPORTS = "NAME IN ('DCs Availability Report', 'DCs by CPU Utilization', 'DCs by Memory Utilization', 'DCs by Disk Utilization')";

	@After
	public void cleanUp() throws Exception {
		TestConf.removeAll();
		NmsUtil.readServerParams();
		// Rows that refer to the reports are deleted before the reports themselves, found through
		// the same names.
		sql("DELETE FROM ReportUserDetails WHERE REPORTID IN (SELECT ID FROM ReportDefinition WHERE " + DC_REPORTS + ")",
				"DELETE FROM ReportDefaultRange WHERE REPORTID IN (SELECT ID FROM ReportDefinition WHERE " + DC_REPORTS + ")",
				"DELETE FROM ReportDefinition WHERE " + DC_REPORTS, "DELETE FROM CategoryDefinition WHERE CATEGORYID = 9961",
				"DELETE FROM AaaUser WHERE USER_ID = 9961", "DELETE FROM ScheduleReports WHERE SCHEDULEID = 996131", "DELETE FROM STATSDATA_HOURLY WHERE POLLID IN (996134, 996135)",
				"DELETE FROM PolledData WHERE ID IN (996134, 996135)", "DELETE FROM OpManagerObject WHERE NAME = 'dc-1'", "DELETE FROM ManagedObject WHERE MOID = 996136");
	}

	@Test
	public void cpuReportScheduleWritesTheControllersUtilization() throws Exception {
		cleanUp();
		// Sets NmsUtil's relational API only when none is set yet.
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		// Selects the JDK's built-in Xerces implementation for DocumentBuilderFactory.newInstance
		// calls made after this point.
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		sql("INSERT INTO CategoryDefinition (CATEGORYID, CATEGORYNAME) VALUES (9961, 'DomainController') ON CONFLICT DO NOTHING",
				"INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (9961, 't3b-admin')", "INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (9961, 9961, 't3b-admin')");
		// The probe role must be written and reread before the patch runs; without it the patch
		// adds no reports, as the other test shows.
		TestConf.put("serverparameters.conf", "SERVER_ROLE PROBE\n");
		NmsUtil.readServerParams();
		new EnableDCReportsInProbe().executeUpdate(new Hashtable());
		// Two hours back, so both hourly values (now - 2 h and now - 1 h) fall inside the
		// schedule's Last_7_Days period.
		long hour = System.currentTimeMillis() - 2 * 3600_000L;
		File dir = Files.createTempDirectory("dcreport").toFile();
		// Generated reports go to a fresh temporary folder, kept with a trailing separator as the
		// path prefix.
		ScheduleReports.scheduleReportDirectory = dir.getPath() + File.separator;
		// The schedule is due 3 s from now and is handed to scheduleImmediateTask with that time.
		long due = System.currentTimeMillis() + 3000;
		// the controller's CPU and memory polls, each with two hourly values
		sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME) VALUES (996136, 'dc-1', 'Node', 'dc one')", "INSERT INTO OpManagerObject (NAME, CATEGORY) VALUES ('dc-1', 'DomainController')",
				"INSERT INTO PolledData (ID, NAME, AGENT, POLICYNAME) VALUES (996134, 'CPU', 'dc-1', 'WinCPUUtilization'), (996135, 'Mem', 'dc-1', 'WinMemoryUtilization')",
				"INSERT INTO STATSDATA_HOURLY (POLLID, TTIME, VAL, MINVALUE, MAXVALUE) VALUES (996134, " + hour + ", 30, 20, 50), (996134, " + (hour + 3600_000L) + ", 50, 40, 90),"
						+ " (996135, " + hour + ", 77, 77, 77)",
				"INSERT INTO ScheduleReports (SCHEDULEID, SCHEDULENAME, STATUS, FREQUENCY, TIMEPERIOD, NEXTSCHEDULETIME) VALUES (996131, 'dc cpu', 'enable', 'daily', 'Last_7_Days', " + due + ")",
				"INSERT INTO ScheduleSettings (SCHEDULEID, REPORTFORMAT, SENDTYPE) VALUES (996131, 'XLS', 'save')",
				"INSERT INTO ScheduleReportTypes (SCHEDULEID, REPORTNAMES) VALUES (996131, 'DCs by CPU Utilization')");
		ScheduleRefresh.getInstance().scheduleImmediateTask(996131, 996131, due);
		File xlsx = null;
		// Waits up to 100 × 200 ms = 20 s for the folder to hold exactly one run folder that holds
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
		// A non-empty file may still be being written, so it gets another 500 ms before POI opens
		// it.
		Thread.sleep(500);
		StringBuilder cells = new StringBuilder();
		try (FileInputStream in = new FileInputStream(xlsx); XSSFWorkbook wb = new XSSFWorkbook(in)) {
			// Each row of the first sheet becomes one line of cell texts as DataFormatter shows
			// them, each followed by |.
			for (org.apache.poi.ss.usermodel.Row row : wb.getSheetAt(0)) {
				row.forEach(c -> cells.append(new DataFormatter().formatCellValue(c)).append('|'));
				cells.append('\n');
			}
		}
		// average 40, maximum 90, minimum 20 of the CPU poll; the memory poll is not the report's
		assertTrue(cells.toString(), cells.toString().matches("(?s).*dc one\\|40(\\.0+)?\\|90(\\.0+)?\\|20(\\.0+)?\\|.*"));
		// 77 is the memory poll's only value, so its absence shows the memory poll was left out.
		assertTrue(cells.toString(), !cells.toString().contains("77"));
	}

	@Test
	public void addsTheReportsOnAProbeOnly() throws Exception {
		cleanUp();
		// the reports belong to the super admin (the first user when none has the role)
		sql("INSERT INTO CategoryDefinition (CATEGORYID, CATEGORYNAME) VALUES (9961, 'DomainController') ON CONFLICT DO NOTHING",
				"INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (9961, 't3b-admin')", "INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (9961, 9961, 't3b-admin')");
		// Without the probe role the patch adds none of the four reports.
		new EnableDCReportsInProbe().executeUpdate(new Hashtable());
		assertEquals(List.of("0"), rows("SELECT COUNT(*) FROM ReportDefinition WHERE " + DC_REPORTS));

		TestConf.put("serverparameters.conf", "SERVER_ROLE PROBE\n");
		NmsUtil.readServerParams();
		// Runs twice with the probe role; the single row per report below shows the rerun added
		// nothing.
		new EnableDCReportsInProbe().executeUpdate(new Hashtable());
		new EnableDCReportsInProbe().executeUpdate(new Hashtable());
		// The availability report has no criteria and no default range, so its left-joined columns
		// are null; each utilization report filters on its policy name and has range 10.
		assertEquals(List.of("DCs Availability Report|DomainController|null|null", "DCs by CPU Utilization|DomainController|PolledData.POLICYNAME like '%CPUUtilization%'|10",
				"DCs by Disk Utilization|DomainController|PolledData.POLICYNAME like '%DiskUtilization%'|10",
				"DCs by Memory Utilization|DomainController|PolledData.POLICYNAME like '%MemoryUtilization%'|10"),
				rows("SELECT r.NAME, c.CATEGORYNAME, a.CRITERIABLOCK, g.RANGEVALUE FROM ReportDefinition r JOIN ReportDefaultCategory d ON d.REPORTID = r.ID"
						+ " JOIN CustomReport cr ON cr.ID = r.ID JOIN ReportUserDetails u ON u.REPORTID = r.ID JOIN CategoryDefinition c ON c.CATEGORYID = d.CATEGORYID"
						+ " LEFT JOIN ReportAdditionalCriteria a ON a.REPORTID = r.ID LEFT JOIN ReportDefaultRange g ON g.REPORTID = r.ID WHERE r." + DC_REPORTS + " ORDER BY r.NAME"));
		// each has its report type and data source
		assertEquals(List.of("Availability and Response|com.adventnet.me.opmanager.server.reports.AvailabilityReports|1",
				"Health and Performance|com.adventnet.me.opmanager.server.reports.UtilizationNodeReport|3"),
				rows("SELECT t.NAME, s.CLASSNAME, COUNT(*) FROM ReportDefinition r JOIN ReportType t ON t.ID = r.TYPE JOIN ReportDataSource s ON s.ID = r.DATASOURCE"
						+ " WHERE r." + DC_REPORTS + " GROUP BY t.NAME, s.CLASSNAME ORDER BY 1"));
	}
}
