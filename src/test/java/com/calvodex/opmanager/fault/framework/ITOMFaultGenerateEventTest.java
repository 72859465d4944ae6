/*
 * Starts the fault service once for the class, sends one event through ITOMFaultGenerateEvent,
 * then polls the fault manager until an alert for the event's entity exists. The service must be
 * created and started before the event is sent. Afterwards it is stopped and destroyed, and the
 * alert and event rows for the entity are deleted.
 */
package com.calvodex.opmanager.fault.framework;

import static org.junit.Assert.assertEquals;

import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.startnms.NmsService;
import java.util.Properties;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.TestDb;

/** An event handed to the facade reaches the fault manager and raises an alarm that carries its alarm code and event type. */
public class ITOMFaultGenerateEventTest {

	private static NmsService service;

	@BeforeClass
	public static void startFault() throws Exception {
		service = new NmsService();
		service.create(null);
		service.start();
	}

	@AfterClass
	public static void stopFault() throws Exception {
		service.stop();
		service.destroy();
		TestDb.sql("DELETE FROM Alert WHERE ENTITY = 'gentest_entity'", "DELETE FROM Event WHERE ENTITY = 'gentest_entity'");
	}

	@Test
	public void eventRaisesAlarm() throws Exception {
		Properties user = new Properties();
		user.setProperty("displayName", "Gen test");
		ITOMFaultGenerateEvent.getInstance().generateEvent("gentest_entity", 1, "gen test down", "gentest-src", "GENTEST_DOWN", "GenTest", user);

		Properties alarm = null;
		// Polls up to 50 times, 100 ms apart, so for about 5 seconds; if no alert appears, alarm
		// stays null and the next line fails with a NullPointerException.
		for (int i = 0; i < 50 && alarm == null; i++) {
			Thread.sleep(100);
			alarm = EventMgr.getFaultMgr().getPropertiesOfAlert("gentest_entity");
		}
		// Joins four fields so that one comparison shows them all: the alarm code, event type,
		// source and severity 1 that were passed to generateEvent.
		assertEquals("GENTEST_DOWN|GenTest|gentest-src|1", alarm.getProperty("ALARMCODE") + "|" + alarm.getProperty("EVENTTYPE") + "|" + alarm.getProperty("source") + "|" + alarm.getProperty("severity"));
	}
}
