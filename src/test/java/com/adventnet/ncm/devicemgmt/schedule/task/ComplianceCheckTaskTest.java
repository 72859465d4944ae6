/*
 * Runs a compliance-check schedule end to end against the database and a local SMTP server, then
 * checks the mailed report and the audit row of the run. setUp inserts one fresh NCMResource row,
 * and runSchedule builds the schedule's device query on that row's id. runSchedule creates an
 * hourly schedule starting five seconds out, waits for a mail and then polls Schedule_Audit joined
 * with NCMScheduleResultAudit until the status starts with COMPLETED. It stores scheduleId for
 * tearDown, which deletes the schedule's dependent rows before the schedule itself; the PDF test
 * resolves the audited report path against the server.home set by the static block.
 */
package com.adventnet.ncm.devicemgmt.schedule.task;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.client.schedule.ScheduleUtils;
import com.adventnet.ncm.devicemgmt.polling.DevicePollingUtils;
import com.adventnet.ncm.devicemgmt.utils.LocalSmtp;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A compliance-check schedule comes due: the engine runs the check on the schedule's devices, the CSV report
 * is mailed to the schedule's recipients and the run is audited with the report's path; a PDF report holds its
 * sections (snapshot chart, device lists, details).
 */
public class ComplianceCheckTaskTest {

	static {
		// server.home is set once, when the class loads; any failure aborts class initialization,
		// so no test runs without the temp home.
		try {
			// The link makes the apiclient tree on the test classpath appear inside the temp home:
			// four getParent calls climb from Report_top.png through ncm, img and fluidicv2 to the
			// apiclient directory.
			java.nio.file.Path home = java.nio.file.Files.createTempDirectory("ncm_home");
			// the report images as the build ships them under the server home
			java.nio.file.Files.createSymbolicLink(home.resolve("apiclient"),
					java.nio.file.Paths.get(ComplianceCheckTaskTest.class.getClassLoader().getResource("apiclient/fluidicv2/img/ncm/Report_top.png").toURI()).getParent().getParent().getParent().getParent());
			System.setProperty("server.home", home.toString());
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Receives the report mail; runSchedule polls its mails queue and tearDown closes it.
	 */
	private LocalSmtp smtp;
	/**
	 * Id of the device row inserted by setUp; tearDown also uses it to remove that device's
	 * operation audits.
	 */
	private long resourceId;
	/**
	 * Boxed so tearDown can tell whether a schedule was made; it stays null if createSchedule
	 * throws before the assignment.
	 */
	private Long scheduleId;

	@Before
	public void setUp() throws Exception {
		smtp = new LocalSmtp();
		// The new id is MAX(RESOURCEID) + 1, or 1 on an empty table through COALESCE (a table
		// whose highest id is 41 gives 42); RETURNING hands it back, which is why the INSERT goes
		// through executeQuery.
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'cc-core-1', '127.0.0.1' FROM NCMResource RETURNING RESOURCEID")) {
			rs.next();
			resourceId = rs.getLong(1);
			st.execute("INSERT INTO NCMResourcesInfo (RESOURCEID) VALUES (" + resourceId + ")");
		}
	}

	@After
	public void tearDown() throws Exception {
		smtp.close();
		// Each delete finds its rows through the schedule's Task_Input instances, child rows
		// first: email task inputs are located through NCMEmailRecipients, and stored SelectQuery
		// rows through NCMPollingCriteria, so those parents must still exist when the children are
		// deleted.
		if (scheduleId != null) {
			// what deleting the schedule leaves: its mail settings, device query, report type, run audits
			String instances = "SELECT INSTANCE_ID FROM Task_Input WHERE SCHEDULE_ID = " + scheduleId;
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
				st.execute("DELETE FROM NCM_Email_Task_Input WHERE NCM_INPUT_ID IN (SELECT NCM_INPUT_ID FROM NCMEmailRecipients WHERE INSTANCE_ID IN (" + instances + "))");
				st.execute("DELETE FROM NCMEmailRecipients WHERE INSTANCE_ID IN (" + instances + ")");
				st.execute("DELETE FROM SelectQuery WHERE QUERYID IN (SELECT QUERYID FROM NCMPollingCriteria WHERE INSTANCE_ID IN (" + instances + "))");
				st.execute("DELETE FROM NCMPollingCriteria WHERE INSTANCE_ID IN (" + instances + ")");
				st.execute("DELETE FROM NCMScheduleRT WHERE INSTANCE_ID IN (" + instances + ")");
				st.execute("DELETE FROM Schedule_Audit WHERE SCHEDULE_ID = " + scheduleId);
			}
			// Runs after the manual deletes, because each of them locates rows through the
			// schedule's Task_Input rows.
			ScheduleUtils.deleteSchedules(new long[] {scheduleId});
		}
		// Only ComplianceCheckTask definitions that no Scheduled_Task row still refers to are
		// removed.
		RelationalAPI.getInstance().execute("DELETE FROM TaskEngine_Task t WHERE TASK_NAME = '" + ComplianceCheckTask.class.getName() + "' AND NOT EXISTS (SELECT 1 FROM Scheduled_Task s WHERE s.TASK_ID = t.TASK_ID)");
		// Runs even when no schedule was made; the device's operation audits are removed before
		// the device row itself.
		RelationalAPI.getInstance().execute("DELETE FROM NCMOperationAudit WHERE RESOURCEID = " + resourceId);
		RelationalAPI.getInstance().execute("DELETE FROM NCMResource WHERE RESOURCEID = " + resourceId);
	}

