/*
 * Builds the data behind the network monitoring API: summary counts, device lists, per-device
 * details and alert lists. It reads the NetworkMonitor, NetMonState, IPResources, SNMPResources
 * and ParentConfig tables and returns LinkedHashMap or org.json structures. Plain counts come from
 * the static getHostCount and getAlertsCount, which render a query to SQL and read the first cell
 * of the result; the detail methods instead load a DataObject from a prepared query and join its
 * rows in memory by IP address or resource id. Each method that queries the database catches its
 * own exceptions and returns whatever it had built, so callers get an empty or partial structure
 * rather than an exception. Row maps are padded with updateEmptyFields so every expected key is
 * present.
 */
package com.adventnet.netutils.api.nwm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.admin.ColorConstants;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIWidgetUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.scheduler.WESchedulerBean;
import com.adventnet.netutils.fw.util.IntegerCatageryStausUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.networkmgmt.HostMonitorUsingNmap;
import com.adventnet.netutils.networkmgmt.NetworkMonitorUseBean;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state; every instance method builds fresh result objects on each call, so one
 * instance can serve repeated calls.
 */
public class NWMAPIUtil {
	
/**
 * Looked up by name, so any other class asking java.util.logging for "OpUtilsAPI" gets this same
 * logger and its handlers.
 */
private static Logger logger = Logger.getLogger("OpUtilsAPI");
	
/**
 * Returns two arrays. "byOverall" holds UP, DOWN and not-scanned counts tagged with status codes
 * "5", "1" and "4". "byMonitoring" holds a running group (searchkey "5") and a paused group
 * (searchkey "1"), each split by those same status codes. Entries and sub-entries whose count is
 * zero are left out. Both keys are put after the try block, so even after an exception the map
 * holds both arrays, possibly empty or half filled.
 */
@SuppressWarnings("unchecked")
public LinkedHashMap getInventorySummary(HttpServletRequest request){
	
	LinkedHashMap inventorySummaryMap = new LinkedHashMap();
	JSONArray inventorySummary = new JSONArray();
	JSONArray monitoringStatusArray = new JSONArray();
	// Totals are read before the try block; getHostCount catches its own errors and yields 0 on
	// failure, so these calls do not throw here.
	long totalHosts = getHostCount("totalHosts");
	long availableHosts = getHostCount("availableHosts");
	long usedHosts = getHostCount("upHosts");
	long upandrunning = 0;
	long upandpaused = 0;
	long downandrunning = 0;
	long downandpaused = 0;
	long notscanandrunning = 0;
	long notscanandpaused = 0;
    // Hosts with neither the up nor the down status are counted as not scanned; for example 10
    // total, 3 down and 5 up gives 2.
    long notscanned = (totalHosts-(availableHosts+usedHosts));
	try {
		 // The same variable is reused, but a new JSONObject is created before each later entry,
		 // so entries already put in the array are not altered.
		 JSONObject resultJSON = new JSONObject();
		 if(usedHosts > 0){
		 resultJSON.put("Label",I18nUtil.getMsg("opu.common.UP"));
		 resultJSON.put("Count",usedHosts);
		 resultJSON.put("Status","5");
		 inventorySummary.put(resultJSON);
		 }
		 if(availableHosts > 0){
		 resultJSON = new JSONObject();
		 resultJSON.put("Label",I18nUtil.getMsg("opu.common.DOWN"));
		 resultJSON.put("Count",availableHosts);
		 resultJSON.put("Status","1");
		 inventorySummary.put(resultJSON);
		 }
		 if(notscanned > 0){
		 resultJSON = new JSONObject();
		 resultJSON.put("Label", I18nUtil.getMsg("opu.views.NOT_SCANNED"));
		 resultJSON.put("Count",notscanned);
		 resultJSON.put("Status","4");
		 inventorySummary.put(resultJSON);
		 }
		 /*****Displaying "By monitoring status" data*********/	 	 
		 String mainFilter = request.getParameter("severity");
		 JSONArray statusArray = new JSONArray();
		 JSONObject statusJSON = new JSONObject();
		 resultJSON = new JSONObject();
		
		 // With no filter, all six schedule and status combinations are counted.
		 if(IPAMAPIUtil.isNull(mainFilter)){			
		 upandrunning = getHostCount("upandrunning");
		 upandpaused = getHostCount("upandpaused");
		 downandrunning = getHostCount("downandrunning");
		 downandpaused = getHostCount("downandpaused");
		 notscanandrunning = getHostCount("notscanandrunning");
		 notscanandpaused = getHostCount("notscanandpaused");
		 }else{
		 	// The two checks use contains and are independent, so a filter such as "5,1" fills all
		 	// six counts. "5" fills up-and-running, up-and-paused and not-scanned-and-running,
		 	// while "1" fills the other three.
		 	if(mainFilter.contains("5")){
		 	upandrunning = getHostCount("upandrunning");
		 	upandpaused = getHostCount("upandpaused");
		 	notscanandrunning = getHostCount("notscanandrunning");
		 	}if(mainFilter.contains("1")){
		 	downandrunning = getHostCount("downandrunning");
		 	downandpaused = getHostCount("downandpaused");
		 	notscanandpaused = getHostCount("notscanandpaused");
		 	}
		 }
		 	
		 // The group total adds all three counts, including ones left at 0 by the filter; with
		 // filter "5" the running total is up-and-running plus not-scanned-and-running.
		 long totalRunning = upandrunning + downandrunning + notscanandrunning;
		 resultJSON.put("key",I18nUtil.getMsg("opu.common.RUNNING"));
		 resultJSON.put("searchkey","5");
		 resultJSON.put("value",totalRunning);
		 if(upandrunning > 0){
		 statusJSON.put("status","5");
		 statusJSON.put("count",upandrunning);
		 statusArray.put(statusJSON);
		 }
		 if(downandrunning > 0){
		 statusJSON = new JSONObject();
		 statusJSON.put("status","1");
		 statusJSON.put("count",downandrunning);
		 statusArray.put(statusJSON);
		 }
		 if(notscanandrunning > 0){
		 statusJSON = new JSONObject();
		 statusJSON.put("status","4");
		 statusJSON.put("count",notscanandrunning);
		 statusArray.put(statusJSON);
		 }
		 resultJSON.put("severity",statusArray);
		 // The running group is dropped entirely when its total is 0, even though its severity
		 // array was already attached.
		 if(totalRunning > 0){
		 monitoringStatusArray.put(resultJSON);
		 }
		 // Fresh objects for the paused group keep the running group already placed in
		 // monitoringStatusArray unchanged.
		 resultJSON = new JSONObject();
		 statusArray = new JSONArray();
		 long totalPaused = upandpaused + downandpaused + notscanandpaused;
		 resultJSON.put("key",I18nUtil.getMsg("opu.common.PAUSED"));
		 resultJSON.put("searchkey","1");
		 resultJSON.put("value",totalPaused);
		 if(upandpaused > 0){
		 statusJSON = new JSONObject();
		 statusJSON.put("status","5");
		 statusJSON.put("count",upandpaused);
		 statusArray.put(statusJSON);
		 }
		 if(downandpaused > 0){
		 statusJSON = new JSONObject();
		 statusJSON.put("status","1");
		 statusJSON.put("count",downandpaused);
		 statusArray.put(statusJSON);
		 }
		 if(notscanandpaused > 0){
		 statusJSON = new JSONObject();
		 statusJSON.put("status","4");
		 statusJSON.put("count",notscanandpaused);
		 statusArray.put(statusJSON);
		 }
		 resultJSON.put("severity",statusArray);
		 if(totalPaused > 0){
		 monitoringStatusArray.put(resultJSON);
		 }
	} catch (Exception ex) {
		logger.log(Level.WARNING, "Exception occurred in getInventorySummary() in NWMAPIUtil.java");
		ex.printStackTrace();
	}
	inventorySummaryMap.put("byOverall", inventorySummary);
	inventorySummaryMap.put("byMonitoring", monitoringStatusArray);
	
	return inventorySummaryMap;
}


/**
 * Builds the alert summary. "byOverall" always holds three entries (warning, healthy and
 * critical), each with its count even when that count is zero. "byDevice" lists each IP address
 * found in NetMonState with its row count. If anything throws after the first part, the map holds
 * "byOverall" without "byDevice".
 */
@SuppressWarnings("unchecked")
public LinkedHashMap getNWMAlertsSummary(HttpServletRequest request){
	
	LinkedHashMap inventorySummaryMap = new LinkedHashMap();
	try {
		// getAlertsCount matches its severity argument against NetMonState.ALERT_ID, so warning,
		// healthy and critical here are ALERT_ID values 2, 3 and 1; the field strings only need to
		// be non-empty.
		long warningalertsCount = getAlertsCount(null,"warningalertsCount",2);
		long healthyalertsCount = getAlertsCount(null,"healthyalertsCount",3);
		long criticalalertsCount = getAlertsCount(null,"criticalalertsCount",1);
	
	
	 JSONArray alertArray = new JSONArray();
	 JSONObject statusJSON = new JSONObject();
	 statusJSON  = new JSONObject();
	 statusJSON.put("Status","2");
	 statusJSON.put("Label",I18nUtil.getMsg("opu.common.WARNING"));
	 statusJSON.put("Count",warningalertsCount);
	 alertArray.put(statusJSON);
	 
	 statusJSON = new JSONObject();
	 statusJSON.put("Status","5");
	 statusJSON.put("Label",I18nUtil.getMsg("opu.common.HEALTHY"));
	 statusJSON.put("Count",healthyalertsCount);
	 alertArray.put(statusJSON);

	 statusJSON = new JSONObject();
	 statusJSON.put("Status","1");
	 statusJSON.put("Label",I18nUtil.getMsg("opu.common.CRITICAL"));
	 statusJSON.put("Count",criticalalertsCount);
	 alertArray.put(statusJSON);

	 inventorySummaryMap.put("byOverall", alertArray);
	 
	 // getDevicewithAlerts catches its own errors and returns an empty or partial array rather
	 // than throwing.
	 JSONArray deviceList = getDevicewithAlerts();
	 JSONArray deviceArray = new JSONArray();
	 for(int i=0; i<deviceList.length(); i++){	
		 JSONObject device = deviceList.getJSONObject(i);
		 JSONObject resultJSON = new JSONObject();
		 resultJSON.put("key",device.getString("ipAddress"));
		 resultJSON.put("searchkey",device.getString("ipAddress"));
		 // The per-device count is read back as an int from the long stored by
		 // getDevicewithAlerts. Each device gets a single severity entry with the fixed status 5
		 // carrying the whole count.
		 resultJSON.put("value",device.getInt("count"));
		 JSONArray alert = new JSONArray();
		 JSONObject result = new JSONObject();
		 result.put("count",device.getInt("count"));
		 result.put("status",5);
		 alert.put(result);
		 resultJSON.put("severity",alert);
		 deviceArray.put(resultJSON);
	 }
	 inventorySummaryMap.put("byDevice", deviceArray);
	}catch (Exception ex) {
		logger.log(Level.WARNING, "Exception occurred in getNWMAlertsSummary() in NWMAPIUtil.java");
		ex.printStackTrace();
	}
	return inventorySummaryMap;
}

/**
 * Groups NetMonState rows by IPADDRESS and returns one object per address, with its row count
 * under "count". The count cell is cast to Long; if the result holds another type the cast throws,
 * the loop stops, and the objects converted so far are returned.
 */
JSONArray getDevicewithAlerts(){

	JSONArray map = new JSONArray();
	try {
		// column1 serves only as the GROUP BY column. The select list holds separate Column
		// objects for the address and its COUNT, in that order, which is why cells are read at
		// indexes 0 and 1.
		SelectQuery query = new SelectQueryImpl(new Table("NetMonState"));		
		Column column1 = new Column("NetMonState", "IPADDRESS");
		query.addSelectColumn(new Column("NetMonState","IPADDRESS"));
		query.addSelectColumn(new Column("NetMonState","IPADDRESS").count());
		List columnList = new ArrayList();
		columnList.add(column1);
		GroupByClause groupByClause = new GroupByClause(columnList);
		query.setGroupByClause(groupByClause);
		// The query is rendered to SQL text and run through SQLQueryAPI, whose TableModel exposes
		// the aggregate columns by index.
		String actualSQL = RelationalAPI.getInstance().getSelectSQL(query);
		TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL,
				null);
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			JSONObject val = new JSONObject();
			val.put("ipAddress", tableModel.getValueAt(i, 0) + "");
			val.put("count", ((Long) tableModel.getValueAt(i, 1)).longValue());
			map.put(val);
		}
	} catch (Exception ex) {
		ex.printStackTrace();
	}
	
	return map;
}

