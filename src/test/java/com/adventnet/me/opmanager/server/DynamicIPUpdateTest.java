package com.adventnet.me.opmanager.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.mfw.StartupSettings;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.net.InetAddress;

import org.junit.Test;

import testsupport.TestDb;

/**
 * The start makes the refresh (its "instance" line), which schedules itself; at its run a device polled by its DNS
 * name takes the address the name resolves to now (localhost on this machine); a device polled by its address keeps it.
 */
public class DynamicIPUpdateTest {

	@Test
	public void addressFollowsTheDnsName() throws Exception {
		NmsService service = new NmsService();
		service.create(null);
		service.start();
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		try {
			device(topo, "dip-byname", "false");
			device(topo, "dip-byip", "true");
			// polled by its DNS name with none stored: it keeps its address (a lookup of no name gives loopback)
			device(topo, "dip-noname", "false");
			TestDb.sql("UPDATE Node SET DNSNAME = NULL WHERE NAME = 'dip-noname'");
			String[] line = StartupSettings.get("instance").stream().filter(r -> r[1].equals(DynamicIPUpdate.class.getName())).findFirst().orElse(null);
			assertNotNull("the start makes the refresh", line);
			DynamicIPUpdate update = (DynamicIPUpdate) Class.forName(line[1]).getMethod("getInstance").invoke(null);
			assertNotNull("it schedules itself", Scheduler.getScheduler("DynamicIPUpdate"));
			// the run its scheduler starts, with the shipped DYNAMICIPTIMER
			update.run();

			String resolved = InetAddress.getByName("localhost").getHostAddress();
			assertEquals(resolved, ((OpManagerObject) topo.getByName("dip-byname")).getIpAddress());
			assertEquals("127.0.0.2", ((OpManagerObject) topo.getByName("dip-byip")).getIpAddress());
			assertEquals("127.0.0.2", ((OpManagerObject) topo.getByName("dip-noname")).getIpAddress());
		} finally {
			for (String name : new String[] {"dip-byname", "dip-byip", "dip-noname"}) {
				if (topo.getByName(name) != null) {
					topo.deleteObject(topo.getByName(name), false, true);
				}
			}
			cleanRows();
			if (Scheduler.getScheduler("DynamicIPUpdate") != null) {
				Scheduler.getScheduler("DynamicIPUpdate").stopThis();
			}
			service.stop();
			service.destroy();
		}
	}

	private static void cleanRows() throws Exception {
		for (String table : new String[] {"OpManagerObject", "Node", "TopoObject"}) {
			TestDb.sql("DELETE FROM " + table + " WHERE NAME IN ('dip-byname', 'dip-byip', 'dip-noname')");
		}
	}

	/** A device of the topology, with the rows the sweep reads (the devices, their address and DNS name). */
	private static void device(TopoAPI topo, String name, String pollByAddress) throws Exception {
		if (topo.getByName(name) != null) {
			topo.deleteObject(topo.getByName(name), false, true);
		}
		for (String table : new String[] {"OpManagerObject", "Node", "TopoObject"}) {
			TestDb.sql("DELETE FROM " + table + " WHERE NAME = '" + name + "'");
		}
		OpManagerObject d = new OpManagerObject();
		d.setName(name);
		d.setIpAddress("127.0.0.2");
		d.setDnsName("localhost");
		d.setPollUsingIPAddress(pollByAddress);
		d.setCategory("Server");
		d.setManaged(true);
		topo.addObject(d);
	}
}
