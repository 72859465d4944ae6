/*
 * The whole clean-up run is set up and checked in one pass. setUp saves AUDIT_HISTORY_SIZE, sets
 * it to 7, and puts one 40-day-old and one 1-day-old row into each of four tables. The test stores
 * a clean-up time two seconds ahead in NCMSystemProperties and creates the logs folder if it is
 * absent. It then instantiates the class named on the NCMCleanupUtil startup instance line, and
 * polls until the fix trend rows of VULID -1 fall to one before asserting which rows survive.
 * tearDown deletes the test rows and properties and puts back any saved size.
 */
package com.adventnet.ncm.util;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testsupport.TestDb;

/**
 * Retention: the daily clean-up (made at the start by its instance line, run at the time of its settings) deletes the
 * operation and user audits older than AUDIT_HISTORY_SIZE days, the syslog message trend and the vulnerability fix trend
 * older than their 30 days; newer ones stay.
 */
public class NCMCleanupUtilTest {

	/**
	 * Milliseconds per day: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private String savedSize;

	/**
	 * Inserts one row into each of the four tables, all stamped now minus age. The marker tags
	 * only the two audit tables; the fix trend rows are told apart by VULID -1, and SyslogMSGCount
	 * rows carry no marker at all.
	 */
	private static void insertAudits(Connection c, String marker, long age) throws Exception {
		Timestamp when = new Timestamp(System.currentTimeMillis() - age);
		try (PreparedStatement ps = c.prepareStatement("INSERT INTO NCMOperationAudit (OPERATION, INVOKEDBY, EXECUTEDON) VALUES ('Backup', ?, ?)")) {
			ps.setString(1, marker);
			ps.setTimestamp(2, when);
			ps.executeUpdate();
		}
		try (PreparedStatement ps = c.prepareStatement("INSERT INTO NCM_UserAudit (USERNAME, OPERATIONTYPE, LASTACCESSEDTIME) VALUES (?, 'Login', ?)")) {
			ps.setString(1, marker);
			ps.setTimestamp(2, when);
			ps.executeUpdate();
		}
		try (PreparedStatement ps = c.prepareStatement("INSERT INTO SyslogMSGCount (UPDATEDAT) VALUES (?)")) {
			ps.setTimestamp(1, when);
			ps.executeUpdate();
		}
		try (PreparedStatement ps = c.prepareStatement("INSERT INTO NCMFVFixTrend (DATE, VULID, TOTAL_DEVICES_COUNT, FIXED_DEVICES_COUNT) VALUES (?, -1, 1, 0)")) {
			ps.setTimestamp(1, when);
			ps.executeUpdate();
		}
	}

