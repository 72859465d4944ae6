package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.mfw.Starter;
import com.adventnet.mfw.WebServer;
import com.adventnet.ncm.client.schedule.ScheduleUtils;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.TopoDB;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.LocalSnmpd;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import testsupport.TestConf;
import testsupport.TestDb;

/**
 * Network discovery as a user starts it: a device-discovery schedule of the range 127.0.0.1 with an
 * SNMP credential of the local snmpd is added over the REST API with the user's key; when it comes
 * due the agent, with a router's device template, is added to the topology as an SNMP router. A
 * second schedule of the range discovers it again, and the BGP4-MIB peer it serves is stored; when
 * the peer has come up, a third one stores its new state and counts the flap.
 */
public class DiscoveryScheduleApiTest {

	/**
	 * The shared prefix matches all three schedule names the test posts, so tearDown finds each of
	 * them.
	 */
	private static final String CLEAN_SCHEDULE = "SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME LIKE 'disc-api-sched%'";
	private final WebServer web = new WebServer();
	private LocalSnmpd agent;
	private NmsService service;
	/**
	 * Captured when the instance is built, before discover replaces TopoAPI, so tearDown can put
	 * it back.
	 */
	private final Object previousTopo = NmsUtil.getAPI("TopoAPI");
	private TopoDB topo;
	/**
	 * Server port chosen in discover and reused by the later schedule calls.
	 */
	private int port;

	@After
	public void tearDown() throws Exception {
		web.stop();
		// For each schedule, its discovery rows, the profiles and reports of the test credential,
		// and its audit rows are deleted before the schedule itself.
		for (String id : TestDb.rows(CLEAN_SCHEDULE)) {
			String instances = "SELECT INSTANCE_ID FROM Task_Input WHERE SCHEDULE_ID = " + id;
			TestDb.sql("DELETE FROM NCMScheduleDiscovery WHERE INSTANCE_ID IN (" + instances + ")",
					"DELETE FROM NCMDiscoveryReport WHERE PROFILEID IN (SELECT PROFILEID FROM DiscoveryProfile WHERE PROFILEPROPS LIKE '%disc-api-cred%')",
					"DELETE FROM DiscoveryProfile WHERE PROFILEPROPS LIKE '%disc-api-cred%'", "DELETE FROM Schedule_Audit WHERE SCHEDULE_ID = " + id);
			ScheduleUtils.deleteSchedules(new long[] {Long.parseLong(id)});
		}
		if (topo != null) {
			String name = topo.getNodeNameByIP("127.0.0.1");
			if (name != null && topo.getByName(name) != null) {
				// The moid is read while the object still exists, because the SQL after
				// deleteObjectAndSubElements still needs it.
				long moid = topo.getByName(name).getMoID();
				String peers = "(SELECT PEERMOID FROM BGPPEERDETAILS WHERE PARENTMOID = " + moid + ")";
				// Peer rows are found through BGPPEERDETAILS, so that table is cleared last among
				// them.
				TestDb.sql("DELETE FROM BGPPEERFLAPS WHERE PEERMOID IN " + peers, "DELETE FROM MANAGEDOBJECTID WHERE MOID IN " + peers,
						"DELETE FROM ManagedObject WHERE MOID IN " + peers, "DELETE FROM BGPPEERDETAILS WHERE PARENTMOID = " + moid);
				topo.deleteObjectAndSubElements(name);
				TestDb.sql("DELETE FROM DownTimeStart WHERE ELEMENTID IN (SELECT ELEMENTID FROM AvailabilityElementID WHERE MOID = " + moid + ")",
						"DELETE FROM AvailabilityElementID WHERE MOID = " + moid, "DELETE FROM OpmDeviceDetails WHERE MOID = " + moid);
			}
		}
		NmsUtil.setAPI("TopoAPI", previousTopo);
		TestConf.removeAll();
		// the shipped type of the agent's system OID again (schema.sql)
		TestDb.sql("UPDATE OIDData SET TYPE = 'Linux' WHERE TYPE = 'bgp-test-router'", "DELETE FROM DevicePackage WHERE DEVICETYPEID = 990092",
				"DELETE FROM CategoryDefinition WHERE CATEGORYID = 990092", "DELETE FROM VendorDetails WHERE VENDORID = 990092");
		TestDb.sql("DELETE FROM CredentialManager WHERE CREDENTIALNAME = 'disc-api-cred'", "DELETE FROM AaaAccount WHERE ACCOUNT_ID = 990091",
				"DELETE FROM AaaRole WHERE ROLE_ID = 990091", "DELETE FROM AaaLogin WHERE USER_ID = 990091", "DELETE FROM AaaUser WHERE USER_ID = 990091");
		if (service != null) {
			service.stop();
			service.destroy();
		}
		if (agent != null) {
			agent.stop();
		}
	}

