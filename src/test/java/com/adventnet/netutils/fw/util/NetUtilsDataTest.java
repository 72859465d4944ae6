/*
 * Tests NetUtilsData, a singleton that serves values from GeneralProperty, LocationProperty and
 * ThreadPoolByName. The test inserts one row into each table, reads them back through the
 * singleton, and stores a new general value. That value must appear both from the cache and in the
 * table row.
 */
package com.adventnet.netutils.fw.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * The module's property cache: general and location properties and thread pool sizes read from their tables,
 * a stored general property written through to its row.
 */
public class NetUtilsDataTest {

	@After
	public void cleanUp() throws Exception {
		// Deletes by the test's fixed keys so a rerun can insert the same rows.
		TestDb.sql("DELETE FROM GeneralProperty WHERE KEY = 'nud-test-general'", "DELETE FROM LocationProperty WHERE KEY = 'nud-test-location'",
				"DELETE FROM ThreadPoolByName WHERE NAME = 'nud-test-pool'");
	}

	@Test
	public void propertiesAndPoolSizesComeFromTheirTables() throws Exception {
		TestDb.sql("INSERT INTO GeneralProperty (KEY, VALUE) VALUES ('nud-test-general', 'g1')", "INSERT INTO LocationProperty (KEY, VALUE) VALUES ('nud-test-location', 'l1')",
				"INSERT INTO ThreadPoolByName (NAME, MAX_THREAD_COUNT, MIN_THREAD_COUNT) VALUES ('nud-test-pool', 8, 2)");
		// The values read below must equal the rows just inserted.
		NetUtilsData data = NetUtilsData.getInstance();
		assertEquals("g1", data.getNetUtilsMap("nud-test-general"));
		assertEquals("l1", data.getNetUtilsMap("nud-test-location"));
		// The pool size is cast to Number and compared as an int, so the test does not depend on
		// which numeric type the map holds.
		assertEquals(8, ((Number) data.getTharedPoolMap("nud-test-pool", "MAX_THREAD_COUNT")).intValue());
		assertEquals(2, ((Number) data.getTharedPoolMap("nud-test-pool", "MIN_THREAD_COUNT")).intValue());

		// After the store, both the cached value and a direct select of the row must give g2.
		data.storeNetutilsData("GeneralProperty", "nud-test-general", "g2");
		assertEquals("g2", data.getNetUtilsMap("nud-test-general"));
		assertEquals("[g2]", TestDb.rows("SELECT VALUE FROM GeneralProperty WHERE KEY = 'nud-test-general'").toString());
	}
}
