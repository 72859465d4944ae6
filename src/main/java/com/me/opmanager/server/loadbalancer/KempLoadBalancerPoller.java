/*
 * Polls one load balancer over SNMP for the state of its virtual services and then its real
 * servers, comparing each walked value with the state held in the load-balancer cache. When a
 * state differs, the matching topology object is fetched by name and marked responding; it is also
 * given the new state, status and severity and an event is raised, unless alarms are suppressed
 * for the device or the index is in the unmanaged list. A move to clear severity is applied in
 * every case. Changed objects are saved in one batch per pass. Cached entries that the walk did
 * not match go to the not-responding check.
 */
package com.me.opmanager.server.loadbalancer;

import com.adventnet.me.opmanager.server.snmp.OPMSNMPUtils;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.SuppressAlarmDBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.me.opmanager.server.loadbalancer.topoobject.KempRSObject;
import com.me.opmanager.server.loadbalancer.topoobject.KempVSObject;
import com.me.opmanager.server.loadbalancer.util.KempTopoUtil;
import com.me.opmanager.server.loadbalancer.util.LoadBalancerUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Each instance serves one device and runs the virtual-service pass before the real-server pass,
 * both on the same SNMP target.
 */
public class KempLoadBalancerPoller extends Thread {

    /**
     * Used to fetch virtual-service and real-server objects by name and to write them back.
     */
    private TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
    private OpManagerObject opmObj = null;
    /**
     * Compared with each new severity, so that a return to clear is applied even when alarms are
     * suppressed or the index is unmanaged.
     */
    private int clearSeverity;
    private int criticalSeverity;

    public KempLoadBalancerPoller(OpManagerObject lbObj) {
        this.opmObj = lbObj;
        this.clearSeverity = OpManagerUtil.getInstance().getClearSeverity();
        this.criticalSeverity = OpManagerUtil.getInstance().getCriticalSeverity();
    }

    @Override
    public void run() {
        // One target serves both walks; each state reader sets its own OID on it before walking,
        // so the two passes must not run on it at the same time.
        final SnmpTarget target = OPMSNMPUtils.getSnmpTarget(opmObj);
        // Read once per run, so both passes use the same suppression answer.
        final boolean isAlarmSuppressed = SuppressAlarmDBUtil.isDeviceInSuppressionState(opmObj.getName(), "Devices");
        OpManagerLogger.LBOUT.log("KempLoadBalancerPoller.run::is device alarm supperessed:: " + isAlarmSuppressed, 4);
        vsStatusPoll(opmObj, target, isAlarmSuppressed);
        rsStatusPoll(opmObj, target, isAlarmSuppressed);
    }

