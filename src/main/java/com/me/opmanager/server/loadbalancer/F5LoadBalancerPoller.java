/*
 * Polls one F5 load balancer over SNMP and reconciles the live state of its nodes, pools, virtual
 * servers and pool members with the values cached from earlier polls. run handles the four kinds
 * in a fixed order on one shared SnmpTarget. Each get...State method walks the availability,
 * enable and status-reason columns and joins them by instance suffix into one map per instance.
 * Each poll... method maps instances to ids through an instance cache and compares them with the
 * cached entry; changes update database rows (nodes, pools) or topology objects plus events
 * (virtual servers, pool members).
 */
package com.me.opmanager.server.loadbalancer;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.server.snmp.OPMSNMPUtils;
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
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.server.loadbalancer.topoobject.LBPMObject;
import com.me.opmanager.server.loadbalancer.topoobject.LBVSObject;
import com.me.opmanager.server.loadbalancer.util.F5TopoUtil;
import com.me.opmanager.server.loadbalancer.util.KempTopoUtil;
import com.me.opmanager.server.loadbalancer.util.LoadBalancerUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

/**
 * Handles one poll cycle for the device passed to the constructor. A Java Thread can be started
 * only once, so each cycle needs a new instance.
 */
public class F5LoadBalancerPoller extends Thread {

    /**
     * Topology lookup used to fetch the live virtual server and pool member objects by name before
     * they are changed and pushed back.
     */
    private TopoAPI topoAPI;
    /**
     * The load balancer being polled. Its name keys every cache lookup and its MO id selects the
     * node and pool rows read from the database.
     */
    private OpManagerObject opmObj;
    /**
     * Read once at construction. It is the severity for an enabled virtual server or pool member,
     * and it lets a change through even while alarms are suppressed.
     */
    private int clearSeverity;
    /**
     * Read once at construction and used as the event severity when a virtual server or pool
     * member is not in its enabled state.
     */
    private int criticalSeverity;

    /**
     * Only captures the device and looks up the severities and topology API; no SNMP traffic
     * happens until run.
     */
    public F5LoadBalancerPoller(OpManagerObject lbObj) {
        this.opmObj = lbObj;
        clearSeverity = OpManagerUtil.getInstance().getClearSeverity();
        criticalSeverity = OpManagerUtil.getInstance().getCriticalSeverity();
        topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
    }

    /**
     * Polls nodes, pools, virtual servers and pool members in that order. Each step catches its
     * own exceptions, so a failure in one kind does not stop the later ones.
     */
    @Override
    public void run() {
        // One target serves all four steps; every get...State method resets its OID before each
        // walk, so the steps must not run on it at the same time.
        SnmpTarget target = OPMSNMPUtils.getSnmpTarget(this.opmObj);
        // Computed once per cycle from the device name and handed to every step, so the flag
        // cannot change partway through a cycle.
        boolean isAlarmSuppressed = SuppressAlarmDBUtil.isDeviceInSuppressionState(opmObj.getName(), "Devices");
        OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.run::is device alarm supperessed:: " + isAlarmSuppressed, 4);
        pollNodeState(this.opmObj, target, isAlarmSuppressed);
        pollPoolState(this.opmObj, target, isAlarmSuppressed);
        pollVSState(this.opmObj, target, isAlarmSuppressed);
        pollPoolMember(opmObj, target, isAlarmSuppressed);
    }

