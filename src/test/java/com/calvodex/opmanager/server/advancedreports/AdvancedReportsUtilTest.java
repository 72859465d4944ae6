/*
 * Loads the advanced-report module definitions from the test class path into TestConf once per
 * class, then drives CustomReportUtil.getAdvancedReportData with a device-module report built in
 * memory (reportID -1) against ManagedObject and OpManagerObject rows the test inserts. One test
 * checks the selected columns, a CATEGORY filter and paging by row number. The other reads module
 * 1's column catalogue from AdvancedReportsUtil and checks that the availability group includes
 * packet loss and response time. Rows named arep-* are deleted after each test and the registered
 * XML after the class.
 */
package com.calvodex.opmanager.server.advancedreports;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.sql;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.me.opmanager.server.reports.CustomReportUtil;

import testsupport.TestConf;

/** An advanced report of the device module made from the devices in the database: selected columns, a filter, paging. */
public class AdvancedReportsUtilTest {

	/**
	 * Runs once before any test, since both tests build on the module XML.
	 */
	@BeforeClass
	public static void modules() throws Exception {
		// as the start does (startup.conf): the JDK's XML parser, not the Crimson jar's
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		// Read from the test class path and registered in TestConf under the conf-relative name;
		// readAllBytes needs Java 9 or later.
		try (InputStream in = AdvancedReportsUtilTest.class.getClassLoader().getResourceAsStream("conf/AdvancedReports/AdvancedReportsModules.xml")) {
			TestConf.put("AdvancedReports/AdvancedReportsModules.xml", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@AfterClass
	public static void removeModules() throws Exception {
		// Drops the module XML registered above so later test classes do not see it.
		TestConf.removeAll();
	}

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM OpManagerObject WHERE NAME LIKE 'arep-%'", "DELETE FROM ManagedObject WHERE NAME LIKE 'arep-%'");
	}

	/**
	 * Module 1, DISPLAYNAME from table 1 then CATEGORY from table 2, sorted by display name
	 * ascending; a null criteria omits the key, leaving the report unfiltered.
	 */
	private static CustomReportParams report(String criteria) {
		CustomReportParams params = new CustomReportParams();
		params.reportID = "-1";
		params.reportName = "Servers";
		params.advancedReportsData.put("moduleId", "1");
		params.advancedReportsData.put("selectedColumns", "{\"1\":[\"DISPLAYNAME\"],\"2\":[\"CATEGORY\"]}");
		params.advancedReportsData.put("headerSequence", "[{\"tableId\":\"1\",\"value\":\"DISPLAYNAME\"},{\"tableId\":\"2\",\"value\":\"CATEGORY\"}]");
		params.advancedReportsData.put("sortBy", "[{\"id\":\"1\",\"columnName\":\"DISPLAYNAME\",\"orderBy\":\"asc\"}]");
		if (criteria != null) {
			params.advancedReportsData.put("criteria", criteria);
		}
		return params;
	}

	/**
	 * Rows come back as maps keyed by the columns' label keys rather than column names; each row
	 * becomes name/category so order and content are compared together.
	 */
	private static List<String> names(Map data) {
		List<String> names = new ArrayList<>();
		for (Object row : (List) data.get("rows")) {
			names.add(((Map) row).get("webclient.advreports.devicename") + "/" + ((Map) row).get("webclient.advreports.category"));
		}
		return names;
	}

	@Test
	public void reportsTheSelectedColumnsOfTheFilteredDevicesPageByPage() throws Exception {
		// Three devices, two Servers and one Router, whose display names sort Alpha, Beta, Gamma.
		sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME, STATUS) VALUES (7801, 'arep-a', 'Node', 'arep Alpha', 5), (7802, 'arep-b', 'Node', 'arep Beta', 1), (7803, 'arep-c', 'Node', 'arep Gamma', 5)",
				"INSERT INTO OpManagerObject (NAME, CATEGORY) VALUES ('arep-a', 'Server'), ('arep-b', 'Router'), ('arep-c', 'Server')");
		Properties page = new Properties();
		page.put("fetchFromRowNumber", "1");
		page.put("rowsToFetch", "10");

		Map all = CustomReportUtil.getInstance().getAdvancedReportData(report(null), page, false, null);
		assertEquals(List.of("arep Alpha/Server", "arep Beta/Router", "arep Gamma/Server"), names(all));

		// The filter applies to table 2, CATEGORY = Server, so Beta, the only Router, drops out
		// while the sort order is kept.
		String servers = "{\"filterCount\":1,\"filters\":{\"2\":[{\"filterId\":\"1\",\"columnName\":\"CATEGORY\",\"operator\":\"=\",\"value\":\"Server\"}]}}";
		assertEquals(List.of("arep Alpha/Server", "arep Gamma/Server"), names(CustomReportUtil.getInstance().getAdvancedReportData(report(servers), page, false, null)));

		// Rows are numbered from 1: starting at row 2 and taking one row yields the second name in
		// sort order, Beta, with the filter off again.
		page.put("fetchFromRowNumber", "2");
		page.put("rowsToFetch", "1");
		assertEquals(List.of("arep Beta/Router"), names(CustomReportUtil.getInstance().getAdvancedReportData(report(null), page, false, null)));
	}

	@Test
	public void offersTheDevicesPerformanceAndAvailabilityColumns() throws Exception {
		// the performance monitors are read joined with the AD, Exchange and MSSQL graph tables; the availability columns follow
		if (com.adventnet.nms.util.NmsUtil.relapi == null) {
			com.adventnet.nms.util.NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		// idVsData maps each group name to a list of column maps whose value entry is the column
		// name; containsAll ignores other columns and their order.
		Map idVsData = (Map) new AdvancedReportsUtil().getModuleData("1").get("idVsData");
		List<String> names = new ArrayList<>();
		for (Object column : (List) idVsData.get("Availability Monitors")) {
			names.add(String.valueOf(((Map) column).get("value")));
		}
		assertEquals(true, names.containsAll(List.of("Packet_Loss", "ResponseTime")));
	}
}
