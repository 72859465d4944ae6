/*
 * Holds the fixed lookup tables and option lists that the reports API code reads: request
 * parameter names, report-type strings grouped by module, localized labels, JSON field names,
 * column sizes, PDF page sizes and scheduler choices. Almost every table is a static field filled
 * by a double-brace initializer when the class is first initialized, so the I18nUtil text in those
 * tables is fetched once at that moment and then kept. The report-type string is the join point:
 * the same key, such as "IPAMReport", is looked up separately in the title, page-size, header and
 * row-key maps. The protected get*List methods build a fresh JSONArray of scheduler options on
 * every call, reading I18nUtil text at call time.
 */
package com.adventnet.netutils.api.reports;

import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every field is static and can be read without an instance. The scheduler list methods are
 * protected instance methods, though, so they are reached through an instance of this class or of
 * a subclass. The class keeps no instance state, so two calls to the same method return equal
 * arrays as long as I18nUtil returns the same text.
 */
public class ReportsAPIConstants 
{
	/**
	 * These constants are the names of request parameters, not their values. Renaming one changes
	 * the parameter name that code using the constant will read, so clients still sending the old
	 * name will no longer match.
	 */
	public static final String REQ_PARAM_QUERY = "query";
	public static final String REQ_PARAM_QUERY_NAME = "queryname";
	public static final String REQ_PARAM_REPORT_ID = "reportId";
	public static final String REQ_PARAM_TOOL_ID = "selectedToolID";
	public static final String REQ_PARAM_ACTION_FROM = "actionFrom";
	public static final String REQ_PARAM_REPORT_TYPE = "selectedReportType";
	public static final String REQ_PARAM_SUBJECT= "subject";
	/**
	 * This holds the same string as REQ_PARAM_REPORT_TYPE, "selectedReportType". Reading either
	 * constant from a single request therefore returns the same parameter value, and changing only
	 * one of them would make the two read different parameters.
	 */
	public static final String REQ_PARAM_SCHEDULER_STATUS = "selectedReportType";
	public static final String REQ_PARAM_SELECTED_REPORT = "selectReport";
	public static final String REQ_PARAM_REPORT_NAME = "reportName";
	
	/**
	 * This is public, static and not final, and it starts as null. Nothing in this class assigns
	 * it, so any reader has to treat null as "not filled yet". Because it is static, one value is
	 * shared by every user of the class.
	 */
	public static JSONArray ipamReportsArr = null;
    
	/**
	 * Follows the same rules as ipamReportsArr: it starts null, can be reassigned from outside,
	 * and is shared by every user of the class.
	 */
	public static JSONArray spmReportsArr = null;
    
	/**
	 * This list has 15 switch-module report keys. Arrays.asList returns a fixed-size list backed
	 * by an array, so add or remove throws UnsupportedOperationException while set still works.
	 * The field is not final, so the whole list can be replaced. Membership is tested by exact
	 * string match, so "PortsByOperatoinStatus" has to be spelled just as it is in
	 * REPORT_NAME_TO_FILE_NAME_MAPPING.
	 */
	public static List<String> spmReportList = Arrays.asList("SPMPortReport",  "SPMAlertReport", 
																								"SPMSwitchReport",  "SPMHistoryReport", 
																								"switchTreeReport", "SwitchesByUsage_SwitchView", 
																								"SwitchesByUsage_PortView", "SwitchesByScheduler", 
																								"SwitchesByVendor", "SwitchesByIfSpeed","SwitchesByIfType", 
																								"StackedPortDetails", "DeviceWithVirtualIP", 
																								"AdministrativelyDisabledPorts", "PortsByOperatoinStatus" );
	
	/**
	 * This list has 24 IP-module report keys and is fixed-size in the same way as spmReportList.
	 * None of the four module lists shares an entry with another, so a report key is found by
	 * contains in at most one of them. Each contains call is a linear scan of the list.
	 */
	public static List<String> ipamReportList = Arrays.asList("OSTypeIPAddresses", "DiscoveredSubnetsv6Report", "DiscoveredSubnetsReport", 
																							"IPv6HistoryReport", "IPv6Report", "IPv6SubnetReport", "IPHistoryReport", 
																							"IPAlertReport", "UnusedIPAddress_SubnetView", "UnusedIPAddress_IPView",
																							"ReservedStaticIPAddress_SubnetView", "ReservedStaticIPAddress_IPView",
																							"IPUsageSummary_SubnetView", "IPUsageSummary_IPView", "DHCPReservedIPAddresses", 
																							"DHCPLeasedIPAddresses", "connectedIPDetails", "IPAMReport","SubnetReport", 
																							"subnetTreeReport", "DHCPReport", "DHCPIPReport", "DHCPScopeReport", "adComputerReport");
	/**
	 * This is a one-element fixed-size list. contains on it is true only for the exact string
	 * "rogueReport".
	 */
	public static List<String> rogueReportList = Arrays.asList("rogueReport");
	
	/**
	 * This is a one-element fixed-size list, matching only "maciplist". That same key has entries
	 * in the title, page-size, header and row-key maps.
	 */
	public static List<String> toolsReportList = Arrays.asList("maciplist");
	
	/**
	 * Maps a port-filter code to a localized label. Being a LinkedHashMap, it iterates in
	 * insertion order: the four "pct_" keys first, then "5", "2", "1" and finally "". Labels are
	 * fetched once at class initialization. A code that is not present returns null from get; it
	 * does not fall back to the empty-key label.
	 */
	public static final LinkedHashMap<String, String> SEVERITY_NAMES = new LinkedHashMap<String, String>()
	{{
        this.put("pct_virtual",I18nUtil.getMsg("opu.spm.DEVICE_WITH_VIRTUAL_IP"));
        this.put("pct_multimac_1",I18nUtil.getMsg("opu.spm.MULTIPLE_DEVICES"));
        // The trailing digit separates the pair: "pct_encexc_1" maps to the included-ports label
        // and "pct_encexc_0" to the excluded-ports label.
        this.put("pct_encexc_1",I18nUtil.getMsg("opu.spm.ALL_INCLUDED_PORTS"));
        this.put("pct_encexc_0",I18nUtil.getMsg("opu.spm.ALL_EXCLUDD_PORTS"));
        // These keys are Strings. A lookup has to pass "5", not the Integer 5; an Integer key
        // never equals a String key, so it would return null.
        this.put("5",I18nUtil.getMsg("opu.spm.ALL_AVAILABLE_PORTS"));
        this.put("2",I18nUtil.getMsg("opu.spm.ALL_TRANSIENT_PORTS"));
        this.put("1",I18nUtil.getMsg("opu.spm.ALL_USED_PORTS"));
        // The empty string is a real key here. get("") returns the total-ports label, while
        // get(null) returns null because no null key is stored.
        this.put("",I18nUtil.getMsg("opu.spm.ALL_TOTAL_PORTS"));
    }};
        
    /**
     * Translates upper-case database column names into hyphenated API field names; for example,
     * "REPORT_NAME" becomes "reports-name". Insertion order gives a stable field order when the
     * map is iterated. A column that is not listed returns null.
     */
    public static final LinkedHashMap<String, String> DB_TO_API_MAPPING = new LinkedHashMap<String, String>()
    {{
        this.put("REPORT_ID", "reports-id");
        this.put("REPORT_NAME", "reports-name");
        this.put("QUERY_DETAILS", "query-details");
        this.put("TOOL_ID", "tool-id");
        this.put("REPORTFORMAT", "reports-format");
        this.put("CREATED_TIME", "created-time");
    }};

	/**
	 * This is a positional table of 22 labels, indexes 0 to 21, so the meaning of a label comes
	 * from where it sits. Index 0 is the used-IPs label, index 4 joins USED and ReservedIPs with "
	 * & ", index 8 joins AUTHENTICITY_STATUS and TRUSTED with ": ", and index 21 is the
	 * reserved-static label. Inserting or removing an element shifts every later index. The final
	 * modifier fixes only the array reference; its elements can still be assigned.
	 */
	public static final String[] PARAMETERS_TO_NAMES_MAPPING =  { 
		I18nUtil.getMsg("opu.views.USED_IPS"),
		I18nUtil.getMsg("opu.views.AVAILABLE_IPS"), I18nUtil.getMsg("opu.views.TRANSIENT_IPS"), I18nUtil.getMsg("opu.views.NOT_SCANNED_IPS"),
		I18nUtil.getMsg("opu.views.USED") + " & " + I18nUtil.getMsg("opu.ipam.ReservedIPs"), I18nUtil.getMsg("opu.views.AVAILABLE") + " & " + I18nUtil.getMsg("opu.ipam.ReservedIPs"),
		I18nUtil.getMsg("opu.views.TRANSIENT") + " & " + I18nUtil.getMsg("opu.ipam.ReservedIPs"), I18nUtil.getMsg("opu.views.NOT_SCANNED") + " & " + I18nUtil.getMsg("opu.ipam.ReservedIPs"),
		I18nUtil.getMsg("opu.ipam.AUTHENTICITY_STATUS") + ": " + I18nUtil.getMsg("opu.common.TRUSTED"), I18nUtil.getMsg("opu.ipam.AUTHENTICITY_STATUS") + ": " + I18nUtil.getMsg("opu.common.ROGUE"),
		I18nUtil.getMsg("opu.ipam.AUTHENTICITY_STATUS") + ": " + I18nUtil.getMsg("opu.common.GUEST"),
		I18nUtil.getMsg("opu.ipam.IPAddresses") + " " + I18nUtil.getMsg("opu.views.IN_AD"), I18nUtil.getMsg("opu.ipam.IPAddresses") + " " + I18nUtil.getMsg("opu.views.NOT_IN_AD"),
		I18nUtil.getMsg("opu.views.DNS_STATUS") + ": " + I18nUtil.getMsg("opu.chart.REVERSE_LOOKUP_FAILED"), I18nUtil.getMsg("opu.views.DNS_STATUS") + ": " + I18nUtil.getMsg("opu.chart.FORWARD_LOOKUP_FAILED"),
		I18nUtil.getMsg("opu.views.DNS_STATUS") + ": " + I18nUtil.getMsg("opu.chart.FORWARD_LOOKUP_MISMATCH"),
		I18nUtil.getMsg("opu.common.NOT_RESERVED") + " & " + I18nUtil.getMsg("opu.views.USED_IPS"),
		I18nUtil.getMsg("opu.common.NOT_RESERVED") + " & " + I18nUtil.getMsg("opu.views.AVAILABLE_IPS"),
		I18nUtil.getMsg("opu.common.NOT_RESERVED") + " & " +I18nUtil.getMsg("opu.views.TRANSIENT_IPS"),
		I18nUtil.getMsg("opu.common.NOT_RESERVED") + " & " +I18nUtil.getMsg("opu.views.NOT_SCANNED_IPS"),
		I18nUtil.getMsg("opu.ipam.AUTHENTICITY_STATUS") + ": " + I18nUtil.getMsg("Unknown"),
		I18nUtil.getMsg("opu.ipam.RESERVED_STATIC_IPS")
	};
    