	@Test
	public void scheduledDiscoveryAddsTheRouterAndItsBgpPeers() throws Exception {
		try (InputStream in = getClass().getResourceAsStream("/conf/BGPMonitoring.xml")) {
			// The monitoring configuration comes from the test resources; TestConf.removeAll in
			// tearDown drops it.
			TestConf.put("BGPMonitoring.xml", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// the router's device template, as its device package installs it: its system OID, type, category and vendor
		TestDb.sql("INSERT INTO VendorDetails (VENDORID, NAME) VALUES (990092, 'bgp-test-vendor')",
				"INSERT INTO CategoryDefinition (CATEGORYID, CATEGORYNAME) VALUES (990092, 'Router') ON CONFLICT DO NOTHING",
				"INSERT INTO DevicePackage (DEVICETYPEID, DEVICETYPE) VALUES (990092, 'bgp-test-router')",
				"INSERT INTO DevicePackageToCategory (DEVICETYPEID, CATEGORYID) SELECT 990092, CATEGORYID FROM CategoryDefinition WHERE CATEGORYNAME = 'Router'",
				"INSERT INTO DevicePackageToVendor (DEVICETYPEID, VENDORID) VALUES (990092, 990092)",
				"INSERT INTO OIDData (OID, TYPE) VALUES ('.1.3.6.1.4.1.8072.3.2.10', 'bgp-test-router') ON CONFLICT (OID) DO UPDATE SET TYPE = 'bgp-test-router'");
		// the peer is idle (1) at first
		OpManagerObject dev = discover(peer(1));
		assertTrue(dev.getIsSNMP());
		assertEquals("bgp-test-router", dev.getType());
		assertEquals("Router", dev.getCategory());
		// the peers are read when the router is discovered again, by a second schedule of the range
		schedule(port, "disc-api-sched2");
		String sql = "SELECT PEERADDRESS, PEERSTATE, ASNUMBER FROM BGPPEERDETAILS WHERE PARENTMOID = " + dev.getMoID();
		// Each row is address|state|AS joined by '|'; waitFor polls until the first row holds
		// state 1.
		assertEquals(Arrays.asList("10.0.0.2|1|65002"), waitFor(sql, "|1|"));

		// the session came up (established, 6): the next discovery of the router stores the state and counts a flap
		agent.stop();
		agent = LocalSnmpd.start(peer(6));
		TestDb.sql("UPDATE SnmpCredentialDetails SET PORT = " + agent.port + " WHERE CREDENTIALID IN (SELECT CREDENTIALID FROM CredentialManager WHERE CREDENTIALNAME = 'disc-api-cred')");
		schedule(port, "disc-api-sched3");
		assertEquals(Arrays.asList("10.0.0.2|6|65002"), waitFor(sql, "|6|"));
		// The change of state from 1 to 6 must be counted as exactly one flap.
		assertEquals(Arrays.asList("1"), waitFor("SELECT FLAPCOUNT FROM BGPPEERFLAPS WHERE PEERMOID IN (SELECT PEERMOID FROM BGPPEERDETAILS WHERE PARENTMOID = " + dev.getMoID() + ")", "1"));
	}

	private static String[] peer(int state) {
		return new String[] {"override .1.3.6.1.2.1.15.3.1.7.10.0.0.2 octet_str 10.0.0.2", "override .1.3.6.1.2.1.15.3.1.2.10.0.0.2 integer " + state,
				"override .1.3.6.1.2.1.15.3.1.3.10.0.0.2 integer 2", "override .1.3.6.1.2.1.15.3.1.9.10.0.0.2 integer 65002"};
	}

	/**
	 * Polls every 250 ms, up to 160 times or about 40 seconds, until the first row contains part.
	 * It returns the last rows even when they never match, so the caller's assertEquals shows what
	 * was found.
	 */
	private static List<String> waitFor(String sql, String part) throws Exception {
		List<String> rows = TestDb.rows(sql);
		for (int i = 0; i < 160 && (rows.isEmpty() || !rows.get(0).contains(part)); i++) {
			Thread.sleep(250);
			rows = TestDb.rows(sql);
		}
		return rows;
	}

	private OpManagerObject discover(String... agentLines) throws Exception {
		agent = LocalSnmpd.start(agentLines);
		service = new NmsService();
		service.create(null);
		service.start();
		// Creates the relational API only when nothing has set it yet.
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		topo = new TopoDB();
		NmsUtil.setAPI("TopoAPI", topo);
		String name = topo.getNodeNameByIP("127.0.0.1");
		if (name != null) {
			topo.deleteObjectAndSubElements(name);
		}
		// The credential's port is the agent's, with a 2 timeout and no retries. The user rows are
		// deleted before they are inserted, so a rerun does not collide.
		TestDb.sql("DELETE FROM CredentialManager WHERE CREDENTIALNAME = 'disc-api-cred'", "INSERT INTO CredentialManager (CREDENTIALNAME) VALUES ('disc-api-cred')",
				"INSERT INTO SnmpCredentialDetails (CREDENTIALID, READCOMMUNITY, WRITECOMMUNITY, PORT, TIMEOUT, RETRIES) SELECT CREDENTIALID, 'public', 'private', " + agent.port
						+ ", 2, 0 FROM CredentialManager WHERE CREDENTIALNAME = 'disc-api-cred'",
				"DELETE FROM AaaAccount WHERE ACCOUNT_ID = 990091", "DELETE FROM AaaRole WHERE ROLE_ID = 990091",
				"DELETE FROM AaaLogin WHERE USER_ID = 990091", "DELETE FROM AaaUser WHERE USER_ID = 990091",
				"INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (990091, 'disc-api')", "INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (990091, 990091, 'disc-api')",
				// the user may change schedules of the configuration module
				"INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID) VALUES (990091, 990091)", "INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (990091, 'ncmConfigAutomationWrite')", "INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID) VALUES (990091, 990091)");
		// Registered under both the API key and the user id, the same way as in the dispatcher
		// test.
		OpManagerAPICache user = new OpManagerAPICache();
		user.setUserId(990091L);
		user.setUserName("disc-api");
		user.setLoginId(990091L);
		user.setAPIKey("discApiKey");
		user.setRestAPIAccessStatus(true);
		ITOMCacheUtil.getInstance().put("apicache", "discApiKey", user);
		ITOMCacheUtil.getInstance().put("userIdcache", 990091L, user);

		Starter.loadSystemProperties();
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		web.start("127.0.0.1", port);
		schedule(port, "disc-api-sched");

		OpManagerObject dev = null;
		// Polls up to 240 times at 250 ms, about one minute, for the schedule to come due and the
		// agent to be added.
		for (int i = 0; i < 240 && dev == null; i++) {
			Thread.sleep(250);
			name = topo.getNodeNameByIP("127.0.0.1");
			dev = name == null ? null : (OpManagerObject) topo.getByName(name);
		}
		assertNotNull("the agent was not discovered", dev);
		return dev;
	}

	/** Adds a device-discovery schedule of 127.0.0.1, due in a few seconds, as the user. */
	private static void schedule(int port, String scheduleName) throws Exception {
		// START_DATE is in epoch milliseconds, 8 seconds ahead. The task type and IP range are
		// URL-encoded because they contain a space, '=' and ','.
		String form = "TASK_TYPE=" + enc("Device Discovery") + "&SCHEDULE_NAME=" + scheduleName + "&SCHEDULE_TYPE=Hourly&TIME_PERIOD=24&SKIP_MAIL=true&START_DATE="
				+ (System.currentTimeMillis() + 8000) + "&IP_RANGE=" + enc("FromIP=127.0.0.1,ToIP=127.0.0.1") + "&SNMP_PROFILELIST=disc-api-cred";
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/api/json/ncmbackup/addScheduleforConfig").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("apiKey", "discApiKey");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		String answer;
		// The error stream is read for status 400 and above, so a failed answer appears in the
		// assertion message.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Matches the raw text, so it expects the JSON written without a space after the colon.
		assertTrue(answer, answer.contains("\"isSuccess\":true"));
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
}
