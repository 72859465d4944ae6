/*
 * Adds and rescans DHCP servers on a firewall reached either over its REST API or through router
 * CLI, with the branch chosen by the "RestAPI" or "CLI" scan type. An add checks or stores
 * credentials, writes the DHCPServers row, fetches the scope list and turns each scope into
 * SubNetwork, DHCPScopes, DHCPNetwork, DHCPExclusions and tree rows, then scans the new subnets
 * and scopes for reservations and leases. A rescan starts from a stored DHCPServers row, updates
 * known scopes, adds new ones, deletes scopes the device no longer reports and refreshes client
 * data. Each scope's range list is merged into one start–end span, and the gaps between its ranges
 * become exclusions that are subtracted from the scope size. The isServerFirstTimeScan field
 * carries state from the scope scan to the client update, where it sets the previous-status label
 * of reservation alerts.
 */
package com.adventnet.netutils.dhcp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.netutils.api.ipam.IPAMAPIConstants;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.rogue.RogueAPIUtil;
import com.adventnet.netutils.cli.CommonRouterDevices;
import com.adventnet.netutils.fw.Audit;
import com.adventnet.netutils.fw.alert.IPAMAlert;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.login.AuthConstants;
import com.adventnet.netutils.fw.util.GroupNameTaskUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.fw.util.PerformRouterTask;
import com.adventnet.netutils.fw.util.RouterTask;
import com.adventnet.netutils.fw.util.WebClientUtilities;
import com.adventnet.netutils.ipam.DHCPImplementation;
import com.adventnet.netutils.ipam.SubnetUsageProvider;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * This class will have the Implementation for a PaloAlto server
 */

public class PaloAltoImplementation implements DHCPServerImplementation {

    /**
     * Shared by every method here; exceptions are logged through it, mostly at WARNING and
     * sometimes at INFO, rather than rethrown.
     */
    public static java.util.logging.Logger logger = java.util.logging.Logger.getLogger(PaloAltoImplementation.class.getName());
    /**
     * This method is used to scan the added DHCP Server.
     * @param request
     * @return
     */
    @Override
    public String scanAndAddDHCPServer(String dhcpServerIP ,HttpServletRequest request, String requestType) {

        // Stays null on success and is set only in the catch at the end, so callers treat null as
        // success. Early returns inside the try hand back credential or device error text instead.
        String errorString = null;
        try {
            DHCPUtils dhcpUtils = new DHCPUtils();
            // Filled only on the "addDHCPServer" path; the scope-processing block further down
            // runs only for that request type and reads this list.
            List dhcpScopeList = new ArrayList(); 
            // scanBy selects the branch and is compared case-insensitively. If the parameter is
            // absent, the call on null throws, the catch below handles it and the caller gets the
            // generic failure message.
            String scanType = request.getParameter("scanBy");
            String dhcpServerType = request.getParameter("dhcpServerType");
            DataObject dataObj =null;
            Criteria criteria = null;
           
            if(scanType.equalsIgnoreCase("RestAPI")){
                // Finds any stored firewall record for this IP. Its presence decides whether the
                // credentials are written over that record or a new device record is added.
                criteria = new Criteria(new Column("PaloAltoFirewallDHCP", "IPADDRESS"), dhcpServerIP, 0);
                dataObj = DataAccess.get("PaloAltoFirewallDHCP",criteria);
                String userName=request.getParameter("loginName");
                String password= request.getParameter("password");
                String timeout=request.getParameter("timeout");
                // Defaults are a timeout of 10 and one retry when the request leaves them blank. A
                // non-numeric value makes parseInt throw, which ends in the generic failure
                // message and nothing is stored.
                int timeout_int=10;
                if(IPAMAPIUtil.isNotNull( timeout))
                {
                    timeout_int=Integer.parseInt(timeout);
                }
                 
                String retries=request.getParameter("retries");
                int retries_int=1;
                if(IPAMAPIUtil.isNotNull( retries))
                {
                    retries_int=Integer.parseInt(retries);
                }
                String apiKey = null;
                PaloAltoDHCPUtil paloAltoDHCPUtil=new PaloAltoDHCPUtil();
                paloAltoDHCPUtil.setTimeoutandRetries(timeout_int, retries_int);
                // Blank credentials return the invalid-credentials message before any key is
                // requested from the device, so nothing is written.
                if(!IPAMAPIUtil.isNotNull(userName) || !IPAMAPIUtil.isNotNull(password)){
                    
                    return I18nUtil.getMsg("opu.login.INVALID_CRED");
                }
                // The key is requested from the device with the given login. A null key means the
                // login failed, and getErrorMsg then holds the text that is returned to the
                // caller.
                apiKey=paloAltoDHCPUtil.generateAPIkey(dhcpServerIP, userName, password);
                // An existing record for this IP takes the update path and a new IP takes the add
                // path. Either way a null key returns the device's error before anything is
                // written.
                if(dataObj !=null && dataObj.size("PaloAltoFirewallDHCP")>0 || (!IPAMAPIUtil.isNotNull(userName) || !IPAMAPIUtil.isNotNull(password) )) {
                    logger.log(java.util.logging.Level.INFO,"Updating PaloAltofirewall");
                    if(IPAMAPIUtil.isNull(apiKey)){
                        return  paloAltoDHCPUtil.getErrorMsg(); 
                    }else{
                        logger.log(java.util.logging.Level.INFO,"APIKey Generated");
                        // The stored row is given the new username, password, timeout, retries and
                        // the freshly generated key, then written back, so later scans can reuse
                        // the key without logging in again.
                        Row row=dataObj.getRow("PaloAltoFirewallDHCP");
                        if(row!=null){
                            row.set("USERNAME",userName);
                            row.set("PASSWORD",password);           
                            row.set("TIMEOUT", timeout_int);
                            row.set("RETRIES",retries_int);
                            row.set("APIKEY",apiKey);
                            dataObj.updateRow(row);
                            DataAccess.update(dataObj);
                            logger.log(java.util.logging.Level.INFO,"User Name and Password Updated");
                          }
                    }
                 }
                else{
                    // The error text is logged before the key check, so for a successful login
                    // this line logs whatever the utility holds at that point.
                    logger.log(java.util.logging.Level.INFO,"error message in connecting firewall PaloAltofirewall {0}",paloAltoDHCPUtil.getErrorMsg());
                   
                    if(IPAMAPIUtil.isNull(apiKey)){
                        return  paloAltoDHCPUtil.getErrorMsg(); 
                    }else{
                        logger.log(java.util.logging.Level.INFO,"APIKey Generated");
                        logger.log(java.util.logging.Level.INFO,"Adding PaloAltofirewall");
                        // A non-empty error from adding the device record returns at once, before
                        // any DHCPServers row exists.
                        String  errorMsg = paloAltoDHCPUtil.addPaloAltoDevice(dhcpServerIP, userName,password, apiKey,retries_int,timeout_int);
                        if(IPAMAPIUtil.isNotNull(errorMsg)){
                           logger.log(java.util.logging.Level.INFO,"error message in adding firewall PaloAltofirewall {0}",errorMsg);
                           return errorMsg;                           
                         }
                     }
                    
                }
                // On an add, the DHCPServers row must be written before scopes are fetched and
                // stored, because createDHCPScopesDO later resolves the server ID from that row.
                // Other request types go to DHCPImplementation.updateDHCPServer and fetch no
                // scopes.
                if(requestType.equalsIgnoreCase("addDHCPServer")) {
                    // isServerUp is passed as true, so the unreachable-host remark is not set on
                    // this path.
                    addDHCPServer(dhcpServerIP, request,Integer.parseInt(dhcpServerType),scanType, true);
                    dhcpUtils.createNodeForNewDHCPServer(dhcpServerIP);
                    // Uses the key generated above in this call instead of reading it back from
                    // the stored record.
                    dhcpScopeList = paloAltoDHCPUtil.getPaloAltodhcpScopeList(dhcpServerIP, apiKey);
                    
                } else {
                    DHCPImplementation dhcpImplementation =  new DHCPImplementation();
                    dhcpImplementation.updateDHCPServer(request, dhcpServerIP, dhcpServerType,scanType);
                }
                       
            } 
            else if(scanType.equalsIgnoreCase("CLI")){
                // CLI path: the credentials in the request are checked against the router before
                // anything is stored. Any error text is returned unchanged and no rows are
                // written.
                Hashtable credentialTab   =  PerformRouterTask.getCredentialTable(request);                
                String errorMsg = PerformRouterTask.checkValidateRouter(dhcpServerIP, credentialTab);
                if(IPAMAPIUtil.isNotNull(errorMsg)) {
                    return errorMsg;
                }
                criteria = new Criteria(new Column("RouterDetails", "IPADDRESS"), dhcpServerIP, 0);
                dataObj = DataAccess.get("RouterDetails",criteria);
                // An existing RouterDetails row for this IP is updated from the request, otherwise
                // a new router is added. Either way the router row exists before addDHCPServer
                // looks up its ID.
                if(dataObj !=null && dataObj.size("RouterDetails")>0) {
                    PerformRouterTask.updateRouterFromDHCP(request, dataObj,dhcpServerIP);                    
                } else {
                    PerformRouterTask.addRouterFromDHCP(request);
                }
                if(requestType.equalsIgnoreCase("addDHCPServer")) {
                    addDHCPServer(dhcpServerIP, request,Integer.parseInt(dhcpServerType), scanType, true);
                    dhcpUtils.createNodeForNewDHCPServer(dhcpServerIP);
                    CommonRouterDevices crd = new CommonRouterDevices();
                    // The scope list is read from the router with the same credential table that
                    // passed the check above.
                    dhcpScopeList = crd.getdhcpScopeList(dhcpServerIP, credentialTab);
                } else {
                    DHCPImplementation dhcpImplementation =  new DHCPImplementation();
                    dhcpImplementation.updateDHCPServer(request, dhcpServerIP, dhcpServerType,scanType);
                }
            }

             // Exact, case-sensitive match: scope creation, the follow-up scans and the audit
             // entry run only for the request type "addDHCPServer".
             if(requestType.equals("addDHCPServer")) {
                 
                // A null or empty scope list skips all scope work and only updates the server
                // status in the else branch.
                if(dhcpScopeList != null && dhcpScopeList.size()>0) {
                    List<String> newlyAddedSubnetList = new ArrayList<String>();
                    List newlyAddedScopeList = new ArrayList();
                    // createDHCPScopesDO fills both lists as side effects: the subnet addresses to
                    // monitor and scan, and the addresses of the scopes it added.
                    dataObj = createDHCPScopesDO(request,dhcpServerIP, dhcpScopeList, newlyAddedSubnetList, newlyAddedScopeList);
                    // All new rows are persisted in one add, and performance monitors are attached
                    // only after that, once the subnets exist.
                    if(dataObj !=null && dataObj.size("DHCPScopes")>0){
                      DataAccess.add(dataObj);
                      SubnetUsageProvider.addPerformanceMonitorForSubnetList(newlyAddedSubnetList);                      
                    }   
                    
                                     
                    // Once at least one subnet came from the server, the "subnet is not added"
                    // notice is hidden and those subnets are scanned.
                    if(newlyAddedSubnetList!=null && newlyAddedSubnetList.size()>0){
                        MessageProvider.getInstance().hideMessageForAction("OpUSubnetisnotadded");
                        dhcpUtils.scanNewlyAddedSubnets(newlyAddedSubnetList);
                    }
                    if(newlyAddedScopeList!=null && newlyAddedScopeList.size()>0){
                        // Passes the full scope list rather than newlyAddedScopeList, because
                        // getDataAndScanDHCPScope hands these scope Properties to
                        // addNotScannedResourcesToDB.
                        scanNewlyAddedDHCPScopes(dhcpServerIP,dhcpScopeList);
                    }
                   // When no scope was added, the usage alert is sent here, because
                   // scanNewlyAddedDHCPScopes, which otherwise sends it, did not run.
                   if(newlyAddedScopeList.size() <= 0) {
                      criteria = new Criteria(new Column("DHCPServers", "ServerAddress"), dhcpServerIP, 0);
                      dhcpUtils.sendServerUsageSyslogAndMailAlert(criteria);
                   }
                }else {
                    // With no scopes, the server row is set to status 2 with empty remarks and the
                    // raw list is logged for diagnosis.
                    DHCPUtils.updateStatus("DHCPServers", "ServerAddress", dhcpServerIP, 2, "");
                     logger.log(java.util.logging.Level.WARNING,"No Scopes found in DHCP Server :: {0} && List From Native Code : {1}",new Object[]{dhcpServerIP,dhcpScopeList});
                }
                    // The audit entry is written for every add that reaches this point, whether or
                    // not scopes were found.
                    Audit audit = new Audit();
                     audit.addAuditData("IP_ADDRESS_MANAGER", 1,"opu.common.SETTINGS","DHCP Server - "+dhcpServerIP+" added ","opu.audit.DHCP_SERVER_ADDED",dhcpServerIP,WebClientUtilities.getLoggedInUserName());
            }
        }  catch(Exception ex) {
            // Any exception, including number parsing and missing request parameters, is logged
            // and reduced to one generic message. Rows written before the failure are left in
            // place.
            logger.log(java.util.logging.Level.INFO,"Exception in PaloAltoImplementation.java => {0}",ex);
            errorString = "Failed to add DHCP Server";
        }
        return errorString;
    }
    
