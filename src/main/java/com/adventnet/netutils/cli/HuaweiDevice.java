/*
 * Logs in to a Huawei device through CLIUtil, runs one command, and extracts MAC-to-IP pairs from
 * the returned ARP text into a caller-supplied table. The host and credential table must first be
 * set through the two-argument constructor or checkValidCliDevice, and each of these also logs the
 * host. processLoginInfo returns raw text, and the caller passes it to parsingArpInfo. The parser
 * accepts only 14-character hyphenated MAC tokens and strips "--More--" from an IP. errorMsg keeps
 * the last result key, and the DHCP methods throw UnsupportedOperationException.
 */
package com.adventnet.netutils.cli;

import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.ssh.SshException;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.netutils.fw.logging.NetUtilsLogManager;

import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class will fetch the data from the router by telnet or ssh.
 */
public class HuaweiDevice implements CLIRouter {

    /**
     * Host used to open and later close the CLI session.
     */
    private String remoteHost = null;

    /**
     * The caller's credential table, held by reference; it gains a HostName entry.
     */
    private Hashtable cliCredential = null;

    /**
     * Last message key from checkValidCliDevice or from a failed login; each such call overwrites
     * it.
     */
    private String errorMsg = null;

    /**
     * Host and credentials stay null until checkValidCliDevice is called.
     */
    public HuaweiDevice() {
    }

    /**
     * <code>setLoninCredential</code> method set the remoteHost and Credentials
     *
     * @param remoteHost <code>String</code> .
     * @param routerCredential <code>Hastable</code> .
     */
    private void setLoninCredential(String remoteHost, Hashtable routerCredential) {
        this.remoteHost = remoteHost;
        this.cliCredential = routerCredential;
        // Changes the caller's table in place; a null host or a null table throws
        // NullPointerException before the log line runs.
        cliCredential.put("HostName", remoteHost);
        getLogger().log(Level.WARNING, "HuaweiDevice :setLoninCredential() remoteHost-->{0} ", new Object[]{remoteHost});
    }

    /**
     * This method used to setHost and Credential
     *
     * @param remoteHost remote host
     * @param routerCredential credential
     */
    public HuaweiDevice(String remoteHost, Hashtable routerCredential) {
        this.setLoninCredential(remoteHost, routerCredential);
    }

    /**
     * <code>checkValidCliDevice</code> method check Valid CLi Device
     *
     * @param remoteHost <code>String</code> .
     * @param credTable <code>Hastable</code> .
     */
    public String checkValidCliDevice(String remoteHost, Hashtable credTable) {
        // Re-targets this instance at the given host and table, which later logins then use.
        this.setLoninCredential(remoteHost, credTable);
        CLIUtil cliutl = new CLIUtil();
        // The CLIUtil result is both stored and returned.
        errorMsg = cliutl.checkValidCliDevice(remoteHost, cliCredential);
        getLogger().log(Level.WARNING, "HuaweiDevice : checkValidCliDevice() errorMsg " + errorMsg);
        return errorMsg;
    }

    /**
     * <code>processLoginInfo</code> method login to the device and take the
     * data and return in the string format.
     *
     * @param arpCommand <code>String</code> .
     */
    public String processLoginInfo(String arpCommand) throws Exception {
        String arpData = null;
        CLIUtil cliutl = new CLIUtil();
        try {
            getLogger().log(Level.WARNING, "HuaweiDevice : processLoginInfo method called" + remoteHost);
            // A missing credential table or a null message ends up in the catch below.
            CLIMessage outMsg = cliutl.getCLIResult(cliCredential, arpCommand);
            arpData = outMsg.getData();
            getLogger().log(Level.WARNING, "HuaweiDevice :processLoginInfo($$$$$$$$$$$$$$$) <<<<<<<<remoteHost>>>>>>>----{0} ||||||||| ShowArpData----->{1}", new Object[]{remoteHost, arpData});
        } catch (Exception e) {
            // Maps the exception type to a message key in this order, with UNABLE_TO_HANDLE for
            // any other type.
            if (e instanceof LoginException) {
                errorMsg = "opu.router.LOGIN_FAILED_PASSWORD_INCORRECT";
                getLogger().log(Level.WARNING, "HuaweiDevice : LoginException occured while processLoginInfo($$$$$$$$$$$$$$$) ", e);
            } else if (e instanceof ConnectException) {
                errorMsg = "opu.router.UNABLE_TO_CONNECT";
                getLogger().log(Level.WARNING, "HuaweiDevice : ConnectException occured while processLoginInfo($$$$$$$$$$$$$$$) ", e);
            } else if (e instanceof SshException) {
                errorMsg = "opu.router.ENSURE_SSH_ENABLED";
                getLogger().log(Level.WARNING, "HuaweiDevice : SshException occured while processLoginInfo($$$$$$$$$$$$$$$) ", e);
            } else {
                // Only the unmatched case also prints the stack trace to standard error.
                e.printStackTrace();
                errorMsg = "opu.router.UNABLE_TO_HANDLE";
                getLogger().log(Level.WARNING, "HuaweiDevice : Exception occured while processLoginInfo($$$$$$$$$$$$$$$) ", e);
            }
            // Wraps the failure so the message key becomes the exception message and the original
            // is kept as its cause.
            throw new Exception(errorMsg, e);
        } finally {
            // Closes the session for remoteHost on both success and failure.
            cliutl.closeSession(remoteHost);
        }
        return arpData;
    }

