/*
 * Holds the fixed names used by the switch-port API. These cover request parameter keys and
 * custom-field table identifiers. They also cover a database-column-to-API-name map, a lookup from
 * API field name to table and column, alert texts keyed by number, and the ordered field sets for
 * switch summaries, ports, port history and alerts. The maps are filled by instance initialisers
 * of anonymous HashMap subclasses when the class loads, and their references are final but their
 * contents are not. The field lists name API fields, so they line up with the values of
 * DB_TO_API_MAPPING and the keys of SEARCH_KEY, not with database columns. The alert map calls
 * I18nUtil during that same class initialisation.
 */
package com.adventnet.netutils.api.spm;

import com.adventnet.ds.query.Column;
import com.adventnet.netutils.fw.i18n.I18nUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Only static members; inputParams is the one static field that is not final.
 */
public class SPMAPIConstants
{
    public static final String REQ_PARAM_SWITCH_ADDRESS = "switchIP";
    
    public static final String REQ_PARAM_SWITCH_CONFIG_ID = "configId";
    
    public static final String REQ_PARAM_SPM_GROUP_NAME = "groupName";
    
    /**
     * Same value, addType, as RogueAPIConstants.REQ_PARAM_ROUTER_ADD_TYPE.
     */
    public static final String REQ_PARAM_SWITCH_ADD_TYPE = "addType";
    
    public static final String REQ_PARAM_IS_PING_SWEEP = "snmpPingSweepEnable";
    
    public static final String REQ_PARAM_IS_SYS_DETAILS = "sysDetails";
    
    public static final String REQ_PARAM_IS_ARP_DETAILS = "arpDetails";
    
    public static final String REQ_PARAM_SWITCH_SNMP_VERSION = "setSnmpVersionID";
    
    public static final String REQ_PARAM_ADD_GROUP_NAME = "addGroupNameID";
    
    public static final String REQ_PARAM_PARENT_PATH = "parentPath";
    
    public static final String REQ_PARAM_PARENT_ID = "parentID";
    
    /**
     * Read as username here, while the rogue API uses v3username.
     */
    public static final String REQ_PARAM_V3_USER_NAME = "username";
    
    public static final String REQ_PARAM_V3_CON_NAME = "coname";
    
    public static final String REQ_PARAM_V3_AUTH_ID = "authID";
    
    public static final String REQ_PARAM_V3_AUTHPASS_ID = "authPassID";
    
    public static final String REQ_PARAM_V3_PRIV_ID = "privID";
    
    public static final String REQ_PARAM_V3_PRIV_PASS_ID = "privPassID";
    
    public static final String REQ_PARAM_GROUP_ID = "groupId";
    
    public static final String REQ_PARAM_SWITCH_IFINDEX = "switchifIndex";
    
    public static final String REQ_PARAM_PORT_NUMBER = "portNo";
    
    public static final String REQ_PARAM_DEVICE_CREDENTIAL = "credentialNames";
    
    /**
     * The request key held by this constant is severity.
     */
    public static final String REQ_PARAM_MAIN_FILTER = "severity";
    
    public static final String REQ_PARAM_SWITCHNAME = "switchName";
    
    public static final String REQ_PARAM_VENDORNAME = "vendorName";
    
    public static final String REQ_PARAM_TASKNAME = "taskName";
    
    public static final String REQ_PARAM_OPRSTATE = "oprStatus";
    
    public static final String REQ_PARAM_TIMEPERIOD = "timePeriod";
    
    /**
     * fromDate and toDate are separate keys from timePeriod.
     */
    public static final String REQ_PARAM_FROMDATE = "fromDate";
    
    public static final String REQ_PARAM_TODATE = "toDate";
    
    public static final String REQ_PARAM_IFSPEED = "ifSpeed";
    
    public static final String REQ_PARAM_IFTYPE = "ifType";
    
    /**
     * rows, page, sortByColumn, sortByType and _search are the paging, sorting and search keys of
     * a list request.
     */
    public static final String REQ_PARAM_NO_OF_ROWS = "rows";
    
    public static final String REQ_PARAM_PAGE = "page";
    
    public static final String REQ_PARAM_SORTBY_COLUMN = "sortByColumn";
    
    public static final String REQ_PARAM_SORTBY_TYPE = "sortByType";
    
    public static final String REQ_PARAM_SEARCH = "_search";
    
