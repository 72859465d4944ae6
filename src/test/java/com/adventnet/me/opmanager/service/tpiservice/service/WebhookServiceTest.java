/*
 * Tests WebhookService against an HttpServer on the loopback address with two paths:
 * /api/v2/account checks basic auth for checkConnectivity, and /hook records method, query and
 * body of each call and replies 201 with {"id":42}. Further tests cover a stopped endpoint and the
 * proxy exclusion list built from proxy properties. The server starts before each test and stops
 * after it.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.WebhookParams;
import com.adventnet.me.opmanager.service.tpiservice.util.WebhookCIUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Webhook calls of the integrations against a local HTTP stand-in of the third-party endpoint.
 */
public class WebhookServiceTest {

	private HttpServer server;
	private String baseUrl;
	/**
	 * Method, query string and body of the last /hook call, joined by spaces.
	 */
	private final AtomicReference<String> lastBody = new AtomicReference<>();

	@Before
	public void startStandIn() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The service desk's account API answers 200 only for the API key "goodkey" (sent as the basic-auth user).
		server.createContext("/api/v2/account", ex -> {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			// X is the password half of the expected basic-auth header; -1 sends the status with
			// no body.
			int code = WebhookCIUtil.getBasicAuthAsEncodedString("goodkey", "X").equals(auth) ? 200 : 401;
			ex.sendResponseHeaders(code, -1);
			ex.close();
		});
		server.createContext("/hook", ex -> {
			lastBody.set(ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] reply = "{\"id\":42}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(201, reply.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopStandIn() {
		server.stop(0);
	}

	/**
	 * serverURL is the base URL alone; the account path is added to it, as the 200 for goodkey
	 * shows.
	 */
	private static Properties freshdesk(String url, String key) {
		Properties p = new Properties();
		p.setProperty("productName", "TPI_FRESHDESK");
		p.setProperty("serverURL", url);
		p.setProperty("apiKey", key);
		return p;
	}

	@Test
	public void checkConnectivityAcceptsOnlyAValidKey() throws Exception {
		WebhookService service = new WebhookService();
		assertTrue(service.checkConnectivity(freshdesk(baseUrl, "goodkey"), false));
		assertFalse(service.checkConnectivity(freshdesk(baseUrl, "badkey"), false));
		// Other products are not checked over the network.
		Properties other = freshdesk(baseUrl, "goodkey");
		other.setProperty("productName", "TPI_OTHER");
		// TPI_OTHER gives false even with the key that passes for TPI_FRESHDESK.
		assertFalse(service.checkConnectivity(other, false));
	}

	@Test
	public void invokeWebhookSendsFormFieldsAndQuery() throws Exception {
		WebhookParams params = new WebhookParams();
		params.setUrl(baseUrl + "/hook");
		params.setMethodType("POST");
		// Fields go in the body and query params in the URL: the handler sees query
		// "source=probe1" and body "alarm=down+%26+out", the space as '+' and '&' as %26.
		params.setRequestBodyType("form-urlencoded");
		params.setUrlEncodeParams(Arrays.asList(new BasicNameValuePair("alarm", "down & out")));
		params.setQueryParams(Arrays.asList(new BasicNameValuePair("source", "probe1")));
		params.setHeaderArray(new Header[0]);
		params.setTimeOut(10);
		WebhookService service = new WebhookService();
		OpManagerResponse response = service.invokeWebhook(params, service.getHttpClient());
		assertEquals(201, response.getStatusLine().getStatusCode());
		assertTrue(response.isSuccess());
		assertEquals("{\"id\":42}", response.getContent());
		assertEquals("POST source=probe1 alarm=down+%26+out", lastBody.get());
	}

	@Test
	public void unreachableEndpointFailsWithInvokeCode() {
		WebhookParams params = new WebhookParams();
		params.setUrl(baseUrl + "/hook");
		params.setMethodType("GET");
		params.setTimeOut(5);
		WebhookService service = new WebhookService();
		// Stopping the server first leaves the port closed, so the call cannot connect and the
		// service raises code 7050.
		server.stop(0);
		try {
			service.invokeWebhook(params, service.getHttpClient());
			fail("a closed endpoint must fail");
		} catch (TPIException ex) {
			assertEquals(Integer.valueOf(7050), ex.getErrorCode());
		}
	}

	@Test
	public void proxyIsSkippedForExcludedHosts() {
		Properties proxy = new Properties();
		proxy.setProperty("status", "true");
		proxy.setProperty("host", "127.0.0.1");
		proxy.setProperty("port", "3128");
		proxy.setProperty("excludedHosts", "internal.example, 127.0.0.1");
		com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants.proxyExcludedHosts = TPIService.propsToProxyprops(proxy).getExcludedHosts();
		WebhookService service = new WebhookService();
		// A false second argument means no proxy even for a host that is not excluded.
		assertFalse(service.isProxyRequired(baseUrl + "/hook", true));
		assertTrue(service.isProxyRequired("https://cloud.example/api", true));
		assertFalse(service.isProxyRequired("https://cloud.example/api", false));
		proxy.setProperty("status", "false");
		// With status false no proxy settings are built at all.
		assertEquals(null, TPIService.propsToProxyprops(proxy));
	}
}
