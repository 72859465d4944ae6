/*
 * Runs SNMP interactions over one shared v2c connection to a local agent: GETNEXT, GETBULK with
 * and without a non-repeater, a debug GET, an asynchronous GET, a paged TABLE_GET, an
 * AUGMENT_TABLE_GET, a TABLE_ROW_CREATE and a partial GET. Setup starts the agent and copies two
 * MIB files into its protocol/mibs directory. It then points server.dir at the agent's directory
 * only while SnmpService.create runs. Results come back as a ProtocolResponseRecord, whose tabular
 * data is read row by row. The inform test opens its own pair of connections on a free UDP port
 * and closes them in finally.
 */
package com.adventnet.protocol.snmp.connector.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.protocol.connector.cci.ProtocolConnectionFactory;
import com.adventnet.protocol.connector.cci.ProtocolInteraction;
import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;
import com.adventnet.protocol.connector.cci.ProtocolTableRecord;
import com.adventnet.protocol.snmp.connector.spi.SnmpService;
import com.adventnet.snmp.LocalSnmpd;
import com.adventnet.snmp.snmp2.SnmpAPI;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The SNMP interaction: GETNEXT, GETBULK, asynchronous GET, paged and augment table gets against the local agent; an inform between two connections. */
public class SnmpInteractionTest {

	/**
	 * Used as a column root for GETBULK and, with an instance appended, for GETNEXT.
	 */
	private static final String FDB_PORT = ".1.3.6.1.2.1.17.4.3.1.2";

	private static LocalSnmpd agent;
	/**
	 * Opened once in connect and closed in stop; every test except the inform test uses it.
	 */
	private static Connection con;

	@BeforeClass
	public static void connect() throws Exception {
		agent = LocalSnmpd.start();
		// the service loads the MIBs of server.dir/protocol/mibs; responses are mapped through them
		Path server = agent.serverDir();
		for (String mib : new String[] {"IF-MIB", "SNMP-NOTIFICATION-MIB"}) {
			// Files.copy throws on a null stream, so a missing resource fails setup at this point.
			try (InputStream in = SnmpInteractionTest.class.getResourceAsStream("/snmp/mibs/" + mib)) {
				Files.copy(in, server.resolve("protocol/mibs/" + mib));
			}
		}
		// Saved and put back so the override reaches only create; start runs with the old value.
		String serverDir = System.getProperty("server.dir");
		System.setProperty("server.dir", server.toString());
		SnmpService service = new SnmpService();
		try {
			service.create(null);
		} finally {
			if (serverDir == null) System.clearProperty("server.dir");
			else System.setProperty("server.dir", serverDir);
		}
		service.start();
		con = connect(agent.port, 0);
	}

	/**
	 * The inform test calls this with (0, port) for the receiver, which binds that local port, and
	 * with (port, 0) for the sender, which sends to it; all specs here share the transport id
	 * 'local'.
	 */
	private static Connection connect(int remotePort, int localPort) throws Exception {
		SnmpConnectionSpec spec = new SnmpConnectionSpec();
		spec.setSnmpVersion(SnmpAPI.SNMP_V2);
		spec.setCommunity("public");
		spec.setWriteCommunity("private");
		spec.setInterPacketDelay(0);
		IPParameters ip = new IPParameters();
		ip.setTransportParamsID("local");
		ip.setTransportProtocol("UDP");
		ip.setRemoteHost("127.0.0.1");
		ip.setRemotePort(remotePort);
		ip.setLocalPort(localPort);
		spec.setTransportParams(ip);
		return ((ProtocolConnectionFactory) BeanUtil.lookup("SNMP")).getConnection(spec);
	}

	@AfterClass
	public static void stop() throws Exception {
		if (con != null) con.close();
		if (agent != null) agent.stop();
	}

	/**
	 * Builds an interaction spec with a 2000 ms timeout and no retries; the verb is passed in, and
	 * the tests use 1, 4 and 5.
	 */
	private static SnmpInteractionSpec spec(String function, int verb) {
		SnmpInteractionSpec s = new SnmpInteractionSpec();
		s.setFunctionName(function);
		s.setInteractionVerb(verb);
		s.setRequestTimeout(2000);
		s.setRetries(0);
		return s;
	}

	/**
	 * The record id is the OID itself, and the record holds a single param for that OID.
	 */
	private static SnmpGetRecord record(String oid) throws Exception {
		SnmpGetRecord r = new SnmpGetRecord();
		r.setRecordID(oid);
		r.addParam(new SnmpGetParam(oid));
		return r;
	}

