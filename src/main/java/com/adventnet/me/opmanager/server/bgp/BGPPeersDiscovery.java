/*
 * Discovers the BGP peers of a device over SNMP and keeps them as managed peer objects, both on
 * first discovery and on later rediscovery. The public discoverBGPPeers and rediscoverBGPPeers
 * calls only queue a runnable on a shared pool. Each runnable opens an SnmpTarget, runs the
 * private discovery or rediscovery logic, and releases the target in a finally block. First
 * discovery builds a BGPPeerObject for each peer instance and registers it in topology, the flap
 * table, the BGPMonitoringUtil cache and the audit log. Rediscovery matches the fresh SNMP details
 * against cached peers by instance, adds unseen peers, updates changed ones and raises
 * state-change events. On server role 2, peer names carry the probe suffix and added objects are
 * also sent on through ITOMEEDataTransfer.
 */
package com.adventnet.me.opmanager.server.bgp;

import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.snmp.OPMSNMPUtils;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.SuppressAlarmDBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectUtil;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Process-wide singleton reached through getInstance; it holds the worker pool and the topology
 * handle shared by all discovery tasks.
 */
public class BGPPeersDiscovery {
    private TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
    /**
     * Read once in the constructor and compared with a peer's new status so that clear events get
     * past alarm suppression.
     */
    private int clearSeverity;
    /**
     * Three worker threads, used through execute only, so up to three devices can be discovered or
     * rediscovered at the same time.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(3);
    /**
     * Maps audit resource keys such as "webclient.bgp.discovery.peers" to the operation id passed
     * to AuditUtil.
     */
    private Map auditOperations = OpManagerServerUtil.auditOperations;

    private BGPPeersDiscovery() {
        clearSeverity = OpManagerUtil.getInstance().getClearSeverity();
    }

    private static BGPPeersDiscovery discovery = null;

    /**
     * Synchronized lazy creation, so concurrent first callers still share one instance and one
     * pool.
     */
    public static synchronized BGPPeersDiscovery getInstance() {
        if (discovery == null) {
            discovery = new BGPPeersDiscovery();
        }
        return discovery;
    }
    
    /**
     * Task for first discovery of one device; it adds peers only when at least one was found.
     */
    class BGPPeerRunnable implements Runnable {

        ManagedObject managedObject;

        BGPPeerRunnable(ManagedObject managedObject) {
            this.managedObject = managedObject;
        }

        @Override
        public void run() {
            // Declared outside the try so the finally block can release the SNMP resources even
            // when discovery throws.
            SnmpTarget target = null;
            try {
                target = OPMSNMPUtils.getSnmpTarget(managedObject);
                Map<String, BGPPeerObject> bgpObjectMap = discoverBGPPeers(managedObject, target);
                // An empty map means no peers were reported or discovery failed before adding any;
                // in both cases nothing is added to topology.
                if (!bgpObjectMap.isEmpty()) {
                    addBGPManagedObject(managedObject.getName(),bgpObjectMap);
                }
            } catch (Exception e) {
                OpManagerLogger.printErr(1, "BGPPeerRunnable.run Exception occurred while discovering BGP Peers for Device " + managedObject.getName(), e);

            } finally {
                if (target != null) {
                    target.releaseResources();
                }
            }
        }
    }
    
    /**
     * Task for periodic rediscovery of one device; it works out whether state alarms are
     * suppressed before it compares peers.
     */
    class BGPRediscoveryRunnable implements Runnable {

        ManagedObject managedObject;

        BGPRediscoveryRunnable(ManagedObject managedObject) {
            this.managedObject = managedObject;
        }

        @Override
        public void run() {
            SnmpTarget target = null;
            try {                
                target = OPMSNMPUtils.getSnmpTarget(managedObject);
                // Alarms count as suppressed when the disableBGPPeerStateAlert system property is
                // "true" or the device is in a suppression state; this flag is then passed to both
                // the flap check and the event decision.
                boolean isAlarmSuppressed = Boolean.parseBoolean(System.getProperty("disableBGPPeerStateAlert", "false")) || SuppressAlarmDBUtil.isDeviceInSuppressionState(managedObject.getName(), "Devices");
                rediscoverBGPPeers(managedObject,target,isAlarmSuppressed);
            } catch (Exception e) {
                OpManagerLogger.printErr(1, "BGPPeerRunnable.run Exception occurred while Re-discovering BGP Peers for Device " + managedObject.getName(), e);

            } finally {
                if (target != null) {
                    target.releaseResources();
                }
            }
        }
    }
    
