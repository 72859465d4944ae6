/*
 * Holds the fixed look-up tables of the IP address management API. These are English error texts,
 * column and summary names mapped to API field names, sortable API names mapped to query columns,
 * DHCP server kinds and dashboard widgets by number, and subnet masks with the address counts they
 * span. It also names the ISC DHCP files to copy. Every table is a static final map filled by an
 * anonymous subclass's initializer when the class loads. The maps are ordinary mutable
 * collections, so a put by any caller changes them for every other caller. newMask builds the JSON
 * values of SUBNETMASK_MAP during that same class initialization.
 */
package com.adventnet.netutils.api.ipam;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import org.json.JSONObject;

import com.adventnet.ds.query.Column;
import com.adventnet.netutils.fw.i18n.I18nUtil;

/**
 * Names of the IP address management API: the names the API gives the table columns, its error
 * messages, the DHCP server kinds, the subnet mask sizes and the files an ISC DHCP server is read
 * from.
 */
public class IPAMAPIConstants
{
	/**
	 * Each message is looked up once, when the class is initialized, and the text is then fixed
	 * for the life of the class.
	 */
	public static final String ERR_NO_DATA_AVAILABLE = I18nUtil.getENMsg("opu.api.ERR_NO_DATA_AVAILABLE");
	public static final String ERR_FAILURE = I18nUtil.getENMsg("opu.api.ERR_FAILURE");
	public static final String ERR_INVALID_PARAM = I18nUtil.getENMsg("opu.api.ERR_INVALID_PARAM");
	public static final String ERR_NO_SUCH_IP = I18nUtil.getENMsg("opu.api.ERR_NO_SUCH_IP");
	public static final String ERR_NO_SUCH_SUBNET = I18nUtil.getENMsg("opu.api.ERR_NO_SUCH_SUBNET");

	/** Column (or summary) name to the name the API answers with. */
	public static final LinkedHashMap<String, String> DB_TO_API_MAPPING = new LinkedHashMap<String, String>()
	{{
		// A LinkedHashMap keeps the entries in the order they are put here, so code that iterates
		// it sees this order.
		this.put("ADDEDTIME", "added-time");
		this.put("ADDRINLONG", "address-in-long");
		this.put("AVAILABLE", "available-count");
		this.put("BCAddress", "broadcast-address");
		this.put("CREDENTIALID", "credentialid");
		this.put("DHCPClientComment", "dhcpclient-comment");
		this.put("DHCPClientName", "dhcpclient-name");
		this.put("DHCPClientOwner", "dhcpclient-owner");
		this.put("DHCPServerID", "dhcpserver-id");
		// Keys are case-sensitive and mixed in style ("DNSNAME", "DHCPServerID",
		// "availablePercentage"), so a lookup must use the exact spelling given here.
		this.put("DNSNAME", "ip-to-dns");
		this.put("DNS_FORWARD_FAIL", "dns-forward-fail");
		this.put("DNS_FORWARD_MISMATCH", "dns-forward-mismatch");
		this.put("DNS_NA", "dns-na");
		this.put("DNS_REVERSE_FAIL", "dns-reverse-fail");
		this.put("DNS_SUCCESS", "dns-success");
		this.put("DOMAIN_ID", "domain-id");
		this.put("DOMAIN_NAME", "domain-name");
		this.put("GID", "group-id");
		this.put("GROUPNAME", "group-name");
		this.put("IPADDRESS", "ip-address");
		// Some names map to themselves. IPAMAPIUtil.getIPv4NodesWithSubnetCount and
		// getSummaryWidget look up "IPv4Nodes" and "WidgetData" here to get their output keys.
		this.put("IPv4Nodes", "IPv4Nodes");
		this.put("LASTCHANGETIME", "last-change-time");
		this.put("LAST_SCAN_TIME", "last-scan-time");
		this.put("LeaseExpiryDate", "lease-expiry-date");
		this.put("MACADDRESS", "mac-address");
		// NETID becomes "subnet-id" and NETWORKADDRESS becomes "subnet-address"; the API never
		// shows the raw column names.
		this.put("NETID", "subnet-id");
		this.put("NETWORKADDRESS", "subnet-address");
		this.put("NOTSCAN", "not-scanned-count");
		this.put("PART_AD", "part-ad");
		this.put("PART_NON_AD", "part-non-ad");
		this.put("PHYSICAL_LOC", "physical-loc");
		this.put("RESERVED", "reserved-count");
		this.put("RESERVED_AVAILABLE", "reserved-available");
		this.put("RESERVED_NOTSCAN", "reserved-notscan");
		this.put("RESERVED_TRANSIENT", "reserved-transient");
		this.put("RESERVED_USED", "reserved-used");
		this.put("SCAN_DETAILS", "scan-details");
		this.put("STATUS", "status");
		this.put("SUBNETMASKADDRESS", "subnet-mask");
		this.put("SUBNET_DESC", "subnet-desc");
		this.put("SUBNET_NAME", "subnet-name");
		this.put("SUBNET_SIZE", "subnet-size");
		this.put("SYSDESCR", "system-description");
		this.put("SYSLOCATION", "location");
		this.put("ScopeName", "scope-name");
		this.put("ServerAddress", "dhcp-server-address");
		this.put("TOTAL", "total-count");
		this.put("TRANSIENT", "transient-count");
		this.put("UNAME", "modified-by");
		this.put("USED", "used-count");
		this.put("VLAN_NAME", "vlan-name");
		this.put("WidgetAdditionalData", "WidgetAdditionalData");
		this.put("WidgetData", "WidgetData");
		this.put("availablePercentage", "availablePercentage");
		this.put("notScannedPercentage", "notScannedPercentage");
		this.put("transientPercentage", "transientPercentage");
		this.put("usedPercentage", "usedPercentage");
	}};

