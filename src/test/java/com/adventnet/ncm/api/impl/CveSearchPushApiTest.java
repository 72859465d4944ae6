/*
 * Tests the push path of the CVE search tool against a started server holding one seeded CVE row.
 * The first test makes an empty search to obtain a session cookie and opens the /pns socket with
 * it. It then searches for the seeded CVE: the HTTP answer says the search is not complete, and
 * the rows arrive as a pushed message. The second test signs in through the login form, opens the
 * socket with that session, and expects an alert sent to the admin user's id to arrive there.
 * tearDown aborts the socket before stopping the server.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.api.NCMPushNotificationUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testsupport.TestDb;

/**
 * The CVE search tool of the started web server: the page's push socket (/pns, opened with its HTTP
 * session) receives the CVEs that /api/json/ncmcompliance/getCveGridDetailsForSearchTool finds for
 * that session; an alert to a user reaches the socket of the session he signed in with (form login).
 */
public class CveSearchPushApiTest {

	private final AdminWeb web = new AdminWeb();
	/**
	 * The socket most recently opened by open; tearDown aborts it when set.
	 */
	private WebSocket socket;

	@Before
	public void setUp() throws Exception {
		web.start();
		TestDb.sql("INSERT INTO NCMFVVULNERABILITYDETAILS (VULID, CVEID, BASESCORE2, SUMMARY) VALUES (990801, 'CVE-2099-0801', 7.5, 'web UI denial of service')");
	}

	@After
	public void tearDown() throws Exception {
		if (socket != null) {
			socket.abort();
		}
		web.stop();
		TestDb.sql("DELETE FROM NCMFVVULNERABILITYDETAILS WHERE VULID = 990801");
	}

	/** GETs the API method with the session cookie (null: none); the answer's Set-Cookie session or the one given. */
	private String get(String query, String cookie, JSONObject[] answer) throws Exception {
		// The parsed answer goes back through the one-element array, because the return value
		// carries the cookie.
		HttpURLConnection c = (HttpURLConnection) new URL(web.base() + "/api/json/ncmcompliance/getCveGridDetailsForSearchTool?" + query).openConnection();
		c.setRequestProperty("apiKey", "ncmAdminKey");
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		try (InputStream in = c.getInputStream()) {
			answer[0] = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		String set = c.getHeaderField("Set-Cookie");
		// Keeps only the name=value part before the first ';' and drops cookie attributes. Without
		// a Set-Cookie header the given cookie is returned, which is null on a first call.
		return set != null ? set.split(";")[0] : cookie;
	}

	/** Opens the push socket /pns with the session cookie; the queue gets each message pushed to it. */
	private BlockingQueue<String> open(String cookie) throws Exception {
		BlockingQueue<String> pushed = new LinkedBlockingQueue<>();
		socket = HttpClient.newHttpClient().newWebSocketBuilder().header("Cookie", cookie)
				.buildAsync(URI.create(web.base().replace("http:", "ws:") + "/pns"), new WebSocket.Listener() {
					// Collects the fragments of the message currently arriving.
					private final StringBuilder text = new StringBuilder();

					@Override
					public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
						text.append(data);
						// A text message can arrive in several fragments; only the one marked last
						// completes it and releases the joined text.
						if (last) {
							pushed.add(text.toString());
							text.setLength(0);
						}
						// Asks for one more message; without this the listener receives nothing
						// after its first message.
						ws.request(1);
						// Null tells the client the data can be reclaimed at once, which holds
						// because it was already copied into text.
						return null;
					}
				}).get(10, TimeUnit.SECONDS);
		return pushed;
	}

	@Test
	public void foundCvesArePushedToTheSessionsSocket() throws Exception {
		JSONObject[] answer = new JSONObject[1];
		// An empty search string completes at once; the call serves to create the session whose
		// cookie the socket needs.
		String cookie = get("searchStr=", null, answer);
		assertTrue(answer[0].toString(), answer[0].getBoolean("isProcessCompleted"));
		assertNotNull("no session", cookie);

		BlockingQueue<String> pushed = open(cookie);

		get("searchStr=CVE-2099-0801", cookie, answer);
		// A real search answers before it finishes; its rows are expected only on the socket.
		assertEquals(false, answer[0].getBoolean("isProcessCompleted"));
		JSONObject result = null;
		// Waits up to 20 seconds for each message and skips pushes without cveSearchResult. It
		// stops at the first result or when a poll times out and returns null.
		for (String m; result == null && (m = pushed.poll(20, TimeUnit.SECONDS)) != null;) {
			result = new JSONObject(m).optJSONObject("cveSearchResult");
		}
		assertNotNull("nothing pushed", result);
		assertTrue(result.toString(), result.getBoolean("isProcessCompleted"));
		JSONArray rows = result.getJSONArray("rows");
		assertEquals(result.toString(), 1, rows.length());
		assertEquals("CVE-2099-0801", rows.getJSONObject(0).getString("CVEID"));
	}

	@Test
	public void anAlertToAUserReachesTheSocketOfHisSignedInSession() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(web.base() + "/j_security_check").openConnection();
		// Redirects are not followed, so the 302 and its session cookie are read from the login
		// response itself.
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write("j_username=admin&j_password=admin".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(302, c.getResponseCode());
		String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
		BlockingQueue<String> pushed = open(cookie);

		long admin = Long.parseLong(TestDb.rows("SELECT USER_ID FROM AaaLogin WHERE NAME = 'admin' AND DOMAINNAME = '-'").get(0));
		// Copying Map.of into a HashMap gives a mutable map.
		NCMPushNotificationUtil.getInstance().alertInstantly("ncmTestAlert", new HashMap(Map.of("text", "backup done")), List.of(admin));
		JSONObject alert = null;
		for (String m; alert == null && (m = pushed.poll(20, TimeUnit.SECONDS)) != null;) {
			alert = new JSONObject(m).optJSONObject("ncmTestAlert");
		}
		assertNotNull("nothing pushed", alert);
		assertEquals("backup done", alert.getString("text"));
	}
}
