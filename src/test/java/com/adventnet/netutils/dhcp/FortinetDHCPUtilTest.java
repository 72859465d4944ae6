/*
 * Exercises FortinetDHCPUtil against the database: adding a firewall, reading back its username,
 * timeout and retries as strings, and updating them. The stored password, packed address and row
 * id are then checked directly with SQL, and the tear-down deletes the row by address whatever the
 * test left.
 */
package com.adventnet.netutils.dhcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * A Fortinet firewall's DHCP credentials are stored, read back without the password, and replaced.
 */
public class FortinetDHCPUtilTest {

	private static final String FIREWALL = "127.0.0.61";

	/**
	 * Runs after each test, even a failed one, so a leftover row cannot make the next add fail.
	 */
	@After
	public void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement("DELETE FROM FortinetDHCP WHERE IPADDRESS = ?")) {
			ps.setString(1, FIREWALL);
			ps.executeUpdate();
		}
	}

	@Test
	public void credentialsAreStoredReadAndUpdated() throws Exception {
		FortinetDHCPUtil util = new FortinetDHCPUtil();
		// A null return means success here; the trailing arguments are retries, then timeout,
		// since 2 and 20 come back as retries and timeout.
		assertNull(util.addFortinetDevice(FIREWALL, "fwadmin", "s3cret", 2, 20));
		Map<String, String> stored = util.getFortinetDHCPUserName(FIREWALL);
		assertEquals("fwadmin", stored.get("username"));
		assertEquals("20", stored.get("timeout"));
		assertEquals("2", stored.get("retries"));
		// The map leaves the password out, so the password is checked by querying the table below.
		assertNull(stored.get("password"));

		// Unlike the add call, the order here is timeout, then retries: 30 reads back as the
		// timeout and 3 as the retries.
		assertNull(util.updateFortinetFirewall(FIREWALL, "fwops", "n3w", 30, 3));
		stored = util.getFortinetDHCPUserName(FIREWALL);
		assertEquals("fwops", stored.get("username"));
		assertEquals("30", stored.get("timeout"));
		assertEquals("3", stored.get("retries"));
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT PASSWORD, ADDRINLONG, FortinetDHCP_ID FROM FortinetDHCP WHERE IPADDRESS = ?")) {
			ps.setString(1, FIREWALL);
			ResultSet rs = ps.executeQuery();
			rs.next();
			assertEquals("n3w", rs.getString(1));
			// ADDRINLONG holds the address with one byte per octet, so 127, 0, 0, 61 give
			// 0x7F00003D.
			assertEquals(0x7F00003DL, rs.getLong(2));
			assertEquals(rs.getLong(3), util.getIDForFortinet(FIREWALL));
		}
	}
}
