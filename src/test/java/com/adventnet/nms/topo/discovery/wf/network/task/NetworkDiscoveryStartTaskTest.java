package com.adventnet.nms.topo.discovery.wf.network.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.service.ServiceUtil;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.persistence.Row;
import com.adventnet.workengine.service.WorkEngineService;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;

/**
 * Shallow discovery of the network 127.0.0.0/30 finding hosts by TCP (a port of the configuration
 * that answers, or refuses, on this machine): each host address gets the network element workflow
 * of the configuration, which adds the element, named by its address through the configured
 * conversion, to the topology in the network; the network ends in the state "shallow discovery
 * completed".
 */
public class NetworkDiscoveryStartTaskTest {

	private static final String NET = "nd-start-net";
	private static final String[] CLEAN = {
		// the elements' default interfaces
		"DELETE FROM NCMDevices WHERE RESOURCEID IN (SELECT c.RESOURCEID FROM NEComponent c JOIN NEContext x ON x.NETWORKELEMENTID = c.NETWORKELEMENTID WHERE '" + NET + "' IN (x.NETWORKCONFIGNAME, x.NECONFIGNAME))",
		"DELETE FROM NCMDevices WHERE RESOURCEID IN (SELECT NETWORKELEMENTID FROM NEContext WHERE NETWORKCONFIGNAME = '" + NET + "')",
		"DELETE FROM NCMDevices WHERE RESOURCEID IN (SELECT NETWORKELEMENTID FROM NEContext WHERE NECONFIGNAME = '" + NET + "')",
		"DELETE FROM NCMDevices WHERE RESOURCEID IN (SELECT RESOURCEID FROM Network WHERE NETWORKNAME IN ('127.0.0.0', '127.0.0.4'))",
		"DELETE FROM NetworkConfiguration WHERE NAME = '" + NET + "'",
		"DELETE FROM NetworkElementConfiguration WHERE NAME = '" + NET + "'",
		"DELETE FROM DiscoveryConfiguration WHERE NAME = '" + NET + "'",
		"DELETE FROM ColumnConversion WHERE CONVERSIONID = '" + NET + "'",
		"DELETE FROM Conversion WHERE CONVERSIONID = '" + NET + "'",
		"DELETE FROM JobStatus WHERE JOBID IN (SELECT ADDRESSID FROM AddressConfiguration WHERE NETWORKNAME = '" + NET + "')",
		"DELETE FROM AddressConfiguration WHERE NETWORKNAME = '" + NET + "'"};
	private ServerSocket open;
	/** the severities this test added (others may have them already) */
	private String severities;
	/** the agent's own interface mask this test added */
	private String mask;

	private static String first(String sql) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@After
	public void clean() throws Exception {
		if (open != null) {
			RelationalAPI.getInstance().execute("DELETE FROM TCPPortList WHERE PORT = " + open.getLocalPort());
			open.close();
		}
		// the addresses of the network modelled (the network's own rows go with its resource below)
		String addresses = first("SELECT STRING_AGG(NETWORKADDRESSID || ',' || SUBNETMASKID, ',') FROM Network n JOIN IPNetwork i ON i.RESOURCEID = n.RESOURCEID WHERE n.NETWORKNAME IN ('127.0.0.0', '127.0.0.4')");
		for (String s : CLEAN) {
			RelationalAPI.getInstance().execute(s);
		}
		if (addresses != null) {
			RelationalAPI.getInstance().execute("DELETE FROM Address WHERE ADDRESSID IN (" + addresses + ")");
		}
		if (mask != null) {
			RelationalAPI.getInstance().execute("DELETE FROM Address WHERE ADDRESSID = " + mask);
			mask = null;
		}
		if (severities != null) {
			RelationalAPI.getInstance().execute("DELETE FROM SeverityNode WHERE SEVERITYID IN (" + severities + ")");
			severities = null;
		}
	}