/**
 * Returns the keys of the host alert map from NetworkMonitorUseBean as a JSON array, stored under
 * the API name mapped from "deviceList". The map's values are ignored, and on failure the returned
 * map is empty.
 */
@SuppressWarnings("unchecked")
 LinkedHashMap getDeviceList() {
	LinkedHashMap deviceListMap = new LinkedHashMap();
	try {
		NetworkMonitorUseBean nwmUseBean = new NetworkMonitorUseBean();
		Map<String, String> deviceList = nwmUseBean.populateHostAlertMap();
		JSONArray deviceListJSONArr = new JSONArray();
		// Array order follows the iteration order of the map returned by populateHostAlertMap.
		for (Map.Entry<String, String> entry : deviceList.entrySet()) {
			String key = entry.getKey();
			deviceListJSONArr.put(key);
		}
		deviceListMap.put((String) NWMAPIConstants.DB_TO_API_MAPPING.get("deviceList"), deviceListJSONArr);
	} catch (Exception ex) {
		logger.log(Level.WARNING, "Exception occured in getDeviceList() in NWMAPIUtil.java ==>{0} ", ex);
		ex.printStackTrace();
	}
	return deviceListMap;
}


/**
 * Returns one detail map per monitored device, keyed by its IP address string in query order. Rows
 * come from the NWMAPIGetQuery device query, narrowed by the optional severity, schedule and
 * address filters. DNS and SNMP details are joined in memory from the same DataObject, and alert
 * percentages are added only when ipOrHost is given. A later row with the same address string
 * replaces the earlier entry.
 */
