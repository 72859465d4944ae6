/*
 * Exercises SDPODService's request calls against an HttpServer on the loopback address that serves
 * an OAuth token path and the itdesk requests API. Each test builds the service through service,
 * which installs an OauthClient holding the given refresh token. The handlers count token
 * refreshes and record the decoded JSON of a raised request, which the tests inspect after the
 * calls. The server starts before each test and stops after it.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.service.tpiservice.httpclient.OauthClient;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODRequest;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODRequestDetails;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The cloud service desk against a local HTTP stand-in of its accounts server (token refresh)
 * and its request API, on 127.0.0.1.
 */
public class SDPODServiceTest {

	private HttpServer server;
	private String baseUrl;
	/**
	 * Incremented on every call to the token path, whatever its outcome; ending at 1 shows the
	 * refreshed token was reused for the later calls.
	 */
	private final AtomicInteger refreshes = new AtomicInteger();
	/**
	 * Holds the JSON of the last request POSTed with the fresh token, or null when none arrived.
	 */
	private final AtomicReference<String> raised = new AtomicReference<>();

	/**
	 * Sends the body as UTF-8 with its exact byte count as content length, then closes the stream
	 * to end the exchange.
	 */
	private static void reply(HttpExchange ex, int code, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Before
	public void startStandIn() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/oauth/v2/token", ex -> {
			String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			refreshes.incrementAndGet();
			// Only the refresh token "good-refresh" gets an access token, "fresh-token", valid for
			// 3600 seconds; any other form gets 400.
			if (form.contains("refresh_token=good-refresh")) {
				reply(ex, 200, "{\"access_token\":\"fresh-token\",\"expires_in\":3600}");
			} else {
				reply(ex, 400, "{\"error\":\"invalid_code\"}");
			}
		});
		server.createContext("/app/itdesk/api/v3/requests", ex -> {
			// Any Authorization other than the refreshed bearer token gets 401, so the "old-token"
			// set in service never passes.
			if (!"Bearer fresh-token".equals(ex.getRequestHeaders().getFirst("Authorization"))) {
				reply(ex, 401, "{\"response_status\":{\"status_code\":4001,\"status\":\"failed\"}}");
			} else if ("POST".equals(ex.getRequestMethod())) {
				String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				// Takes everything after the first '=' of the form body and URL-decodes it, so a
				// body like x=%7B%7D yields {}; a second form field would end up inside the value.
				raised.set(URLDecoder.decode(form.substring(form.indexOf('=') + 1), StandardCharsets.UTF_8));
				reply(ex, 201, "{\"request\":{\"id\":\"101\",\"display_id\":\"7\"},\"response_status\":{\"status_code\":2000,\"status\":\"success\"}}");
			} else if (ex.getRequestURI().getPath().endsWith("/101")) {
				reply(ex, 200, "{\"request\":{\"id\":\"101\",\"status\":{\"id\":\"3\"}},\"response_status\":{\"status_code\":2000,\"status\":\"success\"}}");
			} else {
				reply(ex, 404, "{\"response_status\":{\"status_code\":4000,\"status\":\"failed\"}}");
			}
		});
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopStandIn() {
		server.stop(0);
	}

	private SDPODService service(String refreshToken) {
		TPISettings settings = new TPISettings("SDPOD");
		settings.setServerURL(baseUrl);
		// The portal name "itdesk" matches the /app/itdesk path the handler serves and the portal
		// argument of each call below.
		settings.setTpiProps(new ArrayList<>(Arrays.asList(new TPIProps("OnDemandPortal", "itdesk"))));
		SDPODService service = new SDPODService(new TPIServiceFactoryModel(settings, null));
		// The token obtained at authorisation has expired: the first call refreshes it.
		JSONObject token = new JSONObject().put("access_token", "old-token").put("refresh_token", refreshToken).put("expires_in", 3600).put("issued_at", 0L);
		// The OAuth client reuses the service's own HTTP client and starts from the token response
		// built above.
		service.setSdpOauthClient(new OauthClient.Builder("client", "secret", baseUrl + "/oauth/v2/token", baseUrl + "/oauth/v2/auth", "SDPOD")
				.setHTTPClient(service.getHttpClient().getHttpClient()).setTokenRepsonse(token).build());
		return service;
	}

	@Test
	public void raisesARequestWithARefreshedTokenAndChecksItsStatus() throws Exception {
		SDPODService service = service("good-refresh");
		Map<String, Object> details = new HashMap<>();
		details.put("priority", new SDPODRequestDetails("High"));
		SDPODRequest sent = new SDPODRequest("Router down", "No answer to ping", "OpManager", "router1_Status", "1000", "OpManager", details, null);
		// The id 101 and display_id 7 of the 201 reply become the answer's IDs.
		SDPODRequest answer = service.addRequest(sent, "itdesk");
		assertEquals("101", answer.getId());
		assertEquals("7", answer.getDisplayId());
		JSONObject request = new JSONObject(raised.get()).getJSONObject("request");
		assertEquals("Router down", request.getString("subject"));
		// The priority map entry is sent as an object with a name field.
		assertEquals("High", request.getJSONObject("priority").getString("name"));
		// Status 3 counts as closed: no more notes; an unknown request is not available.
		assertFalse(service.checkTicketValidity(answer, "itdesk", Arrays.asList("3")));
		assertTrue(service.checkTicketValidity(answer, "itdesk", Arrays.asList("4")));
		// Request 999 takes the 404 branch.
		assertFalse(service.checkRequestAvailability("999", "itdesk"));
		// Four calls reach the requests API, yet only one refresh happened.
		assertEquals(1, refreshes.get());
	}

	@Test(expected = com.adventnet.me.opmanager.service.tpiservice.exception.TPIException.class)
	public void aRefusedRefreshTokenRaisesNothing() throws Exception {
		try {
			// The refresh gets 400, addRequest throws TPIException, and the finally check shows no
			// POST reached the requests handler.
			service("revoked").addRequest(new SDPODRequest(), "itdesk");
		} finally {
			assertEquals(null, raised.get());
		}
	}
}
