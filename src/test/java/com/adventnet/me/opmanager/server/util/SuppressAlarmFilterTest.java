/*
 * Drives SuppressAlarmFilter.filter, where a null result means the event was dropped and a
 * non-null one that it passed. The first test adds its rule through SuppressAlarmDBUtil. The
 * second writes the rule and its device straight into the tables. It then clears
 * SuppressAlarmDBUtil's static handle and suppressAlarmMap, so the rule can only reach the filter
 * when the filter is registered with EventMgr. Both tests set the server role to 0, and cleanUp
 * restores the role saved when the test instance was created.
 */
package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static testsupport.TestDb.sql;

import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.util.NmsUtil;
import java.util.HashMap;
import org.junit.After;
import org.junit.Test;

/**
 * Events of a device inside its suppression window are dropped, its interfaces' up/down events too, while clear
 * events and other devices' events pass. A window saved before the start holds once the start adds the filter.
 */
public class SuppressAlarmFilterTest {

	/**
	 * Read when the test instance is built, before a test changes the role, so cleanUp can put
	 * back the value found at that point.
	 */
	private final int role = NmsUtil.getServerRole();

	@After
	public void cleanUp() throws Exception {
		NmsUtil.setServerRole(role);
		HashMap rule = new HashMap();
		rule.put("isDeviceSpecific", Boolean.TRUE);
		rule.put("MOID", 9101L);
		rule.put("MONAME", "t3-sf-dev");
		// The rule of the first test goes through the util's delete before the SQL below removes
		// the rows of both tests and the seeded ManagedObject.
		SuppressAlarmDBUtil.getInstance().deleteSuppressAlarmRule(rule);
		sql("DELETE FROM ALARM_SUPPRESSSION_CONFIG WHERE CONFIG_VALUE IN ('9101', '990911')", "DELETE FROM ManagedObject WHERE MOID = 990911");
	}

	private static Event event(String source, String entity, String alarmCode, int severity) {
		Event e = new Event();
		e.setSource(source);
		e.setEntity(entity);
		e.setSeverity(severity);
		// The alarm code travels as the event's ALARMCODE user property, not as a field of the
		// event.
		e.setUserProperty("ALARMCODE", alarmCode);
		return e;
	}

	@Test
	public void dropsEventsInsideTheWindow() throws Exception {
		NmsUtil.setServerRole(0);
		HashMap rule = new HashMap();
		rule.put("isDeviceSpecific", Boolean.TRUE);
		rule.put("MOID", 9101L);
		rule.put("MONAME", "t3-sf-dev");
		rule.put("STARTTIME", System.currentTimeMillis() - 60000);
		rule.put("ENDTIME", -1L);
		SuppressAlarmDBUtil.getInstance().addSuppressAlarmRule(rule);
		SuppressAlarmFilter filter = new SuppressAlarmFilter();

		// Both severity 1 events of the held device are dropped, including the interface down
		// event whose entity does not begin with the device name.
		assertNull(filter.filter(event("t3-sf-dev", "t3-sf-dev_CPU", "CPU_THRESHOLD", 1)));
		assertNull(filter.filter(event("t3-sf-dev", "Gi0/1_Poll", "IF-DOWN", 1)));
		// Only the severity differs from the dropped CPU event above, and this event with severity
		// 5 passes.
		assertNotNull(filter.filter(event("t3-sf-dev", "t3-sf-dev_CPU", "CPU_THRESHOLD", 5)));
		// The same event from a device without a rule passes.
		assertNotNull(filter.filter(event("t3-sf-other", "t3-sf-other_CPU", "CPU_THRESHOLD", 1)));
	}

	@Test
	public void windowSavedBeforeTheStartHoldsEventsOnceTheStartAddsTheFilter() throws Exception {
		NmsUtil.setServerRole(0);
		sql("INSERT INTO ManagedObject (MOID, NAME, TYPE) VALUES (990911, 't3-sf-saved', 'Node')",
				"INSERT INTO ALARM_SUPPRESSSION_CONFIG (CATEGORY_ID, CONFIG_VALUE, STARTTIME, ENDTIME) VALUES (1, '990911', "
						+ (System.currentTimeMillis() - 60000) + ", -1)");
		// as on a fresh start: no suppression settings in memory until the filter is added (NmsService, "eventfilter" line)
		java.lang.reflect.Field handle = SuppressAlarmDBUtil.class.getDeclaredField("handle");
		handle.setAccessible(true);
		// Setting the static field to null and replacing suppressAlarmMap with an empty map leaves
		// nothing of the first test in memory. The saved row is then the only source of the rule.
		handle.set(null, null);
		SuppressAlarmDBUtil.suppressAlarmMap = new HashMap();
		SuppressAlarmFilter filter = new SuppressAlarmFilter();
		// Adding the filter to the event manager is the step under test: the dropped event below
		// shows the saved window was loaded once the filter was registered.
		EventMgr.emgr.addFilterClient(filter);

		assertNull(filter.filter(event("t3-sf-saved", "t3-sf-saved_CPU", "CPU_THRESHOLD", 1)));
		assertNotNull(filter.filter(event("t3-sf-other", "t3-sf-other_CPU", "CPU_THRESHOLD", 1)));
	}
}
