/*
 * Calls ComplianceRESTApiModule.policyAdhocResult directly for two freshly inserted devices. The
 * test writes its own fixture: a running config file with one version, linked only to the first
 * device and marked as its newest version. It also writes a policy whose one group holds one
 * critical rule requiring 'ip ssh version 2', while the stored configuration has version 1. It
 * expects the second device in the not-tested list and one critical violation for the first.
 * tearDown deletes the rows by the ids the test recorded.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.api.JQGridRequestParams;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;

/**
 * The ad hoc test of a compliance policy on chosen devices: the running configuration of a device
 * lacking a required line gives a critical violation; a device without a configuration is listed
 * as not tested.
 */
public class CompliancePolicyAdhocTest {

	/**
	 * Ids filled in by the test as it inserts rows, which tearDown uses to delete exactly those
	 * rows.
	 */
	private final long[] resources = new long[2];
	private long file;
	private long version;
	private long policy;
	private long group;
	private long rule;

	/**
	 * Returns the first column of the first row of an INSERT ... RETURNING. rs.next() is not
	 * checked, so an empty result throws from getLong.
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
			// Children are deleted first: the max-version and device links before the file, and
			// the version after the row that points to it. Rule links and criteria go before the
			// rule, group and policy.
			st.execute("DELETE FROM NCMConfigFileMaxVersion WHERE FILE_ID = " + file);
			st.execute("DELETE FROM NCMResourceConfigFile WHERE FILE_ID = " + file);
			st.execute("DELETE FROM NCMConfigFile WHERE FILE_ID = " + file);
			st.execute("DELETE FROM NCMVersion WHERE VERSION_ID = " + version);
			st.execute("DELETE FROM NCMCompRuleCriteria WHERE COMPRULE_ID = " + rule);
			st.execute("DELETE FROM NCMRuleGroupToRuleMap WHERE COMPRULE_ID = " + rule);
			st.execute("DELETE FROM NCMPolicyToRuleGrpMap WHERE COMPPOLICY_ID = " + policy);
			st.execute("DELETE FROM NCMComplianceRule WHERE COMPRULE_ID = " + rule);
			st.execute("DELETE FROM NCMCompRuleGroup WHERE COMPRULEGROUP_ID = " + group);
			st.execute("DELETE FROM NCMCompliancePolicy WHERE COMPPOLICY_ID = " + policy);
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID IN (" + resources[0] + ", " + resources[1] + ")");
		}
	}

	@Test
	public void missingRequiredLineIsACriticalViolation() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Each insert takes MAX + 1, so the two devices get consecutive ids, such as 42 and 43
			// when the largest is 41.
			for (int i = 0; i < 2; i++) {
				resources[i] = id(st, "INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'adhoc-test-" + i
						+ "', '127.0.0.1' FROM NCMResource RETURNING RESOURCEID");
			}
			// Only resources[0] is linked to this file, so resources[1] has no configuration.
			file = id(st, "INSERT INTO NCMConfigFile (FILE_TYPE, FILE_FORMAT) VALUES ('Running', 'Text') RETURNING FILE_ID");
			st.execute("INSERT INTO NCMResourceConfigFile (RESOURCEID, FILE_ID) VALUES (" + resources[0] + ", " + file + ")");
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO NCMVersion (VERSION_NO, FILE_CONTENTS, TIMESTAMP) VALUES (1, ?, now()) RETURNING VERSION_ID")) {
				// The stored configuration carries 'ip ssh version 1', not the version 2 line the
				// rule requires.
				ps.setBytes(1, "hostname edge1\nip ssh version 1\n".getBytes(StandardCharsets.UTF_8));
				try (ResultSet rs = ps.executeQuery()) {
					rs.next();
					version = rs.getLong(1);
				}
			}
			// Marks this version as the file's newest.
			st.execute("INSERT INTO NCMConfigFileMaxVersion (FILE_ID, MAX_VERSION_ID) VALUES (" + file + ", " + version + ")");
			policy = id(st, "INSERT INTO NCMCompliancePolicy (COMPPOLICY_NAME, COMPLIANCE_CRITERIA, CONFIG_TYPE) VALUES ('adhoc-test-policy', 'ALL', 'Running') RETURNING COMPPOLICY_ID");
			group = id(st, "INSERT INTO NCMCompRuleGroup (COMPRULEGROUP_NAME) VALUES ('adhoc-test-group') RETURNING COMPRULEGROUP_ID");
			rule = id(st, "INSERT INTO NCMComplianceRule (COMPRULE_NAME, CRITERIA_TYPE, VIOLATION_SEVERITY, BLOCK_CONDITION) VALUES ('adhoc-test-rule', 'Simple', 'Critical', 'NONE') RETURNING COMPRULE_ID");
			st.execute("INSERT INTO NCMPolicyToRuleGrpMap (COMPPOLICY_ID, COMPRULEGROUP_ID) VALUES (" + policy + ", " + group + ")");
			st.execute("INSERT INTO NCMRuleGroupToRuleMap (COMPRULEGROUP_ID, COMPRULE_ID) VALUES (" + group + ", " + rule + ")");
			// The rule's only criterion. With 'ip ssh version 1' stored, the test expects one
			// critical violation.
			st.execute("INSERT INTO NCMCompRuleCriteria (COMPRULE_ID, SEQUENCE_NO, CONDITION, PATTERN, ALLOWED_COUNT) VALUES (" + rule + ", 1, 10, 'ip ssh version 2', '0')");
		}
		Map<String, String> p = new HashMap<>();
		// Both device ids go in one comma-separated value, such as "42,43".
		p.put("DEVICE_IDS", resources[0] + "," + resources[1]);
		p.put("CONFIG_TYPE", "Running");
		p.put("COMPPOLICY_ID", String.valueOf(policy));
		// Answers getParameter from the map and returns null for any other method.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(x, m, a) -> "getParameter".equals(m.getName()) ? p.get(a[0]) : null);
		JQGridRequestParams params = new JQGridRequestParams(request, null, "json", "ncmcompliance", "getPolicyAdhocResult", null);
		params.userId = -1L;
		params.csUId = -1L;

		Map details = new ComplianceRESTApiModule().policyAdhocResult(params);

		List notTested = (List) details.get("NOT_TESTED_LIST");
		assertEquals(1, notTested.size());
		// assertEquals compares a boxed Long here, so the map's RESOURCEID must be a Long for this
		// to pass.
		assertEquals(resources[1], ((Map) notTested.get(0)).get("RESOURCEID"));
		List results = (List) details.get("RESULTS");
		assertEquals(1, results.size());
		Map device = (Map) results.get(0);
		assertEquals(resources[0], device.get("RESOURCEID"));
		// The count is read through Number, so any numeric type holding 1 passes.
		assertEquals(1, ((Number) device.get("TOTAL_VIO_CRITICAL")).intValue());
	}
}
