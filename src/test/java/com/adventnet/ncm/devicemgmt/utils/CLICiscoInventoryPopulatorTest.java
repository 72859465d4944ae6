/*
 * Runs the daily refresh task named NCMSnmpScheduleUpdate, found in the startup settings, for a
 * device whose telnet credentials point at a CLI served on a loopback socket by a daemon thread,
 * then reads the NCMCiscoInventory rows it wrote. setUp inserts the resource, a TELNET protocol
 * and its combination, a personality and the credentials, in that order, since later rows use ids
 * returned by earlier ones. tearDown closes the socket and deletes those rows. The second test
 * adds a device without credentials and checks both the fixed failure text of the show command and
 * that its existing inventory row is left as it was.
 */
package com.adventnet.ncm.devicemgmt.utils;

import static com.adventnet.ncm.devicemgmt.LocalTelnetDevice.line;
import static com.adventnet.ncm.devicemgmt.LocalTelnetDevice.write;
import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The inventory of a Cisco device read over telnet ("show inventory" in enable mode, through a
 * pager) into NCMCiscoInventory by the daily SNMP refresh (its task NCMSnmpScheduleUpdate), which refreshes a device
 * without an SNMP profile with its commands. The device is a small telnet CLI on 127.0.0.1.
 */
public class CLICiscoInventoryPopulatorTest {

	/**
	 * The first screen ends in a pager prompt, so the second entry's PID line reaches the client
	 * only after it answers that prompt; INVENTORY_REST is that remainder.
	 */
	private static final String INVENTORY = "NAME: \"Chassis\", DESCR: \"Cisco 2901 Chassis\"\r\n"
			+ "PID: CISCO2901/K9      , VID: V06 , SN: FGL1234ABCD\r\n\r\n"
			+ "NAME: \"Power Supply\", DESCR: \"AC Power Supply\"\r\n"
			+ " --More-- ";
	private static final String INVENTORY_REST = "\r\nPID: PWR-2901-AC       , VID: V01 , SN: PS9876\r\n";

	/**
	 * Shared by setUp, the serve thread and tearDown; closing it ends the serve loop.
	 */
	private static ServerSocket device;
	private static long resourceId;
	/**
	 * Ids of the inserted protocol and personality rows, kept for tearDown.
	 */
	private static long telnet;
	private static long personality;