	@Test
	public void getNextAndGetBulkWalkTheForwardingTable() throws Exception {
		Interaction ixn = con.createInteraction();
		// GETNEXT on an instance answers with the value of the following instance, which here is
		// port 9.
		ProtocolTableRecord t = ((ProtocolResponseRecord) ixn.execute(spec("GETNEXT", 1), record(FDB_PORT + ".0.17.34.51.68.85"))).getTabularData();
		assertTrue(t.next());
		assertEquals("9", t.getObject(0).toString());

		SnmpGetRecord bulk = record(FDB_PORT);
		// With no non-repeaters and two repetitions, the single column OID gives two varbinds, 7
		// and then 9, placed in one row.
		bulk.setMaxRepetitions(2);
		((SnmpGetParam) bulk.get(0)).setLabel("fdbPort");
		// one row, a column for each varbind of the answer, each repetition under the param's label (as discovery maps it)
		t = ((ProtocolResponseRecord) ixn.execute(spec("GETBULK", 1), bulk)).getTabularData();
		assertTrue(t.next());
		assertEquals("7", t.getObject(0).toString());
		assertEquals("9", t.getObject(1).toString());
		// Column 1, the second repetition, still carries the param's label.
		assertEquals("fdbPort", t.getColumnLabel(1));
		// All repetitions go into the one row, so there is no second row.
		assertFalse(t.next());
	}

	@Test
	public void aGetBulkWithANonRepeaterKeepsEveryRepetition() throws Exception {
		SnmpGetRecord bulk = record(".1.3.6.1.2.1.1.6");
		bulk.addParam(new SnmpGetParam(FDB_PORT));
		// The first param is a non-repeater and is answered once; the FDB column then repeats
		// twice, which gives three columns: testlab, 7 and 9.
		bulk.setNonRepeaters(1);
		bulk.setMaxRepetitions(2);
		ProtocolTableRecord t = ((ProtocolResponseRecord) con.createInteraction().execute(spec("GETBULK", 1), bulk)).getTabularData();
		assertTrue(t.next());
		assertEquals("testlab", t.getObject(0).toString());
		assertEquals("7", t.getObject(1).toString());
		assertEquals("9", t.getObject(2).toString());
	}

	@Test
	public void aClosedInteractionLeavesNoDebugLogClient() throws Exception {
		Interaction ixn = con.createInteraction();
		SnmpInteractionSpec s = spec("GET", 1);
		// With debug set, the interaction may register as a log client; after close it must not be
		// among LogManager's clients, and a null map passes as well.
		s.setDebug(true);
		ixn.execute(s, record(".1.3.6.1.2.1.1.6.0"));
		ixn.close();
		java.util.Map<?, ?> clients = com.adventnet.utils.LogManager.getLogClients();
		assertTrue(clients == null || !clients.containsValue(ixn));
	}

	@Test
	public void anAsynchronousGetAnswersTheListener() throws Exception {
		Interaction ixn = con.createInteraction();
		// The listener runs on another thread, so a copy-on-write list is used and polled below.
		List<Object> got = new CopyOnWriteArrayList<>();
		((ProtocolInteraction) ixn).setInteractionListener(e -> got.add(e.getOutputRecord()));
		// With verb 4, the answer is taken from the listener, not from what execute returns.
		ixn.execute(spec("GET", 4), record(".1.3.6.1.2.1.1.6.0"));
		// Waits up to about three seconds, 30 × 100 ms, and stops early once a record arrives.
		for (int i = 0; i < 30 && got.isEmpty(); i++) Thread.sleep(100);
		assertEquals(1, got.size());
		ProtocolTableRecord t = ((ProtocolResponseRecord) got.get(0)).getTabularData();
		assertTrue(t.next());
		assertEquals("testlab", t.getObject(0).toString());
	}

	/** SnmpTableRecord#next fetches the next page of rows when the first is used up. */
	@Test
	public void aTableGetIsReadPageByPage() throws Exception {
		SnmpInteractionSpec s = spec("TABLE_GET", 1);
		// A fetch size of 1 gives one row per page, so the second next must fetch a new page and
		// the third finds no more rows.
		s.setFetchSize(1);
		SnmpGetRecord r = new SnmpGetRecord();
		r.setRecordID("fdb-paged");
		r.addParam(new SnmpGetParam("dot1dTpFdbAddress"));
		r.addParam(new SnmpGetParam("dot1dTpFdbPort"));
		ProtocolTableRecord t = ((ProtocolResponseRecord) con.createInteraction().execute(s, r)).getTabularData();
		assertTrue(t.next());
		// Column 1 is the port, which follows the address column in param order.
		assertEquals("7", t.getString(1));
		assertTrue(t.next());
		assertEquals("9", t.getString(1));
		assertFalse(t.next());
	}

