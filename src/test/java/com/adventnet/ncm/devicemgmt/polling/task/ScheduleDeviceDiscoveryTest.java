package com.adventnet.ncm.devicemgmt.polling.task;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.client.schedule.ScheduleUtils;
import com.adventnet.ncm.devicemgmt.schedule.NCMPeriodicScheduleUtil;
import com.adventnet.ncm.devicemgmt.utils.LocalSmtp;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.TopoDB;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A device-discovery schedule of an address range (127.0.0.1) comes due: a discovery profile is stored, the
 * range is discovered and the schedule's recipients get a report that lists the range's addresses.
 */
public class ScheduleDeviceDiscoveryTest {

	private LocalSmtp smtp;
	private long user;
	private long login;
	private Long scheduleId;
	/** the last discovery profile before the test's schedule ran */
	private long profilesBefore = Long.MAX_VALUE;
	private NmsService service;
	/** one for the class: discovery keeps the topology it first used */
	private static TopoDB topo;
	private Object previousTopo;

	private static long id(Statement st, String sql) throws Exception {
		try (ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@Before
	public void setUp() throws Exception {
		// the logical groups that discovery applies wait for the topology and poll APIs of the running NmsService
		service = new NmsService();
		service.create(null);
		service.start();
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		if (topo == null) {
			topo = new TopoDB();
		}
		previousTopo = NmsUtil.getAPI("TopoAPI");
		NmsUtil.setAPI("TopoAPI", topo);
		// after the start, which reads the server's own product and mail settings
		NmsUtil.isNCM = true;
		smtp = new LocalSmtp();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			user = id(st, "INSERT INTO AaaUser (USER_ID, FIRST_NAME) SELECT COALESCE(MAX(USER_ID), 0) + 1, 'disc-test' FROM AaaUser RETURNING USER_ID");
			login = id(st, "INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) SELECT COALESCE(MAX(LOGIN_ID), 0) + 1, " + user + ", 'disc-test-user' FROM AaaLogin RETURNING LOGIN_ID");
		}
	}

	@After
	public void tearDown() throws Exception {
		smtp.close();
		if (scheduleId != null) {
			// what deleting the schedule leaves: its mail settings, range, discovery profile and report, run audits
			String instances = "SELECT INSTANCE_ID FROM Task_Input WHERE SCHEDULE_ID = " + scheduleId;
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
				st.execute("DELETE FROM NCM_Email_Task_Input WHERE NCM_INPUT_ID IN (SELECT NCM_INPUT_ID FROM NCMEmailRecipients WHERE INSTANCE_ID IN (" + instances + "))");
				st.execute("DELETE FROM NCMEmailRecipients WHERE INSTANCE_ID IN (" + instances + ")");
				st.execute("DELETE FROM NCMScheduleDiscovery WHERE INSTANCE_ID IN (" + instances + ")");
				st.execute("DELETE FROM NCMDiscoveryReport WHERE PROFILEID IN (SELECT PROFILEID FROM DiscoveryProfile WHERE PROFILEPROPS LIKE '%disc-test-cred%' OR PROFILEID > " + profilesBefore + ")");
				st.execute("DELETE FROM DiscoveryProfile WHERE PROFILEPROPS LIKE '%disc-test-cred%' OR PROFILEID > " + profilesBefore);
				st.execute("DELETE FROM Schedule_Audit WHERE SCHEDULE_ID = " + scheduleId);
			}
			ScheduleUtils.deleteSchedules(new long[] {scheduleId});
			RelationalAPI.getInstance().execute("DELETE FROM TaskEngine_Task t WHERE TASK_NAME = '" + ScheduleDeviceDiscovery.class.getName() + "' AND NOT EXISTS (SELECT 1 FROM Scheduled_Task s WHERE s.TASK_ID = t.TASK_ID)");
		}
		for (String name : new String[] {topo.getNodeNameByIP("127.0.0.1"), topo.getNodeNameByIP("127.0.0.2")}) {
		if (name != null) {
			long moid = topo.getByName(name).getMoID();
			topo.deleteObjectAndSubElements(name);
			// the availability and discovery rows of the discovered device, which the topology keeps
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
				st.execute("DELETE FROM DownTimeStart WHERE ELEMENTID IN (SELECT ELEMENTID FROM AvailabilityElementID WHERE MOID = " + moid + ")");
				st.execute("DELETE FROM AvailabilityElementID WHERE MOID = " + moid);
				st.execute("DELETE FROM OpmDeviceDetails WHERE MOID = " + moid);
			}
		}
		}
		NmsUtil.setAPI("TopoAPI", previousTopo);
		service.stop();
		service.destroy();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM AaaLogin WHERE LOGIN_ID = " + login);
			st.execute("DELETE FROM AaaUser WHERE USER_ID = " + user);
		}
	}

	/** A schedule saved without SNMP profiles discovers its range (127.0.0.2, no agent) without credentials: the host is added. */
	@Test(timeout = 600000)
	public void scheduleWithoutSnmpProfilesDiscoversTheRange() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			profilesBefore = id(st, "SELECT COALESCE(MAX(PROFILEID), 0) FROM DiscoveryProfile");
		}
		HashMap prop = new HashMap();
		prop.put("SCHEDULE_TYPE", "Hourly");
		prop.put("START_DATE", System.currentTimeMillis() + 5000);
		prop.put("TIME_PERIOD", 24L);
		DataObject schedule = NCMPeriodicScheduleUtil.getInstance().createDeviceDiscoverySchedule(null, "disc-test-nocred", "ncm@localhost", new String[] {"noc@localhost"},
				"FromIP=127.0.0.2,ToIP=127.0.0.2", null, prop, login);
		scheduleId = (Long) schedule.getFirstValue("NCMSchedule", "SCHEDULE_ID");
		// done when its address has left the in-progress state of the profile's report
		String report = "SELECT r.STATUS FROM NCMDiscoveryReport r JOIN DiscoveryProfile p ON p.PROFILEID = r.PROFILEID WHERE p.PROFILEID > " + profilesBefore + " AND r.IPADDRESS = '127.0.0.2'";
		String status = null;
		for (int i = 0; i < 600 && (status == null || status.startsWith("0_")); i++, Thread.sleep(200)) {
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(report)) {
				status = rs.next() ? rs.getString(1) : null;
			}
		}
		String name = topo.getNodeNameByIP("127.0.0.2");
		assertNotNull("the range's host was not added", name == null ? null : topo.getByName(name));
	}

	@Test(timeout = 600000)
	public void discoveryOfTheRangeIsMailed() throws Exception {
		HashMap prop = new HashMap();
		prop.put("SCHEDULE_TYPE", "Hourly");
		// late enough that storing the schedule on a busy machine does not pass it (the next run would be a day later)
		prop.put("START_DATE", System.currentTimeMillis() + 5000);
		prop.put("TIME_PERIOD", 24L);
		DataObject schedule = NCMPeriodicScheduleUtil.getInstance().createDeviceDiscoverySchedule(null, "disc-test", "ncm@localhost", new String[] {"noc@localhost"},
				"FromIP=127.0.0.1,ToIP=127.0.0.1", "disc-test-cred", prop, login);
		scheduleId = (Long) schedule.getFirstValue("NCMSchedule", "SCHEDULE_ID");

		// the discovery of the schedule's profile is done when its address has left the in-progress state; the report is
		// mailed right after it
		String report = "SELECT r.STATUS FROM NCMDiscoveryReport r JOIN DiscoveryProfile p ON p.PROFILEID = r.PROFILEID"
				+ " WHERE p.PROFILEPROPS LIKE '%disc-test-cred%' AND r.IPADDRESS = '127.0.0.1'";
		for (String status = null; status == null || status.startsWith("0_"); Thread.sleep(200)) {
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(report)) {
				status = rs.next() ? rs.getString(1) : null;
			}
		}
		String mail = smtp.mails.poll(60, TimeUnit.SECONDS);
		assertNotNull("no discovery report mailed", mail);
		// the body as sent (quoted-printable)
		mail = mail.replace("=\n", "").replace("=3D", "=");
		assertTrue(mail, mail.contains("RCPT TO:<noc@localhost>") && mail.contains("Subject: Device Discovery: disc-test")
				&& mail.contains("Device Discovery Schedule Notification") && mail.contains("disc-test-user") && mail.contains("<td style='padding-left:5px;'>127.0.0.1</td>"));
	}
}
