/*
 * Keeps the DHCP inventory tables (DHCPServers, DHCPScopes, DHCPResources, DHCPExclusions) in step
 * with scan results and raises alerts from them. A scan runs nmap against a server address, turns
 * the XML report into OpUtilsResources and IPResources rows and hands them to the persistence
 * queue. Scope resources are rebuilt one row per address in batches, with exclusion ranges
 * stripped and reservation flags taken from scanned property lists. Count methods recompute leased
 * and reserved totals per scope and per server, and each scope update feeds the scope utilization
 * alert. updateStatus records scan state, notifies connected sessions and, after a finished scan
 * of a valid IP, renumbers DHCPClientOrder across scopes sharing an address range; most methods
 * catch and log exceptions and return null, an empty object or nothing.
 */
package com.adventnet.netutils.dhcp;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.GeneralSettings;
import com.adventnet.netutils.fw.NetUtilsUserHistory;
import com.adventnet.netutils.fw.Syslog;
import com.adventnet.netutils.fw.alert.IPAMAlert;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.nmap.utils.NmapUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.IPResPersistQue;
import com.adventnet.netutils.fw.util.IPResourceUtil;
import com.adventnet.netutils.fw.util.MailSendingQue;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.fw.util.OthersPropertyUtil;
import com.adventnet.netutils.ipam.RunNmap;
import com.adventnet.netutils.networkmgmt.IPAMUtil;
import com.adventnet.netutils.networkmgmt.IPAddressManagerMailSend;
import com.adventnet.netutils.networkmgmt.IPAddressScanAction;
import com.adventnet.netutils.report.util.ReportUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.server.pns.PNSProvider;

import java.io.File;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no instance state, so instances are created freely, as updateScopeOrderIPDetails does with
 * new DHCPUtils(); the only static members are the shared logger and the scan status codes.
 */
public class DHCPUtils {

    /**
     * Shared by static and instance methods; the WARNING level carries both failures and routine
     * progress messages such as scan completion and summary updates.
     */
    public static Logger logger = Logger.getLogger(DHCPUtils.class.getName());
    /**
     * Scan status codes written into DHCPServers.ScanStatus by updateStatus. Only FINISHED
     * triggers scope reordering, and every code other than IN_PROGRESS and FAILED also stamps
     * LastScanTime, so WAITING_IN_QUEUE stamps it too.
     */
    public static final int DHCP_SCAN_IN_PROGRESS = 1;
    public static final int DHCP_SCAN_FINISHED = 2;
    public static final int DHCP_SCAN_FAILED = 3;
    public static final int DHCP_SCAN_WAITING_IN_QUEUE = 4;

