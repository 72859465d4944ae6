package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.client.util.NCMClientUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

import testsupport.TestDb;

/**
 * A vulnerability data file uploaded to the started web server (/api/json/ncmcompliance/importVulData,
 * multipart, with its encrypted SHA-256) reaches the import, which stores its rows; a data update asks the update
 * server at the address of its settings (a stand-in on 127.0.0.1) and keeps the data when it holds the newer.
 */
public class FirmVulnImportApiTest {

	/** The update server's stand-in on 127.0.0.1: the paths asked of it, the answer of each path. */
	private static final List<String> asked = new CopyOnWriteArrayList<>();
	private static final Map<String, String> answers = new ConcurrentHashMap<>();
	private static HttpServer updateServer;

	static {
		try {
			// the import keeps the uploaded file under the server home
			System.setProperty("server.home", java.nio.file.Files.createTempDirectory("ncm_home").toString());
			updateServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			updateServer.createContext("/", exchange -> {
				asked.add(exchange.getRequestURI().getPath());
				byte[] body = answers.getOrDefault(exchange.getRequestURI().getPath(), "").getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(answers.containsKey(exchange.getRequestURI().getPath()) ? 200 : 404, body.length == 0 ? -1 : body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			updateServer.start();
			String base = "http://127.0.0.1:" + updateServer.getAddress().getPort();
			// the settings of the update server's addresses
			System.setProperty("ncm.stratus.url", base);
			System.setProperty("ncm.stratus.check.url", base + "/status");
		} catch (Exception e) {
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
		updateServer.stop(0);
	}

	@After
	public void tearDown() throws Exception {
		web.stop();
		TestDb.sql("DELETE FROM NCMFVVULNERABILITYDETAILS WHERE VULID IN (990701, 990702)", "DELETE FROM NCMFVSyncDetails");
	}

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
		byte[] file = ("</VERSION>2.5\n</TABLE>NCMFVVULNERABILITYDETAILS\n"
				+ String.join("\0\0\t\0\0", "990701", "CVE-2099-0701", "9.8", "1", "remote code execution", "1697500000000", "1697600000000")
				+ "\r\n</EOR>\r\n"
				+ String.join("\0\0\t\0\0", "990702", "CVE-2099-0702", "5.0", "2", "information disclosure", "1697500000000", "1697600000000")
				+ "\r\n</EOR>\r\n").getBytes(StandardCharsets.UTF_8);
		StringBuilder sha = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(file)) {
			sha.append(String.format("%02x", b));
		}
		JSONObject answer = upload(file, NCMClientUtil.encryptString(1, sha.toString()));
		assertTrue(answer.toString(), answer.getBoolean("isSuccess"));
		// the import ends with its state and data version stored
		List<String> state = List.of();
		for (int i = 0; i < 300 && !state.equals(List.of("SUCCESS|2.5")); i++) {
			Thread.sleep(100);
			state = TestDb.rows("SELECT STATUS, FILE_VERSION FROM NCMFVSyncDetails");
		}
		assertEquals(List.of("SUCCESS|2.5"), state);
		assertEquals(List.of("CVE-2099-0701|9.8", "CVE-2099-0702|5"),
				TestDb.rows("SELECT CVEID, BASESCORE2 FROM NCMFVVULNERABILITYDETAILS WHERE VULID IN (990701, 990702) ORDER BY VULID"));
	}

	@Test
	public void syncAsksTheUpdateServerOfTheSetting() throws Exception {
		TestDb.sql("INSERT INTO NCMFVSyncDetails (SYNC_ID, FILE_VERSION, STATUS) VALUES (1, 3.0, 'SUCCESS')");
		answers.put("/status", "{}");
		answers.put("/FVD/Dump_Data/meta.json", "{\"Firmware_Vulnerability_Report\":[{\"Version\":\"2.0\",\"SQL_File\":\"http://127.0.0.1/none\"}]}");
		JSONObject answer = web.call("ncmcompliance/startFirmwareVulDataSyncProcess");
		assertTrue(answer.toString(), answer.getBoolean("isSuccess"));
		// the data held (3.0) is newer than the update server's (2.0): it stays, and the update ends SUCCESS
		List<String> state = List.of();
		for (int i = 0; i < 300 && !state.equals(List.of("SUCCESS|3")); i++) {
			Thread.sleep(100);
			state = TestDb.rows("SELECT STATUS, FILE_VERSION FROM NCMFVSyncDetails");
		}
		assertEquals(List.of("SUCCESS|3"), state);
		assertTrue(asked.toString(), asked.contains("/status") && asked.contains("/FVD/Dump_Data/meta.json"));
	}
}
