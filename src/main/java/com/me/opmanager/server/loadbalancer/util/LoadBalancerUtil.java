/*
 * Holds per-load-balancer caches for two kinds of child hierarchy: virtual services with real
 * servers, tracked by a numeric index, and virtual servers, pools, nodes and pool members, tracked
 * by instance and name strings. The single instance loads everything from the database in its
 * constructor, and only when isAllowedEdition holds; after that, callers keep the maps current
 * through the add, set and remove methods, and the alert toggles write their enabled flags back
 * through them. Except for the element state to severity table, every map is keyed first by the
 * load balancer's managed object name, and most getters return shallow copies. The remaining
 * methods build UI data from these caches and from fresh queries: tree nodes, child lists and
 * summaries, with per-instance counters read from the polled data cache and matched to children by
 * index or by name.
 */
package com.me.opmanager.server.loadbalancer.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.availability.AvailabilityReportConstants;
import com.adventnet.me.opmanager.server.util.CustomFieldsUtil;
import com.adventnet.me.opmanager.server.util.GraphInfoDBUtil;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.me.opmanager.wireless.api.MerakiAPIUtil;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.hardwaremonitoring.util.HardwareSensorUtil;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import com.me.opmanager.server.cache.PolledDataCache;
import com.me.opmanager.server.cache.PolledDataCacheHandler;
import com.me.opmanager.server.loadbalancer.F5LoadBalancerConstants;
import com.me.opmanager.server.loadbalancer.KempLoadBalancerConstants;
import com.me.opmanager.server.loadbalancer.topoobject.KempRSObject;
import com.me.opmanager.server.loadbalancer.topoobject.KempVSObject;
import com.me.opmanager.server.loadbalancer.topoobject.LBPMObject;
import com.me.opmanager.server.loadbalancer.topoobject.LBVSObject;
import com.me.opmanager.server.topo.CoreTopoUtil;
import com.me.opmanager.server.topo.UpdateTopoTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Keeps in-memory caches of load balancer devices, virtual servers, real servers, pools,
// nodes and pool members, keyed by the load balancer's managed object name.
// In-memory caches for the virtual servers, pool members, pools and nodes of each
// load balancer, and the methods that fill, read and remove entries from them.
public class LoadBalancerUtil {

	/**
	 * Element type name to a map from element state to severity, built by loadLBChildStateMapping.
	 * The inner keys are ELEMENTSTATE strings, so callers holding an int state look it up as state
	 * + "", for example 3 becomes "3".
	 */
	private Map<String, Map<String, Integer>> elementStateSeverityMap = new HashMap();
	/**
	 * Managed object name to MOID for every device that appears as LBMOID in KempVSDetails.
	 * isKempLB(String) is a key lookup; isKempLB(Long) scans the values.
	 */
	private Map<String, Long> allKempLBDevices = new HashMap<>();
	/**
	 * Per load balancer name: virtual service MOID to a flat attribute map with keys such as
	 * vsIndex, vsName, vsState, enabled, status and displayName. Entries from the database and
	 * entries built from KempVSObject use the same keys, so readers need not care which one
	 * produced an entry.
	 */
	private Map<String, Map<Long, Map<String, Object>>> allKempVS = new HashMap<>();
	/**
	 * Per load balancer name: vsIndex to virtual service MOID. Polled values come keyed by index,
	 * and getIndexName uses this map to turn an index back into a name. addKempVsToCache writes it
	 * together with allKempVS, and removeKempVsFromCache clears both.
	 */
	private Map<String, Map<Integer, Long>> allKempVSIndex = new HashMap<>();
	/**
	 * Per load balancer name: vsIndex values from rows fetched with ENABLED compared to
	 * KEMPVS_DELETED under comparison constant 0. It is a plain list, so repeated adds leave
	 * repeated values.
	 */
	private Map<String, ArrayList<Integer>> allKempDeletedVS = new HashMap<>();
	/**
	 * Per load balancer name: vsIndex values from rows whose ENABLED is compared to
	 * KEMPVS_DISABLED under constant 0. enableKempVsAlert adds to this list on disable and removes
	 * from it on enable.
	 */
	private Map<String, ArrayList<Integer>> allKempUnmanagedVS = new HashMap<>();
	/**
	 * Per load balancer name: real server MOID to an attribute map with keys such as rsIndex,
	 * rsIpAddress, rsPort, weight, enabled and displayName, filled by loadAllKempRS and
	 * addRSToCache.
	 */
	private Map<String, Map<Long, Map<String, Object>>> allKempRS = new HashMap<>();
	/**
	 * Per load balancer name: rsIndex to real server MOID, kept in step with allKempRS by
	 * addKempRsToCache and read by getIndexName.
	 */
	private Map<String, Map<Integer, Long>> allKempRSIndex = new HashMap<>();
	/**
	 * Per load balancer name: rsIndex values from rows compared to KEMPRS_DELETED under constant
	 * 0; repeated values are possible.
	 */
	private Map<String, ArrayList<Integer>> allKempDeletedRS = new HashMap<>();
	/**
	 * Per load balancer name: rsIndex values from rows compared to KEMPRS_DISABLED under constant
	 * 0; enableKempRsAlert adds to it on disable and removes from it on enable.
	 */
	private Map<String, ArrayList<Integer>> allKempUnmanagedRS = new HashMap<>();

	/**
	 * Managed object name to MOID for every device that appears as LBMOID in
	 * LBVirtualServerDetails.
	 */
	private Map<String, Long> allLBDevices = new HashMap<>();

	/**
	 * Per load balancer name: POOLID, not a managed object id, to the pool's attribute map.
	 */
	private Map<String, Map<Long, Map<String, Object>>> allPool = new HashMap<>();
	/**
	 * Per load balancer name: POOLINSTANCE string to POOLID. removePoolFromCache clears this entry
	 * along with allPool, using the instance stored in the removed pool map.
	 */
	private Map<String, Map<String, Long>> allPoolInstanceAndId = new HashMap<>();
	/**
	 * Per load balancer name: POOLNAME to POOLID, cleared together with allPool by
	 * removePoolFromCache.
	 */
	private Map<String, Map<String, Long>> allPoolNameAndId = new HashMap<>();

	/**
	 * Per load balancer name: NODEID to the node's attribute map; setPMObjToCache reads the node's
	 * name and IP address from here.
	 */
	private Map<String, Map<Long, Map<String, Object>>> allNode = new HashMap<>();
	/**
	 * Per load balancer name: NODEINSTANCE to NODEID, cleared with allNode by removeNodeFromCache.
	 */
	private Map<String, Map<String, Long>> allNodeInstanceAndId = new HashMap<>();
	/**
	 * Per load balancer name: NODENAME to NODEID, cleared with allNode by removeNodeFromCache.
	 */
	private Map<String, Map<String, Long>> allNodeNameAndId = new HashMap<>();

	/**
	 * Per load balancer name: virtual server MOID to its attribute map, including vsInstance,
	 * vsName, defaultPool and enabled.
	 */
	private Map<String, Map<Long, Map<String, Object>>> allVS = new HashMap<>();
	/**
	 * Per load balancer name: VSINSTANCE to virtual server MOID, written by the loader, by
	 * setVsObjToCache and by addVSToCache.
	 */
	private Map<String, Map<String, Long>> allVSInstanceAndId = new HashMap<>();
	/**
	 * Per load balancer name: VSNAME to virtual server MOID. getLBVSList and getLBVSSummary match
	 * polled values by vsName, not by instance.
	 */
	private Map<String, Map<String, Long>> allVSNameAndId = new HashMap<>();
	/**
	 * Per load balancer name: instance strings of virtual servers whose ENABLED equals VS_DISABLED
	 * at load time, plus those disabled later through enableLBVSAlert.
	 */
	private Map<String, ArrayList<String>> allAlarmSuppressedVS = new HashMap<>();

	/**
	 * Per load balancer name: pool member MOID to an attribute map that carries the member's
	 * poolId, poolName, nodeId and nodeName along with its own fields.
	 */
	private Map<String, Map<Long, Map<String, Object>>> allPoolMember = new HashMap<>();
	/**
	 * Per load balancer name: PMINSTANCE to pool member MOID; addPoolMemberToCache updates this
	 * map but not the display name map.
	 */
	private Map<String, Map<String, Long>> allPMInstanceAndId = new HashMap<>();
	/**
	 * Per load balancer name: display name to pool member MOID; a second member with the same
	 * display name under one load balancer replaces the first.
	 */
	private Map<String, Map<String, Long>> allPMDisplayNameAndId = new HashMap<>();
	/**
	 * Per load balancer name: instance strings of pool members whose ENABLED was 0 at load time,
	 * plus those disabled later through enablePoolMemberAlert.
	 */
	private Map<String, ArrayList<String>> allAlarmSuppressedPM = new HashMap<>();

	/**
	 * Set once by getInstance and never cleared; every caller shares this object and all its maps.
	 */
	private static LoadBalancerUtil util = null;

	/**
	 * Lazy creation under the class lock, so two threads calling first cannot build two instances.
	 * The first caller pays for every database load in the constructor, and later calls return the
	 * same object even when the edition check left the caches empty.
	 */
	public static synchronized LoadBalancerUtil getInstance() {
		if (util == null) {
			util = new LoadBalancerUtil();
		}
		return util;
	}

	/**
	 * The state mapping loads first, then the index-based family, then the string-based family.
	 * Each loader catches its own exceptions, so a failure in one still lets the following ones
	 * run. In editions rejected by isAllowedEdition nothing is loaded, though getSeverityMap can
	 * still fill the state mapping later on demand.
	 */
	private LoadBalancerUtil() {
		if (isAllowedEdition()) {
			loadLBChildStateMapping();
			loadAllKempLB();
			loadAllLBDetails();
		}
	}

	/**
	 * Joins OPMElementType to ElementStateSeverity on ID = ELEMENTTYPEID and groups the severity
	 * rows under each element type's ELEMENTTYPE name. Each type gets a fresh inner map, so a
	 * repeated type name replaces the earlier one. A failure is logged and leaves whatever was put
	 * in before it.
	 */
	private void loadLBChildStateMapping() {
		try {
			SelectQueryImpl sq = new SelectQueryImpl(new Table("OPMElementType"));
			sq.addSelectColumn(new Column("OPMElementType", "*"));
			sq.addSelectColumn(new Column("ElementStateSeverity", "*"));
			sq.addJoin(new Join("OPMElementType", "ElementStateSeverity", new String[]{"ID"}, new String[]{"ELEMENTTYPEID"}, 2));
			DataObject dObj = DataAccess.get(sq);
			if (!dObj.isEmpty()) {
				Iterator<Row> itr = dObj.getRows("OPMElementType");
				while (itr.hasNext()) {
					Row eleRow = itr.next();
					Map<String, Integer> sevMap = new HashMap<>();
					String eleType = eleRow.getString("ELEMENTTYPE");
					// Passing the parent row returns only the severity rows joined to that element
					// type, not every severity row in the result.
					Iterator<Row> sevItr = dObj.getRows("ElementStateSeverity", eleRow);
					while (sevItr.hasNext()) {
						Row sevRow = sevItr.next();
						// A state repeated for one type keeps the last severity read.
						sevMap.put(sevRow.getString("ELEMENTSTATE"), sevRow.getInt("SEVERITY"));
					}
					elementStateSeverityMap.put(eleType, sevMap);
				}
			}
		} catch (Exception e) {
			OpManagerLogger.LBERR.log("LoadBalancerUtil.loadLBChildStateMapping:: Exception while loading element state mapping: " + e.getMessage(), 1);
			e.printStackTrace();
		}
	}

	/**
	 * Works in two phases: first it records every device that owns at least one KempVSDetails row,
	 * then, if any exists and the server role is not 1, it fills the child caches. Under role 1
	 * only allKempLBDevices is filled, which removeKempLBFromCache mirrors by skipping the child
	 * maps under the same role.
	 */
	private void loadAllKempLB() {

		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			boolean lbAvailable = false;
			// DISTINCT collapses one row per virtual service into one row per load balancer.
			String qry = "select distinct mo.moid,mo.name from ManagedObject mo inner join KempVSDetails vs on mo.moid=vs.lbmoid";
			ps = ConnectionPool.getInstance().getPreparedStatement(qry);
			rs = ps.executeQuery();
			while (rs.next()) {
				OpManagerLogger.LBOUT.log("LoadBalancerUtil.loadAllKempLB:: Kemp Load balancer exists", 1);
				// Column 2 is the name and column 1 the MOID, in the order of the select list.
				allKempLBDevices.put(rs.getString(2), rs.getLong(1));
				lbAvailable = true;
			}
			// The six loaders read separate queries and fill separate maps, so none of them
			// depends on another having run.
			if (lbAvailable && NmsUtil.getServerRole() != 1) {
				loadAllKempVS();
				loadAllKempRS();
				loadKempDeletedVSIndex();
				loadKempUnmanagedVSIndex();
				loadKempDeletedRSIndex();
				loadKempUnmanagedRSIndex();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs whether or not the query failed, so the statement and result set are handed
			// back on both paths.
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}
	}

	/**
	 * Same two-phase shape as loadAllKempLB, driven by LBVirtualServerDetails. The four child
	 * loaders each run their own query; the pool member loader reads pool and node data from its
	 * join, not from the pool and node caches.
	 */
	private void loadAllLBDetails() {

		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			boolean lbAvailable = false;

			String qry = "select distinct mo.moid,mo.name from ManagedObject mo inner join LBVirtualServerDetails vs on mo.moid=vs.lbmoid";
			ps = ConnectionPool.getInstance().getPreparedStatement(qry);
			rs = ps.executeQuery();
			while (rs.next()) {
				OpManagerLogger.LBOUT.log("LoadBalancerUtil.loadAllLBDetails:: Load balancer exists", 1);
				allLBDevices.put(rs.getString(2), rs.getLong(1));
				lbAvailable = true;
			}
			if (lbAvailable && NmsUtil.getServerRole() != 1) {
				loadAllPool();
				loadAllNode();
				loadAllVirtualServer();
				loadAllPoolMember();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}
	}

