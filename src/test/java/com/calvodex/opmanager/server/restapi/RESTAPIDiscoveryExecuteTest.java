package com.calvodex.opmanager.server.restapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.wireless.meraki.restapi.MerakiAPIErrorResponse;
import com.adventnet.me.opmanager.wireless.meraki.restapi.MerakiAPINames;
import com.adventnet.me.opmanager.wireless.meraki.restapi.MerakiAPIObject;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Meraki discovery calls run against a local stand-in of the cloud API: the answer of each call
 * comes back under its API name, and a refused call as the cloud's error with its Retry-After.
 */
public class RESTAPIDiscoveryExecuteTest {
	private HttpServer server;
	/**
	 * Maps each request URI to the key header it carried; the handler writes it on the server's
	 * thread and the test reads it after the call returns, and a repeated URI keeps only its last
	 * key.
	 */
	private final Map<String, String> seen = new HashMap<>();

	@Before
	public void cloud() throws Exception {
		// Port 0 lets the system pick a free port, which the test reads back through getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/v1/organizations", exchange -> {
			seen.put(exchange.getRequestURI().toString(), exchange.getRequestHeaders().getFirst("X-Cisco-Meraki-API-Key"));
			// Only the single-organization call, built with orgId 42, ends in /42; the list call
			// goes to /api/v1/organizations itself.
			boolean limited = exchange.getRequestURI().getPath().endsWith("/42");
			byte[] body = (limited ? "{\"errors\":[\"Too many requests\"]}" : "[{\"id\":\"42\",\"name\":\"Lab\"}]").getBytes(StandardCharsets.UTF_8);
			if (limited) {
				exchange.getResponseHeaders().add("Retry-After", "7");
			}
			// The status goes out before the body, and its length argument is the exact byte count
			// of the body written next.
			exchange.sendResponseHeaders(limited ? 429 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void answersAndErrorsComeBackByApiName() throws Exception {
		Map<String, String> conn = new HashMap<>();
		conn.put("host", "127.0.0.1");
		conn.put("port", String.valueOf(server.getAddress().getPort()));
		conn.put("protocol", "http");
		conn.put("timeout", "5");
		conn.put("apiDeviceType", "MERAKI");
		MerakiAPIObject orgs = new MerakiAPIObject(MerakiAPINames.FETCH_ALL_ORGS, "key-1");
		MerakiAPIObject org = new MerakiAPIObject(MerakiAPINames.FETCH_ORGANIZATION, "key-1", Collections.singletonMap("orgId", "42"));

		// Both calls share the one connection map, so they reach the same host, port and protocol
		// and differ only in path and parameters.
		Map<String, Object> resp = RESTAPIUtil.getInstance().executeAPIDiscovery(conn, Arrays.asList(orgs, org));

		assertTrue(resp.get("FETCH_ALL_ORGS").toString().contains("\"Lab\""));
		assertEquals("key-1", seen.get("/api/v1/organizations"));
		MerakiAPIErrorResponse error = (MerakiAPIErrorResponse) resp.get("FETCH_ORGANIZATION");
		assertEquals("Too many requests", error.getErrorMessage());
		// The header value 7 arrives as a number of seconds in getRetryAfter.
		assertEquals(7, error.getRetryAfter());
	}
}
