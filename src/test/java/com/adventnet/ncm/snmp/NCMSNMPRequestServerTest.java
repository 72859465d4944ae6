/*
 * Sends SNMPv1 GETs for sysLocation through request servers borrowed from the NCMSNMPRequestServer
 * pool, and checks that each reply reaches the handler put under its request id. Handler keeps the
 * one event it expects in a queue, so sysLocation can wait up to five seconds and then read the
 * first variable binding. The first handler is put right after sending; the second is put after a
 * 300 ms sleep, so the reply can arrive before it. Each borrowed server is returned in a finally
 * block, also when sending fails.
 */
package com.adventnet.ncm.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.snmp.LocalSnmpd;
import com.adventnet.snmp.beans.ResultEvent;
import com.adventnet.snmp.beans.SnmpRequestServer;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The pooled request servers send asynchronous GETs; the reply reaches the handler registered under the
 * request id, also when the handler is registered only after the reply came in (the local snmpd answers).
 */
public class NCMSNMPRequestServerTest {

	private static LocalSnmpd snmpd;

	@BeforeClass
	public static void setUp() throws Exception {
		// Started before any test, with the polling settings written; tearDown stops it and
		// removes the rows NCMTestDevices made.
		snmpd = LocalSnmpd.start();
		NCMTestDevices.putSnmpPollingConf();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// If the start threw, snmpd is null and there is nothing to stop.
		if (snmpd != null) {
			snmpd.stop();
		}
		NCMTestDevices.removeAll();
	}

	private static class Handler implements NCMSnmpReponseHandler {
		/**
		 * With capacity 1, add throws IllegalStateException if a second reply comes before the
		 * first is polled.
		 */
		final BlockingQueue<ResultEvent> replies = new ArrayBlockingQueue<ResultEvent>(1);
		/**
		 * Set through setInsertTime; the test checks it is above zero after the handler is put.
		 */
		long insertTime;

		public void processResponse(ResultEvent evt) {
			replies.add(evt);
		}

		public void setInsertTime(long insertTime) {
			this.insertTime = insertTime;
		}

		public long getInsertTime() {
			return insertTime;
		}
	}

	private static String sysLocation(Handler handler) throws Exception {
		// poll returns null when no reply comes within five seconds, which fails the assertion
		// with its message.
		ResultEvent evt = handler.replies.poll(5, TimeUnit.SECONDS);
		assertTrue("no reply reached the handler", evt != null && evt.isSuccess());
		// The value of the response PDU's first variable binding, as a string.
		return ((SnmpVarBind) ((SnmpPDU) evt.getResponse()).getVariableBindings().get(0)).getVariable().toString();
	}

	@Test
	public void repliesReachTheirHandlerEvenWhenItIsRegisteredLate() throws Exception {
		NCMSNMPRequestServer pool = NCMSNMPRequestServer.getInstance();

		SnmpRequestServer server = pool.get();
		Handler first = new Handler();
		try {
			pool.initSNMPV1RequestServer(server, "127.0.0.1", snmpd.port, "public", 2, 0);
			server.setObjectID(".1.3.6.1.2.1.1.6.0");
			// A request id of -1 means the send failed; the server's error string becomes the
			// assertion message.
			int reqId = server.sendGetRequest();
			assertTrue(server.getErrorString(), reqId != -1);
			pool.put(reqId, first);
		} finally {
			pool.returnRequestServer(server);
		}
		assertEquals("testlab", sysLocation(first));
		// A value above zero shows the handler got an insert time when it was put.
		assertTrue(first.getInsertTime() > 0);

		// the reply comes before the handler is known: it waits in the queue and is handed over once put
		server = pool.get();
		Handler late = new Handler();
		try {
			pool.initSNMPV1RequestServer(server, "127.0.0.1", snmpd.port, "public", 2, 0);
			server.setObjectID(".1.3.6.1.2.1.1.6.0");
			int reqId = server.sendGetRequest();
			// The sleep gives the reply time to arrive before its handler is known.
			Thread.sleep(300);
			pool.put(reqId, late);
		} finally {
			pool.returnRequestServer(server);
		}
		assertEquals("testlab", sysLocation(late));
	}
}
