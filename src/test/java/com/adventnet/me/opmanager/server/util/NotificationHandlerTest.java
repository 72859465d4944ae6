/*
 * Runs a minimal SMTP server on a loopback port in a daemon thread, points mail server entry 1 at
 * it, and seeds two devices, a group holding only the first, and an enabled e-mail profile whose
 * criteria match DEVICE DOWN at severity 1 for that group. The test asks the singleton handler
 * which profiles an alert matches, sends one notification, then waits on a queue for the mail the
 * server thread captured and checks the SystemLog row. Setup reloads the cached criteria rules
 * after writing them and teardown reloads them after deleting, so the rules follow the database.
 */
package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.NotificationFilter;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.util.NmsUtil;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** An alarm finds the mail profile of the group its device is in, and the mail goes out to a local SMTP stand-in. */
public class NotificationHandlerTest {

	/**
	 * Closed in tearDown, which makes the blocked accept throw and ends the serving loop.
	 */
	private ServerSocket smtp;
	/**
	 * Filled by the server thread and read by the test; its blocking poll lets the test wait for a
	 * mail sent on another thread.
	 */
	private final LinkedBlockingQueue<String> mails = new LinkedBlockingQueue<>();
	/**
	 * The profile id is generated by the database and read back, then used for the profile
	 * properties, the association and the log lookup.
	 */
	private long profileId;

	@Before
	public void setUp() throws Exception {
		// Backlog 5, bound to loopback; port 0 picks a free port, which is then written into the
		// mail settings.
		smtp = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::serveSmtp, "smtp-stand-in");
		// A daemon thread blocked in accept does not keep the JVM running after the tests.
		t.setDaemon(true);
		t.start();
		Properties mail = new Properties();
		mail.setProperty("mailservername", "127.0.0.1");
		mail.setProperty("mailserverport", String.valueOf(smtp.getLocalPort()));
		mail.setProperty("fromemailid", "opm@localhost");
		mail.setProperty("emailid", "admin@localhost");
		// Entry 1 overwrites any existing mail server details and is removed again in tearDown.
		NmsUtil.mailServerDetailsHash.put(Integer.valueOf(1), mail);

