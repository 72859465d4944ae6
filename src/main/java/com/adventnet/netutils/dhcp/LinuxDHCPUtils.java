/*
 * Manages ISC DHCP servers reached over SSH: credentials are kept as rows of the LinuxDHCPServer
 * table, and the server's configuration and lease files are copied into a local folder named after
 * the server's numeric address. verifyAndgetConnectLinuxServer fills that folder and must run
 * before getISCdhcpScopeList or scanDHCPScopeInfoFromLinux, which only read the local copies
 * through getFilesContents and never contact the server. Both parsers split the merged text into
 * lines, cut each brace block out with getSubConfig and pull single settings out with
 * getValueTrimmed. deleteDHCPFiles removes the folder again. Failures are logged and turned into
 * null, empty or zero results rather than thrown.
 */
package com.adventnet.netutils.dhcp;

import com.adventnet.cli.transport.LoginException;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netutils.api.ipam.IPAMAPIConstants;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.networkmgmt.IPAMUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class LinuxDHCPUtils {

    /**
     * Prefix shared by download, read and delete: the numeric form of the server address is
     * appended directly, so each server gets its own folder such as dhcpLinux_ followed by that
     * number, holding the files named by the constant maps' values.
     */
    private static final String DHCP_FILE_PATH = System.getProperty("server.dir") + File.separator + "conf" + File.separator + "OpUtils" + File.separator + "dhcp" + File.separator + "dhcpLinux_";
    public static Logger logger = Logger.getLogger(LinuxDHCPUtils.class.getName());

    /**
     * Returns null on success and an error text otherwise, so callers test for null. A connection
     * that still fails after connect() yields the transport's own message. A LoginException yields
     * the localized invalid-credential message. Any other exception yields its message, or its
     * toString when the message is null. The finally block closes the transport on every path,
     * including the early returns.
     */
    public String verifyAndgetConnectLinuxServer(String dhcpServerIP, int portNum, String userName, String password) {
        OpUtilsFileTransferInterface fileTransfer = null;
        try {
            fileTransfer = new OpUtilsSSHOperations(dhcpServerIP, portNum, userName, password);
            if (!fileTransfer.isConnected()) {
                fileTransfer.connect();
            }
            if (!fileTransfer.isConnected()) {
                return fileTransfer.getErrorMsg();
            }
            // The numeric address names the local folder. getFilesContents and deleteDHCPFiles
            // rebuild the same path from it, so all three must keep deriving it the same way.
            long addrnLong = NetUtilities.getAddrLong(dhcpServerIP);
            ProtocolResponseRecord resRecord = null;
            int noOfFilesTransfered = 0;
            for (Map.Entry<String, String> entry : IPAMAPIConstants.ISC_DHCP_CONF_REMOTE_LOCAL_PATH.entrySet()) {
                String remoteFile = entry.getKey();
                String localFile = DHCP_FILE_PATH + addrnLong + File.separator + entry.getValue();
                File f = new File(localFile);
                // Parent folders and an empty target file are created before the transfer, so the
                // download always has a place to write. An empty file may therefore stay behind
                // for a remote file that was not found.
                f.getParentFile().mkdirs();
                f.createNewFile();
                resRecord = fileTransfer.transfer("get", localFile, remoteFile, false);
                // Only status 1 counts as a received file; any other status is logged as not found
                // and the loop moves on to the next file.
                if (resRecord.getStatus() == 1) {
                    logger.log(Level.INFO, "LinuxDHCPUtils.java File {0} received and stored at {1}", new Object[]{remoteFile, localFile});
                    noOfFilesTransfered++;
                } else {
                    logger.log(Level.INFO, "LinuxDHCPUtils.java File {0} Not Found", remoteFile);
                }
            }
            for (Map.Entry<String, String> entry : IPAMAPIConstants.ISC_DHCP_LEASE_REMOTE_LOCAL_PATH.entrySet()) {
                String remoteFile = entry.getKey();
                String localFile = DHCP_FILE_PATH + addrnLong + File.separator + entry.getValue();
                File f = new File(localFile);
                f.getParentFile().mkdirs();
                f.createNewFile();
                resRecord = fileTransfer.transfer("get", localFile, remoteFile, false);
                if (resRecord.getStatus() == 1) {
                    logger.log(Level.INFO, "LinuxDHCPUtils.java File {0} received and stored at {1}", new Object[]{remoteFile, localFile});
                    noOfFilesTransfered++;
                } else {
                    logger.log(Level.INFO, "LinuxDHCPUtils.java File {0} Not Found", remoteFile);
                }
            }
            logger.log(Level.INFO, "LinuxDHCPUtils.java Number of Files transfered is {0}", noOfFilesTransfered);
            // Verification fails only when neither the configuration map nor the lease map
            // produced a single file; one received file is enough.
            if (noOfFilesTransfered == 0) {
                return "Configuration Files Not Found.";
            }
            logger.log(Level.INFO, "Files Transfered From Server");
        } catch (LoginException e) {
            logger.log(Level.WARNING, "Login Exception occured while Verification : {1}", e);
            return I18nUtil.getMsg("opu.login.INVALID_CRED");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occured while Verification : {1}", e);
            return e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            if (fileTransfer != null) {
                fileTransfer.close();
            }
        }
        return null;
    }

    /**
     * Inserts a new row and always returns null, even when the insert fails, because a
     * DataAccessException is only logged. Callers cannot tell success from failure through the
     * return value.
     */
    public String addLinuxServer(String dhcpServerIP, int portNum, String userName, String password) {
        try {
            DataObject dataObj = DataAccess.constructDataObject();
            Row row = new Row("LinuxDHCPServer");
            row.set("Username", userName);
            row.set("Password", password);
            row.set("ServerAddress", dhcpServerIP);
            row.set("AddrInLong", NetUtilities.getAddrLong(dhcpServerIP));
            row.set("Port_Number", portNum);
            row.set("LAST_UPDATED_TIME", new Timestamp(System.currentTimeMillis()));
            dataObj.addRow(row);
            DataAccess.add(dataObj);
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Exception occured in addLinuxServer() while adding entry in LINUXDHCPSERVER Table ==>{0} ", ex);
        }
        return null;
    }

    /**
     * Returns an empty table when no row matches: row is then null, the first row.get throws, and
     * the catch swallows it before anything is put. On success the port is stored as an Integer
     * and the username and password as strings.
     */
    public Hashtable getLinuxServerCred(String dhcpServerIP) {
        Hashtable severCredentials = new Hashtable();
        try {
            Criteria criteria = new Criteria(new Column("LinuxDHCPServer", "ServerAddress"), dhcpServerIP, 0);
            DataObject dataObj = DataAccess.get("LinuxDHCPServer", criteria);
            Row row = dataObj.getRow("LinuxDHCPServer", criteria);
            severCredentials.put("username", "" + row.get("Username"));
            severCredentials.put("password", "" + row.get("Password"));
            severCredentials.put("portnumber", (Integer) row.get("Port_Number"));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getLinuxServerCred() ==>{0} ", ex);
        }
        return severCredentials;
    }

    /**
     * Changes an existing row only. When no row matches the address nothing is written and no row
     * is inserted, so adding a server still goes through addLinuxServer.
     */
    public void updateLinuxServer(String dhcpServerIP, int portNum, String userName, String password) {
        try {
            Criteria criteria = new Criteria(new Column("LinuxDHCPServer", "ServerAddress"), dhcpServerIP, 0);
            DataObject dataObj = DataAccess.get("LinuxDHCPServer", criteria);
            Row row = dataObj.getRow("LinuxDHCPServer", criteria);
            if (row != null) {
                row.set("Username", userName);
                row.set("Password", password);
                row.set("ServerAddress", dhcpServerIP);
                row.set("Port_Number", portNum);
                row.set("LAST_UPDATED_TIME", new Timestamp(System.currentTimeMillis()));
                dataObj.updateRow(row);
                DataAccess.update(dataObj);
                logger.log(Level.INFO, "User Name and Password Updated");
            }
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Exception occured while updateLinuxServer() : {1}", ex);
        }
    }

    /**
     * Returns 0 both when no row matches and when the lookup fails, so 0 means "no such server" to
     * callers.
     */
    public long getIDForLinuxDHCP(String dhcpServerIP) {
        try {
            Criteria criteria = new Criteria(new Column("LinuxDHCPServer", "ServerAddress"), dhcpServerIP, 0);
            DataObject dataObj = DataAccess.get("LinuxDHCPServer", criteria);
            Row row = dataObj.getRow("LinuxDHCPServer");
            if (row == null) {
                return 0;
            }
            long id = (long) row.get("LinuxDHCPServer_ID");
            return id;
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Exception occured in getIDForLinuxDHCP() in LinuxDHCPUtils.java ==>{0} ", ex);
        }
        return 0;
    }

    // Returns the text after the given line up to its matching closing brace, or null if unbalanced.
    private String getSubConfig(String dhcpScope, String content) throws Exception {
        // Only the first occurrence of the line in dhcpScope is used, so a caller that needs a
        // later copy of the same line must pass a suffix starting there, as the lease loop does.
        // checkpoint starts at 1 to stand for the opening brace on the line itself. Example: for
        // "subnet A netmask M {\n range x y;\n}" with the first line as content, scanning starts
        // after the line, the single '}' brings checkpoint to 0, and "\n range x y;\n" is
        // returned.
        int startIndex = dhcpScope.indexOf(content);
        int endIndex = -1;
        int checkpoint = 1;
        if (startIndex != -1) {
            startIndex = startIndex + content.length();
            for (int i = startIndex; i < dhcpScope.length(); i++) {
                if (dhcpScope.charAt(i) == '{') {
                    checkpoint++;
                } else if (dhcpScope.charAt(i) == '}') {
                    checkpoint--;
                    if (checkpoint == 0) {
                        endIndex = i - 1;
                        return dhcpScope.substring(startIndex, endIndex + 1);
                    }
                    endIndex = i;
                }
            }
        }
        return null;
    }

    /**
     * Takes the text from the first occurrence of key up to the next ';' and trims it. For
     * "default-lease-time 600;" and key "default-lease-time" it returns "600". When no ';'
     * follows, indexOf gives -1, substring throws, and the catch returns null. A null scope or key
     * also gives null.
     */
    private String getValueTrimmed(String dhcpScope, String key) {
        try {
            if (dhcpScope == null || key == null || !dhcpScope.contains(key)) {
                return null;
            }
            int startIndex = dhcpScope.indexOf(key);
            if (startIndex == -1) {
                return null;
            }
            int endIndex = dhcpScope.indexOf(";", startIndex);
            return dhcpScope.substring(startIndex + key.length(), endIndex).trim();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getValueTrimmed() in LinuxDHCPUtils.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one Properties per subnet line with address, mask, fixed comment and state, optional
     * lease time and DNS, and at least one range. Reading errors stop the loop, but the scopes
     * gathered so far are still returned.
     */
    public List getISCdhcpScopeList(String dhcpServerIP) {
        List<Properties> dhcpScopeList = new ArrayList<Properties>();
        new IPAMUtil();
        try {
            String content = getFilesContents(dhcpServerIP, IPAMAPIConstants.ISC_DHCP_CONF_REMOTE_LOCAL_PATH);
            String[] getString = content != null ? content.split("\n") : new String[0];
            for (String getLine : getString) {
                if (getLine.contains("subnet ")) {
                    Properties properties = new Properties();
                    String subnetInfo = getSubConfig(content, getLine);
                    String[] subLine = getLine.trim().split("\\s+");
                    String subnetAddress = subLine[1];
                    String subnetMask = subLine[3].replace("{", "").trim();
                    properties.put("Scope_Address", subnetAddress);
                    properties.put("Subnet_Mask", subnetMask);
                    properties.put("Subnet_Comment", "");
                    properties.put("Subnet_State", "Enabled");
                    String leaseTime = getValueTrimmed(subnetInfo, "default-lease-time");
                    if (leaseTime != null) {
                        properties.put("Lease_Duration", leaseTime);
                    }
                    String primary = getValueTrimmed(subnetInfo, "option domain-name-servers");
                    if (primary != null) {
                        Properties dnsProperties = new Properties();
                        dnsProperties.put("primary_DNS", primary);
                        String secondary = primary.contains(",") ? primary.substring(primary.indexOf(",") + 1).trim() : null;
                        if (secondary != null) {
                            dnsProperties.put("secondary_DNS", secondary);
                        }
                        properties.put("DNS_Info", dnsProperties);
                    }
                    properties.put("Range_List", getAllRanges(subnetInfo, subnetAddress, subnetMask));
                    dhcpScopeList.add(properties);
                }
            }
            logger.log(Level.INFO, "DDD--> {0}", dhcpScopeList.toString());
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getISCdhcpScopeList() in LinuxDHCPUtils.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return dhcpScopeList;
    }

    /**
     * Returns one Properties per subnet, holding the subnet address under interface_Name and, when
     * the block has content, its host reservations. A final extra entry holds Leased_List, built
     * from the lease files. Callers must therefore treat the last element differently from the
     * subnet entries.
     */
    public List scanDHCPScopeInfoFromLinux(String dhcpServerIP) {
        List<Properties> dhcpClientList = new ArrayList<Properties>();
        new IPAMUtil();
        try {
            String content = getFilesContents(dhcpServerIP, IPAMAPIConstants.ISC_DHCP_CONF_REMOTE_LOCAL_PATH);
            String[] getString = content != null ? content.split("\n") : new String[0];
            for (String getLine : getString) {
                if (getLine.contains("subnet ")) {
                    Properties properties = new Properties();
                    String subnetInfo = getSubConfig(content, getLine);
                    String[] subLine = getLine.trim().split("\\s+");
                    String subnetAddress = subLine[1];
                    properties.put("interface_Name", subnetAddress);
                    if (subnetInfo != null && !subnetInfo.trim().equalsIgnoreCase("null") && !subnetInfo.trim().equals("")) {
                        String[] subnetLines = subnetInfo.split("\n");
                        List dhcpreservedList = new ArrayList();
                        for (String line : subnetLines) {
                            if (line.contains("host ")) {
                                Properties reserved = new Properties();
                                String hostInfo = getSubConfig(subnetInfo, line);
                                String mac = getValueTrimmed(hostInfo, "hardware ethernet");
                                String ip = getValueTrimmed(hostInfo, "fixed-address");
                                reserved.put("Reserved_ip_Address", ip);
                                // The reserved address is converted to its numeric form alongside
                                // the text form; a host block without fixed-address gives a null
                                // ip here.
                                reserved.put("Reserved_AddrInLong", NetUtilities.getAddrLong(ip));
                                if (mac != null) {
                                    reserved.put("Reserved_Mac_Address", mac);
                                }
                                dhcpreservedList.add(reserved);
                            }
                        }
                        properties.put("Rerservation_List", dhcpreservedList);
                    }
                    dhcpClientList.add(properties);
                }
            }
            content = getFilesContents(dhcpServerIP, IPAMAPIConstants.ISC_DHCP_LEASE_REMOTE_LOCAL_PATH);
            getString = content != null ? content.split("\n") : new String[0];
            List dhcpLeaseList = new ArrayList();
            Properties leasedProps = new Properties();
            int offset = 0;
            for (String getLine : getString) {
                // offset advances past each line, so indexOf finds this line's own position even
                // when identical lines appear earlier.
                int lineStart = content.indexOf(getLine, offset);
                offset = lineStart + getLine.length();
                // A lease header is handled only at its last occurrence in the merged text, so a
                // lease recorded several times produces one entry, taken from its final block.
                // Slicing from lineStart makes getSubConfig read that block rather than the first
                // copy.
                if (getLine.contains("lease ") && lineStart == content.lastIndexOf(getLine)) {
                    String leaseInfo = getSubConfig(content.substring(lineStart), getLine);
                    String leaseIP = getLine.substring(getLine.indexOf("host ") + 6, getLine.indexOf("{")).trim();
                    String mac = getValueTrimmed(leaseInfo, "hardware ethernet");
                    String hostName = getValueTrimmed(leaseInfo, "client-hostname");
                    Properties leased = new Properties();
                    // Leases that end "never" or have no ends clause get no Lease_Expires key at
                    // all.
                    if (leaseInfo.indexOf("ends ") != -1 && !leaseInfo.contains("ends never")) {
                        // The text after "ends" begins with a space and a weekday number. Cutting
                        // from the first space found after index 1 drops that number, so only the
                        // date and time remain for the parser.
                        String leaseExpiry = leaseInfo.substring(leaseInfo.indexOf("ends ") + 4, leaseInfo.indexOf(";", leaseInfo.indexOf("ends ") + 4));
                        leaseExpiry = leaseExpiry.substring(leaseExpiry.indexOf(" ", 1));
                        // Lease times are parsed as UTC in yyyy/MM/dd HH:mm:ss form and stored as
                        // epoch milliseconds in text form.
                        DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date date = format.parse(leaseExpiry);
                        long lease = date.getTime();
                        leased.put("Lease_Expires", lease + "");
                    }
                    leased.put("Client_Mac", mac != null ? mac : "");
                    leased.put("Client_IP", leaseIP != null ? leaseIP : "");
                    leased.put("Client_Name", hostName != null ? hostName : "");
                    leased.put("Client_Comment", "");
                    leased.put("Client_Owner", "");
                    dhcpLeaseList.add(leased);
                }
            }
            leasedProps.put("Leased_List", dhcpLeaseList);
            dhcpClientList.add(leasedProps);
            logger.log(Level.INFO, "dhcpClientList Info {0}", dhcpClientList.toString());
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getISCdhcpScopeList() in LinuxDHCPUtils.java ==>{0} ", ex);
        }
        return dhcpClientList;
    }

    /**
     * Package-private lookup that returns the username and port as strings and never the password.
     * The map is empty when no row matches or the lookup fails.
     */
    LinkedHashMap getLinuxDHCPCredentials(String dhcpServerIP) {
        LinkedHashMap linuxCred = new LinkedHashMap();
        try {
            Criteria criteria = new Criteria(new Column("LinuxDHCPServer", "ServerAddress"), dhcpServerIP, 0);
            DataObject dataObj = DataAccess.get("LinuxDHCPServer", criteria);
            if (dataObj != null && dataObj.size("LinuxDHCPServer") > 0) {
                Row row = dataObj.getRow("LinuxDHCPServer");
                linuxCred.put("linuxusername", "" + row.get("Username"));
                linuxCred.put("portnumber", "" + row.get("Port_Number"));
            }
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Exception occured while updateLinuxServer() : {1}", ex);
        }
        return linuxCred;
    }

    private List<Properties> getAllRanges(String subnetInfo, String subnetAddress, String subnetMask) {
        List<Properties> rangeList = new ArrayList<Properties>();
        if (subnetInfo != null && !subnetInfo.trim().equalsIgnoreCase("null") && !subnetInfo.trim().equals("")) {
            String[] subnetLines = subnetInfo.split("\n");
            for (String lines : subnetLines) {
                if (lines.contains("range")) {
                    String[] rangeWords = lines.split(" ");
                    Properties rangeProperties = new Properties();
                    rangeProperties.put("Range_Start_Address", rangeWords[rangeWords.length - 2]);
                    rangeProperties.put("Range_End_Address", rangeWords[rangeWords.length - 1].replace(";", ""));
                    rangeList.add(rangeProperties);
                }
            }
        }
        // Without explicit ranges, the whole subnet is used as the range
        if (rangeList.size() <= 0 && subnetAddress != null && subnetMask != null) {
            // The two numbers from getIPRange are turned back into dotted addresses to form the
            // single fallback range.
            long[] range = NetUtilities.getIPRange(subnetAddress, subnetMask);
            Long start = new Long(range[0]);
            Long end = new Long(range[1]);
            Properties rangeProperties = new Properties();
            rangeProperties.put("Range_Start_Address", NetUtilities.convertAddr(start));
            rangeProperties.put("Range_End_Address", NetUtilities.convertAddr(end));
            rangeList.add(rangeProperties);
        }
        return rangeList;
    }

    /**
     * Concatenates the local copies of every file in fileMap, in the map's iteration order, with
     * each kept line ended by "\n". Lines starting with '#' at column 0 are dropped. Missing files
     * are skipped, so the result is an empty string when none exist, and null only when reading
     * throws an IOException.
     */
    private String getFilesContents(String dhcpServerIP, HashMap<String, String> fileMap) {
        String content = null;
        try {
            long addrnLong = NetUtilities.getAddrLong(dhcpServerIP);
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : fileMap.entrySet()) {
                String localFile = DHCP_FILE_PATH + addrnLong + File.separator + entry.getValue();
                logger.log(Level.INFO, "Reading File {0}", localFile);
                File file = new File(localFile);
                if (file.exists()) {
                    try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                        String st;
                        while ((st = br.readLine()) != null) {
                            if (!st.startsWith("#")) {
                                sb.append(st);
                                sb.append("\n");
                            }
                        }
                    }
                }
            }
            content = sb.toString();
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Exception occured while getFilesContents() : {1}", ex);
        }
        return content;
    }

    /**
     * Removes the whole per-server folder built from DHCP_FILE_PATH.
     */
    protected void deleteDHCPFiles(String dhcpServerIP) {
        try {
            long addrnLong = NetUtilities.getAddrLong(dhcpServerIP);
            String localFile = DHCP_FILE_PATH + addrnLong;
            File destinationFile = new File(localFile);
            String serverDirPath = new File(System.getProperty("server.dir")).getCanonicalPath();
            // Deletion proceeds only when the folder exists and its canonical path starts with the
            // canonical server.dir path. The directory is emptied first and then removed; an
            // IOException from either step is only logged.
            if (destinationFile != null && destinationFile.exists() && (destinationFile.getCanonicalPath()).startsWith(serverDirPath)) {
                FileUtils.cleanDirectory(destinationFile);
                FileUtils.deleteDirectory(destinationFile);
            }
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Exception occured while deleteDHCPFiles() : {0}", ex);
        }
    }

}
