/*
 * Backs up a device's configuration through DeviceMgmtUtils with the vulnerability check delay set
 * to zero, then polls VULNERABLEDEVICES until a row for the seeded vulnerability appears and
 * expects its state to be Open. The device's OS type and version are set to the same values as one
 * seeded NCMFVAffectedVersions row, so that row is what the check can match. tearDown clears the
 * property, removes the vulnerability rows and the backed-up configuration files and versions, and
 * closes the device.
 */
package com.adventnet.ncm.schedulers;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.devicemgmt.LocalTelnetDevice;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

/**
 * A device's backup queues its task, which rechecks the device against the vulnerability data (after
 * the set delay): a device running an affected OS version gets an open vulnerability.
 */
public class NCMFVBackupSchedulerTaskTest {

	/**
	 * Every insert and delete of affected versions and vulnerable devices goes through this id, so
	 * cleanup touches just this vulnerability's rows.
	 */
	private static final long VULID = 990011L;
	/**
	 * Held in fields so that tearDown can reach the device and its resource id after the test
	 * method returns.
	 */
	private LocalTelnetDevice device;
	private long resourceId;

	@After
	public void tearDown() throws Exception {
		// Cleared before any database work, so a failing delete below still leaves later tests
		// with the default delay.
		System.clearProperty("ncm.firmvuln.check.delay");
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM VULNERABLEDEVICES WHERE RESOURCEID = " + resourceId);
			st.execute("DELETE FROM NCMFVAffectedVersions WHERE VULID = " + VULID);
			// The device's file ids, as a subquery reused by the three deletes that follow.
			String files = "SELECT FILE_ID FROM NCMResourceConfigFile WHERE RESOURCEID = " + resourceId;
			// Versions are deleted while the configuration file rows still exist; both the
			// per-file versions and the max version row are covered.
			st.execute("DELETE FROM NCMVersion WHERE VERSION_ID IN (SELECT VERSION_ID FROM NCMConfigFileVersion WHERE FILE_ID IN (" + files + "))"
					+ " OR VERSION_ID IN (SELECT MAX_VERSION_ID FROM NCMConfigFileMaxVersion WHERE FILE_ID IN (" + files + "))");
			st.execute("DELETE FROM NCMConfigFile WHERE FILE_ID IN (" + files + ")");
		}
		device.close();
	}

	@Test
	public void backedUpDeviceOnAnAffectedVersionGetsAnOpenVulnerability() throws Exception {
		device = new LocalTelnetDevice("fvb-test");
		// The backup reads the running configuration, so the device needs a reply for this
		// command.
		device.replies.put("show running-config", "hostname fvb-test");
		resourceId = device.resourceId;
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// OS type and version equal the affected-version row inserted two lines below.
			st.execute("UPDATE NCMResource SET OSTYPE = 'IOS', OSVERSION = '12.2(55)SE' WHERE RESOURCEID = " + resourceId);
			// Deleting first keeps a row left over from an aborted run from becoming a duplicate.
			st.execute("DELETE FROM NCMFVAffectedVersions WHERE VULID = " + VULID);
			st.execute("INSERT INTO NCMFVAffectedVersions (VULID, OSTYPE, OSVERSION) VALUES (" + VULID + ", 'IOS', '12.2(55)SE')");
		}
		// With a delay of zero the queued recheck runs right after the backup.
		System.setProperty("ncm.firmvuln.check.delay", "0");
		DeviceMgmtUtils.getInstance().backupConfiguration(resourceId, "admin", null, null);

		String state = null;
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Up to 100 polls of 100 ms, about ten seconds; the loop ends as soon as a state is
			// read.
			for (int i = 0; i < 100 && state == null; i++) {
				Thread.sleep(100);
				try (ResultSet rs = st.executeQuery("SELECT STATE FROM VULNERABLEDEVICES WHERE RESOURCEID = " + resourceId + " AND VULID = " + VULID)) {
					state = rs.next() ? rs.getString(1) : null;
				}
			}
		}
		assertEquals("Open", state);
	}
}
