package com.me.opmanager.server.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import org.junit.After;
import org.junit.Test;

/** Devices join the cache by MOID and name; a device added again under a new name replaces the old entry; removal drops both. */
public class DeviceCacheHandlerTest {

	@After
	public void cleanUp() {
		DeviceCacheHandler.getInstance().removeDevice("t3-core-sw");
		DeviceCacheHandler.getInstance().removeDevice("t3-core-sw-renamed");
	}

	private static OpManagerObject device(String name) {
		OpManagerObject o = new OpManagerObject();
		o.setMoID(8301L);
		o.setName(name);
		o.setDisplayName("Core switch");
		o.setCategory("Switch");
		return o;
	}

	@Test
	public void addsReplacesAndRemovesDevices() {
		DeviceCacheHandler cache = DeviceCacheHandler.getInstance();
		cache.addDevice(device("t3-core-sw"));
		assertEquals(Long.valueOf(8301), cache.getDeviceMoID("t3-core-sw"));
		assertEquals("t3-core-sw", cache.getDevice(8301L).getName());

		cache.addDevice(device("t3-core-sw-renamed"));
		assertNull(cache.getDevice("t3-core-sw"));
		assertEquals("t3-core-sw-renamed", cache.getDevice(8301L).getName());

		cache.removeDevice("t3-core-sw-renamed");
		assertNull(cache.getDevice(8301L));
		assertNull(cache.getDeviceMoID("t3-core-sw-renamed"));
	}
}
