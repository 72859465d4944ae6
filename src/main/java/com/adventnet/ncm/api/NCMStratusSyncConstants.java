/*
 * String constants for the Stratus data sync. They cover module names, server form titles, file
 * types and the path of each module relative to the server address. Related constants sit side by
 * side: end-of-life updates, firmware vulnerability data, and device templates.
 */
package com.adventnet.ncm.api;

public interface NCMStratusSyncConstants {

    public static final String EOL_DAILY_UPDATE_CREATOR_FORM_TITLE = "EOL_EOS_Data_Report";
    public static final String EOL_DAILY_UPDATE_MODULE = "EOL_DAILY_UPDATE";
    public static final String EOL_CREATOR_DATA_FORM_TITLE = "deviceeoldata";
    public static final String EOL_MANUAL_UPDATE_MODULE = "EOL_MANUAL_UPDATE";

    public static final String FIRM_VULN_DATA_CREATOR_FORM_TITLE = "Firmware_Vulnerability_Report";
    public static final String FIRM_VULN_DATA_FILE_TYPE = "SQL_File";
    public static final String FIRM_VULN_MODULE = "FVD";
    /**
     * These three module names are the ones NCMStratusDataManager.getData turns into data objects.
     */
    public static final String FIRM_DUMP_MODULE = "FVD_DUMP";
    public static final String FIRM_VENDOR_MODULE = "FVD_VENDOR";
    public static final String FIRM_CVE_FIX_MODULE = "FVD_FIX";
    public static final String FIRM_VULN_SUPPORTED_VENDORS_CREATOR_FORM_TITLE = "VMS_Supported_Vendors_Report";
    public static final String FIRM_VULN_CVE_FIX_CREATOR_FORM_TITLE = "All_Firmware_Cve_Fixes";

    public static final String DEVICE_TEMPLATE_CREATOR_FORM_TITLE = "Simplified_Device_Template_Report";
    public static final String DEVICE_TEMPLATE_MODULE = "DEVICE_TEMPLATE";
    public static final String DEVICE_TEMPLATE_FILE_TYPE = "Device_Template_XML";

    public static final String ID = "ID";

    /**
     * Base address of the Stratus server that module locations below are relative to (setting
     * ncm.stratus.url, a system property).
     */
    public static final String STRATUS_SERVER_URL = System.getProperty("ncm.stratus.url", "https://stratus.example");

    /**
     * Relative paths that are joined to the server address above.
     */
    public static final String EOL_DAILY_UPDATE_MODULE_LOCATION = "EOL/Daily_Update";
    public static final String EOL_MANUAL_UPDATE_MODULE_LOCATION = "EOL/Manual_Update";
    public static final String FIRM_DUMP_MODULE_LOCATION = "FVD/Dump_Data";
    public static final String FIRM_VENDOR_MODULE_LOCATION = "FVD/Vendor_Data/Schema_1.3";
    public static final String FIRM_CVE_FIX_MODULE_LOCATION = "FVD/Cve_Fix/Schema_1.3";
    public static final String DEVICE_TEMPLATE_MODULE_LOCATION = "Device_Template";

    /**
     * Name of the metadata file.
     */
    public static final String META_JSON = "meta.json";
}