    /**
     * Maps a report key to a localized title string, fetched once at class initialization. Some
     * keys share a title: SubnetReport and IPv6SubnetReport both use the IPUsageSummary_SubnetView
     * message, DHCPReport and DHCPIPReport share a message, and IPAlertReport and SPMAlertReport
     * both use "AlertReport". The title alone therefore cannot tell those reports apart.
     */
    public static final LinkedHashMap<String, String> REPORT_NAME_TO_FILE_NAME_MAPPING = new LinkedHashMap<String, String>()
	{{
		this.put("UnusedIPAddress_SubnetView", I18nUtil.getMsg("opu.report.UnusedIPAddress_SubnetView"));
		this.put("UnusedIPAddress_IPView", I18nUtil.getMsg("opu.report.UnusedIPAddress_IPView"));
		this.put("ReservedStaticIPAddress_SubnetView", I18nUtil.getMsg("opu.report.ReservedStaticIPAddress_SubnetView"));
		this.put("ReservedStaticIPAddress_IPView", I18nUtil.getMsg("opu.report.ReservedStaticIPAddress_IPView"));
		this.put("IPUsageSummary_SubnetView", I18nUtil.getMsg("opu.report.IPUsageSummary_SubnetView"));
		this.put("IPUsageSummary_IPView", I18nUtil.getMsg("opu.report.IPUsageSummary_IPView"));
		this.put("SwitchesByUsage_SwitchView", I18nUtil.getMsg("opu.report.SwitchesByUsage_SwitchView"));
		this.put("SwitchesByUsage_PortView", I18nUtil.getMsg("opu.report.SwitchesByUsage_PortView"));
		this.put("SwitchesByScheduler", I18nUtil.getMsg("opu.report.SwitchesByScheduler"));
		this.put("SwitchesByVendor", I18nUtil.getMsg("opu.report.SwitchesByVendor"));
		this.put("SwitchesByIfSpeed", I18nUtil.getMsg("opu.report.SwitchesByIfSpeed"));
		this.put("SwitchesByIfType", I18nUtil.getMsg("opu.report.SwitchesByIfType"));
		this.put("DeviceWithVirtualIP", I18nUtil.getMsg("opu.report.DeviceWithVirtualIP"));
		this.put("StackedPortDetails", I18nUtil.getMsg("opu.report.StackedPortDetails"));
		this.put("AdministrativelyDisabledPorts", I18nUtil.getMsg("opu.report.AdministrativelyDisabledPorts"));
		this.put("PortsByOperatoinStatus", I18nUtil.getMsg("opu.report.PortsByOperatoinStatus"));
		this.put("DHCPReservedIPAddresses", I18nUtil.getMsg("opu.report.DHCPReservedIPAddresses"));
		this.put("DHCPLeasedIPAddresses", I18nUtil.getMsg("opu.report.DHCPLeasedIPAddresses"));
		this.put("connectedIPDetails", I18nUtil.getMsg("opu.report.connectedIPDetails"));

		this.put("maciplist", I18nUtil.getMsg("opu.tools.MAC_IP_LIST"));
		// This title is made from two messages joined by one space. The result depends on both
		// messages, and no single key defines it.
		this.put("IPAMReport", I18nUtil.getMsg("ncm.acd.IP_Address")+" "+I18nUtil.getMsg("ncm.acd.Details"));
		this.put("SubnetReport", I18nUtil.getMsg("opu.report.IPUsageSummary_SubnetView"));
		// The two tree reports get fixed literals with underscores instead of I18nUtil text, so
		// their titles are the same in every locale.
		this.put("subnetTreeReport", "Subnet_with_IPAM_Tree");
		this.put("switchTreeReport", "Switch_with_SPM_Tree");
		// "tableData" also appears in REPORT_TYPES and in the page-size map, but it is not in any
		// of the four module lists above.
		this.put("tableData", I18nUtil.getMsg("opu.report.table_data"));
		this.put("DHCPReport", I18nUtil.getMsg("opu.ipam.DHCP_SERVER_DETAILS"));
		this.put("DHCPIPReport", I18nUtil.getMsg("opu.ipam.DHCP_SERVER_DETAILS"));
		this.put("DHCPScopeReport", I18nUtil.getMsg("opu.ipam.SUMMARY_DATA_OF_DHCP_SCOPE"));
		
		this.put("IPAlertReport", I18nUtil.getMsg("AlertReport"));
		this.put("IPHistoryReport", I18nUtil.getMsg("opu.ipam.IP_HISTORY"));
		this.put("IPv6SubnetReport", I18nUtil.getMsg("opu.report.IPUsageSummary_SubnetView"));
		this.put("IPv6Report", I18nUtil.getMsg("opu.views.IPV6_ADDRESS"));
		this.put("IPv6HistoryReport", I18nUtil.getMsg("opu.views.IPV6_ADDRESS")+" "+I18nUtil.getMsg("opu.common.HISTORY_DETAILS"));
		this.put("DiscoveredSubnetsReport", I18nUtil.getMsg("opu.common.DISCOVERED_SUBNETS"));
		this.put("DiscoveredSubnetsv6Report", I18nUtil.getMsg("opu.ipv6.AVAILABLE_V6_HOSTS"));
		
		this.put("SPMPortReport", I18nUtil.getMsg("opu.spm.SWITCH_PORT_REPORT"));
		this.put("SPMSwitchReport", I18nUtil.getMsg("Switch_Port_Mapper_Report"));
		this.put("SPMHistoryReport", I18nUtil.getMsg("opu.views.PORT_HISTORY"));
		this.put("SPMAlertReport", I18nUtil.getMsg("AlertReport"));
		
		this.put("rogueReport", I18nUtil.getMsg("opu.tools.ROGUE_DETECTION"));
		this.put("OSTypeIPAddresses", I18nUtil.getMsg("opu.reports.OS_TYPE_REPORTS"));
		this.put("adComputerReport", I18nUtil.getMsg("opu.reports.AD_COMPUTERS_REPORTS")); 
            
		// A LinkedHashMap allows one null key, so get(null) returns the generic "Report" message.
		// An unknown non-null key, such as "guest", still returns null and not this value. To get
		// the fallback, a caller has to look up null explicitly.
		this.put(null, I18nUtil.getMsg("Report"));
	}};
    /**
     * Maps a report key to an iText page size, from A0 (the largest ISO sheet) down to A4. There
     * are 20 entries. REPORT_TYPES also has subnetTreeReport and switchTreeReport, and for those
     * two, as for keys that appear only in the module lists such as "SwitchesByVendor", get
     * returns null.
     */
    public static final LinkedHashMap<String, Rectangle> REPORT_TO_PAGE_SIZE_MAPPING = new LinkedHashMap<String, Rectangle>()
    {{
		this.put("maciplist", PageSize.A3);
		// IPAMReport is the only key given A0, and its header list, with 36 columns, is the
		// longest in REPORTS_HEADER.
		this.put("IPAMReport", PageSize.A0);
		this.put("SubnetReport", PageSize.A2);
		this.put("tableData", PageSize.A3);
		this.put("DHCPReport", PageSize.A3);
		this.put("DHCPIPReport", PageSize.A3);
		this.put("DHCPScopeReport", PageSize.A2);
		this.put("IPAlertReport", PageSize.A4);
		this.put("IPHistoryReport", PageSize.A3);
		this.put("IPv6SubnetReport", PageSize.A4);
		this.put("IPv6Report", PageSize.A3);
		this.put("IPv6HistoryReport", PageSize.A4);
		this.put("DiscoveredSubnetsReport", PageSize.A4);
		this.put("DiscoveredSubnetsv6Report", PageSize.A3);
		this.put("SPMPortReport", PageSize.A2);
		this.put("SPMSwitchReport", PageSize.A2);
		this.put("SPMHistoryReport", PageSize.A3);
		this.put("SPMAlertReport", PageSize.A4);
		this.put("rogueReport", PageSize.A2);
		this.put("adComputerReport", PageSize.A3);
	}};
    
	/**
	 * Holds 22 report keys in the order they are added. This is an anonymous ArrayList subclass,
	 * so unlike the Arrays.asList lists it can be grown or shrunk at run time; final fixes only
	 * the reference. contains does an exact, case-sensitive match, so "IPAMReport" and
	 * "ipamReport" are different keys.
	 */
	public static final ArrayList<String> REPORT_TYPES = new ArrayList<String>(){{
		this.add("maciplist");
		this.add("IPAMReport");
		this.add("SubnetReport");
		this.add("subnetTreeReport");
		this.add("switchTreeReport");
		this.add("DHCPReport");
		this.add("DHCPIPReport");
		this.add("DHCPScopeReport");
		this.add("IPHistoryReport");
		this.add("IPAlertReport");
		this.add("IPv6SubnetReport");
		this.add("IPv6Report");
		this.add("IPv6HistoryReport");
		this.add("DiscoveredSubnetsReport");
		this.add("DiscoveredSubnetsv6Report");
		this.add("SPMPortReport");
		this.add("SPMSwitchReport");
		this.add("SPMHistoryReport");
		this.add("SPMAlertReport");
		this.add("rogueReport");
		this.add("tableData");
		this.add("adComputerReport");
}};
    
