/*
 * Connects a host server to the switch-port-mapping and IP-address-management modules. It copies
 * the host's primary mail server settings into the general settings object, adds a discovered
 * subnet to address management, and adds, scans or deletes switches. A licensed subnet is imported
 * and scanned; otherwise it is filed under a learned group without a scan. Adding a switch is a
 * two-step flow that shares the static switchParams map: addSwitchParams stores per-device options
 * first, then addSwitch(HashMap, DataObject) or addSwitchAndInitiateScan reads them to build
 * SPMInputConfig and SPMSubnets rows. addSwitchScan reads the same entry to pick the parent group,
 * scans, and then removes the entry. Most failures are logged and turned into false, an error
 * string or no result.
 */
package com.adventnet.netutils.fw.plugin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.fw.Audit;
import com.adventnet.netutils.fw.ErrorUtil;
import com.adventnet.netutils.fw.GeneralSettings;
import com.adventnet.netutils.fw.OpUtilsLicenseManager;
import com.adventnet.netutils.fw.RouterAction;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.DataPersister;
import com.adventnet.netutils.fw.util.GroupNameTaskUtil;
import com.adventnet.netutils.fw.util.IPResourceUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.ipam.IPAMTreeAction;
import com.adventnet.netutils.networkmgmt.IPAddressScanAction;
import com.adventnet.netutils.spm.SPMCsvModifyAction;
import com.adventnet.netutils.spm.SPMDataFetchBean;
import com.adventnet.netutils.spm.SPMTreeAction;
import com.adventnet.netutils.spm.SwitchPortMapperAction;
import com.adventnet.netutils.spm.util.SPMCommonUtil;
import com.adventnet.netutils.spm.util.SPMCsvExport;
import com.adventnet.netutils.spm.util.SPMUtil;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.math.NumberUtils;

public class PluginUtil
{
    static private Logger logger = Logger.getLogger(PluginUtil.class.getName());
    /**
     * Per-device option maps keyed by the name given to addSwitchParams. The switch methods look
     * entries up by the ipAddress value of their switchMap, so the options only apply when both
     * use the same string. The synchronized wrapper makes each put, get and remove atomic on its
     * own, but the later get in addSwitchScan and its final remove are separate steps.
     */
    private static Map<String, HashMap> switchParams = Collections.synchronizedMap(new HashMap<String, HashMap>());

    /**
     * Checks only that ../conf/Plugin.properties exists, resolved against the process working
     * directory; the file's contents are never read.
     */
    public static boolean isPlugin()
    {
        return new File(".."+File.separator+"conf"+File.separator+"Plugin.properties").exists();
    }

    /**
     * Works on the default admin's GENERAL_SETTINGS history object and fills its SMTP fields from
     * the mail server entry stored under key 1. Nothing changes when that object is null or no
     * primary mail server is configured.
     */
    public void updateSMTPSettings() throws Exception
    {
        DataPersister dataPersister = DataPersister.getInstance();

        GeneralSettings generalSettings =
                (GeneralSettings)dataPersister.getHistoryObject(CommonUtil.getDefaultAdminUser(),"GENERAL_SETTINGS");

        if(generalSettings!=null && NmsUtil.hasPrimaryMailServerSettings())
        {
            Properties emailProp = (Properties) NmsUtil.mailServerDetailsHash.get(1);
            generalSettings.setSmtpServer((String)emailProp.get("mailservername"));
            // The port is turned into a string before parsing, so a missing value becomes "null"
            // and the NumberFormatException propagates out of this method.
            generalSettings.setSmtpPort(Integer.parseInt(""+emailProp.get("mailserverport")));
            String fromaddres = (String)emailProp.get("fromemailid");
            // An empty from-address, a null one or the literal text "null" falls back to the
            // emailid property.
            if(fromaddres == null || fromaddres.equals("") || fromaddres.equals("null"))
                fromaddres = (String)emailProp.get("emailid");
            generalSettings.setSmtpFromAddress(fromaddres);
            // requiresauth must be present; a missing value throws NullPointerException out of the
            // method. Only the exact text "true" turns authentication on.
            if(emailProp.get("requiresauth").equals("true"))
            {
                generalSettings.setSmtpUserName((String)emailProp.get("mailusername"));
                generalSettings.setSmtpPassword((String)emailProp.get("mailpassword"));
                generalSettings.setAuthRequired(true);
            }
            else
            {
                generalSettings.setAuthRequired(false);
            }
        }
    }

