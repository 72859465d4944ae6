/*
 * Takes one device rule through SuppressAlarmDBUtil's add, update and delete calls. After each
 * call it asks the static isDeviceInSuppressionState whether t3-suppressed is held. Every rule map
 * names the device both by MOID 8701 and by MONAME. The stored row is found by CONFIG_VALUE
 * '8701', the MOID as text, and cleanUp removes it the same way.
 */
package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/**
 * A device suppression rule is stored and holds the device's alarms while its window is open (an end of -1 never
 * closes); a rule moved into the past or deleted holds nothing.
 */
public class SuppressAlarmDBUtilTest {

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM ALARM_SUPPRESSSION_CONFIG WHERE CONFIG_VALUE = '8701'");
	}

	/**
	 * Only the two times vary between calls. The delete call passes 0 and 0 and still removes the
	 * row stored with other times, so the delete finds the rule by its device fields.
	 */
	private static HashMap rule(long start, long end) {
		HashMap m = new HashMap();
		m.put("isDeviceSpecific", Boolean.TRUE);
		m.put("MOID", 8701L);
		m.put("MONAME", "t3-suppressed");
		m.put("STARTTIME", start);
		m.put("ENDTIME", end);
		return m;
	}

	@Test
	public void suppressesWhileTheWindowIsOpen() throws Exception {
		SuppressAlarmDBUtil util = SuppressAlarmDBUtil.getInstance();
		// now is read once, so every window below is measured from the same instant, in
		// milliseconds.
		long now = System.currentTimeMillis(), hour = 3600000L;

		assertTrue(util.addSuppressAlarmRule(rule(now - hour, -1L)));
		// The stored row has CATEGORY_ID 1, the start exactly as passed, and the end -1 unchanged.
		assertEquals(List.of("1|" + (now - hour) + "|-1"), rows("SELECT CATEGORY_ID, STARTTIME, ENDTIME FROM ALARM_SUPPRESSSION_CONFIG WHERE CONFIG_VALUE = '8701'"));
		assertTrue(SuppressAlarmDBUtil.isDeviceInSuppressionState("t3-suppressed", SuppressAlarmDBUtil.SUPPRESS_TYPE_DEVICE));
		// A device name with no rule is never held.
		assertFalse(SuppressAlarmDBUtil.isDeviceInSuppressionState("t3-other", SuppressAlarmDBUtil.SUPPRESS_TYPE_DEVICE));

		// Two windows are checked: one that ended an hour ago (now−2h to now−1h) and one that
		// opens in an hour (now+1h to now+2h). Neither holds the device, so both ends of the
		// window are checked, not only the start.
		assertTrue(util.updateSuppressAlarmRule(rule(now - 2 * hour, now - hour)));
		assertFalse(SuppressAlarmDBUtil.isDeviceInSuppressionState("t3-suppressed", SuppressAlarmDBUtil.SUPPRESS_TYPE_DEVICE));
		assertTrue(util.updateSuppressAlarmRule(rule(now + hour, now + 2 * hour)));
		assertFalse(SuppressAlarmDBUtil.isDeviceInSuppressionState("t3-suppressed", SuppressAlarmDBUtil.SUPPRESS_TYPE_DEVICE));

		// A window around now (now−1h to now+1h) holds the device again after the two updates that
		// released it.
		assertTrue(util.updateSuppressAlarmRule(rule(now - hour, now + hour)));
		assertTrue(SuppressAlarmDBUtil.isDeviceInSuppressionState("t3-suppressed", SuppressAlarmDBUtil.SUPPRESS_TYPE_DEVICE));
		assertTrue(util.deleteSuppressAlarmRule(rule(0, 0)));
		assertFalse(SuppressAlarmDBUtil.isDeviceInSuppressionState("t3-suppressed", SuppressAlarmDBUtil.SUPPRESS_TYPE_DEVICE));
		// No row is left, so the delete removes the rule from the table as well as ending the
		// hold.
		assertEquals(List.of(), rows("SELECT CONFIG_ID FROM ALARM_SUPPRESSSION_CONFIG WHERE CONFIG_VALUE = '8701'"));
	}
}
