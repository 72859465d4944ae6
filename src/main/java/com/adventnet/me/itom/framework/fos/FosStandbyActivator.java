/*
 * Prepares this installation to act as the failover secondary and answers a calling script only
 * through its exit status. Once an action is given, main applies system properties and starts the
 * database before branching. The "activate" action records this node as the secondary in the FOS
 * conf and runs database and shared folder prerequisite checks. It then checks the probe name for
 * probe editions, flags central or probe standby, and exits with a code for the product and role.
 * The "start_opm" action exits 20, 10 or 11 depending on whether a serving node is recorded and
 * reachable, and any other action exits 1.
 */
package com.adventnet.me.itom.framework.fos;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.management.log.LogMgr;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.netflow.flow.util.NFAProperties;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.zoho.framework.utils.OSCheckUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class FosStandbyActivator {

    /**
     * True only between a successful startDB and a successful stopDB; stopDB returns at once while
     * it is false.
     */
    private static boolean dbStarted = false;
    /**
     * Exit statuses for the caller: 1 for any failure or unknown action, 10 and 20 for the
     * start_opm answer, and 11 when a serving row exists but the primary's poll port cannot be
     * opened.
     */
    static private int failure = 1;
    static private int doNotStart = 10;
    static private int primaryNotReachable = 11;
    static private int canStart = 20;

    /**
     * Product codes that activate returns as the exit status. Each edition has a base code and,
     * where it has roles, separate central and probe codes, such as 200 and 300 beside base 100.
     */
    static private int opm = 100;
    static private int opmCentral = 200;
    static private int opmProbe = 300;
    static private int opmPlus = 400;
    static private int nfa = 500;
    static private int ncm = 600;
    static private int fwa = 700;
    static private int oputils = 800;
    static private int ncmCentral = 900;
    static private int ncmProbe = 1000;
    static private int nfaCentral = 1100;
    static private int nfaProbe = 1200;
    static private int mspCentral = 1300;
    static private int mspProbe = 1400;
    static private int opmPlusCentral = 1500;
    static private int opmPlusProbe = 1600;

    public static void main(String[] args) throws IllegalAccessException, ParserConfigurationException, IOException, SAXException {
        
        if(args.length == 0) {
            ConsoleOut.println("No action specified.");
            throw new IllegalAccessException("No action specified.");
        }
        
        LogMgr.init(PureUtils.rootDir, FileConstants.LOGGING_PARAMETERS_CONF);
        ConsoleOut.println("Logger initialized..");
        String action = args[0];
        // System properties are applied before startDB, so they are already set when persistence
        // starts.
        setSystemProps();
        startDB();
        ITOMFosUtil itomFosUtil = ITOMFosUtil.getInstance();

        if ("activate".equalsIgnoreCase(action)) {
            Properties itomFosProps = loadProperties(FileConstants.ITOM_FOS_CONF);
            // A blank or missing secondary address means failover was never configured, so
            // activate exits 1 before writing anything.
            String secondaryServer = itomFosProps.getProperty("fos.secondary.server", "").trim();
            if ("".equals(secondaryServer)) {
                ConsoleOut.println("Failover settings are not configured ..");
                System.exit(failure);
            }
            if (OSCheckUtil.isLinux()) {
                itomFosProps.setProperty("repl.remoteinstallationDir", itomFosProps.getProperty("repl.remoteinstallationDir"));
            }
            // Records the secondary address as this node's ipaddr, adds the NIC name from
            // getNICForIP, and drops isProductZipUpdated; this set is written back before any
            // prerequisite runs.
            itomFosProps.setProperty("ipaddr", secondaryServer);
            itomFosProps.setProperty("publicIP.Ifname", itomFosUtil.getNICForIP());
            itomFosProps.remove("isProductZipUpdated");
            if (!saveFOSConf(itomFosProps)) {
                stopDB();
                System.exit(failure);
            }

            ConsoleOut.println("");
            ConsoleOut.println("Failover has been configured.");
            ConsoleOut.println("");
            ConsoleOut.println("Going to Check Prerequisities.");
            ConsoleOut.println("");

            // Each prerequisite check adds its own line instead of exiting, so a single run
            // reports every failing prerequisite together.
            StringBuilder errors = new StringBuilder("");
            boolean preCheckError = false;

            // hasRemoteDB and getSharedFolder are called while the database from startDB is still
            // up; stopDB follows, and the shared folder checks run after it.
            if (!itomFosUtil.hasRemoteDB()) {
                preCheckError = true;
                errors.append("=> Database is not located in remote macine.").append("\n");
            }

            String sharedFolder = itomFosUtil.getSharedFolder();

            stopDB();
            // A null shared folder skips every folder check. On Windows only write access to the
            // path is tested. Elsewhere the path is read from SHARED_FOLDER_PATH, and SSH
            // reachability, SSHFS presence and a trial mount are each checked.
            if (sharedFolder != null) {
                if (OSCheckUtil.isWindows()) {
                    ConsoleOut.println("Shared Folder : " + sharedFolder);
                    if (sharedFolder != null) {
                        if (!itomFosUtil.checkFolderWriteAccess(sharedFolder)) {
                            preCheckError = true;
                            errors.append("=> The shared folder [" + sharedFolder + "] does not has read/write access.").append("\n");
                        }
                    }
                } else {
                    sharedFolder = itomFosUtil.getFosParams().getProperty("SHARED_FOLDER_PATH");
                    ConsoleOut.println("Shared Folder : " + sharedFolder);
                    if (!itomFosUtil.testSSHConnection(FOSConstants.ServerType.SHARED_FOLDER)) {
                        preCheckError = true;
                        errors.append("=>Failed to establish SSH connection with shared folder server.").append("\n");
                    }

                    if (!itomFosUtil.isSSHFSAvailable()) {
                        preCheckError = true;
                        errors.append("=>SSHFS is not available in this server.Make sure SSHFS is installed to use this feature").append("\n");
                    }
                    // The mount is only a test, so a successful mount is undone right away.
                    if (itomFosUtil.mountSharedDirectoryInLocal()) {
                        itomFosUtil.unMountSharedDirectory(false);
                    } else {
                        preCheckError = true;
                        errors.append("=>Unable to Mount The shared folder [" + sharedFolder + "] to local directory.").append("\n");
                    }
                }
            }
                if (preCheckError) {
                    ConsoleOut.println("");
                    ConsoleOut.println("-------------------------------------------------");
                    ConsoleOut.println("Fix the below errors to start the failover server");
                    ConsoleOut.println("-------------------------------------------------");
                    ConsoleOut.println("");
                    ConsoleOut.println(errors.toString());
                    System.exit(failure);
                }


            // Only the probe codes 300, 1600 and 1400 need a probe name in args[1].
            int exitCode = getProductBasedExitCode();

            if (opmProbe == exitCode || opmPlusProbe == exitCode || mspProbe == exitCode) {
                String probeName = args.length > 1 ? args[1] : null;
                ConsoleOut.println("probeName :: " + probeName);
                if (probeName == null || "".equals(probeName.trim())) {
                    ConsoleOut.println("-------------------------------------------------");
                    ConsoleOut.println("Probe name is empty.");
                    ConsoleOut.println("-------------------------------------------------");
                    System.exit(failure);
                }

                // Accepts one or more letters, digits, underscores or whitespace characters from
                // any script: "Branch 01" passes, while "Branch-01" and an empty string fail. The
                // name is only checked here, not stored.
                String probeNameRegex = "[\\p{L}\\p{N}_\\s]+";
                if (!java.util.regex.Pattern.matches(probeNameRegex, probeName)) {
                    ConsoleOut.println("-------------------------------------------------");
                    ConsoleOut.println("Invalid probe name.");
                    ConsoleOut.println("-------------------------------------------------");
                    System.exit(failure);
                }
            }

            // The conf is reloaded from disk so the changes saved earlier are kept. Central codes
            // 200, 1500, 900 and 1300 add fos.central.standby, and probe codes 300, 1600, 1000 and
            // 1400 add fos.probe.standby. All other codes, including 1100 and 1200, add neither
            // flag.
            if ((opmCentral == exitCode) || (opmPlusCentral == exitCode) || (ncmCentral == exitCode) || (mspCentral == exitCode)) {
                Properties centralItomFosProps = loadProperties(FileConstants.ITOM_FOS_CONF);
                centralItomFosProps.setProperty("fos.central.standby", "true");
                if (!saveFOSConf(centralItomFosProps)) {
                    System.exit(failure);
                }
            } else if ((opmProbe == exitCode) || (opmPlusProbe == exitCode) || (ncmProbe == exitCode) || (mspProbe == exitCode)) {
                Properties probeItomFosProps = loadProperties(FileConstants.ITOM_FOS_CONF);
                probeItomFosProps.setProperty("fos.probe.standby", "true");
                if (!saveFOSConf(probeItomFosProps)) {
                    System.exit(failure);
                }
            }
            // The product code becomes the exit status, so the caller learns the edition and role
            // from it.
            ConsoleOut.println("Product code : " + exitCode);
            System.exit(exitCode);
        } else if ("start_opm".equalsIgnoreCase(action)) {
            // isPrimaryAlive may itself exit 11 when a serving row exists but the primary's poll
            // port cannot be reached. Otherwise the result is 20 when a serving row was found, and
            // 10 when none was found or the query failed.
            boolean isPrimaryAlive = isPrimaryAlive();
            stopDB();
            ConsoleOut.println("Is Primary server alive : " + isPrimaryAlive);
            // On Linux the canonical path of this installation is stored as SECONDARY_INSTALL_DIR
            // before exiting.
            if (OSCheckUtil.isLinux()) {
                File currentServerHomeDir = new File(PureUtils.rootDir);
                String secondaryInstallDirPath = (currentServerHomeDir).getCanonicalPath();
                itomFosUtil.updateOrAddFosParams("SECONDARY_INSTALL_DIR",secondaryInstallDirPath);
            }
            System.exit(isPrimaryAlive ? canStart : doNotStart);
        } else {
            System.exit(failure);
        }
    }

    /**
     * Edition flags are tested in a fixed order and the first true one decides; with no flag set
     * the result stays 100. For editions with roles, the serverRole entry is compared with two
     * class names: the probe initializer gives the probe code, the central one gives the central
     * code, and any other value gives the base code. The MSP branch has no base case, so it keeps
     * 100.
     */
    private static int getProductBasedExitCode() {
        NmsUtil.setProductType();
        int exitCode = opm;
        if (NmsUtil.isMSPEdition) {
            Properties p = NmsUtil.loadInterfacesList();
            String serverRoleImpl = p.getProperty("serverRole", "");
            if (serverRoleImpl.equals("com.me.opmanager.extranet.remote.operations.probe.InitializeProbe")) {
                exitCode = mspProbe;
            } else if (serverRoleImpl.equals("com.me.opmanager.extranet.remote.operations.server.noc.InitializeCentral")) {
                exitCode = mspCentral;
            }
        } else if (NmsUtil.isOPM) {
            Properties p = NmsUtil.loadInterfacesList();
            String serverRoleImpl = p.getProperty("serverRole", "");
            if (serverRoleImpl.equals("com.me.opmanager.extranet.remote.operations.probe.InitializeProbe")) {
                exitCode = opmProbe;
            } else if (serverRoleImpl.equals("com.me.opmanager.extranet.remote.operations.server.noc.InitializeCentral")) {
                exitCode = opmCentral;
            } else {
                exitCode = opm;
            }
        } else if (NmsUtil.isOPMPLUS) {
            Properties p = NmsUtil.loadInterfacesList();
            String serverRoleImpl = p.getProperty("serverRole", "");
            if (serverRoleImpl.equals("com.me.opmanager.extranet.remote.operations.probe.InitializeProbe")) {
                exitCode = opmPlusProbe;
            } else if (serverRoleImpl.equals("com.me.opmanager.extranet.remote.operations.server.noc.InitializeCentral")) {
                exitCode = opmPlusCentral;
            } else {
                exitCode = opmPlus;
            }
        } else if (NmsUtil.isNetFlow) {
            // WORKING_MODE 1 gives 1100 and 2 gives 1200; a missing entry defaults to 0 and gives
            // 500. A non-numeric value makes parseInt throw out of main.
            if (1 == Integer.parseInt(NFAProperties.getInstance().getProperty("WORKING_MODE", String.valueOf(0)))) {
                exitCode = nfaCentral;
            } else if (2 == Integer.parseInt(NFAProperties.getInstance().getProperty("WORKING_MODE", String.valueOf(0)))) {
                exitCode = nfaProbe;
            } else {
                exitCode = nfa;
            }
        } else if (NmsUtil.isNCM) {
            Properties p = NmsUtil.loadInterfacesList();
            String serverRoleImpl = p.getProperty("serverRole", "");
            if (serverRoleImpl.equals("com.me.opmanager.extranet.remote.operations.probe.InitializeProbe")) {
                exitCode = ncmProbe;
            } else if (serverRoleImpl.equals("com.me.opmanager.extranet.remote.operations.server.noc.InitializeCentral")) {
                exitCode = ncmCentral;
            } else {
                exitCode = ncm;
            }
        } else if (NmsUtil.isFWA) {
            exitCode = fwa;
        } else if (NmsUtil.isOpUtils) {
            exitCode = oputils;
        }
        return exitCode;
    }

    /**
     * Sets server.home and leaves skipOpmPreProcessor set for the rest of the run; if the database
     * cannot start, the process exits 1 at once.
     */
    private static void startDB() {
        System.setProperty("server.home", PureUtils.rootDir);
        System.setProperty("skipOpmPreProcessor", "true");
        try {
            PersistenceInitializer.initialize(System.getProperty("server.home") + File.separator + "conf");
            dbStarted = true;
        } catch (Exception ex) {
            ConsoleOut.println("******* Failed to connect to the Database *******");
            ex.printStackTrace();
            System.exit(1);
        }
    }

    private static void stopDB() {
        if (!dbStarted) {
            return;
        }
        try {
            PersistenceInitializer.stopDB();
            dbStarted = false;
        } catch (Exception ex) {
            ConsoleOut.println("Exception while stoppping database");
            ex.printStackTrace();
        }
    }

    private static boolean isPrimaryAlive() {
        Boolean isAlive = Boolean.FALSE;
        try {
            // Matches any FOSNodeDetails row whose STATUS is "serving", whichever node owns it;
            // the primary's reachability is probed only when such a row exists.
            Criteria c = new Criteria(new Column("FOSNodeDetails", "STATUS"), "serving", 0);
            DataObject d = DataAccess.get("FOSNodeDetails", c);
            if (!d.isEmpty()) {
                isAlive = Boolean.TRUE;
                isPrimaryReachable();
            }
        } catch (Exception ex) {
            // A failed query is reported as not alive rather than thrown.
            ConsoleOut.println("Exception in checking primary status");
            ex.printStackTrace();
        }
        return isAlive;
    }

    /**
     * Replaces the whole conf file with the given properties. Properties.store keeps no comments
     * from the old file, writes keys in its own order and adds a timestamp line. It returns false
     * instead of throwing.
     */
    private static boolean saveFOSConf(Properties updatedProps) {
        try (FileOutputStream fos = new FileOutputStream(FileConstants.ITOM_FOS_CONF);) {
            updatedProps.store(fos, null);
            ConsoleOut.println("Itom fos conf updated successfully");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ConsoleOut.println("Failed to update Itom fos conf");
        }
        return false;
    }

    private static Properties loadProperties(String fileName) {
        Properties props = new Properties();
        File propsFile = new File(fileName);
        if (propsFile.exists()) {
            try (FileInputStream fs = new FileInputStream(propsFile);) {
                props.load(fs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return props;
    }

    private static void setSystemProps() {
        Properties systemProps = loadProperties(PureUtils.rootDir + File.separator + "conf" + File.separator + "system_properties.conf");
        Set<Object> keySet = systemProps.keySet();
        for (Object keyStr : keySet) {
            String key = String.valueOf(keyStr);
            System.setProperty(key, systemProps.getProperty(key));
        }
    }

    /**
     * Opens a TCP connection to fos.primary.server on http.poll.connectorport only as a probe. A
     * missing host, a missing or non-numeric port, or a refused connection all end the process
     * with 11; success simply returns.
     */
    private static void isPrimaryReachable() {
        try {
            Properties itomFosProps = loadProperties(FileConstants.ITOM_FOS_CONF);
            String primaryServer = itomFosProps.getProperty("fos.primary.server");
            int webServerPort = Integer.parseInt(itomFosProps.getProperty("http.poll.connectorport"));

            new Socket(primaryServer, webServerPort);
        } catch (Exception ex) {
            ConsoleOut.println("Error while trying to reach Primary server");
            ex.printStackTrace();
            System.exit(primaryNotReachable);
        }
    }
}
