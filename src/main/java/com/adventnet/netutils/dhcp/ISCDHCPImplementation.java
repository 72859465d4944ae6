/*
 * Discovers and rescans ISC DHCP servers reached over SSH, and mirrors their scopes, ranges,
 * exclusions, reservations and leases into the DHCPServers, DHCPScopes, DHCPExclusions,
 * DHCPResources, SubNetwork and tree tables. Adding a server first verifies the SSH login through
 * LinuxDHCPUtils and stores the credentials. It then inserts the server row, builds one DataObject
 * of scope rows in createDHCPScopesDO and persists it. A rescan through scanDHCPServer(Row)
 * instead updates the known scopes and hands unreported ones to deleteDHCPScope; both paths end in
 * scanNewlyAddedDHCPScopes, which writes reservations and leases through
 * updateDHCPClientInformation. Several ranges of a scope are merged into one start-to-end span,
 * and the gaps between them become exclusions that lower the stored scope size.
 */
package com.adventnet.netutils.dhcp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.netutils.api.ipam.IPAMAPIConstants;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.Audit;
import com.adventnet.netutils.fw.alert.IPAMAlert;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.login.AuthConstants;
import com.adventnet.netutils.fw.util.GroupNameTaskUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.fw.util.WebClientUtilities;
import com.adventnet.netutils.ipam.DHCPImplementation;
import com.adventnet.netutils.ipam.SubnetUsageProvider;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Each public entry point acts only when the scan type is "SSH"; for any other scan type the
 * methods do nothing beyond returning null, an empty-credential map or a plain result. The
 * instance field isServerFirstTimeScan is shared between scanNewlyAddedDHCPScopes and
 * updateDHCPClientInformation, so one instance carries that state across calls.
 */
public class ISCDHCPImplementation implements DHCPServerImplementation {
    public static Logger logger = Logger.getLogger(ISCDHCPImplementation.class.getName());

    /**
     * Adds or re-credentials a server from request parameters and returns null on success, the
     * text from verifyAndgetConnectLinuxServer when the SSH check fails, or the exception text
     * when any step throws. requestType "addDHCPServer" runs the full add-and-scan path; any other
     * value only updates the stored server through DHCPImplementation.
     */
    @Override
    public String scanAndAddDHCPServer(String dhcpServerIP, HttpServletRequest request, String requestType) {
        String errorMsg = null;
        try {
            DHCPUtils dhcpUtils = new DHCPUtils();
            List dhcpScopeList = new ArrayList();
            String scanType = request.getParameter("scanBy");
            String dhcpServerType = request.getParameter("dhcpServerType");
            DataObject dataObj = null;
            Criteria criteria = null;

            // Only the SSH branch exists, so for another scanBy value the method returns null
            // without touching the database.
            if (scanType.equalsIgnoreCase("SSH")) {
                LinuxDHCPUtils linuxdhcp = new LinuxDHCPUtils();
                criteria = new Criteria(new Column("LinuxDHCPServer", "ServerAddress"), dhcpServerIP, 0);
                // Reading the LinuxDHCPServer row before connecting decides later whether the
                // credentials are updated in place or inserted as a new row.
                dataObj = DataAccess.get("LinuxDHCPServer", criteria); //to check whether it is previously scanned server or new one
                String userName = request.getParameter("loginName");
                String password = request.getParameter("password");
                // A missing or non-numeric portNum throws NumberFormatException here, which the
                // outer catch turns into the returned error text.
                int portNum = Integer.parseInt(request.getParameter("portNum"));
                logger.log(Level.INFO,"Verifying Linux Server");
                // A null or empty return means the login worked; any non-empty text skips every
                // database change below and is handed back to the caller.
                errorMsg = linuxdhcp.verifyAndgetConnectLinuxServer(dhcpServerIP, portNum, userName, password);  //connects and transfers the DHCP files
                if (!IPAMAPIUtil.isNotNull(errorMsg)) {
                    
                    logger.log(Level.INFO,"Connection SuccessFull and File Transfered");
                    if (dataObj != null && dataObj.size("LinuxDHCPServer") > 0) { //if server is previously scanned then update the credentials
                        linuxdhcp.updateLinuxServer(dhcpServerIP, portNum, userName, password);
                    } else {  //else add in DB
                        linuxdhcp.addLinuxServer(dhcpServerIP, portNum, userName, password);
                    }

                    // The comparison ignores case, so "ADDDHCPSERVER" also takes the add path.
                    if (requestType.equalsIgnoreCase("addDHCPServer")) {
                        // This must run after the credential row is stored above, because
                        // addDHCPServer looks up the LinuxDHCPServer ID by address to link the new
                        // DHCPServers row.
                        addDHCPServer(dhcpServerIP, request, Integer.parseInt(dhcpServerType), scanType, true);
                        dhcpUtils.createNodeForNewDHCPServer(dhcpServerIP);
                        // Each list entry is a Properties set describing one scope, with keys such
                        // as Scope_Address, Subnet_Mask and Range_List that createDHCPScopesDO
                        // reads.
                        dhcpScopeList = linuxdhcp.getISCdhcpScopeList(dhcpServerIP);
                        if (dhcpScopeList != null && dhcpScopeList.size() > 0) {
                            List<String> newlyAddedSubnetList = new ArrayList();
                            List newlyAddedScopeList = new ArrayList();
                            // createDHCPScopesDO fills newlyAddedSubnetList and
                            // newlyAddedScopeList as side effects and returns null only when the
                            // scope list is empty.
                            dataObj = createDHCPScopesDO(request, dhcpServerIP, dhcpScopeList, newlyAddedSubnetList, newlyAddedScopeList);
                            // The returned DataObject holds the scope, network, exclusion, subnet
                            // and tree rows together, so one add persists them in a single call
                            // before performance monitors are attached.
                            if (dataObj != null && dataObj.size("DHCPScopes") > 0) {
                                DataAccess.add(dataObj);
                                SubnetUsageProvider.addPerformanceMonitorForSubnetList(newlyAddedSubnetList);
                            }
                            // Subnets are listed both when a new SubNetwork row was built and when
                            // an existing one was reused, so every scope's subnet is rescanned
                            // here.
                            if (newlyAddedSubnetList != null && newlyAddedSubnetList.size() > 0) {
                                MessageProvider.getInstance().hideMessageForAction("OpUSubnetisnotadded");
                                dhcpUtils.scanNewlyAddedSubnets(newlyAddedSubnetList);
                            }
                            // createDHCPScopesDO appends each processed scope address, so with a
                            // non-empty scope list this always runs the client and lease scan.
                            if (newlyAddedScopeList != null && newlyAddedScopeList.size() > 0) {
                                scanNewlyAddedDHCPScopes(dhcpServerIP, dhcpScopeList);
                            }
                            // The usage alert is sent here only when no scope was recorded;
                            // otherwise scanNewlyAddedDHCPScopes sends it after the lease scan.
                            if (newlyAddedScopeList.size() <= 0) {
                                criteria = new Criteria(new Column("DHCPServers", "ServerAddress"), (String) dhcpServerIP, 0);
                                dhcpUtils.sendServerUsageSyslogAndMailAlert(criteria);

                            }
                        } else {
                            // With no scopes reported, the server status is set to 2 with an empty
                            // remark, the same value set after a completed scope scan.
                            DHCPUtils.updateStatus("DHCPServers", "ServerAddress", dhcpServerIP, 2, "");
                            logger.log(Level.WARNING, "No Scopes found in DHCP Server :: {0} && List From Native Code : {1}", new Object[]{dhcpServerIP, dhcpScopeList});
                        }
                        // The audit entry is written only on the add path and only after the
                        // scopes were stored or found empty.
                        Audit audit = new Audit();
                        audit.addAuditData("IP_ADDRESS_MANAGER", 
                                1, 
                                "opu.common.SETTINGS", 
                                "DHCP Server - "+dhcpServerIP+" added ", 
                                "opu.audit.DHCP_SERVER_ADDED", 
                                dhcpServerIP, 
                                WebClientUtilities.getLoggedInUserName());
                    } else {
                        // The non-add request path keeps the freshly stored credentials but leaves
                        // scope handling to DHCPImplementation.updateDHCPServer.
                        DHCPImplementation dhcpImplementation = new DHCPImplementation();
                        dhcpImplementation.updateDHCPServer(request, dhcpServerIP, dhcpServerType, scanType);
                    }
                } else {
                     logger.log(Level.INFO,"Connection to Linux Server Failed");
                }
            }
        } catch (Exception ex) {
            // Any failure, including a RuntimeException from addDHCPServer, ends the method with
            // the exception text as the result.
            logger.log(Level.WARNING, "Exception in ISCDHCPImplementation.java => {0}", ex);
            errorMsg = ex.toString();
        }
        return errorMsg;
    }
    /**
     * Inserts one DHCPServers row for the address with scan status 1, the type name looked up from
     * the numeric server type, and the address as a long. A DataAccessException is rethrown
     * unchecked so the caller's catch reports it instead of continuing.
     */
    private void addDHCPServer(String dhcpServerIP, HttpServletRequest request, int servertype, String scantype, boolean isServerUp) {
        try {
            DataObject dataObj = DataAccess.constructDataObject();
            Row dhcpServerRow = new Row("DHCPServers");
            dhcpServerRow.set("ServerAddress", dhcpServerIP);
            // The ServerType text comes from DHCP_SERVER_TYPE_MAP keyed by the integer type, and
            // the raw integer is also kept in ServerType_Int.
            dhcpServerRow.set("ServerType", IPAMAPIConstants.DHCP_SERVER_TYPE_MAP.get(Integer.valueOf(servertype)));
            dhcpServerRow.set("ServerType_Int", servertype);
            dhcpServerRow.set("AddrInLong", NetUtilities.getAddrLong(dhcpServerIP));
            dhcpServerRow.set("AddedTime", new Timestamp(System.currentTimeMillis()));
            dhcpServerRow.set("ScanStatus", 1);
            if (scantype.equalsIgnoreCase("SSH")) {
                LinuxDHCPUtils linuxDHCPutil = new LinuxDHCPUtils();
                logger.log(Level.WARNING, "linuxDHCPutil.getIDForLinuxDHCP(dhcpServerIP) in DHCPServers Table ==>{0} ", linuxDHCPutil.getIDForLinuxDHCP(dhcpServerIP));  
                // The LinuxDHCPServer ID is looked up by server address, so the credential row
                // must already exist when this runs.
                dhcpServerRow.set("LinuxDHCPServer_ID", linuxDHCPutil.getIDForLinuxDHCP(dhcpServerIP));

            }
            dhcpServerRow.set("Scanby", scantype);
            
            // A server added while unreachable gets the unreachable-host message key in REMARKS;
            // the add path in this class always passes true.
            if(!isServerUp){
                dhcpServerRow.set("REMARKS", "opu.errorcode.UNREACHABLE_HOST");
            }
            dataObj.addRow(dhcpServerRow);
            DataAccess.add(dataObj);
            // Once any server row is added, the product message about no DHCP device being added
            // is hidden.
            MessageProvider.getInstance().hideMessageForAction("OpUNoDeviceAddedDHCP");
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Exception occured in addDHCPServer() while adding entry in DHCPServers Table ==>{0} ", ex);
            throw new RuntimeException(ex);
        }

    }
    /**
     * Set to true by scanNewlyAddedDHCPScopes when the server has no LastScanTime;
     * updateDHCPClientInformation reads it to label a newly reserved address's previous status as
     * not applicable instead of not reserved.
     */
    boolean isServerFirstTimeScan = false;

