/*
 * Runs two SnmpAPI instances in one JVM: a receiver on a free local port with community
 * authentication on and a single table entry for "traps", and a sender that sends three v2 traps
 * with the communities "wrong", "traps" and "Traps". The receiver's client records the community
 * of each PDU it is given. Only "traps" may arrive, so the match is case-sensitive.
 */
package com.adventnet.snmp.snmp2.security.community;

import static org.junit.Assert.assertEquals;

import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpClient;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpTimeticks;
import java.net.DatagramSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;

/** A receiving session with community authentication on delivers only messages whose community is in its table. */
public class SnmpCommunityTableTest {

	@Test
	public void onlyKnownCommunitiesReachTheClients() throws Exception {
		// A free port is found by binding port 0 and closing the socket; the receiver binds that
		// port later.
		int port;
		try (DatagramSocket s = new DatagramSocket(0)) {
			port = s.getLocalPort();
		}
		SnmpAPI rapi = new SnmpAPI();
		SnmpAPI sapi = new SnmpAPI();
		SnmpSession receiver = new SnmpSession(rapi);
		SnmpSession sender = new SnmpSession(sapi);
		try {
			rapi.setCommunityAuthentication(true);
			SnmpCommunityEntry entry = new SnmpCommunityEntry("idx1");
			entry.setCommunityName("traps".getBytes());
			rapi.getCommunityTable().addEntry(entry);
			// A copy-on-write list because callbacks can come from another thread than the test
			// thread that reads the list.
			List<String> got = new CopyOnWriteArrayList<>();
			receiver.setLocalPort(port);
			receiver.addSnmpClient(new SnmpClient() {
				// The client accepts every PDU, so any filtering comes from the community table.
				public boolean authenticate(SnmpPDU pdu, String community) {
					return true;
				}

				public boolean callback(SnmpSession s, SnmpPDU pdu, int reqid) {
					// Null PDUs are skipped so that only delivered messages count.
					if (pdu != null) got.add(pdu.getCommunity());
					return true;
				}

				public void debugPrint(String s) {
				}
			});
			receiver.open();
			sender.setPeername("127.0.0.1");
			sender.setRemotePort(port);
			sender.setVersion(SnmpAPI.SNMP_V2);
			sender.open();
			for (String community : new String[] {"wrong", "traps", "Traps"}) {
				SnmpPDU trap = new SnmpPDU();
				trap.setCommand(SnmpAPI.TRP2REQ);
				trap.setCommunity(community);
				trap.addVariableBinding(new com.adventnet.snmp.snmp2.SnmpVarBind(new SnmpOID(".1.3.6.1.2.1.1.3.0"), new SnmpTimeticks(1)));
				sender.send(trap);
			}
			// Waits up to 3 s for the first delivery, then 300 ms more so that a wrongly delivered
			// later trap still shows up before the assertion.
			for (int i = 0; i < 30 && got.isEmpty(); i++) Thread.sleep(100);
			Thread.sleep(300);
			assertEquals(List.of("traps"), got);
		} finally {
			sender.close();
			receiver.close();
			sapi.close();
			rapi.close();
		}
	}
}
