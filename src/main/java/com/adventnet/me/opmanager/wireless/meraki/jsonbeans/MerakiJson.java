package com.adventnet.me.opmanager.wireless.meraki.jsonbeans;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reading of the cloud API responses: the response map holds the API's JSON (array, object or
 * its text) under the API name.
 */
class MerakiJson
{
	/** The JSON of the response: the first value that is JSON or JSON text; null when none. */
	static Object payload(Map<String, Object> response)
	{
		if (response == null)
		{
			return null;
		}
		for (Object value : response.values())
		{
			if (value instanceof JSONArray || value instanceof JSONObject)
			{
				return value;
			}
			if (value instanceof String)
			{
				String text = ((String) value).trim();
				if (text.startsWith("["))
				{
					return new JSONArray(text);
				}
				if (text.startsWith("{"))
				{
					return new JSONObject(text);
				}
			}
		}
		return null;
	}

	/** The objects of the response: its array's objects, or the response object itself. */
	static List<JSONObject> objects(Map<String, Object> response)
	{
		return objects(payload(response));
	}

	static List<JSONObject> objects(Object json)
	{
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (json instanceof JSONArray)
		{
			JSONArray array = (JSONArray) json;
			for (int i = 0; i < array.length(); i++)
			{
				if (array.opt(i) instanceof JSONObject)
				{
					list.add(array.getJSONObject(i));
				}
			}
		}
		else if (json instanceof JSONObject)
		{
			list.add((JSONObject) json);
		}
		return list;
	}

	/** Text of the key; null when absent or null. */
	static String text(JSONObject json, String key)
	{
		if (json == null || !json.has(key) || json.isNull(key))
		{
			return null;
		}
		return String.valueOf(json.get(key));
	}

	/** Whole number of the key; null when absent or not a number. */
	static Long number(JSONObject json, String key)
	{
		if (json == null || !json.has(key) || json.isNull(key))
		{
			return null;
		}
		Object v = json.get(key);
		if (v instanceof Number)
		{
			return Math.round(((Number) v).doubleValue());
		}
		try
		{
			return Math.round(Double.parseDouble(v.toString()));
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/** The array's values joined with commas (a text value is returned as it is). */
	static String joined(JSONObject json, String key)
	{
		if (json == null || !json.has(key) || json.isNull(key))
		{
			return null;
		}
		Object v = json.get(key);
		if (!(v instanceof JSONArray))
		{
			return v.toString();
		}
		StringBuilder sb = new StringBuilder();
		JSONArray a = (JSONArray) v;
		for (int i = 0; i < a.length(); i++)
		{
			if (i > 0)
			{
				sb.append(',');
			}
			sb.append(a.get(i));
		}
		return sb.toString();
	}
}
