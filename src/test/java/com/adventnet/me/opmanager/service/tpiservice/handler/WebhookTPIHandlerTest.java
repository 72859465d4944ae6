/*
 * Sends one webhook through WebhookTPIHandler to a local server and checks the method, a custom
 * header, the basic authentication header and the raw body that arrived. The server's /hook
 * handler stores these four values in one string and replies 202. The test expects that status
 * back in the response. The target and contents of the request come from the Webhook object, so
 * the service is built without settings.
 */
package com.adventnet.me.opmanager.service.tpiservice.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.Webhook;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.WebhookProps;
import com.adventnet.me.opmanager.service.tpiservice.service.WebhookService;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * An alarm's webhook is posted to the third-party endpoint (a stand-in on 127.0.0.1) with its
 * headers, its basic authentication and its raw body.
 */
public class WebhookTPIHandlerTest {

	private HttpServer server;
	/**
	 * Written by the server thread; AtomicReference makes the value visible to the test thread,
	 * which reads it after invokeWebhook returns.
	 */
	private final AtomicReference<String> received = new AtomicReference<>();

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/hook", ex -> {
			// Joined as method, X-Team header, Authorization header and body with spaces between
			// them, so one startsWith and one endsWith check cover all four.
			received.set(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Team") + " " + ex.getRequestHeaders().getFirst("Authorization") + " "
					+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] reply = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
			// 202 rather than 200, so the status assertion shows the response code is passed
			// through as the endpoint sent it.
			ex.sendResponseHeaders(202, reply.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		WebhookTPIHandler.getInstance().setService(new WebhookService(new TPIServiceFactoryModel(null, null)));
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void alarmIsPostedToTheEndpoint() throws Exception {
		Webhook hook = new Webhook();
		hook.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/hook");
		hook.setMethodType("POST");
		hook.setUserAgent("");
		hook.setTimeOut(10);
		// Each prop's first field gives its kind: "header" entries become request headers,
		// "authentication" gives the user and password for basic authentication, and "raw" gives
		// the body.
		hook.setWebhookProps(new ArrayList<>(Arrays.asList(new WebhookProps("header", "X-Team", "noc"), new WebhookProps("header", "Content-Type", "application/json"),
				new WebhookProps("authentication", "ops", "secret"), new WebhookProps("raw", "body", "{\"alarm\":\"sw-9 is down\"}"))));
		// The alarm passed with the webhook; the expected body is the raw prop verbatim.
		Properties alarm = new Properties();
		alarm.setProperty("entity", "sw-9_Status");
		alarm.setProperty("source", "sw-9");
		alarm.setProperty("profileID", "1");
		alarm.setProperty("ticketDescription", "sw-9 is down");
		OpManagerResponse response = WebhookTPIHandler.getInstance().invokeWebhook(hook, alarm);
		assertEquals(202, response.getStatusLine().getStatusCode());
		String sent = received.get();
		// Only the "Basic " prefix of the Authorization value is checked, not the encoded
		// credentials.
		assertTrue(sent, sent.startsWith("POST noc Basic ") && sent.endsWith("{\"alarm\":\"sw-9 is down\"}"));
	}
}
