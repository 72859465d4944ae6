/*
 * Starts a loopback HTTP server that imitates a firewall's login, backup, address-table, restore
 * and logout endpoints, and registers two REST devices against it that differ only in password.
 * Each test then drives the product's backup, upload or generic-call code and checks what reached
 * the server and what came back. Every handler appends a short entry to the shared calls list, so
 * a test clears the list first and reads the order of requests afterwards. Backup and address
 * requests are served only when they carry the token handed out by a successful login; otherwise
 * they get 401. The server and both devices live for the whole class and are removed in tearDown.
 */
package com.adventnet.ncm.devicemgmt.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.snmp.NCMTestDevices;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The configuration of a device is backed up over its REST API, and generic calls and data sources are run
 * through the connector its REST template names (a small HTTP server on 127.0.0.1 stands in for a FortiOS
 * firewall: form login giving a CSRF cookie, backup and table reads that need the token, logout).
 */
public class FortiOSRESTBackupTest {

	/**
	 * Bound to port 0, so the system picks a free port; the real port is read back after start to
	 * build the device address.
	 */
	private static HttpServer firewall;
	/**
	 * Written by the server's handler threads and read by the test thread, hence a copy-on-write
	 * list.
	 */
	private static final List<String> calls = new CopyOnWriteArrayList<String>();
	private static long resourceId;
	/**
	 * A device registered with the right user but a wrong password, so its login reaches the
	 * server and is refused.
	 */
	private static long wrongPassword;

