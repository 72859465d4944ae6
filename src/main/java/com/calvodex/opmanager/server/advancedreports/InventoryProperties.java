/*
 * Plain holder of one report column's metadata: its names, SQL type and table, whether it is
 * wrapped in an SQL function or in a named custom function, and defaulted flags for filtering,
 * grouping and sorting.
 */
package com.calvodex.opmanager.server.advancedreports;

import java.util.HashMap;
import java.util.Map;

public class InventoryProperties
{
    public String displayName;
    public String columnName;
    public String columnID;
    public boolean isFunction = false;
    /**
     * Written into the select list when isFunction is set, and passed to
     * AdvancedReportsCustomFunctions when isCustomFunction is set.
     */
    public String functionName;
    public boolean isCustomFunction = false;
    public String columnType;
    public String tableName;
    public Map filterValues = new HashMap();
    public boolean ignoreFilter = false;
    public String filterPropertiesPopulator;
    public boolean isDefaultFilter = false;
    public String dependentColumns;
    public boolean isEmptyFilter = true;
    public boolean isGroupBy = true;
    public boolean isSortBy = true;
    public boolean isInternal = false;
    public boolean valueTypeNeeded=false;
}
