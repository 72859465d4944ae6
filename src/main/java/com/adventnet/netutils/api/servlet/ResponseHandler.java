package com.adventnet.netutils.api.servlet;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Formats the records of a tools API answer as JSON text: a map as an object (each key a field), the
 * values of a map as the "details" list of an object ("bulk" answers, keyed records in their order),
 * other records as they are.
 */
public class ResponseHandler
{
	/** {"result":"success"}: the answer of an action that has nothing to return. */
	public String sendSuccessResponse()
	{
		return new JSONObject().put("result", "success").toString();
	}

	/** The records as JSON: a map as an object, a collection or array as a list, text as a JSON string. */
	public String getRecordsAsString(Object records)
	{
		Object json = toJSON(records);
		return (json instanceof String) ? JSONObject.quote((String) json) : json.toString();
	}

	/** {"details":[...]}: the values of the keyed records in their order (the records themselves when not keyed). */
	public String getAllRecordsAsBulk(Object records)
	{
		Object details = toJSON(records);
		if (records instanceof Map)
		{
			JSONArray list = new JSONArray();
			for (Object value : ((Map) records).values())
			{
				list.put(toJSON(value));
			}
			details = list;
		}
		return new JSONObject().put("details", details).toString();
	}

	public String getAllRecordsAsMap(Object records)
	{
		return getRecordsAsString(records);
	}

	public String getAllRecordsAsMapInventory(Object records)
	{
		return getRecordsAsString(records);
	}

	public String getAllSubnetGroupDetails(Object records)
	{
		return getRecordsAsString(records);
	}

	public String getAllIpDetails(Object records)
	{
		return getRecordsAsString(records);
	}

	public String getIPAMIPReport(Object records)
	{
		return getRecordsAsString(records);
	}

	public String getSwitchSummary(Object records)
	{
		return getRecordsAsString(records);
	}

	private static Object toJSON(Object value)
	{
		if (value == null)
		{
			return JSONObject.NULL;
		}
		if (value instanceof JSONObject || value instanceof JSONArray)
		{
			return value;
		}
		if (value instanceof Map)
		{
			JSONObject object = new JSONObject();
			for (Object o : ((Map) value).entrySet())
			{
				Map.Entry e = (Map.Entry) o;
				object.put(String.valueOf(e.getKey()), toJSON(e.getValue()));
			}
			return object;
		}
		if (value instanceof Collection || value.getClass().isArray())
		{
			JSONArray list = new JSONArray();
			if (value instanceof Collection)
			{
				for (Object o : (Collection) value)
				{
					list.put(toJSON(o));
				}
			}
			else
			{
				for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++)
				{
					list.put(toJSON(java.lang.reflect.Array.get(value, i)));
				}
			}
			return list;
		}
		if (value instanceof Number || value instanceof Boolean || value instanceof String)
		{
			return value;
		}
		return String.valueOf(value);
	}
}
