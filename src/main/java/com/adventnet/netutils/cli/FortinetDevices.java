/*
 * Logs in to a firewall through CLIUtil, runs CLI commands on it and turns the text output into
 * ARP and DHCP data. The device host and credential table must be set first, through the
 * two-argument constructor or checkValidCliDevice, because every command method reads the
 * remoteHost and cliCredential fields. processLoginInfo returns raw command output, which
 * parsingArpInfo turns into a MAC-to-IP table and passes to CommonRouterDevices.updateArpInfo.
 * getDHCPDetails runs four commands in one session, splits the DHCP server configuration into one
 * block per "default-gateway" and builds one Properties per block, with its range, reserved
 * addresses and leases. Failures are recorded in errorMsg as message keys, not as display text.
 */
package com.adventnet.netutils.cli;

import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.CLISession;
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
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Each instance holds one device's host, credentials and last error, so it should not be shared
 * between devices.
 */
public class FortinetDevices implements CLIRouter {
    /**
     * Created lazily by getLogger and shared by all instances.
     */
    private static Logger logger;
    private String remoteHost = null;
    /**
     * The caller's own table, not a copy; setLoninCredential adds the HostName entry to it.
     */
    private Hashtable cliCredential = null;
    /**
     * A message key such as "opu.router.UNABLE_TO_CONNECT", set by the last failing call and
     * returned by checkValidCliDevice.
     */
    private String errorMsg = null;
    
    public FortinetDevices() {
    }
    
    public FortinetDevices(String deviceName, Hashtable credentialTab) {
        setLoninCredential(deviceName, credentialTab);
    }
    
    /**
     * Mutates the passed table. Because Hashtable rejects null keys and values, a null
     * routerCredential or null remoteHost throws NullPointerException here.
     */
    private void setLoninCredential(String remoteHost, Hashtable routerCredential) {
        this.remoteHost = remoteHost;
        this.cliCredential = routerCredential;
        cliCredential.put("HostName", remoteHost);
        getLogger().log(Level.WARNING, "FortinetDevices :setLoninCredential() remoteHost-->{0}", new Object[]{remoteHost});
    }
    
    @Override
    public String processLoginInfo(String arpcommand) throws Exception {
        String arpData = null;
        CLIUtil cliutl = new CLIUtil();
        try {
            getLogger().log(Level.WARNING, "FortinetDevices : processLoginInfo method called for  device " + remoteHost);
            CLIMessage outMsg = cliutl.getCLIResult(cliCredential, arpcommand);
            arpData = outMsg.getData();
            getLogger().log(Level.WARNING, "FortinetDevices :  remoteHost>>>>>>>----{0} ||||||||| ShowArpData----->{1}", new Object[]{remoteHost, arpData});
        } catch (Exception e) {
            // The key is chosen by exception type, with UNABLE_TO_HANDLE as the fallback for
            // anything else.
            if (e instanceof LoginException) {
                errorMsg = "opu.router.LOGIN_FAILED_PASSWORD_INCORRECT";
                getLogger().log(Level.WARNING, "FortinetDevices : LoginException occured while processLoginInfo($$$$$$$$$$$$$$$) {0}", e);
            } else if (e instanceof ConnectException) {
                errorMsg = "opu.router.UNABLE_TO_CONNECT";
                getLogger().log(Level.WARNING, "FortinetDevices : ConnectException occured while processLoginInfo($$$$$$$$$$$$$$$) {0}", e);
            } else if (e instanceof SshException) {
                errorMsg = "opu.router.ENSURE_SSH_ENABLED";
                getLogger().log(Level.WARNING, "FortinetDevices : SshException occured while processLoginInfo($$$$$$$$$$$$$$$) {0}", e);
            } else {
                e.printStackTrace();
                errorMsg = "opu.router.UNABLE_TO_HANDLE";
                getLogger().log(Level.WARNING, "FortinetDevices : Exception occured while processLoginInfo($$$$$$$$$$$$$$$) {0}", e);
            }
            throw new Exception(errorMsg, e);
        } finally {
            // Runs on success and on failure, and closes by host name rather than by a session
            // object.
            cliutl.closeSession(remoteHost);
        }
        return arpData;
    }
    
