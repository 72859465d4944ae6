/*
 * Inserts two devices, a credential profile holding one SSH_USERNAME value and an SSH protocol
 * combination. It then stores a select query naming only the first device, together with an active
 * NCMCredentialsRule that points at them. It runs the rules for each device, polls for the audit
 * row and checks that the device received the profile's credential. Last, it waits for the backup
 * that follows so that tearDown can delete what the test made.
 */
package com.adventnet.ncm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

/**
 * Credential rules: a device that the query of an active rule selects is assigned the rule's credential
 * profile (the assignment is audited); a device no rule selects is left alone.
 */
public class NCMCrRuleUtilTest {

	/**
	 * These ids are written by the test and read by tearDown, which JUnit runs after each test.
	 */
	private final long[] resources = new long[2];
	private long profile;
	private long combination;
	private Long queryId;

	/**
	 * Returns the first column of the first row; the statement must give at least one row.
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
			st.execute("DELETE FROM NCMCrRuleAudit WHERE RULENAME = 'cr-rule-test'");
			st.execute("DELETE FROM NCMOperationAudit WHERE RESOURCEID = " + resources[0]);
			st.execute("DELETE FROM NCMCredentialProfile WHERE PROFILEID = " + profile);
			st.execute("DELETE FROM NCMProtocolCombination WHERE DEVICEPROTOCOLID = " + combination);
			st.execute("DELETE FROM SelectQuery WHERE QUERYID = " + queryId);
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID IN (" + resources[0] + ", " + resources[1] + ")");
		}
	}

	@Test
	public void aDeviceSelectedByAnActiveRuleGetsItsProfile() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (int i = 0; i < 2; i++) {
				resources[i] = id(st, "INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'cr-rule-"
						+ (i == 0 ? "match" : "other") + "', '127.0.0.1' FROM NCMResource RETURNING RESOURCEID");
			}
			profile = id(st, "INSERT INTO NCMCredentialProfile (PROFILENAME) VALUES ('cr-rule-profile') RETURNING PROFILEID");
			st.execute("INSERT INTO NCMCredentialProfileValues (PROFILEID, CREDENTIAL_NAME, CREDENTIAL_VALUE) VALUES (" + profile + ", 'SSH_USERNAME', 'cr-user')");
			// SSH is added only when no protocol of that name exists in any letter case, and it is
			// not removed afterwards.
			st.execute("INSERT INTO NCMProtocol (PROTOCOLNAME) SELECT 'SSH' WHERE NOT EXISTS (SELECT 1 FROM NCMProtocol WHERE UPPER(PROTOCOLNAME) = 'SSH')");
			long ssh = id(st, "SELECT PROTOCOLID FROM NCMProtocol WHERE UPPER(PROTOCOLNAME) = 'SSH'");
			combination = id(st, "INSERT INTO NCMProtocolCombination (DISPLAYNAME, MANAGEMENTPROTOCOLID, TRANSFERPROTOCOLID) VALUES ('cr-rule-protocols', " + ssh + ", " + ssh
					+ ") RETURNING DEVICEPROTOCOLID");
		}
		SelectQuery devices = new SelectQueryImpl(new Table("NCMResource"));
		devices.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
		devices.setCriteria(new Criteria(new Column("NCMResource", "RESOURCENAME"), "cr-rule-match", QueryConstants.EQUAL));
		DataObject dobj = new WritableDataObject();
		// The query goes into the same data object as the rule, and the row it returns gives the
		// QUERYID the rule refers to, so one DataAccess.add writes both.
		Row query = QueryUtil.addSelectQueryIntoDO(devices, dobj);
		Row rule = new Row("NCMCredentialsRule");
		rule.set("RULENAME", "cr-rule-test");
		rule.set("QUERYID", query.get("QUERYID"));
		rule.set("STATUS", Boolean.TRUE);
		rule.set("PROFILEID", profile);
		rule.set("COMBINATIONID", combination);
		dobj.addRow(rule);
		DataAccess.add(dobj);
		// QUERYID is read after the add so that tearDown can delete the query.
		queryId = (Long) query.get("QUERYID");

		// The query does not select the other device, so no rule applies and the result is false;
		// the matching device gives true.
		assertFalse(NCMCrRuleUtil.getInstance().runthroughCrRules(resources[1], "admin"));
		assertTrue(NCMCrRuleUtil.getInstance().runthroughCrRules(resources[0], "admin"));
		String audited = null;
		// The audit row appears in the background, so this polls every 100 ms for up to 10 s.
		for (int i = 0; i < 100 && audited == null; i++) {
			Thread.sleep(100);
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
					ResultSet rs = st.executeQuery("SELECT RESOURCENAME || ' ' || PROFILENAME || ' ' || INVOKED_BY FROM NCMCrRuleAudit WHERE RULENAME = 'cr-rule-test'")) {
				audited = rs.next() ? rs.getString(1) : null;
			}
		}
		assertEquals("cr-rule-match cr-rule-profile admin", audited);
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// The profile's SSH_USERNAME value now sits on the device itself.
			try (ResultSet rs = st.executeQuery("SELECT CREDENTIAL_VALUE FROM NCMResourceCredentials WHERE CREDENTIAL_NAME = 'SSH_USERNAME' AND RESOURCEID = " + resources[0])) {
				assertTrue(rs.next());
				assertEquals("cr-user", rs.getString(1));
			}
			// the backup that follows a credential update runs in the background: let it end (its audit) first
			for (int i = 0; i < 100 && id(st, "SELECT COUNT(*) FROM NCMOperationAudit WHERE OPERATION = 'Backup' AND RESOURCEID = " + resources[0]) == 0; i++) {
				Thread.sleep(100);
			}
			Thread.sleep(500);
		}
	}
}
