/*
 * Builds a temporary server home with the settings files the purge tool reads, and registers five
 * raw tables ending one to five hours before the cut-off. One table ending an hour after it and
 * one meta row with end -1 are added too. It then runs the tool's main and checks both the
 * remaining meta rows and the remaining tables. Last, it checks the log the run wrote under the
 * temporary home.
 */
package com.adventnet.netflow.dbutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/**
 * The raw flow table purge (its own command-line tool) drops the raw tables whose data ends
 * before the given date, with their rows of RawMetaTable, and keeps the newer ones.
 */
public class DropRawTablesMssqlTest {

	/**
	 * raw_open has only a meta row and no table, so it is missing from the drop list.
	 */
	@After
	public void removeRows() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM RawMetaTable WHERE LOOKUP_TABLENAME IN ('raw_old1', 'raw_old2', 'raw_old3', 'raw_old4', 'raw_old5', 'raw_new', 'raw_open')");
			st.execute("DROP TABLE IF EXISTS raw_old1, raw_old2, raw_old3, raw_old4, raw_old5, raw_new");
		}
	}

	private static List<String> rows(Statement st, String sql) throws Exception {
		List<String> l = new ArrayList<>();
		try (ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				l.add(rs.getString(1));
			}
		}
		return l;
	}

	@Test
	public void dropsTablesEndingBeforeTheDate() throws Exception {
		// The tool is pointed at this directory through server.home, and its logs end up under it
		// as well.
		Path home = Files.createTempDirectory("rawpurge");
		Files.createDirectories(home.resolve("conf/netflow"));
		// the flow module's settings file as it ships
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("conf/netflow/nfa.properties")) {
			Files.copy(in, home.resolve("conf/netflow/nfa.properties"));
		}
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("conf/database_params.conf")) {
			Files.copy(in, home.resolve("conf/database_params.conf"), StandardCopyOption.REPLACE_EXISTING);
		}
		System.setProperty("server.home", home.toString());

		// The same pattern as the date argument, so cut is the instant the tool compares against.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd/HH:mm");
		long cut = f.parse("2026-06-01/00:00").getTime();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM RawMetaTable");
			for (int i = 1; i <= 5; i++) {
				st.execute("DROP TABLE IF EXISTS raw_old" + i);
				st.execute("CREATE TABLE raw_old" + i + " (COLLECTION_TIME BIGINT)");
				// Each old table ends i hours before the cut, from 1 to 5 hours, and all of them
				// must go.
				st.execute("INSERT INTO RawMetaTable VALUES ('raw_old" + i + "', 1, 0, " + (cut - i * 3600000L) + ")");
			}
			st.execute("DROP TABLE IF EXISTS raw_new");
			st.execute("CREATE TABLE raw_new (COLLECTION_TIME BIGINT)");
			st.execute("INSERT INTO RawMetaTable VALUES ('raw_new', 1, 0, " + (cut + 3600000L) + ")");
			st.execute("INSERT INTO RawMetaTable VALUES ('raw_open', 1, 0, -1)");

			DropRawTablesMssql.main(new String[] { "0", "all", "2026-06-01/00:00", "RawMetaTable" });

			// The meta row with end -1 is kept along with raw_new.
			assertEquals(List.of("raw_new", "raw_open"), rows(st, "SELECT LOOKUP_TABLENAME FROM RawMetaTable ORDER BY 1"));
			// The backslash escapes the underscore for LIKE, so only names starting with "raw_"
			// match. raw_open has no table, leaving raw_new alone.
			assertEquals(List.of("raw_new"), rows(st, "SELECT table_name FROM information_schema.tables WHERE table_name LIKE 'raw\\_%' ORDER BY 1"));
		}
		// the run's record of what it dropped, in the server's logs
		File[] log = new File(home.toFile(), "logs").listFiles((d, n) -> n.startsWith("RawCleanUP_") && n.endsWith(".txt"));
		assertEquals(1, log.length);
		assertTrue(Files.readString(log[0].toPath()).contains("5 Tables Dropped"));
	}
}
