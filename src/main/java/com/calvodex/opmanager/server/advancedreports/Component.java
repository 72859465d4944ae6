/*
 * Holds one report component's SQL fragment and column metadata, and builds from them the subquery
 * text kept in finalQuery, wrapped in parentheses and aliased by sourceTable. One fillFinalQuery
 * overload only wraps the query, dropping "(?)," placeholders on the base component when its own
 * columns were not chosen. The other fills "(?)" with the selected columns and turns this
 * component's filters into a parameterized criteria block. It pushes each bound value and type
 * onto the builder's lists in the same order as the "?" marks it writes. With no query, finalQuery
 * is just the source table name.
 */
package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.me.opmanager.server.report.ReportUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mutable holder whose public fields must be filled before either fillFinalQuery overload runs;
 * the overloads write finalQuery and may set emptyColData.
 */
public class Component
{
    /**
     * Defaults to -1; the id's string form is the key under which this component's filters are
     * looked up in the filters JSON.
     */
    public Integer id = -1;
    public String query = null;
    /**
     * Null until one of the fillFinalQuery overloads assigns it.
     */
    public StringBuffer finalQuery;
    public String sourceTable;
    public String join;
    public String componentTypeTranslationKey; //translation key of the component type
    public String componentType;
    public String parentComponentName;
    public String parentComponentKey; //translation key of the parent component
    public boolean internalFunction; //filter criteria gets appended with OR instead of WHERE
    public boolean onlyCentral = false;
    public boolean isCustomPatch = false;
    public boolean emptyColData = false; // once a component doesn't have selected columns, then the query should not run.
    public boolean internalQuery=false;
    public String referredName = "";
    public String referenceName = "";
    public Integer baseComponentId = -1;
    public boolean isBaseComponent = false; //To find out whether the current component name is base element
    public  String condition;
    /**
     * Column metadata keyed by column name. Every column named in one of this component's filters
     * must be present, since its properties are read without a check.
     */
    public Map<String, InventoryProperties> inventoryData = new HashMap<>();
    /**
     * Wraps the raw query as "(query) as sourceTable". When this is the base component and
     * baseCompId is not selected, each "(?)" followed by a comma is removed, spaces inside the
     * brackets and before the comma included, so "SELECT ( ? ) , A.X" becomes "SELECT  A.X".
     */
    protected void fillFinalQuery(List selectedCompId, int baseCompId)
    {
        if(query != null && !query.isEmpty()){
            finalQuery = new StringBuffer("(");
            StringBuffer strbuffer = new StringBuffer(this.query);
            boolean isBaseCompPropNotSelected = true;
            //if base component properties are not selected by user, replace (?) with empty string.
            if(selectedCompId.contains(baseCompId+""))
            {
                isBaseCompPropNotSelected = false;
            }
            else
            {
                isBaseCompPropNotSelected = true;
            }
            if(isBaseComponent && isBaseCompPropNotSelected)
            {
                Pattern pattern = Pattern.compile("\\(\\s*\\?\\s*\\)\\s*,");
                Matcher matcher = pattern.matcher(strbuffer);
                finalQuery.append(matcher.replaceAll(""));
            }
            else
                finalQuery.append(strbuffer);

            finalQuery.append(") as ");
            finalQuery.append(this.sourceTable);
        }
        else{
            // Without a query the component is referenced directly by its table name.
            finalQuery=new StringBuffer(this.sourceTable);
        }
    }