@SuppressWarnings("unchecked")
LinkedHashMap getAllGetNWMDevices(String startIndex,String numOfObjects,String severity,String subFilterKey,String ipOrHost) {
	LinkedHashMap allNWMDevicesMap = new LinkedHashMap();
	try {
		SelectQuery query = NWMAPIGetQuery.getNWMIpDetailsSelectQuery();
		// Paging applies only when both values are all digits; otherwise range stays null and is
		// passed to setRange as is.
		Range range = null;
		if(IPAMAPIUtil.isNotNull(startIndex) && IPAMAPIUtil.isNotNull(numOfObjects) 
				&& NumberUtils.isDigits(startIndex) && NumberUtils.isDigits(numOfObjects)){
			range = new Range(new Integer(startIndex),new Integer(numOfObjects));
		}	
		Criteria criteria = null;
		// Status code "4" stands for not scanned, which has no STATUS value, so it is removed from
		// the list and handled as a STATUS-is-null check. For example "5,4,1" becomes "5,,1" and
		// then "5,1", and the null check is OR'ed with the STATUS match on the values for 5 and 1.
		if(IPAMAPIUtil.isNotNull(severity)){
			boolean isNotScan = false;
			if(severity.contains("4")){
			 severity = severity.replaceAll("4", "").trim();
			 severity = severity.replaceAll(",,", ",").trim();
			 isNotScan = true;
			}
			Integer[] searchValues = ColorConstants.getSeverityAsIntegerArray(ColorConstants.NWM_MAPPING,severity);
			// If only "4" was asked for, no values remain and criteria stays null, so the
			// null-status check alone is used.
			if(searchValues != null && searchValues.length > 0){
			 criteria = new Criteria(new Column("NetworkMonitor", "STATUS"), searchValues, 8);
			}
			if(isNotScan){
			Criteria notScanCriteria = new Criteria(new Column("NetworkMonitor", "STATUS"), null, 0);
			criteria = (criteria == null) ? notScanCriteria : criteria.or(notScanCriteria);
			}
		}
		// The schedule filter and the address filter are AND'ed onto whatever status criteria were
		// built, so they narrow the result rather than widen it.
		if(IPAMAPIUtil.isNotNull(subFilterKey)){
			Integer[] searchValues = ColorConstants.getSeverityAsIntegerArray(ColorConstants.NWM_MONITOR_MAPPING,subFilterKey);
			if(searchValues != null && searchValues.length > 0){
				Criteria schCriteria = new Criteria(new Column("NetworkMonitor", "SCHEDULE_STATUS"), searchValues, 8);
				criteria = (criteria == null) ? schCriteria : criteria.and(schCriteria);
			}
		}
		if(IPAMAPIUtil.isNotNull(ipOrHost)) {
			Criteria hostCriteria = new Criteria(new Column("NetworkMonitor", "IPADDRESS"), ipOrHost, 0);
			criteria = (criteria == null) ? hostCriteria : criteria.and(hostCriteria);
		}
		if(criteria != null){
			query.setCriteria(criteria);
		}
		query.setRange(range);
		// The IPResources and SNMPResources lookups below search this DataObject in memory rather
		// than running new queries.
		DataObject dataObject = DataAccess.get(query);
		if (dataObject != null) {
			Iterator rows = dataObject.getRows("NetworkMonitor");
			while (rows.hasNext()) {
				LinkedHashMap deviceDetails = new LinkedHashMap();
				Row networkMonitorRow = (Row) rows.next();
				deviceDetails.put(NWMAPIConstants.DB_TO_API_MAPPING.get("ADDRINLONG"), networkMonitorRow.get("ADDRINLONG") + "");
				deviceDetails.put(NWMAPIConstants.DB_TO_API_MAPPING.get("IPADDRESS"), networkMonitorRow.get("IPADDRESS") + "");
				deviceDetails.put(NWMAPIConstants.DB_TO_API_MAPPING.get("LAST_UPDATE_TIME"), IPAMAPIUtil.getCorrectDate(networkMonitorRow.get("LAST_UPDATE_TIME") + ""));
				deviceDetails.put(NWMAPIConstants.DB_TO_API_MAPPING.get("RESPONSETIME_NUM"), getResponseTime(networkMonitorRow.get("RESPONSETIME_NUM") + ""));
				deviceDetails.put(NWMAPIConstants.DB_TO_API_MAPPING.get("ADDEDTIME"), IPAMAPIUtil.getNullCheck(networkMonitorRow.get("ADDEDTIME") + ""));
				deviceDetails.put(NWMAPIConstants.DB_TO_API_MAPPING.get("ALIAS_NAME"), IPAMAPIUtil.getNullCheck(networkMonitorRow.get("ALIAS_NAME") + ""));
				
				// The raw STATUS integer is kept as "status-int"; a null status gives the string
				// "null" here and no STATUS description below.
				Integer status = (Integer) networkMonitorRow.get("STATUS");
				deviceDetails.put("status-int",status+"");
				Map statusMap = null;
				HashMap subMap = null;
				if(status != null){
					// The integer is translated through the status category map to an i18n
					// description key. Each stored status must have an entry in that map, since
					// subMap is dereferenced directly.
					statusMap = IntegerCatageryStausUtil.getInstance().getCatagerySetMap("NetworkMonitor_UP_DOWN_STATUS");
					subMap = (HashMap) statusMap.get(status);
					deviceDetails.put(NWMAPIConstants.DB_TO_API_MAPPING.get("STATUS"), IPAMAPIUtil.getNullCheckAndI18N(subMap.get("DESCRIPTION_I18NKEY") + ""));
				}
				
				status = (Integer) networkMonitorRow.get("SCHEDULE_STATUS");
				if(status != null){
					statusMap = IntegerCatageryStausUtil.getInstance().getCatagerySetMap("NetworkMonitor_SCHEDULE_STATUS");
					subMap = (HashMap) statusMap.get(status);
					deviceDetails.put(NWMAPIConstants.DB_TO_API_MAPPING.get("SCHEDULE_STATUS"), IPAMAPIUtil.getNullCheckAndI18N(subMap.get("DESCRIPTION_I18NKEY") + ""));
				}
				
				// criteria is reused here for in-memory row lookups; the query has already run
				// with its own criteria, so reassigning it does not change the result set.
				String ipAddress = String.valueOf(networkMonitorRow.get("IPADDRESS"));
				criteria = new Criteria(new Column("IPResources", "IPADDRESS"), ipAddress, 0);
				Row ipResourceRow = dataObject.getRow("IPResources", criteria);
				if(ipResourceRow != null){
					String dnsName = String.valueOf(ipResourceRow.get("DNSNAME"));
					// A DNS name that merely repeats the IP address, ignoring case and surrounding
					// spaces, is cleared so the field is left blank.
					if(IPAMAPIUtil.isNotNull(dnsName) && dnsName.trim().equalsIgnoreCase(ipAddress.trim())){
						dnsName = null;
					}
					deviceDetails.put(NWMAPIConstants.DB_TO_API_MAPPING.get("DNSNAME"), IPAMAPIUtil.getNullCheck(dnsName));
					
					// SNMP details are matched through the RESOURCEID of the IPResources row, so
					// they appear only when that row exists.
					criteria = new Criteria(new Column("SNMPResources", "RESOURCEID"), ipResourceRow.get("RESOURCEID"), 0);
					Row snmpResourcesRow = dataObject.getRow("SNMPResources", criteria);
					if(snmpResourcesRow != null){
						deviceDetails.put(NWMAPIConstants.DB_TO_API_MAPPING.get("SYSNAME"), IPAMAPIUtil.getNullCheck(snmpResourcesRow.get("SYSNAME") + ""));
						deviceDetails.put(NWMAPIConstants.DB_TO_API_MAPPING.get("SYSDESCR"), IPAMAPIUtil.getNullCheck(snmpResourcesRow.get("SYSDESCR") + ""));
						deviceDetails.put(NWMAPIConstants.DB_TO_API_MAPPING.get("SYSLOCATION"), IPAMAPIUtil.getNullCheck(snmpResourcesRow.get("SYSLOCATION") + ""));
						deviceDetails.put(NWMAPIConstants.DB_TO_API_MAPPING.get("SYSUPTIME"), IPAMAPIUtil.getCorrectDate(snmpResourcesRow.get("SYSUPTIME") + ""));
					}
					
					// The alert breakdown depends only on ipOrHost, not on the current row, and it
					// is computed for every row that has an IPResources entry.
					if(IPAMAPIUtil.isNotNull(ipOrHost)) {
						SelectQuery selectQuery = NWMAPIGetQuery.getNWMAlertsCountQuery(ipOrHost);
						String sqlStringQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
						TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlStringQuery, null);
						long healthyCount = 0L;
						long warningCount = 0L;
						long criticalCount = 0L;
						long totalAlertsCount = 0L;
						// Each result row holds a severity and its count. Severities 1, 2 and 3 go
						// to critical, warning and healthy and are added to the total; other
						// values are skipped.
						for(int i = 0; i < tableModel.getRowCount(); i++){
							Long severityStatus = Long.parseLong("" + tableModel.getValueAt(i, 0));
							if(severityStatus != null) {
								long tempCount = Long.parseLong("" + tableModel.getValueAt(i, 1));
								if(severityStatus == 1) {
									criticalCount = tempCount;
									totalAlertsCount += tempCount;
								}else if(severityStatus == 2) {
									warningCount = tempCount;
									totalAlertsCount += tempCount;
								} else if(severityStatus == 3) {
									healthyCount = tempCount;
									totalAlertsCount += tempCount;
								}
							}
						}
						// For example, 1 critical, 1 warning and 2 healthy give a total of 4, and
						// getPercentage is asked for 2 of 4, 1 of 4 and 1 of 4. With no alerts,
						// the device is shown as fully healthy.
						if(totalAlertsCount > 0) {
							deviceDetails.put("healthyPercentage", IPAMAPIWidgetUtil.getPercentage(healthyCount, totalAlertsCount));
							deviceDetails.put("warningPercentage", IPAMAPIWidgetUtil.getPercentage(warningCount, totalAlertsCount));
							deviceDetails.put("criticalPercentage", IPAMAPIWidgetUtil.getPercentage(criticalCount, totalAlertsCount));	
						}else {
							deviceDetails.put("healthyPercentage", new Double(100));
							deviceDetails.put("warningPercentage", new Double(0));
							deviceDetails.put("criticalPercentage", new Double(0));
						}	
					}
				}
				// Missing fields become empty strings, so each device map carries every key in
				// NWM_DEVICES_FIELDS_LIST.
				updateEmptyFields(deviceDetails, NWMAPIConstants.NWM_DEVICES_FIELDS_LIST);
				// The key is the IPADDRESS string already stored in the map, so the outer map and
				// the inner field agree.
				allNWMDevicesMap.put((String)deviceDetails.get(NWMAPIConstants.DB_TO_API_MAPPING.get("IPADDRESS")), deviceDetails);
			}
		}
	} catch (Exception ex) {
		logger.log(Level.WARNING, "Exception occured in getAllGetNWMDevices() in NWMAPIUtil.java ==>{0} ", ex);
		ex.printStackTrace();
	}
	return allNWMDevicesMap;
}

