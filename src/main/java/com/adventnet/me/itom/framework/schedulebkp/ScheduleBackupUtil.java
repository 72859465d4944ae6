package com.adventnet.me.itom.framework.schedulebkp;

import com.adventnet.db.adapter.BackupResult;
import com.adventnet.db.adapter.RestoreDBParams;
import com.adventnet.db.adapter.RestoreResult;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.persistence.Row;
import com.zoho.framework.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import jdbc.BackupDBUtil;
import jdbc.BackupRestoreCommonUtil;

/**
 * State and file work of one backup or restore: the failure reason shown to the user, the audit row of the
 * running backup, the checks of the backup folder, and the staging and extraction of the product files that
 * travel inside the archive (under "<archive name>/conf/OPMFiles").
 */
public class ScheduleBackupUtil {

    private static final Logger LOGGER = Logger.getLogger(ScheduleBackupUtil.class.getName());
    private static final ScheduleBackupUtil INSTANCE = new ScheduleBackupUtil();
    private final char fs = File.separatorChar;

    /** The i18n key of why the last backup failed, or null. */
    private String failureReason;
    /** The BackupDetails row of the backup in progress, or null. */
    private Row backupDetailsRow;
    /** The staged folder whose properties file createPropertyFile wrote, removed once archived. */
    private File stagedFolder;

    public static ScheduleBackupUtil getInstance() {
        return INSTANCE;
    }

    public synchronized void setFailureReason(String reason) {
        this.failureReason = reason;
    }

    public synchronized Row getBackupDetailsRow() {
        return backupDetailsRow;
    }

    public synchronized void assignBackupDetailsRow(Row row) {
        this.backupDetailsRow = row;
    }

    /**
     * "statusMsg": "validPath" for an existing writable folder, "invalidPath" for a missing one, "permissionDenied"
     * for one this process cannot write; "backupPathExists": whether the folder exists.
     */
    public Map validateBackupPath(String backupDirectory) {
        File dir = new File(backupDirectory);
        Map<String, Object> result = new HashMap<>();
        boolean exists = dir.isDirectory();
        result.put("backupPathExists", exists);
        if (!exists) {
            result.put("statusMsg", "invalidPath");
        } else if (!Files.isWritable(dir.toPath())) {
            result.put("statusMsg", "permissionDenied");
        } else {
            result.put("statusMsg", "validPath");
        }
        return result;
    }

    /** Whether the folder's disk has room for a dump of the database (its size as PostgreSQL counts it). */
    public boolean isDiskSpaceAvailable(String backupDirectory) {
        long free = new File(backupDirectory).getUsableSpace();
        try (Connection c = RelationalAPI.getInstance().getConnection();
             Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT pg_database_size(current_database())")) {
            rs.next();
            return free > rs.getLong(1);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot read the database size", e);
            return false;
        }
    }

    /** Whether the database is the program's own PostgreSQL (the one its backup and restore work on). */
    public boolean isBundledPgsql() {
        return "postgres".equalsIgnoreCase(RelationalAPI.getInstance().getParameter("DBName"))
            && RelationalAPI.getInstance().getDBAdapter().isBundledDB();
    }

