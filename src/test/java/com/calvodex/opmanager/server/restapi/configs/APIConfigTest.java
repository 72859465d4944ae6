/*
 * Each test starts an HttpServer for one path and sends a hand-built APIConfig through
 * RESTAPIInstanceBuilder with device Properties. The first test builds the access-point call
 * twice, once with the right token and once with a wrong one, and reads getResponseMap. The second
 * test captures a POST body and parses it back as JSON to check the types of its values.
 */
package com.calvodex.opmanager.server.restapi.configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvodex.opmanager.server.restapi.RESTAPIInstanceBuilder;
import com.calvodex.opmanager.server.restapi.parsers.response.JSONResponseParser;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.Test;

/**
 * A configured vendor API is called against a local stand-in of a controller: the URL, the token
 * header and the parameters are filled from the device's properties, and the JSON answer is
 * flattened into rows with the configured columns, fixed values and device properties.
 */
public class APIConfigTest {

	@Test
	public void configuredCallIsFilledAndItsAnswerFlattenedToRows() throws Exception {
		HttpServer controller = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		controller.createContext("/api/sites/s1/aps", exchange -> {
			// Passes only with the exact header "Bearer tok" and the exact query limit=50;
			// anything else gets a 401 and an error body.
			boolean allowed = "Bearer tok".equals(exchange.getRequestHeaders().getFirst("Authorization"))
					&& "limit=50".equals(exchange.getRequestURI().getQuery());
			byte[] body = (allowed ? "{\"data\":[{\"name\":\"ap1\",\"status\":\"up\"},{\"name\":\"ap2\",\"status\":\"down\"}]}" : "{\"error\":\"unauthorized\"}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(allowed ? 200 : 401, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		controller.start();
		try {
			Properties device = new Properties();
			device.setProperty("site", "s1");
			device.setProperty("limit", "50");
			device.setProperty("apiKey", "tok");
			device.setProperty("parentObj", "wlc-1");
			RESTAPIInstanceBuilder builder = new RESTAPIInstanceBuilder("127.0.0.1", String.valueOf(controller.getAddress().getPort()), "http", "");

			APIConfig api = accessPoints();
			// The URL's {site}, the header's $apiKey and the parameter's $limit are all filled
			// from the device Properties, giving /api/sites/s1/aps?limit=50 with the token tok.
			api.sendAPI(builder, device);
			Map rows = api.getResponseMap();
			// One row per element of the data array, keyed ROW_0 and ROW_1 in array order.
			assertEquals(2, rows.size());
			Properties ap1 = (Properties) rows.get("ROW_0");
			assertEquals("ap1", ap1.get("APNAME"));
			assertEquals("up", ap1.get("STATUS"));
			assertEquals("acme", ap1.get("VENDOR"));
			// Every row carries the fixed VENDOR value and the device's parentObj, besides the
			// fields read from the answer.
			assertEquals("wlc-1", ap1.get("REPORTSERVER"));
			assertEquals("down", ((Properties) rows.get("ROW_1")).get("STATUS"));

			device.setProperty("apiKey", "wrong");
			// A new config is built so that the rows from the first call do not carry over into
			// the second check.
			api = accessPoints();
			api.sendAPI(builder, device);
			// With the 401 answer no row is produced and the response map stays empty.
			assertTrue(api.getResponseMap().isEmpty());
		} finally {
			controller.stop(0);
		}
	}

	@Test
	public void postBodyKeepsItsNumbersAndBooleans() throws Exception {
		HttpServer controller = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Filled on the server's thread and read only after sendAPI has returned.
		StringBuilder received = new StringBuilder();
		controller.createContext("/api/search", exchange -> {
			received.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		controller.start();
		try {
			Properties device = new Properties();
			device.setProperty("site", "s1");
			RESTAPIInstanceBuilder builder = new RESTAPIInstanceBuilder("127.0.0.1", String.valueOf(controller.getAddress().getPort()), "http", "");
			APIConfig api = new APIConfig();
			api.setApiUrl("/api/search");
			api.setApiMethod("POST");
			// Only the string "$site" is a placeholder; 50 and true must go out as a JSON number
			// and boolean, which the Integer and Boolean checks below confirm.
			api.setPostattributes(new JSONObject("{\"site\":\"$site\",\"limit\":50,\"active\":true}"));
			api.sendAPI(builder, device);
			JSONObject sent = new JSONObject(received.toString());
			assertEquals("s1", sent.get("site"));
			assertEquals(50, sent.get("limit"));
			assertEquals(Boolean.TRUE, sent.get("active"));
		} finally {
			controller.stop(0);
		}
	}

	/** The access points of a site: GET api/sites/{site}/aps, a bearer token, a page size; one row per AP. */
	private APIConfig accessPoints() {
		APIConfig api = new APIConfig();
		api.setApiUrl("api/sites/{site}/aps");
		api.setApiMethod("GET");
		// The key's Bearer part names the scheme, giving the header "Authorization: Bearer tok"
		// that the handler checks once $apiKey is filled.
		api.addHeadersMap("AUTHHEADER-Bearer", "$apiKey");
		api.addRequestMap("limit", "$limit");
		JSONResponseParser parser = new JSONResponseParser();
		// The path data.[] walks each element of the data array, and RESPONSE reads each column
		// from the answer by the named key, e.g. APNAME from name.
		TraverseConfig aps = new TraverseConfig("data.[]", "RESPONSE");
		aps.addResponseData(new DataConfig("APNAME", "name", null, "", false));
		aps.addResponseData(new DataConfig("STATUS", "status", null, "", false));
		parser.addTraverseOrder(aps);
		// An empty path with STATIC takes the third DataConfig argument as a fixed value; PROPERTY
		// below takes it as the name of a device property.
		TraverseConfig vendor = new TraverseConfig("", "STATIC");
		vendor.addResponseData(new DataConfig("VENDOR", null, "acme", "", false));
		parser.addTraverseOrder(vendor);
		TraverseConfig parent = new TraverseConfig("", "PROPERTY");
		parent.addResponseData(new DataConfig("REPORTSERVER", null, "parentObj", "", false));
		parser.addTraverseOrder(parent);
		api.setApiResponseParser(parser);
		return api;
	}
}
