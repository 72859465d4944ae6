/*
 * Starts the NMS service once for the class to get TopoAPI and loads the device-polling settings.
 * The test adds a device, feeds the updater exactly criticalPollCount failed results, then waits
 * for the alert of entity asu-rest_Poll. Teardown removes the device, stops the service and
 * deletes its Alert and Event rows.
 */
package com.calvodex.opmanager.server.restapi.fw;

import static org.junit.Assert.assertEquals;

import com.adventnet.me.opmanager.server.statuspoll.DevicePollingConfigurations;
import com.adventnet.me.opmanager.server.util.SuppressAlarmDBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import java.util.Properties;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.TestDb;

/** A REST device that its API does not answer is debounced to DEVICE DOWN at the critical poll count (the poll count in its message) and marked down. */
public class AvailStatusUpdaterTest {

	private static NmsService service;
	private static TopoAPI topo;

	@BeforeClass
	public static void startTopology() throws Exception {
		service = new NmsService();
		service.create(null);
		// create and then start must both run before TopoAPI can be looked up.
		service.start();
		topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		SuppressAlarmDBUtil.getInstance();
		// The test reads criticalPollCount and criticalMsg from these loaded settings.
		DevicePollingConfigurations.loadSettings();
	}

	@AfterClass
	public static void stopTopology() throws Exception {
		// The device exists only if the test got as far as adding it.
		if (topo.getByName("asu-rest") != null) {
			topo.deleteObject(topo.getByName("asu-rest"), false, true);
		}
		service.stop();
		service.destroy();
		TestDb.sql("DELETE FROM Alert WHERE ENTITY = 'asu-rest_Poll'", "DELETE FROM Event WHERE ENTITY = 'asu-rest_Poll'");
	}

	@Test
	public void unreachableDeviceGoesDownAtCriticalCount() throws Exception {
		OpManagerObject d = new OpManagerObject();
		d.setName("asu-rest");
		d.setIpAddress("127.0.0.1");
		d.setCategory("Firewall");
		// Starts up and clear, so the down state and the alarm can only come from the failed
		// polls.
		d.setState(1);
		d.setStatus(SeverityInfo.getInstance().getClear());
		topo.addObject(d);
		DevicePollingConfigurations.getDevicePollingConfigurations("asu-rest");
		PolledData pd = new PolledData();
		pd.setName("RESTAPI-Avail");
		pd.setAgent("asu-rest");
		pd.setProtocol("RESTAPI");
		Properties failed = new Properties();
		failed.setProperty("result", "false");

		AvailStatusUpdater updater = new AvailStatusUpdater();
		// The device is fetched again on each poll, so the updater sees the debounce count stored
		// by the previous call; one failure per count up to the critical count.
		for (int poll = 1; poll <= DevicePollingConfigurations.criticalPollCount; poll++) {
			updater.processData(failed, pd, (OpManagerObject) topo.getByName("asu-rest"));
		}
		Properties alarm = null;
		// Waits up to 50 × 100 ms = 5 s for the alert to reach code DEVICE DOWN, which is written
		// after processData returns.
		for (int i = 0; i < 50 && (alarm == null || !"DEVICE DOWN".equals(alarm.getProperty("ALARMCODE"))); i++) {
			Thread.sleep(100);
			alarm = EventMgr.getFaultMgr().getPropertiesOfAlert("asu-rest_Poll");
		}
		assertEquals("DEVICE DOWN", alarm.getProperty("ALARMCODE"));
		// the settings' text with the poll count in place of $n
		assertEquals(DevicePollingConfigurations.criticalMsg.replace("$n", String.valueOf(DevicePollingConfigurations.criticalPollCount)),
				alarm.getProperty("message"));
		assertEquals(false, alarm.getProperty("message").contains("$n"));
		OpManagerObject stored = (OpManagerObject) topo.getByName("asu-rest");
		// The debounce count ends at the number of failed polls, and state 2 marks the device
		// down.
		assertEquals(DevicePollingConfigurations.criticalPollCount, stored.getDebounceCount());
		assertEquals(2, stored.getState());
	}
}
