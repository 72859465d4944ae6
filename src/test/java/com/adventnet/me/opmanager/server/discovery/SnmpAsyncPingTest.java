/*
 * Runs SnmpAsyncPing against a local agent started for each test and captures its outcome through
 * a Discovery subclass that overrides the two outcome callbacks and logs one event string per
 * call. The first test builds credential rows in memory. The second stores an SNMPv3 credential in
 * the database and loads it back through DiscoveryUtil. Each test stops the agent in a finally
 * block, so a failed assertion does not leave it running.
 */
package com.adventnet.me.opmanager.server.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.snmp.LocalSnmpd;
import com.adventnet.snmp.snmp2.SnmpPDU;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/**
 * Discovery's SNMP probe on the local snmpd: the credential that answers is handed back with the
 * system group, and an address no credential answers goes on as a non-SNMP device.
 */
public class SnmpAsyncPingTest {

	/**
	 * Overrides both outcome callbacks so a test can read which one fired, in what order, and for
	 * which credential ID; pdu keeps only the last answering PDU.
	 */
	static class Recorder extends Discovery {
		final List<String> events = new ArrayList<>();
		SnmpPDU pdu;

		public void processSnmp(String ipAddress, SnmpPDU pdu, Row credentialObj) {
			this.pdu = pdu;
			events.add("snmp " + ipAddress + " " + credentialObj.get("CREDENTIALID"));
		}

		public void addNonSnmpTempList(String hostIP) {
			events.add("nonsnmp " + hostIP);
		}
	}

	/**
	 * Adds one SnmpCredentialDetails row carrying only the ID, community and port columns, all
	 * pointing at the given port.
	 */
	private static void credential(DataObject dobj, long id, String community, int port) throws Exception {
		Row row = new Row("SnmpCredentialDetails");
		row.set("CREDENTIALID", id);
		row.set("READCOMMUNITY", community);
		row.set("PORT", port);
		dobj.addRow(row);
	}

	@Test
	public void answeringCredentialIsHandedOnElseNonSnmp() throws Exception {
		LocalSnmpd agent = LocalSnmpd.start();
		try {
			DataObject creds = new WritableDataObject();
			// Credential 1 carries a community the agent is expected to reject and credential 2
			// one it accepts, so the single expected event naming ID 2 shows the failing
			// credential raised no event of its own.
			credential(creds, 1L, "wrong-community", agent.port);
			credential(creds, 2L, "public", agent.port);
			Recorder discovery = new Recorder();
			// No wait follows this call, so the assertions rely on the callbacks having run before
			// getRequiredSystemDetails returns.
			new SnmpAsyncPing(discovery).getRequiredSystemDetails("127.0.0.1", creds, 1, 0);
			assertEquals("[snmp 127.0.0.1 2]", discovery.events.toString());
			assertTrue(discovery.pdu.getVariable(1).toString().contains("1.3.6.1.4.1"));

			// With only the rejected credential, the address must be reported once through
			// addNonSnmpTempList and never through processSnmp.
			DataObject wrong = new WritableDataObject();
			credential(wrong, 1L, "wrong-community", agent.port);
			Recorder none = new Recorder();
			new SnmpAsyncPing(none).getRequiredSystemDetails("127.0.0.1", wrong, 1, 0);
			assertEquals("[nonsnmp 127.0.0.1]", none.events.toString());
		} finally {
			agent.stop();
		}
	}

	@Test
	public void v3UserOfTheCredentialIsTried() throws Exception {
		LocalSnmpd agent = LocalSnmpd.start();
		RelationalAPI db = RelationalAPI.getInstance();
		try {
			// Deleting first clears a row left by an earlier aborted run, so the insert does not
			// meet a duplicate name; the finally block deletes it again.
			db.execute("DELETE FROM CredentialManager WHERE CREDENTIALNAME = 'sap-test-v3'");
			db.execute("INSERT INTO CredentialManager (CREDENTIALNAME) VALUES ('sap-test-v3')");
			// The v3 row takes its CREDENTIALID from the CredentialManager row just inserted,
			// through INSERT ... SELECT on the name, and points at the agent's port with timeout 2
			// and no retries.
			db.execute("INSERT INTO SNMPV3CREDENTIALDETAILS (CREDENTIALID, USERNAME, AUTHPROTOCOL, AUTHPASSWORD, PORT, TIMEOUT, RETRIES) SELECT CREDENTIALID, 'md5only', 'MD5', 'authpass123', " + agent.port + ", 2, 0 FROM CredentialManager WHERE CREDENTIALNAME = 'sap-test-v3'");
			Recorder discovery = new Recorder();
			new SnmpAsyncPing(discovery).getRequiredSystemDetails("127.0.0.1", DiscoveryUtil.getInstance().getSnmpCredentials(new String[] {"sap-test-v3"}), 2, 0);
			assertEquals(1, discovery.events.size());
			assertTrue(discovery.events.get(0), discovery.events.get(0).startsWith("snmp 127.0.0.1"));
			// Version 3 on the recorded PDU shows the answer came through the v3 user, not through
			// a community.
			assertEquals(3, discovery.pdu.getVersion());
			assertTrue(discovery.pdu.getVariable(1).toString().contains("1.3.6.1.4.1"));
		} finally {
			db.execute("DELETE FROM CredentialManager WHERE CREDENTIALNAME = 'sap-test-v3'");
			agent.stop();
		}
	}
}
