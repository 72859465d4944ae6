/*
 * Checks that APIDBUtil.isAuthorisedDevices, for a request user set on APIThreadLocal, accepts
 * only devices of the business views mapped to that user's login. bvUser seeds the devices, role,
 * user, login, account, two views and the mapping, then sets the user. cleanUp removes the rows
 * and the thread-local user.
 */
package com.adventnet.me.opmanager.server.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.server.util.APIThreadLocal;

import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/** A user restricted to business views reaches through the API only the devices (and their interfaces) of the views given to the login. */
public class APIDBUtilBVScopeTest {

	@After
	public void cleanUp() throws Exception {
		// Clears the request user so later code on this thread does not run as bvscope.
		APIThreadLocal.remove();
		TestDb.sql("DELETE FROM AaaUser WHERE USER_ID = 991402", "DELETE FROM AaaRole WHERE ROLE_ID = 991402",
				"DELETE FROM BusinessViewDetails WHERE ID IN (991402, 991403)", "DELETE FROM GroupTable WHERE NAME = 'bvScopeTest_bv'",
				"DELETE FROM ManagedObject WHERE NAME LIKE 'bvScopeTest%'");
	}

	/** Makes bvscope, given the view bvScopeTest (device bvScopeTest-a) but not bvScopeOther, the user of the request; cleanUp removes it. */
	public static void bvUser() throws Exception {
		// Only bvScopeTest-a is a member of the user's view; the interface has it as parent, and
		// bvScopeTest-b sits in no view of the user. The role is added only if no bvRestricted
		// role exists, and MIN(ROLE_ID) picks that role however it came to be.
		TestDb.sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, PARENTKEY) VALUES (991402, 'bvScopeTest-a', 'Node', NULL), (991403, 'bvScopeTest-b', 'Node', NULL), (991404, 'bvScopeTest-a-if1', 'Interface', 'bvScopeTest-a')",
				"INSERT INTO AaaRole (ROLE_ID, NAME) SELECT 991402, 'bvRestricted' WHERE NOT EXISTS (SELECT 1 FROM AaaRole WHERE NAME = 'bvRestricted')",
				"INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (991402, 'bvscope')",
				"INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (991402, 991402, 'bvscope')",
				"INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID) VALUES (991402, 991402)",
				"INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID) SELECT 991402, MIN(ROLE_ID) FROM AaaRole WHERE NAME = 'bvRestricted'",
				"INSERT INTO BusinessViewDetails (ID, NAME, GROUPNAME) VALUES (991402, 'bvScopeTest_bview.netmap', 'bvScopeTest_bv'), (991403, 'bvScopeOther_bview.netmap', 'bvScopeOther_bv')",
				"INSERT INTO GroupTable (NAME, MEMBERNAME) VALUES ('bvScopeTest_bv', 'bvScopeTest-a')",
				"INSERT INTO USERTOBUSINESSVIEWMAPPINGS (BV_ID, LOGIN_ID) VALUES (991402, 991402)");
		// The request user carries the login and user ids as Long values.
		Properties user = new Properties();
		user.put("LOGIN_ID", 991402L);
		user.put("USERID", 991402L);
		APIThreadLocal.set(user);
	}

	@Test
	public void onlyTheDevicesOfTheUsersViews() throws Exception {
		// Cleans first so rows from an aborted run do not clash with bvUser's inserts.
		cleanUp();
		bvUser();

		// The names are passed as one comma-separated string; the interface is expected to be
		// accepted along with its device.
		assertTrue(APIDBUtil.getInstance().isAuthorisedDevices("bvScopeTest-a,bvScopeTest-a-if1"));
		assertFalse(APIDBUtil.getInstance().isAuthorisedDevices("bvScopeTest-b"));
	}
}
