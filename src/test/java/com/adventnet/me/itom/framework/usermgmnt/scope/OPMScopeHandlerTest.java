package com.adventnet.me.itom.framework.usermgmnt.scope;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.server.util.APIThreadLocal;

import java.util.HashSet;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * A user scoped to device groups may act on a VLAN only when a device of one of their groups
 * carries it; an unscoped user may act on any VLAN.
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
		assertTrue(handler.isAuthorisedVlanName(scope("oshTest-office", true), null));
		assertFalse(handler.isAuthorisedVlanName(scope("oshTest-lab", true), null));
		assertTrue("an unscoped user", handler.isAuthorisedVlanName(scope("oshTest-lab", false), null));
	}

	private static ScopeValidationData scope(String vlan, boolean groupUser) {
		return new ScopeValidationData("vlanName", vlan, "/api/json/vlan", 99007728L, 99007729L, "oshTest", "Operator", new HashSet<>(), true, false, groupUser, false, false, false);
	}
}
