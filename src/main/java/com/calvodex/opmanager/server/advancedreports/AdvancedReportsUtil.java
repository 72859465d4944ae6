package com.calvodex.opmanager.server.advancedreports;
import com.adventnet.me.opmanager.server.report.ReportDataUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.nms.util.NmsUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import org.json.JSONObject;

public class AdvancedReportsUtil {

	AdvancedReportsDataStore dataStore;
	int indexOfFromMObj = -1;
	private boolean getOnlyModelData = false;
	private Properties paginationProps = null;
	private boolean isPreviewReport = false;

	List headers = new ArrayList();
	private Set moNamesForPerformanceData = new LinkedHashSet();
	private Map groupByIdVsColName = new HashMap();
	private Set moIdsSet = new LinkedHashSet();
	private Module module;
	private Set<String> allColumnsFormattedNames = new LinkedHashSet<String>();
	private Set<String> displayNamesForResultSet = new LinkedHashSet<String>();
	private int groupByCount = 0;
	private List groupByDisplayNames = new ArrayList();
	private boolean defaultCond = false;
	protected Map filtersMap = new LinkedHashMap();
	private JSONObject filters;
	private boolean hasAvailabilityfilters;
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
	private List<String> allComponentIds = new ArrayList<String>();
	/**
	 * Shared by all instances and filled once in the static block; keys are monitor names and
	 * values are i18n keys or plain labels.
	 */
	public static Map<String, String> interfaceMonitorsNamevsDisplayName = new HashMap<String, String>();
	public static Map<String, String> allAvailabilityMonitorsNamevsDisplayName = new HashMap<String, String>();
	private AdvancedReportQueryHelper arqh = null;

	public AdvancedReportsUtil() {
		this.dataStore = AdvancedReportsDataStore.getInstance();
	}

