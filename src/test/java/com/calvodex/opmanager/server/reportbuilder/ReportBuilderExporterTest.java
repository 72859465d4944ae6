/*
 * Checks ReportBuilderExporter.initReportBuilderExport for tables and graphs written as XLSX and
 * PDF. rows() inserts three devices, each with one CPU monitor and an hourly sample from an hour
 * ago, plus a saved report over the first two devices. It also records which files were already in
 * the parts folder. Each test builds a ReportLazyLoadingTask, runs the export, and reads the
 * result through xlsxLines or pdfText. The third device's value, 97, must never appear. cleanUp
 * deletes the rows, the outputs and any new parts, then removes the folders if they are empty.
 */
package com.calvodex.opmanager.server.reportbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.sql;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.adventnet.me.opmanager.server.ScheduleReports.ScheduleReports;
import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.lazyloading.ReportLazyLoadingTask;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * Report-builder exports of a monitor over the chosen devices, each device with its value of the period: a saved table, from its
 * row, to XLSX; a top-N table on demand to XLSX and to PDF, its monitor over its devices' rows; individual graphs past the per-file limit as
 * PDF parts merged into one file, the parts then removed; a scheduled table into the run's PDF, listed for sending.
 */
public class ReportBuilderExporterTest {

	/** Where the PDF parts are written (CustomReportUtil.generateZChart) until they are merged. */
	private static final File PARTS = new File(NmsUtil.AIM_ROOT + "ReportBuilder", "temp");

	/**
	 * The file names that were in PARTS before the test, so cleanUp deletes only parts this run
	 * left behind. JUnit gives each test a new instance, so this is null on the first cleanUp
	 * call.
	 */
	private List<String> partsBefore;

