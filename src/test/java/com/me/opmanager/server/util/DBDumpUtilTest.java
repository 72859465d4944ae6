/*
 * Loads files built by IntfBulkFileHandler into a scratch table through
 * DBDumpUtil.loadDataFromFile. One file loads whole, and one with a short line loads nothing. The
 * table is created and emptied before each test and dropped after it.
 */
package com.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.me.opmanager.server.discovery.intf.IntfBulkFileHandler;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A bulk data file goes into its table whole or not at all, as the rogue AP save of the wireless
 * discovery relies on: a broken line leaves the table as it was.
 */
public class DBDumpUtilTest {

	/**
	 * Column separator that the files are built with and that is passed to the loader.
	 */
	private static final String S = DBDumpUtil.COLUMN_SEPERATOR;

	@Before
	public void table() throws Exception {
		// Keeps an existing server.home and falls back to the temp folder only when none is set.
		System.setProperty("server.home", System.getProperty("server.home", System.getProperty("java.io.tmpdir")));
		exec("CREATE TABLE IF NOT EXISTS DumpTest (NAME VARCHAR(50), CLIENTCOUNT INTEGER, DETECTEDTIME BIGINT)");
		exec("DELETE FROM DumpTest");
	}

	@After
	public void drop() throws Exception {
		exec("DROP TABLE IF EXISTS DumpTest");
	}

	private static void exec(String sql) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute(sql);
		}
	}

	private static long count() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT count(*) FROM DumpTest")) {
			rs.next();
			return rs.getLong(1);
		}
	}

	private static String file(String content) throws Exception {
		// createFile supplies the file's path for this table name, and the content is then written
		// over it.
		String name = IntfBulkFileHandler.createFile("DumpTest");
		Files.write(new File(name).toPath(), content.getBytes());
		return name;
	}

	@Test
	public void wholeFileIsLoaded() throws Exception {
		// Two three-column rows; the literal null in the second row's count column still loads,
		// giving 2 rows.
		String name = file("ap1" + S + "4" + S + "1700000000000\nap2" + S + "null" + S + "1700000000001\n");
		assertTrue(DBDumpUtil.getInstance().loadDataFromFile(name, "DumpTest", S, null, null, "sqlerr_test.txt", false));
		assertEquals(2, count());
		DBDumpUtil.getInstance().deleteFile(name);
		assertFalse(new File(name).exists());
	}

	@Test
	public void brokenLineLoadsNothing() throws Exception {
		// The second line lacks its time column, so the load returns false and the first, complete
		// line is not kept either: 0 rows.
		String name = file("ap1" + S + "4" + S + "1700000000000\nap2" + S + "4\n");
		assertFalse(DBDumpUtil.getInstance().loadDataFromFile(name, "DumpTest", S, null, null, "sqlerr_test.txt", false));
		assertEquals(0, count());
		DBDumpUtil.getInstance().deleteFile(name);
	}
}