/**
 * Builds the slow-response widget. For each NetworkMonitor row of the prepared query it adds the
 * address, last update time, formatted response time and status description, plus the DNS name
 * when an IPResources row matches the address. The rows are returned under "WidgetData"; when the
 * DataObject is null or a step throws, that key is absent and the object is empty.
 */
JSONObject getNWMSlowResponseDeviceDetails() {
	 JSONObject resultJSON = new JSONObject();
	 try {
		 SelectQuery query = NWMAPIGetQuery.getNWMSlowResponseDeviceDetailsSelectQuery();
		 DataObject dataObject = DataAccess.get(query);
			if (dataObject != null) {
					JSONArray nwmDevicesJSON = new JSONArray();
					Iterator rows = dataObject.getRows("NetworkMonitor");
					while (rows.hasNext()) {
						LinkedHashMap deviceDetails = new LinkedHashMap();
						Row networkMonitorRow = (Row) rows.next();
						deviceDetails.put(NWMAPIConstants.DB_TO_API_MAPPING.get("IPADDRESS"), networkMonitorRow.get("IPADDRESS") + "");
						deviceDetails.put(NWMAPIConstants.DB_TO_API_MAPPING.get("LAST_UPDATE_TIME"), IPAMAPIUtil.getCorrectDate(networkMonitorRow.get("LAST_UPDATE_TIME") + ""));
						// getResponseTime turns the numeric text into milliseconds, seconds or a
						// poll-missed message.
						deviceDetails.put(NWMAPIConstants.DB_TO_API_MAPPING.get("RESPONSETIME_NUM"), getResponseTime(networkMonitorRow.get("RESPONSETIME_NUM") + ""));
						Integer status = (Integer) networkMonitorRow.get("STATUS");
						Map statusMap = null;
						HashMap subMap = null;
						if(status != null){
							statusMap = IntegerCatageryStausUtil.getInstance().getCatagerySetMap("NetworkMonitor_UP_DOWN_STATUS");
							subMap = (HashMap) statusMap.get(status);
							deviceDetails.put(NWMAPIConstants.DB_TO_API_MAPPING.get("STATUS"), IPAMAPIUtil.getNullCheckAndI18N(subMap.get("DESCRIPTION_I18NKEY") + ""));
						}
						Criteria criteria = new Criteria(new Column("IPResources", "IPADDRESS"), networkMonitorRow.get("IPADDRESS"), 0);
						Row ipResourceRow = dataObject.getRow("IPResources", criteria);
						if(ipResourceRow != null){
							deviceDetails.put(NWMAPIConstants.DB_TO_API_MAPPING.get("DNSNAME"), IPAMAPIUtil.getNullCheck(ipResourceRow.get("DNSNAME") + ""));
						}
						updateEmptyFields(deviceDetails, NWMAPIConstants.NWM_WIDGET_FIELDS_LIST);
						nwmDevicesJSON.put(deviceDetails);
					}
					resultJSON.put("WidgetData", nwmDevicesJSON);
				}
	 }catch(Exception ex) {
		 logger.log(Level.WARNING, "Exception occured in getNWMSlowResponseDeviceDetails() in NWMAPIUtil.java ==>{0} ", ex);
		 ex.printStackTrace();
	 }
	 return resultJSON;
 }
 
 
 /**
  * Builds the critical-device widget. Each row holds the address, last update time, DNS name from
  * IPResources and the state change time from the NetMonState row for the same address. Rows are
  * returned under "WidgetData" in the same way as the slow-response widget.
  */
 JSONObject getNWMCriticalDeviceDetails() {
	 JSONObject resultJSON = new JSONObject();
	 try {
		 SelectQuery query = NWMAPIGetQuery.getNWMCriticalDeviceDetailsSelectQuery();
		 DataObject dataObject = DataAccess.get(query);
			if (dataObject != null) {
				JSONArray nwmDevicesJSON = new JSONArray();
				Iterator rows = dataObject.getRows("NetworkMonitor");
				while (rows.hasNext()) {
					LinkedHashMap deviceDetails = new LinkedHashMap();
					Row networkMonitorRow = (Row) rows.next();
					deviceDetails.put(NWMAPIConstants.DB_TO_API_MAPPING.get("IPADDRESS"), networkMonitorRow.get("IPADDRESS") + "");
					deviceDetails.put(NWMAPIConstants.DB_TO_API_MAPPING.get("LAST_UPDATE_TIME"), IPAMAPIUtil.getCorrectDate(networkMonitorRow.get("LAST_UPDATE_TIME") + ""));
					Criteria criteria = new Criteria(new Column("IPResources", "IPADDRESS"), networkMonitorRow.get("IPADDRESS"), 0);
					Row ipResourceRow = dataObject.getRow("IPResources", criteria);
					if(ipResourceRow != null){
						deviceDetails.put(NWMAPIConstants.DB_TO_API_MAPPING.get("DNSNAME"), IPAMAPIUtil.getNullCheck(ipResourceRow.get("DNSNAME") + ""));
					}
					// Only one matching NetMonState row is read per device, so a single state
					// change time is reported.
					criteria = new Criteria(new Column("NetMonState", "IPADDRESS"), networkMonitorRow.get("IPADDRESS"), 0);
					Row netMonStateRow = dataObject.getRow("NetMonState", criteria);
					if(netMonStateRow != null){
						deviceDetails.put(NWMAPIConstants.DB_TO_API_MAPPING.get("STATECHANGETIME"), IPAMAPIUtil.getCorrectDate(netMonStateRow.get("STATECHANGETIME") + ""));
					}
					updateEmptyFields(deviceDetails, NWMAPIConstants.NWM_CRITICAL_DEVICE_WIDGET_FIELDS_LIST);
					nwmDevicesJSON.put(deviceDetails);
				}
				resultJSON.put("WidgetData", nwmDevicesJSON);
			}
	 }catch(Exception ex) {
		 logger.log(Level.WARNING, "Exception occured in getNWMSlowResponseDeviceDetails() in NWMAPIUtil.java ==>{0} ", ex);
		 ex.printStackTrace();
	 }
	 return resultJSON;
 }
 
