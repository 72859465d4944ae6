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
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * Network discovery as a user starts it: a device-discovery schedule of the range 127.0.0.1 with an
 * SNMP credential of the local snmpd is added over the REST API with the user's key; when it comes
 * due the agent is discovered and added to the topology as an SNMP device.
 */
public class DiscoveryScheduleApiTest {

	private static final String CLEAN_SCHEDULE = "(SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME = 'disc-api-sched')";
	private final WebServer web = new WebServer();
	private LocalSnmpd agent;
	private NmsService service;
	private final Object previousTopo = NmsUtil.getAPI("TopoAPI");
	private TopoDB topo;

	@After
	public void tearDown() throws Exception {
		web.stop();
		List<String> ids = TestDb.rows(CLEAN_SCHEDULE);
		if (!ids.isEmpty()) {
			String instances = "SELECT INSTANCE_ID FROM Task_Input WHERE SCHEDULE_ID = " + ids.get(0);
			TestDb.sql("DELETE FROM NCMScheduleDiscovery WHERE INSTANCE_ID IN (" + instances + ")",
					"DELETE FROM NCMDiscoveryReport WHERE PROFILEID IN (SELECT PROFILEID FROM DiscoveryProfile WHERE PROFILEPROPS LIKE '%disc-api-cred%')",
					"DELETE FROM DiscoveryProfile WHERE PROFILEPROPS LIKE '%disc-api-cred%'", "DELETE FROM Schedule_Audit WHERE SCHEDULE_ID = " + ids.get(0));
			ScheduleUtils.deleteSchedules(new long[] {Long.parseLong(ids.get(0))});
		}
		if (topo != null) {
			String name = topo.getNodeNameByIP("127.0.0.1");
			if (name != null) {
				long moid = topo.getByName(name).getMoID();
				topo.deleteObjectAndSubElements(name);
				TestDb.sql("DELETE FROM DownTimeStart WHERE ELEMENTID IN (SELECT ELEMENTID FROM AvailabilityElementID WHERE MOID = " + moid + ")",
						"DELETE FROM AvailabilityElementID WHERE MOID = " + moid, "DELETE FROM OpmDeviceDetails WHERE MOID = " + moid);
			}
		}
		NmsUtil.setAPI("TopoAPI", previousTopo);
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
	public void scheduledDiscoveryAddsTheAgent() throws Exception {
		agent = LocalSnmpd.start();
		service = new NmsService();
		service.create(null);
		service.start();
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		topo = new TopoDB();
		NmsUtil.setAPI("TopoAPI", topo);
		String name = topo.getNodeNameByIP("127.0.0.1");
		if (name != null) {
			topo.deleteObjectAndSubElements(name);
		}
		TestDb.sql("DELETE FROM CredentialManager WHERE CREDENTIALNAME = 'disc-api-cred'", "INSERT INTO CredentialManager (CREDENTIALNAME) VALUES ('disc-api-cred')",
				"INSERT INTO SnmpCredentialDetails (CREDENTIALID, READCOMMUNITY, WRITECOMMUNITY, PORT, TIMEOUT, RETRIES) SELECT CREDENTIALID, 'public', 'private', " + agent.port
						+ ", 2, 0 FROM CredentialManager WHERE CREDENTIALNAME = 'disc-api-cred'",
				"DELETE FROM AaaAccount WHERE ACCOUNT_ID = 990091", "DELETE FROM AaaRole WHERE ROLE_ID = 990091",
				"DELETE FROM AaaLogin WHERE USER_ID = 990091", "DELETE FROM AaaUser WHERE USER_ID = 990091",
				"INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (990091, 'disc-api')", "INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (990091, 990091, 'disc-api')",
				// the user may change schedules of the configuration module
				"INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID) VALUES (990091, 990091)", "DELETE FROM AaaRole WHERE ROLE_ID = 990091",
				"INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (990091, 'ncmConfigAutomationWrite')", "INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID) VALUES (990091, 990091)");
		OpManagerAPICache user = new OpManagerAPICache();
		user.setUserId(990091L);
		user.setUserName("disc-api");
		user.setLoginId(990091L);
		user.setAPIKey("discApiKey");
		user.setRestAPIAccessStatus(true);
		ITOMCacheUtil.getInstance().put("apicache", "discApiKey", user);
		ITOMCacheUtil.getInstance().put("userIdcache", 990091L, user);

		Starter.loadSystemProperties();
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		web.start("127.0.0.1", port);
		String form = "TASK_TYPE=" + enc("Device Discovery") + "&SCHEDULE_NAME=disc-api-sched&SCHEDULE_TYPE=Hourly&TIME_PERIOD=24&SKIP_MAIL=true&START_DATE="
				+ (System.currentTimeMillis() + 8000) + "&IP_RANGE=" + enc("FromIP=127.0.0.1,ToIP=127.0.0.1") + "&SNMP_PROFILELIST=disc-api-cred";
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/api/json/ncmbackup/addScheduleforConfig").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("apiKey", "discApiKey");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		String answer;
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(answer, answer.contains("\"isSuccess\":true"));

		OpManagerObject dev = null;
		for (int i = 0; i < 240 && dev == null; i++) {
			Thread.sleep(250);
			name = topo.getNodeNameByIP("127.0.0.1");
			dev = name == null ? null : (OpManagerObject) topo.getByName(name);
		}
		assertNotNull("the agent was not discovered", dev);
		assertTrue(dev.getIsSNMP());
		assertEquals(".1.3.6.1.4.1.8072.3.2.10", dev.getSysOID().startsWith(".") ? dev.getSysOID() : "." + dev.getSysOID());
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
}
