/*
 * Drives AlarmProfileAPIHandler against a running NmsService and the test database. One test saves
 * a managed profile with two selected devices and checks its rows and topology object, then
 * unmanages and deletes it. The other checks that a failed edit leaves the saved profile and its
 * associations as they were. Each test starts its own service, records the highest audit ID before
 * acting and registers the audit keys it needs. cleanUp then stops the service, unschedules and
 * unloads every profile with the test's name, and deletes the rows the tests created.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.nms.startnms.NmsService;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import org.junit.After;
import org.junit.Test;

/**
 * An alarm profile saved through the API is stored with its associated devices and scheduled; unmanaging stops it,
 * and deleting removes it with its associations.
 */
public class AlarmProfileAPIHandlerTest {

	static {
		// as the start sets it (conf/startup.conf): the Crimson jar on the class path would answer otherwise
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
	}

	/**
	 * Set by each test; it stays null if a test fails before creating it, which cleanUp checks.
	 */
	private NmsService service;
	/**
	 * Starts at Long.MAX_VALUE, so if a test never reads the real value, the AUDITID filter in
	 * cleanUp matches no row.
	 */
	private long lastAudit = Long.MAX_VALUE;

	@After
	public void cleanUp() throws Exception {
		if (service != null) {
			service.stop();
			service.destroy();
		}
		// Profile IDs are read from the table, so unscheduling and unloading must come before the
		// DELETE of the AlarmProfile rows below.
		for (String id : rows("SELECT ProfileId FROM AlarmProfile WHERE Name = 't3-api-profile'")) {
			AlarmProfileHandler.getInstance().removeScheduler(Long.valueOf(id));
			AlarmProfileUtil.alarmProfiles.remove(Long.valueOf(id));
		}
		// the audit rows of saving, managing and deleting the profile
		sql("DELETE FROM AuditLog WHERE AUDITID > " + lastAudit + " AND DESCRIPTION LIKE 'webclient.alarmprofile.%'");
		// Removes the two test devices and the profile's topology object, whose display name is
		// the profile name.
		sql("DELETE FROM AlarmProfile WHERE Name = 't3-api-profile'", "DELETE FROM ManagedObject WHERE MOID IN (8901, 8902) OR DISPLAYNAME = 't3-api-profile'");
	}

	@Test(timeout = 60000)
	public void savesManagesAndDeletesProfiles() throws Exception {
		// the profiles' topology objects go through the topology API of the running NmsService
		service = new NmsService();
		service.create(null);
		service.start();
		// COALESCE turns the NULL that MAX gives on an empty AuditLog into 0, so parseLong always
		// gets a number.
		lastAudit = Long.parseLong(rows("SELECT COALESCE(MAX(AUDITID), 0) FROM AuditLog").get(0));
		sql("INSERT INTO ManagedObject (MOID, NAME, DISPLAYNAME, TYPE) VALUES (8901, 't3-ap-1', 'Edge 1', 'Router'), (8902, 't3-ap-2', 'Edge 2', 'Router')");
		// Adds each save, manage and delete outcome key with value 1 and keeps any value already
		// present; these are the audit descriptions cleanUp deletes.
		for (String key : new String[] {"save.success", "save.failure", "manage.success", "manage.failure", "delete.success", "delete.failure"}) {
			OpManagerServerUtil.auditOperations.putIfAbsent("webclient.alarmprofile." + key, 1L);
		}
		HashMap<String, Object> req = new HashMap<>();
		req.put("profileName", "t3-api-profile");
		req.put("description", "edge routers CPU");
		req.put("manage", "true");
		req.put("moduleType", "1");
		req.put("timeInterval", "5");
		req.put("timeUnit", "minutes");
		req.put("timeWindow", "0");
		req.put("consecutiveTimes", "2");
		req.put("triggerSeverity", "1");
		req.put("triggerMessage", "CPU high");
		req.put("alarmSource", "8901");
		req.put("rearmMessage", "CPU normal");
		req.put("resetTrigger", "false");
		req.put("triggerMatchCondition", "1");
		req.put("rearmMatchCondition", "1");
		req.put("triggerCriteria", "{}");
		req.put("rearmCriteria", "{}");
		req.put("triggerWorkflow", "-1");
		req.put("rearmWorkflow", "-1");
		req.put("triggerNotification", "-1");
		req.put("rearmNotification", "-1");
		// A comma-separated list of MOIDs; each should become one AlarmProfileAssociation row, as
		// the assertion after the save checks.
		req.put("selectedItems", "8901,8902");
		AlarmProfileAPIHandler api = AlarmProfileAPIHandler.getInstance();

		Properties saved = api.saveAlarmProfile(req);
		assertEquals("true|t3-api-profile", saved.getProperty("success") + "|" + saved.getProperty("profileName"));
		long id = Long.parseLong(rows("SELECT ProfileId FROM AlarmProfile WHERE Name = 't3-api-profile'").get(0));
		assertEquals(List.of("8901", "8902"), rows("SELECT Moid FROM AlarmProfileAssociation WHERE ProfileId = " + id + " ORDER BY Moid"));
		// Expected "t|5|2|5": Manage true read as t, interval 5, two consecutive times, and a
		// rearm severity of 5 although the request sets none.
		assertEquals(List.of("t|5|2|5"), rows("SELECT Manage, TimeInterval, ConsecutiveTime, RearmSeverity FROM AlarmProfile WHERE ProfileId = " + id));

		// Saving also creates a topology object named AlarmProfile_<id> with type AlarmProfile and
		// the profile name as its display name.
		assertEquals(List.of("AlarmProfile_" + id + "|AlarmProfile"), rows("SELECT NAME, TYPE FROM ManagedObject WHERE DISPLAYNAME = 't3-api-profile'"));

		// Unmanaging must flip the stored Manage flag to f.
		assertEquals("true", api.manageAlarmProfile(id, false).getProperty("success"));
		assertEquals(List.of("f"), rows("SELECT Manage FROM AlarmProfile WHERE ProfileId = " + id));

		// Deleting removes the associations and the topology object along with the profile.
		assertEquals("true", api.deleteAlarmProfile(id).getProperty("success"));
		assertEquals(List.of(), rows("SELECT Moid FROM AlarmProfileAssociation WHERE ProfileId = " + id));
		assertEquals(List.of(), rows("SELECT NAME FROM ManagedObject WHERE DISPLAYNAME = 't3-api-profile'"));
		// Deleting the same ID a second time reports failure.
		assertEquals("false", api.deleteAlarmProfile(id).getProperty("success"));
	}

