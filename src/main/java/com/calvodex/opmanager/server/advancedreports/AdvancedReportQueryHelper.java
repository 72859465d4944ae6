/*
 * Builds the SQL subqueries for advanced reports (performance monitors, performance groups,
 * response time and packet loss, availability, URL and service availability, and device down
 * history) and appends each to the builder's inventoryDataQuery as a LEFT JOIN keyed by device
 * name, MOID or interface name. The builder-level entry methods ask a query method for text, and
 * only when it is non-null do they append the join, set the matching flag in groupByAndOrderBy and
 * set the header flags. Wherever a '?' is written into the text, the code pushes its value and
 * type onto builder.stmtValues and builder.stmtTypes as it writes it. The two lists therefore line
 * up with the placeholders only because text and values are appended in the same order. The params
 * and inventoryQueryCriteria fields must be set before any query method runs.
 * getAggregateFunctionsForPerfGroup must fill perfGrpVsColumnName before getCaseQueryForPerfGroup
 * reads it.
 */
package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.me.opmanager.server.availability.AvailRepGenerator;
import com.adventnet.me.opmanager.server.availability.AvailabilityDataTableHandler;
import com.adventnet.me.opmanager.server.availability.TimeObject;
import com.adventnet.me.opmanager.server.dynamictables.DynamicTableHandler;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.reports.ReportParams;
import com.adventnet.me.opmanager.server.util.GraphConstants;
import com.adventnet.me.opmanager.server.util.GraphInfoDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerTimeStamp;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

public class AdvancedReportQueryHelper
{

	/**
	 * Report parameters that most query methods read for the time range (time.startTime,
	 * time.endTime, time.timeWindow) and for the time-block rules. They are dereferenced without a
	 * null check, so this field must be assigned first. Some methods also write
	 * addTimeWindowOrBHRule on it, turning it off when daily tables are chosen.
	 */
	public ReportParams params;
	public static final String SINGLE_QUOTE = "'";
	public static final String COMMA = ",";
	/**
	 * Appended to each performance row query, so polled-data rows with these names never reach the
	 * aggregates.
	 */
	public static final String EXCLUDE_PD_NAMES = " AND pd.NAME NOT IN ('hrStorageType_RAM','hrStorageAllocationUnits_RAM','hrStorageUsed_RAM','hrStorageType','hrStorageAllocationUnits','esxTotal_RAM','vmUsed_RAM')";

	/**
	 * Database name fetched once when the class loads and passed to the availability time-window
	 * builder; the down-history query looks the name up again on each call.
	 */
	private static final String DB_TYPE = PureServerUtils.getDatabaseName();
	
	/**
	 * SQL text placed inside the 'MOID in (...)' device filters when neither a criteria view nor
	 * the MOID marker is used. Its placeholders are bound by builder.filterValues and filterTypes,
	 * which getInventoryQueryCriteria pushes each time it hands this text out.
	 */
	public String inventoryQueryCriteria = null;
	
	/**
	 * Maps '<perfGroupId>_MIN', '_MAX' or '_VAL' to the quoted column alias made for that group
	 * and value type. getAggregateFunctionsForPerfGroup fills it and getCaseQueryForPerfGroup
	 * reads it, so both must run on the same instance in that order. Nothing here removes entries,
	 * so they carry over between calls on one instance.
	 */
	public Map<String, String> perfGrpVsColumnName = new HashMap<String, String>();


	/**
	 * This is used to get header list from the query given
	 * @param headerList
	 * @param headerPrefix
	 * @param query
	 * @param toReplace
	 * @return
	 */
	public List<String> getHeaderFromQuery(List<String> headerList,String headerPrefix,String query, String toReplace){
		// Takes the select list up to the first ' from ' found in any case. The index found in the
		// lowercased copy is valid on the original because lowercasing keeps the length of
		// ordinary SQL text. A query with no ' from ' makes indexOf return -1 and substring throw.
		String header = query.substring(0,query.toLowerCase().indexOf(" from "));
		header = header.replace(toReplace, "");
		// Worked example: query 'SELECT mo.NAME, mo.TYPE as devType FROM t', toReplace 'SELECT'
		// and prefix 'inventoryQuery' give 'inventoryQuery.NAME' and 'inventoryQuery.devType'. The
		// split happens at every comma, including commas inside function calls.
		String[] headerArr = header.split(COMMA);
		for(String key:headerArr){
			// An alias takes precedence over a table qualifier. The alias test matches only a
			// lowercase ' as ', so an item written with ' AS ' falls through to the dot rule,
			// which keeps the text after the first dot.
			if(key.contains(" as ")){
				key = key.substring(key.toLowerCase().indexOf(" as ")+4);
			}
			else if(key.contains(".")){
				key = key.substring(key.toLowerCase().indexOf(".")+1);
			}
			// Items whose text starts with ROUND, in any case, produce no header.
			if(!key.trim().toUpperCase().startsWith("ROUND")){
				headerList.add(headerPrefix + "." + key.trim());
			}
		}
		return headerList;
	}


	/**
	 * This is to get Order by from the Query given
	 * @param orderByList
	 * @param query
	 * @return
	 */
	public String getOrderByFromQuery(List<String> orderByList,String query){
		// Only the text after the last 'order by' is parsed. The clause is then cut from the
		// returned query so the caller can rebuild the ordering from orderByList. A query without
		// the clause comes back unchanged and the list is left untouched.
		if(query.toLowerCase().contains("order by")){
			String orderBy = query.substring(query.toLowerCase().lastIndexOf("order by") + 8);
			String[] orderByArr = orderBy.split(COMMA);
			String header = query.substring(0,query.toLowerCase().indexOf(" from "));
			header = header.replace("SELECT", "");
			String[] headerArr = header.split(COMMA);

			// Each order key is replaced by the alias of the first aliased select item whose text
			// begins with the key, and any ' asc ' or ' desc ' suffix is kept. Example: 'SELECT
			// mo.NAME as name FROM t ORDER BY mo.NAME desc ' adds 'name desc' to orderByList and
			// returns 'SELECT mo.NAME as name FROM t '. A key with no match is added as written,
			// trimmed.
			for(String key : orderByArr) {
				for(String headerKey:headerArr) {
					if(headerKey.contains(" as ")){
						String newKey = key;
						String suffix = "";
						
						// The direction is recognised only as ' asc ' or ' desc ' with a space on
						// both sides. Otherwise the whole key, direction included, is compared
						// with the start of each select item.
						if(newKey.toLowerCase().contains(" asc ")) {
							newKey = newKey.replace(" asc ", "");
							suffix = " asc ";
						}
						else if(newKey.toLowerCase().contains(" desc ")) {
							newKey = newKey.replace(" desc ", "");
							suffix = " desc ";
						}
						if(headerKey.trim().startsWith(newKey.trim())) {
							// indexOf(' as ') + 3 keeps the space before the alias; the trim on
							// the add below removes it.
							key = headerKey.substring(headerKey.indexOf(" as ") + 3) + suffix;
							break;
						}
					}
				}
				orderByList.add(key.trim());
			}
			query = query.substring(0,query.toLowerCase().lastIndexOf("order by"));
		}
		return query;
	}

	/**
	 * This is to get performance query,packetloss,response query based on the requirement
	 * @param builder
	 */
	public void getDeviceModuleQuery(AdvancedReportBuilder builder) {
		// query is shared by the three sections below, so each section assigns it before testing
		// it.
		String query = null;
		if(builder.perfMonitorsList != null && !builder.perfMonitorsList.isEmpty()) {
			// Each section catches its own exceptions, so a failure while building one join still
			// lets the later sections append theirs.
			try {
			
					query = getPerformanceMonitorQuery(builder);
		
				if(query != null) {
					builder.groupByAndOrderBy.put("PerfMonQueryExist", "true");
					builder.inventoryDataQuery.append(" left join (");
					builder.inventoryDataQuery.append(query);
					// The LEFT JOIN on device name keeps every inventory row; a device with no
					// performance rows gets null metric columns.
					builder.inventoryDataQuery.append(") as perfQuery on ManagedObject.NAME=perfQuery.DEVICENAME");
					builder.addPerfHeaders = true;
				}
			}
			catch (Exception e) {
				OpManagerLogger.printErr(1, "Exception in getDeviceModuleQuery, Message "+e.getMessage(), e);
			}
		}
		
		if (builder.perfGroupList != null && !builder.perfGroupList.isEmpty()) {
			try {
				
				query = getPerformanceGroupQuery(builder);
				
				OpManagerLogger.printLog(4, "Advanced Report Perf Group Query is "+query);
				
				if (query != null) {
					builder.groupByAndOrderBy.put("PerfGroupQueryExist", "true");
					builder.inventoryDataQuery.append(" left join (");
					builder.inventoryDataQuery.append(query);
					builder.inventoryDataQuery.append(") as perfGroupQuery on ManagedObject.NAME=perfGroupQuery.DEVICENAME");
					builder.addPerfGroupHeaders = true;
				}
			} catch (Exception e) {
				OpManagerLogger.printErr(1, "Exception in getDeviceModuleQuery, Message "+ e.getMessage(), e);
			}
		}

		if(builder.responseMonitorsList != null) {
			// Reset so that the performance-group text from the section above is not joined a
			// second time when no response query is built.
			query = null;
			// Builds the INSTANCE literal list for the stats query: 'Device' rows become response
			// time and 'Packet_Loss' rows become packet loss. When both monitors are chosen, the
			// list is 'Device','Packet_Loss'.
			if(builder.responseMonitorsList.contains("Packet_Loss") || builder.responseMonitorsList.contains("ResponseTime")) {
				String instance = "";
				if(builder.responseMonitorsList.contains("Packet_Loss") && builder.responseMonitorsList.contains("ResponseTime")) {
					instance = "'Device','Packet_Loss'";
				}
				else if(builder.responseMonitorsList.contains("Packet_Loss")) {
					instance = "'Packet_Loss'";
				}
				else {
					instance = "'Device'";
				}

				List responseMonitorTableList = new ArrayList();

				// On-demand requests read the single PR_RESPONSETIMEDETAILS table. Scheduled
				// reports get the stats tables that cover the report window from
				// DynamicTableHandler.
				if(builder.isOnDemandRequest) {
					responseMonitorTableList.add("PR_RESPONSETIMEDETAILS");
				}
				else{
					responseMonitorTableList = DynamicTableHandler.getInstance().getTables(params.time.startTime, params.time.endTime,params.time.timeWindow, true);
				}
				// Records how many response tables the query will union, and a null list counts as
				// zero. This line assigns the value, while the performance query methods add to
				// it.
				builder.tablesSize = responseMonitorTableList == null ? 0 : responseMonitorTableList.size();
				if(responseMonitorTableList != null && !responseMonitorTableList.isEmpty()) {
					try {
						// Set on the shared params before the query is built. Only the first
						// table's name decides it.
						params.addTimeWindowOrBHRule = !responseMonitorTableList.get(0).toString().contains("DAILY");
						query = getQueryForPacketLossAndResponseTime(builder, params, responseMonitorTableList, instance);
					}
					catch (Exception ex) {
						OpManagerLogger.printErr(1, "Exception in getDeviceModuleQuery, Message "+ex.getMessage(), ex);
					}
				}
				if (query != null) {
					builder.groupByAndOrderBy.put("AvailQueryExist", "true");
					builder.inventoryDataQuery.append(" left join (");
					builder.inventoryDataQuery.append(query);
					builder.inventoryDataQuery.append(") as packetLossQuery on");
					builder.inventoryDataQuery.append(" ManagedObject.NAME=packetLossQuery.DEVICENAME ");
					builder.addRespTimeHeaders = true;
				}
			}
		}
	}

