/*
 * Checks that ServiceNowService sends through the proxy named in conf/OpManager/proxy.conf under
 * the server.home directory. The test writes that file pointing at an HttpServer on the loopback
 * address, sets server.home only while the service is built, restores it, and asserts the proxy
 * got the request with the instance's absolute URL and that the record ID came from its reply.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import static org.junit.Assert.assertEquals;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** The ServiceNow instance reached through the server's proxy (a local HTTP stand-in, on 127.0.0.1). */
public class ServiceNowServiceTest {

	private HttpServer proxy;

	@After
	public void stopProxy() {
		proxy.stop(0);
	}

	@Test
	public void sendsThroughTheConfiguredProxy() throws Exception {
		AtomicReference<String> asked = new AtomicReference<>();
		// Answers every path with 201 and sys_id abc123, recording method and URI.
		proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		proxy.createContext("/", ex -> {
			asked.set(ex.getRequestMethod() + " " + ex.getRequestURI());
			byte[] body = "{\"result\":{\"sys_id\":\"abc123\"}}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(201, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		proxy.start();
		Path home = Files.createTempDirectory("servicenowproxy");
		Files.createDirectories(home.resolve("conf/OpManager"));
		// proxy.conf holds status, host and port lines in properties form.
		Files.write(home.resolve("conf/OpManager/proxy.conf"), ("status=true\nhost=127.0.0.1\nport=" + proxy.getAddress().getPort() + "\n").getBytes(StandardCharsets.UTF_8));
		// setProperty returns the previous value, put back in finally so later tests see the old
		// server.home; the request below still reaches the proxy after that, so the service keeps
		// what it read when built.
		String oldHome = System.setProperty("server.home", home.toString());
		ServiceNowService service;
		try {
			TPISettings settings = new TPISettings("ServiceNow");
			// nothing listens on port 1: the instance is reached only through the proxy
			settings.setServerURL("http://127.0.0.1:1");
			settings.setUserName("admin");
			service = new ServiceNowService(new TPIServiceFactoryModel(settings, null));
		} finally {
			if (oldHome == null) {
				System.clearProperty("server.home");
			} else {
				System.setProperty("server.home", oldHome);
			}
		}
		assertEquals("abc123", service.addRecord("incident", new JSONObject().put("short_description", "Device down")));
		// A request line holding the full instance URL is the form a client sends to a proxy,
		// which proves the proxy route.
		assertEquals("POST http://127.0.0.1:1/api/now/table/incident", asked.get());
	}
}
