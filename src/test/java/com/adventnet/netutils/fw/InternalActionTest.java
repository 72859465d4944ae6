/*
 * Checks InternalAction's table counts and IPAM summary against direct SQL on the same database.
 * The test adds two subnets with one summary row each, asks for the counts, and compares chosen
 * entries with COUNT and SUM queries. The added subnets share one name, so tearDown can delete
 * them by that name.
 */
package com.adventnet.netutils.fw;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * Diagnostics: the row count of each module table and the summed IPAM summary, as the database holds them.
 */
public class InternalActionTest {

	/**
	 * Runs a one-value query on a fresh connection and returns the first column of the first row.
	 * rs.next is not checked, so the SQL must yield a row; COUNT and SUM always do, and a NULL sum
	 * reads as 0.
	 */
	private static long query(String sql) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@After
	public void tearDown() throws Exception {
		RelationalAPI.getInstance().execute("DELETE FROM SubNetwork WHERE SUBNET_NAME = 'internal-action-test'");
	}

	@Test
	public void countsTheRowsOfEachTableAndSumsTheSummary() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (int i = 0; i < 2; i++) {
				ResultSet rs = st.executeQuery("INSERT INTO SubNetwork (NETWORKADDRESS, SUBNET_NAME) VALUES ('10.9.9." + i + "', 'internal-action-test') RETURNING NETID");
				rs.next();
				st.execute("INSERT INTO IPAMSummary (NETID, TOTAL, USED, AVAILABLE, TRANSIENT) VALUES (" + rs.getLong(1) + ", 254, 7, 247, 1)");
			}
		}
		JSONObject counts = new InternalAction().getTableDataCount();

		JSONArray ipam = counts.getJSONArray("ipam");
		assertEquals("SubNetwork", ipam.getJSONObject(0).getString("TableName"));
		// Expected values are queried after getTableDataCount, so rows left by other tests count
		// on both sides. Entry 5 of the alert list is taken to be the TrapData count.
		assertEquals(query("SELECT COUNT(*) FROM SubNetwork"), ipam.getJSONObject(0).getLong("TotalCount"));
		assertEquals(query("SELECT COUNT(*) FROM TrapData"), counts.getJSONArray("alert").getJSONObject(5).getLong("TotalCount"));
		JSONObject summary = counts.getJSONArray("ipamsummary").getJSONObject(0);
		// Each inserted summary adds 7 used and 254 total, so the two rows raise the sums by 14
		// and 508.
		assertEquals(query("SELECT SUM(USED) FROM IPAMSummary"), summary.getLong("used"));
		assertEquals(query("SELECT SUM(TOTAL) FROM IPAMSummary"), summary.getLong("total"));
	}
}