    //Method to create New Node for the New DHCP Server added to the System
    Long createNodeForNewDHCPServer(String dhcpServerName) {
        // Returns the key of the TreeGroups row named dhcpServerName, creating the row when
        // absent. A new group is placed under the group whose GROUPNAME is opu.ipam.DHCP_SERVERS
        // by adding a TreeRelation row that points at the parent's GID and is flagged as a leaf;
        // both rows go in one DataAccess.add. Returns null when that parent group does not exist
        // or any step throws, in which case nothing is written.
        try {
            DataObject dataObj = DataAccess.get("TreeGroups", new Criteria(new Column("TreeGroups", "GROUPNAME"), dhcpServerName, 0));
            if (dataObj.size("TreeGroups") <= 0) {
                // The parent is found by a GROUPNAME equal to a message key, so the parent group
                // must be stored under exactly that text for a node to be created.
                dataObj = DataAccess.get("TreeGroups", new Criteria(new Column("TreeGroups", "GROUPNAME"), "opu.ipam.DHCP_SERVERS", 0));
                Row row = dataObj.getRow("TreeGroups");
                if (row != null) {
                    Row treeGroup = new Row("TreeGroups");
                    treeGroup.set("GROUPNAME", dhcpServerName);

                    Row treeRelationRow = new Row("TreeRelation");
                    // The value at index 1 of the new group row is copied into the relation's GID
                    // before anything is written, so both rows are added together in one
                    // DataObject and carry the same value.
                    treeRelationRow.set("GID", treeGroup.get(1));
                    // PID is stored as the parent's GID converted to a String, while GID takes the
                    // raw value from the new row.
                    treeRelationRow.set("PID", row.get("GID").toString());
                    treeRelationRow.set("ISLEAF", new Integer(1));

                    DataObject data = com.adventnet.persistence.DataAccess.constructDataObject();
                    data.addRow(treeGroup);
                    data.addRow(treeRelationRow);

                    DataAccess.add(data);
                    // Returns the value at index 1 of the new group row; the existing-group branch
                    // below reads the same index, so both branches hand back the same kind of
                    // value.
                    return ((Long) treeGroup.get(1));
                }
            } else {
                Row row = dataObj.getRow("TreeGroups");
                return (((Long) row.get(1)));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in createNewNodeForDHCPServer() in DHCPUtils.java", ex);
        }
        return null;
    }

    /**
     * Looks up SubNetwork rows whose NETWORKADDRESS matches the strings in newlyAddedSubnetList,
     * collects their NETID values as Long and starts a scan of those subnets through
     * IPAddressScanAction. Addresses with no SubNetwork row are dropped silently, and when none
     * match no scan is started. The list must hold Strings, because it is copied into a String
     * array for the criteria.
     */
    void scanNewlyAddedSubnets(List newlyAddedSubnetList) {
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("SubNetwork")); //No I18N
            selectQuery.addSelectColumn(new Column(null, "*"));

            Criteria criteria = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), newlyAddedSubnetList.toArray(new String[newlyAddedSubnetList.size()]), 8);
            selectQuery.setCriteria(criteria);

            DataObject dataObj = DataAccess.get(selectQuery);

            List subnetIdList = new ArrayList();

            if (dataObj != null && dataObj.size("SubNetwork") > 0) {
                for (Iterator itr = dataObj.getRows("SubNetwork"); itr.hasNext();) {
                    Row subnetRow = (Row) itr.next();

                    // NETID is parsed through its string form, so whatever numeric type the row
                    // returns ends up as a Long in the list.
                    subnetIdList.add(Long.parseLong(subnetRow.get("NETID").toString()));
                }
            }

            if (subnetIdList.size() > 0) {
                IPAddressScanAction ipAddressScanAction = new IPAddressScanAction();
                // The cast to ArrayList holds because subnetIdList is created as an ArrayList in
                // this method; the second argument is true for every call from here.
                ipAddressScanAction.scanSelectedSubnets((ArrayList) subnetIdList, true);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in scannewlyAddedSubnets in DHCPUtils.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Counts the DHCPResources rows stored for one scope with a COUNT over AddrInLong through a
     * raw RelationalAPI connection instead of loading the rows. Returns 0 when the query yields no
     * value or throws; addNotScannedResourcesToDB compares the result with the scope's ScopeSize
     * to decide whether to rebuild.
     */
    private long getDHCPResourcesSize(long dhcpScopeID) {
        long dhcpResSize = 0;

        Connection connection = null;
        DataSet dataSet = null;
        try {        //Criteria for getting the row based on the DHCPScopeID
            SelectQuery selectQuery = new SelectQueryImpl(new Table("DHCPResources")); //No I18N
            Column totalIPsColumn = new Column("DHCPResources", "AddrInLong"); //No I18N
            totalIPsColumn = totalIPsColumn.count();
            selectQuery.addSelectColumn(totalIPsColumn);

            Criteria criteria = new Criteria(new Column("DHCPResources", "DHCPScopeID"), dhcpScopeID, 0); //No I18N

            selectQuery.setCriteria(criteria);
            connection = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            if (dataSet != null && dataSet.next()) {
                Object value = dataSet.getValue(1);
                if (value != null) {
                    // The count is read back from its string form with Integer.parseInt and
                    // widened to long on assignment.
                    dhcpResSize = Integer.parseInt(dataSet.getValue(1).toString());
                }
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getDHCPResourcesSize() IN DHCPUtils.java ==>{0} ", ex);
            ex.printStackTrace();
        } finally {
            try {
                if (dataSet != null){
                    dataSet.close();
                }
                if (connection != null){
                    connection.close();
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception occured in while closing connection/dataSet in getDHCPResourcesSize() in DHCPUtils.java ==>{0} ", ex);
                ex.printStackTrace();
            }
        }
        return dhcpResSize;
    }

    /**
     * Deletes every DHCPResources row of the scope with one criteria-based delete; a null ID does
     * nothing. Used when a scope holds more stored resources than its ScopeSize, so its rows can
     * be rebuilt from scratch.
     */
    private void deleteDHCPResources(Long dhcpScopeID) {
        try {
            if (dhcpScopeID != null) {
                //Criteria for getting the row based on the DHCPScopeID
                Criteria criteria = new Criteria(new Column("DHCPResources", "DHCPScopeID"), dhcpScopeID, 0); //No I18N
                DataAccess.delete(criteria);
            }
        } //try
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in deleteDHCPResources() in DHCPUtils.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Removes from the in-memory batch dataObjDHCPRes the DHCPResources rows whose AddrInLong
     * matches the range criteria built from each exclusion's StartAddress and EndAddress. Only the
     * given DataObject changes here; the database sees the removals when the caller writes the
     * batch with DataAccess.update, which is why this runs right before each write.
     */
    private void deleteExclusionDHCPResourcesRows(Row dhcpScopeRow, DataObject dataObjDHCPRes) {
        try {
            DataObject exclusionDataObj = getExclusionDataObject((Long) dhcpScopeRow.get("DHCPScopeID"));
            Iterator itr = exclusionDataObj.getRows("DHCPExclusions"); //No I18N
            // The iterator is obtained before the size check; with no exclusions the loop is
            // skipped and the batch is left as it was.
            if (exclusionDataObj.size("DHCPExclusions") > 0) {
                while (itr.hasNext()) {
                    Row dhcpExclusionRow = (Row) itr.next();
                    Long exclusionStartAddress = (Long) dhcpExclusionRow.get("StartAddress"); //No I18N
                    Long exclusionEndAddress = (Long) dhcpExclusionRow.get("EndAddress"); //No I18N

                    Criteria criteria = new Criteria(new Column("DHCPResources", "AddrInLong"), exclusionStartAddress, 4); //No I18N
                    criteria = criteria.and(new Criteria(new Column("DHCPResources", "AddrInLong"), exclusionEndAddress, 6)); //No I18N
                    dataObjDHCPRes.deleteRows("DHCPResources", criteria); //No I18N
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  deleteExclusionDHCPResourcesRows() in DHCPUtils.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Records a scan state on the rows of tableName whose columnName equals columnValue. Only for
     * DHCPServers are ScanStatus, LastScanTime and REMARKS set, and a blank remarks value is
     * replaced by the localized success text whatever the status. Synchronized on the class, so
     * concurrent callers serialize their status writes and the follow-up reordering.
     */
    synchronized static void updateStatus(String tableName, String columnName, String columnValue, int scanStatus, String remarks) {
        try {
            if (scanStatus == DHCPUtils.DHCP_SCAN_FINISHED) {
                logger.log(Level.WARNING, "DHCP Server :: {0} Scan completed...", columnValue);
            }
            Criteria criteria = new Criteria(new Column(tableName, columnName), columnValue, 0);
            UpdateQuery query = new UpdateQueryImpl(tableName);
            if (tableName.equalsIgnoreCase("DHCPServers")) {
                query.setUpdateColumn("ScanStatus", new Integer(scanStatus));
                // LastScanTime is stamped for FINISHED and WAITING_IN_QUEUE, that is any code
                // other than IN_PROGRESS and FAILED, so a running or failed scan leaves the
                // previous value in place.
                if (scanStatus != DHCPUtils.DHCP_SCAN_IN_PROGRESS && scanStatus != DHCPUtils.DHCP_SCAN_FAILED) {
                    query.setUpdateColumn("LastScanTime", new Timestamp(System.currentTimeMillis()));
                }
                if (IPAMAPIUtil.isNotNull(remarks)) {
                    query.setUpdateColumn("REMARKS", remarks);
                } else {
                    query.setUpdateColumn("REMARKS", I18nUtil.getMsg("opu.common.SUCCESSFULLY_SCANNED"));
                }
            }
            query.setCriteria(criteria);
            DataAccess.update(query);

            //Send PNS notification to refresh DHCP server page
            JSONObject notifObj = new JSONObject();
            // Sent after every update, whatever the table or status; the payload is a fixed key
            // and value broadcast to every connected session through PNSProvider.
            notifObj.put("DHCPScanStatusRevAjax", "refreshPage");
            PNSProvider.sendToAllConnectedSessions(notifObj.toString());

            // Reordering runs only when a scan finished and columnValue is a valid IP, because the
            // value is then used as a ServerAddress to find the server ID; an unknown address
            // yields null and skips it.
            if (scanStatus == DHCPUtils.DHCP_SCAN_FINISHED && CommonUtil.validateIP(columnValue)) {
                Long dhcpServerID = getDHCPServerId(columnValue);
                if (dhcpServerID != null) {
                    DHCPUtils.updateScopeOrderIPDetails(dhcpServerID);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in updateStatus(netId,status) method in SubnetNmapScanManager.java===>{0}", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Loads every row and column of the named table into one DataObject, with no criteria, so the
     * result grows with the table; returns null if the query throws.
     */
    public static DataObject getDataObjectFortable(String tableName) {
        DataObject dataObj = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table(tableName)); //No I18N
            selectQuery.addSelectColumn(new Column(null, "*"));

            dataObj = DataAccess.get(selectQuery);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getDataObjectFortable in DHCPUtils.java ==>{0} || Table Name {1}", new Object[]{ex, tableName});
            ex.printStackTrace();
        }

        return dataObj;
    }

    /**
     * Maps a server address to its DHCPServerID by exact match on ServerAddress; when several rows
     * match, the first row returned is used. Returns null when none matches or the query fails,
     * and updateStatus and updateDHCPServerSummary rely on that null to skip their follow-up work.
     */
    public static Long getDHCPServerId(String dhcpServerAddress) {
        Long dhcpServerId = null;
        try {
            Criteria criteria = new Criteria(new Column("DHCPServers", "ServerAddress"), dhcpServerAddress, 0); //No I18N
            DataObject dataObj = DataAccess.get("DHCPServers", criteria); //No I18N

            if (dataObj != null && dataObj.size("DHCPServers") > 0) { //No I18N
                Row dhcpServerRow = dataObj.getRow("DHCPServers"); //No I18N
                dhcpServerId = (Long) dhcpServerRow.get("DHCPServerID"); //No I18N
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getDHCPServerId() while getting Server ID for the DHCP Server :: {0} | Exception : {1}", new Object[]{dhcpServerAddress, ex});
            ex.printStackTrace();
        }
        return dhcpServerId;
    }

    /**
     * Pings one server address with nmap, reads the XML report written under NmapUtil.NMAP_PATH
     * and appends rows for each reported host to dataObj, which is also returned. fileName arrives
     * as a bare name and becomes the full path only after the command list is built, because the
     * command itself receives the bare name. Errors are logged and dataObj is returned with
     * whatever rows were already added.
     */
    DataObject scanIPListAndCreateDO(String dhcpServerIP, DataObject dataObj, String fileName) {
        try {
            List<String> commandList = getICMPPingNmapCommand(dhcpServerIP, fileName);
            fileName = new StringBuilder().append(NmapUtil.NMAP_PATH).append(File.separator).append(fileName).toString();

            NmapUtil nmapUtil = new NmapUtil();

            nmapUtil.runNmapCommand(commandList);
            Document document = nmapUtil.parseXmlFile(fileName);
            createAndProcessDOfromXML(document, dataObj);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in scanIPListAndCreateDO() in NmapUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        } finally {
            try {
                // The report is deleted in finally whether or not parsing worked, but only when
                // its canonical path starts with the canonical NMAP_PATH, so a fileName resolving
                // outside that directory leaves the file in place. Failures during cleanup are
                // ignored.
                File outputXmlFile = new File(fileName);
                String nmapCanonicalFilePath = new File(NmapUtil.NMAP_PATH).getCanonicalPath();
                if ((outputXmlFile != null) && (outputXmlFile.exists()) && outputXmlFile.getCanonicalPath().startsWith(nmapCanonicalFilePath)) {
                    outputXmlFile.delete();
                }
            } catch (Exception ex) {
            }
        }

        return dataObj;
    }

    /**
     * Builds the nmap argument list in a fixed order: initial option, other options, DNS resolve
     * options, no-port-scan, verbosity and echo request, then the target, then the XML output
     * option immediately followed by the file name it takes. The target is appended only when
     * dhcpServerIP validates as an IP, so an invalid value yields a command with no target instead
     * of passing the string on.
     */
    private List<String> getICMPPingNmapCommand(String dhcpServerIP, String fileName) {
        List<String> commandList = new ArrayList<String>();
        commandList.add(NmapUtil.getNmapInitialOption());
        commandList.addAll(NmapUtil.getNmapOthersOptions());
        commandList.addAll(NmapUtil.getDNSResolveOption());
        commandList.add(NmapUtil.getNoPortScanOption());
        commandList.add(NmapUtil.getVerboseLevelScanOption());
        commandList.add(NmapUtil.getEchoRequestOption());
        if (CommonUtil.validateIP(dhcpServerIP)) {
            commandList.add(dhcpServerIP);
        }
        commandList.add(NmapUtil.getXmlFileCreationOption());
        commandList.add(fileName);
        return commandList;
    }

    /**
     * Walks every host element of the nmap report and, for each host with an address, fills an
     * IPResources row with the IP, its long form, the MAC when present, the state, a timestamp,
     * the DNS name and a DNS lookup status, then adds it with a fresh OpUtilsResources row to
     * dataObj. The loop stops at the first index where item returns null rather than using
     * getLength. A null document adds nothing; an exception ends the walk but keeps the rows
     * already added.
     */
    private DataObject createAndProcessDOfromXML(Document document, DataObject dataObj) {
        try {
            if (document != null) {
                NodeList hostList = document.getElementsByTagName("host"); //No I18N
                for (int i = 0; (hostList.item(i)) != null; i++) {
                    Node node = hostList.item(i);

                    String ipAddress = getElementAttribute(node, "address", "addr");  //No I18N          
                    // getMac reads the second address element of the host and only when the host
                    // has exactly two; the first is the IP read just above.
                    String macAddress = getMac(node, "address", "addr");
                    long ipAddressInLong = NetUtilities.getAddrLong(ipAddress);

                    Row resourceRow = new Row("OpUtilsResources"); //No I18N
                    Row ipResourceRow = new Row("IPResources"); //No I18N             

                    Row resourceRowForSnmp = new Row("OpUtilsResources"); //No I18N
                    Row ipResourceRowForSnmp = new Row("IPResources"); //No I18N
                    if (ipAddress != null && ipResourceRow != null) {
                        String ipStatus = getElementAttribute(node, "status", "state");  //No I18N
                        // The new IPResources row takes the value at index 1 of its new
                        // OpUtilsResources row, so the pair added at the end of the loop body
                        // share that value.
                        ipResourceRow.set(1, resourceRow.get(1));
                        ipResourceRow.set(3, ipAddress);
                        // A literal string null is treated like a missing MAC and leaves that
                        // column unset.
                        if (macAddress != null && !macAddress.equalsIgnoreCase("null")) {
                            ipResourceRow.set(5, macAddress);
                        }
                        ipResourceRow.set(4, ipAddressInLong);

                        ipResourceRowForSnmp.set(1, resourceRowForSnmp.get(1));
                        ipResourceRowForSnmp.set(3, ipAddress);
                        ipResourceRowForSnmp.set(4, ipAddressInLong);
                        if (ipStatus != null) {
                            // The state is compared ignoring case: up and down map to the
                            // IPResourceUtil constants and any other text, including the empty
                            // string a status element without a state attribute gives, maps to
                            // UNKNOWN. With no status element at all, neither the state nor the
                            // timestamp at index 8 is set.
                            if (ipStatus.equalsIgnoreCase("up")) {  //No I18N
                                ipResourceRow.set(10, IPResourceUtil.UP);
                                ipResourceRowForSnmp.set(10, IPResourceUtil.UP);
                            } else if (ipStatus.equalsIgnoreCase("down")) {  //No I18N
                                ipResourceRow.set(10, IPResourceUtil.DOWN);
                            } else {
                                ipResourceRow.set(10, IPResourceUtil.UNKNOWN);
                            }
                            ipResourceRow.set(8, new java.sql.Timestamp(System.currentTimeMillis()));
                            ipResourceRowForSnmp.set(8, new java.sql.Timestamp(System.currentTimeMillis()));
                        }

                        String dnsName = getElementAttribute(node, "hostname", "name");  //No I18N        
                        // A host name that is empty or just repeats the IP is discarded, so only
                        // real names go through the forward lookup; a discarded name yields the
                        // DNSNAME_NULL status at index 18.
                        if (IPAMAPIUtil.isNull(dnsName) || (ipAddress != null && dnsName.trim().equalsIgnoreCase(ipAddress.trim()))) {
                            dnsName = null;
                        }
                        Integer dnslookupStatus = null;
                        if (dnsName == null) {
                            ipResourceRow.set(18, RunNmap.DNSNAME_NULL);
                            ipResourceRowForSnmp.set(18, RunNmap.DNSNAME_NULL);
                        } else {
                            dnsName = dnsName.toLowerCase().trim();
                            ipResourceRow.set(7, dnsName);
                            ipResourceRowForSnmp.set(7, dnsName);

                            //Resolve IP from DNS Name

                            String ipFromDNS = NetUtilities.getIP(dnsName);

                            if (ipFromDNS != null && !ipFromDNS.equalsIgnoreCase("null")) {
                                // A forward-lookup result equal to the configured default_route or
                                // loop_back_address property, or to the name itself, is treated as
                                // no answer by setting it to null.
                                ipFromDNS = (ipFromDNS.equalsIgnoreCase(OthersPropertyUtil.getInstance().getOthersProperty("default_route")) || ipFromDNS.equalsIgnoreCase(OthersPropertyUtil.getInstance().getOthersProperty("loop_back_address")) || ipFromDNS.equalsIgnoreCase(dnsName)) ? null : ipFromDNS;

                                ipResourceRow.set(17, Long.valueOf(NetUtilities.getAddrLong(ipFromDNS)));
                                ipResourceRowForSnmp.set(17, Long.valueOf(NetUtilities.getAddrLong(ipFromDNS)));
                            }
                            // The lookup status is chosen in this order: the resolved value equals
                            // the name, no resolved value, a value differing from the scanned IP
                            // (failed), otherwise success. For a scanned address A whose name
                            // resolves to A the status is success; if the name resolves to another
                            // address B it is failed.
                            if (dnsName.equalsIgnoreCase(ipFromDNS)) {
                                dnslookupStatus = RunNmap.FORWARD_LOOKUP_IP_MATCH_DNSNAME;
                            } else if (ipFromDNS == null || ipFromDNS.equalsIgnoreCase("null")) {
                                dnslookupStatus = RunNmap.FORWARD_LOOKUP_IP_NULL;
                            } else if (!ipFromDNS.equals(ipAddress)) {
                                dnslookupStatus = RunNmap.DNS_LOOKUP_STATUS_FAILED;
                            } else {
                                dnslookupStatus = RunNmap.DNS_LOOKUP_STATUS_SUCCESS;
                            }
                            ipResourceRow.set(18, dnslookupStatus);
                            ipResourceRowForSnmp.set(18, dnslookupStatus);
                        }

                        // Both rows are added only for hosts that had an address; hosts without
                        // one contribute nothing to dataObj.
                        dataObj.addRow(resourceRow);
                        dataObj.addRow(ipResourceRow);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in createAndProcessDOfromXML() in NmapUtil.java ==>{0}", ex);
        } finally {
            document = null;
        }

        return dataObj;
    }

    /**
     * Returns the named attribute of the first descendant element with tagName under node, or null
     * when node is not an element, either name is null or no such descendant exists. By DOM rules
     * a present element lacking the attribute gives an empty string, not null. Exceptions are
     * logged and turned into null.
     */
    private String getElementAttribute(Node node, String tagName, String attributeName) {
        try {
            String elementAttribute = null;
            if (node.getNodeType() == Node.ELEMENT_NODE && tagName != null && attributeName != null) {
                Element nodeElement = (Element) node;
                NodeList nodeList = nodeElement.getElementsByTagName(tagName);
                Element element = (Element) nodeList.item(0);
                if (element != null) {
                    elementAttribute = element.getAttribute(attributeName);
                }
            }
            return elementAttribute;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in getElementAttribute() in NmapUtil.java ==>{0}", ex);
            return null;
        }
    }

    /**
     * Like getElementAttribute but takes the second matching descendant and only when exactly two
     * exist; one, three or more matches return null. Its caller passes the address tag, whose
     * first match is the IP.
     */
    private String getMac(Node node, String tagName, String attributeName) {
        try {
            String elementAttribute = null;
            if (node.getNodeType() == Node.ELEMENT_NODE && tagName != null && attributeName != null) {
                Element nodeElement = (Element) node;
                NodeList nodeList = nodeElement.getElementsByTagName(tagName);
                if ((nodeList.getLength()) == 2) {
                    Element element = (Element) nodeList.item(1);
                    if (element != null) {
                        elementAttribute = element.getAttribute(attributeName);
                    }
                }
            }
            return elementAttribute;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in getMac() in NmapUtil.java ==>{0}", ex);
            return null;
        }
    }

    /**
     * Returns the GROUPNAME of the TreeGroups row whose GID equals treeIDValue parsed as a Long. A
     * null argument, a non-numeric string (the Long constructor throws and the catch logs it) or
     * no matching row all give null.
     */
    String getGroupNameFromTreeID(String treeIDValue) {
        String groupName = null;
        try {
            if (treeIDValue != null) {
                Criteria criteria = new Criteria(new Column("TreeGroups", "GID"), new Long(treeIDValue), 0); //No I18N
                DataObject dataObj = DataAccess.get("TreeGroups", criteria);        //No I18N

                if (dataObj != null && dataObj.size("TreeGroups") > 0) {  //No I18N
                    Row treeGroupRow = dataObj.getRow("TreeGroups", criteria);
                    groupName = (String) treeGroupRow.get("GROUPNAME");  //No I18N
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured while getting DHCPServerId from treeIDValue : {0}{1}", new Object[]{treeIDValue, ex});
            ex.printStackTrace();
        }
        return groupName;
    }

    /**
     * Loads the DHCPExclusions rows of one scope, sorted on StartAddress. Returns null when the
     * query throws, which makes deleteExclusionDHCPResourcesRows fail inside its own try and leave
     * that batch's exclusions in place.
     */
    DataObject getExclusionDataObject(Long dhcpScopeID) {
        DataObject exclusionDataObj = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("DHCPExclusions")); //No I18N
            selectQuery.addSelectColumn(new Column(null, "*"));

            SortColumn sortColumn = new SortColumn(new Column("DHCPExclusions", "StartAddress"), true); //No I18N

            //Criteria for getting the row based on the DHCPScopeID
            Criteria criteria = new Criteria(new Column("DHCPExclusions", "DHCPScopeID"), dhcpScopeID, 0); //No I18N

            selectQuery.setCriteria(criteria);
            selectQuery.addSortColumn(sortColumn);

            exclusionDataObj = DataAccess.get(selectQuery);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured while getting Exclusion List in DHCPServerRenderer.java  ==>{0} ", ex);
            ex.printStackTrace();
        }

        return exclusionDataObj;
    }

    /**
     * Finds the first Properties in dhcpScopeList whose Scope_Address equals scopeAddr ignoring
     * case, or null if the list is null, empty or has no match. Each entry is expected to carry a
     * String under Scope_Address.
     */
    private Properties getscopeProperty(String scopeAddr, List<Properties> dhcpScopeList) {
        if (dhcpScopeList != null && !(dhcpScopeList.isEmpty())) {
            for (Properties dhcpScope : dhcpScopeList) {
                String scopeAddress = (String) dhcpScope.get("Scope_Address");
                if (scopeAddress.equalsIgnoreCase(scopeAddr)) {
                    return dhcpScope;
                }
            }
        }
        return null;
    }

    /**
     * For every DHCPScopes row of the server, finds the scanned scope Properties with the same
     * address and rebuilds that scope's DHCPResources rows through the private overload. Stored
     * scopes without a matching scanned scope are skipped, and a failure ends the loop, leaving
     * later scopes untouched.
     */
    public void addNotScannedResourcesToDB(long serverID, List<Properties> dhcpScopeList) {
        try {
            //Criteria for getting the rows based on the DHCPServerID
            Criteria criteria = new Criteria(new Column("DHCPScopes", "DHCPServerID"), serverID, 0); //No I18N
            DataObject dataObj = DataAccess.get("DHCPScopes", criteria); //No I18N
            for (Iterator iterator = dataObj.getRows("DHCPScopes"); //No I18N
                    iterator.hasNext();) {
                Row dhcpScopeRow = (Row) iterator.next();
                String scopeAddress = (String) dhcpScopeRow.get("ScopeAddress"); //No I18N
                Properties dhcpScope = getscopeProperty(scopeAddress, dhcpScopeList);
                if (dhcpScope != null) {
                    addNotScannedResourcesToDB(dhcpScope, dhcpScopeRow);
                }
            }

        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in addNotScannedSubnetToDB() in DHCPUtils.java ==>{0}", e);
        }
    }

    /**
     * Linear search for the reservation whose Reserved_AddrInLong equals addrnlong; null entries
     * and entries without that key are skipped. The value must be a Long, since it is cast before
     * unboxing. Returns null for a null or empty list or when nothing matches.
     */
    private Properties findIPReservedList(long addrnlong, List<Properties> reservedList) {
        if (reservedList != null && reservedList.size() >= 1) {
            for (Properties reserved : reservedList) {
                long ipAddrlong = 0L;
                if (reserved != null) {
                    if (reserved.get("Reserved_AddrInLong") != null) {
                        ipAddrlong = (Long) reserved.get("Reserved_AddrInLong");
                        if (ipAddrlong == addrnlong) {
                            return reserved;
                        }
                    }
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Rebuilds one scope's DHCPResources rows when the stored count differs from ScopeSize: one
     * row per address from StartAddrInLong to EndAddrInLong, each neither reserved nor leased
     * unless the address is in the scope's Reserved_List, in which case it is marked reserved and
     * the reservation's MAC is copied into IPResources. Existing rows are updated in place and
     * missing ones added, in batches of 200 addresses, each batch stripped of excluded addresses
     * before it is written. When the counts already agree nothing is done.
     */
    private void addNotScannedResourcesToDB(Properties dhcpScope, Row dhcpScopeRow) {
        try {
            List<Properties> reserved = null;
            if (dhcpScope != null) {
                // The reserved list is read raw from the Properties and used as List<Properties>;
                // a null dhcpScope leaves it null, which findIPReservedList treats as no
                // reservations.
                reserved = (List) dhcpScope.get("Reserved_List");
            }
            if (dhcpScopeRow == null) {
                return;
            }
            long dhcpScopeStartAddress = (Long) dhcpScopeRow.get("StartAddrInLong");
            long dhcpScopeEndAddress = (Long) dhcpScopeRow.get("EndAddrInLong");
            long dhcpScopeID = (Long) dhcpScopeRow.get("DHCPScopeID");

            long dhcpResSize = getDHCPResourcesSize(dhcpScopeID);
            long dhcpResActualSize = ((Long) dhcpScopeRow.get("ScopeSize")).longValue();
            // For a scope with ScopeSize 254: 300 stored rows means every row is deleted first and
            // all 254 are recreated; 100 stored rows keeps them, updates those and adds the rest;
            // exactly 254 skips the rebuild.
            if (dhcpResActualSize != dhcpResSize) {
                if (dhcpResSize > dhcpResActualSize) {
                    deleteDHCPResources(dhcpScopeID);
                }
                // totalIPs counts both ends, so a range 1000 to 1253 gives 254 iterations; it does
                // not read ScopeSize, so the loop follows the address range even when the two
                // disagree.
                long totalIPs = ((dhcpScopeEndAddress - dhcpScopeStartAddress) + 1);
                //Criteria for getting the row based on the DHCPScopeID
                Criteria criteria = new Criteria(new Column("DHCPResources", "AddrInLong"), dhcpScopeStartAddress, 4); //No I18N
                // Preloads the existing rows of this scope for a window starting at the scope
                // start and reaching 200 past it, so each address is matched in memory instead of
                // by a query per address.
                criteria = criteria.and(new Criteria(new Column("DHCPResources", "AddrInLong"), (dhcpScopeStartAddress + 200), 6)); //No I18N
                criteria = criteria.and(new Criteria(new Column("DHCPResources", "DHCPScopeID"), dhcpScopeID, 0)); //No I18N
                DataObject dataObjDHCPRes = DataAccess.get("DHCPResources", criteria); //No I18N

                int tempCount = 0;
                for (int i = 0; i < totalIPs; i++) {
                    tempCount++;
                    Row dhcpResRow = new Row("DHCPResources"); //No I18N

                    dhcpResRow.set("AddrInLong", dhcpScopeStartAddress); //No I18N
                    dhcpResRow.set("DHCPScopeID", dhcpScopeID); //No I18N
                    dhcpResRow.set("ISRESERVED", false); //No I18N
                    dhcpResRow.set("ISLEASED", false); //No I18N

                    // A reserved address gets its MAC written into IPResources right away through
                    // updateMacReserved, a separate update outside the batch.
                    Properties prop = findIPReservedList(dhcpScopeStartAddress, reserved);
                    if (prop != null) {
                        dhcpResRow.set("ISRESERVED", true); //No I18N
                        dhcpResRow.set("ISLEASED", false); //No I18N
                        updateMacReserved(dhcpScopeStartAddress, prop);
                    }

                    // criteria is reused to find the preloaded row for this exact address; the
                    // window criteria are rebuilt before the next batch is loaded.
                    criteria = new Criteria(new Column("DHCPResources", "AddrInLong"), dhcpScopeStartAddress, 0); //No I18N
                    Row existingDHCPRow = dataObjDHCPRes.getRow("DHCPResources", criteria); //No I18N
                    //Get the existing row
                    prop = findIPReservedList(dhcpScopeStartAddress, reserved);
                    // A missing row is added to the batch as built above; an existing one is set
                    // to not leased and given its reserved flag afresh, so stale leases and
                    // reservations are cleared for addresses still in the scope.
                    if (existingDHCPRow == null) {
                        dataObjDHCPRes.addRow(dhcpResRow);
                    } else {
                        existingDHCPRow.set("DHCPScopeID", dhcpScopeID); //No I18N
                        existingDHCPRow.set("ISLEASED", false); //No I18N
                        if (prop != null) {
                            existingDHCPRow.set("ISRESERVED", true); //No I18N
                            updateMacReserved(dhcpScopeStartAddress, prop);
                            dataObjDHCPRes.updateRow(existingDHCPRow); //No I18N
                        } else {
                            existingDHCPRow.set("ISRESERVED", false); //No I18N
                            dataObjDHCPRes.updateRow(existingDHCPRow); //No I18N
                        }
                    }
                    // After every 200 addresses the batch is stripped of exclusions and written,
                    // then the next window is loaded. The flush happens before the address is
                    // incremented, so with start 1000 the first flush comes at 1199 and the next
                    // window is read from 1199 to 1399, rereading the row just written.
                    if (tempCount >= 200) {
                        tempCount = 0;
                        deleteExclusionDHCPResourcesRows(dhcpScopeRow, dataObjDHCPRes);
                        if (dataObjDHCPRes.size("DHCPResources") > 0) {
                            DataAccess.update(dataObjDHCPRes); //No I18N
                        }
                        criteria = new Criteria(new Column("DHCPResources", "AddrInLong"), dhcpScopeStartAddress, 4); //No I18N
                        criteria = criteria.and(new Criteria(new Column("DHCPResources", "AddrInLong"), (dhcpScopeStartAddress + 200), 6)); //No I18N
                        criteria = criteria.and(new Criteria(new Column("DHCPResources", "DHCPScopeID"), dhcpScopeID, 0)); //No I18N
                        dataObjDHCPRes = DataAccess.get("DHCPResources", criteria); //No I18N
                    }
                    dhcpScopeStartAddress = dhcpScopeStartAddress + 1;
                }
                // Writes the last partial batch; the size is checked again after exclusions are
                // removed, because they may have emptied it.
                if (dataObjDHCPRes.size("DHCPResources") > 0) { //No I18N
                    deleteExclusionDHCPResourcesRows(dhcpScopeRow, dataObjDHCPRes);
                    if (dataObjDHCPRes.size("DHCPResources") > 0) {
                        DataAccess.update(dataObjDHCPRes); //No I18N
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in addNotScannedSubnetToDB() in DHCPUtils.java", e);
        }
    }

    /**
     * Queues the scan DataObject for persistence only when it holds IPResources rows; a null or
     * empty object is dropped, and enqueue failures are logged, not rethrown.
     */
    void addDOToPersistQUE(DataObject dataObj) {
        try {
            if (dataObj != null && dataObj.size("IPResources") > 0) {
                IPResPersistQue.getInstance().addDataCheckQueSize(dataObj);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while adding DataObject in IpResPersistQue in addDOToPersistQUE() in DHCPUtils.java -->{0}", ex);
        }
    }

    /**
     * Returns all DHCPScopes rows of the server as a DataObject, or null on error;
     * updateScopeOrderIPDetails stops when it gets null.
     */
    DataObject getdhcpScopeRow(long dhcpServerID) {
        try {
            //Criteria for getting the rows based on the DHCPServerID
            Criteria criteria = new Criteria(new Column("DHCPScopes", "DHCPServerID"), dhcpServerID, 0); //No I18N
            return DataAccess.get("DHCPScopes", criteria);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getdhcpScopeRow() DHCPUtils.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return null;
    }

    //Returns the Data Object for the DHCPScopeID
    DataObject getScopeDataObject(Long dhcpScopeID) {
        // Returns every DHCPResources row of the scope, or an empty DataObject when there are
        // none, so callers can add rows to the result directly; null is returned only when the
        // query or construction throws.
        DataObject dataObj = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("DHCPResources")); //No I18N
            selectQuery.addSelectColumn(new Column(null, "*"));

            //Criteria for getting the row based on the DHCPScopeID
            Criteria criteria = new Criteria(new Column("DHCPResources", "DHCPScopeID"), dhcpScopeID, 0); //No I18N

            selectQuery.setCriteria(criteria);
            dataObj = DataAccess.get(selectQuery);
            if (dataObj == null || dataObj.size("DHCPResources") <= 0) {  //No I18N
                dataObj = DataAccess.constructDataObject();
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getScopeDataObject() in DHCPUtils.java ==>{0} ", ex);
            ex.printStackTrace();
        }

        return dataObj;
    }

    //Returns the Data Object for the DHCPScopeID
    DataObject getScopeDataObject(String dhcpScopeID) {
        // Same as the Long overload, except that DHCPScopeID is compared against the string as
        // given.
        DataObject dataObj = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("DHCPResources")); //No I18N
            selectQuery.addSelectColumn(new Column(null, "*"));

            //Criteria for getting the row based on the DHCPScopeID
            Criteria criteria = new Criteria(new Column("DHCPResources", "DHCPScopeID"), dhcpScopeID, 0); //No I18N

            selectQuery.setCriteria(criteria);
            dataObj = DataAccess.get(selectQuery);
            if (dataObj == null || dataObj.size("DHCPResources") <= 0) {  //No I18N
                dataObj = DataAccess.constructDataObject();
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getScopeDataObject() in DHCPUtils.java ==>{0} ", ex);
            ex.printStackTrace();
        }

        return dataObj;
    }

    /**
     * Builds, for one server, a map from scope address to a map from IP address to change details
     * for each DHCPResources row still flagged reserved whose AddrInLong is tested against
     * reservedIPSList. A first pass collects the distinct scopes keyed by DHCPScopeID; a second
     * pass picks each scope's resource rows from the same loaded DataObject, so the join runs
     * once. Each entry holds the MAC from IPResources when present, previous and new status as
     * localized texts, and client name, comment and owner. Errors leave the map as far as it got.
     */
    HashMap<String, HashMap> addReservationCancelledIPsServer(Long dhcpServerID, ArrayList<Long> reservedIPSList) {

        HashMap<String, HashMap> scopereservationChangeMap = new HashMap<String, HashMap>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("DHCPResources"));

            Criteria criteria = new Criteria(new Column("DHCPScopes", "DHCPServerID"), dhcpServerID, 0);

            Criteria joinCriteria = new Criteria(new Column("DHCPScopes", "DHCPScopeID"), new Column("DHCPResources", "DHCPScopeID"), 0);
            Join join = new Join(new Table("DHCPScopes"), new Table("DHCPResources"), joinCriteria, 2);
            selectQuery.addJoin(join);

            // The reserved list is passed as an Object array and combined with ISRESERVED true, so
            // only rows the database still holds as reserved are candidates.
            criteria = criteria.and(new Criteria(new Column("DHCPResources", "AddrInLong"), reservedIPSList.toArray(), 9));
            criteria = criteria.and(new Criteria(new Column("DHCPResources", "ISRESERVED"), true, 0));

            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("DHCPScopes", "*"));
            selectQuery.addSelectColumn(new Column("DHCPResources", "*"));

            DataObject dhcpResourcesObj = DataAccess.get(selectQuery);

            // The generated SQL is logged at INFO on every call, which shows exactly which
            // addresses the criteria tested.
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.INFO, "actualSQL occured in  addReservationCancelledIPsServer() in DHCPUtils.java ==>{0} ", actualSQL);

            HashMap dhcpscopeMap = new HashMap();

            Iterator itr1;
            if (dhcpResourcesObj != null && dhcpResourcesObj.size("DHCPResources") > 0) {  //No I18N
                itr1 = dhcpResourcesObj.getRows("DHCPScopes");

                while (itr1.hasNext()) {
                    Row dhcpScopeRow = (Row) itr1.next();
                    if(dhcpScopeRow != null){
                        long dhcpScopeID = (Long) dhcpScopeRow.get("DHCPScopeID");
                        // Scopes are keyed by DHCPScopeID, so each scope appears once however many
                        // of its resources matched.
                        if (dhcpscopeMap.containsKey(dhcpScopeID) == false) {
                            HashMap scopeMap = new HashMap();

                            scopeMap.put("ScopeName", dhcpScopeRow.get("ScopeName"));
                            scopeMap.put("ScopeAddress", dhcpScopeRow.get("ScopeAddress"));
                            dhcpscopeMap.put(dhcpScopeID , scopeMap);
                        }
                    }
                }
                Iterator itr = dhcpscopeMap.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry element = (Map.Entry) itr.next();
                    long dhcpScopeID = (Long) element.getKey();
                    HashMap scopeMap = (HashMap) element.getValue();
                    // The outer result is keyed by ScopeAddress, so two scopes of the server with
                    // the same address share one key and the one processed later replaces the
                    // earlier.
                    String scopeAddress = scopeMap.get("ScopeAddress") + "";
                    criteria = new Criteria(new Column("DHCPResources", "DHCPScopeID"), dhcpScopeID, 0); //No I18N

                    itr1 = dhcpResourcesObj.getRows("DHCPResources", criteria);

                    HashMap<String, HashMap> reservationChangeMap = new HashMap<String, HashMap>();
                    while (itr1.hasNext()) {
                        Row dhcpResourceRow = (Row) itr1.next();
                        if(dhcpResourceRow != null){
                            HashMap reservationMap = new HashMap();

                            // Each resource costs one extra IPResources query by AddrInLong to
                            // fetch the MAC; when no IP row exists, MACADDRESS is simply left out
                            // of the entry.
                            criteria = new Criteria(new Column("IPResources","ADDRINLONG"), dhcpResourceRow.get("AddrInLong"), 0);
                            DataObject dataObj = DataAccess.get("IPResources", criteria);
                            String ipAddress = ""+NetUtilities.convertAddr((Long) dhcpResourceRow.get("AddrInLong"));
                            reservationMap.put("IPADDRESS", ipAddress);

                            Row ipResourcesRow;
                            if(dataObj != null && dataObj.size("IPResources") > 0) {
                                ipResourcesRow = dataObj.getFirstRow("IPResources");
                                reservationMap.put("MACADDRESS", ipResourcesRow.get("MACADDRESS"));    
                            }

                            reservationMap.put("previousStatus",I18nUtil.getMsg("opu.views.RESERVED"));
                            reservationMap.put("ISRESERVED", I18nUtil.getMsg("opu.views.DHCP_NOT_RESERVED"));

                            reservationMap.put("DHCPClientName", dhcpResourceRow.get("DHCPClientName"));
                            reservationMap.put("ScopeAddress", scopeAddress);
                            reservationMap.put("DHCPClientComment", dhcpResourceRow.get("DHCPClientComment"));
                            reservationMap.put("DHCPClientOwner", dhcpResourceRow.get("DHCPClientOwner"));

                            // Entries are keyed by the string form from NetUtilities.convertAddr,
                            // so a scope holds at most one entry per IP.
                            reservationChangeMap.put(ipAddress, reservationMap);
                        }
                    }
                    scopereservationChangeMap.put(scopeAddress, reservationChangeMap);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in addReservationCancelledIPs() in DHCPUtils.java || {0}", ex);
        }
        return scopereservationChangeMap;
    }

    /**
     * Single-scope form of addReservationCancelledIPsServer: it adds entries to the caller's
     * reservationChangeMap instead of returning a new map, and uses dhcpScopeAddress as given for
     * each entry's ScopeAddress. An entry already in the map under the same IP string is replaced.
     */
    void addReservationCancelledIPs(Long dhcpScopeID, String dhcpScopeAddress, ArrayList<Long> reservedIPSList, HashMap<String, HashMap> reservationChangeMap) {
        try {
            Criteria criteria = new Criteria(new Column("DHCPResources", "AddrInLong"), reservedIPSList.toArray(), 9);
            criteria = criteria.and(new Criteria(new Column("DHCPResources", "ISRESERVED"), true, 0));
            criteria = criteria.and(new Criteria(new Column("DHCPResources", "DHCPScopeID"), dhcpScopeID, 0));

            DataObject dhcpResourcesObj = DataAccess.get("DHCPResources", criteria);

            Iterator itr1;
            Row dhcpResourceRow;
            if (dhcpResourcesObj != null && dhcpResourcesObj.size("DHCPResources") > 0) {  //No I18N
                itr1 = dhcpResourcesObj.getRows("DHCPResources");
                while (itr1.hasNext()) {
                    dhcpResourceRow = (Row) itr1.next();
                    if(dhcpResourceRow != null){
                        HashMap reservationMap = new HashMap();

                        criteria = new Criteria(new Column("IPResources","ADDRINLONG"), dhcpResourceRow.get("AddrInLong"), 0);
                        DataObject dataObj = DataAccess.get("IPResources", criteria);
                        String ipAddress = ""+NetUtilities.convertAddr((Long) dhcpResourceRow.get("AddrInLong"));
                        reservationMap.put("IPADDRESS", ipAddress);

                        Row ipResourcesRow;
                        if(dataObj != null && dataObj.size("IPResources") > 0) {
                            ipResourcesRow = dataObj.getFirstRow("IPResources");
                            reservationMap.put("MACADDRESS", ipResourcesRow.get("MACADDRESS"));    
                        }

                        reservationMap.put("previousStatus",I18nUtil.getMsg("opu.views.RESERVED"));
                        reservationMap.put("ISRESERVED", I18nUtil.getMsg("opu.views.DHCP_NOT_RESERVED"));

                        reservationMap.put("ScopeAddress", dhcpScopeAddress);
                        reservationMap.put("DHCPClientName", dhcpResourceRow.get("DHCPClientName"));
                        reservationMap.put("DHCPClientComment", dhcpResourceRow.get("DHCPClientComment"));
                        reservationMap.put("DHCPClientOwner", dhcpResourceRow.get("DHCPClientOwner"));

                        reservationChangeMap.put(ipAddress, reservationMap);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in addReservationCancelledIPs() in DHCPUtils.java || {0}", ex);
        }
    }

    /**
     * Clears reservation, lease, client name, comment, owner and lease expiry on every
     * DHCPResources row of every scope of the server. Rows are loaded through the join, changed in
     * memory and written back with one DataAccess.update, so a failure while loading leaves
     * everything unchanged.
     */
    void updateDHCPResourceDetailsofServer(Long dhcpServerID) {
        try {
            Criteria joinCriteria = new Criteria(new Column("DHCPResources", "DHCPScopeID"), new Column("DHCPScopes", "DHCPScopeID"), 0);
            Join join = new Join(new Table("DHCPResources"), new Table("DHCPScopes"), joinCriteria, 2);
            Criteria criteria = new Criteria(new Column("DHCPScopes", "DHCPServerID"), dhcpServerID, 0);

            SelectQuery query = new SelectQueryImpl(new Table("DHCPResources"));
            query.addSelectColumn(new Column("DHCPScopes", "*"));
            query.addSelectColumn(new Column("DHCPResources", "*"));
            query.addJoin(join);
            query.setCriteria(criteria);
            DataObject dobj = DataAccess.get(query);
            for (java.util.Iterator itr = dobj.getRows("DHCPResources"); itr.hasNext();) {
                Row row = (Row) itr.next();
                row.set("ISRESERVED", false);
                row.set("ISLEASED", false);
                row.set("DHCPClientName", null);
                row.set("DHCPClientComment", null);
                row.set("DHCPClientOwner", null);
                row.set("LeaseExpiryDate", null);
                dobj.updateRow(row);
            }
            DataAccess.update(dobj);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in updateDHCPResReservedStatus() in DHCPUtils.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Same reset as updateDHCPResourceDetailsofServer but for one scope, done as a single
     * UpdateQuery without loading the rows.
     */
    void updateDHCPResourceDetails(Long dhcpScopeID) {
        try {
            Criteria criteria = new Criteria(new Column("DHCPResources", "DHCPScopeID"), dhcpScopeID, 0); //No I18N
            UpdateQuery query = new UpdateQueryImpl("DHCPResources"); //No I18N
            query.setUpdateColumn("ISRESERVED", false); //No I18N
            query.setUpdateColumn("ISLEASED", false); //No I18N
            query.setUpdateColumn("DHCPClientName", null); //No I18N
            query.setUpdateColumn("DHCPClientComment", null); //No I18N
            query.setUpdateColumn("DHCPClientOwner", null); //No I18N
            query.setUpdateColumn("LeaseExpiryDate", null); //No I18N
            query.setCriteria(criteria);
            DataAccess.update(query);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in updateDHCPResReservedStatus() in DHCPUtils.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    /**
     * String form of the scope reset: null or empty input does nothing, and a non-numeric value
     * fails in Long.parseLong and is only logged.
     */
    void updateDHCPResourceDetails(String dhcpScopeID) {
        try {
            if (dhcpScopeID != null && dhcpScopeID.length() > 0) {
                Criteria criteria = new Criteria(new Column("DHCPResources", "DHCPScopeID"), Long.parseLong(dhcpScopeID), 0); //No I18N
                UpdateQuery query = new UpdateQueryImpl("DHCPResources"); //No I18N
                query.setUpdateColumn("ISRESERVED", false); //No I18N
                query.setUpdateColumn("ISLEASED", false); //No I18N
                query.setUpdateColumn("DHCPClientName", null); //No I18N
                query.setUpdateColumn("DHCPClientComment", null); //No I18N
                query.setUpdateColumn("DHCPClientOwner", null); //No I18N
                query.setUpdateColumn("LeaseExpiryDate", null); //No I18N
                query.setCriteria(criteria);
                DataAccess.update(query);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in updateDHCPResReservedStatus() in DHCPUtils.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Returns the IPResources row in dataObjIPRes whose value at index 3 equals the trimmed
     * ipAddress, or creates and adds a new OpUtilsResources and IPResources pair carrying the
     * address and MAC. An existing row is returned unchanged, so its MAC is not replaced here. A
     * null address returns null, as does an exception.
     */
    Row addIPResourceRow(DataObject dataObjIPRes, String ipAddress, String formattedMacAddress) {
        try {

            Row ipResourceRow = null;
            if (ipAddress != null) {
                Criteria criteria = new Criteria(new Column("IPResources", 3), ipAddress.trim(), 0);
                ipResourceRow = dataObjIPRes.getRow("IPResources", criteria);
                if (ipResourceRow == null) {
                    Row resourceRow = new Row("OpUtilsResources"); //No I18N
                    ipResourceRow = new Row("IPResources"); //No I18N

                    // As in the scan rows, the IP row takes index 1 of its new resource row, so
                    // the two rows added below share that value.
                    ipResourceRow.set(1, resourceRow.get(1));
                    ipResourceRow.set(3, ipAddress);
                    ipResourceRow.set(5, formattedMacAddress);

                    dataObjIPRes.addRow(resourceRow);
                    dataObjIPRes.addRow(ipResourceRow);
                }
            }
            return ipResourceRow;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in addIPResourceRow() in DHCPUtils.java -->{0}", ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Computes one server's lease utilization from its stored ReservedIps, LeasedIps and TotalIps
     * and sends email and syslog alerts when it reaches the configured high threshold or falls to
     * the low one. Each of the four alerts is gated separately by its IPAMAlert setting, and both
     * thresholds come from static properties read on every call. When several DHCPServers rows
     * match criteria, only one row is used.
     */
    void sendServerUsageSyslogAndMailAlert(Criteria criteria) {
        try {
            DataObject dataObj = DataAccess.get("DHCPServers", criteria); //No I18N
            if (dataObj != null && dataObj.size("DHCPServers") > 0) { //No I18N
                Row dhcpServerRow = dataObj.getRow("DHCPServers", criteria);
                Hashtable props = CommonUtil.getStaticPropertyString("DHCP_SERVER_UTILIZATION");
                String dhcpServerUtil = (String) props.get("DHCP_SERVER_UTILIZATION");
                
                props = CommonUtil.getStaticPropertyString("DHCP_SERVER_UTILIZATION_LOW");
                String dhcpServerUtilLow = (String) props.get("DHCP_SERVER_UTILIZATION_LOW");
                String prefix = "OpUtils-IPAM-DHCP-SERVER-UTILIZATION: ";

                Long reservedIPs = (long) 0;
                Long leasedIPs = (long) 0;
                String serverAddress = "";
                String serverDNS = "";
                String vendor = "";
                if (dhcpServerRow.get("ServerAddress") != null) {
                    serverAddress = (String) dhcpServerRow.get("ServerAddress");
                }
                if (dhcpServerRow.get("ServerType") != null) {
                    vendor = (String) dhcpServerRow.get("ServerType");
                    if (IPAMAPIUtil.isNotNull(vendor)) {
                        // Any server type containing the vendor name tested here is shortened to
                        // just that name; a blank type becomes the localized NA text, while a null
                        // ServerType leaves vendor empty.
                        vendor = (vendor.contains("Microsoft")) ? "Microsoft" : vendor;
                    } else {
                        vendor = I18nUtil.getMsg("opu.common.NA");
                    }
                }
                // The DNS name is taken from the IPResources row with the server's AddrInLong and
                // replaced by NA when blank; when AddrInLong is null the lookup is skipped and
                // serverDNS stays empty.
                if (dhcpServerRow.get("AddrInLong") != null) {
                    DataObject dataObj2 = DataAccess.get("IPResources", new Criteria(new Column("IPResources", "ADDRINLONG"), dhcpServerRow.get("AddrInLong"), 0)); //No I18N
                    if (dataObj2 != null && !dataObj2.isEmpty()) {
                        serverDNS = (String) dataObj2.getFirstValue("IPResources", "DNSNAME");
                    }
                    serverDNS = IPAMAPIUtil.isNotNull(serverDNS) ? serverDNS : I18nUtil.getMsg("opu.common.NA");
                }
                if (dhcpServerRow.get("ReservedIps") != null) {
                    reservedIPs = Long.parseLong(dhcpServerRow.get("ReservedIps").toString());
                }
                if (dhcpServerRow.get("LeasedIps") != null) {
                    leasedIPs = Long.parseLong(dhcpServerRow.get("LeasedIps").toString());
                }
                Long usedIps = reservedIPs + leasedIPs;

                Double iputilization = 0.0;
                if (dhcpServerRow.get("TotalIps") != null) {
                    Long totalIps = Long.parseLong(dhcpServerRow.get("TotalIps").toString());
                    if (totalIps > 0) {
                        // Utilization is used over total times 100, then rounded to two decimals
                        // by formatting with ##.## and parsing back. With 30 reserved, 120 leased
                        // and 200 total: 150 / 200 * 100 = 75.0. A null or zero TotalIps leaves it
                        // at 0.0, which still meets any low threshold of 0 or more.
                        iputilization = (Math.round(usedIps.doubleValue()) / totalIps.doubleValue()) * 100;
                        DecimalFormat format = new DecimalFormat("##.##");
                        Number number = format.parse(format.format(iputilization));
                        iputilization = number.doubleValue();
                    }
                }
                logger.log(Level.INFO, "sendServerUsageSyslogAndMailAlert() called in DHCPUtils.java : Utilization high :: {0} % | Configured high : {1} %", new Object[]{iputilization, dhcpServerUtil});
                logger.log(Level.INFO, "sendServerUsageSyslogAndMailAlert() called in DHCPUtils.java : Utilization low :: {0} % | Configured low : {1} %", new Object[]{iputilization, dhcpServerUtilLow});
                // High alerts fire at or above their threshold and low alerts at or below theirs,
                // so both can be sent in one call if the low value is not below the high one. A
                // missing or non-numeric threshold makes new Double throw; the catch logs it and
                // no later alert in this call is sent.
                if (IPAMAlert.getInstance().isSelectedFor("DHCP_SERVER_UTILIZATION", "EMAIL_ENABLED") && (iputilization != null && iputilization >= new Double(dhcpServerUtil))) {
                    String message = "<!-- Email DHCP starts -->";
                    // The Sch.Title message keeps only letter and separator characters before it
                    // goes into the HTML, and a literal Title is used when the message is null.
                    message += "<html lang=\"en\"><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><title>Document</title></head><body><div><table border=\"0\" cellpadding=\"5\" cellspacing=\"1\" width=\"100%\"><tbody><tr><td colspan=\"2\" bgcolor=\"#D1DDF5\"><span style=\"font-family:Verdana,Geneva,Tahoma,sans-serif\"><span style=\"font-size:13px\"><b>" + (I18nUtil.getMsg("Sch.Title") != null ? I18nUtil.getMsg("Sch.Title").replaceAll("[^\\p{L}\\p{Z}]", "") : "Title") + "</b></span></span><br></td></tr><tr>";
                    message += "<td colspan=\"2\" bgcolor=\"#F9F9F5\"><span style=\"font-family:Verdana,Geneva,Tahoma,sans-serif\"><span style=\"font-size:13px\">" + I18nUtil.getMsg("opu.mail.DHCP_SERVER_LEASE_UTILIZATION_HIGH") + "</span></span><br></td></tr><tr>";
                    message += "<td colspan=\"2\" bgcolor=\"#D1DDF5\"><span style=\"font-family:Verdana,Geneva,Tahoma,sans-serif\"><span style=\"font-size:13px\"><b>" + I18nUtil.getMsg("opu.views.MESSAGE") + "</b></span></span><br></td></tr><tr><td colspan=\"2\" bgcolor=\"#F9F9F5\">";
                    message += "<p><span style=\"font-family:Verdana,Geneva,Tahoma,sans-serif\"><span style=\"font-size:13px\">" + I18nUtil.getMsg("opu.views.MESSAGE") + ": "
                            + I18nUtil.getMsg("opu.mail.DHCP_SERVER_LEASE_UTILIZATION", dhcpServerRow.get("ServerAddress"), CommonUtil.roundDouble(iputilization, 2), dhcpServerUtil)
                            + "<br>" + I18nUtil.getMsg("opu.common.SERVER_NAME") + ": " + serverAddress + "<br>"
                            + I18nUtil.getMsg("opu.views.DNS_NAME") + ": " + serverDNS + "<br>"
                            + I18nUtil.getMsg("opu.views.SERVER_TYPE") + ": " + vendor + "<br>"
                            + I18nUtil.getMsg("opu.views.GENERATED_AT") + ": " + CommonUtil.formatDateLocal(new Date(), "d MMM yyyy hh:mm:ss a z")
                            + "<br></span></span></p></td></tr></tbody></table></div></body></html>";

                    String subject = I18nUtil.getMsg("opu.mail.DHCP_SERVER_LEASE_UTILIZATION_SUBJECT", dhcpServerRow.get("ServerAddress"));

                    IPAddressManagerMailSend ipAddressManagerMailSend = new IPAddressManagerMailSend();
                    ipAddressManagerMailSend.sendEmailForIpUtilization(message, subject);
                }
                if (IPAMAlert.getInstance().isSelectedFor("DHCP_SERVER_UTILIZATION", "SYSLOG_ENABLED") && (iputilization != null && iputilization >= new Double(dhcpServerUtil))) {
                    // Syslog gets the same localized sentence as the email body, behind the fixed
                    // server-utilization prefix, without the server name, DNS and type lines.
                    String message = I18nUtil.getMsg("opu.mail.DHCP_SERVER_LEASE_UTILIZATION", dhcpServerRow.get("ServerAddress"), CommonUtil.roundDouble(iputilization, 2), dhcpServerUtil);
                    Syslog.send(prefix + message);
                }
                if (IPAMAlert.getInstance().isSelectedFor("DHCP_SERVER_UTILIZATION_LOW", "EMAIL_ENABLED") && (iputilization != null && iputilization <= new Double(dhcpServerUtilLow))) {
                    String message = "<!-- Email DHCP starts -->";
                    message += "<html lang=\"en\"><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><title>Document</title></head><body><div><table border=\"0\" cellpadding=\"5\" cellspacing=\"1\" width=\"100%\"><tbody><tr><td colspan=\"2\" bgcolor=\"#D1DDF5\"><span style=\"font-family:Verdana,Geneva,Tahoma,sans-serif\"><span style=\"font-size:13px\"><b>" + (I18nUtil.getMsg("Sch.Title") != null ? I18nUtil.getMsg("Sch.Title").replaceAll("[^\\p{L}\\p{Z}]", "") : "Title") + "</b></span></span><br></td></tr><tr>";
                    message += "<td colspan=\"2\" bgcolor=\"#F9F9F5\"><span style=\"font-family:Verdana,Geneva,Tahoma,sans-serif\"><span style=\"font-size:13px\">" + I18nUtil.getMsg("opu.mail.DHCP_SERVER_LEASE_UTILIZATION_LOW") + "</span></span><br></td></tr><tr>";
                    message += "<td colspan=\"2\" bgcolor=\"#D1DDF5\"><span style=\"font-family:Verdana,Geneva,Tahoma,sans-serif\"><span style=\"font-size:13px\"><b>" + I18nUtil.getMsg("opu.views.MESSAGE") + "</b></span></span><br></td></tr><tr><td colspan=\"2\" bgcolor=\"#F9F9F5\">";
                    message += "<p><span style=\"font-family:Verdana,Geneva,Tahoma,sans-serif\"><span style=\"font-size:13px\">" + I18nUtil.getMsg("opu.views.MESSAGE") + ": "
                                + I18nUtil.getMsg("opu.mail.LEASE_UTILIZATION_OF_DHCP_SERVER", dhcpServerRow.get("ServerAddress"), CommonUtil.roundDouble(iputilization, 2), dhcpServerUtilLow)
                                + "<br>" + I18nUtil.getMsg("opu.common.SERVER_NAME") + ": " + serverAddress + "<br>"
                                + I18nUtil.getMsg("opu.views.DNS_NAME") + ": " + serverDNS + "<br>"
                                + I18nUtil.getMsg("opu.views.SERVER_TYPE") + ": " + vendor + "<br>"
                                + I18nUtil.getMsg("opu.views.GENERATED_AT") + ": " + CommonUtil.formatDateLocal(new Date(), "d MMM yyyy hh:mm:ss a z")
                                + "<br></span></span></p></td></tr></tbody></table></div></body></html>";

                    String subject = I18nUtil.getMsg("opu.mail.DHCP_SERVER_LEASE_UTILIZATION_LOW_SUBJECT", dhcpServerRow.get("ServerAddress"));

                    IPAddressManagerMailSend ipAddressManagerMailSend = new IPAddressManagerMailSend();
                    ipAddressManagerMailSend.sendEmailForIpUtilization(message, subject);
                } 
                if (IPAMAlert.getInstance().isSelectedFor("DHCP_SERVER_UTILIZATION_LOW", "SYSLOG_ENABLED") && (iputilization != null && iputilization <= new Double(dhcpServerUtilLow))) {
                    String message = I18nUtil.getMsg("opu.mail.LEASE_UTILIZATION_OF_DHCP_SERVER", dhcpServerRow.get("ServerAddress"), CommonUtil.roundDouble(iputilization, 2), dhcpServerUtilLow);
                    Syslog.send(prefix + message);
                }   
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  sendServerUsageSyslogAndMailAlert() in DHCPUtils.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Emails a table of changed reservations for one scope when the IPAM email configuration has a
     * non-empty address at index 3, STATUS equal to 1, and the RESERVATION_STATUS_CHANGED email
     * alert is enabled. Each entry of reservationChangeMap, as built by the
     * addReservationCancelledIPs methods, becomes one row showing IP, scope, MAC, previous and
     * current status, and client name, owner and comment. The mail is handed to MailSendingQue
     * rather than sent here.
     */
    void sendReservationChangeAlert(String dhcpScopeAddress, HashMap reservationChangeMap) {
        try {
            SelectQuery query = new SelectQueryImpl(new Table("EMailAlertConfig"));
            query.addSelectColumn(new Column(null, "*"));
            Criteria criteria = new Criteria(new Column("EMailAlertConfig", "TOOL_ID"), "IP_ADDRESS_MANAGER", 0);
            criteria = criteria.and(new Criteria(new Column("EMailAlertConfig", "FEATURE_ID"), "IPAM", 0));
            query.setCriteria(criteria);
            DataObject dataObject = DataAccess.get(query);
            Row emailAlertConfig = dataObject.getRow("EMailAlertConfig");
            String toAddress = null;
            Integer emailOption = null;
            if (dataObject != null && dataObject.size("EMailAlertConfig") > -1) {
                toAddress = (String) emailAlertConfig.get(3);
                emailOption = (Integer) emailAlertConfig.get("STATUS");
            }
            // emailOption must be exactly 1; any other STATUS value, or a missing or empty
            // address, suppresses the mail even when the alert setting is on.
            if (toAddress != null && toAddress.length() > 0 && emailOption != null && emailOption.equals(new Integer(1))) {
                if (IPAMAlert.getInstance().isSelectedFor("RESERVATION_STATUS_CHANGED", "EMAIL_ENABLED")) {
                    StringBuffer sbf = new StringBuffer();

                    sbf.append("<table style=\"font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 13px;color: #000000;\" border=\"0\" cellpadding=\"3\" cellspacing=\"3\" ><tr> <td></td></tr> <tr><td> <b> "
                            + I18nUtil.getMsg("opu.views.DHCP_SCOPE_ADDRESS")
                            + " : " + dhcpScopeAddress
                            + " || " + I18nUtil.getMsg("opu.alert.RESERVATION_STATUS_CHANGED")
                            + " : </b>" + reservationChangeMap.size() + "</td><tr></table>");

                    sbf.append("<table cellpadding=\"0\" cellspacing=\"0\"  style=\"font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 12px;color: #000000;background-color: #FFFFFF; border: 1px solid #7FB6DF;\">");

                    sbf.append("<tr style=\"font-size: 14px;color: #000000;background-color:#74c9f9;font-family: Verdana, Arial, Helvetica, sans-serif;\" >");
                    sbf.append("<td height=32 align=center><b>");
                    sbf.append(I18nUtil.getMsg("opu.views.IP_ADDRESS") + "\t\t");
                    sbf.append("</b></td>");
                    sbf.append("<td height=32 align=center><b>");
                    sbf.append(I18nUtil.getMsg("opu.views.SCOPE_ADDRESS") + "\t\t");
                    sbf.append("</b></td>");
                    sbf.append("<td height=32 align=center><b>");
                    sbf.append(I18nUtil.getMsg("opu.views.MAC_ADDRESS") + "\t\t");
                    sbf.append("</b></td>");
                    sbf.append("<td height=32 align=center><b>");
                    sbf.append(I18nUtil.getMsg("opu.common.PREVIOUSE") + " " + I18nUtil.getMsg("opu.views.STATUS") + "\t\t");
                    sbf.append("</b></td>");

                    sbf.append("<td height=32 align=center><b>");
                    sbf.append(I18nUtil.getMsg("jsp.importusers.LDAP_Info.CurrentStatus") + "\t\t");
                    sbf.append("</b></td>");
                    sbf.append("<td height=32 align=center><b>");
                    sbf.append(I18nUtil.getMsg("opu.views.DHCP_CLIENT_NAME") + "\t\t");
                    sbf.append("</b></td>");
                    sbf.append("<td height=32 align=center><b>");
                    sbf.append(I18nUtil.getMsg("opu.views.DHCP_CLIENT_OWNER") + "\t\t");
                    sbf.append("</b></td>");
                    sbf.append("<td height=32 align=center><b>");
                    sbf.append(I18nUtil.getMsg("opu.views.DHCP_CLIENT_COMMENT") + "\t\t");
                    sbf.append("</b></td>");
                    sbf.append("</tr>");
                    sbf.append("\n\n");

                    // Rows follow the iteration order of the map's key set, which for a HashMap is
                    // not the order the entries were added.
                    Iterator itr = reservationChangeMap.keySet().iterator();
                    int i = 0;
                    while (itr.hasNext()) {
                        i++;

                        // Shading alternates from the first data row, which has i equal to 1 and
                        // gets the grey background; even rows are white.
                        if ((i % 2) == 0) {
                            sbf.append("<tr style=\"background-color: #FFFFFF;\">");
                        } else {
                            sbf.append("<tr style=\"background-color: #F8F8F8;\">");
                        }
                        HashMap reservationMap = (HashMap) reservationChangeMap.get(itr.next());
                        sbf.append("<td height=32 align=center><b>");
                        // Each value is turned into text by concatenation before the null check,
                        // so a missing map entry reaches getNullCheckAndI18N as the string null.
                        sbf.append(IPAMAPIUtil.getNullCheckAndI18N("" + reservationMap.get("IPADDRESS")) + "\t\t");
                        sbf.append("</b></td><td height=32 align=center><b>");
                        sbf.append(IPAMAPIUtil.getNullCheckAndI18N("" + reservationMap.get("ScopeAddress")) + "\t\t");
                        sbf.append("</b></td><td height=32 align=center><b>");
                        sbf.append(IPAMAPIUtil.getNullCheckAndI18N("" + reservationMap.get("MACADDRESS")) + "\t\t");
                        sbf.append("</b></td><td height=32 align=center><b>");
                        sbf.append(IPAMAPIUtil.getNullCheckAndI18N("" + reservationMap.get("previousStatus")) + "\t\t");
                        sbf.append("</b></td><td height=32 align=center><b>");
                        sbf.append(IPAMAPIUtil.getNullCheckAndI18N("" + reservationMap.get("ISRESERVED")) + "\t\t");
                        sbf.append("</b></td><td height=32 align=center><b>");
                        sbf.append(IPAMAPIUtil.getNullCheckAndI18N("" + reservationMap.get("DHCPClientName")) + "\t\t");
                        sbf.append("</b></td><td height=32 align=center><b>");
                        sbf.append(IPAMAPIUtil.getNullCheckAndI18N("" + reservationMap.get("DHCPClientOwner")) + "\t\t");
                        sbf.append("</b></td><td height=32 align=center><b>");
                        sbf.append(IPAMAPIUtil.getNullCheckAndI18N("" + reservationMap.get("DHCPClientComment")) + "\t\t");
                        sbf.append("</b></td>");

                        sbf.append("</tr>");

                        sbf.append("\n\n");
                    }
                    sbf.append("</table>");
                    String mailContent = sbf.toString();

                    String subjectMessage = ReportUtil.getProductName("IPAM") + " "+I18nUtil.getMsg("opu.common.DHCP")
                            +" : " + I18nUtil.getMsg("opu.alert.RESERVATION_STATUS_CHANGED");

                    // The sender address comes from the GENERAL_SETTINGS history object stored
                    // under userName and is passed twice to addToSendMail; the recipient is the
                    // configured toAddress.
                    GeneralSettings settings = (GeneralSettings) NetUtilsUserHistory.getInstance().getHistoryObject("userName", "GENERAL_SETTINGS");
                    String senderAddr = settings.getSmtpFromAddress();

                    MailSendingQue.getInstance().addToSendMail(mailContent, subjectMessage, senderAddr, senderAddr, toAddress);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in sendIPReservationChangeAlert() in IPAMUtil.java :: Exception :: {0}", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Writes one scope's ReservedIPs and LeasedIPs with a single UpdateQuery keyed by the row's
     * DHCPScopeID, then checks scope utilization with their sum. The alert reads ScopeSize,
     * ScopeState and names from the passed row, whose own count columns are not changed here.
     */
    void updateReserveAndLeaseCount(Row dhcpScopeRow, int reservationCount, int leaseCount) { //Criteria for updating the reserved and lease Counts for the Scope in the DHCPScopes table
        try {
            Criteria criteria = new Criteria(new Column("DHCPScopes", "DHCPScopeID"), dhcpScopeRow.get("DHCPScopeID"), 0); //No I18N
            UpdateQuery query = new UpdateQueryImpl("DHCPScopes");  //No I18N
            query.setCriteria(criteria);
            query.setUpdateColumn("ReservedIPs", new Integer(reservationCount)); //No I18N
            query.setUpdateColumn("LeasedIPs", new Integer(leaseCount)); //No I18N
            DataAccess.update(query);
            this.sendScopeUsageSyslogAndMailAlert(dhcpScopeRow, new Long(reservationCount + leaseCount));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in updateReserveAndLeaseCount() in DHCPUtils.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Stores the number of scopes seen on a server in DHCPServers.TotalScopes, matched on the
     * trimmed address; updateScopeOrderIPDetails filters servers on this column, so it decides
     * whether a server's scopes take part in the numbering. A null address makes trim throw, which
     * is logged.
     */
    void updateScopeCount(String dhcpServerIP, int scopeCount) {
        logger.log(Level.WARNING, "No of Scopes Presented in DHCP Server {0} : {1}", new Object[]{dhcpServerIP, scopeCount});
        try {
            UpdateQuery query = new UpdateQueryImpl("DHCPServers");
            Criteria criteria = new Criteria(new Column("DHCPServers", "ServerAddress"), dhcpServerIP.trim(), 0);
            query.setCriteria(criteria);
            query.setUpdateColumn("TotalScopes", scopeCount);
            DataAccess.update(query);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in updateScopeCount() in DHCPUtils.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }
    
    /**
     * Computes one scope's utilization as totalUsedIps over ScopeSize times 100, rounded to two
     * decimals, and sends high and low email and syslog alerts, each gated by its IPAMAlert
     * setting and all requiring a ScopeState containing opu.common.ENABLED. Server address, type
     * and DNS name for the email come from a join of DHCPServers with IPResources on the address,
     * falling back to a reverse lookup and then NA. Nothing is sent for a null or non-positive
     * ScopeSize.
     */
    public void sendScopeUsageSyslogAndMailAlert(Row dhcpScopeRow,  Long totalUsedIps) {
        try {
            Hashtable props = CommonUtil.getStaticPropertyString("DHCP_SCOPE_UTILIZATION");
            String dhcpScopeUtil = (String) props.get("DHCP_SCOPE_UTILIZATION");
            
            props = CommonUtil.getStaticPropertyString("DHCP_SCOPE_UTILIZATION_LOW");
            String dhcpScopeUtilLow = (String) props.get("DHCP_SCOPE_UTILIZATION_LOW");
            String prefix = "OpUtils-IPAM-DHCP-SCOPE-UTILIZATION: ";
            // The scope label is the address, a space, a slash and the prefix length looked up
            // from SubNetMask in IPAMUtil's CIDR map; a mask missing from the map shows as null.
            String scopeAddrnMask = IPAMAPIUtil.getNullCheck("" + dhcpScopeRow.get("ScopeAddress")) + " /"
                        + new IPAMUtil().getCIDRNotation().get("" + dhcpScopeRow.get("SubNetMask"));         
            
            if (dhcpScopeRow.get("ScopeSize") != null) {
                double scopeSize = Double.parseDouble(dhcpScopeRow.get("ScopeSize").toString());
                // ScopeState is read before the size check; a null state throws, and the catch
                // ends the method without any alert.
                String dhcpScopeStatus = dhcpScopeRow.get("ScopeState").toString();
            
                if (scopeSize > 0) {
                    DataObject dataObj = null;
                    String serverAddress = "";
                    String serverDNS = "";
                    String vendor = "";
                    String scopeName = IPAMAPIUtil.getNullCheck("" + dhcpScopeRow.get("ScopeName"));
                    if (dhcpScopeRow.get("DHCPServerID") != null) {
                        SelectQuery selectQuery = new SelectQueryImpl(new Table("DHCPServers"));
                        // The join links DHCPServers.AddrInLong to IPResources.ADDRINLONG so the
                        // server's DNS name is read in the same query as its address and type.
                        Join join = new Join("DHCPServers", "IPResources", new String[]{"AddrInLong"}, new String[]{"ADDRINLONG"}, 2);
                        selectQuery.addJoin(join);

                        selectQuery.addSelectColumn(new Column("DHCPServers", "DHCPServerID"));
                        selectQuery.addSelectColumn(new Column("DHCPServers", "ServerAddress"));
                        selectQuery.addSelectColumn(new Column("DHCPServers", "ServerType"));
                        selectQuery.addSelectColumn(new Column("IPResources", "RESOURCEID", "IPResources.RESOURCEID"));
                        selectQuery.addSelectColumn(new Column("IPResources", "IP_INDEX", "IPResources.IP_INDEX"));
                        selectQuery.addSelectColumn(new Column("IPResources", "DNSNAME", "IPResources.DNSNAME"));

                        selectQuery.setCriteria(new Criteria(new Column("DHCPServers", "DHCPServerID"), dhcpScopeRow.get("DHCPServerID"), 0));

                        dataObj = DataAccess.get(selectQuery);
                        if (dataObj != null && !dataObj.isEmpty()) {
                            Row serverRow = dataObj.getFirstRow("DHCPServers");
                            Row resourceRow = dataObj.getFirstRow("IPResources");
                            serverAddress = IPAMAPIUtil.getNullCheck("" + serverRow.get("ServerAddress"));
                            vendor = IPAMAPIUtil.getNullCheck(""+serverRow.get("ServerType"));
                            serverDNS = IPAMAPIUtil.getNullCheck(""+resourceRow.get("DNSNAME"));
                            // When the stored DNS name is blank a reverse lookup of the server
                            // address is tried; if that is blank too, NA is used below.
                            if(IPAMAPIUtil.isNull(serverDNS)) {
                                serverDNS = NetUtilities.getDNSName(serverAddress);
                            }
                        }
                        if(IPAMAPIUtil.isNull(vendor)) {
                            vendor = I18nUtil.getMsg("opu.common.NA");
                        }
                        // This shortening and the NA fallbacks run only when the scope row carries
                        // a DHCPServerID; otherwise vendor, server address and DNS name stay empty
                        // in the email.
                        vendor = (vendor.contains("Microsoft")) ? "Microsoft" : vendor;
                        if(IPAMAPIUtil.isNull(serverDNS)) {
                            serverDNS = I18nUtil.getMsg("opu.common.NA");
                        }
                        scopeName = IPAMAPIUtil.getNullCheck("" + dhcpScopeRow.get("ScopeName"));
                    }
                    // With 50 used addresses in a scope of 200: 50 / 200 * 100 = 25.0. A value
                    // like 33.3333 is formatted as 33.33 and parsed back to that double.
                    Double iputilization = (((double) totalUsedIps) / (Double.parseDouble("" + dhcpScopeRow.get("ScopeSize"))) * 100);
                    DecimalFormat format = new DecimalFormat("##.##");
                    Number number = format.parse(format.format(iputilization));
                    iputilization = number.doubleValue();
                    logger.log(Level.INFO, "sendScopeUsageSyslogAndMailAlert() called in DHCPUtils.java : Utilization high :: {0} % | Configured high : {1} %", new Object[]{iputilization, dhcpScopeUtil});
                    logger.log(Level.INFO, "sendScopeUsageSyslogAndMailAlert() called in DHCPUtils.java : Utilization low :: {0} % | Configured low : {1} %", new Object[]{iputilization, dhcpScopeUtilLow});
                    if (IPAMAlert.getInstance().isSelectedFor("DHCP", "DHCP_SCOPE_UTILIZATION", "EMAIL_ENABLED") && (iputilization >= new Double(dhcpScopeUtil)) && (dhcpScopeStatus.contains("opu.common.ENABLED"))) {
                        String message = "<!-- Email DHCP starts -->";
                        message += "<html lang=\"en\"><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><title>Document</title></head><body><div><table border=\"0\" cellpadding=\"5\" cellspacing=\"1\" width=\"100%\"><tbody><tr><td colspan=\"2\" bgcolor=\"#D1DDF5\"><span style=\"font-family:Verdana,Geneva,Tahoma,sans-serif\"><span style=\"font-size:13px\"><b>" + (I18nUtil.getMsg("Sch.Title") != null ? I18nUtil.getMsg("Sch.Title").replaceAll("[^\\p{L}\\p{Z}]", "") : "Title") + "</b></span></span><br></td></tr><tr>";
                        message += "<td colspan=\"2\" bgcolor=\"#F9F9F5\"><span style=\"font-family:Verdana,Geneva,Tahoma,sans-serif\"><span style=\"font-size:13px\">" + I18nUtil.getMsg("opu.mail.DHCP_SCOPE_LEASE_UTILIZATION_HIGH") + "</span></span><br></td></tr><tr>";
                        message += "<td colspan=\"2\" bgcolor=\"#D1DDF5\"><span style=\"font-family:Verdana,Geneva,Tahoma,sans-serif\"><span style=\"font-size:13px\"><b>" + I18nUtil.getMsg("opu.views.MESSAGE") + "</b></span></span><br></td></tr><tr><td colspan=\"2\" bgcolor=\"#F9F9F5\">";
                        message += "<p><span style=\"font-family:Verdana,Geneva,Tahoma,sans-serif\"><span style=\"font-size:13px\">" + I18nUtil.getMsg("opu.views.MESSAGE") + ": "
                                + I18nUtil.getMsg("opu.mail.DHCP_SCOPE_LEASE_UTILIZATION", scopeAddrnMask+ "[" + scopeName + "]", CommonUtil.roundDouble(iputilization, 2), dhcpScopeUtil)
                                + "<br>" + I18nUtil.getMsg("opu.views.SCOPE_ADDRESS") + ": " + scopeAddrnMask+"["+scopeName+"]" + "<br>"
                                + I18nUtil.getMsg("opu.common.SERVER_NAME") + ": " + serverAddress + "<br>"
                                + I18nUtil.getMsg("opu.views.DNS_NAME") + ": " + serverDNS + "<br>"
                                + I18nUtil.getMsg("opu.views.SERVER_TYPE") + ": " + vendor + "<br>"
                                + I18nUtil.getMsg("opu.views.GENERATED_AT") + ": " + CommonUtil.formatDateLocal(new Date(), "d MMM yyyy hh:mm:ss a z")
                                + "<br></span></span></p></td></tr></tbody></table></div></body></html>";

                        String subject = I18nUtil.getMsg("opu.mail.DHCP_SCOPE_LEASE_UTILIZATION_SUBJECT", scopeAddrnMask+"-" + scopeName);
                        IPAddressManagerMailSend ipAddressManagerMailSend = new IPAddressManagerMailSend();
                        ipAddressManagerMailSend.sendEmailForIpUtilization(message, subject);
                    }
                    // Syslog uses the plain ScopeName, not the address and prefix label used in
                    // the email.
                    if (IPAMAlert.getInstance().isSelectedFor("DHCP", "DHCP_SCOPE_UTILIZATION", "SYSLOG_ENABLED") && (iputilization >= new Double(dhcpScopeUtil)) && (dhcpScopeStatus.contains("opu.common.ENABLED"))) {
                        String message = I18nUtil.getMsg("opu.mail.DHCP_SCOPE_LEASE_UTILIZATION", dhcpScopeRow.get("ScopeName"), CommonUtil.roundDouble(iputilization, 2), dhcpScopeUtil);
                        Syslog.send(prefix + message);
                    }
                    if (IPAMAlert.getInstance().isSelectedFor("DHCP", "DHCP_SCOPE_UTILIZATION_LOW", "EMAIL_ENABLED") && (iputilization <= new Double(dhcpScopeUtilLow)) && (dhcpScopeStatus.contains("opu.common.ENABLED"))) {
                        String message = "<!-- Email DHCP starts -->";
                        message += "<html lang=\"en\"><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><title>Document</title></head><body><div><table border=\"0\" cellpadding=\"5\" cellspacing=\"1\" width=\"100%\"><tbody><tr><td colspan=\"2\" bgcolor=\"#D1DDF5\"><span style=\"font-family:Verdana,Geneva,Tahoma,sans-serif\"><span style=\"font-size:13px\"><b>" + (I18nUtil.getMsg("Sch.Title") != null ? I18nUtil.getMsg("Sch.Title").replaceAll("[^\\p{L}\\p{Z}]", "") : "Title") + "</b></span></span><br></td></tr><tr>";
                        message += "<td colspan=\"2\" bgcolor=\"#F9F9F5\"><span style=\"font-family:Verdana,Geneva,Tahoma,sans-serif\"><span style=\"font-size:13px\">" + I18nUtil.getMsg("opu.mail.DHCP_SCOPE_LEASE_UTILIZATION_LOW") + "</span></span><br></td></tr><tr>";
                        message += "<td colspan=\"2\" bgcolor=\"#D1DDF5\"><span style=\"font-family:Verdana,Geneva,Tahoma,sans-serif\"><span style=\"font-size:13px\"><b>" + I18nUtil.getMsg("opu.views.MESSAGE") + "</b></span></span><br></td></tr><tr><td colspan=\"2\" bgcolor=\"#F9F9F5\">";
                        message += "<p><span style=\"font-family:Verdana,Geneva,Tahoma,sans-serif\"><span style=\"font-size:13px\">" + I18nUtil.getMsg("opu.views.MESSAGE") + ": "
                                + I18nUtil.getMsg("opu.mail.LEASE_UTILIZATION_OF_DHCP_SCOPE", scopeAddrnMask + "["+ scopeName+"]", CommonUtil.roundDouble(iputilization, 2), dhcpScopeUtilLow)
                                + "<br>" + I18nUtil.getMsg("opu.views.SCOPE_ADDRESS") + ": " + scopeAddrnMask+"["+scopeName+"]"+ "<br>"
                                + I18nUtil.getMsg("opu.common.SERVER_NAME") + ": " + serverAddress + "<br>"
                                + I18nUtil.getMsg("opu.views.DNS_NAME") + ": " + serverDNS + "<br>"
                                + I18nUtil.getMsg("opu.views.SERVER_TYPE") + ": " + vendor + "<br>"
                                + I18nUtil.getMsg("opu.views.GENERATED_AT") + ": " + CommonUtil.formatDateLocal(new Date(), "d MMM yyyy hh:mm:ss a z")
                                + "<br></span></span></p></td></tr></tbody></table></div></body></html>";

                        String subject = I18nUtil.getMsg("opu.mail.DHCP_SCOPE_LEASE_UTILIZATION_LOW_SUBJECT", scopeAddrnMask +"-" + scopeName);
                        IPAddressManagerMailSend ipAddressManagerMailSend = new IPAddressManagerMailSend();
                        ipAddressManagerMailSend.sendEmailForIpUtilization(message, subject);
                    }
                    if (IPAMAlert.getInstance().isSelectedFor("DHCP", "DHCP_SCOPE_UTILIZATION_LOW", "SYSLOG_ENABLED") && (iputilization <= new Double(dhcpScopeUtilLow)) && (dhcpScopeStatus.contains("opu.common.ENABLED"))) {
                        String message = I18nUtil.getMsg("opu.mail.LEASE_UTILIZATION_OF_DHCP_SCOPE", dhcpScopeRow.get("ScopeName"), CommonUtil.roundDouble(iputilization, 2), dhcpScopeUtilLow);
                        Syslog.send(prefix + message);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  sendScopeUsageSyslogAndMailAlert() in DHCPUtils.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }
    
    /**
     * Writes the reservation's mac value into MACADDRESS of the IPResources rows with this
     * address; a reservation without a mac key makes the update write null. Runs as its own
     * update, outside the caller's batch.
     */
    private void updateMacReserved(long dhcpScopeStartAddress, Properties reserved) {
        try {
            String mac = (String)reserved.get("mac");
            UpdateQuery query = new UpdateQueryImpl("IPResources");
            Criteria criteria = new Criteria(new Column("IPResources", "ADDRINLONG"), dhcpScopeStartAddress, 0);
            query.setCriteria(criteria);
            query.setUpdateColumn("MACADDRESS", mac);
            DataAccess.update(query);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  updateMacReserved() in DHCPUtils.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Lists the scopes of a server as Properties with the keys scope_ID, scope_Addr, scope_Name,
     * start_addr_long and end_addr_long; ID and range bounds are stored as Long, address and name
     * as strings, where a null column becomes the text null. Returns an empty list when the server
     * has no scopes or the query fails.
     */
    List<Properties> getDHCPScopesinServerDB(Long dhcpServerID) {
        List<Properties> arr = new ArrayList<Properties>();
        try {

            SelectQuery selectQuery = new SelectQueryImpl(new Table("DHCPScopes"));
            selectQuery.addSelectColumn(new Column("DHCPScopes", "DHCPScopeID"));
            selectQuery.addSelectColumn(new Column("DHCPScopes", "ScopeName"));
            selectQuery.addSelectColumn(new Column("DHCPScopes", "ScopeAddress"));
            selectQuery.addSelectColumn(new Column("DHCPScopes", "StartAddrInLong"));
            selectQuery.addSelectColumn(new Column("DHCPScopes", "EndAddrInLong"));
            selectQuery.addSelectColumn(new Column("DHCPScopes", "DHCPServerID"));

            //Criteria for getting the rows based on the DHCPServerID
            Criteria criteria = new Criteria(new Column("DHCPScopes", "DHCPServerID"), dhcpServerID, 0); //No I18N

            selectQuery.setCriteria(criteria);
            DataObject dobj = DataAccess.get(selectQuery);
            for (Iterator itr = dobj.getRows("DHCPScopes"); itr.hasNext();) {
                Row row = (Row) itr.next();
                Properties scopeRow = new Properties();
                scopeRow.put("scope_ID", ((Long) row.get("DHCPScopeID")).longValue());
                scopeRow.put("scope_Addr", ((row.get("ScopeAddress") + "")));
                scopeRow.put("scope_Name", ((row.get("ScopeName") + "")));
                scopeRow.put("start_addr_long", ((Long) row.get("StartAddrInLong")).longValue());
                scopeRow.put("end_addr_long", ((Long) row.get("EndAddrInLong")).longValue());
                arr.add(scopeRow);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getDHCPScopesinServerDB() in DHCPUtils.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return arr;
    }

    //Returns the Row for the scope with the given name
    Row getdhcpScopeRow(String interfaceName) {
        // Searches across all servers; when several servers have a scope with this name, only one
        // of their rows is returned.
        return getdhcpScopeRow(null, interfaceName);
    }

    //Returns the Row for the scope with the given name, optionally limited to one server
    Row getdhcpScopeRow(Long serverid, String interfaceName) {
        // Returns the DHCPScopes row whose ScopeName equals interfaceName, narrowed to one server
        // when serverid is given; null when none matches or the query fails.
        try {
            //Criteria for getting the row based on the scope name and DHCPServerID
            Criteria criteria = new Criteria(new Column("DHCPScopes", "ScopeName"), interfaceName, 0); //No I18N
            if (serverid != null) {
                criteria = criteria.and(new Column("DHCPScopes", "DHCPServerID"), serverid, 0);
            }

            DataObject dataObj = DataAccess.get("DHCPScopes", criteria);
            if (dataObj != null && dataObj.size("DHCPScopes") > 0) { //No I18N
                return dataObj.getRow("DHCPScopes", criteria);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getdhcpScopeRow() in DHCPUtils.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Maps ScopeAddress to DHCPScopeID for every scope of the server; a later scope with the same
     * address replaces the earlier. Hashtable rejects null keys and values, so a scope with a null
     * address or ID throws and the table is returned with only the entries put before it. A null
     * server ID gives an empty table.
     */
    public Hashtable getScopesHashtable(Long dhcpServerId) {
        Hashtable scopesHashtable = new Hashtable();
        try {
            if (dhcpServerId != null) {
                //Criteria for getting the rows based on the DHCPServerID
                SelectQuery selectQuery = new SelectQueryImpl(new Table("DHCPScopes")); //No I18N
                selectQuery.addSelectColumn(new Column(null, "*")); //No I18N
                Criteria criteria = new Criteria(new Column("DHCPScopes", "DHCPServerID"), dhcpServerId, 0); //No I18N
                selectQuery.setCriteria(criteria);
                DataObject dhcpScopesDO = DataAccess.get(selectQuery);
                if (dhcpScopesDO != null && dhcpScopesDO.size("DHCPScopes") > 0) { //No I18N
                    for (Iterator iterator = dhcpScopesDO.getRows("DHCPScopes"); iterator.hasNext();) { //No I18N
                        Row dhcpScopeRow = (Row) iterator.next();
                        scopesHashtable.put((String) dhcpScopeRow.get("ScopeAddress"), (Long) dhcpScopeRow.get("DHCPScopeID")); //No I18N
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getscopesHashtable() in DHCPUtils.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return scopesHashtable;
    }

    /**
     * Loads all DHCPScopes rows of the server identified by the row's DHCPServerID; returns null
     * if the query fails.
     */
    public DataObject getexistingDHCPScopeDO(Row dhcpServerRow) {
        DataObject existingDHCPScopeDO = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("DHCPScopes")); //No I18N
            selectQuery.addSelectColumn(new Column(null, "*")); //No I18N
            Criteria criteria = new Criteria(new Column("DHCPScopes", "DHCPServerID"), dhcpServerRow.get("DHCPServerID"), 0); //No I18N
            selectQuery.setCriteria(criteria);
            existingDHCPScopeDO = DataAccess.get(selectQuery);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getexistingDHCPScopeDO in DHCPUtils.java ==>{0} || DHCPServerRow {1}", new Object[]{ex, dhcpServerRow});
            ex.printStackTrace();
        }
        return existingDHCPScopeDO;
    }

    /**
     * Deletes the DHCPScopes row for every ID left in the table, one delete per scope, so callers
     * must first remove the entries of scopes that are to be kept. An exception stops the loop and
     * leaves the remaining scopes in place.
     */
    public void deleteDHCPScope(Hashtable scopesHashtable) {
        try {
            Iterator itr = scopesHashtable.keySet().iterator();
            while (itr.hasNext()) {
                Long dhcpScopeId = (Long) scopesHashtable.get(itr.next());
                Criteria criteria = new Criteria(new Column("DHCPScopes", "DHCPScopeID"), dhcpScopeId, 0); //No I18N
                DataAccess.delete(criteria);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured deleting scanning DHCP Scope ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Recomputes a server's TotalIps, LeasedIps, ReservedIps and AvailableIpsForLease from its
     * enabled scopes and writes them to DHCPServers. The server ID comes from the argument, else
     * from the scope row, else from looking up dhcpServerIP; when all fail nothing is written. A
     * server with no enabled scopes gets zero in every column.
     */
    public void updateDHCPServerSummary(Row dhcpScopeRow, String dhcpServerIP, Long dhcpServerId) {
        DataObject dataObj = null;
        try {
            if (dhcpServerId == null) {
                if (dhcpScopeRow != null) {
                    dhcpServerId = (Long) dhcpScopeRow.get("DHCPServerID");//server DB id
                }
                if (dhcpServerId == null && dhcpServerIP != null) {
                    dhcpServerId = DHCPUtils.getDHCPServerId(dhcpServerIP);//server DB id
                }
            }
            logger.log(Level.WARNING, "updateDHCPServerSummary method DHCP dhcpServerID ::{0}", dhcpServerId);
            if (dhcpServerId != null) {
                SelectQuery selectQuery = new SelectQueryImpl(new Table("DHCPScopes"));
                selectQuery.addSelectColumn(new Column("DHCPScopes", "ScopeState")); //No I18N
                selectQuery.addSelectColumn(new Column("DHCPScopes", "DHCPScopeID")); //No I18N
                selectQuery.addSelectColumn(new Column("DHCPScopes", "DHCPServerID")); //No I18N
                selectQuery.addSelectColumn(new Column("DHCPScopes", "ScopeSize")); //No I18N
                selectQuery.addSelectColumn(new Column("DHCPScopes", "LeasedIPs")); //No I18N
                selectQuery.addSelectColumn(new Column("DHCPScopes", "ReservedIPs")); //No I18N

                //Criteria for getting the enabled scopes of the DHCPServerID
                Criteria criteria = new Criteria(new Column("DHCPScopes", "DHCPServerID"), dhcpServerId, 0); //No I18N
                // Only scopes whose ScopeState equals the key opu.common.ENABLED are summed, so
                // disabled scopes add nothing to the server totals.
                criteria = criteria.and(new Criteria(new Column("DHCPScopes", "ScopeState"), "opu.common.ENABLED", 0));
                selectQuery.setCriteria(criteria);
                dataObj = DataAccess.get(selectQuery);

                Integer totalIps = 0;
                Integer leasedIPs = 0;
                Integer reservedIps = 0;
                Integer availableIPs = 0;
                if (dataObj != null && dataObj.size("DHCPScopes") > 0) {
                    for (Iterator itr = dataObj.getRows("DHCPScopes"); itr.hasNext();) {
                        Row scopeRow = (Row) itr.next();
                        if (scopeRow.get("ScopeSize") != null) {
                            totalIps += Integer.parseInt(String.valueOf(scopeRow.get("ScopeSize"))); //No I18N
                        }
                        if (scopeRow.get("LeasedIPs") != null) {
                            leasedIPs += Integer.parseInt(String.valueOf(scopeRow.get("LeasedIPs"))); //No I18N
                        }
                        if (scopeRow.get("ReservedIPs") != null) {
                            reservedIps += Integer.parseInt(String.valueOf(scopeRow.get("ReservedIPs"))); //No I18N
                        }
                    }
                    // Available is total minus leased and reserved: scopes of 254 and 100
                    // addresses with 40 leased and 10 reserved give 354 total and 304 available.
                    availableIPs = totalIps - (leasedIPs + reservedIps);
                }
                logger.log(Level.WARNING, "DHCP Server Scan Summary for :: {0} || totalIps : {1} | leasedIPs : {2} | reservedIps : {3}", new Object[]{dhcpServerIP, totalIps, leasedIPs, reservedIps});

                //Criteria for updating the row in the DHCPServers table
                UpdateQuery query = new UpdateQueryImpl("DHCPServers"); //No I18N
                criteria = new Criteria(new Column("DHCPServers", "DHCPServerID"), dhcpServerId, 0); //No I18N
                query.setCriteria(criteria);
                query.setUpdateColumn("TotalIps", totalIps); //No I18N
                query.setUpdateColumn("LeasedIps", leasedIPs); //No I18N
                query.setUpdateColumn("ReservedIps", reservedIps); //No I18N
                query.setUpdateColumn("AvailableIpsForLease", availableIPs); //No I18N            
                DataAccess.update(query);
                logger.log(Level.WARNING, "DHCP server scan summary updated successfully.");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in updateDHCPServerSummary() in DHCPUtils.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Returns the DHCPServers rows with this ServerAddress, or an empty DataObject when none
     * exist, so a caller can add a new server row to it; null only on error.
     */
    public DataObject getServerDataObject(String dhcpServerAddr) {
        DataObject dataObj = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("DHCPServers"));
            selectQuery.addSelectColumn(new Column(null, "*"));

            //Criteria for getting the row based on the ServerAddress
            Criteria criteria = new Criteria(new Column("DHCPServers", "ServerAddress"), dhcpServerAddr, 0); //No I18N

            selectQuery.setCriteria(criteria);
            dataObj = DataAccess.get(selectQuery);
            if (dataObj == null || dataObj.size("DHCPServers") <= 0) {  //No I18N
                dataObj = DataAccess.constructDataObject();
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getServerDataObject() in DHCPUtils.java ==>{0} ", ex);
            ex.printStackTrace();
        }

        return dataObj;
    }

    /**
     * Sets ReservedIPs and LeasedIPs on every scope of the server from the two tables keyed by
     * DHCPScopeID, runs the scope utilization alert for each, then writes all scopes in one
     * update. Every scope of the server needs an entry in both tables: a missing one unboxes null
     * and throws, the catch then skips the write for all scopes, though alerts for scopes handled
     * before it were already sent.
     */
    void updateReserveAndLeaseCount(Long dhcpServerID, Hashtable<Long, Integer> scopeReservedCount, Hashtable<Long, Integer> scopeLeasedCount) { //Criteria for updating the reserved and lease Counts for the Scope in the DHCPScopes table
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("DHCPScopes"));
            Criteria criteria = new Criteria(new Column("DHCPScopes", "DHCPServerID"), dhcpServerID, 0); //No I18N
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("DHCPScopes", "*")); //No I18N

            DataObject dObj = DataAccess.get(selectQuery);
            for (Iterator itr = dObj.getRows("DHCPScopes"); itr.hasNext();) {
                Row dhcpScopeRow = (Row) itr.next();
                long scopeID = (Long) dhcpScopeRow.get("DHCPScopeID");
                int reservationCount = scopeReservedCount.get(scopeID);
                int leaseCount = scopeLeasedCount.get(scopeID);

                dhcpScopeRow.set("ReservedIPs", reservationCount); //No I18N
                dhcpScopeRow.set("LeasedIPs", leaseCount); //No I18N
                dObj.updateRow(dhcpScopeRow);
                this.sendScopeUsageSyslogAndMailAlert(dhcpScopeRow, new Long(reservationCount + leaseCount));
            }
            logger.log(Level.WARNING, "updateReserveAndLeaseCount Returned dObj ::: {0}", dObj);
            DataAccess.update(dObj);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in updateReserveAndLeaseCount() in DHCPUtils.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Recounts leased and reserved addresses of every scope of the server from its DHCPResources
     * rows and writes them into DHCPScopes in one update, running the scope utilization alert for
     * each. The join carries the leased-or-reserved condition, so only those resources are loaded,
     * and each scope is counted by filtering all loaded rows on its StartAddrInLong and
     * EndAddrInLong rather than on DHCPScopeID.
     */
    public void updateLeaseCount(Long dhcpServerID) {
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("DHCPScopes"));
            Criteria statusCrit = new Criteria(new Column("DHCPResources", "ISLEASED"), true, 0).or(new Column("DHCPResources", "ISRESERVED"), true, 0);
            Criteria joinCriteria = new Criteria(new Column("DHCPScopes", "DHCPScopeID"), new Column("DHCPResources", "DHCPScopeID"), 0).and(statusCrit);
            Join join = new Join(new Table("DHCPScopes"), new Table("DHCPResources"), joinCriteria, 1);
            selectQuery.addJoin(join);
            Criteria criteria = new Criteria(new Column("DHCPScopes", "DHCPServerID"), dhcpServerID, 0); //No I18N
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("DHCPScopes", "DHCPServerID")); //No I18N
            selectQuery.addSelectColumn(new Column("DHCPScopes", "DHCPScopeID")); //No I18N
            selectQuery.addSelectColumn(new Column("DHCPScopes", "ScopeAddress")); //No I18N
            selectQuery.addSelectColumn(new Column("DHCPScopes", "ScopeState")); //No I18N
            selectQuery.addSelectColumn(new Column("DHCPScopes", "ScopeSize")); //No I18N
            selectQuery.addSelectColumn(new Column("DHCPScopes", "StartAddrInLong")); //No I18N
            selectQuery.addSelectColumn(new Column("DHCPScopes", "EndAddrInLong")); //No I18N
            selectQuery.addSelectColumn(new Column("DHCPResources", "DHCPScopeID")); //No I18N
            selectQuery.addSelectColumn(new Column("DHCPResources", "ISLEASED")); //No I18N
            selectQuery.addSelectColumn(new Column("DHCPResources", "ISRESERVED")); //No I18N
            selectQuery.addSelectColumn(new Column("DHCPResources", "AddrInLong")); //No I18N
            selectQuery.addSelectColumn(new Column("DHCPResources", "AddrInLong")); //No I18N

            DataObject dObj = DataAccess.get(selectQuery);
            if (dObj != null && dObj.size("DHCPScopes") > 0) { //No I18N                                    
                for (Iterator itr = dObj.getRows("DHCPScopes"); itr.hasNext();) {
                    Row dhcpScopeRow = (Row) itr.next();
                    Criteria startCriteria = new Criteria(new Column("DHCPResources", "AddrInLong"), dhcpScopeRow.get("StartAddrInLong"), 4);
                    Criteria endCriteria = new Criteria(new Column("DHCPResources", "AddrInLong"), dhcpScopeRow.get("EndAddrInLong"), 6);
                    Criteria finalCriteria = startCriteria.and(endCriteria);
                    Criteria leaseCriteria = finalCriteria.and(new Criteria(new Column("DHCPResources", "ISLEASED"), true, 0)); //No I18N
                    Criteria reservedCriteria = finalCriteria.and(new Criteria(new Column("DHCPResources", "ISRESERVED"), true, 0));

                    // An address that is both leased and reserved is counted in both totals, and
                    // their sum is what the alert compares against ScopeSize.
                    DataObject leaseDOB = dObj.getDataObject("DHCPResources", leaseCriteria);
                    Integer leaseSize = 0;
                    if (leaseDOB != null) {
                        leaseSize = Math.max(leaseDOB.size("DHCPResources"), 0);
                        if (leaseSize >= 0) {
                            dhcpScopeRow.set("LeasedIPs", leaseSize); //No I18N
                        }
                        dObj.updateRow(dhcpScopeRow);
                    }
                    DataObject reserveDOB = dObj.getDataObject("DHCPResources", reservedCriteria);
                    Integer reservedSize = 0;
                    if (reserveDOB != null) {
                        reservedSize = Math.max(reserveDOB.size("DHCPResources"), 0);
                        if (reservedSize >= 0) {
                            dhcpScopeRow.set("ReservedIPs", reservedSize); //No I18N                            
                        }
                        dObj.updateRow(dhcpScopeRow);
                    }
                    // The alert sees the row after both counts are set, but the counts reach the
                    // database only with the single update after the loop.
                    this.sendScopeUsageSyslogAndMailAlert(dhcpScopeRow, new Long(reservedSize + leaseSize));
                }
                logger.log(Level.WARNING, "updateLeaseCount Returned dObj ::: {0}", dObj);
                DataAccess.update(dObj);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in updateLeaseCount() in DHCPUtils.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Assigns DHCPClientOrder to the resources of scopes that share an address range with a scope
     * of this server. It loads servers filtered on TotalScopes, with their scopes and resources,
     * sorted on LastScanTime; for each scope of this server, the loaded scopes matching range
     * criteria built from its StartAddrInLong and EndAddrInLong are numbered from 1 in the order
     * returned, and each one's DHCPResources rows get that number. The DataObject is written once
     * at the end; a null ID or unloadable scopes end the method early.
     */
    public static void updateScopeOrderIPDetails(Long dhcpServerID) {
        DataObject dobj = null;
        try {
            if (dhcpServerID == null) {
                return;
            }
            DataObject dataObj = new DHCPUtils().getdhcpScopeRow(dhcpServerID.longValue());
            if (dataObj == null) {
                return;
            }
            HashMap<Object, Object> scopeDataCounter = new HashMap<Object, Object>();
            SelectQuery selectQuery = new SelectQueryImpl(new Table("DHCPServers"));

            selectQuery.addSelectColumn(new Column("DHCPServers", "DHCPServerID"));
            selectQuery.addSelectColumn(new Column("DHCPServers", "LastScanTime"));
            selectQuery.addSelectColumn(new Column("DHCPServers", "ServerAddress"));
            selectQuery.addSelectColumn(new Column("DHCPServers", "TotalScopes"));

            Criteria joinCriteria = new Criteria(new Column("DHCPServers", "DHCPServerID"), new Column("DHCPScopes", "DHCPServerID"), 0);
            Join join = new Join(new Table("DHCPServers"), new Table("DHCPScopes"), joinCriteria, 1);

            selectQuery.addJoin(join);

            joinCriteria = new Criteria(new Column("DHCPScopes", "DHCPScopeID"), new Column("DHCPResources", "DHCPScopeID"), 0);
            join = new Join(new Table("DHCPScopes"), new Table("DHCPResources"), joinCriteria, 1);

            selectQuery.addJoin(join);

            selectQuery.addSelectColumn(new Column("DHCPScopes", "DHCPServerID")); //No I18N
            selectQuery.addSelectColumn(new Column("DHCPScopes", "DHCPScopeID")); //No I18N
            selectQuery.addSelectColumn(new Column("DHCPScopes", "ScopeAddress")); //No I18N
            selectQuery.addSelectColumn(new Column("DHCPScopes", "StartAddrInLong")); //No I18N
            selectQuery.addSelectColumn(new Column("DHCPScopes", "EndAddrInLong")); //No I18N
            selectQuery.addSelectColumn(new Column("DHCPResources", "DHCPScopeID")); //No I18N
            selectQuery.addSelectColumn(new Column("DHCPResources", "AddrInLong")); //No I18N
            selectQuery.addSelectColumn(new Column("DHCPResources", "DHCPClientOrder")); //No I18N

            // TotalScopes is the count stored by updateScopeCount, so a server filtered out here
            // contributes no scopes to the numbering.
            Criteria criteria = new Criteria(new Column("DHCPServers", "TotalScopes"), null, 1);
            criteria = criteria.and(new Criteria(new Column("DHCPServers", "TotalScopes"), new Integer(0), 5));

            selectQuery.setCriteria(criteria);

            SortColumn sortColumn = new SortColumn(new Column("DHCPServers", "LastScanTime"), false); //No I18N

            selectQuery.addSortColumn(sortColumn);

            dobj = DataAccess.get(selectQuery);
            if (dobj != null) {
                Iterator itr1 = dataObj.getRows("DHCPScopes");
                while (itr1.hasNext()) {
                    Row dhcpScopeRow = (Row) itr1.next();
                    Criteria crit = new Criteria(new Column("DHCPScopes", "StartAddrInLong"), dhcpScopeRow.get("StartAddrInLong"), 4);
                    crit = crit.and(new Criteria(new Column("DHCPScopes", "EndAddrInLong"), dhcpScopeRow.get("EndAddrInLong"), 6));

                    Iterator itr2 = dobj.getRows("DHCPScopes", crit);
                    // counter restarts at 1 for each scope of this server: with two servers
                    // holding the same range, the first matching scope returned gets 1 and the
                    // second 2. A scope matching the ranges of several of this server's scopes is
                    // renumbered by each, and the last pass wins.
                    int counter = 1;
                    while (itr2.hasNext()) {
                        Row dupScopeRow = (Row) itr2.next();

                        scopeDataCounter.put("" + dupScopeRow.get("DHCPScopeID"), counter);
                        criteria = new Criteria(new Column("DHCPResources", "DHCPScopeID"), dupScopeRow.get("DHCPScopeID"), 0);
                        // DataObject.set changes DHCPClientOrder on all loaded resource rows of
                        // that scope at once, in memory only until the update below.
                        dobj.set("DHCPResources", "DHCPClientOrder", new Integer(counter), criteria);
                        counter++;
                    }
                }
                // Written only when resources were loaded; scopeDataCounter is logged and not
                // returned, so callers see the result only in DHCPClientOrder.
                if (dobj.size("DHCPResources") > 0) {
                    DataAccess.update(dobj);
                }
            }
            logger.log(Level.INFO, "updateScopeOrderIPDetails Returned scopeDataCounter::: {0} for the server {1}", new Object[]{scopeDataCounter, dhcpServerID});
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in updateScopeOrderIPDetails() in IPAMUtil.java :: Exception :: {0}", ex);
            ex.printStackTrace();
        }
    }
}
