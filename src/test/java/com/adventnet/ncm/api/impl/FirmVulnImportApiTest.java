/*
 * Tests the firmware-vulnerability import in two ways: an upload of a data file over the web
 * server, and a sync that downloads the file from an HTTPS server that this class runs on
 * 127.0.0.1. The static block sets server.home to a temporary directory and makes a self-signed
 * key pair with keytool. It then starts the HTTPS server on a free port and points the JVM trust
 * store and the ncm.stratus settings at it, all before any test starts the web server. The server
 * records each requested path in asked and answers from answers, so a test fills answers first and
 * reads asked afterwards. Both tests poll NCMFVSyncDetails until the expected state appears.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.client.util.NCMClientUtil;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

import testsupport.TestDb;

/**
 * A vulnerability data file uploaded to the started web server (/api/json/ncmcompliance/importVulData,
 * multipart, with its encrypted SHA-256) reaches the import, which stores its rows; a data update asks the update
 * server at the address of its settings (an https stand-in on 127.0.0.1), downloads the newest dump it lists and
 * imports it.
 */
public class FirmVulnImportApiTest {

	/** The update server's stand-in on 127.0.0.1 (https, with a certificate of its own): the paths asked of it, the answer of each path. */
	private static final List<String> asked = new CopyOnWriteArrayList<>();
	/**
	 * Maps a request path to its response body; a path that is not here gets 404 with no body.
	 */
	private static final Map<String, byte[]> answers = new ConcurrentHashMap<>();
	private static HttpsServer updateServer;
	private static String base;

