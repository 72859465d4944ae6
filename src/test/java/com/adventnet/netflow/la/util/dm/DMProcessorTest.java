/*
 * Checks end to end that a DMProcessor built from an XML file runs a task once against PostgreSQL:
 * the pre-process empties the sum table, then the process sums octets per device into it. The file
 * sits in a temporary directory reached through the context class loader; the test polls the sum
 * table until the task's rows appear, then shuts the processor down, and @After drops both tables.
 */
package com.adventnet.netflow.la.util.dm;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.After;
import org.junit.Test;

/**
 * Data management runs the tasks of its XML task groups on their schedule: each task's
 * pre-processes, then its processes, each a list of SQL statements.
 */
public class DMProcessorTest {

	@After
	public void dropTables() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DROP TABLE IF EXISTS dm_test_raw");
			st.execute("DROP TABLE IF EXISTS dm_test_sum");
		}
	}

	/**
	 * tx="task" puts the pre-process and process in one transaction; type="once" makes the task
	 * run a single time.
	 */
	private static final String XML = "<DataManagement><TaskGroup><Configuration name=\"test\" tx=\"task\"/>"
			+ "<Task name=\"rollup\" classname=\"com.adventnet.netflow.la.util.dm.DMTask\" type=\"once\" interval=\"1\" intervalUnit=\"SEC\">"
			+ "<Pre-Process name=\"clear\" handler=\"com.adventnet.netflow.la.util.dm.DMProcessHandler\">"
			+ "<Sql><![CDATA[DELETE FROM dm_test_sum]]></Sql></Pre-Process>"
			+ "<Process name=\"sum\" handler=\"com.adventnet.netflow.la.util.dm.DMProcessHandler\">"
			+ "<Sql><![CDATA[INSERT INTO dm_test_sum SELECT DEVICE, SUM(OCTETS) FROM dm_test_raw GROUP BY DEVICE]]></Sql></Process>"
			+ "</Task></TaskGroup></DataManagement>";

	/**
	 * Returns -1 when the device has no row, which the poll and the last assertion rely on.
	 */
	private static long sum(Statement st, int device) throws Exception {
		try (ResultSet rs = st.executeQuery("SELECT TOTAL FROM dm_test_sum WHERE DEVICE = " + device)) {
			return rs.next() ? rs.getLong(1) : -1;
		}
	}

	@Test
	public void runsTheSqlOfAScheduledTask() throws Exception {
		// the database kind and the JDK's parser, as conf/startup.conf sets them for the program
		System.setProperty("dbType", "postgres");
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		Path dir = Files.createTempDirectory("dm");
		Files.writeString(dir.resolve("DataManagement_Test.xml"), XML);
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DROP TABLE IF EXISTS dm_test_raw");
			st.execute("DROP TABLE IF EXISTS dm_test_sum");
			st.execute("CREATE TABLE dm_test_raw (DEVICE INTEGER, OCTETS BIGINT)");
			st.execute("CREATE TABLE dm_test_sum (DEVICE INTEGER, TOTAL BIGINT)");
			st.execute("INSERT INTO dm_test_raw VALUES (1, 100), (1, 250), (2, 40)");
			// A stale sum for device 9 that only the pre-process can remove.
			st.execute("INSERT INTO dm_test_sum VALUES (9, 999)");

			ClassLoader saved = Thread.currentThread().getContextClassLoader();
			System.setProperty("threadLoader", "true");
			// The constructor reads the file while the temporary loader and threadLoader are in
			// place; both are restored in finally.
			Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { dir.toUri().toURL() }, saved));
			DMProcessor dm;
			try {
				dm = new DMProcessor("DataManagement_Test.xml");
			} finally {
				Thread.currentThread().setContextClassLoader(saved);
				System.clearProperty("threadLoader");
			}
			try {
				// Polls up to 50 × 200 ms, about 10 s, until device 2 has a sum.
				for (int i = 0; i < 50 && sum(st, 2) < 0; i++) {
					Thread.sleep(200);
				}
				// Device 1: 100 + 250 = 350; device 2: 40.
				assertEquals(350, sum(st, 1));
				assertEquals(40, sum(st, 2));
				assertEquals("the pre-process cleared the old sums", -1, sum(st, 9));
			} finally {
				dm.shutdown();
			}
		}
	}
}
