/*
 * Checks performRestApiValidation against a real user, login, account and role in the database,
 * with the user's id put into APIThreadLocal. Each case builds an APIOperation that differs only
 * in its permissions, restricting permissions and scope parameters, and sends it with a proxy
 * request. refusal turns the outcome into null for a pass or the IAMSecurityException error code
 * for a refusal. cleanUp deletes the rows by name and clears the thread local. The test also calls
 * cleanUp first, so rows left by an interrupted run do not clash with the new inserts.
 */
package com.adventnet.me.itom.framework.restapi;

import static org.junit.Assert.assertEquals;

import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * A REST API call runs only when the user's roles grant one of the operation's permissions, none of
 * its restricting permissions, and pass the scope check of each scope parameter the call gives.
 */
public class RestAPIFWUtilTest {

	/**
	 * Subquery giving the ids of this class's users, reused by the deletes of the login and
	 * account rows tied to them.
	 */
	private static final String USERS = "(SELECT USER_ID FROM AaaUser WHERE FIRST_NAME = 'restfw-op')";

	@After
	public void cleanUp() throws Exception {
		APIThreadLocal.remove();
		// Deletes run in dependency order: role grants and accounts first, then logins and users,
		// and the role last.
		TestDb.sql("DELETE FROM AaaAuthorizedRole WHERE ROLE_ID IN (SELECT ROLE_ID FROM AaaRole WHERE NAME = 'RestFwOperator')",
				"DELETE FROM AaaAccount WHERE LOGIN_ID IN (SELECT LOGIN_ID FROM AaaLogin WHERE USER_ID IN " + USERS + ")",
				"DELETE FROM AaaLogin WHERE USER_ID IN " + USERS, "DELETE FROM AaaUser WHERE FIRST_NAME = 'restfw-op'",
				"DELETE FROM AaaRole WHERE NAME = 'RestFwOperator'");
	}

	@Test
	public void permissionsRestrictionsAndScopeDecide() throws Exception {
		cleanUp();
		// Each id is the table's current maximum plus one, or 1 on an empty table through
		// COALESCE, and RETURNING hands it to the next insert; for example, a largest USER_ID of
		// 41 gives the new user 42.
		String userId = TestDb.rows("INSERT INTO AaaUser (USER_ID, FIRST_NAME) SELECT COALESCE(MAX(USER_ID), 0) + 1, 'restfw-op' FROM AaaUser RETURNING USER_ID").get(0);
		String loginId = TestDb.rows("INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) SELECT COALESCE(MAX(LOGIN_ID), 0) + 1, " + userId + ", 'restfw-op' FROM AaaLogin RETURNING LOGIN_ID").get(0);
		String accountId = TestDb.rows("INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID) SELECT COALESCE(MAX(ACCOUNT_ID), 0) + 1, " + loginId + " FROM AaaAccount RETURNING ACCOUNT_ID").get(0);
		String roleId = TestDb.rows("INSERT INTO AaaRole (ROLE_ID, NAME) SELECT COALESCE(MAX(ROLE_ID), 0) + 1, 'RestFwOperator' FROM AaaRole RETURNING ROLE_ID").get(0);
		// The account's only role is RestFwOperator, the name that the permission sets below
		// include or leave out.
		TestDb.sql("INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID) VALUES (" + accountId + ", " + roleId + ")");
		Map<String, Object> details = new HashMap<String, Object>();
		// The user id goes in as the string that RETURNING gave, under the key USERID.
		details.put("USERID", userId);
		APIThreadLocal.set(details);

		// Permission maps keyed by 0. adminOnly lacks the user's role and is refused. operators
		// includes it and passes. Passing the same set as restricting permissions refuses the call
		// even though the permissions match.
		Map<Integer, Set<String>> adminOnly = Map.of(0, Set.of("RestFwAdmin"));
		Map<Integer, Set<String>> operators = Map.of(0, Set.of("RestFwAdmin", "RestFwOperator"));
		assertEquals("AUTHORIZATION_FAILED", refusal(operation(adminOnly, null, null), Map.of()));
		assertEquals(null, refusal(operation(operators, null, null), Map.of()));
		assertEquals("AUTHORIZATION_FAILED", refusal(operation(operators, operators, null), Map.of()));
		// a scope parameter whose validator the scope handler lacks refuses the value, when the call gives one
		Map<String, String> scope = Map.of("widgetID", "noSuchValidator");
		// With no widgetID in the call the scope check has nothing to refuse and the call passes;
		// with widgetID=5 it is refused.
		assertEquals(null, refusal(operation(operators, null, scope), Map.of()));
		assertEquals("AUTHORIZATION_FAILED", refusal(operation(operators, null, scope), Map.of("widgetID", "5")));
	}

	/**
	 * Module, path and method name are fixed, so each case differs only in the three maps passed
	 * in.
	 */
	private static APIOperation operation(Map<Integer, Set<String>> permissions, Map<Integer, Set<String>> restricting, Map<String, String> scope) {
		return new APIOperation("GENERAL", "/restfw", "getThings", true, "false", scope, permissions, restricting, null);
	}

	/**
	 * Returns null when validation returns normally and the error code when it throws
	 * IAMSecurityException; any other exception propagates and fails the test.
	 */
	private static String refusal(APIOperation operation, Map<String, String> params) {
		try {
			RestAPIFWUtil.getInstance().performRestApiValidation(request("/api/json/restfw/getThings", params), null, operation);
			return null;
		} catch (IAMSecurityException e) {
			return e.getErrorCode();
		}
	}

	/**
	 * The request proxy answers only the listed methods and returns null for all others.
	 * Attributes live in a map seeded with ZSEC_REQUEST_PATH, so values set during validation can
	 * be read back. The session proxy returns null for every call.
	 */
	private static HttpServletRequest request(String uri, Map<String, String> params) {
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("ZSEC_REQUEST_PATH", uri);
		HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] { HttpSession.class }, (p, m, a) -> null);
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[] { HttpServletRequest.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getRequestURI":
				return uri;
			case "getContextPath":
				return "";
			case "getRemoteAddr":
				return "127.0.0.1";
			case "getParameter":
				return params.get(a[0]);
			case "getParameterNames":
				return Collections.enumeration(params.keySet());
			case "getAttribute":
				return attributes.get(a[0]);
			case "setAttribute":
				attributes.put((String) a[0], a[1]);
				return null;
			case "getSession":
				return session;
			default:
				return null;
			}
		});
	}
}
