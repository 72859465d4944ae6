/*
 * Runs the shared-folder migration at server start and limits the actual copying to the folders
 * listed under "shared.folder.resources.ppm". run decides between three paths: migrating
 * everything after a PPM apply, resuming pending folders, or skipping. startMigration runs run on
 * this thread only when FOS is enabled; otherwise it records SharedFolder status 2 with
 * StartUpMigrationStatusHandler. checkAndStartFolderMigration migrates a single folder on a thread
 * of its own and reloads the ML configurations once MLModels succeeds. The overridden
 * startMigrationForFolder reports non-PPM folders as done, passes PPM folders to the base copy,
 * and refreshes the overall status after each folder.
 */
package com.adventnet.me.itom.framework.fos;

import com.adventnet.me.itom.framework.startupmigration.StartUpMigrationStatusHandler;
import com.adventnet.me.opmanager.adaptivethresholds.AdaptiveThresholdUtil;
import com.adventnet.netflow.behaviouranalysis.NFAMLEMAUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.me.opmanager.server.util.ForecastTrendUtil;

import java.io.File;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StartUpSFMigrationHandler extends SharedFolderMigrationHandler
{
    /**
     * Set to true when FOS is disabled or no PPM migration is needed; otherwise it is true only if
     * exactly one MLModels row has status 0. checkAndStartFolderMigration also sets it to true
     * later, once MLModels is migrated.
     */
    public static boolean migratedMLModelstoSF = false;
    private static final Logger LOGGER = Logger.getLogger("com.zoho.mickey.ha");
    /**
     * Names from "shared.folder.resources.ppm"; only these folders are copied by
     * startMigrationForFolder.
     */
    private List<String> ppmFolders = null;
    
    static {
        setMLMigrationStatus();
    }
    
    /**
     * The base constructor has already loaded fosConfProps and sourceFolders, so both are ready
     * here.
     */
    public StartUpSFMigrationHandler() {
        this.ppmFolders = new ArrayList<String>();
        final String foldersCsv = this.fosConfProps.getProperty("shared.folder.resources.ppm", "");
        final StringTokenizer folderToken = new StringTokenizer(foldersCsv, ",");
        while (folderToken.hasMoreTokens()) {
            final String folderName = folderToken.nextToken();
            this.ppmFolders.add(folderName);
        }
        // Table rows are created only when FOS is enabled, a PPM start is signalled (by the
        // ppm-applied.txt marker or isPPMFirstStart=true), and a PPM migration is needed.
        if (ITOMFosUtil.getInstance().isMickeyFosEnabled() && (new File(PureUtils.rootDir + "ppm-applied.txt").exists() || System.getProperty("isPPMFirstStart", "false").equalsIgnoreCase("true")) && SFMigrationUtil.getInstance().isPPMMigrationNeeded()) {
            StartUpSFMigrationHandler.LOGGER.log(Level.SEVERE, "Adding all the Source folders entry in the Table");
            SFMigrationUtil.getInstance().addSFEntries(this.sourceFolders);
        }
    }
    
    private static void setMLMigrationStatus() {
        if (ITOMFosUtil.getInstance().isMickeyFosEnabled()) {
        	if(SFMigrationUtil.getInstance().isPPMMigrationNeeded()) {
        		StartUpSFMigrationHandler.migratedMLModelstoSF = SFMigrationUtil.getInstance().getFolderDetails("MLModels", 0).size() == 1;
        	} else {
        		StartUpSFMigrationHandler.migratedMLModelstoSF = true;
        	}
        }
        else {
            StartUpSFMigrationHandler.migratedMLModelstoSF = true;
        }
    }
    
    /**
     * Thread.start runs run() asynchronously and may be called only once per instance; a second
     * call throws IllegalThreadStateException.
     */
    public void startMigration() {
        StartUpSFMigrationHandler.LOGGER.log(Level.INFO, "Shared folder Migration initialize ");
        if (ITOMFosUtil.getInstance().isMickeyFosEnabled()) {
            this.start();
            StartUpSFMigrationHandler.LOGGER.log(Level.INFO, "Shared folder Migration thread started ");
        }
        else {
            StartUpSFMigrationHandler.LOGGER.log(Level.INFO, "Shared folder Migration is not applicable ");
            StartUpMigrationStatusHandler.getInstance().updateStatusInDB("SharedFolder", 2);
        }
        StartUpSFMigrationHandler.LOGGER.log(Level.INFO, "Shared folder Migration thread initialization completed ");
    }
    
    @Override
    public void run() {
        StartUpSFMigrationHandler.LOGGER.log(Level.INFO, "Starting Startup SharedFolder migration");
        // Without a PPM signal, run only resumes unfinished folders, provided a migration is
        // needed. With a signal it either skips, when no migration is needed, or marks and
        // migrates all folders.
        if (!new File(PureUtils.rootDir + "ppm-applied.txt").exists() && !System.getProperty("isPPMFirstStart", "false").equalsIgnoreCase("true")) {
            StartUpSFMigrationHandler.LOGGER.log(Level.INFO, "Shared Folder Migration ::  ppm-applied.txt file not present");
            if (!SFMigrationUtil.getInstance().isPPMMigrationNeeded()) {
                StartUpSFMigrationHandler.LOGGER.log(Level.INFO, "Skip Shared Folder Migration since previous build number higher than required Migration build number ");
                return;
            }
            if (!SFMigrationUtil.getInstance().isMigrationCompleted()) {
                StartUpSFMigrationHandler.LOGGER.log(Level.INFO, "Shared Folder Migration ::  Migration not completed");
                this.startPendingMigrations();
            }
        }
        else if (!SFMigrationUtil.getInstance().isPPMMigrationNeeded()) {
            StartUpSFMigrationHandler.LOGGER.log(Level.INFO, "Skip Shared Folder Migration since previous build number higher than required Migration build number ");
        }
        else {
            try {
                this.sourceFolders.forEach(folderName -> {
                    // Folders outside ppmFolders are marked status 0 beforehand. On OpUtils
                    // (NmsUtil.isOpUtils) every folder is marked this way, PPM folders included.
                    if (!this.ppmFolders.contains(folderName) || NmsUtil.isOpUtils) {
                        try {
                            StartUpSFMigrationHandler.LOGGER.log(Level.INFO, MessageFormat.format("Shared Folder Migration updating status as Success for folder {0} ", folderName));
                            SFMigrationUtil.getInstance().updateSFMigrationDetails(folderName, 0, "PPM Migration not needed");
                        }
                        catch (SQLException e1) {
                            StartUpSFMigrationHandler.LOGGER.log(Level.SEVERE, MessageFormat.format("Exception while starting the updating the migration status as Success for folder {0}", folderName), e1);
                        }
                    }
                    return;
                });
                // migrateAllFolders calls the overridden startMigrationForFolder, so only
                // ppmFolders can reach the base copy.
                this.migrateAllFolders();
            }
            catch (Exception e) {
                StartUpSFMigrationHandler.LOGGER.log(Level.SEVERE, "Exception while starting the migration during PPM start", e);
            }
        }
    }
    
    @Override
    protected boolean startMigrationForFolder(final String folder) {
        boolean success = false;
        if (!this.ppmFolders.contains(folder)) {
            StartUpSFMigrationHandler.LOGGER.log(Level.INFO, MessageFormat.format("The folder {0} is skipped in the startup Migration.", folder));
            success = true;
        }
        else {
            success = super.startMigrationForFolder(folder);
        }
        try {
            // Runs after every folder, skipped or not, so the overall status follows each step;
            // its errors are printed and ignored.
            SFMigrationUtil.getInstance().checkAndUpdateMigrationStatus();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }
    
    /**
     * Each guard returns silently: FOS disabled, no PPM migration needed, no row for the folder,
     * or a status-0 row already present. Otherwise the migration runs on a new thread named
     * "SF-Migration-<folder>", and this method returns at once.
     */
    public void checkAndStartFolderMigration(final String folderName) {
        if (!ITOMFosUtil.getInstance().isMickeyFosEnabled()) {
            StartUpSFMigrationHandler.LOGGER.log(Level.INFO, MessageFormat.format("Specific Folder migration : Skip Shared Folder Migration for folder {0} since FOS not enabled", folderName));
            return;
        }
        if (!SFMigrationUtil.getInstance().isPPMMigrationNeeded()) {
            StartUpSFMigrationHandler.LOGGER.log(Level.INFO, MessageFormat.format("Specific Folder migration : Skip Shared Folder Migration for folder {0} since this version does not support migration ", folderName));
            return;
        }
        if (SFMigrationUtil.getInstance().getFolderDetails(folderName).isEmpty()) {
            StartUpSFMigrationHandler.LOGGER.log(Level.INFO, MessageFormat.format("Specific Folder migration : Skip Shared Folder Migration since the folder [{0}] is not present in the table", folderName));
            return;
        }
        if (!SFMigrationUtil.getInstance().getFolderDetails(folderName, 0).isEmpty()) {
            StartUpSFMigrationHandler.LOGGER.log(Level.INFO, MessageFormat.format("Specific Folder migration : Skip Shared Folder Migration since the folder [{0}] is already migrated", folderName));
            return;
        }
        StartUpSFMigrationHandler.LOGGER.log(Level.INFO, MessageFormat.format("Folder {0} migration will be started ", folderName));
        final Runnable r = () -> {
            final boolean success = this.startMigrationForFolder(folderName);
            StartUpSFMigrationHandler.LOGGER.log(Level.INFO, MessageFormat.format("Folder {0} migration completed status {1} ", folderName, success));
            // Only a successful MLModels copy sets migratedMLModelstoSF and reloads the three ML
            // configurations. The flag stays true even if a reload throws.
            if (folderName.equals("MLModels") && success) {
                StartUpSFMigrationHandler.LOGGER.log(Level.INFO, "MLModels folder migrated. Reinitializing the MLConf to sharedFolder");
                StartUpSFMigrationHandler.migratedMLModelstoSF = true;
                try {
                    NFAMLEMAUtil.getInstance().initMLConf();
                    AdaptiveThresholdUtil.getInstance().initMLConf();
                    ForecastTrendUtil.getInstance().initMLConf();
                }
                catch (Exception e) {
                    StartUpSFMigrationHandler.LOGGER.log(Level.SEVERE, "MLModels folder migrated. Exception while reinitializing the MLConf to sharedFolder", e);
                }
            }
            return;
        };
        final Thread t = new Thread(r);
        t.setName("SF-Migration-" + folderName);
        t.start();
    }
    
    /**
     * Runs the folders one after another on the calling thread; an exception from one folder is
     * printed and the rest still run.
     */
    private void migratePendingFolders(final List<String> folders) {
        StartUpSFMigrationHandler.LOGGER.log(Level.INFO, "Processing the Pending folders :: " + folders);
        folders.forEach(folderName -> {
            try {
                this.startMigrationForFolder(folderName);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return;
        });
    }
    
    /**
     * Fetches folders by status, each queried with a null folder name: 4 (logged as not migrated),
     * 3 (in progress), 5 (shared-folder issue) and 1 (failed). It then retries them in that order.
     */
    private void startPendingMigrations() {
        final List notMigratedFoldersList = SFMigrationUtil.getInstance().getFolderDetails(null, 4);
        final List inProgressFoldersList = SFMigrationUtil.getInstance().getFolderDetails(null, 3);
        final List sfIssueFolders = SFMigrationUtil.getInstance().getFolderDetails(null, 5);
        final List failedFolders = SFMigrationUtil.getInstance().getFolderDetails(null, 1);
        StartUpSFMigrationHandler.LOGGER.log(Level.INFO, MessageFormat.format("Not Migrated folder list :: {0} ", notMigratedFoldersList));
        StartUpSFMigrationHandler.LOGGER.log(Level.INFO, MessageFormat.format("In Progress folder list :: {0} ", inProgressFoldersList));
        StartUpSFMigrationHandler.LOGGER.log(Level.INFO, MessageFormat.format("Shared folder issue folder list :: {0} ", sfIssueFolders));
        StartUpSFMigrationHandler.LOGGER.log(Level.INFO, MessageFormat.format("Failed folder list :: {0} ", failedFolders));
        // When all four lists are empty, nothing is retried and checkAndUpdateMigrationStatus is
        // not called.
        if (notMigratedFoldersList.isEmpty() && inProgressFoldersList.isEmpty() && sfIssueFolders.isEmpty() && failedFolders.isEmpty()) {
            StartUpSFMigrationHandler.LOGGER.log(Level.INFO, "Shared Folder Migration already Completed");
            return;
        }
        this.migratePendingFolders(notMigratedFoldersList);
        this.migratePendingFolders(inProgressFoldersList);
        this.migratePendingFolders(sfIssueFolders);
        this.migratePendingFolders(failedFolders);
    }
}
