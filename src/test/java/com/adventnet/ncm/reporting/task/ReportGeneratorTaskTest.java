/*
 * Runs ReportGeneratorTask once for a hardware inventory schedule and checks the CSV it writes.
 * setUp inserts one device with a template, a vendor and a backup state, plus a report row and a
 * recipient row for a fixed instance. It also stores a select query on that device as the
 * instance's polling criteria. The test runs executeSchedule with a Task_Input for that instance
 * and reads schedule_results under a temporary server.home; tearDown deletes the same rows.
 */
package com.adventnet.ncm.reporting.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.taskengine.TaskContext;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A scheduled hardware inventory report: a run writes the inventory of the schedule's devices
 * as CSV under the server's schedule results.
 */
public class ReportGeneratorTaskTest {

	private static final File HOME;

	static {
		try {
			HOME = Files.createTempDirectory("ncm_home").toFile();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		// server.home is set while the class loads, ahead of setUp and the task run, and the test
		// later looks for schedule_results under this directory.
		System.setProperty("server.home", HOME.getAbsolutePath());
	}

	/**
	 * This fixed instance id keys the report, recipient, criteria and audit rows; tearDown deletes
	 * by it.
	 */
	private static final long INSTANCE = 880001L;
	private static long resourceId;
	private static long templateId;
	private static long vendorId;
	private static Long queryId;

	@BeforeClass
	public static void setUp() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// The new device id is one above the current maximum, computed inside the insert, and
			// RETURNING hands it back. The template and vendor inserts return their generated ids
			// the same way.
			ResultSet rs = st.executeQuery("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS, SERIES, MODEL, OSTYPE, OSVERSION) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'inv-core-1', '127.0.0.1', '2900', '2901', 'IOS', '15.1' FROM NCMResource RETURNING RESOURCEID");
			rs.next();
			resourceId = rs.getLong(1);
			rs = st.executeQuery("INSERT INTO NCMDeviceTemplate (TEMPLATENAME) VALUES ('inv-test-template') RETURNING DEVICETEMPLATEID");
			rs.next();
			templateId = rs.getLong(1);
			rs = st.executeQuery("INSERT INTO NCMVendor (VENDORNAME) VALUES ('inv-test-vendor') RETURNING VENDORID");
			rs.next();
			vendorId = rs.getLong(1);
			st.execute("INSERT INTO NCMResourcesInfo (RESOURCEID, DEVICETEMPLATEID) VALUES (" + resourceId + ", " + templateId + ")");
			st.execute("INSERT INTO NCMVendorDevice (DEVICETEMPLATEID, VENDORID) VALUES (" + templateId + ", " + vendorId + ")");
			// A successful Backup operation row for the device.
			st.execute("INSERT INTO NCMOperationStateHolder (RESOURCEID, OPERATIONSTATUS, OPERATIONTYPE) VALUES (" + resourceId + ", 'SUCCESS', 'Backup')");
			// The report row names the hardware inventory report and CSV output for the instance.
			st.execute("INSERT INTO NCMScheduleRT (INSTANCE_ID, REPORT_NAME, FILE_TYPE) VALUES (" + INSTANCE + ", 'HardwareInventoryReport_RTab', 'CSV')");
			st.execute("INSERT INTO NCMEmailRecipients (INSTANCE_ID) VALUES (" + INSTANCE + ")");
		}
		// The query selects only this device. addSelectQueryIntoDO stores it in the data object
		// and returns the row that holds its QUERYID.
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
		sq.setCriteria(new Criteria(new Column("NCMResource", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
		DataObject dobj = new WritableDataObject();
		Row query = QueryUtil.addSelectQueryIntoDO(sq, dobj);
		Row criteria = new Row("NCMPollingCriteria");
		criteria.set("INSTANCE_ID", INSTANCE);
		// Links the instance to the query, so the schedule's device list is this one device.
		criteria.set("QUERYID", query.get("QUERYID"));
		dobj.addRow(criteria);
		DataAccess.add(dobj);
		// Kept for tearDown, which deletes the stored query by this id.
		queryId = (Long) query.get("QUERYID");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Deletion order is audit and criteria rows, then the stored query, report and
			// recipient rows, then the device, template and vendor.
			st.execute("DELETE FROM Schedule_Audit WHERE INSTANCE_ID = " + INSTANCE);
			st.execute("DELETE FROM NCMPollingCriteria WHERE INSTANCE_ID = " + INSTANCE);
			st.execute("DELETE FROM SelectQuery WHERE QUERYID = " + queryId);
			st.execute("DELETE FROM NCMScheduleRT WHERE INSTANCE_ID = " + INSTANCE);
			st.execute("DELETE FROM NCMEmailRecipients WHERE INSTANCE_ID = " + INSTANCE);
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + resourceId);
			st.execute("DELETE FROM NCMDeviceTemplate WHERE DEVICETEMPLATEID = " + templateId);
			st.execute("DELETE FROM NCMVendor WHERE VENDORID = " + vendorId);
		}
	}

	@Test
	public void runWritesInventoryOfScheduleDevices() throws Exception {
		Row input = new Row("Task_Input");
		input.set("INSTANCE_ID", INSTANCE);
		input.set("SCHEDULE_ID", 880002L);
		// TaskContext takes the schedule id and the Task_Input row; the third argument and the
		// second argument of executeSchedule are null.
		new ReportGeneratorTask().executeSchedule(new TaskContext(880002L, input, null), null);
		File[] files = new File(HOME, "schedule_results").listFiles();
		// Exactly one file is expected, which holds because the temporary home starts with no
		// schedule_results folder.
		assertEquals(1, files.length);
		List<String> lines = Files.readAllLines(files[0].toPath());
		// A header line plus one row for the single device.
		assertEquals(2, lines.size());
		assertTrue(lines.get(1), lines.get(1).startsWith("inv-core-1,127.0.0.1,"));
		// The row must start with name and address, and must hold vendor, series, model, OS type
		// and version in that order.
		assertTrue(lines.get(1), lines.get(1).contains("inv-test-vendor,2900,2901,IOS,15.1"));
	}
}
