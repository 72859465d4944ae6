package com.adventnet.snmp.snmp2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.snmp.LocalSnmpd;
import java.net.DatagramSocket;
import java.util.Arrays;
import org.junit.Test;

/**
 * v3 engine discovery against the local agent: the unauthenticated discovery message brings
 * back the agent's engine ID (an enterprise-format ID of net-snmp, 8072) with its boots and time,
 * and the entry stays in the engine table; a port that does not answer fails the discovery and
 * leaves no entry behind.
 */
public class SnmpEngineEntryTest {

	@Test
	public void discoversTheAgentsEngineAndForgetsAFailedOne() throws Exception {
		LocalSnmpd agent = LocalSnmpd.start();
		SnmpAPI api = new SnmpAPI();
		SnmpSession s = new SnmpSession(api);
		try {
			s.setVersion(SnmpAPI.SNMP_V3);
			s.open();
			SnmpEngineEntry engine = new SnmpEngineEntry("127.0.0.1", agent.port);
			byte[] id = engine.discoverSnmpEngineID(s, 2000, 0);
			assertArrayEquals(new byte[] {(byte) 0x80, 0, 0x1f, (byte) 0x88}, Arrays.copyOf(id, 4));
			assertSame(engine, api.getSnmpEngine().getEntry("127.0.0.1", agent.port));
			assertTrue("boots " + engine.getEngineBoots(), engine.getEngineBoots() > 0);

			int silent;
			try (DatagramSocket d = new DatagramSocket(0)) {
				silent = d.getLocalPort();
				try {
					new SnmpEngineEntry("127.0.0.1", silent).discoverSnmpEngineID(s, 300, 0);
					fail("no agent, no engine");
				} catch (SnmpException expected) {
					assertEquals("Discovery Failed", expected.getMessage());
				}
			}
			assertNull(api.getSnmpEngine().getEntry("127.0.0.1", silent));
		} finally {
			s.close();
			api.close();
			agent.stop();
		}
	}

	/** A discovery that cannot be sent (the session is not open) leaves no entry and the session's report flag as it was. */
	@Test
	public void aDiscoveryThatCannotBeSentLeavesNothingBehind() throws Exception {
		SnmpAPI api = new SnmpAPI();
		SnmpSession s = new SnmpSession(api);
		try {
			s.setVersion(SnmpAPI.SNMP_V3);
			s.setReport(false);
			try {
				new SnmpEngineEntry("127.0.0.1", 16161).discoverSnmpEngineID(s, 300, 0);
				fail("no session, no engine");
			} catch (SnmpException expected) {
			}
			assertFalse(s.getReport());
			assertNull(api.getSnmpEngine().getEntry("127.0.0.1", 16161));
		} finally {
			api.close();
		}
	}
}
