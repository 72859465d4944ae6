/*
 * Coordinates this server's failover setup through one lazily created instance. The constructor
 * reads the HA flag, the itom_fos.conf file and the FOSParams table, then derives cached values
 * such as the shared folder, virtual IP or virtual host name, peer details and notification
 * addresses. enableFOS turns failover on by restoring the module start/stop processor XML,
 * generating the configure script, rewriting itom_fos.conf and storing the chosen settings in
 * FOSParams. Conf changes go through saveItomFosConf or deleteItomFosConf and FOSParams changes
 * through the upsert and delete helpers, each of which reloads its cache when done, while lazily
 * filled fields such as host names, peer IP and URLs keep their first value. The two nodes
 * coordinate through role-specific FOSParams flags, through files copied with robocopy on Windows
 * or rsync over ssh elsewhere, and through HTTP(S) requests built by sendRequest.
 */
package com.adventnet.me.itom.framework.fos;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;
import com.adventnet.me.itom.framework.FrameworkUtil;
import com.adventnet.me.itom.framework.trayicon.TrayIconUtil;
import com.adventnet.me.itom.plugin.PluginFrameworkUtil;
import com.adventnet.me.opmanager.certificate.CertificateUtil;
import com.adventnet.me.opmanager.certificate.OPMCertificateManager;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.mfw.OpmPreprocessor;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.me.opmanager.server.util.OpmStartupUtil;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.me.opmanager.server.whitelist.dao.WhitelistDao;
import com.adventnet.me.opmanager.server.whitelist.util.WhitelistScanUtil;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.netflow.flow.util.NetFlowParamsHandler;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.nms.admin.BEFailOverManager;
import com.adventnet.nms.admin.BEServerData;
import com.adventnet.nms.admin.ShutDownServer;
import com.adventnet.nms.util.FailOverUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.start.checks.StartupCheckHandler;
import com.adventnet.start.opm.StartupConstants;
import com.adventnet.start.opm.StartupHandlerUtil;
import com.calvodex.opmanager.server.info.OpManagerInfoFetcher;
import com.calvodex.opmanager.server.util.OpManagerFailoverUtil;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;
import com.zoho.mickey.ha.HAImpl;
import com.zoho.mickey.ha.IPHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ITOMFosUtil {

    /**
     * The single instance handed out by getInstance; the static helpers below are assigned by the
     * constructor, so they exist only after the first getInstance call.
     */
    private static ITOMFosUtil fosUtil = null; //No I18N
    private static StartupHandlerUtil shUtil = null;
    private static RelationalAPI relApi =null; //No I18N
    /**
     * Logger for the FOSLOGS log user; it stays null when LogMgr initialization throws, and every
     * later log call depends on it.
     */
    private static LogUser fosLogger = null;
    /**
     * Copy of HAHelper.isHAEnabled taken at construction and again by enableFOS; many methods
     * check it before acting on failover state.
     */
    private boolean isMickeyFosEnabled = false;
    /**
     * Role of this node as reported by StartupHandlerUtil at construction; role-specific FOSParams
     * keys such as UPDATE_LICENSE_IN_PRIMARY or UPDATE_LICENSE_IN_SECONDARY are chosen from it.
     */
    private boolean isPrimary = false;
    /**
     * Cache of the FOSParams table as PARAM_NAME to PARAM_VALUE, replaced with a new map on every
     * loadFosParams call and reloaded after each FOSParams write in this class.
     */
    private Properties fosParams      = null;
    /**
     * Operation name to OPERATIONID for the failover module, filled on the first audit entry and
     * not refreshed afterwards.
     */
    private Map<String,Long> operationMap = null;
    /**
     * Last value computed by getInstallationDirNameOrPath, returned again when a later computation
     * fails.
     */
    private String installationDirName = null;
    /**
     * Shared folder used by this node; loadSharedFolder stores it with a trailing separator, while
     * createUniqueSharedFolder stores its new subfolder without one.
     */
    private String sharedFolder = null;
    /**
     * Shared folder path given before it is saved in FOSParams; the ssh test and the unmount fall
     * back to it when SHARED_FOLDER_PATH is missing, and the mount prefers it.
     */
    private String tempSharedFolder = null;
    /**
     * Java literal for two backslashes, the prefix of a Windows UNC path.
     */
    private static final String DOUBLE_SLASH = "\\\\";//No I18N//No I18N
    /**
     * Path of the peer's installation as reachable from this node, built by loadPeerOpmFolderPath
     * and used as the remote end of every copy to or from the peer.
     */
    private String peerOpmFolderPath = null;
    /**
     * Only assigned while virtualIpEnabled is true, so it keeps its last value after the virtual
     * IP is switched off.
     */
    private String virtualIP = null;
    /**
     * Set from publicIP.enabled on every conf reload and from VIRTUAL_ADDRESS_TYPE on every
     * FOSParams reload, so whichever reload ran last decides it.
     */
    private boolean virtualIpEnabled;
    /**
     * Cache of itom_fos.conf, reloaded after every save or delete through loadFosConfProps.
     */
    private Properties fosConfProps = null;
	/**
	 * Audit keys; addAuditEntry looks the same names up as OPERATIONNAME values in operationMap to
	 * find the OPERATIONID.
	 */
	private static final String AUDIT_OPERATION_START = "webclient.audit.mickey.fos.operation.start"; //No I18N
	private static final String AUDIT_OPERATION_STOP = "webclient.audit.mickey.fos.operation.stop"; //No I18N
	private static final String AUDIT_OPERATION_MONITOR = "webclient.audit.mickey.fos.operation.monitor"; //No I18N
	private static final String AUDIT_SHARED_FOLDER_WRITE_OPERATION = "webclient.audit.mickey.fos.sharedfolder.write.operation"; //No I18N

    private String primaryHostName = null;
    private String secondaryHostName = null;
    /**
     * Host name, protocol and port for each role, built once from the conf file and from this
     * server's own web settings.
     */
    private Properties primaryFosDetails = null;
    private Properties secondaryFosDetails = null;
    /**
     * Kept false whenever HA is not enabled; see setInMaintenanceMode.
     */
    private boolean inMaintenanceMode = false;
    private String urlWithVIP = null;
    private String hostNameOrVip =null;
    private String product = null;
    private String productDisplayName = null;

    private String notificationEmailIds;
    private boolean removeUpdatedVirtualIP = false;
    /**
     * Consecutive copy or replication failures counted by callers; it wraps to 1 instead of
     * overflowing.
     */
    private int copyReplFailureCount = 0;

    /**
     * Peer address, looked up once and cached after the first non-null result; see getPeerIP.
     */
    private String peerIP = null;
    private String peerFolderShareName = null;
    private boolean isFosInitialized  = false;
    /**
     * Stays null until a remote database host is detected, so hasRemoteDB repeats its check on
     * each call until then.
     */
    private String isRemoteDB = null;// No I18N
    /**
     * -1 means not yet read; getServerRole fills it only for certain product ids.
     */
    private int serverRole = -1;

    /**
     * Once true it is not read again, because isSecondaryActivated queries the database only while
     * it is false.
     */
    private boolean secondaryActivated = false;
    /**
     * Set once the peer certificate has been added through trustCertificateFromURL, so later HTTPS
     * requests skip that step.
     */
    private boolean isHttpsPeerTrusted = false;    
    private boolean isWindows = false;
    /**
     * Long-lived ssh -N process holding a connection to the shared folder host; replaced by
     * openSSHConnection and ended by stopSSHConnectionToSharedFolder.
     */
    private Process sshProcess = null;
    /**
     * Last mount path computed by getLocalShareDir, which also returns it when the current
     * computation fails.
     */
    private String localMountPath = null;
    /**
     * VIRTUAL_IP, VIRTUAL_HOSTNAME or NONE as derived from FOSParams by setVirtualAddressParams,
     * or set directly by updateVirtualAddressDetails.
     */
    private String virtualAddressType = null;// No I18N
    private String virtualHostName = null;
    //Set once FOS has been enabled in this run
    private static boolean tempMickeyEnabled =false;
    //Determines whether the virtualHostName is enabled or not.initially will be false
    private boolean virtualHNEnabled=false;
    private boolean removeUpdatedVirtualHostName = false;
    /**
     * Cache of DNSCredentialParams rows; replaced on every getDNSCredentialProps call and read by
     * updateOrAddCredentialParams to skip unchanged values.
     */
    private Properties dnsCredProps = new Properties();

    /**
     * Synchronized so that concurrent first calls cannot build two instances; the first call is
     * costly because the constructor reads files, the database and network state.
     */
    public static synchronized ITOMFosUtil getInstance() {//No I18N
    	if(fosUtil == null) {
            fosUtil = new ITOMFosUtil();
        }
        return fosUtil;
    }

    /**
     * The order matters: isWindows must be set before loadFosParams picks how to read the shared
     * folder, the logger must exist before anything logs, and loadFosConfProps sets
     * virtualIpEnabled from publicIP.enabled before setVirtualAddressForPPM reads it.
     * loadFosParams then sets virtualIpEnabled from VIRTUAL_ADDRESS_TYPE, and any later conf save,
     * including the one loadSFMigrationCompleted may make, sets it again from publicIP.enabled.
     */
    private ITOMFosUtil(){
        shUtil = StartupHandlerUtil.getInstance();
        relApi = RelationalAPI.getInstance();
        setOSType();
        initFosLogger();
        loadIsMickeyFosEnabled();
        setPrimary(shUtil.isPrimaryServer());
        loadFosConfProps();
        setVirtualAddressForPPM();
        loadFosParams();
        loadSFMigrationCompleted();
    }

    private void setOSType(){
        if(shUtil.isWindows()){
            isWindows = true;
        }
    }

	/**
	 * Static flag set by enableFOS, so validateFos reports failover as enabled during this run
	 * even while isMickeyFosEnabled still reads false.
	 */
	private void setTempMickeyFosEnabled(){
		tempMickeyEnabled=true;
	}
	public static boolean getTempMickeyFosEnabled(){
		return tempMickeyEnabled;
	}
	
    /**
     * Failures are only printed to standard error here, since the logger itself is what failed to
     * start.
     */
    private void initFosLogger() {   
       try{
            LogMgr.init(PureUtils.rootDir,FileConstants.LOGGING_PARAMETERS_CONF);
            fosLogger = LogMgr.getLogUser("FOSLOGS");
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called lazily by getProduct and getProductDisplayName; the second argument of each
     * getProperty is the default used when the brand file lacks that key.
     */
    private void loadProductInfo(){
        Properties defaultBrandProps = shUtil.loadProperties(FileConstants.DEFAULTBRANDPROP_PROPERTIES);
        product = defaultBrandProps.getProperty("trayDisplayName","CalvoDex OpManager");
        productDisplayName = defaultBrandProps.getProperty("productName", "OpManager");
    }

    /**
     * publicIP.enabled is applied before publicIP.ipaddr because setVirtualIP ignores the address
     * while the flag is false.
     */
    private void loadFosConfProps(){
        fosConfProps = shUtil.loadProperties(FileConstants.ITOM_FOS_CONF);
        setVirtualIpEnabled(Boolean.valueOf(fosConfProps.getProperty("publicIP.enabled", "false")));
        setVirtualIP(fosConfProps.getProperty("publicIP.ipaddr"));
    }

    /**
     * If HAHelper throws, the flag keeps its previous value and only the exception is logged.
     */
    private void loadIsMickeyFosEnabled(){
        try{
            isMickeyFosEnabled = com.zoho.mickey.ha.HAHelper.isHAEnabled();
            fosLogger.log("ITOMFosUtil.loadIsMickeyFosEnabled() :: isMickeyFosEnabled "+ isMickeyFosEnabled, 3);
        } catch(Exception ex){
            fosLogger.logException(ex, 3);
        }
    }

    /**
     * The new empty map is in place before the query, so a failing query leaves an empty cache
     * that getFosParams will not reload. The derived loads that follow read this same map through
     * getFosParams without recursing; they are skipped when the query fails, which keeps the
     * shared folder, email ids and virtual address flags at their earlier values.
     */
    protected void loadFosParams(){
        fosParams = new Properties();
		try(Connection con = relApi.getConnection();Statement stmt = con.createStatement();ResultSet rs = stmt.executeQuery("SELECT PARAM_NAME, PARAM_VALUE FROM FOSParams");){
			while(rs.next()){
                fosParams.setProperty(rs.getString(1), rs.getString(2));
            }
            loadSharedFolder();
            loadNotificationEmailIds();
            setVirtualAddressParams();
        } catch(Exception e){
            fosLogger.log("ITOMFosUtil.loadFosParams() :: Error occured ", 3);
            fosLogger.logException(e, 3);
        }
    }

    /**
     * The subquery restricts the rows to operations of the module named failover; addAuditEntry
     * depends on this map.
     */
    private void loadOperationIds(){
        operationMap = new HashMap<String,Long>();
		try(Connection con = relApi.getConnection();Statement stmt = con.createStatement();ResultSet rs = stmt.executeQuery("SELECT OPERATIONNAME, OPERATIONID FROM Operation WHERE MODULEID IN (SELECT MODULEID FROM OPMModule WHERE MODULENAME='failover')");){
            while(rs.next()){
                operationMap.put(rs.getString(1), rs.getLong(2));
            }
        }
        catch(Exception e){
            fosLogger.log("ITOMFosUtil.loadOperationIds() :: Error occured ", 3);
            fosLogger.logException(e, 3);
        }
    }

    /**
     * The steps run in a fixed order and stop at the first hard failure. The processor XML is
     * copied from conf/itom_fos when missing because addFosNode parses it in place.
     * createItomFosConf(true) resets itom_fos.conf from the template before
     * addFosDetailsToItomFosConf merges the new values into it; reversing them would lose those
     * values. Because of &&, the database is written only after the conf save succeeds. Any
     * exception, including the one a missing create.folders key causes, returns false.
     */
    public boolean enableFOS(Properties fosConfig){   
        try {
            File f = new File(FileConstants.MODULE_STARTSTOP_PROCESSORS_XML);
            fosLogger.log("ITOMFosUtil.enableOrDisableFOS() :: module-startstop-processors.xml file exists ::  "+f.exists(), 3);     // No I18N
            if(!f.exists()){
                Path source = Paths.get(PureUtils.rootDir + File.separator + "conf" + File.separator+"itom_fos"+File.separator+"module-startstop-processors.xml");
                Files.copy(source,f.toPath());
                fosLogger.log("ITOMFosUtil.enableOrDisableFOS() :: module-startstop-processors.xml file moved successfully.", 3);     // No I18N
            }
            addFosNode();
            FOSSelfMonitorUtil.getInstance().addFOSSelfMonitorPD();
            loadIsMickeyFosEnabled();
            PluginFrameworkUtil.getInstance().getCommunicationKey("FOS");
            createFolders();
            // A failure here returns before itom_fos.conf is reset or any FOSParams row is
            // written.
            if(!updateBatOrShFile(fosConfig) ){
                fosLogger.log("ITOMFosUtil.enableOrDisableFOS() :: Failed to update bat/sh file.",3);
                return false;
            }
            createItomFosConf(true);
            copyProductDat();
            // On Windows, unless FrameworkUtil.isOpUtils is set, a new uniquely named subfolder is
            // created under the chosen share. The exception is when the current shared folder
            // already equals that share plus a separator, compared ignoring case; then the
            // existing folder is kept.
            if(isWindows && !(FrameworkUtil.isOpUtils) && (sharedFolder == null || (!sharedFolder.equalsIgnoreCase(fosConfig.getProperty("sharedFolder") + File.separator)))){
                sharedFolder = createUniqueSharedFolder(fosConfig.getProperty("sharedFolder"));
            }
            boolean result = addFosDetailsToItomFosConf(fosConfig) && updateFOSParamsInDB(fosConfig);
            // Set regardless of the result, so validateFos reports failover as enabled for the
            // rest of this run.
            setTempMickeyFosEnabled();
            // Runs after the conf and database updates; it acts only when HTTPS is on and the
            // current certificate is self-signed.
            regenerateSelfSignedSSLCertificate();
            fosLogger.log("ITOMFosUtil.enableOrDisableFOS() :: completed successfully, result is :: " + result, 3);
            return result;
        }
        catch(Exception ex){
            fosLogger.log("Exception while parsing ModuleStartStopProcessor.xml file: ",3);
            fosLogger.logException(ex,3);
            return false;
        }
    }


    private boolean addFosNode() {
    	//Adds the FOSChecks and HA processors unless the HA processor is already present
        try {
            File fosProcessorFile = new File(FileConstants.MODULE_STARTSTOP_PROCESSORS_XML);
            Document doc = XmlUtil.parseXML(fosProcessorFile);
            if (doc == null){
                return false;
            }
            Element rootElement = doc.getDocumentElement();
            NodeList nList = rootElement.getElementsByTagName("ModuleStartStopProcessor");
            // The check looks only for the HA processor, so a file that holds HA without FOSChecks
            // is left unchanged.
            if(!isFosElementExists(nList)){
                Element fosChecksNode = doc.createElement("ModuleStartStopProcessor");
                fosChecksNode.setAttribute("CLASSNAME", "com.adventnet.me.itom.framework.fos.FOSChecks");
                fosChecksNode.setAttribute("PROCESSOR_NAME", "FOSChecks");
                rootElement.appendChild(fosChecksNode);

                Element fosNode = doc.createElement("ModuleStartStopProcessor");
                fosNode.setAttribute("CLASSNAME", "com.zoho.mickey.ha.HAImpl");
                fosNode.setAttribute("PROCESSOR_NAME", "HA");
                rootElement.appendChild(fosNode);
                // The file is rewritten only when the two processors were appended.
                XmlUtil.saveDocument(doc,fosProcessorFile);
            }
            return true;
        }
        catch (Exception e){
            fosLogger.log("addFosNode() : Exception occurred.",1);
            fosLogger.logException(e, 3);
            return false;
        }
    }

    /**
     * PROCESSOR_NAME is compared ignoring case, non-element nodes are skipped, and an empty list
     * gives false.
     */
    private boolean isFosElementExists(NodeList nList){
        for (int temp = 0; temp < nList.getLength(); temp++) {
            org.w3c.dom.Node nNode = nList.item(temp);
            if (nNode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                Element moduleProcessor = (Element) nNode;
                if("HA".equalsIgnoreCase(moduleProcessor.getAttribute("PROCESSOR_NAME"))){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes both processor entries that addFosNode adds. It returns true in every case: a
     * missing or unreadable file gives a null document, and other errors are only logged.
     */
    private boolean removeFosNode(){
            try {
                File fosProcessorFile = new File(FileConstants.MODULE_STARTSTOP_PROCESSORS_XML);
                Document doc = XmlUtil.parseXML(fosProcessorFile);
                if (doc != null) {
                    Element rootElement = doc.getDocumentElement();		
                    NodeList nList = rootElement.getElementsByTagName("ModuleStartStopProcessor");
                    removeNode(doc,nList,"FOSChecks");
                    removeNode(doc,nList,"HA");
                }
            }
            catch (Exception e){
                fosLogger.log("ITOMFosUtil.removeFosNode() : Exception occurred.",1);
                fosLogger.logException(e,3);}

        return true;
    }

    /**
     * Matches PROCESSOR_NAME exactly, case included, and rewrites the XML file whenever the list
     * is non-empty, even when nothing matched, so removeFosNode writes the file once per call.
     */
    private void removeNode(Document doc,NodeList nList,String nodeName) {
    	if(nList.getLength() > 0) {	
            for (int temp = 0; temp < nList.getLength(); temp++) {
                org.w3c.dom.Node nNode = nList.item(temp);
                if (nNode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                    Element moduleProcessor = (Element) nNode;
                    String processorName = moduleProcessor.getAttribute("PROCESSOR_NAME");
                    fosLogger.log("ITOMFosUtil.removeFosNode() : processorName : "+processorName,1);
                    if(nodeName.equals(processorName)){
                        fosLogger.log("ITOMFosUtil.removeFosNode() : removeChild : "+moduleProcessor,1);
                        moduleProcessor.getParentNode().removeChild(moduleProcessor);
                    }
                }
            }
            XmlUtil.saveDocument(doc,new File(FileConstants.MODULE_STARTSTOP_PROCESSORS_XML));
        }						
    }

    private void createFolders(){
        //Creates the folders listed under create.folders in itom_fos.conf
        Properties props = shUtil.loadProperties(FileConstants.ITOM_FOS_CONF);
        // Names are relative to the installation root, separated by commas and trimmed of
        // surrounding spaces; a missing key makes the tokenizer throw, which enableFOS turns into
        // a false result.
        String folders = props.getProperty("create.folders"); // No I18N
        StringTokenizer folderToken = new StringTokenizer(folders, ","); // No I18N
        while (folderToken.hasMoreTokens()) {
            String folderName = folderToken.nextToken().trim();
            File newFolder = new File(PureUtils.rootDir + File.separator + folderName);                
            fosLogger.log("ITOMFosUtil.createFolders() :: folder to create :: " + folderName,3);
            // Existing folders are left as they are, and the result of mkdirs is not checked, so a
            // folder that cannot be created shows only as a missing second log line.
            if(!newFolder.exists()) {
                newFolder.mkdirs();
                fosLogger.log("ITOMFosUtil.createFolders() :: created folder :: " + folderName,3);
            }        
        }
    }

    /**
     * Builds bin/Configure_Failover_Server.bat or .sh from the matching template under
     * conf/itom_fos, filling its placeholders for this installation, and returns true once the
     * file is written. Any exception, such as a missing template or a null primaryServer property,
     * is logged and gives false.
     */
    private boolean updateBatOrShFile(Properties fosConfig){
        String configFailoverFile = "Configure_Failover_Server" + (isWindows ? ".bat" : ".sh"); // No I18N
        try {
    		try(BufferedReader reader = new BufferedReader(new FileReader(PureUtils.rootDir + File.separator + "conf" + File.separator + "itom_fos" + File.separator + (isWindows ? "Configure_Failover_Server_Windows.txt" : "Configure_Failover_Server_Linux.txt")));
    			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FileConstants.BIN_DIR+configFailoverFile), StandardCharsets.UTF_8));) {//No I18N
    			StringBuffer stringBuffer = new StringBuffer("");// No I18N
    			String line = null;
    			while((line = reader.readLine()) != null){
    				stringBuffer.append(line).append("\n");// No I18N
    			}
    			String content = stringBuffer.toString();
    			// On Windows the share-name placeholder gets only the installation folder name;
    			// elsewhere the path placeholder gets the full canonical path. For a root of
    			// /opt/app on Linux, %PRIMARY_SERVER_INSTALLATION_PATH% becomes /opt/app and
    			// %OPM_FOLDER_NAME% below becomes app.
    			content = content.replace(isWindows?"%OPM_FOLDER_SHARE_NAME%":"%PRIMARY_SERVER_INSTALLATION_PATH%",getInstallationDirNameOrPath());
    			content = content.replace("%PRIMARY_SERVER_NAME%", fosConfig.getProperty("primaryServer"));//No I18N
            	if (!isWindows) {
            	    content = content.replace("%OPM_FOLDER_NAME%",(new File(getInstallationDirNameOrPath())).getCanonicalFile().getName());
            	}
    			// The probe name placeholder is filled with the region ID only for these product
    			// flags with a product context of 2 or 6; in every other case it is replaced by an
    			// empty string.
    			if((FrameworkUtil.isOPM || FrameworkUtil.isOPMPLUS) && ((FrameworkUtil.getProductContext()==2) || (FrameworkUtil.getProductContext()==6))){
    				content = content.replace("%OPM_PROBE_NAME%", NOCServerCommAPI.getInstance().getRegionID());//No I18N
    			}else{
    				content = content.replace("%OPM_PROBE_NAME%","");//No I18N
    			}			
    			writer.write(content);
    			writer.flush();
    			// The script just written is recorded with its checksum as a whitelisted custom
    			// file; a failure there is logged, but the method still returns true.
    			if(new File(FileConstants.BIN_DIR+configFailoverFile).exists()){
    				try{
    					JSONArray json = new JSONArray();
    					JSONObject obj = new JSONObject();
    					obj.put("fileName",configFailoverFile);//No I18N
    					obj.put("filePath",File.separator + "bin");//No I18N
    					obj.put("currentChecksum", WhitelistScanUtil.getInstance().getFileChecksum("bin" + File.separator + configFailoverFile));//No I18N
    					json.put(obj);
    					new WhitelistDao().addCustomFilesInDB(json, "Whitelisted", "System");
    				}catch(Exception e){
    					e.printStackTrace();
    					fosLogger.log("ITOMFOSUtil.updateBatOrShFile() :: "+"Error occurred during Custom Whitelist "+configFailoverFile,3);
    				}
    			}
    			return true;
    		}
        }
		catch(Exception e) {
            fosLogger.log("ITOMFOSUtil.updateBatOrShFile() :: Error occurred.", 3);
            fosLogger.logException(e, 3);
        }
        return false;
    }

    /**
     * Writes both node addresses, the virtual IP settings, the replication flag, this server's web
     * port and protocol, and the installation name or path into itom_fos.conf through
     * saveItomFosConf, which keeps every key not named here. virtualAddress must be present, since
     * equals is called on it.
     */
    private boolean addFosDetailsToItomFosConf(Properties fosConfig){
        Properties itomFosProps = new Properties();
        itomFosProps.setProperty("ipaddr",fosConfig.getProperty("primaryServer"));
        itomFosProps.setProperty("fos.primary.server",fosConfig.getProperty("primaryServer"));
        itomFosProps.setProperty("fos.secondary.server",fosConfig.getProperty("secondaryServer"));
        String virtualAddress = fosConfig.getProperty("virtualAddress");
        if(virtualAddress.equals("VIRTUAL_IP")) {
            itomFosProps.setProperty("publicIP.enabled", "true");
            itomFosProps.setProperty("publicIP.ipaddr", fosConfig.getProperty("virtualIP"));
            itomFosProps.setProperty("publicIP.netmask", fosConfig.getProperty("subNetMask"));
            // The interface name comes from the adapter holding this host's first usable IPv4
            // address; see getNICForIP.
            itomFosProps.setProperty("publicIP.Ifname", getNICForIP());
        }
        else{
            itomFosProps.setProperty("publicIP.enabled", "false");
        }
        itomFosProps.setProperty("repl.enabled","true");
        itomFosProps.setProperty("http.poll.connectorport",NmsUtil.getWebServerPort());
        itomFosProps.setProperty("http.poll.protocol",NmsUtil.getProtocolName());
        itomFosProps.setProperty("repl.remoteinstallationDir",getInstallationDirNameOrPath());
        return saveItomFosConf(itomFosProps);
    }
    

	/**
	 * Finds the interface name for this host's first non-loopback IPv4 address. On Windows
	 * bin/networkAdapter.exe is run with that address and its output lines are joined with no
	 * separator; elsewhere the Java NetworkInterface name is used. An IOException returns whatever
	 * was read so far, an empty string if nothing, and a started process is destroyed in the
	 * finally block.
	 */
	public String getNICForIP() {
		String localIPV4Address = getLocalIPV4Address();
		String nic = "";
		Process process = null;
		BufferedReader buf = null;
		try {
			if(this.isWindows) {
				process = new ProcessBuilder(FileConstants.BIN_DIR + "networkAdapter.exe", localIPV4Address).start();
				buf = new BufferedReader(new InputStreamReader(process.getInputStream()));
				for(String str = buf.readLine(); str != null; str = buf.readLine()) {
					nic = nic + str;
				}
			} else {
				InetAddress inetAddress = InetAddress.getByName(localIPV4Address);
				NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddress);
				nic = networkInterface.getName();
			}
			fosLogger.log("ITOMFOSUtil.getNICForIP() :: " + "nic retrived successfully ", 3);
			return nic;
		} catch(IOException ex) {
			fosLogger.log("ITOMFOSUtil.getNICForIP() :: Error occurred.", 3);
			fosLogger.logException(ex, 3);
		} finally {
			try {
				if(buf!=null){
					buf.close();
				}
			}catch (IOException exe) {
				fosLogger.logException(exe, 3);
			}
			if(process!=null){
				process.destroy();
			}
		}
		fosLogger.log("ITOMFOSUtil.getNICForIP() :: " + "nic is empty.", 3);
		return nic;
	}

	/**
	 * Compares the given text with getHostAddress of every address on every interface, so it must
	 * match that exact textual form. A failure to list the interfaces is rethrown as an unchecked
	 * exception.
	 */
	public boolean isIPPresent(String ipAddr) {
		Enumeration<NetworkInterface> adapters;
		try {
			adapters = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException exp) {
			throw new RuntimeException(exp);
		}
		while(adapters != null && adapters.hasMoreElements()) {
			NetworkInterface adapter = adapters.nextElement();
			Enumeration<InetAddress> addrList = adapter.getInetAddresses();
			while (addrList.hasMoreElements()) {
				InetAddress inetAddress = addrList.nextElement();
				if(ipAddr.equals(inetAddress.getHostAddress())){
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Writes only fos.mode.standby; saveItomFosConf keeps the rest of the file.
	 */
	protected void updateStandbyMode(boolean isStandby){
		Properties fosConfProps = new Properties();
		fosConfProps.setProperty("fos.mode.standby", isStandby ? "true":"false");
		saveItomFosConf(fosConfProps);
		fosLogger.log("ITOMFOSUtil.updateStandbyMode() :: " + "updated ["+isStandby+"] in itom_fos.conf",3);
	}

	/**
	 * Writes only fos.is.takeover; sendTakeOverEmail reads the flag and resets it after mailing.
	 */
	protected void updateTakeOver(boolean isTakeOver){
		Properties fosConfProps = new Properties();
		fosConfProps.setProperty("fos.is.takeover", isTakeOver?"true":"false");
		saveItomFosConf(fosConfProps);
		fosLogger.log("ITOMFOSUtil.updateTakeOver() :: " + "updated ["+isTakeOver+"] in itom_fos.conf",3);
	}

	/**
	 * Loads the file from disk rather than from the cache, overlays each given key and writes the
	 * whole set back, so keys not named stay untouched. For props holding fos.mode.standby=true
	 * and a file holding ipaddr, both keys survive. The finally block reloads fosConfProps, and
	 * with it the virtual IP fields, even when the write fails, so the cache matches what is on
	 * disk.
	 */
	protected boolean saveItomFosConf(Properties props) {
		try{

			Set<Object> keySet = props.keySet();

			Properties itomFosConfProps = StartupHandlerUtil.loadProperties(FileConstants.ITOM_FOS_CONF);

			for (Object key : keySet) {
				String paramName = String.valueOf(key);
				itomFosConfProps.setProperty(paramName, props.getProperty(paramName));
			}

			if(!shUtil.updateProperties(itomFosConfProps, FileConstants.ITOM_FOS_CONF)){
				return false;
			}

			fosLogger.log("ITOMFosUtil.saveItomFosConf() :: completed successfully.",3);

			return true;
		}finally{
			loadFosConfProps();
		}
	}

	public boolean isInStandbyMode(){
		return Boolean.valueOf(getFosConfProps().getProperty("fos.mode.standby","false"));
	}

	/**
	 * Runs before a standby node shuts down. The web server is stopped first if it is running,
	 * then the standby page is deleted, and the virtual IP is removed when
	 * setRemoveUpdatedVirtualIP asked for it. Last, the standby flag is cleared in the conf file.
	 */
	protected void fosStandbyPreShutdown(){
		boolean tomcatStarted = StartupCheckHandler.getInstance().isTomcatStarted();
		fosLogger.log("ITOMFosUtil.fosStandbyPreShutdown() :: was tomcat started ? "+tomcatStarted,3);
		if(tomcatStarted){
			fosLogger.log("ITOMFosUtil.fosStandbyPreShutdown() :: Going to stop tomcat.",3);
			StartupCheckHandler.getInstance().stopTomcat();
		}
		removeFosHtmlFile();
		if(isRemoveUpdatedVirtualIP()) {
			removeVirtualIP();
		}
		updateStandbyMode(false);
	}

	/**
	 * Errors while deleting are only logged, so shutdown continues.
	 */
	protected void removeFosHtmlFile() {
		try{
			File htmlFile = new File(StartupConstants.FOS_HTML_FILE);
			if(htmlFile.exists()) {
				Files.delete(htmlFile.toPath());
			}
		} catch(Exception e) {
			fosLogger.logException(e, 3);
		}
	}

	/**
	 * Changes only publicIP.ipaddr; publicIP.enabled is untouched, and the reload applies the new
	 * address to virtualIP only when that flag is true.
	 */
	public boolean updateVirtualIpInItomFosConf(String virtualIp){
		Properties virtualIpProps = new Properties();
		virtualIpProps.setProperty("publicIP.ipaddr", virtualIp);
		return saveItomFosConf(virtualIpProps);
	}

	/**
	 * Returns a Properties holding Boolean objects. hasReadAccess is whether the path is an
	 * existing directory. hasWriteAccess, present only for directories, is whether a subfolder
	 * named Test- plus the current milliseconds could be created; a created test folder is deleted
	 * again. Because the values are stored with put, getProperty returns null for them, so callers
	 * must use get, as checkFolderWriteAccess does.
	 */
	public Properties checkFolderAccess(String folderPath){
		Properties result = new Properties();
		boolean retVal=false;
		try {
			File sharePathLocation = new File(folderPath);
			boolean isDirectory = sharePathLocation.isDirectory();
			fosLogger.log("checkFolderAccess :  ["+folderPath+"]  isDirectory : "+isDirectory, 3);
			result.put("hasReadAccess", isDirectory);
			if (isDirectory) {
				//To prevent clash between the shared dirs
				final String tempDirName="Test-" + System.currentTimeMillis();
				String targetDir = sharePathLocation.getAbsolutePath() +File.separator+tempDirName;
				File testDir = new File(targetDir);
				retVal = testDir.mkdir();
				result.put("hasWriteAccess", retVal);
				fosLogger.log("checkFolderAccess :  ["+folderPath+"]  canWrite : "+retVal, 3);
				if (retVal && testDir.isDirectory()) {
					testDir.delete();
				}
			}
		} catch (Exception e) {
			fosLogger.logException(e, 3);
		}
		fosLogger.log("checkFolderAccess :  ["+folderPath+"]  result : "+result, 3);
		return result;
	}

	/**
	 * True only when both flags from checkFolderAccess are true. When that call failed before
	 * storing hasReadAccess, assigning the missing value to a boolean throws a
	 * NullPointerException on unboxing.
	 */
	public boolean checkFolderWriteAccess(String folderPath){	
		Properties accessResult = checkFolderAccess(folderPath);
		boolean hasReadAccess = (Boolean)accessResult.get("hasReadAccess");
		if(!Boolean.valueOf(hasReadAccess)){
			return false;
		}
		boolean hasWriteAccess = (Boolean)accessResult.get("hasWriteAccess");
		if(!Boolean.valueOf(hasWriteAccess)){
			return false;
		}
		return true;
	}

	/**
	 * The database host counts as remote when it differs, ignoring case, from localhost, the
	 * loopback literal, this machine's host name and its address. A null host or any lookup error
	 * leaves it counted as local. For example, a host db1 seen from a machine named app1 gives
	 * true. Only a true result is cached.
	 */
	protected boolean hasRemoteDB()
	{
		if(isRemoteDB== null){
			try {
				String dbHostName=shUtil.getDbParamsParser().getDbHost();
				String localAddr="127.0.0.1";
				if(dbHostName!=null && !dbHostName.equalsIgnoreCase("localhost") && !dbHostName.equalsIgnoreCase(localAddr)  && !dbHostName.equalsIgnoreCase(InetAddress.getLocalHost().getHostName())  && !dbHostName.equalsIgnoreCase(InetAddress.getLocalHost().getHostAddress())) {
					isRemoteDB="true";
				}
			}
			catch (Exception e) {
				fosLogger.logException(e, 3);
			}
		}

		return Boolean.valueOf(isRemoteDB);
	}

	/**
	 * Backslashes become slashes first. The path then counts as local when it starts with "..",
	 * starts with // and this machine's host name, starts with // and any local interface address,
	 * or is a drive path such as C:/data. Anything else counts as remote, including a plain
	 * relative path, and an exception gives false.
	 */
	public boolean isRemote(String path){
		try {
			fosLogger.log("ITOMFosUtil.isRemote() : path : "+path, 4);
			path = path.replace("\\", "/");
			String regexFileExtensionPattern = "([a-zA-Z]:.*)";
			Pattern pattern = Pattern.compile(regexFileExtensionPattern);
			Matcher m = pattern.matcher(path);
			if(path.startsWith("..")||path.startsWith("//"+InetAddress.getLocalHost().getHostName())||isLocationLocalWithIP(path) || m.matches()){
				fosLogger.log("ITOMFosUtil.isRemote() : false ",3);
				return false ;
			}
		} catch (Exception ex) {

			fosLogger.log("ITOMFosUtil.isRemote() : "+"Exception occured.", 3);
			fosLogger.logException(ex, 3);
			return false;
		}
		fosLogger.log("ITOMFosUtil.isRemote() : true ",3);
		return true;
	}

	/**
	 * True when the slash-form path starts with // followed by any address of any local interface,
	 * loopback included.
	 */
	private boolean isLocationLocalWithIP(String path) {

		fosLogger.log("ITOMFosUtil.isLocationLocalWithIP() : path : "+path, 4);
		ArrayList<String> hostAddress = getHostAddresses();	
		Iterator<String> addrIterator = hostAddress.iterator();
		while(addrIterator.hasNext()){
			if(path.startsWith("//"+addrIterator.next())){
				fosLogger.log("ITOMFosUtil.isLocationLocalWithIP() : "+"true  ",3);
				return true ;
			}
		}
		fosLogger.log("ITOMFosUtil.isLocationLocalWithIP() : "+"false",3);
		return false;
	}

	/**
	 * Collects every address of every interface, IPv4 and IPv6; if the interfaces cannot be
	 * listed, the list is empty.
	 */
	private ArrayList<String> getHostAddresses(){	
		ArrayList<String> hostAddresses = new ArrayList<String>();
		Enumeration<NetworkInterface> adapters = null;

		try {
			adapters = NetworkInterface.getNetworkInterfaces();
		}
		catch (SocketException exp) {
			fosLogger.log("Cannot get Network Interface details:{0}", 3);
			fosLogger.logException(exp, 3);
		}
		while(adapters != null && adapters.hasMoreElements()) {
			NetworkInterface adapter = adapters.nextElement();
			Enumeration<InetAddress> addrList = adapter.getInetAddresses();
			while (addrList.hasMoreElements()) {
				InetAddress inetAddress = addrList.nextElement();
				String ip = inetAddress.getHostAddress();
				hostAddresses.add(ip);
			}
		}
		return hostAddresses;
	}

	public boolean isMickeyFosEnabled(){
		return isMickeyFosEnabled;
	}

	/**
	 * Reloads only while the cache is null; after a failed load the cache is an empty map, so no
	 * retry happens here.
	 */
	public Properties getFosParams() {
		if(fosParams==null){
			loadFosParams();
		}
		return fosParams;
	}

	/**
	 * Same lazy rule as getFosParams: a failed load leaves an empty map that is not loaded again.
	 */
	private Map<String,Long> getOperationMap() {
		if(operationMap == null){
			loadOperationIds();
		}
		return operationMap;
	}

	/**
	 * Windows keeps the stored UNC path; elsewhere the stored host:path is mapped to its local
	 * sshfs mount directory. A separator is appended when missing, and an empty value leaves
	 * sharedFolder unchanged.
	 */
	private void loadSharedFolder(){
		try{
			Properties fosParamsTableProps = getFosParams();
			String sf=isWindows?  fosParamsTableProps.getProperty("SHARED_FOLDER_PATH", "") :getLocalShareDir(fosParamsTableProps.getProperty("SHARED_FOLDER_PATH", ""));
			if(fosParamsTableProps != null && !("").equals(sf)){
				sf= sf.endsWith(File.separator)?sf:sf.concat(File.separator);
				setSharedFolder(sf);
			}
		}catch(Exception e){
			fosLogger.logException(e, 3);
		}
	}

	public void setTempSharedFolder(String tempSharedFolder){
		this.tempSharedFolder=tempSharedFolder;
	}

	private String getTempSharedFolder(){
		return this.tempSharedFolder;
	}

	/**
	 * Uses NOTIFICATION_EMAIL from FOSParams and falls back to MAIL_SERVER_TOID from the startup
	 * properties when that value is missing or empty.
	 */
	private void loadNotificationEmailIds(){
		Properties fosParamsTableProps = getFosParams();
		if(fosParamsTableProps != null){
			setNotificationEmailIds(fosParamsTableProps.getProperty("NOTIFICATION_EMAIL", ""));
		}

		if(notificationEmailIds == null || ("").equals(notificationEmailIds)){
			Properties startupProperties = shUtil.getStartupProperties();
			setNotificationEmailIds(startupProperties.getProperty("MAIL_SERVER_TOID", ""));
		}
	}

	/**
	 * Returns the installation root with a trailing separator unless HA is enabled, the shared
	 * folder migration is marked done and a shared folder is set.
	 */
	public String getSharedPathOrHomeDir(){
		String homeDir = PureUtils.rootDir+File.separator;
		if(isMickeyFosEnabled() && isSharedFolderMigrationCompleted() && getSharedFolder() != null){
			homeDir = getSharedFolder();
		}
		return homeDir;
	}

	public String getFOSStateFolder(){
		return getSharedFolder()+File.separator+"state"+File.separator;
	}

	/**
	 * On Windows it gives only the canonical name of the installation folder, which fills the
	 * share-name placeholder and peer paths; elsewhere it gives the full canonical path. On
	 * failure the previously computed value, possibly null, is returned.
	 */
	private String getInstallationDirNameOrPath() {
		try{
			installationDirName = isWindows?new File(PureUtils.rootDir).getCanonicalFile().getName():new File(PureUtils.rootDir).getCanonicalPath();
			fosLogger.log("ITOMFosUtil.setInstallationDirName() :: installationDirName :: " + installationDirName, 3);
		} catch (Exception e) {
			fosLogger.log("ITOMFosUtil.setInstallationDirName() :: "+"Error occured ", 3);
			fosLogger.logException(e, 3);
		}
		return installationDirName;
	}

	public String getSharedFolder(){
		// Returns null whenever the stored path contains two dots in a row, so callers must handle
		// null.
		if(sharedFolder!=null && sharedFolder.contains("..")){
			fosLogger.log("ITOMFosUtil.getSharedFolder() :: Shared folder path contains vulnerable content.", 3);
			return null;
		}
		return sharedFolder;
	}

	private void setSharedFolder(String sharedFolder) {
		this.sharedFolder = sharedFolder;
	}

	/**
	 * Picks the primary or secondary entry, adds the peer's certificate once when the protocol is
	 * https, and POSTs the name=value params to the peer's web server. Both entries take protocol
	 * and port from this server's own settings, so the request uses those for the peer as well.
	 */
	public InputStream sendRequest(boolean reqToPrimary, String[] params) throws Exception {
		Properties props = reqToPrimary ? getPrimaryFosDetails() : getSecondaryFosDetails();
		fosLogger.log("ITOMFosUtil.sendRequest() :: reqToPrimary :: " + reqToPrimary, 4);
		fosLogger.log("ITOMFosUtil.sendRequest() :: props :: " + props, 4);
		boolean isHttps = "https".equalsIgnoreCase(props.getProperty("protocol", "http"));
		if (isHttps && !isHttpsPeerTrusted) {
			checkAndTrustPeerCertificate(props.getProperty("hostName"), props.getProperty("port"));
		}
		return BEFailOverManager.getInstance().sendRequestToRemoteWebServer(props.getProperty("hostName"), props.getProperty("port"), params, "POST", isHttps);
	}

	/**
	 * On failure isHttpsPeerTrusted stays false and the next HTTPS request tries again; on success
	 * the flag is set and setOPMTrustManager is called.
	 */
	private void checkAndTrustPeerCertificate(String host, String webServerPort) {
		String peerUrl = "https://" + host + ":" + webServerPort;
		try {
			OPMCertificateManager.getInstance().trustCertificateFromURL(peerUrl, true);
			isHttpsPeerTrusted = true;
			fosLogger.log("ITOMFosUtil.checkAndTrustPeerCertificate() : Trusted certificate from https enabled peer url", 3);
			new OpmPreprocessor().setOPMTrustManager();
		} catch (Exception e) {
			fosLogger.log("ITOMFosUtil.checkAndTrustPeerCertificate() :: Error occured.", 3);
			fosLogger.logException(e, 3);
		}
	}

	/**
	 * On Windows the path is a UNC path made of the peer address and the share name; elsewhere it
	 * is the rsync form address:directory. A peer p1 with repl.remoteinstallationDir /opt/app
	 * gives p1:/opt/app on Linux. Without a peer address nothing is stored, so
	 * getPeerOpmFolderPath tries again on its next call.
	 */
	private void loadPeerOpmFolderPath(){
		String peerOpMFolderPath = "";
		String peerIP = getPeerIP();
		fosLogger.log("ITOMFosUtil.loadPeerOpmFolderPath() :: peerIP :: " + peerIP, 4);
		if(peerIP != null){
			peerOpMFolderPath = isWindows? "\\\\" + peerIP + File.separator + getPeerFolderShareName() : peerIP + ":" + getPeerFolderShareName();
			setPeerOpmFolderPath(peerOpMFolderPath);
		}
		fosLogger.log("ITOMFosUtil.loadPeerOpmFolderPath() :: " + peerOpMFolderPath, 4);
	}

	/**
	 * Cached after the first read, so later changes to repl.remoteinstallationDir are not seen
	 * here.
	 */
	private String getPeerFolderShareName(){
		if(this.peerFolderShareName == null){
			this.peerFolderShareName = getFosConfProps().getProperty("repl.remoteinstallationDir", "OpManager");
		}
		return peerFolderShareName;
	}

	/**
	 * Inserts the values in the order ID, name, value. The ID is the literal 1 when the cache is
	 * empty, otherwise a subquery for MAX(ID)+1; with a highest ID of 7, the new row gets 8. The
	 * cache is reloaded in every case.
	 */
	private boolean addToFosParams(String paramName, String paramValue){		
		String idStr = "1";
		if(getFosParams() != null && getFosParams().size() >= 1){
			idStr = "(SELECT MAX(ID)+1 from FOSParams)";
		}
		String insertQuery = "INSERT INTO FOSParams VALUES ("+idStr+", ?,?)";
		try(Connection con = relApi.getConnection();
				PreparedStatement insertPS = con.prepareStatement(insertQuery);) {
			insertPS.setString(1, paramName);
			insertPS.setString(2, paramValue);
			insertPS.execute();
			fosLogger.log("ITOMFosUtil.addToFosParams() :: ParamName : ["+paramName+"] , ParamValue : ["+paramValue+"] added successfully. ", 4);
			return true;
		} catch (Exception e) {
			fosLogger.log("ITOMFosUtil.addToFosParams() :: "+"Error occured ", 3);
			fosLogger.logException(e, 3);
		} finally {
			loadFosParams();
		}
		return false;
	}

	/**
	 * Writes each pair in turn and stops at the first failure, leaving the earlier pairs written;
	 * each pair causes its own cache reload.
	 */
	public boolean updateOrAddFosParams(Properties fosParamProps) {
		for (Object object : fosParamProps.keySet()) {
			String paramName = String.valueOf(object);
			if(!updateOrAddFosParams(paramName, fosParamProps.getProperty(paramName))){
				return false;
			}
		}
		return true;
	}

	/**
	 * Updates the row first and inserts through addToFosParams only when no row matched; the
	 * finally block reloads the cache. Only SQLException is turned into false here.
	 */
	public boolean updateOrAddFosParams(String paramName, String paramValue) {
		String updateQuery = "UPDATE FosParams SET PARAM_VALUE=? WHERE PARAM_NAME=?";
		try (Connection conn = relApi.getConnection();) {
			try (PreparedStatement stmt = conn.prepareStatement(updateQuery);) {
				stmt.setString(1, paramValue);
				stmt.setString(2, paramName);
				if (stmt.executeUpdate() == 0) {
					return addToFosParams(paramName, paramValue);
				}
				return true;
			}
		} catch (SQLException ex) {
			fosLogger.log("ITOMFosUtil.updateFosParam() :: Error occured ", 3);
			fosLogger.logException(ex, 3);
			return false;
		} finally {
			loadFosParams();
		}
	}

	/**
	 * Reports success even when no row matched.
	 */
	public boolean deleteFromFosParam(String paramName) {
		String deleteQuery = "DELETE FROM FosParams WHERE PARAM_NAME = ?";
		try (Connection conn = relApi.getConnection();) {
			try (PreparedStatement stmt = conn.prepareStatement(deleteQuery);) {
				stmt.setString(1, paramName);
				stmt.executeUpdate();
				fosLogger.log("ITOMFosUtil.deleteFromFosParam() :: ParamName : [" + paramName
						+ "] , ParamValue : deleted successfully. ", 3);
				return true;
			}
		} catch (Exception ex) {
			fosLogger.log("ITOMFosUtil.deleteFromFosParam() :: Error occured ", 3);
			fosLogger.logException(ex, 3);
			return false;
		} finally {
			loadFosParams();
		}
	}

	/**
	 * Builds one placeholder per name, so [A, B] gives WHERE PARAM_NAME IN ( ?, ?) with A and B
	 * bound in order. An empty list returns true without touching the database or the cache.
	 */
	public boolean deleteFromFosParam(List<String> paramNames) {
		if (paramNames.isEmpty()) {
			return true;
		}

		StringBuilder deleteQuery = new StringBuilder("DELETE FROM FosParams ");

		for (int i = 0; i < paramNames.size(); i++) {
			if (i == 0) {
				deleteQuery.append(" WHERE PARAM_NAME IN ( ?");
			} else {
				deleteQuery.append(", ?");
			}
		}
		deleteQuery.append(")");

		try (Connection conn = relApi.getConnection();) {
			try (PreparedStatement stmt = conn.prepareStatement(deleteQuery.toString());) {
				for (int i = 0; i < paramNames.size(); i++) {
					stmt.setString(i + 1, paramNames.get(i));
				}
				stmt.executeUpdate();
				fosLogger.log("ITOMFosUtil.deleteFromFosParam() :: ParamName : [" + paramNames
						+ "] , ParamValue : deleted successfully. ", 3);
				return true;
			}
		} catch (Exception ex) {
			fosLogger.log("ITOMFosUtil.deleteFromFosParam() :: Error occured ", 3);
			fosLogger.logException(ex, 3);
			return false;
		} finally {
			loadFosParams();
		}
	}

	/**
	 * Severity 1 maps to the critical label, 2 and 3 to the warning label, and anything else to
	 * information. The label and message form a one-time instant alert that is not limited to
	 * admins.
	 */
	public void pushInstantNotification(String monitorName, int severity, String message) {
		try {
			String level = severity == 1 ? NmsUtil.GetString("webclient.alarm.critical")
					: (severity == 2 || severity == 3 ? NmsUtil.GetString("webclient.alarm.warning")
							: NmsUtil.GetString("webclient.admin.syslogrules.information"));

			Properties props = new Properties();
			props.put("showInstantNotification", level + " | " + message);
			JSONObject json = APIUtil.getInstance().propertiesToJSONObject(props);
			Map notificationDetails = new Properties();
			notificationDetails.put("data", json.toString());
			notificationDetails.put("showAdminOnly", Boolean.FALSE);
			notificationDetails.put("oneTimeNotification", true);
			OpManagerInfoFetcher.getInstance().addInstantAlert(monitorName, notificationDetails);
		} catch (Exception ex) {
			fosLogger.logException(ex, 3);
		}
	}

	/**
	 * Formats the message key for the two monitors it knows: names starting with
	 * SharedFolderAccess get the shared folder as argument 0, and exactly PeerStatus gets the
	 * product display name and the peer IP. Other monitors get the key back unchanged.
	 */
	public String getFOSSMAlertMessage(String monitorName, String alertMsg) {
		if (monitorName.startsWith("SharedFolderAccess")) {
			alertMsg = MessageFormat.format(NmsUtil.GetString(alertMsg), getSharedFolder());
		} else if ("PeerStatus".equals(monitorName)) {
			alertMsg = MessageFormat.format(NmsUtil.GetString(alertMsg), getProductDisplayName(), getPeerIP());
		}
		return alertMsg;
	}

	/**
	 * Same formatting as getFOSSMAlertMessage, but other monitors get an empty string.
	 */
	public String getFOSSMClearMessage(String monitorName, String alertMsg) {
		String clrMsg = "";
		if (monitorName.startsWith("SharedFolderAccess")) {
			clrMsg = MessageFormat.format(NmsUtil.GetString(alertMsg), getSharedFolder());
		} else if ("PeerStatus".equals(monitorName)) {
			clrMsg = MessageFormat.format(NmsUtil.GetString(alertMsg), getProductDisplayName(), getPeerIP());
		}
		return clrMsg;
	}

	/**
	 * Reads the cache; returns null when the cache is empty or the name is absent.
	 */
	protected String getFosParamsValue(String paramName) {
		Properties props = getFosParams();
		if (props != null && !props.isEmpty()) {
			return props.getProperty(paramName);
		}
		return null;
	}

	/**
	 * Reads the database directly, bypassing the cache, and returns the first matching value or
	 * null; errors are logged and give null.
	 */
	public String getFosParamsValueFromDB(String paramName) {
		String query = "SELECT PARAM_VALUE FROM FOSParams WHERE PARAM_NAME=?";
		String paramValue = null;
		ResultSet resultSet = null;
		try (Connection con = relApi.getConnection();) {
			try (PreparedStatement ps = con.prepareStatement(query);) {
				ps.setString(1, paramName);
				resultSet = ps.executeQuery();
				while (resultSet.next()) {
					paramValue = resultSet.getString(1);
					break;
				}
			}
		} catch (Exception ex) {
			fosLogger.logException(ex, 3);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (SQLException ex) {
					fosLogger.logException(ex, 3);
				}
			}
		}
		return paramValue;
	}

	/**
	 * Returns a map of the names found; missing names are simply absent. The placeholder list has
	 * one ? per name, so three names give ?,?,?. An empty array makes deleteCharAt throw before
	 * the try block, so callers must pass at least one name.
	 */
	protected Map<String, String> getFosParamsValueFromDB(String[] paramName) {

		Map<String, String> paramMap = new HashMap<String, String>();
		// One bind placeholder per requested parameter name
		StringBuilder questionMark = new StringBuilder();
		for (String param : paramName) {
			questionMark.append("?,");
		}
		String questionMarkString = questionMark.deleteCharAt(questionMark.length() - 1).toString();
		String query = "SELECT PARAM_NAME, PARAM_VALUE FROM FOSParams WHERE PARAM_NAME IN  (" + questionMarkString
				+ ")";
		fosLogger.log("ITOMFosUtil.getFosParamsValueFromDB() :: query : " + query, 3);
		ResultSet resultSet = null;
		try {
			try (Connection con = relApi.getConnection();) {
				try (PreparedStatement ps = con.prepareStatement(query);) {
					int index = 1;
					for (String param : paramName) {
						ps.setString(index++, param);
					}
					resultSet = ps.executeQuery();
					while (resultSet.next()) {
						paramMap.put(resultSet.getString(1), resultSet.getString(2));
					}
				}
			}
		} catch (Exception ex) {
			fosLogger.logException(ex, 3);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (SQLException ex) {
					fosLogger.logException(ex, 3);
				}
			}
		}
		return paramMap;
	}

	/**
	 * Audits this node's start with its role label, the product display name and the host name of
	 * the given role.
	 */
	public void auditFosStarted(boolean isPrimary) {
		String fosMode = isPrimary ? NmsUtil.GetString("webclient.audit.mickey.fos.primary")
				: NmsUtil.GetString("webclient.audit.mickey.fos.secondary");
		String auditMsg = MessageFormat.format(NmsUtil.GetString("webclient.audit.mickey.fos.msg.start"), fosMode,
				getProductDisplayName(), getFosHostName(isPrimary));
		addAuditEntry("webclient.audit.mickey.fos.operation.start", auditMsg);
	}

	public void auditFosDown(boolean isPrimary) {
		String fosMode = isPrimary ? NmsUtil.GetString("webclient.audit.mickey.fos.primary")
				: NmsUtil.GetString("webclient.audit.mickey.fos.secondary");
		String auditMsg = MessageFormat.format(NmsUtil.GetString("webclient.audit.mickey.fos.msg.stop"), fosMode,
				getProductDisplayName(), getFosHostName(isPrimary));
		addAuditEntry("webclient.audit.mickey.fos.operation.stop", auditMsg);
	}

	public void auditFosMonitorMode(boolean isPrimary) {
		String auditMsg = MessageFormat.format(NmsUtil.GetString("webclient.audit.mickey.fos.msg.monitor"),
				getProductDisplayName(), getFosHostName(isPrimary));
		addAuditEntry("webclient.audit.mickey.fos.operation.monitor", auditMsg);
	}

	public void auditFosSharedFolderWriteOperation(String auditMsg) {
		addAuditEntry("webclient.audit.mickey.fos.sharedfolder.write.operation", auditMsg);
	}

	/**
	 * An operation name missing from operationMap is stored as the text null for OPERATIONID; the
	 * entry is always written as user System at level 3.
	 */
	private void addAuditEntry(String operation, String auditMsg) {
		Properties auditProps = new Properties();
		auditProps.put("OPERATIONID", getOperationMap().get(operation) + "");
		auditProps.put("TIME", System.currentTimeMillis() + "");
		auditProps.put("USERNAME", "System");
		auditProps.put("CLIENTADDRESS", FailOverUtil.getLocalHostName());
		auditProps.put("MOID", "-1");
		auditProps.put("DESCRIPTION", auditMsg);
		auditProps.put("LEVEL", 3);
		AuditUtil.getInstance().auditEntry(auditProps);
	}

	// Fetches the mail server settings from the alive peer and stores them locally
	public void syncMailServerSettings() {
		InputStream is = null;
		try {
			// A non-null address counts as a live peer, and the request goes to the other role's
			// server. An empty JSON reply leaves the local settings as they are, and a reply that
			// is not JSON throws and is only logged.
			String isAlive = ITOMFosDbUtil.getOtherNodeIP(true);
			fosLogger.log("ITOMFosUtil.updateMailServerSettings() :: alivePeer :: " + isAlive, 4);
			if (isAlive != null) {
				String[] nvp = new String[] { "operation=fetchMailServerSettings" };
				is = sendRequest(!isPrimary(), nvp);
				String mailDetails = readResponse(is);
				fosLogger.log("ITOMFosUtil.updateMailServerSettings() :: mailSettings received", 4);
				JSONObject json = new JSONObject(mailDetails);
				fosLogger.log("ITOMFosUtil.updateMailServerSettings() :: mailJson.length :: " + json.length(), 4);
				if (json.length() > 0) {
					Properties mailProps = new Properties();
					Iterator itr = json.keys();
					while (itr.hasNext()) {
						String key = (String) itr.next();
						mailProps.setProperty(key, json.getString(key));
					}
					shUtil.saveMailSettingsInStartupProperties(mailProps, false);
				}
			}
			fosLogger.log("ITOMFosUtil.updateMailServerSettings() :: completed :: ", 4);
		} catch (Exception ex) {
			fosLogger.log("ITOMFosUtil.updateMailServerSettings() :: Error occured ", 3);
			fosLogger.logException(ex, 3);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception ex) {
				fosLogger.logException(ex, 3);
			}
		}
	}

	/**
	 * Sends nothing when the startup util has no mail properties; the recipients are the
	 * notification ids from FOSParams or from the startup fallback.
	 */
	protected void sendFOSNotificationEmail(String subject, String mailContent) {
		Properties mailProperties = shUtil.getMailProperties();
		if (mailProperties != null) {
			mailProperties.setProperty("to", getNotificationEmailIds());
			shUtil.sendEmail(mailProperties, subject, mailContent);
		}
	}

	/**
	 * Joins the lines without separators, so a reply of {, "a":1 and } on three lines becomes
	 * {"a":1}, and a one-line reply such as success compares equal even with a trailing newline.
	 * Both the reader and the given stream are closed.
	 */
	public String readResponse(InputStream is) throws IOException {
		StringBuilder mailSettings = new StringBuilder("");
		String mailDetails = null;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			try (br) {
				String line = null;
				while ((line = br.readLine()) != null) {
					mailSettings.append(line);
				}
				mailDetails = mailSettings.toString();
			}
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return mailDetails;
	}
    
    /**
     * Builds the status shown for both nodes: local values first, then the peer's own reply to
     * getFosDetails merged on top, so keys sent by the peer replace local ones. Errors are logged
     * and the object built so far is returned; for example, a missing VIRTUAL_ADDRESS_TYPE makes
     * equals throw before the peer is asked.
     */
    public JSONObject getFosDetailsJson(){
       JSONObject fosObj = new JSONObject();
       try{
          String sharedFolder = getFosParamsValue("SHARED_FOLDER_PATH");
          fosObj.put("secondaryActivated", isMickeyFosEnabled() ? isSecondaryActivated() : false);
          fosObj.put("fosLicense", LicenseUtil.getInstance().isAddonEnabled("FailOver"));
          fosObj.put("primaryServer", getPrimaryHostName());
          fosObj.put("secondaryServer", getSecondaryHostName());
          fosObj.put("sharedFolder", (sharedFolder!=null)?sharedFolder:"");
              String virtualAddress = getFosParamsValue("VIRTUAL_ADDRESS_TYPE");
              if(virtualAddress.equals("VIRTUAL_IP")){
                   fosObj.put("virtualIP", (getVirtualIP() != null) ? getVirtualIP() : "");
              }else if(virtualAddress.equals("VIRTUAL_HOSTNAME")){
                   fosObj.put("virtualHostName", getFosParamsValue("VIRTUAL_HOSTNAME"));
                   fosObj.put("dnsZone", getFosParamsValue("DNS_ZONE"));
                   fosObj.put("dnsServer", getFosParamsValue("DOMAIN_CONTROLLER"));
                   fosObj.put("key", getFosParamsValue("USERKEY"));
                   fosObj.put("dnsType", getFosParamsValue("DNS_TYPE"));
              }
              fosObj.put("virtualAddress", virtualAddress);   
          fosObj.put("notificationEmailIds", getFosParamsValue("NOTIFICATION_EMAIL"));
          fosObj.put("activeServer",getFosConfProps().getProperty("ipaddr"));
          fosObj.put("activeServer_peerOpmFolderPath", getPeerOpmFolderPath());
          // The Linux checks use ssh and the sshfs mount, where Windows tests the folder directly
          // with checkFolderWriteAccess.
          fosObj.put("activeServer_peerOpmFolderStatus", isWindows ? checkFolderWriteAccess(getPeerOpmFolderPath()) : testSSHConnection(FOSConstants.ServerType.PEER_SERVER));
          fosObj.put("activeServer_sharedFolderStatus", (sharedFolder!= null) ? (isWindows ? checkFolderWriteAccess(sharedFolder) : checkSSHAndMountSharedDirectoryInLocal()) : false);
          
          String otherAliveNode = ITOMFosDbUtil.getOtherNodeIP(true);//get the other node based on last keep alive time
          fosLogger.log("ITOMFosUtil.getFosDetailsJson() :: otherAliveNode :: "+ otherAliveNode,4); 
          fosObj.put("standbyServer", getFosHostName(!isPrimary()));
          fosObj.put("standbyServer_status", otherAliveNode!=null);
          fosObj.put("standbyServer_dbStatus", otherAliveNode!=null);
          // Path by which the peer reaches this server: a UNC path from ipaddr and the share name
          // on Windows, or ipaddr:canonical root elsewhere.
          fosObj.put("standbyServer_peerOpmFolderPath", (isWindows ? "\\\\" : "")+getFosConfProps().getProperty("ipaddr") + (isWindows ? File.separator+getPeerFolderShareName() : ":" + new File(PureUtils.rootDir).getCanonicalPath()));
                      
          // Without a live peer, both standby folder checks are reported as false instead of
          // asking the peer.
          if(otherAliveNode != null){
              InputStream stream = null;
              try{
                  stream = sendRequest(!isPrimary(), new String[]{"operation=getFosDetails"});
                  JSONObject responseJson = new JSONObject(readResponse(stream));
                  fosLogger.log("ITOMFosUtil.getFosDetailsJson() :: responseJson:: "+ responseJson,4); 
                  fosObj = mergeJson(fosObj, responseJson);
              }catch(Exception e){
                  fosLogger.logException(e, 3);
                  fosObj.put("standbyServer_peerOpmFolderStatus", false);
                  fosObj.put("standbyServer_sharedFolderStatus", false);
              }finally{
                  try{
                      if(stream != null)
                      {
                          stream.close();
                          stream = null;
                      }
                  }catch(Exception e){
                      fosLogger.logException(e, 3);
                  }
              }
          }else{
              fosObj.put("standbyServer_peerOpmFolderStatus", false);
              fosObj.put("standbyServer_sharedFolderStatus", false);
          }
          
          // Read from the database rather than the cache, so results written since the last reload
          // are shown.
          Map<String, String> replicationStatus = getFosParamsValueFromDB(new String[]{"REPL_LAST_EXECUTION_TIME", "REPL_LAST_EXECUTION_RESULT"});
          String replLastExecutionTime = replicationStatus.get("REPL_LAST_EXECUTION_TIME");
          String replLastExecutionResult = replicationStatus.get("REPL_LAST_EXECUTION_RESULT");

          // The replication period defaults to 2 plus the localized minutes label when the conf
          // has no repl.scheduledelay.
          fosObj.put("repl_period", getFosConfProps().getProperty("repl.scheduledelay", "2 "+ NmsUtil.GetString("webclient.admin.schedulereports.mins")));
          fosObj.put("repl_lastExecutedTime", (replLastExecutionTime != null) ? replLastExecutionTime : "-");
          fosObj.put("repl_lastExecutionResult", (replLastExecutionResult != null) ? NmsUtil.GetString(replLastExecutionResult) : "-");
      }
      catch(Exception e){
          fosLogger.log("ITOMFosUtil.getFosDetailsJson() :: Error occurred", 3);
          fosLogger.logException(e, 3);
      }
        return fosObj;
    }
    
    /**
     * Runs the IP handler with add, the address and, when given, the interface and netmask in that
     * order, and returns its exit code, or -1 on an exception.
     */
    public int addIP(String ipAddr, String ifName, String netMask)
    {
        int result = -1;
        String ipHandlerLocation = FileConstants.FOS_IPHANDLER;
        try{
            ProcessBuilder pb = new ProcessBuilder(ipHandlerLocation, "add", ipAddr);
            if(ifName != null){
            	pb.command().add(ifName);
            }
            if(netMask != null){
            	pb.command().add(netMask);
            }
            result = execute(pb);
        }catch(Exception e){
           fosLogger.logException(e, 3);
        }
        fosLogger.log("ITOMFosUtil.addIP() :: ipadd result is : "+ result, 3);
        return result;
    }
    
    public boolean removeVirtualIP(){
        return removeIP(getVirtualIP(), fosConfProps.getProperty("publicIP.Ifname"), fosConfProps.getProperty("publicIP.netmask"));
    }
    
    /**
     * On Windows only the address is passed; elsewhere the interface and netmask follow when
     * present. Only exit code 0 counts as success.
     */
    private boolean removeIP(String ipAddr, String ifName, String netMask){
        int result = -1;
        String ipHandlerLocation = FileConstants.FOS_IPHANDLER;
        try{
            ProcessBuilder pb = new ProcessBuilder(ipHandlerLocation, "delete", ipAddr);
            if(!isWindows){
                if(ifName != null){
                    pb.command().add(ifName);
                }                
                if(netMask != null){
                    pb.command().add(netMask);
                }
            }           
            result = execute(pb);
        }catch(Exception e){
            fosLogger.logException(e, 3);
        }
        fosLogger.log("ITOMFosUtil.removeIP() result : "+ result, 3);
        return (result == 0);
    }
    
    /**
     * Runs on a new thread that sleeps for delay milliseconds and removes the address. Then, when
     * a VIRTUAL_ADDRESS_TYPE row exists, it reinitializes the virtual host name handler and calls
     * checkAndUpdateVHN.
     */
    public void removeIpAfterDelay(final String vip, final String ifname, final String netMask, final long delay){
        fosLogger.log("FOS :: Removing VIP :: "+vip , 3);
        new Thread(new Runnable() {  
                @Override
                public void run() {
                    try{
                        Thread.sleep(delay);
                        removeIP(vip, ifname, netMask);                      
                        if(getFosParamsValueFromDB("VIRTUAL_ADDRESS_TYPE") != null){                           
                            fosLogger.log("FOS :: checking and updating  VHN ", 3);
                            VirtualHostNameHandler.getInstance().init();
                            VirtualHostNameHandler.getInstance().checkAndUpdateVHN();
                        }
                    }catch(Exception e){
                        fosLogger.logException(e, 3);
                    }  
                }
        }).start();        
    }
    
    /**
     * Runs the command from the bin directory, passes the process to the database initializer's
     * dump, waits for it and returns its exit code. Any exception gives -1, and the process is
     * destroyed afterwards.
     */
    private int execute(ProcessBuilder pb) {
        File file = new File(FileConstants.BIN_DIR);
        pb.directory(file);
        Process p = null;
        try{
            p = pb.start();
            fosLogger.log("Command to be executed {0} "+pb.command(), 4);
            RelationalAPI.getInstance().getDBAdapter().getDBInitializer().dump(p); 
            p.waitFor(); 
            return p.exitValue();
        }
        catch(Exception e){
            fosLogger.logException(e, 3);
            return -1;
        }
        finally{
            if(p != null){
                p.destroy();
            }
        }
    }
    
    /**
     * Copies VIRTUAL_IP from the database into itom_fos.conf when the two differ and returns
     * whether that save succeeded; when the database has no value, there is nothing to update.
     */
    protected boolean isVirtualIpUpdateHandled(){
        boolean virtualIPUpdated = false;
        String vipInDB = getFosParamsValueFromDB("VIRTUAL_IP");
        String vipInFile = getFosConfProps().getProperty("publicIP.ipaddr");
        if(vipInDB!=null && !vipInFile.equals(vipInDB)){
            fosLogger.log("Virtual IP has been updated.", 3);
            virtualIPUpdated = updateVirtualIpInItomFosConf(vipInDB);
        }
        return virtualIPUpdated;
    }
    
    /**
     * Applies to this node's files the port and protocol changes recorded in FOSParams, and
     * returns whether anything changed.
     */
    protected boolean isPortProtocolUpdateHandled(){
        boolean updated = false;

        Map<String, String> fosParamsMap = getFosParamsValueFromDB(new String[]{"WEBSERVER_PORT", "HTTP_POLL_PROTOCOL", "NETFLOW_PORT", "UPDATE_HTTP_PORT_IN_PRIMARY", "UPDATE_HTTP_PORT_IN_SECONDARY"});
        String webserverPortInDB = fosParamsMap.get("WEBSERVER_PORT");
        String webserverPortFile = getFosConfProps().getProperty("http.poll.connectorport");
        String protocolInDB = fosParamsMap.get("HTTP_POLL_PROTOCOL");
        Properties updatedProps = new Properties();
        Properties props = new Properties();

        fosLogger.log("isPortProtocolUpdateHandled() : webserverPortInDB : "+ webserverPortInDB +" , webserverPortFile : "+webserverPortFile, 3);
        // A new web server port updates the conf entry and, through the server XML, HTTPS_PORT or
        // HTTP_PORT, chosen by the protocol stored in the database. For port 8443 with https,
        // HTTPS_PORT becomes 8443.
        if(webserverPortInDB!=null && !webserverPortFile.equals(webserverPortInDB)){
            updatedProps.setProperty("http.poll.connectorport", webserverPortInDB);
            fosLogger.log("Webserver port has been updated. Old port : "+ webserverPortFile +" , new port : "+webserverPortInDB, 3);
            props.setProperty(("https".equalsIgnoreCase(protocolInDB)) ? "HTTPS_PORT" : "HTTP_PORT", webserverPortInDB);
        }

        // A pending HTTP port for this node's role is compared with the HTTP port the web server
        // currently has configured.
        String HttpPortInDB = fosParamsMap.get(isPrimary ? "UPDATE_HTTP_PORT_IN_PRIMARY" : "UPDATE_HTTP_PORT_IN_SECONDARY");
        String HttpPortInFile = (String) NmsUtil.getWebServerPortDetails().get("HTTP_PORT");
        if(HttpPortInDB !=null && !HttpPortInFile.equals(HttpPortInDB)){
            fosLogger.log("HTTP port has been updated. Old port : "+HttpPortInFile+ " , new port : "+HttpPortInDB, 3);
            props.setProperty("HTTP_PORT", HttpPortInDB);
            updated = true;
        }

        if(props.size() > 0){
            NetFlowParamsHandler.getInstance().updateSeverXML(props);
        }

        // The netflow listener port is written to its own file, separate from the server XML.
        String netflowPortInDB = fosParamsMap.get("NETFLOW_PORT");
        String netflowPortInFile = NetFlowParamsHandler.getInstance().getPort("NETFLOW_LISTENER_PORT");

        fosLogger.log("isPortProtocolUpdateHandled() : netflowPortInDB : "+ netflowPortInDB +" , netflowPortInFile : "+netflowPortInFile, 3);
        if(netflowPortInDB!=null && !netflowPortInFile.equals(netflowPortInDB)){
            fosLogger.log("Netflow listener port has been updated. Old port : "+ netflowPortInFile +" , new port : "+netflowPortInDB, 3);
            Properties nfProps = new Properties();
            nfProps.setProperty("NETFLOW_LISTENER_PORT", netflowPortInDB);
            NetFlowParamsHandler.getInstance().updatePortXml(nfProps);
            updated = true;
        }

        String protocolInFile = getFosConfProps().getProperty("http.poll.protocol");
        fosLogger.log("isPortProtocolUpdateHandled() : Old protocol : "+ protocolInFile +" , new protocol : "+protocolInDB, 3);
        // A protocol change first pulls server.xml and the key and trust stores from the peer,
        // then stages the new protocol for the conf file.
        if(protocolInDB!=null && !protocolInFile.equals(protocolInDB)){
            fosLogger.log("Protocol has been updated.", 3);
            pullSslFromPeer();
            updatedProps.setProperty("http.poll.protocol", protocolInDB);
        }

        // The save result replaces any earlier true, so a failed save reports false.
        if(updatedProps.size() > 0){
            updated = saveItomFosConf(updatedProps);
        }

        // The pending HTTP port row is deleted only after the server's configured HTTP port
        // matches it, so a change that did not take effect is applied again on the next call.
        if(HttpPortInDB !=null){
            String UpdatedHttpPortInFile = (String) NmsUtil.getWebServerPortDetails().get("HTTP_PORT");
            if(UpdatedHttpPortInFile.equals(HttpPortInDB)){
                String deleteParam = isPrimary ? "UPDATE_HTTP_PORT_IN_PRIMARY" : "UPDATE_HTTP_PORT_IN_SECONDARY";
                fosLogger.log("HTTP port has been updated successfully.so deleting the following parameter : " +deleteParam, 3);
                deleteFromFosParam(deleteParam);
            }
        }
        fosLogger.log("isPortProtocolUpdateHandled() : "+ updated, 3);
        return updated;
        
    }
   
    /**
     * Returns the first IPv4 address of the first interface that is up and not loopback, in the
     * order the system lists them, or null when there is none.
     */
    protected String getLocalIPV4Address() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                // filters out 127.0.0.1 (loopback) and inactive interfaces
                if (iface.isLoopback() || !iface.isUp())
                    continue;

                Enumeration<InetAddress> addresses = iface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress addr = addresses.nextElement();
                    if (addr instanceof Inet4Address)
                        return addr.getHostAddress();
                }
            }
        } catch (SocketException e) {
            fosLogger.logException(e, 3);
        }
        return null;
    }
    
    /**
     * Copies every key of the child into the parent, replacing equal keys, and returns the parent
     * itself.
     */
    private JSONObject mergeJson(JSONObject parentJsonObj, JSONObject childJsonObj) throws JSONException{
        if(childJsonObj.length() > 0){
            for(String key : JSONObject.getNames(childJsonObj)){                
                parentJsonObj.put(key, childJsonObj.get(key));
            }
        }
        return parentJsonObj;
    }
    
    
    public boolean isPrimary() {
        return isPrimary;
    }

    private void setPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;        
    }

    public String getPeerOpmFolderPath() {
        if(peerOpmFolderPath == null){
            loadPeerOpmFolderPath();
        }
        return peerOpmFolderPath;
    }

    private void setPeerOpmFolderPath(String peerOpmFolderPath) {    
        this.peerOpmFolderPath = peerOpmFolderPath;
    }

    public String getVirtualIP() {
        return virtualIP;
    }

    /**
     * Ignored while the virtual IP is disabled.
     */
    private void setVirtualIP(String virtualIP) {
        if(virtualIpEnabled){
            this.virtualIP = virtualIP;
        }
    }

    public boolean isVirtualIpEnabled() {
        return virtualIpEnabled;
    }

    private void setVirtualIpEnabled(boolean virtualIpEnabled) {
        this.virtualIpEnabled = virtualIpEnabled;
    }
    
    public String getFosHostName(boolean isPrimary){
        return isPrimary ? getPrimaryHostName() : getSecondaryHostName();
    }

    /**
     * Cached after the first call, so a later change to fos.primary.server is not seen by later
     * calls.
     */
    public String getPrimaryHostName()
    {
        if(this.primaryHostName == null){
            primaryHostName = getPrimaryFosDetails().getProperty("hostName");
        }
        return primaryHostName;
    }

    public String getSecondaryHostName(){
       if(this.secondaryHostName == null){
            secondaryHostName = getSecondaryFosDetails().getProperty("hostName");
       }
        return secondaryHostName;
    }

    /**
     * Built once from fos.primary.server and this server's protocol and port; later conf reloads
     * do not rebuild it.
     */
    protected Properties getPrimaryFosDetails() {
        if(fosConfProps == null){
            loadFosConfProps();
        }
        if(primaryFosDetails == null){
            primaryFosDetails = new Properties();
            primaryFosDetails.setProperty("hostName", fosConfProps.getProperty("fos.primary.server"));
            primaryFosDetails.setProperty("protocol", NmsUtil.getProtocolName());
            primaryFosDetails.setProperty("port", NmsUtil.getWebServerPort());
            fosLogger.log("ITOMFosUtil.getPrimaryFosDetails() :: getPrimaryFosDetails :: "+ primaryFosDetails,4);
        }    
        return primaryFosDetails;
    }

    protected Properties getSecondaryFosDetails() {
        if(fosConfProps == null){
            loadFosConfProps();
        }
        if(secondaryFosDetails == null){
            secondaryFosDetails = new Properties();
            secondaryFosDetails.setProperty("hostName", fosConfProps.getProperty("fos.secondary.server"));
            secondaryFosDetails.setProperty("protocol", NmsUtil.getProtocolName());
            secondaryFosDetails.setProperty("port", NmsUtil.getWebServerPort());
            fosLogger.log("ITOMFosUtil.getSecondaryFosDetails() :: secondaryFosDetails :: "+ secondaryFosDetails,4);
        }
        return secondaryFosDetails;
    }
     
    public boolean isInMaintenanceMode() {
        return inMaintenanceMode;
    }

    /**
     * Always stores false while HA is disabled.
     */
    public void setInMaintenanceMode(boolean inMaintenanceMode) {
        this.inMaintenanceMode = isMickeyFosEnabled ? inMaintenanceMode : false;
    }

    protected String getProduct() {
        if(this.product == null){
            loadProductInfo();
        }
        return this.product;
    }

    public String getProductDisplayName() {
        if(this.productDisplayName == null){
            loadProductInfo();
        }
        return this.productDisplayName;
    }

    public String getUrlWithVIP() {
        if(this.urlWithVIP == null){
            setUrlWithVIP();
        }
        return urlWithVIP;
    }

    private void setUrlWithVIP() {
        Properties fosDetails = isPrimary() ? getPrimaryFosDetails() : getSecondaryFosDetails();
        String hostNameOrVip = isMickeyFosEnabled() && getVirtualIPorHost() != null ? getVirtualIPorHost() : fosDetails.getProperty("hostName");
        this.urlWithVIP = fosDetails.getProperty("protocol") + "://" + hostNameOrVip +":"+fosDetails.getProperty("port");
    }

    /**
     * Cached on the first call; makes the same host choice as setUrlWithVIP, without protocol and
     * port.
     */
    public String getHostNameOrVip() {        
        if(this.hostNameOrVip == null){
            if(isMickeyFosEnabled() && getVirtualIPorHost() != null){
                this.hostNameOrVip = getVirtualIPorHost();
            }else{
                Properties fosDetails = isPrimary() ? getPrimaryFosDetails() : getSecondaryFosDetails();
                this.hostNameOrVip = fosDetails.getProperty("hostName");
            }
        }
        return this.hostNameOrVip;
    }

    public String getNotificationEmailIds() {
        return this.notificationEmailIds;
    }

    private void setNotificationEmailIds(String notificationEmailIds) {
        this.notificationEmailIds = notificationEmailIds;
    }

    public Properties getFosConfProps() {
        return fosConfProps;
    }
    
    private boolean isRemoveUpdatedVirtualIP() {
        return removeUpdatedVirtualIP;
    }

    public void setRemoveUpdatedVirtualIP(boolean removeVirtualIP) {
        removeUpdatedVirtualIP = removeVirtualIP;
    }
    
    /**
     * At Integer.MAX_VALUE the count is reset first, so it continues at 1 instead of overflowing.
     */
    protected void incrementCopyReplFailureCount() {
        if(copyReplFailureCount == Integer.MAX_VALUE)
        {
            resetCopyReplFailureCount();
        }
        copyReplFailureCount++;
    }
    
    protected void resetCopyReplFailureCount() {
        copyReplFailureCount = 0;
    }
    
    protected int getCopyReplFailureCount() {
        return this.copyReplFailureCount;
    }

    
    /**
     * Asks the database for the other node's address first and falls back to the conf entry for
     * the other role. The value is cached once it is non-null; a null result is looked up again on
     * the next call.
     */
    public String getPeerIP() 
    {
        if (peerIP == null) 
        {
            try 
            {
                peerIP = ITOMFosDbUtil.getOtherNodeIP(false);
            }
            catch (Exception e) 
            {
                fosLogger.logException(e, 3);
            }
            
            fosLogger.log("ITOMFOSUtil.getPeerIP() :: peerIP from DB - " + peerIP, 3);
            
            /**
             * When the peer IP is not yet available from the DB, fall back to the FOS conf file.
             */
            if(peerIP == null)
            {
                fosLogger.log("ITOMFOSUtil.getPeerIP() :: peerIP is null from DB, hence fetching from conf file, since fos module is not initialized yet.", 3);
                peerIP = getFosConfProps().getProperty(isPrimary() ? "fos.secondary.server" : "fos.primary.server");
                fosLogger.log("ITOMFOSUtil.getPeerIP() :: peerIP from conf file - " + peerIP, 3);
            }
        }
        
        return peerIP;
    }
    
    /**
     * Collects what the settings page needs. When FOS_LICENSE_DISABLED exists, the stored setup is
     * returned with fixed error flags. Otherwise the license and remote database checks decide
     * fosError, and the current settings are reported.
     */
    public JSONObject validateFos() 
    {
        JSONObject responseJson = new JSONObject();

        try 
        {
            // In this branch the addresses come from itom_fos.conf on disk, and the shared folder
            // and emails come straight from the database rather than from the caches.
            if(getFosParamsValueFromDB("FOS_LICENSE_DISABLED")!=null)
            {
                responseJson.put("fosLicenseDisabled", true);
                responseJson.put("fosLicense", false);
                responseJson.put("isRemoteDb", true);
                responseJson.put("fosError", true);

                StartupHandlerUtil.getInstance();
                Properties itomFosConfProps = StartupHandlerUtil.loadProperties(FileConstants.ITOM_FOS_CONF);

                responseJson.put("primaryServer", itomFosConfProps.getProperty("fos.primary.server"));
                responseJson.put("secondaryServer", itomFosConfProps.getProperty("fos.secondary.server"));
                responseJson.put("subNetMask", itomFosConfProps.getProperty("publicIP.netmask", "255.255.255.0"));
                
                Map<String, String> fosParamsValueFromDB = getFosParamsValueFromDB(new String[]{"SHARED_FOLDER_PATH", "NOTIFICATION_EMAIL"});

                // A missing type counts as NONE, so no virtual address fields are added.
                String virtualAddress = getFosParamsValue("VIRTUAL_ADDRESS_TYPE");
                virtualAddress = (virtualAddress == null) ? "NONE" : virtualAddress;
                if (virtualAddress.equals("VIRTUAL_IP")) 
                {
                    responseJson.put("virtualIP", itomFosConfProps.getProperty("publicIP.ipaddr"));
                } 
                else if (virtualAddress.equals("VIRTUAL_HOSTNAME"))
                {
                    responseJson.put("virtualHostName",  getFosParamsValue("VIRTUAL_HOSTNAME"));
                    responseJson.put("dnsZone", getFosParamsValue("DNS_ZONE"));
                    responseJson.put("dnsServer", getFosParamsValue("DOMAIN_CONTROLLER"));
                    responseJson.put("key", getFosParamsValue("USERKEY"));
                    responseJson.put("dnsType",getFosParamsValue("DNS_TYPE"));
                }
                
                responseJson.put("virtualAddress", virtualAddress);
                responseJson.put("sharedFolder", fosParamsValueFromDB.get("SHARED_FOLDER_PATH"));
                responseJson.put("emailIds", fosParamsValueFromDB.get("NOTIFICATION_EMAIL") != null ? fosParamsValueFromDB.get("NOTIFICATION_EMAIL") : "");
                responseJson.put("installDir", new File(FileConstants.BIN_DIR).getCanonicalPath());
                responseJson.put("secondaryActivated",false);
                return responseJson;
            }
            boolean fosError = false;
            // fosError becomes true when the failover add-on is not licensed or when the database
            // runs on this machine.
            if (LicenseUtil.getInstance().isAddonEnabled("FailOver")) 
            {
                responseJson.put("fosLicense", true);
            } 
            else 
            {
                responseJson.put("fosLicense", false);
                fosError = true;
            }

            if (hasRemoteDB()) 
            {
                responseJson.put("isRemoteDb", true);
            } 
            else 
            {
                responseJson.put("isRemoteDb", false);
                fosError = true;
            }

            Properties itomFosConfProps = getFosConfProps();

            responseJson.put("fosLicenseDisabled", false);
            responseJson.put("fosEnabled", isMickeyFosEnabled() ? true : getTempMickeyFosEnabled() );
            // Before failover is enabled, this machine's host name is offered as the primary
            // server.
            responseJson.put("primaryServer", isMickeyFosEnabled() ? itomFosConfProps.getProperty("fos.primary.server") : FailOverUtil.getLocalHostName());
            responseJson.put("secondaryServer", itomFosConfProps.getProperty("fos.secondary.server", ""));

            String virtualAddress = getFosParamsValue("VIRTUAL_ADDRESS_TYPE");
            virtualAddress = (virtualAddress == null || virtualAddress.trim().equals("")) ? "NONE" : virtualAddress;
            responseJson.put("subNetMask", itomFosConfProps.getProperty("publicIP.netmask", "255.255.255.0"));
            
            if (virtualAddress.equals("VIRTUAL_IP")) 
            {
                responseJson.put("virtualIP", itomFosConfProps.getProperty("publicIP.ipaddr"));
            } 
            else if (virtualAddress.equals("VIRTUAL_HOSTNAME")) 
            {
                responseJson.put("virtualHostName", getFosParamsValue("VIRTUAL_HOSTNAME"));
                responseJson.put("dnsZone", getFosParamsValue("DNS_ZONE"));
                responseJson.put("dnsServer", getFosParamsValue("DOMAIN_CONTROLLER"));
                responseJson.put("key", getFosParamsValue("USERKEY"));
                responseJson.put("dnsType",getFosParamsValue("DNS_TYPE"));
            }
                
            responseJson.put("virtualAddress", virtualAddress);
            responseJson.put("sharedFolder", getFosParams().getProperty("SHARED_FOLDER_PATH",""));
            responseJson.put("emailIds", getFosParams().getProperty("NOTIFICATION_EMAIL",""));
            responseJson.put("installDir", new File(FileConstants.BIN_DIR).getCanonicalPath());
            responseJson.put("fosError", fosError);
            responseJson.put("secondaryActivated",(isMickeyFosEnabled()) ? isSecondaryActivated() : false);
            // On Linux the host part of the host:path shared folder is also returned on its own.
            if(!isWindows){
                responseJson.put("sharedFolderHost", getLinuxSharedHost(getFosParams().getProperty("SHARED_FOLDER_PATH")));
            }
            
        }
        catch (Exception e) 
        {
            fosLogger.logException(e, 3);
        }

        return responseJson;

    }
    
    /**
     * When fos.central.standby is set in the FOS conf, asks the primary to update the central standby entry
     * and removes the key once the primary reports success.
     */
    protected void doEEStandbyInstallHandling()
    {
        fosLogger.log("ITOMFosUtil.doEEHandling() is CENTRAL_STANDBY key exists :: " + getFosConfProps().getProperty("fos.central.standby"), 3);
        if(Boolean.valueOf(getFosConfProps().getProperty("fos.central.standby", "false")))
        {
            InputStream stream = null;
            
            try 
            {
                /**
                 * Send the request only when a serving node is known.
                 */
                if(ITOMFosDbUtil.getServingNodeIP() != null)
                {
                    fosLogger.log("ITOMFosUtil.doEEHandling() : centralStandbyUpdateInProbe : other node is alive.", 3);
                    
                    // The request always goes to the primary entry, whichever role this node has.
                    stream = sendRequest(true, new String[]{"operation=centralStandbyUpdateInProbe"});
                    String response = readResponse(stream);
                    
                    fosLogger.log("ITOMFosUtil.doEEHandling() : centralStandbyUpdateInProbe : response : " + response , 3);
                    
                    // The reply must be exactly success; readResponse drops line breaks, so a
                    // trailing newline still matches. Deleting the key makes later calls skip this
                    // step.
                    if("success".equals(response))
                    {
                        List<String> keysToDelete = new ArrayList<>();
                        keysToDelete.add("fos.central.standby");
                        
                        deleteItomFosConf(keysToDelete);
                    }
                }
                else
                {
                    fosLogger.log("ITOMFosUtil.doEEHandling() other node is NOT alive." , 3);
                }
            } 
            catch (Exception e)
            {
                fosLogger.logException(e, 3);
            }
            finally
            {
                try 
                {
                    if (stream != null) 
                    {
                        stream.close();
                    }
                }
                catch (Exception e)
                {
                    fosLogger.logException(e, 3);
                }
            }
        }
    }
    
    /**
     * Removes the given keys from the file on disk and writes it back; the finally block reloads
     * the cache even when writing fails.
     */
    private boolean deleteItomFosConf(List<String> keysToDelete)
    {
        try
        {
            Properties itomFosConfProps = shUtil.loadProperties(FileConstants.ITOM_FOS_CONF);

            for (String keyToDelete : keysToDelete)
            {
                itomFosConfProps.remove(keyToDelete);
            }

            if (!shUtil.updateProperties(itomFosConfProps, FileConstants.ITOM_FOS_CONF))
            {
                return false;
            }
            
            fosLogger.log("ITOMFosUtil.deleteItomFosConf() :: " + keysToDelete + " deleted successfully.", 3);
            
            return true;
        }
        finally
        {
            loadFosConfProps();
        }
    }
    
    /**
     * Removes the address from this host's configured interface first, so when that removal
     * succeeds, any ping reply comes from another machine. Returns the ping result.
     */
    public boolean isIPAddressPingable(String ip){
        removeIP(ip, fosConfProps.getProperty("publicIP.Ifname"), fosConfProps.getProperty("publicIP.netmask"));
        boolean isPresent = IPHandler.ping(ip);
        if(!isPresent) {
            return false;
        }
        return true;
    }
    
    public boolean isFosInitialized() {
        return isFosInitialized;
    }

    public void setFosInitialized(boolean isFosInitialized) {
        this.isFosInitialized = isFosInitialized;
    }
    
    /**
     * Acts only when HA is enabled and the server role is 2 or 6. A new thread reports the given
     * status for that role's configured host, using this server's port and protocol, under the
     * label PRIMARY or STANDBY.
     */
    public void sendProbeStatusToCentral(boolean isPrimary,String status){
        if ( isMickeyFosEnabled() && (getServerRole() == 2 || getServerRole() == 6)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BEServerData be = new BEServerData();
                    String fosProbeServer = getFosConfProps().getProperty((isPrimary ? "fos.primary.server" : "fos.secondary.server"));
                    be.setHostAddress(fosProbeServer);
                    be.setWebServerPort(Integer.parseInt(NmsUtil.getWebServerPort()));
                    be.setWebProtocol(NmsUtil.getProtocolName());
                    fosLogger.log("ITOMFosUtil.sendProbeStatusToCentral(isPrimary,status) ::Sending probe status : ["+status+"] in central. isPrimary : "+isPrimary, 3);
                    OpManagerFailoverUtil.sendStandbyStatusToCentral(status,be,(isPrimary ? "PRIMARY" : "STANDBY"));
                    fosLogger.log("ITOMFosUtil.sendProbeStatusToCentral(isPrimary,status) ::Sent probe status : ["+status+"] in central. isPrimary : "+isPrimary, 3);
                }
            }).start();
        } 
    }
    
    /**
     * Reports the health of both configured nodes from the database. Each node has its own try, so
     * a failure for the primary does not skip the secondary; an empty health list throws on get(0)
     * and is only logged.
     */
    public void sendProbeStatusToCentral(){ 
        if ( isMickeyFosEnabled() && (getServerRole() == 2 || getServerRole() == 6)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        BEServerData be = new BEServerData();
                        be.setHostAddress(getFosConfProps().getProperty("fos.primary.server"));

                        Object primaryProbeStatus = ITOMFosDbUtil.getHealthStatus(getFosConfProps().getProperty("fos.primary.server")).get(0);
                        if (primaryProbeStatus != null) {
                            // Statuses other than serving, alive and down map to null, and that
                            // null is passed on.
                            String status = getProbeFosStatus(String.valueOf(primaryProbeStatus));
                            be.setWebServerPort(Integer.parseInt(NmsUtil.getWebServerPort()));
                            be.setWebProtocol(NmsUtil.getProtocolName());
                            fosLogger.log("ITOMFosUtil.sendProbeStatusToCentral() ::Sending Primary probe status : ["+status+"] in central."+isPrimary, 3);
                            OpManagerFailoverUtil.sendStandbyStatusToCentral(status,be,"PRIMARY");
                        }

                    } catch (Exception e) {
                        fosLogger.logException(e, 3);
                    }
                    try {
                        BEServerData be = new BEServerData();
                        be.setHostAddress(getFosConfProps().getProperty("fos.secondary.server"));

                        Object standbyStandbyStatus = ITOMFosDbUtil.getHealthStatus(getFosConfProps().getProperty("fos.secondary.server")).get(0);
                        if (standbyStandbyStatus != null) {
                            String status = getProbeFosStatus(String.valueOf(standbyStandbyStatus));
                            be.setWebServerPort(Integer.parseInt(NmsUtil.getWebServerPort()));
                            be.setWebProtocol(NmsUtil.getProtocolName());
                            fosLogger.log("ITOMFosUtil.sendProbeStatusToCentral() ::Sending Secondary probe status : ["+status+"] in central."+isPrimary, 3);
                            OpManagerFailoverUtil.sendStandbyStatusToCentral(status,be,"STANDBY");
                        }
                    } catch (Exception e) {
                        fosLogger.logException(e, 3);
                    }
                }
            }).start();
        }
    }
    
    /**
     * serving maps to ACTIVE, alive to STANDBY and down to SHUTDOWN; anything else maps to null.
     */
    private String getProbeFosStatus(String status)
    {
        if ("serving".equals(status))
        {
            return "ACTIVE";
        }
        else if ("alive".equals(status))
        {
            return "STANDBY";
        }
        else if ("down".equals(status))
        {
            return "SHUTDOWN";
        }
        
        return null;
    }
    
    /**
     * Read from the product context only for product ids 1, 4 and 6; for other products it stays
     * -1 and the check runs again on each call.
     */
    public int getServerRole(){
        if(serverRole == -1 && (FrameworkUtil.getProductId() == 1 || FrameworkUtil.getProductId() == 4 || FrameworkUtil.getProductId() == 6))
            serverRole = FrameworkUtil.getProductContext();
        return serverRole;
    }
    
    /**
     * True once FOSNodeDetails holds more than one row. Only true is cached, so until then each
     * call queries the database.
     */
    public boolean isSecondaryActivated() {
        if(secondaryActivated == false ) {
           try {
                DataObject fosNodeDetailsDO = ITOMFosDbUtil.getFOSDO(null);
                secondaryActivated = (!fosNodeDetailsDO.isEmpty() && fosNodeDetailsDO.size("FOSNodeDetails")>1);
            } catch (InterruptedException e) {
                fosLogger.logException(e, 3);
            }
        }
        return secondaryActivated;
    }
    
    /**
     * Validates both paths, then runs robocopy from source to destination and returns its exit
     * code, or -1 when a check fails or the run throws. Local paths must resolve under the
     * installation root with no parent references left after it. UNC paths, which start with two
     * backslashes, must not contain two dots at all. For a root of C:\App, C:\App\conf passes and
     * C:\Other is refused.
     */
    private int runRoboCopy(String sourceDir, String destinationDir, List<String> files, boolean includeSubDir)
    {
        int exitValue = -1;
        String rootCanonicalPath = null, sourceCanonicalPath = null, destinationCanonicalPath = null;

        try 
        {
            rootCanonicalPath = new File(PureUtils.rootDir).getCanonicalPath();
            sourceCanonicalPath = new File(sourceDir).getCanonicalPath();
            destinationCanonicalPath = new File(destinationDir).getCanonicalPath();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
        
        fosLogger.log("ItomFosUtil.runRoboCopy() :: sourceDir - " + sourceDir, 3);
        fosLogger.log("ItomFosUtil.runRoboCopy() :: destinationDir - " + destinationDir, 3);

        if ("".equals(sourceDir) || "".equals(destinationDir))
        {
            fosLogger.log("ItomFosUtil.runRoboCopy() :: Source / Destination directory validation failed - " + sourceDir + "  " + destinationDir, 3);
            return exitValue;
        } 
        
        if (!sourceDir.startsWith("\\\\"))
        {
            if (!sourceCanonicalPath.startsWith(rootCanonicalPath))
            {
                fosLogger.log("ItomFosUtil.runRoboCopy() :: Source directory validation failed since the path is outside <OpManager> Home - " + sourceDir, 3);
                return exitValue;
            }
            
            // The canonical forms are used here, as in the check above.
            String srcFilePath = sourceCanonicalPath.substring(rootCanonicalPath.length());
            if (srcFilePath.indexOf("..\\") != -1 || srcFilePath.indexOf("../") != -1) 
            {
                fosLogger.log("ItomFosUtil.runRoboCopy() :: Source directory validation failed with .. after <OpManager> Home - " + sourceDir, 3);
                return exitValue;
            }
        }
        else
        {
            if (sourceDir.contains("..")) 
            {
                fosLogger.log("ItomFosUtil.runRoboCopy() :: Source directory validation failed for shared path - " + sourceDir, 3);
                return exitValue;
            }
        }

        if (!destinationCanonicalPath.startsWith("\\\\"))
        {
            if (!destinationCanonicalPath.startsWith(rootCanonicalPath))
            {
                fosLogger.log("ItomFosUtil.runRoboCopy() :: Destination directory validation failed since the path is outside <OpManager> Home  - " + destinationDir, 3);
                return exitValue;
            }
            
            String destFilePath = destinationCanonicalPath.substring(rootCanonicalPath.length());    
            if (destFilePath.indexOf("..\\") != -1 || destFilePath.indexOf("../") != -1) 
            {
                fosLogger.log("ItomFosUtil.runRoboCopy() :: Destination directory validation failed .. after <OpManager> Home - " + destinationDir, 3);
                return exitValue;
            }
        }
        else
        {
            if (destinationDir.contains("..")) 
            {
                fosLogger.log("ItomFosUtil.runRoboCopy() :: Destination directory validation failed for shared path - " + destinationDir, 3);
                return exitValue;
            }
        }    
        
        // Any Robocopy.exe in bin is deleted before the run, and the copy is refused when that
        // delete fails; the command itself is built from the FileConstants.WIN_SYS_ROOT prefix.
        File roboCopyFile = new File(PureUtils.rootDir + File.separator + "bin" + File.separator + "Robocopy.exe");
        if (roboCopyFile.exists())
        {
            boolean delStatus = roboCopyFile.delete();
            fosLogger.log("ItomFosUtil.runRoboCopy :: Deletion status for Robocopy present under bin - " + delStatus, 3);
            if (!delStatus)
            {
                return exitValue;
            }
        }
        
        Process p = null;
        ProcessBuilder pb  = new ProcessBuilder();
        List<String> cmds = new ArrayList<>();

        cmds.add(FileConstants.WIN_SYS_ROOT + "robocopy");
        cmds.add(sourceDir);
        cmds.add(destinationDir);
        if (files != null && files.size() > 0)
        {
            for (String file : files)
            {
                cmds.add(file);
            }
        }
        // /z is restartable mode, /E copies subfolders including empty ones and /B is backup mode.
        // /R:0 and /W:0 mean no retries and no waits, /np, /ndl and /nfl trim the output, and /tee
        // also writes it to the console.
        cmds.add("/z");
        if(includeSubDir)
        {
            cmds.add("/E");
        }
        cmds.add("/B");
        cmds.add("/R:0");
        cmds.add("/W:0");
        cmds.add("/np");
        cmds.add("/ndl");
        cmds.add("/nfl");
        cmds.add("/tee");

        pb.command(cmds);

        List<String> command = pb.command();
        fosLogger.log("command :: " + command, 4);

        BufferedReader reader = null;

        try 
        {
            p = pb.start();
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            // The output is read to the end before waitFor, so the process cannot stall on a full
            // output pipe.
            while ((line = reader.readLine()) != null) 
            {
                fosLogger.log(line, 3);
            }
            p.waitFor();
            exitValue = p.exitValue();
        }
        catch (Exception e)
        {
            fosLogger.logException(e, 3);
        }
        finally 
        {
            if (p != null) 
            {
                p.destroy();
            }

            try 
            {
                if (reader != null) 
                {
                    reader.close();
                }
            } 
            catch (IOException e) 
            {
                fosLogger.logException(e, 3);
            }
        }
        
        return exitValue;
    }

	/**
	 * Calls the appropriate function (OS specific) to sync the files.
	 * 
	 * @param sourceDir
	 *            source
	 * @param destinationDir
	 *            destination
	 * @param files
	 *            the files to be copied.
	 * @param includeSubDir
	 *            whether sub directories are copied (robocopy only)
	 * @return true if all files were copied
	 */
	private boolean runCopyCommand(String sourceDir, String destinationDir, List<String> files, boolean includeSubDir) {
		fosLogger.log("Going to sync  files [" + files + "]  from [" + sourceDir + "]  to  [" + destinationDir + "]",
				3);
		if (isWindows) {
			int result = runRoboCopy(sourceDir, destinationDir, files, includeSubDir);
			fosLogger.log("runRoboCopy : result : " + result, 3);
			// robocopy: 8-15 partial failure, 16 fatal error
			if (result > 7 && result < 16) {
				fosLogger.log("Warning: Some of the files or directories could not be copied.  [" + sourceDir
						+ "] to the remote directory [" + destinationDir + "]", 3);
				return false;
			} else if (result == 16 || result == -1) {
				fosLogger.log("Error: Robocopy did not copy any files.  [" + sourceDir + "] to the remote directory ["
						+ destinationDir + "]", 3);
				return false;
			} else {
				fosLogger.log("Copied  files [" + files + "]  from [" + sourceDir + "] to the remote directory ["
						+ destinationDir + "]", 3);
				return true;
			}
		} else {
			// rsync reports 0 only when everything was copied; every other code gives false.
			int result = runRSync(sourceDir, destinationDir, files);
			if (result == 0) {
				fosLogger.log("Copied  files [" + files + "]  from [" + sourceDir + "] to the directory ["
						+ destinationDir + "]", 3);
				return true;
			} else if (result == 23 || result == 24) {
				// rsync: partial transfer
				fosLogger.log("Warning: Some of the files or directories could not be copied.  [" + sourceDir
						+ "] to the directory [" + destinationDir + "]", 3);
				return false;
			} else {
				fosLogger.log("Error: RSync did not copy any files.  [" + sourceDir + "] to the directory ["
						+ destinationDir + "]", 3);
				return false;
			}
		}
	}

	/**
	 * Records new ports and pushes the files that hold them to the peer. The web server port goes
	 * into itom_fos.conf, Ports.properties and server.xml are copied into the peer's conf folders,
	 * and WEBSERVER_PORT is stored in FOSParams. The netflow port works the same way with
	 * nfa.properties. A failed copy is only logged, and FOSParams is still updated for the peer's
	 * isPortProtocolUpdateHandled to read.
	 */
	public void updatePortsInFosParams(String webserverPort, String nfaPort) {
		Properties ports = new Properties();
		if (webserverPort != null) {
			Properties portProps = new Properties();
			portProps.setProperty("http.poll.connectorport", webserverPort);
			saveItomFosConf(portProps);
			List<String> portPropsFile = new ArrayList<String>();
			portPropsFile.add("Ports.properties");
			List<String> serverXmlFile = new ArrayList<String>();
			serverXmlFile.add("server.xml");

			// The || stops at the first failed copy, so server.xml is not sent when the
			// Ports.properties copy fails.
			if ((!runCopyCommand(FileConstants.CONF_DIR,
					getPeerOpmFolderPath() + File.separator + "conf" + File.separator + "OpManager", portPropsFile,
					false))
					|| !runCopyCommand(PureUtils.rootDir + File.separator + "conf",
							getPeerOpmFolderPath() + File.separator + "conf", serverXmlFile, false)) {
				fosLogger.log("ItomFosUtil.updatePortsInFosParams() failed to sync server.xml or port.properties.",
						3);
			}
			ports.setProperty("WEBSERVER_PORT", webserverPort);
		}

		if (nfaPort != null) {
			List<String> nfaPortFile = new ArrayList<String>();
			nfaPortFile.add("nfa.properties");

			if (!runCopyCommand(
					PureUtils.rootDir + File.separator + "conf" + File.separator + "netflow",
					getPeerOpmFolderPath() + File.separator + "conf" + File.separator + "netflow",
					nfaPortFile, false)) {
				fosLogger.log("ItomFosUtil.updatePortsInFosParams() failed to sync netflow port file.", 3);
			}
			ports.setProperty("NETFLOW_PORT", nfaPort);
		}
		updateOrAddFosParams(ports);
	}

	/**
	 * Stores the current protocol both in FOSParams and in the local conf, so only the peer's
	 * isPortProtocolUpdateHandled sees a difference and pulls the SSL files from this node.
	 */
	public void notifySslUpdateToPeer() {
		Properties protocol = new Properties();
		String updatedProtocol = (OpmStartupUtil.getInstance().isHttpsEnabled()) ? "https" : "http";
		fosLogger.log("ItomFosUtil.notifySslUpdateToPeer()  updatedProtocol  " + updatedProtocol, 3);
		protocol.setProperty("HTTP_POLL_PROTOCOL", updatedProtocol);
		updateOrAddFosParams(protocol);
		Properties protocolProps = new Properties();
		protocolProps.setProperty("http.poll.protocol", updatedProtocol);
		saveItomFosConf(protocolProps);
	}

	private List<String> getSSLFiles() {
		List<String> sslFiles = new ArrayList<String>();
		sslFiles.add("server.xml"); // No I18N
		sslFiles.add("itom.truststore"); // No I18N
		sslFiles.add("itom.keystore"); // No I18N
		return sslFiles;
	}

	/**
	 * Copies server.xml and the two stores from the peer's conf folder into the local conf folder.
	 */
	private boolean pullSslFromPeer() {
		fosLogger.log("ITOMFosUtil.pullSslFromPeer() :: Pull ssl files from peer.", 3);
		boolean pulled = runCopyCommand(getPeerOpmFolderPath() + File.separator + "conf",
				PureUtils.rootDir + File.separator + "conf", getSSLFiles(), false);
		fosLogger.log("ITOMFosUtil.pullSslFromPeer() :: Pulled ssl from peer ? " + pulled, 3);
		return pulled;
	}

	/**
	 * Fills the standby page template: the title, the product logos shown or hidden through block
	 * or none, two messages, and the URL of the active server.
	 */
	public void generateFosHtml() {
		try (BufferedReader reader = new BufferedReader(new FileReader(StartupConstants.FOS_TEMPLATE_HTML_FILE));
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(StartupConstants.FOS_HTML_FILE), StandardCharsets.UTF_8));) {
			String line;
			StringBuffer stringBuffer = new StringBuffer("");
			while ((line = reader.readLine()) != null) {
				stringBuffer.append(line).append("\n");
			}

			String htmlContent = stringBuffer.toString();
			htmlContent = htmlContent.replace("%title%", getProduct());
			htmlContent = htmlContent.replace("%opm_logo%", (NmsUtil.isOPM) ? "block" : "none");
			htmlContent = htmlContent.replace("%opmplus_logo%", (NmsUtil.isOPMPLUS) ? "block" : "none");
			htmlContent = htmlContent.replace("%nfa_logo%", (NmsUtil.isNetFlow) ? "block" : "none");
			htmlContent = htmlContent.replace("%ncm_logo%", (NmsUtil.isNCM) ? "block" : "none");
			htmlContent = htmlContent.replace("%fwa_logo%", (NmsUtil.isFWA) ? "block" : "none");
			htmlContent = htmlContent.replace("%opu_logo%", (NmsUtil.isOpUtils) ? "block" : "none");
			htmlContent = htmlContent.replace("%msg1%", NmsUtil.GetString("webclient.fos.msg1"));
			htmlContent = htmlContent.replace("%msg2%", MessageFormat.format(NmsUtil.GetString("webclient.fos.msg2"),
					getProductDisplayName()));
			htmlContent = htmlContent.replace("%activeUrl%", activeServerUrl());
			writer.write(htmlContent);
		} catch (Exception e) {
			fosLogger.logException(e, 3);
		}
	}

	/**
	 * Builds the URL of the other node from FOSParams: the virtual IP or virtual host name when
	 * VIRTUAL_ADDRESS_TYPE selects one, otherwise the other role's host name, joined with the
	 * stored protocol and port. A missing VIRTUAL_ADDRESS_TYPE makes equals throw, so that row
	 * must exist.
	 */
	public String activeServerUrl() {

		String[] params = { "HTTP_POLL_PROTOCOL", "WEBSERVER_PORT", "VIRTUAL_IP",
				"VIRTUAL_ADDRESS_TYPE", "VIRTUAL_HOSTNAME" };

		Map<String, String> fosParamsValueFromDB = getFosParamsValueFromDB(params);

		String virtualIpInDB = fosParamsValueFromDB.get("VIRTUAL_IP");
		Properties fosDetails = isPrimary() ? getSecondaryFosDetails() : getPrimaryFosDetails();
		String virtualAddress = fosDetails.getProperty("hostName");

		if (fosParamsValueFromDB.get("VIRTUAL_ADDRESS_TYPE").equals("VIRTUAL_IP")) {
			virtualAddress = fosParamsValueFromDB.get("VIRTUAL_IP");
		} else if (fosParamsValueFromDB.get("VIRTUAL_ADDRESS_TYPE").equals("VIRTUAL_HOSTNAME")) {
			virtualAddress = fosParamsValueFromDB.get("VIRTUAL_HOSTNAME");
		} else {
			virtualAddress = fosDetails.getProperty("hostName");
		}

		String hostNameOrVip = (isMickeyFosEnabled() && isVirtualIpEnabled() && virtualAddress != null) ? virtualAddress
				: virtualAddress;

		return fosParamsValueFromDB.get("HTTP_POLL_PROTOCOL") + "://" + hostNameOrVip
				+ ":" + fosParamsValueFromDB.get("WEBSERVER_PORT");
	}

	/**
	 * Checks this role's flags. UPDATE_LICENSE_IN_* means the peer could not push the license, so
	 * it is pulled from the peer; otherwise APPLY_LICENSE_IN_* means a pushed copy is waiting in
	 * temp_lic and is applied. Returns false when neither flag is set.
	 */
	public boolean handleLicenseUpdate() {
		String isUpdated = getFosParamsValueFromDB(
				isPrimary() ? "UPDATE_LICENSE_IN_PRIMARY" : "UPDATE_LICENSE_IN_SECONDARY");
		fosLogger.log("ITOMFosUtil.handleLicenseUpdate() :: licenseUpdated :: " + isUpdated, 3);
		if (isUpdated != null) {
			return pullLicenseFromPeer();
		} else {
			String isApply = getFosParamsValueFromDB(
					isPrimary() ? "APPLY_LICENSE_IN_PRIMARY" : "APPLY_LICENSE_IN_SECONDARY");
			fosLogger.log("ITOMFosUtil.handleLicenseUpdate() :: isApply :: " + isApply, 3);
			if (isApply != null) {
				return applyLicense();
			}
		}
		return false;
	}

	/**
	 * Validates and applies the license copied into temp/temp_lic and clears this role's APPLY
	 * flag on success; a missing file gives false.
	 */
	private boolean applyLicense() {
		String rootDir = new File(PureUtils.rootDir).getAbsolutePath() + File.separator;
		File file = new File(PureUtils.rootDir + File.separator + "temp" + File.separator + "temp_lic" + File.separator
				+ "AdventNetLicense.xml");
		fosLogger.log("ItomFosUtil.applyLicense() : temp lic : " + file.getAbsolutePath(), 4);
		if (!file.exists()) {
			fosLogger.log("ItomFosUtil.applyLicense() : temp lic file does not exists. License not applied. ",
					3);
			return false;
		}
		boolean isApplied = FailOverUtil.doValidateLicense(rootDir, file.getAbsolutePath());
		fosLogger.log("ItomFosUtil.applyLicense() : Is license applied ? " + isApplied, 3);
		if (isApplied) {
			deleteFromFosParam(isPrimary() ? "APPLY_LICENSE_IN_PRIMARY" : "APPLY_LICENSE_IN_SECONDARY");
		}
		return isApplied;
	}

	/**
	 * Copies the license from lib to the peer's temp/temp_lic. On success the peer's APPLY flag is
	 * set; on failure its UPDATE flag is set, so the peer pulls the file itself later through
	 * handleLicenseUpdate.
	 */
	public boolean pushLicenseToPeer() {
		fosLogger.log("pushLicenseToPeer() : Going to pushing to peer.", 3);
		boolean pushed = runCopyCommand(FileConstants.LIB_DIR,
				getPeerOpmFolderPath() + File.separator + "temp" + File.separator + "temp_lic", getLicenseFiles(), false);
		fosLogger.log("pushLicenseToPeer() : License file push result ? " + pushed, 3);
		if (pushed) {
			fosLogger.log("ItomFosUtil.pushLicenseToPeer() copied license to peer", 3);
			updateOrAddFosParams(
					isPrimary() ? "APPLY_LICENSE_IN_SECONDARY" : "APPLY_LICENSE_IN_PRIMARY",
					"true");
			fosLogger.log("ItomFosUtil.pushLicenseToPeer() : successfully synced license to peer.", 3);
			return true;
		}
		fosLogger.log("ItomFosUtil.pushLicenseToPeer() failed to sync license file.", 3);
		updateOrAddFosParams(
				isPrimary() ? "UPDATE_LICENSE_IN_SECONDARY" : "UPDATE_LICENSE_IN_PRIMARY",
				"true");
		return false;
	}

	private List<String> getLicenseFiles() {
		List<String> licenseFile = new ArrayList<String>();
		licenseFile.add("AdventNetLicense.xml");
		return licenseFile;
	}

	/**
	 * Copies the license from the peer's lib folder into the local temp/temp_lic and applies it.
	 * The UPDATE flag for this role is removed only after the apply succeeds, so a failed attempt
	 * is retried later.
	 */
	protected boolean pullLicenseFromPeer() {
		fosLogger.log("ITOMFosUtil.pullLicenseFromPeer() :: Pull license from peer.", 3);
		boolean pulled = runCopyCommand(getPeerOpmFolderPath() + File.separator + "lib",
				PureUtils.rootDir + File.separator + "temp" + File.separator + "temp_lic", getLicenseFiles(), false);
		fosLogger.log("ITOMFosUtil.pullLicenseFromPeer() :: Pulled license from peer ? " + pulled, 3);
		boolean applied = false;
		if (pulled) {
			fosLogger.log("ItomFosUtil.pullLicenseFromPeer() : successfully copied license from peer. going to apply it locally", 3);
			applied = applyLicense();
			fosLogger.log("ItomFosUtil.pullLicenseFromPeer() : applied license locally ? " + applied, 3);
			if (applied) {
				deleteFromFosParam(isPrimary() ? "UPDATE_LICENSE_IN_PRIMARY" : "UPDATE_LICENSE_IN_SECONDARY");
			}
			return applied;
		}
		fosLogger.log("ItomFosUtil.pullLicenseFromPeer() failed to copy license file. Will retry later.", 3);
		return false;
	}

	/**
	 * Handles the failover part of a license update: pushes the new license to the peer and
	 * enables or disables the failover module depending on the flags in the result.
	 **/
	public void doFOSLicenseHandling(Properties result, boolean isRestart) {
		try {
			// The new license is pushed to the peer here only when HA is enabled.
			if (result.containsKey("fosLicenseUpdated") && isMickeyFosEnabled()) { // No I18N
				fosLogger.log("doFOSLicenseHandling() : successfully applied license. Pushing to peer.", 3); // No I18N
				pushLicenseToPeer();

			}

			// Enabling restores the processor file from conf/itom_fos when it is missing, adds the
			// processors back and deletes FOS_LICENSE_DISABLED, which returns validateFos to its
			// normal branch. The license is pushed here regardless of HA state, so it can be
			// pushed twice when both keys are present.
			if (result.containsKey("enableFosModule")) { // No I18N
				fosLogger.log("doFOSLicenseHandling() : Existing license has no Failover component, but FOS was configured earlier. and new license applied has FOS component, so enable FOS module in background", 3); // No I18N
				File file = new File(FileConstants.MODULE_STARTSTOP_PROCESSORS_XML);

				if (!file.exists()) {
					// restore the start/stop processors file from conf/itom_fos
					Path source = Paths
							.get(PureUtils.rootDir + File.separator + "conf" + File.separator + "itom_fos" // No I18N
									+ File.separator + "module-startstop-processors.xml"); // No I18N
					java.nio.file.Files.copy(source, file.toPath());

				}
				addFosNode();
				deleteFromFosParam("FOS_LICENSE_DISABLED"); // No I18N

				pushLicenseToPeer();
				FOSSelfMonitorUtil.getInstance().activateFosPD();
				result.setProperty("message", MessageFormat.format(NmsUtil.GetString("webclient.fos.license.enabled.restart.msg"),
						getProductDisplayName())); // No I18N

				if (isRestart) {
					ConsoleOut.println("Failover module has been enabled. \nRestarting the service to changes to take effect...");
					fosLogger.log("Restarting service to changes to take effect.", 3);
					ShutDownServer.restartService();
				}

			} else if (result.containsKey("disableFosModule")) { // No I18N
				removeFosNode();
				updateOrAddFosParams("FOS_LICENSE_DISABLED", "true"); // No I18N
				FOSSelfMonitorUtil.getInstance().inactivateFosPD();
				fosLogger.log("doFOSLicenseHandling() : successfully applied license without failover component. so disable the FOS functionality in background.", // No I18N
						3);
				result.setProperty("message", MessageFormat.format(NmsUtil.GetString("webclient.eval.fos.disabled.license.success"), // No I18N
						getProductDisplayName()));
				if (isRestart) {
					ConsoleOut.println("Failover module has been disabled. \nRestarting the service to changes to take effect...");
					fosLogger.log("Restarting service to changes to take effect.", 3);
					ShutDownServer.restartService();
				}
			}
		} catch(IOException e){
			fosLogger.logException(e, 3);
		}
	}

	/**
	 * Removes the virtual IP with the interface and netmask stored in itom_fos.conf, and only when
	 * HA and the virtual IP are both enabled and an address is known.
	 */
	public void removeVirtualIPOnShutDown() {
		if (isMickeyFosEnabled() && isVirtualIpEnabled() && getVirtualIP() != null) {
			boolean removeIP = removeIP(getVirtualIP(), fosConfProps.getProperty("publicIP.Ifname"),
					fosConfProps.getProperty("publicIP.netmask"));
			fosLogger.log("Removed virutal ip ?  " + removeIP, 3);
		}
	}

	/**
	 * Code 5 maps to the access denied message; any other code gives the generic failure message
	 * with the support mail id from the startup properties.
	 */
	public String getIPAddResponseMsg(int code) {
		switch (code) {
		case 5:
			return NmsUtil.GetString("webclient.settings.fos.ipadd.accessdenied");
		}
		String supportMailId = StartupHandlerUtil.getInstance().getStartupProperties()
				.getProperty("SUPPORT_MAIL_ID");
		return MessageFormat.format(NmsUtil.GetString("webclient.fos.configure.vip.failed"), supportMailId);
	}

	/**
	 * Mails once after a takeover, and only when HA is enabled and fos.is.takeover is true. The
	 * mail names the other role's host as down and this node as the one that took over. The flag
	 * is then cleared without checking whether the mail was sent.
	 */
	public void sendTakeOverEmail() {

		if (!isMickeyFosEnabled()) {
			return;
		}
		Boolean isTakeOver = Boolean.valueOf(getFosConfProps().getProperty("fos.is.takeover"));
		fosLogger.log("sendTakeOverEmail() : isTakeOver : " + isTakeOver, 3);
		if (!isTakeOver) {
			return;
		}
		String subject = MessageFormat.format(NmsUtil.GetString("webclient.fos.takeover.mail.subject"),
				getProductDisplayName());
		String downNode = getFosHostName(!isPrimary());
		String takeOverNode = getFosHostName(isPrimary());
		String body = MessageFormat.format(NmsUtil.GetString("webclient.fos.takeover.mail.body"),
				getProductDisplayName(), downNode, takeOverNode, getUrlWithVIP(), getProduct());

		sendFOSNotificationEmail(subject, body);

		updateTakeOver(false);
	}

	/**
	 * Removes the virtual IP and the virtual host name when each is enabled, then reports SHUTDOWN
	 * for this node's role through sendProbeStatusToCentral.
	 */
	public void immediateShutdownAction() {
		fosLogger.log("Entering immediateShutdownAction() ", 3); // No I18N  
		if (isVirtualIpEnabled()) {
			removeVirtualIPOnShutDown();
		}
		if (this.isVirtualHNEnabled() == true) {
			VirtualHostNameHandler.getInstance().removeCurrentVirtualHN();
		}
		sendProbeStatusToCentral(StartupHandlerUtil.getInstance().isPrimaryServer(), "SHUTDOWN");
	}

	/**
	 * Copies the template over itom_fos.conf when the file is missing or force is true. The cache
	 * is not reloaded here; it catches up at the next saveItomFosConf or deleteItomFosConf.
	 */
	public void createItomFosConf(boolean force) throws IOException {
		File fosConfFile = new File(FileConstants.ITOM_FOS_CONF);
		fosLogger.log("createItomFosConfTemplate() itom_fos.conf file exists :: ? " + fosConfFile.exists()
				+ "  :: force :: " + force, 3);
		if (!fosConfFile.exists() || force) {
			java.nio.file.Files.copy(new File(FileConstants.ITOM_FOS_TEMPLATE_FILE).toPath(), fosConfFile.toPath(),
					StandardCopyOption.REPLACE_EXISTING);

			fosLogger.log("createItomFosConfTemplate() itom_fos.conf file replaced :: ? " + fosConfFile.exists(),
					3);
		}

	}

	/**
	 * Replaces lib/product.dat with the copy under conf/itom_fos when that copy exists; errors are
	 * only logged.
	 */
	private void copyProductDat() {
		File macFalseDatFile = new File(
				PureUtils.rootDir + File.separator + "conf" + File.separator + "itom_fos" + File.separator
						+ "product.dat"); // NO I18N
		File productDatFile = new File(FileConstants.LIB_DIR + "product.dat"); // No I18N
		boolean macDatFileExists = macFalseDatFile.exists();
		fosLogger.log("ITOMFosUtil.copyProductDat() :: conf/itom_fos/product.dat File exists :: " + macDatFileExists,
				3);
		if (macDatFileExists) {
			try {
				java.nio.file.Files.copy(macFalseDatFile.toPath(), productDatFile.toPath(),
						StandardCopyOption.REPLACE_EXISTING);
				fosLogger.log(
						"ITOMFosUtil.copyProductDat() :: product.dat from conf/itom_fos.conf File replaced successfully.",
						3);
			} catch (Exception e) {
				fosLogger.log(
						"ITOMFosUtil.copyProductDat() :: Unable to replaced product.dat file from conf/itom_fos.conf successfully.",
						3);
				fosLogger.logException(e, 3);
			}
		}
	}

    /**
     * Regenerates only when HTTPS is on and the current certificate is self-signed, and then
     * clears restartRequired on the certificate manager.
     */
    private void regenerateSelfSignedSSLCertificate() throws Exception {
        fosLogger.log(":::::: Entering ITOMFosUtil.regenerateSelfSignedSSLCertificate() :::::: ", 3);
        if (!NmsUtil.isHttpsEnabled()) {
            fosLogger.log("ITOMFosUtil.regenerateSelfSignedSSLCertificate() :: Skipping this as https is not enabled.", 3);
            return;
        }
        Boolean selfSigned = CertificateUtil.getInstance().isSelfSigned();
        fosLogger.log("ITOMFosUtil.regenerateSelfSignedSSLCertificate() :: selfSigned :: " + selfSigned, 3);
        if (selfSigned) {
            OPMCertificateManager.getInstance().generateSelfSignedCerts();
            OPMCertificateManager.restartRequired = false;
            fosLogger.log("ITOMFosUtil.regenerateSelfSignedSSLCertificate() :: regenerated self signed with both hostnames..", 3);
        }
    }
    /**
     * Reconciles publicIP.enabled in the conf file with the address type from FOSParams. Enabled
     * with VIRTUAL_IP, or disabled with another type, needs nothing and gives false. Disabled with
     * VIRTUAL_IP turns it on; enabled with another type turns it off and deletes VIRTUAL_IP. True
     * means the conf was changed.
     */
    protected boolean isConnectionTypeUpdated() {
        String vipEnabled = getFosConfProps().getProperty("publicIP.enabled", "false");
        if (vipEnabled != null && Boolean.parseBoolean(vipEnabled) && getVirtualAddressType().equals("VIRTUAL_IP")) {
            fosLogger.log("ITOMFosUtil.isConectionTypeUpdated() :: skipping connectionType Updated ? since virtual-ip is enabled & ConnectionType is in DB is VIP", 3);
            return false;
        }
        else if (!Boolean.parseBoolean(vipEnabled) && getVirtualAddressType().equals("VIRTUAL_IP")) {
            updateVIPStatus(true);
            return true;
        } else if (Boolean.parseBoolean(vipEnabled) && !getVirtualAddressType().equals("VIRTUAL_IP")) {
            updateVIPStatus(false);
            return true;
        }
        return false;
    }
    /**
     * Opens and closes a socket to the peer's web port only when the peer is marked fully up and
     * the HA health check passes. Only an exception gives false, so a peer that is not yet up also
     * gives true.
     */
    public boolean isPeerURLReachable() {
        try {
            String PeerHost = getPeerIP();
            if (isPeerHostCompletelyUp(PeerHost)&&(HAImpl.standAloneMasterHealthCheck())) {
                int webServerPort = Integer.parseInt(fosConfProps.getProperty("http.poll.connectorport"));
                // the socket is only opened to check reachability
                try (Socket socket = new Socket(PeerHost, webServerPort)) {
                }
            }
        } catch (Exception e) {
            fosLogger.logException(e, 3);
            return false;
        }
        return true;
    }
    /**
     * When product.zip exists and isProductZipUpdated is set, records the file's new checksum as
     * whitelisted and removes the flag. The cached conf object is changed in place before it is
     * written, so the cache matches the file without a reload.
     */
    public void addOrUpdateProductZipCheckSum() {
        if (new File(FileConstants.PRODUCT_ZIP).exists()) {
            try {
                Properties itomFosProps = getFosConfProps();
                if (Boolean.valueOf(itomFosProps.getProperty("isProductZipUpdated", "false"))) {
                    fosLogger.log("ITOMFosUtil.checkProductZipCheckSum() :: isProductZipUpdated exists, so updating the new checksum in database", 3);
                    JSONArray json = new JSONArray();
                    JSONObject obj = new JSONObject();
                    obj.put("fileName", "product.zip");
                    obj.put("filePath", "");
                    obj.put("currentChecksum", WhitelistScanUtil.getInstance().getFileChecksum("product.zip"));
                    json.put(obj);
                    new WhitelistDao().addCustomFilesInDB(json, "Whitelisted", "System");
                    itomFosProps.remove("isProductZipUpdated");
                    shUtil.updateProperties(itomFosProps, FileConstants.ITOM_FOS_CONF);
                    fosLogger.log("ITOMFosUtil.checkProductZipCheckSum() :: product.zip checksum is updated and saved in database.", 3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the tray icon, copies its program to the peer's bin folder, clears the peer role's
     * SYNC_TRAYICON flag when the copy succeeds, and starts the icon again in either case.
     */
    public void syncTrayIcon() {
        TrayIconUtil trayIconUtil = TrayIconUtil.getInstance();
        trayIconUtil.stop();
        List<String> trayIconFiles = new ArrayList<>();
        trayIconFiles.add(trayIconUtil.getTrayIconName());
        boolean synced = runCopyCommand(FileConstants.BIN_DIR, getPeerOpmFolderPath() + File.separator + "bin", trayIconFiles, false);
        fosLogger.log(":::::: ITOMFosUtil.isSyncTrayIcon() trayIconName :: " + trayIconUtil.getTrayIconName() + " :: synced :: " + synced, 3);
        if (synced) {
            deleteFromFosParam(isPrimary() ? "SYNC_TRAYICON_IN_SECONDARY" : "SYNC_TRAYICON_IN_PRIMARY");
        }
        TrayIconUtil.getInstance().start();
    }

    /**
     * Any ServerStatus row found for the peer name with the STATUS value 2 counts as fully up.
     */
    private boolean isPeerHostCompletelyUp(String peerHost) throws DataAccessException {
        SelectQuery sq = new SelectQueryImpl(new Table("ServerStatus", "ServerStatus"));
        Column col = Column.getColumn("ServerStatus", "*");
        sq.addSelectColumn(col);
        Column serverName = Column.getColumn("ServerStatus", "SERVERNAME");
        Criteria c1 = new Criteria(serverName, peerHost, 0);
        Column status = Column.getColumn("ServerStatus", "STATUS");
        Criteria c2 = new Criteria(status, 2, 0);
        sq.setCriteria(c1.and(c2));

        DataObject obj = DataAccess.get(sq);
        if (!obj.isEmpty()) {
            fosLogger.log("ITOMFosUtil.isPeerHostCompletelyUp() :: Peer Host is completely UP , so proceeding to check socket connection reachability", 3);
            return true;
        } else {
            fosLogger.log("ITOMFosUtil.isPeerHostCompletelyUp() :: Peer Host server is still not started completely,Hence skipping reachability check", 3);
            return false;
        }


    }

    /**
     * Creates a folder named after the installation plus _ and the current milliseconds under the
     * share; an install name App at millisecond 123 under share S gives S, a separator, then
     * App_123. If mkdir fails, the share itself is used. The result is stored in sharedFolder
     * without a trailing separator.
     */
    private String createUniqueSharedFolder(String sharedFolder) {
        String uniqueSharedFolder = sharedFolder + File.separator + getInstallationDirNameOrPath() + "_" + System.currentTimeMillis();
        try {
            File UniqueSharedFolderPath = new File(uniqueSharedFolder);
            if (!UniqueSharedFolderPath.exists()) {
                uniqueSharedFolder = UniqueSharedFolderPath.mkdir() ? uniqueSharedFolder : sharedFolder;
            }

        } catch (Exception e) {
            fosLogger.logException(e, 3);
        }
        fosLogger.log("ITOMFosUtil.createUniqueSharedFolder() :: Shared folder :: " +uniqueSharedFolder, 3);
        setSharedFolder(uniqueSharedFolder);
        return uniqueSharedFolder;
    }

    /**
     * Every fosConfig value this method reads must be present, since Properties rejects a null
     * value with a NullPointerException, which enableFOS reports as false. Windows stores the
     * unique shared subfolder, Linux stores the host:path as given. The ports and protocol stored
     * here are what isPortProtocolUpdateHandled and activeServerUrl compare against later.
     */
    private boolean updateFOSParamsInDB(Properties fosConfig) {
        Properties props = new Properties();
        if (!FrameworkUtil.isOpUtils) {
            props.setProperty("SHARED_FOLDER_PATH", isWindows ? sharedFolder : fosConfig.getProperty("sharedFolder"));
        }
        props.setProperty("NOTIFICATION_EMAIL", fosConfig.getProperty("emailIds"));
        String virtualAddress = fosConfig.getProperty("virtualAddress");

        props.setProperty("VIRTUAL_HOSTNAME_ENABLED", "false");
        if (virtualAddress.equals("VIRTUAL_IP")){
            props.setProperty("VIRTUAL_IP", fosConfig.getProperty("virtualIP"));
        } else if (virtualAddress.equals("VIRTUAL_HOSTNAME")){
            props.setProperty("VIRTUAL_HOSTNAME", fosConfig.getProperty("virtualHostName"));
            props.setProperty("DNS_ZONE", fosConfig.getProperty("dnsZone"));
            props.setProperty("DOMAIN_CONTROLLER", fosConfig.getProperty("dnsServer"));
            props.setProperty("DNS_TYPE", fosConfig.getProperty("dnsType"));
            props.setProperty("VIRTUAL_HOSTNAME_ENABLED", "true");
        }
        props.setProperty("VIRTUAL_ADDRESS_TYPE", virtualAddress);

        props.setProperty("WEBSERVER_PORT", NmsUtil.getWebServerPort());
        props.setProperty("NETFLOW_PORT", NetFlowUtil.NETFLOW_LISTENER_PORT);
        props.setProperty("HTTP_POLL_PROTOCOL", NmsUtil.getProtocolName());

        if (!updateOrAddFosParams(props)) {
            fosLogger.log("ITOMFosUtil.enableOrDisableFOS() :: Failed to update in FOSParams table ", 3);
            return false;
        }
        return true;
    }

    /**
     * Copies server.xml, then Startup.properties and Ports.properties, to the peer. The second
     * copy is skipped when the first fails, and the outcome is only logged.
     */
    protected void pushPortChangeFilesToPeer() {
        List<String> serverXMLFile = new ArrayList<>();
        serverXMLFile.add("server.xml");
        try {
            if (
                (
                     runCopyCommand(FileConstants.CONF_ACTUALDIR, getPeerOpmFolderPath()
                          + File.separator
                          + "conf", serverXMLFile,
                                  false)
                  )&&
                  (
                      runCopyCommand(FileConstants.CONF_DIR, getPeerOpmFolderPath() + File.separator + "conf" + File.separator + "OpManager", getPortChangeFiles(), false)
                  )
            ) {
                fosLogger.log("ITOMFosUtil.pushPortChangeFilesToPeer() : : Files have been pushed to peer server", 3);
            } else {
                fosLogger.log("ITOMFosUtil.pushPortChangeFilesToPeer() : : failed to push files to peer server", 3);
            }
        } catch (Exception e) {
            fosLogger.logException(e, 3);
        }
    }

    private List<String> getPortChangeFiles() {
        List<String> portChangeFiles = new ArrayList<>();
        portChangeFiles.add("Startup.properties");
        portChangeFiles.add("Ports.properties");
        return portChangeFiles;
    }

    /**
     * False only when resolution throws UnknownHostException; an IP literal needs no lookup and is
     * reported present.
     */
    public boolean isHNPresent(String hostName) {
        boolean isPresent = true;
        try {
            InetAddress.getByName(hostName);
        } catch (UnknownHostException e) {
            isPresent = false;
        }
        fosLogger.log(MessageFormat.format("ITOMFosUtil.isHNPresent() : : Hostname {0} is Present {1} ", hostName, isPresent), 3);
        return isPresent;
    }

    /**
     * Returns false for text shaped like an IPv4 or IPv6 address and true for anything else; for
     * example, host-a counts as a host name because the hyphen fits neither pattern.
     */
    public boolean isHostname(String hostName) {
        Pattern ipv4_Pattern = Pattern.compile("^([0-9]{1,3}\\.){3}[0-9]{1,3}$");
        Pattern ipv6_Pattern = Pattern.compile("^[0-9a-fA-F:]+$");

        try {
            if (ipv4_Pattern.matcher(hostName).matches()) { // check ipv4 ip
                return false;
            } else if (ipv6_Pattern.matcher(hostName).matches()) { // check ipv6 ip
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            fosLogger.fail(MessageFormat.format("Exception while checking whether the provided input [{0}] is hostname or not :: ", hostName), e);
        }
        return true;
    }

    /**
     * Reloads from the database on every call.
     */
    public Properties getDNSCredentialProps() {
        loadDnsCredentialProps();
        return dnsCredProps;
    }

    /**
     * The new empty map is set before the query, so a failure leaves it empty.
     */
    private void loadDnsCredentialProps() {
        dnsCredProps = new Properties();
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("DNSCredentialParams"));
            Column col = Column.getColumn("DNSCredentialParams", "*");
            sq.addSelectColumn(col);
            DataAccess.get(sq)
                .getRows("DNSCredentialParams")
                .forEachRemaining(row -> dnsCredProps.setProperty((String) ((Row) row).get("PARAM_NAME"), (String) ((Row) row).get("PARAM_VALUE")));
        } catch (DataAccessException e) {
            fosLogger.fail("Exception while fetching DNS props from DB ", e);
        }
    }

    /**
     * Writes only values that differ from the cached dnsCredProps, which this method does not
     * reload; a name already cached whose new value is equal or null is skipped. allMatch stops at
     * the first failed write.
     */
    public boolean updateOrAddCredentialParams(Properties credentialProps) {
        boolean isSuc = credentialProps.entrySet().stream().map(entry -> (String)entry.getKey()).allMatch(paramName -> {
            String credentialValue = credentialProps.getProperty(paramName);
            String dnsValue = dnsCredProps.getProperty(paramName);
            if (dnsValue != null) {
                if (credentialValue == null || credentialValue.equals(dnsValue)) {
                    return true;
                }
            }
            return updateOrAddCredentialParams(paramName, credentialValue);
        });
        return isSuc;
    }

    /**
     * Upserts one DNSCredentialParams row keyed by PARAM_NAME: the first matching row is updated,
     * otherwise a new row is added. Exceptions are logged and the method returns false.
     */
    private boolean updateOrAddCredentialParams(String paramName, String paramValue) {
        try {
            SelectQuery query = new SelectQueryImpl(new Table("DNSCredentialParams"));
            Criteria cri = new Criteria(new Column("DNSCredentialParams", "PARAM_NAME"), paramName, 0);
            query.setCriteria(cri);
            query.addSelectColumn(new Column(null, "*"));
            DataObject dataObject = DataAccess.get(query);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("DNSCredentialParams");
                if (row != null) {
                    row.set("PARAM_VALUE", paramValue);
                    row.set("PARAM_NAME", paramName);
                    dataObject.updateRow(row);
                    DataAccess.update(dataObject);
                }
            } else {
                DataObject dObject = DataAccess.constructDataObject();
                Row newrow = new Row("DNSCredentialParams");
                newrow.set("PARAM_VALUE", paramValue);
                newrow.set("PARAM_NAME", paramName);
                dObject.addRow(newrow);
                DataAccess.add(dObject);
            }
        } catch (Exception e) {
            fosLogger.log("ITOMFosUtil.updateHACredentials() :: Error occured ", 3);
            fosLogger.logException(e, 3);
            return false;
        }
        return true;
    }

    public String getVirtualAddressType() {
        return virtualAddressType;
    }

    private void setVirtualAddressType(String virtualAddressType) {
        this.virtualAddressType = virtualAddressType;
    }

    private boolean removeVirtualHostName() {
        return VirtualHostNameHandler.getInstance().removeCurrentVirtualHN();
    }

    /**
     * Reports success even when no row matched.
     */
    private boolean deleteFromHACredentials(String paramName) {
        String deleteSql = "DELETE FROM DNSCredentialParams WHERE PARAM_NAME = ?";
        try (Connection con = relApi.getConnection()) {
            try (PreparedStatement deletePs = con.prepareStatement(deleteSql)) {
                deletePs.setString(1, paramName);
                deletePs.executeUpdate();
                fosLogger.log("ITOMFosUtil.deleteFromHACredentials() :: ParamName : [" + paramName + "] , ParamValue : deleted successfully. ", 3);
                return true;
            }
        } catch (Exception ex) {
            fosLogger.log("ITOMFosUtil.deleteFromHACredentials() :: Error occured ", 3);
            fosLogger.logException(ex, 3);
            return false;
        }
    }

    /**
     * Same statement shape as deleteFromFosParam for a list. The finally block reloads FOSParams,
     * not dnsCredProps; updateVirtualAddressDetails reloads the credentials itself.
     */
    private boolean deleteFromHACredentials(List<String> paramNames) {
        if (paramNames.isEmpty()) {
            return true;
        }
        StringBuilder deleteSql = new StringBuilder("DELETE FROM DNSCredentialParams");
        for (int i = 0; i < paramNames.size(); i++) {
            if (i == 0) {
                deleteSql.append(" WHERE PARAM_NAME IN ( ?");
            } else {
                deleteSql.append(", ?");
            }
        }
        deleteSql.append(")");

        try (Connection con = relApi.getConnection()) {
            try (PreparedStatement deletePs = con.prepareStatement(deleteSql.toString())) {
                for (int i = 0; i < paramNames.size(); i++) {
                    deletePs.setString(i + 1, paramNames.get(i));
                }

                deletePs.executeUpdate();
                fosLogger.log("ITOMFosUtil.deleteFromHACredentials() :: ParamNames : [" + paramNames + "] , ParamValue : deleted successfully. ", 3);
                return true;
            }
        } catch (Exception ex) {
            fosLogger.log("ITOMFosUtil.deleteFromHACredentials() :: Error occured ", 3);
            fosLogger.logException(ex, 3);
        } finally {
            loadFosParams();
        }
        return false;
    }

    /**
     * With true, writes publicIP.enabled, this host's NIC name and the cached VIRTUAL_IP into the
     * conf; VIRTUAL_IP must be in the cache then, since a null value makes setProperty throw. With
     * false, clears both values and then deletes the VIRTUAL_IP row.
     */
    private void updateVIPStatus(boolean status) {
        Properties fosConfProps = new Properties();
        fosConfProps.setProperty("publicIP.enabled", status ? "true" : "false");
        fosConfProps.setProperty("publicIP.Ifname", status ? getNICForIP() : "");
        fosConfProps.setProperty("publicIP.ipaddr", status ? fosParams.getProperty("VIRTUAL_IP") : "");
        saveItomFosConf(fosConfProps);
        if (!status) {
            deleteFromFosParam("VIRTUAL_IP");
        }
        fosLogger.log("ITOMFOSUtil.updateVIPStatus() :: updated [" + status + "] in itom_fos.conf", 3);

    }

    /**
     * Writes sharedFolderMigration, which isSharedFolderMigrationCompleted reads back.
     */
    private void setSFMigrationCompleted(boolean status) {
        Properties fosConfProps = new Properties();
        fosConfProps.setProperty("sharedFolderMigration", status ? "true" : "false");
        saveItomFosConf(fosConfProps);
        fosLogger.log("ITOMFOSUtil.setSFMigrationCompleted() :: updated [" + status + "] in itom_fos.conf", 3);

    }


    public boolean isVirtualHNEnabled() {
        return virtualHNEnabled;
    }

    public void setVirtualHNEnabled(boolean virtualHNEnabled) {
        this.virtualHNEnabled = virtualHNEnabled;
    }

    public String getVirtualHostName() {
        return virtualHostName;
    }

    public void setVirtualHostName(String virtualHostName) {
        this.virtualHostName = virtualHostName;
    }

    /**
     * Runs on every loadFosParams, so the enabled flags follow VIRTUAL_ADDRESS_TYPE in the
     * database; a missing type counts as NONE and disables both.
     */
    private void setVirtualAddressParams()  {
        String virtualAddress = fosParams.getProperty("VIRTUAL_ADDRESS_TYPE");
        if (virtualAddress == null) {
            virtualAddress="NONE";
        }
        if(virtualAddress.equals("VIRTUAL_IP")){
            setVirtualHNEnabled(false);
            setVirtualIpEnabled(true);
        } else if (virtualAddress.equals("VIRTUAL_HOSTNAME")){
            setVirtualIpEnabled(false);
            setVirtualHNEnabled(true);
            setVirtualHostName(fosParams.getProperty("VIRTUAL_HOSTNAME"));
        } else {
            setVirtualIpEnabled(false);
            setVirtualHNEnabled(false);
        }
        setVirtualAddressType(virtualAddress);
    }

    public void checkAndUpdateVHN(){
        if(isVirtualHNEnabled()) {
            VirtualHostNameHandler.getInstance().checkAndUpdateVHN();
        }
    }

    /**
     * Switches the virtual address mode. Host name mode marks the virtual IP for removal, turns it
     * off, removes the current virtual host name and lets the handler set it up again. Virtual IP
     * mode deletes the DNS parameters and credentials, then enables the IP. Otherwise both are
     * removed. setVirtualAddressType runs last because the reloads triggered above also set the
     * type.
     */
    public void updateVirtualAddressDetails(boolean isVHNConfigured, boolean isVipConfigured) {
       if(isVHNConfigured){      
          setRemoveUpdatedVirtualIP(true);
          updateVIPStatus(false);
          removeVirtualHostName();
          VirtualHostNameHandler.getInstance().init();
          VirtualHostNameHandler.getInstance().checkAndUpdateVHN();
          setVirtualAddressType("VIRTUAL_HOSTNAME");
       } else if(isVipConfigured) {
          removeVirtualHostName();
          List<String> fosParamsToBeDeleted = new ArrayList<String>();
          fosParamsToBeDeleted.add("DOMAIN_CONTROLLER");
          fosParamsToBeDeleted.add("VIRTUAL_HOSTNAME");
          fosParamsToBeDeleted.add("DNS_ZONE");
          fosParamsToBeDeleted.add("DNS_TYPE");
          List<String> dnsCredParamsToBeDeleted = new ArrayList<String>();
          dnsCredParamsToBeDeleted.add("USERKEY");
          dnsCredParamsToBeDeleted.add("USERVALUE");
          deleteFromHACredentials(dnsCredParamsToBeDeleted);
          deleteFromFosParam(fosParamsToBeDeleted);
          // Runs after deleteFromFosParam, so updateVIPStatus reads VIRTUAL_IP from the cache that
          // call has just reloaded.
          updateVIPStatus(true);
          setVirtualAddressType("VIRTUAL_IP");
       } else {
           setRemoveUpdatedVirtualIP(true);
           removeVirtualHostName();

           List<String> fosParamsToBeDeleted = new ArrayList<String>();
           fosParamsToBeDeleted.add("DOMAIN_CONTROLLER");
           fosParamsToBeDeleted.add("VIRTUAL_HOSTNAME");
           fosParamsToBeDeleted.add("DNS_ZONE");
           fosParamsToBeDeleted.add("DNS_TYPE");
           List<String> dnsCredParamsToBeDeleted = new ArrayList<String>();
           dnsCredParamsToBeDeleted.add("USERKEY");
           dnsCredParamsToBeDeleted.add("USERVALUE");
           deleteFromHACredentials(dnsCredParamsToBeDeleted);
           deleteFromFosParam(fosParamsToBeDeleted);
           updateVIPStatus(false);
           setVirtualAddressType("NONE");
       }
       loadDnsCredentialProps();
    }

    /**
     * A virtual IP takes precedence over a virtual host name; with neither, this machine's host
     * name is returned.
     */
    public String getVirtualIPorHost() {
        if(isVirtualIpEnabled()){
            return getVirtualIP();
        }else if(isVirtualHNEnabled()){
            return getVirtualHostName();
        }else{
            return FailOverUtil.getLocalHostName();
        }
    }

    public boolean isSharedFolderMigrationCompleted() {
        return Boolean.valueOf(getFosConfProps().getProperty("sharedFolderMigration", "false"));
    }

    /**
     * Marks the migration as done when HA is enabled, either the ppm-applied.txt marker named from
     * the root directory exists or isPPMFirstStart is true, and SFMigrationUtil reports that
     * migration is needed.
     */
    private void loadSFMigrationCompleted() {
        if(isMickeyFosEnabled() && (new File(PureUtils.rootDir + "ppm-applied.txt").exists() || System.getProperty("isPPMFirstStart", "false").equalsIgnoreCase("true"))) {
            boolean isMigrationNeeded = SFMigrationUtil.getInstance().isPPMMigrationNeeded();
            if(isMigrationNeeded) {
                setSFMigrationCompleted(true);
            }
        }
    }

    /**
     * Runs ssh in batch mode, so it fails instead of prompting, with the configured timeout in
     * seconds and exit as the remote command; exit code 0 means a non-interactive login worked.
     * The host is the peer address, or the host part of the stored shared folder, falling back to
     * the temporary folder when none is stored.
     */
    public boolean testSSHConnection(FOSConstants.ServerType serverType){
        String host = null;
        if(serverType==FOSConstants.ServerType.PEER_SERVER){
            host = getPeerIP();
        }else if(serverType==FOSConstants.ServerType.SHARED_FOLDER){
            String sharedFolder = getFosParams().getProperty("SHARED_FOLDER_PATH");
            host = getLinuxSharedHost(sharedFolder != null ? sharedFolder : getTempSharedFolder());
        }
        if(host!=null && !host.isEmpty()){
            String username = fosConfProps.getProperty("repl.username", "root");
            if (!isUserNameValid(username)) {
                fosLogger.log("ITOMFosUtil.testSSHConnection() :: Invalid user name found , hence returning false", 3);
                return false;
            }
            String connectionTimeOut = fosConfProps.getProperty("ssh.connection.timeout", "5");
            ProcessBuilder pb = new ProcessBuilder();
            List<String> cmds = new ArrayList<>();
            cmds.add("ssh");
            cmds.add("-o");
            cmds.add("BatchMode=yes");
            cmds.add("-o");
            cmds.add("ConnectTimeout=" + connectionTimeOut);
            cmds.add(username + "@" + host);
            cmds.add("exit");
            pb.command(cmds);
            List<String> command = pb.command();
            fosLogger.log("command :: "+command, 3);
            try {
                int result = execute(pb);
                if (result == 0) {
                    fosLogger.log("ITOMFosUtil.testSSHConnection() :: SSH connection successful", 3);
                    return true;
                } else {
                    fosLogger.log("ITOMFosUtil.testSSHConnection() :: SSH connection Failed", 3);
                }
            }catch (Exception e){
                fosLogger.logException(e, 3);
            }
        }else{
            fosLogger.log("ITOMFosUtil.testSSHConnection() ::Hostname validation failed", 3);
        }
        return false;
    }

    /**
     * Mounts the shared folder with sshfs onto its local directory unless findmnt shows that it is
     * already mounted. Here the temporary folder takes priority over the stored
     * SHARED_FOLDER_PATH. reconnect keeps the mount across dropped connections, and nonempty is
     * added only when the local sshfs man page mentions it.
     */
    public boolean mountSharedDirectoryInLocal() {
        try {
            String sharedFolder = getTempSharedFolder() != null ? getTempSharedFolder() : getFosParams().getProperty("SHARED_FOLDER_PATH");
            String localMountPath = getLocalShareDir(sharedFolder);
            if (isMountAvailable(localMountPath)) {
                fosLogger.log("ITOMFosUtil.mountSharedDirectoryInLocal() :: Directory " + localMountPath + " is already mounted.", 3);
                return true;
            }
            File localMountDirectory = new File(localMountPath);
            if (!localMountDirectory.exists()) {
                localMountDirectory.mkdirs();
            }
            String username = fosConfProps.getProperty("repl.username", "root");
            if (!isUserNameValid(username)) {
                fosLogger.log("ITOMFosUtil.mountSharedDirectoryInLocal() :: Invalid user name found , hence returning false", 3);
                return false;
            }
            ProcessBuilder pb = new ProcessBuilder();
            List<String> cmds = new ArrayList<>();
            cmds.add("sshfs");
            cmds.add(username + "@" + sharedFolder);
            cmds.add(localMountPath);
            cmds.add("-o");
            cmds.add("reconnect");
            cmds.add("-o");
            cmds.add("BatchMode=yes");
            if(isNonemptyOptionAvailable()){
                fosLogger.log("ITOMFosUtil.mountSharedDirectoryInLocal() :: Non empty option is available in this server",3);
                cmds.add("-o");
                cmds.add("nonempty");
            }
            pb.command(cmds);

           int result = execute(pb);
           if(result==0){
                fosLogger.log("ITOMFosUtil.mountSharedDirectoryInLocal() :: SSHFS Local Mount is successful",3);
                return true;
           }else{
                fosLogger.log("ITOMFosUtil.mountSharedDirectoryInLocal() ::  Failed to mount shared folder in local directory ",3);
           }
        }catch (Exception e){
            fosLogger.logException(e, 3);
        }
        return false;
    }

    /**
     * Scans the sshfs man page output for -o nonempty; any failure means the option is not used.
     */
    private boolean isNonemptyOptionAvailable() {
        try {
            ProcessBuilder pb = new ProcessBuilder();
            List<String> cmds = new ArrayList<>();
            cmds.add("man");
            cmds.add("sshfs");
            pb.command(cmds);
            Process process = pb.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("-o nonempty")) {
                    return true;
                }
            }
        } catch (Exception e) {
            fosLogger.logException(e, 3);
        }
        return false;
    }

    /**
     * Maps host:/data/share to the canonical path of share under the local share directory, stores
     * it in localMountPath and returns it. An empty input gives an empty string; an input without
     * a colon fails on index 1 and returns the previous localMountPath.
     */
    private String getLocalShareDir(String sharedFolder){
        if(sharedFolder.isEmpty()){
            return "";
        }
        try {
            String[] sharedFolderPath = sharedFolder.split(":");
            String sharedDirectory = Paths.get(sharedFolderPath[1]).getFileName().toString();
            localMountPath = new File(FileConstants.FOS_LINUX_LOCAL_SHARE_DIR + File.separator + sharedDirectory).getCanonicalPath();
            fosLogger.log("ITOMFosUtil.getLocalShareDirName() :: Shared directory name : :  " + localMountPath, 4);
        }catch (Exception e){
            fosLogger.logException(e,3);
        }
        return localMountPath;
    }

    /**
     * True when which sshfs exits with 0 and prints a path that contains sshfs.
     */
    public boolean isSSHFSAvailable() {
        ProcessBuilder pb = new ProcessBuilder();
        List<String> cmds = new ArrayList<>();
        cmds.add("which");
        cmds.add("sshfs");
        pb.command(cmds);
        fosLogger.log("command :: "+pb.command(), 4);
        try {
            Process process = pb.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder output = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line);
            }
            int exitCode = process.waitFor();
            if (exitCode == 0 && output.toString().contains("sshfs")) {
                fosLogger.log("ITOMFosUtil.isSSHFSAvailable() :: SSHFS is available on this server", 3);
                return true;
            }
        } catch (Exception e) {
            fosLogger.logException(e, 3);
        }
        fosLogger.log("ITOMFosUtil.isSSHFSAvailable() ::  SSHFS is not available in this server", 3);
        return false;
    }

    /**
     * Uses the stored shared folder first, then the temporary one, and unmounts its local
     * directory; a non-zero exit gives false. With isDeleteDir the mount directory is deleted
     * afterwards; if it still holds files, deleteIfExists throws and the method returns false.
     */
    public boolean unMountSharedDirectory(boolean isDeleteDir) {
        String sharedFolder = getFosParams().getProperty("SHARED_FOLDER_PATH") != null
                ? getFosParams().getProperty("SHARED_FOLDER_PATH") : getTempSharedFolder();
        String localMountPath = getLocalShareDir(sharedFolder);
        ProcessBuilder pb = new ProcessBuilder();
        List<String> cmds = new ArrayList<>();
        cmds.add("umount");
        cmds.add(localMountPath);
        pb.command(cmds);
        try{
            int result = execute(pb);
            if(result!=0){
                return false;
            }
            fosLogger.log("ItomFosUtil.unMountSharedDirectory() :: Successfully unmounted Shared Folder from local",3);
            if(isDeleteDir){
                File localMountDirectory = new File(localMountPath);
                Files.deleteIfExists(localMountDirectory.toPath());
                fosLogger.log("ItomFosUtil.unMountSharedDirectory() :: Deleted the local shared folder",3);
            }
            return true;
        }catch (Exception e){
            fosLogger.logException(e, 3);
        }
        return false;
    }

    /**
     * findmnt exits with 0 only when the path is a mount target.
     */
    private boolean isMountAvailable(String mountPath){
        ProcessBuilder pb = new ProcessBuilder();
        List<String> cmds = new ArrayList<>();
        cmds.add("findmnt");
        cmds.add("-rn");
        cmds.add("-o");
        cmds.add("TARGET");
        cmds.add(mountPath);
        pb.command(cmds);
        try{
           int result = execute(pb);
            return result == 0;
        } catch (Exception e) {
            fosLogger.logException(e, 3);
        }
        return false;
    }

    /**
     * Copies the named files with rsync in either direction and returns its exit code, or -1 when
     * a check fails or an exception occurs. A destination containing a colon means a push to the
     * remote host, and the local source must then lie under the installation root; otherwise it is
     * a pull, and the local destination must lie there.
     */
    private int runRSync(String sourceDir, String destinationDir, List<String> files) {
        int exitValue = -1;
        String rootCanonicalPath = null;
        String sourceCanonicalPath = null;
        String destinationCanonicalPath = null;
        String username = fosConfProps.getProperty("repl.username", "root");
        try {
            rootCanonicalPath = new File(PureUtils.rootDir).getCanonicalPath();
            sourceCanonicalPath = new File(sourceDir).getCanonicalPath();
            destinationCanonicalPath = new File(destinationDir).getCanonicalPath();
            boolean isPushOperation = destinationDir.contains(":");
            fosLogger.log("ItomFosUtil.runRSync() :: isPushOperation " + isPushOperation, 3);
            fosLogger.log("ItomFosUtil.runRSync() :: sourceDir - " + sourceDir, 3);
            fosLogger.log("ItomFosUtil.runRSync() :: destinationDir - " + destinationDir, 3);

            if ("".equals(sourceDir) || "".equals(destinationDir)) {
                fosLogger.log("ItomFosUtil.runRSync() :: Source / Destination directory validation failed - " + sourceDir + "  " + destinationDir, 3);
                return exitValue;
            }
            if (isPushOperation) {
                if (!sourceCanonicalPath.startsWith(rootCanonicalPath)) {
                    fosLogger.log("ItomFosUtil.runRSync() :: source directory validation failed. Source Dir Path - - " + sourceDir, 3);
                    return exitValue;
                }
            } else {
                if (!destinationCanonicalPath.startsWith(rootCanonicalPath)) {
                    fosLogger.log("ItomFosUtil.runRSync() :: Destination directory validation failed. Destination Dir Path - - " + destinationDir, 3);
                    return exitValue;
                }
            }

            ProcessBuilder pb = new ProcessBuilder();
            List<String> cmds = new ArrayList<String>();
            cmds.add("rsync");
            // -aHAXxv keeps permissions, times, hard links, ACLs and extended attributes, stays on
            // one file system and logs verbosely.
            cmds.add("-aHAXxv");
            // For a push to p1:/opt/app/conf, the destination becomes user@p1:/opt/app/conf and
            // the remote side runs mkdir -p /opt/app/conf before rsync, so a missing folder is
            // created. For a pull, the local folder is created here instead.
            if (isPushOperation) {
                destinationDir = username + "@" + destinationDir;
                String destinationPath = destinationDir.substring(destinationDir.indexOf(':') + 1);
                cmds.add("--rsync-path=mkdir -p " + destinationPath + " && rsync");
            }
            else {
                sourceDir = username + "@" + sourceDir;
                File localDirectory = new File(destinationDir);
                fosLogger.log("destinationDir " + destinationDir, 3);
                if (!localDirectory.exists()) {
                    fosLogger.log("Creating local folder before pulling from remote directory : " + localDirectory.getAbsolutePath(), 3);
                    localDirectory.mkdirs();
                }
            }
            // The trailing separators make rsync copy the contents of the source folder into the
            // destination folder rather than the folder itself.
            cmds.add(sourceDir.endsWith(File.separator) ? sourceDir : sourceDir + File.separator);
            cmds.add(destinationDir.endsWith(File.separator) ? destinationDir : destinationDir + File.separator);
            // Each file becomes an --include rule placed ahead of --exclude=*, so only the named
            // top-level entries are copied; with no names, nothing is transferred.
            if (files != null && files.size() > 0) {
                cmds.addAll(files.stream().map(s -> "--include=" + s).collect(Collectors.toList()));
            }
            cmds.add("--exclude=*");
            cmds.add("--log-file=" + fosConfProps.getProperty("repl.log", FOSConstants.REPLICATION_LOG_PATH));
            pb.command(cmds);

            exitValue = execute(pb);
        } catch (Exception e) {
            fosLogger.logException(e, 3);
        }
        return exitValue;
    }

    /**
     * Makes sure a persistent ssh connection to the shared folder host is running, opening one
     * when needed, before mounting the folder.
     */
    public boolean checkSSHAndMountSharedDirectoryInLocal(){
        String sharedFolder = getFosParams().getProperty("SHARED_FOLDER_PATH");
        String sharedHost = getLinuxSharedHost(sharedFolder);
        if (!isSSHConnectionAvailable()){
            if(!openSSHConnection(sharedHost)){
                fosLogger.log("ITOMFosUtil.checkSSHAndMountSharedDirectoryInLocal() :: Unable to establish SSH Connection with "+sharedHost,3);
                return false;
            }
        }
        return mountSharedDirectoryInLocal();
    }

    /**
     * Returns the part before the first colon, the whole string when there is no colon, or an
     * empty string for null.
     */
    public String getLinuxSharedHost(String sharedFolder) {
        String sharedHost = "";
        if(sharedFolder!=null) {
            String[] sharedFolderPath = sharedFolder.split(":");
            sharedHost = sharedFolderPath[0];
        }
        return sharedHost;
    }

    /**
     * Confirms a batch-mode login first, then ends any earlier connection process and starts ssh
     * -N, which holds the connection without running a command. After one second a live process
     * counts as connected; otherwise its error output is logged and false is returned.
     */
    private boolean openSSHConnection(String host){
        if(!testSSHConnection(FOSConstants.ServerType.SHARED_FOLDER)){
            return false;
        }
        String username = fosConfProps.getProperty("repl.username", "root");
        if (!isUserNameValid(username)) {
            fosLogger.log("ITOMFosUtil.openSSHConnection() :: Invalid user name found , hence returning false", 3);
            return false;
        }
        String connectionTimeOut = fosConfProps.getProperty("ssh.connection.timeout","5");
        ProcessBuilder pb = new ProcessBuilder();
        try {
            List<String> cmds = new ArrayList<>();
            cmds.add("ssh");
            cmds.add("-N");
            cmds.add("-o");
            cmds.add("BatchMode=yes");
            cmds.add("-o");
            cmds.add("ConnectTimeout=" + connectionTimeOut);
            cmds.add(username + "@" + host);
            pb.command(cmds);
            List<String> command = pb.command();
            fosLogger.log("command :: "+command, 3);
            if (sshProcess != null) {
                sshProcess.destroy();
                try {
                    sshProcess.waitFor();
                } catch (InterruptedException e) {
                    fosLogger.logException(e, 3);
                }
            }
            sshProcess = pb.start();
            Thread.sleep(1000);
            if (sshProcess.isAlive()) {
                fosLogger.log("ITOMFosUtil.openSSHConnection() :: SSH Connection established with " + host, 3);
                return true;
            } else {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(sshProcess.getErrorStream()))) {
                    StringBuilder errorOutput = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        errorOutput.append(line).append("\n");
                    }
                    fosLogger.log("ITOMFosUtil.openSSHConnection() :: SSH Connection Error: " + errorOutput.toString(),3);
                }
            }
        } catch (Exception e) {
            fosLogger.logException(e,3);
        }
        return false;
    }

    /**
     * True only while the stored process is alive.
     */
    private boolean isSSHConnectionAvailable() {
        if (sshProcess != null && sshProcess.isAlive()) {
            try {
                sshProcess.exitValue();
            } catch (IllegalThreadStateException e) {
                // exitValue() throws while the process is still running
                fosLogger.log("ITOMFosUtil.isSSHConnectionAvailable() :: SSH connection to shared folder is available", 3);
                return true;
            }
        }
        fosLogger.log("ITOMFosUtil.isSSHConnectionAvailable() :: SSH Connection is closed",3);
        return false;
    }

    /**
     * The field keeps the ended process, which isSSHConnectionAvailable then reports as closed.
     */
    public void stopSSHConnectionToSharedFolder(){
        if(sshProcess!=null){
            fosLogger.log("ITOMFosUtil.stopSSHConnection() :: Terminating SSH connection to shared folder",3);
            sshProcess.destroy();
            try{
                sshProcess.waitFor();
            } catch(InterruptedException e) {
                fosLogger.logException(e,3);
            }
        }
    }

    /**
     * Linux only: moves SECONDARY_INSTALL_DIR from FOSParams into repl.remoteinstallationDir,
     * rebuilds the peer path, and deletes the row once the conf save has succeeded.
     */
    public void updateSecondaryInstallDirToPrimary() {
        if(isWindows){
            return;
        }
        loadFosParams();
        String secondaryInstallDir = getFosParams().getProperty("SECONDARY_INSTALL_DIR");
        if (secondaryInstallDir != null) {
            Properties fosConfProps = new Properties();
            fosConfProps.setProperty("repl.remoteinstallationDir",secondaryInstallDir);
            if(saveItomFosConf(fosConfProps)){
                loadPeerOpmFolderPath();
                fosLogger.log("ITOMFosUtil.updateSecondaryInstallDirToPrimary() : secondary installation directory path has been updated in this server",3);
                deleteFromFosParam("SECONDARY_INSTALL_DIR");
            }
        }
    }

    /**
     * Runs during construction, before loadFosParams, so isVirtualIpEnabled still reflects
     * publicIP.enabled from itom_fos.conf; it records VIRTUAL_IP or NONE as the address type.
     */
    private void setVirtualAddressForPPM() {
        if(isMickeyFosEnabled() && (new File(PureUtils.rootDir + "ppm-applied.txt").exists() || System.getProperty("isPPMFirstStart", "false").equalsIgnoreCase("true")) && SFMigrationUtil.getInstance().isPPMMigrationNeeded()) {
            fosLogger.log("ITOMFosUtil.setVirtualAddressForPPM() : Virtual Address type will be added in Database PPM Setup ", 3);
            if(isVirtualIpEnabled()) {
                updateOrAddFosParams("VIRTUAL_ADDRESS_TYPE", "VIRTUAL_IP");
                fosLogger.log("ITOMFosUtil.setVirtualAddressForPPM() : Virtual Address type [VIRTUAL_IP] added successfully ", 3);   
            } else {
                updateOrAddFosParams("VIRTUAL_ADDRESS_TYPE", "NONE");
                fosLogger.log("ITOMFosUtil.setVirtualAddressForPPM() : Virtual Address type [NONE] added successfully ", 3);   
            }
        }
    }

    /**
     * root is always accepted; any other name is rejected when it contains one of the listed
     * punctuation characters, such as ; or /, since the name is placed into user@host arguments
     * for ssh, sshfs and rsync.
     */
    private boolean isUserNameValid(String username) {
        if(!"root".equals(username)){
            String regex = ".*[!@#$%^&*()+=\\\\[\\\\]{}|;:'\",<>?/].*";
            return !username.matches(regex);
        }else{
            return true;
        }
    }
}
