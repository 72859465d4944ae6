/*
 * Each test builds a one-task run book in the database through run, executes it with
 * ExecuteRunBook, and checks the statuses of its log lines. It also checks the effect outside the
 * database: a UDP packet caught on a local socket, or an SNMP value read back from a local agent.
 * The run book ids in runBooks, the fixed switch id and the config id are shared with tearDown,
 * which deletes the rows the tests added.
 */
package com.adventnet.netutils.fw.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeNoException;

import com.adventnet.me.opmanager.server.rba.ExecuteRunBook;
import com.adventnet.me.opmanager.server.rba.TaskInput;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.snmp.LocalSnmpd;
import com.adventnet.snmp.beans.SnmpTarget;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import testsupport.TestDb;

/**
 * Run-book tasks of the tools module, run by the run book: a wake-on-LAN task sends the magic packet of the MAC to the
 * host (UDP port 7 of 127.0.0.1), a disable-ports task sets ifAdminStatus down on the switch (snmpd on 127.0.0.1) with
 * the named credential and records it on the switch's port.
 */
public class OpUtilsWorkflowTest {

	/**
	 * Used both as the SwitchPort RESOURCEID and as the SPMInputConfig SWITCH_ID, so tearDown can
	 * delete both rows by this one value.
	 */
	private static final long SWITCH = 990771L;

	/**
	 * Every run book made by run is added here, so tearDown removes its execution logs before the
	 * run book row itself.
	 */
	private final List<Long> runBooks = new java.util.ArrayList<>();

	/**
	 * CONFIG_ID of the inserted SPMInputConfig row; the Audit cleanup matches descriptions
	 * containing ' localhost [id]', and until the disable-ports test sets it the pattern uses -1.
	 */
	private String config = "-1";

	@After
	public void tearDown() throws Exception {
		for (Long runBook : runBooks) {
			TestDb.sql("DELETE FROM RBExecutionLog WHERE RBID = " + runBook, "DELETE FROM RunBook WHERE RBID = " + runBook);
		}
		TestDb.sql("DELETE FROM SwitchPort WHERE RESOURCEID = " + SWITCH, "DELETE FROM SPMInputConfig WHERE SWITCH_ID = " + SWITCH,
				"DELETE FROM CredentialManager WHERE CREDENTIALNAME = 'opu-wf-cred'",
				"DELETE FROM Audit WHERE TOOL_ID = 'SWITCH_PORT_MAPPER' AND SOURCE_OBJECT = 'localhost' AND DESCRIPTION LIKE '% localhost [" + config + "]%'");
	}

	/** Runs a run book of one OpUtilsWorkflow task of the type with the settings (name, value, ...); the statuses of its log lines. */
	private List<String> run(int taskType, String... props) throws Exception {
		// System.nanoTime makes the run book name differ on each call, so two runs in one test get
		// separate run books.
		long runBook = Long.parseLong(TestDb.rows("INSERT INTO RunBook (NAME) VALUES ('opu-wf-test-" + System.nanoTime() + "') RETURNING RBID").get(0));
		runBooks.add(runBook);
		String task = TestDb.rows("INSERT INTO RBTask (RBID, TASKORDER, CLASSNAME, TASK_TYPE) VALUES (" + runBook + ", 1, '" + OpUtilsWorkflow.class.getName() + "', "
				+ taskType + ") RETURNING TASKID").get(0);
		for (int i = 0; i < props.length; i += 2) {
			TestDb.sql("INSERT INTO RBTaskAssocAdditionalProp (TASKID, PROPNAME, PROPVALUE) VALUES (" + task + ", '" + props[i] + "', '" + props[i + 1] + "')");
		}
		TaskInput input = new TaskInput(1);
		input.rbID = runBook;
		input.devObj = new OpManagerObject();
		ExecuteRunBook execution = new ExecuteRunBook(input);
		// initialize runs before execute; the run book is given an empty OpManagerObject as its
		// device.
		execution.initialize();
		execution.execute();
		// Collects the STATUS of every log line of every execution of this run book; the tests
		// expect exactly one.
		return TestDb.rows("SELECT l.STATUS FROM RBExecutionLogLine l JOIN RBExecutionLog r ON r.EXECUTIONID = l.EXECUTIONID WHERE r.RBID = " + runBook);
	}

