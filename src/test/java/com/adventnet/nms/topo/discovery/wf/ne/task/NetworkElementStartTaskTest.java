package com.adventnet.nms.topo.discovery.wf.ne.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mfw.service.ServiceUtil;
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
 * agent's sysName), typed by the match criteria of the type records (sysDescr contains "Linux"
 * makes it a Server, not a Router) and added to the topology in its network with that type.
 */
public class NetworkElementStartTaskTest {

	private static final String NET = "nms7-ne-net";
	private static final String[] CLEAN = {
		"DELETE FROM NCMDevices WHERE RESOURCEID IN (SELECT c.RESOURCEID FROM NEComponent c JOIN NEContext x ON x.NETWORKELEMENTID = c.NETWORKELEMENTID WHERE x.NETWORKCONFIGNAME = '" + NET + "')",
		"DELETE FROM NCMDevices WHERE RESOURCEID IN (SELECT NETWORKELEMENTID FROM NEContext WHERE NETWORKCONFIGNAME = '" + NET + "')",
		"DELETE FROM NCMDevices WHERE RESOURCENAME = '" + NET + "'",
		"DELETE FROM NetworkConfiguration WHERE NAME = '" + NET + "'",
		"DELETE FROM DiscoveryConfiguration WHERE NAME IN ('" + NET + "', 'nms7-linux', 'nms7-linux-host', 'nms7-linux-router')",
		"DELETE FROM TypeConfiguration WHERE TYPENAME = 'nms7-linux'",
		"DELETE FROM DataRetrievalConfiguration WHERE INTERACTIONID = 'nms7-get'",
		"DELETE FROM DiscoveryMapperConfiguration WHERE RESOURCETYPE = 'Nms7NE'",
		"DELETE FROM Operations WHERE PERSONALITYNAME = 'Nms7NE'",
		"DELETE FROM Conversion WHERE CONVERSIONID = 'nms7-ne'",
		"DELETE FROM ColumnConversion WHERE CONVERSIONID = 'nms7-ne'",
		"DELETE FROM ConnectionSpec WHERE ConnectionID LIKE '$nms7snmp%'",
		"DELETE FROM TransportParams WHERE TransportParamsID LIKE '$nms7snmp%'",
		"DELETE FROM InteractionSpec WHERE InteractionID = 'nms7-get'",
		"DELETE FROM Record WHERE RecordID IN ('nms7-sys', 'nms7-name')"};

	private LocalSnmpd agent;

	private static String first(String sql) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@After
	public void clean() throws Exception {
		for (String s : CLEAN) {
			RelationalAPI.getInstance().execute(s);
		}
		if (agent != null) {
			agent.stop();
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
		SnmpInteractionSpec get = new SnmpInteractionSpec();
		get.setInteractionID("nms7-get");
		get.setFunctionName("GET");
		get.setInteractionVerb(1);
		get.setRequestTimeout(2000);
		get.setRetries(0);
		ra.addInteractionSpec(get);
		SnmpGetRecord sys = new SnmpGetRecord();
		sys.setRecordID("nms7-sys");
		sys.addParam(param(".1.3.6.1.2.1.1.1.0", "sysDescr"));
		sys.addParam(param(".1.3.6.1.2.1.1.2.0", "sysObjectID"));
		ra.addRecord(sys);
		SnmpGetRecord name = new SnmpGetRecord();
		name.setRecordID("nms7-name");
		name.addParam(param(".1.3.6.1.2.1.1.5.0", "NetworkElement.NETWORKELEMENTNAME"));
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
		api.execute("INSERT INTO ProtocolInformation VALUES ('Nms7NE', 'Define', 'SNMP', 'nms7-get')");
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
		System.out.println("DBG " + first("SELECT STRING_AGG(c.RESOURCEID || ':' || COALESCE(i.INTERFACENAME,'-') || ':' || COALESCE(i.NEINTERFACEADDRESSID::text,'-'), ',') FROM NEComponent c LEFT JOIN NEInterface i ON i.RESOURCEID = c.RESOURCEID WHERE c.NETWORKELEMENTID = " + ne));
		// the connection made for the host is kept for the element's later requests
		assertEquals("127.0.0.1", first("SELECT RemoteHost FROM IPParameters WHERE TransportParamsID = '$nms7snmp_SNMP_127.0.0.1'"));
	}

	/** A host with no agent is not identified: the workflow ends without an element and without failing. */
	@Test(timeout = 120000)
	public void hostNotIdentifiedAddsNoElement() throws Exception {
		long net = configure();
		Row ctx = new Row("NEContext");
		ctx.set("NETWORKID", net);
		ctx.set("NETWORKCONFIGNAME", NET);
		NetworkDiscoveryStartTask.startNetworkElementDiscovery(ctx, "127.0.0.2", null, 10, true, false, Boolean.FALSE, true);
		assertEquals("0", first("SELECT COUNT(*) FROM NEContext WHERE NETWORKCONFIGNAME = '" + NET + "'"));
	}
}
