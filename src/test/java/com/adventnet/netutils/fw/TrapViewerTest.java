/*
 * Feeds the TrapViewer from getInstance SNMPv1 PDUs built in the test and reads them back by id.
 * The first test filters on host and community and expects only the public traps, numbered 0 and
 * 1. The second sends 1002 traps and looks up id 1001. The third checks that listening stays on
 * while any session still asks for it.
 */
package com.adventnet.netutils.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;

/**
 * The live trap viewer keeps the traps that pass its host and community filters, numbered as they come.
 */
public class TrapViewerTest {

	/**
	 * Version 0 is SNMPv1, and generic trap type 6 is enterprise-specific, so the enterprise OID
	 * tells the traps apart.
	 */
	private static SnmpPDU trap(String community, String enterprise) {
		SnmpPDU pdu = new SnmpPDU();
		pdu.setVersion(0);
		pdu.setRemoteHost("127.0.0.1");
		pdu.setAgentAddr("127.0.0.1");
		pdu.setCommunity(community);
		pdu.setEnterprise(new SnmpOID(enterprise));
		pdu.setTrapType(6);
		return pdu;
	}

	@Test
	public void trapsPassingTheFiltersAreKept() throws Exception {
		TrapViewer viewer = TrapViewer.getInstance();
		// Only the host and community filters get values; the other three are passed as null.
		viewer.setFilters("127.0.0.1", null, null, "public", null);

		viewer.processPDU(trap("private", ".1.3.6.1.4.1.9999.1"));
		viewer.processPDU(trap("public", ".1.3.6.1.4.1.9999.2"));
		viewer.processPDU(trap("public", ".1.3.6.1.4.1.9999.3"));

		// The private trap is filtered out, so ids count only kept traps: the first public trap is
		// 0 and the second is 1.
		JSONObject first = viewer.getTrapwithID(0);
		assertEquals(0, first.getInt("tid"));
		assertEquals("127.0.0.1", first.getString("source"));
		assertEquals("public", first.getJSONObject("trapData").getString("community"));
		assertEquals(true, String.valueOf(first.get("oid")).endsWith("9999.2"));
		assertEquals(1, viewer.getTrapwithID(1).getInt("tid"));
		assertEquals(true, String.valueOf(viewer.getTrapwithID(1).get("oid")).endsWith("9999.3"));
	}

	@Test
	public void aTrapIsFoundByItsIdAfterTheOldestAreDropped() throws Exception {
		TrapViewer viewer = TrapViewer.getInstance();
		viewer.setFilters(null, null, null, null, null);
		// Ids run from 0 to 1001, and getTrapwithID(1001) must still return the trap with that
		// number after this many.
		for (int i = 0; i < 1002; i++) {
			viewer.processPDU(trap("public", ".1.3.6.1.4.1.9999." + i));
		}
		assertEquals(1001, viewer.getTrapwithID(1001).getInt("tid"));
	}

	@Test
	public void anotherSessionKeepsListening() {
		TrapViewer viewer = TrapViewer.getInstance();
		// Listening is counted per session: after tv-a stops, tv-b keeps it on, and it ends only
		// when both have stopped.
		viewer.setListening(true, "tv-a");
		viewer.setListening(true, "tv-b");
		viewer.setListening(false, "tv-a");
		assertTrue(viewer.isListening());
		viewer.setListening(false, "tv-b");
		assertFalse(viewer.isListening());
	}
}