	@Test
	public void wakeOnLanTaskSendsTheMagicPacket() throws Exception {
		DatagramSocket host = null;
		try {
			// Binding port 7 may need privileges or the port may be taken; assumeNoException then
			// throws, so the test is skipped and the null host is never used.
			host = new DatagramSocket(7, InetAddress.getByName("127.0.0.1"));
		} catch (java.net.SocketException e) {
			assumeNoException("UDP port 7 is not free", e);
		}
		try {
			// Without the timeout, receive would block forever if no packet came; after 5000 ms it
			// throws instead.
			host.setSoTimeout(5000);
			assertEquals(List.of("5"), run(1, "HostName", "127.0.0.1", "MACAddress", "00:1A:2B:3C:4D:5E"));
			DatagramPacket packet = new DatagramPacket(new byte[200], 200);
			host.receive(packet);
			// A magic packet is 6 bytes of 0xFF followed by 16 copies of the 6-byte MAC: 6 + 16 ×
			// 6 = 102, so index 5 is the last 0xFF and index 101 is the last byte of the last
			// copy, 0x5E from 00:1A:2B:3C:4D:5E.
			assertEquals(102, packet.getLength());
			assertEquals((byte) 0xFF, packet.getData()[5]);
			assertEquals((byte) 0x5E, packet.getData()[101]);
		} finally {
			host.close();
		}
	}

	@Test
	public void disablePortsTaskSetsThePortDown() throws Exception {
		// The override makes ifAdminStatus of ifIndex 999 writable and starts it at 1, so the task
		// has a port to set.
		LocalSnmpd agent = LocalSnmpd.start("override -rw .1.3.6.1.2.1.2.2.1.7.999 integer 1");
		try {
			// The stored credential reads with 'public' and writes with 'private' on the agent's
			// port, with timeout 2 and no retries; the SwitchPort row starts at ADMINSTATUS 1,
			// like the agent.
			TestDb.sql("INSERT INTO CredentialManager (CREDENTIALNAME) VALUES ('opu-wf-cred')",
					"INSERT INTO SnmpCredentialDetails (CREDENTIALID, READCOMMUNITY, WRITECOMMUNITY, PORT, TIMEOUT, RETRIES) SELECT CREDENTIALID, 'public', 'private', "
							+ agent.port + ", 2, 0 FROM CredentialManager WHERE CREDENTIALNAME = 'opu-wf-cred'",
					"INSERT INTO SwitchPort (RESOURCEID, IFINDEX, ADMINSTATUS) VALUES (" + SWITCH + ", 999, 1)");
			config = TestDb.rows("INSERT INTO SPMInputConfig (SWITCH_ID, SWITCHNAME, SNMP_VERSION, STATUS) VALUES (" + SWITCH + ", 'localhost', 2, 1) RETURNING CONFIG_ID").get(0);
			// a credential that is not stored: the task fails and sets nothing
			assertEquals(List.of("1"), run(2, "switchName", "localhost", "credentialName", "opu-wf-nocred", "ifIndex", "999"));
			assertEquals("1", adminStatus(agent));

			// With the stored credential the log status is 5, the agent then answers 2 (down in
			// IF-MIB), and the SwitchPort row is updated to match.
			assertEquals(List.of("5"), run(2, "switchName", "localhost", "credentialName", "opu-wf-cred", "ifIndex", "999"));
			assertEquals("2", adminStatus(agent));
			assertEquals(List.of("2"), TestDb.rows("SELECT ADMINSTATUS FROM SwitchPort WHERE RESOURCEID = " + SWITCH + " AND IFINDEX = 999"));
		} finally {
			agent.stop();
		}
	}

	/**
	 * Reads the port's ifAdminStatus straight from the agent with an SNMP get over the read
	 * community, apart from the task; releaseResources runs even if the get throws.
	 */
	private static String adminStatus(LocalSnmpd agent) {
		SnmpTarget target = new SnmpTarget();
		target.setTargetHost("127.0.0.1");
		target.setTargetPort(agent.port);
		target.setCommunity("public");
		target.setObjectID(".1.3.6.1.2.1.2.2.1.7.999");
		try {
			return target.snmpGet();
		} finally {
			target.releaseResources();
		}
	}
}
