package com.adventnet.me.opmanager.server.statuspoll;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.poll.OpManagerDataCollector;
import com.adventnet.me.opmanager.server.util.SuppressAlarmDBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;
import java.util.Vector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The status poll of a device: a device that was down and answers a ping on 127.0.0.1 is cleared
 * (count 0, state up); a device whose TCP port does not answer is down from the first failed poll
 * on and gets the ONE POLL, THREE POLL and DEVICE DOWN alarms at the poll counts of
 * DevicePollingSettings.
 */
public class DevicePollerTest {

	private static NmsService service;
	private static TopoAPI topo;
	private static DevicePoller poller;

	@BeforeClass
	public static void startTopology() throws Exception {
		service = new NmsService();
		service.create(null);
		service.start();
		topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		// the suppression rules a poll reads, loaded by the status poll's collector at the start
		SuppressAlarmDBUtil.getInstance();
		DevicePollingConfigurations.loadSettings();
		poller = new DevicePoller();
	}

	@AfterClass
	public static void stopTopology() throws Exception {
		// the test's devices and the alarms and events of their polls
		for (String name : new String[] {"dpt-local", "dpt-closed"}) {
			if (topo.getByName(name) != null) {
				topo.deleteObject(topo.getByName(name), true, true);
			}
			try (Connection c = RelationalAPI.getInstance().getConnection()) {
				for (String sql : new String[] {"DELETE FROM Alert WHERE SOURCE = ?", "DELETE FROM Event WHERE SOURCE = ?"}) {
					try (PreparedStatement ps = c.prepareStatement(sql)) {
						ps.setString(1, name);
						ps.executeUpdate();
					}
				}
			}
		}
		service.stop();
		service.destroy();
	}

	private static OpManagerObject device(String name, int port, int state, int debounce, int status) throws Exception {
		if (topo.getByName(name) != null) {
			topo.deleteObject(topo.getByName(name), false, true);
		}
		OpManagerObject d = new OpManagerObject();
		Properties p = new Properties();
		p.setProperty("portNumber", String.valueOf(port));
		d.setProperties(p);
		d.setName(name);
		d.setIpAddress("127.0.0.1");
		d.setDnsName("127.0.0.1");
		d.setPollUsingIPAddress("true");
		d.setCategory("Server");
		d.setState(state);
		d.setStatus(status);
		d.setDebounceCount(debounce);
		topo.addObject(d);
		DevicePollingConfigurations.getDevicePollingConfigurations(name);
		return (OpManagerObject) topo.getByName(name);
	}

	/** The code of the entity's alarm once it is the expected one (events are handled on their own thread), within 5 s. */
	private static String alarmCode(String entity, String expected) throws Exception {
		String code = null;
		for (int i = 0; i < 50; i++) {
			Properties open = EventMgr.getFaultMgr().getPropertiesOfAlert(entity);
			code = open == null ? null : open.getProperty("ALARMCODE");
			if (expected == null || expected.equals(code)) {
				break;
			}
			Thread.sleep(100);
		}
		return code;
	}

	@Test
	public void downDeviceAnsweringPingIsCleared() throws Exception {
		int critical = SeverityInfo.getInstance().getValue("Critical");
		OpManagerObject d = device("dpt-local", 0, 2, DevicePollingConfigurations.criticalPollCount, critical);
		Properties p = poller.getTestProps(d, topo);
		assertEquals(String.valueOf(SeverityInfo.getInstance().getClear()), p.getProperty("severity"));
		OpManagerObject stored = (OpManagerObject) topo.getByName("dpt-local");
		assertEquals(0, stored.getDebounceCount());
		assertEquals(1, stored.getState());
	}

	/** The status polls of the device go to the collector of protocol SPOLL, as the poll scheduler hands them. */
	@Test
	public void closedPortRaisesEachAlarmAtItsPollCount() throws Exception {
		int closedPort;
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		device("dpt-closed", closedPort, 1, 0, SeverityInfo.getInstance().getClear());
		PolledData stat = new PolledData();
		stat.setName("stat");
		stat.setAgent("dpt-closed");
		stat.setOid("2.2.1.16");
		stat.setProtocol("SPOLL");
		Vector polls = new Vector();
		polls.add(stat);
		OpManagerDataCollector collector = new OpManagerDataCollector();
		String alarm = null;
		for (int poll = 1; poll <= DevicePollingConfigurations.criticalPollCount; poll++) {
			collector.collectData(polls);
			if (poll == DevicePollingConfigurations.attentionPollCount) {
				alarm = "ONE POLL";
			} else if (poll == DevicePollingConfigurations.troublePollCount) {
				alarm = "THREE POLL";
			} else if (poll == DevicePollingConfigurations.criticalPollCount) {
				alarm = "DEVICE DOWN";
			}
			OpManagerObject d = (OpManagerObject) topo.getByName("dpt-closed");
			assertEquals(poll, d.getDebounceCount());
			assertEquals("down from the first failed poll", 2, d.getState());
			assertEquals("alarm after failed poll " + poll, alarm, alarmCode("dpt-closed_Poll", alarm));
		}
	}
}