    private void vsStatusPoll(final ManagedObject managedObject, final SnmpTarget target, final boolean isAlarmSuppressed) {
        final List<KempVSObject> modifiedList = new ArrayList<KempVSObject>();
        try {
            // oldVsMap is keyed by MO id and holds at least "vsState" and "name"; indexMap turns
            // an SNMP instance index into that MO id.
            final Map<Long, Map<String, Object>> oldVsMap = LoadBalancerUtil.getInstance().getKempVSFromCache(managedObject.getName());
            final Map<Integer, Long> indexMap = LoadBalancerUtil.getInstance().getKempVsIndexFromCache(managedObject.getName());
            final List<Integer> deletedIndex = LoadBalancerUtil.getInstance().getKempVsIndexFromDeletedCache(managedObject.getName());
            List<Integer> unmanagedIndex = LoadBalancerUtil.getInstance().getKempUnmanagedVsIndexFromCache(managedObject.getName());
            // A missing unmanaged list becomes empty, so the contains check below needs no null
            // test.
            if (unmanagedIndex == null) {
                unmanagedIndex = new ArrayList<Integer>();
            }
            // Indices in the deleted cache are already dropped from this map.
            final Map<Integer, Integer> vsStateMap = getVsState(target, deletedIndex);
            // Keys are states written as decimal strings, so state 2 is looked up as "2".
            final Map<String, Integer> severityMap = LoadBalancerUtil.getInstance().getSeverityMap("KempVirtualService");
            final Properties evtPrp = new Properties();
            evtPrp.put("EVENTTYPE", "KEMP_VS_STATE");
            evtPrp.put("displayName", managedObject.getDisplayName());
            for (final Map.Entry<Integer, Integer> entry : vsStateMap.entrySet()) {
                final int index = entry.getKey();
                final int vsState = entry.getValue();
                final Long moId = indexMap.get(index);
                // An index seen on the device but absent from the cache is ignored by this pass.
                if (moId == null) {
                    continue;
                }
                // Removing every matched entry, changed or not, leaves oldVsMap with only the
                // cached services this walk did not report, which is what the not-responding check
                // receives.
                final Map<String, Object> oldVs = oldVsMap.remove(moId);
                final int oldVsState = (int) oldVs.get("vsState");
                // A state with no entry in severityMap makes this unboxing throw, which ends the
                // pass through the catch below.
                final int moStatus = severityMap.get(vsState + "");
                // An unchanged state produces no update and no event.
                if (vsState != oldVsState) {
                    OpManagerLogger.LBOUT.log("KempLoadBalancerPoller.vsStatusPoll::VS details from cache:: " + oldVs, 4);

                    final String moName = (String) oldVs.get("name");
                    final KempVSObject vsObject = (KempVSObject) topoApi.getByName(moName);
                    boolean update = false;
                    // A reported state shows that the service answers, so its not-responding
                    // entries and flag are cleared. The object is queued for saving even if the
                    // gate below skips the state change.
                    if (!vsObject.getResponseState()) {
                        KempTopoUtil.getInstance().removeNotReponseStateEntries(vsObject.getMoID());
                        vsObject.setResponseState(true);
                        update = true;
                    }
                    final String oldStateStr = KempLoadBalancerConstants.VS_STATEMAP.get(oldVsState);
                    final String newStateStr = KempLoadBalancerConstants.VS_STATEMAP.get(vsState);
                    OpManagerLogger.LBOUT.log("KempLoadBalancerPoller.vsStatusPoll::Updated VS obj props:: " + vsObject.getProperties(), 4);
                    OpManagerLogger.LBOUT.log("KempLoadBalancerPoller.vsStatusPoll:: VS alert disabled index list:: " + unmanagedIndex, 4);
                    OpManagerLogger.LBOUT.log("KempLoadBalancerPoller.vsStatusPoll::Virtual Service (" + vsObject.getDisplayName() + ") state has been changed from " + oldStateStr + " to " + newStateStr, 1);
                    // For example, a change to a critical state on a suppressed device, or on an
                    // index in the unmanaged list, leaves the stored state and status untouched
                    // and raises no event. A change whose severity equals clearSeverity is applied
                    // and raised regardless.
                    if (moStatus == clearSeverity || (!isAlarmSuppressed && !unmanagedIndex.contains(index))) {
                        vsObject.setVsState(vsState);
                        vsObject.setStatus(moStatus);
                        vsObject.setState(KempLoadBalancerConstants.MOSTATUS_VS_MOSTATE.get(moStatus));
                        update = true;
                        final String alarmMsg = MessageFormat.format(NmsUtil.GetString(
                                        "webclient.kemp.vs.status.changed"), vsObject.getDisplayName(),
                                oldStateStr, newStateStr);
                        // evtPrp is shared across the loop, so ALARMCODE is overwritten here to
                        // give each event the code of its own object.
                        evtPrp.put("ALARMCODE", "KEMP_VS_STATE_" + vsObject.getMoID());
                        // The event is raised against the load balancer itself, with a per-service
                        // source and the device's category. The cast holds because run passes the
                        // OpManagerObject it was built with.
                        OpManagerServerUtil.generateEvent(managedObject.getName(), moStatus,
                                "KEMP_VS_" + vsObject.getMoID(), ((OpManagerObject) managedObject).getCategory(),
                                alarmMsg, evtPrp);
                    }
                    if (update) {
                        modifiedList.add(vsObject);
                    }
                }
            }
            // Called after the loop, once oldVsMap holds only unmatched entries, and before the
            // batch is saved.
            KempTopoUtil.getInstance().checkNotRespondingStateForVS(oldVsMap, modifiedList);
            if (!modifiedList.isEmpty()) {
                updateVsMo(managedObject.getName(), modifiedList);
            }

        } catch (Exception e) {
            // An exception anywhere in this pass ends it. Objects collected in modifiedList up to
            // that point are still saved.
            e.printStackTrace();
            if (!modifiedList.isEmpty()) {
                updateVsMo(managedObject.getName(), modifiedList);
            }
        }
    }

