package com.calvodex.opmanager.server.layer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import org.junit.Test;

/**
 * One layer-2 discovery run: the first device to report a system name owns it; a second address with the same
 * name makes it ambiguous (dropped for the rest of the run) unless the owner was named from the database or the two
 * addresses are interfaces of one device; the first address of a chassis MAC keeps it; an address is in the run's
 * ranges only inside one of them.
 */
public class Layer2CacheTest {

	@Test
	public void namesAndChassisMacsOfOneRun() {
		long run = 7301L;
		Layer2Cache cache = Layer2Cache.getInstance();
		Map<String, String> names = new HashMap<>();
		Set<String> ambiguous = new HashSet<>();
		Set<String> dbNamed = new HashSet<>();
		dbNamed.add("10.0.0.9");
		cache.setNameIndex(run, names);
		cache.setAmbiguousNames(run, ambiguous);
		cache.setDbNamedIps(run, dbNamed);
		Map<String, ArrayList<String>> intf = new HashMap<>();
		intf.put("10.0.1.1", new ArrayList<>(List.of("10.0.0.1")));
		cache.setIntfIpMapping(intf, null);

		cache.addLiveNameToIndex(run, "core", "10.0.0.1");
		cache.addLiveNameToIndex(run, "core", "10.0.1.1");
		assertEquals("an interface of the same device keeps the owner", "10.0.0.1", names.get("core"));
		cache.addLiveNameToIndex(run, "core", "10.0.0.2");
		assertNull(names.get("core"));
		cache.addLiveNameToIndex(run, "core", "10.0.0.3");
		assertNull("ambiguous for the rest of the run", names.get("core"));

		cache.addLiveNameToIndex(run, "edge", "10.0.0.9");
		cache.addLiveNameToIndex(run, "edge", "10.0.0.5");
		assertEquals("the database name stays", "10.0.0.9", names.get("edge"));
		assertFalse(cache.needsLiveSysName(run, "10.0.0.9"));
		assertTrue(cache.needsLiveSysName(run, "10.0.0.5"));

		Map<String, String> macs = new HashMap<>();
		cache.setChassisMacIndex(run, macs);
		cache.addToChassisMacIndex(run, "001122334455", "10.0.0.1");
		cache.addToChassisMacIndex(run, "001122334455", "10.0.0.2");
		assertEquals("10.0.0.1", macs.get("001122334455"));

		Properties range = new Properties();
		range.setProperty("startIp", "10.0.1.200");
		range.setProperty("endIp", "10.0.2.50");
		cache.setSubnetDeviceList(run, List.of(range));
		assertTrue(cache.isInTheSubnetRange(run, "10.0.1.250"));
		assertTrue(cache.isInTheSubnetRange(run, "10.0.2.7"));
		assertFalse(cache.isInTheSubnetRange(run, "10.0.1.100"));
		assertFalse(cache.isInTheSubnetRange(run, "10.0.2.51"));
		assertFalse(cache.isInTheSubnetRange(run, "not-an-ip"));
	}

	@Test
	public void rangeAcrossTheSecondOctet() {
		long run = 7302L;
		Layer2Cache cache = Layer2Cache.getInstance();
		Properties range = new Properties();
		range.setProperty("startIp", "10.0.0.10");
		range.setProperty("endIp", "10.1.0.5");
		cache.setSubnetDeviceList(run, List.of(range));
		assertTrue(cache.isInTheSubnetRange(run, "10.0.200.1"));
		assertFalse(cache.isInTheSubnetRange(run, "10.1.0.6"));
	}
}