    /**
     * Switch-level and port-level custom fields each have a table name, a table id kept as a
     * String ("4" or "3") and the column naming the resource.
     */
    public static final String SWITCHLEVELCUSTOMFIELD = "SPMSwitchLevelCustomField";
    
    public static final String SWITCHLEVELCUSTOMFIELD_TABLE_ID = "4";
    
    public static final String SWITCHLEVELCUSTOMFIELD_RESOURCE_ID = "CONFIG_ID";
    
    public static final String PORTLEVELCUSTOMFIELD = "SPMPortLevelCustomField";
    
    public static final String PORTLEVELCUSTOMFIELD_TABLE_ID = "3";
    
    /**
     * Port-level fields need two columns, RESOURCEID and IFINDEX, where the switch level needs
     * only CONFIG_ID.
     */
    public static final String PORTLEVELCUSTOMFIELD_RESOURCE_ID = "RESOURCEID";
    
    public static final String PORTLEVELCUSTOMFIELD_IF_INDEX = "IFINDEX";
    
    /**
     * Shared by every user of the class and reassignable because it is not final. LinkedHashMap
     * returns keys in insertion order when iterated, and the map starts empty.
     */
    public static LinkedHashMap<String, String> inputParams = new LinkedHashMap<String, String>();
    
    /**
     * Database column names to API names. Several keys are put twice, and HashMap keeps only the
     * later value. LASTUPDATETIME is first mapped to last-scan-time, then replaced by
     * generated-time, so get("LASTUPDATETIME") returns generated-time. TASK_ID, IFINDEX, LOCATION
     * and LOGGED_ON_USER repeat with the same value and end unchanged. Some API names are the
     * target of more than one key, so they cannot be turned back into a single column.
     */
    public static final HashMap<String, String> DB_TO_API_MAPPING = new HashMap()
    {
        {
            // Switch Summary Related
            put("scan-status-int", "scan-status-int");
            put("scan-status", "scan-status");
            put("SWITCHNAME", "switch-name");
            put("IPADDRESS", "ip-address");
            put("TASK_ID", "task-id");
            put("CONFIG_ID", "config-id");
            put("AVAILABLE", "available-count");
            put("USED", "used-count");
            put("TRANSIENT", "transient-count");
            put("TOTAL", "total-count");
            put("EXCLUDEPORTCNT", "exclude-count");
            put("usedPercentage", "usedPercentage");
            
            put("groupLevelSummary", "groupLevelSummary");
            put("availablePercentage", "availablePercentage");
            put("transientPercentage", "transientPercentage");
            put("excludePortPercentage", "excludePortPercentage");
            put("LAST_SCAN_TIME", "last-scan-time");
            put("REMARKS", "remarks");
            put("MACADDRESS", "mac-address");
            put("DNSNAME", "ip-to-dns");
            put("TASK_NAME", "task-name");
            put("TASK_ID", "task-id");
            // NETWORKADDRESS and SUBNETADDRESS both become subnet-address, and SUBNETMASKADDRESS
            // and SUBNETMASK both become subnet-mask.
            put("NETWORKADDRESS", "subnet-address");
            put("SUBNETMASKADDRESS", "subnet-mask");
            put("ARPDETAILS", "is-arp-enabled");
            put("SNMP_VERSION", "snmp-version");
            put("SYSDETAILS", "is-sys-details-enabled");
            put("SYSCONTACT", "syscontact");
            put("SYSUPTIME", "sysuptime");
            put("VLAN_COUNT", "vlan-count");
            put("SNMPSWEEPENABLED", "is-snmp-sweep-enabled");
            put("SWITCH_ID", "switch-id");
            
            // SPM Group Related
            put("TIME", "last-update-time");
            // TYPE becomes switch-type here, while the rogue map turns the same column into
            // nic-type.
            put("TYPE", "switch-type");
            put("GID", "group-id");
            put("GROUPNAME", "group-name");
            put("SwitchCount", "SwitchCount");
            put("spmNodes", "spmNodes");
            // Lands on switch-id, the same name SWITCH_ID produces.
            put("SUB_SWITCHID", "switch-id");
            put("SUBNETADDRESS", "subnet-address");
            put("SUBNETMASK", "subnet-mask");
            put("PORTUSAGE", "port-usage");
            
            put("SYSNAME", "system-name");
            put("SYSDESCR", "system-description");
            put("SYSLOCATION", "system-location");
            put("SYSOID", "oid");
            put("STATUS", "status");
            put("LASTALIVETIME", "last-alive-time");
            put("MODIFY_TIME", "last-modified-time");
            
            // Replaced by the later put of LASTUPDATETIME, so this value never survives
            // initialisation.
            put("LASTUPDATETIME", "last-scan-time");
            put("LOGGED_ON_USER", "logged-on-user");
            put("OSNAME", "device-type");
            
            // Port Related
            
            put("PORTNO", "connected-switch-port");
            put("IFALIASNAME", "connected-port-ifalias");
            put("IFNAME", "connected-port-ifname");
            put("IFINDEX", "connected-port-ifindex");
            put("IFSPEED", "connected-port-speed");
            put("IFTYPE", "connected-port-iftype");
            put("IFMTU", "connected-port-ifmtu");
            put("DUPLEX", "connected-port-duplex");
            put("RESOURCEID", "resource-id");
            put("IFDESCR", "connected-port-ifdesc");
            put("IFINDEX", "connected-port-ifindex");
            put("PHYSADDR", "connected-port-physadd");
            put("OPERATIONALSTATUS", "operational-status");
            // Replaced by the later put of MULTIMACPORT, so the key ends as is-multimac-port.
            put("MULTIMACPORT", "multimac-port");
            put("operational-status-int", "operational-status-int");
            put("LAST_CHANGE_TIME", "status-change-time");
            put("VLAN", "vlan");
            put("OWNER", "owner");
            put("connected-mac", "connected-mac");
            put("SERIAL_NUMBER", "serial-number");
            put("OS_CD_KEY", "os-cd-key");
            put("connected-dns", "connected-dns");
            put("connected-ip", "connected-ip");
            put("LOCATION", "port-location");
            put("MULTIMACPORT", "is-multimac-port");
            put("ADMINSTATUS", "admin-status");
            put("AVAILABILITY", "availability");
            put("admin-status-int", "admin-status-int");
            put("Count", "count");
            put("VLAN_NAME", "vlan-name");
            put("DETECTEDTIME", "detected-time");
            put("LOGGED_ON_USER", "logged-on-user");
            // This put runs after the earlier one for LASTUPDATETIME, so generated-time is the
            // value kept.
            put("LASTUPDATETIME", "generated-time");
            put("ALERTID", "alertid");
            // CONDITION becomes description, the name used in the port history and alert field
            // lists.
            put("CONDITION", "description");
            
            // For widgets
            put("WidgetDetails", "WidgetDetails");
            put("WidgetName", "WidgetName");
            put("GridWidget", "GridWidget");
            put("WidgetAdditionalData", "WidgetAdditionalData");
            put("WidgetForwardPage", "WidgetForwardPage");
            put("WidgetData", "WidgetData");
            put("Name", "Name");
            put("WidgetHeaders", "WidgetHeaders");
            put("WidgetType", "WidgetType");
            put("ErrorDesc", "ErrorDesc");
            // SPM table to find port quick status
            put("spmMultiMACPort", "spmMultiMACPort");
            put("spmStackedPort", "spmStackedPort");
            put("spmVirtualIP", "spmVirtualIP");
            
            put("EMAIL", "email-id");
            put("DESIGNATION", "designation");
            put("PHON_NUMBER", "phone-number");
            put("OWNERID", "owner-id");
            put("LOCATION", "port-location");
            
        }
    };
    
