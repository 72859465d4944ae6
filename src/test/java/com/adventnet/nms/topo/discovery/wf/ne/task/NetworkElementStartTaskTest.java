package com.adventnet.nms.topo.discovery.wf.ne.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.mfw.service.ServiceUtil;
import com.adventnet.nms.topo.discovery.service.DiscoveryService;
import com.adventnet.nms.topo.discovery.wf.network.task.NetworkDiscoveryStartTask;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.config.RAConfigurationAPI;
import com.adventnet.protocol.snmp.connector.cci.IPParameters;
import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionSpec;
import com.adventnet.protocol.snmp.connector.cci.SnmpGetParam;
import com.adventnet.protocol.snmp.connector.cci.SnmpGetRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpInteractionSpec;
import com.adventnet.protocol.snmp.connector.spi.SnmpService;
import com.adventnet.snmp.LocalSnmpd;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.workengine.service.WorkEngineService;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.After;
import org.junit.Test;

/**
 * The network element workflow for 127.0.0.1 against the local agent (snmpd): the element is
 * identified by an SNMP GET of its system group through a connection made for the host from a
 * "$" template, defined by the mapper's operation over the same connection (its name is the
 * agent's sysName, read by a GETNEXT), typed by the match criteria of the type records (sysDescr contains "Linux"
 * makes it a Server, not a Router) and added to the topology in its network with that type and that connection.
 */
public class NetworkElementStartTaskTest {

	private static final String NET = "nms7-ne-net";
	private static final String[] CLEAN = {
		"DELETE FROM NCMDevices WHERE RESOURCEID IN (SELECT c.RESOURCEID FROM NEComponent c JOIN NEContext x ON x.NETWORKELEMENTID = c.NETWORKELEMENTID WHERE x.NETWORKCONFIGNAME = '" + NET + "')",
		"DELETE FROM NCMDevices WHERE RESOURCEID IN (SELECT NETWORKELEMENTID FROM NEContext WHERE NETWORKCONFIGNAME = '" + NET + "')",
		"DELETE FROM NCMDevices WHERE RESOURCENAME = '" + NET + "'",
		"DELETE FROM NetworkConfiguration WHERE NAME = '" + NET + "'",
		"DELETE FROM DiscoveryConfiguration WHERE NAME IN ('" + NET + "', 'nms7-linux', 'nms7-linux-host', 'nms7-linux-router', 'nms7-fan')",
		"DELETE FROM NetworkComponentConfiguration WHERE NETWORKCOMPONENTNAME = 'nms7-fan'",
		"DELETE FROM TypeConfiguration WHERE TYPENAME = 'nms7-linux'",
		"DELETE FROM DataRetrievalConfiguration WHERE INTERACTIONID = 'nms7-get'",
		"DELETE FROM DiscoveryMapperConfiguration WHERE RESOURCETYPE = 'Nms7NE'",
		"DELETE FROM Operations WHERE PERSONALITYNAME = 'Nms7NE'",
		"DELETE FROM Conversion WHERE CONVERSIONID IN ('nms7-ne', 'nms7-port')",
		"DELETE FROM ColumnConversion WHERE CONVERSIONID IN ('nms7-ne', 'nms7-port')",
		"DELETE FROM ConnectionSpec WHERE ConnectionID LIKE '$nms7snmp%'",
		"DELETE FROM TransportParams WHERE TransportParamsID LIKE '$nms7snmp%'",
		"DELETE FROM InteractionSpec WHERE InteractionID IN ('nms7-get', 'nms7-next')",
		"DELETE FROM Record WHERE RecordID IN ('nms7-sys', 'nms7-name')"};
	private static final String[] CLEAN_NETWORK = {
		"DELETE FROM NCMDevices WHERE RESOURCEID IN (SELECT RESOURCEID FROM Network WHERE NETWORKNAME = '127.0.0.0')",
		"DELETE FROM NCMDevices WHERE RESOURCEID IN (SELECT c.RESOURCEID FROM NEComponent c JOIN NEContext x ON x.NETWORKELEMENTID = c.NETWORKELEMENTID WHERE x.NECONFIGNAME = '" + NET + "')",
		"DELETE FROM NCMDevices WHERE RESOURCEID IN (SELECT NETWORKELEMENTID FROM NEContext WHERE NECONFIGNAME = '" + NET + "')",
		"DELETE FROM JobStatus WHERE JOBID IN (SELECT ADDRESSID FROM AddressConfiguration WHERE NENAME = '" + NET + "')",
		"DELETE FROM AddressConfiguration WHERE NENAME = '" + NET + "'",
		"DELETE FROM NetworkElementConfiguration WHERE NAME = '" + NET + "'",
		"DELETE FROM DiscoverySchedules WHERE NAME = '" + NET + "'"};

