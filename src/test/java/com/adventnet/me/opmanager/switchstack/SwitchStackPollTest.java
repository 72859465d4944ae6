package com.adventnet.me.opmanager.switchstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assume.assumeTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.server.util.SuppressAlarmDBUtil;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.snmp.beans.SnmpTarget;
import java.util.Properties;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.TreeMap;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.TestConf;

/**
 * A stack poll of a Cisco stack (snmpd on 127.0.0.1 serving the StackWise member and stack-port tables, the
 * members' entity rows and the stack ports' ifDescr) stores each member with its role and state names, MAC address,
 * model and serial number, adds a managed object per member, and stores each stack port under the member its
 * ifDescr names; a later poll that finds a member in another state updates its row and raises the member's alarm.
 */
public class SwitchStackPollTest {

	private static final String MEMBER = ".1.3.6.1.4.1.9.9.500.1.2.1.1.";
	private static final String PORT = ".1.3.6.1.4.1.9.9.500.1.2.2.1.";

	private static NmsService service;
	private static TopoAPI topo;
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
		String conf = "agentAddress udp:127.0.0.1:" + port + "\n"
				+ "rocommunity public 127.0.0.1\n"
				+ "rwcommunity private 127.0.0.1\n"
				+ member("1001", 1, 1, 4, "abcdef", "WS-C3750X-48P", "FDO1111A1")
				+ member("2001", 2, 2, 4, "abcdeg", "WS-C3750X-24T", "FDO2222B2")
				+ "override " + PORT + "1.5001 integer 1\n"
				+ "override " + PORT + "2.5001 integer 2001\n"
				+ "override " + PORT + "1.5002 integer 1\n"
				+ "override " + PORT + "2.5002 integer 1001\n"
				+ "override .1.3.6.1.2.1.2.2.1.2.5001 octet_str \"StackPort1/1\"\n"
				+ "override .1.3.6.1.2.1.2.2.1.2.5002 octet_str \"StackPort2/1\"\n";
		Files.writeString(dir.resolve("snmpd.conf"), conf);
		ProcessBuilder pb = new ProcessBuilder(bin.getPath(), "-f", "-Lf", dir.resolve("log").toString(), "-C", "-c", dir.resolve("snmpd.conf").toString());
		pb.environment().put("SNMP_PERSISTENT_DIR", dir.resolve("persist").toString());
		pb.environment().put("MIBS", "");
		pb.redirectErrorStream(true).redirectOutput(dir.resolve("out").toFile());
		agent = pb.start();
		Thread.sleep(1500);
		assumeTrue("snmpd did not start", agent.isAlive());
		// the stack configuration the program ships, under the installation's conf folder
		try (java.io.InputStream in = SwitchStackPollTest.class.getResourceAsStream("/conf/opmanager_switchstackParamInfo.xml")) {
			TestConf.put("opmanager_switchstackParamInfo.xml", new String(in.readAllBytes(), "UTF-8"));
		}
		service = new NmsService();
		service.create(null);
		service.start();
		topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		// the alarm-suppression rules a poll reads, loaded at the start
		SuppressAlarmDBUtil.getInstance();
	}

	private static String member(String inst, int number, int role, int state, String mac, String model, String serial) {
		return "override -rw " + MEMBER + "1." + inst + " integer " + number + "\n"
				+ "override " + MEMBER + "3." + inst + " integer " + role + "\n"
				+ "override " + MEMBER + "4." + inst + " integer " + (16 - number) + "\n"
				+ "override " + MEMBER + "5." + inst + " integer 5\n"
				+ "override -rw " + MEMBER + "6." + inst + " integer " + state + "\n"
				+ "override " + MEMBER + "7." + inst + " octet_str \"" + mac + "\"\n"
				+ "override " + MEMBER + "8." + inst + " octet_str \"c3750e-universalk9-mz\"\n"
				+ "override .1.3.6.1.2.1.47.1.1.1.1.13." + inst + " octet_str \"" + model + "\"\n"
				+ "override .1.3.6.1.2.1.47.1.1.1.1.11." + inst + " octet_str \"" + serial + "\"\n";
	}

	@AfterClass
	public static void stop() throws Exception {
		if (service != null && topo.getByName("sst-stack") != null) {
			// the stack with its member objects, their availability rows, the stack's rows and its alarms
			long moid = topo.getByName("sst-stack").getMoID();
			StringBuilder moids = new StringBuilder(String.valueOf(moid));
			try (Connection c = RelationalAPI.getInstance().getConnection()) {
				// the members' MOIDs, read before the topology drops their rows
				try (PreparedStatement ps = c.prepareStatement("SELECT MOID FROM ManagedObject WHERE NAME LIKE 'STK-sst-stack-%'"); ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						moids.append(',').append(rs.getLong(1));
					}
				}
				topo.deleteObject(topo.getByName("sst-stack"), true, true);
				for (String sql : new String[] {"DELETE FROM DownTimeStart WHERE ELEMENTID IN (SELECT ELEMENTID FROM AvailabilityElementID WHERE MOID IN (" + moids + "))",
						"DELETE FROM AvailabilityElementID WHERE MOID IN (" + moids + ")", "DELETE FROM ManagedObjectID WHERE MOID IN (" + moids + ")",
						"DELETE FROM ManagedObject WHERE MOID IN (" + moids + ")", "DELETE FROM SwitchStackDetails WHERE MOID = " + moid,
						"DELETE FROM SwitchStackPortDetails WHERE MOID = " + moid}) {
					try (PreparedStatement ps = c.prepareStatement(sql)) {
						ps.executeUpdate();
					}
				}
				for (String t : new String[] {"Alert", "Event"}) {
					try (PreparedStatement ps = c.prepareStatement("DELETE FROM " + t + " WHERE SOURCE = 'sst-stack'")) {
						ps.executeUpdate();
					}
				}
			}
		}
		if (service != null) {
			service.stop();
			service.destroy();
		}
		if (agent != null) {
			agent.destroy();
		}
		TestConf.removeAll();
	}

	/** The stored rows of the device's members (instance to its columns), once count of them are there, within 20 s. */
	private static Map<String, Map<String, Object>> rows(String sql, long moid, int count) throws Exception {
		Map<String, Map<String, Object>> rows = new TreeMap<>();
		for (int i = 0; i < 100 && rows.size() < count; i++) {
			Thread.sleep(200);
			rows.clear();
			try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
				ps.setLong(1, moid);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
						for (int col = 1; col <= rs.getMetaData().getColumnCount(); col++) {
							row.put(rs.getMetaData().getColumnName(col), rs.getObject(col));
						}
						rows.put(rs.getString(1), row);
					}
				}
			}
		}
		return rows;
	}

	@Test
	public void membersAndStackPortsAreStored() throws Exception {
		String name = "sst-stack";
		if (topo.getByName(name) != null) {
			topo.deleteObject(topo.getByName(name), false, true);
		}
		OpManagerObject device = new OpManagerObject();
		device.setName(name);
		device.setIpAddress("127.0.0.1");
		device.setType("Cisco Catalyst 3750 Stack");
		device.setCategory("Switch");
		device.setSysOID(".1.3.6.1.4.1.9.1.516");
		device.setCommunity("public");
		device.setVersion("v2");
		device.setSnmpport(port);
		device.setManaged(true);
		topo.addObject(device);
		OpManagerObject stored = (OpManagerObject) topo.getByName(name);
		long moid = stored.getMoID();
		try (Connection c = RelationalAPI.getInstance().getConnection()) {
			for (String t : new String[] {"SwitchStackDetails", "SwitchStackPortDetails"}) {
				try (PreparedStatement ps = c.prepareStatement("DELETE FROM " + t + " WHERE MOID = ?")) {
					ps.setLong(1, moid);
					ps.executeUpdate();
				}
			}
		}

		SwitchStackPollHandler.getInstance().collectData(stored, false);
		Map<String, Map<String, Object>> members = rows("SELECT SWITCHINSTANCE, * FROM SwitchStackDetails WHERE MOID = ?", moid, 2);
		assertEquals(2, members.size());
		Map<String, Object> master = members.get("1001");
		assertEquals(1, master.get("SWITCHNUMBER"));
		assertEquals("Master", master.get("STRINGROLE"));
		assertEquals("Ready", master.get("STRINGSTATE"));
		assertEquals("61:62:63:64:65:66", master.get("MACADDRESS"));
		assertEquals("WS-C3750X-48P", master.get("MODEL"));
		assertEquals("FDO1111A1", master.get("SERIALNUMBER"));
		assertEquals("Member", members.get("2001").get("STRINGROLE"));
		assertNotNull("a managed object per member", topo.getByName(SwitchStackUtil.getStackMOName(name, "2001")));

		Map<String, Map<String, Object>> ports = rows("SELECT PORTINSTANCE, * FROM SwitchStackPortDetails WHERE MOID = ?", moid, 2);
		assertEquals("2001", ports.get("5001").get("NEIGHBORSWITCHINSTANCE"));
		assertEquals("1001", ports.get("5001").get("SWITCHINSTANCE"));
		assertEquals("2001", ports.get("5002").get("SWITCHINSTANCE"));

		// member 2 goes to version mismatch: the next poll updates its row and raises the member's state alarm
		SnmpTarget set = new SnmpTarget();
		set.setTargetHost("127.0.0.1");
		set.setTargetPort(port);
		set.setSnmpVersion(SnmpTarget.SNMP_VERSION_2C);
		set.setWriteCommunity("private");
		set.setObjectID(MEMBER + "6.2001");
		assertEquals("6", set.snmpSet("6"));
		set.releaseResources();
		SwitchStackPollHandler.getInstance().collectData(stored, false);
		String entity = moid + "_SWITCHSTACK_2001_2";
		Properties alarm = null;
		for (int i = 0; i < 100 && alarm == null; i++) {
			Thread.sleep(200);
			alarm = EventMgr.getFaultMgr().getPropertiesOfAlert(entity);
		}
		assertNotNull("state alarm of member 2", alarm);
		assertEquals(String.valueOf(SeverityInfo.getInstance().getValue("Attention")), alarm.getProperty("severity"));
		assertEquals("VersionMismatch", rows("SELECT SWITCHINSTANCE, * FROM SwitchStackDetails WHERE MOID = ?", moid, 2).get("2001").get("STRINGSTATE"));
	}
}