	/**
	 * Joins the availability query to the inventory data query
	 * @param builder
	 * @return
	 */
	public boolean getAvailabilityQueryForInventory(AdvancedReportBuilder builder) {
		String availabilityQuery = null;
		// Returns whether a join was appended; an empty monitor list appends nothing.
		if (builder.availMonitorsList.isEmpty()) {
			return false;
		}
		// On-demand results come from a per-request table keyed by MOID, while the scheduled query
		// is keyed by device NAME, so the two join conditions differ.
		if (builder.isOnDemandRequest) {
			availabilityQuery = this.getAvailabilityQueryForInventoryOnDemand(builder);
			if (availabilityQuery != null) {
				builder.groupByAndOrderBy.put("AvailQueryExist", "true");
				builder.inventoryDataQuery.append(" LEFT JOIN (");
				builder.inventoryDataQuery.append(availabilityQuery);
				builder.inventoryDataQuery.append(") as availabilityQuery ON ManagedObject.MOID=availabilityQuery.MOID");
				return true;
			}
			return false;
		}
		availabilityQuery = getAvailabilityQueryForInventory(params, builder, "inventoryQuery");
		if (availabilityQuery != null) {
			builder.groupByAndOrderBy.put("AvailQueryExist", "true");
			builder.inventoryDataQuery.append(" left join (");
			builder.inventoryDataQuery.append(availabilityQuery);
			builder.inventoryDataQuery.append(") as availabilityQuery on ManagedObject.NAME=availabilityQuery.NAME");
			return true;
		}
		return false;
	}
	/**
	 * Appends the down periods that overlap the report window as a LEFT JOIN on element id. A
	 * device can match several down periods, so the join can give more than one row per device. An
	 * empty monitor list appends nothing.
	 */
	public void getDeviceDownHistoryQueryForInventory(AdvancedReportBuilder builder) {
		String deviceDownHistoryQuery = null;
		if (builder.deviceDownTimeMonitorList.isEmpty()) {
			return;
		}
		deviceDownHistoryQuery = getDeviceDownHistoryQueryForInventory(params, builder, "inventoryQuery");
		if (deviceDownHistoryQuery != null) {
			builder.groupByAndOrderBy.put("AvailQueryExist", "true");
			builder.inventoryDataQuery.append(" left join (");
			builder.inventoryDataQuery.append(deviceDownHistoryQuery);
			builder.inventoryDataQuery.append(") as deviceDownHistoryQuery on ManagedObject.MOID=deviceDownHistoryQuery.elementid");
		}
	}

	/**
	 * Joins the URL/service availability query to the inventory data query
	 * @param builder
	 * @param type
	 * @return
	 */
	public boolean getAvailabilityForURL(AdvancedReportBuilder builder,String type) {
		String availQuery = null;
		// On-demand requests reuse the inventory on-demand availability query, so URL and service
		// rows join on MOID rather than on moname.
		if(builder.isOnDemandRequest) {
			availQuery = this.getAvailabilityQueryForInventoryOnDemand(builder);
			if (availQuery != null) {
				builder.groupByAndOrderBy.put("AvailQueryExist", "true");
				builder.inventoryDataQuery.append(" LEFT JOIN (");
				builder.inventoryDataQuery.append(availQuery);
				builder.inventoryDataQuery.append(") as availabilityQuery ON ManagedObject.MOID=availabilityQuery.MOID");
				return true;
			}
			return false;
		}
		// type picks URL ('1') or service ('2') monitors; any other value gives null and nothing
		// is joined.
		availQuery = getAvailabilityQueryForURLandService(params,type,builder,"inventoryQuery");
		if(availQuery != null){
			builder.groupByAndOrderBy.put("AvailQueryExist", "true");
			builder.inventoryDataQuery.append(" left join (");
			builder.inventoryDataQuery.append(availQuery);
			builder.inventoryDataQuery.append(") as availabilityQuery on");
			builder.inventoryDataQuery.append(" ManagedObject.NAME=availabilityQuery.moname ");
			return true;
		}
		return false;
	}


	/**
	 * This is used to find interface monitors
	 * @param builder
	 */
	
	public void getInterfaceModuleQuery(AdvancedReportBuilder builder) {
		String query = null;
		if(builder.perfMonitorsList != null && !builder.perfMonitorsList.isEmpty()) {
			AdvReportsMonitorsDataUtil monitorsUtil = new AdvReportsMonitorsDataUtil();
			// Both branches produce a query whose rows match inventory rows by interface name.
			if(builder.isOnDemandRequest) {
				query = monitorsUtil.getInterfacePerfQueryODReports(builder);
			} else {
				query = monitorsUtil.getInterfacePerformanceQuery(builder,params);
			}

			// The interface speed headers are added whenever performance monitors are selected,
			// even if no performance query is produced.
			builder.headerList.add("perfQuery.IFSPEEDIN");
			builder.headerList.add("perfQuery.IFSPEEDOUT");

			if(query !=null){
				builder.groupByAndOrderBy.put("PerfMonQueryExist", "true");
				builder.inventoryDataQuery.append(" left join ( ");
				builder.inventoryDataQuery.append(query);
				// Unlike the device joins, this one refers to the inventoryQuery alias, so the
				// inventory text built by the caller must define that alias.
				builder.inventoryDataQuery.append(" ) as perfQuery on inventoryQuery.NAME=perfQuery.INTERFACENAME ");
			}
		}
	}
	
	/**
	 * This is used to find monitors on url or service monitor
	 * @param builder
	 * @param type
	 */
	public void getServiceAndUrlMonitorQuery(AdvancedReportBuilder builder,String type) {
		String query = null;
		AdvReportsMonitorsDataUtil monitorsUtil = new AdvReportsMonitorsDataUtil();
		// Only ResponseTime is handled for URL and service monitors. Its header label is
		// registered even when no query comes back.
		if(builder.responseMonitorsList.contains("ResponseTime")) {
			query = monitorsUtil.getResponseTimeQueryForURLandService(params,type,builder.headerList,builder);
			builder.monitorColumnHeaders.put("response_time","webclient.devices.details.responsetime");
			if(query != null){
				builder.groupByAndOrderBy.put("AvailQueryExist", "true");
				builder.inventoryDataQuery.append(" left join ( ");
				builder.inventoryDataQuery.append(query);
				builder.inventoryDataQuery.append(" ) as respTimeQuery on inventoryQuery.MOID=respTimeQuery.monitorMOID ");
			}
		}
	}
	