    /**
     * Returns false when the guard below skips the subnet or when an exception occurs. It returns
     * true in every other case, including when IPResourceUtil.addSubNet reports an error message,
     * which is only logged.
     */
    public boolean addSubnetAsDiscovered(String subnet,String netmask,HttpServletRequest request) {
        try
        {
            String opuAddDeviceToIPAMSettings = (String)OpManagerServerUtil.systemSettingsProps.get("addDeviceToIPAM");
            // Skips the subnet for server role 1, the enterprise edition, NCM or FWA builds, a
            // NetFlow build that is not a collector server, addDeviceToIPAM set to "false", or
            // module 5 not enabled for the super admin. If the conditions before it are false and
            // addDeviceToIPAM is absent, its equalsIgnoreCase call throws, and the catch returns
            // false.
            if(NmsUtil.getServerRole() == 1 || NCMEEUtil.getInstance().isEnterpriseEdition() || NmsUtil.isNCM || NmsUtil.isFWA || (NmsUtil.isNetFlowDE && !NFAEEUtil.getInstance().isCollectorServer()) || opuAddDeviceToIPAMSettings.equalsIgnoreCase("false") || !OpManagerServerUtil.getEnabledModuleIds(ITOMAAAUtil.getSuperAdminUserId()).contains(5)){
                return false;
            }
            LinkedHashMap licenseMap = OpUtilsLicenseManager.checkForIPAMLicense();
            boolean isLicenseExceeded = false;
            if(licenseMap != null){
                // Appending "" turns a missing status into the text "null", which matches neither
                // value, so only "Exceeded" or "NearExceed" (any case) set the flag.
                String errorStatus = licenseMap.get("errorStatus")+"";
                if(errorStatus != null && (errorStatus.equalsIgnoreCase("Exceeded") || errorStatus.equalsIgnoreCase("NearExceed"))){
                    isLicenseExceeded = true;
                }
            }
            // A second, independent exceed check; either source alone is enough to send the subnet
            // to the learned-group branch.
            if(OpUtilsLicenseManager.isIPAMLicenseExceeded()){
                isLicenseExceeded = true;
            }
            // Module 5 has already passed the guard, so this branch depends on the license: not
            // exceeded and not the free version means a full import and scan.
            if(OpManagerServerUtil.getEnabledModuleIds(ITOMAAAUtil.getSuperAdminUserId()).contains(5) && (isLicenseExceeded==false) && !OpUtilsLicenseManager.isIPAMFreeVersion()) {
                // A null return means the subnet was added; any message is logged and the import
                // and scan are skipped.
                String errorMessage = IPResourceUtil.addSubNet(subnet, netmask, true, false, request);
                if(errorMessage != null) {
                    logger.log(Level.WARNING, "Subnet add(Not Discovered Subnet) message : {0}", errorMessage);
                }
                else {
                    IPAddressScanAction ipAddressScanAction = new IPAddressScanAction();
                    // The id is looked up only after addSubNet succeeds; the subnet is then placed
                    // under the default group and scanned as a one-element list.
                    Long netID = ipAddressScanAction.getSubNetId(subnet, netmask);
                    IPAMTreeAction.importSubnet(netID, subnet, IPAMTreeAction.getDefaultGroupId());
                    ArrayList netIds = new ArrayList();
                    netIds.add(new Long(""+netID));
                    ipAddressScanAction.scanSelectedSubnets(netIds, true);
                    // The "subnet is not added" message is hidden only once the scanned subnet
                    // count exceeds one.
                    if(IPAMAPIUtil.getScannedSubnetCount() > 1) {
                        MessageProvider.getInstance().hideMessageForAction("OpUSubnetisnotadded");
                    }
                }
            }
            else
            {
                // The learned group id is fetched before the validity check, so it is requested
                // even when the subnet is then rejected.
                String parentID = IPAMTreeAction.createNewLearnedGroup();
                if((netmask != null) && !netmask.startsWith("255")){
                    netmask = "255.255.255.0";
                }
                if(checkValidSubnet(subnet)){
                    String errorMessage = IPResourceUtil.addSubNet(subnet,netmask,true,true,request);
                    if(errorMessage != null) {
                        logger.log(Level.INFO,"Subnet add(Discovered Subnet) message : {0}",errorMessage);
                    }
                    else {
                        Long netID = new IPAddressScanAction().getSubNetId(subnet,netmask);
                        IPAMTreeAction.importSubnet(netID,subnet,parentID);
                        logger.log(Level.INFO,"Due to IPAM License Exceed, The subnet {0} is added under Discover Subnet",subnet);
                    }
                }
                else
                    logger.log(Level.WARNING,"Invalid Subnet cannot be added in addSubnetAsDiscovered() in PluginUtil.java :: Subnet : {0} || Mask : {1}",new Object[]{subnet,netmask});
            }
        }
        catch(Exception e) {
            logger.log(Level.WARNING,"Exception in addSubnetAsDiscovered() : subnet : {0}, netmask : {1} : {2}",new Object[]{subnet,netmask,e});
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean checkValidSubnet(String subnet)
    {
        try
        {
            if(subnet == null || subnet.length() == 0){
                return false;
            }
            subnet = subnet.substring(0,subnet.indexOf("."));
            int range=Integer.parseInt(subnet);
            if (range <= 0 || range >= 224) {
                return false;
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING,"PerformRouterTask$ checkValidSubnet() ex-->{0}",ex);
            return false;
        }
        return true;
    }

    /**
     * Delegates the request to RouterAction.addRouterInput; the result is false only when that
     * call throws.
     */
    public boolean addRouter(HttpServletRequest request) {
        try {
            new RouterAction().addRouterInput(request, null);
        }
        catch(Exception e) {
            logger.log(Level.WARNING,"Exception in addRouter() : {0}",e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Logs the switchIP, snmpCredName and snmpVersion parameters, then delegates to
     * SwitchPortMapperAction.addNewSwitchInputs. The result is false only on an exception.
     */
    public boolean addSwitch(HttpServletRequest request)
    {
        logger.log(Level.INFO, "addSwitch() : switchName : {0}, snmpCredName : {1}, snmpVersion : {2}",new Object[]{request.getParameter("switchIP"),request.getParameter("snmpCredName"),request.getParameter("snmpVersion")});
        try {
            new SwitchPortMapperAction().addNewSwitchInputs(request, null);
        }
        catch(Exception e) {
            logger.log(Level.WARNING,"Exception in addSwitch() : {0}",e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Scans the switch rows held in data under a resolved parent group. The switchParams entry is
     * removed only after scanSwitch returns, so an exception leaves it in place for a later call.
     */
    public void addSwitchScan(String switchName,DataObject data)
    {
        try
        {
            SPMDataFetchBean spmBean = new SPMDataFetchBean();
            spmBean.getStaticProperty();
            SPMCommonUtil.getIPofOpUtilsMachine();
            ArrayList listenerList = new ArrayList();
            Map spmBackupcsvDetails = SPMCsvExport.getSPMBackupDetails();
            // Marks this as a single add-switch scan rather than a scheduled group scan.
            spmBackupcsvDetails.put("IS_SCHEDUL_GRP_SCAN", Boolean.FALSE);
            spmBackupcsvDetails.put("addSwitchFlag", true);
            HashMap paramsMap = switchParams.get(switchName);
            // Group id "2" is the default parent when no options exist or none can be resolved.
            String parentId = "2";
            if(paramsMap != null && paramsMap.size()>0){
                String newGroupName = ""+paramsMap.get("newgroupname");
                // A missing parentID key becomes the text "null" here; SPMAPIUtil.isNotNull then
                // decides whether a group lookup by name is needed.
                parentId = ""+paramsMap.get("parentID");
                if(SPMAPIUtil.isNotNull(newGroupName) && !SPMAPIUtil.isNotNull(parentId)){
                    try{
                        SelectQuery query = new SelectQueryImpl(new Table("SPMTreeGroups"));
                        Criteria criteria = new Criteria(new Column("SPMTreeGroups", "GROUPNAME"), newGroupName, 0);
                        query.setCriteria(criteria);
                        query.addSelectColumn(new Column(null, "*"));
                        DataObject dataObj = DataAccess.get(query);
                        // An existing group with the given name is reused through its GID;
                        // otherwise a new tree node named newGroupName is created under "0".
                        if(!dataObj.isEmpty() && dataObj.size("SPMTreeGroups") != 0){
                            parentId = ""+dataObj.getValue("SPMTreeGroups","GID",criteria);
                        }
                        else{
                            parentId = SPMTreeAction.createNewTreeNode(newGroupName, "0");
                        }
                    }catch(Exception ex){
                        logger.log(Level.WARNING,"Exception occured in getting Parent id in addSwitchScan in PluginUtil.java ==>{0} ",ex);
                        ex.printStackTrace();
                    }
                }
            }
            // The audit entry names "Default Group" whatever parent is resolved, and it is written
            // before the scan runs.
            new Audit().switchGlobalLevelAudit("ADD_SWITCH",switchName,null,"Switch added through OPM","opu.audit.ADDED_SWITCH_PING_FALSE",switchName+"@@@"+"Default Group",null,null);
            // Any value that is not all digits, such as "null" or a group name, falls back to
            // group "2".
            if(!SPMAPIUtil.isNotNull(parentId) || !NumberUtils.isDigits(parentId)){
                parentId = "2";
            }
            // The pns session id is passed to the scan only when one is currently stored.
            if (!SPMUtil.pns_sessionArray.isEmpty() && SPMUtil.pns_sessionArray.get("pns_sessionID") != null)
            {
                spmBackupcsvDetails.put("pns_session", (String) SPMUtil.pns_sessionArray.get("pns_sessionID") );
            }
            // The resolved parent id reaches the scan under this key.
            spmBackupcsvDetails.put("SPMPrarentName", parentId);
            spmBean.scanSwitch(data, listenerList, true, spmBackupcsvDetails);
            // Clearing the entry here keeps options from one add from being applied to a later add
            // of the same device.
            switchParams.remove(switchName);
        }
        catch (DataAccessException ex) {
            Logger.getLogger(PluginUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (Exception ex) {
            Logger.getLogger(PluginUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Validates one switch and appends its rows to the caller's data without saving or scanning.
     * It returns null on success, or an error text when the switch already exists, fails SNMP
     * validation, has an unknown version, or any step throws.
     */
    public String addSwitch(HashMap<String,String> switchMap,DataObject data){
        String switchName = switchMap.get("ipAddress");
        String snmpVersion = switchMap.get("snmpVersion");
        String errorMessage = null;
        try{
            String ip = NetUtilities.getIP(switchName);
            boolean isExist = SPMUtil.isExist(ip,switchName);
            if(isExist){
                errorMessage = ErrorUtil.getRemarksENMsg("opu.spm.SWITCH_ALREADY_EXIST", switchName);
                logger.log(Level.WARNING,"Switch not added since it exists already: {0}",errorMessage);
                return errorMessage;
            }
            Hashtable credMap;
            Row spmInput = new Row("SPMInputConfig");
            // A missing or non-numeric CredentialID throws here and ends in the generic "version
            // unknown" result returned by the catch.
            long credentialId = Long.valueOf(switchMap.get("CredentialID"));
            credMap = SPMUtil.getSNMPCredentialDetails(CredentialsUtil.getInstance().getSNMPCredentialDO(credentialId));
            spmInput.set("CREDENTIALID",Long.valueOf(credentialId));
            // For v1 or v2 the switch is tried with SNMP v2 first and then v1, and SNMP_VERSION
            // records the version that answered. For example, a request for "v1" to a switch that
            // answers v2 stores 2. A null snmpVersion throws here and is caught.
            if(snmpVersion.equals("v2") || snmpVersion.equals("v1")){
                String readCommunity = ""+credMap.get("community");
                errorMessage = SPMUtil.validateSwitchAndRouterNew(switchName,readCommunity,"snmpV2");
                if (errorMessage != null) {
                    logger.log(Level.WARNING, "Switch not RESPONDING TO SNMP V2 : {0} || Error Message :: {1}",new Object[]{switchName,errorMessage});
                    errorMessage = SPMUtil.validateSwitchAndRouterNew(switchName,readCommunity,"snmpV1");
                    if(errorMessage != null){
                        logger.log(Level.WARNING, "Switch not RESPONDING TO SNMP V1 : {0} || Error Message :: {1}",new Object[]{switchName,errorMessage});
                        return errorMessage;
                    }
                    spmInput.set("SNMP_VERSION",new Integer(1));
                }
                else{
                    spmInput.set("SNMP_VERSION",new Integer(2));
                }
            }
            else{
                if(snmpVersion.equals("v3")){
                    Hashtable snmpV3Credentials = credMap;
                    // The credential table gets the switch address under switchIP because the v3
                    // validation takes only this table.
                    snmpV3Credentials.put("switchIP", switchName);
                    if(snmpV3Credentials != null){
                        errorMessage = SPMUtil.validateSwitchAndRouterNew(snmpV3Credentials);
                        if(errorMessage != null){
                            logger.log(Level.WARNING,"Switch not added since snmpv3 fails : {0}",errorMessage);
                            return errorMessage;
                        }
                    }
                    spmInput.set("SNMP_VERSION", new Integer(3));
                }
                else{
                    // Any version other than v1, v2 or v3 is rejected without touching data.
                    errorMessage = "Switch not added as version unknown";
                    logger.log(Level.WARNING,"Switch not added as version unknown");
                    return errorMessage;
                }
            }
            spmInput.set("LAST_SCAN_TIME", new Timestamp(System.currentTimeMillis()));
            String switchDNSName = NetUtilities.getDNSName(switchName);
            // a DNS name that is only an IP falls back to the given switch name
            switchDNSName = (IPAMAPIUtil.isNotNull(switchDNSName) && !CommonUtil.validateIP(switchDNSName)) ? switchDNSName : switchMap.get("switchName");
            // Final fallback: if the switchMap switchName is also empty, the ipAddress itself
            // becomes the stored name.
            switchDNSName = (IPAMAPIUtil.isNotNull(switchDNSName)) ? switchDNSName : switchName;
            spmInput.set("SWITCHNAME",switchDNSName);
            spmInput.set("STATUS", new Integer(1));
            // New switches are placed in the default switch-port-mapper task group.
            spmInput.set("TASK_ID",new Long(""+GroupNameTaskUtil.getDefaultGroupID("SWITCH_PORT_MAPPER")));
            HashMap paramsMap = switchParams.get(switchName);
            // Defaults are ARP and system details on and ping sweep off; a non-empty options map
            // can change each one.
            Integer arpDetails = new Integer(1);
            Integer sysDetails = new Integer(1);
            Integer snmpPingSweepEnable = new Integer(0);
            if(paramsMap!=null && paramsMap.size()>0)
            {
                // Because of the "" concatenation these strings are never null, and a missing key
                // becomes "null". Boolean.valueOf("null") is false, so an options map without
                // arpDetails or sysDetails turns that detail off instead of keeping the default.
                String snmpPingSweepEnableParam =  ""+paramsMap.get("snmpPingSweepEnable");
                String sysDetailsParam =  ""+paramsMap.get("sysDetails");
                String arpDetailsParam =  ""+paramsMap.get("arpDetails");
                if(arpDetailsParam != null && !Boolean.valueOf(arpDetailsParam))
                {
                    arpDetails = new Integer(0);
                }
                if(sysDetailsParam != null && !Boolean.valueOf(sysDetailsParam))
                {
                    sysDetails = new Integer(0);
                }
                // The ping sweep is switched on only by a value equal to "true" in any case.
                if(snmpPingSweepEnableParam != null && Boolean.valueOf(snmpPingSweepEnableParam))
                {
                    snmpPingSweepEnable = new Integer(1);
                    HashMap pingSweepMap = (HashMap)paramsMap.get("pingSweepMap");
                    if(pingSweepMap != null && pingSweepMap.size()>0)
                    {
                        // Each key/value pair of pingSweepMap is read as subnet address to mask
                        // and becomes one SPMSubnets row in data.
                        Iterator itr = pingSweepMap.keySet().iterator();
                        while(itr.hasNext())
                        {
                            String givenIP = ""+itr.next();
                            String givenMask=""+pingSweepMap.get(givenIP);
                            Row spmSubnet = new Row("SPMSubnets");
                            spmSubnet.set(1,spmInput.get("CONFIG_ID"));
                            spmSubnet.set("SUBNETADDRESS", givenIP);
                            spmSubnet.set("SUBNETMASK",givenMask);
                            data.addRow(spmSubnet);
                        }
                    }
                }
            }

            spmInput.set("SYSDETAILS",sysDetails);
            spmInput.set("ARPDETAILS",arpDetails);
            spmInput.set("SNMPSWEEPENABLED",snmpPingSweepEnable);
            // The config row is added after its subnet rows; the row goes into data but nothing is
            // saved here.
            data.addRow(spmInput);
            logger.log(Level.WARNING,"Switch added {0}",switchName);
        }
        catch(Exception ex) {
            logger.log(Level.WARNING, null, ex);
            // Every exception yields the same message, whatever its cause.
            return "Switch not added as version unknown";
        }
        return null;
    }
    /**
     * Builds the same rows as addSwitch(HashMap, DataObject) into a new WritableDataObject, then
     * scans at once through addSwitchScan. Unlike that method, it does no existence check and no
     * SNMP validation. Exceptions are only logged.
     */
    public void addSwitchAndInitiateScan(HashMap<String,String> switchMap)
    {
        String switchName = switchMap.get("ipAddress");
        String snmpVersion = switchMap.get("snmpVersion");
        try
        {
            DataObject data= new WritableDataObject();
            Row spmInput = new Row("SPMInputConfig");
            // The requested version is stored as given with no probing: v2 gives 2, v1 gives 1 and
            // v3 gives 3. Any other value leaves SNMP_VERSION unset.
            if(snmpVersion.equals("v2") || snmpVersion.equals("v1")) {
            
            if(snmpVersion.equals("v2")) {
                spmInput.set("SNMP_VERSION", new Integer(2));
            }
            else {
                spmInput.set("SNMP_VERSION", new Integer(1));
            }
        }
        else if(snmpVersion.equals("v3")) {
            spmInput.set("SNMP_VERSION", new Integer(3));
        }
        // The CredentialID string is stored as given, whereas addSwitch converts it to a Long
        // first.
        spmInput.set("CREDENTIALID",switchMap.get("CredentialID"));
        spmInput.set("LAST_SCAN_TIME", new Timestamp(System.currentTimeMillis()));
        String switchDNSName = NetUtilities.getDNSName(switchName);
        // a DNS name that is only an IP falls back to the given switch name
        switchDNSName = (IPAMAPIUtil.isNotNull(switchDNSName) && !CommonUtil.validateIP(switchDNSName)) ? switchDNSName : switchMap.get("switchName");
        switchDNSName = (IPAMAPIUtil.isNotNull(switchDNSName)) ? switchDNSName : switchName;
        spmInput.set("SWITCHNAME",switchDNSName);
        spmInput.set("STATUS", new Integer(1));
        spmInput.set("TASK_ID",new Long(""+GroupNameTaskUtil.getDefaultGroupID("SWITCH_PORT_MAPPER")));
        HashMap paramsMap = switchParams.get(switchName);
        Integer arpDetails = new Integer(1);
        Integer sysDetails = new Integer(1);
        Integer snmpPingSweepEnable = new Integer(0);
        if(paramsMap!=null && paramsMap.size()>0)
        {
            // The same "null"-text handling as in addSwitch applies, so a missing arpDetails or
            // sysDetails key turns that detail off.
            String snmpPingSweepEnableParam =  ""+paramsMap.get("snmpPingSweepEnable");
            String sysDetailsParam =  ""+paramsMap.get("sysDetails");
            String arpDetailsParam =  ""+paramsMap.get("arpDetails");
            if(arpDetailsParam != null && !Boolean.valueOf(arpDetailsParam))
            {
                arpDetails = new Integer(0);
            }
            if(sysDetailsParam != null && !Boolean.valueOf(sysDetailsParam))
            {
                sysDetails = new Integer(0);
            }
            if(snmpPingSweepEnableParam != null && Boolean.valueOf(snmpPingSweepEnableParam))
            {
                snmpPingSweepEnable = new Integer(1);
                HashMap pingSweepMap = (HashMap)paramsMap.get("pingSweepMap");
                if(pingSweepMap != null && pingSweepMap.size()>0)
                {
                    Iterator itr = pingSweepMap.keySet().iterator();
                    while(itr.hasNext())
                    {
                        String givenIP = ""+itr.next();
                        String givenMask=""+pingSweepMap.get(givenIP);
                        Row spmSubnet = new Row("SPMSubnets");
                        spmSubnet.set(1,spmInput.get("CONFIG_ID"));
                        spmSubnet.set("SUBNETADDRESS", givenIP);
                        spmSubnet.set("SUBNETMASK",givenMask);
                        data.addRow(spmSubnet);
                    }
                }
            }
        }
        spmInput.set("SYSDETAILS",sysDetails);
        spmInput.set("ARPDETAILS",arpDetails);
        spmInput.set("SNMPSWEEPENABLED",snmpPingSweepEnable);
        data.addRow(spmInput);
        logger.log(Level.WARNING,"Switch added in dataObject PluginUtil.addSwitchAndInitiateScan || {0}",switchName);
        // addSwitchScan reads the same switchParams entry for the parent group and removes it
        // after the scan.
        addSwitchScan(switchName,data);
        }
        catch(Exception ex)
        {
        logger.log(Level.WARNING,null,ex);
        }
    }
    
    /**
     * Splits the switchIP parameter on commas without trimming, so "a, b" passes "a" and " b".
     * Returns true once deletion is requested and false only when the parameter is absent.
     */
    public boolean deleteSwitch(HttpServletRequest request)
    {
        String switches = request.getParameter("switchIP");
        logger.log(Level.INFO,"deleteSwitch() : switches : {0}",switches);
        if(switches != null){
            String[] switchesArr = switches.split(",");
            new SPMCsvModifyAction().deleteSwitchBySwitchName(switchesArr);
            return true;
        }
        return false;
    }

    /**
     * Stores the options under deviceName and replaces any earlier entry for it. It must run
     * before the add methods, with deviceName equal to their ipAddress value, for the options to
     * take effect.
     */
    public static void addSwitchParams(String deviceName,HashMap paramsMap){
        try{
            switchParams.put(deviceName, paramsMap);
        }catch(Exception ex){
            logger.log(Level.WARNING,"Exception occurred in addSwitchParams() in PluginUtil.java",ex);
            ex.printStackTrace();
        }
    }
}
