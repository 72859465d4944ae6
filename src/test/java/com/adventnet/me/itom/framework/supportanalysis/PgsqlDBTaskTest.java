/*
 * Runs PgsqlDBTask with the database parameters from TestConf, then compares what it stored in the
 * SupportAnalysisInfo singleton with a direct query: the size as whole megabytes followed by "
 * MB", and session counts where total is at least 1 and active lies between 0 and total.
 */
package com.adventnet.me.itom.framework.supportanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.rows;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import testsupport.TestConf;

/** The support snapshot records the size of the product database in MB and its session counts. */
public class PgsqlDBTaskTest {

	@After
	public void cleanUp() throws Exception {
		TestConf.removeAll();
	}

	@Before
	public void databaseSettings() throws Exception {
		TestConf.putDatabaseParams();
	}

	@Test
	public void recordsDatabaseSizeAndSessions() throws Exception {
		new PgsqlDBTask().run();

		SupportAnalysisInfo info = SupportAnalysisInfo.getInstance();
		// Integer division drops the fraction; for example, 16,000,000 bytes / 1,048,576 gives 15,
		// so the expected text is "15 MB".
		long mb = Long.parseLong(rows("SELECT pg_database_size(current_database()) / (1024 * 1024)").get(0));
		assertEquals(mb + " MB", info.getPgsqlDbSize());
		assertTrue(info.getTotalSessionCount() >= 1);
		assertTrue(info.getActiveSessionCount() >= 0 && info.getActiveSessionCount() <= info.getTotalSessionCount());
	}
}
