/*
 * Checks that fetching DEVICE_TEMPLATE data from an HTTPS update server with a freshly generated
 * certificate leaves that certificate out of OPMTrustManager's accepted issuers. The static block
 * sets everything up before any test runs. It creates a temporary server.home and an RSA key pair
 * made with the JDK keytool. It starts an HttpsServer on a free loopback port that answers {} for
 * every path and points ncm.stratus.url at it.
 */
package com.adventnet.ncm.externaldb;

import static org.junit.Assert.assertFalse;

import com.adventnet.me.opmanager.certificate.OPMTrustManager;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.Test;

import testsupport.TestDb;

/**
 * The first fetch from the update server (an https stand-in on 127.0.0.1 with a certificate of its own, not in the
 * server's truststore) leaves the server's truststore as it was.
 */
public class NCMStratusManagerTest {

	private static HttpsServer updateServer;
	/**
	 * Kept so the test can compare the served certificate with the accepted issuers afterwards.
	 */
	private static KeyStore keys;

	static {
		try {
			File home = Files.createTempDirectory("ncm_home").toFile();
			new File(home, "conf").mkdirs();
			// server.home points at a temporary directory that holds an empty conf folder.
			System.setProperty("server.home", home.getPath());
			File store = new File(home, "standin.p12");
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-noprompt", "-alias", "standin", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
					"-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
			// Output is read to the end before waitFor, so keytool cannot block on a full pipe;
			// its errors are merged into the same stream.
			keytool.getInputStream().readAllBytes();
			keytool.waitFor();
			keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, "standin".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, "standin".toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			// Only key managers are set, so the server presents its own certificate and does not
			// ask for a client certificate.
			tls.init(kmf.getKeyManagers(), null, null);
			updateServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			updateServer.setHttpsConfigurator(new HttpsConfigurator(tls));
			updateServer.createContext("/", exchange -> {
				// The content length of 2 matches the two bytes of {}.
				exchange.sendResponseHeaders(200, 2);
				exchange.getResponseBody().write("{}".getBytes());
				exchange.close();
			});
			updateServer.start();
			System.setProperty("ncm.stratus.url", "https://127.0.0.1:" + updateServer.getAddress().getPort());
		} catch (Exception e) {
			// Any setup failure aborts class initialisation, so no test runs against a half-built
			// server.
			throw new ExceptionInInitializerError(e);
		}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		updateServer.stop(0);
		// Removes the stored IS_STRATUS_URL_TRUSTED property again, so later test classes start
		// without it.
		TestDb.sql("DELETE FROM NCMSystemProperties WHERE PROP_NAME = 'IS_STRATUS_URL_TRUSTED'");
	}

	@Test
	public void unknownCertificateOfTheUpdateServerIsNotTrusted() throws Exception {
		// The property is deleted first, so the fetch starts from the state in which the URL has
		// not been accepted.
		TestDb.sql("DELETE FROM NCMSystemProperties WHERE PROP_NAME = 'IS_STRATUS_URL_TRUSTED'");
		try {
			// An NCMStratusServerException from the fetch is tolerated; only the accepted issuers
			// afterwards are asserted.
			NCMStratusManager.getData("DEVICE_TEMPLATE");
		} catch (NCMStratusServerException e) {
			// the template list cannot be read from a server that is not trusted
		}
		assertFalse(Arrays.asList(OPMTrustManager.getInstance().getAcceptedIssuers()).contains(keys.getCertificate("standin")));
	}
}
