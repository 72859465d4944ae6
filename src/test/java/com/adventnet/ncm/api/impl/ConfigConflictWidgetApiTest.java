/*
 * Starts the web server through AdminWeb and reads the conflict widget once. The test then seeds
 * two managed devices, the first flagged as conflicting and the second not, and reads the widget
 * again. Conflict and Unchanged must each rise by one, so devices already present do not affect
 * the result. tearDown stops the server and deletes both devices.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The dashboard's configuration-conflict widget through the started web server
 * (/api/json/ncmdashboard/getConfigConflictStatus): a device whose running and startup
 * configurations differ counts as a conflict, one whose do not as unchanged.
 */
public class ConfigConflictWidgetApiTest {

	private final AdminWeb web = new AdminWeb();
	/**
	 * Ids of the two seeded devices, filled by the test and deleted in tearDown.
	 */
	private final long[] ids = new long[2];

	@Before
	public void setUp() throws Exception {
		web.start();
	}

	@After
	public void tearDown() throws Exception {
		web.stop();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (long id : ids) {
				st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + id);
			}
		}
	}

	@Test
	public void conflictingAndUnchangedDevicesAreCounted() throws Exception {
		JSONObject before = web.call("ncmdashboard/getConfigConflictStatus");
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (int i = 0; i < ids.length; i++) {
				ResultSet rs = st.executeQuery("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'conflict-" + i + "', '127.0.0.1' FROM NCMResource RETURNING RESOURCEID");
				rs.next();
				ids[i] = rs.getLong(1);
				st.execute("INSERT INTO NCMResourcesInfo (RESOURCEID) VALUES (" + ids[i] + ")");
				st.execute("INSERT INTO NCMManagedStateHolder (RESOURCEID, MANAGED) VALUES (" + ids[i] + ", TRUE)");
				// (i == 0) is written into the SQL as true for the first device and false for the
				// second, giving one conflict and one unchanged device.
				st.execute("INSERT INTO NCMResourcesConfConflict (RESOURCEID, ISCONFLICT) VALUES (" + ids[i] + ", " + (i == 0) + ")");
			}
		}
		JSONObject after = web.call("ncmdashboard/getConfigConflictStatus");
		// optLong yields 0 when the first answer lacks the key; the whole second answer is the
		// failure message.
		assertEquals(after.toString(), before.optLong("Conflict") + 1, after.getLong("Conflict"));
		assertEquals(after.toString(), before.optLong("Unchanged") + 1, after.getLong("Unchanged"));
	}
}
