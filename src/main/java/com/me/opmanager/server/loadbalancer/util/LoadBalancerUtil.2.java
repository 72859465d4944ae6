package com.me.opmanager.server.loadbalancer.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.CustomFieldsUtil;
import com.adventnet.me.opmanager.wireless.api.MerakiAPIUtil;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.hardwaremonitoring.util.HardwareSensorUtil;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import com.me.opmanager.server.loadbalancer.KempLoadBalancerConstants;
import com.me.opmanager.server.loadbalancer.topoobject.KempRSObject;
import com.me.opmanager.server.topo.CoreTopoUtil;
import com.me.opmanager.server.topo.UpdateTopoTable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoadBalancerUtil
{
	private Map<String, Map<String, Integer>> elementStateSeverityMap = new HashMap();

	private Map<String, Map<Long, Map<String, Object>>> allKempRS = new HashMap(); //No I18N
	private Map<String, Map<Integer, Long>> allKempRSIndex = new HashMap(); //No I18N
	
	private Map<String, ArrayList<Integer>> allKempDeletedRS = new HashMap(); // for Kemp loadMaster //No I18N
	
	private Map<String, ArrayList<Integer>> allKempUnmanagedRS = new HashMap(); //for Kemp loadMaster //No I18N

	private Map<String, Long> allLBDevices = new HashMap();
	private Map<String, Map<Long, Map<String, Object>>> allPool = new HashMap();
	private Map<String, Map<String, Long>> allPoolInstanceAndId = new HashMap();
	private Map<String, Map<String, Long>> allPoolNameAndId = new HashMap();
	private Map<String, Map<Long, Map<String, Object>>> allNode = new HashMap();
	private Map<String, Map<String, Long>> allNodeInstanceAndId = new HashMap();
	private Map<String, Map<String, Long>> allNodeNameAndId = new HashMap();

	private Map<String, Map<Long, Map<String, Object>>> allVS = new HashMap();
	private Map<String, Map<String, Long>> allVSInstanceAndId = new HashMap();
	private Map<String, Map<String, Long>> allVSNameAndId = new HashMap();
	private Map<String, ArrayList<String>> allAlarmSuppressedVS = new HashMap();
	
	private Map<String, Map<Long, Map<String, Object>>> allPoolMember = new HashMap();
	private Map<String, Map<String, Long>> allPMInstanceAndId = new HashMap();
	private Map<String, Map<String, Long>> allPMDisplayNameAndId = new HashMap();
	private Map<String, ArrayList<String>> allAlarmSuppressedPM = new HashMap();
	
	public void removeLBFromCache(String lbName)
	{
		allLBDevices.remove(lbName);
		// On server role 1, only the LB device entry is dropped. The VS, pool, node and
		// pool-member caches for the LB are cleared only on other roles.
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
	
	public Map<String, Integer> getSeverityMap(String element)
	{
		// The state-to-severity mapping is loaded lazily on the first call and reused while the
		// map is non-empty. An unknown element returns null.
		if(this.elementStateSeverityMap.isEmpty())
		{
			loadLBChildStateMapping();
		}
		return this.elementStateSeverityMap.get(element);
	}

	public DataObject getKempVSParentMappingDO(Map<Long, Long> subVSmap)
	{
		DataObject dataObject = null;
		try
		{
			dataObject = DataAccess.constructDataObject();
			// One KempSubVSMapping row is built per entry: the key is the sub VS and the value is
			// its parent VS. An empty map gives an empty DataObject. Returns null if construction
			// throws.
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

	public void addKempVSParentMapping(Map<Long, Long> subVSmap)
	{
		try
		{
			DataObject dataObject = getKempVSParentMappingDO(subVSmap);
			// An empty or null DataObject is skipped, so an empty map writes nothing.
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
	 * criteriaChecker is passed to Criteria as the comparison for ENABLED against kempRsStatus.
	 * When lbMoId is null, RS rows for every LB are selected. Returns null if the query throws.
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

	private void loadAllKempRS()
	{
		try
		{
			// Uses the same KEMPRS_DELETED status as loadKempDeletedRSIndex, but with comparison 1
			// instead of 0. The two loads therefore read different sets of rows.
			DataObject dataObject = geKempRSDO(null, KempLoadBalancerConstants.KEMPRS_DELETED, 1);

			if (!dataObject.isEmpty())
			{
				Iterator<Row> itr = dataObject.getRows("KempRSDetails");
				while (itr.hasNext())
				{
					Row rsRow = itr.next();
					// The VS and MANAGEDOBJECT rows are looked up through the joins on VSMOID and
					// RSMOID/MOID, so each refers to this RS row.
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
					// All Kemp caches are keyed by the LB device name, resolved here from LBMOID
					// through the device cache.
					String lbMoName = DeviceCacheHandler.getInstance().getDevice(lbMoId).getName();

					addKempRsToCache(lbMoName, rsMoId, rsMap);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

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
		// The index map is updated on every add, so allKempRS and allKempRSIndex stay in step.
		// rsMap must hold an Integer under "rsIndex" or unboxing fails.
		addKempRsIndexToCache(lbMoName, (Integer) rsMap.get("rsIndex"), rsMoId);
	}

	public Map<Long, Map<String, Object>> getKempRsFromCache(String lbMoname)
	{
		// Returns a new outer map, so callers can add or remove entries without touching the
		// cache. The per-RS inner maps are still the cached ones.
		return allKempRS.get(lbMoname) != null ? new HashMap(allKempRS.get(lbMoname)) : null;
	}

	private Map<String, Object> getKempRsFromCache(String lbMoName, long rsMoId)
	{
		// Returns a copy of one RS map, or null when either the LB or the RS is not cached.
		return allKempRS.get(lbMoName) != null ? allKempRS.get(lbMoName).get(rsMoId) != null ? new HashMap(allKempRS.get(lbMoName).get(rsMoId)) : null : null;
	}

	private void addKempRsIndexToCache(String lbMoName, int rsIndex, long rsMoId)
	{
		if (allKempRSIndex.get(lbMoName) == null)
		{
			Map<Integer, Long> indexMap = new HashMap();
			// A later RS with the same index on the same LB replaces the earlier mapping.
			indexMap.put(rsIndex, rsMoId);
			allKempRSIndex.put(lbMoName, indexMap);
		}
		else
		{
			Map<Integer, Long> indexMap = allKempRSIndex.get(lbMoName);
			indexMap.put(rsIndex, rsMoId);
		}
	}

	public Map<Integer, Long> getKempRsIndexFromCache(String lbMoName)
	{
		try
		{
			// Returns a copy, or null when nothing is cached for the LB.
			return allKempRSIndex.get(lbMoName) != null ? new HashMap(allKempRSIndex.get(lbMoName)) : null;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	public boolean removeKempRsIndexFromCache(String lbMoName, Integer rsIndex)
	{
		if (allKempRSIndex.get(lbMoName) != null)
		{
			Map<Integer, Long> rsMap = allKempRSIndex.get(lbMoName);
			// Returns true only when the index was mapped for this LB. The RS entry itself stays
			// in allKempRS.
			return rsMap.remove(rsIndex) != null;
		}
		return false;
	}

	public void addRSToCache(String lbMoName, KempRSObject rsObject)
	{
		// Keys and value types match those built in loadAllKempRS, so entries from the database
		// and from this object can be read the same way.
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

	private void loadKempDeletedRSIndex()
	{
		try
		{
			// Comparison 0 against KEMPRS_DELETED. Only the RSINDEX of each row is cached per LB
			// name, not the full RS details.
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

					// Lists allow duplicates. The same index added twice stays twice until removed
					// twice.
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
		// A copy is returned, so changes by the caller do not reach the cache. Null means no index
		// has been recorded for the LB.
		return allKempDeletedRS.get(lbName) != null ? new ArrayList(allKempDeletedRS.get(lbName)) : null;
	}

	public boolean removeKempRsIndexFromDeletedCache(String lbName, Integer rsIndex)
	{
		if (allKempDeletedRS.get(lbName) != null)
		{
			List<Integer> list = allKempDeletedRS.get(lbName);
			// Because rsIndex is an Integer, this is List.remove(Object). It removes the first
			// element equal to the value, not the element at that position, and returns whether a
			// match was found.
			return list.remove(rsIndex);
		}
		return false;
	}

	private void loadKempUnmanagedRSIndex()
	{
		try
		{
			// Comparison 0 against KEMPRS_DISABLED fills the unmanaged index lists per LB name.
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
		// A copy of the list, or null when the LB has no unmanaged index.
		return allKempUnmanagedRS.get(lbName) != null ? new ArrayList(allKempUnmanagedRS.get(lbName)) : null;
	}

	public boolean removeKempRsIndexFromUnmanagedCache(String lbName, Integer rsIndex)
	{
		if (allKempUnmanagedRS.get(lbName) != null)
		{
			List<Integer> list = allKempUnmanagedRS.get(lbName);
			// This is List.remove(Object) on an Integer value, so it matches by value rather than
			// by position. Only the first duplicate is removed.
			return list.remove(rsIndex);
		}
		return false;
	}
	
	public void addOrUpdateLoadBalancerVersion(Long managedObjectId, String version)
	{
		try
		{
			
			// MOID identifies the hardware record. LAST_UPDATED_TIME is set to now on every call.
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
	
	public void addLoadBalancerVersionAndSerialNumber(ManagedObject mo, String version, String serialNum)
	{
		try
		{
			UpdateTopoTable updateObj = new UpdateTopoTable();
            // The serial number is written to the topology object first, then to the hardware
            // information.
            updateObj.setProperty("OpManagerObject.SERIALNUMBER#@DT@#String", serialNum);
            CoreTopoUtil.getInstance().updateObject(mo, updateObj);
            HashMap hardwareInfoMap = new HashMap<String,Object>();
			Timestamp st = new Timestamp(System.currentTimeMillis());
			hardwareInfoMap.put("HW_SERIALNUMBER",serialNum);
			hardwareInfoMap.put("LAST_UPDATED_TIME",st);
			hardwareInfoMap.put("MOID", mo.getMoID());
			hardwareInfoMap.put("HW_OSVERSION",version);
			HardwareSensorUtil.addOrUpdateHardwareInfo(hardwareInfoMap);
			// A failure adding custom fields is caught here, so the topology and hardware updates
			// made above stay in place.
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
	
	public void updateLoadBalancerVersionAndSerialNumber(ManagedObject mo, String version, String serialNum, boolean updateVersion, boolean updateSerialNumber)
	{
		try
		{
			HashMap hardwareInfoMap = new HashMap<String,Object>();
			Timestamp st = new Timestamp(System.currentTimeMillis());
			// Only the fields whose flag is set are put in the map. MOID and LAST_UPDATED_TIME are
			// always sent.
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
			// The custom field and topology serial number are touched only when the serial number
			// is being updated. Their failure does not affect the hardware update already made.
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
	
	public Map<Object,Object> getKempLBInfo(String deviceName)
	{
		Map<Object,Object> retMap = new HashMap();
		try
		{
			// moId comes from the cache by device name and is used to read the single
			// HardwareInformation row for version.
			Long moId = getKempLBMoIdFromCache(deviceName);
			
			Criteria hardwareInfoCriteria = new Criteria(new Column("HardwareInformation", "MOID"), moId, 0);
			DataObject hardwareInfoDObj = DataAccess.get("HardwareInformation",hardwareInfoCriteria);
			
			if(!hardwareInfoDObj.isEmpty())
			{
				Row row = hardwareInfoDObj.getRow("HardwareInformation");
				String version = row.getString("HW_OSVERSION");
				retMap.put("version",version);
			}
			// Each value is the last polled single-instance value of the named poll detail. The
			// uptime entry is added only when a value exists.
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
				// SysUpTime's last polled value is read as hours: each unit is 60*60000 ms. For
				// example, 5 gives 18,000,000 ms, and that amount is subtracted from the current
				// time before it is formatted.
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
}
