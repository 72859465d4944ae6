package com.me.opmanager.server.loadbalancer.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import com.me.opmanager.server.loadbalancer.KempLoadBalancerConstants;
import com.me.opmanager.server.loadbalancer.topoobject.KempVSObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Keeps in-memory caches of load balancer devices, virtual servers, real servers, pools,
// nodes and pool members, keyed by the load balancer's managed object name.
public class LoadBalancerUtil {

	/**
	 * Element type name to a map of element state to severity. It is filled once at construction
	 * and only read afterwards.
	 */
	private Map<String, Map<String, Integer>> elementStateSeverityMap = new HashMap();
	private Map<String, Long> allKempLBDevices = new HashMap<>();
	private Map<String, Map<Long, Map<String, Object>>> allKempVS = new HashMap<>();
	private Map<String, Map<Integer, Long>> allKempVSIndex = new HashMap<>();
	private Map<String, ArrayList<Integer>> allKempDeletedVS = new HashMap<>();
	private Map<String, ArrayList<Integer>> allKempUnmanagedVS = new HashMap<>();
	private Map<String, Map<Long, Map<String, Object>>> allKempRS = new HashMap<>();
	private Map<String, Map<Integer, Long>> allKempRSIndex = new HashMap<>();
	private Map<String, ArrayList<Integer>> allKempDeletedRS = new HashMap<>();
	private Map<String, ArrayList<Integer>> allKempUnmanagedRS = new HashMap<>();

	private Map<String, Long> allLBDevices = new HashMap<>();

	private Map<String, Map<Long, Map<String, Object>>> allPool = new HashMap<>();
	private Map<String, Map<String, Long>> allPoolInstanceAndId = new HashMap<>();
	private Map<String, Map<String, Long>> allPoolNameAndId = new HashMap<>();

	private Map<String, Map<Long, Map<String, Object>>> allNode = new HashMap<>();
	private Map<String, Map<String, Long>> allNodeInstanceAndId = new HashMap<>();
	private Map<String, Map<String, Long>> allNodeNameAndId = new HashMap<>();

	private Map<String, Map<Long, Map<String, Object>>> allVS = new HashMap<>();
	private Map<String, Map<String, Long>> allVSInstanceAndId = new HashMap<>();
	private Map<String, Map<String, Long>> allVSNameAndId = new HashMap<>();
	private Map<String, ArrayList<String>> allAlarmSuppressedVS = new HashMap<>();

	private Map<String, Map<Long, Map<String, Object>>> allPoolMember = new HashMap<>();
	private Map<String, Map<String, Long>> allPMInstanceAndId = new HashMap<>();
	private Map<String, Map<String, Long>> allPMDisplayNameAndId = new HashMap<>();
	private Map<String, ArrayList<String>> allAlarmSuppressedPM = new HashMap<>();

	private static LoadBalancerUtil util = null;

	/**
	 * Lazily creates the single instance. It is synchronized so that the database loads in the
	 * constructor run only once, even when several threads ask for the instance first.
	 */
	public static synchronized LoadBalancerUtil getInstance() {
		if (util == null) {
			util = new LoadBalancerUtil();
		}
		return util;
	}

	/**
	 * The caches are filled only when isAllowedEdition() holds. Otherwise every map stays empty,
	 * so lookups return null or false rather than throwing.
	 */
	private LoadBalancerUtil() {
		if (isAllowedEdition()) {
			loadLBChildStateMapping();
			loadAllKempLB();
			loadAllLBDetails();
		}
	}

