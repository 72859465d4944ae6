/*
 * Shared constants for the package: labels for self-monitoring, failover and alert events, flow
 * error codes, interval values, and table and column names. All are static finals with no
 * behaviour.
 */
package com.adventnet.netflow.help;

public class HelpConstants
{
     public static final String UNCLASSIFIED = "BCPUnClassified";
     public static final String SOURCE = "localhost";
     public static final String THRESHOLD_DOWN = "SM_THRESHOLD_DOWN_";
     public static final String THRESHOLD_CLEAR = "SM_THRESHOLD_CLEAR_";
     public static final String DISPLAY_NAME = "System";
     public static final String EVENT_TYPE = "SelfMonitoring Alarm";
     /**
      * Held as boxed Long objects, unlike the primitive long error codes that follow.
      */
     public static final Long TEMPLATE_INTERVAL = new Long(90000);
     public static final Long EVENT_INTERVAL = new Long(600000);
     /**
      * Flow error codes numbered 1 to 7, each distinct, so a comparison by value tells the seven
      * cases apart; a new code needs an unused number.
      */
     public static final long FLOW_ERROR_V5_INCOMPLETE_HEADER = 1;
     public static final long FLOW_ERROR_V5_CORRUPTED_PACKET = 2;
     public static final long FLOW_ERROR_V9_NO_TEMPLATE_FOUND = 3;
     public static final long FLOW_ERROR_COMMON_SHORT_PACKETS = 4;
    public static final long FLOW_ERROR_COMMON_UNSUPPORTED_VERSION = 5;
    public static final long FLOW_ERROR_V9_SAMETEMPLATE_FOUND = 6;
    public static final long FLOW_ERROR_V9_DATAANDTEMPLATE_DIFFERS = 7;     
     
     /**
      * Table names for aggregated alert profiles and their mappings, followed by the key column
      * names of the profile and criteria tables.
      */
     public static final String AGGREGATED_PROFILE_TABLE_NAME = "AggregatedAlertProfile";
     public static final String AGGREGATED_CRITERIA_TABLE_NAME = "AggregatedAlertCriteriaMap";
     public static final String AGGREGATED_DEVICE_TABLE_NAME = "AggregatedAlertDeviceMap";
     public static final String AGGREGATED_DEVICE_TRAFFIC_TABLE_NAME = "AggregatedAlertDeviceTrafficMap";
     public static final String AGGREGATED_PROFILE_TABLE_ID= "PROFILE_ID";
     public static final String AGGREGATED_CRITERIA_TABLE_ID= "CRITERIA_ID";
    /**
     * Failover alarm labels: event type, source, category and alarm code.
     */
    public static final String FOS_EVENT_TYPE = "Failover Service Alarm";
    public static final String FOS_CENTRAL    = "Central";
    public static final String FOS_CATEGORY   = "Failover Service";
    public static final String FOS_ALARM_CODE = "Failover_Service_Alarm";

    public static final String MSG_CONTENT       = "MsgContent";
    /**
     * Table names for LAN address, network and range entries.
     */
    public static final String LANIPADDRESS_TABLENAME      = "LANIPAddress";
    public static final String LANIPNETWORK_TABLENAME      = "LANIPNetwork";
    public static final String LANIPRANGE_TABLENAME    = "LANIPRange";
    
     public static final String NFA_ALERTS_EVENT_TYPE = "NFA_ALERTS";
     public static final String ASAM_ALARM_CODE = "NFA_Security_Analytics";
     
     
}
