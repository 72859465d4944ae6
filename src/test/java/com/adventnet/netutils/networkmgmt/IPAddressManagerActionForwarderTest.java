package com.adventnet.netutils.networkmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * An IP edited from its page gets its state, reservation, alias, DNS name and location (an SNMPResources row is made
 * for it); marking addresses available by their ids writes their state and drops the virtual MAC. A reservation
 * change goes to the syslog server when IP address management's alert settings ask for it.
 */
public class IPAddressManagerActionForwarderTest {

	/**
	 * Fixed resource id shared by the IPResources and SNMPResources rows, so cleanUp can delete
	 * both by it.
	 */
	private static final String ID = "990311";

	private static final String USER = "ipam-forwarder-test";

	/**
	 * Statements that restore SyslogSettings: one delete followed by one insert per saved row. The
	 * list is empty when the syslog test did not get that far.
	 */
	private final List<String> savedSyslog = new ArrayList<String>();

	@After
	public void cleanUp() throws Exception {
		// Skipped when nothing was saved, so the other test leaves the syslog settings untouched.
		if (!savedSyslog.isEmpty()) {
			TestDb.sql(savedSyslog.toArray(new String[0]));
		}
		TestDb.sql("DELETE FROM AlertTypeConfig WHERE TOOL_ID = 'IP_ADDRESS_MANAGER' AND FEATURE_ID = 'IPAM-forwarder-test'", "DELETE FROM SNMPResources WHERE RESOURCEID = " + ID, "DELETE FROM IPResources WHERE RESOURCEID = " + ID,
				"DELETE FROM SubNetwork WHERE NETWORKADDRESS = '127.0.9.0' AND SUBNETMASKADDRESS = '255.255.255.0'",
				"DELETE FROM Audit WHERE USERNAME = '" + USER + "'");
	}

	/**
	 * Request stub. getParameter reads params, and getParameterValues wraps a present value in a
	 * one-element array or returns null. The session answers only getAttribute("userName"), with
	 * USER, which the audit check looks up.
	 */
	private static HttpServletRequest request(final Map<String, String> params) {
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(IPAddressManagerActionForwarderTest.class.getClassLoader(),
				new Class[] {HttpSession.class}, (p, m, a) -> "getAttribute".equals(m.getName()) && "userName".equals(a[0]) ? USER : null);
		return (HttpServletRequest) Proxy.newProxyInstance(IPAddressManagerActionForwarderTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> {
					switch (m.getName()) {
					case "getParameter":
						return params.get(a[0]);
					case "getParameterValues":
						return params.containsKey(a[0]) ? new String[] {params.get(a[0])} : null;
					case "getSession":
						return session;
					default:
						return null;
					}
				});
	}

	private static void addIP(int reservedStatus) throws Exception {
		TestDb.sql("INSERT INTO SubNetwork (NETWORKADDRESS, SUBNETMASKADDRESS, STARTADDRINLONG, ENDADDRINLONG, HOSTIPSTART, HOSTIPEND, STATUS)"
				+ " VALUES ('127.0.9.0', '255.255.255.0', 2130708736, 2130708991, 2130708737, 2130708990, 2)",
				"INSERT INTO IPResources (RESOURCEID, IPADDRESS, ADDRINLONG, STATUS, RESERVED_STATUS, VIRTUAL_MACADDRESS) VALUES (" + ID
						+ ", '127.0.9.7', 2130708743, 3, " + reservedStatus + ", '00:00:5e:00:01:07')");
	}

