/*
 * These tests check the schedule API against a schedule saved directly through ScheduleUtil.
 * Before each test, leftovers are removed and TestSchA is saved: a daily custom report for source
 * "5" at 10:30 in the default zone, with one IP criterion and one TCP-flags criterion. Its ID is
 * kept and the "UserRole" thread-local is set. One test reads the schedule back with
 * getSchProfileInfo, and the other tries to add a clashing schedule with scheduleConfig.
 */
package com.adventnet.netflow.api.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.credential.NFACredentialThreadLocal;
import com.adventnet.netflow.schedule.ScheduleBean;
import com.adventnet.netflow.schedule.ScheduleCriteria;
import com.adventnet.netflow.schedule.ScheduleUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A saved custom schedule reads back through the API with its filters; a second schedule of the
 * same report for the same interface at the same time is refused.
 */
public class ScheduleApiHandlerTest {

	/**
	 * JUnit 4 makes a new instance for each test method, so this is set fresh by each run of
	 * schedule().
	 */
	private long id;

	@Before
	public void schedule() throws Exception {
		// Cleanup also runs first here, so rows left by a run that stopped part way do not clash
		// with the new save.
		removeSchedules();
		String zone = TimeZone.getDefault().getID();
		ScheduleBean b = new ScheduleBean("TestSchA", "daily traffic", "interface", "daily", "ops@localhost");
		b.setTimeZone(zone);
		b.setReportType("cust");
		b.setMatCriteria("AND");
		b.setReportConstant(1);
		b.setRepDate("2026-12-18");
		// The time 10:30 matches the hour and minute the clash test sends.
		b.setRepGenTime(10, 30, 0, zone);
		Vector<String> src = new Vector<String>();
		src.add("5");
		b.setSource(src);
		b.addIPCriteria(new ScheduleCriteria("SrcEntNet", "10.0.0.0", "255.0.0.0", "true", false));
		// The value 18 is 0x12, the TCP ACK (16) and SYN (2) bits, which is why it reads back as
		// "ACK, SYN".
		b.setCriteria(new ScheduleCriteria("TCP_FLAGS", "18", "false", true));
		// Saving the schedule sets the ID that getScheduleID returns on the next line.
		new ScheduleUtil().execute(b);
		id = b.getScheduleID();
		NFACredentialThreadLocal.set("UserRole", 0L);
	}

	@After
	public void removeSchedules() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM ScheduleDetails WHERE SCHEDULE_NAME IN ('TestSchA', 'TestSchB')");
			st.execute("DELETE FROM Schedule WHERE SCHEDULE_NAME IN ('TestSchA', 'TestSchB')");
		}
	}

	@Test
	public void savedScheduleReadsBackWithItsFilters() throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("SchID", String.valueOf(id));
		JSONObject info = call("getSchProfileInfo", p).getJSONObject("data");
		assertEquals("TestSchA", info.getString("name"));
		assertEquals("yesterday", info.getString("TimeFrame"));
		assertFalse(info.getBoolean("isAllDeviceSelected"));
		JSONArray ip = info.getJSONArray("ipList");
		assertEquals(2, ip.length());
		// The IP criterion reads back as a six-element array, with null at index 4 and "false" at
		// index 5.
		assertEquals("[\"SrcEntNet\",\"true\",\"10.0.0.0\",\"255.0.0.0\",null,\"false\"]", ip.getJSONArray(0).toString());
		assertEquals("ACK, SYN", ip.getJSONArray(1).getString(2));
		// For the flags entry, index 5 holds "true" rather than the IP entry's "false".
		assertEquals("true", ip.getJSONArray(1).getString(5));
	}

	@Test
	public void sameReportAtTheSameTimeIsRefused() throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("task", "add");
		p.put("SchName", "TestSchB");
		p.put("SchType", "daily");
		p.put("ReportType", "cust");
		p.put("DevType", "interface");
		p.put("DeviceID", "[5]");
		p.put("hour", "10");
		p.put("minute", "30");
		p.put("TimeZone", TimeZone.getDefault().getID());
		// The zone is sent under both spellings of the parameter name.
		p.put("timezone", TimeZone.getDefault().getID());
		JSONObject answer = call("scheduleConfig", p);
		// The first request is refused for the time clash.
		assertEquals("Schedule message 11", answer.getJSONObject("error").getString("message"));
		p.put("minute", "45");
		// At 10:45 there is no time clash, but this name differs from the saved 'TestSchA' only in
		// case. It is still refused, so names are compared without regard to case.
		p.put("SchName", "testscha");
		answer = call("scheduleConfig", p);
		assertEquals("Schedule message 6", answer.getJSONObject("error").getString("message"));
	}

	private static JSONObject call(String method, Map<String, String> parameters) throws Exception {
		// Like the billing helper, this one answers only getParameter, the URI and the context
		// path, and every other request call returns null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[] { HttpServletRequest.class }, (pr, m, a) -> {
			switch (m.getName()) {
				case "getParameter": return parameters.get((String) a[0]);
				case "getRequestURI": return "/api/json/nfaschedule/" + method;
				case "getContextPath": return "";
				default: return null;
			}
		});
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class[] { HttpServletResponse.class },
				(pr, m, a) -> "getWriter".equals(m.getName()) ? writer : null);
		new ScheduleApiHandler().processRequest(request, response);
		writer.flush();
		return new JSONObject(out.toString());
	}
}
