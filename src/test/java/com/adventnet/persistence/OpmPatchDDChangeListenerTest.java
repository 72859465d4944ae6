/*
 * Checks the pre-alter hook of both OpmPatchDDChangeListener and OpmMetaDDListener against a
 * column modify of WidgetAuthKey.USER_ID. The same alter is offered twice. With isAllowDBChanges
 * unset, both listeners must answer false and leave the rows alone. With the property set to true,
 * both answer true, and the key that has no user gets the super administrator's id. Test rows use
 * fixed ids so that cleanUp can remove them both before and after the run.
 */
package com.adventnet.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.AlterTableQueryImpl;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;

import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Schema changes of an upgrade go through only while the upgrade allows them (isAllowDBChanges);
 * before the embedded widget keys' user column is altered, keys without a user are given to the
 * super administrator.
 */
public class OpmPatchDDChangeListenerTest {

	/**
	 * Runs after each test and is also called first by the test, so rows left by an aborted run
	 * can't clash with the inserts; it also clears the property the test sets.
	 */
	@After
	public void cleanUp() throws Exception {
		System.clearProperty("isAllowDBChanges");
		sql("DELETE FROM WidgetAuthKey WHERE AUTHKEY IN ('ddTestKey1', 'ddTestKey2')", "DELETE FROM AaaLogin WHERE USER_ID = 990006",
				"DELETE FROM AaaUser WHERE USER_ID = 990006");
	}

	@Test
	public void widgetKeysWithoutUserGoToTheSuperAdmin() throws Exception {
		cleanUp();
		// The expected owner is read from this lookup; when it gives null, a user and login with
		// id 990006 are inserted before the id is read again on the next line.
		if (ITOMAAAUtil.getSuperAdminUserId() == null) {
			sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (990006, 'dd-admin')", "INSERT INTO AaaLogin (USER_ID, NAME) VALUES (990006, 'dd-admin')");
		}
		String admin = String.valueOf(ITOMAAAUtil.getSuperAdminUserId());
		// ddTestKey1 has no user and ddTestKey2 belongs to user 5, so the second shows that a key
		// which already has an owner is kept.
		sql("INSERT INTO WidgetAuthKey (AUTHKEY, WIDGETID, USER_ID) VALUES ('ddTestKey1', 1, NULL), ('ddTestKey2', 2, 5)");
		AlterTableQuery alter = new AlterTableQueryImpl("WidgetAuthKey", "USER_ID", AlterTableQuery.MODIFY_COLUMN);

		assertFalse(new OpmPatchDDChangeListener().preInvokeForAlterTable(alter));
		assertFalse(new OpmMetaDDListener().preInvokeForAlterTable(alter));
		// Each result row is its columns joined by '|', with a NULL user written as null, so this
		// asserts that nothing changed yet.
		assertEquals(List.of("ddTestKey1|null", "ddTestKey2|5"), rows("SELECT AUTHKEY, USER_ID FROM WidgetAuthKey WHERE AUTHKEY LIKE 'ddTestKey%' ORDER BY AUTHKEY"));

		System.setProperty("isAllowDBChanges", "true");
		assertTrue(new OpmPatchDDChangeListener().preInvokeForAlterTable(alter));
		assertTrue(new OpmMetaDDListener().preInvokeForAlterTable(alter));
		assertEquals(List.of("ddTestKey1|" + admin, "ddTestKey2|5"), rows("SELECT AUTHKEY, USER_ID FROM WidgetAuthKey WHERE AUTHKEY LIKE 'ddTestKey%' ORDER BY AUTHKEY"));
	}
}
