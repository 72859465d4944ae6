package com.adventnet.me.opmanager.inventorymetricsdiscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import java.io.File;
import java.net.DatagramSocket;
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

	private static NmsService service;
	private static Process agent;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		File bin = new File("/usr/sbin/snmpd");
		assumeTrue("snmpd is not installed", bin.canExecute());
		try (DatagramSocket s = new DatagramSocket(0)) {
			port = s.getLocalPort();
		}
		Path dir = Files.createTempDirectory("snmpd");
		String entity = ".1.3.6.1.2.1.47.1.1.1.1.";
		Files.writeString(dir.resolve("snmpd.conf"), "agentAddress udp:127.0.0.1:" + port + "\n"
				+ "rocommunity public 127.0.0.1\n"
				+ "override " + entity + "5.1001 integer 3\n"
				+ "override " + entity + "10.1001 octet_str \"15.2(7)E4\"\n"
				+ "override " + entity + "11.1001 octet_str \"FOC2231X0AB\"\n"
				+ "override " + entity + "13.1001 octet_str \"WS-C2960X-24TS-L\"\n");
		ProcessBuilder pb = new ProcessBuilder(bin.getPath(), "-f", "-Lf", dir.resolve("log").toString(), "-C", "-c", dir.resolve("snmpd.conf").toString());
		pb.environment().put("SNMP_PERSISTENT_DIR", dir.resolve("persist").toString());
		pb.environment().put("MIBS", "");
		pb.redirectErrorStream(true).redirectOutput(dir.resolve("out").toFile());
		agent = pb.start();
		Thread.sleep(1500);
		assumeTrue("snmpd did not start", agent.isAlive());
		service = new NmsService();
		service.create(null);
		service.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		if (service != null) {
			service.stop();
			service.destroy();
		}
		if (agent != null) {
			agent.destroy();
		}
	}

	@Test
	public void inventoryIsCollectedAndStored() throws Exception {
		TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		String name = "dmc-switch";
		if (topo.getByName(name) != null) {
			topo.deleteObject(topo.getByName(name), false, true);
		}
		OpManagerObject device = new OpManagerObject();
		device.setName(name);
		device.setIpAddress("127.0.0.1");
		device.setType("Cisco Catalyst 2960");
		device.setCategory("Switch");
		device.setCommunity("public");
		device.setVersion("v2");
		device.setSnmpport(port);
		topo.addObject(device);
		OpManagerObject stored = (OpManagerObject) topo.getByName(name);

		assertTrue(DeviceMetricsCollection.getInstance().collectMetricInfo(stored, false, true));

		long memTotalKb = 0;
		for (String line : Files.readAllLines(Path.of("/proc/meminfo"))) {
			if (line.startsWith("MemTotal:")) {
				memTotalKb = Long.parseLong(line.replaceAll("\\D", ""));
			}
		}
		OpManagerObject after = (OpManagerObject) topo.getByName(name);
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