	private LocalSnmpd agent;
	private ServerSocket open;

	private static String first(String sql) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@After
	public void clean() throws Exception {
		// the addresses and masks of the elements' interfaces (their rows go with the elements)
		String addresses = first("SELECT STRING_AGG(i.NEINTERFACEADDRESSID || ',' || p.SUBNETMASKID, ',') FROM NEInterface i JOIN IPInterface p ON p.RESOURCEID = i.RESOURCEID"
				+ " JOIN NEComponent c ON c.RESOURCEID = i.RESOURCEID JOIN NEContext x ON x.NETWORKELEMENTID = c.NETWORKELEMENTID WHERE '" + NET + "' IN (x.NETWORKCONFIGNAME, x.NECONFIGNAME)");
		for (String s : CLEAN) {
			RelationalAPI.getInstance().execute(s);
		}
		if (agent != null) {
			agent.stop();
		}
		if (open != null) {
			RelationalAPI.getInstance().execute("DELETE FROM TCPPortList WHERE PORT = " + open.getLocalPort());
			open.close();
		}
		// the network 127.0.0.0 discovered, with its addresses (its own rows go with its resource)
		String networks = first("SELECT STRING_AGG(NETWORKADDRESSID || ',' || SUBNETMASKID, ',') FROM Network n JOIN IPNetwork i ON i.RESOURCEID = n.RESOURCEID WHERE n.NETWORKNAME = '127.0.0.0'");
		for (String s : CLEAN_NETWORK) {
			RelationalAPI.getInstance().execute(s);
		}
		for (String a : new String[] {addresses, networks}) {
			if (a != null) {
				RelationalAPI.getInstance().execute("DELETE FROM Address WHERE ADDRESSID IN (" + a + ")");
			}
		}
	}

	private static SnmpGetParam param(String oid, String label) {
		SnmpGetParam p = new SnmpGetParam(oid);
		p.setLabel(label);
		return p;
	}

