/*
 * Starts a local HTTP server on the incident path that records each request and answers every one
 * with incident id inc-0001, then points the SERVICENOW settings row at it. The first test queues
 * a raising alert and then a clearing alert straight into the listener. The second test starts the
 * NMS service and makes a local telnet device fail a backup and then pass one. Both wait on the
 * recorded requests and read the ticket table to see the incident kept and then removed.
 */
package com.adventnet.ncm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.devicemgmt.LocalTelnetDevice;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.startnms.NmsService;
import com.me.opmanager.server.cache.AlarmCache;
import com.me.opmanager.server.cache.AlarmCacheHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestDb;

/**
 * A device's backup fails: the alert raises an incident in the integrated ServiceNow instance (a
 * small HTTP server on this machine) and the incident is kept for the device; the cleared alert
 * resolves it. A backup that fails raises that alert and the next backup that works clears it: the alert
 * observer of conf/startup.conf hands both to the listener, and the alarm cache reads the alarm with its event type.
 */
public class NCMAlertListenerTest {

	private static HttpServer server;
	/**
	 * The server's handler thread appends while the test thread reads, hence a copy-on-write list;
	 * it is static and shared by both tests.
	 */
	private static final List<String> requests = new CopyOnWriteArrayList<>();

	@BeforeClass
	public static void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/now/table/incident", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] answer = "{\"result\":{\"sys_id\":\"inc-0001\"}}".getBytes(StandardCharsets.UTF_8);
			// POST, the create, gets 201; anything else, such as the resolving PATCH, gets 200,
			// with the same body.
			exchange.sendResponseHeaders("POST".equals(exchange.getRequestMethod()) ? 201 : 200, answer.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(answer);
			}
		});
		server.start();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Replaces any SERVICENOW row and clears old tickets for this device, so a rerun
			// starts with no incident on record.
			st.execute("DELETE FROM TPISettings WHERE PRODUCTNAME = 'SERVICENOW'");
			st.execute("INSERT INTO TPISettings (PRODUCTNAME, SERVERURL, USERNAME, PASSWORD, STATUS) VALUES ('SERVICENOW', 'http://127.0.0.1:" + server.getAddress().getPort() + "', 'ncm', 'secret', 1)");
			st.execute("DELETE FROM NCMSDPOnDemandTicketDetails WHERE REQUESTTYPE = 'sw-7_NCM_Backup_Failure'");
		}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		server.stop(0);
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM TPISettings WHERE PRODUCTNAME = 'SERVICENOW'");
			st.execute("DELETE FROM NCMSDPOnDemandTicketDetails WHERE REQUESTTYPE = 'sw-7_NCM_Backup_Failure'");
		}
	}

	private static String ticket() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT TICKETID FROM NCMSDPOnDemandTicketDetails WHERE PRODUCTNAME = 'SERVICENOW' AND REQUESTTYPE = 'sw-7_NCM_Backup_Failure'");
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * Polls every 100 ms for up to 10 s until count requests have arrived, then waits 300 ms more
	 * so the ticket row written after the answer is in place. It returns without failing and
	 * leaves any shortfall to the asserts.
	 */
	private static void waitForRequests(int count) throws Exception {
		for (int i = 0; i < 100 && requests.size() < count; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(300);
	}

	private static Alert alert(int severity) {
		Alert alert = new Alert();
		alert.setSource("sw-7");
		alert.setSeverity(severity);
		alert.setMessage("Configuration backup of sw-7 failed");
		return alert;
	}

	@Test
	public void backupFailureRaisesThenResolvesIncident() throws Exception {
		// Severity 1 raises the incident: a POST whose short_description is the source followed by
		// _NCM_Backup_Failure.
		NCMAlertListener.getInstance().addAlertToNCMQueue(alert(1));
		waitForRequests(1);
		assertTrue(requests.get(0), requests.get(0).startsWith("POST /api/now/table/incident "));
		assertTrue(requests.get(0), requests.get(0).contains("\"short_description\":\"sw-7_NCM_Backup_Failure\""));
		assertEquals("inc-0001", ticket());

		// Severity 5 clears it: a PATCH to the stored id with state 6, after which the ticket row
		// is gone.
		NCMAlertListener.getInstance().addAlertToNCMQueue(alert(5));
		waitForRequests(2);
		assertTrue(requests.get(1), requests.get(1).startsWith("PATCH /api/now/table/incident/inc-0001 "));
		assertTrue(requests.get(1), requests.get(1).contains("\"state\":\"6\""));
		assertEquals(null, ticket());
	}

	@Test
	public void failedBackupRaisesIncidentAndBackupThatWorksResolvesItThroughAlertObserver() throws Exception {
		// The started service brings up the alert observer that passes backup alerts on to the
		// listener.
		NmsService service = new NmsService();
		service.create(null);
		service.start();
		LocalTelnetDevice device = new LocalTelnetDevice("bkfail-sw");
		String files = "SELECT FILE_ID FROM NCMResourceConfigFile WHERE RESOURCEID = " + device.resourceId;
		try {
			// The list is shared with the other test, so it is emptied to count only this test's
			// requests.
			requests.clear();
			// A wrong telnet password makes the backup fail at login.
			TestDb.sql("UPDATE NCMResourceCredentials SET CREDENTIAL_VALUE = 'wrong' WHERE CREDENTIAL_NAME = 'TELNET_Password' AND RESOURCEID = " + device.resourceId);
			try {
				DeviceMgmtUtils.getInstance().backupConfiguration(device.resourceId, "admin", null, null);
			} catch (Exception expected) {
				// the device refuses the login
			}
			waitForRequests(1);
			assertTrue(requests.toString(), requests.size() == 1 && requests.get(0).contains("\"short_description\":\"bkfail-sw_NCM_Backup_Failure\""));
			// the alarm has its event type, as the alarm cache reads it from the Alert table
			AlarmCacheHandler.getInstance().removeAlarm("bkfail-sw_NCM_Backup_Failure");
			AlarmCache cached = AlarmCacheHandler.getInstance().getAlarmCache("bkfail-sw_NCM_Backup_Failure");
			assertEquals("NCM_EVENT", cached == null ? null : cached.getEventType());

			// the next backup works: the cleared alarm resolves the incident
			TestDb.sql("UPDATE NCMResourceCredentials SET CREDENTIAL_VALUE = 'cisco' WHERE CREDENTIAL_NAME = 'TELNET_Password' AND RESOURCEID = " + device.resourceId);
			DeviceMgmtUtils.getInstance().backupConfiguration(device.resourceId, "admin", null, null);
			waitForRequests(2);
			// The server hands out inc-0001 for every create, so the resolve goes to that id.
			assertTrue(requests.toString(), requests.size() == 2 && requests.get(1).startsWith("PATCH /api/now/table/incident/inc-0001 "));
			assertEquals(List.of(), TestDb.rows("SELECT TICKETID FROM NCMSDPOnDemandTicketDetails WHERE REQUESTTYPE = 'bkfail-sw_NCM_Backup_Failure'"));
		} finally {
			service.stop();
			service.destroy();
			// Versions are deleted before the config files whose ids the subquery reads, both as
			// current and as max versions.
			TestDb.sql("DELETE FROM NCMSDPOnDemandTicketDetails WHERE REQUESTTYPE = 'bkfail-sw_NCM_Backup_Failure'", "DELETE FROM Alert WHERE SOURCE = 'bkfail-sw'",
					"DELETE FROM Event WHERE SOURCE = 'bkfail-sw'", "DELETE FROM NCMVersion WHERE VERSION_ID IN (SELECT VERSION_ID FROM NCMConfigFileVersion WHERE FILE_ID IN (" + files + "))"
							+ " OR VERSION_ID IN (SELECT MAX_VERSION_ID FROM NCMConfigFileMaxVersion WHERE FILE_ID IN (" + files + "))",
					"DELETE FROM NCMConfigFile WHERE FILE_ID IN (" + files + ")");
			device.close();
		}
	}
}
