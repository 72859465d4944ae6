/*
 * Fixed lookup data for F5 BIG-IP load balancer monitoring: SNMP OIDs for device, node, pool, pool
 * member and virtual server columns, maps from numeric state and mode codes to display names, and
 * lists of monitor names. The OIDs ending in .0 are scalar instances that can be fetched as they
 * are, while the table column OIDs need a row index appended or must be walked. Every map and list
 * is unmodifiable. The per-object state maps are the same two shared instances, so any change to a
 * name map shows for nodes, pools, pool members and virtual servers alike.
 */
package com.me.opmanager.server.loadbalancer;

import com.adventnet.snmp.snmp2.SnmpOID;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The F5 BIG-IP objects that load balancer discovery and polling read (F5-BIGIP-SYSTEM-MIB and
 * F5-BIGIP-LOCAL-MIB columns), the names of their state values and the monitors of virtual
 * servers and pool members.
 */
public class F5LoadBalancerConstants
{
	// sysProduct and sysGeneral
	public static final SnmpOID LB_VERSION = new SnmpOID(".1.3.6.1.4.1.3375.2.1.4.2.0");
	public static final SnmpOID LB_BUILD = new SnmpOID(".1.3.6.1.4.1.3375.2.1.4.3.0");
	public static final SnmpOID LB_SERIAL_NUMBER = new SnmpOID(".1.3.6.1.4.1.3375.2.1.3.3.3.0");

	// ltmNodeAddrTable and ltmNodeAddrStatusTable
	public static final SnmpOID NODE_IP = new SnmpOID(".1.3.6.1.4.1.3375.2.2.4.1.2.1.2");
	public static final SnmpOID NODE_CONNECTION_LIMIT = new SnmpOID(".1.3.6.1.4.1.3375.2.2.4.1.2.1.3");
	public static final SnmpOID NODE_NAME = new SnmpOID(".1.3.6.1.4.1.3375.2.2.4.1.2.1.17");
	/**
	 * Availability values read from this column are named through NODE_AVAIL_STATE_MAP, which is
	 * AVAIL_STATE_NAMES; for example 3 becomes "Not available".
	 */
	public static final SnmpOID NODE_AVAIL_STATE = new SnmpOID(".1.3.6.1.4.1.3375.2.2.4.3.2.1.3");
	public static final SnmpOID NODE_ENABLE_STATE = new SnmpOID(".1.3.6.1.4.1.3375.2.2.4.3.2.1.4");
	public static final SnmpOID NODE_STATUS_REASON = new SnmpOID(".1.3.6.1.4.1.3375.2.2.4.3.2.1.6");

	// ltmPoolTable and ltmPoolStatusTable
	public static final SnmpOID POOL_NAME = new SnmpOID(".1.3.6.1.4.1.3375.2.2.5.1.2.1.1");
	public static final SnmpOID POOL_LB_METHOD = new SnmpOID(".1.3.6.1.4.1.3375.2.2.5.1.2.1.2");
	public static final SnmpOID POOL_MIN_UP_MEMBERS = new SnmpOID(".1.3.6.1.4.1.3375.2.2.5.1.2.1.4");
	public static final SnmpOID POO_MIN_UP_MEM_ENABLE = new SnmpOID(".1.3.6.1.4.1.3375.2.2.5.1.2.1.5");
	public static final SnmpOID POOL_AVAIL_STATE = new SnmpOID(".1.3.6.1.4.1.3375.2.2.5.5.2.1.2");
	public static final SnmpOID POOL_ENABLE_STATE = new SnmpOID(".1.3.6.1.4.1.3375.2.2.5.5.2.1.3");
	public static final SnmpOID POOL_STATUS_REASON = new SnmpOID(".1.3.6.1.4.1.3375.2.2.5.5.2.1.5");