    @Override
    public void parsingArpInfo(Hashtable snmpHash, String showArp) {
        Hashtable newArpTable = new Hashtable();
        CommonRouterDevices cmRouter = new CommonRouterDevices();
        try {
            getLogger().log(Level.WARNING, "FortinetDevices :parsingArpInfo() in telnet session enter hashSnmp size----->{0} |||||||| remoteHost--->{1} ||||||| aprdata################--> {2}", new Object[]{snmpHash.size(), remoteHost, showArp});
            // A null input becomes an empty array, so updateArpInfo still runs, with an empty
            // table.
            String getString[] = (showArp == null) ? new String[0] : showArp.split("\n");
            boolean level1 =true;
            int level2=0;
            String getIP=" ";
            String getMac=" ";
            for (int i = 0; i < getString.length; i++) {
                // Splitting on single spaces gives empty tokens for runs of spaces; they match
                // neither test and are ignored.
                String getLine[] = getString[i].split(" ");
                for (int j = 0; j < getLine.length; j++) {
                    // Only the first token containing a dot on a line is taken as the IP, and that
                    // token is not checked further.
                    if(getLine[j].contains(".") && level1==true){
                        level1=false; 
                        level2=2;
                        getIP=getLine[j].trim();
                    }else if(getLine[j].contains(":") && level2==2 && getLine[j].trim().length() >10 && Pattern.matches("^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$", getLine[j])){
                        getMac=getLine[j].trim();
                    }
                }
                // The flags are reset per line, so an IP and a MAC are never paired across lines.
                // A line with an IP but no MAC leaves getIP set, but the next line's IP overwrites
                // it.
                level1=true; 
                level2=0;
                if(getMac.contains(":") && getIP.contains(".")){
                    if(getIP.contains("--More--"))
                    getIP=getIP.replaceAll("--More--", "");
                    // If a MAC appears more than once, the later line's IP replaces the earlier
                    // one.
                    newArpTable.put(getMac,getIP);
                    getIP=" ";getMac=" ";
                }
            }
            
            cmRouter.updateArpInfo(newArpTable, snmpHash);
            getLogger().log(Level.WARNING, "FortinetDevices :hashtable size {0} ", snmpHash.size());
        } catch (Exception e) {
            getLogger().log(Level.WARNING, "FortinetDevices :parsingArpInfo() get login info in telnet session excepiton {0}", e);
        }
    }
    
    @Override
    public String checkValidCliDevice(String remoteHost, Hashtable credTable) {
        setLoninCredential(remoteHost, credTable);
        CLIUtil cliutl = new CLIUtil();
        this.errorMsg = cliutl.checkValidCliDevice(remoteHost, cliCredential);
        getLogger().log(Level.WARNING, "CiscoDevices : checkValidCliDevice() errorMsg " + errorMsg);
        return this.errorMsg;
    }
    
    @Override
    public List getdhcpScope() throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Override
    public List getdhcpScopeLease() throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * Opens one session and runs status, DHCP server config, lease list and ARP commands in that
     * order, storing each output under its own key. It returns null if no session could be opened.
     * On an exception it sets errorMsg and returns the map as filled so far, possibly empty,
     * without rethrowing.
     */
    private HashMap<String, String> getdhcpDetails() throws Exception {
        HashMap<String, String> dhcpDetails = new HashMap();
        CLISession cliSession = null;
        String command1 = "get system status";
        String command2 = "show system dhcp server";
        String command3 = "execute dhcp lease-list";
        String command4 = "get system arp";
        CLIUtil cliutl = new CLIUtil();
        try {
            cliSession = cliutl.getCLISession(cliCredential);
            if (cliSession == null) {
                getLogger().log(Level.WARNING, "FortinetDevices : getdhcpDetails() Connection Failed ");
                return null;
            }
            // The prompt each command waits for comes from the credential table's "exactPrompt"
            // entry.
            String cliPrompt = (String) cliCredential.get("exactPrompt");
            CLIMessage response = cliutl.getCLIResult(cliSession, command1, cliPrompt);
            dhcpDetails.put("systemDetails", response.getData());
            response = cliutl.getCLIResult(cliSession, command2, cliPrompt);
            dhcpDetails.put("scopeList", response.getData());
            response = cliutl.getCLIResult(cliSession, command3, cliPrompt);
            dhcpDetails.put("scopeDetails", response.getData());
            response = cliutl.getCLIResult(cliSession, command4, cliPrompt);
            dhcpDetails.put("arpData", response.getData());
            getLogger().log(Level.INFO, "FortinetDevices : dhcpDetails occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", dhcpDetails);
        } catch (Exception e) {
            if (e instanceof LoginException) {
                this.errorMsg = "opu.router.LOGIN_FAILED_PASSWORD_INCORRECT";
                getLogger().log(Level.WARNING, "FortinetDevices : LoginException occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", e);
            } else if (e instanceof ConnectException) {
                this.errorMsg = "opu.router.UNABLE_TO_CONNECT";
                getLogger().log(Level.WARNING, "FortinetDevices : ConnectException occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", e);
            } else if (e instanceof SshException) {
                this.errorMsg = "opu.router.ENSURE_SSH_ENABLED";
                getLogger().log(Level.WARNING, "FortinetDevices : SshException occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", e);
            } else {
                e.printStackTrace();
                this.errorMsg = "opu.router.UNABLE_TO_HANDLE";
                getLogger().log(Level.WARNING, "FortinetDevices : Exception occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", e);
            }
        } finally {
            // Closed only if a session was opened, and then by host name.
            if (cliSession != null) {
                cliutl.closeSession(this.remoteHost);
            }
        }
        return dhcpDetails;
    }
    
