package com.me.opmanager.server.topo;

import static org.junit.Assert.assertEquals;

import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.eventdb.InputEvent;
import com.adventnet.nms.util.NmsUtil;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;

/**
 * A device change alarm is raised only when both the old and the new serial number are known and differ: a
 * rediscovery that could not read the serial (empty, or "Unknown" from the stack data collection) raises none.
 */
public class DeviceTopoUtilTest {

	@Test
	public void onlyAKnownNewSerialRaisesTheAlarm() {
		List<String> texts = new ArrayList<>();
		Object previous = NmsUtil.getAPI("EventAPI");
		NmsUtil.setAPI("EventAPI", Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {EventAPI.class},
				(p, m, a) -> {
					texts.add(((InputEvent) a[0]).getProperties().getProperty("text"));
					return null;
				}));
		try {
			HashMap<String, Object> hwProps = new HashMap<>();
			hwProps.put("moid", 4711L);
			hwProps.put("oldSerialNumber", "FOC1001");
			hwProps.put("newSerialNumber", "");
			DeviceTopoUtil.getInstance().checkDeviceChange(hwProps, "SwitchStack");
			// a stack member whose serial did not answer
			hwProps.put("newSerialNumber", "Unknown");
			DeviceTopoUtil.getInstance().checkDeviceChange(hwProps, "SwitchStack");
			assertEquals(0, texts.size());

			hwProps.put("newSerialNumber", "FOC2001");
			DeviceTopoUtil.getInstance().checkDeviceChange(hwProps, "SwitchStack");
			assertEquals(List.of("SwitchStack hardware change: serial number FOC1001 became FOC2001"), texts);
		} finally {
			NmsUtil.setAPI("EventAPI", previous);
		}
	}
}
