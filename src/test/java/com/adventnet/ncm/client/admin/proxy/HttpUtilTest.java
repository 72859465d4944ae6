/*
 * Exercises HttpUtil's update-feed fetch and file download against local servers. A loopback
 * HttpServer acts as a proxy: it answers 407 unless the Proxy-Authorization header carries Basic
 * credentials for pxuser:pxpass, and it records each URI it serves. setUp saves the five
 * proxy-related NCMClientProps rows and points them at that proxy; tearDown restores each saved
 * value, or deletes the row where none existed. The download tests switch to a direct connection
 * and serve HTTPS from a self-signed keystore made on the spot. They install its socket factory as
 * the default only for the duration of the call.
 */
package com.adventnet.ncm.client.admin.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.db.api.RelationalAPI;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The update-feed GET goes through the proxy the client settings name, logging in to it with the
 * stored proxy user; the body's lines come back joined.
 */
public class HttpUtilTest {

	/**
	 * These are the client properties the tests rewrite; each one is saved before every test and
	 * restored after it.
	 */
	private static final String[] KEYS = {"DIRECT_CONNECTION_TO_INTERNET", "PROXY_HOST", "PROXY_PORT", "PROXY_USERNAME", "PROXY_PASSWORD"};
	private final Map<String, String> saved = new HashMap<String, String>();
	/**
	 * The proxy's handler thread writes to this list and the test thread reads it, so a
	 * thread-safe list is used.
	 */
	private final List<String> proxied = new CopyOnWriteArrayList<String>();
	private HttpServer proxy;

	/**
	 * Deleting and then inserting works whether or not the row exists; a null value leaves the row
	 * deleted, which is how tearDown restores a key that was originally absent.
	 */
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
		// Port 0 lets the OS pick a free port; the chosen port is read back below for PROXY_PORT.
		proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String expected = "Basic " + Base64.getEncoder().encodeToString("pxuser:pxpass".getBytes(StandardCharsets.UTF_8));
		proxy.createContext("/", exchange -> {
			String auth = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
			byte[] body;
			// A request without the expected header gets a 407 with a Basic challenge, so the
			// client has to answer with the stored proxy user; -1 means the response has no body.
			if (!expected.equals(auth)) {
				exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"px\"");
				exchange.sendResponseHeaders(407, -1);
				exchange.close();
				return;
			}
			proxied.add(exchange.getRequestURI().toString());
			// The body spans several lines, which shows that HttpUtil joins them: {"eol": and
			// [1,2]} come back as {"eol":[1,2]}.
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
					// An absent key is saved as null, so tearDown deletes that key instead of
					// inserting a value.
					saved.put(key, rs.next() ? rs.getString(1) : null);
				}
			}
			// With the direct connection turned off, HttpUtil uses the proxy settings written
			// below.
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
		// The .invalid host never resolves, so any response can only have come through the proxy.
		String got = HttpUtil.connectAndGetValueFromURL("http://feed.update.invalid/eol/data.json");
		assertEquals("{\"eol\":[1,2]}", got);
		// Only authorised requests are recorded, so a single entry means exactly one request got
		// past the login; endsWith accepts the URI whether it is absolute or only a path.
		assertEquals(1, proxied.size());
		assertTrue(proxied.get(0), proxied.get(0).endsWith("/eol/data.json"));
	}

	private static SSLContext tls(File store) throws Exception {
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-noprompt", "-alias", "s", "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
				"-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin").inheritIO().start().waitFor();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, "standin".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "standin".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Trusting the same keystore makes the self-signed certificate acceptable to any client
		// that uses this context.
		tmf.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return tls;
	}

	@Test
	public void downloadNamedOutsideTheSaveFolderFails() throws Exception {
		File dir = Files.createTempDirectory("ncm_dl").toFile();
		File store = new File(dir, "server.p12");
		SSLContext tls = tls(store);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", exchange -> {
			// The server names a file one directory above the save folder, and the download has to
			// be refused rather than written outside dir.
			exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"../outside.txt\"");
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		server.start();
		SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
		// The default factory is swapped so that HttpUtil's HTTPS connection trusts the test
		// certificate; finally puts the previous one back.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		try (Connection c = RelationalAPI.getInstance().getConnection()) {
			put(c, "DIRECT_CONNECTION_TO_INTERNET", "true");
			String saved = HttpUtil.getInstance().downloadFile("https://127.0.0.1:" + server.getAddress().getPort() + "/file", dir.getPath());
			// Reaching this line means the file was saved. fail throws an AssertionError, which is
			// an Error and not an Exception, so the catch below does not swallow it.
			fail("downloaded as " + saved);
		} catch (Exception e) {
			assertEquals("Parent directory and save file directory mismatched", e.getMessage());
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(before);
			server.stop(0);
			store.delete();
			dir.delete();
		}
	}

	@Test
	public void downloadCutShortFailsAndLeavesNoFile() throws Exception {
		File dir = Files.createTempDirectory("ncm_dl").toFile();
		File store = new File(dir, "server.p12");
		SSLContext tls = tls(store);
		// The keystore is deleted at once, so the empty-folder check at the end sees only what the
		// download left behind.
		store.delete();
		// A raw TLS socket on loopback with backlog 1 is used because the response must be
		// malformed in a way HttpServer would not produce.
		SSLServerSocket socket = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket s = socket.accept()) {
				s.getInputStream().read(new byte[4096]);
				// Sends one 2-byte chunk and then closes without the terminating zero-length
				// chunk, so the body ends early.
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n2\r\nok\r\n".getBytes(StandardCharsets.UTF_8));
				s.getOutputStream().flush();
			} catch (Exception e) {
			}
		}).start();
		SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		// saved stays null when downloadFile throws, which is the expected outcome; any exception
		// is accepted.
		String saved = null;
		try (Connection c = RelationalAPI.getInstance().getConnection()) {
			put(c, "DIRECT_CONNECTION_TO_INTERNET", "true");
			saved = HttpUtil.getInstance().downloadFile("https://127.0.0.1:" + socket.getLocalPort() + "/part.bin", dir.getPath());
		} catch (Exception e) {
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(before);
			socket.close();
		}
		assertNull(saved);
		// No partial file may be left in the save folder after the failed download.
		assertEquals(0, dir.list().length);
		dir.delete();
	}

	@Test
	public void proxyLoginIsNotGivenToOtherServers() throws Exception {
		// This call makes HttpUtil answer the proxy's 407 with the stored login.
		HttpUtil.connectAndGetValueFromURL("http://feed.update.invalid/eol/data.json");
		// Asking the default Authenticator for a SERVER credential for the feed host must return
		// null, so the proxy password is offered only to proxies.
		assertNull(Authenticator.requestPasswordAuthentication("feed.update.invalid", null, 80, "http", "site", "basic", null, Authenticator.RequestorType.SERVER));
	}
}
