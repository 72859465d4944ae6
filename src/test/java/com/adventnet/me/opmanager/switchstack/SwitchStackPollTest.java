/*
 * Drives the status poll of a simulated switch stack end to end. member builds the agent's
 * override lines, and the test starts a local snmpd with two members, starts the NMS service, adds
 * the stack device and runs collectData three times. Each poll's results are awaited by reading
 * the database every 200 ms, at most 100 times, before asserting. The third poll follows an
 * snmpset on the running agent, so the agent, the service and the device must all still be up
 * then. cleanUp releases whatever the test got as far as creating.
 */
package com.adventnet.me.opmanager.switchstack;

import static org.junit.Assert.assertEquals;

import com.adventnet.me.opmanager.server.poll.OpManagerDataCollector;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.LocalSnmpd;
import java.net.ServerSocket;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;
import testsupport.TestDb;

/**
 * The status poll of a Catalyst 3750 stack (local snmpd answering two members of the CISCO-STACKWISE-MIB
 * switch table) runs its switch-stack poll, which stores the members; the next poll, which leaves out the members'
 * model and serial number OIDs, keeps them; a member the agent then reports removed gets its alarm, with its text.
 */
public class SwitchStackPollTest {

	private static final String NAME = "ssp-stack";
	/**
	 * Prefix of the stack switch table; each line built from it is marked -rw, and the snmpset
	 * near the end writes under this prefix.
	 */
	private static final String SW = "override -rw .1.3.6.1.4.1.9.9.500.1.2.1.1.";
	/**
	 * Prefix whose sub-identifiers 13 and 11 give the members' model and serial number, as the
	 * stored MODEL and SERIALNUMBER columns show.
	 */
	private static final String ENT = "override .1.3.6.1.2.1.47.1.1.1.1.";

	private NmsService service;
	private LocalSnmpd agent;
	private ServerSocket listening;

	@After
	public void cleanUp() throws Exception {
		TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		// With no TopoAPI or no stack device, no object or row is removed; only the socket, agent,
		// service and conf entries are released.
		ManagedObject mo = topo == null ? null : topo.getByName(NAME);
		if (mo != null) {
			// The MOIDs are read before any deleteObject call, so the MANAGEDOBJECTID delete still
			// gets the stack's and its members' IDs.
			List<String> ids = TestDb.rows("SELECT MOID FROM ManagedObject WHERE NAME = '" + NAME + "' OR NAME LIKE 'STK-" + NAME + "-%'");
			// Member devices are named STK-<stack name>-... and are deleted ahead of the stack
			// itself.
			for (String member : TestDb.rows("SELECT NAME FROM ManagedObject WHERE NAME LIKE 'STK-" + NAME + "-%'")) {
				topo.deleteObject(topo.getByName(member), false, true);
			}
			topo.deleteObject(mo, false, true);
			// Rows keyed by the stack's MOID, and alerts and events whose source starts with the
			// stack name, are removed directly by SQL.
			TestDb.sql("DELETE FROM SwitchStackDetails WHERE MOID = " + mo.getMoID(), "DELETE FROM SwitchStackPortDetails WHERE MOID = " + mo.getMoID(),
					"DELETE FROM MANAGEDOBJECTID WHERE MOID IN (" + String.join(",", ids) + ")", "DELETE FROM Alert WHERE SOURCE LIKE '" + NAME + "%'",
					"DELETE FROM Event WHERE SOURCE LIKE '" + NAME + "%'");
		}
		// Each resource is null-checked because the test can fail before creating it.
		if (listening != null) {
			listening.close();
		}
		if (agent != null) {
			agent.stop();
		}
		if (service != null) {
			service.stop();
			service.destroy();
		}
		TestConf.removeAll();
	}

	/**
	 * Nine override lines for one member, each OID ending in the row index inst; for example,
	 * member(1001, 1, 1, ...) gives SW + "1.1001 unsigned 1". Sub-identifiers 1, 3, 6 and 7 become
	 * the stored SWITCHNUMBER, ROLE, STATE (fixed at 4) and MACADDRESS, while 4, 5 and 8 get fixed
	 * values.
	 */
	private static String[] member(int inst, int number, int role, String mac, String serial) {
		return new String[] {SW + "1." + inst + " unsigned " + number, SW + "3." + inst + " integer " + role, SW + "4." + inst + " integer 15",
				SW + "5." + inst + " integer 5", SW + "6." + inst + " integer 4", SW + "7." + inst + " octet_str " + mac,
				SW + "8." + inst + " octet_str \"c3750-ipservicesk9-mz\"", ENT + "13." + inst + " octet_str \"WS-C3750X-48\"",
				ENT + "11." + inst + " octet_str \"" + serial + "\""};
	}