	@Test(timeout = 60000)
	public void aFailedEditLeavesTheProfileAndItsDevices() throws Exception {
		service = new NmsService();
		service.create(null);
		service.start();
		// Same setup as the first test, but the profile is saved unmanaged and only the save keys
		// are registered.
		lastAudit = Long.parseLong(rows("SELECT COALESCE(MAX(AUDITID), 0) FROM AuditLog").get(0));
		sql("INSERT INTO ManagedObject (MOID, NAME, DISPLAYNAME, TYPE) VALUES (8901, 't3-ap-1', 'Edge 1', 'Router'), (8902, 't3-ap-2', 'Edge 2', 'Router')");
		for (String key : new String[] {"save.success", "save.failure"}) {
			OpManagerServerUtil.auditOperations.putIfAbsent("webclient.alarmprofile." + key, 1L);
		}
		HashMap<String, Object> req = new HashMap<>();
		for (String[] kv : new String[][] {{"profileName", "t3-api-profile"}, {"description", "edge routers CPU"}, {"manage", "false"},
				{"moduleType", "1"}, {"timeInterval", "5"}, {"timeUnit", "minutes"}, {"timeWindow", "0"}, {"consecutiveTimes", "2"},
				{"triggerSeverity", "1"}, {"triggerMessage", "CPU high"}, {"alarmSource", "8901"}, {"rearmMessage", "CPU normal"},
				{"resetTrigger", "false"}, {"triggerMatchCondition", "1"}, {"rearmMatchCondition", "1"}, {"triggerCriteria", "{}"},
				{"rearmCriteria", "{}"}, {"triggerWorkflow", "-1"}, {"rearmWorkflow", "-1"}, {"triggerNotification", "-1"},
				{"rearmNotification", "-1"}, {"selectedItems", "8901,8902"}}) {
			req.put(kv[0], kv[1]);
		}
		AlarmProfileAPIHandler api = AlarmProfileAPIHandler.getInstance();
		assertEquals("true", api.saveAlarmProfile(req).getProperty("success"));
		String id = rows("SELECT ProfileId FROM AlarmProfile WHERE Name = 't3-api-profile'").get(0);

		// With profileID set the save becomes an edit of the stored profile; the empty
		// selectedItems is what makes it fail.
		req.put("profileID", id);
		req.put("description", "edited");
		req.put("selectedItems", "");
		assertEquals("false", api.saveAlarmProfile(req).getProperty("success"));
		// The associations and the old description are both still there, so the failed edit
		// changed nothing it had been given.
		assertEquals(List.of("8901", "8902"), rows("SELECT Moid FROM AlarmProfileAssociation WHERE ProfileId = " + id + " ORDER BY Moid"));
		assertEquals(List.of("edge routers CPU"), rows("SELECT Description FROM AlarmProfile WHERE ProfileId = " + id));
	}
}
