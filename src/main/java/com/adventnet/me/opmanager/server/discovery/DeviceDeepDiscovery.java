/*
 * Turns approved shallow-discovered devices into managed topology objects, using a
 * producer-consumer pipeline. addToDiscoveryQueue loads the SNMP credential data and puts devices
 * on a bounded queue. A fetcher thread started during construction drains that queue and hands
 * each device to a DeepDiscoveryRunnble on this instance's own Scheduler. Each runnable skips
 * HA-paired or already-present nodes, then builds the object through addSNMPOpmObject or
 * addNonSNMPOpmObject, which store MO details, map credentials and add it to topology. The
 * volatile flags and lastActiveAt are shared by every thread; stopDiscovery waits first for the
 * fetcher to finish and then for the scheduler threads before reporting and cleanup.
 */
package com.adventnet.me.opmanager.server.discovery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.me.opmanager.discovery.InventoryCollection;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.category.CategoryHandler;
import com.adventnet.me.opmanager.server.snmp.OPMSNMPUtils;
import com.adventnet.me.opmanager.server.util.AvailabilityUtil;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.me.opmanager.server.util.LogicalGroupUtil;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.server.util.OPMCommonTopoListener;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.service.tpiservice.handler.ServiceNowTPIHandler;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.netwatch.DiscoveryAPI;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.FoundFilter;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NetWatchUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.hardwaremonitoring.util.HardwareSensorUtil;
import com.calvodex.opmanager.server.vlan.discovery.VlanDiscoveryServer;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.discovery.NetworkDiscoveryReports;
import com.me.opmanager.server.discovery.ScheduleDiscoveryUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DeviceDeepDiscovery {

    /**
     * Null for the no-argument and int constructors; when null, IPv6 detection and report logging
     * are skipped. initialize also stores the reports object into it.
     */
    private Properties discProfileProps;
    private Scheduler discoverySchedule;
    /**
     * Created only when a profile is associated, so stopDiscovery, which calls dump() on it, needs
     * an instance built from profile properties.
     */
    protected NetworkDiscoveryReports reports;
    /**
     * Refreshed when a profile batch is queued and when each runnable finishes; once 15 minutes
     * pass without a refresh, the fetcher sets toBeStopped.
     */
    private long lastActiveAt;
    /**
     * Bounded at 500 entries, or 3000 when a profile is associated; put() in addToDiscoveryQueue
     * waits for the fetcher to free space once the bound is full.
     */
    private BlockingQueue<DiscoveredDeviceObject> deviceQueue = null;
    private boolean isCSV;

    private boolean isIpv6;
    /**
     * Once true, the fetcher exits as soon as the queue becomes empty; items still queued are
     * scheduled first.
     */
    private volatile boolean toBeStopped;
    /**
     * Set only by the fetcher, just before it leaves its loop; waitUntillCompleted polls it.
     */
    private volatile boolean isCompleted=false;
    /**
     * Loop condition of the fetcher; set to true in initialize and cleared by
     * stopThreadsinDiscovery only after the fetcher has already completed.
     */
    private volatile boolean exitThread=true;
    private TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
    /**
     * Synchronized because the scheduler's worker threads add to it concurrently.
     */
    private List<ManagedObject> discoveredDevicesList = Collections.synchronizedList(new ArrayList<>());
    private ShallowDiscoveryUtil shallowUtil = ShallowDiscoveryUtil.getInstance();
    /**
     * Loaded from system settings in initialize and copied onto every object this instance
     * creates.
     */
    private String pollUsingIPAddress="";
    /**
     * Both flags are read once at construction and passed unchanged to addDevicesToOtherModules
     * for each successfully added device.
     */
    private String addDeviceToNCM = (String)OpManagerServerUtil.systemSettingsProps.get("addDeviceToNCM");
    private String addDeviceToOpU = (String)OpManagerServerUtil.systemSettingsProps.get("addDeviceToIPAM");
    /**
     * Replaced on every addToDiscoveryQueue call before any device is queued; addSNMPOpmObject
     * looks up SNMP credential rows in it, so SNMP devices need a prior enqueue call to have
     * loaded it.
     */
    private DataObject credentialDO= null;

    /**
     * Parameterized Constructor
     *
     */
    public DeviceDeepDiscovery(Properties discProfileProps) {
        this.discProfileProps = discProfileProps;
        // Requires an Integer under "deviceCount"; a missing key fails on unboxing before
        // initialize runs.
        int deviceCount=(Integer) discProfileProps.get("deviceCount");
        initialize(true,deviceCount);
    }

    /**
     * Default Constructor
     */
    public DeviceDeepDiscovery() {
        // A device count of 0 leaves the scheduler at its configured thread count.
        initialize(false);
    }
    
    /**
     * No profile is associated, so the queue holds 500 entries, but deviceCount still caps the
     * thread count.
     */
    public DeviceDeepDiscovery(int deviceCount) {
        initialize(false,deviceCount);
    }

    /**
     * To Initialize the Discovery Details
     *
     * @param profileAssociated
     */
    
    
    private void initialize(boolean profileAssociated){
    	initialize(profileAssociated, 0);
    }
    
    /**
     * Sets up the queue, the fetcher thread and the scheduler; the queue is empty until
     * addToDiscoveryQueue is called after construction, so the fetcher only sleeps before
     * discoverySchedule is assigned below.
     */
    private void initialize(boolean profileAssociated,int deviceCount) {
        int queueSize=500;
        // A profile means reports, CSV detection and a larger queue of 3000 instead of 500.
        if (profileAssociated) {
            this.isCSV = "csv".equalsIgnoreCase(discProfileProps.getProperty("discoveryType"));
            reports = new NetworkDiscoveryReports(Long.valueOf(discProfileProps.getProperty("profileId")));
            discProfileProps.put("reports", reports);
            queueSize=3000;
        }
        lastActiveAt = System.currentTimeMillis();
        // Must be true before the fetcher starts, or its loop would end immediately without
        // setting isCompleted.
        this.exitThread=true;
        deviceQueue = new LinkedBlockingQueue(queueSize);
        new Thread(new DeepDiscoveryQueueFetcher()).start();
        int threadCount=Scheduler.getNoOfThreadsSpecified("discovery");
        // Caps threads at the device count only when a count was given: with 10 configured threads
        // and deviceCount 3 the scheduler gets 3, while with deviceCount 0 it keeps 10.
        if(threadCount>deviceCount && deviceCount!=0){
        	threadCount=deviceCount;
        }
        // Guarded because the non-profile constructors leave discProfileProps null; isIpv6 then
        // stays false.
        if(discProfileProps != null){
            this.isIpv6 = Boolean.valueOf(discProfileProps.getProperty("isIpv6"));
        }
        Map<String, String> settingMap=OpManagerServerUtil.getSystemSettings();
        pollUsingIPAddress=settingMap.get("POLL_USING_IPADDRESS");
        // The current time in the name keeps each instance's scheduler distinct.
        this.discoverySchedule = Scheduler.createScheduler("DeviceDeepDiscovery_" + String.valueOf(System.currentTimeMillis()), (threadCount));
        discoverySchedule.start();
    }

    /**
     * To add the Non-SNMP Device in DB
     *
     * @param deviceObj
     * @return false if an exception occurred
     */
    public boolean addNonSNMPOpmObject(DiscoveredDeviceObject deviceObj) {
        try {
            String deviceName = deviceObj.name;
            String ipAddress = deviceObj.ipAddress;
            String displayName=deviceObj.displayName;
            String deviceType = deviceObj.deviceType;
            // IPv4 default; replaced below for IPv6 addresses.
            String networkMask = "255.255.255.0";
            String category = deviceObj.category;
            List<String> exNodes = new ArrayList<String>();
            exNodes.add(ipAddress);
            exNodes.add(deviceName);
            // Removes any external-object MO recorded under this IP or name before the managed
            // object is created; exNodes is reused later to clear or retain that cache entry.
            DiscoveryUtil.getInstance().deleteExternalObjectMO(exNodes, true);
            OpManagerObject opmObj = new OpManagerObject();
            String domainName = NetWatchUtil.getDomainName("");
            // The MO name is generated from the device name, qualified with the domain and
            // lowercased, so the topology key is case-insensitive.
            String opmObjName = DiscoveryUtil.getInstance().generateMOName(deviceName, new Properties());
            opmObjName=NetWatchUtil.getRealName(opmObjName, domainName);
            opmObjName=opmObjName.toLowerCase();
            if (isIpv6) {
                // Builds an IPv6 "mask" from the address prefix: "fe80::1" has its last colon at
                // index 5, giving "fe80:" plus ":0", that is "fe80::0".
                int index = ipAddress.lastIndexOf(":");
                networkMask = ipAddress.substring(0, index) + ":0";
            }
            Node node = new Node(opmObjName, ipAddress, networkMask, domainName);
            node.setDnsName(deviceName);
            // Base properties come from the topology filter list applied to a freshly built Node,
            // and are then overridden by the setters below.
            ManagedObject mgObj = DBServer.filterList.getMOProperties(node);
            opmObj.setProperties(mgObj.getProperties());
            opmObj.setName(opmObjName);
            opmObj.setClassname("com.adventnet.me.opmanager.topodb.OpManagerObject");
            opmObj.setTester("usertest");
            opmObj.setUClass("com.adventnet.me.opmanager.statuspoll.OpManagerStatusPoller");
            opmObj.setEncoding(NmsUtil.getParameter("CHAR_ENCODING"));
            if(isIpv6){
                opmObj.setIsIpv6(isIpv6);
            }
            // The MO row must exist first, because the credential mapping and the group
            // association in the runnable both need this moID; it is stored in deviceObj.prop
            // under "deviceMOID" for that purpose.
            long moID = MODBUtil.getInstance().addMODetails(opmObj);
            opmObj.setMoID(moID);
            deviceObj.prop.put("deviceMOID",moID);
            opmObj.setCategory(category);
            opmObj.setType(deviceType);
            addCredentialsMap(moID, deviceObj, opmObj, ipAddress);
            opmObj.setIsSNMP(false);
            opmObj.setDisplayName(displayName);
            opmObj.setPollUsingIPAddress(pollUsingIPAddress);
            int pollingInterval = DiscoveryUtil.getInstance().getPollingInterval(opmObjName, deviceType, category);
            opmObj.setPollInterval(pollingInterval);
            if (!deviceObj.deviceReachable) {
                opmObj.setUserProperty("DeviceReachable", "no");
            }
            // True only when prop is non-empty, holds a "customFields" Properties, and that
            // contains a SerialNumber key.
            boolean hasCSVSerialNumber = (!deviceObj.prop.isEmpty() && deviceObj.prop.get("customFields") != null && ((Properties)deviceObj.prop.get("customFields")).containsKey("SerialNumber"));
	    if(hasCSVSerialNumber){
        			String serialNumber = (String)((Properties)deviceObj.prop.get("customFields")).get("SerialNumber");
	        		DiscoveryAPI.println("DeviceDeepDiscovery ::NonSNMPDevice "+deviceName+" SerialNumber from CSV:: "+serialNumber);
        			opmObj.setSerialNumber(serialNumber);
	    }
	    // This call may change the category, so a device originally marked DomainController that
	    // ends up as Server gets its DomainController category back.
	    ScheduleDiscoveryUtil.getInstance().setDeviceNameAndType(displayName, deviceType, opmObj);
	    if (opmObj.getCategory().equals("Server") && category.equals("DomainController")) {
		            opmObj.setCategory(category);
	    }
	    // For known types only, a DefCategory of DomainController overrides the category, and the
	    // discovery filter for the final category then adjusts the object.
	    if(!"Unknown".equalsIgnoreCase(opmObj.getType())){
	    	String defCategory = (String)opmObj.getProperties().get("DefCategory");
	    	    if(defCategory != null && defCategory.equalsIgnoreCase("DomainController")){
			    opmObj.setCategory(defCategory);
		            category = defCategory;  
	    	    } 
            FoundFilter discFilter=CategoryHandler.getInstance().getDiscFilter(opmObj.getCategory());
            if (discFilter != null) {
                discFilter.filterObject(opmObj, topoAPI);
            }
	    }
	    String result=null;
            // The object is added only if its key is absent; otherwise result stays null and the
            // presence check below decides.
            if(!topoAPI.isManagedObjectPresent(opmObj.getKey())){
        	result=topoAPI.addObject(opmObj, false, false);
            }
            DiscoveryUtil.getInstance().addDefaultInterface(opmObj.getName(), ipAddress, networkMask, domainName, isIpv6);
            DiscoveryAPI.println("Approved device : "+deviceName+" result "+result);
            // Counts as success either when the localized success text appears in result or when
            // the key is present, so a device that was already in topology also takes the success
            // path.
            if((result!=null && result.trim().indexOf(NmsUtil.GetString("Successfully Added to Database"))!=-1) || topoAPI.isManagedObjectPresent(opmObj.getKey())) {
                this.discoveredDevicesList.add(opmObj);
                if (this.discProfileProps != null) {
                    ScheduleDiscoveryUtil.getInstance().logReport(opmObj, "Device Added Successfully", "ADD", this.discProfileProps);
                }
                DiscoveryAPI.println("Approved device : "+deviceName+" for NCM is : "+addDeviceToNCM+" add device for OpUtils is :: "+addDeviceToOpU);
                OPMCommonTopoListener.getInstance().addDevicesToOtherModules(opmObj, addDeviceToNCM, addDeviceToOpU);
                DiscoveryUtil.getInstance().clearExtObjCache(exNodes);
	            ServiceNowTPIHandler.getInstance().addCISyncRecord(moID);
            } else {
                    // On failure the external-object entries are kept instead of being cleared.
                    DiscoveryUtil.getInstance().retainExtObj(exNodes);
                }
	        // The CSV serial number is written to the hardware table whatever the outcome of the
	        // topology add.
	        if(hasCSVSerialNumber){
        			String serialNumber = (String)((Properties)deviceObj.prop.get("customFields")).get("SerialNumber");
	        		HashMap hardwareInfoMap= new HashMap();
	        		hardwareInfoMap.put("HW_SERIALNUMBER",serialNumber);
        			Timestamp st=new Timestamp( System.currentTimeMillis());
        			hardwareInfoMap.put("LAST_UPDATED_TIME",st);
	        		hardwareInfoMap.put("MOID",opmObj.getMoID());
	        		HardwareSensorUtil.updateHardwareSerialNumber(hardwareInfoMap);
	        }
           // Returns true even when the topology add did not succeed; false means an exception was
           // thrown.
           return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
    /**
     * To add the SNMP Device in DB
     *
     * @param deviceObj
     * @return false if an exception occurred
     */

    public boolean addSNMPOpmObject(DiscoveredDeviceObject deviceObj) {
        try {
            String deviceName = deviceObj.name;
            String ipAddress = deviceObj.ipAddress;
            String displayName=deviceObj.displayName;
            String sysDescr = deviceObj.sysDesc;
            String sysName = deviceObj.sysName;
            String sysOID = deviceObj.sysOID;
            String deviceType = deviceObj.deviceType;
            String category = deviceObj.category;
            String snmpVersion = deviceObj.snmpVersion;
            String networkMask = "255.255.255.0";
            // Same IPv6 prefix derivation as for non-SNMP devices, for example "fe80::1" becomes
            // "fe80::0".
            if(isIpv6){
                int index = ipAddress.lastIndexOf(":");
                networkMask = ipAddress.substring(0, index) + ":0";
            }
            List<String> exNodes = new ArrayList<String>();
            exNodes.add(ipAddress);
            exNodes.add(deviceName);
            DiscoveryUtil.getInstance().deleteExternalObjectMO(exNodes, true);
            String domainName = NetWatchUtil.getDomainName("");
            String opmObjName = DiscoveryUtil.getInstance().generateMOName(deviceName, new Properties());
            opmObjName=NetWatchUtil.getRealName(opmObjName, domainName);
            opmObjName=opmObjName.toLowerCase();
            // SNMP objects get their property set assembled here, not from the filter list; status
            // polling starts disabled.
            Properties deviceProps = new Properties();
            deviceProps.setProperty("name", opmObjName);
            deviceProps.setProperty("ipAddress", ipAddress);
            deviceProps.setProperty("sysDescr", sysDescr);
            deviceProps.setProperty("sysName", sysName);
            deviceProps.setProperty("sysOID", sysOID);
            deviceProps.setProperty("isSNMP", "true");
            deviceProps.setProperty("isIpv6",isIpv6+"");
            deviceProps.setProperty("hostNetmask", networkMask);
            deviceProps.setProperty("netmask", networkMask);
            deviceProps.setProperty("type", deviceType);
            deviceProps.setProperty("dnsName",deviceName);
            deviceProps.setProperty("statusPollEnabled","false");
            deviceProps.setProperty("displayName",displayName);
            // Router category is matched ignoring case and flagged for the topology layer.
            if (category.equalsIgnoreCase("Router")) {
                deviceProps.setProperty("isRouter", "true");
            }
            OpManagerObject opmObj = new OpManagerObject();
            opmObj.setName(opmObjName);
            opmObj.setType(deviceType);
            opmObj.setCategory(category);
            opmObj.setProperties(deviceProps);
            opmObj.setClassname("com.adventnet.me.opmanager.topodb.OpManagerObject");
            opmObj.setTester("usertest");
            opmObj.setUClass("com.adventnet.me.opmanager.statuspoll.OpManagerStatusPoller");
            opmObj.setEncoding(NmsUtil.getParameter("CHAR_ENCODING"));
            opmObj.setPollUsingIPAddress(pollUsingIPAddress);
            opmObj.setProperties(deviceProps);
	    opmObj.setDisplayName(displayName);
            int pollingInterval =  DiscoveryUtil.getInstance().getPollingInterval(opmObjName, deviceType, category);
            opmObj.setPollInterval(pollingInterval);
            // The credential table depends on the SNMP version: v3 reads port, user and context
            // from the v3 table, and any other version reads port, timeout, retries and community
            // strings; PORT is cast to Integer in the first branch and to Long in the second, so a
            // row of the other type throws and the method returns false.
            if (snmpVersion.equalsIgnoreCase("v3")) {
                Criteria criteria = new Criteria(new Column("SNMPV3CREDENTIALDETAILS", "CREDENTIALID"), deviceObj.snmpCredentialID, 0);
                Row credentialObj = credentialDO.getRow("SNMPV3CREDENTIALDETAILS", criteria);
                deviceProps.setProperty("snmpport", ((Integer) credentialObj.getOriginalValue("PORT")).toString());
                deviceProps.setProperty("userName", (String) credentialObj.getOriginalValue("USERNAME"));
                deviceProps.setProperty("contextName", (String) credentialObj.getOriginalValue("CONTEXTNAME"));
            }else {
                Criteria criteria = new Criteria(new Column("SnmpCredentialDetails", "CREDENTIALID"), deviceObj.snmpCredentialID, 0);
                Row credentialObj = credentialDO.getRow("SnmpCredentialDetails", criteria);
                deviceProps.setProperty("snmpport", ((Long) credentialObj.getOriginalValue("PORT")).toString());
                deviceProps.setProperty("snmpTimeout",credentialObj.getOriginalValue("TIMEOUT").toString());
                deviceProps.setProperty("snmpRetries", credentialObj.getOriginalValue("RETRIES").toString());
                deviceProps.setProperty("community", (String) credentialObj.getOriginalValue("READCOMMUNITY"));
                deviceProps.setProperty("writeCommunity", (String) credentialObj.getOriginalValue("WRITECOMMUNITY"));
            }
            deviceProps.setProperty("version", snmpVersion);
            if(isIpv6){
                opmObj.setIsIpv6(isIpv6);
            }
            // The moID must exist before the stale SNMP mapping for it is cleared and the current
            // credentials are mapped.
            long moID = MODBUtil.getInstance().addMODetails(opmObj);
            opmObj.setMoID(moID);
            deviceObj.prop.put("deviceMOID",moID);
            DiscoveryUtil.getInstance().clearCredentialMap("SNMPCredentialMap", moID);
            addCredentialsMap(moID, deviceObj, opmObj, ipAddress);

            opmObj.setIsSNMP(true);
            // v3 table handling needs both the IP and the new moID, so it runs only after
            // addMODetails.
            if (snmpVersion.equalsIgnoreCase("v3")) OPMSNMPUtils.manageV3Tables(ipAddress, moID);
            String macAddress=null;
            boolean hasCSVSerialNumber = (!deviceObj.prop.isEmpty() && deviceObj.prop.get("customFields") != null && ((Properties)deviceObj.prop.get("customFields")).containsKey("SerialNumber"));
			// A failure while fetching the MAC address or applying the CSV serial number is logged
			// here and does not stop the device from being added.
			try{
                  macAddress=InventoryCollection.getInstance().fetchSNMPMacAddress(opmObj);
                  if (macAddress != null) {
                        deviceProps.setProperty("macAddress", macAddress);
                        opmObj.setMacAddress(macAddress);
                   }
				if(hasCSVSerialNumber){
        			String serialNumber = (String)((Properties)deviceObj.prop.get("customFields")).get("SerialNumber");
	        		DiscoveryAPI.println("DeviceDeepDiscovery ::SNMPDevice "+deviceName+" SerialNumber from CSV:: "+serialNumber);
        			deviceProps.setProperty("serialNumber",serialNumber);
        			opmObj.setSerialNumber(serialNumber);
					}


            	}catch(Exception exc){
                      exc.printStackTrace();
            }
        
            // Reapplied so that the credential, MAC and serial entries written to deviceProps
            // after the earlier setProperties calls reach the object.
            opmObj.setProperties(deviceProps);
		    // DefCategory is read before setDeviceNameAndType runs, and a DomainController value
		    // then overrides whatever category that call left.
		    String defCategory = (String)opmObj.getProperties().get("DefCategory");            
            ScheduleDiscoveryUtil.getInstance().setDeviceNameAndType(displayName, deviceType, opmObj);
		    if(defCategory != null && defCategory.equalsIgnoreCase("DomainController")){
			            opmObj.setCategory(defCategory);
		                category = defCategory;               
		    } 
            DiscoveryUtil.getInstance().addDefaultInterface(opmObj.getName(), ipAddress, networkMask, domainName, isIpv6);
            // The vendor is set only when a discovery filter exists for the final category, right
            // before that filter runs.
            FoundFilter discFilter=CategoryHandler.getInstance().getDiscFilter(opmObj.getCategory());
            if (discFilter != null) {
                ScheduleDiscoveryUtil.getInstance().setVendor(opmObj);
                discFilter.filterObject(opmObj, topoAPI);
            }
	    String result=null;
            if(!topoAPI.isManagedObjectPresent(opmObj.getKey())){
        	result=topoAPI.addObject(opmObj, false, false);
            }
            DiscoveryAPI.println("Approved device : "+deviceName+" result "+result);
            // Same success rule as for non-SNMP devices: the success text, or a key already
            // present in topology.
            if((result!=null && result.trim().indexOf(NmsUtil.GetString("Successfully Added to Database"))!=-1) || topoAPI.isManagedObjectPresent(opmObj.getKey())) {
                this.discoveredDevicesList.add(opmObj);
                if (this.discProfileProps != null) {
                    ScheduleDiscoveryUtil.getInstance().logReport(opmObj, "Device Added Successfully", "ADD", this.discProfileProps);
                }
                DiscoveryAPI.println("Add device : "+deviceName+" for NCM is : "+addDeviceToNCM+" add device for OpUtils is :: "+addDeviceToOpU);
                OPMCommonTopoListener.getInstance().addDevicesToOtherModules(opmObj, addDeviceToNCM, addDeviceToOpU);
                DiscoveryUtil.getInstance().clearExtObjCache(exNodes);
	            ServiceNowTPIHandler.getInstance().addCISyncRecord(moID);
            } else {
                    DiscoveryUtil.getInstance().retainExtObj(exNodes);
                }
            // The device is queued for VLAN discovery regardless of the outcome of the topology
            // add.
            VlanDiscoveryServer.getInstance().addToAutoVlanDiscovery(opmObj);
	        if(hasCSVSerialNumber){
        			String serialNumber = (String)((Properties)deviceObj.prop.get("customFields")).get("SerialNumber");
	        		HashMap hardwareInfoMap= new HashMap();
	        		hardwareInfoMap.put("HW_SERIALNUMBER",serialNumber);
        			Timestamp st=new Timestamp( System.currentTimeMillis());
        			hardwareInfoMap.put("LAST_UPDATED_TIME",st);
	        		hardwareInfoMap.put("MOID",opmObj.getMoID());
	        		HardwareSensorUtil.updateHardwareSerialNumber(hardwareInfoMap);
	        }
           return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * To Add the Credentials map for the device
     *
     * @param moID
     * @param deviceObj
     * @param opmObj
     * @param ipAddress
     */
    private void addCredentialsMap(long moID, DiscoveredDeviceObject deviceObj, ManagedObject opmObj, String ipAddress) {
        try {
            long snmpCredID = deviceObj.snmpCredentialID;
            long wmiCredID = deviceObj.wmiCredentialID;
            long cliCredID = deviceObj.cliCredentialID;
            if (snmpCredID != -1) {
                DiscoveryUtil.getInstance().addToSNMPCredentialMap(moID, snmpCredID);
            }
            if (wmiCredID != -1 && DiscoveryUtil.getInstance().wmiCheck(moID, ipAddress, opmObj, wmiCredID)) {
                DiscoveryUtil.getInstance().addToWMICredentialMap(moID, wmiCredID);
            }

            if (cliCredID != -1 && DiscoveryUtil.getInstance().cliCheck(moID, ipAddress, opmObj, cliCredID)) {
                DiscoveryUtil.getInstance().addToCLICredentialMap(moID, cliCredID);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * To Stop the discovery for the given profile id
     *
     * @param profileId
     */

    public void stopDiscovery(Long profileId) {
        try {
            this.toBeStopped=true;
            waitUntillCompleted();
            // Devices still in the profile's shallow list were never queued, so they are reported
            // as unapproved and then moved to the unapproved store.
            List<DiscoveredDeviceObject> discObjs=shallowUtil.getDiscoveredDevices(null, profileId,false);
            for(DiscoveredDeviceObject discObj: discObjs){
                ScheduleDiscoveryUtil.getInstance().logReport(discObj, "UnApproved", "UN_APPROVED",this.discProfileProps);
            }
            waitUntillScheduleCompletes();
            reports.dump();
            shallowUtil.moveToUnApprovedDevices(null, profileId);
            discoverySchedule.stopThis();
            shallowUtil.clearShallowDiscoveredDevices(profileId);
	    // Reset the ServiceNow Cache memory once the Discovery is stopped
	    ServiceNowTPIHandler.clearDeviceCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * To Stop the discovery threads in discovery queue
     *
     */
    public void stopThreadsinDiscovery(){
        // Waits for the queue to drain, then stops the scheduler without waiting for tasks already
        // running.
        try {
            this.toBeStopped=true;
            waitUntillCompleted();
            this.exitThread=false;
            discoverySchedule.stopThis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * To wait untill all the device in discovery queue completed
     *
     */
    private void waitUntillCompleted(){
        // Polls once a second with no timeout, so it returns only after the fetcher sets
        // isCompleted.
        while (this.isCompleted == false) {
            try {
                Thread.sleep(1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * To wait untill the discovery scheduler has no active threads
     *
     */
    private void waitUntillScheduleCompletes(){
        // Polls once a second until the scheduler reports zero active threads.
        while (this.discoverySchedule.getActiveThreads()!=0){
            try {
                Thread.sleep(1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * To add the shallow discovered devices to the discovery queue
     *
     * @param deviceList
     * @param profileId
     */

    public void addToDiscoveryQueue(List<String> deviceList, Long profileId){
        // Refreshing here keeps the fetcher's 15-minute idle check from ending a profile discovery
        // that is still receiving batches.
        lastActiveAt=System.currentTimeMillis();
        List<DiscoveredDeviceObject> deviceObjs = shallowUtil.getDiscoveredDevices(deviceList ,profileId,false);
        // Loaded before the devices are queued so the worker threads can read SNMP credentials
        // from it.
        credentialDO = CredentialsUtil.getInstance().getAllSNMPCredentialDO();
        for (DiscoveredDeviceObject deviceObj : deviceObjs) {
            try {
                // Blocks when the queue is full until the fetcher polls an item; if interrupted,
                // the interrupt status is restored and the loop moves on.
                deviceQueue.put(deviceObj);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
            if(deviceObj.isSnmp) {
                shallowUtil.removeFromSNMPDiscoveredDevices(profileId, deviceObj.name);
            }
        }
        // After queuing, the devices are dropped from the shallow and unapproved stores and marked
        // APPROVED in the reports.
        shallowUtil.removeFromDiscoveredDevices(deviceList);
        shallowUtil.removeFromUnApprovedDevices(deviceList);
        shallowUtil.updateNetworkDiscoveryReports("APPROVED",deviceList);
    }

    /**
     * To add the shallow discovered devices to the discovery queue on the basis of manage select
     *
     * @param deviceList
     * @param deepDisc
     */

    public void addToDiscoveryQueue(List<String> deviceList,DeviceDeepDiscovery deepDisc){
        // Manage-select path: devices are fetched without a profile, and lastActiveAt is not
        // refreshed.
        List<DiscoveredDeviceObject> deviceObjs = shallowUtil.getDiscoveredDevices(deviceList,null,true);
        credentialDO = CredentialsUtil.getInstance().getAllSNMPCredentialDO();
        for(DiscoveredDeviceObject deviceObj: deviceObjs){
            try {
                deviceQueue.put(deviceObj);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
        }
        shallowUtil.removeFromUnApprovedDevices(deviceList);
        shallowUtil.removeFromSNMPDiscoveredDevices(deviceList);
        shallowUtil.updateNetworkDiscoveryReports("APPROVED",deviceList);
        // Marks this instance to stop, so its fetcher exits once these devices drain; the given
        // instance is then stopped as well, which blocks until its own queue has drained.
        this.toBeStopped=true;
        if(deepDisc!=null){
            deepDisc.stopThreadsinDiscovery();
        }
    }

    /**
     * To fetch the devices from the discovery queue and schedule them for adding to DB
     *
     */
    class DeepDiscoveryQueueFetcher implements Runnable{

        public void run() {
            // Runs until the queue is empty with toBeStopped set; then it flags isCompleted and
            // breaks, and exceptions are logged without ending the loop.
            while((exitThread)) {
                try {
                    if ((!deviceQueue.isEmpty()) || (!toBeStopped) ){
                        // Takes one device per pass and schedules it to run now; with an empty
                        // queue it sleeps a second before checking again.
                        if (!deviceQueue.isEmpty()) {
                            DiscoveredDeviceObject deviceObj = deviceQueue.poll();
                            DeepDiscoveryRunnble runnable = new DeepDiscoveryRunnble(deviceObj);
                            discoverySchedule.scheduleTask(runnable, System.currentTimeMillis());
                        } else {
                            Thread.sleep(1000);
                        }
                        // 15 * 60 * 1000 is 900000 ms: after 15 minutes with no batch or finished
                        // task, stopping is requested, taking effect once the queue is empty.
                        if((System.currentTimeMillis() - lastActiveAt) > (15 * 60 * 1000) ) {
                            toBeStopped = true;
                        }
                    }else {
                        isCompleted=true;
                        break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * To add the devices in DB
     *
     */
    class DeepDiscoveryRunnble implements Runnable {

        DiscoveredDeviceObject deviceObj;

        DeepDiscoveryRunnble(DiscoveredDeviceObject deviceObj) {
            this.deviceObj = deviceObj;
        }

        public void run() {
            // A device whose IP forms an HA pair with a primary device is not added; activity is
            // still recorded so the idle timer resets.
            DeviceCache primaryDevice = AvailabilityUtil.getInstance().getHAPairedDevice(deviceObj.ipAddress);
			if (primaryDevice != null) {
				DiscoveryAPI.println(1, "DeviceDeepDiscovery.DeepDiscoveryRunnble.run: High Availability Pair exist for " + deviceObj.ipAddress + ", Paired Primary device : " + primaryDevice.getDisplayName());
				lastActiveAt = System.currentTimeMillis();
				return;
			}
            ShallowDiscovery shallowObj = new ShallowDiscovery(null);
            // A non-empty result means a node with this name or display name already exists, so
            // the add is skipped.
            Properties nodeProps = shallowObj.getNodeProps(deviceObj.name, deviceObj.ipAddress, deviceObj.displayName);
           if(nodeProps == null || nodeProps.isEmpty()){
               // Starts as true and takes the add method's result, which is false only when that
               // method threw.
               boolean result = true;
               if (deviceObj.isSnmp) {
                   result = addSNMPOpmObject(deviceObj);
               } else {
                   result = addNonSNMPOpmObject(deviceObj);
               }
               // Custom field data is stored for the IP whether or not the add succeeded.
               if(deviceObj.prop.containsKey("customFields")){
                   APIDBUtil.getInstance().addCustomFieldData(deviceObj.ipAddress, (Properties)deviceObj.prop.get("customFields"));
               }
               // Group association happens only after a successful add; the group name is looked
               // up by this device's IP, and the moID stored in prop by the add method becomes the
               // single member of the CSV discovery group.
               if (deviceObj.prop.containsKey("associateToGroups") && result) {
               		Properties ipAddressVsGroupName = (Properties)deviceObj.prop.get("associateToGroups");
			String groupName = (String)ipAddressVsGroupName.get(deviceObj.ipAddress);
			Properties groupProp = new Properties();
			groupProp.put("displayName", groupName);
			Set<Long> moidList = new HashSet<>();
			Long moID = (Long)deviceObj.prop.get("deviceMOID");
			moidList.add(moID);
			groupProp.put("groupElements", moidList);
			LogicalGroupUtil.getInstance().createCSVDiscoveryManualGroups(groupProp);
	            }
           } else {
                DiscoveryAPI.println(1, "DeviceDeepDiscovery:: Unique System Display name check. Node Exists. So skipping the add ::::"+deviceObj.ipAddress);
           }
           // Recorded after every processed device, including skipped ones, so the fetcher's idle
           // timeout counts from the last task.
           lastActiveAt=System.currentTimeMillis();
        }
    }

}
