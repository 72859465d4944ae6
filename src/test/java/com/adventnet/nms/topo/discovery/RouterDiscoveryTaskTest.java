/*
 * Drives router and switch discovery end to end against a local snmpd. startAgent brings up the
 * agent, the SNMP and work-engine services, and a connection spec aimed at the agent's port. Each
 * test then builds an element in a DataObject and adds it through the Topo bean. The checks read
 * stored rows back with SQL through first and compare them with what this host shows in
 * /proc/net/dev and through NetworkInterface. clean runs at the start of each test and after it.
 */
package com.adventnet.nms.topo.discovery;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mfw.service.ServiceUtil;
import com.adventnet.nms.topo.TopoAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.protocol.config.RAConfigurationAPI;
import com.adventnet.protocol.snmp.connector.cci.IPParameters;
import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionSpec;
import com.adventnet.protocol.snmp.connector.spi.SnmpService;
import com.adventnet.snmp.LocalSnmpd;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.workengine.service.WorkEngineService;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Test;

/**
 * A router added to the topology with its discovery connection gets, through the topology filter,
 * an interface for each ifTable row of the agent (snmpd on 127.0.0.1) that it does not have yet,
 * with the interface's details and its administrative and operational status.
 */
public class RouterDiscoveryTaskTest {

	/**
	 * Used as the connection id, the transport id and the ResourceConnection value, and by clean,
	 * so all of these must keep the same string.
	 */
	private static final String CONN = "$nediscovery_SNMP_127.0.0.1";
	private LocalSnmpd agent;

	/**
	 * Runs one query on its own connection and returns the first column of the first row as a
	 * string, or null when there is no row.
	 */
	private static String first(String sql) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * Adds a row built from alternating column names and values to d and returns it, so the
	 * RESOURCEID it holds can be used by the rows that follow.
	 */
	private static Row add(DataObject d, String table, Object... colsAndValues) throws Exception {
		Row r = new Row(table);
		for (int i = 0; i < colsAndValues.length; i += 2) {
			r.set((String) colsAndValues[i], colsAndValues[i + 1]);
		}
		d.addRow(r);
		return r;
	}

	@After
	public void clean() throws Exception {
		RelationalAPI api = RelationalAPI.getInstance();
		// Components go before their elements, since the subquery finds them only by joining to an
		// element name that the next delete removes.
		api.execute("DELETE FROM NCMDevices WHERE RESOURCEID IN (SELECT c.RESOURCEID FROM NEComponent c JOIN NCMDevices d ON d.RESOURCEID = c.NETWORKELEMENTID WHERE d.RESOURCENAME IN ('nms7-router', 'nms7-switch'))");
		api.execute("DELETE FROM NCMDevices WHERE RESOURCENAME IN ('nms7-router', 'nms7-router-net', 'nms7-switch')");
		api.execute("DELETE FROM ConnectionSpec WHERE ConnectionID = '" + CONN + "'");
		api.execute("DELETE FROM TransportParams WHERE TransportParamsID = '" + CONN + "'");
		// agent is null when clean runs before startAgent in a test, so there is nothing to stop
		// then.
		if (agent != null) {
			agent.stop();
		}
	}

	private void startAgent() throws Exception {
		agent = LocalSnmpd.start();
		// server.dir points at the agent's directory only while SnmpService.create runs. The
		// finally block puts back the earlier value, or clears the property when there was none,
		// even if create throws.
		String serverDir = System.getProperty("server.dir");
		System.setProperty("server.dir", agent.serverDir().toString());
		SnmpService snmp = new SnmpService();
		try {
			snmp.create(null);
		} finally {
			if (serverDir == null) System.clearProperty("server.dir");
			else System.setProperty("server.dir", serverDir);
		}
		snmp.start();
		WorkEngineService engines = new WorkEngineService();
		engines.create(null);
		engines.start();
		ServiceUtil.register("WorkEngineService", engines);

		// the connection the element was discovered over (made per host from the $nediscovery template)
		SnmpConnectionSpec con = new SnmpConnectionSpec();
		con.setConnectionID(CONN);
		con.setProtocol("SNMP");
		// SNMP version 2 with community public and no delay between packets; the remote port set
		// below is the one the agent was started on.
		con.setSnmpVersion(SnmpAPI.SNMP_V2);
		con.setCommunity("public");
		con.setInterPacketDelay(0);
		IPParameters ip = new IPParameters();
		ip.setTransportParamsID(CONN);
		ip.setTransportProtocol("UDP/IP");
		ip.setRemoteHost("127.0.0.1");
		ip.setRemotePort(agent.port);
		con.setTransportParams(ip);
		((RAConfigurationAPI) BeanUtil.lookup("RAConfigurationAPI")).addConnectionSpec(con);
	}