    /**
     * API field name to the table and column it is read from. Unlike DB_TO_API_MAPPING, no key is
     * put twice. get returns null for any API name without an entry, such as config-id or
     * exclude-count.
     */
    public static final HashMap<String, Column> SEARCH_KEY = new HashMap()
    {
        {
            // Common
            put("switch-name", new Column("SPMInputConfig", "SWITCHNAME"));
            put("connected-port-ifindex", new Column("SwitchPort", "IFINDEX"));
            put("connected-port-ifname", new Column("SwitchPort", "IFNAME"));
            // connected-port-speed reads BAUDRATE, while connected-port-ifspeed below reads
            // IFSPEED from the same table.
            put("connected-port-speed", new Column("OpUtilsSNMPInterface", "BAUDRATE"));
            // scan-status reads SwitchPort.AVAILABILITY; spmscan-status below reads
            // SPMInputConfig.STATUS instead.
            put("scan-status", new Column("SwitchPort", "AVAILABILITY"));
            // The connected-device fields read IPResources2, while ip-address, mac-address and
            // ip-to-dns below read IPResources.
            put("logged-on-user", new Column("IPResources2", "LOGGED_ON_USER"));
            put("connected-ip", new Column("IPResources2", "IPADDRESS"));
            put("connected-dns", new Column("IPResources2", "DNSNAME"));
            put("connected-mac", new Column("FDBTable", "MACADDRESS"));
            put("connected-switch-port", new Column("SwitchPort", "PORTNO"));
            put("operational-status", new Column("SwitchPort", "OPERATIONALSTATUS"));
            put("vlan", new Column("SPMVlan", "VLAN"));
            put("vlan-name", new Column("SPMVlan", "VLAN_NAME"));
            put("admin-status", new Column("SwitchPort", "ADMINSTATUS"));

            // Switch
            put("spmscan-status", new Column("SPMInputConfig", "STATUS"));
            put("last-scan-time", new Column("SPMInputConfig", "LAST_SCAN_TIME"));
            put("remarks", new Column("SPMInputConfig", "REMARKS"));
            put("available-count", new Column("SPMSummary", "AVAILABLE"));
            put("used-count", new Column("SPMSummary", "USED"));
            put("transient-count", new Column("SPMSummary", "TRANSIENT"));
            put("total-count", new Column("SPMSummary", "TOTAL"));
            // usedPercentage reads the PORTUSAGE column of SPMSummary.
            put("usedPercentage", new Column("SPMSummary", "PORTUSAGE"));
            put("ip-to-dns", new Column("IPResources", "DNSNAME"));
            put("system-name", new Column("SNMPResources", "SYSNAME"));
            put("task-name", new Column("GroupTaskName", "TASK_NAME"));
            put("task-id", new Column("GroupTaskName", "TASK_ID"));
            put("owner", new Column("GroupTaskName", "OWNER"));
            put("vlan-count", new Column("SPMSummary", "VLAN_COUNT"));
            put("system-description", new Column("SNMPResources", "SYSDESCR"));            
            put("mac-address", new Column("IPResources", "MACADDRESS"));
            put("ip-address", new Column("IPResources", "IPADDRESS"));
            put("syscontact", new Column("SNMPResources", "SYSCONTACT"));
            put("system-location", new Column("SNMPResources", "SYSLOCATION"));
            put("sysuptime", new Column("SNMPResources", "SYSUPTIME"));
            
            // Port
            put("connected-port-ifalias", new Column("SwitchPort", "IFALIASNAME"));
            put("status-change-time", new Column("SwitchPort", "LAST_CHANGE_TIME"));
            put("port-location", new Column("SwitchPort", "LOCATION"));
            
            // Port Additional
            put("connected-port-ifdesc", new Column("OpUtilsSNMPInterface", "IFDESCR"));
            put("connected-port-ifmtu", new Column("OpUtilsSNMPInterface", "IFMTU"));
            put("connected-port-duplex", new Column("OpUtilsSNMPInterface", "DUPLEX"));
            // Interface type comes from the DESCRIPTION column of IntegerCategorySet, not from an
            // interface table.
            put("connected-port-iftype", new Column("IntegerCategorySet", "DESCRIPTION"));

            // Live Info of Switch

            put("device-type", new Column("OSType", "OSNAME"));
            put("connected-port-ifspeed", new Column("OpUtilsSNMPInterface", "IFSPEED"));
            put("switch-type", new Column("SwitchOIDData", "TYPE"));
            // connected-device-type, spmscan-status, connected-port-ifspeed and probeName are
            // searchable but are not values of DB_TO_API_MAPPING.
            put("connected-device-type", new Column("NICType", "TYPE"));
            
            // Alerts
            put("probeName", new Column("ManagedObject","DISPLAYNAME"));
        }
    };
    
