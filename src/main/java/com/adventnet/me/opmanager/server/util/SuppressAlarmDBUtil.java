/*
 * Keeps an in-memory cache of alarm suppression rules for devices, interfaces and monitors, and
 * keeps it in step with the ALARM_SUPPRESSSION_CONFIG table. The private constructor behind
 * getInstance loads every rule from the table into the shared static suppressAlarmMap. After that,
 * each add, update or delete method writes to the table first and then changes the cache. When the
 * server role is 2, the same change is also sent through ITOMEEDataTransfer. The static
 * is...InSuppressionState checks read only the cache, so they depend on the singleton having been
 * built first.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.sm.ProblemHandler;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The Class SuppressAlarmDBUtil.
 * <p>
 * This class is used for both Device and Monitor Suppression handling
 */
public class SuppressAlarmDBUtil {
	/**
	 * Holds three entries. "Devices" and "Interfaces" each map an object name to one rule map
	 * holding STARTTIME and ENDTIME. "Monitors" maps a device name to a second map, which is keyed
	 * by config value and holds the rule maps. Until the constructor runs this is an empty map, so
	 * every lookup in the static checks returns null and those checks return false.
	 */
	public static HashMap suppressAlarmMap = new HashMap();
	/**
	 * Created lazily by getInstance; building it is what loads the cache from the database.
	 */
	private static SuppressAlarmDBUtil handle = null;
	/**
	 * These values are stored in the CATEGORY_ID column to tell device, interface and monitor rows
	 * apart.
	 */
	public static final long DEVICE_CATEGORY_ID = 1;
	public static final long INTERFACE_CATEGORY_ID = 2;
	public static final long MONITOR_CATEGORY_ID = 3;

	public static final String SUPPRESS_TYPE_DEVICE = "Devices";
	public static final String SUPPRESS_TYPE_INTERFACE = "Interfaces";
	public static final String SUPPRESS_TYPE_MONITOR = "Monitors";

	/**
	 * Stays null until the constructor runs initializeMonitorTypeMap, so
	 * getMonitorTypeIDForMonitorType needs the singleton to exist first.
	 */
	private static Map<String, Integer> monitorTypeVsTypeID;
	/**
	 * Maps a suppression length in milliseconds, kept as a string key, to its display label. It is
	 * filled by initializeTimeProps during construction.
	 */
	public static Properties timeProps;

	/**
	 * Monitor type IDs. Each one becomes the middle part of a monitor rule's config value, which
	 * has the form moid_typeID_monitorID.
	 */
	public static final Integer PERFORMANCE_MONITOR = 34, // No I18N
			URL_MONITOR = 19, // No I18N
			SERVICE_MONITOR = 21, // No I18N
			PROCESS_MONITOR = 26, // No I18N
			MSSQL_SERVICE_MONITOR = 24, // No I18N
			AD_SERVICE_MONITOR = 23, // No I18N
			EXCHANGE_SERVICE_MONITOR = 25, // No I18N
			MSSQL_MONITOR = 15, // No I18N
			AD_MONITOR = 14, // No I18N
			EXCHANGE_MONITOR = 16, // No I18N
			WINDOWS_SERVICE_MONITOR = 22, // No I18N
			FILE_MONITOR = 27, // No I18N
			FOLDER_MONITOR = 28, // No I18N
			EVENTLOG_MONITOR = 29, // No I18N
			SCRIPT_MONITOR = 18; // No I18N

	/**
	 * Gets the single instance of SuppressAlarmDBUtil.
	 */
	public static SuppressAlarmDBUtil getInstance() {
		// Creates the instance on first use only. Later calls return the same object, so the table
		// is loaded a single time.
		if (handle == null) {
			handle = new SuppressAlarmDBUtil();
		}
		return handle;
	}

	/**
	 * Instantiates a new suppress alarm db util.
	 */
	private SuppressAlarmDBUtil() {
		// The order matters. initializeAlarmSuppressionProps replaces suppressAlarmMap with a new
		// map, and the monitor loader then adds its "Monitors" entry to that new map. In the
		// reverse order the monitor entry would be thrown away.
		initializeAlarmSuppressionProps();
		initializeMonitorAlarmSuppressionProps();
	}

	/**
	 * Fills the type-name to type-ID table. It uses a LinkedHashMap, so iteration follows the
	 * order in which the entries are put.
	 */
	private void initializeMonitorTypeMap() {
		monitorTypeVsTypeID = new LinkedHashMap<String, Integer>();
		monitorTypeVsTypeID.put("PERFORMANCE", PERFORMANCE_MONITOR); // No I18N
		monitorTypeVsTypeID.put("URL", URL_MONITOR); // No I18N
		monitorTypeVsTypeID.put("SERVICE", SERVICE_MONITOR); // No I18N
		monitorTypeVsTypeID.put("PROCESS", PROCESS_MONITOR); // No I18N
		monitorTypeVsTypeID.put("MSSQL_SERVICE", MSSQL_SERVICE_MONITOR); // No I18N
		monitorTypeVsTypeID.put("AD_SERVICE", AD_SERVICE_MONITOR); // No I18N
		monitorTypeVsTypeID.put("EXCHANGE_SERVICE", EXCHANGE_SERVICE_MONITOR); // No I18N
		monitorTypeVsTypeID.put("MSSQL", MSSQL_MONITOR); // No I18N
		monitorTypeVsTypeID.put("AD", AD_MONITOR); // No I18N
		monitorTypeVsTypeID.put("EXCHANGE", EXCHANGE_MONITOR); // No I18N
		monitorTypeVsTypeID.put("NTSERVICE", WINDOWS_SERVICE_MONITOR); // No I18N
		monitorTypeVsTypeID.put("FILE", FILE_MONITOR); // No I18N
		monitorTypeVsTypeID.put("FOLDER", FOLDER_MONITOR); // No I18N
		monitorTypeVsTypeID.put("EVENTLOG", EVENTLOG_MONITOR); // No I18N
		monitorTypeVsTypeID.put("SCRIPT", SCRIPT_MONITOR); // No I18N
	}

