/*
 * Builds a scratch table, writes two rows through execute and reads them back through both select
 * helpers, checking counts, value types and the null results.
 */
package com.adventnet.nba.client.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.db.api.RelationalAPI;
import java.util.Arrays;
import java.util.LinkedList;
import org.junit.Test;

/** Statements run with their values bound in order: the update count, the rows as arrays, the first row as strings; no row gives null. */
public class NbaQueryUtilTest {

	@Test
	public void boundStatementsWriteAndReadRows() throws Exception {
		// Dropping first lets a rerun start from an empty table.
		RelationalAPI.getInstance().execute("DROP TABLE IF EXISTS nba_qu_test");
		RelationalAPI.getInstance().execute("CREATE TABLE nba_qu_test (NAME VARCHAR(50), HITS BIGINT, SEV INTEGER)");
		assertEquals(1, NbaQueryUtil.execute("INSERT INTO nba_qu_test VALUES (?, ?, ?)", new LinkedList<Object>(Arrays.asList("scan", 10L, 2))));
		assertEquals(1, NbaQueryUtil.execute("INSERT INTO nba_qu_test VALUES (?, ?, ?)", new LinkedList<Object>(Arrays.asList("dos", 40L, 5))));
		// SEV >= 1 matches both rows (2 and 5), so 2 rows change and HITS becomes 11 and 41.
		assertEquals(2, NbaQueryUtil.execute("UPDATE nba_qu_test SET HITS = HITS + 1 WHERE SEV >= ?", new LinkedList<Object>(Arrays.asList(1))));

		// Both rows pass HITS > 5, and ORDER BY HITS puts scan (11) first; each row comes back as
		// an Object[] holding the column's own type.
		Object[] rows = NbaQueryUtil.executeSelect("SELECT NAME, HITS FROM nba_qu_test WHERE HITS > ? ORDER BY HITS", new LinkedList<Object>(Arrays.asList(5L)));
		assertEquals(2, rows.length);
		assertArrayEquals(new Object[] {"scan", 11L}, (Object[]) rows[0]);
		// The single-row helper gives every column as a string, so HITS 41 and SEV 5 come back as
		// "41" and "5".
		assertEquals(Arrays.asList("dos", "41", "5"), NbaQueryUtil.executeQueryForSingleRow("SELECT * FROM nba_qu_test WHERE NAME = ?", new LinkedList<Object>(Arrays.asList("dos"))));
		assertNull(NbaQueryUtil.executeSelect("SELECT NAME FROM nba_qu_test WHERE HITS > 1000"));
		assertNull(NbaQueryUtil.executeQueryForSingleRow("SELECT NAME FROM nba_qu_test WHERE NAME = ?", new LinkedList<Object>(Arrays.asList("none"))));
		// A statement on a table that does not exist gives -1 here instead of throwing.
		assertEquals(-1, NbaQueryUtil.execute("UPDATE nba_qu_missing SET X = 1", null));
	}
}
