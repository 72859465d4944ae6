package com.calvodex.opmanager.server.queryreports;

import static org.junit.Assert.assertEquals;

import java.util.Map;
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
		params.previewquery = "SELECT * FROM (${qstest_devs}$) d WHERE d.NAME = @{devicename='all'}@ AND ${qstest_none}$";

		Map result = QueryUtil.getInstance().getFinalQuery(params, "{\"selectedAgent\":\"o'k\"}");
		assertEquals("SELECT * FROM (SELECT NAME FROM ManagedObject) d WHERE d.NAME = COALESCE('o''k','all') AND ${qstest_none}$", result.get("FinalQuery"));
		assertEquals(Boolean.FALSE, result.get("Istimebased"));
		assertEquals("[devicename]", result.get("UserFilters").toString());
	}
}
