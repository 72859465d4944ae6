/*
 * Inserts one switch-port-mapper audit row and one IP-address-manager audit row. It then renders
 * SPMAPIGetQuery's select query to SQL through RelationalAPI, runs it, and keeps only the rows
 * with the test prefix. Exactly one row must survive, the switch one. Its pipe-joined columns
 * start with action 2, carry the object and user, and end with the Audit_Status description for
 * action 2.
 */
package com.adventnet.netutils.api.spm;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.adventnet.db.api.RelationalAPI;

import testsupport.TestDb;

/**
 * The switch audit view: only entries of the switch-port mapper, each with the description of its action.
 */
public class SPMAPIGetQueryTest
{
	@After
	public void cleanUp() throws Exception
	{
		// The prefix match removes both inserted rows, whichever tool they belong to.
		TestDb.sql("DELETE FROM Audit WHERE SOURCE_OBJECT LIKE 'spm-audit-test-%'");
	}

	@Test
	public void auditViewHoldsSwitchEntriesWithTheirActionName() throws Exception
	{
		// the texts of the audit actions ship in IntegerCategorySet "Audit_Status" (schema.sql)
		TestDb.sql("INSERT INTO Audit (TOOL_ID, ACTION, SOURCE_OBJECT, USERNAME, TIME) VALUES ('SWITCH_PORT_MAPPER', 2, 'spm-audit-test-sw1', 'admin', 1000)",
				"INSERT INTO Audit (TOOL_ID, ACTION, SOURCE_OBJECT, USERNAME, TIME) VALUES ('IP_ADDRESS_MANAGER', 1, 'spm-audit-test-net', 'admin', 2000)");
		String sql = RelationalAPI.getInstance().getSelectSQL(SPMAPIGetQuery.getSPMAuditSelectQuery());
		List<String> rows = new ArrayList<String>();
		for (String row : TestDb.rows(sql))
		{
			// Audit rows from other tests or from the shipped schema are dropped, so the count
			// reflects only this test's two inserts.
			if (row.contains("spm-audit-test-"))
			{
				rows.add(row);
			}
		}
		assertEquals(rows.toString(), 1, rows.size());
		// The expected text is read from the database instead of being written here, so the check
		// follows whatever schema.sql ships for action 2.
		String expectedAction = TestDb.rows("SELECT DESCRIPTION_I18NKEY FROM IntegerCategorySet WHERE SETNAME = 'Audit_Status' AND INTVAL = 2").get(0);
		assertEquals(true, rows.get(0).startsWith("2|"));
		assertEquals(true, rows.get(0).contains("|spm-audit-test-sw1|admin|"));
		assertEquals(true, rows.get(0).endsWith("|" + expectedAction));
	}
}
