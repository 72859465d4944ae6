/*
 * Both tests seed one firewall with tunnels in VPNTUNNELDETAILS, run the down-tunnels widget
 * selected through widgetName, and read its rows as Properties. The first checks which tunnels are
 * listed and the fields joined in from ManagedObject and TopoObject. The second checks that
 * showOnly limits the number of rows.
 */
package com.adventnet.me.opmanager.server.widgets;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.sql;

import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/** The down-tunnels widget lists the polled tunnels whose status is critical, with the device they run on. */
public class OpmVPNWidgetsTest {

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM VPNTUNNELDETAILS WHERE DEVICENAME = 'vpnw-fw'", "DELETE FROM TopoObject WHERE NAME = 'vpnw-fw'", "DELETE FROM ManagedObject WHERE MOID = 99007401");
	}

	@Test
	public void downTunnelsAreListed() throws Exception {
		cleanUp();
		// Sets the shared static relational API only when no earlier test has done so, and leaves
		// it set for later tests.
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		// Severity values are looked up by name, so the fixture does not depend on their numbers.
		int critical = SeverityInfo.getInstance().getValue("Critical");
		int clear = SeverityInfo.getInstance().getValue("Clear");
		// Of the three tunnels, only i1 is both polled and critical. i2 is clear and i3 is not
		// polled, so both must be left out.
		sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME, STATUS) VALUES (99007401, 'vpnw-fw', 'Firewall', 'edge firewall', " + critical + ")",
				"INSERT INTO TopoObject (NAME, IPADDRESS) VALUES ('vpnw-fw', '127.0.0.1')",
				"INSERT INTO VPNTUNNELDETAILS (DEVICENAME, INSTANCE, TUNNELHOSTNAME, TUNNELSTATUS, POLLENABLED) VALUES ('vpnw-fw', 'i1', 'peer-down', " + critical
						+ ", true), ('vpnw-fw', 'i2', 'peer-up', " + clear + ", true), ('vpnw-fw', 'i3', 'peer-not-polled', " + critical + ", false)");
		WidgetParams params = new WidgetParams();
		params.widgetName = "widget.name.currvpntunneldown";
		params.initializeRange();

		WidgetResponse shown = new OpmVPNWidgets().generateWidget(params);

		List<String> tunnels = new ArrayList<String>();
		for (Properties tunnel : (List<Properties>) shown.reportData) {
			// Filters by device name so tunnels of other devices in the database do not affect the
			// list. Each entry joins the host name, the device's display name from ManagedObject
			// and its IP from TopoObject.
			if ("vpnw-fw".equals(tunnel.getProperty("deviceName"))) {
				tunnels.add(tunnel.getProperty("hostName") + "|" + tunnel.getProperty("displayName") + "|" + tunnel.get("devIPAddress"));
			}
		}
		assertEquals(List.of("peer-down|edge firewall|127.0.0.1"), tunnels);
	}

	@Test
	public void downTunnelsKeepTheShowOnlyCount() throws Exception {
		cleanUp();
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		int critical = SeverityInfo.getInstance().getValue("Critical");
		sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME, STATUS) VALUES (99007401, 'vpnw-fw', 'Firewall', 'edge firewall', " + critical + ")",
				"INSERT INTO TopoObject (NAME, IPADDRESS) VALUES ('vpnw-fw', '127.0.0.1')",
				"INSERT INTO VPNTUNNELDETAILS (DEVICENAME, INSTANCE, TUNNELHOSTNAME, TUNNELSTATUS, POLLENABLED) VALUES ('vpnw-fw', 'i1', 'peer-a', " + critical
						+ ", true), ('vpnw-fw', 'i2', 'peer-b', " + critical + ", true)");
		WidgetParams params = new WidgetParams();
		params.widgetName = "widget.name.currvpntunneldown";
		params.initializeRange();
		params.range.type = 1;
		// Both seeded tunnels qualify, so showOnly 1 must cut the list from two to one.
		params.range.showOnly = 1;

		assertEquals(1, ((List<Properties>) new OpmVPNWidgets().generateWidget(params).reportData).size());
	}
}