	@Before
	public void rows() throws Exception {
		// Clears leftovers of an aborted run. partsBefore is still null here, so no part file is
		// deleted.
		cleanUp();
		String[] parts = PARTS.list();
		partsBefore = parts == null ? List.of() : List.of(parts);
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		// An hour back, so the sample falls inside the Last_7_Days period.
		long hourAgo = System.currentTimeMillis() - 3600000L;
		sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME) VALUES (990811, 'rbx-a', 'Node', 'rbx Alpha'), (990812, 'rbx-b', 'Node', 'rbx Beta'), (990813, 'rbx-c', 'Node', 'rbx Gamma')",
				"INSERT INTO GRAPHTYPE (GRAPHTYPEID, GRAPHTYPENAME) VALUES (990811, 'rbx-single')",
				"INSERT INTO GRAPHDETAILS (GRAPHID, GRAPHNAME, DISPLAYNAME, GRAPHTYPEID, YAXISTEXT) VALUES (990811, 'rbxCpu', 'rbx CPU', 990811, 'Percentage')",
				"INSERT INTO PolledData (ID, NAME, AGENT, POLICYNAME, PROTOCOL) VALUES (990811, 'CPU', 'rbx-a', 'rbxCpu', 'SNMP'), (990812, 'CPU', 'rbx-b', 'rbxCpu', 'SNMP'), (990813, 'CPU', 'rbx-c', 'rbxCpu', 'SNMP')",
				// a monitor of one instance stores it as -1
				"INSERT INTO STATSDATA_HOURLY (POLLID, TTIME, INSTANCE, VAL, MINVALUE, MAXVALUE) VALUES (990811, " + hourAgo + ", '-1', 41, 40, 42), (990812, " + hourAgo + ", '-1', 63, 60, 66), (990813, " + hourAgo + ", '-1', 97, 96, 98)",
				// the table saved from the report builder: its settings and its two devices
				"INSERT INTO ReportDefinition (ID, NAME) VALUES (990811, 'rbx saved cpu')",
				"INSERT INTO AddnlReportParams (ID, KEYCOLUMN, VALUECOLUMN) VALUES (990811, 'ReportCategory', 'Device'), (990811, 'view', 'table'), (990811, 'combinedTable', 'true'), (990811, 'tableview', 'monitor'), (990811, 'timePeriod', 'Last_7_Days'), (990811, 'monitorList', 'rbxCpu'), (990811, 'entityType', 'devices'), (990811, 'entitiesCount', '2')",
				"INSERT INTO REPORTBUILDERTOMOIDMAPPING (REPORTID, MOID) VALUES (990811, 990811), (990811, 990812)");
	}

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM AddnlReportParams WHERE ID = 990811", "DELETE FROM ReportDefinition WHERE ID = 990811",
				"DELETE FROM STATSDATA_HOURLY WHERE POLLID IN (990811, 990812, 990813)", "DELETE FROM PolledData WHERE ID IN (990811, 990812, 990813)",
				"DELETE FROM GRAPHDETAILS WHERE GRAPHID = 990811", "DELETE FROM GRAPHTYPE WHERE GRAPHTYPEID = 990811", "DELETE FROM ManagedObject WHERE MOID IN (990811, 990812, 990813)");
		File export = new File(ReportBuilderExporter.exportReportDirectory);
		new File(export, "Report.xlsx").delete();
		new File(export, "Report.pdf").delete();
		// listFiles returns null when PARTS does not exist. While partsBefore is null, the filter
		// matches nothing.
		File[] parts = PARTS.listFiles((d, n) -> partsBefore != null && !partsBefore.contains(n));
		for (File part : parts == null ? new File[0] : parts) {
			part.delete();
		}
		// Removed only if the export created it and nothing else remains inside.
		PARTS.delete();
		// the folders the export made, where nothing else is in them
		export.delete();
		// Deleting the export folder and then its parent succeeds only for folders that are now
		// empty.
		export.getParentFile().delete();
	}

	/** What the report builder's request gives (ReportBuilder.buildCustomReportParams) for a combined table of one monitor. */
	private static CustomReportParams table() {
		CustomReportParams params = new CustomReportParams();
		params.reportName = "rbx cpu";
		params.reportCategory = "Device";
		params.view = "table";
		params.combinedTable = "true";
		params.tableview = "monitor";
		params.timePeriod = "Last_7_Days";
		params.monitorList = "rbxCpu";
		params.perfMonitorsList = new ArrayList<>(List.of("rbxCpu"));
		// The MOIDs of the first two devices; entitiesSize matches their count. rbx-c is left out.
		params.devicelist = "990811,990812";
		params.entitiesSize = 2;
		return params;
	}

	/**
	 * An on-demand export: the id -1 with the params carried in the data map, rather than a saved
	 * report's id.
	 */
	private static ReportLazyLoadingTask export(String viewAs, CustomReportParams params) {
		Map data = new HashMap();
		data.put("reportType", "ReportBuilder");
		data.put("customReportParams", params);
		return new ReportLazyLoadingTask(-1L, viewAs, data, null, new HashMap());
	}

	/**
	 * Returns the text of every page, each followed by a newline. When a counter array is passed,
	 * it adds each page's XObject count to charts[0], which the graph tests read as the number of
	 * charts.
	 */
	private static StringBuilder pdfText(File pdf, int... charts) throws Exception {
		PdfReader reader = new PdfReader(pdf.getPath());
		StringBuilder text = new StringBuilder();
		for (int p = 1; p <= reader.getNumberOfPages(); p++) {
			text.append(new PdfTextExtractor(reader).getTextFromPage(p)).append('\n');
			// A page without images has no XOBJECT dictionary, which counts as zero.
			PdfDictionary images = reader.getPageN(p).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
			if (charts.length > 0) {
				charts[0] += images == null ? 0 : images.size();
			}
		}
		reader.close();
		return text;
	}

	@Test
	public void savedTableIsExportedToXlsxFromItsRow() throws Exception {
		Map data = new HashMap();
		data.put("reportType", "ReportBuilder");
		// Only the saved report's id is given. Its settings come from AddnlReportParams and its
		// devices from REPORTBUILDERTOMOIDMAPPING.
		new ReportBuilderExporter(new ReportLazyLoadingTask(990811L, "XLS", data, null, new HashMap())).initReportBuilderExport();

		List<String> lines = xlsxLines();
		// The header pairs the device-name label key with the monitor's display name, protocol and
		// y-axis text.
		int header = lines.indexOf("webclient.reports.tags.DeviceName|rbx CPU (SNMP) - Percentage");
		assertTrue(lines.toString(), lines.contains("Report Name : rbx saved cpu") && header > 0);
		// 41 and 63 are the VAL of Alpha's and Beta's samples; Gamma is not in the saved report.
		assertEquals(lines.toString(), List.of("rbx Alpha|41", "rbx Beta|63"), lines.subList(header + 1, lines.size()));
	}

	@Test
	public void topTableIsExportedToXlsxOnDemandAsASectionPerMonitor() throws Exception {
		CustomReportParams params = table();
		// A non-combined table gives each monitor its own section, with min, max and avg columns.
		params.combinedTable = "false";
		new ReportBuilderExporter(export("XLS", params)).initReportBuilderExport();

		List<String> lines = xlsxLines();
		int section = lines.indexOf("rbx CPU (SNMP) - Percentage");
		assertTrue(lines.toString(), section > 0);
		// min, max and avg come from MINVALUE, MAXVALUE and VAL: 40, 42 and 41 for Alpha.
		assertEquals(lines.toString(), List.of("deviceDisplayName|min|max|avg", "rbx Alpha|40|42|41", "rbx Beta|60|66|63"), lines.subList(section + 1, lines.size()));
	}

	@Test
	public void topTableIsExportedToPdfAsASectionPerMonitor() throws Exception {
		CustomReportParams params = table();
		params.combinedTable = "false";
		new ReportBuilderExporter(export("PDF", params)).initReportBuilderExport();

		String text = pdfText(new File(ReportBuilderExporter.exportReportDirectory, "Report.pdf")).toString();
		// In the PDF text, cells are separated by spaces and rows by line breaks.
		assertTrue(text, text.contains("rbx CPU (SNMP) - Percentage\n") && text.contains("\nrbx Alpha 40 42 41\nrbx Beta 60 66 63\n") && !text.contains("97"));
	}

	private static List<String> xlsxLines() throws Exception {
		List<String> lines = new ArrayList<>();
		try (XSSFWorkbook wb = new XSSFWorkbook(new File(ReportBuilderExporter.exportReportDirectory, "Report.xlsx"))) {
			for (Row row : wb.getSheetAt(0)) {
				StringBuilder sb = new StringBuilder();
				for (Cell cell : row) {
					sb.append(sb.length() > 0 ? "|" : "").append(cell.toString());
				}
				lines.add(sb.toString());
			}
		}
		return lines;
	}

	@Test
	public void individualGraphsBeyondTheLimitAreExportedInPartsIntoOnePdf() throws Exception {
		CustomReportParams params = table();
		params.view = "graph";
		params.graphReportType = "Individual";
		// Allows one graph per file, forcing a part per graph. The finally block resets it so
		// other tests get the default.
		NmsUtil.setParameter("INDIVIDUAL_GRAPH_MAX_INTF_GRP_REP", "1");
		try {
			new ReportBuilderExporter(export("PDF", params)).initReportBuilderExport();
		} finally {
			NmsUtil.setParameter("INDIVIDUAL_GRAPH_MAX_INTF_GRP_REP", null);
		}

		// one part per device (the limit is one graph), each the device's chart, merged in order: the period heads the first, the closing note ends the last
		int[] charts = new int[1];
		StringBuilder text = pdfText(new File(ReportBuilderExporter.exportReportDirectory, "Report.pdf"), charts);
		// Two chart images: one for each device.
		assertEquals(text.toString(), 2, charts[0]);
		// Split with limit -1 gives one more piece than there are matches, so subtracting one
		// counts the report name's occurrences.
		assertEquals(text.toString(), 2, text.toString().split("rbx cpu", -1).length - 1);
		// The period heading comes before the last report name, and the closing note comes after
		// it.
		assertTrue(text.toString(), text.indexOf("Last 7 Days") < text.lastIndexOf("rbx cpu") && text.lastIndexOf("rbx cpu") < text.indexOf("Report generated on"));
		String[] parts = PARTS.list();
		// The parts folder is back to its earlier contents, so every merged part was removed.
		assertEquals(partsBefore, parts == null ? List.of() : List.of(parts));
	}

	@Test
	public void individualGraphsOfMonitorsBeyondTheLimitAreExportedForEveryDevice() throws Exception {
		long hourAgo = System.currentTimeMillis() - 3600000L;
		// A second monitor, for Alpha and Beta only, sharing the graph type of the CPU monitor.
		sql("INSERT INTO GRAPHDETAILS (GRAPHID, GRAPHNAME, DISPLAYNAME, GRAPHTYPEID, YAXISTEXT) VALUES (990812, 'rbxMem', 'rbx Memory', 990811, 'Percentage')",
				"INSERT INTO PolledData (ID, NAME, AGENT, POLICYNAME, PROTOCOL) VALUES (990814, 'Memory', 'rbx-a', 'rbxMem', 'SNMP'), (990815, 'Memory', 'rbx-b', 'rbxMem', 'SNMP')",
				"INSERT INTO STATSDATA_HOURLY (POLLID, TTIME, INSTANCE, VAL, MINVALUE, MAXVALUE) VALUES (990814, " + hourAgo + ", '-1', 21, 20, 22), (990815, " + hourAgo + ", '-1', 31, 30, 32)");
		CustomReportParams params = table();
		params.view = "graph";
		params.graphReportType = "Individual";
		params.monitorList = "rbxCpu,rbxMem";
		params.perfMonitorsList = new ArrayList<>(List.of("rbxCpu", "rbxMem"));
		NmsUtil.setParameter("INDIVIDUAL_GRAPH_MAX_INTF_GRP_REP", "1");
		try {
			new ReportBuilderExporter(export("PDF", params)).initReportBuilderExport();
		} finally {
			NmsUtil.setParameter("INDIVIDUAL_GRAPH_MAX_INTF_GRP_REP", null);
			sql("DELETE FROM STATSDATA_HOURLY WHERE POLLID IN (990814, 990815)", "DELETE FROM PolledData WHERE ID IN (990814, 990815)", "DELETE FROM GRAPHDETAILS WHERE GRAPHID = 990812");
		}

		// one part per device and monitor: both monitors of both devices are charted
		int[] charts = new int[1];
		StringBuilder text = pdfText(new File(ReportBuilderExporter.exportReportDirectory, "Report.pdf"), charts);
		// 2 devices × 2 monitors = 4 charts.
		assertEquals(text.toString(), 4, charts[0]);
	}

	@Test
	public void scheduledTableIsWrittenToTheRunsPdfAndListedForSending() throws Exception {
		// The scheduled run's own folder, which the schedule is told to write into.
		File run = new File(ReportBuilderExporter.exportReportDirectory, "rbx nightly");
		run.mkdirs();
		ScheduleReports schedule = new ScheduleReports();
		schedule.setDirName(run.getPath());
		String fileName = new File(run, "rbx nightly - rbx cpu.pdf").getPath();
		Map data = new HashMap();
		data.put("reportType", "ReportBuilder");
		data.put("customReportParams", table());
		data.put("fileName", fileName);
		data.put("scheduleObject", schedule);
		try {
			// This task carries the file name and the schedule in its data, so the PDF goes to
			// fileName instead of Report.pdf.
			new ReportBuilderExporter(new ReportLazyLoadingTask(990811L, "PDF", false, null, data)).initReportBuilderExport();

			// The schedule's list of files to send starts with this PDF followed by a comma.
			assertTrue(schedule.getFullfileNameforRep(), schedule.getFullfileNameforRep().startsWith(fileName + ","));
			String text = pdfText(new File(fileName)).toString();
			// the chosen devices' values, not the third device's
			assertTrue(text, text.contains("rbx CPU (SNMP) - Percentage\nrbx Alpha 41\nrbx Beta 63\n") && !text.contains("97"));
		} finally {
			// Removes the run's PDF and then its folder, even when an assertion failed.
			new File(fileName).delete();
			run.delete();
		}
	}
}
