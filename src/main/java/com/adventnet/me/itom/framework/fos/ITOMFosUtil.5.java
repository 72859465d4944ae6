package com.adventnet.me.itom.framework.fos;
import com.adventnet.management.log.LogUser;
import com.adventnet.me.itom.framework.FrameworkUtil;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.nms.admin.BEServerData;
import com.adventnet.nms.util.FailOverUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.start.opm.StartupHandlerUtil;
import com.calvodex.opmanager.server.util.OpManagerFailoverUtil;
import com.zoho.mickey.ha.IPHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.json.JSONObject;

public class ITOMFosUtil
{
    
    private static StartupHandlerUtil shUtil = null;
    private static LogUser fosLogger = null;
    private boolean isWindows = false;
    private boolean isMickeyFosEnabled = false;
    private boolean isPrimary = false;
    private Properties fosConfProps = null;
    private String peerIP = null;
    private boolean isFosInitialized = false;
    private int serverRole = -1;
    private boolean secondaryActivated = false;

    
    public String getPeerIP() 
    {
        // The result is cached once found, so a later change of peer in the DB or conf file is not
        // seen by this instance.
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
                // The peer is the opposite role: a primary reads the secondary's entry and a
                // secondary reads the primary's entry.
                peerIP = getFosConfProps().getProperty(isPrimary() ? "fos.secondary.server" : "fos.primary.server");
                fosLogger.log("ITOMFOSUtil.getPeerIP() :: peerIP from conf file - " + peerIP, 3);
            }
        }
        
        return peerIP;
    }
    
    public JSONObject validateFos() 
    {
        JSONObject responseJson = new JSONObject();

        try 
        {
            // With the failover license disabled, the reply is built from the conf file and DB
            // only, always flags fosError, and skips the license and remote DB checks.
            if(getFosParamsValueFromDB("FOS_LICENSE_DISABLED")!=null)
            {
                responseJson.put("fosLicenseDisabled", true);
                responseJson.put("fosLicense", false);
                responseJson.put("isRemoteDb", true);
                responseJson.put("fosError", true);

                // Ensures the StartupHandlerUtil singleton exists before its static loadProperties
                // is called.
                StartupHandlerUtil.getInstance();
                Properties itomFosConfProps = StartupHandlerUtil.loadProperties(FileConstants.ITOM_FOS_CONF);

                responseJson.put("primaryServer", itomFosConfProps.getProperty("fos.primary.server"));
                responseJson.put("secondaryServer", itomFosConfProps.getProperty("fos.secondary.server"));
                responseJson.put("subNetMask", itomFosConfProps.getProperty("publicIP.netmask", "255.255.255.0"));
                
                Map<String, String> fosParamsValueFromDB = getFosParamsValueFromDB(new String[]{"SHARED_FOLDER_PATH", "NOTIFICATION_EMAIL"});

                String virtualAddress = getFosParamsValue("VIRTUAL_ADDRESS_TYPE");
                // This branch maps only null to NONE; the licensed branch below also maps a blank
                // value to NONE.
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
            // fosError becomes true when either the failover add-on is not licensed or the DB is
            // not remote; the remaining fields are still filled so the caller can show the current
            // settings.
            boolean fosError = false;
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
            // Before Mickey failover is enabled, the temporary flag is reported, and the primary
            // defaults to this host's name.
            responseJson.put("fosEnabled", isMickeyFosEnabled() ? true : getTempMickeyFosEnabled() );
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
            // secondaryActivated is reported only once Mickey failover is enabled.
            responseJson.put("secondaryActivated",(isMickeyFosEnabled()) ? isSecondaryActivated() : false);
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
        // Only an exact "true", ignoring case, enables this; a missing key counts as false.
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
                    
                    stream = sendRequest(true, new String[]{"operation=centralStandbyUpdateInProbe"});
                    String response = readResponse(stream);
                    
                    fosLogger.log("ITOMFosUtil.doEEHandling() : centralStandbyUpdateInProbe : response : " + response , 3);
                    
                    // Any reply other than "success" keeps the key, so the request is sent again
                    // on the next call.
                    if("success".equals(response))
                    {
                        List<String> keysToDelete = new ArrayList<>();
                        keysToDelete.add("fos.central.standby");
                        
                        // Only the key is removed; the file is reloaded afterwards so the cached
                        // props match the file on disk.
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
            // Reloads even when the update failed or threw, so the cache always reflects what is
            // on disk.
            loadFosConfProps();
        }
    }
    
    public boolean isIPAddressPingable(String ip){
        // The address is first removed from the local public interface, so a reply can only come
        // from another host.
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
    
    public void sendProbeStatusToCentral(boolean isPrimary,String status){
        // Only server roles 2 and 6 report to central; the report runs on a new thread so the
        // caller is not blocked.
        if ( isMickeyFosEnabled() && (getServerRole() == 2 || getServerRole() == 6)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BEServerData be = new BEServerData();
                    // This isPrimary is the parameter, not the field; it picks which node's host
                    // address is reported.
                    String fosProbeServer = getFosConfProps().getProperty((isPrimary ? "fos.primary.server" : "fos.secondary.server"));
                    be.setHostAddress(fosProbeServer);
                    // A non-numeric web server port throws inside the thread and the status is not
                    // sent.
                    be.setWebServerPort(Integer.parseInt(NmsUtil.getWebServerPort()));
                    be.setWebProtocol(NmsUtil.getProtocolName());
                    fosLogger.log("ITOMFosUtil.sendProbeStatusToCentral(isPrimary,status) ::Sending probe status : ["+status+"] in central. isPrimary : "+isPrimary, 3);
                    OpManagerFailoverUtil.sendStandbyStatusToCentral(status,be,(isPrimary ? "PRIMARY" : "STANDBY"));
                    fosLogger.log("ITOMFosUtil.sendProbeStatusToCentral(isPrimary,status) ::Sent probe status : ["+status+"] in central. isPrimary : "+isPrimary, 3);
                }
            }).start();
        } 
    }
    
    public void sendProbeStatusToCentral(){ 
        if ( isMickeyFosEnabled() && (getServerRole() == 2 || getServerRole() == 6)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        BEServerData be = new BEServerData();
                        be.setHostAddress(getFosConfProps().getProperty("fos.primary.server"));

                        // Primary and secondary are sent in separate try blocks so a failure for
                        // one node still lets the other be reported.
                        Object primaryProbeStatus = ITOMFosDbUtil.getHealthStatus(getFosConfProps().getProperty("fos.primary.server")).get(0);
                        if (primaryProbeStatus != null) {
                            // An unknown health value maps to null, and that null status is still
                            // sent.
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
     * Maps DB health values to central's terms: serving to ACTIVE, alive to STANDBY, down to
     * SHUTDOWN; anything else gives null.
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
    
    public int getServerRole(){
        // The role is looked up once, and only for product ids 1, 4 and 6; for others it stays -1,
        // which never matches the roles checked above.
        if(serverRole == -1 && (FrameworkUtil.getProductId() == 1 || FrameworkUtil.getProductId() == 4 || FrameworkUtil.getProductId() == 6))
            serverRole = FrameworkUtil.getProductContext();
        return serverRole;
    }
    
    public boolean isSecondaryActivated() {
        // Only a false value is looked up again, so once true it stays true for this instance.
        if(secondaryActivated == false ) {
           try {
                DataObject fosNodeDetailsDO = ITOMFosDbUtil.getFOSDO(null);
                // Activated means the FOSNodeDetails table holds more than one node row.
                secondaryActivated = (!fosNodeDetailsDO.isEmpty() && fosNodeDetailsDO.size("FOSNodeDetails")>1);
            } catch (InterruptedException e) {
                fosLogger.logException(e, 3);
            }
        }
        return secondaryActivated;
    }
    
    private int runRoboCopy(String sourceDir, String destinationDir, List<String> files, boolean includeSubDir)
    {
        int exitValue = -1;
        String rootCanonicalPath = null, sourceCanonicalPath = null, destinationCanonicalPath = null;

        try 
        {
            // If canonicalisation fails, these stay null and the startsWith checks below throw a
            // NullPointerException that this method does not catch.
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
        
        // A UNC path (leading "\\") is not checked against the install root; for such a path only
        // a ".." anywhere is refused.
        if (!sourceDir.startsWith("\\\\"))
        {
            if (!sourceCanonicalPath.startsWith(rootCanonicalPath))
            {
                fosLogger.log("ItomFosUtil.runRoboCopy() :: Source directory validation failed since the path is outside <OpManager> Home - " + sourceDir, 3);
                return exitValue;
            }
            
            // Stripping rootDir's length assumes sourceDir literally begins with the root text;
            // the canonical check above does not guarantee that, so a differently spelled path can
            // cut at the wrong place or throw.
            String srcFilePath = sourceDir.substring(PureUtils.rootDir.length());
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

        // Unlike the source check, this tests the canonical destination for the UNC prefix, so a
        // destination given in another form but resolving to a share also skips the root check.
        if (!destinationCanonicalPath.startsWith("\\\\"))
        {
            if (!destinationCanonicalPath.startsWith(rootCanonicalPath))
            {
                fosLogger.log("ItomFosUtil.runRoboCopy() :: Destination directory validation failed since the path is outside <OpManager> Home  - " + destinationDir, 3);
                return exitValue;
            }
            
            String destFilePath = destinationDir.substring(PureUtils.rootDir.length());    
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
        
        // A Robocopy.exe under the install's bin folder is deleted before the run, and the copy is
        // refused if deletion fails; the command below is always taken from the system root
        // folder.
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
        // /R:0 and /W:0 make a locked or failing file fail at once instead of being retried; /B
        // needs backup rights on the account running the process.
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
            // Output is read to the end before waitFor so the process cannot block on a full
            // output pipe.
            p = pb.start();
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) 
            {
                fosLogger.log(line, 3);
            }
            p.waitFor();
            // Robocopy exit codes below 8 mean success with differing amounts copied; -1 here
            // means validation failed or the process never ran.
            exitValue = p.exitValue();
        }
        catch (Exception e)
        {
            fosLogger.logException(e, 3);
        }
        finally 
        {
            // Destroy runs even after a normal exit; by then the process has already ended.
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
    
}