    /**
     * Builds the subquery for the chosen columns and this component's filters. filtersMap receives
     * each filter's SQL under its filterId, plus shared "values" and "types" maps.
     * builder.stmtValues, stmtTypes, filterValues and filterTypes receive values in the order
     * their "?" marks are written. selectedColumns is changed in place: each filtered column is
     * added to it.
     */
    protected void fillFinalQuery(Set selectedColumns, JSONObject filters, Map filtersMap, AdvancedReportBuilder builder) throws Exception
    {
        StringBuffer columns=new StringBuffer(" ");
        StringBuffer filterData=new StringBuffer("");
        boolean addCriteriaBlock=true;
        if(selectedColumns != null && !selectedColumns.isEmpty() && this.query != null)
        {
            String id = this.id.toString() ;
            // When filters has key "1001" and the builder's module id is not "5", no criteria text
            // is built here, though filter values are still recorded in filtersMap.
            if(filters !=null && filters.has("1001")&& !builder.moduleId.equals("5"))
            {
                addCriteriaBlock=false;
            }
            // This component's filters are removed from the JSON once handled, so a later call
            // with the same object finds none for it.
            if(filters != null && filters.has(id)) // handles the filters
            {
                JSONArray filterArray = (JSONArray)filters.get(id);
                int size = filterArray.length();
                AdvancedReportsUtil advancedReportsUtil = new AdvancedReportsUtil();
                for(int j =0;j<size ;j++)
                {
                    JSONObject filterObject = (JSONObject) filterArray.get(j);
                    String filterId = filterObject.get("filterId").toString();
                    filtersMap.put(filterId,advancedReportsUtil.getFilterQuery(this, filterObject, builder).toString());
                    String columnName = filterObject.get("columnName").toString();
                    InventoryProperties inventoryProperties = inventoryData.get(columnName);
                    String value=filterObject.get("value").toString();
                    // Values for custom-function columns arrive in display units and are converted
                    // back first, e.g. SECSTOMINS minutes to seconds.
                    if(inventoryProperties.isCustomFunction)
                    {
                        value=AdvancedReportsCustomFunctions.customFunctionsReverseFormat(inventoryProperties.functionName,value).toString();
                    }
                    String operator=filterObject.get("operator").toString().toLowerCase();
                    // Both "contains" and "notcontains" include the text "contains", so both pass
                    // their value through the LIKE helper.
                    if(operator.contains("contains"))
                    {
                        value = advancedReportsUtil.addModifiedColumnNameIntoFiltersForLike(value);
                    }
                    // Empty and notempty filters carry no value, so nothing is recorded for them.
                    if(!(operator.equals("empty") || operator.equals("notempty")))
                    {
                        // The values and types maps are created together on first use; later
                        // filters add to them under their filterId.
                        if(filtersMap.containsKey("values"))
                        {
                             ((Map)filtersMap.get("values")).put(filterId, value);
                            ((Map)filtersMap.get("types")).put(filterId, inventoryProperties.columnType);
                        }
                        else
                        {
                            Map newValuesMap  = new HashMap();
                            newValuesMap.put(filterId, value);
                            filtersMap.put("values", newValuesMap);
                            Map newTypesMap = new HashMap();
                            newTypesMap.put(filterId, inventoryProperties.columnType);
                            filtersMap.put("types", newTypesMap);
                        }
                    }
                    selectedColumns.add(columnName);
                    // Criteria text is built only when allowed above and only for plain columns;
                    // function columns still have their value recorded in filtersMap.
                    if(addCriteriaBlock && !inventoryProperties.isFunction) //criteria block gets built only for non function columns
                    {
                        if(!(operator.equals("empty") ||operator.equals("notempty")))
                        {
                            filterData.append(columnName);
                        }
                        if(operator.equals("contains"))
                        {
                            filterData.append(" LIKE ? ");
                        }
                        else if(operator.equals("notcontains"))
                        {
                            filterData.append(" NOT LIKE ? ");
                        }
                        // Each filter that carries a value writes its column, an operator and "?",
                        // then " OR ", e.g. "X> ?  OR ". Operators other than !=, <, > and the two
                        // LIKE forms fall back to "=". Empty and notempty filters write nothing
                        // here. The value goes onto both builder lists right after its
                        // placeholder, keeping them in step.
                        if(!(operator.equals("empty"))&& !(operator.equals("notempty")))
                        {
                            if(!(operator.equals("contains") ||operator.equals("notcontains")))
                            {
                                switch (operator)
                                {

                                    case "!=":
                                        filterData.append("!=");
                                        break;

                                    case "<":
                                        filterData.append("<");
                                        break;

                                    case ">":
                                        filterData.append(">");
                                        break;

                                    default:
                                        filterData.append("=");
                                        break;

                                }
                                filterData.append(" ? ");
                            }
                            builder.stmtValues.add(value);
                            builder.stmtTypes.add(inventoryProperties.columnType);
                            builder.filterValues.add(value);
                            builder.filterTypes.add(inventoryProperties.columnType);
                            filterData.append(" OR ");
                        }

                    }
                }
                filters.remove(id);
            }

            // Only columns known to inventoryData are selected. A function column becomes FN (
            // table.column ) as "Display", any other column is written by name, and each is
            // followed by ", ".
            for(Object column:selectedColumns)
            {
                if(inventoryData.containsKey(column))
                {
                    InventoryProperties inventoryprops = inventoryData.get((column.toString()));
                    if(inventoryprops.isFunction){
                        columns.append(inventoryprops.functionName);
                        columns.append(" ( ");
                        columns.append(inventoryprops.tableName);
                        columns.append(".");
                        columns.append(column);
                        columns.append(" ) ") ;
                        columns.append("as ");
                        columns.append(" \"").append(inventoryprops.displayName).append("\"");
                    }
                    else {
                        columns.append(column);
                    }
                    columns.append(", ");
                }
            }

            // If no selected column is known here, the list is still the single starting space:
            // emptyColData is set and finalQuery is left unchanged.
            if(columns.toString().equals(" "))
            {
                this.emptyColData = true;
                return;
            }
            int length=columns.length();
            // Drops the trailing ", " after the last column.
            columns.replace(length - 2, length, "");
            // Every "(?)" in the query takes the column list, and every %CURRENT_TIME% becomes the
            // current epoch milliseconds.
            this.finalQuery= new StringBuffer(this.query.replace("(?)", columns.toString()).replace("%CURRENT_TIME%", String.valueOf(System.currentTimeMillis())));
            if(addCriteriaBlock && !filterData.toString().equals(""))
            {
                if(this.internalFunction)
                {
                    // The last three characters of the trailing " OR " are replaced by a space to
                    // close the list. internalFunction components extend the query's existing
                    // condition with OR; others open WHERE ( ... ).
                    this.finalQuery.append(" OR "+filterData.replace(filterData.length()-3,filterData.length()," "));
                }
                else
                {
                    this.finalQuery.append(" WHERE ( "+filterData.replace(filterData.length()-3,filterData.length()," ")+" ) ");
                }
            }
            // Opens the derived table; the matching " ) as " and sourceTable are appended at the
            // end.
            this.finalQuery.insert(0, " ( ");
            // For module "5", components 1001 and 1009 use STARTTIME and 1004 uses ALERT.MODTIME;
            // any other id gets no time column and so no time block.
            if(builder.moduleId.equals("5")){
                String timeColumn="";
                switch (this.id){
                    case 1001:
                    case 1009:timeColumn="STARTTIME";
                        break;
                    case 1004:timeColumn="ALERT.MODTIME";
                        break;
                }
                // The time condition is joined with AND if " WHERE" appears anywhere in the query
                // text, and opens a WHERE otherwise. It goes just before the first " GROUP BY" so
                // that grouping still comes after it, or at the end if there is none.
                if(!builder.skipDefaultTimeFilter && !timeColumn.isEmpty()){
                        String timeBlock= ReportUtil.getTimeBlock(builder.params,timeColumn);
                        StringBuffer toAppend=new StringBuffer("");
                        int i= this.finalQuery.indexOf(" GROUP BY");
                        if(this.finalQuery.toString().contains(" WHERE"))
                        {
                            toAppend.append(" AND ");
                        }
                        else
                        {
                            toAppend.append(" WHERE ");
                        }
                        toAppend.append(timeBlock);
                        if(i != -1)
                        {
                            this.finalQuery.insert(i,toAppend);
                        }
                        else
                        {
                            this.finalQuery.append(toAppend);
                        }
                }
            }
            this.finalQuery.append(" ) as  ");
            this.finalQuery.append(this.sourceTable);
        }
        else{
            // With no selected columns or no query, the component is referenced by its bare table
            // name.
            this.finalQuery= new StringBuffer(this.sourceTable);
        }
    }




}
