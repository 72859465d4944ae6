package com.me.opmanager.server.loadbalancer.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.availability.AvailabilityReportConstants;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import com.me.opmanager.server.cache.PolledDataCache;
import com.me.opmanager.server.cache.PolledDataCacheHandler;
import com.me.opmanager.server.loadbalancer.KempLoadBalancerConstants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoadBalancerUtil {

    /**
     * Returns the cached last value for a single-instance poll as a whole-number string. It
     * returns null when the poll is not cached, the value is neither Double nor Long, or a lookup
     * fails.
     */
    private String getSingleInstanceLastPolledValue(long pollId) {
        String val = null;
        try {
            PolledDataCache pdc = PolledDataCacheHandler.getInstance().getPolledData((Long) pollId);
            if (pdc != null) {
                // Locks the cache entry so the value is not read while a poll is writing it.
                synchronized (pdc) {
                    Object o = pdc.getLastCollectedValue();
                    // Double values are truncated, not rounded, by longValue: 12.9 becomes "12".
                    if (o instanceof Double) {
                        val = ((Double) o).longValue() + "";
                    } else if (o instanceof Long) {
                        val = ((Long) o).toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * Maps each PolledData name under the given parent object to its id. Names with no row are
     * left out of the result. Any failure is printed and whatever was read so far is returned.
     */
    public Map<String, Long> getPDDetails(String moName, String[] pdNames) {
        Map<String, Long> retMap = new HashMap<String, Long>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            // One placeholder is added per name, so three names build "... name in (?,?,?)".
            String qry = "select name,id from PolledData where parentobj=? and name in (";
            for (int i = 0; i < pdNames.length; i++) {
                if (i == 0) {
                    qry = qry + "?";
                } else {
                    qry = qry + ",?";
                }
            }
            qry = qry + ")";
            ps = ConnectionPool.getInstance().getPreparedStatement(qry);
            int j = 1;
            // The parameter order must match the query text. Index 1 is the parent object, and the
            // names take indexes 2 onward in array order.
            ps.setString(j++, moName);
            for (String pdName : pdNames) {
                ps.setString(j++, pdName);
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                retMap.put(rs.getString("name"), rs.getLong("id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retMap;
    }

    /**
     * Counts the non-sub virtual services of a load balancer under "total" and once per state
     * label. On any exception, including a null result from the query helper, it returns whatever
     * the map holds so far.
     */
    public Map<Object, Integer> getKempVSSummary(String lbMoName) {
        Map<Object, Integer> retMap = new HashMap<Object, Integer>();
        long moId = getKempLBMoIdFromCache(lbMoName);
        try {
            DataObject selDo = getKempVSDoForSummary(moId, KempLoadBalancerConstants.KEMPVS_DELETED, 1, true);
            if (!selDo.isEmpty()) {
                Iterator<Row> itr = selDo.getRows("MANAGEDOBJECT");
                // "total" counts every MANAGEDOBJECT row returned. Sub virtual services are
                // already excluded by the last argument of the query above.
                retMap.put("total", selDo.size("MANAGEDOBJECT"));
                while (itr.hasNext()) {
                    Row moRow = itr.next();
                    int state = moRow.getInt("STATE");
                    String stateMsg = AvailabilityReportConstants.DEVICE_STATE_MAP.get(state);
                    // The label comes from DEVICE_STATE_MAP. A state missing from that map counts
                    // under a null key, which HashMap permits.
                    if (retMap.get(stateMsg) == null) {
                        retMap.put(stateMsg, 1);
                    } else {
                        int count = retMap.get(stateMsg);
                        count = count + 1;
                        retMap.put(stateMsg, count);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retMap;
    }

    /**
     * Same counting as the virtual-service summary, but over real servers. Each real server is
     * counted through the MANAGEDOBJECT row it joins to.
     */
    public Map<String, Integer> getRSSummary(String lbMoName) {
        Map<String, Integer> retMap = new HashMap<>();
        try {
            long lbMoId = DeviceCacheHandler.getInstance().getDeviceMoID(lbMoName);
            DataObject selDo = geKempRSDO(lbMoId, KempLoadBalancerConstants.KEMPRS_DELETED, 1);
            if (!selDo.isEmpty()) {
                retMap.put("total", selDo.size("KempRSDetails"));
                Iterator<Row> itr = selDo.getRows("KempRSDetails");
                while (itr.hasNext()) {
                    Row rsRow = itr.next();
                    // Looks up the managed object row linked to this real-server row inside the
                    // same DataObject.
                    Row moRo = selDo.getRow("MANAGEDOBJECT", rsRow);
                    int state = moRo.getInt("STATE");
                    String stateMsg = AvailabilityReportConstants.DEVICE_STATE_MAP.get(state);
                    if (retMap.get(stateMsg) == null) {
                        retMap.put(stateMsg, 1);
                    } else {
                        int count = retMap.get(stateMsg);
                        count = count + 1;
                        retMap.put(stateMsg, count);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retMap;
    }

    /**
     * Builds the virtual-service query for one load balancer. MANAGEDOBJECT is joined to
     * KempVSDetails on MOID = VSMOID. When the query fails, the exception is printed and null is
     * returned, so callers must tolerate null.
     */
    private DataObject getKempVSDoForSummary(Long moId, int enabled, int qryConstants, boolean excludeSubVs) {
        DataObject selDo = null;
        try {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("MANAGEDOBJECT"));
            sq.addSelectColumn(new Column("KempVSDetails", "*"));
            sq.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
            sq.addJoin(new Join("MANAGEDOBJECT", "KempVSDetails", new String[]{"MOID"}, new String[]{"VSMOID"}, 2));
            // The ENABLED value and its comparison operator both come from the caller, so the same
            // helper can include or exclude one ENABLED value.
            Criteria criteria = (new Criteria(new Column("KempVSDetails", "LBMOID"), moId, 0)).and(new Criteria(new Column("KempVSDetails", "ENABLED"), enabled, qryConstants));
            if (excludeSubVs) {
                // A PARENTVSMOID of -1 marks a top-level virtual service. This keeps sub virtual
                // services out of the result.
                criteria = criteria.and(new Criteria(new Column("KempVSDetails", "PARENTVSMOID"), -1L, 0));
            }
            sq.setCriteria(criteria);
            selDo = DataAccess.get(sq);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selDo;
    }

    /**
     * Returns tree nodes for one level below moId. "LoadBalancer" yields its top-level virtual
     * services. "VirtualService" yields its sub virtual services and real servers.
     * "SubVirtualService" yields its real servers. Any other type yields an empty list. Every node
     * carries the same keys: a_attr title, icon, id as a string, text, type and children.
     */
    public List getKempTreeViewDetails(Long moId, String type) {
        List<Map<Object, Object>> retList = new ArrayList<Map<Object, Object>>();
        DataObject selDo = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            switch (type) {
                case "LoadBalancer":
                    selDo = getKempVSDoForSummary(moId, KempLoadBalancerConstants.KEMPVS_DELETED, 1, true);
                    if (!selDo.isEmpty()) {
                        Iterator<Row> itr = selDo.getRows("MANAGEDOBJECT");
                        while (itr.hasNext()) {
                            Row moRow = itr.next();
                            String displayName = moRow.getString("DISPLAYNAME");
                            Map<Object, Object> map = new HashMap<Object, Object>();
                            Map childMap = new HashMap<>();
                            childMap.put("title", displayName);
                            map.put("a_attr", childMap);
                            map.put("icon", "status" + moRow.getInt("STATUS"));
                            long id = moRow.getLong("MOID");
                            map.put("id", id + "");
                            map.put("text", displayName);
                            map.put("type", "VirtualService");
                            map.put("children", true);
                            retList.add(map);
                        }
                    }
                    break;
                case "VirtualService":
                    // The first half lists sub virtual services whose parent is moId. The second
                    // half lists real servers attached directly to moId. Both bind the same id,
                    // which is why it is set at positions 1 and 2.
                    String qry = "select mo.MOID,mo.STATUS,mo.DISPLAYNAME,mo.TYPE from ManagedObject mo "
                            + "inner join KempVSDetails vs on mo.MOID=vs.VSMOID where "
                            + "vs.PARENTVSMOID=? and vs.ENABLED!=2 "
                            + "union all  "
                            + "select mo.MOID,mo.STATUS,mo.DISPLAYNAME,mo.TYPE from ManagedObject mo "
                            + "inner join KempRSDetails rs on mo.MOID=rs.RSMOID where "
                            + "rs.VSMOID=? and rs.ENABLED!=2";
                    ps = ConnectionPool.getInstance().getPreparedStatement(qry);
                    ps.setLong(1, moId);
                    ps.setLong(2, moId);
                    rs = ps.executeQuery();
                    while (rs.next()) {
                        Map<Object, Object> map = new HashMap<Object, Object>();
                        long id = rs.getLong(1);
                        int status = rs.getInt(2);
                        String displayName = rs.getString(3);
                        String moType = rs.getString(4);
                        Map childMap = new HashMap<>();
                        childMap.put("title", displayName);
                        map.put("a_attr", childMap);
                        map.put("icon", "status" + status);
                        map.put("id", id + "");
                        map.put("text", displayName);
                        // The managed-object TYPE string decides whether the node can be expanded
                        // further.
                        if (moType.equals("Virtual Service")) {
                            map.put("children", true);
                            map.put("type", "SubVirtualService");
                        } else {
                            map.put("children", false);
                            map.put("type", "RealServer");
                        }
                        retList.add(map);
                    }
                    break;
                case "SubVirtualService":
                    SelectQueryImpl sq = new SelectQueryImpl(new Table("MANAGEDOBJECT"));
                    sq.addSelectColumn(new Column("KempRSDetails", "*"));
                    sq.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
                    sq.addJoin(new Join("MANAGEDOBJECT", "KempRSDetails", new String[]{"MOID"}, new String[]{"RSMOID"}, 2));
                    // Excludes real servers with ENABLED 2, the same value the raw query above
                    // filters with !=2.
                    sq.setCriteria((new Criteria(new Column("KempRSDetails", "VSMOID"), moId, 0)).and(new Criteria(new Column("KempRSDetails", "ENABLED"), 2, 1)));
                    selDo = DataAccess.get(sq);
                    if (!selDo.isEmpty()) {
                        Iterator<Row> itr = selDo.getRows("MANAGEDOBJECT");
                        while (itr.hasNext()) {
                            Row moRow = itr.next();
                            String displayName = moRow.getString("DISPLAYNAME");
                            Map<Object, Object> map = new HashMap<Object, Object>();
                            Map childMap = new HashMap<>();
                            childMap.put("title", displayName);
                            map.put("a_attr", childMap);
                            map.put("icon", "status" + moRow.getInt("STATUS"));
                            long id = moRow.getLong("MOID");
                            map.put("id", id + "");
                            map.put("text", displayName);
                            map.put("type", "RealServer");
                            map.put("children", false);
                            retList.add(map);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs for every branch. For the two query-object branches, rs and ps are still null
            // here.
            OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
        }
        return retList;

    }

    /**
     * True when moId appears as a load balancer, a virtual service or a real server in the Kemp
     * tables. False when no row matches or the query throws.
     */
    public boolean checkMoAvailableInKemp(long moId) {
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("KempVSDetails"));
            sq.addSelectColumn(new Column("KempVSDetails", "*"));
            sq.addSelectColumn(new Column("KempRSDetails", "*"));
            // The real-server join is on VSMOID, so the RSMOID condition can only match real
            // servers attached to a virtual service row.
            sq.addJoin(new Join("KempVSDetails", "KempRSDetails",
                    new String[]{"VSMOID"}, new String[]{"VSMOID"}, 1));
            sq.setCriteria((new Criteria(new Column("KempVSDetails", "LBMOID"), moId, 0))
                    .or(new Criteria(new Column("KempVSDetails", "VSMOID"), moId, 0))
                    .or(new Criteria(new Column("KempRSDetails", "RSMOID"), moId, 0)));
            DataObject selDo = DataAccess.get(sq);
            if (selDo.size("KempVSDetails") > 0 || selDo.size("KempRSDetails") > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Loads every virtual service of the load balancer except those with the deleted ENABLED
     * value, together with their managed objects and any real servers. Like the summary helper, it
     * returns null on failure.
     */
    private DataObject getKempVSDOForLb(Long lbMoId) {
        DataObject selDo = null;
        try {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("KempVSDetails"));
            sq.addSelectColumn(new Column("KempVSDetails", "*"));
            sq.addSelectColumn(new Column("KempRSDetails", "*"));
            sq.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
            sq.addJoin(new Join("KempVSDetails", "MANAGEDOBJECT", new String[]{"VSMOID"}, new String[]{"MOID"}, 2));
            sq.addJoin(new Join("KempVSDetails", "KempRSDetails", new String[]{"VSMOID"}, new String[]{"VSMOID"}, 1));
            sq.setCriteria((new Criteria(new Column("KempVSDetails", "ENABLED"), KempLoadBalancerConstants.KEMPVS_DELETED, 1))
                    .and(new Criteria(new Column("KempVSDetails", "LBMOID"), lbMoId, 0)));
            selDo = DataAccess.get(sq);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selDo;
    }

    /**
     * Dispatches on the exact lowercase type strings. Any other value, or a failure, gives an
     * empty list.
     */
    public List getKempChildList(String moName, String type) {
        try {
            switch (type) {
                case "virtualService":
                    return getKempVsList(moName);
                case "realServer":
                        List kempRsList = getKempRsList(moName);
                        return kempRsList;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Builds one entry per top-level virtual service, keyed by VSINDEX, with its real servers and
     * last polled traffic counters. It returns an empty list when nothing matches or on any
     * exception.
     */
    private List<Map<String, Object>> getKempVsList(String lbMoName) {
        try {
            Map<Integer, Map<String, Object>> vsMap = new HashMap<>();
            long moId = DeviceCacheHandler.getInstance().getDeviceMoID(lbMoName);
            DataObject dataObject = getKempVSDOForLb(moId);
            if (!dataObject.isEmpty()) {
                // Top-level virtual services only. Sub virtual services are reached below through
                // their parent's VSMOID.
                Iterator<Row> itr = dataObject.getRows("KempVSDetails", new Criteria(new Column("KempVSDetails", "PARENTVSMOID"), -1L, 0));
                while (itr.hasNext()) {
                    Row vsRow = itr.next();
                    Row moRow = dataObject.getRow("MANAGEDOBJECT", vsRow);
                    Map<String, Object> vsDetails = getKempVsDetails(vsRow);
                    vsDetails.put("moId", moRow.getLong("MOID"));
                    vsDetails.put("moName", moRow.getString("NAME"));
                    vsDetails.put("displayName", moRow.getString("DISPLAYNAME"));
                    vsDetails.put("status", moRow.getInt("STATUS"));
                    vsDetails.put("state", moRow.getInt("STATE"));
                    int subVsCount = 0;
                    // This map is the same for every virtual service but is fetched again on each
                    // pass of the loop.
                    Map<String, Integer> severityMap = getInstance().getSeverityMap("KempRealServer");
                    List<Map<String, Integer>> rsStatus = new ArrayList<Map<String, Integer>>();
                    Iterator<Row> subVsItr = dataObject.getRows("KempVSDetails", new Criteria(new Column("KempVSDetails", "PARENTVSMOID"), vsRow.getLong("VSMOID"), 0));
                    while (subVsItr.hasNext()) {
                        subVsCount = subVsCount + 1;
                        Row subVsRow = subVsItr.next();
                        // Real servers are collected from every sub virtual service, so rsCount
                        // for a parent counts the real servers of all its children.
                        Iterator<Row> rsRows = dataObject.getRows("KempRSDetails", subVsRow);
                        while (rsRows.hasNext()) {
                            Row rsRow = rsRows.next();
                            int rsState = rsRow.getInt("RSSTATE");
                            // The state is looked up as a string key, and the result is unboxed to
                            // int. A state missing from the map throws NullPointerException, which
                            // ends the method with an empty list.
                            int moStatus = severityMap.get(rsState + "");
                            Map<String, Integer> rsMap = new HashMap<>();
                            rsMap.put(rsRow.getString("RSIPADDRESS") + ":" + rsRow.getInt("RSPORT"), moStatus);
                            rsStatus.add(rsMap);
                        }
                    }
                    // Without sub virtual services the real servers hang directly off this virtual service
                    if (subVsCount == 0) {
                        Iterator<Row> rsRows = dataObject.getRows("KempRSDetails", vsRow);
                        while (rsRows.hasNext()) {
                            Row rsRow = rsRows.next();
                            int rsState = rsRow.getInt("RSSTATE");
                            int moStatus = severityMap.get(rsState + "");
                            Map<String, Integer> rsMap = new HashMap<>();
                            rsMap.put(rsRow.getString("RSIPADDRESS") + ":" + rsRow.getInt("RSPORT"), moStatus);
                            rsStatus.add(rsMap);
                        }
                    }
                    vsDetails.put("subVsCount", subVsCount);
                    vsDetails.put("rsCount", rsStatus.size());
                    vsDetails.put("realservers", rsStatus);
                    // Two virtual services with the same VSINDEX keep only the later one. The
                    // index is also how polled values are matched to entries below.
                    vsMap.put((Integer) vsDetails.get("vsIndex"), vsDetails);
                }
                // The names must match PolledData rows exactly, including the case of
                // "KempvSActiveConns". A name with no row gives a null id for its lookup below.
                Map<String, Long> pdMap = getPDDetails(lbMoName, new String[]{"KempVSTotalConns", "KempvSActiveConns",
                    "KempVSInBytes", "KempVSOutBytes"});
                Map<String, Object> lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempVSTotalConns"));

                setValueToMap(lastPolledValue, vsMap, "totalConnection");
                lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempvSActiveConns"));
                setValueToMap(lastPolledValue, vsMap, "activeConnection");
                lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempVSInBytes"));
                setValueToMap(lastPolledValue, vsMap, "inBytes");
                lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempVSOutBytes"));
                setValueToMap(lastPolledValue, vsMap, "outBytes");
                // The result follows HashMap value order, not VSINDEX order.
                return new ArrayList<>(vsMap.values());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Copies the raw virtual-service columns into a map. State and schedule also get display
     * strings from constant maps. A code missing from those maps gives a null string.
     */
    private Map<String, Object> getKempVsDetails(Row vsRow) {
        Map<String, Object> vsDetails = new HashMap<>();
        vsDetails.put("vsName", vsRow.getString("VSNAME"));
        vsDetails.put("vsIndex", vsRow.getInt("VSINDEX"));
        vsDetails.put("vsIpAddress", vsRow.getString("VSIPADDRESS"));
        vsDetails.put("vsPort", vsRow.getInt("VSPORT"));
        vsDetails.put("vsProtocol", vsRow.getString("VSPROTOCOL"));
        vsDetails.put("vsState", vsRow.getInt("VSSTATE"));
        vsDetails.put("vsStateStr", KempLoadBalancerConstants.VS_STATEMAP.get(vsRow.getInt("VSSTATE")));
        vsDetails.put("schedule", vsRow.getString("SCHEDULE"));
        vsDetails.put("scheduleStr", KempLoadBalancerConstants.VS_SCHEDULEMAP.get(vsRow.getString("SCHEDULE")));
        vsDetails.put("parentVsMoId", vsRow.getLong("PARENTVSMOID"));
        vsDetails.put("enabled", vsRow.getInt("ENABLED"));
        vsDetails.put("responseState", vsRow.getBoolean("RESPONSESTATE"));
        return vsDetails;
    }
}
