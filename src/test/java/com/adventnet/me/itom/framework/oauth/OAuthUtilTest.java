/*
 * A local HTTP server answers /token by the form body it receives. The codes good and soon get
 * at-1 and rt-1 with a lifetime of 3600 or 100 seconds. A refresh with rt-1 gets at-2. Anything
 * else gets an invalid_grant error. Tests add providers through OAuthUtil.addOAuthProvider and
 * read back the OAuthProviderDetails rows; the refresh test also runs one pass of OAuthRunnable.
 * stop clears the server, the matching oauthDetailsHash entries and the rows of all three
 * profiles.
 */
package com.adventnet.me.itom.framework.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;

/**
 * Adding an OAuth provider trades the authorization code for tokens at the provider's token URI
 * and stores them with the provider; a provider that refuses the code adds nothing. The refresh
 * job renews the tokens about to expire.
 */
public class OAuthUtilTest {

	/**
	 * Replaced by each startTokenServer call; stop checks for null in case the server was never
	 * created.
	 */
	private HttpServer server;

	@After
	public void stop() throws Exception {
		if (server != null) {
			server.stop(0);
		}
		// String.valueOf turns a missing profileName into "null", so such entries are kept instead
		// of throwing.
		OAuthUtil.oauthDetailsHash.values().removeIf(p -> String.valueOf(((Properties) p).getProperty("profileName")).startsWith("oauthTest"));
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM OAuthProviderDetails WHERE PROFILE_NAME IN ('oauthTestGood', 'oauthTestBad', 'oauthTestSoon')");
		}
	}

	/**
	 * Only the last request body is kept, so after the refresh pass it holds the refresh request.
	 */
	private final AtomicReference<String> posted = new AtomicReference<String>();

	private String startTokenServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/token", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			posted.set(body);
			// Example: a body with grant_type=refresh_token and refresh_token=rt-1 gets at-2 with
			// no new refresh token; code=soon gets at-1 with expires_in 100.
			String answer = body.contains("grant_type=refresh_token") && body.contains("refresh_token=rt-1")
					? "{\"access_token\":\"at-2\",\"expires_in\":3600}"
					: body.contains("code=good") || body.contains("code=soon")
					? "{\"access_token\":\"at-1\",\"refresh_token\":\"rt-1\",\"expires_in\":" + (body.contains("code=soon") ? 100 : 3600) + "}"
					: "{\"error\":\"invalid_grant\",\"error_description\":\"bad code\"}";
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			// The error answer also goes out with status 200, so a refusal shows only in the JSON
			// error field.
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		// The returned URI serves as tokenURI, and with /token replaced by /auth as authURI.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/token";
	}

	@Test
	public void authorizationCodeIsTradedForStoredTokens() throws Exception {
		String tokenURI = startTokenServer();

		// Taken before the call: the stored expiry is an absolute time in milliseconds, so 3600 s
		// added at storing gives at least before + 3,600,000.
		long before = System.currentTimeMillis();
		Properties added = OAuthUtil.addOAuthProvider(provider("oauthTestGood", "good", tokenURI));
		assertEquals("success", added.getProperty("status"));
		assertTrue(posted.get(), posted.get().contains("grant_type=authorization_code") && posted.get().contains("client_id=cid"));
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT ACCESS_TOKEN, REFRESH_TOKEN, EXPIRES_IN FROM OAuthProviderDetails WHERE PROFILE_NAME = 'oauthTestGood'")) {
			assertTrue(rs.next());
			assertEquals("at-1", rs.getString(1));
			assertEquals("rt-1", rs.getString(2));
			assertTrue(rs.getLong(3) >= before + 3600000L);
		}

		// The code bad draws the error answer, so the status is failed and no row is written.
		Properties refused = OAuthUtil.addOAuthProvider(provider("oauthTestBad", "bad", tokenURI));
		assertEquals("failed", refused.getProperty("status"));
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM OAuthProviderDetails WHERE PROFILE_NAME = 'oauthTestBad'")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	/** The refresh job renews a token that expires before its next pass, with the refresh token. */
	@Test
	public void expiringTokenIsRefreshed() throws Exception {
		String tokenURI = startTokenServer();
		// The code soon gives a token that expires after only 100 seconds.
		Properties added = OAuthUtil.addOAuthProvider(provider("oauthTestSoon", "soon", tokenURI));
		assertEquals("success", added.getProperty("status"));
		// One pass of the refresh job; the 100-second token falls inside its renewal window, so it
		// posts the refresh request.
		OAuthRunnable.getInstance().executeScheduler();
		assertTrue(posted.get(), posted.get().contains("grant_type=refresh_token") && posted.get().contains("refresh_token=rt-1"));
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT ACCESS_TOKEN, EXPIRES_IN FROM OAuthProviderDetails WHERE PROFILE_NAME = 'oauthTestSoon'")) {
			assertTrue(rs.next());
			assertEquals("at-2", rs.getString(1));
			// An expiry more than 3,000,000 ms (50 minutes) ahead shows the new 3600-second
			// lifetime was stored, not the old 100 seconds.
			assertTrue(rs.getLong(2) > System.currentTimeMillis() + 3000000L);
		}
	}

	/**
	 * The clientID cid is what the first test looks for in the posted body; authCode picks the
	 * token server's answer.
	 */
	private static Properties provider(String name, String code, String tokenURI) {
		Properties p = new Properties();
		p.setProperty("profileName", name);
		p.setProperty("description", "test provider");
		p.setProperty("authProvider", "Other");
		p.setProperty("clientID", "cid");
		p.setProperty("clientSec", "secret");
		p.setProperty("scope", "mail");
		p.setProperty("authURI", tokenURI.replace("/token", "/auth"));
		p.setProperty("tokenURI", tokenURI);
		p.setProperty("timeout", "30");
		p.setProperty("authCode", code);
		return p;
	}
}
