/*
 * Tests run a QueryAndWriteToFileTask against the test database, and the health report through
 * HealthCheckUtil, then read the files they produce to check the header and row lines. Both tests
 * write into the shared installation folders under SupportAnalysisTool.root_Dir and LOGS_DIR. They
 * also insert rows tagged with t3 names or id 990401. cleanUp must therefore run after each test
 * to remove those files, the folders it made and the rows.
 */
package com.adventnet.me.itom.framework.supportanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.sql;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import testsupport.TestConf;

/**
 * A health-check query runs only when it is a plain select inside the installation and away from the secret tables;
 * its rows go to a '^'-separated file. The health report runs the queries of conf/HealthCheckData.xml into
 * logs/supportAnalysis/HealthCheckData, one file per report.
 */
public class QueryAndWriteToFileTaskTest {

	private final File dir = new File(SupportAnalysisTool.root_Dir, "t3health");
	private final File reports = new File(SupportAnalysisTool.LOGS_DIR, "supportAnalysis/HealthCheckData");
	/**
	 * Checked when JUnit builds the instance for a test, before the test runs, so cleanUp removes
	 * the logs folder only when it did not exist beforehand.
	 */
	private final boolean madeLogs = !new File(SupportAnalysisTool.LOGS_DIR).exists();

	@After
	public void cleanUp() throws Exception {
		TestConf.removeAll();
		// listFiles returns null when the folder is missing, for example after a test that never
		// made it, so an empty array is looped over instead.
		for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
		for (File f : reports.listFiles() == null ? new File[0] : reports.listFiles()) {
			f.delete();
		}
		reports.delete();
		// Removes the supportAnalysis folder above HealthCheckData; File.delete removes only empty
		// folders, so it stays when anything else is in it.
		reports.getParentFile().delete();
		if (madeLogs) {
			new File(SupportAnalysisTool.LOGS_DIR).delete();
		}
		// Each statement matches only the test's own name or id 990401, leaving other rows of
		// these tables untouched.
		sql("DELETE FROM MsgContent WHERE MSG_NAME = 't3-health'", "DELETE FROM TopoObject WHERE NAME = 't3health-dev'",
				"DELETE FROM ManagedObject WHERE MOID = 990401", "DELETE FROM PolledData WHERE ID = 990401", "DELETE FROM Alert WHERE ID = 990401");
	}

	@Before
	public void databaseSettings() throws Exception {
		TestConf.putDatabaseParams();
	}

	@Test
	public void writesSelectResultsAndRefusesUnsafeQueries() throws Exception {
		dir.mkdirs();
		sql("INSERT INTO MsgContent (MSG_NAME, MSG_STATUS) VALUES ('t3-health', true)");
		File ok = new File(dir, "msgs.csv");
		new QueryAndWriteToFileTask("select MSG_NAME, MSG_STATUS from MsgContent where MSG_NAME = 't3-health'", ok.getPath()).run();
		// The expected text shows lower-cased column names and the boolean true written as t, with
		// fields joined by ^ and each line ended by a newline.
		assertEquals("msg_name^msg_status\nt3-health^t\n", Files.readString(ok.toPath()));

		File write = new File(dir, "write.csv");
		// None of the next three calls may leave a file. The first chains a delete after its
		// select, and the second reads ApiKeyDetails. The third's path climbs from dir past
		// root_Dir, out of the installation.
		new QueryAndWriteToFileTask("select 1; delete from MsgContent", write.getPath()).run();
		File secret = new File(dir, "secret.csv");
		new QueryAndWriteToFileTask("select * from ApiKeyDetails", secret.getPath()).run();
		File outside = new File(dir, "../../t3outside.csv");
		new QueryAndWriteToFileTask("select 1", outside.getPath()).run();
		assertFalse(write.exists() || secret.exists() || outside.exists());
	}

	@Test
	public void healthReportWritesOneFilePerShippedQuery() throws Exception {
		// The real shipped query file is read from the class path, so the report runs the same
		// queries the product carries.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("conf/HealthCheckData.xml")) {
			TestConf.put("HealthCheckData.xml", new String(in.readAllBytes()));
		}
		sql("INSERT INTO ManagedObject (MOID, NAME, TYPE) VALUES (990401, 't3health-dev', 't3health')",
				"INSERT INTO TopoObject (NAME, ISNODE) VALUES ('t3health-dev', true)",
				"INSERT INTO PolledData (ID, NAME, AGENT, PROTOCOL, ACTIVE) VALUES (990401, 't3health', 't3health-dev', 't3health', true)",
				"INSERT INTO Alert (ID, ENTITY, SOURCE, SEVERITY) VALUES (990401, 't3health', 't3health-dev', 990401)");

		HealthCheckUtil.getInstance().generateHealthReport();

		String probe = HealthCheckUtil.getInstance().getProbeName();
		// The probe name is added with an underscore only when it is non-empty: probe p1 gives
		// DeviceCount_p1.csv, and no probe gives DeviceCount.csv.
		String suffix = (probe.isEmpty() ? "" : "_" + probe) + ".csv";
		List<String> devices = Files.readAllLines(new File(reports, "DeviceCount" + suffix).toPath());
		assertEquals("type^devices", devices.get(0));
		// contains is used instead of comparing the whole file, because the tables can hold other
		// rows; only the test's own type must show a count of 1.
		assertTrue(devices.toString(), devices.contains("t3health^1"));
		List<String> polls = Files.readAllLines(new File(reports, "PolledDataCount" + suffix).toPath());
		assertEquals("protocol^active^polls", polls.get(0));
		assertTrue(polls.toString(), polls.contains("t3health^t^1"));
		List<String> alarms = Files.readAllLines(new File(reports, "AlarmCount" + suffix).toPath());
		assertEquals("severity^alarms", alarms.get(0));
		assertTrue(alarms.toString(), alarms.contains("990401^1"));
	}
}
