package com.adventnet.me.opmanager.inventorymetricsdiscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.LocalSnmpd;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The hardware inventory of an SNMP device (snmpd on 127.0.0.1: this machine's memory in its host-resources
 * storage table, a chassis entity with model, serial number and software revision): the memory in MB, the system
 * description as OS, and the chassis' serial number and version are stored in the hardware information of the
 * device and on its managed object.
 */
public class DeviceMetricsCollectionTest {

	private static final String NAME = "dmc-switch";

	private static NmsService service;
	private static LocalSnmpd agent;

	@BeforeClass
	public static void start() throws Exception {
		String entity = "override .1.3.6.1.2.1.47.1.1.1.1.";
		agent = LocalSnmpd.start(entity + "5.1001 integer 3", entity + "10.1001 octet_str \"15.2(7)E4\"",
				entity + "11.1001 octet_str \"FOC2231X0AB\"", entity + "13.1001 octet_str \"WS-C2960X-24TS-L\"");
		service = new NmsService();
		service.create(null);
		service.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		try {
			TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			if (topo != null && topo.getByName(NAME) != null) {
				long moId = ((OpManagerObject) topo.getByName(NAME)).getMoID();
				topo.deleteObject(topo.getByName(NAME), false, true);
				try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement("DELETE FROM HardwareInformation WHERE MOID = ?")) {
					ps.setLong(1, moId);
					ps.executeUpdate();
				}
			}
		} finally {
			if (service != null) {
				service.stop();
				service.destroy();
			}
			if (agent != null) {
				agent.stop();
			}
		}
	}

	@Test
	public void inventoryIsCollectedAndStored() throws Exception {
		TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		if (topo.getByName(NAME) != null) {
			topo.deleteObject(topo.getByName(NAME), false, true);
		}
		OpManagerObject device = new OpManagerObject();
		device.setName(NAME);
		device.setIpAddress("127.0.0.1");
		device.setType("Cisco Catalyst 2960");
		device.setCategory("Switch");
		device.setCommunity("public");
		device.setVersion("v2");
		device.setSnmpport(agent.port);
		topo.addObject(device);
		OpManagerObject stored = (OpManagerObject) topo.getByName(NAME);

		assertTrue(DeviceMetricsCollection.getInstance().collectMetricInfo(stored, false, true));

		long memTotalKb = 0;
		for (String line : Files.readAllLines(Path.of("/proc/meminfo"))) {
			if (line.startsWith("MemTotal:")) {
				memTotalKb = Long.parseLong(line.replaceAll("\\D", ""));
			}
		}
		OpManagerObject after = (OpManagerObject) topo.getByName(NAME);
		assertTrue("RAM " + after.getRamSize() + " MB of " + memTotalKb + " kB", Math.abs(after.getRamSize() - memTotalKb / 1024) <= 1);
		assertEquals("FOC2231X0AB", after.getSerialNumber());
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT HW_SERIALNUMBER, HW_OSVERSION, HW_OS, HW_MODEL FROM HardwareInformation WHERE MOID = ?")) {
			ps.setLong(1, stored.getMoID());
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue(rs.next());
				assertEquals("FOC2231X0AB", rs.getString(1));
				assertEquals("15.2(7)E4", rs.getString(2));
				assertTrue(rs.getString(3), rs.getString(3).startsWith("Linux"));
				assertEquals("WS-C2960X-24TS-L", rs.getString(4));
			}
		}
	}
}