     /**
     * This method is used to scan the particular DHCP Server and then the newly found subnets and scopes
     * @param dhcpServerRow
     */
    @Override
    public String scanDHCPServer(Row dhcpServerRow) {
        // Returns only the REST scope-fetch error passed up from the private overload. Exceptions
        // in this method are logged and leave the value as it was.
        String errorMsg = null;
        try{
             DHCPUtils dhcpUtils = new DHCPUtils();  
             // The private scanDHCPServer overload fills both lists, and they decide which
             // follow-up scans run below.
             List<String> newlyAddedSubnetList = new ArrayList<String>();
             List newlyAddedScopeList = new ArrayList();
             errorMsg = scanDHCPServer(dhcpServerRow, newlyAddedSubnetList, newlyAddedScopeList);
             
             // Subnets listed here are both newly created ones and existing IPAM subnets that
             // matched a new scope.
             if(newlyAddedSubnetList!=null && newlyAddedSubnetList.size()>0){
                 dhcpUtils.scanNewlyAddedSubnets(newlyAddedSubnetList);
             }
             if(newlyAddedScopeList!=null && newlyAddedScopeList.size()>0){
                  // Here the list holds the scope Properties of both updated and new scopes, so
                  // every scope the device reported is rescanned for clients.
                  scanNewlyAddedDHCPScopes((String)dhcpServerRow.get("ServerAddress"),newlyAddedScopeList);
             }else {
                  // With no scope to rescan, the usage alert is sent directly, since
                  // scanNewlyAddedDHCPScopes would otherwise have sent it.
                  Criteria criteria = new Criteria(new Column("DHCPServers", "ServerAddress"), (String)dhcpServerRow.get("ServerAddress"), 0);
                  dhcpUtils.sendServerUsageSyslogAndMailAlert(criteria);                 
             } 
            
                    logger.log(java.util.logging.Level.WARNING,"Going to sleep for 3 seconds :: Call from DHCPSchedulerTask");
                    // Pauses the calling thread for 8000 ms after each server scan. An interrupt
                    // during the pause is caught by the handler below and logged.
                    Thread.sleep(8000);
                    logger.log(java.util.logging.Level.WARNING,"Awaking after 3 seconds of sleep :: Call from DHCPSchedulerTask");
                 
        }
        catch(Exception ex){
                logger.log(java.util.logging.Level.WARNING,"Exception occured while scanning DHCP Server ==>{0} ",ex);  
                ex.printStackTrace();
        } 
        return errorMsg;
    }
    
    /**
     * This method is used to add a DHCP Server in DHCPServers table row.
     */
    private void addDHCPServer(String dhcpServerIP, HttpServletRequest request,int servertype, String scantype, boolean isServerUp){
        try{
             // Builds one DHCPServers row in a fresh DataObject and persists it with a single add.
             DataObject dataObj  = DataAccess.constructDataObject();
             Row dhcpServerRow   = new Row("DHCPServers");                 
             dhcpServerRow.set("ServerAddress", dhcpServerIP);
             // ServerType holds the value mapped from the integer type, and ServerType_Int keeps
             // the raw integer.
             dhcpServerRow.set("ServerType",IPAMAPIConstants.DHCP_SERVER_TYPE_MAP.get(servertype));
             dhcpServerRow.set("ServerType_Int",servertype);
             // AddrInLong keeps the server IP as a long, in the same form used for the range
             // columns elsewhere.
             dhcpServerRow.set("AddrInLong", NetUtilities.getAddrLong(dhcpServerIP));
             dhcpServerRow.set("AddedTime",new Timestamp(System.currentTimeMillis()));
             dhcpServerRow.set("ScanStatus",1);
             // Links the server to its credential record: REST servers by the firewall record ID,
             // CLI servers by the router ID. scanAndAddDHCPServer writes both kinds of record
             // before it calls this method.
             if(scantype.equalsIgnoreCase("RestAPI")){
                PaloAltoDHCPUtil paloAltoDHCPUtil=new PaloAltoDHCPUtil();
                dhcpServerRow.set("PaloAltoFirewallDHCP_ID",paloAltoDHCPUtil.getIDForPaloAltoFirewall(dhcpServerIP));             
             }else if(scantype.equalsIgnoreCase("CLI")){
                 long routerID=PerformRouterTask.getRouterId(dhcpServerIP);
                dhcpServerRow.set("Router_ID", routerID);
             }
             // Scanby stores the scan type string; the rescan, credential and client-scan methods
             // branch on it later.
             dhcpServerRow.set("Scanby",scantype);
             // The unreachable-host message key is stored only when the caller reports the server
             // as down.
             if(!isServerUp){
             dhcpServerRow.set("REMARKS","opu.errorcode.UNREACHABLE_HOST");
             }
             dataObj.addRow(dhcpServerRow);
             DataAccess.add(dataObj);
             // Hides the notice about no DHCP device being added once a server row has been
             // written.
             MessageProvider.getInstance().hideMessageForAction("OpUNoDeviceAddedDHCP");
          } catch(DataAccessException ex) {
            logger.log(java.util.logging.Level.WARNING,"Exception occured in addDHCPServer() while adding entry in DHCPServers Table ==>{0} ",ex);  
          }
    }
    /**
     * Set to true by scanNewlyAddedDHCPScopes when the server has no LastScanTime, and read by
     * updateDHCPClientInformation to label an earlier reservation status as not applicable. No
     * method in this class sets it back to false.
     */
    boolean isServerFirstTimeScan = false;
    
