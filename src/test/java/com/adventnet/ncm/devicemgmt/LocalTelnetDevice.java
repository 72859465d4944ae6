/*
 * Opens a server socket on a free loopback port and serves it on a daemon thread. Over one
 * connection it inserts the device, its protocol combination, the link between them and six telnet
 * credentials, the chosen port among them. serve handles one session at a time: the login prompts,
 * then a command loop that records each line in commands and answers from replies or with the
 * default text. The TELNET protocol row is reused when present and created otherwise, and close
 * deletes it only when it was created here.
 */
package com.adventnet.ncm.devicemgmt;

import com.adventnet.db.api.RelationalAPI;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A device with a small telnet CLI on 127.0.0.1 (Username/Password login, prompt "Router#"; each
 * command is echoed and answered with "ok: " and the command), and its NCM rows: the device at
 * 127.0.0.1 with TELNET as management protocol and its login. close() removes the rows again.
 */
public class LocalTelnetDevice implements AutoCloseable {

	/** The commands the device received, in order. */
	public final List<String> commands = new CopyOnWriteArrayList<String>();
	/** Output to give for a command instead of "ok: " and the command. */
	public final Map<String, String> replies = new ConcurrentHashMap<String, String>();
	/**
	 * Key computed as the maximum plus one at insert time; close deletes by it.
	 */
	public final long resourceId;
	/**
	 * Free port picked by the system, also stored as the TELNET_RemotePort credential.
	 */
	public final int port;
	private final long protocolId;
	/**
	 * True when no TELNET protocol row existed and the constructor inserted one; only then does
	 * close delete it, so an existing row is left in place.
	 */
	private final boolean addedProtocol;
	private final long combination;
	private final ServerSocket socket;

	public LocalTelnetDevice(String name) throws Exception {
		// Port 0 asks for any free port, with a backlog of 5 pending connections, bound to the
		// loopback interface only.
		socket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		port = socket.getLocalPort();
		// The server thread starts before the rows are written, so a client is accepted as soon as
		// it can read them; as a daemon it never keeps the JVM running.
		Thread t = new Thread(this::serve, "local-telnet-cli");
		t.setDaemon(true);
		t.start();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			resourceId = id(c, "INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, ?, '127.0.0.1' FROM NCMResource RETURNING RESOURCEID", name);
			try (ResultSet rs = st.executeQuery("SELECT PROTOCOLID FROM NCMProtocol WHERE PROTOCOLNAME = 'TELNET'")) {
				// rs.next() both tests whether a row exists and places the cursor for getLong in
				// the reuse branch.
				addedProtocol = !rs.next();
				protocolId = addedProtocol ? id(c, "INSERT INTO NCMProtocol (PROTOCOLNAME) VALUES ('TELNET') RETURNING PROTOCOLID") : rs.getLong(1);
			}
			combination = id(c, "INSERT INTO NCMProtocolCombination (DISPLAYNAME, MANAGEMENTPROTOCOLID) VALUES ('TELNET-TFTP', " + protocolId + ") RETURNING DEVICEPROTOCOLID");
			st.execute("INSERT INTO NCMResourcesProtocol (RESOURCEID, DEVICEPROTOCOLID) VALUES (" + resourceId + ", " + combination + ")");
			// TELNET_Prompt is only the last character of the Router# prompt, and the login and
			// password prompts match, without their trailing space, what serve writes.
			String[][] cred = {{"TELNET_LoginName", "admin"}, {"TELNET_Password", "cisco"}, {"TELNET_Prompt", "#"},
					{"TELNET_RemotePort", String.valueOf(socket.getLocalPort())}, {"TELNET_LoginPrompt", "Username:"}, {"TELNET_PasswordPrompt", "Password:"}};
			for (String[] kv : cred) {
				try (PreparedStatement ps = c.prepareStatement("INSERT INTO NCMResourceCredentials (RESOURCEID, PROTOCOLID, CREDENTIAL_NAME, CREDENTIAL_VALUE) VALUES (?, ?, ?, ?)")) {
					ps.setLong(1, resourceId);
					ps.setLong(2, protocolId);
					ps.setString(3, kv[0]);
					ps.setString(4, kv[1]);
					ps.executeUpdate();
				}
			}
		}
	}

	public static long id(Connection c, String sql, Object... values) throws Exception {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getLong(1);
			}
		}
	}

	@Override
	public void close() throws Exception {
		// Closing the socket makes the blocked accept throw, and the serve loop then ends because
		// isClosed is true.
		socket.close();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Deletes the device row, then the execution and audit rows recorded for it, then the
			// protocol combination.
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + resourceId);
			st.execute("DELETE FROM NCMExecutionInfo WHERE RESOURCEID = " + resourceId);
			st.execute("DELETE FROM NCMOperationAudit WHERE RESOURCEID = " + resourceId);
			st.execute("DELETE FROM NCMProtocolCombination WHERE DEVICEPROTOCOLID = " + combination);
			if (addedProtocol) {
				st.execute("DELETE FROM NCMProtocol WHERE PROTOCOLID = " + protocolId);
			}
		}
	}

	private void serve() {
		// Runs until close; each accepted session is handled to its end before the next is taken,
		// so clients are served one after another.
		while (!socket.isClosed()) {
			try (Socket s = socket.accept()) {
				InputStream in = s.getInputStream();
				OutputStream out = s.getOutputStream();
				write(out, "\r\nUser Access Verification\r\n\r\nUsername: ");
				String user = line(in);
				write(out, "Password: ");
				String pass = line(in);
				// On a wrong login the failure text is sent, and continue leaves the try block,
				// which closes that socket.
				if (!"admin".equals(user) || !"cisco".equals(pass)) {
					write(out, "\r\n% Authentication failed\r\n");
					continue;
				}
				write(out, "\r\nRouter#");
				String cmd;
				// The session ends at end of stream or on exit; exit is neither recorded nor
				// answered.
				while ((cmd = line(in)) != null && !cmd.equals("exit")) {
					commands.add(cmd);
					// Echoes the command as a terminal would, then the reply, then a fresh prompt;
					// for example, a command without a reply entry gets ok: followed by the
					// command.
					write(out, cmd + "\r\n" + replies.getOrDefault(cmd, "ok: " + cmd) + "\r\nRouter#");
				}
			} catch (Exception e) {
				// the next session starts over
			}
		}
	}

	/** Writes the text to the client (ISO-8859-1) at once. */
	public static void write(OutputStream out, String s) throws Exception {
		out.write(s.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	/** The next line the client sent, without its CR/LF; null at the end of the stream. */
	public static String line(InputStream in) throws Exception {
		StringBuilder sb = new StringBuilder();
		int c;
		// Reads one byte at a time, so nothing after the newline is taken from the stream, and
		// maps each byte straight to a char, the same as ISO-8859-1.
		while ((c = in.read()) >= 0) {
			if (c == '\n') {
				return sb.toString();
			}
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		// A last line without a newline is still returned; for example, ab then end of stream
		// gives ab, while end of stream with nothing pending, or only a CR, gives null.
		return sb.length() == 0 ? null : sb.toString();
	}
}
