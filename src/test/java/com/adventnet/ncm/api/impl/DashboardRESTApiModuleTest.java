/*
 * Seeds three devices: the first with a Compliant status row, the second with Violated, the third
 * with none. The test calls complianceCount directly with exactly those ids and expects one device
 * in each bucket. Because the ids are passed in, other devices in the database do not change the
 * counts.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The dashboard's compliance widget: of the devices asked for, those whose last check was
 * compliant, those in violation, and those never checked.
 */
public class DashboardRESTApiModuleTest {

	/**
	 * Boxed so the array can be passed as the ids argument, and so tearDown can skip slots left
	 * null when setUp stops partway.
	 */
	private static final Long[] ids = new Long[3];

	@BeforeClass
	public static void setUp() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (int i = 0; i < ids.length; i++) {
				ResultSet rs = st.executeQuery("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'dash-" + i + "', '127.0.0.1' FROM NCMResource RETURNING RESOURCEID");
				rs.next();
				ids[i] = rs.getLong(1);
				st.execute("INSERT INTO NCMResourcesInfo (RESOURCEID) VALUES (" + ids[i] + ")");
			}
			st.execute("INSERT INTO NCMResourceCompStatus (RESOURCEID, COMPLIANCE_STATUS) VALUES (" + ids[0] + ", 'Compliant')");
			st.execute("INSERT INTO NCMResourceCompStatus (RESOURCEID, COMPLIANCE_STATUS) VALUES (" + ids[1] + ", 'Violated')");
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

	@Test
	public void countsCompliantViolatedAndUnchecked() throws Exception {
		Map counts = new DashboardRESTApiModule().complianceCount(ids, -1L);
		// assertEquals(1, Object) compares against a boxed Integer, so a count held as a Long
		// would fail even with value 1.
		assertEquals(1, counts.get("Compliant"));
		// The result key is "Violation", while the stored status is 'Violated'.
		assertEquals(1, counts.get("Violation"));
		assertEquals(1, counts.get("Comp_Data_Not_Available"));
	}
}
