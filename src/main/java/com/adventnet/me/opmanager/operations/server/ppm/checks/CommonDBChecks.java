/*
 * Runs the database-side upgrade prechecks and reports the first cause it finds through the shared
 * preCheckErrorObject field. preInvoke runs first and stores in the isAllowDBChanges system
 * property whether the database build is not newer than the installed build. invoke then calls
 * each check in a fixed order, and several of those checks skip themselves when that property is
 * false. Each check queries tables through DataAccess or reads configuration files, and on failure
 * stores a looked-up error object that invoke passes to setExitInfo. isPrevUpgradeSuccess also
 * fills the previous-upgrade fields that ppmErrExists reads later, and writes an upgrade-history
 * log from the InstalledPatchDetails and PPMAudit tables.
 */
package com.adventnet.me.opmanager.operations.server.ppm.checks;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.operations.util.OpmPostInvocationUtil;
import com.adventnet.me.opmanager.server.util.ExePpmCommonUtil;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class CommonDBChecks extends PPMPreChecks {

    private static final Logger LOGGER = Logger.getLogger(CommonDBChecks.class.getName());

    /**
     * Error of the most recent failing check. Each check method assigns it just before returning
     * its failing value, and invoke passes it straight to setExitInfo, so every failure path must
     * set it for the right error to be reported.
     */
    private PreCheckErrorObject preCheckErrorObject = null;
    /**
     * STATUS text of the InstalledPatchDetails row read by isPrevUpgradeSuccess. ppmErrExists
     * reads it later, and it stays null when that table is empty or the query threw.
     */
    private String previousUpgradeStatus = null;
    /**
     * Build numbers before and after the newest recorded upgrade. They stay -1 until
     * isPrevUpgradeSuccess reads a row and are used only in log and error text.
     */
    private long prevPPMBuildNumber = -1, prevBuildNumber = -1;
    /**
     * APPLIED_DATE of that same row, kept as the raw column value and only concatenated into
     * messages.
     */
    private Object appliedTime = null;

    @Override
    protected String getProgressMsg() {
        return "Checking database compatibility";
    }

    @Override
    protected void preInvoke() {
        // Must run before invoke. isBuildNumberMismatch, the historical and probe migration checks
        // and both start-up migration checks read the property this sets, using
        // Boolean.getBoolean.
        setIsAllowDBChangesInSysProps();
    }

    /**
     * Each failing check fills preCheckErrorObject with its own error, and the setExitInfo call
     * right after it hands that object on.
     */
    @Override
    protected void invoke() throws Exception {
        // The cold start result comes from ExePpmCommonUtil, and error 2012 is stored when it
        // reports false.
        if (!isColdStartSuccessful()) {
            setExitInfo(preCheckErrorObject, true);
        }
        if (isBuildNumberMismatch()) {
            setExitInfo(preCheckErrorObject, true);
        }
        // isPrevUpgradeSuccess has to run before ppmErrExists, because it fills
        // previousUpgradeStatus and the build numbers that ppmErrExists copies into its error
        // text.
        if (!isPrevUpgradeSuccess()) {
            setExitInfo(preCheckErrorObject, true);
        }
        if (ppmErrExists()) {
            setExitInfo(preCheckErrorObject, true);
        }

        // The || short-circuits, so isYetToUpgradePrimary is never queried during a live health
        // check; that case only records a skip and does not set an exit.
        if (isLiveHealthCheck || isYetToUpgradePrimary()) {
            // A live health check skips the primary upgrade check instead of failing
            if (isLiveHealthCheck) {
                setHealthCheckSkip("CommonDBChecks.isYetToUpgradePrimary()");
            } else {
                setExitInfo(preCheckErrorObject, true);
            }
        }
        // Passes without checking on PostgreSQL, without failover, or on the server that holds the
        // primary properties file; see that method.
        if (!isSecondaryUpgradedAndStarted()) {
            setExitInfo(preCheckErrorObject, true);
        }
        // Sets no error and has no result. At most it shows a warning dialog, so a mismatch found
        // here never stops the run by itself.
        rmmBuildNumberCheck();
        // The two historical migration checks differ in what they look for: the first fails while
        // rows with status 2 or 3 remain, the second fails when a status 1 row exists.
        if (!isHistoricalMigrationCompleted()) {
            setExitInfo(preCheckErrorObject, true);
        }
        if (isHistoricalMigrationFailed()) {
            setExitInfo(preCheckErrorObject, true);
        }
        if (!isPgMigrationInProbeCompleted()) {
            setExitInfo(preCheckErrorObject, true);
        }
        if (!isAllProbesOfNFAEECanBeUpgraded()) {
            setExitInfo(preCheckErrorObject, true);
        }
        // Both start-up checks use the "SharedFolder" migration type. The first checks this
        // server's own row, and the second checks the rows for the probes or collectors that a
        // central server manages.
        if (!isStartUpMigrationCompleted("SharedFolder")) {
            setExitInfo(preCheckErrorObject, true);
        }
        if (!isStartUpMigrationCompletedForProbes("SharedFolder")) {
            setExitInfo(preCheckErrorObject, true);
        }

    }

    /**
     * Reads the InstalledPatchDetails rows sorted by ID in descending order, so the row fetched
     * with getRow is the one with the highest ID. The check fails only when that row's STATUS is
     * not "SUCCESS" (case ignored); an empty table or any exception leaves it passing. It also
     * hands the whole result to getUpgradeDBInfo for the history log.
     */
    private boolean isPrevUpgradeSuccess() throws Exception {
        boolean prevUpgradeSuccess = true;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("InstalledPatchDetails"));
            selectQuery.addSelectColumn(new Column("InstalledPatchDetails", "*"));
            selectQuery.addSortColumn(new SortColumn("InstalledPatchDetails", "ID", false));

            DataObject dObject = DataAccess.get(selectQuery);
            if (!dObject.isEmpty()) {
                Row row = dObject.getRow("InstalledPatchDetails");

                // The casts expect the ID, BUILD_NUMBER and PPM_BUILD_NUMBER columns to hold Long
                // values; any other type throws and lands in the catch below, which leaves the
                // check passing.
                long buildId = (long) row.get("ID");
                prevBuildNumber = (long) row.get("BUILD_NUMBER");
                prevPPMBuildNumber = (long) row.get("PPM_BUILD_NUMBER");
                String serverMode = (String) row.get("SERVERMODE");
                previousUpgradeStatus = (String) row.get("STATUS");
                appliedTime = row.get("APPLIED_DATE");
                LOGGER.info("Status of previous upgrade from build :" + prevBuildNumber + " to build :" + prevPPMBuildNumber + " in the " + serverMode + " server with buildId :" + buildId + " is :" + previousUpgradeStatus + " :: appliedTime :: " + appliedTime);

                // "success" in any case passes. A null STATUS fails, because
                // equalsIgnoreCase(null) is false.
                if (! ("SUCCESS".equalsIgnoreCase(previousUpgradeStatus))) {
                    prevUpgradeSuccess = false;
                }

                // The history log is written whether or not the last upgrade succeeded.
                getUpgradeDBInfo(dObject);
            } else {
                LOGGER.info("No entries found in InstalledPatchDetails table. Hence, isPrevUpgradeSuccess() skipped..");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "isPrevUpgradeSuccess() : Error occurred. ", e);
        }
        if (!prevUpgradeSuccess) {
            // With builds 128300 and 128400 the text reads "[128300] to [128400] applied on "
            // followed by the stored APPLIED_DATE value.
            String prevUpgradeDetails = "[" + prevBuildNumber + "] to [" + prevPPMBuildNumber + "] applied on " + appliedTime;
            preCheckErrorObject = this.preCheckErrorHandler.getError("2002").setErrorParams(prevUpgradeDetails).setSolutionParams(preCheckHandler.getHomeDir());
            // The revert wording depends on the database: a bundled PostgreSQL needs only the
            // folder restored, otherwise the text asks for the folder backup and the database.
            preCheckErrorObject = preCheckErrorObject.setRevertParams((preCheckHandler.isBundledPgsql() ? "folder" : "folder backup, and the database"), prevBuildNumber);
        }
        return prevUpgradeSuccess;
    }

    /**
     * Fails whenever ppm.err exists in the Patch folder under PureUtils.rootDir, whatever the
     * previous upgrade status was. The detail text is filled only when that status is known and
     * not SUCCESS; otherwise error 2003 gets an empty string.
     */
    private boolean ppmErrExists() {
        boolean ppmErrExists = false;
        try {
            File ppmErrFile = new File(PureUtils.rootDir + File.separator + "Patch" + File.separator + "ppm.err");
            String prevUpgradeDetails = "";
            if (previousUpgradeStatus != null && !"SUCCESS".equalsIgnoreCase(previousUpgradeStatus)) {
                prevUpgradeDetails = "[" + prevBuildNumber + "] to [" + prevPPMBuildNumber + "] applied at " + appliedTime;
            }
            LOGGER.log(Level.INFO, "ppmErrExists() :: ppmErrFile file exists ? " + ppmErrFile.exists() + " :: previousUpgradeStatus :: " + previousUpgradeStatus + " :: prevUpgradeDetails :: " + prevUpgradeDetails);
            if (ppmErrFile.exists()) {
                ppmErrExists = true;
                this.preCheckErrorObject = this.preCheckErrorHandler.getError("2003").setErrorParams(prevUpgradeDetails).setSolutionParams(preCheckHandler.getHomeDir());
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "ppmErrExists() : Error occurred. ", e);
        }
        return ppmErrExists;
    }

    /**
     * Reports a mismatch only when DB changes are allowed, which means the database build is not
     * newer than the installed one. In that case any difference from the installed build triggers
     * error 2001. An empty BuildDetails table or an exception counts as no mismatch.
     */
    private boolean isBuildNumberMismatch() {
        if (!Boolean.getBoolean("isAllowDBChanges")) {
            return false;
        }
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("BuildDetails"));
            selectQuery.addSelectColumn(new Column("BuildDetails", "*"));
            DataObject dObject = DataAccess.get(selectQuery);

            if (dObject.isEmpty()) {
                return false;
            }
            Row row = dObject.getRow("BuildDetails");
            String buildNoInBuildDetails = String.valueOf(row.get("CURRENT_BUILD_VERSION"));
            LOGGER.info("CommonDBChecks :: Build Number in BuildDetails table ::  " + buildNoInBuildDetails);
            LOGGER.info("CommonDBChecks :: Build Number in File ::  " + preCheckHandler.getCurrentBuildNumber());

            // Both sides become decimal strings, so a Long column value of 128400 and an installed
            // build of 128400 compare equal even though their types differ.
            if (String.valueOf(preCheckHandler.getCurrentBuildNumber()).equals(buildNoInBuildDetails)) {
                return false;
            }
            this.preCheckErrorObject = this.preCheckErrorHandler.getError("2001").setSolutionParams(preCheckHandler.getHomeDir());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "CommonDBChecks :: isBuildNumberMismatch :: Error occurred.", e);
            return false;
        }
        return true;
    }

    /**
     * Writes a log named UpgradeDBInfo_<current build>_<time in MMMd_HHmmss form>.log under logs.
     * It covers at most five patches, taken in the order of the DataObject it is given, which
     * isPrevUpgradeSuccess sorted newest first. Failures are printed and never reach the precheck
     * result.
     */
    private void getUpgradeDBInfo(DataObject installedPatchDetailsDObj) {
        String upgradeDBInfoPath = preCheckHandler.getHomeDir() + File.separator + "logs" + File.separator + "UpgradeDBInfo_" + preCheckHandler.getCurrentBuildNumber() + "_" + new SimpleDateFormat("MMMd_HHmmss").format(new Date()) + ".log";
        StringBuilder upgradeDBStringBuilder;
        int count = 0;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("PPMAudit"));
            selectQuery.addSelectColumn(new Column("PPMAudit", "*"));
            // PPMAudit is fetched once, sorted by ascending ID, and then filtered in memory per
            // patch, so each patch's audit lines come out in ID order.
            selectQuery.addSortColumn(new SortColumn("PPMAudit", "ID", true));

            DataObject ppmAuditDObj = DataAccess.get(selectQuery);

            Iterator<Row> installedPatchDetailsIterator = installedPatchDetailsDObj.getRows("InstalledPatchDetails");
            File upgradeDBInfoFile = new File(upgradeDBInfoPath);
            // The timestamp in the name runs to the second, so the file is normally new. It is
            // created before any rows are read, so an exception part way through leaves an empty
            // file behind.
            if (!upgradeDBInfoFile.exists()) {
                LOGGER.log(Level.INFO, "CommonDBChecks.getUpgradeDBInfo() :: File creation status for " + upgradeDBInfoPath + " : " + upgradeDBInfoFile.createNewFile());
            }
            upgradeDBStringBuilder = new StringBuilder();
            // The count caps the output at five patches. With eight InstalledPatchDetails rows,
            // only the first five rows of the sorted result are written.
            while (installedPatchDetailsIterator.hasNext() && count < 5) {
                count++;
                Row row = installedPatchDetailsIterator.next();

                long buildId = (long) row.get("ID");
                // Picks the PPMAudit rows whose PATCH_ID points at this InstalledPatchDetails
                // row's ID.
                Criteria patchIDCriteria = new Criteria(new Column("PPMAudit", "PATCH_ID"), buildId, 0);

                Iterator<Row> eachPatchAuditIterator = ppmAuditDObj.getRows("PPMAudit", patchIDCriteria);

                // For example: "UPGRADE FROM 128300 TO 128400 IN PRIMARY SERVER APPLIED AT <date>
                // IS SUCCESS", framed by separator lines.
                String title = "UPGRADE FROM " + (long) row.get("BUILD_NUMBER") + " TO " + (long) row.get("PPM_BUILD_NUMBER") + " IN " + row.get("SERVERMODE") + " SERVER APPLIED AT " + row.get("APPLIED_DATE") + " IS " + row.get("STATUS");
                upgradeDBStringBuilder.append("====================================================================================================").append("\n");
                upgradeDBStringBuilder.append(title).append("\n");
                upgradeDBStringBuilder.append("====================================================================================================").append("\n");
                while (eachPatchAuditIterator.hasNext()) {
                    Row ppmAuditRow = eachPatchAuditIterator.next();
                    // Each audit line is tab-separated: ID, PATCH_ID, MESSAGE, IDENTIFIER and
                    // TIME.
                    upgradeDBStringBuilder.append(ppmAuditRow.get("ID") + "\t" + ppmAuditRow.get("PATCH_ID") + "\t" + ppmAuditRow.get("MESSAGE") + "\t" + ppmAuditRow.get("IDENTIFIER") + "\t" + ppmAuditRow.get("TIME")).append("\n");
                }

                upgradeDBStringBuilder.append("\n\n");

            }
            writeIntoFile(upgradeDBInfoFile, upgradeDBStringBuilder);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * FileWriter opens without append, so any existing content is replaced. A null or empty
     * builder writes nothing and leaves the file as it is.
     */
    private void writeIntoFile(File upgradeDBInfoFile, StringBuilder upgradeDBInfoStringBuilder) {
        PrintWriter printwriter = null;
        try {
            if (upgradeDBInfoStringBuilder != null && upgradeDBInfoStringBuilder.toString().length() > 0) {

                printwriter = new PrintWriter(new BufferedWriter(new FileWriter(upgradeDBInfoFile)));
                printwriter.println(upgradeDBInfoStringBuilder.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The writer is flushed and closed only when it was opened, so the empty-builder path
            // does not touch the file.
            if (printwriter != null) {
                printwriter.flush();
                printwriter.close();
            }
        }
    }

    /**
     * Nothing is kept open by these checks, so there is nothing to release on exit.
     */
    @Override
    public void preExit() {
    }

    /**
     * Applies only when primaryserver.properties exists in the conf folder; otherwise it returns
     * false at once. It blocks with error 2004 when no InstalledPatchDetails row has SERVERMODE
     * "PRIMARY" and a PPM_BUILD_NUMBER equal to the ppmBuildNumber system property.
     */
    private boolean isYetToUpgradePrimary() {
        if (!new File(preCheckHandler.getHomeDir() + File.separator + "conf" + File.separator + "OpManager" + File.separator + "primaryserver.properties").exists()) {
            LOGGER.log(Level.INFO, "Skipping CommonDBChecks.isYetToUpgradePrimary()");
            return false;
        }
        LOGGER.log(Level.INFO, "CommonDBChecks.isYetToUpgradePrimary() :: Verifying if primary is upgraded in fos without Virtual IP.");

        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("InstalledPatchDetails"));
            selectQuery.addSelectColumn(new Column("InstalledPatchDetails", "*"));
            selectQuery.addSortColumn(new SortColumn("InstalledPatchDetails", "ID", false));
            Criteria serverRoleCriteria = new Criteria(new Column("InstalledPatchDetails", "SERVERMODE"), "PRIMARY", 0);
            // The property defaults to "0". A non-numeric value makes parseInt throw, and the
            // catch then returns false, so the check does not block.
            serverRoleCriteria = serverRoleCriteria.and(new Criteria(new Column("InstalledPatchDetails", "PPM_BUILD_NUMBER"), Integer.parseInt(System.getProperty("ppmBuildNumber", "0")), 0));
            selectQuery.setCriteria(serverRoleCriteria);

            DataObject dObject = DataAccess.get(selectQuery);
            // For example, with ppmBuildNumber 128400 and only a SECONDARY row for 128400, the
            // result is empty and the method reports that the primary still needs upgrading.
            if (!dObject.isEmpty()) {
                return false;
            }
            this.preCheckErrorObject = this.preCheckErrorHandler.getError("2004").setSolutionParams(preCheckHandler.getHomeDir());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

// check the build number for dc and opm in RMM edition
    private void rmmBuildNumberCheck() {
        // Does anything only for the single license type string it tests. It compares the
        // DC_RMM_FW_BUILDNUMBER row in RmmParams with rmm_fw_buildnumber from rmm-fw.conf in the
        // patch being applied. A difference only shows a warning; any exception is printed and
        // ignored.
        String edition = LicenseUtil.getInstance().getLicenseTypeString();
        if (edition.equals("RMM")) {
            try {
                SelectQuery selectQuery = new SelectQueryImpl(new Table("RmmParams"));
                selectQuery.addSelectColumn(new Column("RmmParams", "*"));

                // Both parameter names are fetched, but only the DC_RMM_FW_BUILDNUMBER row is used
                // in the loop below. The other side of the comparison comes from the conf file.
                Criteria criteria = new Criteria(new Column("RmmParams", "PARAM_NAME"), new String[]{"OpManager_RMM_FW_BUILDNUMBER", "DC_RMM_FW_BUILDNUMBER"}, 8);
                selectQuery.setCriteria(criteria);

                DataObject dObject = DataAccess.get(selectQuery);
                if (!dObject.isEmpty()) {
                    Iterator itr = dObject.getRows("RmmParams");
                    String dc_rmm_buildNumber = null, opm_rmm_buildNumber = null;

                    // During a normal upgrade the patch folder is rebuilt from the server.home,
                    // patchversion and context system properties plus PreInstall. A health check
                    // uses preCheckHandler.getPatchDir instead.
                    String patchDir = System.getProperty("server.home") + File.separator + "Patch" + File.separator + System.getProperty("patchversion") + File.separator + System.getProperty("context") + File.separator + "PreInstall";
                    String rmm_product = (isHealthCheck ? preCheckHandler.getPatchDir() : patchDir) + File.separator + "conf" + File.separator + "RMM" + File.separator + "rmm-fw.conf";
                    Properties build_props = new Properties();
                    // The FileReader is closed once the properties are loaded.
                    try (FileReader rmmReader = new FileReader(rmm_product)) {
                        build_props.load(rmmReader);
                    }
                    opm_rmm_buildNumber = build_props.getProperty("rmm_fw_buildnumber");

                    while (itr.hasNext()) {
                        Row row = (Row) itr.next();
                        String param_name = String.valueOf(row.get("PARAM_NAME"));
                        if (param_name.equals("DC_RMM_FW_BUILDNUMBER")) {
                            dc_rmm_buildNumber = String.valueOf(row.get("PARAM_VALUE"));
                        }
                    }
                    // The values are compared as strings. showMessageDialog is modal, so the
                    // precheck waits until the user closes the warning.
                    if (!(dc_rmm_buildNumber.equals(opm_rmm_buildNumber))) {

                        String message = "<p>You are proceeding to update RMM Central's monitoring module.<br>Please <a href=\"https://vendor.example/remote-monitoring-management/service-packs.html\">download and update</a> the management module to the same RMM Central's build number to ensure compatibility.</p>";
                        JEditorPane editorPane = new JEditorPane();
                        editorPane.setContentType("text/html");
                        editorPane.setText(message);
                        // Copying a JLabel's background makes the read-only HTML pane look like
                        // ordinary dialog text.
                        editorPane.setBackground(new JLabel().getBackground());
                        editorPane.setEditable(false);
                        editorPane.addHyperlinkListener(new HyperlinkListener() {
                            @Override
                            public void hyperlinkUpdate(HyperlinkEvent e) {
                                // Only ACTIVATED events (a click) are handled, so hovering over
                                // the link does nothing.
                                if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                                    try {

                                        // Opens the link in the default browser when the Desktop
                                        // API is available. Otherwise it shows the address in a
                                        // text area so the user can copy it to another machine.
                                        if (Desktop.isDesktopSupported()) {
                                            Desktop.getDesktop().browse(new URL(e.getURL().toString()).toURI());
                                        } else {
                                            //Desktop is not supported. Display the url which need to redirect and open the url in different browser.
                                            String ErrorMsg = "Browser is not responding, access the below mentioned url from a different computer/browser.\n url: " + e.getURL().toString();
                                            JTextArea textarea = new JTextArea(ErrorMsg);
                                            textarea.setBackground(new JLabel().getBackground());
                                            textarea.setFont(new JLabel().getFont());
                                            JOptionPane.showMessageDialog(null, textarea, "Error", JOptionPane.ERROR_MESSAGE);
                                        }
                                    } catch (Exception ex) {
                                        LOGGER.log(Level.SEVERE, "CommonDBChecks :: rmmBuildNumberCheck :: Error occurred.", ex);
                                    }
                                }
                            }
                        });
                        JOptionPane.showMessageDialog(null, editorPane, "Warning", JOptionPane.INFORMATION_MESSAGE);

                    }

                }

            } catch (Exception e) {

                e.printStackTrace();

            }
        }
    }

    /**
     * Passes without querying when the current build is 127100 or later, the database is not
     * PostgreSQL, or DB changes are not allowed. Otherwise it passes only when no
     * PostgresMigrationStatus row matches the status values 2 and 3. A query error leaves
     * isMigrationCompleted false, so the check fails with error 2009.
     */
    private boolean isHistoricalMigrationCompleted() {
        LOGGER.log(Level.INFO, "CommonDBChecks.isHistoricalMigrationCompleted() :: buildNumber :: {0}", preCheckHandler.getCurrentBuildNumber());
        LOGGER.log(Level.INFO, "CommonDBChecks.isHistoricalMigrationCompleted() :: isPgsql :: {0}", preCheckHandler.isPgsql());
        LOGGER.log(Level.INFO, "CommonDBChecks.isHistoricalMigrationCompleted() :: allowDBChanges :: {0}", Boolean.getBoolean("isAllowDBChanges"));
        if (preCheckHandler.getCurrentBuildNumber() >= 127100 || !preCheckHandler.isPgsql() || !Boolean.getBoolean("isAllowDBChanges")) {
            LOGGER.log(Level.INFO, "CommonDBChecks.isHistoricalMigrationCompleted() :: Returning without validating PostgresMigrationStatus table");
            return true;
        }
        boolean isMigrationCompleted = false;
        try {
            Criteria crit = new Criteria(new Column("PostgresMigrationStatus", "STATUS"), new int[]{2, 3}, 8);
            DataObject dObj = DataAccess.get("PostgresMigrationStatus", crit);
            LOGGER.log(Level.INFO, "CommonDBChecks.isHistoricalMigrationCompleted() :: dObj :: {0}", dObj);
            if (dObj.isEmpty()) {
                isMigrationCompleted = true;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "CommonDBChecks.isPgsqlVersionCompatible() :: Exception occurred while checking historical migration status ", e);
        }
        LOGGER.log(Level.INFO, "CommonDBChecks.isHistoricalMigrationCompleted() :: isMigrationCompleted :: {0}", isMigrationCompleted);
        if (!isMigrationCompleted) {
            this.preCheckErrorObject = this.preCheckErrorHandler.getError("2009").setSolutionParams(preCheckHandler.getHomeDir());
        }
        return isMigrationCompleted;
    }

    /**
     * Uses the same skip conditions as isHistoricalMigrationCompleted. The result starts as failed
     * and becomes false only after a query that returns no status 1 row for the single module name
     * in its criteria. A DataAccessException therefore leaves it failed with error 2010.
     */
    private boolean isHistoricalMigrationFailed() {
        if (preCheckHandler.getCurrentBuildNumber() >= 127100 || !preCheckHandler.isPgsql() || !Boolean.getBoolean("isAllowDBChanges")) {
            LOGGER.log(Level.INFO, "CommonDBChecks.isHistoricalMigrationFailed() :: Returning without validating PostgresMigrationStatus table");
            return false;
        }
        boolean isMigrationFailed = true;

        SelectQuery sq = new SelectQueryImpl(new Table("PostgresMigrationStatus"));
        Column col = new Column("PostgresMigrationStatus", "ID");
        sq.addSelectColumn(col);
        Criteria crit = new Criteria(new Column("PostgresMigrationStatus", "STATUS"), 1, 0);
        Criteria crit1 = new Criteria(new Column("PostgresMigrationStatus", "MODULENAME"), new String[]{"OpManager"}, 8);
        sq.setCriteria(crit.and(crit1));
        try {
            DataObject dObj = DataAccess.get(sq);
            Iterator itr = dObj.getRows("PostgresMigrationStatus");
            if (!itr.hasNext()) {
                isMigrationFailed = false; // no OpManager module row with the failed status
            }
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "CommonDBChecks.isHistoricalMigrationFailed() :: Exception occured while fetching the table list from PostgresMigrationStatus table ", e);
        }
        LOGGER.log(Level.INFO, "CommonDBChecks.isHistoricalMigrationFailed() :: isMigrationFailed :: {0}", isMigrationFailed);
        if (isMigrationFailed) {
            this.preCheckErrorObject = this.preCheckErrorHandler.getError("2010").setSolutionParams(preCheckHandler.getHomeDir());
        }
        return isMigrationFailed;
    }

    /**
     * Applies only on a central server below build 127100 with DB changes allowed. Each
     * PostgresMigrationRegionalStatus row whose firewall, netflow or main-module column holds 1 or
     * 2 names a probe that is still pending. Probes that are skip-enabled are then removed, and
     * any remaining probe fails the check with error 2011.
     */
    private boolean isPgMigrationInProbeCompleted() throws Exception {
        if (preCheckHandler.getCurrentBuildNumber() >= 127100 || !isCentral() || !Boolean.getBoolean("isAllowDBChanges")) {
            LOGGER.log(Level.INFO, "CommonDBChecks.isPgMigrationInProbeCompleted() :: Returning without validating PostgresMigrationRegionalStatus table");
            return true;
        }

        boolean isProbeMigrationCompleted = false;
        List<String> probeNames = new ArrayList<>();
        try {
            Criteria critFWA1 = new Criteria(new Column("PostgresMigrationRegionalStatus", "FIREWALLANALYZER"), 1, 0);
            Criteria critFWA2 = new Criteria(new Column("PostgresMigrationRegionalStatus", "FIREWALLANALYZER"), 2, 0);
            Criteria critNFA1 = new Criteria(new Column("PostgresMigrationRegionalStatus", "NETFLOW"), 1, 0);
            Criteria critNFA2 = new Criteria(new Column("PostgresMigrationRegionalStatus", "NETFLOW"), 2, 0);
            Criteria critOPM1 = new Criteria(new Column("PostgresMigrationRegionalStatus", "OPMANAGER"), 1, 0);
            Criteria critOPM2 = new Criteria(new Column("PostgresMigrationRegionalStatus", "OPMANAGER"), 2, 0);
            Criteria crit = critFWA1.or(critFWA2).or(critNFA1).or(critNFA2).or(critOPM1).or(critOPM2);
            DataObject dObj = DataAccess.get("PostgresMigrationRegionalStatus", crit);
            LOGGER.log(Level.INFO, "CommonDBChecks.isPgMigrationInProbeCompleted() :: dObj :: {0}", dObj);

            // An empty result passes at once; otherwise the probe names are collected for the skip
            // filter below.
            if (dObj.isEmpty()) {
                // An empty result passes. A result whose probes are all upgrade-skipped also
                // passes, as set below.
                isProbeMigrationCompleted = true;
            } else {
                LOGGER.log(Level.INFO, "CommonDBChecks.isPgMigrationInProbeCompleted() :: The postgres migration is not completed in probes");
                Iterator itr = dObj.getRows("PostgresMigrationRegionalStatus");
                while (itr.hasNext()) {
                    Row rs = (Row) itr.next();
                    probeNames.add(rs.getString("PROBENAME"));
                }
                LOGGER.log(Level.INFO, "CommonDBChecks.isPgMigrationInProbeCompleted() :: probeNames :: {0}", probeNames);
            }

            // Ignore Upgrade Skipped Probes
            if (!probeNames.isEmpty()) {
                Criteria skipUpgradeCrit = new Criteria(new Column("EEUpgradeDetails", "UPGRADESKIPENABLED"), "true", 0);
                DataObject dataObj = DataAccess.get("EEUpgradeDetails", skipUpgradeCrit);
                Iterator itr = dataObj.getRows("EEUpgradeDetails");
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    probeNames.remove((String) row.get("PROBENAME"));
                }
                LOGGER.log(Level.INFO, "CommonDBChecks.isPgMigrationInProbeCompleted() :: probeNames after removing upgrade skipping probes :: {0}", probeNames);
                if (probeNames.isEmpty()) {
                    isProbeMigrationCompleted = true;
                }
            }
        } catch (Exception e) {
            // An exception here leaves isProbeMigrationCompleted false, so the check fails, with
            // whatever probe names were collected so far.
            LOGGER.log(Level.SEVERE, "CommonDBChecks.isPgMigrationInProbeCompleted() :: Exception occurred while checking probe migration status ", e);
        }
        LOGGER.log(Level.INFO, "CommonDBChecks.isPgMigrationInProbeCompleted() :: isProbeMigrationCompleted :: {0}", isProbeMigrationCompleted);
        if (!isProbeMigrationCompleted) {
            // The same probeNames list fills both the upgrade error text and the health-check
            // text.
            this.preCheckErrorObject = this.preCheckErrorHandler.getError("2011").setErrorParams(probeNames).setSolutionParams(probeNames, preCheckHandler.getHomeDir());
            this.preCheckErrorObject = this.preCheckErrorObject.setHealthCheckErrorParams(probeNames).setHealthCheckSolutionParams(probeNames);
        }
        return isProbeMigrationCompleted;
    }

    /**
     * Returns true only when proType is one of the two Enterprise values (case ignored) and the
     * serverRole entry from NmsUtil.loadInterfacesList names the central initializer class. Any
     * other proType returns false without loading that list.
     */
    private boolean isCentral() {
        String proName = System.getProperty("proType");
        LOGGER.log(Level.INFO, "LicenseType ::::{0}", proName);
        if ("Enterprise".equalsIgnoreCase(proName) || "OPMPLUSEnterprise".equalsIgnoreCase(proName)) {
            Properties prp = NmsUtil.loadInterfacesList();
            String serverRoleImpl = prp.getProperty("serverRole");
            return "com.me.opmanager.extranet.remote.operations.server.noc.InitializeCentral".equals(serverRoleImpl);
        }
        return false;
    }

    /**
     * The property is true unless BuildDetails shows a newer build than the installed one. For
     * example, database 128500 and installed 128400 is treated as a downgrade and sets false,
     * while 128300 and 128400 leaves true. An empty table or a query error also leaves true.
     */
    private void setIsAllowDBChangesInSysProps() {
        boolean isAllowDBChanges = true;
        try {
            LOGGER.info("Entering CommonDBChecks :: setIsAllowDBChangesInSysProps");
            SelectQuery selectQuery = new SelectQueryImpl(new Table("BuildDetails"));
            selectQuery.addSelectColumn(new Column("BuildDetails", "*"));
            DataObject dObject = DataAccess.get(selectQuery);
            if (!dObject.isEmpty()) {
                Row row = dObject.getRow("BuildDetails");
                long buildInDB = (long) row.get("CURRENT_BUILD_VERSION");
                LOGGER.info("CommonDBChecks.setIsAllowDBChangesInSysProps() :: Build Number in BuildDetails table ::  " + buildInDB + " :: Build Number in File ::  " + preCheckHandler.getCurrentBuildNumber());

                if (buildInDB > preCheckHandler.getCurrentBuildNumber()) { // Downgrade
                    isAllowDBChanges = false;
                }
            } else {
                LOGGER.log(Level.SEVERE, "CommonDBChecks.setIsAllowDBChangesInSysProps() :: BuildDetails Table is emtpy.");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "CommonDBChecks.setIsAllowDBChangesInSysProps() :: Error occurred.", e);
        }
        // Stored as a system property, not a field, so later checks and any other code in the JVM
        // read the same flag through Boolean.getBoolean.
        System.setProperty("isAllowDBChanges", String.valueOf(isAllowDBChanges));
        LOGGER.log(Level.INFO, "CommonDBChecks.setIsAllowDBChangesInSysProps() :: isAllowDBChanges :: {0}", Boolean.getBoolean("isAllowDBChanges"));
    }

    /**
     * Skipped on PostgreSQL, when failover is not configured, and when the primary server
     * properties file exists. Otherwise it reads PPMSTATUS from the "Secondary Server" entry: "2"
     * gives error 2006 with the current build number, "1" gives error 2007, and any other value
     * passes. An exception leaves the result false.
     */
    private boolean isSecondaryUpgradedAndStarted() {
        if (preCheckHandler.isPgsql()) {
            LOGGER.log(Level.INFO, "CommonDBChecks.isSecondaryUpgradedAndStarted() :: Current DB is PgSQL. Hence skipping isSecondaryUpgradedAndStarted()");
            return true;
        }
        Properties failoverDetails = OpmPostInvocationUtil.getFailoverDetails(true);
        // More than one entry in the failover details counts as failover being configured; a
        // single entry skips the check.
        boolean isOpmFos = failoverDetails.size() > 1;
        File primaryPropFile = new File(FileConstants.PRIMARYSERVER_PROPERTIES);
        if (!isOpmFos || primaryPropFile.exists()) {
            LOGGER.log(Level.INFO, "CommonDBChecks.isSecondaryUpgradedAndStarted() :: Failover not Configured or Server is Secondary server. Hence skipping isSecondaryUpgradedAndStarted()");
            return true;
        }
        boolean isSecondaryUpgradedAndStarted = false;
        try {
            String ppmStatus = ((Properties) failoverDetails.get("Secondary Server")).getProperty("PPMSTATUS");
            LOGGER.log(Level.INFO, "CommonDBChecks.isSecondaryUpgradedAndStarted() :: ppmStatus :: {0}", ppmStatus);
            if (ppmStatus.equals("2")) {
                this.preCheckErrorObject = this.preCheckErrorHandler.getError("2006").setSolutionParams(preCheckHandler.getCurrentBuildNumber(), preCheckHandler.getHomeDir());
                this.preCheckErrorObject = this.preCheckErrorObject.setHealthCheckSolutionParams(preCheckHandler.getCurrentBuildNumber());
                LOGGER.log(Level.SEVERE, "CommonDBCheck.isSecondaryUpgradedAndStarted() :: error message :: {0}", this.preCheckErrorObject.toString());
            } else if (ppmStatus.equals("1")) {
                this.preCheckErrorObject = this.preCheckErrorHandler.getError("2007").setSolutionParams(preCheckHandler.getHomeDir());
                LOGGER.log(Level.SEVERE, "CommonDBCheck.isSecondaryUpgradedAndStarted() :: error message :: {0}", this.preCheckErrorObject.toString());
            } else {
                isSecondaryUpgradedAndStarted = true;
                LOGGER.log(Level.INFO, "CommonDBCheck.isSecondaryUpgradedAndStarted() :: Secondary server is upgraded and started. Therefore Primary server can proceed upgrade.");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "CommonDBCheck.isSecondaryUpgradedAndStarted() :: Exception occurred while primary server precheck ", e);
        }
        LOGGER.log(Level.INFO, "CommonDBChecks.isSecondaryUpgradedAndStarted() :: isSecondaryUpgradedAndStarted :: {0}", isSecondaryUpgradedAndStarted);
        return isSecondaryUpgradedAndStarted;
    }

    private boolean isColdStartSuccessful() {
        boolean status = ExePpmCommonUtil.getInstance().isColdStartSuccessful(true);
        if (!status) {
            this.preCheckErrorObject = this.preCheckErrorHandler.getError("2012").setSolutionParams(preCheckHandler.getHomeDir());
        }
        LOGGER.log(Level.INFO, "CommonDBChecks.isColdStartSuccessful() :: Product cold start success :: {0}", status);
        return status;
    }

    /**
     * Skipped when the BaseBuildNumber system property is below 128400 or the server is not NFAEE
     * central. A missing or non-numeric property throws inside the try, and the catch returns
     * true. Otherwise every non-internal collector that matches the state, ID and build criteria
     * blocks the upgrade.
     */
    private boolean isAllProbesOfNFAEECanBeUpgraded() {
        try {
            Long baseBuildNumber = Long.valueOf((System.getProperty("BaseBuildNumber")));
            if (baseBuildNumber < 128400) {
                LOGGER.log(Level.INFO, "CommonDBChecks.isAllProbesOfNFAEECanBeUpgraded() : The current build version is {0}, Skipping the isAllNFAEEProbesCanBeUpgraded() check", baseBuildNumber);
                return true;
            }
            if (!preCheckHandler.isNFAEECentral()) {
                LOGGER.log(Level.INFO, "CommonDBChecks.isAllProbesOfNFAEECanBeUpgraded() : This installation is not NFAEE Central, Skipping the isAllNFAEEProbesCanBeUpgraded() check");
                return true;
            }
            LOGGER.log(Level.INFO, "Going to validate CommonDBChecks.isAllProbesOfNFAEECanBeUpgraded()");
            SelectQuery selectQuery = new SelectQueryImpl(new Table("Collector_Properties"));
            selectQuery.addSelectColumn(new Column("Collector_Properties", "*"));
            Criteria crit = new Criteria(new Column("Collector_Properties", "STATE"), 0, 0);
            crit = crit.and(new Criteria(new Column("Collector_Properties", "COLLECTOR_ID"), -1, 5));
            crit = crit.and(new Criteria(new Column("Collector_Properties", "IS_INTERNAL_COLL"), false, 0));
            crit = crit.and(new Criteria(new Column("Collector_Properties", "BUILD_NUMBER"), baseBuildNumber, 7));

            selectQuery.setCriteria(crit);

            DataObject dObject = DataAccess.get(selectQuery);
            // No matching collector means every probe is already at the base build or later, so
            // the check passes.
            if (dObject.size("Collector_Properties") < 1) {
                LOGGER.log(Level.INFO, "CommonDBChecks.isAllProbesOfNFAEECanBeUpgraded() : All the Probe(s) are greater than or equal to build number {0}", baseBuildNumber);
                return true;
            }

            Iterator<Row> iter = dObject.getRows("Collector_Properties");

            List<Long> collIDList1 = new ArrayList<>();
            List<String> collNameList1 = new ArrayList<>();
            List<Long> colBuildNumberList1 = new ArrayList<>();
            List<String> lastCommunicationTimeList1 = new ArrayList<>();
            String nameVsNumber1 = null;

            List<Long> collIDList2 = new ArrayList<>();
            List<String> collNameList2 = new ArrayList<>();
            List<Long> colBuildNumberList2 = new ArrayList<>();
            List<String> lastCommunicationTimeList2 = new ArrayList<>();
            String nameVsNumber2 = null;

            LocalDateTime currentDate = LocalDateTime.now();
            while (iter.hasNext()) {
                Row row = iter.next();
                long lastCommunicationTime = row.getLong("LAST_COMMUNICATION_TIME");
                LocalDateTime lastContactDate = LocalDateTime.ofInstant(Instant.ofEpochMilli(lastCommunicationTime), ZoneId.systemDefault());
                // ChronoUnit.DAYS counts whole days, so a probe last seen 14 days and 23 hours ago
                // goes into the recent lists, and one last seen exactly 15 days ago goes into the
                // stale lists.
                if (ChronoUnit.DAYS.between(lastContactDate, currentDate) < 15) {
                    collIDList1.add(row.getLong("COLLECTOR_ID"));
                    collNameList1.add(row.getString("COLLECTOR_NAME"));
                    colBuildNumberList1.add(row.getLong("BUILD_NUMBER"));
                    lastCommunicationTimeList1.add(new Timestamp(lastCommunicationTime).toString());
                } else {
                    collIDList2.add(row.getLong("COLLECTOR_ID"));
                    collNameList2.add(row.getString("COLLECTOR_NAME"));
                    colBuildNumberList2.add(row.getLong("BUILD_NUMBER"));
                    lastCommunicationTimeList2.add(new Timestamp(lastCommunicationTime).toString());

                }
            }

            if (!collIDList1.isEmpty()) {
                nameVsNumber1 = getNFAEECollNameVsBuildNumber(collNameList1, colBuildNumberList1, baseBuildNumber);

                LOGGER.log(Level.INFO, "CommonDBChecks.isAllProbesOfNFAEECanBeUpgraded()1 : The NFA EE Central is on build number {0}, while the Probes are on older builds {1}, so the upgrade cannot proceed.", new Object[]{baseBuildNumber.toString(), nameVsNumber1});
                LOGGER.log(Level.INFO, "CommonDBChecks.isAllProbesOfNFAEECanBeUpgraded()1 : CollectorID {0} vs CollectorName {1} vs LastCommunicationTime {2} .", new Object[]{collIDList1.toString(), nameVsNumber1, lastCommunicationTimeList1.toString()});
            }
            if (!collIDList2.isEmpty()) {
                nameVsNumber2 = getNFAEECollNameVsBuildNumber(collNameList2, colBuildNumberList2, baseBuildNumber);
                LOGGER.log(Level.INFO, "CommonDBChecks.isAllProbesOfNFAEECanBeUpgraded()2 : The NFA EE Central is on build number {0}, while the Probes are on older builds {1}, preventing the upgrade from proceeding. Additionally, these Probes have not communicated with Central in the past 15 days.", new Object[]{baseBuildNumber.toString(), nameVsNumber2});
                LOGGER.log(Level.INFO, "CommonDBChecks.isAllProbesOfNFAEECanBeUpgraded()2 : CollectorID {0} vs CollectorName {1} vs LastCommunicationTime {2} .", new Object[]{collIDList2.toString(), nameVsNumber2, lastCommunicationTimeList2.toString()});
            }
            // Recent probes take precedence: if any exist, error 2013 lists only them. Error 2014
            // is used only when every blocking probe has been silent for 15 days or more.
            if (!collIDList1.isEmpty()) {
                this.preCheckErrorObject = this.preCheckErrorHandler.getError("2013").setErrorParams(baseBuildNumber.toString(), nameVsNumber1).setSolutionParams(baseBuildNumber.toString(), preCheckHandler.getHomeDir());
                this.preCheckErrorObject = this.preCheckErrorObject.setHealthCheckErrorParams(baseBuildNumber.toString(), nameVsNumber1).setHealthCheckSolutionParams(baseBuildNumber.toString());

                return false;
            } else if (!collIDList2.isEmpty()) {
                this.preCheckErrorObject = this.preCheckErrorHandler.getError("2014").setErrorParams(baseBuildNumber.toString(), nameVsNumber2).setSolutionParams(baseBuildNumber.toString(), preCheckHandler.getHomeDir());
                this.preCheckErrorObject = this.preCheckErrorObject.setHealthCheckErrorParams(baseBuildNumber.toString(), nameVsNumber2).setHealthCheckSolutionParams(baseBuildNumber.toString());
                return false;
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "CommonDBChecks.isAllProbesOfNFAEECanBeUpgraded() : Error occurred.", e);
            return true;
        }
        return true;
    }

    /**
     * Builds a text such as "( p1 [less than 128400], p2 [128300] )" for names [p1, p2], builds
     * [-1, 128300] and base 128400. A newline goes before the 4th entry and then before every 10th
     * after it (indexes 3, 13, 23 and so on), each time after the comma.
     */
    private String getNFAEECollNameVsBuildNumber(List<String> colNameList, List<Long> colBuildNumberList, Long csBuildNumber) {
        // Line break after the first 3 probes, then after every 10
        StringBuilder str = new StringBuilder("( ");
        for (int i = 0; i < colNameList.size(); i++) {
            if (i > 0) {
                str.append(", ");// NO I18N
                if (i == 3 || (i > 9 && ((i - 3) % 10) == 0)) {
                    str.append("\n");
                }
            }
            str.append(colNameList.get(i)).append(" [").append(colBuildNumberList.get(i) < 0 ? "less than " + csBuildNumber : colBuildNumberList.get(i)).append("]");
        }
        str.append(" )");
        return str.toString();
    }

    /**
     * Skipped below build 128401 or when DB changes are not allowed. It looks up the first
     * StartUpMigrationDetails row for this server's identifier and the given type. Status 0 or 2
     * passes, status 1 fails with error 2015, and a missing row or any other status fails with
     * error 2016.
     */
    private boolean isStartUpMigrationCompleted(String migrationType) {
        if (preCheckHandler.getCurrentBuildNumber() < 128401 || !Boolean.getBoolean("isAllowDBChanges")) {
            LOGGER.log(Level.INFO, "CommonDBChecks.isStartUpMigrationCompleted() :: Returning without validating StartUpMigration table");
            return true;
        }

        // The identifier is "Central", a probe name, a collector ID or "Standalone", as resolved
        // by getIdentifier.
        String identifier = getIdentifier();
        LOGGER.log(Level.INFO, "The StartUp Migration status for migration type [{0}] and Identifier [{1}] will be verified ,", new Object[]{migrationType, identifier});
        boolean isMigrationCompleted = false;
        boolean isMigrationFailure = false;

        SelectQuery sq = new SelectQueryImpl(new Table("StartUpMigrationDetails"));
        Column col = new Column("StartUpMigrationDetails", "*");
        sq.addSelectColumn(col);
        Criteria crit1 = new Criteria(new Column("StartUpMigrationDetails", "IDENTIFIER"), identifier, 0);
        Criteria crit2 = new Criteria(new Column("StartUpMigrationDetails", "MIGRATION_TYPE"), migrationType, 0);
        sq.setCriteria(crit1.and(crit2));
        try {
            DataObject dObj = DataAccess.get(sq);
            Iterator itr = dObj.getRows("StartUpMigrationDetails");
            if (itr.hasNext()) {
                Row currentRow = (Row) itr.next();
                String localIdentifier = (String) currentRow.get("IDENTIFIER");
                int status = (int) currentRow.get("MIGRATIONSTATUS");
                // A query error leaves both flags false, so it ends in the not-completed error
                // 2016 and not the failure error.
                if (status == 2 || status == 0) {
                    isMigrationCompleted = true;
                } else if (status == 1) {
                    isMigrationFailure = true;
                }
            }
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "CommonDBChecks.isStartUpMigrationCompleted() :: Exception occurred while fetching the table list from StartUpMigrationStatus table ", e);
        }

        LOGGER.log(Level.INFO, "CommonDBChecks.isStartUpMigrationCompleted() :: isMigrationCompleted :: {0}", isMigrationCompleted);
        LOGGER.log(Level.INFO, "CommonDBChecks.isStartUpMigrationCompleted() :: isMigrationFailure :: {0}", isMigrationFailure);
        if (isMigrationFailure) {
            this.preCheckErrorObject = this.preCheckErrorHandler.getError("2015").setSolutionParams(preCheckHandler.getHomeDir());
            this.preCheckErrorObject = this.preCheckErrorObject.setHealthCheckSolutionParams(preCheckHandler.getHomeDir());
            return false;
        } else if (!isMigrationCompleted) {
            this.preCheckErrorObject = this.preCheckErrorHandler.getError("2016").setSolutionParams(preCheckHandler.getHomeDir());
            this.preCheckErrorObject = this.preCheckErrorObject.setHealthCheckSolutionParams(preCheckHandler.getHomeDir());
            return false;
        }
        return true;
    }

    /**
     * Uses the same skip conditions as isStartUpMigrationCompleted. It builds the list of managed
     * probe or collector identifiers for this proType and then requires one
     * StartUpMigrationDetails row per identifier with status 0 or 2. Probe, collector and
     * unrecognised servers pass without a query.
     */
    private boolean isStartUpMigrationCompletedForProbes(String migrationType) {
        if (preCheckHandler.getCurrentBuildNumber() < 128401 || !Boolean.getBoolean("isAllowDBChanges")) {
            LOGGER.log(Level.INFO, "CommonDBChecks.isPgMigrationInProbeCompleted() :: Returning without validating PostgresMigrationRegionalStatus table");
            return true;
        }
        boolean isProbeMigrationCompleted = false;
        List<String> probeIdentifiers = new ArrayList<>();
        try {
            String proName = System.getProperty("proType");
            LOGGER.log(Level.INFO, "LicenseType ::::{0}", proName);
            // Covers the four proType values that use the central/probe split. Only the central
            // role goes on to list its Region names; any other role passes at once.
            if (("Enterprise".equalsIgnoreCase(proName) || "OPMPLUSEnterprise".equalsIgnoreCase(proName)) || ("NCMEE".equalsIgnoreCase(proName) || "OPMMSP".equalsIgnoreCase(proName))) {
                Properties prp = NmsUtil.loadInterfacesList();
                String serverRoleImpl = prp.getProperty("serverRole");
                if (!"com.me.opmanager.extranet.remote.operations.server.noc.InitializeCentral".equals(serverRoleImpl)) {
                    LOGGER.log(Level.SEVERE, "Probe server - Server role is [{0}] so returning true", serverRoleImpl);
                    return true;
                }
                probeIdentifiers = getEEProbeIDs();
            } else if ("NFADE".equalsIgnoreCase(proName)) {
                String dataFileStr = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" +  File.separator + "nfa.properties";
                try (FileInputStream datafile = new FileInputStream(dataFileStr)){
                    Properties props = new Properties();
                    props.load(datafile);
                    String workingMode = props.getProperty("WORKING_MODE");
                    try (FileInputStream aboutFile = new FileInputStream(System.getProperty("server.home") + File.separator + "html" + File.separator + "About.properties")) {
                        props.load(aboutFile);
                        // WORKING_MODE "1" marks a central server, and every other value passes at
                        // once. If the property is missing, equals throws, the inner catch logs
                        // it, and the identifier list stays empty.
                        if(workingMode.equals("1")) { //central
                            probeIdentifiers = getNFACollectorIDs();
                        } else {
                            //collector
                            LOGGER.log(Level.SEVERE, "NFA DE Collector server so returning. Working mode is {0} ", workingMode);
                            return true;
                        }
                    } catch (Exception ex) {
                        LOGGER.log(Level.SEVERE, "Exception while getting NFA Collector details ", ex);
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception while getting NFA server type ", e);
                }
            } else if ("FWADE".equalsIgnoreCase(proName)) {
                try {
                    String content = new String(Files.readAllBytes(Paths.get(System.getProperty("server.home") + File.separator + "conf" + File.separator + "customer-config.xml")));
                    // If customer-config.xml contains the ExtendedLongSequenceGenerator class
                    // name, the server is a distributed collector and passes. Otherwise it lists
                    // the collectors' START_ID values.
                    boolean isDist = content.indexOf("com.adventnet.la.enterprise.ExtendedLongSequenceGenerator") > -1;
                    if (isDist) {
                        LOGGER.log(Level.SEVERE, "FWA DE Collector server so returning, does ExtendedLongSequenceGenerator present [{0}] ", isDist);
                        return true;
                    }
                    probeIdentifiers = getFWACollectorIDs();
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception while getting FWA EE server type");
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            // Errors while resolving identifiers are only logged, and the query below still runs
            // with whatever list was built.
            LOGGER.log(Level.SEVERE, "Exception while getting probeIdentifiers ", e);
        }

        LOGGER.log(Level.INFO, "List of Identifiers that needs to be verified in Central {0} ", new Object[]{probeIdentifiers});
        SelectQuery sq = new SelectQueryImpl(new Table("StartUpMigrationDetails"));
        Column col = new Column("StartUpMigrationDetails", "*");
        sq.addSelectColumn(col);
        Criteria crit1 = new Criteria(new Column("StartUpMigrationDetails", "IDENTIFIER"), probeIdentifiers.toArray(), 8);
        Criteria crit2 = new Criteria(new Column("StartUpMigrationDetails", "MIGRATION_TYPE"), migrationType, 0);
        sq.setCriteria(crit1.and(crit2));
        List failedProbes = new ArrayList<>();
        try {
            DataObject dObj = DataAccess.get(sq);
            int size = dObj.size("StartUpMigrationDetails");
            // The check completes only when there is one row per identifier. For example,
            // identifiers [A, B, C] with rows A (status 2) and B (status 1) give 2 rows against 3,
            // so it is not complete; A is removed from the list and B is recorded as failed.
            if(probeIdentifiers.size() == size)
                isProbeMigrationCompleted = true;
            Iterator itr = dObj.getRows("StartUpMigrationDetails");
            while (itr.hasNext()) {
                Row probeRow = (Row) itr.next();
                String probeName = (String) probeRow.get("IDENTIFIER");
                int status = (int) probeRow.get("MIGRATIONSTATUS");
                if (status == 2 || status == 0) {
                    // Completed identifiers are removed, so after the loop the list holds only
                    // failed identifiers and identifiers with no row.
                    probeIdentifiers.remove(probeName);
                } else {
                        failedProbes.add(probeName);
                }
            }
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "CommonDBChecks.isHistoricalMigrationFailed() :: Exception occured while fetching the table list from PostgresMigrationStatus table ", e);
        }
        LOGGER.log(Level.INFO, "CommonDBChecks.isStartUpMigrationCompletedForProbes() :: isMigrationCompleted :: {0} for Probes :: {1}", new Object[]{isProbeMigrationCompleted, probeIdentifiers});
        LOGGER.log(Level.INFO, "CommonDBChecks.isStartUpMigrationCompletedForProbes() :: isMigrationFailed :: {0} for Probes {1}", new Object[]{isProbeMigrationCompleted});
        //top priority first we should stop upgrade if failedProbes are not empty
        if(!failedProbes.isEmpty() ) {
            this.preCheckErrorObject = this.preCheckErrorHandler.getError("2018").setErrorParams(failedProbes).setSolutionParams(preCheckHandler.getHomeDir());
            this.preCheckErrorObject = this.preCheckErrorObject.setHealthCheckErrorParams(failedProbes).setHealthCheckSolutionParams(preCheckHandler.getHomeDir());
            return false;
        } else if (!isProbeMigrationCompleted) {
            this.preCheckErrorObject = this.preCheckErrorHandler.getError("2017").setErrorParams(probeIdentifiers).setSolutionParams(probeIdentifiers, preCheckHandler.getHomeDir());
            this.preCheckErrorObject = this.preCheckErrorObject.setHealthCheckErrorParams(probeIdentifiers).setHealthCheckSolutionParams(probeIdentifiers);
            return false;
        }
        return true;
    }

    /**
     * Resolves this server's name in StartUpMigrationDetails: "Central" for a central role, the
     * Region name on an Enterprise-family probe, the collector ID on an NFADE or FWADE collector,
     * and "Standalone" for anything else, including a failure to read the NFADE properties.
     */
    private String getIdentifier() {
        String proName = System.getProperty("proType");
        LOGGER.log(Level.INFO, "LicenseType ::::{0}", proName);
        if ("Enterprise".equalsIgnoreCase(proName) || "OPMPLUSEnterprise".equalsIgnoreCase(proName) || "NCMEE".equalsIgnoreCase(proName) || "OPMMSP".equalsIgnoreCase(proName) || "RMM".equalsIgnoreCase(proName)) {
            Properties prp = NmsUtil.loadInterfacesList();
            String serverRoleImpl = prp.getProperty("serverRole");
            if ("com.me.opmanager.extranet.remote.operations.server.noc.InitializeCentral".equals(serverRoleImpl)) {
                return "Central";
            } else if ("com.me.opmanager.extranet.remote.operations.probe.InitializeProbe".equals(serverRoleImpl)) {
                return getEEProbeName();//returns the probe name
            }
        } else if ("NFADE".equalsIgnoreCase(proName)) {
            String dataFileStr = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" +  File.separator + "nfa.properties";
            try (FileInputStream datafile = new FileInputStream(dataFileStr)){
                Properties props = new Properties();
                props.load(datafile);
                String workingMode = props.getProperty("WORKING_MODE");
                try (FileInputStream aboutFile = new FileInputStream(System.getProperty("server.home") + File.separator + "html" + File.separator + "About.properties")) {
                    props.load(aboutFile);
                    // WORKING_MODE "1" is central and "2" is a collector; any other value counts
                    // as standalone. If the inner read fails, control falls through to the final
                    // "Standalone".
                    if(workingMode.equals("1")) { //central
                        return "Central";
                    } else if(workingMode.equals("2")) {
                        return getNFACollectorID();//returns the collectorID
                    } else {
                        return "Standalone";
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Exception while getting NFA DE server type");//No I18N
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while getting NFA DE server type");//No I18N
                return "Standalone";
            }
        } else if ("FWADE".equalsIgnoreCase(proName)) {
            try {
                String content = new String(Files.readAllBytes(Paths.get(System.getProperty("server.home") + File.separator + "conf" + File.separator + "customer-config.xml")));
                boolean isDist = content.indexOf("com.adventnet.la.enterprise.ExtendedLongSequenceGenerator") > -1;
                // Without the sequence-generator class name in customer-config.xml the server
                // counts as central; with it, the server is a collector identified by its
                // startIDRange value.
                if(!isDist) {
                    return "Central";
                } else {
                    return getFWACollectorID(); //returns the collectorID
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while getting FWA EE server type");
                return "Standalone";
            }
        }
        return "Standalone";
    }

    /**
     * Returns the NAME of the first ManagedObject row whose TYPE is "Region", or null when there
     * is none or the query fails.
     */
    private String getEEProbeName(){
        SelectQuery sq = new SelectQueryImpl(new Table("ManagedObject"));
        Column col = new Column("ManagedObject", "*");
        sq.addSelectColumn(col);
        Criteria crit = new Criteria(new Column("ManagedObject","TYPE"), "Region", 0);
        sq.setCriteria(crit);
        try {
            DataObject dObj = DataAccess.get(sq);
            Iterator itr = dObj.getRows("ManagedObject");
            if (itr.hasNext()) {
                Row row = (Row) itr.next();
                return String.valueOf(row.get("NAME"));
            }
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "CommonDBChecks.isHistoricalMigrationFailed() :: Exception occured while fetching the table list from PostgresMigrationStatus table ", e);
        }
        return null;
    }
    /**
     * A collector's identifier is the CONF_VALUE of its "startIDRange" row in FwaEEProperties. It
     * returns null when that row is missing or the query fails.
     */
    private String getFWACollectorID(){
        try {
            SelectQueryImpl sel = new SelectQueryImpl(new Table("FwaEEProperties"));
            sel.addSelectColumn(new Column("FwaEEProperties", "*"));
            Criteria crit = new Criteria(new Column("FwaEEProperties","CONF_NAME"), "startIDRange", 0);
            sel.setCriteria(crit);
            DataObject doo = DataAccess.get(sel);        
            if (doo.isEmpty()) {
                return null;
            } else {
                Iterator i = doo.getRows("FwaEEProperties");
                if (i.hasNext()) {
                    Row r = (Row) i.next();
                    return (String) r.get("CONF_VALUE");
                }
            }   
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "CommonDBChecks.isStartUpMigrationCompleted() :: Exception occured while fetching the table list from StartUpMigration table ", ex);
        }
        return null;
    }
    
    /**
     * Reads Collector_Properties without criteria and returns the COLLECTOR_ID of the first row,
     * or null when the table is empty or the query fails.
     */
    private String getNFACollectorID() {
        try {
            String collProp = "Collector_Properties";
            String collID = "COLLECTOR_ID";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(collProp));
            confSel.addSelectColumn(new Column(collProp, "*"));
            DataObject confDataObj = DataAccess.get(confSel);
            Iterator confIter = confDataObj.getRows(collProp);
            if (confIter.hasNext()) {
                Row colPropRow = (Row) confIter.next();
                return String.valueOf(colPropRow.get(collID));
            }
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "CommonDBChecks.getNFACollectorID() :: Exception occured while fetching the table list from NFACollector table ", ex);
        }
        return null;
    }

    /**
     * Lists every Region ManagedObject NAME. These are the identifiers a central server expects
     * each probe to have recorded; the list is empty on a query error.
     */
    private List getEEProbeIDs(){
        List<String> probeIDs = new ArrayList<>();
        try {
            SelectQueryImpl confSel = new SelectQueryImpl(new Table("ManagedObject"));
            confSel.addSelectColumn(new Column("ManagedObject", "*"));
            confSel.setCriteria(new Criteria(new Column("ManagedObject", "TYPE"), "Region", 0)); //NoI18N
            DataObject confDataObj = DataAccess.get(confSel);
            Iterator confIter = confDataObj.getRows("ManagedObject");
            while(confIter.hasNext()) {
                Row colPropRow = (Row) confIter.next();
                probeIDs.add(String.valueOf(colPropRow.get("NAME")));
            }
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "CommonDBChecks.getEEProbeIDs() :: Exception occured while fetching the probe IDs from ManagedObject table ", ex);
        }
        return probeIDs;
    }

    /**
     * Collects COLLECTOR_ID values, as strings, from the Collector_Properties rows that pass the
     * criteria against "-1". The list is empty on a query error.
     */
    private List getNFACollectorIDs() {
        List<String> collectorIDs = new ArrayList<>();
        try {
            String collProp = "Collector_Properties";
            String collID = "COLLECTOR_ID";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(collProp));
            confSel.addSelectColumn(new Column(collProp, "*"));
            confSel.setCriteria(new Criteria(new Column(collProp, "COLLECTOR_ID"), "-1", 1)); //NoI18N
            DataObject confDataObj = DataAccess.get(confSel);
            Iterator confIter = confDataObj.getRows(collProp);
            while(confIter.hasNext()) {
                Row colPropRow = (Row) confIter.next();
                collectorIDs.add(String.valueOf(colPropRow.get(collID)));
            }
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "CommonDBChecks.getNFACollectorIDs() :: Exception occurred while fetching the NFA Collector IDs  ", ex);
        }
        return collectorIDs;
    }

    /**
     * Collects the START_ID of every Collectors row as the identifiers a central server checks,
     * while a collector names itself by its startIDRange value in getFWACollectorID.
     */
    private List getFWACollectorIDs() {
        List<String> collectorIDs = new ArrayList<>();
        try {
            SelectQueryImpl sql = new SelectQueryImpl(new Table("Collectors"));
            Column col = new Column("Collectors", "*");
            sql.addSelectColumn(col);
            DataObject dobj = DataAccess.get(sql);
            Iterator confIter = dobj.getRows("Collectors");
            while (confIter.hasNext()) {
                Row colPropRow = (Row) confIter.next();
                collectorIDs.add(String.valueOf(colPropRow.get("START_ID")));
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "CommonDBChecks.getFWACollectorIDs() :: Exception occurred while fetching the FWA Collector IDs  ", e);
        }
        return collectorIDs;
    }
}
