/*
 * Starts one local agent and one SnmpAPI for the whole class, and gives each test a fresh session
 * from open() that it closes itself. The tests cover v1 and v2c get, getnext and set, the
 * different answers for an unknown object, v3 users with several auth and privacy protocols, a
 * wrong v3 password, timeouts with retries, and a BER encode and decode round trip.
 */
package com.adventnet.snmp.snmp2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.DatagramSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.snmp.LocalSnmpd;
import com.adventnet.snmp.snmp2.usm.USMUtils;

public class SnmpSessionTest {

	private static LocalSnmpd agent;
	private static SnmpAPI api;

	@BeforeClass
	public static void startAgent() throws Exception {
		agent = LocalSnmpd.start();
		api = new SnmpAPI();
	}

	@AfterClass
	public static void stopAgent() {
		// The null checks let teardown run even when startup failed partway.
		if (api != null) api.close();
		if (agent != null) agent.stop();
	}

	/**
	 * Peer, port and version are set before open(); the caller owns the opened session and must
	 * close it.
	 */
	private static SnmpSession open(int version, int port) throws SnmpException {
		SnmpSession s = new SnmpSession(api);
		s.setPeername("127.0.0.1");
		s.setRemotePort(port);
		s.setVersion(version);
		s.open();
		return s;
	}

	@Test
	public void v2cGetGetNextAndSet() throws Exception {
		SnmpSession s = open(SnmpAPI.SNMP_V2, agent.port);
		try {
			// Short OIDs are expanded under .1.3.6.1.2.1, as the toIntArray check at the end
			// shows, so "1.6.0" becomes .1.3.6.1.2.1.1.6.0.
			assertEquals("testlab", s.get("1.6.0").toString());
			assertEquals(".1.3.6.1.2.1.1.2.0", nextOid(s, ".1.3.6.1.2.1.1.1.0"));
			// The set goes out with the write community "private", and the get right after reads
			// the value back.
			s.setWriteCommunity("private");
			s.set(new SnmpOID("1.4.0"), new SnmpString("ops@example"));
			assertEquals("ops@example", s.get("1.4.0").toString());
		} finally {
			s.close();
		}
	}

	/**
	 * Sends a GETNEXT with a null value and returns the OID of the first varbind in the response.
	 */
	private static String nextOid(SnmpSession s, String oid) throws SnmpException {
		SnmpPDU p = new SnmpPDU();
		p.setCommand(SnmpAPI.GETNEXTREQ);
		p.addNull(new SnmpOID(oid));
		return s.syncSend(p).getObjectID(0).toString();
	}

	@Test
	public void v1UnknownObjectIsAnErrorAndV2cGivesNoSuchObject() throws Exception {
		SnmpSession v1 = open(SnmpAPI.SNMP_V1, agent.port);
		try {
			v1.get("1.99.0");
			fail("noSuchName expected");
		} catch (SnmpException e) {
			// Error status 2 is noSuchName, which a v1 agent returns for an unknown object.
			assertEquals(SnmpException.exceptionString(2), e.getMessage());
		} finally {
			v1.close();
		}
		SnmpSession v2 = open(SnmpAPI.SNMP_V2, agent.port);
		try {
			SnmpPDU p = new SnmpPDU();
			p.addNull(new SnmpOID("1.99.0"));
			SnmpPDU r = v2.syncSend(p);
			// v2c reports the unknown object inside the varbind rather than as an error status;
			// the varbind's errindex holds the low byte of the exception tag.
			assertEquals(0, r.getErrstat());
			assertEquals(SnmpAPI.NOSUCHOBJECTEXP & 0xff, r.getVariableBinding(0).getErrindex());
		} finally {
			v2.close();
		}
	}

