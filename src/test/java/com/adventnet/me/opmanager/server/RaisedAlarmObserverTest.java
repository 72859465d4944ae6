package com.adventnet.me.opmanager.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.me.opmanager.server.bgp.BGPPeersDiscovery;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.CriteriaUtil;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.handler.SDPTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.WebhookTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPService;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.Webhook;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.WebhookProps;
import com.adventnet.me.opmanager.service.tpiservice.service.WebhookService;
import com.adventnet.mfw.Starter;
import com.adventnet.mfw.WebServer;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.LocalSnmpd;
import com.calvodex.server.pns.PNSManager;
import com.calvodex.opmanager.fault.framework.ITOMFaultGenerateEvent;
import com.calvodex.opmanager.fault.alarmprofile.AlarmProfile;
import com.calvodex.opmanager.fault.alarmprofile.AlarmProfileUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestConf;
import testsupport.TestDb;

/**
 * Alarms raised by events reach the alert observers that the start adds (NmsService, the
 * "alertlistener" lines of conf/startup.conf) in the form the main observer reads: a notification
 * profile's webhook is called for a matching alarm, with the alarm's values in its template; a
 * profile's log-a-ticket action raises a request on the service desk (a stand-in on 127.0.0.1); a
 * router's BGP trap alarm polls its peers at once (BgpServer, the local snmpd as the router); an
 * alarm profile's alarm runs its trigger notification; a raised alarm is pushed to the phone a user
 * registered; an alarm profile's workflow suppresses the device's alarms in the window its task gives.
 * deleteAlarm over the API deletes the alarm; an alarm acknowledged over the API keeps its one alarm cycle
 * (AlarmCycleObserver), which its clear closes.
 */
public class RaisedAlarmObserverTest {

	private static final NmsService service = new NmsService();

	@BeforeClass
	public static void start() throws Exception {
		removeRows();
		service.create(null);
		service.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		service.stop();
		removeRows();
	}

	private static void removeRows() throws Exception {
		TestDb.sql("DELETE FROM AaaLogin WHERE USER_ID = 990232", "DELETE FROM AaaUser WHERE USER_ID = 990232", "DELETE FROM Alert WHERE SOURCE LIKE 'raoTest%'", "DELETE FROM Event WHERE SOURCE LIKE 'raoTest%'",
				"DELETE FROM WebHookSettings WHERE URL LIKE '%/raoHook%'", "DELETE FROM NPWebHookMapping WHERE PROFILEID IN"
						+ " (SELECT PROFILEID FROM NotificationProfile WHERE PROFILENAME LIKE 'raoTest%')",
				"DELETE FROM ProfileCriteria WHERE CRITERIAID IN (SELECT CRITERIAID FROM ProfileAssociation WHERE PROFILEID IN"
						+ " (SELECT PROFILEID FROM NotificationProfile WHERE PROFILENAME LIKE 'raoTest%'))",
				"DELETE FROM NotificationProfile WHERE PROFILENAME LIKE 'raoTest%'");
	}

	private static void raise(String source, String code, int severity, String text) {
		Event e = new Event();
		e.setSource(source);
		e.setEntity(source + "_" + code);
		e.setCategory("Server");
		e.setSeverity(severity);
		e.setText(text);
		e.setTime(System.currentTimeMillis());
		e.setUserProperty("ALARMCODE", code);
		e.setUserProperty("EVENTTYPE", code + " Alarm");
		EventMgr.emgr.addEvent(e);
	}

	private HttpServer hook;
	private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

