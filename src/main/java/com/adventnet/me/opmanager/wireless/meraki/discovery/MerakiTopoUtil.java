/*
 * Manages Meraki controllers, devices, networks and WAN uplinks as topology managed objects, using
 * Meraki REST API calls sent through MerakiAPIExecutorQueue. Enabling advance monitoring resolves
 * a device's IP and coordinates, then creates or reuses its managed object. It then marks the
 * device row, applies a template and starts model-specific follow-up discoveries such as ports,
 * clients, SSIDs, warm spare and uplinks. Rediscovery refreshes controller and device objects, and
 * deletion handlers remove dependent objects and rows. At priority 1 the methods here hand a
 * request to the queue without reading its result, and at priority 2 they parse the returned map
 * inline. The singleton holds the TopoAPI handle, a one-thread scheduler, per-device client
 * discovery times and a serial number to object name cache.
 */
package com.adventnet.me.opmanager.wireless.meraki.discovery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.server.DeleteDevices;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.availability.AvailabilityHandler;
import com.adventnet.me.opmanager.server.devicetype.ApplyDeviceType;
import com.adventnet.me.opmanager.server.devicetype.DevicePackageHandler;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.server.statuspoll.DevicePoller;
import com.adventnet.me.opmanager.server.util.DiscoverySettingsApi;
import com.adventnet.me.opmanager.server.util.LogicalGroupUtil;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.me.opmanager.wireless.api.MerakiAPIUtil;
import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiDevice;
import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiDeviceClients;
import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiMRSSID;
import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiNetwork;
import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiNetworkRogueSSID;
import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiOrganization;
import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiSecurityMetrics;
import com.adventnet.me.opmanager.wireless.meraki.restapi.MerakiAPIErrorResponse;
import com.adventnet.me.opmanager.wireless.meraki.restapi.MerakiAPIExecutorQueue;
import com.adventnet.me.opmanager.wireless.meraki.restapi.MerakiAPINames;
import com.adventnet.me.opmanager.wireless.meraki.restapi.MerakiAPIObject;
import com.adventnet.me.opmanager.wireless.topoobject.MerakiController;
import com.adventnet.me.opmanager.wireless.topoobject.MerakiUplink;
import com.adventnet.nms.fe.map.MapFE;
import com.adventnet.nms.fe.map.MapSessionBean;
import com.adventnet.nms.mapdb.MapSymbol;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.calvodex.opmanager.hardwaremonitoring.util.HardwareInformation;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;
import com.me.opmanager.server.topo.CoreTopoUtil;

import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Element;

/**
 * Process-wide singleton: the topology handle and scheduler live in static fields, while the
 * client-time map and serial cache are instance state shared by every caller of getInstance.
 */
public class MerakiTopoUtil {

    /**
     * Lazily created by getInstance; once set it is never cleared, so the constructor runs at most
     * once.
     */
    private static MerakiTopoUtil merakiTopoUtil = null;
    /**
     * Set by the constructor and reused by most methods. rediscoverMerakiController,
     * createAndSaveNetworkMO and addMOforUplink fetch their own local TopoAPI instead.
     */
    private static TopoAPI topoAPI = null;
    /**
     * One-thread scheduler used only by scheduleMerakiControllerDiscovery. Each call to that
     * method adds another fixed-rate task to this same thread.
     */
    private static ScheduledExecutorService schExeService = null;

    // used to store Meraki device vs. clients discovered time. Used by MR devices
    private Map<String, Long> deviceVsClientDiscoveredTime; 
    
    // to hold all the monitored Meraki devices (key - Serial Number, Value - MO Name)
    private Map<String, String> merakiSerialNumCache; 
    
    /**
     * Synchronized so that two threads calling at the same time cannot both see null and build two
     * instances, each with its own executor and cache.
     */
    public static synchronized MerakiTopoUtil getInstance() {
        if (merakiTopoUtil == null) {
            merakiTopoUtil = new MerakiTopoUtil();
        }
        return merakiTopoUtil;
    }

    private MerakiTopoUtil() {
        // The static handle is only available after the first getInstance call. Static helpers
        // must not depend on it before then.
        topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        schExeService = Executors.newSingleThreadScheduledExecutor();
        // Wrapped with Collections.synchronizedMap so that each put, get and containsKey call on
        // the map is synchronized on its own.
        deviceVsClientDiscoveredTime = Collections.synchronizedMap(new HashMap<>());
        // Filled once here from the database. addOpmObjectForDevice and deleteOpmObjectForDevice
        // then keep it current for getMoNameBySerialNum.
        loadSerialNumberCache();
    }

