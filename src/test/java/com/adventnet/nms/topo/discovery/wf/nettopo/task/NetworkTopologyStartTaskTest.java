package com.adventnet.nms.topo.discovery.wf.nettopo.task;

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
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.After;
import org.junit.Test;

/**
 * The last step of the element workflow, for a network configuration with a layer-2 topology
 * configuration, reads the bridge address and the forwarding table of the switch (snmpd on
 * 127.0.0.1 with two learned entries, on ports 7 and 9) into the element's NetFDBTable rows, and
 * again when the element is rediscovered.
 */
public class NetworkTopologyStartTaskTest {

	/**
	 * One name serves the network configuration, the network's NCMDevices row and its
	 * DiscoveryConfiguration row, so CLEAN can find all of them by it.
	 */
	private static final String NET = "nms7-l2-net";
	/**
	 * Component devices are found through NEContext, so they are deleted while the element rows
	 * are still present. The LIKE patterns also catch the per-host connection rows made from the
	 * "$nms7l2" template.
	 */
	private static final String[] CLEAN = {
		"DELETE FROM NCMDevices WHERE RESOURCEID IN (SELECT c.RESOURCEID FROM NEComponent c JOIN NEContext x ON x.NETWORKELEMENTID = c.NETWORKELEMENTID WHERE x.NETWORKCONFIGNAME = '" + NET + "')",
		"DELETE FROM NCMDevices WHERE RESOURCEID IN (SELECT NETWORKELEMENTID FROM NEContext WHERE NETWORKCONFIGNAME = '" + NET + "')",
		"DELETE FROM NCMDevices WHERE RESOURCENAME = '" + NET + "'",
		"DELETE FROM NetworkConfiguration WHERE NAME = '" + NET + "'",
		"DELETE FROM NetTopoConfiguration WHERE NETTOPOIDENTIFIER = 'nms7-l2'",
		"DELETE FROM DiscoveryConfiguration WHERE NAME IN ('" + NET + "', 'nms7-l2')",
		"DELETE FROM DataRetrievalConfiguration WHERE INTERACTIONID = 'nms7-l2-get'",
		"DELETE FROM DiscoveryMapperConfiguration WHERE RESOURCETYPE = 'Nms7L2'",
		"DELETE FROM Operations WHERE PERSONALITYNAME = 'Nms7L2'",
		"DELETE FROM Conversion WHERE CONVERSIONID = 'nms7-l2'",
		"DELETE FROM ColumnConversion WHERE CONVERSIONID = 'nms7-l2'",
		"DELETE FROM ConnectionSpec WHERE ConnectionID LIKE '$nms7l2%'",
		"DELETE FROM TransportParams WHERE TransportParamsID LIKE '$nms7l2%'",
		"DELETE FROM InteractionSpec WHERE InteractionID IN ('nms7-l2-get', 'nms7-l2-table')",
		"DELETE FROM Record WHERE RecordID IN ('nms7-l2-bridge', 'nms7-l2-fdb')"};

	/**
	 * Set when the test starts the agent; stays null if the test fails before that, so clean skips
	 * the stop.
	 */
	private LocalSnmpd agent;
	/** the severities this test added (others may have them already) */
	private String severities;

	/**
	 * Returns the first column of the first row, or null when there are no rows; it also reads the
	 * ids returned by INSERT ... RETURNING.
	 */
	private static String first(String sql) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * Also called at the start of the test, so rows left by a run that stopped before this method
	 * ran are removed.
	 */
	@After
	public void clean() throws Exception {
		for (String s : CLEAN) {
			RelationalAPI.getInstance().execute(s);
		}
		// Only the severities this test inserted are deleted, then the field is reset so a second
		// call deletes nothing.
		if (severities != null) {
			RelationalAPI.getInstance().execute("DELETE FROM SeverityNode WHERE SEVERITYID IN (" + severities + ")");
			severities = null;
		}
		if (agent != null) {
			agent.stop();
		}
	}

	/**
	 * The label names where the value goes, for example the NetFDBTable.MACADDRESS column.
	 */
	private static SnmpGetParam param(String oid, String label) {
		SnmpGetParam p = new SnmpGetParam(oid);
		p.setLabel(label);
		return p;
	}

	/**
	 * Each interaction makes a single attempt with a 2000 timeout, so an unanswered request fails
	 * rather than stalling the workflow.
	 */
	private static SnmpInteractionSpec spec(String id, String function) {
		SnmpInteractionSpec s = new SnmpInteractionSpec();
		s.setInteractionID(id);
		s.setFunctionName(function);
		s.setInteractionVerb(1);
		s.setRequestTimeout(2000);
		s.setRetries(0);
		return s;
	}

