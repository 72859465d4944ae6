/*
 * Turns the table column names of the network monitor data into the hyphenated names the API
 * answers with, and fixes the ordered list of API names each view returns. Each list is built
 * once, when the class loads, by looking its columns up in the mapping.
 */
package com.adventnet.netutils.api.nwm;

import java.util.LinkedHashMap;

/**
 * Names of the network monitor API: column (or list) names to the names the API answers with, and
 * the fields each view always carries.
 */
public class NWMAPIConstants
{
	/**
	 * A LinkedHashMap keeps insertion order, so iterating it yields the pairs in the order they
	 * are put here.
	 */
	public static final LinkedHashMap<String, String> DB_TO_API_MAPPING = new LinkedHashMap<String, String>()
	{{
		this.put("ADDEDTIME", "added-time");
		this.put("ADDRINLONG", "address-in-long");
		this.put("ALIAS_NAME", "alias-name");
		this.put("DNSNAME", "ip-to-dns");
		this.put("IPADDRESS", "ip-address");
		this.put("LAST_UPDATE_TIME", "last-update-time");
		this.put("RESPONSETIME_NUM", "response-time");
		this.put("SCHEDULE_STATUS", "schedule-status");
		this.put("SEVERITY", "severity");
		this.put("STATECHANGETIME", "state-change-time");
		this.put("STATUS", "status");
		this.put("SYSDESCR", "sys-descr");
		this.put("SYSLOCATION", "sys-location");
		this.put("SYSNAME", "sys-name");
		this.put("SYSUPTIME", "sys-uptime");
		this.put("THRESHOLD", "threshold");
		this.put("deviceList", "device-list");
	}};

	/**
	 * Static fields initialise in textual order, so these arrays must stay below
	 * DB_TO_API_MAPPING; placed above it, fields() would call get on a null map and class loading
	 * would fail with a NullPointerException.
	 */
	public static final String[] NWM_DEVICES_FIELDS_LIST = fields("ADDRINLONG", "IPADDRESS", "DNSNAME", "ALIAS_NAME", "STATUS", "SCHEDULE_STATUS", "RESPONSETIME_NUM", "LAST_UPDATE_TIME", "ADDEDTIME", "SYSNAME", "SYSDESCR", "SYSLOCATION", "SYSUPTIME");

	public static final String[] NWM_WIDGET_FIELDS_LIST = fields("IPADDRESS", "DNSNAME", "STATUS", "RESPONSETIME_NUM", "LAST_UPDATE_TIME");

	public static final String[] NWM_CRITICAL_DEVICE_WIDGET_FIELDS_LIST = fields("IPADDRESS", "DNSNAME", "LAST_UPDATE_TIME", "STATECHANGETIME");

	public static final String[] NWM_ALERTS_FIELDS_LIST = fields("IPADDRESS", "ADDRINLONG", "DNSNAME", "SEVERITY", "RESPONSETIME_NUM", "THRESHOLD", "STATECHANGETIME");

	private static String[] fields(String... columns)
	{
		String[] names = new String[columns.length];
		for (int i = 0; i < columns.length; i++)
		{
			// A column missing from the mapping leaves null in its place, e.g. fields("IPADDRESS",
			// "X") gives {"ip-address", null}; the result always has one entry per column given.
			names[i] = DB_TO_API_MAPPING.get(columns[i]);
		}
		return names;
	}
}