	/**
	 * This is used to construct performance group query
	 * @param builder
	 * @return
	 */
	public String getPerformanceGroupQuery(AdvancedReportBuilder builder) {
		if (!(builder.perfGroupList != null && !builder.perfGroupList.isEmpty())) {
			return null;
		}
		List<String> perfMonitorsList = new ArrayList<String>();
		// The policy names of every graph in the chosen groups decide which stats tables hold the
		// data. The group ids themselves filter the rows later through PERFGROUPTOMONITOR.
		Map<String, List<String>> perfGroupVsPolicyNames = GraphInfoDBUtil.getInstance().getPolicyNamesForPerfGroupsIds(builder.perfGroupList);
		for(String perfGroupId :perfGroupVsPolicyNames.keySet()) {
			perfMonitorsList.addAll(perfGroupVsPolicyNames.get(perfGroupId));
		}
		List<String> tables = new ArrayList<String>();
		if (builder.isOnDemandRequest) {
			tables.add("PR_PERFORMANCEDETAILS");
		} 
		else {
			List<String> statsTables  = ReportUtil.getInstance().getStatsDataTable(perfMonitorsList.toArray(new String[0]));
			String tableName = ReportUtil.getInstance().getStatsTable(params.time.startTime, params.time.endTime, params.time.timeWindow, true);

			// The table name chosen for the window sets the storage granularity. Daily turns off
			// the time-window or business-hour rule and maps each stats table to its _DAILY form,
			// while hourly maps it to its _HOURLY form. The archive list then gives the concrete
			// tables for the window. Any other name leaves tables empty, so the method returns
			// null below.
			boolean isDailyTable = tableName.startsWith("STATSDATA_DAILY") ? true : false;
			boolean isHourlyTable = tableName.startsWith("STATSDATA_HOURLY") ? true : false;

			if(isDailyTable) {
				params.addTimeWindowOrBHRule = false;
				statsTables = ReportUtil.getInstance().changeStatsTableForStorage(statsTables, "_DAILY");
				tables = ReportUtil.getInstance().getArchiveTableList(statsTables, params.time.startTime, params.time.endTime);
			}
			else if (isHourlyTable) {
				statsTables = ReportUtil.getInstance().changeStatsTableForStorage(statsTables, "_HOURLY");
				tables = ReportUtil.getInstance().getArchiveTableList(statsTables, params.time.startTime, params.time.endTime);
			}
		}

		// Adds to tablesSize rather than replacing it, so counts from earlier queries on the same
		// builder are kept.
		builder.tablesSize += tables == null ? 0 : tables.size();

		if(tables == null || tables.isEmpty()){
			OpManagerLogger.printLog(1, "Advanced report Performance Query tables list is empty");
			return null;
		}

		StringBuffer perfGroupQuery = new StringBuffer();

		// The text nests four levels, from the outside in. First come per-device aggregates of
		// each group column. Next, a CASE pivot moves each graph's min, max or val into the column
		// of its group. Then comes a grouping by device and graph. Innermost are MIN, MAX and AVG
		// per device and graph over the unioned stats rows, limited by SegQuery. Placeholders are
		// written, and their values pushed, in the same left-to-right order.
		perfGroupQuery.append("SELECT DEVICENAME,");
		
		String aggregateFunctionsForPerfGroup = getAggregateFunctionsForPerfGroup(builder);
		
		// null means none of the requested groups has an entry in the id-to-name map, so there are
		// no columns and no query is built.
		if (aggregateFunctionsForPerfGroup == null) {
			return null;
		}
		
		perfGroupQuery.append(aggregateFunctionsForPerfGroup);
		
		perfGroupQuery.append(" FROM ( ");
		
		perfGroupQuery.append("SELECT DEVICENAME,");
		
		// Must run after the aggregate step above, which fills perfGrpVsColumnName with the
		// aliases this CASE list reuses.
		String caseQueryForPerfGroup = getCaseQueryForPerfGroup(builder);
		
		if (caseQueryForPerfGroup == null) {
			return null;
		}
		
		perfGroupQuery.append(caseQueryForPerfGroup);

		String innerQuery = "";
		String outerQuery = "";
		String groupByQuery = "";

		// Example: valueTypes {Min, Avg} gives outerQuery ',MIN(min) AS min,AVG(VAL) AS val',
		// innerQuery ',MINVALUE as min,val' and groupByQuery ',min,val'. The three strings list
		// the same types in the same order, so each level sees the columns the level below
		// produces.
		if(builder.valueTypes.contains("Min")) {
			outerQuery += ",MIN(min) AS min";
			innerQuery += ",MINVALUE as min";
			groupByQuery += ",min";
		}

		if(builder.valueTypes.contains("Max")) {
			outerQuery += ",MAX(max) AS max";
			innerQuery += ",MAXVALUE as max";
			groupByQuery += ",max";
		}

		if(builder.valueTypes.contains("Avg")) {
			outerQuery += ",AVG(VAL) AS val";
			innerQuery += ",val";
			groupByQuery += ",val";
		}

		perfGroupQuery.append(" FROM ( SELECT DEVICENAME,GRAPHID ");
		perfGroupQuery.append(outerQuery);
		perfGroupQuery.append(" FROM ( "); // just like '(SELECT expt1[,expr3]  from ...) as tab '

		StringBuffer perfGroupUnionQuery = new StringBuffer();
		// Time-of-day filter from the report parameters, applied after the union. A null or empty
		// value adds no WHERE clause.
		String timeBlock = ReportUtil.getTimeBlock(params);

		// Absolute time range, used only for scheduled reports; on-demand rows are selected by
		// REQUESTID instead.
		StringBuffer startTimeEndTime = new StringBuffer();
		startTimeEndTime.append("TTIME BETWEEN ");
		startTimeEndTime.append(params.time.startTime);
		startTimeEndTime.append(" AND ");
		startTimeEndTime.append(params.time.endTime).toString();

		boolean isFirst = true;

		// One SELECT per table, joined with UNION ALL; only the first one has no UNION ALL in
		// front.
		for (String tableName : tables) {
			if(!isFirst)
				perfGroupUnionQuery.append(" UNION ALL ");

			isFirst = false;

			perfGroupUnionQuery.append(" SELECT GD.GRAPHID,mo.NAME AS DEVICENAME, TTIME ");
			perfGroupUnionQuery.append(innerQuery);
			perfGroupUnionQuery.append(" FROM POLLEDDATA as pd INNER JOIN GRAPHDETAILS as GD ON pd.POLICYNAME=GD.GRAPHNAME INNER JOIN ManagedObject mo ON pd.AGENT=mo.NAME INNER JOIN ");
			perfGroupUnionQuery.append(tableName);
			perfGroupUnionQuery.append(" as st ON pd.ID=st.POLLID WHERE  "); 
			// The request id is pushed once per table because the placeholder is written once per
			// table.
			if (builder.isOnDemandRequest) { 
				perfGroupUnionQuery.append(" st.REQUESTID = ? AND ");
				builder.stmtValues.add(Long.valueOf(builder.onDemandRequestId));
				builder.stmtTypes.add("NUMERIC");
			}
			perfGroupUnionQuery.append(" MO.MOID in (");
			// Device filter, in order of priority: a criteria view; then the MOID marker when MOID
			// criteria are set; otherwise the inventory criteria text, with its filter values
			// pushed again for this copy.
			if (builder.inventoryCriteriaViewNeeded) {
				perfGroupUnionQuery.append("SELECT MOID FROM ").append(builder.inventoryCriteriaViewName);
			} else {
				if(builder.moidAsCriteria && builder.criteriaMoid !=null){
					perfGroupUnionQuery.append(getPlaceHolderForMOID(builder));
				} else {
					perfGroupUnionQuery.append(getInventoryQueryCriteria(builder));
				}
			}
			
			perfGroupUnionQuery.append(") AND GD.GRAPHID IN ( SELECT GRAPHID FROM PERFGROUPTOMONITOR WHERE PERFGROUPID IN (");
			
			// One placeholder per group. The last comma is then replaced by '))' to close both the
			// IN list and the subquery. Example with groups 5 and 7: 'PERFGROUPID IN (?,?)) ',
			// with 5 and 7 pushed as NUMERIC.
			for (String eachPerfGroupId : builder.perfGroupList) {
				perfGroupUnionQuery.append("?,");
				
				builder.stmtValues.add(eachPerfGroupId);
				builder.stmtTypes.add("NUMERIC");
			}
			perfGroupUnionQuery.replace(perfGroupUnionQuery.length() - 1, perfGroupUnionQuery.length(), ")) ");
			
			perfGroupUnionQuery.append(EXCLUDE_PD_NAMES);

			if(!builder.isOnDemandRequest) {
				perfGroupUnionQuery.append(" AND (");
				perfGroupUnionQuery.append(startTimeEndTime);
				perfGroupUnionQuery.append(") ");
			}
		}
		
			
		perfGroupQuery.append(perfGroupUnionQuery.toString());
		perfGroupQuery.append(" ) as UnionQuery ");
		
		// SegQuery keeps, for each device and group, only the highest GRAPHID among that group's
		// graphs on the device. Joining on MGID limits the union rows to that one graph per device
		// and group.
		perfGroupQuery.append(" INNER JOIN ( SELECT MAX(PGM.GRAPHID) as MGID,MO.NAME as MONAME FROM PERFGROUPTOMONITOR as PGM INNER JOIN GRAPHDETAILS as GD ON PGM.GRAPHID=GD.GRAPHID INNER JOIN PolledData pd ON pd.POLICYNAME=GD.GRAPHNAME INNER JOIN PERFGROUP as PG ON PG.PERFGROUPID=PGM.PERFGROUPID INNER JOIN ManagedObject as MO ON MO.NAME = pd.AGENT WHERE PG.PERFGROUPID IN (");	
		
		for (String perfGroupId : builder.perfGroupList) {
			perfGroupQuery.append("?,");
			
			builder.stmtValues.add(perfGroupId);
			builder.stmtTypes.add("NUMERIC");
		}
		// A single replace of the trailing comma closes the group IN list and opens the device
		// filter.
		perfGroupQuery.replace(perfGroupQuery.length() - 1, perfGroupQuery.length(), ") and MO.MOID in (");
		
		if (builder.inventoryCriteriaViewNeeded) {
			perfGroupQuery.append("SELECT MOID FROM ").append(builder.inventoryCriteriaViewName);
		} else {
			if(builder.moidAsCriteria && builder.criteriaMoid !=null){
				perfGroupQuery.append(getPlaceHolderForMOID(builder));
			} else {
				perfGroupQuery.append(getInventoryQueryCriteria(builder));
			}
		}
		perfGroupQuery.append(") GROUP BY MO.NAME,PGM.PERFGROUPID ) as SegQuery ON SegQuery.MGID=UnionQuery.GRAPHID AND SegQuery.MONAME=UnionQuery.DEVICENAME ");
		
		if (timeBlock!= null && !timeBlock.isEmpty()) {
			perfGroupQuery.append("WHERE " + timeBlock);
		}
		
		// Closes the innermost level grouped by device and graph, then the CASE level grouped also
		// by the selected value columns, then the outer level grouped per device.
		perfGroupQuery.append(" GROUP BY DEVICENAME,GRAPHID ) as PerfGroupInnerQuery GROUP BY DEVICENAME,GRAPHID");
		perfGroupQuery.append(groupByQuery);
		perfGroupQuery.append(" ) as InnerQuery GROUP BY DEVICENAME ");
		
		return perfGroupQuery.toString();
	}
	