	/**
	 * Maps a report key to its localized column headers. It is built as a raw LinkedHashMap, so
	 * list elements come back as Object without a cast. Each list sits next to the
	 * REPORTS_ROW_LIST entry that has the same key. Where both lists have the same length, header
	 * i labels the column whose JSON key is at position i of the row list.
	 */
	public static final LinkedHashMap<String, List> REPORTS_HEADER = new LinkedHashMap()
	{{
	// The six labels line up with the six "OSTypeReport" row keys. The sixth label,
	// LAST_UPDATED_TIME, pairs with the row key "last-scan-time".
	this.put("OSTypeReport", Arrays.asList(
		I18nUtil.getMsg("opu.views.IP_ADDRESS"), 
		I18nUtil.getMsg("opu.views.DNS_NAME"), 
		I18nUtil.getMsg("opu.views.OS_TYPE"), 
		I18nUtil.getMsg("opu.views.BASE_TYPE"), 
		I18nUtil.getMsg("opu.views.STATUS"), 
		I18nUtil.getMsg("opu.views.LAST_UPDATED_TIME")
		));
	// There are six labels and six row keys. By position, SCAN_STATUS pairs with "status" and
	// NIC_TYPE pairs with "device-type", not with keys of the same name.
	this.put("maciplist", Arrays.asList(
		I18nUtil.getMsg("opu.views.IP_ADDRESS"), 
		I18nUtil.getMsg("opu.views.MAC_ADDRESS"), 
		I18nUtil.getMsg("opu.views.DNS_NAME"), 
		I18nUtil.getMsg("opu.views.LAST_UPDATED_TIME"), 
		I18nUtil.getMsg("opu.views.SCAN_STATUS"), 
		I18nUtil.getMsg("opu.views.NIC_TYPE")
		));
	// The 36 labels pair one-to-one with the 36 "IPAMReport" row keys. For example, label 12,
	// AD_DOMAIN, pairs with "active-directory-name", and label 36, NIC_TYPE, pairs with
	// "nic-type". Adding a column means inserting at the same index in both maps.
	this.put("IPAMReport", Arrays.asList(				
		I18nUtil.getMsg("opu.views.IP_ADDRESS"), //IPAddress
		I18nUtil.getMsg("opu.views.MAC_ADDRESS"), //MACAddress
		I18nUtil.getMsg("opu.views.IP_TO_DNS"), //IP To DNS
		I18nUtil.getMsg("opu.views.DNS_TO_IP"), //DNS To IP
		I18nUtil.getMsg("opu.views.DNS_STATUS"), // DNS Status
		I18nUtil.getMsg("opu.views.RESERVED_STATUS"), //Static Status
		I18nUtil.getMsg("opu.views.STATUS"), //Liveness
		I18nUtil.getMsg("opu.views.DEVICE_TYPE"), //DeviceCategory
		I18nUtil.getMsg("opu.views.CONNECTED_SWITCH"), //Switch IP
    	I18nUtil.getMsg("opu.views.CONNECTED_SWITCH_PORT"), //Port NO
    	I18nUtil.getMsg("opu.views.AUTHENTICITY"), //Authenticity
    	I18nUtil.getMsg("opu.views.AD_DOMAIN"), //ADDomainName
    	I18nUtil.getMsg("opu.views.LEASE_EXPIRY_DATE"), // Lease Expiry
    	I18nUtil.getMsg("opu.views.DHCP_RESERVED_STATUS"), //DHCP Reserved Status
    	I18nUtil.getMsg("opu.views.SCOPE_NAME"), //Scope Name
    	I18nUtil.getMsg("opu.views.LOGGED_ON_USER"), //Loggedonuser
    	I18nUtil.getMsg("opu.views.LOCATION"), //Location
    	I18nUtil.getMsg("opu.views.ALIAS_NAME"), //AliasName
    	I18nUtil.getMsg("opu.common.SYSTEM_NAME"), //SystemName
    	I18nUtil.getMsg("opu.common.SYSTEM_DESCRIPTION"), //SystemDescription
    	I18nUtil.getMsg("opu.views.OWNER"), //Owner
    	I18nUtil.getMsg("opu.views.CHANGE_TIME"), //Last Modified Time
    	I18nUtil.getMsg("opu.views.ASSET_TAG"), //	    Asset Tag 
    	I18nUtil.getMsg("opu.views.LAST_ALIVE_TIME"), //Last Live Check Time
    	I18nUtil.getMsg("opu.views.LAST_SCAN_TIME"), // Last Scan Time
    	I18nUtil.getMsg("opu.common.IF_ALIAS"), //IF Alias
    	I18nUtil.getMsg("opu.views.IFNAME"),  //IF Name
    	I18nUtil.getMsg("opu.views.IFINDEX"),  //IF Index
    	I18nUtil.getMsg("opu.views.IF_TYPE"),  //IF Type
    	I18nUtil.getMsg("opu.views.IFMTU"),  //IF MTU
    	I18nUtil.getMsg("opu.views.DUPLEX"),  //IF Duplex
    	I18nUtil.getMsg("opu.views.PORT_SPEED"),  //Connected Port Speed
		I18nUtil.getMsg("opu.views.CD_KEY"), // CD Key
		I18nUtil.getMsg("opu.views.SERIAL_NUMBER"), // Serial Number
		I18nUtil.getMsg("opu.views.PHONE_NUMBER"), // Phone Number
		I18nUtil.getMsg("opu.views.NIC_TYPE") // NIC TYPE
	));	
	// There are 14 labels for 14 row keys. The last one, SUBNET_CREDENTIAL, pairs with the row key
	// "credentialId".
	this.put("SubnetReport", Arrays.asList(
		I18nUtil.getMsg("opu.views.SUBNET_ADDRESS"), //Subnet Address
		I18nUtil.getMsg("opu.views.NAME"), //Subnet Name
		I18nUtil.getMsg("opu.views.SIZE"), //Subnet Size 
		I18nUtil.getMsg("opu.views.USED"), //UsedCount
		I18nUtil.getMsg("opu.views.AVAILABLE"), //AvailableCount
		I18nUtil.getMsg("opu.views.TRANSIENT"), //TransientCount
		I18nUtil.getMsg("opu.views.LAST_SCAN_TIME"), //LastScanTime
		I18nUtil.getMsg("opu.views.SUBNET_MASK"), //SubnetMask
		I18nUtil.getMsg("opu.views.BROADCAST_ADDRESS"), //Broadcast Address
		I18nUtil.getMsg("opu.views.DESCRIPTION"), //Description
    	I18nUtil.getMsg("opu.views.ADDED_TIME"), //Added time
    	I18nUtil.getMsg("opu.views.VLAN_NAME"), //Vlan name
    	I18nUtil.getMsg("opu.views.LOCATION"), //Location
		I18nUtil.getMsg("opu.views.SUBNET_CREDENTIAL") //Subnet Credentials
	));
	
	 // There are ten labels for ten row keys. The first label, IP_ADDRESS, pairs with
	 // "dhcp-server-address", not with "ip-address".
	 this.put("DHCPReport", Arrays.asList(                             
             I18nUtil.getMsg("opu.views.IP_ADDRESS"), //IP Address
             I18nUtil.getMsg("opu.views.SERVER_TYPE"), //Server Type
             I18nUtil.getMsg("opu.views.MAC_ADDRESS"), //Mac Address
             I18nUtil.getMsg("opu.views.IP_TO_DNS"), //DNS Name
             I18nUtil.getMsg("opu.views.NO_OF_SCOPES"), //Number of scopes
             I18nUtil.getMsg("opu.views.TOTAL_IPS"), //Total IPs
             I18nUtil.getMsg("opu.views.NO_OF_LEASED_RESOURCES"), //Leased IPs
             I18nUtil.getMsg("opu.ipam.ReservedIPs"), //Reserved IPs
             I18nUtil.getMsg("opu.views.AVAILABLE_IPS_FOR_LEASE"), //Available IPs for lease
             I18nUtil.getMsg("opu.views.LAST_SCAN_TIME") //Last Scan Time
             ));
	
	 // There are nine labels for the nine "DHCPIPReport" row keys, in the same order. The last
	 // one, the client comment label, pairs with "dhcp-client-comment".
	 this.put("DHCPIPReport", Arrays.asList(
		I18nUtil.getMsg("opu.views.IP_ADDRESS"),  // IPAdress
		I18nUtil.getMsg("opu.views.MAC_ADDRESS"), //MACAddress
		I18nUtil.getMsg("opu.views.IP_TO_DNS"),  // IP To DNS
		I18nUtil.getMsg("opu.views.STATUS"), // Liveness
		I18nUtil.getMsg("opu.views.DHCP_CLIENT_NAME"), //Client name
		I18nUtil.getMsg("opu.views.LEASE_EXPIRY_DATE"), //Lease Expiry Date
		I18nUtil.getMsg("opu.views.RESERVED_STATUS"), //Reserved Status
		I18nUtil.getMsg("opu.views.DHCP_CLIENT_OWNER"), //Owner
		I18nUtil.getMsg("opu.views.DHCP_CLIENT_COMMENT") //Description
   ));
	
  this.put("DHCPScopeReport", Arrays.asList(
                 I18nUtil.getMsg("opu.views.SCOPE_ADDRESS"), //Scope Address
                 I18nUtil.getMsg("opu.views.SCOPE_NAME"), //Scope Name
                 I18nUtil.getMsg("opu.views.TOTAL"), //Total IPs
                 I18nUtil.getMsg("opu.views.LEASED"), //Leased IPs
                 I18nUtil.getMsg("opu.views.RESERVED"), //Reserved Ips
                 I18nUtil.getMsg("opu.views.DHCP_SCOPE_RANGE"), //Scope Range
                 I18nUtil.getMsg("opu.views.DHCP_SCOPE_EXCLISONS"), // Scope exclusions
                 I18nUtil.getMsg("opu.views.RELATED_SCOPES"), //Relatd Scopes
                 I18nUtil.getMsg("opu.views.SCOPE_STATE"), //Scope State
                 I18nUtil.getMsg("opu.views.SCOPE_COMMENTS") //Scope Comments
    ));

	// There are five labels for five row keys. REMARKS pairs with the singular key "remark".
	this.put("IPAlertReport", Arrays.asList(
		I18nUtil.getMsg("opu.views.IP_ADDRESS"), //IPAddress
		I18nUtil.getMsg("opu.views.DNS_NAME"), //DNS Name  
		I18nUtil.getMsg("opu.views.ALERT_GENERATED_TIME"), //GeneratedTime 
		I18nUtil.getMsg("opu.views.ALERT_TYPE"), //Alert Type
		I18nUtil.getMsg("opu.views.REMARKS")  //Remarks
	));
	// There are eleven labels for eleven row keys. DETECTED_TIME pairs with "generated-time", and
	// DNS_NAME pairs with "dns-name".
	this.put("IPHistoryReport", Arrays.asList(
			I18nUtil.getMsg("opu.views.IP_ADDRESS"), // IPAdress
			I18nUtil.getMsg("opu.views.DETECTED_TIME"), //DetectedTime
			I18nUtil.getMsg("opu.views.DNS_NAME"), //DnsName
			I18nUtil.getMsg("opu.views.MAC_ADDRESS"), //MACAddress
			I18nUtil.getMsg("opu.views.DEVICE_TYPE"), //Category
			I18nUtil.getMsg("opu.views.SYS_DESCR"), // System Description
			I18nUtil.getMsg("opu.views.LOCATION"), //Location
			I18nUtil.getMsg("opu.views.CD_KEY"), // CD Key
			I18nUtil.getMsg("opu.views.SERIAL_NUMBER"), // Serial Number
			I18nUtil.getMsg("opu.views.ASSET_TAG"), // Asset Tag
			I18nUtil.getMsg("opu.views.PHONE_NUMBER") // Phone Number
	));
	
	this.put("IPv6SubnetReport", Arrays.asList(
		I18nUtil.getMsg("opu.views.SUBNET_ADDRESS"), /* NO I18N */
		I18nUtil.getMsg("opu.views.NAME"), /* NO I18N */
		I18nUtil.getMsg("opu.ipv6.PREFIX_LENGTH"), /* NO I18N */
		I18nUtil.getMsg("opu.views.SIZE"), /* NO I18N */
		I18nUtil.getMsg("opu.views.USED"), /* NO I18N */
		I18nUtil.getMsg("opu.views.AVAILABLE"), /* NO I18N */
		I18nUtil.getMsg("opu.views.TRANSIENT"), /* NO I18N*/
		I18nUtil.getMsg("opu.views.LAST_SCAN_TIME") /* NO I18N */
	));
	// There are eight labels for the eight "IPv6Report" row keys. IP_TO_DNS pairs with the key
	// "dnsname".
	this.put("IPv6Report", Arrays.asList(
		I18nUtil.getMsg("opu.views.IPV6_ADDRESS"), //IPv6Address
		I18nUtil.getMsg("opu.views.STATUS"),  //Liveness
		I18nUtil.getMsg("opu.views.MAC_ADDRESS"), //MACAddress
		I18nUtil.getMsg("opu.views.IP_TO_DNS"),   // IP To DNS
		I18nUtil.getMsg("opu.views.DNS_TO_IP"),   // DnsToIP
		I18nUtil.getMsg("opu.views.DNS_STATUS"),  //Dns Status
		I18nUtil.getMsg("opu.views.VENDOR_NAME"), //Vendor
		I18nUtil.getMsg("opu.views.LAST_UPDATED_TIME") ////Last Modified Time
	));
	// There are six labels for six row keys. The first column is the creation time, not the
	// address, and IPV6_ADDRESS pairs with the key "ip-address".
	this.put("IPv6HistoryReport", Arrays.asList(
		I18nUtil.getMsg("opu.views.CREATED_TIME"), //Created Time
		I18nUtil.getMsg("opu.views.IPV6_ADDRESS"), // IPAdress
		I18nUtil.getMsg("opu.views.MAC_ADDRESS"),  //MACAddress
		I18nUtil.getMsg("opu.views.DNS_NAME"),     //DnsName
		I18nUtil.getMsg("opu.views.STATUS"),       //liveness
		I18nUtil.getMsg("opu.views.CHANGES_IN")    //Description
	));
	
	// There are five labels for five row keys. SUBNET_ADDRESS pairs with "subnet-address-cidr",
	// and ADDED_TIME pairs with "added-time".
	this.put("DiscoveredSubnetsReport", Arrays.asList(
		I18nUtil.getMsg("opu.views.SUBNET_ADDRESS"),  //SubnetAddress
		I18nUtil.getMsg("opu.views.SUBNET_MASK"),     //SubnetMask
		I18nUtil.getMsg("opu.views.SIZE"),            //subnetSize
		I18nUtil.getMsg("opu.views.BROADCAST_ADDRESS"), //BroadcastAddress
		I18nUtil.getMsg("opu.views.ADDED_TIME")       //Created Time
	));
	// There are ten labels for ten row keys. The first eight repeat the IPv6Report columns in the
	// same order, then alias name and creation time follow.
	this.put("DiscoveredSubnetsv6Report", Arrays.asList(
		I18nUtil.getMsg("opu.views.IPV6_ADDRESS"), //IPv6Address
		I18nUtil.getMsg("opu.views.STATUS"),  //Liveness
		I18nUtil.getMsg("opu.views.MAC_ADDRESS"), //MACAddress
		I18nUtil.getMsg("opu.views.IP_TO_DNS"),   // IP To DNS
		I18nUtil.getMsg("opu.views.DNS_TO_IP"),   // DnsToIP
		I18nUtil.getMsg("opu.views.DNS_STATUS"),  //Dns Status
		I18nUtil.getMsg("opu.views.VENDOR_NAME"), //Vendor
		I18nUtil.getMsg("opu.views.LAST_UPDATED_TIME"), ////Last Modified Time
		I18nUtil.getMsg("opu.views.ALIAS_NAME"),   //Alias Name
		I18nUtil.getMsg("opu.views.CREATION_TIME")  //Created Time
	));
	// There are 16 labels for 16 row keys. Some labels are fetched from plain message keys such as
	// "IPAddress", and others from "opu." or "ncm." prefixed keys.
	this.put("SPMSwitchReport", Arrays.asList(
		I18nUtil.getMsg("opu.spm.SWITCH_NAME_IP"),//Switch Name
		I18nUtil.getMsg("IPAddress"),//IP Address
		I18nUtil.getMsg("opu.views.DNS_NAME"), //DnsName
		I18nUtil.getMsg("opu.views.TOTAL"), //Total
		I18nUtil.getMsg("opu.views.USED"),  //Used
		I18nUtil.getMsg("opu.views.AVAILABLE"),   //Available
		I18nUtil.getMsg("opu.views.TRANSIENT"),   //Transient
		I18nUtil.getMsg("opu.views.LAST_SCAN_TIME"), //Last scan time
		I18nUtil.getMsg("opu.views.SYS_NAME"),       //System/sysName
		I18nUtil.getMsg("opu.views.REMARKS"),       //Remarks
		I18nUtil.getMsg("opu.views.TASK_NAME"),       //Task Name
		I18nUtil.getMsg("opu.views.VLAN_COUNT"),       //VLAN Count
		I18nUtil.getMsg("ncm.acd.MAC_Address"),       //MAC Address
		I18nUtil.getMsg("opu.views.SYS_CONTACT"),       //Contact
		I18nUtil.getMsg("opu.views.SYS_LOCATION"),       //Location
		I18nUtil.getMsg("opu.views.SYS_UPTIME")       //UpTime
	));
	// There are 22 labels for 22 "SPMPortReport" row keys. PHYSICAL_LOCATION pairs with
	// "system-location", and the last four pair with the interface description, MTU, duplex and
	// type keys.
	this.put("SPMPortReport", Arrays.asList(
		I18nUtil.getMsg("opu.spm.SWITCH_NAME_IP"),//Switch Name
		I18nUtil.getMsg("opu.views.IFINDEX"), //IfIndex
		I18nUtil.getMsg("IfName"), //IfName
		I18nUtil.getMsg("opu.views.PORT_NO"), //Switch Port No
		I18nUtil.getMsg("opu.views.AVAILABILITY"), //Availability 
		I18nUtil.getMsg("opu.views.STATUS"),   //Liveness
		I18nUtil.getMsg("opu.views.CONNECTED_MAC"),   //Connected Mac
		I18nUtil.getMsg("opu.views.CONNECTED_IP"), //Connected IP
		I18nUtil.getMsg("opu.views.CONNECTED_DNS"),       //Connected DNS
		I18nUtil.getMsg("opu.views.VENDOR_NAME"),       //Connected Device Type
		I18nUtil.getMsg("opu.views.VLANID"),       //Vlan ID
		I18nUtil.getMsg("opu.views.VLAN_NAME"),       //Vlan name
		I18nUtil.getMsg("opu.views.ADMIN_STATUS"),       //AdminStatus
		I18nUtil.getMsg("ncm.acd.ifSpeed"),       //IfSpeed
		I18nUtil.getMsg("ncm.acd.ifAlias"),       //IfAlias
		I18nUtil.getMsg("opu.views.LAST_CHANGE_TIME"),       //Last Modified/ Status change time
		I18nUtil.getMsg("opu.views.DEVICE_TYPE"),       //Device type
		I18nUtil.getMsg("opu.views.PHYSICAL_LOCATION"),
		
		I18nUtil.getMsg("ncm.acd.ifDescr"),// Interface Description
       I18nUtil.getMsg("opu.views.IFMTU"),// IF MTU
       I18nUtil.getMsg("opu.views.DUPLEX"),// IF Duplex
       I18nUtil.getMsg("ncm.acd.ifType")// Interface Type
	));
	// There are nine labels for nine row keys. "Port" pairs with "connected-switch-port", and
	// "IPAddress" pairs with "connected-ip".
	this.put("SPMHistoryReport", Arrays.asList(
		I18nUtil.getMsg("opu.spm.SWITCH_NAME_IP"),//Switch Name
		I18nUtil.getMsg("opu.views.IFINDEX"), //IfIndex
		I18nUtil.getMsg("Port"), //port NO
		I18nUtil.getMsg("IfAlias"), //If Alias
		I18nUtil.getMsg("IPAddress"),   //Connected IP
		I18nUtil.getMsg("opu.views.MAC_ADDRESS"),   //MAC Address
		I18nUtil.getMsg("opu.views.DNS_NAME"), //DNS Name
		I18nUtil.getMsg("opu.views.DETECTED_TIME"), //Last addded time
		I18nUtil.getMsg("Description") //Description
	));
	// There are four labels for the four "SPMAlertReport" row keys, in matching order.
	this.put("SPMAlertReport", Arrays.asList(
		I18nUtil.getMsg("opu.spm.SWITCH_NAME_IP"), //Switch Name
		I18nUtil.getMsg("opu.views.IFINDEX"), //IfIndex		
		I18nUtil.getMsg("Description"),   //Description
		I18nUtil.getMsg("opu.views.GENERATED_TIME") //Generated Time
	));
	// There are 17 labels for 17 row keys. DISCOVERED_AT pairs with "added-time", and COMMENTS
	// pairs with "comments".
	this.put("rogueReport", Arrays.asList(
		I18nUtil.getMsg("opu.views.MAC_ADDRESS"), // Mac Address 
		I18nUtil.getMsg("opu.views.IP_ADDRESS"), // IP Address
		I18nUtil.getMsg("opu.views.DNS_NAME"), // DNS Name
		I18nUtil.getMsg("opu.views.DISCOVERED_AT"), // Discovered time
		I18nUtil.getMsg("opu.views.NIC_TYPE"), // NIC Type
		I18nUtil.getMsg("opu.views.CONNECTED_SWITCH"), // Connected Switch
		I18nUtil.getMsg("opu.views.PORT"), // Port
		I18nUtil.getMsg("opu.views.IFINDEX"), // IfIndex
		I18nUtil.getMsg("opu.views.COMMENTS"), // Comments
		I18nUtil.getMsg("opu.views.SYS_OID"), //OID
		I18nUtil.getMsg("opu.views.SYS_LOCATION"), //SYS_LOCATION
		I18nUtil.getMsg("opu.views.SYS_NAME"), //SYS_NAME
		I18nUtil.getMsg("opu.views.STATUS"), //STATUS
		I18nUtil.getMsg("opu.common.SYSTEM_DESCRIPTION"), //SystemDescription
		I18nUtil.getMsg("IfAlias"), //IfAlias
		I18nUtil.getMsg("IfName"), //IfName
		I18nUtil.getMsg("VLANID") //Vlan Id
	));
	// There are 13 labels for 13 row keys. "guest" does not appear in REPORT_TYPES, the module
	// lists, the page-size map or the title map.
	this.put("guest", Arrays.asList(
		I18nUtil.getMsg("opu.views.MAC_ADDRESS"), // Mac Address 
		I18nUtil.getMsg("opu.views.IP_ADDRESS"), // IP Address
		I18nUtil.getMsg("opu.views.DNS_NAME"), // DNS Name
		I18nUtil.getMsg("opu.views.STATUS"), // Status
		I18nUtil.getMsg("opu.views.VALID_TILL"), // Valid Till
		I18nUtil.getMsg("opu.views.ANNOTATION"), // Annotations
		I18nUtil.getMsg("opu.views.CONNECTED_SWITCH"), // Connected Switch
		I18nUtil.getMsg("opu.views.PORT"), // Port
		I18nUtil.getMsg("opu.views.IFINDEX"), // IfIndex
		I18nUtil.getMsg("opu.views.DISCOVERED_AT"), // Discovered time
		I18nUtil.getMsg("IfAlias"), //IfAlias
		I18nUtil.getMsg("IfName"), //IfName
		I18nUtil.getMsg("VLANID") //Vlan Id
	));
	// These headers are plain English literals, not I18nUtil text, so they do not change with
	// locale. There are ten of them for ten row keys, and "Last Scan Time" pairs with
	// "scandetails".
	this.put("subnetTreeReport", Arrays.asList(
		"Group Name",
		"Subnet Address",
		"Subnet Mask",
		"Last Scan Time",
		"Subnet Name",
		"Location",
		"VLAN Name",
		"Description",
		"AD Domain Name",
		"Task Name"
	));
	// There are five literal headers for five row keys. "Group Hierarchy" pairs with "group-name".
	this.put("switchTreeReport", Arrays.asList(
		"Group Hierarchy",
		"Switch Name",
		"Task Name",
		"Subnet Address",
		"Subnet Mask"
	));
	// There are four literal headers for the four "adComputerReport" row keys. "AD Computers"
	// pairs with "ad-computers", and "OS Type" pairs with "ostype".
	this.put("adComputerReport", Arrays.asList(
		"IP Address",
		"MAC Address",
		"AD Computers",
		"OS Type"
		));
	}};

	
	/**
	 * Maps a report key to the ordered JSON field names read from each data row. The order of a
	 * list is the column order, and the list lines up with the REPORTS_HEADER entry that has the
	 * same key. A key is matched exactly, so "ip-to-dns" and "dnsname" are different fields. Like
	 * REPORTS_HEADER, this map is raw.
	 */
	public static final LinkedHashMap<String, List> REPORTS_ROW_LIST = new LinkedHashMap()
	{{	
		this.put("OSTypeReport", Arrays.asList(
			"ip-address",
			"ip-to-dns",
			"device-type",
			"base-type",
			"status",
			"last-scan-time"
			));	
		this.put("maciplist", Arrays.asList("ip-address", "mac-address", "dns-name","last-modified-time","status", "device-type"));
		// These are the 36 IP field names, in header order. The "connected-port-*" keys are the
		// same strings used in IPS_COLUMN_DETAILS and PORTS_COLUMN_DETAILS.
		this.put("IPAMReport", Arrays.asList(             
		    "ip-address",//IPAddress
		    "mac-address",//MACAddress
		    "ip-to-dns",// IP To DNS
		    "dns-to-ip",//DNS To IP
		    "dns-status",// DNS Status
		    "reserved-status",//Static Status
		    "status",//Liveness
		    "device-type",//deviceType
		    "connected-switch",//Switch IP
		    "connected-switch-port",//Port NO
		    "authenticity",//Authenticity
		    "active-directory-name",//ADDomainName
		    "dhcp-lease-expiry", // Lease Expiry
		    "dhcp-is-reserved",//DHCP Reserved Status
		    "scope-name",//Scope Name
		    "logged-on-user",//Loggedonuser
		    "location",//Location
		    "alias-name",//AliasName
		    "system-name",//SystemName
		    "system-description",//SystemDescription
		    "owner",//Owner
		    "last-modified-time",//Last Modified Time
		    "asset-tag", // Asset Tag 
		    "last-alive-time",//Last Live Check Time
		    "last-scan-time",// Last Scan Time
		    "connected-port-ifalias",//IF Alias
		    "connected-port-ifname",//IF Name
		    "connected-port-ifindex",//IF Index
		    "connected-port-iftype",//IF Type
		    "connected-port-ifmtu",//IF MTU
		    "connected-port-duplex",//IF Duplex
		    "connected-port-speed",//Connected Port Speed
		    "cd-key",// CD Key
		    "serial-number",// Serial Number
		    "phone-number",// Phone Number
		    "nic-type"// NIC Type
          ));

		// The count fields here use camelCase ("usedCount"), while SPMSwitchReport uses hyphenated
		// names ("used-count"). The camelCase keys are the ones defined in SUBNET_COLUMN_DETAILS.
		this.put("SubnetReport", Arrays.asList(
			"subnet-address-cidr",//Subnet Address-CIDR
			"subnet-name",//Subnet Name
			"subnet-size", //Subnet Size 
			"usedCount", //UsedCount
			"availableCount", //AvailableCount
			"transientCount", //TransientCount
			"last-scan-time", //LastScanTime
			"subnet-mask", //SubnetMask
			"broadcast-address", //Broadcastaddress
			"subnet-description", //Description
		    "added-time", //Added time
		    "vlan-name", //Vlan Name
		    "location", //Location
		    "credentialId"
		));
		
		// The server address is read from "dhcp-server-address" rather than "ip-address". Its
		// ninth key is spelled "availble-ips-for-lease", and a lookup has to match that spelling.
		this.put("DHCPReport", Arrays.asList(                   
                "dhcp-server-address",//DHCP server Address
                "server-type",//Server Type
                "mac-address",// MAC Address
                "ip-to-dns", //DNS Name
                "total-scopes-count", //Number of scopes
                "total-ips-count", //Total ip
                "leased-ips-count", //Leased IPs
                "reserved-ips-count", //Reserved IPs
                "availble-ips-for-lease",// available ips
                "last-scan-time" //Last scan time
		));
		
		// This report uses "dhcp-reserved-status", whereas IPAMReport uses "dhcp-is-reserved".
		// Only "dhcp-reserved-status" has an entry in IPS_COLUMN_DETAILS.
		this.put("DHCPIPReport", Arrays.asList(
                "ip-address", // IP Address
                "mac-address", //Mac Address 
                "ip-to-dns",  // DNS Name
                "status", // Liveness
                "dhcp-client-name", //Client Name
                "dhcp-lease-expiry", // Lease Expiry 
                "dhcp-reserved-status", // Reserved status
                "dhcp-client-owner", //Owner
                "dhcp-client-comment" //Comment
		));
		
		this.put("DHCPScopeReport", Arrays.asList(
                "dhcp-scope-address", //Scope Address
                "dhcp-scope-name", //Scope Name
                "dhcp-scope-size", //Total IPs
                "dhcp-scope-leasedips", //Leased IPs
                "dhcp-scope-reservedips", //Reserved IPs
                "dhcp-scope-usage", // Scope Usage 
                "dhcp-scope-state",//Scope State
                "dhcp-scope-comments" // Scope Comments
		));
		
		this.put("IPAlertReport", Arrays.asList(
			"ip-address",  // IP Address
			"ip-to-dns", // DNS Name
			"generated-time", // Generated Time 
			"alert-type", //Alert Type
			"remark"  // Remarks
		));
		// The detected time is read from "generated-time", the same key IPAlertReport uses for its
		// alert time. The DNS name is read from "dns-name".
		this.put("IPHistoryReport", Arrays.asList(
			"ip-address", // IP Address
			"generated-time", //Detected Time
			"dns-name",      //DNS Name
			"mac-address", // Mac Address
			"device-type",     //Device Category
			"system-description",    //Description
			"location", // Location
			"cd-key",       // CD Key
			"serial-number",   // Serial Number
			"asset-tag", // Asset Tag
			"phone-number"   // Phone Number
		));
		
		this.put("IPv6SubnetReport", Arrays.asList(
			"subnet-name", // Subnet Name
			"prefixlen", // Prefix Length
			"totalCount", // Size
			"usedCount", // Used
			"availableCount", // Available
			"transientCount", // Transient
			"last-scan-time" // Last Scan Time
		));
		
		// The DNS name is read from "dnsname", not "ip-to-dns", so data for this report has to use
		// that field name.
		this.put("IPv6Report", Arrays.asList(
			"ipv6-address",  // IPv6 address
			"status",        // Liveness
			"mac-address",   // Mac Address
			"dnsname",         // DNS Name
			"dns-to-ip",       // DNS to IP
			"dns-status",      // DNS Status
			"vendor-name",        //Vendor
			"last-modified-time" //Last Modified Time
		));
		this.put("IPv6HistoryReport", Arrays.asList(
			"created-time", //Created Time
			"ip-address",  // IP Address
			"mac-address", //Mac Address
			"ip-to-dns",      //DNS Name
			"status",        // Status
			"changes-in"    //Description
		));
		
		this.put("DiscoveredSubnetsReport", Arrays.asList(
			"subnet-address-cidr",           //SubnetAddress
			"subnet-mask",  //SubnetMask
			"subnet-size", //subnetSize
			"broadcast-address", //BroadcastAddress
			"added-time" //CreatedTime
		));
		this.put("DiscoveredSubnetsv6Report", Arrays.asList(
			"ipv6-address",  // IPv6 address
			"status",        // Liveness
			"mac-address",   // Mac Address
			"dnsname",         // DNS Name
			"dns-to-ip",       // DNS to IP
			"dns-status",      // DNS Status
			"vendor-name",        //Vendor
			"last-modified-time", //Last Modified Time
			"alias-name", //Alias Name
			"created-time"  // Created time  
		));
		// These 16 keys are exactly the keys of SWITCH_COLUMN_DETAILS, in the same order. Each
		// column therefore has a size and a title there.
		this.put("SPMSwitchReport", Arrays.asList(
			"switch-name",   //switch name 
			"ip-address",  // IP Address
			"ip-to-dns", // DNS Name
			"total-count", //Total
			"used-count", //Used
			"available-count", //Available
			"transient-count",   //Transient
			"last-scan-time", //Last scan time
			"system-name", // sysName
			"remarks",       // Remarks 
			"task-name",    // Task  Name
			"vlan-count",   //VLAN Count
		    "mac-address",  //MAC Address
		    "syscontact",  //Contact
		    "system-location",  //Location
		    "sysuptime"        //UpTime
		));
		// Every one of these 22 keys has an entry in PORTS_COLUMN_DETAILS, so a size and title can
		// be found for each column.
		this.put("SPMPortReport", Arrays.asList(
		    "switch-name",  //Switch Name
		    "connected-port-ifindex",  //IfIndex
		    "connected-port-ifname", //IfName
		    "connected-switch-port", //Switch Port No
		    "scan-status", //Availability 
		    "operational-status",   //Liveness
		    "connected-mac",   //Connected Mac
		    "connected-ip", //Connected IP
		    "connected-dns",      // Connected DNS
		    "connected-device-type", //Connected Device Type
		    "vlan",   //Vlan ID
		    "vlan-name", //Vlan name
		    "admin-status", //AdminStatus
		    "connected-port-speed", //IfSpeed
		    "connected-port-ifalias",  // IfAlias
		    "status-change-time", //Last Modified/ Status change time
		    "device-type", //Device type
		    "system-location", //Physical Location
		    
		    "connected-port-ifdesc",// Interface Description
	       "connected-port-ifmtu",// IF MTU
	       "connected-port-duplex",// IF Duplex
	       "connected-port-iftype"// Interface Type
		));
		this.put("SPMHistoryReport", Arrays.asList(
		    "switch-name",  //Switch Name
		    "connected-port-ifindex",  //IfIndex
		    "connected-switch-port", //Port NO
		    "connected-port-ifalias", //IfAlias
		    "connected-ip", //Connected IP
		    "connected-mac",   //Connected Mac
		    "connected-dns",   //Connected DNS
		    "detected-time", //Last addded time
		    "description" // Description
		));
		this.put("SPMAlertReport", Arrays.asList(
		    "switch-name", //Switch Name
		    "connected-port-ifindex",  //IfIndex        
		    "description",   //Description
		    "generated-time" //Generated Time  
		));
		// All 17 keys have entries in PORTS_COLUMN_DETAILS. There, "location" has the SYS_LOCATION
		// title and "comments" has the REMARKS title.
		this.put("rogueReport", Arrays.asList( 
		    "mac-address",  // Mac Address 
		    "ip-address", // IP Address
		    "ip-to-dns", // DNS Name
		    "added-time",  // Discovered time
		    "nic-type",      // NIC Type
		    "connected-switch", // Connected Switch
		    "connected-switch-port", // Port
		    "connected-port-ifindex", // IfIndex
		    "comments", // Comments
		    "oid",     //OID
		    "location", //SYS_LOCATION
		    "system-name", //SYS_NAME
		    "status",      // Status  
		    "system-description", //SystemDescription
		    "connected-port-ifalias", //IfAlias
		    "connected-port-ifname", //IfName
		    "vlan-id" // Vlan Id
		));

		// All 13 keys have entries in PORTS_COLUMN_DETAILS. "valid-time" and "annotation" are
		// defined there as well as in COLUMN_DETAILS.
		this.put("guest", Arrays.asList(
		    "mac-address",  // Mac Address 
		    "ip-address", // IP Address
		    "ip-to-dns", // DNS Name
		    "status",      // Status 
		    "valid-time", // Valid Till
		    "annotation", // Annotations
		    "connected-switch", // Connected Switch
		    "connected-switch-port", // Port
		    "connected-port-ifindex", // IfIndex
		    "added-time",  // Discovered time
		    "connected-port-ifalias", //IfAlias
		    "connected-port-ifname", //IfName
		    "vlan-id" // Vlan Id
		));
		
		// The last scan time is read from "scandetails". "group-name" is also defined in
		// SUBNET_COLUMN_DETAILS.
		this.put("subnetTreeReport", Arrays.asList(
			"group-name",
			"subnet-address",
			"subnet-mask",
			"scandetails",
			"subnet-name",
			"location",
			"vlan-name",
			"subnet-description",
			"ad-domain-name",
			"task-name"
		));	
		// The five keys pair with the five literal headers. Only "group-name" and "task-name" are
		// shared with other row lists.
		this.put("switchTreeReport", Arrays.asList(
			"group-name",
			"switch-name",
			"task-name",
			"subnet-address",
			"subnet-mask"			
		));
		this.put("adComputerReport", Arrays.asList(
			"ip-address",
			"mac-address",
			"ad-computers",
			"ostype"
		));
	}};