	/** API name of a sortable column to the column. */
	public static final HashMap<String, Column> SEARCH_KEY = new HashMap<String, Column>()
	{{
		// The keys are API names, as in DB_TO_API_MAPPING's values, and each is resolved to a
		// table-qualified column. An API name missing here gets null from get.
		this.put("ip-to-dns", new Column("IPResources", "DNSNAME"));
		this.put("mac-address", new Column("IPResources", "MACADDRESS"));
		this.put("status", new Column("IPResources", "STATUS"));
		this.put("system-description", new Column("IPResources", "SYSDESCR"));
		this.put("location", new Column("IPResources", "SYSLOCATION"));
		this.put("scope-name", new Column("DHCPScopes", "ScopeName"));
		// Both "dhcp-server-id" and "dhcpserver-id" resolve to the same DHCPServers column, so
		// either spelling finds it.
		this.put("dhcp-server-id", new Column("DHCPServers", "DHCPServerID"));
		this.put("dhcpserver-id", new Column("DHCPServers", "DHCPServerID"));
	}};

	/** Kinds of DHCP server (DHCPServers ServerType_Int) to their names (ServerType). */
	public static final HashMap<Integer, String> DHCP_SERVER_TYPE_MAP = new HashMap<Integer, String>()
	{{
		// Keys are Integer objects, so a lookup with a Long such as Long.valueOf(1) returns null,
		// because Long never equals Integer. Callers must pass an int or an Integer.
		this.put(Integer.valueOf(1), "Microsoft Windows");
		this.put(Integer.valueOf(2), "Palo Alto");
		this.put(Integer.valueOf(3), "ISC");
		this.put(Integer.valueOf(4), "Cisco");
		this.put(Integer.valueOf(5), "Fortinet");
	}};

	/** Widgets of the IP address management dashboard by their ids (IPAMAPIWidgetUtil.getGraphDataForDashboard). */
	public static final HashMap<Integer, String> WIDGET_ID_MAP = new HashMap<Integer, String>()
	{{
		// The ids 1 to 7 are Integer keys, so the same Integer-only lookup rule holds here.
		this.put(Integer.valueOf(1), "TopTenSubnets");
		this.put(Integer.valueOf(2), "DNSStatus");
		this.put(Integer.valueOf(3), "ReservedStatus");
		this.put(Integer.valueOf(4), "AuthenticityStatus");
		this.put(Integer.valueOf(5), "NICType");
		this.put(Integer.valueOf(6), "TopTenGroups");
		this.put(Integer.valueOf(7), "ADStatus");
	}};

	/** Subnet mask ("255-255-255-0") to the number of addresses it spans. */
	public static final HashMap<String, Long> SUBNETMASK_LENGTH = new HashMap<String, Long>()
	{{
		// A mask with n leading one-bits spans 2^(32-n) addresses. For example, "255-255-255-0"
		// has 24 ones, giving 2^8 = 256. Keys use hyphens, not dots, and only masks of contiguous
		// one-bits are listed; any other mask gets null.
		this.put("0-0-0-0", Long.valueOf(4294967296L));
		this.put("128-0-0-0", Long.valueOf(2147483648L));
		this.put("192-0-0-0", Long.valueOf(1073741824L));
		this.put("224-0-0-0", Long.valueOf(536870912L));
		this.put("240-0-0-0", Long.valueOf(268435456L));
		this.put("248-0-0-0", Long.valueOf(134217728L));
		this.put("252-0-0-0", Long.valueOf(67108864L));
		this.put("254-0-0-0", Long.valueOf(33554432L));
		this.put("255-0-0-0", Long.valueOf(16777216L));
		this.put("255-128-0-0", Long.valueOf(8388608L));
		this.put("255-192-0-0", Long.valueOf(4194304L));
		this.put("255-224-0-0", Long.valueOf(2097152L));
		this.put("255-240-0-0", Long.valueOf(1048576L));
		this.put("255-248-0-0", Long.valueOf(524288L));
		this.put("255-252-0-0", Long.valueOf(262144L));
		this.put("255-254-0-0", Long.valueOf(131072L));
		this.put("255-255-0-0", Long.valueOf(65536L));
		this.put("255-255-128-0", Long.valueOf(32768L));
		this.put("255-255-192-0", Long.valueOf(16384L));
		this.put("255-255-224-0", Long.valueOf(8192L));
		this.put("255-255-240-0", Long.valueOf(4096L));
		this.put("255-255-248-0", Long.valueOf(2048L));
		this.put("255-255-252-0", Long.valueOf(1024L));
		this.put("255-255-254-0", Long.valueOf(512L));
		this.put("255-255-255-0", Long.valueOf(256L));
		this.put("255-255-255-128", Long.valueOf(128L));
		this.put("255-255-255-192", Long.valueOf(64L));
		this.put("255-255-255-224", Long.valueOf(32L));
		this.put("255-255-255-240", Long.valueOf(16L));
		this.put("255-255-255-248", Long.valueOf(8L));
		this.put("255-255-255-252", Long.valueOf(4L));
		this.put("255-255-255-254", Long.valueOf(2L));
		// "255-255-255-255" spans a single address, the smallest entry of this table.
		this.put("255-255-255-255", Long.valueOf(1L));
	}};

