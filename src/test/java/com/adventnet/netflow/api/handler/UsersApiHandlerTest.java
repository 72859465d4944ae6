/*
 * Creates two active users named t3b-ann and t3b-bob, registers an API key for ann in the user
 * cache, then lists the users by that key. The names are prefixed t3b- so that other users in the
 * database can be filtered out of the result. The assignPass flag of every listed user is checked
 * to follow the caller's all-modules setting.
 */
package com.adventnet.netflow.api.handler;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.sql;

import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.me.opmanager.server.util.UserCacheUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.After;
import org.junit.Test;

/**
 * The flow module lists the users for the caller of an API key: local users may get a new password from a caller with
 * all modules, from a caller without them none may.
 */
public class UsersApiHandlerTest {

	/**
	 * Also called at the start of the test, so rows left by a failed earlier run do not clash with
	 * the inserts.
	 */
	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM AaaUser WHERE USER_ID IN (9821, 9822)");
	}

	/** The caller's API cache entry, as UserCacheUtil keeps it. */
	private static void caller(String key, boolean allModules) {
		// The key is bound to user 9821 with the Operator role; across the two calls only the key
		// and the all-modules flag change.
		OpManagerAPICache cache = new OpManagerAPICache();
		cache.setAPIKey(key);
		cache.setUserId(9821L);
		cache.setLoginId(9821L);
		cache.setUserName("t3b-ann");
		cache.setUserRole(List.of("Operator"));
		cache.setIsAllModulesEnabled(allModules);
		UserCacheUtil.getInstance().updateUserSpecificCache(cache);
	}

	/**
	 * Keeps only the t3b- users and puts them in a TreeMap, so the string is sorted by name
	 * whatever order getAllUsers returns.
	 */
	private static String listed(String key) throws Exception {
		ArrayList users = UsersApiHandler.getInstance().getAllUsers(key);
		Map<String, String> seen = new TreeMap<>();
		for (Object o : users) {
			HashMap u = (HashMap) o;
			if (String.valueOf(u.get("uName")).startsWith("t3b-")) {
				seen.put((String) u.get("uName"), u.get("uID") + "|" + u.get("assignPass"));
			}
		}
		return seen.toString();
	}

	@Test
	public void listsTheUsers() throws Exception {
		cleanUp();
		for (long id : new long[] { 9821, 9822 }) {
			String name = id == 9821 ? "t3b-ann" : "t3b-bob";
			sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME, DESCRIPTION) VALUES (" + id + ", '" + name + "', 'Operator')",
					"INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (" + id + ", " + id + ", '" + name + "')",
					"INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID) VALUES (" + id + ", " + id + ")",
					"INSERT INTO AaaAccountStatus (ACCOUNT_ID, STATUS) VALUES (" + id + ", 'ACTIVE')");
		}
		// Two different keys are used, so each lookup reads its own cache entry rather than an
		// updated one.
		caller("t3b-key-1", true);
		assertEquals("{t3b-ann=9821|true, t3b-bob=9822|true}", listed("t3b-key-1"));
		caller("t3b-key-2", false);
		assertEquals("{t3b-ann=9821|false, t3b-bob=9822|false}", listed("t3b-key-2"));
	}
}