	/** The agent, the SNMP and workflow services and the discovery configuration; returns the network's id. */
	private long configure() throws Exception {
		RelationalAPI api = RelationalAPI.getInstance();
		clean();
		agent = LocalSnmpd.start();
		// the SNMP service loads the MIBs of server.dir/protocol/mibs, as shipped (RFC1213-MIB); responses are mapped through them
		String serverDir = System.getProperty("server.dir");
		System.setProperty("server.dir", Paths.get(SnmpService.class.getResource("/protocol/mibs").toURI()).getParent().getParent().toString());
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

		// the SNMP requests: a template connection to the host under discovery, a GET and its records
		RAConfigurationAPI ra = (RAConfigurationAPI) BeanUtil.lookup("RAConfigurationAPI");
		SnmpConnectionSpec con = new SnmpConnectionSpec();
		con.setConnectionID("$nms7snmp");
		con.setProtocol("SNMP");
		con.setSnmpVersion(SnmpAPI.SNMP_V2);
		con.setCommunity("public");
		con.setInterPacketDelay(0);
		IPParameters ip = new IPParameters();
		ip.setTransportParamsID("$nms7snmp");
		ip.setTransportProtocol("UDP/IP");
		ip.setRemoteHost("$REMOTE_HOST");
		ip.setRemotePort(agent.port);
		con.setTransportParams(ip);
		ra.addConnectionSpec(con);
		for (String f : new String[] {"GET", "GETNEXT"}) {
			SnmpInteractionSpec get = new SnmpInteractionSpec();
			get.setInteractionID(f.equals("GET") ? "nms7-get" : "nms7-next");
			get.setFunctionName(f);
			get.setInteractionVerb(1);
			get.setRequestTimeout(2000);
			get.setRetries(0);
			ra.addInteractionSpec(get);
		}
		SnmpGetRecord sys = new SnmpGetRecord();
		sys.setRecordID("nms7-sys");
		sys.addParam(param(".1.3.6.1.2.1.1.1.0", "sysDescr"));
		sys.addParam(param(".1.3.6.1.2.1.1.2.0", "sysObjectID"));
		// the mask of the host's address (ipAdEntNetMask), which its default interface takes
		sys.addParam(param(".1.3.6.1.2.1.4.20.1.3.127.0.0.1", "NETMASK"));
		ra.addRecord(sys);
		SnmpGetRecord name = new SnmpGetRecord();
		name.setRecordID("nms7-name");
		// the element's name by a GETNEXT of sysName's column: the answer (sysName.0) keeps the record's label
		name.addParam(param(".1.3.6.1.2.1.1.5", "NetworkElement.NETWORKELEMENTNAME"));
		ra.addRecord(name);

		// identification: the system group over the template connection
		String id = first("INSERT INTO DataRetrievalConfiguration (INTERACTIONID, CONNECTIONCRITERIA, USE_NE_CONNECTION) VALUES ('nms7-get', 'first', FALSE) RETURNING DATARETRIEVALID");
		api.execute("INSERT INTO DataRetrievalRecord VALUES (" + id + ", 'nms7-sys')");
		api.execute("INSERT INTO DataRetrievalConnectionSpec VALUES (" + id + ", '$nms7snmp', 1)");
		api.execute("INSERT INTO DataRetrievalRelation VALUES (" + id + ", " + id + ", 'SNMP_IDENTIFICATION')");
		// definition: the mapper's operation, over the connection that identified the element
		String mapper = first("INSERT INTO DiscoveryMapperConfiguration (RESOURCETYPE, CONNECTIONCRITERIA, USE_NE_CONNECTION) VALUES ('Nms7NE', 'first', TRUE) RETURNING MAPPERID");
		api.execute("INSERT INTO DiscoveryMapperOperation VALUES (" + mapper + ", 'Define', 'SNMP')");
		api.execute("INSERT INTO Operations VALUES ('Nms7NE', 'Define')");
		api.execute("INSERT INTO ProtocolInformation VALUES ('Nms7NE', 'Define', 'SNMP', 'nms7-next')");
		api.execute("INSERT INTO RecordInformation VALUES ('Nms7NE', 'Define', 'SNMP', 'nms7-name')");
		// the element's network and resource name come from the shipped NetworkElement conversion (schema.sql)
		// the types: one type, two records told apart by the system description
		api.execute("INSERT INTO TypeConfiguration VALUES ('nms7-linux')");
		api.execute("INSERT INTO TypeRelation VALUES ('nms7-types', 'nms7-linux', 1)");
		api.execute("INSERT INTO TypeRecordConfiguration (TYPERECORDNAME, TYPENAME, TYPE, PERSONALITY) VALUES ('nms7-linux-router', 'nms7-linux', 'Router', 'NetworkElement'),"
				+ " ('nms7-linux-host', 'nms7-linux', 'Server', 'NetworkElement')");
		api.execute("INSERT INTO TypeMatchCriteria VALUES ('nms7-linux-router', '1', 'sysDescr', 'contains', 'IOS'), ('nms7-linux-host', '1', 'sysDescr', 'contains', 'Linux')");
		api.execute("INSERT INTO DiscoveryConfiguration (NAME, DATARETRIEVALGROUPID, MAPPERID) VALUES ('" + NET + "', " + id + ", " + mapper + "), ('nms7-linux', NULL, NULL),"
				+ " ('nms7-linux-host', " + id + ", NULL), ('nms7-linux-router', " + id + ", NULL)");
		api.execute("INSERT INTO NetworkConfiguration (NAME, WORKFLOWNAME, NEWORKFLOWNAME, TYPEGROUPNAME) VALUES ('" + NET + "', 'NetworkDiscovery', 'NetworkElementDiscovery', 'nms7-types')");
		long net = Long.parseLong(first("INSERT INTO NCMDevices (RESOURCENAME, DISPLAYTYPE) VALUES ('" + NET + "', 'IPNetwork') RETURNING RESOURCEID"));
		api.execute("INSERT INTO Network (RESOURCEID, NETWORKNAME) VALUES (" + net + ", '10.77.7.0')");
		return net;
	}

