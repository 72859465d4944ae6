/*
 * Tests how TrapStore stores a received SNMPv2 trap. The test builds a trap PDU with sysUpTime,
 * the trap OID and one string varbind whose value contains colons. It passes the PDU to a
 * TrapListenerImpl directly and reads the stored value and description texts from TrapDetails. The
 * third entry of each must keep the whole value and carry its own label. cleanUp removes the alert
 * and trap rows tied to the test OID.
 */
package com.adventnet.netutils.fw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.snmp.beans.TrapEvent;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpTimeticks;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import org.junit.After;
import org.junit.Test;
import testsupport.TestDb;

/** A received SNMPv2 trap is stored with each varbind's value and the description of that varbind. */
public class TrapStoreTest {

	/**
	 * cleanUp finds both the trap rows and the alert row by this OID.
	 */
	private static final String TRAP_OID = ".1.3.6.1.4.1.99999.0.61";

	private static final String MAC_OID = ".1.3.6.1.4.1.99999.1.0";

	@After
	public void cleanUp() throws Exception {
		// The alert row is matched by description arguments ending in "@@@" followed by the trap
		// OID.
		TestDb.sql("DELETE FROM GlobalAlertView WHERE TOOL_ID = 'TRAP_VIEWER' AND DESCRIPTION_I18NARGS LIKE '%@@@" + TRAP_OID + "'",
				"DELETE FROM TrapData WHERE TRAP_OID_NUMBER = '" + TRAP_OID + "'");
	}

	private static String stored(String column) throws Exception {
		// Joins TrapData to TrapDetails by ID and returns the requested column of the first
		// matching row.
		return TestDb.rows("SELECT d." + column + " FROM TrapData t JOIN TrapDetails d ON d.ID = t.ID WHERE t.TRAP_OID_NUMBER = '" + TRAP_OID + "'").get(0);
	}

	@Test
	public void eachVarbindKeepsItsWholeValueAndItsOwnDescription() throws Exception {
		SnmpPDU pdu = new SnmpPDU();
		pdu.setVersion(SnmpAPI.SNMP_V2);
		pdu.setCommand(SnmpAPI.TRP2REQ);
		pdu.setRemoteHost("127.0.0.1");
		// The order is sysUpTime.0, then snmpTrapOID.0, then the payload, so the MAC varbind is
		// entry 2 in the stored texts.
		pdu.addVariableBinding(new SnmpVarBind(new SnmpOID(".1.3.6.1.2.1.1.3.0"), new SnmpTimeticks(42)));
		pdu.addVariableBinding(new SnmpVarBind(new SnmpOID(".1.3.6.1.6.3.1.1.4.1.0"), new SnmpOID(TRAP_OID)));
		pdu.addVariableBinding(new SnmpVarBind(new SnmpOID(MAC_OID), new SnmpString("00:11:22:33:44:55")));
		// The listener is an inner class of the singleton and is called directly, so no socket is
		// involved.
		TrapStore.getInstance().new TrapListenerImpl().receivedTrap(new TrapEvent(this, pdu));

		// Stored varbinds are separated by "\n <br>". Splitting on it gives one entry per varbind.
		String[] values = stored("VARBINDS_VALUES").split("\n <br>");
		String[] descriptions = stored("VARBINDS_DESC").split("\n <br>");
		// The label is everything before the first colon. Because the value itself contains
		// colons, the assertion shows the whole "00:11:22:33:44:55" follows the tab and was not
		// cut short.
		String label = values[2].substring(0, values[2].indexOf(':'));
		assertEquals(label + ":\t00:11:22:33:44:55", values[2]);
		// The description of the same varbind must start with the same label followed by " : ".
		assertTrue(descriptions[2], descriptions[2].startsWith(label + " : "));
	}
}
