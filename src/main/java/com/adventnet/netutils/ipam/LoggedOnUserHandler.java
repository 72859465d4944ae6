/*
 * Collects which user logged on at which IP address by running a Windows script against each
 * Active Directory domain controller and storing the results. processLoggedOnScript walks the
 * enabled domains and their controllers, and invokeLoggedOnUserScript resolves each controller to
 * an IP and runs executeLoggedOnUserScript on a worker thread under a timeout. That method will
 * not start the script if the file's MD5 or modification time no longer matches what was recorded.
 * StreamReader threads parse the script's event output, collect alert rows and fill the static
 * LoggedOnUserBuffer; processLoggedOnUserScriptOutput then drains that buffer into IPResources
 * rows, or on server role 1 into properties sent onward. processLoggedOnUserOutputInProbe takes
 * properties of that shape and rebuilds the same rows and alerts, and because state is shared
 * through static fields and domainControllerIPInProgress, the buffer is reset before each
 * controller and read only after the output thread has finished.
 */
package com.adventnet.netutils.ipam;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.IPResPersistQue;
import com.adventnet.netutils.fw.util.IPResourceUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.fw.util.OthersPropertyUtil;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Single shared instance obtained through getInstance; most working state lives in static fields,
 * so every caller sees the same buffer, iterator and flags.
 */
public class LoggedOnUserHandler {

    private static Logger logger = Logger.getLogger(LoggedOnUserHandler.class.getName());
    /**
     * Script path wrapped in double quotes as handed to cscript; it is built from
     * NmsUtil.AIM_ROOT, while the checksum and timestamp checks read the file through
     * getLoggedOnUserVBSFile.
     */
    private final String scriptPath = "\""+NmsUtil.AIM_ROOT+File.separator+"conf"+File.separator+"OpManager"+File.separator+"application"+File.separator+"scripts"+File.separator+"loggedonuser.vbs"+"\"";
    /**
     * Set to a fresh buffer by the output parser when a non-zero TotalCount line arrives, and set
     * back to null before each controller and in processLoggedOnScript's finally block; still null
     * after a run means no usable count line was seen.
     */
    private static LoggedOnUserBuffer loggedOnUserBuffer = null;
    /**
     * Backing list of LoggedOnUserBuffer; each entry is a two-element list of IP address and "user
     * [time]" text, and it is replaced together with the buffer on each non-zero TotalCount line.
     */
    private static Vector<ArrayList> loggedOnUserVector = null;
    /**
     * Iterator over loggedOnUserVector created by initiateReading and consumed by
     * processLoggedOnUserScriptOutput.
     */
    private static Iterator<ArrayList> loggedOnEvent = null;
    /**
     * IP of the controller being scanned, set in invokeLoggedOnUserScript and read by StreamReader
     * threads to replace loopback client addresses and to label log lines.
     */
    private String domainControllerIPInProgress = null;
    /**
     * Modification time of the script file recorded when its checksum matched; later checks
     * compare against it instead of hashing again.
     */
    private static long lastModified;
    /**
     * Cached result of hasCheckSumChanged: null until the first check, then true or false for the
     * rest of the JVM's life.
     */
    private static Boolean checkSumModified = null;
    private static LoggedOnUserHandler loggedOnUserHandler = null;


    private LoggedOnUserHandler() {
			
    }
		
    /**
     * Creates the instance on first use; synchronized so two first callers cannot each create one.
     */
    public static synchronized LoggedOnUserHandler getInstance(){
        if(loggedOnUserHandler == null)	{
            loggedOnUserHandler = new LoggedOnUserHandler();
        }
        return loggedOnUserHandler;
    }
  
    /**
     * Raised while the domain loop runs and lowered in processLoggedOnScript's finally block.
     */
    private static boolean isLoggedOnUserScanInProgress = false;
    /**
     * Runs one full collection pass: writes an audit entry, then for each domain with
     * IsLOUCollectionEnabled runs the script on the domain's primary controller (column 5) and
     * then each remote controller, processing any events found after each run. An exception ends
     * the pass, and the finally block clears the buffer, the controller in progress and the
     * progress flag.
     */
    public synchronized void processLoggedOnScript(String userName){
        // Skips the pass on a NetFlow DE server that is not a collector, and on server role 1
        // unless isOpUtilsLoggedOnUserTaskAllowedinCentral allows it.
        if ((NmsUtil.isNetFlowDE && !NFAEEUtil.getInstance().isCollectorServer()) || (NmsUtil.getServerRole() == 1 && !LoggedOnUserHandler.isOpUtilsLoggedOnUserTaskAllowedinCentral())) {
            logger.log(Level.WARNING, "Logged on User script will not get executed in Central Server");
            return;
        }
        // A pass already marked in progress makes this call log and return after a short pause
        // instead of starting a second scan.
        if(isLoggedOnUserScanInProgress){
            try{
                Thread.sleep(100);
            }catch(Exception ex){
                
            }
            logger.log(Level.WARNING, "<<<<<<<<<<<<<<<< Logged On User fetching task is already in Progress >>>>>>>>>>>>");
            return;
        }
        Map auditOperations = OpManagerServerUtil.auditOperations;
        String desc = NmsUtil.GetString("opu.audit.reports.loggedonuser");
        // The audit entry is written before any domain is read, so the request is recorded even
        // when no domain is enabled.
        AuditUtil.getInstance().doAudit((Long)auditOperations.get("opu.audit.reports.loggedonuser"), desc , 3,"-1", userName);
        try{
            ADUtil adutil = new ADUtil();
            DataObject adDomainDO = adutil.getADDomainDO();
            if((adDomainDO != null) && !(adDomainDO.isEmpty())){
                Iterator domainIter = adDomainDO.getRows("ADDomain");
                while(domainIter.hasNext()){
                    // Set inside the loop, so the flag is raised only once at least one domain row
                    // exists.
                    isLoggedOnUserScanInProgress = true;
                    Row domainRow = (Row)domainIter.next();
                    Long domainId = (Long)domainRow.get("DOMAIN_ID");
                    // Column 4 holds the domain name, used in log lines and as the prefix of the
                    // login name built in invokeLoggedOnUserScript.
                    String adDomainName = (String)domainRow.get(4);
                    // Unboxed directly, so a null IsLOUCollectionEnabled value throws and ends the
                    // whole pass through the outer catch.
                    boolean isLoggedOnUserEnabled = (Boolean) domainRow.get("IsLOUCollectionEnabled");
                    if (!isLoggedOnUserEnabled) {
                        continue;
                    }
                    List<String> domainControllersList = new ArrayList<>();
                    domainControllersList.add((String) domainRow.get(5));
                    // The primary controller comes first and remote ones after it;
                    // getRemoteDomainControllers drops duplicates only among the remote names.
                    domainControllersList.addAll(getRemoteDomainControllers(domainId));
                    logger.log(Level.WARNING, "Total Number of Domain Controllers : {0} for the Domain :: {1}", new Object[] {domainControllersList.size(), adDomainName});
                    for(String domainController : domainControllersList) {
                        // Cleared before every run so that a non-null buffer afterwards can only
                        // come from this controller's output.
                        loggedOnUserBuffer=null;
                        logger.log(Level.WARNING," ==>> LoggedOnUser intiated for the Domain Controller : {0} | Domain :: {1}", new Object[]{domainController, adDomainName});
                        invokeLoggedOnUserScript(domainRow, domainController);
                        Thread.sleep(1000);
                        // Null here means the parser saw no non-zero TotalCount line, or the
                        // script did not run at all.
                        if(loggedOnUserBuffer!=null) {
                            logger.log(Level.WARNING, "Readdd :: Number of Event Records found in AD ({0}) is : {1}", new Object[] {domainController, Integer.valueOf(loggedOnUserBuffer.size())});
                            processLoggedOnUserScriptOutput();
                        }
                        logger.log(Level.WARNING," ==>> LoggedOnUser data fetch completed for the Domain Controller : {0} | Domain :: {1}",new Object[]{domainController, adDomainName});
                    }
                    Thread.sleep(1000);
                }
            }
        }catch(Exception ex){
            logger.log(Level.WARNING,"Exception occurred in processLoggedOnScript() in LoggedOnUserHandler.java"+" || Exception : {0}",ex);
            ex.printStackTrace();
        }finally{
            logger.log(Level.WARNING, "<<<<<<<<<<<<<<<< Logged On User Task completed in processLoggedOnScript() in LoggedOnUserHandler.java >>>>>>>>>>>>");
            loggedOnUserBuffer=null;
            domainControllerIPInProgress = null;
            isLoggedOnUserScanInProgress = false;
        }
    
    }
			
