/*
 * Checks the two ways SnmpVarbindTableRecord turns a PDU's varbinds into rows. Built from a
 * notification PDU alone, it gives one row whose columns can be read by position or by full OID.
 * Built from an index array and a column count, it splits the varbinds into one row per index, in
 * PDU order. getIndex reports the current row's index and is null in the notification form.
 */
package com.adventnet.protocol.snmp.connector.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpTimeticks;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import org.junit.Test;

/**
 * The varbinds of a received notification seen as a one-row record: columns by position or by
 * OID, an OID that the notification does not carry reads as null.
 */
public class SnmpVarbindTableRecordTest {

	@Test
	public void eventRecordReadsVarbindsByPositionAndOid() throws Exception {
		SnmpPDU pdu = new SnmpPDU();
		pdu.setCommand(SnmpAPI.TRP2REQ);
		pdu.addVariableBinding(new SnmpVarBind(new SnmpOID(".1.3.6.1.2.1.1.3.0"), new SnmpTimeticks(42)));
		pdu.addVariableBinding(new SnmpVarBind(new SnmpOID(".1.3.6.1.6.3.1.1.4.1.0"), new SnmpOID(".1.3.6.1.6.3.1.1.5.3")));
		pdu.addVariableBinding(new SnmpVarBind(new SnmpOID(".1.3.6.1.2.1.2.2.1.2.7"), new SnmpString("eth7")));
		SnmpVarbindTableRecord rec = new SnmpVarbindTableRecord(pdu, null);

		// The notification form has exactly one row, so the second next() returns false.
		assertTrue(rec.next());
		assertFalse("one row only", rec.next());
		assertEquals("eth7", rec.getObject(2));
		assertEquals("eth7", rec.getString(".1.3.6.1.2.1.2.2.1.2.7"));
		// getString on an OID-valued column gives the dotted text, while getObject on the same
		// column (below) gives the sub-identifiers as an int[].
		assertEquals(".1.3.6.1.6.3.1.1.5.3", rec.getString(1));
		assertTrue(java.util.Arrays.equals(new int[] {1, 3, 6, 1, 6, 3, 1, 1, 5, 3}, (int[]) rec.getObject(".1.3.6.1.6.3.1.1.4.1.0")));
		// This OID is not among the PDU's varbinds; reading it yields null rather than an
		// exception.
		assertNull(rec.getObject(".1.3.6.1.2.1.1.5.0"));
		assertNull(rec.getIndex());
	}

	@Test
	public void indexRecordReadsEachRowInTurn() throws Exception {
		SnmpPDU pdu = new SnmpPDU();
		// Varbinds are added row by row: eth1, mac1, eth2, mac2.
		for (String row : new String[] {"1", "2"}) {
			pdu.addVariableBinding(new SnmpVarBind(new SnmpOID(".1.3.6.1.2.1.2.2.1.2." + row), new SnmpString("eth" + row)));
			pdu.addVariableBinding(new SnmpVarBind(new SnmpOID(".1.3.6.1.2.1.2.2.1.6." + row), new SnmpString("mac" + row)));
		}
		// With 2 columns, row k reads varbinds 2k and 2k+1: index "2" is row k=1, so it gets
		// varbinds 2 and 3, eth2 and mac2.
		SnmpVarbindTableRecord rec = new SnmpVarbindTableRecord(new String[] {"1", "2"}, pdu, null, 2);

		assertTrue(rec.next());
		assertEquals("1", rec.getIndex());
		assertEquals("mac1", rec.getString(1));
		assertTrue(rec.next());
		assertEquals("2", rec.getIndex());
		assertEquals("eth2", rec.getString(0));
		// Lookup by OID matches the full instance OID within the current row, and findColumn gives
		// its position in that row, 1.
		assertEquals("mac2", rec.getString(".1.3.6.1.2.1.2.2.1.6.2"));
		assertEquals(1, rec.findColumn(".1.3.6.1.2.1.2.2.1.6.2"));
		assertFalse(rec.next());
	}
}
