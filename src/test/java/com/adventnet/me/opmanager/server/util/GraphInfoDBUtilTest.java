/*
 * Seeds one group with a monitor row, then passes the dump method a data object holding a new
 * group and a monitor row for group 93999, which is neither among the rows sent nor in the table.
 * The dump must throw, and the join query must then still return only the old group with its
 * graph.
 */
package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** The performance groups sent by the central server replace those of the probe. */
public class GraphInfoDBUtilTest {

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM PERFGROUP WHERE PERFGROUPID IN (93001, 93002)");
	}

	@Test
	public void keepsTheGroupsWhenTheCentralRowsCannotBeAdded() throws Exception {
		// Deleting first clears leftovers of an earlier run, which would otherwise make the
		// inserts fail.
		sql("DELETE FROM PERFGROUP WHERE PERFGROUPID IN (93001, 93002)",
				"INSERT INTO PERFGROUP (PERFGROUPID, PERFGROUPNAME) VALUES (93001, 'h3 old group')",
				"INSERT INTO PERFGROUPTOMONITOR (PERFGROUPID, GRAPHID) VALUES (93001, 5)");
		DataObject data = DataAccess.constructDataObject();
		Row group = new Row("PERFGROUP");
		group.set("PERFGROUPID", 93002L);
		group.set("PERFGROUPNAME", "h3 new group");
		data.addRow(group);
		Row monitor = new Row("PERFGROUPTOMONITOR");
		// The monitor row names a group id that is not in the data object, so this row cannot be
		// added.
		monitor.set("PERFGROUPID", 93999L);
		monitor.set("GRAPHID", 5L);
		data.addRow(monitor);
		try {
			GraphInfoDBUtil.getInstance().dumpPerfGroupDataInProbe(data);
			fail("a monitor row of an unknown group was added");
		} catch (Exception expected) {
			// the group of the monitor row is not among the rows sent
		}
		// An empty result would mean the old group was removed before the add failed; a second row
		// would mean the new group was kept.
		assertEquals(Arrays.asList("93001|h3 old group|5"), rows("SELECT PERFGROUP.PERFGROUPID, PERFGROUPNAME, GRAPHID FROM PERFGROUP"
				+ " JOIN PERFGROUPTOMONITOR ON PERFGROUP.PERFGROUPID = PERFGROUPTOMONITOR.PERFGROUPID WHERE PERFGROUP.PERFGROUPID IN (93001, 93002)"));
	}
}