	@Test(timeout = 120000)
	public void elementIsIdentifiedDefinedAndTypedOverSnmp() throws Exception {
		long net = configure();
		// the host type's component, identified by the same requests (component discovery reads its configuration)
		RelationalAPI api = RelationalAPI.getInstance();
		api.execute("INSERT INTO NetworkComponentConfiguration VALUES ('nms7-fan', 'NEPort', 1, 1)");
		api.execute("INSERT INTO TypeRecordComponent VALUES ('nms7-linux-host', 'nms7-fan')");
		api.execute("INSERT INTO DiscoveryConfiguration (NAME, DATARETRIEVALGROUPID) SELECT 'nms7-fan', DATARETRIEVALGROUPID FROM DiscoveryConfiguration WHERE NAME = '" + NET + "'");
		// its conversion links it to the element and puts it in the element's component container (SubComponentDiscovery)
		api.execute("INSERT INTO Conversion (CONVERSIONID, PERSONALITYNAME) VALUES ('nms7-port', 'NEPort')");
		api.execute("INSERT INTO ConversionList (CONVERSIONID, CONVERSIONSEQUENCE, CLASSNAME) VALUES ('nms7-port', 1, 'com.adventnet.nms.topo.mapper.internal.ColumnConverter'),"
				+ " ('nms7-port', 2, 'com.adventnet.nms.topo.discovery.wf.ne.task.SubComponentDiscovery')");
		api.execute("INSERT INTO ColumnConversion (CONVERSIONID, COLUMNNAME, MAPPEDTABLE, MAPPEDCOLUMN) VALUES ('nms7-port', 'NETWORKELEMENTID', 'NEComponent', 'NETWORKELEMENTID')");
		Row ctx = new Row("NEContext");
		ctx.set("NETWORKID", net);
		ctx.set("NETWORKCONFIGNAME", NET);
		NetworkDiscoveryStartTask.startNetworkElementDiscovery(ctx, "127.0.0.1", null, 10, true, false, Boolean.FALSE, true);

		String ne = first("SELECT NETWORKELEMENTID FROM NEContext WHERE NETWORKCONFIGNAME = '" + NET + "'");
		assertNotNull("the element was not added", ne);
		assertEquals("nms7-linux|Server", first("SELECT TYPENAME || '|' || TYPE FROM NEContext WHERE NETWORKELEMENTID = " + ne));
		String hostname = new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/hostname"))).trim();
		assertEquals("127.0.0.1|" + hostname + "|" + net, first("SELECT d.RESOURCENAME || '|' || e.NETWORKELEMENTNAME || '|' || n.NETWORKID FROM NCMDevices d"
				+ " JOIN NetworkElement e ON e.RESOURCEID = d.RESOURCEID JOIN NENetwork n ON n.RESOURCEID = d.RESOURCEID WHERE d.RESOURCEID = " + ne));
		// the connection made for the host is kept for the element's later requests, and recorded as the element's
		// connection (ResourceConnection), over which the router step reads a router's interfaces
		assertEquals("127.0.0.1", first("SELECT RemoteHost FROM IPParameters WHERE TransportParamsID = '$nms7snmp_SNMP_127.0.0.1'"));
		assertEquals("$nms7snmp_SNMP_127.0.0.1", first("SELECT STRING_AGG(CONNECTIONSPECID, ',') FROM ResourceConnection WHERE RESOURCEID = " + ne));
		assertEquals("1", first("SELECT COUNT(*) FROM ResourceContainee WHERE CONTAINERNAME = 'ComponentContainment' AND PARENTID = " + ne));

		// a rediscovery (mode 12, as a later start runs it) stores its update over the element's component container
		api.execute("UPDATE NetworkElement SET NETWORKELEMENTNAME = 'renamed' WHERE RESOURCEID = " + ne);
		ctx.set("NETWORKELEMENTID", Long.valueOf(ne));
		NetworkDiscoveryStartTask.startNetworkElementDiscovery(ctx, "127.0.0.1", null, 12, true, false, Boolean.FALSE, true);
		assertEquals("the rediscovery stored nothing", hostname, first("SELECT NETWORKELEMENTNAME FROM NetworkElement WHERE RESOURCEID = " + ne));
	}

