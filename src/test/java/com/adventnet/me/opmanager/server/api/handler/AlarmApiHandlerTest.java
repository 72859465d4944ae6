/*
 * Inserts four Event rows whose sources share the aahTest prefix, then calls
 * AlarmApiHandler.listEvents twice through proxied servlet objects and parses what it printed. The
 * first call prints a bare JSON array. The same call with isCountNeeded prints an object that
 * holds that array under List and the counts under Details. The After hook deletes every aahTest
 * row by prefix.
 */
package com.adventnet.me.opmanager.server.api.handler;

import static org.junit.Assert.assertEquals;

import com.adventnet.me.opmanager.server.api.APIRequestParams;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * The events of a device are listed newest first within the time range asked for, and counted
 * per category and severity; an event of another device or outside the range is left out.
 */
public class AlarmApiHandlerTest {

	@After
	public void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM Event WHERE SOURCE LIKE 'aahTest%'");
	}

	@Test
	public void eventsOfADeviceInTheRangeWithTheirCounts() throws Exception {
		// Deleting before inserting guards against rows from an earlier failed run. TTIME is in
		// epoch milliseconds, and the range 1700000001000 to 1700000004000 holds the first two r1
		// events. The r1 event at 1600000000000 falls before the range, and the r2 event lies
		// inside it but belongs to another device.
		TestDb.sql("DELETE FROM Event WHERE SOURCE LIKE 'aahTest%'",
				"INSERT INTO Event (SOURCE, ENTITY, CATEGORY, SEVERITY, TEXT, TTIME, EVENTTYPE, ALARMCODE) VALUES "
						+ "('aahTest-r1', 'aahTest-r1_status', 'Router', 1, 'down', 1700000002000, 'Device Down', 'DEVICE_DOWN'),"
						+ "('aahTest-r1', 'aahTest-r1_status', 'Router', 5, 'up again', 1700000003000, 'Device Up', 'DEVICE_UP'),"
						+ "('aahTest-r1', 'aahTest-r1_status', 'Router', 1, 'down long ago', 1600000000000, 'Device Down', 'DEVICE_DOWN'),"
						+ "('aahTest-r2', 'aahTest-r2_status', 'Router', 1, 'other device', 1700000002500, 'Device Down', 'DEVICE_DOWN')");

		JSONArray events = new JSONArray(call(Map.of("deviceName", "aahTest-r1", "fromTime", "1700000001000", "toTime", "1700000004000")));
		assertEquals(2, events.length());
		// The up event at ...3000 is listed before the down event at ...2000, which is
		// newest-first order.
		assertEquals("up again", events.getJSONObject(0).getString("message"));
		assertEquals("down", events.getJSONObject(1).getString("message"));

		JSONObject counted = new JSONObject(call(Map.of("deviceName", "aahTest-r1", "fromTime", "1700000001000", "toTime", "1700000004000", "isCountNeeded", "true")));
		assertEquals(2, counted.getJSONArray("List").length());
		// The two Router events have severities 1 and 5, one each, so the Router array has two
		// entries of value 1 that sum to the two listed events.
		JSONArray router = counted.getJSONObject("Details").getJSONArray("Router");
		assertEquals(2, router.length());
		int total = 0;
		for (int i = 0; i < router.length(); i++) {
			assertEquals(1, router.getJSONObject(i).getInt("value"));
			total += router.getJSONObject(i).getInt("value");
		}
		assertEquals(2, total);
	}

	private static String call(Map<String, String> parameters) throws Exception {
		// Only getParameter is answered, and a name missing from the map comes back null, as an
		// unset servlet parameter would.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
				(p, m, a) -> "getParameter".equals(m.getName()) ? parameters.get((String) a[0]) : null);
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class[] { HttpServletResponse.class },
				(p, m, a) -> "getWriter".equals(m.getName()) ? writer : null);
		new AlarmApiHandler().listEvents(new APIRequestParams(request, response, "json", "/alarm", "listEvents"), request, response);
		writer.flush();
		return out.toString();
	}
}