	@Test(timeout = 120000)
	public void forwardingTableIsReadAndLinksAreFound() throws Exception {
		RelationalAPI api = RelationalAPI.getInstance();
		clean();
		// the entries learned (dot1dTpFdbStatus 3) and the bridge's own address ("nms7br", 6e:6d:73:37:62:72)
		agent = LocalSnmpd.start("override .1.3.6.1.2.1.17.4.3.1.3.0.17.34.51.68.85 integer 3",
				"override .1.3.6.1.2.1.17.4.3.1.3.0.17.34.51.68.86 integer 3",
				"override .1.3.6.1.2.1.17.1.1.0 octet_str \"nms7br\"");
		// server.dir points at the agent's directory only while the service is created, then is
		// restored, or cleared if it was unset.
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

		RAConfigurationAPI ra = (RAConfigurationAPI) BeanUtil.lookup("RAConfigurationAPI");
		SnmpConnectionSpec con = new SnmpConnectionSpec();
		// A connection ID starting with "$" is a template; together with the "$REMOTE_HOST" host,
		// it yields a copy per discovered host.
		con.setConnectionID("$nms7l2");
		con.setProtocol("SNMP");
		con.setSnmpVersion(SnmpAPI.SNMP_V2);
		con.setCommunity("public");
		con.setInterPacketDelay(0);
		IPParameters ip = new IPParameters();
		ip.setTransportParamsID("$nms7l2");
		ip.setTransportProtocol("UDP/IP");
		ip.setRemoteHost("$REMOTE_HOST");
		// The port of the local agent that was started above.
		ip.setRemotePort(agent.port);
		con.setTransportParams(ip);
		ra.addConnectionSpec(con);
		ra.addInteractionSpec(spec("nms7-l2-get", "GET"));
		ra.addInteractionSpec(spec("nms7-l2-table", "TABLE_GET"));
		SnmpGetRecord bridge = new SnmpGetRecord();
		bridge.setRecordID("nms7-l2-bridge");
		bridge.addParam(param(".1.3.6.1.2.1.17.1.1.0", "BRIDGEADDRESS"));
		ra.addRecord(bridge);
		SnmpGetRecord fdb = new SnmpGetRecord();
		fdb.setRecordID("nms7-l2-fdb");
		// These columns are named by MIB object instead of numeric OID, and their labels send each
		// value to the NetFDBTable column of the same name.
		fdb.addParam(param("dot1dTpFdbAddress", "NetFDBTable.MACADDRESS"));
		fdb.addParam(param("dot1dTpFdbPort", "NetFDBTable.PORT"));
		fdb.addParam(param("dot1dTpFdbStatus", "NetFDBTable.STATUS"));
		ra.addRecord(fdb);

		// the topology configuration: identified by the bridge address, defined by the forwarding table (one row each)
		String id = first("INSERT INTO DataRetrievalConfiguration (INTERACTIONID) VALUES ('nms7-l2-get') RETURNING DATARETRIEVALID");
		// The retrieval group has one record and one connection. Its relation to itself marks it
		// as the SNMP identification step.
		api.execute("INSERT INTO DataRetrievalRecord VALUES (" + id + ", 'nms7-l2-bridge')");
		api.execute("INSERT INTO DataRetrievalConnectionSpec VALUES (" + id + ", '$nms7l2', 1)");
		api.execute("INSERT INTO DataRetrievalRelation VALUES (" + id + ", " + id + ", 'SNMP_IDENTIFICATION')");
		// USE_NE_CONNECTION makes the mapper's operation run over the connection that identified
		// the element.
		String mapper = first("INSERT INTO DiscoveryMapperConfiguration (RESOURCETYPE, CONNECTIONCRITERIA, USE_NE_CONNECTION, PROCESSBULKRESPONSE) VALUES ('Nms7L2', 'first', TRUE, TRUE) RETURNING MAPPERID");
		// These rows bind the Define operation of Nms7L2 to SNMP with the table interaction and
		// the forwarding-table record registered above.
		api.execute("INSERT INTO DiscoveryMapperOperation VALUES (" + mapper + ", 'Define', 'SNMP')");
		api.execute("INSERT INTO Operations VALUES ('Nms7L2', 'Define')");
		api.execute("INSERT INTO ProtocolInformation VALUES ('Nms7L2', 'Define', 'SNMP', 'nms7-l2-table')");
		api.execute("INSERT INTO RecordInformation VALUES ('Nms7L2', 'Define', 'SNMP', 'nms7-l2-fdb')");
		// The identifier that the network configuration references; its DiscoveryConfiguration row
		// of the same name carries the retrieval group and the mapper.
		api.execute("INSERT INTO NetTopoConfiguration VALUES ('nms7-l2')");
		// The network configuration's own row has neither a group nor a mapper, so its requests
		// come only from the topology identifier.
		api.execute("INSERT INTO DiscoveryConfiguration (NAME, DATARETRIEVALGROUPID, MAPPERID) VALUES ('nms7-l2', " + id + ", " + mapper + "), ('" + NET + "', NULL, NULL)");
		// the element itself: named by its address, in the network discovered
		api.execute("INSERT INTO Conversion VALUES ('nms7-l2', 'NetworkElement')");
		api.execute("INSERT INTO ConversionList VALUES ('nms7-l2', 1, 'com.adventnet.nms.topo.mapper.internal.ColumnConverter')");
		api.execute("INSERT INTO ColumnConversion (CONVERSIONID, COLUMNNAME, MAPPEDTABLE, MAPPEDCOLUMN) VALUES ('nms7-l2', 'REMOTEHOST', 'NCMDevices', 'RESOURCENAME'),"
				+ " ('nms7-l2', 'NETWORKID', 'NENetwork', 'NETWORKID')");
		api.execute("INSERT INTO NetworkConfiguration (NAME, WORKFLOWNAME, NEWORKFLOWNAME, NETTOPOIDENTIFIER) VALUES ('" + NET + "', 'NetworkDiscovery', 'NetworkElementDiscovery', 'nms7-l2')");
		// ON CONFLICT DO NOTHING returns only the rows actually inserted, so the quoted ids cover
		// just this test's severities. If both already existed, STRING_AGG over no rows gives NULL
		// and clean deletes nothing.
		severities = first("WITH s AS (INSERT INTO SeverityNode VALUES ('Clear', 0), ('Critical', 5) ON CONFLICT DO NOTHING RETURNING SEVERITYID)"
				+ " SELECT STRING_AGG(QUOTE_LITERAL(SEVERITYID), ',') FROM s");
		// The network resource is named by NET, so CLEAN's third statement removes it.
		long net = Long.parseLong(first("INSERT INTO NCMDevices (RESOURCENAME, DISPLAYTYPE) VALUES ('" + NET + "', 'IPNetwork') RETURNING RESOURCEID"));
		api.execute("INSERT INTO Network (RESOURCEID, NETWORKNAME) VALUES (" + net + ", '10.77.9.0')");

		Row ctx = new Row("NEContext");
		ctx.set("NETWORKID", net);
		ctx.set("NETWORKCONFIGNAME", NET);
		// Mode 10 is the first discovery of the address; the rediscovery below uses 12.
		NetworkDiscoveryStartTask.startNetworkElementDiscovery(ctx, "127.0.0.1", null, 10, true, false, Boolean.FALSE, true);

		String ne = first("SELECT NETWORKELEMENTID FROM NEContext WHERE NETWORKCONFIGNAME = '" + NET + "'");
		assertNotNull("the element was not added", ne);
		// A NetworkTopology row for the element shows that the topology step ran.
		assertEquals(ne, first("SELECT NETWORKELEMENTID FROM NetworkTopology WHERE NETWORKELEMENTID = " + ne));
		String of = " FROM NetFDBTable WHERE NETWORKELEMENTID = " + ne;
		// Two rows, each holding the switch address, the bridge address read by the identification
		// GET, and the learned status 3.
		assertEquals("127.0.0.1|6e:6d:73:37:62:72|3,127.0.0.1|6e:6d:73:37:62:72|3", first("SELECT STRING_AGG(SWITCHADDRESS || '|' || SWITCHMACADDRESS || '|' || STATUS, ',')" + of));
		// One forwarding row is kept for each learned port, 7 and 9.
		assertNotNull(first("SELECT MACADDRESS" + of + " AND PORT = 7"));
		assertNotNull(first("SELECT MACADDRESS" + of + " AND PORT = 9"));

		// a rediscovery of the element (the next start) updates its layer-2 rows: the entry gone meanwhile is back
		api.execute("DELETE" + of + " AND PORT = 9");
		// The context now names the existing element, which the mode-12 start rediscovers.
		ctx.set("NETWORKELEMENTID", Long.valueOf(ne));
		NetworkDiscoveryStartTask.startNetworkElementDiscovery(ctx, "127.0.0.1", null, 12, true, false, Boolean.FALSE, true);
		assertNotNull("the rediscovered element's update was lost", first("SELECT MACADDRESS" + of + " AND PORT = 9"));
		// The count is still exactly two, so the port-7 row was updated rather than added a second
		// time.
		assertEquals("2", first("SELECT COUNT(*)" + of));
	}
}
