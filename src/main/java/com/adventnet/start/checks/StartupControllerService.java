/*
 * Startup lifecycle service. At creation it flags a PostgreSQL port update when a free port was
 * recorded, then applies FOS actions requested through lock files. start() validates the DB
 * schema, puts startup on hold, runs the startup checks, marks the controller as loaded, sends the
 * take-over email, stores build details on a fresh start, and logs the elapsed time. stop() and
 * destroy() only log.
 */
package com.adventnet.start.checks;

import com.adventnet.me.itom.framework.fos.FOSConstants;
import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.mfw.service.Service;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.start.opm.StartupHandlerUtil;

import java.io.File;
import java.sql.Timestamp;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StartupControllerService implements Service{

    private static final Logger LOGGER = Logger.getLogger(StartupControllerService.class.getName());
    
    @Override
    public void create(DataObject dataObject) throws Exception{
        LOGGER.log(Level.INFO, "Created StartupControllerService");
        // Runs before doFOSLicenseHandling, and both run before start().
        updateIfPgsqlPortOccupied();
        doFOSLicenseHandling();
    }
    
    @Override
    public void destroy() throws Exception{
        LOGGER.log(Level.INFO, "destroyed StartupControllerService");
    }
    
    @Override
    public void start() throws Exception{
        long startTime =System.currentTimeMillis();
        StartupLogUtil.getInstance().logMessage("StartupControllerService", "[Start Method Called]");
        DBSchemaDiff.validate();
        LOGGER.log(Level.INFO, "StartupControllerService.start() Do Startup checks");
        StartupHandlerUtil startupHandlerUtil= StartupHandlerUtil.getInstance();
        // The hold is set before the checks run. ProbeStartupCheck's watchdog clears it once
        // central becomes reachable.
        startupHandlerUtil.setHoldOn(true);
        StartupCheckHandler.getInstance().doStartupCheck();
        // Set only after doStartupCheck returns, so it is never true while the checks are running.
        System.setProperty("STARTUP_CONTROLLER_LOADED","true"); 
        ITOMFosUtil.getInstance().sendTakeOverEmail();
        if(NmsUtil.isFreshStart()){
            storeBuildDetails();
        }
        StartupLogUtil.getInstance().logMessage("StartupControllerService", "[Started]",System.currentTimeMillis()-startTime);
    }
    
    /**
     * Each lock file that exists adds one flag and is deleted, so each request is consumed once.
     * Several flags can go in a single call, and nothing is called when no file exists.
     */
    private void doFOSLicenseHandling() {
        Properties actionProps = new Properties();
        File enableLockFile = new File(FOSConstants.FOS_ENABLED_LOCK_FILE);
        if (enableLockFile.exists()) {
            actionProps.setProperty("enableFosModule", "true");
            enableLockFile.delete();
        }
        File disableLockFile = new File(FOSConstants.FOS_DISABLED_LOCK_FILE);
        if (disableLockFile.exists()) {
            actionProps.setProperty("disableFosModule", "true");
            disableLockFile.delete();
        }
        File licenseUpdatedLockFile = new File(FOSConstants.LICENSE_UPDATED_LOCK_FILE);
        if (licenseUpdatedLockFile.exists()) {
            actionProps.setProperty("fosLicenseUpdated", "true");
            licenseUpdatedLockFile.delete();
        }
        if (!actionProps.isEmpty()) {
            ITOMFosUtil.getInstance().doFOSLicenseHandling(actionProps, true);
        }
    }
    
    @Override
    public void stop() throws Exception{
        long stopTime =System.currentTimeMillis();
        StartupLogUtil.getInstance().logMessage("StartupControllerService", "[Stop Method Called]");
        LOGGER.log(Level.INFO, "stopped StartupControllerService");
        StartupLogUtil.getInstance().logMessage("StartupControllerService", "[Stopped]",System.currentTimeMillis()-stopTime);
    }
    
        private void updateIfPgsqlPortOccupied() {
        StartupHandlerUtil startupHandlerUtil= StartupHandlerUtil.getInstance();
        Properties startupProperties = startupHandlerUtil.getStartupProperties();
        // Any value under PGSQL_FREE_PORT, even an empty one, triggers the update. The whole
        // properties set is written back.
        if (startupProperties.getProperty("PGSQL_FREE_PORT") != null) {
            startupProperties.setProperty("UPDATE_DEFAULT_PGSQL_PORT", "true");
            startupHandlerUtil.updateStartupProperties(startupProperties);
            LOGGER.log(Level.INFO, "StartupControllerService.updateIfPgsqlPortOccupied() : updated [UPDATE_DEFAULT_PGSQL_PORT] key in Startup.properties");
        }
    }
        
    /**
     * Writes one BuildDetails row whose base and current versions are both the build number from
     * the about properties, dated now. A non-numeric build number or a failed insert is printed
     * and then skipped.
     */
    private void storeBuildDetails() {
        try {
            DataObject dataObj = DataAccess.constructDataObject();
            Row row = new Row("BuildDetails");
            Long buildNumber = Long.parseLong(OpmCommonUtil.getBuildNumber(FileConstants.ABOUT_PROPERTIES));
            row.set("BASE_BUILD_VERSION", buildNumber);
            row.set("CURRENT_BUILD_VERSION", buildNumber);
            Timestamp curTime = new Timestamp(System.currentTimeMillis());
            row.set("BASE_INSTALLED_DATE", curTime);
            dataObj.addRow(row);
            DataAccess.add(dataObj);
        }catch(Exception e) {
            e.printStackTrace();
        }
        }
}