	/**
	 * The declared length is the UTF-8 byte count of the text, so it matches what is written even
	 * for non-ASCII text; closing the body stream ends the exchange.
	 */
	private static void reply(HttpExchange exchange, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * A request counts as logged in only when its X-CSRFTOKEN header equals the ccsrftoken cookie
	 * value from the login reply, without its quotes.
	 */
	private static boolean loggedIn(HttpExchange exchange) {
		return "tok123".equals(exchange.getRequestHeaders().getFirst("X-CSRFTOKEN"));
	}

	@BeforeClass
	public static void setUp() throws Exception {
		firewall = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		firewall.createContext("/logincheck", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			calls.add("login");
			// Credentials are read from the query string by substring, so the s3cret device passes
			// and the guess device falls to the else branch.
			if (query.contains("username=admin") && query.contains("secretkey=s3cret")) {
				// Two cookies are set: a session cookie and ccsrftoken, whose value later requests
				// must echo in the X-CSRFTOKEN header.
				exchange.getResponseHeaders().add("Set-Cookie", "APSCOOKIE_9=\"abc\"; path=/");
				exchange.getResponseHeaders().add("Set-Cookie", "ccsrftoken=\"tok123\"; path=/");
				// Success and refusal both use status 200; only the leading 1 or 0 of the body
				// tells them apart, and refusedLoginIsAnError expects the 0 case to raise an
				// exception.
				reply(exchange, 200, "1document.location=\"/ng/prompt?viewOnly&redir=%2Fng%2F\";");
			} else {
				reply(exchange, 200, "0");
			}
		});
		firewall.createContext("/api/v2/monitor/system/config/backup", exchange -> {
			// The query is recorded so the backup test can check that scope=global and vdom=root
			// were sent.
			calls.add("backup " + exchange.getRequestURI().getQuery());
			if (loggedIn(exchange)) {
				reply(exchange, 200, "#config-version=FGT60F-7.2.5\nconfig system global\n    set hostname \"fw1\"\nend\n");
			} else {
				reply(exchange, 401, "");
			}
		});
		firewall.createContext("/api/v2/cmdb/firewall/address", exchange -> {
			calls.add("address " + exchange.getRequestURI().getQuery());
			if (loggedIn(exchange)) {
				// The rows sit inside an envelope under results; the generic-call test expects
				// only that array back, so index 1 is the lan row.
				reply(exchange, 200, "{\"http_method\":\"GET\",\"results\":[{\"name\":\"all\",\"subnet\":\"0.0.0.0 0.0.0.0\"},{\"name\":\"lan\",\"subnet\":\"10.1.0.0 255.255.0.0\"}],\"vdom\":\"root\",\"status\":\"success\"}");
			} else {
				reply(exchange, 401, "");
			}
		});
		firewall.createContext("/api/v2/monitor/system/config/restore", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The restore body is JSON whose file_content is Base64; decoding it here lets the
			// test compare the plain configuration that was sent.
			calls.add("restore " + new String(java.util.Base64.getDecoder().decode(new JSONObject(body).getString("file_content")), StandardCharsets.UTF_8));
			reply(exchange, loggedIn(exchange) ? 200 : 401, "{\"results\":{\"config_restored\":true},\"status\":\"success\"}");
		});
		firewall.createContext("/logout", exchange -> {
			calls.add("logout");
			reply(exchange, 200, "");
		});
		firewall.start();
		String host = "127.0.0.1:" + firewall.getAddress().getPort();
		// Both devices name FortiOSRESTAPIConnector as their connector and point at the same
		// host:port string.
		resourceId = NCMTestDevices.restDevice(FortiOSRESTAPIConnector.class.getName(), host, "admin", "s3cret");
		wrongPassword = NCMTestDevices.restDevice(FortiOSRESTAPIConnector.class.getName(), host, "admin", "guess");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		if (firewall != null) {
			firewall.stop(0);
		}
		NCMTestDevices.removeAll();
	}

	@Test
	public void configurationIsBackedUpBetweenLoginAndLogout() throws Exception {
		calls.clear();
		NCMBackupRestApi backup = new NCMBackupRestApi(resourceId);
		assertTrue(backup.execute().isSuccess());
		assertTrue(backup.getConfiguration(), backup.getConfiguration().contains("set hostname \"fw1\""));
		// Exactly three requests: one login, one backup, one logout, with nothing before the login
		// or after the logout.
		assertEquals(3, calls.size());
		assertEquals("login", calls.get(0));
		assertTrue(calls.get(1), calls.get(1).startsWith("backup ") && calls.get(1).contains("scope=global") && calls.get(1).contains("vdom=root"));
		assertEquals("logout", calls.get(2));
	}

	@Test
	public void configurationIsRestoredWithTheSessionToken() throws Exception {
		calls.clear();
		// Uploads a running configuration; the server must see a login first and then a restore
		// whose decoded content equals the text given here.
		assertTrue(new NCMUploadRestApi(resourceId, "Running", "config system global\nend\n").execute().isSuccess());
		assertEquals("login", calls.get(0));
		assertEquals("restore config system global\nend\n", calls.get(1));
	}

	@Test
	public void refusedLoginIsAnError() throws Exception {
		calls.clear();
		try {
			new NCMBackupRestApi(wrongPassword).execute();
			// assertTrue(false) fails the test if execute returns instead of throwing
			// DeviceRestAPIConnectionException.
			assertTrue("a refused login must not back up", false);
		} catch (DeviceRestAPIConnectionException expected) {
		}
		// Only the refused login may have reached the server; a backup entry would mean the
		// connector went on after the refusal.
		assertFalse(calls.toString(), calls.toString().contains("backup"));
	}

	@Test
	public void genericCallsAndDataSourcesReadTheResults() throws Exception {
		// GET with no request body; the connector is expected to hand back the bare results array,
		// so it parses as a JSONArray.
		NCMRestApiResponseObject one = DeviceRESTAPIConnectorUtil.getInstance().execAPIURL(resourceId, "/api/v2/cmdb/firewall/address", null, DownloadManagerForRESTAPI.GET);
		assertTrue(one.getResponse(), one.isSuccess());
		assertEquals("lan", new org.json.JSONArray(one.getResponse()).getJSONObject(1).getString("name"));

		Set<String> urls = new HashSet<String>(Collections.singleton("/api/v2/cmdb/firewall/address"));
		// The answer is keyed by each requested URL, and its value here is the two-row results
		// array.
		JSONObject sources = DeviceRESTAPIConnectorUtil.getInstance().getDataSources(resourceId, urls);
		assertEquals(2, sources.getJSONArray("/api/v2/cmdb/firewall/address").length());
		assertEquals("all", sources.getJSONArray("/api/v2/cmdb/firewall/address").getJSONObject(0).getString("name"));
	}
}
