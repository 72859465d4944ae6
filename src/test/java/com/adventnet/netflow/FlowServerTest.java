package com.adventnet.netflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.me.opmanager.server.api.APIKeyGenerator;
import com.adventnet.mfw.Starter;
import com.adventnet.ncm.devicemgmt.utils.LocalSmtp;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.ServerRun;
import testsupport.TestDb;

/**
 * The flow module as the start runs it (Starter main in a JVM of its own, conf/startup.conf), used
 * over its REST API by an Administrator's key and by the shipped admin signed in: the data-management
 * service repeats its tasks, the schedule API takes the Administrator's settings and the admin's
 * schedules, the users list names the admin, a missed bill is made, read back and mailed, and the
 * conversation report names the protocol and the application.
 */
public class FlowServerTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final String KEY = "flow-test-key-7";
	private static final String ADMIN = "(SELECT USER_ID FROM AaaLogin WHERE NAME = 'admin' AND DOMAINNAME = '-')";
	private static final long S = 1797465600000L; // 2026-12-17 00:00 UTC, start of the simulated bill period
	private static final long G = 1797638400000L; // 2026-12-19 00:00 UTC, its bill date
	private static final long T0 = 1797552000000L; // 2026-12-18 00:00 UTC, the first flow sample

	// a repeating data-management task of the service's file: one row a second
	private static final String DM_XML = "<DataManagement><TaskGroup><Configuration name=\"flowtest\" tx=\"task\"/>"
			+ "<Task name=\"tick\" classname=\"com.adventnet.netflow.la.util.dm.DMTask\" type=\"repeat\" interval=\"1\" intervalUnit=\"SEC\">"
			+ "<Process name=\"stamp\" handler=\"com.adventnet.netflow.la.util.dm.DMProcessHandler\">"
			+ "<Sql><![CDATA[INSERT INTO dm_flowtest_runs VALUES (now())]]></Sql></Process>"
			+ "</Task></TaskGroup>"
			// and a slow table split, which the data-management debugger reports with the database's running queries
			+ "<TaskGroup><Configuration name=\"flowtestslow\" tx=\"task\"/>"
			+ "<Task name=\"slow_tblsplit\" classname=\"com.adventnet.netflow.la.util.dm.DMTask\" type=\"repeat\" interval=\"3\" intervalUnit=\"SEC\">"
			+ "<Process name=\"split\" handler=\"com.adventnet.netflow.la.util.dm.DMProcessHandler\">"
			+ "<Sql><![CDATA[SELECT pg_sleep(4)]]></Sql></Process>"
			+ "</Task></TaskGroup></DataManagement>";

	private static ServerRun server;
	private static int httpPort;
	private static LocalSmtp smtp;

	private static void cleanUp() throws Exception {
		TestDb.sql("DROP TABLE IF EXISTS dm_flowtest_runs", "DROP TABLE IF EXISTS raw_flowtest_9701",
				"DELETE FROM RawMetaTable WHERE DEVICE_ID = 9701", "DELETE FROM FileMetaTable_NFA1 WHERE LOOKUP_TABLENAME = 'flowtest'",
				"DELETE FROM ApiKeyToUserMap WHERE USERID = 9701", "DELETE FROM ApiKey WHERE APIKEYID = 9701",
				"DELETE FROM AaaRole WHERE ROLE_ID = 9701", "DELETE FROM AaaUser WHERE USER_ID = 9701", "DELETE FROM AaaService WHERE SERVICE_ID = 9701");
		for (String id : TestDb.rows("SELECT PLAN_ID FROM BillPlan WHERE PLAN_NAME = 'flowtest-plan'")) {
			for (String t : TestDb.rows("SELECT TABLE_NAME FROM BillDetails WHERE PLAN_ID = " + id)) {
				TestDb.sql("DROP TABLE IF EXISTS " + t);
			}
			for (String t : new String[] {"BillDetails", "BillMetaTable", "BillCostDetails", "BillTax", "BillDeviceMap", "BillPlan"}) {
				TestDb.sql("DELETE FROM " + t + " WHERE PLAN_ID = " + id);
			}
		}
		// the plan's name is kept as a schedule's
		TestDb.sql("DELETE FROM Schedule WHERE SCHEDULE_NAME IN ('flowtest-plan', 'flowtest-daily')", "DELETE FROM ScheduleDetails WHERE SCHEDULE_NAME = 'flowtest-daily'",
				// the key the shipped admin gets at his first sign-in (a fresh start has none)
				"DELETE FROM ApiKey WHERE APIKEYID IN (SELECT APIKEYID FROM ApiKeyToUserMap WHERE USERID = " + ADMIN + ")",
				"DELETE FROM AaaUserProperty WHERE PROP_NAME = 'IS_REST_API_ACCESS_ALLOWED' AND USER_ID = " + ADMIN,
				"DELETE FROM AaaAccSession WHERE ACCOUNT_ID IN (SELECT ACCOUNT_ID FROM AaaAccount JOIN AaaLogin USING (LOGIN_ID) WHERE USER_ID = " + ADMIN + ")");
		String profile = "SELECT PROFILE_ID FROM ReportProfile WHERE PROFILE_NAME = 'flowtest-conv'";
		for (String t : new String[] {"ReportProfileDetails", "ReportProfileFilter", "ReportProfileInterface", "ReportProfileReport", "ReportProfile"}) {
			TestDb.sql("DELETE FROM " + t + " WHERE PROFILE_ID IN (" + profile + ")");
		}
		TestDb.sql("DELETE FROM FilterToCriteriaMap WHERE FILTER_ID IN (SELECT FILTER_ID FROM FilterDetails WHERE FILTER_NAME = 'flowtest-tcp')",
				"DELETE FROM FilterDetails WHERE FILTER_NAME = 'flowtest-tcp'",
				"DELETE FROM NetFlow_Interface WHERE ROUTER_ID = 9701", "DELETE FROM NetFlow_Router WHERE ROUTER_ID = 9701");
	}

	@BeforeClass
	public static void start() throws Exception {
		cleanUp();
		File home = tmp.newFolder("home");
		new File(home, "conf").mkdir();
		try (InputStream in = FlowServerTest.class.getClassLoader().getResourceAsStream("conf/database_params.conf")) {
			Files.copy(in, new File(home, "conf/database_params.conf").toPath());
		}
		// the server's mail server: a local SMTP stand-in
		smtp = new LocalSmtp();
		try (InputStream in = FlowServerTest.class.getClassLoader().getResourceAsStream("conf/serverparameters.conf")) {
			Files.writeString(new File(home, "conf/serverparameters.conf").toPath(), new String(in.readAllBytes(), StandardCharsets.UTF_8)
					+ "\nMAIL_SERVER_NAME 127.0.0.1\nMAIL_SERVER_PORT " + ((java.util.Properties) NmsUtil.mailServerDetailsHash.get(1)).getProperty("mailserverport") + "\nMAIL_FROM_ADDRESS flow@localhost\n");
		}
		// the key is stored encrypted with the server's module key, kept under its home
		String saved = System.getProperty("server.home");
		System.setProperty("server.home", home.toString());
		ITOMSecurityUtil.getInstance().loadSecuredKeys();
		String stored = APIKeyGenerator.getInstance().encryptAPIKey(KEY);
		if (saved == null) {
			System.clearProperty("server.home");
		} else {
			System.setProperty("server.home", saved);
		}
		ITOMSecurityUtil.getInstance().loadSecuredKeys();
		// an Administrator with an API key, as the user pages store one (the start's UserCacheUtil loads the key)
		TestDb.sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (9701, 'flowtest-admin')",
				"INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (9701, 9701, 'flowtest-admin')",
				"INSERT INTO AaaService (SERVICE_ID, NAME) VALUES (9701, 'flowtest')",
				"INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID, SERVICE_ID, CREATEDTIME) VALUES (9701, 9701, 9701, 1234)",
				"INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (9701, 'Administrator')",
				"INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID) VALUES (9701, 9701)",
				"INSERT INTO AaaUserProperty (USER_ID, PROP_NAME, PROP_VALUE) VALUES (9701, 'IS_REST_API_ACCESS_ALLOWED', 'true')",
				"INSERT INTO ApiKey (APIKEYID, APIKEY) VALUES (9701, '" + stored + "')",
				"INSERT INTO ApiKeyToUserMap (APIKEYID, USERID) VALUES (9701, 9701)");
		// a flow exporter (router 9701, interface 970101) and its raw flows, as a collector would store them
		TestDb.sql("INSERT INTO NetFlow_Router (ROUTER_ID, ROUTER_IP, ROUTER_NAME) VALUES (9701, '127.0.0.1', 'flowtest')",
				"INSERT INTO NetFlow_Interface (INTERFACE_ID, ROUTER_ID, INTERFACE_INDEX, LINK_NAME) VALUES (970101, 9701, 1, 'wan')",
				"CREATE TABLE raw_flowtest_9701 (LIKE RawFlowTemplate)",
				"INSERT INTO RawMetaTable (LOOKUP_TABLENAME, DEVICE_ID, START_INDEX, END_INDEX) VALUES ('raw_flowtest_9701', 9701, " + S + ", -1)",
				// 30 five-minute samples in, 3000 B times the sample number
				"INSERT INTO raw_flowtest_9701 (SIP, DIP, SPORT, DPORT, PROTOCOL, TOS, APP, IINTF, OINTF, OCTETS, PACKETS, LASTON) SELECT '10.0.0.1', '10.0.1.1', 40000, 80, 6, 0, 'HTTP', 1, 2, 3000 * i, 1, "
						+ T0 + " + (i - 1) * 300000 + 1000 FROM generate_series(1, 30) i",
				// and a conversation half an hour ago
				"INSERT INTO raw_flowtest_9701 (SIP, DIP, SPORT, DPORT, PROTOCOL, TOS, APP, IINTF, OINTF, OCTETS, PACKETS, LASTON) VALUES ('10.0.0.2', '10.0.1.2', 40001, 443, 6, 0, "
						+ "(SELECT CAST(APP_ID AS VARCHAR) FROM ApplicationNames WHERE APP_NAME = 'https'), 1, 2, 5000, 5, " + (System.currentTimeMillis() - 1800000) + ")",
				"CREATE TABLE dm_flowtest_runs (AT TIMESTAMP)");

		// the service's data-management file comes first on the class path
		File classes = tmp.newFolder("classes");
		new File(classes, "conf").mkdir();
		Files.writeString(new File(classes, "conf/DataManagement.xml").toPath(), DM_XML);
		server = new ServerRun(home, classes.toString(),
				// the data-management debugger's switch, on, with a short check interval and longest process time
				"-DNFA_DMDebugger_Enabled=true", "-DNFA_DMDebugger_ThreadInterval=1000", "-DNFA_DMDebugger_MaxDuration=1000");
		httpPort = server.httpPort;
		server.awaitLine("APICache loaded successfully", 150000);
		String output = server.awaitLine("Server started", 150000);
		assertTrue("server did not start:\n" + output, server.process.isAlive() && output.contains("Server started"));
	}

	@AfterClass
	public static void stop() throws Exception {
		try {
			if (server != null && server.process.isAlive()) {
				server.stop();
			}
		} finally {
			if (server != null) {
				server.process.destroyForcibly();
			}
			if (smtp != null) {
				smtp.close();
			}
			cleanUp();
		}
	}

	/** POSTs the form parameters (name, value, ...) with the key to /api/json/path; the HTTP code, the answer and the session cookie set. */
	private static Object[] api(String path, String... params) throws Exception {
		return post("/api/json/" + path, null, "apiKey=" + KEY, params);
	}

	/** The same on the web client's path /client/api/json/path, with the session cookie instead of the key. */
	private static JSONObject client(String session, String path, String... params) throws Exception {
		Object[] r = post("/client/api/json/" + path, session, "x=1", params);
		assertEquals(path + ": " + r[1], 200, r[0]);
		return new JSONObject((String) r[1]);
	}

	private static Object[] post(String path, String cookie, String first, String... params) throws Exception {
		StringBuilder body = new StringBuilder(first);
		for (int i = 0; i < params.length; i += 2) {
			body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + path).openConnection();
		c.setInstanceFollowRedirects(false);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		int code = c.getResponseCode();
		String set = c.getHeaderField("Set-Cookie");
		try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new Object[] {code, in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8), set == null ? null : set.split(";")[0]};
		}
	}

	private static JSONObject json(String path, String... params) throws Exception {
		Object[] r = api(path, params);
		assertEquals(path + ": " + r[1], 200, r[0]);
		return new JSONObject((String) r[1]);
	}

	@Test
	public void dataManagementServiceRepeatsItsTasks() throws Exception {
		Thread.sleep(4000);
		int runs = Integer.parseInt(TestDb.rows("SELECT count(*) FROM dm_flowtest_runs").get(0));
		assertTrue("runs of the 1 s task: " + runs, runs >= 3);
	}

	@Test
	public void debuggerReportsTheSlowTableSplit() throws Exception {
		String output = server.awaitLine("Process time exceeded for slow_tblsplit", 60000);
		assertTrue(output, output.contains("Process time exceeded for slow_tblsplit"));
		// with the queries the database is running
		output = server.awaitLine("SELECT pg_sleep(4)", 10000);
		assertTrue(output, output.contains("SELECT pg_sleep(4)"));
	}

	@Test
	public void scheduleSettingsTakenFromTheAdministrator() throws Exception {
		JSONObject saved = json("nfaschedule/confSchStorageSettings", "DailyRepCount", "7", "WeeklyRepCount", "4", "MonthlyRepCount", "3", "HourlyRepCount", "24");
		assertFalse(saved.toString(), saved.has("error"));
		assertEquals(List.of("7|4|3|24"), TestDb.rows("SELECT RETAIN_DAILY_SCHEDULE, RETAIN_WEEKLY_SCHEDULE, RETAIN_MONTHLY_SCHEDULE, RETAIN_HOURLY_SCHEDULE FROM Schedule_Properties"));
		JSONObject settings = json("nfaschedule/getSchReportSettings");
		assertEquals(settings.toString(), "10", settings.getJSONObject("data").getString("RowCount"));
	}

	@Test
	public void signedInAdminKeepsSchedules() throws Exception {
		// the shipped super administrator, signed in as the README says
		Object[] r = post("/j_security_check", null, "j_username=admin", "j_password", "admin");
		assertEquals(302, r[0]);
		String session = (String) r[2];
		// the schedule API asks for the Administrator role, which the shipped admin holds
		JSONObject settings = client(session, "nfaschedule/getSchReportSettings");
		assertFalse(settings.toString(), settings.has("error"));
		JSONObject added = client(session, "nfaschedule/scheduleConfig", "task", "add", "SchName", "flowtest-daily", "SchDesc", "d", "SchType", "daily", "hour", "6",
				"minute", "30", "ReportType", "traf", "DevType", "interface", "DeviceID", "[970101]", "Email", "[\"ops@localhost\"]", "timezone", "UTC",
				"TimeFrame", "1", "GraphOption", "1", "resolveDns", "0", "attachType", "0");
		assertEquals(added.toString(), "success", added.getJSONObject("data").getString("status"));
		JSONArray listed = client(session, "nfaschedule/listSchProfiles").getJSONArray("data");
		String id = null;
		for (int i = 0; i < listed.length(); i++) {
			if ("flowtest-daily".equals(listed.getJSONObject(i).getString("name"))) {
				id = String.valueOf(listed.getJSONObject(i).get("id"));
				assertEquals("Daily at 06:30 UTC", listed.getJSONObject(i).getString("repSchedule").trim());
			}
		}
		assertTrue(listed.toString(), id != null);
		client(session, "nfaschedule/confSchStorageSettings", "DailyRepCount", "9", "WeeklyRepCount", "4", "MonthlyRepCount", "3", "HourlyRepCount", "24");
		assertEquals("9", client(session, "nfaschedule/getSchStorageSettings").getJSONObject("data").getString("daily"));
		JSONObject deleted = client(session, "nfaschedule/scheduleConfig", "task", "delete", "schID", id);
		assertEquals(deleted.toString(), "success", deleted.getJSONObject("data").getString("status"));
		assertEquals(List.of(), TestDb.rows("SELECT ID FROM ScheduleDetails WHERE SCHEDULE_NAME = 'flowtest-daily'"));
	}

	@Test
	public void usersListNamesTheShippedAdmin() throws Exception {
		JSONArray users = json("nfausers/getAllUsers").getJSONArray("data");
		assertTrue(users.toString(), users.toString().contains("\"uName\":\"admin\""));
		// and to the admin signed in, whose session carries no key of its own
		String session = (String) post("/j_security_check", null, "j_username=admin", "j_password", "admin")[2];
		users = client(session, "nfausers/getAllUsers").getJSONArray("data");
		assertTrue(users.toString(), users.toString().contains("\"uName\":\"admin\""));
		// his next sign-in in the same browser ends that session: the list shows both sign-ins' times
		post("/j_security_check", session, "j_username=admin", "j_password", "admin");
		assertEquals(List.of("ACTIVE", "CLOSED"), TestDb.rows("SELECT s.STATUS FROM AaaAccSession s JOIN AaaAccount a USING (ACCOUNT_ID) JOIN AaaLogin l USING (LOGIN_ID)"
				+ " WHERE l.USER_ID = " + ADMIN + " ORDER BY s.OPENTIME DESC LIMIT 2"));
		users = json("nfausers/getAllUsers").getJSONArray("data");
		for (int i = 0; i < users.length(); i++) {
			if ("admin".equals(users.getJSONObject(i).getString("uName"))) {
				assertFalse(users.toString(), (users.getJSONObject(i).getString("prevLogin") + users.getJSONObject(i).getString("currentLogin")).contains("Not available"));
			}
		}
	}

	@Test
	public void missedBillIsMadeAndReadBack() throws Exception {
		// the currencies a plan may be charged in
		Object[] units = api("nfabilling/getCostUnits");
		assertTrue(units[1].toString(), units[1].toString().contains("\"USD\",\"$\""));
		JSONObject added = json("nfabilling/addBillPlan", "name", "flowtest-plan", "desc", "d", "type", "speed", "periodType", "monthly", "genDate", "5",
				"emailID", "[\"bills@localhost\"]", "intfID", "[970101]", "taxList", "[]", "baseSpeed", "0", "baseCost", "0", "addSpeed", "1", "addCost", "1", "perc", "95", "timezone", "UTC");
		assertFalse(added.toString(), added.has("error"));
		String plan = TestDb.rows("SELECT PLAN_ID FROM BillPlan WHERE PLAN_NAME = 'flowtest-plan'").get(0);
		// time passes: the plan's running period is 2026-12-17 .. 2026-12-19, and the stored flow files reach back before it
		TestDb.sql("UPDATE BillMetaTable SET START_INDEX = " + S + ", GEN_DATE = " + G + " WHERE PLAN_ID = " + plan + " AND END_INDEX = -1",
				"UPDATE BillCostDetails SET START_INDEX = " + S + " WHERE PLAN_ID = " + plan,
				"INSERT INTO FileMetaTable_NFA1 (LOOKUP_TABLENAME, START_INDEX, END_INDEX) VALUES ('flowtest', " + (S - 3600000) + ", -1)");
		json("nfabilling/generateCustomBill", "planID", plan);
		List<String> bill = List.of();
		for (int i = 0; i < 60 && bill.isEmpty(); i++) {
			Thread.sleep(500);
			bill = TestDb.rows("SELECT PER95TH, TOT_COST, TABLE_NAME FROM BillDetails WHERE PLAN_ID = " + plan);
		}
		// the 95th percentile of the period's 576 five-minute slots is 6000 B (kept so), 160 bps: the rate the cost is charged on
		assertEquals(1, bill.size());
		String[] b = bill.get(0).split("\\|");
		assertEquals("6000", b[0]);
		assertEquals(160.0, Double.parseDouble(b[1]), 0.001);

		JSONObject report = json("nfabilling/getBillReport", "planID", plan);
		assertTrue(report.toString(), report.toString().contains("\"per95thVal\":160"));
		// the bill's mail shows the same rate
		json("nfabilling/resendBillMail", "planID", plan, "generationDate", String.valueOf(G));
		String mail = smtp.mails.poll(30, TimeUnit.SECONDS);
		assertTrue(String.valueOf(mail), mail != null && mail.replace("=\n", "").contains("160 bps"));

		JSONObject details = json("nfabilling/getBillDetailsPerDevice", "tableName", b[2], "stTime", String.valueOf(S), "edTime", String.valueOf(G),
				"percentile", "95", "repType", "speed", "timeZone", "UTC", "devID", "970101", "planID", plan);
		assertFalse(details.toString(), details.has("error"));
	}

	@Test
	public void conversationReportNamesTheProtocolAndApplication() throws Exception {
		assertFalse(json("nfareportprofile/filter", "Task", "add", "filterName", "flowtest-tcp", "filterType", "include", "Application", "[]", "Protocol", "[6]").has("error"));
		JSONObject added = json("nfareportprofile/reportProfile", "Task", "add", "ProfileName", "flowtest-conv", "DeviceID", "[970101]", "ReportList", "conversation",
				"TimeFrame", "Last24Hour", "FilterList", "[flowtest-tcp]", "MatchAll", "true");
		assertFalse(added.toString(), added.has("error"));
		JSONObject data = json("nfareportprofile/getProfileData", "ProfileName", "flowtest-conv", "ReportType", "Conversation", "Data", "IN", "TimeZone", "UTC");
		JSONArray rows = data.getJSONObject("data").getJSONArray("data");
		assertTrue(data.toString(), rows.length() > 0);
		assertEquals("TCP", rows.getJSONObject(0).getString("Prot"));
		// the application by its shipped catalog name
		assertEquals("https", rows.getJSONObject(0).getString("Appln"));
	}
}
