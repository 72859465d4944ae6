package com.calvodex.opmanager.server.queryreports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A query report's SQL: its ${name}$ variables are replaced by the stored blocks (a block may hold $ and \), an
 * unknown variable stays as written, a query without #{...}# blocks is left alone, and the count query of a sorted,
 * paged query drops the ORDER BY but keeps the page and runs on the database.
 */
public class QueryServiceCountQueryTest {

	@Before
	public void variables() throws Exception {
		cleanUp();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
			s.executeUpdate("INSERT INTO CustomQueryVariables (VARIABLENAME, VARIABLEBLOCK) VALUES ('qst_down', 'STATUS = 1 AND NAME NOT LIKE ''$%\\_tmp''')");
		}
	}

	@After
	public void cleanUp() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
			s.executeUpdate("DELETE FROM CustomQueryVariables WHERE VARIABLENAME LIKE 'qst_%'");
		}
	}

	@Test
	public void variablesAreReplacedAndTheCountQueryRuns() throws Exception {
		QueryService qs = QueryService.getInstance();
		QueryParams p = new QueryParams();
		p.previewquery = "SELECT NAME FROM ManagedObject WHERE ${qst_down}$ AND ${qst_missing}$ ORDER BY NAME LIMIT 10";
		qs.modifyQuery(p);
		assertEquals("SELECT NAME FROM ManagedObject WHERE STATUS = 1 AND NAME NOT LIKE '$%\\_tmp' AND ${qst_missing}$ ORDER BY NAME LIMIT 10", p.previewquery);

		qs.checkRecursiveBlocks(p);
		assertFalse(p.isrecursiveBlock);

		String sorted = "SELECT NAME FROM ManagedObject WHERE STATUS = 1 ORDER BY NAME LIMIT 10";
		String count = qs.getCountQuery(sorted);
		assertEquals("select count(*) from ( SELECT NAME FROM ManagedObject WHERE STATUS = 1 LIMIT 10 ) as tempCountQuery ", count);
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(count)) {
			rs.next();
			rs.getInt(1);
		}
		String windowed = "SELECT NAME, ROW_NUMBER() OVER (ORDER BY NAME) FROM ManagedObject";
		assertEquals("select count(*) from ( " + windowed + " ) as tempCountQuery ", qs.getCountQuery(windowed));
	}
}
