/*
 * Seeds two active users who both carry CENTRAL_USER and LOGIN_ALLOWED properties; only one login
 * ends in '_noc'. It runs the login-prop update under server role 1 and then under role 2, each
 * time reading every account's status together with its LOGIN_ALLOWED value.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.nms.util.NmsUtil;
import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** On a probe the patch step locks out the users synced from the central server ("*_noc" with CENTRAL_USER). */
public class SyncedUserLoginPropUpdateTest {

	/**
	 * Keeps the role the process had at construction so cleanup can restore it; the test changes
	 * this process-wide setting, and later tests would otherwise see the changed role.
	 */
	private final int role = NmsUtil.getServerRole();

	@After
	public void cleanUp() throws Exception {
		NmsUtil.setServerRole(role);
		sql("DELETE FROM AaaUser WHERE USER_ID IN (7501, 7502)");
	}

	private static void user(int id, String login) throws Exception {
		// The one id serves as user, login and account id, so the test query can join account
		// status to user properties on that single number.
		sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (" + id + ", '" + login + "')",
				"INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (" + id + ", " + id + ", '" + login + "')",
				"INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID) VALUES (" + id + ", " + id + ")",
				"INSERT INTO AaaAccountStatus (ACCOUNT_ID, STATUS) VALUES (" + id + ", 'ACTIVE')",
				"INSERT INTO AaaUserProperty VALUES (" + id + ", 'CENTRAL_USER', 'true')",
				"INSERT INTO AaaUserProperty VALUES (" + id + ", 'LOGIN_ALLOWED', 'true')");
	}

	@Test
	public void locksOutSyncedUsersOnAProbe() throws Exception {
		user(7501, "t3admin_noc");
		user(7502, "t3admin");
		String q = "SELECT s.ACCOUNT_ID, s.STATUS, p.PROP_VALUE FROM AaaAccountStatus s JOIN AaaUserProperty p ON p.USER_ID = s.ACCOUNT_ID"
				+ " AND p.PROP_NAME = 'LOGIN_ALLOWED' WHERE s.ACCOUNT_ID IN (7501, 7502) ORDER BY 1";

		// Under role 1 the update leaves both accounts ACTIVE with LOGIN_ALLOWED 'true'.
		NmsUtil.setServerRole(1);
		new SyncedUserLoginPropUpdate().executeUpdate(new Hashtable());
		assertEquals(List.of("7501|ACTIVE|true", "7502|ACTIVE|true"), rows(q));

		NmsUtil.setServerRole(2);
		new SyncedUserLoginPropUpdate().executeUpdate(new Hashtable());
		// Under role 2 only 't3admin_noc' changes, to EXPIRED with 'false'. 't3admin' has the same
		// CENTRAL_USER property but is untouched, so the '_noc' login suffix is what selects the
		// account.
		assertEquals(List.of("7501|EXPIRED|false", "7502|ACTIVE|true"), rows(q));
	}
}
