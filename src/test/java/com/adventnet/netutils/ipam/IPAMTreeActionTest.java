/*
 * Creates a nested pair of tree groups with a subnet leaf under the inner one, and checks that
 * lookups from the outer group reach both. It also checks that addNewGroup refuses a second top
 * group of the same name with its localized message. Cleanup finds the group rows by their shared
 * name prefix and the subnet by the NETID kept in netId.
 */
package com.adventnet.netutils.ipam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netutils.fw.i18n.I18nUtil;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

/**
 * IP address tree: groups nest under groups, a subnet becomes a leaf of its group, and the groups and subnets
 * below a group are found through the tree.
 */
public class IPAMTreeActionTest {

	/**
	 * Set only by the first test; when it stays null, the two NETID deletes compare with null and
	 * remove nothing.
	 */
	private Long netId;

	@After
	public void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM TreeGroups WHERE GROUPNAME LIKE 'ipam-tree-test%'");
			st.execute("DELETE FROM TreeToSubNet WHERE NETID = " + netId);
			st.execute("DELETE FROM SubNetwork WHERE NETID = " + netId);
		}
	}

	@Test
	public void groupsAndSubnetsBelowAGroupAreFound() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("INSERT INTO SubNetwork (NETWORKADDRESS, SUBNETMASKADDRESS) VALUES ('10.7.7.0', '255.255.255.0') RETURNING NETID")) {
			rs.next();
			netId = rs.getLong(1);
		}
		// Parent "0" puts the group at the top; each call returns the new group's id, which
		// becomes the parent of the next.
		String top = IPAMTreeAction.createNewTreeNode("ipam-tree-test", "0");
		String child = IPAMTreeAction.createNewTreeNode("ipam-tree-test-child", top);
		String leaf = IPAMTreeAction.addNewSubnet(netId, "ipam-tree-test-10.7.7.0", child);

		assertEquals(Arrays.asList(Long.valueOf(child)), new IPAMTreeAction().getAllChildGroupIDs(top));
		// The subnet hangs under the child group, so finding it from top shows that the lookup
		// goes through nested groups.
		assertEquals(Arrays.asList(netId), IPAMTreeAction.getSubnetIdFromGroup(top));
		ArrayList leaves = new ArrayList(Arrays.asList(new IPAMTreeAction().getNodeIDS(top)));
		assertTrue(leaves.toString(), leaves.contains(leaf));
	}

	@Test
	public void aTopGroupOfTheSameNameIsNotAddedTwice() throws Exception {
		HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpSession.class},
				(p, m, a) -> "getAttribute".equals(m.getName()) ? "admin" : null);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> "getSession".equals(m.getName()) ? session : null);

		// the request thread of the administrator (as the API authentication sets it)
		java.util.Properties user = new java.util.Properties();
		user.setProperty("USERNAME", "admin");
		com.adventnet.me.opmanager.server.util.APIThreadLocal.set(user);
		try {
			// The first add returns null; the second, with the same name, returns the
			// NODE_ALREADY_EXISTS message filled with that name.
			assertNull(new IPAMTreeAction().addNewGroup(request, "ipam-tree-test-top"));
			assertEquals(I18nUtil.getMsg("opu.ipam.NODE_ALREADY_EXISTS", "ipam-tree-test-top"), new IPAMTreeAction().addNewGroup(request, "ipam-tree-test-top"));
		} finally {
			// Removed in finally, so later tests on the same thread do not inherit the admin user.
			com.adventnet.me.opmanager.server.util.APIThreadLocal.remove();
		}
	}
}
