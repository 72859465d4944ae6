/*
 * Inserts three subnets tied to one group id through TASK_ID and checks the group's list and its
 * order. It then sets up a subnet-level custom field with allowed values and colours and checks
 * the colour map built from it. cleanUp removes only what the test added, including the
 * colour-code setting only if the test created it.
 */
package com.adventnet.netutils.ipam;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * Address-manager views: the subnets of one tree group (discovered-only ones left out, by start address),
 * and the colour of each value of the custom field chosen for colour coding.
 */
public class IPAMUseBeanTest {

	private static final long GROUP = 987654321L;

	private boolean madeSetting;

	private String tableId;

	@After
	public void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM SubNetwork WHERE TASK_ID = " + GROUP);
		if (tableId != null) {
			TestDb.sql("DELETE FROM CFTableList WHERE TABLE_ID = " + tableId);
		}
		if (madeSetting) {
			TestDb.sql("DELETE FROM StaticProperty WHERE KEY = 'COLOR_CODE_COLUMN_NAME'");
		}
	}

	@Test
	public void groupSubnetsAndColourCodes() throws Exception {
		TestDb.sql("INSERT INTO SubNetwork (NETWORKADDRESS, SUBNETMASKADDRESS, HOSTIPSTART, STATUS, TASK_ID) VALUES ('10.251.2.0', '255.255.255.0', 184222209, 1, " + GROUP + ")",
				"INSERT INTO SubNetwork (NETWORKADDRESS, SUBNETMASKADDRESS, HOSTIPSTART, STATUS, TASK_ID) VALUES ('10.251.1.0', '255.255.255.0', 184221953, 1, " + GROUP + ")",
				"INSERT INTO SubNetwork (NETWORKADDRESS, SUBNETMASKADDRESS, HOSTIPSTART, STATUS, TASK_ID) VALUES ('10.251.0.0', '255.255.255.0', 184221697, 3, " + GROUP + ")");
		JSONArray subnets = new IPAMUseBean().getGroupSubnetList(String.valueOf(GROUP));
		assertEquals(2, subnets.length());
		assertEquals(true, subnets.getJSONObject(0).getString("displayName").startsWith("10.251.1.0"));
		assertEquals(true, subnets.getJSONObject(1).getString("displayName").startsWith("10.251.2.0"));

		// An existing colour-code column setting is reused and not deleted afterwards; madeSetting
		// marks the case where the test adds its own.
		if (TestDb.rows("SELECT 1 FROM StaticProperty WHERE KEY = 'COLOR_CODE_COLUMN_NAME'").isEmpty()) {
			TestDb.sql("INSERT INTO StaticProperty (KEY, VALUE) VALUES ('COLOR_CODE_COLUMN_NAME', 'ipam_colour_test')");
			madeSetting = true;
		}
		String column = TestDb.rows("SELECT VALUE FROM StaticProperty WHERE KEY = 'COLOR_CODE_COLUMN_NAME'").get(0);
		tableId = TestDb.rows("INSERT INTO CFTableList (TABLE_NAME) VALUES ('SubnetLevelCustomField') RETURNING TABLE_ID").get(0);
		TestDb.sql("INSERT INTO CFColumnList (TABLE_ID, COLUMN_NAME, DEFAULT_VALUE, ALLOWED_VALUES, COLOR_CODE) VALUES (" + tableId + ", '" + column
				+ "', 'Lab', 'Prod,Lab', '#ff0000,#00ff00')");
		// Allowed values pair with colours by position, Prod with #ff0000 and Lab with #00ff00,
		// and the default value Lab gives the default entry its colour.
		assertEquals("{Prod=#ff0000, Lab=#00ff00, default,Value=#00ff00}", IPAMUseBean.getColorCodeMap().toString());
	}
}
