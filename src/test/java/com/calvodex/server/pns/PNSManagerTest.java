package com.calvodex.server.pns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import testsupport.TestDb;

/**
 * Registering a phone for push notifications (no push service here: only the registration and the user's settings
 * run) stores the device, turns notifications on for its user with critical alarms by default and enables the alert
 * queue; the same phone registered again under another user moves to that user; removing the last phone turns the
 * queue off again. No certificate is loaded, so the settings report it expired.
 */
public class PNSManagerTest {

	@Before
	public void users() throws Exception {
		cleanUp();
		TestDb.sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (8401, 'pns-a'), (8402, 'pns-b')",
				"INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (8401, 8401, 'pns-a'), (8402, 8402, 'pns-b')");
	}

	@After
	public void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM PushNotificationDevices WHERE LOGINID IN (8401, 8402)", "DELETE FROM PNSStatus WHERE LOGINID IN (8401, 8402)",
				"DELETE FROM PNSSeverity WHERE LOGINID IN (8401, 8402)", "DELETE FROM AaaLogin WHERE LOGIN_ID IN (8401, 8402)",
				"DELETE FROM AaaUser WHERE USER_ID IN (8401, 8402)");
	}

	private static Properties phone(String login) {
		Properties p = new Properties();
		p.setProperty("deviceToken", "pns-token-1");
		p.setProperty("loginID", login);
		p.setProperty("isAndroid", "false");
		return p;
	}

	@Test
	public void registeredPhoneGetsTheDefaultSettingsAndMovesBetweenUsers() throws Exception {
		PNSManager m = PNSManager.getInstance();
		assertFalse(m.isPNSEnabled());

		m.addDevice(phone("8401"));
		assertTrue(PNSManager.pnsStatus);
		List<PNSDevice> devices = m.getDevices("8401");
		assertEquals(1, devices.size());
		assertEquals("pns-token-1", devices.get(0).getToken());
		HashMap settings = m.getNotificationSettingsForUser("8401");
		assertEquals(Boolean.TRUE, settings.get("notificationEnabled"));
		assertEquals(List.of("1"), settings.get("severity"));
		assertEquals("expired", settings.get("errmsg"));

		m.addDevice(phone("8402"));
		assertEquals("the registration keeps its id", devices.get(0).getDeviceId(), m.getDevices("8402").get(0).getDeviceId());

		assertTrue(m.removeDeviceDetails("8402", "pns-token-1"));
		assertTrue(m.getDevices("8402").isEmpty());
		assertFalse(PNSManager.pnsStatus);
	}
}
