/*
 * Builds Nmap command-line arguments from the Nmap directory and from IPAM and static properties,
 * runs Nmap through NmapCmdExecutor, parses its XML output and extracts DNS names from scans made
 * through NmapActions. It also checks the MD5 of the Nmap binary and, on Windows, of bundled
 * installers against values kept by ITOMSecurityUtil. Two pieces of static state are kept between
 * calls: the last accepted DNS server string, and the checksum verdict with the binary's
 * modification time, which lets repeated checks skip rehashing.
 */
package com.adventnet.netutils.fw.nmap.utils;

import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.nmap.NmapActions;
import com.adventnet.netutils.fw.nmap.objects.Host;
import com.adventnet.netutils.fw.nmap.objects.HostAddress;
import com.adventnet.netutils.fw.nmap.objects.HostName;
import com.adventnet.netutils.fw.nmap.objects.NmapScan;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.ipam.IPAMUseBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Nmap Utility Class
 */
public class NmapUtil {

    /**
     * Shared by all static and instance methods for warnings; exceptions are passed as the log
     * parameter.
     */
    private static Logger logger = Logger.getLogger(NmapUtil.class.getName());
    
    public static final String NMAP_PATH = System.getProperty("server.dir")+File.separator+"Nmap";
    /**
     * Cached checksum verdict for the Nmap binary; null until the first check. It is read and
     * written only inside the synchronized block of isNmapFileModified.
     */
    private static Boolean nmapCheckSumModified = null;
    /**
     * Modification time of the binary when its checksum last matched. It stays null after a
     * mismatch, so every later call hashes the file again.
     */
    private static Long nmapLastModified = null;

    private static NmapUtil nmapUtil = null;
    /**
     * Last DNS_SERVER value whose entries all resolved to valid IPs. It is kept untrimmed, and
     * whitespace is stripped only when the option list is built.
     */
    private static String dnsServer = null;

    /**
     * Lazily creates the single instance. The method is synchronized so two first callers cannot
     * each create their own.
     */
    public static synchronized NmapUtil getInstance(){
        if(nmapUtil==null){
            nmapUtil = new NmapUtil();
        }
        return nmapUtil;
    }

    /**
     * This methods used to get filepath from Nmap Directory
     *
     * @return nmapFilePath
     */
    public static String getNmapInitialOption(){
        return NMAP_PATH+File.separator+"nmap";
    }

