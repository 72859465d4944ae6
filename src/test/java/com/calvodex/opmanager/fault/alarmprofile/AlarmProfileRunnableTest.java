/*
 * Starts a full NmsService with the alarm profile criteria configuration copied from the test
 * resources into TestConf. Each test saves a profile through AlarmProfileAPIHandler and then calls
 * AlarmProfileRunnable.run directly instead of waiting for the schedule. alarmSeverity then polls
 * the fault manager for the alarm that each run leaves. The service is shared by all tests; stop
 * removes the topology device, the alarms and events of profileID, and the alarm profile audit
 * rows written after start. The group and plain-profile tests clean up their own rows in finally
 * blocks.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.TestConf;

/**
 * An alarm profile saved through its API handler ("a selected device whose display name contains core") raises its
 * alarm, with the rule name in the message, when an evaluation finds such a device, and with reset-trigger clears it
 * at the first evaluation that no longer does; deleting the profile removes it from the evaluation schedule.
 */
public class AlarmProfileRunnableTest {

	private static NmsService service;
	/**
	 * Highest audit ID before any test; stop deletes only alarm profile audit rows with a higher
	 * ID.
	 */
	private static long lastAudit;
	/**
	 * Only profileRaisesAndResetsItsAlarm sets it, by finding its profile by name; stop deletes
	 * alarms and events whose source is AlarmProfile_<profileID>.
	 */
	private static long profileID = -1;

	@BeforeClass
	public static void start() throws Exception {
		// Set before the service starts, so XML parsed during start goes through this
		// DocumentBuilderFactory.
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		// The resource is read as UTF-8 and stored in TestConf under its file name before the
		// service is created.
		try (InputStream in = AlarmProfileRunnableTest.class.getResourceAsStream("/conf/AlarmProfileCriteria.xml")) {
			TestConf.put("AlarmProfileCriteria.xml", new String(in.readAllBytes(), "UTF-8"));
		}
		service = new NmsService();
		service.create(null);
		service.start();
		// COALESCE gives 0 when AuditLog is empty.
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT COALESCE(MAX(AUDITID), 0) FROM AuditLog"); java.sql.ResultSet rs = ps.executeQuery()) {
			rs.next();
			lastAudit = rs.getLong(1);
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		// the device, the profile's alarm and events and the audit rows of saving and deleting the profile
		TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		if (topo.getByName("apr-core-1") != null) {
			// The MOID is read while the object still exists, because the ManagedObject and
			// ManagedObjectID rows are deleted by it after the topology delete.
			long moid = topo.getByName("apr-core-1").getMoID();
			topo.deleteObject(topo.getByName("apr-core-1"), true, true);
			try (Connection c = RelationalAPI.getInstance().getConnection()) {
				for (String t : new String[] {"ManagedObject", "ManagedObjectID"}) {
					try (PreparedStatement ps = c.prepareStatement("DELETE FROM " + t + " WHERE MOID = ?")) {
						ps.setLong(1, moid);
						ps.executeUpdate();
					}
				}
			}
		}
		try (Connection c = RelationalAPI.getInstance().getConnection()) {
			for (String sql : new String[] {"DELETE FROM Alert WHERE SOURCE = ?", "DELETE FROM Event WHERE SOURCE = ?"}) {
				try (PreparedStatement ps = c.prepareStatement(sql)) {
					ps.setString(1, "AlarmProfile_" + profileID);
					ps.executeUpdate();
				}
			}
			try (PreparedStatement ps = c.prepareStatement("DELETE FROM AuditLog WHERE AUDITID > ? AND DESCRIPTION LIKE 'webclient.alarmprofile.%'")) {
				ps.setLong(1, lastAudit);
				ps.executeUpdate();
			}
		}
		service.stop();
		service.destroy();
		TestConf.removeAll();
	}

