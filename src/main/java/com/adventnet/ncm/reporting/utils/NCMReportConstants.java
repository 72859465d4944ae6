/*
 * Holds fixed report titles as string constants in an interface, so other classes can read them by
 * qualified name or implement the interface and use the bare names. No methods or state are
 * involved. Each field is implicitly public, static and final, and its value is a compile-time
 * constant, so the text is copied into every class that uses it at compile time; changing a value
 * therefore also needs those classes recompiled.
 */
package com.adventnet.ncm.reporting.utils;

/**This is an Constant file which contains the Report Name
 * It contains both custom and predefined Reports added on NCM
 */

public interface NCMReportConstants{

    
/**** Default Settings for Report Constants *********/
    public static final String REPORT = "Report";
    /**
     * Each value is the readable title itself, with its spaces and capital letters, so any exact
     * String.equals comparison against these values must match character for character.
     */
    public static final String HARDWARE_INVENTORY_REPORT = "Hardware Inventory Report";
    public static final String NETWORK_HEALTH_STATUS_REPORT = "Network Health Status Report";
    public static final String FIRMWARE_INVENTORY_REPORT = "Firmware Inventory Report";
    public static final String DEVICE_INVENTORY_REPORT = "Device Inventory Report";
    public static final String DEVICE_MANAGEMENT_STATUS_REPORT = "Device Management Status Report";
    public static final String DEVICE_AUDIT_REPORT = "Device Audit Report";
    /**
     * The hyphen is part of the value, so text written with a space instead would not match it.
     */
    public static final String STARTUP_RUNNING_CONFLICT_REPORT = "Startup-Running Conflict Report";
    public static final String CONFIGURATION_CHANGES_REPORT = "Configuration Changes Report";
    public static final String CONFIGURATION_CHANGE_TREND_REPORT = "Configuration Change Trend Report";
    public static final String COMPLIANCE_REPORT = "Compliance Report";
    /**
     * Written with a hyphen and a lower-case "life", exactly as shown.
     */
    public static final String END_OF_LIFE_STATUS_REPORT = "End-of-life Status Report";
    public static final String CONFIGURATION_UPLOAD_REQUEST_REPORT = "Configuration Upload Request Report";
    public static final String USER_ACCESS_REPORT = "User Access Report";
    public static final String CONFIGURATION_REVIEW_STATUS_REPORT = "Configuration Review Status Report";
    public static final String USER_AUDIT_REPORT = "User Audit Report";
    public static final String CUSTOM_TEMPLATE_EXECUTION_RESULT = "Custom Template Execution Result";
    public static final String RECENT_CONFIGURATION_CHANGES_REPORT = "Recent Configuration Changes Report";
    /**
     * A plural heading rather than the title of a single report.
     */
    public static final String CUSTOM_REPORTS = "Custom Reports";
    public static final String CONSENT_AUDIT_REPORT = "Consent Audit Report";
    public static final String CONFIGURATION_COMPARISON_REPORT = "Configuration Comparison Report";
    public static final String FIRMWARE_VULNERABILITIES_REPORT = "Firmware Vulnerabilities Report"; 
    public static final String FIRMWARE_VULNERABILITIES_EXPOSED_DEVICE_REPORT = "Firmware Vulnerabilities Exposed Device Report";
    public static final String FIRMWARE_VULNERABILITIES_VERSION_DISTRIBUTION_REPORT = "Firmware Vulnerabilities Version Distribution Report";
    public static final String CONFIGURATION_CHANGE_ANNOTATION = "Configuration Change Annotation";
    public static final String DISCOVERY_REPORT = "Discovery Report";
    public static final String NETWORK_BACKUP_STATUS_REPORT = "Network Backup Status Report";
    public static  final String VULNERABILITY_FIX_TREND_REPORT = "Vulnerability Fix Trend Report";
    /**
     * "Cve" is cased as written here, not in capitals.
     */
    public static final String VULNERABILITY_FIX_TREND_CVE_REPORT = "Vulnerability Fix Trend Cve Report";
    public static final String DEVICE_VULNERABILITY_HISTORY_REPORT="Device Vulnerability History Report";
    public static final String SECURITY_AUDIT_REPORT = "Security Audit Report";
    public static final String CONFIGURATION_ANALYSIS_REPORT = "Configuration Analysis Report";
    public static final String FIRMWARE_UPGRADE_HISTORY_REPORT = "Firmware Upgrade History Report";
    public static final String DEVICE_CREDENTIAL_PROFILES_REPORT = "Device Credential Profiles Report";
    public static final String CLI_DEVICE_CREDENTIALS_REPORT = "CLI Device Credentials Report";
    /**
     * Unlike the entries above, the value repeats the constant's own name instead of giving a
     * readable title.
     */
    public static final String CUSTOMIZE_DATA_VIEWNAME = "CUSTOMIZE_DATA_VIEWNAME";

}
