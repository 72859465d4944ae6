/*
 * Runs AlarmProfileActionThread on its own in two tests. The first checks that an alert whose
 * ALARMCODE names a loaded profile runs that profile's trigger notification, seen as an error row
 * in SystemLog because no mail server is set. The second checks that an interrupt ends the thread.
 * The profile lives only in the in-memory map, while the device and notification rows are inserted
 * directly and removed by cleanUp.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.util.LogVariables;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.util.NmsUtil;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.After;
import org.junit.Test;

/** An alarm raised by an alarm profile runs the profile's notification; with no mail server the mail fails and the failure is logged. */
public class AlarmProfileActionThreadTest {

	/**
	 * Used as the profile ID; the test device has the same number as its MOID, and cleanUp deletes
	 * by that number.
	 */
	private static final long ALARM_PROFILE = 990101L;

	@After
	public void cleanUp() throws Exception {
		AlarmProfileUtil.alarmProfiles.remove(ALARM_PROFILE);
		RelationalAPI db = RelationalAPI.getInstance();
		db.execute("DELETE FROM SystemLog WHERE MOID = 990101");
		db.execute("DELETE FROM NotificationProfile WHERE PROFILENAME = 'ap-action-test'");
		db.execute("DELETE FROM ManagedObject WHERE MOID = 990101");
	}

	@Test
	public void triggerNotificationOfTheAlarmProfileRuns() throws Exception {
		// Also run at the start, so a SystemLog row left from an earlier run cannot satisfy the
		// check below.
		cleanUp();
		// With mail server entry 1 removed the email action cannot send, and the test expects that
		// failure to be logged as an error.
		NmsUtil.mailServerDetailsHash.remove(Integer.valueOf(1));
		RelationalAPI db = RelationalAPI.getInstance();
		db.execute("INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME, MANAGED) VALUES (990101, 'ap-dev', 'Server', 'ap-dev', TRUE)");
		long notification;
		// RETURNING PROFILEID makes the INSERT yield the generated ID as a result set, which is
		// why it goes through executeQuery.
		try (Connection c = db.getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("INSERT INTO NotificationProfile (PROFILENAME, ACTIONNAME, CLASSNAME, ENABLED) VALUES"
						+ " ('ap-action-test', 'Email', 'com.adventnet.nms.eventdb.SendEmail', TRUE) RETURNING PROFILEID")) {
			rs.next();
			notification = rs.getLong(1);
		}
		AlarmProfile profile = new AlarmProfile();
		profile.setProfileID(ALARM_PROFILE);
		// Only the trigger notification is set; -1 is given for the other three actions.
		profile.setTriggerWorkflow(-1);
		profile.setRearmWorkflow(-1);
		profile.setRearmNotification(-1);
		profile.setTriggerNotification(notification);
		AlarmProfileUtil.alarmProfiles.put(ALARM_PROFILE, profile);

		AlarmProfileActionThread thread = new AlarmProfileActionThread();
		thread.setDaemon(true);
		thread.start();
		Alert alert = new Alert();
		alert.setSource("ap-dev");
		alert.setEntity("ap-dev_AlarmProfile_" + ALARM_PROFILE);
		alert.setSeverity(1);
		alert.setMessage("CPU above 90% for 3 polls");
		// The ALARMCODE AlarmProfile_<id> ties the alert to the profile in the map; the entity is
		// the source, then _AlarmProfile_, then the ID.
		alert.setUserProperty("ALARMCODE", "AlarmProfile_" + ALARM_PROFILE);
		thread.notifyAlertProps(alert);

		// The notification runs on the thread, so SystemLog is polled every 100 ms for up to 10
		// seconds for a row with this device and notification ID.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			try (Connection c = db.getConnection(); Statement st = c.createStatement();
					ResultSet rs = st.executeQuery("SELECT TYPE, LOGENTITY FROM SystemLog WHERE MOID = 990101 AND TRIGGERID = " + notification)) {
				if (rs.next()) {
					assertEquals(LogVariables.getInstance().error, rs.getInt(1));
					assertEquals(alert.getEntity(), rs.getString(2));
					return;
				}
			}
			Thread.sleep(100);
		}
		// Reached only when no SystemLog row appeared within the 10 seconds.
		assertTrue("the notification of the alarm profile did not run", false);
	}

	@Test
	public void anInterruptStopsTheThread() throws Exception {
		AlarmProfileActionThread thread = new AlarmProfileActionThread();
		thread.setDaemon(true);
		thread.start();
		// Interrupted right after start; join waits up to 5 seconds, after which the thread must
		// have ended.
		thread.interrupt();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}
}
