package com.adventnet.me.itom.framework.usermgmnt.scope;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.server.api.APIDBUtilBVScopeTest;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;

import java.util.HashSet;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * A user scoped to device groups may act on a VLAN only when a device of one of their groups
 * carries it; an unscoped user may act on any VLAN. A user scoped to business views opens only theirs.
 */
public class OPMScopeHandlerTest {

	@After
	public void cleanUp() throws Exception {
		APIThreadLocal.remove();
		TestDb.sql("DELETE FROM VlanDetails WHERE MOID IN (99007721, 99007722)", "DELETE FROM LOGICALGROUPTODEVICE WHERE GROUPID = 99007720",
				"DELETE FROM UserToLogicalGroup WHERE LOGIN_ID = 99007729");
	}

	@Test
	public void vlanOfTheUsersGroupOnly() throws Exception {
		cleanUp();
		TestDb.sql("INSERT INTO VlanDetails (MOID, VLANNUMBER, VLANNAME) VALUES (99007721, 10, 'oshTest-office'), (99007722, 20, 'oshTest-lab')",
				"INSERT INTO LOGICALGROUPTODEVICE (GROUPID, MOID) VALUES (99007720, 99007721)",
				"INSERT INTO UserToLogicalGroup (LOGIN_ID, GROUPID) VALUES (99007729, 99007720)");
		Properties user = new Properties();
		user.put("LOGIN_ID", 99007729L);
		user.put("USERID", 99007728L);
		APIThreadLocal.set(user);

		OPMScopeHandler handler = new OPMScopeHandler();
		assertTrue(handler.isAuthorisedVlanName(scope("oshTest-office", false, true), null));
		assertFalse(handler.isAuthorisedVlanName(scope("oshTest-lab", false, true), null));
		assertTrue("an unscoped user", handler.isAuthorisedVlanName(scope("oshTest-lab", false, false), null));
	}

	/** A user restricted to business views opens a view, by its map, group or own name, only when it is given to the login. */
	@Test
	public void businessViewOfTheUserOnly() throws Exception {
		APIDBUtilBVScopeTest views = new APIDBUtilBVScopeTest();
		views.cleanUp();
		try {
			APIDBUtilBVScopeTest.bvUser();
			OPMScopeHandler handler = new OPMScopeHandler();
			assertTrue(handler.isAuthorisedMapName(scope("bvScopeTest_bview.netmap", true, false), null));
			assertTrue(handler.isAuthorisedBVFilter(scope("bvScopeTest_bv", true, false), null));
			assertTrue(handler.isAuthorizedBV(scope("bvScopeTest", true, false), null));
			assertFalse(handler.isAuthorisedMapName(scope("bvScopeOther_bview.netmap", true, false), null));
			assertFalse(handler.isAuthorisedBVFilter(scope("bvScopeOther_bv", true, false), null));
		} finally {
			views.cleanUp();
		}
	}

	private static ScopeValidationData scope(String value, boolean bvUser, boolean groupUser) {
		return new ScopeValidationData("name", value, "/api/json/scope", 99007728L, 99007729L, "oshTest", "Operator", new HashSet<>(), true, bvUser, groupUser, false, false, false);
	}
}