	@Test(timeout = 120000)
	public void routerGetsAnInterfaceForEachIfTableRow() throws Exception {
		// clean runs first so rows or an agent left from an earlier run cannot change the counts
		// below.
		clean();
		startAgent();
		// The router's network resource is inserted directly and its generated id is read back
		// through first. The Network row then names it 10.77.8.0.
		long net = Long.parseLong(first("INSERT INTO NCMDevices (RESOURCENAME, DISPLAYTYPE) VALUES ('nms7-router-net', 'IPNetwork') RETURNING RESOURCEID"));
		RelationalAPI.getInstance().execute("INSERT INTO Network (RESOURCEID, NETWORKNAME) VALUES (" + net + ", '10.77.8.0')");

		// the router as its discovery gives it: the element, its connection and its interface lo (ifIndex 1)
		DataObject router = new WritableDataObject();
		// Every row that follows uses the RESOURCEID this new NCMDevices row already holds, so the
		// element's rows share one id before anything is stored.
		Object ne = add(router, "NCMDevices", "RESOURCENAME", "nms7-router", "DISPLAYTYPE", "Router").get("RESOURCEID");
		add(router, "ManagedResource", "RESOURCEID", ne);
		add(router, "AlarmStateHolder", "RESOURCEID", ne, "ALARMSTATUS", 0, "PROPAGATEDSTATUS", 0);
		add(router, "NetworkElement", "RESOURCEID", ne, "NETWORKELEMENTNAME", "nms7-router", "IPFORWARDING", 1);
		add(router, "NENetwork", "RESOURCEID", ne, "NETWORKID", net);
		add(router, "Router", "RESOURCEID", ne);
		add(router, "ResourceConnection", "RESOURCEID", ne, "CONNECTIONSPECID", CONN);
		Object lo = add(router, "NCMDevices", "RESOURCENAME", "nms7-router-lo", "DISPLAYTYPE", "INTERFACE").get("RESOURCEID");
		add(router, "ManagedResource", "RESOURCEID", lo);
		add(router, "AlarmStateHolder", "RESOURCEID", lo, "ALARMSTATUS", 0, "PROPAGATEDSTATUS", 0);
		add(router, "NEComponent", "RESOURCEID", lo, "NETWORKELEMENTID", ne);
		// lo is given ifIndex 1 in advance, so discovery must keep it and add only the other
		// ifTable rows.
		add(router, "NEInterface", "RESOURCEID", lo, "INTERFACENAME", "lo");
		add(router, "NEInterfaceDetails", "RESOURCEID", lo, "INTERFACEINDEX", 1);
		TopoAPI topo = (TopoAPI) BeanUtil.lookup("Topo");
		// The checks below run right after addResource without waiting, so the interfaces must be
		// stored by the time it returns.
		topo.addResource(router);

		// snmpd lists the interfaces of /proc/net/dev in its ifTable
		String names = Files.readAllLines(Paths.get("/proc/net/dev")).stream().skip(2).map(l -> l.substring(0, l.indexOf(':')).trim())
				.sorted().collect(Collectors.joining(","));
		// The first two lines of /proc/net/dev are headers, and each further line starts with an
		// interface name before a colon. The sorted names are compared with the stored names
		// joined in name order. The LEFT JOINs keep interfaces that lack details or status in that
		// name list.
		String of = " FROM NEComponent c JOIN NEInterface i ON i.RESOURCEID = c.RESOURCEID JOIN NCMDevices d ON d.RESOURCEID = c.NETWORKELEMENTID"
				+ " LEFT JOIN NEInterfaceDetails x ON x.RESOURCEID = i.RESOURCEID LEFT JOIN ManagedResource m ON m.RESOURCEID = i.RESOURCEID WHERE d.RESOURCENAME = 'nms7-router'";
		assertEquals(names, first("SELECT STRING_AGG(i.INTERFACENAME, ',' ORDER BY i.INTERFACENAME)" + of));
		// the interfaces read from the agent come with their details and status; lo keeps its own
		int added = names.split(",").length - 1;
		// A new interface counts only when its descriptor equals its name, its ifIndex is above
		// lo's 1, its administrative status is 1 or 2 and its operational status is set.
		assertEquals(String.valueOf(added), first("SELECT COUNT(*)" + of + " AND x.INTERFACEDESCRIPTOR = i.INTERFACENAME AND x.INTERFACEINDEX > 1"
				+ " AND m.ADMINISTRATIVESTATUS IN (1, 2) AND m.OPERATIONALSTATUS IS NOT NULL"));
		// Exactly one lo row with ifIndex 1 shows that the existing interface was neither replaced
		// nor duplicated.
		assertEquals("1", first("SELECT COUNT(*)" + of + " AND i.INTERFACENAME = 'lo' AND x.INTERFACEINDEX = 1"));
	}

