/*
 * Starts, feeds and stops browser-driven device terminals. A single service object keeps every
 * running NCMEmulator in a table, keyed by a random attribute that is also stored in the user's
 * HTTP session. initNCMTerminal checks a system property and the user's rights, picks the protocol
 * and gathers credentials. initTerminal then ties the terminal to the websocket session, allows
 * one live terminal per HTTP session and stops new ones once the shared pool reports five active
 * tasks, and runs the emulator on that pool. Later calls to processUserInput and exitTerminal must
 * present both the stored attribute and the web session id that initTerminal returned.
 */
package com.adventnet.ncm.terminal;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.deviceconfig.util.MessageBoard;
import com.adventnet.ncm.devicemgmt.devicetemplate.NCMDeviceVendorUtil;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.Row;
import com.calvodex.server.pns.PNSProvider;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;
import javax.websocket.Session;

import org.json.JSONArray;

public class NCMEmulatorService {
    private static final Logger LOGGER=Logger.getLogger(NCMEmulatorService.class.getName());
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static NCMEmulatorService instance=null;

    /**
     * Five core threads shared by all terminals; initTerminal compares their active count with
     * five to reject new sessions.
     */
    private static ScheduledThreadPoolExecutor emulator_scheduler = new ScheduledThreadPoolExecutor(5);
    /**
     * Maps each terminal session attribute to its emulator; exitTerminal removes entries.
     */
    private Hashtable<String,NCMEmulator> terminals = null;

    /**
     * HTTP session attribute name whose value is the key into the terminals table.
     */
    public static final String NCM_TERMINAL_SESSION_ATTRIBUTE =  "NCM_TERMINAL_SESSION_ATTRIBUTE";

    private NCMEmulatorService()
    {
        terminals=new Hashtable<>();
    }

    public static NCMEmulatorService getInstance(){
        if(instance==null){
            instance=new NCMEmulatorService();
        }

        return instance;
    }

    public String initNCMTerminal(Long userId, String userName, Long resourceId, String protocol, String wsId, String remoteAddress) throws Exception {
        // Terminals are refused only when the property is exactly "false"; a missing or different
        // value lets them run.
        boolean disableAutoSSH = (SystemProperties.getInstance().get("autoSSHTelnet")!=null && SystemProperties.getInstance().get("autoSSHTelnet").equals("false"));
        if(disableAutoSSH)
            throw new NCMException(NmsUtil.GetString("ncm.emulator.autoSSHTelnet.disabled"));
        Set userPermissions = ITOMAAAUtil.getPermissionsForUser(userId);
        // Allowed when the user is an admin, or when the user is a power user or holds
        // "ncmDevMgmtWrite" and the resource is not restricted for them; every other case throws.
        if(!NCMUserMgmtUtil.getInstance().isAdminServer(userId) && !((NCMUserMgmtUtil.getInstance().isPowerUser(userId) || userPermissions.contains("ncmDevMgmtWrite")) && !NCMUserMgmtUtil.getInstance().isResourceAccessRestricted(resourceId, userId))) {
            throw new NCMException(NmsUtil.GetString("ncm.ResourceNotAvailableForUser"));
        }
        // A null or blank protocol is replaced by the one getCLIProtocol reads for the resource,
        // SSH unless its display name mentions TELNET.
        if(protocol==null || "".equals(protocol.trim())){
            protocol = getCLIProtocol(resourceId);
        }
        String mgmtProtocol = DeviceMgmtUtils.getInstance().getMgmtProtocolName(resourceId);
        // Credentials exist only for TELNET or SSH management, so any other management protocol,
        // or none, is rejected.
        if(mgmtProtocol != null && (mgmtProtocol.equals("TELNET") || mgmtProtocol.equals("SSH"))){

            // The management protocol chooses which stored keys are read, and the session protocol
            // decides how many of them are read.
            Credentials credentials=getNCMCredentials(resourceId,mgmtProtocol,protocol);
            credentials.setProtocol(protocol);
            credentials.setResourceId(resourceId);
            credentials.setAppUserName(userName);
            return initTerminal(credentials, wsId, remoteAddress );
        }else{
            throw new NCMException(NmsUtil.GetString("ncm.CredentialsNotSetForTelnetSSH"));
        }

    }