	@Before
	public void startHook() throws Exception {
		hook = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		hook.createContext("/raoHook", ex -> {
			received.add(ex.getRequestURI().getQuery() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		hook.start();
	}

	@After
	public void stopHook() {
		hook.stop(0);
	}

	/** A notification profile whose action calls the local webhook (made by the integration's own addWebhook). */
	private long webhookProfile(String name) throws Exception {
		long profile = Long.parseLong(TestDb.rows("INSERT INTO NotificationProfile (PROFILENAME, ACTIONNAME, CLASSNAME) VALUES"
				+ " ('" + name + "', 'Webhook', 'com.adventnet.me.opmanager.server.eventdb.WebhookAction') RETURNING PROFILEID").get(0));
		TestDb.sql("INSERT INTO NPWebHookMapping (PROFILEID, WEBHOOKID) VALUES (" + profile + ", " + webhook() + ")");
		return profile;
	}

	private long webhook() throws Exception {
		Webhook webhook = new Webhook();
		webhook.setUrl("http://127.0.0.1:" + hook.getAddress().getPort() + "/raoHook?profile=$profileName");
		webhook.setMethodType("POST");
		webhook.setUserAgent("");
		webhook.setTimeOut(10);
		webhook.setWebhookProps(new ArrayList<>(Arrays.asList(new WebhookProps("header", "Content-Type", "application/json"),
				new WebhookProps("raw", "body", "{\"entity\":\"$entity\",\"severity\":\"$stringseverity\",\"message\":\"$message\"}"))));
		return WebhookTPIHandler.getInstance().addWebhook(webhook).getId();
	}

	/** The profile's criteria: alarms of the code at the severity, on every device. */
	private static void criteria(long profile, String alarmCode, String severity) throws Exception {
		long criteria = Long.parseLong(TestDb.rows("INSERT INTO ProfileCriteria (CRITERIANAME, ALARMCODES, SEVERITIES) VALUES ('GLOBAL', '" + alarmCode + "', '"
				+ severity + "') RETURNING CRITERIAID").get(0));
		TestDb.sql("INSERT INTO ProfileAssociation (PROFILEID, CRITERIAID) VALUES (" + profile + ", " + criteria + ")");
		CriteriaUtil.getInstance().updateRules();
	}

	@Test(timeout = 60000)
	public void matchingAlarmCallsTheProfilesWebhookOnceWithItsValues() throws Exception {
		criteria(webhookProfile("raoTest-hook"), "RaoTemp", "1");

		raise("raoTest-a", "RaoTemp", 2, "temperature high");
		raise("raoTest-b", "RaoDisk", 1, "disk full");
		raise("raoTest-c", "RaoTemp", 1, "temperature critical");

		assertEquals("profile=raoTest-hook {\"entity\":\"raoTest-c_RaoTemp\",\"severity\":\"Critical\",\"message\":\"temperature critical\"}",
				received.poll(20, TimeUnit.SECONDS));
		assertEquals("only the matching alarm calls the webhook", null, received.poll(2, TimeUnit.SECONDS));
	}

	@Test(timeout = 60000)
	public void matchingAlarmLogsATicketOnTheServiceDesk() throws Exception {
		hook.createContext("/servlets/RequestServlet", ex -> {
			received.add(java.net.URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8));
			byte[] reply = "<operation><operationstatus>Success</operationstatus><workorderid>990235</workorderid></operation>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		TPISettings settings = new TPISettings("SDPRESTAPI");
		settings.setServerURL("http://127.0.0.1:" + hook.getAddress().getPort());
		settings.setApikey("raoKey");
		settings.setStatus(1);
		TPIDao.getInstance().removeTPIService("SDPRESTAPI");
		SDPTPIHandler.getInstance().setService(new SDPService(new TPIServiceFactoryModel(TPIDao.getInstance().addTPIService(settings), null)));
		try {
			long profile = Long.parseLong(TestDb.rows("INSERT INTO NotificationProfile (PROFILENAME, ACTIONNAME, CLASSNAME) VALUES"
					+ " ('raoTest-ticket', 'Log a Ticket', 'com.adventnet.me.opmanager.server.eventdb.servicedesk.LogaTicket') RETURNING PROFILEID").get(0));
			TestDb.sql("INSERT INTO NotificationProfileProps (PROFILEID, PROPNAME, PROPVALUE) VALUES (" + profile + ", 'subject', '$source is down'), (" + profile
					+ ", 'message', '$message')");
			criteria(profile, "RaoTicket", "1");

			raise("raoTest-t", "RaoTicket", 1, "device not responding");
			String form = received.poll(20, TimeUnit.SECONDS);
			assertTrue(form, form != null && form.contains("operation=AddRequest") && form.contains("TECHNICIAN_KEY=raoKey") && form.contains("subject=raoTest-t is down")
					&& form.contains("description=device not responding"));
		} finally {
			SDPTPIHandler.getInstance().setService(null);
			TPIDao.getInstance().removeTPIService("SDPRESTAPI");
			TestDb.sql("DELETE FROM ProcessTicket WHERE ENTITY = 'raoTest-t_RaoTicket'");
		}
	}

	@Test(timeout = 60000)
	public void bgpTrapAlarmPollsTheRoutersPeersAtOnce() throws Exception {
		String peers = "(SELECT PEERMOID FROM BGPPEERDETAILS WHERE PARENTMOID = 990236 UNION SELECT MOID FROM ManagedObject WHERE NAME LIKE 'raoTest-bgp_PEER_%')";
		String[] cleanUp = {"DELETE FROM BGPPEERFLAPS WHERE PEERMOID IN " + peers, "DELETE FROM MANAGEDOBJECTID WHERE MOID IN " + peers,
				"DELETE FROM ManagedObject WHERE NAME LIKE 'raoTest-bgp_PEER_%'", "DELETE FROM BGPPEERDETAILS WHERE PARENTMOID = 990236",
				"DELETE FROM ElementStateSeverity WHERE ELEMENTTYPEID = 990236", "DELETE FROM OPMElementType WHERE ID = 990236", "DELETE FROM VendorDetails WHERE VENDORID = 990236",
				"DELETE FROM DeviceAdditionalParams WHERE MOID = 990236"};
		String peer = "override .1.3.6.1.2.1.15.3.1.7.10.0.0.2 octet_str 10.0.0.2|override .1.3.6.1.2.1.15.3.1.3.10.0.0.2 integer 2|override .1.3.6.1.2.1.15.3.1.9.10.0.0.2 integer 65002|";
		LocalSnmpd agent = LocalSnmpd.start((peer + "override .1.3.6.1.2.1.15.3.1.2.10.0.0.2 integer 6").split("\\|"));
		OpManagerObject router = new OpManagerObject();
		try {
			TestDb.sql(cleanUp);
			for (String f : new String[] {"BGPMonitoring.xml", "BgpTrapSettings.xml"}) {
				try (InputStream in = getClass().getResourceAsStream("/conf/" + f)) {
					TestConf.put(f, new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
			TestDb.sql("INSERT INTO VendorDetails (VENDORID, NAME) VALUES (990236, 'raoTest-vendor')");
			router.setName("raoTest-bgp");
			router.setDisplayName("raoTest-bgp");
			router.setCategory("Router");
			router.setMoID(990236L);
			router.setIpAddress("127.0.0.1");
			router.setSnmpport(agent.port);
			router.setCommunity("public");
			router.setVersion("v2");
			router.setVendorID(990236L);
			router.setIsSNMP(true);
			BGPPeersDiscovery.getInstance().discoverBGPPeers(router);
			String state = "SELECT PEERSTATE FROM BGPPEERDETAILS WHERE PARENTMOID = 990236";
			for (int i = 0; i < 80 && !TestDb.rows(state).equals(List.of("6")); i++) {
				Thread.sleep(250);
			}
			// the peer went down to idle (1); the router's BGP trap raises its alarm
			agent.stop();
			agent = LocalSnmpd.start((peer + "override .1.3.6.1.2.1.15.3.1.2.10.0.0.2 integer 1").split("\\|"));
			router.setSnmpport(agent.port);
			DBServer.topodb.addObject(router);
			raise("raoTest-bgp", "bgp", 1, "BGP peer 10.0.0.2 backward transition");
			List<String> rows = TestDb.rows(state);
			for (int i = 0; i < 80 && !rows.equals(List.of("1")); i++) {
				Thread.sleep(250);
				rows = TestDb.rows(state);
			}
			assertEquals(List.of("1"), rows);
		} finally {
			agent.stop();
			DBServer.topodb.deleteObject(router);
			TestConf.removeAll();
			TestDb.sql(cleanUp);
		}
	}

	@Test(timeout = 60000)
	public void alarmOfAnAlarmProfileRunsItsTriggerNotification() throws Exception {
		AlarmProfile alarmProfile = new AlarmProfile();
		alarmProfile.setProfileID(990231L);
		alarmProfile.setTriggerWorkflow(-1);
		alarmProfile.setRearmWorkflow(-1);
		alarmProfile.setRearmNotification(-1);
		alarmProfile.setTriggerNotification(webhookProfile("raoTest-ap"));
		AlarmProfileUtil.alarmProfiles.put(990231L, alarmProfile);
		try {
			// as the alarm profile's run raises its alarm (AlarmProfileRunnable.generateAlarm)
			ITOMFaultGenerateEvent.getInstance().generateEvent("raoTest-ap_AlarmProfile_990231", 1, "3 devices down", "raoTest-ap", "AlarmProfile_990231",
					"AlarmProfile", new Properties());
			assertEquals("profile=raoTest-ap {\"entity\":\"raoTest-ap_AlarmProfile_990231\",\"severity\":\"Critical\",\"message\":\"3 devices down\"}",
					received.poll(20, TimeUnit.SECONDS));
		} finally {
			AlarmProfileUtil.alarmProfiles.remove(990231L);
		}
	}

	/** The alarm of the entity once the store holds it; the API's user (apiKey raoTestKey) is made. */
	private static Alert raisedAlarm(String entity) throws Exception {
		TestDb.sql("DELETE FROM AaaLogin WHERE USER_ID = 990232", "DELETE FROM AaaUser WHERE USER_ID = 990232",
				"INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (990232, 'raoTest-admin')", "INSERT INTO AaaLogin (USER_ID, NAME) VALUES (990232, 'raoTest-admin')");
		OpManagerAPICache user = new OpManagerAPICache();
		user.setUserId(990232L);
		user.setUserName("raoTest-admin");
		user.setAPIKey("raoTestKey");
		user.setRestAPIAccessStatus(true);
		user.setIsUserAuthorized(true);
		ITOMCacheUtil.getInstance().put("apicache", "raoTestKey", user);
		ITOMCacheUtil.getInstance().put("userIdcache", 990232L, user);
		Alert alert = null;
		for (int i = 0; i < 100 && alert == null; i++) {
			Thread.sleep(50);
			alert = EventMgr.getFaultMgr().alertapi.getAlert(entity);
		}
		return alert;
	}

	/** Posts the form to /api/json/alarm/&lt;operation&gt; as the API's user; the answer, after asserting 200. */
	private static String alarmApi(String operation, String form) throws Exception {
		Starter.loadSystemProperties();
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		WebServer web = new WebServer();
		web.start("127.0.0.1", port);
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/api/json/alarm/" + operation).openConnection();
			c.setRequestMethod("POST");
			c.setRequestProperty("apiKey", "raoTestKey");
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			String answer = new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
			assertEquals(answer, 200, c.getResponseCode());
			return answer;
		} finally {
			web.stop();
		}
	}

	@Test(timeout = 60000)
	public void deleteAlarmOverTheApiDeletesIt() throws Exception {
		raise("raoTest-d", "RaoFan", 2, "fan slow");
		String answer = alarmApi("deleteAlarm", "alarmId=" + raisedAlarm("raoTest-d_RaoFan").getId());
		assertEquals(answer, null, EventMgr.getFaultMgr().alertapi.getAlert("raoTest-d_RaoFan"));
		assertEquals(List.of(), TestDb.rows("SELECT ENTITY FROM Alert WHERE ENTITY = 'raoTest-d_RaoFan'"));
	}

	@Test(timeout = 60000)
	public void acknowledgedAlarmKeepsOneCycleThatItsClearCloses() throws Exception {
		String cycles = "SELECT SEVERITY, ENDTIME = -1 FROM AlarmCycleHistory WHERE ENTITY = 'raoTest-h_RaoCycle' ORDER BY STARTTIME";
		TestDb.sql("DELETE FROM AlarmCycleHistory WHERE ENTITY = 'raoTest-h_RaoCycle'");
		NmsUtil.setParameter("ALARM_CYCLE_ENABLED", "true");
		try {
			raise("raoTest-h", "RaoCycle", 2, "queue long");
			String answer = alarmApi("acknowledgeAlarm", "apiKey=raoTestKey&alarmId=" + raisedAlarm("raoTest-h_RaoCycle").getId());
			for (int i = 0; i < 100 && !"raoTest-admin".equals(EventMgr.getFaultMgr().alertapi.getAlert("raoTest-h_RaoCycle").getWho()); i++) {
				Thread.sleep(50);
			}
			assertEquals(answer, "raoTest-admin", EventMgr.getFaultMgr().alertapi.getAlert("raoTest-h_RaoCycle").getWho());
			raise("raoTest-h", "RaoCycle", 2, "queue longer");
			raise("raoTest-h", "RaoCycle", 5, "queue normal");
			List<String> rows = TestDb.rows(cycles);
			for (int i = 0; i < 100 && !rows.equals(List.of("2|f")); i++) {
				Thread.sleep(50);
				rows = TestDb.rows(cycles);
			}
			assertEquals("one cycle, closed by the clear", List.of("2|f"), rows);
		} finally {
			NmsUtil.setParameter("ALARM_CYCLE_ENABLED", null);
			TestDb.sql("DELETE FROM AlarmCycleHistory WHERE ENTITY = 'raoTest-h_RaoCycle'");
		}
	}

	@Test(timeout = 60000)
	public void raisedAlarmIsPushedToTheUsersPhone() throws Exception {
		BlockingQueue<String> tokens = new LinkedBlockingQueue<>();
		hook.createContext("/token", ex -> {
			tokens.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] reply = "{\"access_token\":\"raoTest-access\",\"expires_in\":3600,\"token_type\":\"Bearer\"}".getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "application/json");
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		hook.createContext("/v1/projects/rao-project/messages:send", ex -> {
			received.add(ex.getRequestHeaders().getFirst("Authorization") + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		// the push service (FCM) and its token endpoint at the local stand-in, with the service account's keys in the key store
		String base = "http://127.0.0.1:" + hook.getAddress().getPort();
		System.setProperty("pns.fcm.url", base);
		System.setProperty("pns.fcm.token.url", base + "/token");
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		String pem = "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(generator.generateKeyPair().getPrivate().getEncoded())
				+ "\n-----END PRIVATE KEY-----\n";
		File keys = new File(FileConstants.CONF_DIR, "itom_secured_keys.conf");
		Properties stored = new Properties();
		if (keys.exists()) {
			try (FileReader in = new FileReader(keys)) {
				stored.load(in);
			}
		}
		stored.setProperty("opm.fcmProjectId", "rao-project");
		stored.setProperty("opm.fcmPrivKey", pem);
		stored.setProperty("opm.fcmPrivKeyId", "rao-key");
		stored.setProperty("opm.fcmClientEmail", "rao@rao-project.iam.gserviceaccount.com");
		stored.setProperty("opm.fcmClientId", "1");
		StringWriter text = new StringWriter();
		stored.store(text, null);
		TestConf.put("itom_secured_keys.conf", text.toString());
		ITOMSecurityUtil.getInstance().loadSecuredKeys();
		try {
			TestDb.sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (990233, 'raoTest-phone')",
					"INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (990233, 990233, 'raoTest-phone')");
			// as the mobile app registers (api alarm/registerPushNotification)
			Properties phone = new Properties();
			phone.setProperty("deviceToken", "raoTest-phone-token");
			phone.setProperty("loginID", "990233");
			phone.setProperty("isAndroid", "true");
			PNSManager.getInstance().addDevice(phone);
			assertTrue("the push service's token is fetched", tokens.poll(20, TimeUnit.SECONDS) != null);

			raise("raoTest-e", "RaoPower", 1, "power supply failed");
			String push = received.poll(20, TimeUnit.SECONDS);
			assertTrue(push, push != null && push.startsWith("Bearer raoTest-access "));
			JSONObject message = new JSONObject(push.substring("Bearer raoTest-access ".length())).getJSONObject("message");
			assertEquals("raoTest-phone-token", message.getString("token"));
			assertTrue(message.toString(), message.toString().contains("power supply failed"));
		} finally {
			PNSManager.getInstance().removeDeviceDetails("990233", "raoTest-phone-token");
			TestConf.removeAll();
			TestDb.sql("DELETE FROM PushNotificationDevices WHERE LOGINID = 990233", "DELETE FROM PNSSeverity WHERE LOGINID = 990233", "DELETE FROM PNSStatus WHERE LOGINID = 990233",
					"DELETE FROM AaaLogin WHERE USER_ID = 990233", "DELETE FROM AaaUser WHERE USER_ID = 990233");
		}
	}

	@Test(timeout = 60000)
	public void customIntegrationTemplateGetsTheAlarmsValues() throws Exception {
		WebhookTPIHandler.getInstance().setService(new WebhookService(new TPIServiceFactoryModel(null, null)));
		// the template's feature and its trigger on a critical alarm (no such rows ship; the template screen makes them)
		long feature = Long.parseLong(TestDb.rows("INSERT INTO CITemplateFeatures (FEATURE) VALUES ('Notification Profile') RETURNING FEATUREID").get(0));
		try {
			TestDb.sql("INSERT INTO CITemplateFeatureTriggers (FEATUREID, TRIGGERS, ADDTRIGGER) VALUES (" + feature + ", 'Critical', TRUE)");
			long template = Long.parseLong(TestDb.rows("INSERT INTO CITemplate (TEMPLATENAME, ADDWEBHOOKID) VALUES ('raoTest-cit', " + webhook() + ") RETURNING TEMPLATEID").get(0));
			long profile = Long.parseLong(TestDb.rows("INSERT INTO NotificationProfile (PROFILENAME, ACTIONNAME, CLASSNAME) VALUES"
					+ " ('raoTest-cit', 'Custom Integration', 'com.adventnet.me.opmanager.server.eventdb.WebhookCITAction') RETURNING PROFILEID").get(0));
			assertTrue(WebhookTPIHandler.getInstance().addCIProfileMapping("Notification Profile", template, profile));
			criteria(profile, "RaoLink", "1");

			raise("raoTest-f", "RaoLink", 1, "link down");
			assertEquals("profile=raoTest-cit {\"entity\":\"raoTest-f_RaoLink\",\"severity\":\"Critical\",\"message\":\"link down\"}", received.poll(20, TimeUnit.SECONDS));
		} finally {
			TestDb.sql("DELETE FROM CITemplate WHERE TEMPLATENAME = 'raoTest-cit'", "DELETE FROM CITemplateFeatures WHERE FEATUREID = " + feature);
		}
	}

	@Test(timeout = 60000)
	public void alarmProfileWorkflowSuppressesTheDevicesAlarmsInItsWindow() throws Exception {
		OpManagerObject device = new OpManagerObject();
		device.setName("raoTest-g");
		device.setDisplayName("raoTest-g");
		device.setCategory("Server");
		DBServer.topodb.addObject(device);
		long rb = Long.parseLong(TestDb.rows("INSERT INTO RunBook (NAME) VALUES ('raoTest-suppress') RETURNING RBID").get(0));
		try {
			// a run book whose one task suppresses the device's alarms tomorrow from 10:00 to 12:00
			long task = Long.parseLong(TestDb.rows("INSERT INTO RBTask (RBID, TASKORDER, CLASSNAME, TASK_TYPE) VALUES (" + rb
					+ ", 1, 'com.adventnet.me.opmanager.server.rba.task.OpManagerOperations', 8) RETURNING TASKID").get(0));
			String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 24L * 3600 * 1000));
			TestDb.sql("INSERT INTO RBTaskAssocAdditionalProp (TASKID, PROPNAME, PROPVALUE) VALUES (" + task + ", 'suppressInterval', '-2'), (" + task + ", 'startTime', '"
					+ tomorrow + " 10:00'), (" + task + ", 'endTime', '" + tomorrow + " 12:00')");
			AlarmProfile alarmProfile = new AlarmProfile();
			alarmProfile.setProfileID(990234L);
			alarmProfile.setTriggerWorkflow(rb);
			alarmProfile.setRearmWorkflow(-1);
			alarmProfile.setTriggerNotification(-1);
			alarmProfile.setRearmNotification(-1);
			AlarmProfileUtil.alarmProfiles.put(990234L, alarmProfile);
			ITOMFaultGenerateEvent.getInstance().generateEvent("raoTest-g_AlarmProfile_990234", 1, "fans failing", "raoTest-g", "AlarmProfile_990234", "AlarmProfile",
					new Properties());

			String moid = TestDb.rows("SELECT MOID FROM ManagedObject WHERE NAME = 'raoTest-g'").get(0);
			SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String window = minute.parse(tomorrow + " 10:00").getTime() + "|" + minute.parse(tomorrow + " 12:00").getTime();
			List<String> rules = List.of();
			for (int i = 0; i < 100 && rules.isEmpty(); i++) {
				Thread.sleep(100);
				rules = TestDb.rows("SELECT STARTTIME, ENDTIME FROM ALARM_SUPPRESSSION_CONFIG WHERE CONFIG_VALUE = '" + moid + "'");
			}
			assertEquals(List.of(window), rules);
		} finally {
			AlarmProfileUtil.alarmProfiles.remove(990234L);
			TestDb.sql("DELETE FROM ALARM_SUPPRESSSION_CONFIG WHERE CONFIG_VALUE IN (SELECT CAST(MOID AS VARCHAR) FROM ManagedObject WHERE NAME = 'raoTest-g')",
					"DELETE FROM RBExecutionLog WHERE RBID = " + rb, "DELETE FROM RunBook WHERE RBID = " + rb);
			DBServer.topodb.deleteObject(device);
		}
	}
}
