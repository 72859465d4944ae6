/*
 * Builds an advanced inventory report of two devices with three columns. Through
 * NCMInventoryColumnMgr.addDeviceFilter it stores a device filter that selects only the first
 * device and links that filter to the report. It then runs the query from getAdvReportSQ and
 * expects exactly one row, with that device's hostname, vendor and model. The request given to
 * addDeviceFilter is a dynamic proxy that answers getParameter from a map, and tearDown deletes
 * every created row by the ids kept in the fields.
 */
package com.adventnet.ncm.reporting.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.api.ApiRequestParams;

import java.io.File;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;

/**
 * Advanced inventory report: a device filter of chosen devices is stored, and the report built on it
 * reads the report's columns of those devices only.
 */
public class NCMInventoryColumnMgrTest {

	/**
	 * The user id set on the API call and passed to getAdvReportSQ.
	 */
	private static final long LOGIN = 1L;
	/**
	 * Ids of the two devices, kept as fields because tearDown deletes by them.
	 */
	private final long[] resources = new long[2];
	private long template;
	private long vendor;
	private long personality;
	private long report;

	/**
	 * Runs an INSERT ... RETURNING and returns the one generated id. Only the result set is
	 * closed, so the statement can run the next insert.
	 */
	private static long id(Statement st, String sql) throws Exception {
		try (ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@After
	public void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Filters are deleted through NCMAdvReportFilters while the report row still exists,
			// and only then the report itself.
			st.execute("DELETE FROM NCMDeviceFilters WHERE FILTER_ID IN (SELECT FILTER_ID FROM NCMAdvReportFilters WHERE REPORTID = " + report + ")");
			st.execute("DELETE FROM NCMAdvancedReports WHERE REPORTID = " + report);
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID IN (" + resources[0] + ", " + resources[1] + ")");
			st.execute("DELETE FROM NCMDeviceTemplate WHERE DEVICETEMPLATEID = " + template);
			st.execute("DELETE FROM NCMVendor WHERE VENDORID = " + vendor);
			st.execute("DELETE FROM NCMPersonality WHERE PERSONALITYID = " + personality);
		}
	}

	@Test
	public void aReportReadsItsColumnsOfTheFilteredDevices() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			template = id(st, "INSERT INTO NCMDeviceTemplate (TEMPLATENAME) VALUES ('adv-report-test') RETURNING DEVICETEMPLATEID");
			vendor = id(st, "INSERT INTO NCMVendor (VENDORNAME) VALUES ('adv-report-vendor') RETURNING VENDORID");
			personality = id(st, "INSERT INTO NCMPersonality (PERSONALITYNAME, DISPLAYNAME) VALUES ('adv-report-test', 'Router') RETURNING PERSONALITYID");
			st.execute("INSERT INTO NCMVendorDevice (DEVICETEMPLATEID, VENDORID) VALUES (" + template + ", " + vendor + ")");
			for (int i = 0; i < 2; i++) {
				// Device i gets the name adv-report-i, address 127.0.0.(i+1) and model Mi, with
				// its id one above the current maximum.
				resources[i] = id(st, "INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS, MODEL) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'adv-report-" + i
						+ "', '127.0.0." + (i + 1) + "', 'M" + i + "' FROM NCMResource RETURNING RESOURCEID");
				st.execute("INSERT INTO NCMResourcesInfo (RESOURCEID, DEVICETEMPLATEID) VALUES (" + resources[i] + ", " + template + ")");
			}
			// Only the first device gets the Router personality.
			st.execute("INSERT INTO NCMDevicePersonality (RESOURCEID, DEVICETEMPLATEID, PERSONALITYID) VALUES (" + resources[0] + ", " + template + ", " + personality + ")");
			report = id(st, "INSERT INTO NCMAdvancedReports (NAME, TYPE) VALUES ('adv-report-test', 'inventory') RETURNING REPORTID");
			// order is quoted because it is an SQL keyword. The column ids hostname, vendor and
			// model are the names read back from the result.
			st.execute("INSERT INTO NCMAdvReportColumns (REPORTID, COLUMN_ID, \"order\") VALUES (" + report + ", 'hostname', 1), (" + report + ", 'vendor', 2), (" + report + ", 'model', 3)");
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("filter_type", "device");
		// selected_ids is a bracketed list holding only the first device's id.
		params.put("selected_ids", "[" + resources[0] + "]");
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class },
				(p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : null);
		ApiRequestParams call = new ApiRequestParams(request, null, "json", "reports", "addDeviceFilter", null);
		call.csUId = LOGIN;

		// the column catalogue is read from the server home's conf/ncm, here the built resources, with the
		// JDK's XML parser as the start sets it
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		String home = System.getProperty("server.home");
		// From .../conf/ncm/NCMInventoryColumnDetails.xml, two getParentFile steps and one
		// getParent give the folder that holds conf, which becomes server.home.
		System.setProperty("server.home", new File(getClass().getResource("/conf/ncm/NCMInventoryColumnDetails.xml").toURI()).getParentFile().getParentFile().getParent());
		NCMInventoryColumnMgr mgr;
		try {
			// Only the getInstance call sees the changed server.home; the finally block restores
			// or clears it before the filter is added.
			mgr = NCMInventoryColumnMgr.getInstance();
		} finally {
			if (home == null) {
				System.clearProperty("server.home");
			} else {
				System.setProperty("server.home", home);
			}
		}
		// addDeviceFilter returns the new filter's id, which is linked to the report by a direct
		// insert.
		Long filter = mgr.addDeviceFilter(call);
		RelationalAPI.getInstance().execute("INSERT INTO NCMAdvReportFilters (REPORTID, FILTER_ID) VALUES (" + report + ", " + filter + ")");

		SelectQuery query = mgr.getAdvReportSQ(report, LOGIN);
		try (Connection c = RelationalAPI.getInstance().getConnection(); DataSet ds = RelationalAPI.getInstance().executeQuery(query, c)) {
			assertTrue(ds.next());
			assertEquals("adv-report-0 adv-report-vendor M0", ds.getValue("hostname") + " " + ds.getValue("vendor") + " " + ds.getValue("model"));
			// A second row would mean the unselected device had passed the filter.
			assertTrue(!ds.next());
		}
	}
}
