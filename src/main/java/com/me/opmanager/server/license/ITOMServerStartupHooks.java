/*
 * Runs the platform's two startup hooks: preStartServer before the server starts and
 * postStartServer after it is up. The two share state only through JVM system properties:
 * preStartServer sets a product-start flag and a trigger timestamp, and postStartServer reads the
 * timestamp to work out how long a fresh start took, then clears the flags. The cold-start time is
 * written once to the SystemSettings table, and the upgrade manager's primary startup actions run
 * last. Failures in most steps are printed and do not stop the server from starting.
 */
package com.me.opmanager.server.license;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.me.itom.framework.security.linuxpermission.LinuxPermissionChecks;
import com.adventnet.me.itom.framework.supportanalysis.SupportAnalysisTool;
import com.adventnet.nms.util.CheckLicense;
import com.adventnet.nms.util.FailOverUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.start.ITOMStartupStatusNotifier;
import com.adventnet.start.checks.StartupCheckHandler;
import com.adventnet.start.opm.StartupHandlerUtil;
import com.calvodex.itom.healthchecker.standalone.UpgradeSHCCommonUtil;
import com.calvodex.itom.upgrade.handlers.UpgradeManagerUtil;
import com.calvodex.itom.upgrade.standalone.UpgradeManagerConstants;
import com.zoho.mickey.startup.ServerStartupHooks;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ITOMServerStartupHooks implements ServerStartupHooks {

    private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");
    
    @Override
    public void preStartServer() {
        LOGGER.log(Level.INFO,"ITOMServerStartupHooks.preStartServer() :: Going to check for upgrade manager pre startup actions");
        
        // deleteOnExit only removes the file when the JVM ends normally, so it stays in place for
        // the whole of this run.
        File primaryFile = new File(UpgradeManagerConstants.PRIMARY_START_STOP_TEMP_FILE);
        if(primaryFile.exists())
        {
        	LOGGER.log(Level.INFO,"ITOMServerStartupHooks.preStartServer() :: The temporary primary start stop file has been marked for delete on exit");
        	primaryFile.deleteOnExit();
        }
        
        // The flag lasts only for the window between the two hooks, because postStartServer clears
        // it once startup has finished.
        System.setProperty("startupProperties.isAProductStart", "true");
        LOGGER.log(Level.INFO, "ITOMServerStartupHooks : preStartServer() startupProperties.isAProductStart property added");
        // Wall-clock epoch milliseconds as a string; postStartServer parses this to measure the
        // start duration.
        System.setProperty("StartupTriggeredTime", String.valueOf(System.currentTimeMillis()));
        ITOMStartupStatusNotifier.getInstance().subscribe();
        StartupHandlerUtil.getInstance().setHoldOn(true);
        // Pre-check and folder-permission failures are only printed, so startup goes on and
        // license validation still runs.
        try{
            StartupCheckHandler.getInstance().doPreCheck();
        	LinuxPermissionChecks.getInstance().checkFolderPermissions();
        }catch(Exception e){
            e.printStackTrace();
        }
        // Outside the try, so an exception here leaves preStartServer uncaught.
        CheckLicense.getInstance().doLicenseValidation();
    }
    
    @Override
    public void postStartServer() {
        try
        {
        	// Everything after this sits in one try, so an exception in any step skips every later
        	// step, including the upgrade actions at the end.
        	FailOverUtil.updateOldFosStartupStatus("STARTED");
        	
        	LinuxPermissionChecks.getInstance().checkFolderPermissionsPostStart();
        	
        	ITOMFosUtil fosUtil = ITOMFosUtil.getInstance();
			
	        if(fosUtil.isMickeyFosEnabled()){
	            fosUtil.addOrUpdateProductZipCheckSum();
	        }
            
            // Nested try so that a failure here does not abort the steps that follow.
            try {
                  // Support Analysis Tool integration
                  SupportAnalysisTool.getInstance(); 
            } catch (Exception e) {
                  e.printStackTrace();
            }
        
            if(NmsUtil.isFreshStart()){
                // Defaults to "" when preStartServer did not set the property; then no cold-start
                // row is written.
                String start = System.getProperty("StartupTriggeredTime", "");
                if(!"".equalsIgnoreCase(start)){
                    // A non-numeric value throws here, and the outer catch then skips the
                    // remaining steps.
                    long startTime = Long.parseLong(start);
                    // Integer division truncates, so the stored value is whole seconds: a start at
                    // 1,000 ms and a current time of 95,700 ms gives 94,700 / 1000 = 94.
                    long serverStartedTimeInMillis = (System.currentTimeMillis() - startTime) / 1000;
                    
                    SelectQuery sq = new SelectQueryImpl(new Table("SystemSettings"));
                    sq.addSelectColumn(new Column("SystemSettings", "*"));
                    sq.setCriteria(new Criteria(new Column("SystemSettings", "PROPNAME"), "ColdStart_Time", 0));
                    DataObject dObject = DataAccess.get(sq);
                    // A row is added only when none exists yet, so the first recorded fresh-start
                    // time is kept and later starts never overwrite it.
                    if(dObject.isEmpty()){
		        Row row = new Row("SystemSettings");
                        row.set("PROPNAME", "ColdStart_Time");
		        row.set("PROPVAL", serverStartedTimeInMillis);
		        dObject.addRow(row);
		        DataAccess.add(dObject);
                    }
                    
                }
            }
            
            LOGGER.log(Level.INFO, "ITOMServerStartupHooks : postStartServer() isColdStart -> "+java.lang.Boolean.getBoolean("service.isColdStart")+" coldStartServerStatusProps -> "+StartupHandlerUtil.getInstance().getStartupPropValue("COLD_START_SERVER_STATUS"));
            // Boolean.getBoolean is true only when the property equals "true" (case-insensitive);
            // an absent property reads as false.
            if(java.lang.Boolean.getBoolean("service.isColdStart")) {
                StartupHandlerUtil.getInstance().updateStartupFileProperties("COLD_START_SERVER_STATUS", "STARTED");
                LOGGER.log(Level.INFO, "ITOMServerStartupHooks : postStartServer() COLD_START_SERVER_STATUS update to STARTED");
                // Cleared after the status is recorded so the flag does not stay set for the rest
                // of the JVM's life.
                System.clearProperty("service.isColdStart");
            }
            
            System.clearProperty("startupProperties.isAProductStart");
            LOGGER.log(Level.INFO, "ITOMServerStartupHooks : postStartServer() startupProperties.isAProductStart property removed");
            UpgradeSHCCommonUtil.getInstance().auditPrevUpgradePreCheckFailures(true);
            
            // Runs only if no earlier step in the outer try threw.
            UpgradeManagerUtil.getInstance().doPrimaryStartupActions();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

}
