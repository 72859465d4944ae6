/*
 * Drives SPMRequestHandler.processRequest with proxy servlet objects and parses the JSON it
 * writes. call builds a request for /api/json/spm/<method> with an empty context path and
 * parameters from a map. The response offers only getWriter, backed by a StringWriter whose text
 * call returns. The first test inserts a switch and its summary row and checks the counts, then
 * asks for an unknown name; the second test sends no parameters. Both expect an "error" key in the
 * answer when no switch is found.
 */
package com.adventnet.netutils.api.spm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * A switch-port-mapper API request (.../api/json/spm/getSwitchSummary) is answered with the switch's
 * port counts from its rows; an unknown switch gets the error answer.
 */
public class SPMRequestHandlerTest
{
	/**
	 * Stays -1 until the first test stores the generated CONFIG_ID. In the other test, tearDown
	 * therefore deletes rows with CONFIG_ID -1.
	 */
	private long configId = -1;

	@After
	public void tearDown() throws Exception
	{
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement())
		{
			st.execute("DELETE FROM SPMSummary WHERE CONFIG_ID = " + configId);
			st.execute("DELETE FROM SPMInputConfig WHERE CONFIG_ID = " + configId);
		}
	}

	private static String call(String method, final Map<String, String> params) throws Exception
	{
		final String uri = "/api/json/spm/" + method;
		// Only these three request methods answer; every other method, including headers and the
		// HTTP method, returns null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(SPMRequestHandlerTest.class.getClassLoader(), new Class[] {HttpServletRequest.class}, (p, m, a) -> {
			switch (m.getName())
			{
				case "getRequestURI":
					return uri;
				case "getContextPath":
					return "";
				case "getParameter":
					// a[0] is the parameter name, and names missing from the map give null, as an
					// absent servlet parameter does.
					return params.get(a[0]);
				default:
					return null;
			}
		});
		final StringWriter body = new StringWriter();
		final PrintWriter writer = new PrintWriter(body);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(SPMRequestHandlerTest.class.getClassLoader(), new Class[] {HttpServletResponse.class},
				(p, m, a) -> "getWriter".equals(m.getName()) ? writer : null);
		new SPMRequestHandler().processRequest(request, response);
		// Flushing makes sure everything printed reaches the StringWriter before its text is read.
		writer.flush();
		return body.toString();
	}

	@Test
	public void switchSummaryComesFromTheSwitchRows() throws Exception
	{
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement())
		{
			// executeQuery is used for the insert because RETURNING yields the new CONFIG_ID as a
			// result row.
			try (ResultSet rs = st.executeQuery("INSERT INTO SPMInputConfig (SWITCHNAME, SNMP_VERSION, STATUS, LAST_SCAN_TIME) VALUES ('spm-test-switch', 2, 1, 1700000000000) RETURNING CONFIG_ID"))
			{
				rs.next();
				configId = rs.getLong(1);
			}
			// The counts add up: 30 used + 16 available + 2 transient = 48 total. Only the first
			// three are checked against the answer.
			st.execute("INSERT INTO SPMSummary (CONFIG_ID, TOTAL, USED, AVAILABLE, TRANSIENT) VALUES (" + configId + ", 48, 30, 16, 2)");
		}
		Map<String, String> params = new HashMap<String, String>();
		// The parameter is named switchIP but carries the switch name, and the lookup is expected
		// to match on SWITCHNAME.
		params.put("switchIP", "spm-test-switch");
		JSONObject summary = new JSONObject(call("getSwitchSummary", params));
		assertEquals("spm-test-switch", summary.getString("switch-name"));
		assertEquals("48", summary.getString("total-count"));
		assertEquals("30", summary.getString("used-count"));
		assertEquals("16", summary.getString("available-count"));

		params.put("switchIP", "spm-test-no-such-switch");
		JSONObject error = new JSONObject(call("getSwitchSummary", params));
		assertTrue(error.toString(), error.has("error"));
	}

	@Test
	public void switchSummaryWithoutASwitchGetsTheErrorAnswer() throws Exception
	{
		String answer = call("getSwitchSummary", new HashMap<String, String>());
		// The length check comes first, so an empty answer fails this assertion with the answer as
		// its message instead of making JSONObject throw.
		assertTrue(answer, answer.length() > 0 && new JSONObject(answer).has("error"));
	}
}