	private static int count(Connection c, String sql) throws Exception {
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Before
	public void setUp() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT PROPERTYVALUE FROM NCMClientProps WHERE PROPERTYNAME = 'AUDIT_HISTORY_SIZE'");
			// Null when the property did not exist; tearDown then leaves it absent instead of
			// reinserting it.
			savedSize = rs.next() ? rs.getString(1) : null;
			st.execute("DELETE FROM NCMClientProps WHERE PROPERTYNAME = 'AUDIT_HISTORY_SIZE'");
			st.execute("INSERT INTO NCMClientProps (PROPERTYNAME, PROPERTYVALUE) VALUES ('AUDIT_HISTORY_SIZE', '7')");
			// 40 days is past both the 7-day audit limit and the 30-day trend limit, and 1 day is
			// inside both, so each table should end with exactly the new row.
			insertAudits(c, "cleanup-old", 40 * DAY);
			insertAudits(c, "cleanup-new", DAY);
		}
	}

	@After
	public void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NCMOperationAudit WHERE INVOKEDBY LIKE 'cleanup-%'");
			st.execute("DELETE FROM NCM_UserAudit WHERE USERNAME LIKE 'cleanup-%'");
			// SyslogMSGCount has no marker column here, so the whole table is emptied.
			st.execute("DELETE FROM SyslogMSGCount");
			st.execute("DELETE FROM NCMFVFixTrend WHERE VULID = -1");
			st.execute("DELETE FROM NCMClientProps WHERE PROPERTYNAME = 'AUDIT_HISTORY_SIZE'");
			// Removes the schedule time and the user-audit switch the test inserted.
			st.execute("DELETE FROM NCMSystemProperties WHERE PROP_NAME IN ('ncm.cleanup.hour', 'ncm.cleanup.minute', 'ncm.cleanup.second', 'cleanupUserAudit')");
			if (savedSize != null) {
				try (PreparedStatement ps = c.prepareStatement("INSERT INTO NCMClientProps (PROPERTYNAME, PROPERTYVALUE) VALUES ('AUDIT_HISTORY_SIZE', ?)")) {
					ps.setString(1, savedSize);
					ps.executeUpdate();
				}
			}
		}
	}

	@Test
	public void auditsPastTheRetentionDaysAreDeletedByTheDailyCleanUp() throws Exception {
		// the clean-up's time of day two seconds from now, and user audits cleaned too
		java.util.Calendar at = java.util.Calendar.getInstance();
		// Hour, minute and second are read after adding, so a wrap past midnight is handled:
		// 23:59:59 plus 2 s gives 0, 0 and 1.
		at.add(java.util.Calendar.SECOND, 2);
		TestDb.sql("INSERT INTO NCMSystemProperties (PROP_NAME, PROP_VALUE) VALUES ('ncm.cleanup.hour', '" + at.get(java.util.Calendar.HOUR_OF_DAY) + "'), ('ncm.cleanup.minute', '"
				+ at.get(java.util.Calendar.MINUTE) + "'), ('ncm.cleanup.second', '" + at.get(java.util.Calendar.SECOND) + "'), ('cleanupUserAudit', 'true')");
		// the installation's logs folder, whose old web server logs it deletes first
		java.io.File logs = new java.io.File(NCMServerUtil.SERVER_HOME, "logs");
		// mkdirs returns true only when it created the folder, so the finally block removes only a
		// folder this test made; File.delete removes a directory only if it is empty.
		boolean madeLogs = logs.mkdirs();
		// its instance line of conf/startup.conf, made as the start makes it
		String[] line = null;
		// Keeps the last instance entry whose first element is "NCMCleanupUtil"; if none matches,
		// line stays null and the next statement throws.
		for (String[] instance : com.adventnet.mfw.StartupSettings.get("instance")) {
			line = instance[0].equals("NCMCleanupUtil") ? instance : line;
		}
		// The second element is a class name whose static getInstance is invoked with a null
		// target, creating the instance as the start does.
		Class.forName(line[1]).getMethod("getInstance").invoke(null);
		try (Connection c = RelationalAPI.getInstance().getConnection()) {
			// Waits up to 100 × 100 ms = 10 s until at most one VULID -1 fix trend row is left,
			// the sign that the clean-up has run.
			for (int i = 0; i < 100 && count(c, "SELECT COUNT(*) FROM NCMFVFixTrend WHERE VULID = -1") > 1; i++) {
				Thread.sleep(100);
			}
			assertEquals(0, count(c, "SELECT COUNT(*) FROM NCMOperationAudit WHERE INVOKEDBY = 'cleanup-old'"));
			assertEquals(1, count(c, "SELECT COUNT(*) FROM NCMOperationAudit WHERE INVOKEDBY = 'cleanup-new'"));
			assertEquals(0, count(c, "SELECT COUNT(*) FROM NCM_UserAudit WHERE USERNAME = 'cleanup-old'"));
			assertEquals(1, count(c, "SELECT COUNT(*) FROM NCM_UserAudit WHERE USERNAME = 'cleanup-new'"));
			assertEquals(1, count(c, "SELECT COUNT(*) FROM SyslogMSGCount"));
			assertEquals(1, count(c, "SELECT COUNT(*) FROM NCMFVFixTrend WHERE VULID = -1"));
		} finally {
			if (madeLogs) {
				logs.delete();
			}
		}
	}
}
