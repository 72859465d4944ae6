package com.adventnet.fa.server.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Downloads from a web server (an in-test one on 127.0.0.1): a GET carries the form data as query parameters and
 * the given headers, a POST sends the form data as its body, the REST call of getData sends its authorization and
 * JSON body; an error status gives no data.
 */
public class DownloadManagerTest {

	private HttpServer server;
	private String base;

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			String reply = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + auth + " " + body;
			byte[] b = reply.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		});
		server.createContext("/missing", ex -> {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void getAndPostCarryTheirDataAndAnErrorGivesNone() throws Exception {
		Properties form = new Properties();
		form.setProperty("build", "12");
		Properties headers = new Properties();
		headers.setProperty("Authorization", "Bearer t1");
		DownloadManager dm = DownloadManager.getInstance();
		assertEquals("GET build=12 Bearer t1 ", dm.getURLData(base + "/echo", form, headers, false, false));
		assertEquals("POST null Bearer t1 build=12", dm.getURLData(base + "/echo", form, headers, false, false, DownloadManager.post, null));
		assertNull(dm.getURLData(base + "/missing", null, null, false, false));

		Properties rest = new Properties();
		rest.setProperty("Authorization", "Basic YTpi");
		rest.setProperty("content-Type", "application/json");
		assertEquals("POST null Basic YTpi {\"a\":1}", DownloadManager.getData(base + "/echo", rest, DownloadManager.post, "{\"a\":1}"));
	}
}
