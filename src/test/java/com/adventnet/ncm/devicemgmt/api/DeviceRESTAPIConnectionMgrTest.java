/*
 * An HTTP server on a free loopback port serves two contexts. login-sessions accepts a POST with
 * the expected user name and password and returns a session cookie, and answers any other method
 * with 200. The CLI context returns one fixed configuration, base64-encoded, for any command. Two
 * devices are registered through NCMTestDevices: one whose REST template names the connector
 * class, and one plain. The connector lookup must give an instance for the first and null for the
 * second, and a backup of the first is checked against the configuration and the three calls
 * logged in order.
 */
package com.adventnet.ncm.devicemgmt.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.snmp.NCMTestDevices;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * The connector of a device is the class its REST template names; with it the configuration of an
 * Aruba AOS-S switch is backed up through the switch's CLI endpoint (a small HTTP server on 127.0.0.1
 * stands in for the switch: session login giving a cookie, "show config" answered base64-encoded,
 * session delete).
 */
public class DeviceRESTAPIConnectionMgrTest {

	private HttpServer server;
	/**
	 * Requests in arrival order; copy-on-write because the server's handler thread adds while the
	 * test thread reads.
	 */
	private final List<String> calls = new CopyOnWriteArrayList<String>();

	/**
	 * Sends the status with the exact UTF-8 byte length before the body; for empty text the length
	 * is 0, which this server treats as a chunked body ended when the stream closes.
	 */
	private static void reply(HttpExchange exchange, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@After
	public void tearDown() throws Exception {
		if (server != null) {
			// Stops with no delay; server stays null if the test failed before creating it.
			server.stop(0);
		}
		// Removes the device rows registered through NCMTestDevices.
		NCMTestDevices.removeAll();
	}

	@Test
	public void connectorOfTheTemplateBacksUpTheSwitch() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/rest/v1/login-sessions", exchange -> {
			// The body is read for every method; a DELETE brings none, and only a POST parses it.
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			calls.add(exchange.getRequestMethod() + " login-sessions");
			if ("POST".equals(exchange.getRequestMethod())) {
				JSONObject login = new JSONObject(body);
				boolean ok = "manager".equals(login.getString("userName")) && "s3cret".equals(login.getString("password"));
				// 201 with the cookie on a match, 401 with an empty body otherwise; the cookie is
				// what the CLI call must send back.
				reply(exchange, ok ? 201 : 401, ok ? "{\"uri\":\"/login-sessions\",\"cookie\":\"sessionId=abc123\"}" : "");
			} else {
				reply(exchange, 200, "");
			}
		});
		server.createContext("/rest/v3/cli", exchange -> {
			String cmd = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getString("cmd");
			// The Cookie header is logged with the command, so the assertion shows the login
			// cookie is reused.
			calls.add("cli " + cmd + " " + exchange.getRequestHeaders().getFirst("Cookie"));
			String config = "hostname \"sw1\"\nvlan 1\n   name \"DEFAULT_VLAN\"\n   exit\n";
			// The configuration arrives only in result_base64_encoded, so a matching backup text
			// shows the connector decodes that field.
			reply(exchange, 200, "{\"cmd\":\"" + cmd + "\",\"status\":\"CCS_SUCCESS\",\"result_base64_encoded\":\"" + Base64.getEncoder().encodeToString(config.getBytes(StandardCharsets.UTF_8)) + "\"}");
		});
		server.start();
		// The device address carries the server's free port as host:port.
		long switchId = NCMTestDevices.restDevice(HPEArubaRESTAPIConnector.class.getName(), "127.0.0.1:" + server.getAddress().getPort(), "manager", "s3cret");
		long plainId = NCMTestDevices.device("127.0.0.1");

		assertTrue(DeviceRESTAPIConnectionMgr.getConnector(switchId) instanceof HPEArubaRESTAPIConnector);
		assertNull(DeviceRESTAPIConnectionMgr.getConnector(plainId));

		NCMBackupRestApi backup = new NCMBackupRestApi(switchId);
		assertTrue(backup.execute().isSuccess());
		assertTrue(backup.getConfiguration(), backup.getConfiguration().startsWith("hostname \"sw1\"\nvlan 1"));
		// Exactly three calls, login then one CLI command then logout; calls.toString() is the
		// failure message.
		assertEquals(calls.toString(), 3, calls.size());
		assertEquals("POST login-sessions", calls.get(0));
		assertEquals("cli show config sessionId=abc123", calls.get(1));
		assertEquals("DELETE login-sessions", calls.get(2));
	}
}
