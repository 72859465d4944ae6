/*
 * Builds the notification tables of one SnmpAPI by hand (a community entry, target parameters,
 * target addresses tagged "mgrs", a notify entry, a filter profile and a filter), turns filtering
 * on, opens a session and sends v2 traps through sendNotification. Local UDP sockets stand in for
 * the managers, and receive() reads the raw datagram to tell which PDU kind and community arrived.
 * The tables are filled before session.open(), and each test closes the session and then the API.
 */
package com.adventnet.snmp.snmp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.adventnet.snmp.snmp2.security.community.SnmpCommunityEntry;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Vector;
import org.junit.Test;

/**
 * With notification filtering on, a trap goes to the targets tagged by the notify table whose
 * filter profile includes the trap OID, with the community of the target's security name; a v1
 * target gets it converted to a v1 trap; a trap outside the filter goes nowhere.
 */
public class SnmpNotifyModuleTest {

	/**
	 * The snmpTrapOID.0 value set here is what the filter compares against its subtree;
	 * sysUpTime.0 is fixed at 42 ticks.
	 */
	private static SnmpPDU trap(String trapOid) {
		SnmpPDU pdu = new SnmpPDU();
		pdu.setVersion(SnmpAPI.SNMP_V2);
		pdu.setCommand(SnmpAPI.TRP2REQ);
		pdu.addVariableBinding(new SnmpVarBind(new SnmpOID(".1.3.6.1.2.1.1.3.0"), new SnmpTimeticks(42)));
		pdu.addVariableBinding(new SnmpVarBind(new SnmpOID(".1.3.6.1.6.3.1.1.4.1.0"), new SnmpOID(trapOid)));
		return pdu;
	}

	/** The kind of PDU of the next datagram and its community; null when none came. */
	private static String receive(DatagramSocket sock) throws Exception {
		// 2048 bytes is ample for these two-varbind traps; DatagramPacket drops any bytes past the
		// buffer.
		byte[] buf = new byte[2048];
		DatagramPacket p = new DatagramPacket(buf, buf.length);
		try {
			sock.receive(p);
		} catch (SocketTimeoutException e) {
			return null;
		}
		// ISO-8859-1 maps each byte to one char from 0 to 255 unchanged, so the char comparisons
		// below test the raw BER tag bytes.
		String text = new String(buf, 0, p.getLength(), "ISO-8859-1");
		// The community is found as text rather than parsed, at its first occurrence in the
		// datagram.
		int c = text.indexOf("notifcomm");
		if (c < 0) {
			return "other community";
		}
		// the PDU follows the community string
		char tag = text.charAt(c + "notifcomm".length());
		return (tag == 0xA7 ? "v2trap" : tag == 0xA4 ? "v1trap" : "other") + ":notifcomm";
	}

	@Test
	public void trapsGoToFilteredTargets() throws Exception {
		SnmpAPI api = new SnmpAPI();
		SnmpSession session = new SnmpSession(api);
		try (DatagramSocket target = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			// Without a timeout, receive() would block forever when no trap is sent; with it,
			// receive() returns null after 1.5 s.
			target.setSoTimeout(1500);
			api.setNotificationFiltering(true);
			// The community entry maps community "notifcomm" to security name "notifsec"; the
			// target parameters name "notifsec", so the trap leaves with "notifcomm" as its
			// community.
			SnmpCommunityEntry ce = new SnmpCommunityEntry("n1");
			ce.setCommunityName("notifcomm".getBytes());
			ce.setSecurityName("notifsec".getBytes());
			api.getCommunityTable().addEntry(ce);
			SnmpTargetParamsEntry v2 = new SnmpTargetParamsEntry("p1".getBytes(), SnmpAPI.SNMP_V2, 2, "notifsec".getBytes(), (byte) 1);
			api.getTargetParamsTable().addEntry(v2);
			// The address entry carries the tag "mgrs" that the notify entry selects, and points
			// at the socket's port with the v2 parameters.
			api.getTargetAddrTable().addEntry(new SnmpTargetAddrEntry("a1".getBytes(), "127.0.0.1", target.getLocalPort(), "mgrs".getBytes(), v2));
			api.notifyModule.notifyTable.addEntry(new SnmpNotifyEntry("n1".getBytes(), "mgrs".getBytes(), 1));
			// Links the parameters named "p1" to the filter profile "prof", whose filter follows.
			api.notifyModule.filterProfileTable.addEntry(new SnmpNotifyFilterProfileEntry("p1".getBytes(), "prof".getBytes()));
			// The subtree 1.3.6.1.4.1.9999 with an empty mask: the trap OID .1.3.6.1.4.1.9999.0.1
			// lies under it, .1.3.6.1.4.1.8888.0.1 does not.
			api.notifyModule.filterTable.addEntry(new SnmpNotifyFilterEntry("prof".getBytes(), new int[] {1, 3, 6, 1, 4, 1, 9999}, new byte[0], true));
			session.open();

			// The returned Vector holds one PDU per target the trap was sent to; here there is
			// one.
			Vector sent = session.sendNotification(trap(".1.3.6.1.4.1.9999.0.1"));
			assertNotNull(sent);
			assertEquals(1, sent.size());
			assertEquals("v2trap:notifcomm", receive(target));

			// A trap outside the filter yields null and no datagram, so receive() waits out its
			// 1.5 s timeout and returns null.
			assertNull(session.sendNotification(trap(".1.3.6.1.4.1.8888.0.1")));
			assertNull(receive(target));

			// A new parameters entry under the same name "p1" but for v1; the test expects the
			// next trap to reach the same target converted to a v1 trap.
			api.getTargetParamsTable().addEntry(new SnmpTargetParamsEntry("p1".getBytes(), SnmpAPI.SNMP_V1, 1, "notifsec".getBytes(), (byte) 1));
			sent = session.sendNotification(trap(".1.3.6.1.4.1.9999.0.1"));
			assertNotNull(sent);
			assertEquals("v1trap:notifcomm", receive(target));
		} finally {
			session.close();
			api.close();
		}
	}

