/*
 * Points the API client at a local HttpServer through three NmsUtil parameters, loads the shipped
 * threads.conf, and calls FETCH_DEVICE_DETAILS through MerakiAPIExecutorQueue. The server records
 * the API-key header of every request it receives, which lets the tests tell answered calls from
 * calls refused before sending. One test checks the key, the parsed answer and the per-controller
 * limit over a burst of calls. The other checks how an error body with two messages is reported.
 */
package com.adventnet.me.opmanager.wireless.meraki.restapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiDevice;
import com.adventnet.nms.util.NmsUtil;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import testsupport.TestConf;

/**
 * Immediate calls to the cloud API (an in-test stand-in on 127.0.0.1, set through MERAKI_API_SERVER/PORT/PROTOCOL)
 * send the organization's API key and hand back the answer; a controller gets at most ten calls a second, the
 * others are refused with an error answer without reaching the cloud.
 */
public class MerakiAPIExecutorQueueTest {

	private HttpServer server;
	/**
	 * The handler adds to this list on the server's threads while the test thread reads it, hence
	 * a thread-safe list.
	 */
	private final List<String> keys = new CopyOnWriteArrayList<>();

	@Before
	public void start() throws Exception {
		// Port 0 takes a free port, and backlog 0 leaves the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The context matches any path under /api/v1/devices/, so every serial gets the same
		// device JSON.
		server.createContext("/api/v1/devices/", ex -> {
			keys.add(ex.getRequestHeaders().getFirst("X-Cisco-Meraki-API-Key"));
			byte[] b = ("{\"serial\":\"Q2AB-0001\",\"mac\":\"00:18:0a:01:02:03\",\"name\":\"Lobby AP\",\"model\":\"MR46\","
					+ "\"lanIp\":\"127.0.0.1\",\"lat\":\"12.9\",\"lng\":\"80.2\"}").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "application/json");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		});
		server.start();
		NmsUtil.setParameter("MERAKI_API_SERVER", "127.0.0.1");
		NmsUtil.setParameter("MERAKI_API_PORT", String.valueOf(server.getAddress().getPort()));
		NmsUtil.setParameter("MERAKI_API_PROTOCOL", "http");
		// the thread settings the program ships
		try (java.io.InputStream in = getClass().getResourceAsStream("/conf/threads.conf")) {
			TestConf.put("threads.conf", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@After
	public void stop() throws Exception {
		// stop(0) closes the server without waiting for open exchanges.
		server.stop(0);
		TestConf.removeAll();
	}

	/**
	 * Builds a call for serial Q2AB-0001 with API key 'key-' plus the org, and sets controllerID
	 * to the org, which is what the limit counts by. The answer map is keyed by the API name.
	 */
	private static Map<String, Object> fetch(String org) {
		Map<String, String> url = new HashMap<>();
		url.put("serialNumber", "Q2AB-0001");
		Map<String, Object> extra = new HashMap<>();
		extra.put("controllerID", org);
		return MerakiAPIExecutorQueue.getInstance().executeAPI(new MerakiAPIObject(MerakiAPINames.FETCH_DEVICE_DETAILS, "key-" + org, url), 2, extra);
	}

	@Test
	public void callsCarryTheKeyAndAreLimitedPerController() {
		// The first call for 'org-a' parses as the device, and the server saw exactly one request,
		// carrying 'key-org-a'.
		MerakiDevice device = MerakiDevice.parseResonse(fetch("org-a")).get(0);
		assertEquals("MR46", device.getModel());
		assertEquals("Lobby AP", device.getDisplayName());
		assertEquals(List.of("key-org-a"), keys);

		// 25 back-to-back calls go to 'org-b', a controller with no calls yet; any answer that is
		// a MerakiAPIErrorResponse counts as refused.
		int refused = 0;
		for (int i = 0; i < 25; i++) {
			if (fetch("org-b").get(MerakiAPINames.FETCH_DEVICE_DETAILS.name()) instanceof MerakiAPIErrorResponse) {
				refused++;
			}
		}
		// At least 5 of the 25 must be refused. That bound holds while the burst spans at most two
		// one-second windows of ten calls each.
		assertTrue("refused " + refused, refused >= 5);
		// Every call not refused reached the server: requests minus the one for org-a equal 25
		// minus refused, so refused calls never send.
		assertEquals(25 - refused, keys.size() - 1);
	}

	@Test
	public void anErrorAnswerWithTwoMessagesGivesBoth() {
		// HttpServer routes a request to the longest matching context path, so this serial gets
		// the 404 body while other serials keep the device JSON.
		server.createContext("/api/v1/devices/Q2AB-0404", ex -> {
			byte[] b = "{\"errors\":[\"Device not found\",\"Check the serial\"]}".getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "application/json");
			ex.sendResponseHeaders(404, b.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		});
		Map<String, String> url = new HashMap<>();
		url.put("serialNumber", "Q2AB-0404");
		Map<String, Object> extra = new HashMap<>();
		extra.put("controllerID", "org-c");
		Object answer = MerakiAPIExecutorQueue.getInstance().executeAPI(new MerakiAPIObject(MerakiAPINames.FETCH_DEVICE_DETAILS, "key-org-c", url), 2, extra)
				.get(MerakiAPINames.FETCH_DEVICE_DETAILS.name());
		// The two strings of the 'errors' array come back joined by a comma with no space.
		assertEquals("Device not found,Check the serial", ((MerakiAPIErrorResponse) answer).getErrorMessage());
	}
}
