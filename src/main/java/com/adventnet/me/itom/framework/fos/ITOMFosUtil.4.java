package com.adventnet.me.itom.framework.fos;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.management.log.LogUser;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.netflow.flow.util.NetFlowParamsHandler;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import java.io.File;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import org.json.JSONException;
import org.json.JSONObject;

public class ITOMFosUtil {
    
    private static  LogUser fosLogger = null;
    
    private boolean isMickeyFosEnabled = false;  
    private boolean isPrimary = false;
    private String sharedFolder = null;
    private String peerOpmFolderPath = null;
    private String virtualIP = null;
    private boolean virtualIpEnabled;
    private Properties fosConfProps = null;  
    private String primaryHostName =  null;
    private String secondaryHostName = null;
    private Properties primaryFosDetails = null;
    private Properties secondaryFosDetails = null;
    private boolean inMaintenanceMode = false;
    private String urlWithVIP = null;
    private String hostNameOrVip = null;
    private String product =null;
    private String productDisplayName = null;
    private String notificationEmailIds;
    private boolean removeUpdatedVirtualIP = false;
    
    private int copyReplFailureCount = 0;
    private boolean isWindows = false;
    
    /**
     * Builds the failover status shown to the user. Any exception stops filling at that point and
     * returns what was collected so far, never null.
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
              // VIRTUAL_ADDRESS_TYPE is dereferenced directly, so a null value throws and ends the
              // build here.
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
          fosObj.put("activeServer_peerOpmFolderStatus", isWindows ? checkFolderWriteAccess(getPeerOpmFolderPath()) : testSSHConnection(FOSConstants.ServerType.PEER_SERVER));
          fosObj.put("activeServer_sharedFolderStatus", (sharedFolder!= null) ? (isWindows ? checkFolderWriteAccess(sharedFolder) : checkSSHAndMountSharedDirectoryInLocal()) : false);
          
          // The standby counts as alive only if the other node's keep-alive time is recent; status
          // and DB status both follow that one check.
          String otherAliveNode = ITOMFosDbUtil.getOtherNodeIP(true);//get the other node based on last keep alive time
          fosLogger.log("ITOMFosUtil.getFosDetailsJson() :: otherAliveNode :: "+ otherAliveNode,4); 
          fosObj.put("standbyServer", getFosHostName(!isPrimary()));
          fosObj.put("standbyServer_status", otherAliveNode!=null);
          fosObj.put("standbyServer_dbStatus", otherAliveNode!=null);
          fosObj.put("standbyServer_peerOpmFolderPath", (isWindows ? "\\\\" : "")+getFosConfProps().getProperty("ipaddr") + (isWindows ? File.separator+getPeerFolderShareName() : ":" + new File(PureUtils.rootDir).getCanonicalPath()));
                      
          if(otherAliveNode != null){
              InputStream stream = null;
              try{
                  stream = sendRequest(false, new String[]{"operation=getFosDetails"});
                  JSONObject responseJson = new JSONObject(readResponse(stream));
                  fosLogger.log("ITOMFosUtil.getFosDetailsJson() :: responseJson:: "+ responseJson,4); 
                  // Keys returned by the peer override local values with the same name, so the
                  // standby's own folder checks win over the defaults.
                  fosObj = mergeJson(fosObj, responseJson);
              }catch(Exception e){
                  fosLogger.logException(e, 3);
                  // If the peer cannot be reached the standby folder checks are reported as failed
                  // rather than left out.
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
          
          Map<String, String> replicationStatus = getFosParamsValueFromDB(new String[]{"REPL_LAST_EXECUTION_TIME", "REPL_LAST_EXECUTION_RESULT"});
          String replLastExecutionTime = replicationStatus.get("REPL_LAST_EXECUTION_TIME");
          String replLastExecutionResult = replicationStatus.get("REPL_LAST_EXECUTION_RESULT");

          // When no delay is configured the period is shown as 2 followed by the localised minutes
          // label.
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
    
    public int addIP(String ipAddr, String ifName, String netMask)
    {
        int result = -1;
        String ipHandlerLocation = FileConstants.FOS_IPHANDLER;
        try{
            // Optional arguments are appended in order interface name, then netmask. A null
            // interface name with a non-null netmask puts the netmask in the interface position.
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
    
    private boolean removeIP(String ipAddr, String ifName, String netMask){
        int result = -1;
        String ipHandlerLocation = FileConstants.FOS_IPHANDLER;
        try{
            // On Windows only the address is passed to the handler; interface name and netmask are
            // appended only on other platforms, and each only when non-null, so argument positions
            // shift when one is missing.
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
        // Only an exit code of 0 counts as success; the -1 from a failed start or an exception
        // also reports false.
        return (result == 0);
    }
    
    public void removeIpAfterDelay(final String vip, final String ifname, final String netMask, final long delay){
        fosLogger.log("FOS :: Removing VIP :: "+vip , 3);
        // The sleep and removal run on a new unmanaged thread, so this method returns at once and
        // a failure is only logged, never reported to the caller.
        new Thread(new Runnable() {  
                @Override
                public void run() {
                    try{
                        Thread.sleep(delay);
                        removeIP(vip, ifname, netMask);                      
                        // The virtual host name handler is re-initialised only when a virtual
                        // address type is stored in the database; otherwise only the IP is
                        // removed.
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
     * Runs an external command from the bin directory and returns its exit code, or -1 if it could
     * not be started or waited on. The process is always destroyed in the finally block, so a
     * caller never holds a live child process after this returns.
     */
    private int execute(ProcessBuilder pb) {
        File file = new File(FileConstants.BIN_DIR);
        pb.directory(file);
        Process p = null;
        try{
            p = pb.start();
            fosLogger.log("Command to be executed {0} "+pb.command(), 4);
            // The process output is handed to the DB initializer's dump before waitFor; reading
            // the streams first keeps a chatty child from blocking on a full pipe and never
            // exiting.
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
    
    protected boolean isVirtualIpUpdateHandled(){
        boolean virtualIPUpdated = false;
        String vipInDB = getFosParamsValueFromDB("VIRTUAL_IP");
        String vipInFile = getFosConfProps().getProperty("publicIP.ipaddr");
        // A non-null database value triggers a conf file update; if the file has no
        // publicIP.ipaddr entry this comparison throws a NullPointerException.
        if(vipInDB!=null && !vipInFile.equals(vipInDB)){
            fosLogger.log("Virtual IP has been updated.", 3);
            virtualIPUpdated = updateVirtualIpInItomFosConf(vipInDB);
        }
        return virtualIPUpdated;
    }
    
    /**
     * Brings the conf file, server XML and netflow port file in line with values stored in the
     * database, and returns true if any of them changed.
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
        if(webserverPortInDB!=null && !webserverPortFile.equals(webserverPortInDB)){
            updatedProps.setProperty("http.poll.connectorport", webserverPortInDB);
            fosLogger.log("Webserver port has been updated. Old port : "+ webserverPortFile +" , new port : "+webserverPortInDB, 3);
            // The web server port goes into the HTTPS or HTTP entry depending on the protocol in
            // the database; any other or missing protocol is treated as HTTP.
            props.setProperty(("https".equalsIgnoreCase(protocolInDB)) ? "HTTPS_PORT" : "HTTP_PORT", webserverPortInDB);
        }

        // Each node reads its own pending HTTP port entry, so primary and secondary can be told to
        // change ports separately.
        String HttpPortInDB = fosParamsMap.get(isPrimary ? "UPDATE_HTTP_PORT_IN_PRIMARY" : "UPDATE_HTTP_PORT_IN_SECONDARY");
        String HttpPortInFile = (String) NmsUtil.getWebServerPortDetails().get("HTTP_PORT");
        if(HttpPortInDB !=null && !HttpPortInFile.equals(HttpPortInDB)){
            fosLogger.log("HTTP port has been updated. Old port : "+HttpPortInFile+ " , new port : "+HttpPortInDB, 3);
            // This overrides an HTTP_PORT set above from the web server port, because both go into
            // the same props before one server XML update.
            props.setProperty("HTTP_PORT", HttpPortInDB);
            updated = true;
        }

        if(props.size() > 0){
            NetFlowParamsHandler.getInstance().updateSeverXML(props);
        }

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
        if(protocolInDB!=null && !protocolInFile.equals(protocolInDB)){
            fosLogger.log("Protocol has been updated.", 3);
            // The peer's SSL material is pulled before the new protocol is written to the conf
            // file.
            pullSslFromPeer();
            updatedProps.setProperty("http.poll.protocol", protocolInDB);
        }

        if(updatedProps.size() > 0){
            // The result of saving the conf file replaces earlier true values, so a failed save
            // returns false even if the server XML or netflow port was changed.
            updated = saveItomFosConf(updatedProps);
        }

        // The pending HTTP port entry is deleted only after re-reading the port and confirming it
        // now matches, so a failed update is retried on the next call.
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
     * Returns the first IPv4 address of the first non-loopback interface that is up, in
     * enumeration order; null if there is none or the interfaces cannot be read.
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
     * Copies every key of the child into the parent, overwriting keys the parent already has, and
     * returns the same parent object; an empty child leaves it unchanged.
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

    private void setVirtualIP(String virtualIP) {
        // The virtual IP is stored only when virtual IP is enabled, so the enabled flag must be
        // set before this call or the value is dropped.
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
     * Built once from the conf file and cached; protocol and port come from this server's web
     * settings, so they are the same for both nodes.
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

    public void setInMaintenanceMode(boolean inMaintenanceMode) {
        // Maintenance mode can only be turned on while failover is enabled; otherwise it is always
        // cleared.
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

    /**
     * The URL is cached on first use; a later change of role or virtual address does not rebuild
     * it.
     */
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
     * Cached after the first call in the same way as the URL.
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
     * At Integer.MAX_VALUE the count is reset before incrementing, so it wraps to 1 rather than
     * going negative.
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
    
}
