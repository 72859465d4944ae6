/*
 * Checks the figures ComplianceClientUtil places on a request for compliance PDF reports, using
 * three devices and two policies created once for the whole class. Device 0 is mapped to both
 * policies with per-policy counts and has a Violated status. Device 1 has only a Compliant status,
 * and device 2 has no status row. The request is a dynamic proxy of HttpServletRequest that reads
 * parameters from one map and stores attributes in another, and the results are read back from the
 * attribute map.
 */
package com.adventnet.ncm.client.compliance;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Figures of the compliance PDF reports: a device's violations summed over its policies, and for a
 * set of devices how many are compliant, in violation or never checked.
 */
public class ComplianceClientUtilTest {

	private static final long[] ids = new long[3];
	private static final long[] policies = new long[2];

	/**
	 * Runs an INSERT ... RETURNING and reads the single generated id.
	 */
	private static long id(Statement st, String sql) throws Exception {
		ResultSet rs = st.executeQuery(sql);
		rs.next();
		return rs.getLong(1);
	}

	@BeforeClass
	public static void setUp() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (int i = 0; i < ids.length; i++) {
				// Each id is one past the table's maximum at the time of its insert, so the three
				// inserts in sequence never collide.
				ids[i] = id(st, "INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'comp-pdf-" + i + "', '127.0.0.1' FROM NCMResource RETURNING RESOURCEID");
				st.execute("INSERT INTO NCMResourcesInfo (RESOURCEID) VALUES (" + ids[i] + ")");
			}
			for (int i = 0; i < policies.length; i++) {
				policies[i] = id(st, "INSERT INTO NCMCompliancePolicy (COMPPOLICY_ID, COMPPOLICY_NAME) SELECT COALESCE(MAX(COMPPOLICY_ID), 0) + 1, 'comp-pdf-policy-" + i + "' FROM NCMCompliancePolicy RETURNING COMPPOLICY_ID");
			}
			// Device 0 under policy 0: 5 success, 1 warning, 2 major, 0 critical.
			st.execute("INSERT INTO NCMResourcePolicyMap (RESOURCE_POLICY_ID, RESOURCEID, COMPPOLICY_ID, SUCCESS_COUNT, WARNING_COUNT, MAJOR_COUNT, CRITICAL_COUNT) SELECT COALESCE(MAX(RESOURCE_POLICY_ID), 0) + 1, " + ids[0] + ", " + policies[0] + ", 5, 1, 2, 0 FROM NCMResourcePolicyMap");
			// Device 0 under policy 1: 3 success, 0 warning, 1 major, 4 critical. Summed with the
			// row above this gives 8 success, 1 warning, 3 major and 4 critical.
			st.execute("INSERT INTO NCMResourcePolicyMap (RESOURCE_POLICY_ID, RESOURCEID, COMPPOLICY_ID, SUCCESS_COUNT, WARNING_COUNT, MAJOR_COUNT, CRITICAL_COUNT) SELECT COALESCE(MAX(RESOURCE_POLICY_ID), 0) + 1, " + ids[0] + ", " + policies[1] + ", 3, 0, 1, 4 FROM NCMResourcePolicyMap");
			st.execute("INSERT INTO NCMResourceCompStatus (RESOURCEID, COMPLIANCE_STATUS) VALUES (" + ids[0] + ", 'Violated')");
			// ids[2] gets no status row, which makes it the never-checked device.
			st.execute("INSERT INTO NCMResourceCompStatus (RESOURCEID, COMPLIANCE_STATUS) VALUES (" + ids[1] + ", 'Compliant')");
		}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (long id : ids) {
				st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + id);
			}
			for (long id : policies) {
				st.execute("DELETE FROM NCMCompliancePolicy WHERE COMPPOLICY_ID = " + id);
			}
		}
	}

	private static HttpServletRequest request(final Map<String, String> params, final Map<String, Object> attributes) {
		return (HttpServletRequest) Proxy.newProxyInstance(ComplianceClientUtilTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> {
					// Only these three methods are answered. Any other call returns null, so
					// calling a method with a primitive return type would throw a
					// NullPointerException.
					switch (m.getName()) {
					case "getParameter": return params.get(a[0]);
					case "setAttribute": attributes.put((String) a[0], a[1]); return null;
					case "getAttribute": return attributes.get(a[0]);
					default: return null;
					}
				});
	}

	@Test
	public void deviceViolationsAreSummedOverItsPolicies() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("RESOURCEID", String.valueOf(ids[0]));
		Map<String, Object> attributes = new HashMap<String, Object>();
		// RESOURCEID selects device 0; the sums come back as Integer attributes, which is why the
		// expected values are plain ints.
		ComplianceClientUtil.getInstance().setDeviceCompCountSummaryInReq(request(params, attributes));
		assertEquals(4, attributes.get("CRITICAL_VIO_COUNT"));
		assertEquals(3, attributes.get("MAJOR_VIO_COUNT"));
		assertEquals(1, attributes.get("WARN_VIO_COUNT"));
		// COMPLIANT_COUNT is the success sum 5 + 3.
		assertEquals(8, attributes.get("COMPLIANT_COUNT"));
	}

	@Test
	public void devicesAreCountedByTheirLastCheck() throws Exception {
		Map<String, Object> attributes = new HashMap<String, Object>();
		// These counts are stored as strings. ids[0] counts as violated, ids[1] as compliant, and
		// ids[2], which has no status row, as data not available, for a total of 3.
		ComplianceClientUtil.getInstance().getCompSummaryForMulDevices(request(new HashMap<String, String>(), attributes), ids);
		assertEquals("3", attributes.get("TOTAL_DEVICE_COUNT"));
		assertEquals("1", attributes.get("COMPLIANT_DEVICE_COUNT"));
		assertEquals("1", attributes.get("VIOLATION_DEVICE_COUNT"));
		assertEquals("1", attributes.get("DATANOTAVA_DEVICE_COUNT"));
	}
}
