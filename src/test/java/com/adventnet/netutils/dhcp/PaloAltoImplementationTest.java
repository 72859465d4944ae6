/*
 * Adds a firewall of type 2 through DHCPImplementations.addDHCPServer, using a request whose
 * parameters come from a map: first with a wrong password, then with the right one. It then checks
 * the rows written for it: login and key, scope, pool gap, subnet and address rows. Next it
 * changes what the local XML API serves (a grown second pool and a second lease) and runs the
 * scheduled rescan to see the rows follow. The server reads poolEnd and leases on each request, so
 * changing these fields between calls is how the firewall's state changes.
 */
package com.adventnet.netutils.dhcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;

import com.adventnet.netutils.ipam.DHCPImplementation;
import com.sun.net.httpserver.HttpServer;

import testsupport.TestDb;

/**
 * A Palo Alto firewall added as a DHCP server (type 2, scanned over its XML API, here a local stand-in on
 * 127.0.0.1) is refused with a wrong login; with the right one it is stored with its login and API key, and its
 * interface's DHCP server becomes a scope with its pool gap excluded, a subnet, a reservation and a lease; the
 * scheduled rescan picks up a grown pool and a new lease.
 */
public class PaloAltoImplementationTest {

	private static final String FIREWALL = "127.0.0.1";

	private static String config(int poolEnd) {
		return "<response status=\"success\"><result><interface>"
				+ "<entry name=\"ethernet1/3\"><server><mode>enabled</mode><ip-pool><member>127.77.10.20-127.77.10.60</member><member>127.77.10.80-127.77.10." + poolEnd + "</member></ip-pool>"
				+ "<option><lease><timeout>720</timeout></lease><gateway>127.77.10.1</gateway><subnet-mask>255.255.255.0</subnet-mask></option>"
				+ "<reserved><entry name=\"127.77.10.25\"><mac>00:11:22:33:44:55</mac></entry></reserved></server></entry>"
				+ "</interface></result></response>";
	}

	/**
	 * One committed lease of 127.77.10.host, whose MAC and hostname end in the same number.
	 */
	private static String lease(int host) {
		return "<entry><ip>127.77.10." + host + "</ip><mac>00:aa:bb:cc:dd:" + host + "</mac><hostname>pc" + host + "</hostname><state>committed</state>"
				+ "<leasetime>Mon Dec 14 10:03:52 2026</leasetime></entry>";
	}

	private final StringBuilder leases = new StringBuilder(lease(21));

	private int poolEnd = 99;

	private HttpServer server;

	/**
	 * Holds the firewall address rows that existed before the test, so the clean-up can spare
	 * them; it is null when the test failed before reading them.
	 */
	private List<String> resourcesBefore;

	@After
	public void cleanUp() throws Exception {
		System.clearProperty("netutils.paloalto.scheme");
		System.clearProperty("netutils.paloalto.port");
		if (server != null) {
			server.stop(0);
		}
		Thread.sleep(1000); // the address rows are written by a background queue
		// With resourcesBefore null, only the 127.77.10.x rows are deleted; otherwise rows of the
		// firewall address go too, except those recorded before the test, so an empty list removes
		// every row of 127.0.0.1.
		String ours = "(IPADDRESS LIKE '127.77.10.%'" + (resourcesBefore == null ? ")"
				: " OR IPADDRESS = '" + FIREWALL + "'" + (resourcesBefore.isEmpty() ? "" : " AND RESOURCEID NOT IN (" + String.join(",", resourcesBefore) + ")") + ")");
		// OpUtilsResources goes first because its rows are found through IPResources, which the
		// next statement empties.
		TestDb.sql("DELETE FROM OpUtilsResources WHERE RESOURCEID IN (SELECT RESOURCEID FROM IPResources WHERE " + ours + ")",
				"DELETE FROM IPResources WHERE " + ours,
				"DELETE FROM DHCPServers WHERE ServerAddress = '" + FIREWALL + "'",
				"DELETE FROM PaloAltoFirewallDHCP WHERE IPADDRESS = '" + FIREWALL + "'",
				"DELETE FROM SubNetwork WHERE NETWORKADDRESS = '127.77.10.0'",
				"DELETE FROM TreeGroups WHERE GROUPNAME IN ('127.77.10.0', '" + FIREWALL + "')",
				"DELETE FROM Audit WHERE DESCRIPTION = 'DHCP Server - " + FIREWALL + " added '");
	}