    @Override
    public List getDHCPDetails() {
        List<Properties> dhcpProps = new ArrayList<>();
        try {
            HashMap<String, String> data = getdhcpDetails();
            String systemDetails = data.get("systemDetails");
            // getSystemDetails splits this text, so a null status output ends in the catch block
            // with no scopes returned.
            getSystemDetails(systemDetails);
            String dhcpDetails = data.get("scopeList");
            String dhcpScopeDetails = data.get("scopeDetails");
            if (IPAMAPIUtil.isNotNull(dhcpDetails)) {
                // Pager markers are removed before the configuration is cut into blocks, so that
                // keywords are not split by them.
                dhcpDetails = dhcpDetails.replace("--More-- ", "");
                String getString[] = (dhcpDetails == null) ? new String[0] : dhcpDetails.split("\n");
                List interfaceList = getAllScopeDetails(dhcpDetails);
                for (int i = 0; i < interfaceList.size(); i++) {
                    String interfaceName = null;
                    String subnetmask = null;
                    String subnetAddress = null;
                    String gateway = null;
                    Properties dhcpScope = new Properties();
                    String interfaceDetails = (String) interfaceList.get(i);
                    Properties interfaceScopes = getInterfacesDetails(interfaceDetails);
                    if (interfaceScopes != null && !interfaceScopes.isEmpty()) {
                        interfaceName = (String) interfaceScopes.get("interface");
                        subnetmask = (String) interfaceScopes.get("subnetmask");
                        subnetAddress = (String) interfaceScopes.get("subnetaddr");
                        // The default-gateway value becomes Gateway_Address and is also the host
                        // address from which Scope_Address is derived.
                        gateway = subnetAddress;
                        dhcpScope.put("Subnet_Name", interfaceName);
                        dhcpScope.put("Gateway_Address", subnetAddress);
                        dhcpScope.put("Subnet_Mask", subnetmask);
                        dhcpScope.put("Subnet_State", "Enabled");
                        // Scope_Address is set only when both gateway and mask were found in the
                        // block.
                        if (IPAMAPIUtil.isNotNull(subnetAddress) && IPAMAPIUtil.isNotNull(subnetmask)) {
                            subnetAddress = NetUtilities.getSubnetAddress(gateway, subnetmask);
                            dhcpScope.put("Scope_Address", subnetAddress);
                        }
                    }
                    // Only the first ip-range entry of the block is read, because
                    // getSubnetStartEndRange stops at the first "next" after "ip-range".
                    Properties scoperange = getSubnetStartEndRange(interfaceDetails);
                    if (scoperange != null && !scoperange.isEmpty()) {
                        List<Properties> rangeList = new ArrayList<>();
                        Properties rangeProperties = new Properties();
                        rangeProperties.put("Range_Start_Address", scoperange.get("start-ip"));
                        rangeProperties.put("Range_End_Address", scoperange.get("end-ip"));
                        rangeList.add(rangeProperties);
                        dhcpScope.put("Range_List", rangeList);
                    }
                    List reservedIPList = getReservedIPDetails(interfaceDetails);
                    // getReservedIPDetails always returns a list, so Reserved_List is always set,
                    // though it may be empty.
                    if (reservedIPList != null) {
                        List<Properties> reservedList = new ArrayList<>();
                        for (int r = 0; r < reservedIPList.size(); r++) {
                            Properties reservedProperties = new Properties();
                            Properties reservedip = (Properties) reservedIPList.get(r);
                            String reserveddipaddr = (String) reservedip.get("ip");
                            reservedProperties.put("Reserved_ip_Address", reserveddipaddr);
                            reservedProperties.put("Reserved_AddrInLong", NetUtilities.getAddrLong(reserveddipaddr));
                            reservedProperties.put("Reserved_Mac_Address", reservedip.get("mac"));
                            reservedList.add(reservedProperties);
                        }
                        dhcpScope.put("Reserved_List", reservedList);
                    }
                    // Leases are matched to this scope by its interface name, found in the header
                    // of the lease-list output.
                    List leasedIPList = getLeasedIPDetails(dhcpScopeDetails, interfaceName);
                    // Never null either, so Lease_List is always present.
                    if (leasedIPList != null) {
                        
                        List<Properties> leasedList = new ArrayList<>();
                        for (int r = 0; r < leasedIPList.size(); r++) {
                            Properties leasedProperties = new Properties();
                            Properties leasedip = (Properties) leasedIPList.get(r);
                            leasedProperties.put("Client_IP", leasedip.get("ip"));
                            leasedProperties.put("Client_Mac", leasedip.get("mac"));
                            if (IPAMAPIUtil.isNotNull("" + leasedip.get("hostname"))) {
                                leasedProperties.put("Client_Name", leasedip.get("hostname"));
                            }
                            // Milliseconds since the epoch, as a string, taken from
                            // getLeasedIPDetails.
                            leasedProperties.put("Lease_Expires", leasedip.get("expiry"));
                            leasedList.add(leasedProperties);
                        }
                        dhcpScope.put("Lease_List", leasedList);
                    }
                    dhcpProps.add(dhcpScope);
                }
            }
            
        } catch (Exception ex) {
            getLogger().log(Level.WARNING, "FortinetDevices : Exception occured while getDHCPDetails($$$$$$$$$$$$$$$) {0}", ex);
        }
        return dhcpProps;
    }
    
