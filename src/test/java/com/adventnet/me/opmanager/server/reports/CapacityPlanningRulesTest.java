/*
 * The test clears and seeds a default-named rule, then stores a new rule with two traffic metrics
 * through addEditCpRule and reads it back with getCpRuleProps. The same CapacityPlanningReports
 * instance is used for the read, for the refused delete of the default rule and for the permitted
 * delete. The last step counts the rule's threshold links directly in the database.
 */
package com.adventnet.me.opmanager.server.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * A capacity-planning rule is stored with its thresholds and criteria and read back as the rule
 * page shows it; a default rule cannot be deleted, another one can.
 */
public class CapacityPlanningRulesTest {

	/**
	 * Builds one threshold entry in the shape that addEditCpRule takes; the unit is always Mbps.
	 */
	private static Map<String, Object> metric(String monitor, String value, String condition) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("monitorName", monitor);
		m.put("thresholdValue", value);
		m.put("thresholdCondition", condition);
		m.put("unit", "Mbps");
		return m;
	}

	@Test
	public void ruleIsStoredReadBackAndDeleted() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Both names are cleared so that reruns start fresh; the default rule is seeded with
			// an empty criteria pattern.
			st.execute("DELETE FROM CPRRules WHERE RULENAME IN ('busy links', 'cpr.rule.idleInterfaces')");
			st.execute("INSERT INTO CPRRules (RULENAME, TYPE, CRITERIAPATTERN, TIMETHRESHOLD, TIMECONDITION) VALUES ('cpr.rule.idleInterfaces', 'Interface', '', 90, 1)");
		}
		Map<String, Object> rule = new HashMap<String, Object>();
		rule.put("isEdit", "false");
		rule.put("ruleName", "busy links");
		rule.put("type", "Interface");
		rule.put("timeThreshold", "50");
		rule.put("timeCondition", "2");
		List<Map<String, Object>> metrics = new ArrayList<Map<String, Object>>();
		metrics.add(metric("Interface Rx Traffic", "80", "1"));
		metrics.add(metric("Interface Tx Traffic", "70", "2"));
		rule.put("metrics", metrics);
		// One joining word for two metrics; it comes back as "<id1> OR <id2>", with the stored
		// threshold ids and the word upper-cased.
		rule.put("criteria", Arrays.asList("or"));
		CapacityPlanningReports reports = new CapacityPlanningReports(true);
		// With isEdit "false" the rule is added as a new one; its id comes back under "ruleId".
		String ruleId = (String) reports.addEditCpRule(rule).get("ruleId");

		Map<String, Object> props = reports.getCpRuleProps(ruleId);
		assertEquals("busy links", props.get("ruleName"));
		assertEquals("50", props.get("timeThreshold"));
		List<Map<String, String>> stored = (List<Map<String, String>>) props.get("metrics");
		assertEquals(2, stored.size());
		assertEquals("Interface Tx Traffic", stored.get(1).get("monitorName"));
		assertEquals(stored.get(0).get("thresholdId") + " OR " + stored.get(1).get("thresholdId"), props.get("criteriaPattern"));

		// deleteCpRule is expected to throw IllegalArgumentException for the default rule; fail
		// raises an AssertionError, which the catch below does not take.
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			java.sql.ResultSet rs = st.executeQuery("SELECT RULEID FROM CPRRules WHERE RULENAME = 'cpr.rule.idleInterfaces'");
			rs.next();
			reports.deleteCpRule(rs.getString(1));
			fail("a default rule was deleted");
		} catch (IllegalArgumentException expected) {
		}
		// The delete returns the rule's name; the count that follows shows its rows in
		// CPRRuleToThresholds are gone too.
		assertEquals("busy links", reports.deleteCpRule(ruleId));
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				java.sql.ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM CPRRuleToThresholds WHERE RULEID = " + ruleId)) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}
}
