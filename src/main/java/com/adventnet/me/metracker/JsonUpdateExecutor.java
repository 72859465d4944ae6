package com.adventnet.me.metracker;

import org.json.JSONObject;

/**
 * Merges tracking JSON: each module of the source is added to the target, or merged into the
 * target's module of the same name by the given updator.
 */
public class JsonUpdateExecutor
{
	public static void addOrUpdateJSON(ModuleJsonUpdator updator, JSONObject target, JSONObject source)
	{
		for (String module : source.keySet())
		{
			Object value = source.get(module);
			if (target.has(module) && target.get(module) instanceof JSONObject && value instanceof JSONObject)
			{
				updator.update(target.getJSONObject(module), (JSONObject) value);
			}
			else
			{
				target.put(module, value);
			}
		}
	}
}