	/**
	 * Returns the first column of the first row as a string, or null when the query yields no
	 * rows; runSchedule's polling loop depends on that null.
	 */
	private static String value(String sql) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Makes an hourly schedule of the device with the report type, due in 5 s: the mail it sends (null: none) and the audit of its run. */
	private String[] runSchedule(String fileType) throws Exception {
		// The query selects only the setUp device by its id; both selection flags in the map are
		// false next to it.
		SelectQuery devices = new SelectQueryImpl(new Table("NCMResource"));
		devices.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
		devices.setCriteria(new Criteria(new Column("NCMResource", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
		HashMap deviceMap = new HashMap();
		deviceMap.put("IsDeviceGroupSelected", Boolean.FALSE);
		deviceMap.put("IsFileOptionSelected", Boolean.FALSE);
		deviceMap.put("SELECTQUERY", devices);
		HashMap prop = new HashMap();
		prop.put("SCHEDULE_TYPE", "Hourly");
		// START_DATE is in epoch milliseconds, five seconds from now, so the first run comes due
		// soon after creation; with Hourly and TIME_PERIOD 1 the next run is an hour away, beyond
		// the test's waits.
		prop.put("START_DATE", System.currentTimeMillis() + 5000);
		prop.put("TIME_PERIOD", 1L);
		prop.put("RECURRENCE_DETAILS", "every hour");

		// The last argument, CSV or PDF, picks the report file type.
		DataObject schedule = DevicePollingUtils.getInstance().createSchedule(null, "cc-test", "ncm@localhost", new String[] {"noc@localhost"},
				deviceMap, prop, 1L, "Compliance Check", null, null, null, fileType);
		// The id is stored before any waiting, so tearDown cleans up even if the waits below time
		// out.
		scheduleId = (Long) schedule.getFirstValue("NCMSchedule", "SCHEDULE_ID");

		// poll gives null after 30 seconds without mail; the null goes back to the caller instead
		// of failing here.
		String mail = smtp.mails.poll(30, TimeUnit.SECONDS);
		String audit = null;
		// At most 50 polls, 100 ms apart (about 5 s after the mail wait), stop once the value, of
		// the form "STATUS path", starts with COMPLETED; otherwise the last value read, possibly
		// null, is returned.
		for (int i = 0; i < 50 && (audit == null || !audit.startsWith("COMPLETED")); i++) {
			Thread.sleep(100);
			audit = value("SELECT a.AUDIT_STATUS || ' ' || r.FILEPATH FROM NCMScheduleResultAudit r JOIN Schedule_Audit a ON a.AUDIT_ID = r.AUDIT_ID WHERE a.SCHEDULE_ID = " + scheduleId);
		}
		return new String[] {mail, audit};
	}

	@Test
	public void dueScheduleMailsTheReportAndAuditsTheRun() throws Exception {
		// The SMTP transcript must name the recipient, carry the schedule name in the subject and
		// contain a .csv report file name.
		String[] run = runSchedule("CSV");
		String mail = run[0], audit = run[1];
		assertNotNull("no report mailed", mail);
		assertTrue(mail, mail.contains("RCPT TO:<noc@localhost>") && mail.contains("Subject: Compliance Check: cc-test")
				&& mail.contains("ComplianceReport_") && mail.contains(".csv"));
		// The audited path is relative and lies under schedule_results/compliancecheck.
		assertTrue(audit, audit != null && audit.startsWith("COMPLETED schedule_results/compliancecheck/ComplianceReport_") && audit.endsWith(".csv"));
	}

	@Test
	public void pdfReportHoldsItsSections() throws Exception {
		String audit = runSchedule("PDF")[1];
		assertTrue(audit, audit != null && audit.startsWith("COMPLETED schedule_results/compliancecheck/ComplianceReport_") && audit.endsWith(".pdf"));
		// Dropping the "COMPLETED " prefix leaves the report path relative to server.home, the
		// temp directory set by the static block.
		PdfReader reader = new PdfReader(System.getProperty("server.home") + "/" + audit.substring("COMPLETED ".length()));
		StringBuilder text = new StringBuilder();
		// PdfReader numbers pages from 1, so the loop runs up to and including getNumberOfPages.
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
		}
		reader.close();
		// the sections under a header or chart (their images ship with the build): the snapshot chart, the device lists, the details
		for (String section : new String[] {NmsUtil.GetString("ncm.ReportPdfUtil.ComplianceSnapshot"), NmsUtil.GetString("jsp.compliance.PolicyDeviceAssociation.Devices"),
				NmsUtil.GetString("ncm.ReportPdfUtil.ComplianceDetails"), "Host Name : cc-core-1"}) {
			// The section titles are read from the resource strings, so the check follows the
			// bundle's wording; the host-name line shows that the setUp device appears in the
			// details.
			assertTrue(section + " missing:\n" + text, text.toString().contains(section));
		}
	}
}
