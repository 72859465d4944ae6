/*
 * Reads network data from a firewall over a CLI session and turns its text output into ARP and
 * DHCP structures. A constructor or checkValidCliDevice must run first, because it stores the host
 * and the credential table that every later CLIUtil call uses. processLoginInfo returns raw
 * command output, which parsingArpInfo then parses into MAC-to-IP pairs. getdhcpScope fetches the
 * saved XML-like config and walks its brace blocks through getSubConfig, getScopes and
 * getValueTrimmed. getdhcpScopeLease fetches the lease table for the fixed-column parser. Both
 * share errorMsg, which holds the message key of the last failure, and isNewCommand, which tells
 * the lease parser which output layout to expect.
 */
package com.adventnet.netutils.cli;

import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.ssh.SshException;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.logging.NetUtilsLogManager;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.NetUtilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaloAltoDevices implements CLIRouter {

    private String remoteHost = null;
    private String errorMsg = null;
    CLIMessage pagerOffMsg = new CLIMessage("set cli pager off");
    /**
     * Same Hashtable object the caller passed in, not a copy, so the "HostName" entry added by
     * setLoninCredential is visible to the caller as well.
     */
    private Hashtable cliCredential = null;
    private static Logger logger;
    /**
     * Set to true only by getdhcpScopeLease when it falls back to the second lease command, and
     * nothing here resets it. Once set, every later lease parse on this instance reads the expiry
     * from the end of the line.
     */
    private boolean isNewCommand = false;

    public PaloAltoDevices() {
    }

    /**
     * Stores the host and keeps a reference to the credential table, then writes the host into it
     * under "HostName" so CLIUtil can find the target from the table alone. A null table throws
     * NullPointerException at the put.
     */
    private void setLoninCredential(String remoteIP, Hashtable loginCred) {
        remoteHost = (String) remoteIP;
        cliCredential = loginCred;
        cliCredential.put("HostName", remoteHost);
        PaloAltoDevices.getLogger().log(Level.WARNING, "PaloAltoDevices :setLoninCredential() remoteHost-->{0} ", new Object[]{remoteIP});
    }

    /**
     * <p>
     * This constructor can be used get the device credentials and assigned it into other private variable
     * </p>
     * @param remoteIP
     * @param loginCred
     */
    public PaloAltoDevices(String remoteIP, Hashtable loginCred) {
        setLoninCredential(remoteIP, loginCred);
    }

    /**
     * <p>
     * This checkValidCliDevice() method can be used to validate the device as a valid Palo Alto device
     * </p>
     * @param remoteIP
     * @param credTable
     * @return errorMsg
     */
    @Override
    public String checkValidCliDevice(String remoteIP, Hashtable credTable) {
        // Rebinds this instance to the given host and credentials before validating, so later
        // fetches talk to this device. The message key from CLIUtil is stored in errorMsg and
        // returned unchanged.
        setLoninCredential(remoteIP, credTable);
        CLIUtil cliutl = new CLIUtil();
        errorMsg = cliutl.checkValidCliDevice(remoteIP, cliCredential);
        PaloAltoDevices.getLogger().log(Level.WARNING, "CiscoDevices : checkValidCliDevice() errorMsg " + errorMsg);
        return errorMsg;
    }

    @Override
    public String processLoginInfo(String arpCommand) throws Exception {
        // Runs the caller's command in one CLI session and returns its text. On failure the
        // exception type picks a message key (login, connect, SSH or generic), which is kept in
        // errorMsg.
        String arpData = null;
        CLIUtil cliutl = new CLIUtil();
        try {
            PaloAltoDevices.getLogger().log(Level.WARNING, "PaloAltoDevices : processLoginInfo() method called " + remoteHost);
            CLIMessage outMsg = cliutl.getCLIResult(cliCredential, arpCommand);
            arpData = outMsg.getData();
            PaloAltoDevices.getLogger().log(Level.WARNING, "PaloAltoDevices :  remoteHost>>>>>>>----{0} ||||||||| ShowArpData----->{1}", new Object[]{remoteHost, arpData});
        } catch (Exception e) {
            if (e instanceof LoginException) {
                errorMsg = "opu.router.LOGIN_FAILED_PASSWORD_INCORRECT";
                PaloAltoDevices.getLogger().log(Level.WARNING, "PaloAltoDevices : LoginException occured while processLoginInfo($$$$$$$$$$$$$$$) ", (Throwable) e);
            } else if (e instanceof ConnectException) {
                errorMsg = "opu.router.UNABLE_TO_CONNECT";
                PaloAltoDevices.getLogger().log(Level.WARNING, "PaloAltoDevices : ConnectException occured while processLoginInfo($$$$$$$$$$$$$$$) ", (Throwable) e);
            } else if (e instanceof SshException) {
                errorMsg = "opu.router.ENSURE_SSH_ENABLED";
                PaloAltoDevices.getLogger().log(Level.WARNING, "PaloAltoDevices : SshException occured while processLoginInfo($$$$$$$$$$$$$$$) ", (Throwable) e);
            } else {
                e.printStackTrace();
                errorMsg = "opu.router.UNABLE_TO_HANDLE";
                PaloAltoDevices.getLogger().log(Level.WARNING, "PaloAltoDevices : Exception occured while processLoginInfo($$$$$$$$$$$$$$$) ", (Throwable) e);
            }
            // The key becomes the message of the new exception and the original is attached as its
            // cause, so callers can read the key with getMessage().
            throw new Exception(errorMsg, e);
        } finally {
            // Runs on success and on failure alike, so the session for remoteHost is closed even
            // when the command throws.
            cliutl.closeSession(remoteHost);
        }
        return arpData;
    }

    //parsing the device data
    @Override
    public void parsingArpInfo(Hashtable hashSnmp, String showArp) {
        Hashtable newArpTable = new Hashtable();
        CommonRouterDevices cmRouter = new CommonRouterDevices();
        try {
            PaloAltoDevices.getLogger().log(Level.WARNING, "PaloAltoDevices :parsingArpInfo() in telnet session enter hashSnmp size----->{0} |||||||| remoteHost--->{1} ||||||| aprdata################--> {2}", new Object[]{hashSnmp.size(), remoteHost, showArp});
            String getString[] = new String[0];
            if (showArp != null) {
                getString = showArp.split("\n");
            }
            int level1 = 1, level2 = 0;
            String getIP = " ", getMac = " ";
            for (int i = 0; i < getString.length; i++) {
                String getLine[] = getString[i].split(" ");
                for (int j = 0; j < getLine.length; j++) {
                    String ipormac = getLine[j].trim();
                    if (ipormac.contains(".") && level1 == 1 && CommonUtil.validateIP(ipormac)) {
                        level1 = 0;
                        level2 = 2;
                        getIP = ipormac;
                    } else if (ipormac.contains(":") && level2 == 2 && CommonUtil.isMAC(ipormac)) {
                        getMac = ipormac;
                    }
                }
                level1 = 1;
                level2 = 0;
                if (getMac.contains(":") && getIP.contains(".")) {
                    newArpTable.put(getMac, getIP);
                    getIP = " ";
                    getMac = " ";
                }
            }
            // Merges the parsed pairs into the caller's hashSnmp. Any exception before this point
            // is only logged, so hashSnmp then stays unchanged.
            cmRouter.updateArpInfo(newArpTable, hashSnmp);
            PaloAltoDevices.getLogger().log(Level.INFO, "PaloAltoDevices :In parsingArpInfo() hashtable data-->{0} ", new Object[]{hashSnmp});
        } catch (Exception e) {
            PaloAltoDevices.getLogger().log(Level.WARNING, "PaloAltoDevices :parsingArpInfo() get login info in telnet session excepiton {0}", (Throwable) e);
        }
    }

    /**
     * Finds the first occurrence of tokenName, which should end in '{', and returns the text up to
     * the matching '}', excluding that brace. Depth starts at 1 and each nested brace pair adds
     * one level and then removes it. For "dhcp { a { x; } b; }" with token "dhcp {", the result is
     * " a { x; } b; ". Returns null when the token is absent or its braces never close.
     */
    private String getSubConfig(String xmlData, String tokenName) throws Exception {
        int tokenIndex = xmlData.indexOf(tokenName);
        int index = -1;
        if (tokenIndex != -1) {
            int level = 1;
            tokenIndex += tokenName.length();
            for (int i = tokenIndex; i < xmlData.length(); i++) {
                if (xmlData.charAt(i) == '{') {
                    level++;
                } else if (xmlData.charAt(i) == '}') {
                    level--;
                    if (level == 0) {
                        return xmlData.substring(tokenIndex, i);
                    } else {
                        index = i;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Expects the dhcp block and takes its "interface {" block. If that block is missing, xmlData
     * is null and the loop throws. Each pass takes the text from i up to and including the next
     * '{' as the name, fetches that entry's body, and advances i to the entry's closing brace; the
     * loop's i++ then steps past it. The name is reduced to its last word, so "\n  ethernet1/2 {"
     * becomes "ethernet1/2". The LinkedHashMap keeps the config order.
     */
    private LinkedHashMap<String, String> getScopes(String xmlData) throws Exception {
        LinkedHashMap<String, String> previousValue = new LinkedHashMap<String, String>();
        xmlData = this.getSubConfig(xmlData, "interface {");
        for (int i = 0; i < xmlData.length() && xmlData.indexOf('{', i) != -1; i++) {
            String interfaceName = xmlData.substring(i, xmlData.indexOf('{', i) + 1);
            // getSubConfig searches the whole block for this name text and uses its first match. A
            // null result makes the length call below throw.
            String interfaceData = this.getSubConfig(xmlData, interfaceName);
            i = i + interfaceName.length() + interfaceData.length();
            interfaceName = interfaceName.trim();
            interfaceName = interfaceName.replace("{", "");
            String[] txt = interfaceName.split(" ");
            interfaceName = txt[txt.length - 1];
            previousValue.put(interfaceName, interfaceData);
        }
        return previousValue;
    }

    private String getValueTrimmed(String content, String key) {
        int i = content.indexOf(key);
        if (i != -1) {
            int startIndex = i;
            int endIndex = content.indexOf(";", startIndex);
            return content.substring(startIndex + key.length(), endIndex).trim();
        }
        return null;
    }

    /**
     * To get the start range and end range of ip address
     */
    private String[] getStartandEndAddress(String ipString) {
        String[] addressList = new String[2];
        if (ipString.contains("-")) {
            addressList = ipString.split("-");
        } else if (ipString.contains("/")) {
            addressList = NetUtilities.getStartandEndIP(ipString.trim());
        } else {
            addressList = new String[]{ipString, ipString};
        }
        return addressList;
    }

    /**
     * Builds one Properties object per interface scope in the dhcp block. The objects also hold
     * Boolean, List and nested Properties values, so consumers must read them with get rather than
     * getProperty. Null or empty input returns an empty list.
     */
    private List getdhcpScopeList(String xmldata) {

        List<Properties> dhcpScopeList = new ArrayList<Properties>();
        try {
            if (IPAMAPIUtil.isNull(xmldata)) {
                return dhcpScopeList;
            }
            xmldata = this.getSubConfig(xmldata, "dhcp {");
            LinkedHashMap<String, String> scopes = this.getScopes(xmldata);
            if (scopes != null) {
                Set<String> keys = scopes.keySet();
                for (String k : keys) {
                    Properties properties = new Properties();
                    properties.put("Subnet_Name", k);
                    String interfaceinfo = scopes.get(k);
                    String gateway = this.getValueTrimmed(interfaceinfo, "gateway");
                    String subnetmask = this.getValueTrimmed(interfaceinfo, "subnet-mask");
                    // A scope is kept only when both gateway and subnet-mask are present, because
                    // the scope address is derived from them. Other scopes are logged and dropped.
                    if (subnetmask != null && gateway != null) {
                        String subnetAddress = NetUtilities.getSubnetAddress(gateway, subnetmask);//getting SubnetAddress from gateway and subnetMask
                        String probeIP = this.getValueTrimmed(interfaceinfo, "probe-ip");
                        String primary = this.getValueTrimmed(interfaceinfo, "primary");
                        String secondary = this.getValueTrimmed(interfaceinfo, "secondary");
                        String timeout = this.getValueTrimmed(interfaceinfo, "timeout");
                        String unlimited = this.getValueTrimmed(interfaceinfo, "unlimited");
                        String mode = this.getValueTrimmed(interfaceinfo, "mode");
                        String ippool = this.getValueTrimmed(interfaceinfo, "ip-pool");
                        properties.put("Gateway_Address", gateway);
                        properties.put("Scope_Address", subnetAddress);
                        properties.put("Subnet_Mask", subnetmask);
                        properties.put("Subnet_Comment", "");
                        if (probeIP != null && probeIP.equalsIgnoreCase("yes")) {
                            properties.put("Probe_IP", true);
                        } else {
                            properties.put("Probe_IP", false);
                        }
                        // The config value "auto" is reported as "enabled"; any other mode text is
                        // copied as it is.
                        if ("auto".equalsIgnoreCase(mode)) {
                            mode = "enabled";
                        }
                        // "unlimited" takes precedence over a timeout value; with neither key, no
                        // Lease_Duration entry is written.
                        if (unlimited != null) {
                            properties.put("Lease_Duration", "unlimited");
                        } else if (timeout != null) {
                            properties.put("Lease_Duration", timeout);
                        }
                        if (mode != null) {
                            properties.put("Subnet_State", mode);
                        }

                        // DNS_Info is written only when a primary server exists; a secondary
                        // without a primary is ignored.
                        if (primary != null) {
                            Properties dnsProperties = new Properties();
                            dnsProperties.put("primary_DNS", primary);
                            if (secondary != null) {
                                dnsProperties.put("secondary_DNS", secondary);
                            }
                            properties.put("DNS_Info", dnsProperties);
                        }
                        String[] ranges = ippool != null ? ippool.split(" ") : new String[0];
                        List rangeList = new ArrayList<Properties>();
                        for (String range : ranges) {
                            if (!range.equals("[") && !range.equals("]")) {
                                Properties rangeProperties = new Properties();
                                String[] addresses = this.getStartandEndAddress(range);
                                rangeProperties.put("Range_Start_Address", addresses[0].trim().replace("]", "").replace("[", "").replaceAll("[\\n\\t ]", ""));
                                rangeProperties.put("Range_End_Address", addresses[1].trim().replace("]", "").replace("[", "").replaceAll("[\\n\\t ]", ""));
                                rangeList.add(rangeProperties);
                            }
                            // This is inside the loop, so Range_List exists only when the pool
                            // gave at least one token. Repeating the put stores the same list
                            // object again.
                            properties.put("Range_List", rangeList);
                        }
                        dhcpScopeList.add(properties);
                    } else {
                        // Uses the field directly. getdhcpScope has already called getLogger()
                        // before this method runs, so the field is set here.
                        logger.log(Level.INFO, "getdhcpScopeList -->  skipped this due to null of subnet & mask.  gateway : " + gateway + ", subnetmask : " + subnetmask);
                    }
                }
                logger.log(Level.INFO, "getdhcpScopeList -->{0}", dhcpScopeList.toString());
            } else {
                dhcpScopeList = new ArrayList<Properties>();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            PaloAltoDevices.getLogger().log(Level.WARNING, "PaloAltoDevices :getdhcpScopeList() get login info in telnet session excepiton {0}", (Throwable) ex);
            // Checked and unchecked failures leave as RuntimeException. getdhcpScope calls this
            // method outside its try block, so the exception reaches its caller unmapped.
            throw new RuntimeException(ex);
        }
        return dhcpScopeList;
    }

    /**
     * Splits the lease output at each "interface: " and parses only chunks that contain " id:".
     * The result is a one-element list holding a map from interface name to its leased and
     * reserved lists. Any parsing exception is logged and yields an empty list, because the map is
     * added only after every chunk is parsed.
     */
    private List getdhcpScopeInformation(String inputData) {
        List dhcpClientList = new ArrayList();
        try {
            String[] interfaceList = new String[0];
            if (inputData != null) {
                interfaceList = inputData.split("interface: ");
            }
            HashMap<String, Properties> interfaceInfo = new HashMap();
            for (String interfaceinfo : interfaceList) {
                if (interfaceinfo.indexOf(" id:") != -1) {
                    Properties interfaceInformation = new Properties();
                    String getString[] = new String[0];
                    if (interfaceinfo != null) {
                        getString = interfaceinfo.split("\n");
                    }
                    // Drops the first character of the chunk and the character just before " id:",
                    // keeping only the text between them.
                    String interfaceName = interfaceinfo.substring(1, interfaceinfo.indexOf(" id:") - 1);//containing only interface name... ignoring remaining values.
                    interfaceInformation.setProperty("interface_Name", interfaceName);
                    List dhcpreservedList = new ArrayList();
                    List leasedList = new ArrayList();
                    for (int i = 0; i < getString.length; i++) {
                        String ipPatern = "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
                        String getLine = getString[i];
                        // Lines of 16 characters or fewer cannot hold the IP column. Pager
                        // "--More--" markers are removed before cutting columns so they do not
                        // shift the fixed offsets.
                        if (getLine.length() > 16) {
                            getLine = getLine.replaceAll("--More--", "");
                            String ip = getLine.substring(0, 16).trim();
                            Pattern pattern = Pattern.compile(ipPatern);
                            Matcher matcher = pattern.matcher(ip);
                            // Columns are fixed: 0–16 IP, 16–35 MAC, 35–68 hostname, and the first
                            // word from 68 on is the state. Lines whose first column is not a
                            // dotted IPv4 address are skipped. A line shorter than one of these
                            // offsets throws and empties the whole result.
                            if (matcher.find()) {
                                String mac = getLine.substring(16, 35).trim();
                                String hostname = getLine.substring(35, 68).trim();
                                String state = getLine.substring(68).split(" ")[0].trim();
                                // Any state that does not contain "reserved" is treated as a
                                // lease.
                                if (i < getString.length && state.indexOf("reserved") == -1) {
                                    String duration = getLine.substring(79).trim();
                                    String lease_time = null;
                                    // In the layout of the fallback command, the expiry is the
                                    // last 25 characters of the same line. In the other layout it
                                    // sits on the next line from column 11, so i is advanced to
                                    // keep that line from being parsed as an entry. A lease on the
                                    // final line of that layout runs past the array and empties
                                    // the result.
                                    if ((isNewCommand)) {
                                        int totellen = getLine.length();
                                        String time = getLine.substring((totellen - 25), totellen).trim();
                                        lease_time = time;
                                    } else {
                                        i = i + 1;
                                        getLine = getString[i];
                                        duration = duration + getLine.substring(0, 11);
                                        lease_time = getLine.substring(11).trim();
                                    }
                                    Properties leased = new Properties();
                                    leased.put("Client_Mac", mac);
                                    leased.put("Client_IP", ip);
                                    leased.put("Client_Name", hostname);
                                    leased.put("Client_Comment", state);
                                    leased.put("Client_Owner", "");

                                    // Expiry text is parsed with English day and month names in
                                    // the JVM's default time zone and stored as epoch milliseconds
                                    // in string form.
                                    DateFormat format = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.ENGLISH);
                                    Date date = format.parse(lease_time);
                                    long lease = date.getTime();

                                    leased.put("Lease_Expires", lease + "");
                                    leasedList.add(leased);
                                } else {
                                    Properties reserved = new Properties();
                                    reserved.put("Reserved_ip_Address", ip);
                                    reserved.put("Reserved_Mac_Address", mac);
                                    // Reservations also carry the address as a long, computed by
                                    // NetUtilities.
                                    reserved.put("Reserved_AddrInLong", NetUtilities.getAddrLong(ip));
                                    dhcpreservedList.add(reserved);
                                }
                            }
                        }
                    }
                    interfaceInformation.put("Leased_List", leasedList);
                    // Consumers read these key names, so their exact text must be kept.
                    interfaceInformation.put("Rerservation_List", dhcpreservedList);
                    interfaceInfo.put(interfaceName, interfaceInformation);
                }
            }
            dhcpClientList.add(interfaceInfo);
            PaloAltoDevices.getLogger().log(Level.INFO, "PaloAltoDevices :getdhcpScopeInformation() interfaceInfo {0}", interfaceInfo.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            PaloAltoDevices.getLogger().log(Level.WARNING, "PaloAltoDevices :getdhcpScopeInformation() get login info in telnet session excepiton {0}", (Throwable) ex);
        }
        return dhcpClientList;
    }

    @Override
    public List getdhcpScope() throws Exception {
        String dhcpScope = null;
        String command = "show config saved running-config.xml";
        try {
            PaloAltoDevices.getLogger().log(Level.WARNING, "PaloAltoDevices : getdhcpScope() method called " + remoteHost);
            CLIUtil cliutl = new CLIUtil();
            CLIMessage outMsg = cliutl.getCLIResult(cliCredential, command);
            dhcpScope = outMsg.getData();
        } catch (Exception e) {
            if (e instanceof LoginException) {
                errorMsg = "opu.router.LOGIN_FAILED_PASSWORD_INCORRECT";
                PaloAltoDevices.getLogger().log(Level.WARNING, "PaloAltoDevices : LoginException occured while processLoginInfo($$$$$$$$$$$$$$$) ", (Throwable) e);
            } else if (e instanceof ConnectException) {
                errorMsg = "opu.router.UNABLE_TO_CONNECT";
                PaloAltoDevices.getLogger().log(Level.WARNING, "PaloAltoDevices : ConnectException occured while processLoginInfo($$$$$$$$$$$$$$$) ", (Throwable) e);
            } else if (e instanceof SshException) {
                errorMsg = "opu.router.ENSURE_SSH_ENABLED";
                PaloAltoDevices.getLogger().log(Level.WARNING, "PaloAltoDevices : SshException occured while processLoginInfo($$$$$$$$$$$$$$$) ", (Throwable) e);
            } else {
                e.printStackTrace();
                errorMsg = "opu.router.UNABLE_TO_HANDLE";
                PaloAltoDevices.getLogger().log(Level.WARNING, "PaloAltoDevices : Exception occured while processLoginInfo($$$$$$$$$$$$$$$) ", (Throwable) e);
            }
            throw e;
        }
        return IPAMAPIUtil.isNotNull(dhcpScope) ? this.getdhcpScopeList(dhcpScope) : new ArrayList();
    }

    @Override
    public List getdhcpScopeLease() throws Exception {
        String dhcpScopeLease = null;
        String command = "show dhcp server lease all";
        try {
            PaloAltoDevices.getLogger().log(Level.WARNING, "PaloAltoDevices : getdhcpScopeLease() method called " + remoteHost);
            CLIUtil cliutl = new CLIUtil();
            CLIMessage outMsg = cliutl.getCLIResult(cliCredential, command);
            dhcpScopeLease = outMsg.getData();
            if (!dhcpScopeLease.contains("interface: ")) {
                PaloAltoDevices.getLogger().log(Level.WARNING, "PaloAltoDevices : getdhcpScopeLease(). No response for first command ");
                isNewCommand = true;
                command = "show dhcp server lease interface all";
                outMsg = cliutl.getCLIResult(cliCredential, command);
                dhcpScopeLease = outMsg.getData();
            }

        } catch (Exception e) {
            if (e instanceof LoginException) {
                errorMsg = "opu.router.LOGIN_FAILED_PASSWORD_INCORRECT";
                PaloAltoDevices.getLogger().log(Level.WARNING, "PaloAltoDevices : LoginException occured while processLoginInfo($$$$$$$$$$$$$$$) ", (Throwable) e);
            } else if (e instanceof ConnectException) {
                errorMsg = "opu.router.UNABLE_TO_CONNECT";
                PaloAltoDevices.getLogger().log(Level.WARNING, "PaloAltoDevices : ConnectException occured while processLoginInfo($$$$$$$$$$$$$$$) ", (Throwable) e);
            } else if (e instanceof SshException) {
                errorMsg = "opu.router.ENSURE_SSH_ENABLED";
                PaloAltoDevices.getLogger().log(Level.WARNING, "PaloAltoDevices : SshException occured while processLoginInfo($$$$$$$$$$$$$$$) ", (Throwable) e);
            } else {
                e.printStackTrace();
                errorMsg = "opu.router.UNABLE_TO_HANDLE";
                PaloAltoDevices.getLogger().log(Level.WARNING, "PaloAltoDevices : Exception occured while processLoginInfo($$$$$$$$$$$$$$$) ", (Throwable) e);
            }
            throw e;
        }
        return IPAMAPIUtil.isNotNull(dhcpScopeLease) ? this.getdhcpScopeInformation(dhcpScopeLease) : new ArrayList();
    }

    /**
     * Creates the shared static logger on first use, after making sure the log manager instance
     * exists. Later calls return the same logger.
     */
    private static java.util.logging.Logger getLogger() {
        if (logger == null) {
            NetUtilsLogManager.getInstance();
            logger = NetUtilsLogManager.getNetUtilsLogger("framework_util");
        }
        return logger;
    }

    @Override
    public List getDHCPDetails() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