    public String initTerminal(Credentials credentials, String wsId, String remoteAddress) throws Exception{
        Session session = PNSProvider.getSession(wsId);
        if(session==null){
            throw new NCMException(NmsUtil.GetString("ncm.emulator.currentSession.expired"));
        }
        HttpSession httpSession = (HttpSession)session.getUserProperties().get("httpSession");
        // If an earlier terminal of this HTTP session is still active the request fails; otherwise
        // the stale attribute is dropped so a new one can be issued.
        if(httpSession.getAttribute(NCM_TERMINAL_SESSION_ATTRIBUTE) != null){
            NCMEmulator emulator = terminals.get(httpSession.getAttribute(NCM_TERMINAL_SESSION_ATTRIBUTE));
            if(emulator!=null && emulator.isSessionActive()) {
                throw new NCMException(NmsUtil.GetString("ncm.emulator.session.alreadyInitiated"));
            }
            httpSession.removeAttribute(NCM_TERMINAL_SESSION_ATTRIBUTE);
        }
        // getActiveCount is approximate; with five emulators running, a sixth request is rejected
        // before any keys or table entries are created.
        if(emulator_scheduler.getActiveCount() >= 5){
            throw new NCMException(NmsUtil.GetString("ncm.emulator.maxSessions.reached"));
        }

        // Two separate random keys: the web session id goes back to the caller, and the attribute
        // lives in the HTTP session and keys the table.
        String terminalWebSessionId = ITOMSecurityUtil.getInstance().getSecureRandomKey();
        String terminalSessionAttr = ITOMSecurityUtil.getInstance().getSecureRandomKey();
        httpSession.setAttribute(NCM_TERMINAL_SESSION_ATTRIBUTE, terminalSessionAttr);
        LOGGER.info("credentials :: "+credentials);
        LOGGER.severe("remoteAddress :: "+remoteAddress);
        LOGGER.severe("wsId :: "+wsId);
        NCMEmulator terminal = new NCMEmulator(terminalWebSessionId, terminalSessionAttr, session, credentials);
        terminal.setRemoteAddress(remoteAddress);
        ImportUsersUtil.getInstance().userAudit(credentials.getAppUserName(),credentials.getAppUserName(), remoteAddress," ",credentials.getProtocol()+" "+MessageFormat.format(NmsUtil.GetString("ncm.useraudit.usertriedtologin"), new Object[]{credentials.getProtocol()+" session to "+credentials.getHostName() + " from "+remoteAddress}));
        // The emulator is registered before it is handed to the pool, so input and exit calls can
        // find it as soon as it runs.
        terminals.put(terminalSessionAttr, terminal);
        emulator_scheduler.execute(terminal);
        return terminalWebSessionId;
    }

    /**
     * Stops and unregisters the terminal only when the attribute is known and the web session id
     * matches; otherwise it throws.
     */
    public void exitTerminal(String termSessionAttr, String terminalWebSessionId) throws NCMException {
        if(termSessionAttr!=null && terminals.containsKey(termSessionAttr)){
            NCMEmulator terminal = terminals.get(termSessionAttr);
            if(terminal!=null && terminal.getWebSessionId().equals(terminalWebSessionId)){
                terminal.exitTerminal();
                terminals.remove(termSessionAttr);
                return;
            }
        }
        throw new NCMException("Terminal not found for the session");
    }

    /**
     * Passes the key array to the matched emulator and returns its current output stream, under
     * the same lookup rule as exitTerminal.
     */
    public String processUserInput(String termSessionAttr, String terminalWebSessionId, JSONArray keysArr) throws NCMException {
        if(termSessionAttr!=null && terminals.containsKey(termSessionAttr)){
            NCMEmulator terminal = terminals.get(termSessionAttr);
            if(terminal!=null && terminal.getWebSessionId().equals(terminalWebSessionId)){
                terminal.processUserInput(keysArr);
                return terminal.getEmulatorStream();
            }
        }
        throw new NCMException("Terminal not found for the session");
    }

