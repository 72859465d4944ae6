package com.adventnet.me.opmanager.server;

import static org.junit.Assert.assertEquals;

import com.adventnet.me.opmanager.server.util.CriteriaUtil;
import com.adventnet.me.opmanager.service.tpiservice.handler.WebhookTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.Webhook;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.WebhookProps;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.startnms.NmsService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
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
		TestDb.sql("DELETE FROM Alert WHERE SOURCE LIKE 'raoTest%'", "DELETE FROM Event WHERE SOURCE LIKE 'raoTest%'",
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

	@Test(timeout = 60000)
	public void matchingAlarmCallsTheProfilesWebhookOnceWithItsValues() throws Exception {
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		HttpServer hook = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		hook.createContext("/raoHook", ex -> {
			received.add(ex.getRequestURI().getQuery() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		hook.start();
		try {
			Webhook webhook = new Webhook();
			webhook.setUrl("http://127.0.0.1:" + hook.getAddress().getPort() + "/raoHook?profile=$profileName");
			webhook.setMethodType("POST");
			webhook.setUserAgent("");
			webhook.setTimeOut(10);
			webhook.setWebhookProps(new ArrayList<>(Arrays.asList(new WebhookProps("header", "Content-Type", "application/json"),
					new WebhookProps("raw", "body", "{\"entity\":\"$entity\",\"severity\":\"$stringseverity\",\"message\":\"$message\"}"))));
			long webhookId = WebhookTPIHandler.getInstance().addWebhook(webhook).getId();
			long profile = Long.parseLong(TestDb.rows("INSERT INTO NotificationProfile (PROFILENAME, ACTIONNAME, CLASSNAME) VALUES"
					+ " ('raoTest-hook', 'Webhook', 'com.adventnet.me.opmanager.server.eventdb.WebhookAction') RETURNING PROFILEID").get(0));
			long criteria = Long.parseLong(TestDb.rows("INSERT INTO ProfileCriteria (CRITERIANAME, ALARMCODES, SEVERITIES) VALUES ('GLOBAL', 'RaoTemp', '1')"
					+ " RETURNING CRITERIAID").get(0));
			TestDb.sql("INSERT INTO ProfileAssociation (PROFILEID, CRITERIAID) VALUES (" + profile + ", " + criteria + ")",
					"INSERT INTO NPWebHookMapping (PROFILEID, WEBHOOKID) VALUES (" + profile + ", " + webhookId + ")");
			CriteriaUtil.getInstance().updateRules();

			raise("raoTest-a", "RaoTemp", 2, "temperature high");
			raise("raoTest-b", "RaoDisk", 1, "disk full");
			raise("raoTest-c", "RaoTemp", 1, "temperature critical");

			String call = received.poll(20, TimeUnit.SECONDS);
			assertEquals("profile=raoTest-hook {\"entity\":\"raoTest-c_RaoTemp\",\"severity\":\"Critical\",\"message\":\"temperature critical\"}", call);
			assertEquals("only the matching alarm calls the webhook", null, received.poll(2, TimeUnit.SECONDS));
		} finally {
			hook.stop(0);
		}
	}
}
