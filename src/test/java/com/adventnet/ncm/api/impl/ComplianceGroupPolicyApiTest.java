/*
 * Creates a compliance rule, a group holding it and a policy over the group through a web server
 * started for each test. After each step it checks that the stored author is 'ncm-admin', and at
 * the end it finds each item in its grid listing with that author. Ids are read from the database
 * by name and passed into the next call. tearDown stops the server and removes the rows by the
 * same names.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testsupport.TestDb;

/**
 * Through the started web server (/api/json/ncmcompliance): the super administrator groups a rule,
 * makes a policy of the group, and finds rule, group and policy in their grids with their author.
 */
public class ComplianceGroupPolicyApiTest {

	private final AdminWeb web = new AdminWeb();

	@Before
	public void setUp() throws Exception {
		web.start();
	}

	@After
	public void tearDown() throws Exception {
		web.stop();
		// Policy and group are deleted first, then the criteria before the rule they are looked up
		// through.
		TestDb.sql("DELETE FROM NCMCompliancePolicy WHERE COMPPOLICY_NAME = 'cmp-web-policy'",
				"DELETE FROM NCMCompRuleGroup WHERE COMPRULEGROUP_NAME = 'cmp-web-group'",
				"DELETE FROM NCMCompRuleCriteria WHERE COMPRULE_ID IN (SELECT COMPRULE_ID FROM NCMComplianceRule WHERE COMPRULE_NAME = 'cmp-web-rule')",
				"DELETE FROM NCMComplianceRule WHERE COMPRULE_NAME = 'cmp-web-rule'");
	}

	/**
	 * Prefixes the compliance module's path. parameters are alternating names and values.
	 */
	private JSONObject call(String method, String... parameters) throws Exception {
		return web.call("ncmcompliance/" + method, parameters);
	}

	/**
	 * Returns the cell array of the first row whose column 1 equals name. A missing row fails with
	 * the whole grid in the message.
	 */
	private static JSONArray rowNamed(JSONObject grid, String name) {
		JSONArray rows = grid.getJSONArray("rows");
		for (int i = 0; i < rows.length(); i++) {
			JSONArray cell = rows.getJSONObject(i).getJSONArray("cell");
			if (name.equals(cell.get(1))) {
				return cell;
			}
		}
		throw new AssertionError(name + " not in " + grid);
	}

	@Test
	public void groupAndPolicyAreMadeAndListedWithTheirAuthor() throws Exception {
		// A simple rule with condition 10 and allowed count 0, the same criterion values the ad
		// hoc policy tests write directly.
		JSONObject rule = call("addRule", "COMPRULE_NAME", "cmp-web-rule", "COMPRULE_DESCR", "ssh only", "CRITERIA_TYPE", "Simple",
				"VIOLATION_SEVERITY", "Critical", "REMEDIATION_DESCR", "set ssh", "SIMPLE_PATTERN", "transport input ssh", "SIMPLE_CONDITION", "10",
				"SIMPLE_ALLOWED_COUNT", "0");
		assertTrue(rule.toString(), rule.getBoolean("isSuccess"));
		// The new rule's id is read by name and fed into the group call.
		String ruleId = TestDb.rows("SELECT COMPRULE_ID FROM NCMComplianceRule WHERE COMPRULE_NAME = 'cmp-web-rule'").get(0);

		JSONObject group = call("addRuleGroup", "RULEGROUP_NAME", "cmp-web-group", "RULEGROUP_DESCR", "baseline", "COMPRULE_ID", ruleId);
		assertTrue(group.toString(), group.getBoolean("isSuccess"));
		String groupId = TestDb.rows("SELECT COMPRULEGROUP_ID FROM NCMCompRuleGroup WHERE COMPRULEGROUP_NAME = 'cmp-web-group'").get(0);
		assertEquals("ncm-admin", TestDb.rows("SELECT CREATED_BY FROM NCMCompRuleGroup WHERE COMPRULEGROUP_ID = " + groupId).get(0));

		JSONObject policy = call("addCompPolicy", "COMPPOLICY_NAME", "cmp-web-policy", "COMPPOLICY_DESCR", "corporate", "COMPRULEGROUP_ID", groupId,
				"COMP_CRITERIA", "Critical", "CONFIG_TYPE", "RUNNING");
		assertTrue(policy.toString(), policy.getBoolean("isSuccess"));
		assertEquals("ncm-admin", TestDb.rows("SELECT CREATED_BY FROM NCMCompliancePolicy WHERE COMPPOLICY_NAME = 'cmp-web-policy'").get(0));

		// Requests page 1 of up to 100 rows, so the new entries must be among the first 100 to be
		// found. The author sits at index 5 for rules, 3 for groups and 4 for policies.
		assertEquals("ncm-admin", rowNamed(call("getCmpRules", "rows", "100", "page", "1"), "cmp-web-rule").get(5));
		assertEquals("ncm-admin", rowNamed(call("getComplianceGroups", "rows", "100", "page", "1"), "cmp-web-group").get(3));
		assertEquals("ncm-admin", rowNamed(call("getComplianceList", "rows", "100", "page", "1"), "cmp-web-policy").get(4));
	}
}
