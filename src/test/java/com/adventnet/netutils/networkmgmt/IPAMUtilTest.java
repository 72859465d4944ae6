/*
 * Checks IPAMUtil helpers: OS display names derived from reported OS strings,
 * mask-to-prefix-length lookups, and the device type read from OIDData. The OIDData row for the
 * test OID is inserted before the call and removed after it.
 */
package com.adventnet.netutils.networkmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.Test;

/**
 * IPAM helpers: the OS name shown for what WMI/SNMP reported, the prefix length of a mask, and the
 * device type known for a system OID.
 */
public class IPAMUtilTest {

	/**
	 * Vendor prefixes and (R) marks are dropped. Server 2008 and 2012 names keep their edition
	 * words, while 2003 and Windows 7 lose them. A non-Windows name maps to Linux, and null stays
	 * null.
	 */
	@Test
	public void windowsEditionsAreNamed() {
		assertEquals("Windows Server 2012 R2 Standard", IPAMUtil.getOSDisplayName("Microsoft Windows Server 2012 R2 Standard"));
		assertEquals("Windows Server 2008 Enterprise", IPAMUtil.getOSDisplayName("Microsoft Windows Server 2008 Enterprise"));
		assertEquals("Windows Server 2012 Datacenter", IPAMUtil.getOSDisplayName("Microsoft Windows Server 2012 Datacenter"));
		assertEquals("Windows Server 2003", IPAMUtil.getOSDisplayName("Microsoft(R) Windows(R) Server 2003, Standard Edition"));
		assertEquals("Windows 7", IPAMUtil.getOSDisplayName("Microsoft Windows 7 Professional"));
		assertEquals("Linux", IPAMUtil.getOSDisplayName("Ubuntu 22.04 LTS"));
		assertNull(IPAMUtil.getOSDisplayName(null));
	}

	@Test
	public void maskPrefixLengthsAndOidDeviceType() throws Exception {
		assertEquals("26", new IPAMUtil().getCIDRNotation().get("255.255.255.192"));
		assertEquals("20", new IPAMUtil().getCIDRNotation().get("255.255.240.0"));
		String oid = ".1.3.6.1.4.1.9.1.99001";
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Deleting first clears any row left by an earlier run, so the test starts from
			// exactly the row it inserts.
			st.execute("DELETE FROM OIDData WHERE OID = '" + oid + "'");
			st.execute("INSERT INTO OIDData (OID, TYPE, BASE_TYPE) VALUES ('" + oid + "', 'Switch', 'Switch')");
			try {
				assertEquals("Switch", IPAMUtil.getDeviceTypeForOID(oid));
			} finally {
				st.execute("DELETE FROM OIDData WHERE OID = '" + oid + "'");
			}
		}
	}

	@Test
	public void frenchProfessionalEditionIsNamed() {
		// The French edition word is given back in English.
		assertEquals("Windows XP Professional", IPAMUtil.getOSDisplayName("Microsoft Windows XP Professionnel"));
	}
}
