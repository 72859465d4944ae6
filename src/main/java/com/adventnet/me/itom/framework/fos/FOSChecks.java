/*
 * Runs the failover (FOS) checks of a module start/stop processor and keeps two nodes in step at
 * startup and shutdown. initialize checks the FOS files, syncs the conf from its template,
 * rewrites the processor XML when flagged, and handles pending port updates, then restarts the
 * service if a handled update needs it. postStartProcess schedules FOSStartupWatcher, which polls
 * until this node is serving or is a standby with a live peer. When it finds a live peer it starts
 * Tomcat, notifies the peer and starts LicenseUpdateWatcher. One-shot flags are read from the
 * FOSParams table and deleted once handled, and itomFosUtil must be set in initialize before any
 * other callback or task runs.
 */
package com.adventnet.me.itom.framework.fos;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;
import com.adventnet.me.itom.framework.trayicon.TrayIconUtil;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.mfw.modulestartup.ModuleStartStopProcessor;
import com.adventnet.nms.admin.ShutDownServer;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.start.ITOMStartupStatusNotifier;
import com.adventnet.start.checks.FileCorruptionHandler;
import com.adventnet.start.checks.StartupCheckHandler;
import com.adventnet.start.opm.StartupHandlerUtil;
import com.calvodex.itom.upgrade.handlers.UpgradeManagerUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FOSChecks implements ModuleStartStopProcessor {

    private static final Logger LOGGER = Logger.getLogger(FOSChecks.class.getName());
    private static LogUser fosLogger = LogMgr.getLogUser("FOSLOGS");
    /**
     * Created in postStartProcess and cancelled from inside FOSStartupWatcher.run once polling is
     * done or has failed.
     */
    private  java.util.Timer fosStartupWatcher = null;
    /**
     * Created only by invokeLicenseWatcher, which runs after FOSStartupWatcher finds this node in
     * standby with a live peer.
     */
    private Timer licenseUpdateWatcher = null;
    public static boolean isMaintenanceModeActive= false;
    /**
     * Stays null until initialize assigns it, so the three checks that run before that assignment
     * must not use it, and isProductZipExists and changePortIfFOSLockFileExists must run after it.
     */
    private ITOMFosUtil itomFosUtil;

    @Override
    public void initialize() throws Exception {

        // The FOS files are checked before syncFosConf and isModuleStartStopFileUpdated load
        // ITOM_FOS_CONF and read fos.primary.server from it, so a missing or empty conf reaches
        // FileCorruptionHandler first.
        isFOSFilesCorrupted();
        syncFosConf();
        // May restart the service on its own, before the combined restart check below.
        isModuleStartStopFileUpdated();

        itomFosUtil = ITOMFosUtil.getInstance();
        LOGGER.log(Level.INFO,"FOSChecks.initialize() invoked.");

        StartupHandlerUtil shUtil = StartupHandlerUtil.getInstance();

        // Applies only when startup checks are disabled on a non-primary node: any
        // FOS_LICENSE_DISABLED row in FOSParams ends the JVM with status 0 before the remaining
        // steps run.
        if(!shUtil.isChecksEnabled() && !shUtil.isPrimaryServer()) {
            if (itomFosUtil.getFosParamsValueFromDB("FOS_LICENSE_DISABLED") != null) {
                ConsoleOut.println("StartupChecks not enabled. License without Failover component applied in primary. Hence shutting down secondary service.");
                System.exit(0);

            }
        }
        isProductZipExists();
        changePortIfFOSLockFileExists();
        // All four handlers run as separate statements, with no short-circuit, so each one applies
        // its update before the single restart decision.
        boolean isVirtualIpUpdated = itomFosUtil.isVirtualIpUpdateHandled();
        boolean isPortProtocolUpdated = itomFosUtil.isPortProtocolUpdateHandled();
        boolean isLicenseUpdated = itomFosUtil.handleLicenseUpdate();
        boolean isConnectionTypeUpdated = itomFosUtil.isConnectionTypeUpdated();
        fosLogger.log("FOSChecks.initialize() :: isVirtualIpUpdated :: "+isVirtualIpUpdated,3);
        fosLogger.log("FOSChecks.initialize() :: isPortProtocolUpdated :: "+isPortProtocolUpdated,3);
        fosLogger.log("FOSChecks.initialize() :: isLicenseUpdated :: "+isLicenseUpdated,3);
        fosLogger.log("FOSChecks.initialize() :: isConnectionTypeUpdated :: "+isConnectionTypeUpdated,3);
        if(isVirtualIpUpdated || isPortProtocolUpdated || isLicenseUpdated || isConnectionTypeUpdated){
            ConsoleOut.println("Virtual IP / Network adapter / Port /Protocol / License / Connection Type has been updated hence restarting for the change to take affect.");
            ShutDownServer.restartService();
        }

    }

    /**
     * The node counts as primary when fos.primary.server equals ipaddr, ignoring case, and that
     * picks which flag is read. A missing fos.primary.server throws a NullPointerException, which
     * the catch below logs.
     */
    private void isModuleStartStopFileUpdated() {

        try {
            Properties fosConfProps = StartupHandlerUtil.loadProperties(FileConstants.ITOM_FOS_CONF);
            String primaryServer = fosConfProps.getProperty("fos.primary.server");
            String currentServer = fosConfProps.getProperty("ipaddr");
            boolean isPrimary = primaryServer.equalsIgnoreCase(currentServer);
            String paramName = isPrimary ? "MODULE_STARTSTOP_PROCESSSORS_UPDATE_IN_PRIMARY" : "MODULE_STARTSTOP_PROCESSSORS_UPDATE_IN_SECONDARY";
            boolean isUpdateConf = isUpdateConf(paramName);
            fosLogger.log("FOSChecks.isModuleStartStopFileUpdated() : isUpdateConf :: "+isUpdateConf,4);
            if(isUpdateConf) {
                // The flag is deleted only after a successful rewrite and before the restart, so
                // the next startup reads no flag and does not rewrite or restart again. If the
                // rewrite fails, the flag stays and the next startup retries.
                if (replaceFOSWithHA()) {
                    fosLogger.log("FOSChecks.isModuleStartStopFileUpdated() :: module-startstop-processors.xml file updated successfully.", 3);
                    deleteFosParam(paramName);
                    ConsoleOut.println("Restarting the service as there is a change in  module-startstop-processors.xml");
                    ShutDownServer.restartService();
                }
            }
        }
        catch (Exception e){
            fosLogger.logException(e,3);
        }
    }

    /**
     * Parses the processor XML and changes only the first element whose PROCESSOR_NAME is FOS,
     * giving it the HA name and class, then saves the file and returns true. It returns false on a
     * null document, on no match, or on any exception.
     */
    private boolean replaceFOSWithHA()
    {
        try
        {
            File configFile = new File(FileConstants.MODULE_STARTSTOP_PROCESSORS_XML);
            Document doc = XmlUtil.parseXML(configFile);
            if (doc != null) {
                NodeList nodeList = doc.getElementsByTagName("ModuleStartStopProcessor");
                for (int i = 0; i < nodeList.getLength(); i++)
                {
                    Element configElement = (Element) nodeList.item(i);
                    String attributeValue = configElement.getAttribute("PROCESSOR_NAME");
                    if ("FOS".equals(attributeValue))
                    {
                        configElement.setAttribute("PROCESSOR_NAME", "HA");
                        configElement.setAttribute("CLASSNAME", "com.zoho.mickey.ha.HAImpl");
                        XmlUtil.saveDocument(doc, configFile);
                        LOGGER.info("Replacement of FOS with HA in module_startstop-processors.xml done successfully");
                        return true;
                    }
                }
                return false;
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            LOGGER.info("FosPpmPostProcessor.replaceFOSWithHA() : Error occurred while replacing FOS with HA");
            e.printStackTrace();
        }
        return false;
    }
    @Override
    public void postStartProcess() throws Exception {
        LOGGER.log(Level.INFO,"FOSChecks.post    :: StartProcess() invoked.");
        // The startup check runs before the watcher is scheduled; in maintenance mode neither the
        // watcher nor the standby install handling runs.
        StartupCheckHandler.getInstance().doMickeyFosStartupCheck();
        if(!StartupHandlerUtil.getInstance().isMaintenanceModeActive()) {
            fosStartupWatcher = new java.util.Timer();
            // Times are in milliseconds: the first run is after 10 s, then every 30 s.
            fosStartupWatcher.scheduleAtFixedRate(new FOSStartupWatcher(), 10 * 1000, 30 * 1000);
            itomFosUtil.doEEStandbyInstallHandling();
        }

    }

    @Override
    public void preStartProcess() throws Exception {
        LOGGER.log(Level.INFO,"FOSChecks.preStartProcess() invoked.");
        itomFosUtil.removeFosHtmlFile();
    }

    @Override
    public void stopProcess() throws Exception {
        LOGGER.log(Level.INFO,"FOSChecks.stopProcess() invoked.");

        // The peer is told mode=down only from a standby node that is not in maintenance mode;
        // isPrimary tells the receiver which role sent it.
        if(itomFosUtil.isInStandbyMode() && !itomFosUtil.isInMaintenanceMode()){
            String value = itomFosUtil.isPrimary()?"true":"false";
            String [] params = { "operation=auditFos", "mode=down","isPrimary=" + value};
            itomFosUtil.sendRequest(!itomFosUtil.isPrimary(),params);
        }

        // These are the same handlers as in initialize, but their results are discarded here, so
        // shutdown never triggers a restart.
        itomFosUtil.isVirtualIpUpdateHandled();
        itomFosUtil.isPortProtocolUpdateHandled();
        itomFosUtil.handleLicenseUpdate();
        itomFosUtil.fosStandbyPreShutdown();
        itomFosUtil.stopSSHConnectionToSharedFolder();
    }

    /**
     * Returns nothing. Each of the two files that is missing or zero length has its code (1034 or
     * 1035) passed to FileCorruptionHandler. Hashtable iteration order is not defined, so the
     * order the two are handled in is not fixed.
     */
    public void isFOSFilesCorrupted(){
        Map<String, Integer> fosFiles = new Hashtable<>();
        fosFiles.put(FileConstants.FOS_REPLICATEFILES, 1034);
        fosFiles.put(FileConstants.ITOM_FOS_CONF, 1035);
        for(Map.Entry<String, Integer> entry: fosFiles.entrySet()) {
            File fileToCheck = new File(entry.getKey());
            if(!fileToCheck.exists() || fileToCheck.length() == 0){
                LOGGER.log(Level.INFO,"FOSChecks.isFOSFilesCorrupted() : fileName :: [ "+fileToCheck+" ] , fileToCheck.exists() :: [ "+fileToCheck.exists()+" ] , Length of the file :: [ "+fileToCheck.length()+" ]");
                FileCorruptionHandler.getInstance().handleError(entry.getValue());
            }
        }
    }
    public void isProductZipExists(){
        File productZip = new File(FileConstants.PRODUCT_ZIP);
        // product.zip is removed only when isSecondaryActivated reports true; otherwise it is left
        // alone.
        if(itomFosUtil.isSecondaryActivated() && productZip.exists()){
            productZip.delete();
            fosLogger.log("isProductZipExists() :: Deleted product.zip as Failover is configured",3);
        }
    }

    /**
     * Each call creates a new Timer: the first run is after 60 s, then every 10 minutes (600,000
     * ms). It is called from FOSStartupWatcher just before that watcher cancels itself, so it
     * normally runs once.
     */
    private void invokeLicenseWatcher(){
        licenseUpdateWatcher = new java.util.Timer();
        licenseUpdateWatcher.scheduleAtFixedRate(new LicenseUpdateWatcher(), 60 * 1000, 10 * 60 * 1000);
    }
    class LicenseUpdateWatcher extends TimerTask {
        public void run(){
            // Only a non-primary node checks the disabled-license flag, and any non-null value
            // restarts it. handleLicenseUpdate below runs on every tick whatever the role.
            if(!itomFosUtil.isPrimary()) {
                String fosLicenseDisabled = itomFosUtil.getFosParamsValueFromDB("FOS_LICENSE_DISABLED");
                LOGGER.log(Level.INFO,"FOSChecks.LicenseUpdateWatcher() Check for db entry : [FOS_LICENSE_DISABLED] "+fosLicenseDisabled);
                if (fosLicenseDisabled != null){
                    LOGGER.log(Level.INFO,"Failover component disabled license has been applied in primary. Restarting the service so it goes to maintenance mode.");
                    ShutDownServer.restartService();
                }
            }
            itomFosUtil.handleLicenseUpdate();
        }
    }

    /**
     * Each tick first checks whether this node is serving: if so, standby mode is cleared and
     * polling stops. If it is instead in standby with an alive peer, the standby startup chain
     * runs and polling stops. In any other state the task simply waits for the next 30 s tick.
     */
    class FOSStartupWatcher extends TimerTask {
        public void run(){

            try{
                if(ITOMFosDbUtil.isCurrentNodeServing()){
                    itomFosUtil.updateStandbyMode(false);
                    fosLogger.log("FOSStartupWatcher.run() :: Skipping auditing since current node is serving.",3);
                    // Timer.cancel from inside run lets the current run finish and stops every
                    // later run.
                    fosStartupWatcher.cancel();
                }else{
                    if(ITOMFosDbUtil.isCurrentNodeInStandbyMode()){
                        String otherAliveNode = ITOMFosDbUtil.getOtherNodeIP(true);
                        fosLogger.log("FOSStartupWatcher.run() :: otherAliveNode :: "+otherAliveNode,3);
                        // A null peer address leaves the task scheduled, so the check is retried
                        // on the next tick.
                        if(otherAliveNode != null){
                            itomFosUtil.updateStandbyMode(true);
                            invokeLicenseWatcher();
                            fosLogger.log("FOSStartupWatcher.run() :: updated StandbyMode to true .", 4);
                            fosLogger.log("FOSStartupWatcher.run() :: Going to check and perform upgrade manager standby action", 4);
                            // Upgrade-manager standby actions run before Tomcat starts, and the
                            // status page is generated only after startTomcat returns.
                            UpgradeManagerUtil.getInstance().doStandbyStartupActions();
                            StartupCheckHandler.getInstance().startTomcat();
                            fosLogger.log("FOSStartupWatcher.run() :: startTomcat invoked.", 4);
                            itomFosUtil.generateFosHtml();
                            ITOMStartupStatusNotifier.getInstance().unsubscribe(null);
                            ConsoleOut.println("\nMonitoring the service running at ["+itomFosUtil.activeServerUrl() +"]");

                            String value = itomFosUtil.isPrimary()?"true":"false";
                            // The flag is chosen by this node's role. Boolean.valueOf yields false
                            // for null or any value other than "true" (ignoring case), so a
                            // missing param means no tray icon handling.
                            boolean syncTrayIcon = Boolean.valueOf(itomFosUtil.getFosParamsValue(itomFosUtil.isPrimary()?"SYNC_TRAYICON_IN_PRIMARY":"SYNC_TRAYICON_IN_SECONDARY"));
                            fosLogger.log("FOSStartupWatcher.run() :::::: isPrimary ::  "+itomFosUtil.isPrimary()+" :: syncTrayIcon :: "+syncTrayIcon,3);
                            // The tray icon is stopped before the alive request and started again
                            // after it, and the same flag is passed to the peer as syncTrayIcon.
                            if(syncTrayIcon){
                                TrayIconUtil.getInstance().stop();
                            }
                            String[] params = {"operation=auditFos", "mode=alive", "isPrimary=" + value, "syncTrayIcon="+(syncTrayIcon?"true":"false")};
                            itomFosUtil.sendRequest(!itomFosUtil.isPrimary(),params);
                            if(syncTrayIcon){
                                TrayIconUtil.getInstance().start();
                            }
                            fosStartupWatcher.cancel();
                            fosLogger.log("FOSStartupWatcher.run() :: Cancelled timer task.",3);

                        }
                    }
                }
            }catch (Exception e){
                fosLogger.log("FOSStartupWatcher.run() :: Exception occured ", 3);
                // Any failure stops polling for good, so after an exception the standby startup
                // chain is not retried on a later tick.
                fosStartupWatcher.cancel();
                fosLogger.logException(e, 3);
            }
        }
    }

    /**
     * When the role-specific flag is "true", the conf is reconciled with the template: keys only
     * in the conf are removed, keys only in the template are added, and listed default keys whose
     * values differ are reset. For example, conf {a=1, old=2, ha.errorhandler=X} with template
     * {a=5, new=3, ha.errorhandler=Y} becomes {a=1, new=3, ha.errorhandler=Y}; a keeps its local
     * value because it is not a default key.
     */
    private void syncFosConf(){
        fosLogger.log("Entering : FOSChecks.syncFosConf()  ",3);
        StartupHandlerUtil shUtil = StartupHandlerUtil.getInstance();
        Properties fosConfProps = StartupHandlerUtil.loadProperties(FileConstants.ITOM_FOS_CONF);
        String primaryServer = fosConfProps.getProperty("fos.primary.server");
        String currentServer = fosConfProps.getProperty("ipaddr");
        boolean isPrimary = primaryServer.equalsIgnoreCase(currentServer);
        String paramName = isPrimary ? "CONF_UPDATE_IN_PRIMARY" : "CONF_UPDATE_IN_SECONDARY";
        boolean isUpdateConf = isUpdateConf(paramName);
        fosLogger.log("FOSChecks.syncFosConf() : isUpdateConf :: "+isUpdateConf,3);
        if(isUpdateConf) {
            List<String> removedKeys = new ArrayList<>();
            List<String> newKeys = new ArrayList<>();
            List<String> updatedDefaultKeys = new ArrayList<>();
            Properties templateProps = StartupHandlerUtil.loadProperties(FileConstants.ITOM_FOS_TEMPLATE_FILE);
            Properties confProps = StartupHandlerUtil.loadProperties(FileConstants.ITOM_FOS_CONF);
            Set<Object> templateKeySet = templateProps.keySet();
            Set<Object> confKeySet = confProps.keySet();
            List<String> defaultConfKeys = getDefaultConfKeys();
            // Keys are collected into lists first and changed only afterwards, because removing
            // from confProps while iterating its fail-fast key set would throw
            // ConcurrentModificationException.
            for(Object confKey:confKeySet){
                String confKeyStr = String.valueOf(confKey);
                if(!templateProps.containsKey(confKey)){
                    removedKeys.add(confKeyStr);
                }
                // Both sides default to "", so a default key whose value matches the template is
                // left unchanged and not rewritten.
                if(templateProps.containsKey(confKeyStr) && defaultConfKeys.contains(confKeyStr) &&
                        (!confProps.getProperty(confKeyStr, "").equals(templateProps.getProperty(confKeyStr, "")))){
                    updatedDefaultKeys.add(confKeyStr);
                }
            }
            for(Object templateKey:templateKeySet){
                String templateKeyStr = String.valueOf(templateKey);
                if(!confProps.containsKey(templateKey)){
                    newKeys.add(templateKeyStr);
                }
            }

            fosLogger.log("FOSChecks.syncFosConf() : removedKeys :: "+removedKeys,3);
            fosLogger.log("FOSChecks.syncFosConf() : newKeys :: "+newKeys,3);
            fosLogger.log("FOSChecks.syncFosConf() : updatedDefaultKeys :: "+updatedDefaultKeys,3);

            boolean isUpdated = false;
            for(String removedKey:removedKeys){
                confProps.remove(removedKey);
                isUpdated = true;
            }
            for(String newKey:newKeys){
                confProps.setProperty(newKey, templateProps.getProperty(newKey));
                isUpdated = true;
            }
            for(String updatedDefaultKey:updatedDefaultKeys){
                confProps.setProperty(updatedDefaultKey, templateProps.getProperty(updatedDefaultKey));
                isUpdated = true;
            }
            fosLogger.log("FOSChecks.syncFosConf() : confProps :: "+confProps,3);

            // The file is rewritten only if at least one key changed, but the flag below is
            // deleted whenever it was set, so the sync runs once per flag.
            if(isUpdated){
                shUtil.updateProperties(confProps, FileConstants.ITOM_FOS_CONF);
                fosLogger.log("FOSChecks.syncFosConf() : itom_fos.conf has been updated with latest values",3);
            }
            deleteFosParam(paramName);
        }


    }
    /**
     * Returns true only when a row exists and its value is exactly "true", which is
     * case-sensitive. No row, any other value, or any database error gives false. The ResultSet is
     * closed in finally because it sits outside the try-with-resources.
     */
    private boolean isUpdateConf(String paramName) {
        ResultSet rs = null;
        boolean isUpdateConf = false;
        String query = "SELECT PARAM_VALUE FROM FOSParams WHERE PARAM_NAME=?";
        try (Connection con = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = con.prepareStatement(query)) {
             ps.setString(1, paramName);
             rs = ps.executeQuery();
             if (rs.next()) {
                 isUpdateConf = "true".equals(rs.getString(1));
                 fosLogger.log( "FOSChecks.isUpdateConf() paramValue " + rs.getString(1), 3);
             }
        } catch (Exception e) {
            fosLogger.logException(e, 3);
        } finally {
             if (rs != null) {
                  try {
                        rs.close();
                  } catch (SQLException e) {
                      fosLogger.logException(e, 3);
                  }
            }
        }
        return isUpdateConf;
    }
    /**
     * Keys whose conf values are forced back to the template value during syncFosConf, even when
     * the local conf already has them; other keys that exist in both keep their local values.
     */
    private List<String> getDefaultConfKeys(){
        List<String> defaultConfKeys = new ArrayList<>();
        defaultConfKeys.add("http.poll.URI");
        defaultConfKeys.add("repl.handler");
        defaultConfKeys.add("repl.copylist");
        defaultConfKeys.add("repl.copy.excludedir");
        defaultConfKeys.add("repl.copy.excludefile");
        defaultConfKeys.add("ha.errorhandler");
        defaultConfKeys.add("takeover.handlers");
        defaultConfKeys.add("shared.folder.resources");
        defaultConfKeys.add("create.folders");
        return defaultConfKeys;
    }
    /**
     * Errors are logged and not thrown, so callers carry on, and may restart, even if the row
     * could not be deleted.
     */
    private void deleteFosParam(String paramName){
        String deleteSql = "DELETE FROM FosParams WHERE PARAM_NAME = ?";
        try (Connection con = RelationalAPI.getInstance().getConnection();
             PreparedStatement deletePs = con.prepareStatement(deleteSql)) {
            deletePs.setString(1, paramName);
            deletePs.executeUpdate();
            fosLogger.log("Deleted :: ParamName : ["+paramName+"] from FOSParams. ",3);
        } catch (Exception ex) {
            fosLogger.log("deleteFosParam() :: Error occured ", 3);
            fosLogger.logException(ex, 3);
        }
    }

    /**
     * Handles the lock files left when ports are changed from the command prompt. Each lock file
     * is deleted only after its update succeeds, so a failed update is retried at the next
     * startup.
     */
    private void changePortIfFOSLockFileExists() {

        File HTTPSLockFile = new File(FOSConstants.HTTPS_PORT_UPDATED_LOCK_FILE);
        File HTTPLockFile = new File(FOSConstants.HTTP_PORT_UPDATED_LOCK_FILE);
        HashMap portMap = NmsUtil.getWebServerPortDetails();
        Boolean isPrimary = itomFosUtil.isPrimary();
        Boolean isportUpdated = false;
        try {
            // Checks for the HTTPS port update lock file.
            if (HTTPSLockFile.exists()) {
                Properties fosProps = new Properties();
                fosProps.setProperty("http.poll.connectorport", NmsUtil.getWebServerPort());
                // Updates Itom_fos.conf with the new webserver port.
                if (itomFosUtil.saveItomFosConf(fosProps) && itomFosUtil.updateOrAddFosParams("WEBSERVER_PORT", (String) portMap.get("HTTPS_PORT"))) {
                    fosLogger.log("FOSChecks.changePortIfFOSLockFileExists() :: The following HTTPS port change via command prompt is updated in DB and conf file : " + NmsUtil.getWebServerPort(), 3);
                    HTTPSLockFile.delete();
                    isportUpdated = true;
                }
            }
            // The HTTP port is stored under the peer's role flag: a primary writes
            // UPDATE_HTTP_PORT_IN_SECONDARY and a secondary writes UPDATE_HTTP_PORT_IN_PRIMARY.
            if (HTTPLockFile.exists() && itomFosUtil.updateOrAddFosParams(isPrimary ?
                    "UPDATE_HTTP_PORT_IN_SECONDARY" : "UPDATE_HTTP_PORT_IN_PRIMARY", (String) portMap.get("HTTP_PORT"))) {
                fosLogger.log("FOSChecks.changePortIfFOSLockFileExists() :: The following HTTP port change via command prompt is updated in DB : " + portMap.get("HTTP_PORT"), 3);
                HTTPLockFile.delete();
                isportUpdated = true;
            }

            // Files go to the peer only when at least one port update was stored here and the peer
            // was the last serving node.
            if (isportUpdated && ITOMFosDbUtil.isPeerServerIsLastServingNode()) {
                fosLogger.log("FOSChecks.isPeerServerIsLastServingNode() :: true", 3);
                itomFosUtil.pushPortChangeFilesToPeer();

            }

        } catch (Exception ex) {
            fosLogger.log("changePortIfFOSLockFileExists() :: Error occurred ", 3);
            fosLogger.logException(ex, 3);
        }

    }


}
