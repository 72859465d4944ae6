package com.me.opmanager.server.loadbalancer.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.availability.AvailabilityReportConstants;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import com.me.opmanager.server.loadbalancer.F5LoadBalancerConstants;
import com.me.opmanager.server.loadbalancer.topoobject.LBPMObject;
import com.me.opmanager.server.loadbalancer.topoobject.LBVSObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoadBalancerUtil {

    private void setLBValueToMap(Map<String, Object> lastPDValue, Map<String, Map<String, Object>> detailsMap, String key) {
        try {
            for (Map.Entry<String, Object> entry : lastPDValue.entrySet()) {
                String indexStr = entry.getKey();
                Long value = this.getValueAsLong(entry.getValue());
                // Polled instances with no matching entry in detailsMap, or whose value does not
                // convert to a Long, are skipped, so a member can lack some of the counter keys.
                if ((value != null) && (detailsMap.get(indexStr) != null)) {
                    // Byte counters are converted to Mbps before storing, while connection counts
                    // are stored as raw longs.
                    if (!(key.equals("inBytes") || key.equals("outBytes"))) {
                        detailsMap.get(indexStr).put(key, value);
                    } else {
                        detailsMap.get(indexStr).put(key, OpManagerUtil.getInstance().getValueinMbps(value));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DataObject getVSDOForLB(Long lbMoId) {
        DataObject selDo = null;
        try {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("LBVirtualServerDetails"));
            sq.addSelectColumn(new Column("LBVirtualServerDetails", "*"));
            sq.addSelectColumn(new Column("LBPoolMemberDetails", "*"));
            sq.addSelectColumn(new Column("LBPoolDetails", "*"));
            sq.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
            // Inner join on the managed object keeps only virtual servers that have a
            // managed-object row; pool and pool-member joins are outer so virtual servers without
            // a default pool are still returned.
            sq.addJoin(new Join("LBVirtualServerDetails", "MANAGEDOBJECT", new String[] {"VSMOID"}, new String[] {"MOID"}, 2));
            sq.addJoin(new Join("LBVirtualServerDetails", "LBPoolDetails", new String[] {"DEFAULTPOOL"}, new String[] {"POOLID"}, 1));
            sq.addJoin(new Join("LBPoolDetails", "LBPoolMemberDetails", new String[] {"POOLID"}, new String[] {"POOLID"}, 1));
            // Criteria comparator 0 is an equality match on the LB's MOID.
            sq.setCriteria(new Criteria(new Column("LBVirtualServerDetails", "LBMOID"), lbMoId, 0));
            selDo = DataAccess.get(sq);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selDo;
    }

    private List<Map<String, Object>> getLBPoolMemberList(String lbMoName) {
        Map<String, Map<String, Object>> retMap = new HashMap<>();
        Map<Long, Map<String, Object>> pmMap = this.getPoolMemberFromCache(lbMoName);
        try {
            long moId = DeviceCacheHandler.getInstance().getDeviceMoID(lbMoName);
            DataObject dataObject = this.geLBPoolMemberDO(moId);
            if (!dataObject.isEmpty()) {
                Iterator<Row> itr = dataObject.getRows("LBPoolMemberDetails");
                while (itr.hasNext()) {
                    Row pmRow = itr.next();
                    Row poolRow = dataObject.getRow("LBPoolDetails", pmRow);
                    Row nodeRow = dataObject.getRow("LBNodeDetails", pmRow);
                    Row moRow = dataObject.getRow("MANAGEDOBJECT", pmRow);
                    // The virtual-server row is looked up from the pool row, not the member row,
                    // because the query joins virtual servers through the pool's POOLID to
                    // DEFAULTPOOL; it is null when no virtual server uses this pool as its
                    // default.
                    Row vsRow = dataObject.getRow("LBVirtualServerDetails", poolRow);
                    long pmMoId = moRow.getLong("MOID");
                    // The cached map is updated in place, so the added vsName and nodeIp stay in
                    // the cache; a member present in the database but absent from the cache yields
                    // null here and the exception ends the whole listing with an empty result.
                    Map<String, Object> pmDetails = pmMap.get(pmMoId);
                    if (vsRow != null) {
                        pmDetails.put("vsName", vsRow.getString("VSNAME"));
                    }
                    pmDetails.put("nodeIp", nodeRow.getString("NODEIPADDRESS"));

                    // Keyed by display name because polled values are indexed by that same name in
                    // setLBValueToMap; two members sharing a display name collapse into one entry,
                    // the later row winning.
                    retMap.put((String) pmDetails.get("displayName"), pmDetails);
                }
                Map<String, Long> pdMap = this.getPDDetails(lbMoName, new String[]{"F5PoolMemberTotalConns", "F5PoolMemberActiveConns", "F5PoolMemberInBytes", "F5PoolMemberOutBytes"});
                Map<String, Object> lastPolledValue = this.geMultipleInstanceLastPolledValue(pdMap.get("F5PoolMemberTotalConns"));
                this.setLBValueToMap(lastPolledValue, retMap, "totalConnection");
                lastPolledValue = this.geMultipleInstanceLastPolledValue(pdMap.get("F5PoolMemberActiveConns"));
                this.setLBValueToMap(lastPolledValue, retMap, "activeConnection");
                lastPolledValue = this.geMultipleInstanceLastPolledValue(pdMap.get("F5PoolMemberInBytes"));
                this.setLBValueToMap(lastPolledValue, retMap, "inBytes");
                lastPolledValue = this.geMultipleInstanceLastPolledValue(pdMap.get("F5PoolMemberOutBytes"));
                this.setLBValueToMap(lastPolledValue, retMap, "outBytes");
            }
            if (!retMap.isEmpty()) {
                return new ArrayList<>(retMap.values());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty list is returned both when nothing matches and when any step throws.
        return new ArrayList<>();
    }

    private DataObject geLBPoolMemberDO(Long lbMoId) {
        DataObject selDo = null;
        try {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("LBPoolMemberDetails"));
            sq.addSelectColumn(new Column("LBPoolMemberDetails", "*"));
            sq.addSelectColumn(new Column("LBPoolDetails", "*"));
            sq.addSelectColumn(new Column("LBNodeDetails", "*"));
            sq.addSelectColumn(new Column("LBVirtualServerDetails", "*"));
            sq.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
            // Every inner join (type 2) means a pool member with no pool, node or managed-object
            // row is left out; only the virtual-server join is outer (type 1), so members of pools
            // that no virtual server uses as default pool still appear.
            sq.addJoin(new Join("LBPoolMemberDetails", "LBPoolDetails", new String[] {"POOLID"}, new String[] {"POOLID"}, 2));

            sq.addJoin(new Join("LBPoolMemberDetails", "LBNodeDetails", new String[] {"NODEID"}, new String[] {"NODEID"}, 2));
            sq.addJoin(new Join("LBPoolMemberDetails", "MANAGEDOBJECT", new String[] {"PMMOID"}, new String[] {"MOID"}, 2));
            sq.addJoin(new Join("LBPoolDetails", "LBVirtualServerDetails", new String[] {"POOLID"}, new String[] {"DEFAULTPOOL"}, 1));
            // A member belongs to this load balancer if either its pool or its node carries the
            // LB's MOID, so members reached through either table are returned.
            sq.setCriteria(new Criteria(new Column("LBPoolDetails", "LBMOID"), lbMoId, 0).or(new Criteria(new Column("LBNodeDetails", "LBMOID"), lbMoId, 0)));
            selDo = DataAccess.get(sq);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selDo;
    }

    /**
     * Unknown type values return an empty map rather than null.
     */
    public Map getLBChildSummary(String lbMoName, long moId, String type) {
        Map<String, Object> retMap = new HashMap<>();
        switch (type) {
            case "virtualServer" -> retMap = this.getLBVSSummary(lbMoName, moId);
            case "poolMember" -> retMap = this.gePoolMemberSummary(lbMoName, moId);
        }
        return retMap;
    }

    private Map<String, Object> getLBVSSummary(String lbMoName, long moId) {
        Map<String, Object> vsMap = new HashMap<>();
        try {
            vsMap = this.getVSFromCache(lbMoName, moId);
            // Polled counters are fetched only when the virtual server is found in the cache;
            // otherwise the empty map is returned as is.
            if (!vsMap.isEmpty()) {
                Map<String, Long> pdMap = this.getPDDetails(lbMoName, new String[] {"F5VSTotalConns", "F5VSActiveConns", "F5VSInBytes", "F5VSOutBytes", "F5VSInPackets", "F5VSOutPackets"});
                Map<String, Object> lastPolledValue = this.geMultipleInstanceLastPolledValue(pdMap.get("F5VSTotalConns"));
                // The virtual server's name is the instance key used to look up each counter in
                // the last polled values.
                String instance = (String) vsMap.get("vsName");
                Long value = this.getPDValueForIndex(lastPolledValue, instance);
                if (value != null) {
                    vsMap.put("totalConnection", value);
                }
                lastPolledValue = this.geMultipleInstanceLastPolledValue(pdMap.get("F5VSActiveConns"));
                value = this.getPDValueForIndex(lastPolledValue, instance);
                if (value != null) {
                    vsMap.put("activeConnection", value);
                }
                lastPolledValue = this.geMultipleInstanceLastPolledValue(pdMap.get("F5VSInBytes"));
                value = this.getPDValueForIndex(lastPolledValue, instance);
                if (value != null) {
                    vsMap.put("inBytes", OpManagerUtil.getInstance().getValueinMbps(value));
                }
                lastPolledValue = this.geMultipleInstanceLastPolledValue(pdMap.get("F5VSOutBytes"));
                value = this.getPDValueForIndex(lastPolledValue, instance);
                if (value != null) {
                    vsMap.put("outBytes", OpManagerUtil.getInstance().getValueinMbps(value));
                }
                lastPolledValue = this.geMultipleInstanceLastPolledValue(pdMap.get("F5VSInPackets"));
                value = this.getPDValueForIndex(lastPolledValue, instance);
                if (value != null) {
                    vsMap.put("inPackets", value);
                }
                lastPolledValue = this.geMultipleInstanceLastPolledValue(pdMap.get("F5VSOutPackets"));
                value = this.getPDValueForIndex(lastPolledValue, instance);
                if (value != null) {
                    vsMap.put("outPackets", value);
                }
                // Availability is looked up by the managed-object name, not by the virtual-server
                // name used for counters.
                vsMap.put("availability", APIDBUtil.getInstance().getAvailGraphDataForDevice((String) vsMap.get("name")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vsMap;
    }

    /**
     * Linear scan with exact, case-sensitive key match; returns null when the index is absent,
     * when the value cannot be converted, or on error.
     */
    private Long getPDValueForIndex(Map<String, Object> lastPDValue, String index) {
        try {
            for (Map.Entry<String, Object> entry : lastPDValue.entrySet()) {
                String indexStr = entry.getKey();
                if (indexStr.equals(index)) {
                    Long value = this.getValueAsLong(entry.getValue());
                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Map<String, Object> gePoolMemberSummary(String lbMoName, long pmMoId) {
        Map<String, Object> pmMap = new HashMap<>();
        try {
            pmMap = this.getPoolMemberFromCache(lbMoName, pmMoId);
            if (!pmMap.isEmpty()) {
                // Pool-member counters are indexed by display name, matching the key used by
                // getLBPoolMemberList.
                String instance = (String) pmMap.get("displayName");
                Map<String, Long> pdMap = this.getPDDetails(lbMoName, new String[] {"F5PoolMemberTotalConns", "F5PoolMemberActiveConns", "F5PoolMemberInBytes", "F5PoolMemberOutBytes", "F5PoolMemberInPackets", "F5PoolMemberOutPackets"});
                Map<String, Object> lastPolledValue = this.geMultipleInstanceLastPolledValue(pdMap.get("F5PoolMemberTotalConns"));
                Long value = this.getPDValueForIndex(lastPolledValue, instance);
                if (value != null) {
                    pmMap.put("totalConnection", value);
                }
                lastPolledValue = this.geMultipleInstanceLastPolledValue(pdMap.get("F5PoolMemberActiveConns"));
                value = this.getPDValueForIndex(lastPolledValue, instance);
                if (value != null) {
                    pmMap.put("activeConnection", value);
                }
                lastPolledValue = this.geMultipleInstanceLastPolledValue(pdMap.get("F5PoolMemberInBytes"));
                value = this.getPDValueForIndex(lastPolledValue, instance);
                if (value != null) {
                    pmMap.put("inBytes", OpManagerUtil.getInstance().getValueinMbps(value));
                }
                lastPolledValue = this.geMultipleInstanceLastPolledValue(pdMap.get("F5PoolMemberOutBytes"));
                value = this.getPDValueForIndex(lastPolledValue, instance);
                if (value != null) {
                    pmMap.put("outBytes", OpManagerUtil.getInstance().getValueinMbps(value));
                }
                lastPolledValue = this.geMultipleInstanceLastPolledValue(pdMap.get("F5PoolMemberInPackets"));
                value = this.getPDValueForIndex(lastPolledValue, instance);
                if (value != null) {
                    pmMap.put("inPackets", value);
                }
                lastPolledValue = this.geMultipleInstanceLastPolledValue(pdMap.get("F5PoolMemberOutPackets"));
                value = this.getPDValueForIndex(lastPolledValue, instance);
                if (value != null) {
                    pmMap.put("outPackets", value);
                }
                pmMap.put("availability", APIDBUtil.getInstance().getAvailGraphDataForDevice((String) pmMap.get("name")));
                // Throws if the member has no poolId or its pool is not cached, which discards all
                // values gathered above and returns the partially filled map from the cache.
                pmMap.put("poolLBMethod", this.getPoolFromCache(lbMoName, (Long) pmMap.get("poolId")).get("lbMethodStr"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pmMap;
    }

    public void enableLBChildAlert(String lbMoName, long moId, String type, boolean enable) {
        switch (type) {
            case "virtualServer" -> this.enableLBVSAlert(lbMoName, moId, enable);
            case "poolMember" -> this.enablePoolMemberAlert(lbMoName, moId, enable);
        }
    }

    private void enableLBVSAlert(String lbMoName, long vsMoId, boolean enable) {
        try {
            Map<String, Object> vsMap = this.getVSFromCache(lbMoName, vsMoId);
            // When the cache has no entry the topology object is not touched, yet the null map is
            // still written back and then dereferenced below, which lands in the catch block
            // before any audit is written.
            if (vsMap != null) {
                TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
                LBVSObject vsObject = (LBVSObject) topoAPI.getByName((String) vsMap.get("name"));
                if (enable) {
                    // The cache entry and the topology object are given the same enabled value so
                    // both views agree after the update.
                    vsMap.put("enabled", F5LoadBalancerConstants.VS_ENABLED);
                    vsObject.setEnabled(F5LoadBalancerConstants.VS_ENABLED);
                } else {
                    vsMap.put("enabled", F5LoadBalancerConstants.VS_DISABLED);
                    vsObject.setEnabled(F5LoadBalancerConstants.VS_DISABLED);
                }
                topoAPI.updateObject(vsObject);
                OpManagerLogger.LBOUT.log("LoadBalancerUtil.enableLBVSAlert:: Enabled alert :: " + enable + ":: for VS:: " + vsMoId, 1);
            }
            // Written back to the cache after updating the map so the changed enabled flag is
            // persisted in the cache.
            this.addVSToCache(lbMoName, vsMoId, vsMap);

            String instance = (String) vsMap.get("vsInstance");
            Long optype;
            Map auditOperations = OpManagerServerUtil.auditOperations;
            if (enable) {
                // Enabling alerts removes the instance from the alarm-suppression cache; disabling
                // adds it, so alarms for that instance are suppressed.
                this.removeVSInstanceFromAlarmSuppressionCache(lbMoName, instance);
                optype = (Long) auditOperations.get("webclient.kemp.child.enable.alert");
                AuditUtil.getInstance().doAudit(optype, NmsUtil.GetString("webclient.kemp.child.enable.alert"), 3, "" + vsMoId);
            } else {
                this.addVSInstanceToAlarmSuppressionCache(lbMoName, instance);
                optype = (Long) auditOperations.get("webclient.kemp.child.disable.alert");
                AuditUtil.getInstance().doAudit(optype, NmsUtil.GetString("webclient.kemp.child.disable.alert"), 3, "" + vsMoId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void enablePoolMemberAlert(String lbMoName, long rsMoId, boolean enable) {
        try {
            Map<String, Object> pmMap = this.getPoolMemberFromCache(lbMoName, rsMoId);
            if (pmMap != null) {
                TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
                LBPMObject pmObject = (LBPMObject) topoAPI.getByName((String) pmMap.get("name"));
                if (enable) {
                    pmMap.put("enabled", F5LoadBalancerConstants.PM_ENABLED);
                    pmObject.setEnabled(F5LoadBalancerConstants.PM_ENABLED);
                } else {
                    pmMap.put("enabled", F5LoadBalancerConstants.PM_DISABLED);
                    pmObject.setEnabled(F5LoadBalancerConstants.PM_DISABLED);
                }
                topoAPI.updateObject(pmObject);
                OpManagerLogger.LBOUT.log("LoadBalancerUtil.enablePoolMemberAlert:: Enabled alert :: " + enable + ":: for PoolMember:: " + rsMoId, 1);
            }
            // Same ordering as for virtual servers: update the topology object, write the cache,
            // then adjust alarm suppression and audit.
            this.addPoolMemberToCache(lbMoName, rsMoId, pmMap);

            String instance = (String) pmMap.get("pmInstance");
            Long optype;
            Map auditOperations = OpManagerServerUtil.auditOperations;
            if (enable) {
                this.removePMInstanceFromAlarmSuppressedCache(lbMoName, instance);
                optype = (Long) auditOperations.get("webclient.kemp.child.enable.alert");
                AuditUtil.getInstance().doAudit(optype, NmsUtil.GetString("webclient.kemp.child.enable.alert"), 3, "" + rsMoId);
            } else {
                this.addPMInstanceToAlarmSuppressedCache(lbMoName, instance);
                optype = (Long) auditOperations.get("webclient.kemp.child.disable.alert");
                AuditUtil.getInstance().doAudit(optype, NmsUtil.GetString("webclient.kemp.child.disable.alert"), 3, "" + rsMoId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Map<Object, Integer> getLBVSSummary(String lbMoName) {
        Map<Object, Integer> retMap = new HashMap<>();
        long moId = this.getLBMoIdFromCache(lbMoName);
        try {
            DataObject selDo = this.getLBVSDoForSummary(moId);
            if (!selDo.isEmpty()) {
                Iterator<Row> itr = selDo.getRows("MANAGEDOBJECT");
                // Total counts every managed-object row returned, so the per-state counts below
                // add up to it.
                retMap.put("total", selDo.size("MANAGEDOBJECT"));
                while (itr.hasNext()) {
                    Row moRow = itr.next();
                    int state = moRow.getInt("STATE");
                    // States missing from DEVICE_STATE_MAP give a null key and are counted
                    // together under null.
                    String stateMsg = AvailabilityReportConstants.DEVICE_STATE_MAP.get(state);
                    // First occurrence of a state starts at 1; later ones increment, e.g. states
                    // up, up, down give up=2, down=1.
                    if (retMap.get(stateMsg) == null) {
                        retMap.put(stateMsg, 1);
                        continue;
                    }
                    int count = retMap.get(stateMsg);
                    ++count;
                    retMap.put(stateMsg, count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retMap;
    }

    public Map<String, Integer> getLBPoolMemberSummary(String lbMoName) {
        Map<String, Integer> retMap = new HashMap<>();
        try {
            long lbMoId = DeviceCacheHandler.getInstance().getDeviceMoID(lbMoName);
            DataObject selDo = this.geLBPoolMemberDO(lbMoId);
            if (!selDo.isEmpty()) {
                // Total counts pool-member rows, using the same pool-or-node criteria as the
                // member listing.
                retMap.put("total", selDo.size("LBPoolMemberDetails"));
                Iterator<Row> itr = selDo.getRows("LBPoolMemberDetails");
                while (itr.hasNext()) {
                    Row rsRow = itr.next();
                    Row moRo = selDo.getRow("MANAGEDOBJECT", rsRow);
                    int state = moRo.getInt("STATE");
                    String stateMsg = AvailabilityReportConstants.DEVICE_STATE_MAP.get(state);
                    if (retMap.get(stateMsg) == null) {
                        retMap.put(stateMsg, 1);
                        continue;
                    }
                    int count = retMap.get(stateMsg);
                    ++count;
                    retMap.put(stateMsg, count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retMap;
    }
}
