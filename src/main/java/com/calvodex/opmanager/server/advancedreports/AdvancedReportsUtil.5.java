package com.calvodex.opmanager.server.advancedreports;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.api.AlarmApiUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the inventory SQL for an advanced report from the module's component metadata and stores
 * it in the builder; the order in which clauses are added matters.
 */
public class AdvancedReportsUtil
{
	AdvancedReportsDataStore dataStore;
    private boolean getOnlyModelData = false;
    private Module module;
    private Set<String> allColumnsFormattedNames = new LinkedHashSet<String>();
    private boolean defaultCond = false;
    protected Map filtersMap = new LinkedHashMap();
	private AdvancedReportQueryHelper arqh = null;

    public void generateInventoryQuery(JSONObject filters, AdvancedReportBuilder builder) throws Exception{
    	module = dataStore.getModuleData(Integer.parseInt(builder.moduleId));    	
    	builder.inventoryDataQuery = new StringBuffer(module.baseQuery); 
        Iterator sortedKeys = builder.selectedColumnData.keys();
        Set<String> keys = new TreeSet<String>();
        while(sortedKeys.hasNext()) {
    	    keys.add(sortedKeys.next().toString());
        }
        Map groupByColMap = new HashMap();
        if(builder.groupBy != null && !builder.groupBy.isEmpty()) {
        	builder.groupByAndOrderBy = getGroupByWithOrder(builder.groupBy, groupByColMap, true);
        } else {
        	builder.groupByAndOrderBy = getGroupByWithOrder(builder.sortBy, groupByColMap, false);
        }
    	JSONObject filterData = null;
    	Set<String> filterComponenetIds = new HashSet<String>();
    	if (filters != null && filters.has("filters")) {
    		filterData = (JSONObject) filters.get("filters");
    		filterComponenetIds = new HashSet<String>(filterData.keySet());
    	}
        // Iterating the sorted key set puts joins in ascending component-id order, so query text
        // is repeatable between runs.
        for(String id : keys) {
            // A component that is both selected and filtered is handled here; what remains in
            // filterComponenetIds gets a join only for filtering in the loop below.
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
            // A base component different from the component itself must be joined first, and only
            // once per query; baseComponentsAddedToQuery records which ones are already in.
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
            // Group-by and sort columns of this component are merged into its selected columns so
            // they are present in the select list.
            if (groupByColMap.containsKey(componentId)) {
            	colNames.addAll((Set)groupByColMap.get(componentId));
            }
            component.fillFinalQuery(colNames, filterData, filtersMap, builder);
            // A component left with no column data after fillFinalQuery adds neither select
            // columns nor a join.
            if(component.emptyColData) {
            	continue;
            }
            addSelectColumnsToQuery(colNames, component, builder);

            // A component that was already added as a base component has its join in the query
            // already, so only its select columns are added here.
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
                // referredName, referenceName and a comma-separated condition are split pairwise,
                // so all three must list the same number of entries; the i-th entries form the
                // i-th ON term, joined with AND.
                for (int i=0; i< referredNames.length; i++){
                	if (i != 0) {
                		builder.inventoryDataQuery.append(" AND ");
                	}
                    builder.inventoryDataQuery.append(component.sourceTable);
                    builder.inventoryDataQuery.append(".");
                    builder.inventoryDataQuery.append(referenceNames[i]);
                	if (component.condition != null && !component.condition.trim().isEmpty()) {
                		// A condition holding commas supplies one operator per join column; a
                		// single condition is reused for every column.
                		if (component.condition.contains(",")) {
                			String[] conditions = component.condition.split(",");
                			builder.inventoryDataQuery.append(conditions[i]);
                		} else {
                			builder.inventoryDataQuery.append(component.condition);
                		}
                	}
                	else {
                		// With no condition given, the join columns are compared for equality.
                		builder.inventoryDataQuery.append("=");
                	}
                	// A component that hangs off a base component joins to that base component's
                	// table instead of the module base table.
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
            // After its join is written, a base component is recorded so later components that
            // point to it do not join it again.
            if(component.isBaseComponent && !builder.baseComponentsAddedToQuery.contains(componentId)) {
                builder.baseComponentsAddedToQuery.add(componentId);
            }
         } 
        // Components used only in filters; only columns marked as default filters are taken, and
        // the rest are logged and skipped.
        for ( String componentId : filterComponenetIds) {
        	// Availability filters add no join; their column names are gathered in
        	// availMonitorsList once each, for the availability subquery later.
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
            	// The base component's query is appended first so this filter-only join can refer
            	// to its source table.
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
        // The criteria view is copied from the query as it stands here, before the user
        // restriction, extra monitor columns, default condition and filters are added.
        if (builder.inventoryCriteriaViewNeeded) {
	        long stime = System.currentTimeMillis();
        	builder.inventoryCriteriaViewQuery = new StringBuffer(builder.inventoryDataQuery);
	        generateSQLViewForSubQueryCriteria(builder, filterData);
	        long eTime = System.currentTimeMillis();
	        	OpManagerLogger.printLog(1, "Time taken for generateSQLViewForSubQueryCriteria : "+ (eTime - stime));
        }
        // With a user name set, rows are limited to that user's business views; the module decides
        // how OpManagerObject is joined in.
        if(builder.userName != null && !builder.userName.trim().equals("")) {
            // defaultFilterCompInQuery tells whether OpManagerObject has already been joined, so
            // the join is not written twice.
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
            // Single quotes in the user name are doubled, so a name like O'Neil becomes O''Neil
            // inside the SQL literal.
            builder.inventoryDataQuery.append(builder.userName.replace("'", "''"));
            builder.inventoryDataQuery.append("' ");// Append Business view criteria query
        }
        
        // Availability and down-history columns are added only for module ids below 5.
        if ((builder.availMonitorsList != null && !builder.availMonitorsList.isEmpty() 
        	 || builder.deviceDownTimeMonitorList != null && !builder.deviceDownTimeMonitorList.isEmpty())
             && Integer.parseInt(builder.moduleId) < 5 ) {
            boolean addAvailMonitors = false;
            // The availability list is copied before the module-specific calls, and that copy is
            // what gets appended.
            List availList = new ArrayList(builder.availMonitorsList);
            switch (builder.moduleId) {
            	case "1":                                              
            		addAvailMonitors = arqh.getAvailabilityQueryForInventory(builder);    
                    arqh.getDeviceDownHistoryQueryForInventory(builder);
            		break;
            	case "2":                                                
                    // Marks the request as interface-based before the availability query is built.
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
            // The availability and down-history columns are spliced in just before the first "
            // FROM " plus base table, so they join the select list instead of landing after the
            // joins; everything from that point on is kept aside in toReplace and appended back
            // afterwards.
            String toReplace = " FROM "+ module.basetable;
            int indexOfMObj = builder.inventoryDataQuery.indexOf(toReplace);
            toReplace = builder.inventoryDataQuery.substring(indexOfMObj);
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
        if ("1".equals(builder.moduleId)  ) {
            if((builder.isPerfNeeded)){
            	if (!builder.inventoryCriteriaViewNeeded) {
                	// This is only built when no criteria view was generated earlier in this
                	// method.
                	arqh.inventoryQueryCriteria = builder.inventoryDataQuery.toString();
                	// Everything before the first "FROM" is swapped for "SELECT
                	// ManagedObject.MOID", turning the inventory query into an id-only criteria
                	// query; any ORDER BY tail is then cut off below.
                	arqh.inventoryQueryCriteria = arqh.inventoryQueryCriteria.replace(arqh.inventoryQueryCriteria.substring(0,arqh.inventoryQueryCriteria.indexOf("FROM")) , "SELECT ManagedObject.MOID ") ;
                	if(arqh.inventoryQueryCriteria.contains("ORDER BY")) {
                		arqh.inventoryQueryCriteria = arqh.inventoryQueryCriteria.substring(0, arqh.inventoryQueryCriteria.indexOf("ORDER BY"));
                	}        		
            	}
                //Perf
                arqh.getDeviceModuleQuery(builder);
	            // The same split as for availability columns: perf, perf-group and packet-loss
	            // columns go into the select list ahead of " FROM " plus base table, then the
	            // saved tail is put back.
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
        StringBuffer defaultConditionSql=getDefaultCondition();
        		
    	// Setting defaultCond records that a WHERE has already been emitted, which later clauses
    	// check before choosing WHERE or AND.
    	if(defaultConditionSql!=null) {
    		defaultCond = true;
    		builder.inventoryDataQuery.append(defaultConditionSql);
    	}

        // Filters go into the map before they are written, and both run after the default
        // condition, so they can add to its WHERE clause.
        AdvancedReportsUtil.this.addIntoFiltersMap(filterData, builder); 
        AdvancedReportsUtil.this.addFilters(filters, builder.inventoryDataQuery);

        if(builder.moduleId.equals("5")) {
            if (!builder.skipDefaultTimeFilter) {
                String criteriaToAppend = ReportUtil.getTimeBlock(builder.params, "ALERT.MODTIME");
                // The time block opens the WHERE clause only when neither a filter nor a default
                // condition has already written one; otherwise it is chained with AND.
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
    
        if(!this.getOnlyModelData) {
		 	// GROUP BY is written only when an ORDERBY entry exists and a group-by was requested;
		 	// the ORDERBY text is always appended last, after every WHERE and AND clause.
		 	if(!builder.groupByAndOrderBy.isEmpty() && builder.groupByAndOrderBy.containsKey("ORDERBY")){
		 		if(builder.groupBy != null && !builder.groupBy.isEmpty()){
		         	// Base table columns are added to the grouped columns so that every plain
		         	// column already selected also appears in the GROUP BY.
		         	for (Object baseColumn : module.baseColumns) {
		         		allColumnsFormattedNames.add(module.basetable+"."+baseColumn);
		         	}	
		         	builder.inventoryDataQuery.append(" GROUP BY ");
		         	for (String formattedColumnName : allColumnsFormattedNames){
		         		builder.inventoryDataQuery.append(formattedColumnName);
		         		builder.inventoryDataQuery.append(" ,");
		         	}
		         	// Replaces the trailing comma left by the loop with a space, so "A ,B ," ends
		         	// as "A ,B  ".
		         	builder.inventoryDataQuery.replace(builder.inventoryDataQuery.length()-1, builder.inventoryDataQuery.length(), " ");
		 		}
		 		builder.inventoryDataQuery.append(builder.groupByAndOrderBy.get("ORDERBY"));
		 	}
        }
    }
    
    /**
     * Returns null when the module has neither a full default SQL nor both a column and a value; a
     * full SQL takes priority over the column and value pair.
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
    			// The value is wrapped in single quotes as is, so it is compared as a string
    			// literal.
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
     * Appends the product filter as an AND term, so a WHERE must already exist; the caller's time
     * block or earlier filters supply it.
     */
    private void addAlarmsProductFilter(AdvancedReportBuilder builder) {
		String criteria = AlarmApiUtil.getInstance().getProductFilterAlertQuery("ALERT",builder.userId);
		if(criteria != null && !criteria.isEmpty()) {
			builder.inventoryDataQuery.append(" AND ( ");
			builder.inventoryDataQuery.append(criteria);
			builder.inventoryDataQuery.append(" ) ");
		}
	}

}
