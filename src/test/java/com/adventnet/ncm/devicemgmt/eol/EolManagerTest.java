package com.adventnet.ncm.devicemgmt.eol;

import static org.junit.Assert.assertFalse;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The end-of-life data of devices is updated only under a licence of the asset module: without one, the
 * update of all devices leaves them without end-of-life data (nothing is fetched or matched).
 */
public class EolManagerTest {

	private long resourceId;

	@Before
	public void setUp() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS, SERIES, MODEL) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'eol-core-1', '127.0.0.1', '2900', '2901' FROM NCMResource RETURNING RESOURCEID")) {
			rs.next();
			resourceId = rs.getLong(1);
		}
	}

	@After
	public void tearDown() throws Exception {
		RelationalAPI.getInstance().execute("DELETE FROM NCMResource WHERE RESOURCEID = " + resourceId);
	}

	@Test
	public void noUpdateWithoutTheModuleLicence() throws Exception {
		EolManager.getInstance().updateAllDevicesEolData();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT RESOURCEID FROM NCMDeviceEOL WHERE RESOURCEID = " + resourceId)) {
			assertFalse(rs.next());
		}
	}
}