    /**
     * Reads the major version from the first line containing "Version: ": the text before the
     * first comma, then its last space-separated word, then that word's second character. Example:
     * "Version: Model-X v6.2.3,build1234" gives "Model-X v6.2.3", then "v6.2.3", then '6', so it
     * returns 6. If no line matches, or the digit is not 4, 5 or 6, it returns 5. A one-character
     * last word throws StringIndexOutOfBoundsException.
     */
    private int getSystemDetails(String systemDetails) {
        int version = 5;
        String[] details = systemDetails.split("\n");
        for (String detail : details) {
            if (!detail.contains("Version: ")) {
                continue;
            }
            detail = detail.replace("Version: ", "");
            String[] name = detail.split(",");
            String firewallName = name[0];
            getLogger().log(Level.WARNING, "FortinetDevices : firewallName in getSystemDetails() {0}", firewallName);
            String[] list = firewallName.split(" ");
            String firewallVersion = list[list.length - 1];
            switch (firewallVersion.charAt(1)) {
                case '4':
                    version = 4;
                    break;
                case '5':
                    version = 5;
                    break;
                case '6':
                    version = 6;
                    break;
                default:
                    version = 5;
                    break;
            }
            break;
        }
        getLogger().log(Level.WARNING, "FortinetDevices : version in getSystemDetails() {0}", version);
        return version;
    }
    
    /**
     * Writes at INFO level, where the other messages in this class use WARNING.
     */
    private static void log(String msg) {
        getLogger().log(Level.INFO, msg);
    }
    
    /**
     * Initialises the log manager before asking it for the "framework_util" logger; later calls
     * reuse the cached logger.
     */
    private static Logger getLogger() {
        if (logger == null) {
            NetUtilsLogManager.getInstance();
            logger = NetUtilsLogManager.getNetUtilsLogger("framework_util");
        }
        return logger;
    }
    
