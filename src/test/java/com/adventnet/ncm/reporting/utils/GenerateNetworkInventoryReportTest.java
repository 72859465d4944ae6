/*
 * Checks GenerateNetworkInventoryReport against rows inserted straight into the database for one
 * device. generateReport gives the device row, getCiscoInventory its hardware entries and
 * interfaceList its interfaces, each filtered by an equal-RESOURCEID criteria from ofDevice. Two
 * more tests add devices through AddResource.addBulkDevices, with and without the test template,
 * and give the device a display type whose hardware table has no row for it. Cleanup runs once
 * after all tests and also removes the devices added at the two fixed loopback addresses.
 */
package com.adventnet.ncm.reporting.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ncm.devicemgmt.utils.AddResource;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestDb;

/**
 * The network inventory report of a device: its row with vendor, end-of-life dates and backup state, its
 * Cisco inventory entries (missing values shown as NA) and its interfaces in name order; a device added without a
 * matching device template is listed with the vendor Unknown.
 */
public class GenerateNetworkInventoryReportTest {

	/**
	 * Id of the device inserted in setUp; ofDevice and setDisplayType filter on it.
	 */
	private static long resourceId;
	private static long templateId;
	private static long vendorId;

	@BeforeClass
	public static void setUp() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// The id is set by hand to one above the maximum; the bulk-add test later moves the
			// serial sequence past it.
			ResultSet rs = st.executeQuery("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS, SERIES, MODEL, OSTYPE, OSVERSION) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'ni-edge-1', '127.0.0.1', 'ASR', '1001', 'IOS-XE', '16.9' FROM NCMResource RETURNING RESOURCEID");
			rs.next();
			resourceId = rs.getLong(1);
			rs = st.executeQuery("INSERT INTO NCMDeviceTemplate (TEMPLATENAME) VALUES ('ni-test-template') RETURNING DEVICETEMPLATEID");
			rs.next();
			templateId = rs.getLong(1);
			rs = st.executeQuery("INSERT INTO NCMVendor (VENDORNAME) VALUES ('ni-test-vendor') RETURNING VENDORID");
			rs.next();
			vendorId = rs.getLong(1);
			st.execute("INSERT INTO NCMResourcesInfo (RESOURCEID, DEVICETEMPLATEID) VALUES (" + resourceId + ", " + templateId + ")");
			st.execute("INSERT INTO NCMVendorDevice (DEVICETEMPLATEID, VENDORID) VALUES (" + templateId + ", " + vendorId + ")");
			// The last Backup state is FAILURE, which the report is expected to show as Not
			// Backedup.
			st.execute("INSERT INTO NCMOperationStateHolder (RESOURCEID, OPERATIONSTATUS, OPERATIONTYPE) VALUES (" + resourceId + ", 'FAILURE', 'Backup')");
			st.execute("INSERT INTO NCMDeviceEOL (RESOURCEID, ENDOFSALEDATE, ENDOFSUPPORTDATE) VALUES (" + resourceId + ", '2024-01-31', '2029-01-31')");
			// The second entry, Fan 1, has empty strings or NULL for its description, PID and
			// serial number; each is expected back as NA, while its VID comes through.
			st.execute("INSERT INTO NCMCiscoInventory (RESOURCEID, NAME, DESCR, PID, VID, SN) VALUES (" + resourceId + ", 'Chassis', 'ASR1001 chassis', 'ASR1001', 'V02', 'FOX123'), ("
					+ resourceId + ", 'Fan 1', '', NULL, 'V01', '')");
			// Rows are inserted with Gi0/1 first and Gi0/0 without an address, so both the name
			// ordering and the NA value are exercised.
			st.execute("INSERT INTO NCMResourceInterfaceInfo (RESOURCEID, INTERFACENAME, IPADDRESS, IFTYPE) VALUES (" + resourceId + ", 'Gi0/1', '10.0.0.1', 'ethernet'), ("
					+ resourceId + ", 'Gi0/0', NULL, 'ethernet')");
		}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Also removes the two devices added by the bulk-add test, found by address because
			// their ids are not kept.
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + resourceId + " OR ADDRESS IN ('127.0.0.61', '127.0.0.62')");
			st.execute("DELETE FROM NCMDeviceTemplate WHERE DEVICETEMPLATEID = " + templateId);
			st.execute("DELETE FROM NCMVendor WHERE VENDORID = " + vendorId);
		}
	}

	/**
	 * Returns the same device filter for any table that has a RESOURCEID column.
	 */
	private static Criteria ofDevice(String table) {
		return new Criteria(new Column(table, "RESOURCEID"), resourceId, QueryConstants.EQUAL);
	}

	@Test
	public void inventoryOfADevice() throws Exception {
		GenerateNetworkInventoryReport report = new GenerateNetworkInventoryReport();
		// The NA text is read from the resource strings, so expected values match whatever the
		// bundle holds.
		String na = NmsUtil.GetString("jsp.commonstr.NA");

		Vector rows = report.generateReport(ofDevice("NCMResource"));
		assertEquals(1, rows.size());
		Map device = (Map) rows.get(0);
		// Fields are joined with spaces so that one assertion checks six values.
		assertEquals("ni-edge-1 ni-test-vendor ASR 1001 IOS-XE 16.9", device.get("HOSTNAME") + " " + device.get("VENDOR") + " " + device.get("SERIES") + " "
				+ device.get("MODEL") + " " + device.get("OSTYPE") + " " + device.get("OSVERSION"));
		assertEquals("2024-01-31 2029-01-31 Not Backedup", device.get("ENDOFSALEDATE") + " " + device.get("ENDOFSUPPORTDATE") + " " + device.get("LASTBACKUPDATE"));

		Vector inventory = report.getCiscoInventory(ofDevice("NCMCiscoInventory"));
		assertEquals(2, inventory.size());
		for (Object o : inventory) {
			Map entry = (Map) o;
			// Entries are matched by their localized Name key, so the order of the two entries
			// does not matter.
			if ("Fan 1".equals(entry.get(NmsUtil.GetString("ncm.acd.Name")))) {
				assertEquals(na + " " + na + " V01 " + na, entry.get(NmsUtil.GetString("ncm.acd.Description")) + " " + entry.get(NmsUtil.GetString("ncm.acd.Product_Version"))
						+ " " + entry.get(NmsUtil.GetString("ncm.acd.Version_No")) + " " + entry.get(NmsUtil.GetString("ncm.acd.Serial_No")));
			} else {
				assertEquals("ASR1001 FOX123", entry.get(NmsUtil.GetString("ncm.acd.Product_Version")) + " " + entry.get(NmsUtil.GetString("ncm.acd.Serial_No")));
			}
		}

		Vector interfaces = report.interfaceList(ofDevice("NCMResourceInterfaceInfo"));
		assertEquals(2, interfaces.size());
		String ip = NmsUtil.GetString("jsp.commonstr.IpAddress");
		// Gi0/0 comes first although it was inserted second, so the list is ordered by name; its
		// missing address shows as NA.
		assertEquals("Gi0/0 " + na, ((Map) interfaces.get(0)).get(NmsUtil.GetString("ncm.acd.Name")) + " " + ((Map) interfaces.get(0)).get(ip));
		assertEquals("Gi0/1 10.0.0.1", ((Map) interfaces.get(1)).get(NmsUtil.GetString("ncm.acd.Name")) + " " + ((Map) interfaces.get(1)).get(ip));
	}

	@Test
	public void deviceAddedWithoutOperationIsListedAsNotBackedUp() throws Exception {
		// the rows above took their ids by hand: the device's id sequence goes on after them
		TestDb.sql("SELECT setval(pg_get_serial_sequence('ncmresource', 'resourceid'), (SELECT MAX(RESOURCEID) FROM NCMResource))");
		HashMap details = new HashMap();
		details.put("DEVICE_BEHAVIOUR", "ni-test-template");
		details.put("RESOURCENAME", "ni-new-1");
		Long added = (Long) ((java.util.List) AddResource.getInstance().addBulkDevices(new String[] {"127.0.0.61"}, details, null, false, null, "admin", "127.0.0.1")
				.get("bulkResourceIds")).get(0);

		Vector rows = new GenerateNetworkInventoryReport().generateReport(new Criteria(new Column("NCMResource", "RESOURCEID"), added, QueryConstants.EQUAL));
		assertEquals(1, rows.size());
		Map device = (Map) rows.get(0);
		// The new device has no operation row yet is listed as Not Backedup, and its vendor is
		// reached through the template.
		assertEquals("ni-new-1 ni-test-vendor Not Backedup", device.get("HOSTNAME") + " " + device.get("VENDOR") + " " + device.get("LASTBACKUPDATE"));

		// Without DEVICE_BEHAVIOUR the second device has no matching template, and its vendor is
		// expected as Unknown.
		details.remove("DEVICE_BEHAVIOUR");
		details.put("RESOURCENAME", "ni-new-2");
		added = (Long) ((java.util.List) AddResource.getInstance().addBulkDevices(new String[] {"127.0.0.62"}, details, null, false, null, "admin", "127.0.0.1")
				.get("bulkResourceIds")).get(0);
		rows = new GenerateNetworkInventoryReport().generateReport(new Criteria(new Column("NCMResource", "RESOURCEID"), added, QueryConstants.EQUAL));
		assertEquals(1, rows.size());
		assertEquals("ni-new-2 Unknown", ((Map) rows.get(0)).get("HOSTNAME") + " " + ((Map) rows.get(0)).get("VENDOR"));
	}

	@Test
	public void deviceWithoutARowInItsHardwareTableIsListed() throws Exception {
		// Creates a personality whose only column, SYSOID, lives in NCMDeviceSysoidMapping, a
		// table with no row for the device.
		TestDb.sql("INSERT INTO NCMPersonality (PERSONALITYNAME) VALUES ('ni-hw-type')",
				"INSERT INTO NCMColumnDetails (PERSONALITY_ID, COLUMN_NAME, DISPLAY_NAME, TABLE_NAME) SELECT PERSONALITYID, 'SYSOID', 'System OID', 'NCMDeviceSysoidMapping' FROM NCMPersonality WHERE PERSONALITYNAME = 'ni-hw-type'");
		try {
			// The display type ties the device to that personality. The finally block clears it
			// and deletes the personality even when an assertion fails.
			setDisplayType("ni-hw-type");
			Vector rows = new GenerateNetworkInventoryReport().generateReport(ofDevice("NCMResource"));
			assertEquals(1, rows.size());
			Map hardware = (Map) ((Map) rows.get(0)).get("HARDWARE_MAP");
			// The column is present in HARDWARE_MAP under its display name, with a null value.
			assertTrue(hardware.containsKey("System OID") && hardware.get("System OID") == null);
		} finally {
			setDisplayType(null);
			TestDb.sql("DELETE FROM NCMPersonality WHERE PERSONALITYNAME = 'ni-hw-type'");
		}
	}

	/**
	 * A prepared statement lets the null case set DISPLAYTYPE to SQL NULL.
	 */
	private static void setDisplayType(String type) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement("UPDATE NCMResource SET DISPLAYTYPE = ? WHERE RESOURCEID = ?")) {
			ps.setString(1, type);
			ps.setLong(2, resourceId);
			ps.executeUpdate();
		}
	}
}
