/*
 * Seeds three logins, one with both roles, one with OPERATOR only and one with none. Each role
 * check wraps a stub request in NFACredentialFilter with a chain that records what
 * NFACredentialThreadLocal reports. After every run it checks that the chain ran once and that
 * UserRole was cleared.
 */
package com.adventnet.netflow.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.credential.NFACredentialThreadLocal;
import java.lang.reflect.Proxy;
import java.security.Principal;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import testsupport.TestDb;

/**
 * The flow module's requests run with the role of the signed-in user: Administrator wins over
 * OPERATOR, a user without a known role gets none, and nothing is left on the thread afterwards.
 */
public class NFACredentialFilterTest {

	@After
	public void removeUsers() throws Exception {
		TestDb.sql("DELETE FROM AaaUser WHERE USER_ID IN (11, 12, 13)", "DELETE FROM AaaRole WHERE ROLE_ID IN (21, 22)");
	}


	/**
	 * AaaUser and AaaRole are emptied whole, so no other user or role can answer for these names.
	 */
	@Before
	public void users() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (String s : new String[] { "DELETE FROM AaaUser", "DELETE FROM AaaRole",
					"INSERT INTO AaaUser (USER_ID) VALUES (11), (12), (13)",
					"INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (11, 11, 'boss'), (12, 12, 'op'), (13, 13, 'nobody')",
					"INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID) VALUES (11, 11), (12, 12), (13, 13)",
					"INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (21, 'OPERATOR'), (22, 'Administrator')",
					"INSERT INTO AaaAuthorizedRole VALUES (11, 21), (11, 22), (12, 21)" }) {
				st.execute(s);
			}
		}
	}

	/**
	 * A dynamic proxy answers getUserPrincipal with the given name and returns null for every
	 * other method.
	 */
	private static HttpServletRequest request(String user) {
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[] { HttpServletRequest.class }, (p, m, a) -> {
			if (m.getName().equals("getUserPrincipal")) {
				return (Principal) () -> user;
			}
			return null;
		});
	}

	/** The role the chain sees for the user: "Administrator", "OPERATOR" or null. */
	private static String roleSeenBy(String user) throws Exception {
		List<String> seen = new ArrayList<>();
		FilterChain chain = (req, res) -> {
			// Administrator is checked first, so a user holding both roles is reported as
			// Administrator.
			seen.add(NFACredentialThreadLocal.isUserRole("Administrator") ? "Administrator"
					: NFACredentialThreadLocal.isUserRole("OPERATOR") ? "OPERATOR" : null);
		};
		// A null response is passed; the chain here does not use it.
		new NFACredentialFilter().doFilter(request(user), null, chain);
		assertEquals("the chain runs once", 1, seen.size());
		assertNull("nothing is left on the thread", NFACredentialThreadLocal.get("UserRole"));
		return seen.get(0);
	}

	@Test
	public void roleOfTheSignedInUser() throws Exception {
		// op has OPERATOR alone; boss has both and must come out as Administrator.
		assertEquals("OPERATOR", roleSeenBy("op"));
		assertEquals("Administrator", roleSeenBy("boss"));
	}

	@Test
	public void userWithoutRoleOrAccountGetsNoRole() throws Exception {
		assertNull(roleSeenBy("nobody"));
		// "stranger" has no login row at all, unlike "nobody", who has a login but no role.
		assertNull(roleSeenBy("stranger"));
		// Checked on the test thread after the filter has returned, where neither the role nor the
		// user id may remain.
		assertFalse(NFACredentialThreadLocal.isUserRole("OPERATOR"));
		assertTrue(NFACredentialThreadLocal.get("UserId") == null);
	}
}
