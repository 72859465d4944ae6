package com.me.opmanager.server.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.mfw.StartupSettings;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.LocalSnmpd;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.text.MessageFormat;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import org.junit.After;
import org.junit.Test;

/** The start makes the fetcher (its "instance" line); its scheduled inventory run collects the hardware details of a managed SNMP device (snmpd on 127.0.0.1) and audits it. */
public class AssetDetailsFetcherTest {

	private static final String NAME = "adf-switch";

	private NmsService service;
	private LocalSnmpd agent;
	/**
	 * Stays -1 until the device is added, so a teardown after an early failure deletes no real
	 * rows.
	 */
	private long moId = -1;
	/**
	 * Holds "" until the setting is read, null when no HW_INFO_POLLING row existed, and otherwise
	 * the stored value. The teardown branches on these three cases.
	 */
	private String oldPolling = "";

	@After
	public void tearDown() throws Exception {
		try {
			TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			if (topo != null && topo.getByName(NAME) != null) {
				topo.deleteObject(topo.getByName(NAME), false, true);
			}
			RelationalAPI db = RelationalAPI.getInstance();
			db.execute("DELETE FROM HardwareInformation WHERE MOID = " + moId);
			db.execute("DELETE FROM AuditLog WHERE MOID = " + moId);
			db.execute("DELETE FROM SNMPCredentialMap WHERE MOID = " + moId);
			db.execute("DELETE FROM CredentialManager WHERE CREDENTIALNAME = 'adf-cred'");
			db.execute("DELETE FROM CategoryDefinition WHERE CATEGORYID = 990801");
			// A missing row was inserted by the test, so it is deleted. A read value is written
			// back. While the value is still "", the table is left as it is.
			if (oldPolling == null) {
				db.execute("DELETE FROM HardwareGlobalSettings WHERE PROPNAME = 'HW_INFO_POLLING'");
			} else if (!oldPolling.isEmpty()) {
				try (Connection c = db.getConnection(); PreparedStatement ps = c.prepareStatement("UPDATE HardwareGlobalSettings SET PROPVALUE = ? WHERE PROPNAME = 'HW_INFO_POLLING'")) {
					ps.setString(1, oldPolling);
					ps.executeUpdate();
				}
			}
		} finally {
			// Kept in finally so the service and agent stop even when a database cleanup step
			// throws.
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
	public void managedSnmpDeviceIsInventoriedAndAudited() throws Exception {
		String entity = "override .1.3.6.1.2.1.47.1.1.1.1.";
		// Each override gives the agent a value at an entity OID and index 1001. Two of them carry
		// the serial number and model strings that are asserted at the end.
		agent = LocalSnmpd.start(entity + "5.1001 integer 3", entity + "11.1001 octet_str \"FOC2231X0AB\"", entity + "13.1001 octet_str \"WS-C2960X-24TS-L\"");
		service = new NmsService();
		service.create(null);
		service.start();
		RelationalAPI db = RelationalAPI.getInstance();
		// If a Switch category already exists, no row is added and the cleanup's delete by
		// CATEGORYID 990801 matches nothing.
		db.execute("INSERT INTO CategoryDefinition (CATEGORYID, CATEGORYNAME) VALUES (990801, 'Switch') ON CONFLICT (CATEGORYNAME) DO NOTHING");
		try (Connection c = db.getConnection(); ResultSet rs = c.createStatement().executeQuery("SELECT PROPVALUE FROM HardwareGlobalSettings WHERE PROPNAME = 'HW_INFO_POLLING'")) {
			oldPolling = rs.next() ? rs.getString(1) : null;
		}
		if (oldPolling == null) {
			db.execute("INSERT INTO HardwareGlobalSettings (PROPNAME, PROPVALUE) VALUES ('HW_INFO_POLLING', 'true')");
		} else {
			db.execute("UPDATE HardwareGlobalSettings SET PROPVALUE = 'true' WHERE PROPNAME = 'HW_INFO_POLLING'");
		}
		TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		OpManagerObject device = new OpManagerObject();
		device.setName(NAME);
		device.setIpAddress("127.0.0.1");
		device.setType("Cisco Catalyst 2960");
		device.setCategory("Switch");
		device.setCommunity("public");
		device.setVersion("v2");
		device.setSnmpport(agent.port);
		topo.addObject(device);
		moId = ((OpManagerObject) topo.getByName(NAME)).getMoID();
		// Marks the device row managed, with STATE 1, before the cache load reads it.
		db.execute("UPDATE ManagedObject SET STATE = 1, MANAGED = TRUE WHERE MOID = " + moId);
		// the device cache's load reads the rows the topology stored for the device
		Method load = DeviceCacheHandler.class.getDeclaredMethod("loadDeviceDetails");
		// loadDeviceDetails is private, so it is called by reflection on the singleton to make the
		// cache pick up the newly stored device.
		load.setAccessible(true);
		load.invoke(DeviceCacheHandler.getInstance());
		DeviceCache cached = DeviceCacheHandler.getInstance().getDevice(NAME);
		assertEquals(Long.valueOf(moId), cached.getMoID());
		// The port is expected back as the same int the agent listens on.
		assertEquals(agent.port, cached.getValueForProp("SNMPPORT"));
		db.execute("INSERT INTO CredentialManager (CREDENTIALNAME) VALUES ('adf-cred')");
		// Maps the credential, by the id the database gave it, to the device's MOID with one
		// insert-select.
		db.execute("INSERT INTO SNMPCredentialMap (MOID, CREDENTIALID) SELECT " + moId + ", CREDENTIALID FROM CredentialManager WHERE CREDENTIALNAME = 'adf-cred'");

		// the start makes it (its "instance" line); then the body of the run it schedules
		String[] line = StartupSettings.get("instance").stream().filter(r -> r[1].equals(AssetDetailsFetcher.class.getName())).findFirst().orElse(null);
		assertNotNull("the start makes the inventory fetcher", line);
		// The instance is obtained through the class named in the start entry rather than by a
		// direct call.
		Object fetcher = Class.forName(line[1]).getMethod("getInstance").invoke(null);
		// The collection method is private and is normally run on a schedule, so it is invoked
		// directly here to run it once and synchronously.
		Method run = AssetDetailsFetcher.class.getDeclaredMethod("initiateInventoryCollection");
		run.setAccessible(true);
		run.invoke(fetcher);

		try (Connection c = db.getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT HW_SERIALNUMBER, HW_MODEL FROM HardwareInformation WHERE MOID = ?")) {
			ps.setLong(1, moId);
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue(rs.next());
				assertEquals("FOC2231X0AB", rs.getString(1));
				assertEquals("WS-C2960X-24TS-L", rs.getString(2));
			}
		}
		try (Connection c = db.getConnection(); PreparedStatement ps = c.prepareStatement("SELECT USERNAME, DESCRIPTION FROM AuditLog WHERE MOID = ?")) {
			ps.setLong(1, moId);
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue(rs.next());
				assertEquals("System", rs.getString(1));
				// The expected text is the localized discovery-success message with the device
				// name filled in.
				assertEquals(MessageFormat.format(NmsUtil.GetString("webclient.deviceMetrics.discovery.success"), NAME), rs.getString(2));
			}
		}
	}
}