    /**
     * Returns the same object at once; peers are added later on a pool thread, so callers must not
     * expect them to exist on return.
     */
    public ManagedObject discoverBGPPeers(ManagedObject managedObject){
        try {
            scheduler.execute(new BGPPeerRunnable(managedObject));
        } catch (Exception ex) {
            OpManagerLogger.printErr(1, "BGPPeerRunnable.discoverBGPPeers Exception occurred while discovering BGP Peers for Device " + managedObject.getName(), ex);
        }
        return managedObject;
    }
    
    /**
     * Asynchronous like discoverBGPPeers; the synchronous work happens in the three-argument
     * overload.
     */
    public ManagedObject rediscoverBGPPeers(ManagedObject managedObject){
        try {
            scheduler.execute(new BGPRediscoveryRunnable(managedObject));
        } catch (Exception e) {
            OpManagerLogger.printErr(1, "BGPPeerRunnable.rediscoverBGPPeers Exception occurred while Re-discovering BGP Peers for Device " + managedObject.getName(), e);
        } 
        return managedObject;
    }

    /**
     * Builds peer objects keyed by peer instance without adding them anywhere. If an exception
     * occurs, peers already put in the map are still returned, so the caller may add a partial
     * set.
     */
    private Map<String, BGPPeerObject> discoverBGPPeers(ManagedObject managedObject, SnmpTarget target) {
        Map<String, BGPPeerObject> retMap = new HashMap<>();
        try {
            String parentMoName = managedObject.getName();
            Long parentMoid = managedObject.getMoID();
            OpManagerLogger.printLog(1, "BGPPeersDiscovery.discoverBGPPeers parentMoName " + parentMoName + " parentMoid " + parentMoid);
            // Registers the parent device name and moid in the BGP monitoring cache before any of
            // its peers are built.
            BGPMonitoringUtil.getInstance().addParentDeviceToCache(parentMoName, parentMoid);
            long probeID = -1L;
            // On server role 2 the probe suffix is stripped and added back after the peer part.
            // For example, parent "router1.5" with probe key 5 becomes "router1", and peer
            // instance X is named "router1_PEER_X.5", not "router1.5_PEER_X".
            if(NmsUtil.getServerRole() == 2){
                probeID = Long.parseLong(NmsUtil.getProbeKey());
                if(parentMoName.endsWith("."+probeID)){
                    parentMoName = parentMoName.substring(0, parentMoName.length() - ("."+probeID).length());
                }
            }
            
            Map<String, Integer> severityMap = MODBUtil.getInstance().getSeverityMap("BGPPeer");
            
            Map<String, Map<String, Object>> peerDetails = new HashMap<>();
            // Fills peerDetails with one attribute map per peer instance, holding values such as
            // PEERIP, PEERSTATE, PEERADMINSTATE and REMOTEAS.
            BGPMonitoringUtil.getInstance().discoverBGPDetails(managedObject, target, peerDetails);           
            OpManagerLogger.printLog(4, "BGPPeersDiscovery.discoverBGPPeers Discovered Peer Details" + peerDetails);
            for (Map.Entry<String, Map<String, Object>> entry : peerDetails.entrySet()) {
                BGPPeerObject bgpObject = new BGPPeerObject();
                String peerInstance = entry.getKey();
                String moName;
                Map<String, Object> eachPeer = entry.getValue();
                if(NmsUtil.getServerRole() == 2){
                    moName = parentMoName + "_PEER_" + peerInstance + "." + probeID;
                } else {
                    moName = parentMoName + "_PEER_" + peerInstance;
                }
                bgpObject.setName(moName);
                // The display name is set only when PEERIP is present and non-empty; otherwise it
                // is left at the object's default.
                if (eachPeer.get("PEERIP") != null && !"".equals((String) eachPeer.get("PEERIP"))) {
                    bgpObject.setDisplayName((String) eachPeer.get("PEERIP"));
                }
                BGPMonitoringUtil.getInstance().fillBGPPeerObjectValues(bgpObject, eachPeer, severityMap, managedObject);
                retMap.put(peerInstance, bgpObject);
            }
        } catch (Exception ex) {
            OpManagerLogger.printErr(1, "BGPPeersDiscovery.discoverBGPPeers Exception occurred while discovering BGP Peers for Device " + managedObject.getName(), ex);            
        }
        return retMap;
    }
    
