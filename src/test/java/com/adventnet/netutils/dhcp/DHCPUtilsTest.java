/*
 * Checks against the test database that addNotScannedResourcesToDB fills a scope's address rows
 * from the scope's stored start and end, marking the addresses in the scan's reserved list. It
 * also checks that deleteDHCPScope removes a scope, found by address, together with those rows,
 * and that updateLeaseCount recomputes each scope's leased and reserved counters from its address
 * rows. Each test inserts its own server row and keeps its id in a field, so the shared clean-up
 * can delete it.
 */
package com.adventnet.netutils.dhcp;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * A scope the scan did not walk gets one address row per address of its range, the reserved ones marked;
 * deleting the scope removes it with its addresses.
 */
public class DHCPUtilsTest {

	private static final long START = 184418304L; // 10.254.0.0

	/**
	 * Set first thing in each test so the clean-up runs even when an assertion fails; it stays
	 * null if that insert fails, and then nothing is deleted.
	 */
	private String serverId;

	@After
	public void cleanUp() throws Exception {
		if (serverId != null) {
			TestDb.sql("DELETE FROM DHCPServers WHERE DHCPServerID = " + serverId);
		}
	}

	@Test
	public void unscannedScopeGetsItsAddressesAndIsDeletedWithThem() throws Exception {
		serverId = TestDb.rows("INSERT INTO DHCPServers (ServerAddress) VALUES ('dhcp-utils-test') RETURNING DHCPServerID").get(0);
		// The scope spans START through START + 9, which is ten addresses and matches its
		// ScopeSize of 10.
		String scopeId = TestDb.rows("INSERT INTO DHCPScopes (DHCPServerID, ScopeAddress, SubNetMask, ScopeState, StartAddrInLong, EndAddrInLong, ScopeSize)"
				+ " VALUES (" + serverId + ", '10.254.0.0', '255.255.255.0', 'opu.common.ENABLED', " + START + ", " + (START + 9) + ", 10) RETURNING DHCPScopeID").get(0);

		Properties reserved = new Properties();
		reserved.put("Reserved_AddrInLong", Long.valueOf(START + 2));
		reserved.put("mac", "00:11:22:33:44:55");
		// The scan result is matched to the stored scope by Scope_Address, so it must equal the
		// ScopeAddress inserted above; its Reserved_List holds one reservation, at START + 2.
		Properties scope = new Properties();
		scope.put("Scope_Address", "10.254.0.0");
		scope.put("Reserved_List", new ArrayList<Properties>(Arrays.asList(reserved)));
		List<Properties> scanned = new ArrayList<Properties>();
		scanned.add(scope);

		new DHCPUtils().addNotScannedResourcesToDB(Long.parseLong(serverId), scanned);
		// Each row reads COUNT|SUM: one address row for each of the ten addresses in the range,
		// and exactly one of them reserved.
		assertEquals("[10|1]", TestDb.rows("SELECT COUNT(*), SUM(CASE WHEN ISRESERVED THEN 1 ELSE 0 END) FROM DHCPResources WHERE DHCPScopeID = " + scopeId).toString());
		assertEquals("[" + (START + 2) + "]", TestDb.rows("SELECT AddrInLong FROM DHCPResources WHERE ISRESERVED AND DHCPScopeID = " + scopeId).toString());

		Hashtable<String, Long> scopes = new Hashtable<String, Long>();
		scopes.put("10.254.0.0", Long.valueOf(scopeId));
		new DHCPUtils().deleteDHCPScope(scopes);
		assertEquals("[0|0]", TestDb.rows("SELECT (SELECT COUNT(*) FROM DHCPScopes WHERE DHCPScopeID = " + scopeId + "), (SELECT COUNT(*) FROM DHCPResources WHERE DHCPScopeID = " + scopeId + ")").toString());
	}

	/**
	 * Inserts a ten-address scope under the current server with preset LeasedIPs and ReservedIPs,
	 * so a test can see whether updateLeaseCount overwrites them.
	 */
	private String scopeWithCounts(String address, long start, int leased, int reserved) throws Exception {
		return TestDb.rows("INSERT INTO DHCPScopes (DHCPServerID, ScopeAddress, SubNetMask, ScopeState, StartAddrInLong, EndAddrInLong, ScopeSize, LeasedIPs, ReservedIPs)"
				+ " VALUES (" + serverId + ", '" + address + "', '255.255.255.0', 'opu.common.ENABLED', " + start + ", " + (start + 9) + ", 10, " + leased + ", " + reserved + ") RETURNING DHCPScopeID").get(0);
	}

	@Test
	public void leaseCountsOfAScopeWithoutLeasesOrReservationsAreResetToZero() throws Exception {
		serverId = TestDb.rows("INSERT INTO DHCPServers (ServerAddress) VALUES ('dhcp-utils-test') RETURNING DHCPServerID").get(0);
		String leasedScope = scopeWithCounts("10.254.0.0", START, 3, 2);
		String emptyScope = scopeWithCounts("10.254.1.0", START + 256, 5, 1);
		TestDb.sql("INSERT INTO DHCPResources (DHCPScopeID, AddrInLong, ISLEASED) VALUES (" + leasedScope + ", " + (START + 1) + ", TRUE)");

		new DHCPUtils().updateLeaseCount(Long.valueOf(serverId));
		// The counters come from the address rows, not from the stored values: the first scope has
		// one leased row and no reserved one, so 3|2 becomes 1|0, and the second has no rows, so
		// 5|1 becomes 0|0.
		assertEquals("[1|0, 0|0]", TestDb.rows("SELECT LeasedIPs, ReservedIPs FROM DHCPScopes WHERE DHCPScopeID IN (" + leasedScope + ", " + emptyScope + ") ORDER BY DHCPScopeID").toString());
	}
}
