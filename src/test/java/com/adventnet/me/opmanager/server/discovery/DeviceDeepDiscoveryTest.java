package com.adventnet.me.opmanager.server.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.TopoDB;
import com.adventnet.nms.util.NmsUtil;
import java.util.Arrays;
import org.junit.Test;

/** A device a shallow discovery found, once approved into the queue, is added to the topology and leaves the found devices. */
public class DeviceDeepDiscoveryTest {

	@Test
	public void approvedDeviceIsAddedAndLeavesTheFoundDevices() throws Exception {
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		// the logical groups that discovery applies wait for the topology and poll APIs of the running NmsService
		NmsService service = new NmsService();
		service.create(null);
		service.start();
		RelationalAPI db = RelationalAPI.getInstance();
		for (String table : new String[] {"ManagedObject", "OpManagerObject", "IpAddress", "Node", "TopoObject"}) {
			db.execute("DELETE FROM " + table + " WHERE NAME IN ('dd-test-dev', 'IF-127.0.0.77')");
		}
		db.execute("DELETE FROM ShallowDiscoveredDevices WHERE IPADDRESS = '127.0.0.77'");
		db.execute("INSERT INTO ShallowDiscoveredDevices (PROFILEID, NAME, IPADDRESS, DISPLAYNAME, CATEGORY, TYPE, ISSNMP) VALUES (9901, 'dd-test-dev', '127.0.0.77', 'DD Test', 'Server', 'Unknown', FALSE)");
		TopoDB topo = new TopoDB();
		Object previous = NmsUtil.getAPI("TopoAPI");
		NmsUtil.setAPI("TopoAPI", topo);
		// the device cache, loaded before the device comes, gets it when it is added
		com.me.opmanager.server.cache.DeviceCacheHandler cache = com.me.opmanager.server.cache.DeviceCacheHandler.getInstance();
		DeviceDeepDiscovery deep = new DeviceDeepDiscovery(1);
		try {
			deep.addToDiscoveryQueue(Arrays.asList("127.0.0.77"), 9901L);
			String name = null;
			for (int i = 0; i < 100 && name == null; i++) {
				Thread.sleep(100);
				name = topo.getNodeNameByIP("127.0.0.77");
			}
			assertNotNull(name);
			OpManagerObject dev = (OpManagerObject) topo.getByName(name);
			assertEquals("DD Test", dev.getDisplayName());
			for (int i = 0; i < 50 && cache.getDeviceMoID(name) == null; i++) {
				Thread.sleep(100);
			}
			assertEquals(Long.valueOf(dev.getMoID()), cache.getDeviceMoID(name));
			assertTrue(ShallowDiscoveryUtil.getInstance().getDiscoveredDevices(null, 9901L, false).isEmpty());
		} finally {
			deep.stopThreadsinDiscovery();
			String name = topo.getNodeNameByIP("127.0.0.77");
			if (name != null) {
				topo.deleteObjectAndSubElements(name);
			}
			NmsUtil.setAPI("TopoAPI", previous);
			service.stop();
			service.destroy();
		}
	}
}
