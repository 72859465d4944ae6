/*
 * Inserts two devices and three interface rows with plain SQL, asks NCMAPIUtil for their interface
 * list and checks the ordering and the NA placeholder; the devices are deleted after the class.
 */
package com.adventnet.ncm.api;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The inventory's interface list: per device, sorted by name, with NA for what the device did not report.
 */
public class NCMAPIUtilTest {

	/**
	 * Each slot stays null until its insert returns an id, so tearDown skips devices that were
	 * never created.
	 */
	private static final Long[] ids = new Long[2];

	@BeforeClass
	public static void setUp() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (int i = 0; i < ids.length; i++) {
				// The next id is MAX + 1, or 1 on an empty table, and RETURNING hands it back as a
				// result set.
				ResultSet rs = st.executeQuery("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'intf-" + i + "', '127.0.0.1' FROM NCMResource RETURNING RESOURCEID");
				rs.next();
				ids[i] = rs.getLong(1);
			}
			// Gi0/2 goes in before Gi0/1 and with an empty IP, to show that the list is sorted by
			// name and that a blank becomes NA.
			st.execute("INSERT INTO NCMResourceInterfaceInfo (RESOURCEID, INTERFACENAME, IPADDRESS, IFTYPE, IFADMINSTATUS, IFOPERSTATUS, IFINSPEED, IFOUTSPEED) VALUES (" + ids[0] + ", 'Gi0/2', '', 'ethernetCsmacd', 'up', 'down', '1000000000', '1000000000')");
			// No speed columns are given here, so InSpeed comes back as NA.
			st.execute("INSERT INTO NCMResourceInterfaceInfo (RESOURCEID, INTERFACENAME, IPADDRESS, IFTYPE, IFADMINSTATUS, IFOPERSTATUS) VALUES (" + ids[0] + ", 'Gi0/1', '10.0.0.1', 'ethernetCsmacd', 'up', 'up')");
			// Only name and IP are given, so Type and the rest are NA.
			st.execute("INSERT INTO NCMResourceInterfaceInfo (RESOURCEID, INTERFACENAME, IPADDRESS) VALUES (" + ids[1] + ", 'Vlan1', '10.0.1.1')");
		}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (Long id : ids) {
				if (id != null) {
					st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + id);
				}
			}
		}
	}

	@Test
	public void interfacesPerDeviceSortedWithNAForBlanks() throws Exception {
		// NA is the localized text for this key, not a literal.
		String na = NmsUtil.GetString("jsp.commonstr.NA");
		Map byDevice = NCMAPIUtil.getInstance().interfaceList(Arrays.asList(ids));
		assertEquals(2, byDevice.size());
		List<Map> first = (List<Map>) byDevice.get(ids[0]);
		assertEquals(2, first.size());
		assertEquals("Gi0/1", first.get(0).get("InterfaceName"));
		assertEquals("10.0.0.1", first.get(0).get("IpAddress"));
		assertEquals(na, first.get(0).get("InSpeed"));
		assertEquals("Gi0/2", first.get(1).get("InterfaceName"));
		assertEquals(na, first.get(1).get("IpAddress"));
		assertEquals("down", first.get(1).get("OperStatus"));
		assertEquals("1000000000", first.get(1).get("OutSpeed"));
		List<Map> second = (List<Map>) byDevice.get(ids[1]);
		assertEquals("Vlan1", second.get(0).get("InterfaceName"));
		assertEquals(na, second.get(0).get("Type"));
	}
}
