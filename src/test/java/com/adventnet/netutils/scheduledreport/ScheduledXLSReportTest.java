/*
 * Checks the XLSX written by the scheduled report against rows inserted into BandWidthHost. Each
 * test maps query column names to headings in ScheduledReportColumns under the report name, and
 * builds a query whose aliases match those names. It passes the query, period, report name, tool
 * and a fresh temporary home to createReport. The workbook is read back with POI: row 0 holds the
 * report name, row 1 the headings, and data starts at row 2.
 */
package com.adventnet.netutils.scheduledreport;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A scheduled XLS report runs its query and writes the columns chosen for the report (with their
 * headings) to rptHome/tool/schedule/report.xlsx.
 */
public class ScheduledXLSReportTest
{
	/**
	 * Runs once per class, before anything asks DocumentBuilderFactory for an instance, because
	 * the factory is looked up through this property.
	 */
	@BeforeClass
	public static void setUpParser()
	{
		// as conf/startup.conf sets it: the Crimson jar on the class path registers itself as the XML parser
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
	}

	@After
	public void tearDown() throws Exception
	{
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement())
		{
			st.execute("DELETE FROM ScheduledReportColumns WHERE REPORT_NAME = 'XLSTestHosts'");
			st.execute("DELETE FROM BandWidthHost WHERE NAME LIKE 'xls-test-%'");
		}
	}

	@Test
	public void reportHoldsTheChosenColumnsOfTheQueryRows() throws Exception
	{
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement())
		{
			st.execute("INSERT INTO ScheduledReportColumns (REPORT_NAME, COLUMN_INDEX, COLUMN_NAME, DISPLAY_NAME) VALUES ('XLSTestHosts', 0, 'BandWidthHost.NAME', 'Host'), ('XLSTestHosts', 1, 'BandWidthHost.IPADDRESS', 'Address')");
			st.execute("INSERT INTO BandWidthHost (NAME, IPADDRESS) VALUES ('xls-test-a', '127.0.0.2'), ('xls-test-b', '127.0.0.3')");
		}
		File home = Files.createTempDirectory("schrep").toFile();
		new File(home, "BANDWIDTH_MONITOR" + File.separator + "daily").mkdirs();
		// ID is selected but has no ScheduledReportColumns entry. The aliases are quoted so they
		// keep their case and dot and equal COLUMN_NAME exactly.
		String query = "SELECT ID, NAME AS \"BandWidthHost.NAME\", IPADDRESS AS \"BandWidthHost.IPADDRESS\" FROM BandWidthHost WHERE NAME LIKE 'xls-test-%' ORDER BY NAME";
		new ScheduledXLSReport().createReport(new ScheduledReportContext(query, "daily", "XLSTestHosts", "BANDWIDTH_MONITOR", home.getPath()));

		File report = new File(home, "BANDWIDTH_MONITOR" + File.separator + "daily" + File.separator + "XLSTestHosts.xlsx");
		try (FileInputStream in = new FileInputStream(report); XSSFWorkbook wb = new XSSFWorkbook(in))
		{
			XSSFSheet sheet = wb.getSheetAt(0);
			assertEquals("XLSTestHosts", sheet.getRow(0).getCell(0).getStringCellValue());
			assertEquals("Host", sheet.getRow(1).getCell(0).getStringCellValue());
			assertEquals("Address", sheet.getRow(1).getCell(1).getStringCellValue());
			assertEquals("xls-test-a", sheet.getRow(2).getCell(0).getStringCellValue());
			assertEquals("127.0.0.3", sheet.getRow(3).getCell(1).getStringCellValue());
			// getLastCellNum is one past the last cell index, so 2 means cells 0 and 1 only: the
			// query's ID column was left out of the sheet.
			assertEquals(2, sheet.getRow(2).getLastCellNum());
		}
	}

	@Test
	public void reportHoldsTheRowsOfEveryPageOfTheQuery() throws Exception
	{
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement())
		{
			st.execute("INSERT INTO ScheduledReportColumns (REPORT_NAME, COLUMN_INDEX, COLUMN_NAME, DISPLAY_NAME) VALUES ('XLSTestHosts', 0, 'BandWidthHost.NAME', 'Host')");
			// Inserts 150 names padded to three digits, xls-test-000 to xls-test-149, so ORDER BY
			// NAME puts them in numeric order.
			st.execute("INSERT INTO BandWidthHost (NAME) SELECT 'xls-test-' || LPAD(i::text, 3, '0') FROM generate_series(0, 149) i");
		}
		File home = Files.createTempDirectory("schrep").toFile();
		new File(home, "BANDWIDTH_MONITOR" + File.separator + "daily").mkdirs();
		String query = "SELECT ID, NAME AS \"BandWidthHost.NAME\" FROM BandWidthHost WHERE NAME LIKE 'xls-test-%' ORDER BY NAME";
		new ScheduledXLSReport().createReport(new ScheduledReportContext(query, "daily", "XLSTestHosts", "BANDWIDTH_MONITOR", home.getPath()));

		File report = new File(home, "BANDWIDTH_MONITOR" + File.separator + "daily" + File.separator + "XLSTestHosts.xlsx");
		// Data row 149 sits at sheet row 151, after the title and heading rows, so xls-test-149
		// there shows the last row was written.
		try (FileInputStream in = new FileInputStream(report); XSSFWorkbook wb = new XSSFWorkbook(in))
		{
			// 150 rows: the first page of 100 and the next
			assertEquals("xls-test-149", wb.getSheetAt(0).getRow(151).getCell(0).getStringCellValue());
		}
	}
}