	/** A trap for a v1 and a v2c target of one tag: the v2c target gets the trap with its sysUpTime and snmpTrapOID. */
	@Test
	public void eachTargetGetsTheTrapInItsOwnVersion() throws Exception {
		// Two targets share the tag "mgrs", each with its own parameters ("p1" for v1, "p2" for
		// v2) and both profiles pointing at "prof", so one trap goes out twice in two versions.
		SnmpAPI api = new SnmpAPI();
		SnmpSession session = new SnmpSession(api);
		try (DatagramSocket v1target = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
				DatagramSocket v2target = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			v1target.setSoTimeout(1500);
			v2target.setSoTimeout(1500);
			api.setNotificationFiltering(true);
			SnmpCommunityEntry ce = new SnmpCommunityEntry("n1");
			ce.setCommunityName("notifcomm".getBytes());
			ce.setSecurityName("notifsec".getBytes());
			api.getCommunityTable().addEntry(ce);
			SnmpTargetParamsEntry v1 = new SnmpTargetParamsEntry("p1".getBytes(), SnmpAPI.SNMP_V1, 1, "notifsec".getBytes(), (byte) 1);
			SnmpTargetParamsEntry v2 = new SnmpTargetParamsEntry("p2".getBytes(), SnmpAPI.SNMP_V2, 2, "notifsec".getBytes(), (byte) 1);
			api.getTargetParamsTable().addEntry(v1);
			api.getTargetParamsTable().addEntry(v2);
			// The v1 address is added first under the name "a2"; the check below goes by each
			// PDU's version, not its position in the returned Vector.
			api.getTargetAddrTable().addEntry(new SnmpTargetAddrEntry("a2".getBytes(), "127.0.0.1", v1target.getLocalPort(), "mgrs".getBytes(), v1));
			api.getTargetAddrTable().addEntry(new SnmpTargetAddrEntry("a1".getBytes(), "127.0.0.1", v2target.getLocalPort(), "mgrs".getBytes(), v2));
			api.notifyModule.notifyTable.addEntry(new SnmpNotifyEntry("n1".getBytes(), "mgrs".getBytes(), 1));
			api.notifyModule.filterProfileTable.addEntry(new SnmpNotifyFilterProfileEntry("p1".getBytes(), "prof".getBytes()));
			api.notifyModule.filterProfileTable.addEntry(new SnmpNotifyFilterProfileEntry("p2".getBytes(), "prof".getBytes()));
			api.notifyModule.filterTable.addEntry(new SnmpNotifyFilterEntry("prof".getBytes(), new int[] {1, 3, 6, 1, 4, 1, 9999}, new byte[0], true));
			session.open();

			Vector sent = session.sendNotification(trap(".1.3.6.1.4.1.9999.0.1"));
			assertEquals(2, sent.size());
			assertEquals("v1trap:notifcomm", receive(v1target));
			assertEquals("v2trap:notifcomm", receive(v2target));
			// Only the v2 PDU is checked: it keeps exactly its two varbinds, and index 1 holds the
			// snmpTrapOID value.
			for (Object o : sent) {
				SnmpPDU p = (SnmpPDU) o;
				if (p.getVersion() == SnmpAPI.SNMP_V2) {
					assertEquals(2, p.getVariableBindings().size());
					assertEquals(".1.3.6.1.4.1.9999.0.1", p.getVariable(1).toString());
				}
			}
		} finally {
			session.close();
			api.close();
		}
	}
}
