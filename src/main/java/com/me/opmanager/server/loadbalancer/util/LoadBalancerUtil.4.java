package com.me.opmanager.server.loadbalancer.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import com.me.opmanager.server.cache.PolledDataCache;
import com.me.opmanager.server.cache.PolledDataCacheHandler;
import com.me.opmanager.server.loadbalancer.KempLoadBalancerConstants;
import com.me.opmanager.server.loadbalancer.topoobject.KempRSObject;
import com.me.opmanager.server.loadbalancer.topoobject.KempVSObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoadBalancerUtil {
    
    //Map< lb MoName, Map< vs MoId, vsDetails>>
    private Map<String, Map<Long, Map<String, Object>>> allKempVS= new HashMap<>();
    

    /**
     * Builds one detail map per real server of the load balancer named lbMoName, adds the last
     * polled connection and byte counters, and returns them as a list in hash order. Any failure
     * is printed and an empty or partial list is returned; callers never get null.
     */
    private List<Map<String, Object>> getKempRsList(String lbMoName) {
        List<Map<String, Object>> retList = new ArrayList<>();
        try {
            Map<Integer, Map<String,Object>> rsMap = new HashMap<>();
            long moId = DeviceCacheHandler.getInstance().getDeviceMoID(lbMoName);
            // Fetches real server rows joined with their virtual service and managed object,
            // filtered on the deleted constant for the RS state column.
            DataObject dataObject = geKempRSDO(moId, KempLoadBalancerConstants.KEMPRS_DELETED, 1);
            if (!dataObject.isEmpty()) {
                Iterator<Row> itr = dataObject.getRows("KempRSDetails");
                while (itr.hasNext()) {
                    Row rsRow = itr.next();
                    Row vsRow = dataObject.getRow("KempVSDetails", rsRow);
                    Row moRow = dataObject.getRow("MANAGEDOBJECT", rsRow);
                    Map<String, Object> rsDetails = new HashMap<>();
                    rsDetails.put("moId", moRow.getLong("MOID"));
                    rsDetails.put("name", moRow.get("NAME"));
                    rsDetails.put("displayName", moRow.get("DISPLAYNAME"));
                    rsDetails.put("status", moRow.get("STATUS"));
                    rsDetails.put("state", moRow.get("STATE"));
                    // RSINDEX is the key shared with the polled data instances, so it becomes the
                    // key of rsMap.
                    int index = (int) rsRow.get("RSINDEX");
                    rsDetails.put("index", index);
                    rsDetails.put("ipAddress", rsRow.get("RSIPADDRESS"));
                    rsDetails.put("port", rsRow.get("RSPORT"));
                    rsDetails.put("rsState", rsRow.get("RSSTATE"));
                    rsDetails.put("rsStateStr", KempLoadBalancerConstants.RS_STATEMAP.get(rsRow.getInt("RSSTATE")));
                    rsDetails.put("weight", rsRow.get("WEIGHT"));
                    rsDetails.put("enabled", rsRow.get("ENABLED"));
                    rsDetails.put("responseState", rsRow.get("RESPONSESTATE"));
                    // A PARENTVSMOID of -1 marks a top-level virtual service. Otherwise the row
                    // belongs to a sub-VS, and the parent's name is read from allKempVS, which
                    // must already hold this load balancer and the parent; a missing entry throws,
                    // and the catch returns the empty retList instead of the rows built so far.
                    if(vsRow.getLong("PARENTVSMOID") != -1){
                        Map<String, Object> parentVS = allKempVS.get(lbMoName).get(vsRow.getLong("PARENTVSMOID"));
                        rsDetails.put("subVsName", vsRow.get("VSNAME"));
                        rsDetails.put("vsName", parentVS.get("vsName"));
                    }else{
                        rsDetails.put("vsName", vsRow.get("VSNAME"));
                    }
                    // Two rows with the same RSINDEX overwrite each other, so only the last one is
                    // kept.
                    rsMap.put(index, rsDetails);
                }
                //setting the last collected value
                Map<String, Long> pdMap = getPDDetails(lbMoName, new String[]{"KempRSTotalConns", "KemprSActiveConns", "KempRSInBytes", "KempRSOutBytes"});
                // pdMap.get returns a Long that is unboxed to long here; if the poll name is
                // absent this throws NullPointerException and no counters are set.
                Map<String, Object> lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempRSTotalConns"));
                setValueToMap(lastPolledValue, rsMap, "totalConnection");
                lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KemprSActiveConns"));
                setValueToMap(lastPolledValue, rsMap, "activeConnection");
                lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempRSInBytes"));
                setValueToMap(lastPolledValue, rsMap, "inBytes");
                lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempRSOutBytes"));
                setValueToMap(lastPolledValue, rsMap, "outBytes");
            }
            if (rsMap.isEmpty()) {
                return retList;
            }
            return new ArrayList<>(rsMap.values());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retList;
    }
    
    /**
     * Reads the last polled value for one poll id and returns it only when it is a Map keyed by
     * instance index; a missing cache entry or a scalar value gives an empty map, so callers
     * simply find no indexes to fill.
     */
    private Map<String, Object> geMultipleInstanceLastPolledValue(long pollId) {
        Map<String, Object> val = new HashMap<>();
        try {
            PolledDataCache pdc = PolledDataCacheHandler.getInstance().getPolledData(pollId);
            if (pdc != null) {
                // Locks on the cache entry while reading, so the value is not read while another
                // thread holds the same entry's monitor.
                synchronized (pdc) {
                    if (pdc.getLastCollectedValue() instanceof Map) {
                        val = (Map) pdc.getLastCollectedValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * Poll values arrive as Double or Long; a Double is truncated toward zero, so 12.9 becomes 12.
     * Any other type yields null, and callers then leave the key unset.
     */
    private Long getValueAsLong(Object o) {
        if (o instanceof Double) {
            return ((Double)o).longValue();
        } else if (o instanceof Long) {
            return (Long)o;
        }
        return null;
    }

    /**
     * Copies per-instance poll values into the detail maps keyed by index. Instance keys may carry
     * a leading dot, so ".3" and "3" both land on index 3. Values whose index has no entry in
     * detailsMap are dropped.
     */
    private void setValueToMap(Map<String, Object> lastPDValue, Map<Integer, Map<String, Object>> detailsMap, String key) {
        try {
            for (Map.Entry<String, Object> entry : lastPDValue.entrySet()) {
                String indexStr = entry.getKey();
                if (indexStr.startsWith(".")) {
                    indexStr = indexStr.substring(1);
                }
                Long value = getValueAsLong(entry.getValue());
                // A key that is not a plain integer after the dot is stripped throws
                // NumberFormatException, and the catch below ends the whole loop, so entries after
                // it are not copied either.
                if (value != null && detailsMap.get(Integer.parseInt(indexStr)) != null) {
                    // Byte counters are converted through getValueinMbps; connection counts are
                    // stored as they are.
                    if (!key.equals("inBytes") && !key.equals("outBytes")) {
                        detailsMap.get(Integer.parseInt(indexStr)).put(key, value);
                    } else {
                        detailsMap.get(Integer.parseInt(indexStr)).put(key, OpManagerUtil.getInstance().getValueinMbps(value));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Selects the sub virtual services whose PARENTVSMOID equals vsMoId, with their managed object
     * (inner join, type 2) and any real servers (left join, type 1, so a sub-VS without real
     * servers is still returned). Returns null on a query failure.
     */
    private DataObject getKempSubVSDO(Long vsMoId){
        DataObject selDo = null;
        try {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("KempVSDetails"));
            sq.addSelectColumn(new Column("KempVSDetails", "*"));
            sq.addSelectColumn(new Column("KempRSDetails", "*"));
            sq.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
            sq.addJoin(new Join("KempVSDetails", "MANAGEDOBJECT", new String[]{"VSMOID"}, new String[]{"MOID"}, 2));
            sq.addJoin(new Join("KempVSDetails", "KempRSDetails", new String[]{"VSMOID"}, new String[]{"VSMOID"}, 1));
            sq.setCriteria(new Criteria(new Column("KempVSDetails","ENABLED"), KempLoadBalancerConstants.KEMPVS_DELETED,1).and(new Criteria(new Column("KempVSDetails","PARENTVSMOID"), vsMoId, 0)));
            selDo = DataAccess.get(sq);
        }catch(Exception e){
            e.printStackTrace();
        }
        return selDo;
    }
    
    /**
     * Lists each sub virtual service under vsMoId with its managed object fields and a list of
     * one-entry maps from "ip:port" to a severity. A null result from the query or a failing row
     * ends the loop, and the list keeps what was added so far.
     */
    public List getSubVsList(long vsMoId){
        List list = new ArrayList();
        try {
            DataObject dataObject=getKempSubVSDO(vsMoId);
             Iterator<Row> itr = dataObject.getRows("KempVSDetails");
             Map<String, Integer> severityMap = LoadBalancerUtil.getInstance().getSeverityMap("KempRealServer");
             while(itr.hasNext()){
                 Row vsRow = itr.next();
                 Map vsDetails = getKempVsDetails(vsRow);
                 Row moRow = dataObject.getRow("MANAGEDOBJECT", vsRow);
                 vsDetails.put("name", moRow.getString("NAME"));
                 vsDetails.put("displayName", moRow.getString("DISPLAYNAME"));
                 vsDetails.put("moId", moRow.getLong("MOID"));
                 vsDetails.put("status", moRow.getInt("STATUS"));
                 vsDetails.put("state", moRow.getInt("STATE"));
                 //realservers
                 List<Map<String, Integer>> rsList = new ArrayList<>();
                 Iterator<Row> rsItr = dataObject.getRows("KempRSDetails", vsRow);
                 while(rsItr.hasNext()){
                     Row rsRow = rsItr.next();
                     Map<String, Integer> rsMap = new HashMap<>();
                     // Severity is looked up by the RS state as a string; a state missing from
                     // severityMap unboxes null and throws, ending the listing.
                     int moStatus = severityMap.get(rsRow.getInt("RSSTATE")+"");
                     rsMap.put(rsRow.getString("RSIPADDRESS")+":"+rsRow.getInt("RSPORT"), moStatus);
                     rsList.add(rsMap);
                 }
                 vsDetails.put("realservers", rsList);
                 list.add(vsDetails);
             }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Dispatches on type; an unknown type returns an empty map rather than null.
     */
    public Map getKempChildSummary(String lbMoName, long moId, String type) {
        Map<String,Object> retMap = new HashMap<>();
        switch (type) {
            case "virtualService":
                retMap = getKempVsSummary(lbMoName, moId);
                break;
            case "realServer":
                retMap = getKempRsSummary(lbMoName, moId);
                break;
            default:
                break;
        }
        return retMap;
    }

    /**
     * Starts from the cached virtual service and adds each counter found for its vsIndex. Absent
     * counters leave keys unset; byte counters are converted to Mbps. The cache map itself is
     * filled in, so the additions stay visible to others holding it.
     */
    private Map<String, Object> getKempVsSummary(String lbMoName, long moId) {
        Map<String,Object> vsMap = new HashMap<>();
        try {
            vsMap = getKempVSFromCache(lbMoName, moId);
            if (!vsMap.isEmpty()) {
                Map<String, Long> pdMap = getPDDetails(lbMoName, new String[]{"KempVSTotalConns", "KempvSActiveConns", "KempVSInBytes", "KempVSOutBytes", "KempVSInPackets", "KempVSOutPackets"});
                Map< String, Object> lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempVSTotalConns"));
                int index = (int)vsMap.get("vsIndex");
                Long value = getPDValueForIndex(lastPolledValue, index);
                if(value != null){
                    vsMap.put("totalConnection", value);
                }
                lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempvSActiveConns"));
                value = getPDValueForIndex(lastPolledValue, index);
                if (value != null) {
                    vsMap.put("activeConnection", value);
                }
                lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempVSInBytes"));
                value = getPDValueForIndex(lastPolledValue, index);
                if (value != null) {
                    vsMap.put("inBytes", OpManagerUtil.getInstance().getValueinMbps(value));
                }
                lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempVSOutBytes"));
                value = getPDValueForIndex(lastPolledValue, index);
                if (value != null) {
                    vsMap.put("outBytes", OpManagerUtil.getInstance().getValueinMbps(value));
                }
                lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempVSInPackets"));
                value = getPDValueForIndex(lastPolledValue, index);
                if (value != null) {
                    vsMap.put("inPackets", value);
                }
                lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempVSOutPackets"));
                value = getPDValueForIndex(lastPolledValue, index);
                if (value != null) {
                    vsMap.put("outPackets", value);
                }
                //Availability
                vsMap.put("availability", APIDBUtil.getInstance().getAvailGraphDataForDevice((String) vsMap.get("name")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vsMap;
    }
    
    /**
     * Returns the value for the first instance key equal to index after a leading dot is removed,
     * or null when none matches, the value has an unknown type, or a key fails to parse.
     */
    private  Long getPDValueForIndex(final Map<String, Object> lastPDValue, int index){
        try {
            for (final Map.Entry<String, Object> entry : lastPDValue.entrySet()) {
                String indexStr = entry.getKey();
                if (indexStr.startsWith(".")) {
                    indexStr = indexStr.substring(1);
                }
                if (Integer.parseInt(indexStr) == index) {
                    Long value =  getValueAsLong(entry.getValue());
                    return value;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as the VS summary but keyed by rsIndex from the cached real server.
     */
    private Map<String, Object> getKempRsSummary(String lbMoName, long rsMoId) {
        Map<String,Object> rsMap = new HashMap<>();
        try {
            rsMap = getKempRsFromCache(lbMoName, rsMoId);
            if (!rsMap.isEmpty()) {
                int index = (int)rsMap.get("rsIndex");
                Map<String, Long> pdMap = getPDDetails(lbMoName, new String[]{"KempRSTotalConns", "KemprSActiveConns", "KempRSInBytes", "KempRSOutBytes", "KempRSInPackets", "KempRSOutPackets"});
                Map<String, Object> lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempRSTotalConns"));
                Long value = getPDValueForIndex(lastPolledValue, index);
                if(value != null){
                    rsMap.put("totalConnection", value);
                }
                lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KemprSActiveConns"));
                value = getPDValueForIndex(lastPolledValue, index);
                if (value != null) {
                    rsMap.put("activeConnection", value);
                }
                lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempRSInBytes"));
                value = getPDValueForIndex(lastPolledValue, index);
                if (value != null) {
                    rsMap.put("inBytes", OpManagerUtil.getInstance().getValueinMbps(value));
                }
                lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempRSOutBytes"));
                value = getPDValueForIndex(lastPolledValue, index);
                if (value != null) {
                    rsMap.put("outBytes", OpManagerUtil.getInstance().getValueinMbps(value));
                }
                lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempRSInPackets"));
                value = getPDValueForIndex(lastPolledValue, index);
                if (value != null) {
                    rsMap.put("inPackets", value);
                }
                lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempRSOutPackets"));
                value = getPDValueForIndex(lastPolledValue, index);
                if (value != null) {
                    rsMap.put("outPackets", value);
                }
                //Availability
                rsMap.put("availability", APIDBUtil.getInstance().getAvailGraphDataForDevice((String) rsMap.get("name")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rsMap;
    }
    
    /**
     * Looks up one virtual service by VSMOID with its managed object; returns null if the query
     * fails.
     */
    private DataObject getKempVsDo(long vsMoId){
        DataObject selDo = null;
        try {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("KempVSDetails"));
            sq.addSelectColumn(new Column("KempVSDetails", "*"));
            sq.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
            sq.addJoin(new Join("KempVSDetails", "MANAGEDOBJECT", new String[]{"VSMOID"}, new String[]{"MOID"}, 2));
            sq.setCriteria(new Criteria(new Column("KempVSDetails","VSMOID"), Long.valueOf(vsMoId), 0));
            selDo = DataAccess.get(sq);
        }catch(Exception e){
            e.printStackTrace();
        }
        return selDo;
    }
    
    /**
     * Looks up one real server by RSMOID with its managed object; returns null if the query fails.
     */
    private DataObject getKempRsDo(long rsMoId){
        DataObject selDo = null;
        try {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("KempRSDetails"));
            sq.addSelectColumn(new Column("KempRSDetails", "*"));
            sq.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
            sq.addJoin(new Join("KempRSDetails", "MANAGEDOBJECT", new String[]{"RSMOID"}, new String[]{"MOID"}, 2));
            sq.setCriteria(new Criteria(new Column("KempRSDetails","RSMOID"), Long.valueOf(rsMoId), 0));
            selDo = DataAccess.get(sq);
        }catch(Exception e){
            e.printStackTrace();
        }
        return selDo;
    }
    
    /**
     * Dispatches on type; an unknown type does nothing.
     */
    public void enableKempChildAlert(String lbMoName, long moId, String type, boolean enable) {
        switch (type) {
            case "virtualService":
                enableKempVsAlert(lbMoName, moId, enable);
                break;
            case "realServer":
                enableKempRsAlert(lbMoName, moId, enable);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the enabled flag on both the cached map and the topology object, saves the object, then
     * keeps the unmanaged-index cache in step and records an audit entry.
     */
    private void enableKempVsAlert(String lbMoName, long vsMoId, boolean enable) {
        try {
            Map<String,Object> vsMap = getKempVSFromCache(lbMoName, vsMoId);
            if(vsMap != null){
                TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
                // The topology object is found by the cached name; if it is not found, vsObject is
                // null and the call below throws, so neither the cache nor the audit is updated.
                KempVSObject vsObject  = (KempVSObject) topoAPI.getByName((String)vsMap.get("name"));
                if (enable) {
                    vsMap.put("enabled", KempLoadBalancerConstants.KEMPVS_ENABLED);
                    vsObject.setEnabled(KempLoadBalancerConstants.KEMPVS_ENABLED);
                } else {
                    vsMap.put("enabled", KempLoadBalancerConstants.KEMPVS_DISABLED);
                    vsObject.setEnabled(KempLoadBalancerConstants.KEMPVS_DISABLED);
                }
                topoAPI.updateObject(vsObject);
                OpManagerLogger.LBOUT.log("LoadBalancerUtil.enableKempVsAlert:: Enabled alert :: "+enable+":: for VS:: "+vsMoId, 1);
            }
            // Runs even when vsMap is null; the vsIndex read that follows then throws and is
            // caught, so no audit is written.
            addKempVsToCache(lbMoName, Long.valueOf(vsMoId), vsMap);
            int index = (int)vsMap.get("vsIndex");
            //Audit
            Map auditOperations= OpManagerServerUtil.auditOperations;
            if (enable) {
                // Enabling removes the index from the unmanaged cache, and disabling adds it, so
                // the two caches agree with the flag just stored.
                removeKempVsIndexFromUnmanagedCache(lbMoName, index);
                AuditUtil.getInstance().doAudit((Long) auditOperations.get("webclient.kemp.child.enable.alert"), NmsUtil.GetString("webclient.kemp.child.enable.alert"), 3, "" + vsMoId);
            } else {
                addKempVsIndexToUnmanagedCache(lbMoName, index);
                AuditUtil.getInstance().doAudit((Long) auditOperations.get("webclient.kemp.child.disable.alert"), NmsUtil.GetString("webclient.kemp.child.disable.alert"), 3, "" + vsMoId);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Real server counterpart of enableKempVsAlert, with the same order of steps and the same
     * failure behaviour, keyed by rsIndex.
     */
    private void enableKempRsAlert(String lbMoName, long rsMoId, boolean enable) {
        try {
            Map<String,Object> rsMap = getKempRsFromCache(lbMoName, rsMoId);
            if(rsMap != null){
                TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
                KempRSObject rsObject  = (KempRSObject) topoAPI.getByName((String)rsMap.get("name"));
                if (enable) {
                    rsMap.put("enabled", KempLoadBalancerConstants.KEMPRS_ENABLED);
                    rsObject.setEnabled(KempLoadBalancerConstants.KEMPRS_ENABLED);
                } else {
                    rsMap.put("enabled", KempLoadBalancerConstants.KEMPRS_DISABLED);
                    rsObject.setEnabled(KempLoadBalancerConstants.KEMPRS_DISABLED);
                }
                topoAPI.updateObject(rsObject);
                OpManagerLogger.LBOUT.log("LoadBalancerUtil.enableKempRsAlert:: Enabled alert :: "+enable+":: for RS:: "+rsMoId, 1);
            }
            addKempRsToCache(lbMoName, rsMoId, rsMap);
            int index = (int)rsMap.get("rsIndex");
            //Audit
            Map auditOperations= OpManagerServerUtil.auditOperations;
            if (enable) {
                removeKempRsIndexFromUnmanagedCache(lbMoName, index);
                AuditUtil.getInstance().doAudit((Long) auditOperations.get("webclient.kemp.child.enable.alert"), NmsUtil.GetString("webclient.kemp.child.enable.alert"), 3, "" + rsMoId);
            } else {
                addKempRsIndexToUnmanagedCache(lbMoName, index);
                AuditUtil.getInstance().doAudit((Long) auditOperations.get("webclient.kemp.child.disable.alert"), NmsUtil.GetString("webclient.kemp.child.disable.alert"), 3, "" + rsMoId);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
