/*
 * Builds a chain of rows with raw SQL: a role, a user, a login for the user, an account for the
 * login, and a link authorizing that account for the role. It then calls ITOMAAAUtil.deleteRole
 * three times, checking each returned status against the AaaRole row count. The finally block
 * deletes the user and the role even when an assertion fails.
 */
package com.adventnet.me.itom.framework.usermgmnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.Test;

/** A role that a user still has is kept when the central server asks to delete it; once no user has it, it goes. */
public class ITOMAAAUtilRoleTest {

	/**
	 * Reads the first column of the first row as a long; next must be called before reading,
	 * because the cursor starts before the first row.
	 */
	private static long single(Statement st, String sql) throws Exception {
		try (ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	private static long roleRows(long roleId) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			return single(st, "SELECT COUNT(*) FROM AaaRole WHERE ROLE_ID = " + roleId);
		}
	}

	@Test
	public void roleInUseIsKeptAndFreeRoleIsDeleted() throws Exception {
		long roleId;
		long userId;
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// COALESCE turns the maximum of an empty table into 0, so the first id is 1, and with
			// ids up to 41 the new role gets 42. RETURNING gives the new id straight from the
			// insert.
			roleId = single(st, "INSERT INTO AaaRole (ROLE_ID, NAME) SELECT COALESCE(MAX(ROLE_ID), 0) + 1, 'RoleTestOperator' FROM AaaRole RETURNING ROLE_ID");
			userId = single(st, "INSERT INTO AaaUser (USER_ID, FIRST_NAME) SELECT COALESCE(MAX(USER_ID), 0) + 1, 'roletest' FROM AaaUser RETURNING USER_ID");
			long loginId = single(st, "INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) SELECT COALESCE(MAX(LOGIN_ID), 0) + 1, " + userId + ", 'roletest' FROM AaaLogin RETURNING LOGIN_ID");
			long accountId = single(st, "INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID) SELECT COALESCE(MAX(ACCOUNT_ID), 0) + 1, " + loginId + " FROM AaaAccount RETURNING ACCOUNT_ID");
			st.execute("INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID) VALUES (" + accountId + ", " + roleId + ")");
		}
		try {
			// While the account's link to the role exists, deleteRole reports ROLE_IN_USE and the
			// role row must remain.
			assertEquals(ITOMAAAUtil.ROLE_IN_USE, ITOMAAAUtil.deleteRole(roleId, true));
			assertEquals(1L, roleRows(roleId));

			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
				// Removing the only link frees the role for the next deleteRole call.
				st.execute("DELETE FROM AaaAuthorizedRole WHERE ROLE_ID = " + roleId);
			}
			assertEquals(ITOMAAAUtil.ROLE_DELETED, ITOMAAAUtil.deleteRole(roleId, true));
			assertEquals(0L, roleRows(roleId));
			assertNull(ITOMAAAUtil.getRoleName(roleId));
			// A repeated delete of the same id reports ROLE_NOT_FOUND instead of deleting again.
			assertEquals(ITOMAAAUtil.ROLE_NOT_FOUND, ITOMAAAUtil.deleteRole(roleId, true));
		} finally {
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
				// Runs after a failed assertion too, so the test's user and role do not stay in
				// the database.
				st.execute("DELETE FROM AaaUser WHERE USER_ID = " + userId);
				st.execute("DELETE FROM AaaRole WHERE ROLE_ID = " + roleId);
			}
		}
	}
}
