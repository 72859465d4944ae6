/*
 * Writes 24 hourly rows for poll 770001 straight into STATSDATA_HOURLY, asks
 * ZiaAPIHandler.getZiaInsights for them and checks the first entry of the insights array. The
 * assertions sit in check so the test can wrap them in try/finally and always delete the rows of
 * both poll IDs. Poll 770002 never gets rows, so it exercises the no-data answer.
 */
package com.adventnet.me.opmanager.server.api.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.api.APIRequestParams;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The insights of a monitor's hourly data: the lowest and highest value with their times, a rising
 * trend, and the one value far from the rest; a monitor without data gets an error answer.
 */
public class ZiaAPIHandlerTest {

	@Test
	public void insightsOfTheHourlyDataOfAMonitor() throws Exception {
		// the hourly data table as the schema registers it in MetaTable (STATSDATA_HOURLY, open since the start)
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM STATSDATA_HOURLY WHERE POLLID IN (770001, 770002)");
			StringBuilder rows = new StringBuilder();
			// Hour h holds 10 + h, running from 10 at h = 0 to 33 at h = 23, except hour 12, which
			// holds 500 instead of 22. TTIME is h hours in milliseconds from zero.
			for (int h = 0; h < 24; h++) {
				double value = h == 12 ? 500 : 10 + h;
				// The comma goes in only once the builder is non-empty, so the single INSERT below
				// gets a clean list of 24 row tuples.
				rows.append(rows.length() > 0 ? "," : "").append("(770001, ").append(h * 3600000L).append(", ").append(value).append(", 0, 0, 'cpu')");
			}
			st.execute("INSERT INTO STATSDATA_HOURLY (POLLID, TTIME, VAL, MINVALUE, MAXVALUE, INSTANCE) VALUES " + rows);
		}

		try {
			check();
		} finally {
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
				st.execute("DELETE FROM STATSDATA_HOURLY WHERE POLLID IN (770001, 770002)");
			}
		}
	}

	private static void check() throws Exception {
		// The range 0 to 90000000 ms is 25 hours and covers the last row at 23 * 3600000 =
		// 82800000, so all 24 rows count.
		JSONObject answer = call(Map.of("pollId", "770001", "fromTime", "0", "toTime", "90000000"));
		JSONObject insight = answer.getJSONArray("insights").getJSONObject(0);
		assertEquals(24, insight.getInt("count"));
		// The minimum is the first row, value 10 at time 0. The maximum is the injected 500.
		assertEquals(10.0, insight.getJSONObject("minimum").getDouble("value"), 0);
		assertEquals(0L, insight.getJSONObject("minimum").getLong("time"));
		assertEquals(500.0, insight.getJSONObject("maximum").getDouble("value"), 0);
		// Only the 500 at hour 12 stands far from the run of 10 to 33, so there is exactly one
		// outlier, at 43200000 ms.
		assertEquals(1, insight.getJSONArray("outliers").length());
		assertEquals(12 * 3600000L, insight.getJSONArray("outliers").getJSONObject(0).getLong("time"));
		// The other values rise by one each hour, so the trend is increasing despite the spike.
		assertEquals("increasing", insight.getString("trend"));

		JSONObject none = call(Map.of("pollId", "770002", "fromTime", "0", "toTime", "90000000"));
		// No structure is asserted for the error, only the text No data somewhere in the
		// serialised body.
		assertTrue(none.toString(), none.toString().contains("No data"));
	}

	private static JSONObject call(Map<String, String> parameters) throws Exception {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
				(p, m, a) -> "getParameter".equals(m.getName()) ? parameters.get((String) a[0]) : null);
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class[] { HttpServletResponse.class },
				(p, m, a) -> "getWriter".equals(m.getName()) ? writer : null);
		new ZiaAPIHandler().getZiaInsights(new APIRequestParams(request, response, "json", "/zia", "getZiaInsights"), request, response);
		writer.flush();
		return new JSONObject(out.toString());
	}
}
