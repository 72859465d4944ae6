package com.adventnet.me.itom.framework.fos;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;
import com.adventnet.me.itom.framework.FrameworkUtil;
import com.adventnet.me.itom.plugin.PluginFrameworkUtil;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.me.opmanager.server.whitelist.dao.WhitelistDao;
import com.adventnet.me.opmanager.server.whitelist.util.WhitelistScanUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.start.opm.StartupHandlerUtil;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ITOMFosUtil {

    private static ITOMFosUtil fosUtil = null; //No I18N
    private static StartupHandlerUtil shUtil = null;
    private static RelationalAPI relApi =null; //No I18N
    private static LogUser fosLogger = null;
    private boolean isMickeyFosEnabled = false;
    private boolean isPrimary = false;
    private Properties fosParams      = null;
    private Map<String,Long> operationMap = null;
    private String installationDirName = null;
    private String sharedFolder = null;
    private String tempSharedFolder = null;
    private static final String DOUBLE_SLASH = "\\\\";//No I18N//No I18N
    private String peerOpmFolderPath = null;
    private String virtualIP = null;
    private boolean virtualIpEnabled;
    private Properties fosConfProps = null;
	private static final String AUDIT_OPERATION_START = "webclient.audit.mickey.fos.operation.start"; //No I18N
	private static final String AUDIT_OPERATION_STOP = "webclient.audit.mickey.fos.operation.stop"; //No I18N
	private static final String AUDIT_OPERATION_MONITOR = "webclient.audit.mickey.fos.operation.monitor"; //No I18N
	private static final String AUDIT_SHARED_FOLDER_WRITE_OPERATION = "webclient.audit.mickey.fos.sharedfolder.write.operation"; //No I18N

    private String primaryHostName = null;
    private String secondaryHostName = null;
    private Properties primaryFosDetails = null;
    private Properties secondaryFosDetails = null;
    private boolean inMaintenanceMode = false;
    private String urlWithVIP = null;
    private String hostNameOrVip =null;
    private String product = null;
    private String productDisplayName = null;

    private String notificationEmailIds;
    private boolean removeUpdatedVirtualIP = false;
    private int copyReplFailureCount = 0;

    private String peerIP = null;
    private String peerFolderShareName = null;
    private boolean isFosInitialized  = false;
    private String isRemoteDB = null;// No I18N
    private int serverRole = -1;

    private boolean secondaryActivated = false;
    private boolean isHttpsPeerTrusted = false;    
    private boolean isWindows = false;
    private Process sshProcess = null;
    private String localMountPath = null;
    private String virtualAddressType = null;// No I18N
    private String virtualHostName = null;
    //Set once FOS has been enabled in this run
    private static boolean tempMickeyEnabled =false;
    //Determines whether the virtualHostName is enabled or not.initially will be false
    private boolean virtualHNEnabled=false;
    private boolean removeUpdatedVirtualHostName = false;
    private Properties dnsCredProps = new Properties();

    /**
     * Lazily creates the single shared instance; synchronized so two first callers cannot each
     * build one and run the constructor's database and file loading twice.
     */
    public static synchronized ITOMFosUtil getInstance() {//No I18N
    	if(fosUtil == null) {
            fosUtil = new ITOMFosUtil();
        }
        return fosUtil;
    }

    /**
     * Order matters: the OS flag is needed by later steps, the logger must exist before any load
     * method logs, and loadFosParams reads the database and then derives the shared folder and
     * virtual address settings.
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

	private void setTempMickeyFosEnabled(){
		tempMickeyEnabled=true;
	}
	public static boolean getTempMickeyFosEnabled(){
		return tempMickeyEnabled;
	}
	
    private void initFosLogger() {   
       try{
            LogMgr.init(PureUtils.rootDir,FileConstants.LOGGING_PARAMETERS_CONF);
            fosLogger = LogMgr.getLogUser("FOSLOGS");
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    private void loadProductInfo(){
        Properties defaultBrandProps = shUtil.loadProperties(FileConstants.DEFAULTBRANDPROP_PROPERTIES);
        product = defaultBrandProps.getProperty("trayDisplayName","CalvoDex OpManager");
        productDisplayName = defaultBrandProps.getProperty("productName", "OpManager");
    }

    private void loadFosConfProps(){
        fosConfProps = shUtil.loadProperties(FileConstants.ITOM_FOS_CONF);
        setVirtualIpEnabled(Boolean.valueOf(fosConfProps.getProperty("publicIP.enabled", "false")));
        setVirtualIP(fosConfProps.getProperty("publicIP.ipaddr"));
    }

    private void loadIsMickeyFosEnabled(){
        try{
            isMickeyFosEnabled = com.zoho.mickey.ha.HAHelper.isHAEnabled();
            fosLogger.log("ITOMFosUtil.loadIsMickeyFosEnabled() :: isMickeyFosEnabled "+ isMickeyFosEnabled, 3);
        } catch(Exception ex){
            fosLogger.logException(ex, 3);
        }
    }

    protected void loadFosParams(){
        fosParams = new Properties();
		// Each row becomes one property; a repeated PARAM_NAME keeps the value of the last row
		// read. Any failure leaves fosParams holding only the rows read so far and skips the loads
		// that follow.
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

    public boolean enableFOS(Properties fosConfig){   
        try {
            File f = new File(FileConstants.MODULE_STARTSTOP_PROCESSORS_XML);
            fosLogger.log("ITOMFosUtil.enableOrDisableFOS() :: module-startstop-processors.xml file exists ::  "+f.exists(), 3);     // No I18N
            // The processor file is copied from conf/itom_fos only when it is missing; an existing
            // file is kept and edited in place by addFosNode.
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
            // Any exception before this point, or a failed script write here, returns false before
            // itom_fos.conf or the FOSParams table is touched. The processor file and the folders
            // already created stay changed.
            if(!updateBatOrShFile(fosConfig) ){
                fosLogger.log("ITOMFosUtil.enableOrDisableFOS() :: Failed to update bat/sh file.",3);
                return false;
            }
            createItomFosConf(true);
            copyProductDat();
            // A new unique shared folder is created only on Windows outside OpUtils, and only when
            // none is loaded or the loaded one differs, ignoring case, from the requested folder
            // plus a trailing separator. For example, a requested "D:\share" matches a stored
            // "D:\share\".
            if(isWindows && !(FrameworkUtil.isOpUtils) && (sharedFolder == null || (!sharedFolder.equalsIgnoreCase(fosConfig.getProperty("sharedFolder") + File.separator)))){
                sharedFolder = createUniqueSharedFolder(fosConfig.getProperty("sharedFolder"));
            }
            // The database update runs only if writing itom_fos.conf succeeded, because && stops
            // at the first false.
            boolean result = addFosDetailsToItomFosConf(fosConfig) && updateFOSParamsInDB(fosConfig);
            // The flag is set even when result is false, so getTempMickeyFosEnabled reports true
            // once enabling has got this far in this run.
            setTempMickeyFosEnabled();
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
            // Only the HA entry is checked. If HA is present, FOSChecks is not added even when it
            // is missing, and repeated enable calls never add duplicates.
            if(!isFosElementExists(nList)){
                Element fosChecksNode = doc.createElement("ModuleStartStopProcessor");
                fosChecksNode.setAttribute("CLASSNAME", "com.adventnet.me.itom.framework.fos.FOSChecks");
                fosChecksNode.setAttribute("PROCESSOR_NAME", "FOSChecks");
                rootElement.appendChild(fosChecksNode);

                Element fosNode = doc.createElement("ModuleStartStopProcessor");
                fosNode.setAttribute("CLASSNAME", "com.zoho.mickey.ha.HAImpl");
                fosNode.setAttribute("PROCESSOR_NAME", "HA");
                rootElement.appendChild(fosNode);
                // The file is saved only when nodes were appended, so an unchanged document is
                // never rewritten.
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
     * Always returns true. A parse or save exception is only logged, and a null document means
     * nothing is removed.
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

    private void removeNode(Document doc,NodeList nList,String nodeName) {
    	if(nList.getLength() > 0) {	
            // getElementsByTagName returns a live list, so removing an item shifts the later ones
            // down and the next index skips the element that moved into the removed one's place.
            // The document is saved whenever the list was not empty, even if nothing matched.
            for (int temp = 0; temp < nList.getLength(); temp++) {
                org.w3c.dom.Node nNode = nList.item(temp);
                if (nNode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                    Element moduleProcessor = (Element) nNode;
                    String processorName = moduleProcessor.getAttribute("PROCESSOR_NAME");
                    fosLogger.log("ITOMFosUtil.removeFosNode() : processorName : "+processorName,1);
                    // The match is case-sensitive here, while isFosElementExists matches "HA"
                    // ignoring case.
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
        String folders = props.getProperty("create.folders"); // No I18N
        // create.folders is a comma-separated list of paths relative to the installation root,
        // trimmed of surrounding spaces. If the key is missing, the StringTokenizer constructor
        // throws a NullPointerException, and enableFOS catches it and returns false.
        StringTokenizer folderToken = new StringTokenizer(folders, ","); // No I18N
        while (folderToken.hasMoreTokens()) {
            String folderName = folderToken.nextToken().trim();
            File newFolder = new File(PureUtils.rootDir + File.separator + folderName);                
            fosLogger.log("ITOMFosUtil.createFolders() :: folder to create :: " + folderName,3);
            // mkdirs also creates missing parent folders. Its return value is not checked, so the
            // "created" log line appears even if creation failed.
            if(!newFolder.exists()) {
                newFolder.mkdirs();
                fosLogger.log("ITOMFosUtil.createFolders() :: created folder :: " + folderName,3);
            }        
        }
    }

    private boolean updateBatOrShFile(Properties fosConfig){
        // The script name and its template depend on the OS, for example
        // Configure_Failover_Server.bat built from Configure_Failover_Server_Windows.txt.
        String configFailoverFile = "Configure_Failover_Server" + (isWindows ? ".bat" : ".sh"); // No I18N
        try {
    		try(BufferedReader reader = new BufferedReader(new FileReader(PureUtils.rootDir + File.separator + "conf" + File.separator + "itom_fos" + File.separator + (isWindows ? "Configure_Failover_Server_Windows.txt" : "Configure_Failover_Server_Linux.txt")));
    			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FileConstants.BIN_DIR+configFailoverFile), StandardCharsets.UTF_8));) {//No I18N
    			StringBuffer stringBuffer = new StringBuffer("");// No I18N
    			String line = null;
    			while((line = reader.readLine()) != null){
    				// Lines are joined again with "\n" whatever line endings the template uses, so
    				// the written .bat file has LF-only line endings.
    				stringBuffer.append(line).append("\n");// No I18N
    			}
    			String content = stringBuffer.toString();
    			// Windows templates take the folder share name for this placeholder, while Linux
    			// templates take the installation path. Linux also gets just the last folder name
    			// of the canonical path, for example "OpManager" from "/opt/OpManager".
    			content = content.replace(isWindows?"%OPM_FOLDER_SHARE_NAME%":"%PRIMARY_SERVER_INSTALLATION_PATH%",getInstallationDirNameOrPath());
    			content = content.replace("%PRIMARY_SERVER_NAME%", fosConfig.getProperty("primaryServer"));//No I18N
            	if (!isWindows) {
            	    content = content.replace("%OPM_FOLDER_NAME%",(new File(getInstallationDirNameOrPath())).getCanonicalFile().getName());
            	}
    			// The probe name is filled in only for OPM or OPM Plus running in product context
    			// 2 or 6. Otherwise the placeholder is blanked so no literal %OPM_PROBE_NAME% is
    			// left in the script.
    			if((FrameworkUtil.isOPM || FrameworkUtil.isOPMPLUS) && ((FrameworkUtil.getProductContext()==2) || (FrameworkUtil.getProductContext()==6))){
    				content = content.replace("%OPM_PROBE_NAME%", NOCServerCommAPI.getInstance().getRegionID());//No I18N
    			}else{
    				content = content.replace("%OPM_PROBE_NAME%","");//No I18N
    			}			
    			writer.write(content);
    			// The content is flushed before the checksum is taken so the recorded checksum
    			// matches the full file on disk, not a partly buffered one.
    			writer.flush();
    			if(new File(FileConstants.BIN_DIR+configFailoverFile).exists()){
    				// A whitelist failure is only logged and does not fail the script update; the
    				// method still returns true.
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

    private boolean addFosDetailsToItomFosConf(Properties fosConfig){
        Properties itomFosProps = new Properties();
        // ipaddr and fos.primary.server both hold the primary server value.
        itomFosProps.setProperty("ipaddr",fosConfig.getProperty("primaryServer"));
        itomFosProps.setProperty("fos.primary.server",fosConfig.getProperty("primaryServer"));
        itomFosProps.setProperty("fos.secondary.server",fosConfig.getProperty("secondaryServer"));
        String virtualAddress = fosConfig.getProperty("virtualAddress");
        // virtualAddress must be present: a missing key throws a NullPointerException here, which
        // reaches enableFOS and returns false. Any value other than exactly "VIRTUAL_IP" turns the
        // public IP off.
        if(virtualAddress.equals("VIRTUAL_IP")) {
            itomFosProps.setProperty("publicIP.enabled", "true");
            itomFosProps.setProperty("publicIP.ipaddr", fosConfig.getProperty("virtualIP"));
            itomFosProps.setProperty("publicIP.netmask", fosConfig.getProperty("subNetMask"));
            itomFosProps.setProperty("publicIP.Ifname", getNICForIP());
        }
        else{
            itomFosProps.setProperty("publicIP.enabled", "false");
        }
        itomFosProps.setProperty("repl.enabled","true");
        // The HTTP poll port and protocol are copied from this server's own web server settings.
        itomFosProps.setProperty("http.poll.connectorport",NmsUtil.getWebServerPort());
        itomFosProps.setProperty("http.poll.protocol",NmsUtil.getProtocolName());
        itomFosProps.setProperty("repl.remoteinstallationDir",getInstallationDirNameOrPath());
        return saveItomFosConf(itomFosProps);
    }
    
}