	// ltmPoolMemberTable and ltmPoolMbrStatusTable
	public static final SnmpOID PM_POOL = new SnmpOID(".1.3.6.1.4.1.3375.2.2.5.3.2.1.1");
	public static final SnmpOID PM_PORT = new SnmpOID(".1.3.6.1.4.1.3375.2.2.5.3.2.1.4");
	public static final SnmpOID PM_WEIGHT = new SnmpOID(".1.3.6.1.4.1.3375.2.2.5.3.2.1.7");
	public static final SnmpOID PM_NODE = new SnmpOID(".1.3.6.1.4.1.3375.2.2.5.3.2.1.19");
	public static final SnmpOID PM_AVAIL_STATE = new SnmpOID(".1.3.6.1.4.1.3375.2.2.5.6.2.1.5");
	public static final SnmpOID PM_ENABLE_STATE = new SnmpOID(".1.3.6.1.4.1.3375.2.2.5.6.2.1.6");
	public static final SnmpOID PM_STATUS_REASON = new SnmpOID(".1.3.6.1.4.1.3375.2.2.5.6.2.1.8");

	// ltmVirtualServTable and ltmVsStatusTable
	public static final SnmpOID VS_NAME = new SnmpOID(".1.3.6.1.4.1.3375.2.2.10.1.2.1.1");
	public static final SnmpOID VS_IP = new SnmpOID(".1.3.6.1.4.1.3375.2.2.10.1.2.1.3");
	public static final SnmpOID VS_PORT = new SnmpOID(".1.3.6.1.4.1.3375.2.2.10.1.2.1.6");
	public static final SnmpOID VS_PROTOCOL = new SnmpOID(".1.3.6.1.4.1.3375.2.2.10.1.2.1.7");
	public static final SnmpOID VS_TYPE = new SnmpOID(".1.3.6.1.4.1.3375.2.2.10.1.2.1.15");
	public static final SnmpOID VS_DEFAULT_POOL = new SnmpOID(".1.3.6.1.4.1.3375.2.2.10.1.2.1.19");
	public static final SnmpOID VS_AVAIL_STATE = new SnmpOID(".1.3.6.1.4.1.3375.2.2.10.13.2.1.2");
	public static final SnmpOID VS_ENABLE_STATE = new SnmpOID(".1.3.6.1.4.1.3375.2.2.10.13.2.1.3");
	public static final SnmpOID VS_STATUS_REASON = new SnmpOID(".1.3.6.1.4.1.3375.2.2.10.13.2.1.5");

	/** Enabled state 1 (enabled) of the status tables. */
	public static final Integer POOL_ENABLE_STATE_ENABLED = Integer.valueOf(1);
	/**
	 * Being Integer objects, these compare reliably with equals; == holds only when both sides
	 * come from the Integer cache, as Integer.valueOf(1) does.
	 */
	public static final Integer PM_ENABLE_STATE_ENABLED = Integer.valueOf(1);
	public static final Integer VS_ENABLE_STATE_ENABLED = Integer.valueOf(1);

	/** Whether the user keeps a virtual server / pool member monitored. */
	public static final int VS_ENABLED = 1;
	/**
	 * These plain int flags (1 monitored, 0 not) are separate from the device's enabled state
	 * above, where 1 is enabled and 2 is disabled.
	 */
	public static final int VS_DISABLED = 0;
	public static final int PM_ENABLED = 1;
	public static final int PM_DISABLED = 0;

	/** Availability state: none(0) green(1) yellow(2) red(3) blue(4) gray(5). */
	public static final Map<Integer, String> AVAIL_STATE_NAMES = map(0, "None", 1, "Available", 2, "Not currently available", 3, "Not available", 4, "Unknown", 5, "Unlicensed");
	/** Enabled state: none(0) enabled(1) disabled(2) disabledbyparent(3). */
	public static final Map<Integer, String> ENABLE_STATE_NAMES = map(0, "None", 1, "Enabled", 2, "Disabled", 3, "Disabled by parent");

	/**
	 * These are aliases, not copies: the four avail maps all refer to AVAIL_STATE_NAMES and the
	 * four enable maps all refer to ENABLE_STATE_NAMES. A code outside a map's keys, such as avail
	 * state 6, gives null from get.
	 */
	public static final Map<Integer, String> NODE_AVAIL_STATE_MAP = AVAIL_STATE_NAMES;
	public static final Map<Integer, String> NODE_ENABLE_STATE_MAP = ENABLE_STATE_NAMES;
	public static final Map<Integer, String> POOL_AVAIL_STATE_MAP = AVAIL_STATE_NAMES;
	public static final Map<Integer, String> POOL_ENABLE_STATE_MAP = ENABLE_STATE_NAMES;
	public static final Map<Integer, String> PM_AVAIL_STATE_MAP = AVAIL_STATE_NAMES;
	public static final Map<Integer, String> PM_ENABLE_STATE_MAP = ENABLE_STATE_NAMES;
	public static final Map<Integer, String> VS_AVAIL_STATE_MAP = AVAIL_STATE_NAMES;
	public static final Map<Integer, String> VS_ENABLE_STATE_MAP = ENABLE_STATE_NAMES;