    /**
     * Collects optional flags from the IPAM properties. Any failure is logged and the flags added
     * so far are returned, so the result can be empty but never null. For example,
     * IPAM_MIN_RTT_VALUE "200" yields "--min-rtt-timeout", "200ms". Values such as "-5" or "1.5"
     * fail isDigits and are skipped. A digit string too large for an int makes parseInt throw, and
     * that throw is caught below.
     */
    public static List<String> getNmapOthersOptions() {
        List<String> commandOptions = new ArrayList<>();
        try {
            String keys[] = new String[]{"DISABLE_ARP_PING", "IPAM_MIN_RTT_VALUE", "LINUX_DATA_DIR"};
            Hashtable<String, String> ipamPropertyTable = IPAMUseBean.getIPAMPropertyString(keys);
            if (ipamPropertyTable != null && ipamPropertyTable.size() > 0) {
                String disableArpPing = ipamPropertyTable.get("DISABLE_ARP_PING");
                if (disableArpPing != null && disableArpPing.equalsIgnoreCase("true")) {
                    commandOptions.add("--disable-arp-ping");
                }

                String linuxDataDir = ipamPropertyTable.get("LINUX_DATA_DIR");
                if (linuxDataDir != null && linuxDataDir.equalsIgnoreCase("true")) {
                    String os = System.getProperty("os.name");
                    // The data-dir flag is added only when an os.name is present and does not
                    // contain "windows".
                    if (os != null && (os.trim().toLowerCase().indexOf("windows") == -1 || (os.trim().toLowerCase(Locale.ENGLISH).indexOf("windows")) == -1)) {
                        commandOptions.add("--datadir=/usr/share/nmap/.");
                    }
                }

                String rttTimeout = ipamPropertyTable.get("IPAM_MIN_RTT_VALUE");
                if (rttTimeout != null && NumberUtils.isDigits(rttTimeout)) {
                    commandOptions.add("--min-rtt-timeout");
                    commandOptions.add(Integer.parseInt(rttTimeout)+"ms");
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred in getNmapOthersOptions() in NmapUtil.java : {0}", e);
        }
        return commandOptions;
    }

    public static String getNmap6InitialOption(){
        return "-6";
    }

    public static String getNoPortScanOption(){
        return "-sn";
    }

    public static String getVerboseLevelScanOption(){
        return "-v";
    }

    /**
     * When EXCLUDE_ECHO_REQUEST is "true", a single space is returned in place of "-PE", so
     * callers receive a blank argument rather than no argument.
     */
    public static String getEchoRequestOption(){
        Hashtable<String, String> ipamPropertyTable = IPAMUseBean.getIPAMPropertyString("EXCLUDE_ECHO_REQUEST");
        if ((ipamPropertyTable != null) && (ipamPropertyTable.size() > 0) && ipamPropertyTable.get("EXCLUDE_ECHO_REQUEST").equalsIgnoreCase("true")) {
            return " ";
        }
        return "-PE";
    }

    public static String getDisableDNSResolveOption(){
        return "-n";
    }

    /**
     * Disable Nmap ping
     */
    public static String getDisableNmapPingOption(){
        return "-Pn";
    }

    /**
     * Chooses how Nmap resolves names. USE_SYSTEM_DNS "true" wins with "--system-dns". Otherwise a
     * cached DNS server gives "-R --dns-servers <list>", and with neither only "-R" is returned.
     */
    public static List<String> getDNSResolveOption(){
        Hashtable staticPropTable = CommonUtil.getStaticPropertyString("DNS_SERVER");
        String dnsServerFromDB = (String)staticPropTable.get("DNS_SERVER");
        // The stored servers are revalidated only when the property differs from the cached value,
        // ignoring case, so an unchanged setting is not resolved again on every scan.
        if (dnsServerFromDB!=null && (dnsServer == null || !dnsServer.equalsIgnoreCase(dnsServerFromDB))) {
            String[] dnsServerArr = dnsServerFromDB.split(",");
            for (int i=0; i<dnsServerArr.length; i++) {
                String dnsServerIP = NetUtilities.getIP(dnsServerArr[i].trim());
                // If any single entry fails to resolve to a valid IP, the property is blanked in
                // storage and plain "-R" is returned. In that case the cache keeps its previous
                // value.
                if (!CommonUtil.validateIP(dnsServerIP)) {
                    CommonUtil.updateStaticPropertyValue("DNS_SERVER","");
                    return Arrays.asList("-R");
                }
            }
            dnsServer = dnsServerFromDB;
        }
        Hashtable<String, String> ipamPropertyTable = IPAMUseBean.getIPAMPropertyString("USE_SYSTEM_DNS");
        if((ipamPropertyTable != null) && (ipamPropertyTable.size() >0) && ipamPropertyTable.get("USE_SYSTEM_DNS").equalsIgnoreCase("true")){
            return Arrays.asList("--system-dns");
        } else if (IPAMAPIUtil.isNotNull(dnsServer)) {
            return Arrays.asList("-R", "--dns-servers", dnsServer.trim().replaceAll("\\s",""));
        }
        return Arrays.asList("-R");
    }

    public static String getTimeOutOption(){
        return "--min-rtt-timeout";
    }


    /**
     * Nmap XML Option
     */
    public static String getXmlFileCreationOption(){
        return "-oX";
    }

    /**
     * Input file
     */
    public static String getInputFileOption(){
        return "-iL";
    }

    /**
     * Outputting  the result scanning into an xml file. XML file is needed to parse the major proitis from the nmap result
     *
     * @return The output of the discovery will be saved to an xml file
     */
    public static String getOutputXMLFileName(long date) {
        return "ScanResult_"+date+".xml";
    }

    public static String getInputTextFileName(long date) {
        return "Input_"+date+".txt";
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }


    /**
     * Returns three arguments: the script flag, one comma-joined list of four IPv6 multicast
     * target scripts, and the newtargets argument. newtargets lets the hosts those scripts
     * discover be added to the scan.
     */
    public static List<String> getV6DiscoveryScript() {
        List<String> commandList = new ArrayList<>();
        commandList.add("--script");
        commandList.add("targets-ipv6-multicast-echo,targets-ipv6-multicast-invalid-dst,targets-ipv6-multicast-mld,targets-ipv6-multicast-slaac");
        commandList.add("--script-args=newtargets");

        return commandList;
    }

    /**
     * Run Nmap for device discovery
     *
     * @param commandList
     * @throws Exception
     */
    public void runNmapCommand(List<String> commandList) throws Exception{
        // Execution failures are logged here and not rethrown, despite the throws clause, so
        // callers see a normal return even when Nmap did not run.
        try {
            NmapCmdExecutor nmapCmdExecutor = new NmapCmdExecutor();
            nmapCmdExecutor.runNmapCommand(commandList);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while occurred in runNmapCommand() in NmapUtil.java ==>{0}", ex);
        }
    }


    /**
     * Parses an Nmap XML result file into a DOM. normalize() merges adjacent text nodes so element
     * text reads as one node. A missing file is logged and then signalled by a plain Exception
     * with no message.
     */
    public Document parseXmlFile(String fileName) throws SAXException, ParserConfigurationException, Exception {
        File xmlFile = new File(fileName);
        Document document = null;

        if (xmlFile.exists()) {
            document = XmlUtil.parseXML(xmlFile);
            document.getDocumentElement().normalize();

            return document;
        } else {
            logger.log(Level.WARNING, "Xml File  {0} Does Not Exist To Parse in NmapUtil.java", fileName);
            throw new Exception();
        }
    }

    /**
     * Scans the given addresses with IPv4 options built for the timeout. The returned map goes
     * from each host's IPv4 address to its list of host names, in scan order. Hosts without names
     * are left out. A null or empty input, or any failure, yields an empty map.
     */
    public LinkedHashMap getDNSNameForDevices(List<String> deviceList, int timeout){
        LinkedHashMap deviceDnsMap = new LinkedHashMap();
        try{
            if (deviceList != null && deviceList.size()>0) {
                List<String> commandList = new NmapCmdConstructor().getIPv4NmapScanOptions(new Integer(timeout));

                String[] deviceArray = deviceList.toArray(new String[deviceList.size()]);

                NmapScan nmapScanObject = new NmapActions().scanIPV4Hosts(deviceArray,commandList);
                if (nmapScanObject!=null) {
                    List<Host> hostList = nmapScanObject.getHostList();
                    for (Host host : hostList) {
                        String ipAddress = null;
                        for(HostAddress hostAddress : host.getAddressList()) {
                            // If a host reports several IPv4 addresses, the last one is used as
                            // the key. If it reports none, the key is null.
                            if(hostAddress.getAddrtype().equals("ipv4")) {
                                ipAddress = hostAddress.getAddr();
                            }
                        }

                        List<HostName> hostNameList = host.getHostNameList();
                        List<String> dnsNameList = new ArrayList<>();
                        for(HostName hostName : hostNameList) {
                            dnsNameList.add(hostName.getHostname());
                        }
                        if (dnsNameList.size() > 0) {
                            deviceDnsMap.put(ipAddress, dnsNameList);
                        }
                    }
                }
            }
        }
        catch(Exception ex){
            logger.log(Level.WARNING, "Exception occured in getDNSNameForDevices() in NmapUtil.java || Excception : {0}",ex);
            ex.printStackTrace();
        }
        return deviceDnsMap;
    }

    /**
     * Resolves a host name to an IP first, then scans only that address. The names of the first
     * scanned host that has any are returned as one comma-separated string. Null is returned when
     * resolution fails, no names are found or an exception occurs.
     */
    public static String getDNSNameForDevice(String deviceName, int timeout){
        try{
            List<String> commandList = new NmapCmdConstructor().getIPv4NmapScanOptions(new Integer(timeout));
			 if(!CommonUtil.validateIP(deviceName))
                            deviceName = NetUtilities.getIP(deviceName);
            if (CommonUtil.validateIP(deviceName)){
				NmapScan nmapScanObject = new NmapActions().scanIPV4Hosts(new String[]{deviceName}, commandList);
                if (nmapScanObject!=null) {
                    List<Host> hostList = nmapScanObject.getHostList();
                    for (Host host : hostList) {
                        List<HostName> hostNameList = host.getHostNameList();
                        List<String> dnsNameList = new ArrayList<>();
                        for(HostName hostName : hostNameList) {
                            dnsNameList.add(hostName.getHostname());
                        }

                        if (dnsNameList.size() > 0) {
                            // List.toString gives "[host1, host2]". Removing the brackets leaves
                            // "host1, host2".
                            String dns =  dnsNameList.toString();
                            dns = dns.replace("]", "").replace("[", "");
                            return dns;
                        }

                    }
                }
            }
        } catch(Exception ex){
            logger.log(Level.WARNING, "Exception occured in getDNSNameForDevice() in NmapUtil.java || Excception : {0}",ex);
            ex.printStackTrace();
        }
        return null;
    }
	
	 /**
	  * Selects which stored checksum to compare against. Any os.name containing "windows" maps to
	  * the Windows key, and everything else maps to the Linux key.
	  */
	 private String getNmapChecksumKey() {
                String key = null;
                if(System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("windows") != -1) {
                    key = "nmapWin64";
                }
                else {
                    key="nmapLin64";
                }
                return key;
    }

    /**
     * Compares the nmap binary's checksum with the one stored in the vault.
     * A mismatch or an error is logged and true is returned.
     */
    public boolean isNmapFileModified() {
        // Returns false when the binary does not exist, because the flag keeps its initial value.
        boolean isNmapFileModified = false;
        try {
            File nfile = getNmapFile();
            if (nfile.exists()) {
                // Locking on the class keeps the two cached fields consistent across threads and
                // across instances.
                synchronized (NmapUtil.class) {
                // The file is rehashed only when there is no cached verdict or the file's
                // modification time changed since the last match.
                if(nmapCheckSumModified==null || nmapLastModified==null || nmapLastModified.longValue() != nfile.lastModified()) {
                    String fchecksumVal = getFileChecksum(nfile);
                    String nmapsumVal = com.adventnet.me.itom.framework.ITOMSecurityUtil.getInstance().getExternalAuthKey("oputils", getNmapChecksumKey()); //No I18N
                    // The fields are first set pessimistically, so a mismatch leaves the verdict
                    // "modified" with no time recorded. They are switched back only when the
                    // checksums are equal.
                    nmapCheckSumModified = true;
                    nmapLastModified = null;
                    if(nmapsumVal != null && nmapsumVal.equals(fchecksumVal)) {
                        nmapLastModified = new Long(nfile.lastModified());
                        nmapCheckSumModified = false;
                    } else {
                        logger.log(Level.WARNING, "Framework : CommonUtil : isNmapMD5SumMatched() :  nmap md5sum is not matching.");
                    }
                }
                isNmapFileModified = nmapCheckSumModified.booleanValue();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, " Exception occurred in isNmapMD5SumMatched in NmapUtil.java : {0}", new Object[]{ex});
            // Any error, including a failed hash or key lookup, is treated as the file being
            // modified.
            isNmapFileModified = true;
        }

        return isNmapFileModified;
    }
	
	 /**
     * npcap-1.80-oem file install check sum to restrict if tampered
     */
    public boolean isNpCapFileModified() {
        // Reports false only on Windows, when the installer exists and its MD5 equals the stored
        // "npcap" value. Every other path returns true: non-Windows systems, a missing file, a
        // mismatch and an exception.
        try {
            if(System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("windows") ==-1) {
                return true;
            }

            String nmapHomeDir = com.adventnet.netutils.ipam.IPAMConstant.NMAP_DIR + File.separator + "npcap-1.80-oem.exe";
            File file = new File(nmapHomeDir);
            if (file.exists()) {
                String fileCheckSum = getFileChecksum(file);
                String nmapsumVal = com.adventnet.me.itom.framework.ITOMSecurityUtil.getInstance().getExternalAuthKey("oputils", "npcap");
                if(nmapsumVal != null && nmapsumVal.equals(fileCheckSum)) {
                    return false;
                }
            } else {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, " Exception occurred in isNpCapFileModified in NmapUtil.java : {0}", new Object[]{ex});
        }

        return true;
    }
	
	    /**
     * Vcredist file install check sum to restrict if tampered
     */
    public boolean isVCRedistFileModified() {
        // Follows the same rule as isNpCapFileModified, using the vcredist installer and the
        // stored "vcredist" value.
        try {
            if(System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("windows") ==-1) {
                return true;
            }

            String nmapHomeDir = com.adventnet.netutils.ipam.IPAMConstant.NMAP_DIR + File.separator + "vcredist_x86.exe";
            File file = new File(nmapHomeDir);
            if (file.exists()) {
                String fileCheckSum = getFileChecksum(file);
                String nmapsumVal = com.adventnet.me.itom.framework.ITOMSecurityUtil.getInstance().getExternalAuthKey("oputils", "vcredist");
                if(nmapsumVal != null && nmapsumVal.equals(fileCheckSum)) {
                    return false;
                }
            } else {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, " Exception occurred in isVCRedistFileModified in NmapUtil.java : {0}", new Object[]{ex});
        }

        return true;
    }

    /**
     * Get nmap.exe or nmap file
     *
     * @return nmapFile
     */
    private File getNmapFile() {
        // The file name depends on the OS, with a ".exe" suffix only when os.name contains
        // "windows". The directory comes from IPAMConstant.NMAP_DIR.
        String nmapF = "nmap.exe";
        if(System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("windows") ==-1) {
            nmapF = "nmap";
        }

        String nmapHomeDir = com.adventnet.netutils.ipam.IPAMConstant.NMAP_DIR + File.separator + nmapF;
        return new File(nmapHomeDir);
    }

    /**
     * Returns the lowercase hex MD5 of the whole file. The stream is closed in finally even if
     * hashing throws. An error while closing is only printed, so it never replaces the digest or
     * the original exception.
     */
    private String getFileChecksum(File file)throws IOException {
        InputStream is = null;
        String md5Str = "";

        try {
            is = new FileInputStream(file);
            md5Str = DigestUtils.md5Hex(is);

        } finally {
            try {
                if(is !=null) {
                    is.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return md5Str;
    }
}
