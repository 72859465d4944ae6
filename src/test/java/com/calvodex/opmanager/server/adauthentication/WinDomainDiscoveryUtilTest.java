/*
 * Sets up an Active Directory domain record through WinDomainDiscoveryUtil with automatic sign-in
 * for all users. It then follows a domain user's first sign-in through to the database rows it
 * creates, and removes them again. The helpers reach the database directly through RelationalAPI:
 * roleId finds or creates a role, value reads one value, and request fakes a servlet request. Each
 * test calls domain() first, which clears whatever an earlier run left for the domain, and each
 * test ends by deleting the domain; @After removes only the two business views.
 */
package com.calvodex.opmanager.server.adauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.server.util.MickeyLiteUtil;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import org.junit.After;
import org.junit.Test;

/**
 * A domain whose users all sign in automatically: its first sign-in creates the local user with the domain's role,
 * time zone and modules; removing the domain removes its users.
 */
public class WinDomainDiscoveryUtilTest {

	private static final String DOMAIN = "ADTEST.LOCAL";

	/**
	 * Returns the ID of the named role, inserting the role when no row has that name; RETURNING
	 * hands back the generated ID from the same statement.
	 */
	private static long roleId(String name) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection()) {
			try (PreparedStatement ps = c.prepareStatement("SELECT ROLE_ID FROM AaaRole WHERE NAME = ?")) {
				ps.setString(1, name);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						return rs.getLong(1);
					}
				}
			}
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO AaaRole (NAME) VALUES (?) RETURNING ROLE_ID")) {
				ps.setString(1, name);
				try (ResultSet rs = ps.executeQuery()) {
					rs.next();
					return rs.getLong(1);
				}
			}
		}
	}

	/**
	 * Runs a query with one bound parameter and returns the first column of the first row as text,
	 * or null when there is no row.
	 */
	private static String value(String sql, Object param) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setObject(1, param);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	private static HttpServletRequest request() {
		Map<String, Object> attributes = new HashMap<>();
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getRemoteAddr":
						return "127.0.0.1";
					case "setAttribute":
						return attributes.put((String) args[0], args[1]);
					case "getAttribute":
						return attributes.get(args[0]);
					default:
						return null;
					}
				});
	}

	/** The domain, its users all signing in automatically with the Operator role. */
	private static WinDomainDiscoveryUtil domain() throws Exception {
		long operator = roleId("Operator");
		// bvRestricted and Administrator must exist so the assertions below can look them up by
		// name. The roles are loaded only after all three are in place.
		roleId("bvRestricted");
		roleId("Administrator");
		ITOMAAAUtil.loadRolesAndPermissions();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Removes the domain and its users left by an earlier failed run, then recreates the
			// two business views with fixed IDs.
			st.execute("DELETE FROM ActiveDirectoryInfo WHERE DEFAULTDOMAIN = '" + DOMAIN + "'");
			st.execute("DELETE FROM AaaUser WHERE USER_ID IN (SELECT USER_ID FROM AaaLogin WHERE DOMAINNAME = '" + DOMAIN + "')");
			st.execute("DELETE FROM BusinessViewDetails WHERE ID IN (991441, 991442)");
			st.execute("INSERT INTO BusinessViewDetails (ID, NAME, GROUPNAME) VALUES (991441, 'adtest1_bview.netmap', 'adtest1_bv'), (991442, 'adtest2_bview.netmap', 'adtest2_bv')");
		}
		WinDomainDiscoveryUtil util = WinDomainDiscoveryUtil.getInstance();
		Map params = new HashMap();
		// The name is given in lower case, while the lookups below use ADTEST.LOCAL.
		params.put("domainName", "adtest.local");
		params.put("domainController", "127.0.0.1");
		params.put("port", "389");
		params.put("autoLogin", "Enable");
		params.put("loginType", WinDomainDiscoveryUtil.ALL_USERS);
		params.put("privilege", operator);
		params.put("timezone", "UTC");
		params.put("modulesAllowed", Arrays.asList("OpManager", "NCM"));
		// These two view IDs give the new user two business-view mappings and the bvRestricted
		// role.
		params.put("bvIds", "991441,991442");
		assertTrue(util.addDomainDetails(params));
		assertTrue(util.getAutoLoginInfo(DOMAIN));
		return util;
	}

	@After
	public void removeViews() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM BusinessViewDetails WHERE ID IN (991441, 991442)");
		}
	}

	@Test
	public void firstSignInCreatesTheUserAndRemovingTheDomainRemovesIt() throws Exception {
		WinDomainDiscoveryUtil util = domain();

		assertEquals("success", util.createADUser(null, DOMAIN, "bob", request(), null, null));
		Long userId = MickeyLiteUtil.getUserId("bob", DOMAIN);
		assertNotNull(userId);
		assertEquals("Operator", value("SELECT r.NAME FROM AaaLogin l JOIN AaaAccount a ON a.LOGIN_ID = l.LOGIN_ID JOIN AaaAuthorizedRole ar ON ar.ACCOUNT_ID = a.ACCOUNT_ID"
				+ " JOIN AaaRole r ON r.ROLE_ID = ar.ROLE_ID WHERE r.NAME = 'Operator' AND l.USER_ID = ?", userId));
		// the business views of the domain limit the new user to them
		assertEquals("bvRestricted", value("SELECT r.NAME FROM AaaLogin l JOIN AaaAccount a ON a.LOGIN_ID = l.LOGIN_ID JOIN AaaAuthorizedRole ar ON ar.ACCOUNT_ID = a.ACCOUNT_ID"
				+ " JOIN AaaRole r ON r.ROLE_ID = ar.ROLE_ID WHERE r.NAME = 'bvRestricted' AND l.USER_ID = ?", userId));
		// configuration management's "Administrator" (all devices) is no role to grant
		assertNull(value("SELECT r.NAME FROM AaaLogin l JOIN AaaAccount a ON a.LOGIN_ID = l.LOGIN_ID JOIN AaaAuthorizedRole ar ON ar.ACCOUNT_ID = a.ACCOUNT_ID"
				+ " JOIN AaaRole r ON r.ROLE_ID = ar.ROLE_ID WHERE r.NAME = 'Administrator' AND l.USER_ID = ?", userId));
		assertEquals("2", value("SELECT count(*) FROM USERTOBUSINESSVIEWMAPPINGS m JOIN AaaLogin l ON l.LOGIN_ID = m.LOGIN_ID WHERE l.USER_ID = ?", userId));
		assertEquals("UTC", value("SELECT ZONE_ID FROM User_TZone WHERE USER_ID = ?", userId));
		assertTrue(util.isAutoLoginUser(userId));
		// modulesAllowed listed OpManager and NCM, so MODULE_NCM is true, and NFA, which was not
		// listed, is false.
		assertEquals("true", value("SELECT PROP_VALUE FROM AaaUserProperty WHERE PROP_NAME = 'MODULE_NCM' AND USER_ID = ?", userId));
		assertEquals("false", value("SELECT PROP_VALUE FROM AaaUserProperty WHERE PROP_NAME = 'MODULE_NFA' AND USER_ID = ?", userId));
		// a second sign-in finds the user there already
		assertEquals("webclient.login.adgrouplogin.failedcreate", util.createADUser(null, DOMAIN, "bob", request(), null, null));

		// Deleting the domain also deletes its users, as the null user ID below shows.
		assertTrue(util.deleteSingleDomain(DOMAIN, request()));
		assertNull(MickeyLiteUtil.getUserId("bob", DOMAIN));
		assertNull(value("SELECT AD_ID FROM ActiveDirectoryInfo WHERE DEFAULTDOMAIN = ?", DOMAIN));
	}

	@Test
	public void signInOfANewDomainUserNeedsALicence() throws Exception {
		WinDomainDiscoveryUtil util = domain();
		HttpServletRequest signIn = request();
		// The instance initializer fills the authenticator's fields for the user carol and hands
		// it the same fake request whose attributes are read afterwards.
		ITOMLDAPAuthenticator authenticator = new ITOMLDAPAuthenticator() {
			{
				loginName = "carol";
				domainName = DOMAIN;
				request = signIn;
			}
		};
		// The refusal is recorded on the request as login_AD_status UserCountReached, and carol is
		// never created.
		assertFalse(authenticator.postAuthValidation(null, "127.0.0.1", DOMAIN, "carol", "pw", null));
		assertEquals("UserCountReached", signIn.getAttribute("login_AD_status"));
		assertNull(MickeyLiteUtil.getUserId("carol", DOMAIN));
		assertTrue(util.deleteSingleDomain(DOMAIN, signIn));
	}
}
