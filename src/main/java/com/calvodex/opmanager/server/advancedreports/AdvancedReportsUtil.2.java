package com.calvodex.opmanager.server.advancedreports;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.me.opmanager.wireless.meraki.restapi.MerakiConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdvancedReportsUtil {
	private List< String > allComponentIds = new ArrayList<String>();
	public static Map<String,String> allAvailabilityMonitorsNamevsDisplayName = new HashMap<String, String>();
	/**
	 * Sorts the given list in place and returns the same instance, so callers can sort and store
	 * it in one step. Values are compared as strings, so "10" sorts before "9". Every map must
	 * hold a non-null value under sortOn, or the compare throws.
	 */
	public List<Map> sortListOfMap(List list,final String sortOn){
		Collections.sort(list,new Comparator<Map>() {
			public int compare(Map m1, Map m2) {
				return (m1.get(sortOn).toString().compareTo(m2.get(sortOn).toString()));
			}
		});
		return list;
	}
	private void addIntoComponentForEdit(Component component,String displayName,String columnName) {
		addIntoComponentForEdit(component, displayName, columnName, columnName);
	}
	private void addIntoComponentForEdit(Component component,String displayName,String columnName,String columnId) {
		InventoryProperties inventoryProperties = new InventoryProperties();
		inventoryProperties.displayName = displayName;
		inventoryProperties.columnName = columnName;
		inventoryProperties.columnID=columnId;
		// Aggregate traffic and utilization columns cannot be used for sorting.
		if("Total Traffic".equals(columnName) || "Total Utilization".equals(columnName)){
			inventoryProperties.isSortBy=false;
		}
		// performance monitor, availability monitor and performance group components
		if(component.id.intValue() == 1000 || component.id.intValue() == 1001 || component.id.intValue() == 1002){
			inventoryProperties.isGroupBy = false;
		}
		// Keyed by columnName, so a later column with the same name replaces the earlier one.
		component.inventoryData.put(inventoryProperties.columnName,inventoryProperties);
	}

	private Map getFiltersMap(Integer componentId,String componentGroupId,String columnName,String columnDisplayName,InventoryProperties inventoryProperties){
		Map columnsData = new HashMap();
		columnsData.put("componentId", componentId);
		columnsData.put("componentGroupId", componentGroupId);
		columnsData.put("columnName", columnName);
		columnsData.put("columnDisplayName", NmsUtil.GetString(columnDisplayName));
		// With no properties, the filter falls back to a NUMERIC column with id "1001", not
		// default and not empty.
		String columnType = (inventoryProperties == null)?"NUMERIC":inventoryProperties.columnType;
		String columnId = (inventoryProperties == null)?"1001":inventoryProperties.columnID;
		boolean isDefaultFilter = (inventoryProperties == null)?false:inventoryProperties.isDefaultFilter;
		boolean isEmptyFilter = (inventoryProperties == null)?false:inventoryProperties.isEmptyFilter;
		// An "Availability" column always becomes a default NUMERIC filter keyed by its own name,
		// whatever the properties say.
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
			// Predefined values take precedence. The populator is only consulted when filterValues
			// is empty, and it only sets values when it returns a non-empty list.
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
			if(inventoryProperties.valueTypeNeeded){
				columnsData.put("valueTypeNeeded", "true");	
			}
		}
		return columnsData;
	}
	/**
	 * Any exception is logged and swallowed. groupedData, idVsData and filtersData can then be
	 * left partly filled.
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
			// The map is keyed by Integer component ids, so the int literal autoboxes to match.
			if (selectedComponentDataForEdit != null && selectedComponentDataForEdit.containsKey(1002)) {
				selectedCols = (List) selectedComponentDataForEdit
						.get(1002);
			}
			String parentId = "PerfGroup";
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
					addIntoComponentForEdit(perfGroupComponent, perfGroupName,
							perfGroupId,perfGroupName);
				}
				eachColumnData.put("displayName", perfGroupName);
				eachColumnData.put("value", perfGroupId);
				// The row's value is the numeric group id, while columnId and the edit entry's
				// column id use the group name. inventoryData is therefore keyed by the id.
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
				filtersData.add(getFiltersMap(1002,"PerfGroup",invenProps.columnName,invenProps.displayName,invenProps));
				
			}

			// Sorted once after all groups are added, so the rows come out in display-name order.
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
	private void setPerfData(Map idVsData, Map groupedData,
			Map selectedComponentDataForEdit, Module moduleDataForEdit, Module moduleData,List avaiableColumnsListForCommonData,List filtersData) {
		// Holds the column values already chosen for the monitor and availability components, used
		// to set isSelected on each row.
		List selectedCols = new ArrayList();
		if(selectedComponentDataForEdit != null){
			if(selectedComponentDataForEdit.containsKey(1000)){
				selectedCols = (List) selectedComponentDataForEdit.get(1000);
			}
			if(selectedComponentDataForEdit.containsKey(1001)){
				// When both keys exist, the 1001 entries are appended to the same list object
				// stored under 1000 in the caller's map.
				selectedCols.addAll((List) selectedComponentDataForEdit.get(1001));
			}
			
		} 
		ResultSet rs = null;
		PreparedStatement ps = null;
		String dbType = PureServerUtils.getDatabaseName();
		APIDBUtil util = APIDBUtil.getInstance();
		String query;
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
				// Meraki policies returned by the query are left out of the performance list.
				if (MerakiConstants.MERAKI_MONITORS_PD.contains(policyName)) {
					continue;
				}
				// Example: a DISPLAYNAME "CPU Utilization" with YAXISTEXT "Percentage" gives "CPU
				// Utilization - Percentage", after each part is localized.
				String displayName =  NmsUtil.GetString(rs.getString(2)) + " - " + NmsUtil.GetString(rs.getString(4));
				String protocol = rs.getString(3);
				// All storage protocols are merged into one "Storage Monitoring" group.
				if (AdvReportsConstants.storageMonitoringProtocols.contains(protocol)) {
					protocol = "Storage Monitoring";
				}
				
				if (moduleDataForEdit != null) {
					addIntoComponentForEdit(perfDataComponent, displayName, policyName);
				}
				componentData.put("isPerformanceData", true);
				componentData.put("componentType", protocol);
				componentData.put("componentId", protocol);
				// groupMap ensures each protocol adds its group header entry only once per call.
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
				if (idVsData.containsKey(protocol)) {
					((List) idVsData.get(protocol))
							.add(monitorNamevsPolicyName);
				} else {
					List components = new ArrayList();
					components.add(monitorNamevsPolicyName);
					// The sort runs only when a protocol's list is first created, with a single
					// element. Rows added later are appended in the query's DISPLAYNAME order.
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
				filtersData.add(getFiltersMap(1000,"PerformanceMonitors",invenProps.columnName,invenProps.displayName,invenProps));
				
			}
			
			// Reads the shared static map. Its contents come from outside this method, so an empty
			// map yields only the two fixed rows below.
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
			// Packet loss and response time are always offered, whether or not the availability
			// map has entries.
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
			
			// This one object is reused below for ResponseTime. Only the id, name and display name
			// are changed, so the type, flags and valueTypeNeeded=false carry over to the second
			// filter.
			InventoryProperties invenProps = new InventoryProperties();
			invenProps.columnID = "Packet_Loss";
			invenProps.columnName = "Packet_Loss";
			invenProps.columnType = "NUMERIC";
			invenProps.displayName = NmsUtil.GetString("PacketLoss")+ " - " + NmsUtil.GetString("Percentage");
			invenProps.isDefaultFilter = false;
			invenProps.isEmptyFilter = true;
			invenProps.valueTypeNeeded = false;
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
				// Down time history is only offered outside the central editions.
				if (!NmsUtil.isOPMCentral_OR_OPMPlusCentral && !NmsUtil.isMSPCentral) {
					addIntoComponentForEdit(availibilityComponent, "opm.advreports.downTimeHistory", "DownTimeHistory");
				}
				// Components are registered only in edit mode, after all their columns have been
				// added.
				moduleDataForEdit.componentData.put(1000, perfDataComponent);
				moduleDataForEdit.componentData.put(1001, availibilityComponent);
			}
		} catch (Exception e) {
			OpManagerLogger
					.printLog(2, "Exception occured while fetching associated monitors list for devices, Error Message :  " + e.getMessage());
			e.printStackTrace();
		} finally {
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
	 * groupedData maps an index string to a map holding "groupHeader" and a "groups" list. The
	 * header is taken only from the first call for each key.
	 */
	private void addIntoGroupedData(String key, String groupHeader,Map componentData,
			Map groupedData) {
		if (groupedData.containsKey(key)) {
			// Only checked once the group key exists. allComponentIds is per instance, so a
			// component id already added under any key is never added a second time by this
			// object. A new key always takes its first component.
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

	
	private void addColsToSelectBasedOnParentComp(Component componentObject, Map groupedData, Module module) {
		
		// A base component with no inventory columns gets no entry in the grouped data.
		if (componentObject.isBaseComponent && (componentObject.inventoryData==null || componentObject.inventoryData.isEmpty())) {
			return;
		}
		Map componentData = new HashMap();
		componentData.put("componentType", NmsUtil.GetString(componentObject.componentTypeTranslationKey));
		componentData.put("componentId", componentObject.componentType);
		String parentComponentName = componentObject.parentComponentName;
		// Components whose parent has no configured sequence fall under index "1" with the
		// "General" header.
		String index = "1", parentComponentKey = "General";
		if (module.parentComponentSequence.containsKey(parentComponentName)) {
			index = module.parentComponentSequence.get(parentComponentName).toString();
			parentComponentKey = module.parentComponentSequenceKey.get(parentComponentName).toString();
		}
		addIntoGroupedData(index, NmsUtil.GetString(parentComponentKey), componentData, groupedData);
		
	}
}
