/*
 * Builds one switch with two ports, each port with a VLAN row and one FDB entry. Port 5's entry is
 * a non-trunk MAC that belongs to IP resource 9602, and port 6's is a trunk entry. The test then
 * calls getSPMSwitchPortDetailsforRDB twice on the same instance: first without the
 * isOpUtilsAddOnEnabled setting, expecting an empty map, then with it set to true. The second call
 * must give one switch whose single port is ge-5. JSON keys are looked up through
 * DB_TO_API_MAPPING, so the test follows that map rather than fixed names.
 */
package com.adventnet.netutils.api.spm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netutils.api.spm.spmrdb.SPMRDBDetailUtil;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * The switch export for the relationship database lists each switch with the MACs on its ports, only while the
 * tools module is on; trunk ports are left out. (The IP and OS of the device of a MAC come from the aliased tables
 * IPResources1/OSType1, which the persistence stand-in does not yet keep apart from IPResources.)
 */
public class SPMRDBDetailUtilTest {

	/**
	 * Runs the statements in order on one connection. Try-with-resources closes the statement and
	 * the connection even when a statement throws, and the statements after it are then not run.
	 */
	private static void sql(String... statements) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	@After
	public void tearDown() throws Exception {
		// Removing the setting leaves the tools module off again for any later test that reads it.
		sql("DELETE FROM SystemSettings WHERE PROPNAME = 'isOpUtilsAddOnEnabled'", "DELETE FROM SPMInputConfig WHERE CONFIG_ID = 9601",
				"DELETE FROM IPResources WHERE RESOURCEID IN (9601, 9602)", "DELETE FROM IPResourcesExt WHERE RESOURCEID = 9602",
				"DELETE FROM OSType WHERE OSID = 9601", "DELETE FROM SwitchPort WHERE RESOURCEID = 9601", "DELETE FROM SPMVlan WHERE RESOURCEID = 9601");
	}

	@Test
	public void switchesAreExportedWithTheDevicesOnTheirPorts() throws Exception {
		// SWITCH_ID 9601 matches IP resource 9601, so the switch is expected to report IP
		// 10.96.0.1. VLAN 9601 sits on ifIndex 5 and VLAN 9602 on ifIndex 6.
		sql("INSERT INTO SPMInputConfig (CONFIG_ID, SWITCH_ID, SWITCHNAME, STATUS) VALUES (9601, 9601, 'rdb-switch', 1)",
				"INSERT INTO IPResources (RESOURCEID, IPADDRESS, MACADDRESS) VALUES (9601, '10.96.0.1', '00:96:00:00:00:01'), (9602, '10.96.0.2', '00:96:00:00:00:02')",
				"INSERT INTO OSType (OSID, OSNAME, BASE_TYPE) VALUES (9601, 'Windows Server 2019', 'Windows')",
				"INSERT INTO IPResourcesExt (RESOURCEID, OSID) VALUES (9602, 9601)",
				"INSERT INTO SwitchPort (RESOURCEID, IFINDEX, IFNAME, STATUS, OPERATIONALSTATUS, MULTIMACPORT) VALUES (9601, 5, 'ge-5', 1, 1, 0), (9601, 6, 'ge-6', 1, 1, 0)",
				"INSERT INTO SPMVlan (ID, RESOURCEID, IFINDEX) VALUES (9601, 9601, 5), (9602, 9601, 6)",
				"INSERT INTO FDBTable (VLAN_ID, MACADDRESS, ISTRUNKPORT) VALUES (9601, '00:96:00:00:00:02', FALSE), (9602, '00:96:00:00:00:09', TRUE)");
		// One instance serves both calls, so the enabled flag has to be read on each call, not
		// fixed when the object is built.
		SPMRDBDetailUtil util = new SPMRDBDetailUtil();
		// the tools module is off: nothing
		assertTrue(util.getSPMSwitchPortDetailsforRDB().isEmpty());

		sql("INSERT INTO SystemSettings (PROPNAME, PROPVAL) VALUES ('isOpUtilsAddOnEnabled', 'true')");
		Map<String, Object> result = util.getSPMSwitchPortDetailsforRDB();
		JSONArray switches = (JSONArray) result.get("results");
		assertEquals(1, switches.length());
		JSONObject sw = switches.getJSONObject(0);
		assertEquals("rdb-switch", sw.getString(SPMAPIConstants.DB_TO_API_MAPPING.get("SWITCHNAME")));
		assertEquals("10.96.0.1", sw.getString(SPMAPIConstants.DB_TO_API_MAPPING.get("IPADDRESS")));
		JSONArray ports = sw.getJSONArray("ports");
		// Only one port is listed because ge-6's only FDB entry is marked as a trunk port.
		assertEquals(1, ports.length());
		JSONObject port = ports.getJSONObject(0);
		assertEquals("5", port.getString(SPMAPIConstants.DB_TO_API_MAPPING.get("IFINDEX")));
		assertEquals("00:96:00:00:00:02", port.getString(SPMAPIConstants.DB_TO_API_MAPPING.get("MACADDRESS")));
		assertEquals("ge-5", port.getString(SPMAPIConstants.DB_TO_API_MAPPING.get("IFNAME")));
	}
}
