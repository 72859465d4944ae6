package com.adventnet.netutils.spm;

/**
 * Names and codes of the switch-port mapper: the keys under which a switch scan keeps what it
 * collected in its context, port availability codes, multi-MAC port flags and switch states.
 */
public class SPMConstant
{
	// keys of the values a scan collects (SNMPDCContext)
	public static final String IPADDRESS = "IPADDRESS";
	public static final String MACADDRESS = "MACADDRESS";
	public static final String SYSOID = "SYSOID";
	public static final String SYSUPTIME_ORIGINAL = "SYSUPTIME_ORIGINAL";
	public static final String DUPLEX = "DUPLEX";
	/** ifIndex to port number. */
	public static final String INDEX_PORT = "INDEX_PORT";
	/** Port number to ifIndex. */
	public static final String PORT_INDEX = "PORT_INDEX";
	public static final String IFINDEX_LIST = "IFINDEX_LIST";
	public static final String IFINDEX_LIST_VLAN = "IFINDEX_LIST_VLAN";
	public static final String VLAN_INDEX = "VLAN_INDEX";
	public static final String VLAN_NAME = "VLAN_NAME";
	public static final String LISTENER_LIST = "LISTENER_LIST";

	// port availability (SwitchPort AVAILABILITY) and the ifOperStatus "down"
	public static final Integer SP_USED = Integer.valueOf(1);
	public static final Integer SP_TRANSIENT = Integer.valueOf(2);
	public static final Integer SP_AVAILABLE = Integer.valueOf(5);
	public static final Integer SP_DOWN = Integer.valueOf(2);

	// SwitchPort MULTIMACPORT
	public static final Integer NON_MULTIMAC_PORT = Integer.valueOf(0);
	public static final Integer MULTIMAC_PORT = Integer.valueOf(1);

	/** SPMInputConfig STATUS of a switch found by discovery and not yet approved. */
	public static final int SPM_DISCOVERED_SWITCHES_STATUS = 3;

	/** SPMInputConfig SNMP_SCAN_TYPE of a new switch: its port data is read by group requests (a scan moves it to SNMPTABLE when those miss rows). */
	public static final Integer SPM_SCAN_TYPE_SNMPGROUP = Integer.valueOf(1);

	/** SPMInputConfig SNMP_SCAN_TYPE of a switch whose port data is read by walking the tables. */
	public static final Integer SPM_SCAN_TYPE_SNMPTABLE = Integer.valueOf(3);
}