	/**
	 * The keys are lengths in milliseconds; for example, 3600000 is 60 × 60 × 1000, one hour. The
	 * special keys are "0" for never, "-1" for forever and "-2" for a custom period, each paired
	 * with its localized label.
	 */
	public void initializeTimeProps() {
		timeProps = new Properties();
		timeProps.setProperty("0", NmsUtil.GetString("webclient.action.suppressalarms.period.never")); // No I18N
		timeProps.setProperty("3600000", NmsUtil.GetString("webclient.action.suppressalarms.period.one.hour")); // No I18N
		timeProps.setProperty("7200000", NmsUtil.GetString("webclient.action.suppressalarms.period.two.hours")); // No I18N
		timeProps.setProperty("28800000", NmsUtil.GetString("webclient.action.suppressalarms.period.eight.hours")); // No I18N
		timeProps.setProperty("43200000", NmsUtil.GetString("webclient.action.suppressalarms.period.twelve.hours")); // No I18N
		timeProps.setProperty("86400000", NmsUtil.GetString("webclient.action.suppressalarms.period.one.day")); // No I18N
		timeProps.setProperty("604800000", NmsUtil.GetString("webclient.action.suppressalarms.period.one.week")); // No I18N
		timeProps.setProperty("-1", NmsUtil.GetString("webclient.action.suppressalarms.period.forever")); // No I18N
		timeProps.setProperty("-2", NmsUtil.GetString("webclient.reports.timeframe.custom")); // No I18N
	}

	/**
	 * Returns null when the type name is not one of the fifteen keys put by
	 * initializeMonitorTypeMap.
	 */
	public static Integer getMonitorTypeIDForMonitorType(String monitorType) {
		return monitorTypeVsTypeID.get(monitorType);
	}

	private void initializeMonitorAlarmSuppressionProps() {
		HashMap ruleMap = null;
		HashMap monitorsConfigMap = null;
		HashMap monitorMap = null;
		try {
			initializeMonitorTypeMap();
			SelectQuery suppressQuery = new SelectQueryImpl(new Table("ALARM_SUPPRESSSION_CONFIG")); // No I18N
			suppressQuery.addSelectColumn(new Column("ALARM_SUPPRESSSION_CONFIG", "*")); // No I18N
			// Only monitor-category rows are read here; device and interface rows are loaded by
			// initializeAlarmSuppressionProps.
			suppressQuery.setCriteria(new Criteria(new Column("ALARM_SUPPRESSSION_CONFIG", "CATEGORY_ID"), MONITOR_CATEGORY_ID, 0)); // No I18N
			DataObject dObj = DataAccess.get(suppressQuery);
			monitorsConfigMap = new HashMap();
			// The empty monitor map is registered before the loop, so "Monitors" exists in the
			// cache even when the table has no monitor rows.
			suppressAlarmMap.put(SUPPRESS_TYPE_MONITOR, monitorsConfigMap);
			Iterator it1 = dObj.getRows("ALARM_SUPPRESSSION_CONFIG"); // No I18N
			while(it1.hasNext()) {
				Row configRow = (Row) it1.next();
				String configValue = (String) configRow.getOriginalValue("CONFIG_VALUE"); // No I18N
				// A monitor config value such as "1203_34_7" splits into ["1203", "34", "7"]. Only
				// the first part, the device moid, is used here, to find the device name that
				// groups the rule.
				String[] values = configValue.split("_"); // No I18N
				String moid = values[0]; 
				ruleMap = new HashMap();
				ruleMap.put("STARTTIME", (Long) configRow.getOriginalValue("STARTTIME")); // No I18N
				ruleMap.put("ENDTIME", (Long) configRow.getOriginalValue("ENDTIME")); // No I18N
				// Monitor rules are grouped by device name rather than by moid, because the lookup
				// methods receive a name and key on it.
				String moName = getDeviceMoNameForMoid(new Long(moid));
				monitorMap = (HashMap) monitorsConfigMap.get(moName);
				// The first rule for a device creates its inner map; later rules for the same
				// device are added to that existing map.
				if (monitorMap != null) {
					monitorMap.put(configValue, ruleMap);
				}
				else {
					monitorMap = new HashMap();
					monitorMap.put(configValue, ruleMap);
					monitorsConfigMap.put(moName, monitorMap);
				}
			}

			NmsLogMgr.eventAudit.log("SuppressAlarmDBUtil - Monitor Alarm Suppression Configuration : " + suppressAlarmMap.get(SUPPRESS_TYPE_MONITOR), 4);

		}
		catch (Exception ex) {
			// An exception stops the loop, leaving the "Monitors" map with only the rows read
			// before the failure.
			ex.printStackTrace();
		}
	}

