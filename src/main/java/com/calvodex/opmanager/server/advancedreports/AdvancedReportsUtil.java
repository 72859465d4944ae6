/*
 * Builds the column, group and filter catalogue that an advanced-report designer shows, then turns
 * a saved report definition into one SQL query, runs it and formats the rows. getModuleData reads
 * module and component metadata from AdvancedReportsDataStore and adds the monitor
 * pseudo-components 1000, 1001 and 1002: performance monitors, availability monitors and
 * performance groups. generateReport fills an AdvancedReportBuilder and calls
 * generateInventoryQuery, which assembles the base query, joins, filters, business-view joins and
 * ORDER BY or GROUP BY. It then adds pagination, validates and executes the query, and converts
 * each row into a display map, streaming to an export helper when one is given. Instance fields
 * such as module, filtersMap, headers and allColumnsFormattedNames fill up across these steps and
 * are never reset, so a second run on the same instance starts with the first run's entries.
 */
package com.calvodex.opmanager.server.advancedreports;
import com.adventnet.db.api.FilterReadOnlyQueries;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.api.AlarmApiUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.report.AvailabilityStatistics;
import com.adventnet.me.opmanager.server.report.ReportDataUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.reports.AvailabilityReports;
import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.me.opmanager.server.reports.CustomReportUtil;
import com.adventnet.me.opmanager.server.util.CustomFieldsDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.me.opmanager.watchdog.dc.FailedPDDBUtil;
import com.adventnet.me.opmanager.wireless.meraki.restapi.MerakiConstants;
import com.adventnet.netutils.api.admin.AdminAPIConstants;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.server.lazyloading.ReportLazyLoading;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedReportsUtil {

	/**
	 * Singleton metadata store; both constructors set it, and every module and component lookup in
	 * this class goes through it.
	 */
	AdvancedReportsDataStore dataStore;
	/**
	 * Character position of "FROM <basetable>" in builder.inventoryDataQuery, located once by
	 * addSelectColumnsToQuery and then advanced by the length of each inserted column list, so the
	 * next list again lands just before FROM; -1 means not yet located.
	 */
	int indexOfFromMObj = -1;
	/**
	 * When true, generateReport swaps the select list for a count, reads a single integer and
	 * returns record and page totals instead of rows; ORDER BY, GROUP BY, limits and auditing are
	 * skipped.
	 */
	private boolean getOnlyModelData = false;
	/**
	 * Needs the keys fetchFromRowNumber (1-based) and rowsToFetch; when non-null,
	 * addLimitToInventoryQuery appends a row window and generateReport returns "rows" plus
	 * "headerKeyVsTypeMap".
	 */
	private Properties paginationProps = null;
	/**
	 * Preview mode caps fetched rows at 1000, or at viewRecords when that is smaller, in
	 * generateReport and getMoidForCriteria.
	 */
	private boolean isPreviewReport = false;

	/**
	 * Display header names in column order, filled by initHeader and handed to export helpers;
	 * entries are only appended, so reusing an instance keeps old headers.
	 */
	List headers = new ArrayList();
	private Set moNamesForPerformanceData = new LinkedHashSet();
	/**
	 * Component id mapped to the column name of the last group-by or sort-by entry for that id,
	 * filled by getGroupByWithOrder in both modes; initHeader scans it to find the device-name
	 * column.
	 */
	private Map groupByIdVsColName = new HashMap();
	private Set moIdsSet = new LinkedHashSet();
	/**
	 * Module loaded by generateInventoryQuery; getColumnId, getDefaultCondition,
	 * addOrderByCriteria and the row loop in generateReport all dereference it, so
	 * generateInventoryQuery has to run first.
	 */
	private Module module;
	/**
	 * Every qualified column expression put into the select list, including availability and
	 * performance join columns; when grouping is requested this set becomes the GROUP BY list, so
	 * its insertion order matters.
	 */
	private Set<String> allColumnsFormattedNames = new LinkedHashSet<String>();
	private Set<String> displayNamesForResultSet = new LinkedHashSet<String>();
	/**
	 * Number of group-by entries; the row loop builds row spans for the first one or two of them
	 * and initHeader puts their headers first.
	 */
	private int groupByCount = 0;
	/**
	 * Display names of the group-by columns in request order; the row loop reads them as
	 * result-set column labels, so they must equal the "as" aliases written by
	 * addSelectColumnsToQuery.
	 */
	private List groupByDisplayNames = new ArrayList();
	/**
	 * Set once a module default WHERE clause has been appended, so addFilters and the alarm time
	 * block join with AND instead of opening a second WHERE.
	 */
	private boolean defaultCond = false;
	/**
	 * Filter id ("1", "2", ...) mapped to a SQL fragment with ? placeholders, plus two extra
	 * entries, "values" and "types", each keyed by the same filter ids; addFilters,
	 * setPreparedStatementValues and the view builder all read this layout.
	 */
	protected Map filtersMap = new LinkedHashMap();
	/**
	 * Parsed builder.criteria; it stays null when the criteria text is empty, and then addFilters
	 * and addIntoFiltersMap do nothing.
	 */
	private JSONObject filters;
	private boolean hasAvailabilityfilters;
	/**
	 * Display name mapped to the column's InventoryProperties for columns whose raw values need
	 * translating (predefined filter values, a custom function or an override); read while
	 * formatting row values and choosing header types.
	 */
	private Map<String, InventoryProperties> customFunctions = new HashMap<String, InventoryProperties>();
	private AdvReportsMonitorsDataUtil monitorsUtil = new AdvReportsMonitorsDataUtil();
	private boolean opManagerObjectPresentInQuery = false;
	private boolean nodePresentInQuery = false;
	private boolean topoObjectPresentInQuery = false;
	private boolean opManagerObjectPresentInFilter = false;
	private boolean nodePresenttInFilter = false;
	private boolean topoObjectPresentInFilter = false;
	private boolean snmpInterfacePresentInQuery = false;
	private boolean snmpInterfacePresentInFilter = false;
	/**
	 * Component ids already placed in any group of groupedData; addIntoGroupedData consults it
	 * only when the group key already exists, so a component is added once per existing group.
	 */
	private List<String> allComponentIds = new ArrayList<String>();
	/**
	 * Static and shared by every instance; keys are the interface monitor names used as column
	 * names and value keys, values are i18n keys resolved through NmsUtil.GetString. Filled by the
	 * static block below.
	 */
	public static Map<String, String> interfaceMonitorsNamevsDisplayName = new HashMap<String, String>();
	/**
	 * Availability state names mapped to display text or i18n keys; the same keys are matched
	 * upper-cased against result-set column names to decide which values are durations.
	 */
	public static Map<String, String> allAvailabilityMonitorsNamevsDisplayName = new HashMap<String, String>();
	/**
	 * Query helper created fresh by each generateReport call with the builder's params;
	 * generateInventoryQuery, getGroupByWithOrder and getFilterQuery call it, so they rely on
	 * generateReport having set it first.
	 */
	private AdvancedReportQueryHelper arqh = null;

	public AdvancedReportsUtil() {
		// No pagination and full row data by default, so generateReport returns headers and
		// results together.
		this.dataStore = AdvancedReportsDataStore.getInstance();
	}

	public AdvancedReportsUtil(final Properties props, final boolean getOnlyColumnData) {
		// props enables paginated row windows; getOnlyColumnData switches generateReport to
		// count-only mode.
		this.dataStore = AdvancedReportsDataStore.getInstance();
		paginationProps = props;
		this.getOnlyModelData = getOnlyColumnData;
	}

	public Module getNewModuleObject() {
		return new Module();
	}

	public Component getNewComponentObject() {
		return new Component();
	}

	public InventoryProperties getNewInventoryPropertiesObject() {
		return new InventoryProperties();
	}

	/**
	 * Builds the module menu: one map per permitted top-level module, and submodules folded under
	 * a shared entry whose displayName is their translated parent module name. Iteration follows
	 * the store's map order.
	 */
	public List getModuleData() {
		final List modules = new ArrayList();
		final Map<Integer, Module> moduleObj = dataStore.getModulesData();
		for (final Integer id : moduleObj.keySet()) {
			// Modules the current user may not access are left out entirely.
			if (!ReportDataUtil.getInstance().checkAdvReportModuleIDPermission(id.toString())) {
				continue;
			}
			if (moduleObj.get(id).isSubModule) {
				int moduleAppendFlag = 0;
				for (final Object i : modules) {
					final Map<Integer, Module> listData = (Map<Integer, Module>) i;
					// A parent entry is found by value match: the translated parent name must
					// equal one of the existing entry's values, in practice its displayName.
					if (listData.containsValue(NmsUtil.GetString(moduleObj.get(id).parentModule))) {
						moduleAppendFlag = 1;
						final Map subModuleIdVsName = new HashMap();
						subModuleIdVsName.put("ID", id);
						subModuleIdVsName.put("moduleName", NmsUtil.GetString(moduleObj.get(id).displayName));
						((List) ((Map) i).get("subModules")).add(subModuleIdVsName);
					}
				}
				// First submodule of a parent: a new entry is created that carries this
				// submodule's ID and a one-element subModules list.
				if (moduleAppendFlag == 0) {
					final List subModules = new ArrayList();
					final Map moduleIdVsName = new HashMap();
					moduleIdVsName.put("ID", id);
					moduleIdVsName.put("displayName", NmsUtil.GetString(moduleObj.get(id).parentModule));
					moduleIdVsName.put("hasSubModule", moduleObj.get(id).isSubModule);
					final Map subModuleIdVsName2 = new HashMap();
					subModuleIdVsName2.put("ID", id);
					subModuleIdVsName2.put("moduleName", NmsUtil.GetString(moduleObj.get(id).displayName));
					subModules.add(subModuleIdVsName2);
					moduleIdVsName.put("subModules", subModules);
					modules.add(moduleIdVsName);
				}
			} else {
				final Map moduleIdVsName2 = new HashMap();
				moduleIdVsName2.put("ID", id);
				moduleIdVsName2.put("displayName", NmsUtil.GetString(moduleObj.get(id).displayName));
				moduleIdVsName2.put("hasSubModule", moduleObj.get(id).isSubModule);
				modules.add(moduleIdVsName2);
			}
		}
		return modules;
	}

	public boolean isPreviewReport() {
		return this.isPreviewReport;
	}

	public void setIsPreviewReport(final boolean isPreviewReport) {
		this.isPreviewReport = isPreviewReport;
	}

	public Map getModuleData(final String id) {
		return this.getModuleData(id, null, null);
	}

	public Map getModuleData(final String id, final Map selectedComponentDataForEdit) {
		return this.getModuleData(id, selectedComponentDataForEdit, null);
	}

	public Map getModuleData(final String id, final Map selectedComponentDataForEdit, final Module moduleDataForEdit) {
		return this.getModuleData(id, selectedComponentDataForEdit, moduleDataForEdit, -1L);
	}

	/**
	 * Returns "columnsToSelect" (group index mapped to groupHeader and groups), "Filters" (one
	 * descriptor per filterable column), "idVsData" (componentType or group id mapped to sorted
	 * column maps) and "maxPerfCount". selectedComponentDataForEdit maps component id to chosen
	 * column names so those come back with isSelected true; when moduleDataForEdit is given it
	 * receives component metadata, which initHeader then uses for display-name lookups.
	 */
	public Map getModuleData(final String id, final Map selectedComponentDataForEdit, final Module moduleDataForEdit, final Long userId) {
		final List filtersData = new ArrayList();
		final Map moduleInformation = new HashMap();
		final Map idVsData = new HashMap();
		final List avaiableColumnsListForCommonData = new ArrayList();
		final Map groupedData = new HashMap();
		// The id has to parse as an integer; a non-numeric id throws NumberFormatException before
		// anything is built.
		final Module moduleData = this.dataStore.getModuleData(Integer.parseInt(id));
		if (moduleData.customFieldsNeeded) {
			// Custom fields are added to component 200 of this module (see
			// populateCustomFieldsData) before the component loop reads them.
			populateCustomFieldsData(moduleData.id, moduleData);
		}
		// populateOputilsCustomColumns returns -1 once it registered at least one column at the
		// requested level, and returns the component id otherwise, so only components left without
		// columns land in the skip list.
		int opuCustomColumnsCompId = -1;
		final List<Integer> opuCustomCompIdsToSkip = new ArrayList<Integer>();
		if (id.equals(AdvReportsConstants.DEVICE_MODULE_ID.toString())) {
			opuCustomColumnsCompId = populateOputilsCustomColumns("SPM", moduleData, I18nUtil.getMsg("opu.common.SWITCH_LEVEL"), 864);
		} else if (id.equals(AdvReportsConstants.INTERFACE_MODULE_ID.toString())) {
			opuCustomColumnsCompId = populateOputilsCustomColumns("SPM", moduleData, I18nUtil.getMsg("opu.common.PORT_LEVEL"), 865);
		} else if (id.equals("13")) {
			opuCustomColumnsCompId = populateOputilsCustomColumns("IPAM", moduleData, I18nUtil.getMsg("opu.common.IP_LEVEL"), 866);
		} else if (id.equals("12")) {
			opuCustomColumnsCompId = populateOputilsCustomColumns("IPAM", moduleData, I18nUtil.getMsg("opu.common.SUBNET_LEVEL"), 867);
		} else if (id.equals("15")) {
			// This module fills two custom-column components, so the first result is stored before
			// the variable is reused for the second.
			opuCustomColumnsCompId = populateOputilsCustomColumns("SPM", moduleData, I18nUtil.getMsg("opu.common.SWITCH_LEVEL"), 868);
			if (opuCustomColumnsCompId != -1) {
				opuCustomCompIdsToSkip.add(opuCustomColumnsCompId);
			}
			opuCustomColumnsCompId = populateOputilsCustomColumns("SPM", moduleData, I18nUtil.getMsg("opu.common.PORT_LEVEL"), 869);
		}
		if (opuCustomColumnsCompId != -1) {
			opuCustomCompIdsToSkip.add(opuCustomColumnsCompId);
		}
		final Map<Integer, Component> componentObjects = moduleData.componentData;
		boolean isGeneralPropertiesNeeded = false;
		final List<Integer> ncmComponents = Arrays.asList(AdvReportsConstants.DEVICES_NCM_COMPONENT_IDS);
		final List<Integer> spmDeviceComponents = Arrays.asList(AdvReportsConstants.DEVICES_SPM_COMPONENT_IDS);
		final List<Integer> spmIntfComponents = Arrays.asList(AdvReportsConstants.INTERFACES_SPM_COMPONENT_IDS);
		for (final Integer componentId : componentObjects.keySet()) {
			final Component componentObject = componentObjects.get(componentId);
			if (opuCustomCompIdsToSkip.contains(componentId)) {
				continue;
			}
			// NCM and SPM components are hidden when the module status check for that tool fails
			// for this user.
			if (((ncmComponents.contains(componentId)) && !ReportDataUtil.getInstance().checkModuleStatusForReports("NCM", userId))
					|| ((spmDeviceComponents.contains(componentId) || spmIntfComponents.contains(componentId))
							&& !ReportDataUtil.getInstance().checkModuleStatusForReports("SPM", userId))) {
				continue;
			}
			List selectedCols = new ArrayList();
			if (selectedComponentDataForEdit != null && selectedComponentDataForEdit.containsKey(componentId)) {
				selectedCols = (List) selectedComponentDataForEdit.get(componentId);
			}
			final String componentType = componentObject.componentType;
			// Custom-patch components appear only behind flags: component 1013 or one based on it
			// needs ALARM_CYCLE_ENABLED set to "true", any other needs IGNORE_ADVREP_LIMIT set to
			// "true". Components marked onlyCentral are hidden when the server role is 0 or 2.
			if ((componentObject.isCustomPatch
					&& ((componentObject.id == 1013 || componentObject.baseComponentId == 1013) ? !"true".equals(NmsUtil.getParameter("ALARM_CYCLE_ENABLED"))
							: !"true".equals(NmsUtil.getParameter("IGNORE_ADVREP_LIMIT"))))
					|| ((NmsUtil.getServerRole() == 0 || NmsUtil.getServerRole() == 2) && componentObject.onlyCentral)) {
				continue;
			}
			// Components of type "ALL" feed the shared Common_Information list and never get a
			// group of their own.
			if (!componentType.equals("ALL")) {
				addColsToSelectBasedOnParentComp(componentObject, groupedData, moduleData);
			}
			final List availableColumnsList = new ArrayList();
			for (final String columnName : componentObject.inventoryData.keySet()) {
				final InventoryProperties inventoryProperties = componentObject.inventoryData.get(columnName);
				// Internal columns are neither selectable nor filterable.
				if (inventoryProperties.isInternal) {
					continue;
				}
				boolean isSelected = false;
				if (selectedCols.contains(columnName)) {
					isSelected = true;
				}
				if (!componentType.equals("ALL")) {
					final Map componentData = new HashMap();
					componentData.put("componentType", NmsUtil.GetString(componentObject.componentTypeTranslationKey));
					componentData.put("componentId", componentObject.componentType);
					this.addColumnsDataMapToList(availableColumnsList, inventoryProperties.displayName, columnName, componentId, componentObject.componentType, isSelected,
							inventoryProperties.columnID, inventoryProperties.isGroupBy, inventoryProperties.isSortBy);
					// ignoreFilter keeps the column selectable but gives it no filter entry.
					if (inventoryProperties.ignoreFilter) {
						continue;
					}
					filtersData.add(this.getFiltersMap(componentId, componentObject.componentType, columnName, inventoryProperties.displayName, inventoryProperties));
				} else {
					isGeneralPropertiesNeeded = true;
					this.addColumnsDataMapToList(avaiableColumnsListForCommonData, inventoryProperties.displayName, columnName, componentId, "Common_Information", isSelected,
							inventoryProperties.columnID, inventoryProperties.isGroupBy, inventoryProperties.isSortBy);
					if (inventoryProperties.ignoreFilter) {
						continue;
					}
					filtersData.add(this.getFiltersMap(componentId, "Common_Information", columnName, inventoryProperties.displayName, inventoryProperties));
				}
			}
			// Several components can share one componentType; their columns are merged into one
			// list and the whole list is sorted again.
			if (idVsData.containsKey(componentObject.componentType)) {
				final List colsList = (List) idVsData.get(componentObject.componentType);
				colsList.addAll(availableColumnsList);
				idVsData.put(componentObject.componentType, this.sortListOfMap(colsList, "displayName"));
			} else {
				idVsData.put(componentObject.componentType, this.sortListOfMap(availableColumnsList, "displayName"));
			}
		}
		// The General group is added only when at least one "ALL" column was seen, though idVsData
		// always receives a Common_Information list, possibly empty.
		if (isGeneralPropertiesNeeded) {
			final Map commonInformation = new HashMap();
			commonInformation.put("componentType", NmsUtil.GetString("webclient.admin.url.genurl"));
			commonInformation.put("componentId", "Common_Information");
			this.addIntoGroupedData("1", NmsUtil.GetString("General"), commonInformation, groupedData);
		}
		idVsData.put("Common_Information", this.sortListOfMap(avaiableColumnsListForCommonData, "displayName"));
		// Module 1 takes its performance monitors from the database and its performance groups
		// from PERFGROUP, both appended to the same idVsData, groupedData and filtersData.
		if (moduleData.id == 1) {
			this.setPerfData(idVsData, groupedData, selectedComponentDataForEdit, moduleDataForEdit, moduleData, avaiableColumnsListForCommonData, filtersData);
			this.setPerfGroups(idVsData, groupedData, selectedComponentDataForEdit, moduleDataForEdit, filtersData);
			if (moduleDataForEdit != null) {
				moduleDataForEdit.componentData.putAll(moduleData.componentData);
			}
		} else if (moduleData.id == 2) {
			// Module 2 uses the fixed interface monitor list as component 1000 and the
			// availability names as component 1001 instead of database lookups.
			final Component availibilityComponent = new Component();
			availibilityComponent.id = 1001;
			List selectedCols2 = new ArrayList();
			if (selectedComponentDataForEdit != null) {
				// Selections saved under 1000 and 1001 are combined into one list so a single
				// contains check covers both components.
				if (selectedComponentDataForEdit.containsKey(1000)) {
					selectedCols2 = (List) selectedComponentDataForEdit.get(1000);
				}
				if (selectedComponentDataForEdit.containsKey(1001)) {
					selectedCols2.addAll((List) selectedComponentDataForEdit.get(1001));
				}
			}
			final Map monitorsList = new HashMap();
			monitorsList.put("isPerformanceData", true);
			monitorsList.put("componentType", NmsUtil.GetString("webclient.map.perfmonitor.subheading"));
			monitorsList.put("componentId", "Performance_Data");
			this.addIntoGroupedData("2", NmsUtil.GetString("webclient.map.perfmonitor.subheading"), monitorsList, groupedData);
			final List monitorsData = new ArrayList();
			final Component perfDataComponent = new Component();
			perfDataComponent.id = 1000;
			for (final String monitorName : AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.keySet()) {
				boolean isSortBy = true;
				// Total Utilization and Total Traffic are computed in Java after the query runs,
				// so no SQL column exists to sort on.
				if ("Total Utilization".equals(monitorName) || "Total Traffic".equals(monitorName)) {
					isSortBy = false;
				}
				if (selectedCols2.contains(monitorName)) {
					this.addColumnsDataMapToList(monitorsData, AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.get(monitorName), monitorName, 1000, "Performance_Data", true,
							monitorName, false, isSortBy);
				} else {
					this.addColumnsDataMapToList(monitorsData, AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.get(monitorName), monitorName, 1000, "Performance_Data", false,
							monitorName, false, isSortBy);
				}
			}
			final List availMonitorsData = new ArrayList();
			for (final String monitorName : AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.keySet()) {
				if (selectedCols2.contains(monitorName)) {
					this.addColumnsDataMapToList(availMonitorsData, AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.get(monitorName), monitorName, 1001, "Availability Monitors",
							true, monitorName, false, true);
				} else {
					this.addColumnsDataMapToList(availMonitorsData, AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.get(monitorName), monitorName, 1001, "Availability Monitors",
							false, monitorName, false, true);
				}
			}
			idVsData.put("Availability Monitors", this.sortListOfMap(availMonitorsData, "displayName"));
			final Map commonInformation = new HashMap();
			commonInformation.put("componentType", NmsUtil.GetString("Availability Monitors"));
			commonInformation.put("componentId", "Availability Monitors");
			this.addIntoGroupedData("1", NmsUtil.GetString("General"), commonInformation, groupedData);
			idVsData.put("Performance_Data", this.sortListOfMap(monitorsData, "displayName"));
			if (moduleDataForEdit != null) {
				for (final Object monitorName2 : AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.keySet()) {
					this.addIntoComponentForEdit(perfDataComponent, NmsUtil.GetString(AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.get(monitorName2)), monitorName2.toString());
				}
				for (final String monitorName2 : AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.keySet()) {
					this.addIntoComponentForEdit(availibilityComponent, NmsUtil.GetString(AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.get(monitorName2)), monitorName2);
				}
				// DownTimeHistory is offered only outside central builds, matching setPerfData.
				if (!NmsUtil.isOPMCentral_OR_OPMPlusCentral && !NmsUtil.isMSPCentral) {
					this.addIntoComponentForEdit(availibilityComponent, "opm.advreports.downTimeHistory", "DownTimeHistory");
				}
				moduleDataForEdit.componentData.put(1000, perfDataComponent);
				moduleDataForEdit.componentData.put(1001, availibilityComponent);
			}
			if (moduleDataForEdit != null) {
				moduleDataForEdit.componentData.putAll(moduleData.componentData);
			}
		} else if (moduleData.id == 3 || moduleData.id == 4) {
			// Modules 3 and 4 offer only availability monitors plus ResponseTime, all under
			// component 1001.
			List selectedCols3 = new ArrayList();
			if (selectedComponentDataForEdit != null && selectedComponentDataForEdit.containsKey(1001)) {
				selectedCols3 = (List) selectedComponentDataForEdit.get(1001);
			}
			final Map monitorsList = new HashMap();
			monitorsList.put("isPerformanceData", true);
			monitorsList.put("componentType", NmsUtil.GetString("Availability Monitors"));
			monitorsList.put("componentId", "Availability Monitors");
			this.addIntoGroupedData("1", NmsUtil.GetString("General"), monitorsList, groupedData);
			final List monitorsData = new ArrayList();
			final Component perfDataComponent = new Component();
			boolean isSelected2 = false;
			for (final String monitorName : AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.keySet()) {
				if (selectedCols3.contains(monitorName)) {
					this.addColumnsDataMapToList(monitorsData, NmsUtil.GetString(AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.get(monitorName)), monitorName, 1001,
							"Availability Monitors", true, monitorName, false, true);
				} else {
					this.addColumnsDataMapToList(monitorsData, NmsUtil.GetString(AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.get(monitorName)), monitorName, 1001,
							"Availability Monitors", false, monitorName, false, true);
				}
			}
			if (selectedCols3.contains("ResponseTime")) {
				isSelected2 = true;
			}
			this.addColumnsDataMapToList(monitorsData, "webclient.devices.details.responsetime", "ResponseTime", 1001, "Availability Monitors", isSelected2, "ResponseTime", false, true);
			idVsData.put("Availability Monitors", this.sortListOfMap(monitorsData, "displayName"));
			if (moduleDataForEdit != null) {
				for (final String monitorName : AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.keySet()) {
					this.addIntoComponentForEdit(perfDataComponent, NmsUtil.GetString(AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.get(monitorName)), monitorName);
				}
				this.addIntoComponentForEdit(perfDataComponent, "webclient.devices.details.responsetime", "ResponseTime");
				moduleDataForEdit.componentData.put(1001, perfDataComponent);
				moduleDataForEdit.componentData.putAll(moduleData.componentData);
			}
		} else if (moduleDataForEdit != null) {
			moduleDataForEdit.componentData.putAll(moduleData.componentData);
		}
		// Modules below 5 always get availability filters; the "Availability" column becomes a
		// default numeric filter and every other state name gets a time-picker filter in
		// getFiltersMap.
		if (moduleData.id < 5) {
			final Component availabilityComponent = this.getAvailabilityComponent();
			for (final String availabilityColumnName : AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.keySet()) {
				final String availColumnDisplayName = AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.get(availabilityColumnName);
				filtersData.add(this.getFiltersMap(1001, "Availability", availabilityColumnName, availColumnDisplayName, availabilityComponent.inventoryData.get(availabilityColumnName)));
			}
		}
		moduleInformation.put("columnsToSelect", groupedData);
		moduleInformation.put("Filters", filtersData);
		moduleInformation.put("idVsData", idVsData);
		// ADV_PERF_COUNT overrides the default of 5 and is capped at 10: "8" gives 8, "15" gives
		// 10, and unparsable text logs the error and keeps 5.
		int maxPerfMonitors = 5;
		final String maxPerfCount = NmsUtil.getParameter("ADV_PERF_COUNT");
		if (maxPerfCount != null) {
			try {
				maxPerfMonitors = Integer.parseInt(maxPerfCount);
				if (maxPerfMonitors > 10) {
					maxPerfMonitors = 10;
				}
			} catch (final Exception e) {
				OpManagerLogger.printErr(4, "Exception in parsing maximum perf monitor count", e);
			}
		}
		moduleInformation.put("maxPerfCount", maxPerfMonitors);
		return moduleInformation;
	}

	static {
		// Keys double as SQL column names and as the values saved in report definitions, so
		// renaming one breaks saved reports and query mapping.
		AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.put("Interface Rx Traffic", "opmanager.advancedreports.InterfaceRxTraffic");
		AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.put("Interface Tx Traffic", "opmanager.advancedreports.InterfaceTxTraffic");
		AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.put("Interface Rx Errors", "opmanager.advancedreports.InterfaceRxErrors");
		AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.put("Interface Tx Errors", "opmanager.advancedreports.InterfaceTxErrors");
		AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.put("Interface Rx Discards", "opmanager.advancedreports.InterfaceRxDiscards");
		AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.put("Interface Tx Discards", "opmanager.advancedreports.InterfaceTxDiscards");
		AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.put("Interface Rx Utilization", "opmanager.advancedreports.InterfaceRxUtilization");
		AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.put("Interface Tx Utilization", "opmanager.advancedreports.InterfaceTxUtilization");
		AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.put("Total Utilization", "webclient.ataglance.totalutil");
		AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.put("Total Traffic", "opmanager.advancedreports.TotalTraffic");
		// These keys must also match result-set column names in upper case, because generateReport
		// formats a column as a duration only when its upper-cased name is a key here.
		AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.put("ELEMENTDOWN", "Down time");
		AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.put("DEPENDENTUNAVAILABLE", "Dependent Down Time");
		AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.put("ONHOLD", "On Hold time");
		AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.put("ONMAINTENANCE", "Maintenance Time");
		AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.put("PARENTDOWN", "Parent Down Time");
		AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.put("NOTMONITORED", "Not Monitored Time");
		AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.put("UPTIME", "Up time");
		AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.put("Availability", "webclient.availreport.chartlabel.availability");
	}

	/**
	 * Sorts the given list in place by the string form of sortOn and returns that same list; every
	 * map needs a non-null value under sortOn or toString throws.
	 */
	public List<Map> sortListOfMap(List list,final String sortOn){
		Collections.sort(list,new Comparator<Map>() {
			public int compare(Map m1, Map m2) {
				return (m1.get(sortOn).toString().compareTo(m2.get(sortOn).toString()));
			}
		});
		return list;
	}
	/**
	 * Uses the column name as the column id too, which suits monitors whose name is also their
	 * identifier.
	 */
	private void addIntoComponentForEdit(Component component,String displayName,String columnName) {
		addIntoComponentForEdit(component, displayName, columnName, columnName);
	}
	/**
	 * Registers a synthetic column on an edit-time component so later display-name lookups
	 * (initHeader, getColumnId) can resolve it; the column is keyed by columnName, while columnId
	 * can differ, as with performance groups where the name is the group id and the id is the
	 * group name.
	 */
	private void addIntoComponentForEdit(Component component,String displayName,String columnName,String columnId) {
		InventoryProperties inventoryProperties = new InventoryProperties();
		inventoryProperties.displayName = displayName;
		inventoryProperties.columnName = columnName;
		inventoryProperties.columnID=columnId;
		if("Total Traffic".equals(columnName) || "Total Utilization".equals(columnName)){
			inventoryProperties.isSortBy=false;
		}
		// performance monitor, availability monitor and performance group components
		if(component.id.intValue() == 1000 || component.id.intValue() == 1001 || component.id.intValue() == 1002){
			inventoryProperties.isGroupBy = false;
		}
		component.inventoryData.put(inventoryProperties.columnName,inventoryProperties);
	}

	/**
	 * Builds one filter descriptor for the UI. With no InventoryProperties it falls back to type
	 * NUMERIC, column id "1001" and no default or empty filter; display names are translated here.
	 */
	private Map getFiltersMap(Integer componentId,String componentGroupId,String columnName,String columnDisplayName,InventoryProperties inventoryProperties){
		Map columnsData = new HashMap();
		columnsData.put("componentId", componentId);
		columnsData.put("componentGroupId", componentGroupId);
		columnsData.put("columnName", columnName);
		columnsData.put("columnDisplayName", NmsUtil.GetString(columnDisplayName));
		String columnType = (inventoryProperties == null)?"NUMERIC":inventoryProperties.columnType;
		String columnId = (inventoryProperties == null)?"1001":inventoryProperties.columnID;
		boolean isDefaultFilter = (inventoryProperties == null)?false:inventoryProperties.isDefaultFilter;
		boolean isEmptyFilter = (inventoryProperties == null)?false:inventoryProperties.isEmptyFilter;
		// The "Availability" column is forced to a numeric default filter whose id is its name;
		// other columns in the "Availability" group get a time-picker value input instead.
		if("Availability".equals(columnName)){
			columnId=columnName;
			isDefaultFilter = true;
			columnType="NUMERIC";
		}
		else if(componentGroupId.equals("Availability")){
			columnsData.put("filterValuesPopulator", "timePicker");
		}
		columnsData.put("columnId", columnId);
		columnsData.put("columnType", columnType);
		columnsData.put("isDefaultFilter", isDefaultFilter);
		columnsData.put("isEmptyFilter", isEmptyFilter);
		List filterList  = new ArrayList();
		if (inventoryProperties != null) {
			// Predefined values win: each key becomes a value with a translated display name. Only
			// when none exist is the populator tried, and a null or empty populator result leaves
			// the filter free-text.
			if (!inventoryProperties.filterValues.isEmpty()) {
				for (Object key : inventoryProperties.filterValues.keySet()) {
					Map temp = new HashMap();
					temp.put("value", key);
					temp.put("displayName", NmsUtil.GetString(inventoryProperties.filterValues.get(key).toString()));
					filterList.add(temp);
				}
				columnsData.put("filterValues", filterList);
				columnsData.put("filterValuesPopulator", "predefinedFilterValues");
			} else {
				if(inventoryProperties.filterPropertiesPopulator != null){
					List populatedList = AdvancedReportsFiltersPopulator.populateFilterValues(inventoryProperties.filterPropertiesPopulator);
					if(populatedList != null && !populatedList.isEmpty()){
						columnsData.put("filterValues", populatedList);
						columnsData.put("filterValuesPopulator", "predefinedFilterValues");
					}
				}
			}
			// Marks filters whose value needs a value type (Min, Max or Avg) picked along with it,
			// as the monitor filters set up below do.
			if(inventoryProperties.valueTypeNeeded){
				columnsData.put("valueTypeNeeded", "true");	
			}
		}
		return columnsData;
	}
	/**
	 * Lists every row of PERFGROUP as a selectable column under the "PerfGroup" parent and as a
	 * filter of component 1002. The group id is the value and the group name the column id. Any
	 * failure is logged and whatever was added before it stays in the output.
	 */
	private void setPerfGroups(Map idVsData, Map groupedData,Map selectedComponentDataForEdit, Module moduleDataForEdit,List filtersData){
		try {
			Map perfGroupMap = new HashMap();
			perfGroupMap.put("isPerformanceData", true);
			perfGroupMap.put("componentType",
					NmsUtil.GetString("opmanager.perfgroup.name"));
			perfGroupMap.put("componentId", "PerfGroup");
			addIntoGroupedData("2",
					NmsUtil.GetString("webclient.map.perfmonitor.subheading"), perfGroupMap,
					groupedData);

			Component perfGroupComponent = new Component();
			perfGroupComponent.id = 1002;
			List selectedCols = new ArrayList();
			if (selectedComponentDataForEdit != null && selectedComponentDataForEdit.containsKey(1002)) {
				selectedCols = (List) selectedComponentDataForEdit
						.get(1002);
			}
			String parentId = "PerfGroup";
			// Only the id and name columns are read; the row order is whatever DataAccess returns,
			// and the list is sorted by display name after the loop.
			SelectQuery query = new SelectQueryImpl(new Table("PERFGROUP"));
			query.addSelectColumn(new Column("PERFGROUP", "PERFGROUPID"));
			query.addSelectColumn(new Column("PERFGROUP", "PERFGROUPNAME"));
			DataObject dataObject = DataAccess.get(query);
			for (Iterator perfGroups = dataObject.getRows("PERFGROUP"); perfGroups
					.hasNext();) {
				Map eachColumnData = new HashMap();
				Row eachPerfGroup = (Row) perfGroups.next();
				String perfGroupId = String.valueOf(eachPerfGroup.get("PERFGROUPID"));
				String perfGroupName = eachPerfGroup.get("PERFGROUPNAME").toString();
				if (moduleDataForEdit != null) {
					// For edit metadata, the column is keyed by group id while its columnID is the
					// group name, the same split used in the UI map below.
					addIntoComponentForEdit(perfGroupComponent, perfGroupName,
							perfGroupId,perfGroupName);
				}
				eachColumnData.put("displayName", perfGroupName);
				eachColumnData.put("value", perfGroupId);
				eachColumnData.put("columnId", perfGroupName);
				eachColumnData.put("tableId",1002);
				eachColumnData.put("parentId", parentId);
				if (selectedCols.contains(perfGroupId)) {
					eachColumnData.put("isSelected", true);
				} else {
					eachColumnData.put("isSelected", false);
				}
				eachColumnData.put("isGroupBy", false);
				eachColumnData.put("isSortBy", true);
				if (idVsData.containsKey(parentId)) {
					((List) idVsData.get(parentId)).add(eachColumnData);
				} else {
					List components = new ArrayList();
					components.add(eachColumnData);
					idVsData.put(parentId, components);
				}
				
				InventoryProperties invenProps = new InventoryProperties();
				invenProps.columnID = perfGroupName;
				invenProps.columnName = perfGroupId;
				invenProps.columnType = "NUMERIC";
				invenProps.displayName = perfGroupName;
				invenProps.isDefaultFilter = false;
				invenProps.isEmptyFilter = true;
				invenProps.valueTypeNeeded = true;
				// Each group also becomes a numeric filter that is allowed to be empty and asks
				// for a value type.
				filtersData.add(getFiltersMap(1002,"PerfGroup",invenProps.columnName,invenProps.displayName,invenProps));
				
			}

			if (idVsData != null && idVsData.containsKey(parentId)) {
				List componentsData = (List) idVsData.get(parentId);
				idVsData.put(parentId, sortListOfMap(componentsData, "displayName"));
			}
			if (moduleDataForEdit != null) {
				moduleDataForEdit.componentData.put(1002,
						perfGroupComponent);
			}
		} catch (Exception e) {
			OpManagerLogger
					.printLog(2, "Exception occurred while setPerfGroups, Error Message :  " + e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Lists the performance monitors polled in this installation as selectable columns grouped by
	 * protocol, registers them as filters of component 1000, then adds the availability columns,
	 * Packet_Loss and ResponseTime under 1001. For edits, matching components 1000 and 1001 are
	 * stored in moduleDataForEdit.
	 */
	private void setPerfData(Map idVsData, Map groupedData,
			Map selectedComponentDataForEdit, Module moduleDataForEdit, Module moduleData,List avaiableColumnsListForCommonData,List filtersData) {
		List selectedCols = new ArrayList();
		if(selectedComponentDataForEdit != null){
			if(selectedComponentDataForEdit.containsKey(1000)){
				selectedCols = (List) selectedComponentDataForEdit.get(1000);
			}
			if(selectedComponentDataForEdit.containsKey(1001)){
				// When both keys exist, the 1001 selections are appended to the list taken from
				// the caller's map so one contains check serves both.
				selectedCols.addAll((List) selectedComponentDataForEdit.get(1001));
			}
			
		} 
		ResultSet rs = null;
		PreparedStatement ps = null;
		String dbType = PureServerUtils.getDatabaseName();
		APIDBUtil util = APIDBUtil.getInstance();
		String query;
		// The query text is picked by database name; the CASE expression maps several protocol
		// codes to shorter group names and leaves the rest as they are.
		if (dbType.equals("MSSQL")) {
			query = "select DISTINCT(POLICYNAME),DISPLAYNAME,CASE WHEN PROTOCOL='VIWebService' THEN 'VMWare' WHEN  PROTOCOL ='VIWMI' THEN 'HyperV' WHEN  PROTOCOL ='XenService' THEN 'Xen' ELSE PROTOCOL END, YAXISTEXT from GRAPHTOPOLLMAP INNER JOIN PolledData ON GRAPHTOPOLLMAP.POLLID=PolledData.ID LEFT JOIN ADGRAPHS ON ADGRAPHS.GRAPHID = GRAPHTOPOLLMAP.GRAPHID LEFT JOIN XCHGMONITORS ON XCHGMONITORS.GRAPHID = GRAPHTOPOLLMAP.GRAPHID LEFT JOIN MSSQLGRAPHS ON MSSQLGRAPHS.GRAPHID = GRAPHTOPOLLMAP.GRAPHID inner join GRAPHDETAILS  on PolledData.POLICYNAME=GRAPHDETAILS.GRAPHNAME inner join  GRAPHTYPE on GRAPHDETAILS.GRAPHTYPEID=GRAPHTYPE.GRAPHTYPEID where PROTOCOL!='SCRIPT' and NAME NOT IN ('hrStorageType_RAM','hrStorageAllocationUnits_RAM','hrStorageUsed_RAM','hrStorageType','hrStorageAllocationUnits','esxTotal_RAM','vmUsed_RAM') AND PolledData.STATSDATATABLENAME IN ('STATSDATA%') ORDER BY DISPLAYNAME";
		} else {
			query = "select DISTINCT(POLICYNAME),DISPLAYNAME, CASE WHEN PROTOCOL='VIWebService' THEN 'VMWare' WHEN  PROTOCOL ='VIWMI' THEN 'HyperV' WHEN  PROTOCOL ='XenService' THEN 'Xen' ELSE PROTOCOL END, YAXISTEXT from GRAPHTOPOLLMAP INNER JOIN PolledData ON GRAPHTOPOLLMAP.POLLID=PolledData.ID LEFT JOIN ADGRAPHS ON ADGRAPHS.GRAPHID = GRAPHTOPOLLMAP.GRAPHID LEFT JOIN XCHGMONITORS ON XCHGMONITORS.GRAPHID = GRAPHTOPOLLMAP.GRAPHID LEFT JOIN MSSQLGRAPHS ON MSSQLGRAPHS.GRAPHID = GRAPHTOPOLLMAP.GRAPHID inner join GRAPHDETAILS  on PolledData.POLICYNAME=GRAPHDETAILS.GRAPHNAME inner join  GRAPHTYPE on GRAPHDETAILS.GRAPHTYPEID=GRAPHTYPE.GRAPHTYPEID where PROTOCOL!='SCRIPT' and NAME NOT IN ('hrStorageType_RAM','hrStorageAllocationUnits_RAM','hrStorageUsed_RAM','hrStorageType','hrStorageAllocationUnits','esxTotal_RAM','vmUsed_RAM') AND PolledData.STATSDATATABLENAME IN ('STATSDATA%') ORDER BY DISPLAYNAME";
		}
		try {
			ps = NmsUtil.relapi.getPreparedStatement(query);
			rs = util.getResultSet(ps);
			List monitorsData = new ArrayList();
			Map groupMap = new HashMap();
			Component perfDataComponent = new Component();
			Component availibilityComponent = new Component();
			availibilityComponent.id=1001;
			perfDataComponent.id=1000;
			while (rs.next()) {
				Map componentData = new HashMap();
				Map monitorNamevsPolicyName = new HashMap();
				String policyName = rs.getString(1);
				// Policies listed in that constant set are left out of the column list.
				if (MerakiConstants.MERAKI_MONITORS_PD.contains(policyName)) {
					continue;
				}
				// The label is the translated graph display name, " - ", then the translated
				// y-axis text, so monitors with the same name but different units stay
				// distinguishable.
				String displayName =  NmsUtil.GetString(rs.getString(2)) + " - " + NmsUtil.GetString(rs.getString(4));
				String protocol = rs.getString(3);
				// Every protocol in the storage set collapses into one "Storage Monitoring" group.
				if (AdvReportsConstants.storageMonitoringProtocols.contains(protocol)) {
					protocol = "Storage Monitoring";
				}
				
				if (moduleDataForEdit != null) {
					addIntoComponentForEdit(perfDataComponent, displayName, policyName);
				}
				componentData.put("isPerformanceData", true);
				componentData.put("componentType", protocol);
				componentData.put("componentId", protocol);
				// groupMap makes sure each protocol group header is added to groupedData only
				// once, on the first monitor seen for it.
				if (!groupMap.containsKey(protocol)) {
					addIntoGroupedData("2", NmsUtil.GetString("webclient.map.perfmonitor.subheading"), componentData,
							groupedData);
					groupMap.put(protocol, "added");
				}
				monitorNamevsPolicyName.put("displayName", NmsUtil.GetString(displayName));
				monitorNamevsPolicyName.put("value", policyName);
				monitorNamevsPolicyName.put("columnId", policyName);
				monitorNamevsPolicyName.put("tableId", 1000);
				monitorNamevsPolicyName.put("parentId", protocol);
				if (selectedCols.contains(policyName)) {
					monitorNamevsPolicyName.put("isSelected", true);
				} else {
					monitorNamevsPolicyName.put("isSelected", false);
				}
				monitorNamevsPolicyName.put("isGroupBy", false);
				monitorNamevsPolicyName.put("isSortBy", true);
				// Rows arrive ordered by DISPLAYNAME from the query, so later monitors are
				// appended in that order; the list is sorted only when created with its first
				// entry.
				if (idVsData.containsKey(protocol)) {
					((List) idVsData.get(protocol))
							.add(monitorNamevsPolicyName);
				} else {
					List components = new ArrayList();
					components.add(monitorNamevsPolicyName);
					idVsData.put(protocol, sortListOfMap(components, "displayName"));
				}
				
				InventoryProperties invenProps = new InventoryProperties();
				invenProps.columnID = policyName;
				invenProps.columnName = policyName;
				invenProps.columnType = "NUMERIC";
				invenProps.displayName = NmsUtil.GetString(displayName);
				invenProps.isDefaultFilter = false;
				invenProps.isEmptyFilter = true;
				invenProps.valueTypeNeeded = true;
				// Monitor filters use the policy name as both column name and id, are numeric, may
				// be empty and ask for a value type.
				filtersData.add(getFiltersMap(1000,"PerformanceMonitors",invenProps.columnName,invenProps.displayName,invenProps));
				
			}
			
			// Availability states, then Packet_Loss and ResponseTime, form the "Availability
			// Monitors" column list of component 1001.
			for (String monitorName : allAvailabilityMonitorsNamevsDisplayName.keySet()) {
				if (selectedCols.contains(monitorName)) {
					addColumnsDataMapToList(monitorsData, allAvailabilityMonitorsNamevsDisplayName.get(monitorName), monitorName,
							1001, "Availability Monitors", true,monitorName,false,true);
				} else {
					addColumnsDataMapToList(monitorsData, allAvailabilityMonitorsNamevsDisplayName.get(monitorName), monitorName,
							1001, "Availability Monitors", false,monitorName,false,true);
				}
			}
			
			boolean isSelected = false;
			if (selectedCols.contains("Packet_Loss")) {
				isSelected = true;
			}
			addColumnsDataMapToList(monitorsData, NmsUtil.GetString("PacketLoss")+ " - " + NmsUtil.GetString("Percentage"), "Packet_Loss",
					1001, "Availability Monitors",
					isSelected,"Packet_Loss",false,true);
			isSelected = false;
			
			if (selectedCols.contains("ResponseTime")) {
				isSelected = true;
			}
			addColumnsDataMapToList(monitorsData, NmsUtil.GetString("ResponseTime") + " - "+
					NmsUtil.GetString("MilliSeconds"), "ResponseTime", 1001,
					"Availability Monitors", isSelected,"ResponseTime",false,true);
			
			
			
			isSelected = false;
			
			// One InventoryProperties is reused for two filters; this works because getFiltersMap
			// copies the fields into a fresh map when called, so changing them afterwards leaves
			// the first entry unchanged.
			InventoryProperties invenProps = new InventoryProperties();
			invenProps.columnID = "Packet_Loss";
			invenProps.columnName = "Packet_Loss";
			invenProps.columnType = "NUMERIC";
			invenProps.displayName = NmsUtil.GetString("PacketLoss")+ " - " + NmsUtil.GetString("Percentage");
			invenProps.isDefaultFilter = false;
			invenProps.isEmptyFilter = true;
			invenProps.valueTypeNeeded = false;
			// Packet_Loss and ResponseTime filters are registered under component 1000, which is
			// why getFilterQuery maps these two names to packet_loss and response_time for that
			// component.
			filtersData.add(getFiltersMap(1000,"PerformanceMonitors",invenProps.columnName,invenProps.displayName,invenProps));
			
			invenProps.columnID = "ResponseTime";
			invenProps.columnName = "ResponseTime";
			invenProps.displayName = NmsUtil.GetString("ResponseTime") + " - "+NmsUtil.GetString("MilliSeconds");
			filtersData.add(getFiltersMap(1000,"PerformanceMonitors",invenProps.columnName,invenProps.displayName,invenProps));
			
			idVsData.put("Availability Monitors", sortListOfMap(monitorsData, "displayName"));
			Map commonInformation = new HashMap();
			commonInformation.put("componentType", NmsUtil.GetString("Availability Monitors"));
			commonInformation.put("componentId", "Availability Monitors");
			addIntoGroupedData("1", NmsUtil.GetString("General"), commonInformation, groupedData);
			if(moduleDataForEdit != null){
				for(String monitorName : allAvailabilityMonitorsNamevsDisplayName.keySet()){
					addIntoComponentForEdit(availibilityComponent,NmsUtil.GetString(allAvailabilityMonitorsNamevsDisplayName.get(monitorName)), monitorName);
				}
				addIntoComponentForEdit(availibilityComponent, NmsUtil.GetString("PacketLoss")+ " - " 
						+ NmsUtil.GetString("Percentage"), "Packet_Loss");
				addIntoComponentForEdit(availibilityComponent,NmsUtil.GetString("ResponseTime") + " - "+ NmsUtil.GetString("MilliSeconds"), "ResponseTime");
				if (!NmsUtil.isOPMCentral_OR_OPMPlusCentral && !NmsUtil.isMSPCentral) {
					addIntoComponentForEdit(availibilityComponent, "opm.advreports.downTimeHistory", "DownTimeHistory");
				}
				moduleDataForEdit.componentData.put(1000, perfDataComponent);
				moduleDataForEdit.componentData.put(1001, availibilityComponent);
			}
		} catch (Exception e) {
			OpManagerLogger
					.printLog(2, "Exception occured while fetching associated monitors list for devices, Error Message :  " + e.getMessage());
			e.printStackTrace();
		} finally {
			// Result set and statement are closed separately so a failure closing one still lets
			// the other close.
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * groupedData maps a group index to {groupHeader, groups}; the header is fixed by the first
	 * call for a key, and later calls only append, skipping component ids already in
	 * allComponentIds.
	 */
	private void addIntoGroupedData(String key, String groupHeader,Map componentData,
			Map groupedData) {
		if (groupedData.containsKey(key)) {
			if (allComponentIds.contains(componentData.get("componentId").toString())) {
				return;
			}
			((List) ((Map) groupedData.get(key)).get("groups")).add(componentData);
			allComponentIds.add(componentData.get("componentId").toString());
		} else {
			Map groupData = new HashMap();
			groupData.put("groupHeader", groupHeader);
			List groups = new ArrayList();
			groups.add(componentData);
			groupData.put("groups", groups);
			groupedData.put(key, groupData);
			allComponentIds.add(componentData.get("componentId").toString());
		}
	}
	

	/**
	 * Appends one column map in the shape the designer UI reads; the display name is translated
	 * here, so callers pass i18n keys or plain text.
	 */
	private void addColumnsDataMapToList(List list,String key,String value,Integer id, String parentId,Boolean isSelected,String columnId,boolean isGroupBy,boolean isSortBy){
		Map map = new HashMap();
		map.put("displayName", NmsUtil.GetString(key));
		map.put("value", value);
		map.put("tableId",id);
		map.put("parentId", parentId);
		map.put("isSelected", isSelected);
		map.put("columnId", columnId);
		map.put("isGroupBy", isGroupBy);
		map.put("isSortBy", isSortBy);
		list.add(map);
	}

	
	/**
	 * Places a component in the group named by module.parentComponentSequence for its parent, or
	 * in group "1"/"General" when the parent is not listed; base components with no columns are
	 * left out.
	 */
	private void addColsToSelectBasedOnParentComp(Component componentObject, Map groupedData, Module module) {
		
		if (componentObject.isBaseComponent && (componentObject.inventoryData==null || componentObject.inventoryData.isEmpty())) {
			return;
		}
		Map componentData = new HashMap();
		componentData.put("componentType", NmsUtil.GetString(componentObject.componentTypeTranslationKey));
		componentData.put("componentId", componentObject.componentType);
		String parentComponentName = componentObject.parentComponentName;
		String index = "1", parentComponentKey = "General";
		if (module.parentComponentSequence.containsKey(parentComponentName)) {
			index = module.parentComponentSequence.get(parentComponentName).toString();
			parentComponentKey = module.parentComponentSequenceKey.get(parentComponentName).toString();
		}
		addIntoGroupedData(index, NmsUtil.GetString(parentComponentKey), componentData, groupedData);
		
	}

    /**
     * Copies a saved report definition into a new builder and delegates. moduleId, selectedColumns
     * and headerSequence must be present, since toString on a missing entry throws; the other keys
     * are optional.
     */
    public Map generateReport(CustomReportParams cusParams, String userName,AdvancedReportExportHelper helper) throws Exception {
        AdvancedReportBuilder builder = new AdvancedReportBuilder();
        if(helper != null && helper.isOnDemandRequest) {
            builder.isOnDemandRequest = true;
            builder.onDemandRequestId = helper.onDemandRequestId;
        }
        if(cusParams.advancedReportsData.get("groupBy")!=null) {
            builder.groupBy = cusParams.advancedReportsData.get("groupBy").toString();
        }
        if(cusParams.advancedReportsData.get("sortBy")!=null){
            builder.sortBy=cusParams.advancedReportsData.get("sortBy").toString();
        }
        if(cusParams.advancedReportsData.get("valueTypes")!=null){
            // Narrows builder.valueTypes to the comma-separated names: "Avg,Max" keeps only Avg
            // and Max of whatever the builder held by default.
            builder.valueTypes.retainAll(Arrays.asList(cusParams.advancedReportsData.get("valueTypes").toString().split(",")));
        }
        if(cusParams.advancedReportsData.get("viewRecords")!=null){
            builder.viewRecords=Integer.parseInt(cusParams.advancedReportsData.get("viewRecords").toString());
        }
        if(cusParams.advancedReportsData.get("criteria")!=null){
            builder.criteria=cusParams.advancedReportsData.get("criteria").toString();
        }
        builder.repName=cusParams.reportName;
        builder.repID=cusParams.reportID;
        builder.moduleId = cusParams.advancedReportsData.get("moduleId").toString();
        builder.setSelectedColumnsData(cusParams.advancedReportsData.get("selectedColumns").toString());
        builder.userName = userName;
        builder.headerSequence=cusParams.advancedReportsData.get("headerSequence").toString();
        builder.userId = cusParams.userId;
        builder.isDefaultAdvancedReport=cusParams.isDefaultAdvancedReport;
        builder.isWidget=cusParams.isWidget;
        return generateReport(builder,helper);
    }

    /**
     * Returns an {"error": ...} map when the monitor limit is exceeded or validation fails, null
     * when an export helper received the output, and otherwise a map with rows, headers and
     * results or, in count mode, "records" and "total". Query errors are logged and stored on the
     * helper rather than thrown.
     */
    public Map generateReport(AdvancedReportBuilder builder,AdvancedReportExportHelper helper) throws Exception {
        Map reportData = new HashMap();

        if(builder.criteria != null && !builder.criteria.trim().isEmpty()) {
            filters = new JSONObject(builder.criteria);
        }
        // Performance processing runs when monitor components are selected and filters exist, for
        // module 5, or when availability filters (1001) are present.
        if(((builder.selectedColumnData.has("1000") || builder.selectedColumnData.has("1001") || builder.selectedColumnData.has("1002") ) && filters != null) || builder.moduleId.equals("5") || (filters !=null && filters.getJSONObject("filters").has("1001")))
        {
            builder.processPerformanceData(filters);
            int maxPerfMonitors = 5;
            String maxPerfCount = NmsUtil.getParameter("ADV_PERF_COUNT");
            if( maxPerfCount != null){
                try {
                    maxPerfMonitors = Integer.parseInt(maxPerfCount);
                    if( maxPerfMonitors > 10 ){
                        maxPerfMonitors = 10;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            // Monitors and performance groups are counted separately against the limit; module 5
            // is exempt.
            if(!builder.moduleId.equals("5") && ( builder.perfMonitorsList.size() > maxPerfMonitors || builder.perfGroupList.size() > maxPerfMonitors)){
                OpManagerLogger.printLog(1,"Monitors Count should not excced the limit : "+maxPerfMonitors);
                Map toRet = new HashMap();
                toRet.put("error",  "Monitors Count should not excced 5");
                return toRet;
            }
        }
        // Export runs first collect period, time window and business-hour header lines; XLS adds a
        // generation time, PDF resets its serial number and records the value-type count.
        if(helper != null) {
            Map hdrMap = new LinkedHashMap();
            getTimePeriodHeaderMap(builder,hdrMap);
            if("XLS".equals(helper.viewAs)) {
                hdrMap.put(NmsUtil.GetString("Generated At"), ReportUtil.getInstance().formatDefaultTime(new Date()));
                helper.constructFilterHeader(hdrMap);
            } else if("PDF".equals(helper.viewAs)) {
                helper.serialNumber=1;
                helper.addFilterHeader(hdrMap);
                helper.valueTypesCount=builder.valueTypes.size();
            }
        }
        // A fresh helper per run, because generateInventoryQuery and the performance joins write
        // their criteria into it.
        arqh = new AdvancedReportQueryHelper();
        arqh.params=builder.params;

        generateInventoryQuery(filters,builder);
        // In count mode the select list is replaced by a count of the base column, so rows are not
        // fetched.
        builder.inventoryDataQuery=getCountForQueryForPagination(builder.inventoryDataQuery);

        if(!getOnlyModelData){
            arqh.inventoryQueryCriteria = builder.inventoryDataQuery.toString();
            // Keeps only the FROM part onward and selects ManagedObject.MOID, with any ORDER BY
            // cut off, giving a plain id subquery that the performance queries join against.
            arqh.inventoryQueryCriteria = arqh.inventoryQueryCriteria.replace(arqh.inventoryQueryCriteria.substring(0,arqh.inventoryQueryCriteria.indexOf("FROM")),"SELECT ManagedObject.MOID ");
            if(arqh.inventoryQueryCriteria.contains("ORDER BY")) {
                arqh.inventoryQueryCriteria = arqh.inventoryQueryCriteria.substring(0,arqh.inventoryQueryCriteria.indexOf("ORDER BY"));
            }
            // Header aliases are taken from the select list before the query is wrapped, so they
            // match the outer select built below.
            arqh.getHeaderFromQuery(builder.headerList, "inventoryQuery", builder.inventoryDataQuery.toString(), "SELECT");
            //get order by keys
            builder.inventoryDataQuery=new StringBuffer(arqh.getOrderByFromQuery(builder.orderByList, builder.inventoryDataQuery.toString()));
            // Has an effect only on SQL Server versions below 2012, where it adds the row-number
            // column used for paging.
            addMSSQLowerVersionCriteria(builder);
            //prepare join query
            builder.inventoryDataQuery=new StringBuffer("(" + builder.inventoryDataQuery);
            // The inventory query becomes a derived table named inventoryQuery so module-specific
            // performance subqueries can be joined to it.
            builder.inventoryDataQuery.append(" ) as inventoryQuery ");
            //performance part joinquery preparation
            if(!"5".equals(builder.moduleId) && builder.isPerfNeeded){
                // Modules 2, 3 and 4 append their own performance joins; module 1 already added
                // its columns inside generateInventoryQuery.
                switch (builder.moduleId) {
                    case "2":  //Interface View
                        builder.params.isIntf=true;
                        arqh.getInterfaceModuleQuery(builder);
                        break;
                    case "3":
                        arqh.getServiceAndUrlMonitorQuery(builder,"2");
                        break;
                    case "4":
                        arqh.getServiceAndUrlMonitorQuery(builder,"1");
                        break;
                    default:
                        break;
                }
            }
            //construct final query
            String headerStr="";
            // headerList must not be empty: the trailing ", " is cut with substring(length-2),
            // which throws for an empty string.
            for (String key : builder.headerList) {
                headerStr+=key+", ";
            }
            // Without a performance join the text still ends with the alias and can follow FROM as
            // is; with joins, the whole join expression is wrapped in parentheses first.
            if(builder.inventoryDataQuery.toString().trim().endsWith("as inventoryQuery")) {
                builder.inventoryDataQuery = new StringBuffer("SELECT "+headerStr.substring(0, headerStr.length()-2)+" FROM "+builder.inventoryDataQuery);
            } else {
                builder.inventoryDataQuery = new StringBuffer("SELECT "+headerStr.substring(0, headerStr.length()-2)+" FROM ("+builder.inventoryDataQuery+")");
            }

        }
        // Resolves the row-number placeholder and appends the final ORDER BY before the query is
        // validated.
        addOrderByCriteria(builder,helper);
        OpManagerLogger.printLog(1, "Advanced Report Inventory Query before SQL injection check is \n" + builder.inventoryDataQuery);
        try {
            // The lower-cased text must start with "select ", pass isValidQuery and, with one
            // trailing semicolon removed, be judged read-only; any failure or exception returns an
            // error map and nothing runs.
            String qry = builder.inventoryDataQuery.toString().trim().toLowerCase();
            if(!(qry.startsWith("select ") && APIDBUtil.getInstance().isValidQuery(qry) && FilterReadOnlyQueries.isReadOnly(qry.endsWith(";") ? qry.substring(0,qry.length()-1) : qry))) {
                OpManagerLogger.printLog(1,"query has sql injection");
                Map errorMap = new HashMap();
                errorMap.put("error","SQL Injection exists in this query");
                return errorMap;
            }
        } catch (Exception e) {
            OpManagerLogger.printErr(1, "Exception occured while validation Advanced Reports Query for SQL Injection, Message : "+e.getMessage(),e);
            Map errorMap = new HashMap();
            errorMap.put("error","SQL Injection exists in this query");
            return errorMap;
        }

        // Paging is appended only after validation, so the checked text lacks LIMIT, OFFSET or the
        // rowNum window.
        builder.inventoryDataQuery = addLimitToInventoryQuery(builder);
        int index = 0;
        int currIndex = 0;
        Map headerKeyVsTypeMap = new HashMap();
        // Fills the headers field and computes the group header and device-name index; it must run
        // before the XLS header is written just below.
        Map headerMap = initHeader(builder.moduleId, builder.headerSequence, builder.valueTypes, builder.userId);
        String finalQuery = builder.inventoryDataQuery.toString();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection conn = null;
        if(helper != null && "XLS".equals(helper.viewAs) && index ==0 ) {
           int  valueTypesCount = builder.valueTypes.size();
                helper.setHeader(headers,groupByCount,valueTypesCount);
        }

	  finalQuery = builder.setSubQueryMoid(finalQuery);
        try{
            // PostgreSQL uses a pooled read-only connection that must go back through
            // closeROConnection; other databases use a normal connection closed directly, as the
            // finally block does.
            if(PureServerUtils.getDatabaseName().equalsIgnoreCase("POSTGRESQL")){
                conn = ConnectionPool.getInstance().createROConnection();
            }else {
                conn = RelationalAPI.getInstance().getConnection();
            }
            Map groupDetails = new HashMap();
            if (helper != null){
                if(PureServerUtils.getDatabaseName().equalsIgnoreCase("POSTGRESQL")){
                    // The PostgreSQL JDBC driver streams rows by fetch size only with autocommit
                    // off, so exports can read large results without loading them all at once.
                    conn.setAutoCommit(false);
                }
                ps = conn.prepareStatement(finalQuery, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                ps.setFetchSize(ReportLazyLoading.fetchsize);
                ps.setMaxRows(ReportLazyLoading.maxFetchRows);
            } else {
                ps = conn.prepareStatement(finalQuery, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                // Preview caps rows at 1000 or at viewRecords when that is smaller, e.g.
                // viewRecords 200 gives 200, and 5000 stays 1000.
                if(isPreviewReport()){
                    int limit=1000;
                    if (builder.viewRecords!=-1 && builder.viewRecords<limit) {
                        limit = builder.viewRecords;
                    }
                    ps.setMaxRows(limit);
                }
            }
            // Binds builder.stmtValues to the ? placeholders in order, so the order values were
            // collected in must match the order the placeholders appear in the text.
            setPSValues(ps, builder);
            OpManagerLogger.printLog(4,"Advanced final query :::  "+finalQuery);
            OpManagerLogger.printLog(4,"Advanced report query :::  "+ps.toString());
            long stime = System.currentTimeMillis();
            rs = ps.executeQuery();
            long eTime = System.currentTimeMillis();
            OpManagerLogger.printLog(1,"Time taken for Adv Rep Query Exe " + (eTime-stime));

            while(rs.next()) {
                if(getOnlyModelData){
                    // Only the first row is read; pages assume 50 rows each: 120 records give
                    // 120/50+1 = 3 pages, 100 records give exactly 2.
                    int records = rs.getInt(1);
                    reportData.put("records", records);
                    reportData.put("total", (records % 50 == 0) ? (records / 50) : ((records / 50) + 1));
                    break;
                } else {
                    // PDF output is flushed every tempPDFMaxRowCount rows: group spans are
                    // attached, the batch is written, then the row list, group state and currIndex
                    // reset, so startingIndex values always refer to positions in the current
                    // batch.
                    if(helper != null && "PDF".equals(helper.viewAs) && index > 0 && index%ReportLazyLoading.tempPDFMaxRowCount==0 ) {
                        for(Object key : groupDetails.keySet()) {
                            Map dataMap = (Map)groupDetails.get(key);
                            Map subGroupMap = (Map)dataMap.get("subGroup");
                            addGroupByDataIntoInventoryList(builder.inventoryList,dataMap);
                            for(Object subGroup : subGroupMap.keySet()) {
                                addGroupByDataIntoInventoryList(builder.inventoryList,(Map)subGroupMap.get(subGroup));
                            }
                        }
                        reportData.put("headers", headers);
                        reportData.put("groupByCount", groupByCount);
                        reportData.put("groupHeader", headerMap.get("groupHeader"));
                        reportData.put("totalColumns", headerMap.get("totalColumns"));
                        int deviceNameIndex=(Integer) headerMap.getOrDefault("deviceNameIndex", -1);
                        if(deviceNameIndex!=-1){
                            reportData.put("deviceNameIndex", deviceNameIndex);
                            reportData.put("moduleId", builder.moduleId);
                        }
                        reportData.put("result", builder.inventoryList);
                        helper.writeRow(reportData);
                        builder.inventoryList= new ArrayList();
                        groupDetails=new HashMap();
                        currIndex=0;
                    }
                    Map inventoryProperties = new LinkedHashMap();
                    // Defaults the device-name column to NAME unless the module names another one;
                    // IPAM submodules have no such column and skip it.
                    String moNameColumn = "NAME";
                    if(module.moNameColumn != null && !module.moNameColumn.trim().isEmpty()) {
                        moNameColumn = module.moNameColumn;
                    }

                    String moduleId = module.id.toString();
                    if(! AdvReportsConstants.IPAM_SUBMODULES.contains(moduleId)) {
                        String deviceName = rs.getString(moNameColumn);
                        inventoryProperties.put("moName", deviceName);
                    }

                    int groupCount=groupByCount;
                    if(groupByCount!=0) {
                        // Rows come ordered by the group-by columns, so equal values are
                        // contiguous; each occurrence raises the group's rowspan and the first
                        // fixes startingIndex, with null values grouped under "-". For values A,
                        // A, B, group A gets start 0 and span 2, and B gets start 2 and span 1.
                        Object firstColumnValue=rs.getObject(groupByDisplayNames.get(0).toString())==null?"-":rs.getObject(groupByDisplayNames.get(0).toString());
                        if(groupDetails.containsKey(firstColumnValue)) {
                            Map dataMap=(Map)groupDetails.get(firstColumnValue);
                            Integer rowspan=(Integer)dataMap.get("rowspan");
                            rowspan+=1;
                            dataMap.put("rowspan",rowspan);
                        }else{
                            Map dataMap=new HashMap();
                            dataMap.put("columnAlais",NmsUtil.GetString(groupByDisplayNames.get(0).toString()));
                            dataMap.put("startingIndex",currIndex);
                            dataMap.put("rowspan",1);
                            dataMap.put("subGroup",new HashMap());
                            groupDetails.put(firstColumnValue,dataMap);
                        }
                        // A second group-by column nests its counts inside the parent group's
                        // subGroup map, following the same rules.
                        if(groupCount==2) {
                            Object secondColumnValue=rs.getObject(groupByDisplayNames.get(1).toString())==null?"-":rs.getObject(groupByDisplayNames.get(1).toString());
                            Map mapDetails=(Map)groupDetails.get(firstColumnValue);
                            if(((Map)mapDetails.get("subGroup")).containsKey(secondColumnValue)) {
                                Map dataMap=(Map)((Map)mapDetails.get("subGroup")).get(secondColumnValue);
                                Integer rowspan=(Integer)dataMap.get("rowspan");
                                rowspan+=1;
                                dataMap.put("rowspan",rowspan);
                            }else{
                                Map dataMap=new HashMap();
                                dataMap.put("columnAlais",NmsUtil.GetString(groupByDisplayNames.get(1).toString()));
                                dataMap.put("startingIndex",currIndex);
                                dataMap.put("rowspan",1);
                                ((Map)mapDetails.get("subGroup")).put(secondColumnValue,dataMap);
                            }
                        }
                    }
                    // Interface module rows get Java-computed totals from the per-direction
                    // traffic averages.
                    if("2".equals(builder.moduleId)) {

                        if(builder.perfMonitorsList.contains("Total Utilization")) {
                            String ifspeedIn = rs.getString("IFSPEEDIN");
                            ifspeedIn = ifspeedIn==null?"0":ifspeedIn;
                            String ifspeedOut = rs.getString("IFSPEEDOUT");
                            ifspeedOut = ifspeedOut==null?"0":ifspeedOut;
                            BigDecimal inspeed = new BigDecimal(ifspeedIn);
                            BigDecimal outspeed = new BigDecimal(ifspeedOut);
                            String rx_traffic_avg=rs.getString("Interface Rx Traffic_AVG");
                            String tx_traffic_avg=rs.getString("Interface Tx Traffic_AVG");
                            BigDecimal interface_rx_traffic = new BigDecimal(rx_traffic_avg==null?"0":rx_traffic_avg);
                            BigDecimal interface_tx_traffic = new BigDecimal(tx_traffic_avg==null?"0":tx_traffic_avg);

                            BigDecimal totalUtil=BigDecimal.ZERO;
                            // Each direction's utilisation is traffic times 100 divided by the
                            // interface speed, rounded half-even to two decimals, and a zero or
                            // missing speed yields 0; e.g. rx 5,000,000 at speed 100,000,000 gives
                            // 5.00, and the two directions are added.
                            BigDecimal p1 = interface_rx_traffic.multiply(BigDecimal.TEN).multiply(BigDecimal.TEN);
                            if(inspeed.compareTo(BigDecimal.ZERO)!=0) {
                                p1 = p1.divide(inspeed, 2, RoundingMode.HALF_EVEN);
                            } else{
                                p1 = BigDecimal.ZERO;
                            }

                            BigDecimal p2 = interface_tx_traffic.multiply(BigDecimal.TEN).multiply(BigDecimal.TEN);
                            if(outspeed.compareTo(BigDecimal.ZERO)!=0) {
                                p2 = p2.divide(outspeed, 2, RoundingMode.HALF_EVEN);
                            } else{
                                p2 = BigDecimal.ZERO;
                            }
                            totalUtil = p1.add(p2);
                            inventoryProperties.put(NmsUtil.GetString(interfaceMonitorsNamevsDisplayName.get("Total Utilization")), totalUtil);
                            // The header type code passed here is 3, the java.sql.Types value for
                            // DECIMAL.
                            addToHeaderKeyVsTypeMap(headerKeyVsTypeMap,NmsUtil.GetString(interfaceMonitorsNamevsDisplayName.get("Total Utilization")),3);
                        }

                        if(builder.perfMonitorsList.contains("Total Traffic")) {
                            int size=builder.valueTypes.size();
                            // The separator " $-$" is used when several value types are shown and
                            // " - " otherwise, matching the headers initHeader builds, so the row
                            // keys line up with them.
                            String prefix=(size>1)?" $-$":" - ";
                            // Missing values read as 0 through getDouble, so a direction with no
                            // data adds nothing to the sum.
                            double totalTraffic_avg = rs.getDouble("Interface Rx Traffic_AVG") + rs.getDouble("Interface Tx Traffic_AVG");
                            double totalTraffic_min = rs.getDouble("Interface Rx Traffic_MIN") + rs.getDouble("Interface Tx Traffic_MIN");
                            double totalTraffic_max = rs.getDouble("Interface Rx Traffic_MAX") + rs.getDouble("Interface Tx Traffic_MAX");

                            inventoryProperties.put(NmsUtil.GetString(interfaceMonitorsNamevsDisplayName.get("Total Traffic"))+prefix+"Avg",CustomReportUtil.getInstance().getFormattedIfSpeed(totalTraffic_avg,false,false));
                            inventoryProperties.put(NmsUtil.GetString(interfaceMonitorsNamevsDisplayName.get("Total Traffic"))+prefix+"Min",CustomReportUtil.getInstance().getFormattedIfSpeed(totalTraffic_min,false,false));
                            inventoryProperties.put(NmsUtil.GetString(interfaceMonitorsNamevsDisplayName.get("Total Traffic"))+prefix+"Max",CustomReportUtil.getInstance().getFormattedIfSpeed(totalTraffic_max,false,false));

                            addToHeaderKeyVsTypeMap(headerKeyVsTypeMap,NmsUtil.GetString(interfaceMonitorsNamevsDisplayName.get("Total Traffic"))+prefix+"Avg",1111);
                            addToHeaderKeyVsTypeMap(headerKeyVsTypeMap,NmsUtil.GetString(interfaceMonitorsNamevsDisplayName.get("Total Traffic"))+prefix+"Min",1111);
                            addToHeaderKeyVsTypeMap(headerKeyVsTypeMap,NmsUtil.GetString(interfaceMonitorsNamevsDisplayName.get("Total Traffic"))+prefix+"Max",1111);
                        }

                        // Traffic columns fetched only to compute totals lose their monitor
                        // mapping, so they are no longer formatted as monitor values below.
                        if(!builder.perfMonitorsList.contains("Interface Rx Traffic")){
                            builder.monitorColumnHeaders.remove("Interface Rx Traffic_AVG");
                            builder.monitorColumnHeaders.remove("Interface Rx Traffic_MIN");
                            builder.monitorColumnHeaders.remove("Interface Rx Traffic_MAX");
                        }
                        if(!builder.perfMonitorsList.contains("Interface Tx Traffic")){
                            builder.monitorColumnHeaders.remove("Interface Tx Traffic_AVG");
                            builder.monitorColumnHeaders.remove("Interface Tx Traffic_MIN");
                            builder.monitorColumnHeaders.remove("Interface Tx Traffic_MAX");
                        }
                    }

                    // businessHourTime is static shared state, so setting it, formatting the row
                    // with it and resetting it to 0 happen under one lock shared with other
                    // availability reports.
                    synchronized (AvailabilityReports.BUSINESS_HOUR_LOCK) {
                    String businessRuleID=null;
                    if(builder.params.businessRuleID != null ){
                        businessRuleID=builder.params.businessRuleID;
                        AvailabilityStatistics.businessHourTime=new AvailabilityReports().checkBusinessHourtime(ReportUtil.businessHour.get(businessRuleID));
                    }
                    ResultSetMetaData rsMetaData = rs.getMetaData();
                    int count = rsMetaData.getColumnCount();
                    for(int i=1;i<=count;i++){
                        Object columnValue = rs.getObject(i);
                        String columnName = rsMetaData.getColumnName(i);
                        int columnType = rsMetaData.getColumnType(i);
                        // Database-specific types reported as OTHER are handled as text.
                        if(columnType == Types.OTHER){
                            columnType = Types.VARCHAR;
                        }

                        String key = "";
                        // Monitor columns take their header key from monitorColumnHeaders; a
                        // missing value shows as "-".
                        if(builder.monitorColumnHeaders.containsKey(columnName)) {
                            key = builder.monitorColumnHeaders.get(columnName);
                            key = NmsUtil.GetString(key);
                            if(columnValue == null) {
                                columnValue = "-";
                            }else{
                                // Columns named after availability states hold durations: the
                                // value is multiplied by 1000 before formatting, e.g. 3600 becomes
                                // 3600000, and negative decimal values are clamped to 0 first.
                                if(allAvailabilityMonitorsNamevsDisplayName.containsKey(columnName.toUpperCase())){
                                    if(columnType == Types.BIGINT){
                                        columnValue=AvailabilityStatistics.getInstance().getCorrectFormat(((Long)columnValue)*1000);
                                    }else if(columnType == Types.NUMERIC || columnType == Types.DECIMAL) {
                                        if(columnValue instanceof java.math.BigDecimal) {
                                            long value=-1L;
                                            value=((java.math.BigDecimal)columnValue).longValue();
                                            value = (value<0)?0:value;
                                            columnValue=AvailabilityStatistics.getInstance().getCorrectFormat(value*1000);
                                        } else {
                                            columnValue=AvailabilityStatistics.getInstance().getCorrectFormat(((Long)columnValue)*1000);
                                        }
                                    }
                                } else if(columnType == Types.TIMESTAMP) {
                                    columnValue = ReportUtil.getInstance().formatDefaultTime((Date)columnValue);
                                } else {
                                    // value keeps -1.0 when the type matches none of these cases,
                                    // and then the raw column value is kept; a negative
                                    // Availability value is shown as 0.
                                    double value = -1.0;
                                    if((columnType == Types.NUMERIC || columnType == Types.DECIMAL) && columnValue instanceof java.math.BigDecimal) {
                                        value=((java.math.BigDecimal)columnValue).doubleValue();
                                        if(columnName.equalsIgnoreCase("Availability") && value < 0.0 ) {
                                            value = 0.0;
                                        }
                                    }else if(columnType == Types.DOUBLE || columnType == Types.FLOAT){
                                        value=(Double)columnValue;
                                    }else if(columnType == Types.BIGINT){
                                        value=((Long)columnValue).doubleValue();
                                    }else if((columnType == Types.TINYINT || columnType == Types.SMALLINT || columnType == Types.INTEGER) && columnValue instanceof Integer){
                                        value=((Integer)columnValue).doubleValue();
                                    }
                                    // Traffic columns, and discard columns when a traffic unit is
                                    // configured, are formatted as speeds and typed 1111
                                    // (Types.OTHER); because addToHeaderKeyVsTypeMap keeps the
                                    // first type recorded for a key, the later call with the
                                    // column's SQL type leaves it unchanged.
                                    if(columnName.contains("Interface Rx Traffic") || columnName.contains("Interface Tx Traffic") || (CustomReportUtil.interfaceReportsTrafficUnit!=null && (columnName.contains("Interface Rx Discards") || columnName.contains("Interface Tx Discards")))) {
                                        columnValue = CustomReportUtil.getInstance().getFormattedIfSpeed(value,false,false);
                                        addToHeaderKeyVsTypeMap(headerKeyVsTypeMap,key,1111);
                                    } else {
                                        columnValue = (value != -1.0)?ReportUtil.getGraphDecimalFormat(value):columnValue;
                                    }
                                }
                            }
                            addToHeaderKeyVsTypeMap(headerKeyVsTypeMap,key,columnType);
                        } else {
                            // Plain inventory columns use the builder's override name for their
                            // column id or the translated alias.
                            key = getDisplayableColumnName(builder,columnName);
                            // When an earlier column already filled this key, a null from a later
                            // duplicate is skipped so it cannot overwrite the value.
                            if(inventoryProperties.containsKey(key)) {
                                if(columnValue == null) {
                                    continue;
                                }
                            }else if(columnValue == null || columnValue.toString().trim().isEmpty()) {
                                columnValue = "-";
                            } else {
                                // Numeric strings such as "12.5" are reformatted with the graph
                                // decimal format; a parse failure leaves the string unchanged.
                                if(columnValue instanceof String && columnValue.toString().matches("-?\\d+(\\.\\d+)?")) {
                                    try{
                                        columnValue = ReportUtil.getGraphDecimalFormat(Double.parseDouble((String)columnValue));
                                    }catch(Exception e) {}
                                }else {
                                    columnValue = getDisplayableColumnValue(builder,rsMetaData.getColumnName(i),columnValue,rs);
                                }
                            }
                            addToHeaderKeyVsTypeMap(headerKeyVsTypeMap,columnName,columnType);
                        }
                        // Columns with customized fetch entries also produce derived values, each
                        // computed by the named custom function from the raw column value.
                        if(builder.customizedFetchColumn.containsKey(getColumnId(columnName))) {
                            for (Map<String, String> m : builder.customizedFetchColumn.get(getColumnId(columnName))) {
                                for(final Map.Entry<String, String> e : m.entrySet()) {
                                    inventoryProperties.put(e.getKey(), AdvancedReportsCustomFunctions.customFunctions(e.getValue(), rs.getObject(i), null));
                                }
                            }
                        }

                        inventoryProperties.put(key, columnValue);
                    }

                    if(businessRuleID!=null) {
                        AvailabilityStatistics.businessHourTime=0;
                    }
                    }
                    index++;
                    currIndex++;
                    // Every row is kept in inventoryList even while XLS rows are streamed, because
                    // the group spans added after the loop patch entries of that list.
                    builder.inventoryList.add(inventoryProperties);
                    if(helper != null && "XLS".equals(helper.viewAs))
                        helper.writeRow(inventoryProperties);
                }
            }
            //flush remaining data
            for(Object key : groupDetails.keySet()) {
                Map dataMap =(Map)groupDetails.get(key);
                Map subGroupMap = (Map)dataMap.get("subGroup");
                addGroupByDataIntoInventoryList(builder.inventoryList,dataMap);
                for(Object subGroup : subGroupMap.keySet()) {
                    addGroupByDataIntoInventoryList(builder.inventoryList,(Map)subGroupMap.get(subGroup));
                }
            }
            if(helper != null && "XLS".equals(helper.viewAs)) {
               // An empty result still produces an XLS with a no-data row and the disclaimer.
               if(index ==0 ) {//if no data found, insert no data row
                     helper.addNoDataInXls();
                }
                helper.addDisclaimerInXls();
            }
        }catch(Exception e){
            // The error is recorded on the helper and execution continues to cleanup, so callers
            // get whatever rows were read before the failure.
            OpManagerLogger.printErr(1, "Exception occured while executing query , Message : "+e.getMessage(),e);
            if(helper != null) {
                helper.exceptionInReportGeneration=e;
            }
        }finally{
                if (rs != null) {
                    try { rs.close(); } catch (Exception e) { OpManagerLogger.printErr(1, "Exception occured while closing result set , Message : "+e.getMessage(), e); }
                }
                if(ps != null){
                    ps.close();
                }
                if(conn != null){
                    // The commit ends the transaction opened for cursor streaming, and autocommit
                    // is restored before the connection goes back to the pool.
                    if(PureServerUtils.getDatabaseName().equalsIgnoreCase("POSTGRESQL")){
                        if(helper != null) {
                            conn.commit();
                            conn.setAutoCommit(true);
                        }
                        ConnectionPool.getInstance().closeROConnection(conn);
                    }else {
                        conn.close();
                    }
                }
        }

            // Removes the view created by generateSQLViewForSubQueryCriteria, using DROP
            // MATERIALIZED VIEW on PostgreSQL and DROP VIEW elsewhere, exactly as it was created.
            if(builder.inventoryCriteriaViewNeeded && builder.inventoryCriteriaViewName!=null) {
                long stime = System.currentTimeMillis();
                Connection connection = null;
                PreparedStatement statement = null;
                try {
                    String query = "DROP MATERIALIZED VIEW " + builder.inventoryCriteriaViewName;
                    if(!PureServerUtils.getDatabaseName().equalsIgnoreCase("POSTGRESQL")){
                        query = "DROP VIEW "+builder.inventoryCriteriaViewName;
                    }
                    connection=RelationalAPI.getInstance().getConnection();
                    statement = connection.prepareStatement(query);
                    statement.execute();
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    if(statement!=null){
                        statement.close();
                    }
                    if(connection!=null){
                        connection.close();
                    }
                }
                long eTime = System.currentTimeMillis();
                OpManagerLogger.printLog(1,"Time taken to drop view " + (eTime-stime));
            }
            try {
                // An audit entry is written only for full data runs of a saved report; default
                // reports store an i18n key as their name, so it is translated first.
                if(!getOnlyModelData && builder.repID!=null && builder.repName!=null) {
                    Map auditOperations=OpManagerServerUtil.auditOperations;
                    if(builder.isDefaultAdvancedReport) {
                        AuditUtil.getInstance().doAudit((Long)auditOperations.get("opm.audit.advreports.queryExecuted"),MessageFormat.format(NmsUtil.GetString("opm.audit.advreports.queryExecuted"),NmsUtil.GetString(builder.repName),builder.repID),3,null);
                    } else {
                        AuditUtil.getInstance().doAudit((Long)auditOperations.get("opm.audit.advreports.queryExecuted"),MessageFormat.format(NmsUtil.GetString("opm.audit.advreports.queryExecuted"),builder.repName,builder.repID),3,null);
                    }
                }
            } catch(Exception e){
                e.printStackTrace();
                if(helper != null) {
                    helper.exceptionInReportGeneration=e;
                }
            }
            // Paginated callers get the rows plus the per-header type codes the row loop
            // collected.
            if(paginationProps != null){
                reportData.put("rows", builder.inventoryList);
                if(headerKeyVsTypeMap != null) {
                    reportData.put("headerKeyVsTypeMap",headerKeyVsTypeMap);
                }
            }
            // Full, non-paginated results and widgets also receive headers, group headers, the
            // column count and, when found, the device-name index with the module id.
            if(paginationProps == null || builder.isWidget){
                reportData.put("headers", headers);
                reportData.put("groupByCount", groupByCount);
                reportData.put("groupHeader", headerMap.get("groupHeader"));
                reportData.put("totalColumns", headerMap.get("totalColumns"));
                int deviceNameIndex=(Integer) headerMap.getOrDefault("deviceNameIndex", -1);
                if(deviceNameIndex!=-1){
                    reportData.put("deviceNameIndex", deviceNameIndex);
                    reportData.put("moduleId", builder.moduleId);
                }
                if(! getOnlyModelData && !builder.isWidget) {
                    reportData.put("result", builder.inventoryList);
                }
                if(helper != null){
                  if("PDF".equals(helper.viewAs)){
                      reportData.put("disclaimer",true);
                      helper.writeRow(reportData);
                     }
                  // Export callers get null because their output was already written through the
                  // helper; PDF writes one last chunk flagged for the disclaimer.
                  return null;
                }
            }
        return reportData;
    }


    /**
     * Resolves the header key for a result column: the builder's override for its column id if
     * present, otherwise the translated alias.
     */
    private String getDisplayableColumnName(AdvancedReportBuilder builder, String columnName) {
        String columnId = getColumnId(columnName);
        if (builder.displayableColumnName.containsKey(columnId))
            return builder.displayableColumnName.get(columnId);
        return NmsUtil.GetString(columnName);
    }

    /**
     * Linear search over every column of every component of the current module, matching the
     * display name exactly; the first match wins, and null is returned when none matches, as for
     * monitor columns.
     */
    private String getColumnId(String columnName) {
        java.util.Iterator itr = module.componentData.values().iterator();
        while (itr.hasNext()) {
            Component component = (Component) itr.next();
            java.util.Iterator inventory = component.inventoryData.values().iterator();
            while (inventory.hasNext()) {
                InventoryProperties prop = (InventoryProperties) inventory.next();
                if (columnName.equals(prop.displayName)) {
                    return prop.columnID;
                }
            }
        }
        return null;
    }

    /**
     * Translates a raw value: columns listed in ignoreColumnFilterandFunction pass through,
     * custom-function columns go through AdvancedReportsCustomFunctions (with an override function
     * when configured), and columns with predefined values map the value to a translated label.
     */
    private Object getDisplayableColumnValue(AdvancedReportBuilder builder, String columnAlias, Object columnValue, ResultSet rs) {
        String columnId = getColumnId(columnAlias);
        if (builder.ignoreColumnFilterandFunction.contains(columnId)) return columnValue;
        if (customFunctions.containsKey(columnAlias)) {
            InventoryProperties inventoryProperties = customFunctions.get(columnAlias);
            if (inventoryProperties.isCustomFunction || builder.overrideCustomFunction.containsKey(columnId)) {
                String functionName = builder.overrideCustomFunction.containsKey(columnId) ? builder.overrideCustomFunction.get(columnId) : inventoryProperties.functionName;
                // Dependent columns are read from the current row by case-insensitive label and
                // passed to the function; if reading them fails, the raw value is returned.
                if (inventoryProperties.dependentColumns != null && !inventoryProperties.dependentColumns.equals("") && rs != null) {
                    try {
                        Map<String, Object> dependencyMap = new HashMap<>();
                        ResultSetMetaData resultSetMetaData = rs.getMetaData();
                        for (int i = 1; i <= resultSetMetaData.getColumnCount(); i++) {
                            for (String dependentColumn : inventoryProperties.dependentColumns.split(",")) {
                                if (dependentColumn.equalsIgnoreCase(resultSetMetaData.getColumnName(i))) {
                                    dependencyMap.put(dependentColumn, rs.getObject(i));
                                }
                            }
                        }
                        return AdvancedReportsCustomFunctions.customFunctions(functionName, columnValue, dependencyMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    return AdvancedReportsCustomFunctions.customFunctions(functionName, columnValue, null);
                }
            } else {
                if (inventoryProperties.filterValues.containsKey(columnValue.toString()))
                    return NmsUtil.GetString(inventoryProperties.filterValues.get(columnValue.toString()).toString());
            }
        }
        // Values with no custom function and no matching predefined value are returned unchanged.
        return columnValue;
    }

    /**
     * Attaches {alias: {rowspan: n}} under "groupingData" to the first row of a group, so a
     * renderer can merge that many cells; e.g. start 2 and span 3 marks the third row of the
     * batch.
     */
    private void addGroupByDataIntoInventoryList(List inventoryList, Map dataMap) {
        String columnAlias = (String) dataMap.get("columnAlais");
        Integer startingIndex = (Integer) dataMap.get("startingIndex");
        Map inventoryProperties = (Map) inventoryList.get(startingIndex);
        Map rowSpan = new HashMap();
        rowSpan.put("rowspan", dataMap.get("rowspan"));
        if (inventoryProperties.containsKey("groupingData")) {
            Map groupingData = (Map) inventoryProperties.get("groupingData");
            groupingData.put(columnAlias, rowSpan);
        } else {
            Map groupingData = new HashMap();
            groupingData.put(columnAlias, rowSpan);
            inventoryProperties.put("groupingData", groupingData);
        }
    }

    /**
     * Joins a base component's table when none of its own columns were selected and its source
     * table name does not yet occur in the query text. Comma-separated key lists are paired by
     * position: reference "A,B" and referred "X,Y" give "src.A=base.X AND src.B=base.Y". A
     * non-empty condition replaces "=" in every pair.
     */
    public void appendComponentFinalQuery(AdvancedReportBuilder builder, Component baseComponent, boolean isFilter, Set keys) {
        boolean isBaseCompPropNotSelected = true;
        String referredName = baseComponent.referredName;
        String referenceName = baseComponent.referenceName;
        if (referredName.trim().equals("") || referenceName.trim().equals("")) return;
        if (keys.contains("" + baseComponent.id)) {
            isBaseCompPropNotSelected = false;
        }
        // Join the component's table only when none of its properties are selected and it is not joined yet
        if (isBaseCompPropNotSelected && builder.inventoryDataQuery.indexOf(baseComponent.sourceTable) == -1) {
            // The component's subquery is rebuilt from the selected keys before its text is
            // appended.
            baseComponent.fillFinalQuery(new ArrayList(keys), baseComponent.id.intValue());
            builder.inventoryDataQuery.append(" ");
            builder.inventoryDataQuery.append(baseComponent.join).append(" ");
            builder.inventoryDataQuery.append(baseComponent.finalQuery).append(" ON ");
            String referredNames[] = referredName.split(",");
            String referenceNames[] = referenceName.split(",");
            for (int i = 0; i < referredNames.length; i++) {
                if (i != 0) builder.inventoryDataQuery.append(" AND ");
                builder.inventoryDataQuery.append(baseComponent.sourceTable).append(".").append(referenceNames[i]);
                if (baseComponent.condition != null && !baseComponent.condition.trim().isEmpty()) builder.inventoryDataQuery.append(baseComponent.condition);
                else builder.inventoryDataQuery.append("=");
                builder.inventoryDataQuery.append(module.basetable).append(".").append(referredNames[i]).append(" ");
            }
        } else builder.inventoryDataQuery.append(" ");

    }

    /**
     * Builds builder.inventoryDataQuery from the module base query in this order: select columns
     * and joins for each selected component, joins for filter-only components, an optional
     * criteria view, business-view scoping for the user, availability and performance join
     * columns, the default WHERE, filter conditions, alarm-module time and product filters, then
     * GROUP BY and ORDER BY.
     */
    public void generateInventoryQuery(JSONObject filters, AdvancedReportBuilder builder) throws Exception{
    	// Every later lookup in this class uses this module, and it is replaced on each call.
    	module = dataStore.getModuleData(Integer.parseInt(builder.moduleId));    	
    	builder.inventoryDataQuery = new StringBuffer(module.baseQuery); 
        Iterator sortedKeys = builder.selectedColumnData.keys();
        // A TreeSet orders component ids as strings, so "1000" comes before "2"; this order
        // decides join order and select-column order.
        Set<String> keys = new TreeSet<String>();
        while(sortedKeys.hasNext()) {
    	    keys.add(sortedKeys.next().toString());
        }
        Map groupByColMap = new HashMap();
        // Group-by columns are fetched even when not chosen for display, so they are collected per
        // component in groupByColMap; without group-by, the sort list sets the ORDER BY instead.
        if(builder.groupBy != null && !builder.groupBy.isEmpty()) {
        	builder.groupByAndOrderBy = getGroupByWithOrder(builder.groupBy, groupByColMap, true);
        } else {
        	builder.groupByAndOrderBy = getGroupByWithOrder(builder.sortBy, groupByColMap, false);
        }
    	JSONObject filterData = null;
    	Set<String> filterComponenetIds = new HashSet<String>();
    	// Components that appear only in filters are remembered here and joined after the selected
    	// components.
    	if (filters != null && filters.has("filters")) {
    		filterData = (JSONObject) filters.get("filters");
    		filterComponenetIds = new HashSet<String>(filterData.keySet());
    	}
        for(String id : keys) {
            if (filterComponenetIds.contains(id)) {
            	filterComponenetIds.remove(id);
            }
            if (module.defaultFilterComponents.contains(id)) {
            	builder.defaultFilterCompInQuery.add(id);
            }
        	JSONArray columns = (JSONArray) builder.selectedColumnData.get(id);
        	Integer componentId = Integer.parseInt(id);
        	Component component = module.componentData.get(componentId);
            if(component == null){
                continue;
            }
            boolean baseComponentAvailable = false;
            // A component built on a base component joins through it, so the base table is joined
            // once, before the first dependent component.
            if(component.baseComponentId != -1 && (!(component.baseComponentId.equals(componentId)))){
            	baseComponentAvailable = true;	
            	if(!builder.baseComponentsAddedToQuery.contains(component.baseComponentId)) {
            		builder.baseComponentsAddedToQuery.add(component.baseComponentId);
                    Component baseComponent = module.componentData.get(component.baseComponentId);
                    if(baseComponent == null){
                        continue;
                    }
                    baseComponent.fillFinalQuery(new ArrayList(keys),component.baseComponentId.intValue());
                    appendComponentFinalQuery(builder, baseComponent, false, keys);
                }
            }
            List inventoryColumns = APIUtil.getInstance().JSONArrayToList(columns);
            Set colNames = new HashSet();
            colNames.addAll(inventoryColumns);
            if (groupByColMap.containsKey(componentId)) {
            	colNames.addAll((Set)groupByColMap.get(componentId));
            }
            component.fillFinalQuery(colNames, filterData, filtersMap, builder);
            // fillFinalQuery flags components with nothing to fetch; they get neither columns nor
            // a join.
            if(component.emptyColData) {
            	continue;
            }
            addSelectColumnsToQuery(colNames, component, builder);

            // Base components already joined for a dependent component are not joined a second
            // time.
            if(builder.baseComponentsAddedToQuery.contains(componentId)) {
               continue;
            }
            String referredName=component.referredName;
            String referenceName=component.referenceName;
            if(!referredName.trim().equals("") && !referenceName.trim().equals("")){    
            	builder.inventoryDataQuery.append(" ");
            	builder.inventoryDataQuery.append(component.join);
            	builder.inventoryDataQuery.append(" ");
            	builder.inventoryDataQuery.append(component.finalQuery );
            	builder.inventoryDataQuery.append(" ON ");
            	String[] referredNames = referredName.split(",");
                String[] referenceNames = referenceName.split(",");
                for (int i=0; i< referredNames.length; i++){
                	if (i != 0) {
                		builder.inventoryDataQuery.append(" AND ");
                	}
                    builder.inventoryDataQuery.append(component.sourceTable);
                    builder.inventoryDataQuery.append(".");
                    builder.inventoryDataQuery.append(referenceNames[i]);
                	if (component.condition != null && !component.condition.trim().isEmpty()) {
                		// A comma-separated condition gives one operator per key pair, e.g. "=,>="
                		// for two keys; a single condition is used for every pair.
                		if (component.condition.contains(",")) {
                			String[] conditions = component.condition.split(",");
                			builder.inventoryDataQuery.append(conditions[i]);
                		} else {
                			builder.inventoryDataQuery.append(component.condition);
                		}
                	}
                	else {
                		builder.inventoryDataQuery.append("=");
                	}
                	// Dependent components join to the base component's table rather than to the
                	// module base table.
                	if (baseComponentAvailable){
           
                		Component d2component= module.componentData.get(component.baseComponentId);
                		builder.inventoryDataQuery.append(d2component.sourceTable);
                    }    
                    else 
                    {
                    	builder.inventoryDataQuery.append(module.basetable);
                    }
                    builder.inventoryDataQuery.append(".");
                    builder.inventoryDataQuery.append(referredNames[i]);
                    builder.inventoryDataQuery.append(" ");
                  
                }
            }
            if(component.isBaseComponent && !builder.baseComponentsAddedToQuery.contains(componentId)) {
                builder.baseComponentsAddedToQuery.add(componentId);
            }
         } 
        for ( String componentId : filterComponenetIds) {
        	// Availability filter columns are not joined here; the default-filter ones are
        	// collected in availMonitorsList and joined later through availabilityQuery, and any
        	// other column is logged and ignored.
        	if (componentId.equals("1001")) { // Availability
        		Component componentData = getAvailabilityComponent();
        		JSONArray filterArray = (JSONArray) filterData.get(componentId);
                int length = filterArray.length();
                for (int i=0; i< length; i++){
                    JSONObject filterObject = (JSONObject) filterArray.get(i);
                    String columnName = filterObject.get("columnName").toString();
            		InventoryProperties inventoryProperties = componentData.inventoryData.get(columnName);
            		if (inventoryProperties != null && inventoryProperties.isDefaultFilter) {
            			if(!builder.availMonitorsList.contains(columnName)){
            				builder.availMonitorsList.add(columnName);
            			}
            		} else {
            			OpManagerLogger.printLog(1, "NON DEFAULT FILTER IS PENDING WHILE QUERY FORMATION FOR AVAILABILITY COMPONENT, IGNORING THIS ::: Component Id :: "+componentId +"Selected Column :: "+columnName);
            		}
                }
        		continue;
        	}
    		Set<String> columnsSelectedInFilter = new HashSet<String>();
        	Component componentData= module.componentData.get(Integer.parseInt(componentId));
            if(componentData == null){
                continue;
            }
        	JSONArray filterArray = (JSONArray) filterData.get(componentId);
            int length = filterArray.length();
            for (int i=0; i< length; i++){
                JSONObject filterObject = (JSONObject) filterArray.get(i);
                String columnName = filterObject.get("columnName").toString();
        		InventoryProperties inventoryProperties = componentData.inventoryData.get(columnName);
        		// Only default-filter columns of a filter-only component are joined; other filter
        		// columns are logged and dropped.
        		if (inventoryProperties != null && inventoryProperties.isDefaultFilter) {
        			columnsSelectedInFilter.add(columnName);
        		} else {
        			OpManagerLogger.printLog(1, "NON DEFAULT FILTER IS PENDING WHILE QUERY FORMATION, IGNORING THIS ::: Component Id :: "+componentId +"Selected Column :: "+columnName);
        		}
            }
    		componentData.fillFinalQuery(columnsSelectedInFilter, filterData, filtersMap, builder);
            if(componentData.emptyColData) {
            	continue;
            }
            String referredName=componentData.referredName;
            String referenceName=componentData.referenceName;
            if(!referredName.trim().equals("") && !referenceName.trim().equals("")){
            	// The base component is joined first when needed, since the ON clause below refers
            	// to its table.
            	if(componentData.baseComponentId != -1) {
            		appendComponentFinalQuery(builder, module.componentData.get(componentData.baseComponentId), true, keys);
            	}
            	builder.inventoryDataQuery.append(componentData.join);
            	builder.inventoryDataQuery.append(" ");
            	builder.inventoryDataQuery.append(componentData.finalQuery );
            	builder.inventoryDataQuery.append(" ON ");
            	builder.inventoryDataQuery.append(componentData.sourceTable);
            	builder.inventoryDataQuery.append(".");
            	builder.inventoryDataQuery.append(referenceName);
                if (componentData.condition != null && !componentData.condition.trim().isEmpty()) {
            		builder.inventoryDataQuery.append(componentData.condition);
            	} else {
            		builder.inventoryDataQuery.append("=");
            	}
                if(componentData.baseComponentId != -1){
                    Component baseComp= module.componentData.get(componentData.baseComponentId);
                    builder.inventoryDataQuery.append(baseComp.sourceTable);	
                }
                else {
                    builder.inventoryDataQuery.append(module.basetable);
                }
                builder.inventoryDataQuery.append(".");
                builder.inventoryDataQuery.append(referredName);
            }
        }
        // Criteria views are created from the query text built so far, before user scoping and
        // filters are appended.
        if (builder.inventoryCriteriaViewNeeded) {
	        long stime = System.currentTimeMillis();
        	builder.inventoryCriteriaViewQuery = new StringBuffer(builder.inventoryDataQuery);
	        generateSQLViewForSubQueryCriteria(builder, filterData);
	        long eTime = System.currentTimeMillis();
	        	OpManagerLogger.printLog(1, "Time taken for generateSQLViewForSubQueryCriteria : "+ (eTime - stime));
        }
        // Restricts rows to objects whose groups belong to business views mapped to this login;
        // the name goes in as a literal with single quotes doubled.
        if(builder.userName != null && !builder.userName.trim().equals("")) {
            if(builder.moduleId.equals("1") && !builder.defaultFilterCompInQuery.contains(AdvReportsConstants.OPMANAGEROBJECT_COMPONENTID.toString())) {
            	builder.defaultFilterCompInQuery.add(AdvReportsConstants.OPMANAGEROBJECT_COMPONENTID.toString());									//Inner join condition for Device Module
                builder.inventoryDataQuery.append(" INNER JOIN OpManagerObject on OpManagerObject.NAME = ManagedObject.NAME ");
            }
            else if(builder.moduleId.equals("2") && !builder.defaultFilterCompInQuery.contains(AdvReportsConstants.OPMANAGEROBJECT_COMPONENTID.toString())){
            	builder.defaultFilterCompInQuery.add(AdvReportsConstants.OPMANAGEROBJECT_COMPONENTID.toString());									//Inner join Condition for Interface module
                builder.inventoryDataQuery.append(" INNER JOIN IPADDRESS ON IPADDRESS.NAME = ManagedObject.NAME INNER JOIN OpManagerObject ON OpManagerObject.NAME = IPADDRESS.PARENTNODE");  
            }
            else if(builder.moduleId.equals("3") || builder.moduleId.equals("4")){
                builder.inventoryDataQuery.append(" INNER JOIN OpManagerObject on OpManagerObject.NAME = ManagedObject.PARENTKEY");
            }
            else if(builder.moduleId.equals("5")){
                builder.inventoryDataQuery.append(" INNER JOIN OpManagerObject on OpManagerObject.NAME = Alert.SOURCE ");
            }
            builder.inventoryDataQuery.append(" INNER JOIN GroupTable as GT ON OpManagerObject.NAME=GT.MEMBERNAME inner join BusinessViewDetails on GT.NAME=BusinessViewDetails.GROUPNAME inner join USERTOBUSINESSVIEWMAPPINGS on BusinessViewDetails.ID=USERTOBUSINESSVIEWMAPPINGS.BV_ID inner join AaaLogin on AaaLogin.LOGIN_ID=USERTOBUSINESSVIEWMAPPINGS.LOGIN_ID and AaaLogin.NAME='");
            builder.inventoryDataQuery.append(builder.userName.replace("'", "''"));
            builder.inventoryDataQuery.append("' ");// Append Business view criteria query
        }
        
        // Availability and down-time columns come from subqueries joined by the helper; their
        // column names are spliced into the select list just before the first " FROM <basetable>".
        if ((builder.availMonitorsList != null && !builder.availMonitorsList.isEmpty() 
        	 || builder.deviceDownTimeMonitorList != null && !builder.deviceDownTimeMonitorList.isEmpty())
             && Integer.parseInt(builder.moduleId) < 5 ) {
            boolean addAvailMonitors = false;
            List availList = new ArrayList(builder.availMonitorsList);
            switch (builder.moduleId) {
            	case "1":                                              
            		addAvailMonitors = arqh.getAvailabilityQueryForInventory(builder);    
                    arqh.getDeviceDownHistoryQueryForInventory(builder);
            		break;
            	case "2":                                                
                    builder.params.isIntf = true;
            		addAvailMonitors = arqh.getAvailabilityQueryForInventory(builder); 
                    arqh.getDeviceDownHistoryQueryForInventory(builder);
            		break;
            	case "3":                                                
            		addAvailMonitors = arqh.getAvailabilityForURL(builder, "2"); 
            		break;
            	case "4" :                                                
            		addAvailMonitors = arqh.getAvailabilityForURL(builder, "1"); 
            		break;
            }
            String toReplace = " FROM "+ module.basetable;
            int indexOfMObj = builder.inventoryDataQuery.indexOf(toReplace);
            toReplace = builder.inventoryDataQuery.substring(indexOfMObj);
            // The query is cut at the first " FROM <basetable>", the extra columns are appended,
            // and the tail is put back.
            builder.inventoryDataQuery = new StringBuffer(builder.inventoryDataQuery.substring(0, indexOfMObj));
            if (addAvailMonitors && !availList.isEmpty() ){
            	for (Object monitorName : availList) {
		         	builder.inventoryDataQuery.append(" ,availabilityQuery."+monitorName.toString());
		         	allColumnsFormattedNames.add(" availabilityQuery."+monitorName.toString());                     
		         }
            }
            if (builder.deviceDownTimeMonitorList != null && !builder.deviceDownTimeMonitorList.isEmpty()){
            	for (Object monitorName : builder.deviceDownTimeMonitorList) {
		         	builder.inventoryDataQuery.append(" ,deviceDownHistoryQuery."+monitorName.toString());
		         	allColumnsFormattedNames.add(" deviceDownHistoryQuery."+monitorName.toString());                     
		         }
            }
            builder.inventoryDataQuery.append(toReplace);
        }  
        // For module 1 the performance subqueries are joined inside the inventory query, and their
        // columns are spliced in before FROM the same way.
        if ("1".equals(builder.moduleId)  ) {
            if((builder.isPerfNeeded)){
            	// Without a criteria view, the helper gets an id-only version of the query, cut
            	// before any ORDER BY, to filter its performance data by.
            	if (!builder.inventoryCriteriaViewNeeded) {
                	arqh.inventoryQueryCriteria = builder.inventoryDataQuery.toString();
                	arqh.inventoryQueryCriteria = arqh.inventoryQueryCriteria.replace(arqh.inventoryQueryCriteria.substring(0,arqh.inventoryQueryCriteria.indexOf("FROM")) , "SELECT ManagedObject.MOID ") ;
                	if(arqh.inventoryQueryCriteria.contains("ORDER BY")) {
                		arqh.inventoryQueryCriteria = arqh.inventoryQueryCriteria.substring(0, arqh.inventoryQueryCriteria.indexOf("ORDER BY"));
                	}        		
            	}
                //Perf
                arqh.getDeviceModuleQuery(builder);
	            String toReplace = " FROM "+ module.basetable;
	            int indexOfMObj = builder.inventoryDataQuery.indexOf(toReplace);
	            toReplace = builder.inventoryDataQuery.substring(indexOfMObj);
	            builder.inventoryDataQuery = new StringBuffer(builder.inventoryDataQuery.substring(0, indexOfMObj));
	            if (builder.addPerfHeaders && builder.perfHeaderList !=null && !builder.perfHeaderList.isEmpty()) {
            		for (Object monitorName : builder.perfHeaderList) {
			         	builder.inventoryDataQuery.append(" ,perfQuery."+monitorName.toString());
			         	allColumnsFormattedNames.add(" perfQuery."+monitorName.toString());                     
			         }
	            }
        	    if (builder.addPerfGroupHeaders &&  builder.perfGroupHeaderList != null && !builder.perfGroupHeaderList.isEmpty()){
        	    	for (Object monitorName : builder.perfGroupHeaderList) {
		         	builder.inventoryDataQuery.append(" ,perfGroupQuery."+monitorName.toString());
		         	allColumnsFormattedNames.add(" perfGroupQuery."+monitorName.toString());                     
		         }
        	    }
        	    if (builder.addRespTimeHeaders && builder.rspPktHeaderList != null && !builder.rspPktHeaderList.isEmpty()){
            	   for (Object monitorName : builder.rspPktHeaderList) {
			         	builder.inventoryDataQuery.append(" ,packetLossQuery."+monitorName.toString());
			         	allColumnsFormattedNames.add(" packetLossQuery."+monitorName.toString());                     
			         }
        	    }
	            builder.inventoryDataQuery.append(toReplace);
            }
        } 
        // A module default condition opens the WHERE clause; defaultCond tells later steps to
        // continue with AND.
        StringBuffer defaultConditionSql=getDefaultCondition();
        		
    	if(defaultConditionSql!=null) {
    		defaultCond = true;
    		builder.inventoryDataQuery.append(defaultConditionSql);
    	}

        // addIntoFiltersMap must run first, because addFilters reads the fragments it stores under
        // filter ids 1 to n.
        AdvancedReportsUtil.this.addIntoFiltersMap(filterData, builder); 
        AdvancedReportsUtil.this.addFilters(filters, builder.inventoryDataQuery);

        // Module 5 limits alarms to the report period on ALERT.MODTIME unless skipped, opening
        // WHERE only when no filter or default condition did.
        if(builder.moduleId.equals("5")) {
            if (!builder.skipDefaultTimeFilter) {
                String criteriaToAppend = ReportUtil.getTimeBlock(builder.params, "ALERT.MODTIME");
                if(filtersMap.isEmpty() && !defaultCond) {
                    builder.inventoryDataQuery.append(" WHERE ( ");
                    builder.inventoryDataQuery.append(criteriaToAppend);
                    builder.inventoryDataQuery.append(" ) ");
                } else {
                    builder.inventoryDataQuery.append(" AND ( ");
                    builder.inventoryDataQuery.append(criteriaToAppend);
                    builder.inventoryDataQuery.append(" ) ");
                }
            }
            addAlarmsProductFilter(builder);
        }
    
        // With group-by, the base columns join allColumnsFormattedNames and the whole set becomes
        // the GROUP BY list; the last " ," is turned into a space. ORDER BY follows in both cases.
        if(!this.getOnlyModelData) {
		 	if(!builder.groupByAndOrderBy.isEmpty() && builder.groupByAndOrderBy.containsKey("ORDERBY")){
		 		if(builder.groupBy != null && !builder.groupBy.isEmpty()){
		         	for (Object baseColumn : module.baseColumns) {
		         		allColumnsFormattedNames.add(module.basetable+"."+baseColumn);
		         	}	
		         	builder.inventoryDataQuery.append(" GROUP BY ");
		         	for (String formattedColumnName : allColumnsFormattedNames){
		         		builder.inventoryDataQuery.append(formattedColumnName);
		         		builder.inventoryDataQuery.append(" ,");
		         	}
		         	builder.inventoryDataQuery.replace(builder.inventoryDataQuery.length()-1, builder.inventoryDataQuery.length(), " ");
		 		}
		 		builder.inventoryDataQuery.append(builder.groupByAndOrderBy.get("ORDERBY"));
		 	}
        }
    }
    
    /**
     * Returns " WHERE ( <sql> ) " when defaultConditionSQL is set, otherwise " WHERE <column> =
     * '<value>' " when both column and value are set, and null when neither applies.
     */
    private StringBuffer getDefaultCondition() 
    {
		if(((module.defaultConditionColumn!=null && !module.defaultConditionColumn.isEmpty()) && (module.defaultConditionValue!=null && !module.defaultConditionValue.isEmpty()) ) || (module.defaultConditionSQL!=null && !module.defaultConditionSQL.isEmpty()))
		{
			StringBuffer defaultConditionSql=new StringBuffer();
			defaultConditionSql.append(" WHERE ");
			if(module.defaultConditionSQL!=null && !module.defaultConditionSQL.trim().equals("")) {
					defaultConditionSql.append(" ( ");
				    defaultConditionSql.append(module.defaultConditionSQL);
				    defaultConditionSql.append(" ) ");	
			}
    		else {
    			defaultConditionSql.append(module.defaultConditionColumn);
    			defaultConditionSql.append(" = '");
    			defaultConditionSql.append(module.defaultConditionValue);
    			defaultConditionSql.append("' ");
    		}
			return defaultConditionSql;
		}
		return null;
	}

    /**
     * Adds the alarm product restriction for this user as an AND clause; nothing is added when the
     * helper returns null or empty criteria.
     */
    private void addAlarmsProductFilter(AdvancedReportBuilder builder) {
		String criteria = AlarmApiUtil.getInstance().getProductFilterAlertQuery("ALERT",builder.userId);
		if(criteria != null && !criteria.isEmpty()) {
			builder.inventoryDataQuery.append(" AND ( ");
			builder.inventoryDataQuery.append(criteria);
			builder.inventoryDataQuery.append(" ) ");
		}
	}
	
	/**
	 * Turns each filter into a SQL fragment in filtersMap and collects its value and type. Values
	 * are then copied to the builder in filter-id order so they match the placeholders. empty and
	 * notempty filters add no value.
	 */
	private void addIntoFiltersMap(JSONObject filters, AdvancedReportBuilder builder) throws JSONException 
	{
        if (filters != null)
		{
            Iterator componentIds = filters.keys();
            while (componentIds.hasNext())
            {
                String componentId = componentIds.next().toString();
				Component componentData = module.componentData.get(Integer.parseInt(componentId));
				/** For modules below 5 the availability and performance components are replaced before framing the condition. */
				
				if(Integer.parseInt(builder.moduleId) < 5)
				{
					// For modules below 5, filters on 1001 use the synthetic availability
					// component; 1000 and 1002 get an empty component with no columns, so their
					// values are typed DOUBLE.
					if(componentId.equals("1001"))
					{
						componentData = getAvailabilityComponent();
					}
					else if(componentId.equals("1000") || componentId.equals("1002"))
					{
						componentData = new Component();
						componentData.id = Integer.parseInt(componentId);
					}
				}
               
                JSONArray filterArray = (JSONArray) filters.get(componentId);
                int length = filterArray.length();
				for (int i = 0; i < length; i++) 
				{
					JSONObject filterObject = (JSONObject) filterArray.get(i);
					String filterId = filterObject.get("filterId").toString();

					String value = filterObject.get("value").toString();
					
					/** value type is to apply the correct datatype for conversion in stmt.setXX */
					String columnName = filterObject.get("columnName").toString();
					// Null when the filter names a column the component does not know, which
					// happens for monitor filters; then the value type falls back to DOUBLE.
					InventoryProperties inventoryProperties = componentData.inventoryData.get(columnName);
					
					/** Storing default filter column component vs column names */
					if(inventoryProperties != null && inventoryProperties.isDefaultFilter)
					{
						if(builder.defaultFilterComponentVsColumnNames.containsKey(componentId))
						{
							builder.defaultFilterComponentVsColumnNames.get(componentId).add(columnName);
						}
						else
						{
							Set<String> columnNames = new HashSet<>();
							columnNames.add(columnName);
							
							builder.defaultFilterComponentVsColumnNames.put(componentId, columnNames);
						}
					}
					
					// Custom-function columns show formatted values, so the entered value is
					// turned back into its stored form before binding; a conversion failure leaves
					// the entered value.
					if(inventoryProperties !=null && inventoryProperties.isCustomFunction)
					{
						try 
						{
							// To natural format (i.e in reverse) since conditions are appended with values
							value = AdvancedReportsCustomFunctions.customFunctionsReverseFormat(inventoryProperties.functionName, value).toString();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					// getFilterQuery also records which component each filter id belongs to, which
					// the criteria view builder relies on.
					filtersMap.put(filterId, getFilterQuery(componentData,filterObject, builder).toString());

					if ((filterObject.get("operator").toString().contains("contains")))
					{
						// contains and notcontains become LIKE patterns with % on both sides.
						value = addModifiedColumnNameIntoFiltersForLike(value);
					}

					if(!filterObject.get("operator").toString().equals("empty") && !filterObject.get("operator").toString().equals("notempty"))
					{
						if(filtersMap.containsKey("values"))
						{
							Map valuesMap = (Map) filtersMap.get("values");
							valuesMap.put(filterId, value);

							if(inventoryProperties != null)
								((Map) filtersMap.get("types")).put(filterId, inventoryProperties.columnType);
							else
								((Map) filtersMap.get("types")).put(filterId, "DOUBLE");

						}
						else
						{
							Map valuesMap = new LinkedHashMap();
							valuesMap.put(filterId, value);
							filtersMap.put("values", valuesMap);

							Map typeMap = new LinkedHashMap();
							if(inventoryProperties != null)
								typeMap.put(filterId, inventoryProperties.columnType);
							else
								typeMap.put(filterId, "DOUBLE");
							filtersMap.put("types", typeMap);
						}
					}
				}
            }
            
			Map values = (Map) filtersMap.get("values");
			if(values != null && values.size() > 0)
			{//Added values according to numeric order of keys
				// filtersMap holds one entry per filter plus "values" and "types", so size()-2 is
				// the filter count, and ids 1 to n are walked numerically so bind order matches
				// the order in which addFilters emits them.
				for(int i= 1;i <= filtersMap.size()-2;i++)
				{
					if(values.containsKey(String.valueOf(i)))
					{
						builder.stmtValues.add(values.get(String.valueOf(i)));
						builder.stmtTypes.add(((Map)filtersMap.get("types")).get(String.valueOf(i)));
						builder.filterValues.add(values.get(String.valueOf(i)));
						builder.filterTypes.add(((Map)filtersMap.get("types")).get(String.valueOf(i)));
					}
				}
			}
            
            
        }  
	}

	/**
	 * Parses a JSON array of {id, columnName, orderBy, valueType} entries. It returns "ORDERBY", a
	 * buffer with the ORDER BY clause, and "SORTBY", mapping 1000, 1001 and 1002 to their "expr
	 * asc|desc" strings. In group-by mode it also records group counts, display names and GROUP BY
	 * expressions. Every entry's columns are added to idVsColumns so they get selected.
	 */
	private Map getGroupByWithOrder(String value, Map idVsColumns,boolean isGroupBy) throws Exception{
		
		Map groupByAndOrderByData = new HashMap();
		ArrayList<String> perfMonitorSort = new ArrayList<>(); 
		ArrayList<String> perfGroupSort = new ArrayList<>();
		ArrayList<String> availSort = new ArrayList<>();
		if(value != null && !value.trim().isEmpty())
		{
			JSONArray groupByArray = new JSONArray(value);
			StringBuffer orderByStringToAppend = new StringBuffer(" ORDER BY ");
			if(isGroupBy){
			    groupByCount=groupByArray.length();
            }
			List headerList = new ArrayList();
			for(int i= 0;i <groupByArray.length();i++)
			{
				JSONObject dataMap = groupByArray.getJSONObject(i);
				Integer componentId = Integer.parseInt(dataMap.get("id").toString());
				String columnName = dataMap.get("columnName").toString();
				groupByIdVsColName.put(componentId, columnName);
				if( idVsColumns.containsKey(componentId))
				{
					((Set) idVsColumns.get(componentId)).add(columnName);
				}
				else
				{
					Set columnNames = new LinkedHashSet();
					columnNames.add(columnName);
					idVsColumns.put(componentId, columnNames);
				}
				String orderBy =dataMap.get("orderBy").toString();

				Component component = module.componentData.get(componentId);
				StringBuffer formattedColumnName = new StringBuffer("");

				// Monitor columns outside module 5: module 1 uses the helper's column naming, with
				// "Avg" mapped to "val"; other modules use a quoted alias such as "Interface Rx
				// Traffic_avg".
				if(module.id != 5 && (componentId == 1000 || componentId == 1002)) 
				{
					String valueType = dataMap.get("valueType").toString();
					if(module.id == 1) {
						valueType = "Avg".equals(valueType) ? "val" : valueType;
						formattedColumnName.append(arqh.constructMonitorColumnName(columnName, valueType, headerList));	
					}
					else {
						formattedColumnName.append("\"" + columnName + '_' + valueType.toLowerCase() + "\"");
					}
				} 
				else if (module.id != 5 && (componentId == 1001))
				{
					// ResponseTime is exposed as response_time by the availability subquery.
					if("ResponseTime".equalsIgnoreCase(columnName)) {
						columnName = "response_time";
					} 
					formattedColumnName.append(columnName);
				}
				else {
					formattedColumnName.append(constructFormattedColumnNames(component,columnName));
				}
				// In group-by mode the component's column must exist in its inventory, because its
				// display name becomes a group label and a result-set lookup key.
				if(isGroupBy) {
					//For Displaying Group by Columns.
					groupByDisplayNames.add(component.inventoryData.get(columnName).displayName);
					//Group By Columns
					allColumnsFormattedNames.add(formattedColumnName.toString());
				}
				orderByStringToAppend.append(" ");
				orderByStringToAppend.append(formattedColumnName);
				orderByStringToAppend.append(" ");
				// An orderBy other than asc or desc leaves the direction out, so the database
				// default applies.
				if( orderBy.trim().equalsIgnoreCase("asc"))
				{
					orderByStringToAppend.append("asc");
					formattedColumnName.append(" asc");
				}
				else if(orderBy.trim().equalsIgnoreCase("desc"))
				{

					orderByStringToAppend.append("desc");
					formattedColumnName.append(" desc");
				}
				orderByStringToAppend.append(" ,");

				// SORTBY keeps monitor sort expressions apart so addOrderByCriteria can drop them
				// when their subquery was not joined.
				switch (componentId)
				{
					case 1000:
						perfMonitorSort.add(formattedColumnName.toString());
						break;
					case 1002:
						perfGroupSort.add(formattedColumnName.toString());
						break;
					case 1001:
						if(module.id != 5)
							availSort.add(formattedColumnName.toString());
						break;
				}
			}
			// The last character, the comma of " ,", is replaced by a space, e.g. " ORDER BY
			// T.NAME asc ," ends as " ORDER BY  T.NAME asc  ".
			orderByStringToAppend.replace(orderByStringToAppend.length()-1, orderByStringToAppend.length()," ");
			groupByAndOrderByData.put("ORDERBY",orderByStringToAppend);
			Map<Integer,List> sortBy = new HashMap<>();
			sortBy.put(1000,perfMonitorSort);
			sortBy.put(1001,availSort);
			sortBy.put(1002,perfGroupSort);
			groupByAndOrderByData.put("SORTBY", sortBy);
		}
		return groupByAndOrderByData;
	}

	/**
	 * Synchronized so concurrent runs create their views one at a time. It builds an id-only query
	 * from the criteria snapshot, joins the inventory filters (component ids below 1000) with OR,
	 * inlines their values as literals and creates a view. On any failure or failed check it turns
	 * inventoryCriteriaViewNeeded off, so the report runs without the view.
	 */
	private synchronized void generateSQLViewForSubQueryCriteria(AdvancedReportBuilder builder, JSONObject filterData)
	{
		if(builder.inventoryCriteriaViewNeeded)
		{ 
			// Everything before the first FROM is replaced with "SELECT ManagedObject.MOID ", so
			// the view holds only object ids.
			StringBuffer baseInventoryQuery = new StringBuffer(builder.inventoryCriteriaViewQuery.toString().replace(builder.inventoryCriteriaViewQuery.substring(0, builder.inventoryCriteriaViewQuery.indexOf("FROM")),"SELECT ManagedObject.MOID "));
			StringBuffer defaultConditionSql =getDefaultCondition();
			if(defaultConditionSql!=null) {
				defaultCond=true;
				baseInventoryQuery.append(defaultConditionSql);
			}
			// An opening " AND (" is appended up front; the trimming below either closes it or
			// removes it again.
			baseInventoryQuery.append(" AND (");
			
			boolean added = false;
			List<String> psTypes = new ArrayList<>();
			List<String> psValues = new ArrayList<>();
			List<String> existingPsTypes = new ArrayList<>();
			List<String> existingPsValues = new ArrayList<>();
			Map values = (Map) filtersMap.get("values");
			Map typesMap = (Map) filtersMap.get("types");

			for(String filterID : builder.filtersIdVsComponentId.keySet()) 
			{
				Integer componentId = builder.filtersIdVsComponentId.get(filterID);
				if(componentId < 1000)
				{   
					String filterText = filtersMap.get(filterID).toString();
					added = true;
					baseInventoryQuery.append(filterText).append(" OR ");
					// IS NULL and IS NOT NULL fragments have no placeholder, so no value is
					// collected for them.
					if(filterText.contains("IS NULL") || filterText.contains("IS NOT NULL")) {
						continue;
					}
					existingPsTypes.add(typesMap.get(filterID).toString());
					existingPsValues.add(values.get(filterID).toString());
					psValues.add(values.get(filterID).toString());
					psTypes.add(typesMap.get(filterID).toString());
				}
			}

			if(filterData!=null && !filterData.isEmpty())
			{
				for (String componentId : filterData.keySet()) 
				{
					// Monitor and availability filters (ids 1000 and above) are not part of the
					// view.
					if (Integer.parseInt(componentId) >= 1000) continue;
					JSONArray filterArray = (JSONArray) filterData.get(componentId);
					int size = filterArray.length();
					for (int j = 0; j < size; j++)
					{
						JSONObject filterObject = (JSONObject) filterArray.get(j);

						Component component = module.componentData.get(Integer.parseInt(componentId));

						StringBuffer filterQuery = getFilterQuery(component, filterObject, builder);
						baseInventoryQuery.append(filterQuery).append(" OR ");
						added = true;
						if (filterQuery.toString().contains("IS NULL") || filterQuery.toString().contains("IS NOT NULL")) {
							continue;
						}
						String columnName = filterObject.get("columnName").toString();
						InventoryProperties inventoryProperties = component.inventoryData.get(columnName);
						String value = filterObject.get("value").toString();
						// Same value preparation as addIntoFiltersMap: custom-function values are
						// reversed to stored form and contains values are wrapped in %.
						if (inventoryProperties.isCustomFunction) {
							value = AdvancedReportsCustomFunctions.customFunctionsReverseFormat(inventoryProperties.functionName, value).toString();
						}
						String operator = filterObject.get("operator").toString().toLowerCase();
						if (operator.contains("contains")) {
							value = addModifiedColumnNameIntoFiltersForLike(value);

						}
						psValues.add(value);
						psTypes.add(inventoryProperties.columnType);
					}
				}
			}

			if(!added)
			{
				// With no filter added, the trailing " AND (", six characters, is removed.
				baseInventoryQuery.replace(baseInventoryQuery.length()-6,baseInventoryQuery.length(),"");
			}
			else
			{
				// Otherwise the trailing " OR ", four characters, is replaced by the closing
				// parenthesis.
				baseInventoryQuery.replace(baseInventoryQuery.length()-4,baseInventoryQuery.length(),")");
			}

			Statement ps=null;
			Connection con = null;

			String type;
			try
			{
				con = RelationalAPI.getInstance().getConnection();
				existingPsValues.addAll(psValues);
				existingPsTypes.addAll(psTypes);
				int size =  existingPsValues.size();
				int searchFrom = 0;
				for(int i =0;i<size;i++)
				{
					if(existingPsValues.isEmpty() || existingPsTypes.isEmpty()){
						continue;
					}
					// Each ? is filled left to right; searchFrom jumps past the inserted literal,
					// so a ? inside a text value such as 'a?b' is not taken as the next
					// placeholder.
					int placeHolderIndex = baseInventoryQuery.indexOf("?", searchFrom);
					type = existingPsTypes.get(i);
					String literal;
					// Numeric types are rewritten through BigDecimal, so non-numeric text throws
					// and disables the view; other types become quoted literals with single quotes
					// doubled.
					switch (type)
					{
						case "DOUBLE" :
							literal = toNumericLiteral(existingPsValues.get(i));
							break;
						case "NUMERIC" :
							literal = toNumericLiteral(existingPsValues.get(i));
							break;
						default:
							literal = "'" + existingPsValues.get(i).replace("'", "''") + "'";
					}
					baseInventoryQuery.replace(placeHolderIndex,placeHolderIndex+1,literal);
					searchFrom = placeHolderIndex + literal.length();

				}
				// The view is created only when the check finds nothing; its name comes from the
				// current time in milliseconds, and generateReport drops it after the report.
				if(!ReportUtil.checkForSQLInjection(baseInventoryQuery.toString())) {

					String viewName = "AdvancedReport_" + System.currentTimeMillis();
					StringBuffer viewQuery = new StringBuffer("CREATE MATERIALIZED VIEW ");
 
					// Materialized view only for PostgreSQL
					if(!PureServerUtils.getDatabaseName().equalsIgnoreCase("POSTGRESQL")) {
						// Only PostgreSQL gets a materialized view; other databases get a plain
						// view.
						viewQuery = new StringBuffer("CREATE VIEW ");
					}
					viewQuery.append(viewName);
					viewQuery.append(" AS ");
					viewQuery.append(baseInventoryQuery);
					ps = con.createStatement();
					OpManagerLogger.printLog(1, "View Query : " + viewQuery);
					builder.inventoryCriteriaViewName = viewName;
					ps.execute(viewQuery.toString());
				}else{
					OpManagerLogger.printLog(1,"SQL Injection restricted characters detected in View Generation Query,View Generation Stopped.");
					builder.inventoryCriteriaViewNeeded=false;
				}
			}
			catch (Exception e)
			{
				OpManagerLogger.printLog(1,"Exception while generateSQLViewForSubQueryCriteria, Message : " + e.getMessage());
				builder.inventoryCriteriaViewNeeded = false;
			}
			finally
			{
				if (ps!=null) 
				{
					try 
					{
						ps.close();
					}
					catch(SQLException ex)
					{
						throw new RuntimeException(ex);
					}
				}
				if(con!=null)
				{
					try
					{
						con.close();
				    }
					catch(SQLException ex)
					{
						throw new RuntimeException(ex);
					}
				}
			}
		}
	}
	/**
	 * Normalises a numeric literal, e.g. " 1E3 " becomes "1000" and "0.50" stays "0.50";
	 * non-numeric text throws NumberFormatException.
	 */
	private static String toNumericLiteral(String value)
	{
		return new BigDecimal(value.trim()).toPlainString();
	}

	/**
	 * Appends the filter clause, opened with WHERE or, after a default condition, with AND. With
	 * filtersPattern, such as "(1 OR 2) AND 3", the text is cut at each AND or OR into "(1 ", " 2)
	 * " and " 3", and filter i replaces its digit in segment i. Without a pattern only filter "1"
	 * is appended.
	 */
	private void addFilters(JSONObject filters, StringBuffer inventoryDataQuery) throws Exception {

		if(filters!=null && filtersMap!=null)
		{
			StringBuffer filtersStringToAppend;
			if(!defaultCond)
			{
			  filtersStringToAppend= new StringBuffer(" WHERE ");
			}
			else
			{
			  filtersStringToAppend= new StringBuffer(" AND ");
			}
			if(filters.has("filters"))
			{
				// filterCount sets how many segments are read, so filtersMap must hold ids 1 to
				// filterCount or the lookup returns null and toString throws.
				int criteriaCount = Integer.parseInt(filters.get("filterCount").toString());
				String filtersPattern =null;
				Matcher matchedData=null;
				boolean isMutlipleFilters = filters.has("filtersPattern");
				if(isMutlipleFilters){
					filtersPattern = filters.get("filtersPattern").toString();
					String regex = "(AND|OR)";
					Pattern patternToMatch = Pattern.compile(regex);
					matchedData = patternToMatch.matcher(filtersPattern);
				}
				int i=1;
				int oldEndPosition =0;
				do{
					String filterId =null;
					String key =i+"";
					String sdata = filtersMap.get(key).toString();
					if(filtersPattern !=null)
					{
						if(matchedData.find())
						{
							filterId = filtersPattern.substring(oldEndPosition,matchedData.start());
							oldEndPosition = matchedData.end();

							filtersStringToAppend.append(" ");
							filtersStringToAppend.append(filterId.replace(key,sdata));
							filtersStringToAppend.append(filtersPattern, matchedData.start(), matchedData.end());
							filtersStringToAppend.append(" ");

						}else {
							filterId =filtersPattern.substring(oldEndPosition);
							filtersStringToAppend.append(filterId.replace(key,sdata));
						}

					}
					else
					{
						filtersStringToAppend.append(sdata);
					}
					filtersStringToAppend.append(" ");
					i++;
					criteriaCount--;
				}while(isMutlipleFilters && criteriaCount > 0);
				inventoryDataQuery.append(filtersStringToAppend);
			}
		}
	}	

	/**
	 * Adds ", <expr> as \"<display name>\"" for each column right before the FROM clause and
	 * records the expression for GROUP BY. A column missing from the component's inventory throws
	 * inside the try, is logged and left out.
	 */
	private void addSelectColumnsToQuery(Collection selectedColumns, Component component,AdvancedReportBuilder builder)
	{
		if(selectedColumns!=null && !selectedColumns.isEmpty())
		{
			//Updating columns into select query
			StringBuffer columnsToAdd = new StringBuffer("");
			if(indexOfFromMObj == -1) {
				indexOfFromMObj = builder.inventoryDataQuery.indexOf("FROM " + module.basetable);
			}	
			for(Object columnName : selectedColumns)
			{
				try 
				{
					InventoryProperties inventoryProperties = component.inventoryData.get(columnName);
					// Columns needing value translation are remembered by display name for the row
					// loop.
					if(!inventoryProperties.filterValues.isEmpty() || inventoryProperties.isCustomFunction || builder.overrideCustomFunction.containsKey(getColumnId(inventoryProperties.displayName)))
					{
						customFunctions.put(inventoryProperties.displayName, inventoryProperties);
					}
					displayNamesForResultSet.add(inventoryProperties.displayName);
					StringBuffer formattedColumnname = constructFormattedColumnNames(component,columnName.toString());
					allColumnsFormattedNames.add(formattedColumnname.toString());
					columnsToAdd.append(" ,");
					columnsToAdd.append(formattedColumnname);
					columnsToAdd.append(" as ");
					columnsToAdd.append("\"");
					columnsToAdd.append(inventoryProperties.displayName);
					columnsToAdd.append("\" ");
				}catch (Exception e) 
				{
					OpManagerLogger.printErr(3,"Column Name not found in the inventory Properties Object of the component table name : "+component.sourceTable, e);
				}
			}
			builder.inventoryDataQuery.insert(indexOfFromMObj, columnsToAdd);	
			// The offset moves past the inserted text so the next component's columns also land
			// just before FROM.
			indexOfFromMObj += columnsToAdd.length();
		}
	}

	/**
	 * Returns " <sourceTable>.<column>" with a leading space; function columns are instead
	 * referenced by their quoted display name, the alias they carry inside the component's
	 * subquery.
	 */
	protected StringBuffer constructFormattedColumnNames(Component component, String columnName) 
	{
		StringBuffer buffer = new StringBuffer("");
		try 
		{
			InventoryProperties inventoryProperties = component.inventoryData.get(columnName);
			buffer.append(" ");
			buffer.append(component.sourceTable);
			buffer.append(".");
			if(inventoryProperties!= null && inventoryProperties.isFunction) 
			{
				buffer.append("\"");
				buffer.append(inventoryProperties.displayName);
				buffer.append("\"");
			}
			else
			{
				buffer.append(columnName);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * Produces one condition with a ? placeholder, e.g. " T.NAME  LIKE ? " for contains; empty on
	 * a TEXT column gives "( T.NAME IS NULL OR T.NAME = '' )". Unknown operators fall back to "=".
	 * Records the filter id's component on the builder as a side effect.
	 */
	protected StringBuffer getFilterQuery(Component component, JSONObject filter, AdvancedReportBuilder builder) throws JSONException {
		String filterId = filter.get("filterId").toString();
		if(builder != null)
		{
			builder.filtersIdVsComponentId.put(filterId, component.id);
		}
		String columnName = filter.get("columnName").toString();
		String formatedColumnName= "";
		// Module 1 monitor filters reference performance subquery columns: ResponseTime and
		// Packet_Loss map to fixed names, and other monitors go through the helper naming with a
		// value type, "Avg" by default.
		if(builder != null && builder.moduleId.equals("1") && (component.id == 1000 || component.id == 1002) ) 
		{
			if(columnName.equals("ResponseTime")) {
				formatedColumnName = "response_time";
			} 
			else if(columnName.equals("Packet_Loss")) {
				formatedColumnName = "packet_loss";
			}
			else 
			{
			    String valueType = !(filter.has("valueType")) ? "Avg" : filter.get("valueType").toString(); 
			    valueType = "Avg".equals(valueType) ? "val" : valueType;
    			formatedColumnName = arqh.constructMonitorColumnName(columnName, valueType, new ArrayList<>());  
			}
		}
		else 
		{
			formatedColumnName = constructFormattedColumnNames(component,columnName).toString();
		}

		String operator = filter.get("operator").toString().toLowerCase();      
		StringBuffer buffer = new StringBuffer();
		boolean isTextType = component.inventoryData.get(columnName) != null && component.inventoryData.get(columnName).columnType.equalsIgnoreCase("TEXT");
		if((operator.equals("empty") || operator.equals("notempty")) && isTextType) {
		    buffer.append(" ( ");
		}
		buffer.append(formatedColumnName);
		buffer.append(" "); 
		if(operator.equals("contains")) 
		{
			buffer.append(" LIKE ? ");
		}
		else if(operator.equals("notcontains")) 
		{
			buffer.append(" NOT LIKE ? ");
		}
		else if(operator.equals("empty"))
		{
			buffer.append(" IS NULL ");
			if(isTextType) {
    			buffer.append(" OR " + formatedColumnName + " = '' ");
    			buffer.append(" ) ");
			}
		}
		else if(operator.equals("notempty"))
		{
			buffer.append(" IS NOT NULL ");
			if(isTextType) {
    			buffer.append(" AND " + formatedColumnName + " != '' ");
    			buffer.append(" ) ");
			}
		}
		else 
		{	
			switch(operator)
			{
				case ">":
					buffer.append(">");
					break;
				case "<": 
				    buffer.append("<");
					break;
				case "!=": 
				    buffer.append("!=");
					break;
				default:
					buffer.append("=");	
			}
			buffer.append(" ? ");
		}
		return buffer;
	}

    protected void populateCustomFieldsData(int objectType, Module module){
        Map customFieldsIdVsPrps = null;
        try{
            // object types 1 and 2 have their own custom fields, every other type uses those of type 1
            if(objectType == 1 || objectType == 2){
                // Fields are added to component 200 of the given module, keyed by their alias;
                // DATATYPE "Numeric" becomes NUMERIC and any other type TEXT. If reading fails,
                // nothing is added.
                customFieldsIdVsPrps = CustomFieldsDBUtil.getInstance().getAssignedDeviceCFAsProps(objectType);
            }else{
                customFieldsIdVsPrps = CustomFieldsDBUtil.getInstance().getAssignedDeviceCFAsProps(1);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        if(customFieldsIdVsPrps != null && !customFieldsIdVsPrps.isEmpty()){
            for (Object o : customFieldsIdVsPrps.keySet()) {
                Properties props = (Properties) customFieldsIdVsPrps.get(o);
                InventoryProperties inventoryProperties = this.getNewInventoryPropertiesObject();
                inventoryProperties.displayName = props.getProperty("FIELDNAME");
                inventoryProperties.columnName = props.getProperty("ALIASNAME");
                inventoryProperties.columnID = props.getProperty("ALIASNAME");
                if(props.getProperty("DATATYPE").equals("Numeric")){
                    inventoryProperties.columnType = "NUMERIC";
                }else{
                    inventoryProperties.columnType = "TEXT";
                }
                // Component 200 has to exist in the module, otherwise get returns null and the put
                // throws.
                module.componentData.get(200).inventoryData.put(inventoryProperties.columnName, inventoryProperties);
            }
        }

    }

    /**
     * Reads the custom columns defined for the tool, registers those at columnLevel as columns of
     * component cfComponentId, and replaces that component's query with one that selects each
     * column with its default value filled in for nulls. Returns -1 when at least one column
     * matched and cfComponentId otherwise, which getModuleData uses to hide empty components.
     */
    protected int populateOputilsCustomColumns(String toolName, Module module, String columnLevel, int cfComponentId)
    {
        int returnVal = cfComponentId;
        LinkedHashMap customColumnDetails = new LinkedHashMap();
        Connection connection = null;
        DataSet dataset = null;
        try
        {
            SelectQuery selectQuery = getOputilsCustomColumnQuery(toolName);
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while(dataset.next())
            {
                LinkedHashMap columnDetails = new LinkedHashMap();
                columnDetails.put(AdminAPIConstants.DB_TO_API_MAPPING.get("TABLE_ID"), IPAMAPIUtil.getNullCheck(""+dataset.getValue("CFColumnList.TABLE_ID")));
                columnDetails.put(AdminAPIConstants.DB_TO_API_MAPPING.get("COLUMN_NAME"), IPAMAPIUtil.getNullCheck("" +dataset.getValue("CFColumnList.COLUMN_NAME")));
                columnDetails.put(AdminAPIConstants.DB_TO_API_MAPPING.get("DATATYPE_NAME"), IPAMAPIUtil.getNullCheck(""+dataset.getValue("CFDatatypes.DATATYPE_NAME")));
                columnDetails.put(AdminAPIConstants.DB_TO_API_MAPPING.get("DEFAULT_VALUE"), IPAMAPIUtil.getNullCheck(""+dataset.getValue("CFColumnList.DEFAULT_VALUE")));
                columnDetails.put(AdminAPIConstants.DB_TO_API_MAPPING.get("COLUMN_ID"), IPAMAPIUtil.getNullCheck(""+dataset.getValue("CFColumnList.COLUMN_ID")));
                columnDetails.put(AdminAPIConstants.DB_TO_API_MAPPING.get("FIELD_LEVEL_DISPLAY_NAME"),I18nUtil.getMsg(IPAMAPIUtil.getNullCheck(""+dataset.getValue("CFTableList.FIELD_LEVEL_DISPLAY_NAME"))));
                columnDetails.put("tablename",dataset.getValue("CFTableList.TABLE_NAME"));   
                // Definitions are keyed by column id, so a repeated id keeps only its last row.
                customColumnDetails.put(IPAMAPIUtil.getNullCheck(""+dataset.getValue("CFColumnList.COLUMN_ID"))+"",columnDetails);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if(dataset != null)
            {
                try {dataset.close();}
                catch(Exception e){}
            }
            if(connection != null)
            {
                try {connection.close();}
                catch(Exception e){}
            }
        }
        if(customColumnDetails != null && !customColumnDetails.isEmpty()){
                Iterator itr = customColumnDetails.entrySet().iterator();
                List<String> colNameList = new ArrayList<>();
                Map<String, String> colNameVsDefaultValue = new HashMap<>();
                while (itr.hasNext()){
                    InventoryProperties inventoryProperties = this.getNewInventoryPropertiesObject();
                    Map.Entry<Object, Object> columnDetailsMap = (Map.Entry<Object, Object>) itr.next();
                    Map fieldsMap = (HashMap)columnDetailsMap.getValue();
                    // The level is compared by translated display name, and columnLevel is also
                    // translated by the caller, so both must come from the same locale.
                    if(Objects.equals(fieldsMap.get("fieldleveldisplayname").toString(), columnLevel) ){
                        returnVal = -1;
                        String colName = (String) fieldsMap.get("columnname");
                        String defaultValue = (String) fieldsMap.get("defaultvalue");
                        colNameList.add(colName);
                        colNameVsDefaultValue.put(colName, defaultValue);
                        String datatype = (String) fieldsMap.get("datatypename");
                        inventoryProperties.displayName = colName;
                        inventoryProperties.columnName = colName;
                        inventoryProperties.columnID = colName;
                        // INTEGER maps to NUMERIC and BOOLEAN stays BOOLEAN; every other datatype
                        // is treated as TEXT for filters and headers.
                        if(datatype.equals("INTEGER")){
                            inventoryProperties.columnType = "NUMERIC";
                        } else if (datatype.equals("BOOLEAN")) {
                            inventoryProperties.columnType = "BOOLEAN";
                        } else{
                            inventoryProperties.columnType = "TEXT";
                        }
                        module.componentData.get(cfComponentId).inventoryData.put(colName, inventoryProperties);
                    }
                }
                String colNames = String.join(",", colNameList);
                List<String> caseExpressions = new ArrayList<>();
                for (Map.Entry<String, String> entry : colNameVsDefaultValue.entrySet()) {
                    String colName = entry.getKey();
                    String defValue = entry.getValue();
                    // the default value goes into a quoted SQL literal, so its quotes are doubled
                    if (defValue != null) {
                        defValue = defValue.replace("'", "''");
                    }

                    // Column "Owner" with default "N/A" becomes "(case when Owner is null then
                    // 'N/A' else Owner end)Owner", so the filled value keeps the column name as
                    // its alias.
                    String updatedDefValue = "case when " + colName + " is null then '" + defValue + "' else " + colName + " end)";
                    caseExpressions.add("(" + updatedDefValue + colName);
                }
                String finalCaseExpr = String.join(",", caseExpressions);

                // Each custom-column component gets its own query that selects the filled columns
                // plus the key column its join uses; ids not listed keep their existing query.
                if(cfComponentId == 864) {
                    module.componentData.get(cfComponentId).query = "SELECT " + finalCaseExpr + ",CONFIG_ID FROM (SELECT " + colNames + ",O.CONFIGID AS CONFIG_ID FROM OPMTOSPMMAPPING O LEFT JOIN SPMSwitchLevelCustomField S ON O.CONFIGID = S.CONFIG_ID) INNERQUERY";
                }
                else if (cfComponentId == 865 || cfComponentId == 869){
                    module.componentData.get(cfComponentId).query = "Select " + finalCaseExpr + ",spminputconfig.config_id ,SwitchPort.resourceid, OpUtilsSNMPInterface.ifIndex from OpUtilsSNMPInterface LEFT JOIN SwitchPort ON OpUtilsSNMPInterface.RESOURCEID=SwitchPort.RESOURCEID AND OpUtilsSNMPInterface.IFINDEX=SwitchPort.IFINDEX INNER JOIN SPMInputConfig ON OpUtilsSNMPInterface.RESOURCEID=SPMInputConfig.SWITCH_ID left join SPMPORTLEVELCUSTOMFIELD on (SwitchPort.RESOURCEID = SPMPortLevelCustomField.RESOURCEID) AND (SwitchPort.IFINDEX = SPMPortLevelCustomField.IFINDEX)";
                }
                else if (cfComponentId == 866) {
                    module.componentData.get(cfComponentId).query = "SELECT " + finalCaseExpr + ",IPRESOURCES.RESOURCEID FROM IPRESOURCES IPRESOURCES left join IPAMIPLevelCustomField IPAMIPLevelCustomField on IPRESOURCES.resourceid = IPAMIPLevelCustomField.RESOURCEID";
                }
                else if (cfComponentId == 867) {
                    module.componentData.get(cfComponentId).query = "SELECT " + finalCaseExpr + ",SUBNETWORK.NETID FROM SUBNETWORK SUBNETWORK left join SubnetLevelCustomField SubnetLevelCustomField on SUBNETWORK.NETID = SubnetLevelCustomField.NETID";
                }
                else if (cfComponentId == 868) {
                    module.componentData.get(cfComponentId).query = "SELECT " + finalCaseExpr + ",SPMINPUTCONFIG.CONFIG_ID FROM SPMINPUTCONFIG SPMINPUTCONFIG left join SPMSwitchLevelCustomField SPMSwitchLevelCustomField on SPMINPUTCONFIG.CONFIG_ID = SPMSwitchLevelCustomField.CONFIG_ID ";
                }

            }
        return returnVal;
    }

    /**
     * Selects custom column definitions with their datatype and owning table, joined on DTYPE_ID
     * and TABLE_ID and filtered on CFTableList.TOOL equal to toolName.
     */
    public SelectQuery getOputilsCustomColumnQuery(String toolName)
    {
        /* select query start */

        SelectQuery query = new SelectQueryImpl(new Table("CFColumnList"));
        
        /* joins start */
        Join join = new Join(new Table("CFColumnList"),new Table("CFDatatypes"), new String[] {"DTYPE_ID"}, new String[] {"DTYPE_ID"}, 1);
            query.addJoin(join);
        join = new Join(new Table("CFColumnList"),new Table("CFTableList"),new String[] {"TABLE_ID"},new String[] {"TABLE_ID"},1);
            query.addJoin(join);
        /* joins end */
        List columnList = new ArrayList();
        
        /* select columns start */
            columnList.add(new Column("CFColumnList","DTYPE_ID","CFColumnList.DTYPE_ID"));
            columnList.add(new Column("CFColumnList","TABLE_ID","CFColumnList.TABLE_ID"));
            columnList.add(new Column("CFColumnList","COLUMN_ID","CFColumnList.COLUMN_ID"));
            columnList.add(new Column("CFColumnList","COLUMN_NAME","CFColumnList.COLUMN_NAME"));
            columnList.add(new Column("CFDatatypes","DTYPE_ID","CFDatatypes.DTYPE_ID"));
            columnList.add(new Column("CFDatatypes","DATATYPE_NAME","CFDatatypes.DATATYPE_NAME"));
            columnList.add(new Column("CFColumnList","SIZE","CFColumnList.SIZE"));
            columnList.add(new Column("CFColumnList","DEFAULT_VALUE","CFColumnList.DEFAULT_VALUE"));
            columnList.add(new Column("CFColumnList","COLUMN_DESC","CFColumnList.COLUMN_DESC"));
            columnList.add(new Column("CFTableList","TABLE_ID","CFTableList.TABLE_ID")); 
            columnList.add(new Column("CFTableList","FIELD_LEVEL_DISPLAY_NAME","CFTableList.FIELD_LEVEL_DISPLAY_NAME"));
            columnList.add(new Column("CFTableList","TABLE_NAME","CFTableList.TABLE_NAME"));
        /* select columns end */
        
        query.addSelectColumns(columnList);
        
        Criteria criteria = new Criteria(
                new Column("CFTableList","TOOL"),
                toolName,
                0);
        query.setCriteria(criteria);

        return query;
        /* select query end */
    }

    /**
     * Wraps a value for LIKE, e.g. "eth" becomes "%eth%"; % or _ inside the value keep their
     * wildcard meaning.
     */
    protected String addModifiedColumnNameIntoFiltersForLike(String value){
        StringBuffer modifiedFilterValue = new StringBuffer("");
        modifiedFilterValue.append("%");
        modifiedFilterValue.append(value);
        modifiedFilterValue.append("%");
        return modifiedFilterValue.toString();
    }

    /**
     * Keeps the query from "FROM ManagedObject" onward behind "SELECT MOID ", giving an id list
     * for interface subqueries.
     */
    protected String getQueryToBeAddedInInterfaceQuery(StringBuffer inventoryQuery){
        StringBuffer subIntefaceQuery = new StringBuffer(inventoryQuery);
        int indexOfMO = subIntefaceQuery.indexOf("FROM ManagedObject");
        subIntefaceQuery.replace(0, indexOfMO, "SELECT MOID ");
        return subIntefaceQuery.toString();
    }

    /**
     * In count mode, everything before FROM becomes a count of the first base column, e.g. "SELECT
     * a, b FROM T ..." turns into "SELECT count(T.ID) FROM T ..." when ID is that column.
     */
    private StringBuffer getCountForQueryForPagination(StringBuffer query){
        if(getOnlyModelData && !module.baseColumns.isEmpty()){
            int indexOfMO = query.indexOf("FROM "+module.basetable);
            query = query.replace(0, indexOfMO, "SELECT count("+module.basetable+"."+module.baseColumns.get(0)+") ");
        }
        return query;
    }

    /**
     * Binds the whole filter value set once per union part: with 2 filters and 3 parts, indexes 1
     * to 6 get v1, v2, v1, v2, v1, v2. NUMERIC values go through Long.parseLong, so decimals
     * throw.
     */
    public void setPreparedStatementValues(PreparedStatement ps, int unionQueryCount) throws Exception{
        if(filtersMap != null && !filtersMap.isEmpty()){
            Map filterValues = (Map)filtersMap.get("values");
            Map typesMap = (Map)filtersMap.get("types");
            Integer index = 1;
            int numOfFilters = filterValues.size();
            for (int j = 0; j<unionQueryCount; j++){
                for(Integer i = 1; i <= numOfFilters; i++, index++){
                    String filterValue = filterValues.get(i.toString()).toString();
                    String type = typesMap.get(i.toString()).toString();
                    switch (type) {
                        case "DOUBLE":
                            ps.setDouble(index, Double.parseDouble(filterValue));
                            break;
                        case "NUMERIC":
                            ps.setLong(index, Long.parseLong(filterValue));
                            break;
                        default:
                            ps.setString(index, String.valueOf(filterValue));
                    }
                }
            }
        }
    }

    /**
     * Binds builder.stmtValues to placeholders 1 to n in list order with their matching types;
     * nothing is bound when no types were collected.
     */
    public void setPSValues(PreparedStatement ps, AdvancedReportBuilder builder)throws Exception{
        if(builder.stmtValues.size() != 0 && !builder.stmtValues.isEmpty()) {
            int size = (builder.stmtValues.size());
            int index = 1;
            for(int i = 0; i < size; i++ ) {
                if(builder.stmtTypes.size() != 0 && !builder.stmtTypes.isEmpty()) {
                    String type = (String) builder.stmtTypes.get(i);
                    switch (type) {
                        case "DOUBLE":
                            ps.setDouble(index, Double.parseDouble(builder.stmtValues.get(i).toString()));
                            break;
                        case "NUMERIC":
                            ps.setLong(index, Long.parseLong(builder.stmtValues.get(i).toString()));
                            break;
                        default:
                            ps.setString(index, String.valueOf(builder.stmtValues.get(i)));
                    }
                    index++;
                }
            }
        }
    }

    /**
     * Adds a window starting at the 1-based fetchFromRowNumber. Offset 51 with 50 rows gives
     * "LIMIT 50 OFFSET 50", "OFFSET 50 ROWS FETCH NEXT 50 ROWS ONLY" on SQL Server 2012 and later,
     * or "rowNum BETWEEN 51 AND 100" on older SQL Server. viewRecords shrinks the limit when
     * smaller.
     */
    private StringBuffer addLimitToInventoryQuery(AdvancedReportBuilder builder){
        StringBuffer inventoryDataQuery = builder.inventoryDataQuery;
        if(paginationProps!=null && !getOnlyModelData){
            int offset = Integer.parseInt(paginationProps.get("fetchFromRowNumber").toString());
            int limit  = Integer.parseInt(paginationProps.get("rowsToFetch").toString());
            if(builder.viewRecords != -1 && builder.viewRecords < limit) {
                limit = builder.viewRecords;
            }
            if ((PureServerUtils.getDatabaseName()).equals("MSSQL")) {
                if( FailedPDDBUtil.getMSSQLServerVersion() < 2012 ) {
                    StringBuffer query = new StringBuffer("");
                    query.append(" WHERE rowNum BETWEEN ").append(offset).append(" AND ").append(offset + limit - 1);
                    if(inventoryDataQuery.toString().contains(" ORDER BY")){
                        // On old SQL Server the rowNum condition has to come before the final
                        // ORDER BY, so it is inserted there when one exists.
                        inventoryDataQuery.insert(inventoryDataQuery.lastIndexOf(" ORDER BY"), query);
                    }else {
                        inventoryDataQuery.append(query);
                    }
                }
                else {
                    inventoryDataQuery.append(" OFFSET ").append(offset -1).append(" ROWS FETCH NEXT ").append(limit).append(" ROWS ONLY ");
                }
            }
            else{
                inventoryDataQuery.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset - 1);
            }
        }
        return inventoryDataQuery;
    }


    /**
     * Builds display headers into the headers field: group-by columns first, then each
     * headerSequence entry. It returns groupHeader (spanning titles for multi-value columns),
     * totalColumns and deviceNameIndex, the header position of the device-name column or -1. Each
     * entry calls getModuleData, rebuilding full module metadata, including module 1's database
     * reads.
     */
    public Map initHeader(String moduleId, String headerSequence, List valueTypes, Long userId) {
        Map toRet = new HashMap();
        try {
            List groupHeader = null;

            int totalColumns = 0;
            int deviceNameIndex = -1;

            if (groupByDisplayNames != null && !groupByDisplayNames.isEmpty()) {
                for (Object displayname : groupByDisplayNames) {
                    totalColumns++;
                    // When a known name column is among the grouped columns, the device-name index
                    // is set to the current header position.
                    for (Object id : groupByIdVsColName.keySet()) {
                        // remember the index of the device-name header
                        if (id.toString().equals("1") && groupByIdVsColName.get(id).toString().equals("DISPLAYNAME")) {
                            deviceNameIndex = headers.size();
                            break;
                        } else if (id.toString().equals("301") && groupByIdVsColName.get(id).toString().equals("RESOURCENAME")) {
                            deviceNameIndex = headers.size();
                            break;
                        } else if (id.toString().equals("664") && groupByIdVsColName.get(id).toString().equals("SWITCHNAME")) {
                            deviceNameIndex = headers.size();
                            break;
                        } else if (id.toString().equals("660") && groupByIdVsColName.get(id).toString().equals("IPADDRESS")) {
                            deviceNameIndex = headers.size();
                            break;
                        } else if (id.toString().equals("657") && groupByIdVsColName.get(id).toString().equals("NETWORKADDRESS")) {
                            deviceNameIndex = headers.size();
                            break;
                        } else if (id.toString().equals("662") && groupByIdVsColName.get(id).toString().equals("SERVERADDRESS")) {
                            deviceNameIndex = headers.size();
                            break;
                        }
                    }
                    headers.add(NmsUtil.GetString(displayname.toString()));
                }
            }
            groupHeader = new ArrayList();
            if (headerSequence != null && !headerSequence.isEmpty()) {
                List headerSeq = APIUtil.getInstance().JSONArrayToList(new JSONArray(headerSequence));
                String tableId;
                String columnName;
                for (Object headersMap : headerSeq) {
                    tableId = ((Map) headersMap).get("tableId").toString();
                    columnName = ((Map) headersMap).get("value").toString();
                    // Outside group-by, the first known name column in the sequence sets the
                    // index; later matches are ignored.
                    if (tableId.equals("1") && columnName.equals("DISPLAYNAME") && deviceNameIndex == -1) {
                        deviceNameIndex = headers.size();
                    } else if (tableId.equals("301") && columnName.equals("RESOURCENAME") && deviceNameIndex == -1) {
                        deviceNameIndex = headers.size();
                    } else if (tableId.equals("664") && columnName.equals("SWITCHNAME") && deviceNameIndex == -1) {
                        deviceNameIndex = headers.size();
                    } else if (tableId.equals("660") && columnName.equals("IPADDRESS") && deviceNameIndex == -1) {
                        deviceNameIndex = headers.size();
                    } else if (tableId.equals("657") && columnName.equals("NETWORKADDRESS") && deviceNameIndex == -1) {
                        deviceNameIndex = headers.size();
                    } else if (tableId.equals("662") && columnName.equals("SERVERADDRESS") && deviceNameIndex == -1) {
                        deviceNameIndex = headers.size();
                    }


                    Module moduleWithPerfData = new Module();
                    getModuleData(moduleId, null, moduleWithPerfData, userId);

                    Map<Integer, Component> componentData = moduleWithPerfData.componentData;
                    if (componentData.containsKey(Integer.parseInt(tableId))
                            && componentData.get(Integer.parseInt(tableId)).inventoryData.containsKey(columnName)) {
                        String displayName = componentData.get(Integer.parseInt(tableId)).inventoryData.get(columnName).displayName;
                        // Columns already shown as group-by headers are not repeated.
                        if (groupByDisplayNames.contains(displayName)) {
                            continue;
                        }
                        totalColumns++;
                        // Monitor columns expand to one header per value type, in the order Min,
                        // Max, Avg: with types Min and Avg, "X $-$Min" and "X $-$Avg" plus a
                        // spanning title, and with Avg alone only "X - Avg". Total Utilization(%)
                        // keeps a single header.
                        if ((moduleId.equals("1") || moduleId.equals("2")) && (tableId.equals("1000")
                                || tableId.equals("1002")) && !displayName.equals("Total Utilization(%)")) {
                            String columnTableName = displayName;
                            if (!tableId.equals("1002")) {
                                columnTableName = NmsUtil.GetString(displayName);
                            }
                            int size = valueTypes.size();
                            if (size > 1) {
                                Map eachHeader = new HashMap();
                                eachHeader.put("startColumnName", columnTableName + " $-$" + valueTypes.get(0));
                                eachHeader.put("numberOfColumns", size);
                                eachHeader.put("titleText", columnTableName);
                                groupHeader.add(eachHeader);
                            }
                            String prefix = size > 1 ? " $-$" : " - ";
                            if (valueTypes.contains("Min")) {
                                headers.add(columnTableName + prefix + "Min");
                            }
                            if (valueTypes.contains("Max")) {
                                headers.add(columnTableName + prefix + "Max");
                            }
                            if (valueTypes.contains("Avg")) {
                                headers.add(columnTableName + prefix + "Avg");
                            }
                        } else if ((moduleId.equals("1") || moduleId.equals("2")) && tableId.equals("1001") && displayName.equals("opm.advreports.downTimeHistory")) {
                            String columnTableName = NmsUtil.GetString(displayName);
                            Map eachHeader = new HashMap();
                            eachHeader.put("startColumnName", columnTableName + " $-$" + NmsUtil.GetString("webclient.availreport.seriesnames.startdowntime"));
                            eachHeader.put("numberOfColumns", "2");
                            eachHeader.put("titleText", columnTableName);
                            groupHeader.add(eachHeader);
                            headers.add(columnTableName + " $-$" + NmsUtil.GetString("webclient.availreport.seriesnames.startdowntime"));
                            headers.add(columnTableName + " $-$" + NmsUtil.GetString("webclient.availreport.seriesnames.enddowntime"));
                        } else {
                            String columnTableName = NmsUtil.GetString(displayName);
                            headers.add(columnTableName);
                        }
                    } else {
                        OpManagerLogger.printLog(3, "Column Name not found in the inventory Properties Object , hence not adding in headers : ");
                    }

                }
            }

            toRet.put("groupHeader", groupHeader);
            toRet.put("totalColumns", totalColumns);
            toRet.put("deviceNameIndex", deviceNameIndex);
        } catch (Exception ex) {
            OpManagerLogger.printErr(4, "Exception in init Header", ex);
        }
        return toRet;

    }

    public List getHeaders() {
        return headers;
    }

    /**
     * Only the first type recorded for a translated key is kept. Columns using the custom
     * functions listed here are typed -9, and other keys may be overridden by getType.
     */
    private void addToHeaderKeyVsTypeMap(Map headerKeyVsTypeMap, String key, int type) {
        if(headerKeyVsTypeMap != null && !headerKeyVsTypeMap.containsKey(NmsUtil.GetString(key))){
            if (customFunctions.containsKey(key)) {
                InventoryProperties inventoryProperties = customFunctions.get(key);
                if(inventoryProperties.isCustomFunction){
                    switch(inventoryProperties.functionName){
                        case "TIMESTAMP": case "MAPPOSITION": case "READABLETIMEFORMAT": case "SUPPRESSALARM_TIMEFORMAT":{
                            // string column type
                            type = -9;
                            break;
                        }
                    }
                }else{
                    type = getType(key, type);
                }
            }else{
                type = getType(key, type);
            }
            headerKeyVsTypeMap.put(NmsUtil.GetString(key), type);
        }
    }

    /**
     * Overrides the SQL type for keys whose values are shown as text or counts: NBARTimeOut gets
     * 4, the java.sql.Types value for INTEGER, and the status and state labels get -9.
     */
    private int getType(String key, int type){
        switch (key) {
            case "NBARTimeOut":{
                type = 4;
                break;
            }
            case "webclient.topo.actions.deviceinfo.status": case "webclient.report.intf.state": case "opm.advrep.switchstatus":
            case "opm.advrep.switchstate": case "opm.advrep.switchrole": case "webclient.map.view.adminstat": case "opstor.inventory.operationalstatus":
            case "opm.advreports.pdStatus": case "opm.advreports.pdState": case "webclient.admin.url.form":
            case "webclient.alarm.severity": case "opm.advreports.deviceStatus": case "opm.advreports.deviceState": case "opm.advreports.state":
            case "webclient.action.suppressalarms.report.isSuppressed": {
                // string column type
                type = -9;
                break;
            }
        }
        return type;
    }

    /**
     * Builds a new synthetic component 1001 on each call whose columns are the availability state
     * names, read from the availabilityQuery subquery alias. Only "Availability" is a default
     * filter, typed DOUBLE; the other states are NUMERIC.
     */
    private Component getAvailabilityComponent() {
        Component availibilityComponent = new Component();
        availibilityComponent.id = Integer.parseInt("1001");
        availibilityComponent.componentType = "Availability";
        availibilityComponent.sourceTable = "availabilityQuery";

        for (String availabilityColumnName : allAvailabilityMonitorsNamevsDisplayName.keySet()) {

            InventoryProperties inventoryPropertiesObject = getNewInventoryPropertiesObject();
            inventoryPropertiesObject.columnName = availabilityColumnName;
            inventoryPropertiesObject.columnID = availabilityColumnName;
            inventoryPropertiesObject.displayName = allAvailabilityMonitorsNamevsDisplayName.get(inventoryPropertiesObject.columnName);
            inventoryPropertiesObject.isFunction = false;
            inventoryPropertiesObject.ignoreFilter = false;
            inventoryPropertiesObject.isGroupBy = false;
            inventoryPropertiesObject.isSortBy = true;
            inventoryPropertiesObject.isCustomFunction = false;
            inventoryPropertiesObject.isEmptyFilter = false;
            if (availabilityColumnName.equals("Availability")) {
                inventoryPropertiesObject.isDefaultFilter = true;
                inventoryPropertiesObject.columnType = "DOUBLE";
            } else {
                inventoryPropertiesObject.isDefaultFilter = false;
                inventoryPropertiesObject.columnType = "NUMERIC";
            }
            inventoryPropertiesObject.tableName = "availabilityQuery";
            availibilityComponent.inventoryData.put(inventoryPropertiesObject.columnName, inventoryPropertiesObject);
        }
        return availibilityComponent;
    }

    /**
     * Same column set as getAvailabilityComponent, but typed PerformanceMonitors with id 1000,
     * performanceQuery as source table and every column allowed to be empty.
     */
    private Component getPerformanceMonitorComponent() {

        Component perfComponent = new Component();
        perfComponent.id = Integer.parseInt("1000");
        perfComponent.componentType = "PerformanceMonitors";

        perfComponent.sourceTable = "performanceQuery";

        for (String availabilityColumnName : allAvailabilityMonitorsNamevsDisplayName.keySet()) {

            InventoryProperties inventoryPropertiesObject = getNewInventoryPropertiesObject();
            inventoryPropertiesObject.columnName = availabilityColumnName;
            inventoryPropertiesObject.columnID = availabilityColumnName;
            inventoryPropertiesObject.displayName = allAvailabilityMonitorsNamevsDisplayName.get(inventoryPropertiesObject.columnName);
            inventoryPropertiesObject.isFunction = false;
            inventoryPropertiesObject.ignoreFilter = false;
            inventoryPropertiesObject.isGroupBy = false;
            inventoryPropertiesObject.isSortBy = true;
            inventoryPropertiesObject.isCustomFunction = false;
            inventoryPropertiesObject.isEmptyFilter = true;
            if (availabilityColumnName.equals("Availability")) {
                inventoryPropertiesObject.isDefaultFilter = true;
                inventoryPropertiesObject.columnType = "DOUBLE";
            } else {
                inventoryPropertiesObject.isDefaultFilter = false;
                inventoryPropertiesObject.columnType = "NUMERIC";
            }
            inventoryPropertiesObject.tableName = "availabilityQuery";
            perfComponent.inventoryData.put(inventoryPropertiesObject.columnName, inventoryPropertiesObject);
        }
        return perfComponent;
    }


    /**
     * Runs the given query with the builder's bound values and stores the first-column values,
     * joined by commas, in builder.criteriaMoid. Module 5 returns before anything runs; errors are
     * logged and leave whatever was collected, possibly an empty string.
     */
    public void getMoidForCriteria(AdvancedReportBuilder builder, String query, int unionQueryCount) throws Exception {
        OpManagerLogger.printLog(1, query);
        if ("5".equals(builder.moduleId)) {
            return;
        }
        StringJoiner toRet = new StringJoiner(",");
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            if(PureServerUtils.getDatabaseName().equalsIgnoreCase("POSTGRESQL")) {
                conn = ConnectionPool.getInstance().createROConnection();
            }
            else {
                conn = RelationalAPI.getInstance().getConnection();
            }

            ps = conn.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            if (isPreviewReport()) {
                ps.setMaxRows(1000);
            }
            setPSValues(ps,builder);
            rs = ps.executeQuery();
            while (rs.next()) {
                String moId = rs.getString(1);
                toRet.add(moId);
            }


        } catch (Exception e) {
            OpManagerLogger.printErr(1, "Exception occured while executing query , Message : " + e.getMessage(), e);
        } finally {

            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    OpManagerLogger.printErr(1, "Exception occured while closing result set , Message : " + e.getMessage(), e);
                }
            }
            if (ps != null) {
                ps.close();
            }
            if(conn != null) {
                if (PureServerUtils.getDatabaseName().equalsIgnoreCase("POSTGRESQL")){
                    ConnectionPool.getInstance().closeROConnection(conn);
                }
                else {
                    conn.close();
                }
            }
        }
        builder.criteriaMoid = toRet.toString();

    }

    /**
     * Only SQL Server versions below 2012 get a ROW_NUMBER column after the first "SELECT "; the
     * ##REPLACEORDER## placeholder is filled by addOrderByCriteria and the rowNum alias is
     * filtered by addLimitToInventoryQuery.
     */
    public void addMSSQLowerVersionCriteria(AdvancedReportBuilder builder) {

        if (PureServerUtils.getDatabaseName().equals("MSSQL") && FailedPDDBUtil.getMSSQLServerVersion() < 2012) {
            String rowQuery = "ROW_NUMBER() OVER (ORDER BY ##REPLACEORDER##) AS rowNum, ";
            builder.inventoryDataQuery.insert(builder.inventoryDataQuery.indexOf("SELECT ") + 7, rowQuery);
        }
    }

    /**
     * Builds the ORDER BY from builder.orderByList. A monitor sort key is kept only when the
     * matching subquery flag (PerfGroupQueryExist, AvailQueryExist, PerfMonQueryExist) is "true",
     * and all other keys are always kept. The row-number placeholder gets the same list or the
     * default base column.
     */
    public void addOrderByCriteria(AdvancedReportBuilder builder, AdvancedReportExportHelper helper) {
        StringBuffer query = new StringBuffer("");
        String defaultOrderBy = module.basetable + "." + module.baseColumns.get(0);
        String orderByStr = "";

        Map sortBy = (Map) builder.groupByAndOrderBy.get("SORTBY");
        List perfGroupSort = null, availSort = null, perfMonSort = null;
        if (sortBy != null) {
            perfGroupSort = (List) ((Map) builder.groupByAndOrderBy.get("SORTBY")).get(1002);
            availSort = (List) ((Map) builder.groupByAndOrderBy.get("SORTBY")).get(1001);
            perfMonSort = (List) ((Map) builder.groupByAndOrderBy.get("SORTBY")).get(1000);
        }

        for (String key : builder.orderByList) {
            if (perfGroupSort != null && perfGroupSort.contains(key)) {
                if (builder.groupByAndOrderBy.containsKey("PerfGroupQueryExist") && "true".equalsIgnoreCase((String) builder.groupByAndOrderBy.get("PerfGroupQueryExist"))) {
                    orderByStr += getFormattedOrderBy(key) + ", ";
                }
            } else if (availSort != null && availSort.contains(key)) {
                if (builder.groupByAndOrderBy.containsKey("AvailQueryExist") && "true".equalsIgnoreCase((String) builder.groupByAndOrderBy.get("AvailQueryExist"))) {
                    orderByStr += getFormattedOrderBy(key) + ", ";
                }
            } else if (perfMonSort != null && perfMonSort.contains(key)) {
                if (builder.groupByAndOrderBy.containsKey("PerfMonQueryExist") && "true".equalsIgnoreCase((String) builder.groupByAndOrderBy.get("PerfMonQueryExist"))) {
                    orderByStr += getFormattedOrderBy(key) + ", ";
                }
            } else {
                orderByStr += getFormattedOrderBy(key) + ", ";
            }
        }

        if (!orderByStr.isEmpty()) {
                // replaceAll treats its replacement as a regex replacement string, so the order
                // list is substituted as regex replacement text.
                query.append(builder.inventoryDataQuery.toString().replaceAll("##REPLACEORDER##", orderByStr.substring(0, orderByStr.length() - 2)));
        }else{
                query.append(builder.inventoryDataQuery.toString().replaceAll("##REPLACEORDER##", defaultOrderBy));
        }

        builder.inventoryDataQuery = query;

        // Interactive full-data requests with no sort and no grouping are still ordered, by the
        // first header column or the base column, so pages stay stable between requests.
        if (helper == null && !getOnlyModelData && orderByStr.isEmpty() && groupByCount == 0) {
            if (!builder.headerList.isEmpty()) {
                orderByStr = builder.headerList.get(0) + ", ";
            } else {
                orderByStr = defaultOrderBy + ", ";
            }

        }

        if (orderByStr.length() > 0) {
            builder.inventoryDataQuery.append(" ORDER BY ");
            builder.inventoryDataQuery.append(orderByStr, 0, orderByStr.length() - 2);
        }
    }
    
     /**
      * PostgreSQL appends NULLS LAST to every key. Elsewhere, ascending keys get a leading CASE so
      * nulls sort last, e.g. "T.NAME asc" becomes " CASE WHEN T.NAME IS NULL THEN 1 ELSE 0 END
      * ASC,T.NAME asc", and other keys are returned unchanged.
      */
     public String getFormattedOrderBy(String key){
        if (!PureServerUtils.getDatabaseName().equalsIgnoreCase("POSTGRESQL")){
            Pattern pattern = Pattern.compile(" asc", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(key);
            
            if(matcher.find()) {
                String[] orderBy =  pattern.split(key);
                return " CASE WHEN " + orderBy[0] + " IS NULL THEN 1 ELSE 0 END ASC," + key;
            }
        }else{
           return key+" NULLS LAST" ;
        }
        return key;
    }
    
    /**
     * Fills export header lines with the period, time window, start and end, business-hour rule
     * and excluded days; nothing is added when builder.params is null.
     */
    public void getTimePeriodHeaderMap(AdvancedReportBuilder builder, Map hdrMap) {

        String startTime = "", endTime = "";
        String timewindowStr;
        if (builder.params != null) {
            if (builder.params.time != null) {
                hdrMap.put("Period", CustomReportUtil.getTranslatedTimePeriod(builder.timePeriod));
                // Custom periods, and alarm reports with a time window, show the exact start and
                // end times.
                if ("custom".equals(builder.timePeriod) || (builder.timeWindow != null && "5".equals(builder.moduleId))) {
                    startTime = ReportUtil.getInstance().formatDefaultTime(builder.params.time.startTime);
                    endTime = ReportUtil.getInstance().formatDefaultTime(builder.params.time.endTime);
                } else if (builder.timeWindow != null && "0-24".equals(builder.timeWindow)) {
                    List timeArray = Arrays.asList("Today", "twelvehours", "twfourhours", "thismonth", "thisweek", "onehour", "twohours", "fourhours", "sixhours");
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(builder.params.time.startTime);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    startTime = ReportUtil.getInstance().formatDefaultTime(c.getTime());
                    if (timeArray.contains(builder.timePeriod)) {
                        c.setTimeInMillis(builder.params.time.endTime);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);
                    } else {
                        c.setTimeInMillis(builder.params.time.endTime);
                        c.add(Calendar.SECOND, 1);
                    }
                    endTime = ReportUtil.getInstance().formatDefaultTime(c.getTime());
                }
            }

            if (builder.timeWindow != null) {
                int index;
                // Known windows are shown with their display text, unknown ones as the raw value.
                if ((index = ReportUtil.timeWindows.indexOf(builder.timeWindow)) != -1) {
                    timewindowStr = ReportUtil.timeWindowsDisplay.get(index);
                } else {
                    timewindowStr = builder.timeWindow;
                }
                hdrMap.put("Time Window", timewindowStr);
            }

            if (!startTime.isEmpty() && !endTime.isEmpty()) {
                hdrMap.put("StartTime", startTime);
                hdrMap.put("EndTime", endTime);
            }

            if (builder.params.businessRuleID != null) {
                hdrMap.put("Business Hour Rule", (String) ReportUtil.businessRule.get(builder.params.businessRuleID));
                ReportUtil.setBusinessHourDetailsForReports(builder.params, hdrMap);
            }

            if (builder.params.parameterMap != null && builder.params.parameterMap.containsKey("excludedDays")) {
                HashMap hash = new HashMap(7);
                hash.put("Sunday", NmsUtil.GetString("webclient.admin.scheduledt.sunday"));
                hash.put("Monday", NmsUtil.GetString("webclient.admin.scheduledt.monday"));
                hash.put("Tuesday", NmsUtil.GetString("webclient.admin.scheduledt.tuesday"));
                hash.put("Wednesday", NmsUtil.GetString("webclient.admin.scheduledt.wednesday"));
                hash.put("Thursday", NmsUtil.GetString("webclient.admin.scheduledt.thursday"));
                hash.put("Friday", NmsUtil.GetString("webclient.admin.scheduledt.friday"));
                hash.put("Saturday", NmsUtil.GetString("webclient.admin.scheduledt.saturday"));
                // Each excluded day must be one of the seven English day names, trimmed, since
                // they are looked up in the map to get translated names.
                String[] daysExcluded = builder.params.parameterMap.get("excludedDays").toString().split(",");
                String excluded = "";
                for (String days : daysExcluded) {
                    if ("".equals(excluded)) {
                        excluded = hash.get(days.trim()).toString();
                    } else {
                        excluded = excluded + "," + hash.get(days.trim());
                    }
                }
                hdrMap.put("webclient.report.Excluded.Days.pdf.header", excluded);
            }

        }

    }
}
