/*
 * Starts one snmpd for the class and drives SnmpServer.performV3HandShake with user md5only at
 * auth-without-privacy. It waits on a queue that the result listener fills from the handshake's
 * background thread. The run with the wrong key comes first, so the successful run has to add the
 * user again.
 */
package com.adventnet.snmp.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.snmp.LocalSnmpd;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpEngineEntry;
import com.adventnet.snmp.snmp2.usm.USMUserEntry;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The background v3 handshake (SnmpServer.performV3HandShake) against the local agent: it
 * discovers the agent's engine, then synchronizes the user's time and tells the listeners; with a
 * wrong key the synchronization fails and the user it added is removed again.
 */
public class AsyncV3HandShakeTest {

	private static LocalSnmpd agent;

	@BeforeClass
	public static void startAgent() throws Exception {
		agent = LocalSnmpd.start();
	}

	@AfterClass
	public static void stopAgent() {
		if (agent != null) agent.stop();
	}

	/**
	 * Registers a listener, sets the target and credentials, starts the handshake and waits up to
	 * 15 s for one event; the listener is removed in finally so later runs on the same server
	 * don't feed this queue.
	 */
	private static V3HandShakeResultEvent handShake(SnmpServer server, String password) throws Exception {
		BlockingQueue<V3HandShakeResultEvent> events = new LinkedBlockingQueue<>();
		V3HandShakeResultListener l = events::add;
		server.addV3HandShakeResultListener(l);
		try {
			server.setTargetHost("127.0.0.1");
			server.setTargetPort(agent.port);
			server.setPrincipal("md5only");
			server.setAuthProtocol(SnmpAPI.MD5_AUTH);
			server.setAuthPassword(password);
			server.setPrivProtocol(SnmpAPI.NO_PRIV);
			server.performV3HandShake();
			V3HandShakeResultEvent e = events.poll(15, TimeUnit.SECONDS);
			assertNotNull("no handshake result", e);
			return e;
		} finally {
			server.removeV3HandShakeResultListener(l);
		}
	}

	@Test
	public void discoversTheEngineAndSynchronizesTheTime() throws Exception {
		SnmpServer server = new SnmpServer();
		try {
			// A one-second timeout and no retries keep the wrong-key run from waiting long on
			// requests that get no answer.
			server.setTimeout(1);
			server.setRetries(0);
			// Level 1 is authentication without privacy, which matches the NO_PRIV set in
			// handShake.
			server.setSecurityLevel((byte) 1);

			V3HandShakeResultEvent bad = handShake(server, "wrongpass1");
			assertNotNull(bad.getError());
			// The engine entry, keyed by host and port, stays in the table even after the failed
			// run.
			SnmpEngineEntry engine = server.getSnmpEngineTable().getEntry("127.0.0.1", agent.port);
			assertNotNull("the discovered engine stays in the table", engine);
			assertTrue(engine.getEngineID().length > 0);
			assertNull("the user added for the handshake is removed",
					server.getUSMTable().getEntry("md5only".getBytes(), engine.getEngineID()));

			V3HandShakeResultEvent ok = handShake(server, "authpass123");
			assertNull(ok.getError(), ok.getError());
			// Passing the error and result strings as assertion messages makes a failure show what
			// the handshake reported.
			assertTrue(ok.getResult(), ok.getResult().contains("succeeded"));
			USMUserEntry user = server.getUSMTable().getEntry("md5only".getBytes(), engine.getEngineID());
			assertNotNull(user);
			assertEquals(SnmpAPI.MD5_AUTH, user.getAuthProtocol());
			// Either counter being above zero is taken as proof that the agent's values were
			// stored in the user entry.
			assertTrue("the agent's boots and time were taken", user.getEngineBoots() > 0 || user.getSnmpEngineTime() > 0);
		} finally {
			server.releaseResources();
		}
	}
}
