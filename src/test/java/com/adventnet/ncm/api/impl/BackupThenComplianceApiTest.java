/*
 * Backs up a telnet device emulator through a web server started for each test, then runs a
 * compliance policy on the stored configuration through the same server. setUp sets VALIDITY and
 * MANAGED to TRUE for the device. It also builds a policy whose one rule group holds one critical
 * rule requiring 'ip ssh version 2', while the emulator's running configuration has version 1. The
 * test waits for the Backup audit row and then expects one critical violation for the device.
 * tearDown stops the server and removes the stored versions, files and compliance rows.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.devicemgmt.LocalTelnetDevice;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testsupport.TestDb;

/**
 * Through the started web server: a device's configuration backed up by the program
 * (/api/json/ncmbackup/exeBackup over its telnet CLI) is the one a compliance policy test then checks
 * (/api/json/ncmcompliance/getPolicyAdhocResult).
 */
public class BackupThenComplianceApiTest {

	/**
	 * Started and stopped around each test, unlike the class-wide server in the scheduled-run
	 * tests.
	 */
	private final AdminWeb web = new AdminWeb();
	private LocalTelnetDevice device;
	private long policy;

	@Before
	public void setUp() throws Exception {
		web.start();
		device = new LocalTelnetDevice("backup-cmp-rtr");
		device.replies.put("show running-config", "hostname backup-cmp-rtr\r\nip ssh version 1");
		// These rows are inserted before the backup is requested.
		TestDb.sql("INSERT INTO NCMCredentialValidity (RESOURCEID, VALIDITY) VALUES (" + device.resourceId + ", TRUE)",
				"INSERT INTO NCMManagedStateHolder (RESOURCEID, MANAGED) VALUES (" + device.resourceId + ", TRUE)");
		try (Connection c = RelationalAPI.getInstance().getConnection()) {
			// LocalTelnetDevice.id runs the INSERT ... RETURNING and yields the new id. policy is
			// kept for the later request, while the group and rule ids are only used to link rows
			// here.
			policy = LocalTelnetDevice.id(c, "INSERT INTO NCMCompliancePolicy (COMPPOLICY_NAME, COMPLIANCE_CRITERIA, CONFIG_TYPE) VALUES ('backup-cmp-policy', 'ALL', 'Running') RETURNING COMPPOLICY_ID");
			long group = LocalTelnetDevice.id(c, "INSERT INTO NCMCompRuleGroup (COMPRULEGROUP_NAME) VALUES ('backup-cmp-group') RETURNING COMPRULEGROUP_ID");
			long rule = LocalTelnetDevice.id(c, "INSERT INTO NCMComplianceRule (COMPRULE_NAME, CRITERIA_TYPE, VIOLATION_SEVERITY, BLOCK_CONDITION) VALUES ('backup-cmp-rule', 'Simple', 'Critical', 'NONE') RETURNING COMPRULE_ID");
			try (Statement st = c.createStatement()) {
				st.execute("INSERT INTO NCMPolicyToRuleGrpMap (COMPPOLICY_ID, COMPRULEGROUP_ID) VALUES (" + policy + ", " + group + ")");
				st.execute("INSERT INTO NCMRuleGroupToRuleMap (COMPRULEGROUP_ID, COMPRULE_ID) VALUES (" + group + ", " + rule + ")");
				// The rule's only criterion. With 'ip ssh version 1' in the backed-up
				// configuration, the test expects it to be broken once.
				st.execute("INSERT INTO NCMCompRuleCriteria (COMPRULE_ID, SEQUENCE_NO, CONDITION, PATTERN, ALLOWED_COUNT) VALUES (" + rule + ", 1, 10, 'ip ssh version 2', '0')");
			}
		}
	}

	@After
	public void tearDown() throws Exception {
		web.stop();
		String files = "SELECT FILE_ID FROM NCMResourceConfigFile WHERE RESOURCEID = " + device.resourceId;
		// Versions are found through the file's version and max-version maps, so they go before
		// the config files.
		TestDb.sql("DELETE FROM NCMVersion WHERE VERSION_ID IN (SELECT VERSION_ID FROM NCMConfigFileVersion WHERE FILE_ID IN (" + files + "))"
				+ " OR VERSION_ID IN (SELECT MAX_VERSION_ID FROM NCMConfigFileMaxVersion WHERE FILE_ID IN (" + files + "))",
				"DELETE FROM NCMConfigFile WHERE FILE_ID IN (" + files + ")",
				"DELETE FROM NCMCompRuleCriteria WHERE COMPRULE_ID IN (SELECT COMPRULE_ID FROM NCMComplianceRule WHERE COMPRULE_NAME = 'backup-cmp-rule')",
				"DELETE FROM NCMComplianceRule WHERE COMPRULE_NAME = 'backup-cmp-rule'",
				"DELETE FROM NCMCompRuleGroup WHERE COMPRULEGROUP_NAME = 'backup-cmp-group'",
				"DELETE FROM NCMCompliancePolicy WHERE COMPPOLICY_NAME = 'backup-cmp-policy'");
		device.close();
	}

	@Test
	public void backedUpConfigurationIsChecked() throws Exception {
		JSONObject backup = web.call("ncmbackup/exeBackup", "DEVICE_IDS", String.valueOf(device.resourceId));
		assertTrue(backup.toString(), backup.getBoolean("isSuccess"));
		List<String> audit = List.of();
		// The audit row may not exist yet when exeBackup answers, so this polls every 100 ms for
		// up to 300 tries, about 30 seconds.
		for (int i = 0; i < 300 && audit.isEmpty(); i++) {
			Thread.sleep(100);
			audit = TestDb.rows("SELECT OPERATIONSTATUS FROM NCMOperationAudit WHERE OPERATION = 'Backup' AND RESOURCEID = " + device.resourceId);
		}
		// Exactly one Backup audit row is expected, and it must be SUCCESS.
		assertEquals(List.of("SUCCESS"), audit);

		JSONObject check = web.call("ncmcompliance/getPolicyAdhocResult", "DEVICE_IDS", String.valueOf(device.resourceId), "CONFIG_TYPE", "Running",
				"COMPPOLICY_ID", String.valueOf(policy));
		JSONArray results = check.getJSONArray("RESULTS");
		assertEquals(check.toString(), 1, results.length());
		assertEquals(device.resourceId, results.getJSONObject(0).getLong("RESOURCEID"));
		// The one critical rule, broken once, gives a count of 1.
		assertEquals(1, results.getJSONObject(0).getInt("TOTAL_VIO_CRITICAL"));
	}
}