	/** Number of addresses to {"cidr", "mask"} of the subnets /8 to /30, smallest first. */
	public static final TreeMap<Integer, JSONObject> SUBNETMASK_MAP = new TreeMap<Integer, JSONObject>()
	{{
		// Being a TreeMap, it iterates by key from 4 up to 16777216. For example, ceilingKey(300)
		// returns 512, the /23 entry, the smallest listed subnet holding 300 addresses.
		this.put(Integer.valueOf(16777216), newMask(8, "255-0-0-0"));
		this.put(Integer.valueOf(8388608), newMask(9, "255-128-0-0"));
		this.put(Integer.valueOf(4194304), newMask(10, "255-192-0-0"));
		this.put(Integer.valueOf(2097152), newMask(11, "255-224-0-0"));
		this.put(Integer.valueOf(1048576), newMask(12, "255-240-0-0"));
		this.put(Integer.valueOf(524288), newMask(13, "255-248-0-0"));
		this.put(Integer.valueOf(262144), newMask(14, "255-252-0-0"));
		this.put(Integer.valueOf(131072), newMask(15, "255-254-0-0"));
		this.put(Integer.valueOf(65536), newMask(16, "255-255-0-0"));
		this.put(Integer.valueOf(32768), newMask(17, "255-255-128-0"));
		this.put(Integer.valueOf(16384), newMask(18, "255-255-192-0"));
		this.put(Integer.valueOf(8192), newMask(19, "255-255-224-0"));
		this.put(Integer.valueOf(4096), newMask(20, "255-255-240-0"));
		this.put(Integer.valueOf(2048), newMask(21, "255-255-248-0"));
		this.put(Integer.valueOf(1024), newMask(22, "255-255-252-0"));
		this.put(Integer.valueOf(512), newMask(23, "255-255-254-0"));
		this.put(Integer.valueOf(256), newMask(24, "255-255-255-0"));
		this.put(Integer.valueOf(128), newMask(25, "255-255-255-128"));
		this.put(Integer.valueOf(64), newMask(26, "255-255-255-192"));
		this.put(Integer.valueOf(32), newMask(27, "255-255-255-224"));
		this.put(Integer.valueOf(16), newMask(28, "255-255-255-240"));
		this.put(Integer.valueOf(8), newMask(29, "255-255-255-248"));
		// /30 with 4 addresses is the smallest entry. /31, /32 and masks shorter than /8 are
		// absent, so a lookup of 2, 1 or 33554432 gets null.
		this.put(Integer.valueOf(4), newMask(30, "255-255-255-252"));
	}};

	/** Configuration files of an ISC DHCP server: remote path to the local file name. */
	public static final LinkedHashMap<String, String> ISC_DHCP_CONF_REMOTE_LOCAL_PATH = new LinkedHashMap<String, String>()
	{{
		// The single entry pairs an absolute remote path with the bare file name it is stored
		// under locally.
		this.put("/etc/dhcp/dhcpd.conf", "dhcpd.conf");
	}};

	/** Lease files of an ISC DHCP server: remote path to the local file name. */
	public static final LinkedHashMap<String, String> ISC_DHCP_LEASE_REMOTE_LOCAL_PATH = new LinkedHashMap<String, String>()
	{{
		// The lease file is listed apart from the configuration file, so each of the two can be
		// copied on its own.
		this.put("/var/lib/dhcp/dhcpd.leases", "dhcpd.leases");
	}};

	/**
	 * This runs during class initialization, from SUBNETMASK_MAP's initializer. Each call returns
	 * a new JSONObject, so no two entries share a value object.
	 */
	private static JSONObject newMask(int cidr, String mask)
	{
		JSONObject object = new JSONObject();
		// "cidr" is stored as a number and "mask" as the hyphenated text used by
		// SUBNETMASK_LENGTH's keys. That lets a mask read from this table be looked up there
		// directly.
		object.put("cidr", cidr);
		object.put("mask", mask);
		return object;
	}
}