    /**
     * Registers each peer in topology, the flap table, the parent's cache entry and the audit log.
     * On role 2 the whole list is then sent in one batch with code 590, so a failure partway
     * through the loop skips the batch send for every peer.
     */
    private void addBGPManagedObject(String parentMoName,Map<String, BGPPeerObject> bgpObjectMap){
        try {
            List<BGPPeerObject> peerList = new ArrayList<>();
            for (Map.Entry<String, BGPPeerObject> entry : bgpObjectMap.entrySet()) {

                BGPPeerObject peerObj = entry.getValue();
                peerList.add(peerObj);
                topoAPI.addObject(peerObj);
                BGPFlapsHandler.getInstance().addBGPFlapRow(peerObj.getPeerMoid());
                BGPMonitoringUtil.getInstance().addPeerToCache(parentMoName, peerObj);
                // Audits against the parent device's moid, looked up by name, with the peer's
                // display name placed into the resource message.
                AuditUtil.getInstance().doAudit((Long) auditOperations.get("webclient.bgp.discovery.peers"), MessageFormat.format(NmsUtil.GetString("webclient.bgp.discovery.peers"), peerObj.getDisplayName()), 3, "" + MODBUtil.getInstance().getMoID(parentMoName));
            }
            
            if(NmsUtil.getServerRole() == 2){
                ITOMEEDataTransfer.getInstance().sendData(DataObjectUtil.getDataObject(peerList), 590, 1);
            }
        } catch (Exception ex) {
            OpManagerLogger.printErr(1, "BGPPeersDiscovery.addBGPManagedObject Exception occurred while adding Managed Objects for Device"+parentMoName, ex);            
        }
    }
   
    /**
     * Synchronous rediscovery: it loads the cached peers for the device, keyed by peer moid, polls
     * fresh details, and passes both to checkAndUpdateBGPpeers. A missing cache entry becomes an
     * empty map.
     */
    public void rediscoverBGPPeers(ManagedObject managedObject, SnmpTarget target, boolean isAlarmSuppressed) {
        try {

            Map<Long, Map<String, Object>> oldPeerMap = BGPMonitoringUtil.getInstance().getBGPPeerFromCache(managedObject.getName());
            if (oldPeerMap == null) {
                oldPeerMap = new HashMap();
            }
            Map<String, Map<String, Object>> peerDetails = new HashMap<>();
            BGPMonitoringUtil.getInstance().discoverBGPDetails(managedObject, target, peerDetails, true);
            OpManagerLogger.printLog(4, "BGPPeersDiscovery.rediscoverBGPPeers For Device " + managedObject.getName() + " peerDetails " + peerDetails);
            checkAndUpdateBGPpeers(managedObject, oldPeerMap, peerDetails, isAlarmSuppressed);
        } catch (Exception ex) {
            OpManagerLogger.printErr(1, "BGPPeersDiscovery.rediscoverBGPPeers Exception occurred while Re-discovering BGP Peers for Device " + managedObject.getName(), ex);
        }
    }
    
