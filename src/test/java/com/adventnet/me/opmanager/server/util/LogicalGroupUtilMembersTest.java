/*
 * Sets the per-group element limit to 3, creates four device rows and an empty device group,
 * starts the NMS service and makes three addToGroup calls through the singleton utility, reading
 * the member and alert tables back between them. cleanUp deletes by group name and fixed MOIDs and
 * runs at the start of the test as well as after it.
 */
package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;

import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.util.NmsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * Devices added to a group become its members (and members whose alarms the group follows) once
 * each, and a group may not grow past the configured number of elements.
 */
public class LogicalGroupUtilMembersTest {

	@After
	public void cleanUp() throws Exception {
		// Member and alert rows are deleted through a subquery on the group name, before the group
		// row itself, because the group's id is generated on insert and the test never learns it.
		TestDb.sql("DELETE FROM GroupSettings WHERE PROPNAME = 'ELEMENTS_PER_GROUPCOUNT'",
				"DELETE FROM LOGICALGROUPTODEVICE WHERE GROUPID IN (SELECT GROUPID FROM LOGICALGROUP WHERE NAME = 'lgTestGroup')",
				"DELETE FROM LOGICALGROUPMEMBERTOALERT WHERE GROUPID IN (SELECT GROUPID FROM LOGICALGROUP WHERE NAME = 'lgTestGroup')",
				"DELETE FROM LOGICALGROUP WHERE NAME = 'lgTestGroup'", "DELETE FROM ManagedObject WHERE MOID IN (99009901, 99009902, 99009903, 99009904)");
	}

	@Test
	public void membersAreAddedOnceAndWithinTheLimit() throws Exception {
		// Run first as well, in case an earlier run stopped before its after-hook.
		cleanUp();
		NmsService service = new NmsService();
		service.create(null);
		service.start();
		// The relational API is set only when the started service left none, so one already
		// present is kept.
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		// The limit is stored as the string '3'; the group row gets no id, so the database assigns
		// one.
		TestDb.sql("INSERT INTO GroupSettings (PROPNAME, PROPVAL) VALUES ('ELEMENTS_PER_GROUPCOUNT', '3')",
				"INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME) VALUES (99009901, 'lg-dev1', 'Node', 'lg-dev1'), (99009902, 'lg-dev2', 'Node', 'lg-dev2'),"
						+ " (99009903, 'lg-dev3', 'Node', 'lg-dev3'), (99009904, 'lg-dev4', 'Node', 'lg-dev4')",
				"INSERT INTO LOGICALGROUP (NAME, GROUPTYPE) VALUES ('lgTestGroup', 'device')");
		LogicalGroupUtil groups = LogicalGroupUtil.getInstance();

		// Two devices are added and the call returns 0, leaving one of the three places free.
		assertEquals(0, groups.addToGroup("lgTestGroup", "device", new ArrayList<Long>(Arrays.asList(99009901L, 99009902L)), "LOGICALGROUPTODEVICE"));
		// a member already in the group is not added again
		assertEquals(0, groups.addToGroup("lgTestGroup", "device", new ArrayList<Long>(Arrays.asList(99009902L, 99009903L)), "LOGICALGROUPTODEVICE"));
		// The second call added only 99009903, so the group holds three distinct members with
		// 99009902 once.
		List<String> members = TestDb.rows("SELECT MOID FROM LOGICALGROUPTODEVICE WHERE GROUPID IN (SELECT GROUPID FROM LOGICALGROUP WHERE NAME = 'lgTestGroup') ORDER BY MOID");
		assertEquals(List.of("99009901", "99009902", "99009903"), members);
		// There is one alert row for each member, three in all.
		assertEquals(3, TestDb.rows("SELECT MEMBERID FROM LOGICALGROUPMEMBERTOALERT WHERE GROUPID IN (SELECT GROUPID FROM LOGICALGROUP WHERE NAME = 'lgTestGroup')").size());
		// a fourth element is more than the group may hold
		assertEquals(7507, groups.addToGroup("lgTestGroup", "device", new ArrayList<Long>(Arrays.asList(99009904L)), "LOGICALGROUPTODEVICE"));
		// The refused call returned 7507 and added no member, so the count is still three.
		assertEquals(3, TestDb.rows("SELECT MOID FROM LOGICALGROUPTODEVICE WHERE GROUPID IN (SELECT GROUPID FROM LOGICALGROUP WHERE NAME = 'lgTestGroup')").size());
	}
}
