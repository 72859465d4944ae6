package com.me.opmanager.server.loadbalancer.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.GraphInfoDBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import com.me.opmanager.server.loadbalancer.F5LoadBalancerConstants;
import com.me.opmanager.server.loadbalancer.KempLoadBalancerConstants;
import com.me.opmanager.server.loadbalancer.topoobject.LBVSObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoadBalancerUtil {

    // To cache LB VS, RS Details like Name, IP addrs etc specific with MOID, INDEX ID
    // Based on LB Name
    private Map<String, Map<Long, Map<String, Object>>> allKempVS = new HashMap<>();
    private Map<String, Map<Integer, Long>> allKempVSIndex = new HashMap<>();

    private Map<String, Map<Long, Map<String, Object>>> allKempRS = new HashMap<>();
    private Map<String, Map<Integer, Long>> allKempRSIndex = new HashMap<>();

    private Map<String, Map<Long, Map<String, Object>>> allPool = new HashMap();
    private Map<String, Map<String, Long>> allPoolInstanceAndId = new HashMap<>();
    private Map<String, Map<String, Long>> allPoolNameAndId = new HashMap<>();

    private Map<String, Map<Long, Map<String, Object>>> allNode = new HashMap();
    private Map<String, Map<String, Long>> allNodeInstanceAndId = new HashMap<>();
    private Map<String, Map<String, Long>> allNodeNameAndId = new HashMap<>();

    private Map<String, Map<Long, Map<String, Object>>> allVS = new HashMap();
    private Map<String, Map<String, Long>> allVSInstanceAndId = new HashMap<>();
    private Map<String, Map<String, Long>> allVSNameAndId = new HashMap<>();

    /**
     * Instances of disabled virtual servers, listed per LB name.
     */
    private Map<String, ArrayList<String>> allAlarmSuppressedVS = new HashMap();
    /**
     * To get the Index Name
     * RS ID : "IP Addres:PORT"
     * VS Id : "VS Name"
     */
    public String getIndexName(String lbMoName, Integer index, String type) {
        // Stays null when the type is neither "virtualService" nor "realServer", or when the
        // lookup fails.
        String retName = null;
        try {
            switch (type) {
                case "virtualService" : {
                    // Unboxing into a primitive long means an unknown LB name or index throws
                    // NullPointerException here; the catch below turns that into a null return
                    // rather than an exception.
                    long vsMoId = allKempVSIndex.get(lbMoName).get(index);
                    Map<String,Object> map  = allKempVS.get(lbMoName).get(vsMoId);
                    retName = (String)(map.get("vsName"));
                    break;
                }
                case "realServer" : {
                    long rsMoId = allKempRSIndex.get(lbMoName).get(index);
                    Map<String,Object> map  = allKempRS.get(lbMoName).get(rsMoId);
                    retName = map.get("rsIpAddress")+":"+map.get("rsPort");
                    break;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return retName;
    }

    /**
     * Returns null when the query throws. pdIds must be non-null because it is converted to an
     * array for the criteria.
     */
    public DataObject getInstanceDataDO(List<Long> pdIds) {
        DataObject selDo = null;
        try
        {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("InstanceData"));

            sq.addSelectColumn(new Column("InstanceData", "*"));
            Criteria criteria = new Criteria(new Column("InstanceData", "POLLID"),pdIds.toArray(), 8);
            sq.setCriteria(criteria);
            selDo = DataAccess.get(sq);
        }catch (Exception e){
            e.printStackTrace();
        }
        return selDo;
    }

    /**
     * To check what are the monitors not associated in Device
     * @param moName - device name
     * @param notAssociatedMonitors - to return the monitors not associated in device
     * @return - true : if all LB monitors are associated else false
     */
    public boolean isDTMonitorsAvailableInDevice(String moName , List<Long> notAssociatedMonitors){
        // Stays false when an exception occurs, even if every monitor is present.
        boolean toRet = false;
        try{
            List< String > newList = new ArrayList<>();
            newList.addAll(KempLoadBalancerConstants.VS_PDLIST);
            newList.addAll( KempLoadBalancerConstants.RS_PDLIST);
            newList.add("KempLBSSLTPS");
            newList.add("KempLBTotalTPS");
            newList.add("SysUpTime");

            Map<String, Long> map = getPDDetails(moName, newList.toArray(new String[] {}));

            OpManagerLogger.LBOUT.log("KempTopoUtil.isDTMonitorsAvailableInDevice: LB Monitors count in device: "
                                            + map.size(), 4);
            // Only the count is compared. This relies on newList holding no duplicate names and on
            // getPDDetails returning only names that were asked for.
            if(map.size() == newList.size()){
                toRet = true;
            }
            else{
                List<String> removedMonitors = new ArrayList<>();
                // Collects the names that got no id back, so that only those are mapped to graph
                // ids for the caller.
                for(String pdName : newList){
                    if(map.get(pdName) == null){
                        removedMonitors.add(pdName);
                    }
                }
                // Results go into the caller's list, so the caller must pass a mutable, non-null
                // list. On the true path the list is left untouched.
                notAssociatedMonitors.addAll(GraphInfoDBUtil.getInstance().getGraphIds
                        (removedMonitors.toArray(new String[]{})).values());
            }
        }catch (Exception e){
            OpManagerLogger.LBERR.log("KempTopoUtil.isDTMonitorsAvailableInDevice: Exception while checking monitors in device: "
                                            + e.getMessage(), 1);
            e.printStackTrace();
        }
        return toRet;
    }

    /**
     * To check whether the Edition is allowed or not
     */
    public static boolean isAllowedEdition() {
        return !NmsUtil.isOPMStandardEdition && !NmsUtil.isOPMLiteEdition && !NmsUtil.isFreeEdition;
    }

    /**
     * Fetches every virtual server together with its own managed object row, joined on VSMOID.
     */
    private DataObject getAllVirtualServerDO() {
        DataObject selDo = null;
        try
        {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("LBVirtualServerDetails"));

            sq.addSelectColumn(new Column("LBVirtualServerDetails", "*"));
            sq.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
            sq.addJoin(new Join("LBVirtualServerDetails", "MANAGEDOBJECT",
                    new String[] { "VSMOID" },
                    new String[] { "MOID" }, 2));

            selDo = DataAccess.get(sq);
        }catch (Exception e) {
            OpManagerLogger.LBERR.log("LoadBalancerUtil.getAllVirtualServerDO: Exception while querying VS: "+e.getMessage(),1);
            e.printStackTrace();
        }
        return selDo;
    }
    /**
     * Each pool member row is joined with its managed object, its pool and its node, so one fetch
     * gives all related rows.
     */
    private DataObject getAllPoolMemberDO(){
        DataObject selDo = null;
        try
        {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("LBPoolMemberDetails"));

            sq.addSelectColumn(new Column("LBPoolMemberDetails", "*"));
            sq.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
            sq.addSelectColumn(new Column("LBPoolDetails", "*"));
            sq.addSelectColumn(new Column("LBNodeDetails", "*"));
            sq.addJoin(new Join("LBPoolMemberDetails", "MANAGEDOBJECT",
                    new String[] { "PMMOID" },
                    new String[] { "MOID" }, 2));
            sq.addJoin(new Join("LBPoolMemberDetails", "LBPoolDetails",
                    new String[] { "POOLID" },
                    new String[] { "POOLID" }, 2));
            sq.addJoin(new Join("LBPoolMemberDetails", "LBNodeDetails",
                    new String[] { "NODEID" },
                    new String[] { "NODEID" }, 2));

            selDo = DataAccess.get(sq);
        }catch (Exception e) {
            OpManagerLogger.LBERR.log("LoadBalancerUtil.getAllPoolMemberDO: Exception while querying Pool Member: "+e.getMessage(),1);
            e.printStackTrace();
        }
        return  selDo;
    }
    public DataObject getAllPoolDO(Long lbMoId){
        DataObject selDo = null;
        try
        {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("LBPoolDetails"));

            sq.addSelectColumn(new Column("LBPoolDetails", "*"));
            sq.addSelectColumn(new Column("MANAGEDOBJECT", "*"));

            sq.addJoin(new Join("LBPoolDetails", "MANAGEDOBJECT",
                    new String[] { "LBMOID" },
                    new String[] { "MOID" }, 2));
            // A null id loads pools for every LB, as loadAllPool does. Otherwise only that LB's
            // pools are selected.
            if(lbMoId != null) {

                sq.setCriteria(new Criteria(new Column("LBPoolDetails", "LBMOID"), lbMoId, 0));
            }
            selDo = DataAccess.get(sq);
        }catch (Exception e) {
            OpManagerLogger.LBERR.log("LoadBalancerUtil.getAllPoolDO: Exception while querying Pool: "+e.getMessage(),1);
            e.printStackTrace();
        }
        return  selDo;
    }
    public DataObject getAllNodeDO(Long lbMoId){
        DataObject selDo = null;
        try
        {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("LBNodeDetails"));

            sq.addSelectColumn(new Column("LBNodeDetails", "*"));
            sq.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
            sq.addJoin(new Join("LBNodeDetails", "MANAGEDOBJECT",
                    new String[] { "LBMOID" },
                    new String[] { "MOID" }, 2));
            // A null id loads nodes for every LB, as loadAllNode does. Otherwise only that LB's
            // nodes are selected.
            if(lbMoId != null) {

                sq.setCriteria(new Criteria(new Column("LBNodeDetails", "LBMOID"), lbMoId, 0));
            }
            selDo = DataAccess.get(sq);
        }catch (Exception e) {
            OpManagerLogger.LBERR.log("LoadBalancerUtil.getAllNodeDO: Exception while querying Node: "+e.getMessage(),1);
            e.printStackTrace();
        }
        return  selDo;
    }

    private void loadAllPool() {
        try
        {
            DataObject selDo = getAllPoolDO(null);
            // Throws NullPointerException if the query failed and returned null; the catch below
            // logs it and the cache stays as it was.
            if(!selDo.isEmpty())
            {
                int count = 0;
                Iterator<Row> itr = selDo.getRows("LBPoolDetails");
                while(itr.hasNext())
                {
                    Row poolRow = itr.next();
                    // The LB name comes from the MANAGEDOBJECT row joined on LBMOID, so pool
                    // entries are grouped under the owning LB's name.
                    Row moRow = selDo.getRow("MANAGEDOBJECT",poolRow);

                    String lbName = moRow.getString("NAME");

                    setPoolRowToCache(lbName, poolRow);

                    count++;
                }
                OpManagerLogger.LBOUT.log("LoadBalancerUtil.loadAllPool:: total Pool count:: "+count,1);
            }
        }catch (Exception e) {
            OpManagerLogger.LBERR.log("LoadBalancerUtil.loadAllPool: Exception while loading All Pool to cache: "+e.getMessage(),1);
            e.printStackTrace();
        }
    }
    public void setPoolRowToCache(String lbName, Row poolRow){
        Map<String, Object> poolMap = new HashMap();

        // Primitive locals: a null LBMOID or POOLID fails here, before any cache is touched.
        long lbMoId = poolRow.getLong("LBMOID");
        long poolId = poolRow.getLong("POOLID");
        String instance = poolRow.getString("POOLINSTANCE");
        String poolName = poolRow.getString("POOLNAME");

        poolMap.put("poolId", poolId);
        poolMap.put("lbMoId", lbMoId);
        poolMap.put("poolInstance", instance);
        poolMap.put("poolName", poolName);

        poolMap.put("lbMethod", poolRow.getString("LBMETHOD"));
        // The raw LBMETHOD value serves both as the stored value and as the key for its display
        // string.
        poolMap.put("lbMethodStr", NmsUtil.GetString(poolRow.getString("LBMETHOD")));
        poolMap.put("minUpMembers", poolRow.getInt("MINUPMEMBERS"));

        poolMap.put("minUpEnable", poolRow.getBoolean("MINUPMEMEBERSENABLE"));
        poolMap.put("availState", poolRow.getInt("AVAILSTATE"));
        poolMap.put("enableState", poolRow.getInt("ENABLESTATE"));
        poolMap.put("statusReason", poolRow.getString("STATUSREASON"));

        // The numeric state is translated through the F5 state maps before the display-string
        // lookup. An unmapped state passes null to GetString.
        poolMap.put("availStateStr", NmsUtil.GetString(F5LoadBalancerConstants.POOL_AVAIL_STATE_MAP.get(poolRow.getInt("AVAILSTATE"))));
        poolMap.put("enableStateStr", NmsUtil.GetString(F5LoadBalancerConstants.POOL_ENABLE_STATE_MAP.get(poolRow.getInt("ENABLESTATE"))));
        poolMap.put("responseState", poolRow.getBoolean("RESPONSESTATE"));

        // Creates the per-LB map on first use. Later rows add to it, and a repeated POOLID
        // replaces the earlier entry.
        if(allPool.get(lbName) == null){
            Map<Long, Map<String, Object>> moMap = new HashMap<>();
            moMap.put(poolId, poolMap);
            allPool.put(lbName, moMap );
        }
        else{
            Map<Long, Map<String, Object>> moMap = allPool.get(lbName);
            moMap.put(poolId, poolMap);
        }
        // The instance and name indexes map back to POOLID, so a lookup by instance or name can
        // then fetch the full map from allPool.
        if (allPoolInstanceAndId.get(lbName) == null) {
            Map<String, Long> instanceMap = new HashMap<>();
            instanceMap.put(instance, poolId);
            allPoolInstanceAndId.put(lbName, instanceMap);
        } else {
            Map<String, Long> poolIndexMap = allPoolInstanceAndId.get(lbName);
            poolIndexMap.put(instance, poolId);
        }
        if (allPoolNameAndId.get(lbName) == null) {
            Map<String, Long> nameMap = new HashMap<>();
            nameMap.put(poolName, poolId);
            allPoolNameAndId.put(lbName, nameMap);
        } else {
            Map<String, Long> nameMap = allPoolNameAndId.get(lbName);
            nameMap.put(poolName, poolId);
        }
    }
    private void loadAllNode() {
        try
        {
            DataObject selDo = getAllNodeDO(null);
            if(!selDo.isEmpty())
            {
                int count = 0;
                Iterator<Row> itr = selDo.getRows("LBNodeDetails");
                while(itr.hasNext())
                {
                    Row nodeRow = itr.next();
                    Row moRow = selDo.getRow("MANAGEDOBJECT",nodeRow);
                    String lbName = moRow.getString("NAME");

                    setNodeRowToCache( lbName, nodeRow);
                    count++;
                }
                OpManagerLogger.LBOUT.log("LoadBalancerUtil.loadAllNode:: total Node count:: "+count,1);
            }
        }catch (Exception e) {
            OpManagerLogger.LBERR.log("LoadBalancerUtil.loadAllNode: Exception while loading All Node to cache: "+e.getMessage(),1);
            e.printStackTrace();
        }
    }
    public void setNodeRowToCache(String lbName, Row nodeRow){
        Map<String, Object> nodeMap = new HashMap();

        // Primitive locals: a null LBMOID or NODEID fails here, before any cache is touched.
        long lbMoId = nodeRow.getLong("LBMOID");
        long nodeId = nodeRow.getLong("NODEID");
        String instance = nodeRow.getString("NODEINSTANCE");
        String name = nodeRow.getString("NODENAME");

        nodeMap.put("nodeId", nodeId);
        nodeMap.put("lbMoId", lbMoId);
        nodeMap.put("nodeInstance", instance);
        nodeMap.put("nodeName", name);

        nodeMap.put("nodeIpAddress", nodeRow.getString("NODEIPADDRESS"));
        nodeMap.put("connectionLimit", nodeRow.getInt("CONNECTIONLIMIT"));
        nodeMap.put("availState", nodeRow.getInt("AVAILSTATE"));
        nodeMap.put("enableState", nodeRow.getInt("ENABLESTATE"));
        nodeMap.put("statusReason", nodeRow.getString("STATUSREASON"));

        nodeMap.put("availStateStr", NmsUtil.GetString(F5LoadBalancerConstants.NODE_AVAIL_STATE_MAP.get(nodeRow.getInt("AVAILSTATE"))));
        nodeMap.put("enableStateStr", NmsUtil.GetString(F5LoadBalancerConstants.NODE_ENABLE_STATE_MAP.get(nodeRow.getInt("ENABLESTATE"))));
        nodeMap.put("responseState", nodeRow.getBoolean("RESPONSESTATE"));

        // Same layout as the pool cache: the main map is keyed by NODEID, with instance and name
        // indexes pointing back to it.
        if(allNode.get(lbName) == null){
            Map<Long, Map<String, Object>> moMap = new HashMap<>();
            moMap.put(nodeId, nodeMap);
            allNode.put(lbName, moMap);
        }
        else{
            Map<Long, Map<String, Object>> moMap = allNode.get(lbName);
            moMap.put(nodeId, nodeMap);
        }

        if (allNodeInstanceAndId.get(lbName) == null) {
            Map<String, Long> instanceMap = new HashMap<>();
            instanceMap.put(instance, nodeId);
            allNodeInstanceAndId.put(lbName, instanceMap);
        } else {
            Map<String, Long> instanceMap = allNodeInstanceAndId.get(lbName);
            instanceMap.put(instance, nodeId);
        }

        if (allNodeNameAndId.get(lbName) == null) {
            Map<String, Long> nameMap = new HashMap<>();
            nameMap.put(name, nodeId);
            allNodeNameAndId.put(lbName, nameMap);
        } else {
            Map<String, Long> nameMap = allNodeNameAndId.get(lbName);
            nameMap.put(name, nodeId);
        }
    }
    private void loadAllVirtualServer() {
        try
        {
            DataObject selDo = getAllVirtualServerDO();
            if(!selDo.isEmpty())
            {
                int count = 0;
                Iterator<Row> itr = selDo.getRows("LBVirtualServerDetails");
                while(itr.hasNext())
                {
                    Row vsRow = itr.next();
                    Row moRow = selDo.getRow("MANAGEDOBJECT",vsRow);
                    String vsMoName = moRow.getString("NAME");

                    Map<String, Object> vsMap = new HashMap();

                    long lbMoId = vsRow.getLong("LBMOID");
                    // The LB name comes from the device cache rather than from the joined
                    // MANAGEDOBJECT row. That row is the virtual server's own object, joined on
                    // VSMOID, so its NAME is the VS name.
                    String lbName = DeviceCacheHandler.getInstance().getDevice(Long.valueOf(lbMoId)).getName();
                    long vsMoId = vsRow.getLong("VSMOID");
                    String instance = vsRow.getString("VSINSTANCE");

                    vsMap.put("lbMoId", lbMoId);
                    // Must run before the put calls below because setVsDetails may record the VS
                    // under lbName for alarm suppression. Keys such as "name" set afterwards
                    // overwrite anything of the same name.
                    setVsDetails(lbName, vsRow, vsMap);

                    vsMap.put("name", vsMoName);
                    vsMap.put("status", moRow.getInt("STATUS"));

                    vsMap.put("displayName", moRow.getString("DISPLAYNAME"));
                    vsMap.put("state", moRow.getInt("STATE"));

                    // Entries are keyed by VS MOID, so reloading a row replaces its map instead of
                    // adding a second one.
                    if (allVS.get(lbName) == null) {
                        Map<Long, Map<String, Object>> moMap = new HashMap<>();
                        moMap.put(vsMoId, vsMap);
                        allVS.put(lbName, moMap);
                    } else {
                        Map<Long, Map<String, Object>> moMap = allVS.get(lbName);
                        moMap.put(vsMoId, vsMap);
                    }

                    // Secondary lookups by instance and by VS name resolve to the same MOID. A
                    // later row with the same instance or name within one LB replaces the earlier
                    // mapping.
                    if (allVSInstanceAndId.get(lbName) == null) {
                        Map<String, Long> vsInstanceMap = new HashMap<>();
                        vsInstanceMap.put(instance, vsMoId);
                        allVSInstanceAndId.put(lbName, vsInstanceMap);
                    } else {
                        Map<String, Long> vsIndexMap = allVSInstanceAndId.get(lbName);
                        vsIndexMap.put(instance, vsMoId);
                    }

                    if (allVSNameAndId.get(lbName) == null) {
                        Map<String, Long> vsNameMap = new HashMap<>();
                        vsNameMap.put(vsRow.getString("VSNAME"), vsMoId);
                        allVSNameAndId.put(lbName, vsNameMap);
                    } else {
                        Map<String, Long> vsNameMap = allVSNameAndId.get(lbName);
                        vsNameMap.put(vsRow.getString("VSNAME"), vsMoId);
                    }
                    count++;
                }

                OpManagerLogger.LBOUT.log("LoadBalancerUtil.loadAllVS:: total vs count:: "+count,1);
            }
        }catch (Exception e) {
            OpManagerLogger.LBERR.log("LoadBalancerUtil.loadAllVS: Exception while loading All Virtual Server to cache: "+e.getMessage(),1);
            e.printStackTrace();
        }
    }
    private void setVsDetails(String lbName, Row vsRow, Map<String, Object> vsMap)
    {
        String instance = vsRow.getString("VSINSTANCE");
        String vsName = vsRow.getString("VSNAME");
        vsMap.put("vsMoId", vsRow.getLong("VSMOID"));
        vsMap.put("vsInstance", instance);
        vsMap.put("vsName", vsName);

        vsMap.put("vsIpAddress", vsRow.getString("VSIPADDRESS"));
        vsMap.put("vsPort", vsRow.getInt("VSPORT"));
        vsMap.put("vsProtocol", vsRow.getString("VSPROTOCOL"));

        vsMap.put("vsType", vsRow.getString("VSTYPE"));
        vsMap.put("vsTypeStr", NmsUtil.GetString(vsRow.getString("VSTYPE")));

        vsMap.put("availState", vsRow.getInt("AVAILSTATE"));
        vsMap.put("enableState", vsRow.getInt("ENABLESTATE"));
        vsMap.put("statusReason", vsRow.getString("STATUSREASON"));

        vsMap.put("availStateStr", NmsUtil.GetString(F5LoadBalancerConstants.VS_AVAIL_STATE_MAP.get(vsRow.getInt("AVAILSTATE"))));
        vsMap.put("enableStateStr", NmsUtil.GetString(F5LoadBalancerConstants.VS_ENABLE_STATE_MAP.get(vsRow.getInt("ENABLESTATE"))));

        vsMap.put("defaultPool", vsRow.getLong("DEFAULTPOOL"));


        // The raw ENABLED value is kept in the map whether or not the server is disabled.
        int enabled = vsRow.getInt("ENABLED");

        // Disabled virtual servers are tracked per LB for alarm suppression
        if(vsRow.getInt("ENABLED").equals(F5LoadBalancerConstants.VS_DISABLED))
        {
            // Creates the per-LB list on first use so that later disabled servers of the same LB
            // share it.
            if(allAlarmSuppressedVS.get(lbName)== null)
            {
                ArrayList <String>list = new ArrayList<String>();
                list.add(instance);
                allAlarmSuppressedVS.put(lbName, list);
            }
            else
            {
                List<String> list = allAlarmSuppressedVS.get(lbName);
                list.add(instance);
            }
        }

        vsMap.put("enabled",enabled);
        vsMap.put("responseState", vsRow.getBoolean("RESPONSESTATE"));
    }
    /**
     * Applies setVsObjToCache to each object in order. An empty list changes nothing, and a null
     * list throws.
     */
    public void setVsObjListToCache(String lbName, List<LBVSObject> vsList){
        for(LBVSObject vsObj : vsList){
            setVsObjToCache(lbName, vsObj);
        }
    }

}