    /**
     * Compares fresh peer details, keyed by peer instance, with cached peers found through the
     * instance-to-moid index. New instances are created and given monitor instances, and changed
     * peers are updated and may raise a state event. Added and updated objects are written to
     * topology in two batches after the loop.
     */
    public void checkAndUpdateBGPpeers(ManagedObject managedObject, Map<Long, Map<String, Object>> oldPeerMap, Map<String, Map<String, Object>> peerDetails, boolean isAlarmSuppressed) {
        try {
            Map<String, Long> indexMap = BGPMonitoringUtil.getInstance().getBGPPeerIndexFromCache(managedObject.getName());
            if (indexMap == null) {
                indexMap = new HashMap<>();
            }

            // Peer instances in this list get no state-change event unless the new status is the
            // clear severity.
            List<String> suppressedIndex = BGPMonitoringUtil.getInstance().getBGPSuppressedIndexFromCache(managedObject.getName());
            if (suppressedIndex == null) {
                suppressedIndex = new ArrayList<>();
            }
            String parentMoName = managedObject.getName();
            managedObject.getMoID();
            OpManagerLogger.printLog(4, "BGPPeersDiscovery.checkAndUpdateBGPpeers For Device " + parentMoName + " indexMap " + indexMap  + " suppressedIndex " + suppressedIndex);

            List<BGPPeerObject> newPeerList = new ArrayList<>();
            List<BGPPeerObject> updatedPeer = new ArrayList<>();

            Map<String, Integer> severityMap = MODBUtil.getInstance().getSeverityMap("BGPPeer");

            // Same probe-suffix stripping as in discoverBGPPeers, so rediscovered peer names
            // follow the same pattern.
            long probeID = -1L;
            if(NmsUtil.getServerRole() == 2){
                probeID = Long.parseLong(NmsUtil.getProbeKey());
                if(parentMoName.endsWith("."+probeID)){
                    parentMoName = parentMoName.substring(0, parentMoName.length() - ("."+probeID).length());
                }
            }
            
            for (Iterator<Entry<String, Map<String, Object>>> iterator = peerDetails.entrySet().iterator(); iterator.hasNext();) {
                Entry<String, Map<String, Object>> entry = iterator.next();
                String peerInstance = entry.getKey();
                Map<String, Object> eachPeer = entry.getValue();
                Long moid = indexMap.get(peerInstance);
                // An instance missing from the index has never been added, so it is built as a new
                // peer rather than compared.
                if (moid == null) {
                    String moName;
                    BGPPeerObject peerObj = new BGPPeerObject();
                    if(NmsUtil.getServerRole() == 2){
                        moName = parentMoName + "_PEER_" + peerInstance + "." + probeID ;
                    } else {
                        moName = parentMoName + "_PEER_" + peerInstance;
                    }
                    peerObj.setName(moName);
                    if (eachPeer.get("PEERIP") != null && !"".equals((String) eachPeer.get("PEERIP"))) {
                        peerObj.setDisplayName((String) eachPeer.get("PEERIP"));
                    }
                    BGPMonitoringUtil.getInstance().fillBGPPeerObjectValues(peerObj, eachPeer, severityMap, managedObject);
                    indexMap.put(peerInstance, peerObj.getMoID());
                    newPeerList.add(peerObj);
                    // Adds poll instance rows for the new peer so its monitors start collecting
                    // for this instance.
                    addNewInstanceForMonitors(managedObject, (String) eachPeer.get("vendorName"), peerInstance, (String) eachPeer.get("PEERIP") );
                    continue;
                } else {
                    // Removing the entry leaves in oldPeerMap only the peers that the device did
                    // not report in this pass.
                    Map<String, Object> oldPeer = oldPeerMap.remove(moid);
                    String moName = (String)oldPeer.get("name");
                    boolean updated = false;
                    String displayName = null;
                    // A changed non-empty PEERIP counts as an update and also renames the peer;
                    // comparePeer is consulted only when the address is unchanged.
                    if (eachPeer.get("PEERIP") != null && !"".equals(eachPeer.get("PEERIP")) && !eachPeer.get("PEERIP").equals(oldPeer.get("peerAddress"))) {
                        updated = true;
                        displayName = (String) eachPeer.get("PEERIP");
                    }
                    if(!updated){
                        updated = comparePeer(eachPeer, oldPeer);
                    }
                    
                    if (updated) {
                        // The live topology object is fetched by its stored name so that its
                        // status before the update can be passed to the flap check.
                        BGPPeerObject peerObject = (BGPPeerObject)topoAPI.getByName(moName);
                        int previousMoStatus = peerObject.getStatus();
                        if(displayName != null) {
                            peerObject.setDisplayName(displayName);
                        }
                        updatePeerObject(peerObject, eachPeer, severityMap);
                        int moStatus = peerObject.getStatus();
                        // Only a change of peer state triggers the flap check and an event; admin
                        // state or AS number changes just update the object.
                        if(!eachPeer.get("PEERSTATE").equals(oldPeer.get("peerState"))){
                            BGPFlapsHandler.getInstance().checkBgpFlap(managedObject, peerObject, isAlarmSuppressed, previousMoStatus, moStatus);
                            // && binds tighter than ||, so an event is raised when alarms are not
                            // suppressed and the instance is not suppressed, or whenever the new
                            // status equals clearSeverity. A clear therefore goes out even under
                            // suppression and can close an earlier alarm.
                            if (!isAlarmSuppressed && !suppressedIndex.contains(peerInstance) || peerObject.getStatus() == clearSeverity){
                                String oldStateStr = BGPMonitoringConstants.PEER_STATEMAP.get((Integer)oldPeer.get("peerState"));
                                String newStateStr = BGPMonitoringConstants.PEER_STATEMAP.get(peerObject.getPeerState());
                                Properties evtPrp = new Properties();
                                evtPrp.put("EVENTTYPE", "BGP_PEER_STATE");
                                evtPrp.put("displayName", managedObject.getDisplayName());
                                String alarmMsg = MessageFormat.format("BGP Peer ({0}) state has been changed from {1} to {2}", peerObject.getPeerAddress(), oldStateStr, newStateStr);
                                // The peer moid in ALARMCODE and in the entity "BGP_PEER_<moid>"
                                // gives each peer its own alarm on the parent device.
                                evtPrp.put("ALARMCODE", "BGP_PEER_STATE_" + peerObject.getMoID());
                                OpManagerServerUtil.generateEvent(managedObject.getName(), peerObject.getStatus(), "BGP_PEER_" + peerObject.getMoID(), ((OpManagerObject)managedObject).getCategory(), alarmMsg, evtPrp);
                            }
                        }
                        updatedPeer.add(peerObject);
                    }
                }
            }

            if (!newPeerList.isEmpty()) {
                addPeerMO(managedObject.getName(), newPeerList);
            }
            if (!updatedPeer.isEmpty()) {
                updatePeerMO(managedObject.getName(), updatedPeer);
            }

        } catch (Exception ex) {
            OpManagerLogger.printErr(1, "BGPPeersDiscovery.rediscoverBGPPeers Exception occurred while check and updating BGP Peers for Device " + managedObject.getName(), ex);
        }
    }
    
