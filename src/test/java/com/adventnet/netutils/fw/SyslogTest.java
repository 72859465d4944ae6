/*
 * Checks that settings saved through Syslog.updateSyslogSettings take effect for the next
 * Syslog.send. A local UDP socket stands in for the server, and the datagram it receives is
 * compared with the expected text. setUp saves the stored SyslogSettings rows and replaces them
 * with one known row. tearDown writes them back and reloads Syslog from the database.
 */
package com.adventnet.netutils.fw;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;

import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The syslog server set on the settings page gets the module's alerts as "<facility*8+severity> message".
 */
public class SyslogTest {

	/**
	 * The rows saved before the test, keyed by the order they were read; only the values are used
	 * when restoring.
	 */
	private final Map<String, Object[]> saved = new HashMap<String, Object[]>();

	@Before
	public void setUp() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT SERVER_NAME_OR_IP, PORT, PROTOCOL_TYPE, FACILITY, SEVERITY FROM SyslogSettings");
			int i = 0;
			while (rs.next()) {
				// getObject keeps a null number null, where getInt would turn it into 0.
				saved.put(String.valueOf(i++), new Object[] {rs.getString(1), rs.getObject(2), rs.getString(3), rs.getObject(4), rs.getObject(5)});
			}
			st.execute("DELETE FROM SyslogSettings");
			// A single known row, so the test starts from the same settings whatever was stored.
			st.execute("INSERT INTO SyslogSettings (SERVER_NAME_OR_IP, PORT, PROTOCOL_TYPE, FACILITY, SEVERITY) VALUES ('localhost', 514, '0', 1, 6)");
		}
	}

	@After
	public void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM SyslogSettings");
			for (Object[] row : saved.values()) {
				try (java.sql.PreparedStatement ps = c.prepareStatement("INSERT INTO SyslogSettings (SERVER_NAME_OR_IP, PORT, PROTOCOL_TYPE, FACILITY, SEVERITY) VALUES (?, ?, ?, ?, ?)")) {
					for (int i = 0; i < row.length; i++) {
						ps.setObject(i + 1, row[i]);
					}
					ps.executeUpdate();
				}
			}
		}
		Syslog.updateSyslogSettingsFromDB();
	}

	@Test
	public void updatedSettingsAreUsedForTheNextMessage() throws Exception {
		// Port 0 lets the system pick a free port. The timeout makes receive fail after 5 seconds
		// instead of hanging when nothing arrives.
		try (DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			server.setSoTimeout(5000);
			final Map<String, String> form = new HashMap<String, String>();
			form.put("syslogServerName", "127.0.0.1");
			// The port is padded with spaces, so the settings update must trim it before parsing.
			form.put("syslogPort", " " + server.getLocalPort() + " ");
			form.put("syslogFacility", "16");
			form.put("syslogSeverity", "4");
			HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
					(p, m, a) -> "getParameter".equals(m.getName()) ? form.get(a[0]) : null);
			new Syslog().updateSyslogSettings(request);
			Syslog.send("Subnet 10.1.1.0 usage is 95%");
			DatagramPacket packet = new DatagramPacket(new byte[512], 512);
			server.receive(packet);
			// The priority is facility times 8 plus severity: 16 * 8 + 4 = 132.
			assertEquals("<132> Subnet 10.1.1.0 usage is 95%", new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
		}
	}
}
