package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;

import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.util.NmsUtil;

import java.util.Arrays;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * When a group starts to be synced to the probes, its subgroups that were not synced yet (at any
 * depth) take the new sync status too; a subgroup already synced keeps its own.
 */
public class LogicalGroupSyncUtilTest {

	@After
	public void cleanUp() throws Exception {
		for (long id = 990121; id <= 990124; id++) {
			OpmanagerLogicalGroupCache.getInstance().deletegroupIDFromCache(id);
		}
		TestDb.sql("DELETE FROM LOGICALGROUPTOSUBGROUP WHERE GROUPID IN (990121, 990122)",
				"DELETE FROM LOGICALGROUP WHERE GROUPID IN (990121, 990122, 990123, 990124)",
				"DELETE FROM ManagedObject WHERE MOID IN (990121, 990122, 990123, 990124)", "DELETE FROM PolledData WHERE ID = 990121");
	}

	@Test
	public void unsyncedSubgroupsTakeTheSyncStatus() throws Exception {
		cleanUp();
		NmsService service = new NmsService();
		service.create(null);
		service.start();
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		String[][] groups = {{"990121", "lgs990-top"}, {"990122", "lgs990-mid-1"}, {"990123", "lgs990-leaf-1"}, {"990124", "lgs990-synced-1"}};
		for (String[] g : groups) {
			TestDb.sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME, POLLINTERVAL) VALUES (" + g[0] + ", '" + g[1] + "', 'LogicalGroup', '" + g[1] + "', 300)",
					"INSERT INTO LOGICALGROUP (NAME, GROUPID, GROUPTYPE, SYNCSTATUS) VALUES ('" + g[1] + "', " + g[0] + ", 'device', " + (g[0].equals("990124") ? 2 : 0) + ")");
			// the sync status of a group is read from the group cache
			Properties cached = new Properties();
			cached.put("groupName", g[1]);
			cached.put("syncStatus", g[0].equals("990124") ? 2 : 0);
			OpmanagerLogicalGroupCache.getInstance().addGroupPropsCache(Long.valueOf(g[0]), cached);
		}
		// (the group's details are read joined with the poll table, which has at least this row)
		TestDb.sql("INSERT INTO PolledData (ID, NAME, AGENT, OID, PARENTOBJ) VALUES (990121, 'lgs990-poll', 'lgs990-top', '.1', 'lgs990-top')");
		TestDb.sql("INSERT INTO LOGICALGROUPTOSUBGROUP (GROUPID, MOID) VALUES (990121, 990122), (990122, 990123), (990121, 990124)");

		LogicalGroupSyncUtil.getInstance().initiateSyncToSubGroups("lgs990-top", 1);

		assertEquals(Arrays.asList("lgs990-leaf-1|1", "lgs990-mid-1|1", "lgs990-synced-1|2", "lgs990-top|0"),
				TestDb.rows("SELECT NAME, SYNCSTATUS FROM LOGICALGROUP WHERE GROUPID BETWEEN 990121 AND 990124 ORDER BY NAME"));
		assertEquals(1, LogicalGroupSyncUtil.getInstance().getGroupSyncStatus("lgs990-leaf-1"));
	}
}
