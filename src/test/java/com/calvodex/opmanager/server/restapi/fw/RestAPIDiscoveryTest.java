/*
 * Before the class runs, points server.home at a temporary folder holding one model's mapping and
 * a JSON with login, discovery and monitor parts. It then starts an HttpServer answering /login,
 * /system and /temp, saves a good and a bad credential, and starts the NMS service. One test runs
 * doDiscover for a bad password, an unmapped model and a success. The other polls the monitor
 * twice in one thread and expects one /temp call. Teardown deletes the discovered object and the
 * credentials, stops everything and restores the old server.home.
 */
package com.calvodex.opmanager.server.restapi.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.restapi.RESTAPIUtil;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.TestDb;

/**
 * A REST discovery of 127.0.0.1 (a local stand-in of the device's API): after the model's login, the discovery table
 * of the model's configuration adds the device the API reports as a managed object.
 */
public class RestAPIDiscoveryTest {

	private static final String MO = "restdisc-fw1";
	private static HttpServer device;
	private static NmsService service;
	/**
	 * Kept so teardown can put the previous server.home back, or clear it if there was none.
	 */
	private static String oldHome;
	/**
	 * Counts /temp requests over the whole class; the discovery test does not call /temp, so only
	 * the cache test adds to it.
	 */
	private static final java.util.concurrent.atomic.AtomicInteger tempCalls = new java.util.concurrent.atomic.AtomicInteger();