	/**
	 * Returns KempVSDetails rows joined to their MANAGEDOBJECT row on VSMOID = MOID, filtered by
	 * ENABLED compared to enabled under the comparison constant qryConstants. The loaders call it
	 * with constant 1 for the main cache and 0 for the deleted and unmanaged index lists, which
	 * gives complementary row sets for the same value. Returns null when the query throws.
	 */
	private DataObject getAllKempVSDO(int enabled, int qryConstants) {
		DataObject selDo = null;
		try {
			SelectQueryImpl sq = new SelectQueryImpl(new Table("KempVSDetails"));
			sq.addSelectColumn(new Column("KempVSDetails", "*"));
			sq.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
			sq.addJoin(new Join("KempVSDetails", "MANAGEDOBJECT", new String[]{"VSMOID"}, new String[]{"MOID"}, 2));
			sq.setCriteria(new Criteria(new Column("KempVSDetails", "ENABLED"), (Object) enabled, qryConstants));
			selDo = DataAccess.get(sq);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return selDo;
	}

	/**
	 * Fills allKempVS and allKempVSIndex from every row fetched by getAllKempVSDO(KEMPVS_DELETED,
	 * 1). The load balancer name comes from the device cache by LBMOID, so the outer keys match
	 * the names other callers pass in. State and schedule codes go through constant maps; a code
	 * missing from them is stored with a null text.
	 */
	private void loadAllKempVS() {
		try {

			DataObject selDo = getAllKempVSDO(KempLoadBalancerConstants.KEMPVS_DELETED, 1);
			if (!selDo.isEmpty()) {
				int count = 0;
				Iterator<Row> itr = selDo.getRows("KempVSDetails");
				while (itr.hasNext()) {
					Row vsRow = itr.next();
					Row moRow = selDo.getRow("MANAGEDOBJECT", vsRow);
					String vsMoName = moRow.getString("NAME");
					Map<String, Object> vsMap = new HashMap<>();

					long lbMoId = vsRow.getLong("LBMOID");
					// The name, not the MOID, keys every map, so it must match the name callers
					// later use for lookups.
					String lbName = DeviceCacheHandler.getInstance().getDevice(lbMoId).getName();
					long vsMoId = vsRow.getLong("VSMOID");
					int vsIndex = vsRow.getInt("VSINDEX");
					vsMap.put("vsMoId", vsMoId);
					vsMap.put("lbMoId", lbMoId);
					vsMap.put("vsIndex", vsIndex);
					vsMap.put("vsName", vsRow.getString("VSNAME"));
					vsMap.put("vsIpAddress", vsRow.getString("VSIPADDRESS"));
					vsMap.put("vsPort", vsRow.getInt("VSPORT"));
					vsMap.put("vsProtocol", vsRow.getString("VSPROTOCOL"));
					vsMap.put("vsState", vsRow.getInt("VSSTATE"));
					vsMap.put("vsStateStr", KempLoadBalancerConstants.VS_STATEMAP.get(vsRow.getInt("VSSTATE")));
					vsMap.put("schedule", vsRow.getString("SCHEDULE"));
					vsMap.put("scheduleStr", KempLoadBalancerConstants.VS_SCHEDULEMAP.get(vsRow.getString("SCHEDULE")));
					vsMap.put("parentVsMoId", vsRow.getLong("PARENTVSMOID"));
					vsMap.put("enabled", vsRow.getInt("ENABLED"));
					vsMap.put("responseState", vsRow.getBoolean("RESPONSESTATE"));
					vsMap.put("name", vsMoName);
					vsMap.put("status", moRow.getInt("STATUS"));
					vsMap.put("displayName", moRow.getString("DISPLAYNAME"));
					vsMap.put("state", moRow.getInt("STATE"));
					// Get-or-create of the inner map; a second row for the same MOID replaces the
					// first.
					if (allKempVS.get(lbName) == null) {
						Map<Long, Map<String, Object>> moMap = new HashMap<>();
						moMap.put(vsMoId, vsMap);
						allKempVS.put(lbName, moMap);
					} else {
						Map<Long, Map<String, Object>> moMap = allKempVS.get(lbName);
						moMap.put(vsMoId, vsMap);
					}
					// A later row with the same vsIndex replaces the earlier index mapping, so the
					// index map holds one MOID per index.
					if (allKempVSIndex.get(lbName) == null) {
						Map<Integer, Long> vsIndexMap = new HashMap<>();
						vsIndexMap.put(vsIndex, vsMoId);
						allKempVSIndex.put(lbName, vsIndexMap);
					} else {
						Map<Integer, Long> vsIndexMap = allKempVSIndex.get(lbName);
						vsIndexMap.put(vsIndex, vsMoId);
					}
					count++;
				}
				// The count is only logged; a row that throws ends the loop and leaves later rows
				// unloaded.
				OpManagerLogger.LBOUT.log("LoadBalancerUtil.loadAllKempVS:: total vs count:: " + count, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flattens a KempVSObject into the same keys that loadAllKempVS uses, so cached entries look
	 * the same whatever their source, then stores it through the map-based overload. Like that
	 * overload, it holds the lock of the shared instance while it runs.
	 */
	public synchronized void addKempVsToCache(String lbMoName, KempVSObject vsObject) {
		Map<String, Object> vsMap = new HashMap<>();
		vsMap.put("vsMoId", vsObject.getVsMoId());
		vsMap.put("lbMoId", vsObject.getLbMoId());
		vsMap.put("vsIndex", vsObject.getVsIndex());
		vsMap.put("vsName", vsObject.getVsName());
		vsMap.put("vsIpAddress", vsObject.getVsIpAddress());
		vsMap.put("vsPort", vsObject.getVsPort());
		vsMap.put("vsProtocol", vsObject.getVsProtocol());
		vsMap.put("vsState", vsObject.getVsState());
		vsMap.put("vsStateStr", KempLoadBalancerConstants.VS_STATEMAP.get(vsObject.getVsState()));
		vsMap.put("schedule", vsObject.getSchedule());
		vsMap.put("scheduleStr", KempLoadBalancerConstants.VS_SCHEDULEMAP.get(vsObject.getSchedule()));
		vsMap.put("parentVsMoId", vsObject.getParentVsMoId());
		vsMap.put("enabled", vsObject.getEnabled());
		vsMap.put("responseState", vsObject.getResponseState());
		vsMap.put("name", vsObject.getName());
		vsMap.put("status", vsObject.getStatus());
		vsMap.put("displayName", vsObject.getDisplayName());
		vsMap.put("state", vsObject.getState());

		addKempVsToCache(lbMoName, vsObject.getVsMoId(), vsMap);
	}

	/**
	 * Stores or replaces the entry for vsMoId and then records vsIndex to vsMoId. vsMap must hold
	 * an Integer under "vsIndex": a missing value cannot be unboxed for addKempVsIndexToCache and
	 * throws NullPointerException after the entry itself is already stored.
	 */
	public synchronized void addKempVsToCache(String lbMoName, Long vsMoId, Map<String, Object> vsMap) {
		if (allKempVS.get(lbMoName) == null) {
			Map<Long, Map<String, Object>> moMap = new HashMap<>();
			moMap.put(vsMoId, vsMap);
			allKempVS.put(lbMoName, moMap);
		} else {
			Map<Long, Map<String, Object>> moMap = allKempVS.get(lbMoName);
			moMap.put(vsMoId, vsMap);
		}
		addKempVsIndexToCache(lbMoName, (Integer) vsMap.get("vsIndex"), vsMoId);
	}

	/**
	 * Returns a shallow copy: adding or removing keys in the result leaves the cache alone, but
	 * the per-service attribute maps inside it are the cached ones. Returns null for an unknown
	 * load balancer.
	 */
	public Map<Long, Map<String, Object>> getKempVSFromCache(String lbMoName) {
		return allKempVS.get(lbMoName) != null ? new HashMap<>(allKempVS.get(lbMoName)) : null;
	}

	/**
	 * Copies one service's attribute map, so edits to the result do not reach the cache;
	 * enableKempVsAlert therefore writes its copy back with addKempVsToCache. Returns null when
	 * either the load balancer or the MOID is unknown.
	 */
	public Map<String, Object> getKempVSFromCache(String lbMoName, long vsMoId) {
		Map<String, Object> vsDetails = allKempVS.get(lbMoName) != null ? allKempVS.get(lbMoName).get(vsMoId) : null;
		return vsDetails != null ? new HashMap<>(vsDetails) : null;
	}

	/**
	 * Reads vsIndex from the entry before removing it, because the index mapping and the unmanaged
	 * list can only be cleaned with that index. The deleted-index list is left as it is. Returns
	 * true only when an entry for the MOID existed.
	 */
	public boolean removeKempVsFromCache(String lbMoName, Long vsMoId) {
		if (allKempVS.get(lbMoName) != null) {
			Map<Long, Map<String, Object>> moMap = allKempVS.get(lbMoName);
			if (moMap.get(vsMoId) != null) {
				Map<String, Object> vsDetails = moMap.get(vsMoId);
				Integer vsIndex = (Integer) vsDetails.get("vsIndex");
				removeKempVsIndexFromCache(lbMoName, vsIndex);
				// The parameter is Integer, so List.remove(Object) drops the first equal value
				// rather than an element at that position.
				removeKempVsIndexFromUnmanagedCache(lbMoName, vsIndex);
			}
			return moMap.remove(vsMoId) != null;
		}
		return false;
	}

	/**
	 * Get-or-create of the per-load-balancer index map; an existing index is remapped to the new
	 * MOID.
	 */
	private void addKempVsIndexToCache(String lbMoName, int vsIndex, long vsMoId) {
		if (allKempVSIndex.get(lbMoName) == null) {
			Map<Integer, Long> vsMap = new HashMap<>();
			vsMap.put(vsIndex, vsMoId);
			allKempVSIndex.put(lbMoName, vsMap);
		} else {
			Map<Integer, Long> vsMap = allKempVSIndex.get(lbMoName);
			vsMap.put(vsIndex, vsMoId);
		}
	}

	/**
	 * Shallow copy of index to MOID, or null for an unknown load balancer.
	 */
	public Map<Integer, Long> getKempVsIndexFromCache(String lbMoName) {
		return allKempVSIndex.get(lbMoName) != null ? new HashMap<>(allKempVSIndex.get(lbMoName)) : null;
	}

	/**
	 * Returns whether a mapping for the index existed; the MOID entry in allKempVS is left
	 * untouched.
	 */
	private boolean removeKempVsIndexFromCache(String lbMoName, Integer vsIndex) {
		if (allKempVSIndex.get(lbMoName) != null) {
			Map<Integer, Long> vsMap = allKempVSIndex.get(lbMoName);
			return vsMap.remove(vsIndex) != null;
		}
		return false;
	}

	/**
	 * Appends the index of every row compared to KEMPVS_DELETED under constant 0. Each row
	 * appends, so two rows with the same index leave the value twice.
	 */
	private void loadKempDeletedVSIndex() {
		try {
			DataObject selDo = getAllKempVSDO(KempLoadBalancerConstants.KEMPVS_DELETED, 0);

			if (!selDo.isEmpty()) {
				Iterator<Row> itr = selDo.getRows("KempVSDetails");
				while (itr.hasNext()) {
					Row vsRow = itr.next();
					long lbMoId = vsRow.getLong("LBMOID");
					String lbName = DeviceCacheHandler.getInstance().getDevice(lbMoId).getName();
					int vsIndex = vsRow.getInt("VSINDEX");
					if (allKempDeletedVS.get(lbName) == null) {
						ArrayList<Integer> list = new ArrayList<>();
						list.add(vsIndex);
						allKempDeletedVS.put(lbName, list);
					} else {
						List<Integer> list = allKempDeletedVS.get(lbName);
						list.add(vsIndex);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends without checking for duplicates: adding index 4 twice leaves [4, 4], and one call to
	 * removeKempVsIndexFromDeletedCache leaves [4].
	 */
	public void addKempVsIndexToDeletedCache(String lbMoName, int index) {
		if (allKempDeletedVS.get(lbMoName) == null) {
			ArrayList<Integer> list = new ArrayList<>();
			list.add(index);
			allKempDeletedVS.put(lbMoName, list);
		} else {
			List<Integer> list = allKempDeletedVS.get(lbMoName);
			list.add(index);
		}
	}

	/**
	 * Copy of the list, or null for an unknown load balancer.
	 */
	public ArrayList<Integer> getKempVsIndexFromDeletedCache(String lbMoName) {
		try {
			return allKempDeletedVS.get(lbMoName) != null ? new ArrayList<>(allKempDeletedVS.get(lbMoName)) : null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Integer argument, so List.remove(Object) drops the first equal value and returns true only
	 * when one was found; callers passing an int are autoboxed to the same call.
	 */
	public boolean removeKempVsIndexFromDeletedCache(String lbMoName, Integer index) {
		if (allKempDeletedVS.get(lbMoName) != null) {
			List<Integer> list = allKempDeletedVS.get(lbMoName);
			return list.remove(index);
		}
		return false;
	}

	/**
	 * Same shape as loadKempDeletedVSIndex, with KEMPVS_DISABLED as the compared value.
	 */
	private void loadKempUnmanagedVSIndex() {
		try {
			DataObject selDo = getAllKempVSDO(KempLoadBalancerConstants.KEMPVS_DISABLED, 0);

			if (!selDo.isEmpty()) {
				Iterator<Row> itr = selDo.getRows("KempVSDetails");
				while (itr.hasNext()) {
					Row vsRow = itr.next();
					long lbMoId = vsRow.getLong("LBMOID");
					String lbName = DeviceCacheHandler.getInstance().getDevice(lbMoId).getName();
					int vsIndex = vsRow.getInt("VSINDEX");
					if (allKempUnmanagedVS.get(lbName) == null) {
						ArrayList<Integer> list = new ArrayList<>();
						list.add(vsIndex);
						allKempUnmanagedVS.put(lbName, list);
					} else {
						List<Integer> list = allKempUnmanagedVS.get(lbName);
						list.add(vsIndex);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends without a duplicate check; enableKempVsAlert calls this on every disable.
	 */
	public void addKempVsIndexToUnmanagedCache(String lbMoName, int index) {
		if (allKempUnmanagedVS.get(lbMoName) == null) {
			ArrayList<Integer> list = new ArrayList<>();
			list.add(index);
			allKempUnmanagedVS.put(lbMoName, list);
		} else {
			List<Integer> list = allKempUnmanagedVS.get(lbMoName);
			list.add(index);
		}
	}

	/**
	 * Copy of the unmanaged index list, or null for an unknown load balancer.
	 */
	public ArrayList<Integer> getKempUnmanagedVsIndexFromCache(String lbMoName) {
		return allKempUnmanagedVS.get(lbMoName) != null ? new ArrayList<>(allKempUnmanagedVS.get(lbMoName)) : null;
	}

	/**
	 * Removes one occurrence; if an index was added twice, one call leaves the other in place.
	 */
	public boolean removeKempVsIndexFromUnmanagedCache(String lbMoName, Integer index) {
		if (allKempUnmanagedVS.get(lbMoName) != null) {
			List<Integer> list = allKempUnmanagedVS.get(lbMoName);
			return list.remove(index);
		}
		return false;
	}

	/**
	 * Registers the device only; its children are not loaded here and have to be added through
	 * addKempVsToCache and addRSToCache.
	 */
	public void addKempLBCache(String moName, Long moId) {
		allKempLBDevices.put(moName, moId);
	}

	public Long getKempLBMoIdFromCache(String moName) {
		return allKempLBDevices.get(moName);
	}

	/**
	 * Key lookup by managed object name.
	 */
	public boolean isKempLB(String moName) {
		return allKempLBDevices.containsKey(moName);
	}

	/**
	 * Looks up by MOID through containsValue, which walks every entry.
	 */
	public boolean isKempLB(Long moId) {
		return allKempLBDevices.containsValue(moId);
	}

	public boolean isLBDevice(String moName) {
		return allLBDevices.containsKey(moName);
	}

	/**
	 * Walks every value, like isKempLB(Long).
	 */
	public boolean isLBDevice(Long moId) {
		return allLBDevices.containsValue(moId);
	}

	public void addLBCache(String moName, Long moId) {
		allLBDevices.put(moName, moId);
	}

	/**
	 * Returns null for a name that was never added or loaded.
	 */
	public Long getLBMoIdFromCache(String moName) {
		return allLBDevices.get(moName);
	}

	/**
	 * The device entry is always dropped; the child maps are cleared only when the server role is
	 * not 1, the same condition under which loadAllKempLB fills them.
	 */
	public void removeKempLBFromCache(String moName) {
		allKempLBDevices.remove(moName);
		if (NmsUtil.getServerRole() != 1) {
			allKempVS.remove(moName);
			allKempVSIndex.remove(moName);
			allKempUnmanagedVS.remove(moName);
			allKempDeletedVS.remove(moName);
			allKempRS.remove(moName);
			allKempRSIndex.remove(moName);
			allKempUnmanagedRS.remove(moName);
			allKempDeletedRS.remove(moName);
		}
	}

	
	/**
	 * Drops the device and, unless the server role is 1, every child map of the string-based
	 * family for that name, so later lookups for it return null.
	 */
	public void removeLBFromCache(String lbName)
	{
		allLBDevices.remove(lbName);
		if(NmsUtil.getServerRole() != 1)
		{
			allVS.remove(lbName);
			allVSInstanceAndId.remove(lbName);
			allVSNameAndId.remove(lbName);
			allAlarmSuppressedVS.remove(lbName);
			
			allPool.remove(lbName);
			allPoolInstanceAndId.remove(lbName);
			allPoolNameAndId.remove(lbName);
			
			allNode.remove(lbName);
			allNodeInstanceAndId.remove(lbName);
			allNodeNameAndId.remove(lbName);
			
			allPoolMember.remove(lbName);
			allPMInstanceAndId.remove(lbName);
			allPMDisplayNameAndId.remove(lbName);
			allAlarmSuppressedPM.remove(lbName);
		}
	}
	
	/**
	 * Reloads the whole mapping when it is empty, for example when the constructor skipped loading
	 * or the load failed. Returns null for an element type that has no rows.
	 */
	public Map<String, Integer> getSeverityMap(String element)
	{
		if(this.elementStateSeverityMap.isEmpty())
		{
			loadLBChildStateMapping();
		}
		return this.elementStateSeverityMap.get(element);
	}

	/**
	 * Builds an unsaved DataObject with one KempSubVSMapping row per entry: the key becomes VSMOID
	 * and the value PARENTVSMOID. An empty map gives an empty DataObject, and a failure while
	 * adding rows returns what was built so far.
	 */
	public DataObject getKempVSParentMappingDO(Map<Long, Long> subVSmap)
	{
		DataObject dataObject = null;
		try
		{
			dataObject = DataAccess.constructDataObject();
			for (Map.Entry<Long, Long> ele : subVSmap.entrySet())
			{
				Row row = new Row("KempSubVSMapping");
				row.set("VSMOID", ele.getKey()); //No i18n
				row.set("PARENTVSMOID", ele.getValue()); //No i18n
				dataObject.addRow(row);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dataObject;
	}

	/**
	 * Writes only when there is at least one row, so an empty map issues no insert. Failures are
	 * printed, not thrown to the caller.
	 */
	public void addKempVSParentMapping(Map<Long, Long> subVSmap)
	{
		try
		{
			DataObject dataObject = getKempVSParentMappingDO(subVSmap);
			if (dataObject != null && !dataObject.isEmpty())
			{
				DataAccess.add(dataObject);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same write for a DataObject that was built earlier, for example by getKempVSParentMappingDO;
	 * null or empty input is ignored.
	 */
	public void addKempVSParentMapping(DataObject dataObject)
	{
		try
		{
			if (dataObject != null && !dataObject.isEmpty())
			{
				DataAccess.add(dataObject);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns KempRSDetails rows joined to their virtual service row on VSMOID and to their
	 * MANAGEDOBJECT row on RSMOID = MOID. A null lbMoId covers every load balancer; otherwise the
	 * virtual service's LBMOID must equal it. ENABLED is compared to kempRsStatus under
	 * criteriaChecker: the main cache and the lists use 1, the deleted and unmanaged lists use 0.
	 * Returns null when the query throws.
	 */
	private DataObject geKempRSDO(Long lbMoId, int kempRsStatus, int criteriaChecker)
	{
		DataObject selDo = null;
		try
		{
			SelectQueryImpl sq = new SelectQueryImpl(new Table("KempRSDetails"));
			sq.addSelectColumn(new Column("KempRSDetails", "*"));
			sq.addSelectColumn(new Column("KempVSDetails", "*"));
			sq.addSelectColumn(new Column("MANAGEDOBJECT", "*"));

			sq.addJoin(new Join("KempRSDetails", "KempVSDetails", new String[]
			{ "VSMOID" }, new String[]
			{ "VSMOID" }, 2));
			sq.addJoin(new Join("KempRSDetails", "MANAGEDOBJECT", new String[]
			{ "RSMOID" }, new String[]
			{ "MOID" }, 2));

			if (lbMoId == null)
			{
				sq.setCriteria(new Criteria(new Column("KempRSDetails", "ENABLED"), kempRsStatus, criteriaChecker));
			}
			else
			{
				sq.setCriteria(new Criteria(new Column("KempVSDetails", "LBMOID"), lbMoId, 0).and(new Criteria(new Column("KempRSDetails", "ENABLED"), kempRsStatus, criteriaChecker)));
			}
			selDo = DataAccess.get(sq);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return selDo;
	}

	/**
	 * Loads every real server across all load balancers into allKempRS and allKempRSIndex. Each
	 * row reaches its load balancer through the joined virtual service row's LBMOID, and that MOID
	 * becomes a name through the device cache.
	 */
	private void loadAllKempRS()
	{
		try
		{
			DataObject dataObject = geKempRSDO(null, KempLoadBalancerConstants.KEMPRS_DELETED, 1);

			if (!dataObject.isEmpty())
			{
				Iterator<Row> itr = dataObject.getRows("KempRSDetails");
				while (itr.hasNext())
				{
					Row rsRow = itr.next();
					Row vsRow = dataObject.getRow("KempVSDetails", rsRow);
					Row moRow = dataObject.getRow("MANAGEDOBJECT", rsRow);

					Map<String, Object> rsMap = new HashMap();
					long rsMoId = rsRow.getLong("RSMOID");
					int rsIndex = rsRow.getInt("RSINDEX");

					rsMap.put("rsMoId", rsMoId); //No i18n
					rsMap.put("vsMoId", rsRow.getLong("VSMOID")); //No i18n
					rsMap.put("rsIndex", rsIndex); //No i18n
					rsMap.put("rsIpAddress", rsRow.getString("RSIPADDRESS")); //No i18n
					rsMap.put("rsPort", rsRow.getInt("RSPORT")); //No i18n
					rsMap.put("rsState", rsRow.getInt("RSSTATE")); //No i18n
					rsMap.put("rsStateStr", KempLoadBalancerConstants.RS_STATEMAP.get(rsRow.getInt("RSSTATE"))); //No i18n
					rsMap.put("weight", rsRow.getInt("WEIGHT")); //No i18n
					rsMap.put("enabled", rsRow.getInt("ENABLED")); //No i18n
					rsMap.put("responseState", rsRow.getBoolean("RESPONSESTATE")); //No i18n
					rsMap.put("status", moRow.getInt("STATUS")); //No i18n
					rsMap.put("state", moRow.getInt("STATE")); //No i18n
					rsMap.put("name", moRow.getString("NAME")); //No i18n
					rsMap.put("displayName", moRow.getString("DISPLAYNAME")); //No i18n

					long lbMoId = vsRow.getLong("LBMOID");
					String lbMoName = DeviceCacheHandler.getInstance().getDevice(lbMoId).getName();

					// Goes through addKempRsToCache so the index map is filled in the same step.
					addKempRsToCache(lbMoName, rsMoId, rsMap);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Get-or-create of the inner map followed by the rsIndex mapping. rsMap must hold an Integer
	 * under "rsIndex"; a missing one fails when it is unboxed, after the entry is stored.
	 */
	public void addKempRsToCache(String lbMoName, Long rsMoId, Map<String, Object> rsMap)
	{
		if (allKempRS.get(lbMoName) == null)
		{
			Map<Long, Map<String, Object>> moMap = new HashMap();
			moMap.put(rsMoId, rsMap);
			allKempRS.put(lbMoName, moMap);
		}
		else
		{
			Map<Long, Map<String, Object>> moMap = allKempRS.get(lbMoName);
			moMap.put(rsMoId, rsMap);
		}
		addKempRsIndexToCache(lbMoName, (Integer) rsMap.get("rsIndex"), rsMoId);
	}

	/**
	 * Shallow copy of MOID to attribute map, or null for an unknown load balancer.
	 */
	public Map<Long, Map<String, Object>> getKempRsFromCache(String lbMoname)
	{
		return allKempRS.get(lbMoname) != null ? new HashMap(allKempRS.get(lbMoname)) : null;
	}

	/**
	 * Copy of one real server's map, or null when either key is unknown; enableKempRsAlert and
	 * getKempRsSummary work on this copy.
	 */
	private Map<String, Object> getKempRsFromCache(String lbMoName, long rsMoId)
	{
		return allKempRS.get(lbMoName) != null ? allKempRS.get(lbMoName).get(rsMoId) != null ? new HashMap(allKempRS.get(lbMoName).get(rsMoId)) : null : null;
	}

	/**
	 * An existing index is remapped to the new MOID.
	 */
	private void addKempRsIndexToCache(String lbMoName, int rsIndex, long rsMoId)
	{
		if (allKempRSIndex.get(lbMoName) == null)
		{
			Map<Integer, Long> indexMap = new HashMap();
			indexMap.put(rsIndex, rsMoId);
			allKempRSIndex.put(lbMoName, indexMap);
		}
		else
		{
			Map<Integer, Long> indexMap = allKempRSIndex.get(lbMoName);
			indexMap.put(rsIndex, rsMoId);
		}
	}

	/**
	 * Shallow copy of index to MOID, or null for an unknown load balancer.
	 */
	public Map<Integer, Long> getKempRsIndexFromCache(String lbMoName)
	{
		try
		{
			return allKempRSIndex.get(lbMoName) != null ? new HashMap(allKempRSIndex.get(lbMoName)) : null;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Removes only the index mapping; the entry in allKempRS stays.
	 */
	public boolean removeKempRsIndexFromCache(String lbMoName, Integer rsIndex)
	{
		if (allKempRSIndex.get(lbMoName) != null)
		{
			Map<Integer, Long> rsMap = allKempRSIndex.get(lbMoName);
			return rsMap.remove(rsIndex) != null;
		}
		return false;
	}

	/**
	 * Flattens a KempRSObject into the same keys that loadAllKempRS uses, then stores it with its
	 * index.
	 */
	public void addRSToCache(String lbMoName, KempRSObject rsObject)
	{
		Map<String, Object> rsMap = new HashMap();
		rsMap.put("rsMoId", rsObject.getRsMoId()); //No i18n
		rsMap.put("vsMoId", rsObject.getVsMoId()); //No i18n
		rsMap.put("rsIndex", rsObject.getRsIndex()); //No i18n
		rsMap.put("rsIpAddress", rsObject.getRsIpAddress()); //No i18n
		rsMap.put("rsPort", rsObject.getRsPort()); //No i18n
		rsMap.put("rsState", rsObject.getRsState()); //No i18n
		rsMap.put("rsStateStr", KempLoadBalancerConstants.RS_STATEMAP.get(rsObject.getRsState())); //No i18n
		rsMap.put("weight", rsObject.getWeight()); //No i18n
		rsMap.put("enabled", rsObject.getEnabled()); //No i18n
		rsMap.put("responseState", rsObject.getResponseState()); //No i18n
		rsMap.put("status", rsObject.getStatus()); //No i18n
		rsMap.put("state", rsObject.getState()); //No i18n
		rsMap.put("name", rsObject.getName()); //No i18n
		rsMap.put("displayName", rsObject.getDisplayName()); //No i18n

		addKempRsToCache(lbMoName, rsObject.getRsMoId(), rsMap);
	}

	/**
	 * Appends the index of every real server compared to KEMPRS_DELETED under constant 0, grouped
	 * by the owning load balancer's name.
	 */
	private void loadKempDeletedRSIndex()
	{
		try
		{
			DataObject selDo = geKempRSDO(null, KempLoadBalancerConstants.KEMPRS_DELETED, 0);

			if (!selDo.isEmpty())
			{
				Iterator<Row> itr = selDo.getRows("KempRSDetails");
				while (itr.hasNext())
				{
					Row rsRow = itr.next();
					Row vsRow = selDo.getRow("KempVSDetails", rsRow);

					long lbMoId = vsRow.getLong("LBMOID");
					String lbName = DeviceCacheHandler.getInstance().getDevice(lbMoId).getName();

					int rsIndex = rsRow.getInt("RSINDEX");

					if (allKempDeletedRS.get(lbName) == null)
					{
						ArrayList<Integer> list = new ArrayList();
						list.add(rsIndex);
						allKempDeletedRS.put(lbName, list);
					}
					else
					{
						List<Integer> list = allKempDeletedRS.get(lbName);
						list.add(rsIndex);
					}
				}

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Appends without a duplicate check.
	 */
	public void addKempRsIndexToDeletedCache(String lbName, int rsIndex)
	{
		if (allKempDeletedRS.get(lbName) == null)
		{
			ArrayList<Integer> list = new ArrayList();
			list.add(rsIndex);
			allKempDeletedRS.put(lbName, list);
		}
		else
		{
			List<Integer> list = allKempDeletedRS.get(lbName);
			list.add(rsIndex);
		}
	}

	public ArrayList<Integer> getKempRsIndexFromDeletedCache(String lbName)
	{
		return allKempDeletedRS.get(lbName) != null ? new ArrayList(allKempDeletedRS.get(lbName)) : null;
	}

	/**
	 * Integer parameter, so one equal value is removed and the result tells whether it was found.
	 */
	public boolean removeKempRsIndexFromDeletedCache(String lbName, Integer rsIndex)
	{
		if (allKempDeletedRS.get(lbName) != null)
		{
			List<Integer> list = allKempDeletedRS.get(lbName);
			return list.remove(rsIndex);
		}
		return false;
	}

	/**
	 * Same as loadKempDeletedRSIndex, with KEMPRS_DISABLED as the compared value.
	 */
	private void loadKempUnmanagedRSIndex()
	{
		try
		{
			DataObject selDo = geKempRSDO(null, KempLoadBalancerConstants.KEMPRS_DISABLED, 0);
			if (!selDo.isEmpty())
			{
				Iterator<Row> itr = selDo.getRows("KempRSDetails");
				while (itr.hasNext())
				{
					Row rsRow = itr.next();
					Row vsRow = selDo.getRow("KempVSDetails", rsRow);

					long lbMoId = vsRow.getLong("LBMOID");
					String lbName = DeviceCacheHandler.getInstance().getDevice(lbMoId).getName();

					int rsIndex = rsRow.getInt("RSINDEX");

					if (allKempUnmanagedRS.get(lbName) == null)
					{
						ArrayList<Integer> list = new ArrayList();
						list.add(rsIndex);
						allKempUnmanagedRS.put(lbName, list);
					}
					else
					{
						List<Integer> list = allKempUnmanagedRS.get(lbName);
						list.add(rsIndex);
					}
				}

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Appends without a duplicate check; enableKempRsAlert calls this on every disable.
	 */
	public void addKempRsIndexToUnmanagedCache(String lbName, Integer rsIndex)
	{
		if (allKempUnmanagedRS.get(lbName) == null)
		{
			ArrayList<Integer> list = new ArrayList();
			list.add(rsIndex);
			allKempUnmanagedRS.put(lbName, list);
		}
		else
		{
			List<Integer> list = allKempUnmanagedRS.get(lbName);
			list.add(rsIndex);
		}
	}

	public ArrayList<Integer> getKempUnmanagedRsIndex(String lbName)
	{
		return allKempUnmanagedRS.get(lbName) != null ? new ArrayList(allKempUnmanagedRS.get(lbName)) : null;
	}

	/**
	 * Removes one occurrence of the index; returns false for an unknown load balancer or index.
	 */
	public boolean removeKempRsIndexFromUnmanagedCache(String lbName, Integer rsIndex)
	{
		if (allKempUnmanagedRS.get(lbName) != null)
		{
			List<Integer> list = allKempUnmanagedRS.get(lbName);
			return list.remove(rsIndex);
		}
		return false;
	}
	
	/**
	 * Writes only the OS version and the current time for the MOID through
	 * HardwareSensorUtil.addOrUpdateHardwareInfo; other hardware fields are not put in the map.
	 */
	public void addOrUpdateLoadBalancerVersion(Long managedObjectId, String version)
	{
		try
		{
			
			HashMap hardwareInfoMap = new HashMap<String,Object>();
			Timestamp st = new Timestamp(System.currentTimeMillis());
			hardwareInfoMap.put("LAST_UPDATED_TIME",st);
			hardwareInfoMap.put("MOID", managedObjectId);
			hardwareInfoMap.put("HW_OSVERSION",version);
			HardwareSensorUtil.addOrUpdateHardwareInfo(hardwareInfoMap);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs three steps in order: set the serial number on the topology object, write the serial
	 * number, version and time to hardware information, then register the custom field for the
	 * device name. A failure in one of the first two steps skips the rest; the custom field step
	 * has its own catch.
	 */
	public void addLoadBalancerVersionAndSerialNumber(ManagedObject mo, String version, String serialNum)
	{
		try
		{
			UpdateTopoTable updateObj = new UpdateTopoTable();
            // The property key names the column and its data type in one string, in the form
            // UpdateTopoTable reads.
            updateObj.setProperty("OpManagerObject.SERIALNUMBER#@DT@#String", serialNum);
            CoreTopoUtil.getInstance().updateObject(mo, updateObj);
            HashMap hardwareInfoMap = new HashMap<String,Object>();
			Timestamp st = new Timestamp(System.currentTimeMillis());
			hardwareInfoMap.put("HW_SERIALNUMBER",serialNum);
			hardwareInfoMap.put("LAST_UPDATED_TIME",st);
			hardwareInfoMap.put("MOID", mo.getMoID());
			hardwareInfoMap.put("HW_OSVERSION",version);
			HardwareSensorUtil.addOrUpdateHardwareInfo(hardwareInfoMap);
			try
			{
				String[] deviceNames=new String[1];
				deviceNames[0]=mo.getName();
				CustomFieldsUtil.getInstance().addCustomField(deviceNames);
			} catch(Exception e){
				e.printStackTrace();
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Only flagged fields are put in the map, while LAST_UPDATED_TIME and MOID always are, so a
	 * call with both flags false still writes the time. When the serial number is flagged, the
	 * custom field is registered before the topology object is updated, and a failure in the first
	 * leaves the second undone.
	 */
	public void updateLoadBalancerVersionAndSerialNumber(ManagedObject mo, String version, String serialNum, boolean updateVersion, boolean updateSerialNumber)
	{
		try
		{
			HashMap hardwareInfoMap = new HashMap<String,Object>();
			Timestamp st = new Timestamp(System.currentTimeMillis());
			if(updateSerialNumber)
			{
				hardwareInfoMap.put("HW_SERIALNUMBER",serialNum);
			}
			hardwareInfoMap.put("LAST_UPDATED_TIME",st);
			hardwareInfoMap.put("MOID", mo.getMoID());
			if(updateVersion)
			{
				hardwareInfoMap.put("HW_OSVERSION",version);
			}
			HardwareSensorUtil.addOrUpdateHardwareInfo(hardwareInfoMap);
			if(updateSerialNumber)
			{
				try
				{
					String[] deviceNames=new String[1];
					deviceNames[0]=mo.getName();
					CustomFieldsUtil.getInstance().addCustomField(deviceNames);
					UpdateTopoTable updateObj = new UpdateTopoTable();
		            updateObj.setProperty("OpManagerObject.SERIALNUMBER#@DT@#String", serialNum);
		            CoreTopoUtil.getInstance().updateObject(mo, updateObj);
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects the OS version from HardwareInformation and three last polled values for a device
	 * that must be in allKempLBDevices. A poll name with no PolledData row gives null, which
	 * cannot unbox into the long parameter of getSingleInstanceLastPolledValue; the exception is
	 * caught below and the map comes back with only the keys set before it.
	 */
	public Map<Object,Object> getKempLBInfo(String deviceName)
	{
		Map<Object,Object> retMap = new HashMap();
		try
		{
			Long moId = getKempLBMoIdFromCache(deviceName);
			
			Criteria hardwareInfoCriteria = new Criteria(new Column("HardwareInformation", "MOID"), moId, 0);
			DataObject hardwareInfoDObj = DataAccess.get("HardwareInformation",hardwareInfoCriteria);
			
			if(!hardwareInfoDObj.isEmpty())
			{
				Row row = hardwareInfoDObj.getRow("HardwareInformation");
				String version = row.getString("HW_OSVERSION");
				retMap.put("version",version);
			}
			String[] pdNames = new String[] {"KempLBTotalTPS","KempLBSSLTPS","SysUpTime"};
			Map<String,Long> pollDetails = getPDDetails(deviceName,pdNames);
			String val;
			val = getSingleInstanceLastPolledValue(pollDetails.get("KempLBTotalTPS"));
			retMap.put("totalTPS", val);
			val = getSingleInstanceLastPolledValue(pollDetails.get("KempLBSSLTPS"));
			retMap.put("sslTPS", val);
			val = getSingleInstanceLastPolledValue(pollDetails.get("SysUpTime"));
			if(val != null)
			{
				long currenttime = System.currentTimeMillis();
				// The value is multiplied by 60 * 60000 = 3,600,000 ms, that is, it is read as
				// hours: "5" gives now minus 18,000,000 ms, a point five hours ago, which is then
				// formatted.
				long upTimeAsMilli =  currenttime - Long.parseLong(val)*60*60000;
				retMap.put("sysupTime",MerakiAPIUtil.getInstance().getTimeFormat(upTimeAsMilli));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return retMap;
	}

    /**
     * Returns the last collected value as a whole-number string: a Double is truncated, so 12.9
     * becomes "12", a Long is used as is, and any other type, including a per-instance Map, gives
     * null. It reads under the cache entry's own lock, so it does not see an update half done.
     */
    private String getSingleInstanceLastPolledValue(long pollId) {
        String val = null;
        try {
            PolledDataCache pdc = PolledDataCacheHandler.getInstance().getPolledData((Long) pollId);
            if (pdc != null) {
                synchronized (pdc) {
                    Object o = pdc.getLastCollectedValue();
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
     * Returns PolledData name to id for rows under the given parent whose name is in pdNames.
     * Names with no row are simply absent from the map, which is how callers detect missing
     * monitors.
     */
    public Map<String, Long> getPDDetails(String moName, String[] pdNames) {
        Map<String, Long> retMap = new HashMap<String, Long>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            // One placeholder per name: three names give "... in (?,?,?)". Parameter 1 is the
            // parent name, and the names follow from 2, in array order.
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
     * Counts the load balancer's top-level virtual services by state. "total" is the row count and
     * every other key is a state message; for example three rows whose states map to messages A, A
     * and B give {total=3, A=2, B=1}. An unknown load balancer name gives a null MOID, which
     * cannot unbox, and the method returns an empty map.
     */
    public Map<Object, Integer> getKempVSSummary(String lbMoName) {
        Map<Object, Integer> retMap = new HashMap<Object, Integer>();
        try {
            long moId = getKempLBMoIdFromCache(lbMoName);
            DataObject selDo = getKempVSDoForSummary(moId, KempLoadBalancerConstants.KEMPVS_DELETED, 1, true);
            if (!selDo.isEmpty()) {
                Iterator<Row> itr = selDo.getRows("MANAGEDOBJECT");
                retMap.put("total", selDo.size("MANAGEDOBJECT"));
                while (itr.hasNext()) {
                    Row moRow = itr.next();
                    int state = moRow.getInt("STATE");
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
     * Counts real servers by state for every virtual service of the load balancer. The MOID comes
     * from the device cache here, not from allKempLBDevices. Keys work as in getKempVSSummary.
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
     * Starts from MANAGEDOBJECT and joins KempVSDetails on MOID = VSMOID, filtered by LBMOID and
     * by ENABLED compared to enabled under qryConstants. With excludeSubVs only rows whose
     * PARENTVSMOID is -1 are kept, the value getKempVsList and getKempRsList also treat as having
     * no parent service.
     */
    private DataObject getKempVSDoForSummary(Long moId, int enabled, int qryConstants, boolean excludeSubVs) {
        DataObject selDo = null;
        try {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("MANAGEDOBJECT"));
            sq.addSelectColumn(new Column("KempVSDetails", "*"));
            sq.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
            sq.addJoin(new Join("MANAGEDOBJECT", "KempVSDetails", new String[]{"MOID"}, new String[]{"VSMOID"}, 2));
            Criteria criteria = (new Criteria(new Column("KempVSDetails", "LBMOID"), moId, 0)).and(new Criteria(new Column("KempVSDetails", "ENABLED"), enabled, qryConstants));
            if (excludeSubVs) {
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
     * Returns one map per child node for a tree view: id as a string, text and a_attr.title set to
     * the display name, icon as "status" plus STATUS, type naming what the next expansion will ask
     * for, and a children flag. The type argument chooses the level: a load balancer yields
     * top-level services, a service yields its sub-services and direct real servers, a sub-service
     * yields real servers, and any other type yields an empty list.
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
                            // Always marked expandable; expanding a service with no children
                            // simply returns an empty list.
                            map.put("children", true);
                            retList.add(map);
                        }
                    }
                    break;
                case "VirtualService":
                    // UNION ALL puts sub-services of the service (first half) and real servers
                    // attached directly to it (second half) in one result. Both halves select the
                    // same four columns in the same order, so the rows can be read by position;
                    // rows whose ENABLED equals 2 are left out of both.
                    String qry = "select mo.MOID,mo.STATUS,mo.DISPLAYNAME,mo.TYPE from ManagedObject mo "
                            + "inner join KempVSDetails vs on mo.MOID=vs.VSMOID where "
                            + "vs.PARENTVSMOID=? and vs.ENABLED!=2 "
                            + "union all  "
                            + "select mo.MOID,mo.STATUS,mo.DISPLAYNAME,mo.TYPE from ManagedObject mo "
                            + "inner join KempRSDetails rs on mo.MOID=rs.RSMOID where "
                            + "rs.VSMOID=? and rs.ENABLED!=2";
                    ps = ConnectionPool.getInstance().getPreparedStatement(qry);
                    // The same MOID fills both placeholders: once as the parent of sub-services,
                    // once as the service of real servers.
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
                        // The TYPE column tells the two halves apart: only "Virtual Service" gets
                        // an expandable sub-service node, and any other type becomes a real server
                        // leaf.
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
                    // Real servers of the sub-service whose ENABLED is compared to 2 under
                    // constant 1.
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
            // Runs for every branch, including those that never opened a statement and leave rs
            // and ps null.
            OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
        }
        return retList;

    }

    /**
     * Tells whether moId appears anywhere in this family: as a load balancer, as a virtual
     * service, or as a real server. The three columns are combined with OR, and any row in either
     * table gives true; query failures give false.
     */
    public boolean checkMoAvailableInKemp(long moId) {
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("KempVSDetails"));
            sq.addSelectColumn(new Column("KempVSDetails", "*"));
            sq.addSelectColumn(new Column("KempRSDetails", "*"));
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
     * Fetches every virtual service of the load balancer, top-level and sub alike, whose ENABLED
     * is compared to KEMPVS_DELETED under constant 1, with their real server rows. getKempVsList
     * then walks parent, sub-service and real server in memory without further queries.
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
     * Unknown types and failures both return an empty list.
     */
    public List getKempChildList(String moName, String type) {
        try {
            switch (type) {
                case "virtualService":
                    return getKempVsList(moName);
                case "realServer":
                        return getKempRsList(moName);
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Builds one details map per top-level service, keyed by vsIndex, with its real servers'
     * health taken from its sub-services or, when it has none, from the service itself. Four
     * per-index counters from the polled data cache are then merged in by that index. An empty
     * query result gives an empty list, and the list order follows the HashMap, not the device
     * index.
     */
    private List<Map<String, Object>> getKempVsList(String lbMoName) {
        try {
            Map<Integer, Map<String, Object>> vsMap = new HashMap<>();
            long moId = DeviceCacheHandler.getInstance().getDeviceMoID(lbMoName);
            DataObject dataObject = getKempVSDOForLb(moId);
            if (!dataObject.isEmpty()) {
                // getRows with a Criteria filters the rows already fetched; it does not run
                // another query.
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
                    // State to severity for real servers, read through getInstance, which returns
                    // this same object.
                    Map<String, Integer> severityMap = getInstance().getSeverityMap("KempRealServer");
                    List<Map<String, Integer>> rsStatus = new ArrayList<Map<String, Integer>>();
                    Iterator<Row> subVsItr = dataObject.getRows("KempVSDetails", new Criteria(new Column("KempVSDetails", "PARENTVSMOID"), vsRow.getLong("VSMOID"), 0));
                    while (subVsItr.hasNext()) {
                        subVsCount = subVsCount + 1;
                        Row subVsRow = subVsItr.next();
                        Iterator<Row> rsRows = dataObject.getRows("KempRSDetails", subVsRow);
                        while (rsRows.hasNext()) {
                            Row rsRow = rsRows.next();
                            int rsState = rsRow.getInt("RSSTATE");
                            // The int state becomes its string form because the severity map is
                            // keyed by the ELEMENTSTATE text.
                            int moStatus = severityMap.get(rsState + "");
                            Map<String, Integer> rsMap = new HashMap<>();
                            // Each real server becomes a one-entry map from "IP:PORT" to severity,
                            // so a server on port 80 in a state of severity 1 yields
                            // {"<ip>:80"=1}.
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
                    // Counts every real server collected, across all sub-services.
                    vsDetails.put("rsCount", rsStatus.size());
                    vsDetails.put("realservers", rsStatus);
                    // Keyed by index so setValueToMap can match the polled instance keys; two
                    // services sharing an index would leave only the later one.
                    vsMap.put((Integer) vsDetails.get("vsIndex"), vsDetails);
                }
                // The names must match PolledData rows exactly, including the case of
                // "KempvSActiveConns". A name with no row gives a null id, and so no values.
                Map<String, Long> pdMap = getPDDetails(lbMoName, new String[]{"KempVSTotalConns", "KempvSActiveConns",
                    "KempVSInBytes", "KempVSOutBytes"});
                // The map is empty when the id is null or no per-instance value is cached, and
                // then setValueToMap changes nothing.
                Map<String, Object> lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempVSTotalConns"));

                setValueToMap(lastPolledValue, vsMap, "totalConnection");
                lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempvSActiveConns"));
                setValueToMap(lastPolledValue, vsMap, "activeConnection");
                lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempVSInBytes"));
                setValueToMap(lastPolledValue, vsMap, "inBytes");
                lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempVSOutBytes"));
                setValueToMap(lastPolledValue, vsMap, "outBytes");
                // Returned only when the query found rows, after all four counters are merged.
                return new ArrayList<>(vsMap.values());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Copies only the KempVSDetails columns; callers add the managed object fields such as name,
     * status and state themselves.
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
    

    /**
     * Lists the load balancer's real servers keyed by RSINDEX, with their parent names and four
     * polled counters. A real server under a sub-service reports the sub-service's name as
     * subVsName and the parent's vsName from allKempVS, so the parent must already be cached for
     * that load balancer.
     */
    private List<Map<String, Object>> getKempRsList(String lbMoName) {
        List<Map<String, Object>> retList = new ArrayList<>();
        try {
            Map<Integer, Map<String,Object>> rsMap = new HashMap<>();
            long moId = DeviceCacheHandler.getInstance().getDeviceMoID(lbMoName);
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
                    // Row.get returns an Object; the cast unboxes it to int for use as the map
                    // key.
                    int index = (int) rsRow.get("RSINDEX");
                    rsDetails.put("index", index);
                    rsDetails.put("ipAddress", rsRow.get("RSIPADDRESS"));
                    rsDetails.put("port", rsRow.get("RSPORT"));
                    rsDetails.put("rsState", rsRow.get("RSSTATE"));
                    rsDetails.put("rsStateStr", KempLoadBalancerConstants.RS_STATEMAP.get(rsRow.getInt("RSSTATE")));
                    rsDetails.put("weight", rsRow.get("WEIGHT"));
                    rsDetails.put("enabled", rsRow.get("ENABLED"));
                    rsDetails.put("responseState", rsRow.get("RESPONSESTATE"));
                    // PARENTVSMOID -1 marks a server attached directly to a top-level service,
                    // which has no sub-service name to report.
                    if(vsRow.getLong("PARENTVSMOID") != -1){
                        Map<String, Object> parentVS = allKempVS.get(lbMoName).get(vsRow.getLong("PARENTVSMOID"));
                        rsDetails.put("subVsName", vsRow.get("VSNAME"));
                        rsDetails.put("vsName", parentVS.get("vsName"));
                    }else{
                        rsDetails.put("vsName", vsRow.get("VSNAME"));
                    }
                    rsMap.put(index, rsDetails);
                }
                //setting the last collected value
                Map<String, Long> pdMap = getPDDetails(lbMoName, new String[]{"KempRSTotalConns", "KemprSActiveConns", "KempRSInBytes", "KempRSOutBytes"});
                Map<String, Object> lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempRSTotalConns"));
                setValueToMap(lastPolledValue, rsMap, "totalConnection");
                lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KemprSActiveConns"));
                setValueToMap(lastPolledValue, rsMap, "activeConnection");
                lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempRSInBytes"));
                setValueToMap(lastPolledValue, rsMap, "inBytes");
                lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempRSOutBytes"));
                setValueToMap(lastPolledValue, rsMap, "outBytes");
            }
            // No rows, or rows that produced no entries, give the empty list created at the start.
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
     * instance index; a null id, a missing cache entry or a scalar value gives an empty map, so callers
     * simply find no indexes to fill.
     */
    private Map<String, Object> geMultipleInstanceLastPolledValue(Long pollId) {
        Map<String, Object> val = new HashMap<>();
        try {
            PolledDataCache pdc = PolledDataCacheHandler.getInstance().getPolledData(pollId);
            if (pdc != null) {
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
     * Double is truncated toward zero, Long is returned as is; any other type, including Integer
     * and null, gives null, which the callers treat as "no value".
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
     * Matches each polled instance key to a details entry by numeric index: one leading dot is
     * dropped and the rest is parsed, so key ".3" with value 120.7 puts 120 under key on the entry
     * with index 3. inBytes and outBytes are converted with getValueinMbps first. A key that does
     * not parse throws, and the catch stops the remaining entries.
     */
    private void setValueToMap(Map<String, Object> lastPDValue, Map<Integer, Map<String, Object>> detailsMap, String key) {
        try {
            for (Map.Entry<String, Object> entry : lastPDValue.entrySet()) {
                String indexStr = entry.getKey();
                if (indexStr.startsWith(".")) {
                    indexStr = indexStr.substring(1);
                }
                Long value = getValueAsLong(entry.getValue());
                if (value != null && detailsMap.get(Integer.parseInt(indexStr)) != null) {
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
     * Sub-services of one parent service whose ENABLED is compared to KEMPVS_DELETED under
     * constant 1, each with its managed object row and its real server rows.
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
     * Returns one map per sub-service of vsMoId, with its managed object fields and a realservers
     * list of "IP:PORT" to severity maps built as in getKempVsList. A failed query returns null
     * from getKempSubVSDO, the first getRows call then throws, and the list comes back empty.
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
     * Unknown types return an empty map.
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
     * Starts from a copy of the cached service and adds six counters for its vsIndex, byte counts
     * converted with getValueinMbps, then the availability graph data for its managed object name.
     * A service missing from the cache gives a null copy, isEmpty then throws, and the caught
     * exception leaves null as the result.
     */
    private Map<String, Object> getKempVsSummary(String lbMoName, long moId) {
        Map<String,Object> vsMap = new HashMap<>();
        try {
            vsMap = getKempVSFromCache(lbMoName, moId);
            if (!vsMap.isEmpty()) {
                Map<String, Long> pdMap = getPDDetails(lbMoName, new String[]{"KempVSTotalConns", "KempvSActiveConns", "KempVSInBytes", "KempVSOutBytes", "KempVSInPackets", "KempVSOutPackets"});
                Map< String, Object> lastPolledValue = geMultipleInstanceLastPolledValue(pdMap.get("KempVSTotalConns"));
                // The cached Integer is unboxed; each counter is then looked up separately by this
                // index.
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
     * Returns the value of the first key whose number, after one leading dot is dropped, equals
     * index: with keys ".1" and ".2" and index 2 it returns the value under ".2". No match, or a
     * key that fails to parse before the match is reached, gives null.
     */
    private  Long getPDValueForIndex(final Map<String, Object> lastPDValue, int index){
        try {
            for (final Map.Entry<String, Object> entry : lastPDValue.entrySet()) {
                String indexStr = entry.getKey();
                if (indexStr.startsWith(".")) {
                    indexStr = indexStr.substring(1);
                }
                if (Integer.parseInt(indexStr) == index) {
                    return getValueAsLong(entry.getValue());
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as getKempVsSummary for one real server, matched by rsIndex; an unknown server gives
     * null.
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
     * Single virtual service by MOID, joined to its managed object row.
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
     * Single real server by MOID, joined to its managed object row.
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
     * Unknown types do nothing.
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
     * Works on a copy from the cache: the topology object found by name and the copy both get the
     * new ENABLED value, the topology object is saved, the copy is written back, the unmanaged
     * index list is updated and an audit entry is written. Enable removes the index from that
     * list, disable appends it again. Any exception, such as a missing topology object, stops the
     * steps that follow it.
     */
    private void enableKempVsAlert(String lbMoName, long vsMoId, boolean enable) {
        try {
            Map<String,Object> vsMap = getKempVSFromCache(lbMoName, vsMoId);
            if(vsMap != null){
                TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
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
            // Nothing more is done when vsMap is null, so no audit is written.
            if (vsMap == null) {
                return;
            }
            // The earlier get returned a copy, so this write-back is what makes the new enabled
            // value visible in the cache; it also reasserts the index mapping.
            addKempVsToCache(lbMoName, Long.valueOf(vsMoId), vsMap);
            int index = (int)vsMap.get("vsIndex");
            //Audit
            Map auditOperations= OpManagerServerUtil.auditOperations;
            if (enable) {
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
     * Same sequence as enableKempVsAlert for a real server, using the real server cache, index and
     * unmanaged list.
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
            if (rsMap == null) {
                return;
            }
            // Write-back of the edited copy, which also reasserts rsIndex to MOID.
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

    /**
     * To get the Index Name
     * RS ID : "IP Addres:PORT"
     * VS Id : "VS Name"
     */
    public String getIndexName(String lbMoName, Integer index, String type) {
        // The type chooses which index map and cache are read: virtual services give their vsName,
        // real servers give "ip:port".
        String retName = null;
        try {
            switch (type) {
                case "virtualService" : {
                    // Index to MOID, then MOID to the cached entry. An unknown load balancer or
                    // index throws while unboxing or dereferencing, the catch absorbs it, and null
                    // is returned.
                    long vsMoId = allKempVSIndex.get(lbMoName).get(index);
                    Map<String,Object> map  = allKempVS.get(lbMoName).get(vsMoId);
                    retName = (String)(map.get("vsName"));
                    break;
                }
                case "realServer" : {
                    long rsMoId = allKempRSIndex.get(lbMoName).get(index);
                    Map<String,Object> map  = allKempRS.get(lbMoName).get(rsMoId);
                    // String concatenation, so a missing address or port appears as "null" in the
                    // text.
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
     * Fetches every InstanceData row whose POLLID is compared against the whole id array under
     * constant 8. Returns null when the query throws.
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
        boolean toRet = false;
        try{
            // The expected set is every virtual service and real server poll name plus the three
            // device-level names, in one list.
            List< String > newList = new ArrayList<>();
            newList.addAll(KempLoadBalancerConstants.VS_PDLIST);
            newList.addAll( KempLoadBalancerConstants.RS_PDLIST);
            newList.add("KempLBSSLTPS");
            newList.add("KempLBTotalTPS");
            newList.add("SysUpTime");

            Map<String, Long> map = getPDDetails(moName, newList.toArray(new String[] {}));

            OpManagerLogger.LBOUT.log("KempTopoUtil.isDTMonitorsAvailableInDevice: LB Monitors count in device: "
                                            + map.size(), 4);
            // getPDDetails returns one key per name found, so equal sizes mean each expected name
            // has a PolledData row under this device.
            if(map.size() == newList.size()){
                toRet = true;
            }
            else{
                List<String> removedMonitors = new ArrayList<>();
                for(String pdName : newList){
                    if(map.get(pdName) == null){
                        removedMonitors.add(pdName);
                    }
                }
                // Only the ids of the returned map are appended to the caller's list; the names
                // are dropped.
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
        // True only when none of the three edition flags is set; the constructor loads nothing
        // otherwise.
        return !NmsUtil.isOPMStandardEdition && !NmsUtil.isOPMLiteEdition && !NmsUtil.isFreeEdition;
    }

    /**
     * Every row of LBVirtualServerDetails with its managed object row on VSMOID = MOID, across all
     * load balancers. Returns null when the query throws.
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
     * Every pool member row with its own managed object row, its pool row and its node row, across
     * all load balancers. Returns null when the query throws.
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
    /**
     * The joined MANAGEDOBJECT row is the load balancer's own, on LBMOID = MOID, which is how
     * loadAllPool gets the name. A null lbMoId returns pools of every load balancer.
     */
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
    /**
     * Same shape as getAllPoolDO for nodes; a null lbMoId returns every node.
     */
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

    /**
     * The load balancer name comes from the joined managed object row, while the virtual server
     * and pool member loaders ask the device cache; both yield the device's name.
     */
    private void loadAllPool() {
        try
        {
            DataObject selDo = getAllPoolDO(null);
            if(!selDo.isEmpty())
            {
                int count = 0;
                Iterator<Row> itr = selDo.getRows("LBPoolDetails");
                while(itr.hasNext())
                {
                    Row poolRow = itr.next();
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
    /**
     * Builds the pool map from one LBPoolDetails row and records it in allPool,
     * allPoolInstanceAndId and allPoolNameAndId under lbName. Calling it again for the same POOLID
     * replaces the entry and both key mappings.
     */
    public void setPoolRowToCache(String lbName, Row poolRow){
        Map<String, Object> poolMap = new HashMap();

        long lbMoId = poolRow.getLong("LBMOID");
        long poolId = poolRow.getLong("POOLID");
        String instance = poolRow.getString("POOLINSTANCE");
        String poolName = poolRow.getString("POOLNAME");

        poolMap.put("poolId", poolId);
        poolMap.put("lbMoId", lbMoId);
        poolMap.put("poolInstance", instance);
        poolMap.put("poolName", poolName);

        poolMap.put("lbMethod", poolRow.getString("LBMETHOD"));
        // The method code goes through NmsUtil.GetString to give the text stored as lbMethodStr;
        // the raw code stays under lbMethod.
        poolMap.put("lbMethodStr", NmsUtil.GetString(poolRow.getString("LBMETHOD")));
        poolMap.put("minUpMembers", poolRow.getInt("MINUPMEMBERS"));

        poolMap.put("minUpEnable", poolRow.getBoolean("MINUPMEMEBERSENABLE"));
        poolMap.put("availState", poolRow.getInt("AVAILSTATE"));
        poolMap.put("enableState", poolRow.getInt("ENABLESTATE"));
        poolMap.put("statusReason", poolRow.getString("STATUSREASON"));

        // Each state code is first turned into a key through the constant map, then into text;
        // unknown codes pass a null key on.
        poolMap.put("availStateStr", NmsUtil.GetString(F5LoadBalancerConstants.POOL_AVAIL_STATE_MAP.get(poolRow.getInt("AVAILSTATE"))));
        poolMap.put("enableStateStr", NmsUtil.GetString(F5LoadBalancerConstants.POOL_ENABLE_STATE_MAP.get(poolRow.getInt("ENABLESTATE"))));
        poolMap.put("responseState", poolRow.getBoolean("RESPONSESTATE"));

        if(allPool.get(lbName) == null){
            Map<Long, Map<String, Object>> moMap = new HashMap<>();
            moMap.put(poolId, poolMap);
            allPool.put(lbName, moMap );
        }
        else{
            Map<Long, Map<String, Object>> moMap = allPool.get(lbName);
            moMap.put(poolId, poolMap);
        }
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
    /**
     * Loads every node; the load balancer name comes from the joined managed object row, as for
     * pools.
     */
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
    /**
     * Builds the node map from one LBNodeDetails row and records it under NODEID, NODEINSTANCE and
     * NODENAME. Calling it again for the same NODEID replaces the entry and both key mappings.
     */
    public void setNodeRowToCache(String lbName, Row nodeRow){
        Map<String, Object> nodeMap = new HashMap();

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
    /**
     * Loads every virtual server: lbMoId is put first, setVsDetails adds the row's own fields and
     * may add the instance to the alarm suppression list, and the managed object fields follow.
     * The entry is then keyed by MOID, by instance and by VSNAME.
     */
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
                    // Resolves the name through the device cache by LBMOID, so keys match the
                    // names callers use.
                    String lbName = DeviceCacheHandler.getInstance().getDevice(Long.valueOf(lbMoId)).getName();
                    long vsMoId = vsRow.getLong("VSMOID");
                    String instance = vsRow.getString("VSINSTANCE");

                    vsMap.put("lbMoId", lbMoId);
                    setVsDetails(lbName, vsRow, vsMap);

                    vsMap.put("name", vsMoName);
                    vsMap.put("status", moRow.getInt("STATUS"));

                    vsMap.put("displayName", moRow.getString("DISPLAYNAME"));
                    vsMap.put("state", moRow.getInt("STATE"));

                    if (allVS.get(lbName) == null) {
                        Map<Long, Map<String, Object>> moMap = new HashMap<>();
                        moMap.put(vsMoId, vsMap);
                        allVS.put(lbName, moMap);
                    } else {
                        Map<Long, Map<String, Object>> moMap = allVS.get(lbName);
                        moMap.put(vsMoId, vsMap);
                    }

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
    /**
     * Copies the row's fields into vsMap and, as a side effect, appends the instance to
     * allAlarmSuppressedVS when ENABLED equals VS_DISABLED. Calling it twice for the same disabled
     * row leaves the instance in the list twice.
     */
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


        // getInt returns an Integer here, which is why the check below uses equals rather than ==.
        int enabled = vsRow.getInt("ENABLED");

        // Disabled virtual servers are tracked per LB for alarm suppression
        if(vsRow.getInt("ENABLED").equals(F5LoadBalancerConstants.VS_DISABLED))
        {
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
     * Stores each object in turn; a failure in one is caught inside setVsObjToCache, so the rest
     * are still stored.
     */
    public void setVsObjListToCache(String lbName, List<LBVSObject> vsList){
        for(LBVSObject vsObj : vsList){
            setVsObjToCache(lbName, vsObj);
        }
    }
    
    /**
     * Uses the same keys as loadAllVirtualServer and writes all three virtual server maps. Unlike
     * setVsDetails it leaves allAlarmSuppressedVS alone, whatever the object's enabled value.
     */
    public void setVsObjToCache(String lbName,LBVSObject vsObj){
    	
    	try{
    		 Map<String,Object> vsMap =  new HashMap();
             String instance = vsObj.getVsInstance();
             long vsMoId = vsObj.getVsMoId();
             vsMap.put("vsMoId", vsMoId);
             vsMap.put("lbMoId",vsObj.getLbMoId());
             vsMap.put("vsInstance",instance);
             vsMap.put("vsName", vsObj.getVsName());
             vsMap.put("vsIpAddress",vsObj.getVsIpAddress());
             vsMap.put("vsPort",vsObj.getVsPort());
             vsMap.put("vsProtocol",vsObj.getVsProtocol());
             vsMap.put("vsType",vsObj.getVsType());
             vsMap.put("vsTypeStr",NmsUtil.GetString(vsObj.getVsType()));
             vsMap.put("availState",vsObj.getAvailState());
             vsMap.put("enableState",vsObj.getEnableState());
             vsMap.put("statusReason",vsObj.getStatusReason());
             vsMap.put("availStateStr",NmsUtil.GetString(F5LoadBalancerConstants.VS_AVAIL_STATE_MAP.get(vsObj.getAvailState())));
             vsMap.put("enableStateStr",NmsUtil.GetString(F5LoadBalancerConstants.VS_ENABLE_STATE_MAP.get(vsObj.getEnableState())));
             vsMap.put("defaultPool",vsObj.getDefaultPool());
             int enabled =  vsObj.getEnabled();
             vsMap.put("enabled",enabled);
             vsMap.put("responseState",vsObj.getResponseState());
             vsMap.put("name", vsObj.getName());
             vsMap.put("status", vsObj.getStatus());
             vsMap.put("displayName", vsObj.getDisplayName());
             vsMap.put("state", vsObj.getState());
             
             if(allVS.get(lbName) == null){
                 Map<Long, Map<String,Object>> moMap =  new HashMap();
                 moMap.put(vsMoId, vsMap);
                 allVS.put(lbName, moMap); 
             }else{
                 Map<Long, Map<String,Object>> moMap = allVS.get(lbName);
                 moMap.put(vsMoId, vsMap);
             }
             
             if(allVSInstanceAndId.get(lbName) == null){
                 Map<String,Long> vsInstanceMap =  new HashMap();
                 vsInstanceMap.put(instance,vsMoId);
                 allVSInstanceAndId.put(lbName, vsInstanceMap); 
             }else{
                 Map<String,Long> vsIndexMap = allVSInstanceAndId.get(lbName);
                 vsIndexMap.put(instance, vsMoId);
             }
             if(allVSNameAndId.get(lbName) == null){
                 Map<String,Long> vsNameMap =  new HashMap();
                 vsNameMap.put(vsObj.getVsName(), vsMoId);
                 allVSNameAndId.put(lbName, vsNameMap);
             }else{
                 Map<String,Long> vsNameMap = allVSNameAndId.get(lbName);
                 vsNameMap.put(vsObj.getVsName(), vsMoId);
             }
    	}
        catch(Exception e){
        	OpManagerLogger.LBERR.log("LoadBalancerUtil.setVsDetailsToCache: Exception while set VSObject to cache: "+e.getMessage(), 1);
            e.printStackTrace();
        }
    }
    
    /**
     * Stores or replaces the entry, then maps vsInstance and vsName to the MOID; both are read as
     * strings from vsMap, and missing ones go in as null keys. Holds the shared instance's lock
     * while it runs.
     */
    public synchronized void addVSToCache(String lbMoName,Long vsMoId,Map<String,Object> vsMap){
        
        if(allVS.get(lbMoName) == null){
            Map<Long, Map<String,Object>> moMap =  new HashMap();
            moMap.put(vsMoId, vsMap);
            allVS.put(lbMoName, moMap); 
        }else{
            Map<Long, Map<String,Object>> moMap = allVS.get(lbMoName);
            moMap.put(vsMoId, vsMap);
        }
        addVSInstanceToCache(lbMoName, (String) vsMap.get("vsInstance"), vsMoId);
        addVSNameToCache(lbMoName, (String) vsMap.get("vsName"), vsMoId);
    
    }
    
    /**
     * Get-or-create of the per-load-balancer instance map; an existing instance is remapped.
     */
    private void addVSInstanceToCache(String lbMoName,String instance,long vsMoId){
        if(allVSInstanceAndId.get(lbMoName) == null){
            Map<String,Long> vsMap =  new HashMap();
            vsMap.put(instance, vsMoId);
            allVSInstanceAndId.put(lbMoName, vsMap); 
        }else{
            Map<String,Long> vsMap = allVSInstanceAndId.get(lbMoName);
            vsMap.put(instance, vsMoId);
        }
    }
    
    /**
     * Get-or-create of the per-load-balancer name map; an existing name is remapped.
     */
    private void addVSNameToCache(String lbMoName,String vsName,long vsMoId){
        if(allVSNameAndId.get(lbMoName) == null){
            Map<String,Long> vsMap =  new HashMap();
            vsMap.put(vsName, vsMoId);
            allVSNameAndId.put(lbMoName, vsMap); 
        }else{
            Map<String,Long> vsMap = allVSNameAndId.get(lbMoName);
            vsMap.put(vsName, vsMoId);
        }
        
    }
    
    /**
     * Removes the first equal string and returns whether one was found; false for an unknown load
     * balancer.
     */
    public boolean removeVSInstanceFromAlarmSuppressionCache(String lbMoName,String instance){
        if(allAlarmSuppressedVS.get(lbMoName)!=null){
            List<String> list = allAlarmSuppressedVS.get(lbMoName);
            return list.remove(instance);
            
        }
        return false;
    }
    
    /**
     * Appends without a duplicate check, so disabling twice leaves the instance twice.
     */
    public void addVSInstanceToAlarmSuppressionCache(String lbMoName,String instance){
        if(allAlarmSuppressedVS.get(lbMoName)==null){
            ArrayList<String> list = new ArrayList<String>();
            list.add(instance);
            allAlarmSuppressedVS.put(lbMoName, list);
        }else{
            List<String> list = allAlarmSuppressedVS.get(lbMoName);
            list.add(instance);
        }
    }
    
    /**
     * Loads every pool member into allPoolMember, allPMInstanceAndId and allPMDisplayNameAndId.
     * The load balancer is the one owning the member's pool, taken from the pool row's LBMOID
     * through the device cache. Pool and node names come from the joined rows, so the pool and
     * node caches are not needed here.
     */
    private void loadAllPoolMember(){
       try{
    	   DataObject selDo = getAllPoolMemberDO();
           if(!selDo.isEmpty()){
               Map<String,Object> pmMap = null;
               int count = 0;
               Iterator<Row> itr;
               Row pmRow,moRow,poolRow,nodeRow;
               String lbName,moName,displayName,instance;
               long moId,lbMoId;
               itr = selDo.getRows("LBPoolMemberDetails");
               while (itr.hasNext()){
                   pmRow = itr.next();
                   moRow = selDo.getRow("MANAGEDOBJECT", pmRow);
                   poolRow = selDo.getRow("LBPoolDetails", pmRow);
                   nodeRow = selDo.getRow("LBNodeDetails", pmRow);
                   moName = moRow.getString("NAME");
                   pmMap = new HashMap();
                   lbMoId = poolRow.getLong("LBMOID");
                   lbName = DeviceCacheHandler.getInstance().getDevice(lbMoId).getName();
                   moId = pmRow.getLong("PMMOID");
                   instance = pmRow.getString("PMINSTANCE");
                   
                   pmMap.put("pmMoId", moId);
                   pmMap.put("lbMoId", lbMoId);
                   pmMap.put("poolId", poolRow.getLong("POOLID"));
                   pmMap.put("poolName", poolRow.getString("POOLNAME"));
                   pmMap.put("nodeId", nodeRow.getLong("NODEID"));
                   pmMap.put("nodeName", nodeRow.getString("NODENAME"));
                   pmMap.put("pmInstance",instance);
                   pmMap.put("pmPort",pmRow.getInt("PMPORT"));
                   pmMap.put("weight",pmRow.getInt("WEIGHT"));
                   pmMap.put("availState",pmRow.getInt("AVAILSTATE"));
                   pmMap.put("enableState",pmRow.getInt("ENABLESTATE"));
                   pmMap.put("statusReason",pmRow.getString("STATUSREASON"));
                   pmMap.put("availStateStr",NmsUtil.GetString(F5LoadBalancerConstants.PM_AVAIL_STATE_MAP.get(pmRow.getInt("AVAILSTATE"))));
                   pmMap.put("enableStateStr",NmsUtil.GetString(F5LoadBalancerConstants.PM_ENABLE_STATE_MAP.get(pmRow.getInt("ENABLESTATE"))));
                   int enabled =  pmRow.getInt("ENABLED");
                   pmMap.put("enabled",enabled);
                   pmMap.put("responseState",pmRow.getBoolean("RESPONSESTATE"));
                   displayName = moRow.getString("DISPLAYNAME");
                   pmMap.put("name", moName);
                   pmMap.put("status",  moRow.getInt("STATUS"));
                   pmMap.put("displayName", displayName);
                   pmMap.put("state", moRow.getInt("STATE"));
                   
                   // Members whose ENABLED is 0 are added to the alarm suppression list for their
                   // load balancer.
                   if(enabled == 0){
                       if(allAlarmSuppressedPM.get(lbName) == null){
                           ArrayList<String> list =  new ArrayList();
                           list.add(instance);
                           allAlarmSuppressedPM.put(lbName, list); 
                       }else{
                           List<String> list = allAlarmSuppressedPM.get(lbName);
                           list.add(instance);
                       }
                   }
                   
                   if(allPoolMember.get(lbName) == null){
                       Map<Long,Map<String,Object>> moMap =  new HashMap();
                       moMap.put(moId, pmMap);
                       allPoolMember.put(lbName, moMap); 
                   }else{
                       Map<Long,Map<String,Object>> moMap = allPoolMember.get(lbName);
                       moMap.put(moId, pmMap);
                   }
                   
                   if(allPMInstanceAndId.get(lbName) == null){
                       Map<String,Long> pmInstanceMap =  new HashMap();
                       pmInstanceMap.put(instance, moId);
                       allPMInstanceAndId.put(lbName, pmInstanceMap); 
                   }else{
                       Map<String,Long> pmIndexMap = allPMInstanceAndId.get(lbName);
                       pmIndexMap.put(instance, moId);
                   }
                   if(allPMDisplayNameAndId.get(lbName) == null){
                       Map<String,Long> pmDisplayMap =  new HashMap();
                       pmDisplayMap.put(displayName, moId);
                       allPMDisplayNameAndId.put(lbName, pmDisplayMap);
                   }else{
                       Map<String,Long> pmDisplayMap = allPMDisplayNameAndId.get(lbName);
                       pmDisplayMap.put(displayName, moId);
                   }
                   count++;
               }
               
               OpManagerLogger.LBOUT.log("LoadBalancerUtil.loadAllVS:: total PM count:: "+count, 1);
           }
       }catch(Exception e){
           e.printStackTrace();
       }
    }
    
    /**
     * Stores each object in turn; unlike setVsObjListToCache, an exception from one object stops
     * the loop.
     */
    public void setPMObjListToCache(String lbName,List<LBPMObject> pmObjList){
        for(LBPMObject pmObj:pmObjList){
            setPMObjToCache(lbName,pmObj);
        }
    }
    
    /**
     * Builds the member map from the object, taking poolName from allPool and the node's name and
     * IP from allNode, so the pool and node must already be cached under lbName; a missing one
     * throws NullPointerException before anything is stored. The suppression list is not touched.
     */
    public void setPMObjToCache(String lbName,LBPMObject pmObj){
        Map<String,Object> pmMap =  new HashMap();
        // The load balancer MOID is looked up by name in the database rather than read from the
        // object.
        long lbMoId = MODBUtil.getInstance().getMoID(lbName);
        long moId = pmObj.getPmMoId();
        String instance = pmObj.getPmInstance();
        long poolId = pmObj.getPoolId();
        String poolName = (String)allPool.get(lbName).get(poolId).get("poolName");
        long nodeId = pmObj.getNodeId();
        Map<String,Object> nodeDetails = allNode.get(lbName).get(nodeId);
        String nodeName = (String)nodeDetails.get("nodeName");
        
        pmMap.put("pmMoId", moId);
        pmMap.put("lbMoId", lbMoId);
        pmMap.put("poolId", poolId);
        pmMap.put("poolName", poolName);
        pmMap.put("nodeId",nodeId);
        // nodeIp is set here but not by loadAllPoolMember; getLBPoolMemberList sets it on the maps
        // it returns.
        pmMap.put("nodeIp",nodeDetails.get("nodeIpAddress"));
        pmMap.put("nodeName", nodeName);
        pmMap.put("pmInstance",instance);
        pmMap.put("pmPort",pmObj.getPmPort());
        pmMap.put("weight", pmObj.getWeight());
        pmMap.put("availState", pmObj.getAvailState());
        pmMap.put("enableState", pmObj.getEnableState());
        pmMap.put("statusReason",pmObj.getStatusReason());
        pmMap.put("availStateStr",NmsUtil.GetString(F5LoadBalancerConstants.PM_AVAIL_STATE_MAP.get(pmObj.getAvailState())));
        pmMap.put("enableStateStr",NmsUtil.GetString(F5LoadBalancerConstants.PM_ENABLE_STATE_MAP.get(pmObj.getEnableState())));
        int enabled =  pmObj.getEnabled();
        pmMap.put("enabled",enabled);
        pmMap.put("responseState",pmObj.getResponseState());
        pmMap.put("name", pmObj.getName());
        pmMap.put("status",  pmObj.getStatus());
        pmMap.put("displayName", pmObj.getDisplayName());
        pmMap.put("state", pmObj.getState());
        
        if(allPoolMember.get(lbName) == null){
            Map<Long,Map<String,Object>> moMap =  new HashMap();
            moMap.put(moId, pmMap);
            allPoolMember.put(lbName, moMap); 
        }else{
            Map<Long,Map<String,Object>> moMap = allPoolMember.get(lbName);
            moMap.put(moId, pmMap);
        }
        
        if(allPMInstanceAndId.get(lbName) == null){
            Map<String,Long> instanceMap =  new HashMap();
            instanceMap.put(instance, moId);
            allPMInstanceAndId.put(lbName, instanceMap); 
        }else{
            Map<String,Long> instanceMap = allPMInstanceAndId.get(lbName);
            instanceMap.put(instance, moId);
        }
        
        if(allPMDisplayNameAndId.get(lbName) == null){
            Map<String,Long> displayMap =  new HashMap();
            displayMap.put(pmObj.getDisplayName(), moId);
            allPMDisplayNameAndId.put(lbName, displayMap);
        }else{
            Map<String,Long> displayMap = allPMDisplayNameAndId.get(lbName);
            displayMap.put(pmObj.getDisplayName(), moId);
        }
    }
    
    /**
     * Shallow copy of POOLID to pool map, or null for an unknown load balancer.
     */
    public Map<Long,Map<String,Object>> getPoolFromCache(String lbMoName){
        return (allPool.get(lbMoName)!=null)?new HashMap((allPool.get(lbMoName))):null;
    }
    
    /**
     * Returns null only for an unknown load balancer; for a known one the pool must be cached,
     * since copying a missing entry throws NullPointerException.
     */
    public Map<String,Object> getPoolFromCache(String lbMoName,long poolId){
        return (allPool.get(lbMoName)!=null)?new HashMap((allPool.get(lbMoName).get(poolId))):null;
    }
    
    /**
     * Removes the pool and then its instance and name mappings, using the values stored in the
     * removed map. Returns true only when the pool was cached.
     */
    private boolean removePoolFromCache(String lbMoName,Long poolId){
        if(allPool.get(lbMoName) != null){
            Map<Long,Map<String,Object>> poolMap = allPool.get(lbMoName);
            Map<String,Object> removedMap = poolMap.remove(poolId);
            
            if(removedMap!=null){
                String instance = (String)removedMap.get("poolInstance");
                String name = (String)removedMap.get("poolName");
                removePoolInstanceFromCache(lbMoName,instance);
                removePoolNameFromCache(lbMoName,name);
                return true;
            }
        }
        
        return false;
    }
    
    public Map<String,Long> getPoolInstanceFromCache(String lbMoName){
        return (allPoolInstanceAndId.get(lbMoName)!=null)?new HashMap((allPoolInstanceAndId.get(lbMoName))):null;
    }
    
    /**
     * Returns whether the instance was mapped.
     */
    private boolean removePoolInstanceFromCache(String lbMoName,String poolInstance){
        if(allPoolInstanceAndId.get(lbMoName) != null){
            Map<String,Long> poolMap = allPoolInstanceAndId.get(lbMoName);
            return poolMap.remove(poolInstance)!=null;
        }
        
        return false;
    }
    
    public Map<String,Long> getPoolNameVsIdFromCache(String lbMoName){
        return (allPoolNameAndId.get(lbMoName)!=null)?new HashMap((allPoolNameAndId.get(lbMoName))):null;
    }
    
    /**
     * Returns whether the name was mapped.
     */
    private boolean removePoolNameFromCache(String lbMoName,String poolName){
        if(allPoolNameAndId.get(lbMoName) != null){
            Map<String,Long> poolMap = allPoolNameAndId.get(lbMoName);
            return poolMap.remove(poolName)!=null;
        }
        
        return false;
    }
    
    /**
     * Shallow copy of NODEID to node map, or null for an unknown load balancer.
     */
    public Map<Long,Map<String,Object>> getNodeFromCache(String lbMoName){
        return (allNode.get(lbMoName)!=null)?new HashMap((allNode.get(lbMoName))):null;
    }
    
    /**
     * As with pools, null comes back only for an unknown load balancer; a missing node under a
     * known one throws.
     */
    public Map<String,Object> getNodeFromCache(String lbMoName,long nodeId){
        return (allNode.get(lbMoName)!=null)?new HashMap((allNode.get(lbMoName).get(nodeId))):null;
    }
    
    /**
     * Removes the node and then its instance and name mappings, using the values stored in the
     * removed map.
     */
    private boolean removeNodeFromCache(String lbMoName,Long nodeId){
        if(allNode.get(lbMoName) != null){
            Map<Long,Map<String,Object>> nodeMap = allNode.get(lbMoName);
            Map<String,Object> removedMap = nodeMap.remove(nodeId);
            
            if(removedMap!=null){
                String instance = (String)removedMap.get("nodeInstance");
                String name = (String)removedMap.get("nodeName");
                removeNodeInstanceFromCache(lbMoName,instance);
                removeNodeNameFromCache(lbMoName,name);
                return true;
            }
        }
        
        return false;
    }
    
    public Map<String,Long> getNodeInstanceFromCache(String lbMoName){
        return (allNodeInstanceAndId.get(lbMoName)!=null)?new HashMap((allNodeInstanceAndId.get(lbMoName))):null;
    }
    
    private boolean removeNodeInstanceFromCache(String lbMoName,String nodeInstance){
        if(allNodeInstanceAndId.get(lbMoName) != null){
            Map<String,Long> nodeMap = allNodeInstanceAndId.get(lbMoName);
            return nodeMap.remove(nodeInstance)!=null;
        }
        
        return false;
    }
    
    public Map<String,Long> getNodeNameVsIdFromCache(String lbMoName){
        return (allNodeNameAndId.get(lbMoName)!=null)?new HashMap((allNodeNameAndId.get(lbMoName))):null;
    }
    
    private boolean removeNodeNameFromCache(String lbMoName,String nodeName){
        if(allNodeNameAndId.get(lbMoName) != null){
            Map<String,Long> nodeMap = allNodeNameAndId.get(lbMoName);
            return nodeMap.remove(nodeName)!=null;
        }
        
        return false;
    }
    
    /**
     * Shallow copy of MOID to virtual server map, or null for an unknown load balancer.
     */
    public Map<Long,Map<String,Object>> getVSFromCache(String lbMoName){
        return (allVS.get(lbMoName)!=null)?new HashMap((allVS.get(lbMoName))):null;
    }
    
    /**
     * Copy of one virtual server map; as with pools, a missing MOID under a known load balancer
     * throws instead of returning null.
     */
    public Map<String,Object> getVSFromCache(String lbMoName,long vsMoId){
        return ((allVS.get(lbMoName)!=null)?new HashMap((allVS.get(lbMoName).get(vsMoId))):null);
    }
    
    /**
     * Shallow copy of instance to MOID, or null for an unknown load balancer.
     */
    public Map<String,Long> getVSInstanceFromCache(String lbMoName){
        return (allVSInstanceAndId.get(lbMoName)!=null)?new HashMap((allVSInstanceAndId.get(lbMoName))):null;
    }
    
    public Map<String,Long> getVSNameFromCache(String lbMoName){
        return (allVSNameAndId.get(lbMoName)!=null)?new HashMap((allVSNameAndId.get(lbMoName))):null;
    }
    
    /**
     * Copy of the suppressed instance list, or null for an unknown load balancer.
     */
    public List<String> getAlarmSuppressedVSInstanceFromCache(String lbMoName){
        return (allAlarmSuppressedVS.get(lbMoName)!=null)?new ArrayList((allAlarmSuppressedVS.get(lbMoName))):null;
    }
    
    /**
     * Removes only the instance mapping; the entry in allVS stays.
     */
    private boolean removeVSInstanceFromCache(String lbMoName,String vsInstance){
        if(allVSInstanceAndId.get(lbMoName) != null){
            Map<String,Long> vsMap = allVSInstanceAndId.get(lbMoName);
            return vsMap.remove(vsInstance)!=null;
        }
        
        return false;
    }
    
    private boolean removeVSNameFromCache(String lbMoName,String vsName){
        if(allVSNameAndId.get(lbMoName) != null){
            Map<String,Long> vsMap = allVSNameAndId.get(lbMoName);
            return vsMap.remove(vsName)!=null;
        }
        
        return false;
    }
    
    /**
     * Shallow copy of MOID to pool member map, or null for an unknown load balancer.
     */
    public Map<Long,Map<String,Object>> getPoolMemberFromCache(String lbMoname){
        return (allPoolMember.get(lbMoname)!=null)?new HashMap(allPoolMember.get(lbMoname)):null;
    }

    /**
     * Copy of one member's map, or null when either the load balancer or the MOID is unknown.
     */
    public Map<String, Object> getPoolMemberFromCache(String lbMoName, long pmMoId) {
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
     * Removes only the instance mapping; the entry in allPoolMember stays.
     */
    public boolean removePoolMemberInstanceFromCache(String lbMoName, String pmInstance) {
        if (allPMInstanceAndId.get(lbMoName) != null) {
            Map<String, Long> rsMap = allPMInstanceAndId.get(lbMoName);
            return rsMap.remove(pmInstance) != null;
        }
        return false;
    }

    /**
     * Removes only the display name mapping; the entry in allPoolMember stays.
     */
    public boolean removePoolMemberDisplayNameFromCache(String lbMoName, String displayName) {
        if (allPMDisplayNameAndId.get(lbMoName) != null) {
            Map<String, Long> rsMap = allPMDisplayNameAndId.get(lbMoName);
            return rsMap.remove(displayName) != null;
        }
        return false;
    }

    /**
     * Appends without a duplicate check, so disabling twice leaves the instance twice.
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

    /**
     * Removes the first equal string and returns whether one was found.
     */
    public boolean removePMInstanceFromAlarmSuppressedCache(String lbMoName, String instance) {
        if (allAlarmSuppressedPM.get(lbMoName) != null) {
            List<String> list = allAlarmSuppressedPM.get(lbMoName);
            return list.remove(instance);
        }
        return false;
    }

    /**
     * Get-or-create of the instance map; an existing instance is remapped to the new MOID.
     */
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

    /**
     * Stores or replaces the member and maps its pmInstance to the MOID; the display name map is
     * not updated here.
     */
    public void addPoolMemberToCache(String lbMoName, Long pmMoId, Map<String, Object> pmMap) {
        if (allPoolMember.get(lbMoName) == null) {
            Map<Long, Map<String, Object>> moMap = new HashMap<>();
            moMap.put(pmMoId, pmMap);
            allPoolMember.put(lbMoName, moMap);
        } else {
            Map<Long, Map<String, Object>> moMap = allPoolMember.get(lbMoName);
            moMap.put(pmMoId, pmMap);
        }
        addPollMemberInstanceToCache(lbMoName, (String) pmMap.get("pmInstance"), pmMoId);
    }

    /**
     * Returns poll name to graph id for every monitor in monitorList that has no PolledData row
     * under moName. When every monitor is found, or when the lookup fails, the map is empty.
     */
    public Map<String, Long> getNotAssociatedMonitors(String moName, List<String> monitorList) {
        Map<String, Long> notAssociatedMonitors = new HashMap();
        try {
            Map<String, Long> map = getPDDetails(moName, monitorList.toArray(new String[0]));
            OpManagerLogger.LBOUT.log("LoadBalancerUtil.getNotAssociatedMonitors: LB Monitors count in device: " + map.size(), 4);
            // getPDDetails returns one key per name found, so a size match means none is missing
            // and the graph lookup is skipped.
            if (map.size() != monitorList.size()) {
                List<String> removedMonitors = new ArrayList<String>();
                for(String pdName: monitorList) {
                    if(map.get(pdName)==null){
                        removedMonitors.add(pdName);
                    }
                }
                notAssociatedMonitors.putAll(GraphInfoDBUtil.getInstance().getGraphIds(removedMonitors.toArray(new String[0])));
            }
        } catch (Exception e) {
            OpManagerLogger.LBERR.log("LoadBalancerUtil.getNotAssociatedMonitors: Exception while checking monitors in device: " + e.getMessage(), 1);
            e.printStackTrace();
        }
        return notAssociatedMonitors;
    }

    /**
     * Collects the OS version and four last polled values for a device that must be in
     * allLBDevices. As in getKempLBInfo, a poll name with no PolledData row fails while unboxing,
     * and the map returns with only the keys set before it.
     */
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

            String val = getSingleInstanceLastPolledValue(pdDetails.get("F5LBSSLTPS"));
            retMap.put("sslTPS", val);

            val = getSingleInstanceLastPolledValue(pdDetails.get("F5LBSSLClientActiveConnections"));
            retMap.put("sslClientActiveConnection", val);

            val = getSingleInstanceLastPolledValue(pdDetails.get("F5LBSSLServerActiveConnections"));
            retMap.put("sslServerActiveConnection", val);

            val = getSingleInstanceLastPolledValue(pdDetails.get("SysUpTime"));
            if(val!=null) {
            	long currenttime = System.currentTimeMillis();
            	// 3600 * 1000 = 3,600,000 ms, the same hours reading as in getKempLBInfo: "2"
            	// gives now minus 7,200,000 ms.
            	long upTimeAsMilli = currenttime - ((Long.parseLong(val))*3600*1000l);
            	retMap.put("sysupTime", MerakiAPIUtil.getInstance().getTimeFormat(upTimeAsMilli));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retMap;
    }

    /**
     * Starts from virtual servers, joins each one's default pool and that pool's members, and
     * accepts a match on load balancer, virtual server or pool member MOID. A member whose pool is
     * no virtual server's default pool cannot be reached from a virtual server row, so the second
     * query, which starts from members, covers it.
     */
    public boolean checkMoAvailableInLB(long moId){
        try{
            SelectQuery sq = new SelectQueryImpl(new Table("LBVirtualServerDetails"));
            sq.addSelectColumn(new Column("LBVirtualServerDetails", "*"));
            sq.addSelectColumn(new Column("LBPoolMemberDetails", "*"));
            sq.addSelectColumn(new Column("LBPoolDetails", "*"));
            sq.addJoin(new Join("LBVirtualServerDetails", "LBPoolDetails", new String[]{"DEFAULTPOOL"}, new String[]{"POOLID"}, Join.LEFT_JOIN));
            sq.addJoin(new Join("LBPoolDetails", "LBPoolMemberDetails", new String[]{"POOLID"}, new String[]{"POOLID"}, Join.LEFT_JOIN));
            sq.setCriteria(new Criteria(new Column("LBVirtualServerDetails","LBMOID"), moId, QueryConstants.EQUAL).or(new Criteria(new Column("LBVirtualServerDetails","VSMOID"), moId, QueryConstants.EQUAL)).or(new Criteria(new Column("LBPoolMemberDetails","PMMOID"), moId, QueryConstants.EQUAL)));
            DataObject selDo = DataAccess.get(sq);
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

    /**
     * Same three-way match, but driven from LBPoolMemberDetails, so members show up even when no
     * virtual server uses their pool.
     */
    public boolean checkChildMOAvailableInLB(long moId){
        try{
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

    /**
     * True when at least one LBPoolDetails row has the id; a failed query gives false.
     */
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

    /**
     * Every virtual server of the load balancer with its managed object row; no sub-level filter
     * applies in this family.
     */
    private DataObject getLBVSDoForSummary(Long moId) {
        DataObject selDo = null;
        try {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("MANAGEDOBJECT"));
            sq.addSelectColumn(new Column("LBVirtualServerDetails", "*"));
            sq.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
            sq.addJoin(new Join("MANAGEDOBJECT", "LBVirtualServerDetails", new String[]{"MOID"}, new String[]{"VSMOID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(new Column("LBVirtualServerDetails", "LBMOID"), moId, QueryConstants.EQUAL);

            sq.setCriteria(criteria);
            selDo = DataAccess.get(sq);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selDo;
    }

    /**
     * The pool that is the given virtual server's default pool, with its member rows.
     */
    private DataObject getLBPoolDoForSummary(Long vsMOID) {
        DataObject selDo = null;
        try {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("LBPoolDetails"));
            sq.addSelectColumn(new Column("LBVirtualServerDetails", "*"));
            sq.addSelectColumn(new Column("LBPoolMemberDetails", "*"));
            sq.addSelectColumn(new Column("LBPoolDetails", "*"));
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
     * Same node shape as getKempTreeViewDetails for the string-based family. A load balancer
     * yields virtual servers, a virtual server yields its default pool, and a pool yields its
     * members. For the pool level the id passed in is a POOLID, because pool nodes carry POOLID as
     * their id.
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
                            // A DEFAULTPOOL of -1 gets no expand arrow; any other value marks the
                            // node expandable.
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
                        // Pools have no managed object status of their own, so their icon comes
                        // from this severity map keyed by AVAILSTATE text.
                        Map<String, Integer> severityMap = LoadBalancerUtil.getInstance().getSeverityMap("F5VirtualServer");
                        Iterator<Row> itr = selDo.getRows("LBPoolDetails");
                        while (itr.hasNext()) {
                            Row poolRow = itr.next();
                            // Only used to set the children flag: any member row makes the pool
                            // expandable.
                            Row pmRow = selDo.getRow("LBPoolMemberDetails", poolRow);
                            String displayName = poolRow.getString("POOLNAME");
                            Map<Object, Object> map = new HashMap<>();
                            Map childMap = new HashMap<>();
                            childMap.put("title", displayName);
                            map.put("a_attr", childMap);
                            // An enabled pool shows the severity of its availability state; any
                            // other enable state shows status1.
                            if (poolRow.getInt("ENABLESTATE").equals(F5LoadBalancerConstants.POOL_ENABLE_STATE_ENABLED)) {
                                map.put("icon", "status" + severityMap.get(poolRow.getInt("AVAILSTATE")+""));
                            } else {
                                map.put("icon", "status1");
                            }
                            long id = poolRow.getLong("POOLID");
                            map.put("id", id + "");
                            map.put("text", displayName);
                            map.put("type", "LBPool");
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
     * Unknown types and failures both return an empty list.
     */
    public List getLBChildList(String moName, String type) {
        try {
            switch(type) {
                case "virtualServer":
                    return getLBVSList(moName);
                case "poolMember":
                    return getLBPoolMemberList(moName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Builds one entry per virtual server from the cached map, keyed by vsName, adds the default
     * pool's name and one status per pool member, then merges four counters matched by name. Pool
     * member display names come from the pool member cache, so every member row must have a cached
     * entry.
     */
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
                            // A member whose ENABLESTATE is 1 shows the severity of its
                            // AVAILSTATE; any other enable state shows status 1.
                            if(enableState==1){
                                int availState = pmRow.getInt("AVAILSTATE");
                                moStatus = severityMap.get(availState+"");
                            }else{
                                moStatus = 1;
                            }
                            Map<String, Integer> rsMap = new HashMap<>();
                            rsMap.put((String) pmDetails.get("displayName"), moStatus);
                            pmStatus.add(rsMap);
                        }
                    }
                    vsDetails.put("poolMemberCount", pmStatus.size());
                    vsDetails.put("poolMembers", pmStatus);
                    // Keyed by vsName because the per-instance polled values for this family are
                    // keyed by name.
                    vsMap.put((String) vsDetails.get("vsName"), vsDetails);
                }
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

    /**
     * Matches polled keys to details entries by exact string, with no dot stripping: key "web"
     * with value 2048.0 and key "inBytes" stores getValueinMbps(2048) on the entry named "web".
     * Non-numeric values and keys with no entry are skipped.
     */
    private void setLBValueToMap(Map<String, Object> lastPDValue, Map<String, Map<String, Object>> detailsMap, String key) {
        try {
            for (Map.Entry<String, Object> entry : lastPDValue.entrySet()) {
                String indexStr = entry.getKey();
                Long value = this.getValueAsLong(entry.getValue());
                if ((value != null) && (detailsMap.get(indexStr) != null)) {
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

    /**
     * Virtual servers of one load balancer, each with its managed object row, the pool named by
     * DEFAULTPOOL and that pool's member rows, all in one result for getLBVSList.
     */
    private DataObject getVSDOForLB(Long lbMoId) {
        DataObject selDo = null;
        try {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("LBVirtualServerDetails"));
            sq.addSelectColumn(new Column("LBVirtualServerDetails", "*"));
            sq.addSelectColumn(new Column("LBPoolMemberDetails", "*"));
            sq.addSelectColumn(new Column("LBPoolDetails", "*"));
            sq.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
            sq.addJoin(new Join("LBVirtualServerDetails", "MANAGEDOBJECT", new String[] {"VSMOID"}, new String[] {"MOID"}, 2));
            sq.addJoin(new Join("LBVirtualServerDetails", "LBPoolDetails", new String[] {"DEFAULTPOOL"}, new String[] {"POOLID"}, 1));
            sq.addJoin(new Join("LBPoolDetails", "LBPoolMemberDetails", new String[] {"POOLID"}, new String[] {"POOLID"}, 1));
            sq.setCriteria(new Criteria(new Column("LBVirtualServerDetails", "LBMOID"), lbMoId, 0));
            selDo = DataAccess.get(sq);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selDo;
    }

    /**
     * Builds one entry per pool member from the cached member map, keyed by display name, adds the
     * name of a virtual server using its pool and the node's IP address, then merges four counters
     * matched by display name. The cache copy is shallow, so pmDetails here is the cached map
     * itself.
     */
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
                    // The virtual server row is looked up through the pool row; a pool that is no
                    // virtual server's default pool gives null and no vsName.
                    Row vsRow = dataObject.getRow("LBVirtualServerDetails", poolRow);
                    long pmMoId = moRow.getLong("MOID");
                    Map<String, Object> pmDetails = pmMap.get(pmMoId);
                    if (vsRow != null) {
                        pmDetails.put("vsName", vsRow.getString("VSNAME"));
                    }
                    pmDetails.put("nodeIp", nodeRow.getString("NODEIPADDRESS"));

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
        return new ArrayList<>();
    }

    /**
     * Pool members with their pool, node, managed object row and any virtual server whose default
     * pool is the member's pool. A member matches when either its pool's or its node's LBMOID is
     * the load balancer.
     */
    private DataObject geLBPoolMemberDO(Long lbMoId) {
        DataObject selDo = null;
        try {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("LBPoolMemberDetails"));
            sq.addSelectColumn(new Column("LBPoolMemberDetails", "*"));
            sq.addSelectColumn(new Column("LBPoolDetails", "*"));
            sq.addSelectColumn(new Column("LBNodeDetails", "*"));
            sq.addSelectColumn(new Column("LBVirtualServerDetails", "*"));
            sq.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
            sq.addJoin(new Join("LBPoolMemberDetails", "LBPoolDetails", new String[] {"POOLID"}, new String[] {"POOLID"}, 2));

            sq.addJoin(new Join("LBPoolMemberDetails", "LBNodeDetails", new String[] {"NODEID"}, new String[] {"NODEID"}, 2));
            sq.addJoin(new Join("LBPoolMemberDetails", "MANAGEDOBJECT", new String[] {"PMMOID"}, new String[] {"MOID"}, 2));
            sq.addJoin(new Join("LBPoolDetails", "LBVirtualServerDetails", new String[] {"POOLID"}, new String[] {"DEFAULTPOOL"}, 1));
            sq.setCriteria(new Criteria(new Column("LBPoolDetails", "LBMOID"), lbMoId, 0).or(new Criteria(new Column("LBNodeDetails", "LBMOID"), lbMoId, 0)));
            selDo = DataAccess.get(sq);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selDo;
    }

    /**
     * Unknown types leave the empty map.
     */
    public Map getLBChildSummary(String lbMoName, long moId, String type) {
        Map<String, Object> retMap = new HashMap<>();
        switch (type) {
            case "virtualServer" -> retMap = this.getLBVSSummary(lbMoName, moId);
            case "poolMember" -> retMap = this.gePoolMemberSummary(lbMoName, moId);
        }
        return retMap;
    }

    /**
     * Same shape as getKempVsSummary, but counters are matched by exact vsName through the String
     * overload of getPDValueForIndex; an unknown virtual server gives a null result.
     */
    private Map<String, Object> getLBVSSummary(String lbMoName, long moId) {
        Map<String, Object> vsMap = new HashMap<>();
        try {
            vsMap = this.getVSFromCache(lbMoName, moId);
            if (!vsMap.isEmpty()) {
                Map<String, Long> pdMap = this.getPDDetails(lbMoName, new String[] {"F5VSTotalConns", "F5VSActiveConns", "F5VSInBytes", "F5VSOutBytes", "F5VSInPackets", "F5VSOutPackets"});
                Map<String, Object> lastPolledValue = this.geMultipleInstanceLastPolledValue(pdMap.get("F5VSTotalConns"));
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
                vsMap.put("availability", APIDBUtil.getInstance().getAvailGraphDataForDevice((String) vsMap.get("name")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vsMap;
    }

    /**
     * Returns the value under the key equal to index, converted by getValueAsLong; no match gives
     * null.
     */
    private Long getPDValueForIndex(Map<String, Object> lastPDValue, String index) {
        try {
            for (Map.Entry<String, Object> entry : lastPDValue.entrySet()) {
                String indexStr = entry.getKey();
                if (indexStr.equals(index)) {
                    return this.getValueAsLong(entry.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same shape as getLBVSSummary for a pool member, matched by display name, and adds the
     * member's pool method text from the pool cache. The member's pool must be cached, or the pool
     * lookup throws and the result keeps only the fields set before it.
     */
    private Map<String, Object> gePoolMemberSummary(String lbMoName, long pmMoId) {
        Map<String, Object> pmMap = new HashMap<>();
        try {
            pmMap = this.getPoolMemberFromCache(lbMoName, pmMoId);
            if (!pmMap.isEmpty()) {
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
                pmMap.put("poolLBMethod", this.getPoolFromCache(lbMoName, (Long) pmMap.get("poolId")).get("lbMethodStr"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pmMap;
    }

    /**
     * Unknown types do nothing.
     */
    public void enableLBChildAlert(String lbMoName, long moId, String type, boolean enable) {
        switch (type) {
            case "virtualServer" -> this.enableLBVSAlert(lbMoName, moId, enable);
            case "poolMember" -> this.enablePoolMemberAlert(lbMoName, moId, enable);
        }
    }

    /**
     * Same sequence as enableKempVsAlert for a virtual server of this family, except that disable
     * appends its instance to the alarm suppression list and enable removes it. The audit entries
     * use the same operation keys as the other family.
     */
    private void enableLBVSAlert(String lbMoName, long vsMoId, boolean enable) {
        try {
            Map<String, Object> vsMap = this.getVSFromCache(lbMoName, vsMoId);
            // When the cache has no entry nothing is touched and no audit is written.
            if (vsMap != null) {
                TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
                LBVSObject vsObject = (LBVSObject) topoAPI.getByName((String) vsMap.get("name"));
                if (enable) {
                    vsMap.put("enabled", F5LoadBalancerConstants.VS_ENABLED);
                    vsObject.setEnabled(F5LoadBalancerConstants.VS_ENABLED);
                } else {
                    vsMap.put("enabled", F5LoadBalancerConstants.VS_DISABLED);
                    vsObject.setEnabled(F5LoadBalancerConstants.VS_DISABLED);
                }
                topoAPI.updateObject(vsObject);
                OpManagerLogger.LBOUT.log("LoadBalancerUtil.enableLBVSAlert:: Enabled alert :: " + enable + ":: for VS:: " + vsMoId, 1);
            }
            if (vsMap == null) {
                return;
            }
            // The earlier get returned a copy, so this write-back makes the new enabled value
            // visible and reasserts the instance and name mappings.
            this.addVSToCache(lbMoName, vsMoId, vsMap);

            String instance = (String) vsMap.get("vsInstance");
            Long optype;
            Map auditOperations = OpManagerServerUtil.auditOperations;
            if (enable) {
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

    /**
     * Same sequence for a pool member: a copy from the cache, the topology update, the write-back
     * through addPoolMemberToCache and the alarm suppression list update keyed by pmInstance.
     */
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
            if (pmMap == null) {
                return;
            }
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

    /**
     * Counts every virtual server of the load balancer by state, with "total" as the row count, in
     * the same form as getKempVSSummary. The MOID comes from allLBDevices, so an unknown name
     * fails to unbox and gives an empty map.
     */
    public Map<Object, Integer> getLBVSSummary(String lbMoName) {
        Map<Object, Integer> retMap = new HashMap<>();
        try {
            long moId = this.getLBMoIdFromCache(lbMoName);
            DataObject selDo = this.getLBVSDoForSummary(moId);
            if (!selDo.isEmpty()) {
                Iterator<Row> itr = selDo.getRows("MANAGEDOBJECT");
                retMap.put("total", selDo.size("MANAGEDOBJECT"));
                while (itr.hasNext()) {
                    Row moRow = itr.next();
                    int state = moRow.getInt("STATE");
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

    /**
     * Counts pool members by managed object state in the same form, using the device cache MOID
     * and the pool-or-node match of geLBPoolMemberDO.
     */
    public Map<String, Integer> getLBPoolMemberSummary(String lbMoName) {
        Map<String, Integer> retMap = new HashMap<>();
        try {
            long lbMoId = DeviceCacheHandler.getInstance().getDeviceMoID(lbMoName);
            DataObject selDo = this.geLBPoolMemberDO(lbMoId);
            if (!selDo.isEmpty()) {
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
