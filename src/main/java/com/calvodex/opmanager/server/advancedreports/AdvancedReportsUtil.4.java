package com.calvodex.opmanager.server.advancedreports;
import com.adventnet.nms.util.NmsUtil;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdvancedReportsUtil {

    private Module module;
    private Map<String, InventoryProperties> customFunctions = new HashMap<>();


    /**
     * Falls back to the localized form of the name itself when the builder has no display name for
     * its id.
     */
    private String getDisplayableColumnName(AdvancedReportBuilder builder, String columnName) {
        String columnId = getColumnId(columnName);
        if (builder.displayableColumnName.containsKey(columnId))
            return builder.displayableColumnName.get(columnId);
        return NmsUtil.GetString(columnName);
    }

    /**
     * Returns the columnID of the first inventory property whose displayName matches, across all
     * components of the module, or null if none matches.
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

    private Object getDisplayableColumnValue(AdvancedReportBuilder builder, String columnAlias, Object columnValue, ResultSet rs) {
        String columnId = getColumnId(columnAlias);
        // Columns listed here bypass both custom functions and filter-value mapping.
        if (builder.ignoreColumnFilterandFunction.contains(columnId)) return columnValue;
        if (customFunctions.containsKey(columnAlias)) {
            InventoryProperties inventoryProperties = customFunctions.get(columnAlias);
            if (inventoryProperties.isCustomFunction || builder.overrideCustomFunction.containsKey(columnId)) {
                // A builder override takes precedence over the function named in the inventory
                // properties.
                String functionName = builder.overrideCustomFunction.containsKey(columnId) ? builder.overrideCustomFunction.get(columnId) : inventoryProperties.functionName;
                // Dependent columns are matched against result set column names ignoring case, and
                // stored under the spelling given in dependentColumns. Columns not found are
                // simply absent from the map.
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
                // Without a custom function the value is mapped through filterValues; a null
                // columnValue throws NullPointerException here.
                if (inventoryProperties.filterValues.containsKey(columnValue.toString()))
                    return NmsUtil.GetString(inventoryProperties.filterValues.get(columnValue.toString()).toString());
            }
        }
        return columnValue;
    }

    /**
     * Records the rowspan for a grouped column on the row where the group starts, creating that
     * row's groupingData map on first use.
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

    public void appendComponentFinalQuery(AdvancedReportBuilder builder, Component baseComponent, boolean isFilter, Set keys) {
        boolean isBaseCompPropNotSelected = true;
        String referredName = baseComponent.referredName;
        String referenceName = baseComponent.referenceName;
        // A component without join columns on either side cannot be joined, so nothing is
        // appended.
        if (referredName.trim().equals("") || referenceName.trim().equals("")) return;
        // Keys hold component ids as strings, so the id is turned into text before the lookup.
        if (keys.contains("" + baseComponent.id)) {
            isBaseCompPropNotSelected = false;
        }
        // Join the component's table only when none of its properties are selected and it is not joined yet
        if (isBaseCompPropNotSelected && builder.inventoryDataQuery.indexOf(baseComponent.sourceTable) == -1) {
            baseComponent.fillFinalQuery(new ArrayList(keys), baseComponent.id.intValue());
            builder.inventoryDataQuery.append(" ");
            builder.inventoryDataQuery.append(baseComponent.join).append(" ");
            builder.inventoryDataQuery.append(baseComponent.finalQuery).append(" ON ");
            String referredNames[] = referredName.split(",");
            String referenceNames[] = referenceName.split(",");
            // The ON clause pairs the i-th reference name with the i-th referred name, so both
            // comma lists must have the same length; a shorter referenceName list throws
            // ArrayIndexOutOfBoundsException. For "a,b" and "x,y" this emits "src.x=base.a AND
            // src.y=base.b".
            for (int i = 0; i < referredNames.length; i++) {
                if (i != 0) builder.inventoryDataQuery.append(" AND ");
                builder.inventoryDataQuery.append(baseComponent.sourceTable).append(".").append(referenceNames[i]);
                // A non-blank condition replaces "=" as the operator between the two columns, for
                // every pair in the loop.
                if (baseComponent.condition != null && !baseComponent.condition.trim().isEmpty()) builder.inventoryDataQuery.append(baseComponent.condition);
                else builder.inventoryDataQuery.append("=");
                builder.inventoryDataQuery.append(module.basetable).append(".").append(referredNames[i]).append(" ");
            }
        } else builder.inventoryDataQuery.append(" ");

    }
}
