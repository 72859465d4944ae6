/*
 * Keeps one process-wide cache of device records, filled from the database when the instance is
 * first created and then kept current through add, remove and update calls. Each record is stored
 * in the shared cache region "DeviceCache" keyed by MOID. A separate synchronized map turns device
 * names into MOIDs, so name lookups go from name to MOID to record, and both structures have to be
 * changed together. Interface, threshold and last-value operations first find the owning device
 * through its parent node name and then hand the work to that record. For HA pairs, removing or
 * updating one member also clears or refreshes the HA details held by its partner.
 */
package com.me.opmanager.server.cache;

import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.AvailabilityUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.SnmpInterface;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DeviceCacheHandler {

    /**
     * Declared volatile so the unlocked first check in getInstance sees a fully built instance,
     * including its loaded cache.
     */
    private static volatile DeviceCacheHandler singleton = null;
    private ITOMCacheUtil cacheUtil = ITOMCacheUtil.getInstance();
    /**
     * Index from device name to MOID. Every put into the "DeviceCache" region in this class is
     * paired with a put here, and each successful removal drops both entries.
     */
    private Map<String, Long> deviceNameVsMoID;


    /**
     * The map is created before loadDeviceDetails runs because loading fills it.
     */
    private DeviceCacheHandler(){
        deviceNameVsMoID = Collections.synchronizedMap(new HashMap<String, Long>());
        loadDeviceDetails();
    }

    /**
     * Uses double-checked locking. The outer check skips the lock once the instance exists, and
     * the inner check inside the lock lets only one thread construct it and run the database load.
     */
    public static DeviceCacheHandler getInstance(){
        if(singleton == null) {
            synchronized (DeviceCacheHandler.class) {
                singleton = (singleton == null) ? new DeviceCacheHandler() : singleton;
            }
        }
        return  singleton;
    }


    /**
     * Load all the Device details from the DB to the cache
     */

    private void loadDeviceDetails(){

        // Declared outside the try so the finally block can close it.
        ResultSet rs = null;

        try{

            // Each query string is run in turn, and each row becomes one DeviceCache indexed by
            // MOID and by name. An exception in any query or row stops the load and is logged, and
            // rows already added stay cached.
            List<String> deviceQry = getDeviceMOQuery();
            for(String qry : deviceQry) {
                rs = NmsUtil.relapi.query(qry);
                while (rs.next()) {
                    DeviceCache device = new DeviceCache(rs);
                    cacheUtil.put("DeviceCache", device.getMoID(), device);
                    deviceNameVsMoID.put(device.getName(), device.getMoID());
                }
            }
                ApplnLogManager.APPLNOUT.log("DeviceCache: Device details has been loaded successfully.", 3);

            } catch (Exception ex){
                ApplnLogManager.APPLNERR.fail("DeviceCache: Exception while loading device details from db : ", ex);

            } finally {
                OpManagerDBUtil.getInstance().closeResultSetAndStmt(rs, null);
            }
        }

    /**
     * Builds the single device query. With leeEnabled, the query has no region columns. Otherwise,
     * when isMSPCentral or isOPMCentral_OR_OPMPlusCentral is set, it adds REGIONID, PROBEID and
     * SITEID plus a join that resolves them. HA details are left-joined so devices without an HA
     * pair still return a row, and PRIMARYMOID != SECONDARYMOID drops HA rows that pair a device
     * with itself.
     */
    private List<String> getDeviceMOQuery(){
        List<String> list = new ArrayList<String>();
        String qry = null;
        if(NmsUtil.leeEnabled) {
            qry = "select MOID,mo.NAME,mo.DISPLAYNAME,mo.STATE,oo.CATEGORY,n.DNSNAME,oo.POLLUSINGIPADDRESS,oo.AGENTTYPE,oo.VIRTUALTYPE,topo.IPADDRESS,COMMUNITY,SNMPPORT,VERSION,USERNAME,CONTEXTNAME,SNMPTIMEOUT,SNMPRETRIES,ISSNMP, oo.VENDORID,oo.DEBOUNCECOUNT,oo.DEPENDENT,oo.PORTNUMBER,mo.MANAGED,ha.PRIMARYMOID,ha.SECONDARYIP, ha.PRIMARYSTATE,ha.SECONDARYSTATE,ha.MODE,ha.SECONDARYMOID, mo.TYPE, oo.MACADDRESS, oo.SERIALNUMBER, oo.ENCODING from ManagedObject mo inner join TopoObject topo on mo.NAME=topo.NAME inner join Node n on mo.NAME=n.NAME inner join OpManagerObject oo on mo.NAME= oo.NAME " +
                    "left join HAMonitoringDetails ha on (ha.PRIMARYMOID=mo.MOID or ha.SECONDARYMOID=mo.MOID) and ( ha.PRIMARYMOID!=ha.SECONDARYMOID)";
        } else {
        	String mspSelectColumns = NmsUtil.isMSPCentral || NmsUtil.isOPMCentral_OR_OPMPlusCentral ? ",table1.NAME as REGIONID,PROBEID,SITEID ":"";
        	// The derived table maps the name of each RegionalServerInfo row to the MOID of the
        	// managed object with the same name, then matches that MOID to the device's PROBEID.
        	// The result is that REGIONID (table1.NAME) is the name of the device's probe server.
        	String mspJoinColumns = NmsUtil.isMSPCentral || NmsUtil.isOPMCentral_OR_OPMPlusCentral ? " inner join (Select MOID AS PRID,RSI.name from RegionalServerInfo RSI JOIN ManagedObject MO on RSI.NAME = MO.Name ) as table1 on table1.PRID=mo.PROBEID ":""; 
        	qry = "select MOID,oo.CATEGORY,mo.DISPLAYNAME,MO.NAME,MO.STATE,oo.POLLUSINGIPADDRESS,oo.AGENTTYPE,oo.VIRTUALTYPE,topo.IPADDRESS,COMMUNITY,SNMPPORT,VERSION,USERNAME,CONTEXTNAME,SNMPTIMEOUT,SNMPRETRIES,ISSNMP,n.DNSNAME , oo.VENDORID,oo.DEBOUNCECOUNT,oo.DEPENDENT,oo.PORTNUMBER,mo.MANAGED "+mspSelectColumns+",ha.PRIMARYMOID,ha.SECONDARYIP, ha.PRIMARYSTATE,ha.SECONDARYSTATE,ha.MODE,ha.SECONDARYMOID, mo.TYPE, oo.MACADDRESS, oo.SERIALNUMBER, oo.ENCODING " +
                    " from ManagedObject mo inner join TopoObject topo on mo.NAME=topo.NAME" +
            		" inner join Node n on mo.NAME=n.NAME"+
                    " inner join OpManagerObject oo on mo.NAME= oo.NAME " +mspJoinColumns+ " " +
            		" left join HAMonitoringDetails ha on (ha.PRIMARYMOID=mo.MOID or ha.SECONDARYMOID=mo.MOID) and ( ha.PRIMARYMOID!=ha.SECONDARYMOID)";
        }
        // The returned list always holds exactly one query.
        list.add(qry);
        return list;
    }


        /**
         * Retrieve the Device details from cache and return.
         * @param moID
         * @return
         */
        public DeviceCache getDevice (Long moID){

            // Returns null when no record is cached under this MOID.
            DeviceCache deviceCache = (DeviceCache) cacheUtil.get("DeviceCache", moID);
            if(deviceCache == null){
                return null;
            }
            return deviceCache;
        }


    /**
     * Retrieve the device from cache and return
     * @param deviceName
     * @return
     */
    public DeviceCache getDevice(String deviceName){

        // Returns null both when the name is not indexed and when the indexed MOID has no record
        // in the region.
        Long moID = deviceNameVsMoID.get(deviceName);
        if(moID == null) {
            return null;
        }
        return getDevice(moID);
    }

    /**
     * Returns null for a name that is not indexed.
     */
    public Long getDeviceMoID(String deviceName){

        return deviceNameVsMoID.get(deviceName);
    }



    /**
     * Looks up the device of the polled data's agent and loads the interface details of the polled data into it.
     * @param pd contains the details of the interface to be loaded into the cache.
     * @return device cache with the interface details.
     */

    public DeviceCache getDevice(PolledData pd){

        // The polled data's agent is used as the device name for the name lookup.
        DeviceCache device = getDevice(pd.getAgent());
        if(device == null) {
            OpManagerLogger.INTF_OUT.log("Data Collection failed for interface " + pd.getParentObj() + ". Reason: Device not found in cache - "+pd.getAgent(), 3);
            return null;
        }
        // The same record is both the receiver and the first argument. The result of
        // loadDetailsAndGetDevice is returned unchanged.
        return device.loadDetailsAndGetDevice(device, pd);
    }

    /**
     * Create a new Device object in the cache
     * @param obj
     * @return
     */

    public DeviceCache addDevice(OpManagerObject obj){
        return addDevice(obj, null);
    }

    /**
     * The regionID is applied only when isMSPCentral is set and the value is non-null. In every
     * other case it is ignored.
     */
    public DeviceCache addDevice(OpManagerObject obj, String regionID){

        // An existing record for this MOID goes through full removeDevice handling, including HA
        // partner cleanup, doCleanup and dropping its name entry, before the new record replaces
        // it. This keeps the old name from staying mapped if the device was renamed.
        if(cacheUtil.containsKey("DeviceCache", obj.getMoID())){
            ApplnLogManager.APPLNOUT.log("DeviceCache: Device cache already present - "+obj.getName(), 3);
            removeDevice(obj);
        }

        DeviceCache device = new DeviceCache(obj);
        if(NmsUtil.isMSPCentral && regionID != null) {
        	device.setRegionID(regionID);
        }
        cacheUtil.put("DeviceCache", device.getMoID(), device);
        deviceNameVsMoID.put(device.getName(), device.getMoID());

        ApplnLogManager.APPLNOUT.log("DeviceCache: Device has been successfully added to cache - "+obj.getName(), 3);

        return device;
    }

    /**
     * Remove the deleted device from the cache
     * @param mo
     */

    public void removeDevice(ManagedObject mo){

        // Removes the record from the region and returns it in one call. The returned record
        // supplies the HA and name data needed for the cleanup below.
        DeviceCache device = (DeviceCache)cacheUtil.removeAndReturn("DeviceCache", mo.getMoID());

        if(device == null) {
            ApplnLogManager.APPLNOUT.log("DeviceCache: remove device from cache failed. Device not found in the cache - " + mo.getName(), 3);
            return;
        }

        //<HA> Remove ha details of primary if secondary is removed
        if(device.getHAMode() == 1 && mo.getMoID() == (device.getHASecondaryMoID()).longValue() ){
            Long moid = device.getHAPrimaryMoID();
            AvailabilityUtil.getInstance().removeHAMonitoringDetails(moid);
            DeviceCache deviceCache = getDevice(moid);
            if(deviceCache != null) {
                deviceCache.removeHADetails();
            }
        }

        // doCleanup and removal of the name entry run only after the region entry is gone, and
        // only when a record was found.
        device.doCleanup();
        deviceNameVsMoID.remove(device.getName());
        ApplnLogManager.APPLNOUT.log("DeviceCache: Device has been successfully removed from the cache for " + device.getName(), 3);
    }


    /**
     * Same steps as the ManagedObject overload, except the MOID comes from the name index. When
     * the name is indexed but the region has no record, the method logs and returns, and the name
     * entry stays.
     */
    public void removeDevice(String moName){

        Long moID = deviceNameVsMoID.get(moName);

        if(moID == null){
            ApplnLogManager.APPLNOUT.log("DeviceCache: remove device from cache failed. Device not found in the cache - "+moName, 3);
            return;
        }

        DeviceCache device = (DeviceCache)cacheUtil.removeAndReturn("DeviceCache", moID);

        if(device == null) {
            ApplnLogManager.APPLNOUT.log("DeviceCache: remove device from cache failed. Device not found in the cache - " + moName, 3);
            return;
        }
        //<HA> Remove ha details of primary if secondary is removed
        if(device.getHAMode() == 1 && moID.equals(device.getHASecondaryMoID())){
            Long moid = device.getHAPrimaryMoID();
            AvailabilityUtil.getInstance().removeHAMonitoringDetails(moid);
            DeviceCache deviceCache = getDevice(moid);
            if(deviceCache != null) {
                deviceCache.removeHADetails();
            }
        }


        device.doCleanup();
        deviceNameVsMoID.remove(device.getName());
        ApplnLogManager.APPLNOUT.log("DeviceCache: Device has been successfully removed from the cache for " + device.getName(), 3);
    }

    /**
     * Update the device details in the cache
     * @param mo
     * @param keysModified
     */

    public void updateDeviceDetails(OpManagerObject mo, Vector<String> keysModified){

        // Looks the device up by MOID. Devices that are not cached are logged and skipped.
        DeviceCache device = getDevice(Long.valueOf(mo.getMoID()));
        if(device == null) {
            ApplnLogManager.APPLNOUT.log("DeviceCache: update device details failed. Device cache not found for " + mo.getName(), 3);
            return;
        }

        device.updateDetails(mo, keysModified);
    }
    /**
     * Update the device ha details in the cache
     * @param deviceName,dataObject
     */

    public void updateHADeviceDetails(String deviceName , DataObject dataObj){

        DeviceCache device = getDevice(deviceName);
        if(device == null) {
            ApplnLogManager.APPLNOUT.log("DeviceCache: update HA Device details failed for the Device. Reason: Device cache not found for " + deviceName, 3);
            return;

        }
        // Before the update, the current partner has its HA details cleared. The partner is the
        // secondary when this device is the primary, and the primary otherwise. For example, with
        // primary 10 and secondary 20, updating device 10 clears device 20. A partner dropped by
        // the new data is then left with no stale pairing.
        if(device.getHAMode() == 1){
            Long moid = device.getHAPrimaryMoID();
            if(device.getMoID().equals(device.getHAPrimaryMoID())){
                moid = device.getHASecondaryMoID();
            }
            DeviceCache deviceCache = getDevice(moid);
            if(deviceCache != null) {
                deviceCache.removeHADetails();
            }
        }
        // After the update the pairing may point to a different partner, which then receives the
        // same HA data when it is cached.
        device.updateHADetails(dataObj);

        // The partner is worked out again from the updated details and is given the same
        // DataObject. This way, both members of the new pair hold matching HA data.
        if(device.getHAMode() == 1){
            Long moid = device.getHAPrimaryMoID();
            if(device.getMoID().equals(device.getHAPrimaryMoID())){
                moid = device.getHASecondaryMoID();
            }
            DeviceCache deviceCache = getDevice(moid);
            if(deviceCache != null) {
                deviceCache.updateHADetails(dataObj);
            }
        }
        ApplnLogManager.APPLNOUT.log("DeviceCache: Successfully updated ha device details for the ha device - " + deviceName , 4);
    }

    /**
     * Add a new interface to the device
     * @param snmpIntf
     */
    public void addInterface(SnmpInterface snmpIntf){

        // Interface operations in this class run only when leeEnabled is set. Otherwise they
        // return without changing anything.
        if(!NmsUtil.leeEnabled) {//No I18N
            return;
        }
        // The interface's parent node is the device name used in the name index.
        DeviceCache device = getDevice(snmpIntf.getParentNode());
        if(device == null) {
            ApplnLogManager.APPLNOUT.log("DeviceCache: add interface failed for " + snmpIntf.getName() + ". Reason: Device cache not found for " + snmpIntf.getParentNode(), 3);
            return;
        }

        device.addInterface(snmpIntf);
    }

    /**
     * Add Bulk interfaces for the device
     * @param opmObj
     * @param interfaces
     */

    public void addBulkInterface(OpManagerObject opmObj, List<SnmpInterface> interfaces){

        // Each interface is added through addInterface, which logs and skips any interface whose
        // parent device is not cached. The opmObj argument is not read.
        if(!NmsUtil.leeEnabled) {//No I18N
            return;
        }
        for(SnmpInterface intf : interfaces){
            addInterface(intf);
        }
    }

    public void removeInterface(SnmpInterface snmpIntf){
        if(!NmsUtil.leeEnabled) {//No I18N
            return;
        }
        // Resolves the device MOID straight from the name index and then fetches the record by
        // MOID.
        Long devMoID = deviceNameVsMoID.get(snmpIntf.getParentNode());
        if(devMoID == null) {
            ApplnLogManager.APPLNOUT.log("DeviceCache: remove interface from cache failed for " + snmpIntf.getName() + ". Reason: Device cache not found for " + snmpIntf.getParentNode(), 3);
            return;
        }
        DeviceCache device = getDevice(devMoID);
        device.removeInterface(snmpIntf.getMoID());
    }

    /**
     * Update interface details
     * @param snmpIntf
     * @param keysModified
     */
    public void updateInterfaceDetails(SnmpInterface snmpIntf, Vector<String> keysModified){
        if(!NmsUtil.leeEnabled) {//No I18N
            return;
        }
        DeviceCache device = getDevice(snmpIntf.getParentNode());
        if(device == null) {
            ApplnLogManager.APPLNOUT.log("DeviceCache: update interface details failed for " + snmpIntf.getName() + ". Reason: Device cache not found for " + snmpIntf.getParentNode(), 3);
            return;
        }

        device.updateInterfaceDetails(snmpIntf, keysModified);
    }

    /**
     * update interface threshold details in cache
     * @param deviceName
     * @param moID
     * @param intfThDO
     */
    public void updateIntfThresholdDetails(String deviceName, Long moID, DataObject intfThDO){
        if(!NmsUtil.leeEnabled) {//No I18N
            return;
        }
        DeviceCache device = getDevice(deviceName);
        if(device == null) {
            ApplnLogManager.APPLNOUT.log("DeviceCache: update interface threshold details failed for the interface moid "+moID+". Reason: Device cache not found for " + deviceName, 3);
            return;
        }

        // The interface is looked up by its MOID inside the device record, so a cached device can
        // still lack this interface.
        InterfaceCache intf = device.getInterface(moID);
        if(intf == null){
            ApplnLogManager.APPLNOUT.log("DeviceCache: update interface threshold details failed for the interface moid "+moID+". Reason: Interface cache not found - " + deviceName, 3);
            return;
        }

        intf.updateThresholdDetails(intfThDO);
    }

    /**
     * Returns the list of all devices added in DeviceCache.
     */
    public List<DeviceCache> getAllDevices(){
        List<DeviceCache> devices = new ArrayList<DeviceCache>();
        // Copies the region's values into a new list. Adding to or removing from the returned list
        // does not change the cache.
        Map<Long, DeviceCache> data = cacheUtil.getAll("DeviceCache");
        for(Map.Entry<Long, DeviceCache> entry : data.entrySet()){
            devices.add(entry.getValue());
        }
        return devices;
    }
    /**
     * Used for clearing lastCollected details for db managed interface in ha
     * @param deviceName ,intfMoID
     */
    public void clearLastValueForInterface(String deviceName,Long intfMoID){
        // Unlike the other interface operations, this one is not gated by leeEnabled.
        Long devMoID = deviceNameVsMoID.get(deviceName);
        if(devMoID == null) {
            ApplnLogManager.APPLNOUT.log("DeviceCache: clearing the last collected value failed for " + intfMoID + ". Reason: Device cache not found for " + deviceName, 3);
            return;
        }
        DeviceCache device = getDevice(devMoID);
        device.clearLastValueForInterface(intfMoID);
    }
}
