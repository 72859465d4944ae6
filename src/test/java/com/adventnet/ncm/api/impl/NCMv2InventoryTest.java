/*
 * Calls NCMv2Inventory.getUnManagedDevices directly with proxy request and response objects. The
 * response proxy hands out a PrintWriter over a StringWriter from getWriter and returns null for
 * every other method, so the JSON that the method writes is captured in memory. Two devices are
 * inserted with MANAGED false and true, and the parsed rows are filtered by the inv-test- prefix
 * before they are compared. tearDown removes the managed-state rows before the devices.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.api.JQGridRequestParams;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * The inventory's list of unmanaged devices holds the devices whose managed state is off, with
 * name and address; managed devices are not in it.
 */
public class NCMv2InventoryTest {

	/**
	 * Ids of the two inserted devices, kept for tearDown and for the expected row id.
	 */
	private final long[] resources = new long[2];

	@After
	public void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NCMManagedStateHolder WHERE RESOURCEID IN (" + resources[0] + ", " + resources[1] + ")");
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID IN (" + resources[0] + ", " + resources[1] + ")");
		}
	}

	@Test
	public void unmanagedDevicesOnly() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (int i = 0; i < 2; i++) {
				try (ResultSet rs = st.executeQuery("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'inv-test-" + i
						+ "', '127.0.0." + (20 + i) + "' FROM NCMResource RETURNING RESOURCEID")) {
					rs.next();
					resources[i] = rs.getLong(1);
				}
				// Only the first device is unmanaged.
				st.execute("INSERT INTO NCMManagedStateHolder (RESOURCEID, MANAGED) VALUES (" + resources[i] + ", " + (i == 0 ? "false" : "true") + ")");
			}
		}
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class}, (p, m, a) -> null);
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletResponse.class},
				(p, m, a) -> "getWriter".equals(m.getName()) ? writer : null);
		JQGridRequestParams params = new JQGridRequestParams(request, response, "json", "ncminventory", "getUnManagedDevices", null);
		params.csUId = -1L;
		params.userId = -1L;

		new NCMv2Inventory().getUnManagedDevices(params, request, response);

		// Flushes before reading, so any buffered output reaches the StringWriter.
		writer.flush();
		JSONArray rows = new JSONObject(out.toString()).getJSONArray("rows");
		List<String> mine = new ArrayList<>();
		for (int i = 0; i < rows.length(); i++) {
			JSONArray cell = rows.getJSONObject(i).getJSONArray("cell");
			if (cell.getString(0).startsWith("inv-test-")) {
				// Each entry joins the row id, the name cell and the address cell, so the row id
				// must equal the device's RESOURCEID.
				mine.add(rows.getJSONObject(i).getLong("id") + " " + cell.getString(0) + " " + cell.getString(1));
			}
		}
		assertEquals(List.of(resources[0] + " inv-test-0 127.0.0.20"), mine);
	}
}