	/**
	 * Polls the entity's open alarm up to 50 times at 100 ms and stops as soon as its severity
	 * equals expected. It returns the last severity read, or null when no alarm exists, so a
	 * failing assertEquals shows what was actually seen.
	 */
	private static String alarmSeverity(String entity, String expected) throws Exception {
		String severity = null;
		for (int i = 0; i < 50; i++) {
			Properties open = EventMgr.getFaultMgr().getPropertiesOfAlert(entity);
			severity = open == null ? null : open.getProperty("severity");
			if (expected.equals(severity)) {
				break;
			}
			Thread.sleep(100);
		}
		return severity;
	}

	@Test
	public void profileRaisesAndResetsItsAlarm() throws Exception {
		TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		String name = "apr-core-1";
		// Removes a device left from an earlier run before adding it again; the new MOID is then
		// read back from the topology.
		if (topo.getByName(name) != null) {
			topo.deleteObject(topo.getByName(name), false, true);
		}
		OpManagerObject device = new OpManagerObject();
		device.setName(name);
		device.setDisplayName("core-1");
		device.setIpAddress("127.0.0.1");
		device.setCategory("Switch");
		topo.addObject(device);
		long moid = topo.getByName(name).getMoID();

		// Criterion 1 in the device group: display name contains core, scoped with scopeType 1 to
		// this device's MOID, with an empty additionalCondition.
		JSONObject criterion = new JSONObject().put("id", 1).put("name", "DISPLAYNAME").put("valueType", "TEXT").put("condition", "contains")
				.put("value", "core").put("scopeType", 1).put("scopeValue", String.valueOf(moid)).put("additionalCondition", "");
		HashMap<String, Object> req = new HashMap<>();
		req.put("profileName", "Core devices");
		req.put("description", "core");
		req.put("manage", "true");
		req.put("moduleType", "1");
		req.put("timeInterval", "5");
		req.put("timeUnit", "minutes");
		req.put("timeWindow", "-1");
		req.put("consecutiveTimes", "-1");
		req.put("triggerSeverity", "1");
		// $RuleName is expected to be replaced by the profile name, giving "Core devices matched"
		// in the assertion below.
		req.put("triggerMessage", "$RuleName matched");
		req.put("alarmSource", "-1");
		req.put("rearmMessage", "$RuleName cleared");
		// With resetTrigger true and no rearm criteria, the alarm is expected to clear at the
		// first run in which the trigger criterion no longer finds the device.
		req.put("resetTrigger", "true");
		req.put("triggerMatchCondition", "(1)");
		req.put("rearmMatchCondition", "");
		req.put("triggerCriteria", new JSONObject().put("1", criterion).toString());
		req.put("rearmCriteria", "{}");
		req.put("triggerWorkflow", "-1");
		req.put("rearmWorkflow", "-1");
		req.put("triggerNotification", "-1");
		req.put("rearmNotification", "-1");
		req.put("selectedItems", String.valueOf(moid));
		AlarmProfileAPIHandler api = AlarmProfileAPIHandler.getInstance();
		assertEquals("true", api.saveAlarmProfile(req).getProperty("success"));
		// The ID is found by name among the loaded profiles; if saving had not loaded it,
		// profileID would stay -1 and the runs below would not raise the alarm.
		for (AlarmProfile p : AlarmProfileUtil.alarmProfiles.values()) {
			if ("Core devices".equals(p.getProfileName())) {
				profileID = p.getProfileID();
			}
		}
		String entity = "AlarmProfile_" + profileID;
		try {
			// run executes on the test thread, but the alarm is awaited through alarmSeverity.
			new AlarmProfileRunnable(profileID).run();
			// Trigger severity 1 is expected to appear as the value of the severity named
			// Critical.
			String critical = String.valueOf(SeverityInfo.getInstance().getValue("Critical"));
			assertEquals(critical, alarmSeverity(entity, critical));
			assertEquals("Core devices matched", EventMgr.getFaultMgr().getPropertiesOfAlert(entity).getProperty("message"));

			// The rename to edge-1 makes the contains-core criterion fail, so the next run must
			// clear the alarm.
			try (Connection c = RelationalAPI.getInstance().getConnection();
					PreparedStatement ps = c.prepareStatement("UPDATE ManagedObject SET DISPLAYNAME = 'edge-1' WHERE MOID = ?")) {
				ps.setLong(1, moid);
				ps.executeUpdate();
			}
			new AlarmProfileRunnable(profileID).run();
			String clear = String.valueOf(SeverityInfo.getInstance().getClear());
			assertEquals(clear, alarmSeverity(entity, clear));
		} finally {
			assertEquals("true", api.deleteAlarmProfile(profileID).getProperty("success"));
		}
		// After deletion the profile is gone from the loaded map.
		assertEquals(null, AlarmProfileUtil.alarmProfiles.get(profileID));
		assertNotNull(entity);
	}