    /**
     * Scans the clients of the server's scopes, then sets the server status to 2, sends the usage
     * alert and deletes the DHCP files fetched from the server. It is synchronized on this
     * instance, so two scans through the same object do not interleave their use of
     * isServerFirstTimeScan.
     */
    private synchronized void scanNewlyAddedDHCPScopes(String dhcpServerIP, List dhcpScopeList) {
        try {
            Criteria criteria = new Criteria(new Column("DHCPServers", "ServerAddress"), dhcpServerIP, 0);
            // The whole DHCPServers table is loaded and the server row is picked out by address in
            // memory.
            DataObject dataObj = DHCPUtils.getDataObjectFortable("DHCPServers");
            Row dhcpServerRow = dataObj.getRow("DHCPServers", criteria);
            Timestamp lastScanTime = (Timestamp) dhcpServerRow.get("LastScanTime");
            String dhcpScanType = "" + dhcpServerRow.get("Scanby");
            long dhcpServerID = ((Long) dhcpServerRow.get("DHCPServerID")).longValue();
            // A null LastScanTime marks this as the server's first scan, which changes how
            // reservation alerts describe the previous state.
            if (lastScanTime == null) {
                isServerFirstTimeScan = true;
            }
            // getDataAndScanDHCPScope catches its own exceptions, so the status update and alert
            // below run even if the client scan failed.
            getDataAndScanDHCPScope(dhcpServerIP, dhcpScanType, dhcpServerID, dhcpScopeList);
            DHCPUtils.updateStatus("DHCPServers", "ServerAddress", dhcpServerIP, 2, "");
            DHCPUtils dhcpUtils = new DHCPUtils();
            dhcpUtils.sendServerUsageSyslogAndMailAlert(criteria);

            //delete the DHCP files fetched from the server
            new LinuxDHCPUtils().deleteDHCPFiles(dhcpServerIP);
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Exception occured in scanNewlyAddedDHCPScopes() in ISCDHCPImplementation.java ==>{0} ", ex);
            // A database failure here sets the server status to 3 and skips the alert and file
            // cleanup.
            DHCPUtils.updateStatus("DHCPServers", "ServerAddress", dhcpServerIP, 3, "");
        }
    }