    /**
     * This method is used to scan the newly added DHCP Scopes in a DHCP Server.
     * @param dhcpServerIP
     * @param dhcpScopeList
    */
    private synchronized void scanNewlyAddedDHCPScopes(String dhcpServerIP, List dhcpScopeList){
        try{            
                      
            // The same criteria is reused at the end to send the usage alert for this server.
            Criteria criteria = new Criteria(new Column("DHCPServers","ServerAddress"), dhcpServerIP, 0);
            // Loads the whole DHCPServers table and picks the matching row in memory. If no row
            // matches, the field reads below throw NullPointerException, which this catch does not
            // handle, so it reaches the caller.
            DataObject dataObj = DHCPUtils.getDataObjectFortable("DHCPServers");
            Row dhcpServerRow = dataObj.getRow("DHCPServers",criteria);
            Timestamp lastScanTime  = (Timestamp)dhcpServerRow.get("LastScanTime");
            String dhcpScanType =""+dhcpServerRow.get("Scanby");
            // The cast assumes DHCPServerID is already set on the stored row.
            long dhcpServerID = (Long)dhcpServerRow.get("DHCPServerID");
            /* A server that was never scanned before reports its reservations with a not applicable previous status */          
            if(lastScanTime == null){
                isServerFirstTimeScan = true;
            }
           
            // Returns null on success or the failure text, and either value becomes the server's
            // remarks together with status 2.
            String remarks = getDataAndScanDHCPScope(dhcpServerIP, dhcpScanType, dhcpServerID,dhcpScopeList);
            DHCPUtils.updateStatus("DHCPServers", "ServerAddress", dhcpServerIP, 2, remarks);
            DHCPUtils dhcpUtils = new DHCPUtils();
            dhcpUtils.sendServerUsageSyslogAndMailAlert(criteria);             
            
        
        } catch(DataAccessException ex) {
            logger.log(java.util.logging.Level.WARNING,"Exception occured in scanNewlyAddedDHCPScopes() in PaloAltoImplementation.java ==>{0} ",ex);   
            // A database error sets the server to status 3 with empty remarks.
            DHCPUtils.updateStatus("DHCPServers", "ServerAddress", dhcpServerIP, 3, "");
        }
    }
     /**
      * Marks the given scopes as not yet scanned, fetches client data for the server by REST or
      * CLI, writes it through updateDHCPClientInformation and refreshes the server summary.
      * Returns null on success or a failure text meant for the server's remarks.
      */
     private String getDataAndScanDHCPScope(String dhcpServerIP,String dhcpScanType, long dhcpServerID,List<Properties> dhcpScopeList){
        try{
            DHCPUtils dhcpUtils = new DHCPUtils();
            dhcpUtils.addNotScannedResourcesToDB(dhcpServerID,dhcpScopeList);
            List dhcpClientList = new ArrayList();
            if(dhcpScanType.equalsIgnoreCase("RestAPI")){
                PaloAltoDHCPUtil paloAltoDHCPUtil = new PaloAltoDHCPUtil();
				// The REST path reads the key stored for the device instead of logging in again.
				String apiKey=paloAltoDHCPUtil.getapiKeyForPaloAltoFirewall(dhcpServerIP);
                dhcpClientList = paloAltoDHCPUtil.scanDHCPScopefromPaloAlto(dhcpServerIP,apiKey);    
            } else if(dhcpScanType.equalsIgnoreCase("CLI")){
                RouterTask rTask = new RouterTask();
                // The CLI path rebuilds the credential table from the stored router record.
                Hashtable credentialTab =   rTask.getRouterInfoForCLI(dhcpServerIP);
                CommonRouterDevices crd = new CommonRouterDevices();
                dhcpClientList = crd.getdhcpScopeInformation(dhcpServerIP, credentialTab);             
            }
            // An unknown scan type leaves the list empty and ends in the failure text.
            if(dhcpClientList != null && dhcpClientList.size() > 0){
                // Only the first element of the result is used. It is cast to a map from scope
                // name to that scope's reservation and lease data, and updateDHCPClientInformation
                // matches its keys against ScopeName.
                HashMap<String, Properties> scopeIPinfo = (HashMap)dhcpClientList.get(0);   
                logger.log(java.util.logging.Level.WARNING,"getDataAndScanDHCPScope scopeIPinfo :: {0}",new Object[]{scopeIPinfo});
                updateDHCPClientInformation(dhcpServerIP, scopeIPinfo);   
                // The summary is refreshed after the client rows are written, so it reflects this
                // scan.
                dhcpUtils.updateDHCPServerSummary(null, dhcpServerIP,dhcpServerID); 
            }else {
                return "Failed to retrieve scope Information";
            }
        
        }catch(Exception ex){
                    // Any exception is logged and mapped to the same failure text as an empty
                    // result.
                    logger.log(java.util.logging.Level.WARNING,"Exception occured in scanDHCPScopeUsingNative(1) in PaloAltoImplementation.java ==>{0} ",ex);   
                    return "Failed to retrieve scope Information";
        }
        return null;
    }
   /**
     * This method is used to createDHCPScopesDO and will be add in SubNetwork, DHCPSCopes, DHCPNetwork and DHCPExclusion tables.
     * This method will add rows in TreeGroups, TreeRelation and TreeToSubNet only if the newly fetched scope is not an existing subnet in IPAM.
     */
    private DataObject createDHCPScopesDO(HttpServletRequest request, String dhcpServerIP, List dhcpScopeList, List newlyAddedSubnetList, List newlyAddedScopeList) throws Exception{
        // Stays null for an empty scope list, and scopeCount stays 0, which is still written to
        // the server by updateScopeCount.
        DataObject dataObj =null;
        int scopeCount = 0;
        DHCPUtils dhcpUtils = new DHCPUtils();
            if(dhcpScopeList.size()>0){    //Check if DHCP Scopes are found in the DHCP Server       
                dataObj = DataAccess.constructDataObject();
                // The SubNetwork table is loaded once for all scopes. Rows are deleted from this
                // copy as well as from the database, so later lookups in the loop match the stored
                // state.
                DataObject subnetworkDataObj = DHCPUtils.getDataObjectFortable("SubNetwork");
                // Needs the DHCPServers row written by addDHCPServer; this ID links every new
                // scope to the server.
                long dhcpServerID = DHCPUtils.getDHCPServerId(dhcpServerIP);
                for(int i=0; i<dhcpScopeList.size(); i++) {
                    Properties properties = (Properties)dhcpScopeList.get(i);
                    String scopeAddress = (String)properties.get("Scope_Address");
                    String subnetName = (String)properties.get("Subnet_Name");
                    String subnetMask = (String)properties.get("Subnet_Mask");
                    String subnetComments = (String)properties.get("Subnet_Comment");
                    String subnetState = (String)properties.get("Subnet_State");
                    Properties dnsInformation = (Properties)properties.get("DNS_Info");
                    String gateWayAddress = (String)properties.get("Gateway_Address");
                    Boolean probeIP = (Boolean)properties.get("Probe_IP");
                    String leaseDuration = (String)properties.get("Lease_Duration");
                    List rangeList = (ArrayList)properties.get("Range_List");
                    // Exclusions come from the raw range list before getRangeList replaces it with
                    // one merged span. In the other order the gaps between ranges would be lost.
                    List<Properties> exclusionList = getExclusionList1(rangeList);
                    rangeList = getRangeList(rangeList);
                    
                    Criteria criteria = new Criteria(new Column("SubNetwork","NETWORKADDRESS"), scopeAddress, 0);
                    Row subNetRow = null;
                    boolean isSubnetExist=true;
                    Long startIP =null,endIP=null;
                     // Calculating the start and end IP from the merged range, falling back to the subnet's own range.
                         
                    if(rangeList!=null){
                            Properties rangeProp = (Properties)rangeList.get(0);
							startIP = NetUtilities.getAddrLong(rangeProp.getProperty("Range_Start_Address"));
                            endIP = NetUtilities.getAddrLong(rangeProp.getProperty("Range_End_Address"));
                    }
                    // If there is no range, or either bound is null or converts to 0, the bounds
                    // come from the scope address and mask instead.
                    if(startIP == null || endIP == null || startIP.longValue() == 0 || endIP.longValue() == 0 ){     
                        long[] range =  NetUtilities.getIPRange(scopeAddress,subnetMask);
                        startIP = range[0] ;
                         endIP = range[1];
                    } 
                    // The lookup matches either the exact network address or a condition on
                    // HOSTIPSTART and HOSTIPEND tested against the scope address as a long.
                    Criteria hostipStartCriteria =new Criteria(new Column("SubNetwork","HOSTIPSTART"), NetUtilities.getAddrLong(scopeAddress), 6);
                    Criteria hostipEndCriteria =new Criteria(new Column("SubNetwork","HOSTIPEND"), NetUtilities.getAddrLong(scopeAddress), 4);
                    criteria = criteria.or(hostipStartCriteria.and(hostipEndCriteria));
                    // Only matched subnets with STATUS 3 are removed, from both the cached copy
                    // and the database, before the existence check below.
                    Criteria deleteCriteria = criteria.and(new Criteria(new Column("SubNetwork","STATUS"), 3, 0));
                    subnetworkDataObj.deleteRows("SubNetwork",deleteCriteria);
                    DataAccess.delete("SubNetwork", deleteCriteria);
                    
                    // A matching subnet already in IPAM is reused: its address is queued for
                    // scanning, and no subnet or tree rows are added for it. isSubnetExist is
                    // false in that case and true when a new subnet row is built.
                    if(subnetworkDataObj !=null && subnetworkDataObj.size("SubNetwork")>0 && subnetworkDataObj.getRow("SubNetwork",criteria)!=null){ //Check whether the newly scanned subnet is already available in IPAM DB
                        subNetRow = subnetworkDataObj.getRow("SubNetwork",criteria);
                        newlyAddedSubnetList.add((String)subNetRow.get("NETWORKADDRESS"));
                        isSubnetExist = false;  // the newly fetched subnet is an already added subnet in IPAM tree
                    } else { ///Add only if the scope is not an already added subnet in IPAM
                        subNetRow = new Row("SubNetwork");
                        subNetRow.set("NETWORKADDRESS", scopeAddress);                   
                        newlyAddedSubnetList.add(scopeAddress);
                        subNetRow.set("SUBNETMASKADDRESS", subnetMask);
                        subNetRow.set("HOSTIPSTART", startIP);
                        subNetRow.set("HOSTIPEND", endIP);
                        // The size counts both ends: a start of 1 and an end of 254 give 254.
                        subNetRow.set("SUBNET_SIZE",(endIP.longValue() -startIP.longValue())+1);
                        subNetRow.set("SUBNET_NAME", subnetName);            
                        // Comments longer than 98 characters are cut to their first 90, and those
                        // of 91 to 98 characters are kept whole. The shortened text also becomes
                        // ScopeComments below, since the same variable is reused.
                        if(IPAMAPIUtil.isNotNull(subnetComments) && subnetComments.length()>98){
                            subnetComments = subnetComments.substring(0, 90);
                        }
                        subNetRow.set("SUBNET_DESC", subnetComments);
                        subNetRow.set("ADDEDTIME", new Timestamp(System.currentTimeMillis()));
                        subNetRow.set(16, GroupNameTaskUtil.getDefaultGroupID("IP_ADDRESS_MANAGER"));
                        // UNAME comes from the web request's user; the scheduled rescan has no
                        // request and uses the logged-in or default user instead.
                        subNetRow.set("UNAME",WebClientUtilities.getActualUserName(request));
                    }           
                    Row dhcpScopeRow = new Row("DHCPScopes");
                    dhcpScopeRow.set("DHCPServerID",dhcpServerID);
                    dhcpScopeRow.set("ScopeAddress",scopeAddress);
                    dhcpScopeRow.set("StartAddrInLong", startIP);
                    dhcpScopeRow.set("EndAddrInLong", endIP);                           
                    dhcpScopeRow.set("SubNetMask", subnetMask);
                     // DNS and gateway columns are set only when the scan returned a non-blank
                     // value.
                     if(dnsInformation !=null){
                    		String primaryDNS = dnsInformation.getProperty("primary_DNS");
                    		if(IPAMAPIUtil.isNotNull(primaryDNS)){
                               dhcpScopeRow.set("PRIMARY_DNS", primaryDNS);
                    		}
                    		String secondaryDNS = dnsInformation.getProperty("secondary_DNS");
                    		if(IPAMAPIUtil.isNotNull(secondaryDNS)){
                                dhcpScopeRow.set("SECONDARY_DNS", secondaryDNS);
                    		}  
                    }
                    if(IPAMAPIUtil.isNotNull(gateWayAddress)){
                       dhcpScopeRow.set("GATEWAY_ADDRESS", gateWayAddress);
                    }
                    dhcpScopeRow.set("PROBE_IP", probeIP);
                    dhcpScopeRow.set("LEASE_DURATION", leaseDuration);
                    // Every scope processed here is recorded as newly added, whether or not its
                    // subnet already existed.
                    newlyAddedScopeList.add(scopeAddress);
                    dhcpScopeRow.set("AddedTime" , new Timestamp(System.currentTimeMillis()));
                    dhcpScopeRow.set("ScopeComments",subnetComments);
                    dhcpScopeRow.set("ScopeName",subnetName);
                    // Any state other than "Enabled", compared case-insensitively and including
                    // null, is stored as disabled.
                    dhcpScopeRow.set("ScopeState",(subnetState!=null && subnetState.equalsIgnoreCase("Enabled"))?"opu.common.ENABLED":"opu.common.DISABLED");
                    Row dhcpNetWorkRow = new Row("DHCPNetwork");
                    // Links the scope to the subnet's NETID. For a reused subnet the ID comes from
                    // the stored row, and for a new one from the unsaved row.
                    dhcpNetWorkRow.set("NETID", subNetRow.get("NETID"));
                    dhcpNetWorkRow.set("DHCPScopeID", dhcpScopeRow.get("DHCPScopeID"));
                    
                    // Adds the exclusion rows to the same DataObject and sets ScopeSize on the
                    // scope row. Passing false skips deleting old exclusions, since the scope is
                    // new.
                    processExclusionList(dhcpScopeRow, dataObj, rangeList, exclusionList, false);
                    // Tree rows are made only for subnets built in this call. The new TreeGroups
                    // row's first column value links both TreeRelation and TreeToSubNet to it.
                    if(isSubnetExist){
                        Row treeGroupRow = new Row("TreeGroups");
                        treeGroupRow.set("GROUPNAME",scopeAddress);
                        Row treeRelationRow = new Row("TreeRelation");
                        treeRelationRow.set("GID",treeGroupRow.get(1));  
                        treeRelationRow.set("PID",new Long(2));
                        treeRelationRow.set("ISLEAF",new Long(1));
                        Row treeToSubnetRow = new Row("TreeToSubNet");
                        treeToSubnetRow.set("GID",treeGroupRow.get(1));
                        treeToSubnetRow.set("NETID", subNetRow.get("NETID"));
                        dataObj.addRow(subNetRow);
                        dataObj.addRow(treeGroupRow);
                        dataObj.addRow(treeRelationRow);
                        dataObj.addRow(treeToSubnetRow);
                    }
                       
                    // Scope and network rows are added for every scope; the caller persists all
                    // rows with one add.
                    dataObj.addRow(dhcpScopeRow);
                    dataObj.addRow(dhcpNetWorkRow);
                    scopeCount++;
                }
            }
            // scopeCount is the number of scopes handled in this call and is written to the server
            // even when it is 0.
            dhcpUtils.updateScopeCount(dhcpServerIP, scopeCount);
        return dataObj;
    }
	/**
	 * Collapses all ranges into one span, from the lowest to the highest address found among every
	 * start and end. For 100–110 and 120–130 it returns 100–130. A null or empty list gives null,
	 * so callers fall back to bounds from the mask.
	 */
	private List<Properties> getRangeList(List<Properties> rangeList){
        if(rangeList == null || rangeList.isEmpty()){
            return null;
        }
        List<Long> rangeAddrList = new ArrayList<>();
		for (Properties range : rangeList) {
			String startAddress = (String) range.get("Range_Start_Address");
			String endAddress = (String) range.get("Range_End_Address");
			long startAddrLong  = NetUtilities.getAddrLong(startAddress);
			long endAddrLong  = NetUtilities.getAddrLong(endAddress);
            rangeAddrList.add(startAddrLong);
			rangeAddrList.add(endAddrLong);
		}
        // After sorting all starts and ends together, the first element is the minimum and the
        // last is the maximum, whatever order the ranges came in.
        Collections.sort(rangeAddrList);
		Properties range = new Properties();
		// The bounds are turned back into address strings because callers read them with
		// getProperty.
		range.put("Range_Start_Address",NetUtilities.convertAddr(rangeAddrList.get(0)));
		range.put("Range_End_Address",NetUtilities.convertAddr(rangeAddrList.get(rangeAddrList.size()-1)));
		rangeList= new ArrayList<>();
		rangeList.add(range);
		return rangeList;
	}
	 /**
	  * Does the same merge as getRangeList but keeps the bounds as Long values for
	  * getExclusionList1 to cast directly. getProperty returns null for non-String values, so
	  * callers read these with get. It expects a non-empty list, which its caller checks first.
	  */
	 private List<Properties> getRangeLongList(List<Properties> rangeList){
        List<Long> rangeAddrList = new ArrayList<>();
		for (Properties range : rangeList) {
			String startAddress = (String) range.get("Range_Start_Address");
			String endAddress = (String) range.get("Range_End_Address");
			long startAddrLong  = NetUtilities.getAddrLong(startAddress);
			long endAddrLong  = NetUtilities.getAddrLong(endAddress);
            rangeAddrList.add(startAddrLong);
			rangeAddrList.add(endAddrLong);
		}
        Collections.sort(rangeAddrList);
		Properties range = new Properties();
		range.put("Range_Start_Address",rangeAddrList.get(0));
		range.put("Range_End_Address",rangeAddrList.get(rangeAddrList.size()-1));
		rangeList= new ArrayList<>();
		rangeList.add(range);
		return rangeList;
	}
	/**
	 * Turns the gaps between ranges into exclusion ranges with inclusive bounds. A null or empty
	 * list gives an empty result.
	 */
	private List<Properties> getExclusionList1(List<Properties> rangeList){
	    List<Properties> exclusionList = new ArrayList<>();
		if(rangeList == null || rangeList.isEmpty()){
			return exclusionList;
		}
		// Only the overall lowest and highest bounds are taken from the merged span.
		List<Properties> rangeLimList = getRangeLongList(rangeList);
		Properties lims  = rangeLimList.get(0);
		long startAddLong = (Long) lims.get("Range_Start_Address");
		long endAddLong =(Long) lims.get("Range_End_Address");
		List<Long> rangeAddrList = new ArrayList<>();
		for(Properties range : rangeList){
            String startAddress = (String) range.get("Range_Start_Address");
			String endAddress = (String) range.get("Range_End_Address");
			long startAddrLong  = NetUtilities.getAddrLong(startAddress);
			long endAddrLong  = NetUtilities.getAddrLong(endAddress);
			// Drops every endpoint equal to the overall lowest or highest address. The inner
			// endpoints are left, and after sorting they pair up as the end of one range followed
			// by the start of the next.
			if((startAddLong != startAddrLong) && (endAddLong != startAddrLong)){
               rangeAddrList.add(startAddrLong);
            }
		    if((startAddLong != endAddrLong) && (endAddLong != endAddrLong)){
                rangeAddrList.add(endAddrLong);
            }
        }
        // For 100–110 and 120–130 the inner endpoints are 110 and 120, which give the exclusion
        // 111–119.
        Collections.sort(rangeAddrList);
		// The gaps between consecutive ranges become the exclusions
		for(int i=0;i<rangeAddrList.size();i=i+2){
            // Neighbouring ranges such as 100–110 and 111–130 leave 110 and 111, which differ by
            // 1, so no exclusion is made.
            if(rangeAddrList.get(i+1) - rangeAddrList.get(i) <= 1){
                continue;
            }
            Properties exclusions = new Properties();
            exclusions.setProperty("Exclusion_Start_Address",NetUtilities.convertAddr(rangeAddrList.get(i)+1));
            exclusions.setProperty("Exclusion_End_Address",NetUtilities.convertAddr(rangeAddrList.get(i+1)-1));
            exclusionList.add(exclusions);
        }
		return exclusionList;
	}
    /**
     * 
     * This method is used to processExclusionList, it adds the rows of the DHCPExclusions table and finally, it will calculate the scope size. 
     */
    private void processExclusionList(Row dhcpScopeRow, DataObject existingDHCPScopeDO, List rangeList, List exclusionList,boolean isScopeAlreadyAdded){
        // Stays 0 when there is no range, so ScopeSize is then 0 minus any exclusions.
        long totalIPs=0;
        try{
        if(rangeList!=null){
            Properties rangeProp = (Properties)rangeList.get(0);
            Long startIP = NetUtilities.getAddrLong(rangeProp.getProperty("Range_Start_Address").trim());
            Long endIP = NetUtilities.getAddrLong(rangeProp.getProperty("Range_End_Address").trim());
            // The size is inclusive: a merged span of 100–130 gives 31 addresses.
            totalIPs = (endIP - startIP) +1;
        }
        // On a rescan, the old exclusions are deleted from the database at once. The new ones are
        // persisted later with the caller's DataObject.
        if(isScopeAlreadyAdded){ //If the DHCP scope is already added, delete the previous records from DHCPExclusions table
            Criteria criteria = new Criteria(new Column("DHCPExclusions","DHCPScopeID"), dhcpScopeRow.get("DHCPScopeID"), 0);
            DataAccess.delete("DHCPExclusions", criteria);   
        }
        if(exclusionList!=null){
            for(int i=0; i<exclusionList.size(); i++){
                 Properties exclusionProp = (Properties)exclusionList.get(i);
                 Long startIP  = NetUtilities.getAddrLong(exclusionProp.getProperty("Exclusion_Start_Address").trim());
                 Long endIP  = NetUtilities.getAddrLong(exclusionProp.getProperty("Exclusion_End_Address").trim());
                 Row dhcpExclusionRow = new Row("DHCPExclusions");
                 dhcpExclusionRow.set("DHCPScopeID", dhcpScopeRow.get("DHCPScopeID"));
                 dhcpExclusionRow.set("StartAddress",  startIP);
                 dhcpExclusionRow.set("EndAddress",  endIP);
                 existingDHCPScopeDO.addRow(dhcpExclusionRow);
                 // Each exclusion's inclusive size is subtracted: 111–119 removes 9 of the 31,
                 // leaving 22, which matches the 11 addresses in each range.
                 totalIPs = totalIPs -((endIP - startIP) +1);   
            }
        }
        dhcpScopeRow.set("ScopeSize",totalIPs);
        }catch (DataAccessException ex){
           logger.log(java.util.logging.Level.WARNING,"Exception occured in processExclusionList() in PaloAltoImplementation.java ==>{0} ",ex); 
        }
    }
    
    
    /**
     * Goes through each stored scope of the server, finds its scanned data by ScopeName, and
     * writes reservation and lease flags into DHCPResources while IP and MAC pairs are batched
     * into IPResources. Reservations are processed before leases, so a lease can add client
     * details to a pending reservation alert. Reserved and leased counts are then written back for
     * each matched scope.
     */
    private void updateDHCPClientInformation(String dhcpServerIP, HashMap<String,Properties> scopeIPinfo){
        try {            
            DataObject dataObj =null;
            DataObject dataObjIPRes = null;
            DHCPUtils dhcpUtils = new DHCPUtils();
            long dhcpServerID  = DHCPUtils.getDHCPServerId(dhcpServerIP);  
            // The alert setting is read once per call. When it is off, no reservation change
            // entries are collected and no alerts are sent.
            boolean isReservationChangeAlertEnabled = IPAMAlert.getInstance().isSelectedFor("RESERVATION_STATUS_CHANGED", "EMAIL_ENABLED");
            DataObject dhcpScopesdObj = dhcpUtils.getdhcpScopeRow(dhcpServerID);
            
            if(dhcpScopesdObj != null && dhcpScopesdObj.size("DHCPScopes")>0){
                Iterator scopesIterator = dhcpScopesdObj.getRows("DHCPScopes");  
                // One IPResources batch is shared by all scopes; it is queued whenever it holds
                // 100 rows, and once more at the end.
                dataObjIPRes =  DataAccess.constructDataObject();
                while(scopesIterator.hasNext())
                {  
                    Row scopeRow = (Row) scopesIterator.next();                
                    long dhcpScopeID=(Long)scopeRow.get("DHCPScopeID");   
                    String dhcpScopeAddress = (String)scopeRow.get("ScopeAddress");                
                    String scopeName=(String)scopeRow.get("ScopeName");
                    // Runs before the scope's resource rows are loaded below.
                    dhcpUtils.updateDHCPResourceDetails(dhcpScopeID); 
                    logger.log(java.util.logging.Level.WARNING,"Going to scan DHCP Scope :: {0} with ID {1} in Server :: {2}",new Object[]{dhcpScopeAddress,dhcpScopeID,dhcpServerIP});    
                    ArrayList<Long> reservedIPSList = new ArrayList<Long>();
                    ArrayList<Long> leasedIPsList = new ArrayList<Long>();
                    HashMap<String,HashMap> reservationChangeMap = new HashMap<String,HashMap>();
                    // A scope whose name is not in the scanned data gets no resource changes and
                    // no count update.
                    Properties interfaceProperties=scopeIPinfo.get(scopeName);
                    dataObj = dhcpUtils.getScopeDataObject(dhcpScopeID);
                    if(interfaceProperties!=null){
                        // The key must keep this exact spelling to match the map built by the
                        // scanning utilities.
                        List<Properties> reservedList=(List) interfaceProperties.get("Rerservation_List");
                        List<Properties> leasedList=(List) interfaceProperties.get("Leased_List");
                        if(reservedList!=null && reservedList.size()>0)
                        {  
                            // IPResources Table insertion details
                            for(Properties reservationProp : reservedList)
                            {                        
                                if(reservationProp != null ) {
                                   Row dhcpResourcesRow= null;
                                   String   clientMAC  = (String)reservationProp.get("Reserved_Mac_Address");
                                   // The reserved IP is trimmed before use. A missing IP throws
                                   // NullPointerException, which is not among the caught types and
                                   // leaves this method.
                                   String  clientIP  = ((String)reservationProp.get("Reserved_ip_Address")).trim();             

                                    // The pair is added to the batch first, so the lookup on the
                                    // next lines finds it there.
                                    dhcpUtils.addIPResourceRow(dataObjIPRes, clientIP,clientMAC);      
                                    Criteria criteria = new Criteria(new Column("IPResources", 3), clientIP, 0);
                                    Row ipResourceRow =dataObjIPRes.getRow("IPResources",criteria); //as the dataobject has values updated already
                                    long ipAddrInLong = NetUtilities.getAddrLong(clientIP);
                                    // Addresses that convert to 0 or less get no DHCPResources row
                                    // but remain in the IPResources batch.
                                    if(ipAddrInLong > 0 ){
                                        criteria = new Criteria(new Column("DHCPResources", "AddrInLong"), ipAddrInLong, 0);
                                        Row existingDHCPRow = dataObj.getRow("DHCPResources", criteria); 
                                        HashMap reservationMap = new HashMap(); 
                                        reservationMap.put("IPADDRESS", clientIP);
                                        reservationMap.put("ISRESERVED",true);
                                        reservationMap.put("ScopeAddress",dhcpScopeAddress);
                                        // The MAC is taken from the batched IPResources row, not
                                        // from the raw scan value.
                                        reservationMap.put("MACADDRESS",ipResourceRow.get("MACADDRESS"));
                                        // A new resource row has the not-applicable previous
                                        // status, and its alert entry is kept only when alerts are
                                        // enabled.
                                        if(existingDHCPRow == null){ //new row in DHCPResources
                                            dhcpResourcesRow = new Row("DHCPResources");                                        
                                            dhcpResourcesRow.set("AddrInLong", ipAddrInLong);
                                            dhcpResourcesRow.set("DHCPScopeID", dhcpScopeID);
                                            dhcpResourcesRow.set("ISRESERVED", true);
                                            dataObj.addRow(dhcpResourcesRow);    
                                            reservationMap.put("previousStatus", I18nUtil.getMsg("opu.chart.NOT_APPLICABLE"));
                                            if(isReservationChangeAlertEnabled) {
                                                reservationChangeMap.put(clientIP,reservationMap);
                                            }
                                        }else { //if resource is already available in DHCPresources table.
                                            // ISRESERVED is read through a string, so a null
                                            // column reads as false.
                                            boolean isReservedAlready = Boolean.valueOf(""+existingDHCPRow.get("ISRESERVED"));
                                            existingDHCPRow.set("ISRESERVED", true);
                                            dataObj.updateRow(existingDHCPRow);
                                            // An alert is queued only when the address changes
                                            // from not reserved to reserved. On a server's first
                                            // scan the previous status is shown as not applicable
                                            // instead.
                                            if(isReservationChangeAlertEnabled && !isReservedAlready) { /*if binding is reserved only*/
                                               reservationMap.put("previousStatus", I18nUtil.getMsg("opu.common.NOT_RESERVED")); 
                                               if(isServerFirstTimeScan) {
                                                   reservationMap.put("previousStatus", I18nUtil.getMsg("opu.chart.NOT_APPLICABLE"));  
                                               }
                                               reservationChangeMap.put(clientIP,reservationMap);
                                            }
                                        }                                    
                                        // Repeated addresses are added once, so the list's size is
                                        // the reserved count for the scope.
                                        if(!reservedIPSList.contains(ipAddrInLong))
                                        {
                                          reservedIPSList.add(ipAddrInLong);  
                                        }
                                    }
                                    // When the batch holds exactly 100 rows it is queued for
                                    // persistence and a fresh batch is started.
                                    if(dataObjIPRes.size("IPResources") == 100) {
                                        dhcpUtils.addDOToPersistQUE(dataObjIPRes);
                                        dataObjIPRes = DataAccess.constructDataObject();
                                    }
                                }
                            }
                        }
                        if(leasedList!=null && leasedList.size()>0)
                        {
                            
                            for(Properties leasedProp : leasedList)
                            {                        
                                if(leasedProp != null )
                                {
                                   Row dhcpResourcesRow= null;
                                   String   clientMAC = (String)leasedProp.get("Client_Mac");
                                   // Unlike reserved addresses, the lease IP is used without
                                   // trimming.
                                   String   clientIP = (String)leasedProp.get("Client_IP");
                                    dhcpUtils.addIPResourceRow(dataObjIPRes, clientIP,clientMAC);  
                                  String clientName = (String)leasedProp.get("Client_Name");
                                  String clientComment = (String)leasedProp.get("Client_Comment");
                                  String clientOwner = (String)leasedProp.get("Client_Owner");
                                  String  leaseExpires = (String)leasedProp.get("Lease_Expires");
                                   long ipAddrInLong = NetUtilities.getAddrLong(clientIP);
                                    if(ipAddrInLong > 0 ){
                                        
                                        // Repeated addresses are added once, so the list's size is
                                        // the leased count for the scope.
                                        if(!leasedIPsList.contains(ipAddrInLong))
                                        {
                                          leasedIPsList.add(ipAddrInLong);  
                                        }
                                    
                                      dhcpResourcesRow = new Row("DHCPResources");
                                      dhcpResourcesRow.set("AddrInLong", ipAddrInLong);
                                      dhcpResourcesRow.set("DHCPScopeID", dhcpScopeID);
                                      dhcpResourcesRow.set("DHCPClientName", clientName);
                                      dhcpResourcesRow.set("DHCPClientComment", clientComment);
                                      dhcpResourcesRow.set("DHCPClientOwner", clientOwner);
                                      // If this address also got a reservation alert in this pass,
                                      // the lease's name, comment and owner are added to that
                                      // alert.
                                      HashMap reservationMap = reservationChangeMap.get(clientIP);
                                       if(reservationMap != null){
                                            reservationMap.put("DHCPClientName", clientName);
                                            reservationMap.put("DHCPClientComment", clientComment);
                                            reservationMap.put("DHCPClientOwner", clientOwner);
                                       }
                                       dhcpResourcesRow.set("ISLEASED", true);
                                      // Lease_Expires is taken as seconds and multiplied by 1000
                                      // for Timestamp, so 60 becomes 60000 ms. A non-numeric value
                                      // throws NumberFormatException, which is caught below and
                                      // stops processing of the remaining scopes.
                                      if(leaseExpires != null )
                                      dhcpResourcesRow.set("LeaseExpiryDate",new Timestamp(Long.parseLong(leaseExpires)*1000));
                                   }                                   
                                // dhcpResourcesRow stays null when the IP converted to 0 or less,
                                // so such leases write nothing.
                                if(dhcpResourcesRow !=null) {
                                  Criteria criteria = new Criteria(new Column("DHCPResources", "AddrInLong"), ipAddrInLong, 0);
                                  Row existingDHCPRow = dataObj.getRow("DHCPResources", criteria);  
                                  if(existingDHCPRow == null){   //new row in DHCPResources
                                        dataObj.addRow(dhcpResourcesRow);  
                                    }else {                  //if resource is already available in DHCPresources table.
                                        
                                        // An existing row keeps any columns not listed here, and
                                        // its expiry changes only when the scan gave one.
                                        existingDHCPRow.set("DHCPClientName", dhcpResourcesRow.get("DHCPClientName"));
                                        existingDHCPRow.set("DHCPClientComment", dhcpResourcesRow.get("DHCPClientComment"));
                                        existingDHCPRow.set("DHCPClientOwner", dhcpResourcesRow.get("DHCPClientOwner"));
                                        existingDHCPRow.set("ISLEASED", dhcpResourcesRow.get("ISLEASED"));
                                        if(dhcpResourcesRow.get("LeaseExpiryDate") != null)
                                           existingDHCPRow.set("LeaseExpiryDate", dhcpResourcesRow.get("LeaseExpiryDate"));
                                        dataObj.updateRow(existingDHCPRow);                                        
                                    }
                                  }
                                     if(dataObjIPRes.size("IPResources") == 100) {
                                        dhcpUtils.addDOToPersistQUE(dataObjIPRes);
                                        dataObjIPRes = DataAccess.constructDataObject();
                                    }
                                }
                            }
                        }
                        // The scope is written only when it has resource rows.
                        // addReservationCancelledIPs receives this pass's reserved list and change
                        // map before the update, and alerts are sent after it.
                        if(dataObj.size("DHCPResources") > 0){
                            if(isReservationChangeAlertEnabled) {
                              dhcpUtils.addReservationCancelledIPs(dhcpScopeID, dhcpScopeAddress,reservedIPSList,reservationChangeMap);                    
                            }
                            DataAccess.update(dataObj);
                           if(isReservationChangeAlertEnabled && reservationChangeMap.size() > 0) {
                                dhcpUtils.sendReservationChangeAlert(dhcpScopeAddress, reservationChangeMap);
                            }
                          
                        } 
                            // Counts come from the distinct reserved and leased lists built for
                            // this scope in this pass.
                            dhcpUtils.updateReserveAndLeaseCount(scopeRow, reservedIPSList.size(), leasedIPsList.size());
                        }
        
                  } 
                // Queues whatever is left in the last batch.
                if(dataObjIPRes.size("IPResources") > 0) {
                    dhcpUtils.addDOToPersistQUE(dataObjIPRes);
                }            }

        }catch(DataAccessException | NumberFormatException ex){
        // Only database and number-format errors are caught; anything else reaches the caller.
        logger.log(java.util.logging.Level.WARNING,"Exception occured in updateDHCPClientInformation() in PaloAltoImplementation.java ==>{0} ",ex);
        }
        
        
    }
    /**
     * This method is used to scan a particular DHCP Server
     * @param dhcpServerRow
     */
    private String scanDHCPServer( Row dhcpServerRow,List<String> newlyAddedSubnetList, List newlyAddedScopeList) {
         DHCPUtils dhcpUtils = new DHCPUtils();
         String errorMsg=null;
         String dhcpServerIP=null;
         
        try {
            DataObject dataObj =null;
            // Type, ID and address come from the row passed in; the scan type decides how the
            // scope list is fetched.
            Long dhcpServerID = (Long)dhcpServerRow.get("DHCPServerID");
            String dhcpScanType = ""+dhcpServerRow.get("Scanby");
            dhcpServerIP = (String)dhcpServerRow.get("ServerAddress");
            if(dhcpServerRow!=null){ 
            int  scopeCount=0;
            logger.log(java.util.logging.Level.WARNING,"Going to get DHCP Scope List for the Server :: {0}",new Object[]{dhcpServerIP});                       
            List dhcpScopeList = new ArrayList();     
                if(dhcpScanType.equalsIgnoreCase("RestAPI")){
                    PaloAltoDHCPUtil paloAltoDHCPUtil = new PaloAltoDHCPUtil();
					String apiKey=paloAltoDHCPUtil.getapiKeyForPaloAltoFirewall(dhcpServerIP);
                    dhcpScopeList = paloAltoDHCPUtil.getPaloAltodhcpScopeList(dhcpServerIP,apiKey);
					// The utility's error text is kept and returned even when a scope list came
					// back.
					errorMsg = paloAltoDHCPUtil.getErrorMsg();
                } else if(dhcpScanType.equalsIgnoreCase("CLI")){
                    RouterTask rTask = new RouterTask();
                    Hashtable credentialTab =   rTask.getRouterInfoForCLI(dhcpServerIP);
                    CommonRouterDevices crd = new CommonRouterDevices();
                    dhcpScopeList = crd.getdhcpScopeList(dhcpServerIP, credentialTab);
                }
                logger.log(java.util.logging.Level.WARNING,"DHCP Scope List info fetched from dll :: {0} in Server :: {1}",new Object[]{dhcpScopeList,dhcpServerIP});
                // Holds the server's stored scopes by address. Each scanned scope is removed from
                // it, so what remains after the loop are the scopes the device no longer reports.
                // For example, stored A, B and C with A and C scanned leaves B to be deleted.
                Hashtable scopesHashtable= dhcpUtils.getScopesHashtable(dhcpServerID);
                if(dhcpScopeList != null && dhcpScopeList.size()>0){ 
                     // Existing scope rows are changed in this object and saved with one update,
                     // while new rows collect in dataObj for a separate add.
                     DataObject existingDHCPScopeDO =  dhcpUtils.getexistingDHCPScopeDO(dhcpServerRow);   
                     dataObj = DataAccess.constructDataObject();
                     DataObject subnetworkDataObj = DHCPUtils.getDataObjectFortable("SubNetwork");
                     for(int i=0;i<dhcpScopeList.size();i++)
                     {                   
                        Properties properties = (Properties)dhcpScopeList.get(i);
                        String scopeAddress = (String)properties.get("Scope_Address");
                        String subnetName = (String)properties.get("Subnet_Name");
                        String subnetMask = (String)properties.get("Subnet_Mask");
                        String subnetComments = (String)properties.get("Subnet_Comment");
                        String subnetState = (String)properties.get("Subnet_State");
                        Properties dnsInformation = (Properties)properties.get("DNS_Info");
                        String gateWayAddress = (String)properties.get("Gateway_Address");
                        Boolean probeIP = (Boolean)properties.get("Probe_IP");
                        String leaseDuration = (String)properties.get("Lease_Duration");
                        List rangeList = (ArrayList)properties.get("Range_List");
                        
						// As in createDHCPScopesDO, exclusions are taken from the raw ranges
						// before they are merged.
						List<Properties> exclusionList = getExclusionList1(rangeList);
						rangeList = getRangeList(rangeList);
                        
                        // Counts every scanned scope, whether it is updated or new.
                        scopeCount = scopeCount+1;
                        scopesHashtable.remove(scopeAddress);                          
                        Criteria criteria = new Criteria(new Column("DHCPScopes","ScopeAddress"), scopeAddress, 0);                      
                        // Matches on ScopeAddress within the rows already stored for this server.
                        Row dhcpScopeRow = existingDHCPScopeDO.getRow("DHCPScopes", criteria);
                        Long startIP =null,endIP=null;
                     // Calculating the start and end IP from the merged range, falling back to the subnet's own range.
                        if(rangeList!=null){
                            Properties rangeProp = (Properties)rangeList.get(0);
							startIP = NetUtilities.getAddrLong(rangeProp.getProperty("Range_Start_Address"));
                            endIP = NetUtilities.getAddrLong(rangeProp.getProperty("Range_End_Address"));
                        }
                        if(startIP == null || endIP == null || startIP.longValue() == 0 || endIP.longValue() == 0 ){     
                           long[] range =  NetUtilities.getIPRange(scopeAddress,subnetMask);
                           startIP = range[0] ;
                           endIP = range[1];
                        } 
                        // An updated scope keeps its AddedTime, has its exclusions replaced, and
                        // is queued for a client rescan.
                        if(dhcpScopeRow!=null){ //Scope is already available in the DB, update DHCPScope
                            dhcpScopeRow.set("ScopeComments",subnetComments);
                            dhcpScopeRow.set("ScopeName",subnetName);
                            dhcpScopeRow.set("StartAddrInLong", startIP);
                            dhcpScopeRow.set("EndAddrInLong", endIP);                           
                            dhcpScopeRow.set("SubNetMask", subnetMask);
                    if(dnsInformation !=null){
                    		String primaryDNS = dnsInformation.getProperty("primary_DNS");
                    		if(IPAMAPIUtil.isNotNull(primaryDNS)){
                               dhcpScopeRow.set("PRIMARY_DNS", primaryDNS);
                    		}
                    		String secondaryDNS = dnsInformation.getProperty("secondary_DNS");
                    		if(IPAMAPIUtil.isNotNull(secondaryDNS)){
                                dhcpScopeRow.set("SECONDARY_DNS", secondaryDNS);
                    		}  
                    }
                    if(IPAMAPIUtil.isNotNull(gateWayAddress)){
                       dhcpScopeRow.set("GATEWAY_ADDRESS", gateWayAddress);
                    }
                    dhcpScopeRow.set("PROBE_IP", probeIP);
                    dhcpScopeRow.set("LEASE_DURATION", leaseDuration);
                    dhcpScopeRow.set("ScopeState",(subnetState!=null && subnetState.equalsIgnoreCase("Enabled"))?"opu.common.ENABLED":"opu.common.DISABLED");

                            // Passing true deletes the old DHCPExclusions rows at once and adds
                            // the new ones to existingDHCPScopeDO.
                            processExclusionList(dhcpScopeRow,existingDHCPScopeDO,rangeList,exclusionList,true);                        
                            existingDHCPScopeDO.updateRow(dhcpScopeRow);
                            // This list holds scope Properties here, whereas createDHCPScopesDO
                            // adds address strings.
                            newlyAddedScopeList.add(properties);
                        } else{ //Newly fetched scope not found in DB, add a new DHCPScope
                           
                            
                            Row subNetRow = null;
                            boolean isSubnetExist=true;
                            Criteria subnetCriteria = new Criteria(new Column("SubNetwork","NETWORKADDRESS"), scopeAddress, 0);
                            Criteria hostipStartCriteria =new Criteria(new Column("SubNetwork","HOSTIPSTART"), NetUtilities.getAddrLong(scopeAddress), 6);
                            Criteria hostipEndCriteria =new Criteria(new Column("SubNetwork","HOSTIPEND"), NetUtilities.getAddrLong(scopeAddress), 4);
                            subnetCriteria = subnetCriteria.or(hostipStartCriteria.and(hostipEndCriteria));
                            // As in createDHCPScopesDO, matched subnets with STATUS 3 are removed
                            // before the existence check.
                            Criteria deleteCriteria = subnetCriteria.and(new Criteria(new Column("SubNetwork","STATUS"), 3, 0));       
                             
                            subnetworkDataObj.deleteRows("SubNetwork",deleteCriteria);
                            DataAccess.delete("SubNetwork", deleteCriteria);
                            if(subnetworkDataObj !=null && subnetworkDataObj.size("SubNetwork")>0 && subnetworkDataObj.getRow("SubNetwork",subnetCriteria)!=null){ //Check whether the newly scanned subnet is already available in IPAM DB
                                subNetRow = subnetworkDataObj.getRow("SubNetwork",subnetCriteria);
                                newlyAddedSubnetList.add((String)subNetRow.get("NETWORKADDRESS"));
                                isSubnetExist = false;  // the newly fetched subnet is an already added subnet in IPAM tree
                             
                            } else { //Add only if the scope is not an already added subnet in IPAM
                                subNetRow = new Row("SubNetwork");
                                subNetRow.set("NETWORKADDRESS", scopeAddress);                   
                                newlyAddedSubnetList.add(scopeAddress);
                                subNetRow.set("SUBNETMASKADDRESS", subnetMask);
                                subNetRow.set("HOSTIPSTART", startIP);
                                subNetRow.set("HOSTIPEND", endIP);
                                subNetRow.set("SUBNET_SIZE",(endIP.longValue() -startIP.longValue())+1);
                                // Names of up to 50 characters are kept, and longer ones are cut
                                // to their first 48. ScopeName below keeps the full name.
                                if(subnetName!=null && subnetName.length()<=50){
									subNetRow.set("SUBNET_NAME", subnetName);
								}else if(subnetName!=null && subnetName.length()>50){
									subNetRow.set("SUBNET_NAME", subnetName.substring(0, 48));
								}
                                if(IPAMAPIUtil.isNotNull(subnetComments) && subnetComments.length()>98){
                                    subnetComments = subnetComments.substring(0, 90);
                                }
                                subNetRow.set("SUBNET_DESC", subnetComments);
                                subNetRow.set("ADDEDTIME", new Timestamp(System.currentTimeMillis()));
                                subNetRow.set(16, GroupNameTaskUtil.getDefaultGroupID("IP_ADDRESS_MANAGER"));
                                // There is no request on this path, so the logged-in user is used,
                                // or AuthConstants.userNAME when there is none.
                                subNetRow.set("UNAME",WebClientUtilities.getLoggedInUserName()!=null?WebClientUtilities.getLoggedInUserName():AuthConstants.userNAME);
                            }       
                            dhcpScopeRow = new Row("DHCPScopes");
                            dhcpScopeRow.set("DHCPServerID", dhcpServerRow.get("DHCPServerID"));
                            dhcpScopeRow.set("ScopeAddress",scopeAddress);
                            newlyAddedScopeList.add(properties);
                            dhcpScopeRow.set("StartAddrInLong", startIP);
                            dhcpScopeRow.set("EndAddrInLong", endIP);                           
                            dhcpScopeRow.set("SubNetMask", subnetMask);
                            if(dnsInformation !=null){
                    		String primaryDNS = dnsInformation.getProperty("primary_DNS");
                    		if(IPAMAPIUtil.isNotNull(primaryDNS)){
                               dhcpScopeRow.set("PRIMARY_DNS", primaryDNS);
                    		}
                    		String secondaryDNS = dnsInformation.getProperty("secondary_DNS");
                    		if(IPAMAPIUtil.isNotNull(secondaryDNS)){
                                dhcpScopeRow.set("SECONDARY_DNS", secondaryDNS);
                    		}  
                            }
                            if(IPAMAPIUtil.isNotNull(gateWayAddress)){
                                dhcpScopeRow.set("GATEWAY_ADDRESS", gateWayAddress);
                            }
                            dhcpScopeRow.set("PROBE_IP", probeIP);
                            dhcpScopeRow.set("LEASE_DURATION", leaseDuration);
                            dhcpScopeRow.set("AddedTime" , new Timestamp(System.currentTimeMillis()));
                            dhcpScopeRow.set("ScopeComments",subnetComments);
                            dhcpScopeRow.set("ScopeName",subnetName);
                            dhcpScopeRow.set("ScopeState",(subnetState!=null && subnetState.equalsIgnoreCase("Enabled"))?"opu.common.ENABLED":"opu.common.DISABLED");
                            Row dhcpNetWorkRow = new Row("DHCPNetwork");
                            dhcpNetWorkRow.set("NETID", subNetRow.get("NETID"));
                            dhcpNetWorkRow.set("DHCPScopeID", dhcpScopeRow.get("DHCPScopeID"));   
                            // A new scope's exclusions go into dataObj and are persisted with the
                            // scope.
                            processExclusionList(dhcpScopeRow,dataObj,rangeList,exclusionList,false); 
                            if(isSubnetExist){ //If the subnet is not an IPAM subnet, create tree Groups for it
                                  Row treeGroupRow = new Row("TreeGroups");
                                  treeGroupRow.set("GROUPNAME",scopeAddress);
                                  Row treeRelationRow = new Row("TreeRelation");
                                  treeRelationRow.set("GID",treeGroupRow.get(1));  
                                  treeRelationRow.set("PID",new Long(2));
                                  treeRelationRow.set("ISLEAF",new Long(1));
                                  Row treeToSubnetRow = new Row("TreeToSubNet");
                                  treeToSubnetRow.set("GID",treeGroupRow.get(1));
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
                    // Saves updated scopes and their exclusions first, then adds the new rows and
                    // attaches monitors for the listed subnets.
                    DataAccess.update(existingDHCPScopeDO);   
                    if(dataObj != null) { 
                        DataAccess.add(dataObj);
                        SubnetUsageProvider.addPerformanceMonitorForSubnetList(newlyAddedSubnetList);
                    }                    
                    // Scopes the device no longer reported are deleted only after the current ones
                    // are saved.
                    dhcpUtils.deleteDHCPScope(scopesHashtable);
                    dhcpUtils.updateDHCPServerSummary(null,null,dhcpServerID);
                    // scopeCount includes both updated and new scopes.
                    dhcpUtils.updateScopeCount(dhcpServerIP, scopeCount);

                }else {
                  // An empty scan changes only the server status; stored scopes are kept because
                  // the deletion step is skipped.
                  DHCPUtils.updateStatus("DHCPServers", "ServerAddress", dhcpServerIP, 2, "");
                  logger.log(java.util.logging.Level.WARNING,"No Scopes found in DHCP Server :: {0} && List From Native Code : {1}",new Object[]{dhcpServerIP,dhcpScopeList});
                }
            }           
        } catch(DataAccessException ex) {
            logger.log(java.util.logging.Level.WARNING,"Exception occured in Actual scanDHCPServer() in PaloAltoImplementation.java ==>{0} ",ex);
            // A database error sets the server to status 3; errorMsg keeps any text set before the
            // failure.
            DHCPUtils.updateStatus("DHCPServers", "ServerAddress", dhcpServerIP, 3, "");
        }
         return errorMsg;
     }

    /**
     * Returns the credential details for display: REST servers from the stored firewall record,
     * CLI servers from the router summary keyed by Router_ID. The server address and scan type are
     * then added. An unknown scan type returns a map holding only those two entries.
     */
    @Override
    public LinkedHashMap getDHCPCredentialDetails(Row row) {
         // String concatenation turns a null column into the text "null" instead of throwing.
         String dhcpServerIP = ""+row.get("ServerAddress");
    	 String scantype= ""+row.get("Scanby");
    	 LinkedHashMap dhcpPropertyMap = new LinkedHashMap();
         try {
    	 	if(scantype.equalsIgnoreCase("RestAPI")){ 
    			PaloAltoDHCPUtil paloAltoDHCPUtil = new PaloAltoDHCPUtil();
        		dhcpPropertyMap = paloAltoDHCPUtil.getPaloAltoDHCPUserName(dhcpServerIP);
    		}  else if(scantype.equalsIgnoreCase("CLI")) {
			String routerID = ""+row.get("Router_ID");
                        RogueAPIUtil rogue = new RogueAPIUtil();
                        LinkedHashMap routerMap = rogue.getRouterSummary(routerID);
                        // If the summary has no entry for the router ID, this is null, the put
                        // below throws, the catch logs it, and null is returned.
                        dhcpPropertyMap = (LinkedHashMap)routerMap.get(routerID);
                    }
         	 dhcpPropertyMap.put("dhcp-server-address", dhcpServerIP);
                 dhcpPropertyMap.put("scan-by", scantype);
         } catch (Exception ex) {
             logger.log(java.util.logging.Level.WARNING,"Exception occured in getDHCPCredentialDetails() in PaloAltoImplementation.java ==>{0} ",ex);   
         }
    	 return dhcpPropertyMap;

    }
	
    /**
     * Applies new credentials from the request: REST servers through the firewall utility and CLI
     * servers by updating the router record found by Router_ID. Returns null on success, otherwise
     * an error text.
     */
    @Override
    public String updateDHCPCredentialDetails(Row serverRow,HttpServletRequest request){
         String errorMsg = null;     
         String dhcpServerIP=""+serverRow.get("ServerAddress");
         String scantype=""+serverRow.get("Scanby");
         try {
                if(scantype.equalsIgnoreCase("RestAPI")){
                    String userName=request.getParameter("loginName");
                    String password= request.getParameter("password");
                    String timeout=request.getParameter("timeout");
                    String retries=request.getParameter("retries");
                    // Same defaults as on add: timeout 10 and one retry when left blank.
                    // Non-numeric input is caught and reported as a failed update.
                    int timeout_int=10;
                    if(IPAMAPIUtil.isNotNull( timeout))
                    {
                        timeout_int=Integer.parseInt(timeout);
                    }
                    int retries_int=1;
                    if(IPAMAPIUtil.isNotNull( retries))
                    {
                        retries_int=Integer.parseInt(retries);
                    }
                    logger.log(java.util.logging.Level.WARNING,"Updating Credentials in Firewall ==>{0} ",dhcpServerIP);
                    PaloAltoDHCPUtil paloAltoDHCPUtil = new PaloAltoDHCPUtil();
                    // The utility's error text is returned unchanged; null means the update
                    // succeeded.
                    errorMsg=paloAltoDHCPUtil.updatePaloAltoFirewall(dhcpServerIP, userName,password,timeout_int,retries_int);
                } else if(scantype.equalsIgnoreCase("CLI")) {
			String routerID = ""+serverRow.get("Router_ID");
			Criteria criteria = new Criteria(
                            new Column("RouterDetails","ID"), routerID, 0);
                        // The router is looked up by its stored ID, not by the server's IP.
                        DataObject dataObj = DataAccess.get("RouterDetails",criteria);
                        logger.log(java.util.logging.Level.WARNING,"Updating Credentials in router ID ==>{0} ",dataObj);
                        if(dataObj !=null && dataObj.size("RouterDetails")>0) {
                             logger.log(java.util.logging.Level.WARNING,"Updating Credentials in router ID ==>{0} ",routerID);
                            PerformRouterTask.updateRouterFromDHCP(request, dataObj,dhcpServerIP);                    
                        }else{
                            // A missing router record returns the no-data message and nothing is
                            // changed.
                            errorMsg = I18nUtil.getMsg("opu.views.NO_DATA_AVAILABLE");
                        }                         
                }
            }  catch(DataAccessException | NumberFormatException ex){
                logger.log(java.util.logging.Level.WARNING,"Exception occured in updateDHCPCredentialDetails() in PaloAltoImplementation.java ==>{0} ",ex);
                // Database and number-parsing errors both collapse into one generic message.
                errorMsg = "Failed to update credentials";
            }
           return errorMsg;
    }
}