    /**
     * Writes one InstanceData row for each poll definition of the vendor. For instance X, INSTANCE
     * and FULL_INSTANCE are both ".X" and VALUE is the peer IP. On role 2 the rows are also sent
     * on with code 568.
     */
    private void addNewInstanceForMonitors(ManagedObject managedObject, String vendorName, String instance, String peerIP) {
        try {
            List<String> newList = BGPMonitoringUtil.getInstance().getBGPPDListForVendor(vendorName);
            String[] pdNames = newList.toArray(new String[0]);
            Map<String, Long> pdMap = BGPMonitoringUtil.getInstance().getPDDetails(managedObject.getName(), pdNames);
            DataObject insDataObject = DataAccess.constructDataObject();
            for(String pdName : pdNames){
                Long pollId = pdMap.get(pdName);
                Row newRow = new Row("InstanceData");
                newRow.set("POLLID", pollId);
                newRow.set("INSTANCE", "." + instance);
                newRow.set("FULL_INSTANCE", "." + instance);
                newRow.set("VALUE", peerIP);
                insDataObject.addRow(newRow);
            }
            // A clone is stored, so the object sent to the probe afterwards is not the one handed
            // to DataAccess.update.
            DataAccess.update((DataObject)insDataObject.clone());
            if(NmsUtil.getServerRole() == 2){
                ITOMEEDataTransfer.getInstance().sendData(insDataObject, 568, 1, 2);
            }
        } catch (Exception ex) {
            OpManagerLogger.printErr(1, "BGPPeersDiscovery.rediscoverBGPPeers Exception occurred while addNewInstanceForMonitors for Device " + managedObject.getName(), ex);
        }
    }
    
