/*
 * Holds the fixed names used by the rogue-device API. These cover request parameter keys, a
 * translation from database column names to hyphenated API field names, and the ordered field sets
 * returned for each kind of device listing. They also cover a lookup from API field name to the
 * table and column behind it, and numeric codes for the device categories. Every member is static.
 * The maps are filled by instance initialisers of anonymous HashMap subclasses when the class
 * loads, and only the references are final, so put can still change their contents.
 */
package com.adventnet.netutils.api.rogue;

import com.adventnet.ds.query.Column;

import java.util.HashMap;

/**
 * Only static members, so callers never need an instance.
 */
public class RogueAPIConstants
{
    /** Request Params **/
    public static final String REQ_PARAM_SUBNET_ADDRESS = "subnetAddress";
    
    public static final String REQ_PARAM_DEVICE_LIST_TYPE = "deviceListType";
    
    public static final String REQ_PARAM_TIME_PERIOD = "TimePeriod";
    
    public static final String REQ_PARAM_SELECTED_TAB = "selectedTab";
    
    /**
     * Same value, addType, as SPMAPIConstants.REQ_PARAM_SWITCH_ADD_TYPE, so both APIs read one
     * request key.
     */
    public static final String REQ_PARAM_ROUTER_ADD_TYPE = "addType";
    
    public static final String REQ_PARAM_ACTION_FROM = "actionFrom";
    
    public static final String REQ_PARAM_SUBNET_FILTER = "bySubnet";
    
    public static final String REQ_PARAM_NIC_FILTER = "byNICType";
    
    public static final String REQ_PARAM_ROUTER_NAME = "DeviceName";
    
    public static final String REQ_PARAM_ROUTER_PASSWORD = "password";
    
    public static final String REQ_PARAM_ROUTER_SNMP_VERSION = "snmpVersion";
    
    public static final String REQ_PARAM_ROUTER_SELECT_OPTION = "selectOption";
    
    /**
     * The value is v3username here, while SPMAPIConstants reads its v3 user name under username.
     */
    public static final String REQ_PARAM_V3_USER_NAME = "v3username";
    
    public static final String REQ_PARAM_V3_CON_NAME = "coname";
    
    public static final String REQ_PARAM_V3_AUTH_ID = "authID";
    
    public static final String REQ_PARAM_V3_AUTHPASS_ID = "authPassID";
    
    public static final String REQ_PARAM_V3_PRIV_ID = "privID";
    
    public static final String REQ_PARAM_V3_PRIV_PASS_ID = "privPassID";
    
    public static final String REQ_PARAM_ROGUE_TYPE = "rogueType";
    
    /**
     * Keys are database column names, plus discovered-time and subnetlist, which map to themselves
     * so keys already in API form pass through unchanged. Each key is put only once, so no entry
     * replaces another. get returns null for any column not listed here.
     */
    public static final HashMap<String, String> DB_TO_API_MAPPING = new HashMap()
    {
        {
            // Rogue Related
            put("IPADDRESS", "ip-address");
            put("MACADDRESS", "mac-address");
            put("DNSNAME", "ip-to-dns");
            put("LASTUPDATETIME", "last-scan-time");
            put("RESOURCEID", "resource-id");
            put("STATUS", "status");
            put("TYPE", "nic-type");
            put("IFALIASNAME", "connected-port-ifalias");
            put("IFNAME", "connected-port-ifname");
            put("IFINDEX", "connected-port-ifindex");
            put("PORTNO", "connected-switch-port");
            put("SWITCHNAME", "connected-switch");
            put("SYSNAME", "system-name");
            put("SYSDESCR", "system-description");
            put("SYSLOCATION", "location");
            put("SYSOID", "oid");
            put("discovered-time", "discovered-time");
            put("COMMENTS", "comments");
            put("MANAGEDTIME", "managed-time");
            put("VLAN", "vlan-id");
            put("VALIDTIME", "valid-time");
            put("ADDEDTIME", "added-time");
            put("ANNOTATION", "annotation");
            put("subnetlist", "subnetlist");
            
            // Router
            put("ID", "router-id");
            put("ROUTERNAME", "router-name");
            put("OWNER", "modified-by");
            put("REMARKS", "remarks");
            put("SNMP_VERSION", "snmp-version");
            put("USERNAME", "cli-user-name");
            put("PASSWORD", "cli-password");
            put("SYSPROMPT", "cli-sysprompt");
            put("ENUSERNAME", "cli-en-user-name");
            put("ENABPASSWORD", "cli-en-password");
            put("ENABSYSPROMPT", "cli-en-sysprompt");
            
            // These four keep camelCase API names, matching authId, privId, contextName and
            // userName in ROUTER_DETAILS_FIELDS_LIST.
            put("AUTH_PROTOCOL", "authId");
            put("PRI_PROTOCOL", "privId");
            put("CONTEXT_NAME", "contextName");
            put("USER_NAME", "userName");
        }
    };
    
