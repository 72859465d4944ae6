package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.mfw.Starter;
import com.adventnet.mfw.WebServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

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

	private final WebServer web = new WebServer();
	private String base;

	@Before
	public void setUp() throws Exception {
		tearDown();
		TestDb.sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (990601, 'cmp-admin')",
				"INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (990601, 990601, 'cmp-admin')",
				"INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID) VALUES (990601, 990601)",
				"INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (990601, 'superadmin')",
				"INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID) VALUES (990601, 990601)");
		OpManagerAPICache user = new OpManagerAPICache();
		user.setUserId(990601L);
		user.setLoginId(990601L);
		user.setUserName("cmp-admin");
		user.setAPIKey("cmpAdminKey");
		user.setRestAPIAccessStatus(true);
		ITOMCacheUtil.getInstance().put("apicache", "cmpAdminKey", user);
		ITOMCacheUtil.getInstance().put("userIdcache", 990601L, user);
		Starter.loadSystemProperties();
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		web.start("127.0.0.1", port);
		base = "http://127.0.0.1:" + port + "/api/json/ncmcompliance/";
	}

	@After
	public void tearDown() throws Exception {
		web.stop();
		TestDb.sql("DELETE FROM NCMCompliancePolicy WHERE COMPPOLICY_NAME = 'cmp-web-policy'",
				"DELETE FROM NCMCompRuleGroup WHERE COMPRULEGROUP_NAME = 'cmp-web-group'",
				"DELETE FROM NCMCompRuleCriteria WHERE COMPRULE_ID IN (SELECT COMPRULE_ID FROM NCMComplianceRule WHERE COMPRULE_NAME = 'cmp-web-rule')",
				"DELETE FROM NCMComplianceRule WHERE COMPRULE_NAME = 'cmp-web-rule'",
				"DELETE FROM AaaAuthorizedRole WHERE ACCOUNT_ID = 990601", "DELETE FROM AaaRole WHERE ROLE_ID = 990601",
				"DELETE FROM AaaAccount WHERE ACCOUNT_ID = 990601", "DELETE FROM AaaLogin WHERE LOGIN_ID = 990601",
				"DELETE FROM AaaUser WHERE USER_ID = 990601");
	}

	private JSONObject call(String method, String... parameters) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < parameters.length; i += 2) {
			body.append(i > 0 ? "&" : "").append(parameters[i]).append('=').append(URLEncoder.encode(parameters[i + 1], StandardCharsets.UTF_8));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(base + method).openConnection();
		c.setRequestProperty("apiKey", "cmpAdminKey");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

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
		JSONObject rule = call("addRule", "COMPRULE_NAME", "cmp-web-rule", "COMPRULE_DESCR", "ssh only", "CRITERIA_TYPE", "Simple",
				"VIOLATION_SEVERITY", "Critical", "REMEDIATION_DESCR", "set ssh", "SIMPLE_PATTERN", "transport input ssh", "SIMPLE_CONDITION", "10",
				"SIMPLE_ALLOWED_COUNT", "0");
		assertTrue(rule.toString(), rule.getBoolean("isSuccess"));
		String ruleId = TestDb.rows("SELECT COMPRULE_ID FROM NCMComplianceRule WHERE COMPRULE_NAME = 'cmp-web-rule'").get(0);

		JSONObject group = call("addRuleGroup", "RULEGROUP_NAME", "cmp-web-group", "RULEGROUP_DESCR", "baseline", "COMPRULE_ID", ruleId);
		assertTrue(group.toString(), group.getBoolean("isSuccess"));
		String groupId = TestDb.rows("SELECT COMPRULEGROUP_ID FROM NCMCompRuleGroup WHERE COMPRULEGROUP_NAME = 'cmp-web-group'").get(0);
		assertEquals("cmp-admin", TestDb.rows("SELECT CREATED_BY FROM NCMCompRuleGroup WHERE COMPRULEGROUP_ID = " + groupId).get(0));

		JSONObject policy = call("addCompPolicy", "COMPPOLICY_NAME", "cmp-web-policy", "COMPPOLICY_DESCR", "corporate", "COMPRULEGROUP_ID", groupId,
				"COMP_CRITERIA", "Critical", "CONFIG_TYPE", "RUNNING");
		assertTrue(policy.toString(), policy.getBoolean("isSuccess"));
		assertEquals("cmp-admin", TestDb.rows("SELECT CREATED_BY FROM NCMCompliancePolicy WHERE COMPPOLICY_NAME = 'cmp-web-policy'").get(0));

		assertEquals("cmp-admin", rowNamed(call("getCmpRules", "rows", "100", "page", "1"), "cmp-web-rule").get(5));
		assertEquals("cmp-admin", rowNamed(call("getComplianceGroups", "rows", "100", "page", "1"), "cmp-web-group").get(3));
		assertEquals("cmp-admin", rowNamed(call("getComplianceList", "rows", "100", "page", "1"), "cmp-web-policy").get(4));
	}
}
