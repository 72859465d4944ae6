/*
 * Checks the backup list that BackupRESTApiModule.getBackupList returns for one device. A fixture
 * for the whole class inserts a device with the next free RESOURCEID and three audit rows: a
 * failed backup an hour old, a successful backup now, and an Upload. The test builds request
 * parameters through a proxied servlet request and expects only the two Backup rows, newest first.
 * The fixture rows are deleted after all tests have run.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.api.JQGridRequestParams;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The backup API's list of a device's most recent backups (other operations left out), newest
 * first.
 */
public class BackupRESTApiModuleTest {

	private static long resourceId;

	@BeforeClass
	public static void setUp() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// COALESCE(MAX(RESOURCEID), 0) + 1 picks the next free id: 1 on an empty table, 42
			// when the largest is 41. RETURNING hands that id back as a one-row result.
			ResultSet rs = st.executeQuery("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'backup-test', '127.0.0.1' FROM NCMResource RETURNING RESOURCEID");
			rs.next();
			resourceId = rs.getLong(1);
			// This row is one hour older than the SUCCESS row, so newest-first order puts SUCCESS
			// at index 0 and FAILURE at index 1.
			st.execute("INSERT INTO NCMOperationAudit (RESOURCEID, OPERATION, OPERATIONSTATUS, INVOKEDBY, MESSAGE, EXECUTEDON) VALUES (" + resourceId + ", 'Backup', 'FAILURE', 'admin', 'timed out', now() - interval '1 hour')");
			st.execute("INSERT INTO NCMOperationAudit (RESOURCEID, OPERATION, OPERATIONSTATUS, INVOKEDBY, MESSAGE, EXECUTEDON) VALUES (" + resourceId + ", 'Backup', 'SUCCESS', 'admin', 'done', now())");
			// An Upload row for the same device, which the test expects to be left out of the two
			// returned rows.
			st.execute("INSERT INTO NCMOperationAudit (RESOURCEID, OPERATION, OPERATIONSTATUS, INVOKEDBY, MESSAGE, EXECUTEDON) VALUES (" + resourceId + ", 'Upload', 'SUCCESS', 'admin', 'pushed', now())");
		}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Audit rows are deleted before the resource row whose id they carry.
			st.execute("DELETE FROM NCMOperationAudit WHERE RESOURCEID = " + resourceId);
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + resourceId);
		}
	}

	private static JQGridRequestParams params(Map<String, String> parameters) {
		// The proxy answers getParameter from the map and returns null from every other method. A
		// call to a method with a primitive return type would fail when that null is unboxed.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(BackupRESTApiModuleTest.class.getClassLoader(),
				new Class[] {HttpServletRequest.class}, (proxy, method, args) ->
						"getParameter".equals(method.getName()) ? parameters.get(args[0]) : null);
		JQGridRequestParams params = new JQGridRequestParams(request, null, "json", "ncmbackup", "getBackupsList", null);
		params.userId = -1L;
		params.csUId = -1L;
		return params;
	}

	@Test
	public void recentBackupsOfDeviceNewestFirst() throws Exception {
		Map<String, String> p = new HashMap<>();
		p.put("RESOURCEID", String.valueOf(resourceId));
		Map result = new BackupRESTApiModule().getBackupList(params(p), true);
		List rows = (List) result.get("rows");
		assertEquals(2, rows.size());
		// Cell index 2 holds the status, so SUCCESS at row 0 shows that the newer run comes first.
		assertEquals("SUCCESS", ((List) ((Map) rows.get(0)).get("cell")).get(2));
		assertEquals("FAILURE", ((List) ((Map) rows.get(1)).get("cell")).get(2));
	}
}
