package com.adventnet.me.opmanager.server;

import static org.junit.Assert.assertEquals;

import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.CriteriaUtil;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.me.opmanager.service.tpiservice.handler.WebhookTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.Webhook;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.WebhookProps;
import com.adventnet.mfw.Starter;
import com.adventnet.mfw.WebServer;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.startnms.NmsService;
import com.calvodex.opmanager.fault.framework.ITOMFaultGenerateEvent;
import com.calvodex.opmanager.fault.alarmprofile.AlarmProfile;
import com.calvodex.opmanager.fault.alarmprofile.AlarmProfileUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestDb;

/**
 * Alarms raised by events reach the alert observers that the start adds (NmsService, the
 * "alertlistener" lines of conf/startup.conf) in the form the main observer reads: a notification
 * profile's webhook is called for a matching alarm, with the alarm's values in its template.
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
		Webhook webhook = new Webhook();
		webhook.setUrl("http://127.0.0.1:" + hook.getAddress().getPort() + "/raoHook?profile=$profileName");
		webhook.setMethodType("POST");
		webhook.setUserAgent("");
		webhook.setTimeOut(10);
		webhook.setWebhookProps(new ArrayList<>(Arrays.asList(new WebhookProps("header", "Content-Type", "application/json"),
				new WebhookProps("raw", "body", "{\"entity\":\"$entity\",\"severity\":\"$stringseverity\",\"message\":\"$message\"}"))));
		long webhookId = WebhookTPIHandler.getInstance().addWebhook(webhook).getId();
		long profile = Long.parseLong(TestDb.rows("INSERT INTO NotificationProfile (PROFILENAME, ACTIONNAME, CLASSNAME) VALUES"
				+ " ('" + name + "', 'Webhook', 'com.adventnet.me.opmanager.server.eventdb.WebhookAction') RETURNING PROFILEID").get(0));
		TestDb.sql("INSERT INTO NPWebHookMapping (PROFILEID, WEBHOOKID) VALUES (" + profile + ", " + webhookId + ")");
		return profile;
	}

	@Test(timeout = 60000)
	public void matchingAlarmCallsTheProfilesWebhookOnceWithItsValues() throws Exception {
		long profile = webhookProfile("raoTest-hook");
		long criteria = Long.parseLong(TestDb.rows("INSERT INTO ProfileCriteria (CRITERIANAME, ALARMCODES, SEVERITIES) VALUES ('GLOBAL', 'RaoTemp', '1')"
				+ " RETURNING CRITERIAID").get(0));
		TestDb.sql("INSERT INTO ProfileAssociation (PROFILEID, CRITERIAID) VALUES (" + profile + ", " + criteria + ")");
		CriteriaUtil.getInstance().updateRules();

		raise("raoTest-a", "RaoTemp", 2, "temperature high");
		raise("raoTest-b", "RaoDisk", 1, "disk full");
		raise("raoTest-c", "RaoTemp", 1, "temperature critical");

		assertEquals("profile=raoTest-hook {\"entity\":\"raoTest-c_RaoTemp\",\"severity\":\"Critical\",\"message\":\"temperature critical\"}",
				received.poll(20, TimeUnit.SECONDS));
		assertEquals("only the matching alarm calls the webhook", null, received.poll(2, TimeUnit.SECONDS));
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

	@Test(timeout = 60000)
	public void deleteAlarmOverTheApiDeletesIt() throws Exception {
		TestDb.sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (990232, 'raoTest-admin')", "INSERT INTO AaaLogin (USER_ID, NAME) VALUES (990232, 'raoTest-admin')");
		OpManagerAPICache user = new OpManagerAPICache();
		user.setUserId(990232L);
		user.setUserName("raoTest-admin");
		user.setAPIKey("raoTestKey");
		user.setRestAPIAccessStatus(true);
		user.setIsUserAuthorized(true);
		ITOMCacheUtil.getInstance().put("apicache", "raoTestKey", user);
		ITOMCacheUtil.getInstance().put("userIdcache", 990232L, user);
		raise("raoTest-d", "RaoFan", 2, "fan slow");
		Alert alert = null;
		for (int i = 0; i < 100 && alert == null; i++) {
			Thread.sleep(50);
			alert = EventMgr.getFaultMgr().alertapi.getAlert("raoTest-d_RaoFan");
		}
		Starter.loadSystemProperties();
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		WebServer web = new WebServer();
		web.start("127.0.0.1", port);
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/api/json/alarm/deleteAlarm").openConnection();
			c.setRequestMethod("POST");
			c.setRequestProperty("apiKey", "raoTestKey");
			c.setDoOutput(true);
			c.getOutputStream().write(("alarmId=" + alert.getId()).getBytes(StandardCharsets.UTF_8));
			String answer = new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
			assertEquals(answer, 200, c.getResponseCode());
			assertEquals(answer, null, EventMgr.getFaultMgr().alertapi.getAlert("raoTest-d_RaoFan"));
			assertEquals(List.of(), TestDb.rows("SELECT ENTITY FROM Alert WHERE ENTITY = 'raoTest-d_RaoFan'"));
		} finally {
			web.stop();
		}
	}
}