    /** Copies each of the files or folders (paths relative to sourceRoot) that exist to the same path under destRoot. */
    public void checkFileExists(String sourceRoot, Set<String> files, String destRoot) throws IOException {
        for (String name : files) {
            File src = new File(sourceRoot, name);
            if (!src.exists()) {
                LOGGER.log(Level.FINE, "Not present, skipped: {0}", src);
                continue;
            }
            File dest = new File(destRoot, name);
            if (src.isDirectory()) {
                FileUtils.copyDirectory(src, dest);
            } else {
                dest.getParentFile().mkdirs();
                Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }

    /**
     * Writes what a restore checks about this backup (time, edition, database server, FIPS mode, OS) into the staged
     * file and into the description kept next to the archive.
     */
    public void createPropertyFile(String stagedFile, String descriptionFile, BackupResult backupResult) throws IOException {
        Properties p = new Properties();
        p.setProperty("BACKUP_TIME", String.valueOf(backupResult.getStartTime()));
        p.setProperty("BACKUP_FILE", backupResult.getBackupFile());
        p.setProperty("ProductEdition", BackupRestoreCommonUtil.getInstance().getProductEdition());
        p.setProperty("DBSERVERNAME", Objects.toString(BackupDBUtil.getInstance().getDBProps(FileConstants.DBPARAMS_CONF).getProperty("dbServerName"), ""));
        p.setProperty("FIPS_MODE", OpmCommonUtil.isFIPSModeEnabled() ? "enabled" : "not_enabled");
        p.setProperty("OS", osFamily());
        new File(stagedFile).getParentFile().mkdirs();
        FileUtils.writeToFile(new File(stagedFile), p, "Backup details");
        FileUtils.writeToFile(new File(descriptionFile), p, "Backup details");
        synchronized (this) {
            stagedFolder = new File(stagedFile).getParentFile();
        }
    }

    /** Removes the staged files written for the last backup once they are in the archive. */
    public synchronized void cleanUpProperties() {
        if (stagedFolder != null) {
            try {
                org.apache.commons.io.FileUtils.deleteDirectory(stagedFolder);
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Cannot remove " + stagedFolder, e);
            }
            stagedFolder = null;
        }
    }

    /** The path when it exists (to be zipped), else null. */
    public String verifyAndAddFilesToZipList(String path) {
        return new File(path).exists() ? path : null;
    }

    /** Whether the archive <fullBackupFolder>.ezip was taken on the same OS family as this installation. */
    public boolean checkOSCompatible(String fullBackupFolder) {
        File zip = new File(fullBackupFolder + ".ezip");
        String entry = zip.getName().replace(".ezip", "") + "/conf/OPMFiles/Backuprestore.properties";
        try (ZipFile zf = new ZipFile(zip)) {
            ZipEntry e = zf.getEntry(entry);
            if (e == null) {
                LOGGER.log(Level.SEVERE, "{0} lacks {1}", new Object[] {zip, entry});
                return false;
            }
            Properties p = new Properties();
            try (InputStream in = zf.getInputStream(e)) {
                p.load(in);
            }
            return osFamily().equals(p.getProperty("OS"));
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "Cannot read " + zip, ex);
            return false;
        }
    }

    /** Extracts <archive name>/<relativeDir> of the archive next to it (into fullBackupFolder/relativeDir). */
    public void extractRequiredFiles(String zipFile, String fullBackupFolder, RestoreDBParams params, String relativeDir) throws IOException {
        extract(new File(zipFile), new File(fullBackupFolder).getName() + "/" + relativeDir.replace(fs, '/'));
    }

    /** Extracts <archive name>/<relativeDir> of the restored archive next to it; false when that fails. */
    public boolean extractZipFile(RestoreResult restoreResult, String relativeDir) {
        File zip = new File(restoreResult.getBackupFolder(), restoreResult.getBackupFile());
        try {
            extract(zip, restoreResult.getBackupFile().replace(".ezip", "") + "/" + relativeDir.replace(fs, '/'));
            return true;
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Cannot extract " + zip, e);
            return false;
        }
    }

    private void extract(File zip, String prefix) throws IOException {
        File destDir = zip.getAbsoluteFile().getParentFile();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null;) {
                if (!e.getName().startsWith(prefix)) {
                    continue;
                }
                File target = new File(destDir, e.getName());
                if (!target.toPath().normalize().startsWith(destDir.toPath().normalize())) {
                    throw new IOException("Entry outside the backup folder: " + e.getName());
                }
                if (e.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    in.transferTo(out);
                }
            }
        }
    }

    private static String osFamily() {
        return System.getProperty("os.name", "").toLowerCase().contains("windows") ? "Windows" : "Linux";
    }
}
