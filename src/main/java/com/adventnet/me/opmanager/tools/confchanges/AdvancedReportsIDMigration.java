/*
 * Rewrites the JSON parameters of Advanced Reports so that old column names, table ids and
 * component names match new ones. executeUpdate first fills the three mapping fields. It then
 * loads every Advanced Reports definition and its AddnlReportParams rows into one DataObject. For
 * each report whose moduleId is listed, it passes the selectedColumns, criteria, headerSequence
 * and groupBy rows to the matching update method. Each method parses VALUECOLUMN, applies column
 * renames before table moves (and, for headerSequence, component renames last), and writes the
 * JSON back into the row only on change. The DataObject is saved once at the end, and only if some
 * row changed.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvancedReportsIDMigration implements DBMigrationIfc {

	/**
	 * Module id to (table id to Properties of old column name to new column name); only
	 * executeUpdate fills it, so a public update method called before that finds no renames.
	 */
	Map<String ,Map> moduleDataForUpdate = new HashMap<>();
	/**
	 * Module id to (old table id to (column name to new table id)); for module 10, LABEL found
	 * under table 2 moves to table 3.
	 */
	Map<String ,Map> moduleDataForChange= new HashMap<>();
	/**
	 * Old to new component names matched against a header's parentId; it is not keyed by module,
	 * so it applies to the headerSequence of every listed module.
	 */
	Map<String,String> updateComponentType = new HashMap<>();
	
	@Override
	public void executeUpdate(Hashtable hash) {

		try
		{
			OpManagerLogger.printLog(1, "AdvancedReports ID Migration started...");
		
			// Only reports whose moduleId parameter equals one of these strings exactly are
			// touched.
			List<String> moduleIdsToUpdate = new ArrayList<>();
			moduleIdsToUpdate.add("1");
			moduleIdsToUpdate.add("2");
			moduleIdsToUpdate.add("3");
			moduleIdsToUpdate.add("4");
			moduleIdsToUpdate.add("5");
			moduleIdsToUpdate.add("6");
			moduleIdsToUpdate.add("8");
			moduleIdsToUpdate.add("9");
			moduleIdsToUpdate.add("10");
			
			// Column renames within the same table id. Key is the old column name and value is the new one
			Map<String,Properties> updateColumnName = new HashMap<>();
			Properties properties = new Properties();
			properties.put("DISPLAYNAME", "GROUPNAME");
			updateColumnName.put("4", properties);
			moduleDataForUpdate.put("8", updateColumnName);
			
			// Table Column Changes into new Table Ids
			// Key has to be the old table id and values are columns that has to be moved to new table id
			Map<String,Map> changeColumnNameComp = new HashMap<>();
			
			HashMap<String,String> thresholdMap = new HashMap<>();
			thresholdMap.put("LABEL", "6");
			thresholdMap.put("GroupName", "7");
			changeColumnNameComp.put("4", thresholdMap);
			// Modules 9 and 10 each get their own map object, so the credential entries added below
			// apply only to module 10, and the threshold entries only to module 9.
			moduleDataForChange.put("9", changeColumnNameComp);
			changeColumnNameComp = new HashMap<>();
			
			HashMap<String,String> credentialMap = new HashMap<>();
			credentialMap.put("LABEL", "3");
			credentialMap.put("DevGroupName", "4");
			credentialMap.put("Stats", "5");
			changeColumnNameComp.put("2", credentialMap);
			moduleDataForChange.put("10", changeColumnNameComp);
			
			// Module Name Changes. Key should be old and value should be new
			updateComponentType.put("Custom Fields", "CustomFields");
			updateComponentType.put("VMware-vCenter", "VMwarevCenter");
			updateComponentType.put("VMware-Host", "VMwareHost");
			updateComponentType.put("VMware-VM", "VMwareVM");
			updateComponentType.put("HyperV-Host", "HyperVHost");
			updateComponentType.put("HyperV-VM", "HyperVVM");
			updateComponentType.put("Xen-Host", "XenHost");
			updateComponentType.put("Xen-VM", "XenVM");
			updateComponentType.put("Nutanix-Cluster", "NutanixCluster");
			updateComponentType.put("Nutanix-Host", "NutanixHost");
			updateComponentType.put("Nutanix-VM", "NutanixVM");
			// The comma-separated text is a single key, so it matches only a parentId holding
			// exactly this whole string.
			updateComponentType.put("RAID,FCSwitch,TapeLibrary", "Storage");
			updateComponentType.put("PROBE DETAILS", "PROBEDETAILS");
			updateComponentType.put("WireLess LAN Controller", "WireLessLANController");
			updateComponentType.put("Switch-Stack", "SwitchStack");
			updateComponentType.put("Hardware Details", "HardwareDetails");
			updateComponentType.put("Meraki Controller", "MerakiController");
			updateComponentType.put("Meraki Device Details", "MerakiDeviceDetails");
			updateComponentType.put("Parent Device Details", "ParentDeviceDetails");
			updateComponentType.put("Alert Details", "AlertDetails");
			updateComponentType.put("Device Details", "DeviceDetails"); 
			updateComponentType.put("Global URLs", "GlobalURLs"); 
			updateComponentType.put("Device Properties", "DeviceProperties"); 
			
			// Set when any update method reports a change; it alone decides whether the DataObject
			// is written back.
			boolean isUpdate = false;
			SelectQuery sq = new SelectQueryImpl(new Table("ReportDefinition"));
			sq.addSelectColumn(new Column("ReportDefinition", "*"));
			sq.addSelectColumn(new Column("AddnlReportParams", "*"));
			sq.addSelectColumn(new Column("ReportType", "*"));
			sq.addJoin(new Join("ReportDefinition","AddnlReportParams", new String[] { "ID" },		new String[] { "ID" }, 2));
			sq.addJoin(new Join("ReportDefinition", "ReportType", new String[] { "TYPE" }, new String[] { "ID" }, 2));
			sq.setCriteria(new Criteria(new Column("ReportType","NAME"),"Advanced Reports",0));
			
			// One fetch brings every matching ReportDefinition, AddnlReportParams and ReportType
			// row; all later lookups and edits work on this in-memory object.
			DataObject dObj = DataAccess.get(sq);
			Iterator it = dObj.getRows("ReportDefinition");
			while (it.hasNext()) {
				Row reportDefinitionRow = (Row) it.next();
				String reportID = reportDefinitionRow.get("ID").toString();
			
				Criteria criteria = new Criteria(new Column("AddnlReportParams", "ID"), reportID, 0)
						.and(new Criteria(new Column("AddnlReportParams", "KEYCOLUMN"),"moduleId",0));
		
				// Filters the already loaded rows in memory, without a new query, to reach this
				// report's moduleId parameter.
				DataObject moduleIdObj = dObj.getDataObject("AddnlReportParams", criteria);
				if(moduleIdObj != null )
				{
					Row moduleIdRow = moduleIdObj.getRow("AddnlReportParams");
					String moduleId = moduleIdRow.getString("VALUECOLUMN");
					if(moduleIdsToUpdate.contains(moduleId))
					{
						// All parameter rows of this report are scanned, since each migratable
						// parameter is its own row named by KEYCOLUMN.
						DataObject addnlParamObj = dObj.getDataObject("AddnlReportParams",new Criteria(new Column("AddnlReportParams", "ID"),reportID,0));
						Iterator itr = addnlParamObj.getRows("AddnlReportParams");
						
						while(itr.hasNext())
						{
							Row addnlParamsRow = (Row)itr.next();
							String keyColumn  = addnlParamsRow.getString("KEYCOLUMN");
							switch (keyColumn) {
								case "selectedColumns":
									if(updateSelectedColumns(moduleId,dObj,addnlParamsRow))
									{
										isUpdate = true;
									}
									break;
								case "criteria":
									if(updateCriteria(moduleId,dObj,addnlParamsRow))
									{
										isUpdate = true;
									}
									break;
								case "headerSequence":
									if(updateHeaderSequence(moduleId,dObj,addnlParamsRow))
									{
										isUpdate = true;
									}
									break;
								case "groupBy":
									if(updateGroupBy(moduleId,dObj,addnlParamsRow))
									{
										isUpdate = true;
									}
									break;
								default:
									break;
							}
						}
					}
				}
			}
			if(isUpdate)
			{
				// One write covers every row changed through updateRow; an exception thrown
				// earlier skips it, so nothing is saved.
				DataAccess.update(dObj);
				OpManagerLogger.printLog(1, "AdvancedReports ID Migration completed successfully...");
			}
			else
			{
				OpManagerLogger.printLog(1, "AdvancedReports ID Migration completed...Table changes are not present.");
			}
		}
		catch(Exception e)
		{
			// Any exception, such as a JSON parse failure in one report's value, ends the whole
			// run here without a save.
			OpManagerLogger.printErr(1, "AdvancedReports: Exception occurred while updating table changes.", e);
		}	
	}

	/**
	 * Empty body, so a revert leaves the migrated JSON as it is.
	 */
	@Override
	public void executeRevert(Hashtable hash) 
	{

	}

	/**
	 * Handles selectedColumns, a JSON object of table id to column-name array. A rename removes
	 * the old name and appends the new one at the end, so module 8 turns {"4":["DISPLAYNAME","X"]}
	 * into {"4":["X","GROUPNAME"]}. Moves then take columns to their new table id: module 9 turns
	 * {"4":["LABEL","GroupName"]} into {"6":["LABEL"],"7":["GroupName"]}, dropping key 4 once
	 * empty.
	 */
	public boolean updateSelectedColumns(String moduleId,DataObject obj,Row row) throws Exception
	{
			Map<String ,Properties> columnNameMap = moduleDataForUpdate.get(moduleId);
			String value = row.getString("VALUECOLUMN");
			JSONObject selectedColumns = new JSONObject(value);
			boolean isUpdate = false;
			if(columnNameMap != null)
			{
				Set selectedTableIds = selectedColumns.keySet();
				for(String tableId : columnNameMap.keySet() )
				{
					if(selectedTableIds.contains(tableId) )
					{
						// toList yields a separate Java list, so edits reach the JSON only when it
						// is put back under the same key.
						List columnList = ((JSONArray)selectedColumns.get(tableId)).toList();
						Properties columnValues = columnNameMap.get(tableId);
						
						for(Object oldColumnName : columnValues.keySet() )
						{
							if(columnList.contains(oldColumnName))
							{
								isUpdate = true;
								// remove(Object) drops only the first occurrence of the old name.
								columnList.remove(oldColumnName);
								columnList.add(columnValues.get(oldColumnName));
							}
						}
						selectedColumns.put(tableId, columnList);
					}
				}
			}
			
			Map<String ,Map> tableIdsMap = moduleDataForChange.get(moduleId);
			if(tableIdsMap != null)
			{
				Set selectedTableIds = selectedColumns.keySet();
				
				for(String oldTableId : tableIdsMap.keySet() )
				{
					if(selectedTableIds.contains(oldTableId) )
					{
						List oldColumnList = ((JSONArray)selectedColumns.get(oldTableId)).toList();
						Map<String,String> columnNameVsNewTableId = tableIdsMap.get(oldTableId);
						for(String columnName : columnNameVsNewTableId.keySet())
						{
							if(oldColumnList.contains(columnName))
							{
								isUpdate = true;
								String newTableId = columnNameVsNewTableId.get(columnName);
								oldColumnList.remove(columnName);
								JSONArray newColumnList;
								// Appends to an existing array for the new table id, so columns
								// already selected there are kept.
								if(selectedColumns.has(newTableId))
								{
									newColumnList = (JSONArray) selectedColumns.get(newTableId);
									newColumnList.put(columnName);
								}
								else
								{
									newColumnList =  new JSONArray();
									newColumnList.put(columnName);
								}
								selectedColumns.put(newTableId, newColumnList);
							}
						}
						// An old table id left with no columns is removed instead of being stored
						// as an empty array.
						if(oldColumnList == null || oldColumnList.isEmpty())
						{
							selectedColumns.remove(oldTableId);
						}
						else
						{
							selectedColumns.put(oldTableId, oldColumnList);
						}
					}
				}
			}
			
			// Writing back and calling updateRow only on change keeps unchanged rows out of the
			// final save.
			if(isUpdate)
			{
				row.set("VALUECOLUMN", selectedColumns.toString());
				obj.updateRow(row);
			}
		
			
		return isUpdate;
	}
	
	/**
	 * Handles criteria, a JSON object whose optional filters object maps table id to an array of
	 * filter objects, each with a columnName. Renames rewrite columnName in place; moves relocate
	 * the whole filter object to the new table id. Without a filters key nothing is touched and
	 * false is returned.
	 */
	public boolean updateCriteria(String moduleId,DataObject obj,Row row) throws Exception
	{
		String value = row.getString("VALUECOLUMN");
		JSONObject selectedCriteria = new JSONObject(value);
		Set selectedValues = selectedCriteria.keySet();
		boolean isUpdate = false;
		
		if(selectedValues.contains("filters"))
		{
			JSONObject filters = (JSONObject) selectedCriteria.get("filters");
			if(filters != null)
			{
				Map<String ,Properties> columnNameMap = moduleDataForUpdate.get(moduleId);
				Set<String> selectedTableIds = filters.keySet();
				
				if(columnNameMap != null)
				{
					for(String tableId : columnNameMap.keySet() )
					{
						if(selectedTableIds.contains(tableId) )
						{
							JSONArray filterList = (JSONArray) filters.get(tableId);
							Properties columnValues = columnNameMap.get(tableId);
							
							// Each filter takes at most one rename, as the inner loop stops at the
							// first matching old name.
							for(int i=0; i<filterList.length(); i++)
							{
								JSONObject valueMap = (JSONObject) filterList.get(i);
								for(Object oldColumnName : columnValues.keySet() )
								{
									if(valueMap.get("columnName").equals(oldColumnName) )
									{
										isUpdate = true;
										valueMap.put("columnName", columnValues.get(oldColumnName));
										break;
									}
								}
							}
						}
					}
				}
				
				Map<String ,Map> tableIdsMap = moduleDataForChange.get(moduleId);
				if(tableIdsMap != null)
				{
					for(String oldTableId : tableIdsMap.keySet() )
					{
						if(filters.has(oldTableId) )
						{
							// Iterates over a copy rebuilt from the array's text, so removals from
							// the live array below do not shift the positions being read.
							JSONArray filterList = new JSONArray(filters.get(oldTableId).toString());
							Map<String,String> columnNameVsNewTableId = tableIdsMap.get(oldTableId);
							
							// Number of filters already moved out of the old table's array
							int buffer = 0 ;
							for(int i=0; i<filterList.length(); i++)
							{
								JSONObject valueMap = (JSONObject) filterList.get(i);
								
								for(String columnName : columnNameVsNewTableId.keySet())
								{
									String newTableId = columnNameVsNewTableId.get(columnName);
									
									if(valueMap.get("columnName").equals(columnName) )
									{
										isUpdate = true;
										JSONArray filterArray = (JSONArray) filters.get(oldTableId);
										// The live array has lost buffer entries, so i - buffer is
										// this filter's current position; with LABEL, other,
										// GroupName under table 4 for module 9, LABEL is removed
										// at 0, then GroupName at 2 - 1 = 1, leaving only the
										// other filter.
										filterArray.remove(i - buffer);
										if(filterArray.isEmpty())
										{
											filters.remove(oldTableId);
										}
										if(filters.has(newTableId))
										{
											((JSONArray)filters.get(newTableId)).put(valueMap);
										}
										else
										{
											// The moved object is the copy's element, appended to
											// the new table id's array or placed in a fresh one.
											filters.put(newTableId,(new JSONArray().put(valueMap)));
										}
										buffer++;
										break;
									}
								}
							}
						}
					}
				}
			}
			if(isUpdate)
			{
				row.set("VALUECOLUMN", selectedCriteria.toString());
				obj.updateRow(row);
			}
		}
		return isUpdate;
	}
	
	/**
	 * Handles headerSequence, a JSON array of header objects with tableId, value and parentId.
	 * Three passes run in order: column renames on value, table moves on tableId, then parentId
	 * renames. A header lacking a key that a pass reads throws, which ends the whole migration
	 * without a save.
	 */
	public boolean updateHeaderSequence(String moduleId,DataObject obj,Row row) throws Exception
	{
		
		String value = row.getString("VALUECOLUMN");
		JSONArray selectedHeaderSequence = new JSONArray(value);
		boolean isUpdate = false;
		
		Map<String ,Properties> columnNameMap = moduleDataForUpdate.get(moduleId);
		
		if(columnNameMap != null)
		{
			Set<String> selectedTableIds = columnNameMap.keySet();
			for(int i=0;i<selectedHeaderSequence.length();i++)
			{
				JSONObject header = (JSONObject) selectedHeaderSequence.get(i);
				String selectedTableId = header.get("tableId").toString();
				String selectedColumnName = header.get("value").toString();
				
				if(selectedTableIds.contains(selectedTableId) )
				{
					legacy:for(String tableId : columnNameMap.keySet() )
					{
						Properties columnProp = columnNameMap.get(tableId);
						for(Object oldColumnName : columnProp.keySet())
						{
							if(tableId.equals(selectedTableId) && oldColumnName.equals(selectedColumnName))
							{
								isUpdate = true;
								header.put("value",columnProp.get(oldColumnName));
								break legacy;
							}	
						}
						// Only the first table id is checked
						break;
					}
				}
			}
		}
		
		// Runs after the renames, so it matches the already renamed value; module 10 turns tableId
		// 2 with value Stats into tableId 5.
		Map<String ,Map> tableIdsMap = moduleDataForChange.get(moduleId);
		if(tableIdsMap != null)
		{
			for(int i=0;i<selectedHeaderSequence.length();i++)
			{
				JSONObject header = (JSONObject) selectedHeaderSequence.get(i);
				String selectedTableId = header.get("tableId").toString();
				String selectedColumnName = header.get("value").toString();

				Set<String> oldTableIdList = tableIdsMap.keySet();
				legacy:for(String oldTableId : oldTableIdList)
				{
					Map columnNameVsNewTableId = tableIdsMap.get(oldTableId);
					Set columnNames = columnNameVsNewTableId.keySet();
					if(oldTableId.equals(selectedTableId) && columnNames.contains(selectedColumnName))
					{
						isUpdate = true;
						header.put("tableId", columnNameVsNewTableId.get(selectedColumnName));
						break legacy;
					}
				}
			}
		}
		
		// Runs for every listed module; parentId VMware-Host becomes VMwareHost, and unlisted
		// parentIds stay as they are.
		if(updateComponentType != null && !updateComponentType.isEmpty())
		{
			for(int i=0;i<selectedHeaderSequence.length();i++)
			{
				JSONObject header = (JSONObject) selectedHeaderSequence.get(i);
				String selectedColumnType = header.get("parentId").toString();
				
				if(updateComponentType.containsKey(selectedColumnType))
				{
					isUpdate = true;
					header.put("parentId", updateComponentType.get(selectedColumnType));
				}
			}
		}
   	 
		if(isUpdate)
		{
			row.set("VALUECOLUMN", selectedHeaderSequence.toString());
			obj.updateRow(row);
		}
		return isUpdate;
	}
	
	/**
	 * Handles groupBy, a JSON array of entries with id as the table id and columnName; it runs the
	 * same rename and move passes as headerSequence under these keys, with no parentId pass, so
	 * module 9 turns id 4 with columnName GroupName into id 7.
	 */
	public boolean updateGroupBy(String moduleId,DataObject obj,Row row) throws Exception{
		
	String value = row.getString("VALUECOLUMN");
	JSONArray selectedHeaderSequence = new JSONArray(value);
	boolean isUpdate = false;
	
	Map<String ,Properties> columnNameMap = moduleDataForUpdate.get(moduleId);
	
	if(columnNameMap != null)
	{
		Set<String> selectedTableIds = columnNameMap.keySet();
		for(int i=0;i<selectedHeaderSequence.length();i++)
		{
			JSONObject header = (JSONObject) selectedHeaderSequence.get(i);
			String selectedTableId = header.get("id").toString();
			String selectedColumnName = header.get("columnName").toString();
			
			if(selectedTableIds.contains(selectedTableId) )
			{
				legacy:for(String tableId : columnNameMap.keySet() )
				{
					Properties columnProp = columnNameMap.get(tableId);
					for(Object oldColumnName : columnProp.keySet())
					{
						if(tableId.equals(selectedTableId) && oldColumnName.equals(selectedColumnName))
						{
							isUpdate = true;
							header.put("columnName",columnProp.get(oldColumnName));
							break legacy;
						}	
					}
					// Only the first table id is checked
					break;
				}
			}
		}
	}
	
	// Reads columnName after any rename above, so a renamed column is matched under its new name.
	Map<String ,Map> tableIdsMap = moduleDataForChange.get(moduleId);
	if(tableIdsMap != null)
	{
		for(int i=0;i<selectedHeaderSequence.length();i++)
		{
			JSONObject header = (JSONObject) selectedHeaderSequence.get(i);
			String selectedTableId = header.get("id").toString();
			String selectedColumnName = header.get("columnName").toString();

			Set<String> oldTableIdList = tableIdsMap.keySet();
			legacy:for(String oldTableId : oldTableIdList)
			{
				Map columnNameVsNewTableId = tableIdsMap.get(oldTableId);
				Set columnNames = columnNameVsNewTableId.keySet();
				if(oldTableId.equals(selectedTableId) && columnNames.contains(selectedColumnName))
				{
					isUpdate = true;
					header.put("id", columnNameVsNewTableId.get(selectedColumnName));
					break legacy;
				}
			}
		}
	}
		
	if(isUpdate)
	{
		row.set("VALUECOLUMN", selectedHeaderSequence.toString());
		obj.updateRow(row);
	}
	
	return isUpdate;
	}

}
