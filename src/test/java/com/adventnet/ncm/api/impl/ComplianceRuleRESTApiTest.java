/*
 * Drives the compliance module's addRule and copyRule directly, with an admin user placed in
 * APIThreadLocal, then reads the stored rules and criteria back with SQL. The copy request names
 * the added rule by the id read from the table, so addRule must succeed first. tearDown clears the
 * thread-local user and deletes both rules by name.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.server.util.APIThreadLocal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * A compliance rule added through the compliance API is stored with its line criterion; copying it
 * under a new name gives a second rule with the same criterion.
 */
public class ComplianceRuleRESTApiTest {

	/**
	 * SQL IN-list of both rule names, shared by the final query and the cleanup.
	 */
	private static final String RULES = "('cmp-test-rule', 'cmp-test-copy')";

	@After
	public void tearDown() throws Exception {
		APIThreadLocal.remove();
		// Criteria go first because their subquery finds them through the rules, which are gone
		// once the second statement runs.
		TestDb.sql("DELETE FROM NCMCompRuleCriteria WHERE COMPRULE_ID IN (SELECT COMPRULE_ID FROM NCMComplianceRule WHERE COMPRULE_NAME IN " + RULES + ")",
				"DELETE FROM NCMComplianceRule WHERE COMPRULE_NAME IN " + RULES);
	}

	@Test
	public void addedRuleIsStoredAndCopiedWithItsCriterion() throws Exception {
		// The thread-local user and the request maps carry the same login id and user name.
		Map<String, Object> user = new HashMap<>();
		user.put("LOGIN_ID", -1L);
		user.put("USERID", -1L);
		user.put("USERNAME", "admin");
		APIThreadLocal.set(user);
		HashMap<String, Object> rule = new HashMap<>();
		rule.put("loginId", -1L);
		rule.put("UserName", "admin");
		rule.put("COMPRULE_NAME", "cmp-test-rule");
		rule.put("COMPRULE_DESCR", "passwords are encrypted");
		rule.put("CRITERIA_TYPE", "Simple");
		rule.put("VIOLATION_SEVERITY", "High");
		rule.put("SIMPLE_CONDITION", "10");
		rule.put("SIMPLE_PATTERN", "service password-encryption");
		rule.put("SIMPLE_ALLOWED_COUNT", "1");
		ComplianceRESTApiModule api = new ComplianceRESTApiModule();
		assertEquals(Boolean.TRUE, api.addRule(rule).get("isSuccess"));
		List<String> added = TestDb.rows("SELECT COMPRULE_ID FROM NCMComplianceRule WHERE COMPRULE_NAME = 'cmp-test-rule'");
		// Exactly one row proves the rule was stored once and no earlier rule of that name
		// remained.
		assertEquals(1, added.size());

		HashMap<String, Object> copy = new HashMap<>();
		copy.put("loginId", -1L);
		copy.put("UserName", "admin");
		// The clone request is a JSON array of id and new-name pairs; an added id of 42 gives
		// [{"id": 42, "newName": "cmp-test-copy"}].
		copy.put("COMP_CLONE_RULES", "[{\"id\": " + added.get(0) + ", \"newName\": \"cmp-test-copy\"}]");
		assertEquals(Boolean.TRUE, api.copyRule(copy).get("isSuccess"));

		// Each row comes back as one string of its columns joined by '|', as the expected values
		// show; ordering by COMPRULE_ID gives the order the two assertions expect.
		List<String> criteria = TestDb.rows("SELECT r.COMPRULE_NAME, r.VIOLATION_SEVERITY, c.CONDITION, c.PATTERN FROM NCMComplianceRule r"
				+ " JOIN NCMCompRuleCriteria c ON c.COMPRULE_ID = r.COMPRULE_ID WHERE r.COMPRULE_NAME IN " + RULES + " ORDER BY r.COMPRULE_ID");
		assertEquals(2, criteria.size());
		assertEquals("cmp-test-rule|High|10|service password-encryption", criteria.get(0));
		assertTrue(criteria.get(1), criteria.get(1).equals("cmp-test-copy|High|10|service password-encryption"));
	}
}