    /**
     * Returns true when the peer state, admin state or remote AS differs. Fresh values use
     * SNMP-side keys (PEERSTATE) and cached values use attribute keys (peerState), and they are
     * compared with equals, so values of different boxed types count as changed.
     */
    private boolean comparePeer(Map<String, Object> eachPeer, Map<String, Object> oldPeerMap) {
        if (!eachPeer.get("PEERSTATE").equals(oldPeerMap.get("peerState"))) {
            return true;
        }
        if (!eachPeer.get("PEERADMINSTATE").equals(oldPeerMap.get("adminState"))) {
            return true;
        }
        if (!eachPeer.get("REMOTEAS").equals(oldPeerMap.get("asNumber"))) {
            return true;
        }
        return false;
    }
    
    /**
     * Copies the polled fields onto the object and derives its status from severityMap, keyed by
     * the state as a string. For example, state 6 is looked up as "6". The status is then mapped
     * to an object state through MOSTATUS_VS_MOSTATE.
     */
    private void updatePeerObject(BGPPeerObject peerObject, Map<String, Object> eachPeer, Map<String, Integer> severityMap) {
        peerObject.setPeerAddress((String) eachPeer.get("PEERIP"));
        peerObject.setPeerState((int) eachPeer.get("PEERSTATE"));
        peerObject.setAdminState((int) eachPeer.get("PEERADMINSTATE"));
        peerObject.setAsNumber((int) eachPeer.get("REMOTEAS"));
        
        int peerState = (int) eachPeer.get("PEERSTATE");
        int moStatus = severityMap.get(peerState + "");
        peerObject.setStatus(moStatus);
        peerObject.setState(BGPMonitoringConstants.MOSTATUS_VS_MOSTATE.get(moStatus));
    }
    
    /**
     * Same registration steps as addBGPManagedObject for peers found during rediscovery, but
     * failures are printed to the standard error stream rather than logged.
     */
    private void addPeerMO(String parentMoName,List<BGPPeerObject> peerObjectList){
        try {
            
            for(BGPPeerObject peerObj : peerObjectList) {
                topoAPI.addObject(peerObj);
                BGPFlapsHandler.getInstance().addBGPFlapRow(peerObj.getPeerMoid());
                BGPMonitoringUtil.getInstance().addPeerToCache(parentMoName, peerObj);
                OpManagerLogger.printLog(4, "BGPPeersDiscovery.Rediscovery New Peer Added For Device " + parentMoName + " peerName " + peerObj.getDisplayName());
                AuditUtil.getInstance().doAudit((Long) auditOperations.get("webclient.bgp.discovery.peers"), MessageFormat.format(NmsUtil.GetString("webclient.bgp.discovery.peers"), peerObj.getDisplayName()), 3, "" + MODBUtil.getInstance().getMoID(parentMoName));
            }
                        
            if(NmsUtil.getServerRole() == 2){
                ITOMEEDataTransfer.getInstance().sendData(DataObjectUtil.getDataObject(peerObjectList), 590, 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Writes updated peers to topology and refreshes their cache entries; unlike the add path,
     * nothing is sent to the probe here.
     */
    private void updatePeerMO(String parentMoName,List<BGPPeerObject> peerObjectList){
        try {
            for(BGPPeerObject peerObj : peerObjectList) {
                topoAPI.updateObject(peerObj);
                BGPMonitoringUtil.getInstance().addPeerToCache(parentMoName, peerObj);
                OpManagerLogger.printLog(4, "BGPPeersDiscovery.Rediscovery Peer Updated For Device " + parentMoName + " peerName " + peerObj.getDisplayName());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
