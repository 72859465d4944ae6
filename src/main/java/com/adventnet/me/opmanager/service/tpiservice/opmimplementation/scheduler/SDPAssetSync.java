/*
 * Walks every node known to TopoAPI and, for each one that resolves to a managed object, asks
 * SDPTPIHandler to update the matching SDP asset, then optionally runs relationship sync. run
 * delegates to updateAssetsinSDP, which clears the shared static counters and loads all stored
 * asset mappings once. Each device is then updated either from its stored mapping or from details
 * fetched through SDPTPIHandler. The public static set*Counter methods record per-device add,
 * update and error outcomes keyed by display name, and printSyncCounters logs them before they are
 * cleared again. Relationship work runs in a finally block only when the SDPRelationshipSync
 * property is "true".
 */
package com.adventnet.me.opmanager.service.tpiservice.opmimplementation.scheduler;

import com.adventnet.me.opmanager.service.tpiservice.handler.SDPTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.TPIRelationshipHandler;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.opmimplementation.dao.SDPDao;
import com.adventnet.me.opmanager.service.tpiservice.rdb.RDBHandler;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.dependencymapping.UnifiedLayer2MapSchedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

/**
 * A Thread subclass whose run performs one full asset sync pass; callers obtain it through
 * getInstance rather than the constructor.
 */
public class SDPAssetSync extends Thread{
    /**
     * Lazily created in getInstance; the method is synchronized so concurrent first calls cannot
     * create two instances.
     */
    private static SDPAssetSync instance = null;
    /**
     * Devices recorded as added, keyed by display name, so a repeated name overwrites its earlier
     * entry instead of counting twice.
     */
    public static HashMap<String, Properties> deviceSyncCounter = new HashMap<String, Properties>();
    public static HashMap<String, Properties> updateDeviceSyncCounter = new HashMap<String, Properties>();
    /**
     * Devices that failed, keyed by display name; a later add or update for the same name removes
     * the entry, so each device ends up counted as either a success or an error, not both.
     */
    public static HashMap<String, Properties> errorCounter = new HashMap<String, Properties>();