	@Test(timeout = 180000)
	public void aliveAddressesBecomeElementsOfTheNetwork() throws Exception {
		RelationalAPI api = RelationalAPI.getInstance();
		clean();
		open = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		api.execute("INSERT INTO TCPPortList VALUES (" + open.getLocalPort() + ")");
		severities = first("WITH s AS (INSERT INTO SeverityNode VALUES ('Clear', 0), ('Critical', 5) ON CONFLICT DO NOTHING RETURNING SEVERITYID)"
				+ " SELECT STRING_AGG(QUOTE_LITERAL(SEVERITYID), ',') FROM s");
		long id = Long.parseLong(first("INSERT INTO AddressConfiguration (ADDRESSTYPE, NETWORKNAME, USE_ICMP_DISCOVERY, USE_TCP_DISCOVERY, TCP_CONNECT_TIMEOUT) VALUES ('IPv4', '" + NET + "', FALSE, TRUE, 1000) RETURNING ADDRESSID"));
		api.execute("INSERT INTO Ipv4AddressConfiguration (ADDRESSID, IPADDRESS, NETMASK, ISDHCP) VALUES (" + id + ", '127.0.0.0', '255.255.255.252', FALSE)");
		api.execute("INSERT INTO NetworkConfiguration (NAME, ADDRESSID, WORKFLOWNAME, NEWORKFLOWNAME) VALUES ('" + NET + "', " + id + ", 'NetworkDiscovery', 'NetworkElementDiscovery')");
		// the configuration's discovery record (no identification requests, no mapper: the element is made from what the workflow knows)
		api.execute("INSERT INTO DiscoveryConfiguration (NAME, ADDRESSID) VALUES ('" + NET + "', " + id + ")");
		// the element's conversion: its address names it and it belongs to the network discovered
		api.execute("INSERT INTO Conversion VALUES ('" + NET + "', 'NetworkElement')");
		api.execute("INSERT INTO ConversionList VALUES ('" + NET + "', 1, 'com.adventnet.nms.topo.mapper.internal.ColumnConverter')");
		api.execute("INSERT INTO ColumnConversion (CONVERSIONID, COLUMNNAME, MAPPEDTABLE, MAPPEDCOLUMN) VALUES ('" + NET + "', 'REMOTEHOST', 'NCMDevices', 'RESOURCENAME'),"
				+ " ('" + NET + "', 'REMOTEHOST', 'NetworkElement', 'NETWORKELEMENTNAME'), ('" + NET + "', 'NETWORKID', 'NENetwork', 'NETWORKID')");
		WorkEngineService engines = new WorkEngineService();
		engines.create(null);
		engines.start();
		ServiceUtil.register("WorkEngineService", engines);
		String nmap = System.getProperty("USE_NMAP_DISCOVERY");
		System.setProperty("USE_NMAP_DISCOVERY", "false");
		try {
			// the network is modelled first, as the discovery service does for a configuration
			Row conf = new Row("Ipv4AddressConfiguration");
			conf.set("ADDRESSID", id);
			conf = DiscoveryUtil.getPersistence().get("Ipv4AddressConfiguration", conf).getFirstRow("Ipv4AddressConfiguration");
			DiscoveryUtil.getTopoAPI().addResourceInNewTransaction(NetworkDiscoveryStartTask.modelNetwork(conf));
			new NetworkDiscoveryStartTask().executeTask("10", id, NET, null);
		} finally {
			if (nmap == null) {
				System.clearProperty("USE_NMAP_DISCOVERY");
			} else {
				System.setProperty("USE_NMAP_DISCOVERY", nmap);
			}
		}
		assertEquals("2", first("SELECT DISCOVERYSTATE FROM Network WHERE NETWORKNAME = '127.0.0.0'"));
		String count = "SELECT COUNT(*) FROM NEContext x JOIN NENetwork n ON n.RESOURCEID = x.NETWORKELEMENTID JOIN Network w ON w.RESOURCEID = n.NETWORKID"
				+ " WHERE x.NETWORKCONFIGNAME = '" + NET + "' AND w.NETWORKNAME = '127.0.0.0'";
		for (int i = 0; i < 300 && !"2".equals(first(count)); i++) {
			Thread.sleep(200);
		}
		assertEquals("2", first(count));
		assertEquals("127.0.0.1,127.0.0.2", first("SELECT STRING_AGG(RESOURCENAME, ',' ORDER BY RESOURCENAME) FROM NCMDevices d JOIN NEContext x ON x.NETWORKELEMENTID = d.RESOURCEID WHERE x.NETWORKCONFIGNAME = '" + NET + "'"));
		// a rediscovery (as the next start runs) finds both again by address and the configured mask: no new element
		String interfaces = "SELECT COUNT(*) FROM NEComponent c JOIN NEContext x ON x.NETWORKELEMENTID = c.NETWORKELEMENTID WHERE x.NETWORKCONFIGNAME = '" + NET + "'";
		for (int i = 0; i < 300 && !"2".equals(first(interfaces)); i++) {
			Thread.sleep(200);
		}
		System.setProperty("USE_NMAP_DISCOVERY", "false");
		try {
			new NetworkDiscoveryStartTask().executeTask("12", id, NET, null);
		} finally {
			if (nmap == null) {
				System.clearProperty("USE_NMAP_DISCOVERY");
			} else {
				System.setProperty("USE_NMAP_DISCOVERY", nmap);
			}
		}
		for (int i = 0; i < 50 && !"6".equals(first("SELECT DISCOVERYSTATE FROM Network WHERE NETWORKNAME = '127.0.0.0'")); i++) {
			Thread.sleep(200);
		}
		Thread.sleep(3000);
		assertEquals("2", first("SELECT COUNT(*) FROM NEContext WHERE NETWORKCONFIGNAME = '" + NET + "'"));
	}

