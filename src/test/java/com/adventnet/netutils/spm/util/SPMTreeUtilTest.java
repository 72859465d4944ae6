/*
 * Checks how SPMTreeUtil builds the switch tree from SPMTreeGroups and SPMTreeRelation rows. Each
 * test inserts its own groups and switch config through TestDb, sets an admin user on
 * APIThreadLocal, calls SPMTreeUtil, and checks the stored rows or the tree JSON. The four id
 * fields record what a test created, so cleanUp deletes only those rows.
 */
package com.adventnet.netutils.spm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import com.adventnet.me.opmanager.server.util.APIThreadLocal;

import testsupport.TestDb;

/**
 * A switch placed in a group shows in the switch tree as a switch leaf under that group.
 */
public class SPMTreeUtilTest {

	/**
	 * GID of the test's top-level group, stored with PID 0, the tree's root.
	 */
	private String groupId;

	private String configId;

	/**
	 * GID that addNewSwitchInTreeGroup returns for the switch's tree node.
	 */
	private String switchGid;

	private String subGroupId;

	@After
	public void cleanUp() throws Exception {
		// Clears the user set by the test, so a later test on this thread starts with none.
		APIThreadLocal.remove();
		// Deletes the switch node, then the subgroup, then the group, then the config; a null
		// field means the test never created that row and is skipped.
		if (switchGid != null) {
			TestDb.sql("DELETE FROM SPMTreeGroups WHERE GID = " + Long.parseLong(switchGid));
		}
		if (subGroupId != null) {
			TestDb.sql("DELETE FROM SPMTreeGroups WHERE GID = " + subGroupId);
		}
		if (groupId != null) {
			TestDb.sql("DELETE FROM SPMTreeGroups WHERE GID = " + groupId);
		}
		if (configId != null) {
			TestDb.sql("DELETE FROM SPMInputConfig WHERE CONFIG_ID = " + configId);
		}
	}

	@Test
	public void switchAddedToAGroupIsALeafOfThatGroup() throws Exception {
		// the tree reads its display option (StaticProperty SPM_TREE_DISPLAY_OPTION) as schema.sql ships it
		List<String> g = TestDb.rows("INSERT INTO SPMTreeGroups (GROUPNAME) VALUES ('spm-tree-test-group') RETURNING GID");
		groupId = g.get(0);
		// ISLEAF 0 marks the row as a group, not a switch.
		TestDb.sql("INSERT INTO SPMTreeRelation (GID, PID, ISLEAF) VALUES (" + groupId + ", 0, 0)");
		configId = TestDb.rows("INSERT INTO SPMInputConfig (SWITCHNAME, SNMP_VERSION, STATUS) VALUES ('spm-tree-test-switch', 2, 1) RETURNING CONFIG_ID").get(0);

		Properties user = new Properties();
		user.setProperty("USERNAME", "admin");
		APIThreadLocal.set(user);
		switchGid = SPMTreeUtil.addNewSwitchInTreeGroup(Long.valueOf(configId), "spm-tree-test-switch", groupId);
		assertNotNull(switchGid);
		// Expects one row of GID, parent, leaf flag and config: the new node hangs under the
		// group, is a leaf, and maps to the inserted switch config.
		assertEquals("[" + switchGid + "|" + groupId + "|1|" + configId + "]",
				TestDb.rows("SELECT r.GID, r.PID, r.ISLEAF, s.CONFIG_ID FROM SPMTreeRelation r JOIN SPMTreeToSwitch s ON s.GID = r.GID WHERE r.GID = " + switchGid).toString());

		JSONArray tree = SPMTreeUtil.getSPMTreeArray().getJSONArray("TreeArray");
		JSONObject leaf = null;
		JSONObject group = null;
		// The tree is a flat list linked by "parent"; SWITCH_ and SPMGROUP_ prefixes tell switch
		// ids from group ids.
		for (int i = 0; i < tree.length(); i++) {
			JSONObject node = tree.getJSONObject(i);
			if (("SWITCH_" + switchGid).equals(node.getString("id"))) {
				leaf = node;
			} else if (("SPMGROUP_" + groupId).equals(node.getString("id"))) {
				group = node;
			}
		}
		assertNotNull(tree.toString(), leaf);
		assertNotNull(tree.toString(), group);
		assertEquals("SPMGROUP_" + groupId, leaf.getString("parent"));
		assertEquals("switch", leaf.getString("icon"));
		assertEquals("spm-tree-test-switch", leaf.getString("text"));
		assertEquals("spm-tree-test-group", group.getString("text"));
	}

	/** A group is not moved into a group below it: the move is refused and the group keeps its place. */
	@Test
	public void groupIsNotMovedIntoItsOwnSubgroup() throws Exception {
		groupId = TestDb.rows("INSERT INTO SPMTreeGroups (GROUPNAME) VALUES ('spm-tree-test-group') RETURNING GID").get(0);
		TestDb.sql("INSERT INTO SPMTreeRelation (GID, PID, ISLEAF) VALUES (" + groupId + ", 0, 0)");
		subGroupId = TestDb.rows("INSERT INTO SPMTreeGroups (GROUPNAME) VALUES ('spm-tree-test-subgroup') RETURNING GID").get(0);
		// The subgroup sits under the group, so moving the group into it would form a cycle.
		TestDb.sql("INSERT INTO SPMTreeRelation (GID, PID, ISLEAF) VALUES (" + subGroupId + ", " + groupId + ", 0)");

		Properties user = new Properties();
		user.setProperty("USERNAME", "admin");
		APIThreadLocal.set(user);
		// Only getParameter answers: netID names the group being moved, newID the subgroup as
		// target; every other call returns null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> !"getParameter".equals(m.getName()) ? null : "netID".equals(a[0]) ? "SPMGROUP_" + groupId : "newID".equals(a[0]) ? "SPMGROUP_" + subGroupId : null);
		assertNotNull(SPMTreeUtil.updateSpmTreeGroup(request));
		// The group's parent is still 0, so it never left the root.
		assertEquals("[0]", TestDb.rows("SELECT PID FROM SPMTreeRelation WHERE GID = " + groupId).toString());
	}
}
