package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.eventdb.InputEvent;
import com.adventnet.nms.util.NmsUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.After;
import org.junit.Test;

/** The server's own events reach the event API with their alarm code, type, poll and display name. */
public class OpManagerServerUtilTest {

	private final List<Properties> received = new ArrayList<>();

	@After
	public void unregister() {
		NmsUtil.setAPI("EventAPI", null);
	}

	@Test
	public void generateEventHandsTheEventWithItsProperties() {
		NmsUtil.setAPI("EventAPI", (EventAPI) event -> received.add(((InputEvent) event).getProperties()));

		OpManagerServerUtil.generateEvent("router1", 1, "router1_cpu", "Router", "CPU above 90", "THRESHOLD-DOWN_cpu", "Router One", "Threshold Down", 1000L, 42L);
		OpManagerServerUtil.generateEvent("router1", 5, "router1_cpu", "Router", "CPU normal", "THRESHOLD-UP_cpu", null);

		assertEquals(2, received.size());
		Properties down = received.get(0);
		assertEquals("router1_cpu", down.getProperty("entity"));
		assertEquals("1", down.getProperty("severity"));
		assertEquals("THRESHOLD-DOWN_cpu", down.getProperty("ALARMCODE"));
		assertEquals("Threshold Down", down.getProperty("EVENTTYPE"));
		assertEquals("42", down.getProperty("pollid"));
		assertEquals("Router One", down.getProperty("displayName"));
		assertEquals("1000", down.getProperty("time"));
		// without a display name the source is shown, and no poll id is sent
		Properties up = received.get(1);
		assertEquals("router1", up.getProperty("displayName"));
		assertFalse(up.containsKey("pollid"));
		assertEquals("Router", up.getProperty("category"));
	}
}
