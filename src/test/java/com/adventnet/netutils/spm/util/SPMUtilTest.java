package com.adventnet.netutils.spm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * A switch deleted by its name (as the device delete of the network monitor hands it on) leaves the switch port mapper.
 */
public class SPMUtilTest {

	@After
	public void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM SPMInputConfig WHERE SWITCHNAME = 'localhost'");
	}

	@Test
	public void switchDeletedByItsName() throws Exception {
		TestDb.sql("DELETE FROM SPMInputConfig WHERE SWITCHNAME = 'localhost'",
				"INSERT INTO SPMInputConfig (SWITCHNAME, SNMP_VERSION, STATUS) VALUES ('localhost', 2, 1)");
		assertTrue(SPMUtil.deleteSwitchFromOpUtils("localhost"));
		assertEquals("[]", TestDb.rows("SELECT CONFIG_ID FROM SPMInputConfig WHERE SWITCHNAME = 'localhost'").toString());
	}
}