    /**
     * Reads the login row, enable settings, IP address, credential values and device metadata for
     * the resource and copies them into a new Credentials.
     */
    private Credentials getNCMCredentials(Long resourceId, String mgmtProtocol, String protocol) throws Exception{
        Credentials credential = new Credentials();
        Row cliLoginParams=NCMServerUtil.getCLILoginParams(new Long(resourceId));
        String enableCommand=(String)cliLoginParams.get("ENABLECOMMAND");
        String commandSuffix=(String)cliLoginParams.get("COMMANDSUFFIX");
        String loginPrefix=(String)cliLoginParams.get("LOGINPREFIXCOMMAND");
        credential.setEnablePassword((String)cliLoginParams.get("ENABLECOMMAND"));
        credential.setCommandSuffix(commandSuffix);
        credential.setLoginPrefix(loginPrefix);

        HashMap enableCredentials=NCMServerUtil.getCLIEnableLoginParams(new Long(resourceId),mgmtProtocol);

        String[] enableKeyArr=null;
        String[] keyArr = null;
        // initNCMTerminal only calls this with TELNET or SSH, so one branch always fills both
        // arrays. TELNET over TELNET reads six keys, SSH over SSH reads four, and a mismatched
        // pair reads three.
        if("TELNET".equals(mgmtProtocol))
        {
            enableKeyArr=new String[]{"TELNET_EnableUserNamePrompt","TELNET_EnableUserName","TELNET_EnablePasswordPrompt","TELNET_EnablePassword","TELNET_EnablePrompt","TELNET_EnablePasswordType"};
            if(protocol.equals("TELNET"))
            {
                keyArr=new String[]{"TELNET_LoginName","TELNET_Password","TELNET_Prompt","TELNET_RemotePort","TELNET_LoginPrompt","TELNET_PasswordPrompt"};
            }
            else
            {
                keyArr=new String[]{"TELNET_LoginName","TELNET_Password","TELNET_Prompt"};
            }
        }
        else if("SSH".equals(mgmtProtocol))
        {
            enableKeyArr=new String[]{"SSH_EnableUserNamePrompt","SSH_EnableUserName","SSH_EnablePasswordPrompt","SSH_EnablePassword","SSH_EnablePrompt","SSH_EnablePasswordType"};
            if(protocol.equals("SSH"))
            {
                keyArr=new String[]{"SSH_LoginName","SSH_Password","SSH_Prompt","SSH_RemotePort"};
            }
            else
            {
                keyArr=new String[]{"SSH_LoginName","SSH_Password","SSH_Prompt"};
            }
        }

        credential.setHostName(MessageBoard.getInstance().getIpAddress(new Long(resourceId)));
        Long protocolId=NCMServerUtil.getProtocolId(mgmtProtocol);
        HashMap credentials=NCMCredentialUtil.getInstance().getNewCredentialValues(new Long(resourceId),protocolId,keyArr);
        // Fixed indexes: 0 login, 1 password, 2 prompt, 3 remote port, 4 login prompt, 5 password
        // prompt.
        credential.setLogin((String)credentials.get(keyArr[0]));
        credential.setPassword((String)credentials.get(keyArr[1]));
        credential.setPrompt((String)credentials.get(keyArr[2]));
        int arrSize=keyArr.length;
        // Example: SSH management with a TELNET session reads three keys, so the port becomes null
        // rather than the default "22".
        credential.setPort(arrSize>3?(String)credentials.get(keyArr[3]):null);
        if(arrSize>4)
        {
            credential.setLoginPrompt((String)credentials.get(keyArr[4]));
            credential.setPasswordPrompt((String)credentials.get(keyArr[5]));
        }

        credential.setEnableUserNamePrompt((String)enableCredentials.get(enableKeyArr[0]));
        credential.setEnableUserName((String)enableCredentials.get(enableKeyArr[1]));
        credential.setEnablePasswordPrompt((String)enableCredentials.get(enableKeyArr[2]));
        // Enable key indexes: 0 user-name prompt, 1 user name, 2 password prompt, 3 password, 4
        // enable prompt, 5 password type.
        credential.setEnablePassword((String)enableCredentials.get(enableKeyArr[3]));
        String enablePrompt = (String)enableCredentials.get(enableKeyArr[4]);
        // An empty or missing enable prompt leaves the field null.
        if(enablePrompt != null && !enablePrompt.equals("")) {
            credential.setEnablePrompt(enablePrompt);
        }

        String enablePasswordType = (String) enableCredentials.get(enableKeyArr[5]);
        enablePasswordType = enablePasswordType != null && !enablePasswordType.isEmpty() ? enablePasswordType : "enablePassword";
        credential.setEnablePasswordType(enablePasswordType);

        // enableCommand is copied only when the row holds a value.
        if(enableCommand != null)
            credential.setEnableCommand(enableCommand);

        credential.setVendorName(NCMDeviceVendorUtil.getVendorDisplayNameForResourceId(resourceId));
        credential.setPersonalityName(DeviceMgmtUtils.getInstance().getPersonalityNameForResource(resourceId));
        credential.setDeviceTemplateName(DeviceMgmtUtils.getInstance().getDeviceTemplateNameForResource(resourceId));
        if(credential.getPersonalityName()!=null && !credential.getPersonalityName().isEmpty())
            credential.setEol(DeviceMgmtUtils.getInstance().getEolForPersonality(credential.getPersonalityName()));
        return credential;
    }

    /**
     * Returns "SSH" unless the first row of the resource's protocol query has a display name
     * containing "TELNET".
     */
    private String getCLIProtocol(Long resourceId) throws Exception {
        String protocol = "SSH";
            SelectQuery sq = RESTApiQueryUtil.getInstance().getProtocolDetailsForResource(Long.valueOf(resourceId));
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;
            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sq, conn);
                if (ds.next()) {
                    String protocol1 = (String) ds.getValue("DISPLAYNAME");
                    if(protocol1.contains("TELNET")){
                        protocol = "TELNET";
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception is:", e);
            } finally {
                // Runs on success and failure so the data set and connection are released.
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
            return protocol;

    }
}