/**
 * Lists alert rows from NetMonState as maps. They are filtered by the request's "ipAddress" or
 * "byDevice" list and its "severity" list, and paged by "startIndex" and "numOfObjects". Each row
 * gets its DNS name from NetworkMonitor, its severity from ParentConfig and a message chosen by
 * that severity. On any exception, the rows built so far are returned.
 */
@SuppressWarnings("unused")
JSONArray getAllNWMAlerts(HttpServletRequest request) {
	String startIndex = request.getParameter("startIndex");
	String numOfObjects = request.getParameter("numOfObjects");
	String ipAddress = request.getParameter("ipAddress");
	String severity = request.getParameter("severity");
	String subfilter = request.getParameter("byDevice");
	JSONArray allNWMAlertsArray = new JSONArray();
	try {
		SelectQuery query = NWMAPIGetQuery.getNWMAlertsSelectQuery();
		Range range = null;
		if(IPAMAPIUtil.isNotNull(startIndex) && IPAMAPIUtil.isNotNull(numOfObjects) 
				&& NumberUtils.isDigits(startIndex) && NumberUtils.isDigits(numOfObjects)){
			range = new Range(new Integer(startIndex),new Integer(numOfObjects));
		}	
		query.setRange(range);
		// The ascending flag is passed as false, so rows are sorted on STATECHANGETIME in
		// descending order.
		SortColumn sortColumn = new SortColumn(new Column("NetMonState","STATECHANGETIME"),false);
		// A "byDevice" value takes precedence over "ipAddress".
		if(IPAMAPIUtil.isNotNull(subfilter)){	
			ipAddress = subfilter;
		}
		if(IPAMAPIUtil.isNotNull(ipAddress)) {	
			// Addresses form a comma-separated list matched against NetMonState.IPADDRESS; spaces
			// around the commas are not removed.
			String[] ipAddressList = ipAddress.split(",");
			Criteria criteria = new Criteria(new Column("NetMonState", "IPADDRESS"), ipAddressList, 8);
			query.setCriteria(criteria);
		}
		if(IPAMAPIUtil.isNotNull(severity)){ 
			// Each severity key is mapped to an ALERT_ID through NWM_ALERT_MAPPING. A key missing
			// from the map yields null, intValue throws, and the method returns an empty array.
			String[] arr = severity.split(","); 
			int[] arr1 = new int[arr.length]; 
			for(int i=0; i<arr.length; i++) { 
				 arr1[i] = ColorConstants.NWM_ALERT_MAPPING.get(arr[i]).intValue(); 
			}  
			Criteria criteria = new Criteria(new Column("NetMonState", "ALERT_ID"), arr1, 8);
			// When both filters are given, the severity filter is AND'ed with the address filter.
			if(query.getCriteria() != null) {
				query.setCriteria(query.getCriteria().and(criteria));
			}else {
				query.setCriteria(criteria);
			}
		}
		query.addSortColumn(sortColumn);
		DataObject dataObject = DataAccess.get(query);
		if (dataObject != null) {
			Iterator rows = dataObject.getRows("NetMonState");
			while (rows.hasNext()) {
				LinkedHashMap nwmAlerts = new LinkedHashMap();
				Row netMonStateRow = (Row) rows.next();
				String ipOrHost = (netMonStateRow.get("IPADDRESS") + ""); 
				nwmAlerts.put(NWMAPIConstants.DB_TO_API_MAPPING.get("IPADDRESS"), ipOrHost);
				// ADDRINLONG is derived from the address text with NetUtilities.getAddrLong rather
				// than read from a column.
				nwmAlerts.put(NWMAPIConstants.DB_TO_API_MAPPING.get("ADDRINLONG"), NetUtilities.getAddrLong(netMonStateRow.get("IPADDRESS") + "") + "");
				String responseTime = getResponseTime(netMonStateRow.get("RESPONSE_TIME") + "");
				nwmAlerts.put(NWMAPIConstants.DB_TO_API_MAPPING.get("RESPONSETIME_NUM"), responseTime);
				nwmAlerts.put(NWMAPIConstants.DB_TO_API_MAPPING.get("STATECHANGETIME"), IPAMAPIUtil.getCorrectDate(netMonStateRow.get("STATECHANGETIME") + ""));	
				// THRESHOLD goes through the same formatting as the response time, so both carry
				// their unit text when passed into the message.
				String thresholdTime = getResponseTime(netMonStateRow.get("THRESHOLD") + "");
				nwmAlerts.put(NWMAPIConstants.DB_TO_API_MAPPING.get("THRESHOLD"), thresholdTime);
				Criteria criteria = new Criteria(new Column("NetworkMonitor", "IPADDRESS"), netMonStateRow.get("IPADDRESS"), 0);
				Row networkMonitorRow = dataObject.getRow("NetworkMonitor", criteria);
				if(networkMonitorRow != null) {
					nwmAlerts.put(NWMAPIConstants.DB_TO_API_MAPPING.get("DNSNAME"), IPAMAPIUtil.getNullCheck(networkMonitorRow.get("DNS") + ""));
				}
				// ParentConfig is matched on PID equal to the alert's ALERT_ID. The row is
				// dereferenced directly, so every ALERT_ID must have a ParentConfig row in the
				// DataObject.
				criteria = new Criteria(new Column("ParentConfig", "PID"), netMonStateRow.get("ALERT_ID"), 0);
				Row parentConfigRow = dataObject.getRow("ParentConfig", criteria);
				Integer status = (Integer) parentConfigRow.get("SEVERITY");
				nwmAlerts.put("severity-int", IPAMAPIUtil.getNullCheck(status + ""));
				Map statusMap = null;
				HashMap subMap = null;
				if(status != null){
					statusMap = IntegerCatageryStausUtil.getInstance().getCatagerySetMap("NetworkMonitorAlert_STATUS");
					subMap = (HashMap) statusMap.get(status);
					nwmAlerts.put(NWMAPIConstants.DB_TO_API_MAPPING.get("SEVERITY"), IPAMAPIUtil.getNullCheckAndI18N(subMap.get("DESCRIPTION_I18NKEY") + ""));					
					String message = null;
					// Severity 1 gets the poll-missed text; 2 and 3 get messages filled with the
					// formatted response time and threshold; any other value leaves message null.
					if(status == 1) {
						message = I18nUtil.getMsg("opu.nwm.POLL_MISSED");
					}else if(status == 2) {
						message = I18nUtil.getMsg("opu.nwm.RESPONSE_TIME_EXCEEDED_THE_THRESHOLD", responseTime, thresholdTime);
					}else if(status == 3) {
						message = I18nUtil.getMsg("opu.nwm.HEALTHY_RESPONSE_MSG", responseTime, thresholdTime);
					}
					nwmAlerts.put("message", message);
				}
				updateEmptyFields(nwmAlerts, NWMAPIConstants.NWM_ALERTS_FIELDS_LIST);
				allNWMAlertsArray.put(nwmAlerts);
			}
		}
    } catch (Exception ex) {
		logger.log(Level.WARNING, "Exception occured in getAllNWMAlerts() in NWMAPIUtil.java ==>{0} ", ex);
		ex.printStackTrace();
	}
	return allNWMAlertsArray;
}
 
