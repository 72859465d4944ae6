package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.snmp.LocalSnmpd;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A device's host name is refreshed from its sysName over SNMP, trying the selected profiles in
 * turn until one answers (the local snmpd stands in for the device).
 */
public class HostNameUpdateUsingSNMPScheduleTest {

	private static LocalSnmpd snmpd;
	private static long resourceId;
	/**
	 * Ids of the inserted profiles in insertion order, kept for tearDown.
	 */
	private static final List<Long> profiles = new ArrayList<Long>();

	/**
	 * Inserts a profile named Snmp_ plus name under a new id (max + 1), then one value row per
	 * setting: version type 1, the community, the port, timeout 1 and retries 0, so a failing
	 * profile is given up without retries.
	 */
	private static void profile(Connection c, String name, String community, int port) throws Exception {
		try (Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("INSERT INTO NCMCredentialProfile (PROFILEID, PROFILENAME) SELECT COALESCE(MAX(PROFILEID), 0) + 1, 'Snmp_" + name + "' FROM NCMCredentialProfile RETURNING PROFILEID");
			rs.next();
			long id = rs.getLong(1);
			profiles.add(id);
			String[][] values = {{"VER_TYPE", "1"}, {"community", community}, {"port", String.valueOf(port)}, {"timeout", "1"}, {"retries", "0"}};
			for (String[] v : values) {
				// Each name and value pair is bound as parameters rather than concatenated into
				// the SQL.
				try (PreparedStatement ps = c.prepareStatement("INSERT INTO NCMCredentialProfileValues (PROFILEID, CREDENTIAL_NAME, CREDENTIAL_VALUE) VALUES (?, ?, ?)")) {
					ps.setLong(1, id);
					ps.setString(2, v[0]);
					ps.setString(3, v[1]);
					ps.executeUpdate();
				}
			}
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		snmpd = LocalSnmpd.start();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, '127.0.0.1', '127.0.0.1' FROM NCMResource RETURNING RESOURCEID");
			rs.next();
			resourceId = rs.getLong(1);
			// The wrong community comes first, so the schedule must move past a failing profile to
			// reach the one that answers.
			profile(c, "t2-wrong", "not-the-community", snmpd.port);
			profile(c, "t2-right", "public", snmpd.port);
		}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// snmpd stays null if start failed; the rows are deleted in that case too.
		if (snmpd != null) {
			snmpd.stop();
		}
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + resourceId);
			for (Long id : profiles) {
				st.execute("DELETE FROM NCMCredentialProfile WHERE PROFILEID = " + id);
			}
		}
	}

	@Test
	public void hostNameComesFromSysNameOfTheFirstProfileThatAnswers() throws Exception {
		// The profiles are passed as the names given to profile(), in the order they are to be
		// tried.
		new HostNameUpdateUsingSNMPSchedule(Arrays.asList(resourceId), new String[] {"t2-wrong", "t2-right"}).run();
		// /proc/sys/kernel/hostname exists on Linux, so this read needs a Linux host.
		String sysName = new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/hostname"))).trim();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT RESOURCENAME FROM NCMResource WHERE RESOURCEID = " + resourceId)) {
			rs.next();
			assertEquals(sysName, rs.getString(1));
		}
	}
}