    /**
     * Resolves the controller to an IP, checks credentials and runs the script on a separate
     * thread bounded by LOU_TIME_OUT seconds. Every failure path logs and returns, so no exception
     * reaches processLoggedOnScript from here.
     */
    private synchronized void invokeLoggedOnUserScript(Row domainRow, String domainController){
        try{
            if(domainRow == null){
                return;
            }
            // Column 2 is the login user name; the password is read by column name below.
            String userName = (String)domainRow.get(2);
            String password = null;
            if(domainRow.get("PASSWORD")!=null){
                String domainPass = (String)domainRow.get("PASSWORD");
                password = ""+domainPass;
            }
            String adDomainName = (String)domainRow.get(4);
            // A host name is resolved to an IP; a resolution that gives null or a non-IP value
            // skips this controller.
            if(!CommonUtil.validateIP(domainController)){
                String domainControllerIP = NetUtilities.getIP(domainController);
                if((domainControllerIP== null) || (domainControllerIP!=null && !CommonUtil.validateIP(domainControllerIP))){
                    logger.log(Level.WARNING, "Not a VALID Domain Controller IP found in invokeLoggedOnUserScript() in LoggedOnUserHandler.java || Domain Controller : {0} | Domain :: {1}", new Object[] {domainController, adDomainName });
                    return;
                }
                domainController = domainControllerIP;
            }
            String domainControllerIP = domainController;
            // Published before the script runs so StreamReader threads can substitute it for
            // loopback client addresses.
            domainControllerIPInProgress = ""+domainControllerIP;
            // A remote controller needs both user name and password; for a local controller the
            // script receives no credentials, so empty ones are accepted.
            if( !(NmsUtil.isResourceLocalHost(domainControllerIP)) && ((IPAMAPIUtil.isNull(userName)) || (IPAMAPIUtil.isNull(password))) ){
                logger.log(Level.WARNING, "Logged On User task cannot be executed in NON-LOCAL Domain Controller "
                        + " : {0} and domain {1} without UserName && Password !!!! LoggedOnUserHandler.java: {0}", new Object[] {domainControllerIP, adDomainName} );
                return;
            }
            if(CommonUtil.validateIP(domainControllerIP)){
                String timeIntervalStr = OthersPropertyUtil.getInstance().getOthersProperty("LOU_TIME_INTERVAL");
                // LOU_TIME_INTERVAL in seconds is passed to the script; a missing or non-numeric
                // value falls back to 1800.
                Integer timeInterval = (IPAMAPIUtil.isNotNull(timeIntervalStr) && CommonUtil.isNumber(timeIntervalStr) ? Integer.parseInt(timeIntervalStr):1800);
                String timeOutStr = OthersPropertyUtil.getInstance().getOthersProperty("LOU_TIME_OUT");
                // LOU_TIME_OUT in seconds bounds the wait on the worker thread; the fallback is
                // 600.
                Integer timeOut = (IPAMAPIUtil.isNotNull(timeOutStr) && CommonUtil.isNumber(timeOutStr) ? Integer.parseInt(timeOutStr):600);
                String adUserName =  APIUtil.getInstance().getEncodedString(adDomainName+"\\"+userName);
                String adPassword = APIUtil.getInstance().getEncodedString(password);
                // A new single-thread executor per controller, shut down in the finally block
                // below after each run.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                try{
                    Callable<Object> callable = new LoggedOnUserCallable(domainControllerIP, adUserName, adPassword, timeInterval);
                    Future<Object> future = executor.submit(callable);
                    try
                    {
                        // Waits at most timeOut seconds. On timeout the exception is logged and
                        // the finally block cancels with interruption, which ends a blocked
                        // waitFor in executeLoggedOnUserScript so its finally block destroys the
                        // script process.
                        future.get(timeOut, TimeUnit.SECONDS);
                    }
                    catch (TimeoutException | InterruptedException | ExecutionException ex)
                    {
                        logger.log(Level.WARNING, "Exception occurred in invokeLoggedOnUserScript() in LoggedOnUserHandler.java: {0}", ex);
                    }
                    finally
                    {
                        future.cancel(true);
                        if (executor != null && !executor.isShutdown())
                        {
                            executor.shutdown();
                        }
                    }
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Exception occurred while executing LoggedOnUser Script in LoggedOnUserHandler.java || Ex: {0}", ex);
                }
            }
            else{
                logger.log(Level.WARNING,"Logged On User : IP not found for the Domaincontroller : {0}"+ " || LOGGED ON USER EXECUTION STOPPEDDD.....",domainControllerIP);
            }
        }catch(Exception ex){
            logger.log(Level.WARNING,"Exception occurred in invokeLoggedOnUserScript() in LoggedOnUserHandler.java"+ " || Exception :{0}",ex);
        }finally{
         logger.log(Level.WARNING,"Logged On User VB Script completed in invokeLoggedOnUserScript() for the AD : {0}",domainController);
        }
    }
    /**
     * Task run on the executor; it forwards its arguments to executeLoggedOnUserScript and returns
     * null, so the Future carries no result. The field default is replaced by the constructor
     * argument in every instance.
     */
    private class LoggedOnUserCallable implements Callable<Object>{
        String domainControllerIP = null;
        String userName = null;
        String password = null;
        int timeInterval = 1200; // 20 min
        LoggedOnUserCallable(String domainControllerIP, String userName, String password, int timeInterval)	
        {
            this.domainControllerIP = domainControllerIP;
            this.userName = userName;
            this.password = password;
            this.timeInterval = timeInterval;
        }
        @Override
        public String call() throws Exception
        {
            Thread.sleep(10);
            executeLoggedOnUserScript(domainControllerIP, userName, password, timeInterval);
            return null;
        }
    }
	
    /**
     * File used for the checksum and modification-time checks.
     */
    private File getLoggedOnUserVBSFile(){
        return new File(FileConstants.CONF_APPLICATION_DIR + "scripts" + File.separator + "loggedonuser.vbs");
    }
	
    /**
     * Returns true when the script must not run. The first call hashes the file; after that a
     * recorded mismatch stays true, and a recorded match falls through to comparing the file's
     * modification time with the time saved at the match.
     */
    public boolean isLoggedOnUserVBSFileModified() throws IOException{
        if(checkSumModified == null){
            if (hasCheckSumChanged()){
                return true;
            }
        }
        else if(checkSumModified){
            return true;
        }
        File loggedOnUserFile = getLoggedOnUserVBSFile();
        return (lastModified != loggedOnUserFile.lastModified());
    }
	
    /**
     * Compares the file's MD5 hex digest with the key that ITOMSecurityUtil returns for
     * oputils/loggedonUser. On a match it records the modification time and caches false;
     * otherwise it caches true, which isLoggedOnUserVBSFileModified then returns without hashing
     * again.
     */
    public boolean hasCheckSumChanged() throws IOException{
        boolean modified = true;
        File loggedOnUserFile = getLoggedOnUserVBSFile();
        String md5Val = getFileChecksum(loggedOnUserFile);
        String loggedOnUserKey = ITOMSecurityUtil.getInstance().getExternalAuthKey("oputils","loggedonUser");
        if (loggedOnUserKey.equals(md5Val)){
            lastModified=loggedOnUserFile.lastModified();
            modified = false;
        }
        checkSumModified = modified;
        return modified;
    }
	
    /**
     * Streams the whole file through DigestUtils.md5Hex, which returns a 32-character lowercase
     * hex digest; the stream is closed in finally and a failed close is only printed.
     */
    private String getFileChecksum(File file) throws IOException {
        InputStream is = null;
        String md5Str = "";
        try {
            is = new FileInputStream(file);
            md5Str = DigestUtils.md5Hex(is);
        } finally {
            try {
                if(is != null){
                    is.close();	
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return md5Str;

    }
	
    /**
     * Runs cscript with the script, the controller IP and the interval, and blocks until the
     * process ends and its standard output has been parsed. It returns without running when the
     * file check fails or the IP is invalid, and it only starts the process on a Windows server.
     */
    private void executeLoggedOnUserScript(String domainControllerIP, String userName, String password, int timeInterval) throws Exception{
        InputStream inputStreamFromNmap = null;
        InputStream errorStreamFromNmap = null;
        Process process = null;
        if(isLoggedOnUserVBSFileModified()){
            logger.log(Level.WARNING,"Logged On User VB Script has been modified. Skipping Logged On User Execution");
            return;
        }
        if(!CommonUtil.validateIP(domainControllerIP)){
            logger.log(Level.WARNING,"Logged On User : IP not found for the Domaincontroller : {0}"+ " || LOGGED ON USER EXECUTION STOPPEDDD.....",domainControllerIP);
            return;
        }	
        try{
            String os = System.getProperty("os.name");
            if ((os != null) && ((os.trim()).toLowerCase()).indexOf("windows") != -1){
                List commandList = new ArrayList();
                commandList.add("cscript");
                commandList.add(scriptPath);
                commandList.add(domainControllerIP);
                // Credentials are added only for a remote controller: the quoted login name and a
                // fixed mask in the password position. The interval is the last argument in both
                // cases.
                if(!NmsUtil.isResourceLocalHost(domainControllerIP)){
                    commandList.add("\""+userName+"\"");
                    commandList.add("*****");
                }
                commandList.add(String.valueOf(timeInterval));
                ProcessBuilder processBuilder = new ProcessBuilder(commandList);
                Map<String, String> envs = processBuilder.environment();
                // The password reaches the child process as an environment variable whose name is
                // the controller IP, not as a command-line argument.
                envs.put(domainControllerIP, password);
                process = processBuilder.start();
                errorStreamFromNmap = process.getErrorStream();
                inputStreamFromNmap = process.getInputStream();
                // Both streams are drained on their own threads so the child cannot stall on a
                // full pipe; the ERROR reader only logs its lines.
                StreamReader errorStreamReader = new StreamReader(errorStreamFromNmap,"ERROR");
                errorStreamReader.start();
                StreamReader inputStreamReader = new StreamReader(inputStreamFromNmap,"OUTPUT");
                inputStreamReader.start();
                process.waitFor();
                // Only the output reader is joined, because its parsing fills loggedOnUserBuffer,
                // which processLoggedOnScript reads after this call returns.
                inputStreamReader.join();
            } else {
                logger.log(Level.WARNING,"Logged On User VB Script NOT EXECUTED DUE to SERVER OS :: {0}",os);
            }
        }catch(Exception ex){
                logger.log(Level.WARNING,"Exception occurred in executeLoggedOnUserScript() in LoggedOnUserHandler.java"+ " || Exception :{0}",ex);
        }finally{
                logger.log(Level.WARNING,"Logged On User VB Script completed in executeLoggedOnUserScript() for the AD : {0}",domainControllerIP);
                if(process!=null) {
                    // Destroyed in finally so the child ends even when waitFor was interrupted by
                    // the timeout's cancel.
                    process.destroy();
                }
        }
    }
	
    /**
     * Thread that reads one stream of the script. On the OUTPUT stream it parses event blocks into
     * buffer entries and alert rows; on the ERROR stream it only logs each line.
     */
    private class StreamReader extends Thread{

        InputStream inputStream;
        String streamType;

        private StreamReader (InputStream inputStream,String streamType){
                    this.inputStream = inputStream;
                    this.streamType = streamType;
        }

        public void run(){
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            try{
                String line = null;
                int totalCnt = 0;
                int i=0;
                String userId= null;
                String loggedOnUserName=null;
                String ipAddress=null;
                // Collects the new alert rows of this run; they are persisted with one
                // DataAccess.add after the stream ends.
                DataObject dataObj = DataAccess.constructDataObject();
                String timeGenerated = null;
                Long timeInLong = null;
                int noOfEventsReaded = 0;
                int preAuthType2EventCounter = 0;
                int nonPreAuthType2EventCounter = 0;
                boolean isPreAuthType2 = false;
                String preAuthenticationType = null;
                // LOU_DEBUG set to true, in any case, logs every output line.
                String debugPrint = OthersPropertyUtil.getInstance().getOthersProperty("LOU_DEBUG");
                boolean isDebug = false;
                if(debugPrint != null && debugPrint.equalsIgnoreCase("true")){
                    isDebug = true;
                }
                ArrayList excludedUserList = new ArrayList();
                // LOU_EXCLUDE_USER is comma-separated and entries are kept exactly as split, so a
                // space after a comma becomes part of the next name and will not match a trimmed
                // account name.
                String excludedUserStr = OthersPropertyUtil.getInstance().getOthersProperty("LOU_EXCLUDE_USER");
                if(IPAMAPIUtil.isNotNull(excludedUserStr)){
                        excludedUserList.addAll(Arrays.asList(excludedUserStr.split(",")));
                }
                while((line = bufferedReader.readLine())!= null) 
                {
                    if(streamType.equalsIgnoreCase("ERROR")){
                        logger.log(Level.WARNING,"{0} > {1}", new Object[] {("LOGGEDONUSER "+streamType), line });
                        continue;
                    }
                    if(isDebug){
                        logger.log(Level.WARNING,"{0} > {1}", new Object[] {("LOGGEDONUSER : "+streamType), line });
                    }
                    if(line.trim().equals(""))
                    {
                                    continue;
                    }
                    if(++i <= 2) // To ignore the first 2 non-empty lines (header) of the output
                    {
                    continue;
                    }
                    // A line containing "Error #" ends parsing of this stream; rows already
                    // collected in dataObj are still persisted after the loop.
                    if(line.indexOf("Error #") != -1){
                        logger.log(Level.WARNING,"<<<===== UNABLE TO EXECUTE & PROCESS LOGGED ON USER EVENT SCRIPT"
                                    + " in LoggedOnUserHandler.java || Error :: {0}"+" =====>>>",line);
                        break;
                    }
                    else if(line.startsWith("WMI_QUERY:"))
                    {
                                    logger.log(Level.WARNING, "Logged On User Script {0}", line);
                                    continue;
                    }
                    else if(line.startsWith("SCRIPT_EXECUTION_TIME:"))
                    {
                                    logger.log(Level.WARNING, "Logged On User Script Execution Time :: {0}", line);
                                    continue;
                    }
                    if(line.startsWith("TotalCount:"))
                    {
                        // "TotalCount:" is 11 characters, so the rest is the count; e.g.
                        // TotalCount:42 gives 42. A non-numeric value throws, ends parsing through
                        // the outer catch and skips persistence.
                        totalCnt =  Integer.parseInt(line.substring(11));
            if(totalCnt != 0)
                        {
                            logger.log(Level.WARNING,"Logged on User :: Found Event Records in AD Event Logs || Total Records :: {0}"+ " in DC : {1}", new Object[] {Integer.valueOf(totalCnt), domainControllerIPInProgress} );
                            // A non-zero count creates the buffer and vector that
                            // storeEventLogRulesInBuffer fills; a zero count stops reading and
                            // leaves the buffer null, so processLoggedOnScript skips processing.
                            loggedOnUserBuffer = new LoggedOnUserBuffer();
                            loggedOnUserVector = new Vector<>();
                        }
                        else{
                            logger.log(Level.WARNING,"Logged on User Event Records NOT FOUND in AD Event Logs || Total Records :: {0}", Integer.valueOf(totalCnt)) ;
                            break;
                        }
                    continue;				
                    }
                    else if(loggedOnUserName == null && line.contains("Account Name:")){
                        // "Account Name:" is 13 characters, and only the first such line per event
                        // is taken. Names ending in $ are set back to null, so a later Account
                        // Name line in the same event can still supply the user.
                        loggedOnUserName = line.trim().substring(13);
                    if(loggedOnUserName != null && loggedOnUserName.trim().endsWith("$")){
                        loggedOnUserName= null;
                    }
                        continue;
                    }
                    else if(userId == null && loggedOnUserName != null && line.contains("User ID:")){
                    // Read only once a user name is known; "User ID:" is 8 characters.
                    userId = line.trim().substring(8);
                    continue;
                    }else
if(line.contains("Pre-Authentication")){
                        // The value is everything after the first colon, trimmed, and only the
                        // value 2 marks the event for storing. Every Pre-Authentication line
                        // updates one of the two counters, even for events that are later dropped.
                        preAuthenticationType = line.trim().substring((line.trim().indexOf(":"))+1).trim();
                        isPreAuthType2 = (preAuthenticationType != null && preAuthenticationType.trim().equalsIgnoreCase("2"));
                        if(isPreAuthType2){
                            preAuthType2EventCounter++;
                        }
                        else{
                            nonPreAuthType2EventCounter++;
                        }
                        continue;
                    }
                    else if(ipAddress ==null && loggedOnUserName != null && line.contains("Client Address:"))
                    {
                        // "Client Address:" is 15 characters. The configured IPv6 loopback value
                        // is replaced by the controller IP, resolved if it is a name; any other
                        // value with a colon keeps only the part after the last colon, so ::ffff:
                        // followed by an IPv4 address yields that IPv4 address.
                        ipAddress = line.trim().substring(15);
                        if(ipAddress != null)
                        {
                            if(ipAddress.trim().equalsIgnoreCase(OthersPropertyUtil.getInstance().getOthersProperty("loop_back_address_v6")))
                            {
                                ipAddress = domainControllerIPInProgress;
                                if(!CommonUtil.validateIP(domainControllerIPInProgress))
                                {
                                    ipAddress = NetUtilities.getIP(domainControllerIPInProgress);
                                }
                            }
                            else if (ipAddress.contains(":"))
                            {
                                ipAddress = ipAddress.substring(ipAddress.lastIndexOf(":") + 1 );
                            }
                        }
                        continue;
                    }
                    else if(loggedOnUserName != null && line.trim().contains("Time Generated:"))
                    {
                        // "Time Generated:" is 15 characters; the match uses the trimmed line but
                        // the cut uses the raw line, so the label must start the line. getUTCTime
                        // turns the rest into epoch milliseconds.
                        timeGenerated = line.substring(15);
                        timeInLong = getUTCTime(timeGenerated);
                        continue;
                    }
                    else if(line.startsWith("EndOfEvent"))
                    {
                      // An event is kept only after a non-zero TotalCount and when user, client
                      // address and time were all found; any other event block is dropped without
                      // a log line.
                      if(totalCnt!=0 && ipAddress != null && loggedOnUserName != null && timeInLong != null)
                      {
			noOfEventsReaded++;
			// The configured IPv4 loopback value is replaced by the controller's IP, matching what
			// was done for the IPv6 form.
			if(ipAddress.trim().equalsIgnoreCase(OthersPropertyUtil.getInstance().getOthersProperty("loop_back_address"))){
                            ipAddress = domainControllerIPInProgress;
                        }
                        // Only pre-authentication type 2 events from users not listed in
                        // LOU_EXCLUDE_USER reach the buffer and the alert rows.
                        if(isPreAuthType2){
                            if(excludedUserList== null || !excludedUserList.contains(loggedOnUserName.trim())){
                                storeEventLogRulesInBuffer(ipAddress.trim(), loggedOnUserName.trim(), timeInLong, dataObj);
                            }
                        }
                      }
                        // Per-event fields are cleared at every EndOfEvent, kept or not, so no
                        // value carries into the next event block.
                        userId = null;
                        loggedOnUserName=null;
                        ipAddress=null;
                        timeInLong = null;
                        timeGenerated = null;
                        preAuthenticationType = null;
                        isPreAuthType2 = false;
                    }
                 }
                logger.log(Level.WARNING,"Logged on User :: Found Event Records in AD Event Logs || Total Records :: {0}" + " || Pre-Authentication Type 2 Events Count : {1} || Non-Pre-Authentication Type 2 Events Count : {2}" + " in DC : {3}", new Object[] { 
                    Integer.valueOf(totalCnt), 
                    Integer.valueOf(preAuthType2EventCounter), 
                    Integer.valueOf(nonPreAuthType2EventCounter), 
                    domainControllerIPInProgress} );
                try {
                    // All alert rows from this run are added in one call; when parsing ended on an
                    // exception this step is not reached.
                    DataAccess.add(dataObj);
                } catch(Exception ex) {                                    
                    logger.log(Level.WARNING,"Exception Occured while persisting IP Address Manager Alerts" 
                            + " LoggedOnUserHandler.StreamReader.java ==>{0}",ex);
                    ex.printStackTrace();
                }
            }
            catch(Exception ex){
                logger.log(Level.WARNING,"Exception Occured while reading stream from Logged on Event"+ " in LoggedOnUserHandler.StreamReader.java ==>{0}",ex);
                ex.printStackTrace();
            }
            finally
            {
                 try
                 {
                     if(inputStreamReader!=null)
                     {
                        inputStreamReader.close();
                     } 
                     if(bufferedReader!=null)
                     {
                        bufferedReader.close();
                     }
                     if(inputStream!=null)
                     {
                        inputStream.close();
                     }		    	
                 } catch(Exception ex){

                     logger.log(Level.WARNING,"Exception occured while closing Stream"+" in LoggedOnUserHandler.StreamReader.java ==>{0} ",ex);
                     ex.printStackTrace();
                 }
            }
        }
        /**
         * Adds an [IP, "user [time]"] entry to the shared buffer. Except on server role 1, it also
         * adds an alert row to dataObj when neither the database nor this batch already holds one
         * for the same address, minute and user.
         */
        private void storeEventLogRulesInBuffer(String ipAddress,String userName,Long timeInLong,DataObject dataObj){
            try{
                if(ipAddress==null ||  userName == null || timeInLong == null){
                    logger.log(Level.WARNING,"Empty logged on user values found for IP Address {0} | User Name : {1} | Time Generated : {2}", new Object[] {ipAddress , userName , timeInLong} );
                    return;
                }
                Date currentDate = new Date(timeInLong);
                // Minute-resolution text in the OS locale; processLoggedOnUserOutputInProbe parses
                // this same pattern back, so the two must stay in step.
                DateFormat destFormatter = new SimpleDateFormat("dd MMM yy, hh:mm a",I18nUtil.getOSLocale());
                String timeGenerated = destFormatter.format(currentDate).trim();
                ArrayList<String> loggedOnData = new ArrayList<>();
                loggedOnData.add(ipAddress);
                loggedOnData.add(userName+" ["+timeGenerated+"]");
                logger.log(Level.WARNING, "loggedOnUserBuffer : {0} | loggedOnData : {1}", new Object[] {
                    loggedOnUserBuffer, loggedOnData}
                );
                // Needs loggedOnUserBuffer to exist; the parser only calls this method after a
                // non-zero TotalCount has created it.
                loggedOnUserBuffer.storeEvent(loggedOnData);
                // On server role 1 only the buffer entry is kept; processLoggedOnUserOutputInProbe
                // builds the same alert rows from properties of the shape this entry produces.
                if(NmsUtil.getServerRole() == 1) {
                    return;
                }
                logger.log(Level.INFO,"EndOfEvent :: IP Address : {1} | User Name : {0} | Time Generated : {2}", new Object[] {userName , ipAddress , timeGenerated});
                Row ipAddressAlert = new Row("IPAddressManagerAlerts");
                ipAddressAlert.set("ADDRINLONG" , Long.valueOf(NetUtilities.getAddrLong(ipAddress)));
                Date date = new Date(timeInLong);
                Calendar calendar=Calendar.getInstance();
                calendar.setTime(date);
                // Seconds and milliseconds are zeroed so the stored time equals the minute in the
                // formatted text, the same value the probe path gets by parsing that text.
                calendar.set(Calendar.SECOND , 0);
                calendar.set(Calendar.MILLISECOND , 0);
                timeInLong = calendar.getTimeInMillis(); 
                Timestamp timeStamp = new Timestamp(timeInLong);
                ipAddressAlert.set("LASTCHANGETIME" , timeStamp);
                ipAddressAlert.set("DESCRIPTION_I18NARGS" , "["+userName+"]");
                // The partly filled row is used to look up a matching alert both through
                // DataAccess.get and among rows already added to this run's batch; a new row is
                // added only when neither finds one.
                DataObject data = DataAccess.get("IPAddressManagerAlerts" , ipAddressAlert);
                Row tempRow = dataObj.getRow("IPAddressManagerAlerts" , ipAddressAlert);
                if(tempRow == null && (data==null||data.size("IPAddressManagerAlerts")<=0)){
                    ipAddressAlert.set("STATUS" , new Integer(6));
                    // The DNS name comes from SNMP system details when they are returned; a
                    // missing dns entry is stored as the text null.
                    Hashtable ipDetailsTable = new CommonUtil().getSNMPSystemDetails(ipAddress);
                    if(ipDetailsTable != null){
                        String dnsName = ipDetailsTable.get("dns")+"";
                        ipAddressAlert.set("DNSNAME",dnsName);
                    }
                    ipAddressAlert.set("TYPE" , new Integer(1));
                    ipAddressAlert.set("DESCRIPTION_I18NKEY" , "opu.ipam.userlogondetected");
                    dataObj.addRow(ipAddressAlert);
                }
            }
            catch(Exception ex){
                logger.log(Level.WARNING, "Exception occured while storeEventLogRulesInBuffer in LoggedOnUserHandler.java"
                        + " | Ex : {0}",ex);
            }
        }
    }
	
    /**
     * Reads the script's time text by fixed positions: characters 0-4 year, 4-6 month, 6-8 day,
     * then hour, minute and second in pairs up to 14, taken as local time in the JVM's default
     * zone. If the numbers at 22-25 and 26-29 are equal nothing is added; otherwise the second
     * one, in minutes, is added for a + at position 25 and subtracted for anything else, e.g. 000
     * and 330 with + add 19,800,000 ms. A parse failure logs and returns the current time.
     */
    private long getUTCTime(String format){
        try{
            int year = Integer.parseInt(format.substring(0,4));
            int month = Integer.parseInt(format.substring(4,6));
            int date = Integer.parseInt(format.substring(6,8));
            int hr = Integer.parseInt(format.substring(8,10));
            int min = Integer.parseInt(format.substring(10,12));
            int sec = Integer.parseInt(format.substring(12,14));
            long offset = Long.parseLong(format.substring(22,25));
            String sign = format.substring(25,26);
            long tzoffset =  Long.parseLong(format.substring(26,29));
            offset = (offset == tzoffset) ? 0 : (tzoffset * 60 * 1000);
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            // calendar.set leaves the millisecond field taken from getInstance, so the result
            // carries the current millisecond; the storing code zeroes it.
            calendar.set(year, month -1, date, hr, min, sec); //Month is zero based
            long toRet = calendar.getTimeInMillis();
            return sign.equals("+") ? toRet + offset : toRet - offset;
        }
        catch(Exception ex){
            logger.log(Level.WARNING,"Exception occured while getting UTC time in Logged On User Event parser - format :{0} in LoggedOnUserHandler.java || Exception :{1}"
                    ,new Object[]{format ,ex.toString()});
            ex.printStackTrace();
        }
        return System.currentTimeMillis();
    }
	
    /**
     * Thin view over the static loggedOnUserVector and loggedOnEvent. storeEvent needs the vector
     * created by the TotalCount line, and initiateReading must run before hasMoreEvents or
     * nextEvent.
     */
    private class LoggedOnUserBuffer{
        public LoggedOnUserBuffer(){
            
        }
        public void storeEvent( ArrayList loggedOnUserList ){
            loggedOnUserVector.add( loggedOnUserList );
        }

        public void initiateReading(){
            loggedOnEvent = loggedOnUserVector.iterator();
        }
		
        public int size(){
            return loggedOnUserVector.size();			
        }
        public boolean hasMoreEvents(){
            return loggedOnEvent.hasNext();
        }
        public ArrayList nextEvent(){
            return (ArrayList)loggedOnEvent.next();
        }
    }
	
    /**
     * Drains the buffer after one controller's run. A non-IP address is resolved first; valid
     * entries go into a Properties map on server role 1 (key "user [time]", value IP) or into
     * IPResources rows otherwise. Output is flushed after every 101 entries and once more for the
     * remainder.
     */
    private synchronized void processLoggedOnUserScriptOutput(){
        if(loggedOnUserBuffer == null){
            return;
        }
        try{
            loggedOnUserBuffer.initiateReading();
            int eventCount = 0;
            DataObject ipResDataObj = DataAccess.constructDataObject();
            Properties loggedOnUserProperties = new Properties();
            while(loggedOnUserBuffer.hasMoreEvents()){
               eventCount++;
               ArrayList loggedOnData = loggedOnUserBuffer.nextEvent();
               String ipAddress = (String)loggedOnData.get(0);
               String loggedOnUser = (String)loggedOnData.get(1);
               if(!CommonUtil.validateIP(ipAddress)) {
                   logger.log(Level.INFO, "Logged On User data Invalid IP Address found {0} in LoggedOnUserHandler.java" , ipAddress);
                   ipAddress = NetUtilities.getIP(ipAddress);
               }
               if(CommonUtil.validateIP(ipAddress)) {
                   if(NmsUtil.getServerRole() == 1) {
                       logger.log(Level.INFO, "Logged On User in data in central | loggedOnUser :: {0} - ipAddress :: {1}",
                               new Object[]{loggedOnUser, ipAddress});
                       // Keyed by the user and time text, so two entries with the same text keep
                       // only the later IP.
                       loggedOnUserProperties.setProperty(loggedOnUser, ipAddress);
                   } else {
                       addResourceRow( ipResDataObj, ipAddress, loggedOnUser);
                   }
               }
               // The counter counts every entry, valid or not, and resets after the 101st; e.g.
               // 250 entries give flushes at 101 and 202 and a final one of 48.
               if(eventCount>100)
               {
                   if(NmsUtil.getServerRole() == 1) {
                       logger.log(Level.WARNING, "Logged on User :: No.Of Logged on Records found in OpM Central :: {0}", loggedOnUserProperties.size());
                       // Sends the batch through ITOMEEDataTransfer with fixed arguments, then
                       // starts a new map so no entry is sent twice.
                       ITOMEEDataTransfer.getInstance().sendData("add" , loggedOnUserProperties , 1503, null);
                       loggedOnUserProperties = new Properties();
                   } else if(NmsUtil.getServerRole() != 1) {
                       // Hands the batch to IPResPersistQue and starts a new DataObject for the
                       // next batch.
                       IPResPersistQue.getInstance().addDataCheckQueSize(ipResDataObj);
                       ipResDataObj = DataAccess.constructDataObject();
                   }
                   eventCount =0;
               }
            }
            if(eventCount>0)
            {
                if(NmsUtil.getServerRole() == 1) {
                    logger.log(Level.WARNING, "Logged on User :: No.Of Logged on Records found in OpM Central :: {0}", loggedOnUserProperties.size());
                    ITOMEEDataTransfer.getInstance().sendData("add" , loggedOnUserProperties , 1503, null);
                } else if(NmsUtil.getServerRole() != 1) {
                    IPResPersistQue.getInstance().addDataCheckQueSize(ipResDataObj);
                }
            }
            logger.log(Level.WARNING, "Logged on User :: No.Of Logged on Records found in OpM Central :: {0}", loggedOnUserProperties.size());
        }
	catch(Exception ex){
            logger.log(Level.WARNING,"Exception occured while parsing/saving currently logged on user"+
                    " in LoggedOnUserHandler.java ==>{0} ",ex);
            ex.printStackTrace();
        }
    }
    /**
     * Records a logged-on user for an IP within the given batch: an IPResources row already in the
     * batch is updated, otherwise a new OpUtilsResources row and a linked IPResources row with
     * status USED are added. Only the batch is searched, not the database, and column 8 gets the
     * current time in both cases. Errors are printed and the batch is returned as it stands.
     */
    private DataObject addResourceRow(DataObject  dataObj ,String ipAddress , String loggedOnUser ) throws Exception {
        try{
            Row ipResRow = null;
            if(ipAddress!= null)
            {
                Criteria criteria = new Criteria(new Column("IPResources" , "IPADDRESS") , ipAddress.trim(), 0);
                ipResRow = dataObj.getRow("IPResources" , criteria);
                if(ipResRow == null)
                {
                    Row resRow = new Row("OpUtilsResources");
                    ipResRow = new Row("IPResources");
                    // The new IPResources row takes its RESOURCEID from the new OpUtilsResources
                    // row, which links the two.
                    ipResRow.set("RESOURCEID" , resRow.get("RESOURCEID"));
                    ipResRow.set("IPADDRESS" , ipAddress);
                    ipResRow.set("STATUS" , IPResourceUtil.USED);
                    ipResRow.set("LOGGED_ON_USER",loggedOnUser);
                    IPResourceUtil.fillAddrInLong(ipResRow);
                    Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
                    ipResRow.set(8 , timeStamp);
                    dataObj.addRow(resRow);
                    dataObj.addRow(ipResRow);
                }
                else
                {
                    ipResRow.set("LOGGED_ON_USER",loggedOnUser);
                    Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
                    ipResRow.set(8 , timeStamp);
                    dataObj.updateRow(ipResRow);
                }
            }
        }
	catch(Exception e){
            e.printStackTrace();
        }
        return dataObj;
    }
   private static Boolean isOpUtilsLoggedOnUserTaskAllowed =null;

    /**
     * On any role other than 1 returns true at once. On role 1 it reads
     * OpUtils.RunLoggedOnUserTaskInCentral once and caches it for the JVM's life; Boolean.valueOf
     * gives true only for "true" in any case, so a missing or other value, or an exception, yields
     * false.
     */
    public static boolean isOpUtilsLoggedOnUserTaskAllowedinCentral()
    {
        try
        {
            if (NmsUtil.getServerRole() != 1)
            {
                return true;
            }
            if(isOpUtilsLoggedOnUserTaskAllowed != null)
            {
                return isOpUtilsLoggedOnUserTaskAllowed;
            }
            String propValue = OthersPropertyUtil.getInstance().getOthersProperty("OpUtils.RunLoggedOnUserTaskInCentral");
            if(propValue!=null)
            {
                isOpUtilsLoggedOnUserTaskAllowed = Boolean.valueOf(propValue);
            }
            else
            {
                isOpUtilsLoggedOnUserTaskAllowed = false;
            }
        }
        catch(Exception ex)
        {
            isOpUtilsLoggedOnUserTaskAllowed = false;
            logger.log(Level.WARNING, "Exception occured in isOpUtilsLoggedOnUserTaskAllowedinCentral() in LoggedOnUserHandler.java || Exception : {0}",ex);
            ex.printStackTrace();
        }
        return isOpUtilsLoggedOnUserTaskAllowed;
    }

    /**
     * Takes properties of the shape built by processLoggedOnUserScriptOutput on role 1 ("user
     * [time]" to IP) and, on a non-Windows server whose role is not 1, rebuilds IPResources rows
     * and logon alerts from them. Resource rows go to IPResPersistQue in batches of 101, and new
     * alerts are added once at the end.
     */
    public void processLoggedOnUserOutputInProbe(Properties loggedOnUserProperties)
    {
        // The OS name is lowercased with the default locale and with Locale.ENGLISH, and a match
        // in either stops processing.
        if ((System.getProperty("os.name").toLowerCase().indexOf("windows") != -1) || (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("windows") != -1))
        {
            logger.log(Level.WARNING, "Logged on User :: We do not parse Central's Logged on user properties in windows Probe");
            return;
        }
        else if(NmsUtil.getServerRole() == 1)
        {
            return;
        }
        else if (loggedOnUserProperties != null && loggedOnUserProperties.size() > 0)
        {
            try
            {
                logger.log(Level.WARNING, "Logged on User properties from Central Server :: {0}", loggedOnUserProperties);
                logger.log(Level.WARNING, "Logged on User :: No.Of Logged on Records from Central Server :: {0}", loggedOnUserProperties.size());
                DataObject ipResDataObj = DataAccess.constructDataObject();
                Iterator itr = loggedOnUserProperties.keySet().iterator();
                DataObject dataObj = DataAccess.constructDataObject();

                int eventCount = 0;

                while (itr.hasNext())
                {
                    eventCount++;
                    String loggedOnUser = (String) itr.next();
                    String ipAddress = loggedOnUserProperties.getProperty(loggedOnUser);

                    if (CommonUtil.validateIP(ipAddress))
                    {
                        // The resource row is added before the bracket check, so an entry with no
                        // [time] part still updates IPResources but gets no alert.
                        addResourceRow(ipResDataObj, ipAddress, loggedOnUser);

                        Row ipAddressAlert = new Row("IPAddressManagerAlerts");

                        int startIndex = loggedOnUser.indexOf("[");

                        if(startIndex == -1)
                        {
                            continue;
                        }
                        // The key is split at the first [ and the last ], e.g. "alice [t]" gives
                        // user alice and time text t. A key with [ but no ] throws on the next
                        // substring and ends the whole loop through the outer catch.
                        String userName = loggedOnUser.substring(0, startIndex).trim();
                        int endIndex = loggedOnUser.lastIndexOf("]");
                        String timeGenerated = loggedOnUser.substring(startIndex + 1, endIndex);

                        ipAddressAlert.set("ADDRINLONG", Long.valueOf(NetUtilities.getAddrLong(ipAddress)));

                        // Same pattern and locale as storeEventLogRulesInBuffer; text that does
                        // not parse skips only this entry's alert.
                        DateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yy, hh:mm a", I18nUtil.getOSLocale());
                        Date date = null;

                        try
                        {
                            date = simpleDateFormat.parse(timeGenerated);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        if (date == null)
                        {
                            continue;
                        }
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        long timeInLong = calendar.getTimeInMillis();
                        Timestamp timeStamp = new Timestamp(timeInLong);

                        ipAddressAlert.set("LASTCHANGETIME", timeStamp);
                        ipAddressAlert.set("DESCRIPTION_I18NARGS", "[" + userName + "]");

                        DataObject data = DataAccess.get("IPAddressManagerAlerts", ipAddressAlert);
                        Row tempRow = dataObj.getRow("IPAddressManagerAlerts", ipAddressAlert);//NO I18N

                        // As in storeEventLogRulesInBuffer, a new alert is added only when neither
                        // the database nor this batch already has one for the same address, minute
                        // and user.
                        if(tempRow == null && (data == null || data.size("IPAddressManagerAlerts") <= 0))//NO I18N
                        {
                            ipAddressAlert.set("STATUS", new Integer(6));

                            Hashtable ipDetailsTable = new CommonUtil().getSNMPSystemDetails(ipAddress);

                            if (ipDetailsTable != null)
                            {
                                String dnsName = ipDetailsTable.get("dns") + "";

                                ipAddressAlert.set("DNSNAME", dnsName);
                            }

                            ipAddressAlert.set("TYPE", new Integer(1));
                            ipAddressAlert.set("DESCRIPTION_I18NKEY", "opu.ipam.userlogondetected");
                            dataObj.addRow(ipAddressAlert);
                        }
                    }

                    // Counts every key, valid or not, and flushes resource rows in batches of 101,
                    // as processLoggedOnUserScriptOutput does.
                    if (eventCount > 100)
                    {
                        IPResPersistQue.getInstance().addDataCheckQueSize(ipResDataObj);
                        ipResDataObj = DataAccess.constructDataObject();
                        eventCount = 0;
                    }
                }
                try
                {
                    if (eventCount > 0)
                    {
                        IPResPersistQue.getInstance().addDataCheckQueSize(ipResDataObj);
                    }
                    // Alerts are added only when the batch holds at least one.
                    if (dataObj != null && dataObj.size("IPAddressManagerAlerts") > 0)
                    {
                        DataAccess.add(dataObj);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            catch (Exception ex)
            {
                logger.log(Level.WARNING, "Exception occured in processLoggedOnUserOutputInProbe() in LoggedOnUserHandler.java || Exception : {0} ", ex);
                ex.printStackTrace();
            }
        }
        else
        {
            logger.log(Level.WARNING, "Logged on User Records not found in Central :: {0}", loggedOnUserProperties);
        }
    }

    private static boolean isConfigured = false;

    /**
     * Rewrites the IPAM_LOGGED_ON_USER schedule to follow LOU_TIME_INTERVAL, at most once per JVM:
     * the flag is set only after the schedule is found and both updates succeed.
     */
    public void changeLoUWorkflowTimeInterval() {
        try {
            if (isConfigured) {
                return;
            }
            logger.log(Level.INFO, "changeLoUWorkflowTimeInterval() called in OputilsService.java");
            SelectQuery selectquery = new SelectQueryImpl(new Table("Schedule"));
            // All Schedule rows are loaded, and the wanted one is picked in memory by
            // SCHEDULE_NAME.
            selectquery.addSelectColumn(new Column(null, "*"));
            DataObject schDataObject = DataAccess.get(selectquery);
            Criteria criteria = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), "IPAM_LOGGED_ON_USER", 0);
            Row schRow = schDataObject.getRow("Schedule",criteria); //NO I18N
            logger.log(Level.INFO, "changeLoUWorkflowTimeInterval() schRow :: {0}", schRow);
            if (schRow != null) {
                UpdateQuery updateQuery = new UpdateQueryImpl("OputilsScheduler");
                String timeIntervalStr = OthersPropertyUtil.getInstance().getOthersProperty("LOU_TIME_INTERVAL");
                Integer timeInterval = (IPAMAPIUtil.isNotNull(timeIntervalStr) && CommonUtil.isNumber(timeIntervalStr) ? Integer.parseInt(timeIntervalStr):1800);
                // Seconds become whole minutes by integer division: the 1800 default gives 30 and
                // the text "On 00 : 10, every 30 minutes(s)", 90 gives 1, and any value below 60
                // gives 0.
                timeInterval = timeInterval/60;
                String recurrenceDetails = "On 00 : 10, every "+ timeInterval + " minutes(s)";
                logger.log(Level.INFO, "changeLoUWorkflowTimeInterval() :: Recurrence :: {0}", recurrenceDetails);
                updateQuery.setUpdateColumn("RECURRENCE_DETAILS", recurrenceDetails); //NO I18N
                criteria = new Criteria(new Column("OputilsScheduler", "SCHEDULE_ID"), schRow.get("SCHEDULE_ID"), 0);
                updateQuery.setCriteria(criteria);
                DataAccess.update(updateQuery);

                updateQuery = new UpdateQueryImpl("Periodic");
                // Periodic.TIME_PERIOD receives the same minute count as the recurrence text.
                updateQuery.setUpdateColumn("TIME_PERIOD", timeInterval); //NO I18N
                criteria = new Criteria(new Column("Periodic", "SCHEDULE_ID"), schRow.get("SCHEDULE_ID"), 0);
                updateQuery.setCriteria(criteria);
                DataAccess.update(updateQuery);
                isConfigured = true;
            }
        } catch (Exception e) {
            logger.log(Level.FINE, "In updateRecurrenceDetails in OpUtilsService.java : {0}", new Object[] {e});
            e.printStackTrace();
        }
    }

    /**
     * Returns the distinct REMOTE_DOMAIN_CONTROLLER_NAME values for the domain in row order; on an
     * error, the names gathered so far are returned.
     */
    private List<String> getRemoteDomainControllers(Long adDomainId) {
        List<String> remoteDomainControllers = new ArrayList<>();
        try {
            Criteria criteria = new Criteria(new Column("ADRemoteDomainControllers","AD_ID"), adDomainId, 0);
            DataObject remoteDomainControllersDO = DataAccess.get("ADRemoteDomainControllers", criteria);
            if (remoteDomainControllersDO != null && remoteDomainControllersDO.size("ADRemoteDomainControllers") > 0) {
                Iterator rdcItr = remoteDomainControllersDO.getRows("ADRemoteDomainControllers");
                while (rdcItr.hasNext()) {
                    Row remoteDomainControllerRow = (Row) rdcItr.next();
                    String remoteDomainController = (String) remoteDomainControllerRow.get("REMOTE_DOMAIN_CONTROLLER_NAME");
                    if (!remoteDomainControllers.contains(remoteDomainController)) {
                        remoteDomainControllers.add(remoteDomainController);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.FINE, "Exception occurred while getting remote domain controllers for the domain : {0} in getRemoteDomainControllers() OpUtilsService.java : {1}", new Object[] {
                adDomainId,
                ex
            });
            ex.printStackTrace();
        }
        return remoteDomainControllers;
    }
}
