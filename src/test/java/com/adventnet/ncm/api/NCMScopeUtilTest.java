/*
 * Checks two lookups of the scope utility against rows inserted directly. setUp creates an extra
 * lower user, then one user with two logins, alice and bob. It adds three configuration-backup
 * schedules on one task: alice's private one, bob's private one and bob's public one. The
 * visibility test expects alice to see her own schedule and bob's public one, but not bob's
 * private one. A second test links a config file to a new device through a version and expects the
 * file id to lead back to that device.
 */
package com.adventnet.ncm.api;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A user without administrator access sees the schedules created by that user and the public ones,
 * not another user's private schedules.
 */
public class NCMScopeUtilTest {

	/**
	 * alice and bob are login ids that belong to the same user id. task is the shared
	 * TaskEngine_Task id.
	 */
	private static long user, alice, bob, task;
	/**
	 * Every schedule id that schedule() creates is listed here. The list serves both cleanup and
	 * narrowing the visible set to this class's schedules.
	 */
	private static final List<Long> schedules = new ArrayList<Long>();

	/**
	 * Reads the first column of the first row, so the statement must return a row.
	 */
	private static long id(Statement st, String sql) throws Exception {
		ResultSet rs = st.executeQuery(sql);
		rs.next();
		return rs.getLong(1);
	}

	private static long schedule(Statement st, String name, long login, boolean isPublic) throws Exception {
		// SCHEDULE_ID is one above the current maximum, which is 1 on an empty table.
		long id = id(st, "INSERT INTO Schedule (SCHEDULE_ID, SCHEDULE_NAME) SELECT COALESCE(MAX(SCHEDULE_ID), 0) + 1, '" + name + "' FROM Schedule RETURNING SCHEDULE_ID");
		st.execute("INSERT INTO Scheduled_Task (SCHEDULE_ID, TASK_ID, ADMIN_STATUS) VALUES (" + id + ", " + task + ", 3)");
		st.execute("INSERT INTO Task_Input (SCHEDULE_ID, TASK_ID) VALUES (" + id + ", " + task + ")");
		// isPublic is concatenated as the SQL literal true or false.
		st.execute("INSERT INTO NCMSchedule (SCHEDULE_ID, LOGIN_ID, TASK_TYPE, IS_PUBLIC) VALUES (" + id + ", " + login + ", 'Configuration Backup', " + isPublic + ")");
		schedules.add(id);
		return id;
	}

	private static long aliceOwn, bobPrivate, bobPublic;

	@BeforeClass
	public static void setUp() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// a lower user first, so that the logins' user is not taken for the super administrator when alone
			st.execute("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (990500, 'scope-admin')");
			st.execute("INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (990500, 990500, 'scope-admin')");
			user = id(st, "INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (990501, 'scope-test') RETURNING USER_ID");
			alice = id(st, "INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (990502, " + user + ", 'scope-alice') RETURNING LOGIN_ID");
			bob = id(st, "INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (990503, " + user + ", 'scope-bob') RETURNING LOGIN_ID");
			task = id(st, "INSERT INTO TaskEngine_Task (TASK_NAME) VALUES ('scope-test-task') RETURNING TASK_ID");
			// Each schedule takes the next id above the maximum at that moment, so the three ids
			// rise in this order.
			aliceOwn = schedule(st, "scope-test-alice", alice, false);
			bobPrivate = schedule(st, "scope-test-bob", bob, false);
			bobPublic = schedule(st, "scope-test-bob-public", bob, true);
		}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// For each schedule, its Task_Input row is deleted before the Schedule row.
			for (Long id : schedules) {
				st.execute("DELETE FROM Task_Input WHERE SCHEDULE_ID = " + id);
				st.execute("DELETE FROM Schedule WHERE SCHEDULE_ID = " + id);
			}
			st.execute("DELETE FROM AaaUser WHERE USER_ID IN (990500, " + user + ")");
			st.execute("DELETE FROM TaskEngine_Task WHERE TASK_NAME = 'scope-test-task'");
		}
	}

	@Test
	public void ownAndPublicSchedulesOnly() throws Exception {
		// getSchedulesForUser takes a login id. Schedules from other data may also appear, so only
		// the ids made here are compared.
		List<Long> visible = NCMScopeUtil.getInstance().getSchedulesForUser(alice);
		HashSet<Long> mine = new HashSet<Long>(visible);
		// retainAll keeps only this class's schedules. Expecting exactly {aliceOwn, bobPublic}
		// means that bobPrivate must be absent.
		mine.retainAll(schedules);
		assertEquals(new HashSet<Long>(java.util.Arrays.asList(aliceOwn, bobPublic)), mine);
	}

	@Test
	public void configFileIdGivesItsDevice() throws Exception {
		long resourceId, fileId;
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			resourceId = id(st, "INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'scope-router', '127.0.0.1' FROM NCMResource RETURNING RESOURCEID");
			fileId = id(st, "INSERT INTO NCMConfigFile (FILE_TYPE) VALUES ('Running') RETURNING FILE_ID");
			st.execute("INSERT INTO NCMResourceConfigFile (RESOURCEID, FILE_ID) VALUES (" + resourceId + ", " + fileId + ")");
			// VERSION_ID is one above the larger of the current maximum and fileId. For example, a
			// maximum of 10 and a fileId of 15 gives 16.
			long versionId = id(st, "INSERT INTO NCMVersion (VERSION_ID, VERSION_NO) SELECT GREATEST(COALESCE(MAX(VERSION_ID), 0), " + fileId + ") + 1, 1 FROM NCMVersion RETURNING VERSION_ID");
			st.execute("INSERT INTO NCMConfigFileVersion (FILE_ID, VERSION_ID) VALUES (" + fileId + ", " + versionId + ")");
		}
		// Cleanup runs in finally, so the rows go even if the assertion fails.
		try {
			assertEquals(Long.valueOf(resourceId), NCMScopeUtil.getInstance().getResourceIdFromFileId(fileId));
		} finally {
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
				// Versions are found through NCMConfigFileVersion and deleted before the config
				// file and the device.
				st.execute("DELETE FROM NCMVersion WHERE VERSION_ID IN (SELECT VERSION_ID FROM NCMConfigFileVersion WHERE FILE_ID = " + fileId + ")");
				st.execute("DELETE FROM NCMConfigFile WHERE FILE_ID = " + fileId);
				st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + resourceId);
			}
		}
	}
}
