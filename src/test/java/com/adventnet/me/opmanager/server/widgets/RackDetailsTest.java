/*
 * Both tests build one 42-unit rack holding two devices of 2 and 4 units plus a 1-unit peripheral,
 * and read that rack's entry from RackDetails.getViewData. The first test expects every device to
 * be counted. The second adds a user restricted to a business view that holds only one of the
 * devices, and expects the counts to shrink to that device.
 */
package com.adventnet.me.opmanager.server.widgets;

import static org.junit.Assert.assertEquals;

import com.adventnet.me.opmanager.server.util.UserUtil;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import testsupport.TestDb;

/** Each rack with its mounted devices and the units left free after devices and peripherals. */
public class RackDetailsTest {

	@After
	public void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM RackToDeviceMap WHERE RACKMOID = 964001", "DELETE FROM RackPeripherals WHERE RACKMOID = 964001",
				"DELETE FROM RackObject WHERE NAME = 'rackTest-r1'", "DELETE FROM ManagedObject WHERE NAME LIKE 'rackTest%'",
				"DELETE FROM AaaUser WHERE USER_ID = 991401", "DELETE FROM AaaRole WHERE ROLE_ID = 991401",
				"DELETE FROM BusinessViewDetails WHERE ID = 991401", "DELETE FROM GroupTable WHERE NAME = 'rackTest-bv'");
	}

	private void rack() throws Exception {
		// Cleans first so the fixed MOIDs do not clash with rows left by an interrupted run.
		cleanUp();
		TestDb.sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME) VALUES (964001, 'rackTest-r1', 'Rack', 'Rack One'), (964002, 'rackTest-d1', 'Node', 'd1'), (964003, 'rackTest-d2', 'Node', 'd2')",
				"INSERT INTO RackObject (NAME, RACKLENGTH, RACKBREADTH, RACKNUMBERING, RACKORIENTATION, POWERCAPACITY, TEMPERATURECAPACITY) VALUES ('rackTest-r1', 42, 19, 'TopDown', 'Front', 5000, 30)",
				"INSERT INTO RackToDeviceMap (RACKMOID, DEVICEMOID, UNITSIZE) VALUES (964001, 964002, 2), (964001, 964003, 4)",
				"INSERT INTO RackPeripherals (RACKMOID, NAME, UNITSIZE) VALUES (964001, 'patch panel', 1)");
	}

	private static Map<String, String> rackOf(WidgetParams params) throws Exception {
		params.reportID = -964L;
		List<Map<String, String>> racks = new RackDetails().getViewData(params);
		// findFirst().get() throws if the rack is missing from the view data, so the test fails at
		// this point.
		return racks.stream().filter(r -> "rackTest-r1".equals(r.get("name"))).findFirst().get();
	}

	@Test
	public void freeUnitsAndDeviceCountPerRack() throws Exception {
		rack();
		Map<String, String> rack = rackOf(new WidgetParams());
		// 42 units minus 2 + 4 for the devices and 1 for the patch panel leaves 35.
		assertEquals("35", rack.get("AvailableCapacity"));
		assertEquals("2", rack.get("DevicesCount"));
		assertEquals("964001", rack.get("moid"));
	}

	/** A user restricted to business views counts only the rack's devices in the views given to the user's login. */
	@Test
	public void businessViewUserSeesOnlyTheDevicesOfItsViews() throws Exception {
		rack();
		// The role is created only if none named bvRestricted exists. The authorized role takes
		// the lowest ROLE_ID with that name, so the user gets either the existing role or the new
		// one.
		TestDb.sql("INSERT INTO AaaRole (ROLE_ID, NAME) SELECT 991401, 'bvRestricted' WHERE NOT EXISTS (SELECT 1 FROM AaaRole WHERE NAME = 'bvRestricted')",
				"INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (991401, 'rackbv')",
				"INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (991401, 991401, 'rackbv')",
				"INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID) VALUES (991401, 991401)",
				"INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID) SELECT 991401, MIN(ROLE_ID) FROM AaaRole WHERE NAME = 'bvRestricted'",
				"INSERT INTO BusinessViewDetails (ID, NAME, GROUPNAME) VALUES (991401, 'rackTest_bview.netmap', 'rackTest-bv')",
				"INSERT INTO GroupTable (NAME, MEMBERNAME) VALUES ('rackTest-bv', 'rackTest-d1')",
				"INSERT INTO USERTOBUSINESSVIEWMAPPINGS (BV_ID, LOGIN_ID) VALUES (991401, 991401)");
		WidgetParams params = new WidgetParams();
		params.userId = 991401L;
		// The scope flag is computed from the seeded role and view mapping instead of being set by
		// hand.
		params.isBVScopedUser = UserUtil.getInstance().isBVScopedUser(params.userId);
		Map<String, String> rack = rackOf(params);
		assertEquals("1", rack.get("DevicesCount"));
		// Only d1 (2 units) is visible, so 42 - 2 - 1 for the peripheral leaves 39.
		assertEquals("39", rack.get("AvailableCapacity"));
	}
}