	/**
	 * Builds the outer aggregate columns, one per selected group and value type. It records each
	 * alias in perfGrpVsColumnName and its display label, without quotes, in
	 * builder.monitorColumnHeaders. Groups missing from the id-to-name map are skipped. Returns
	 * the comma-joined list, or null when nothing was built.
	 */
	public String getAggregateFunctionsForPerfGroup(AdvancedReportBuilder builder) {
		StringBuffer aggregates = new StringBuffer();

		Map<String, String> perfGroupIdVsNames = GraphInfoDBUtil.getInstance().getPerfGroupIdVsNames(builder.perfGroupList);
		
		// Label separator: ' $-$' when more than one value type is shown, ' - ' otherwise. For
		// example, a group named CPU with Min and Max gives the labels 'CPU $-$Min' and 'CPU
		// $-$Max'.
		String prefix = builder.valueTypes.size() > 1 ? " $-$" : " - ";

		for (String eachPerfGroupId : builder.perfGroupList) {
			if (perfGroupIdVsNames.containsKey(eachPerfGroupId)) {
				String monitorColumn = "";
				
				if(builder.valueTypes.contains("Min")) {
					// constructMonitorColumnName also adds the alias to perfGroupHeaderList and
					// keeps it unique within that list.
					monitorColumn = constructMonitorColumnName(eachPerfGroupId, "MIN", builder.perfGroupHeaderList);
					perfGrpVsColumnName.put(eachPerfGroupId + "_MIN", monitorColumn);
					
					aggregates.append(" MIN (");
					aggregates.append(monitorColumn);
					aggregates.append(") as ");
					aggregates.append(monitorColumn);
					aggregates.append(COMMA);

					builder.monitorColumnHeaders.put(monitorColumn.replaceAll("\"", ""), perfGroupIdVsNames.get(eachPerfGroupId)+prefix+"Min");
				}

				if(builder.valueTypes.contains("Max")) {
					monitorColumn = constructMonitorColumnName(eachPerfGroupId, "MAX", builder.perfGroupHeaderList);
					perfGrpVsColumnName.put(eachPerfGroupId + "_MAX", monitorColumn);
					
					aggregates.append(" MAX (");
					aggregates.append(monitorColumn);
					aggregates.append(") as ");
					aggregates.append(monitorColumn);
					aggregates.append(COMMA);

					builder.monitorColumnHeaders.put(monitorColumn.replaceAll("\"", ""), perfGroupIdVsNames.get(eachPerfGroupId)+prefix+"Max");
				}

				if(builder.valueTypes.contains("Avg")) {
					monitorColumn = constructMonitorColumnName(eachPerfGroupId, "VAL", builder.perfGroupHeaderList);
					perfGrpVsColumnName.put(eachPerfGroupId + "_VAL", monitorColumn);
					
					aggregates.append(" AVG (");
					aggregates.append(monitorColumn);
					aggregates.append(" ) as ");
					aggregates.append(monitorColumn);
					aggregates.append(COMMA);	

					builder.monitorColumnHeaders.put(monitorColumn.replaceAll("\"", ""), perfGroupIdVsNames.get(eachPerfGroupId)+prefix+"Avg");
				}
			}
		}
		// Drops the final comma; an empty buffer means no group produced a column.
		if (aggregates.length() != 0) {
			aggregates.replace(aggregates.length() - 1, aggregates.length(), "");
			return aggregates.toString();
		}
		return null;
	}
	
	/**
	 * Builds the CASE pivot columns. Each column keeps a graph's min, max or val only when that
	 * graph belongs to the group, and is named with the alias the aggregate level expects. Each
	 * CASE writes one '?' for the group id, pushed as NUMERIC in the same order.
	 */
	public String getCaseQueryForPerfGroup(AdvancedReportBuilder builder) {
		// Returns null when the aggregate step recorded no aliases.
		if (!(perfGrpVsColumnName != null && !perfGrpVsColumnName.isEmpty())) {
			return null;
		}

		StringBuffer caseQuery = new StringBuffer();

		String innerQuery = "SELECT GRAPHID FROM PERFGROUPTOMONITOR INNER JOIN PERFGROUP ON PERFGROUPTOMONITOR.PERFGROUPID = PERFGROUP.PERFGROUPID WHERE PERFGROUP.PERFGROUPID=?";

		for (String eachPerfGroupId : builder.perfGroupList) {
			// Only groups that got an alias in the aggregate step get CASE columns, which keeps
			// this list in line with the outer aggregates.
			if (perfGrpVsColumnName.containsKey(eachPerfGroupId + "_MIN") || perfGrpVsColumnName.containsKey(eachPerfGroupId + "_MAX") || perfGrpVsColumnName.containsKey(eachPerfGroupId + "_VAL")) {
				if (builder.valueTypes.contains("Min")) {
					caseQuery.append(" ( CASE WHEN GRAPHID IN (");
					caseQuery.append(innerQuery);

					builder.stmtTypes.add("NUMERIC");
					builder.stmtValues.add(eachPerfGroupId);

					caseQuery.append(") then min end ) as ");
					caseQuery.append(perfGrpVsColumnName.get(eachPerfGroupId + "_MIN"));
					caseQuery.append(COMMA);
				}

				if (builder.valueTypes.contains("Max")) {
					caseQuery.append(" ( CASE WHEN GRAPHID IN (");
					caseQuery.append(innerQuery);

					builder.stmtTypes.add("NUMERIC");
					builder.stmtValues.add(eachPerfGroupId);

					caseQuery.append(") then max end) as ");
					caseQuery.append(perfGrpVsColumnName.get(eachPerfGroupId + "_MAX"));
					caseQuery.append(COMMA);
				}

				if (builder.valueTypes.contains("Avg")) {
					caseQuery.append(" ( CASE WHEN GRAPHID IN (");
					caseQuery.append(innerQuery);

					builder.stmtTypes.add("NUMERIC");
					builder.stmtValues.add(eachPerfGroupId);

					caseQuery.append(") then val end) as ");
					caseQuery.append(perfGrpVsColumnName.get(eachPerfGroupId + "_VAL"));
					caseQuery.append(COMMA);
				}
			}
		}

		// Removes the comma after the last CASE column.
		caseQuery.replace(caseQuery.length() - 1, caseQuery.length(), "");

		return caseQuery.toString();
	}

