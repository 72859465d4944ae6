package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** In the MSP edition the patch step marks every logical group as to be synced; in others it changes nothing. */
public class UpdateMSPGroupSyncStatusTest {

	@After
	public void cleanUp() throws Exception {
		System.clearProperty("proType");
		sql("DELETE FROM LogicalGroup WHERE NAME = 't3-msp-group'");
	}

	@Test
	public void marksGroupsForSyncOnlyInTheMspEdition() throws Exception {
		sql("INSERT INTO LogicalGroup (NAME, GROUPTYPE, SYNCSTATUS) VALUES ('t3-msp-group', 'Device', 0)");
		String q = "SELECT SYNCSTATUS FROM LogicalGroup WHERE NAME = 't3-msp-group'";

		new UpdateMSPGroupSyncStatus().executeUpdate(new Hashtable());
		assertEquals(List.of("0"), rows(q));

		System.setProperty("proType", "OPMMSP");
		new UpdateMSPGroupSyncStatus().executeUpdate(new Hashtable());
		assertEquals(List.of("1"), rows(q));
	}
}
