/*
 * Calls NCMv2Inventory.getDeviceTemplatesList directly, without the web server, using a
 * JQGridRequestParams built on a request proxy whose methods return null. It inserts a vendor and
 * two templates, the second of them deprecated, plus two devices that both use the first template.
 * It then expects only dt-test-0, with the vendor name and a count of 2. A user entry is put into
 * the userIdcache under USER before the call and removed in tearDown.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.ncm.api.JQGridRequestParams;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;

/**
 * The device-template list of the inventory API: each template in use with its vendor and the
 * number of devices on it; deprecated templates are left out.
 */
public class NCMv2InventoryTemplatesTest {

	/**
	 * Fixed user id, used both as the cache key and as params.userId.
	 */
	private static final long USER = 990611L;
	private long vendor;
	private final long[] templates = new long[2];
	private final long[] resources = new long[2];

	private static long id(Statement st, String sql) throws Exception {
		try (ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@After
	public void tearDown() throws Exception {
		// The cache entry is removed first, so it is gone even if a database delete below throws.
		ITOMCacheUtil.getInstance().removeAndReturn("userIdcache", USER);
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Deletes in reverse of insertion: device info before the devices, and vendor links
			// before the templates and the vendor.
			st.execute("DELETE FROM NCMResourcesInfo WHERE RESOURCEID IN (" + resources[0] + ", " + resources[1] + ")");
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID IN (" + resources[0] + ", " + resources[1] + ")");
			st.execute("DELETE FROM NCMVendorDevice WHERE VENDORID = " + vendor);
			st.execute("DELETE FROM NCMDeviceTemplate WHERE DEVICETEMPLATEID IN (" + templates[0] + ", " + templates[1] + ")");
			st.execute("DELETE FROM NCMVendor WHERE VENDORID = " + vendor);
		}
	}

	@Test
	public void templatesInUseWithVendorAndDeviceCount() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			vendor = id(st, "INSERT INTO NCMVendor (VENDORNAME, DISPLAYNAME) VALUES ('dt-test-vendor', 'DT Test Vendor') RETURNING VENDORID");
			for (int i = 0; i < 2; i++) {
				// (i == 1) makes the second template deprecated.
				templates[i] = id(st, "INSERT INTO NCMDeviceTemplate (TEMPLATENAME, DISPLAYNAME, OSTYPE, IS_DEPRICATED) VALUES ('dt-test-" + i + "', 'dt-test-" + i + "', 'IOS', "
						+ (i == 1) + ") RETURNING DEVICETEMPLATEID");
				st.execute("INSERT INTO NCMVendorDevice (DEVICETEMPLATEID, VENDORID) VALUES (" + templates[i] + ", " + vendor + ")");
				resources[i] = id(st, "INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'dt-test-dev-" + i
						+ "', '127.0.0.1' FROM NCMResource RETURNING RESOURCEID");
				// Both devices use templates[0], not templates[i], so template 0 has 2 devices and
				// the deprecated template has none.
				st.execute("INSERT INTO NCMResourcesInfo (RESOURCEID, DEVICETEMPLATEID) VALUES (" + resources[i] + ", " + templates[0] + ")");
			}
		}
		OpManagerAPICache user = new OpManagerAPICache();
		user.setUserId(USER);
		user.setUserName("admin");
		user.setIsUserAuthorized(true);
		ITOMCacheUtil.getInstance().put("userIdcache", USER, user);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class}, (p, m, a) -> null);
		JQGridRequestParams params = new JQGridRequestParams(request, null, "json", "ncminventory", "deviceTemplates", null);
		params.userId = USER;
		params.csUId = -1L;

		Map result = new NCMv2Inventory().getDeviceTemplatesList(params);

		List<String> mine = new ArrayList<>();
		for (Object o : (List) result.get("rows")) {
			Map row = (Map) o;
			// String.valueOf turns a missing DISPLAYNAME into the text null, so the prefix check
			// cannot throw.
			if (String.valueOf(row.get("DISPLAYNAME")).startsWith("dt-test-")) {
				mine.add(row.get("DISPLAYNAME") + " " + row.get("VENDORNAME") + " " + row.get("RESOURCE_COUNT"));
			}
		}
		// One entry only: the deprecated dt-test-1 is absent, and dt-test-0 counts both devices.
		assertEquals(List.of("dt-test-0 DT Test Vendor 2"), mine);
	}
}
