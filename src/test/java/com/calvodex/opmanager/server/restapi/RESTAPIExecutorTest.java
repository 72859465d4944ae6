/*
 * Before each test, starts an HttpServer whose handler answers any /api/ path with the request
 * method as the body and a Retry-After header holding an HTTP date. It then builds a
 * RESTAPIInstanceBuilder for that port, so the string that sendAPI returns shows which method the
 * server saw.
 */
package com.calvodex.opmanager.server.restapi;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * API calls against a local stand-in of a device: a PUT call is sent as PUT to its URL, and an
 * answer with a Retry-After date still gives its body.
 */
public class RESTAPIExecutorTest {
	private HttpServer server;
	private RESTAPIInstanceBuilder builder;

	@Before
	public void device() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/", exchange -> {
			byte[] body = exchange.getRequestMethod().getBytes(StandardCharsets.UTF_8);
			// The header carries a date rather than a number of seconds, so the answer must still
			// be read when that value is not an integer.
			exchange.getResponseHeaders().add("Retry-After", "Wed, 21 Oct 2026 07:28:00 GMT");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		builder = new RESTAPIInstanceBuilder("127.0.0.1", String.valueOf(server.getAddress().getPort()), "http", "");
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void putCallIsSentAsPut() throws Exception {
		// This URL is built from connectUrl, whereas the second test passes only the relative path
		// /api/items.
		RESTAPIObject api = new RESTAPIObject("update", builder.connectUrl + "/api/item", "PUT");
		assertEquals("PUT", RESTAPIExecutor.getInstance().sendAPI(api, builder));
	}

	@Test
	public void answerWithRetryAfterDateGivesItsBody() throws Exception {
		RESTAPIObject api = new RESTAPIObject("list", "/api/items", "GET");
		assertEquals("GET", RESTAPIExecutor.getInstance().sendAPI(api, builder));
		// sendAPI leaves the status of the last answer in the builder's responseCode field.
		assertEquals(200, builder.responseCode);
	}
}
