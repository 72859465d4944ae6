/*
 * Checks that NCMFirmVulnDataTransferTask, run with the server role set to 1, posts a serialized
 * DataObject to the EEDataTransfer servlet of the 'fv-probe-up' region but not of 'fv-probe-down'.
 * A JDK HttpServer on a loopback port with a free number serves both names, and RegionalServerInfo
 * points both at it, so the rows' STATUS value decides whether a request arrives. Each received
 * body is put on a queue that the test reads with timeouts; the body is deserialized, and its
 * operation, table, action and row data are checked.
 */
package com.adventnet.ncm.schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.api.NCMPrioritizedScheduler;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.extranet.remote.communication.fw.DataObject;
import com.me.opmanager.itomee.OpmeeHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * On a central server, vulnerability rows of a table are sent (encrypted) to a probe that is up, through the
 * data transfer to the probe's address (a local stand-in of the probe, 127.0.0.1); a probe that is down gets
 * nothing.
 */
public class NCMFirmVulnDataTransferTaskTest {

	/**
	 * The server's handler thread adds bodies and the test thread polls them, so a blocking queue
	 * lets the test wait with a timeout.
	 */
	private final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
	private HttpServer probe;
	/**
	 * Saved so tearDown can put the server role back.
	 */
	private int previousRole;

	@Before
	public void setUp() throws Exception {
		// Port 0 makes the system pick a free port, and a backlog of 0 uses the system default.
		probe = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		probe.createContext("/servlets/EEDataTransfer", exchange -> {
			// The whole body is read before replying; a length of -1 sends the 200 with no
			// response body.
			received.add(exchange.getRequestBody().readAllBytes());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		probe.start();
		previousRole = NmsUtil.getServerRole();
		NmsUtil.setServerRole(1);
		RelationalAPI db = RelationalAPI.getInstance();
		// Removes leftovers of an aborted run before inserting, so the fixed MOIDs do not collide.
		cleanUp();
		// The two Region objects differ only in id, name and STATUS (5 and 1).
		db.execute("INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME, STATUS, MANAGED) VALUES (990201, 'fv-probe-up', 'Region', 'fv-probe-up', 5, TRUE), (990202, 'fv-probe-down', 'Region', 'fv-probe-down', 1, TRUE)");
		// Both regions use the same address and port, so any request from either would reach the
		// same handler.
		db.execute("INSERT INTO RegionalServerInfo (NAME, IPADDRESS, PROTOCOL, PORT) VALUES ('fv-probe-up', '127.0.0.1', 'http', " + probe.getAddress().getPort()
				+ "), ('fv-probe-down', '127.0.0.1', 'http', " + probe.getAddress().getPort() + ")");
		// Refreshed after the rows change, here and again in tearDown.
		OpmeeHandler.getInstance().reInitializeCache();
	}

	@After
	public void tearDown() throws Exception {
		// Rows are removed before the cache is rebuilt, then the role is restored and the server
		// stopped.
		cleanUp();
		OpmeeHandler.getInstance().reInitializeCache();
		NmsUtil.setServerRole(previousRole);
		probe.stop(0);
	}

	/**
	 * The LIKE pattern matches both probe names, so one delete per table covers them.
	 */
	private static void cleanUp() throws Exception {
		RelationalAPI.getInstance().execute("DELETE FROM RegionalServerInfo WHERE NAME LIKE 'fv-probe-%'");
		RelationalAPI.getInstance().execute("DELETE FROM ManagedObject WHERE NAME LIKE 'fv-probe-%'");
	}

	/** Runs the task on its own thread: after sending, it holds its slot for a while. */
	private static void transfer(String probeName) {
		// The row data holds "VULID" in plain text; the last assertion expects it not to appear in
		// the body that is sent.
		Properties props = new Properties();
		props.put("action", "add");
		props.put("rowData", "[{\"VULID\":990201,\"OSTYPE\":\"IOS\"}]");
		props.put("regionId", probeName);
		// RESOURCE_STRING carries the table name and PROPERTIES_STRING the action properties, the
		// same wrapper the update task test uses.
		Properties wrapper = new Properties();
		wrapper.put(NCMPrioritizedScheduler.RESOURCE_STRING, "NCMFVAffectedVersions");
		wrapper.put(NCMPrioritizedScheduler.PROPERTIES_STRING, props);
		Thread t = new Thread(new NCMFirmVulnDataTransferTask(wrapper)::run, "fv-transfer");
		// A daemon thread does not keep the JVM alive while the task still holds its slot.
		t.setDaemon(true);
		t.start();
	}

	@Test
	public void dataGoesEncryptedToAProbeThatIsUp() throws Exception {
		// The down probe goes first and must produce no body within three seconds, so no request
		// from the up probe can be mistaken for one.
		transfer("fv-probe-down");
		assertNull(received.poll(3, TimeUnit.SECONDS));

		transfer("fv-probe-up");
		// Up to twenty seconds for the body sent to the up probe.
		byte[] body = received.poll(20, TimeUnit.SECONDS);
		assertNotNull("nothing sent to the probe", body);
		DataObject envelope;
		// The body is a Java-serialized DataObject, read back with ObjectInputStream.
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(body))) {
			envelope = (DataObject) in.readObject();
		}
		assertEquals("VULNERABILITY_DATA", envelope.getUserProperties().getProperty("Operation"));
		Map data = (Map) ((HashMap) envelope.getObjectData()).get("DATA");
		// Table and action are joined into one value, "NCMFVAffectedVersions add", and checked in
		// one assertion.
		assertEquals("NCMFVAffectedVersions add", data.get("tableName") + " " + data.get("action"));
		assertFalse(String.valueOf(data.get("rowData")).contains("VULID"));
	}
}
