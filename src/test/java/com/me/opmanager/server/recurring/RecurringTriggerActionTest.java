/*
 * Checks that a recurring trigger resends its profile's mail for an alarm that is still
 * unacknowledged. An SMTP responder on a loopback port, run by a daemon thread, queues each mail
 * it receives. setUp points mail server entry 1 at that responder, inserts a device, its group,
 * two alarms and an email profile tied to the group by a criterion, reloads the rules, and swaps
 * in a freshly loaded AlertAPIImpl. tearDown undoes these in turn, restoring the previous AlertAPI
 * and closing the socket, which ends the responder's loop.
 */
package com.me.opmanager.server.recurring;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.util.CriteriaUtil;
import com.adventnet.nms.alertdb.AlertAPIImpl;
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
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A recurring trigger mails the profile again for an unacknowledged alarm of a group member, and not once it is acknowledged. */
public class RecurringTriggerActionTest {

	private ServerSocket smtp;
	/**
	 * Each connection's collected envelope and data lines, filled by serveSmtp and polled by the
	 * test.
	 */
	private final LinkedBlockingQueue<String> mails = new LinkedBlockingQueue<>();
	private long profileId;
	/**
	 * The AlertAPI in place before setUp, put back in tearDown.
	 */
	private Object oldAlertApi;

	@Before
	public void setUp() throws Exception {
		// Port 0 picks a free port, which is then handed to the mail settings.
		smtp = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::serveSmtp, "smtp-stand-in");
		// Daemon, so a thread stuck in accept never keeps the JVM alive.
		t.setDaemon(true);
		t.start();
		Properties mail = new Properties();
		mail.setProperty("mailservername", "127.0.0.1");
		mail.setProperty("mailserverport", String.valueOf(smtp.getLocalPort()));
		mail.setProperty("fromemailid", "opm@localhost");
		mail.setProperty("emailid", "admin@localhost");
		NmsUtil.mailServerDetailsHash.put(Integer.valueOf(1), mail);