	static {
		try {
			// the import keeps the uploaded file under the server home
			java.nio.file.Path home = java.nio.file.Files.createTempDirectory("ncm_home");
			System.setProperty("server.home", home.toString());
			java.io.File store = home.resolve("standin.p12").toFile();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-noprompt", "-alias", "standin", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
					"-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
			// The merged output is read to the end before waitFor, so the process cannot block on
			// a full output pipe.
			keytool.getInputStream().readAllBytes();
			keytool.waitFor();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new java.io.FileInputStream(store)) {
				keys.load(in, "standin".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, "standin".toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			// Only key managers are set; null trust managers and a null random source take the
			// defaults.
			tls.init(kmf.getKeyManagers(), null, null);
			// Port 0 lets the system pick a free port, and backlog 0 takes the default.
			updateServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			updateServer.setHttpsConfigurator(new HttpsConfigurator(tls));
			updateServer.createContext("/", exchange -> {
				String path = exchange.getRequestURI().getPath();
				asked.add(path);
				byte[] body = answers.getOrDefault(path, new byte[0]);
				// A length of -1 means no body, which is used both for an unknown path and for a
				// known path with an empty answer; otherwise the exact byte count is declared.
				exchange.sendResponseHeaders(answers.containsKey(path) ? 200 : 404, body.length == 0 ? -1 : body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			updateServer.start();
			base = "https://127.0.0.1:" + updateServer.getAddress().getPort();
			// its certificate trusted as a public update server's is
			System.setProperty("javax.net.ssl.trustStore", store.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", "standin");
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			// the settings of the update server's addresses
			System.setProperty("ncm.stratus.url", base);
			System.setProperty("ncm.stratus.check.url", base + "/status");
		} catch (Exception e) {
			// A failure here fails class initialisation, so no test runs against a server that is
			// only partly set up.
			throw new ExceptionInInitializerError(e);
		}
	}

	private final AdminWeb web = new AdminWeb();

	@Before
	public void setUp() throws Exception {
		web.start();
	}

	@AfterClass
	public static void stopUpdateServer() {
		// Stopped once, after all tests; a delay of 0 stops it without waiting for exchanges in
		// progress.
		updateServer.stop(0);
	}

	@After
	public void tearDown() throws Exception {
		web.stop();
		// Removes both test CVEs and every sync row, so each test starts with no sync history.
		TestDb.sql("DELETE FROM NCMFVVULNERABILITYDETAILS WHERE VULID IN (990701, 990702)", "DELETE FROM NCMFVSyncDetails");
	}

	/**
	 * Builds the multipart body by hand: a checkSum text part, then a file part named FVDATA.dat
	 * holding the raw bytes, then the closing boundary, with CRLF line ends as multipart needs.
	 * Error responses (status 400 and up) are read from the error stream, so their JSON can still
	 * be parsed and asserted on.
	 */
	private JSONObject upload(byte[] file, String checkSum) throws Exception {
		String boundary = "ncm-upload-boundary";
		HttpURLConnection c = (HttpURLConnection) new URL(web.base() + "/api/json/ncmcompliance/importVulData").openConnection();
		c.setRequestProperty("apiKey", "ncmAdminKey");
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"checkSum\"\r\n\r\n" + checkSum + "\r\n--" + boundary
					+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"FVDATA.dat\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes(StandardCharsets.UTF_8));
			out.write(file);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void uploadedDataIsImported() throws Exception {
		// A version and table header, then two records. Fields are joined by the separator string
		// and each record ends with </EOR>. The first three fields are read back as VULID, CVEID
		// and BASESCORE2 in the assertions.
		byte[] file = ("</VERSION>2.5\n</TABLE>NCMFVVULNERABILITYDETAILS\n"
				+ String.join("\0\0\t\0\0", "990701", "CVE-2099-0701", "9.8", "1", "remote code execution", "1697500000000", "1697600000000")
				+ "\r\n</EOR>\r\n"
				+ String.join("\0\0\t\0\0", "990702", "CVE-2099-0702", "5.0", "2", "information disclosure", "1697500000000", "1697600000000")
				+ "\r\n</EOR>\r\n").getBytes(StandardCharsets.UTF_8);
		// Lower-case hex of the SHA-256 of the exact bytes sent, two digits per byte (64
		// characters), which is then encrypted with NCMClientUtil.encryptString before it goes
		// into the checkSum part.
		StringBuilder sha = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(file)) {
			sha.append(String.format("%02x", b));
		}
		JSONObject answer = upload(file, NCMClientUtil.encryptString(1, sha.toString()));
		assertTrue(answer.toString(), answer.getBoolean("isSuccess"));
		// the import ends with its state and data version stored
		List<String> state = List.of();
		// Polls every 100 ms, at most 300 times (about 30 s), until the only sync row reads
		// SUCCESS with version 2.5, the version in the file header.
		for (int i = 0; i < 300 && !state.equals(List.of("SUCCESS|2.5")); i++) {
			Thread.sleep(100);
			state = TestDb.rows("SELECT STATUS, FILE_VERSION FROM NCMFVSyncDetails");
		}
		assertEquals(List.of("SUCCESS|2.5"), state);
		// 9.8 comes back as 9.8 but 5.0 comes back as 5, and the expected strings follow that
		// form.
		assertEquals(List.of("CVE-2099-0701|9.8", "CVE-2099-0702|5"),
				TestDb.rows("SELECT CVEID, BASESCORE2 FROM NCMFVVULNERABILITYDETAILS WHERE VULID IN (990701, 990702) ORDER BY VULID"));
	}

	@Test
	public void syncFetchesTheNewestDataFromTheUpdateServerOfTheSetting() throws Exception {
		// the data held is version 3.0
		TestDb.sql("INSERT INTO NCMFVSyncDetails (SYNC_ID, FILE_VERSION, STATUS) VALUES (1, 3.0, 'SUCCESS')");
		// Gives the check URL a 200 answer whose body is an empty JSON object.
		answers.put("/status", "{}".getBytes(StandardCharsets.UTF_8));
		// The meta file lists versions 2.0 and 4.0; with 3.0 held, only 4.0 is newer, so the sync
		// should download FVDATA_4.dat and never request FVDATA_2.dat.
		answers.put("/FVD/Dump_Data/meta.json", ("{\"Firmware_Vulnerability_Report\":[{\"Version\":\"2.0\",\"SQL_File\":\"" + base + "/FVDATA_2.dat\"},"
				+ "{\"Version\":\"4.0\",\"SQL_File\":\"" + base + "/FVDATA_4.dat\"}]}").getBytes(StandardCharsets.UTF_8));
		answers.put("/FVDATA_4.dat", ("</VERSION>4.0\n</TABLE>NCMFVVULNERABILITYDETAILS\n"
				+ String.join("\0\0\t\0\0", "990702", "CVE-2099-0702", "5.0", "2", "information disclosure", "1697500000000", "1697600000000")
				+ "\r\n</EOR>\r\n").getBytes(StandardCharsets.UTF_8));
		// The request carries no server address; the test relies on the ncm.stratus settings from
		// the static block.
		JSONObject answer = web.call("ncmcompliance/startFirmwareVulDataSyncProcess");
		assertTrue(answer.toString(), answer.getBoolean("isSuccess"));
		List<String> state = List.of();
		// Here the version is expected as 4, not 4.0, in the same read-back form as the 5 score
		// above.
		for (int i = 0; i < 300 && !state.equals(List.of("SUCCESS|4")); i++) {
			Thread.sleep(100);
			state = TestDb.rows("SELECT STATUS, FILE_VERSION FROM NCMFVSyncDetails");
		}
		// asked is the failure message, so a timeout shows which paths the sync requested.
		assertEquals(asked.toString(), List.of("SUCCESS|4"), state);
		// a dump of one CVE stores that CVE
		assertEquals(List.of("CVE-2099-0702|5"),
				TestDb.rows("SELECT CVEID, BASESCORE2 FROM NCMFVVULNERABILITYDETAILS WHERE VULID IN (990701, 990702) ORDER BY VULID"));
		// Confirms the check URL was requested and the older dump was skipped.
		assertTrue(asked.toString(), asked.contains("/status") && !asked.contains("/FVDATA_2.dat"));
	}
}