	@BeforeClass
	public static void setUp() throws Exception {
		// Port 0 picks a free port, which is stored below as the TELNET_RemotePort credential.
		device = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(CLICiscoInventoryPopulatorTest::serve, "fake-cisco");
		// As a daemon thread the server does not keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// a device's resource id is the one its inventory gives it
			resourceId = insert(c, "INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, ?, ? FROM NCMResource RETURNING RESOURCEID", "r1-test", "127.0.0.1");
			telnet = insert(c, "INSERT INTO NCMProtocol (PROTOCOLNAME) VALUES (?) RETURNING PROTOCOLID", "TELNET");
			// The combination names TELNET as the management protocol, and NCMResourcesProtocol
			// ties it to the resource.
			PreparedStatement ps = c.prepareStatement("INSERT INTO NCMProtocolCombination (DISPLAYNAME, MANAGEMENTPROTOCOLID) VALUES (?, ?) RETURNING DEVICEPROTOCOLID");
			ps.setString(1, "TELNET-TFTP");
			ps.setLong(2, telnet);
			ResultSet rs = ps.executeQuery();
			rs.next();
			long combination = rs.getLong(1);
			st.execute("INSERT INTO NCMResourcesProtocol (RESOURCEID, DEVICEPROTOCOLID) VALUES (" + resourceId + ", " + combination + ")");
			personality = insert(c, "INSERT INTO NCMPersonality (PERSONALITYNAME) VALUES (?) RETURNING PERSONALITYID", "CiscoRouter");
			st.execute("INSERT INTO NCMDevicePersonality (RESOURCEID, PERSONALITYID) VALUES (" + resourceId + ", " + personality + ")");
			// The prompts match the serve loop's text: Username: and Password: at login, > before
			// enable and # after it.
			String[][] cred = {{"TELNET_LoginName", "admin"}, {"TELNET_Password", "cisco"}, {"TELNET_Prompt", ">"},
					{"TELNET_RemotePort", String.valueOf(device.getLocalPort())}, {"TELNET_LoginPrompt", "Username:"},
					{"TELNET_PasswordPrompt", "Password:"}, {"TELNET_EnablePassword", "secret"}, {"TELNET_EnablePrompt", "#"}};
			for (String[] kv : cred) {
				ps = c.prepareStatement("INSERT INTO NCMResourceCredentials (RESOURCEID, PROTOCOLID, CREDENTIAL_NAME, CREDENTIAL_VALUE) VALUES (?, ?, ?, ?)");
				ps.setLong(1, resourceId);
				ps.setLong(2, telnet);
				ps.setString(3, kv[0]);
				ps.setString(4, kv[1]);
				ps.executeUpdate();
			}
		}
	}

	/**
	 * Binds each value as a string, in order, and returns the first column of the first returned
	 * row, so the SQL must end in RETURNING.
	 */
	private static long insert(Connection c, String sql, String... values) throws Exception {
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			ps.setString(i + 1, values[i]);
		}
		ResultSet rs = ps.executeQuery();
		rs.next();
		return rs.getLong(1);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// Closing the socket makes accept throw; serve catches that, sees isClosed and stops.
		device.close();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + resourceId);
			st.execute("DELETE FROM NCMProtocol WHERE PROTOCOLID = " + telnet);
			st.execute("DELETE FROM NCMPersonality WHERE PERSONALITYID = " + personality);
		}
	}

	@Test
	public void inventoryIsReadOverTelnetInEnableModeByTheDailyRefresh() throws Exception {
		// its task line of conf/startup.conf, run as the start runs it
		String[] line = null;
		// The last task line whose first field is NCMSnmpScheduleUpdate is kept; its third field
		// is a class name, created through its no-argument constructor and run on this thread.
		for (String[] task : com.adventnet.mfw.StartupSettings.get("task")) {
			line = task[0].equals("NCMSnmpScheduleUpdate") ? task : line;
		}
		((Runnable) Class.forName(line[2]).getDeclaredConstructor().newInstance()).run();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT NAME, DESCR, PID, VID, SN FROM NCMCiscoInventory WHERE RESOURCEID = " + resourceId + " ORDER BY NAME")) {
			// Rows come ordered by NAME, so Chassis precedes Power Supply; the stored PID has lost
			// the padding spaces that stand before its comma in the output.
			rs.next();
			assertEquals("Chassis", rs.getString(1));
			assertEquals("Cisco 2901 Chassis", rs.getString(2));
			assertEquals("CISCO2901/K9", rs.getString(3));
			assertEquals("FGL1234ABCD", rs.getString(5));
			rs.next();
			assertEquals("Power Supply", rs.getString(1));
			// The power supply's PID and SN arrive only after the pager is answered, so finding
			// them shows the client got past the pager prompt.
			assertEquals("PWR-2901-AC", rs.getString(3));
			assertEquals("PS9876", rs.getString(5));
		}
	}

	@Test
	public void aDeviceWithoutCredentialsGivesTheFailureTextAndKeepsItsInventory() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// A second resource with no credentials, protocol or personality rows.
			long other = insert(c, "INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, ?, ? FROM NCMResource RETURNING RESOURCEID", "r2-test", "127.0.0.1");
			try {
				// A seeded row with PID OLD shows whether the populator overwrites existing
				// inventory.
				st.execute("INSERT INTO NCMCiscoInventory (RESOURCEID, NAME, PID) VALUES (" + other + ", 'Chassis', 'OLD')");
				assertEquals("Show Command 'show inventory' execution failed", ShowCommandUtil.getInstance().executeShowCommand(other, "show inventory"));
				// After the failed show command, the populator must leave the seeded row
				// unchanged.
				CLICiscoInventoryPopulator.getInstance().populateCiscoInterfacesInfo(other);
				ResultSet rs = st.executeQuery("SELECT PID FROM NCMCiscoInventory WHERE RESOURCEID = " + other);
				rs.next();
				assertEquals("OLD", rs.getString(1));
			} finally {
				st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + other);
			}
		}
	}

	/** A Cisco-like CLI: Username/Password login, "enable" with its own password, a pager. */
	private static void serve() {
		// Serves one session at a time until the socket closes; any exception, including the one
		// accept throws on close, ends only the current session.
		while (!device.isClosed()) {
			try (Socket s = device.accept()) {
				InputStream in = s.getInputStream();
				OutputStream out = s.getOutputStream();
				write(out, "\r\nUser Access Verification\r\n\r\nUsername: ");
				String user = line(in);
				write(out, "Password: ");
				String pass = line(in);
				// After a bad login it prompts again, reads one more line and drops the
				// connection, since continue leaves the try and closes the socket.
				if (!"admin".equals(user) || !"cisco".equals(pass)) {
					write(out, "\r\n% Authentication failed\r\n\r\nUsername: ");
					line(in);
					continue;
				}
				write(out, "\r\nRouter>");
				boolean enabled = false;
				while (true) {
					String cmd = line(in);
					if (cmd == null || cmd.equals("exit")) {
						break;
					}
					// Each command is echoed back, as a terminal does, before its reply.
					write(out, cmd + "\r\n");
					if (cmd.equals("enable")) {
						write(out, "Password: ");
						// enabled follows the latest enable attempt, so a wrong password leaves
						// the session at the > prompt.
						enabled = "secret".equals(line(in));
						write(out, enabled ? "\r\nRouter#" : "\r\n% Bad secrets\r\n\r\nRouter>");
					} else if (cmd.equals("show inventory") && enabled) {
						write(out, INVENTORY);
						int c;
						// Reads and discards input up to a space, the pager's continue key, or the
						// end of the stream, then overwrites the pager text with carriage returns
						// and blanks before sending the rest.
						while ((c = in.read()) != ' ' && c >= 0) {
						}
						write(out, "\r         \r" + INVENTORY_REST + "\r\nRouter#");
					} else {
						// The prompt after the error follows the current mode.
						write(out, "% Invalid input\r\n" + (enabled ? "Router#" : "Router>"));
					}
				}
			} catch (Exception e) {
				// the next session starts over
			}
		}
	}
}
