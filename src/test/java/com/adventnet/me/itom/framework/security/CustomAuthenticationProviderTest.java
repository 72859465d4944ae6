/*
 * Starts the product's WebServer on a free loopback port and sends real HTTP GETs to the ncmconfig
 * API. The user behind the requests has fixed id 990003, with AaaUser and AaaLogin rows, and is
 * cached under the API key wafTestKey. Requests with no key or an unknown key must return error
 * code 5000. A valid key with an unknown operation must return an error and no rows, and a valid
 * key with listAllConfigs must return an empty grid. cleanUp stops the server and deletes the
 * fixed-id rows.
 */
package com.adventnet.me.itom.framework.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.mfw.Starter;
import com.adventnet.mfw.WebServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * The web server of the start, with the filters of conf/startup.conf: a REST API request reaches its
 * handler only with the API key of a user; without a key, with an unknown key, or for an operation
 * no handler serves, the firewall answers the error instead.
 */
public class CustomAuthenticationProviderTest {

	/**
	 * One server per test instance; cleanUp stops it even when an assertion failed midway.
	 */
	private final WebServer web = new WebServer();

	@After
	public void cleanUp() throws Exception {
		web.stop();
		TestDb.sql("DELETE FROM AaaLogin WHERE USER_ID = 990003", "DELETE FROM AaaUser WHERE USER_ID = 990003");
	}

	@Test
	public void apiRequestsPassTheFirewallOnlyWithAUsersKey() throws Exception {
		// Deleting first frees the fixed id 990003 even after a run that stopped before cleanUp.
		TestDb.sql("DELETE FROM AaaLogin WHERE USER_ID = 990003", "DELETE FROM AaaUser WHERE USER_ID = 990003",
				"INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (990003, 'waf-op')", "INSERT INTO AaaLogin (USER_ID, NAME) VALUES (990003, 'waf-op')");
		OpManagerAPICache user = new OpManagerAPICache();
		user.setUserId(990003L);
		user.setUserName("waf-op");
		user.setAPIKey("wafTestKey");
		user.setRestAPIAccessStatus(true);
		// apicache maps the key to the user and userIdcache maps the id to the same object.
		ITOMCacheUtil.getInstance().put("apicache", "wafTestKey", user);
		ITOMCacheUtil.getInstance().put("userIdcache", 990003L, user);

		Starter.loadSystemProperties();
		int port;
		// Port 0 gives a free port, and the socket is closed before the server binds it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		web.start("127.0.0.1", port);
		String base = "http://127.0.0.1:" + port;

		JSONObject refused = get(base + "/api/json/ncmconfig/listAllConfigs", null);
		// The whole response is the failure message, so an unexpected body is shown in full.
		assertEquals(refused.toString(), 5000, refused.getJSONObject("error").getInt("code"));
		refused = get(base + "/api/json/ncmconfig/listAllConfigs", "unknownKey");
		assertEquals(refused.toString(), 5000, refused.getJSONObject("error").getInt("code"));
		JSONObject invalid = get(base + "/api/json/ncmconfig/noSuchOperation", "wafTestKey");
		assertFalse(invalid.toString(), invalid.has("rows"));
		assertEquals(invalid.toString(), true, invalid.has("error"));

		// the configuration grid of no devices, from the handler
		JSONObject grid = get(base + "/api/json/ncmconfig/listAllConfigs", "wafTestKey");
		assertEquals(grid.toString(), 0, grid.getInt("total"));
		assertEquals(0, grid.getJSONArray("rows").length());
	}

	/**
	 * Sends the key as the apiKey request header only when one is given. For status 400 and above,
	 * the body is read from the error stream, because getInputStream throws for those codes. Every
	 * body must parse as JSON, or the test fails.
	 */
	private static JSONObject get(String url, String apiKey) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (apiKey != null) {
			c.setRequestProperty("apiKey", apiKey);
		}
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