	/**
	 * This is used to find performance Query
	 * @param builder
	 * @return
	 */
	public String getPerformanceMonitorQuery(AdvancedReportBuilder builder) {
		if (!(builder.perfMonitorsList != null)) {
			return null;
		}
		try {
			List<String> tables = new ArrayList<String>();
			if (builder.isOnDemandRequest) {
				tables.add("PR_PERFORMANCEDETAILS");
			} 
			else {
				List<String> statsTables  = ReportUtil.getInstance().getStatsDataTable(builder.perfMonitorsList.toArray(new String[0]));
				String tableName = ReportUtil.getInstance().getStatsTable(params.time.startTime, params.time.endTime, params.time.timeWindow, true);

				boolean isDailyTable = tableName.startsWith("STATSDATA_DAILY") ? true : false;
				boolean isHourlyTable = tableName.startsWith("STATSDATA_HOURLY") ? true : false;

				if(isDailyTable) {
					params.addTimeWindowOrBHRule = false;
					statsTables = ReportUtil.getInstance().changeStatsTableForStorage(statsTables, "_DAILY");
					tables = ReportUtil.getInstance().getArchiveTableList(statsTables, params.time.startTime, params.time.endTime);
				}
				else if (isHourlyTable) {
					statsTables = ReportUtil.getInstance().changeStatsTableForStorage(statsTables, "_HOURLY");
					tables = ReportUtil.getInstance().getArchiveTableList(statsTables, params.time.startTime, params.time.endTime);
				}
			}

			builder.tablesSize += tables == null ? 0 : tables.size();

			if(tables == null || tables.isEmpty()){
				OpManagerLogger.printLog(1, "Advanced report Performance Query tables list is empty");
				return null;
			}

			StringBuffer sb = new StringBuffer();
			boolean firstTable = true;
			// The graph details supply the display name and y-axis text used in each column's
			// header label.
			List graphList = GraphInfoDBUtil.getInstance().getGraphDetails(builder.perfMonitorsList.toArray(new String[0]));
			sb.append("SELECT DEVICENAME");
			for(String monitor:builder.perfMonitorsList){
				String key = null;
				for(Object obj:graphList){
					Properties prop = (Properties)obj;
					if(monitor.equals(prop.get(GraphConstants.GRAPHNAME))){
						// Example: if the looked-up display name is CPU, the y-axis text is
						// Percentage and two value types are chosen, the label prefix is 'CPU -
						// Percentage $-$' and the Min column reads 'CPU - Percentage $-$Min'. A
						// monitor with no matching graph keeps key null and gets no column and no
						// placeholder.
						key = NmsUtil.GetString(prop.get(GraphConstants.DISPLAYNAME)+"")+" - "+NmsUtil.GetString(prop.get(GraphConstants.YAXISTEXT)+"")+(builder.valueTypes.size() > 1 ? " $-$" : " - ");
						break;
					}
				}
				if(key!=null){
					String monitorColumn = "";
				
					if(builder.valueTypes.contains("Min")) {
						monitorColumn = constructMonitorColumnName(monitor,"MIN", builder.perfHeaderList);
						// Each column writes one '?' for the policy name and pushes the monitor as
						// STRING right away. These values come before the FROM-part values, just
						// as the select clause comes first in the text.
						sb.append(",MIN(case when POLICYNAME = ");
						sb.append("?");
						builder.stmtValues.add(monitor);
						builder.stmtTypes.add("STRING");
						sb.append(" then min end) as ");
						sb.append(monitorColumn);
						builder.monitorColumnHeaders.put(monitorColumn.replaceAll("\"", ""), key+"Min");
					}
					if(builder.valueTypes.contains("Max")) {
						monitorColumn = constructMonitorColumnName(monitor,"MAX", builder.perfHeaderList);
						sb.append(",MAX(case when POLICYNAME = ");
						sb.append("?");
						builder.stmtValues.add(monitor);
						builder.stmtTypes.add("STRING");
						sb.append(" then max end) as ");
						sb.append(monitorColumn);
						builder.monitorColumnHeaders.put(monitorColumn.replaceAll("\"", ""), key+"Max");
					}
					if(builder.valueTypes.contains("Avg")) {
						monitorColumn = constructMonitorColumnName(monitor,"VAL", builder.perfHeaderList);
						sb.append(",AVG(case when POLICYNAME = ");
						sb.append("?");
						builder.stmtValues.add(monitor);
						builder.stmtTypes.add("STRING");
						sb.append(" then val end) as ");
						sb.append(monitorColumn);
						builder.monitorColumnHeaders.put(monitorColumn.replaceAll("\"", ""), key+"Avg");
					}
				}
			}

			String timeBlock = ReportUtil.getTimeBlock(params);

			StringBuffer startTimeEndTime = new StringBuffer();
			startTimeEndTime.append("TTIME BETWEEN ");
			startTimeEndTime.append(params.time.startTime);
			startTimeEndTime.append(" AND ");
			startTimeEndTime.append(params.time.endTime).toString();

			String innerQuery = "";
			String outerQuery = "";

			if(builder.valueTypes.contains("Min")) {
				outerQuery += ",MIN(min) AS min";
				innerQuery += ",MINVALUE as min";
			}

			if(builder.valueTypes.contains("Max")) {
				outerQuery += ",MAX(max) AS max";
				innerQuery += ",MAXVALUE as max";
			}

			if(builder.valueTypes.contains("Avg")) {
				outerQuery += ",AVG(VAL) AS val";
				innerQuery += ",val";
			}

			sb.append(" FROM ( SELECT POLICYNAME,DEVICENAME");
			sb.append(outerQuery);
			sb.append(" from ( "); // just like '(SELECT expt1[,expr3]  from ...) as tab '

			// For each table the placeholders come in this order: the request id (on-demand only),
			// then the policy-name IN list, then the device filter.
			for(String statsDataTableName:tables){
				if(firstTable){
					firstTable = false;
				}
				else{
					sb.append(" UNION ALL ");
				}
				sb.append("SELECT POLICYNAME,mo.NAME AS DEVICENAME, TTIME");
				sb.append(innerQuery);
				sb.append(" FROM  (SELECT POLICYNAME,ID,AGENT,NAME FROM POLLEDDATA) as pd INNER JOIN ManagedObject mo ON pd.AGENT=mo.NAME INNER JOIN ");
				sb.append(statsDataTableName);
				sb.append(" st ON pd.ID=st.POLLID WHERE ");
				if (builder.isOnDemandRequest) {
					sb.append(" st.REQUESTID = ? AND ");
					builder.stmtValues.add(Long.valueOf(builder.onDemandRequestId));
					builder.stmtTypes.add("NUMERIC");
				}
				sb.append("POLICYNAME IN (");
				// getCriteria pushes the monitor names again for each table, because the IN list
				// is written again for each one.
				sb.append(getCriteria(builder));
				sb.append(")");
				sb.append(EXCLUDE_PD_NAMES);
				if(!builder.isOnDemandRequest) {
					sb.append(" AND (");
					sb.append(startTimeEndTime);
					sb.append(") ");
				}
				sb.append(" AND mo.MOID in (");
				if (builder.inventoryCriteriaViewNeeded) {
					sb.append(" (SELECT MOID FROM ").append(builder.inventoryCriteriaViewName).append(") ");
				} else {
					if(builder.moidAsCriteria && builder.criteriaMoid !=null){
						sb.append(getPlaceHolderForMOID(builder));
					} else {
						sb.append(getInventoryQueryCriteria(builder));
					}
				}
				sb.append(") ");
			}

			// The time-of-day block filters the union before the grouping by policy and device.
			sb.append(") as temp ");
			if (timeBlock != null && !timeBlock.isEmpty()) {
				sb.append("WHERE " + timeBlock);
			}
			sb.append(" GROUP BY POLICYNAME,DEVICENAME");

			sb.append(") as topQuery group by DEVICENAME");

			OpManagerLogger.printLog(1, "Advanced report Performance Query : " + sb.toString());

			return sb.toString();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * To construct the column name based on type of value the monitor have
	 * @param policyName
	 * @param suffix
	 * @param headerList
	 * @return
	 */
	protected String constructMonitorColumnName(String policyName, String suffix, List<String> headerList) {
		// Example: 'CPU Utilization' with suffix 'MIN' becomes cpu_utilization_min and is returned
		// as "cpu_utilization_min". If headerList already holds that, an underscore is added until
		// the quoted form is new, giving "cpu_utilization_min_". A null or empty name adds nothing
		// and returns null.
		if (policyName != null && policyName.length() > 0) {
			// Each of -, #, %, space, backslash, / and & becomes an underscore. The four-backslash
			// Java literal is the regex for one backslash.
			String buffer = policyName.replaceAll("-", "_").replaceAll("#", "_").replaceAll("%", "_").replaceAll(" ", "_").replaceAll("\\\\", "_").replaceAll("/", "_").replaceAll("&", "_").trim();
			buffer = buffer + "_" + suffix;
			buffer = buffer.toLowerCase();

			// The check uses the same quoted, lower-case and shortened form that headerList stores.
			while (headerList.contains(toQuotedAlias(buffer))) {
				buffer = buffer + "_";
			}

			String aliasName = toQuotedAlias(buffer);
			headerList.add(aliasName);
			return aliasName;
		}

		return null;
	}

	/**
	 * Names longer than 58 characters are cut to exactly 58: the first 20, 20 from the middle and
	 * the last 18. For example, length 70 keeps characters 0 to 19, 25 to 44 and 52 to 69. The
	 * result is wrapped in double quotes, so the lower-case alias is used as written rather than
	 * case-folded by the database.
	 */
	private String toQuotedAlias(String buffer) {
		int length = buffer.length();
		String aliasName = length > 58 ? buffer.substring(0,20) + buffer.substring((length / 2) - 10, (length / 2) + 10) + buffer.substring(length - 18) : buffer;
		return "\"" + aliasName + "\"";
	}

	/**
	 * To get Criteria for values to be placeholder value
	 * @param builder
	 * @return
	 */
	private String getCriteria(AdvancedReportBuilder builder) {
		// Returns one '?' per performance monitor, joined by commas, and pushes each name as
		// STRING; for example, three monitors give '?,?,?'. The regex drops only the final comma.
		// An empty list returns an empty string and pushes nothing.
		StringBuilder sb = new StringBuilder();
		for(Object monitorName : builder.perfMonitorsList) {
			sb.append("?").append(",");
			builder.stmtValues.add(monitorName);
			builder.stmtTypes.add("STRING");
		}
		return sb.toString().replaceAll(",$", "");
	}

	/**
	 * Packet loss And response time monitor Query On Demand 
	 * @param builder
	 * @return
	 */
	public String getQueryForPacketLossAndResponseTimeOnDemand(AdvancedReportBuilder builder) {

		// Reads the values stored for the request straight from PR_RESPONSETIMEDETAILS. Any
		// monitor name other than Packet_Loss is treated as response time.
		StringBuffer query = new StringBuffer("SELECT DEVICENAME,");

		for(String monitorName:builder.responseMonitorsList){
			if(monitorName.equals("Packet_Loss")){
				query.append("PACKETLOSS as ").append("packetloss ");
				query.append(COMMA);
				builder.headerList.add("packetloss");
				String packetLoss = NmsUtil.GetString("PacketLoss")+" - "+NmsUtil.GetString("Percentage");
				builder.monitorColumnHeaders.put("packetloss", packetLoss);
			}
			else{
				query.append("RESPONSETIME as ").append("responsetime ");
				query.append(",");
				builder.headerList.add("responsetime");
				builder.monitorColumnHeaders.put("responsetime", NmsUtil.GetString("ResponseTime")+" - "+NmsUtil.GetString("MilliSeconds"));
			}
		}
		// Turns the trailing comma into ' FROM '. With an empty monitor list, the comma after
		// DEVICENAME is the one replaced, giving 'SELECT DEVICENAME FROM ...'.
		query.replace(query.length() - 1, query.length(), " FROM ");
		query.append("PR_RESPONSETIMEDETAILS");
		query.append(" WHERE REQUESTID = ? "); // just like 'SELECT DEVICENAME,PACKETLOSS,RESPONSETIME from PR_RESPONSETIMEDETAILS where REQUESTID ='
		builder.stmtValues.add(Long.valueOf(builder.onDemandRequestId));
		builder.stmtTypes.add("NUMERIC");
		return query.toString();
	}

	/**
	 * This is to get packet loss and response time based on type.Also Query Formation
	 * @param builder
	 * @param rparams
	 * @param tableList
	 * @param instance
	 * @return
	 */
	public String getQueryForPacketLossAndResponseTime(AdvancedReportBuilder builder, ReportParams rparams, List tableList,String instance) {
		// Rows of INSTANCE 'Device' and 'Packet_Loss' are first averaged and rounded per parent
		// device and instance. They are then pivoted into the response_time and packet_loss
		// columns, one row per device.
		StringBuilder sb = new StringBuilder();
		String timeBlock = ReportUtil.getTimeBlock(rparams);
		StringBuffer startTimeEndTime = new StringBuffer();
		startTimeEndTime.append("TTIME BETWEEN ");
		// The absolute range comes from the params field, while the time block above comes from
		// rparams.
		startTimeEndTime.append(params.time.startTime);
		startTimeEndTime.append(" AND ");
		startTimeEndTime.append(params.time.endTime).toString();
		sb.append("SELECT pobj as DEVICENAME ");

		// instance is the quoted literal list from getDeviceModuleQuery. A column and its header
		// are added for each kind it names.
		if(instance.contains("Device")){
			sb.append(",CAST(ROUND(AVG(case when INSTANCE = 'Device' then val end),0)as decimal ) as response_time ");
			String responseTime = NmsUtil.GetString("ResponseTime")+" - "+NmsUtil.GetString("MilliSeconds");
			builder.monitorColumnHeaders.put("response_time", responseTime);
			builder.rspPktHeaderList.add("response_time");
		}
		if(instance.contains("Packet_Loss")){
			sb.append(",CAST(ROUND(AVG(case when INSTANCE = 'Packet_Loss' then val end),0) as decimal ) as packet_loss ");
			String packetLoss = NmsUtil.GetString("PacketLoss")+" - "+NmsUtil.GetString("Percentage");
			builder.monitorColumnHeaders.put("packet_loss", packetLoss);
			builder.rspPktHeaderList.add("packet_loss");
		}

		sb.append(" FROM( select pobj,ROUND(avg(VAL),0) as val,INSTANCE from (");

		String prefix = "select "+"PolledData.PARENTOBJ as pobj,val,ttime,INSTANCE from ";
		boolean isFirst = true;
		// The join keeps only PolledData rows named 'stat' whose INSTANCE is in the given list. It
		// drops samples whose VAL is '-1', so those samples are not averaged in.
		StringBuffer suffix = new StringBuffer(" as statsD INNER JOIN PolledData ON statsD.POLLID=PolledData.ID AND PolledData.NAME = 'stat' AND VAL!='-1' AND INSTANCE in("+instance+")"
				+ " INNER JOIN ManagedObject as mo ON PolledData.PARENTOBJ=mo.NAME ");
		// Every table in the union shares suffix, but its REQUESTID value is pushed only once,
		// here; the on-demand path in getDeviceModuleQuery passes a single table.
		if (builder.isOnDemandRequest) {
			suffix.append("WHERE statsD.REQUESTID = ? AND mo.moid in (");
			builder.stmtTypes.add("NUMERIC");
			builder.stmtValues.add(Long.valueOf(builder.onDemandRequestId));
		} else {
			suffix.append("WHERE ("+ startTimeEndTime +") AND mo.moid in (");
		}

		// The first pass runs before hasNext is checked, so tableList must not be empty;
		// getDeviceModuleQuery calls this only with a non-empty list.
		for(Iterator it = tableList.iterator(); isFirst || it.hasNext();){
			if (!isFirst) {
				sb.append(" UNION ALL ");
				sb.append(prefix);
			}
			else{
				sb.append(prefix);
				isFirst = false;
			}
			sb.append(it.next().toString());
			sb.append(suffix);
			if (builder.inventoryCriteriaViewNeeded) {
				sb.append("SELECT MOID FROM ").append(builder.inventoryCriteriaViewName);
			} else {
				if(builder.moidAsCriteria && builder.criteriaMoid !=null){
					sb.append(getPlaceHolderForMOID(builder));
				} else {
					sb.append(getInventoryQueryCriteria(builder));
				}
			}
			sb.append(") ");
		}
		sb.append(") as innerQuery ");
		if (timeBlock != null && !timeBlock.isEmpty()) {
			sb.append("WHERE " + timeBlock);
		}
		sb.append(" GROUP BY pobj,INSTANCE ");
		sb.append(" ) as respPacketQuery GROUP BY pobj");
		OpManagerLogger.printLog(1, "Advanced Report Query for PacketLoss and ResponeTime: "+sb.toString());
		return sb.toString();
	}


	/**
	 * This is to get availability query to replace availabilityQuery in Inventory DataQuery
	 * @param builder
	 * @return
	 */
	public String getAvailabilityQueryForInventoryOnDemand(AdvancedReportBuilder builder) {
		// Selects the requested availability columns as stored for the request in
		// PR_AVAILABILITYDETAILS. On PostgreSQL the alias and the header key are lowercased,
		// matching how that database returns unquoted identifiers.
		StringBuffer query=new StringBuffer("SELECT MOID,");
		for(String availMonitor:builder.availMonitorsList){
			query.append(availMonitor);
			query.append(" as ");
			if(builder.isPGSQL){
				query.append(availMonitor.toLowerCase());
				builder.monitorColumnHeaders.put(availMonitor.toLowerCase(),AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.get(availMonitor));
			}
			else{
				query.append(availMonitor);
				builder.monitorColumnHeaders.put(availMonitor,AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.get(availMonitor));
			}
			query.append(COMMA);
		}

		query.replace(query.length() - 1, query.length(), " FROM ");
		query.append("PR_AVAILABILITYDETAILS");
		query.append(" WHERE REQUESTID = ? ");
		builder.stmtValues.add(Long.valueOf(builder.onDemandRequestId));
		builder.stmtTypes.add("NUMERIC");
		return query.toString();
	}
	

	/**
	 * Builds a TimeObject that names the DownTime archive tables covering the report window, for
	 * the down-history query.
	 */
	public TimeObject getDownTimeObject(final ReportParams rparams) throws Exception {
		final TimeObject tObj = new TimeObject();
		tObj.tableName = "DownTime";
		tObj.tablesList = AvailabilityDataTableHandler.getInstance().getTableListForTimeFrame(Long.valueOf(rparams.time.startTime), Long.valueOf(rparams.time.endTime), tObj.tableName);
		return tObj;
	}

	/**
	 * This is to get Query as replacement for avaliabilityquery
	 * @param rparams
	 * @param builder
	 * @param headerPrefix
	 * @return
	 */
	public String getAvailabilityQueryForInventory(final ReportParams rparams, AdvancedReportBuilder builder, String headerPrefix) {
		try {
			// No availability tables for the window means no query.
			TimeObject tObj = ReportUtil.getTimeObject(rparams);
			if(tObj.tablesList == null || tObj.tablesList.isEmpty())
				return null;
			
			
			boolean availMonitor = false;
			
			StringBuffer sb=new StringBuffer();
			// Default per-row select, used as is only when parameterMap has no 'inventoryData'
			// key.
			String prefix="select mo.NAME,ROUND(((1-(((ELEMENTDOWN+PARENTDOWN+DEPENDENTUNAVAILABLE)*1.0)/(ELEMENTDOWN+PARENTDOWN+DEPENDENTUNAVAILABLE+UPTIME+.0001)))*100), 0) as val,mo.MOID from PolledData pd INNER JOIN ManagedObject mo ON mo.NAME=pd.AGENT and pd.NAME='stat' INNER JOIN ";
			
			// With 'inventoryData', the query has three levels: per-table rows with the raw
			// counters, SUMs per device, and the outer select that computes availability from
			// those sums.
			if(rparams.parameterMap.containsKey("inventoryData")){
				String availabilityStringForPrefix = "";
				String availabilityStringForQuery = "";
				String availabilityStringForInnerQuery="";

				StringBuffer monitorsToAppendInPrefix = new StringBuffer("");
				StringBuffer monitorsToAppendInQuery = new StringBuffer("");
				StringBuffer monitorsToAppendInInnerQuery = new StringBuffer("");

				// Example of the availability formula: ELEMENTDOWN 60, PARENTDOWN 0,
				// DEPENDENTUNAVAILABLE 0 and UPTIME 540 give 1 - 60/600.0001, about 0.9, so 90.000
				// after rounding to three places. The added .0001 keeps the divisor above zero
				// when all four sums are 0, which gives 100.
				if(builder.availMonitorsList !=null && builder.availMonitorsList.contains("Availability"))
				{
					availabilityStringForPrefix = " SUM(ELEMENTDOWN) AS ELEMENTDOWN,SUM(DEPENDENTUNAVAILABLE) AS DEPENDENTUNAVAILABLE,SUM(PARENTDOWN) AS PARENTDOWN,SUM(UPTIME) AS UPTIME, ";
					availabilityStringForInnerQuery = "  ELEMENTDOWN,DEPENDENTUNAVAILABLE,PARENTDOWN,UPTIME, ";
					availabilityStringForQuery = " ROUND(((1-(((ELEMENTDOWN+PARENTDOWN+DEPENDENTUNAVAILABLE)*1.0)/(ELEMENTDOWN+PARENTDOWN+DEPENDENTUNAVAILABLE+UPTIME+.0001)))*100), 3) as availability, ";

					// Availability is removed from the builder's list so it is not also selected
					// as a raw column. The list stays changed for any later caller.
					builder.availMonitorsList.remove("Availability");
					if(builder.isPGSQL){
						builder.monitorColumnHeaders.put("availability", "webclient.availreport.chartlabel.availability");
					}
					else{
						builder.monitorColumnHeaders.put("Availability", "webclient.availreport.chartlabel.availability");
					}
					availMonitor = true;
				}

				// Every other monitor is selected at the outer level and gets a header. When
				// Availability was requested, the four counters are already summed by
				// availabilityStringForPrefix, so they are not summed a second time.
				for(Object monitorName:builder.availMonitorsList){
					//add header 
					monitorsToAppendInQuery.append(monitorName.toString());
					monitorsToAppendInQuery.append(" , ");

					if(builder.isPGSQL){
						builder.monitorColumnHeaders.put(monitorName.toString().toLowerCase(),AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.get(monitorName.toString()));
					}
					else{
						builder.monitorColumnHeaders.put(monitorName.toString(),AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.get(monitorName.toString()));
					}

					if(availMonitor && (monitorName.toString().equals("ELEMENTDOWN") || monitorName.toString().equals("DEPENDENTUNAVAILABLE") || monitorName.toString().equals("PARENTDOWN") || monitorName.toString().equals("UPTIME"))){
						continue;
					} 
					monitorsToAppendInPrefix.append("SUM (");
					monitorsToAppendInPrefix.append(monitorName.toString());
					monitorsToAppendInPrefix.append(") AS ");
					monitorsToAppendInPrefix.append(monitorName.toString());
					monitorsToAppendInPrefix.append(" , ");
					
					monitorsToAppendInInnerQuery.append(monitorName.toString());
					monitorsToAppendInInnerQuery.append(","); 
				}

				monitorsToAppendInPrefix.append(availabilityStringForPrefix);
				monitorsToAppendInQuery.append(availabilityStringForQuery);
				monitorsToAppendInInnerQuery.append(availabilityStringForInnerQuery);

				sb.append( "select NAME,  ")
				.append(monitorsToAppendInQuery)
				.append(" MOID  from ( select DEVICENAME,NAME,")
				.append(monitorsToAppendInPrefix)
				.append(" MOID  from ( ");
				
				StringBuffer localPrefix = new StringBuffer(" select mo.DISPLAYNAME AS DEVICENAME,mo.NAME,COLLECTIONTIME, ");
				localPrefix.append(monitorsToAppendInInnerQuery);

				// Interface reports join PolledData on the parent object with 'IntfStats' rows;
				// device reports join on the agent with 'stat' rows.
				if(rparams.isIntf){
					localPrefix.append(" mo.MOID from PolledData pd INNER JOIN ManagedObject mo ON mo.NAME=pd.ParentObj and pd.NAME='IntfStats' INNER JOIN ");
				}
				else{
					localPrefix.append(" mo.MOID from PolledData pd INNER JOIN ManagedObject mo ON mo.NAME=pd.AGENT and pd.NAME='stat' INNER JOIN ");
				}
				prefix = localPrefix.toString();
			}
			else{
				sb.append("select NAME,ROUND(avg(val),0),MOID from (");
			}
			List tablesList = tObj.tablesList;
			Iterator it = tablesList.iterator();

			// constructTimeQuery is given the params field, not rparams. Its start and end are
			// quoted into each table's COLLECTIONTIME condition.
			TimeObject timeObj = AvailRepGenerator.getInstance().constructTimeQuery(params);
			StringBuffer timeWindowBlock = ReportUtil.getAvlTimeWindowBlock(rparams, "COLLECTIONTIME",DB_TYPE);
			boolean isFirst = true;

			while(it.hasNext()){
				if(!isFirst){
					sb.append(" UNION ALL ");
				}
				sb.append(prefix);
				sb.append(it.next());
				// Each table is joined with COLLECTIONTIME in the window (start, end], so a sample
				// taken exactly at the start is left out.
				sb.append(" ON ELEMENTID=mo.MOID AND COLLECTIONTIME > '");
				sb.append(timeObj.startTime);
				sb.append("' AND COLLECTIONTIME <= '");
				sb.append(timeObj.endTime);
				sb.append("'");


				// Devices are narrowed here only when a criteria view is in use.
				if (builder.inventoryCriteriaViewNeeded) {
					sb.append(" AND ELEMENTID IN (SELECT MOID FROM ").append(builder.inventoryCriteriaViewName).append(") ");
				}

				isFirst = false;
			}
			sb.append(") as temp ");
			// When a time-of-day window applies, the rows are limited again by the same range plus
			// that window.
			if(timeWindowBlock.length() > 0) {

				String startTime = timeObj.startTime.toString();
				String endTime = timeObj.endTime.toString();

				sb.append(" WHERE COLLECTIONTIME BETWEEN '"+startTime+"' AND '"+endTime+"' AND ");
				sb.append(timeWindowBlock);//just like 'COLLECTIONTIME between 1214520700000 and 1214521200000 and (COLLECTIONTIME between 215000 + 1214520700000 AND COLLECTIONTIME < 235959+1214520700000)'
			}

			sb.append(" group by DEVICENAME,NAME,MOID) as final");
			OpManagerLogger.printLog(1, "AdvancedReport Query for Availability : "+sb.toString());
			return sb.toString();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Lists the down periods that overlap the report window, from two sources. The first is the
	 * periods in the DownTime archive tables. The second is the DOWNTIMESTART rows, whose start is
	 * raised to the report start when earlier and whose end is set to the report end. Returns null
	 * after printing the stack trace on any exception.
	 */
	private String getDeviceDownHistoryQueryForInventory(final ReportParams rparams, AdvancedReportBuilder builder, final String headerPrefix) {
		try {
			final TimeObject tObj = this.getDownTimeObject(rparams);
			final String downTimeStart = NmsUtil.GetString("opm.advreports.downTimeHistory") + " $-$" +NmsUtil.GetString("webclient.availreport.seriesnames.startdowntime");
			final String downTimeEnd = NmsUtil.GetString("opm.advreports.downTimeHistory") + " $-$" +NmsUtil.GetString("webclient.availreport.seriesnames.enddowntime");
			// The first two entries of deviceDownTimeMonitorList get the start and end labels, so
			// the list must hold at least two names.
			if(builder.isPGSQL){
				builder.monitorColumnHeaders.put(builder.deviceDownTimeMonitorList.get(0).toLowerCase(),downTimeStart);
				builder.monitorColumnHeaders.put(builder.deviceDownTimeMonitorList.get(1).toLowerCase(),downTimeEnd);
			}
			else{
				builder.monitorColumnHeaders.put(builder.deviceDownTimeMonitorList.get(0),downTimeStart);
				builder.monitorColumnHeaders.put(builder.deviceDownTimeMonitorList.get(1),downTimeEnd);
			}
			// Offset of the server's default time zone from UTC at this moment, in seconds; for
			// example, UTC+5:30 gives 19800. It is added on MSSQL, where DATEADD from the epoch
			// gives UTC wall time.
			int offSet = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;

			StringBuilder sb = new StringBuilder();
			StringBuilder prefix = new StringBuilder();
			StringBuilder tablequery1 = new StringBuilder();
			StringBuilder tablequery2 = new StringBuilder();
			String dbType = PureServerUtils.getDatabaseName();

			// sb starts as the select list shared by every archive table. It is copied into each
			// table's query before ' FROM (' is appended to it, so that order matters.
			sb.append("SELECT "+"elementid");
			prefix.append("SELECT "+"elementid");
			tablequery2.append("SELECT "+"elementid");
			
			for(String columnName:builder.deviceDownTimeMonitorList) {
				sb.append(", ");
				sb.append(columnName);
				
				prefix.append(", ");
				tablequery2.append(", ");
				
				// For DOWNTIMESTART rows, STARTTIME is divided by 1000 and turned into a
				// timestamp, then raised to the report start when earlier. For example, a report
				// start of 90,000 ms becomes 90 seconds after the epoch.
				if(columnName.equalsIgnoreCase("STARTTIME")) {
					// Make sure all the DOWNTIMESTART query pulls the down time entry crossing the current timestamp
					if(dbType.equals("MSSQL")) {
						prefix.append(" CASE WHEN (STARTTIME < DATEADD(s, " + offSet + ", DATEADD(s,"+rparams.time.startTime/1000+",'01-01-1970 00:00:00.000'))) THEN " + "DATEADD(s, " + offSet + ", DATEADD(s,"+rparams.time.startTime/1000+",'01-01-1970 00:00:00.000')) " + "ELSE STARTTIME END AS STARTTIME ");
					} else {
						prefix.append(" CASE WHEN (STARTTIME < to_timestamp("+rparams.time.startTime/1000+")) THEN to_timestamp("+rparams.time.startTime/1000+") ELSE STARTTIME END AS STARTTIME ");
					}
					
					if(dbType.equals("MSSQL")) {
						tablequery2.append("DATEADD(s, " + offSet + ", DATEADD(s,"+"STARTTIME/1000"+",'01-01-1970 00:00:00.000')) as "+"STARTTIME");
					} else {
						tablequery2.append("to_timestamp("+"STARTTIME/1000) as "+"STARTTIME");
					}
				} else if(columnName.equalsIgnoreCase("ENDTIME")) {
					if(dbType.equals("MSSQL")) {
						prefix.append("DATEADD(s, " + offSet + ", DATEADD(s,"+rparams.time.endTime/1000+",'01-01-1970 00:00:00.000')) as ").append(columnName);
						tablequery2.append("DATEADD(s, " + offSet + ", DATEADD(s,"+rparams.time.endTime/1000+",'01-01-1970 00:00:00.000')) as "+"ENDTIME");
					} else {
						prefix.append("to_timestamp("+rparams.time.endTime/1000+") as ").append(columnName);
						tablequery2.append("to_timestamp("+rparams.time.endTime/1000+") as "+"ENDTIME");
					}
				}
			}

			prefix.append(" FROM (");
			tablequery2.append(" FROM DOWNTIMESTART");
		
			StringBuilder downTimeStartQuery = new StringBuilder();
			downTimeStartQuery.append(prefix.toString()).append(tablequery2.toString()).append(") as downTimeStartQuery");
			// Keeps only DOWNTIMESTART periods that overlap the report window: those ending at or
			// after its start and starting at or before its end.
			downTimeStartQuery.append(" WHERE ENDTIME >= '").append(new OpManagerTimeStamp(rparams.time.startTime)).append("' AND STARTTIME <= '").append(new OpManagerTimeStamp(rparams.time.endTime)).append("'");

			// With no archive tables, the history is the DOWNTIMESTART part alone. Otherwise the
			// archive selects come first and a final UNION ALL joins them to it.
			if(!(tObj.tablesList==null || tObj.tablesList.isEmpty())) {
				boolean isFirst = true;
				final List tablesList = tObj.tablesList;
				final Iterator it = tablesList.iterator();

				while(it.hasNext()) {
					if(!isFirst) {
						tablequery1.append(" UNION ALL ");
					}

					tablequery1.append(sb.toString());
					tablequery1.append(" FROM ");
					tablequery1.append(it.next());
					tablequery1.append(" WHERE STARTTIME <= '").append(new OpManagerTimeStamp(rparams.time.endTime)).append("' AND ENDTIME >= '").append(new OpManagerTimeStamp(rparams.time.startTime)).append("'");

					isFirst = false;
				}
				tablequery1.append(" UNION ALL ");
			}

			sb.append(" FROM (");
			tablequery1.append(downTimeStartQuery.toString());
			sb.append(tablequery1.toString());
			
			sb.append(") AS DOWNTIMEHISTORY");	
			OpManagerLogger.printLog(1, "AdvancedReport Query for Device DownTime History : "+sb.toString());
			
			return sb.toString();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * URL and Service Monitor Query text
	 * @param rparams
	 * @param type
	 * @param builder
	 * @param headerPrefix
	 * @return
	 */
	public String getAvailabilityQueryForURLandService(ReportParams rparams,String type , AdvancedReportBuilder builder, String headerPrefix) {
		try {
			
			TimeObject tObj = ReportUtil.getTimeObject(rparams);
			if(tObj.tablesList == null || tObj.tablesList.isEmpty())
				return null;
			
			boolean availMonitor = false;
			StringBuffer sb=new StringBuffer();
			String prefix = "";

			String availabilityStringForPrefix = "";
			String availabilityStringForQuery = "";

			StringBuffer monitorsToAppendInPrefix = new StringBuffer("");
			StringBuffer monitorsToAppendInQuery = new StringBuffer("");

			if(builder.availMonitorsList !=null && builder.availMonitorsList.contains("Availability")){
				availabilityStringForPrefix = " SUM(ELEMENTDOWN) AS ELEMENTDOWN,SUM(DEPENDENTUNAVAILABLE) AS DEPENDENTUNAVAILABLE,SUM(PARENTDOWN) AS PARENTDOWN,SUM(UPTIME) AS UPTIME, ";
				availabilityStringForQuery = " ROUND(((1-(((ELEMENTDOWN+PARENTDOWN+DEPENDENTUNAVAILABLE)*1.0)/(ELEMENTDOWN+PARENTDOWN+DEPENDENTUNAVAILABLE+UPTIME+.0001)))*100), 3)  as availability, ";
				builder.availMonitorsList.remove("Availability");
				if(builder.isPGSQL){
					builder.monitorColumnHeaders.put("availability", "webclient.availreport.chartlabel.availability");
				}
				else{
					builder.monitorColumnHeaders.put("Availability", "webclient.availreport.chartlabel.availability");
				}
				availMonitor = true;
			}

			for(Object monitorName:builder.availMonitorsList){
				monitorsToAppendInQuery.append(monitorName.toString());
				monitorsToAppendInQuery.append(" , ");
				if(builder.isPGSQL){
					builder.monitorColumnHeaders.put(monitorName.toString().toLowerCase(),AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.get(monitorName.toString()));
				}
				else{
					builder.monitorColumnHeaders.put(monitorName.toString(),AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.get(monitorName.toString()));
				}

				if(availMonitor && (monitorName.toString().equals("ELEMENTDOWN") || (monitorName.toString()).equals("DEPENDENTUNAVAILABLE") || monitorName.toString().equals("PARENTDOWN") || monitorName.toString().equals("UPTIME"))){
					continue;
				}
				monitorsToAppendInPrefix.append("SUM (");
				monitorsToAppendInPrefix.append(monitorName.toString());
				monitorsToAppendInPrefix.append(") AS ");
				monitorsToAppendInPrefix.append(monitorName.toString());
				monitorsToAppendInPrefix.append(" , ");

			}

			if(availMonitor){
				monitorsToAppendInPrefix.append(availabilityStringForPrefix);
			}
			StringBuffer finalQuery = new StringBuffer();
			// The outer select is written now, before the four counters are added to
			// monitorsToAppendInQuery below. So the outer level lists only the requested columns,
			// while the innermost rows also carry the counters the sums need.
			finalQuery.append(" select ").append("monitorname").append(", ").append("devicename").append(", ");
			finalQuery.append("moname").append(", ");

			finalQuery.append(monitorsToAppendInQuery);
			if(!availabilityStringForQuery.isEmpty()) {
				finalQuery.append(availabilityStringForQuery);
			}
			finalQuery.append("parentmoname");

			finalQuery.append(" FROM(");
			finalQuery.append(" select ").append("monitorname").append(", ").append("devicename").append(", ");
			finalQuery.append("moname").append(", ");

			finalQuery.append(monitorsToAppendInPrefix);
			finalQuery.append(" parentmoname");
			finalQuery.append(" from ( ");

			// The contains check works on the text, so a counter already named anywhere in it is
			// not added twice.
			if(availMonitor){
				String[] availMonitors = new String[] { "ELEMENTDOWN", "DEPENDENTUNAVAILABLE", "PARENTDOWN", "UPTIME" };
				for(String monitor : availMonitors) {
					if(!monitorsToAppendInQuery.toString().contains(monitor))
						monitorsToAppendInQuery.append(monitor).append(", ");
				}
			}

			// Services are ManagedObject rows of class InetService, and their parent object
			// supplies the device display name. The inner join drops services whose parent is not
			// found.
			if(type.equals("2")){
				//BEGIN -> inner query
				prefix = "select "+"monitorname"+", "+"devicename"+",eId, COLLECTIONTIME , "+monitorsToAppendInQuery+" moname,parentmoname from ( select "+"temp1.moname as moname, eId, monitorname"+", "+"managedobject.displayname"+" as devicename"+", parentmoname from ( select "+"managedobject.type as monitorname"+", "+"managedobject.name as moname"+", "+"managedobject.parentkey as parentmoname"+", "+"managedobject.moid as eId from "+"ManagedObject "+"where "+"classname='InetService' ) as temp1 inner join managedobject on managedobject.name = temp1.parentmoname ) as temp2 inner join ";
				//END -> inner query
			}
			else if(type.equals("1")){
				// URLs come from urlobject. The parent join is a LEFT JOIN, so a URL with no
				// parent object is kept with a null device name.
				prefix = "select temp2.devicename,temp2.eId,COLLECTIONTIME, monitorname, "+monitorsToAppendInQuery+" temp2.moname,parentmoname from ( select managedobject.displayname as devicename , temp1.moid as eId, temp1.moname as moname, temp1.displayname as monitorname,parentmoname from ( select moid,type,parentkey as parentmoname,displayname,managedobject.name as moName from urlobject inner join managedobject on managedobject.name = urlobject.name ) as temp1 left join managedobject on managedobject.name=temp1.parentmoname ) as temp2 inner join ";
			}
			else{
				return null;
			}
			
			List tablesList = tObj.tablesList;
			Iterator it = tablesList.iterator();
			
			String dbType = PureServerUtils.getDatabaseName();
			TimeObject timeObj = AvailRepGenerator.getInstance().constructTimeQuery(params);
			StringBuffer timeWindowBlock = ReportUtil.getAvlTimeWindowBlock(rparams, "COLLECTIONTIME",dbType);

			boolean isFirst = true;

			while(it.hasNext()){
				if(!isFirst){
					sb.append(" UNION ALL ");
				}
				sb.append(prefix);
				sb.append(it.next());
				sb.append(" ON ELEMENTID=temp2.eId AND COLLECTIONTIME > '");
				sb.append(timeObj.startTime);
				sb.append("' AND COLLECTIONTIME <= '");
				sb.append(timeObj.endTime);
				sb.append("'");
				isFirst = false;
			}
			sb.append(") as temp ");
			if(timeWindowBlock.length() > 0) {

				sb.append(" WHERE COLLECTIONTIME BETWEEN '").append(timeObj.startTime.toString()).append("' AND '").append(timeObj.endTime.toString()).append("' AND ");
				sb.append(timeWindowBlock);//just like 'COLLECTIONTIME between 1214520700000 and 1214521200000 and (COLLECTIONTIME between 215000 + 1214520700000 AND COLLECTIONTIME < 235959+1214520700000)'
			}
			sb.append(" group by monitorname, devicename, moname,parentmoname,eid) as final ");

			finalQuery.append(sb);
			return finalQuery.toString();

		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return null;

	}

	/**
	 * To get the Inventory Query for MOID-Criteria
	 * @param builder
	 * @return
	 */
	private String getInventoryQueryCriteria(AdvancedReportBuilder builder) {
		// Pushes the criteria's filter values each time the text is handed out, because each copy
		// of the text in the SQL has its own placeholders.
		builder.stmtValues.addAll(builder.filterValues);
		builder.stmtTypes.addAll(builder.filterTypes);
		return inventoryQueryCriteria;
	}
	
	/**
	 * To get Placeholder for MOID's
	 * @param builder
	 * @return
	 */
	private String getPlaceHolderForMOID(AdvancedReportBuilder builder) {
		// Pushes nothing, unlike getInventoryQueryCriteria; the marker text stays in the SQL as
		// written.
		return "#moidToReplace#";
	}
}