    /**
     * Walks the virtual-service state column and keys each value by the OID suffix after the base
     * OID and a dot. For example, a varbind ending in ".7" after the base gives index 7. A suffix
     * that is not a single integer throws, and the walk stops there.
     */
    private Map<Integer, Integer> getVsState(final SnmpTarget target, final List<Integer> deletedIndex) {
        final Map<Integer, Integer> vsStateMap = new HashMap<Integer, Integer>();
        try {
            target.setSnmpOID(KempLoadBalancerConstants.VS_STATE);
            final SnmpVarBind[][] varbinds = target.snmpGetAllVariableBindings();
            for (int varLength = varbinds.length, i = 0; i < varLength; ++i) {
                String instanceStr = varbinds[i][0].getObjectID().toString();
                instanceStr = instanceStr.replaceFirst(KempLoadBalancerConstants.VS_STATE + ".", "");
                final int instance = new Integer(instanceStr);
                if (deletedIndex != null && deletedIndex.contains(instance)) {
                    continue;
                }
                final String value = varbinds[i][0].getVariable().toString();
                OpManagerLogger.LBOUT.log("KempLoadBalancerPoller.vsStatusPoll:: Kemp VS index:: " + instanceStr + " :: state:: " + value, 4);
                vsStateMap.put(instance, new Integer(value));
            }
        } catch (Exception e) {
            OpManagerLogger.LBERR.log("KempLoadBalancerPoller.getVsState:: Exception while get VS state from Load balancer device. " + e.getMessage(), 1);
            e.printStackTrace();
        }
        return vsStateMap;
    }

