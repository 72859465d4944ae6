package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The NCM inventory API of the started web server (/api/json/ncminventory, NCMv2Inventory): the
 * unmanaged-devices grid lists a device whose managed state is off, not a managed one.
 */
public class InventoryApiTest {

	private final AdminWeb web = new AdminWeb();
	private final long[] resources = new long[2];

	@Before
	public void setUp() throws Exception {
		web.start();
	}

	@After
	public void tearDown() throws Exception {
		web.stop();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID IN (" + resources[0] + ", " + resources[1] + ")");
		}
	}

	@Test
	public void unmanagedDevicesAreListed() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (int i = 0; i < 2; i++) {
				try (ResultSet rs = st.executeQuery("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'inv-web-" + i
						+ "', '127.0.0." + (30 + i) + "' FROM NCMResource RETURNING RESOURCEID")) {
					rs.next();
					resources[i] = rs.getLong(1);
				}
				st.execute("INSERT INTO NCMManagedStateHolder (RESOURCEID, MANAGED) VALUES (" + resources[i] + ", " + (i == 1) + ")");
			}
		}
		JSONObject grid = web.call("ncminventory/getUnManagedDevices", "rows", "100", "page", "1");
		JSONArray rows = grid.getJSONArray("rows");
		List<String> mine = new ArrayList<>();
		for (int i = 0; i < rows.length(); i++) {
			JSONArray cell = rows.getJSONObject(i).getJSONArray("cell");
			if (cell.getString(0).startsWith("inv-web-")) {
				mine.add(cell.getString(0) + " " + cell.getString(1));
			}
		}
		assertEquals(grid.toString(), List.of("inv-web-0 127.0.0.30"), mine);
	}
}