	@Test
	public void statusPollStoresTheStackMembers() throws Exception {
		// Two members, rows 1001 and 2001, with switch numbers 1 and 2, roles 1 and 2, and MACs
		// given as hex octet strings.
		List<String> lines = new java.util.ArrayList<>(List.of(member(1001, 1, 1, "0x001122334401", "FOC1001")));
		lines.addAll(List.of(member(2001, 2, 2, "0x001122334402", "FOC2001")));
		agent = LocalSnmpd.start(lines.toArray(new String[0]));
		try (java.io.InputStream in = getClass().getResourceAsStream("/html/EnglishToNative_en_US.properties")) {
			// The English text properties are read as ISO-8859-1, which maps each byte to exactly
			// one char.
			TestConf.put("../html/EnglishToNative_en_US.properties", new String(in.readAllBytes(), "ISO-8859-1"));
		}
		// the shipped stack settings, in the installation's conf folder
		try (java.io.InputStream in = getClass().getResourceAsStream("/conf/opmanager_switchstackParamInfo.xml")) {
			TestConf.put("opmanager_switchstackParamInfo.xml", new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
		}
		// The service is created and started only after the agent runs and both conf entries are
		// in place.
		service = new NmsService();
		service.create(null);
		service.start();
		TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		OpManagerObject stack = new OpManagerObject();
		stack.setName(NAME);
		stack.setIpAddress("127.0.0.1");
		stack.setType("Cisco Catalyst 3750");
		stack.setCategory("Switch");
		stack.setSysOID(".1.3.6.1.4.1.9.1.516");
		stack.setCommunity("public");
		stack.setVersion("v2");
		stack.setSnmpport(agent.port);
		// the device's status is checked on a TCP port that answers
		listening = new ServerSocket(0);
		Properties p = stack.getProperties();
		// Port 0 makes the OS pick a free port; its number goes into the device's properties,
		// which are written back with setProperties.
		p.setProperty("portNumber", String.valueOf(listening.getLocalPort()));
		stack.setProperties(p);
		// The MOID comes from the database insert and is set before the object enters the
		// topology; moId is then read back from the topology for the queries.
		stack.setMoID(MODBUtil.getInstance().addMODetails(stack));
		topo.addObject(stack);
		long moId = topo.getByName(NAME).getMoID();

		// One active poll named stat, parented to and polled through the stack device, is passed
		// to collectData each time.
		PolledData stat = new PolledData();
		stat.setName("stat");
		stat.setParentObj(NAME);
		stat.setAgent(NAME);
		stat.setActive(true);
		OpManagerDataCollector.getInstance().collectData(new Vector<>(List.of(stat)));
		// Rows come back in SWITCHINSTANCE order, so the expected string is fixed with 1001 before
		// 2001.
		String q = "SELECT SWITCHINSTANCE, SWITCHNUMBER, ROLE, STATE, MACADDRESS, SERIALNUMBER, MODEL FROM SwitchStackDetails WHERE MOID = " + moId + " ORDER BY SWITCHINSTANCE";
		// The rows are awaited, up to 100 × 200 ms = 20 s, until both members are present.
		for (int i = 0; i < 100 && TestDb.rows(q).size() < 2; i++) {
			Thread.sleep(200);
		}
		// Both members show STATE 4, the agent's fixed value, and 0x001122334401 is stored as
		// 00:11:22:33:44:01.
		assertEquals("[1001|1|1|4|00:11:22:33:44:01|FOC1001|WS-C3750X-48, 2001|2|2|4|00:11:22:33:44:02|FOC2001|WS-C3750X-48]", TestDb.rows(q).toString());

		// Member 2001's collection time shows when the second poll has written; the 5 ms sleep
		// lets the new time differ from the first.
		String time = "SELECT COLLECTIONTIME FROM SwitchStackDetails WHERE MOID = " + moId + " AND SWITCHINSTANCE = '2001'";
		List<String> first = TestDb.rows(time);
		Thread.sleep(5);
		OpManagerDataCollector.getInstance().collectData(new Vector<>(List.of(stat)));
		// Waits until that collection time changes, meaning the second poll's rows are written.
		for (int i = 0; i < 100 && TestDb.rows(time).equals(first); i++) {
			Thread.sleep(200);
		}
		assertEquals("[1001|1|1|4|00:11:22:33:44:01|FOC1001|WS-C3750X-48, 2001|2|2|4|00:11:22:33:44:02|FOC2001|WS-C3750X-48]", TestDb.rows(q).toString());

		// member 2001 turns Removed (cswSwitchState 11)
		Process set = new ProcessBuilder("snmpset", "-v2c", "-c", "private", "127.0.0.1:" + agent.port, ".1.3.6.1.4.1.9.9.500.1.2.1.1.6.2001", "i", "11").start();
		assertEquals(0, set.waitFor());
		OpManagerDataCollector.getInstance().collectData(new Vector<>(List.of(stat)));
		// The alarm entity is built from the stack's MOID, SWITCHSTACK, the row index 2001 and the
		// switch number 2.
		String alarm = "SELECT SEVERITY, MMESSAGE FROM Alert WHERE ENTITY = '" + moId + "_SWITCHSTACK_2001_2'";
		for (int i = 0; i < 100 && TestDb.rows(alarm).isEmpty(); i++) {
			Thread.sleep(200);
		}
		// Severity 3 and a message naming the member as Switch-<number>-<row index>, here
		// Switch-2-2001.
		assertEquals("[3|Switch-2-2001 has been removed from the stack.]", TestDb.rows(alarm).toString());
	}
}
