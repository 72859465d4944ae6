package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.CustomFieldsDBUtil;
import com.adventnet.me.opmanager.watchdog.dc.FailedPDDBUtil;
import com.adventnet.netutils.api.admin.AdminAPIConstants;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.nms.util.PureServerUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

public class AdvancedReportsUtil
{
    private boolean getOnlyModelData = false;
    private Properties paginationProps = null;
    private Module module;
    protected Map filtersMap = new LinkedHashMap();

    /**
     * Adds one TEXT or NUMERIC inventory column per assigned custom field to component 200. Any
     * failure while loading the fields leaves that component unchanged.
     */
    protected void populateCustomFieldsData(int objectType, Module module){
        Map customFieldsIdVsPrps = null;
        try{
            // object types 1 and 2 have their own custom fields, every other type uses those of type 1
            if(objectType == 1 || objectType == 2){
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
                // Only the exact DATATYPE "Numeric" maps to NUMERIC. Any other value becomes TEXT,
                // and a missing DATATYPE throws a NullPointerException.
                if(props.getProperty("DATATYPE").equals("Numeric")){
                    inventoryProperties.columnType = "NUMERIC";
                }else{
                    inventoryProperties.columnType = "TEXT";
                }
                // Component 200 must exist in componentData. The fields are keyed by ALIASNAME, so
                // a repeated alias replaces the earlier entry.
                module.componentData.get(200).inventoryData.put(inventoryProperties.columnName, inventoryProperties);
            }
        }

    }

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
                // Rows are keyed by COLUMN_ID, so a repeated id keeps only its last row. The
                // LinkedHashMap keeps the order of the result set.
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
                    // These lookups use the key names that DB_TO_API_MAPPING assigned when the map
                    // was filled above. They must match the mapping's values, or get() returns
                    // null and toString() throws.
                    if(Objects.equals(fieldsMap.get("fieldleveldisplayname").toString(), columnLevel) ){
                        // Returning -1 tells the caller that at least one column matched
                        // columnLevel and this component's query was set. If nothing matched,
                        // cfComponentId is returned unchanged.
                        returnVal = -1;
                        String colName = (String) fieldsMap.get("columnname");
                        String defaultValue = (String) fieldsMap.get("defaultvalue");
                        colNameList.add(colName);
                        colNameVsDefaultValue.put(colName, defaultValue);
                        String datatype = (String) fieldsMap.get("datatypename");
                        inventoryProperties.displayName = colName;
                        inventoryProperties.columnName = colName;
                        inventoryProperties.columnID = colName;
                        if(datatype.equals("INTEGER")){
                            inventoryProperties.columnType = "NUMERIC";
                        } else if (datatype.equals("BOOLEAN")) {
                            inventoryProperties.columnType = "BOOLEAN";
                        } else{
                            inventoryProperties.columnType = "TEXT";
                        }
                        // The component for cfComponentId must already exist in componentData.
                        module.componentData.get(cfComponentId).inventoryData.put(colName, inventoryProperties);
                    }
                }
                String colNames = String.join(",", colNameList);
                List<String> caseExpressions = new ArrayList<>();
                // colNameVsDefaultValue is a HashMap, so the case columns can come out in a
                // different order than colNames. The outer select refers to columns by name, so
                // the order does not matter.
                for (Map.Entry<String, String> entry : colNameVsDefaultValue.entrySet()) {
                    String colName = entry.getKey();
                    String defValue = entry.getValue();
                    // the default value goes into a quoted SQL literal, so its quotes are doubled
                    if (defValue != null) {
                        defValue = defValue.replace("'", "''");
                    }

                    // Each entry becomes "(case when C is null then 'D' else C end)C". The
                    // trailing C is the alias, so the outer query still returns the column under
                    // its own name, with D filling in for nulls.
                    String updatedDefValue = "case when " + colName + " is null then '" + defValue + "' else " + colName + " end)";
                    caseExpressions.add("(" + updatedDefValue + colName);
                }
                String finalCaseExpr = String.join(",", caseExpressions);

                // Each component id has its own base table and join to its custom-field table. An
                // id not listed here gets its inventory columns but no query.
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
        
        // Only custom-field tables registered for the given tool are returned.
        Criteria criteria = new Criteria(
                new Column("CFTableList","TOOL"),
                toolName,
                0);
        query.setCriteria(criteria);

        return query;
        /* select query end */
    }

    /**
     * Wraps the value as %value% for a LIKE match. Any % or _ already in the value still act as
     * wildcards.
     */
    protected String addModifiedColumnNameIntoFiltersForLike(String value){
        StringBuffer modifiedFilterValue = new StringBuffer("");
        modifiedFilterValue.append("%");
        modifiedFilterValue.append(value);
        modifiedFilterValue.append("%");
        return modifiedFilterValue.toString();
    }

    /**
     * Swaps the select list for "SELECT MOID" and keeps everything from "FROM ManagedObject" on,
     * so the result can be used as a subquery of MOIDs. The input must contain that text, or the
     * replace throws.
     */
    protected String getQueryToBeAddedInInterfaceQuery(StringBuffer inventoryQuery){
        StringBuffer subIntefaceQuery = new StringBuffer(inventoryQuery);
        int indexOfMO = subIntefaceQuery.indexOf("FROM ManagedObject");
        subIntefaceQuery.replace(0, indexOfMO, "SELECT MOID ");
        return subIntefaceQuery.toString();
    }

    /**
     * Only when fetching model data with known base columns does this turn the query into a count
     * on the first base column. Like the rest of this class, it changes the passed buffer in
     * place.
     */
    private StringBuffer getCountForQueryForPagination(StringBuffer query){
        if(getOnlyModelData && !module.baseColumns.isEmpty()){
            int indexOfMO = query.indexOf("FROM "+module.basetable);
            query = query.replace(0, indexOfMO, "SELECT count("+module.basetable+"."+module.baseColumns.get(0)+") ");
        }
        return query;
    }

    public void setPreparedStatementValues(PreparedStatement ps, int unionQueryCount) throws Exception{
        if(filtersMap != null && !filtersMap.isEmpty()){
            Map filterValues = (Map)filtersMap.get("values");
            Map typesMap = (Map)filtersMap.get("types");
            Integer index = 1;
            int numOfFilters = filterValues.size();
            // The same filter values are bound once for each query in the union, and index keeps
            // counting across them. For example, 3 filters and 2 union parts fill parameters 1 to
            // 6 as v1,v2,v3,v1,v2,v3.
            for (int j = 0; j<unionQueryCount; j++){
                for(Integer i = 1; i <= numOfFilters; i++, index++){
                    // Filters are looked up by the string keys "1" to "n", so values and types
                    // must both use consecutive keys from "1". A missing key throws a
                    // NullPointerException here.
                    String filterValue = filterValues.get(i.toString()).toString();
                    String type = typesMap.get(i.toString()).toString();
                    switch (type) {
                        case "DOUBLE":
                            // Values are stored as text and parsed by their declared type, so a
                            // non-numeric value under DOUBLE or NUMERIC throws
                            // NumberFormatException.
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

    public void setPSValues(PreparedStatement ps, AdvancedReportBuilder builder)throws Exception{
        if(builder.stmtValues.size() != 0 && !builder.stmtValues.isEmpty()) {
            int size = (builder.stmtValues.size());
            int index = 1;
            // stmtTypes is read in step with stmtValues, so it must be at least as long. When
            // stmtTypes is empty, nothing is bound.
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

    private StringBuffer addLimitToInventoryQuery(AdvancedReportBuilder builder){
        // This is the builder's own buffer, so the limit clause is appended in place. Calling this
        // twice on the same builder adds the clause twice.
        StringBuffer inventoryDataQuery = builder.inventoryDataQuery;
        if(paginationProps!=null && !getOnlyModelData){
            // fetchFromRowNumber is 1-based, hence the "offset - 1" below. For example,
            // fetchFromRowNumber 21 and rowsToFetch 10 give rows 21 to 30: LIMIT 10 OFFSET 20, or
            // OFFSET 20 ROWS FETCH NEXT 10 ROWS ONLY.
            int offset = Integer.parseInt(paginationProps.get("fetchFromRowNumber").toString());
            int limit  = Integer.parseInt(paginationProps.get("rowsToFetch").toString());
            // A viewRecords of -1 means no cap; any other value smaller than the page size shrinks
            // the page.
            if(builder.viewRecords != -1 && builder.viewRecords < limit) {
                limit = builder.viewRecords;
            }
            if ((PureServerUtils.getDatabaseName()).equals("MSSQL")) {
                // SQL Server before 2012 has no OFFSET/FETCH, so the query must already expose a
                // rowNum column to filter on. With offset 21 and limit 10 this gives BETWEEN 21
                // AND 30, both ends inclusive.
                if( FailedPDDBUtil.getMSSQLServerVersion() < 2012 ) {
                    StringBuffer query = new StringBuffer("");
                    query.append(" WHERE rowNum BETWEEN ").append(offset).append(" AND ").append(offset + limit - 1);
                    // The rowNum filter must sit before the last ORDER BY, because a WHERE placed
                    // after ORDER BY is not valid SQL.
                    if(inventoryDataQuery.toString().contains(" ORDER BY")){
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
}
