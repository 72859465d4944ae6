package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A discovered device is added to the configuration inventory with the system OID it was found
 * with; found again, it is not added twice.
 */
public class NCMAddDiscoveredDevicesTest {

	private static final String IP = "127.0.0.7";

	@Before
	@After
	public void clean() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Child tables are cleared first, found by a subquery on the address, because that
			// subquery needs the NCMResource rows that are deleted last.
			for (String table : new String[] {"NCMDeviceSysoidMapping", "NCMResourcesInfo", "NCMManagedStateHolder", "NCMResourceCustomColumn"}) {
				st.execute("DELETE FROM " + table + " WHERE RESOURCEID IN (SELECT RESOURCEID FROM NCMResource WHERE ADDRESS = '" + IP + "')");
			}
			st.execute("DELETE FROM NCMResource WHERE ADDRESS = '" + IP + "'");
		}
	}

	/**
	 * Returns the first column of the first row; a COUNT(*) query always yields one row.
	 */
	private static int count(String sql) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void discoveredDeviceJoinsTheInventoryOnce() throws Exception {
		// The second run below reuses the same object and must not add a second NCMResource row.
		NCMAddDiscoveredDevices add = new NCMAddDiscoveredDevices("admin", "1", IP, "Catalyst", "2960", ".1.3.6.1.4.1.9.1.716", "Cisco IOS", "edge-7");
		add.run();
		assertEquals(1, count("SELECT COUNT(*) FROM NCMResource WHERE ADDRESS = '" + IP + "' AND SERIES = 'Catalyst' AND MODEL = '2960'"));
		assertEquals(1, count("SELECT COUNT(*) FROM NCMDeviceSysoidMapping m JOIN NCMResource r ON r.RESOURCEID = m.RESOURCEID WHERE r.ADDRESS = '" + IP + "' AND m.SYSOID = '.1.3.6.1.4.1.9.1.716'"));
		add.run();
		assertEquals(1, count("SELECT COUNT(*) FROM NCMResource WHERE ADDRESS = '" + IP + "'"));
	}
}
