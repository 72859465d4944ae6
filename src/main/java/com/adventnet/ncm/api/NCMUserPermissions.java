/*
 * String keys for NCM user permissions. Device management, device groups, config automation and
 * compliance each have a read and a write key. Reports, firmware vulnerability and security
 * reports have only read keys, and operator access has its own key.
 */
package com.adventnet.ncm.api;

public interface NCMUserPermissions {

    public static final String NCM_DEV_MGMT_READ = "ncmDevMgmtRead";
    public static final String NCM_DEV_GROUPS_READ = "ncmDevGroupsRead";
    public static final String REPORTS_READ = "reportsRead";
    public static final String NCM_CONFIG_AUTOMATION_READ = "ncmConfigAutomationRead";
    public static final String NCM_COMPLIANCE_READ = "ncmComplianceRead";
    public static final String NCM_FIRMWARE_VULNERABILITY_READ = "ncmFirmwareVulnerabilityRead";

    public static final String NCM_CONFIG_AUTOMATION_WRITE = "ncmConfigAutomationWrite";
    public static final String NCM_DEV_MGMT_WRITE = "ncmDevMgmtWrite";
    public static final String NCM_COMPLIANCE_WRITE = "ncmComplianceWrite";
    public static final String NCM_DEV_GROUPS_WRITE = "ncmDevGroupsWrite";

    public static final String OPERATOR_ACCESS = "operatorAccess";
    
    public static final String NCM_SECURITY_REPORTS_READ = "ncmSecurityReportsRead";
}
