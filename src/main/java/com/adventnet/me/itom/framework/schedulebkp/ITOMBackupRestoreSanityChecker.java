/*
 * Runs as the database layer's backup/restore hook to move application files in and out of the
 * backup archive. After a full backup it stages configuration files under `<backup
 * folder>/<archive name without .ezip>/conf/OPMFiles`, writes a properties file and zips the
 * staged conf folder into the password-protected archive. It then marks the current audit row
 * SUCCESS. On restore it extracts the archive into the same relative path and copies
 * data-dictionary.xml, NCM files, the listed conf files, the wrapper conf and the bin folder back
 * under the install root. Both directions build every path from `rootDirectory` and
 * `tempDirectory`, so the staging layout at backup must match the extraction layout at restore.
 */
package com.adventnet.me.itom.framework.schedulebkp;

import com.adventnet.db.adapter.BackupErrors;
import com.adventnet.db.adapter.BackupRestoreConfigurations;
import com.adventnet.db.adapter.BackupRestoreException;
import com.adventnet.db.adapter.BackupRestoreSanityChecker;
import com.adventnet.db.adapter.BackupResult;
import com.adventnet.db.adapter.RestoreResult;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.framework.utils.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import jdbc.BackupDBUtil;
import jdbc.BackupRestoreCommonUtil;

public class ITOMBackupRestoreSanityChecker implements BackupRestoreSanityChecker {
    /**
     * Read once per instance from `PureUtils.rootDir`; it is the source of staged files at backup
     * and the destination of restored files.
     */
    final String rootDirectory = PureUtils.rootDir;
    char fs = File.separatorChar;
    /**
     * Path relative to the per-backup folder, for example `conf/OPMFiles` with '/' as separator.
     * The same value is passed to `extractZipFile` on restore, so changing it breaks restoring
     * archives made before the change.
     */
    String tempDirectory = "conf" + fs + "OPMFiles";
    Logger logger =
        Logger.getLogger(ITOMBackupRestoreSanityChecker.class.getName());

