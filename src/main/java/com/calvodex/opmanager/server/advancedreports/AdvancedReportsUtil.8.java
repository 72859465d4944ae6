package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.reports.CustomReportUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.me.opmanager.watchdog.dc.FailedPDDBUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class AdvancedReportsUtil {

    private boolean getOnlyModelData = false;
    private boolean isPreviewReport = false;

    List headers = new ArrayList();
    private Map groupByIdVsColName = new HashMap();
    private Module module;
    private int groupByCount = 0;
    private List groupByDisplayNames = new ArrayList<>();

    private Map<String, InventoryProperties> customFunctions = new HashMap<>();
    public static Map<String, String> allAvailabilityMonitorsNamevsDisplayName = new HashMap<>();


    public Map initHeader(String moduleId, String headerSequence, List valueTypes, Long userId) {
        Map toRet = new HashMap();
        try {
            List groupHeader = null;

            int totalColumns = 0;
            int deviceNameIndex = -1;

            if (groupByDisplayNames != null && !groupByDisplayNames.isEmpty()) {
                for (Object displayname : groupByDisplayNames) {
                    totalColumns++;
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
                        if (groupByDisplayNames.contains(displayName)) {
                            continue;
                        }
                        totalColumns++;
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

    public void addMSSQLowerVersionCriteria(AdvancedReportBuilder builder) {

        if (PureServerUtils.getDatabaseName().equals("MSSQL") && FailedPDDBUtil.getMSSQLServerVersion() < 2012) {
            String rowQuery = "ROW_NUMBER() OVER (ORDER BY ##REPLACEORDER##) AS rowNum, ";
            builder.inventoryDataQuery.insert(builder.inventoryDataQuery.indexOf("SELECT ") + 7, rowQuery);
        }
    }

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
                query.append(builder.inventoryDataQuery.toString().replaceAll("##REPLACEORDER##", orderByStr.substring(0, orderByStr.length() - 2)));
        }else{
                query.append(builder.inventoryDataQuery.toString().replaceAll("##REPLACEORDER##", defaultOrderBy));
        }

        builder.inventoryDataQuery = query;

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
    
    public void getTimePeriodHeaderMap(AdvancedReportBuilder builder, Map hdrMap) {

        String startTime = "", endTime = "";
        String timewindowStr;
        if (builder.params != null) {
            if (builder.params.time != null) {
                hdrMap.put("Period", CustomReportUtil.getTranslatedTimePeriod(builder.timePeriod));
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
                if ((index = ReportUtil.timeWindows.indexOf(builder.timeWindow)) != -1) {
                    timewindowStr = (String) ReportUtil.timeWindowsDisplay.get(index);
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
