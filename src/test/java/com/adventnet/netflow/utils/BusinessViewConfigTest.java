/*
 * Adds, lists and deletes one interface group, id 88001, through the BusinessViewConfig singleton,
 * checking BussDeviceMap rows by count(*). The test first removes any BusinessView and IDGen rows
 * of 88001 so the add can take that id. The after-method removes the group, its interfaces and its
 * id row even when an assert fails.
 */
package com.adventnet.netflow.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;

/**
 * Interface groups: adding one writes the group and its interfaces; a group needs a name and a
 * speed; the group list shows live groups until they are deleted.
 */
public class BusinessViewConfigTest {

	@After
	public void removeRows() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM BussDeviceMap WHERE BUSS_ID = 88001");
			st.execute("DELETE FROM BusinessView WHERE BUSS_ID = 88001");
			st.execute("DELETE FROM IDGen WHERE UNQ_ID = 88001");
		}
	}

	/**
	 * Runs on the caller's statement, so the count uses the same connection as the test.
	 */
	private static long count(Statement st, String sql) throws Exception {
		try (ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@Test
	public void addListAndDeleteAGroup() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM BusinessView WHERE BUSS_ID = 88001");
			st.execute("DELETE FROM IDGen WHERE UNQ_ID = 88001");
			Vector intf = new Vector();
			intf.add("501");
			intf.add("502");
			BusinessViewConfig cfg = BusinessViewConfig.getInstance();
			// A speed of 0 returns null and writes no group. With a name and 2000000, the id comes
			// back and each interface, 501 and 502, gets one map row.
			assertNull("no speed, no group", cfg.addBusinessView("Core", 0, intf, "88001", "false"));
			assertEquals(88001L, cfg.addBusinessView("Core links", 2000000, intf, "88001", "false"));
			assertEquals(2, count(st, "SELECT count(*) FROM BussDeviceMap WHERE BUSS_ID = 88001"));

			HashMap groups = cfg.getBusinessViewList(88001);
			assertEquals("Core links", ((BusinessView) groups.get(88001L)).getName());

			// Deleting takes an array of ids and removes the interface rows too, so both the list
			// and the count end up empty.
			assertTrue(cfg.deleteBusinessView(new Long[] {88001L}));
			assertTrue(cfg.getBusinessViewList(88001).isEmpty());
			assertEquals(0, count(st, "SELECT count(*) FROM BussDeviceMap WHERE BUSS_ID = 88001"));
		}
	}
}
