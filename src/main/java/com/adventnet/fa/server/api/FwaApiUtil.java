package com.adventnet.fa.server.api;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Helpers of the firewall analysis API's request handling.
 */
public class FwaApiUtil
{
	private static final FwaApiUtil INSTANCE = new FwaApiUtil();

	public static FwaApiUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * A list parameter as its values: a JSON array (["a","b"]) or a comma-separated text ("a,b");
	 * no values for a missing or blank parameter.
	 */
	public String[] getAsStringArray(String value)
	{
		if (value == null || value.trim().isEmpty())
		{
			return new String[0];
		}
		String v = value.trim();
		ArrayList<String> list = new ArrayList<String>();
		if (v.startsWith("["))
		{
			JSONArray arr = new JSONArray(v);
			for (int i = 0; i < arr.length(); i++)
			{
				list.add(String.valueOf(arr.get(i)));
			}
		}
		else
		{
			for (String s : v.split(","))
			{
				if (!s.trim().isEmpty())
				{
					list.add(s.trim());
				}
			}
		}
		return list.toArray(new String[0]);
	}
}
