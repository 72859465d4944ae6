/*
 * Applies and reverts a product patch on top of DefaultPostProcessor. preInstall loads the
 * migration status file, records the previous build number and sets the server role. installPatch
 * then migrates conf files and, only when database changes are allowed, runs the superclass
 * install, the database migration and a chain of data migrations, each gated on the previous build
 * being below a threshold. Wrapper, FIPS and database-params conf edits follow on both branches.
 * postInstall writes marker and table-list files, while preRevert and revertPatch recompute the
 * build number and undo database, FIPS and conf changes.
 */
package com.adventnet.me.opmanager.operations.server;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.DataDictionary;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.parser.DataDictionaryParser;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.appmanager.AppManagerAuthUtil;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.me.opmanager.operations.server.ppmaudit.PPMAuditUtil;
import com.adventnet.me.opmanager.operations.util.FwaMigrationHandler;
import com.adventnet.me.opmanager.operations.util.OpmPostInvocationUtil;
import com.adventnet.me.opmanager.operations.util.PostInvocationUtil;
import com.adventnet.me.opmanager.server.util.ExePpmCommonUtil;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.handler.TPIStartupHandler;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.tools.confchanges.ProcessorBasedMigration;
import com.adventnet.netutils.fw.OpUtilsPostProcessor;
import com.adventnet.nms.poll.DataCollectionThreadManagerUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.DefaultPostProcessor;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.UpdateManagerUtil;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.tools.update.installer.ConsoleOut;
import com.adventnet.tools.update.installer.UpdateManager;
import com.calvodex.opmanager.fault.util.FaultSettingsHandler;
import com.zoho.cp.TxMgr;
import com.zoho.framework.utils.OSCheckUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * The installer must call preInstall before installPatch, and preRevert before revertPatch,
 * because those are the only places buildNumber is assigned; if it were left at its int default of
 * 0, every buildNumber < N check below would be true and every gated step would run.
 */
public class OpmPatchPostProcessor extends DefaultPostProcessor {

    private static final Logger LOGGER = Logger.getLogger(OpmPatchPostProcessor.class.getName());

    /**
     * Previous build of the installation. A step guarded by buildNumber < N runs only when the
     * installation predates build N. For example, 128400 runs the steps for 128401 and 128455 but
     * skips the one for 128398.
     */
    private int buildNumber;

    private static String mode = null;

    /**
     * Computed once at class load from os.name, lower-cased and tested for "windows". It decides
     * whether the systemd conf is deleted and whether JREMigration.sh gets its permission change,
     * and it is passed on to the FWA and NFA handlers.
     */
    private static boolean isWindows = System.getProperty("os.name").trim().toLowerCase(Locale.ENGLISH).indexOf("windows") >= 0;

    /**
     * Static status record shared by the install and revert phases. It is loaded from
     * Patch/PPMMigrationStatus.properties in preInstall, then given start and completion times and
     * a Status of SUCCESS (install) or FAILURE (revert).
     */
    private static Properties migrationProps;

    /**
     * Set by setPatchDir at the start of installPatch as home/Patch/patchversion/context/ with a
     * trailing separator.
     */
    private static String patchDir = null;

    /**
     * One threshold shared by install and revert: installPatch migrates FIPS files and revertPatch
     * restores them only for installations below this build, so both sides agree on whether a
     * backup was made.
     */
    private int fipsFileMigratedVersion = 128452;

    private static final String TPI_CISYNC_REPORT_TABLE = "TPICISYNCREPORT";

    /**
     * getTPIID passes these two product names in a single criteria against
     * TPISettings.PRODUCTNAME.
     */
    private static final String SDP_PRODUCT_NAME = "SDPRESTAPI";

    private static final String SDP_MSP_PRODUCT_NAME = "SDPMSPRESTAPI";

    static {
        // Created at class load so the object is never null. If the status file is missing, the
        // load fails quietly and preInstall can still set keys on an empty object.
        migrationProps = new Properties();
    }

    @Override
    protected boolean initMickeyAndApplyMedataDDChanges() throws Exception {
        // Boolean.getBoolean reads a system property, so unless isAllowDBChanges is set to true,
        // META_DD_XML_CHANGES_DONE is set to true before the superclass initialisation below reads
        // system state.
        if(!Boolean.getBoolean("isAllowDBChanges")){
            LOGGER.log(Level.INFO,"Going to set the system property META_DD_XML_CHANGES_DONE to true.");
            System.setProperty("META_DD_XML_CHANGES_DONE","true");
        }

        return super.initMickeyAndApplyMedataDDChanges();
    }


    @Override
    public int preInstall(Properties p) throws Exception {

        LOGGER.log(Level.INFO,"Entering Into :: OpmPatchPostProcessor :: preInstall");
        // The status file is loaded before the start time is set. A later load would replace
        // PostProcessStartedAt with any value of that key already in the file.
        loadPPMMigrationProperties();
        // Receives the patch properties because their patchversion and context locate the patch
        // folder that isValidUmask checks, through checkAndUpdatePatchPermission, on the
        // bundled-database path.
        doUmaskChangesforPGMigration(p);
        
        // The pattern uses a 12-hour clock with an AM/PM marker, formatted in the JVM's default
        // locale; installPatch formats the completion time the same way.
        SimpleDateFormat sf = new SimpleDateFormat("dd MMM yyyy hh:mm:ss aaa");
        String postStartTime = sf.format(new Date());
        LOGGER.log(Level.INFO,"OpmPatchPostProcessor :: PreInstall started at : " + postStartTime);
        migrationProps.setProperty("PostProcessStartedAt", postStartTime);
        mode = p.getProperty("mode");

        // preRevert sets the same JAVAHOME and skipOpmPreProcessor properties, so both the install
        // and revert paths start from the same system-property state.
        System.setProperty("JAVAHOME", "dummy");
        System.setProperty("skipOpmPreProcessor", "true");

        // The sub-product name is published as a system property only when the lookup returns one;
        // otherwise any existing value of that property is left unchanged.
        final String subProductName = UpdateManager.getSubProductName("conf");

        if (subProductName != null) {
            System.setProperty("subProductName", subProductName);
        }
        LOGGER.log(Level.INFO,"OpmPatchPostProcessor Properties ::::" + p);

        final String patchVersion = p.getProperty("patchversion");
        final String context = p.getProperty("context", "BE");
        // buildNumber must be set here, because allowDBChanges and every gated step in
        // installPatch read it. The context property defaults to BE when the installer does not
        // supply it.
        buildNumber = PostInvocationUtil.getInstance().getPreviousBuildNumber(context, patchVersion);
        LOGGER.log(Level.INFO,"OpmPatchPostProcessor buildNumber ::::" + buildNumber );
        try {
            // ProcessorBasedMigration is called with all-null arguments. Its failure is printed to
            // stderr and does not stop preInstall.
            new ProcessorBasedMigration().updateChanges(null, null, null, null);
        } catch (final Exception e1) {
            e1.printStackTrace();
        }
        OpmPostInvocationUtil.getInstance().removeUnWatedFiles(new File(PureUtils.rootDir));
        // Must run before installPatch: installPostPostProcessChanges, checkAndUpdatePollingconf
        // and updateHeapSizeInWrapperConf all branch on NmsUtil.getServerRole().
        initializeServerRole();
        return super.preInstall(p);
    }