	@Test
	public void ipIsEditedAndMarkedAvailable() throws Exception {
		addIP(1);
		Map<String, String> params = new HashMap<String, String>();
		params.put("resourceId", ID);
		params.put("ipState", "Used");
		params.put("state", "Reserved");
		params.put("aliasName", "printer");
		params.put("dnsName", "printer.lab");
		// The location is given with HTML tags, and the stored SYSLOCATION is expected to be the
		// bare text rack 4.
		params.put("systemLocation", "<b>rack 4</b>");
		params.put("authenticity", "none");
		HttpServletRequest request = request(params);

		new IPAddressManagerActionForwarder().modifySingleIPDetails(request, null);

		// Columns come back joined with |. Used is stored as 1, Reserved as 3, the alias and DNS
		// name as given, and the asset tag as empty.
		assertEquals("[1|3|printer|printer.lab|]",
				TestDb.rows("SELECT STATUS, RESERVED_STATUS, ALIAS_NAME, DNSNAME, ASSERT_TAG FROM IPResources WHERE RESOURCEID = " + ID).toString());
		assertEquals("[rack 4]", TestDb.rows("SELECT SYSLOCATION FROM SNMPResources WHERE RESOURCEID = " + ID).toString());
		assertEquals(1, TestDb.rows("SELECT 1 FROM Audit WHERE USERNAME = '" + USER + "' AND DESCRIPTION_I18NKEY = 'opu.audit.MODIFY_SINGLE_IP'").size());

		params.clear();
		// Marking by id reads the upper-case RESOURCEID parameter, unlike the edit form's
		// resourceId.
		params.put("RESOURCEID", ID);
		params.put("markAs", "Available");
		// The same request proxy sees the changed params because it reads the map on every call.
		assertTrue(new IPAddressManagerActionForwarder().updateIPState(request, null, 3));
		// The state passed as 3 is written, and the virtual MAC is now null.
		assertEquals("[3|null]", TestDb.rows("SELECT STATUS, VIRTUAL_MACADDRESS FROM IPResources WHERE RESOURCEID = " + ID).toString());
	}

	@Test
	public void reservationChangeGoesToSyslog() throws Exception {
		addIP(3);
		// Binds an ephemeral port on the loopback address. The 10 second timeout makes receive
		// throw SocketTimeoutException if no message arrives.
		try (DatagramSocket listener = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0))) {
			listener.setSoTimeout(10000);
			// The delete is saved first so the restore replaces whatever this test wrote.
			savedSyslog.add("DELETE FROM SyslogSettings");
			for (String row : TestDb.rows("SELECT SERVER_NAME_OR_IP, PORT, PROTOCOL_TYPE, FACILITY, SEVERITY FROM SyslogSettings")) {
				StringBuilder values = new StringBuilder();
				// The -1 limit keeps empty trailing columns. A value printed as null becomes SQL
				// NULL, and any other value is quoted with its single quotes doubled, so a'b
				// becomes 'a''b'.
				for (String v : row.split("\\|", -1)) {
					values.append(values.length() > 0 ? ", " : "").append("null".equals(v) ? "NULL" : "'" + v.replace("'", "''") + "'");
				}
				savedSyslog.add("INSERT INTO SyslogSettings (SERVER_NAME_OR_IP, PORT, PROTOCOL_TYPE, FACILITY, SEVERITY) VALUES (" + values + ")");
			}
			// Only this server stays configured, with facility 1 and severity 6. The alert config
			// turns syslog on and e-mail off for reservation changes.
			TestDb.sql("DELETE FROM SyslogSettings", "INSERT INTO SyslogSettings (SERVER_NAME_OR_IP, PORT, PROTOCOL_TYPE, FACILITY, SEVERITY) VALUES ('127.0.0.1', "
					+ listener.getLocalPort() + ", '0', 1, 6)",
					"INSERT INTO AlertTypeConfig (TOOL_ID, FEATURE_ID, ALERT_TYPE, EMAIL_ENABLED, SYSLOG_ENABLED) VALUES ('IP_ADDRESS_MANAGER', 'IPAM-forwarder-test', 'RESERVATION_STATUS_CHANGED', FALSE, TRUE)");
			Map<String, String> params = new HashMap<String, String>();
			params.put("resourceId", ID);
			params.put("state", "UnReserved");
			params.put("authenticity", "none");

			new IPAddressManagerActionForwarder().modifySingleIPDetails(request(params), null);

			assertEquals("[1]", TestDb.rows("SELECT RESERVED_STATUS FROM IPResources WHERE RESOURCEID = " + ID).toString());
			DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
			listener.receive(packet);
			// Priority 14 is facility 1 times 8 plus severity 6. The reservation goes from 3
			// (Reserved) to 1 (Not Reserved).
			assertEquals("<14> OpUtils-IPAM-IP_RESERVATION_STATUS_CHANGED: Reservation Status changed for IP : 127.0.9.7 from \"Reserved\" to \"Not Reserved\"",
					new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
		}
	}
}
