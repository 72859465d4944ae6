/*
 * Seeds a snapshot page with ID 88000 and two widgets, then sends each request through
 * SnapshotApiHandler.processRequest and parses the printed body as one JSON object. The Before
 * hook deletes and reinserts the page's rows before every test, so each test starts from the same
 * data. Besides the seeded page, one test reads a page named Server that must already exist, and
 * one asks for a name that has no page.
 */
package com.adventnet.me.opmanager.server.api.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * A snapshot page answers with its widgets in page order, each shown or hidden as the user set it
 * over the page's defaults; an unknown page gets error 5011.
 */
public class SnapshotApiHandlerTest {

	@Before
	public void page() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// The deletes run child to parent, ahead of the inserts. Disk is inserted before CPU
			// but has ROWINDEX 1, so a CPU-first answer shows the order follows the row index and
			// not insertion. The custom row for Disk sets ONDEMAND to TRUE and ENABLED to FALSE,
			// against its defaults of FALSE and TRUE.
			for (String s : new String[] { "DELETE FROM CustomSnapAssociation WHERE ASSOCIATIONID IN (880001, 880002)",
					"DELETE FROM SnapshotAssociation WHERE SNAPSHOTID = 88000", "DELETE FROM Snapshot WHERE SNAPSHOTID = 88000",
					"INSERT INTO Snapshot (SNAPSHOTID, SNAPSHOTNAME, DESCRIPTION, MAXCOLUMNS, YSCALE, TIMESELECTIONNEEDED) VALUES (88000, 'TestServer', 'server page', 3, 2, TRUE)",
					"INSERT INTO SnapshotAssociation (ASSOCIATIONID, SNAPSHOTID, WIDGETNAME, TABNAME, ROWINDEX, COLUMNINDEX, ONDEMAND, ENABLED) VALUES "
							+ "(880002, 88000, 'Disk', 'Summary', 1, 0, FALSE, TRUE), (880001, 88000, 'CPU', 'Summary', 0, 0, FALSE, TRUE)",
					"INSERT INTO CustomSnapAssociation (ASSOCIATIONID, ONDEMAND, ENABLED, NAME, DEVICEID) VALUES (880002, TRUE, FALSE, 'Disk', -1)" }) {
				st.execute(s);
			}
		}
	}

	@Test
	public void pageWithItsWidgetsAsTheUserSetThem() throws Exception {
		JSONObject page = call(Map.of("snapshotName", "TestServer"));
		// The ID comes back as the string 88000, not as a number.
		assertEquals("88000", page.getString("snapshotID"));
		assertEquals(3, page.getInt("maxColumns"));
		assertTrue(page.getBoolean("timeSelectionNeeded"));
		JSONArray widgets = page.getJSONArray("snapList");
		assertEquals(2, widgets.length());
		assertEquals("CPU", widgets.getJSONObject(0).getString("widgetName"));
		assertTrue(widgets.getJSONObject(0).getBoolean("enable"));
		assertEquals("Disk", widgets.getJSONObject(1).getString("widgetName"));
		assertFalse("the user's choice wins over the default", widgets.getJSONObject(1).getBoolean("enable"));
		assertTrue(widgets.getJSONObject(1).getBoolean("ondemand"));
	}

	@Test
	public void shippedDevicePageHasItsWidgets() throws Exception {
		// Server is not seeded here. The test relies on that page already being in the database
		// with three widgets, Availability first on the Summary tab.
		JSONArray widgets = call(Map.of("snapshotName", "Server")).getJSONArray("snapList");
		assertEquals(3, widgets.length());
		assertEquals("Availability", widgets.getJSONObject(0).getString("widgetName"));
		assertEquals("Summary", widgets.getJSONObject(0).getString("tab"));
	}

	@Test
	public void unknownPageIsAnError() throws Exception {
		// An unknown name still yields a parseable JSON body, with the failure carried in an error
		// object rather than thrown.
		JSONObject answer = call(Map.of("snapshotName", "NoSuchPage"));
		assertEquals(5011, answer.getJSONObject("error").getInt("code"));
	}

	private static JSONObject call(Map<String, String> parameters) throws Exception {
		// Unlike the other handler tests, this request also answers getRequestURI and
		// getContextPath. The handler is entered through processRequest with the JSON snapshot
		// path and an empty context, not through a prebuilt APIRequestParams.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[] { HttpServletRequest.class }, (p, m, a) -> {
			switch (m.getName()) {
				case "getParameter": return parameters.get((String) a[0]);
				case "getRequestURI": return "/api/json/snapshot/getSnapList";
				case "getContextPath": return "";
				default: return null;
			}
		});
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class[] { HttpServletResponse.class },
				(p, m, a) -> "getWriter".equals(m.getName()) ? writer : null);
		new SnapshotApiHandler().processRequest(request, response);
		writer.flush();
		return new JSONObject(out.toString());
	}
}
