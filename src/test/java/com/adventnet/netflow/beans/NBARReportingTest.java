/*
 * Builds a PostgreSQL table of NBAR samples for interfaces 1 and 2 and registers it in
 * NBAR_MetaTable as open from an hour before now. Both tests then query interface "1" of that
 * table. The same current time seeds the rows and the query windows, so the samples always fall
 * inside them.
 */
package com.adventnet.netflow.beans;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;

/**
 * The top applications of an interface: the NBAR table covering the period is found through
 * NBAR_MetaTable, traffic is added up per application, busiest first, and the total of the
 * direction is returned.
 */
public class NBARReportingTest {

	@After
	public void dropTable() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NBAR_MetaTable WHERE LOOKUP_TABLENAME = 'nbar_test'");
			st.execute("DROP TABLE IF EXISTS nbar_test");
		}
	}

	/**
	 * Returns the time the samples were written around, so callers build their windows from the
	 * same instant.
	 */
	private static long nbarTable() throws Exception {
		System.setProperty("dbType", "postgres");
		long now = System.currentTimeMillis();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DROP TABLE IF EXISTS nbar_test");
			st.execute("CREATE TABLE nbar_test (INTERFACE_ID BIGINT, COLLECTION_TIME TIMESTAMP, COLLECTION_INTERVAL BIGINT, PROTOCOL_NAME VARCHAR(100), IN_BYTES BIGINT, OUT_BYTES BIGINT, IN_PKTS_COUNT BIGINT, OUT_PKTS_COUNT BIGINT)");
			// Interface 1 carries http 300 and 200 plus dns 100 in bytes; the ssh 9000 on
			// interface 2 must not be counted.
			st.execute("INSERT INTO nbar_test VALUES (1, now() - interval '10 minutes', 1, 'http', 300, 5, 3, 1), (1, now() - interval '5 minutes', 1, 'http', 200, 5, 2, 1), "
					+ "(1, now() - interval '5 minutes', 1, 'dns', 100, 0, 1, 0), (2, now() - interval '5 minutes', 1, 'ssh', 9000, 0, 9, 0)");
			// The whole meta table is emptied so the lookup can only find nbar_test. The end index
			// -1 in the next insert leaves the entry without an end.
			st.execute("DELETE FROM NBAR_MetaTable");
			st.execute("INSERT INTO NBAR_MetaTable VALUES ('nbar_test', " + (now - 3600000) + ", -1)");
		}
		return now;
	}

	@Test
	public void topApplicationsOfAnInterface() throws Exception {
		long now = nbarTable();
		Vector rows = new Vector();
		// The last 30 minutes hold all three interface-1 samples: 300 + 200 + 100 = 600 inbound
		// bytes.
		float total = new NBARReporting().getAppList("IN", now - 1800000, now, "1", 10, rows, true, 1, "volume", null);
		assertEquals(600f, total, 0.01f);
		assertEquals(2, rows.size());
		// Each row is a Vector with the traffic as a string at index 0 and the application at
		// index 1; http sums to 500 and comes before dns with 100.
		assertEquals("http", ((Vector) rows.get(0)).get(1));
		assertEquals(500.0, Double.parseDouble((String) ((Vector) rows.get(0)).get(0)), 0.01);
		assertEquals("dns", ((Vector) rows.get(1)).get(1));
	}

	@Test
	public void graphOfTheApplicationsListedAfterOthers() throws Exception {
		long now = nbarTable();
		HashMap data = new HashMap();
		// The list passed in names "Others" and then "http", over the last three days; the map is
		// expected to get a key only for http.
		new NBARReporting().populateApplicationDataset("IN", new Vector(Arrays.asList("Others", "http")), now - 3 * 86400000L, now, "1", data, "volume", 0, false, null);
		assertEquals(Collections.singleton("http"), data.keySet());
	}
}