    /**
     * Updates the cached pool rows and their database rows for pools whose availability or enable
     * state changed, or that answered again after being marked as not responding. The changed rows
     * are saved in one update at the end.
     */
    private void pollPoolState(ManagedObject managedObject, SnmpTarget target, boolean isAlarmSuppressed) {
        try {
            // Cached pools keyed by pool id. A missing cache becomes an empty map, so the later
            // leftover check still gets a map.
            Map<Long, Map<String, Object>> oldPoolMap = LoadBalancerUtil.getInstance().getPoolFromCache(managedObject.getName());

            if (oldPoolMap == null) {
                oldPoolMap = new HashMap<>();
            }

            // Maps each SNMP instance suffix to the pool id it was discovered with. Instances
            // absent from this map are ignored for this cycle.
            Map<String, Long> instanceMap = LoadBalancerUtil.getInstance().getPoolInstanceFromCache(managedObject.getName());
            if (instanceMap == null) {
                instanceMap = new HashMap<>();
            }
            // Fresh snapshot from the device. After a failed walk it holds only the entries that
            // received an enable state.
            Map<String, Map> allPoolMap = getPoolState(managedObject, target);
            LoadBalancerUtil.getInstance().getSeverityMap("F5VirtualServer");
            // Holds every pool row of this device. Rows are edited in place inside this object,
            // and it is saved once after the loop.
            DataObject selDO = LoadBalancerUtil.getInstance().getAllPoolDO(managedObject.getMoID());
            List<Map> updatedPoolList = new ArrayList<>();
            for (Entry<String, Map> entry : allPoolMap.entrySet()) {
                String instance = entry.getKey();
                Map poolDetails = entry.getValue();
                Long poolId = instanceMap.get(instance);
                if (poolId == null) {
                    continue;
                }
                // Removing the entry leaves only the pools that got no SNMP value this cycle in
                // oldPoolMap, and that leftover set drives the not-responding check.
                Map oldPool = oldPoolMap.remove(poolId);
                OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdatePoolDetails:: Discovered pool details::" + poolDetails, 4);
                // True when availability or enable state differs, or when the cached pool was
                // marked as not responding.
                boolean update = comparePool(poolDetails, oldPool);
                if (update) {
                    OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdatePool:: values changed for Pool :" + oldPool.get("poolName"), 4);
                    // Looks up the row by the same pool id already fetched into poolId, with a
                    // criteria on POOLID.
                    Row poolRow = selDO.getRow("LBPoolDetails", new Criteria(new Column("LBPoolDetails", "POOLID"), instanceMap.get(instance), 0));
                    poolRow.set("AVAILSTATE", poolDetails.get("availState"));
                    poolRow.set("ENABLESTATE", poolDetails.get("enableState"));
                    poolRow.set("STATUSREASON", poolDetails.get("statusReason"));
                    // Marks the pool as answering, so the next cycle's comparePool does not report
                    // it again through the responseState branch.
                    poolRow.set("RESPONSESTATE", true);
                    // The cache gets the updated row before the database does, so the next cycle
                    // compares against these values even if the save below throws.
                    LoadBalancerUtil.getInstance().setPoolRowToCache(managedObject.getName(), poolRow);
                    selDO.updateRow(poolRow);
                    updatedPoolList.add(poolDetails);
                }
            }
            // Receives the pools that got no value this poll, together with the pools just updated
            // and the data object.
            F5TopoUtil.getInstance().checkNotRespondingStateForPool(oldPoolMap, updatedPoolList, selDO);
            // Saves and forwards only when at least one pool is in the list after the
            // not-responding check.
            if (!updatedPoolList.isEmpty()) {
                // A clone is passed to DataAccess.update, while selDO itself is the object given
                // to sendData below.
                DataAccess.update((DataObject) selDO.clone());
                // Forwarding happens only when the server role is 2.
                if (NmsUtil.getServerRole() == 2) {
                    ITOMEEDataTransfer.getInstance().sendData(selDO, 567, 1, 2);
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing cache entry or row, ends the pool step for this
            // cycle. Rows already placed in the cache stay there even if nothing is saved.
            OpManagerLogger.LBERR.log("F5TopoUtil.checkAndUpdatePoolDetails:: Exception while update Pool details for :: " + managedObject.getName() + ":: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
        }
    }

    /**
     * Checks in order and stops at the first difference: availability, then enable state, then
     * whether the cached pool was marked as not responding. For example, new avail 1 and enable 1
     * against cached 1 and 1 with responseState false still returns true. Values are compared with
     * equals, so boxed Integers of equal value match.
     */
    private boolean comparePool(Map<String, Object> poolDetails, Map<String, Object> oldPool) {
        if (!poolDetails.get("availState").equals(oldPool.get("availState"))) {
            OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.comparePool:: availState not equal..new availState::  " + poolDetails.get("availState") + " ::old availState " + oldPool.get("availState"), 1);
            return true;
        } else if (!poolDetails.get("enableState").equals(oldPool.get("enableState"))) {
            OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.comparePool:: enableState not equal..new enableState::  " + poolDetails.get("enableState") + " ::old enableState " + oldPool.get("enableState"), 1);
            return true;
        } else if (((boolean) oldPool.get("responseState")) == false) {
            OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.comparePool:: old Pool responseState is false. now we "
                    + "got response for:: " + oldPool.get("poolName"), 1);
            return true;
        }
        return false;
    }

    /**
     * Same flow as pollPoolState for nodes: it reads the node cache and instance cache, compares
     * each polled node with its cached entry, and updates changed rows in LBNodeDetails and the
     * cache. It saves once and forwards when the server role is 2.
     */
    private void pollNodeState(ManagedObject managedObject, SnmpTarget target, boolean isAlarmSuppressed) {
        try {
            // Cached nodes keyed by node id; a null cache becomes an empty map below.
            Map<Long, Map<String, Object>> oldNodeMap = LoadBalancerUtil.getInstance().getNodeFromCache(managedObject.getName());
            // Maps instance suffixes to node ids. Unknown instances are skipped in the loop.
            Map<String, Long> instanceMap = LoadBalancerUtil.getInstance().getNodeInstanceFromCache(managedObject.getName());
            if (oldNodeMap == null) {
                oldNodeMap = new HashMap<>();
            }
            if (instanceMap == null) {
                instanceMap = new HashMap<>();
            }
            // Fresh node snapshot. After a failed walk it holds only entries that carry an enable
            // state.
            Map<String, Map> allNodeMap = getNodeState(managedObject, target);
            OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.pollNodeState:: Polled All Node sate::" + allNodeMap, 4);
            OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.pollNodeState:: Node instance Map::" + instanceMap, 4);
            LoadBalancerUtil.getInstance().getSeverityMap("F5VirtualServer");
            // All node rows of this device, edited in place and saved with one update after the
            // loop.
            DataObject selDO = LoadBalancerUtil.getInstance().getAllNodeDO(managedObject.getMoID());
            List<Map> updatedNodeList = new ArrayList<>();
            for (Entry<String, Map> entry : allNodeMap.entrySet()) {
                String instance = entry.getKey();
                Map nodeDetails = entry.getValue();
                Long nodeId = instanceMap.get(instance);
                if (nodeId == null) {
                    continue;
                }
                // Removing the entry leaves only the nodes that got no value this cycle in
                // oldNodeMap for the not-responding check.
                Map oldNode = oldNodeMap.remove(nodeId);
                OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.pollNodeState:: Discovered Node details::" + nodeDetails, 4);
                boolean update = compareNode(nodeDetails, oldNode);
                if (update) {
                    OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.pollNodeState:: values changed for Node :" + nodeDetails.get("name"), 4);
                    // Looks up the row for the node id resolved above.
                    Row nodeRow = selDO.getRow("LBNodeDetails", new Criteria(new Column("LBNodeDetails", "NODEID"), nodeId, 0));
                    nodeRow.set("AVAILSTATE", nodeDetails.get("availState"));
                    nodeRow.set("ENABLESTATE", nodeDetails.get("enableState"));
                    nodeRow.set("STATUSREASON", nodeDetails.get("statusReason"));
                    // Marks the node as answering, which clears the responseState trigger in
                    // compareNode for the next cycle.
                    nodeRow.set("RESPONSESTATE", true);
                    // The cache is updated before the database save, as for pools.
                    LoadBalancerUtil.getInstance().setNodeRowToCache(managedObject.getName(), nodeRow);
                    selDO.updateRow(nodeRow);
                    updatedNodeList.add(nodeDetails);
                }
            }
            // Receives the nodes that got no value this poll, together with the nodes just updated
            // and the data object.
            F5TopoUtil.getInstance().checkNotRespondingStateForNode(oldNodeMap, updatedNodeList, selDO);
            if (!updatedNodeList.isEmpty()) {
                OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.pollNodeState:: Going to update Node DO::" + selDO, 4);
                // The clone goes to the database and the original data object goes to sendData.
                DataAccess.update((DataObject) selDO.clone());
                if (NmsUtil.getServerRole() == 2) {
                    ITOMEEDataTransfer.getInstance().sendData(selDO, 567, 1, 2);
                }
            }
        } catch (Exception e) {
            // A failure abandons the node step only; run goes on to pools.
            OpManagerLogger.LBERR.log("F5LoadBalancerPoller.pollNodeState:: Exception while update Node details for :: " + managedObject.getName() + ":: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
        }
    }

    /**
     * Same ordered checks as comparePool: availability, enable state, then a cached responseState
     * of false. It returns true at the first one that holds.
     */
    private boolean compareNode(Map<String, Object> nodeDetails, Map<String, Object> oldNode) {
        if (!nodeDetails.get("availState").equals(oldNode.get("availState"))) {
            OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.compareNode:: availState not equal..new availState::  " + nodeDetails.get("availState") + " ::old availState " + oldNode.get("availState"), 1);
            return true;
        } else if (!nodeDetails.get("enableState").equals(oldNode.get("enableState"))) {
            OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.compareNode:: enableState not equal..new enableState::  " + nodeDetails.get("enableState") + " ::old enableState " + oldNode.get("enableState"), 1);
            return true;
        } else if (((boolean) oldNode.get("responseState")) == false) {
            OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.compareNode:: old Node responseState is false. now we "
                    + "got response for:: " + oldNode.get("nodeName"), 1);
            return true;
        }
        return false;
    }

    /**
     * Walks three pool columns one after the other. Only the availability walk creates entries;
     * the enable and status-reason walks fill entries that already exist and log and skip any
     * instance the first walk did not return. An entry can therefore lack statusReason, for
     * example when that walk returns fewer rows.
     */
    private Map<String, Map> getPoolState(ManagedObject managedObject, SnmpTarget target) {
        Map<String, Map> retMap = new HashMap<>();
        try {
            // setSnmpOID replaces the target's OID, so each walk reads only the column set just
            // before it.
            target.setSnmpOID(F5LoadBalancerConstants.POOL_AVAIL_STATE);
            SnmpVarBind[][] varbinds = target.snmpGetAllVariableBindings();
            int varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                // Removing the column OID prefix leaves the instance suffix. That suffix joins the
                // three walks and matches the keys of the instance cache.
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.POOL_AVAIL_STATE.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map<String, Object> poolDetails = new HashMap<>();
                // Stored as an Integer so comparePool can compare it with the cached value. A
                // non-numeric value throws and lands in the catch block.
                poolDetails.put("availState", Integer.valueOf(oidValue));
                retMap.put(instanceStr, poolDetails);
                OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.getPoolState:: pool Instance:: " + instanceStr + " ::"
                        + "  avail state:: " + oidValue + " ::stateStr: " + F5LoadBalancerConstants.POOL_AVAIL_STATE_MAP.get(Integer.valueOf(oidValue)), 4);
            }
            target.setSnmpOID(F5LoadBalancerConstants.POOL_ENABLE_STATE);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.POOL_ENABLE_STATE.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map poolDetails = retMap.get(instanceStr);
                if (poolDetails == null) {
                    OpManagerLogger.LBERR.log("F5LoadBalancerPoller.getPoolState:: Pool instance: " + instanceStr + " enable state: " + oidValue + " not available in map: " + retMap, 1);
                    continue;
                }
                // Enable state is what the catch block filters on, so an entry without it never
                // reaches pollPoolState after a failure.
                poolDetails.put("enableState", Integer.valueOf(oidValue));
                OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.getPoolState:: pool Instance:: " + instanceStr + " ::"
                        + "  enable state:: " + oidValue + " ::stateStr: " + F5LoadBalancerConstants.POOL_ENABLE_STATE_MAP.get(Integer.valueOf(oidValue)), 4);
            }