    /**
     * Ordered API names for a discovered-device listing; every entry is a value of
     * DB_TO_API_MAPPING, so a row translated through that map holds each of them.
     */
    public static final String[] DISCOVERED_DEVICE_FIELDS_LIST = {
            "ip-address", "mac-address", "ip-to-dns", "last-scan-time", "status", "nic-type",
            "connected-port-ifalias", "connected-port-ifname", "connected-port-ifindex",
            "connected-switch", "connected-switch-port", "system-name", "system-description",
            "location", "oid", "discovered-time", "comments", "vlan-id" };
    
    /**
     * Compared with the discovered list this drops last-scan-time, nic-type and discovered-time
     * and adds added-time, valid-time and annotation.
     */
    public static final String[] GUEST_DEVICE_FIELDS_LIST = {
            "ip-address", "mac-address", "ip-to-dns", "status", "connected-port-ifalias",
            "connected-port-ifname", "connected-port-ifindex", "connected-switch",
            "connected-switch-port", "system-name", "system-description", "location", "oid",
            "added-time", "comments", "vlan-id", "valid-time", "annotation" };
    
    /**
     * The two widget lists share their first four fields and differ only in the last, valid-time
     * here and discovered-time below.
     */
    public static final String[] GUEST_WIDGET_DEVICE_FIELDS_LIST = {
            "ip-address", "mac-address", "ip-to-dns", "connected-switch", "valid-time" };
    
    public static final String[] ROGUE_WIDGET_DEVICE_FIELDS_LIST = {
            "ip-address", "mac-address", "ip-to-dns", "connected-switch", "discovered-time" };
    
    /**
     * Mixes router columns with ip-address, last-scan-time and status from the device part of
     * DB_TO_API_MAPPING.
     */
    public static final String[] ROUTER_DETAILS_FIELDS_LIST = {
            "ip-address", "router-name", "modified-by", "snmp-version", "remarks",
            "cli-user-name", "cli-password", "cli-sysprompt", "cli-en-user-name",
            "cli-en-password", "cli-en-sysprompt", "last-scan-time", "status", "authId", "privId",
            "contextName", "userName" };
    
    /**
     * Maps an API field name to a Column built from a table name and a column name. It has 20
     * entries; last-scan-time, discovered-time, resource-id and every router field have none, so
     * get returns null for them.
     */
    public static final HashMap<String, Column> SEARCH_KEY = new HashMap()
    {
        {
            put("ip-address", new Column("IPResources", "IPADDRESS"));
            put("mac-address", new Column("IPResources", "MACADDRESS"));
            put("ip-to-dns", new Column("IPResources", "DNSNAME"));
            put("added-time", new Column("RogueResources", "ADDEDTIME"));
            put("managed-time", new Column("RogueResources", "MANAGEDTIME"));
            put("nic-type", new Column("NICType", "TYPE"));
            put("connected-switch-port", new Column("SwitchPort", "PORTNO"));
            put("connected-switch", new Column("SPMInputConfig", "SWITCHNAME"));
            put("status", new Column("IPResources", "STATUS"));
            // valid-time and annotation come from TempValidRogueResources, a different table from
            // the added-time and comments columns of RogueResources.
            put("valid-time", new Column("TempValidRogueResources", "VALIDTIME"));
            put("annotation", new Column("TempValidRogueResources", "ANNOTATION"));
            put("connected-port-ifindex", new Column("SwitchPort", "IFINDEX"));
            put("comments", new Column("RogueResources", "COMMENTS"));
            put("oid", new Column("SNMPResources", "SYSOID"));
            put("location", new Column("SNMPResources", "SYSLOCATION"));
            put("system-name", new Column("SNMPResources", "SYSNAME"));
            put("system-description", new Column("SNMPResources", "SYSDESCR"));
            put("connected-port-ifalias", new Column("SwitchPort", "IFALIASNAME"));
            put("connected-port-ifname", new Column("SwitchPort", "IFNAME"));
            put("vlan-id", new Column("SPMVlan", "VLAN"));
            
        }
    };
    
    /**
     * Category labels to codes 1 to 4. Keys are case-sensitive, so get("rogue") returns null.
     */
    public static final HashMap<String, Integer> ROGUE_TYPE_TO_INT = new HashMap()
    {
        {
            put("Discovered", 1);
            put("Trusted", 2);
            put("Rogue", 3);
            put("Guest", 4);
            
        }
    };
}
