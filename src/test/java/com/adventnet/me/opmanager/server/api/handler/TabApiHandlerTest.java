/*
 * Calls TabApiHandler.getTabViewDetails with proxied servlet objects for two tabs and parses the
 * printed JSON object. The maps case reuses the business-view user and the cleanup of
 * APIDBUtilBVScopeTest, so that fixture decides the single view name and device count expected
 * here. The IP SLA case seeds an administrator login and four ManagedObject rows spread over two
 * probe IDs.
 */
package com.adventnet.me.opmanager.server.api.handler;

import static org.junit.Assert.assertEquals;

import com.adventnet.me.opmanager.server.api.APIDBUtilBVScopeTest;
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

/** The IP SLA tab counts the monitors of each type of the probe asked for, those of other probes left out; the maps tab lists a business view user's own views. */
public class TabApiHandlerTest {

	@After
	public void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM ManagedObject WHERE NAME LIKE 'tahTest%'", "DELETE FROM AaaUser WHERE USER_ID = 990601");
		// A throwaway APIDBUtilBVScopeTest instance runs that class's cleanup, which also removes
		// the rows bvUser adds.
		new APIDBUtilBVScopeTest().cleanUp();
	}

	@Test
	public void mapsTabListsTheBusinessViewsOfTheUser() throws Exception {
		// Cleans first so that leftovers from a failed run cannot add a second view.
		cleanUp();
		APIDBUtilBVScopeTest.bvUser();
		JSONArray views = call(Map.of("tabName", "maps")).getJSONArray("bvDetails");
		assertEquals(1, views.length());
		assertEquals("bvScopeTest_bview.netmap", views.getJSONObject(0).getString("name"));
		assertEquals(1, views.getJSONObject(0).getInt("deviceCount"));
	}

	@Test
	public void ipslaMonitorsCountedByTypeForTheProbe() throws Exception {
		// a server always has its administrator, whom a request without a user runs as
		TestDb.sql("DELETE FROM ManagedObject WHERE NAME LIKE 'tahTest%'", "DELETE FROM AaaUser WHERE USER_ID = 990601",
				"INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (990601, 'tah-admin')", "INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (990601, 990601, 'tah-admin')",
				"INSERT INTO ManagedObject (MOID, NAME, TYPE, STATUS, PROBEID) VALUES "
						+ "(99007701, 'tahTest-voip1', 'VoIP', 5, 990077), (99007702, 'tahTest-voip2', 'VoIP', 1, 990077),"
						+ "(99007703, 'tahTest-wan1', 'WAN', 5, 990077), (99007704, 'tahTest-voip3', 'VoIP', 5, 990078)");
		// Probe 990077 has two VoIP objects, with statuses 5 and 1, so status does not filter
		// them, and one WAN object. The VoIP object under 990078 must not be counted, giving 2 and
		// 1. The probe is passed as selCustomerID.
		JSONObject counts = call(Map.of("tabName", "ipsla", "subTab", "counter", "selCustomerID", "990077"));
		assertEquals(2, counts.getInt("VoIP"));
		assertEquals(1, counts.getInt("WAN"));
		// A type with no objects is still present, with zero.
		assertEquals(0, counts.getInt("Video"));
	}

	private static JSONObject call(Map<String, String> parameters) throws Exception {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
				(p, m, a) -> "getParameter".equals(m.getName()) ? parameters.get((String) a[0]) : null);
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class[] { HttpServletResponse.class },
				(p, m, a) -> "getWriter".equals(m.getName()) ? writer : null);
		new TabApiHandler().getTabViewDetails(new APIRequestParams(request, response, "json", "/tab", "getTabViewDetails"), request, response);
		writer.flush();
		return new JSONObject(out.toString());
	}
}