	/**
	 * Maps an IP field name to a JSONObject holding an integer "size" and a localized "title".
	 * Every size is 10 except "connected-switch-port", which is 8. Each value is a mutable object
	 * shared through this static map, so a change to one object is seen by every later reader.
	 */
	public static final LinkedHashMap<String, JSONObject> IPS_COLUMN_DETAILS = new LinkedHashMap<String, JSONObject>()
	{{
		this.put("ip-address", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.IP_ADDRESS"));
		}});
		this.put("mac-address", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.MAC_ADDRESS"));
		}});
		this.put("ip-to-dns", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.IP_TO_DNS"));
		}});
		this.put("dns-to-ip", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.DNS_TO_IP"));
		}});
		this.put("dns-status", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.DNS_STATUS"));
		}});		
		this.put("reserved-status", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.RESERVED_STATUS"));
		}});
		this.put("status", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.STATUS"));
		}});
		this.put("device-type", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.DEVICE_TYPE"));			
		}});
		this.put("connected-switch", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.CONNECTED_SWITCH"));
		}});
		this.put("connected-switch-port", new JSONObject(){{
			this.put("size", 8);
			this.put("title", I18nUtil.getMsg("opu.views.CONNECTED_SWITCH_PORT"));
		}});
		this.put("authenticity", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.AUTHENTICITY"));
		}});
		this.put("active-directory-name", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.AD_DOMAIN"));
		}});

		this.put("dhcp-lease-expiry", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.LEASE_EXPIRY_DATE"));
		}});
		this.put("dhcp-reserved-status", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.DHCP_RESERVED_STATUS"));
		}});
		// "system-name" is put again further down. The later put replaces this value, so the
		// stored title comes from opu.common.SYSTEM_NAME, but the key keeps this earlier position
		// in iteration order.
		this.put("system-name", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.SYSTEM_NAME"));
		}});
		this.put("logged-on-user", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.LOGGED_ON_USER"));
		}});
		this.put("location", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.LOCATION"));
		}});
		this.put("alias-name", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.ALIAS_NAME"));
		}});
		
		this.put("system-name", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.common.SYSTEM_NAME"));
		}});
		this.put("system-description", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.common.SYSTEM_DESCRIPTION"));
		}});
		this.put("owner", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.OWNER"));
		}});
		this.put("last-modified-time", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.CHANGE_TIME"));
		}});
		this.put("asset-tag", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.ASSET_TAG"));
		}});
		this.put("last-alive-time", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.LAST_ALIVE_TIME"));
		}});
		this.put("last-scan-time", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.LAST_SCAN_TIME"));
		}});
		this.put("connected-port-ifalias", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.common.IF_ALIAS"));
		}});
		this.put("connected-port-ifname", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.IFNAME"));
		}});
		this.put("connected-port-ifindex", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.IFINDEX"));
		}});
		this.put("connected-port-iftype", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.IF_TYPE"));
		}});
		this.put("connected-port-ifmtu", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.IFMTU"));
		}});
		this.put("connected-port-duplex", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.DUPLEX"));
		}});
		this.put("connected-port-speed", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.PORT_SPEED"));			
		}});
		this.put("cd-key", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.CD_KEY"));			
		}});
		this.put("serial-number", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.SERIAL_NUMBER"));			
		}});
		this.put("phone-number", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.PHONE_NUMBER"));			
		}});
		this.put("nic-type", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.NIC_TYPE"));	
		}});
	}};

	/**
	 * Maps subnet field names to size and title. The four count fields (size, used, available,
	 * transient) get size 7, and all the others get 10. There are more keys here than any subnet
	 * row list uses; the extra ones are percentages and DNS or AD counts.
	 */
	public static final LinkedHashMap<String, JSONObject> SUBNET_COLUMN_DETAILS = new LinkedHashMap<String, JSONObject>()
	{{
			this.put("subnet-address-cidr", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.SUBNET_ADDRESS"));
		}});
			this.put("subnet-name", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.SUBNET_NAME"));
		}});
			this.put("subnet-size", new JSONObject(){{
			this.put("size", 7);
			this.put("title", I18nUtil.getMsg("opu.views.SIZE"));
		}});
			this.put("usedCount", new JSONObject(){{
			this.put("size", 7);
			this.put("title", I18nUtil.getMsg("opu.views.USED"));
		}});
			this.put("availableCount", new JSONObject(){{
			this.put("size", 7);
			this.put("title", I18nUtil.getMsg("opu.views.AVAILABLE"));
		}});
			this.put("transientCount", new JSONObject(){{
			this.put("size", 7);
			this.put("title", I18nUtil.getMsg("opu.views.TRANSIENT"));
		}});
			this.put("last-scan-time", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.LAST_SCAN_TIME"));
		}});
			this.put("subnet-mask", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.SUBNET_MASK"));
		}});
			this.put("broadcast-address", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.BROADCAST_ADDRESS"));
		}});
			this.put("subnet-description", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.DESCRIPTION"));
		}});
			this.put("added-time", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.ADDED_TIME"));
		}});
			this.put("vlan-name", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.VLAN_NAME"));
		}});
			this.put("location", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.LOCATION"));
		}});
			// None of the keys from usedPercentage to the end of this map appears in any
			// REPORTS_ROW_LIST entry here. They are used only where a caller asks for them by
			// name.
			this.put("usedPercentage", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.common.USAGE"));
		}});
			this.put("scan-status", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.SCAN_STATUS"));
		}});
			this.put("notScannedCount", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.NOT_SCANNED"));
		}});
			this.put("ip-in-ad-count", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.IN_AD"));
		}});
			this.put("ip-not-in-ad-count", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.NOT_IN_AD"));
		}});
			this.put("reverse-lookup-failed-count", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.chart.REVERSE_LOOKUP_FAILED"));
		}});
			this.put("forward-lookup-failed-count", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.chart.FORWARD_LOOKUP_FAILED"));
		}});
			this.put("ip-mismatch-count", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.chart.FORWARD_LOOKUP_MISMATCH"));
		}});
			this.put("dns-not-available-count", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.common.dnsNotAvailable"));
		}});
			this.put("availablePercentage", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.common.availablePercentage"));
		}});
			this.put("totalCount", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.common.totalCount"));
		}});
			this.put("reserved-available", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.RESERVED_AVAILABLE"));
		}});
			this.put("transientPercentage", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.common.transientPercentage"));
		}});
			this.put("reserved-not-scanned", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.common.reserved-not-scanned"));
		}});
			this.put("percentage", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("nfa.perc"));
		}});
			this.put("reserved-count", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.common.reserved-count"));
		}});
			// The subnet and switch tree row lists both start with "group-name". Its title is
			// fetched from a message key outside the opu namespace.
			this.put("group-name", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("webclient.socialit.groups.name"));
		}});
		    this.put("reserved-used", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.RESERVED_USED"));
		}});
		    this.put("reserved-transient", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.RESERVED_TRANSIENT"));
		}});
			this.put("notScannedPercentage", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.common.notScannedPercentage"));
		}});
			this.put("dns-success", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.common.dns-success"));
		}});
	}};

	/**
	 * The keys are the 16 SPMSwitchReport row keys in the same order. Counts get size 7,
	 * "vlan-count" gets 8, and the rest get 10.
	 */
	public static final LinkedHashMap<String, JSONObject> SWITCH_COLUMN_DETAILS = new LinkedHashMap<String,JSONObject>()
	{{
			this.put("switch-name", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.spm.SWITCH_NAME_IP"));
		}});
			this.put("ip-address", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("IPAddress"));
		}});
			this.put("ip-to-dns", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.DNS_NAME"));
		}});
			this.put("total-count", new JSONObject(){{
			this.put("size", 7);
			this.put("title", I18nUtil.getMsg("opu.views.TOTAL"));
		}});
			this.put("used-count", new JSONObject(){{
			this.put("size", 7);
			this.put("title", I18nUtil.getMsg("opu.views.USED"));
			
		}});
			this.put("available-count", new JSONObject(){{
			this.put("size", 7);
			this.put("title", I18nUtil.getMsg("opu.views.AVAILABLE"));
		}});
			this.put("transient-count", new JSONObject(){{
			this.put("size", 7);
			this.put("title", I18nUtil.getMsg("opu.views.TRANSIENT"));
				
		}});
			this.put("last-scan-time", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.LAST_SCAN_TIME"));
		}});
			this.put("system-name", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.SYS_NAME"));
		}});
			this.put("remarks", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.REMARKS"));
		}});
			this.put("task-name", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.TASK_NAME"));
		}});
			this.put("vlan-count", new JSONObject(){{
			this.put("size", 8);
			this.put("title", I18nUtil.getMsg("opu.views.VLAN_COUNT"));	
		}});
			this.put("mac-address", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("ncm.acd.MAC_Address"));
		}});
			this.put("syscontact", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.SYS_CONTACT"));
		}});
			this.put("system-location", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.SYS_LOCATION"));
		}});
			this.put("sysuptime", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.SYS_UPTIME"));
		}});
	}};


	/**
	 * Gives sizes and titles for port, switch-summary, rogue and guest fields. Sizes run from 6 to
	 * 10, and the same key can have a different size in another map. For example, "used-count" is
	 * 6 here but 7 in SWITCH_COLUMN_DETAILS, and "vlan-count" is 7 here but 8 there.
	 */
	public static final LinkedHashMap<String, JSONObject> PORTS_COLUMN_DETAILS = new LinkedHashMap<String,JSONObject>()
	{{
			this.put("switch-name", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.spm.SWITCH_NAME_IP"));
		}});
			this.put("connected-port-ifindex", new JSONObject(){{
			this.put("size", 7);
			this.put("title", I18nUtil.getMsg("opu.views.IFINDEX"));
		}});
			this.put("connected-port-ifname", new JSONObject(){{
			this.put("size", 8);
			this.put("title", I18nUtil.getMsg("IfName"));
		}});
			this.put("connected-switch-port", new JSONObject(){{
			this.put("size", 7);
			this.put("title", I18nUtil.getMsg("opu.views.PORT_NO"));
			
		}});
			this.put("scan-status", new JSONObject(){{
			this.put("size", 8);
			this.put("title", I18nUtil.getMsg("opu.views.SCAN_STATUS"));
		}});
			this.put("operational-status", new JSONObject(){{
			this.put("size", 7);
			this.put("title", I18nUtil.getMsg("opu.views.STATUS"));
		}});
			this.put("connected-mac", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.CONNECTED_MAC"));
		}});
			this.put("connected-ip", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.CONNECTED_IP"));	
		}});
			this.put("ip-to-dns", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.DNS_NAME"));	
		}});
			this.put("connected-device-type", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.VENDOR_NAME"));	
		}});
			this.put("vlan", new JSONObject(){{
			this.put("size", 8);
			this.put("title", I18nUtil.getMsg("opu.views.VLANID"));	
		}});
			this.put("vlan-name", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.VLAN_NAME"));	
		}});
			this.put("admin-status", new JSONObject(){{
			this.put("size", 8);
			this.put("title", I18nUtil.getMsg("opu.views.ADMIN_STATUS"));	
		}});
			this.put("connected-port-speed", new JSONObject(){{
			this.put("size", 8);
			this.put("title", I18nUtil.getMsg("ncm.acd.ifSpeed"));	
		}});
			this.put("status-change-time", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.LAST_CHANGE_TIME"));	
		}});

			this.put("ip-address", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("IPAddress"));	
		}});
			this.put("total-count", new JSONObject(){{
			this.put("size", 6);
			this.put("title", I18nUtil.getMsg("opu.views.TOTAL"));	
		}});
			this.put("used-count", new JSONObject(){{
			this.put("size", 6);
			this.put("title", I18nUtil.getMsg("opu.views.USED"));	
		}});
			this.put("available-count", new JSONObject(){{
			this.put("size", 6);
			this.put("title", I18nUtil.getMsg("opu.views.AVAILABLE"));	
		}});
			this.put("transient-count", new JSONObject(){{
			this.put("size", 6);
			this.put("title", I18nUtil.getMsg("opu.views.TRANSIENT"));	
		}});
			this.put("last-scan-time", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.LAST_SCAN_TIME"));	
		}});
			// "system-name" is put again later with the same SYS_NAME title. The replacement
			// leaves the visible values unchanged, and the key stays at this position.
			this.put("system-name", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.SYS_NAME"));	
		}});
			this.put("remarks", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.REMARKS"));	
		}});
			this.put("task-name", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.TASK_NAME"));	
		}});
			this.put("vlan-count", new JSONObject(){{
			this.put("size", 7);
			this.put("title", I18nUtil.getMsg("opu.views.VLAN_COUNT"));	
		}});
			this.put("mac-address", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("ncm.acd.MAC_Address"));	
		}});
			this.put("syscontact", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.SYS_CONTACT"));	
		}});
			this.put("system-location", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.SYS_LOCATION"));	
		}});
			this.put("sysuptime", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.SYS_UPTIME"));	
		}});
			this.put("connected-port-ifalias", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("IfAlias"));
		}});
			this.put("device-type", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.DEVICE_TYPE"));
		}});
			this.put("port-location", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.PHYSICAL_LOCATION"));
		}});
			this.put("connected-port-ifdesc", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("IfDesc"));	
		}});
			this.put("connected-port-ifmtu", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.IFMTU"));	
		}});
			this.put("connected-port-duplex", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.DUPLEX"));	
		}});
			this.put("connected-port-iftype", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("ncm.acd.ifType"));	
		}});
			this.put("connected-dns", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.CONNECTED_DNS"));	
		}});
			this.put("usedPercentage", new JSONObject(){{
			this.put("size", 8);
			this.put("title", I18nUtil.getMsg("opu.common.USAGE"));	
		}});
			this.put("status", new JSONObject(){{
			this.put("size", 8);
			this.put("title", I18nUtil.getMsg("opu.views.STATUS"));	
		}});
			this.put("added-time", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.DISCOVERED_AT"));	
		}});
			this.put("nic-type", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.NIC_TYPE"));	
		}});
			this.put("connected-switch", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.CONNECTED_SWITCH"));	
		}});
			this.put("comments", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.REMARKS"));	
		}});
			this.put("oid", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.SYS_OID"));
		}});
			// In this map, "location" is titled with SYS_LOCATION. IPS_COLUMN_DETAILS gives the
			// same key the LOCATION title, so the title depends on which map is consulted.
			this.put("location", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.SYS_LOCATION"));
		}});
			this.put("system-name", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.SYS_NAME"));	
		}});
			this.put("system-description", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.common.SYSTEM_DESCRIPTION"));	
		}});
			this.put("vlan-id", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("VLANID"));	
		}});
			this.put("valid-time", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.VALID_TILL"));	
		}});
			this.put("annotation", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.ANNOTATION"));	
		}});
		
	}};

	/**
	 * This map has the same keys, sizes and titles as PORTS_COLUMN_DETAILS, in the same order,
	 * except that it has no "connected-device-type" entry. The two maps are built separately, so
	 * editing a value in one does not change the other.
	 */
	public static final LinkedHashMap<String, JSONObject> COLUMN_DETAILS = new LinkedHashMap<String,JSONObject>()
	{{
		this.put("switch-name", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.spm.SWITCH_NAME_IP"));
		}});
			this.put("connected-port-ifindex", new JSONObject(){{
			this.put("size", 7);
			this.put("title", I18nUtil.getMsg("opu.views.IFINDEX"));
		}});
			this.put("connected-port-ifname", new JSONObject(){{
			this.put("size", 8);
			this.put("title", I18nUtil.getMsg("IfName"));
		}});
			this.put("connected-switch-port", new JSONObject(){{
			this.put("size", 7);
			this.put("title", I18nUtil.getMsg("opu.views.PORT_NO"));
			
		}});
			this.put("scan-status", new JSONObject(){{
			this.put("size", 8);
			this.put("title", I18nUtil.getMsg("opu.views.SCAN_STATUS"));
		}});
			this.put("operational-status", new JSONObject(){{
			this.put("size", 7);
			this.put("title", I18nUtil.getMsg("opu.views.STATUS"));
		}});
			this.put("connected-mac", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.CONNECTED_MAC"));
		}});
			this.put("connected-ip", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.CONNECTED_IP"));	
		}});
			this.put("ip-to-dns", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.DNS_NAME"));	
		}});
			this.put("vlan", new JSONObject(){{
			this.put("size", 8);
			this.put("title", I18nUtil.getMsg("opu.views.VLANID"));	
		}});
			this.put("vlan-name", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.VLAN_NAME"));	
		}});
			this.put("admin-status", new JSONObject(){{
			this.put("size", 8);
			this.put("title", I18nUtil.getMsg("opu.views.ADMIN_STATUS"));	
		}});
			this.put("connected-port-speed", new JSONObject(){{
			this.put("size", 8);
			this.put("title", I18nUtil.getMsg("ncm.acd.ifSpeed"));	
		}});
			this.put("status-change-time", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.LAST_CHANGE_TIME"));	
		}});

			this.put("ip-address", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("IPAddress"));	
		}});
			this.put("total-count", new JSONObject(){{
			this.put("size", 6);
			this.put("title", I18nUtil.getMsg("opu.views.TOTAL"));	
		}});
			this.put("used-count", new JSONObject(){{
			this.put("size", 6);
			this.put("title", I18nUtil.getMsg("opu.views.USED"));	
		}});
			this.put("available-count", new JSONObject(){{
			this.put("size", 6);
			this.put("title", I18nUtil.getMsg("opu.views.AVAILABLE"));	
		}});
			this.put("transient-count", new JSONObject(){{
			this.put("size", 6);
			this.put("title", I18nUtil.getMsg("opu.views.TRANSIENT"));	
		}});
			this.put("last-scan-time", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.LAST_SCAN_TIME"));	
		}});
			this.put("system-name", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.SYS_NAME"));	
		}});
			this.put("remarks", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.REMARKS"));	
		}});
			this.put("task-name", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.TASK_NAME"));	
		}});
			this.put("vlan-count", new JSONObject(){{
			this.put("size", 7);
			this.put("title", I18nUtil.getMsg("opu.views.VLAN_COUNT"));	
		}});
			this.put("mac-address", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("ncm.acd.MAC_Address"));	
		}});
			this.put("syscontact", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.SYS_CONTACT"));	
		}});
			this.put("system-location", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.SYS_LOCATION"));	
		}});
			this.put("sysuptime", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.SYS_UPTIME"));	
		}});
			this.put("connected-port-ifalias", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("IfAlias"));
		}});
			this.put("device-type", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.DEVICE_TYPE"));
		}});
			this.put("port-location", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.PHYSICAL_LOCATION"));
		}});
			this.put("connected-port-ifdesc", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("IfDesc"));	
		}});
			this.put("connected-port-ifmtu", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.IFMTU"));	
		}});
			this.put("connected-port-duplex", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.DUPLEX"));	
		}});
			this.put("connected-port-iftype", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("ncm.acd.ifType"));	
		}});
			this.put("connected-dns", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.CONNECTED_DNS"));	
		}});
			this.put("usedPercentage", new JSONObject(){{
			this.put("size", 8);
			this.put("title", I18nUtil.getMsg("opu.common.USAGE"));	
		}});
			this.put("status", new JSONObject(){{
			this.put("size", 8);
			this.put("title", I18nUtil.getMsg("opu.views.STATUS"));	
		}});
			this.put("added-time", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.DISCOVERED_AT"));	
		}});
			this.put("nic-type", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.NIC_TYPE"));	
		}});
			this.put("connected-switch", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.CONNECTED_SWITCH"));	
		}});
			this.put("comments", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.REMARKS"));	
		}});
			this.put("oid", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.SYS_OID"));
		}});
			this.put("location", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.SYS_LOCATION"));
		}});
			// As in PORTS_COLUMN_DETAILS, this second "system-name" put stores the same title
			// again, and the key keeps its first position.
			this.put("system-name", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.SYS_NAME"));	
		}});
			this.put("system-description", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.common.SYSTEM_DESCRIPTION"));	
		}});
			this.put("vlan-id", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("VLANID"));	
		}});
			this.put("valid-time", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.VALID_TILL"));	
		}});
			this.put("annotation", new JSONObject(){{
			this.put("size", 10);
			this.put("title", I18nUtil.getMsg("opu.views.ANNOTATION"));	
		}});
		
	}};

	/**
	 * Builds a new array on each call with five objects. Each object has a fixed English "key" and
	 * a localized "displayValue". Because the array is built at call time, displayValue reflects
	 * whatever I18nUtil returns at that moment, unlike the static maps, which were filled at class
	 * initialization.
	 */
	protected JSONArray getSchedulerReportTimeList()
	{
		JSONArray jsonArr = new JSONArray();
		// If any step throws, the catch block ends the adding and the method returns the entries
		// added so far, possibly none, without signalling the failure to the caller.
		try{
			JSONObject jsonObj = new JSONObject(); 
			jsonObj.put("key", "Hourly");
			jsonObj.put("displayValue", I18nUtil.getMsg("opu.common.HOURLY"));
			jsonArr.put(jsonObj);
			// A new object is made before each entry because JSONArray.put stores the reference.
			// Reusing one object would leave five references to the same object, all showing the
			// last key, "OnceOnly".
			jsonObj = new JSONObject(); 
			jsonObj.put("key", "Daily");
			jsonObj.put("displayValue", I18nUtil.getMsg("opu.common.DAILY"));
			jsonArr.put(jsonObj);
			jsonObj = new JSONObject(); 
			jsonObj.put("key", "Weekly");
			jsonObj.put("displayValue", I18nUtil.getMsg("opu.common.WEEKLY"));
			jsonArr.put(jsonObj);
			jsonObj = new JSONObject(); 
			jsonObj.put("key", "Monthly");
			jsonObj.put("displayValue", I18nUtil.getMsg("opu.common.MONTHLY"));
			jsonArr.put(jsonObj);
			jsonObj = new JSONObject(); 
			jsonObj.put("key", "OnceOnly");
			jsonObj.put("displayValue", I18nUtil.getMsg("opu.common.ONLY_ONCE"));
			jsonArr.put(jsonObj);
			
		}catch(Exception e){}
		return jsonArr;
	}
	
	/**
	 * Each key is "<number>,<English day>", from "1,Sunday" to "7,Saturday". Splitting
	 * "4,Wednesday" on the comma gives 4 and Wednesday. The numbering matches java.util.Calendar's
	 * DAY_OF_WEEK values, which start with Sunday as 1.
	 */
	protected JSONArray getSchedulerReportDaysList()
	{
		JSONArray jsonArr = new JSONArray();
		try{
			JSONObject jsonObj = new JSONObject(); 
			jsonObj.put("key", "1,Sunday");
			jsonObj.put("displayValue", I18nUtil.getMsg("Sunday"));
			jsonArr.put(jsonObj);
			jsonObj = new JSONObject(); 
			jsonObj.put("key", "2,Monday");
			jsonObj.put("displayValue", I18nUtil.getMsg("Monday"));
			jsonArr.put(jsonObj);
			jsonObj = new JSONObject(); 
			jsonObj.put("key", "3,Tuesday");
			jsonObj.put("displayValue", I18nUtil.getMsg("Tuesday"));
			jsonArr.put(jsonObj);
			jsonObj = new JSONObject(); 
			jsonObj.put("key", "4,Wednesday");
			jsonObj.put("displayValue", I18nUtil.getMsg("Wednesday"));
			jsonArr.put(jsonObj);
			jsonObj = new JSONObject(); 
			jsonObj.put("key", "5,Thursday");
			jsonObj.put("displayValue", I18nUtil.getMsg("Thursday"));
			jsonArr.put(jsonObj);
			jsonObj = new JSONObject(); 
			jsonObj.put("key", "6,Friday");
			jsonObj.put("displayValue", I18nUtil.getMsg("Friday"));
			jsonArr.put(jsonObj);
			jsonObj = new JSONObject(); 
			jsonObj.put("key", "7,Saturday");
			jsonObj.put("displayValue", I18nUtil.getMsg("Saturday"));
			jsonArr.put(jsonObj);
		}catch(Exception e){}
		return jsonArr;
	}

    /**
     * Maps the seven SNMPv1 generic trap codes, 0 to 6, to names in ascending order. The keys are
     * autoboxed Integers, so a code outside 0 to 6, or a String such as "2", returns null.
     */
    public static final LinkedHashMap<Integer, String> TRAP_TYPE_MAP = new LinkedHashMap<Integer,String>()
    {{
        this.put(0,"coldstart");
        this.put(1,"warmstart");
        this.put(2,"linkdown");
        this.put(3,"linkup");
        this.put(4,"authenticationFailure");
        this.put(5,"egpNeighborLoss");
        this.put(6,"enterpriseSpecific");
    }};


	/**
	 * Months are numbered from zero, "0,January" through "11,December", matching
	 * java.util.Calendar's MONTH values. Reading the prefix as 1-based shifts everything by one;
	 * for example, "2,March" would be taken as February.
	 */
	protected JSONArray getSchedulerReportMonthsList()
	{
		JSONArray jsonArr = new JSONArray();
		try{
			JSONObject jsonObj = new JSONObject(); 
			jsonObj.put("key", "0,January");
			jsonObj.put("displayValue", I18nUtil.getMsg("opu.common.JANUARY"));
			jsonArr.put(jsonObj);
			jsonObj = new JSONObject(); 
			jsonObj.put("key", "1,February");
			jsonObj.put("displayValue", I18nUtil.getMsg("opu.common.FEBRUARY"));
			jsonArr.put(jsonObj);
			jsonObj = new JSONObject(); 
			jsonObj.put("key", "2,March");
			jsonObj.put("displayValue", I18nUtil.getMsg("opu.common.MARCH"));
			jsonArr.put(jsonObj);
			jsonObj = new JSONObject(); 
			jsonObj.put("key", "3,April");
			jsonObj.put("displayValue", I18nUtil.getMsg("opu.common.APRIL"));
			jsonArr.put(jsonObj);
			jsonObj = new JSONObject(); 
			jsonObj.put("key", "4,May");
			jsonObj.put("displayValue", I18nUtil.getMsg("opu.common.MAY"));
			jsonArr.put(jsonObj);
			jsonObj = new JSONObject(); 
			jsonObj.put("key", "5,June");
			jsonObj.put("displayValue", I18nUtil.getMsg("opu.common.JUNE"));
			jsonArr.put(jsonObj);
			jsonObj = new JSONObject(); 
			jsonObj.put("key", "6,July");
			jsonObj.put("displayValue", I18nUtil.getMsg("opu.common.JULY"));
			jsonArr.put(jsonObj);
			jsonObj = new JSONObject(); 
			jsonObj.put("key", "7,August");
			jsonObj.put("displayValue", I18nUtil.getMsg("opu.common.AUGUST"));
			jsonArr.put(jsonObj);
			jsonObj = new JSONObject(); 
			jsonObj.put("key", "8,September");
			jsonObj.put("displayValue", I18nUtil.getMsg("opu.common.SEPTEMBER"));
			jsonArr.put(jsonObj);
			jsonObj = new JSONObject(); 
			jsonObj.put("key", "9,October");
			jsonObj.put("displayValue", I18nUtil.getMsg("opu.common.OCTOBER"));
			jsonArr.put(jsonObj);
			jsonObj = new JSONObject(); 
			jsonObj.put("key", "10,November");
			jsonObj.put("displayValue", I18nUtil.getMsg("opu.common.NOVEMBER"));
			jsonArr.put(jsonObj);
			jsonObj = new JSONObject(); 
			jsonObj.put("key", "11,December");
			jsonObj.put("displayValue", I18nUtil.getMsg("opu.common.DECEMBER"));
			jsonArr.put(jsonObj);
		}catch(Exception e){}
		return jsonArr;
	}
	
	/**
	 * Unlike the other lists, these three elements are the bare localized strings, with no
	 * separate locale-independent key. Their order is PDF, XLS, CSV.
	 */
	protected JSONArray getSchedulerReportFormatList()
	{
		JSONArray reportFormatListArr = new JSONArray();
		try{
			reportFormatListArr.put(I18nUtil.getMsg("opu.common.PDF"));
			reportFormatListArr.put(I18nUtil.getMsg("opu.common.XLS"));
			reportFormatListArr.put(I18nUtil.getMsg("opu.common.CSV"));
		}catch(Exception e){}
		return reportFormatListArr;
	}

	/**
	 * Holds the day-of-month choices "1" to "31" as strings, in ascending order. No month length
	 * is checked here, so "31" is offered whatever the month.
	 */
	protected JSONArray getSchedulerReportDateList()
	{
		JSONArray jsonArr = new JSONArray();
		try{
			jsonArr.put("1");
			jsonArr.put("2");
			jsonArr.put("3");
			jsonArr.put("4");
			jsonArr.put("5");
			jsonArr.put("6");
			jsonArr.put("7");
			jsonArr.put("8");
			jsonArr.put("9");
			jsonArr.put("10");
			jsonArr.put("11");
			jsonArr.put("12");
			jsonArr.put("13");
			jsonArr.put("14");
			jsonArr.put("15");
			jsonArr.put("16");
			jsonArr.put("17");
			jsonArr.put("18");
			jsonArr.put("19");
			jsonArr.put("20");
			jsonArr.put("21");
			jsonArr.put("22");
			jsonArr.put("23");
			jsonArr.put("24");
			jsonArr.put("25");
			jsonArr.put("26");
			jsonArr.put("27");
			jsonArr.put("28");
			jsonArr.put("29");
			jsonArr.put("30");
			jsonArr.put("31");
		}catch(Exception e){}
		return jsonArr;
	}
	
	/**
	 * The hour-interval choices are "1", "2", "3", "4", "6" and "12". Each of them divides 24
	 * evenly, and 5, 7 through 11, and anything above 12 are not offered.
	 */
	protected JSONArray getSchedulerReportHoursList()
	{
		JSONArray jsonArr = new JSONArray();
		try{
			jsonArr.put("1");
			jsonArr.put("2");
			jsonArr.put("3");
			jsonArr.put("4");
			jsonArr.put("6");
			jsonArr.put("12");
		}catch(Exception e){}
		return jsonArr;
	}
	
}
