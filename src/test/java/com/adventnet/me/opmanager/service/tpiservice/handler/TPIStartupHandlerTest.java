/*
 * Serves /api/v3/ from a local HTTP server and points saved on-premises settings at it. The server
 * reports build 14300 for server_info and one "Open" status for any other path. The test then runs
 * TPIServiceStarter and polls the saved settings until ReopenDays appears. It checks that both
 * endpoints were asked and that the API version and the advanced defaults were written. setUp and
 * tearDown remove the saved SDPRESTAPI settings and the handler's service, so runs don't share
 * them.
 */
package com.adventnet.me.opmanager.service.tpiservice.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPService;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * At the start, the on-premises service desk integration (a stand-in on 127.0.0.1) is checked
 * and its saved settings completed: the REST API version that its build takes and the advanced
 * settings with their defaults.
 */
public class TPIStartupHandlerTest {

	private HttpServer server;
	/**
	 * Request paths, appended by server threads and read by the test thread.
	 */
	private final List<String> asked = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api/v3/", ex -> {
			String path = ex.getRequestURI().getPath();
			asked.add(path);
			// The build number in server_info is what the start uses to choose the saved REST API
			// version; with 14300 the test expects "v3".
			String body = path.endsWith("/server_info")
					? "{\"server_info\":{\"build_number\":\"14300\"},\"response_status\":{\"status\":\"success\"}}"
					: "{\"statuses\":[{\"id\":\"1\",\"name\":\"Open\"}],\"response_status\":{\"status\":\"success\"}}";
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		TPISettings settings = new TPISettings("SDPRESTAPI");
		settings.setServerURL("http://127.0.0.1:" + server.getAddress().getPort());
		settings.setApikey("key1");
		settings.setStatus(1);
		// Drops settings left by an earlier run before adding, so exactly this entry is saved.
		TPIDao.getInstance().removeTPIService("SDPRESTAPI");
		SDPTPIHandler.getInstance().setService(new SDPService(new TPIServiceFactoryModel(TPIDao.getInstance().addTPIService(settings), null)));
	}

	@After
	public void tearDown() throws Exception {
		server.stop(0);
		SDPTPIHandler.getInstance().setService(null);
		TPIDao.getInstance().removeTPIService("SDPRESTAPI");
	}

	@Test
	public void startChecksTheServiceDeskAndCompletesItsSettings() throws Exception {
		TPIServiceStarter.getInstance().run();
		TPISettings saved = null;
		// The settings are completed off the test thread, so the test reads them up to 100 times,
		// 100 ms apart; ReopenDays is one of the advanced props expected there.
		for (int i = 0; i < 100; i++) {
			saved = TPIDao.getInstance().getTPISerivce("SDPRESTAPI");
			if (saved.getTPIPropWithKey("ReopenDays") != null) {
				break;
			}
			Thread.sleep(100);
		}
		// Both the statuses and the server_info endpoints must have been called; the message lists
		// every path asked.
		assertTrue(asked.toString(), asked.contains("/api/v3/statuses") && asked.contains("/api/v3/server_info"));
		assertEquals("v3", saved.getTPIPropValueWithKey("SDPRestApiVersion"));
		assertEquals("false", saved.getTPIPropValueWithKey("AutoSync"));
		assertEquals("0", saved.getTPIPropValueWithKey("ReopenDays"));
	}
}
