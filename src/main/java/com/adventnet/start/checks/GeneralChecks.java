/*
 * Runs a fixed sequence of startup checks and, on the first that fails, records a numeric error
 * code and a failing status, which setValues later turns into a localized error message and, for
 * some codes, solution text. invoke drives the sequence: FOS license state, build number agreement
 * between files and database, key files on a fresh start, an update lock, DOHandler.xml coverage
 * of configuration XMLs, 7z compatibility, the PostgreSQL connection limit, disabled JRE
 * algorithms and an older FOS setup. The build numbers and the list of missing URLs gathered
 * during invoke are kept in fields that setValues reads, so setValues must run after invoke.
 */
package com.adventnet.start.checks;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.me.opmanager.server.util.ExePpmCommonUtil;
import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.nms.admin.BEFailOverManager;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.start.opm.StartupHandlerUtil;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each check is a private predicate, and invoke stops at the first one that fails, so no later
 * check runs once a code is set.
 */
public class GeneralChecks extends StartupChecks {

    private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");
    /**
     * These are static, so the values from the last build comparison are still there when
     * setValues builds the message for code 2.
     */
    private static String buildNumberInFile = null;
    private static String buildNumberInDB = null;
    /**
     * 0 means no check failed; setValues maps the values 2 to 11 to messages, and any other value
     * leaves only the base class values set.
     */
    private int errorCode = 0;
    /**
     * Filled by isEntryMissingInDOHandlerXml with one HTML list item per missing URL, each
     * followed by a newline. It stays null until that method runs on a fresh start, and setValues
     * embeds it in the solution text for code 5.
     */
    private StringBuilder missingFileUrls = null;

    /**
     * Order matters: each failing check sets its code, calls setStatus(1) and returns, so only the
     * first failure in this order is reported. If every check passes, errorCode stays 0 and
     * setStatus is not called here.
     */
    protected void invoke() throws Exception {
        if (isFOSDisabled()) {
            errorCode = 7;
            setStatus(1);
            return;
        }
        if (isBuildNumberMismatch()) {
            errorCode = 2;
            setStatus(1);
            return;
        }
        if (isFilesMissingForFreshStart()) {
            errorCode = 3;
            setStatus(1);
            return;
        }
        if (isUpdateMgrPanelOpen()) {
            errorCode = 4;
            setStatus(1);
            return;
        }
        if (isEntryMissingInDOHandlerXml()) {
            errorCode = 5;
            setStatus(1);
            return;
        }
        if (!isHostOSCompatibleWithSevenZip()) {
            errorCode = 6;
            setStatus(1);
            return;
        }
        if (!isPGMaxConCountUpdated()) {
            errorCode = 10;
            setStatus(1);
            return;
        }
        // Sets no error code; the call only logs and, when its conditions hold, deletes the
        // prepopulation status file.
        isPgWalCleanupDoneOnPrepopulation();
        if(ExePpmCommonUtil.getInstance().checkJREDisabledAlgorithms()) {
            errorCode = 8;
            setStatus(1);
            return;
        }
        // Code 11 is set only when the failover manager reports this FOS mode and the database
        // flag for skipping the check is not enabled.
        if(((BEFailOverManager.getInstance()).isOpmFos())&&!isSkipOldFOSCheckEnabled()){
            errorCode = 11;
            setStatus(1);
            return;
        }

    }

