package com.adventnet.me.itom.framework.fos;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.itom.framework.startupmigration.StartUpMigrationStatusHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SFMigrationUtil {

    private static SFMigrationUtil instance = null;
    private static final Logger LOGGER = Logger.getLogger("com.zoho.mickey.ha");
    private static RelationalAPI relApi = null;
    private final int sfMigrationBuild = 128401;
    private Properties fosProps;
    private static final String SF_MIGRATION_DETAILS = "SFMigrationDetails";
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
    public static final int INPROGRESS = 3;
    public static final int NOTMIGRATED = 4;
    public static final int SFISSUES = 5;
    public static final String MIGRATION_TYPE = "SharedFolder";

    private SFMigrationUtil() {
        // relApi is static but set here, so it is ready only after the first getInstance call.
        relApi = RelationalAPI.getInstance();
        loadFosProps();
    }

    /**
     * Lazy singleton; synchronization keeps two threads from each running the constructor and its
     * database read.
     */
    public static synchronized SFMigrationUtil getInstance() {
        return instance == null ? (instance = new SFMigrationUtil()) : instance;
    }

    /**
     * Replaces the cached properties on every call; on a database error they stay empty rather
     * than keeping the earlier values.
     */
    public void loadFosProps() {
        fosProps = new Properties();
        try {
            try (Connection con = relApi.getConnection()) {
                try (Statement stmt = con.createStatement()) {
                    try (ResultSet rs = stmt.executeQuery("SELECT PARAM_NAME, PARAM_VALUE FROM FOSParams")) {
                        while (rs.next()) {
                            fosProps.setProperty(rs.getString(1), rs.getString(2));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getSFLocation() {
	// Returns null when the FOSParams table could not be read or holds no rows, even though the
	// path itself comes from ITOMFosUtil.
	if (fosProps != null && !fosProps.isEmpty()) {
	    return ITOMFosUtil.getInstance().getSharedFolder();
	}

	return null;
    }

    /**
     * Add SharedFolder corresponding entries to DS based on user input
     *
     * @param folders Shared Folder list
     */
    public void addSFEntries(List<String> folders) {
        addSFEntries(folders, NOTMIGRATED);
    }

    /**
     * Add SharedFolder corresponding entries to DS based on user input
     *
     * @param folders Shared Folder list
     * @param status default status
     */
    public void addSFEntries(List<String> folders, int status) {
        folders.forEach((folderName) -> {
            try {
                List<String> folderMap = getFolderDetails(folderName);
                // Inserts only when no row exists for the name, so re-running with the same
                // folders leaves existing rows and their status untouched.
                if (folderMap.isEmpty()) {
                    insertSFMigrationDetails(folderName, status);
                }

            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while insert the folder list in database :: ", e);
            }
        });
    }

    /**
     * Get the list of Shared Folder accroding to folderName(input) and status
     *
     * @param folderName by which you want to filter the list
     * @return list of shared folders
     */
    public List<String> getFolderDetails(String folderName) {
        return getFolderDetails(folderName, -1);
    }

    /**
     * Get the list of Shared Folder accroding to folderName(input) and status
     *
     * @param folderName by which you want to filter the list
     * @param status of shared folder
     * @return list of shared folders
     */
    public List<String> getFolderDetails(String folderName, int status) {
        List<String> pendingFolders = new ArrayList<>();
        ResultSet rs = null;
        try {
            String query = "SELECT *  from SFMigrationDetails";
            String whereCondition = "";
            // -1 means "any status"; a folder filter alone yields " Where FOLDERNAME = ?", and
            // both give " Where STATUS = 3 AND FOLDERNAME = ?" for INPROGRESS.
            if (status != -1) {
                // The status is joined into the SQL text, and only the folder name is bound, so it
                // is always parameter 1 when present.
                whereCondition += " Where STATUS = " + status;
                if (folderName != null) {
                    whereCondition += " AND ";
                }
            }
            if (folderName != null) {
                if (whereCondition.equals("")) {
                    whereCondition += " Where";
                }
                whereCondition += " FOLDERNAME = ?";
            }
            query = query + whereCondition;
            try (Connection conn = relApi.getConnection()) {
                try (PreparedStatement stmt = conn.prepareStatement(query)) {
                    if (folderName != null) {
                        stmt.setString(1, folderName);
                    }
                    rs = stmt.executeQuery();
                    while (rs.next()) {
                        pendingFolders.add(rs.getString("FOLDERNAME"));
                    }
                }
            }
        } catch (Exception e) {
            // Errors are swallowed and an empty list is returned, which callers such as
            // addSFEntries read as "no row yet" and then insert.
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                }
            }
        }
        return pendingFolders;
    }

    /**
     * Chscek the Shared Folder Migration is needed for current deployment
     *
     * @return true (if workaround is Applicable)/ false (if not applicable)
     */
    public boolean isSFMigrationApplicable() {

        // All four must hold: FOS enabled, last patch older than the cut-off build, not every
        // folder yet SUCCESS, and the shared-folder migration flag set in ITOMFosUtil.
        boolean isSFMigrationApplicable = (ITOMFosUtil.getInstance().isMickeyFosEnabled() && isPPMMigrationNeeded() && !isMigrationCompleted() && ITOMFosUtil.getInstance().isSharedFolderMigrationCompleted());
        LOGGER.log(Level.SEVERE, "SharedFolderMigration :: is Shared folder migration applicable ? [{0}] ", isSFMigrationApplicable ? "Yes, applicable" : "No not applicable");
        return isSFMigrationApplicable;
    }

    /**
     * Check the Shared Folder Migration is done before.
     *
     * @return true (if migration is completed)/ false (if migration is not
     * completed)
     */
    public boolean isMigrationCompleted() {
        // Compares the SUCCESS row count with SharedFolderMigrationHandler.sharedFoldersCount by
        // equality, so with 0 expected folders and an empty table this already reports completed.
        return (getFolderDetails(null, SUCCESS).size() == SharedFolderMigrationHandler.sharedFoldersCount);
    }

    /**
     * Check the Shared Folder Migration is needed for upgrade Deployment
     *
     * @return true (if PPM migration is done with lower build)/ false (if PPM
     * migration is not needed)
     */
    public boolean isPPMMigrationNeeded() {
        boolean ppmMigrationNeeded = false;
        // Only the latest successfully installed patch is checked
        try (Connection con = relApi.getConnection()) {
            try (Statement stmt = con.createStatement()) {
                try (ResultSet rs = stmt.executeQuery("Select * from InstalledPatchDetails where Status='SUCCESS' order by ID desc")) {
                    if (rs.next()) {
                        long previousBuildNumber = rs.getLong("BUILD_NUMBER");
                        LOGGER.log(Level.INFO, MessageFormat.format("SharedFolderMigration :: Previous PPM buildnumber is {0} ", previousBuildNumber));
                        // Strictly lower: a previous build equal to sfMigrationBuild, 128401,
                        // needs no migration.
                        if (previousBuildNumber < sfMigrationBuild) {
                            ppmMigrationNeeded = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ppmMigrationNeeded;
    }

    /**
     * To add the new Shared Folder record in SharedFolder Migration
     *
     */
    public void insertSFMigrationDetails(String folderName, int status) throws SQLException {
        String query = "INSERT INTO SFMigrationDetails (FOLDERNAME, STATUS) VALUES (?, ?)";
        try (Connection conn = relApi.getConnection()) {
            try (PreparedStatement stmt = conn.prepareStatement(query)) {
                stmt.setString(1, folderName);
                stmt.setInt(2, status);
                stmt.executeUpdate();
            }
        }
    }

    /**
     * @see updateSFMigrationDetails
     */
    public void updateSFMigrationDetails(String folderName, int status) throws SQLException {
        // Passes an empty comment, so any earlier COMMENTS value is overwritten.
        updateSFMigrationDetails(folderName, status, "");
    }

    /**
     * Update migration entries during migration.
     *
     * @param folderName folder name
     * @param status status of folder
     * @param comments of folder
     */
    public void updateSFMigrationDetails(String folderName, int status, String comments) throws SQLException {
        long time = System.currentTimeMillis();
        String query = "UPDATE SFMigrationDetails SET STATUS = ?, COMMENTS = ? WHERE FOLDERNAME = ?";
        // INPROGRESS stamps STARTTIME, while the three end states stamp ENDTIME, so one row's
        // start and end times come from two separate updates.
        if (status == INPROGRESS) {
            query = "UPDATE SFMigrationDetails SET STATUS = ?, STARTTIME = ?, COMMENTS = ? WHERE FOLDERNAME = ?";
        } else if (status == SUCCESS || status == FAILURE || status == SFISSUES) {
            query = "UPDATE SFMigrationDetails SET STATUS = ?, ENDTIME = ?, COMMENTS = ? WHERE FOLDERNAME = ?";
        } else {
            // -1 marks "no timestamp column in the query", and the parameter indexes below shift
            // by one depending on it; for any other status only STATUS and COMMENTS are written.
            time = -1;
        }
        try (Connection conn = relApi.getConnection()) {
            try (PreparedStatement stmt = conn.prepareStatement(query)) {
                stmt.setInt(1, status);
                if (time != -1) {
                    stmt.setLong(2, time);
                    stmt.setString(3, comments);
                    stmt.setString(4, folderName);
                } else {
                    stmt.setString(2, comments);
                    stmt.setString(3, folderName);
                }
                stmt.executeUpdate();
            }
        }
    }

    /**
     * Check Shared Folder migration status and if all folder is completed then
     * update the SharedFolder Migration is done into DB.
     *
     */
    public void checkAndUpdateMigrationStatus() throws SQLException {
        int count = 0;
        String query = "SELECT COUNT(*) as SUCCESSCOUNT from SFMigrationDetails WHERE STATUS = ?";
        ResultSet rs = null;
        try (Connection conn = relApi.getConnection()) {
            try (PreparedStatement stmt = conn.prepareStatement(query)) {
                stmt.setInt(1, SUCCESS);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    count = rs.getInt("SUCCESSCOUNT");
                }
            }
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                }
            }
        }

        // Completion needs the SUCCESS row count to equal
        // SharedFolderMigrationHandler.sharedFoldersCount exactly, so a duplicate or extra SUCCESS
        // row keeps the status from ever being written.
        if (count == SharedFolderMigrationHandler.sharedFoldersCount) {
            StartUpMigrationStatusHandler.getInstance().updateStatusInDB(MIGRATION_TYPE, 0);
        }
    }

    /**
     * get migration details of each shared folder
     *
     * @return map of shared folder name to its start time, end time and status
     */
    public Map<String, List> getMigrationStatus() throws SQLException {
        Map<String, List> folderMap = new HashMap<>();
        String query = "SELECT * from SFMigrationDetails";
        ResultSet rs = null;
        try (Connection conn = relApi.getConnection()) {
            try (PreparedStatement stmt = conn.prepareStatement(query)) {
                rs = stmt.executeQuery();
                while (rs.next()) {
                    // Order is fixed as start time, end time, status; a NULL time column reads
                    // back as 0 through getLong.
                    List details = new ArrayList();
                    details.add(rs.getLong("STARTTIME"));
                    details.add(rs.getLong("ENDTIME"));
                    details.add(rs.getInt("STATUS"));
                    // Keyed by folder name, so if a name has duplicate rows the last one read
                    // wins.
                    folderMap.put(rs.getString("FOLDERNAME"), details);
                }
            }
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                }
            }
        }
        return folderMap;
    }

    /**
     * get list of shared folder which is currently in progress status
     *
     * @return list of shared folder which is currently executing
     */
    public List<String> getMigrationInProgressFolders() {
        // A null name drops the folder filter and returns every INPROGRESS folder.
        return isFolderMigrationInProgress(null);
    }

    /**
     * whether a particular shared folder is in progress/or overall shared
     * folder migration is in progress
     *
     * @return list of shared folders currently in progress
     */
    public List<String> isFolderMigrationInProgress(String folderName) {
        return getFolderDetails(folderName, INPROGRESS);
    }

    /**
     * whether the migration is failed for folder or not
     *
     * @return true if failed /false not failed
     */
    public boolean isMigrationFailed() {
        // SFISSUES counts as failed just like FAILURE.
        List failedFolders = getInstance().getFolderDetails(null, FAILURE);
        List sharedFolders = getInstance().getFolderDetails(null, SFISSUES);
        return !failedFolders.isEmpty() || !sharedFolders.isEmpty();
    }

}