/**
 * Puts "" for each listed field whose value is absent or null, changing the given map in place.
 * Fields already set are kept, and keys outside the list are untouched.
 */
@SuppressWarnings("unchecked")
private static void updateEmptyFields(HashMap ipDetails, String[] fieldList) {

	for (String cur : fieldList) {
		if (ipDetails.get(cur) == null) {
			ipDetails.put(cur, "");
		}
	}
}

/**
 * Formats a response time string. "-1.0" becomes the poll-missed text, and values from 0 up to
 * 1000 keep their text with the ms suffix. Values of 1000 or more are divided by 1000 and given
 * the seconds suffix, so "2500.0" becomes 2.5 plus the seconds text. Other negatives give the NA
 * text, and text that is not a number makes parseFloat throw into the caller's catch.
 */
private String getResponseTime(String responseTime) {
	// Input that IPAMAPIUtil.isNotNull rejects returns an empty string before any parsing.
	if(!IPAMAPIUtil.isNotNull(responseTime)){
       return "";
	}
	// The poll-missed marker is compared as exact text, so "-1" or "-1.00" fall through to the
	// numeric branches and end as NA.
	if (responseTime != null && responseTime.trim().length() > 0 && responseTime.equals("-1.0")) {
		return I18nUtil.getMsg("opu.nwm.POLL_MISSED");
	} else if (Float.parseFloat(responseTime) >= 0 && Float.parseFloat(responseTime) < 1000) {
		return responseTime + " " + I18nUtil.getMsg("opu.common.ms");
	} else if (Float.parseFloat(responseTime) >= 1000) {
		float val = Float.parseFloat(responseTime) / 1000;
		return val + " " + I18nUtil.getMsg("opu.common.SECS");
	}
	return I18nUtil.getMsg("opu.common.NA");
}