    /**
     * Alert number to display text. Each text is fetched through I18nUtil.getMsg once, during
     * class initialisation, and the map keeps the strings returned then.
     */
    public static final HashMap<Integer, String> ALERT_SEVERITY_MAP = new HashMap()
    {
        {
            // Keys 1 and 11 share the port-status-changed message and differ only in the argument,
            // the USED text for 1 and the AVAILABLE text for 11.
            put(1, I18nUtil.getMsg("opu.alert.SPM_PORT_STATUS_CHANGED",I18nUtil.getMsg("opu.views.USED")));
            put(2, I18nUtil.getMsg("opu.spm.MAC_ADDRESS_CHANGED"));
            put(3, I18nUtil.getMsg("opu.alert.NEW_DEVICE_DETECTED"));
            put(4, I18nUtil.getMsg("opu.spm.DEVICE_REMOVED"));
            put(5,I18nUtil.getMsg("opu.alert.PORT_ADMIN_DISABLED"));
            put(6,I18nUtil.getMsg("opu.alert.SPM_MULTIPLE_DEVICE_DETECTED"));
            put(7,I18nUtil.getMsg("opu.alert.VIRTUALIP_DETECTED"));
            put(8,I18nUtil.getMsg("opu.alert.SPM_SWITCH_DOWN_UNREACHABLE_HOST"));
            put(9, I18nUtil.getMsg("opu.mail.SPM_HEADING_PORT_UTILIZATION_IS_LOW"));
            put(10, I18nUtil.getMsg("opu.mail.SPM_HEADING_PORT_UTILIZATION_IS_HIGH"));
            put(11, I18nUtil.getMsg("opu.alert.SPM_PORT_STATUS_CHANGED",I18nUtil.getMsg("opu.views.AVAILABLE")));
            
        }
    };
    
