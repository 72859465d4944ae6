package com.calvodex.opmanager.server.advancedreports;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.reports.ReportParams;
import com.adventnet.nms.util.PureServerUtils;

/**
 * The state of one advanced report while its SQL is built and run: what was selected (columns by
 * component id; monitors under 1000 performance, 1001 availability, 1002 performance groups), the
 * filters and their bind values, the period, grouping and sorting, the query text built so far and
 * the headers of the columns it returns.
 */
public class AdvancedReportBuilder {

	/** Availability columns that are answered from the response-time data. */
	static final List<String> RESPONSE_MONITORS = Arrays.asList("Packet_Loss", "ResponseTime");//No I18N
	/** The availability column standing for a device's down periods, and the two columns it adds. */
	static final String DOWNTIME_HISTORY = "DownTimeHistory";//No I18N
	static final List<String> DOWNTIME_COLUMNS = Arrays.asList("DownTimeStart", "DownTimeEnd");//No I18N

	public String repID;
	public String repName;
	public String moduleId;
	public Long userId;
	public String userName;
	public boolean isDefaultAdvancedReport;
	public boolean isWidget;
	public boolean isOnDemandRequest;
	public long onDemandRequestId = -1;
	public boolean isPGSQL = "POSTGRESQL".equalsIgnoreCase(PureServerUtils.getDatabaseName());//No I18N

	/** The report's criteria (filters) as JSON text. */
	public String criteria;
	/** Selected columns by component id (JSON arrays). */
	public JSONObject selectedColumnData = new JSONObject();
	public String headerSequence;
	public String groupBy;
	public String sortBy;
	public List<String> orderByList = new ArrayList<String>();
	/** Value types shown for each monitor: Min, Max, Avg. */
	public List<String> valueTypes = new ArrayList<String>(Arrays.asList("Min", "Max", "Avg"));//No I18N
	/** Rows to show, -1 for all. */
	public int viewRecords = -1;

	public String timePeriod;
	public String timeWindow;
	public boolean skipDefaultTimeFilter;
	public ReportParams params;

	public List<String> perfMonitorsList = new ArrayList<String>();
	public List<String> perfGroupList = new ArrayList<String>();
	public List<String> availMonitorsList = new ArrayList<String>();
	public List<String> responseMonitorsList = new ArrayList<String>();
	public List<String> deviceDownTimeMonitorList = new ArrayList<String>();
	public boolean isPerfNeeded;

	public StringBuffer inventoryDataQuery = new StringBuffer();
	public StringBuffer inventoryCriteriaViewQuery;
	public boolean inventoryCriteriaViewNeeded;
	public String inventoryCriteriaViewName;
	/** MOIDs matching the criteria, comma separated, put where the query has #moidToReplace#. */
	public boolean moidAsCriteria;
	public String criteriaMoid;
	public int tablesSize;

	/** Bind values of the "?" in the query text, in order, with their types. */
	public List stmtValues = new ArrayList();
	public List stmtTypes = new ArrayList();
	public List filterValues = new ArrayList();
	public List filterTypes = new ArrayList();
	public Map<String, Integer> filtersIdVsComponentId = new HashMap<String, Integer>();
	public Set<String> defaultFilterCompInQuery = new HashSet<String>();
	public Map<Object, Set<String>> defaultFilterComponentVsColumnNames = new HashMap<Object, Set<String>>();
	public Set<Integer> baseComponentsAddedToQuery = new HashSet<Integer>();
	public Map groupByAndOrderBy = new HashMap();

	public List inventoryList = new ArrayList();
	public List<String> headerList = new ArrayList<String>();
	public Map<String, String> monitorColumnHeaders = new HashMap<String, String>();
	public boolean addPerfHeaders;
	public boolean addPerfGroupHeaders;
	public boolean addRespTimeHeaders;
	public List<String> perfHeaderList = new ArrayList<String>();
	public List<String> perfGroupHeaderList = new ArrayList<String>();
	public List<String> rspPktHeaderList = new ArrayList<String>();

	/** Column overrides of a custom view: display names, fetch columns, functions, columns left raw. */
	public Map<String, String> displayableColumnName = new HashMap<String, String>();
	public Map<String, List<Map<String, String>>> customizedFetchColumn = new HashMap<String, List<Map<String, String>>>();
	public Map<String, String> overrideCustomFunction = new HashMap<String, String>();
	public Set ignoreColumnFilterandFunction = new HashSet();

	/** A builder whose report parameters (no business hours, no time window) exist before any monitor is read. */
	public AdvancedReportBuilder() {
		params = new ReportParams();
		params.parameterMap = new HashMap();
		params.initializeTimeObject();
	}

	public void setSelectedColumnsData(String selectedColumns) {
		selectedColumnData = (selectedColumns == null || selectedColumns.trim().isEmpty()) ? new JSONObject() : new JSONObject(selectedColumns);
	}