	/** ltmPoolLbMode. */
	public static final Map<Integer, String> LB_METHOD_MAP = map(0, "Round Robin", 1, "Ratio (member)", 2, "Least Connections (member)", 3, "Observed (member)",
			4, "Predictive (member)", 5, "Ratio (node)", 6, "Least Connections (node)", 7, "Fastest (node)", 8, "Observed (node)",
			9, "Predictive (node)", 10, "Dynamic Ratio (node)", 11, "Fastest (application)", 12, "Least Sessions", 13, "Dynamic Ratio (member)",
			14, "L3 Address", 15, "Weighted Least Connections (member)", 16, "Weighted Least Connections (node)", 17, "Ratio (session)",
			18, "Ratio Least Connections (member)", 19, "Ratio Least Connections (node)");
	/** ltmVirtualServType. */
	public static final Map<Integer, String> VS_TYPE_MAP = map(0, "Standard", 1, "Forwarding (IP)", 2, "Forwarding (Layer 2)", 3, "Reject", 4, "Performance (Layer 4)",
			5, "Performance (HTTP)", 6, "Stateless", 7, "DHCP", 8, "Internal");
	/** ltmVirtualServIpProto (IP protocol numbers). */
	public static final Map<Integer, String> VS_PROTOCOL_MAP = map(0, "All Protocols", 6, "TCP", 17, "UDP", 132, "SCTP");

	/**
	 * There are six counters each for virtual servers and pool members, and these twelve names are
	 * also the first twelve entries of ALL_MONITOR_LIST.
	 */
	public static final List<String> VS_PDLIST = Collections.unmodifiableList(Arrays.asList("F5VSTotalConns", "F5VSActiveConns", "F5VSInBytes", "F5VSOutBytes", "F5VSInPackets", "F5VSOutPackets"));
	public static final List<String> PM_PDLIST = Collections.unmodifiableList(Arrays.asList("F5PoolMemberTotalConns", "F5PoolMemberActiveConns", "F5PoolMemberInBytes", "F5PoolMemberOutBytes", "F5PoolMemberInPackets", "F5PoolMemberOutPackets"));
	/** The monitors shown as dials on the device snapshot. */
	public static final List<String> DIAL_MONITOR_LIST = Collections.unmodifiableList(Arrays.asList("F5VSActiveConns", "F5PoolMemberActiveConns"));
	/** Every monitor a BIG-IP device gets. */
	public static final List<String> ALL_MONITOR_LIST;

	/**
	 * Runs after the field initializers above it, in textual order, so VS_PDLIST and PM_PDLIST are
	 * already set. The result holds 15 names in this order: the six virtual server monitors, the
	 * six pool member monitors, then three SSL monitors.
	 */
	static
	{
		// Copies into an ArrayList first, because the lists above are unmodifiable and the
		// Arrays.asList views cannot grow; only the wrapped copy is published.
		List<String> all = new java.util.ArrayList<String>(VS_PDLIST);
		all.addAll(PM_PDLIST);
		all.addAll(Arrays.asList("F5LBSSLTPS", "F5LBSSLClientActiveConnections", "F5LBSSLServerActiveConnections"));
		ALL_MONITOR_LIST = Collections.unmodifiableList(all);
	}

	/**
	 * Builds an unmodifiable map from alternating key and value arguments, so map(0, "None", 1,
	 * "Enabled") gives {0="None", 1="Enabled"}. Keys must be Integer and values String, or the
	 * casts throw ClassCastException. An odd argument count throws ArrayIndexOutOfBoundsException
	 * at the last key, and a repeated key keeps its later value.
	 */
	private static Map<Integer, String> map(Object... keyValues)
	{
		Map<Integer, String> m = new HashMap<Integer, String>();
		for (int i = 0; i < keyValues.length; i += 2)
		{
			m.put((Integer) keyValues[i], (String) keyValues[i + 1]);
		}
		return Collections.unmodifiableMap(m);
	}
}
