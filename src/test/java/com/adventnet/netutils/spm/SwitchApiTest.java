package com.adventnet.netutils.spm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.mfw.Starter;
import com.adventnet.mfw.WebServer;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.snmp.LocalSnmpd;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The switch-port mapper's REST API (/api/json/spm, as the start registers it) with a user's API key: a
 * Cisco-like switch (the local agent, its community indexed per VLAN) found by the discovery of its subnet is
 * scanned per VLAN, keeping the address resource that the subnet scan made, its port MAC exported for the RDB, and deleted by its id (its tree node and alerts go with it), then found again and scanned on the same resource; a switch is deleted by its name; a community of no credential is
 * refused with its message. A switch discovered and then scanned with no agent ends failed, with its remark, and is deleted. Adding a switch stops at the licence (the stand-in grants none). Groups are added and
 * deleted by their name, also after deletes of an unknown switch. Alerts, port history, groups and charts answer texts, not keys or placeholders.
 */
public class SwitchApiTest {

	private static final String COMMUNITY = "spmapi";

	private final WebServer web = new WebServer();
	private LocalSnmpd agent;
	private String base;
	private final List<String> cleanup = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		File mib = new File(getClass().getResource("/mibs/BRIDGE-MIB").toURI());
		System.setProperty("server.dir", mib.getParentFile().getParent());
		System.setProperty("server.home", mib.getParentFile().getParent());
		List<String> conf = new ArrayList<>(Arrays.asList(SPMDataFetchBeanTest.BRIDGE));
		conf.addAll(Arrays.asList("sysObjectID .1.3.6.1.4.1.9.1.1208", "rocommunity " + COMMUNITY + " 127.0.0.1", "rocommunity " + COMMUNITY + "@10 127.0.0.1",
				"override .1.3.6.1.2.1.17.1.2.0 integer 1",
				"override .1.3.6.1.4.1.9.9.68.1.2.2.1.1.1 integer 1", "override .1.3.6.1.4.1.9.9.68.1.2.2.1.2.1 integer 10",
				"override .1.3.6.1.4.1.9.9.46.1.3.1.1.4.1.10 octet_str SALES"));
		agent = LocalSnmpd.start(conf.toArray(new String[0]));
		tearDownRows();
		SPMDataFetchBeanTest.sql("INSERT INTO StaticProperty (KEY, VALUE) VALUES ('GS_SNMP_PORT', '" + agent.port + "')",
				"INSERT INTO SystemSettings (PROPNAME, PROPVAL) VALUES ('isOpUtilsAddOnEnabled', 'true')",
				"INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (990081, 'spm-api-op')", "INSERT INTO AaaLogin (USER_ID, NAME) VALUES (990081, 'spm-api-op')",
				"INSERT INTO CredentialManager (CREDENTIALNAME) VALUES ('spm-api-cred')",
				"INSERT INTO SnmpCredentialDetails (CREDENTIALID, READCOMMUNITY, PORT, TIMEOUT, RETRIES) SELECT CREDENTIALID, '" + COMMUNITY + "', " + agent.port
						+ ", 2, 0 FROM CredentialManager WHERE CREDENTIALNAME = 'spm-api-cred'");
		// the settings are read once per JVM: the discovery asks this test's agent
		((com.adventnet.netutils.fw.GeneralSettings) com.adventnet.netutils.fw.util.DataPersister.getInstance().getHistoryObject(null, "GENERAL_SETTINGS")).setSNMPPort(agent.port);

