/*
 * Checks that raising a backup-failure ticket for an alert posts one request to the service desk
 * API and stores the returned request id for the device. setUp starts an HTTP server on a free
 * loopback port and registers an SDPOD integration that points at it. It gives the service an
 * OAuth client that already holds a token, and installs that service in the handler singleton. The
 * server records the decoded form value of each POST to /requests and answers it with request id
 * 555; other paths get a fixed success body. tearDown stops the server, clears the handler's
 * service and removes both the integration and the stored ticket rows.
 */
package com.adventnet.ncm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.handler.SDPODTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OauthClient;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPODService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A failed configuration backup raises a request in the cloud service desk (a stand-in on
 * 127.0.0.1) and the request's ID is kept for the device, so that the cleared alert can close it.
 */
public class NCMSDPOnDemandUtilTest {

	private HttpServer server;
	/**
	 * The server's handler thread writes this list and the test reads it, hence a thread-safe
	 * list.
	 */
	private final List<String> raised = new CopyOnWriteArrayList<>();

	/**
	 * Sends the headers with the exact byte length before writing the body. Closing the body
	 * stream ends the exchange.
	 */
	private static void reply(HttpExchange ex, int code, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the base URL.
		// Backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// One context serves every path under /app/itdesk/api/v3/, and the handler branches on the
		// path suffix and the method.
		server.createContext("/app/itdesk/api/v3/", ex -> {
			String path = ex.getRequestURI().getPath();
			// The status list offers Open with id 1 and Closed with id 3.
			if (path.endsWith("/requests/status")) {
				reply(ex, 200, "{\"list_info\":{\"has_more_rows\":false},\"status\":[{\"id\":\"1\",\"internal_name\":\"Open\",\"name\":\"Open\"},{\"id\":\"3\",\"internal_name\":\"Closed\",\"name\":\"Closed\"}],\"response_status\":[{\"status_code\":2000,\"status\":\"success\"}]}");
			} else if (path.endsWith("/requests") && "POST".equals(ex.getRequestMethod())) {
				// The body is read as a form with one field. The part after the first '=' is
				// URL-decoded and kept, and the test later parses it as JSON holding a request
				// object.
				String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				raised.add(URLDecoder.decode(form.substring(form.indexOf('=') + 1), StandardCharsets.UTF_8));
				reply(ex, 201, "{\"request\":{\"id\":\"555\",\"display_id\":\"9\"},\"response_status\":{\"status_code\":2000,\"status\":\"success\"}}");
			} else {
				reply(ex, 200, "{\"list_info\":{\"has_more_rows\":false},\"response_status\":[{\"status_code\":2000,\"status\":\"success\"}]}");
			}
		});
		server.start();
		String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		TPISettings settings = new TPISettings("SDPOD");
		settings.setServerURL(baseUrl);
		// The portal value itdesk matches the path segment that the server listens on.
		settings.setTpiProps(new ArrayList<>(Arrays.asList(new TPIProps("OnDemandPortal", "itdesk"), new TPIProps("OnDemandReopenTicket", "false"))));
		// Any earlier SDPOD entry is removed, so addTPIService starts from none.
		TPIDao.getInstance().removeTPIService("SDPOD");
		SDPODService service = new SDPODService(new TPIServiceFactoryModel(TPIDao.getInstance().addTPIService(settings), null));
		// The token is marked as issued now with a lifetime of 3600 seconds.
		JSONObject token = new JSONObject().put("access_token", "tok").put("refresh_token", "ref").put("expires_in", 3600).put("issued_at", System.currentTimeMillis());
		service.setSdpOauthClient(new OauthClient.Builder("client", "secret", baseUrl + "/oauth/v2/token", baseUrl + "/oauth/v2/auth", "SDPOD")
				.setHTTPClient(service.getHttpClient().getHttpClient()).setTokenRepsonse(token).build());
		SDPODTPIHandler.getInstance().setService(service);
		// clean() runs before the test as well as after it, so rows left by an earlier run cannot
		// change what getTicketId finds.
		clean();
	}

	@After
	public void tearDown() throws Exception {
		server.stop(0);
		SDPODTPIHandler.getInstance().setService(null);
		TPIDao.getInstance().removeTPIService("SDPOD");
		clean();
	}

	private static void clean() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Ticket rows are chosen by request type: the source name followed by
			// _NCM_Backup_Failure, which is also the subject checked below.
			st.execute("DELETE FROM NCMSDPOnDemandTicketDetails WHERE REQUESTTYPE = 'rtr-3_NCM_Backup_Failure'");
		}
	}

	@Test
	public void backupFailureRaisesARequestKeptForTheDevice() throws Exception {
		Properties alert = new Properties();
		alert.setProperty("source", "rtr-3");
		alert.setProperty("stringseverity", "Critical");
		alert.setProperty("severity", "1");
		alert.setProperty("priority", "2");
		alert.setProperty("message", "Configuration backup of rtr-3 failed");
		NCMSDPOnDemandUtil.getInstance().raiseBackFailureTicket(alert, null);

		// The test expects the request to be posted before raiseBackFailureTicket returns, so
		// exactly one form must already be recorded.
		assertEquals(1, raised.size());
		JSONObject request = new JSONObject(raised.get(0)).getJSONObject("request");
		assertEquals("rtr-3_NCM_Backup_Failure", request.getString("subject"));
		assertTrue(request.toString(), request.toString().contains("Configuration backup of rtr-3 failed"));
		// The stored ticket id must be 555, the request id from the server's answer, found by id 0
		// and the request type.
		assertEquals("555", NCMSDPOnDemandUtil.getInstance().getTicketId(0L, "rtr-3_NCM_Backup_Failure"));
	}
}
