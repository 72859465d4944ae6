// Stand-in for the UI builder's settings holder (com.adventnet.builder.xmlparser.ParseHolder): string
// settings kept in a table.
package com.adventnet.builder.xmlparser;

import java.util.Hashtable;

public class ParseHolder
{
	/** The setting of the key, the default when there is none. */
	public static String getString(String key, Hashtable settings, String dflt)
	{
		Object v = key == null || settings == null ? null : settings.get(key);
		return v == null ? dflt : v.toString();
	}

	/** Sets the setting of the key; with append the value is added after the current one (separated by |). */
	public static void putString(String key, String value, Hashtable settings, boolean append)
	{
		if (key == null || settings == null || value == null)
		{
			return;
		}
		Object old = settings.get(key);
		settings.put(key, append && old != null && old.toString().length() > 0 ? old + "|" + value : value);
	}
}