    /**
     * Switch summary fields in output order. sysuptime-original appears here but is not a value of
     * DB_TO_API_MAPPING.
     */
    public static final String[] SWITCH_SUMMARY_FIELDS_LIST = {
            "scan-status-int", "scan-status", "ip-address", "task-id", "config-id",
            "available-count", "used-count", "total-count", "exclude-count", "usedPercentage",
            "availablePercentage", "transientPercentage", "excludePortPercentage",
            "last-scan-time", "owner", "remarks", "ip-to-dns", "task-name", "sysuptime-original",
            "subnet-address", "subnet-mask", "is-arp-enabled", "snmp-version",
            "is-sys-details-enabled", "syscontact", "sysuptime", "vlan-count",
            "is-snmp-sweep-enabled", "switch-id", "system-location", "port-usage", "system-name",
            "system-description" };
    
    /**
     * Full port field set, 40 names; every entry of PORT_FIELDS_LIST_REDUCED also appears here.
     */
    public static final String[] PORT_FIELDS_LIST = {
            "scan-status", "last-alive-time", "device-type", "connected-port-speed",
            "connected-port-iftype", "connected-switch-port", "connected-port-ifalias",
            "connected-port-ifname", "connected-port-ifindex", "connected-port-ifmtu",
            "connected-port-duplex", "mac-address", "connected-port-ifdesc",
            "operational-status-int", "operational-status", "status-change-time", "vlan",
            "owner", "connected-mac", "serial-number", "os-cd-key", "connected-dns",
            "system-location", "oid", "connected-ip", "port-location", "is-multimac-port",
            "admin-status", "system-name", "system-description", "scan-status-int",
            "admin-status-int", "vlan-name", "switch-name",
            "multimac-port", "status", "logged-on-user" };
    
    /**
     * An 18-field subset of PORT_FIELDS_LIST, keeping status, VLAN and connected-device fields and
     * dropping most interface details.
     */
    public static final String[] PORT_FIELDS_LIST_REDUCED = {
	    "scan-status", "scan-status-int", "operational-status-int", "operational-status",
            "switch-name", "connected-port-speed", "connected-switch-port",
            "connected-port-ifname", "admin-status", "connected-port-ifindex",
            "connected-mac", "connected-dns", "connected-ip", "vlan", "vlan-name",
            "multimac-port", "status", "status-change-time" };
    
    /**
     * detected-time comes from DETECTEDTIME and description from CONDITION in DB_TO_API_MAPPING.
     */
    public static final String[] PORT_HISTORY_FIELDS_LIST = {
	"switch-name", "detected-time",	"connected-switch-port", "connected-ip", "connected-dns",
	"connected-mac","vlan", "vlan-name", "connected-port-ifindex", "description",
	"connected-port-ifdesc", "connected-port-iftype", "connected-port-ifmtu",
	"connected-port-ifalias", "connected-port-duplex", "connected-port-speed" };
    
    
    /**
     * generated-time is the name LASTUPDATETIME ends with after its second put in
     * DB_TO_API_MAPPING.
     */
    public static final String[] ALERTS_FIELDS_LIST = {
	"switch-name", "ip-address", "task-name", "generated-time", "description",
	"connected-port-ifindex" };
}
