package com.me.opmanager.server.loadbalancer.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.GraphInfoDBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.me.opmanager.wireless.api.MerakiAPIUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import com.me.opmanager.server.loadbalancer.F5LoadBalancerConstants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoadBalancerUtil {

    /**
     * Per-load-balancer caches, all keyed by the load balancer's MO name. allPoolMember maps a
     * pool member MO id to its attributes. allPMInstanceAndId and allPMDisplayNameAndId map an
     * instance or display name back to that MO id. allAlarmSuppressedPM lists the instances whose
     * alarms are suppressed. These plain HashMaps and lists are changed with no locking.
     */
    private Map<String, Map<Long, Map<String, Object>>> allPoolMember = new HashMap();
    private Map<String, Map<String, Long>> allPMInstanceAndId = new HashMap();
    private Map<String, Map<String, Long>> allPMDisplayNameAndId = new HashMap();
    private Map<String, ArrayList<String>> allAlarmSuppressedPM = new HashMap();

    public Map<String, Object> getPoolMemberFromCache(String lbMoName, long pmMoId) {
        // Returns a shallow copy of one pool member's attribute map, so callers can add or remove
        // keys without touching the cache. The nested values are still shared with the cache.
        // Returns null when either the load balancer or the member id is absent.
        return allPoolMember.get(lbMoName) != null ? allPoolMember.get(lbMoName).get(pmMoId) != null ? new HashMap(allPoolMember.get(lbMoName).get(pmMoId)) : null : null;
    }

    public Map<String, Long> getPoolMemberInstanceFromCache(String lbMoName) {
        try {
            return allPMInstanceAndId.get(lbMoName) != null ? new HashMap(allPMInstanceAndId.get(lbMoName)) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Map<String, Long> getPoolMemberDisplayNameFromCache(String lbMoName) {
        try {
            return allPMDisplayNameAndId.get(lbMoName) != null ? new HashMap(allPMDisplayNameAndId.get(lbMoName)) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<String> getAlarmSuppressedPMInstanceFromCache(String lbMoName) {
        return allAlarmSuppressedPM.get(lbMoName) != null ? new ArrayList(allAlarmSuppressedPM.get(lbMoName)) : null;
    }

    /**
     * Removes only from the instance index. The member's entry in allPoolMember and its
     * display-name entry stay in place. Returns true only when the instance was present.
     */
    public boolean removePoolMemberInstanceFromCache(String lbMoName, String pmInstance) {
        if (allPMInstanceAndId.get(lbMoName) != null) {
            Map<String, Long> rsMap = allPMInstanceAndId.get(lbMoName);
            return rsMap.remove(pmInstance) != null;
        }
        return false;
    }

    public boolean removePoolMemberDisplayNameFromCache(String lbMoName, String displayName) {
        if (allPMDisplayNameAndId.get(lbMoName) != null) {
            Map<String, Long> rsMap = allPMDisplayNameAndId.get(lbMoName);
            return rsMap.remove(displayName) != null;
        }
        return false;
    }

    /**
     * Appends without checking for duplicates, so the same instance can be listed twice. The
     * remove method below drops just one occurrence per call.
     */
    public void addPMInstanceToAlarmSuppressedCache(String lbMoName, String instance) {
        if (allAlarmSuppressedPM.get(lbMoName) == null) {
            ArrayList<String> list = new ArrayList();
            list.add(instance);
            allAlarmSuppressedPM.put(lbMoName, list);
        } else {
            List<String> list = allAlarmSuppressedPM.get(lbMoName);
            list.add(instance);
        }
    }

    public boolean removePMInstanceFromAlarmSuppressedCache(String lbMoName, String instance) {
        if (allAlarmSuppressedPM.get(lbMoName) != null) {
            List<String> list = allAlarmSuppressedPM.get(lbMoName);
            // List.remove(Object) removes only the first matching entry.
            return list.remove(instance);
        }
        return false;
    }

    private void addPollMemberInstanceToCache(String lbMoName, String instance, long rsMoId) {
        if (allPMInstanceAndId.get(lbMoName) == null) {
            Map<String, Long> indexMap = new HashMap<>();
            indexMap.put(instance, rsMoId);
            allPMInstanceAndId.put(lbMoName, indexMap);
        } else {
            Map<String, Long> indexMap = allPMInstanceAndId.get(lbMoName);
            indexMap.put(instance, rsMoId);
        }
    }

    public void addPoolMemberToCache(String lbMoName, Long pmMoId, Map<String, Object> pmMap) {
        if (allPoolMember.get(lbMoName) == null) {
            Map<Long, Map<String, Object>> moMap = new HashMap<>();
            moMap.put(pmMoId, pmMap);
            allPoolMember.put(lbMoName, moMap);
        } else {
            Map<Long, Map<String, Object>> moMap = allPoolMember.get(lbMoName);
            moMap.put(pmMoId, pmMap);
        }
        // Keeps the instance-to-id index in step with the member cache. This relies on pmMap
        // carrying "pmInstance". If that key is missing, a null key is indexed to this id.
        addPollMemberInstanceToCache(lbMoName, (String) pmMap.get("pmInstance"), pmMoId);
    }

    public Map<String, Long> getNotAssociatedMonitors(String moName, List<String> monitorList) {
        Map<String, Long> notAssociatedMonitors = new HashMap();
        try {
            Map<String, Long> map = getPDDetails(moName, monitorList.toArray(new String[0]));
            OpManagerLogger.LBOUT.log("LoadBalancerUtil.getNotAssociatedMonitors: LB Monitors count in device: " + map.size(), 4);
            // The full comparison runs only when the counts differ. Equal counts are taken to mean
            // every monitor is still present, so the empty map is returned. Duplicate names in
            // monitorList can make this count check misleading.
            if (map.size() != monitorList.size()) {
                List<String> removedMonitors = new ArrayList<String>();
                for(String pdName: monitorList) {
                    if(map.get(pdName)==null){
                        removedMonitors.add(pdName);
                    }
                }
                // Monitors missing from the device are turned into graph ids, keyed by name. Any
                // failure is logged, and whatever has been collected so far is returned, which is
                // usually an empty map.
                notAssociatedMonitors.putAll(GraphInfoDBUtil.getInstance().getGraphIds(removedMonitors.toArray(new String[0])));
            }
        } catch (Exception e) {
            OpManagerLogger.LBERR.log("LoadBalancerUtil.getNotAssociatedMonitors: Exception while checking monitors in device: " + e.getMessage(), 1);
            e.printStackTrace();
        }
        return notAssociatedMonitors;
    }

    public Map<Object, Object> getLBInfo(String moName) {
        Map<Object, Object> retMap = new HashMap<>();
        try {
            //To get version in hardware monitor
            Long moId = getLBMoIdFromCache(moName);
            Criteria hardwareInfoCriteria = new Criteria(new Column("HardwareInformation", "MOID"), moId, QueryConstants.EQUAL);
            DataObject hardwareInfoDObj = DataAccess.get("HardwareInformation", hardwareInfoCriteria);
            if (!hardwareInfoDObj.isEmpty()) {
                Row row = hardwareInfoDObj.getRow("HardwareInformation");
                String version = row.getString("HW_OSVERSION");
                retMap.put("version", version);
            }

            //To get LB SSL and System info
            Map<String, Long> pdDetails = getPDDetails(moName, new String[]{"F5LBSSLTPS", "F5LBSSLClientActiveConnections", "F5LBSSLServerActiveConnections", "SysUpTime"});

            // Each SSL value is stored even when it is null. A missing poll definition or sample
            // therefore shows up as a present key whose value is null.
            String val = getSingleInstanceLastPolledValue(pdDetails.get("F5LBSSLTPS"));
            retMap.put("sslTPS", val);

            val = getSingleInstanceLastPolledValue(pdDetails.get("F5LBSSLClientActiveConnections"));
            retMap.put("sslClientActiveConnection", val);

            val = getSingleInstanceLastPolledValue(pdDetails.get("F5LBSSLServerActiveConnections"));
            retMap.put("sslServerActiveConnection", val);

            val = getSingleInstanceLastPolledValue(pdDetails.get("SysUpTime"));
            if(val!=null) {
            	long currenttime = System.currentTimeMillis();
            	// SysUpTime's last polled value is read as whole hours, so it is multiplied by
            	// 3600*1000 to get milliseconds. The product is subtracted from now to give the
            	// boot instant that gets formatted. For example, 48 gives 172,800,000 ms, so the
            	// boot instant is two days before now. A non-numeric value makes parseLong throw,
            	// and the catch then drops "sysupTime" while keeping the keys already filled.
            	long upTimeAsMilli = currenttime - ((Long.parseLong(val))*3600*1000l);
            	retMap.put("sysupTime", MerakiAPIUtil.getInstance().getTimeFormat(upTimeAsMilli));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retMap;
    }

    public boolean checkMoAvailableInLB(long moId){
        try{
            SelectQuery sq = new SelectQueryImpl(new Table("LBVirtualServerDetails"));
            sq.addSelectColumn(new Column("LBVirtualServerDetails", "*"));
            sq.addSelectColumn(new Column("LBPoolMemberDetails", "*"));
            sq.addSelectColumn(new Column("LBPoolDetails", "*"));
            sq.addJoin(new Join("LBVirtualServerDetails", "LBPoolDetails", new String[]{"DEFAULTPOOL"}, new String[]{"POOLID"}, Join.LEFT_JOIN));
            sq.addJoin(new Join("LBPoolDetails", "LBPoolMemberDetails", new String[]{"POOLID"}, new String[]{"POOLID"}, Join.LEFT_JOIN));
            // Matches when moId is the load balancer itself, one of its virtual servers, or a pool
            // member. Because the query starts from virtual servers, a member whose pool has no
            // virtual server is not found here. The child query covers that case.
            sq.setCriteria(new Criteria(new Column("LBVirtualServerDetails","LBMOID"), moId, QueryConstants.EQUAL).or(new Criteria(new Column("LBVirtualServerDetails","VSMOID"), moId, QueryConstants.EQUAL)).or(new Criteria(new Column("LBPoolMemberDetails","PMMOID"), moId, QueryConstants.EQUAL)));
            DataObject selDo = DataAccess.get(sq);
            // A virtual-server or member row is enough to count as a match. Otherwise the search
            // is repeated starting from pool members.
            if(selDo.size("LBVirtualServerDetails")>0||selDo.size("LBPoolMemberDetails")>0){
                return true;
            }else{
                return checkChildMOAvailableInLB(moId);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public boolean checkChildMOAvailableInLB(long moId){
        try{
            // The same criteria as the parent query, but driven from LBPoolMemberDetails. Members
            // whose pool is not the default pool of any virtual server can still match on PMMOID.
            SelectQuery sq = new SelectQueryImpl(new Table("LBPoolMemberDetails"));
            sq.addSelectColumn(new Column("LBVirtualServerDetails", "*"));
            sq.addSelectColumn(new Column("LBPoolMemberDetails", "*"));
            sq.addSelectColumn(new Column("LBPoolDetails", "*"));
            sq.addJoin(new Join("LBPoolMemberDetails", "LBPoolDetails", new String[]{"POOLID"}, new String[]{"POOLID"}, Join.LEFT_JOIN));
            sq.addJoin(new Join("LBPoolDetails", "LBVirtualServerDetails", new String[]{"POOLID"}, new String[]{"DEFAULTPOOL"}, Join.LEFT_JOIN));
            sq.setCriteria(new Criteria(new Column("LBVirtualServerDetails","LBMOID"), moId, QueryConstants.EQUAL).or(new Criteria(new Column("LBVirtualServerDetails","VSMOID"), moId, QueryConstants.EQUAL)).or(new Criteria(new Column("LBPoolMemberDetails","PMMOID"), moId, QueryConstants.EQUAL)));
            DataObject selDo = DataAccess.get(sq);
            if(selDo.size("LBVirtualServerDetails")>0||selDo.size("LBPoolMemberDetails")>0){
                return true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public boolean checkPoolIDAvailableInLB(long poolId){
        try{
            SelectQuery sq = new SelectQueryImpl(new Table("LBPoolDetails"));
            sq.addSelectColumn(new Column("LBPoolDetails", "*"));
            sq.setCriteria(new Criteria(new Column("LBPoolDetails", "POOLID"), poolId, QueryConstants.EQUAL));
            DataObject selDo = DataAccess.get(sq);
            if(selDo.size("LBPoolDetails")<=0){
                return false;
            }else{
                return true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private DataObject getLBVSDoForSummary(Long moId) {
        DataObject selDo = null;
        try {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("MANAGEDOBJECT"));
            sq.addSelectColumn(new Column("LBVirtualServerDetails", "*"));
            sq.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
            // The inner join keeps only virtual servers that have a managed-object row. Their
            // display name and status come from that row.
            sq.addJoin(new Join("MANAGEDOBJECT", "LBVirtualServerDetails", new String[]{"MOID"}, new String[]{"VSMOID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(new Column("LBVirtualServerDetails", "LBMOID"), moId, QueryConstants.EQUAL);

            sq.setCriteria(criteria);
            selDo = DataAccess.get(sq);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selDo;
    }

    private DataObject getLBPoolDoForSummary(Long vsMOID) {
        DataObject selDo = null;
        try {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("LBPoolDetails"));
            sq.addSelectColumn(new Column("LBVirtualServerDetails", "*"));
            sq.addSelectColumn(new Column("LBPoolMemberDetails", "*"));
            sq.addSelectColumn(new Column("LBPoolDetails", "*"));
            // The inner join on DEFAULTPOOL returns only the pool that the given virtual server
            // uses as its default pool. The left join to members keeps that pool even when it has
            // no members.
            sq.addJoin(new Join("LBPoolDetails", "LBVirtualServerDetails", new String[]{"POOLID"}, new String[]{"DEFAULTPOOL"}, Join.INNER_JOIN));
            sq.addJoin(new Join("LBPoolDetails", "LBPoolMemberDetails", new String[]{"POOLID"}, new String[]{"POOLID"}, Join.LEFT_JOIN));
            Criteria criteria = new Criteria(new Column("LBVirtualServerDetails", "VSMOID"), vsMOID, QueryConstants.EQUAL);

            sq.setCriteria(criteria);
            selDo = DataAccess.get(sq);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selDo;
    }

    /**
     * Builds tree nodes for one level below the given node. For "LoadBalancer" moId is a load
     * balancer MO id, for "VirtualServer" it is a virtual server MO id, and for "LBPool" it is a
     * pool id. An unknown type or any failure returns an empty list.
     */
    public List getLBTreeViewDetails(Long moId, String type) {
        List<Map<Object, Object>> retList = new ArrayList<Map<Object, Object>>();
        try {
            switch(type) {
                case "LoadBalancer":
                    //Get the VS for mo
                    DataObject selDo = getLBVSDoForSummary(moId);
                    if (!selDo.isEmpty()) {
                        Iterator<Row> itr = selDo.getRows("MANAGEDOBJECT");
                        while (itr.hasNext()) {
                            Row moRow = itr.next();
                            Row vsRow = selDo.getRow("LBVirtualServerDetails", moRow);
                            String displayName = moRow.getString("DISPLAYNAME");
                            Map<Object, Object> map = new HashMap<>();
                            Map childMap = new HashMap<>();
                            childMap.put("title", displayName);
                            map.put("a_attr", childMap);
                            map.put("icon", "status" + moRow.getInt("STATUS"));
                            long id = moRow.getLong("MOID");
                            map.put("id", id + "");
                            map.put("text", displayName);
                            map.put("type", "VirtualServer");
                            // A DEFAULTPOOL of -1 means the virtual server has no pool, so its
                            // node is not expandable.
                            if (vsRow.getLong("DEFAULTPOOL") != -1) {
                                map.put("children", true);
                            } else {
                                map.put("children", false);
                            }
                            retList.add(map);
                        }
                    }
                    break;
                case "VirtualServer":
                    //Get the pool for vs
                    selDo = getLBPoolDoForSummary(moId);
                    if (!selDo.isEmpty()) {
                        Map<String, Integer> severityMap = LoadBalancerUtil.getInstance().getSeverityMap("F5VirtualServer");
                        Iterator<Row> itr = selDo.getRows("LBPoolDetails");
                        while (itr.hasNext()) {
                            Row poolRow = itr.next();
                            Row pmRow = selDo.getRow("LBPoolMemberDetails", poolRow);
                            String displayName = poolRow.getString("POOLNAME");
                            Map<Object, Object> map = new HashMap<>();
                            Map childMap = new HashMap<>();
                            childMap.put("title", displayName);
                            map.put("a_attr", childMap);
                            // An enabled pool takes its icon from its availability state, mapped
                            // through the severity table. A disabled pool is always shown as
                            // status1. An availability state with no mapping produces the literal
                            // "statusnull".
                            if (poolRow.getInt("ENABLESTATE").equals(F5LoadBalancerConstants.POOL_ENABLE_STATE_ENABLED)) {
                                map.put("icon", "status" + severityMap.get(poolRow.getInt("AVAILSTATE")+""));
                            } else {
                                map.put("icon", "status1");
                            }
                            long id = poolRow.getLong("POOLID");
                            map.put("id", id + "");
                            map.put("text", displayName);
                            map.put("type", "LBPool");
                            // The node is expandable only when at least one member row was joined
                            // to this pool.
                            if(pmRow!=null) {
                                map.put("children", true);
                            }else{
                                map.put("children", false);
                            }
                            retList.add(map);
                        }
                    }
                    break;
                case "LBPool":
                    //Get the pool members
                    SelectQueryImpl sq = new SelectQueryImpl(new Table("MANAGEDOBJECT"));
                    sq.addSelectColumn(new Column("LBPoolMemberDetails", "*"));
                    sq.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
                    sq.addJoin(new Join("MANAGEDOBJECT", "LBPoolMemberDetails", new String[]{"MOID"}, new String[]{"PMMOID"}, Join.INNER_JOIN));
                    sq.setCriteria(new Criteria(new Column("LBPoolMemberDetails", "POOLID"), moId, QueryConstants.EQUAL));
                    selDo = DataAccess.get(sq);
                    if (!selDo.isEmpty()) {
                        Iterator<Row> itr = selDo.getRows("MANAGEDOBJECT");
                        while (itr.hasNext()) {
                            Row moRow = itr.next();
                            String displayName = moRow.getString("DISPLAYNAME");
                            Map<Object, Object> map = new HashMap<>();
                            Map childMap = new HashMap<>();
                            childMap.put("title", displayName);
                            map.put("a_attr", childMap);
                            map.put("icon", "status" + moRow.getInt("STATUS"));
                            long id = moRow.getLong("MOID");
                            map.put("id", id + "");
                            map.put("text", displayName);
                            map.put("type", "PoolMember");
                            map.put("children", false);
                            retList.add(map);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retList;
    }

    /**
     * Only "virtualServer" and "poolMember" are handled. Any other type, or any failure, returns
     * an empty list rather than null.
     */
    public List getLBChildList(String moName, String type) {
        try {
            switch(type) {
                case "virtualServer":
                    return getLBVSList(moName);
                case "poolMember":
                    List lbPoolMemberList = getLBPoolMemberList(moName);
                    return lbPoolMemberList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    private List<Map<String, Object>> getLBVSList(String lbMoName) {
        try{
            Map<String, Map<String, Object>> vsMap = new HashMap<>();
            Map<Long, Map<String, Object>> pmMap = getPoolMemberFromCache(lbMoName);
            Map<Long, Map<String, Object>> vsCacheMap = getVSFromCache(lbMoName);
            long moId = DeviceCacheHandler.getInstance().getDeviceMoID(lbMoName);
            DataObject dataObject = getVSDOForLB(moId);
            if(!dataObject.isEmpty()){
                Map<String, Integer> severityMap = LoadBalancerUtil.getInstance().getSeverityMap("F5VirtualServer");
                Iterator<Row> itr = dataObject.getRows("LBVirtualServerDetails");
                while(itr.hasNext()){
                    Row vsRow = itr.next();
                    Row moRow = dataObject.getRow("MANAGEDOBJECT", vsRow);
                    // Rows are merged into the cached virtual-server map rather than a copy, so
                    // the puts below also change what the cache holds. A virtual server that is
                    // missing from the cache causes a NullPointerException, and the catch then
                    // returns an empty list.
                    Map<String, Object> vsDetails = vsCacheMap.get(moRow.getLong("MOID"));
                    List<Map<String, Integer>> pmStatus = new ArrayList<>();
                    Row poolRow = dataObject.getRow("LBPoolDetails", vsRow);
                    if(poolRow!=null) {
                        vsDetails.put("poolName", poolRow.getString("POOLNAME"));
                        Iterator<Row> pmRows = dataObject.getRows("LBPoolMemberDetails", poolRow);
                        while (pmRows.hasNext()) {
                            Row pmRow = pmRows.next();
                            long pmMoId = pmRow.getLong("PMMOID");
                            Map<String, Object> pmDetails = pmMap.get(pmMoId);
                            int enableState = pmRow.getInt("ENABLESTATE");
                            int moStatus;
                            // An enable state of 1 is treated as enabled, and severity is then
                            // taken from the availability state. Any other enable state is
                            // reported as status 1.
                            if(enableState==1){
                                int availState = pmRow.getInt("AVAILSTATE");
                                moStatus = severityMap.get(availState+"");
                            }else{
                                moStatus = 1;
                            }
                            Map<String, Integer> rsMap = new HashMap<>();
                            // Each member's status is keyed by the display name held in the
                            // pool-member cache. A member that is missing from that cache aborts
                            // the whole listing through the catch.
                            rsMap.put((String) pmDetails.get("displayName"), moStatus);
                            pmStatus.add(rsMap);
                        }
                    }
                    vsDetails.put("poolMemberCount", pmStatus.size());
                    vsDetails.put("poolMembers", pmStatus);
                    // Virtual servers are keyed by vsName, so two with the same name collapse into
                    // one entry, and the last one wins. The list that is returned follows HashMap
                    // order.
                    vsMap.put((String) vsDetails.get("vsName"), vsDetails);
                }
                // Counters are polled per instance and then attached to each virtual server by
                // name through setLBValueToMap.
                Map<String, Long> pdMap = getPDDetails(lbMoName, new String[]{"F5VSTotalConns", "F5VSActiveConns", "F5VSInBytes", "F5VSOutBytes"});
                Map<String, Object> lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("F5VSTotalConns"));
                setLBValueToMap(lastPolledValue, vsMap, "totalConnection");
                lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("F5VSActiveConns"));
                setLBValueToMap(lastPolledValue, vsMap, "activeConnection");
                lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("F5VSInBytes"));
                setLBValueToMap(lastPolledValue, vsMap, "inBytes");
                lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("F5VSOutBytes"));
                setLBValueToMap(lastPolledValue, vsMap, "outBytes");
                return new ArrayList<>(vsMap.values());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

}
