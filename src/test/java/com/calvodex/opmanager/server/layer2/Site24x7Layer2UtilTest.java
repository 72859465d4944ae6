/*
 * Checks that Site24x7Layer2Util maps neighbour names to device addresses once its name index has
 * been built from the database. device() writes one device as rows with the same NAME in
 * ManagedObject, TopoObject, Node and SnmpNode. The test inserts all four devices before calling
 * buildNameIndex, then resolves names with the same argument it built with. cleanUp removes the
 * rows of every name in DEVICES after each test.
 */
package com.calvodex.opmanager.server.layer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static testsupport.TestDb.sql;

import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.NmsUtil;
import org.junit.After;
import org.junit.Test;

/**
 * LLDP/CDP neighbour names resolve to known device addresses by system name (else display name), full or short,
 * while a name held by two devices or a generic one resolves to none.
 */
public class Site24x7Layer2UtilTest {

	/**
	 * Every device name the test creates; cleanUp deletes only these, so a device added to the
	 * test must be listed here too.
	 */
	private static final String[] DEVICES = {"t3-l2-a", "t3-l2-b", "t3-l2-c", "t3-l2-d"};

	@After
	public void cleanUp() throws Exception {
		for (String d : DEVICES) {
			// Deletes in the reverse of the insert order in device(), SnmpNode first and
			// ManagedObject last.
			sql("DELETE FROM SnmpNode WHERE NAME = '" + d + "'", "DELETE FROM Node WHERE NAME = '" + d + "'",
					"DELETE FROM TopoObject WHERE NAME = '" + d + "'", "DELETE FROM ManagedObject WHERE NAME = '" + d + "'");
		}
	}

	private static void device(int moid, String name, String ip, String display, String sysName) throws Exception {
		// A null sysName is written as SQL NULL rather than as quoted text, which lets a device
		// have no system name at all.
		sql("INSERT INTO ManagedObject (MOID, NAME, DISPLAYNAME) VALUES (" + moid + ", '" + name + "', '" + display + "')",
				"INSERT INTO TopoObject (NAME, IPADDRESS) VALUES ('" + name + "', '" + ip + "')", "INSERT INTO Node (NAME) VALUES ('" + name + "')",
				"INSERT INTO SnmpNode (NAME, SYSNAME) VALUES ('" + name + "', " + (sysName == null ? "NULL" : "'" + sysName + "'") + ")");
	}

	@Test
	public void resolvesNeighbourNamesToDeviceAddresses() throws Exception {
		// Sets the shared RelationalAPI only when nothing earlier in the JVM has, so tests run
		// together reuse one instance.
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new RelationalAPI();
		}
		device(8501, "t3-l2-a", "10.99.0.1", "Core A", "T3-Core-SW1.example.com");
		// This sysName is a placeholder text, so device b can only be found by its display name.
		device(8502, "t3-l2-b", "10.99.0.2", "t3-dist-sw2", "sysName not set");
		// Devices c and d share one sysName, which makes that name ambiguous.
		device(8503, "t3-l2-c", "10.99.0.3", "c", "t3-twin.lab");
		device(8504, "t3-l2-d", "10.99.0.4", "d", "t3-twin.lab");
		Site24x7Layer2Util util = Site24x7Layer2Util.getInstance();

		util.buildNameIndex(8500);

		// Surrounding space and letter case are ignored when matching the full system name.
		assertEquals("10.99.0.1", util.resolveByName(8500, " t3-core-sw1.EXAMPLE.com"));
		// The short form, the part before the first dot, also matches.
		assertEquals("10.99.0.1", util.resolveByName(8500, "t3-core-sw1"));
		// A different domain after the same short name still resolves to device a.
		assertEquals("10.99.0.1", util.resolveByName(8500, "T3-Core-SW1.other.net"));
		assertEquals("10.99.0.2", util.resolveByName(8500, "t3-dist-sw2"));
		// A name held by two devices resolves to null rather than to either device.
		assertNull(util.resolveByName(8500, "t3-twin.lab"));
		// The placeholder name resolves to nothing even though device b holds it as its sysName.
		assertNull(util.resolveByName(8500, "sysName not set"));
		// Separators ':', '-' and '.' are dropped and letters lowercased: "00:1A-2b.3C4d5E"
		// becomes "001a2b3c4d5e".
		assertEquals("001a2b3c4d5e", util.normalizeMac("00:1A-2b.3C4d5E"));
	}
}
