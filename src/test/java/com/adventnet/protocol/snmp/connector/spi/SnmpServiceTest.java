/*
 * Boots the SNMP service the way the server start does and sends requests through the "SNMP"
 * connection factory to a local agent on 127.0.0.1. Setup points server.dir at the test resource
 * root, so create(null) loads the MIBs under protocol/mibs, then starts the service and opens one
 * shared v2 interaction. Tests that need a different version, community, user or local port open
 * their own connection through connect. The cases cover GET, v3 authentication, trap delivery to a
 * listener, SET with the write community, refusals, and table reads by MIB name.
 */
package com.adventnet.protocol.snmp.connector.spi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.protocol.connector.cci.ProtocolConnectionFactory;
import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;
import com.adventnet.protocol.connector.cci.ProtocolTableRecord;
import com.adventnet.protocol.snmp.connector.cci.IPParameters;
import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionSpec;
import com.adventnet.protocol.snmp.connector.cci.SnmpGetParam;
import com.adventnet.protocol.snmp.connector.cci.SnmpGetRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpInteractionSpec;
import com.adventnet.protocol.snmp.connector.cci.SnmpSetParam;
import com.adventnet.protocol.snmp.connector.cci.SnmpSetRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpUSMParams;
import com.adventnet.protocol.snmp.connector.cci.SnmpV3ConnectionSpec;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpTimeticks;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.protocol.connector.cci.ProtocolInteraction;
import com.adventnet.protocol.snmp.connector.cci.SnmpTrapRecord;
import java.net.DatagramSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import com.adventnet.snmp.LocalSnmpd;
import java.nio.file.Path;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The SNMP resource adapter as the start wires it: the shipped MIBs from server.dir, then requests through the pooled connection. */
public class SnmpServiceTest {

	private static LocalSnmpd agent;
	/**
	 * Built once in setup from a v2 "public" spec; shared by the GET, table and refusal tests.
	 */
	private static Interaction ixn;

	@BeforeClass
	public static void startAgentAndService() throws Exception {
		agent = LocalSnmpd.start();
		// the MIB modules the build ships under <server.dir>/protocol/mibs
		Path server = Path.of(SnmpServiceTest.class.getResource("/protocol/mibs").toURI()).getParent().getParent();
		// server.dir is changed only for create(null) and restored in finally, or cleared if it
		// had no earlier value.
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
		SnmpConnectionSpec spec = new SnmpConnectionSpec();
		spec.setSnmpVersion(SnmpAPI.SNMP_V2);
		spec.setCommunity("public");
		ixn = connect(spec).createInteraction();
	}

	private static Connection connect(SnmpConnectionSpec spec) throws Exception {
		// Request connections pass local port 0; only the trap test passes a fixed local port.
		return connect(spec, 0);
	}

	private static Connection connect(SnmpConnectionSpec spec, int localPort) throws Exception {
		spec.setInterPacketDelay(0);
		IPParameters ip = new IPParameters();
		ip.setLocalPort(localPort);
		ip.setTransportParamsID("local");
		ip.setTransportProtocol("UDP");
		ip.setRemoteHost("127.0.0.1");
		ip.setRemotePort(agent.port);
		spec.setTransportParams(ip);
		return ((ProtocolConnectionFactory) BeanUtil.lookup("SNMP")).getConnection(spec);
	}

	/**
	 * A v3 spec with MD5 authentication only: no privacy protocol or password is set.
	 */
	private static SnmpV3ConnectionSpec v3(String user, String authPassword) {
		SnmpV3ConnectionSpec spec = new SnmpV3ConnectionSpec();
		spec.setSnmpVersion(3);
		spec.setContextName("");
		SnmpUSMParams usm = new SnmpUSMParams();
		usm.setUserName(user);
		usm.setAuthProtocol(SnmpAPI.MD5_AUTH);
		usm.setAuthPassword(authPassword);
		spec.setSnmpSecurityModelParams(usm);
		return spec;
	}

	@AfterClass
	public static void stopAgent() {
		if (agent != null) agent.stop();
	}

	private static SnmpInteractionSpec spec(String function) {
		SnmpInteractionSpec s = new SnmpInteractionSpec();
		s.setFunctionName(function);
		s.setInteractionVerb(1);
		s.setRequestTimeout(2000);
		// A single attempt with no retries, so a refused or unanswered request fails at once.
		s.setRetries(0);
		return s;
	}

	private static SnmpGetRecord record(String... oids) throws ResourceException {
		SnmpGetRecord r = new SnmpGetRecord();
		// The record ID is the OIDs joined with commas, e.g. "dot1dTpFdbAddress,dot1dTpFdbPort".
		r.setRecordID(String.join(",", oids));
		for (String oid : oids) r.addParam(new SnmpGetParam(oid));
		return r;
	}

	@Test
	public void getThroughTheAdapter() throws Exception {
		ProtocolTableRecord t = ((ProtocolResponseRecord) ixn.execute(spec("GET"), record(".1.3.6.1.2.1.1.6.0"))).getTabularData();
		assertTrue(t.next());
		assertEquals("testlab", t.getObject(0).toString());
	}

	@Test
	public void v3UserIsSetUpFromTheSpecAndAWrongKeyIsRefused() throws Exception {
		Interaction v3 = connect(v3("md5only", "authpass123")).createInteraction();
		ProtocolTableRecord t = ((ProtocolResponseRecord) v3.execute(spec("GET"), record(".1.3.6.1.2.1.1.6.0"))).getTabularData();
		assertTrue(t.next());
		assertEquals("testlab", t.getObject(0).toString());
		try {
			// With a wrong authentication password the failure must come while connecting, as a
			// ResourceException, not at the first request.
			connect(v3("md5only", "wrongpass1"));
			fail("a wrong key must fail the connection");
		} catch (ResourceException expected) {
		}
	}