/**
 * Counts rows for a named query: total, up or down hosts in NetworkMonitor, the six
 * schedule-status and status combinations, or all NetMonState rows for "alertsCount". The name is
 * matched ignoring case, and an unknown or empty name yields 0. The count is taken from cell (0,0)
 * of the result, and an exception leaves it at 0.
 */
public static long getHostCount(String field){
	Long hostCount = 0L;
	try {
		if (!IPAMAPIUtil.isNotNull(field)) {
			return hostCount;
		}
		if (field.equalsIgnoreCase("totalHosts")) {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("NetworkMonitor"));
			Column countColumn = new Column(null,"*").count();
			selectQuery.addSelectColumn(countColumn);
			String actualSQL = RelationalAPI.getInstance().getSelectSQL(
					selectQuery);
			TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL,
					null);
			if (tableModel != null && tableModel.getRowCount() > 0) {
				for (int i = 0; i < tableModel.getRowCount(); i++) {
					hostCount = Long.parseLong("" + tableModel.getValueAt(0, 0));
				}
			}
		}  else if (field.equalsIgnoreCase("availableHosts")) {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("NetworkMonitor"));
			// IPSTATUS_DOWN and IPSTATUS_UP from HostMonitorUsingNmap decide which STATUS values
			// count as down or up.
			Criteria criteria = new Criteria(new Column("NetworkMonitor", "STATUS"),
					HostMonitorUsingNmap.IPSTATUS_DOWN, 0);
			selectQuery.setCriteria(criteria);
			Column countColumn = new Column(null,"*").count();
			selectQuery.addSelectColumn(countColumn);
			String actualSQL = RelationalAPI.getInstance().getSelectSQL(
					selectQuery);
			TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL,
					null);
			hostCount = 0L;
			if (tableModel != null && tableModel.getRowCount() > 0) {
				for (int i = 0; i < tableModel.getRowCount(); i++) {
					hostCount = Long.parseLong("" + tableModel.getValueAt(0, 0));
				}
			}
		}else if (field.equalsIgnoreCase("upHosts")) {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("NetworkMonitor"));
			Criteria criteria = new Criteria(new Column("NetworkMonitor", "STATUS"),
					HostMonitorUsingNmap.IPSTATUS_UP, 0);
			selectQuery.setCriteria(criteria);
			Column countColumn = new Column(null,"*").count();
			selectQuery.addSelectColumn(countColumn);
			String actualSQL = RelationalAPI.getInstance().getSelectSQL(
					selectQuery);
			TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL,
					null);
			hostCount = 0L;
			if (tableModel != null && tableModel.getRowCount() > 0) {
				for (int i = 0; i < tableModel.getRowCount(); i++) {
					hostCount = Long.parseLong("" + tableModel.getValueAt(0, 0));
				}
			}
		}else if (field.equalsIgnoreCase("upandrunning")) {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("NetworkMonitor"));
			// In these six branches, key "5" of NWM_MONITOR_MAPPING gives the SCHEDULE_STATUS for
			// running and "1" gives it for paused. The same two keys also supply the STATUS values
			// for up and down.
			Criteria criteria = new Criteria(new Column("NetworkMonitor", "SCHEDULE_STATUS"),ColorConstants.NWM_MONITOR_MAPPING.get("5"),0);
					criteria = criteria.and(new Criteria(new Column("NetworkMonitor", "STATUS"),ColorConstants.NWM_MONITOR_MAPPING.get("5"),0));
		    selectQuery.setCriteria(criteria);
			Column countColumn = new Column(null,"*").count();
			selectQuery.addSelectColumn(countColumn);
			String actualSQL = RelationalAPI.getInstance().getSelectSQL(
					selectQuery);
			TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL,
					null);
			hostCount = 0L;
			if (tableModel != null && tableModel.getRowCount() > 0) {
				for (int i = 0; i < tableModel.getRowCount(); i++) {
					hostCount = Long.parseLong("" + tableModel.getValueAt(0, 0));
				}
			}
		}else if (field.equalsIgnoreCase("downandrunning")) {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("NetworkMonitor"));
			Criteria criteria = new Criteria(new Column("NetworkMonitor", "SCHEDULE_STATUS"),ColorConstants.NWM_MONITOR_MAPPING.get("5"),0);
					criteria = criteria.and(new Criteria(new Column("NetworkMonitor", "STATUS"),ColorConstants.NWM_MONITOR_MAPPING.get("1"),0));
		    selectQuery.setCriteria(criteria);
			Column countColumn = new Column(null,"*").count();
			selectQuery.addSelectColumn(countColumn);
			String actualSQL = RelationalAPI.getInstance().getSelectSQL(
					selectQuery);
			TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL,
					null);
			hostCount = 0L;
			if (tableModel != null && tableModel.getRowCount() > 0) {
				for (int i = 0; i < tableModel.getRowCount(); i++) {
					hostCount = Long.parseLong("" + tableModel.getValueAt(0, 0));
				}
			}
		}else if (field.equalsIgnoreCase("notscanandrunning")) {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("NetworkMonitor"));
			Criteria criteria = new Criteria(new Column("NetworkMonitor", "SCHEDULE_STATUS"),ColorConstants.NWM_MONITOR_MAPPING.get("5"),0);
					// Not-scanned hosts are those whose STATUS is null.
					criteria = criteria.and(new Criteria(new Column("NetworkMonitor", "STATUS"),null,0));
		    selectQuery.setCriteria(criteria);
			Column countColumn = new Column(null,"*").count();
			selectQuery.addSelectColumn(countColumn);
			String actualSQL = RelationalAPI.getInstance().getSelectSQL(
					selectQuery);
			TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL,
					null);
			hostCount = 0L;
			if (tableModel != null && tableModel.getRowCount() > 0) {
				for (int i = 0; i < tableModel.getRowCount(); i++) {
					hostCount = Long.parseLong("" + tableModel.getValueAt(0, 0));
				}
			}
		}else if (field.equalsIgnoreCase("upandpaused")) {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("NetworkMonitor"));
			Criteria criteria = new Criteria(new Column("NetworkMonitor", "SCHEDULE_STATUS"),ColorConstants.NWM_MONITOR_MAPPING.get("1"),0);
					criteria = criteria.and(new Criteria(new Column("NetworkMonitor", "STATUS"),ColorConstants.NWM_MONITOR_MAPPING.get("5"),0));
		    selectQuery.setCriteria(criteria);
			Column countColumn = new Column(null,"*").count();
			selectQuery.addSelectColumn(countColumn);
			String actualSQL = RelationalAPI.getInstance().getSelectSQL(
					selectQuery);
			TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL,
					null);
			hostCount = 0L;
			if (tableModel != null && tableModel.getRowCount() > 0) {
				for (int i = 0; i < tableModel.getRowCount(); i++) {
					hostCount = Long.parseLong("" + tableModel.getValueAt(0, 0));
				}
			}
		}else if (field.equalsIgnoreCase("downandpaused")) {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("NetworkMonitor"));
			Criteria criteria = new Criteria(new Column("NetworkMonitor", "SCHEDULE_STATUS"),ColorConstants.NWM_MONITOR_MAPPING.get("1"),0);
					criteria = criteria.and(new Criteria(new Column("NetworkMonitor", "STATUS"),ColorConstants.NWM_MONITOR_MAPPING.get("1"),0));
		    selectQuery.setCriteria(criteria);
			Column countColumn = new Column(null,"*").count();
			selectQuery.addSelectColumn(countColumn);
			String actualSQL = RelationalAPI.getInstance().getSelectSQL(
					selectQuery);
			TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL,
					null);
			hostCount = 0L;
			if (tableModel != null && tableModel.getRowCount() > 0) {
				for (int i = 0; i < tableModel.getRowCount(); i++) {
					hostCount = Long.parseLong("" + tableModel.getValueAt(0, 0));
				}
			}
		}else if (field.equalsIgnoreCase("notscanandpaused")) {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("NetworkMonitor"));
			Criteria criteria = new Criteria(new Column("NetworkMonitor", "SCHEDULE_STATUS"),ColorConstants.NWM_MONITOR_MAPPING.get("1"),0);
					criteria = criteria.and(new Criteria(new Column("NetworkMonitor", "STATUS"),null,0));
		    selectQuery.setCriteria(criteria);
			Column countColumn = new Column(null,"*").count();
			selectQuery.addSelectColumn(countColumn);
			String actualSQL = RelationalAPI.getInstance().getSelectSQL(
					selectQuery);
			TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL,
					null);
			hostCount = 0L;
			if (tableModel != null && tableModel.getRowCount() > 0) {
				for (int i = 0; i < tableModel.getRowCount(); i++) {
					hostCount = Long.parseLong("" + tableModel.getValueAt(0, 0));
				}
			}
		}else if (field.equalsIgnoreCase("alertsCount")) {
			// "alertsCount" counts every NetMonState row without a filter.
			SelectQuery selectQuery = new SelectQueryImpl(new Table("NetMonState"));
			Column countColumn = new Column(null,"*").count();
			selectQuery.addSelectColumn(countColumn);
			String actualSQL = RelationalAPI.getInstance().getSelectSQL(
					selectQuery);
			TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL,
					null);
			if (tableModel != null && tableModel.getRowCount() > 0) {
				for (int i = 0; i < tableModel.getRowCount(); i++) {
					hostCount = Long.parseLong("" + tableModel.getValueAt(0, 0));
				}
			}
		}
	} catch (Exception ex) {
		logger.log(Level.WARNING, "Exception occured in getHostCount() in NWMAPIUtil.java ==>{0} ", ex);
		ex.printStackTrace();
	}
	return hostCount;
}

