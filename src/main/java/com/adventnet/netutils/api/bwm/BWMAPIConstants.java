/*
 * Fixes the field names the bandwidth monitor API answers carry: each key is a column or list
 * name, and each value is the hyphenated name it is renamed to.
 */
package com.adventnet.netutils.api.bwm;

import java.util.LinkedHashMap;

/**
 * Names of the bandwidth monitor API: column (or list) names to the names the API answers with.
 */
public class BWMAPIConstants
{
	/**
	 * The double-brace initializer fills the LinkedHashMap once, so iteration follows the order of
	 * the puts: uppercase keys first, then lowercase.
	 */
	public static final LinkedHashMap<String, String> DB_TO_API_MAPPING = new LinkedHashMap<String, String>()
	{{
		this.put("ALERTTYPE", "alert-type");
		this.put("ALERT_DATETIME", "alert-time");
		this.put("BWCOLLECTEDDATA.IN_UTIL", "in-utilization");
		this.put("BWCOLLECTEDDATA.IN_VOLUME", "in-volume");
		this.put("BWCOLLECTEDDATA.OUT_UTIL", "out-utilization");
		this.put("BWCOLLECTEDDATA.OUT_VOLUME", "out-volume");
		this.put("ID", "interface-id");
		this.put("IFINDEX", "if-index");
		this.put("IFNAME", "if-name");
		this.put("IFSPEED", "if-speed");
		this.put("IF_STATUS", "if-status");
		this.put("IN_BROADCAST_VALUE", "in-broadcast-packets");
		this.put("IN_RELATIVE_VALUE", "in-speed");
		this.put("IN_UNICAST_VALUE", "in-unicast-packets");
		this.put("IPADDRESS", "ip-address");
		this.put("LAST_POLL_TIME", "last-poll-time");
		this.put("NAME", "host-name");
		this.put("OUT_BROADCAST_VALUE", "out-broadcast-packets");
		this.put("OUT_RELATIVE_VALUE", "out-speed");
		this.put("OUT_UNICAST_VALUE", "out-unicast-packets");
		this.put("TRAFFIC_TYPE", "traffic-type");
		// Keys match case-sensitively, so "ALERTTYPE" and "alerttypeint" are separate entries with
		// separate API names.
		this.put("alertid", "alert-id");
		this.put("alerttypeint", "alert-type-int");
		this.put("deviceList", "device-list");
		this.put("ifstatusint", "if-status-int");
		this.put("traffictypeint", "traffic-type-int");
	}};
}
