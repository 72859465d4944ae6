/*
 * Runs the bulk host-name and custom-column update threads on the test thread and reads the
 * results back from the database. Two devices are inserted once for the class. Only the first gets
 * a custom-column row, so the column update must change one row and create another.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The inventory's bulk edits run in the background: new host names are written, custom columns are
 * updated (a column given as "NA" keeps its value) or added for devices that had none.
 */
public class BulkResourceUpdateThreadTest {

	/**
	 * Long objects are used so an entry stays null if its insert failed, and tearDown skips those
	 * entries.
	 */
	private static final Long[] ids = new Long[2];

	@BeforeClass
	public static void setUp() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (int i = 0; i < ids.length; i++) {
				// Each pass takes the next free id: when the largest RESOURCEID is 41, the two
				// devices get 42 and 43.
				ResultSet rs = st.executeQuery("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'bulk-" + i + "', '127.0.0.1' FROM NCMResource RETURNING RESOURCEID");
				rs.next();
				ids[i] = rs.getLong(1);
			}
			// Only ids[0] gets custom columns. ids[1] has none until the update adds them.
			st.execute("INSERT INTO NCMResourceCustomColumn (RESOURCEID, COLUMNVALUE1, COLUMNVALUE2, COLUMNVALUE3) VALUES (" + ids[0] + ", 'rack-1', 'ops', 'old')");
		}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (Long id : ids) {
				if (id != null) {
					st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + id);
				}
			}
		}
	}

	/**
	 * Returns null when the query finds no row.
	 */
	private static String value(String sql) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	public void hostNamesAreRenamed() throws Exception {
		HashMap<Long, String> names = new HashMap<Long, String>();
		names.put(ids[0], "core-sw-a");
		names.put(ids[1], "core-sw-b");
		// run() is called directly rather than start(), so the update has finished by the time the
		// assertions read the table.
		new HostNameUpdateScheduleThread(names).run();
		assertEquals("core-sw-a", value("SELECT RESOURCENAME FROM NCMResource WHERE RESOURCEID = " + ids[0]));
		assertEquals("core-sw-b", value("SELECT RESOURCENAME FROM NCMResource WHERE RESOURCEID = " + ids[1]));
	}

	@Test
	public void customColumnsAreUpdatedOrAdded() throws Exception {
		// The NA text from the resource bundle. A column given this value keeps its stored value.
		String na = NmsUtil.GetString("jsp.commonstr.NA");
		HashMap<Long, ArrayList<String>> columns = new HashMap<Long, ArrayList<String>>();
		columns.put(ids[0], new ArrayList<String>(Arrays.asList("rack-7", na, "new")));
		columns.put(ids[1], new ArrayList<String>(Arrays.asList("rack-9", "noc", "x")));
		new CustomColumnUpdateScheduleThread(columns).run();
		// rack-1|ops|old becomes rack-7|ops|new, because the NA in the second slot keeps 'ops'.
		assertEquals("rack-7|ops|new", value("SELECT COLUMNVALUE1 || '|' || COLUMNVALUE2 || '|' || COLUMNVALUE3 FROM NCMResourceCustomColumn WHERE RESOURCEID = " + ids[0]));
		// A new row built from all three given values.
		assertEquals("rack-9|noc|x", value("SELECT COLUMNVALUE1 || '|' || COLUMNVALUE2 || '|' || COLUMNVALUE3 FROM NCMResourceCustomColumn WHERE RESOURCEID = " + ids[1]));
	}
}
