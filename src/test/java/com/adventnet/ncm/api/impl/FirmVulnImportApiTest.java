package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.client.util.NCMClientUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testsupport.TestDb;

/**
 * A vulnerability data file uploaded to the started web server (/api/json/ncmcompliance/importVulData,
 * multipart, with its encrypted SHA-256) reaches the import, which stores its rows.
 */
public class FirmVulnImportApiTest {

	static {
		try {
			// the import keeps the uploaded file under the server home
			System.setProperty("server.home", java.nio.file.Files.createTempDirectory("ncm_home").toString());
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private final AdminWeb web = new AdminWeb();

	@Before
	public void setUp() throws Exception {
		web.start();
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
}