	@Test
	public void profileWithoutAdditionalConditionIsSavedAndLoadedAtStart() throws Exception {
		testsupport.TestDb.sql("INSERT INTO ManagedObject (MOID, NAME, DISPLAYNAME, TYPE) VALUES (8931, 'apr-plain-1', 'plain-1', 'Router')");
		// This criterion has no additionalCondition key and uses scopeType -1 with scopeValue -1.
		JSONObject criterion = new JSONObject().put("id", 1).put("name", "DISPLAYNAME").put("valueType", "TEXT").put("condition", "contains")
				.put("value", "plain").put("scopeType", -1).put("scopeValue", "-1");
		HashMap<String, Object> req = new HashMap<>();
		for (String[] kv : new String[][] {{"profileName", "Plain devices"}, {"description", "plain"}, {"manage", "true"}, {"moduleType", "1"},
				{"timeInterval", "5"}, {"timeUnit", "minutes"}, {"timeWindow", "-1"}, {"consecutiveTimes", "-1"}, {"triggerSeverity", "1"},
				{"triggerMessage", "$RuleName matched"}, {"alarmSource", "-1"}, {"rearmMessage", "$RuleName cleared"}, {"resetTrigger", "true"},
				{"triggerMatchCondition", "1"}, {"rearmMatchCondition", "1"}, {"rearmCriteria", "{}"}, {"triggerWorkflow", "-1"},
				{"rearmWorkflow", "-1"}, {"triggerNotification", "-1"}, {"rearmNotification", "-1"}, {"selectedItems", "8931"}}) {
			req.put(kv[0], kv[1]);
		}
		req.put("triggerCriteria", new JSONObject().put("1", criterion).toString());
		AlarmProfileAPIHandler api = AlarmProfileAPIHandler.getInstance();
		long id = -1;
		try {
			// a criterion without additionalCondition (optional) is saved and scheduled
			assertEquals("true", api.saveAlarmProfile(req).getProperty("success"));
			// The ID comes from the table, so it is the stored profile that is looked up in the
			// map.
			id = Long.parseLong(testsupport.TestDb.rows("SELECT ProfileId FROM AlarmProfile WHERE Name = 'Plain devices'").get(0));
			assertNotNull(AlarmProfileUtil.alarmProfiles.get(id));
			// and loaded again from the tables, as at the next start
			AlarmProfileUtil.alarmProfiles.remove(id);
			// initialiseAlarmProfiles reads the profiles back from the tables; the entry removed
			// above must return with its name.
			AlarmProfileUtil.getInstance().initialiseAlarmProfiles();
			assertEquals("Plain devices", AlarmProfileUtil.alarmProfiles.get(id).getProfileName());
		} finally {
			// id stays -1 when the save failed before the ID was read, and then there is nothing
			// to delete.
			if (id != -1) {
				api.deleteAlarmProfile(id);
			}
			testsupport.TestDb.sql("DELETE FROM ManagedObject WHERE MOID = 8931");
		}
	}

	/**
	 * -990301 is not a loaded profile ID; the test passes as long as run throws nothing.
	 */
	@Test
	public void runOfAProfileNoLongerLoadedEndsQuietly() {
		// an exception out of run would cancel the profile's periodic task for good
		new AlarmProfileRunnable(-990301L).run();
	}

