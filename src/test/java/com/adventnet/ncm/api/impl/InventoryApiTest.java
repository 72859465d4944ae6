/*
 * Calls three inventory grids over the AdminWeb server and checks the rows this class inserted.
 * unmanagedDevicesAreListed inserts two devices, one with MANAGED false and one with true, and
 * keeps only grid rows with its name prefix. multiConfigAndCustomTemplatesAreListed inserts a
 * vendor, a multi-configuration template with one device, and a custom template, and expects each
 * grid to list exactly its own template. tearDown deletes the devices by the ids in resources and,
 * when vendor was set, the vendor's templates and the vendor itself.
 */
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

import testsupport.TestDb;

/**
 * The NCM inventory API of the started web server (/api/json/ncminventory, NCMv2Inventory): the
 * unmanaged-devices grid lists a device whose managed state is off, not a managed one; the multi-configuration
 * and custom device templates are listed with their vendor and devices.
 */
public class InventoryApiTest {

	private final AdminWeb web = new AdminWeb();
	/**
	 * Ids of the inserted devices; a slot a test does not fill stays 0, and tearDown still names
	 * both slots.
	 */
	private final long[] resources = new long[2];
	/**
	 * Vendor id as text, set only by the template test, so tearDown removes templates only when it
	 * is not null.
	 */
	private String vendor;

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
		if (vendor != null) {
			// Finds the templates through their NCMVendorDevice links to the vendor and deletes
			// them, then deletes the vendor.
			TestDb.sql("DELETE FROM NCMDeviceTemplate WHERE DEVICETEMPLATEID IN (SELECT DEVICETEMPLATEID FROM NCMVendorDevice WHERE VENDORID = " + vendor + ")",
					"DELETE FROM NCMVendor WHERE VENDORID = " + vendor);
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
				// (i == 1) becomes false for the first device and true for the second, so only
				// inv-web-0 is unmanaged.
				st.execute("INSERT INTO NCMManagedStateHolder (RESOURCEID, MANAGED) VALUES (" + resources[i] + ", " + (i == 1) + ")");
			}
		}
		JSONObject grid = web.call("ncminventory/getUnManagedDevices", "rows", "100", "page", "1");
		JSONArray rows = grid.getJSONArray("rows");
		List<String> mine = new ArrayList<>();
		for (int i = 0; i < rows.length(); i++) {
			JSONArray cell = rows.getJSONObject(i).getJSONArray("cell");
			// Keeps only rows with the test prefix, since the grid can also list other unmanaged
			// devices.
			if (cell.getString(0).startsWith("inv-web-")) {
				mine.add(cell.getString(0) + " " + cell.getString(1));
			}
		}
		// Cell 0 is expected to be the name and cell 1 the address.
		assertEquals(grid.toString(), List.of("inv-web-0 127.0.0.30"), mine);
	}

	@Test
	public void multiConfigAndCustomTemplatesAreListed() throws Exception {
		// TestDb.rows returns the single RETURNING value as text, which is spliced into the later
		// SQL.
		vendor = TestDb.rows("INSERT INTO NCMVendor (VENDORNAME, DISPLAYNAME) VALUES ('mc-vendor', 'MC Vendor') RETURNING VENDORID").get(0);
		String multi = TestDb.rows("INSERT INTO NCMDeviceTemplate (TEMPLATENAME, DISPLAYNAME) VALUES ('mc-multi', 'mc-multi') RETURNING DEVICETEMPLATEID").get(0);
		String custom = TestDb.rows("INSERT INTO NCMDeviceTemplate (TEMPLATENAME, DISPLAYNAME) VALUES ('mc-custom', 'mc-custom') RETURNING DEVICETEMPLATEID").get(0);
		resources[0] = Long.parseLong(TestDb.rows("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'mc-dev', '127.0.0.40' FROM NCMResource RETURNING RESOURCEID").get(0));
		// Both templates link to the vendor; only multi gets an NCMMultiConfigTemplates row (count
		// 2) and only custom gets an NCMCustomDeviceTemplate row. The one device uses multi, which
		// gives RESOURCE_COUNT 1.
		TestDb.sql("INSERT INTO NCMVendorDevice (DEVICETEMPLATEID, VENDORID) VALUES (" + multi + ", " + vendor + "), (" + custom + ", " + vendor + ")",
				"INSERT INTO NCMMultiConfigTemplates (DEVICETEMPLATEID, CONFIGCOUNT) VALUES (" + multi + ", 2)",
				"INSERT INTO NCMCustomDeviceTemplate (DEVICETEMPLATEID) VALUES (" + custom + ")",
				"INSERT INTO NCMResourcesInfo (RESOURCEID, DEVICETEMPLATEID) VALUES (" + resources[0] + ", " + multi + ")");

		JSONObject grid = web.call("ncminventory/multiConfigTemplates", "rows", "100", "page", "1");
		List<String> mine = new ArrayList<>();
		JSONArray rows = grid.optJSONArray("rows");
		// optJSONArray returns null when rows is absent, so this assertion reports the response
		// instead of the loop failing with a NullPointerException.
		assertEquals(grid.toString(), true, rows != null);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			mine.add(row.getString("DISPLAYNAME") + " " + row.getString("VENDOR") + " " + row.get("RESOURCE_COUNT"));
		}
		// The list must be exactly the multi template, so mc-custom must not appear in the
		// multi-configuration grid.
		assertEquals(grid.toString(), List.of("mc-multi MC Vendor 1"), mine);

		// CUSTOM true asks for custom templates, and the result must be just mc-custom.
		grid = web.call("ncminventory/deviceTemplates", "rows", "100", "page", "1", "CUSTOM", "true");
		mine.clear();
		rows = grid.optJSONArray("rows");
		assertEquals(grid.toString(), true, rows != null);
		for (int i = 0; i < rows.length(); i++) {
			mine.add(rows.getJSONObject(i).getString("DISPLAYNAME"));
		}
		assertEquals(grid.toString(), List.of("mc-custom"), mine);
	}
}