	/**
	 * An element configuration of 127.0.0.5/30 whose host gives no mask: its default interface takes the configured
	 * mask and so belongs to the network 127.0.0.4, whose discovered addresses make the next start a rediscovery,
	 * which finds the element again instead of adding it a second time, also once its interface has another mask.
	 */
	@Test(timeout = 180000)
	public void elementConfigurationIsRediscoveredInItsNetwork() throws Exception {
		RelationalAPI api = RelationalAPI.getInstance();
		long id = configureElement("127.0.0.5");
		String nmap = System.getProperty("USE_NMAP_DISCOVERY");
		System.setProperty("USE_NMAP_DISCOVERY", "false");
		String elements = "SELECT COUNT(*) FROM NEContext WHERE NECONFIGNAME = '" + NET + "'";
		String interfaces = "SELECT COUNT(*) FROM NEComponent c JOIN NEContext x ON x.NETWORKELEMENTID = c.NETWORKELEMENTID WHERE x.NECONFIGNAME = '" + NET + "'";
		try {
			Row conf = new Row("Ipv4AddressConfiguration");
			conf.set("ADDRESSID", id);
			conf = DiscoveryUtil.getPersistence().get("Ipv4AddressConfiguration", conf).getFirstRow("Ipv4AddressConfiguration");
			conf.set("IPADDRESS", "127.0.0.4");
			Long net = (Long) DiscoveryUtil.getTopoAPI().addResourceInNewTransaction(NetworkDiscoveryStartTask.modelNetwork(conf)).getFirstValue("Network", "RESOURCEID");
			new NetworkDiscoveryStartTask().executeTask("10", id, null, NET);
			for (int i = 0; i < 300 && !"1".equals(first(interfaces)); i++) {
				Thread.sleep(200);
			}
			assertEquals("1", first(elements));
			// the next start rediscovers (mode 12, TopoBean.startNetworkElementDiscovery) as the network holds the address
			assertEquals(Arrays.asList("127.0.0.5"), NetworkDiscoveryStartTask.getDiscoveredNEs(net));
			// its interface carries the mask the host's agent reports (255.0.0.0), not the configured one: the element is
			// still found again, by its name (the host's DNS name)
			mask = first("INSERT INTO Address DEFAULT VALUES RETURNING ADDRESSID");
			api.execute("INSERT INTO IPv4Address (ADDRESSID, ADDRESS) VALUES (" + mask + ", '255.0.0.0')");
			api.execute("UPDATE IPInterface SET SUBNETMASKID = " + mask + " WHERE RESOURCEID IN (SELECT c.RESOURCEID FROM NEComponent c JOIN NEContext x ON x.NETWORKELEMENTID = c.NETWORKELEMENTID WHERE x.NECONFIGNAME = '" + NET + "')");
			api.execute("DELETE FROM JobStatus WHERE JOBID = " + id);
			new NetworkDiscoveryStartTask().executeTask("12", id, null, NET);
			for (int i = 0; i < 300 && !"2".equals(first("SELECT STATUS FROM JobStatus WHERE JOBID = " + id)); i++) {
				Thread.sleep(200);
			}
			assertEquals("2", first("SELECT STATUS FROM JobStatus WHERE JOBID = " + id));
			assertEquals("1", first(elements));
		} finally {
			if (nmap == null) {
				System.clearProperty("USE_NMAP_DISCOVERY");
			} else {
				System.setProperty("USE_NMAP_DISCOVERY", nmap);
			}
		}
	}

