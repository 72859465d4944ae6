/*
 * Seeds two devices that differ only in the SYSOID of their SnmpNode row, each with port instance
 * '5' on switch instance '2'. It runs the migration twice, then the revert, and reads PORTINSTANCE
 * back after each stage.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** Stack port instances of non-Cisco stacks get their switch instance as prefix (once); Cisco stacks keep theirs; the revert strips it again. */
public class SwitchStackPortHPEMigrationTest {

	@After
	public void cleanUp() throws Exception {
		// Removes the port and node rows before the ManagedObject rows they belong to.
		sql("DELETE FROM SwitchStackPortDetails WHERE MOID IN (9301, 9302)", "DELETE FROM SnmpNode WHERE NAME IN ('t3b-hpe', 't3b-cisco')",
				"DELETE FROM ManagedObject WHERE MOID IN (9301, 9302)");
	}

	@Test
	public void prefixesNonCiscoPortInstances() throws Exception {
		// Runs the cleanup before seeding too, so rows left by an aborted earlier run cannot make
		// the inserts collide.
		cleanUp();
		sql("INSERT INTO ManagedObject (MOID, NAME) VALUES (9301, 't3b-hpe')", "INSERT INTO ManagedObject (MOID, NAME) VALUES (9302, 't3b-cisco')",
				"INSERT INTO SnmpNode (NAME, SYSOID) VALUES ('t3b-hpe', '.1.3.6.1.4.1.11.2.3.7.11.181')",
				"INSERT INTO SnmpNode (NAME, SYSOID) VALUES ('t3b-cisco', '.1.3.6.1.4.1.9.1.516')",
				"INSERT INTO SwitchStackPortDetails (MOID, PORTINSTANCE, SWITCHINSTANCE) VALUES (9301, '5', '2')",
				"INSERT INTO SwitchStackPortDetails (MOID, PORTINSTANCE, SWITCHINSTANCE) VALUES (9302, '5', '2')");
		new SwitchStackPortHPEMigration().executeUpdate(new Hashtable());
		// The second run checks that the prefix is added only once: MOID 9301 must end at '2.5',
		// not '2.2.5', and 't3b-cisco' stays at '5'.
		new SwitchStackPortHPEMigration().executeUpdate(new Hashtable());
		assertEquals(List.of("9301|2.5", "9302|5"), rows("SELECT MOID, PORTINSTANCE FROM SwitchStackPortDetails WHERE MOID IN (9301, 9302) ORDER BY MOID"));

		// The revert strips the '2.' again, and the untouched row for 9302 stays at '5'.
		new SwitchStackPortHPEMigration().executeRevert(new Hashtable());
		assertEquals(List.of("9301|5", "9302|5"), rows("SELECT MOID, PORTINSTANCE FROM SwitchStackPortDetails WHERE MOID IN (9301, 9302) ORDER BY MOID"));
	}
}