    private void loadPPMMigrationProperties(){
        FileInputStream fis = null;
        try{
            final String propFilePath = PureUtils.rootDir + File.separator +"Patch" + File.separator +"PPMMigrationStatus.properties";
            File propsFile = new File(propFilePath);
            fis = new FileInputStream(propsFile);
            migrationProps.load(fis);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(fis != null){
                try{
                    fis.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }



    private void initializeServerRole() {
        // The serverRole value is compared exactly against two class names. The probe class gives
        // role 2 and the central class gives role 1. Any other value, including a missing key
        // (getProperty returns null), gives role 0.
        Properties p = NmsUtil.loadInterfacesList();
        String serverRoleImpl = p.getProperty("serverRole");
        if ("com.me.opmanager.extranet.remote.operations.probe.InitializeProbe".equals(serverRoleImpl)) {
            LOGGER.info("OpmPatchPostProcessor ServerRole :::: OpManager Probe");
            NmsUtil.setServerRole(2);
        } else if ("com.me.opmanager.extranet.remote.operations.server.noc.InitializeCentral".equals(serverRoleImpl)) {
            LOGGER.info("OpmPatchPostProcessor ServerRole :::: OpManager Central");
            NmsUtil.setServerRole(1);
        } else {
            LOGGER.info("OpmPatchPostProcessor ServerRole :::: OpManager StandAlone");
            NmsUtil.setServerRole(0);
        }
    }

    @Override
    public void installPatch(final Properties p) throws Exception {
        // Conf migration runs before the database decision is acted on, so conf files are migrated
        // even when database changes turn out not to be allowed.
        PPMAuditUtil.getInstance().addPPMAudit("confChanges - Going to start");
        final String edition = System.getProperty("proType", "");
        final Properties serverProperties = new Properties();
        // The returned flag selects the branch below: either the full database path, or only a
        // ServerStatus update. The literal 1 and buildNumber are passed straight through.
        boolean allowDBChanes = PostInvocationUtil.getInstance().allowDBChanges(1, buildNumber, serverProperties);

        setPatchDir(p);
        //copying conf-files xml file
        copyConfFileXML();
        // The copy of conf-files.xml into the backup directory, made just above, is taken before
        // ConfFileChanges runs, so the backup holds the file as it was before migration.
        doConfMigration(p);
        PPMAuditUtil.getInstance().addPPMAudit("confChanges - Completed successfully");

        LOGGER.log(Level.INFO,"allowDBChanes : " + allowDBChanes);
        // Published as strings, for example "true" and "2" for an allowed probe, so code that
        // later reads these system properties sees both the database decision and the server role.
        // They are set before addPermissionInInitPgsql and the database branch.
        System.setProperty("allowDBChangesForPGMigrate", String.valueOf(allowDBChanes));
        System.setProperty("serverRoleForPGMigrate", String.valueOf(NmsUtil.getServerRole()));
        addPermissionInInitPgsql();
        if (allowDBChanes) {
            // Tables are deleted and FWA pre-install entries added before the superclass install,
            // so that install runs against that prepared state.
            OpmPostInvocationUtil.getInstance().deleteTables();
            //initiating FWAMigrationHandler to add entries before installation.
            FwaMigrationHandler.getInstance().installChanges(p);
            PPMAuditUtil.getInstance().addPPMAudit("MickeyLite dataDictionary changes - Going to start");
            PPMAuditUtil.getInstance().addPPMAudit("databaseChanges - Going to start");
            // On failure the message goes to getExceptionModuleName, which only shows a contact
            // line to the user. The same exception is then rethrown, so none of the later database
            // steps, status updates or file edits in installPatch run.
            try{
                super.installPatch(p);
            }catch(Exception ex){
                String message = ex.getMessage();
                getExceptionModuleName(message,p);
                throw ex;
            }
            // Unlike most steps here, a failure in this migration is rethrown as a
            // RuntimeException and aborts installPatch. It runs only after the superclass install
            // has returned normally.
            doDataBaseMigration();
            PPMAuditUtil.getInstance().addPPMAudit("databaseChanges - Completed successfully");
            FwaMigrationHandler.getInstance().postInstallChanges(p, isWindows);
            installPostPostProcessChanges(allowDBChanes);
            OpmPostInvocationUtil.getInstance().checkDOMigrationProperties();
            SimpleDateFormat sf = new SimpleDateFormat("dd MMM yyyy hh:mm:ss aaa");
            String preEndTime = sf.format(new Date());
            LOGGER.log(Level.INFO,"OpmPatchPostProcessor :: Install Completed at : " + preEndTime);
            // The completion time and SUCCESS status are stored in migrationProps only on this
            // branch; revertPatch later sets Status to FAILURE.
            migrationProps.setProperty("PostProcessCompletedAt", preEndTime);
            migrationProps.setProperty("Status", "SUCCESS");
            updateCurrentBuildDetails(p);
            checkDBPrepopulatelist();
        } else {
            // On the branch where database changes are not allowed, only ServerStatus.STATUS is
            // set to 7. BuildDetails, the completion time and the prepopulate entry are not
            // touched.
            updateStatus(7);
        }
        // The patch entry is marked SUCCESS on both branches, including when database changes were
        // skipped.
        PPMAuditUtil.getInstance().updatePatchEntry("SUCCESS");
        OpmPostInvocationUtil.getInstance().copyAncillaryHtmlFiles();

        // os.name is read again here instead of using isWindows, with the same "windows" test.
        // Windows removes .properties files from conf/APMPlugin; other systems remove .iss files.
        final String extenstionToRemove = System.getProperty("os.name").toLowerCase().contains("windows") ? ".properties" : ".iss";
        LOGGER.log(Level.INFO,"OpmPatchPostProcessor.installPatch() :: Going to delete unwanted installer properties files from : "
                + FileConstants.CONF_DIR + "APMPlugin" + " |  Extension: " + extenstionToRemove);
        OpmPostInvocationUtil.getInstance().removeUnwatedFiles(new File(FileConstants.CONF_DIR + "APMPlugin"),extenstionToRemove);

        if(isWindows){
            File systemdConfFile = new File(PureUtils.rootDir + File.separator + "bin" + File.separator + "opmanager_systemd.conf");
            if (systemdConfFile.exists()) {
                systemdConfFile.delete();
            }
        }
        updateLicenseAgreement(p);
        // Runs on both branches, passing the previous build so the NFA handler can apply its own
        // build-gated file changes.
        NFAPatchChangesForPostProcessor.getInstance().handleFileChanges(buildNumber, isWindows);
        executeTrapChanges();
        executeWLChanges();
        updateOpmFOSPPMStatus();
        //wrapper.conf - heap size
        if(buildNumber < 128179) {
            // This and the wrapper.conf steps below sit outside the database branch, so they run
            // whenever installPatch gets this far. Each one rewrites conf/wrapper.conf and
            // conf/wrapper_linux.conf when present.
            updateHeapSizeInWrapperConf();
        }
        if(buildNumber < 128455) {
            // The three conf self-signed certificate files are deleted only for installations
            // older than build 128455.
            deleteItomSelfSignedfile();
        }
        //disable old fos
        disableOldFos();
        //remove log4j-1.2-api jar entry - wrapper.conf
        if(buildNumber < 128452) {
            updateLog4jInWrapperConf();
        }
        //metaspace max size updation in confs
        if(buildNumber < 128453) {
            updateMetaspaceMaxSizeInWrapperConf();
        }
        if(buildNumber < 128454) {
            updateConcurrentInWrapperConf();
        }
        if (buildNumber < fipsFileMigratedVersion) {
            // Uses the same threshold as revertPatch, so a revert looks for exactly the
            // fips_buildNumber_wrapper.conf backup this step creates.
            validateAndMigrateFIPSFiles();
        }
        if(buildNumber < 128524) {
            updateBackupDatabaseParamsConf();
        }
        // Temp dir cleanup properties update only for MSP/RMM probe
        if(buildNumber < 128511) {
            // context defaults to BE here, so the temp-dir cleanup property is added only when the
            // installer explicitly passes PROBE and proType is exactly OPMMSP or RMM.
            final String context = p.getProperty("context", "BE");
            if((edition.equals("OPMMSP") || edition.equals("RMM")) && context.equals("PROBE")) {
                addTempDirCleanupProp();
            }
        }
        try {
            // This is the last step. Its failure is logged and swallowed, so installPatch still
            // returns normally.
            checkAndAuditUpgradeBlock();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "OpmPatchPostProcessor.installPatch() :: "
                    + "Exception while auditing UpgradePreCheckBlocked.properties using checkAndAuditUpgradeBlock ", ex);
        }
    }

    /**
     * Deletes four trap configuration files under conf/OpManager when they exist. The boolean
     * result of File.delete is not checked, so a file that cannot be deleted simply remains.
     */
    private void executeTrapChanges() {
        try {
            File file = new File(PureUtils.rootDir + File.separator + "conf" + File.separator + "OpManager" + File.separator + "trapport.conf");
            if(file.exists()) {
                file.delete();
            }
            file = new File(PureUtils.rootDir + File.separator + "conf" + File.separator + "OpManager" + File.separator + "trap.filters");
            if(file.exists()) {
                file.delete();
            }
            file = new File(PureUtils.rootDir + File.separator + "conf" + File.separator + "OpManager" + File.separator + "trap.parsers");
            if(file.exists()) {
                file.delete();
            }
            file = new File(PureUtils.rootDir + File.separator + "conf" + File.separator + "OpManager" + File.separator + "trap.forwarder");
            if(file.exists()) {
                file.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Deletes conf/OpManager/do/WLCDiscovery.xml when present. Errors are only printed, and the
     * boolean result of delete is ignored.
     */
    private void executeWLChanges() {
        try {
            File file = new File(PureUtils.rootDir + File.separator + "conf" + File.separator + "OpManager" + File.separator + "do" + File.separator + "WLCDiscovery.xml");
            if(file.exists()) {
                file.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Generates the UPDATE statement through the database adapter's SQL generator and runs it
     * directly via RelationalAPI rather than DataAccess. No criteria is added to the query.
     * Despite the throws clause, any failure is only printed.
     */
    private void updateStatus(final int status) throws Exception {

        try {
            final UpdateQuery uq = new UpdateQueryImpl("ServerStatus");

            uq.setUpdateColumn("STATUS", status);
            final RelationalAPI rel = RelationalAPI.getInstance();
            final String updateQuery = rel.getDBAdapter().getSQLGenerator().getSQLForUpdate(uq.getTableName(),
                    uq.getUpdateColumns(), uq.getCriteria());
            rel.execute(updateQuery);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }


    private void updateLicenseAgreement(final Properties prop) {
        // Maps proType to a licence file kept under the backup directory's PreInstall/licenses.
        // For a type not listed, such as RMM or OPMMSP, sourceFile stays empty, and the copy below
        // decides on its own whether anything is copied.
        final String productType = System.getProperty("proType", "");
        LOGGER.log(Level.INFO,"Updating License Agreement");
        try {
            String sourceFile = "";
            final String destFile = "LICENSE_AGREEMENT";
            LOGGER.log(Level.INFO,"Copying new License agreement for Product Type : " + productType);
            if (productType.equals("Essential") || productType.equals("Professional") || productType.equals("Enterprise") || productType.equals("OPMPLUS") || productType.equals("Standard")) {
                sourceFile = "OPMLICENSE_AGREEMENT";
            } else if (productType.equals("FIREWALL") || productType.equals("FWADE") || productType.equals("FWASTD")) {
                sourceFile = "FWALICENSE_AGREEMENT";
            } else if (productType.equals("NFADE") || productType.equals("NETFLOW")) {
                sourceFile = "NFALICENSE_AGREEMENT";
            } else if (productType.equals("NCM") || productType.equals("NCMEE")) {
                sourceFile = "NCMLICENSE_AGREEMENT";
            } else if (productType.equals("OPUTILS")) {
                sourceFile = "OpUtilsLICENSE_AGREEMENT";
            }else if (productType.equals("OPMPLUSEnterprise")) {
                sourceFile = "OPMPLUSEE_LICENSE_AGREEMENT";
            }
            // Source and destination are built differently: the destination is rootDir followed
            // directly by LICENSE_AGREEMENT, with no separator in between. copyFile overwrites an
            // existing destination.
            copyFile(new File(UpdateManagerUtil.getBackUpDir() + File.separator + "PreInstall" + File.separator + "licenses" + File.separator + sourceFile), new File(PureUtils.rootDir + destFile));
        } catch (final Exception ex) {
            LOGGER.log(Level.FINE,"Exception occured while updating license agreement", ex.getMessage());
        }
    }

    /**
     * Keeps a single BuildDetails row. It adds one with CURRENT_BUILD_VERSION when the table is
     * empty, otherwise it updates the first row returned. Errors are printed and do not stop
     * installPatch.
     */
    private void updateCurrentBuildDetails(final Properties p) {
        try {
            final SelectQuery selectQuery = new SelectQueryImpl(new Table("BuildDetails"));
            selectQuery.addSelectColumn(new Column("BuildDetails", "*"));
            // This local shadows the buildNumber field: it holds the current (new) build from
            // PostInvocationUtil, not the previous build used by the gated steps.
            final Long buildNumber = (long) PostInvocationUtil.getInstance().getCurrentBuildNumber();
            final DataObject dObject = DataAccess.get(selectQuery);
            if (dObject.isEmpty()) {
                final DataObject dataObj = DataAccess.constructDataObject();
                final Row row = new Row("BuildDetails");
                row.set("CURRENT_BUILD_VERSION", buildNumber);
                dataObj.addRow(row);
                DataAccess.add(dataObj);
            } else {
                // getRow returns the first BuildDetails row, so if several exist only that one is
                // updated.
                final Row row = dObject.getRow("BuildDetails");
                row.set("CURRENT_BUILD_VERSION", buildNumber);
                dObject.updateRow(row);
                DataAccess.update(dObject);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the data migrations in source order, which is not sorted by threshold: for example, the
     * 128453 step runs before the 128183 one. An installation at 128300 runs every step whose
     * threshold is above 128300. Exceptions from unwrapped steps propagate and abort installPatch,
     * so later steps would not run.
     */
    private void installPostPostProcessChanges(final boolean allowDBChanes) throws Exception {
         final NFAPatchChangesForPostProcessor nfaPatchChanges = NFAPatchChangesForPostProcessor.getInstance();
         LOGGER.log(Level.SEVERE, "Build number in installPostPostProcessChanges : " + buildNumber);
         // The three tray-icon installs and handleUIPagesChanges run on every patch, whatever the
         // previous build.
         nfaPatchChanges.installTrayIcon();
         OpUtilsPostProcessor.getInstance().installOpUtilsTrayIcon();
         NCMPatchPostProcess.getInstance().installTrayIcon();

        // UIPages is synchronised with UIPages.xml on every patch. Its exceptions are not caught,
        // so a parse or update failure ends this method.
        handleUIPagesChanges();
        if(buildNumber < 128151) {
            nfaPatchChanges.addSysPropEntry();
         }
        // the NCM devices' data moved from the old device tables onto NCMResource, with the stored device queries that
        // name them; NCMPatchPostProcess holds it before its step of build 128165, so it came no later than that build
        if(buildNumber < 128165) {
            NCMPatchPostProcess.getInstance().removeNMSNGDependencyInAddDevice();
        }
        // For probes (role 2), updateNCMEEStartupData is also called under the 128249 and 128347
        // gates, so a probe older than 128165 runs it three times in one patch.
        if(buildNumber < 128165 && NmsUtil.getServerRole() == 2){
            NCMPatchPostProcess.getInstance().updateNCMEEStartupData();
        }
        // The literal is the receiver of equalsIgnoreCase, so a missing proType simply fails the
        // check, and any case of OPMMSP matches.
        if(buildNumber < 128166 && "OPMMSP".equalsIgnoreCase(System.getProperty("proType"))){
            nfaPatchChanges.enableNFAModule();
            nfaPatchChanges.addDPIAndSensorTablesToProbeBackupConfig();
        }

        if(buildNumber < 128168) {
           OpUtilsPostProcessor.getInstance().deleteDuplicateMibs();
        }

        if(buildNumber < 128181) {
            nfaPatchChanges.updateNPSBuildNo("2009");
        }

        if(buildNumber < 128453) {
            LOGGER.log(Level.SEVERE, "Reopen Days Migration Case");
            // NCM and NCMEE editions skip the ticket-table update; every other proType value runs
            // it.
            String productType = System.getProperty("proType");
            LOGGER.log(Level.SEVERE, "Reopen Days Migration Case ---> Product Type : "+productType);
            if((!productType.equals("NCM") && !productType.equals("NCMEE"))) {
                LOGGER.log(Level.SEVERE, "Reopen Days Migration Case ---> Started : "+productType);
                TPIStartupHandler.updateProcessTicketTable();
                LOGGER.log(Level.SEVERE, "Reopen Days Migration Case ---> Completed Successfully : "+productType);
            }
        }

        if(buildNumber < 128183) {
            NCMPatchPostProcess.getInstance().updateAlarmEntityWithSpace();
         }

        if(buildNumber < 128235) {
            // populateFaultSettingsTable and populateSeverityColors add rows without checking for
            // existing ones, so the build gates are what keep them from running on every patch.
            populateFaultSettingsTable();
        }

        if(buildNumber < 128346) {
            populateSeverityColors();
        }

        if (buildNumber < 128249) {
            NCMPatchPostProcess.getInstance().addMultiConfigTemplates();
            NCMPatchPostProcess.getInstance().updateConfigSizeForExistingVersions();
            NCMPatchPostProcess.getInstance().addPropForFVAlarmsAutoClear();
            if (NmsUtil.getServerRole() == 2) {
                NCMPatchPostProcess.getInstance().updateNCMEEStartupData();
            }
        }
        if(buildNumber < 128345){
            updateAlarmsOneProps();
        }
        if(buildNumber < 128319){
            nfaPatchChanges.updateNPSBuildNo("2101");
            nfaPatchChanges.addNWInterfaceProbeBackupConfig();
            nfaPatchChanges.populateCollBackupConfig();
            nfaPatchChanges.addCloudUpdateSchedule();
        }
        if(buildNumber < 128398){
           // The polling.conf check applies only to probes of the Enterprise or OPMPLUSEnterprise
           // types; see checkAndUpdatePollingconf.
           checkAndUpdatePollingconf();
        }

        if(buildNumber < 128330) {
            // Both calls handle their own exceptions internally. The surrounding try also keeps
            // any other failure here from aborting the steps that follow.
            try{
                LOGGER.log(Level.SEVERE,"OpmPatchPostProcessor going to migrate assetidmoidmap to tpicisyncreport table. Build Number :: ",buildNumber);
                migrateAssetDetailsToReportsTable();
                LOGGER.log(Level.SEVERE,"OpmPatchPostProcessor details migrated from assetidmoidmap to tpicisyncreport table successfully.");

                LOGGER.log(Level.SEVERE,"OpmPatchPostProcessor Adding METrack usage for Log360 on freshStart started");
                addMETrackUsageForLog360();
                LOGGER.log(Level.SEVERE,"OpmPatchPostProcessor Adding METrack usage for Log360 on freshStart ended");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (buildNumber < 128331) {
           NCMPatchPostProcess.getInstance().updateNCMFvSchema1_3Data();
           NCMPatchPostProcess.getInstance().populateCISPoliciesV2();
           NCMPatchPostProcess.getInstance().addPropForGenericNoLoggingCmdUpdate();
        }

        if (buildNumber < 128333){
           nfaPatchChanges.updateDefaultRebrandProductName();
           nfaPatchChanges.updateAutonomousSystem();
           nfaPatchChanges.addDeviceOptionToWidget();
        }

        if (buildNumber < 128401) {
            // Turns automatic thread management off globally first, then for every protocol
            // individually.
            DataCollectionThreadManagerUtil.enableAutoThreadManagement(false);
            DataCollectionThreadManagerUtil.disableAutoThreadManagementForAllProtocols();
         }

        if (buildNumber < 128347) {
            NCMPatchPostProcess.getInstance().addPropForCurrentConfigSearch();
            NCMPatchPostProcess.getInstance().clearNCMOperAuditForSuccessfulBackup();
            if (NmsUtil.getServerRole() == 2) {
                NCMPatchPostProcess.getInstance().updateNCMEEStartupData();
            }
        }
        // Runs on every patch, outside any build gate.
        nfaPatchChanges.updateBuildNumberInNFAEECentralForInternalCollector();

        if (buildNumber < 128400) {
            nfaPatchChanges.addDeviceVendorUpdateSchedule();
            File modelConfigFile = new File(PureUtils.rootDir + File.separator + "conf" + File.separator + "netflow" + File.separator + "ModelConfiguration.properties");
            if (modelConfigFile.exists()){
                modelConfigFile.delete();
            }
            nfaPatchChanges.updateNPSBuildNo("2102");
        }
        if (buildNumber < 128455) {
            OpUtilsPostProcessor.getInstance().upgradeNmap();
        }
        if (buildNumber < 128454) {
            nfaPatchChanges.updateNPSBuildNo("2103");
            nfaPatchChanges.deleteVWData();
            nfaPatchChanges.cleanWAASMetaTable("WAAS_MetaTable");
        }
        if (buildNumber < 128457) {
            NCMPatchPostProcess.getInstance().updateFvDashWidgetData();
        }
        if(buildNumber < 128509){
            nfaPatchChanges.updateOIDFormatInSNMPScanStatusTable();
         }
        if(buildNumber < 128510){
            OpUtilsPostProcessor.getInstance().updateExistingADDomainStatusEntries();
        }

        if(buildNumber < 128511){
            // The NFA identifier steps run in this fixed order: id-gen cleanup, config cleanup,
            // table backup, orphan id cleanup, then ID migration, the property and central tables,
            // and finally data table migration.
            nfaPatchChanges.idGenTableCleanUp();
            nfaPatchChanges.cleanUpNFAEEConfigFiles();
            nfaPatchChanges.copyTablesIntoBackup();
            nfaPatchChanges.cleanupOrphanIdsFromIDGenTable();
            nfaPatchChanges.startNFAIDMigration();
            nfaPatchChanges.addNFADEProperty();
            nfaPatchChanges.addAndUpdateNFACentralTables();
            nfaPatchChanges.handleDataTableMigration();
        }
        if (buildNumber < 128522) {
          NCMPatchPostProcess.getInstance().updateNewColumnsForConfiglet();
        }
    }

    @Override
    public void postInstall(final Properties p, final int returnVal) throws Exception {
        // Runs first so the tables recorded by OpmPostInvocationUtil during the install are
        // written to Patch/NewlyCreatedTables.properties. The probe tray icon is then checked and
        // renamed before it is started and managed.
        newlyCreatedTables();
        OpmPostInvocationUtil.getInstance().checkAndRenameProbeTrayIcon();
        OpmPostInvocationUtil.getInstance().trayIcon("start");
        OpmPostInvocationUtil.getInstance().manageTrayIcons();
        // The marker is rootDir directly followed by ppm-applied.txt. createNewFile returns false
        // without error when the file already exists, and that result is ignored.
        final File ppmApplied = new File(PureUtils.rootDir + "ppm-applied.txt");
        ppmApplied.createNewFile();
        updateTablePopulationCheck();
        // JREMigration.sh under bin gets its permission change only on non-Windows systems, as
        // decided by the class-load isWindows flag.
        if (!isWindows) {
            OpmPostInvocationUtil.getInstance().changeFilePermission(PureUtils.rootDir + File.separator + "bin", "JREMigration.sh");
        }
        apmUpgradeSuggestion();
        // The superclass postInstall runs after the local work; the upgrade files are copied only
        // after it returns.
        super.postInstall(p, returnVal);
        ExePpmCommonUtil.getInstance().copyUpgradeFiles();
     }


    /**
     * Only for probes (role 2) whose proType is Enterprise or OPMPLUSEnterprise. Wherever the WMI
     * PROTOCOL line is not directly preceded by the EE_SM_POLL line, that line is inserted above
     * it. For example, lines [A, WMI] become [A, EE_SM_POLL, WMI], while [EE_SM_POLL, WMI] are
     * left as they are.
     */
    private void checkAndUpdatePollingconf() {
        final String productType = System.getProperty("proType", "");
        LOGGER.log(Level.INFO,"Entering into checkAndUpdatePollingconf with proType :::: " + productType);
        if(((NmsUtil.getServerRole() == 2)) && (productType.equals("Enterprise") || productType.equals("OPMPLUSEnterprise"))) {
            final Path path = Paths.get(System.getProperty("server.dir") + File.separator + "conf" + File.separator + "OpManager"
                                                                   + File.separator + "polling.conf");
            final List<String> lines = new ArrayList<>();
            String line;
            boolean isupdated = false;
            try(BufferedReader br = new BufferedReader(new FileReader(path.toFile()))) {
                String prevLine = null;
                while ((line = br.readLine()) != null) {
                    // Comparisons are exact and untrimmed, so indentation or trailing spaces stop
                    // a match. A WMI line on the first line is never handled, because prevLine is
                    // still null there.
                    if((prevLine != null) && (line.equals("<PROTOCOL WMI=\"com.adventnet.me.opmanager.server.hostresource.WMIProvider\"/>")) 
                            && !prevLine.equals("<PROTOCOL EE_SM_POLL=\"com.me.opmanager.extranet.remote.communication.fw.EESelfMonitoringProvider\"/>")) {
                        LOGGER.log(Level.INFO,"EE_SM_POLL is missing, going to an new entry");
                        lines.add("<PROTOCOL EE_SM_POLL=\"com.me.opmanager.extranet.remote.communication.fw.EESelfMonitoringProvider\"/>");
                        lines.add(line);
                        isupdated = true;
                    } else {
                        lines.add(line);
                    }
                    prevLine = line;
                }
                // Files.write truncates polling.conf and writes UTF-8 with the platform line
                // separator, even when nothing changed. It runs while the reader is still open,
                // after all lines have been read.
                Files.write(path, lines);
                if(isupdated) {
                    LOGGER.log(Level.INFO,"Successfully updated polling.conf, Exiting the checkAndUpdatePollingconf");
                } else {
                    LOGGER.log(Level.INFO,"Exiting the checkAndUpdatePollingconf, Since No changes required");
                }
            } catch(final IOException e) {
                LOGGER.log(Level.SEVERE,"Unable to update the polling.conf :: ",e);
            }
        } else {
            LOGGER.log(Level.INFO,"Exiting the checkAndUpdatePollingconf, due to proType not Matched :::: " + productType);
        }
    }

    /**
     * Copies conf/OpManager/conf-files.xml to the same relative path under the backup directory,
     * both joined beneath server.dir. Failures are printed and the install continues.
     */
    private void copyConfFileXML(){
        try{
            String serverDir = System.getProperty("server.dir");
            String srcPath = serverDir + File.separator +"conf" + File.separator + "OpManager" + File.separator+"conf-files.xml";
            String destPath = serverDir + File.separator + UpdateManagerUtil.getBackUpDir() + File.separator +"conf" + File.separator + "OpManager" + File.separator+"conf-files.xml";
            OpmPostInvocationUtil.getInstance().copyFile(srcPath,destPath, true);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Works on a clone, so the caller's properties keep their mode for later use, such as in
     * getExceptionModuleName. Failures are printed and do not stop installPatch.
     */
    private void doConfMigration(final Properties props) {
        try {
            final Properties prp = (Properties) props.clone();
            // The mode is forced to "false" only when the property is present: mode=true reaches
            // ConfFileChanges as false, and an absent mode stays absent.
            if (prp.getProperty("mode") != null) {
                prp.setProperty("mode", "false");
            }
            LOGGER.log(Level.INFO,"ConfMigration Properties ::::" + props);
            new ConfFileChanges().updateChanges(buildNumber, prp);
        } catch (final Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Reads databasename from conf/database_params.conf under the canonical root and passes it
     * lower-cased, then trimmed. For example, " PostgreSQL " becomes "postgresql".
     */
    private void doDataBaseMigration() {
        try {
            final File rootDir = new File(PureUtils.rootDir);
            final Properties dbProps = getConfigurationProps(rootDir.getCanonicalPath() + File.separator + "conf" + File.separator + "database_params.conf");
            final String dbType = (String) dbProps.get("databasename");

            // A missing databasename, or an unreadable file that makes the properties null, throws
            // here and fails the install.
            new DatabaseMigration().updateChanges(buildNumber, dbType.toLowerCase().trim());
        } catch (final Exception x) {
            x.printStackTrace();
            // The failure is wrapped and rethrown, which, unlike the conf migration, aborts
            // installPatch.
            throw new RuntimeException(x);
        }
    }

    @Override
    public void revertPatch(final Properties p) throws Exception {
        migrationProps.setProperty("Status", "FAILURE");
        PPMAuditUtil.getInstance().updatePatchEntry("FAILURE");
        // Gated on the build number recomputed in preRevert. checkAndRevertFIPSFiles also returns
        // early when no matching backup exists.
        if (buildNumber < fipsFileMigratedVersion) {
            checkAndRevertFIPSFiles();
        }
        // Reads the isAllowDBChanges system property, not the allowDBChanges result used in
        // installPatch. The order is database revert, table deletion, FWA revert, superclass
        // revert, then the post-process revert.
        if(Boolean.getBoolean("isAllowDBChanges")){
            ((TxMgr)DataAccess.getTransactionManager()).setTransactionTimeout(600000);
            LOGGER.log(Level.INFO,"The transaction timeout is increased to 600000 seconds for both transaction global and current");
            revertDataBaseMigration();
            OpmPostInvocationUtil.getInstance().deleteTables();
            FwaMigrationHandler.getInstance().revertChanges(p);
            super.revertPatch(p);
            revertPostPostProcessChanges();
       }
        // Conf changes are reverted on every path, after the database branch.
        revertConfMigration(p);
    }

    private void revertPostPostProcessChanges() throws Exception {
        NFAPatchChangesForPostProcessor.getInstance();
    }

    /**
     * Mirrors doConfMigration: it works on a clone with mode forced to "false" when present, and
     * only prints failures.
     */
    private void revertConfMigration(final Properties props) {
        try {
            final Properties prp = (Properties) props.clone();
            if (prp.getProperty("mode") != null) {
                prp.setProperty("mode", "false");
            }
            LOGGER.log(Level.INFO,"RevertConfMigration Properties ::::" + props);
            new ConfFileChanges().revertChanges(buildNumber, prp);
        } catch (final Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Unlike doDataBaseMigration, every failure here, including a missing databasename, is only
     * printed, so revertPatch goes on to the remaining steps.
     */
    private void revertDataBaseMigration() {
        try {
            final File rootDir = new File(PureUtils.rootDir);
            final Properties dbProps = getConfigurationProps(rootDir.getCanonicalPath() + File.separator + "conf" + File.separator + "database_params.conf");
            final String dbType = (String) dbProps.get("databasename");

            new DatabaseMigration().revertChanges(buildNumber, dbType.toLowerCase().trim());
        } catch (final Exception x) {
            x.printStackTrace();
        }
    }

    @Override
    public int preRevert(Properties p) {
        try {
            PersistenceInitializer.loadPersistenceConfigurations();
            PersistenceInitializer.loadDBParams();
            redirectOutErrLog();

            System.setProperty("JAVAHOME", "dummy");
            final String context = p.getProperty("context", "BE");
            buildNumber = PostInvocationUtil.getInstance().getPreviousBuildNumber(context, p.getProperty("patchversion"));
            System.setProperty("skipOpmPreProcessor", "true");
            return super.preRevert(p);
        } catch (Exception ex) {
            ex.printStackTrace();
            LOGGER.log(Level.INFO,"Error while reverting");
        }
        return 1;
    }

    @SuppressWarnings( value = "UseOfSystemOutOrSystemErr")
    private void redirectOutErrLog() {

        // Each stream gets its own LoggingOutputStream at INFO with autoflush. After preRevert,
        // the printStackTrace calls in this class go to the log instead of the console.
        final LoggingOutputStream los = new LoggingOutputStream(LOGGER, Level.INFO);
        System.setOut(new PrintStream(los, true));

        final LoggingOutputStream los1 = new LoggingOutputStream(LOGGER, Level.INFO);
        System.setErr(new PrintStream(los1, true));
    }

    /**
     * Returns null, not an empty Properties, when the file cannot be opened, because prop is
     * created only after the stream opens. If loading fails partway, the partly filled object is
     * returned.
     */
    private Properties getConfigurationProps(final String confFile) {
        Properties prop = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(confFile));
            prop = new Properties();
            prop.load(fis);
        } catch (final Exception e) {
            LOGGER.log(Level.INFO,"Failed to read the {0} file...{1}", new Object[] { confFile, e.getMessage() });
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (final Exception ex) {
            }
        }
        return prop;
    }

    /**
     * Copies only the keys present in conf/alarmsone.properties into an alarmsone TPISettings and
     * stores it through TPIDao. A missing file is logged, nothing is stored, and the file check in
     * finally finds no result.
     */
    private void updateAlarmsOneProps() {
        Properties aoProps = null;
        FileInputStream fis = null;
        TPISettings updatedSettings = null;
        try {
            LOGGER.log(Level.INFO,"AO | OpmPatchPostProcessor | updateAlarmsOneProps() started");
            fis = new FileInputStream(new File(FileConstants.CONF_DIR + "alarmsone.properties"));
            aoProps = new Properties();
            aoProps.load(fis);
            TPISettings aoSettings = new TPISettings("alarmsone");

            if(aoProps.containsKey("AO_APPKEY")){
                aoSettings.setPassword(aoProps.getProperty("AO_APPKEY"));
            }
            if(aoProps.containsKey("AO_APIKEY")){
                aoSettings.setApikey(aoProps.getProperty("AO_APIKEY"));
            }
            if(aoProps.containsKey("AO_USER_EMAIL")){
                aoSettings.setUserName(aoProps.getProperty("AO_USER_EMAIL"));
            }
            // AO_STATUS becomes 1 only for "true" in any case; any other value, such as "yes",
            // becomes 0. When the key is absent the status is left unset.
            if(aoProps.containsKey("AO_STATUS")){
                if(aoProps.getProperty("AO_STATUS").equalsIgnoreCase("TRUE")){
                    aoSettings.setStatus(1);
                }
                else{
                    aoSettings.setStatus(0);
                }
            }
            if(aoProps.containsKey("SYNC_STATUS")){
                aoSettings.setAsset_permission(aoProps.getProperty("SYNC_STATUS"));
            }
            updatedSettings = TPIDao.getInstance().addTPIService(aoSettings);

        } catch (final Exception e) {
            LOGGER.log(Level.INFO,"AO | OpmPatchPostProcessor | Failed to read the alarmsone.properties file...{0}", new Object[] { e.getMessage() });
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                // The properties file is deleted only when addTPIService returned settings named
                // alarmsone, so a failed store leaves the file in place.
                if(updatedSettings != null && updatedSettings.getProductName().equalsIgnoreCase("alarmsone")){
                    new File(FileConstants.CONF_DIR + "alarmsone.properties").delete();
                    LOGGER.log(Level.INFO,"AO| OpmPatchPostProcessor | alarmsOne file updated in DB");
                }
                LOGGER.log(Level.INFO,"AO | OpmPatchPostProcessor | updateAlarmsOneProps() ended");
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Overwrites an existing destination. A missing source is only logged, and any I/O error is
     * printed rather than thrown.
     */
    private void copyFile(final File sourcePath, final File destPath) {
        try {
            LOGGER.log(Level.INFO,"Src File Path : " + sourcePath + " Destination File Path : " + destPath);
            if (sourcePath.exists()) {
                LOGGER.log(Level.INFO,"Copying files from " + sourcePath + " to " + destPath);
                Files.copy(sourcePath.toPath(), destPath.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                LOGGER.log(Level.INFO,sourcePath + " does not exists");
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tries message patterns in order and stops once one yields a name, which sets flag to 1. The
     * name is mapped to a module and then to a contact. When either lookup fails, the generic
     * "support." text is shown instead. Any exception here is printed and no message is shown.
     */
    private void getExceptionModuleName(final String message, final Properties p)   {
        try{
            String tableName = null;
            String substring = "";
            int flag = 0;
            // The first check is a whole-message match without DOTALL, so a message that spans
            // lines fails it. The find then keeps the last spaced token: "bad [Foo.BAR] value"
            // gives Foo. When no spaced token is found, flag stays 0.
            if(Pattern.matches("^(.*\\[[a-zA-Z]*.[a-zA-Z]*\\].*)$",message)) {
                final Pattern pattern = Pattern.compile(" \\[([a-zA-Z_0-9]+)\\.([a-zA-Z_0-9]+)\\] ");
                final Matcher match = pattern.matcher(message);
                while (match.find()) {
                    tableName = match.group(1);
                    flag = 1;
                }
            }

            // The name is the text after "Table with name " up to the first whitespace. For
            // example, "Table with name Foo does not exist" gives Foo. The loop keeps the last
            // occurrence.
            if(flag == 0 && Pattern.matches("(.*)(Table with name )(.+?)(\\s)(.*)",message)) {
                final Pattern pattern = Pattern.compile("((Table with name )(.+?)(\\s))");
                final Matcher match = pattern.matcher(message);
                while (match.find()) {
                    tableName = match.group(3);
                    flag = 1;
                }
            }

            if(flag == 0 && Pattern.matches("(ERROR: )(cannot drop constraint |constraint \")(.+?)((.|\\n)*)",message)) {
                // Handles the two forms of constraint error and takes the table from group 7. For
                // example, "ERROR: cannot drop constraint foo_pk on table foo because ..." gives
                // foo, which getTableNameFromDD turns into its data-dictionary spelling.
                final Pattern pattern = Pattern.compile("(ERROR: )(cannot drop constraint |constraint \")(.+?)(_)(.*)(on table |\" of relation \")(.+?)( because|\" does)((.|\\n)*)");
                final Matcher match = pattern.matcher(message);
                if (match.find()) {
                    tableName = match.group(7);
                    tableName = getTableNameFromDD(tableName);
                    flag = 1;
                }
            }

            // An XML closing tag supplies the name: "... </Foo> ..." gives Foo. The whole-message
            // check needs a single line.
            if(flag == 0 && Pattern.matches("(.*)(</)(.+?)(>)(.*)",message)) {
                final Pattern pat = Pattern.compile("(</)(.+?)(>)");
                final Matcher mat = pat.matcher(message);
                if(mat.find()){
                    tableName = mat.group(2);
                    flag = 1;
                }
            }

            // Falls back to the first opening tag followed by whitespace: "unexpected <Foo
            // attr=1>" gives Foo.
            if(flag == 0 && Pattern.matches("(.*)(<)(.*)(\\s)(.*\\R)*",message)) {
                final Pattern pat = Pattern.compile("(<)(.+?)(\\s)");
                final Matcher mat = pat.matcher(message);
                if(mat.find()){
                    tableName = mat.group(2);
                    flag = 1;
                }
            }
            // A parser message such as Element type "Foo" must be followed by ... gives Foo.
            if(flag == 0 && Pattern.matches("(.*)(Element type \")(.+?)(\")(.*)",message)) {
                final Pattern pat = Pattern.compile("(Element type \")(.+?)(\")(.*)");
                final Matcher mat = pat.matcher(message);
                if(mat.find()){
                    tableName = mat.group(2);
                    flag = 1;
                }
            }

            // The keys are module names as returned by MetaDataUtil, and they match the module
            // folders searched by getTableNameFromDD, plus one MSP variant. A module that is not
            // listed gets the generic text.
            final HashMap<String,String> supportMail = new HashMap<String,String>();
            supportMail.put("FirewallAnalyzer","fwanalyzer-support@support.example");
            supportMail.put("ncm","ncm-support@support.example");
            supportMail.put("netflow","netflowanalyzer-support@support.example");
            supportMail.put("OpManager","opmanager-support@support.example");
            supportMail.put("OpManager MSP","msp-opmanager-support@support.example");
            supportMail.put("Oputils","oputils-support@support.example");

            // If no pattern matched, tableName is still null when it is passed to the module
            // lookup.
            final String moduleName = MetaDataUtil.getModuleNameOfTable(tableName);
            final  String supportMailID = supportMail.get(moduleName);

            String errorMessage = "An error has occurred while applying PPM. Kindly contact ";
            if((moduleName != null) && (supportMailID != null)){

                errorMessage += supportMailID;
                LOGGER.log(Level.INFO,"OpmPatchPostProcessor.getExceptionModuleName() - Exception occured in Module :::: "+ moduleName);
                LOGGER.log(Level.INFO,"OpmPatchPostProcessor.getExceptionModuleName() - Table with error ::: "+ tableName);
            }else{
                errorMessage += "support.";
            }
            LOGGER.log(Level.INFO,"OpmPatchPostProcessor.getExceptionModuleName() - Exception :::: " + message);

            // This local mode shadows the static field. Only a patch property of exactly "true"
            // shows a warning dialog; any other value, or none, prints to the installer console.
            final String mode = p.getProperty("mode");
            if(mode != null && mode.equals("true")){
                JOptionPane.showMessageDialog(null, errorMessage, "Alert", JOptionPane.WARNING_MESSAGE);
            }
            else{
                ConsoleOut.println(errorMessage);
            }
        }catch(final Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Parses conf/OpManager/do/UIPages.xml under server.home into a DataObject. It loads the
     * stored UIPages rows selected by a PAGE_ID criteria against 0, then writes the DataObject
     * returned by diff of the two through DataAccess.update.
     */
    private void handleUIPagesChanges() throws Exception {
        String uiPagesFilePath = System.getProperty("server.home")+File.separator+"conf"+File.separator+"OpManager"+File.separator+"do"+File.separator+"UIPages.xml";

        File uiPagesFile = new File(uiPagesFilePath);
        DataObject newDataObj = new Xml2DoConverter().transform(uiPagesFile.getAbsolutePath());
        DataObject oldDataObject = DataAccess.get("UIPages", new Criteria(new Column("UIPages", "PAGE_ID"), 0, 4));

        DataObject dObjToUpdate = oldDataObject.diff(newDataObj);
        DataAccess.update(dObjToUpdate);
    }
    /**
     * A missing property becomes a literal "null" path segment through string concatenation. For
     * example, home H, patchversion P and context BE give H/Patch/P/BE/.
     */
    private void setPatchDir(final Properties prop) {
            patchDir = prop.getProperty("home") + File.separator + "Patch" + File.separator + prop.getProperty("patchversion")
                            + File.separator + prop.getProperty("context") + File.separator;
    }

    /**
     * Parses each module's data-dictionary.xml in the listed order on every call and returns the
     * first table name equal to the input ignoring case, for example foo becomes Foo. When nothing
     * matches, or parsing throws, the name found so far is returned. A null input returns null.
     */
    private String getTableNameFromDD(String tableName){
        final String[] modules = new String[]{"OpManager","FirewallAnalyzer","ncm","netflow","Oputils"};
        boolean isTableIdentified = false;
        try {
            for (String module : modules) {
                // The path is rootDir directly followed by conf, then the module folder and
                // data-dictionary.xml.
                final DataDictionary dd = DataDictionaryParser.getDataDictionary(new File(PureUtils.rootDir + "conf" + File.separator + module + File.separator + "data-dictionary.xml").toURL());
                if(dd != null){
                    List<TableDefinition> tableDefinitions = dd.getTableDefinitions();
                    for (TableDefinition tableDefinition : tableDefinitions) {
                        if(tableDefinition != null){
                            String tdTableName = tableDefinition.getTableName();
                            if(tdTableName.equalsIgnoreCase(tableName)){
                                tableName = tdTableName;
                                isTableIdentified = true;
                                break;
                            }
                        }
                    }
                }else{
                    LOGGER.log(Level.INFO,"OpmPatchPostProcessor.getExceptionModuleName() ::: DataDictionary for "+module+"is null.......");
                }
                if(isTableIdentified){
                    break;
                }
            }
            return tableName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return tableName;
    }


    /**
     * Sets properties to schedule table population checker and delete the previous db entries
     */
    private void updateTablePopulationCheck() {
        // Creates the file when it is missing. If creation fails, the method returns without
        // writing anything.
        final File file = new File(PureUtils.rootDir + File.separator + "conf" + File.separator + "OpManager" + File.separator + "TablePopulationChecker.properties");
        if (!file.exists()) {
            try {
                file.createNewFile();
                LOGGER.log(Level.INFO, "TablePopulationChecker.properties created.");
            } catch (IOException e) {
                LOGGER.log(Level.INFO, "Failed to create TablePopulationChecker.properties.", e);
                return;
            }
        }
        // Existing keys are kept and only the two flags are set to true before the whole set is
        // stored back. Properties.store does not preserve the original comments or key order.
        final Properties tablePopulationChecker = new Properties();
        try {
            // load before opening the writer, which truncates the file
            try (FileReader fileReader = new FileReader(file)) {
                tablePopulationChecker.load(fileReader);
            }
            tablePopulationChecker.setProperty("schedulePopulationChecker", "true");
            tablePopulationChecker.setProperty("deletePreviousDBEntries", "true");
            try (FileWriter fileWriter = new FileWriter(file)) {
                tablePopulationChecker.store(fileWriter, null);
            }
            LOGGER.log(Level.INFO, "TablePopulationChecker.properties updated.");
        } catch (final Exception ex) {
            LOGGER.log(Level.INFO, "Failed to update TablePopulationChecker.properties", ex);
        }
    }




    /**
     * Adds an isFreshStart row with ISPREPOPULATED "false" only when the lookup on MODULE_NAME
     * returns no rows. An existing row keeps its value, and failures are only printed.
     */
    private void checkDBPrepopulatelist() {
        try{
            String moduleName = "isFreshStart";
            SelectQuery selectQuery = new SelectQueryImpl(new Table("DBPrepopulatedDetails"));
            selectQuery.addSelectColumn(new Column("DBPrepopulatedDetails", "*"));
            Criteria criteria = new Criteria(new Column("DBPrepopulatedDetails", "MODULE_NAME"), moduleName, 0);
            selectQuery.setCriteria(criteria);
            final DataObject dObject = DataAccess.get(selectQuery);
            if (dObject.isEmpty()) {
                final DataObject dataObj = DataAccess.constructDataObject();
                Row row = new Row("DBPrepopulatedDetails");
                row.set("MODULE_NAME", moduleName);
                row.set("ISPREPOPULATED", "false");
                dataObj.addRow(row);
                DataAccess.add(dataObj);
                LOGGER.log(Level.INFO, "OpmPatchPostProcessor.checkDBPrepopulatelist() ::: isFreshStart entry addded in DBPrepopulatedDetails...");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When OpmPostInvocationUtil.createdTables is empty, nothing is written and any earlier
     * NewlyCreatedTables.properties is left as it is.
     */
    public void newlyCreatedTables(){
        try{
            if(!OpmPostInvocationUtil.createdTables.isEmpty()){
                final File newlyCreatedTables = new File(PureUtils.rootDir + File.separator + "Patch" + File.separator + "NewlyCreatedTables.properties");
                if(!newlyCreatedTables.exists()){
                    if(newlyCreatedTables.createNewFile()){
                        LOGGER.log(Level.INFO, "OpmPatchPostProcessor.newlyCreatedTables() - NewlyCreatedTables file created successfully....");
                    }else{
                        LOGGER.log(Level.INFO, "OpmPatchPostProcessor.newlyCreatedTables() - Unable to create NewlyCreatedTables file ....");
                    }
                }
                if(newlyCreatedTables.exists()){
                    LOGGER.log(Level.INFO, "OpmPostInvocationUtil.createdTables ::: " + OpmPostInvocationUtil.createdTables);
                    // Reverses the shared static list in place, so any later reader sees it
                    // reversed. For example, [A, B, C] is stored as newlyCreatedTables=C,B,A.
                    Collections.reverse(OpmPostInvocationUtil.createdTables);
                    //need to convert ArrayList to File Props
                    StringBuilder newlyCreatedTablesBuilder = new StringBuilder();
                    for (String tableName : OpmPostInvocationUtil.createdTables) {
                        newlyCreatedTablesBuilder.append(tableName).append(",");
                    }
                    // Removes the trailing comma. The list is known to be non-empty here, so at
                    // least one comma was appended.
                    newlyCreatedTablesBuilder.deleteCharAt(newlyCreatedTablesBuilder.length() - 1);
                    // The writer is closed after storing, so the content reaches disk.
                    try (FileWriter writer = new FileWriter(newlyCreatedTables)) {
                        Properties newlyCreatedTablesProps = new Properties();
                        newlyCreatedTablesProps.setProperty("newlyCreatedTables", newlyCreatedTablesBuilder.toString());
                        newlyCreatedTablesProps.store(writer, null);
                    }

                }
            }else{
                LOGGER.log(Level.INFO, "OpmPatchPostProcessor.newlyCreatedTables() - OpmPostInvocationUtil.createdTables is Empty....");

            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Reads database.transactiontimeout.seconds and defaults to 7200. A non-numeric value throws
     * NumberFormatException to the caller.
     */
    public int getTransactionTimeoutInSeconds()
    {

        int txnTimeoutInSeconds = Integer.parseInt(System.getProperty("database.transactiontimeout.seconds", "7200"));
    LOGGER.log(Level.INFO,"OpmPatchPostProcessor.getTransactionTimeoutInSeconds :: Increased TimeOut in seconds :: "+txnTimeoutInSeconds);
        return txnTimeoutInSeconds;
    }

      @Override
      protected boolean skipStateValidation(){
          // Recomputes allowDBChanges with whatever buildNumber preInstall or preRevert last
          // stored. When database changes are not allowed it returns true; otherwise the
          // superclass decides.
          Properties serverProperties = new Properties();
          boolean allowDBChanges = PostInvocationUtil.getInstance().allowDBChanges(1, buildNumber, serverProperties);
          LOGGER.log(Level.INFO, "skipStateValidation() :: allowDBChanges :: {0}", allowDBChanges);
          if( ! allowDBChanges){
              LOGGER.log(Level.INFO, "skipStateValidation() :: Going to return true from skipStateValidation API");
              return true;
          }
          return super.skipStateValidation();
      }

      /**
       * Only logs a message; the copy it mentions is not performed here.
       */
      protected void updateConfigProps(final String serverHome) throws Exception {
        LOGGER.log(Level.INFO, "updateConfigProps() :: Going to skip the copying of system_properties.conf to configuration.properties");
    }

    /**
     * Returns the ID of the first TPISettings row matched by the two SDP product names. It returns
     * -1 when no row is found, ID is null, or the query throws; migrateAssetDetailsToReportsTable
     * treats -1 as nothing to migrate.
     */
    private long getTPIID() {
        long tpiID = -1;
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("TPISettings"));
            sq.addSelectColumn(new Column("TPISettings", "*"));
            Criteria ProductNameCriteria = new Criteria(new Column("TPISettings", "PRODUCTNAME"), new String[]{SDP_PRODUCT_NAME, SDP_MSP_PRODUCT_NAME}, 8);
            sq.setCriteria(ProductNameCriteria);
            DataObject obj = DataAccess.get(sq);
            Row row = obj.getRow("TPISettings");
            if ((row != null) && (row.get("ID") != null)) {
                tpiID = (Long) row.get("ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LOGGER.info("getTPIID: getting tppid for the SDP / SDP MSP has been completed: " + tpiID);
        return tpiID;
    }

    /**
     * Joins managedobject and assetidmoidmap on MOID and builds one TPICISYNCREPORT row per pair.
     * All rows are collected and added in a single DataAccess.add after the result set has been
     * read. The result set, statement and connection are closed in finally.
     */
    private void migrateAssetDetailsToReportsTable() {
        Connection con = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            LOGGER.info("migrateAssetDetailsToReportsTable: going to migrate table entries");
            long tpiId = getTPIID();
            if (tpiId != -1) {
                String query = "select mo.MOID,mo.DISPLAYNAME,map.ASSETID from managedobject mo INNER JOIN assetidmoidmap map on map.moid=mo.MOID";
                con = RelationalAPI.getInstance().getConnection();
                stmt = con.prepareStatement(query);
                rs = stmt.executeQuery();
                DataObject dobj = DataAccess.constructDataObject();
                while (rs.next()) {
                    // Ids are stored as strings: MOID 42 with ASSETID 7 gives RESOURCEID "42" and
                    // CIID "7". getLong returns 0 for SQL NULL, so a null ASSETID becomes "0".
                    String moId = String.valueOf(rs.getLong("MOID"));
                    String name = rs.getString("DISPLAYNAME");
                    String ciId = String.valueOf(rs.getLong("ASSETID"));
                    Row dtRow = new Row(TPI_CISYNC_REPORT_TABLE);
                    dtRow.set("TPIID", tpiId);
                    dtRow.set("ELEMENTID", null);
                    dtRow.set("ASSETID", null);
                    dtRow.set("APPLICATIONID", null);
                    dtRow.set("TABLENAME", "MANAGEDOBJECT");
                    dtRow.set("RESOURCEID", moId);
                    dtRow.set("CINAME", name);
                    dtRow.set("CIID", ciId);
                    dtRow.set("CITYPE", "");
                    dtRow.set("ADDEDTIME", null);
                    // LASTUPDATEDTIME is the current epoch milliseconds at the time the row is
                    // built; ADDEDTIME is left null.
                    dtRow.set("LASTUPDATEDTIME", System.currentTimeMillis());
                    dtRow.set("ISARCHIVED", false);
                    dtRow.set("ISDELETED", false);
                    dtRow.set("ISSUCCESS", null);
                    dtRow.set("MESSAGE", "Migrated from \"assetidmoidmap\" table successfully");
                    dobj.addRow(dtRow);
                }
                DataAccess.add(dobj);
                LOGGER.info("migrateAssetDetailsToReportsTable: table migration completed successfully");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Skipped when DBName is postgres. Otherwise one prepared statement is reused: the PRIMARY row
     * is updated first when needed, then the STANDBY row. Failures are logged, and the statement
     * and connection are closed separately.
     */
    private void updateOpmFOSPPMStatus(){
        if("postgres".equalsIgnoreCase(PersistenceInitializer.getConfigurationValue("DBName"))){
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateOpmFOSPPMStatus() :: Current DB is PgSQL. Therefore going to skip updateOpmFOSPPMStatus()");
            return;
        }
        Properties failOverDetails = OpmPostInvocationUtil.getFailoverDetails(true);
        // More than one failover entry counts as configured failover: a size of 2 proceeds, while
        // a size of 1 or 0 returns early.
        boolean isOpmFos = failOverDetails.size() > 1 ? true : false;
        if(!isOpmFos){
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateOpmFOSPPMStatus() :: FailOver is not Configured. Therefore going to skip updateOpmFOSPPMStatus()");
            return;
        }
        Connection conn = null;
        PreparedStatement stmt = null;
        try{
            final String updateQuery = "update FailOverDetails set PPMSTATUS = ? where SERVERMODE = ? and HOSTNAME = ? and PORTNUMBER = ?;";
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateOpmFOSPPMStatus() :: Going to update PPM Status in FailOverDetails");
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.prepareStatement(updateQuery);
            int secondaryPPMStatus = 1;
            // Without PRIMARYSERVER_PROPERTIES, the PRIMARY row's PPMSTATUS is set to 1 and the
            // standby gets 2. When that file exists, only the STANDBY row is updated, to 1.
            if(! new File(FileConstants.PRIMARYSERVER_PROPERTIES).exists()){
                secondaryPPMStatus = 2;
                stmt.setInt(1, 1);
                stmt.setString(2, "PRIMARY");
                // Host and port come from nested Properties under "Primary Server" and "Secondary
                // Server". A missing entry raises a NullPointerException, which the catch logs.
                stmt.setString(3, ((Properties) failOverDetails.get("Primary Server")).getProperty("Host"));
                stmt.setString(4, ((Properties) failOverDetails.get("Primary Server")).getProperty("Port"));
                stmt.executeUpdate();
                LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateOpmFOSPPMStatus() :: Successfully updated PPMSTATUS of Primary server as 1");
            }
            stmt.setInt(1, secondaryPPMStatus);
            stmt.setString(2, "STANDBY");
            stmt.setString(3, ((Properties) failOverDetails.get("Secondary Server")).getProperty("Host"));
            stmt.setString(4, ((Properties) failOverDetails.get("Secondary Server")).getProperty("Port"));
            stmt.executeUpdate();
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateOpmFOSPPMStatus() :: Successfully updated PPMSTATUS of Secondary server as {0}", secondaryPPMStatus);
        }catch(Exception e){
        LOGGER.log(Level.SEVERE, "OpmPatchPostProcessor.updateOpmFOSPPMStatus() :: Exception occurred while updating Fail Over Details in DB ", e);
        }finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                LOGGER.log(Level.SEVERE, "OpmPatchPostProcessor.updateOpmFOSPPMStatus() :: Exception occurred while closing PreparedStatement ", e);
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
                LOGGER.log(Level.SEVERE, "OpmPatchPostProcessor.updateOpmFOSPPMStatus() :: Exception occurred while closing Connection ", e);
            }
        }
    }

    /**
     * Runs only when the APM plugin is installed and its build number parses to less than 174400.
     * A non-numeric build number throws NumberFormatException, which is logged.
     */
    private void apmUpgradeSuggestion() {
        try {
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor : apmUpgradeSuggestion : Entered and isAppManagerInstalled :  {0}", AppManagerAuthUtil.isAppManagerInstalled());
            if(AppManagerAuthUtil.isAppManagerInstalled()){
                String apmBuildNumber = AppManagerAuthUtil.getInstance().getAPMBuildNumber();
                int currentAPMBuildNumber = Integer.parseInt(apmBuildNumber);
                int compatibleAPMBuildNumber = 174400;
                LOGGER.log(Level.INFO, "OpmPatchPostProcessor : apmUpgradeSuggestion : current build no.: "+ currentAPMBuildNumber +" and compatible build no. : "+ compatibleAPMBuildNumber);
                if(currentAPMBuildNumber < compatibleAPMBuildNumber) {
                    String popUpMessage = "We highly recommend you to upgrade Applications Manager Plugin to the version "+ compatibleAPMBuildNumber + ", to ensure continued applications monitoring.";
                    LOGGER.log(Level.INFO, "OpmPatchPostProcessor : apmUpgradeSuggestion : Going to show the message");
                    // Reads the "mode" system property, not the patch property: only the value
                    // "true" shows a dialog; otherwise the text goes to the installer console.
                    if(Boolean.getBoolean("mode")) {
                        JOptionPane.showMessageDialog(null, popUpMessage, "Information", JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        ConsoleOut.println("\n" + popUpMessage);
                    }
                    LOGGER.log(Level.INFO, "OpmPatchPostProcessor : apmUpgradeSuggestion : Successfully displayed the message");
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while trying to check APM compatibility : ", e);
        }
    }

    /**
     * The path is rootDir directly followed by Patch and the file name. If the file exists, all
     * its properties go into one audit entry in their toString form.
     */
    private void checkAndAuditUpgradeBlock() {
        File upgradePreCheckBlockedFile = new File(PureUtils.rootDir + "Patch"+ File.separator + "UpgradePreCheckBlocked.properties");
        LOGGER.log(Level.INFO, "OpmPatchPostProcessor.checkAndAuditUpgradeBlock() :: upgradePreCheckBlockedFile path :: {0}", upgradePreCheckBlockedFile.getAbsolutePath());
        if (upgradePreCheckBlockedFile.exists()) {
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.checkAndAuditUpgradeBlock() :: upgradePreCheckBlockedFile {0} exists.", upgradePreCheckBlockedFile.getAbsolutePath());
            Properties updPreChkBlkProperties = new Properties();
            try (final FileReader fileReader = new FileReader(upgradePreCheckBlockedFile);) {
                updPreChkBlkProperties.load(fileReader);
                PPMAuditUtil.getInstance().addPPMAudit(updPreChkBlkProperties.toString());
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "OpmPatchPostProcessor.checkAndAuditUpgradeBlock() :: Exception while auditing UpgradePreCheckBlocked.properties ", ex);
            }
            // delete is called while building the log arguments, so the file is removed even when
            // loading or auditing failed. The log records the delete result.
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.checkAndAuditUpgradeBlock() :: Trying to delete upgradePreCheckBlockedFile {0}. Delete status :: {1}",
                    new Object[] { upgradePreCheckBlockedFile.getAbsolutePath(), upgradePreCheckBlockedFile.delete() });
        } else {
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.checkAndAuditUpgradeBlock() :: upgradePreCheckBlockedFile {0} does not exists.",
                    upgradePreCheckBlockedFile.getAbsolutePath());
        }
    }

    /**
     * This method is used to update heap size in wrapper conf
     */
    private void updateHeapSizeInWrapperConf() {

        // Runs only for RMM or OPMMSP, in any case, on a central server (role 1). A failure on
        // wrapper.conf skips wrapper_linux.conf, because both calls share one try.
        String proName = System.getProperty("proType");

        LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateHeapSizeInWrapperConf() :: Product Name = {0}" + proName);
        if (("RMM".equalsIgnoreCase(proName) && NmsUtil.getServerRole() == 1) || ("OPMMSP".equalsIgnoreCase(proName) && NmsUtil.getServerRole() == 1)) {
            try {
                LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateHeapSizeInWrapperConf() :: Going to make product specific changes in wrapper.conf file");
                final String serverHome = UpdateManagerUtil.getServerDir();
                LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateHeapSizeInWrapperConf() :: serverHome [ {0} ]", serverHome );
                File windowsWrapperConfFile = Paths.get(serverHome, "conf", "wrapper.conf").toFile();
                updateWrapperConf(windowsWrapperConfFile);
                File linuxWrapperConfFile = Paths.get(serverHome, "conf", "wrapper_linux.conf").toFile();
                updateWrapperConf(linuxWrapperConfFile);
                LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateHeapSizeInWrapperConf() :: Product specific changes in wrapper.conf file done successfully.");
            } catch (final Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occurred while updating the wrapper.conf : ", e);
            }
        }
    }


  /**
   * Raises wrapper.java.maxmemory from 1024 to 2048 in the given wrapper conf file
   */
    private void updateWrapperConf(final File wrapperConfFile) throws Exception {
        // readWrapperFile does the rewrite and the result is written back over the same file.
        // Every line then ends with \n, whatever line endings the file had before.
        if (wrapperConfFile.exists()) {
            final String fileName = wrapperConfFile.getName();
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateWrapperConf() :: Going to update fileName [ {0} ]", fileName );
            try (final InputStream wrapperStream = new FileInputStream(wrapperConfFile);) {
                final String presentContent = readWrapperFile(wrapperConfFile);
                StringBuilder cpAdd = new StringBuilder(presentContent);
                writeIntoFile(wrapperConfFile, cpAdd.toString());
            }
        } else {
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateWrapperConf() :: {0} is not present in the location {1}, hence skipping the updation.",
                    new Object[] { wrapperConfFile.getName(), wrapperConfFile.getAbsolutePath() });
        }
    }

    /**
     * The line is trimmed only for the comparison. A line "  wrapper.java.maxmemory=1024 " becomes
     * exactly "wrapper.java.maxmemory=2048", while "=1536" is left as it is.
     */
    private String readWrapperFile(File f) throws IOException {
        StringBuilder content = new StringBuilder();
        try (final FileReader fr = new FileReader(f); final BufferedReader br = new BufferedReader(fr)) {
            String line = "";
            while ( (line = br.readLine()) != null ) {
                if ( line.trim().equals("wrapper.java.maxmemory=1024")) {
                    line = "wrapper.java.maxmemory=2048";
                }
                content.append(line);
                content.append("\n");
            }
        }
        return content.toString();
    }

    /**
     * FileWriter truncates the file when it opens and uses the default charset, so callers must
     * have read the whole content beforehand. Closing bw also closes fw, so the second close has
     * no further effect.
     */
    private void writeIntoFile(File f, String content) throws IOException {
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            fw = new FileWriter(f);
            bw = new BufferedWriter(fw);
            bw.write(content);
        } finally {
            if (bw != null) {
                bw.close();
            }

            if (fw != null) {
                fw.close();
            }
        }
    }

    /**
     * Applies to the listed editions: OPMMSP and RMM match in any case, the others only exactly.
     * Any other proType leaves both wrapper files untouched.
     */
    private void updateMetaspaceMaxSizeInWrapperConf() {

        String productType = System.getProperty("proType");

        LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateMetaspaceMaxSizeInWrapperConf() :: Product Type = {0}" + productType);
        // A failure on wrapper.conf skips wrapper_linux.conf, because both calls share one try.
        if ("Essential".equals(productType) || "Professional".equals(productType) || "OPMPLUS".equals(productType) || "Enterprise".equals(productType) || "OPMPLUSEnterprise".equals(productType) || "OPMMSP".equalsIgnoreCase(productType) || "RMM".equalsIgnoreCase(productType)) {
            try {
                LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateMetaspaceMaxSizeInWrapperConf() :: Going to make product specific changes in wrapper.conf file");
                final String serverHome = UpdateManagerUtil.getServerDir();
                LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateMetaspaceMaxSizeInWrapperConf() :: serverHome [ {0} ]", serverHome );
                File windowsWrapperConfFile = Paths.get(serverHome, "conf", "wrapper.conf").toFile();
                updateMetaInWrapperConf(windowsWrapperConfFile);
                File linuxWrapperConfFile = Paths.get(serverHome, "conf", "wrapper_linux.conf").toFile();
                updateMetaInWrapperConf(linuxWrapperConfFile);
                LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateMetaspaceMaxSizeInWrapperConf() :: Product specific changes in wrapper.conf file done successfully.");
            } catch (final Exception e) {
                LOGGER.log(Level.SEVERE, "OpmPatchPostProcessor.updateMetaspaceMaxSizeInWrapperConf() :: Exception occurred while updating the wrapper.conf : ", e);
            }
        }
    }

    /**
     * Same read-then-write flow as updateWrapperConf, with readMetaFromWrapperFile doing the line
     * rewrite.
     */
    private void updateMetaInWrapperConf(final File wrapperConfFile) throws Exception {
        if (wrapperConfFile.exists()) {
            final String fileName = wrapperConfFile.getName();
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateMetaInWrapperConf() :: Going to update fileName [ {0} ]", fileName );
            try (final InputStream wrapperStream = new FileInputStream(wrapperConfFile);) {
                final String presentContent = readMetaFromWrapperFile(wrapperConfFile);
                StringBuilder cpAdd = new StringBuilder(presentContent);
                writeIntoFile(wrapperConfFile, cpAdd.toString());
            }
        } else {
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateMetaInWrapperConf() :: {0} is not present in the location {1}, hence skipping the updation.",
                    new Object[] { wrapperConfFile.getName(), wrapperConfFile.getAbsolutePath() });
        }
    }

    /**
     * A matched line is written back trimmed even when its value is unchanged. The number is the
     * text after the last '=' minus the final character. For example, "...MaxMetaspaceSize=256m"
     * gives 256 and becomes "=320m".
     */
    private String readMetaFromWrapperFile(File f) throws IOException {
        StringBuilder content = new StringBuilder();
        try (final FileReader fr = new FileReader(f); final BufferedReader br = new BufferedReader(fr)) {
            String line = "";
            while ( (line = br.readLine()) != null ) {
                if ( line.trim().contains("MaxMetaspaceSize=")) {
                    line = line.trim();
                    LOGGER.log(Level.SEVERE, "OpmPatchPostProcessor.readMetaFromWrapperFile() :: Current MaxMetaspaceSize line - " + line);
                    // Values from 256 to 319 become 320m, so 300m becomes 320m, while 320m and
                    // 512m stay. A value without a unit, such as "=256", loses its last digit,
                    // reads as 25 and is kept; "256mb" fails to parse and is kept.
                    String prefix = line.substring(0,line.lastIndexOf("=") + 1);
                    String currentSize = line.substring(line.lastIndexOf("=") + 1, line.length() - 1);
                    try {
                        int currentValue = Integer.parseInt(currentSize);
                        if(currentValue >=256 && currentValue < 320) {
                            line = prefix + "320m";
                        }
                    } catch(Exception ex ) {
                        LOGGER.log(Level.SEVERE, "OpmPatchPostProcessor.readMetaFromWrapperFile() :: Exception occurred while parsing current MetaSpace. Hence proceeding with existing value ", ex);
                    }
                }
                content.append(line);
                content.append("\n");
            }
        }
        return content.toString();
	}

    /**
     * Unlike the heap and metaspace steps, this runs for every proType and server role. Both
     * wrapper files are handled in one try.
     */
    private void updateLog4jInWrapperConf() {
        try {
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateLog4jInWrapperConf() :: Going to make product specific changes in wrapper.conf file");
            final String serverHome = UpdateManagerUtil.getServerDir();
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateLog4jInWrapperConf() :: serverHome [ {0} ]", serverHome );
            File windowsWrapperConfFile = Paths.get(serverHome, "conf", "wrapper.conf").toFile();
            updateLog4jWrapperConf(windowsWrapperConfFile);
            File linuxWrapperConfFile = Paths.get(serverHome, "conf", "wrapper_linux.conf").toFile();
            updateLog4jWrapperConf(linuxWrapperConfFile);
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateLog4jInWrapperConf() :: Product specific changes in wrapper.conf file done successfully.");
        } catch (final Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while updating the wrapper.conf  OpmPatchPostProcessor.updateLog4jInWrapperConf : ", e);
        }
    }

    private void updateLog4jWrapperConf(final File wrapperConfFile) throws Exception {
        if (wrapperConfFile.exists()) {
            final String fileName = wrapperConfFile.getName();
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateLog4jWrapperConf() :: Going to update fileName [ {0} ]", fileName );
            try (final InputStream wrapperStream = new FileInputStream(wrapperConfFile);) {
                final String presentContent = readLog4jWrapperFile(wrapperConfFile);
                StringBuilder cpAdd = new StringBuilder(presentContent);
                writeIntoFile(wrapperConfFile, cpAdd.toString());
            }
        } else {
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateLog4jWrapperConf() :: {0} is not present in the location {1}, hence skipping the updation.",
                    new Object[] { wrapperConfFile.getName(), wrapperConfFile.getAbsolutePath() });
        }
    }

    /**
     * Drops every line whose trimmed text contains that exact jar name, including commented-out
     * lines. All other lines pass through unchanged.
     */
    private String readLog4jWrapperFile(File f) throws IOException {
        StringBuilder content = new StringBuilder();
        try (final FileReader fr = new FileReader(f); final BufferedReader br = new BufferedReader(fr)) {
            String line = "";
            while ( (line = br.readLine()) != null ) {
                if ( line.trim().contains("log4j-1.2-api-2.17.2.jar")) {
                    continue;
                }
                content.append(line);
                content.append("\n");
            }
        }
        return content.toString();
	}

    /**
     * Runs for every proType. A failure on wrapper.conf skips wrapper_linux.conf.
     */
    private void updateConcurrentInWrapperConf() {
        try {
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateConcurrentInWrapperConf() :: Going to make product specific changes in wrapper.conf file");
            final String serverHome = UpdateManagerUtil.getServerDir();
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateConcurrentInWrapperConf() :: serverHome [ {0} ]", serverHome );
            File windowsWrapperConfFile = Paths.get(serverHome, "conf", "wrapper.conf").toFile();
            updateConcurrentInWrapperConf(windowsWrapperConfFile);
            File linuxWrapperConfFile = Paths.get(serverHome, "conf", "wrapper_linux.conf").toFile();
            updateConcurrentInWrapperConf(linuxWrapperConfFile);
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateConcurrentInWrapperConf() :: Product specific changes in wrapper.conf file done successfully.");
        } catch (final Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while updating the wrapper.conf  OpmPatchPostProcessor.updateLog4jInWrapperConf : ", e);
        }
    }

    private void updateConcurrentInWrapperConf(final File wrapperConfFile) throws Exception {
        if (wrapperConfFile.exists()) {
            final String fileName = wrapperConfFile.getName();
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateConcurrentInWrapperConf() :: Going to update fileName [ {0} ]", fileName );
            try (final InputStream wrapperStream = new FileInputStream(wrapperConfFile);) {
                final String presentContent = readConcurrentWrapperFile(wrapperConfFile);
                StringBuilder cpAdd = new StringBuilder(presentContent);
                writeIntoFile(wrapperConfFile, cpAdd.toString());
            }
        } else {
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateConcurrentInWrapperConf() :: {0} is not present in the location {1}, hence skipping the updation.",
                    new Object[] { wrapperConfFile.getName(), wrapperConfFile.getAbsolutePath() });
        }
    }

    /**
     * Drops every line containing concurrent.jar anywhere, which also matches longer jar names
     * that end with that text.
     */
    private String readConcurrentWrapperFile(File f) throws IOException {
        StringBuilder content = new StringBuilder();
        try (final FileReader fr = new FileReader(f); final BufferedReader br = new BufferedReader(fr)) {
            String line = "";
            while ( (line = br.readLine()) != null ) {
                if ( line.trim().contains("concurrent.jar")) {
                    continue;
                }
                content.append(line);
                content.append("\n");
            }
        }
        return content.toString();
	}

    /**
     * Acts only when pg.migration.applicable is true and the system is not Windows. If the umask
     * is reported as invalid and db.home is set, db.home/ext_conf gets recursive postgres:postgres
     * ownership and mode 700.
     */
    private void doUmaskChangesforPGMigration(Properties p) {
        boolean isPGMigrationApplicable = Boolean.getBoolean("pg.migration.applicable");
        LOGGER.log(Level.INFO, "doUmaskChangesforPGMigration() :: isPGMigrationApplicable :: {0}", isPGMigrationApplicable);
        if (!isPGMigrationApplicable) {
            LOGGER.log(Level.INFO, "doUmaskChangesforPGMigration() :: skipping doUmaskChangesforPGMigration as PG migration is not applicable");
            return;
        }
        if (!OSCheckUtil.isWindows()) {
            if (!isValidUmask(p) && System.getProperty("db.home") != null) {
                String ext_confPath = Paths.get(System.getProperty("db.home"), "ext_conf").toString();
                LOGGER.log(Level.INFO, "doUmaskChangesforPGMigration() :: Proceeding to change the ownership & permission for the directory : {0}", ext_confPath);
                changeDirOwnershipAndPermission(ext_confPath, "postgres", "postgres", "700", true);
            }
        }
    }

    /**
     * Returns true without checking when disable.umask.check is set, or unless both isPgsql and
     * isStartDBServer are true. Every other path that does not reach a valid umask returns false.
     */
    private boolean isValidUmask(Properties patchProps) {
        if (Boolean.getBoolean("disable.umask.check")) {
            LOGGER.log(Level.WARNING, "isValidUmask() :: Skipping umask check");
            return true;
        }
        if (Boolean.getBoolean("isPgsql") && Boolean.getBoolean("isStartDBServer")) {
            String homeDir = System.getProperty("server.home");
            /*
             * The umask of this process is read with "umask" (falling back to "bash -c umask");
             * a value of 022 or less is treated as valid.
             */
            try {
                // The patch-folder permission check runs before the umask is read, whatever the
                // umask turns out to be.
                checkAndUpdatePatchPermission(homeDir, patchProps);

                LOGGER.log(Level.INFO, "isValidUmask() :: Proceeding to get the umask");
                List<String> commandList = new ArrayList<>();
                commandList.add("umask");
                String ipStream = "";
                Process umaskProcess = null;
                Process bashProcess = null;
                BufferedReader br = null;
                BufferedReader br1 = null;
                try {
                    try {
                        ProcessBuilder processBuilder = new ProcessBuilder(commandList);
                        umaskProcess = processBuilder.start();
                        //Setting 60 seconds timeout, in case if the above operation didn't return anything
                        umaskProcess.waitFor( 60l, TimeUnit.SECONDS);
                        // If waitFor timed out, the output is still read. If the umask process
                        // cannot start, the bash -c umask fallback is tried. When both fail,
                        // ipStream stays empty and the parse below throws.
                        br = new BufferedReader(new InputStreamReader(umaskProcess.getInputStream()));
                        ipStream = br.readLine();
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "isValidUmask() :: Exception occurred w.r.t umask command :: {0} ", e.getMessage());
                        LOGGER.log(Level.INFO, "isValidUmask() :: Proceeding with bash umask");
                        List<String> bashCommandList = new ArrayList<>();
                        bashCommandList.add("bash");
                        bashCommandList.add("-c");
                        bashCommandList.add("umask");
                        try {
                            ProcessBuilder bashProcessBuilder = new ProcessBuilder(bashCommandList);
                            bashProcess = bashProcessBuilder.start();
                            //Setting 60 seconds timeout, in case if the above operation didn't return anything
                            bashProcess.waitFor(60l, TimeUnit.SECONDS);
                            br1 = new BufferedReader(new InputStreamReader(bashProcess.getInputStream()));
                            ipStream = br1.readLine();
                        } catch (Exception ex1) {
                            LOGGER.log(Level.SEVERE, "isValidUmask() :: Exception occurred w.r.t batch umask command :: ", ex1);
                        }
                    }
                    LOGGER.log(Level.INFO, "isValidUmask() :: ipStream :: {0}", ipStream);
                    // Parses the octal text as a decimal number: "0022" gives 22 and is valid,
                    // while "0027" gives 27 and returns false. Null or empty output throws, which
                    // is logged and also ends in false.
                    int umask = Integer.parseInt(ipStream);
                    LOGGER.log(Level.INFO, "isValidUmask() :: umask :: {0}", umask);
                    if (umask <= 22) {
                        LOGGER.log(Level.INFO, "isValidUmask() :: umask is valid :: Proceeding to upgrade");
                        return true;
                    } else {
                        LOGGER.log(Level.WARNING,
                                "isValidUmask() :: umask value {0} set for this process might limit the permissions for newly created files and folders during the upgrade process.",
                                umask);
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "isValidUmask() :: Exception occurred w.r.t umask command :: ", e);
                } finally {
                    if (br1 != null) {
                        try {
                            br1.close();
                        } catch (Exception e) {
                            LOGGER.log(Level.SEVERE, "isValidUmask() :: Exception occurred while closing buffered reader :: ", e);
                        }
                    }
                    if (bashProcess != null) {
                        bashProcess.destroy();
                    }
                    if (br != null) {
                        try {
                            br.close();
                        } catch (Exception e) {
                            LOGGER.log(Level.SEVERE, "isValidUmask() :: Exception occurred while closing buffered reader :: ", e);
                        }
                    }
                    if (umaskProcess != null) {
                        umaskProcess.destroy();
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "isValidUmask() :: Exception occurred while checking umask :: ", e);
            }
        } else {
            LOGGER.log(Level.WARNING, "isValidUmask() :: Skipping umask check since it's not a bundled postgres DB");
            return true;
        }
        return false;
    }

    /**
     * Checks that the extracted patch folder has the required permissions and
     * resets them with chmod 755 when it does not.
     * @param homeDir
     * @param patchProps
     */
    private void checkAndUpdatePatchPermission(String homeDir, Properties patchProps) {
        // Skipped when disable.patch.permission.check is set. The required set is rwxr-xr-x; extra
        // bits are ignored, so 775 passes, while 700 is missing the group and other bits and
        // triggers the resets.
        if (Boolean.getBoolean("disable.patch.permission.check")) {
            LOGGER.log(Level.WARNING, "checkAndUpdatePatchPermission() :: Skipping patch folder permission check");
            return;
        }
        LOGGER.log(Level.INFO, "checkAndUpdatePatchPermission() :: Going to perform patch folder permission check.");
        boolean isReqPermissionAvailable = false;
        String patchDirectory = homeDir + File.separator + "Patch" + File.separator + patchProps.getProperty("patchversion") + File.separator + patchProps.getProperty("context") + File.separator;
        try {
            // NOFOLLOW_LINKS reads the link itself when the patch folder is a symbolic link. If
            // the folder cannot be read, the flag stays false and the resets below run.
            Set<PosixFilePermission> patchDirPermissions = Files.getPosixFilePermissions(new File(patchDirectory).toPath(), LinkOption.NOFOLLOW_LINKS);
            LOGGER.log(Level.INFO, "checkAndUpdatePatchPermission() :: patchDirPermissions :: {0}", patchDirPermissions);
            Set<PosixFilePermission> requiredPermissions = new HashSet<>();
            requiredPermissions.add(PosixFilePermission.OWNER_WRITE);
            requiredPermissions.add(PosixFilePermission.OWNER_READ);
            requiredPermissions.add(PosixFilePermission.OWNER_EXECUTE);
            requiredPermissions.add(PosixFilePermission.OTHERS_READ);
            requiredPermissions.add(PosixFilePermission.OTHERS_EXECUTE);
            requiredPermissions.add(PosixFilePermission.GROUP_READ);
            requiredPermissions.add(PosixFilePermission.GROUP_EXECUTE);
            requiredPermissions.removeAll(patchDirPermissions);
            LOGGER.log(Level.INFO, "checkAndUpdatePatchPermission() :: requiredPermissions after verification :: {0}", requiredPermissions);
            if (requiredPermissions.isEmpty()) {
                isReqPermissionAvailable = true;
                LOGGER.log(Level.INFO, "checkAndUpdatePatchPermission() :: Required permission for patch folder are available.");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "checkAndUpdatePatchPermission() :: Exception occurred while checking patch folder permission :: ", e);
        }
        LOGGER.log(Level.INFO, "checkAndUpdatePatchPermission() :: isReqPermissionAvailable :: {0}", isReqPermissionAvailable);
        // The check used the patch properties, but the resets use the patchversion system
        // property. The 12.7.mig.bkp.dir folder is reset recursively; the patch version folder and
        // Patch are not.
        if (!isReqPermissionAvailable) {
            if (System.getProperty("12.7.mig.bkp.dir") != null) {
                LOGGER.log(Level.INFO, "checkAndUpdatePatchPermission() :: Going to reset permission for directory {0}", System.getProperty("12.7.mig.bkp.dir"));
                updateFolderPermission(new File(homeDir + File.separator + "Patch" + File.separator + System.getProperty("12.7.mig.bkp.dir")), true);
            }
            LOGGER.log(Level.INFO, "checkAndUpdatePatchPermission() :: Going to reset permission for directory {0}", System.getProperty("patchversion"));
            updateFolderPermission(new File(homeDir + File.separator + "Patch" + File.separator + System.getProperty("patchversion")), false);
            LOGGER.log(Level.INFO, "checkAndUpdatePatchPermission() :: Going to reset permission for /Patch directory");
            updateFolderPermission(new File(homeDir + File.separator + "Patch"), false);
        }
    }

    /**
     * Runs chmod 755, with -R only when asked, and waits up to 60 seconds. The exit status is not
     * checked. The process is destroyed afterwards, which ends it if it is still running.
     */
    private void updateFolderPermission(File fileToUpdate, boolean isRecursive) {
        if (!fileToUpdate.exists()) {
            LOGGER.log(Level.SEVERE, "updateFolderPermission() :: Skipping folder permisison update for {0} as the folder does not exists.", fileToUpdate);
            return;
        }
        Process process = null;
        List<String> folderPermissionCMD = new ArrayList<>();
        folderPermissionCMD.add("chmod");
        if (isRecursive) {
            folderPermissionCMD.add("-R");
        }
        folderPermissionCMD.add("755");
        folderPermissionCMD.add(fileToUpdate.getAbsolutePath());
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(folderPermissionCMD);
            process = processBuilder.start();
            //Setting 60 seconds timeout, in case if the above operation didn't return anything
            process.waitFor(60l, TimeUnit.SECONDS);
            LOGGER.log(Level.INFO, "updateFolderPermission() :: Folder permisison updated successfully for {0}", fileToUpdate);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "updateFolderPermission() :: Exception occurred while executing folder permission update process :: ", e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Runs chown and then chmod on the same path, each waited for up to 60 seconds without
     * checking exit codes. The process variable is reassigned to chmod, so finally destroys only
     * that process.
     */
    private void changeDirOwnershipAndPermission(String dirPath, String owner, String group, String permission,
            boolean applyRecursively) {
        if (!new File(dirPath).exists()) {
            LOGGER.log(Level.SEVERE,
                    "changeDirOwnershipAndPermission() :: Skipping folder ownership & permisison update for {0} as the directory does not exists.",
                    dirPath);
            return;
        }
        Process process = null;
        try {
            List<String> chownCmd = new ArrayList<>();
            chownCmd.add("chown");
            if (applyRecursively) {
                chownCmd.add("-R");
            }
            chownCmd.add(owner + ":" + group);
            chownCmd.add(dirPath);

            List<String> chmodCmd = new ArrayList<>();
            chmodCmd.add("chmod");
            if (applyRecursively) {
                chmodCmd.add("-R");
            }
            chmodCmd.add(permission);
            chmodCmd.add(dirPath);

            ProcessBuilder processBuilder = new ProcessBuilder(chownCmd);
            LOGGER.log(Level.INFO, "changeDirOwnershipAndPermission() :: Changing ownership -> Command to be executed :: {0}",
                    String.join(" ", chownCmd));
            process = processBuilder.start();
            process.waitFor( 60l, TimeUnit.SECONDS);
            LOGGER.log(Level.INFO, "changeDirOwnershipAndPermission() :: Folder ownership changed successfully for {0}", dirPath);

            processBuilder = new ProcessBuilder(chmodCmd);
            LOGGER.log(Level.INFO, "changeDirOwnershipAndPermission() :: Changing permission -> Command to be executed :: {0}", String.join(" ", chmodCmd));
            process = processBuilder.start();
            process.waitFor( 60l, TimeUnit.SECONDS);
            LOGGER.log(Level.INFO, "changeDirOwnershipAndPermission() :: Folder permission updated successfully for {0}", dirPath);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE,
                    "changeDirOwnershipAndPermission() :: Exception occurred while changing ownership & permission for the directory {0} : {1}",
                    new Object[] { dirPath, ex });
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Requires both pg.migration.applicable and grant.tmp.folder.permission.in.initpgsql.
     * bin/initPgsql.bat is renamed to a backup, recreated empty, and refilled from the backup line
     * by line.
     */
    private void addPermissionInInitPgsql() {
        boolean isPGMigrationApplicable = Boolean.getBoolean("pg.migration.applicable");
        LOGGER.log(Level.INFO, "addPermissionInInitPgsql() :: isPGMigrationApplicable :: {0}", isPGMigrationApplicable);
        if (!isPGMigrationApplicable) {
            LOGGER.log(Level.INFO, "addPermissionInInitPgsql() :: skipping addPermissionInInitPgsql as PG migration is not applicable");
            return;
        }
        boolean grantTmpPermission = Boolean.getBoolean("grant.tmp.folder.permission.in.initpgsql");
        LOGGER.log(Level.INFO, "OpmPatchPostProcessor.installPatch() :: grant.tmp.folder.permission.in.initpgsql :: {0} ", grantTmpPermission);

        if (!grantTmpPermission) {
            LOGGER.log(Level.INFO, "addPermissionInInitPgsql() :: skipping addPermissionInInitPgsql as grantTmpPermission is false");
            return;
        }

        LOGGER.log(Level.INFO, "OpmPatchPostProcessor.addPermissionInInitPgsql() :: Going to add permission for pgsql\\tmp folder in initPgsql script for initdb.exe execution");

        // The inserted line starts with a tab and grants the tmp folder the same rights as the
        // share line it follows.
        String permission = "\t%CACL_CMD% \"%DB_HOME%\\tmp\" /T /C /grant:r \"%userdomain%\\%username%\":(OI)(CI)(RX) /Q";

        String oldInitPgsqlPath = PureUtils.rootDir + File.separator + "bin" + File.separator + "initPgsql.bat";
        String newInitPgsqlPath = PureUtils.rootDir + File.separator + "bin" + File.separator + "initPgsql_tmp_per_bkp.bat";

        // When initPgsql.bat does not exist, nothing is renamed or written.
        File oldInitPgsqlFile = new File(oldInitPgsqlPath);
        File newInitPgsqlFile = new File(newInitPgsqlPath);
        if (oldInitPgsqlFile.exists()) {
            LOGGER.log(Level.INFO,
                    "OpmPatchPostProcessor.addPermissionInInitPgsql() :: Going to rename initPgsql.bat to initPgsql_tmp_per_bkp.bat :: isRenameSuccess :: {0}",
                    oldInitPgsqlFile.renameTo(new File(newInitPgsqlPath)));
            BufferedReader br = null;
            BufferedWriter bw = null;
            try {
                oldInitPgsqlFile.createNewFile();
                if (oldInitPgsqlFile.exists()) {
                    br = new BufferedReader(new FileReader(newInitPgsqlFile));
                    bw = new BufferedWriter(new FileWriter(oldInitPgsqlFile));
                    String ln;
                    /*
                     * Copies the backed up script line by line and writes the
                     * pgsql tmp folder permission right after the line that
                     * grants permission for the share folder.
                     */
                    while ((ln = br.readLine()) != null) {
                        // Every line is copied with the platform line separator. The grant line
                        // goes after each share line that matches once trimmed and compared
                        // ignoring case; when there is no such line, only the line endings change.
                        bw.write(ln);
                        if (ln.trim().equalsIgnoreCase("%CACL_CMD% \"%DB_HOME%\\share\" /T /C /grant:r \"%userdomain%\\%username%\":(OI)(CI)(RX) /Q")) {
                            LOGGER.log(Level.INFO,
                                    "OpmPatchPostProcessor.addPermissionInInitPgsql() :: going to write pgsql\\tmp permission after the line [ {0} ], added line :: [ {1} ]",
                                    new Object[] { ln.trim(), permission });
                            bw.newLine();
                            bw.write(permission);
                            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.addPermissionInInitPgsql() :: pgsql\\tmp folder permission added successfully.");
                        }
                        bw.newLine();
                    }
                    LOGGER.log(Level.INFO, "OpmPatchPostProcessor.addPermissionInInitPgsql() :: Permission for pgsql\\tmp folder in initPgsql.bat is added successfully");
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "OpmPatchPostProcessor.addPermissionInInitPgsql() :: Exception occurred while adding tmp folder permission in initPgsql.bat");
            } finally {
                try {
                    if (bw != null) {
                        bw.close();
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "OpmPatchPostProcessor.addPermissionInInitPgsql() :: Exception occurred closing the BufferedWriter ", e);
                }
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "OpmPatchPostProcessor.addPermissionInInitPgsql() :: Exception occurred closing the BufferedReader ", e);
                }
            }
        }
    }

    /**
     * Method to add entries in FaultSettings table
     */
    private void populateFaultSettingsTable() throws DataAccessException {
        // Each property is added in its own DataAccess.add, so if the second add fails, the first
        // row stays and the exception leaves installPostPostProcessChanges.
        String[] defaultProps = {"isEventLogMessageFormatter", "isTrapMessageFormatter"};
        for(String prop : defaultProps) {
            final DataObject dObj = new WritableDataObject();
            Row row = new Row("FaultSettings");
            row.set("PROPNAME", prop);
            row.set("PROPVAL", "true");
            dObj.addRow(row);
            DataAccess.add(dObj);
        }
    }

    /**
     * Pairs severities and colour codes by index. The loop is bounded by the severities array, so
     * a shorter colour array ends the step with ArrayIndexOutOfBoundsException.
     */
    private void populateSeverityColors() throws DataAccessException {
        String[] severities = FaultSettingsHandler.DEFAULTSEVERITIES;
        String[] severityColorCodes = FaultSettingsHandler.DEFAULTSEVERITYCOLORCODES;
        for (int i = 0; i < severities.length; i++) {
            final DataObject dObj = new WritableDataObject();
            Row row = new Row("FaultSettings");
            row.set("PROPNAME", severities[i]);
            row.set("PROPVAL", severityColorCodes[i]);
            dObj.addRow(row);
            DataAccess.add(dObj);
        }
    }

    /**
     * Backs up and updates fips_wrapper.conf and copies the new FIPS jars into the fips_new folder
     */
    private void validateAndMigrateFIPSFiles() {
        // Skipped when the FIPS lib jar folder does not exist. In that case neither flag file is
        // written, because the return comes before the try.
        if (!new File(FileConstants.FIPS_LIB_JAR_FOLDER).exists()) {
            LOGGER.log(Level.INFO,
                    "OpmPatchPostProcessor.validateAndMigrateFIPSFiles() :: FIPS not enabled in the installation. Hence skipping.");
            return;
        }
        // The backup is named from the previous build, for example fips_128400_wrapper.conf, which
        // is the name checkAndRevertFIPSFiles looks for. Files.copy throws if that backup already
        // exists, which skips the rest and writes fips-failed.txt.
        try {

            // backup fips_wrapper.conf
            Files.copy(Paths.get(FileConstants.CONF_ACTUALDIR + "fips_wrapper.conf"),
                    Paths.get(FileConstants.CONF_ACTUALDIR + "fips_" + buildNumber + "_wrapper.conf"));
            // update fips_wrapper.conf
            updateFIPSWrapperConf();

            /** Copying new FIPS jars */
            String fipsPatchPath = FileConstants.LIB_DIR + File.separator + "fips_new";
            Files.createDirectories(Paths.get(fipsPatchPath));
            List<String> fipsCopyFileList = new ArrayList<>();
            fipsCopyFileList.add("lib" + File.separator + "bc-fips.jar");
            fipsCopyFileList.add("lib" + File.separator + "bcpkix-fips.jar");
            fipsCopyFileList.add("lib" + File.separator + "bctls-fips.jar");
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.validateAndMigrateFIPSFiles() :: Files to be copied :: {0}",
                    fipsCopyFileList);
            for (String fipsCopyFile : fipsCopyFileList) {
                boolean copyStatus = false;
                LOGGER.log(Level.INFO, "OpmPatchPostProcessor.validateAndMigrateFIPSFiles() :: About to copy file :: {0}",
                        fipsCopyFile);
                // The leading lib folder is stripped for the destination: lib/bc-fips.jar under
                // the tools folder is copied to fips_new/bc-fips.jar. copyStatus is only logged,
                // so a failed copy does not write the failure flag.
                copyStatus = OpmPostInvocationUtil.getInstance()
                        .copyBinaryFile(
                                Paths.get(FileConstants.FIPS_TOOLS_FOLDER + File.separator + fipsCopyFile).toString(),
                                Paths.get(fipsPatchPath + File.separator
                                        + fipsCopyFile.substring(fipsCopyFile.indexOf(File.separator) + 1)).toString());
                LOGGER.log(Level.INFO,
                        "OpmPatchPostProcessor.validateAndMigrateFIPSFiles() :: copyStatus :: {0} for file {1}",
                        new Object[] { copyStatus, fipsCopyFile });
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE,
                    "OpmPatchPostProcessor.validateAndMigrateFIPSFiles() :: Exception while trying to migrate FIPS jars. ",
                    ex);
            try {
                // flag file marking that the FIPS jar copy failed
                String fipsFallBackFlag = FileConstants.PATCH_DIR + File.separator + "fips-failed.txt";
                // Files.createFile throws when the flag already exists; that case is logged.
                Files.createFile(Paths.get(fipsFallBackFlag)); // No I18N
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE,
                        "OpmPatchPostProcessor.validateAndMigrateFIPSFiles() :: Exception while trying to create fallback file for FIPS jar migration. ",
                        e);
            }
        } finally {
            try {
                // flag file for migrating the other jars that depend on the FIPS jars
                String fipsOtherJarMigrationFlag = FileConstants.PATCH_DIR + File.separator + "fips-otherjars.txt";
                // The other-jars flag is written after both a successful and a failed migration,
                // but never after the early return.
                Files.createFile(Paths.get(fipsOtherJarMigrationFlag)); // No I18N
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE,
                        "OpmPatchPostProcessor.validateAndMigrateFIPSFiles() :: Exception while trying to create other jar migration flag for FIPS dependent jar migration. ",
                        ex);
            }
        }

    }

    /**
     * Edits fips_wrapper.conf under UpdateManagerUtil.getServerDir()/conf, while the backup was
     * taken from FileConstants.CONF_ACTUALDIR.
     */
    private void updateFIPSWrapperConf() throws Exception {
        LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateFIPSWrapperConf() :: Going to update fips_wrapper.conf.");
        final String serverHome = UpdateManagerUtil.getServerDir();
        File fipsWrapperConfFile = Paths.get(serverHome, "conf", "fips_wrapper.conf").toFile();
        if (fipsWrapperConfFile.exists()) {
            try (final InputStream wrapperStream = new FileInputStream(fipsWrapperConfFile);) {
                final String presentContent = readAndUpdateFIPSWrapperFile(fipsWrapperConfFile);
                writeIntoFile(fipsWrapperConfFile, presentContent);
                LOGGER.log(Level.INFO,
                        "OpmPatchPostProcessor.updateFIPSWrapperConf() :: FIPS classpath arguments updated successfully.");
            }
        } else {
            LOGGER.log(Level.SEVERE,
                    "OpmPatchPostProcessor.updateFIPSWrapperConf() :: {0} is not present in the location {1}, hence skipping the updation.",
                    new Object[] { fipsWrapperConfFile.getName(), fipsWrapperConfFile.getAbsolutePath() });
        }
    }

    /**
     * Three classpath entries with fixed indexes 2010 to 2012 are renamed to unversioned jar
     * names. Only an exact trimmed match is rewritten, so another index or version stays as it is.
     */
    private String readAndUpdateFIPSWrapperFile(File f) throws IOException {
        StringBuilder content = new StringBuilder();
        try (final FileReader fr = new FileReader(f); final BufferedReader br = new BufferedReader(fr)) {
            String line = "";
            while ((line = br.readLine()) != null) {
                if (line.trim().equals("wrapper.java.classpath.2010=../lib/fips/bc-fips-1.0.2.3.jar")) {
                    line = "wrapper.java.classpath.2010=../lib/fips/bc-fips.jar";
                } else if (line.trim().equals("wrapper.java.classpath.2011=../lib/fips/bctls-fips-1.0.14.jar")) {
                    line = "wrapper.java.classpath.2011=../lib/fips/bctls-fips.jar";
                } else if (line.trim().equals("wrapper.java.classpath.2012=../lib/fips/bcpkix-fips-1.0.7.jar")) {
                    line = "wrapper.java.classpath.2012=../lib/fips/bcpkix-fips.jar";
                }
                content.append(line);
                content.append("\n");
            }
        }
        return content.toString();
    }

    /**
     * Reverts the FIPS files when the patch is reverted.
     */
    private void checkAndRevertFIPSFiles() {
        // The backup's existence is the FIPS test: without fips_buildNumber_wrapper.conf there is
        // nothing to revert. buildNumber must equal the value from install time, and preRevert
        // recomputes it the same way.
        File fipsWrapperBackupFile = new File(
                FileConstants.CONF_ACTUALDIR + "fips_" + buildNumber + "_wrapper.conf");
        if (!fipsWrapperBackupFile.exists()) {
            return;
        }
        LOGGER.log(Level.INFO,
                "checkAndRevertFIPSFiles() :: FIPS enabled in the installation. Proceeding to revert FIPS files.");
        try {
            // Moves the backup over fips_wrapper.conf, then removes fips_new and both flag files.
            // A file that cannot be deleted is scheduled with deleteOnExit.
            Files.move(Paths.get(fipsWrapperBackupFile.getCanonicalPath()),
                    Paths.get(FileConstants.CONF_ACTUALDIR + "fips_wrapper.conf"), StandardCopyOption.REPLACE_EXISTING);
            List<String> filesToDelete = new ArrayList<String>();
            filesToDelete.add(FileConstants.LIB_DIR + File.separator + "fips_new");
            filesToDelete.add(FileConstants.PATCH_DIR + File.separator + "fips-failed.txt");
            filesToDelete.add(FileConstants.PATCH_DIR + File.separator + "fips-otherjars.txt");
            for (String fileToDeleteStr : filesToDelete) {
                File fileToDelete = new File(fileToDeleteStr);
                if (fileToDelete.exists()) {
                    if (fileToDelete.isDirectory()) {
                        OpmPostInvocationUtil.getInstance().deleteDirectory(fileToDeleteStr);
                    } else {
                        boolean deleteStatus = fileToDelete.delete();
                        if (!deleteStatus) {
                            LOGGER.log(Level.INFO,
                                    "checkAndRevertFIPSFiles() :: Deletion failed for {0}. Trying to delete on exit.",
                                    fileToDeleteStr);
                            fileToDelete.deleteOnExit();
                        } else {
                            LOGGER.log(Level.INFO, "checkAndRevertFIPSFiles() :: Successfully deleted {0}.",
                                    fileToDeleteStr);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE,
                    "OpmPatchPostProcessor.checkAndRevertFIPSFiles() :: Exception while trying to revert fips files. ",
                    ex);
        }
    }

    /**
     * Returns true when ADSProductDetails has any row matched by the INTEGRATED_PRODUCT_NAME
     * criteria. It returns false when there are none or the query throws.
     */
    private boolean isLog360configured() {
        LOGGER.log( Level.SEVERE, "OpmPatchPostProcessor isLog360configured started");
        boolean isLog360configured = false;
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("ADSProductDetails"));
            sq.addSelectColumn(new Column("ADSProductDetails", "*"));
            Criteria tagNameCriteria = new Criteria(new Column("ADSProductDetails", "INTEGRATED_PRODUCT_NAME"), "CalvoDex EventLog Analyzer", 0);
            sq.setCriteria(tagNameCriteria);
            DataObject obj = DataAccess.get(sq);
            if (!obj.isEmpty()) {
                isLog360configured = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LOGGER.log(Level.SEVERE, "OpmPatchPostProcessor isLog360configured: "+isLog360configured );
        return isLog360configured;
    }

    /**
     * Adds a METrackFeatureUsage row with StartDate set to now, but only when the integration
     * check passes and no row for this feature name exists. Failures are printed.
     */
    private void addMETrackUsageForLog360() {
        LOGGER.log( Level.SEVERE, "OpmPatchPostProcessor addMETrackUsageForLog360 started");

        if(isLog360configured()){
            DataObject featureDO = new WritableDataObject();
            try{
                DataObject dObj;
                ArrayList<String> displayNameList = new ArrayList<String>();
                SelectQuery sq = new SelectQueryImpl(new Table("METrackFeatureUsage"));
                sq.addSelectColumn(new Column("METrackFeatureUsage", "*"));
                Criteria featureNameCriteria = new Criteria(new Column("METrackFeatureUsage", "FeatureName"), "LOG360_FEATURE", 0);
                sq.setCriteria(featureNameCriteria);
                dObj = DataAccess.get(sq);
                if((dObj == null) || (dObj.isEmpty()) ){
                    LOGGER.log(Level.SEVERE,"OpmPatchPostProcessor addMETrackUsageForLog360: METrackFeatureUsage table does not contain entry for Log360 hence adding new entry");
                    Row row = new Row("METrackFeatureUsage");
                    row.set("FeatureName", "LOG360_FEATURE");
                    row.set("StartDate", new Timestamp(System.currentTimeMillis()));
                    featureDO.addRow(row);
                    DataAccess.add(featureDO);
                }

            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        LOGGER.log( Level.SEVERE, "OpmPatchPostProcessor addMETrackUsageForLog360 ends");
    }

    /**
     * Deletes the three self-signed files under conf that exist. The result of delete is not
     * checked.
     */
    private void deleteItomSelfSignedfile() {
        String[] itomSelfSignedFilePath = {PureUtils.rootDir + "conf" + File.separator + "ITOMSelfSigned.pfx", PureUtils.rootDir + "conf" + File.separator + "ITOMSelfSigned.bcfks", PureUtils.rootDir + "conf" + File.separator + "ITOMSelfSigned_old.pfx"};
        try {
            for(int i=0; i<itomSelfSignedFilePath.length; i++) {
                File path = new File(itomSelfSignedFilePath[i]);
                if(path.exists()) {
                    path.delete();
                }
            }
        } catch(Exception ex) {
            LOGGER.log( Level.SEVERE, "Exception occurred while deleting Selfsignedfile");
        }
    }

    /**
     * Handles two POSTGRESQL files and one MicrosoftSQL file under conf/OpManager. A missing file
     * is logged and skipped, and an exception ends the loop for the remaining files.
     */
    private void updateBackupDatabaseParamsConf() {
        try {
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateBackupDatabaseParamsConf() :: Going to update database params backup conf files.");
            final String serverHome = UpdateManagerUtil.getServerDir();
            List<String> filePathList = new ArrayList<String>();
            filePathList.add(serverHome + File.separator + "conf" + File.separator + "OpManager" + File.separator + "POSTGRESQL" + File.separator + "database_params.conf");
            filePathList.add(serverHome + File.separator + "conf" + File.separator + "OpManager" + File.separator + "POSTGRESQL" + File.separator + "database_params_dbconfig.conf.bkp");
            filePathList.add(serverHome + File.separator + "conf" + File.separator + "OpManager" + File.separator + "MicrosoftSQL" + File.separator + "database_params.conf");
            for(String filePath : filePathList) {
                LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateBackupDatabaseParamsConf() :: Going to update {0}.", filePath);
                File pgBackupDBPConfFile = Paths.get(filePath).toFile();
                if (pgBackupDBPConfFile.exists()) {
                    try (final InputStream wrapperStream = new FileInputStream(pgBackupDBPConfFile);) {
                        final String presentContent = readAndUpdateBackupDBPConf(pgBackupDBPConfFile);
                        writeIntoFile(pgBackupDBPConfFile, presentContent);
                        LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateBackupDatabaseParamsConf() :: {0} backup updated successfully.", filePath);
                    }
                } else {
                    LOGGER.log(Level.SEVERE, "OpmPatchPostProcessor.updateBackupDatabaseParamsConf() :: {0} is not present in the location {1}, hence skipping the updation.",
                            new Object[] { pgBackupDBPConfFile.getName(), pgBackupDBPConfFile.getAbsolutePath() });
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE,
                    "OpmPatchPostProcessor.updateBackupDatabaseParamsConf() :: Exception while trying to updateBackupDatabaseParamsConf. ",
                    ex);
        }
    }

    /**
     * Only the MicrosoftSQL file's url=jdbc:sqlserver: line is extended. Each appended option is
     * preceded by ';' unless the line already ends with one.
     */
    private String readAndUpdateBackupDBPConf(File f) throws IOException {
        StringBuilder content = new StringBuilder();
        try (final FileReader fr = new FileReader(f); final BufferedReader br = new BufferedReader(fr)) {
            String line = "";
            boolean isMSSQLBackupFile = f.getAbsolutePath().endsWith(File.separator + "MicrosoftSQL" + File.separator + "database_params.conf");
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.updateBackupDatabaseParamsConf() :: isMSSQLBackupFile :: {0} :: buildNumber :: {1}",
                    new Object[] { isMSSQLBackupFile, buildNumber });
            while ((line = br.readLine()) != null) {
                if (isMSSQLBackupFile && line.trim().startsWith("url=jdbc:sqlserver:")) {
                    if (buildNumber < 128510) {
                        if (!line.trim().contains(";encrypt=")) {
                            line = line + (line.endsWith(";") ? "" : ";") + "encrypt=false";
                        }
                        if (!line.trim().contains(";connectRetryCount=")) {
                            line = line + (line.endsWith(";") ? "" : ";") + "connectRetryCount=0";
                        }
                    }
                    // From 128510 to 128523, connectRetryCount=0 is appended unless the trimmed
                    // line already ends with ";connectRetryCount=0".
                    if (buildNumber >= 128510 && buildNumber < 128524
                            && !line.trim().endsWith(";connectRetryCount=0")) {
                        line = line + (line.endsWith(";") ? "" : ";") + "connectRetryCount=0";
                    }
                }
                // Applies to all three files: either of the two exact mssql= forms becomes the
                // full form with encrypt=false and connectRetryCount=0.
                if (line.trim().equals("mssql=jdbc:sqlserver://localhost:1433;databaseName=OpManagerDB")
                        || line.trim().equals(
                                "mssql=jdbc:sqlserver://localhost:1433;databaseName=OpManagerDB;encrypt=false")) {
                    line = "mssql=jdbc:sqlserver://localhost:1433;databaseName=OpManagerDB;encrypt=false;connectRetryCount=0";
                }
                content.append(line);
                content.append("\n");
            }
        }
        return content.toString();
    }
    /**
     * Only for installations older than build 128401. It adds a SystemSettings skipOldFOSCheck row
     * holding "true" or "false", encrypted with the OLDFOS_KEY module key. Errors are printed and
     * the install continues.
     */
    private void disableOldFos() throws Exception {
        try {
            if (buildNumber >= 128401) {
                return;
            }
            // Old failover counts as enabled when getFailoverDetails(false) returns more than one
            // entry.
            boolean isOldFOSEnabled = OpmPostInvocationUtil.getFailoverDetails(false).size() > 1;
            LOGGER.log(Level.INFO, MessageFormat.format("OpmPatchPostProcessor.disableOldFos() ::  can we skip [{0}], does the old fos configured ? {1}", isOldFOSEnabled, isOldFOSEnabled));
            final ITOMSecurityUtil itomSecUtil = ITOMSecurityUtil.getInstance();
            final String key = itomSecUtil.getModuleSpecificEARKey("OLDFOS_KEY");
            DataObject dataObj = DataAccess.constructDataObject();
            Row row = new Row("SystemSettings");
            row.set("PROPNAME", "skipOldFOSCheck");
            row.set("PROPVAL", itomSecUtil.encryptWithKey(key, isOldFOSEnabled ? "true" : "false"));
            dataObj.addRow(row);
            DataAccess.add(dataObj);
            LOGGER.log(Level.INFO, "OpmPatchPostProcessor.disableOldFos() :: :: SystemSettings->skipOldFOSCheck property saved successfully as false");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing when conf/OpManager/Startup.properties is missing under the server directory. A
     * load or store failure is logged and ends the method.
     */
    private void addTempDirCleanupProp() {
        try {
            File startupPropsFile = new File(UpdateManagerUtil.getServerDir() + File.separator + "conf" + File.separator + "OpManager" + File.separator + "Startup.properties");
            if (startupPropsFile.exists()) {
                Properties startupProps = new Properties();
                try (FileInputStream fis = new FileInputStream(startupPropsFile);) {
                    startupProps.load(fis);
                } catch (Exception e) {
                    LOGGER.log( Level.SEVERE, "OpmPatchPostProcessor.addTempDirCleanupProp() :: Exception occurred while loading the startup properties file. ", e);
                    return;
                }
                // Other keys are kept, but store rewrites the whole file without its original
                // comments or key order.
                startupProps.setProperty("CLEANUP_DEFAULT_TEMP_DIR", "true");
                try (FileOutputStream fos = new FileOutputStream(startupPropsFile)) {
                    startupProps.store(fos, null);
                    LOGGER.log(Level.INFO, "OpmPatchPostProcessor.addTempDirCleanupProp() :: CLEANUP_DEFAULT_TEMP_DIR property added successfully in Startup.properties file. ");
                } catch (Exception e) {
                    LOGGER.log( Level.SEVERE, "OpmPatchPostProcessor.addTempDirCleanupProp() :: Exception occurred while updating the startup properties file. ", e);
                    return;
                }
            }
        } catch (Exception e) {
            LOGGER.log( Level.SEVERE, "OpmPatchPostProcessor.addTempDirCleanupProp() :: Exception occurred while adding the temp dir cleanup property. ", e);
        }
    }

}