		OpManagerAPICache user = new OpManagerAPICache();
		user.setUserId(990081L);
		user.setUserName("spm-api-op");
		user.setAPIKey("spmApiTestKey");
		user.setRestAPIAccessStatus(true);
		ITOMCacheUtil.getInstance().put("apicache", "spmApiTestKey", user);
		ITOMCacheUtil.getInstance().put("userIdcache", 990081L, user);
		Starter.loadSystemProperties();
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		web.start("127.0.0.1", port);
		base = "http://127.0.0.1:" + port + "/api/json/spm/";
	}

	private void tearDownRows() throws Exception {
		for (String id : testsupport.TestDb.rows("SELECT CONFIG_ID FROM SPMInputConfig WHERE SWITCHNAME IN ('127.0.0.1', '127.0.0.2', 'spm-api-by-name')")) {
			SPMDataFetchBeanTest.removeSwitch(Long.parseLong(id));
		}
		SPMDataFetchBeanTest.sql("DELETE FROM StaticProperty WHERE KEY = 'GS_SNMP_PORT'", "DELETE FROM SystemSettings WHERE PROPNAME = 'isOpUtilsAddOnEnabled'",
				"DELETE FROM CredentialManager WHERE CREDENTIALNAME = 'spm-api-cred'", "DELETE FROM SPMTreeGroups WHERE GROUPNAME LIKE 'spm-api-grp%'",
				"DELETE FROM AaaLogin WHERE USER_ID = 990081", "DELETE FROM AaaUser WHERE USER_ID = 990081");
	}

	@After
	public void tearDown() throws Exception {
		web.stop();
		tearDownRows();
		SPMDataFetchBeanTest.sql(cleanup.toArray(new String[0]));
		agent.stop();
	}

	private String call(String query) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + query).openConnection();
		c.setRequestProperty("apiKey", "spmApiTestKey");
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private long discover() throws Exception {
		String found = call("performSwitchDiscoveryBySubnet?SNMPVersions=v1&switchCommunity=" + COMMUNITY + "&ipAddress1=127.0.0.1&mask1=255.255.255.255");
		assertTrue(found, !found.contains("error"));
		String configID = null;
		for (int i = 0; i < 60 && configID == null; i++) {
			Thread.sleep(250);
			configID = SPMDataFetchBeanTest.value("SELECT CONFIG_ID FROM SPMInputConfig WHERE SWITCHNAME = '127.0.0.1'");
		}
		assertNotNull("switch discovered", configID);
		return Long.parseLong(configID);
	}

	@Test
	public void discoveredCiscoSwitchIsScannedPerVlanAndDeleted() throws Exception {
		String refused = call("performSwitchDiscoveryBySubnet?SNMPVersions=v1&switchCommunity=nosuchcommunity&ipAddress1=127.0.0.1&mask1=255.255.255.255");
		assertTrue(refused, refused.contains(I18nUtil.getMsg("opu.spm.NO_CREDENTIAL_FOR_COMMUNITY")));

		// the address as the subnet scan holds it: the switch takes this resource, and no second one
		String held = testsupport.TestDb.rows("INSERT INTO OpUtilsResources DEFAULT VALUES RETURNING RESOURCEID").get(0);
		cleanup.add("DELETE FROM IPResources WHERE RESOURCEID = " + held);
		cleanup.add("DELETE FROM OpUtilsResources WHERE RESOURCEID = " + held);
		SPMDataFetchBeanTest.sql("INSERT INTO IPResources (RESOURCEID, IPADDRESS, STATUS) VALUES (" + held + ", '127.0.0.1', 1)");

		long id = discover();

		String scan = call("scanSwitches?CONFIG_ID=" + id);
		assertTrue(scan, !scan.contains("error"));
		assertEquals(2, SPMDataFetchBeanTest.waitForScan(id));
		String sw = "(SELECT SWITCH_ID FROM SPMInputConfig WHERE CONFIG_ID = " + id + ")";
		assertEquals(List.of(held), testsupport.TestDb.rows("SELECT RESOURCEID FROM IPResources WHERE IPADDRESS = '127.0.0.1'"));
		assertEquals(held, SPMDataFetchBeanTest.value(sw));
		assertEquals("10", SPMDataFetchBeanTest.value("SELECT VLAN FROM SPMVlan WHERE IFINDEX = 1 AND RESOURCEID = " + sw));
		// the agent's MAC of the port is the printable bytes "abcdef": stored as hex, the form the RDB export reads
		assertEquals("61:62:63:64:65:66", SPMDataFetchBeanTest.fdbOfPort(id, 1));
		SPMDataFetchBeanTest.sql("UPDATE IPResources SET MACADDRESS = '00:00:00:00:00:01' WHERE RESOURCEID = " + held);
		com.adventnet.me.opmanager.service.tpiservice.handler.TPIServiceStarter.getInstance().run();
		java.util.List<com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMRelationship> exported = com.adventnet.me.opmanager.service.tpiservice.rdb.RDBHandler
				.getInstance().getAllOPUSwitchPortData();
		assertEquals(1, exported.size());
		assertEquals("61:62:63:64:65:66", exported.get(0).getChildElement().getElementName());
		org.json.JSONObject rdb = ((org.json.JSONArray) new com.adventnet.netutils.api.spm.spmrdb.SPMRDBDetailUtil().getSPMSwitchPortDetailsforRDB().get("results")).getJSONObject(0);
		assertEquals("Scanned", rdb.getString(com.adventnet.netutils.api.spm.SPMAPIConstants.DB_TO_API_MAPPING.get("STATUS")));
		assertEquals("Up", rdb.getJSONArray("ports").getJSONObject(0).getString(com.adventnet.netutils.api.spm.SPMAPIConstants.DB_TO_API_MAPPING.get("OPERATIONALSTATUS")));

		String node = SPMDataFetchBeanTest.value("SELECT GID FROM SPMTreeToSwitch WHERE CONFIG_ID = " + id);
		assertTrue(call("getSPMTree"), call("getSPMTree").contains("SWITCH_" + node));
		assertNotNull(SPMDataFetchBeanTest.value("SELECT ALERTID FROM SPMAlerts WHERE SWITCHCONFIGID = " + id));

		// the stored keys come back as texts filled with their arguments
		cleanup.add("DELETE FROM PortHistory WHERE SWITCH_ID = " + held);
		SPMDataFetchBeanTest.sql("INSERT INTO SPMAlerts (SWITCHCONFIGID, IFINDEX, SEVERITY, DESCRIPTION_I18NKEY, DESCRIPTION_I18NARGS, LASTUPDATETIME) VALUES (" + id
				+ ", 1, 2, 'opu.alert.SPM_MAC_ADDRESS_CHANGED', '[00:00:00:00:00:0a]@@@[00:00:00:00:00:0b]', now())",
				"INSERT INTO PortHistory (SWITCH_ID, IFINDEX, DESCRIPTION, DETECTEDTIME) VALUES (" + held + ", 1, 'opu.alert.NEW_DEVICE_DETECTED', now())");
		String alerts = call("getSPMAlerts?switchIP=127.0.0.1");
		assertTrue(alerts, alerts.contains("SPM MAC address changed from 00:00:00:00:00:0a to 00:00:00:00:00:0b") && alerts.contains("SPM new device added: ")
				&& !alerts.matches("(?s).*\\{\\d\\}.*"));
		String history = call("getPortHistory?switchIP=127.0.0.1&switchifIndex=1");
		assertTrue(history, history.contains("New device detected") && !history.contains("opu."));
		String groups = call("getSPMGroups");
		assertTrue(groups, groups.contains("Default group") && !groups.contains("opu."));
		groups = call("getSPMGroupLevelSummary");
		assertTrue(groups, groups.contains("Default group") && !groups.contains("opu."));
		String charts = call("getSPMSummaryCharts?chart=AVAILABILITY&switchIP=127.0.0.1");
		assertTrue(charts, charts.contains("Used") && !charts.matches("(?s).*\\{\\d\\}.*"));

		String deleted = call("deleteSwitches?configID=" + id);
		assertTrue(deleted, !deleted.contains("error"));
		assertNull(SPMDataFetchBeanTest.value("SELECT CONFIG_ID FROM SPMInputConfig WHERE CONFIG_ID = " + id));
		// its node leaves the tree and the groups, its alerts go with it
		assertTrue(call("getSPMTree"), !call("getSPMTree").contains("SWITCH_" + node));
		assertTrue(call("getSPMGroups"), !call("getSPMGroups").contains("\"" + node + "\""));
		assertNull(SPMDataFetchBeanTest.value("SELECT ALERTID FROM SPMAlerts WHERE SWITCHCONFIGID = " + id));
		// found again, it takes the same resource and scans
		id = discover();
		scan = call("scanSwitches?CONFIG_ID=" + id);
		assertTrue(scan, !scan.contains("error"));
		assertEquals(2, SPMDataFetchBeanTest.waitForScan(id));
		assertEquals(held, SPMDataFetchBeanTest.value("SELECT SWITCH_ID FROM SPMInputConfig WHERE CONFIG_ID = " + id));

		SPMDataFetchBeanTest.sql("INSERT INTO SPMInputConfig (SWITCH_ID, SWITCHNAME, SNMP_VERSION, STATUS, OWNER) VALUES (990082, 'spm-api-by-name', 2, 2, 'admin')");
		deleted = call("deleteSwitches?SwitchNameFrmTree=spm-api-by-name");
		assertTrue(deleted, !deleted.contains("error"));
		assertNull(SPMDataFetchBeanTest.value("SELECT CONFIG_ID FROM SPMInputConfig WHERE SWITCHNAME = 'spm-api-by-name'"));
	}

	@Test
	public void firstScanOfASwitchWithNoAgentEndsFailedWithItsRemarkAndItIsDeleted() throws Exception {
		long id = discover();
		String res = SPMDataFetchBeanTest.value("SELECT SWITCH_ID FROM SPMInputConfig WHERE CONFIG_ID = " + id);
		cleanup.add("DELETE FROM IPResources WHERE RESOURCEID = " + res);
		cleanup.add("DELETE FROM OpUtilsResources WHERE RESOURCEID = " + res);
		agent.stop();
		String scan = call("scanSwitches?CONFIG_ID=" + id);
		assertTrue(scan, !scan.contains("error"));
		assertEquals(3, SPMDataFetchBeanTest.waitForScan(id));
		assertTrue(SPMDataFetchBeanTest.value("SELECT REMARKS FROM SPMInputConfig WHERE CONFIG_ID = " + id).contains("127.0.0.1"));
		String deleted = call("deleteSwitches?configID=" + id);
		assertTrue(deleted, deleted.contains("success"));
		assertNull(SPMDataFetchBeanTest.value("SELECT CONFIG_ID FROM SPMInputConfig WHERE CONFIG_ID = " + id));
		assertNull(SPMDataFetchBeanTest.value("SELECT GID FROM SPMTreeToSwitch WHERE CONFIG_ID = " + id));
	}

	@Test
	public void switchAddStopsAtTheLicence() throws Exception {
		String refused = I18nUtil.getMsg("opu.ipam.RESTRICTION_OF_FREE_SPM_LICENSE");
		String added = call("addSwitch?addType=manual&switchIP=127.0.0.1&credentialNames=spm-api-cred");
		assertTrue(added, added.contains(refused) && !added.contains("opu."));
		String validated = call("preValidateSwitchCredential?switchName=127.0.0.1&credentialName=spm-api-cred");
		assertTrue(validated, validated.contains(refused));

		// behind the API's check, the add action's scan checks the licence again and stores nothing
		final java.util.Map<String, String> params = new java.util.HashMap<>();
		params.put("switchIP", "127.0.0.1");
		params.put("credentialNames", "spm-api-cred");
		params.put("snmpVersion", "1");
		javax.servlet.http.HttpServletRequest request = (javax.servlet.http.HttpServletRequest) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {javax.servlet.http.HttpServletRequest.class}, (p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : null);
		new SwitchPortMapperAction().addNewSwitchInputs(request, null);
		assertNull(SPMDataFetchBeanTest.value("SELECT CONFIG_ID FROM SPMInputConfig WHERE SWITCHNAME = '127.0.0.1'"));
	}

	@Test
	public void groupsAreAddedAndDeletedByName() throws Exception {
		// a delete of an unknown switch leaves no transaction open on the worker threads: each next request is answered and committed
		for (int i = 0; i < 12; i++) {
			String deleted = call("deleteSwitches?configID=990098");
			assertTrue(deleted, !deleted.contains("error"));
		}
		String added = call("addGroup?groupName=spm-api-grpA");
		assertTrue(added, added.contains("Success"));
		String gid = SPMDataFetchBeanTest.value("SELECT GID FROM SPMTreeGroups WHERE GROUPNAME = 'spm-api-grpA'");
		assertNotNull(gid);
		assertTrue(added, added.contains(gid));

		String deleted = call("deleteGroup?groupName=spm-api-grpA");
		assertTrue(deleted, !deleted.contains("error"));
		assertNull(SPMDataFetchBeanTest.value("SELECT GID FROM SPMTreeGroups WHERE GROUPNAME = 'spm-api-grpA'"));
	}
}
