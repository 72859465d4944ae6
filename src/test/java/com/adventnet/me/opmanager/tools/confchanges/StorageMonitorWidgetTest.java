/*
 * Runs the widget patch step twice on an empty slate and checks that one row results.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** The patch step adds the "Storage Monitors" widget entry once; a rerun leaves the one entry. */
public class StorageMonitorWidgetTest {

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM STANDARDDETAILS WHERE NAME = 'Storage Monitors'");
	}

	@Test
	public void addsTheStorageMonitorsEntry() throws Exception {
		// Deleting first ensures that the single row counted afterwards comes from this test.
		sql("DELETE FROM STANDARDDETAILS WHERE NAME = 'Storage Monitors'");
		new StorageMonitorWidget().executeUpdate(new Hashtable());
		// The second run must find the entry and add nothing.
		new StorageMonitorWidget().executeUpdate(new Hashtable());
		// Name and description are both 'Storage Monitors', and there is exactly one row.
		assertEquals(List.of("Storage Monitors|Storage Monitors"), rows("SELECT NAME, DESCRIPTION FROM STANDARDDETAILS WHERE NAME = 'Storage Monitors'"));
	}
}
