/*
 * Exercises IPV6SubnetsUtil against the SUBNET_V6 and IPV6_DETAILS tables. One test nests a /64
 * under a /48, then follows an address's owning prefix and the parent's IS_LEAF flag through add
 * and delete. The other test checks which prefix lengths are valid under the /48. tearDown removes
 * the test's address row and every prefix whose name starts with ipv6-test.
 */
package com.adventnet.netutils.ipv6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

/**
 * IPv6 prefixes: a prefix added under another makes its parent a non-leaf and takes in the addresses it covers;
 * deleting it gives them, and the leaf state, back to the parent.
 */
public class IPV6SubnetsUtilTest {

	/**
	 * Returns the first column of the first row as text, or null when no row matches, so reading a
	 * deleted prefix yields null.
	 */
	private static String value(String sql) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@After
	public void tearDown() throws Exception {
		RelationalAPI.getInstance().execute("DELETE FROM IPV6_DETAILS WHERE IPV6_ADDRESS = '2001:0db8:0077:0001:0000:0000:0000:0005'");
		RelationalAPI.getInstance().execute("DELETE FROM SUBNET_V6 WHERE SUBNET_V6_NAME LIKE 'ipv6-test%'");
	}

	@Test
	public void aChildPrefixTakesItsAddressesAndGivesThemBackWhenDeleted() throws Exception {
		// The address is stored in full, zero-padded form, which the later lookups must match
		// exactly. It lies inside 2001:db8:77:1::/64.
		RelationalAPI.getInstance().execute("INSERT INTO IPV6_DETAILS (IPV6_ADDRESS, STATUS) VALUES ('2001:0db8:0077:0001:0000:0000:0000:0005', 1)");
		String parent = IPV6SubnetsUtil.addPrefix("2001:db8:77::", "ipv6-test", 48, "test prefix", null, Boolean.TRUE);
		// Passing the parent's id nests the child /64 under the /48.
		String child = IPV6SubnetsUtil.addPrefix("2001:db8:77:1::", "ipv6-test-child", 64, null, Long.valueOf(parent), Boolean.TRUE);

		assertFalse(Boolean.parseBoolean(value("SELECT IS_LEAF::text FROM SUBNET_V6 WHERE SUBNET_V6_ID = " + parent)));
		assertEquals(child, value("SELECT SUBNET_V6_ID FROM IPV6_DETAILS WHERE IPV6_ADDRESS = '2001:0db8:0077:0001:0000:0000:0000:0005'"));

		IPV6SubnetsUtil.deletePrefix(child);
		assertEquals(null, value("SELECT SUBNET_V6_ID FROM SUBNET_V6 WHERE SUBNET_V6_ID = " + child));
		assertTrue(Boolean.parseBoolean(value("SELECT IS_LEAF::text FROM SUBNET_V6 WHERE SUBNET_V6_ID = " + parent)));
		assertEquals(parent, value("SELECT SUBNET_V6_ID FROM IPV6_DETAILS WHERE IPV6_ADDRESS = '2001:0db8:0077:0001:0000:0000:0000:0005'"));
	}

	@Test
	public void aPrefixLargerThanItsParentIsNotValidUnderIt() throws Exception {
		String parent = IPV6SubnetsUtil.addPrefix("2001:db8:77::", "ipv6-test", 48, "test prefix", null, Boolean.TRUE);

		assertTrue(IPV6SubnetsUtil.isValidIPV6Subnet("2001:db8:77:1::", 64, parent));
		// A /32 spans more than its /48 parent, so it is rejected, while the /64 inside the parent
		// is accepted.
		assertFalse(IPV6SubnetsUtil.isValidIPV6Subnet("2001:db8:77::", 32, parent));
	}
}