	@Test(timeout = 120000)
	public void aNewInterfaceGetsItsIPInterfaceWithTheAgentsAddressAndMask() throws Exception {
		// The router scenario serves as the setup here, so its own assertions must pass before
		// these checks run.
		routerGetsAnInterfaceForEachIfTableRow();
		// Covers every stored interface of the router except lo. Each comes with its IPInterface
		// row, its address and the mask that the IPInterface row references, all through LEFT
		// JOINs so missing parts still give a row.
		String of = " FROM NEComponent c JOIN NEInterface i ON i.RESOURCEID = c.RESOURCEID JOIN NCMDevices d ON d.RESOURCEID = c.NETWORKELEMENTID"
				+ " LEFT JOIN IPInterface p ON p.RESOURCEID = i.RESOURCEID LEFT JOIN IPv4Address a ON a.ADDRESSID = i.NEINTERFACEADDRESSID"
				+ " LEFT JOIN IPv4Address m ON m.ADDRESSID = p.SUBNETMASKID WHERE d.RESOURCENAME = 'nms7-router' AND i.INTERFACENAME <> 'lo'";
		// Equal counts of all rows and of rows with an IPInterface mean every new interface got
		// one.
		assertEquals(first("SELECT COUNT(*)" + of), first("SELECT COUNT(p.RESOURCEID)" + of));
		// each new interface that has an IPv4 address on this machine gets it and its mask, as the agent reads them
		Set<String> addresses = new TreeSet<>();
		for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InterfaceAddress a : n.getInterfaceAddresses()) {
				if (a.getAddress() instanceof Inet4Address && !n.isLoopback()) {
					// Turns the prefix length into a 32-bit mask: 24 gives -1 << 8, which prints
					// as 255.255.255.0. Length 0 is handled apart because Java uses only the low
					// five bits of an int shift count, so -1 << 32 stays -1 and would give
					// 255.255.255.255.
					int mask = a.getNetworkPrefixLength() == 0 ? 0 : -1 << (32 - a.getNetworkPrefixLength());
					// Each entry uses the same "name address mask" form as the SQL concatenation,
					// and the TreeSet keeps entries sorted, starting with the name, to line up
					// with ORDER BY INTERFACENAME.
					addresses.add(n.getName() + " " + a.getAddress().getHostAddress() + " " + InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(mask).array()).getHostAddress());
				}
			}
		}
		String stored = first("SELECT STRING_AGG(i.INTERFACENAME || ' ' || a.ADDRESS || ' ' || m.ADDRESS, ',' ORDER BY i.INTERFACENAME)" + of);
		// With no matching row STRING_AGG gives null, while joining an empty set gives an empty
		// string, so null is mapped to "".
		assertEquals(String.join(",", addresses), stored == null ? "" : stored);
	}

	@Test(timeout = 120000)
	public void switchPortGetsTheStatusOfItsIfTableRow() throws Exception {
		clean();
		startAgent();
		// the switch with its connection and its port on ifIndex 1 (lo, which is up)
		long net = Long.parseLong(first("INSERT INTO NCMDevices (RESOURCENAME, DISPLAYTYPE) VALUES ('nms7-router-net', 'IPNetwork') RETURNING RESOURCEID"));
		RelationalAPI.getInstance().execute("INSERT INTO Network (RESOURCEID, NETWORKNAME) VALUES (" + net + ", '10.77.8.0')");
		DataObject sw = new WritableDataObject();
		Object ne = add(sw, "NCMDevices", "RESOURCENAME", "nms7-switch", "DISPLAYTYPE", "Switch").get("RESOURCEID");
		add(sw, "ManagedResource", "RESOURCEID", ne);
		add(sw, "NetworkElement", "RESOURCEID", ne, "NETWORKELEMENTNAME", "nms7-switch");
		add(sw, "NENetwork", "RESOURCEID", ne, "NETWORKID", net);
		add(sw, "Switch", "RESOURCEID", ne);
		add(sw, "ResourceConnection", "RESOURCEID", ne, "CONNECTIONSPECID", CONN);
		Object port = add(sw, "NCMDevices", "RESOURCENAME", "nms7-switch-port1", "DISPLAYTYPE", "PORT").get("RESOURCEID");
		add(sw, "ManagedResource", "RESOURCEID", port);
		add(sw, "NEComponent", "RESOURCEID", port, "NETWORKELEMENTID", ne);
		// The port maps to ifIndex 1, which is lo, so its status and descriptor must come from
		// lo's ifTable row.
		add(sw, "NEPort", "RESOURCEID", port, "PORTINDEX", 1, "INTERFACEINDEX", 1);
		((TopoAPI) BeanUtil.lookup("Topo")).addResource(sw);

		// first returns the value only when the operational status is set as well; otherwise it
		// gives null and the assertion fails.
		assertEquals("1", first("SELECT ADMINISTRATIVESTATUS FROM ManagedResource WHERE RESOURCEID = " + port + " AND OPERATIONALSTATUS IS NOT NULL"));
		assertEquals("lo", first("SELECT INTERFACEDESCRIPTOR FROM NEPortDetails WHERE RESOURCEID = " + port));
	}
}
