/*
 * Starts one local SNMP agent and one NMS service for the whole class, then adds a device that
 * points at that agent and runs the inventory collector on it. The checks read the device back
 * from the topology and from HardwareInformation. The second test also switches the global
 * hardware-change alert on, rewrites the stored serial number so the next collection sees a
 * difference, and polls the Event table for the result. stop() removes both test devices with
 * their hardware, alert and event rows, and only afterwards shuts down the service and the agent.
 */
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
import java.util.Collections;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.TestDb;

/**
 * The hardware inventory of an SNMP device (snmpd on 127.0.0.1: this machine's memory in its host-resources
 * storage table, a chassis entity with model, serial number and software revision): the memory in MB, the system
 * description as OS, and the chassis' serial number and version are stored in the hardware information of the
 * device and on its managed object.
 */
public class DeviceMetricsCollectionTest {

	private static final String NAME = "dmc-switch";
	private static final String CHANGED = "dmc-changed";

	private static NmsService service;
	private static LocalSnmpd agent;

	@BeforeClass
	public static void start() throws Exception {
		// Shared prefix of the overrides: each one appends a column number and row index 1001, so
		// all four values fall into one entity row, whose strings the tests later expect as
		// software version, serial number and model.
		String entity = "override .1.3.6.1.2.1.47.1.1.1.1.";
		agent = LocalSnmpd.start(entity + "5.1001 integer 3", entity + "10.1001 octet_str \"15.2(7)E4\"",
				entity + "11.1001 octet_str \"FOC2231X0AB\"", entity + "13.1001 octet_str \"WS-C2960X-24TS-L\"");
		// A single service serves both tests; it is started after the agent so the devices can be
		// polled as soon as they are added.
		service = new NmsService();
		service.create(null);
		service.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		// The finally block stops the service and the agent even when one of the deletes throws.
		try {
			TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			for (String name : new String[] {NAME, CHANGED}) {
				// topo is null when the service never came up, and getByName is null for a device
				// a failed test never added.
				if (topo != null && topo.getByName(name) != null) {
					// The id is read before deleteObject, while the name still resolves, because
					// the HardwareInformation rows are keyed by MOID rather than by name.
					long moId = ((OpManagerObject) topo.getByName(name)).getMoID();
					topo.deleteObject(topo.getByName(name), false, true);
					try (Connection c = RelationalAPI.getInstance().getConnection()) {
						for (String sql : new String[] {"DELETE FROM HardwareInformation WHERE MOID = ?", "DELETE FROM Alert WHERE SOURCE = ?", "DELETE FROM Event WHERE SOURCE = ?"}) {
							try (PreparedStatement ps = c.prepareStatement(sql)) {
								// Only the HardwareInformation delete is keyed by the id; the
								// Alert and Event deletes match the device name as SOURCE.
								if (sql.contains("MOID")) {
									ps.setLong(1, moId);
								} else {
									ps.setString(1, name);
								}
								ps.executeUpdate();
							}
						}
					}
				}
			}
			// The 'dmc' value matches only a row that the second test inserted itself; a setting
			// that already existed keeps its own value and is left in place.
			TestDb.sql("DELETE FROM HardwareGlobalSettings WHERE PROPNAME = 'ALERT_ON_HARDWARE_CHANGE' AND PROPVALUE = 'dmc'");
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

	/**
	 * Deleting a device of the same name first means the collector never finds stored hardware
	 * from an earlier run. The object is re-read from the topology because that copy carries the
	 * MOID assigned on add.
	 */
	private static OpManagerObject addDevice(String name) throws Exception {
		TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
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
		// The local agent's own port, not the standard SNMP port.
		device.setSnmpport(agent.port);
		topo.addObject(device);
		return (OpManagerObject) topo.getByName(name);
	}

	@Test
	public void inventoryIsCollectedAndStored() throws Exception {
		TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		OpManagerObject stored = addDevice(NAME);

		assertTrue(DeviceMetricsCollection.getInstance().collectMetricInfo(stored, false, true));

		// Expected RAM comes from /proc/meminfo: replaceAll drops every non-digit, e.g. "MemTotal:
		// 16318412 kB" gives 16318412, and /1024 gives 15935 MB; the tolerance of 1 MB allows for
		// rounding. If the line is missing, the value stays 0.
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
				// The OS is taken from the system description, which snmpd on Linux starts with
				// "Linux".
				assertTrue(rs.getString(3), rs.getString(3).startsWith("Linux"));
				assertEquals("WS-C2960X-24TS-L", rs.getString(4));
			}
		}
	}

	/** With alerts on hardware change, a serial number that differs from the stored one raises the device's hardware event; the first inventory and unchanged facts raise none. */
	@Test
	public void changedSerialNumberRaisesHardwareEvent() throws Exception {
		OpManagerObject device = addDevice(CHANGED);
		long moId = device.getMoID();
		// ON CONFLICT DO NOTHING keeps an existing row unchanged, so the next line reads the
		// current value whichever way the row got there, and the finally block restores it.
		TestDb.sql("INSERT INTO HardwareGlobalSettings (PROPNAME, PROPVALUE) VALUES ('ALERT_ON_HARDWARE_CHANGE', 'dmc') ON CONFLICT (PROPNAME) DO NOTHING");
		List<String> old = TestDb.rows("SELECT PROPVALUE FROM HardwareGlobalSettings WHERE PROPNAME = 'ALERT_ON_HARDWARE_CHANGE'");
		TestDb.sql("UPDATE HardwareGlobalSettings SET PROPVALUE = 'true' WHERE PROPNAME = 'ALERT_ON_HARDWARE_CHANGE'");
		try {
			// the first inventory has nothing to compare with; then the chassis was swapped since the stored one
			assertTrue(DeviceMetricsCollection.getInstance().collectMetricInfo(device, false, false));
			// Gives the stored record an old serial number, so the second collection sees the
			// agent's serial as a change.
			TestDb.sql("UPDATE HardwareInformation SET HW_SERIALNUMBER = 'FOC0000OLD' WHERE MOID = " + moId);
			assertTrue(DeviceMetricsCollection.getInstance().collectMetricInfo(device, false, false));
			List<String> events = Collections.emptyList();
			// Events are written asynchronously, so the table is polled up to 50 times at 100 ms,
			// about 5 seconds.
			for (int i = 0; i < 50 && events.isEmpty(); i++) {
				Thread.sleep(100);
				events = TestDb.rows("SELECT ENTITY, ALARMCODE, EVENTTYPE FROM Event WHERE SOURCE = '" + CHANGED + "'");
			}
			// Exactly one row proves the first collection raised nothing. With MOID 42 the
			// expected row is "42_HwInfo_SerialNumber|HWINFO_CHANGE_SerialNumber_42|Hardware".
			assertEquals(Collections.singletonList(moId + "_HwInfo_SerialNumber|HWINFO_CHANGE_SerialNumber_" + moId + "|Hardware"), events);
		} finally {
			TestDb.sql("UPDATE HardwareGlobalSettings SET PROPVALUE = '" + old.get(0) + "' WHERE PROPNAME = 'ALERT_ON_HARDWARE_CHANGE'");
		}
	}
}
