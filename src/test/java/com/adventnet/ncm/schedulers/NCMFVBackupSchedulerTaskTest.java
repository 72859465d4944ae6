package com.adventnet.ncm.schedulers;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.api.NCMPrioritizedScheduler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/**
 * After a device's backup, its task rechecks the device against the vulnerability data (after the
 * set delay): a device running an affected OS version gets an open vulnerability.
 */
public class NCMFVBackupSchedulerTaskTest {

	private static final long VULID = 990011L;
	private long resourceId;

	@After
	public void tearDown() throws Exception {
		System.clearProperty("ncm.firmvuln.check.delay");
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM VULNERABLEDEVICES WHERE RESOURCEID = " + resourceId);
			st.execute("DELETE FROM NCMFVAffectedVersions WHERE VULID = " + VULID);
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + resourceId);
		}
	}

	@Test
	public void backedUpDeviceOnAnAffectedVersionGetsAnOpenVulnerability() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			try (ResultSet rs = st.executeQuery("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS, OSTYPE, OSVERSION) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'fvb-test', '127.0.0.1', 'IOS', '12.2(55)SE' FROM NCMResource RETURNING RESOURCEID")) {
				rs.next();
				resourceId = rs.getLong(1);
			}
			st.execute("DELETE FROM NCMFVAffectedVersions WHERE VULID = " + VULID);
			st.execute("INSERT INTO NCMFVAffectedVersions (VULID, OSTYPE, OSVERSION) VALUES (" + VULID + ", 'IOS', '12.2(55)SE')");
		}
		System.setProperty("ncm.firmvuln.check.delay", "0");
		Properties props = new Properties();
		props.put("push_to_central", Boolean.FALSE);
		props.put("delay", 0L);
		Properties wrapper = new Properties();
		wrapper.put(NCMPrioritizedScheduler.RESOURCE_STRING, resourceId);
		wrapper.put(NCMPrioritizedScheduler.PROPERTIES_STRING, props);

		new NCMFVBackupSchedulerTask(wrapper).run();

		String state = null;
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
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
