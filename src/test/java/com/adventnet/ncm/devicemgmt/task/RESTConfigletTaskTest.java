/*
 * Runs RESTConfigletTask against an in-process HttpServer that records each request it receives in
 * order: login, the configlet's POST with its body, then logout. runConfiglet registers the device
 * through NCMTestDevices with the server's port and may first seed an earlier audited run with a
 * given status. It then runs the task and checks the error code, the first two recorded calls and
 * the NCMExecutionInfo row. Its finally block stops the server and deletes the rows the run may
 * have added. The retry test sets the retry-count property to 2, seeds a FAILURE and expects a
 * single POST.
 */
package com.adventnet.ncm.devicemgmt.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.devicemgmt.api.FortiOSRESTAPIConnector;
import com.adventnet.ncm.snmp.NCMTestDevices;
import com.adventnet.taskengine.TaskContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/**
 * A scheduled REST configlet: its call (method, URL, JSON body) goes to the device through the
 * connector of the device's REST template, between login and logout, and the device's reply is
 * kept as the device's execution info with error code -1. The device is a small HTTP server on
 * 127.0.0.1 standing in for a FortiOS firewall.
 */
public class RESTConfigletTaskTest {

	/**
	 * Sends status 200 with the exact length of the UTF-8 bytes; closing the body stream ends the
	 * exchange.
	 */
	private static void reply(HttpExchange exchange, String text) throws java.io.IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Test
	public void configletCallReachesTheDevice() throws Exception {
		// null seeds no earlier run.
		runConfiglet(null);
	}

	@Test
	public void successAfterAFailedRunIsNotRepeatedWhenRetriesAreAllowed() throws Exception {
		// The property is cleared in finally, so later tests see no retry count even if this one
		// fails.
		System.setProperty("ncm.rest.configlets.execution.failure.retryCount", "2");
		try {
			List<String> calls = runConfiglet("FAILURE");
			// Counting only entries that start with POST leaves login and logout out; a count of
			// one means the seeded failure did not make the task send the call again.
			assertEquals(calls.toString(), 1, calls.stream().filter(call -> call.startsWith("POST ")).count());
		} finally {
			System.clearProperty("ncm.rest.configlets.execution.failure.retryCount");
		}
	}

	private List<String> runConfiglet(String previousStatus) throws Exception {
		// A CopyOnWriteArrayList, because the handlers add entries on the server's threads while
		// the test thread reads them.
		List<String> calls = new CopyOnWriteArrayList<String>();
		// Port 0 takes any free port, which is read back through getAddress when the device is
		// registered.
		HttpServer firewall = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		firewall.createContext("/logincheck", exchange -> {
			calls.add("login");
			// The login reply sets a ccsrftoken cookie and has body 1.
			exchange.getResponseHeaders().add("Set-Cookie", "ccsrftoken=\"tok1\"; path=/");
			reply(exchange, "1");
		});
		firewall.createContext("/api/v2/cmdb/firewall/address", exchange -> {
			// Records the method together with the request body, so the assertions can check both;
			// the reply reports success whatever the body holds.
			calls.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			reply(exchange, "{\"http_method\":\"POST\",\"status\":\"success\",\"mkey\":\"web\"}");
		});
		firewall.createContext("/logout", exchange -> {
			calls.add("logout");
			reply(exchange, "");
		});
		firewall.start();
		// Starts at 0, so the deletes in finally still run if restDevice throws.
		long resourceId = 0;
		try {
			resourceId = NCMTestDevices.restDevice(FortiOSRESTAPIConnector.class.getName(), "127.0.0.1:" + firewall.getAddress().getPort(), "admin", "s3cret");
			HashMap details = new HashMap();
			if (previousStatus != null) {
				// Seeds the earlier run: the NCMBulkExecution insert runs as a try resource and
				// its returned id goes in as BULKEXECUTIONID, then an audit row for this device
				// with the same operation name, the given status and a time one hour back.
				try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
						PreparedStatement ps = c.prepareStatement("INSERT INTO NCMOperationAudit (RESOURCEID, OPERATION, OPERATIONSTATUS, INVOKEDBY, MESSAGE, EXECUTEDON) VALUES (?, 'RESTAPIConfigletExecution', ?, 'admin', 'web-address', now() - interval '1 hour')");
						ResultSet rs = st.executeQuery("INSERT INTO NCMBulkExecution (OPERATION_NAME, OPERATION_TYPE, INVOKEDBY) VALUES ('web-address', 'RESTAPIConfigletExecution', 'admin') RETURNING EXECUTION_ID")) {
					assertTrue(rs.next());
					details.put("BULKEXECUTIONID", rs.getLong(1));
					ps.setLong(1, resourceId);
					ps.setString(2, previousStatus);
					ps.executeUpdate();
				}
			}
			details.put("RESOURCEID", resourceId);
			details.put("INVOKED_BY", "admin");
			// These entries describe the call itself: the API path on the device, the HTTP method
			// and the JSON body.
			details.put("backupEnabled", Boolean.FALSE);
			details.put("apiURL", "/api/v2/cmdb/firewall/address");
			details.put("requestType", "POST");
			details.put("postJSONData", "{\"name\":\"web\",\"subnet\":\"10.2.0.0 255.255.0.0\"}");
			new RESTConfigletTask().executeTask(new TaskContext(0L, null, details));
			// The task reports its result through the same map it was given.
			assertEquals(-1, details.get("ERRORCODE"));
			// The login must come before the POST, and the POST must carry the address name from
			// the body.
			assertEquals("login", calls.get(0));
			assertTrue(calls.toString(), calls.get(1).startsWith("POST ") && calls.get(1).contains("\"web\""));
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
					ResultSet rs = st.executeQuery("SELECT IS_SUCCESS FROM NCMExecutionInfo WHERE RESOURCEID = " + resourceId)) {
				assertTrue(rs.next());
				assertTrue(rs.getBoolean(1));
			}
		} finally {
			// stop(0) closes the server at once, without waiting for open exchanges.
			firewall.stop(0);
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
				st.execute("DELETE FROM NCMExecutionInfo WHERE RESOURCEID = " + resourceId);
				st.execute("DELETE FROM NCMOperationAudit WHERE RESOURCEID = " + resourceId);
				// Bulk executions are matched by operation name, so runs that seeded no row are
				// cleaned up too.
				st.execute("DELETE FROM NCMBulkExecution WHERE OPERATION_NAME = 'web-address'");
			}
			NCMTestDevices.removeAll();
		}
		// The recorded calls are returned only after cleanup, for the retry test to count.
		return calls;
	}
}