	@Test
	public void firewallAddedAndScannedStoresItsScopeReservationAndLeases() throws Exception {
		resourcesBefore = TestDb.rows("SELECT RESOURCEID FROM IPResources WHERE IPADDRESS = '" + FIREWALL + "'");
		server = PaloAltoDHCPUtilTest.firewall(() -> config(poolEnd), () -> "<response status=\"success\"><result><interface name=\"ethernet1/3\">" + leases + "</interface></result></response>");
		System.setProperty("netutils.paloalto.scheme", "http");
		// FIREWALL carries no port, so the local server's port is passed through this property
		// instead.
		System.setProperty("netutils.paloalto.port", String.valueOf(server.getAddress().getPort()));
		final Map<String, String> params = new HashMap<String, String>();
		params.put("dhcpServerAddress", FIREWALL);
		params.put("dhcpServerType", "2");
		params.put("scanBy", "RestAPI");
		params.put("loginName", "admin");
		params.put("password", "wrong");
		params.put("timeout", "2");
		params.put("retries", "0");
		// Only getParameter is answered, from params, which the test edits between calls; every
		// other request method returns null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : null);

		// A refused login returns the API's message and must leave no server row and no firewall
		// row behind.
		assertEquals("Invalid credentials.", new DHCPImplementations().addDHCPServer(request, "addDHCPServer"));
		assertEquals("[0|0]", TestDb.rows("SELECT (SELECT COUNT(*) FROM DHCPServers WHERE ServerAddress = '" + FIREWALL + "'), (SELECT COUNT(*) FROM PaloAltoFirewallDHCP WHERE IPADDRESS = '" + FIREWALL + "')").toString());

		params.put("password", "secret");
		assertNull(new DHCPImplementations().addDHCPServer(request, "addDHCPServer"));

		assertEquals("[admin|K1]", TestDb.rows("SELECT USERNAME, APIKEY FROM PaloAltoFirewallDHCP WHERE IPADDRESS = '" + FIREWALL + "'").toString());
		String scope = "SELECT s.DHCPScopeID FROM DHCPScopes s JOIN DHCPServers d ON d.DHCPServerID = s.DHCPServerID WHERE d.ServerAddress = '" + FIREWALL + "'";
		// ScopeSize counts pool addresses only: 20–60 is 41 and 80–99 is 20, so 61.
		assertEquals("[127.77.10.0|ethernet1/3|127.77.10.1|720|61]", TestDb.rows("SELECT ScopeAddress, ScopeName, GATEWAY_ADDRESS, LEASE_DURATION, ScopeSize FROM DHCPScopes WHERE DHCPScopeID IN (" + scope + ")").toString());
		String exclusions = "SELECT StartAddress, EndAddress FROM DHCPExclusions WHERE DHCPScopeID IN (" + scope + ")";
		assertEquals("[2135755325|2135755343]", TestDb.rows(exclusions).toString());
		assertEquals("[1]", TestDb.rows("SELECT COUNT(*) FROM SubNetwork WHERE NETWORKADDRESS = '127.77.10.0'").toString());
		String resources = "SELECT AddrInLong - 2135755264, ISRESERVED, ISLEASED, DHCPClientName FROM DHCPResources WHERE (ISLEASED OR ISRESERVED) AND DHCPScopeID IN (" + scope + ") ORDER BY AddrInLong";
		assertEquals("[21|f|t|pc21, 25|t|f|null]", TestDb.rows(resources).toString());
		String pool = "SELECT COUNT(*) FROM DHCPResources WHERE DHCPScopeID IN (" + scope + ")"; // one row per address of the pool, the gap left out
		assertEquals("[61]", TestDb.rows(pool).toString());

		leases.append(lease(22));
		// The second pool now ends at .109, making 80–109 thirty addresses, and a lease of .22 is
		// now served as well.
		poolEnd = 109;
		String row = TestDb.rows("SELECT DHCPServerID FROM DHCPServers WHERE ServerAddress = '" + FIREWALL + "'").get(0);
		new DHCPImplementation().scanAllDHCPServers();
		assertEquals("[21|f|t|pc21, 22|f|t|pc22, 25|t|f|null]", TestDb.rows(resources).toString());
		assertEquals("[2135755325|2135755343]", TestDb.rows(exclusions).toString());
		// 41 + 30 = 71 rows, while the gap between the pools stays the same.
		assertEquals("[71]", TestDb.rows(pool).toString());
		// After the rescan, the server row counts one reservation and two leases.
		assertEquals("[2|1|2]", TestDb.rows("SELECT ScanStatus, ReservedIps, LeasedIps FROM DHCPServers WHERE DHCPServerID = " + row).toString());
	}
}
