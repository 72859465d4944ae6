/*
 * Stands up an HTTPS server on a free local port with a key pair made by keytool, points
 * HttpsURLConnection's default socket factory at it, and sends a map through
 * NFAEECommunicationUtil. The server's handler runs on its own thread. It records the collector
 * headers and the object read back with getObjectFromRequest, or any exception, in a shared list
 * that the test thread then inspects. The static collector details, the connected flag and the
 * default factory are saved and restored in the finally block.
 */
package com.adventnet.nfaee.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * A collector sends a serialized object to its central server over HTTPS, naming itself in the
 * request headers; the central server reads the object back from the request, and the headers of
 * its reply that the collector asks for come back. A collector that is not connected sends
 * nothing. The central server is a local HTTPS server on 127.0.0.1 (its certificate is made for
 * the test with the JDK's keytool).
 */
public class NFAEECommunicationUtilTest {

	/**
	 * Only getInputStream is answered, with a stream reading from body; every other request method
	 * returns null, so getObjectFromRequest works from the body alone.
	 */
	private static HttpServletRequest request(InputStream body) {
		ServletInputStream in = new ServletInputStream() {
			public int read() throws java.io.IOException {
				return body.read();
			}

			public boolean isFinished() {
				return false;
			}

			public boolean isReady() {
				return true;
			}

			public void setReadListener(ReadListener l) {
			}
		};
		return (HttpServletRequest) Proxy.newProxyInstance(NFAEECommunicationUtilTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> "getInputStream".equals(m.getName()) ? in : null);
	}

	@Test
	public void objectReachesTheCentralServer() throws Exception {
		File dir = Files.createTempDirectory("nfaee").toFile();
		File store = new File(dir, "cs.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "cs", "-keyalg", "RSA", "-keysize", "2048",
				"-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit")
				.redirectErrorStream(true).start();
		// Output is drained before waitFor so keytool cannot block on a full pipe; exit code 0
		// means the store was written.
		keytool.getInputStream().readAllBytes();
		assertEquals(0, keytool.waitFor());
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same store serves as trust material, so the client accepts the server's self-made
		// certificate.
		tmf.init(ks);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		// Thread-safe list, written by the server thread and read by the test thread.
		List<Object> received = new CopyOnWriteArrayList<Object>();
		// Port 0 asks for any free port; the real one is read back to build the URL.
		HttpsServer cs = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cs.setHttpsConfigurator(new HttpsConfigurator(ssl));
		cs.createContext("/nfaee/CollectorAlert", exchange -> {
			try {
				received.add(exchange.getRequestHeaders().getFirst("COLLECTOR_ID") + " " + exchange.getRequestHeaders().getFirst("UNIQUE_ID"));
				received.add(NFAEECommunicationUtil.getInstance().getObjectFromRequest(request(exchange.getRequestBody())));
				exchange.getResponseHeaders().add("STATUS", "stored");
			} catch (Exception e) {
				received.add(e);
			}
			// A length of -1 sends no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		cs.start();
		javax.net.ssl.SSLSocketFactory oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		CollectorDetails oldDetails = NFAEEConstants.collDetails;
		boolean oldConnected = NFAEEConstants.connected;
		try {
			// Collector id 7 and unique id "uid-7" reach the server as the headers recorded as "7
			// uid-7".
			NFAEEConstants.collDetails = new CollectorDetails(7L, "coll-test", "uid-7", null);
			String url = "https://127.0.0.1:" + cs.getAddress().getPort() + "/nfaee/CollectorAlert";
			HashMap<String, Object> alarm = new HashMap<String, Object>();
			alarm.put("SEVERITY", 1);
			alarm.put("MESSAGE", "interface down");

			NFAEEConstants.connected = false;
			// While not connected the call returns false and the server handler never runs, so the
			// list stays empty.
			assertFalse(NFAEECommunicationUtil.getInstance().sendRequestToCSAndGetResponse(url, alarm, null));
			assertTrue(received.isEmpty());

			NFAEEConstants.connected = true;
			HashMap<String, String> reply = new HashMap<String, String>();
			// Keys name the reply headers wanted; the null value is replaced with the server's
			// "stored".
			reply.put("STATUS", null);
			assertTrue(NFAEECommunicationUtil.getInstance().sendRequestToCSAndGetResponse(url, alarm, reply));
			assertEquals("7 uid-7", received.get(0));
			assertEquals(alarm, received.get(1));
			assertEquals("stored", reply.get("STATUS"));
		} finally {
			NFAEEConstants.collDetails = oldDetails;
			NFAEEConstants.connected = oldConnected;
			HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
			cs.stop(0);
			store.delete();
			dir.delete();
		}
	}
}