	/**
	 * Used when only the column model is needed or results are paged; props holds the paging
	 * settings.
	 */
	public AdvancedReportsUtil(final Properties props, final boolean getOnlyColumnData) {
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
	 * Builds the module list for the report chooser: top-level modules as single entries,
	 * sub-modules grouped under one entry per parent display name.
	 */
	public List getModuleData() {
		final List modules = new ArrayList();
		final Map<Integer, Module> moduleObj = dataStore.getModulesData();
		// Order of the returned list follows the key order of the data store's map, so a
		// sub-module seen before any sibling creates the parent entry.
		for (final Integer id : moduleObj.keySet()) {
			// Modules the current user may not see are left out entirely, including as parents of
			// sub-modules.
			if (!ReportDataUtil.getInstance().checkAdvReportModuleIDPermission(id.toString())) {
				continue;
			}
			// A sub-module is folded under an existing entry whose values include its translated
			// parent name; entries are keyed by "ID", "displayName", "hasSubModule" and
			// "subModules", so the match is on the displayName value.
			if (moduleObj.get(id).isSubModule) {
				int moduleAppendFlag = 0;
				for (final Object i : modules) {
					final Map<Integer, Module> listData = (Map<Integer, Module>) i;
					// Every entry already in the list with a matching parent name receives this
					// sub-module, so two entries sharing a parent display name would both get it.
					if (listData.containsValue(NmsUtil.GetString(moduleObj.get(id).parentModule))) {
						moduleAppendFlag = 1;
						final Map subModuleIdVsName = new HashMap();
						subModuleIdVsName.put("ID", id);
						subModuleIdVsName.put("moduleName", NmsUtil.GetString(moduleObj.get(id).displayName));
						((List) ((Map) i).get("subModules")).add(subModuleIdVsName);
					}
				}
				// No parent entry exists yet, so one is created; it takes the first sub-module's
				// ID and the parent module's translated name as its display name.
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
	 * Builds everything the report editor needs for one module: grouped column headers, selectable
	 * columns per component, filter definitions and the perf monitor limit. When moduleDataForEdit
	 * is given, it is filled with the module's components, plus the synthetic perf and
	 * availability components for modules 2, 3 and 4. Throws NumberFormatException if id is not an
	 * integer.
	 */
	public Map getModuleData(final String id, final Map selectedComponentDataForEdit, final Module moduleDataForEdit, final Long userId) {
		final List filtersData = new ArrayList();
		final Map moduleInformation = new HashMap();
		final Map idVsData = new HashMap();
		final List avaiableColumnsListForCommonData = new ArrayList();
		final Map groupedData = new HashMap();
		final Module moduleData = this.dataStore.getModuleData(Integer.parseInt(id));
		if (moduleData.customFieldsNeeded) {
			populateCustomFieldsData(moduleData.id, moduleData);
		}
		// Holds the component id created for OpUtils custom columns, or -1 when none was created;
		// those components are skipped in the column loop below.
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
			// NCM and SPM components are hidden when that add-on is not available to this user.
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
			// Custom-patch components show only when a server parameter is "true":
			// ALARM_CYCLE_ENABLED for component 1013 or anything based on it, IGNORE_ADVREP_LIMIT
			// for the rest. Components marked onlyCentral are hidden when the server role is 0 or
			// 2.
			if ((componentObject.isCustomPatch
					&& ((componentObject.id == 1013 || componentObject.baseComponentId == 1013) ? !"true".equals(NmsUtil.getParameter("ALARM_CYCLE_ENABLED"))
							: !"true".equals(NmsUtil.getParameter("IGNORE_ADVREP_LIMIT"))))
					|| ((NmsUtil.getServerRole() == 0 || NmsUtil.getServerRole() == 2) && componentObject.onlyCentral)) {
				continue;
			}
			// Components of type "ALL" do not get a header of their own; their columns are merged
			// into the shared "Common_Information" group.
			if (!componentType.equals("ALL")) {
				addColsToSelectBasedOnParentComp(componentObject, groupedData, moduleData);
			}
			final List availableColumnsList = new ArrayList();
			for (final String columnName : componentObject.inventoryData.keySet()) {
				final InventoryProperties inventoryProperties = componentObject.inventoryData.get(columnName);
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
					// Columns flagged ignoreFilter stay selectable but get no filter entry.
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
			// Several components can share a componentType; their columns are merged into one list
			// and re-sorted by display name.
			if (idVsData.containsKey(componentObject.componentType)) {
				final List colsList = (List) idVsData.get(componentObject.componentType);
				colsList.addAll(availableColumnsList);
				idVsData.put(componentObject.componentType, this.sortListOfMap(colsList, "displayName"));
			} else {
				idVsData.put(componentObject.componentType, this.sortListOfMap(availableColumnsList, "displayName"));
			}
		}
		if (isGeneralPropertiesNeeded) {
			final Map commonInformation = new HashMap();
			commonInformation.put("componentType", NmsUtil.GetString("webclient.admin.url.genurl"));
			commonInformation.put("componentId", "Common_Information");
			this.addIntoGroupedData("1", NmsUtil.GetString("General"), commonInformation, groupedData);
		}
		// Always present in idVsData, even as an empty list when no "ALL" component contributed
		// columns.
		idVsData.put("Common_Information", this.sortListOfMap(avaiableColumnsListForCommonData, "displayName"));
		// Module ids 1 to 4 add synthetic components: 1000 for performance data and 1001 for
		// availability monitors.
		if (moduleData.id == 1) {
			this.setPerfData(idVsData, groupedData, selectedComponentDataForEdit, moduleDataForEdit, moduleData, avaiableColumnsListForCommonData, filtersData);
			this.setPerfGroups(idVsData, groupedData, selectedComponentDataForEdit, moduleDataForEdit, filtersData);
			if (moduleDataForEdit != null) {
				moduleDataForEdit.componentData.putAll(moduleData.componentData);
			}
		} else if (moduleData.id == 2) {
			final Component availibilityComponent = new Component();
			availibilityComponent.id = 1001;
			// Selections saved under 1000 and 1001 are merged into one list. When 1000 is present,
			// addAll writes into the caller's own list.
			List selectedCols2 = new ArrayList();
			if (selectedComponentDataForEdit != null) {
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
				// Total Utilization and Total Traffic are the only interface monitors that cannot
				// be sort keys.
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
				// Down time history is offered only outside central server editions.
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
			// ResponseTime is not in the static availability map, so it is added separately for
			// modules 3 and 4.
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
		// Modules 1 to 4 also get one filter per availability monitor, based on the availability
		// component's inventory data.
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
		// Default of 5 perf monitors; ADV_PERF_COUNT can override it but is capped at 10, e.g.
		// "25" becomes 10. A non-numeric value is logged and the default is kept. A zero or
		// negative value is not clamped.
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
		AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.put("ELEMENTDOWN", "Down time");
		AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.put("DEPENDENTUNAVAILABLE", "Dependent Down Time");
		AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.put("ONHOLD", "On Hold time");
		AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.put("ONMAINTENANCE", "Maintenance Time");
		AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.put("PARENTDOWN", "Parent Down Time");
		AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.put("NOTMONITORED", "Not Monitored Time");
		AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.put("UPTIME", "Up time");
		AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.put("Availability", "webclient.availreport.chartlabel.availability");
	}
}
