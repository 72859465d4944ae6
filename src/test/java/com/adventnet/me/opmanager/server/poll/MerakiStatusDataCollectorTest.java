/*
 * Runs one MerakiStatusDataCollector pass against a loopback HTTP server that records each
 * organizations call with its API key header and answers that serial Q2MK-0990 is offline. The
 * test stores an encrypted API key credential mapped to the controller's MOID, the controller's
 * organization ID, and a device row tying the serial to the device and controller names, then adds
 * both objects to DBServer.topodb. After the run it expects exactly one call, carrying the plain
 * key, and reads each object's state back from the topology. Teardown puts back the TopoAPI
 * registered when the test object was built.
 */
package com.adventnet.me.opmanager.server.poll;

import static org.junit.Assert.assertEquals;

import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.util.NmsUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;

import testsupport.TestConf;
import testsupport.TestDb;

/**
 * One status poll of a cloud-managed controller (the cloud API is a stand-in on 127.0.0.1, set through
 * MERAKI_API_SERVER/PORT/PROTOCOL): the organization's device statuses are fetched with the controller's
 * API key; the monitored device reported offline goes down, the controller that answered stays up.
 */
public class MerakiStatusDataCollectorTest {

	/**
	 * ID serves as the controller's MOID and credential ID; ID + 1 is the device's MOID.
	 */
	private static final long ID = 990081;
	private static final String CONTROLLER = "mk990-ctrl";
	private static final String DEVICE = "mk990-ap";
	private HttpServer server;
	private final List<String> calls = new CopyOnWriteArrayList<>();
	/**
	 * Captured when the test object is built, so after() can put back the TopoAPI that the test
	 * replaces with DBServer.topodb.
	 */
	private final Object topo = NmsUtil.getAPI("TopoAPI");

	/**
	 * Deletes every row the test inserts, keyed by the fixed serial, IDs and names; runs before
	 * the inserts and again in after().
	 */
	private static void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM MerakiDeviceDetails WHERE SERIALNUMBER = 'Q2MK-0990'", "DELETE FROM RESTAPICREDENTIALMAP WHERE MOID = " + ID,
				"DELETE FROM CredentialManager WHERE CREDENTIALID = " + ID, "DELETE FROM MerakiControllerDetails WHERE MOID = " + ID,
				"DELETE FROM ManagedObject WHERE NAME IN ('" + CONTROLLER + "', '" + DEVICE + "')");
	}

	@After
	public void after() throws Exception {
		server.stop(0);
		for (String name : new String[] {CONTROLLER, DEVICE}) {
			if (DBServer.topodb.getByName(name) != null) {
				DBServer.topodb.deleteObject(DBServer.topodb.getByName(name));
			}
		}
		cleanUp();
		TestConf.removeAll();
		NmsUtil.setAPI("TopoAPI", topo);
	}

	@Test
	public void offlineDeviceGoesDownControllerStaysUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/v1/organizations/", ex -> {
			// Records the path with the API key header, so one assertion checks both the
			// organization in the URL and the key sent.
			calls.add(ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("X-Cisco-Meraki-API-Key"));
			byte[] b = "[{\"serial\":\"Q2MK-0990\",\"status\":\"offline\"}]".getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "application/json");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		});
		server.start();
		// These parameters aim the collector's API calls at this server's address and port over
		// http.
		NmsUtil.setParameter("MERAKI_API_SERVER", "127.0.0.1");
		NmsUtil.setParameter("MERAKI_API_PORT", String.valueOf(server.getAddress().getPort()));
		NmsUtil.setParameter("MERAKI_API_PROTOCOL", "http");
		// Copies /conf/threads.conf from the test classpath into TestConf; if the resource is
		// missing, in is null and readAllBytes throws NullPointerException.
		try (InputStream in = getClass().getResourceAsStream("/conf/threads.conf")) {
			TestConf.put("threads.conf", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		TestConf.watch("itom_secured_keys.conf");
		cleanUp();
		ITOMSecurityUtil sec = ITOMSecurityUtil.getInstance();
		// The key is stored encrypted with the credential module's key, while the recorded call
		// must show the plain "key-mk990", so the collector has to decrypt it.
		String apiKey = sec.encryptWithKey(sec.getModuleSpecificEARKey("CREDENTIAL_RESTAPIKEYAUTH"), "key-mk990");
		TestDb.sql("INSERT INTO CredentialManager (CREDENTIALID, CREDENTIALNAME) VALUES (" + ID + ", 'mk990-cred')",
				"INSERT INTO RESTAPIKeyAuth (CREDENTIALID, APIKEY) VALUES (" + ID + ", '" + apiKey + "')",
				"INSERT INTO RESTAPICREDENTIALMAP (MOID, CREDENTIALID) VALUES (" + ID + ", " + ID + ")",
				"INSERT INTO MerakiControllerDetails (MOID, NAME, CONTROLLERORGID) VALUES (" + ID + ", '" + CONTROLLER + "', 'org990')",
				"INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME) VALUES (" + (ID + 1) + ", '" + DEVICE + "', 'Meraki AP', 'Lobby AP') ON CONFLICT DO NOTHING",
				"INSERT INTO MerakiDeviceDetails (SERIALNUMBER, MOID, DEVICEMONAME, CONTROLLERMONAME, ADVANCEMONITORING) VALUES ('Q2MK-0990', " + (ID + 1) + ", '" + DEVICE + "', '" + CONTROLLER + "', 'true')");
		OpManagerObject controller = object(CONTROLLER, ID, "MerakiController");
		OpManagerObject device = object(DEVICE, ID + 1, "WirelessAP");
		// Registered as TopoAPI before the objects are added, so lookups through NmsUtil reach the
		// same topology the collector is given.
		NmsUtil.setAPI("TopoAPI", DBServer.topodb);
		DBServer.topodb.addObject(controller);
		DBServer.topodb.addObject(device);

		new MerakiStatusDataCollector(controller, DBServer.topodb).run();

		// Exactly one call is expected: the status request for organization org990, with the plain
		// key.
		assertEquals(List.of("/api/v1/organizations/org990/devices/statuses key-mk990"), calls);
		// The device must end in state 2 and the controller stay in state 1, the state object()
		// gave both.
		assertEquals(2, DBServer.topodb.getByName(DEVICE).getState());
		assertEquals(1, DBServer.topodb.getByName(CONTROLLER).getState());
	}

	/**
	 * Builds a managed object with state 1 and status 5, so a different state after the run can
	 * come only from the collector.
	 */
	private static OpManagerObject object(String name, long moid, String category) {
		OpManagerObject o = new OpManagerObject();
		o.setName(name);
		o.setDisplayName(name);
		o.setMoID(moid);
		o.setCategory(category);
		o.setManaged(true);
		o.setState(1);
		o.setStatus(5);
		return o;
	}
}