            target.setSnmpOID(F5LoadBalancerConstants.POOL_STATUS_REASON);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.POOL_STATUS_REASON.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map poolDetails = retMap.get(instanceStr);
                if (poolDetails == null) {
                    OpManagerLogger.LBERR.log("F5LoadBalancerPoller.getPoolState:: Pool instance: " + instanceStr + " Status Reason: " + oidValue + " not available in map: " + retMap, 1);
                    continue;
                }
                // Stored as the raw string and written unchanged to STATUSREASON.
                poolDetails.put("statusReason", oidValue);
                OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.getPoolState:: pool Instance::" + instanceStr + " ::"
                        + " Status Reason:: " + oidValue, 4);
            }
        } catch (Exception e) {
            // The whole walk sequence stops at the first exception; the entries collected so far
            // are kept only as filtered below.
            OpManagerLogger.LBERR.log("F5LoadBalancerPoller.discoverPoolInventoryOids:: Exception while fetching Pool data for :: " + managedObject.getName() + ":: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
            // Drops entries without an enable state. If the availability walk succeeds for five
            // pools but the enable walk fails after three, only those three are returned. A
            // failure in the status-reason walk removes nothing.
            retMap.values().removeIf(details -> !details.containsKey("enableState"));
        }
        return retMap;
    }

    /**
     * Same three-walk join as getPoolState, using the node columns and node state maps for the log
     * text.
     */
    private Map<String, Map> getNodeState(ManagedObject managedObject, SnmpTarget target) {
        Map<String, Map> retMap = new HashMap<>();
        // Log level for the per-instance trace lines in this method.
        int logLevel = 4;
        try {
            target.setSnmpOID(F5LoadBalancerConstants.NODE_AVAIL_STATE);
            SnmpVarBind[][] varbinds = target.snmpGetAllVariableBindings();
            int varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                // The instance suffix left after removing the column prefix keys the result and
                // matches the node instance cache.
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.NODE_AVAIL_STATE.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map<String, Object> nodeDetails = new HashMap<>();
                // A non-numeric value throws here and ends all three walks through the catch
                // block.
                nodeDetails.put("availState", Integer.valueOf(oidValue));
                retMap.put(instanceStr, nodeDetails);
                OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.getNodeState:: Node Instance::" + instanceStr + " ::"
                        + " avail state:: " + oidValue + " ::stateStr: " + F5LoadBalancerConstants.NODE_AVAIL_STATE_MAP.get(Integer.valueOf(oidValue)), logLevel);
            }
            target.setSnmpOID(F5LoadBalancerConstants.NODE_ENABLE_STATE);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.NODE_ENABLE_STATE.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                // Enable and status-reason values only fill entries the availability walk created;
                // others are logged and skipped.
                Map nodeDetails = retMap.get(instanceStr);
                if (nodeDetails == null) {
                    OpManagerLogger.LBERR.log("F5LoadBalancerPoller.getNodeState:: Node instance: " + instanceStr + " enable state: " + oidValue + " not available in map: " + retMap, 1);
                    continue;
                }
                nodeDetails.put("enableState", Integer.valueOf(oidValue));
                OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.getNodeState:: Node Instance::" + instanceStr + " ::"
                        + " enable state:: " + oidValue + " ::stateStr: " + F5LoadBalancerConstants.NODE_ENABLE_STATE_MAP.get(Integer.valueOf(oidValue)), logLevel);
            }
            target.setSnmpOID(F5LoadBalancerConstants.NODE_STATUS_REASON);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.NODE_STATUS_REASON.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map nodeDetails = retMap.get(instanceStr);
                if (nodeDetails == null) {
                    OpManagerLogger.LBERR.log("F5LoadBalancerPoller.getNodeState:: Node instance: " + instanceStr + " Status Reason: " + oidValue + " not available in map: " + retMap, 1);
                    continue;
                }
                // Kept as the raw string that pollNodeState writes to STATUSREASON.
                nodeDetails.put("statusReason", oidValue);
                OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.getNodeState:: Node Instance::" + instanceStr + " ::"
                        + " Status Reason:: " + oidValue, logLevel);
            }
        } catch (Exception e) {
            OpManagerLogger.LBERR.log("F5LoadBalancerPoller.getNodeState:: Exception while fetching Node data for :: " + managedObject.getName() + ":: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
            // Keeps only entries with an enable state, so compareNode can read that key on every
            // entry that survives.
            retMap.values().removeIf(details -> !details.containsKey("enableState"));
        }

        return retMap;
    }

    /**
     * Detects virtual server state changes. It raises enable and availability events unless alarms
     * are suppressed, updates the live topology objects, and pushes the changed objects through
     * F5TopoUtil. Suppression applies to the whole device or to single instances listed in the
     * cache.
     */
    private void pollVSState(ManagedObject managedObject, SnmpTarget target, boolean isAlarmSuppressed) {
        try {
            // Cached virtual servers keyed by MO id; they hold the name, display name, states and
            // response flag of the previous cycle.
            Map<Long, Map<String, Object>> oldVsMap = LoadBalancerUtil.getInstance().getVSFromCache(managedObject.getName());

            if (oldVsMap == null) {
                oldVsMap = new HashMap<>();
            }

            Map<String, Long> instanceMap = LoadBalancerUtil.getInstance().getVSInstanceFromCache(managedObject.getName());
            if (instanceMap == null) {
                instanceMap = new HashMap<>();
            }
            // Instance suffixes whose alarms are suppressed one by one, separate from the
            // device-wide flag.
            List<String> alarmSuppressedVSInstanceFromCache = LoadBalancerUtil.getInstance().getAlarmSuppressedVSInstanceFromCache(managedObject.getName());
            if (alarmSuppressedVSInstanceFromCache == null) {
                alarmSuppressedVSInstanceFromCache = new ArrayList<>();
            }
            OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.pollVSState:: alarmSuppressedVSInstanceFromCache:: " + alarmSuppressedVSInstanceFromCache, 4);
            List<LBVSObject> updatedVs = new ArrayList<>();
            // Fresh snapshot; after a failed walk only entries with an enable state remain.
            Map<String, Map> allVSMap = getVSState(managedObject, target);
            // Maps an availability value, as a String, to a severity. It sets both the
            // availability event severity and the object status.
            Map<String, Integer> severityMap = LoadBalancerUtil.getInstance().getSeverityMap("F5VirtualServer");
            for (Entry<String, Map> entry : allVSMap.entrySet()) {
                String instance = entry.getKey();
                Map<String, Object> vsDetails = entry.getValue();
                Long moId = instanceMap.get(instance);
                if (moId == null) {
                    continue;
                }
                // Removing the entry leaves only the virtual servers without a value this cycle in
                // oldVsMap for checkNotRespondingStateForVS.
                Map<String, Object> oldVs = oldVsMap.remove(moId);
                // The cached name is used to fetch the live topology object below.
                String moName = (String) oldVs.get("name");
                OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.pollVSState:: collected vs details:: " + vsDetails, 4);
                OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.pollVSState:: instance:: " + instance, 4);
                String displayName = (String) oldVs.get("displayName");
                boolean updated = compareVs(vsDetails, oldVs);
                if (updated) {
                    OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.pollVSState:: values changed for mo :" + moName + " :: displayname::: " + displayName, 4);
                    // Only fetched when something changed, so unchanged virtual servers cost no
                    // topology lookup.
                    LBVSObject vsObject = (LBVSObject) topoAPI.getByName(moName);
                    int enableState = (Integer) vsDetails.get("enableState");
                    int availState = (Integer) vsDetails.get("availState");
                    // The severity map key is the availability value as text, for example 1
                    // becomes "1". An unmapped value gives null, and unboxing it throws, which
                    // ends the whole virtual server step.
                    int availStatus = severityMap.get(availState + "");
                    // An enabled state maps to clear and any other state to critical. The
                    // suppression test below uses this value.
                    int enableStatus = enableState == F5LoadBalancerConstants.VS_ENABLE_STATE_ENABLED.intValue() ? clearSeverity : criticalSeverity;
                    boolean updateState = false;
                    // && binds tighter than ||, so the change is applied when alarms are not
                    // suppressed for the device or this instance, or when the new state is clear.
                    // Example: on a suppressed device, a change to disabled (critical) is skipped
                    // and the object keeps its old enable state; the later change back to enabled
                    // (clear) goes through.
                    if (!vsDetails.get("enableState").equals(oldVs.get("enableState")) && (!isAlarmSuppressed && !alarmSuppressedVSInstanceFromCache.contains(instance) || enableStatus == clearSeverity)) {
                        updateState = true;
                        // Only here does the live object take the new enable state. When the
                        // change is gated off it keeps the old value, and updateVsObject reads
                        // that value back.
                        vsObject.setEnableState(enableState);
                        // Turns the old and new enable values into text for the alarm message
                        // through the state map and resource strings.
                        String oldStateStr = NmsUtil.GetString(F5LoadBalancerConstants.VS_ENABLE_STATE_MAP.get((Integer) oldVs.get("enableState")));
                        String newStateStr = NmsUtil.GetString(F5LoadBalancerConstants.VS_ENABLE_STATE_MAP.get(enableState));

                        Properties evtPrp = new Properties();
                        evtPrp.put("EVENTTYPE", "F5_VS_ENABLE_STATE");
                        evtPrp.put("displayName", managedObject.getDisplayName());
                        String alarmMsg = MessageFormat.format(NmsUtil.GetString("webclient.lb.vs.enable.status.changed"), vsObject.getVsName(), oldStateStr, newStateStr);
                        // The alarm code is built per MO id, so each virtual server keeps its own
                        // enable alarm.
                        evtPrp.put("ALARMCODE", "F5_VS_ENABLE_STATE_" + vsObject.getMoID());
                        // The same enabled-means-clear rule as enableStatus, applied with equals
                        // on the polled value.
                        int status = vsDetails.get("enableState").equals(F5LoadBalancerConstants.VS_ENABLE_STATE_ENABLED) ? clearSeverity : criticalSeverity;
                        // The event is raised against the load balancer device and its category.
                        // The virtual server is named in the message and in the per-MO entity
                        // string.
                        OpManagerServerUtil.generateEvent(managedObject.getName(), status, "F5_VS_ENABLE_" + vsObject.getMoID(), ((OpManagerObject) managedObject).getCategory(), alarmMsg, evtPrp);

                        OpManagerLogger.LBOUT.log("F5TopoUtil.pollVSState::Virtual Server (" + vsObject.getVsName() + ") enable state has been changed from " + oldStateStr + " to " + newStateStr, 1);
                    }
                    // The same gating as the enable check. A new availability whose mapped
                    // severity is clear always goes through, even while alarms are suppressed.
                    if (!vsDetails.get("availState").equals(oldVs.get("availState")) && (!isAlarmSuppressed && !alarmSuppressedVSInstanceFromCache.contains(instance) || availStatus == clearSeverity)) {
                        updateState = true;
                        // Only an availability change that is let through reaches the live object;
                        // otherwise updateVsObject sees the previous availability.
                        vsObject.setAvailState(availState);
                        String oldStateStr = NmsUtil.GetString(F5LoadBalancerConstants.VS_AVAIL_STATE_MAP.get((Integer) oldVs.get("availState")));
                        String newStateStr = NmsUtil.GetString(F5LoadBalancerConstants.VS_AVAIL_STATE_MAP.get(availState));

                        Properties evtPrp = new Properties();
                        evtPrp.put("EVENTTYPE", "F5_VS_AVAIL_STATE");
                        evtPrp.put("displayName", managedObject.getDisplayName());
                        String alarmMsg = MessageFormat.format(NmsUtil.GetString("webclient.lb.vs.avail.status.changed"), vsObject.getVsName(), oldStateStr, newStateStr);
                        // A separate alarm code from the enable alarm, so the availability and
                        // enable alarms of one virtual server stay distinct.
                        evtPrp.put("ALARMCODE", "F5_VS_AVAIL_STATE_" + vsObject.getMoID());
                        // The event severity is read from the severity map for the new
                        // availability value, the same lookup as availStatus.
                        OpManagerServerUtil.generateEvent(managedObject.getName(), severityMap.get(availState + ""), "F5_VS_AVAIL_" + vsObject.getMoID(), ((OpManagerObject) managedObject).getCategory(), alarmMsg, evtPrp);

                        OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.pollVSState::Virtual Server (" + vsObject.getVsName() + ") availability state has been changed from " + oldStateStr + " to " + newStateStr, 1);
                    }
                    // Runs even when both gates blocked the change, so the object is still marked
                    // as answering and added to the list, but keeps its old state and status.
                    updateVsObject(vsObject, vsDetails, severityMap, updateState);
                    updatedVs.add(vsObject);
                }
                OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.pollVSState:: old vs values:: " + oldVs, 4);
            }
            // Receives the virtual servers without a value this cycle, together with the list of
            // objects just updated.
            F5TopoUtil.getInstance().checkNotRespondingStateForVS(oldVsMap, updatedVs);
            if (!updatedVs.isEmpty()) {
                // Pushes the changed objects under the device name only when at least one virtual
                // server was updated or added.
                F5TopoUtil.getInstance().updateVSMO(managedObject.getName(), updatedVs);
            }
        } catch (Exception e) {
            // Any failure ends the virtual server step; pool members are still polled afterwards.
            OpManagerLogger.LBERR.log("F5LoadBalancerPoller.pollVSState:: Exception while checking VS data with old Vs:: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
        }
    }

    /**
     * Same ordered checks as comparePool. Before returning true on a cached responseState of
     * false, it asks KempTopoUtil to remove the not-responding entries for the cached vsMoId, so
     * this check has a side effect.
     */
    private boolean compareVs(Map<String, Object> vsDetails, Map<String, Object> oldVs) {
        if (!vsDetails.get("availState").equals(oldVs.get("availState"))) {
            OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.compareVs:: availState not equal..new availState::  " + vsDetails.get("availState") + " ::old availState " + oldVs.get("availState"), 1);
            return true;
        } else if (!vsDetails.get("enableState").equals(oldVs.get("enableState"))) {
            OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.compareVs:: enableState not equal..new enableState::  " + vsDetails.get("enableState") + " ::old enableState " + oldVs.get("enableState"), 1);
            return true;
        } else if (((boolean) oldVs.get("responseState")) == false) {
            KempTopoUtil.getInstance().removeNotReponseStateEntries((Long) oldVs.get("vsMoId"));
            OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.compareVs:: old vs responseState is false. now we got response for:: " + oldVs.get("vsName"), 1);
            return true;
        }
        return false;
    }

    /**
     * Sets the status reason, status and state only when a change was let through, taking the
     * states from the object, not the poll. With enable state 1, status is the severity mapped
     * from availability and state comes from MOSTATUS_VS_MOSTATE; any other enable state gives
     * status 1 and state 2.
     */
    private void updateVsObject(LBVSObject vsObject, Map<String, Object> vsDetails, Map<String, Integer> severityMap, boolean updateState) {
        if (updateState) {
            int enableState = vsObject.getEnableState();
            int availState = vsObject.getAvailState();
            vsObject.setStatusReason((String) vsDetails.get("statusReason"));
            if (enableState == 1) {
                // Looks up the availability as text, the same key format as in pollVSState.
                int moStatus = severityMap.get(availState + "");
                vsObject.setStatus(moStatus);
                vsObject.setState(KempLoadBalancerConstants.MOSTATUS_VS_MOSTATE.get(moStatus));
            } else {
                vsObject.setStatus(1);
                vsObject.setState(2);
            }
        }
        // Always set, so a virtual server whose change was blocked by suppression is still no
        // longer seen as not responding.
        vsObject.setResponseState(true);
    }

    /**
     * Same three-walk join as getPoolState over the virtual server columns. Availability creates
     * entries; enable state and status reason fill them or are logged and skipped.
     */
    private Map<String, Map> getVSState(ManagedObject managedObject, SnmpTarget target) {
        Map<String, Map> retMap = new HashMap<>();
        try {
            target.setSnmpOID(F5LoadBalancerConstants.VS_AVAIL_STATE);
            SnmpVarBind[][] varbinds = target.snmpGetAllVariableBindings();
            int varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                // The instance suffix after removing the column prefix is the key matched against
                // the virtual server instance cache and the suppressed-instance list.
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.VS_AVAIL_STATE.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map<String, Object> vsDetails = new HashMap<>();
                // A non-numeric value throws here and ends the walks through the catch block.
                vsDetails.put("availState", Integer.valueOf(oidValue));
                retMap.put(instanceStr, vsDetails);
                OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.getVSState:: Vs Instance:: " + instanceStr + " :: availability state:: " + F5LoadBalancerConstants.VS_AVAIL_STATE_MAP.get(Integer.valueOf(oidValue)), 4);
            }
            target.setSnmpOID(F5LoadBalancerConstants.VS_ENABLE_STATE);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.VS_ENABLE_STATE.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map vsDetails = retMap.get(instanceStr);
                if (vsDetails == null) {
                    // The unmatched enable value is logged through the state map, so an unmapped
                    // value shows as null in the message.
                    OpManagerLogger.LBERR.log("F5LoadBalancerPoller.getVSState:: Vs instance : " + instanceStr + " enable state: " + F5LoadBalancerConstants.VS_ENABLE_STATE_MAP.get(Integer.valueOf(oidValue)) + " not available in map: " + retMap, 1);
                    continue;
                }
                // Enable state is the key the catch block filters on.
                vsDetails.put("enableState", Integer.valueOf(oidValue));
                OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.getVSState:: Vs Instance:: " + instanceStr + " :: enable state:: " + F5LoadBalancerConstants.VS_ENABLE_STATE_MAP.get(Integer.valueOf(oidValue)), 4);
            }
            target.setSnmpOID(F5LoadBalancerConstants.VS_STATUS_REASON);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.VS_STATUS_REASON.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map vsDetails = retMap.get(instanceStr);
                if (vsDetails == null) {
                    OpManagerLogger.LBERR.log("F5LoadBalancerPoller.getVSState:: Vs instance : " + instanceStr + " status reason: " + oidValue + " not available in map: " + retMap, 1);
                    continue;
                }
                // Raw string that updateVsObject copies into the object's status reason.
                vsDetails.put("statusReason", oidValue);
                OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.getVSState:: Vs Instance:: " + instanceStr + " :: status reason:: " + oidValue, 4);
            }
        } catch (Exception e) {
            OpManagerLogger.LBERR.log("F5LoadBalancerPoller.getVSState:: Exception while fetching VS data for :: " + managedObject.getName() + ":: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
            // After any failure, only entries that got an enable state are returned, so
            // pollVSState can read enableState on every entry.
            retMap.values().removeIf(details -> !details.containsKey("enableState"));
        }
        return retMap;
    }

    /**
     * Same flow as pollVSState for pool members. It uses the pool member caches, the pool member
     * suppression list and the F5PoolMember severity map, and the changes go through
     * updatePoolMemberMO.
     */
    private void pollPoolMember(ManagedObject managedObject, SnmpTarget target, boolean isAlarmSuppressed) {
        try {
            // Maps instance suffixes to pool member MO ids; instances not listed are skipped.
            Map<String, Long> instanceMap = LoadBalancerUtil.getInstance().getPoolMemberInstanceFromCache(managedObject.getName());
            if (instanceMap == null) {
                instanceMap = new HashMap<>();
            }
            // Cached pool members keyed by MO id; a null cache becomes an empty map so the
            // leftover check still runs.
            Map<Long, Map<String, Object>> oldPMMap = LoadBalancerUtil.getInstance().getPoolMemberFromCache(managedObject.getName());
            if (oldPMMap == null) {
                oldPMMap = new HashMap<>();
            }
            // Instance suffixes of pool members whose alarms are suppressed one by one.
            List<String> alarmSuppressedPMInstanceFromCache = LoadBalancerUtil.getInstance().getAlarmSuppressedPMInstanceFromCache(managedObject.getName());
            if (alarmSuppressedPMInstanceFromCache == null) {
                alarmSuppressedPMInstanceFromCache = new ArrayList<>();
            }
            OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.pollPoolMember:: alarmSuppressedPMInstanceFromCache:: " + alarmSuppressedPMInstanceFromCache, 4);
            List<LBPMObject> updatedPM = new ArrayList<>();
            Map<String, Map<String, Object>> allPMMap = getPollMemberState(managedObject, target);
            // Pool members use their own severity map, keyed by availability value as text.
            Map<String, Integer> severityMap = LoadBalancerUtil.getInstance().getSeverityMap("F5PoolMember");
            for (Entry<String, Map<String, Object>> entry : allPMMap.entrySet()) {
                String instance = entry.getKey();
                Map<String, Object> pmDetails = entry.getValue();
                Long moId = instanceMap.get(instance);
                if (moId == null) {
                    continue;
                }
                // Removing the entry leaves only the pool members without a value this cycle for
                // checkNotRespondingStateForPM.
                Map<String, Object> oldPM = oldPMMap.remove(moId);
                String moName = (String) oldPM.get("name");
                OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.pollPoolMember:: collected Pool Member details:: " + pmDetails, 4);
                OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.pollPoolMember:: instance:: " + instance, 4);
                String displayName = (String) oldPM.get("displayName");
                boolean updated = comparePoolMember(pmDetails, oldPM);
                if (updated) {
                    OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.pollPoolMember:: values changed for mo :" + moName + " :: displayname::: " + displayName, 4);
                    // Live topology object fetched by the cached name only when something changed.
                    LBPMObject pmObject = (LBPMObject) topoAPI.getByName(moName);
                    int enableState = (Integer) pmDetails.get("enableState");
                    int availState = (Integer) pmDetails.get("availState");
                    // An availability with no entry in the map gives null, and unboxing it throws,
                    // which ends the pool member step.
                    int availStatus = severityMap.get(availState + "");
                    int enableStatus = enableState == F5LoadBalancerConstants.PM_ENABLE_STATE_ENABLED.intValue() ? clearSeverity : criticalSeverity;
                    boolean updateState = false;
                    // Applied when neither the device nor this instance is suppressed, or when the
                    // new enable state maps to clear; && groups before ||, as in pollVSState.
                    if (!pmDetails.get("enableState").equals(oldPM.get("enableState")) && (!isAlarmSuppressed && !alarmSuppressedPMInstanceFromCache.contains(instance) || enableStatus == clearSeverity)) {
                        updateState = true;
                        // Only an applied change reaches the object. A blocked change leaves the
                        // old enable state for updatePMObject to read.
                        pmObject.setEnableState(enableState);
                        String oldStateStr = NmsUtil.GetString(F5LoadBalancerConstants.PM_ENABLE_STATE_MAP.get((Integer) oldPM.get("enableState")));
                        String newStateStr = NmsUtil.GetString(F5LoadBalancerConstants.PM_ENABLE_STATE_MAP.get(enableState));

                        Properties evtPrp = new Properties();
                        evtPrp.put("EVENTTYPE", "F5_PM_ENABLE_STATE");
                        evtPrp.put("displayName", managedObject.getDisplayName());
                        // The message names the pool member by its display name, where virtual
                        // servers use getVsName.
                        String alarmMsg = MessageFormat.format(NmsUtil.GetString("webclient.lb.pm.enable.status.changed"), pmObject.getDisplayName(), oldStateStr, newStateStr);
                        // Alarm code per pool member MO id, kept apart from the availability alarm
                        // code below.
                        evtPrp.put("ALARMCODE", "F5_PM_ENABLE_STATE_" + pmObject.getMoID());
                        int status = pmDetails.get("enableState").equals(F5LoadBalancerConstants.PM_ENABLE_STATE_ENABLED) ? clearSeverity : criticalSeverity;
                        // Raised on the load balancer device with its category. Enabled maps to
                        // clear and any other state to critical.
                        OpManagerServerUtil.generateEvent(managedObject.getName(), status, "F5_PM_ENABLE_" + pmObject.getMoID(), ((OpManagerObject) managedObject).getCategory(), alarmMsg, evtPrp);

                        OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.pollPoolMember::Pool Member (" + pmObject.getDisplayName() + ") enable state has been changed from " + oldStateStr + " to " + newStateStr, 1);
                    }
                    // Same gating for availability: a clear mapped severity always passes, and
                    // other values pass only when nothing is suppressed.
                    if (!pmDetails.get("availState").equals(oldPM.get("availState")) && (!isAlarmSuppressed && !alarmSuppressedPMInstanceFromCache.contains(instance) || availStatus == clearSeverity)) {
                        updateState = true;
                        pmObject.setAvailState(availState);
                        String oldStateStr = NmsUtil.GetString(F5LoadBalancerConstants.PM_AVAIL_STATE_MAP.get((Integer) oldPM.get("availState")));
                        String newStateStr = NmsUtil.GetString(F5LoadBalancerConstants.PM_AVAIL_STATE_MAP.get(availState));

                        Properties evtPrp = new Properties();
                        evtPrp.put("EVENTTYPE", "F5_PM_AVAIL_STATE");
                        evtPrp.put("displayName", managedObject.getDisplayName());
                        String alarmMsg = MessageFormat.format(NmsUtil.GetString("webclient.lb.pm.avail.status.changed"), pmObject.getDisplayName(), oldStateStr, newStateStr);
                        evtPrp.put("ALARMCODE", "F5_PM_AVAIL_STATE_" + pmObject.getMoID());
                        // Severity comes from the pool member severity map for the new
                        // availability.
                        OpManagerServerUtil.generateEvent(managedObject.getName(), severityMap.get(availState + ""), "F5_PM_AVAIL_" + pmObject.getMoID(), ((OpManagerObject) managedObject).getCategory(), alarmMsg, evtPrp);

                        OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.pollPoolMember::Pool Member (" + pmObject.getDisplayName() + ") availability state has been changed from " + oldStateStr + " to " + newStateStr, 1);
                    }
                    // Runs whether or not a gate passed, so the member is marked as answering and
                    // pushed even when its state stayed as before.
                    updatePMObject(pmObject, pmDetails, severityMap, updateState);
                    updatedPM.add(pmObject);
                }
                OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.pollPoolMember:: old pool Member values:: " + oldPM, 4);
            }
            // Receives the members without a value this cycle and the list of objects just
            // updated.
            F5TopoUtil.getInstance().checkNotRespondingStateForPM(oldPMMap, updatedPM);
            if (!updatedPM.isEmpty()) {
                // Pushes the changed pool members under the device name only when the list is
                // non-empty.
                F5TopoUtil.getInstance().updatePoolMemberMO(managedObject.getName(), updatedPM);
            }
        } catch (Exception e) {
            // A failure ends the pool member step, the last step of the cycle.
            OpManagerLogger.LBERR.log("F5LoadBalancerPoller.pollPoolMember:: Exception while checking Pool Member data with old Pool Member:: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
        }
    }

    /**
     * Same ordered checks as compareVs. A cached responseState of false also makes KempTopoUtil
     * remove the not-responding entries for the cached pmMoId before it returns true.
     */
    private boolean comparePoolMember(Map<String, Object> pmDetails, Map<String, Object> oldPM) {
        if (!pmDetails.get("availState").equals(oldPM.get("availState"))) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.comparePoolMember:: availState not equal..new availState::  " + pmDetails.get("availState") + " ::old availState " + oldPM.get("availState"), 1);
            return true;
        } else if (!pmDetails.get("enableState").equals(oldPM.get("enableState"))) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.comparePoolMember:: enableState not equal..new enableState::  " + pmDetails.get("enableState") + " ::old enableState " + oldPM.get("enableState"), 1);
            return true;
        } else if (((boolean) oldPM.get("responseState")) == false) {
            KempTopoUtil.getInstance().removeNotReponseStateEntries((Long) oldPM.get("pmMoId"));
            OpManagerLogger.LBOUT.log("F5TopoUtil.comparePoolMember:: old Pool Member responseState is false. now we got response for::pool name: " + oldPM.get("poolName") + " :: node name:: " + oldPM.get("nodeName") + " ::port: " + oldPM.get("pmPort"), 1);
            return true;
        }
        return false;
    }

    /**
     * Same rules as updateVsObject. When a change was let through, status and state follow the
     * object's enable and availability: enable 1 takes the mapped severity, and anything else
     * gives status 1 and state 2. The response flag is always set.
     */
    private void updatePMObject(LBPMObject pmObject, Map<String, Object> pmDetails, Map<String, Integer> severityMap, boolean updateState) {
        if (updateState) {
            int enableState = pmObject.getEnableState();
            int availState = pmObject.getAvailState();
            pmObject.setStatusReason((String) pmDetails.get("statusReason"));
            if (enableState == 1) {
                // Uses the pool member severity map passed in, keyed by availability as text.
                int moStatus = severityMap.get(availState + "");
                pmObject.setStatus(moStatus);
                pmObject.setState(KempLoadBalancerConstants.MOSTATUS_VS_MOSTATE.get(moStatus));
            } else {
                pmObject.setStatus(1);
                pmObject.setState(2);
            }
        }
        // Set on every call, so a blocked change still counts as a response for the not-responding
        // logic.
        pmObject.setResponseState(true);
    }

    /**
     * Same three-walk join over the pool member columns. Entries are created by the availability
     * walk, filled by the enable and status-reason walks, and trimmed after a failure to those
     * with an enable state.
     */
    private Map<String, Map<String, Object>> getPollMemberState(ManagedObject managedObject, SnmpTarget target) {
        Map<String, Map<String, Object>> retMap = new HashMap<>();
        try {
            target.setSnmpOID(F5LoadBalancerConstants.PM_AVAIL_STATE);
            SnmpVarBind[][] varbinds = target.snmpGetAllVariableBindings();
            int varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                // The instance suffix left after removing the column prefix matches the pool
                // member instance cache and the suppressed-instance list.
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.PM_AVAIL_STATE.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map<String, Object> pmDetails = new HashMap<>();
                // Parsed to Integer so equals works against the cached value. A parse failure goes
                // to the catch block.
                pmDetails.put("availState", Integer.valueOf(oidValue));
                retMap.put(instanceStr, pmDetails);
                OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.getPollMemberState:: pool member Instance::" + instanceStr + " ::"
                        + " avail state:: " + oidValue + " ::stateStr: " + F5LoadBalancerConstants.PM_AVAIL_STATE_MAP.get(Integer.valueOf(oidValue)), 4);
            }
            target.setSnmpOID(F5LoadBalancerConstants.PM_ENABLE_STATE);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.PM_ENABLE_STATE.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                // Enable values for instances the availability walk did not return are logged and
                // dropped.
                Map pmDetails = retMap.get(instanceStr);
                if (pmDetails == null) {
                    OpManagerLogger.LBERR.log("F5LoadBalancerPoller.getPollMemberState:: pool member instance: " + instanceStr + " enable state: " + oidValue + " not available in map: " + retMap, 1);
                    continue;
                }
                pmDetails.put("enableState", Integer.valueOf(oidValue));
                OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.getPollMemberState:: pool member Instance::" + instanceStr + " ::"
                        + " enable state:: " + oidValue + " ::stateStr: " + F5LoadBalancerConstants.PM_ENABLE_STATE_MAP.get(Integer.valueOf(oidValue)), 4);
            }
            target.setSnmpOID(F5LoadBalancerConstants.PM_STATUS_REASON);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.PM_STATUS_REASON.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map pmDetails = retMap.get(instanceStr);
                if (pmDetails == null) {
                    OpManagerLogger.LBERR.log("F5LoadBalancerPoller.getPollMemberState:: pool member instance: " + instanceStr + " Status Reason: " + oidValue + " not available in map: " + retMap, 1);
                    continue;
                }
                // Raw status reason string that updatePMObject copies into the object.
                pmDetails.put("statusReason", oidValue);
                OpManagerLogger.LBOUT.log("F5LoadBalancerPoller.getPollMemberState:: pool member Instance::" + instanceStr + " ::"
                        + " Status Reason:: " + oidValue, 4);
            }
        } catch (Exception e) {
            OpManagerLogger.LBERR.log("F5LoadBalancerPoller.getPollMemberState:: Exception while fetching Pool Member data for :: " + managedObject.getName() + ":: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
            // Keeps only entries that got an enable state. A failure during the status-reason walk
            // keeps every entry, some of them possibly without statusReason.
            retMap.values().removeIf(details -> !details.containsKey("enableState"));
        }
        return retMap;
    }

}
