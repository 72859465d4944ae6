/*
 * Drives ReportUtil.handleDCInfo with a request built from a parameter map and checks the
 * per-account rows it writes for one view. After the first call there must be a predefined time
 * range plus the default device group. After switching the time component to custom, the
 * predefined row must be gone and a custom start and end stored. The view row is inserted first
 * and its id read back; tearDown deletes the view by name.
 */
package com.adventnet.ncm.client.report;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;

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
 * Report view settings: an account's time range for a view is stored once, then switched from a
 * predefined range to a custom one.
 */
public class ReportUtilTest {

	/**
	 * Fixed account id under which the settings rows are written and queried.
	 */
	private static final long ACCOUNT = 424242L;

	/**
	 * A dynamic proxy in which getParameter answers from the map (null for a missing name) and
	 * every other method returns null; a method with a primitive return type would therefore throw
	 * on unboxing.
	 */
	private static HttpServletRequest request(Map<String, String> params) {
		return (HttpServletRequest) Proxy.newProxyInstance(ReportUtilTest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
				(p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : null);
	}

	/**
	 * First column of the first row as a string, or null when the query returns no row; the check
	 * after the switch to custom relies on that null.
	 */
	private static String value(Statement st, String sql) throws Exception {
		try (ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@After
	public void tearDown() throws Exception {
		RelationalAPI.getInstance().execute("DELETE FROM NCMViewDC WHERE VIEW_NAME = 'view-settings-test'");
	}

	@Test
	public void aViewTimeRangeIsStoredThenSwitchedToCustom() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// the default device group, which the settings of a new view start with
			st.execute("INSERT INTO NCMDeviceGroup (DEVICE_GROUP_NAME, GLOBAL_GROUP) SELECT 'All Devices Group', TRUE WHERE NOT EXISTS (SELECT 1 FROM NCMDeviceGroup WHERE DEVICE_GROUP_NAME = 'All Devices Group')");
			// VIEW_ID is read as a string and concatenated into the later queries.
			String view = value(st, "INSERT INTO NCMViewDC (VIEW_NAME) VALUES ('view-settings-test') RETURNING VIEW_ID");
			Map<String, String> params = new HashMap<String, String>();
			params.put("CUSTOMIZE_DATA_VIEWNAME", "view-settings-test");
			// With DG_COMPONENT false, the stored group is expected to be the default group
			// ensured above.
			params.put("DG_COMPONENT", "false");
			params.put("TIMECOMPONENT", "PREDEFINED");
			params.put("PREDEFINED_TIME", "last_30_days");
			ReportUtil util = ReportUtil.getInstance();

			util.handleDCInfo(request(params), ACCOUNT);
			assertEquals("last_30_days", value(st, "SELECT TIME FROM NCMPredefinedTimeDC WHERE ACCOUNT_ID = " + ACCOUNT + " AND VIEW_ID = " + view));
			assertEquals("All Devices Group", value(st, "SELECT g.DEVICE_GROUP_NAME FROM NCMDeviceGroupDC d JOIN NCMDeviceGroup g ON g.DEVICE_GROUP_ID = d.DEVICE_GROUP_ID WHERE d.ACCOUNT_ID = " + ACCOUNT));

			// The same map is reused, so the second request keeps the view name and group flag and
			// only changes the time component.
			params.put("TIMECOMPONENT", "CUSTOM");
			// Dates are month/day/year: the check below expects the start at the first second of
			// its day and the end at the last second of its day.
			params.put("START_TIME", "12/01/2026");
			params.put("END_TIME", "12/10/2026");
			util.handleDCInfo(request(params), ACCOUNT);
			// No predefined row left for the account means the custom setting replaces the
			// predefined one rather than sitting beside it.
			assertEquals(null, value(st, "SELECT TIME FROM NCMPredefinedTimeDC WHERE ACCOUNT_ID = " + ACCOUNT));
			assertEquals("2026-12-01 00:00:00 2026-12-10 23:59:59", value(st,
					"SELECT to_char(START_TIME, 'YYYY-MM-DD HH24:MI:SS') || ' ' || to_char(END_TIME, 'YYYY-MM-DD HH24:MI:SS') FROM NCMCustomTimeDC WHERE ACCOUNT_ID = " + ACCOUNT));
		}
	}
}