    /**
     * Despite the name, this copies a single file: Files.copy does not copy a directory's
     * contents, and any error is rethrown as an unchecked exception. It creates destinationDir itself as
     * a directory before the copy, and REPLACE_EXISTING then replaces that empty directory with
     * the file.
     */
    public static void createDirectoryAndCopyFiles(File sourceDir,
                                                   File destinationDir) {
        if (!destinationDir.exists()) {
            destinationDir.mkdirs();
        }
        try {
            // COPY_ATTRIBUTES carries file attributes such as the last-modified time over to the
            // copy, along with the contents.
            Files.copy(sourceDir.toPath(), destinationDir.toPath(),
                       StandardCopyOption.REPLACE_EXISTING,
                       StandardCopyOption.COPY_ATTRIBUTES);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true straight away when the WAL-cleanup flag is set, and false for any backup that
     * is not FULL_BACKUP. A full backup returns true only after the staging copy and the zip
     * succeed. Any failure deletes the partial outputs and surfaces as a RuntimeException, never
     * as false.
     */
    public boolean checkBackup(BackupResult backupResult) {


        // `Boolean.getBoolean` reads a JVM system property and is true only when that property
        // equals "true", ignoring case. In that flow no files are staged or zipped.
        if (Boolean.getBoolean("isPrepopulatedDBPgWALCleanupFlow")) {
            return true;
        }


        if (backupResult.getBackupType() ==
            BackupRestoreConfigurations.BACKUP_TYPE.FULL_BACKUP) {
            logger.log(Level.INFO,
                       "Started Appending Application specific files to zip");
            Set<String> fileList = new HashSet<>();
            // Derives the staging folder name from the archive name: "bkp_1.ezip" gives "bkp_1",
            // so files stage under `<backupFolder>/bkp_1/conf/OPMFiles`. `replace` removes every
            // ".ezip" occurrence, not just a suffix.
            String FullBackupFolder =
                backupResult.getBackupFile().replace(".ezip", "");
            String tempOPMDirectory =
                backupResult.getBackupFolder() + fs + FullBackupFolder +
                fs + tempDirectory;

            List<String> backupFiles =
                BackupRestoreCommonUtil.getInstance().getBackupFiles();
            // The NCM paths join the general backup list, and the HashSet drops names that appear
            // in both lists before `checkFileExists` copies them from the root into staging.
            backupFiles.addAll(BackupRestoreCommonUtil.getInstance().getNCMFiles());
            Set<String> filesToBackup = new HashSet<>(backupFiles);
            try {
                logger.log(Level.INFO, "Copying Files to temp Directory");
                ScheduleBackupUtil.getInstance().checkFileExists(rootDirectory,
                                                                 filesToBackup,
                                                                 tempOPMDirectory);

                // The probe tray icon and the wrapper conf are staged only when the server role is
                // 2; other roles skip this block.
                if (NmsUtil.getServerRole() == 2) {
                    BackupRestoreCommonUtil.getInstance().copyProbeTrayIconToBackupDir(tempOPMDirectory);

                    if (new File(rootDirectory +
                                 fs + "conf" + fs + FileConstants.WRAPPER_CONF_FILE_NAME).exists()) {
                        File src = new File(rootDirectory +
                                            fs + "conf" + fs + FileConstants.WRAPPER_CONF_FILE_NAME);
                        File dest = new File(tempOPMDirectory + fs + "conf" + fs +
                                             FileConstants.WRAPPER_CONF_FILE_NAME);
                        createDirectoryAndCopyFiles(src, dest);
                        logger.log(Level.INFO, "Copying conf/wrapper file to destination");
                    }
                }
                // Each optional file is staged only if it exists; a missing file is skipped
                // without a log entry.
                if (new File(FileConstants.ABOUT_PROPERTIES).exists()) {
                    File src = new File(FileConstants.ABOUT_PROPERTIES);
                    File dest = new File(tempOPMDirectory + fs + "html" + fs + "About.properties");
                    createDirectoryAndCopyFiles(src, dest);
                    logger.log(Level.INFO, "Copying html/about.properties file to destination");
                }

                logger.log(Level.INFO, "NCM Files and Directories copying");

                if (new File(FileConstants.NCM_DYNAMIC_DT_FILE).exists()) {
                    File src = new File(FileConstants.NCM_DYNAMIC_DT_FILE);
                    File dest = new File(tempOPMDirectory +
                                         fs + "conf" + fs + "NCMdynamicDTSchema.xml");
                    createDirectoryAndCopyFiles(src, dest);
                    logger.log(Level.INFO, "Copying ncm/NCMdynamicDTSchema.xml file to destination");
                }


                logger.log(Level.INFO, "NCM Files and Directories copying over");

                // Produces two files: Backuprestore.properties inside staging and
                // `<backupFolder>/<name>.properties` beside the archive. The second is deleted
                // again by the failure cleanup below.
                ScheduleBackupUtil.getInstance().createPropertyFile(tempOPMDirectory +
                                                                    fs + "Backuprestore.properties",
                                                                    backupResult.getBackupFolder() +
                                                                    fs + FullBackupFolder + ".properties",
                                                                    backupResult);
                // The returned entry may be null, which the stream filter before zipping drops.
                // That would leave the zip list empty.
                fileList.add(ScheduleBackupUtil.getInstance().verifyAndAddFilesToZipList(backupResult.getBackupFolder() +
                                                                                         fs + FullBackupFolder + fs + "conf"));

                List<String> excludeList =
                    BackupRestoreCommonUtil.getInstance().getExcludeFileListForConfDir();
                logger.log(Level.INFO, "Copying conf/OPM directory to destination");
                File src =
                    new File(rootDirectory + fs + "conf" + fs + "OpManager");
                File dest =
                    new File(tempOPMDirectory + fs + "conf" + fs + "OpManager");

                // The exclude list is matched only against names directly inside conf/OpManager. A
                // subdirectory that passes is copied whole by `copyDirectory`, so nothing nested
                // inside it is filtered.
                File[] filteredFiles = src.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return !excludeList.contains(file.getName());
                    }
                });

                // `listFiles` returns null when conf/OpManager is missing or not a directory; the
                // copy is then skipped rather than failing the backup.
                if (filteredFiles != null) {
                    for (File file : filteredFiles) {
                        File destFile = new File(dest, file.getName());
                        if (file.isDirectory()) {
                            FileUtils.copyDirectory(file, destFile);
                        } else {
                            createDirectoryAndCopyFiles(file, destFile);
                        }
                    }
                }
                logger.log(Level.INFO, "Copying conf/OPM directory to destination completed");
                List<String> zipFileList =
                    fileList.stream().filter(e1 -> e1 != null).collect(Collectors.toList());
                logger.log(Level.INFO,
                           "Started zipping backup files with password.");

                // Writes the archive to `<backupFolder>/<backupFile>`, with the backup folder
                // passed as the second File. A false result becomes a BackupRestoreException,
                // which the outer catch turns into cleanup plus a RuntimeException.
                boolean result =
                    BackupRestoreCommonUtil.getInstance().zipFile(new File(backupResult.getBackupFolder() +
                                                                           fs + backupResult.getBackupFile()),
                                                                  new File(backupResult.getBackupFolder()),
                                                                  zipFileList,
                                                                  backupResult.getArchivePassword(),
                                                                  null, true);
                if (!result) {
                    throw new BackupRestoreException(BackupErrors.PROBLEM_WHILE_ZIPPING);
                }
                logger.log(Level.INFO,
                           "Completed zipping backup files with password.");

                //Auditing the details
                //[START]
                try {
                    Row currentRowForAudit =
                        ScheduleBackupUtil.getInstance().getBackupDetailsRow();
                    // When no audit row was assigned, nothing is written, but the stored row is
                    // still cleared below.
                    if (currentRowForAudit != null) {
                        SelectQuery backupQuery =
                            ScheduleBackupDBUtil.getInstance().getBackupAudit();
                        DataObject backupDetailsDO =
                            DataAccess.get(backupQuery);
                        // STATUS, END_TIME as epoch milliseconds and LAST_UPDATED as a Timestamp
                        // are set on the held row. It is then applied to the freshly fetched
                        // DataObject and persisted.
                        currentRowForAudit.set("STATUS", "SUCCESS");

                        currentRowForAudit.set("END_TIME",
                                               System.currentTimeMillis());
                        currentRowForAudit.set("LAST_UPDATED",
                                               new Timestamp(System.currentTimeMillis()));
                        backupDetailsDO.updateRow(currentRowForAudit);
                        DataAccess.update(backupDetailsDO);
                        ScheduleBackupUtil.getInstance().setFailureReason(null);
                        logger.log(Level.INFO,
                                   "Audit entry updated into the DB with message :: " +
                                   "SUCCESS");
                    }
                    ScheduleBackupUtil.getInstance().assignBackupDetailsRow(null);
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Exception occured while auditing:: ", ex);
                }
                //[END]
                ScheduleBackupUtil.getInstance().cleanUpProperties();
                return true;
            } catch (Exception e) {
                logger.log(Level.SEVERE,
                           "Exception occured while Appending Application files",
                           e);
                if (new File(backupResult.getBackupFolder() + fs +
                             backupResult.getBackupFile()).exists()) {
                    logger.log(Level.INFO,
                               "Backup Failed , removing incomplete zip file :: " +
                               backupResult.getBackupFile());
                    new File(backupResult.getBackupFolder() + fs +
                             backupResult.getBackupFile()).delete();
                }
                if (new File(backupResult.getBackupFolder() + fs +
                             FullBackupFolder + ".properties").exists()) {
                    new File(backupResult.getBackupFolder() + fs +
                             FullBackupFolder + ".properties").delete();
                }
                if (new File(backupResult.getBackupFolder() + fs +
                             FullBackupFolder).exists()) {
                    try {
                        // If this delete throws an IOException, that exception is rethrown in
                        // place of the original one. The original then appears only in the log
                        // entry above.
                        org.apache.commons.io.FileUtils.deleteDirectory(new File(backupResult.getBackupFolder() +
                                                                                 fs + FullBackupFolder));
                        logger.log(Level.INFO,
                                   "Backup Failed , removing temp directory");
                    } catch (IOException ex) {
                        throw new RuntimeException(ex);
                    }
                }
                throw new RuntimeException(e);
            }
        }
        // Reached only for non-full backups; no files are touched.
        return false;
    }

    @Override
    public boolean checkRestore(RestoreResult restoreResult) {

        try {
            boolean result =
                ScheduleBackupUtil.getInstance().extractZipFile(restoreResult,
                                                                tempDirectory);
            if (!result) {
                return false;
            }
            // Unlike in `checkBackup`, this value already includes the backup folder. For example,
            // folder "/b" and file "bkp_1.ezip" give "/b/bkp_1", with extracted files under
            // "/b/bkp_1/conf/OPMFiles".
            String FullBackupFolder =
                restoreResult.getBackupFolder() + fs +
                restoreResult.getBackupFile().replace(".ezip", "");

            File src =
                new File(FullBackupFolder + fs + tempDirectory + fs + "conf" +
                         fs + "OpManager" + fs + "data-dictionary.xml");
            File dest =
                new File(FileConstants.CONF_DIR + fs + "data-dictionary.xml");
            // data-dictionary.xml is copied before any other restored file. The copy assumes the
            // file is present in the archive; when it is missing, the copy error fails the restore.
            createDirectoryAndCopyFiles(src, dest);
            logger.log(Level.INFO,
                       "data-dictionary.xml has been copied successfully");

            logger.log(Level.INFO, "Copying NCM Files and Directories");

            List<String> ncmFiles =
                BackupRestoreCommonUtil.getInstance().getNCMFiles();
            Set<String> filesToRestore = new HashSet<>(ncmFiles);

            // Arguments are reversed from the backup call: the extracted staging folder is the
            // source and the install root the destination.
            ScheduleBackupUtil.getInstance().checkFileExists(FullBackupFolder + fs + tempDirectory,
                                                             filesToRestore,
                                                             rootDirectory);

            // The NCM schema is staged at conf/NCMdynamicDTSchema.xml during backup and is put
            // back at its own configured location, not under the root's conf folder.
            if (new File(FullBackupFolder + fs + tempDirectory + fs + "conf" + fs + "NCMdynamicDTSchema.xml").exists()) {

                File srcRes =
                    new File(FullBackupFolder + fs + tempDirectory + fs + "conf" + fs + "NCMdynamicDTSchema.xml");
                File destRes =
                    new File(FileConstants.NCM_DYNAMIC_DT_FILE);
                createDirectoryAndCopyFiles(srcRes, destRes);
            }

            logger.log(Level.INFO, "NCM Files and Directories has been copied successfully");

            // The set is reused. Clearing it keeps the NCM names from being copied a second time
            // in the conf-file pass below.
            filesToRestore.clear();

            List<String> restoreFiles =
                BackupRestoreCommonUtil.getInstance().getFilesToRestore();
            for (String fileName : restoreFiles) {
                filesToRestore.add(fileName);
            }


            logger.log(Level.INFO, "Please wait ! copying conf files ....");
            ScheduleBackupUtil.getInstance().checkFileExists(FullBackupFolder +
                                                             fs + tempDirectory,
                                                             filesToRestore,
                                                             rootDirectory);

            File wrapper =
                new File(FullBackupFolder + fs + tempDirectory + fs + "conf" +
                         fs + FileConstants.WRAPPER_CONF_FILE_NAME);

            // The wrapper conf is replaced between two runs of OpManagerService.bat: one with "-r"
            // before the copy and one with "-i" after. Both run with BIN_DIR passed to
            // `runCommand`. Keep this order when adding steps here.
            if (wrapper.exists()) {
                List<String> cmdList2 = new ArrayList<>();
                cmdList2.add(FileConstants.BIN_DIR + "OpManagerService.bat");
                cmdList2.add("-r");
                BackupRestoreCommonUtil.getInstance().runCommand(cmdList2,
                                                                 FileConstants.BIN_DIR);
                File source = new File(wrapper.getPath());
                File destination = new File(FileConstants.WRAPPER_CONF_FILE);
                createDirectoryAndCopyFiles(source, destination);

                List<String> cmdList3 = new ArrayList<>();
                cmdList3.add(FileConstants.BIN_DIR + "OpManagerService.bat");
                cmdList3.add("-i");
                BackupRestoreCommonUtil.getInstance().runCommand(cmdList3,
                                                                 FileConstants.BIN_DIR);
                logger.log(Level.INFO,
                           "{0} file copied to product directory.",
                           FileConstants.WRAPPER_CONF_FILE_NAME);
            }

            File binDir = new File(FullBackupFolder + fs + tempDirectory + fs + "bin");
            // Everything in this block, including the bin copy, the probe lookup and the tray
            // start, is guarded so that an error here is logged and the restore still returns
            // true.
            if (binDir.exists()) {
                try {
                    FileUtils.copyDirectory(new File(binDir.getPath()), new File(FileConstants.BIN_DIR));
                    String probeName = BackupRestoreCommonUtil.getInstance().getProbeNameFromDB();
                    if (probeName != null) {
                        String trayExeName = "OpManagerProbeTrayIcon-" + probeName + ".exe";
                        String plusTrayExeName = "OpManagerPlusProbeTrayIcon-" + probeName + ".exe";

                        File trayIcon = new File(FileConstants.BIN_DIR + trayExeName);
                        File plusTrayIcon = new File(FileConstants.BIN_DIR + plusTrayExeName);
                        File dir = new File(FileConstants.BIN_DIR);

                        // The tray is started if either the plain or the "Plus" executable is
                        // reported present for this probe. The third argument is "3" when the
                        // plain executable file exists, otherwise "11".
                        if (BackupDBUtil.getInstance().isProbeTrayIconExists(trayIcon, trayExeName)
                                || BackupDBUtil.getInstance().isProbeTrayIconExists(plusTrayIcon, plusTrayExeName)) {
                            List<String> cmdList4 = new ArrayList<>();
                            cmdList4.add(FileConstants.BIN_DIR + "trayIcon.bat");
                            cmdList4.add("-start");
                            cmdList4.add(trayIcon.exists() ? "3" : "11");
                            cmdList4.add(probeName);
                            BackupRestoreCommonUtil.getInstance().runCommand(cmdList4, FileConstants.BIN_DIR);
                        }
                    } else {
                       // With no probe name the bin folder has still been copied; only the tray
                       // start is skipped.
                       logger.log(Level.SEVERE, "error in getting probeName");
                    }
                    logger.log(Level.INFO, "bin directory copied to product directory.");
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "ITOMBackupRestoreSanityChecker.checkRestore() :: Exception occurred while trying to copy bin directory and start tray icon.", e);
                }
            }

            logger.log(Level.INFO, "Configuration files copied successfully");
            return true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE,
                       "Exception while restoring Application specific files",
                       ex);
            throw new RuntimeException(ex);
        }
    }
}
