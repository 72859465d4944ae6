/*
 * Polls the BGP peer states of one SNMP device on a shared pool of three threads, compares them
 * with cached peer values, and updates changed peer objects while raising state-change events.
 * BGPPeerStatusPoll.run builds the SNMP target and the suppression flag, then calls
 * peerStatusPoll. peerStatusPoll reads the device's caches and calls getPeerState, which walks two
 * vendor OIDs into a map from index to [operational state, admin state]. Each mapped peer is
 * checked out, flap-checked, changed if its operational state moved, and unlocked. updatePeerMo
 * then writes the changed peers back, reusing the topoApi field that the loop assigned.
 */
package com.adventnet.me.opmanager.server.bgp;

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
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class BGPPeerPollHandler {

    /**
     * Lazily created single instance, shared by every poll through getInstance.
     */
    private static BGPPeerPollHandler pollHandler = null;

    private TopoAPI topoApi = null;
    private int     clearSeverity;

    /**
     * Synchronized so that concurrent callers cannot create two handlers, each with its own thread
     * pool.
     */
    public static synchronized BGPPeerPollHandler getInstance() {
        if (pollHandler == null) {
            pollHandler = new BGPPeerPollHandler();
        }
        return pollHandler;
    }

    private BGPPeerPollHandler() {
    	clearSeverity = OpManagerUtil.getInstance().getClearSeverity();
    }

    /**
     * Polls for up to three devices run at once and share the topoApi and clearSeverity fields of
     * this one handler.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(3);

    public void executeThread(Runnable runnable) {
        scheduler.execute(runnable);
    }

    /**
     * Inner class that needs the enclosing handler instance, so callers create it as
     * getInstance().new BGPPeerStatusPoll(obj).
     */
    class BGPPeerStatusPoll implements Runnable {

        private OpManagerObject opmObj = null;

        public BGPPeerStatusPoll(OpManagerObject parentObj) {
            this.opmObj = parentObj;
            // Refreshes the handler-wide clearSeverity each time a poll is built, so a changed
            // clear severity takes effect on the next poll.
            clearSeverity = OpManagerUtil.getInstance().getClearSeverity();
        }

        public void run() {
            SnmpTarget target = OPMSNMPUtils.getSnmpTarget(opmObj);
            // Suppression does not skip the poll: states and objects are still updated, and the
            // flag only holds back non-clear events and is passed to the flap check. parseBoolean
            // accepts "true" in any case.
            boolean isAlarmSuppressed = Boolean.parseBoolean(System.getProperty("disableBGPPeerStateAlert", "false")) || SuppressAlarmDBUtil.isDeviceInSuppressionState(opmObj.getName(), "Devices");
            peerStatusPoll(opmObj, target, isAlarmSuppressed);
        }
    }

    private void peerStatusPoll(ManagedObject managedObject, SnmpTarget target, boolean isAlarmSuppressed) {
        List<BGPPeerObject> modifiedList = new ArrayList<BGPPeerObject>();
        try {

            // The caches are keyed by device name: oldPeerMap maps moId to the stored peerState,
            // status and name, and indexMap maps an SNMP index to moId.
            Map<Long, Map<String, Object>> oldPeerMap = BGPMonitoringUtil.getInstance().getBGPPeerFromCache(managedObject.getName());
            Map<String,Long> indexMap= BGPMonitoringUtil.getInstance().getBGPPeerIndexFromCache(managedObject.getName());
            List<String> unmanagedIndex= BGPMonitoringUtil.getInstance().getBGPUnmanagedIndexFromCache(managedObject.getName());
            List<String> suppressedIndex= BGPMonitoringUtil.getInstance().getBGPSuppressedIndexFromCache(managedObject.getName());
            if(suppressedIndex==null){
            	suppressedIndex= new ArrayList<String>();
            }
            
            // Unmanaged indexes are dropped here, so they never reach the loop below.
            Map<String, List<Integer> > peerStateMap = getPeerState(managedObject, target,unmanagedIndex);

            OpManagerLogger.printLog(4, "BGPPeerPollHandler.peerStatusPoll Status Polling  Device Name " + managedObject.getName());
            OpManagerLogger.printLog(4, "BGPPeerPollHandler.peerStatusPoll Status Polling  previous Peer Map " + oldPeerMap);
            OpManagerLogger.printLog(4, "BGPPeerPollHandler.peerStatusPoll Status Polling   Current Peer Map" + peerStateMap);
            OpManagerLogger.printLog(4, "BGPPeerPollHandler.peerStatusPoll Status Polling   unmanagedIndex " + unmanagedIndex);
            OpManagerLogger.printLog(4, "BGPPeerPollHandler.peerStatusPoll Status Polling   suppressedIndex " + suppressedIndex);
            
            
            // Keyed by the peer state as a string, so a peer in state 3 looks up key "3" to get
            // its status severity.
            Map<String, Integer> severityMap = MODBUtil.getInstance().getSeverityMap("BGPPeer");
            // Shared by every peer on this device; ALARMCODE is overwritten for each peer before
            // its event.
            Properties evtPrp = new Properties();
            evtPrp.put("EVENTTYPE", "BGP_PEER_STATE");
            evtPrp.put("displayName", managedObject.getDisplayName());

            for(Map.Entry<String, List<Integer> > entry : peerStateMap.entrySet()) {
                String index=entry.getKey();
                List<Integer> peerStateList= entry.getValue();
                // Index 0 is the operational state and index 1 the admin state, matching the order
                // the two walks in getPeerState fill the list. An index the admin-state walk did not
                // return has no admin state, and the peer keeps its current one.
                int peerState = peerStateList.get(0);
                Integer peerAdminState = peerStateList.size() > 1 ? peerStateList.get(1) : null;
                Long moId= indexMap.get(index);
                // Indexes with no moId in the index cache are polled but ignored.
                if(moId== null){
                    continue;
                }
                Map<String,  Object> oldPeer= oldPeerMap.remove(moId);
                int  oldPeerState = (Integer)oldPeer.get("peerState");

                int moStatus = severityMap.get(peerState+"");
                int previousMoStatus = (Integer) oldPeer.get("status");
                String moName= (String)oldPeer.get("name");

                topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
                // checkOut locks the peer object, and the unlock after the state check releases it
                // for every peer that reaches this point, changed or not.
                BGPPeerObject peerObject = (BGPPeerObject)topoApi.checkOut(moName);
                // Runs for every mapped peer on each poll, with the previous and the new status,
                // whether or not the state changed.
                BGPFlapsHandler.getInstance().checkBgpFlap(managedObject, peerObject, isAlarmSuppressed,previousMoStatus,moStatus);

                // Only a change in operational state updates the object; an admin-state change on
                // its own is not written back.
                if (peerState != oldPeerState) {
                 
                    peerObject.setPeerState(peerState);
                    if (peerAdminState != null) {
                        peerObject.setAdminState(peerAdminState);
                    }
                    peerObject.setStatus(moStatus);
                    // The object's state is derived from the new status through a fixed map rather
                    // than from the SNMP value.
                    peerObject.setState(BGPMonitoringConstants.MOSTATUS_VS_MOSTATE.get(moStatus));
                    modifiedList.add(peerObject);

                    String oldStateStr= BGPMonitoringConstants.PEER_STATEMAP.get(oldPeerState);
                    String newStateStr= BGPMonitoringConstants.PEER_STATEMAP.get(peerState);
                    OpManagerLogger.printLog(4, "BGPPeerPollHandler.peerStatusPoll BGP Peer "+peerObject.getPeerAddress()+ " state has been changed from "+ oldStateStr +" to " +newStateStr );
                    if( moStatus == clearSeverity || (!isAlarmSuppressed && !suppressedIndex.contains(index)) )  {    //Clear events always go out; others only when neither device nor peer is suppressed.
                        String alarmMsg = MessageFormat.format("BGP Peer ({0}) state has been changed from {1} to {2}", peerObject.getPeerAddress(),oldStateStr, newStateStr);                                                              
                        // Per-peer alarm code and source name built from the peer's moID, so each
                        // peer gets its own event.
                        evtPrp.put("ALARMCODE", "BGP_PEER_STATE_"+peerObject.getMoID());
                        OpManagerServerUtil.generateEvent(managedObject.getName(), moStatus, "BGP_PEER_"+peerObject.getMoID(), ((OpManagerObject)managedObject).getCategory(), alarmMsg, evtPrp);
                    }
                }
                topoApi.unlock(peerObject);
            }
            // Changed peers are written only after the loop, once every object has been unlocked.
            if(!modifiedList.isEmpty()) {
                updatePeerMo(managedObject.getName(), modifiedList);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
     
    /**
     * Walks the operational-state column, then the admin-state column. Each index is the varbind
     * OID with the column OID and a dot removed, so with column P the OID "P.5" gives index "5".
     */
    private Map<String, List<Integer>> getPeerState(ManagedObject managedObject, SnmpTarget target,List<String> unmanagedIndex) {
        Map<String, List<Integer>> peerStateMap = new HashMap<String, List<Integer>>();
        try {
            // The vendor name selects which OIDs are walked for PEERSTATE and PEERADMINSTATE.
            String vendorName = OpManagerUtil.getInstance().getVendorName(Long.valueOf(((OpManagerObject)managedObject).getVendorID())).toLowerCase();
            Map<String, String> oidDetails = BGPMonitoringUtil.getInstance().getVendorSpecificOIDDetails(target, vendorName);
            
            
            SnmpOID peerOID= new SnmpOID(oidDetails.get("PEERSTATE"));
            target.setSnmpOID(peerOID);
            SnmpVarBind[][] varbinds = target.snmpGetAllVariableBindings();
            int varLength = varbinds.length;
            
            for(int i=0; i < varLength; i++) {
                String instanceStr= varbinds[i][0].getObjectID().toString().replaceFirst(oidDetails.get("PEERSTATE")+".", "");
                if(unmanagedIndex!=null && unmanagedIndex.contains(instanceStr)){
                    continue;
                }
                String value = varbinds[i][0].getVariable().toString();
                List<Integer> peerStateList= new ArrayList<Integer>();
                // A value that is not an integer throws, and the catch below returns only what was
                // collected so far.
                peerStateList.add(new Integer(value));
                peerStateMap.put(instanceStr, peerStateList);
            }
            
            SnmpOID peerAdminOID= new SnmpOID(oidDetails.get("PEERADMINSTATE"));
            target.setSnmpOID(peerAdminOID);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            
            for(int i=0; i < varLength; i++) {
                String instanceStr= varbinds[i][0].getObjectID().toString().replaceFirst(oidDetails.get("PEERADMINSTATE")+".", "");
                if(unmanagedIndex!=null && unmanagedIndex.contains(instanceStr)){
                    continue;
                }
                String value = varbinds[i][0].getVariable().toString();
                
                // Appends the admin state as element 1 of the list from the first walk, so this
                // walk must run second.
                List<Integer> peerStateList= peerStateMap.get(instanceStr);
                peerStateList.add( new Integer(value));
                
            }
        } catch(Exception e) {
            // On any SNMP or parsing failure the map is returned as it stands, possibly empty, and
            // peerStatusPoll then processes fewer peers.
            e.printStackTrace();
        }
        return peerStateMap;
    }

    /**
     * Relies on the topoApi field that peerStatusPoll assigned; this method is called only for a
     * non-empty list, which implies that the assignment ran. Refreshing the cache after each
     * update makes the next poll compare against the new peerState and status.
     */
    private void updatePeerMo(String parentMoName, List<BGPPeerObject> list) {
        try {
            for(BGPPeerObject peerObject : list) {
                topoApi.updateObject(peerObject);	            
                BGPMonitoringUtil.getInstance().addPeerToCache(parentMoName, peerObject);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
   }
