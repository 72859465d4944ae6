/*
 * Checks that the compliance-violation handler returns one row for each policy mapped to the
 * device in NCMPolicyResourceMap, and leaves out a policy that only has counts in
 * NCMResourcePolicyMap. The test inserts a device and two policies that have the same counts, but
 * maps only the first policy to the device. It then calls the handler with servlet request and
 * response proxies and parses the JSON that the handler writes. The new ids are kept in fields so
 * that tearDown can delete exactly those rows.
 */
package com.adventnet.ncm.api;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * The embedded compliance widget: a device's policy violation counts per policy, only for the
 * policies associated with devices (a policy merely left in the device's results is not listed).
 */
public class NCMEmbedApiHandlerTest {

	private long resourceId;
	private final long[] policies = new long[2];

	/**
	 * Runs an INSERT … RETURNING query and reads the first column of the first row. The cursor is
	 * advanced once without a check, so the statement must return a row.
	 */
	private static long id(Statement st, String sql) throws Exception {
		try (ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/**
	 * Deletes both map tables first, then the policies and the device that the map rows point at.
	 */
	@After
	public void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NCMPolicyResourceMap WHERE RESOURCEID = " + resourceId);
			st.execute("DELETE FROM NCMResourcePolicyMap WHERE RESOURCEID = " + resourceId);
			st.execute("DELETE FROM NCMCompliancePolicy WHERE COMPPOLICY_ID IN (" + policies[0] + ", " + policies[1] + ")");
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + resourceId);
		}
	}

	@Test
	public void violationsOfTheDevicePerAssociatedPolicy() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// The insert supplies RESOURCEID itself as one above the current maximum, which is 1
			// on an empty table. RETURNING hands the value back through id().
			resourceId = id(st, "INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'embed-test', '127.0.0.1' FROM NCMResource RETURNING RESOURCEID");
			for (int i = 0; i < 2; i++) {
				policies[i] = id(st, "INSERT INTO NCMCompliancePolicy (COMPPOLICY_NAME) VALUES ('embed-test-policy-" + i + "') RETURNING COMPPOLICY_ID");
				// Both policies get critical 2, major 1, warning 0 and success 4, and the expected
				// cell array repeats these counts in that order.
				st.execute("INSERT INTO NCMResourcePolicyMap (RESOURCEID, COMPPOLICY_ID, CRITICAL_COUNT, MAJOR_COUNT, WARNING_COUNT, SUCCESS_COUNT) VALUES ("
						+ resourceId + ", " + policies[i] + ", 2, 1, 0, 4)");
			}
			// Only policy 0 is associated with the device, so policy 1 must be missing from the
			// result even though it has counts.
			st.execute("INSERT INTO NCMPolicyResourceMap (COMPPOLICY_ID, RESOURCEID) VALUES (" + policies[0] + ", " + resourceId + ")");
		}
		// The proxy answers getParameter("ResourceId") with the device id and returns null for
		// every other call, so the handler sees no other parameters.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> "getParameter".equals(m.getName()) && "ResourceId".equals(a[0]) ? String.valueOf(resourceId) : null);
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		// The response proxy hands out a PrintWriter over a StringWriter, so the test can capture
		// what the handler writes.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletResponse.class},
				(p, m, a) -> "getWriter".equals(m.getName()) ? writer : null);
		JQGridRequestParams params = new JQGridRequestParams(request, response, "json", "ncmembed", "getCompliancePolicyViolations", null);
		params.userId = -1L;
		params.csUId = -1L;

		new NCMEmbedApiHandler().getCompliancePolicyViolations(params, request, response);

		// Flushes before reading so that everything written through the PrintWriter has reached
		// out.
		writer.flush();
		JSONArray rows = new JSONObject(out.toString()).getJSONArray("rows");
		assertEquals(1, rows.length());
		// Each row's id is the policy id, and its cell lists the id, the name and the four counts
		// as strings.
		assertEquals(String.valueOf(policies[0]), rows.getJSONObject(0).getString("id"));
		assertEquals("[\"" + policies[0] + "\",\"embed-test-policy-0\",\"2\",\"1\",\"0\",\"4\"]", rows.getJSONObject(0).getJSONArray("cell").toString());
	}
}