		RelationalAPI db = RelationalAPI.getInstance();
		// Clears rows left by an earlier run that ended before tearDown.
		cleanUp();
		db.execute("INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME, MANAGED) VALUES (990801, 'recur-dev', 'Router', 'recur-dev', TRUE)");
		db.execute("INSERT INTO TopoObject (NAME, IPADDRESS) VALUES ('recur-dev', '127.0.0.1')");
		db.execute("INSERT INTO Node (NAME) VALUES ('recur-dev')");
		db.execute("INSERT INTO OpManagerObject (NAME, CATEGORY) VALUES ('recur-dev', 'Router')");
		db.execute("INSERT INTO LOGICALGROUP (NAME, GROUPID) VALUES ('recur-group', 990801)");
		db.execute("INSERT INTO LOGICALGROUPTODEVICE (GROUPID, MOID) VALUES (990801, 990801)");
		// Alarm 990801 has WHO 'Unacknowledge' and code CPU HIGH; alarm 990802 has WHO 'admin' and
		// code MEM HIGH.
		db.execute("INSERT INTO Alert (ID, ENTITY, SOURCE, SEVERITY, MMESSAGE, WHO, ALARMCODE) VALUES "
				+ "(990801, 'recur-dev_cpu', 'recur-dev', 1, 'CPU of recur-dev is high', 'Unacknowledge', 'CPU HIGH'), "
				+ "(990802, 'recur-dev_mem', 'recur-dev', 1, 'Memory of recur-dev is high', 'admin', 'MEM HIGH')");
		try (Connection c = db.getConnection(); Statement st = c.createStatement()) {
			// RETURNING gives the generated id in the same statement, and the properties,
			// association and RecurringObject need that id.
			try (ResultSet rs = st.executeQuery("INSERT INTO NotificationProfile (PROFILENAME, ACTIONNAME, CLASSNAME, ENABLED) VALUES ('recur-test', 'Email', 'com.adventnet.nms.eventdb.SendEmail', TRUE) RETURNING PROFILEID")) {
				rs.next();
				profileId = rs.getLong(1);
			}
			// Subject and message carry $source and $message; the test expects the alarm's message
			// text in the mail.
			st.execute("INSERT INTO NotificationProfileProps (PROFILEID, PROPNAME, PROPVALUE) VALUES (" + profileId + ", 'toAddress', 'noc@localhost'), ("
					+ profileId + ", 'subject', 'Again: $source'), (" + profileId + ", 'message', '$message')");
			long criteriaId;
			try (ResultSet rs = st.executeQuery("INSERT INTO ProfileCriteria (CRITERIANAME, ALARMCODES, SEVERITIES) VALUES ('THRESHOLD', 'CPU HIGH', '1') RETURNING CRITERIAID")) {
				rs.next();
				criteriaId = rs.getLong(1);
			}
			st.execute("INSERT INTO ProfileAssociation (PROFILEID, CRITERIAID, NAME) VALUES (" + profileId + ", " + criteriaId + ", 'recur-group')");
		}
		// Reloads the rules so the new profile and criterion take effect; tearDown reloads again
		// after the rows are gone.
		CriteriaUtil.getInstance().updateRules();
		// Set only when absent, before AlertAPIImpl.load, which runs after it.
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		AlertAPIImpl alerts = new AlertAPIImpl();
		alerts.load();
		oldAlertApi = NmsUtil.getAPI("AlertAPI");
		NmsUtil.setAPI("AlertAPI", alerts);
	}

	@After
	public void tearDown() throws Exception {
		NmsUtil.setAPI("AlertAPI", oldAlertApi);
		cleanUp();
		CriteriaUtil.getInstance().updateRules();
		NmsUtil.mailServerDetailsHash.remove(Integer.valueOf(1));
		smtp.close();
	}

	private static void cleanUp() throws Exception {
		RelationalAPI db = RelationalAPI.getInstance();
		// Runs first, because the criteria are found through their association rows.
		db.execute("DELETE FROM ProfileCriteria WHERE CRITERIAID IN (SELECT CRITERIAID FROM ProfileAssociation WHERE NAME = 'recur-group')");
		db.execute("DELETE FROM SystemLog WHERE MOID = 990801");
		db.execute("DELETE FROM NotificationProfile WHERE PROFILENAME = 'recur-test'");
		db.execute("DELETE FROM Alert WHERE ID IN (990801, 990802)");
		db.execute("DELETE FROM LOGICALGROUPTODEVICE WHERE GROUPID = 990801");
		db.execute("DELETE FROM LOGICALGROUP WHERE NAME = 'recur-group'");
		// Reverse of the insert order in setUp.
		for (String table : new String[] {"OpManagerObject", "Node", "TopoObject", "ManagedObject"}) {
			db.execute("DELETE FROM " + table + " WHERE NAME = 'recur-dev'");
		}
	}

	@Test
	public void unacknowledgedAlarmIsNotifiedAgainAndStaysScheduled() throws Exception {
		RecurringObject ro = new RecurringObject("recur-990801", "recur-dev_cpu", Long.valueOf(profileId), Arrays.asList("1", "2"), true, null, 60000L, 0L);
		// The trigger reports that it stays scheduled, and within 10 seconds a mail must reach the
		// profile's address carrying the CPU alarm's message.
		assertTrue(new RecurringTriggerAction(ro).call().isReschedule());
		String mail = mails.poll(10, TimeUnit.SECONDS);
		assertTrue(mail, mail != null && mail.contains("RCPT TO:<noc@localhost>") && mail.contains("CPU of recur-dev is high"));

		// an acknowledged alarm is not notified again
		new RecurringTriggerAction(new RecurringObject("recur-990802", "recur-dev_mem", Long.valueOf(profileId), Arrays.asList("1"), true, null, 60000L, 0L)).call();
		// Nothing must arrive within 2 seconds for the alarm that is acknowledged by admin.
		assertNull(mails.poll(2, TimeUnit.SECONDS));
	}

	/** Just enough SMTP to take one mail: every command is accepted, the envelope and the data are kept. */
	private void serveSmtp() {
		// Closing the socket in tearDown makes accept throw, and the catch below lets this check
		// end the loop.
		while (!smtp.isClosed()) {
			try (Socket s = smtp.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
				StringBuilder mail = new StringBuilder();
				// Greeting sent before reading, as an SMTP client waits for it.
				out.print("220 localhost\r\n");
				out.flush();
				String line;
				boolean data = false;
				// Reads until QUIT or until the client closes the connection; either way the mail
				// is queued below.
				while ((line = in.readLine()) != null) {
					if (data) {
						// A lone dot ends the data, and the reply accepts the message.
						if (line.equals(".")) {
							data = false;
							out.print("250 ok\r\n");
						} else {
							mail.append(line).append('\n');
						}
					} else if (line.toUpperCase().startsWith("DATA")) {
						data = true;
						out.print("354 go on\r\n");
					} else if (line.toUpperCase().startsWith("QUIT")) {
						out.print("221 bye\r\n");
						out.flush();
						break;
					} else {
						// Commands outside the data, such as RCPT TO, are kept too, so the test
						// can check the recipient.
						mail.append(line).append('\n');
						out.print("250 ok\r\n");
					}
					out.flush();
				}
				// Queued once per connection, including one that ended without any DATA.
				mails.add(mail.toString());
			} catch (Exception e) {
				// closed at the end of the test
			}
		}
	}
}