    /**
     * Cuts the DHCP server configuration at each "default-gateway" and puts the keyword back on
     * each piece. Example: "x default-gateway A y default-gateway B z" gives "default-gateway A y
     * " and "default-gateway B z". The text before the first occurrence is dropped, and any
     * settings that precede "default-gateway" within an entry end up in the previous block.
     */
    private List getAllScopeDetails(String scopeList) {
        List<String> interfaceMap = new ArrayList<>();
        String[] totalInterface = scopeList.split("default-gateway");
        for (int f = 1; f < totalInterface.length; f++) {
            interfaceMap.add("default-gateway" + totalInterface[f]);
        }
        return interfaceMap;
    }
    
    private Properties getInterfacesDetails(String interfaceDet) {
        Properties interfaceinfo = new Properties();
        String[] infScope = interfaceDet.split("\n");
        for (int i = 0; i < infScope.length; i++) {
            String iLine = infScope[i];
            if (iLine != null && iLine.contains("interface")) {
                // Takes the text between the first pair of double quotes; a line containing
                // "interface" without a quote throws ArrayIndexOutOfBoundsException.
                String scopeName = iLine.split("\"")[1];
                interfaceinfo.put("interface", scopeName);
            }
            if (iLine != null && iLine.contains("default-gateway")) {
                String subnet = iLine.split("default-gateway")[1].trim();
                interfaceinfo.put("subnetaddr", subnet);
            }
            if (iLine != null && iLine.contains("netmask")) {
                String subnetmask = iLine.split("netmask")[1].trim();
                interfaceinfo.put("subnetmask", subnetmask);
            }
        }
        return interfaceinfo;
    }
    
    private Properties getSubnetStartEndRange(String interfaceScope) {
        Properties subnetRange = new Properties();
        // The second test is already covered by the first, since "config ip-range" contains
        // "ip-range".
        if (interfaceScope.contains("ip-range") || interfaceScope.contains("config ip-range")) {
            int iprangeIndex = interfaceScope.indexOf("ip-range");
            // Takes the text from the first "ip-range" up to the next "next". If no "next"
            // follows, indexOf returns -1 and substring throws.
            String scopeStartEndIP = interfaceScope.substring(iprangeIndex, interfaceScope.indexOf("next", iprangeIndex));
            String[] startEndArry = scopeStartEndIP.split("\n");
            for (int i = 0; i < startEndArry.length; i++) {
                String iLine = startEndArry[i];
                if (iLine != null && (iLine.contains("set start-ip") || iLine.contains("setstart-ip"))) {
                    String startip = iLine.split("start-ip")[1].trim();
                    subnetRange.put("start-ip", startip);
                }
                if (iLine != null && (iLine.contains("set end-ip") || iLine.contains("setend-ip"))) {
                    String endip = iLine.split("end-ip")[1].trim();
                    subnetRange.put("end-ip", endip);
                }
            }
        }
        return subnetRange;
    }
    
    private List getReservedIPDetails(String scope) {
        List<Properties> reservedList = new ArrayList<>();
        // Reads reserved entries from the first "reserved-address" up to the last "next" in the
        // block, then splits them into entries at each "edit".
        if (scope.contains("config reserved-address") || scope.contains("reserved-address") ) {
            int revervedip = scope.indexOf("reserved-address");
            String reservedIPs = scope.substring(revervedip, scope.lastIndexOf("next"));
            String[] maciplist = reservedIPs.split("edit");
            for (int i = 0; i < maciplist.length; i++) {
                String[] singleIP = maciplist[i].split("\n");
                for (int j = 0; j < singleIP.length; j++) {
                    singleIP[j] = singleIP[j].replaceAll(" ", "");
                    if (singleIP[j] != null && singleIP[j].contains("setip") ) {
                        String ip = singleIP[j].split("ip")[1].trim();
                        int nextrowindex = j + 1;
                        // A reservation is kept only when the very next line holds its MAC; the
                        // j++ then skips that MAC line.
                        if (singleIP.length > nextrowindex) {
                            String mac = singleIP[nextrowindex].trim().replaceAll(" ", "");
                            if (mac.contains("setmac")) {
                                mac = mac.split("mac")[1].trim();
                                Properties maciplistProp = new Properties();
                                maciplistProp.put("ip", ip);
                                maciplistProp.put("mac", mac);
                                reservedList.add(maciplistProp);
                                j++;
                            }
                        }
                    }
                }
            }
        }
        return reservedList;
    }
    