	@BeforeClass
	public static void start() throws Exception {
		Path home = Files.createTempDirectory("restdisc");
		oldHome = System.getProperty("server.home");
		System.setProperty("server.home", home.toString());
		Path dir = Files.createDirectories(home.resolve("conf").resolve("wlc").resolve("restapi"));
		Files.writeString(dir.resolve("CategoryMapping.xml"), "<CategoryMapping><Category name=\"Firewall\"><Model name=\"DiscTestBox\">"
				+ "<Version name=\"DEFAULT\" file=\"disctestbox.json\"/></Model></Category></CategoryMapping>");
		// Discovery builds an OpManagerObject from /system, mapping hostname to name, ip to
		// ipAddress and model to type. The temp monitor reads /temp with storeInCache and gives
		// one row per sensors element, with id as instance and celsius as value.
		Files.writeString(dir.resolve("disctestbox.json"), "{\"login\": {\"url\": \"/login\", \"params\": {\"user\": \"$userName\", \"pass\": \"$password\"},"
				+ " \"response\": [{\"path\": \"session\", \"data\": [{\"column\": \"token\", \"key\": \"token\"}]}]}, \"logout\": {\"url\": \"/logout\"},"
				+ " \"discovery\": [{\"name\": \"device\", \"class\": \"com.adventnet.me.opmanager.topodb.OpManagerObject\", \"operation\": \"MANAGEDOBJECT\","
				+ " \"apis\": [{\"url\": \"/system\", \"response\": [{\"path\": \"system\", \"data\": [{\"column\": \"name\", \"key\": \"hostname\"},"
				+ " {\"column\": \"ipAddress\", \"key\": \"ip\"}, {\"column\": \"type\", \"key\": \"model\"}]}]}]}],"
				+ " \"monitor\": [{\"name\": \"temp\", \"operation\": \"store\", \"apis\": [{\"url\": \"/temp\", \"storeInCache\": true,"
				+ " \"response\": [{\"path\": \"sensors.[]\", \"data\": [{\"column\": \"instance\", \"key\": \"id\"}, {\"column\": \"value\", \"key\": \"celsius\"}]}]}]}]}");
		device = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		device.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String query = String.valueOf(exchange.getRequestURI().getQuery());
			// Every path but /login passes; /login needs user admin and password secret.
			boolean ok = !path.equals("/login") || (query.contains("user=admin") && query.contains("pass=secret"));
			if (path.equals("/temp")) {
				tempCalls.incrementAndGet();
			}
			// /temp and /system get their own JSON; every other path, /login and /logout included,
			// gets the session token answer.
			String json = path.equals("/temp") ? "{\"sensors\": [{\"id\": \"cpu\", \"celsius\": 41}]}" : path.equals("/system") ? "{\"system\": {\"hostname\": \"" + MO + "\", \"ip\": \"127.0.0.1\", \"model\": \"DiscTestBox\"}}"
					: "{\"session\": {\"token\": \"T1\"}}";
			byte[] body = (ok ? json : "denied").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(ok ? 200 : 401, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		device.start();
		for (String[] c : new String[][] {{"restdisc-good", "secret"}, {"restdisc-bad", "wrong"}}) {
			Map<String, String> cred = new HashMap<String, String>();
			cred.put("credentialName", c[0]);
			cred.put("protocol", "http");
			cred.put("port", String.valueOf(device.getAddress().getPort()));
			cred.put("timeout", "5");
			cred.put("authType", "RESTAPIUserAuth");
			cred.put("model", "DiscTestBox");
			cred.put("userName", "admin");
			cred.put("password", c[1]);
			RESTAPIUtil.getInstance().updateRESTAPICredential(cred, false);
		}
		// Started after the credentials are saved, since discovery needs both the service and the
		// credentials.
		service = new NmsService();
		service.create(null);
		service.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		try {
			TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			// TopoAPI may be missing if the service failed to start, and then there is nothing to
			// delete.
			ManagedObject mo = topo == null ? null : topo.getByName(MO);
			if (mo != null) {
				topo.deleteObject(mo, false, true);
				// The object's MANAGEDOBJECTID row is removed by its MOID, besides the object
				// itself.
				TestDb.sql("DELETE FROM MANAGEDOBJECTID WHERE MOID = " + mo.getMoID());
			}
			TestDb.sql("DELETE FROM CredentialManager WHERE CREDENTIALNAME IN ('restdisc-good', 'restdisc-bad')");
		} finally {
			if (service != null) {
				service.stop();
				service.destroy();
			}
			if (device != null) {
				device.stop(0);
			}
			if (oldHome == null) {
				System.clearProperty("server.home");
			} else {
				System.setProperty("server.home", oldHome);
			}
		}
	}

	@Test
	public void discoveryAddsTheDeviceTheApiReports() throws Exception {
		RestAPIProtocolManager manager = RestAPIProtocolManager.getInstance();
		// A wrong password gives CREDENTIAL_FAILURE, and a model without a mapping gives
		// MODEL_NOT_AVAILABLE, both before any device is added.
		assertEquals("CREDENTIAL_FAILURE", manager.doDiscover("127.0.0.1", "DiscTestBox", "Firewall", "restdisc-bad", true));
		assertEquals("MODEL_NOT_AVAILABLE", manager.doDiscover("127.0.0.1", "OtherBox", "Firewall", "restdisc-good", true));
		String dns = InetAddress.getByName("127.0.0.1").getCanonicalHostName();
		assertEquals("SUCCESS," + dns, manager.doDiscover("127.0.0.1", "DiscTestBox", "Firewall", "restdisc-good", true));
		ManagedObject mo = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(MO);
		assertNotNull(mo);
		// The object's class is the one named in the discovery part of the JSON.
		assertEquals(OpManagerObject.class, mo.getClass());
		assertEquals("127.0.0.1", ((OpManagerObject) mo).getIpAddress());
	}

	@Test
	public void cachedResponseServesTheNextPollOfTheThread() throws Exception {
		com.calvodex.opmanager.server.restapi.RESTAPIInstanceBuilder builder = new com.calvodex.opmanager.server.restapi.RESTAPIInstanceBuilder("127.0.0.1",
				String.valueOf(device.getAddress().getPort()), "http", "");
		com.calvodex.opmanager.server.restapi.configs.DeviceConfig model = com.calvodex.opmanager.server.restapi.parsers.xml.CategoryRestAPIMapXMLParser
				.getInstance().getModelFile("Firewall", "DiscTestBox", builder);
		com.calvodex.opmanager.server.restapi.configs.TableConfig temp = model.getMonitor("temp");
		// An empty anonymous subclass gives an instance to call hitAndStoreData on, with nothing
		// overridden.
		RestAPIHitter hitter = new RestAPIHitter() {
		};
		// Both polls run in this thread, so the second can be served from the response cached by
		// the first.
		for (int poll = 0; poll < 2; poll++) {
			hitter.hitAndStoreData(model, temp, builder, new java.util.Properties());
			Map rows = temp.getAPIs().get(0).getResponseMap();
			// String.valueOf accepts the value 41 whether it is stored as a number or as text.
			assertEquals("41", String.valueOf(((java.util.Properties) rows.get("ROW_0")).get("value")));
		}
		// One /temp request over two polls shows that the second poll read the cached response.
		assertEquals(1, tempCalls.get());
	}
}
