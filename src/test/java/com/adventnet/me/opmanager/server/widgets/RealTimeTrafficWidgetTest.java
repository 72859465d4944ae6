/*
 * The first test starts a local SNMP agent and seeds an interface, a poll pointed at the agent's
 * port, and a real-time widget row with a 1-second interval. It then generates the widget and
 * waits until RealTimeMonitors holds a positive inbound reading. The second test enables LEE and
 * checks that setRequestAttributes takes the device from the interface's own poll. The agent field
 * lets @After stop whatever the first test started.
 */
package com.adventnet.me.opmanager.server.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.server.RealTimeMonitors;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.LocalSnmpd;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * The real-time traffic widget polls its interface (loopback of the local snmpd) every poll
 * interval and shows the traffic in bits per second of each reading after the first.
 */
public class RealTimeTrafficWidgetTest {

	private static final long ID = 990621;
	/**
	 * Stays null in the second test, which starts no agent; after() checks for that case.
	 */
	private LocalSnmpd agent;

	private static void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM WidgetMOIDDetails WHERE ID = " + ID, "DELETE FROM RealTimeWidgetDetails WHERE ASSOCIATIONID = " + ID,
				"DELETE FROM ManagedObject WHERE MOID = " + ID, "DELETE FROM SnmpInterface WHERE NAME = 'c6rt-IF-lo'",
				"DELETE FROM PolledData WHERE ID IN (" + ID + ", " + (ID + 1) + ")");
	}

	@After
	public void after() throws Exception {
		// Polling for this association is stopped first, before its rows and the agent it reads
		// from are removed.
		RealTimeMonitors.getInstance().stopPolling(String.valueOf(ID), null);
		cleanUp();
		if (agent != null) {
			agent.stop();
		}
	}

	@Test
	public void trafficOfTheInterfaceInBitsPerSecond() throws Exception {
		agent = LocalSnmpd.start();
		cleanUp();
		TestDb.sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME) VALUES (" + ID + ", 'c6rt-IF-lo', 'Interface', 'lo')",
				"INSERT INTO SnmpInterface (NAME, PARENTNODE, IFINDEX, IFSPEEDIN, IFSPEEDOUT) VALUES ('c6rt-IF-lo', '127.0.0.1', 1, 10000000, 10000000)",
				"INSERT INTO PolledData (ID, NAME, AGENT, OID, PARENTOBJ, PROPERTIES) VALUES (" + ID + ", 'IntfStats', '127.0.0.1', '.1.3.6.1.2.1.2.2.1.10', 'c6rt-IF-lo', 'port=" + agent.port + "\ncommunity=public\nsnmpVersion=v2')",
				"INSERT INTO WidgetMOIDDetails (ID, MOID) VALUES (" + ID + ", " + ID + ")",
				"INSERT INTO RealTimeWidgetDetails (ASSOCIATIONID, POLLINTERVAL, TIMEWINDOW) VALUES (" + ID + ", 1, 5)");
		// The stub request keeps attributes in this map, answers getAttribute from it and gives ID
		// as widgetAssocID, so the widget can read back what it set.
		Map<String, Object> attributes = new HashMap<String, Object>();
		WidgetParams p = new WidgetParams();
		p.reportID = ID;
		p.parameterMap = new HashMap();
		p.request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class}, (proxy, m, args) -> {
			switch (m.getName()) {
			case "setAttribute":
				attributes.put((String) args[0], args[1]);
				return null;
			case "getAttribute":
				return attributes.get(args[0]);
			case "getParameter":
				return "widgetAssocID".equals(args[0]) ? String.valueOf(ID) : null;
			default:
				return null;
			}
		});
		WidgetResponse response = new RealTimeTrafficWidget().generateWidget(p);
		assertEquals("RealTimeTrafficGraph", response.forward);
		assertEquals("c6rt-IF-lo", response.additionalRespData.get("source"));
		// the agent's own answers cross the loopback; it reads its counters anew every few seconds
		double most = -1;
		List in = null;
		// Tries at most 60 times 250 ms, about 15 seconds. most starts at -1, so the loop runs at
		// least once, and it stops at the first positive value. Each entry of In is a list whose
		// second element is the reading.
		for (int i = 0; i < 60 && most <= 0; i++) {
			Thread.sleep(250);
			in = (List) RealTimeMonitors.getInstance().getRealTimeCollectedData(String.valueOf(ID), true).get("In");
			for (Object v : in) {
				most = Math.max(most, ((Number) ((List) v).get(1)).doubleValue());
			}
		}
		// If no reading was ever positive, the failure message shows the last list read.
		assertTrue(String.valueOf(in), most > 0);
	}

	/** With LEE on, the widget's device is the interface's own, not that of another device's interface poll. */
	@Test
	public void leeDeviceIsTheInterfacesOwn() throws Exception {
		cleanUp();
		// A poll named IntfStats on another device is inserted first, so picking any IntfStats
		// poll at random could yield c6rt-other-device instead of 127.0.0.1.
		TestDb.sql("INSERT INTO PolledData (ID, NAME, AGENT) VALUES (" + (ID + 1) + ", 'IntfStats', 'c6rt-other-device')",
				"INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME) VALUES (" + ID + ", 'c6rt-IF-lo', 'Interface', 'lo')",
				"INSERT INTO SnmpInterface (NAME, PARENTNODE, IFINDEX, IFSPEEDIN, IFSPEEDOUT) VALUES ('c6rt-IF-lo', '127.0.0.1', 1, 10000000, 10000000)",
				"INSERT INTO PolledData (ID, NAME, AGENT) VALUES (" + ID + ", 'IntfStats', '127.0.0.1')",
				"INSERT INTO WidgetMOIDDetails (ID, MOID) VALUES (" + ID + ", " + ID + ")");
		Map<String, Object> attributes = new HashMap<String, Object>();
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(proxy, m, args) -> "setAttribute".equals(m.getName()) ? attributes.put((String) args[0], args[1]) : null);
		// leeEnabled is static. The finally block resets it even if the call throws, so other
		// tests run with it off.
		NmsUtil.leeEnabled = true;
		try {
			new RealTimeTrafficWidget().setRequestAttributes(ID, request, new HashMap());
		} finally {
			NmsUtil.leeEnabled = false;
		}
		assertEquals("127.0.0.1", attributes.get("deviceName"));
	}
}