	@Test
	public void aRegisteredInteractionReceivesTrapsAsTrapRecords() throws Exception {
		int port;
		// Opening a socket on port 0 yields a free port number; the socket is closed so the
		// adapter can bind that port for receiving traps.
		try (DatagramSocket s = new DatagramSocket(0)) {
			port = s.getLocalPort();
		}
		SnmpConnectionSpec spec = new SnmpConnectionSpec();
		spec.setSnmpVersion(SnmpAPI.SNMP_V2);
		spec.setCommunity("public");
		Interaction traps = connect(spec, port).createInteraction();
		List<Object> got = new CopyOnWriteArrayList<>();
		((ProtocolInteraction) traps).setInteractionListener(e -> got.add(e.getOutputRecord()));
		SnmpInteractionSpec register = spec("TRAP_REGISTRATION");
		register.setInteractionVerb(5);
		// Trap registration takes no input record, and its verb 5 replaces the request verb set by
		// spec().
		traps.execute(register, null);

		// A separate SnmpAPI and session act as the trap sender to the registered port; both are
		// closed in finally even if sending fails.
		SnmpAPI api = new SnmpAPI();
		SnmpSession sender = new SnmpSession(api);
		try {
			sender.setPeername("127.0.0.1");
			sender.setRemotePort(port);
			sender.setVersion(SnmpAPI.SNMP_V2);
			sender.open();
			SnmpPDU trap = new SnmpPDU();
			trap.setCommand(SnmpAPI.TRP2REQ);
			// The varbinds follow the standard v2 notification layout: sysUpTime.0 first, then
			// snmpTrapOID.0.
			trap.addVariableBinding(new SnmpVarBind(new SnmpOID(".1.3.6.1.2.1.1.3.0"), new SnmpTimeticks(42)));
			trap.addVariableBinding(new SnmpVarBind(new SnmpOID(".1.3.6.1.6.3.1.1.4.1.0"), new SnmpOID(".1.3.6.1.6.3.1.1.5.3")));
			sender.send(trap);
			// Waits at most 30 × 100 ms = 3 s and stops as soon as the first record arrives.
			for (int i = 0; i < 30 && got.isEmpty(); i++) Thread.sleep(100);
		} finally {
			sender.close();
			api.close();
		}
		// Exactly one trap record must arrive for the one trap sent.
		assertEquals(1, got.size());
		SnmpTrapRecord rec = (SnmpTrapRecord) got.get(0);
		assertEquals(".1.3.6.1.6.3.1.1.5.3", rec.get(SnmpTrapRecord.TRAPOID).toString());
		assertEquals(SnmpTrapRecord.SNMP_V2_TRAP, rec.getCommand());
	}

	@Test
	public void setGoesWithTheWriteCommunityAndBulkIsRefusedOnV1() throws Exception {
		SnmpConnectionSpec spec = new SnmpConnectionSpec();
		spec.setSnmpVersion(SnmpAPI.SNMP_V1);
		spec.setCommunity("public");
		spec.setWriteCommunity("private");
		Interaction rw = connect(spec).createInteraction();
		SnmpSetRecord set = new SnmpSetRecord();
		set.setRecordID("set-contact");
		// The OID and the instance are passed separately: ".1.3.6.1.2.1.1.4" with "0" makes
		// .1.3.6.1.2.1.1.4.0, the instance that the GET below reads back.
		set.addParam(new SnmpSetParam(".1.3.6.1.2.1.1.4", "0", "STRING", "noc-2"));
		assertTrue(((ProtocolResponseRecord) rw.execute(spec("SET"), set)).getTabularData().next());
		ProtocolTableRecord t = ((ProtocolResponseRecord) rw.execute(spec("GET"), record(".1.3.6.1.2.1.1.4.0"))).getTabularData();
		assertTrue(t.next());
		assertEquals("noc-2", t.getObject(0).toString());
		// On a v1 connection GETBULK must be refused, and so must SET with a GET record; each must
		// throw ResourceException.
		for (Object[] c : new Object[][] {{"GETBULK", record(".1.3.6.1.2.1.1")}, {"SET", record(".1.3.6.1.2.1.1.4.0")}}) {
			try {
				rw.execute(spec((String) c[0]), (SnmpGetRecord) c[1]);
				fail((String) c[0]);
			} catch (ResourceException expected) {
			}
		}
	}

	/** Needs the MIBs that create() loads from server.dir/protocol/mibs. */
	@Test
	public void tableGetByMibNamesRowByRowOrInBulk() throws Exception {
		// Both table functions must return the same two rows, with 7 and 9 in column 1
		// (dot1dTpFdbPort), and nothing after them.
		for (String function : new String[] {"TABLE_GET", "TABLEGET_GETBULK"}) {
			ProtocolTableRecord t = ((ProtocolResponseRecord) ixn.execute(spec(function), record("dot1dTpFdbAddress", "dot1dTpFdbPort"))).getTabularData();
			assertTrue(function, t.next());
			assertEquals(function, "7", t.getObject(1).toString());
			assertTrue(function, t.next());
			assertEquals(function, "9", t.getObject(1).toString());
			assertFalse(function, t.next());
		}
	}

	@Test
	public void unknownFunctionOrMissingRecordIsRefused() throws Exception {
		// An unknown function name and a GET with a null record must each throw ResourceException.
		for (Object[] c : new Object[][] {{"WALKALL", record("sysLocation.0")}, {"GET", null}}) {
			try {
				ixn.execute(spec((String) c[0]), (SnmpGetRecord) c[1]);
				fail((String) c[0]);
			} catch (ResourceException expected) {
			}
		}
	}
}