/**
 * Counts NetMonState rows whose ALERT_ID equals severity, narrowed to one address when ip is
 * given. field is only checked for being present and does not otherwise affect the query. The
 * method returns 0 when field is missing or an error occurs.
 */
public static long getAlertsCount(String ip,String field,int severity){
	Long hostCount = 0L;
	try {
		if (!IPAMAPIUtil.isNotNull(field)) {
			return hostCount;
		}
		SelectQuery selectQuery = new SelectQueryImpl(new Table("NetMonState"));
		Criteria criteria = new Criteria(new Column("NetMonState", "ALERT_ID"), Integer.valueOf(severity), 0);
		selectQuery.setCriteria(criteria);
		// The address filter is AND'ed onto the ALERT_ID criteria set just above, so getCriteria
		// is not null here.
		if(IPAMAPIUtil.isNotNull(ip)) {
			criteria = new Criteria(new Column("NetMonState", "IPADDRESS"), ip, 0);
			selectQuery.setCriteria(selectQuery.getCriteria().and(criteria));
		}
		Column countColumn = new Column(null,"*").count();
		selectQuery.addSelectColumn(countColumn);
		String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
		TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL,null);
		if (tableModel != null && tableModel.getRowCount() > 0) {
			for (int i = 0; i < tableModel.getRowCount(); i++) {
				hostCount = Long.parseLong("" + tableModel.getValueAt(0, 0));
			}
		}
	} catch (Exception ex) {
		logger.log(Level.WARNING, "Exception occured in getHostCount() in NWMAPIUtil.java ==>{0} ", ex);
		ex.printStackTrace();
	}
	return hostCount;
}


/**
 * Returns the schedule interval choices under "timeMap". Each choice has its value, its display
 * text and whether it matches the interval currently saved for the NETWORK_MONITOR tool.
 */
@SuppressWarnings("unchecked")
LinkedHashMap getTimeIntervalMap(){
	LinkedHashMap timeIntervalMap = new LinkedHashMap();
	try {
		JSONArray timeIntervalJSONArray = new JSONArray();
		WESchedulerBean weSchedular = new WESchedulerBean();
		Vector tools = weSchedular.getToolDetails("NETWORK_MONITOR");
 	 	// Index 6 of the tool details vector is read as the saved interval, so the vector must
 	 	// have at least seven entries and that entry must be a String.
 	 	String seletedInterval = (String) tools.get(6);
		NetworkMonitorUseBean networkMonitorUseBean = new NetworkMonitorUseBean();
		LinkedHashMap tempMap = networkMonitorUseBean.populateScheduleHash();
		Iterator itr = tempMap.keySet().iterator();
		while (itr.hasNext()) {
			LinkedHashMap timeDetails = new LinkedHashMap();
			String dropDownValue = (String) itr.next();
			String display = (String) tempMap.get(dropDownValue);
			boolean isSelected = false;
			// Matching ignores case; a null saved interval leaves every option unselected.
			if ((seletedInterval != null) && (dropDownValue != null) && (seletedInterval.equalsIgnoreCase(dropDownValue))) {
				isSelected = true;
			}
			timeDetails.put("value",dropDownValue);
			timeDetails.put("display",display);
			timeDetails.put("isSelected",isSelected);
			timeIntervalJSONArray.put(new JSONObject(timeDetails));
		}
		// The built array is logged at WARNING level on each call.
		logger.log(Level.WARNING,"timeIntervalJSONArray :: {0}",timeIntervalJSONArray);
		timeIntervalMap.put("timeMap",timeIntervalJSONArray);
	} catch (Exception ex) {
		logger.log(Level.WARNING, "Exception occured in getTimeIntervalMap() in NWMAPIUtil.java =>{0} ", ex);
		ex.printStackTrace();
	}
	return timeIntervalMap;
}
}
