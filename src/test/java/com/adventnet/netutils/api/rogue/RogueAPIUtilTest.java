/*
 * Inserts two NIC vendors and four devices through TestDb, then calls getNicSummary and checks the
 * per-vendor counts in the returned array of key/value objects. Each device gets a resource id
 * from OpUtilsResources, and that id links its IPResources and RogueResources rows. The ids are
 * collected so cleanUp can delete all three rows of each device after the test. Only rogue type 1
 * is counted: vendor B has two devices but expects a count of 1, because its second device is type
 * 2.
 */
package com.adventnet.netutils.api.rogue;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * The rogue-detection NIC summary counts the new (unmanaged) devices per network-card vendor.
 */
public class RogueAPIUtilTest {

	/**
	 * Resource ids made by device, in creation order. JUnit builds a new instance for each test,
	 * so the list starts empty and cleanUp deletes only that test's rows.
	 */
	private final List<String> ids = new ArrayList<String>();

	@After
	public void cleanUp() throws Exception {
		for (String id : ids) {
			// The IPResources and RogueResources rows that hang on an id are deleted before its
			// OpUtilsResources row.
			TestDb.sql("DELETE FROM RogueResources WHERE RESOURCEID = " + id, "DELETE FROM IPResources WHERE RESOURCEID = " + id,
					"DELETE FROM OpUtilsResources WHERE RESOURCEID = " + id);
		}
		TestDb.sql("DELETE FROM NICType WHERE OUI IN ('rogue-test-oui-a', 'rogue-test-oui-b')");
	}

	private void device(String ip, String oui, int rogueType) throws Exception {
		// RETURNING hands back the generated id as the single row, so the default-valued insert
		// needs no known key.
		String id = TestDb.rows("INSERT INTO OpUtilsResources DEFAULT VALUES RETURNING RESOURCEID").get(0);
		ids.add(id);
		TestDb.sql("INSERT INTO IPResources (RESOURCEID, IPADDRESS, OUI, STATUS) VALUES (" + id + ", '" + ip + "', '" + oui + "', 1)",
				"INSERT INTO RogueResources (RESOURCEID, ROGUETYPE) VALUES (" + id + ", " + rogueType + ")");
	}

	@Test
	public void newDevicesAreCountedPerNicVendor() throws Exception {
		TestDb.sql("INSERT INTO NICType (OUI, TYPE) VALUES ('rogue-test-oui-a', 'RogueTestVendorA'), ('rogue-test-oui-b', 'RogueTestVendorB')");
		device("10.250.9.1", "rogue-test-oui-a", 1);
		device("10.250.9.2", "rogue-test-oui-a", 1);
		device("10.250.9.3", "rogue-test-oui-b", 1);
		device("10.250.9.4", "rogue-test-oui-b", 2);
		// Every method of this request answers null, so the expected counts can only come from the
		// database rows, not from request parameters.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> null);

		JSONArray summary = new RogueAPIUtil().getNicSummary(request);
		Map<String, String> counts = new HashMap<String, String>();
		for (int i = 0; i < summary.length(); i++) {
			JSONObject o = summary.getJSONObject(i);
			// The values are read as strings, so the counts are compared as "2" and "1".
			counts.put(o.getString("key"), o.getString("value"));
		}
		assertEquals("2", counts.get("RogueTestVendorA"));
		assertEquals("1", counts.get("RogueTestVendorB"));
	}
}