    /**
     * Writes each object to topology and then refreshes its cache entry. An exception stops the
     * rest of the batch.
     */
    private void updateVsMo(final String lbMoName, final List<KempVSObject> list) {
        try {
            for (final KempVSObject vsObject : list) {
                topoApi.updateObject(vsObject);
                LoadBalancerUtil.getInstance().addKempVsToCache(lbMoName, vsObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as vsStatusPoll, using the real-server cache, state column and
     * severity map. The batch is saved through KempTopoUtil.updateRsMO, and the deleted-index
     * filter is read inside getRsState.
     */
    private void rsStatusPoll(final ManagedObject managedObject, final SnmpTarget target, final boolean isAlarmSuppressed) {
        final List<KempRSObject> modifiedList = new ArrayList<KempRSObject>();
        try {
            final Map<Long, Map<String, Object>> oldRsMap = LoadBalancerUtil.getInstance().getKempRsFromCache(managedObject.getName());
            List<Integer> unmanagedRs = LoadBalancerUtil.getInstance().getKempUnmanagedRsIndex(managedObject.getName());
            final Map<Integer, Long> indexMap = LoadBalancerUtil.getInstance().getKempRsIndexFromCache(managedObject.getName());
            if (unmanagedRs == null) {
                unmanagedRs = new ArrayList<Integer>();
            }
            // Deleted real-server indices are already left out of this map.
            final Map<Integer, Integer> stateMap = getRsState(managedObject, target);
            final Map<String, Integer> severityMap = LoadBalancerUtil.getInstance().getSeverityMap("KempRealServer");
            final Properties evtPrp = new Properties();
            evtPrp.put("EVENTTYPE", "KEMP_RS_STATE");
            evtPrp.put("displayName", managedObject.getDisplayName());
            for (final Map.Entry<Integer, Integer> entry : stateMap.entrySet()) {
                final int index = entry.getKey();
                final int rsState = entry.getValue();
                final Long moId = indexMap.get(index);
                if (moId == null) {
                    continue;
                }
                // As in the virtual-service pass, removal leaves only unmatched real servers for
                // the not-responding check.
                final Map<String, Object> oldRs = oldRsMap.remove(moId);
                final int oldRsState = (int) oldRs.get("rsState");
                final int moStatus = severityMap.get(rsState + "");
                if (rsState != oldRsState) {
                    OpManagerLogger.LBOUT.log("KempLoadBalancerPoller.rsStatusPoll::RS details from cache:: " + oldRs, 4);
                    final String moName = (String) oldRs.get("name");
                    final KempRSObject rsObject = (KempRSObject) topoApi.getByName(moName);
                    boolean update = false;
                    if (!rsObject.getResponseState()) {
                        KempTopoUtil.getInstance().removeNotReponseStateEntries(rsObject.getMoID());
                        rsObject.setResponseState(true);
                        update = true;
                    }

                    final String oldStateStr = KempLoadBalancerConstants.RS_STATEMAP.get(oldRsState);
                    final String newStateStr = KempLoadBalancerConstants.RS_STATEMAP.get(rsState);
                    OpManagerLogger.LBOUT.log("KempLoadBalancerPoller.rsStatusPoll::modified rsobj:: " + rsObject.getProperties(), 4);
                    OpManagerLogger.LBOUT.log("KempLoadBalancerPoller.rsStatusPoll::Alert disabled RS list:: " + unmanagedRs, 4);
                    OpManagerLogger.LBOUT.log("KempLoadBalancerPoller.rsStatusPoll::Real Server (" + rsObject.getDisplayName() + ") state has been changed from " + oldStateStr + " to " + newStateStr, 1);
                    // The same gate as for virtual services: clear severity always passes;
                    // otherwise the change needs an unsuppressed device and an index outside
                    // unmanagedRs.
                    if (moStatus == clearSeverity || (!isAlarmSuppressed && !unmanagedRs.contains(index))) {
                        rsObject.setRsState(rsState);
                        rsObject.setStatus(moStatus);
                        // Real servers reuse the virtual-service severity-to-state table.
                        rsObject.setState(KempLoadBalancerConstants.MOSTATUS_VS_MOSTATE.get(moStatus));
                        update = true;
                        final String alarmMsg = MessageFormat.format(NmsUtil.GetString(
                                        "webclient.kemp.rs.status.changed"), rsObject.getDisplayName(),
                                oldStateStr, newStateStr);
                        // Overwritten for each server so that every event carries that server's
                        // own alarm code.
                        evtPrp.put("ALARMCODE", "KEMP_RS_STATE_" + rsObject.getMoID());
                        OpManagerServerUtil.generateEvent(managedObject.getName(), moStatus,
                                "KEMP_RS_" + rsObject.getMoID(), ((OpManagerObject) managedObject).getCategory(),
                                alarmMsg, evtPrp);
                    }
                    if (update) {
                        modifiedList.add(rsObject);
                    }
                }
            }
            // Runs on the leftovers before the batch is saved, as in the virtual-service pass.
            KempTopoUtil.getInstance().checkNotRespondingStateForRs(oldRsMap, modifiedList);
            if (!modifiedList.isEmpty()) {
                KempTopoUtil.getInstance().updateRsMO(managedObject.getName(), modifiedList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!modifiedList.isEmpty()) {
                KempTopoUtil.getInstance().updateRsMO(managedObject.getName(), modifiedList);
            }
        }
    }

    /**
     * Unlike getVsState, this reads the deleted-index list itself from the real-server deleted
     * cache. A failure is only printed, and the entries read so far are returned.
     */
    private Map<Integer, Integer> getRsState(final ManagedObject managedObject, final SnmpTarget target) {
        final Map<Integer, Integer> rsStateMap = new HashMap<Integer, Integer>();
        try {
            final List<Integer> deletedRS = LoadBalancerUtil.getInstance().getKempRsIndexFromDeletedCache(managedObject.getName());
            target.setSnmpOID(KempLoadBalancerConstants.RS_STATE);
            final SnmpVarBind[][] varbinds = target.snmpGetAllVariableBindings();
            for (int varLength = varbinds.length, i = 0; i < varLength; ++i) {
                String instanceStr = varbinds[i][0].getObjectID().toString();
                instanceStr = instanceStr.replaceFirst(KempLoadBalancerConstants.RS_STATE + ".", "");
                // The instance is the OID suffix after the RS_STATE base and a dot; a multi-part
                // suffix throws here.
                final int instance = new Integer(instanceStr);
                if (deletedRS != null && deletedRS.contains(instance)) {
                    continue;
                }
                final String value = varbinds[i][0].getVariable().toString();
                OpManagerLogger.LBOUT.log("KempLoadBalancerPoller.getRsState:: Kemp RS index:: " + instanceStr + " :: state:: " + value, 4);
                rsStateMap.put(instance, new Integer(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rsStateMap;
    }
}