	/** An inform goes to a second connection registered for traps; that one acknowledges it on its own. */
	@Test
	public void anInformIsAcknowledgedByTheReceivingConnection() throws Exception {
		int port;
		// Opening and closing a socket on port 0 yields a free UDP port for the receiver to bind.
		try (DatagramSocket s = new DatagramSocket(0)) {
			port = s.getLocalPort();
		}
		Connection receiver = connect(0, port);
		Connection sender = connect(port, 0);
		try {
			Interaction traps = receiver.createInteraction();
			List<Object> got = new CopyOnWriteArrayList<>();
			((ProtocolInteraction) traps).setInteractionListener(e -> got.add(e.getOutputRecord()));
			// Verb 5 with a null record registers the receiver for traps, and each incoming trap
			// goes to its listener.
			traps.execute(spec("TRAP_REGISTRATION", 5), null);

			SnmpSetRecord inform = new SnmpSetRecord();
			inform.setRecordID("inform");
			inform.addParam(new SnmpSetParam(".1.3.6.1.2.1.1.3", "0", "TIMETICKS", "42"));
			inform.addParam(new SnmpSetParam(".1.3.6.1.2.1.1.6", "0", "STRING", "rack-7"));
			ProtocolResponseRecord resp = (ProtocolResponseRecord) sender.createInteraction().execute(spec("INFORM", 1), inform);
			// Status 1 is the success value, as in the row-create and partial-GET tests; the
			// sender's reply table echoes the inform's varbinds, with the string in column 1.
			assertEquals(1, resp.getStatus());
			ProtocolTableRecord t = resp.getTabularData();
			assertTrue(t.next());
			assertEquals("rack-7", t.getObject(1).toString());
			// The receiver must also hand the inform to its own listener, as an SnmpTrapRecord
			// whose command is SNMP_INFORM.
			for (int i = 0; i < 30 && got.isEmpty(); i++) Thread.sleep(100);
			assertEquals(1, got.size());
			assertEquals(SnmpTrapRecord.SNMP_INFORM, ((SnmpTrapRecord) got.get(0)).getCommand());
		} finally {
			// Both connections are closed even when an assertion fails, so the bound local port is
			// released.
			sender.close();
			receiver.close();
		}
	}

	/** The ifXTable rows come with the ifDescr of the ifTable row they augment. */
	@Test
	public void anAugmentTableGetJoinsTheParentRow() throws Exception {
		SnmpGetRecord r = new SnmpGetRecord();
		r.setRecordID("ifx-augment");
		r.addParam(new SnmpGetParam("ifName"));
		r.addParam(new SnmpGetParam("ifDescr"));
		// Both columns are given by name, so they are looked up in the MIBs that the service
		// loaded.
		ProtocolTableRecord t = ((ProtocolResponseRecord) con.createInteraction().execute(spec("AUGMENT_TABLE_GET", 1), r)).getTabularData();
		// on Linux snmpd gives each interface's name as its ifName and its ifDescr; lo is ifIndex 1
		assertTrue(t.next());
		assertEquals("lo", t.getString(0));
		// Every row, the first one included, must have equal name and description; do-while checks
		// the current row before calling next.
		do {
			assertEquals(t.getString(0), t.getString(1));
		} while (t.next());
	}

	/** A row of a table is created by a SET of its columns with RowStatus createAndGo (4), and is then read back active. */
	@Test
	public void aTableRowIsCreated() throws Exception {
		// the filter profile of the target parameters "p1" (IMPLIED index: the name's characters)
		String profile = ".1.3.6.1.6.3.13.1.2.1.1";
		SnmpSetRecord row = new SnmpSetRecord();
		row.setRecordID("row-create");
		// Both params share the instance 112.49; the profile is a STRING and the status column is
		// an INTEGER.
		row.addParam(new SnmpSetParam(profile, "112.49", "STRING", "prof"));
		row.addParam(new SnmpSetParam(".1.3.6.1.6.3.13.1.2.1.3", "112.49", "INTEGER", "4"));
		ProtocolResponseRecord resp = (ProtocolResponseRecord) con.createInteraction().execute(spec("TABLE_ROW_CREATE", 1), row);
		// Status 1 counts as success here, as it does in the inform test.
		assertEquals(1, resp.getStatus());
		ProtocolTableRecord t = ((ProtocolResponseRecord) con.createInteraction().execute(spec("GET", 1), record(profile + ".112.49"))).getTabularData();
		assertTrue(t.next());
		assertEquals("prof", t.getObject(0).toString());
		// The status column reads 1 afterwards, although 4 was written.
		t = ((ProtocolResponseRecord) con.createInteraction().execute(spec("GET", 1), record(".1.3.6.1.6.3.13.1.2.1.3.112.49"))).getTabularData();
		assertTrue(t.next());
		assertEquals("1", t.getObject(0).toString());
	}

	/** A GET that may answer in part: the values of the OIDs the agent has come back, the missing one is left empty. */
	@Test
	public void aPartialGetAnswersTheOidsTheAgentHas() throws Exception {
		SnmpInteractionSpec s = spec("GET", 1);
		// The second OID is one the agent lacks; the status stays 1, column 0 holds the first
		// value, and the row still has two columns.
		s.setAttemptPartial(true);
		SnmpGetRecord r = new SnmpGetRecord();
		r.setRecordID("partial");
		r.addParam(new SnmpGetParam(".1.3.6.1.2.1.1.6.0"));
		r.addParam(new SnmpGetParam(".1.3.6.1.2.1.1.99.0"));
		ProtocolResponseRecord resp = (ProtocolResponseRecord) con.createInteraction().execute(s, r);
		assertEquals(1, resp.getStatus());
		ProtocolTableRecord t = resp.getTabularData();
		assertTrue(t.next());
		assertEquals("testlab", t.getObject(0).toString());
		assertEquals(2, t.getColumnCount());
	}
}
