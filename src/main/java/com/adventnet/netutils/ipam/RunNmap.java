/*
 * Scans one IPAM subnet with the nmap executable and turns each reported host into an
 * OpUtilsResources row and an IPResources row, which go to a persistence queue. startAction queues
 * the instance on the subnet scan manager. scanSubnetWithNMap then reads the four scan flags,
 * builds the nmap argument list and runs nmap with its XML output written into the nmap directory.
 * It parses that file, turns the hosts into rows in batches, and deletes the file. Subnets over
 * 510 addresses are scanned block by block with the same file name each time. Hosts found up are
 * gathered separately for the SNMP and WMI sweep, status changes are pushed to connected sessions,
 * and killCurrentSubnetScanProcess stops a running scan through the shared process and
 * continueScan fields.
 */
package com.adventnet.netutils.ipam;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.NetUtilsActionEvent;
import com.adventnet.netutils.fw.NetUtilsActionListener;
import com.adventnet.netutils.fw.nmap.utils.NmapUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.IPAMSummaryUpdator;
import com.adventnet.netutils.fw.util.IPMACCacheProcessor;
import com.adventnet.netutils.fw.util.IPResPersistQue;
import com.adventnet.netutils.fw.util.IPResourceUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.fw.util.OthersPropertyUtil;
import com.adventnet.netutils.networkmgmt.IPManagerInputData;
import com.adventnet.netutils.networkmgmt.SubnetNmapScanManager;
import com.adventnet.netutils.nfw.ScanOperations;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.server.pns.PNSProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RunNmap implements SubnetScanProcess {

    /**
     * Number of addresses in ipRange, counting both ends; it chooses the nmap target form, the
     * single-run or block-by-block path, and whether the 70000 limit is passed.
     */
    private int totalIPs = 0;
    /**
     * Start and end of the subnet range as longs, as returned by NetUtilities.getIPRange; it is
     * set at the start of scanSubnetWithNMap and read by getIpRangeForScan,
     * createAndProcessDOfromXML and addNotScannedSubnetToDB, so none of these may run before it is
     * set.
     */
    long[] ipRange;
    /**
     * Only initializePingOptions sets these flags, and only to true; nothing in this class sets
     * them back to false.
     */
    private boolean isDnsLookup = false;
    private boolean isIcmpPing = false;
    private boolean isSnmpPing = false;
    private boolean isWmiScan = false;
    /**
     * True only when startAction queued this scan on demand; it labels the timing log and is
     * passed to the persistence queue and the sweep.
     */
    private boolean onDemand = false;
    /**
     * Cleared by killCurrentSubnetScanProcess; it ends the block loop for large subnets before the
     * next block and stops the hand-off to the SNMP/WMI sweep.
     */
    private boolean continueScan = true;
    private IPManagerInputData inputData;
    /**
     * The nmap process started most recently; runNmapCommand destroys it once waitFor returns, and
     * killCurrentSubnetScanProcess destroys it from another thread to cut a scan short.
     */
    private Process process = null;
    private NetUtilsActionListener netutilsActionListener;

    private static Logger scanLogger = Logger.getLogger("SUBNET_Scan_Logger");

    private static Logger logger = Logger.getLogger("IPAM_Logger");
    /**
     * Scan status codes that updateStatus sends to SubnetNmapScanManager and to connected
     * sessions.
     */
    public static final Integer SCAN_NOT_STARTED = 0;
    public static final Integer IN_PROGRESS = 1;
    public static final Integer FINISHED_SCAN = 2;
    public static final Integer WAITING_IN_QUEUE = 4;
    /**
     * Values stored in the DNS lookup status column; DNS_LOOKUP_STATUS_FAILED shares the value 2
     * with DNSNAME_NULL, so the stored code alone cannot tell a missing name from a forward lookup
     * that returned another address.
     */
    public static final Integer DNSNAME_NOT_APPLICABLE = 1;
    public static final Integer DNSNAME_NULL = 2;
    public static final Integer DNS_LOOKUP_STATUS_FAILED = DNSNAME_NULL;
    public static final Integer FORWARD_LOOKUP_IP_NULL = 3;
    public static final Integer FORWARD_LOOKUP_IP_MATCH_DNSNAME = 4;
    public static final Integer DNS_LOOKUP_STATUS_SUCCESS = 5;
    public static final Integer DNS_LOOKUP_DISABLED = 6;
    public static final Integer IN_AD = 1;
    public static final Integer NOT_IN_AD = 2;

    /**
     * Count of hosts reported up, added to across every block of a large subnet; the timing log
     * shows it as Used and computes Down as totalIPs minus it.
     */
    private int noOfUsedIps = 0;
    private String userName = null;

    public RunNmap() {
    }

    public RunNmap(IPManagerInputData inputData) {

        this.inputData = inputData;
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void addNetUtilsActionListener(NetUtilsActionListener listener) {
        this.netutilsActionListener = listener;
    }

    /**
     * Notifies the listener, with this instance and its input data as the event payload.
     * scanSubnetWithNMap calls it on every way out, including an invalid address and an oversized
     * subnet, so the listener learns the scan ended whether or not nmap ran.
     */
    private void fireActionCompletedEvent() {
        if (this.netutilsActionListener != null) {
            this.netutilsActionListener.netutilsActionCompleted(new NetUtilsActionEvent(this, this.inputData));
        }
    }

    public void setUserName(String userName) {

        this.userName = userName;
    }

    /**
     * Reads the scan detail as four characters; a '1' turns on one flag each, in the order ICMP
     * ping, SNMP ping, DNS lookup, WMI scan, so "1010" enables only ICMP ping and DNS lookup. A
     * missing value or the text "null" becomes "1111". A string shorter than four characters
     * throws inside the try; the error is logged and the flags for the missing positions stay
     * false.
     */
    private void initializePingOptions() {
        try {
            String scanDetails = null;
            if (inputData != null) {
                scanDetails = inputData.getScanDetail();
            }
            if (scanDetails == null || scanDetails.equalsIgnoreCase("null")) {
                scanDetails = "1111";
            }
            char scanOption[] = scanDetails.toCharArray();
            if ("1".equalsIgnoreCase("" + scanOption[0])) {
                isIcmpPing = true;
            }
            if ("1".equalsIgnoreCase("" + scanOption[1])) {
                isSnmpPing = true;
            }
            if ("1".equalsIgnoreCase("" + scanOption[2])) {
                isDnsLookup = true;
            }
            if ("1".equalsIgnoreCase("" + scanOption[3])) {
                isWmiScan = true;
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in initializePingOptions() RunNmap.java ==>{0}", e);
        }
    }

    /**
     * Runs the whole scan for the subnet in inputData. Without ICMP ping, nmap is not run and
     * addNotScannedSubnetToDB records the range instead. With ICMP ping, a subnet under 511
     * addresses gets one nmap run and a larger one is split into blocks; both paths parse the XML
     * result, queue rows and queue a summary update. Any exception, including a missing result
     * file from parseXmlFile, sets the status back to SCAN_NOT_STARTED, and the completion event
     * still fires at the end.
     */
    public void scanSubnetWithNMap() {
        String subnetAddress = getSubnetInAction();
        String subnetMask = inputData.getNetMaskInAction();
        this.ipRange = NetUtilities.getIPRange(subnetAddress, subnetMask);
        // The count includes both ends: a range from x.x.0.1 to x.x.0.254 gives 254.
        this.totalIPs = (int) (this.ipRange[1] - this.ipRange[0] + 1);
        // Ranges above 70000 addresses are skipped and only logged; a /16 holds at most 65536
        // addresses and still passes.
        if (this.totalIPs <= 70000) {
            try {
                this.initializePingOptions();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MMM/yyyy hh:mm:ss z");
                boolean statusUpdate = true;
                String fileName = null;
                // An invalid subnet address returns here before any status update, after firing
                // the completion event.
                if (!CommonUtil.validateIP(subnetAddress)) {
                    logger.log(Level.WARNING, "SUBNET SCAN STOPPED :: Subnet Address is INVALID : {0} <<<===================", subnetAddress);
                    fireActionCompletedEvent();
                    return;
                }
                if ((subnetAddress != null) && (!subnetAddress.equals("")) && this.isIcmpPing) {
                    // This path matches where nmap writes its output: getNmapCommand passes a bare
                    // file name, and runNmapCommand starts nmap with NMAP_PATH as its working
                    // directory.
                    fileName = NmapUtil.NMAP_PATH + File.separator + "SubnetScanResult.xml";
                    if (this.totalIPs < 511) {
                        logger.log(Level.WARNING, "=======================>>>   Nmap Scan Started For {0} <<<===================", subnetAddress);
                        long startTime = System.currentTimeMillis();
                        List<String> commandList = getNmapCommand(subnetAddress);
                        // statusUpdate is true here, so IN_PROGRESS is published before nmap
                        // starts.
                        runNmapCommand(commandList, statusUpdate);
                        Document document = parseXmlFile(fileName);
                        createAndProcessDOfromXML(document);
                        updateSummary();
                        long finishTime = System.currentTimeMillis();
                        // Deleting the file after parsing keeps the next run from reading stale
                        // results.
                        deleteFile(fileName);
                        scanLogger.log(Level.WARNING, "{0} ({1}), {2}, Started : {3}, Ended : {4}, Total ips :{5}, Used :{6}, Down :{7}, Total Time Taken : {8} seconds", new Object[]{subnetAddress, (this.onDemand ? "OnDemand" : "Scheduler"), subnetMask, simpleDateFormat.format(new Date(startTime)), simpleDateFormat.format(new Date(finishTime)), this.totalIPs, this.noOfUsedIps, this.totalIPs - this.noOfUsedIps, (new Long(finishTime - startTime).doubleValue() / 1000)});

                    } else if (this.totalIPs > 510) {
                        logger.log(Level.WARNING, "=======================>>>   Nmap Scan Started For Large Subnet {0} ips For {1}<<<===================", new Object[]{this.totalIPs, subnetAddress});
                        long startTime = System.currentTimeMillis();
                        long startIp = NetUtilities.getAddrLong(subnetAddress);
                        // The loop bound adds 2 to the count and each block moves on 1024
                        // addresses. A count of 1022 gives a bound of start plus 1024, so one
                        // block; a count of 2046 gives blocks at start and at start plus 1024.
                        // Each block reuses SubnetScanResult.xml, parses it and deletes it before
                        // the next run. statusUpdate is cleared after the first block, so the loop
                        // publishes IN_PROGRESS once.
                        long scanUpto = startIp + this.totalIPs + 2;
                        String largeSubnetAddress = null;
                        // Large subnets are scanned in /22 blocks of 1024 addresses
                        while (startIp < scanUpto && this.continueScan == true) {
                            largeSubnetAddress = NetUtilities.convertAddr(startIp);
                            List<String> commandList = getNmapCommand(largeSubnetAddress);
                            runNmapCommand(commandList, statusUpdate);
                            Document document = parseXmlFile(fileName);
                            createAndProcessDOfromXML(document);
                            startIp = startIp + 1024;
                            statusUpdate = false;
                            deleteFile(fileName);
                        }
                        // The summary update is queued once, after all blocks, not once per block.
                        updateSummary();
                        long finishTime = System.currentTimeMillis();
                        scanLogger.log(Level.WARNING, "{0} ({1}), {2}, Started : {3}, Ended : {4}, Total ips :{5}, Used :{6}, Down :{7}, Total Time Taken : {8} seconds", new Object[]{subnetAddress, (this.onDemand ? "OnDemand" : "Scheduler"), subnetMask, simpleDateFormat.format(new Date(startTime)), simpleDateFormat.format(new Date(finishTime)), this.totalIPs, this.noOfUsedIps, this.totalIPs - this.noOfUsedIps, (new Long(finishTime - startTime).doubleValue() / 1000)});

                    }
                    logger.log(Level.WARNING, "=======================>>>   Nmap Scan Finished  For Subnet {0}<<<===================", subnetAddress);
                } else {
                    // With ICMP ping off, the range is recorded as not scanned and nmap is not
                    // run.
                    if (!this.isIcmpPing) {
                        addNotScannedSubnetToDB();
                    }

                }
                // When the publish map holds IS_END_SUBNET set to true and the server role is 2,
                // IPAMAPIUtil recomputes the operating system and NIC type counts; a null value
                // under that key fails the unboxing, and the error is caught below.
                Hashtable publishMap = this.inputData.getPulishMap();
                if (publishMap != null && publishMap.containsKey("IS_END_SUBNET")) {
                    Boolean isEndSubnet = (Boolean) publishMap.get("IS_END_SUBNET");
                    if (isEndSubnet && NmsUtil.getServerRole() == 2) {
                        IPAMAPIUtil ipamAPiUtil = new IPAMAPIUtil();
                        ipamAPiUtil.getOSTypeCount();
                        ipamAPiUtil.getNictypeCount();
                    }

                }
            } catch (SAXException ex) {
                updateStatus(SCAN_NOT_STARTED);
                logger.log(Level.WARNING, "SAXException in scanSubnetWithNMap() in RunNmap.java | Subnet Address :: ''{0}'' || Note: It May Happen Due to Deleting Subnet While Scanning, Please Check whether the subnet is deleted ==>{1}", new Object[]{subnetAddress, ex});

            } catch (Exception ex) {
                updateStatus(SCAN_NOT_STARTED);
                logger.log(Level.WARNING, "Exception in scanSubnetWithNMap() in RunNmap.java ==>{0}", ex);
                ex.printStackTrace();
            }
        } else {
            logger.log(Level.INFO, "IMPORTANT :: Subnets bigger than Class B will not Scanned in RunNmap.java");
        }
        fireActionCompletedEvent();
    }

    /**
     * Builds the nmap arguments in a fixed order: the initial option, the other configured
     * options, no port scan, verbosity, echo request, the DNS option, the target, then the XML
     * output option followed by the bare file name, which must come straight after that option.
     * runNmapCommand later strips blank entries and, on Windows, puts cmd.exe /C in front.
     */
    private List<String> getNmapCommand(String subnetAddress) {
        List<String> commandList = new ArrayList<String>();
        commandList.add(NmapUtil.getNmapInitialOption());
        commandList.addAll(NmapUtil.getNmapOthersOptions());
        commandList.add(NmapUtil.getNoPortScanOption());
        commandList.add(NmapUtil.getVerboseLevelScanOption());
        commandList.add(NmapUtil.getEchoRequestOption());
        commandList.addAll(getDnsResolveOption());
        commandList.add(getIpRangeForScan(subnetAddress));
        commandList.add(NmapUtil.getXmlFileCreationOption().trim());
        String fileName = "SubnetScanResult.xml";
        commandList.add(fileName);
        return commandList;
    }

    /**
     * Uses NmapUtil's resolve options when DNS lookup is on; otherwise it passes nmap's "-n",
     * which turns off reverse DNS resolution so hosts come back without resolved names.
     */
    private List getDnsResolveOption() {
        if (this.isDnsLookup) {
            return NmapUtil.getDNSResolveOption();
        }
        return Arrays.asList(new String[]{"-n"});
    }

    private String getIpRangeForScan(String subnetAddress) {
        String subNetMask = "";
        if (this.totalIPs < 254) {
            String[] endIp = NetUtilities.convertAddr(this.ipRange[1]).split("\\.");
            subNetMask = subnetAddress + "-" + endIp[3];
        } else if (this.totalIPs == 254) {
            subNetMask = subnetAddress + "/24";
        } else if (this.totalIPs == 510) {
            subNetMask = subnetAddress + "/23";
        } else if (this.totalIPs > 510) {
            subNetMask = subnetAddress + "/22";
        }
        return subNetMask;
    }

    /**
     * Starts nmap and blocks until it exits. When NmapUtil reports the nmap file as modified,
     * nothing runs and no status is sent, and the caller's parse then depends on whether a result
     * file exists. Exceptions from starting or waiting are logged here and not rethrown.
     */
    private void runNmapCommand(List<String> commandList, boolean statusUpdate) throws Exception {
        if (NmapUtil.getInstance().isNmapFileModified()) {
            logger.log(Level.WARNING, "RunNmap.java || runNmapCommand() nmap md5sum is mismatching.. {0}", commandList);
        } else {
            if (statusUpdate) {
                updateStatus(RunNmap.IN_PROGRESS);
            }
            InputStream inputStreamFromNmap = null;
            InputStream errorStreamFromNmap = null;
            ProcessBuilder processBuilder = null;
            try {
                String os = System.getProperty("os.name");
                try {
                    // The OS name is checked twice, with the default locale and with the English
                    // locale; a match on either puts cmd.exe and /C in front of the command.
                    if (os != null && (os.trim().toLowerCase().indexOf("windows") != -1 || os.trim().toLowerCase(Locale.ENGLISH).indexOf("windows") != -1)) {
                        commandList.add(0, FileConstants.WIN_SYS_ROOT + "cmd.exe");
                        commandList.add(1, "/C");
                    }
                } catch (Exception e) {
                }
                // Removes every empty, single-space or null argument, such as an empty target from
                // getIpRangeForScan or an empty option string, so ProcessBuilder never passes them
                // to nmap.
                commandList.removeAll(Arrays.asList("", " ", null));
                logger.log(Level.WARNING, "RunNmap.java || runNmapCommand() method in RunNmap.java Called :: Nmap Command ===> {0}", commandList);
                processBuilder = new ProcessBuilder(commandList);
                // The working directory decides where nmap writes the relative XML file name.
                processBuilder.directory(new File(NmapUtil.NMAP_PATH));
                this.process = processBuilder.start();
                errorStreamFromNmap = this.process.getErrorStream();
                inputStreamFromNmap = this.process.getInputStream();
                // Both streams are read on their own threads, started before waitFor; if a pipe
                // filled up unread, nmap would block and waitFor would never return.
                StreamReader errorStreamReader = new StreamReader(errorStreamFromNmap, "NMAP ERROR");
                errorStreamReader.start();
                StreamReader outputStreamReader = new StreamReader(inputStreamFromNmap, "NMAP OUTPUT");
                outputStreamReader.start();
                this.process.waitFor();
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception while running Nmap Command in runNmapCommand() in RunNmap.java ==>{0}", ex);
            } finally {
                // The process field stays set after destroy, so a later
                // killCurrentSubnetScanProcess still acts on this process.
                if (process != null) {
                    process.destroy();
                    processBuilder = null;
                }
            }
        }
    }

    /**
     * Parses the nmap XML through XmlUtil and normalizes it, which merges adjacent text nodes. A
     * missing file throws a plain Exception; in scanSubnetWithNMap that sets the status back to
     * SCAN_NOT_STARTED and, for a large subnet, skips the remaining blocks.
     */
    public Document parseXmlFile(String fileName) throws SAXException, ParserConfigurationException, Exception {
        File xmlFile = new File(fileName);
        Document document = null;
        if (xmlFile.exists()) {
            document = XmlUtil.parseXML(xmlFile);
            document.getDocumentElement().normalize();
        } else {
            logger.log(Level.WARNING, "Xml File  {0} Does Not Exist To Parse in RunNmap.java", fileName);
            throw new Exception();
        }
        return document;
    }

    /**
     * Walks every host element in document order and builds one OpUtilsResources row and one
     * IPResources row for each host. The rows go to the persistence queue in batches of 100
     * IPResources rows, and the remainder is sent after the loop. A second IPResources row,
     * without a resource row, is kept only for hosts that are up and goes to the SNMP/WMI sweep
     * once the whole document is done. An exception is logged and ends processing of the rest of
     * the document, including the sweep hand-off.
     */
    private void createAndProcessDOfromXML(Document document) {
        try {
            DataObject dataObj = null;
            DataObject dataObjForSnmp = null;
            Row resourceRow;
            Row ipResourceRow;
            Row resourceRowForSnmp;
            Row ipResourceRowForSnmp;

            // These are the addresses just outside the range; a /24 or /22 target returns hosts
            // there, and they are dropped. In a block scan these bounds belong to the whole
            // subnet, so hosts at the edges of inner blocks are kept.
            long startIp = this.ipRange[0] - 1;
            long endIp = this.ipRange[1] + 1;

            String ipStatus;
            long ipAddressInLong;
            String dnsName;
            NodeList hostList = null;
            Node node = null;
            if (document != null) {
                dataObjForSnmp = DataAccess.constructDataObject();
                hostList = document.getElementsByTagName("host");
                dataObj = DataAccess.constructDataObject();
                // The loop stops at the first null item, which comes after getLength entries.
                for (int i = 0; hostList.item(i) != null; i++) {
                    boolean isIpUsed = false;
                    node = hostList.item(i);
                    // The first address element under a host holds the IP address; getMac reads
                    // the second one.
                    String ipAddress = getElementAttribute(node, "address", "addr");

                    String macAddress = getMac(node, "address", "addr");

                    ipAddressInLong = NetUtilities.getAddrLong(ipAddress);

                    if (ipAddressInLong == startIp || ipAddressInLong == endIp) {
                        continue;
                    }
                    resourceRow = new Row("OpUtilsResources");
                    ipResourceRow = new Row("IPResources");
                    resourceRowForSnmp = new Row("OpUtilsResources");
                    ipResourceRowForSnmp = new Row("IPResources");

                    if (ipAddress == null || ipResourceRow == null) {
                        continue;
                    }
                    ipStatus = getElementAttribute(node, "status", "state");
                    // Column indices: 1 resource id, 3 ip address, 4 address as long, 5 mac address
                    ipResourceRow.set(1, resourceRow.get(1));
                    ipResourceRow.set(3, ipAddress);

                    if (macAddress != null && !macAddress.equalsIgnoreCase("null")) {
                        ipResourceRow.set(5, macAddress);
                    }

                    ipResourceRow.set(4, ipAddressInLong);

                    ipResourceRowForSnmp.set(1, resourceRowForSnmp.get(1));
                    ipResourceRowForSnmp.set(3, ipAddress);
                    ipResourceRowForSnmp.set(4, ipAddressInLong);
                    // Without a status element, neither row gets a status or a poll time.
                    if (ipStatus != null) {
                        // Column 10 is the status, column 8 the last polled time
                        if (ipStatus.equalsIgnoreCase("up")) {
                            // Only hosts that are up set isIpUsed and add to noOfUsedIps; any
                            // state other than up or down is stored as UNKNOWN.
                            ipResourceRow.set(10, IPResourceUtil.UP);
                            ipResourceRowForSnmp.set(10, IPResourceUtil.UP);
                            isIpUsed = true;
                            noOfUsedIps++;
                        } else if (ipStatus.equalsIgnoreCase("down")) {
                            ipResourceRow.set(10, IPResourceUtil.DOWN);
                        } else {
                            ipResourceRow.set(10, IPResourceUtil.UNKNOWN);
                        }
                        ipResourceRow.set(8, new Timestamp(System.currentTimeMillis()));
                        ipResourceRowForSnmp.set(8, new Timestamp(System.currentTimeMillis()));
                    }

                    dnsName = null;
                    // A hostname equal to the host's own IP address, or one that
                    // IPAMAPIUtil.isNull accepts, counts as no name.
                    dnsName = getElementAttribute(node, "hostname", "name");
                    if (IPAMAPIUtil.isNull(dnsName)) {
                        dnsName = null;
                    } else if (ipAddress != null && dnsName.trim().equalsIgnoreCase(ipAddress.trim())) {
                        dnsName = null;
                    }

                    Integer dnslookupStatus = null;
                    // With DNS lookup off, neither the name column nor the lookup status column is
                    // set.
                    if (isDnsLookup) {
                        // Column 7 is the DNS name, 17 the forward lookup address, 18 the lookup status
                        if (dnsName == null) {
                            ipResourceRow.set(18, DNSNAME_NULL);
                            ipResourceRowForSnmp.set(18, DNSNAME_NULL);
                        } else {
                            // Names are stored lower-cased and trimmed, and the forward lookup
                            // uses this form.
                            dnsName = dnsName.toLowerCase().trim();
                            ipResourceRow.set(7, dnsName);
                            ipResourceRowForSnmp.set(7, dnsName);
                            // Looks up the address of the reported name; a result equal to the
                            // default_route or loop_back_address property, or equal to the name
                            // itself, is cleared.
                            String ipFromDNS = NetUtilities.getIP(dnsName);
                            if (ipFromDNS != null && !ipFromDNS.equalsIgnoreCase("null")) {
                                if (ipFromDNS.equalsIgnoreCase(OthersPropertyUtil.getInstance().getOthersProperty("default_route")) || ipFromDNS.equalsIgnoreCase(OthersPropertyUtil.getInstance().getOthersProperty("loop_back_address"))) {
                                    ipFromDNS = null;
                                } else if (ipFromDNS.equalsIgnoreCase(dnsName)) {
                                    ipFromDNS = null;
                                }

                                ipResourceRow.set(17, NetUtilities.getAddrLong(ipFromDNS));
                                ipResourceRowForSnmp.set(17, NetUtilities.getAddrLong(ipFromDNS));
                            }

                            if (ipFromDNS == null || ipFromDNS.equalsIgnoreCase("null")) {
                                dnslookupStatus = FORWARD_LOOKUP_IP_NULL;
                            } else if (dnsName.equalsIgnoreCase(ipFromDNS)) {
                                dnslookupStatus = FORWARD_LOOKUP_IP_MATCH_DNSNAME;
                            } else if (!ipFromDNS.equals(ipAddress)) {
                                dnslookupStatus = DNS_LOOKUP_STATUS_FAILED;
                            } else if (ipFromDNS.equals(ipAddress)) {
                                dnslookupStatus = DNS_LOOKUP_STATUS_SUCCESS;
                            }

                            ipResourceRow.set(18, dnslookupStatus);
                            ipResourceRowForSnmp.set(18, dnslookupStatus);
                        }

                    }
                    dataObj.addRow(resourceRow);
                    dataObj.addRow(ipResourceRow);
                    if (isIpUsed) {
                        dataObjForSnmp.addRow(ipResourceRowForSnmp);
                    }

                    // Sends the batch after 100 IPResources rows and starts a new DataObject, so
                    // no queued batch grows past that size.
                    if (dataObj.size("IPResources") >= 100) {
                        addDOToPersistQUE(dataObj);
                        dataObj = DataAccess.constructDataObject();
                    }
                }

                if (dataObj.size("IPResources") > 0) {
                    addDOToPersistQUE(dataObj);
                }
            }
            // This call is made even when document is null; dataObjForSnmp is then null too.
            performSNMPSweepAndWMI(dataObjForSnmp);
            document = null;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in createAndProcessDOfromXML() in RunNmap.java ==>{0}", ex);
        } finally {
            document = null;
        }
    }

    /**
     * Queues one batch together with the DNS flag, the on-demand flag and the subnet size; on
     * failure the error and the DataObject are logged and the batch is not queued.
     */
    private void addDOToPersistQUE(DataObject dataObj) {
        try {
            if (dataObj != null) {
                IPResPersistQue.getInstance().addDataCheckQueSize(dataObj, new IPMACCacheProcessor(), this.isDnsLookup, 1, null, this.onDemand, this.totalIPs);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while adding DataObject in IpResPersistQue in addDOToPersistQUE() in RunNmap.java -->{0} || Data Object is :: {1}", new Object[]{ex, dataObj});
        }
    }

    /**
     * Returns the named attribute of the first descendant with the given tag. It returns null when
     * the node is not an element, when no such descendant exists, or when the lookup throws. An
     * element that lacks the attribute gives an empty string, as DOM getAttribute does.
     */
    private String getElementAttribute(Node node, String tagName, String attributeName) {
        try {
            String elementAttribute = null;
            if ((node.getNodeType() == Node.ELEMENT_NODE) && tagName != null && attributeName != null) {
                Element nodeElement = (Element) node;
                NodeList nodeList = nodeElement.getElementsByTagName(tagName);
                Element element = (Element) nodeList.item(0);
                if (element != null) {
                    elementAttribute = element.getAttribute(attributeName);
                }
            }
            return elementAttribute;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in getElementAttribute() in RunNmap.java ==>{0}", ex);
        }
        return null;
    }

    /**
     * Reads the attribute only when exactly two matching elements are present, and takes it from
     * the second; in nmap host output the second address element is the MAC address. A host with
     * only an IP address, or with more than two address elements, gives null.
     */
    private String getMac(Node node, String tagName, String attributeName) {
        try {
            String elementAttribute = null;

            if ((node.getNodeType() == Node.ELEMENT_NODE) && tagName != null && attributeName != null) {
                Element nodeElement = (Element) node;
                NodeList nodeList = nodeElement.getElementsByTagName(tagName);
                Element element;
                if (nodeList.getLength() == 2) {
                    element = (Element) nodeList.item(1);
                    if (element != null) {
                        elementAttribute = element.getAttribute(attributeName);
                    }

                }

            }
            return elementAttribute;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in getMac() in RunNmap.java ==>{0}", ex);
        }
        return null;
    }

    /**
     * Hands the hosts that are up to IPAMSnmpSweep, with the SNMP and WMI flags, the user name and
     * the on-demand flag; after a kill nothing is queued.
     */
    private void performSNMPSweepAndWMI(DataObject dataObjForSnmp) {
        try {
            if (continueScan) {
                IPAMSnmpSweep.getInstance().addToSnmpSweepWmiQue(dataObjForSnmp, this.inputData, this.isSnmpPing, this.isWmiScan, this.userName, this.onDemand);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in performSNMPSweepAndWMI() method in RunNmap.java===>{0}", ex);
        }
    }

    /**
     * Queues an IPAMSummaryUpdator for the subnet id on the same persistence queue as the row
     * batches; it does nothing when there is no subnet address or no subnet id.
     */
    private void updateSummary() {
        try {
            if (getSubnetInAction() != null) {
                Long netId = this.inputData.getNetID();
                if (netId != null) {
                    IPAMSummaryUpdator ipamSummaryUpdator = new IPAMSummaryUpdator(netId);
                    IPResPersistQue.getInstance().executeInQueCheckQueSize(ipamSummaryUpdator, this.onDemand);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in updateSummary() method in RunNmap.java===>{0}", ex);
        }
    }

    /**
     * Publishes a status for this instance's own subnet.
     */
    private synchronized void updateStatus(Integer status) {
        updateStatus(status, null);
    }

    /**
     * Records the status with SubnetNmapScanManager and pushes it to every connected session. With
     * a count map, the subnet id comes from its "netid" entry and the address from
     * SubnetUsageProvider; without one, this scan's own subnet is used. Only FINISHED_SCAN
     * together with a count map adds the usage counts and a last scan time, formatted as day,
     * short month, two-digit year and 12-hour time with AM or PM. The method is synchronized on
     * the instance, and exceptions are only logged.
     */
    public synchronized void updateStatus(Integer status, Map subnetCountDetails) {
        try {
            String subnetaddr = null;
            if (subnetCountDetails != null) {
                Long netid = (Long) subnetCountDetails.get("netid");
                SubnetNmapScanManager.getInstance().updateStatus(netid, status);
                subnetaddr = SubnetUsageProvider.getSubNetAddress(netid);
            } else {
                SubnetNmapScanManager.getInstance().updateStatus(this.inputData.getNetID(), status);
                subnetaddr = getSubnetInAction();
            }
            JSONObject sprop = new JSONObject();
            sprop.put("subnetaddr", "" + subnetaddr);
            sprop.put("status", status.intValue());
            if (status.intValue() == FINISHED_SCAN.intValue() && subnetCountDetails != null) {
                sprop.put("used", subnetCountDetails.get("USED"));
                sprop.put("available", subnetCountDetails.get("AVAILABLE"));
                sprop.put("transient", subnetCountDetails.get("TRANSIENT"));
                sprop.put("total", subnetCountDetails.get("TOTAL"));
                sprop.put("usage", subnetCountDetails.get("IPUSAGE"));
                sprop.put("inad", subnetCountDetails.get("PART_AD"));
                sprop.put("notinad", subnetCountDetails.get("PART_NON_AD"));
                sprop.put("reservedUsed", subnetCountDetails.get("RESERVED_USED"));
                sprop.put("reservedAvailable", subnetCountDetails.get("RESERVED_AVAILABLE"));
                sprop.put("reservedTransient", subnetCountDetails.get("RESERVED_TRANSIENT"));
                sprop.put("reservedTransient", subnetCountDetails.get("RESERVED_TRANSIENT"));
                Date date = new Date(System.currentTimeMillis());
                DateFormat destFormatter = new SimpleDateFormat("dd MMM yy, hh:mm a");
                sprop.put("lastscantime", "" + destFormatter.format(date));
            }
            Properties notifObj = new Properties();
            // The JSON text is put under the subnetScanStatusRevAjax key, and the Properties are
            // converted to a JSON object before sending.
            notifObj.put("subnetScanStatusRevAjax", sprop.toString());
            JSONObject dataObj = APIUtil.getInstance().propertiesToJSONObject(notifObj);
            PNSProvider.sendToAllConnectedSessions(dataObj.toString());
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in updateStatus() method in RunNmap.java===>{0}", ex);
        }
    }

    /**
     * If the scan manager has not started, it starts it, polls every 500 ms until both its
     * on-demand and scheduler wait flags are non-null, and runs ScanOperations.discoverHosts once,
     * ignoring any failure. It then queues this instance on the on-demand queue or the scheduler
     * queue. Any other exception stops the scan manager.
     */
    @Override

    public void startAction(boolean onDemandScan) {

        SubnetNmapScanManager nmapScanManager = SubnetNmapScanManager.getInstance();
        try {
            if (!SubnetNmapScanManager.isScanManagerStarted()) {
                nmapScanManager.startScanManager();
                while (SubnetNmapScanManager.isOnDemandThreadMovedToWait == null || SubnetNmapScanManager.isOnSchedulerThreadMovedToWait == null) {
                    logger.log(Level.WARNING, "Scanning Threads not moved to waiting state. Going to wait for 500 milliseconds");
                    Thread.sleep(500);
                }
                try {
                    ScanOperations ops = new ScanOperations();
                    ops.discoverHosts(Boolean.FALSE);
                } catch (Exception ex) {
                }
                logger.log(Level.WARNING, "Now both threads are in waiting state.......");
            }

            if (onDemandScan) {
                // onDemand is set only here, before the instance is queued.
                this.onDemand = true;
                nmapScanManager.addToOnDemandQue(this);
            } else {
                nmapScanManager.addToSchedulerQue(this);
            }
        } catch (Exception e) {
            nmapScanManager.stopScanManager();
            logger.log(Level.WARNING, "Exception while starting subnet scan from startAction() in RunNmap.java : {0}", e);
            e.printStackTrace();
        }
    }

    public String getSubnetInAction() {
        return this.inputData.getSubnetInAction();
    }

    public Long getSubnetId() {
        return this.inputData.getNetID();
    }

    /**
     * Always returns Boolean.TRUE.
     */
    public static Boolean isNmapScanMode() {
        try {
            return Boolean.TRUE;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in isNmapScanMode() in RunNmap.java ==>{0}", ex);
        }
        return null;
    }

    /**
     * Publishes IN_PROGRESS, then writes every address of the range with the NOTSCAN status,
     * without running nmap, but only when the input's not-scan detail is true; otherwise it
     * returns right after publishing IN_PROGRESS. After the rows are queued it publishes
     * FINISHED_SCAN and queues a summary update; an exception also publishes FINISHED_SCAN.
     */
    private void addNotScannedSubnetToDB() {
        try {
            updateStatus(IN_PROGRESS);
            boolean notScan = this.inputData.getNotScanDetail();
            if (notScan) {
                DataObject dataObj = DataAccess.constructDataObject();
                Row resRow;
                Row ipResRow;
                for (int i = 0; i < this.totalIPs; i++) {
                    String ipAddress = NetUtilities.convertAddr(this.ipRange[0] + i);
                    resRow = new Row("OpUtilsResources");
                    ipResRow = new Row("IPResources");
                    ipResRow.set("RESOURCEID", resRow.get(1));
                    ipResRow.set("IPADDRESS", ipAddress);
                    ipResRow.set("ADDRINLONG", (this.ipRange[0] + i));
                    ipResRow.set(8, new Timestamp(System.currentTimeMillis()));
                    ipResRow.set("STATUS", IPResourceUtil.NOTSCAN);

                    dataObj.addRow(resRow);
                    dataObj.addRow(ipResRow);

                    // Sends a batch at i = 0, 150, 300 and so on, so the first batch holds one
                    // address and the later ones 150; for 254 addresses the batches are 1, 150 and
                    // a final 103 sent after the loop.
                    if (i % 150 == 0) {
                        IPResPersistQue.getInstance().addDataCheckQueSize(dataObj, new IPMACCacheProcessor(), false, 3, null, this.onDemand, this.totalIPs);
                        dataObj = DataAccess.constructDataObject();
                    }
                }
                if (dataObj.size("IPResources") > 0) {
                    IPResPersistQue.getInstance().addDataCheckQueSize(dataObj, new IPMACCacheProcessor(), false, 3, null, this.onDemand, this.totalIPs);
                }
                updateStatus(FINISHED_SCAN);
                updateSummary();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in addNotScannedSubnetToDB() in RunNmap.java", e);
            updateStatus(FINISHED_SCAN);
        }
    }

    /**
     * Deletes the file only when it exists and its canonical path starts with the canonical path
     * of the nmap directory; errors are logged.
     */
    private void deleteFile(String fileName) {
        try {
            if (fileName != null) {
                File scannedFile = new File(fileName);
                String nmapCanonicalFilePath = new File(NmapUtil.NMAP_PATH).getCanonicalPath();
                if (scannedFile != null && scannedFile.exists() && scannedFile.getCanonicalPath().startsWith(nmapCanonicalFilePath)) {
                    scannedFile.delete();
                }
            }
        } catch (SecurityException e) {
            logger.log(Level.WARNING, "SecurityException in deleteFile() in RunNmap.java (Access Denied)==>{0}", e);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in deleteFile() in RunNmap.java ==>{0}", ex);
        }
    }

    /**
     * Destroys the nmap process and clears continueScan, which stops the block loop and the sweep
     * hand-off; waitFor in runNmapCommand then returns and the caller goes on to parse the result
     * file. It does nothing before the first process has started.
     */
    public void killCurrentSubnetScanProcess() {
        try {
            if (process != null) {
                process.destroy();
                continueScan = false;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception Occured while killCurrentSubnetScanProcess() in RunNmap.java ==>{0}", ex);
        }
    }

    /**
     * Reads one of nmap's streams on its own thread until the end of the stream; it logs each line
     * only for the error stream and drops the lines of the output stream.
     */
    private class StreamReader extends Thread {

        InputStream inputStream;
        String streamType;

        private StreamReader(InputStream inputStream, String streamType) {
            this.inputStream = inputStream;
            this.streamType = streamType;

        }

        /**
         * Closes the reader chain and the stream in finally, whether reading ended normally or
         * with an exception.
         */
        @Override

        public void run() {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            try {
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    if (this.streamType.equalsIgnoreCase("NMAP ERROR")) {
                        logger.log(Level.WARNING, "{0} > {1}", new Object[]{this.streamType, line});
                    }
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception Occured while reading stream from Nmap in RunNmap.StreamReader.java ==>{0}", ex);
                ex.printStackTrace();
            } finally {
                try {
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if (this.inputStream != null) {
                        this.inputStream.close();
                    }
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Exception occured while closing Stream in RunNmap.StreamReader.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
        }
    }
}
