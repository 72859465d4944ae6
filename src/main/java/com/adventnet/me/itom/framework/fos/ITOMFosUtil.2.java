package com.adventnet.me.itom.framework.fos;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.management.log.LogUser;
import com.adventnet.me.opmanager.certificate.OPMCertificateManager;
import com.adventnet.me.opmanager.server.mfw.OpmPreprocessor;
import com.adventnet.nms.admin.BEFailOverManager;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.start.checks.StartupCheckHandler;
import com.adventnet.start.opm.StartupConstants;
import com.adventnet.start.opm.StartupHandlerUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ITOMFosUtil {

	private static StartupHandlerUtil shUtil = null;
	private static RelationalAPI relApi = null;
	private static LogUser fosLogger = null;

	private boolean isMickeyFosEnabled = false;
	private Properties fosParams = null;
	private Map<String,Long> operationMap = null;

	private String installationDirName = null;
	private String sharedFolder = null;

	private String tempSharedFolder = null;

	private String notificationEmailIds;


	private String peerFolderShareName = null;
	private String isRemoteDB=null;

	private boolean isHttpsPeerTrusted = false;

	private boolean isWindows = false;

	public String getNICForIP() {
		String localIPV4Address = getLocalIPV4Address();
		String nic = "";
		Process process = null;
		BufferedReader buf = null;
		try {
			if(this.isWindows) {
				// The helper's whole output is concatenated without separators and used as the
				// adapter name.
				process = new ProcessBuilder(FileConstants.BIN_DIR + "networkAdapter.exe", localIPV4Address).start();
				buf = new BufferedReader(new InputStreamReader(process.getInputStream()));
				for(String str = buf.readLine(); str != null; str = buf.readLine()) {
					nic = nic + str;
				}
			} else {
				InetAddress inetAddress = InetAddress.getByName(localIPV4Address);
				NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddress);
				// getByInetAddress returns null when no interface holds the address, so this line
				// then throws NullPointerException, which the IOException handler does not catch.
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
		// Reached only after an IOException; nic may hold partial output read before the failure.
		fosLogger.log("ITOMFOSUtil.getNICForIP() :: " + "nic is empty.", 3);
		return nic;
	}

	public boolean isIPPresent(String ipAddr) {
		Enumeration<NetworkInterface> adapters;
		try {
			adapters = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException exp) {
			// Unlike getHostAddresses, a failure to list interfaces is thrown here rather than
			// treated as no match.
			throw new RuntimeException(exp);
		}
		while(adapters != null && adapters.hasMoreElements()) {
			NetworkInterface adapter = adapters.nextElement();
			Enumeration<InetAddress> addrList = adapter.getInetAddresses();
			while (addrList.hasMoreElements()) {
				InetAddress inetAddress = addrList.nextElement();
				// Compares exact text, so the argument must be in the same form getHostAddress
				// returns, including any IPv6 scope suffix.
				if(ipAddr.equals(inetAddress.getHostAddress())){
					return true;
				}
			}
		}
		return false;
	}


	protected void updateStandbyMode(boolean isStandby){
		Properties fosConfProps = new Properties();
		fosConfProps.setProperty("fos.mode.standby", isStandby ? "true":"false");
		saveItomFosConf(fosConfProps);
		fosLogger.log("ITOMFOSUtil.updateStandbyMode() :: " + "updated ["+isStandby+"] in itom_fos.conf",3);
	}

	protected void updateTakeOver(boolean isTakeOver){
		Properties fosConfProps = new Properties();
		fosConfProps.setProperty("fos.is.takeover", isTakeOver?"true":"false");
		saveItomFosConf(fosConfProps);
		fosLogger.log("ITOMFOSUtil.updateTakeOver() :: " + "updated ["+isTakeOver+"] in itom_fos.conf",3);
	}

	protected boolean saveItomFosConf(Properties props) {
		try{

			Set<Object> keySet = props.keySet();

			// Merges into the existing file contents, so keys not passed in keep their current
			// values; only the given keys are overwritten.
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
			// Runs even when updateProperties fails or throws, so cached conf properties are
			// always re-read from the file after an attempted save.
			loadFosConfProps();
		}
	}

	public boolean isInStandbyMode(){
		return Boolean.valueOf(getFosConfProps().getProperty("fos.mode.standby","false"));
	}

	protected void fosStandbyPreShutdown(){
		boolean tomcatStarted = StartupCheckHandler.getInstance().isTomcatStarted();
		fosLogger.log("ITOMFosUtil.fosStandbyPreShutdown() :: was tomcat started ? "+tomcatStarted,3);
		// Tomcat is stopped before the status page and virtual IP are removed, and standby is
		// cleared last so the conf file shows standby until cleanup is done.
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

	public boolean updateVirtualIpInItomFosConf(String virtualIp){
		Properties virtualIpProps = new Properties();
		virtualIpProps.setProperty("publicIP.ipaddr", virtualIp);
		return saveItomFosConf(virtualIpProps);
	}

	public Properties checkFolderAccess(String folderPath){
		Properties result = new Properties();
		boolean retVal=false;
		try {
			File sharePathLocation = new File(folderPath);
			boolean isDirectory = sharePathLocation.isDirectory();
			fosLogger.log("checkFolderAccess :  ["+folderPath+"]  isDirectory : "+isDirectory, 3);
			// The write key is added only when the path is a directory; on an exception either key
			// may be absent.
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
					// The probe directory is removed so repeated checks leave nothing behind in
					// the share.
					testDir.delete();
				}
			}
		} catch (Exception e) {
			fosLogger.logException(e, 3);
		}
		fosLogger.log("checkFolderAccess :  ["+folderPath+"]  result : "+result, 3);
		return result;
	}

	public boolean checkFolderWriteAccess(String folderPath){	
		Properties accessResult = checkFolderAccess(folderPath);
		// Unboxing throws NullPointerException if checkFolderAccess hit an exception before
		// storing the read flag.
		boolean hasReadAccess = (Boolean)accessResult.get("hasReadAccess");
		if(!Boolean.valueOf(hasReadAccess)){
			return false;
		}
		// Safe to unbox here only because a true read flag means the write check was also stored.
		boolean hasWriteAccess = (Boolean)accessResult.get("hasWriteAccess");
		if(!Boolean.valueOf(hasWriteAccess)){
			return false;
		}
		return true;
	}

	protected boolean hasRemoteDB()
	{
		// Only a positive result is cached; a local host, a null host or a failed lookup leaves
		// the field null, so the check runs again on every call.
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

	public boolean isRemote(String path){
		try {
			fosLogger.log("ITOMFosUtil.isRemote() : path : "+path, 4);
			// Backslashes are turned into forward slashes first so the UNC prefix checks below
			// only need to test "//".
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

	public Properties getFosParams() {
		if(fosParams==null){
			loadFosParams();
		}
		return fosParams;
	}

	private Map<String,Long> getOperationMap() {
		if(operationMap == null){
			loadOperationIds();
		}
		return operationMap;
	}

	private void loadSharedFolder(){
		try{
			Properties fosParamsTableProps = getFosParams();
			// On Windows the stored path is used as is; elsewhere it is mapped through
			// getLocalShareDir. An empty value leaves the shared folder unset.
			String sf=isWindows?  fosParamsTableProps.getProperty("SHARED_FOLDER_PATH", "") :getLocalShareDir(fosParamsTableProps.getProperty("SHARED_FOLDER_PATH", ""));
			if(fosParamsTableProps != null && !("").equals(sf)){
				// A trailing separator is ensured so callers can append file names directly.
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

	private void loadNotificationEmailIds(){
		Properties fosParamsTableProps = getFosParams();
		if(fosParamsTableProps != null){
			setNotificationEmailIds(fosParamsTableProps.getProperty("NOTIFICATION_EMAIL", ""));
		}

		// Falls back to the mail server recipient from the startup properties when no notification
		// address is stored in the params.
		if(notificationEmailIds == null || ("").equals(notificationEmailIds)){
			Properties startupProperties = shUtil.getStartupProperties();
			setNotificationEmailIds(startupProperties.getProperty("MAIL_SERVER_TOID", ""));
		}
	}

	public String getSharedPathOrHomeDir(){
		String homeDir = PureUtils.rootDir+File.separator;
		// The shared folder replaces the install root only when the feature is on, migration has
		// finished and the path passed the ".." check.
		if(isMickeyFosEnabled() && isSharedFolderMigrationCompleted() && getSharedFolder() != null){
			homeDir = getSharedFolder();
		}
		return homeDir;
	}

	public String getFOSStateFolder(){
		return getSharedFolder()+File.separator+"state"+File.separator;
	}

	private String getInstallationDirNameOrPath() {
		try{
			// Windows keeps only the folder name; other systems keep the full canonical path. On
			// failure the previous value is returned.
			installationDirName = isWindows?new File(PureUtils.rootDir).getCanonicalFile().getName():new File(PureUtils.rootDir).getCanonicalPath();
			fosLogger.log("ITOMFosUtil.setInstallationDirName() :: installationDirName :: " + installationDirName, 3);
		} catch (Exception e) {
			fosLogger.log("ITOMFosUtil.setInstallationDirName() :: "+"Error occured ", 3);
			fosLogger.logException(e, 3);
		}
		return installationDirName;
	}

	public String getSharedFolder(){
		// A path containing ".." is refused and null is returned instead, so callers must handle
		// null even after the folder is set.
		if(sharedFolder!=null && sharedFolder.contains("..")){
			fosLogger.log("ITOMFosUtil.getSharedFolder() :: Shared folder path contains vulnerable content.", 3);
			return null;
		}
		return sharedFolder;
	}

	private void setSharedFolder(String sharedFolder) {
		this.sharedFolder = sharedFolder;
	}

	public InputStream sendRequest(boolean reqToPrimary, String[] params) throws Exception {
		Properties props = reqToPrimary ? getPrimaryFosDetails() : getSecondaryFosDetails();
		fosLogger.log("ITOMFosUtil.sendRequest() :: reqToPrimary :: " + reqToPrimary, 4);
		fosLogger.log("ITOMFosUtil.sendRequest() :: props :: " + props, 4);
		boolean isHttps = "https".equalsIgnoreCase(props.getProperty("protocol", "http"));
		// The peer certificate is trusted once per instance; after a failure the flag stays false,
		// so the next HTTPS request tries again.
		if (isHttps && !isHttpsPeerTrusted) {
			checkAndTrustPeerCertificate(props.getProperty("hostName"), props.getProperty("port"));
		}
		return BEFailOverManager.getInstance().sendRequestToRemoteWebServer(props.getProperty("hostName"), props.getProperty("port"), params, "POST", isHttps);
	}

	private void checkAndTrustPeerCertificate(String host, String webServerPort) {
		String peerUrl = "https://" + host + ":" + webServerPort;
		try {
			OPMCertificateManager.getInstance().trustCertificateFromURL(peerUrl, true);
			isHttpsPeerTrusted = true;
			fosLogger.log("ITOMFosUtil.checkAndTrustPeerCertificate() : Trusted certificate from https enabled peer url", 3);
			// The trust manager is reset only after the certificate was added, so it picks up the
			// new entry.
			new OpmPreprocessor().setOPMTrustManager();
		} catch (Exception e) {
			fosLogger.log("ITOMFosUtil.checkAndTrustPeerCertificate() :: Error occured.", 3);
			fosLogger.logException(e, 3);
		}
	}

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

	private String getPeerFolderShareName(){
		if(this.peerFolderShareName == null){
			// Read once from the conf file and cached; defaults to "OpManager" when the key is
			// absent.
			this.peerFolderShareName = getFosConfProps().getProperty("repl.remoteinstallationDir", "OpManager");
		}
		return peerFolderShareName;
	}

	private boolean addToFosParams(String paramName, String paramValue){		
		// The first row gets ID 1 literally; once any param is loaded the ID is computed in the
		// same INSERT as one past the current maximum, so IDs stay unique only if no other writer
		// inserts between the load and this statement.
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
			// Reloads the cached params whether or not the insert worked, so the next caller sees
			// what is actually in the table.
			loadFosParams();
		}
		return false;
	}

	public boolean updateOrAddFosParams(Properties fosParamProps) {
		// Stops at the first parameter that fails; earlier ones stay written, so a partial update
		// is possible.
		for (Object object : fosParamProps.keySet()) {
			String paramName = String.valueOf(object);
			if(!updateOrAddFosParams(paramName, fosParamProps.getProperty(paramName))){
				return false;
			}
		}
		return true;
	}

}
