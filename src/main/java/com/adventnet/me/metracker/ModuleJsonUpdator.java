package com.adventnet.me.metracker;

import org.json.JSONObject;

/**
 * Merges the figures of one module: counts are added, other values replaced by the newer ones.
 */
public class ModuleJsonUpdator
{
	public void update(JSONObject target, JSONObject source)
	{
		for (String key : source.keySet())
		{
			Object value = source.get(key);
			Object old = target.opt(key);
			if (old instanceof Number && value instanceof Number)
			{
				target.put(key, ((Number) old).longValue() + ((Number) value).longValue());
			}
			else
			{
				target.put(key, value);
			}
		}
	}
}
