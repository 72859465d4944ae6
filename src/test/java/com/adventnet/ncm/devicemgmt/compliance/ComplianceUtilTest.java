/*
 * Inserts a policy, a rule group, a rule with one criterion and a device, links them through the
 * map tables, and checks the ComplianceUtil queries that follow those links. A second test maps
 * one device to two policies and checks that it is returned once. Ids come back from RETURNING
 * clauses into instance fields, and tearDown deletes the rows by those ids after each test.
 */
package com.adventnet.ncm.devicemgmt.compliance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

/**
 * Compliance policy queries: a policy's rule groups and their rules come from the maps between them, its
 * devices from the policy map, and a device with no stored result counts as "data not available".
 */
public class ComplianceUtilTest {

	/**
	 * JUnit makes a new instance per test, so fields a test does not set stay 0 and tearDown's
	 * deletes for them use id 0.
	 */
	private long policy;
	private long group;
	private long rule;
	private long resource;
	private long otherPolicy;

	/**
	 * Runs an INSERT ... RETURNING or a SELECT and gives the first column of the first row; it
	 * expects a row to exist.
	 */
	private static long id(Statement st, String sql) throws Exception {
		try (ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@After
	public void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Both policies are removed in one statement, whichever test ran.
			st.execute("DELETE FROM NCMCompliancePolicy WHERE COMPPOLICY_ID IN (" + policy + ", " + otherPolicy + ")");
			st.execute("DELETE FROM NCMCompRuleGroup WHERE COMPRULEGROUP_ID = " + group);
			st.execute("DELETE FROM NCMComplianceRule WHERE COMPRULE_ID = " + rule);
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + resource);
		}
	}

	@Test
	public void aPolicyReachesItsRulesAndDevices() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			policy = id(st, "INSERT INTO NCMCompliancePolicy (COMPPOLICY_NAME) VALUES ('policy-query-test') RETURNING COMPPOLICY_ID");
			group = id(st, "INSERT INTO NCMCompRuleGroup (COMPRULEGROUP_NAME) VALUES ('policy-query-test') RETURNING COMPRULEGROUP_ID");
			rule = id(st, "INSERT INTO NCMComplianceRule (COMPRULE_NAME, CRITERIA_TYPE) VALUES ('policy-query-test', 'Simple') RETURNING COMPRULE_ID");
			// NCMResource ids are computed as the current maximum plus one inside the insert.
			resource = id(st, "INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'policy-query-test', '127.0.0.1' FROM NCMResource RETURNING RESOURCEID");
			st.execute("INSERT INTO NCMPolicyToRuleGrpMap (COMPPOLICY_ID, COMPRULEGROUP_ID) VALUES (" + policy + ", " + group + ")");
			st.execute("INSERT INTO NCMRuleGroupToRuleMap (COMPRULEGROUP_ID, COMPRULE_ID) VALUES (" + group + ", " + rule + ")");
			// Criterion with condition 10 and one pattern line, read back through getCompRuleData.
			st.execute("INSERT INTO NCMCompRuleCriteria (COMPRULE_ID, SEQUENCE_NO, CONDITION, PATTERN) VALUES (" + rule + ", 1, 10, 'service password-encryption')");
			st.execute("INSERT INTO NCMPolicyResourceMap (COMPPOLICY_ID, RESOURCEID) VALUES (" + policy + ", " + resource + ")");
		}
		ComplianceUtil util = ComplianceUtil.getInstance();

		// The rule groups come back as text, which with one mapped group is that group's id alone.
		assertEquals(String.valueOf(group), util.getRuleGrpsForPolicy(policy));
		assertEquals(String.valueOf(rule), util.getRulesForRuleGroup(group));
		assertEquals("service password-encryption", util.getCompRuleData(rule).getFirstValue("NCMCompRuleCriteria", "PATTERN"));
		assertArrayEquals(new long[] { resource }, util.getResourcesForPolicy(policy, 1L));
		// The device has no stored compliance result, so it is the single device counted as data
		// not available.
		assertEquals(1, util.getComplianceDataNotAvailCount(policy, 1L, null));
	}

	@Test
	public void aDeviceOfTwoPoliciesIsListedOnce() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			policy = id(st, "INSERT INTO NCMCompliancePolicy (COMPPOLICY_NAME) VALUES ('policy-query-test') RETURNING COMPPOLICY_ID");
			otherPolicy = id(st, "INSERT INTO NCMCompliancePolicy (COMPPOLICY_NAME) VALUES ('policy-query-test-2') RETURNING COMPPOLICY_ID");
			resource = id(st, "INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'policy-query-test', '127.0.0.1' FROM NCMResource RETURNING RESOURCEID");
			st.execute("INSERT INTO NCMPolicyResourceMap (COMPPOLICY_ID, RESOURCEID) VALUES (" + policy + ", " + resource + ")");
			st.execute("INSERT INTO NCMPolicyResourceMap (COMPPOLICY_ID, RESOURCEID) VALUES (" + otherPolicy + ", " + resource + ")");
		}
		// The array overload takes several policies; the device mapped to both is expected once,
		// not twice.
		assertArrayEquals(new long[] { resource }, ComplianceUtil.getInstance().getResourcesForPolicy(new Long[] { policy, otherPolicy }, 1L));
	}
}