	/**
	 * Each start discovers the element configured for it (127.0.0.1 with the mask 255.0.0.0, found by
	 * a TCP port of this machine): the first start adds the element with its default interface
	 * (named by the host, with its address, the mask its agent gives, and its network), the second
	 * finds the element by that interface and rediscovers it instead of adding it a second time, storing what it found.
	 */
	@Test(timeout = 180000)
	public void secondStartRediscoversTheElementInsteadOfAddingItAgain() throws Exception {
		configure();
		RelationalAPI api = RelationalAPI.getInstance();
		open = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		api.execute("INSERT INTO TCPPortList VALUES (" + open.getLocalPort() + ")");
		long id = Long.parseLong(first("INSERT INTO AddressConfiguration (ADDRESSTYPE, NENAME, DISCOVER_ON_STARTUP, USE_ICMP_DISCOVERY, USE_TCP_DISCOVERY, TCP_CONNECT_TIMEOUT)"
				+ " VALUES ('IPv4', '" + NET + "', TRUE, FALSE, TRUE, 1000) RETURNING ADDRESSID"));
		api.execute("INSERT INTO Ipv4AddressConfiguration (ADDRESSID, IPADDRESS, NETMASK, ISDHCP) VALUES (" + id + ", '127.0.0.1', '255.0.0.0', FALSE)");
		api.execute("INSERT INTO DiscoverySchedules VALUES ('" + NET + "', 'onStart', 'ShallowDiscoverySchedule')");
		api.execute("INSERT INTO NetworkElementConfiguration (NAME, ADDRESSID, DISCOVERYSCHEDULENAME, WORKFLOWNAME, NEWORKFLOWNAME) VALUES ('" + NET + "', " + id
				+ ", '" + NET + "', 'NetworkDiscovery', 'NetworkElementDiscovery')");
		String elements = "SELECT STRING_AGG(x.NETWORKELEMENTID || ':' || d.RESOURCENAME, ',') FROM NEContext x JOIN NCMDevices d ON d.RESOURCEID = x.NETWORKELEMENTID"
				+ " WHERE x.NECONFIGNAME = '" + NET + "'";
		String job = "SELECT STATUS FROM JobStatus WHERE JOBID = " + id;
		String nmap = System.getProperty("USE_NMAP_DISCOVERY");
		System.setProperty("USE_NMAP_DISCOVERY", "false");
		try {
			start();
			for (int i = 0; i < 300 && !"2".equals(first(job)); i++) {
				Thread.sleep(200);
			}
			assertEquals("the discovery did not complete", "2", first(job));
			String ne = first("SELECT NETWORKELEMENTID FROM NEContext WHERE NECONFIGNAME = '" + NET + "'");
			assertEquals(ne + ":127.0.0.1", first(elements));
			assertEquals("127.0.0.1|127.0.0.1|255.0.0.0|127.0.0.0", first("SELECT i.INTERFACENAME || '|' || a.ADDRESS || '|' || m.ADDRESS || '|' || w.NETWORKNAME FROM NEComponent c"
					+ " JOIN NEInterface i ON i.RESOURCEID = c.RESOURCEID JOIN IPInterface p ON p.RESOURCEID = i.RESOURCEID JOIN IPv4Address a ON a.ADDRESSID = i.NEINTERFACEADDRESSID"
					+ " JOIN IPv4Address m ON m.ADDRESSID = p.SUBNETMASKID JOIN IPInterfaceNetwork n ON n.RESOURCEID = i.RESOURCEID JOIN Network w ON w.RESOURCEID = n.NETWORKID"
					+ " WHERE c.NETWORKELEMENTID = " + ne));
			// the rediscovery stores what it found (the element's name, read again) beside the connection stored by the first
			api.execute("UPDATE NetworkElement SET NETWORKELEMENTNAME = 'renamed' WHERE RESOURCEID = " + ne);
			start();
			for (int i = 0; i < 300 && !"2".equals(first(job)); i++) {
				Thread.sleep(200);
			}
			assertEquals("the discovery did not complete", "2", first(job));
			assertEquals(ne + ":127.0.0.1", first(elements));
			assertEquals("1", first("SELECT COUNT(*) FROM NEComponent WHERE NETWORKELEMENTID = " + ne));
			String hostname = new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/hostname"))).trim();
			assertEquals("the rediscovery stored nothing", hostname, first("SELECT NETWORKELEMENTNAME FROM NetworkElement WHERE RESOURCEID = " + ne));
		} finally {
			if (nmap == null) {
				System.clearProperty("USE_NMAP_DISCOVERY");
			} else {
				System.setProperty("USE_NMAP_DISCOVERY", nmap);
			}
		}
	}

