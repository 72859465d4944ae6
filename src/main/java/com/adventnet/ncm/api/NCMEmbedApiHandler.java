/*
 * Routes embed API calls to REST modules. Each public method creates a new module object and
 * passes it the parsed ApiRequestParams with the servlet request and response, so the module
 * writes the reply straight to the response. Nothing is kept between calls, no call order is
 * required, and any exception from a module passes up to the caller unchanged. Compliance and
 * firmware-vulnerability views go to ComplianceRESTApiModule, and end-of-life and
 * configuration-conflict views go to InventoryRESTApiModule. Backup lists, config listing and
 * backup schedules each go to their own module.
 */
package com.adventnet.ncm.api;

import com.adventnet.ncm.api.impl.BackupRESTApiModule;
import com.adventnet.ncm.api.impl.ComplianceRESTApiModule;
import com.adventnet.ncm.api.impl.ConfigRESTApiModule;
import com.adventnet.ncm.api.impl.InventoryRESTApiModule;
import com.adventnet.ncm.api.impl.SettingsRESTApiModule;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds no fields; the module created inside each method is used for that one call and then
 * dropped.
 */
public class NCMEmbedApiHandler {

   /**
    * The methods from here through getMyReviews all use ComplianceRESTApiModule, and each one
    * calls the module method of the same name, so renaming a module method means renaming the call
    * here too.
    */
   public void getCompliancePolicyViolations ( ApiRequestParams aParam , HttpServletRequest aRequest, HttpServletResponse aResponse ) throws Exception {
        new ComplianceRESTApiModule().getCompliancePolicyViolations (aParam, aRequest, aResponse);
   }

   /**
    * Firmware vulnerability dashboard tables are served by the compliance module, not the
    * inventory module.
    */
   public void getFirmwareVulnerabilityDashBoardTable ( ApiRequestParams aParam , HttpServletRequest aRequest, HttpServletResponse aResponse ) throws Exception {
       new ComplianceRESTApiModule().getFirmwareVulnerabilityDashBoardTable (aParam, aRequest, aResponse);
   }

   public void getFirmVulHighVulDeviceDashTable ( ApiRequestParams aParam , HttpServletRequest aRequest, HttpServletResponse aResponse ) throws Exception {
       new ComplianceRESTApiModule().getFirmVulHighVulDeviceDashTable (aParam, aRequest, aResponse);
   }

    public void getCmpRules ( ApiRequestParams aParam , HttpServletRequest aRequest, HttpServletResponse aResponse ) throws Exception {
        new ComplianceRESTApiModule().getCmpRules (aParam, aRequest, aResponse);
    }

    public void getComplianceGroups ( ApiRequestParams aParam , HttpServletRequest aRequest, HttpServletResponse aResponse ) throws Exception {
        new ComplianceRESTApiModule().getComplianceGroups (aParam, aRequest, aResponse);
    }

    public void getComplianceDetails ( ApiRequestParams aParam , HttpServletRequest aRequest, HttpServletResponse aResponse ) throws Exception {
        new ComplianceRESTApiModule().getComplianceDetails (aParam, aRequest, aResponse);
    }

    public void getComplianceList ( ApiRequestParams aParam , HttpServletRequest aRequest, HttpServletResponse aResponse ) throws Exception {
        new ComplianceRESTApiModule().getComplianceList (aParam, aRequest, aResponse);
    }

    public void getAllReviews ( ApiRequestParams aParam , HttpServletRequest aRequest, HttpServletResponse aResponse ) throws Exception {
        new ComplianceRESTApiModule().getAllReviews (aParam, aRequest, aResponse);
    }

    public void getMyReviews ( ApiRequestParams aParam , HttpServletRequest aRequest, HttpServletResponse aResponse ) throws Exception {
        new ComplianceRESTApiModule().getMyReviews (aParam, aRequest, aResponse);
    }

    /**
     * Inventory group: end-of-life and configuration-conflict views, each delegated to a new
     * InventoryRESTApiModule.
     */
    public void eolDataNotAvailable ( ApiRequestParams aParam , HttpServletRequest aRequest, HttpServletResponse aResponse ) throws Exception {
        new InventoryRESTApiModule().eolDataNotAvailable (aParam, aRequest, aResponse);
    }

    public void eolDevices ( ApiRequestParams aParam , HttpServletRequest aRequest, HttpServletResponse aResponse ) throws Exception {
        new InventoryRESTApiModule().eolDevices (aParam, aRequest, aResponse);
    }

    /**
     * configConflicts/configNoConflicts and baseRunningConflict/baseRunningNoConflict are separate
     * entry points for complementary device lists; the split into the two sets is done inside the
     * module, not here.
     */
    public void configConflicts ( ApiRequestParams aParam , HttpServletRequest aRequest, HttpServletResponse aResponse ) throws Exception {
        new InventoryRESTApiModule().configConflicts (aParam, aRequest, aResponse);
    }

    public void configNoConflicts ( ApiRequestParams aParam , HttpServletRequest aRequest, HttpServletResponse aResponse ) throws Exception {
        new InventoryRESTApiModule().configNoConflicts (aParam, aRequest, aResponse);
    }

    public void baseRunningNoConflict ( ApiRequestParams aParam , HttpServletRequest aRequest, HttpServletResponse aResponse ) throws Exception {
        new InventoryRESTApiModule().baseRunningNoConflict (aParam, aRequest, aResponse);
    }

    public void baseRunningConflict ( ApiRequestParams aParam , HttpServletRequest aRequest, HttpServletResponse aResponse ) throws Exception {
        new InventoryRESTApiModule().baseRunningConflict (aParam, aRequest, aResponse);
    }

    /**
     * Both backup list calls go to BackupRESTApiModule.
     */
    public void getLastBackupsList ( ApiRequestParams aParam , HttpServletRequest aRequest, HttpServletResponse aResponse ) throws Exception {
        new BackupRESTApiModule().getLastBackupsList (aParam, aRequest, aResponse);
    }

    public void getBackupsList ( ApiRequestParams aParam , HttpServletRequest aRequest, HttpServletResponse aResponse ) throws Exception {
        new BackupRESTApiModule().getBackupsList (aParam, aRequest, aResponse);
    }

    /**
     * The only call routed to ConfigRESTApiModule.
     */
    public void listAllConfigs ( ApiRequestParams aParam , HttpServletRequest aRequest, HttpServletResponse aResponse ) throws Exception {
        new ConfigRESTApiModule().listAllConfigs (aParam, aRequest, aResponse);
    }

    /**
     * Backup schedule listing lives in SettingsRESTApiModule rather than BackupRESTApiModule, so
     * changes to it belong there.
     */
    public void backupSchedules ( ApiRequestParams aParam , HttpServletRequest aRequest, HttpServletResponse aResponse ) throws Exception {
        new SettingsRESTApiModule().backupSchedules (aParam, aRequest, aResponse);
    }

}
