package com.calvodex.opmanager.server.advancedreports;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.PureServerUtils;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedReportsUtil
{
    int indexOfFromMObj =-1;
    private Map groupByIdVsColName = new HashMap<>();
    private Module module;
    private Set<String> allColumnsFormattedNames = new LinkedHashSet<>();
    private Set<String> displayNamesForResultSet = new LinkedHashSet<>();
    private int groupByCount = 0;
    private List groupByDisplayNames = new ArrayList<>();
    private boolean defaultCond = false;
    protected Map filtersMap = new LinkedHashMap<>();
    private Map<String, InventoryProperties> customFunctions = new HashMap<>();
    
	private AdvancedReportQueryHelper arqh = null;
	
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
					filtersMap.put(filterId, getFilterQuery(componentData,filterObject, builder).toString());

					if ((filterObject.get("operator").toString().contains("contains")))
					{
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
					if("ResponseTime".equalsIgnoreCase(columnName)) {
						columnName = "response_time";
					} 
					formattedColumnName.append(columnName);
				}
				else {
					formattedColumnName.append(constructFormattedColumnNames(component,columnName));
				}
				if(isGroupBy) {
					//For Displaying Group by Columns.
					groupByDisplayNames.add(component.inventoryData.get(columnName).displayName);
					//Group By Columns
					allColumnsFormattedNames.add(formattedColumnName.toString());
				}
				orderByStringToAppend.append(" ");
				orderByStringToAppend.append(formattedColumnName);
				orderByStringToAppend.append(" ");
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

	private synchronized void generateSQLViewForSubQueryCriteria(AdvancedReportBuilder builder, JSONObject filterData)
	{
		if(builder.inventoryCriteriaViewNeeded)
		{ 
			StringBuffer baseInventoryQuery = new StringBuffer(builder.inventoryCriteriaViewQuery.toString().replace(builder.inventoryCriteriaViewQuery.substring(0, builder.inventoryCriteriaViewQuery.indexOf("FROM")),"SELECT ManagedObject.MOID "));
			StringBuffer defaultConditionSql =getDefaultCondition();
			if(defaultConditionSql!=null) {
				defaultCond=true;
				baseInventoryQuery.append(defaultConditionSql);
			}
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
				baseInventoryQuery.replace(baseInventoryQuery.length()-6,baseInventoryQuery.length(),"");
			}
			else
			{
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
					int placeHolderIndex = baseInventoryQuery.indexOf("?", searchFrom);
					type = existingPsTypes.get(i);
					String literal;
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
				if(!ReportUtil.checkForSQLInjection(baseInventoryQuery.toString())) {

					String viewName = "AdvancedReport_" + System.currentTimeMillis();
					StringBuffer viewQuery = new StringBuffer("CREATE MATERIALIZED VIEW ");
 
					// Materialized view only for PostgreSQL
					if(!PureServerUtils.getDatabaseName().equalsIgnoreCase("POSTGRESQL")) {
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
	private static String toNumericLiteral(String value)
	{
		return new BigDecimal(value.trim()).toPlainString();
	}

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
			indexOfFromMObj += columnsToAdd.length();
		}
	}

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

	protected StringBuffer getFilterQuery(Component component, JSONObject filter, AdvancedReportBuilder builder) throws JSONException {
		String filterId = filter.get("filterId").toString();
		if(builder != null)
		{
			builder.filtersIdVsComponentId.put(filterId, component.id);
		}
		String columnName = filter.get("columnName").toString();
		String formatedColumnName= "";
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
	    
}