		RelationalAPI db = RelationalAPI.getInstance();
		// Clears rows of an earlier run before the fixed MOIDs are inserted again.
		cleanUp();
		db.execute("INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME, MANAGED) VALUES (990001, 'notif-dev1', 'Router', 'notif-dev1', TRUE), (990002, 'notif-dev2', 'Router', 'notif-dev2', TRUE)");
		db.execute("INSERT INTO LOGICALGROUP (NAME, GROUPID) VALUES ('notif-group', 990001)");
		db.execute("INSERT INTO LOGICALGROUPTODEVICE (GROUPID, MOID) VALUES (990001, 990001)");
		try (Connection c = db.getConnection(); Statement st = c.createStatement()) {
			// RETURNING makes the INSERT yield a result set, so it is run with executeQuery and
			// rs.next must be called before the id is read.
			try (ResultSet rs = st.executeQuery("INSERT INTO NotificationProfile (PROFILENAME, ACTIONNAME, CLASSNAME, ENABLED) VALUES ('notif-test', 'Email', 'com.adventnet.nms.eventdb.SendEmail', TRUE) RETURNING PROFILEID")) {
				rs.next();
				profileId = rs.getLong(1);
			}
			// $source and $message are filled from the alert, so the subject should read Down:
			// notif-dev1 and the body should carry the alert message.
			st.execute("INSERT INTO NotificationProfileProps (PROFILEID, PROPNAME, PROPVALUE) VALUES (" + profileId + ", 'toAddress', 'noc@localhost'), ("
					+ profileId + ", 'subject', 'Down: $source'), (" + profileId + ", 'message', '$message')");
			long criteriaId;
			// The criteria match the alarm code DEVICE DOWN at severity 1 only.
			try (ResultSet rs = st.executeQuery("INSERT INTO ProfileCriteria (CRITERIANAME, ALARMCODES, SEVERITIES) VALUES ('DEVICE', 'DEVICE DOWN', '1') RETURNING CRITERIAID")) {
				rs.next();
				criteriaId = rs.getLong(1);
			}
			// The profile is associated with the group by name, not with a device.
			st.execute("INSERT INTO ProfileAssociation (PROFILEID, CRITERIAID, NAME) VALUES (" + profileId + ", " + criteriaId + ", 'notif-group')");
		}
		// Reloads the cached rules so the handler sees the criteria just inserted.
		CriteriaUtil.getInstance().updateRules();
	}

	@After
	public void tearDown() throws Exception {
		cleanUp();
		CriteriaUtil.getInstance().updateRules();
		NmsUtil.mailServerDetailsHash.remove(Integer.valueOf(1));
		smtp.close();
	}

	private static void cleanUp() throws Exception {
		RelationalAPI db = RelationalAPI.getInstance();
		// Finds the criteria through ProfileAssociation by group name, so it needs the association
		// rows to be present.
		db.execute("DELETE FROM ProfileCriteria WHERE CRITERIAID IN (SELECT CRITERIAID FROM ProfileAssociation WHERE NAME = 'notif-group')");
		// Removes the log rows written by notify for either device.
		db.execute("DELETE FROM SystemLog WHERE MOID IN (990001, 990002)");
		db.execute("DELETE FROM NotificationProfile WHERE PROFILENAME = 'notif-test'");
		// Member rows are deleted before their group.
		db.execute("DELETE FROM LOGICALGROUPTODEVICE WHERE GROUPID = 990001");
		db.execute("DELETE FROM LOGICALGROUP WHERE NAME = 'notif-group'");
		db.execute("DELETE FROM ManagedObject WHERE MOID IN (990001, 990002)");
	}

	/**
	 * The entity is the source followed by _status, which the log check reads back; severity 1
	 * matches the criteria and 3 does not.
	 */
	private static Alert alert(String source, int severity) {
		Alert a = new Alert();
		a.setSource(source);
		a.setEntity(source + "_status");
		a.setSeverity(severity);
		a.setMessage(source + " is not responding");
		a.setUserProperty("ALARMCODE", "DEVICE DOWN");
		return a;
	}

	@Test
	public void downAlarmOfAGroupMemberIsMailedAndLogged() throws Exception {
		NotificationHandler handler = NotificationHandler.getInstance();
		String id = String.valueOf(profileId);
		// Profile ids come back as strings in a Vector.
		Vector profiles = handler.getAssociatedProfile(alert("notif-dev1", 1));
		assertEquals(1, profiles.size());
		assertEquals(id, profiles.get(0));
		// a device outside the group, or a lesser severity, triggers nothing
		assertTrue(handler.getAssociatedProfile(alert("notif-dev2", 1)).isEmpty());
		assertTrue(handler.getAssociatedProfile(alert("notif-dev1", 3)).isEmpty());

		// The mail is captured on the server thread, so the test waits on the queue instead of
		// reading a result at once.
		handler.notify(NotificationFilter.getInstance().getFilterAction(id), id, alert("notif-dev1", 1));
		// Waits up to 10 s and gets null on timeout, which the next assertion rejects.
		String mail = mails.poll(10, TimeUnit.SECONDS);
		// RCPT TO is present because the server keeps every command line outside DATA in the same
		// buffer as the message.
		assertTrue(mail, mail != null && mail.contains("RCPT TO:<noc@localhost>") && mail.contains("Subject: Down: notif-dev1")
				&& mail.contains("notif-dev1 is not responding"));
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT TYPE, LOGENTITY FROM SystemLog WHERE MOID = 990001 AND TRIGGERID = " + profileId)) {
			assertTrue(rs.next());
			// The log row's type must equal the info level from LogVariables.
			assertEquals(LogVariables.getInstance().info, rs.getInt(1));
			assertEquals("notif-dev1_status", rs.getString(2));
		}

		// once the device leaves the group, the profile no longer covers it
		RelationalAPI.getInstance().execute("DELETE FROM LOGICALGROUPTODEVICE WHERE GROUPID = 990001");
		// The member row was removed straight from the database, and the check must now return
		// false.
		assertFalse(handler.checkIfDeviceStillBelongsToAssociatedGroup(Long.valueOf(profileId), alert("notif-dev1", 1)));
	}

	/** Just enough SMTP to take one mail: every command is accepted, the envelope and the data are kept. */
	private void serveSmtp() {
		// Serves one connection at a time; closing the socket makes accept throw, the catch below
		// swallows it and the loop condition ends the thread.
		while (!smtp.isClosed()) {
			try (Socket s = smtp.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
				StringBuilder mail = new StringBuilder();
				// An SMTP client waits for this greeting before sending its first command.
				out.print("220 localhost\r\n");
				out.flush();
				String line;
				boolean data = false;
				while ((line = in.readLine()) != null) {
					if (data) {
						// A lone dot ends the message body; lines are kept as read, so a
						// dot-stuffed line keeps its extra dot.
						if (line.equals(".")) {
							data = false;
							out.print("250 ok\r\n");
						} else {
							mail.append(line).append('\n');
						}
					} else if (line.toUpperCase().startsWith("DATA")) {
						// Lines after DATA are stored as message text until the lone dot.
						data = true;
						out.print("354 go on\r\n");
					} else if (line.toUpperCase().startsWith("QUIT")) {
						// Flushed before the break because the flush at the loop's end is skipped.
						out.print("221 bye\r\n");
						out.flush();
						break;
					} else {
						// MAIL FROM, RCPT TO and any other command are recorded and answered 250.
						mail.append(line).append('\n');
						out.print("250 ok\r\n");
					}
					out.flush();
				}
				// One entry per connection, queued after QUIT or when the client closes the
				// stream.
				mails.add(mail.toString());
			} catch (Exception e) {
				// closed at the end of the test
			}
		}
	}
}