    /**
     * Reads the skipOldFOSCheck row from SystemSettings, decrypts its PROPVAL with the module key
     * named OLDFOS_KEY, and returns true only when the decrypted text equals true, ignoring case.
     */
    private boolean isSkipOldFOSCheckEnabled() {
        boolean result=false;
        try {
            ITOMSecurityUtil itomSecUtil = ITOMSecurityUtil.getInstance();
            String key = itomSecUtil.getModuleSpecificEARKey("OLDFOS_KEY");
            // If no row matches or the inner query throws, this initial value is what gets passed
            // to decryptWithKey.
            String valueFromDB = "";
            Criteria crit = new Criteria(new Column("SystemSettings", "PROPNAME"),"skipOldFOSCheck", 0);
            try {                
                SelectQuery selectQuery = new SelectQueryImpl(new Table("SystemSettings"));
                selectQuery.addSelectColumn(new Column("SystemSettings", "*"));
                selectQuery.setCriteria(crit);
                DataObject dataObject = DataAccess.get(selectQuery);

                // If several rows match, only the first is used.
                if (dataObject != null && dataObject.size("SystemSettings") > 0) {                  
                    Row row = dataObject.getFirstRow("SystemSettings");                        
                    // String.valueOf turns a null column value into the text null instead of
                    // throwing.
                    valueFromDB = String.valueOf(row.get("PROPVAL"));           
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "isSkipOldFOSCheckEnabled :: Exception while getting data from DB", e);
            }
            // Decryption runs outside the inner try, so an exception here goes to the outer
            // handlers and leaves result false, except for the special case handled below.
            String skipUserCheck = itomSecUtil.decryptWithKey(key, valueFromDB);
            if(skipUserCheck!=null && skipUserCheck.equalsIgnoreCase("true")) {
                result=true;
            }
            LOGGER.log(Level.SEVERE, MessageFormat.format("isSkipOldFOSCheckEnabled :: Status [{0}] ", result));
   
        }
        catch (IllegalArgumentException ex) {
            // An IllegalArgumentException raised outside the inner try, such as while building the
            // criteria, whose message contains Unknown table name makes the method return true, so
            // invoke then skips the old FOS check.
            if(ex.getMessage() != null && ex.getMessage().contains("Unknown table name")) {
                LOGGER.log(Level.SEVERE, "isSkipOldFOSCheckEnabled :: Mickey not loaded");
                return true;
            }
            LOGGER.log(Level.SEVERE, "isSkipOldFOSCheckEnabled :: Exception while getting data from DB", ex);
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "isSkipOldFOSCheckEnabled :: Exception while getting data from DB", ex);
        }            
        
