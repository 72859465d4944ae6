/*
 * @Before seeds two devices, a CPU graph with one poll per device and one hourly value an hour
 * ago, and a report-builder widget association that holds only the first device's monitor. The
 * first test asks for a combined table by monitor and expects one column, named from the graph,
 * protocol and Y-axis text, with a row for the placed device only. The second test replaces the
 * placed monitors with device-availability entries and expects each device's uptime share from
 * ElementAvailabilityHourly.
 */
package com.adventnet.me.opmanager.server.widgets;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.sql;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.adventnet.nms.util.NmsUtil;

/** A report-builder widget shows, for the monitors placed on it, each device's value of the widget's period. */
public class ReportBuilderWidgetTest {

	private static final long ID = 990821;

	@Before
	public void rows() throws Exception {
		cleanUp();
		// Sets the shared relational API only if no earlier test has set it.
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		// Going back one hour keeps the seeded samples inside the Last_7_Days period requested
		// below.
		long hourAgo = System.currentTimeMillis() - 3600000L;
		sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME) VALUES (990821, 'rbw-a', 'Node', 'rbw Alpha'), (990822, 'rbw-b', 'Node', 'rbw Beta')",
				"INSERT INTO GRAPHTYPE (GRAPHTYPEID, GRAPHTYPENAME) VALUES (990821, 'rbw-single')",
				"INSERT INTO GRAPHDETAILS (GRAPHID, GRAPHNAME, DISPLAYNAME, GRAPHTYPEID, YAXISTEXT) VALUES (990821, 'rbwCpu', 'rbw CPU', 990821, 'Percentage')",
				"INSERT INTO PolledData (ID, NAME, AGENT, POLICYNAME, PROTOCOL) VALUES (990821, 'CPU', 'rbw-a', 'rbwCpu', 'SNMP'), (990822, 'CPU', 'rbw-b', 'rbwCpu', 'SNMP')",
				"INSERT INTO STATSDATA_HOURLY (POLLID, TTIME, INSTANCE, VAL, MINVALUE, MAXVALUE) VALUES (990821, " + hourAgo + ", '-1', 41, 40, 42), (990822, " + hourAgo + ", '-1', 63, 60, 66)",
				"INSERT INTO Widget (WIDGETID, WIDGETNAME) VALUES (" + ID + ", 'widget.typename.customDevice')",
				"INSERT INTO WidgetAssociation (ASSOCIATIONID, WIDGETID, NAME) VALUES (" + ID + ", " + ID + ", 'rbw cpu')",
				// only the first device's monitor is placed on the widget
				"INSERT INTO WidgetMonitorDetails (ASSOCIATIONID, MONITORID) VALUES (" + ID + ", 990821)");
	}

	@After
	public void cleanUp() throws Exception {
		// Also deletes polls 990823 and 990824 and the availability rows, which only the second
		// test inserts.
		sql("DELETE FROM ElementAvailabilityHourly WHERE ELEMENTID IN (990821, 990822)", "DELETE FROM WidgetMonitorDetails WHERE ASSOCIATIONID = " + ID, "DELETE FROM Widget WHERE WIDGETID = " + ID,
				"DELETE FROM STATSDATA_HOURLY WHERE POLLID IN (990821, 990822)", "DELETE FROM PolledData WHERE ID IN (990821, 990822, 990823, 990824)",
				"DELETE FROM GRAPHDETAILS WHERE GRAPHID = 990821", "DELETE FROM GRAPHTYPE WHERE GRAPHTYPEID = 990821", "DELETE FROM ManagedObject WHERE MOID IN (990821, 990822)");
	}

	@Test
	public void tableOfTheWidgetsMonitors() throws Exception {
		WidgetParams params = new WidgetParams();
		params.reportID = ID;
		params.initializeTimeObject();
		params.time.timePeriod = "Last_7_Days";
		params.addnlParams = new HashMap(Map.of("view", "table", "combinedTable", "true", "tableview", "monitor"));

		WidgetResponse response = new ReportBuilderWidget().generateWidget(params);

		Map chart = (Map) ((Map) response.reportData).get("chartData");
		// The expected column name combines the graph's display name, the poll's protocol and its
		// Y-axis text.
		assertEquals(List.of("rbw CPU (SNMP) - Percentage"), new ArrayList<>((Collection) chart.get("headers")));
		List<String> rows = new ArrayList<>();
		for (Object row : (Collection) chart.get("result")) {
			rows.add(((Map) row).get("deviceDiplayName") + "|" + ((Map) row).get("rbw CPU (SNMP) - Percentage"));
		}
		// Beta's poll has value 63 but is not placed on the widget, so Beta must be left out.
		assertEquals(List.of("rbw Alpha|41"), rows);
	}

	@Test
	public void availabilityOfTheWidgetsDevicesWhenItHasNoOtherMonitor() throws Exception {
		long hourAgo = System.currentTimeMillis() - 3600000L;
		sql("DELETE FROM WidgetMonitorDetails WHERE ASSOCIATIONID = " + ID,
				"INSERT INTO PolledData (ID, NAME, AGENT) VALUES (990823, 'stat', 'rbw-a'), (990824, 'stat', 'rbw-b')",
				"INSERT INTO WidgetMonitorDetails (ASSOCIATIONID, MONITORID, INSTANCE) VALUES (" + ID + ", 990823, 'DevicesAvailability'), (" + ID + ", 990824, 'DevicesAvailability')",
				"INSERT INTO ElementAvailabilityHourly (ELEMENTID, COLLECTIONTIME, UPTIME, ELEMENTDOWN) VALUES (990821, to_timestamp(" + hourAgo / 1000 + "), 2700, 900), (990822, to_timestamp(" + hourAgo / 1000 + "), 3600, 0)");
		WidgetParams params = new WidgetParams();
		params.reportID = ID;
		params.initializeTimeObject();
		params.time.timePeriod = "Last_7_Days";
		params.addnlParams = new HashMap(Map.of("view", "table", "combinedTable", "true"));

		Map chart = (Map) ((Map) new ReportBuilderWidget().generateWidget(params).reportData).get("chartData");

		List<String> rows = new ArrayList<>();
		for (Object row : (Collection) chart.get("result")) {
			// Reads each row's value under the first header, since this test does not fix that
			// header's name.
			rows.add(((Map) row).get("deviceDiplayName") + "|" + ((Map) row).get(((Collection) chart.get("headers")).iterator().next()));
		}
		assertEquals(List.of("rbw Alpha|75", "rbw Beta|100"), rows);
	}
}