    /**
     * Dispatches on the exact action string: "start" enables monitoring, "stop" deletes the device
     * object, and any other value returns false. Exceptions from either path are printed and turn
     * into false.
     */
    public boolean updateDeviceAdvanceMonitoring(String device, String action, Long userId) throws Exception {
        try {
            if (action.equals("start")) {
                return addOpmObjectForDevice(device, userId);
            } else if (action.equals("stop")) {
                return deleteOpmObjectForDevice(device, userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Enables advance monitoring for an already discovered Meraki device. It checks the license,
     * resolves the device IP through the Meraki API, then creates or reuses the OpManager object.
     * It applies the template and queues the per-model discoveries. It returns false on every
     * precondition failure. It returns true once the object has been created or reused, and false
     * if moObj turned out null.
     */
    public boolean addOpmObjectForDevice(String deviceName, Long userId) {
        // Passing -1 as the MOID makes the lookup go by device name alone. A null result means no
        // device row exists.
        Properties devDetails = MerakiDiscoveryDBUtil.getInstance().getDeviceDetails(deviceName, -1L);
        if (devDetails == null) {
                OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.addOpmObjectForDevice : Unable to fetch Meraki Device Details " + deviceName, 1);
            return false;
        }
        String model = devDetails.getProperty("MODEL");
        // The license gate depends on the model prefix. MX and MS devices use the general device
        // license count, while MV, MG, MR and CW devices are checked against a module count. Any
        // other prefix skips both checks and is rejected later, when getTemplateName returns null.
        if (model.startsWith("MX") || model.startsWith("MS")) { // only for Meraki Security and Meraki Switch device
            DiscoverySettingsApi discApi = DiscoverySettingsApi.getHandle();
            if (!discApi.checkLicenseCnt()) {
                Properties prop = discApi.getLicenseExceedErrorMsg();
                OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.addOpmObjectForDevice : License Count exceeded : " + prop.getProperty("resultMsg"), 1);
                return false;
            }
        }
        else if( (model.startsWith("MV") || 
                model.startsWith("MG") ||
                model.startsWith("MR") ||
                model.startsWith("CW")) &&
                LicenseFrameWorkAPI.getInstance().isModuleCountReached(16)) {
            OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.addOpmObjectForDevice : [Wireless Monitoring] NumberOfAccessPoints count exceeded.", 1);
            return false;
        }
        // Calling this again for a device already under advance monitoring returns false, so no
        // second object is created.
        if (Boolean.valueOf(devDetails.getProperty("ADVANCEMONITORING"))) {
            OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.addOpmObjectForDevice : Advance Monitoring is already enabled for " + deviceName, 1);
            return false;
        }
        try {
            String controllerMoName = devDetails.getProperty("CONTROLLERMONAME");
            // Both the organization ID and the API key must be present in the controller details
            // before any API call is made; a missing value ends the method with false.
            Properties ctrlrProps = MerakiDiscoveryDBUtil.getInstance().getControllerDetailsWithAPIKey(controllerMoName);
            String orgID = (String) ctrlrProps.get("controllerID");
            if (orgID == null) {
                OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.addOpmObjectForDevice :: Meraki Controller details not available for controller - " + controllerMoName + ", device - " + deviceName, 1);
                return false;
            }
            String merakiAPIKey = ctrlrProps.getProperty("merakiAPIKey");
            if (merakiAPIKey == null) {
                OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.addOpmObjectForDevice :: RESTAPI Key not available for controller - " + controllerMoName + ", device - " + deviceName, 1);
                return false;
            }
            // Both calls run at priority 2 and return their data inline. If the device lookup
            // fails, merakiDevice is null and devDetails keeps the database values without
            // refreshed IP or coordinates.
            Map<String, String> serialVsIP = getMerakiDeviceSerialVsIPAddress( orgID, merakiAPIKey, devDetails.getProperty("SERIALNUMBER")); //To fetch IP details from list of devices
            MerakiDevice merakiDevice = getMerakiDeviceDetails( devDetails.getProperty("SERIALNUMBER"), ctrlrProps); // To fetch coordinates details
            if (merakiDevice != null) {
                devDetails = MerakiDiscoveryDBUtil.getInstance().getUpdatedDeviceDetails(deviceName, -1L, merakiDevice, serialVsIP);
            } 
            // The rest of this method depends on an "ipAddress" key in the details, whether it
            // came from the database or from getUpdatedDeviceDetails.
            String ipAddress = devDetails.getProperty("ipAddress");
            if (ipAddress.equals("0.0.0.0")) {
                OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.addOpmObjectForDevice : " + ipAddress + " cannot be added in OpManager", 1);
                return false;
            }

            // A copy is made so devDetails keeps the device-table keys (MODEL, SERIALNUMBER,
            // NETWORKID and so on) that the follow-up discoveries below still read. Only the
            // remaining keys are applied to the managed object.
            Properties props = new Properties();
            props.putAll(devDetails);
            props.remove("MODEL");
            props.remove("CONTROLLERMONAME");
            props.remove("SERIALNUMBER");
            props.remove("NETWORKMONAME");
            props.remove("NETWORKID");
            props.remove("MACADDRESS");
            props.remove("FIRMWARE");
            props.remove("DEVICEMONAME");
            props.remove("ADVANCEMONITORING");

            String templateName = getTemplateName(devDetails.getProperty("MODEL"));
            if (templateName == null) { // fetch template for the device model
                OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.addOpmObjectForDevice : Unable to fetch template for device " + deviceName, 1);
                return false;
            }

            // The logical group rule sets are reloaded from LogicalGroupUtil into DiscoveryUtil
            // before the object is updated or created.
            DiscoveryUtil.ruleSets = LogicalGroupUtil.getInstance().getRuleSets();
            // If the IP already belongs to a managed object, that object is reused and its
            // properties are updated, instead of creating a duplicate for the same address.
            String availableMoName = DiscoverySettingsApi.getHandle().getMONameFromIpAddress(ipAddress);
            ManagedObject moObj = null;
            if (availableMoName != null) { // checks if the device has been already added as an OpManager Object. If yes - later it updates the Meraki Properties
                OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.addOpmObjectForDevice : " + ipAddress + " is already added as OpmanagerObject", 1);
                moObj = topoAPI.getByName(availableMoName);

                // When the rediscovery setting DISPLAYNAME is not true, the existing object keeps
                // its current display name.
                if (!Boolean.valueOf(DiscoveryUtil.rediscProps.getProperty("DISPLAYNAME"))) {
                    props.remove("displayName"); // not updating display name
                }
                moObj.setProperties(props);
                if (!topoAPI.updateObject(moObj)) {
                    OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.addOpmObjectForDevice :: Unable to update Controller Details for - " + ipAddress, 1);
                    return false;
                }
            } else {
                moObj = createAndSaveOpmObject(deviceName, props, templateName, devDetails);
            }
            if (moObj != null) {
                // Writes ADVANCEMONITORING and the new MOID into the device row. It throws if the
                // row has gone, which sends control to the catch and a false result.
                updateDeviceMonitoring(deviceName, true, moObj.getMoID());
                applyDeviceTemplate(moObj.getName(), templateName);
                
                devDetails.setProperty("ADVANCEMONITORING", "true");
                // Follow-up discovery depends on the model. MS gets port and client discovery, MX
                // gets warm spare and uplink discovery, and MR or CW get SSID and client
                // discovery. MV and MG devices get none. Every call here uses priority 1, so
                // nothing waits on their results.
                if (!devDetails.getProperty("MODEL").startsWith("MR") && !devDetails.getProperty("MODEL").startsWith("CW")) {
                    if(devDetails.getProperty("MODEL").startsWith("MS")){
                        startPortDiscovery(deviceName, devDetails.getProperty("SERIALNUMBER"), ctrlrProps);
                        discoverClients(devDetails, ctrlrProps, 1);
                    }
                    else if(devDetails.getProperty("MODEL").startsWith("MX")){
                        discoverWarmSpareDetails(orgID, devDetails.getProperty("NETWORKMONAME"), devDetails.getProperty("NETWORKID"), merakiAPIKey);
                        discoverMerakiUplinkDetails(devDetails, ctrlrProps, 1);
                    }
                } else {
                    discoverSSIDs(devDetails, ctrlrProps, 1);
                    discoverClients(devDetails, ctrlrProps, 1);
                }
                // Adds a map symbol only when merakiDevice is non-null, so a failed coordinates
                // lookup simply leaves the device off the map.
                addMerakiDeviceToGMap(deviceName, merakiDevice, moObj, userId);
                
                APIUtil.getInstance().UpdateStatus(moObj.getName()); // to update the status
                // Keeps the serial cache in step with the row just marked as monitored, so
                // getMoNameBySerialNum resolves this device without reloading.
                merakiSerialNumCache.put(devDetails.getProperty("SERIALNUMBER"), deviceName); //adding to cache
            }
            return moObj != null;
        } catch(Exception e1) {
            e1.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a new managed object for the device, registers its MOID, copies SNMP-style
     * credentials from the controller object and adds it to the topology. It returns the object on
     * success and null when the MOID is missing, the add fails or an exception occurs.
     */
    public ManagedObject createAndSaveOpmObject(String deviceName, Properties props, String templateName, Properties devDetails) {
        OpManagerObject opmObj = new OpManagerObject();
        try {
            opmObj.setName(deviceName);
            opmObj.setDisplayName(props.getProperty("displayName"));
            // "type" is set before props is applied to the object. After the add steps it is
            // overwritten with the template name in the same props instance.
            props.setProperty("type", "MerakiDevice");
            Properties moProps = new Properties();
            moProps.setProperty("tester", "usertest");
            moProps.setProperty("uClass", "com.adventnet.me.opmanager.statuspoll.OpManagerStatusPoller");
            opmObj.setProperties(moProps);
            opmObj.setProperties(props);
            opmObj.setType(templateName);
            opmObj.setIsContainer(false);
            opmObj.setIsRouter(false);
            opmObj.setIsSNMP(false);
            opmObj.setCategory(getDeviceCategory(devDetails.getProperty("MODEL")));
            // The template name also serves as the sysOID, and getTemplateName and
            // getDeviceCategory must agree on the same model prefix for type and category to
            // match.
            opmObj.setSysOID(templateName);
            opmObj.setEncoding(NmsUtil.getParameter("CHAR_ENCODING"));
            opmObj.setClassname("OpManagerObject");
            // The DNS name takes the IP address, which must already have come from props through
            // setProperties.
            opmObj.setDnsName(opmObj.getIpAddress());
            props.setProperty("type", templateName);

            // The MOID must be allocated before the object is added to the topology. A null MOID
            // stops creation with nothing added.
            Long moID = MODBUtil.getInstance().addMODetails(opmObj);
            if (moID == null) {
                OpManagerLogger.WIRELESS_ERR.log("MerakiTopoUtil.createAndSaveOpmObject :: MOID is null for device - " + deviceName, 1);
                return null;
            }
            opmObj.setMoID(moID);

            // Credentials are copied from the parent controller object. Any failure here is only
            // printed, and the device is still added without them.
            try {
                TopoObject ctrlrTopoObject = (TopoObject) topoAPI.getByName(devDetails.getProperty("CONTROLLERMONAME"));
                opmObj.setCommunity(ctrlrTopoObject.getCommunity());
                opmObj.setUserName(ctrlrTopoObject.getUserName());
                opmObj.setContextName(ctrlrTopoObject.getContextName());
                opmObj.setVersion(ctrlrTopoObject.getVersion());
            } catch(Exception e) {
                e.printStackTrace();
            }
            
            if (!topoAPI.addObject(opmObj)) {
                OpManagerLogger.WIRELESS_OUT.fail("MerakiTopoUtil.createAndSaveOpmObject :: Device MO not saved : " + opmObj.getName(), new RuntimeException("Device ManagedObject not saved"));
                return null;
            }
            DiscoveryUtil.getInstance().addDefaultInterface(deviceName, opmObj.getIpAddress(), "255.255.255.0");
            return opmObj;
        } catch (Exception e) {
            OpManagerLogger.WIRELESS_ERR.fail("MerakiTopoUtil.createAndSaveOpmObject :: Exception while saving Meraki Device managedobject for  " + opmObj.getName(), e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Enabling finds the device row by name and stores the new MOID. Disabling finds the row by
     * the old MOID and then writes -1, so the row no longer points at the deleted object. A
     * missing row throws.
     */
    private void updateDeviceMonitoring(String deviceName, boolean enabled, long moid) throws DataAccessException {
        Criteria crit = null;
        if (enabled) {
            crit = new Criteria(new Column("MerakiDeviceDetails", "DEVICEMONAME"), deviceName, 0);
        } else {
            crit = new Criteria(new Column("MerakiDeviceDetails", "MOID"), (Long) moid, 0);
            moid = -1;
        }
        DataObject dObj = DataAccess.get("MerakiDeviceDetails", crit);
        Row dRow = dObj.getRow("MerakiDeviceDetails");
        if (dRow != null) {
            dRow.set("ADVANCEMONITORING", enabled);
            dRow.set("MOID", (Long) moid);
            dObj.updateRow(dRow);
            // Hardware details are filled in from the row only when enabling, before the row is
            // persisted.
            if(enabled){
                HardwareInformation.populateMerakiHardwareInformantion(dRow);
            }
            updateDataObject(dObj);
        } else {
            OpManagerLogger.WIRELESS_ERR.log("MerakiTopoUtil.enableDeviceMonitoring :: Device not available", 1);
            throw new RuntimeException("No Meraki Device object found");
        }
    }

    /**
     * Maps the two-letter model prefix to a device template name; for example "MR46" gives "Meraki
     * MR Series". An unrecognised prefix gives null, which callers treat as unsupported.
     */
    public String getTemplateName(String model) {
        if (model.startsWith("MX")) {
            return "Meraki MX Series";
        } else if (model.startsWith("MS")) {
            return "Meraki MS Series";
        } else if (model.startsWith("MV")) {
            return "Meraki MV Series";
        } else if (model.startsWith("MG")) {
            return "Meraki MG Series";
        } else if (model.startsWith("MR")) {
            return "Meraki MR Series";
        } else if (model.startsWith("CW")) {
            return "Meraki CW Series";
        }
        return null;
    }

    /**
     * Same prefix mapping as getTemplateName but for categories. MR and CW both map to
     * "MerakiRadio", and unknown prefixes give null.
     */
    public String getDeviceCategory(String model) {
        if (model.startsWith("MX")) {
            return "MerakiSecurity";
        } else if (model.startsWith("MS")) {
            return "MerakiSwitch";
        } else if (model.startsWith("MV")) {
            return "MerakiVision";
        } else if (model.startsWith("MG")) {
            return "MerakiCellularGateway";
        } else if (model.startsWith("MR")) {
            return "MerakiRadio";
        } else if (model.startsWith("CW")) {
            return "MerakiRadio";
        }
        return null;
    }

    /**
     * Looks up the template ID by name, loads its package content and applies it to the device.
     * Any failure is only printed, so enabling monitoring still succeeds without a template.
     */
    private void applyDeviceTemplate(String deviceName, String deviceTemplateName) {
        try {
            ApplyDeviceType adt = new ApplyDeviceType();
            long typeid = DevicePackageHandler.getInstance().getDeviceTemplateID(deviceTemplateName);
            Element elem = DevicePackageHandler.getInstance().getDevicePackageContent(typeid);
            adt.applyDeviceType(deviceName, elem);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public boolean deleteOpmObjectForDevice(String deviceName, Long userId) {
        // deleting device - single delete
        boolean objDeleted = false;
        try {
                // The cache and map clean-up below run only when the topology delete reports
                // success.
                objDeleted = topoAPI.deleteObjectAndSubElements(deviceName);
                if (objDeleted) {
                    // Finds the first cache entry whose value equals the device name. The loop
                    // breaks right after the removal, so iteration never resumes over the changed
                    // map.
                    for(String serialNum : merakiSerialNumCache.keySet()) {
                        if(merakiSerialNumCache.get(serialNum).equals(deviceName)) {
                            merakiSerialNumCache.remove(serialNum);
                            break;
                        }
                    }
                    // removing device from Google Map
                    MapSessionBean bean = MapFE.getMapSession();
                    // The symbol is removed from the map view under the given user's session. Its
                    // success or failure is only logged and does not change the return value.
                    if (bean.deleteSymbol(userId.toString(), "Google_Map.netmap", deviceName)) {
                        OpManagerLogger.WIRELESS_OUT.log("MerakiDiscoveryDBUtil.deleteOpmObjectForDevice :: Device : " + deviceName + " removed from Google Map", 4);
                    } else {
                        OpManagerLogger.WIRELESS_OUT.log("MerakiDiscoveryDBUtil.deleteOpmObjectForDevice :: Device : " + deviceName + " failed to remove from Google Map", 4);
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The return value reflects only whether the topology delete succeeded. Any exception in
        // the block returns false.
        if (!objDeleted) {
            return false;
        } else {
            return true;
        }
    }

    private void updateDataObject(DataObject dObj) {
        try {
            // A clone of the data object is what gets passed to DataAccess.update. When the server
            // role is 2, the original object is also sent through ITOMEEDataTransfer.
            DataAccess.update((DataObject) dObj.clone());
            if (NmsUtil.getServerRole() == 2) {
                ITOMEEDataTransfer.getInstance().sendData(dObj, 373, 1, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // to handle MO deletion event for Meraki device
    public void handleMODeletion(ManagedObject mo) throws Exception {
        // Only OpManagerObject instances carry the category that decides which clean-up applies;
        // other managed objects are ignored.
        if (mo instanceof OpManagerObject) {
            String moName = mo.getName();
            String category = ((OpManagerObject) mo).getCategory();
            long moid = mo.getMoID();
            if (category.equals("MerakiController")) {
                // Deleting a controller removes its network, monitored-device and uplink objects.
                // It also deletes its network rows and the credential profile named "MerakiAPI-"
                // plus its display name.
                String[] moToDelete = getMerakiDependentMOsToDelete(true, moName, null);
                String credProfileName = "MerakiAPI-"+mo.getDisplayName();

                // deleting the MO and it's co-related informations
                new DeleteDevices().delete(moToDelete);
                deleteBasedOnCriteria(new Criteria(new Column("MerakiCtrlrNetworkDetails", "CONTROLLERMONAME"), moName, 0));
                DataAccess.delete(new Criteria(new Column("CredentialManager", "CREDENTIALNAME"), credProfileName, 0)); // Deleting the credential profile

                OpManagerLogger.WIRELESS_OUT.log("MerakiDiscoveryDBUtil.handleMODeletion :: Meraki Dependent Tables deleted successfully", 1);

            } else if (category.equals("MerakiRadio") || category.equals("MerakiSwitch") || category.equals("MerakiVision") || category.equals("MerakiSecurity") || category.equals("MerakiCellularGateway")) {
                // Deleting a device removes only its uplink objects. The device row is kept but is
                // marked as no longer monitored, with its MOID reset through
                // updateDeviceMonitoring.
                String[] moToDelete = getMerakiDependentMOsToDelete(false, null, moid);
                new DeleteDevices().delete(moToDelete);
                updateDeviceMonitoring(moName, false, moid);
                OpManagerLogger.WIRELESS_OUT.log("MerakiDiscoveryDBUtil.handleMODeletion :: Adavnce Monitoring updated for Meraki Device - " + moName, 4);
            }
        }
    }

    /**
     * Deletes rows matching the criteria. On server role 2 the same criteria are also forwarded;
     * failures are only printed.
     */
    private void deleteBasedOnCriteria(Criteria criteria) {
        try {
            DataAccess.delete(criteria);
            if (NmsUtil.getServerRole() == 2) {
                ITOMEEDataTransfer.getInstance().sendDeleteCriteria(criteria, 373, 1, null, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the device on the map view at the coordinates from the API. Its label and status are
     * taken from the managed object. A null device returns without adding anything.
     */
    public void addMerakiDeviceToGMap(String deviceName, MerakiDevice dev, ManagedObject mObj, Long userId) throws Exception {
        if (dev == null) {
            return;
        }
        // adding Meraki device to Google Map
        MapSymbol msymbol = new MapSymbol(deviceName);
        msymbol.setLatitude(dev.getLattitude());
        msymbol.setLongitude(dev.getLongitude());
        msymbol.setObjName(deviceName);
        msymbol.setLabel(mObj.getDisplayName());
        msymbol.setStatus(mObj.getStatus());

        MapSessionBean bean = MapFE.getMapSession();
        if (bean.addSymbol(userId.toString(), "Google_Map.netmap", msymbol.getProperties())) {
            OpManagerLogger.WIRELESS_OUT.log("MerakiDiscoveryDBUtil.addMerakiDeviceToGMap :: Device : " + deviceName + " added to Google Map", 4);
        } else {
            OpManagerLogger.WIRELESS_OUT.log("MerakiDiscoveryDBUtil.addMerakiDeviceToGMap :: Device : " + deviceName + " failed to add in Google Map", 4);
        }
    }

    // to fetch dependent mo names for Meraki device/controller. Used to delete them from datbase upon deletion
    public String[] getMerakiDependentMOsToDelete(boolean isController, String controllerName, Long moid) throws Exception {
        // The list only gathers managed object names. The caller passes the returned array to
        // DeleteDevices, and an empty array results when nothing is found.
        List<String> moList = new ArrayList<String>();
        if (isController) {
            // The network list for the controller is keyed by network object name; only its keys
            // are collected here.
            Map nwMap = MerakiAPIUtil.getInstance().getMerakiNetworkList(controllerName, null, null);
            if (nwMap != null && !nwMap.isEmpty()) {
                // adding network mo
                moList.addAll(new ArrayList(nwMap.keySet()));
            }
            List devices = getMonitoredMerakiDevice(controllerName);
            if (devices != null && !devices.isEmpty()) {
                // adding advance monitored devices
                moList.addAll(devices);
            }
            
            List wanIntf = MerakiDiscoveryDBUtil.getInstance().getUplinkMOName(controllerName, null); //Fetch uplink mo names related to particular controller
            if (wanIntf != null && !wanIntf.isEmpty()) {
                // adding uplink mo names
                moList.addAll(wanIntf);
            }
            
        }
        else {
            // For a single device, the uplink objects are looked up by the device's MOID instead
            // of by controller.
            List wanIntf = MerakiDiscoveryDBUtil.getInstance().getUplinkMOName(null, moid); //Fetch mo names related particular device
            if (wanIntf != null && !wanIntf.isEmpty()) {
                // adding uplink mo names
                moList.addAll(wanIntf);
            }
        }
        String[] toDelete = new String[moList.size()];
        toDelete = moList.toArray(toDelete);
        return toDelete;
    }

    // starts port discovery
    public void startPortDiscovery(String deviceName, String serialNumber, Properties ctrlrProps) throws Exception {
        // Queues the MS port request at priority 1 and ignores the result here. The device object
        // name and controller ID ride along in the additional data.
        Map<String, String> urlBlockParams = new HashMap<>();
        urlBlockParams.put("serialNumber", serialNumber);
        MerakiAPIObject devicePortsAPI = new MerakiAPIObject(MerakiAPINames.FETCH_MS_PORTS, ctrlrProps.getProperty("merakiAPIKey"), urlBlockParams);
        Map<String, Object> additionalData = new HashMap<>();
        additionalData.put("deviceMOName", deviceName);
        additionalData.put("controllerID", ctrlrProps.getProperty("controllerID"));
        MerakiAPIExecutorQueue.getInstance().executeAPI(devicePortsAPI, 1, additionalData);
    }

    // calls Meraki device details API to fetch coordinates details 
    public MerakiDevice getMerakiDeviceDetails(String serialNumber, Properties ctrlrProps) throws Exception {
        String merakiAPIKey = ctrlrProps.getProperty("merakiAPIKey");
        MerakiDevice merakiDevice = null;
        Map<String, String> urlBlockParams = new HashMap<>();
        urlBlockParams.put("serialNumber", serialNumber);

        //calls Fetch Meraki Device Details API
        MerakiAPIObject deviceAPI = new MerakiAPIObject(MerakiAPINames.FETCH_DEVICE_DETAILS, merakiAPIKey, urlBlockParams);
        Map<String, Object> additionalData = new HashMap<>();
        additionalData.put("controllerID", ctrlrProps.getProperty("controllerID"));
        // Runs at priority 2 so the response map can be checked here. The value stored under the
        // API's name is either an error response or parseable device data.
        Map<String, Object> response = MerakiAPIExecutorQueue.getInstance().executeAPI(deviceAPI, 2, additionalData);
        if (response.get(MerakiAPINames.FETCH_DEVICE_DETAILS.name()) instanceof MerakiAPIErrorResponse) {
            MerakiAPIErrorResponse errorResponse = (MerakiAPIErrorResponse) response.get(MerakiAPINames.FETCH_DEVICE_DETAILS.name());
            OpManagerLogger.WIRELESS_OUT.log("MerakiDiscoveryDBUtil.getMerakiDeviceDetails :: Unable to fetch Meraki Device Coordinates - "+errorResponse.getErrorMessage(), 4);
            return null;
        }
        // Only the first parsed device is returned, because the request is made for a single
        // serial number.
        merakiDevice = MerakiDevice.parseResonse(response).get(0);
        return merakiDevice;
    }

    // Calls Fetch Meraki Orgnization Device Uplink API to fetch the list of Meraki devices
    public Map<String, String> getMerakiDeviceSerialVsIPAddress(String controllerOrgID, String merakiAPIKey, String serialNumber) {
        // The result map is created before the try, so any failure returns an empty map instead of
        // null.
        Map<String, String> urlBlockParams = new HashMap<>();
        Map<String, Object> requestBlockParams = new HashMap<>();
        Map<String, String> serialVsIP = new HashMap<>();
        try {        
            urlBlockParams.put("orgId", controllerOrgID);
            // Without a serial number, the request has no "serials[]" filter and covers the whole
            // organization.
            if (serialNumber != null) {
                requestBlockParams.put("serials[]", serialNumber);
            }
            MerakiAPIObject fetchSerialVsIP = new MerakiAPIObject(MerakiAPINames.FETCH_ORG_UPLINK, merakiAPIKey, urlBlockParams, requestBlockParams);
            Map<String, Object> additionalData = new HashMap<>();
            additionalData.put("controllerID", controllerOrgID);
            Map<String, Object> serialVsIPResponse = MerakiAPIExecutorQueue.getInstance().executeAPI(fetchSerialVsIP, 2, additionalData);
            serialVsIP = MerakiDevice.parseAndGetSerialVsIP(serialVsIPResponse);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return serialVsIP;
    }

    // to fetch the list of advance monitored Meraki devices
    public List<String> getMonitoredMerakiDevice(String controllerName) throws DataAccessException { 
        List<String> devices = new ArrayList<String>();
        // Selects device rows for the controller whose ADVANCEMONITORING is "true". Their device
        // object names are returned in row order.
        DataObject dObj = DataAccess.get("MerakiDeviceDetails", new Criteria(new Column("MerakiDeviceDetails", "CONTROLLERMONAME"), controllerName, 0).and(new Criteria(new Column("MerakiDeviceDetails", "ADVANCEMONITORING"), "true", 0)));
        Iterator<Row> itr = dObj.getRows("MerakiDeviceDetails");
        while (itr.hasNext()) {
            Row row = itr.next();
            devices.add((String) row.get("DEVICEMONAME"));
        }
        return devices;
    }

    public boolean rediscoverMerakiController(OpManagerObject obj) throws Exception {
        String moName = obj.getName();
        // The organization ID and API key both come from the controller details row. Either one
        // missing ends rediscovery with false.
        Properties ctrlrProps = MerakiDiscoveryDBUtil.getInstance().getControllerDetailsWithAPIKey(moName);
        //To get RestApiKey and Organization ID 
        String orgID = ctrlrProps.getProperty("controllerID");
        if (orgID == null) {
            OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.rediscoverMerakiController :: Meraki Controller details not available for device - " + moName, 1);
            return false;
        }
        String apiKey = ctrlrProps.getProperty("merakiAPIKey");
        if (apiKey == null) {
            OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.rediscoverMerakiController :: RESTAPI Key not available for controller - " + moName, 1);
            return false;
        }
        Map<String, String> urlBlockParams = new HashMap<>();
        urlBlockParams.put("orgId", orgID);
        Map<String, Object> additionalData = new HashMap<>();
        additionalData.put("controllerID", orgID);
       //calls Fetch Meraki Organization API 
        MerakiAPIObject fetchOrgsAPI = new MerakiAPIObject(MerakiAPINames.FETCH_ORGANIZATION, apiKey, urlBlockParams);
        Map<String, Object> response = MerakiAPIExecutorQueue.getInstance().executeAPI(fetchOrgsAPI, 2, additionalData);
        if (response.get(MerakiAPINames.FETCH_ORGANIZATION.name()) instanceof MerakiAPIErrorResponse) {
            MerakiAPIErrorResponse errorResponse = (MerakiAPIErrorResponse) response.get(MerakiAPINames.FETCH_ORGANIZATION.name());
            OpManagerLogger.WIRELESS_ERR.log("MerakiTopoUtil.rediscoverMerakiController :: Fetch organization failed for device - " + moName + ". Error: " + errorResponse.getErrorMessage(), 1);
            return false;
        }

        // Only the first organization in the response is used. Its host name, name, ID and
        // dashboard URL are copied onto the controller object.
        MerakiOrganization merakiOrg = MerakiOrganization.parseResonse(response).get(0);
        if (merakiOrg == null) {
            OpManagerLogger.WIRELESS_ERR.log("MerakiTopoUtil.rediscoverMerakiController : " + moName + "- No Meraki organizations available for the given API key", 1);
            return false;
        }
        MerakiController ctrlrObj = null;
        try {
            ctrlrObj = (MerakiController) obj;
            ctrlrObj.setDnsName(merakiOrg.getHostName());
            ctrlrObj.setDisplayName(merakiOrg.getOrgName());
            ctrlrObj.setControllerOrgID(merakiOrg.getOrgID());
            ctrlrObj.setDashboardUrl(merakiOrg.getOrgDashBoardUrl());
        } catch(ClassCastException ex) {
            // the object is not loaded as a MerakiController
            OpManagerLogger.WIRELESS_ERR.fail("MerakiTopoUtil.rediscoverMerakiController : " + moName + ". ClassCastException occured", ex);
            OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.rediscoverMerakiController :: ClassCastException occured for - " + moName + ". Initiating Network Discovery", 1);
            //initiates Meraki Network Discovery
            initiateMerakiNetworkDiscovery(ctrlrObj, apiKey, 1);
            return false;
        } catch(Exception ex) {
            OpManagerLogger.WIRELESS_ERR.fail("MerakiTopoUtil.rediscoverMerakiController : " + moName + "- Exception occured", ex);
            return false;
        }
        TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        // Network discovery is started only after the refreshed controller object has been saved.
        boolean status = topoAPI.updateObject(ctrlrObj);
        if (status) {
            OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.rediscoverMerakiController :: Managedobject updated successfully for device - " + moName, 4);
            initiateMerakiNetworkDiscovery(ctrlrObj, apiKey, 1); // initiates Meraki Network Discovery
            return true;
        }
        return false;
    }

    public boolean rediscoverMerakiDevice(OpManagerObject obj) throws Exception {

        String deviceMOName = obj.getName(); 
        OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.rediscoverMerakiDevice :: Meraki Device rediscovery initiated for - " + deviceMOName, 1);
        long moid = obj.getMoID();
        MerakiDiscoveryDBUtil dbUtil = MerakiDiscoveryDBUtil.getInstance();
        //fetch Meraki device details
        Properties deviceProps = dbUtil.getDeviceDetails(deviceMOName, moid); //To fetch Meraki device details from database
        String controllerMOName = deviceProps.getProperty("CONTROLLERMONAME");

        // fetch Organization ID and REST API Key
        Properties ctrlrProps = MerakiDiscoveryDBUtil.getInstance().getControllerDetailsWithAPIKey(controllerMOName); //To get RestApiKey and Organization ID 
        String orgID = ctrlrProps.getProperty("controllerID");
        if (orgID == null) {
            OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.rediscoverMerakiController :: Meraki Controller details not available for controller - " + controllerMOName + ", device - " + deviceMOName, 1);
            return false;
        }
        String merakiAPIKey = ctrlrProps.getProperty("merakiAPIKey");
        if (merakiAPIKey == null) {
            OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.rediscoverMerakiController :: RESTAPI Key not available for controller - " + controllerMOName + ", device - " + deviceMOName, 1);
            return false;
        }
       //Fetching IP details
        Map<String, String> serialVsIP = getMerakiDeviceSerialVsIPAddress(orgID, merakiAPIKey, deviceProps.getProperty("SERIALNUMBER"));
      // Fetching Coordinates details of a device 
        MerakiDevice merakiDevice = getMerakiDeviceDetails(deviceProps.getProperty("SERIALNUMBER"), ctrlrProps);
        // A failed device lookup ends rediscovery here, before the managed object is touched.
        if (merakiDevice == null) {
            return false;
        }
        deviceProps = dbUtil.getUpdatedDeviceDetails(deviceMOName, moid, merakiDevice, serialVsIP); //To inclue coordinates and IP details along with Meraki device details

        // The template, category and sysOID are taken from the model reported by the API, not the
        // stored one. A model change therefore moves the object to the matching template.
        String templateName = getTemplateName(merakiDevice.getModel()); //fetches template
        
        if (Boolean.valueOf(DiscoveryUtil.rediscProps.getProperty("DISPLAYNAME"))) {
            obj.setDisplayName(merakiDevice.getDisplayName());
        }
        obj.setType(templateName);
        obj.setCategory(getDeviceCategory(merakiDevice.getModel()));
        obj.setSysOID(templateName);

        //To change IP Address
        String prevDNSName = obj.getDnsName();
        String oldIPAddr = obj.getIpAddress();
        String newIPAddr = deviceProps.getProperty("ipAddress");
        // The IP comparison ignores case. When the address changes, both the IP and the DNS name
        // move to the new value.
        boolean isIPAddrUpdate = !oldIPAddr.equalsIgnoreCase(newIPAddr);
        if (isIPAddrUpdate) {
            obj.setIpAddress(newIPAddr);
            obj.setDnsName(newIPAddr);
        }
        // Removing displayName keeps setProperties from overriding the name just decided by the
        // DISPLAYNAME setting above.
        deviceProps.remove("displayName");
        obj.setProperties(deviceProps);

        boolean status = topoAPI.updateObject(obj);
        if (!status) {
            OpManagerLogger.WIRELESS_ERR.log("MerakiTopoUtil.rediscoverMerakiDevice :: Failed to update Meraki Device managedobject for  " + obj.getName(), 1);
            return false;
        }
        // Only after a successful save with a changed IP are the polled data moved from the
        // previous DNS name to the new address. An audit entry also records the old and new IP.
        if (isIPAddrUpdate) {
            DevicePoller.updatePolledData(deviceMOName, prevDNSName, newIPAddr);
            Properties auditProps = new Properties();
            HashMap auditOperations = OpManagerServerUtil.auditOperations;
            auditProps.put("USERNAME", "Meraki System");
            auditProps.put("CLIENTADDRESS", InetAddress.getLocalHost().getCanonicalHostName());
            auditProps.put("OPERATIONID", auditOperations.get("webclient.device.audit.ipaddress.success") + "");
            auditProps.put("DESCRIPTION", MessageFormat.format(NmsUtil.GetString("webclient.device.audit.ipaddress.success"), oldIPAddr, newIPAddr));

            auditProps.put("LEVEL", 3);
            auditProps.setProperty("MOID", String.valueOf(obj.getMoID()));
            auditProps.put("TIME", System.currentTimeMillis() + "");
            AuditUtil.getInstance().auditEntry(auditProps);
        }
        OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.rediscoverMerakiDevice :: Updated Meraki Device details -> " + merakiDevice.toString(), 1);
        // Same per-model branching as in addOpmObjectForDevice, again with priority 1 requests,
        // but driven by the refreshed model and details.
        if (!merakiDevice.getModel().startsWith("MR") && !merakiDevice.getModel().startsWith("CW")) {
            if (merakiDevice.getModel().startsWith("MS")) {
                startPortDiscovery(deviceMOName, merakiDevice.getSerialNumber(), ctrlrProps);
                discoverClients(deviceProps, ctrlrProps, 1);
            }else if(merakiDevice.getModel().startsWith("MX")){
                discoverWarmSpareDetails(orgID, deviceProps.getProperty("NETWORKMONAME"), deviceProps.getProperty("NETWORKID"), merakiAPIKey);
                discoverMerakiUplinkDetails(deviceProps, ctrlrProps, 1);
            }
        } else {
            discoverSSIDs(deviceProps, ctrlrProps, 1);
            discoverClients(deviceProps, ctrlrProps, 1);
        }
        //updating in Google Map
        Long userId = APIUtil.getInstance().getUserId();
        MapSymbol msymbol = new MapSymbol(deviceMOName);
        msymbol.setLatitude(merakiDevice.getLattitude());
        msymbol.setLongitude(merakiDevice.getLongitude());
        msymbol.setObjName(deviceMOName);
        msymbol.setLabel(obj.getDisplayName());
        msymbol.setStatus(obj.getStatus());

        MapSessionBean bean = MapFE.getMapSession();
        if (bean.updateSymbol(userId.toString(), "Google_Map.netmap", msymbol.getProperties())) {
            OpManagerLogger.WIRELESS_OUT.log("MerakiDiscoveryDBUtil.rediscoverMerakiDevice :: Device : " + deviceMOName + " details updated in Google Map", 4);
        } else {
            OpManagerLogger.WIRELESS_OUT.log("MerakiDiscoveryDBUtil.rediscoverMerakiDevice :: Device : " + deviceMOName + " failed to update in Google Map", 4);
        }
        return true;
    }

    /**
     * Applies a changed display name or IP, as given in the properties, to a device object. It
     * checks the object out and saves it. On a saved IP change it moves polled data and writes an
     * audit entry. The finally block unlocks the object.
     */
    public void updateMerakiDevice(MerakiDevice merakiDevice, Properties merakiDeviceProps) {
        OpManagerObject opmObj = null;
        try{
            String deviceMOName = merakiDeviceProps.getProperty("deviceMOName");
            String oldIPAddr = merakiDeviceProps.getProperty("oldIPAddr");
            String oldDispName = merakiDeviceProps.getProperty("oldDispName");
            String newIPAddr = merakiDeviceProps.getProperty("newIPAddr");
            String newDispName = merakiDevice.getDisplayName();
            String dispName = MODBUtil.getInstance().getDisplayName(deviceMOName);
            // The display name stored for the object wins over the one passed in. Only when none
            // is stored does oldDispName come from the properties.
            oldDispName = dispName != null ? dispName : oldDispName;
            // A name change counts only when the DISPLAYNAME setting is true and the names differ
            // ignoring case. For example "AP-1" and "ap-1" are not a change. With neither a name
            // nor an IP change, the method returns before locking anything.
            boolean isDispNameUpdate = Boolean.valueOf(DiscoveryUtil.rediscProps.getProperty("DISPLAYNAME")) && !oldDispName.equalsIgnoreCase(newDispName);
            boolean isIPAddrUpdate = !oldIPAddr.equalsIgnoreCase(newIPAddr);
            if (!(isDispNameUpdate || isIPAddrUpdate)) {
                OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.updateMerakiDevice :: No change in Display Name or IP Address for " + deviceMOName + " with IP :: " + newIPAddr + " & Display Name :: " + newDispName, 4);
                return;
            }
            // Checking out locks the object. The finally block always calls unlock, with any error
            // from it, including on a null object, swallowed.
            opmObj = (OpManagerObject) topoAPI.checkOut(deviceMOName);
            if (opmObj == null) {
                OpManagerLogger.WIRELESS_ERR.log("MerakiTopoUtil.updateMerakiDevice :: Unable to get OPM Object for " + deviceMOName, 1);
                return;
            }
            String prevDNSName = opmObj.getDnsName();

            if (isDispNameUpdate) {
                opmObj.setDisplayName(newDispName);
                OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.updateMerakiDevice :: Display Name of " + deviceMOName + " will be updated from " + oldDispName + " to " + newDispName, 4);
            }
            if (isIPAddrUpdate) {
                opmObj.setIpAddress(newIPAddr);
                opmObj.setDnsName(newIPAddr);
                OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.updateMerakiDevice :: IP Address of " + deviceMOName + " will be updated from " + oldIPAddr + " to " + newIPAddr, 4);
            }
            boolean status = topoAPI.updateObject(opmObj);
            if (!status) {
                OpManagerLogger.WIRELESS_ERR.log("MerakiTopoUtil.updateMerakiDevice :: Failed to update Meraki Device :: " + deviceMOName, 1);
                return;
            }
            if (isIPAddrUpdate) {
                DevicePoller.updatePolledData(deviceMOName, prevDNSName, newIPAddr);
                Properties auditProps = new Properties();
                HashMap auditOperations = OpManagerServerUtil.auditOperations;
                auditProps.put("USERNAME", "Meraki System");
                auditProps.put("CLIENTADDRESS", InetAddress.getLocalHost().getCanonicalHostName());
                auditProps.put("OPERATIONID", auditOperations.get("webclient.device.audit.ipaddress.success") + "");
                auditProps.put("DESCRIPTION", MessageFormat.format(NmsUtil.GetString("webclient.device.audit.ipaddress.success"), oldIPAddr, newIPAddr));

                auditProps.put("LEVEL", 3);
                auditProps.setProperty("MOID", String.valueOf(opmObj.getMoID()));
                auditProps.put("TIME", System.currentTimeMillis() + "");
                AuditUtil.getInstance().auditEntry(auditProps);
            }
            OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.updateMerakiDevice :: IP Address of " + deviceMOName + " is updated from " + oldIPAddr + " to " + newIPAddr + " & Display Name from " + oldDispName + " to " + newDispName, 1);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                topoAPI.unlock(opmObj);
            } catch(Exception e) {
                // do nothing
            }
        }
    }

    // schedule discovery of meraki controller
    public void scheduleMerakiControllerDiscovery() {
        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Passing null criteria reads all controller rows. Each one is
                        // rediscovered in turn on the scheduler thread.
                        DataObject dObj = DataAccess.get("MerakiControllerDetails", (Criteria) null);
                        Iterator<Row> itr = dObj.getRows("MerakiControllerDetails");
                        while(itr.hasNext()) {
                            Row ctrlrRow = itr.next();
                            try {
                                String ctrlrname = (String) ctrlrRow.get("NAME");
                                OpManagerObject obj = (OpManagerObject) topoAPI.getByName(ctrlrname);
                                OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil :: scheduleMerakiControllerDiscovery : Schedule Discovery has been initiated for "+ctrlrname, 1);
                                // A failure for one controller is caught inside the loop, so later
                                // controllers are still handled in this run.
                                rediscoverMerakiController(obj); 
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil :: Meraki discovery schedule inteval - "+DiscoveryUtil.merakiSchedulerInterval + " hour(s)", 1);
            if (DiscoveryUtil.merakiSchedulerInterval > 0) {
                // The interval is in hours and is raised to at least 3: a setting of 1 or 2
                // becomes 3, while 5 stays 5. A value of 0 or less schedules nothing. The first
                // run starts one hour after scheduling.
                int schInterval = (DiscoveryUtil.merakiSchedulerInterval < 3) ? 3 : DiscoveryUtil.merakiSchedulerInterval;
                schExeService.scheduleAtFixedRate(runnable, 1, schInterval, TimeUnit.HOURS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // starts network discovery
    public void initiateMerakiNetworkDiscovery(MerakiController ctrlrObj, String merakiAPIKey, int priority) {
        try {
            // A null controller is ignored quietly, which covers callers that could not obtain a
            // typed controller object.
            if (ctrlrObj == null) {
                return;
            }
            Map<String, String> urlBlockParams = new HashMap<>();
            urlBlockParams.put("orgId", ctrlrObj.getControllerOrgID());
            MerakiAPIObject networkDiscAPIObject = new MerakiAPIObject(MerakiAPINames.FETCH_ORG_NETWORK, merakiAPIKey, urlBlockParams);
            Map<String, Object> additionalData = new HashMap<>();
            // The controller object, org ID and key are carried with the request under
            // "ctrlrOPMObj", "controllerID" and "merakiAPIKey". These are the same keys that
            // initiateMerakiDeviceDiscovery, initiateMerakiSSIDDiscovery and the other initiate
            // methods read back.
            additionalData.put("ctrlrOPMObj", ctrlrObj);
            additionalData.put("controllerID", ctrlrObj.getControllerOrgID());
            additionalData.put("merakiAPIKey", merakiAPIKey);
            MerakiAPIExecutorQueue.getInstance().executeAPI(networkDiscAPIObject, 1, additionalData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean createAndSaveNetworkMO(OpManagerObject controllerMO, String networkMOName, MerakiNetwork networkObject) {
        ManagedObject networkMO = new ManagedObject();
        networkMO.setName(networkMOName);
        networkMO.setDisplayName(networkObject.getNetworkName());
        networkMO.setClassname("MerakiCtrlrNetworkDetails");
        Properties moProps = new Properties();
        moProps.setProperty("tester", "usertest");
        moProps.setProperty("uClass", "com.adventnet.me.opmanager.statuspoll.OpManagerStatusPoller");
        moProps.setProperty("type", "MerakiNetwork");
        networkMO.setProperties(moProps);
        
        try {
            // A MOID must be obtained before the topology add. The network details row is written
            // only after the add succeeds, so a failed add leaves no row behind.
            Long moid = MODBUtil.getInstance().addMODetails(networkMO);
            if (moid == null) {
                OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.createAndSaveNetworkMO :: Not able to generate MOID for : " + networkMO.getName() + ", for Meraki Controller "+controllerMO.getName(), 1);
                return false;
            }
            networkMO.setMoID(moid);
            TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            if (topoAPI.addObject(networkMO)) {
                MerakiDiscoveryDBUtil.getInstance().addOrUpdateNetworkDetails(controllerMO, networkMO, networkObject);
                return true;
            } else {
                OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.createAndSaveNetworkMO :: Meraki Network MO not saved : " + networkMO.getName() + ", for Meraki Controller "+controllerMO.getName(), 1);
                return false;
            }
        } catch(Exception e) {
            OpManagerLogger.WIRELESS_ERR.fail("MerakiTopoUtil.createAndSaveNetworkMO :: Exception while saving wireless managedobject for  " + controllerMO.getName() + ". wireless managed object :" + networkObject, e);
            e.printStackTrace();
        }
        return false;
    }

    public String getNetworkMOName(String networkID) {
        // Builds the network object name from the lower-cased network ID. For example, "N_AbC"
        // gives "meraki-network-id-n_abc".
        return "meraki-network-id-"+networkID.toLowerCase();
    }

    public void initiateMerakiRogueSSIDDiscovery(Map<String, Object> additionalData, List<MerakiNetwork> networkList) {
        try {
            MerakiController ctrlrObj = (MerakiController) additionalData.get("ctrlrOPMObj");
            String merakiAPIKey = (String) additionalData.get("merakiAPIKey");
            Map<String, String> networkIDVsMoName = (Map<String, String>) additionalData.get("networkIDVsMoName");
            String rogueSizeStr = NmsUtil.getParameter("MERAKIROGUELIMIT");
            // The MERAKIROGUELIMIT parameter caps rogue SSIDs stored across all networks in one
            // pass, defaulting to 10000. It must parse as an integer, or the catch ends the whole
            // pass.
            int rogueSize = rogueSizeStr == null ? 10000 : Integer.parseInt(rogueSizeStr);
            for(MerakiNetwork networkObject : networkList) {
                String networkId = networkObject.getNetworkID();
                String networkMOName = networkIDVsMoName.get(networkId);
                Map<String, String> urlBlockParams = new HashMap<>();
                urlBlockParams.put("networkId", networkId);
                Map<String, Object> requestParams = new HashMap<>();
                requestParams.put("timespan", "21600"); // last 6 hours data
                MerakiAPIObject rogueSSIDAPI = new MerakiAPIObject(MerakiAPINames.FETCH_NETWORK_ROGUE_SSIDS, merakiAPIKey, urlBlockParams, requestParams);
                // Each network's rogue list is fetched at priority 2 and processed before the next
                // network. The shared additionalData travels with every request.
                Map<String, Object> response = MerakiAPIExecutorQueue.getInstance().executeAPI(rogueSSIDAPI, 2, additionalData);
                List<MerakiNetworkRogueSSID> rogueSSIDList = MerakiNetworkRogueSSID.parseResonse(response);
                // Example with a limit of 10000: a first network with 6000 rogues stores all and
                // leaves 4000. A second with 5000 stores its first 4000 and leaves 0. Every later
                // network that reports any rogues then has its stored rogue rows deleted. With the
                // limit exhausted, an empty list still takes the first branch, since 0 >= 0.
                if(rogueSize >= rogueSSIDList.size()) {
                    MerakiDiscoveryDBUtil.getInstance().addRogueSSIDDetails(ctrlrObj.getName(), networkMOName, rogueSSIDList);
                    rogueSize -= rogueSSIDList.size();
                } else if(rogueSSIDList.size() > rogueSize && rogueSize != 0) {
                    MerakiDiscoveryDBUtil.getInstance().addRogueSSIDDetails(ctrlrObj.getName(), networkMOName, rogueSSIDList.subList(0, rogueSize));
                    rogueSize = 0;
                } else if(rogueSize <= 0) {
                    MerakiDiscoveryDBUtil.getInstance().deleteBasedOnCriteria(new Criteria(new Column("MerakiCtrlrNWRogueSSID", "NETWORKMONAME"), networkMOName, 0)); // Deleting Rogue SSID 
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initiateMerakiDeviceDiscovery(Map<String, Object> additionalData, int priority) {
        try {
            MerakiController ctrlrObj = (MerakiController) additionalData.get("ctrlrOPMObj");
            String merakiAPIKey = (String) additionalData.get("merakiAPIKey");
            // The network ID must already be in the additional data. The request is queued at
            // priority 1, and the "priority" argument is not used.
            String networkId = (String) additionalData.get("networkId");
            Map<String, String> urlBlockParams = new HashMap<>();
            urlBlockParams.put("networkId", networkId);
            MerakiAPIObject fetchNetworkDevices = new MerakiAPIObject(MerakiAPINames.FETCH_NETWORK_DEVICES, merakiAPIKey, urlBlockParams);
            MerakiAPIExecutorQueue.getInstance().executeAPI(fetchNetworkDevices, 1, additionalData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void initiateMerakiTopologyMapDiscovery(Map<String, Object> additionalData, int priority) {
        try {
            MerakiController ctrlrObj = (MerakiController) additionalData.get("ctrlrOPMObj");
            String merakiAPIKey = (String) additionalData.get("merakiAPIKey");
            String networkId = (String) additionalData.get("networkId");
            Map<String, String> urlBlockParams = new HashMap<>();
            urlBlockParams.put("networkId", networkId);
            MerakiAPIObject fetchNetworkTopology = new MerakiAPIObject(MerakiAPINames.FETCH_NETWORK_TOPOLOGY, merakiAPIKey, urlBlockParams);
            MerakiAPIExecutorQueue.getInstance().executeAPI(fetchNetworkTopology, 1, additionalData);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one page of up to 500 SSIDs for a single network through the organization-wide
     * endpoint. A null startingAfter asks for the first page, and a cursor value asks for the page
     * after it.
     */
    public void initiateMerakiSSIDDiscovery(Map<String, Object> additionalData, int priority, String startingAfter) {
        try {
            MerakiController ctrlrObj = (MerakiController) additionalData.get("ctrlrOPMObj");
            String networkId = (String) additionalData.get("networkId");
            String merakiAPIKey = (String) additionalData.get("merakiAPIKey");
            String ctrlrId = ctrlrObj.getControllerOrgID();
            Map<String, String> urlBlockParams = new HashMap<>();
            urlBlockParams.put("orgId", ctrlrId);
            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("perPage", 500);
            requestParams.put("networkIds[]", networkId);
            // Passing false for hideDisabled asks for disabled SSIDs as well.
            requestParams.put("hideDisabled", false);
            if(startingAfter != null) {
                requestParams.put("startingAfter", startingAfter);
            }
            MerakiAPIObject fetchMerakiSSIDs = new MerakiAPIObject(MerakiAPINames.FETCH_ORG_SSID, merakiAPIKey, urlBlockParams, requestParams);
            MerakiAPIExecutorQueue.getInstance().executeAPI(fetchMerakiSSIDs, 1, additionalData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    

    // Calls Fetch Meraki MR SSID API to fetch SSID details
    public Properties discoverSSIDs(Properties deviceDetails, Properties ctrlrProps, int priority) {
        Properties returnProps = new Properties();
        try {
            String deviceModel = deviceDetails.getProperty("MODEL");
            String controllerAPIKey = ctrlrProps.getProperty("merakiAPIKey");
            String controllerID = ctrlrProps.getProperty("controllerID");
            //To run this method only for meraki MR/CW Access points
            if (deviceModel.startsWith("MR") || deviceModel.startsWith("CW")) {
                String serialNumber = deviceDetails.getProperty("SERIALNUMBER");
                String deviceMOName = deviceDetails.getProperty("DEVICEMONAME");
                OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil :: Meraki SSID discovery has been initiated for  "+ serialNumber, 1);
                Map<String, String> urlBlockParams = new HashMap<>();
                urlBlockParams.put("serialNumber", serialNumber);
                MerakiAPIObject mrSSIDAPI = new MerakiAPIObject(MerakiAPINames.FETCH_MR_SSID, controllerAPIKey, urlBlockParams);
                Map<String, Object> additionalData = new HashMap<>();
                additionalData.put("deviceMOName", deviceMOName);
                additionalData.put("controllerID", controllerID);
                Map<String, Object> response = MerakiAPIExecutorQueue.getInstance().executeAPI(mrSSIDAPI, priority, additionalData);
                // At priority 1 the request is only queued and an empty result is returned. At
                // other priorities, an error response yields an "error" entry. Otherwise the
                // parsed SSIDs are saved for the device.
                if (priority != 1) {
                    if (response.get(MerakiAPINames.FETCH_MR_SSID.name()) instanceof MerakiAPIErrorResponse) {
                        MerakiAPIErrorResponse errorResponse = (MerakiAPIErrorResponse) response.get(MerakiAPINames.FETCH_MR_SSID.name());
                        OpManagerLogger.WIRELESS_ERR.log("MerakiTopoUtil.discoverSSIDs : " + serialNumber + " Fetch Meraki MR SSIDs. Error: " + errorResponse.getErrorMessage(), 1);
                        returnProps.put("error", errorResponse.getErrorMessage());
                        return returnProps;
                    }

                    List<MerakiMRSSID> ssidDetails = MerakiMRSSID.parseResonse(response);
                    MerakiDiscoveryDBUtil.getInstance().addSSIDDetails(deviceMOName, ssidDetails); //To save SSID details in database
                }
            }
            return returnProps;
        } catch(Exception e) {
            returnProps.put("error", "Internal Error");
            e.printStackTrace();
        }
        return returnProps;
    }

    /**
     * Returns true for a device never recorded, or when more than maxTimeDiff milliseconds have
     * passed. For example, a device recorded 200000 ms ago with a limit of 300000 gives false. Any
     * exception also gives false.
     */
    public boolean isMRClientDiscoveryTimeExceeded(String deviceName, Long maxTimeDiff) {
        try {
            if (!deviceVsClientDiscoveredTime.containsKey(deviceName)) {
                return true;
            }

            Long discoveredTime = deviceVsClientDiscoveredTime.get(deviceName);
            if (System.currentTimeMillis() - discoveredTime <= maxTimeDiff) {
                return false;
            }
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Calls Fetch Meraki Device Clients API to fetch Clients details
    public Properties discoverClients(String deviceName) {
        try {
            // Device details come from MerakiAPIUtil by name and select the controller's API key.
            // The request runs at priority 2 so the result is processed before returning. null is
            // returned only when an exception escapes.
            Properties props = MerakiAPIUtil.getInstance().getMerakiDeviceDetails(deviceName);
            Properties ctrlrProps = MerakiDiscoveryDBUtil.getInstance().getControllerDetailsWithAPIKey(props.getProperty("CONTROLLERMONAME"));
            return discoverClients(props, ctrlrProps, 2);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Calls Fetch Meraki Device Clients API to fetch Clients details
    public Properties discoverClients(Properties deviceDetails, Properties ctrlrProps, int priority) {
        return discoverClients(deviceDetails, ctrlrProps, priority, false);
    }

    // Calls Fetch Meraki Device Clients API to fetch Clients details
    public Properties discoverClients(Properties deviceDetails, Properties ctrlrProps, int priority, boolean fetchOnlySNR) {
        Properties returnProps = new Properties();
        try {
            String controllerAPIKey = ctrlrProps.getProperty("merakiAPIKey");
            String networkId = deviceDetails.getProperty("NETWORKID");
            String serialNumber = deviceDetails.getProperty("SERIALNUMBER");
            String deviceModel = deviceDetails.getProperty("MODEL");
            String deviceMOName = deviceDetails.getProperty("DEVICEMONAME");

            // additionalData is the shared contract for the client flow. processClientResponse,
            // fetchSNRForClient and discoverAndUpdateSNR all read these keys, so renaming one
            // breaks them.
            Map<String, Object> additionalData = new HashMap<>();
            additionalData.put("controllerID", ctrlrProps.getProperty("controllerID"));
            additionalData.put("deviceModel", deviceModel);
            additionalData.put("serialNumber", serialNumber);
            additionalData.put("deviceMOName", deviceMOName);
            additionalData.put("networkId", networkId);
            additionalData.put("merakiAPIKey", controllerAPIKey);
            
            // The SNR-only path refreshes signal values for clients already stored. It always uses
            // priority 2 and ignores the priority passed in.
            if (fetchOnlySNR) { // to fetch SNR only
                OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil :: Meraki Clients - Signal Strength discovery has been initiated for  "+ serialNumber, 1);
                return discoverAndUpdateSNR(additionalData, 2);
            }
            OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil :: Meraki Clients discovery has been initiated for  "+ serialNumber, 1);
            Map<String, String> urlBlockParams = new HashMap<>();
            urlBlockParams.put("serialNumber", serialNumber);
            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("timespan", "300"); // last 5 minute data
            MerakiAPIObject devClientAPI = new MerakiAPIObject(MerakiAPINames.FETCH_DEVICE_CONNECTED_CLIENTS, controllerAPIKey, urlBlockParams, requestParams);

            Map<String, Object> response = MerakiAPIExecutorQueue.getInstance().executeAPI(devClientAPI, priority, additionalData);
            // At priority 1 the response is not inspected here, and an empty result is returned
            // right after queueing.
            if (priority == 1) {
                return returnProps;
            }

            if (response.get(MerakiAPINames.FETCH_DEVICE_CONNECTED_CLIENTS.name()) instanceof MerakiAPIErrorResponse) {
                MerakiAPIErrorResponse errorResponse = (MerakiAPIErrorResponse) response.get(MerakiAPINames.FETCH_DEVICE_CONNECTED_CLIENTS.name());
                OpManagerLogger.WIRELESS_ERR.log("MerakiTopoUtil.discoverClients : " + serialNumber + " Fetch Meraki MR Clients. Error: " + errorResponse.getErrorMessage(), 1);
                returnProps.put("error", errorResponse.getErrorMessage());
                return returnProps;
            }

            // Only a non-error response at priority 2 reaches this point, where it is parsed and
            // stored the same way as at priority 1.
            processClientResponse(response, additionalData, priority);
        } catch(Exception e) {
            returnProps.put("error", "Internal Error");
            e.printStackTrace();
        }
        return returnProps;
    }

    public void processClientResponse(Map<String, Object> response, Map<String, Object> additionalData, int priority) {
        try {
            String deviceModel = (String) additionalData.get("deviceModel");
            String serialNumber = (String) additionalData.get("serialNumber");
            String deviceMOName = (String) additionalData.get("deviceMOName");
            String networkId = (String) additionalData.get("networkId");
            List<MerakiDeviceClients> clientList = MerakiDeviceClients.parseResonse(response);
            // MS switches store the client list as wired topology details. MR and CW access points
            // go through per-client detail lookups. Other models are parsed but not stored.
            if(deviceModel.startsWith("MS")){
                //discovery for devices that have MS (Meraki switch) category
                OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil :: Meraki MS Clients discovery has been initiated for  "+ serialNumber, 1);
                MerakiDiscoveryDBUtil.getInstance().addWiredTopoDetails(deviceMOName, networkId, clientList);
            }else if (deviceModel.startsWith("MR") || deviceModel.startsWith("CW")) {
                if (clientList != null && !clientList.isEmpty()) {
                    // The discovery time is recorded only when clients were found. An empty result
                    // leaves the previous time, so isMRClientDiscoveryTimeExceeded keeps measuring
                    // from the last non-empty discovery.
                    deviceVsClientDiscoveredTime.put(deviceMOName, System.currentTimeMillis());
                    OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil :: Meraki MR Clients discovery has been initiated for  "+ serialNumber, 1);
                    if(priority == 1) {
                        // At priority 1 the old client rows are cleared before the per-client
                        // requests are queued. At priority 2 they are instead replaced by the
                        // addMRWirelessClients call after the loop.
                        deleteBasedOnCriteria(new Criteria(new Column("MerakiWirelessClients", "CONNECTEDDEVICEMONAME"), deviceMOName, 0)); // delete previous client details from db
                    }
                    List<MerakiDeviceClients> finalClientList = new ArrayList<>(); 
                    for (int i = 0; i < clientList.size(); i++) {
                        MerakiDeviceClients clientDetails = clientList.get(i);
                        Map<String, String> urlBlockParams = new HashMap<>();
                        urlBlockParams.put("networkId", networkId);
                        urlBlockParams.put("clientId", clientDetails.getClientID());
                        MerakiAPIObject clientDetailsAPI = new MerakiAPIObject(MerakiAPINames.FETCH_CLIENT_DETAILS, (String) additionalData.get("merakiAPIKey"), urlBlockParams);
                        // Each client gets its own copy of the shared data with "clientDetails"
                        // added, so one request never sees another client's entry.
                        Map<String, Object> additionalData_temp = new HashMap<>(additionalData);
                        additionalData_temp.put("clientDetails", clientDetails);
                        // calling fetch client details for each client
                        response = MerakiAPIExecutorQueue.getInstance().executeAPI(clientDetailsAPI, priority, additionalData_temp);
                        if (priority == 1) {
                            continue;
                        }
                        List<MerakiDeviceClients> wirelessClients = MerakiDeviceClients.parseResonse(response);
                        if (wirelessClients != null && !wirelessClients.isEmpty()) {
                            MerakiDeviceClients client = wirelessClients.get(0);
                            // The detail response lacks the traffic counters, so the sent and
                            // received kilobytes are copied from the summary entry of the same
                            // client.
                            client.setTxKiloBytes(clientDetails.getTxKiloBytes());
                            client.setRxKiloBytes(clientDetails.getRxKiloBytes());
                            // Signal values are attached only when present. A null or empty result
                            // keeps the client without SNR or RSSI, but it is still saved.
                            Properties signalStrength = fetchSNRForClient(client.getClientID(), additionalData, priority);
                            if (signalStrength != null && !signalStrength.isEmpty()) {
                                if (signalStrength.containsKey("snr")) {
                                    client.setSNR((Long) signalStrength.get("snr"));
                                }
                                if (signalStrength.containsKey("rssi")) {
                                    client.setRSSI((Long) signalStrength.get("rssi"));
                                }
                            }
                            finalClientList.add(client);
                        }
                    }
                    // Only priority 2 has collected finalClientList. At priority 1 it stays empty,
                    // and nothing is written here.
                    if(priority == 2) {
                        MerakiDiscoveryDBUtil.getInstance().addMRWirelessClients(deviceMOName, finalClientList); //adding client dtails in db 
                    }
                } else {
                    // deleting the previous client details from db
                    OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil :: Meraki MR Clients were empty for  "+ deviceMOName, 1);
                    // No clients in the last window means the stored clients for this access point
                    // are removed, so the database shows none connected.
                    deleteBasedOnCriteria(new Criteria(new Column("MerakiWirelessClients", "CONNECTEDDEVICEMONAME"), deviceMOName, 0));
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public Properties discoverAndUpdateSNR(Map<String, Object> additionalData, int priority) {
        Properties returnProps = new Properties();
        try {
            String deviceMOName = (String) additionalData.get("deviceMOName");
            DataObject dObj = DataAccess.get("MerakiWirelessClients", 
                    new Criteria(new Column("MerakiWirelessClients", "CONNECTEDDEVICEMONAME"), deviceMOName, 0));
            // The time is recorded before the rows are read, so even a device with no stored
            // clients counts as freshly discovered.
            deviceVsClientDiscoveredTime.put(deviceMOName, System.currentTimeMillis());
            Iterator<Row> itr = dObj.getRows("MerakiWirelessClients");
            while (itr.hasNext()) {
                Row row = itr.next();
                // One signal-strength request is made per stored client. A row is marked changed
                // only when a value came back, and the whole data object is saved once at the end.
                Properties signalStrength = fetchSNRForClient((String) row.get("CLIENTID"), additionalData, priority);
                if (signalStrength != null && !signalStrength.isEmpty()) {
                    if (signalStrength.containsKey("snr")) {
                        row.set("SNR", (Long) signalStrength.get("snr"));
                    }
                    if (signalStrength.containsKey("rssi")) {
                        row.set("AVGRSSI", (Long) signalStrength.get("rssi"));
                    }
                    dObj.updateRow(row);
                }
            }
            MerakiDiscoveryDBUtil.getInstance().updateDataObject(dObj);
        } catch(Exception e) {
            returnProps.put("error", "Internal Error");
            e.printStackTrace();
        }
        return returnProps;
    }

    public Properties fetchSNRForClient(String clientID, Map<String, Object> additionalData, int priority) {
        try {
            Map<String, String> urlBlockParams = new HashMap<>();
            urlBlockParams.put("networkId", (String) additionalData.get("networkId"));
            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("clientId", clientID);
            // Both timespan and resolution are 300 seconds. At priority 1 the method returns null
            // without reading the response, and at priority 2 it returns the parsed signal values,
            // which may carry "snr", "rssi" or neither.
            requestParams.put("timespan", "300");
            requestParams.put("resolution", "300");
            MerakiAPIObject clientSignalStrength = new MerakiAPIObject(MerakiAPINames.FETCH_AP_SIGNALSTRENGTH, (String) additionalData.get("merakiAPIKey"), urlBlockParams, requestParams);
            Map<String, Object> response = MerakiAPIExecutorQueue.getInstance().executeAPI(clientSignalStrength, priority, additionalData);
            if (priority == 1) {
                return null;
            }
            return MerakiDeviceClients.parseAndGetSignalStrength(response);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Calls Meraki MX Warm Spare API to fetch warm spare details
    public void discoverWarmSpareDetails(String controllerID, String networkMOName, String networkID,String controllerAPIKey) {
        try {
            Map<String, String> urlBlockParams = new HashMap<>();
            urlBlockParams.put("networkId", networkID);
            //calls Fetch MX Warmspare details API
            MerakiAPIObject fetchMXSpareDetails = new MerakiAPIObject(MerakiAPINames.FETCH_MX_WARMSPARE, controllerAPIKey, urlBlockParams);
            OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil :: Meraki MX Warm Spare discovery has been initiated for  "+ networkID, 1);
            Map<String, Object> additionalData = new HashMap<>();
            additionalData.put("networkMoName", networkMOName);
            additionalData.put("networkId", networkID);
            additionalData.put("controllerID", controllerID);
            MerakiAPIExecutorQueue.getInstance().executeAPI(fetchMXSpareDetails, 1, additionalData);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one page of up to 5000 clients with status Online for a network, at priority 1.
     * Paging uses the startingAfter cursor in the same way as initiateMerakiSSIDDiscovery.
     */
    public void initiateMerakiNetworkClientDiscovery(Map<String, Object> additionalData, int priority, String startingAfter) {
        try {
            MerakiController ctrlrObj = (MerakiController) additionalData.get("ctrlrOPMObj");
            String networkId = (String) additionalData.get("networkId");
            String merakiAPIKey = (String) additionalData.get("merakiAPIKey");
            String ctrlrId = ctrlrObj.getControllerOrgID();
            Map<String, String> urlBlockParams = new HashMap<>();
            urlBlockParams.put("networkId", networkId);
            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("perPage", 5000);
            requestParams.put("statuses[]", "Online");
            if(startingAfter != null) {
                requestParams.put("startingAfter", startingAfter);
            }
            OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil :: initiateMerakiNetworkClientDiscovery :: Initiated Meraki Network Client discovery for " + networkId, 1);
            //calls Fetch Meraki Network Clients API
            MerakiAPIObject fetchNetworkClients = new MerakiAPIObject(MerakiAPINames.FETCH_NETWORK_CLIENTS, merakiAPIKey, urlBlockParams, requestParams);
            MerakiAPIExecutorQueue.getInstance().executeAPI(fetchNetworkClients, 1, additionalData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Packs device and controller details into the key set that the map-based overload reads.
     * Leaving out "networkId" here means the request is filtered by serial number.
     */
    public void discoverMerakiUplinkDetails(Properties deviceDetails, Properties ctrlrProps, int priority) {
        Map<String, Object> additionalData = new HashMap<>();
        additionalData.put("serialNumber", deviceDetails.getProperty("SERIALNUMBER"));
        additionalData.put("deviceMOName", deviceDetails.getProperty("DEVICEMONAME"));
        additionalData.put("controllerID", ctrlrProps.getProperty("controllerID"));
        additionalData.put("controllerMoName", ctrlrProps.getProperty("controllerMoName"));
        additionalData.put("merakiAPIKey", ctrlrProps.getProperty("merakiAPIKey"));
        discoverMerakiUplinkDetails(additionalData, priority);
    }
    
    //Calls Fetching Meraki Organization Device Uplink Status API
    public void discoverMerakiUplinkDetails(Map<String, Object> additionalData, int priority) {
        try {
            String controllerAPIKey = (String) additionalData.get("merakiAPIKey");
            String controllerMOName = (String) additionalData.get("controllerMoName");
            String serialNumber = (String) additionalData.get("serialNumber");
            String controllerOrgID = (String) additionalData.get("controllerID");
            String networkId = (String) additionalData.get("networkId");
            Map<String, String> urlBlockParams = new HashMap<>();
            urlBlockParams.put("orgId", controllerOrgID);
            Map<String, Object> requestParams = new HashMap<>();
            // The serial filter wins over the network filter. With neither, the uplink status
            // request covers the whole organization.
            if (serialNumber != null) {
                requestParams.put("serials[]", serialNumber);
            } else if (networkId != null) {
                requestParams.put("networkIds[]", networkId);
            }
            MerakiAPIObject fetchMerakiUplinks = new MerakiAPIObject(MerakiAPINames.FETCH_MX_UPLINK_STATUS, controllerAPIKey, urlBlockParams, requestParams);
            OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil :: Meraki uplink discovery has been initiated for  "+ controllerMOName + " with request param as "+requestParams, 1);
            Map<String, Object> uplinkResponse = MerakiAPIExecutorQueue.getInstance().executeAPI(fetchMerakiUplinks, priority, additionalData);
             //Check priority
            if(priority==2) {
                processMerakiUplinkResponse(uplinkResponse,additionalData); //Process the uplink response
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    //To process the response retrieved from the Fetching Meraki Organization Device Uplink Status API
    public void processMerakiUplinkResponse(Map<String, Object> uplinkResponse, Map<String, Object> additionalData) {
        try {
            String controllerMOName = (String) additionalData.get("controllerMoName");
            String serialNumber = (String) additionalData.get("serialNumber");
            String deviceMOName = (String) additionalData.get("deviceMOName");
            DataObject mxObj = new WritableDataObject();
            boolean useDevMoNameInDO = false;
            // Without a device name, the response can cover many devices. The MX devices of the
            // controller are loaded so that each serial can be turned into its object name, and
            // the pass stops if there are none.
            if(deviceMOName == null) {
                mxObj = MerakiDiscoveryDBUtil.getInstance().getMXDeviceDO(controllerMOName);
                if(mxObj.size("ManagedObject") <= 0) {
                    OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil :: Meraki uplink discovery has been stopped as no MX device were discovered for  "+ controllerMOName, 1);
                    return;
                }
                useDevMoNameInDO = true;
            }
            // Creates Map of Serial number as key and It's Corresponding uplink interface list as values.
            Map<String, List<MerakiSecurityMetrics>> uplinkMap = MerakiSecurityMetrics.parseMerakiUplinkStatus(uplinkResponse);
            if (uplinkMap == null || uplinkMap.isEmpty()) {
                OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil :: Meraki uplink Map is empty for  "+ controllerMOName + " and serial number - " + serialNumber, 1);
                return;
            }
            // An empty or missing uplink data object means the uplinks have never been created.
            // Every interface in the response is then added as a new object.
            DataObject dObj = MerakiDiscoveryDBUtil.getInstance().getDiscoveredUplinkDO(controllerMOName, serialNumber); // fetch data object of discovered uplink from database
            if (dObj == null || dObj.size("ManagedObject") <= 0) {
                // no uplink details in the database: create the uplink MOs
                for (String serial : uplinkMap.keySet()) {
                    List<MerakiSecurityMetrics> wanIntfList = uplinkMap.get(serial);
                    if (useDevMoNameInDO) {
                        // Serials with no matching device row in the MX data are skipped, so
                        // uplinks are only made for devices under monitoring.
                        Row devRow = mxObj.getRow("MerakiDeviceDetails", new Criteria(new Column("MerakiDeviceDetails", "SERIALNUMBER"), serial, 0));
                        if (devRow == null) {
                            OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil :: Save Meraki uplink discovery has been skipped for  " + serial + " as the device is not start monitored.", 1);
                            continue;
                        }
                        // The device's object name is taken from the ManagedObject row linked to
                        // its device row. deviceMOName is reassigned on each pass.
                        Row moRow = mxObj.getRow("ManagedObject", devRow); // fetch mo row from data object
                        deviceMOName = (String) moRow.get("NAME");
                    }
                    for (MerakiSecurityMetrics wanIntf : wanIntfList) {
                        addMOforUplink(deviceMOName, serial, wanIntf);
                    }
                }
            } else {
                // uplink details available in the database: update existing MOs, add missing ones
                for(String serial : uplinkMap.keySet()) {
                    if (useDevMoNameInDO) {
                        Row devRow = mxObj.getRow("MerakiDeviceDetails", new Criteria(new Column("MerakiDeviceDetails", "SERIALNUMBER"), serial, 0));
                        if (devRow == null) {
                            OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil :: Save Meraki uplink discovery has been skipped for  " + serial + " as the device is not start monitored.", 1);
                            continue;
                        }
                        Row moRow = mxObj.getRow("ManagedObject", devRow);
                        deviceMOName = (String) moRow.get("NAME");
                    }
                    Row merakiDeviceRow = dObj.getRow("MerakiDeviceDetails", new Criteria(new Column("MerakiDeviceDetails", "SERIALNUMBER"), serial, 0));
                    // Limits the existing uplink objects to those under this serial's device row,
                    // so interface names are matched per device, not across the controller.
                    DataObject moDO = dObj.getDataObject(new ArrayList(Arrays.asList(new String[]{"ManagedObject", "MerakiUplinkDetails"})), merakiDeviceRow);
                    List<MerakiSecurityMetrics> wanIntfList = uplinkMap.get(serial);
                    for (MerakiSecurityMetrics wanIntf : wanIntfList) {
                        // Existing uplinks are matched by display name against the interface name.
                        // A name not found is added as a new object.
                        Row row = moDO.getRow("ManagedObject", new Criteria(new Column("ManagedObject", "DISPLAYNAME"), wanIntf.getInterfaceName(), 0));
                        if(row == null){
                            addMOforUplink(deviceMOName, serial, wanIntf);
                        } else {
                            // Only managed uplinks are updated; unmanaged ones keep their stored
                            // values.
                            if ("true".equalsIgnoreCase((String) row.get("MANAGED"))) {
                                // Updation of uplink data.
                                String wanInfMOName = (String) row.get("NAME");
                                updateMOforUplink(wanInfMOName, wanIntf, wanIntf.getIntfStatus(), false);
                            }
                            else {
                                OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil :: Update Meraki uplink discovery has been skipped for interface - "+wanIntf.getInterfaceName()+" , "+(String)row.get("NAME")+" as it is not managed now.", 1);
                            }
                        }
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Creates one uplink object under its device. Its state and status follow the interface
     * status. On success it is registered for availability tracking, and null is returned on any
     * failure.
     */
    public MerakiUplink addMOforUplink(String deviceMOName, String serialNumber, MerakiSecurityMetrics wanIntf) {
        MerakiUplink uplinkMO = new MerakiUplink();
        uplinkMO.setClassname("MerakiUplink");
        Properties moProps = new Properties();
        moProps.setProperty("tester", "usertest");
        moProps.setProperty("uClass", "com.adventnet.me.opmanager.statuspoll.OpManagerStatusPoller");
        moProps.setProperty("type", "MerakiUplink");
        uplinkMO.setProperties(moProps);
        try {
            Long moid = MODBUtil.getInstance().addMODetails(uplinkMO);
            // The name joins the device object name and the new MOID. For example, device "mx-1"
            // with MOID 42 gives "IFWAN-mx-1-42".
            uplinkMO.setName("IFWAN-"+deviceMOName + "-" + moid);
            uplinkMO.setDisplayName(wanIntf.getInterfaceName());
            if (moid == null) {
                OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.addMOforUplink :: Not able to generate MOID for : " + wanIntf.getInterfaceName() + ", for Serial Number - "+deviceMOName, 1);
                return null;
            }
            uplinkMO.setMoID(moid);
            // Example: status "failed" gives state 2 and critical severity. "active" gives state 1
            // and clear severity. "not connected" gives state 1 and unknown severity.
            int state = getStateForUplinkInterface(wanIntf.getIntfStatus());
            uplinkMO.setState(state);
            uplinkMO.setStatus(getSeverityForUplinkState(state, wanIntf.getIntfStatus()));
            uplinkMO.setParentMOName(deviceMOName);
            uplinkMO.setParentSerialNumber(serialNumber);
            uplinkMO.setIPAddress(wanIntf.getIpAddress());
            uplinkMO.setPublicIP(wanIntf.getPublicIP());
            uplinkMO.setGatewayIP(wanIntf.getGatewayIP());
            uplinkMO.setUplinkState(wanIntf.getIntfStatus());

            TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            if (topoAPI.addObject(uplinkMO)) {
                AvailabilityHandler.getInstance().addAvailabilityElement(uplinkMO); //To handle Downtime
                return uplinkMO;
            } else {
                OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.addMOforUplink :: WAN Interface MO not saved : " + wanIntf.getInterfaceName() + ", for Serial Number " + deviceMOName, 1);
                return null;
            }
        } catch (Exception e) {
            OpManagerLogger.WIRELESS_ERR.fail("MerakiTopoUtil.addMOforUplink :: Exception while saving WAN Interface managedobject for  " + wanIntf.getInterfaceName() + ". Managed object :" + uplinkMO, e);
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Refreshes only state and status from an uplink status string, without changing addresses, by
     * passing no interface data.
     */
    public MerakiUplink updateMOforUplink(String wanIntfMOName, String uplinkState, boolean isSetManageAPI) {
        return updateMOforUplink(wanIntfMOName, null, uplinkState, isSetManageAPI);
    }
    
    public MerakiUplink updateMOforUplink(String wanIntfMOName, MerakiSecurityMetrics wanIntf, String uplinkState, boolean isSetManageAPI) {
        MerakiUplink newMO = null;
        try {
            // On the scalability path with the set-manage flag, the stored object is not locked. A
            // fresh copy gets the recomputed status from the stored state and is written by query
            // only when the status differs.
            if(CoreTopoUtil.isScalabilityEnabled && isSetManageAPI) {
                MerakiUplink oldMO = (MerakiUplink) topoAPI.getByName(wanIntfMOName);
                newMO = new MerakiUplink();
                newMO.setName(oldMO.getName());
                newMO.setProperties(oldMO.getProperties());
                
                int status = getSeverityForUplinkState(newMO.getState(), uplinkState);
                if (status != newMO.getStatus()) {
                    newMO.setStatus(status);
                    CoreTopoUtil.getInstance().updateStatusByQuery(oldMO, newMO);
                    OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.updateMOforUplink (isScalabilityEnabled) :: Status Of "+wanIntfMOName+" is updated from " + oldMO.getStatus() + " to " + status, 1);
                }
                return newMO;
            }
            try {
                // Checks the object out under the topology lock timeout. A failed checkout leaves
                // newMO null and returns null with nothing to unlock.
                newMO = (MerakiUplink) DBServer.topodb.checkOut(wanIntfMOName, DBServer.topodb.getLockTimeout());
            } catch(Exception e) {
                e.printStackTrace();
            }
            try {
                if(newMO == null) {
                    return newMO;
                }
                boolean callUpdateObject = false;
                // With interface data present, the addresses and uplink state are refreshed, which
                // alone forces a save.
                if(wanIntf != null) {
                    newMO.setIPAddress(wanIntf.getIpAddress());
                    newMO.setPublicIP(wanIntf.getPublicIP());
                    newMO.setGatewayIP(wanIntf.getGatewayIP());
                    newMO.setUplinkState(wanIntf.getIntfStatus());
                    callUpdateObject = true;
                }
                // Only states 1 and 2 are recomputed from the status, so any other stored state is
                // left alone. For example, state 1 with "failed" becomes state 2.
                if (newMO.getState() == 1 || newMO.getState() == 2) {
                    int state = getStateForUplinkInterface(uplinkState);
                    if (state != newMO.getState()) {
                        OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.updateMOforUplink :: State Of "+wanIntfMOName+" will be updated from " + newMO.getState() + " to " + state, 1);
                        newMO.setState(state);
                        callUpdateObject = true;
                    }
                } 
                
                // Status is recomputed from the possibly new state. Saving happens only when
                // something changed, and the finally block always releases the checkout lock.
                int status = getSeverityForUplinkState(newMO.getState(), uplinkState);
                if (status != newMO.getStatus()) {
                    OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.updateMOforUplink :: Status Of "+wanIntfMOName+" will be updated from " + newMO.getStatus() + " to " + status, 1);
                    newMO.setStatus(status);
                    callUpdateObject = true;
                }
                if(callUpdateObject) {
                    topoAPI.updateObject(newMO, false, true);
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            } finally {
                if (newMO != null) {
                    DBServer.topodb.unlock(newMO);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return newMO;
    }
    
    /**
     * Only "failed", ignoring case, gives state 2; every other value, including null, gives state
     * 1.
     */
    public int getStateForUplinkInterface(String status) {
        if ("failed".equalsIgnoreCase(status)) {
            return 2;
        } 
        return 1;
    }
    
    public int getSeverityForUplinkState(int state, String status) {
        // "disabled" and "not connected" take precedence: they give unknown severity even when the
        // state is 2. Otherwise "failed" or state 2 gives critical, and anything else gives clear.
        if ("disabled".equalsIgnoreCase(status) || "not connected".equalsIgnoreCase(status)) {
            return SeverityInfo.getInstance().getUnknown();
        }
        OpManagerUtil opmUtil = OpManagerUtil.getInstance();
        if ("failed".equalsIgnoreCase(status) || state == 2) {
            return opmUtil.getCriticalSeverity();
        }
        return opmUtil.getClearSeverity();
    }

    private void loadSerialNumberCache() {
        try {
            // The map is created before the query, so a database failure leaves an empty cache,
            // not a null one.
            merakiSerialNumCache = new HashMap<>();
            // Only devices with advance monitoring on are cached, keyed by serial number with the
            // device object name as the value.
            Criteria crit = new Criteria(Column.getColumn("MERAKIDEVICEDETAILS", "ADVANCEMONITORING"), "true", 0);
            DataObject dObj = DataAccess.get("MERAKIDEVICEDETAILS", crit);
            Iterator it = dObj.getRows("MERAKIDEVICEDETAILS");
            while(it.hasNext()) {
                Row respRow = (Row) it.next();
                merakiSerialNumCache.put(respRow.getString("SERIALNUMBER"), respRow.getString("DEVICEMONAME"));
            }

        } catch (DataAccessException e) {
            OpManagerLogger.WIRELESS_OUT.fail("Exception Occurred while fetching moName for SerialNumber :", e);
        }
    }

    /**
     * Returns null for a serial number not under advance monitoring or not yet cached.
     */
    public String getMoNameBySerialNum(String serialNum) {
        return merakiSerialNumCache.get(serialNum);
    }
}
