/*
 * Runs TPIServiceStarter against a local HTTP server that answers both the token exchange and the
 * cloud desk's API, then checks that the relationship database service was set and that the saved
 * refresh token was traded for an access token used on later API calls. The server records each
 * request's path, Authorization header and body in a shared list, which the assertions search. A
 * system property points the accounts URL at the same server. tearDown clears that property, the
 * handler's service and the saved settings, so later tests start without them.
 */
package com.adventnet.me.opmanager.service.tpiservice.handler;

import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.service.tpiservice.dao.RDBDao;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.rdb.RDBHandler;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Test;

/**
 * The integrations' start (run TPIServiceStarter): the relationship database service is set, which the service
 * desk's start-up reads; the cloud service desk (a stand-in on 127.0.0.1 for its accounts server and API) is
 * authorised with the refresh token of its saved settings, and its request statuses are read.
 */
public class TPIServiceStarterTest {

	/**
	 * Created inside the test, so it is still null when the test fails before that; tearDown
	 * checks for this.
	 */
	private HttpServer server;

	@After
	public void tearDown() throws Exception {
		System.clearProperty("sdpod.accounts.url");
		SDPODTPIHandler.getInstance().setService(null);
		TPIDao.getInstance().removeTPIService("SDPOD");
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void startSetsRelationshipServiceAndAuthorisesCloudDesk() throws Exception {
		// Appended to by the server's handler threads while the test thread reads it, hence a
		// thread-safe list.
		List<String> asked = new CopyOnWriteArrayList<>();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// One context on "/" serves every path, so the token endpoint and the API calls reach the
		// same handler.
		server.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			asked.add(ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("Authorization") + " " + body);
			// Token paths get access token at-1 valid for 3600 seconds; any other path gets one
			// "Open" request status and has_more_rows false, so a paged read stops after one page.
			String answer = ex.getRequestURI().getPath().endsWith("/oauth/v2/token")
					? "{\"access_token\":\"at-1\",\"expires_in\":3600}"
					: "{\"request_statuses\":[{\"id\":\"11\",\"internal_name\":\"Open\",\"name\":\"Open\"}],\"response_status\":[{\"status_code\":2000,\"status\":\"success\"}],\"list_info\":{\"has_more_rows\":false}}";
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		// Set before run so the token exchange goes to this server; tearDown clears it again.
		System.setProperty("sdpod.accounts.url", url);
		TPIDao.getInstance().removeTPIService("SDPOD");
		TPISettings settings = new TPISettings("SDPOD");
		settings.setServerURL(url);
		// The API key field holds the refresh token rt-1, which must appear in the token request
		// body.
		settings.setApikey("rt-1");
		settings.setStatus(1);
		List<TPIProps> props = new ArrayList<>();
		// The portal name itdesk appears in the API paths, as the last assertion's prefix
		// /app/itdesk/api/v3/ shows.
		props.add(new TPIProps("OnDemandPortal", "itdesk"));
		settings.setTpiProps(props);
		TPIDao.getInstance().addTPIService(settings);

		TPIServiceStarter.getInstance().run();

		assertTrue(RDBHandler.getInstance().getService() instanceof RDBService);
		// Uses the service the start set, against the database, so an exception here fails the
		// test.
		RDBDao.getInstance().getApplicationNamevsApplicationID((RDBService) RDBHandler.getInstance().getService());
		// Makes an API call after the start, which must carry "Bearer at-1" from the token reply.
		SDPODTPIHandler.getInstance().refreshRequestStatuses();
		// The message is the full list of requests, to show what was asked when nothing matches.
		assertTrue(asked.toString(), asked.stream().anyMatch(a -> a.startsWith("/oauth/v2/token") && a.contains("refresh_token=rt-1")));
		assertTrue(asked.toString(), asked.stream().anyMatch(a -> a.startsWith("/app/itdesk/api/v3/") && a.contains("Bearer at-1")));
	}
}
