package com.adventnet.me.opmanager.operations.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The patch step that moves the export-configuration schedule onto select query ids: a device
 * group input becomes the group's query id, a device query by IP address becomes one by resource id.
 */
public class NCMPatchPostProcessTest {

	/**
	 * QUERYID of the stored address query, read after it is added. It is written into the
	 * ASSOCIATED_DEVICES input, used to reload the query in the test, and deleted in removeRows.
	 */
	private long deviceQueryId;

	@Before
	public void exportSchedule() throws Exception {
		SelectQuery byAddress = new SelectQueryImpl(new Table("NCMResource"));
		byAddress.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
		byAddress.setCriteria(new Criteria(new Column("NCMResource", "ADDRESS"), new String[] { "127.0.0.1" }, QueryConstants.IN));
		DataObject dobj = new WritableDataObject();
		Row query = QueryUtil.addSelectQueryIntoDO(byAddress, dobj);
		DataAccess.add(dobj);
		deviceQueryId = (Long) query.get("QUERYID");
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Deletes run before the inserts so leftovers from an interrupted earlier run cannot
			// collide with them. Only 9101 has the address the stored criteria names, so 9102 is
			// the resource that must stay out of the rewritten query.
			for (String s : new String[] { "DELETE FROM Task_Input WHERE INSTANCE_ID = 9101",
					"DELETE FROM TaskEngine_Task WHERE TASK_NAME = 'ExportConfigurationWF'", "DELETE FROM NCMDeviceGroup WHERE DEVICE_GROUP_ID = 9101",
					"DELETE FROM NCMResource WHERE RESOURCEID IN (9101, 9102)",
					"INSERT INTO TaskEngine_Task (TASK_ID, TASK_NAME) VALUES (9101, 'ExportConfigurationWF')",
					"INSERT INTO Task_Input (INSTANCE_ID, TASK_ID) VALUES (9101, 9101)",
					"INSERT INTO NCMDeviceGroup (DEVICE_GROUP_ID, DEVICE_GROUP_NAME, SELECTQUERYID) VALUES (9101, 'Core switches', 77)",
					"INSERT INTO NCMResource (RESOURCEID, ADDRESS) VALUES (9101, '127.0.0.1'), (9102, '127.0.0.2')",
					"INSERT INTO Default_Task_Input (INSTANCE_ID, VARIABLE_NAME, VARIABLE_VALUE) VALUES (9101, 'ASSOCIATED_DG', 'Core switches'), (9101, 'ASSOCIATED_DEVICES', '" + deviceQueryId + "')" }) {
				st.execute(s);
			}
		}
	}

	@After
	public void removeRows() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Default_Task_Input and SelectQuery are cleared here as well, since the setup adds
			// rows to both.
			for (String s : new String[] { "DELETE FROM Default_Task_Input WHERE INSTANCE_ID = 9101", "DELETE FROM Task_Input WHERE INSTANCE_ID = 9101",
					"DELETE FROM TaskEngine_Task WHERE TASK_ID = 9101", "DELETE FROM NCMDeviceGroup WHERE DEVICE_GROUP_ID = 9101",
					"DELETE FROM NCMResource WHERE RESOURCEID IN (9101, 9102)", "DELETE FROM SelectQuery WHERE QUERYID = " + deviceQueryId }) {
				st.execute(s);
			}
		}
	}

	@Test
	public void exportScheduleMovesToQueryIds() throws Exception {
		NCMPatchPostProcess.getInstance().updateConfigExportEntries();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT VARIABLE_VALUE FROM Default_Task_Input WHERE INSTANCE_ID = 9101 AND VARIABLE_NAME = 'ASSOCIATED_DG'")) {
			rs.next();
			// 77 is the SELECTQUERYID of the group named in ASSOCIATED_DG, so the group name has
			// been replaced by its query id.
			assertEquals("77", rs.getString(1));
		}
		Criteria criteria = QueryUtil.getSelectQuery(deviceQueryId).getCriteria();
		assertEquals("RESOURCEID", criteria.getColumn().getColumnName());
		assertArrayEquals(new Long[] { 9101L }, (Object[]) criteria.getValue());
	}
}
