/*
 * Runs GenerateEvent.genInputEvent inside a started NmsService and waits for the fault manager to
 * hold an alert keyed by the PolledData ID. The two tests differ only in whether the agent is a
 * topology object: with one, the alarm takes the device's category; without, the category passed
 * to genInputEvent. Each test stops and destroys the service and deletes its Alert and Event rows
 * in finally, so the fixed IDs can be reused.
 */
package com.adventnet.me.opmanager.server.poll;

import static org.junit.Assert.assertEquals;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.DBServer;
import java.util.Properties;
import org.junit.Test;
import testsupport.TestDb;

/** A threshold crossed by a poll becomes an alarm on the poll's entity, coded by the monitor and in the device's category. */
public class GenerateEventTest {

	@Test
	public void thresholdDownBecomesAnAlarm() throws Exception {
		NmsService service = new NmsService();
		service.create(null);
		service.start();
		OpManagerObject device = new OpManagerObject();
		device.setName("geTest-srv");
		device.setDisplayName("GE Server");
		device.setCategory("Server");
		// The agent name of the polled data matches this object's name, which ties the alarm to
		// the device.
		DBServer.topodb.addObject(device);
		try {
			PolledData pd = new PolledData();
			pd.setId(970001L);
			pd.setAgent("geTest-srv");
			pd.setName("geCPU");
			pd.setPolicyName("geCPU");
			pd.setProtocol("SNMP");
			// Passes severity 1, the message, "Performance" as category and the polled data; the
			// alert is then looked up by the PolledData ID as a string.
			new GenerateEvent().genInputEvent(1, "CPU is 95%", "Performance", pd);
			Properties alarm = null;
			// The alert is polled for up to 50 rounds of 100 ms after genInputEvent returns; if
			// none appears, alarm stays null and the next line throws.
			for (int i = 0; i < 50 && alarm == null; i++) {
				Thread.sleep(100);
				alarm = EventMgr.getFaultMgr().getPropertiesOfAlert("970001");
			}
			// The code joins THRESHOLD-DOWN and the policy name geCPU.
			assertEquals("THRESHOLD-DOWN_geCPU", alarm.getProperty("ALARMCODE"));
			// The category comes from the device, not from the "Performance" argument.
			assertEquals("Server", alarm.getProperty("category"));
		} finally {
			DBServer.topodb.deleteObject(device);
			service.stop();
			service.destroy();
			TestDb.sql("DELETE FROM Alert WHERE ENTITY = '970001'", "DELETE FROM Event WHERE ENTITY = '970001'");
		}
	}

	/** An agent that is no topology object still gets its alarm, in the caller's category. */
	@Test
	public void thresholdOfAnAgentWithoutObjectBecomesAnAlarm() throws Exception {
		NmsService service = new NmsService();
		service.create(null);
		service.start();
		try {
			PolledData pd = new PolledData();
			pd.setId(970002L);
			pd.setAgent("geTest-no-object");
			pd.setName("geCPU");
			pd.setPolicyName("geCPU");
			pd.setProtocol("SNMP");
			new GenerateEvent().genInputEvent(1, "CPU is 95%", "Performance", pd);
			Properties alarm = null;
			for (int i = 0; i < 50 && alarm == null; i++) {
				Thread.sleep(100);
				alarm = EventMgr.getFaultMgr().getPropertiesOfAlert("970002");
			}
			assertEquals("THRESHOLD-DOWN_geCPU", alarm.getProperty("ALARMCODE"));
			assertEquals("Performance", alarm.getProperty("category"));
		} finally {
			service.stop();
			service.destroy();
			TestDb.sql("DELETE FROM Alert WHERE ENTITY = '970002'", "DELETE FROM Event WHERE ENTITY = '970002'");
		}
	}
}