	/**
	 * An element configuration (one address of 127.0.0.0/30) starts the element workflow for its
	 * address alone, in the network that holds it, and records the job's status as completed.
	 */
	@Test(timeout = 180000)
	public void elementConfigurationDiscoversItsAddressAsAJob() throws Exception {
		RelationalAPI api = RelationalAPI.getInstance();
		long id = configureElement("127.0.0.1");
		String nmap = System.getProperty("USE_NMAP_DISCOVERY");
		System.setProperty("USE_NMAP_DISCOVERY", "false");
		try {
			Row conf = new Row("Ipv4AddressConfiguration");
			conf.set("ADDRESSID", id);
			conf = DiscoveryUtil.getPersistence().get("Ipv4AddressConfiguration", conf).getFirstRow("Ipv4AddressConfiguration");
			// the network holding the address is modelled first, as the discovery service does
			conf.set("IPADDRESS", "127.0.0.0");
			DiscoveryUtil.getTopoAPI().addResourceInNewTransaction(NetworkDiscoveryStartTask.modelNetwork(conf));
			new NetworkDiscoveryStartTask().executeTask("10", id, null, NET);
		} finally {
			if (nmap == null) {
				System.clearProperty("USE_NMAP_DISCOVERY");
			} else {
				System.setProperty("USE_NMAP_DISCOVERY", nmap);
			}
		}
		String names = "SELECT STRING_AGG(RESOURCENAME, ',') FROM NCMDevices d JOIN NEContext x ON x.NETWORKELEMENTID = d.RESOURCEID WHERE x.NECONFIGNAME = '" + NET + "'";
		for (int i = 0; i < 300 && first(names) == null; i++) {
			Thread.sleep(200);
		}
		assertEquals("127.0.0.1", first(names));
		// the job completes once its element workflow has ended, after the device is handed on
		for (int i = 0; i < 300 && !"2".equals(first("SELECT STATUS FROM JobStatus WHERE JOBID = " + id)); i++) {
			Thread.sleep(200);
		}
		assertEquals("2", first("SELECT STATUS FROM JobStatus WHERE JOBID = " + id));
	}

	/** An element configuration of the address in a /30 with its conversion, an open TCP port there and the work engines started. */
	private long configureElement(String address) throws Exception {
		RelationalAPI api = RelationalAPI.getInstance();
		clean();
		open = new ServerSocket(0, 5, InetAddress.getByName(address));
		api.execute("INSERT INTO TCPPortList VALUES (" + open.getLocalPort() + ")");
		severities = first("WITH s AS (INSERT INTO SeverityNode VALUES ('Clear', 0), ('Critical', 5) ON CONFLICT DO NOTHING RETURNING SEVERITYID)"
				+ " SELECT STRING_AGG(QUOTE_LITERAL(SEVERITYID), ',') FROM s");
		long id = Long.parseLong(first("INSERT INTO AddressConfiguration (ADDRESSTYPE, NETWORKNAME, NENAME, USE_ICMP_DISCOVERY, USE_TCP_DISCOVERY, TCP_CONNECT_TIMEOUT) VALUES ('IPv4', '" + NET + "', '" + NET + "', FALSE, TRUE, 1000) RETURNING ADDRESSID"));
		api.execute("INSERT INTO Ipv4AddressConfiguration (ADDRESSID, IPADDRESS, NETMASK, ISDHCP) VALUES (" + id + ", '" + address + "', '255.255.255.252', FALSE)");
		api.execute("INSERT INTO NetworkElementConfiguration (NAME, ADDRESSID, WORKFLOWNAME, NEWORKFLOWNAME) VALUES ('" + NET + "', " + id + ", 'NetworkDiscovery', 'NetworkElementDiscovery')");
		api.execute("INSERT INTO DiscoveryConfiguration (NAME, ADDRESSID) VALUES ('" + NET + "', " + id + ")");
		api.execute("INSERT INTO Conversion VALUES ('" + NET + "', 'NetworkElement')");
		api.execute("INSERT INTO ConversionList VALUES ('" + NET + "', 1, 'com.adventnet.nms.topo.mapper.internal.ColumnConverter')");
		api.execute("INSERT INTO ColumnConversion (CONVERSIONID, COLUMNNAME, MAPPEDTABLE, MAPPEDCOLUMN) VALUES ('" + NET + "', 'REMOTEHOST', 'NCMDevices', 'RESOURCENAME'),"
				+ " ('" + NET + "', 'NETWORKID', 'NENetwork', 'NETWORKID')");
		WorkEngineService engines = new WorkEngineService();
		engines.create(null);
		engines.start();
		ServiceUtil.register("WorkEngineService", engines);
		return id;
	}
}
