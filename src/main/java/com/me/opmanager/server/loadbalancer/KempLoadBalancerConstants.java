package com.me.opmanager.server.loadbalancer;

import com.adventnet.snmp.snmp2.SnmpOID;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Kemp LoadMaster objects that load balancer discovery and polling read (virtual service and
 * real server tables of the LoadMaster MIB, enterprise 12196), the names of their states and
 * scheduling methods, and the monitors of virtual services and real servers.
 */
public class KempLoadBalancerConstants
{
	public static final SnmpOID PATCHVERSION_OID = new SnmpOID(".1.3.6.1.4.1.12196.13.0.9.0");

	// virtual service table: description is "protocol ip:port schedule ...", sub-services name their parent
	public static final SnmpOID VS_DESCRIPTION = new SnmpOID(".1.3.6.1.4.1.12196.13.1.1.2");
	public static final SnmpOID VS_STATE = new SnmpOID(".1.3.6.1.4.1.12196.13.1.1.14");
	public static final SnmpOID VS_NAME = new SnmpOID(".1.3.6.1.4.1.12196.13.1.1.13");

	// real server table: description is "ip:port ? weight"
	public static final SnmpOID RS_VS_INDEX = new SnmpOID(".1.3.6.1.4.1.12196.13.2.1.1");
	public static final SnmpOID RS_DESCRIPTION = new SnmpOID(".1.3.6.1.4.1.12196.13.2.1.3");
	public static final SnmpOID RS_STATE = new SnmpOID(".1.3.6.1.4.1.12196.13.2.1.8");

	/** ENABLED column of KempVSDetails / KempRSDetails: monitored, unmanaged by the user, deleted by the user. */
	public static final int KEMPVS_ENABLED = 1;
	public static final int KEMPVS_DISABLED = 0;
	public static final int KEMPVS_DELETED = 2;
	public static final int KEMPRS_ENABLED = 1;
	public static final int KEMPRS_DISABLED = 0;
	public static final int KEMPRS_DELETED = 2;

	public static final Map<Integer, String> VS_STATEMAP;
	public static final Map<Integer, String> RS_STATEMAP;
	public static final Map<String, String> VS_SCHEDULEMAP;
	/** Severity of a virtual service to the state of its topology object: clear is up (1), the rest down (2). */
	public static final Map<Integer, Integer> MOSTATUS_VS_MOSTATE;

	public static final List<String> VS_PDLIST = Collections.unmodifiableList(Arrays.asList("KempVSTotalConns", "KempvSActiveConns", "KempVSInBytes", "KempVSOutBytes"));
	public static final List<String> RS_PDLIST = Collections.unmodifiableList(Arrays.asList("KempRSTotalConns", "KemprSActiveConns", "KempRSInBytes", "KempRSOutBytes"));

	static
	{
		Map<Integer, String> vs = new HashMap<Integer, String>();
		vs.put(1, "In Service");
		vs.put(2, "Out of Service");
		vs.put(3, "Failed");
		vs.put(4, "Disabled");
		vs.put(5, "Sorry");
		vs.put(6, "Redirect");
		vs.put(7, "Error Message");
		VS_STATEMAP = Collections.unmodifiableMap(vs);

		Map<Integer, String> rs = new HashMap<Integer, String>();
		rs.put(1, "In Service");
		rs.put(2, "Out of Service");
		rs.put(3, "Failed");
		rs.put(4, "Disabled");
		RS_STATEMAP = Collections.unmodifiableMap(rs);

		Map<String, String> sched = new HashMap<String, String>();
		sched.put("rr", "Round Robin");
		sched.put("wrr", "Weighted Round Robin");
		sched.put("lc", "Least Connection");
		sched.put("wlc", "Weighted Least Connection");
		sched.put("fixed", "Fixed Weighting");
		sched.put("adaptive", "Resource Based (Adaptive)");
		sched.put("sh", "Source IP Hash");
		sched.put("sdn", "Resource Based (SDN Adaptive)");
		VS_SCHEDULEMAP = Collections.unmodifiableMap(sched);

		Map<Integer, Integer> st = new HashMap<Integer, Integer>();
		st.put(1, 2);
		st.put(2, 2);
		st.put(3, 2);
		st.put(4, 2);
		st.put(5, 1);
		st.put(7, 2);
		MOSTATUS_VS_MOSTATE = Collections.unmodifiableMap(st);
	}
}
