/*
 * Copies a configured set of folders from the install root into a shared-folder location and
 * records each folder's outcome through SFMigrationUtil. The constructor reads itom_fos.conf,
 * splits its "shared.folder.resources" value into sourceFolders and publishes that count in the
 * static sharedFoldersCount. startSharedFolderMigration registers table rows for the folders and
 * then calls migrateAllFolders. migrateAllFolders checks reachability and permissions once, then
 * calls startMigrationForFolder for each folder in list order. startMigrationForFolder checks free
 * space, writes status 3, copies with FolderMigrator and then writes status 0 or 1 with the copy
 * result code.
 */
package com.adventnet.me.itom.framework.fos;

import com.adventnet.mfw.ConsoleOut;
import com.adventnet.nms.util.PureUtils;
import com.zoho.framework.utils.OSCheckUtil;

import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SharedFolderMigrationHandler extends Thread
{
    /**
     * Install root (PureUtils.rootDir); each folder name is appended to it to form the copy
     * source.
     */
    private String sourceDir;
    /**
     * Shared-folder location; when null or blank, no copying is attempted anywhere in this class.
     */
    private String destDir;
    private static final Logger LOGGER = Logger.getLogger("com.zoho.mickey.ha");
    /**
     * Stays empty when itom_fos.conf is missing or cannot be read, which in turn leaves
     * sourceFolders empty.
     */
    protected Properties fosConfProps = null;
    protected List<String> sourceFolders = null;
    /**
     * Static, so every constructor call overwrites it; migrateAllFolders uses it as the
     * denominator of the progress percentage.
     */
    public static int sharedFoldersCount = 0;
    
    /**
     * The order matters: loadSourceFolders reads fosConfProps, so loadProperties must run first.
     */
    protected SharedFolderMigrationHandler() {
        this.sourceDir = PureUtils.rootDir;
        this.destDir = SFMigrationUtil.getInstance().getSFLocation();
        this.loadProperties();
        this.loadSourceFolders();
        sharedFoldersCount = this.sourceFolders.size();
    }
    
    private void loadProperties() {
        this.fosConfProps = new Properties();
        final File propsFile = new File(PureUtils.rootDir + File.separator + "conf" + File.separator + "itom_fos.conf");
        if (propsFile.exists()) {
            try {
                try (final FileInputStream fs = new FileInputStream(propsFile)) {
                    this.fosConfProps.load(fs);
                }
            }
            catch (Exception e) {
                // The load error is only logged, so startup continues with whatever properties
                // were read before the failure.
                SharedFolderMigrationHandler.LOGGER.log(Level.INFO, "SharedFolderMigrationHandler.loadProperties() :: Error occurred whe loading itom_fos.conf .", e);
            }
        }
    }
    
    private void loadSourceFolders() {
        this.sourceFolders = new ArrayList<String>();
        final String foldersCsv = this.fosConfProps.getProperty("shared.folder.resources", "");
        // StringTokenizer drops empty tokens and does not trim, so "a,,b" gives [a, b] and "a, b"
        // gives [a, " b"]; the "" default gives no folders.
        final StringTokenizer folderToken = new StringTokenizer(foldersCsv, ",");
        while (folderToken.hasMoreTokens()) {
            final String folderName = folderToken.nextToken();
            this.sourceFolders.add(folderName);
        }
    }
    
    /**
     * Returns null when the folder fits, otherwise a message that the caller stores as status 5.
     */
    private String checkSharedFolderSize(final String folderName) {
        String error = null;
        final File sharedFolder = new File(this.destDir);
        final long freeSpaceInSharedFolder = sharedFolder.getFreeSpace();
        // For a missing source folder calculateFolderSize returns -1, which is never greater than
        // the free space, so a missing folder passes this check.
        final long sizeToBeTransferred = this.calculateFolderSize(new File(this.sourceDir + File.separator + folderName));
        if (sizeToBeTransferred > freeSpaceInSharedFolder) {
            error = "Shared folder space not available";
            SharedFolderMigrationHandler.LOGGER.log(Level.INFO, MessageFormat.format("Shared Folder disk space not available,  required {0} , available {1} for folder {2}", sizeToBeTransferred, freeSpaceInSharedFolder, folderName));
        }
        return error;
    }
    
    /**
     * Sums the byte lengths of all files under the folder recursively; returns -1 when the path is
     * not an existing directory.
     */
    private long calculateFolderSize(final File folder) {
        if (!folder.exists() || !folder.isDirectory()) {
            SharedFolderMigrationHandler.LOGGER.log(Level.INFO, "Invalid folder path: " + folder.getPath());
            return -1L;
        }
        // Array holder lets the lambda refer to itself for the recursive walk
        final Function<File, Long>[] calculateSizeRecursive =  new Function[1];
        calculateSizeRecursive[0] = (f -> {
            if (f.isFile()) {
                return f.length();
            }
            else if (f.isDirectory()) {
                // listFiles returns null for a directory that cannot be listed; such a directory
                // counts as 0 bytes so the rest of the size calculation continues.
                final File[] children = f.listFiles();
                if (children == null) {
                    return 0L;
                }
                // Each child is measured by the same lambda, so nested directories are summed
                // depth-first.
                return Arrays.stream(children).mapToLong(subFile -> calculateSizeRecursive[0].apply(subFile)).sum();
            }
            else {
                // A path that is neither a file nor a directory, for example one deleted during
                // the walk, adds nothing.
                return 0L;
            }
        });
        return calculateSizeRecursive[0].apply(folder);
    }
    
    
    /**
     * On Linux this returns true without probing. Elsewhere it proves the share is writable by
     * creating a "Test-<millis>" directory under destDir and then deleting it.
     */
    private boolean checkNetworkConnectivity() {
        if (OSCheckUtil.isLinux()) {
            return true;
        }
        try {
            final File destFolder = new File(this.destDir);
            final String tempDirName = "Test-" + System.currentTimeMillis();
            final String targetDir = destFolder.getAbsolutePath() + File.separator + tempDirName;
            final File testDir = new File(targetDir);
            final boolean retVal = testDir.mkdir();
            if (retVal && testDir.isDirectory()) {
                testDir.delete();
            }
            // A false result from mkdir, whether the share is unreachable or the name already
            // exists, counts as no connectivity.
            return retVal;
        }
        catch (Exception ex) {
            SharedFolderMigrationHandler.LOGGER.log(Level.INFO, "[checkNetworkConnectivity] : Network share disconnected, so returning false", ex);
            return false;
        }
    }

    /**
     * On Windows this checks only the read and write flags of destDir. On other systems it
     * delegates to the SSH and mount check in ITOMFosUtil.
     */
    private boolean checkPermissions() {
        try {
            if (OSCheckUtil.isWindows()) {
                final File destFolder = new File(this.destDir);
                return destFolder.canRead() && destFolder.canWrite();
            }
            return ITOMFosUtil.getInstance().checkSSHAndMountSharedDirectoryInLocal();
        }
        catch (Exception ex) {
            SharedFolderMigrationHandler.LOGGER.log(Level.INFO, "[check shared folder permissions ] : failed with Exception , so returning false", ex);
            return false;
        }
    }

    
    /**
     * Returns true when the folder is copied or already has a status-0 row, and false on low
     * space, a failing result code or an exception.
     */
    protected boolean startMigrationForFolder(final String folder) {
        boolean success = false;
        String comments = "";
        try {
            SharedFolderMigrationHandler.LOGGER.log(Level.INFO, MessageFormat.format("Starting folder migration for {0}", folder));
            if (!SFMigrationUtil.getInstance().getFolderDetails(folder, 0).isEmpty()) {
                SharedFolderMigrationHandler.LOGGER.log(Level.INFO, MessageFormat.format("Shared folder migration for {0} is skipped since the folder already migrated", folder));
                return true;
            }
            final String error = this.checkSharedFolderSize(folder);
            if (error != null) {
                // Low space returns early with status 5, so the final status update below is not
                // reached for this case.
                SFMigrationUtil.getInstance().updateSFMigrationDetails(folder, 5, error);
                return false;
            }
            // Status 3 is written before the copy, so a copy cut off by a shutdown leaves the row
            // at 3, which StartUpSFMigrationHandler.startPendingMigrations queries again.
            SFMigrationUtil.getInstance().updateSFMigrationDetails(folder, 3);
            final FolderMigrator migrator = new FolderMigrator(this.sourceDir + File.separator + folder, this.destDir + File.separator + folder, folder);
            migrator.setPrintCompleteProgress(true);
            final int result = migrator.copyDirectory();
            // Result codes 8 to 15 and 16 or -1 count as failures, and any other value counts as
            // success. For example, 1 succeeds, while 8 and 16 fail.
            if (result > 7 && result < 16) {
                SharedFolderMigrationHandler.LOGGER.log(Level.INFO, "Warning: Some of the files or directories could not be copied.  [" + folder + "] to the remote directory [" + this.destDir + "]");
                comments = "Failure :: Robocopy error code is " + result;
            }
            else if (result == 16 || result == -1) {
                SharedFolderMigrationHandler.LOGGER.log(Level.INFO, "Error: Robocopy did not copy any files.  [" + folder + "] to the remote directory [" + this.destDir + "]");
                comments = "Failure :: Robocopy error code is " + result;
            }
            else {
                SharedFolderMigrationHandler.LOGGER.log(Level.INFO, "Copied  [" + folder + "] to the remote directory [" + this.destDir + "]");
                comments = "Success :: Robocopy error code is " + result;
                success = true;
            }
        }
        catch (Exception e) {
            SharedFolderMigrationHandler.LOGGER.log(Level.SEVERE, MessageFormat.format("Exception while copying folder {0} :: ", folder), e);
        }
        // In a separate try so that a failed status write cannot change the returned value; after
        // an exception comments is still "", so the row gets status 1 with an empty comment.
        try {
            SFMigrationUtil.getInstance().updateSFMigrationDetails(folder, success ? 0 : 1, comments);
        }
        catch (Exception e2) {
            SharedFolderMigrationHandler.LOGGER.log(Level.SEVERE, "Exception while updating the failure status  ", e2);
        }
        return success;
    }
    
    protected void migrateAllFolders() {
        if (this.destDir != null && !this.destDir.trim().equals("")) {
            if (!this.checkNetworkConnectivity()) {
                SharedFolderMigrationHandler.LOGGER.log(Level.INFO, "Shared folder migration is stopped as Shared folder is not reachable.");
                ConsoleOut.println("Shared folder migration is stopped as Shared folder is not reachable.");
                return;
            }
            if (!this.checkPermissions()) {
                SharedFolderMigrationHandler.LOGGER.log(Level.INFO, "Shared folder migration is stopped since Shared folder is not accessible.");
                ConsoleOut.println("Shared folder migration is stopped since Shared folder is not accessible.");
                return;
            }
            // Progress uses integer division, so with 3 folders the log shows 33, 66 and 100 %. An
            // empty list never runs the lambda, so a zero total is never divided by.
            final int totalFolders = SharedFolderMigrationHandler.sharedFoldersCount;
            // The lambda can only capture effectively final locals, so the running count lives in
            // an AtomicInteger.
            final AtomicInteger currentProcessingFolderCount = new AtomicInteger();
            this.sourceFolders.forEach(folder -> {
                try {
                    currentProcessingFolderCount.getAndIncrement();
                    this.startMigrationForFolder(folder);
                    SharedFolderMigrationHandler.LOGGER.log(Level.INFO, "Folder Progress :: " + currentProcessingFolderCount.get() * 100 / totalFolders + " % ");
                }
                catch (Exception e) {
                    // A failure in one folder is printed and the loop moves on to the next folder.
                    e.printStackTrace();
                }
                return ;
            });
            return;
        }
        SharedFolderMigrationHandler.LOGGER.log(Level.INFO, "destDir [{0}] is  not configured so setting all the folders status as success", this.destDir);
    }
    
    
    /**
     * Returns SFMigrationUtil's overall completion flag, not the result of this run alone.
     */
    protected boolean startSharedFolderMigration() {
        SharedFolderMigrationHandler.LOGGER.log(Level.INFO, "Starting the shared folder migration");
        if (this.destDir != null && !this.destDir.trim().equals("")) {
            // Table rows are added before copying so that each per-folder status update has a row
            // to change.
            SFMigrationUtil.getInstance().addSFEntries(this.sourceFolders);
            this.migrateAllFolders();
        }
        else {
            SharedFolderMigrationHandler.LOGGER.log(Level.INFO, "destDir [{0}] is  not configured so setting all the folders status as success", this.destDir);
            // With no destination, every folder is registered directly with status 0.
            SFMigrationUtil.getInstance().addSFEntries(this.sourceFolders, 0);
        }
        return SFMigrationUtil.getInstance().isMigrationCompleted();
    }
}
