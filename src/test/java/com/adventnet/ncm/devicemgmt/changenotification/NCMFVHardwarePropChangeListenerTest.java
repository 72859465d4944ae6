/*
 * Inserts a device with OS type NX-OS and version 9.3(1) and an affected-version row for a fixed
 * vulnerability id. It then notifies the hardware property-change listener of an OSVERSION change
 * and polls VULNERABLEDEVICES for the device's state. The check delay property is set to 0 before
 * anything runs, so the re-check is not held back. The test expects Open while the version is
 * listed and Resolved after the stored version is changed to 9.3(8), which is not listed.
 */
package com.adventnet.ncm.devicemgmt.changenotification;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.devicemgmt.model.NCMResPropertyModel;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A device's OS version changes: its vulnerabilities are checked again, so a version the
 * vulnerability data names opens the vulnerability and an upgrade past it resolves it.
 */
public class NCMFVHardwarePropChangeListenerTest {

	/**
	 * A fixed id; setUp deletes its affected-version rows before inserting, so rows from an
	 * earlier run cannot add extra versions.
	 */
	private static final long VULID = 990101L;
	private static long resourceId;

	@BeforeClass
	public static void setUp() throws Exception {
		System.setProperty("ncm.firmvuln.check.delay", "0");
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// The new id is the current maximum plus one, computed inside the insert, and
			// RETURNING gives it back.
			ResultSet rs = st.executeQuery("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS, OSTYPE, OSVERSION) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'fv-change', '127.0.0.1', 'NX-OS', '9.3(1)' FROM NCMResource RETURNING RESOURCEID");
			rs.next();
			resourceId = rs.getLong(1);
			st.execute("DELETE FROM NCMFVAffectedVersions WHERE VULID = " + VULID);
			st.execute("INSERT INTO NCMFVAffectedVersions (VULID, OSTYPE, OSVERSION) VALUES (" + VULID + ", 'NX-OS', '9.3(1)')");
		}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + resourceId);
			st.execute("DELETE FROM NCMFVAffectedVersions WHERE VULID = " + VULID);
		}
	}

	/**
	 * Polls up to 50 times at 100 ms, about five seconds. Resolved is returned at once; any other
	 * state is accepted only after the sixth poll (i > 5), which gives the re-check time to
	 * replace a state left by an earlier change, such as Open after the first call. Returns null
	 * if no row appears.
	 */
	private static String stateAfterChange() throws Exception {
		new NCMFVHardwarePropChangeListener().update(Arrays.asList(new NCMResPropertyModel(resourceId, "OSVERSION")));
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (int i = 0; i < 50; i++) {
				Thread.sleep(100);
				ResultSet rs = st.executeQuery("SELECT STATE FROM VULNERABLEDEVICES WHERE RESOURCEID = " + resourceId + " AND VULID = " + VULID);
				String state = rs.next() ? rs.getString(1) : null;
				if (state != null && (i > 5 || "Resolved".equals(state))) {
					return state;
				}
			}
		}
		return null;
	}

	@Test
	public void versionChangeOpensThenResolvesVulnerability() throws Exception {
		assertEquals("Open", stateAfterChange());
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("UPDATE NCMResource SET OSVERSION = '9.3(8)' WHERE RESOURCEID = " + resourceId);
		}
		assertEquals("Resolved", stateAfterChange());
	}
}