    /**
     * Records the scope resources, collects client data over SSH, applies it through
     * updateDHCPClientInformation, then refreshes the lease counts and the server summary for the
     * server ID. Any exception is logged and swallowed.
     */
    private void getDataAndScanDHCPScope(String dhcpServerIP, String dhcpScanType, long dhcpServerID, List<Properties> dhcpScopeList) {
        try {
            DHCPUtils dhcpUtils = new DHCPUtils();
            dhcpUtils.addNotScannedResourcesToDB(dhcpServerID, dhcpScopeList);
            List dhcpClientList = new ArrayList();
            // For any scan type other than SSH the client list stays empty, so
            // updateDHCPClientInformation only refreshes the server's resource details.
            if (dhcpScanType.equalsIgnoreCase("SSH")) {
                LinuxDHCPUtils linuxDHCPUtils = new LinuxDHCPUtils();
                dhcpClientList = linuxDHCPUtils.scanDHCPScopeInfoFromLinux(dhcpServerIP);
            }
            updateDHCPClientInformation(dhcpServerIP, dhcpClientList);
            dhcpUtils.updateLeaseCount(dhcpServerID);
            dhcpUtils.updateDHCPServerSummary(null, dhcpServerIP, dhcpServerID);

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in scanDHCPScopeUsingNative(1) in ISCDHCPImplementation.java ==>{0} ", ex);
        }
    }
    /**
     * Builds, without saving, one DataObject holding for each reported scope a DHCPScopes row, a
     * DHCPNetwork link row, its DHCPExclusions rows and, when no usable subnet exists yet, a new
     * SubNetwork row with its tree rows. Returns null for an empty scope list, and records the
     * processed scope count on the server in both cases.
     */
    private DataObject createDHCPScopesDO(HttpServletRequest request,String dhcpServerIP, List dhcpScopeList, List newlyAddedSubnetList, List newlyAddedScopeList) throws Exception {
        DataObject dataObj = null;
        int scopeCount = 0;
         DHCPUtils dhcpUtils = new DHCPUtils();
        if (dhcpScopeList.size() > 0) {
            dataObj = DataAccess.constructDataObject();
            // The SubNetwork table is loaded once and kept in memory; later matches and deletions
            // in the loop work against this copy.
            DataObject subnetworkDataObj = DHCPUtils.getDataObjectFortable("SubNetwork");
           
            
            long dhcpServerID = DHCPUtils.getDHCPServerId(dhcpServerIP);
            for (int i = 0; i < dhcpScopeList.size(); i++) {
                Properties properties = (Properties) dhcpScopeList.get(i);
                String scopeAddress = (String) properties.get("Scope_Address");
                String subnetName = (String) properties.get("Subnet_Name");
                String subnetMask = (String) properties.get("Subnet_Mask");
                String subnetComments = (String) properties.get("Subnet_Comment");
                String subnetState = (String) properties.get("Subnet_State");
                Properties dnsInformation = (Properties) properties.get("DNS_Info");
                String gateWayAddress = (String) properties.get("Gateway_Address");
                Boolean probeIP = (Boolean) (properties.get("Probe_IP"));
                String leaseDuration = (String) (properties.get("Lease_Duration"));
                List rangeList = (ArrayList) (properties.get("Range_List"));
                // Exclusions must be derived from the original ranges before getRangeList replaces
                // them with the single merged span, since the gaps between ranges are lost after
                // merging.
                List<Properties> exclusionList = getExclusionList1(rangeList);
                rangeList = getRangeList(rangeList);
                Criteria criteria = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), scopeAddress, 0);
                Row subNetRow = null;
                boolean isSubnetExist = true;
                Long startIP = null;
                Long endIP = null;
                // rangeList is null here when the scope reported no ranges, and otherwise holds
                // exactly one merged span.
                if (rangeList != null) {
                    Properties rangeProp = (Properties) rangeList.get(0);
                    startIP = NetUtilities.getAddrLong(rangeProp.getProperty("Range_Start_Address"));
                    endIP = NetUtilities.getAddrLong(rangeProp.getProperty("Range_End_Address"));
                }
                // With no range, or an address that converts to null or 0, the span falls back to
                // the first two values from NetUtilities.getIPRange for the scope address and
                // mask.
                if (startIP == null || endIP == null || startIP == 0 || endIP == 0) {
                    long[] range = NetUtilities.getIPRange(scopeAddress, subnetMask);
                    startIP = range[0];
                    endIP = range[1];
                }
                // These two criteria, combined with the address match below, pick a SubNetwork row
                // either by NETWORKADDRESS or by its HOSTIPSTART and HOSTIPEND bounds compared
                // against the scope address as a long.
                Criteria hostipStartCriteria = new Criteria(new Column("SubNetwork", "HOSTIPSTART"), NetUtilities.getAddrLong(scopeAddress), 6);
                Criteria hostipEndCriteria = new Criteria(new Column("SubNetwork", "HOSTIPEND"), NetUtilities.getAddrLong(scopeAddress), 4);
                criteria = criteria.or(hostipStartCriteria.and(hostipEndCriteria));
                // Matching subnets with STATUS 3 are removed both from the in-memory copy and from
                // the database, so the lookup below can only reuse a subnet in another status and
                // otherwise builds a fresh one.
                Criteria deleteCriteria = criteria.and(new Criteria(new Column("SubNetwork", "STATUS"), 3, 0));
                subnetworkDataObj.deleteRows("SubNetwork", deleteCriteria);
                DataAccess.delete("SubNetwork", deleteCriteria);
                // A reused subnet is still listed for rescanning, and isSubnetExist becomes false
                // so no duplicate subnet or tree rows are added for it.
                if (subnetworkDataObj != null && subnetworkDataObj.size("SubNetwork") > 0 && subnetworkDataObj.getRow("SubNetwork", criteria) != null) {
                    subNetRow = subnetworkDataObj.getRow("SubNetwork", criteria);
                    newlyAddedSubnetList.add((String) subNetRow.get("NETWORKADDRESS"));
                    isSubnetExist = false;
                } else {
                    subNetRow = new Row("SubNetwork");
                    subNetRow.set("NETWORKADDRESS", scopeAddress);
                    newlyAddedSubnetList.add((String) scopeAddress);
                    subNetRow.set("SUBNETMASKADDRESS", subnetMask);
                    subNetRow.set("HOSTIPSTART", startIP);
                    subNetRow.set("HOSTIPEND", endIP);
                    subNetRow.set("SUBNET_SIZE", endIP - startIP + 1);
                    subNetRow.set("SUBNET_NAME", subnetName);
                    // Comments longer than 98 characters are cut to their first 90; a comment of
                    // 91 to 98 characters is kept whole, and the cut text is also what goes into
                    // ScopeComments later.
                    if(IPAMAPIUtil.isNotNull(subnetComments) && subnetComments.length() > 98){
                     subnetComments=subnetComments.substring(0, 90);
                    }
                    subNetRow.set("SUBNET_DESC", subnetComments);
                    subNetRow.set("ADDEDTIME", new Timestamp(System.currentTimeMillis()));
                    // The column is set by position to the default group ID of the IP address
                    // manager module.
                    subNetRow.set(16, GroupNameTaskUtil.getDefaultGroupID("IP_ADDRESS_MANAGER"));
                    // The subnet owner is the user behind the request, which is why this method
                    // needs the HttpServletRequest.
                    subNetRow.set("UNAME", WebClientUtilities.getActualUserName(request));
                }
                Row dhcpScopeRow = new Row("DHCPScopes");
                dhcpScopeRow.set("DHCPServerID", dhcpServerID);
                dhcpScopeRow.set("ScopeAddress", scopeAddress);
                dhcpScopeRow.set("StartAddrInLong", startIP);
                dhcpScopeRow.set("EndAddrInLong", endIP);
                dhcpScopeRow.set("SubNetMask", subnetMask);
                // DNS and gateway columns are set only when a non-empty value is present, so
                // missing values leave the row's defaults.
                if (dnsInformation != null) {
                    String primaryDNS = dnsInformation.getProperty("primary_DNS");
                    if (IPAMAPIUtil.isNotNull(primaryDNS)) {
                        dhcpScopeRow.set("PRIMARY_DNS", primaryDNS);
                    }
                    String secondaryDNS = dnsInformation.getProperty("secondary_DNS");
                    if (IPAMAPIUtil.isNotNull(secondaryDNS)) {
                        dhcpScopeRow.set("SECONDARY_DNS", secondaryDNS);
                    }
                }
                if (IPAMAPIUtil.isNotNull(gateWayAddress)) {
                    dhcpScopeRow.set("GATEWAY_ADDRESS", gateWayAddress);
                }
                dhcpScopeRow.set("PROBE_IP", probeIP);
                dhcpScopeRow.set("LEASE_DURATION", leaseDuration);
                // Every processed scope is listed here, whether or not its subnet was new.
                newlyAddedScopeList.add((String) scopeAddress);
                dhcpScopeRow.set("AddedTime", new Timestamp(System.currentTimeMillis()));
                dhcpScopeRow.set("ScopeComments", subnetComments);
                dhcpScopeRow.set("ScopeName", subnetName);
                // Only a Subnet_State of "Enabled", in any case, maps to the enabled message key;
                // null or any other state is stored as disabled.
                dhcpScopeRow.set("ScopeState", ((subnetState != null) && (subnetState.equalsIgnoreCase("Enabled"))) ? "opu.common.ENABLED" : "opu.common.DISABLED");
                Row dhcpNetWorkRow = new Row("DHCPNetwork");
                // The link copies NETID and DHCPScopeID as the rows hold them at this point; the
                // subnet, scope and link rows are added to the same DataObject so one
                // DataAccess.add persists them together.
                dhcpNetWorkRow.set("NETID", subNetRow.get("NETID"));
                dhcpNetWorkRow.set("DHCPScopeID", dhcpScopeRow.get("DHCPScopeID"));
                // Exclusion rows are added straight into the shared DataObject and ScopeSize is
                // set on the scope row; false means no old exclusions need deleting.
                processExclusionList(dhcpScopeRow, dataObj, rangeList, exclusionList, false);

                // Subnet and tree rows are added only for a newly built subnet; a reused one
                // already has them.
                if (isSubnetExist) {
                    Row treeGroupRow = new Row("TreeGroups");
                    treeGroupRow.set("GROUPNAME", scopeAddress);
                    Row treeRelationRow = new Row("TreeRelation");
                    treeRelationRow.set("GID", treeGroupRow.get(1));
                    // The new tree relation hangs the group under parent ID 2 and marks it as a
                    // leaf.
                    treeRelationRow.set("PID", new Long(2L));
                    treeRelationRow.set("ISLEAF", new Long(1L));
                    Row treeToSubnetRow = new Row("TreeToSubNet");
                    treeToSubnetRow.set("GID", treeGroupRow.get(1));
                    treeToSubnetRow.set("NETID", subNetRow.get("NETID"));
                    dataObj.addRow(subNetRow);
                    dataObj.addRow(treeGroupRow);
                    dataObj.addRow(treeRelationRow);
                    dataObj.addRow(treeToSubnetRow);
                }
                dataObj.addRow(dhcpScopeRow);
                dataObj.addRow(dhcpNetWorkRow);
                scopeCount++;
            }
        }
        // The count equals the number of scopes processed, or 0 when the list was empty.
        dhcpUtils.updateScopeCount(dhcpServerIP, scopeCount);
        return dataObj;
    }
    private List<Properties> getRangeList(List<Properties> rangeList) {
        if (rangeList == null || rangeList.isEmpty()) {
            return null;
        }
        List<Long> rangeAddrList = new ArrayList();
        for (Properties range : rangeList) {
            String startAddress = (String) range.get("Range_Start_Address");
            String endAddress = (String) range.get("Range_End_Address");
            long startAddrLong = NetUtilities.getAddrLong(startAddress);
            long endAddrLong = NetUtilities.getAddrLong(endAddress);
            rangeAddrList.add(startAddrLong);
            rangeAddrList.add(endAddrLong);
        }
        // Sorting the start and end values together means the first and last entries are the
        // overall minimum and maximum, whatever order the ranges came in.
        java.util.Collections.sort(rangeAddrList);
        Properties range = new Properties();
        range.put("Range_Start_Address", NetUtilities.convertAddr(rangeAddrList.get(0)));
        range.put("Range_End_Address", NetUtilities.convertAddr(rangeAddrList.get(rangeAddrList.size() - 1)));
        rangeList = new ArrayList();
        rangeList.add(range);
        return rangeList;
    }

    /**
     * Same merge as getRangeList but keeps the bounds as Long values, which getExclusionList1
     * compares numerically; it expects a non-empty list.
     */
    private List<Properties> getRangeLongList(List<Properties> rangeList) {
        List<Long> rangeAddrList = new ArrayList();
        for (Properties range : rangeList) {
            String startAddress = (String) range.get("Range_Start_Address");
            String endAddress = (String) range.get("Range_End_Address");
            long startAddrLong = NetUtilities.getAddrLong(startAddress);
            long endAddrLong = NetUtilities.getAddrLong(endAddress);
            rangeAddrList.add(startAddrLong);
            rangeAddrList.add(endAddrLong);
        }
        java.util.Collections.sort(rangeAddrList);
        Properties range = new Properties();
        range.put("Range_Start_Address", rangeAddrList.get(0));
        range.put("Range_End_Address", rangeAddrList.get(rangeAddrList.size() - 1));
        rangeList = new ArrayList();
        rangeList.add(range);
        return rangeList;
    }
    private List<Properties> getExclusionList1(List<Properties> rangeList) {
        List<Properties> exclusionList = new ArrayList();
        if (rangeList == null || rangeList.isEmpty()) {
            return exclusionList;
        }
        List<Properties> rangeLimList = getRangeLongList(rangeList);
        Properties lims = rangeLimList.get(0);
        long startAddLong = (Long) lims.get("Range_Start_Address");
        long endAddLong = (Long) lims.get("Range_End_Address");
        List<Long> rangeAddrList = new ArrayList();
        for (Properties range : rangeList) {
            String startAddress = (String) range.get("Range_Start_Address");
            String endAddress = (String) range.get("Range_End_Address");
            long startAddrLong = NetUtilities.getAddrLong(startAddress);
            long endAddrLong = NetUtilities.getAddrLong(endAddress);
            // A boundary is skipped when it equals the overall minimum or maximum, since those
            // edges of the merged span are not gaps.
            if (startAddLong != startAddrLong && endAddLong != startAddrLong) {
                rangeAddrList.add(startAddrLong);
            }
            if (startAddLong != endAddrLong && endAddLong != endAddrLong) {
                rangeAddrList.add(endAddrLong);
            }
        }
        java.util.Collections.sort(rangeAddrList);
        // Boundaries are read in pairs, an upper end of one range followed by the next range's
        // start.
        for (int i = 0; i < rangeAddrList.size(); i = i + 2) {
            // Pairs at most one apart leave no gap, so touching ranges such as ...50 and ...51
            // produce no exclusion.
            if (rangeAddrList.get(i + 1) - rangeAddrList.get(i) <= 1) {
                continue;
            }
            Properties exclusions = new Properties();
            exclusions.setProperty("Exclusion_Start_Address", NetUtilities.convertAddr(rangeAddrList.get(i) + 1));
            exclusions.setProperty("Exclusion_End_Address", NetUtilities.convertAddr(rangeAddrList.get(i + 1) - 1));
            exclusionList.add(exclusions);
        }
        return exclusionList;
    }

    private void processExclusionList(Row dhcpScopeRow, DataObject existingDHCPScopeDO, List rangeList, List exclusionList, boolean isScopeAlreadyAdded) {
        long totalIPs = 0;
        try {
            // With no range list totalIPs stays 0, and the exclusion list is then empty too, so
            // ScopeSize is stored as 0.
            if (rangeList != null) {
                Properties rangeProp = (Properties) rangeList.get(0);
                Long startIP = NetUtilities.getAddrLong(rangeProp.getProperty("Range_Start_Address").trim());
                Long endIP = NetUtilities.getAddrLong(rangeProp.getProperty("Range_End_Address").trim());
                totalIPs = endIP - startIP + 1;
            }
            // Old exclusions are removed directly in the database, while the new rows only reach
            // it when the caller persists the DataObject.
            if (isScopeAlreadyAdded) {
                Criteria criteria = new Criteria(new Column("DHCPExclusions", "DHCPScopeID"), dhcpScopeRow.get("DHCPScopeID"), 0);
                DataAccess.delete("DHCPExclusions", criteria);
            }
            if (exclusionList != null) {
                for (int i = 0; i < exclusionList.size(); i++) {
                    Properties exclusionProp = (Properties) exclusionList.get(i);
                    Long startIP = NetUtilities.getAddrLong(exclusionProp.getProperty("Exclusion_Start_Address").trim());
                    Long endIP = NetUtilities.getAddrLong(exclusionProp.getProperty("Exclusion_End_Address").trim());
                    Row dhcpExclusionRow = new Row("DHCPExclusions");
                    dhcpExclusionRow.set("DHCPScopeID", dhcpScopeRow.get("DHCPScopeID"));
                    dhcpExclusionRow.set("StartAddress", startIP);
                    dhcpExclusionRow.set("EndAddress", endIP);
                    existingDHCPScopeDO.addRow(dhcpExclusionRow);
                    totalIPs -= (endIP - startIP + 1);
                }
            }
            // ScopeSize is written even when a delete failed before, because the catch only covers
            // DataAccessException after this point is skipped.
            dhcpScopeRow.set("ScopeSize", totalIPs);

        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Exception occured in processExclusionList() in ISCDHCPImplementation.java ==>{0} ", ex);
        }

    }

    /**
     * Fetches the DHCPScopes row whose ScopeAddress equals the given text; it returns null when
     * none exists or the query fails.
     */
    private Row getdhcpScopeRow(String interfaceName) {
        try {
            Criteria criteria = new Criteria(new Column("DHCPScopes", "ScopeAddress"), interfaceName, 0);
            DataObject dataObj = DataAccess.get("DHCPScopes", criteria);
            if (dataObj != null && dataObj.size("DHCPScopes") > 0) {
                return dataObj.getRow("DHCPScopes", criteria);
            }
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Exception occured in  getdhcpScopeRow() in DHCPImplementation.java ==>{0} ", ex);
        }
        return null;
    }
    /**
     * Merges a DHCPResources row into the DataObject by AddrInLong: a new address is added as is,
     * while an existing row gets the client name, comment, owner and leased flag copied over. A
     * new expiry date replaces the old one only when it is non-null, and the existing scope ID and
     * reservation flag are kept.
     */
    private void addOrUpdateDHCPResourcesRow(DataObject dataObj, Row dhcpResourcesRow) throws DataAccessException {
        Criteria criteria = new Criteria(new Column("DHCPResources", "AddrInLong"), dhcpResourcesRow.get("AddrInLong"), 0);
        Row existingDHCPRow = dataObj.getRow("DHCPResources", criteria);
        if (existingDHCPRow == null) {
            dataObj.addRow(dhcpResourcesRow);
        } else {
            existingDHCPRow.set("DHCPClientName", dhcpResourcesRow.get("DHCPClientName"));
            existingDHCPRow.set("DHCPClientComment", dhcpResourcesRow.get("DHCPClientComment"));
            existingDHCPRow.set("DHCPClientOwner", dhcpResourcesRow.get("DHCPClientOwner"));
            existingDHCPRow.set("ISLEASED", dhcpResourcesRow.get("ISLEASED"));
            if (dhcpResourcesRow.get("LeaseExpiryDate") != null) {
                existingDHCPRow.set("LeaseExpiryDate", dhcpResourcesRow.get("LeaseExpiryDate"));
            }
            dataObj.updateRow(existingDHCPRow);
        }
    }

    /**
     * Applies one scan's client data to the DHCPResources and IPResources tables. An entry with
     * interface_Name is handled as one scope's reservations, with alerts for addresses that became
     * reserved or stopped being reserved. An entry without it is handled as a list of leases, each
     * merged through addOrUpdateDHCPResourcesRow.
     */
    private void updateDHCPClientInformation(String dhcpServerIP, List<Properties> dhcpClientList) {
        try {
            DataObject dataObj = null;
            DataObject dataObjIPRes = null;
            DHCPUtils dhcpUtils = new DHCPUtils();
            // The e-mail setting for reservation status changes decides whether change maps are
            // collected and alerts sent at all.
            boolean isReservationChangeAlertEnabled = IPAMAlert.getInstance().isSelectedFor("RESERVATION_STATUS_CHANGED", "EMAIL_ENABLED");
            Long dhcpServerID = DHCPUtils.getDHCPServerId(dhcpServerIP);
            // Resource details for the whole server are refreshed once before any client entry is
            // applied.
            dhcpUtils.updateDHCPResourceDetailsofServer(dhcpServerID);
            // dataObj and dataObjIPRes live outside the loop, so the lease branch writes into
            // whatever an earlier entry with an interface name left there; such an entry must come
            // first for leases to be stored.
            for (Properties dhcpClient : dhcpClientList) {
                ArrayList<Long> reservedIPSList = new ArrayList<Long>();
                ArrayList<Long> leasedIPsList = new ArrayList<Long>();
                String interfaceName = dhcpClient.getProperty("interface_Name");
                // The key is spelled "Rerservation_List", and the client data must use the same
                // spelling for reservations to be found.
                List<Properties> reservedList = (List) dhcpClient.get("Rerservation_List");
                List<Properties> leasedList = (List) dhcpClient.get("Leased_List");
                HashMap<String, HashMap> reservationChangeMap = new HashMap<String, HashMap>();
                Row dhcpResourcesRow = null;
                Long ipAddrInLong = null;
                if (IPAMAPIUtil.isNotNull(interfaceName)) {
                    logger.log(Level.WARNING, "Going to scan DHCP Scope :: {0} in Server :: {1}", new Object[]{interfaceName, dhcpServerIP});
                    // The interface name is matched against the stored scope addresses; the row
                    // must exist, since its ID and address are read right away.
                    Row dhcpScopeRow = getdhcpScopeRow(interfaceName);
                    String dhcpScopeID = "" + dhcpScopeRow.get("DHCPScopeID");
                    String dhcpScopeAddress = (String) dhcpScopeRow.get("ScopeAddress");
                     dataObj = dhcpUtils.getScopeDataObject(dhcpScopeID);
                    // A fresh DataObject collects the IPResources rows of this entry, which are
                    // queued for persistence further down.
                    dataObjIPRes = DataAccess.constructDataObject();
                   
                    if (reservedList != null && reservedList.size() > 0) {
                        for (int i = 0; i < reservedList.size(); i++) {
                            Properties reservationProp = (Properties) reservedList.get(i);
                            if (reservationProp != null) {
                                String clientMAC = (String) reservationProp.get("Reserved_Mac_Address");
                                String clientIP = ((String) reservationProp.get("Reserved_ip_Address")).trim();
                                // The IP resource row is added first so that its MAC address can
                                // be read back for the alert map.
                                dhcpUtils.addIPResourceRow(dataObjIPRes,clientIP, clientMAC);
                                Criteria criteria = new Criteria(new Column("IPResources", 3), clientIP, 0);
                                Row ipResourceRow = dataObjIPRes.getRow("IPResources", criteria);
                                ipAddrInLong = NetUtilities.getAddrLong(clientIP);
                                // Addresses that convert to null or 0 are skipped, so they are
                                // neither marked reserved nor counted.
                                if (ipAddrInLong != null && ipAddrInLong > 0) {
                                    criteria = new Criteria(new Column("DHCPResources", "AddrInLong"), ipAddrInLong, 0);
                                    Row existingDHCPRow = dataObj.getRow("DHCPResources", criteria);
                                    HashMap reservationMap = new HashMap();
                                    reservationMap.put("IPADDRESS", clientIP);
                                    reservationMap.put("ISRESERVED", true);
                                    reservationMap.put("ScopeAddress", dhcpScopeAddress);
                                    reservationMap.put("MACADDRESS", ipResourceRow.get("MACADDRESS"));
                                    // A reservation on an address with no resource row creates one
                                    // in this scope, and the alert shows the previous status as
                                    // not applicable.
                                    if (existingDHCPRow == null) {
                                        dhcpResourcesRow = new Row("DHCPResources");
                                        dhcpResourcesRow.set("AddrInLong", ipAddrInLong);
                                        dhcpResourcesRow.set("DHCPScopeID", Long.parseLong(dhcpScopeID));
                                        dhcpResourcesRow.set("ISRESERVED", true);
                                        dataObj.addRow(dhcpResourcesRow);
                                        reservationMap.put("previousStatus", I18nUtil.getMsg("opu.chart.NOT_APPLICABLE"));
                                        if (isReservationChangeAlertEnabled) {
                                            reservationChangeMap.put(clientIP, reservationMap);
                                        }
                                    } else {
                                        // The old flag is read before it is overwritten, so an
                                        // alert is raised only when the address was not reserved
                                        // before this scan.
                                        boolean isReservedAlready = Boolean.valueOf("" + existingDHCPRow.get("ISRESERVED"));
                                        existingDHCPRow.set("ISRESERVED", true);
                                        dataObj.updateRow(existingDHCPRow);
                                        if (isReservationChangeAlertEnabled && !isReservedAlready) {
                                            reservationMap.put("previousStatus", I18nUtil.getMsg("opu.common.NOT_RESERVED"));
                                            // On a server's first scan, a reservation on an
                                            // existing address is reported with a not-applicable
                                            // previous status instead of not reserved.
                                            if (isServerFirstTimeScan) {
                                                reservationMap.put("previousStatus", I18nUtil.getMsg("opu.chart.NOT_APPLICABLE"));
                                            }
                                            reservationChangeMap.put(clientIP, reservationMap);
                                        }
                                    }
                                    // The list holds each reserved address once; its size becomes
                                    // the scope's reserved count.
                                    if (!reservedIPSList.contains(ipAddrInLong)) {
                                        reservedIPSList.add(ipAddrInLong);
                                    }
                                }
                            }
                        }
                    }
                    
                    // Before saving, addresses reserved earlier but missing from reservedIPSList
                    // are recorded as cancelled, so the alert covers both new and dropped
                    // reservations.
                    if (dataObj.size("DHCPResources") > 0) {
                         if (isReservationChangeAlertEnabled) {
                            dhcpUtils.addReservationCancelledIPs(Long.parseLong(dhcpScopeID), dhcpScopeAddress, reservedIPSList, reservationChangeMap);
                        }
                        dhcpUtils.updateDHCPResourceDetails(dhcpScopeID);    
                        // The scope's resource details are refreshed before the update writes the
                        // reservation changes.
                        DataAccess.update(dataObj);
                         if (isReservationChangeAlertEnabled && reservationChangeMap.size() > 0) {
                            dhcpUtils.sendReservationChangeAlert(dhcpScopeAddress, reservationChangeMap);
                        }
                    }
                    // The reserved count is stored for the scope even when nothing changed, with 0
                    // as the lease count.
                    dhcpUtils.updateReserveAndLeaseCount(dhcpScopeRow, reservedIPSList.size(), 0);
                } else {
                    if (leasedList != null && leasedList.size() > 0) {
                        for (int i = 0; i < leasedList.size(); i++) {
                            Properties properties = (Properties) leasedList.get(i);
                            if (properties != null) {
                                String clientMAC = (String) properties.get("Client_Mac");
                                String clientIP = (String) properties.get("Client_IP");
                                dhcpUtils.addIPResourceRow(dataObjIPRes,clientIP, clientMAC);
                                String clientName = (String) properties.get("Client_Name");
                                String clientComment = (String) properties.get("Client_Comment");
                                String clientOwner = (String) properties.get("Client_Owner");
                                String leaseExpires = (String) properties.get("Lease_Expires");
                                // The scope of a leased address comes from its existing
                                // DHCPResources row; an address without one gets scope ID 0.
                                long dhcpScopeId = getdhcpScopeID(NetUtilities.getAddrLong(clientIP));
                                ipAddrInLong = NetUtilities.getAddrLong(clientIP);
                                if (ipAddrInLong != null && ipAddrInLong > 0) {
                                    if (!leasedIPsList.contains(ipAddrInLong)) {
                                        leasedIPsList.add(ipAddrInLong);
                                    }
                                    // Each lease row is merged only when the next one starts, and
                                    // the last one after the loop, so a single lease row variable
                                    // is reused throughout.
                                    if (dhcpResourcesRow != null) {
                                        addOrUpdateDHCPResourcesRow(dataObj, dhcpResourcesRow);
                                    }
                                    dhcpResourcesRow = new Row("DHCPResources");
                                    dhcpResourcesRow.set("AddrInLong", ipAddrInLong);
                                    dhcpResourcesRow.set("DHCPScopeID", dhcpScopeId);
                                    dhcpResourcesRow.set("DHCPClientName", clientName);
                                    dhcpResourcesRow.set("DHCPClientComment", clientComment);
                                    dhcpResourcesRow.set("DHCPClientOwner", clientOwner);
                                    // reservationChangeMap is created fresh for each client entry,
                                    // so lease details join an alert only within the same entry.
                                    HashMap reservationMap = reservationChangeMap.get(clientIP);
                                    if (reservationMap != null) {
                                        reservationMap.put("DHCPClientName", clientName);
                                        reservationMap.put("DHCPClientComment", clientComment);
                                        reservationMap.put("DHCPClientOwner", clientOwner);
                                    }
                                    dhcpResourcesRow.set("ISLEASED", true);
                                    if (leaseExpires != null) {
                                        // Lease_Expires is taken as seconds since the epoch, so
                                        // "60" becomes a timestamp 60000 ms after it; a
                                        // non-numeric value throws NumberFormatException and ends
                                        // the whole update.
                                        dhcpResourcesRow.set("LeaseExpiryDate", new Timestamp(Long.parseLong(leaseExpires) * 1000));
                                    }
                                }
                            }
                        }
                    }
                }
                
                if (dhcpResourcesRow != null) {
                    addOrUpdateDHCPResourcesRow(dataObj, dhcpResourcesRow);
                }
                // At exactly 100 IP rows the batch is queued and replaced; any smaller remainder
                // is queued by the next check, so each entry's rows are queued once.
                if (dataObjIPRes.size("IPResources") == 100) {
                    dhcpUtils.addDOToPersistQUE(dataObjIPRes);
                    dataObjIPRes = DataAccess.constructDataObject();
                }
                if (dataObjIPRes.size("IPResources") > 0) {
                    dhcpUtils.addDOToPersistQUE(dataObjIPRes);
                    dataObjIPRes = DataAccess.constructDataObject();
                }
                // The scope DataObject is written again so merged lease rows are saved, even when
                // the reservation branch already updated it.
                if (dataObj != null) {
                    DataAccess.update(dataObj);
                   
                }
            }
        } catch (DataAccessException | NumberFormatException ex) {
            logger.log(Level.WARNING, "Exception occured in updateDHCPClientInformation() in ISCDHCPImplementation.java ==>{0} ", ex);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in updateDHCPClientInformation in ISCDHCPImplementation.java ==>{0} ", ex);
        }
        
    }

    /**
     * Rescans a stored server: reconnects with the saved SSH credentials, updates known scopes in
     * place, adds unknown ones with their subnet and tree rows, and deletes scopes the server no
     * longer reports. Returns the SSH error text when the login fails, otherwise null; database or
     * other failures set the server status to 3.
     */
    private String scanDHCPServer(Row dhcpServerRow, List<String> newlyAddedSubnetList, List newlyAddedScopeList, List dhcpScopeProperties) {
        DHCPUtils dhcpUtils = new DHCPUtils();
        String errorMsg = null;
        String dhcpServerIP = null;
        try {
            DataObject dataObj = null;
            Long dhcpServerID = (Long) dhcpServerRow.get("DHCPServerID");
            String dhcpScanType = "" + dhcpServerRow.get("Scanby");
            dhcpServerIP = (String) dhcpServerRow.get("ServerAddress");
            if (dhcpServerRow != null) {
                int scopeCount = 0;
                logger.log(Level.WARNING, "Going to get DHCP Scope List for the Server :: {0}", new Object[]{dhcpServerIP});
                List dhcpScopeList = new ArrayList();
                if (dhcpScanType.equalsIgnoreCase("SSH")) {
                    LinuxDHCPUtils linuxDHCP = new LinuxDHCPUtils();
                    Hashtable cred = linuxDHCP.getLinuxServerCred(dhcpServerIP);
                    // The stored port, user name and password are used again, so this also fetches
                    // fresh DHCP files before the scope list is read.
                    errorMsg = linuxDHCP.verifyAndgetConnectLinuxServer(dhcpServerIP, (Integer) cred.get("portnumber"), cred.get("username") + "", cred.get("password") + "");
                    if(IPAMAPIUtil.isNotNull(errorMsg)){
                        logger.log(Level.INFO,"Connection to Linux Server Failed");
                        // A failed login returns before any table change, leaving the server
                        // status as it was.
                        return errorMsg;
                    }
                    dhcpScopeList = linuxDHCP.getISCdhcpScopeList(dhcpServerIP);
                }
                logger.log(Level.WARNING, "DHCP Scope List info fetched from dll :: {0} in Server :: {1}", new Object[]{dhcpScopeList, dhcpServerIP});
                // Known scopes are collected here; entries whose key matches a reported scope
                // address are removed in the loop, and the rest go to deleteDHCPScope at the end.
                Hashtable scopesHashtable = dhcpUtils.getScopesHashtable(dhcpServerID);
                if (dhcpScopeList != null && dhcpScopeList.size() > 0) {
                    DataObject existingDHCPScopeDO = dhcpUtils.getexistingDHCPScopeDO(dhcpServerRow);
                    dataObj = DataAccess.constructDataObject();
                    DataObject subnetworkDataObj = DHCPUtils.getDataObjectFortable("SubNetwork");
                    for (int i = 0; i < dhcpScopeList.size(); i++) {
                        Properties properties = (Properties) dhcpScopeList.get(i);
                        String scopeAddress = (String) properties.get("Scope_Address");
                        String subnetName = (String) properties.get("Subnet_Name");
                        String subnetMask = (String) properties.get("Subnet_Mask");
                        String subnetComments = (String) properties.get("Subnet_Comment");
                        String subnetState = (String) properties.get("Subnet_State");
                        Properties dnsInformation = (Properties) properties.get("DNS_Info");
                        String gateWayAddress = (String) properties.get("Gateway_Address");
                        Boolean probeIP = (Boolean) (properties.get("Probe_IP"));
                        String leaseDuration = (String) (properties.get("Lease_Duration"));
                        List rangeList = (ArrayList) (properties.get("Range_List"));
                        List<Properties> exclusionList = getExclusionList1(rangeList);
                        rangeList = getRangeList(rangeList);
                        scopeCount++;
                        // Removing the reported address means only scopes missing from this scan
                        // remain for deletion.
                        scopesHashtable.remove(scopeAddress);
                        Criteria criteria = new Criteria(new Column("DHCPScopes", "ScopeAddress"), scopeAddress, 0);
                        // The known scope is looked up in the server's existing scope DataObject,
                        // which decides between the update and insert branches below.
                        Row dhcpScopeRow = existingDHCPScopeDO.getRow("DHCPScopes", criteria);
                        
                        Long startIP = null;
                        Long endIP = null;
                        if (rangeList != null) {
                            Properties rangeProp = (Properties) rangeList.get(0);
                            startIP = NetUtilities.getAddrLong(rangeProp.getProperty("Range_Start_Address"));
                            endIP = NetUtilities.getAddrLong(rangeProp.getProperty("Range_End_Address"));
                        }
                        // As when adding a server, a missing or unconvertible range falls back to
                        // the first two values of NetUtilities.getIPRange for the scope address
                        // and mask.
                        if (startIP == null || endIP == null || startIP == 0 || endIP == 0) {
                            long[] range = NetUtilities.getIPRange(scopeAddress, subnetMask);
                            startIP = range[0];
                            endIP = range[1];
                        }
                        // A known scope keeps its row and ID; its descriptive fields, span and
                        // state are overwritten with the scanned values.
                        if (dhcpScopeRow != null) {
                            dhcpScopeRow.set("ScopeComments", subnetComments);
                            dhcpScopeRow.set("ScopeName", subnetName);
                            dhcpScopeRow.set("StartAddrInLong", startIP);
                            dhcpScopeRow.set("EndAddrInLong", endIP);
                            dhcpScopeRow.set("SubNetMask", subnetMask);
                            if (dnsInformation != null) {
                                String primaryDNS = dnsInformation.getProperty("primary_DNS");
                                if (IPAMAPIUtil.isNotNull(primaryDNS)) {
                                    dhcpScopeRow.set("PRIMARY_DNS", primaryDNS);
                                }
                                String secondaryDNS = dnsInformation.getProperty("secondary_DNS");
                                if (IPAMAPIUtil.isNotNull(secondaryDNS)) {
                                    dhcpScopeRow.set("SECONDARY_DNS", secondaryDNS);
                                }
                            }
                            if (IPAMAPIUtil.isNotNull(gateWayAddress)) {
                                dhcpScopeRow.set("GATEWAY_ADDRESS", gateWayAddress);
                            }
                            dhcpScopeRow.set("PROBE_IP", probeIP);
                            dhcpScopeRow.set("LEASE_DURATION", leaseDuration);
                            dhcpScopeRow.set("ScopeState", ((subnetState != null) && (subnetState.equalsIgnoreCase("Enabled"))) ? "opu.common.ENABLED" : "opu.common.DISABLED");
                            // true deletes the scope's old exclusions in the database first, then
                            // the new exclusion rows go into existingDHCPScopeDO, which is saved
                            // by the update below.
                            processExclusionList(dhcpScopeRow, existingDHCPScopeDO, rangeList, exclusionList, true);
                            existingDHCPScopeDO.updateRow(dhcpScopeRow);
                            // Known scopes are listed too, so the client scan runs whenever the
                            // server reported any scope.
                            newlyAddedScopeList.add((String) scopeAddress);
                        } else {
                            Row subNetRow = null;
                            boolean isSubnetExist = true;
                            // Same subnet match and STATUS 3 cleanup as in createDHCPScopesDO:
                            // rows with that status are removed from memory and the database
                            // before a reusable subnet is looked for.
                            Criteria subnetCriteria = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), scopeAddress, 0);
                            Criteria hostipStartCriteria = new Criteria(new Column("SubNetwork", "HOSTIPSTART"), NetUtilities.getAddrLong(scopeAddress), 6);
                            Criteria hostipEndCriteria = new Criteria(new Column("SubNetwork", "HOSTIPEND"), NetUtilities.getAddrLong(scopeAddress), 4);
                            subnetCriteria = subnetCriteria.or(hostipStartCriteria.and(hostipEndCriteria));
                            Criteria deleteCriteria = subnetCriteria.and(new Criteria(new Column("SubNetwork", "STATUS"), 3, 0));
                            subnetworkDataObj.deleteRows("SubNetwork", deleteCriteria);
                            DataAccess.delete("SubNetwork", deleteCriteria);
                            if (subnetworkDataObj != null && subnetworkDataObj.size("SubNetwork") > 0 && subnetworkDataObj.getRow("SubNetwork", subnetCriteria) != null) {
                                subNetRow = subnetworkDataObj.getRow("SubNetwork", subnetCriteria);
                                newlyAddedSubnetList.add((String) subNetRow.get("NETWORKADDRESS"));
                                isSubnetExist = false;
                            } else {
                                subNetRow = new Row("SubNetwork");
                                subNetRow.set("NETWORKADDRESS", scopeAddress);
                                newlyAddedSubnetList.add((String) scopeAddress);
                                subNetRow.set("SUBNETMASKADDRESS", subnetMask);
                                subNetRow.set("HOSTIPSTART", startIP);
                                subNetRow.set("HOSTIPEND", endIP);
                                subNetRow.set("SUBNET_SIZE", endIP - startIP + 1);
                                // Subnet names over 50 characters are cut to their first 48; the
                                // uncut name is still stored as ScopeName.
                                if (subnetName != null && subnetName.length() <= 50) {
                                    subNetRow.set("SUBNET_NAME", subnetName);
                                } else if (subnetName != null && subnetName.length() > 50) {
                                    subNetRow.set("SUBNET_NAME", subnetName.substring(0, 48));
                                }
                                // Comments longer than 98 characters are cut to 90, and the cut
                                // text is also used for ScopeComments.
                                if(IPAMAPIUtil.isNotNull(subnetComments) && subnetComments.length() > 98){
                                    subnetComments=subnetComments.substring(0, 90);
                                }
                                subNetRow.set("SUBNET_DESC", subnetComments);
                                subNetRow.set("ADDEDTIME", new Timestamp(System.currentTimeMillis()));
                                subNetRow.set(16, GroupNameTaskUtil.getDefaultGroupID("IP_ADDRESS_MANAGER"));
                                // Without a logged-in user, as on a scheduled run, the owner falls
                                // back to AuthConstants.userNAME.
                                subNetRow.set("UNAME",  WebClientUtilities.getLoggedInUserName() != null ? WebClientUtilities.getLoggedInUserName():AuthConstants.userNAME );
                            }
                            dhcpScopeRow = new Row("DHCPScopes");
                            dhcpScopeRow.set("DHCPServerID", dhcpServerRow.get("DHCPServerID"));
                            dhcpScopeRow.set("ScopeAddress", scopeAddress);
                            newlyAddedScopeList.add((String) scopeAddress);
                            dhcpScopeRow.set("StartAddrInLong", startIP);
                            dhcpScopeRow.set("EndAddrInLong", endIP);
                            dhcpScopeRow.set("SubNetMask", subnetMask);
                            if (dnsInformation != null) {
                                String primaryDNS = dnsInformation.getProperty("primary_DNS");
                                if (IPAMAPIUtil.isNotNull(primaryDNS)) {
                                    dhcpScopeRow.set("PRIMARY_DNS", primaryDNS);
                                }
                                String secondaryDNS = dnsInformation.getProperty("secondary_DNS");
                                if (IPAMAPIUtil.isNotNull(secondaryDNS)) {
                                    dhcpScopeRow.set("SECONDARY_DNS", secondaryDNS);
                                }
                            }
                            if (IPAMAPIUtil.isNotNull(gateWayAddress)) {
                                dhcpScopeRow.set("GATEWAY_ADDRESS", gateWayAddress);
                            }
                            dhcpScopeRow.set("PROBE_IP", probeIP);
                            dhcpScopeRow.set("LEASE_DURATION", leaseDuration);
                            dhcpScopeRow.set("AddedTime", new Timestamp(System.currentTimeMillis()));
                            dhcpScopeRow.set("ScopeComments", subnetComments);
                            dhcpScopeRow.set("ScopeName", subnetName);
                            dhcpScopeRow.set("ScopeState", ((subnetState != null) && (subnetState.equalsIgnoreCase("Enabled"))) ? "opu.common.ENABLED" : "opu.common.DISABLED");
                            Row dhcpNetWorkRow = new Row("DHCPNetwork");
                            dhcpNetWorkRow.set("NETID", subNetRow.get("NETID"));
                            dhcpNetWorkRow.set("DHCPScopeID", dhcpScopeRow.get("DHCPScopeID"));
                            // New scopes get their exclusions in the new-row DataObject, with no
                            // old rows to delete.
                            processExclusionList(dhcpScopeRow, dataObj, rangeList, exclusionList, false);

                            if (isSubnetExist) {
                                Row treeGroupRow = new Row("TreeGroups");
                                treeGroupRow.set("GROUPNAME", scopeAddress);
                                Row treeRelationRow = new Row("TreeRelation");
                                treeRelationRow.set("GID", treeGroupRow.get(1));
                                treeRelationRow.set("PID", new Long(2L));
                                treeRelationRow.set("ISLEAF", new Long(1L));
                                Row treeToSubnetRow = new Row("TreeToSubNet");
                                treeToSubnetRow.set("GID", treeGroupRow.get(1));
                                treeToSubnetRow.set("NETID", subNetRow.get("NETID"));
                                dataObj.addRow(subNetRow);
                                dataObj.addRow(treeGroupRow);
                                dataObj.addRow(treeRelationRow);
                                dataObj.addRow(treeToSubnetRow);
                            }
                            dataObj.addRow(dhcpScopeRow);
                            dataObj.addRow(dhcpNetWorkRow);
                        }
                    }
                    // The full scope property list is passed back only when some scope was
                    // processed, so the caller's client scan sees every reported scope.
                    if (newlyAddedScopeList != null && newlyAddedScopeList.size() > 0) {
                        dhcpScopeProperties.addAll(dhcpScopeList);
                    }
                    // Updates to known scopes and their exclusions are saved before new rows are
                    // added.
                    if (existingDHCPScopeDO != null) {
                        DataAccess.update(existingDHCPScopeDO);
                    }
                    if (dataObj != null) {
                        // The DataObject is always non-null at this point, so the add and the
                        // monitor setup run on each scan that found scopes.
                        DataAccess.add(dataObj);
                        SubnetUsageProvider.addPerformanceMonitorForSubnetList(newlyAddedSubnetList);
                    }
                    // Scopes left in the hashtable were not reported by the server and are
                    // deleted, after which lease counts, the summary and the scope count are
                    // refreshed.
                    dhcpUtils.deleteDHCPScope(scopesHashtable);
                    if (dhcpServerID != null) {
                        dhcpUtils.updateLeaseCount(dhcpServerID);
                    }
                    dhcpUtils.updateDHCPServerSummary(null, null, dhcpServerID);
                    dhcpUtils.updateScopeCount(dhcpServerIP, scopeCount);
                } else {
                    // A server reporting no scopes gets status 2 and keeps its stored scopes,
                    // since no deletion runs on this path.
                    DHCPUtils.updateStatus("DHCPServers", 
                            "ServerAddress", 
                            dhcpServerIP, 2, "");
                    logger.log(Level.WARNING, "No Scopes found in DHCP Server :: {0} && List From Native Code : {1}", new Object[]{dhcpServerIP, dhcpScopeList});
                }
            }
        } catch (DataAccessException ex) {
            // Both catch branches set status 3 for the server address, which is null if reading
            // the row failed first.
            logger.log(Level.WARNING, "Exception occured in Actual scanDHCPServer() in ISCDHCPImplementation.java ==>{0} ", ex);
            DHCPUtils.updateStatus("DHCPServers", "ServerAddress", dhcpServerIP, 3, "");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in Actual scanDHCPServer() in ISCDHCPImplementation.java ==>{0} ", ex);
            DHCPUtils.updateStatus("DHCPServers", "ServerAddress", dhcpServerIP, 3, "");
        }
        return errorMsg;
        
    }

    /**
     * Returns the server's stored details for display: for SSH, the LinuxDHCPUtils credential map
     * plus the address and scan type; for other scan types only those two entries. On an exception
     * the map built so far is returned.
     */
    @Override
    public LinkedHashMap getDHCPCredentialDetails(Row row) {
        String dhcpServerIP = "" + row.get("ServerAddress");
        String scantype = "" + row.get("Scanby");
        LinkedHashMap dhcpPropertyMap = new LinkedHashMap();
        try {
            // The credential map replaces the empty map created above, so the two entries added
            // next land in the returned map.
            if (scantype.equalsIgnoreCase("SSH")) {
                LinuxDHCPUtils linuxDHCP = new LinuxDHCPUtils();
                dhcpPropertyMap = linuxDHCP.getLinuxDHCPCredentials(dhcpServerIP);
            }
            dhcpPropertyMap.put("dhcp-server-address", dhcpServerIP);
            dhcpPropertyMap.put("scan-by", scantype);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getDHCPCredentialDetails() in ISCDHCPImplementation.java ==>{0} ", ex);
        }
        return dhcpPropertyMap;
    }

    /**
     * Stores new SSH credentials from the request without checking the connection, and returns
     * null or the NumberFormatException text for a bad port. Other scan types are left unchanged.
     */
    @Override
    public String updateDHCPCredentialDetails(Row serverRow, HttpServletRequest request) {
        String errorMsg = null;
        String dhcpServerIP = "" + serverRow.get("ServerAddress");
        String scantype = "" + serverRow.get("Scanby");
        try {
            if (scantype.equalsIgnoreCase("SSH")) {
                String userName = request.getParameter("loginName");
                String password = request.getParameter("password");
                // Only a NumberFormatException from this parse is caught; any other failure
                // propagates to the caller.
                int portNum = Integer.parseInt(request.getParameter("portNum"));
                logger.log(Level.WARNING, "Updating Credentials in Linux ==>{0} ", dhcpServerIP);
                LinuxDHCPUtils linuxDHCP = new LinuxDHCPUtils();
                linuxDHCP.updateLinuxServer(dhcpServerIP, portNum, userName, password);
            }
        } catch (NumberFormatException ex) {
            logger.log(Level.WARNING, "Exception occured in updateDHCPCredentialDetails() in ISCDHCPImplementation.java ==>{0} ", ex);
            errorMsg = ex.toString();
        }
        return errorMsg;
    }

    /**
     * Full rescan of one server: scanDHCPServer updates scopes, then new or reused subnets are
     * scanned, then the client scan or, with no scopes recorded, just the usage alert runs. It
     * returns the SSH error text or null, and pauses 3 seconds before returning.
     */
    @Override
    public String scanDHCPServer(Row dhcpServerRow) {
        String errorMsg = null;
        try {
            DHCPUtils dhcpUtils = new DHCPUtils();
            List<String> newlyAddedSubnetList = new ArrayList();
            List dhcpScopeProperties = new ArrayList();
            List newlyAddedScopeList = new ArrayList();
            // The three lists are filled by the private scan and then drive the follow-up scans
            // below.
            errorMsg = scanDHCPServer(dhcpServerRow, newlyAddedSubnetList, newlyAddedScopeList, dhcpScopeProperties);
            if (newlyAddedSubnetList != null && newlyAddedSubnetList.size() > 0) {
                dhcpUtils.scanNewlyAddedSubnets(newlyAddedSubnetList);
            }
            // The alert is sent directly only when no scope was recorded; otherwise
            // scanNewlyAddedDHCPScopes sends it after updating the status.
            if (newlyAddedScopeList != null && newlyAddedScopeList.size() > 0) {
                scanNewlyAddedDHCPScopes((String) dhcpServerRow.get("ServerAddress"), dhcpScopeProperties);
            } else {
                Criteria criteria = new Criteria(new Column("DHCPServers", "ServerAddress"), (String) dhcpServerRow.get("ServerAddress"), 0);
                dhcpUtils.sendServerUsageSyslogAndMailAlert(criteria);

            }
            logger.log(Level.WARNING, "Going to sleep for 3 seconds :: Call from DHCPSchedulerTask");
            // The 3-second pause runs after every rescan that did not throw, adding that delay to
            // each call.
            Thread.sleep(3000L);
            logger.log(Level.WARNING, "Awaking after 3 seconds of sleep :: Call from DHCPSchedulerTask");
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "Exception occured while scanning DHCP Server ==>{0} ", ex);
        }
        return errorMsg;
    }

    /**
     * Finds the scope ID of an address from its existing DHCPResources row, taking the first
     * matching row when there are several. It returns 0 when the address has no row or the query
     * fails.
     */
    private long getdhcpScopeID(long addrLong) {
        long scopeID = 0;
        try {
            Criteria criteria = new Criteria(new Column("DHCPResources", "AddrInLong"), addrLong, 0);
            DataObject dataObj = DataAccess.get("DHCPResources", criteria);
            if (dataObj != null && dataObj.size("DHCPResources") > 0) {
                Row row = dataObj.getRow("DHCPResources");
                scopeID = ((Long) row.get("DHCPScopeID"));
            }
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Exception occured while getdhcpScopeID() ==>{0} ", ex);
        }
        return scopeID;
    }

}
