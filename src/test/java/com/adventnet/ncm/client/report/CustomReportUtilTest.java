/*
 * Stores a custom report through CustomReportUtil from request parameters and reads the stored row
 * back. It then deletes that report together with a row carrying a default report's name, and
 * checks that only the default one remains. Requests are dynamic proxies that answer getParameter
 * from a map and return null for every other call. Both rows carry DESCRIPTION 'crt', which
 * tearDown uses to find them.
 */
package com.adventnet.ncm.client.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * A custom hardware report is stored with its devices and columns; deleting reports removes the
 * custom ones but never a default report.
 */
public class CustomReportUtilTest {

	@After
	public void tearDown() throws Exception {
		TestDb.sql("DELETE FROM NCMCustomReportDefinition WHERE REPORTNAME IN ('custom-report-test', 'Cisco Switch General Properties') AND DESCRIPTION = 'crt'");
	}

	private static HttpServletRequest request(Map<String, String> parameters) {
		return (HttpServletRequest) Proxy.newProxyInstance(CustomReportUtilTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> "getParameter".equals(m.getName()) ? parameters.get(a[0]) : null);
	}

	@Test
	public void customReportIsStoredAndDeletedButDefaultsStay() throws Exception {
		Map<String, String> p = new HashMap<>();
		p.put("REPORTNAME", "custom-report-test");
		p.put("DESCRIPTION", "crt");
		p.put("REPORTTYPE", "network_report");
		p.put("REPORTOPTION", "Device");
		p.put("DEVICETYPE", "Cisco IOS");
		p.put("SELECTEDDEVICES", "11,12");
		p.put("SELECTEDREPORTCOLS", "SERIALNUMBER,OSVERSION");
		assertTrue(CustomReportUtil.addCustomReportInfo(request(p), -1L, "admin"));
		List<String> rows = TestDb.rows("SELECT REPORTID, REPORTTYPE, DEVICETYPE, SELECTEDDEVICES, SELECTEDREPORTCOLUMNS FROM NCMCustomReportDefinition WHERE REPORTNAME = 'custom-report-test'");
		assertEquals(1, rows.size());
		// TestDb joins the columns with '|', so the generated REPORTID is the text before the
		// first bar.
		String id = rows.get(0).substring(0, rows.get(0).indexOf('|'));
		assertEquals(id + "|network_report|Cisco IOS|11,12|SERIALNUMBER,OSVERSION", rows.get(0));

		// The row is inserted directly with a default report's name, and deleting it is refused
		// because of that name.
		String defaultId = TestDb.rows("INSERT INTO NCMCustomReportDefinition (REPORTNAME, DESCRIPTION, REPORTTYPE) VALUES ('Cisco Switch General Properties', 'crt', 'network_report') RETURNING REPORTID").get(0);
		Map<String, String> d = new HashMap<>();
		// REPORTID takes a comma-separated list, so both ids go in one call.
		d.put("REPORTID", id + "," + defaultId);
		assertTrue(CustomReportUtil.deleteCustomReportInfo(request(d)));
		assertEquals(List.of("Cisco Switch General Properties"), TestDb.rows("SELECT REPORTNAME FROM NCMCustomReportDefinition WHERE DESCRIPTION = 'crt'"));
	}
}
