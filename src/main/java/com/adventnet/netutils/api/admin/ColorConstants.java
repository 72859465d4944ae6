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

	static
	{
		String[] names = {"new", "trusted", "rogue", "guest"};
		for (int i = 0; i < names.length; i++)
		{
			ROGUE_MAPPING.put(names[i], Integer.valueOf(i + 1));
			ROGUE_MAPPING.put(String.valueOf(i + 1), Integer.valueOf(i + 1));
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
