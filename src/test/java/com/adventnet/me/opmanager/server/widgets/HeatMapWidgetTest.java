/*
 * Each test runs against a fixture built in @Before: an NFA widget type with its widget and
 * association, a flow router with three interfaces, and three alarms, all keyed from ID.
 * statusById runs the widget with an optional severity parameter and maps each of this fixture's
 * interface ids to its status string. The test compares the unfiltered map with a filtered one.
 */
package com.adventnet.me.opmanager.server.widgets;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testsupport.TestDb;

/**
 * A heat map widget of the flow module shows its managed interfaces, each in the severity of its
 * worst open traffic alarm (Clear without one); the severity asked for narrows the list.
 */
public class HeatMapWidgetTest {

	private static final long ID = 990611;

	/**
	 * Runs both before and after each test, so the fixed IDs never meet leftovers from an earlier
	 * run.
	 */
	private static void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM Alert WHERE ENTITY LIKE 'c6heat%'", "DELETE FROM NetFlow_Router WHERE ROUTER_ID = " + ID,
				"DELETE FROM Widget WHERE WIDGETID = " + ID, "DELETE FROM WidgetType WHERE TYPEID = " + ID);
	}

	@Before
	public void rows() throws Exception {
		cleanUp();
		// Interface ID+2 has STATE 1 and is expected to be absent. ID has two NFA_TRAFFIC alarms
		// (severities 3 and 1). ID+1 has only an IF_UTIL_UP alarm, which is not a traffic alarm,
		// so it is expected to stay Clear.
		TestDb.sql("INSERT INTO WidgetType (TYPEID, TYPENAME, MODULE) VALUES (" + ID + ", 'c6heatType', 'NFA')",
				"INSERT INTO Widget (WIDGETID, WIDGETNAME, TYPEID) VALUES (" + ID + ", 'InterfaceHeatMap', " + ID + ")",
				"INSERT INTO WidgetAssociation (ASSOCIATIONID, WIDGETID, NAME) VALUES (" + ID + ", " + ID + ", 'flow heat map')",
				"INSERT INTO NetFlow_Router (ROUTER_ID, ROUTER_IP, ROUTER_DISPLAYNAME) VALUES (" + ID + ", '127.0.0.1', 'c6edge')",
				"INSERT INTO NetFlow_Interface (INTERFACE_ID, ROUTER_ID, INTERFACE_INDEX, LINK_NAME, STATE) VALUES (" + ID + ", " + ID + ", 1, 'wan', 0), ("
						+ (ID + 1) + ", " + ID + ", 2, 'lan', 0), (" + (ID + 2) + ", " + ID + ", 3, 'off', 1)",
				"INSERT INTO Alert (ID, ENTITY, SOURCE, SEVERITY, EVENTTYPE) VALUES (" + ID + ", 'c6heat1', '" + ID + "', 3, 'NFA_TRAFFIC'), ("
						+ (ID + 1) + ", 'c6heat2', '" + ID + "', 1, 'NFA_TRAFFIC'), (" + (ID + 2) + ", 'c6heat3', '" + (ID + 1) + "', 2, 'IF_UTIL_UP')");
	}

	@After
	public void after() throws Exception {
		cleanUp();
	}

	private static Map<Object, Object> statusById(String severity) throws Exception {
		WidgetParams p = new WidgetParams();
		p.reportID = ID;
		// The stub returns the given severity only for getParameter("severity") and null for
		// anything else; a null severity asks for no filter.
		p.request = (HttpServletRequest) Proxy.newProxyInstance(HeatMapWidgetTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
				(proxy, m, args) -> m.getName().equals("getParameter") && "severity".equals(args[0]) ? severity : null);
		Map<Object, Object> found = new HashMap<Object, Object>();
		for (Object o : (List) ((Map) new HeatMapWidget().generateWidget(p).reportData).get("List")) {
			Map item = (Map) o;
			// Keeps only ids starting with 99061 (990611 to 990613 here), so interfaces of other
			// data in the database are ignored.
			if (String.valueOf(item.get("id")).startsWith("99061")) {
				found.put(item.get("id"), item.get("statusStr"));
			}
		}
		return found;
	}

	@Test
	public void interfacesInTheirWorstTrafficAlarm() throws Exception {
		Map<Object, Object> all = statusById(null);
		assertEquals(2, all.size());
		assertEquals("Critical", all.get(String.valueOf(ID)));
		assertEquals("Clear", all.get(String.valueOf(ID + 1)));
		// The filter "1,2" keeps ID, whose status is Critical, and drops ID+1, which is Clear,
		// leaving one entry.
		assertEquals(1, statusById("1,2").size());
	}
}