    public static synchronized SDPAssetSync getInstance() {
        if (instance == null) {
            instance = new SDPAssetSync();
        }
        return instance;
    }
    /**
     * Any exception escaping the sync is printed here so it does not end the thread with an
     * uncaught exception.
     */
    public void run() {
        try {
            updateAssetsinSDP();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void updateAssetsinSDP() {
        String sdpRelationshipSync = null;
        try {
            // Clears counters from any earlier run so the totals printed at the end reflect this
            // pass only.
            resetSyncCounter();
            TPISettings model = SDPTPIHandler.getInstance().getService().getTpiSettings();
            if (model != null) {
                // Read only when TPI settings exist; otherwise the flag stays null and the finally
                // block skips all relationship work.
                sdpRelationshipSync = SDPTPIHandler.getInstance().getTpiProp("SDPRelationshipSync");
            }
            TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            Vector deviceName = topoApi.getNodes();
            SDPTPIHandler.getInstance().getService().getTpilogout().log(Level.INFO, " SDP ASSET SYNC STARTED : Device Name -- > " + deviceName);
            List<HashMap<String, Object>> assetsList = new ArrayList<HashMap<String, Object>>();
            // Mappings are fetched once for all devices and looked up by moID inside the loop,
            // rather than queried per device.
            Map<Long, HashMap> map = SDPDao.getAllAssetsMappings();
            for (int i = 0; i < deviceName.size(); i++) {
                String assetName = deviceName.get(i).toString();
                SDPTPIHandler.getInstance().getService().getTpilogout().log(Level.INFO, " <-------------------------------- SDP ASSET SYNC STARTED : Device DNS Name -- > " + assetName + "--------------------------------------->");
                ManagedObject mobj = topoApi.getByName(assetName);
                if (mobj != null) {
                    // A missing or non-numeric moID makes parseLong throw, which is caught by the
                    // outer handler and ends the loop for all remaining devices.
                    Long moId = Long.parseLong(mobj.getProperties().getProperty("moID"));
                    // A stored mapping is used directly only if its citype is non-null and
                    // non-empty; for example, moID 42 mapped with citype "" falls through to the
                    // lookup branch instead.
                    if (map.containsKey(moId) && map.get(moId).get("citype")!=null &&  !map.get(moId).get("citype").equals("")) {
                        SDPTPIHandler.getInstance().getService().getTpilogout().log(Level.INFO, "SDP ASSET : Device map present. So, update asset details; moid:"+moId);
                        // Each device is wrapped in its own try, so a failure on one device is
                        // printed and the loop continues with the next.
                        try{
                            HashMap assetDetails = map.get(moId);
                            SDPTPIHandler.getInstance().updateAsset(mobj, assetDetails);
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                    }else {
                        try{
                            // No usable mapping exists, so details are fetched from the handler;
                            // they are used only if both "name" and "citype" come back.
                            HashMap assetDetails = SDPTPIHandler.getInstance().getAssetDetails(mobj);
                            SDPTPIHandler.getInstance().getService().getTpilogout().log(Level.INFO, "SDP ASSET : GETASSET DETAILS -> Hashmap"+assetDetails);
                            String name = null;
                            String category = null;
                            if (assetDetails != null && !assetDetails.isEmpty()) {
                                if (assetDetails.containsKey("citype")) {
                                    category = assetDetails.get("citype").toString();
                                }

                                if (assetDetails.containsKey("name")) {
                                    name = assetDetails.get("name").toString();
                                }
                            }

                            // A result with a name but no CI type is logged and skipped, since the
                            // update needs the type.
                            if (Objects.nonNull(name) && Objects.isNull(category)) {
                                SDPTPIHandler.getInstance().getService().getTpilogout().log(Level.INFO, "SDP ASSET : GETASSET DETAILS -> CI Name alone return. Add/Update not done because can't fetch CI TYPE");
                            }

                            if (assetDetails != null && Objects.nonNull(name) && Objects.nonNull(category)) {
                                SDPTPIHandler.getInstance().getService().getTpilogout().log(Level.INFO, "SDP ASSET : Device already exists. Updating details");
                                SDPTPIHandler.getInstance().updateAsset(mobj, assetDetails);
                            }
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    SDPTPIHandler.getInstance().getService().getTpilogout().log(Level.INFO, "<------------------------------ SDP ASSET SYNC Ended : Asset Name -- > " + assetName + " -------------------------->"+System.lineSeparator()+System.lineSeparator()+System.lineSeparator()+System.lineSeparator());
                }
            }
            // Counters are logged before being cleared at the end, after the flag at the next line
            // marks the sync as no longer in process.
            printSyncCounters();
            SDPTPIHandler.isAssetSyncInprocess=false;
            resetSyncCounter();
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Relationship sync runs after the asset sync, whatever its outcome
            try {
                if (sdpRelationshipSync != null && sdpRelationshipSync.equalsIgnoreCase("true")) {
                    SDPTPIHandler.getInstance().getRelationshipTypes();
                    // The unified layer-2 map is synced before dependencies are pushed or the
                    // scheduler starts, and after the relationship types are fetched.
                    UnifiedLayer2MapSchedule.getInstance().syncUnifiedLayer2Map();
                    // When DisableRDBService is set, uplink dependencies are pushed straight to
                    // TPI for the current settings id; otherwise the RDB relationship scheduler is
                    // started, but only for OPM without MSP edition, or OPMPLUS.
                    if(NmsUtil.getParameter("DisableRDBService") != null){
                        TPIRelationshipHandler.getInstance().syncAllUplinkDependencyToTPI(SDPTPIHandler.getInstance().getService().getTpiSettings().getId());
                    }
                    else if(NmsUtil.getParameter("DisableRDBService") == null && ((NmsUtil.isOPM && !NmsUtil.isMSPEdition) || NmsUtil.isOPMPLUS)){
                        RDBService rdbService = (RDBService) RDBHandler.getInstance().getService();
                        rdbService.startRelationshipDataScheduler(true);
                    }
                }
                Thread.currentThread().stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Null arguments are stored as the literal string "null", because Properties, being a
     * Hashtable, rejects null values.
     */
    public static void setDeviceSyncCounter(String displayName, String ipAddress, String ciid, String type) {
        Properties prop = new Properties();
        prop.setProperty("ipAddress", ipAddress != null? ipAddress : "null");
        prop.setProperty("ciid", ciid != null? ciid : "null");
        prop.setProperty("citype", type != null? type : "null");
        deviceSyncCounter.put(displayName, prop);
        printDeviceCounterStatus(displayName, ciid);
        removeEntriesFromErrorCounter(displayName);
    }
    /**
     * Same as setDeviceSyncCounter but records into the updated-devices map; both log running
     * totals and clear any error entry for the name.
     */
    public static void setUpdatDeviceSyncCounter(String displayName, String ipAddress, String ciid, String type){
        Properties prop = new Properties();
        prop.setProperty("ipAddress", ipAddress != null? ipAddress : "null");
        prop.setProperty("ciid", ciid != null? ciid : "null");
        prop.setProperty("citype", type != null? type : "null");
        updateDeviceSyncCounter.put(displayName, prop);
        printDeviceCounterStatus(displayName, ciid);
        removeEntriesFromErrorCounter(displayName);
    }
    /**
     * Logs the current sizes of both the added and the updated maps, so each call shows cumulative
     * totals for the run, not just this device.
     */
    public static void printDeviceCounterStatus(String displayName, String ciid) {
        SDPTPIHandler.getInstance().getService().getTpilogout().log(Level.INFO, "DisplayName:::  "+displayName+"   Ciid::: "+ciid+"  Devices added till Now -----------> "+deviceSyncCounter.size());
        SDPTPIHandler.getInstance().getService().getTpilogout().log(Level.INFO, "DisplayName:::  "+displayName+"   Ciid::: "+ciid+"  Devices updated till Now -----------> "+updateDeviceSyncCounter.size());
    }
    public static void removeEntriesFromErrorCounter(String displayName) {
        errorCounter.remove(displayName);
    }
    /**
     * Clears only the added-devices map, leaving updates and errors intact; resetSyncCounter
     * clears all three.
     */
    public static void resetDeviceCounter() {
        deviceSyncCounter.clear();
    }
    /**
     * Recording an error does not remove the name from the added or updated maps, so that depends
     * on the order in which these methods are called.
     */
    public static void setErrorCounter(String displayName, String ipAddress, String errorMessage) {
        Properties prop = new Properties();
        prop.setProperty("ipAddress", ipAddress != null? ipAddress : "null");
        prop.setProperty("errorMessage", errorMessage != null? errorMessage : "null");
        errorCounter.put(displayName, prop);
        printErrorCounterStatus(displayName);
    }
    public static void printErrorCounterStatus(String displayName) {
        SDPTPIHandler.getInstance().getService().getTpilogout().log(Level.INFO, "Display Name:::: "+displayName+"  Errors occured till Now -----------> "+errorCounter.size());
    }
    public static void resetErrorCounter() {
        errorCounter.clear();
    }
    /**
     * Logs errors first, then added devices, then updated devices, each with its total followed by
     * one line per entry.
     */
    public static void printSyncCounters() {
        SDPTPIHandler.getInstance().getService().getTpilogout().log(Level.INFO, "***********Error Counter Print starts Total :: "+errorCounter.size()+"***********");
        for(Map.Entry<String, Properties> entry: errorCounter.entrySet()){
            SDPTPIHandler.getInstance().getService().getTpilogout().log(Level.INFO, "Name : "+entry.getKey()+" ---- "+entry.getValue());
        }
        SDPTPIHandler.getInstance().getService().getTpilogout().log(Level.INFO, "***********Error Counter Print Ends***********"+System.lineSeparator());
        SDPTPIHandler.getInstance().getService().getTpilogout().log(Level.INFO, "***********Devices added Print starts :::::: Total :: "+deviceSyncCounter.size()+"***********");
        for(Map.Entry<String, Properties> entry: deviceSyncCounter.entrySet()){
            SDPTPIHandler.getInstance().getService().getTpilogout().log(Level.INFO, "Name : "+entry.getKey()+" ---- "+entry.getValue());
        }
        SDPTPIHandler.getInstance().getService().getTpilogout().log(Level.INFO, "***********Devices added Print Ends***********"+System.lineSeparator());
        SDPTPIHandler.getInstance().getService().getTpilogout().log(Level.INFO, "***********Devices updated Print starts :::::: Total :: "+updateDeviceSyncCounter.size()+"***********");
        for(Map.Entry<String, Properties> entry: updateDeviceSyncCounter.entrySet()){
            SDPTPIHandler.getInstance().getService().getTpilogout().log(Level.INFO, "Name : "+entry.getKey()+" ---- "+entry.getValue());
        }
        SDPTPIHandler.getInstance().getService().getTpilogout().log(Level.INFO, "***********Devices updated Print Ends***********");
    }

    /**
     * Called both at the start of a sync and after the counters are printed, so the maps hold data
     * only while a pass is running.
     */
    public static void resetSyncCounter() {
        deviceSyncCounter.clear();
        updateDeviceSyncCounter.clear();
        errorCounter.clear();
    }
}