	@Test
	public void groupProfileClearsItsAlarmThroughItsOwnRearmCriterion() throws Exception {
		// Group 8932 holds device 8933 through LOGICALGROUPTODEVICE; no group row is created, so
		// its cache entry with groupType device is added by hand below.
		testsupport.TestDb.sql("INSERT INTO ManagedObject (MOID, NAME, DISPLAYNAME, TYPE) VALUES (8933, 'apr-gcore-1', 'gcore-1', 'Router')",
				"INSERT INTO LOGICALGROUPTODEVICE (GROUPID, MOID) VALUES (8932, 8933)");
		Properties group = new Properties();
		group.setProperty("groupType", "device");
		com.adventnet.me.opmanager.server.util.OpmanagerLogicalGroupCache.getInstance().addGroupPropsCache(8932L, group);
		JSONObject trigger = new JSONObject().put("id", 1).put("name", "DISPLAYNAME").put("valueType", "TEXT").put("condition", "contains")
				.put("value", "gcore").put("scopeType", -1).put("scopeValue", "-1");
		// The rearm criterion is a copy of the trigger with the value gedge, and it is stored
		// under key 2, so trigger and rearm use different IDs.
		JSONObject rearm = new JSONObject(trigger.toString()).put("value", "gedge");
		HashMap<String, Object> req = new HashMap<>();
		// moduleType 2 with selectedItems 8932 selects the group. resetTrigger false means the
		// clear has to come from the rearm criterion rather than from the trigger failing.
		for (String[] kv : new String[][] {{"profileName", "Core group"}, {"description", "group"}, {"manage", "true"}, {"moduleType", "2"},
				{"timeInterval", "5"}, {"timeUnit", "minutes"}, {"timeWindow", "-1"}, {"consecutiveTimes", "-1"}, {"triggerSeverity", "1"},
				{"triggerMessage", "$RuleName matched"}, {"alarmSource", "-1"}, {"rearmMessage", "$RuleName cleared"}, {"resetTrigger", "false"},
				{"triggerMatchCondition", "(1)"}, {"rearmMatchCondition", "(2)"}, {"triggerWorkflow", "-1"}, {"rearmWorkflow", "-1"},
				{"triggerNotification", "-1"}, {"rearmNotification", "-1"}, {"selectedItems", "8932"}}) {
			req.put(kv[0], kv[1]);
		}
		req.put("triggerCriteria", new JSONObject().put("1", trigger).toString());
		req.put("rearmCriteria", new JSONObject().put("2", rearm).toString());
		AlarmProfileAPIHandler api = AlarmProfileAPIHandler.getInstance();
		long id = -1;
		try {
			assertEquals("true", api.saveAlarmProfile(req).getProperty("success"));
			id = Long.parseLong(testsupport.TestDb.rows("SELECT ProfileId FROM AlarmProfile WHERE Name = 'Core group'").get(0));
			// gcore-1 contains gcore, so the first run raises the alarm.
			new AlarmProfileRunnable(id).run();
			String critical = String.valueOf(SeverityInfo.getInstance().getValue("Critical"));
			assertEquals(critical, alarmSeverity("AlarmProfile_" + id, critical));
			// the group's device now matches the rearm criterion (2), which has no trigger criterion of its ID
			testsupport.TestDb.sql("UPDATE ManagedObject SET DISPLAYNAME = 'gedge-1' WHERE MOID = 8933");
			new AlarmProfileRunnable(id).run();
			String clear = String.valueOf(SeverityInfo.getInstance().getClear());
			assertEquals(clear, alarmSeverity("AlarmProfile_" + id, clear));
		} finally {
			if (id != -1) {
				api.deleteAlarmProfile(id);
				// stop removes only the alarms and events of profileID, so this profile's alarms
				// and events are deleted here.
				testsupport.TestDb.sql("DELETE FROM Alert WHERE SOURCE = 'AlarmProfile_" + id + "'", "DELETE FROM Event WHERE SOURCE = 'AlarmProfile_" + id + "'");
			}
			// The hand-made cache entry is dropped along with the group and device rows.
			com.adventnet.me.opmanager.server.util.OpmanagerLogicalGroupCache.getInstance().deletegroupIDFromCache(8932L);
			testsupport.TestDb.sql("DELETE FROM LOGICALGROUPTODEVICE WHERE GROUPID = 8932", "DELETE FROM ManagedObject WHERE MOID = 8933");
		}
	}
}
