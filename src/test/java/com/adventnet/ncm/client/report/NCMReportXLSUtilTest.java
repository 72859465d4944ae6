/*
 * Inserts a device, a REST bulk execution, its configlet row and one per-device status row
 * straight through SQL. It then asks NCMReportXLSUtil for the sheet headers and the row values of
 * the REST result view, filtered by that execution and device. The ids kept in fields are what
 * tearDown deletes by.
 */
package com.adventnet.ncm.client.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * XLS export of a REST configlet run: one sheet, its four column headers, one row per device of the run.
 */
public class NCMReportXLSUtilTest {

	/**
	 * Key returned by the bulk execution insert; it stays 0 if the test stops before that insert,
	 * and tearDown deletes by whatever value it holds.
	 */
	private long execution;
	private long resource;

	/**
	 * Reads the first column of the first row as a long, as returned by an INSERT with RETURNING;
	 * on an empty result getLong throws instead of giving a default.
	 */
	private static long id(Statement st, String sql) throws Exception {
		try (ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@After
	public void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NCMBulkExecution WHERE EXECUTION_ID = " + execution);
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + resource);
		}
	}

	@Test
	public void aRestConfigletRunGivesOneRowPerDevice() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// The insert supplies RESOURCEID itself as the current maximum plus one (1 on an empty
			// table), and RETURNING hands that key back to id.
			resource = id(st, "INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'xls-test', '127.0.0.1' FROM NCMResource RETURNING RESOURCEID");
			execution = id(st, "INSERT INTO NCMBulkExecution (OPERATION_NAME, TYPE) VALUES ('xls-test', 'REST') RETURNING EXECUTION_ID");
			st.execute("INSERT INTO NCMRESTConfigletsExecution (EXECUTION_ID, OPERATION_NAME, ACTION, REQUEST_TYPE, API_URL) VALUES (" + execution
					+ ", 'xls-test', 'show', 'GET', 'https://127.0.0.1/api')");
			// A single status row means the view should give exactly one row, and its STATUS and
			// DEVICE_RESPONSE are among the values the last check looks for.
			st.execute("INSERT INTO NCMBulkExecutionStatus (EXECUTION_ID, RESOURCEID, STATUS, DEVICE_RESPONSE) VALUES (" + execution + ", " + resource + ", 'COMPLETED', 'ok')");
		}
		// Criteria keys are the column names the view is filtered on.
		HashMap criteria = new HashMap();
		criteria.put("EXECUTION_ID", execution);
		criteria.put("RESOURCEID", resource);

		// Headers come back keyed by sheet name; the view has one sheet, whose column list must
		// hold four entries.
		Map headers = NCMReportXLSUtil.getInstance().getSheetsAndColumnHeaders("RestApiCustomTemplateResultView", criteria);
		assertEquals(4, ((List) headers.get("RestApiCustomTemplate")).size());
		Vector rows = (Vector) NCMReportXLSUtil.fetchRowValues("RestApiCustomTemplateResultView", criteria).get("RestApiCustomTemplate");
		assertEquals(1, rows.size());
		Map row = (Map) rows.get(0);
		// Only the row's values are checked, not its keys: the operation name, address, status and
		// response must all appear, and row.toString() is the failure message.
		assertTrue(row.toString(), row.containsValue("xls-test") && row.containsValue("127.0.0.1") && row.containsValue("COMPLETED") && row.containsValue("ok"));
	}
}
