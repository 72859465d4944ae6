package com.adventnet.netflow.schedule;

/**
 * Names of scheduled reports as they appear on disk: each schedule keeps its reports under
 * reports/&lt;name&gt; in the server's shared or home directory.
 */
public class SchHandler
{
	/** The schedule name with every character other than letters, digits, '_' and '-' taken out. */
	public static String removeSplChars(String name)
	{
		return (name == null) ? "" : name.replaceAll("[^A-Za-z0-9_\\-]", "");
	}
}
