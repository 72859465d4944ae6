/*
 * Resets the shipped admin user so its only password action is lock, adds a super-admin lock time,
 * runs the patch step and then its revert on the same instance, and checks the user properties and
 * the lock time after each. The test has its own sql and rows helpers over RelationalAPI
 * connections, and rows joins the first two columns with "=". @Before prepares the conf directory
 * and the rows, and @After restores the shipped state and removes what the test created.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.util.FileConstants;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The patch step moves the shipped super administrator's password action out of AaaUserProperty and its lock time out
 * of SystemSettings (keeping both in the product statistics), and its revert puts them back.
 */
public class SuperAdminPasswordPropertyRemovalTest {

	static {
		// Sets server.home to a new temporary directory only when it is unset, before any test
		// method runs.
		if (System.getProperty("server.home") == null) {
			try {
				System.setProperty("server.home", Files.createTempDirectory("superadmin").toString());
			} catch (Exception e) {
				// A static initializer cannot throw a checked exception, so the failure is
				// wrapped.
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * A subquery for the ID of login admin in domain '-', embedded in the statements below so that
	 * no ID is hardcoded.
	 */
	private static final String ADMIN = "(SELECT USER_ID FROM AaaLogin WHERE NAME = 'admin' AND DOMAINNAME = '-')";
	private static final String PASSWORD_PROPERTIES = "SELECT PROP_NAME, PROP_VALUE FROM AaaUserProperty WHERE USER_ID = " + ADMIN
			+ " AND PROP_NAME IN ('FORCE_PWD_CHANGE_ACTION', 'PASSWORD_CURRENT_STATUS')";
	private boolean madeConfDir;

	/**
	 * Each call opens one connection and runs the statements in order on one Statement, which
	 * try-with-resources then closes.
	 */
	private static void sql(String... statements) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	/**
	 * Formats each row as first=second, the form the expected lists use.
	 */
	private static List<String> rows(String query) throws Exception {
		List<String> l = new ArrayList<>();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(query)) {
			while (rs.next()) {
				l.add(rs.getString(1) + "=" + rs.getString(2));
			}
		}
		return l;
	}

	@Before
	public void superAdminWithALockedPassword() throws Exception {
		File conf = new File(FileConstants.CONF_DIR);
		// mkdirs returns false when the directory already exists, so a directory that was already
		// there is never deleted later.
		madeConfDir = conf.mkdirs();
		// Deleted so that the product statistics the step writes start fresh.
		new File(conf, "productstats.properties").delete();
		cleanUp();
		// The lock time that the step must move out and the revert must bring back.
		sql("INSERT INTO SystemSettings (PROPNAME, PROPVAL) VALUES ('UM_SuperAdminAccLockTime', '1700000000000')");
	}

	/** The shipped super administrator (admin, conf/schema.sql) as shipped: its password action is lock. */
	private static void cleanUp() throws Exception {
		// Deleting before inserting leaves exactly one FORCE_PWD_CHANGE_ACTION=lock row and
		// removes any PASSWORD_CURRENT_STATUS row that the step added.
		sql("DELETE FROM AaaUserProperty WHERE USER_ID = " + ADMIN + " AND PROP_NAME IN ('FORCE_PWD_CHANGE_ACTION', 'PASSWORD_CURRENT_STATUS')",
				"INSERT INTO AaaUserProperty (USER_ID, PROP_NAME, PROP_VALUE) SELECT USER_ID, 'FORCE_PWD_CHANGE_ACTION', 'lock' FROM AaaLogin WHERE NAME = 'admin' AND DOMAINNAME = '-'",
				"DELETE FROM SystemSettings WHERE PROPNAME = 'UM_SuperAdminAccLockTime'");
	}

	@After
	public void removeTheRows() throws Exception {
		// Re-running cleanUp restores the admin row and removes the lock time, even when an
		// assertion failed before the revert.
		cleanUp();
		File conf = new File(FileConstants.CONF_DIR);
		new File(conf, "productstats.properties").delete();
		// Deleted only if this test made it; File.delete does nothing to a directory that is not
		// empty.
		if (madeConfDir) {
			conf.delete();
		}
	}

	@Test
	public void movesTheLockOutAndRevertPutsItBack() throws Exception {
		// One instance serves both the update and the revert.
		SuperAdminPasswordPropertyRemoval step = new SuperAdminPasswordPropertyRemoval();
		step.executeUpdate(new Hashtable());
		// The lock action is replaced by PASSWORD_CURRENT_STATUS=LOCKED.
		assertEquals(List.of("PASSWORD_CURRENT_STATUS=LOCKED"), rows(PASSWORD_PROPERTIES));
		assertEquals(List.of(), rows("SELECT PROPNAME, PROPVAL FROM SystemSettings WHERE PROPNAME = 'UM_SuperAdminAccLockTime'"));

		// Takes an empty Hashtable; what the revert restores does not come from the arguments.
		step.executeRevert(new Hashtable());
		assertEquals(List.of("FORCE_PWD_CHANGE_ACTION=lock"), rows(PASSWORD_PROPERTIES));
		// The lock time returns with its original value.
		assertEquals(List.of("UM_SuperAdminAccLockTime=1700000000000"),
				rows("SELECT PROPNAME, PROPVAL FROM SystemSettings WHERE PROPNAME = 'UM_SuperAdminAccLockTime'"));
	}
}
