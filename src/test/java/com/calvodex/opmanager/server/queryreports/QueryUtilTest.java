/*
 * Checks QueryUtil.getQueryData against OpManagerObject rows named qrep-*, which cleanUp deletes
 * after each test. params() sets query and previewquery to the same SQL and the period to today.
 * names() collects the name value from each row map in the result's rows list.
 */
package com.calvodex.opmanager.server.queryreports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.sql;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** A query report runs its stored SQL with the filters the user set (or their defaults) and refuses anything but one SELECT. */
public class QueryUtilTest {

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM OpManagerObject WHERE NAME LIKE 'qrep-%'");
	}

	private static QueryParams params(String query) {
		QueryParams params = new QueryParams();
		params.query = query;
		params.previewquery = query;
		params.timePeriod = "today";
		return params;
	}

	private static List<Object> names(Map data) {
		List<Object> names = new ArrayList<>();
		// Rows come back as maps keyed by the lowercase column name, even though the SQL says
		// NAME.
		for (Object row : (List) data.get("rows")) {
			names.add(((Map) row).get("name"));
		}
		return names;
	}

	@Test
	public void runsTheQueryWithTheUserFilterOrItsDefault() throws Exception {
		sql("INSERT INTO OpManagerObject (NAME, CATEGORY) VALUES ('qrep-a', 'Server'), ('qrep-b', 'Router'), ('qrep-c', 'Server')");
		String query = "SELECT NAME FROM OpManagerObject WHERE NAME LIKE 'qrep-%' AND CATEGORY = @{category='Router'}@ ORDER BY NAME";

		// With no filter JSON the default 'Router' applies, so only qrep-b matches.
		assertEquals(List.of("qrep-b"), names(QueryUtil.getInstance().getQueryData(params(query), null, null)));
		// The user's filter overrides the default, so both Server rows come back, sorted by name.
		Map servers = QueryUtil.getInstance().getQueryData(params(query), "{\"category\":\"Server\"}", null);
		assertEquals(List.of("qrep-a", "qrep-c"), names(servers));
		assertEquals(List.of("category"), servers.get("UserFilters"));

		// A string holding two statements is refused and the result carries an ErrorMessage.
		Map refused = QueryUtil.getInstance().getQueryData(params("SELECT 1; DELETE FROM OpManagerObject"), null, null);
		assertTrue(refused.containsKey("ErrorMessage"));
		// All three rows are still there, so the DELETE in the refused string never ran.
		assertEquals(List.of("qrep-a|Server", "qrep-b|Router", "qrep-c|Server"), testsupport.TestDb.rows("SELECT NAME, CATEGORY FROM OpManagerObject WHERE NAME LIKE 'qrep-%' ORDER BY NAME"));
	}
}