	@Test
	public void v3UsersWithEachAuthAndPrivProtocol() throws Exception {
		// Each row gives the user name, the auth protocol code and the privacy protocol code; for
		// the "51" row the privacy password is null, matching the user "md5only".
		String[][] users = {{"shaaes", "22", "49"}, {"md5des", "21", "50"}, {"md5only", "21", "51"}};
		for (String[] u : users) {
			SnmpSession s = open(SnmpAPI.SNMP_V3, agent.port);
			try {
				s.setUserName(u[0].getBytes());
				// This call performs time synchronization with the agent, which the wrong-password
				// test below relies on failing.
				USMUtils.init_v3_parameters(u[0], Integer.parseInt(u[1]), "authpass123",
						u[2].equals("51") ? null : "privpass123", "127.0.0.1", agent.port, s, Integer.parseInt(u[2]));
				assertEquals(u[0], "testlab", s.get("1.6.0").toString());
			} finally {
				s.close();
			}
		}
	}

	@Test
	public void v3WrongPasswordGetsNoAnswer() throws Exception {
		SnmpSession s = open(SnmpAPI.SNMP_V3, agent.port);
		try {
			s.setUserName("md5only".getBytes());
			// 500 ms keeps the failing synchronization short.
			s.setTimeout(500);
			try {
				USMUtils.init_v3_parameters("md5only", SnmpAPI.MD5_AUTH, "wrongpass1", null, "127.0.0.1", agent.port, s);
				fail("time synchronization must fail with a wrong key");
			} catch (SnmpException expected) {
				// the agent answers with a wrongDigest report
			}
		} finally {
			s.close();
		}
	}

	@Test
	public void requestToSilentPortTimesOutAfterRetries() throws Exception {
		// The socket stays bound and never reads, so nothing answers on that port while the
		// session sends to it.
		int port;
		try (DatagramSocket silent = new DatagramSocket(0)) {
			port = silent.getLocalPort();
			SnmpSession s = open(SnmpAPI.SNMP_V2, port);
			try {
				// Two tries of 100 ms each would total only 200 ms, so the 300 ms check expects
				// the retry to wait longer than the first try.
				s.setTimeout(100);
				s.setRetries(1);
				long t = System.currentTimeMillis();
				// On timeout get() returns null rather than throwing.
				assertNull(s.get("1.1.0"));
				assertTrue(System.currentTimeMillis() - t >= 300);
			} finally {
				s.close();
			}
		}
	}

	@Test
	public void berRoundTripOfAllValueTypes() throws Exception {
		SnmpPDU p = new SnmpPDU();
		p.setVersion(SnmpAPI.SNMP_V2);
		p.setCommunity("c");
		p.setCommand(SnmpAPI.GETRESP);
		p.setReqid(-5);
		// Values at encoding edges: -129 needs two bytes, 4294967295 is the largest unsigned
		// 32-bit OID arc and counter, 128 needs a leading zero byte, and the Counter64 is 2^64-1.
		SnmpVar[] vars = {new SnmpInt(-129), new SnmpString("x"), new SnmpOID(".1.3.6.1.4.1.4294967295"),
				new SnmpIpAddress("10.1.2.3"), new SnmpCounter(4294967295L), new SnmpGauge(128), new SnmpTimeticks(1),
				new SnmpCounter64(new java.math.BigInteger("18446744073709551615")), new SnmpNull()};
		for (int i = 0; i < vars.length; i++) p.addVariableBinding(new SnmpVarBind(new SnmpOID("1." + (i + 1) + ".0"), vars[i]));
		// The encoded length is computed before getData() is read, and must come out positive.
		assertTrue(p.getEncodedLength(null) > 0);
		// Decodes the bytes into a new message; decode() returns true on success.
		SnmpMessage m = new SnmpMessage(p.getData());
		assertTrue(m.pdu.decode());
		assertEquals(-5, m.pdu.getReqid());
		assertEquals("c", m.pdu.getCommunity());
		// Each decoded value must equal the original by value, including its type.
		for (int i = 0; i < vars.length; i++) assertEquals(vars[i], m.pdu.getVariable(i));
		assertArrayEquals(new int[] {1, 3, 6, 1, 2, 1, 1, 1, 0}, new SnmpOID("1.1.0").toIntArray());
		// A non-numeric arc makes toValue() return null.
		assertNull(new SnmpOID("1.x.0").toValue());
	}
}
