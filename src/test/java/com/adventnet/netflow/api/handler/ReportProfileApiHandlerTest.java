/*
 * These tests check the report profile API against flows written straight into a raw table. Before
 * each test, a raw table for device 9101 is created, registered in RawMetaTable and filled with
 * six flows. A TCP-only include filter is saved, then a profile on interface 910101 for a one-hour
 * window from T. The tests call getProfileData and filter through proxy request and response
 * objects. After each test, the table and every saved row are removed.
 */
package com.adventnet.netflow.api.handler;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.reportfilter.ReportFilterBean;
import com.adventnet.netflow.reportfilter.ReportFilterUtil;
import com.adventnet.netflow.reportfilter.ReportProfileBean;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A report profile's application report sums the raw flows of its interface, in its time window,
 * that pass its filter (TCP only): the other interface, the UDP flow and the flow after the
 * window are left out.
 */
public class ReportProfileApiHandlerTest {

	/**
	 * T is a base instant in epoch milliseconds, and every flow time and window edge is an offset
	 * from it. It is a whole number of minutes (29,950,000 of them), so formatting it to the
	 * minute loses nothing.
	 */
	private static final long T = 1797000000000L;

	@Before
	public void flows() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// The new table copies the columns of RawFlowTemplate, and RawMetaTable ties it to
			// device 9101 from one hour before T. The flows are arranged so that each one except
			// the first three should drop out. The UDP DNS flow fails the filter. The SSH flow
			// enters on index 2, which is the lan interface. The 9000-octet HTTP flow is two hours
			// after T, past the window's end.
			for (String s : new String[] { "DELETE FROM ReportProfile WHERE PROFILE_NAME = 'TestTcpProf'", "DELETE FROM FilterToCriteriaMap WHERE FILTER_ID IN (SELECT FILTER_ID FROM FilterDetails WHERE FILTER_NAME = 'TestTcpOnly')",
					"DELETE FROM FilterDetails WHERE FILTER_NAME = 'TestTcpOnly'", "DELETE FROM RawMetaTable WHERE DEVICE_ID = 9101", "DELETE FROM NetFlow_Router WHERE ROUTER_ID = 9101",
					"DROP TABLE IF EXISTS raw_test_9101", "CREATE TABLE raw_test_9101 (LIKE RawFlowTemplate)",
					"INSERT INTO RawMetaTable (LOOKUP_TABLENAME, DEVICE_ID, START_INDEX, END_INDEX) VALUES ('raw_test_9101', 9101, " + (T - 3600000) + ", -1)",
					"INSERT INTO NetFlow_Router (ROUTER_ID, ROUTER_IP, ROUTER_NAME) VALUES (9101, '127.0.0.1', 'edge')",
					"INSERT INTO NetFlow_Interface (INTERFACE_ID, ROUTER_ID, INTERFACE_INDEX, LINK_NAME) VALUES (910101, 9101, 1, 'wan'), (910102, 9101, 2, 'lan')",
					"INSERT INTO raw_test_9101 (SIP, DIP, SPORT, DPORT, PROTOCOL, TOS, APP, IINTF, OINTF, OCTETS, PACKETS, LASTON) VALUES "
							+ "('10.0.0.1', '10.0.1.1', 40000, 80, 6, 0, 'HTTP', 1, 2, 3000, 3, " + (T + 60000) + "),"
							+ "('10.0.0.2', '10.0.1.1', 40001, 80, 6, 0, 'HTTP', 1, 2, 2000, 2, " + (T + 120000) + "),"
							+ "('10.0.0.1', '10.0.1.2', 40002, 21, 6, 0, 'FTP', 1, 2, 1000, 1, " + (T + 180000) + "),"
							+ "('10.0.0.1', '10.0.1.3', 40003, 53, 17, 0, 'DNS', 1, 2, 700, 1, " + (T + 240000) + "),"
							+ "('10.0.0.9', '10.0.1.1', 40004, 22, 6, 0, 'SSH', 2, 1, 500, 1, " + (T + 60000) + "),"
							+ "('10.0.0.1', '10.0.1.1', 40005, 80, 6, 0, 'HTTP', 1, 2, 9000, 9, " + (T + 7200000) + ")" }) {
				st.execute(s);
			}
		}
		// The protocol list [6] means TCP (IANA protocol 6), so the UDP flow (protocol 17) is
		// excluded.
		ReportFilterBean tcp = new ReportFilterBean("TestTcpOnly", "include", new ArrayList<Object>(Arrays.asList(6L)), new Hashtable(), new Hashtable(), new ArrayList(), new Hashtable());
		// Saving the filter sets the ID that getReportFilterID reads below.
		ReportFilterUtil.getInstance().execute(tcp, false);
		Vector<String> intf = new Vector<String>();
		intf.add("910101");
		ReportProfileBean p = new ReportProfileBean("TestTcpProf", intf, -1, new ArrayList<Object>(Arrays.asList(1L)), 11, false, "true");
		// The format uses the default time zone, and the request sends the same zone, so the
		// window the handler reads matches T to T plus one hour.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		p.setStartTime(f.format(T));
		p.setEndTime(f.format(T + 3600000));
		p.setAssociatedFilterIDs(new ArrayList<Long>(Arrays.asList(tcp.getReportFilterID())));
		// This saves the profile under 'TestTcpProf', the name the test looks it up by.
		ReportFilterUtil.getInstance().ExecuteForProfileDetails(p, false);
	}

	@After
	public void dropFlows() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM RawMetaTable WHERE DEVICE_ID = 9101");
			st.execute("DROP TABLE IF EXISTS raw_test_9101");
			// the profile and filter the test saved, and its router
			String profile = "SELECT PROFILE_ID FROM ReportProfile WHERE PROFILE_NAME = 'TestTcpProf'";
			// ReportProfile is deleted last because each earlier delete finds its rows through a
			// subquery on ReportProfile.
			for (String t : new String[] {"ReportProfileDetails", "ReportProfileFilter", "ReportProfileInterface", "ReportProfileReport", "ReportProfile"}) {
				st.execute("DELETE FROM " + t + " WHERE PROFILE_ID IN (" + profile + ")");
			}
			// The criteria map rows go before FilterDetails for the same reason.
			// 'TestNoSuchFilter' is included in case the modify test saved it anyway.
			st.execute("DELETE FROM FilterToCriteriaMap WHERE FILTER_ID IN (SELECT FILTER_ID FROM FilterDetails WHERE FILTER_NAME IN ('TestTcpOnly', 'TestNoSuchFilter'))");
			st.execute("DELETE FROM FilterDetails WHERE FILTER_NAME IN ('TestTcpOnly', 'TestNoSuchFilter')");
			// Interfaces are removed before their router.
			st.execute("DELETE FROM NetFlow_Interface WHERE ROUTER_ID = 9101");
			st.execute("DELETE FROM NetFlow_Router WHERE ROUTER_ID = 9101");
		}
	}

	@Test
	public void applicationsOfTheProfilesFlows() throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("ProfileName", "TestTcpProf");
		p.put("ReportType", "Application");
		p.put("Data", "IN");
		p.put("TimeZone", TimeZone.getDefault().getID());
		JSONArray data = call("getProfileData", p).getJSONObject("data").getJSONArray("data");
		// Only HTTP and FTP pass, so the list is those two plus an "Others" entry.
		assertEquals(3, data.length());
		assertEquals("HTTP", data.getJSONObject(0).getString("Name"));
		// HTTP counts 3000 + 2000 = 5000 of 6000 octets in total, which is 83.3, reported as 83.
		// FTP's 1000 gives 16.7, reported as 17.
		assertEquals(83, data.getJSONObject(0).getLong("util"));
		assertEquals("FTP", data.getJSONObject(1).getString("Name"));
		assertEquals(17, data.getJSONObject(1).getLong("util"));
		assertEquals("Others", data.getJSONObject(2).getString("Name"));
		// No other application passes, so "Others" is 0.
		assertEquals(0, data.getJSONObject(2).getLong("util"));
	}

	@Test
	public void modifyOfAnUnknownFilterIsRefused() throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("filterName", "TestNoSuchFilter");
		p.put("filterType", "include");
		p.put("Task", "modify");
		p.put("Application", "[]");
		// Modifying a filter name that was never saved fails with this message in the error
		// object.
		assertEquals("The filter does not exist", call("filter", p).getJSONObject("error").getString("message"));
	}

	/**
	 * Unlike the other handlers' helpers, this one also answers getParameterMap, with each value
	 * wrapped in a one-element array, and getSession. The session's methods all return null.
	 */
	private static JSONObject call(String method, Map<String, String> parameters) throws Exception {
		HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] { HttpSession.class }, (pr, m, a) -> null);
		Map<String, String[]> map = new HashMap<String, String[]>();
		parameters.forEach((k, v) -> map.put(k, new String[] { v }));
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[] { HttpServletRequest.class }, (pr, m, a) -> {
			switch (m.getName()) {
				case "getParameter": return parameters.get((String) a[0]);
				case "getParameterMap": return map;
				case "getSession": return session;
				case "getRequestURI": return "/api/json/nfareportprofile/" + method;
				case "getContextPath": return "";
				default: return null;
			}
		});
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class[] { HttpServletResponse.class },
				(pr, m, a) -> "getWriter".equals(m.getName()) ? writer : null);
		new ReportProfileApiHandler().processRequest(request, response);
		writer.flush();
		return new JSONObject(out.toString());
	}
}
