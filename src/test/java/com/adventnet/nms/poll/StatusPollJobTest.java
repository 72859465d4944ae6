package com.adventnet.nms.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import org.junit.Test;
import testsupport.TestConf;

/**
 * A device added to the topology with the status tester of the discovery gets its status poll
 * ("stat", protocol SPOLL) from the polling objects of polling.conf, every poll interval (minutes); the
 * scheduler runs it (a ping of 127.0.0.1) and stores the device's response time; the device loses
 * the poll when it is deleted. An object without that tester gets none.
 */
public class StatusPollJobTest {

	private static OpManagerObject device(String name, String tester) {
		OpManagerObject mo = new OpManagerObject();
		mo.setName(name);
		mo.setIpAddress("127.0.0.1");
		mo.setDnsName("127.0.0.1");
		mo.setPollUsingIPAddress("true");
		mo.setCategory("Server");
		mo.setType("Linux");
		mo.setUClass(tester);
		// as discovery stores its devices: the topology does not poll them, their "stat" poll does
		mo.setStatusPollEnabled(false);
		// minutes
		mo.setPollInterval(2);
		return mo;
	}

	private static Double storedValue(long pollId, String instance) {
		String table = StoreData.getTableName(System.currentTimeMillis());
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT VAL FROM " + table + " WHERE POLLID = ? AND INSTANCE = ?")) {
			ps.setLong(1, pollId);
			ps.setString(2, instance);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getDouble(1) : null;
			}
		} catch (java.sql.SQLException e) {
			return null;
		}
	}

	@Test
	public void aDeviceAddedGetsItsStatusPollAndLosesItWhenDeleted() throws Exception {
		try (InputStream in = getClass().getResourceAsStream("/conf/polling.conf")) {
			TestConf.put("polling.conf", new String(in.readAllBytes()));
		}
		NmsService service = new NmsService();
		service.create(null);
		service.start();
		TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		PollAPI polls = (PollAPI) NmsUtil.getAPI("PollAPI");
		String name = "statuspolljob-" + System.nanoTime();
		String other = name + "-other";
		try {
			// as discovery adds its devices: without telling the observers
			topo.addObject(device(name, "com.adventnet.me.opmanager.statuspoll.OpManagerStatusPoller"), false, false);
			topo.addObject(device(other, null));
			PolledData pd = polls.getPolledData("stat\t" + name + "\t2.2.1.16");
			assertNotNull("no status poll for the device added", pd);
			assertEquals("SPOLL", pd.getProtocol());
			assertEquals(name, pd.getParentObj());
			assertEquals("127.0.0.1", pd.getDnsName());
			assertEquals(120, pd.getPeriod());
			// a device added without an interval of its own (the wireless and Meraki devices) is polled every 5 minutes
			OpManagerObject plain = new OpManagerObject();
			plain.setName(other + "-plain");
			plain.setIpAddress("127.0.0.1");
			plain.setUClass("com.adventnet.me.opmanager.statuspoll.OpManagerStatusPoller");
			topo.addObject(plain, false, false);
			assertEquals(300, polls.getPolledData("stat\t" + other + "-plain\t2.2.1.16").getPeriod());
			assertEquals(0, polls.getPollsForAgent(other).size());
			// the scheduler runs it at once through the SPOLL provider, which pings the device
			// and stores its response time
			Double responseTime = null;
			for (int i = 0; i < 60 && responseTime == null; i++) {
				Thread.sleep(500);
				responseTime = storedValue(pd.getId(), "Device");
			}
			assertNotNull("no response time stored by the status poll", responseTime);

			topo.deleteObject(topo.getByName(name));
			assertNull(polls.getPolledData("stat\t" + name + "\t2.2.1.16"));
		} finally {
			for (String n : new String[] {name, other, other + "-plain"}) {
				ManagedObject mo = topo.getByName(n);
				if (mo != null) {
					topo.deleteObject(mo);
				}
			}
			service.stop();
			service.destroy();
			TestConf.removeAll();
		}
	}
}
