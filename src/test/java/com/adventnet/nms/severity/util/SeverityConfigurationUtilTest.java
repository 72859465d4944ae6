/*
 * Each test starts from the same four SeverityNode rows, restored by seed. Each reads the
 * utility's results in row order through ids. The first test checks the order and membership of
 * the critical and full node lists; the second checks the empty result and a value that is absent.
 */
package com.adventnet.nms.severity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** Severity lookups: criteria and sort run in PostgreSQL and come back as rows in order. */
public class SeverityConfigurationUtilTest {

	/**
	 * Runs before each test; clearing the table first leaves exactly these four rows, so the
	 * expected lists can be exact.
	 */
	@Before
	public void seed() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM SeverityNode");
			// Inserted out of value order (5, 0, 2, 3), so any ascending order seen must come from
			// the query's sort.
			st.execute("INSERT INTO SeverityNode VALUES ('Critical', 5), ('Clear', 0), ('Attention', 2), ('Trouble', 3)");
		}
	}

	/**
	 * Collects SEVERITYID in the DataObject's row order; the list comparisons depend on that
	 * order.
	 */
	private static List<String> ids(DataObject d) throws Exception {
		List<String> l = new ArrayList<>();
		for (Iterator<?> it = d.getRows("SeverityNode"); it.hasNext();) {
			l.add((String) ((Row) it.next()).get("SEVERITYID"));
		}
		return l;
	}

	@Test
	public void criticalNodesComeSortedByValue() throws Exception {
		SeverityConfigurationUtil util = SeverityConfigurationUtil.getInstance();
		// Clear, with value 0, is left out; the rest follow their values 2, 3 and 5.
		assertEquals(List.of("Attention", "Trouble", "Critical"), ids(util.getSeverityNodesWithCriticality()));
		assertEquals(List.of("Clear", "Attention", "Trouble", "Critical"), ids(util.getSeverityNodes()));
		// 3 is Trouble's seeded value.
		assertTrue(util.contains(3));
	}

	@Test
	public void queryMatchingNothingGivesAnEmptyDataObject() throws Exception {
		SeverityConfigurationUtil util = SeverityConfigurationUtil.getInstance();
		assertTrue(util.getSeverityNodesWithNoCriticality().isEmpty());
		// No seeded row has the value 7.
		assertFalse(util.contains(7));
	}
}
