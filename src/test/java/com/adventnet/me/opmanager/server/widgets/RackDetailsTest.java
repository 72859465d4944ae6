package com.adventnet.me.opmanager.server.widgets;

import static org.junit.Assert.assertEquals;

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
				"DELETE FROM RackObject WHERE NAME = 'rackTest-r1'", "DELETE FROM ManagedObject WHERE NAME LIKE 'rackTest%'");
	}

	@Test
	public void freeUnitsAndDeviceCountPerRack() throws Exception {
		cleanUp();
		TestDb.sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME) VALUES (964001, 'rackTest-r1', 'Rack', 'Rack One'), (964002, 'rackTest-d1', 'Node', 'd1'), (964003, 'rackTest-d2', 'Node', 'd2')",
				"INSERT INTO RackObject (NAME, RACKLENGTH, RACKBREADTH, RACKNUMBERING, RACKORIENTATION, POWERCAPACITY, TEMPERATURECAPACITY) VALUES ('rackTest-r1', 42, 19, 'TopDown', 'Front', 5000, 30)",
				"INSERT INTO RackToDeviceMap (RACKMOID, DEVICEMOID, UNITSIZE) VALUES (964001, 964002, 2), (964001, 964003, 4)",
				"INSERT INTO RackPeripherals (RACKMOID, NAME, UNITSIZE) VALUES (964001, 'patch panel', 1)");
		WidgetParams params = new WidgetParams();
		params.reportID = -964L;
		List<Map<String, String>> racks = new RackDetails().getViewData(params);
		Map<String, String> rack = racks.stream().filter(r -> "rackTest-r1".equals(r.get("name"))).findFirst().get();
		assertEquals("35", rack.get("AvailableCapacity"));
		assertEquals("2", rack.get("DevicesCount"));
		assertEquals("964001", rack.get("moid"));
	}
}
