package com.adventnet.ncm.client.admin.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The update-feed GET goes through the proxy the client settings name, logging in to it with the
 * stored proxy user; the body's lines come back joined.
 */
public class HttpUtilTest {

	private static final String[] KEYS = {"DIRECT_CONNECTION_TO_INTERNET", "PROXY_HOST", "PROXY_PORT", "PROXY_USERNAME", "PROXY_PASSWORD"};
	private final Map<String, String> saved = new HashMap<String, String>();
	private final List<String> proxied = new CopyOnWriteArrayList<String>();
	private HttpServer proxy;

	private static void put(Connection c, String key, String value) throws Exception {
		try (PreparedStatement ps = c.prepareStatement("DELETE FROM NCMClientProps WHERE PROPERTYNAME = ?")) {
			ps.setString(1, key);
			ps.executeUpdate();
		}
		if (value != null) {
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO NCMClientProps (PROPERTYNAME, PROPERTYVALUE) VALUES (?, ?)")) {
				ps.setString(1, key);
				ps.setString(2, value);
				ps.executeUpdate();
			}
		}
	}

	@Before
	public void setUp() throws Exception {
		proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String expected = "Basic " + Base64.getEncoder().encodeToString("pxuser:pxpass".getBytes(StandardCharsets.UTF_8));
		proxy.createContext("/", exchange -> {
			String auth = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
			byte[] body;
			if (!expected.equals(auth)) {
				exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"px\"");
				exchange.sendResponseHeaders(407, -1);
				exchange.close();
				return;
			}
			proxied.add(exchange.getRequestURI().toString());
			body = "{\"eol\":\n[1,2]}\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		proxy.start();
		try (Connection c = RelationalAPI.getInstance().getConnection()) {
			for (String key : KEYS) {
				try (PreparedStatement ps = c.prepareStatement("SELECT PROPERTYVALUE FROM NCMClientProps WHERE PROPERTYNAME = ?")) {
					ps.setString(1, key);
					ResultSet rs = ps.executeQuery();
					saved.put(key, rs.next() ? rs.getString(1) : null);
				}
			}
			put(c, "DIRECT_CONNECTION_TO_INTERNET", "false");
			put(c, "PROXY_HOST", "127.0.0.1");
			put(c, "PROXY_PORT", String.valueOf(proxy.getAddress().getPort()));
			put(c, "PROXY_USERNAME", "pxuser");
			put(c, "PROXY_PASSWORD", "pxpass");
		}
	}

	@After
	public void tearDown() throws Exception {
		proxy.stop(0);
		try (Connection c = RelationalAPI.getInstance().getConnection()) {
			for (String key : KEYS) {
				put(c, key, saved.get(key));
			}
		}
	}

	@Test
	public void getGoesThroughTheLoggedInProxy() throws Exception {
		String got = HttpUtil.connectAndGetValueFromURL("http://feed.update.invalid/eol/data.json");
		assertEquals("{\"eol\":[1,2]}", got);
		assertEquals(1, proxied.size());
		assertTrue(proxied.get(0), proxied.get(0).endsWith("/eol/data.json"));
	}

	@Test
	public void proxyLoginIsNotGivenToOtherServers() throws Exception {
		HttpUtil.connectAndGetValueFromURL("http://feed.update.invalid/eol/data.json");
		assertNull(Authenticator.requestPasswordAuthentication("feed.update.invalid", null, 80, "http", "site", "basic", null, Authenticator.RequestorType.SERVER));
	}
}