	/** One start of the discovery service: its start-up notification starts the discoveries configured for the start. */
	private static void start() throws Exception {
		DiscoveryService service = new DiscoveryService();
		service.create(null);
		service.start();
		try {
			Messenger.publish("startupNotification", "started");
		} finally {
			service.stop();
			Messenger.unsubscribeAll();
		}
	}

	/** A host with no agent is not identified: the workflow ends without an element and without failing. */
	@Test(timeout = 120000)
	public void hostNotIdentifiedAddsNoElement() throws Exception {
		long net = configure();
		Row ctx = new Row("NEContext");
		ctx.set("NETWORKID", net);
		ctx.set("NETWORKCONFIGNAME", NET);
		// a type record that needs no request and matches on the element's name: there is no element to match
		RelationalAPI.getInstance().execute("UPDATE DiscoveryConfiguration SET DATARETRIEVALGROUPID = NULL WHERE NAME = 'nms7-linux-router'");
		RelationalAPI.getInstance().execute("UPDATE TypeMatchCriteria SET MATCHATTRIBUTE = 'NetworkElement.NETWORKELEMENTNAME' WHERE TYPERECORDNAME = 'nms7-linux-router'");
		NetworkDiscoveryStartTask.startNetworkElementDiscovery(ctx, "127.0.0.2", null, 10, true, false, Boolean.FALSE, true);
		assertEquals("0", first("SELECT COUNT(*) FROM NEContext WHERE NETWORKCONFIGNAME = '" + NET + "'"));
	}
}
