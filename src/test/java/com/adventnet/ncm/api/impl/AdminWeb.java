/*
 * Test helper that starts the application's web server on a free loopback port, with a
 * super-administrator account and API key in place, and posts API calls to it. start() first calls
 * stop() to clear anything left over. It then inserts the user, login, account, roles and role
 * assignments, puts an API cache entry for the key and for the user id, loads system properties
 * and starts the server. call() sends form-encoded parameters with the key in an apiKey header and
 * parses the JSON answer, including error bodies.
 */
package com.adventnet.ncm.api.impl;

import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.mfw.Starter;
import com.adventnet.mfw.WebServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import testsupport.TestDb;

/** The web server of the start, asked by a super administrator (login 990601, key "ncmAdminKey") of the NCM API tests. */
final class AdminWeb {

	private final WebServer web = new WebServer();
	/**
	 * Set by start() and null until then, so base() and call() need start() first.
	 */
	private String base;

	void start() throws Exception {
		// stop() also deletes the fixed-id rows, so leftovers from a previous run do not clash
		// with the inserts below.
		stop();
		TestDb.sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (990601, 'ncm-admin')",
				"INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (990601, 990601, 'ncm-admin')",
				"INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID) VALUES (990601, 990601)",
				// a super administrator besides the shipped one (which the code takes as the super administrator) holds administrator access
				"INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (990601, 'superadmin'), (990602, 'adminAccess')",
				"INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID) VALUES (990601, 990601), (990601, 990602)");
		OpManagerAPICache user = new OpManagerAPICache();
		user.setUserId(990601L);
		user.setLoginId(990601L);
		user.setUserName("ncm-admin");
		user.setAPIKey("ncmAdminKey");
		user.setRestAPIAccessStatus(true);
		user.setIsUserAuthorized(true);
		// The same entry is registered twice, under the API key and under user id 990601, in two
		// caches.
		ITOMCacheUtil.getInstance().put("apicache", "ncmAdminKey", user);
		ITOMCacheUtil.getInstance().put("userIdcache", 990601L, user);
		Starter.loadSystemProperties();
		int port;
		// Binding port 0 gets a free port. The socket is closed again before the web server binds
		// that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		web.start("127.0.0.1", port);
		base = "http://127.0.0.1:" + port;
	}

	void stop() throws Exception {
		web.stop();
		// Rows are deleted in reverse order of insertion: role assignments first and the user
		// last.
		TestDb.sql("DELETE FROM AaaAuthorizedRole WHERE ACCOUNT_ID = 990601", "DELETE FROM AaaRole WHERE ROLE_ID IN (990601, 990602)",
				"DELETE FROM AaaAccount WHERE ACCOUNT_ID = 990601", "DELETE FROM AaaLogin WHERE LOGIN_ID = 990601",
				"DELETE FROM AaaUser WHERE USER_ID = 990601");
	}

	String base() {
		return base;
	}

	/** POSTs the name/value pairs to /api/json/&lt;path&gt; and reads the JSON answer. */
	JSONObject call(String path, String... parameters) throws Exception {
		StringBuilder body = new StringBuilder();
		// parameters alternate name and value, so an odd count makes parameters[i + 1] go out of
		// bounds. Only values are URL-encoded; names are sent as given.
		for (int i = 0; i < parameters.length; i += 2) {
			body.append(i > 0 ? "&" : "").append(parameters[i]).append('=').append(URLEncoder.encode(parameters[i + 1], StandardCharsets.UTF_8));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/api/json/" + path).openConnection();
		// setDoOutput(true) makes HttpURLConnection send the body, which turns the default GET
		// into a POST.
		c.setRequestProperty("apiKey", "ncmAdminKey");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws for status 400 and above, so the error stream is read instead.
		// Either way the body must be JSON.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
