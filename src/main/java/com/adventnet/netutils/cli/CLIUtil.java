/*
 * Opens, caches and reuses CLI sessions to network devices, runs commands on them and turns
 * connection failures into message keys. getCredentialProp turns a credential Hashtable into
 * connection Properties. getCLISession looks up or creates a session keyed by host name in the
 * static cliSessionMap. getCLIResult then sends a command using the prompt that getCLISession
 * stored back into the same Hashtable under exactPrompt. Sessions stay cached until closeSession
 * removes them by the same host key. getCLICredential builds the Hashtable from stored
 * credentials, and getCiscoSwitchMACAddressWithCLI chains these steps for one command.
 */
package com.adventnet.netutils.cli;

import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.ssh.SshException;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.me.opmanager.server.discovery.FillCredentialDetails;
import com.adventnet.me.opmanager.server.hostresource.CLITelnetHandler;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.netutils.fw.logging.NetUtilsLogManager;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CLIUtil {

    /**
     * Maps host name (the agentName property) to its open CLISession; being static, every CLIUtil
     * instance reads and reuses the same sessions.
     */
    private static HashMap cliSessionMap = new HashMap();
    private static Logger logger;

    /**
     * Protocol and port come from cliOption: cliOption 2 with no port gives Telnet on 23,
     * cliOption 3 gives SSH on 22, and a port entry overrides either. Properties rejects null
     * values, so a missing HostName, username, password or prompt throws NullPointerException
     * here.
     */
    private Properties getCredentialProp(Hashtable cliCredential) throws Exception {
        Integer cliOption = (Integer) cliCredential.get("cliOption");
        String protocol = "SSH";
        String port = "22";

        // cliOption 1 and 2 select Telnet, anything else uses SSH
        if (cliOption != null && (cliOption.equals(new Integer(1)) || cliOption.equals(new Integer(2)))) {
            protocol = "Telnet";
            port = "23";
        }
        port = cliCredential.get("port") != null ? String.valueOf(cliCredential.get("port")) : port;
        String timeout = "10";
        String timeOutFromProfile = (String) cliCredential.get("timeOut");
        // A missing timeout, or the literal text null in any case with spaces trimmed, keeps the
        // default of 10.
        if (timeOutFromProfile != null && !timeOutFromProfile.trim().equalsIgnoreCase("null")) {
            timeout = timeOutFromProfile;
        }
        Properties hostProp = new Properties();
        hostProp.setProperty("agentName", (String) cliCredential.get("HostName"));
        hostProp.setProperty("protocol", protocol);
        hostProp.setProperty("port", port);
        hostProp.setProperty("userName", (String) cliCredential.get("username"));
        hostProp.setProperty("passWord", (String) cliCredential.get("password"));
        hostProp.setProperty("prompt", (String) cliCredential.get("prompt"));
        hostProp.setProperty("cliTimeout", timeout);
        hostProp.setProperty("loginPrompt", ":");
        hostProp.setProperty("passwordPrompt", ":");
        hostProp.put("isSimulated", Boolean.FALSE);
        hostProp.put("isWINSimulated", Boolean.FALSE);
        return hostProp;
    }

    /**
     * Returns the cached session for the host if there is one, otherwise connects and caches a new
     * one. On either path it stores the prompt derived from the session's initial message in
     * cliCredential under exactPrompt, which the two-argument getCLIResult reads.
     */
    public CLISession getCLISession(Hashtable cliCredential) throws Exception {
        Properties deviceDetails = getCredentialProp(cliCredential);   
        String deviceKey = deviceDetails.getProperty("agentName");

        getLogger().log(Level.WARNING, " : getCLISession method called for device- " + deviceKey);

        CLISession cliSession = null;
        if (cliSessionMap.containsKey(deviceKey)) {
            // If reading the cached session throws, the error is logged and a fresh connection is
            // made. The new session then replaces the cached one under the same key.
            try {
                cliSession = (CLISession) cliSessionMap.get(deviceKey);
                cliCredential.put("exactPrompt", CLITelnetHandler.getInstance().getExactPrompt(cliSession.getInitialMessage()));
                return cliSession;
            } catch (Exception ex) {
                 ex.printStackTrace();
                getLogger().log(Level.WARNING, " : getCLISession  Exception in existing session  "+ex);
            }
        }

        getLogger().log(Level.WARNING, " : getCLISession  Existing session not available.  going to new connection for " + deviceKey);

        CLITelnetHandler cliHandler = CLITelnetHandler.getInstance();
        cliSession = cliHandler.getSession(deviceDetails);
        String loginMsg = cliSession.getInitialMessage();
        String exactPrmt = cliHandler.getExactPrompt(loginMsg);
        cliCredential.put("exactPrompt", exactPrmt);
 
        // automatic answers to paging and confirmation prompts
        Properties prop = new Properties();
        prop.setProperty("--More--", " ");
        prop.setProperty("---- More ----", " ");
        prop.setProperty(" --More-- ", " ");
        prop.setProperty("<--- More --->", " ");
        prop.setProperty(" ", " ");
        prop.setProperty("-- MORE --", " ");
        prop.setProperty("--- more ---", " ");
        prop.setProperty("---(more)---", " ");
        prop.setProperty("----More", " ");
        prop.setProperty("---MORE---", " ");
        prop.setProperty("y/n", "y\r\n");
        prop.setProperty("yes/no", "yes\n");
        prop.setProperty("yes,no", "yes\n");
        prop.setProperty("All", "a");
        prop.setProperty("enter key", "\n");
        prop.setProperty("Y/N", "Y\n");
        prop.setProperty("ontinue", "\n");
        prop.setProperty("one", "\n");
        prop.setProperty("Number of failed attempts since last successful login: 0", " ");
        prop.setProperty("lines ", " ");
        prop.setProperty("\n", " ");
        // The action table is set before caching, so a reused session keeps the same automatic
        // replies.
        cliSession.setCLIPromptAction(prop);

        // The session is cached only after a successful connect; a connect failure propagates and
        // leaves the map unchanged.
        cliSessionMap.put(deviceKey, cliSession);
        return cliSession;
    }

    /**
     * Runs a command on a session the caller already holds, with a fixed timeout of 10000 ms.
     */
    public CLIMessage getCLIResult(CLISession cliSession, String command, String exactPrmt) throws Exception {

        CLITelnetHandler cliHandler = CLITelnetHandler.getInstance();
        return cliHandler.executeCmd(cliSession, command, false, false, exactPrmt, 10000);
    }

    /**
     * Gets or opens the session first, so exactPrompt has been filled in before the next line
     * reads it.
     */
    public CLIMessage getCLIResult(Hashtable cliCredential, String command) throws Exception {
        
        CLISession cliSession = getCLISession(cliCredential);
        CLITelnetHandler cliHandler = CLITelnetHandler.getInstance();
        return cliHandler.executeCmd(cliSession, command, false, false, (String) cliCredential.get("exactPrompt"), 10000);
    }

     /**
      * Same as the three-argument form, but the caller chooses the timeout in milliseconds.
      */
     public CLIMessage getCLIResult(CLISession cliSession, String command, String exactPrmt, int millisecondTimeOut) throws Exception {
        
        CLITelnetHandler cliHandler = CLITelnetHandler.getInstance();
        return cliHandler.executeCmd(cliSession, command, false, false, exactPrmt, millisecondTimeOut);
    }
    /**
     * Returns null when a session can be opened, otherwise a message key chosen by the exception
     * type. Calls on one instance run one at a time. A successful check leaves the session open in
     * the cache and writes remoteHost into cliCredential as HostName.
     */
    public synchronized String checkValidCliDevice(String remoteHost, Hashtable cliCredential) {
         String errorMsg = null;
        cliCredential.put("HostName", remoteHost);
        String deviceType = (String) cliCredential.get("deviceType");
        CLISession cliSession = null;
        try {
            getLogger().log(Level.WARNING, deviceType + " : CLIUtil.checkValidCliDevice() method called. remoteHost - " + remoteHost);
            // check for cli session
            cliSession = getCLISession(cliCredential);
        } catch (Exception e) {
            getLogger().log(Level.WARNING, deviceType + " : checking valid device checkValidCliDevice", e);
            // Any other failure maps to the unable-to-handle key, including a NullPointerException
            // from a missing credential field.
            if (e instanceof LoginException) {
                errorMsg = "opu.router.LOGIN_FAILED_PASSWORD_INCORRECT";
                getLogger().log(Level.WARNING, deviceType + " : LoginException occured while processLoginInfo($$$$$$$$$$$$$$$) ", e);
            } else if (e instanceof ConnectException) {
                errorMsg = "opu.router.UNABLE_TO_CONNECT";
                getLogger().log(Level.WARNING, deviceType + " : ConnectException occured while processLoginInfo($$$$$$$$$$$$$$$) ", e);
            } else if (e instanceof SshException) {
                errorMsg = "opu.router.ENSURE_SSH_ENABLED";
                getLogger().log(Level.WARNING, deviceType + " : SshException occured while processLoginInfo($$$$$$$$$$$$$$$) ", e);
            } else {
                e.printStackTrace();
                errorMsg = "opu.router.UNABLE_TO_HANDLE";
                getLogger().log(Level.WARNING, deviceType + " : Exception occured while processLoginInfo($$$$$$$$$$$$$$$) ", e);
            }
        }
        return errorMsg;
    }

    /**
     * Looks up the framework_util logger on first use and keeps it in the static field.
     */
    private static Logger getLogger() {
        if (logger == null) {
            NetUtilsLogManager.getInstance();
            logger = NetUtilsLogManager.getNetUtilsLogger("framework_util");
        }
        return logger;
    }

    /**
     * Removes the entry before closing, so a session whose close throws is not handed out again.
     * An unknown key does nothing.
     */
    public void closeSession(String key) {
        try {
            if (cliSessionMap.containsKey(key)) {
                CLISession cliSession = (CLISession) cliSessionMap.get(key);
                cliSessionMap.remove(key);
                if (cliSession != null) {
                    getLogger().log(Level.WARNING, " Existing session is closed for device " + key);
                    cliSession.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            getLogger().log(Level.WARNING, " : Exception occured  in closeSession  ", ex);
        }
    }

    /**
     * Builds a credential Hashtable from the stored common credential (user name and password) and
     * its Linux prompt details (prompt and timeout). cliOption 3 selects SSH, and with no port
     * entry getCredentialProp uses 22. If either record is missing or any lookup throws, the table
     * comes back empty. deviceType is never set here.
     */
    public Hashtable getCLICredential(String credName, String device) {
        Hashtable credentialTable = new Hashtable<>();
        try {
            DataObject comDO = CredentialsUtil.getInstance().getCommonCredentialDO(credName);
            if (comDO != null) {
                Row cliRow = comDO.getRow("CommonCredential");
                String userName = cliRow.get("USERNAME").toString();
                String password = cliRow.get("PASSWORD").toString();
                DataObject linuxDO = new FillCredentialDetails().getLinDO(credName);
                if (linuxDO != null) {
                    cliRow = linuxDO.getRow("LinuxPromptDetails");
                    String prompt = cliRow.get("PROMPT").toString();
                    String timeOut = cliRow.get("TIMEOUT").toString();
                    credentialTable.put("cliOption", 3);
                    credentialTable.put("HostName", device);
                    credentialTable.put("username", userName);
                    credentialTable.put("password", password);
                    credentialTable.put("prompt", prompt);
                    credentialTable.put("timeOut", timeOut);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            getLogger().log(Level.WARNING, "Exception in getCLICredential method " + ex);
        }
        return credentialTable;
    }

    /**
     * Opens or reuses a session, runs show mac address-table and returns the raw output, or null
     * on any failure. timeOut is read as seconds, so "10" becomes 10000 ms; a missing or
     * non-numeric value throws inside the try and yields null. The finally block always closes and
     * uncaches the session, so one cached earlier by checkValidCliDevice for the same host is
     * closed too.
     */
    public String getCiscoSwitchMACAddressWithCLI(Hashtable cliCredential) throws Exception {
        CLISession session = null;
        // Concatenation gives the text null when HostName is absent, and this string is also the
        // key that closeSession uses.
        String device = "" + cliCredential.get("HostName");
        getLogger().log(Level.WARNING, "getCiscoSwitchMACAddressWithCLI method called for device "+device );
        try {
            session = getCLISession(cliCredential);
            if (session == null) {
                return null;
            }
            getLogger().log(Level.WARNING, "getCiscoSwitchMACAddressWithCLI cli session crated successfully for device " + device);
            CLITelnetHandler cliHandler = CLITelnetHandler.getInstance();
            String loginMsg = session.getInitialMessage();
            getLogger().log(Level.INFO, "getCiscoSwitchMACAddressWithCLI loginMsg " + loginMsg + " for device " + device);
            // Recomputes the prompt from the session's initial message, the same computation
            // getCLISession performs, instead of reading it from cliCredential.
            String exactPrmt = cliHandler.getExactPrompt(loginMsg);
            getLogger().log(Level.WARNING, "getCiscoSwitchMACAddressWithCLI exactPrmt > " + exactPrmt + " for device " + device);
            String command = "show mac address-table";
            CLIMessage outMsg = getCLIResult(session, command, exactPrmt, Integer.parseInt((String) cliCredential.get("timeOut")) * 1000);
            String macData = outMsg.getData();
            getLogger().log(Level.WARNING, "getCiscoSwitchMACAddressWithCLI device : "+device+" show mac address output macData " + macData);
            return macData;
        } catch (Exception ex) {
            ex.printStackTrace();
            getLogger().log(Level.WARNING, "getCiscoSwitchMACAddressWithCLI Exception of  device : "+device +" Exception:: " + ex);
            return null;
        }
        finally{
            closeSession(device);
        }
    }
}
