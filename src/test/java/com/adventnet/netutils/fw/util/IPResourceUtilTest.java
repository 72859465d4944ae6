/*
 * Tests two IPResourceUtil lookups: from addresses to their stored MAC, and from a MAC to its
 * address rows. The test stores two addresses with different MACs through add and queries both
 * ways. cleanUp removes whatever rows were created.
 */
package com.adventnet.netutils.fw.util;

import static org.junit.Assert.assertEquals;

import java.util.Iterator;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import testsupport.TestDb;

/**
 * The address manager's lookups: the MAC of given addresses, the address rows of a MAC.
 */
public class IPResourceUtilTest {

	/**
	 * Null until add returns, so cleanUp skips ids that were never created when a test fails
	 * early.
	 */
	private String id1;

	private String id2;

	@After
	public void cleanUp() throws Exception {
		for (String id : new String[] {id1, id2}) {
			if (id != null) {
				// Deletes the address row first, then the resource row that shares its RESOURCEID.
				TestDb.sql("DELETE FROM IPResources WHERE RESOURCEID = " + id, "DELETE FROM OpUtilsResources WHERE RESOURCEID = " + id);
			}
		}
	}

	/**
	 * Inserts a resource row with default values, takes its generated RESOURCEID, and reuses that
	 * id for the IPResources row with status 1.
	 */
	private static String add(String ip, String mac) throws Exception {
		String id = TestDb.rows("INSERT INTO OpUtilsResources DEFAULT VALUES RETURNING RESOURCEID").get(0);
		TestDb.sql("INSERT INTO IPResources (RESOURCEID, IPADDRESS, MACADDRESS, STATUS) VALUES (" + id + ", '" + ip + "', '" + mac + "', 1)");
		return id;
	}

	@Test
	public void macOfAnAddressAndAddressesOfAMac() throws Exception {
		id1 = add("10.253.7.1", "00:aa:bb:cc:dd:01");
		id2 = add("10.253.7.2", "00:aa:bb:cc:dd:02");

		Map ipMac = IPResourceUtil.getIPMac(new String[] {"10.253.7.2", "10.253.7.9"});
		assertEquals(1, ipMac.size());
		assertEquals("00:aa:bb:cc:dd:02", ipMac.get("10.253.7.2"));

		// Only the row of the first MAC matches. The second assertion below checks that exactly
		// one row comes back.
		DataObject byMac = IPResourceUtil.getIPDOForMac("00:aa:bb:cc:dd:01");
		Iterator rows = byMac.getRows("IPResources");
		assertEquals("10.253.7.1", ((Row) rows.next()).get("IPADDRESS"));
		assertEquals(false, rows.hasNext());
	}
}