	/**
	 * A failure here is logged and swallowed. elementStateSeverityMap is then left partly filled
	 * or empty, and construction still goes on to the other loads.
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
					// Only the severity rows joined to this element row are read. An element type
					// with no state rows still gets an entry, holding an empty map.
					Iterator<Row> sevItr = dObj.getRows("ElementStateSeverity", eleRow);
					while (sevItr.hasNext()) {
						Row sevRow = sevItr.next();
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

	private void loadAllKempLB() {

		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			boolean lbAvailable = false;
			// DISTINCT is needed because each load balancer joins once per virtual server row.
			// Without it the same name would be put several times.
			String qry = "select distinct mo.moid,mo.name from ManagedObject mo inner join KempVSDetails vs on mo.moid=vs.lbmoid";
			ps = ConnectionPool.getInstance().getPreparedStatement(qry);
			rs = ps.executeQuery();
			while (rs.next()) {
				OpManagerLogger.LBOUT.log("LoadBalancerUtil.loadAllKempLB:: Kemp Load balancer exists", 1);
				allKempLBDevices.put(rs.getString(2), rs.getLong(1));
				lbAvailable = true;
			}
			// Every device that has Kemp virtual servers is registered in allKempLBDevices. The
			// per-device VS/RS caches are built only when the server role is not 1, and only if at
			// least one such device exists.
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
			// The result set and statement are always closed, including when the query or a child
			// load throws.
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}
	}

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
			// As with the Kemp load, pools, nodes, virtual servers and pool members are cached
			// only when the server role is not 1. Pools and nodes are loaded before virtual
			// servers and pool members.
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
	 * Returns the joined KempVSDetails and MANAGEDOBJECT rows whose ENABLED column is compared to
	 * `enabled` using the operator code `qryConstants`. If the query throws, this returns null,
	 * and callers then fail on isEmpty() inside their own catch.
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

	private void loadAllKempVS() {
		try {

			// Uses the operator code 1 against KEMPVS_DELETED. loadKempDeletedVSIndex passes 0
			// with the same value, so the two loads split rows on the deleted flag.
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
					// The cache key is the device name taken from DeviceCacheHandler, not a column
					// of this query. If the device is not cached there, the exception ends the
					// whole loop and later rows are not loaded.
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
					// The state and schedule labels are looked up once here. A code missing from
					// the constant maps is stored as a null label.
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
					if (allKempVS.get(lbName) == null) {
						Map<Long, Map<String, Object>> moMap = new HashMap<>();
						moMap.put(vsMoId, vsMap);
						allKempVS.put(lbName, moMap);
					} else {
						Map<Long, Map<String, Object>> moMap = allKempVS.get(lbName);
						moMap.put(vsMoId, vsMap);
					}
					// Keeps the index to vsMoId reverse map in step with allKempVS. If two rows
					// share a vsIndex on one device, the later row wins.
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
				OpManagerLogger.LBOUT.log("LoadBalancerUtil.loadAllKempVS:: total vs count:: " + count, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the same key set as loadAllKempVS, so entries added at runtime look identical to
	 * those loaded at startup.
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
	 * The map must hold an Integer under "vsIndex". The cast and auto-unboxing in
	 * addKempVsIndexToCache throw if it is missing or has another type.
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

	public Map<Long, Map<String, Object>> getKempVSFromCache(String lbMoName) {
		// Returns a shallow copy. Callers may add or remove entries without touching the cache,
		// but the inner per-VS maps are still the cached objects.
		return allKempVS.get(lbMoName) != null ? new HashMap<>(allKempVS.get(lbMoName)) : null;
	}

	public Map<String, Object> getKempVSFromCache(String lbMoName, long vsMoId) {
		// Copies the single VS map, so changing the result does not change the cache.
		Map<String, Object> vsDetails = allKempVS.get(lbMoName) != null ? allKempVS.get(lbMoName).get(vsMoId) : null;
		return vsDetails != null ? new HashMap<>(vsDetails) : null;
	}

	/**
	 * Drops the VS and also its index from both the index map and the unmanaged list. The index is
	 * read before the entry is removed, because it is only known from the cached details. Returns
	 * false when the device or the VS is not cached.
	 */
	public boolean removeKempVsFromCache(String lbMoName, Long vsMoId) {
		if (allKempVS.get(lbMoName) != null) {
			Map<Long, Map<String, Object>> moMap = allKempVS.get(lbMoName);
			if (moMap.get(vsMoId) != null) {
				Map<String, Object> vsDetails = moMap.get(vsMoId);
				Integer vsIndex = (Integer) vsDetails.get("vsIndex");
				removeKempVsIndexFromCache(lbMoName, vsIndex);
				removeKempVsIndexFromUnmanagedCache(lbMoName, vsIndex);
			}
			return moMap.remove(vsMoId) != null;
		}
		return false;
	}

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

	public Map<Integer, Long> getKempVsIndexFromCache(String lbMoName) {
		return allKempVSIndex.get(lbMoName) != null ? new HashMap<>(allKempVSIndex.get(lbMoName)) : null;
	}

	/**
	 * The key is an Integer, so this removes the mapping for that index value.
	 */
	private boolean removeKempVsIndexFromCache(String lbMoName, Integer vsIndex) {
		if (allKempVSIndex.get(lbMoName) != null) {
			Map<Integer, Long> vsMap = allKempVSIndex.get(lbMoName);
			return vsMap.remove(vsIndex) != null;
		}
		return false;
	}

	/**
	 * Lists are not de-duplicated. Running this load twice, or adding an index already present,
	 * stores it twice.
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
	 * Returns a copy, or null when the device has no deleted indexes. A null result means none are
	 * recorded, not an error.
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
	 * The parameter is typed Integer, so List.remove(Object) removes the first element equal to
	 * the value, not the element at that position. Changing the type to int would select
	 * remove(int) and remove by position.
	 */
	public boolean removeKempVsIndexFromDeletedCache(String lbMoName, Integer index) {
		if (allKempDeletedVS.get(lbMoName) != null) {
			List<Integer> list = allKempDeletedVS.get(lbMoName);
			return list.remove(index);
		}
		return false;
	}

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

	public ArrayList<Integer> getKempUnmanagedVsIndexFromCache(String lbMoName) {
		return allKempUnmanagedVS.get(lbMoName) != null ? new ArrayList<>(allKempUnmanagedVS.get(lbMoName)) : null;
	}

	/**
	 * Like the deleted list, this removes only the first occurrence of the value. A duplicated
	 * index leaves one copy behind.
	 */
	public boolean removeKempVsIndexFromUnmanagedCache(String lbMoName, Integer index) {
		if (allKempUnmanagedVS.get(lbMoName) != null) {
			List<Integer> list = allKempUnmanagedVS.get(lbMoName);
			return list.remove(index);
		}
		return false;
	}

	public void addKempLBCache(String moName, Long moId) {
		allKempLBDevices.put(moName, moId);
	}

	public Long getKempLBMoIdFromCache(String moName) {
		return allKempLBDevices.get(moName);
	}

	public boolean isKempLB(String moName) {
		return allKempLBDevices.containsKey(moName);
	}

	/**
	 * containsValue scans every entry, so this costs time proportional to the number of devices,
	 * unlike the name lookup.
	 */
	public boolean isKempLB(Long moId) {
		return allKempLBDevices.containsValue(moId);
	}

	public boolean isLBDevice(String moName) {
		return allLBDevices.containsKey(moName);
	}

	public boolean isLBDevice(Long moId) {
		return allLBDevices.containsValue(moId);
	}

	public void addLBCache(String moName, Long moId) {
		allLBDevices.put(moName, moId);
	}

	public Long getLBMoIdFromCache(String moName) {
		return allLBDevices.get(moName);
	}

	/**
	 * The device entry is always removed, but its VS and RS caches are cleared only when the
	 * server role is not 1, matching the roles that built them in loadAllKempLB.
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

}
