/*
 * Runs SnmpTarget, SnmpTable, SnmpRequestServer and SnmpTrapReceiver against one snmpd started for
 * the class. The agent gives sysLocation testlab, a sysContact writable under community private,
 * v3 users and two bridge forwarding rows. The synchronous bean is set up through setters, then a
 * request call is made and failures are read from getErrorCode. The table, request server and trap
 * receiver report through listeners, which the tests turn into queues or a latch with bounded
 * waits.
 */
package com.adventnet.snmp.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.snmp.LocalSnmpd;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpTimeticks;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import java.net.DatagramSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SnmpTargetTest {

	private static LocalSnmpd agent;

	@BeforeClass
	public static void startAgent() throws Exception {
		agent = LocalSnmpd.start();
	}

	@AfterClass
	public static void stopAgent() {
		if (agent != null) agent.stop();
	}

	/**
	 * Every target points at the local agent with a 2-second timeout; the community is left at the
	 * bean's default.
	 */
	private static SnmpTarget target(int version) {
		SnmpTarget t = new SnmpTarget();
		t.setTargetHost("127.0.0.1");
		t.setTargetPort(agent.port);
		t.setSnmpVersion(version);
		t.setTimeout(2);
		return t;
	}

	@Test
	public void getWalkAndSetByMibName() throws Exception {
		SnmpTarget t = target(SnmpTarget.SNMP_VERSION_2C);
		// Loading RFC1213-MIB lets names such as sysLocation.0 stand in for numeric OIDs.
		t.loadMibs(agent.mibs().resolve("RFC1213-MIB").toString());
		t.setObjectID("sysLocation.0");
		assertEquals("testlab", t.snmpGet());
		t.setObjectID(".1.3.6.1.2.1.1");
		// Walking the system group gives one varbind row per object, at least six, starting at
		// sysDescr.0.
		SnmpVarBind[][] rows = t.snmpGetAllVariableBindings();
		assertTrue(rows.length >= 6);
		assertEquals(".1.3.6.1.2.1.1.1.0", rows[0][0].getObjectID().toString());
		t.setWriteCommunity("private");
		t.setObjectID("sysContact.0");
		// snmpSet returns the value it set, and the get after it reads that value back from the
		// agent.
		assertEquals("noc", t.snmpSet("noc"));
		assertEquals("noc", t.snmpGet());
		t.releaseResources();
	}

	@Test
	public void errorsAreReported() {
		SnmpTarget t = target(SnmpTarget.SNMP_VERSION_1);
		// 1.6.0 reads sysLocation further down, so short OIDs resolve under .1.3.6.1.2.1; 1.99.0
		// names no object there, and the v1 agent answers with error status 2, noSuchName.
		t.setObjectID("1.99.0");
		assertNull(t.snmpGet());
		assertEquals(2, t.getErrorCode());
		// With a wrong community the agent sends no answer, so the get ends as a timeout after 1
		// s, not as an error response.
		t.setCommunity("wrong");
		t.setTimeout(1);
		t.setObjectID("1.5.0");
		assertNull(t.snmpGet());
		assertEquals(ErrorMessages.REQUEST_TIMED_OUT, t.getErrorCode());
		// No loaded MIB defines this name, so setObjectID sets INVALID_OID without any request
		// being sent.
		t.setObjectID("noSuchName.0");
		assertEquals(ErrorMessages.INVALID_OID, t.getErrorCode());
		t.releaseResources();
	}

	@Test
	public void aPartialGetLeavesNullForTheRefusedObject() {
		SnmpTarget t = target(SnmpTarget.SNMP_VERSION_1);
		// In SNMPv1 one unknown object fails the whole response; partial mode still gets the
		// readable value and leaves null for the other.
		t.setAttemptPartial(true);
		t.setObjectIDList(new String[] {"1.6.0", "1.99.0"});
		String[] values = t.snmpGetList();
		assertEquals("testlab", values[0]);
		assertNull(values[1]);
		t.releaseResources();
	}

	@Test
	public void bulkIsGroupedByObject() {
		SnmpTarget t = target(SnmpTarget.SNMP_VERSION_2C);
		// Two columns of dot1dTpFdbTable with max repetitions 2 fetch both forwarding rows for
		// each column.
		t.setObjectIDList(new String[] {".1.3.6.1.2.1.17.4.3.1.1", ".1.3.6.1.2.1.17.4.3.1.2"});
		t.setMaxRepetitions(2);
		SnmpVarBind[][] b = t.snmpGetBulkVariableBindings();
		// The result holds one array per requested object, not per repetition, so b[1][1] is the
		// second row's port, 9.
		assertEquals(2, b.length);
		assertEquals("9", b[1][1].getVariable().toString());
		t.releaseResources();
	}

	@Test
	public void v3UserIsCreatedAndUsed() {
		SnmpTarget t = target(SnmpTarget.SNMP_VERSION_3);
		t.setPrincipal("shaaes");
		t.setAuthProtocol(SnmpAPI.SHA_AUTH);
		t.setAuthPassword("authpass123");
		t.setPrivProtocol(SnmpAPI.CFB_AES_128);
		t.setPrivPassword("privpass123");
		// The first call returns 1 for created, and the same call again returns -3.
		assertEquals(1, t.create_v3_tables());
		assertEquals(-3, t.create_v3_tables());
		t.setObjectID("1.6.0");
		assertEquals("testlab", t.snmpGet());
		t.setAuthPassword("notthepass");
		// With the changed auth password, manage_v3_tables returns -2 and the error code becomes
		// WRONG_DIGEST.
		assertEquals(-2, t.manage_v3_tables());
		assertEquals(ErrorMessages.WRONG_DIGEST, t.getErrorCode());
		t.releaseResources();
	}

	/**
	 * Searches the Swing container tree depth-first for the first JButton with the given label,
	 * and returns null if none matches.
	 */
	private static javax.swing.JButton button(java.awt.Container c, String text) {
		for (java.awt.Component x : c.getComponents()) {
			if (x instanceof javax.swing.JButton && text.equals(((javax.swing.JButton) x).getText())) return (javax.swing.JButton) x;
			if (x instanceof java.awt.Container) {
				javax.swing.JButton b = button((java.awt.Container) x, text);
				if (b != null) return b;
			}
		}
		return null;
	}

	/** An Auth,Priv user added through the USM user customizer's form keeps its privacy (DES) and reads the agent. */
	@Test
	public void authPrivUserAddedThroughTheCustomizerKeepsPrivacy() throws Exception {
		SnmpTarget t = target(SnmpTarget.SNMP_VERSION_3);
		PropertyCustomPanel pcp = new PropertyCustomPanel(t, null);
		// Fields 0, 2 and 3 take the user name, host and port; field 1 is left as the panel set
		// it.
		PropertyCustomPanel.UserAddEditor form = pcp.useraddpanel;
		form.userEnttxt[0].setText("md5des");
		form.userEnttxt[2].setText("127.0.0.1");
		form.userEnttxt[3].setText("" + agent.port);
		pcp.secLevelChoice.setSelectedItem("Auth,Priv");
		pcp.authProtChoice.setSelectedItem("MD5");
		form.apassTxt.setText("authpass123");
		form.ppassTxt.setText("privpass123");
		button(pcp, "Add Entry").doClick();
		// The engine id is read only after Add Entry, so its presence shows the form's add
		// discovered the agent's engine.
		byte[] engine = t.getSnmpEngineTable().getEntry("127.0.0.1", agent.port).getEngineID();
		assertEquals(SnmpAPI.CBC_DES, t.getUSMTable().getEntry("md5des".getBytes(), engine).getPrivProtocol());
		t.setObjectID("1.6.0");
		assertEquals("testlab", t.snmpGet());
		t.releaseResources();
	}

	@Test
	public void tableWalkFiresRowsThenEnd() throws Exception {
		SnmpTable table = new SnmpTable();
		table.loadMibs(agent.mibs().resolve("BRIDGE-MIB").toString());
		table.setTargetHost("127.0.0.1");
		table.setTargetPort(agent.port);
		List<SnmpTableEvent> events = new ArrayList<>();
		CountDownLatch end = new CountDownLatch(1);
		// The latch opens on the end-of-table event or on an error, so await cannot hang when the
		// walk fails; every event is kept for the checks.
		table.addSnmpTableListener(e -> {
			events.add(e);
			if (e.isEndOfTable() || e.getType() == SnmpTableEvent.ERROR) end.countDown();
		});
		// Setting the table OID starts the walk in the background.
		table.setTableOID("dot1dTpFdbTable");
		assertTrue(end.await(10, TimeUnit.SECONDS));
		assertTrue(events.get(events.size() - 1).isEndOfTable());
		// The two rows match the two forwarding entries in the agent's configuration; column 1 is
		// the port, 7 in the first row.
		assertEquals(2, table.getRowCount());
		assertEquals("dot1dTpFdbPort", table.getColumnName(1));
		assertEquals("7", table.getValueAt(0, 1));
		assertNotNull(table.getValueAt(1, 0));
		table.releaseResources();
	}

	@Test
	public void asyncRequestsReportResponseAndTimeout() throws Exception {
		SnmpRequestServer rs = new SnmpRequestServer();
		rs.setTargetHost("127.0.0.1");
		rs.setTargetPort(agent.port);
		rs.setSnmpVersion(SnmpTarget.SNMP_VERSION_2C);
		BlockingQueue<ResultEvent> results = new LinkedBlockingQueue<>();
		rs.addResultListener(results::add);
		rs.setSnmpOIDList(new SnmpOID[] {new SnmpOID("1.6.0")});
		// sendGetRequestList returns a request id at once, and the result event carries the same
		// id.
		int id = rs.sendGetRequestList();
		ResultEvent e = results.poll(5, TimeUnit.SECONDS);
		assertEquals(id, e.getRequestID());
		assertTrue(e.isSuccess());
		assertEquals("testlab", e.getValues()[0]);
		rs.setCommunity("wrong");
		// A wrong community gets no response, so the 200 ms timeout produces a failed event with
		// REQUEST_TIMED_OUT.
		rs.setTimeoutInMilliSec(200);
		rs.sendGetRequestList();
		e = results.poll(5, TimeUnit.SECONDS);
		assertFalse(e.isSuccess());
		assertEquals(ErrorMessages.REQUEST_TIMED_OUT, e.getErrorCode());
		rs.releaseResources();
	}

	@Test
	public void trapReceiverChecksTheCommunity() throws Exception {
		int port;
		try (DatagramSocket s = new DatagramSocket(0)) {
			port = s.getLocalPort();
		}
		SnmpTrapReceiver receiver = new SnmpTrapReceiver();
		receiver.setCommunity("traps");
		BlockingQueue<TrapEvent> traps = new LinkedBlockingQueue<>();
		receiver.addTrapListener(traps::add);
		receiver.setPortWithExceptionMsg(port);
		SnmpSession sender = new SnmpSession(new SnmpAPI());
		sender.open();
		// The trap with community other is sent first and must be dropped; the final 500 ms poll
		// shows that only the one with traps arrived.
		for (String community : new String[] {"other", "traps"}) {
			SnmpPDU trap = new SnmpPDU();
			trap.setVersion(SnmpAPI.SNMP_V2);
			trap.setCommunity(community);
			trap.setCommand(SnmpAPI.TRP2REQ);
			trap.setRemoteHost("127.0.0.1");
			trap.setRemotePort(port);
			// sysUpTime.0 is 4200 timeticks, that is hundredths of a second, or 42 s, which shows
			// below as 0 days, 0:00:42.00; the second varbind is snmpTrapOID.0.
			trap.addVariableBinding(new SnmpVarBind(new SnmpOID(".1.3.6.1.2.1.1.3.0"), new SnmpTimeticks(4200)));
			trap.addVariableBinding(new SnmpVarBind(new SnmpOID(".1.3.6.1.6.3.1.1.4.1.0"), new SnmpOID(".1.3.6.1.6.3.1.1.5.3")));
			sender.send(trap);
		}
		TrapEvent t = traps.poll(5, TimeUnit.SECONDS);
		assertEquals(".1.3.6.1.6.3.1.1.5.3", t.getTrapPDU().getTrapOID().toString());
		assertEquals("traps", t.getTrapPDU().getCommunity());
		assertEquals("0 days, 0:00:42.00", new ParsedTrapEvent(t).getTimeStamp());
		assertNull(traps.poll(500, TimeUnit.MILLISECONDS));
		sender.close();
		receiver.releaseResources();
	}
}
