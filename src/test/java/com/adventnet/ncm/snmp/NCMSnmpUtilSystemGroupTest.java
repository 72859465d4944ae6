package com.adventnet.ncm.snmp;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.snmp.LocalSnmpd;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The system location and description of a device without an SNMP profile are read over SNMP with the
 * given profile, which then becomes the device's own (the local snmpd stands in for the device).
 */
public class NCMSnmpUtilSystemGroupTest {

	private static LocalSnmpd snmpd;
	private static long resourceId;
	private static long rightProfile;

	@BeforeClass
	public static void setUp() throws Exception {
		snmpd = LocalSnmpd.start();
		resourceId = NCMTestDevices.device("127.0.0.1");
		rightProfile = NCMTestDevices.profile("sys-right", "public", snmpd.port);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		if (snmpd != null) {
			snmpd.stop();
		}
		NCMTestDevices.removeAll();
	}

	@Test
	public void locationAndDescriptionAreStoredAndTheProfileIsMapped() throws Exception {
		NCMSnmpUtil.getInstance().startSyslocDescUpdation(new long[] {resourceId}, "admin", new String[] {"sys-right"});

		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT SYSTEMLOCATION, SYSTEMDESCRIPTION FROM NCMResource WHERE RESOURCEID = " + resourceId);
			rs.next();
			assertEquals("testlab", rs.getString(1));
			assertEquals(true, rs.getString(2).startsWith("Linux"));
			rs = st.executeQuery("SELECT PROFILEID FROM NCMDeviceToSNMPMapping WHERE RESOURCEID = " + resourceId);
			rs.next();
			assertEquals(rightProfile, rs.getLong(1));
		}
	}
}
