/*
 * Exercises Layer2DBHandler and Layer2Util directly against the database and their per-map caches.
 * One test stores a map with its address range and protocol list through one DataObject, reads
 * them back, and checks range membership after clearing the map's cache. Another fills a map's run
 * cache and checks that removeElems keeps only addresses not yet settled. The last stores two
 * level-1 neighbour rows, one without an address, and checks which are returned as next-level
 * devices.
 */
package com.calvodex.opmanager.server.layer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.WritableDataObject;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import org.junit.Test;

/**
 * A range map stored with its address range: the run cache loads the range from the database on
 * first use and polls only the neighbours inside it.
 */
public class Layer2MapRangeTest {

	@Test
	public void storedRangeDecidesWhichNeighboursArePolled() throws Exception {
		// Removes a map of the same name left by an earlier run, so the add below starts clean.
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM Layer2Configuration WHERE MAPNAME = 'L2RangeTest'");
		}
		Layer2DBHandler db = Layer2DBHandler.getInstance();
		// Returns the new map id; the last argument is read back as the mapType "2" below.
		long mapId = db.addLayer2Configuration("L2RangeTest", "127.0.0.1", 24, false, false, false, "2");
		DataObject dObj = new WritableDataObject();
		assertTrue(db.addSubnetConfiguration(mapId, "127.0.0.1", "127.0.0.20", "255.255.255.0", dObj));
		// Start after end is refused; it uses its own DataObject, so nothing from it joins the
		// rows added below.
		assertFalse("a reversed range is refused", db.addSubnetConfiguration(mapId, "127.0.0.9", "127.0.0.2", null, new WritableDataObject()));
		assertTrue(db.addDiscoveryProtocolMapping(mapId, "2,5,9", dObj));
		DataAccess.add(dObj);

		assertEquals(mapId, db.getMapId("L2RangeTest"));
		assertEquals("2", db.getLayer2ConfigurationProps(mapId).get("mapType"));
		assertEquals("the unknown protocol 9 is dropped", java.util.Arrays.asList(2, 5), db.getLayer2DiscoveryProtocols(mapId));

		Layer2Util l2 = Layer2Util.getInstance();
		// Without this, a cache left from an earlier use of the id could answer instead of the
		// stored range.
		l2.clearCache(mapId);
		assertTrue(l2.isDeviceAvailableInSubnet(mapId, "127.0.0.20"));
		assertFalse(l2.isDeviceAvailableInSubnet(mapId, "127.0.0.21"));
		assertFalse(l2.isInTheSubnetRange(mapId, "switch-a"));

		db.deleteLayer2Map(mapId);
		assertEquals(-1, db.getMapId("L2RangeTest"));
	}

	@Test
	public void nextLevelSkipsWhatTheRunAlreadySettled() {
		// An id with no stored map; only the in-memory run cache is used.
		long mapId = 987654L;
		Layer2Util l2 = Layer2Util.getInstance();
		l2.clearCache(mapId);
		l2.initializeCache(mapId);
		l2.addCompletedList(mapId, new HashSet<>(Arrays.asList("127.0.0.2")));
		l2.setDeviceNotReachable(mapId, "127.0.0.3");
		l2.setMultipleIPAddress(mapId, "127.0.0.4");
		Properties routerIntf = new Properties();
		routerIntf.setProperty("127.0.0.5", "127.0.0.1");
		l2.setRouterIntfProps(mapId, routerIntf);

		// Each of .2 to .5 is left out for a different reason (completed, unreachable, multiple
		// address, router interface), so only .6 remains.
		assertEquals(new HashSet<>(Arrays.asList("127.0.0.6")),
				l2.removeElems(mapId, new HashSet<>(Arrays.asList("127.0.0.2", "127.0.0.3", "127.0.0.4", "127.0.0.5", "127.0.0.6")), new HashSet<>()));
		l2.clearCache(mapId);
	}

	@Test
	public void neighbourWithoutAddressIsNotPolledNext() throws Exception {
		long mapId = 987655L;
		Layer2DBHandler db = Layer2DBHandler.getInstance();
		// Clears rows of this id first, in case an earlier run left some.
		db.deleteLayer2Entries(mapId);
		Map withAddress = new HashMap();
		withAddress.put("mapId", mapId);
		withAddress.put("level", 1);
		withAddress.put("deviceAddress", "10.9.0.1");
		withAddress.put("ifIndex", "1");
		withAddress.put("endNodeAddress", "10.9.0.2");
		// Copy of the first neighbour without endNodeAddress and on ifIndex 2, so the two rows
		// differ only in those fields.
		Map withoutAddress = new HashMap(withAddress);
		withoutAddress.remove("endNodeAddress");
		withoutAddress.put("ifIndex", "2");
		DataObject dObj = new WritableDataObject();
		db.updateCacheToDO(Arrays.asList((Map) withAddress, withoutAddress), 2, null, dObj);
		db.addDOToDB(dObj);
		try {
			// Only the neighbour that has an address is returned for level 1.
			assertEquals(new HashSet<>(Arrays.asList("10.9.0.2")), db.getNextLevelDevices(mapId, 1));
		} finally {
			db.deleteLayer2Entries(mapId);
		}
	}
}
