package com.adventnet.me.opmanager.server.availability;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Constants of the availability reports. DEVICE_STATE_MAP names the availability state of a
 * managed object (ManagedObject.STATE): 1 is up, 2 is down (AvailabilityHandler.DOWN_STATE, the
 * state that opens a period in DownTimeStart). The names are keys of the resource bundle.
 */
public class AvailabilityReportConstants
{
	public static final Map<Integer, String> DEVICE_STATE_MAP;

	static
	{
		Map<Integer, String> map = new HashMap<Integer, String>();
		map.put(1, "Up");//No I18N
		map.put(AvailabilityHandler.DOWN_STATE, "Down");//No I18N
		DEVICE_STATE_MAP = Collections.unmodifiableMap(map);
	}

	private AvailabilityReportConstants()
	{
	}
}
