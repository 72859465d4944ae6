/*
 * Checks QueryUtil.getFinalQuery and QueryService's paging and count-query helpers on query-report
 * SQL. Only the first test touches the database: it stores one variable in CustomQueryVariables,
 * which cleanUp removes. The other tests work on strings alone, and page() builds the Properties
 * that addLimitToQuery reads.
 */
package com.calvodex.opmanager.server.queryreports;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.Properties;
import org.junit.After;
import org.junit.Test;
import testsupport.TestDb;

/**
 * A query-report template gets its stored ${name}$ variables filled in (unknown ones left as they are) and its
 * user filters turned into COALESCE(value, default) with the value quoted as one SQL literal.
 */
public class QueryServiceTest {

	@After
	public void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM CustomQueryVariables WHERE VARIABLENAME = 'qstest_devs'");
	}

	@Test
	public void variablesAndFiltersAreFilledIn() throws Exception {
		TestDb.sql("INSERT INTO CustomQueryVariables (VARIABLENAME, VARIABLEBLOCK) VALUES ('qstest_devs', 'SELECT NAME FROM ManagedObject')");
		QueryParams params = new QueryParams();
		params.timePeriod = "today";
		// One known variable, one unknown variable and one filter with the default 'all'.
		params.previewquery = "SELECT * FROM (${qstest_devs}$) d WHERE d.NAME = @{devicename='all'}@ AND ${qstest_none}$";

		// The value given under selectedAgent fills the devicename filter. Its single quote is
		// doubled: o'k becomes 'o''k'.
		Map result = QueryUtil.getInstance().getFinalQuery(params, "{\"selectedAgent\":\"o'k\"}");
		assertEquals("SELECT * FROM (SELECT NAME FROM ManagedObject) d WHERE d.NAME = COALESCE('o''k','all') AND ${qstest_none}$", result.get("FinalQuery"));
		assertEquals(Boolean.FALSE, result.get("Istimebased"));
		assertEquals("[devicename]", result.get("UserFilters").toString());
	}

	@Test
	public void limitOnItsOwnLineIsPaged() throws Exception {
		// page(11, 20) asks for 20 rows starting at row 11, giving OFFSET 10, the start minus one.
		// The query's own LIMIT and OFFSET lines are replaced.
		assertEquals("SELECT NAME FROM ManagedObject ORDER BY NAME\nLIMIT 20\nOFFSET 10", QueryService.getInstance().addLimitToQuery("SELECT NAME FROM ManagedObject ORDER BY NAME\nLIMIT 100\nOFFSET 0", page(11, 20)));
	}

	@Test
	public void countQueryOfClausesOnTheirOwnLines() throws Exception {
		// The ORDER BY line is dropped while the LIMIT line and its line break are kept.
		assertEquals("select count(*) from ( SELECT NAME FROM ManagedObject\nLIMIT 10 ) as tempCountQuery ", QueryService.getInstance().getCountQuery("SELECT NAME FROM ManagedObject\nORDER BY NAME\nLIMIT 10"));
	}

	@Test
	public void limitOneAboveThePageKeepsThePageSize() throws Exception {
		// With page(1, 20), a LIMIT of 21 is replaced by the page size of 20, with a lowercase
		// offset of 0 appended.
		assertEquals("SELECT NAME FROM ManagedObject LIMIT 20 offset 0", QueryService.getInstance().addLimitToQuery("SELECT NAME FROM ManagedObject LIMIT 21", page(1, 20)));
	}

	/**
	 * fetchFromRowNumber counts from 1, as the offset arithmetic in the paging test shows.
	 */
	private static Properties page(int from, int rows) {
		Properties p = new Properties();
		p.put("fetchFromRowNumber", String.valueOf(from));
		p.put("rowsToFetch", String.valueOf(rows));
		return p;
	}
}
