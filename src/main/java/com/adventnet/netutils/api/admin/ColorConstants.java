package com.adventnet.netutils.api.admin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The status filters of the API views: a filter key (a name or the status number as text) to the
 * status number stored in the table (RogueResources ROGUETYPE for ROGUE_MAPPING).
 */
public class ColorConstants
{
	public static final Map<String, Integer> ROGUE_MAPPING = new HashMap<String, Integer>();

	/** IPResources STATUS: used 1, transient 2, available 3, not scanned 5. */
	public static final Map<String, Integer> IP_MAPPING = new HashMap<String, Integer>();

	/** SwitchPort AVAILABILITY: used 1, transient 2, available 5. */
	public static final Map<String, Integer> PORT_MAPPING = new HashMap<String, Integer>();

	/** NetworkMonitor STATUS: up 5, down 1. */
	public static final Map<String, Integer> NWM_MAPPING = new HashMap<String, Integer>();

	/** NetworkMonitor SCHEDULE_STATUS and STATUS of the monitoring views: running (up) 5, paused (down) 1. */
	public static final Map<String, Integer> NWM_MONITOR_MAPPING = new HashMap<String, Integer>();

	/** NetMonState ALERT_ID (the ParentConfig PID of the alert's severity): critical 1, warning 2, healthy 3. */
	public static final Map<String, Integer> NWM_ALERT_MAPPING = new HashMap<String, Integer>();

	static
	{
		String[] names = {"new", "trusted", "rogue", "guest"};
		for (int i = 0; i < names.length; i++)
		{
			ROGUE_MAPPING.put(names[i], Integer.valueOf(i + 1));
			ROGUE_MAPPING.put(String.valueOf(i + 1), Integer.valueOf(i + 1));
		}
		put(IP_MAPPING, new String[] {"used", "transient", "available", "notscanned"}, new int[] {1, 2, 3, 5});
		put(PORT_MAPPING, new String[] {"used", "transient", "available"}, new int[] {1, 2, 5});
		put(NWM_MAPPING, new String[] {"up", "down"}, new int[] {5, 1});
		put(NWM_MONITOR_MAPPING, new String[] {"running", "paused"}, new int[] {5, 1});
		put(NWM_ALERT_MAPPING, new String[] {"critical", "warning", "healthy"}, new int[] {1, 2, 3});
	}

	private static void put(Map<String, Integer> mapping, String[] names, int[] values)
	{
		for (int i = 0; i < names.length; i++)
		{
			mapping.put(names[i], Integer.valueOf(values[i]));
			mapping.put(String.valueOf(values[i]), Integer.valueOf(values[i]));
		}
	}

	/** The status numbers of the keys of the filter (comma separated, any case); unknown keys are left out. */
	public static Integer[] getSeverityAsIntegerArray(Map<String, Integer> mapping, String filter)
	{
		List<Integer> values = new ArrayList<Integer>();
		if (filter != null)
		{
			for (String key : filter.split(","))
			{
				Integer value = mapping.get(key.trim().toLowerCase());
				if (value != null && !values.contains(value))
				{
					values.add(value);
				}
			}
		}
		return values.toArray(new Integer[0]);
	}
}