    /**
     * Finds the lease table header, splits the output at each copy of it and parses the rows that
     * follow a header. The preceding text must name scopeName and must not contain "Conflicted".
     * Both "IP" and "Expiry" must appear in the output, or the substring bounds fail and the
     * exception reaches getDHCPDetails.
     */
    private List getLeasedIPDetails(String scopeDetails, String scopeName) {
        List<Properties> reservedList = new ArrayList<>();
        if(IPAMAPIUtil.isNull(scopeDetails)) {
            getLogger().log(Level.WARNING, "FortinetDevices : getLeasedIPDetails scope details is empty fo scope : "+scopeName);
            return reservedList;
        }
        int ipindex = scopeDetails.indexOf("IP");
        int expiryindex = scopeDetails.indexOf("Expiry");
        String header = scopeDetails.substring(ipindex, expiryindex + 6).trim();
        // All four column names must lie between the first "IP" and the first "Expiry", or no
        // leases are returned.
        if (header.contains("IP") && header.contains("MAC-Address") && header.contains("Hostname") && header.contains("Expiry")) {
            header = header.substring(header.indexOf("IP"), header.length());
            // String.split treats the header text as a regular expression.
            String[] leaseiplist = scopeDetails.split(header);
            for (int i = 0; i < leaseiplist.length; i++) {
                String leasedips = leaseiplist[i].trim();
                // Piece i is the text before a header, which holds the interface name, and piece i
                // + 1 holds that header's rows.
                if (i + 1 < leaseiplist.length && IPAMAPIUtil.isNotNull(leasedips) && leasedips.contains(scopeName) && !leasedips.contains("Conflicted")) {
                    leasedips = leaseiplist[i + 1];
                    String[] leasediprows = leasedips.split("\n");
                    for (int j = 0; j < leasediprows.length; j++) {
                        String line = leasediprows[j].trim();
                        if (line != null) {
                            Properties leaseipProp = new Properties();
                            // Columns are tab-separated: IP, then MAC, then hostname. Rows with a
                            // bad IP, a bad MAC or fewer than two columns are skipped.
                            String[] macipArr = line.split("\t");
                            if (macipArr.length >= 2) {
                                String ip = macipArr[0].trim();
                                if(CommonUtil.validateIP(ip)){
                                    leaseipProp.put("ip", ip);
                                }else{
                                    getLogger().log(Level.WARNING, "FortinetDevices : getLeasedIPDetails this is not ip address "+ip);
                                    continue;
                                }
                                String mac = macipArr[1].trim();
                                if (IPAMAPIUtil.isNotNull(mac) && CommonUtil.validateMAC(mac) ) {
                                    leaseipProp.put("mac", mac);
                                    String hostName = null;
                                    // With exactly three columns, only the first space-separated
                                    // word of the third column is kept as the hostname. With more
                                    // columns, the third column is kept whole.
                                    if (macipArr.length == 3) {
                                        String lastStr[] = macipArr[2].split(" ");
                                        hostName = lastStr[0].trim();
                                    } else if (macipArr.length > 3) {
                                        hostName = macipArr[2];
                                    }
                                    if (hostName != null && IPAMAPIUtil.isNotNull(hostName.trim())) {
                                        leaseipProp.put("hostname", hostName);
                                    }
                                    // The expiry text starts at the later of the last five-space
                                    // run and the last tab, so it must be the row's last field.
                                    String expirydate = line.substring(Math.max(line.lastIndexOf("     "), line.lastIndexOf("\t")), line.length());
                                    try {
                                        // Parsed as English day, month, day of month, time and
                                        // four-digit year; a row whose date fails to parse is
                                        // skipped entirely.
                                        DateFormat format = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.ENGLISH);
                                        Date date = format.parse(expirydate.trim());
                                        long leaseExpiry = date.getTime();
                                        leaseipProp.put("expiry", "" + leaseExpiry);
                                    } catch (Exception ex) {
                                        getLogger().log(Level.WARNING, "FortinetDevices : getLeasedIPDetails  exception in covert date "+expirydate);
                                        continue;
                                    }
                                    reservedList.add(leaseipProp);
                                }
                            }
                        }
                    }
                }
            }
        }
        return reservedList;
    }
    
}