	/**
	 * Initialize alarm supressiona props.
	 */
	private void initializeAlarmSuppressionProps() {
		HashMap ruleMap = null;
		HashMap deviceConfigMap = null;
		HashMap intfConfigMap = null;
		try {
			// The time labels are built before the query, so they are set even if loading the
			// rules fails.
			initializeTimeProps();
			SelectQuery suppressQuery = new SelectQueryImpl(new Table("ALARM_SUPPRESSSION_CONFIG")); // No I18N
			suppressQuery.addSelectColumn(new Column("ALARM_SUPPRESSSION_CONFIG", "*")); // No I18N
			DataObject dObj = DataAccess.get(suppressQuery);
			// A new top-level map is created on every call, which drops any entry that was put
			// into the previous map.
			suppressAlarmMap = new HashMap();
			deviceConfigMap = new HashMap();
			intfConfigMap = new HashMap();
			suppressAlarmMap.put(SUPPRESS_TYPE_DEVICE, deviceConfigMap);
			suppressAlarmMap.put(SUPPRESS_TYPE_INTERFACE, intfConfigMap);
			Iterator it1 = dObj.getRows("ALARM_SUPPRESSSION_CONFIG"); // No I18N
			while(it1.hasNext()) {
				ruleMap = new HashMap();
				Row configRow = (Row) it1.next();
				Long catId = (Long) configRow.getOriginalValue("CATEGORY_ID"); // No I18N
				// Only DEVICE_CATEGORY_ID and INTERFACE_CATEGORY_ID rows are cached here; monitor rows
				// are skipped. This query has no category filter, so rows of every category reach this line.
				String category = catId.longValue() == DEVICE_CATEGORY_ID ? SUPPRESS_TYPE_DEVICE : SUPPRESS_TYPE_INTERFACE;
				// For device and interface rows the config value is a plain moid string. It is
				// cached under "MOID" as a String, while rules added later hold a Long there.
				String configValue = (String) configRow.getOriginalValue("CONFIG_VALUE"); // No I18N
				ruleMap.put("MOID", configValue); // No I18N
				ruleMap.put("STARTTIME", (Long) configRow.getOriginalValue("STARTTIME")); // No I18N
				ruleMap.put("ENDTIME", (Long) configRow.getOriginalValue("ENDTIME")); // No I18N
				if (category.equals(SUPPRESS_TYPE_DEVICE)) {
					// Device rules are keyed by the device name resolved from the moid, through
					// the device cache first and MODBUtil second.
					deviceConfigMap.put(getDeviceMoNameForMoid(new Long(configValue)), ruleMap);
				}
				else if (catId.longValue() == INTERFACE_CATEGORY_ID) {
					// Interface rules are keyed by the name MODBUtil returns for the moid string.
					intfConfigMap.put(MODBUtil.getInstance().getMoNameForMoid(configValue), ruleMap);
				}
			}
			NmsLogMgr.eventAudit.log("SuppressAlarmDBUtil - Alarm Suppression Configuration : " + suppressAlarmMap, 4); // No I18N
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Method to remove device suppression rule from the Map whenever a device gets deleted
	 */
	public void deleteFromsuppressAlarmMap(String[] nodes) {
		try {
			// The try block surrounds the whole loop, so an exception for one node ends processing
			// and later nodes in the array are not handled.
			for (int i = 0; i < nodes.length; i++) {

				// Each node name is trimmed before lookup, and the same trimmed name is used for
				// the cache removal and the monitor cleanup below.
				String moid = String.valueOf(getDeviceMoidForMoName(nodes[i].trim()));
				// Matches rows whose CONFIG_VALUE is exactly the bare moid. Monitor rows have
				// compound values like moid_type_id, so they are not removed here;
				// deleteAssociatedMonitorsFromDB deletes them.
				Criteria delCrit = new Criteria(new Column("ALARM_SUPPRESSSION_CONFIG", "CONFIG_VALUE"), moid, 0); // No I18N

				// Should remove at first in DB than in cache.
				DataAccess.delete(delCrit);

				// Only the "Devices" cache entry is cleared; the interface cache is left
				// unchanged.
				HashMap configMap = (HashMap) suppressAlarmMap.get(SUPPRESS_TYPE_DEVICE);
				configMap.remove(nodes[i].trim());

				// If device is deleted delete the associated monitors too.
				deleteAssociatedMonitorsFromDB(nodes[i].trim());

				// With server role 2, the same delete criterion is sent as operation type 4 so the
				// receiving side can apply the same delete.
				if (NmsUtil.getServerRole() == 2) {
					com.me.opmanager.extranet.remote.communication.fw.DataObject dObj = new com.me.opmanager.extranet.remote.communication.fw.DataObject();
					dObj.setObjectData(delCrit);
					dObj.setOperationType(4); // Delete
					ITOMEEDataTransfer.getInstance().sendData(dObj, 384, 1);
				}
			}
		}
		catch (Exception e) {
			System.err.println("Exception while deleting entry from SuppressAlarmMap memory variable" + e.getMessage()); // No I18N
			e.printStackTrace();
		}
	}

	/**
	 * Insert entry in ALARM_SUPPRESSSION_CONFIG table when a Device is configured
	 * 
	 */
	public boolean addSuppressAlarmRule(HashMap ruleMap) {
		Row supressRow = null;
		try {
			// The caller must supply isDeviceSpecific as a Boolean. If it is missing, the unboxing
			// throws, the exception is caught and the method returns false before anything is
			// written.
			boolean isDeviceSpecific = ((Boolean) ruleMap.get("isDeviceSpecific")).booleanValue();
			supressRow = new Row("ALARM_SUPPRESSSION_CONFIG"); // No I18N
			Long moid = (Long) ruleMap.get("MOID"); // No I18N
			// MONAME is removed from the caller's map, so the map cached below holds only the
			// remaining keys: MOID, STARTTIME, ENDTIME, isDeviceSpecific and any others the caller
			// passed.
			String moName = (String) ruleMap.remove("MONAME");
			if (isDeviceSpecific) {
				supressRow.set("CATEGORY_ID", DEVICE_CATEGORY_ID); // No I18N
			}
			else {
				supressRow.set("CATEGORY_ID", INTERFACE_CATEGORY_ID); // No I18N
			}
			// The Long moid is stored as its decimal string. That is the form every CONFIG_VALUE
			// criterion in this class compares against.
			supressRow.set("CONFIG_VALUE", String.valueOf(moid)); // No I18N
			supressRow.set("STARTTIME", ruleMap.get("STARTTIME")); // No I18N
			supressRow.set("ENDTIME", ruleMap.get("ENDTIME")); // No I18N
			DataObject suppressDO = DataAccess.constructDataObject();
			suppressDO.addRow(supressRow);
			// Updating DB

			DataAccess.add(suppressDO);

			if (isDeviceSpecific) {
				// Update memory variable
				HashMap configMap = (HashMap) suppressAlarmMap.get(SUPPRESS_TYPE_DEVICE);
				// The caller's own map object becomes the cached rule, so later changes the caller
				// makes to it also show in the cache.
				configMap.put(moName, ruleMap); // Adding entry to SuppressAlarmMap memory variable

			}
			else {
				// Update memory variable
				HashMap configMap = (HashMap) suppressAlarmMap.get(SUPPRESS_TYPE_INTERFACE);
				configMap.put(moName, ruleMap);
			}

			// The whole DataObject that holds the new row is sent as operation type 0, the add
			// operation.
			if (NmsUtil.getServerRole() == 2) {
				com.me.opmanager.extranet.remote.communication.fw.DataObject dObj = new com.me.opmanager.extranet.remote.communication.fw.DataObject();
				dObj.setObjectData(suppressDO);
				dObj.setOperationType(0); // Add
				ITOMEEDataTransfer.getInstance().sendData(dObj, 384, 1);
			}
			NmsLogMgr.eventAudit.log("SuppressAlarmDBUtil - addSuppressAlarmRule Alarm Suppression Configuration : " + suppressAlarmMap, 4); // No I18N
			return true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public boolean deleteSuppressAlarmRule(HashMap ruleMap) {
		Criteria delCrit = null;
		try {
			// A missing isDeviceSpecific flag is treated as false, so the rule is removed from the
			// interface cache.
			boolean isDeviceSpecific = ruleMap.get("isDeviceSpecific") != null ? ((Boolean) ruleMap.get("isDeviceSpecific")).booleanValue() : Boolean.FALSE.booleanValue();
			// String.valueOf accepts a Long or a String moid here, so both forms of MOID produce
			// the same criterion.
			delCrit = new Criteria(new Column("ALARM_SUPPRESSSION_CONFIG", "CONFIG_VALUE"), String.valueOf(ruleMap.get("MOID")), 0); // No I18N
			DataAccess.delete(delCrit);
			// MONAME is read with get, so unlike in the add and update methods the caller's map is
			// left unchanged.
			String moName = (String) ruleMap.get("MONAME");
			if (isDeviceSpecific) {
				HashMap configMap = (HashMap) suppressAlarmMap.get(SUPPRESS_TYPE_DEVICE);
				configMap.remove(moName); // Removing entry from SuppressAlarmMap memory variable

			}
			else {
				HashMap intfConfigMap = (HashMap) suppressAlarmMap.get(SUPPRESS_TYPE_INTERFACE);
				intfConfigMap.remove(moName); // Removing entry from SuppressAlarmMap memory variable
			}

			if (NmsUtil.getServerRole() == 2) {
				com.me.opmanager.extranet.remote.communication.fw.DataObject dObj = new com.me.opmanager.extranet.remote.communication.fw.DataObject();
				dObj.setObjectData(delCrit);
				dObj.setOperationType(4); // Delete
				ITOMEEDataTransfer.getInstance().sendData(dObj, 384, 1);
			}
			NmsLogMgr.eventAudit.log("SuppressAlarmDBUtil - deleteSuppressAlarmRule Alarm Suppression Configuration : " + suppressAlarmMap, 4); // No I18N
			return true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Delete specific interface cache.
	 * 
	 */
	public void deleteSpecificInterfaceFromCache(String intfName) {
		try {
			HashMap intfConfigMap = (HashMap) suppressAlarmMap.get(SUPPRESS_TYPE_INTERFACE);
			// Does nothing when the interface has no cached rule. When it has one, the moid stored
			// in that rule drives the database delete.
			if (intfConfigMap.containsKey(intfName)) {
				HashMap intfRuleMap = (HashMap) intfConfigMap.get(intfName);
				// The stored MOID may be a String (loaded at startup) or a Long (added later);
				// String.valueOf turns either into the config value string.
				deleteInterfaceFromDB(String.valueOf(intfRuleMap.get("MOID")));
				intfConfigMap.remove(intfName); // Removing entry from SuppressAlarmMap memory variable
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Deletes every row whose CONFIG_VALUE equals the given moid string and, when the server role
	 * is 2, sends the delete on. Exceptions go to the caller, which catches them in
	 * deleteSpecificInterfaceFromCache.
	 */
	private void deleteInterfaceFromDB(String moid) throws Exception {
		Criteria delCrit = new Criteria(new Column("ALARM_SUPPRESSSION_CONFIG", "CONFIG_VALUE"), moid, 0); // No I18N
		DataAccess.delete(delCrit);
		if (NmsUtil.getServerRole() == 2) {
			com.me.opmanager.extranet.remote.communication.fw.DataObject dObj = new com.me.opmanager.extranet.remote.communication.fw.DataObject();
			dObj.setObjectData(delCrit);
			dObj.setOperationType(4); // Delete
			ITOMEEDataTransfer.getInstance().sendData(dObj, 384, 1);
		}
	}

	/**
	 * Update existing device entry from ALARM_SUPPRESSSION_CONFIG.
	 * 
	 */
	public boolean updateSuppressAlarmRule(HashMap ruleMap) {
		try {
			boolean isDeviceSpecific = ((Boolean) ruleMap.get("isDeviceSpecific")).booleanValue();
			// MONAME is removed here, as in addSuppressAlarmRule, so the cached map does not carry
			// it.
			String moName = (String) ruleMap.remove("MONAME");
			Long moid = (Long) ruleMap.get("MOID"); // No I18N
			UpdateQuery updateSuppressRule = new UpdateQueryImpl("ALARM_SUPPRESSSION_CONFIG");
			updateSuppressRule.setUpdateColumn("STARTTIME", ruleMap.get("STARTTIME")); // No I18N
			updateSuppressRule.setUpdateColumn("ENDTIME", ruleMap.get("ENDTIME")); // No I18N
			// Rows are matched by moid only, so the category is not part of the match; the new
			// start and end times apply to every row with this config value.
			updateSuppressRule.setCriteria(new Criteria(new Column("ALARM_SUPPRESSSION_CONFIG", "CONFIG_VALUE"), String.valueOf(moid), 0)); // No I18N
			DataAccess.update(updateSuppressRule);
			if (isDeviceSpecific) {
				HashMap configMap = (HashMap) suppressAlarmMap.get(SUPPRESS_TYPE_DEVICE);
				// put replaces the cached rule, or adds one if the name had no rule, so the cache
				// follows the update even when the entry was absent.
				configMap.put(moName, ruleMap); // Updating entry to SuppressAlarmMap memory variable

			}
			else {
				HashMap configMap = (HashMap) suppressAlarmMap.get(SUPPRESS_TYPE_INTERFACE);
				configMap.put(moName, ruleMap);
			}
			if (NmsUtil.getServerRole() == 2) {
				com.me.opmanager.extranet.remote.communication.fw.DataObject dObj = new com.me.opmanager.extranet.remote.communication.fw.DataObject();
				// The update query itself is sent as operation type 2, the update operation.
				dObj.setObjectData(updateSuppressRule);
				dObj.setOperationType(2); // Update
				ITOMEEDataTransfer.getInstance().sendData(dObj, 384, 1);
			}
			NmsLogMgr.eventAudit.log("SuppressAlarmDBUtil - updateSuppressAlarmRule Alarm Suppression Configuration : " + suppressAlarmMap, 4); // No I18N
			return true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Method to check whether the device or interface is in Suppression State
	 * 
	 * @param moName - name of the Device or Interface
	 * @returns boolean
	 */
	public static boolean isDeviceInSuppressionState(String moName, String type) {
		try {
			// Any type other than "Devices", including "Interfaces" or any other string, takes the
			// interface branch. A null type throws, is caught, and the method returns false.
			if (type.equals(SUPPRESS_TYPE_DEVICE)) {
				HashMap configMap = (HashMap) suppressAlarmMap.get(SUPPRESS_TYPE_DEVICE);
				HashMap deviceAlarmMap = (HashMap) configMap.get(moName);
				if (deviceAlarmMap != null && !deviceAlarmMap.isEmpty()) {
					// A rule is active when STARTTIME ≤ now and either ENDTIME ≥ now or ENDTIME is
					// -1. For example, start 1000, end 5000 and now 3000 give true; now 6000 gives
					// false unless the end is -1.
					if ((((Long) deviceAlarmMap.get("ENDTIME")).longValue() >= System.currentTimeMillis() || ((Long) deviceAlarmMap.get("ENDTIME")).longValue() == -1) && ((Long) deviceAlarmMap.get("STARTTIME")).longValue() <= System.currentTimeMillis()) {
						return true;
					}
				}
			}
			else {
				HashMap interfaceConfigMap = (HashMap) suppressAlarmMap.get(SUPPRESS_TYPE_INTERFACE);
				HashMap deviceConfigMap = (HashMap) suppressAlarmMap.get(SUPPRESS_TYPE_DEVICE);
				// The parent device name lets an interface count as suppressed when its device is
				// suppressed, even if the interface has no rule of its own.
				String parentDeviceName = ProblemHandler.getInstance().getParentNodeForInterface(moName);
				HashMap intfSuppressProps = (HashMap) interfaceConfigMap.get(moName); // checking if interface alarm is suppressed
				HashMap deviceSuppressProps = (HashMap) deviceConfigMap.get(parentDeviceName); // checking if device alarm is suppressed
				// The interface's own rule is checked first; if it is not active, the check goes
				// on to the parent device's rule instead of returning.
				if (intfSuppressProps != null && !intfSuppressProps.isEmpty()) {
					if ((((Long) intfSuppressProps.get("ENDTIME")).longValue() >= System.currentTimeMillis() || ((Long) intfSuppressProps.get("ENDTIME")).longValue() == -1) && ((Long) intfSuppressProps.get("STARTTIME")).longValue() <= System.currentTimeMillis()) {
						return true;
					}
				}
				// Else check condition with corresponding device Alarm suppression
				if (deviceSuppressProps != null && !deviceSuppressProps.isEmpty()) {
					if ((((Long) deviceSuppressProps.get("ENDTIME")).longValue() >= System.currentTimeMillis() || ((Long) deviceSuppressProps.get("ENDTIME")).longValue() == -1) && ((Long) deviceSuppressProps.get("STARTTIME")).longValue() <= System.currentTimeMillis()) {
						return true;
					}
				}
			}
			return false;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Method to check whether the given device & monitor type & monitor id is suppressed or not.
	 */
	public static boolean isMonitorInSuppressionState(String moName, Integer monitorTypeID, String monitorID) {
		HashMap ruleMap = null;
		try {

			String moid = String.valueOf(getDeviceMoidForMoName(moName));
			HashMap monitorConfigMap = (HashMap) suppressAlarmMap.get(SUPPRESS_TYPE_MONITOR);
			HashMap monitorTypeMap = (HashMap) monitorConfigMap.get(moName);
			// Builds the same moid_typeID_monitorID key that addMonitorSuppressionRule stores
			// under. For example, moid 1203, type 34 and monitor "7" give "1203_34_7".
			String configValue = moid + "_" + monitorTypeID + "_" + monitorID; // No I18N
			if (monitorTypeMap != null) {
				ruleMap = (HashMap) monitorTypeMap.get(configValue);
			}
			// A missing device entry or missing rule leaves ruleMap null, and the method returns
			// false.
			if (ruleMap != null && !ruleMap.isEmpty()) {
				if ((((Long) ruleMap.get("ENDTIME")).longValue() >= System.currentTimeMillis() || ((Long) ruleMap.get("ENDTIME")).longValue() == -1) && ((Long) ruleMap.get("STARTTIME")).longValue() <= System.currentTimeMillis()) {
					return true;
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Method to check whether the device or monitor is in suppression state
	 */
	public static boolean isDeviceOrMonitorInSuppressionState(String moName, Integer monitorTypeID, String monitorID) {
		// The device rule is checked first; when it is active, the monitor rule is not checked
		// because || skips it.
		boolean isAlarmSuppressed = isDeviceInSuppressionState(moName, SUPPRESS_TYPE_DEVICE) || isMonitorInSuppressionState(moName, monitorTypeID, monitorID);
		if (isAlarmSuppressed) {
			NmsLogMgr.eventAudit.log("SuppressAlarmFilter - Alarm Suppressed for Monitor - Device :" + moName + " MonitorType " + monitorTypeID + " MonitorID " + monitorID, 4); // No I18N

		}
		return isAlarmSuppressed;
	}

	/**
	 * Method to return the suppression interval message for the given monitor from the supressAlarmMap
	 */
	public static String getSuppressionIntervalMessageForMonitors(String moName, Integer monitorTypeID, String monitorID) {
		HashMap ruleMap = null;
		try {
			// Resolves the moid from the name and builds the same key as
			// isMonitorInSuppressionState, so both methods read the same rule.
			String moid = String.valueOf(getDeviceMoidForMoName(moName));
			HashMap monitorConfigMap = (HashMap) suppressAlarmMap.get(SUPPRESS_TYPE_MONITOR);
			HashMap monitorTypeMap = (HashMap) monitorConfigMap.get(moName);
			String configValue = moid + "_" + monitorTypeID + "_" + monitorID; // No I18N
			if (monitorTypeMap != null) {
				ruleMap = (HashMap) monitorTypeMap.get(configValue);
			}

		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		// On a lookup failure or a missing rule, ruleMap stays null and the result is an empty
		// message.
		return getSuppressionIntervalMessage(ruleMap);
	}

	public static String getSuppressionIntervalMessage(HashMap rulemap) {
		String message = "";

		// A null or empty rule map gives the empty string.
		if (rulemap != null && !rulemap.isEmpty()) {
			Long endtime = (Long) rulemap.get("ENDTIME");
			Long starttime = (Long) rulemap.get("STARTTIME");
			long diff;

			/* It means the alarm is suppressed forever */
			if (endtime.longValue() == -1) {
				diff = -1L;
				message = NmsUtil.GetString("webclient.action.suppressalarm.forever");
			}
			else {
				// For start 5000 and end 5000, diff is 0. Once that end time has passed, the rule
				// is shown with the "never" label.
				diff = endtime - starttime;
			}

			// Any end time still in the future wins and is shown as a formatted date. It replaces
			// the forever text only in theory, since -1 is never greater than the current time.
			if (endtime.longValue() > System.currentTimeMillis()) {
				message = NmsUtil.GetString("webclient.action.suppressalarm.time") + " " + ReportUtil.getInstance().formatDefaultTime(new Date(endtime.longValue())); // No I18N
			}
			else if (diff == 0) {
				message = NmsUtil.GetString("webclient.action.suppressalarm.device.never");
			}
		}
		return message;
	}

	public boolean addMonitorSuppressionRule(HashMap ruleMap) {
		Row supressRow = null;
		HashMap monitorMap = null;
		try {
			// Both configValue and MONAME are removed from the caller's map, so the cached rule
			// holds only the remaining keys, such as STARTTIME and ENDTIME.
			String configValue = (String) ruleMap.remove("configValue");
			String moName = (String) ruleMap.remove("MONAME");
			supressRow = new Row("ALARM_SUPPRESSSION_CONFIG"); // No I18N

			// The caller must build configValue in the moid_typeID_monitorID form; otherwise the
			// lookup methods will not find the rule later.
			supressRow.set("CATEGORY_ID", MONITOR_CATEGORY_ID); // No I18N
			supressRow.set("CONFIG_VALUE", configValue); // No I18N
			supressRow.set("STARTTIME", ruleMap.get("STARTTIME")); // No I18N
			supressRow.set("ENDTIME", ruleMap.get("ENDTIME")); // No I18N
			DataObject suppressDO = DataAccess.constructDataObject();
			suppressDO.addRow(supressRow);
			// As in addSuppressAlarmRule, the DB row is written before the cache is changed.
			DataAccess.add(suppressDO);
			HashMap monitorConfigMap = (HashMap) suppressAlarmMap.get(SUPPRESS_TYPE_MONITOR);
			// The first rule for a device creates that device's inner map, in the same way as the
			// monitor loader at startup.
			monitorMap = (HashMap) monitorConfigMap.get(moName);
			if (monitorMap != null) {
				monitorMap.put(configValue, ruleMap);
			}
			else {
				monitorMap = new HashMap();
				monitorMap.put(configValue, ruleMap);
				monitorConfigMap.put(moName, monitorMap);
			}

			if (NmsUtil.getServerRole() == 2) {
				com.me.opmanager.extranet.remote.communication.fw.DataObject dObj = new com.me.opmanager.extranet.remote.communication.fw.DataObject();
				dObj.setObjectData(suppressDO);
				dObj.setOperationType(0); // Add
				ITOMEEDataTransfer.getInstance().sendData(dObj, 384, 1);
			}
			NmsLogMgr.eventAudit.log("SuppressAlarmDBUtil - addMonitorSuppressionRule Alarm Suppression Configuration : " + suppressAlarmMap, 4); // No I18N
			return true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;

	}
	
	public boolean deleteMonitorSuppressionRule(HashMap ruleMap) {
		try {
			// The caller's map must carry MONAME and configValue; both are removed from it.
			String moName = (String) ruleMap.remove("MONAME");
			String configValue = (String) ruleMap.remove("configValue");
			// Matching on the full compound config value deletes only the one monitor rule, not
			// the device's own row.
			Criteria delCrit = new Criteria(new Column("ALARM_SUPPRESSSION_CONFIG", "CONFIG_VALUE"), configValue, 0); // No I18N
			DataAccess.delete(delCrit);
			HashMap monitorConfigMap = (HashMap) suppressAlarmMap.get(SUPPRESS_TYPE_MONITOR);
			HashMap monitorMap = (HashMap) monitorConfigMap.get(moName);
			monitorMap.remove(configValue); // Removing entry from SuppressAlarmMap memory variable

			if (NmsUtil.getServerRole() == 2) {
				com.me.opmanager.extranet.remote.communication.fw.DataObject dObj = new com.me.opmanager.extranet.remote.communication.fw.DataObject();
				dObj.setObjectData(delCrit);
				dObj.setOperationType(4); // Delete
				ITOMEEDataTransfer.getInstance().sendData(dObj, 384, 1);
			}
			NmsLogMgr.eventAudit.log("SuppressAlarmDBUtil - deleteMonitorSuppressionRule Alarm Suppression Configuration : " + suppressAlarmMap, 4); // No I18N
			return true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	
	public boolean updateMonitorSuppressionRule(HashMap ruleMap) {
		try {
			String moName = (String) ruleMap.remove("MONAME");
			// configValue is removed before caching, so it is used only as the key and not stored
			// inside the rule.
			String configValue = (String) ruleMap.remove("configValue");
			UpdateQuery updateSuppressRule = new UpdateQueryImpl("ALARM_SUPPRESSSION_CONFIG");
			updateSuppressRule.setUpdateColumn("STARTTIME", ruleMap.get("STARTTIME")); // No I18N
			updateSuppressRule.setUpdateColumn("ENDTIME", ruleMap.get("ENDTIME")); // No I18N
			updateSuppressRule.setCriteria(new Criteria(new Column("ALARM_SUPPRESSSION_CONFIG", "CONFIG_VALUE"), configValue, 0)); // No I18N
			DataAccess.update(updateSuppressRule);
			HashMap monitorConfigMap = (HashMap) suppressAlarmMap.get(SUPPRESS_TYPE_MONITOR);

			HashMap monitorMap = (HashMap) monitorConfigMap.get(moName);
			// Replaces the cached rule for this config value, or adds it if it was not cached yet.
			monitorMap.put(configValue, ruleMap); // Updating entry to SuppressAlarmMap memory variable

			if (NmsUtil.getServerRole() == 2) {
				com.me.opmanager.extranet.remote.communication.fw.DataObject dObj = new com.me.opmanager.extranet.remote.communication.fw.DataObject();
				dObj.setObjectData(updateSuppressRule);
				dObj.setOperationType(2); // Update
				ITOMEEDataTransfer.getInstance().sendData(dObj, 384, 1);
			}
			NmsLogMgr.eventAudit.log("SuppressAlarmDBUtil - updateMonitorSuppressionRule Alarm Suppression Configuration : " + suppressAlarmMap, 4); // No I18N
			return true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;

	}

	/**
	 * Method to delete the related monitors from DB if a device is deleted
	 */
	private void deleteAssociatedMonitorsFromDB(String moName) throws Exception {
		
		// Collects config values from the cache, not from the table, so monitor rows that are in
		// the table but not in the cache are not deleted.
		HashMap monitorConfigMap = (HashMap) suppressAlarmMap.get(SUPPRESS_TYPE_MONITOR);
		HashMap<Object, Object> monitorMap = (HashMap)monitorConfigMap.get(moName);
		String monitorIDToBeDeleted = "";
		if(monitorMap!=null) {
			for (Map.Entry entry : monitorMap.entrySet()) {
				String configValue =(String) entry.getKey();
	            // For two monitors the string grows to "12_34_1,12_19_2,"; the trailing comma is
	            // removed below before the bulk delete.
	            monitorIDToBeDeleted += configValue+",";
	        }
			// The device's whole monitor group is dropped from the cache before the database
			// delete runs.
			monitorConfigMap.remove(moName);
		}
		// When the device had no cached monitor rules, no database call is made.
		if(!monitorIDToBeDeleted.equals("")) {
			monitorIDToBeDeleted = monitorIDToBeDeleted.substring(0, monitorIDToBeDeleted.lastIndexOf(","));
			deleteMonitorsInBulK(monitorIDToBeDeleted);
		}
		
	}
	
	public void deleteMonitorsInBulK(String monitorIDs) throws Exception{
		// The comma list is split back into config values. This works because the values use
		// underscores and contain no commas.
		String[] monIDs = monitorIDs.split(",");
		// One criterion is built over the whole array, so a single delete call, and a single
		// message when the role is 2, covers every listed monitor.
		Criteria delCrit = new Criteria(new Column("ALARM_SUPPRESSSION_CONFIG", "CONFIG_VALUE"), monIDs, 8); // No I18N

		DataAccess.delete(delCrit);
		if (NmsUtil.getServerRole() == 2) {
			com.me.opmanager.extranet.remote.communication.fw.DataObject dObj = new com.me.opmanager.extranet.remote.communication.fw.DataObject();
			dObj.setObjectData(delCrit);
			dObj.setOperationType(4); // Delete
			ITOMEEDataTransfer.getInstance().sendData(dObj, 384, 1);
		}
	}

	/**
	 * Gets the device moname for moid.
	 * 
	 * @param moid Moid of the Device/Interface
	 * @return the device moname for moid
	 */
	public static String getDeviceMoNameForMoid(Long moid) {
		// The device cache is tried first; MODBUtil is used only when the cache has no entry for
		// the moid.
		DeviceCache deviceCache = DeviceCacheHandler.getInstance().getDevice(moid);
		if (deviceCache != null) {
			return deviceCache.getName();
		}
		return MODBUtil.getInstance().getMONameForId(moid);
	}

	/**
	 * Gets the device moid for moname.
	 * 
	 * @param moName Moname of the Device to be checked
	 * @return the device moid for moname
	 */
	public static Long getDeviceMoidForMoName(String moName) {
		// Same order as getDeviceMoNameForMoid: the device cache first, then MODBUtil for the
		// name.
		DeviceCache deviceCache = DeviceCacheHandler.getInstance().getDevice(moName);
		if (deviceCache != null) {
			return deviceCache.getMoID();
		}
		return MODBUtil.getInstance().getIdForMOName(moName);
	}

	/**
	 * Returns the service moid for the given polled data
	 */
	public static String getServiceMOIDForPD(PolledData pd) {
		String serviceMoid = "";
		try {
			// Returns the empty string when the agent or instance is null, when no row matches, or
			// when the query fails.
			if (pd.getAgent() != null && pd.getInstance() != null) {
				SelectQueryImpl sql = new SelectQueryImpl(new Table("ManagedObject"));
				sql.addSelectColumn(new Column("ManagedObject", "*"));

				// Looks for a ManagedObject whose PARENTKEY equals the polled data's agent and
				// whose TYPE equals its instance.
				Criteria crit = new Criteria(new Column("ManagedObject", "PARENTKEY"), pd.getAgent(), 0);
				crit = crit.and(new Criteria(new Column("ManagedObject", "TYPE"), pd.getInstance(), 0));

				sql.setCriteria(crit);
				DataObject dObj = DataAccess.get(sql);
				if (!dObj.isEmpty()) {
					// If several rows match, getRow returns just one of them and its MOID is used.
					Row row = dObj.getRow("ManagedObject");
					serviceMoid = String.valueOf(row.get("MOID"));
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return serviceMoid;
	}

	/**
	 * Method to return the time props initialized during initializeAlarmSuppressionProps()
	 */
	public static Properties getSuppressionTimeProps() {
		// Returns null if no instance has been created yet, because timeProps is filled only
		// during construction.
		return timeProps;
	}

	/**
	 * If PPM is started, then send the Suppressed Devices to Central
	 * 
	 */
	public void ppmStartupMigrationHandlingForAlarmSuppression() {
		// The work runs on a separate new thread, so the caller returns at once; failures are
		// logged to DISTERR and not passed back.
		new Thread() {

			@Override
			public void run() {
				try {
					OpManagerLogger.DISTOUT.log("ppmStartupMigrationHandlingForAlarmSuppression Started ", 1); // No I18N
					sendMigratedDataToCentral();
					OpManagerLogger.DISTOUT.log("ppmStartupMigrationHandlingForAlarmSuppression Completed ", 1); // No I18N
				}
				catch (Exception e) {
					OpManagerLogger.DISTERR.fail("Exception occured while dumping Suppressed devices to Central during PPM. " + e.getMessage(), e);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Migrate Suppressed Devices to central
	 * 
	 */
	private void sendMigratedDataToCentral() {
		try {
			// Reads every row of all three categories with no filter.
			SelectQuery suppressQuery = new SelectQueryImpl(new Table("ALARM_SUPPRESSSION_CONFIG")); // No I18N
			suppressQuery.addSelectColumn(new Column("ALARM_SUPPRESSSION_CONFIG", "*")); // No I18N
			DataObject dObj = DataAccess.get(suppressQuery);

			com.me.opmanager.extranet.remote.communication.fw.DataObject doObj = new com.me.opmanager.extranet.remote.communication.fw.DataObject();
			doObj.setObjectData(dObj);
			doObj.setOperationType(0); // Add
			// Unlike the per-change methods, this sends regardless of server role, as one add
			// operation carrying the whole table.
			ITOMEEDataTransfer.getInstance().sendData(doObj, 384, 1);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
