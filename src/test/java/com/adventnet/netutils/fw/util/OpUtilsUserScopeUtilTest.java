/*
 * Tests that a user limited to one group of the address tree sees only that group's subnets. The
 * test creates a user and login with a fixed id and two subnets with the same name. One subnet
 * goes into a new tree group and the other under node "0". "admin" then stores a scope naming only
 * that group for the user. A SubNetwork query filtered to the test name, extended by the scoped
 * user's addIPAMSubnetJoin, must return just the grouped subnet. tearDown removes the scope, user,
 * group and subnet rows.
 */
package com.adventnet.netutils.fw.util;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netutils.ipam.IPAMTreeAction;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/**
 * User scope: the administrator limits a user to one group of the address tree; the subnets that user is
 * shown are those of the group only.
 */
public class OpUtilsUserScopeUtilTest {

	/**
	 * Stays null if the test fails before the insert. The deletes in tearDown then compare USER_ID
	 * to null, which in SQL matches no row.
	 */
	private Long userId;
	/**
	 * NETIDs of the two test subnets. Index 0 is the one placed in the group.
	 */
	private final Long[] netIds = new Long[2];

	/**
	 * Reads the first column of the first row as a long. The result of rs.next is not checked, so
	 * the query must return a row.
	 */
	private static long id(Statement st, String sql) throws Exception {
		try (ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@After
	public void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM OpUUserScopeSettings WHERE USER_ID = " + userId);
			st.execute("DELETE FROM OpUUserScopeForGroup WHERE USER_ID = " + userId);
			st.execute("DELETE FROM OpUUserScopeForDevice WHERE USER_ID = " + userId);
			st.execute("DELETE FROM AaaUser WHERE USER_ID = " + userId);
			// Matches by prefix so the group created from the name "user-scope-test" is removed.
			st.execute("DELETE FROM TreeGroups WHERE GROUPNAME LIKE 'user-scope-test%'");
			st.execute("DELETE FROM SubNetwork WHERE SUBNET_NAME = 'user-scope-test'");
		}
	}

	@Test
	public void aScopedUserSeesOnlyTheSubnetsOfItsGroups() throws Exception {
		String group;
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// The login below reuses this id as LOGIN_ID. Its name "user-scope-test" is the same
			// name later handed to OpUtilsUserScopeUtil as the viewing user.
			userId = id(st, "INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (990201, 'user-scope-test') RETURNING USER_ID");
			st.execute("INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (" + userId + ", " + userId + ", 'user-scope-test')");
			for (int i = 0; i < 2; i++) {
				netIds[i] = id(st, "INSERT INTO SubNetwork (NETWORKADDRESS, SUBNET_NAME) VALUES ('10.97." + i + ".0', 'user-scope-test') RETURNING NETID");
			}
		}
		group = IPAMTreeAction.createNewTreeNode("user-scope-test", "0");
		// Only the first subnet joins the new group. The second goes under "0", outside the scope.
		IPAMTreeAction.addNewSubnet(netIds[0], "user-scope-test-10.97.0.0", group);
		IPAMTreeAction.addNewSubnet(netIds[1], "user-scope-test-10.97.1.0", "0");
		Properties scope = new Properties();
		scope.put("ipamstnoptions", "2");
		scope.put("spmstnoptions", "1");
		// The group id returned by createNewTreeNode is the one group the scope allows.
		scope.put("ipamgroups", group);

		new OpUtilsUserScopeUtil("admin").updateUserScope(scope, userId);

		SelectQuery query = new SelectQueryImpl(new Table("SubNetwork"));
		query.addSelectColumn(new Column("SubNetwork", "*"));
		query.setCriteria(new Criteria(new Column("SubNetwork", "SUBNET_NAME"), "user-scope-test", QueryConstants.EQUAL));
		// Without the added join both subnets would match the criterion. With it, only netIds[0]
		// is left, hence a size of 1 and that NETID.
		DataObject seen = DataAccess.get(new OpUtilsUserScopeUtil("user-scope-test").addIPAMSubnetJoin(query));
		assertEquals(1, seen.size("SubNetwork"));
		assertEquals(netIds[0], seen.getFirstRow("SubNetwork").get("NETID"));
	}
}