    /**
     * <code>parsingArpInfo</code> method parsing the data.  and update it to the snmp hash table.
     *
     * @param hashSnmp <code>Hashtable</code> .
     * @param showArp <code>String</code> .
     *
     */
    public void parsingArpInfo(Hashtable hashSnmp, String showArp) {
        Hashtable newArpTable = new Hashtable();
        CommonRouterDevices cmRouter = new CommonRouterDevices();
        try {
            getLogger().log(Level.WARNING, "HuaweiDevice :parsingArpInfo() in telnet session enter hashSnmp size----->{0} |||||||| remoteHost--->{1} ||||||| aprdata################--> {2}", new Object[]{Integer.valueOf(hashSnmp.size()), remoteHost, showArp});
            // A null input gives zero lines and an empty table.
            String[] getString = showArp != null ? showArp.split("\n") : new String[0];
            String[] getLine;
            // level1 says an IP is still wanted on this line; level2 says the IP was found and a
            // MAC may follow it.
            int level1 = 1, level2 = 0;
            String getIP = " ";
            String getMac = " ";
            for (int i = 0; i < getString.length; i++) {
                // Runs of spaces give empty tokens, which fail both tests.
                getLine = getString[i].split(" ");
                for (int j = 0; j < getLine.length; j++) {
                    if (getLine[j].contains(".") && level1 == 1) {
                        level1 = 0;
                        level2 = 2;
                        getIP = getLine[j].trim();
                    } else if (getLine[j].contains("-") && level2 == 2 && getLine[j].trim().length() == 14) {
                        getMac = getLine[j].trim();
                    }
                }
                // The flags reset per line; getIP and getMac clear only once a pair is stored.
                level1 = 1;
                level2 = 0;
                if (getMac.contains("-") && getIP.contains(".")) {
                    getMac = CommonRouterDevices.getMacAddress(getMac);
                    if (getIP.contains("--More--")) {
                        getIP = getIP.replaceAll("--More--", "");
                    }
                    // Keyed by MAC, so a repeated MAC keeps the IP from its last line.
                    newArpTable.put(getMac, getIP);
                    getIP = " ";
                    getMac = " ";
                }
            }
            // Not reached when parsing throws, so such a failure leaves hashSnmp without this
            // update.
            cmRouter.updateArpInfo(newArpTable, hashSnmp);
            getLogger().log(Level.WARNING, "HuaweiDevice :hashtable size {0} ", new Object[]{Integer.valueOf(hashSnmp.size())});
        } catch (Exception e) {
            // The exception is logged and not rethrown, so the caller returns normally.
            getLogger().log(Level.WARNING, "HuaweiDevice :parsingArpInfo() get login info in telnet session excepiton {0}", e);
        }
    }
    private static Logger logger = null;

    /**
     * <code>log</code> method used to logging the details
     *
     * @param msg <code>String</code> .
     */
    private static void log(String msg) {
        getLogger().log(Level.INFO, msg);
    }

    /**
     * Creates the logger once and caches it in the static field used by all instances; the manager
     * instance is requested first and its return value is discarded.
     */
    private static Logger getLogger() {
        if (logger == null) {
            NetUtilsLogManager.getInstance();
            logger = NetUtilsLogManager.getNetUtilsLogger("framework_util");
        }
        return logger;
    }

    /**
     * The DHCP queries are not implemented for this device and always throw.
     */
    @Override
    public List getDHCPDetails() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List getdhcpScope() throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List getdhcpScopeLease() throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
