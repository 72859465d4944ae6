/*
 * Runs one named startup check on a probe-role server and reports any failure as a localized error
 * and solution. The check name comes from the constructor or from the error-properties file.
 * invoke() maps that name to a numeric errorCode and a failure status. setValues() turns the code
 * into messages, and invokeWatchDog() starts a thread that polls the central server until it
 * answers and then lifts the startup hold. invoke() must run before setValues() and the watchdog,
 * because it fills errorCode and the static upgrade flags that both of them read.
 */
package com.adventnet.start.checks;

import com.adventnet.nms.admin.ShutDownServer;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.start.opm.StartupHandlerUtil;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;
import com.me.opmanager.extranet.remote.services.probe.DistributedProbeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProbeStartupCheck extends StartupChecks {

    /**
     * Starts empty, and an empty name matches no case in invoke. If the file has no Check key this
     * becomes null, which the string switch in invoke does not accept.
     */
    private String check = "";
    /**
     * A value of 0 means no failure was recorded, and setValues has no branch for it. Values 1 to
     * 7 each belong to one case in invoke.
     */
    private int errorCode = 0;
    /**
     * Keeps the connectivity exception so that setValues case 1 can put its message into the error
     * text.
     */
    private Exception e = null;
    private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");
    /**
     * Detail text from the file's Error key. setValues uses it for codes 4, 6 and 7.
     */
    private String error = null;
    
    /**
     * These flags are set once per class load or once per invoke, and they are shared by every
     * instance and by the watchdog thread.
     */
    private static boolean isProbe = false;
    private static boolean isBlockedAtPreCheckWithCentralUpgraded = false;
    private static boolean isLastUpgradeSuccess = false;
    static {
        Properties p = NmsUtil.loadInterfacesList();
        String serverRoleImpl = p.getProperty("serverRole");
        // True only when the serverRole property is exactly this class name. Any other value, or a
        // missing value, leaves the check inert.
        isProbe = "com.me.opmanager.extranet.remote.operations.probe.InitializeProbe".equals(serverRoleImpl);
    }
    
    public ProbeStartupCheck() {
        // Loads both check and error from the error-properties file.
        intializeErrorProps();
    }

    /**
     * With an explicit check name, error stays null unless setError is called.
     */
    public ProbeStartupCheck(String check){
        this.check = check;
    }
    
    public void setError(String error){
        this.error = error;
    }

    private void intializeErrorProps(){
        
        // When the file is missing, check stays "" and error stays null, so invoke reports
        // nothing.
        if(!new File(FileConstants.EE_ERROR_PROPERTIES).exists()){
           
            LOGGER.info("ProbeStartupCheck :: Error-Property file not found");
            return;
        }
        
        // try-with-resources closes the stream. If loading fails, the trace is printed and neither
        // field is assigned.
        try(InputStream input = new FileInputStream(FileConstants.EE_ERROR_PROPERTIES)) {
            
            Properties prop = new Properties();
            prop.load(input);
        
            check = prop.getProperty("Check");
            error = prop.getProperty("Error");

        }catch (Exception ex) {
            ex.printStackTrace();
        }
        
    }
    
    @Override
    protected void invoke() throws Exception {
        
        LOGGER.log(Level.INFO, "ProbeStartupCheck :: {0}", check);
        
        // On a non-probe server, errorCode stays 0 and the static upgrade flags keep their earlier
        // values.
        if (!isProbe) {
            return;
        }
        
        // Both flags are refreshed before the switch because setValues case 3 and the watchdog's
        // skip test read them.
        isBlockedAtPreCheckWithCentralUpgraded = DistributedProbeUtil.isBlockedAtPreCheckWithCentralUpgraded();
        isLastUpgradeSuccess = new DistributedProbeUtil().isLastUpgradeSuccess();
        
        switch(check){
            
            case "EE_CHECK_CENTRAL_CONNECTIVITY" :
                
                try{
                    // The boolean result is not used here. Only a thrown exception counts as a
                    // connectivity failure.
                    checkCentralUp();
                }catch(Exception e){
                    this.e=e;
                    errorCode=1;
                    setStatus(1);
                }
            break;
            
            // This failure is reported as is, with no further test.
            case "EE_STARTUP_DOWNLOAD_FAILED" : 
                errorCode=2;
                setStatus(1);
            break;
            
            case "EE_COMMUNICATION_LOST_SHUTTING_DOWN" : 
                // Deleting the file means the next no-arg construction finds no check to replay.
                deleteErrFile();
                errorCode=3;
                setStatus(1);
            break;
            
            case "EE_TABLE_ENTRY_MISSING" :
                deleteErrFile();
                errorCode=4;
                setStatus(1);
            break;
            
            case "EE_PROBE_VALID_CHECK" :
                try {
                    // Only an explicit false marks failure code 5.
                    if (!checkProbeValidity()) {
                        errorCode = 5;
                        setStatus(1);
                    }
                } catch (Exception ex) {
                    // an exception here is not treated as a validation failure
                }
            break;
            
            case "EE_PROBE_ID_CHECK_FAILURE" :
                deleteErrFile();
                errorCode=6;
                setStatus(1);
            break;
            
            case "EE_NOC_CONF_FAILURE" :
                deleteErrFile();
                errorCode=7;
                setStatus(1);
            break;
        }

    }

    /**
     * Calls checkDataTransfer and returns false only when the returned Properties hold an
     * "exception" whose message contains the 401 or 403 response-code text. For example, a message
     * containing "HTTP response code: 403" gives false, while a timeout message or no exception
     * gives true.
     */
    public boolean checkProbeValidity() throws Exception{
        
        DistributedProbeUtil probeUtil = new DistributedProbeUtil();
        Properties toRet = probeUtil.checkDataTransfer();

        if(toRet.containsKey("exception")) {
          Exception e = (Exception) toRet.get("exception");
          if(e.getMessage().contains("HTTP response code: 403") || e.getMessage().contains("HTTP response code: 401")) {
            return false;
          }
        }
        
        return true;
        
    }
    
    /**
     * Exceptions from checkConnection propagate. Both invoke and the watchdog treat an exception
     * as "central unreachable".
     */
    public boolean checkCentralUp() throws Exception{
        
        DistributedProbeUtil probeUtil = new DistributedProbeUtil();
        return probeUtil.checkConnection();
        
    }


    @Override
    public void setValues() {
        // Base values are set first, and each case below then overrides the message and solution
        // for its own code.
        super.setValues();
        
        LOGGER.log(Level.INFO, "ProbeStartupChecks.setValues() :: errorCode :: {0} ", errorCode);
        LOGGER.log(Level.INFO, "ProbeStartupChecks - error {0} ", error);

        switch(errorCode){

            case 1 : 
                String centralUrl = NOCServerCommAPI.getInstance().getNOCProtocol() +"://" + NOCServerCommAPI.getInstance().getNOCServerName()+":"+ NOCServerCommAPI.getInstance().getNOCServerPort();
                setErrorMessage(java.text.MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_FreshStart_Communication_down"),centralUrl,e.getMessage()));
                setSolutionDetails(NmsUtil.GetString("SolutionDetails_FreshStart_Communication_down"));
            break;

            case 2 :
                setErrorMessage(NmsUtil.GetString("UnableToStartMessage_DownloadDO_Failed"));
                setSolutionDetails(NmsUtil.GetString("ContactSupportMsg_General"));
            break;

            case 3 :
                centralUrl = NOCServerCommAPI.getInstance().getNOCProtocol() + "://" + NOCServerCommAPI.getInstance().getNOCServerName() + ":" + NOCServerCommAPI.getInstance().getNOCServerPort();
                String logsDir = "";
                // Uses the canonical logs path, or the plain text "logs" if resolving it throws.
                try {
                    logsDir = new File(FileConstants.LOGS_DIR).getCanonicalPath();
                }
                catch (Exception ex) {
                    LOGGER.log(Level.INFO, "ProbeStatusCheck.setValues() :: Exception while trying to retrive logs directory ", ex);
                    logsDir = "logs";
                }
                // A failed last upgrade takes precedence over a blocked pre-check. Only the plain
                // connection-loss branch sets solution details.
                if (!ProbeStartupCheck.isLastUpgradeSuccess) {
                    setErrorMessage(java.text.MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_previousUpgradeFailedProbe"), DistributedProbeUtil.getCentralBuildNumber(), logsDir));
                } 
                else if (ProbeStartupCheck.isBlockedAtPreCheckWithCentralUpgraded) {
                   setErrorMessage(java.text.MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_previousUpgradeBlockedProbe"), DistributedProbeUtil.getCentralBuildNumber(), logsDir));
                }
                else {
                    setErrorMessage(java.text.MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_Connectiondown_7days"),centralUrl));
                    setSolutionDetails(NmsUtil.GetString("SolutionDetails__Connectiondown_7days"));
                }

            break;

            case 4 :
                // The raw error text fills placeholder {0}.
                setErrorMessage(java.text.MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_EE_Table_Entry_Missing"),error));
                setSolutionDetails(NmsUtil.GetString("ContactSupportMsg_General"));

            break;

            case 5 :
                setErrorMessage(NmsUtil.GetString("UnableToStartMessage_EE_Probe_Valid_Failed_01"));
                setSolutionDetails(NmsUtil.GetString("ContactSupportMsg_General"));
            break;

            case 6 :
               // Only the exact text "Database Mismatch" picks the database-mismatch texts. Any
               // other detail is appended after two spaces to the generic validity message.
               if(error.equals("Database Mismatch")){
                   setErrorMessage(NmsUtil.GetString("UnableToStartMessage_EE_DBMismatch"));
                   setSolutionDetails(NmsUtil.GetString("SolutionDetails_EE_DBMismatch"));
               }else{
                   setErrorMessage(NmsUtil.GetString("UnableToStartMessage_EE_Probe_Valid_Failed_01") + "  "+error);
                   setSolutionDetails(NmsUtil.GetString("ContactSupportMsg_General"));
               }
            break;

            case 7 :
                String value="";
                // The error is expected as "Key-value" and is split at the first hyphen.
                // "NOCServerPort-70000" gives error "NOCServerPort" and value "70000". Without a
                // hyphen, value stays "". The field itself is overwritten, and a key matching none
                // of the four branches sets no message.
                if(error.contains("-")){
                    try{
                        value=error.substring(error.indexOf("-")+1);
                        error=error.substring(0,error.indexOf("-"));
                    }catch(Exception e){
                    }
                }
                if(error.equals("NOCServerPort")){
                    setErrorMessage(java.text.MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_EE_PortNotValid"),value));
                    setSolutionDetails(NmsUtil.GetString("SolutionDetails_EE_PortNotValid"));
                }else if(error.equals("NOCServerName")) {
                    setErrorMessage(java.text.MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_EE_CentralName_NotValid"),value));
                    setSolutionDetails(NmsUtil.GetString("SolutionDetails_EE_CentralName_NotValid"));
                }else if(error.equals("RegionID")){
                    setErrorMessage(java.text.MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_ProbeName_NotValid"),value));
                    setSolutionDetails(NmsUtil.GetString("ContactSupportMsg_General"));
                }else if(error.equals("CustomerName")){
                    setErrorMessage(java.text.MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_CusName_NotValid"),value));
                    setSolutionDetails(NmsUtil.GetString("ContactSupportMsg_General"));
                }
            break;

         }

    }

    /**
     * Watchdog body. It is skipped after a blocked or failed upgrade, and it polls only for the
     * two connectivity-related checks. Any other check name just logs and ends.
     */
    Runnable r = () -> {
        
        if(isBlockedAtPreCheckWithCentralUpgraded || !isLastUpgradeSuccess) {
            LOGGER.log(Level.INFO, "ProbeStartupCheck :: Skipping Central reachable Watch dog. isBlockedAtPreCheckWithCentralUpgraded() ? {0} :: isLastUpgradeSuccess ? {1}",new Object[] {isBlockedAtPreCheckWithCentralUpgraded,isLastUpgradeSuccess});
            return;
        }
        
        switch(check){
            case "EE_CHECK_CENTRAL_CONNECTIVITY" :
            case "EE_COMMUNICATION_LOST_SHUTTING_DOWN" :
            
                boolean isCentralUp = false;
                
                // A thrown exception pauses 5 seconds before the next poll. A false result polls
                // again straight away.
                while(!isCentralUp){

                    try {
                        isCentralUp  = checkCentralUp();                        
                    } catch (Exception e) {
                            
                        LOGGER.log(Level.INFO,"ProbeStartupCheck:: Watch dog started :: Central is down :: {0}",e.getMessage());
                        try{
                            Thread.sleep(5000);
                        }catch(Exception ex){   
                        }
                    }

                }

                LOGGER.log(Level.INFO,"ProbeStartupCheck:: Watch dog started :: is Central rechable ? {0}",isCentralUp);

                // Once central answers, the hold is cleared and the check handler is shut down.
                // After a communication-loss shutdown, the service is also restarted.
                if(isCentralUp){
                    startupHandlerUtil.getInstance().setHoldOn(false);
                    StartupCheckHandler.getInstance().shutDown();
                    if(check.equals("EE_COMMUNICATION_LOST_SHUTTING_DOWN")){
                        LOGGER.info("Restarting");
                        ShutDownServer.restartService();
                    }
                }

            break; 
        }
        LOGGER.info("ProbeStartupCheck:: Stopping watch dog");
    };


    @Override
    public void invokeWatchDog() {
        LOGGER.info("ProbeStartupCheck:: starting watch dog");
        Thread th = new Thread(r);
        th.start();
    }

    private void deleteErrFile(){
        // The result of the delete is ignored. An absent file is simply left alone.
        File err=new File(FileConstants.EE_ERROR_PROPERTIES);
        if(err.exists()){
            err.delete();
        }
    }

}
