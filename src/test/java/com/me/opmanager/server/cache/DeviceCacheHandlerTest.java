/*
 * Checks the device cache singleton: its load of a device stored in the tables beforehand, adding,
 * replacing and removing devices by MOID and name, and removing a secondary after its primary once
 * HA details link them. The class-level set-up stores one device before any test, and the
 * class-level teardown removes it. After each test, the names the tests add are removed from the
 * cache.
 */
package com.me.opmanager.server.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.sql.Statement;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Devices join the cache by MOID and name; a device added again under a new name replaces the old entry; removal drops both. */
public class DeviceCacheHandlerTest {

	/**
	 * Uses NmsUtil.relapi, so that handle has to be set before the first call. The store step does
	 * this before it clears old rows.
	 */
	private static void sql(String... statements) throws Exception {
		try (Statement st = NmsUtil.relapi.getConnection().createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	/** A device stored before the cache is first used, for the load to read (with its SNMP settings from TopoObject). */
	@BeforeClass
	public static void storeDevice() throws Exception {
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new RelationalAPI();
		}
		// Clears rows left by an earlier run so that the inserts of the fixed MOID and name cannot
		// clash.
		removeDevice();
		sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, STATE, MANAGED) VALUES (990731, 'dch-stored', 'Switch', 1, TRUE)",
				"INSERT INTO TopoObject (NAME, IPADDRESS, COMMUNITY, SNMPPORT) VALUES ('dch-stored', '127.0.0.1', 'dch-comm', 1161)",
				"INSERT INTO Node (NAME) VALUES ('dch-stored')", "INSERT INTO OpManagerObject (NAME, CATEGORY) VALUES ('dch-stored', 'Switch')");
	}

	@AfterClass
	public static void removeDevice() throws Exception {
		sql("DELETE FROM OpManagerObject WHERE NAME = 'dch-stored'", "DELETE FROM Node WHERE NAME = 'dch-stored'",
				"DELETE FROM TopoObject WHERE NAME = 'dch-stored'", "DELETE FROM ManagedObject WHERE NAME = 'dch-stored'");
	}

	@Test
	public void loadsStoredDevicesWithTheirSnmpSettings() {
		DeviceCache device = DeviceCacheHandler.getInstance().getDevice("dch-stored");
		assertEquals(Long.valueOf(990731), device.getMoID());
		assertEquals("dch-comm", device.getValueForProp("COMMUNITY"));
		assertEquals(1161, device.getValueForProp("SNMPPORT"));
		// No version is inserted for the device, yet the load is expected to give v1.
		assertEquals("v1", device.getValueForProp("VERSION"));
	}

	@After
	public void cleanUp() {
		DeviceCacheHandler.getInstance().removeDevice("t3-core-sw");
		DeviceCacheHandler.getInstance().removeDevice("t3-core-sw-renamed");
		DeviceCacheHandler.getInstance().removeDevice("dch-ha-primary");
		DeviceCacheHandler.getInstance().removeDevice("dch-ha-secondary");
	}

	/**
	 * Every device built here gets MOID 8301. A second add under a new name is therefore an add
	 * for the same MOID, which the test expects to replace the old name.
	 */
	private static OpManagerObject device(String name) {
		OpManagerObject o = new OpManagerObject();
		o.setMoID(8301L);
		o.setName(name);
		o.setDisplayName("Core switch");
		o.setCategory("Switch");
		return o;
	}

	@Test
	public void addsReplacesAndRemovesDevices() {
		DeviceCacheHandler cache = DeviceCacheHandler.getInstance();
		cache.addDevice(device("t3-core-sw"));
		assertEquals(Long.valueOf(8301), cache.getDeviceMoID("t3-core-sw"));
		assertEquals("t3-core-sw", cache.getDevice(8301L).getName());

		cache.addDevice(device("t3-core-sw-renamed"));
		// After the replacement, the old name must no longer resolve, while the MOID now gives the
		// new name.
		assertNull(cache.getDevice("t3-core-sw"));
		assertEquals("t3-core-sw-renamed", cache.getDevice(8301L).getName());

		cache.removeDevice("t3-core-sw-renamed");
		assertNull(cache.getDevice(8301L));
		assertNull(cache.getDeviceMoID("t3-core-sw-renamed"));
	}

	@Test
	public void secondaryIsRemovedAfterItsPrimary() throws Exception {
		DeviceCacheHandler cache = DeviceCacheHandler.getInstance();
		OpManagerObject primary = device("dch-ha-primary");
		// The HA pair needs two distinct MOIDs, so the shared 8301 is overridden for both devices.
		primary.setMoID(8302L);
		OpManagerObject secondary = device("dch-ha-secondary");
		secondary.setMoID(8303L);
		cache.addDevice(primary);
		cache.addDevice(secondary);
		WritableDataObject ha = new WritableDataObject();
		Row pair = new Row("HAMonitoringDetails");
		pair.set("PRIMARYMOID", 8302L);
		pair.set("SECONDARYMOID", 8303L);
		pair.set("MODE", 1);
		ha.addRow(pair);
		// The pair row is given to the secondary's cache entry, which links MOIDs 8302 and 8303.
		cache.getDevice(8303L).updateHADetails(ha);

		cache.removeDevice("dch-ha-primary");
		cache.removeDevice("dch-ha-secondary");

		// Removing the primary first must not leave the secondary's name-to-MOID entry behind.
		assertNull(cache.getDeviceMoID("dch-ha-secondary"));
	}
}