        return result;
    }

    /**
     * Compares the build number from the installation with CURRENT_BUILD_VERSION from the
     * database. A null on either side counts as no mismatch, so only two known, different values
     * fail; for example, file 5200 against database 5100 returns true.
     */
    private boolean isBuildNumberMismatch() {
        buildNumberInFile = NmsWrapperUtil.getBuildNumber();
        buildNumberInDB = OpmCommonUtil.getInstance().getBuildDetailsFromDB().getProperty("CURRENT_BUILD_VERSION");
        LOGGER.log(Level.INFO, "GeneralChecks.isBuildNumberMismatch() :: buildNumberInFile  :: " + buildNumberInFile + " :: buildNumberInDB  :: " + buildNumberInDB);
        if (buildNumberInFile != null && buildNumberInDB != null && !buildNumberInFile.equals(buildNumberInDB)) {
            return true;
        }
        return false;
    }

    /**
     * Fails the start when a fresh start, or an earlier failure marker externalKey.err, comes with
     * a missing externalKey.properties. The marker is created on the first failure, so later
     * starts keep failing even when they are no longer fresh, until the key file appears.
     */
    private boolean isFilesMissingForFreshStart() {
        try {
            // A data prepopulation start skips this check entirely, marker cleanup included.
            if("true".equals(System.getProperty("isDataPrePopulationStart"))) {
                return false;
            }

            boolean isFreshStart = NmsUtil.isFreshStart();
            File keyFile = new File(PureUtils.rootDir + File.separator + "conf" + File.separator + "externalKey.properties");
            File errFile = new File(PureUtils.rootDir + File.separator + "conf" + File.separator + "externalKey.err");
            boolean isKeyFileExist = keyFile.exists();
            boolean isErrFileExist = errFile.exists();
            LOGGER.log(Level.INFO, "GeneralChecks.isFilesMissingForFreshStart() :: isFreshStart  :: " + isFreshStart + " :: isErrFileExist  :: " + isErrFileExist + " :: isPropFileExist  :: " + isKeyFileExist);  

            // Cases: a fresh start without the key file creates the marker and fails; a marker
            // without the key file fails again; a key file with a marker deletes the marker and
            // passes; a key file with no marker passes.
            if ((isFreshStart || isErrFileExist) && !isKeyFileExist) {
                if (!isErrFileExist) {
                    errFile.createNewFile();  
                }
                return true;
            } else if (isErrFileExist) {
                if (!errFile.delete()) {
                    // If the marker cannot be deleted now, the JVM deletes it on normal exit, so
                    // the next start does not see it.
                    errFile.deleteOnExit();
                }
            }
        } catch (Exception e) {
            // Any exception, including a failure to create the marker, is printed and treated as a
            // pass.
            e.printStackTrace();
        }

        return false;
    }
    
    /**
     * On a fresh start of a setup flagged isOPMPrepopulated, checks the pg_wal cleanup status file
     * written during database prepopulation and deletes it once it passes. It returns false only
     * when that file is missing or empty, lacks a version or status entry, or has a version below
     * 1.0. Every other path, exceptions included, returns true.
     */
    private boolean isPgWalCleanupDoneOnPrepopulation()  {
        
        try {
            boolean isFreshStart = NmsUtil.isFreshStart();
            if(!isFreshStart) {
                LOGGER.log(Level.INFO, "GeneralChecks.isPgWalCleanupDoneOnPrepopulation() :: isDataPrePopulationStart or not fresh start");
                return true;
            }
            
            // Boolean.getBoolean reads a system property and is true only when its text is true,
            // ignoring case.
            boolean isPrepopulated = Boolean.getBoolean("isOPMPrepopulated");
            LOGGER.log(Level.INFO, "GeneralChecks.isPgWalCleanupDoneOnPrepopulation() :: isPrepopulated:"+isPrepopulated);

            File statusFile = new File(PureUtils.rootDir + File.separator + "pgsql" + File.separator + "data" + File.separator + "dbprepopulation_status.properties");
            boolean statusFileExist = statusFile.exists();
            
            if (isPrepopulated) {
                if (!statusFileExist) {
                    //File not present
                    LOGGER.log(Level.INFO, "GeneralChecks.isPgWalCleanupDoneOnPrepopulation() :: statusFileExist  :: " + statusFileExist);  
                    return false;
                }

                Properties props = new Properties();
                
                try (FileInputStream fis = new FileInputStream(statusFile)) {
                    props.load(fis);

                    // A status file with no entries counts as a failed prepopulation.
                    if (props == null || props.isEmpty()) {
                        LOGGER.log(Level.INFO, "GeneralChecks.isPgWalCleanupDoneOnPrepopulation() :: Issue in DBPrepopulation, no version & status entry");
                        return false;
                    }
                    else {
                        String pgcleanup_tool_version = props.getProperty("pgcleanup_tool_version");
                        String pgcleanup_tool_status = props.getProperty("pgcleanup_tool_status");

                        LOGGER.log(Level.INFO, "GeneralChecks.isPgWalCleanupDoneOnPrepopulation() :: version  :: " + pgcleanup_tool_version + " :: status  :: " + pgcleanup_tool_status);

                        // Only the presence of the status entry is checked, not its value.
                        if (pgcleanup_tool_version == null || pgcleanup_tool_status == null) {
                            LOGGER.log(Level.INFO, "GeneralChecks.isPgWalCleanupDoneOnPrepopulation() :: Issue in DBPrepopulation, no version/status entry");
                            return false;
                        }

                        // For example, version 0.9 returns false, while 1.0 or 1.5 passes. A
                        // non-numeric version throws NumberFormatException, and the outer catch
                        // turns it into a true result. Each early return here leaves the status
                        // file in place, so the same result repeats on the next fresh start.
                        if (Float.parseFloat(pgcleanup_tool_version) < 1.0) {
                            LOGGER.log(Level.INFO, "GeneralChecks.isPgWalCleanupDoneOnPrepopulation() :: Issue in DBPrepopulation,Wrong version");
                            return false;
                        }
                    }
                    
                }

                //All fine, delete the status file and continue
                if (!statusFile.delete()) { statusFile.deleteOnExit(); }
            }
            else { 
                // if root does not have that key but statusFile exists, then delete that file
                if (statusFileExist) {
                    LOGGER.log(Level.INFO, "GeneralChecks.isPgWalCleanupDoneOnPrepopulation() :: Not a Prepopulated setup but file present, so deleting");
                    statusFile.delete();
                }
            }  
            
            
            LOGGER.log(Level.INFO, "GeneralChecks.isPgWalCleanupDoneOnPrepopulation() :: true ");  
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Three levels: when isMickeyFosEnabled is true, or when this server is the configured
     * primary, the check is skipped. Otherwise any FOS_LICENSE_DISABLED value in the database
     * leads to code 7.
     */
    private boolean isFOSDisabled() {
        ITOMFosUtil itomFosUtil = ITOMFosUtil.getInstance();

        // Level 1 Check - Skip this check if Mickey FOS Setup
        if (itomFosUtil.isMickeyFosEnabled()) {
            LOGGER.log(Level.INFO, "GeneralChecks.isFOSDisabled() Skipping for mickey fos setup.");
            return false;
        }
        // Level 2 Check - Skip this check if primary server
        Properties itomFosConfProps = StartupHandlerUtil.loadProperties(FileConstants.ITOM_FOS_CONF);
        String primaryServer = itomFosConfProps.getProperty("fos.primary.server");
        String currentServer = itomFosConfProps.getProperty("ipaddr");

        // Both properties must be non-empty and are compared ignoring case, so a missing ipaddr
        // never counts as the primary.
        if (primaryServer != null && !"".equals(primaryServer) && currentServer != null && !"".equals(currentServer) && primaryServer.equalsIgnoreCase(currentServer)) {
            LOGGER.log(Level.INFO, "GeneralChecks.isFOSDisabled() Skipping for primary setup.");
            return false;
        }
        // Level 3 Check - Return true only if the entry exists in DB
        String fosDisabled = itomFosUtil.getFosParamsValueFromDB("FOS_LICENSE_DISABLED");
        LOGGER.log(Level.INFO, "GeneralChecks.isFOSDisabled() :: check db entry : [FOS_LICENSE_DISABLED] :: " + fosDisabled);
        // Only whether an entry exists matters; its value is not inspected.
        return (fosDisabled != null);
    }

    /**
     * Fails only when the update lock file exists and the newest InstalledPatchDetails row, the
     * one with the highest ID, has STATUS SUCCESS ignoring case. A missing lock file, an empty
     * table, any other status or an SQLException passes.
     */
    private boolean isUpdateMgrPanelOpen() {
        File lockFile = new File(PureUtils.rootDir + File.separator + "Patch" + File.separator + "UpdateManagerInvoked.lck");
        LOGGER.log(Level.INFO, "GeneralChecks.isUpdateMgrPanelOpen() : lockFile exists :: " + lockFile.exists());

        if (!lockFile.exists()) {
            LOGGER.log(Level.INFO, "GeneralChecks.isUpdateMgrPanelOpen() : Skipping this check as UpdateManagerInvoked lock file does not exists");
            return false;
        }
        // Declared outside the try-with-resources so the finally block can close it; the statement
        // and connection are closed by the resource block itself.
        java.sql.ResultSet rs = null;
        try {
            try (java.sql.Connection connection = RelationalAPI.getInstance().getConnection();
                 java.sql.PreparedStatement ps = connection.prepareStatement("SELECT PPM_BUILD_NUMBER, STATUS, APPLIED_DATE FROM InstalledPatchDetails where ID=(SELECT MAX(ID) from InstalledPatchDetails)")) {
                rs = ps.executeQuery();
                if (rs.next()) {
                    String status = rs.getString("STATUS");
                    LOGGER.log(Level.INFO, "GeneralChecks.isUpdateMgrPanelOpen() : Recent upgrade details :: PPM_BUILD_NUMBER  :: " + rs.getLong("PPM_BUILD_NUMBER") + " :: STATUS  :: " + status + " :: APPLIED_DATE  :: " + rs.getString("APPLIED_DATE"));
                    if ("SUCCESS".equalsIgnoreCase(status)) {
                        return true;
                    }
                } else {
                    LOGGER.log(Level.INFO, "GeneralChecks.isUpdateMgrPanelOpen() : Skipping this check as no entries in InstalledPatchDetails.");
                }
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "GeneralChecks.isUpdateMgrPanelOpen() :: Error occurred", e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    LOGGER.log(Level.SEVERE, "GeneralChecks.isUpdateMgrPanelOpen() : rs.close() : Error occurred", e);
                }
            }
        }
        return false;
    }

    /**
     * Runs only on a fresh start. Each ConfFile url from the conf files XML, except service.xml,
     * is prefixed with conf/OpManager/ and must appear in SkipPPMDOXMLList.conf, in a
     * DOHandler.xml skip entry or in a DOHandler.xml conf entry. For example, url Foo.xml becomes
     * conf/OpManager/Foo.xml, and it is reported only if none of the three lists holds it.
     */
    private boolean isEntryMissingInDOHandlerXml() {
        if (!NmsUtil.isFreshStart()) {
            LOGGER.log(Level.INFO, "Skipping isEntryMissingInDOHandlerXml() check as it is not fresh start");
            return false;
        }

        try {
            // Reset on each call, so the HTML list holds only the URLs from this run.
            missingFileUrls = new StringBuilder("");
            List<String> missingFiles = new ArrayList<>();
            List<String> skippedXmls = loadXmlsToSkip();
            LOGGER.log(Level.INFO, "SkipPPMDOXMLList.conf:: skippedXmls :: " + skippedXmls);

            Document doc = null;
            Document doHandlerxmlDoc = XmlUtil.createDocument(PureUtils.rootDir + File.separator + "conf" + File.separator + "DOHandler.xml");
            List<String> skippedInDOHandlerXml = loadDOHandlerXmlSkippedFiles(doHandlerxmlDoc);
            LOGGER.log(Level.INFO, "skippedInDOHandlerXml :: " + skippedInDOHandlerXml);
            List<String> fileUrlsInDOHandlerXml = loadFileUrlsInDOHandlerXml(doHandlerxmlDoc);
            LOGGER.log(Level.INFO, "fileUrlsInDOHandlerXml :: " + fileUrlsInDOHandlerXml);

            doc = XmlUtil.createDocument(FileConstants.CONF_FILES_XML);
            NodeList nl = doc.getElementsByTagName("ConfFile");
            Element confNode = null;
            NamedNodeMap confMap = null;
            for (int i = 0, len = nl.getLength(); i < len; i++) {
                confNode = (Element) nl.item(i);
                confMap = confNode.getAttributes();
                String url = confMap.getNamedItem("url").getNodeValue();
                if ("service.xml".equals(url)) { // service.xml is not checked
                    continue;
                }
                String fileUrl = "conf/OpManager/" + url;
                // Matching is exact string equality, so the three sources must use the same
                // forward-slash paths and letter case.
                if (!skippedXmls.contains(fileUrl) && !skippedInDOHandlerXml.contains(fileUrl) && !fileUrlsInDOHandlerXml.contains(fileUrl)) {
                    missingFileUrls.append("<li>" + fileUrl + "</li>").append("\n");
                    missingFiles.add(fileUrl);
                }
            }
            LOGGER.log(Level.INFO, "missingFiles :: " + missingFiles);
            return missingFiles.size() > 0;
        } catch (IOException e) {
            // An IOException, such as a missing SkipPPMDOXMLList.conf, also stops the start with
            // code 5, and missingFileUrls may then hold only part of the list or none of it.
            e.printStackTrace();
            return true;
        }
    }

    /*
     * Checks whether 7z runs in the host OS, using ExePpmCommonUtil.getInstance().isSevenZipRunsInHostOS(new File(System.getProperty("server.dir"))).
     * Black listed Windows versions fail and white listed ones pass without running that check; for any other OS the check is run.
     * The result is stored in the startup properties, and a stored true skips the check on later startups.
     */
    private boolean isHostOSCompatibleWithSevenZip() {
        String osName = null;
        Properties startupProperties = null;
        String startupPropertyKey = "IS_HOSTOS_COMPATIBLE_WITH_SEVENZIP"; // Startup properties key
        Boolean result = false;
        try {
            // Names are matched exactly against os.name, so any name that is in neither list,
            // including every non-Windows system, reaches the 7z run.
            final List<String> osWhiteList = Arrays.asList("Windows 7", "Windows 8.1", "Windows 10", "Windows 11", "Windows Server 2008 R2", "Windows Server 2012", "Windows Server 2012 R2", "Windows Server 2016", "Windows Server 2019", "Windows Server 2022");
            final List<String> osBlackList = Arrays.asList("Windows XP", "Windows Vista", "Windows 8", "Windows Server 2003", "Windows Server 2003 R2", "Windows Server 2008");
            osName = System.getProperty("os.name"); // To get the OS name where product is installed/running.
            startupProperties = StartupHandlerUtil.getInstance().getStartupProperties();
            // Any stored value other than false, ignoring case, takes the else branch and passes,
            // not only true.
            if (startupProperties.getProperty(startupPropertyKey) == null || startupProperties.getProperty(startupPropertyKey).equalsIgnoreCase("false")) { // No stored result, or the stored result is false
                if (osName != null && osBlackList.contains(osName)) { // conditions check for OS blackList check
                    LOGGER.log(Level.INFO, "GeneralChecks.isHostOSCompatibleWithSevenZip() :: " + osName + " is black listed, so isSevenZipRunsInHostOS() returning false.");
                    startupProperties.setProperty(startupPropertyKey, "false");
                    StartupHandlerUtil.getInstance().updateStartupProperties(startupProperties);
                    return false;
                }
                if (osName != null && osWhiteList.contains(osName)) { // conditions check for OS whitelist check
                    LOGGER.log(Level.INFO, "GeneralChecks.isHostOSCompatibleWithSevenZip() :: " + osName + " is white listed, so skipping isSevenZipRunsInHostOS()");
                    startupProperties.setProperty(startupPropertyKey, "true");
                    StartupHandlerUtil.getInstance().updateStartupProperties(startupProperties);
                    return true;
                }
                result = ExePpmCommonUtil.getInstance().isSevenZipRunsInHostOS(new File(System.getProperty("server.dir")));
                LOGGER.log(Level.INFO, "GeneralChecks.isHostOSCompatibleWithSevenZip() :: Executed ExePpmCommonUtil.isSevenZipRunsInHostOS() for OS - " + osName + ", the value returned is " + result);
                // A stored false means the 7z run is repeated on each later start until it
                // succeeds.
                startupProperties.setProperty(startupPropertyKey, result.toString());
                StartupHandlerUtil.getInstance().updateStartupProperties(startupProperties);
            } else {
                LOGGER.log(Level.INFO, "GeneralChecks.isHostOSCompatibleWithSevenZip() :: Startup Properties returned true for 'IS_HOSTOS_COMPATIBLE_WITH_SEVENZIP', hence skipping isSevenZipRunsInHostOS()");
                return true;
            }
        } catch (Exception e) {
            // Any exception, including a failed properties update, fails the check, and the new
            // result may not have been saved.
            LOGGER.log(Level.INFO, "GeneralChecks.isHostOSCompatibleWithSevenZip() :: Exception occurred while execution. Exception message: " + e.getMessage());
            return false;
        }
        return result;
    }

    /**
     * Keeps each line of SkipPPMDOXMLList.conf that is non-empty and does not start with #. Lines
     * are not trimmed, so they must match the generated URLs character for character.
     */
    private List<String> loadXmlsToSkip() throws IOException {
        List<String> skipDOXmls = new ArrayList<>();
        File skipTables = new File(FileConstants.CONF_DIR + "SkipPPMDOXMLList.conf");
        List<String> lines = Files.readAllLines(skipTables.toPath());
        for (final String line : lines) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                skipDOXmls.add(line);
            }
        }
        return skipDOXmls;
    }

    /**
     * Collects the fileUrl attribute of every skip element nested anywhere inside any SkipList
     * element of the document.
     */
    private List<String> loadDOHandlerXmlSkippedFiles(Document doc) {
        List<String> doHandlerSkipList = new ArrayList<>();
        NodeList nl = doc.getElementsByTagName("SkipList");
        Element skipListNode = null;
        NodeList confNodes = null;
        Node confNode = null;
        NamedNodeMap confNodeAttr = null;

        for (int i = 0, len = nl.getLength(); i < len; i++) {
            skipListNode = (Element) nl.item(i);
            confNodes = skipListNode.getElementsByTagName("skip");

            for (int j = 0, childLen = confNodes.getLength(); j < childLen; j++) {
                confNode = confNodes.item(j);
                confNodeAttr = confNode.getAttributes();
                doHandlerSkipList.add(confNodeAttr.getNamedItem("fileUrl").getNodeValue());
            }
        }
        return doHandlerSkipList;
    }

    /**
     * Collects the fileUrl attribute of every conf element at any depth. Tag matching is exact and
     * case-sensitive, so skip elements are not included.
     */
    private List<String> loadFileUrlsInDOHandlerXml(Document doc) {
        List<String> fileUrls = new ArrayList<>();
        NodeList nl = doc.getElementsByTagName("conf");
        Element confNode = null;
        NamedNodeMap confMap = null;
        for (int i = 0, len = nl.getLength(); i < len; i++) {
            confNode = (Element) nl.item(i);
            confMap = confNode.getAttributes();
            fileUrls.add(confMap.getNamedItem("fileUrl").getNodeValue());
        }
        return fileUrls;
    }

    /**
     * Turns the errorCode left by invoke into messages after super.setValues has run. product,
     * productDisplayName and startupHandlerUtil are inherited from the base class.
     */
    public void setValues() {
        super.setValues();
        LOGGER.log(Level.INFO, "GeneralChecks.setValues() :: errorCode :: " + errorCode);

        switch (errorCode) {
            case 2:
                // A primary server gets a message showing both build numbers; a standby gets a
                // separate message with solution text.
                if (startupHandlerUtil.isPrimaryServer()) {
                    setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_buildnumber_mismatch"), product, buildNumberInFile, buildNumberInDB));
                } else {
                    setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_buildnumber_mismatch_standby"), product));
                    setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_buildnumber_mismatch_standby"), productDisplayName));
                }
                break;
            case 3:
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartUpMessage_freshstart_filesmissing"), productDisplayName));
                break;
            case 4:
                String patchDir = "Patch";
                try {
                    // If the canonical path cannot be resolved, the relative name Patch stays in
                    // the solution text.
                    File patchFolder = new File(PureUtils.rootDir + File.separator + "Patch");
                    patchDir = patchFolder.getCanonicalPath();
                } catch (Exception e) {
                    //keep the relative folder name
                } 
                setErrorMessage(NmsUtil.GetString("webclient.start.updatemanager.panel.open.msg"));
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.updatemanager.panel.open.solution"), patchDir, productDisplayName));
                break;
            case 5:
                setErrorMessage("Some of the XML file entry is missing in conf/DOHandler.xml");
                // missingFileUrls supplies the li items collected during invoke.
                setSolutionDetails("<ul>Please add entry for below XML(s) in conf/DOHandler.xml and restart the service. <br/><br/>" + missingFileUrls + "</ul>");
                break;
            case 6:
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.start.os.compatibility.issue"), ExePpmCommonUtil.getInstance().getSystemRequirementsPageURL()));
                break;
            case 7:
                setErrorMessage(NmsUtil.GetString("webclient.start.fos.license.msg"));
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.license.solution"), startupHandlerUtil.getFosAddonGetQuoteLink(), productDisplayName));
                break;
            case 8:
                setErrorMessage(NmsUtil.GetString("webclient.notify.pgsqlmigrationstats.jre.disabled.algorithm"));
                break;
            case 9:
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_filesMissing"), productDisplayName, "dbprepopulation_status.properties - Problem while DB prepopulation - some error has been encountered during pg_wal cleanup."));
                break;
            case 10:
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_pg_max_connection_mismatch"), "pgsql/ext_conf/00product_ext.conf"));
                break;
            case 11:
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_OldFOSConfigured"), productDisplayName));
                break;  
        }
    }
    
    /**
     * Applies only to a PostgreSQL database during a data prepopulation start. There it passes
     * when max_connections is at least 170, so 100 fails with code 10 and 200 passes; every other
     * case, including an exception, passes. A failed query makes getPGMaxConCount return 0, which
     * fails the check.
     */
    private boolean isPGMaxConCountUpdated() {
        try {
            
            if(!StartupHandlerUtil.getInstance().isPgsql()) {
                LOGGER.log(Level.INFO, "GeneralChecks.isPGMaxConCountUpdated() :: Not a pgsql database");
                return true;
            }
            
            LOGGER.log(Level.INFO, "GeneralChecks.isPGMaxConCountUpdated() :: entered to check the max connection value");
            boolean isDataPrePopulationStart = Boolean.getBoolean("isDataPrePopulationStart");
            LOGGER.log(Level.INFO, "GeneralChecks.isPGMaxConCountUpdated() :: isDataPrePopulationStart : {0} ", isDataPrePopulationStart);
            if(!isDataPrePopulationStart) {
                return true;
            }
            
            int maxCountVal = getPGMaxConCount();
            LOGGER.log(Level.INFO, "GeneralChecks.isPGMaxConCountUpdated() :: max connection value : {0} ", maxCountVal);
            if(maxCountVal >= 170) {
                return true;
            } else 
                LOGGER.log(Level.SEVERE, "GeneralChecks.isPGMaxConCountUpdated() :: max connection value must be at least 170");
        }
        catch(Exception e) {
            LOGGER.log(Level.SEVERE, "GeneralChecks.isPGMaxConCountUpdated() :: Exception occurred : ", e);
            return true;
        }        
        return false;
    }
    
    /**
     * current_setting returns the setting as text, and getInt converts it. The method returns 0
     * when there is no row or the query throws.
     */
    private int getPGMaxConCount() {
        int val = 0;
        String qry = "SELECT current_setting('max_connections')";
        try (java.sql.Connection conn = RelationalAPI.getInstance().getConnection();
             java.sql.PreparedStatement ps = conn.prepareStatement(qry);
             java.sql.ResultSet rs = ps.executeQuery()) {
 
            if(rs.next()) {
                val = rs.getInt(1);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "GeneralChecks.getPGMaxConCount() :: Exception occurred : ", e);
        }
        return val;
    }
}
