/*
 * Runs NCMFirmVulnDataUpdateTask on the calling thread with a wrapper naming a table and carrying
 * action properties, then reads the database to check what it did. setUp adds one NCMResource with
 * OS 'IOS' '15.1(4)M', a matching affected-version row for VULID, and an empty NCMFVSyncDetails;
 * tearDown removes them. The success test sends an 'INPROGRESS' audit, then a 'SUCCESS' audit,
 * while the refusal test empties NCMFVSyncDetails first, so a 'SUCCESS' arrives with no update in
 * progress and is stored as 'FAILURE'.
 */
package com.adventnet.ncm.schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.api.NCMPrioritizedScheduler;
import com.adventnet.ncm.client.util.NCMClientUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A probe receiving a vulnerability data update: the "audit" action marks the update in
 * progress, then its success stores the data version and rechecks the devices, so that a device
 * whose OS version the data names gets an open vulnerability.
 */
public class NCMFirmVulnDataUpdateTaskTest {

	private static final long VULID = 990001L;
	private static long resourceId;

	@BeforeClass
	public static void setUp() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// The new id is the table's largest plus one (largest 41 gives 42), or 1 when the
			// table is empty; RETURNING hands it back as a result set.
			ResultSet rs = st.executeQuery("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS, OSTYPE, OSVERSION) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'fv-test', '127.0.0.1', 'IOS', '15.1(4)M' FROM NCMResource RETURNING RESOURCEID");
			rs.next();
			resourceId = rs.getLong(1);
			// Deleting first keeps a row left over from an aborted run from becoming a duplicate.
			st.execute("DELETE FROM NCMFVAffectedVersions WHERE VULID = " + VULID);
			st.execute("INSERT INTO NCMFVAffectedVersions (VULID, OSTYPE, OSVERSION) VALUES (" + VULID + ", 'IOS', '15.1(4)M')");
			// The whole table is emptied, so the audits' rows are the only ones the tests read.
			st.execute("DELETE FROM NCMFVSyncDetails");
		}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + resourceId);
			st.execute("DELETE FROM NCMFVAffectedVersions WHERE VULID = " + VULID);
			st.execute("DELETE FROM NCMFVSyncDetails");
		}
	}

	/**
	 * Each audit names table NCMFVVULNERABILITYDETAILS and data version "3"; only the status
	 * varies.
	 */
	private static void audit(String status) {
		Properties props = new Properties();
		props.put("action", "audit");
		props.put("status", status);
		props.put("File_version", "3");
		run("NCMFVVULNERABILITYDETAILS", props);
	}

	/**
	 * The task's run is called directly, so its database changes are done when this returns and
	 * the tests can read them at once.
	 */
	private static void run(String table, Properties props) {
		Properties wrapper = new Properties();
		wrapper.put(NCMPrioritizedScheduler.RESOURCE_STRING, table);
		wrapper.put(NCMPrioritizedScheduler.PROPERTIES_STRING, props);
		new NCMFirmVulnDataUpdateTask(wrapper).run();
	}

	@Test
	public void rowEndingInAnEmptyValueIsInserted() throws Exception {
		Properties props = new Properties();
		props.put("action", "dataUpdate");
		// The row text is passed through encryptString before it is handed to the task; the
		// assertions below expect OSTYPE 'XE' and an empty OSVERSION.
		props.put("rowData", NCMClientUtil.encryptString(1, VULID + "\0\0\t\0\0XE\0\0\t\0\0\r\n</EOR>\r\n"));
		run("NCMFVAffectedVersions", props);
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// The row carries VULID, so the class-wide delete by VULID in tearDown removes it too.
			ResultSet rs = st.executeQuery("SELECT OSVERSION FROM NCMFVAffectedVersions WHERE OSTYPE = 'XE' AND VULID = " + VULID);
			assertTrue(rs.next());
			assertEquals("", rs.getString(1));
		}
	}

	@Test
	public void successfulUpdateStoresVersionAndOpensVulnerability() throws Exception {
		// 'INPROGRESS' comes first; without it a 'SUCCESS' is stored as 'FAILURE', as the last
		// test shows.
		audit("INPROGRESS");
		audit("SUCCESS");
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT STATUS, FILE_VERSION FROM NCMFVSyncDetails");
			assertTrue(rs.next());
			assertEquals("SUCCESS", rs.getString(1));
			// The version "3" is read back as 3.0, compared with a delta of zero.
			assertEquals(3.0, rs.getDouble(2), 0.0);
			// The device from setUp has the OS type and version of the affected row, so the
			// recheck gives it a vulnerability row.
			PreparedStatement ps = c.prepareStatement("SELECT STATE FROM VULNERABLEDEVICES WHERE RESOURCEID = ? AND VULID = ?");
			ps.setLong(1, resourceId);
			ps.setLong(2, VULID);
			rs = ps.executeQuery();
			assertTrue(rs.next());
			assertEquals("Open", rs.getString(1));
		}
	}

	@Test
	public void finalStatusWithoutUpdateInProgressIsRefused() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Emptied again because the success test may already have stored a row, whatever order
			// the tests run in.
			st.execute("DELETE FROM NCMFVSyncDetails");
		}
		audit("SUCCESS");
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT STATUS FROM NCMFVSyncDetails");
			assertTrue(rs.next());
			assertEquals("FAILURE", rs.getString(1));
		}
	}
}
