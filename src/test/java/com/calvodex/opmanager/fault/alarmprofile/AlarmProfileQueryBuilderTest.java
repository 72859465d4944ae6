/*
 * Checks the SQL AlarmProfileQueryBuilder makes from a match pattern and numbered criteria by
 * running it. setUp inserts three devices with one CPU reading each. count prepares the built
 * query, binds its parameters in order and reads the number in the first column of the first row.
 * Criterion 1 matches display names containing core in the device group; criterion 2 matches a
 * cpu_CPUUtilization reading of at least 90 in the monitor group.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.adventnet.db.api.RelationalAPI;

public class AlarmProfileQueryBuilderTest {

	/**
	 * Criteria find their group here by the group ID in their JSON: 1 reads device properties from
	 * ManagedObject, 2 reads monitor values.
	 */
	private final Map<Integer, AlarmProfileCriteriaGroup> groups = new HashMap<Integer, AlarmProfileCriteriaGroup>();

	@Before
	public void setUp() throws Exception {
		groups.put(1, new AlarmProfileCriteriaGroup(1, "DEVICE_PROPERTIES", "Device", "", "ManagedObject", "", "ManagedObject.MOID", "Device", "inventory", null));
		groups.put(2, new AlarmProfileCriteriaGroup(2, "PERFORMANCE_MONITORS", "Monitors", "", "MonitorLastPolledValues", "", "ManagedObject.MOID", "Device", "perfMonitor", null));
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
			// Readings: core-1 at 95, core-2 at 40, edge-1 at 99.
			s.executeUpdate("INSERT INTO ManagedObject (MOID, NAME, DISPLAYNAME) VALUES (912001, 'apq-core-1', 'core-1'), (912002, 'apq-core-2', 'core-2'), (912003, 'apq-edge-1', 'edge-1')");
			s.executeUpdate("INSERT INTO CurrentPollStatistics (MOID, POLLID, NAME, POLICYNAME, INSTANCE, TTIME, VAL) VALUES "
					+ "(912001, 912101, 'CPUUtilization', 'cpu', '', 1, 95), (912002, 912102, 'CPUUtilization', 'cpu', '', 1, 40), (912003, 912103, 'CPUUtilization', 'cpu', '', 1, 99)");
		}
	}

	@After
	public void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
			s.executeUpdate("DELETE FROM CurrentPollStatistics WHERE POLLID BETWEEN 912101 AND 912103");
			s.executeUpdate("DELETE FROM ManagedObject WHERE MOID BETWEEN 912001 AND 912003");
		}
	}

	/**
	 * Builds a criterion in the JSON form the profile stores, scoped with scopeType 1 to MOID
	 * 912001, and ties it to the group of groupId.
	 */
	private CriteriaModel criterion(int logicalId, int groupId, String name, String type, String condition, String value) {
		JSONObject json = new JSONObject().put("id", groupId).put("name", name).put("valueType", type).put("condition", condition)
				.put("value", value).put("scopeType", 1).put("scopeValue", "912001").put("additionalCondition", "");
		return new CriteriaModel(logicalId, json, groups.get(groupId));
	}

	@Test
	public void countsTheSelectedDevicesMatchingInventoryAndMonitorCriteria() throws Exception {
		HashMap<Integer, CriteriaModel> criteria = new HashMap<Integer, CriteriaModel>();
		criteria.put(1, criterion(1, 1, "DISPLAYNAME", "TEXT", "contains", "core"));
		criteria.put(2, criterion(2, 2, "cpu_CPUUtilization", "NUMERIC", ">=", "90"));
		ArrayList<Long> selected = new ArrayList<Long>(Arrays.asList(912001L, 912002L, 912003L));

		// The pattern "(1 AND 2)" refers to the criteria by their keys in the map; 1 and 1 are the
		// same two ints the other tests pass.
		AlarmProfileQueryBuilder builder = new AlarmProfileQueryBuilder().buildCriteriaQuery("(1 AND 2)", criteria, groups, 1, 1, selected);

		// Parameter order is monitor name, text pattern wrapped in %, then the threshold as a
		// Double; the monitor criterion's value comes before the device one although the pattern
		// names 1 first.
		assertArrayEquals(new Object[] {"cpu_CPUUtilization", "%core%", Double.valueOf(90)}, builder.getParameters());
		// only core-1 is a selected "core" device with its CPU at 90 or more
		assertEquals(1, count(builder));

		HashMap<Integer, CriteriaModel> either = new HashMap<Integer, CriteriaModel>(criteria);
		// With OR, core-1 matches both criteria, core-2 its name and edge-1 its CPU of 99, giving
		// 3.
		assertEquals(3, count(new AlarmProfileQueryBuilder().buildCriteriaQuery("(1 OR 2)", either, groups, 1, 1, selected)));
	}

	@Test
	public void anOrPatternWithoutParenthesesStaysWithinTheSelection() throws Exception {
		HashMap<Integer, CriteriaModel> criteria = new HashMap<Integer, CriteriaModel>();
		criteria.put(1, criterion(1, 1, "DISPLAYNAME", "TEXT", "contains", "core"));
		criteria.put(2, criterion(2, 2, "cpu_CPUUtilization", "NUMERIC", ">=", "90"));
		// Only core-1 and core-2 are selected, so the count of 2 is core-1 by both criteria and
		// core-2 by name; an OR that escaped the selection would bring in edge-1 as well.
		ArrayList<Long> selected = new ArrayList<Long>(Arrays.asList(912001L, 912002L));

		// edge-1 has its CPU at 99 but is not selected
		assertEquals(2, count(new AlarmProfileQueryBuilder().buildCriteriaQuery("1 OR 2", criteria, groups, 1, 1, selected)));
	}

	/**
	 * Binds each parameter at its 1-based JDBC index and returns the first column of the first
	 * row, so the built query must yield at least one row.
	 */
	private int count(AlarmProfileQueryBuilder builder) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(builder.build())) {
			Object[] params = builder.getParameters();
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}
}
