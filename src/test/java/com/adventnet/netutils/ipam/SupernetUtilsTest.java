/*
 * Checks supernet handling against the database. The test inserts a /24 subnet directly and
 * registers it as a tree leaf. It then adds a /16 supernet through SupernetUtils with a stubbed
 * request and looks up the supernet's tree node. It expects the subnet among the node's inclusive
 * subnets and a CIDR summary, and it expects the supernet row to be gone after delete. tearDown
 * removes each row the steps may have left, keyed by the fixed addresses and the subnet id.
 */
package com.adventnet.netutils.ipam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netutils.fw.util.NetUtilities;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

/**
 * Supernets: a supernet takes in the subnets within its range, shows its summary, and goes when deleted.
 */
public class SupernetUtilsTest {

	/**
	 * Id returned by the subnet insert, which tearDown deletes by. If the insert never ran it
	 * stays null, and the delete with NETID = null matches no row.
	 */
	private Long netId;

	/**
	 * Builds dynamic-proxy stubs. The session answers every getAttribute with "admin". The request
	 * answers getParameter from params and getSession with that session. Every other method
	 * returns null, so calling a method with a primitive return type on either proxy would throw
	 * NullPointerException.
	 */
	private static HttpServletRequest request(Map<String, String> params) {
		HttpSession session = (HttpSession) Proxy.newProxyInstance(SupernetUtilsTest.class.getClassLoader(), new Class[] { HttpSession.class },
				(p, m, a) -> "getAttribute".equals(m.getName()) ? "admin" : null);
		return (HttpServletRequest) Proxy.newProxyInstance(SupernetUtilsTest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
				(p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : "getSession".equals(m.getName()) ? session : null);
	}

	/**
	 * Returns the first column of the first row as a long, or -1 when there is no row. The INSERT
	 * ... RETURNING NETID below uses it to read the new id.
	 */
	private static long query(Statement st, String sql) throws Exception {
		try (ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getLong(1) : -1;
		}
	}

	@After
	public void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM TreeGroups WHERE GROUPNAME IN ('10.98.0.0', 'supernet-test-10.98.1.0')");
			st.execute("DELETE FROM SuperNetwork WHERE NETWORKADDRESS = '10.98.0.0'");
			st.execute("DELETE FROM SubNetwork WHERE NETID = " + netId);
			st.execute("DELETE FROM Audit WHERE TOOL_ID = 'IP_ADDRESS_MANAGER' AND SOURCE_OBJECT = '10.98.0.0'");
		}
	}

	@Test
	public void aSupernetHoldsTheSubnetsInItsRange() throws Exception {
		// The two values of getIPRange are stored as the subnet's HOSTIPSTART and HOSTIPEND.
		long[] range = NetUtilities.getIPRange("10.98.1.0", "255.255.255.0");
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			netId = query(st, "INSERT INTO SubNetwork (NETWORKADDRESS, SUBNETMASKADDRESS, HOSTIPSTART, HOSTIPEND, STATUS) VALUES ('10.98.1.0', '255.255.255.0', "
					+ range[0] + ", " + range[1] + ", 1) RETURNING NETID");
		}
		// The subnet's tree leaf id is kept so it can be compared with the supernet's inclusive
		// subnets.
		String subnetLeaf = IPAMTreeAction.addNewSubnet(netId, "supernet-test-10.98.1.0", "0");
		Map<String, String> params = new HashMap<String, String>();
		params.put("supernetAddress", "10.98.0.0");
		params.put("supernetMask", "255.255.0.0");
		params.put("supernetName", "supernet-test");
		SupernetUtils utils = new SupernetUtils();

		// A null return from addSupernet is the success case checked here.
		assertNull(utils.addSupernet(request(params)));
		String node;
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// The node id is SUPERNET_ followed by the GID that TreeToSuperNet holds for the
			// supernet. If no row matches, query yields -1 and the node becomes SUPERNET_-1.
			node = "SUPERNET_" + query(st, "SELECT t.GID FROM TreeToSuperNet t JOIN SuperNetwork s ON s.SUPERNETID = t.SUPERNETID WHERE s.NETWORKADDRESS = '10.98.0.0'");
		}
		assertEquals(Arrays.asList(subnetLeaf), utils.getInclusiveSubnets(node));
		assertEquals("10.98.0.0/16", utils.getSupernetSummary(node).get("supernetAddress-cidr"));

		utils.deleteSupernet(node, request(params));
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			assertEquals(0, query(st, "SELECT COUNT(*) FROM SuperNetwork WHERE NETWORKADDRESS = '10.98.0.0'"));
		}
	}
}
