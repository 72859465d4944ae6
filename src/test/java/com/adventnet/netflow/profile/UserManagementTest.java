/*
 * Builds four users over the Aaa tables and checks UserManagement's user list and RADIUS lookup.
 * The before-method empties AaaUser and inserts users 31 to 34 with logins, accounts and active
 * status; only 31 and 32 get an auth method. The after-method deletes those users.
 */
package com.adventnet.netflow.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import testsupport.TestDb;

/**
 * The flow module lists its users by name with how they sign in, leaving out the NOC details
 * user and, when asked, the reporting user of the central server.
 */
public class UserManagementTest {

	@After
	public void removeUsers() throws Exception {
		TestDb.sql("DELETE FROM AaaUser WHERE USER_ID IN (31, 32, 33, 34)");
	}


	@Before
	public void users() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (String s : new String[] { "DELETE FROM AaaUser",
					"INSERT INTO AaaUser (USER_ID, FIRST_NAME, DESCRIPTION) VALUES (31, 'carol', 'ops'), (32, 'bob', 'net'), (33, 'noc', 'NOC_USERDetails'), (34, 'csreporter', 'cs')",
					"INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (31, 31, 'carol'), (32, 32, 'bob'), (33, 33, 'noc'), (34, 34, 'csreporter')",
					"INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID) VALUES (31, 31), (32, 32), (33, 33), (34, 34)",
					"INSERT INTO AaaAccountStatus VALUES (31, 'ACTIVE'), (32, 'ACTIVE'), (33, 'ACTIVE'), (34, 'ACTIVE')",
					"INSERT INTO AaaUserProperty VALUES (32, 'AUTH_METHOD', 'radius'), (31, 'AUTH_METHOD', 'local')" }) {
				st.execute(s);
			}
		}
	}

	private static List<String> names(List users) {
		List<String> l = new ArrayList<>();
		for (Object o : users) {
			User u = (User) o;
			// Turns each User into name:authType so that order and sign-in method are compared in
			// one list.
			l.add(u.getName() + ":" + u.getAuthType());
		}
		return l;
	}

	@Test
	public void listsUsersByNameWithTheirSignIn() {
		UserManagement um = new UserManagement();
		// the query sorts on the name, descending
		assertEquals(List.of("csreporter:local", "carol:local", "bob:radius"), names(um.getUsersList(-1, false)));
		// noc, whose description is NOC_USERDetails, is never listed, and csreporter shows local
		// with no auth method row. With true, csreporter is also left out. An id of 31 limits the
		// list to that user, while -1 lists them all.
		assertEquals(List.of("carol:local", "bob:radius"), names(um.getUsersList(-1, true)));
		assertEquals(List.of("carol:local"), names(um.getUsersList(31, false)));
	}

	@Test
	public void radiusUserIsKnownByItsLogin() {
		UserManagement um = new UserManagement();
		// bob's property is radius and carol's is local; the check goes by login name.
		assertTrue(um.isRadiusUser("bob"));
		assertFalse(um.isRadiusUser("carol"));
	}
}