	/**
	 * Reads the monitors selected (1000, 1001, 1002) and the report's period from the criteria:
	 * timePeriod (custom with startDate/startHour and endDate/endHour), timeWindow "start-end" hours,
	 * businessRuleID, excludedDays, and availability filters (hasAvailability, filters.1001).
	 */
	public void processPerformanceData(JSONObject filters) throws Exception {
		APIUtil api = APIUtil.getInstance();
		if (selectedColumnData.has("1000")) {
			perfMonitorsList = api.JSONArrayToList((JSONArray) selectedColumnData.get("1000"));
		}
		if (selectedColumnData.has("1002")) {
			perfGroupList = api.JSONArrayToList((JSONArray) selectedColumnData.get("1002"));
		}
		if (selectedColumnData.has("1001")) {
			for (String monitor : api.JSONArrayToList((JSONArray) selectedColumnData.get("1001"))) {
				if (RESPONSE_MONITORS.contains(monitor)) {
					responseMonitorsList.add(monitor);
				} else if (DOWNTIME_HISTORY.equals(monitor)) {
					deviceDownTimeMonitorList = new ArrayList<String>(DOWNTIME_COLUMNS);
				} else {
					availMonitorsList.add(monitor);
				}
			}
		}
		isPerfNeeded = !perfMonitorsList.isEmpty() || !perfGroupList.isEmpty() || !availMonitorsList.isEmpty()
				|| !responseMonitorsList.isEmpty() || !deviceDownTimeMonitorList.isEmpty();
		params = new ReportParams();
		params.parameterMap = new HashMap();
		params.initializeTimeObject();
		if (filters == null) {
			filters = new JSONObject();
		}
		timePeriod = filters.has("timePeriod") ? filters.get("timePeriod").toString() : "today";//No I18N
		params.time.timePeriod = timePeriod;
		if ("custom".equals(timePeriod)) {//No I18N
			params.time.startTime = ReportUtil.getInstance().parseAndSetDateWithHour(new java.util.Date(), filters.get("startDate").toString(), filters.get("startHour").toString()).getTime();
			params.time.endTime = ReportUtil.getInstance().parseAndSetDateWithHour(new java.util.Date(), filters.get("endDate").toString(), filters.get("endHour").toString()).getTime();
		} else {
			Map timeMap = ReportUtil.getInstance().getDates(timePeriod);
			params.time.startTime = Long.parseLong(timeMap.get("StartTime").toString());
			params.time.endTime = Long.parseLong(timeMap.get("EndTime").toString());
		}
		if (filters.has("timeWindow")) {
			timeWindow = filters.get("timeWindow").toString();
		}
		if (timeWindow != null && timeWindow.contains("-") && !"0-24".equals(timeWindow)) {//No I18N
			params.time.timeWindow = true;
			params.time.timeWindowValue = timeWindow;
			params.time.startHour = Integer.parseInt(timeWindow.substring(0, timeWindow.indexOf('-')).trim());
			params.time.endHour = Integer.parseInt(timeWindow.substring(timeWindow.indexOf('-') + 1).trim());
		} else if (filters.has("businessRuleID")) {
			params.parameterMap.put("isBusinessHour", "true");//No I18N
			params.businessRuleID = filters.get("businessRuleID").toString();
		} else if (filters.has("excludedDays")) {
			params.parameterMap.put("excludedDays", filters.get("excludedDays"));//No I18N
		}
		if (filters.has("hasAvailability") && "true".equals(filters.get("hasAvailability").toString()) && filters.has("filters")) {//No I18N
			if (!availMonitorsList.contains("Availability")) {//No I18N
				availMonitorsList.add("Availability");//No I18N
				isPerfNeeded = true;
			}
			JSONObject criteriaObjects = filters.getJSONObject("filters");
			if (criteriaObjects.has("1001")) {
				JSONArray availFilters = criteriaObjects.getJSONArray("1001");
				for (int i = 0; i < availFilters.length(); i++) {
					filterTypes.add("AVAILABILITY");//No I18N
					filterValues.add(availFilters.getJSONObject(i).get("value").toString());
				}
			}
		}
		if ("2".equals(moduleId)) {//No I18N
			params.isIntf = true;
		}
	}

	/** Puts the MOIDs matching the criteria where the query asks for them (#moidToReplace#); none match when there are none. */
	public String setSubQueryMoid(String query) {
		if (query == null || !query.contains("#moidToReplace#")) {//No I18N
			return query;
		}
		String moids = (criteriaMoid == null || criteriaMoid.trim().isEmpty()) ? "-1" : criteriaMoid;//No I18N
		return query.replace("#moidToReplace#", moids);//No I18N
	}
}
