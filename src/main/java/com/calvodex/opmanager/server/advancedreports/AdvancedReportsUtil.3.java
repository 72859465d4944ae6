package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.db.api.FilterReadOnlyQueries;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.report.AvailabilityStatistics;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.reports.AvailabilityReports;
import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.me.opmanager.server.reports.CustomReportUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.calvodex.opmanager.server.lazyloading.ReportLazyLoading;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.json.JSONObject;

public class AdvancedReportsUtil
{

    private boolean getOnlyModelData=false;
    private Properties paginationProps = null;
    private boolean isPreviewReport = false;

    List headers = new ArrayList();
    private Module module;
    private int groupByCount = 0;
    private List groupByDisplayNames = new ArrayList();
    private JSONObject filters;
    public static Map<String,String> interfaceMonitorsNamevsDisplayName=new HashMap();
    public static Map<String,String> allAvailabilityMonitorsNamevsDisplayName=new HashMap();

    private AdvancedReportQueryHelper arqh=null;

    public Map generateReport(CustomReportParams cusParams, String userName,AdvancedReportExportHelper helper) throws Exception {
        AdvancedReportBuilder builder = new AdvancedReportBuilder();
        if(helper != null && helper.isOnDemandRequest) {
            builder.isOnDemandRequest = true;
            builder.onDemandRequestId = helper.onDemandRequestId;
        }
        if(cusParams.advancedReportsData.get("groupBy")!=null) {
            builder.groupBy = cusParams.advancedReportsData.get("groupBy").toString();
        }
        if(cusParams.advancedReportsData.get("sortBy")!=null){
            builder.sortBy=cusParams.advancedReportsData.get("sortBy").toString();
        }
        if(cusParams.advancedReportsData.get("valueTypes")!=null){
            builder.valueTypes.retainAll(Arrays.asList(cusParams.advancedReportsData.get("valueTypes").toString().split(",")));
        }
        if(cusParams.advancedReportsData.get("viewRecords")!=null){
            builder.viewRecords=Integer.parseInt(cusParams.advancedReportsData.get("viewRecords").toString());
        }
        if(cusParams.advancedReportsData.get("criteria")!=null){
            builder.criteria=cusParams.advancedReportsData.get("criteria").toString();
        }
        builder.repName=cusParams.reportName;
        builder.repID=cusParams.reportID;
        builder.moduleId = cusParams.advancedReportsData.get("moduleId").toString();
        builder.setSelectedColumnsData(cusParams.advancedReportsData.get("selectedColumns").toString());
        builder.userName = userName;
        builder.headerSequence=cusParams.advancedReportsData.get("headerSequence").toString();
        builder.userId = cusParams.userId;
        builder.isDefaultAdvancedReport=cusParams.isDefaultAdvancedReport;
        builder.isWidget=cusParams.isWidget;
        return generateReport(builder,helper);
    }

    public Map generateReport(AdvancedReportBuilder builder,AdvancedReportExportHelper helper) throws Exception {
        Map reportData = new HashMap();

        if(builder.criteria != null && !builder.criteria.trim().isEmpty()) {
            filters = new JSONObject(builder.criteria);
        }
        if(((builder.selectedColumnData.has("1000") || builder.selectedColumnData.has("1001") || builder.selectedColumnData.has("1002") ) && filters != null) || builder.moduleId.equals("5") || (filters !=null && filters.getJSONObject("filters").has("1001")))
        {
            builder.processPerformanceData(filters);
            int maxPerfMonitors = 5;
            String maxPerfCount = NmsUtil.getParameter("ADV_PERF_COUNT");
            if( maxPerfCount != null){
                try {
                    maxPerfMonitors = Integer.parseInt(maxPerfCount);
                    if( maxPerfMonitors > 10 ){
                        maxPerfMonitors = 10;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            if(!builder.moduleId.equals("5") && ( builder.perfMonitorsList.size() > maxPerfMonitors || builder.perfGroupList.size() > maxPerfMonitors)){
                OpManagerLogger.printLog(1,"Monitors Count should not excced the limit : "+maxPerfMonitors);
                Map toRet = new HashMap();
                toRet.put("error",  "Monitors Count should not excced 5");
                return toRet;
            }
        }
        if(helper != null) {
            Map hdrMap = new LinkedHashMap();
            getTimePeriodHeaderMap(builder,hdrMap);
            if("XLS".equals(helper.viewAs)) {
                hdrMap.put(NmsUtil.GetString("Generated At"), ReportUtil.getInstance().formatDefaultTime(new Date()));
                helper.constructFilterHeader(hdrMap);
            } else if("PDF".equals(helper.viewAs)) {
                helper.serialNumber=1;
                helper.addFilterHeader(hdrMap);
                helper.valueTypesCount=builder.valueTypes.size();
            }
        }
        arqh = new AdvancedReportQueryHelper();
        arqh.params=builder.params;

        generateInventoryQuery(filters,builder);
        builder.inventoryDataQuery=getCountForQueryForPagination(builder.inventoryDataQuery);

        if(!getOnlyModelData){
            arqh.inventoryQueryCriteria = builder.inventoryDataQuery.toString();
            arqh.inventoryQueryCriteria = arqh.inventoryQueryCriteria.replace(arqh.inventoryQueryCriteria.substring(0,arqh.inventoryQueryCriteria.indexOf("FROM")),"SELECT ManagedObject.MOID ");
            if(arqh.inventoryQueryCriteria.contains("ORDER BY")) {
                arqh.inventoryQueryCriteria = arqh.inventoryQueryCriteria.substring(0,arqh.inventoryQueryCriteria.indexOf("ORDER BY"));
            }
            arqh.getHeaderFromQuery(builder.headerList, "inventoryQuery", builder.inventoryDataQuery.toString(), "SELECT");
            //get order by keys
            builder.inventoryDataQuery=new StringBuffer(arqh.getOrderByFromQuery(builder.orderByList, builder.inventoryDataQuery.toString()));
            addMSSQLowerVersionCriteria(builder);
            //prepare join query
            builder.inventoryDataQuery=new StringBuffer("(" + builder.inventoryDataQuery);
            builder.inventoryDataQuery.append(" ) as inventoryQuery ");
            //performance part joinquery preparation
            if(!"5".equals(builder.moduleId) && builder.isPerfNeeded){
                switch (builder.moduleId) {
                    case "2":  //Interface View
                        builder.params.isIntf=true;
                        arqh.getInterfaceModuleQuery(builder);
                        break;
                    case "3":
                        arqh.getServiceAndUrlMonitorQuery(builder,"2");
                        break;
                    case "4":
                        arqh.getServiceAndUrlMonitorQuery(builder,"1");
                        break;
                    default:
                        break;
                }
            }
            //construct final query
            String headerStr="";
            for (String key : builder.headerList) {
                headerStr+=key+", ";
            }
            if(builder.inventoryDataQuery.toString().trim().endsWith("as inventoryQuery")) {
                builder.inventoryDataQuery = new StringBuffer("SELECT "+headerStr.substring(0, headerStr.length()-2)+" FROM "+builder.inventoryDataQuery);
            } else {
                builder.inventoryDataQuery = new StringBuffer("SELECT "+headerStr.substring(0, headerStr.length()-2)+" FROM ("+builder.inventoryDataQuery+")");
            }

        }
        addOrderByCriteria(builder,helper);
        OpManagerLogger.printLog(1, "Advanced Report Inventory Query before SQL injection check is \n" + builder.inventoryDataQuery);
        try {
            String qry = builder.inventoryDataQuery.toString().trim().toLowerCase();
            if(!(qry.startsWith("select ") && APIDBUtil.getInstance().isValidQuery(qry) && FilterReadOnlyQueries.isReadOnly(qry.endsWith(";") ? qry.substring(0,qry.length()-1) : qry))) {
                OpManagerLogger.printLog(1,"query has sql injection");
                Map errorMap = new HashMap();
                errorMap.put("error","SQL Injection exists in this query");
                return errorMap;
            }
        } catch (Exception e) {
            OpManagerLogger.printErr(1, "Exception occured while validation Advanced Reports Query for SQL Injection, Message : "+e.getMessage(),e);
            Map errorMap = new HashMap();
            errorMap.put("error","SQL Injection exists in this query");
            return errorMap;
        }

        builder.inventoryDataQuery = addLimitToInventoryQuery(builder);
        int index = 0;
        int currIndex = 0;
        Map headerKeyVsTypeMap = new HashMap();
        Map headerMap = initHeader(builder.moduleId, builder.headerSequence, builder.valueTypes, builder.userId);
        String finalQuery = builder.inventoryDataQuery.toString();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection conn = null;
        if(helper != null && "XLS".equals(helper.viewAs) && index ==0 ) {
           int  valueTypesCount = builder.valueTypes.size();
                helper.setHeader(headers,groupByCount,valueTypesCount);
        }

	  finalQuery = builder.setSubQueryMoid(finalQuery);
        try{
            if(PureServerUtils.getDatabaseName().equalsIgnoreCase("POSTGRESQL")){
                conn = ConnectionPool.getInstance().createROConnection();
            }else {
                conn = RelationalAPI.getInstance().getConnection();
            }
            Map groupDetails = new HashMap();
            if (helper != null){
                if(PureServerUtils.getDatabaseName().equalsIgnoreCase("POSTGRESQL")){
                    conn.setAutoCommit(false);
                }
                ps = conn.prepareStatement(finalQuery, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                ps.setFetchSize(ReportLazyLoading.fetchsize);
                ps.setMaxRows(ReportLazyLoading.maxFetchRows);
            } else {
                ps = conn.prepareStatement(finalQuery, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                if(isPreviewReport()){
                    int limit=1000;
                    if (builder.viewRecords!=-1 && builder.viewRecords<limit) {
                        limit = builder.viewRecords;
                    }
                    ps.setMaxRows(limit);
                }
            }
            setPSValues(ps, builder);
            OpManagerLogger.printLog(4,"Advanced final query :::  "+finalQuery);
            OpManagerLogger.printLog(4,"Advanced report query :::  "+ps.toString());
            long stime = System.currentTimeMillis();
            rs = ps.executeQuery();
            long eTime = System.currentTimeMillis();
            OpManagerLogger.printLog(1,"Time taken for Adv Rep Query Exe " + (eTime-stime));

            while(rs.next()) {
                if(getOnlyModelData){
                    int records = rs.getInt(1);
                    reportData.put("records", records);
                    reportData.put("total", (records % 50 == 0) ? (records / 50) : ((records / 50) + 1));
                    break;
                } else {
                    if(helper != null && "PDF".equals(helper.viewAs) && index > 0 && index%ReportLazyLoading.tempPDFMaxRowCount==0 ) {
                        for(Object key : groupDetails.keySet()) {
                            Map dataMap = (Map)groupDetails.get(key);
                            Map subGroupMap = (Map)dataMap.get("subGroup");
                            addGroupByDataIntoInventoryList(builder.inventoryList,dataMap);
                            for(Object subGroup : subGroupMap.keySet()) {
                                addGroupByDataIntoInventoryList(builder.inventoryList,(Map)subGroupMap.get(subGroup));
                            }
                        }
                        reportData.put("headers", headers);
                        reportData.put("groupByCount", groupByCount);
                        reportData.put("groupHeader", headerMap.get("groupHeader"));
                        reportData.put("totalColumns", headerMap.get("totalColumns"));
                        int deviceNameIndex=(Integer) headerMap.getOrDefault("deviceNameIndex", -1);
                        if(deviceNameIndex!=-1){
                            reportData.put("deviceNameIndex", deviceNameIndex);
                            reportData.put("moduleId", builder.moduleId);
                        }
                        reportData.put("result", builder.inventoryList);
                        helper.writeRow(reportData);
                        builder.inventoryList= new ArrayList();
                        groupDetails=new HashMap();
                        currIndex=0;
                    }
                    Map inventoryProperties = new LinkedHashMap();
                    String moNameColumn = "NAME";
                    if(module.moNameColumn != null && !module.moNameColumn.trim().isEmpty()) {
                        moNameColumn = module.moNameColumn;
                    }

                    String moduleId = module.id.toString();
                    if(! AdvReportsConstants.IPAM_SUBMODULES.contains(moduleId)) {
                        String deviceName = rs.getString(moNameColumn);
                        inventoryProperties.put("moName", deviceName);
                    }

                    int groupCount=groupByCount;
                    if(groupByCount!=0) {
                        Object firstColumnValue=rs.getObject(groupByDisplayNames.get(0).toString())==null?"-":rs.getObject(groupByDisplayNames.get(0).toString());
                        if(groupDetails.containsKey(firstColumnValue)) {
                            Map dataMap=(Map)groupDetails.get(firstColumnValue);
                            Integer rowspan=(Integer)dataMap.get("rowspan");
                            rowspan+=1;
                            dataMap.put("rowspan",rowspan);
                        }else{
                            Map dataMap=new HashMap();
                            dataMap.put("columnAlais",NmsUtil.GetString(groupByDisplayNames.get(0).toString()));
                            dataMap.put("startingIndex",currIndex);
                            dataMap.put("rowspan",1);
                            dataMap.put("subGroup",new HashMap());
                            groupDetails.put(firstColumnValue,dataMap);
                        }
                        if(groupCount==2) {
                            Object secondColumnValue=rs.getObject(groupByDisplayNames.get(1).toString())==null?"-":rs.getObject(groupByDisplayNames.get(1).toString());
                            Map mapDetails=(Map)groupDetails.get(firstColumnValue);
                            if(((Map)mapDetails.get("subGroup")).containsKey(secondColumnValue)) {
                                Map dataMap=(Map)((Map)mapDetails.get("subGroup")).get(secondColumnValue);
                                Integer rowspan=(Integer)dataMap.get("rowspan");
                                rowspan+=1;
                                dataMap.put("rowspan",rowspan);
                            }else{
                                Map dataMap=new HashMap();
                                dataMap.put("columnAlais",NmsUtil.GetString(groupByDisplayNames.get(1).toString()));
                                dataMap.put("startingIndex",currIndex);
                                dataMap.put("rowspan",1);
                                ((Map)mapDetails.get("subGroup")).put(secondColumnValue,dataMap);
                            }
                        }
                    }
                    if("2".equals(builder.moduleId)) {

                        if(builder.perfMonitorsList.contains("Total Utilization")) {
                            String ifspeedIn = rs.getString("IFSPEEDIN");
                            ifspeedIn = ifspeedIn==null?"0":ifspeedIn;
                            String ifspeedOut = rs.getString("IFSPEEDOUT");
                            ifspeedOut = ifspeedOut==null?"0":ifspeedOut;
                            BigDecimal inspeed = new BigDecimal(ifspeedIn);
                            BigDecimal outspeed = new BigDecimal(ifspeedOut);
                            String rx_traffic_avg=rs.getString("Interface Rx Traffic_AVG");
                            String tx_traffic_avg=rs.getString("Interface Tx Traffic_AVG");
                            BigDecimal interface_rx_traffic = new BigDecimal(rx_traffic_avg==null?"0":rx_traffic_avg);
                            BigDecimal interface_tx_traffic = new BigDecimal(tx_traffic_avg==null?"0":tx_traffic_avg);

                            BigDecimal totalUtil=BigDecimal.ZERO;
                            BigDecimal p1 = interface_rx_traffic.multiply(BigDecimal.TEN).multiply(BigDecimal.TEN);
                            if(inspeed.compareTo(BigDecimal.ZERO)!=0) {
                                p1 = p1.divide(inspeed, 2, RoundingMode.HALF_EVEN);
                            } else{
                                p1 = BigDecimal.ZERO;
                            }

                            BigDecimal p2 = interface_tx_traffic.multiply(BigDecimal.TEN).multiply(BigDecimal.TEN);
                            if(outspeed.compareTo(BigDecimal.ZERO)!=0) {
                                p2 = p2.divide(outspeed, 2, RoundingMode.HALF_EVEN);
                            } else{
                                p2 = BigDecimal.ZERO;
                            }
                            totalUtil = p1.add(p2);
                            inventoryProperties.put(NmsUtil.GetString(interfaceMonitorsNamevsDisplayName.get("Total Utilization")), totalUtil);
                            addToHeaderKeyVsTypeMap(headerKeyVsTypeMap,NmsUtil.GetString(interfaceMonitorsNamevsDisplayName.get("Total Utilization")),3);
                        }

                        if(builder.perfMonitorsList.contains("Total Traffic")) {
                            int size=builder.valueTypes.size();
                            String prefix=(size>1)?" $-$":" - ";
                            double totalTraffic_avg = rs.getDouble("Interface Rx Traffic_AVG") + rs.getDouble("Interface Tx Traffic_AVG");
                            double totalTraffic_min = rs.getDouble("Interface Rx Traffic_MIN") + rs.getDouble("Interface Tx Traffic_MIN");
                            double totalTraffic_max = rs.getDouble("Interface Rx Traffic_MAX") + rs.getDouble("Interface Tx Traffic_MAX");

                            inventoryProperties.put(NmsUtil.GetString(interfaceMonitorsNamevsDisplayName.get("Total Traffic"))+prefix+"Avg",CustomReportUtil.getInstance().getFormattedIfSpeed(totalTraffic_avg,false,false));
                            inventoryProperties.put(NmsUtil.GetString(interfaceMonitorsNamevsDisplayName.get("Total Traffic"))+prefix+"Min",CustomReportUtil.getInstance().getFormattedIfSpeed(totalTraffic_min,false,false));
                            inventoryProperties.put(NmsUtil.GetString(interfaceMonitorsNamevsDisplayName.get("Total Traffic"))+prefix+"Max",CustomReportUtil.getInstance().getFormattedIfSpeed(totalTraffic_max,false,false));

                            addToHeaderKeyVsTypeMap(headerKeyVsTypeMap,NmsUtil.GetString(interfaceMonitorsNamevsDisplayName.get("Total Traffic"))+prefix+"Avg",1111);
                            addToHeaderKeyVsTypeMap(headerKeyVsTypeMap,NmsUtil.GetString(interfaceMonitorsNamevsDisplayName.get("Total Traffic"))+prefix+"Min",1111);
                            addToHeaderKeyVsTypeMap(headerKeyVsTypeMap,NmsUtil.GetString(interfaceMonitorsNamevsDisplayName.get("Total Traffic"))+prefix+"Max",1111);
                        }

                        if(!builder.perfMonitorsList.contains("Interface Rx Traffic")){
                            builder.monitorColumnHeaders.remove("Interface Rx Traffic_AVG");
                            builder.monitorColumnHeaders.remove("Interface Rx Traffic_MIN");
                            builder.monitorColumnHeaders.remove("Interface Rx Traffic_MAX");
                        }
                        if(!builder.perfMonitorsList.contains("Interface Tx Traffic")){
                            builder.monitorColumnHeaders.remove("Interface Tx Traffic_AVG");
                            builder.monitorColumnHeaders.remove("Interface Tx Traffic_MIN");
                            builder.monitorColumnHeaders.remove("Interface Tx Traffic_MAX");
                        }
                    }

                    String businessRuleID=null;
                    if(builder.params.businessRuleID != null ){
                        businessRuleID=builder.params.businessRuleID;
                        AvailabilityStatistics.businessHourTime=new AvailabilityReports().checkBusinessHourtime(ReportUtil.businessHour.get(businessRuleID));
                    }
                    ResultSetMetaData rsMetaData = rs.getMetaData();
                    int count = rsMetaData.getColumnCount();
                    for(int i=1;i<=count;i++){
                        Object columnValue = rs.getObject(i);
                        String columnName = rsMetaData.getColumnName(i);
                        int columnType = rsMetaData.getColumnType(i);
                        if(columnType == Types.OTHER){
                            columnType = Types.VARCHAR;
                        }

                        String key = "";
                        if(builder.monitorColumnHeaders.containsKey(columnName)) {
                            key = builder.monitorColumnHeaders.get(columnName);
                            key = NmsUtil.GetString(key);
                            if(columnValue == null) {
                                columnValue = "-";
                            }else{
                                if(allAvailabilityMonitorsNamevsDisplayName.containsKey(columnName.toUpperCase())){
                                    if(columnType == Types.BIGINT){
                                        columnValue=AvailabilityStatistics.getInstance().getCorrectFormat(((Long)columnValue)*1000);
                                    }else if(columnType == Types.NUMERIC || columnType == Types.DECIMAL) {
                                        if(columnValue instanceof java.math.BigDecimal) {
                                            long value=-1L;
                                            value=((java.math.BigDecimal)columnValue).longValue();
                                            value = (value<0)?0:value;
                                            columnValue=AvailabilityStatistics.getInstance().getCorrectFormat(value*1000);
                                        } else {
                                            columnValue=AvailabilityStatistics.getInstance().getCorrectFormat(((Long)columnValue)*1000);
                                        }
                                    }
                                } else if(columnType == Types.TIMESTAMP) {
                                    columnValue = ReportUtil.getInstance().formatDefaultTime((Date)columnValue);
                                } else {
                                    double value = -1.0;
                                    if((columnType == Types.NUMERIC || columnType == Types.DECIMAL) && columnValue instanceof java.math.BigDecimal) {
                                        value=((java.math.BigDecimal)columnValue).doubleValue();
                                        if(columnName.equalsIgnoreCase("Availability") && value < 0.0 ) {
                                            value = 0.0;
                                        }
                                    }else if(columnType == Types.DOUBLE || columnType == Types.FLOAT){
                                        value=(Double)columnValue;
                                    }else if(columnType == Types.BIGINT){
                                        value=((Long)columnValue).doubleValue();
                                    }else if((columnType == Types.TINYINT || columnType == Types.SMALLINT || columnType == Types.INTEGER) && columnValue instanceof Integer){
                                        value=((Integer)columnValue).doubleValue();
                                    }
                                    if(columnName.contains("Interface Rx Traffic") || columnName.contains("Interface Tx Traffic") || (CustomReportUtil.interfaceReportsTrafficUnit!=null && (columnName.contains("Interface Rx Discards") || columnName.contains("Interface Tx Discards")))) {
                                        columnValue = CustomReportUtil.getInstance().getFormattedIfSpeed(value,false,false);
                                        addToHeaderKeyVsTypeMap(headerKeyVsTypeMap,key,1111);
                                    } else {
                                        columnValue = (value != -1.0)?ReportUtil.getGraphDecimalFormat(value):columnValue;
                                    }
                                }
                            }
                            addToHeaderKeyVsTypeMap(headerKeyVsTypeMap,key,columnType);
                        } else {
                            key = getDisplayableColumnName(builder,columnName);
                            if(inventoryProperties.containsKey(key)) {
                                if(columnValue == null) {
                                    continue;
                                }
                            }else if(columnValue == null || columnValue.toString().trim().isEmpty()) {
                                columnValue = "-";
                            } else {
                                if(columnValue instanceof String && columnValue.toString().matches("-?\\d+(\\.\\d+)?")) {
                                    try{
                                        columnValue = ReportUtil.getGraphDecimalFormat(Double.parseDouble((String)columnValue));
                                    }catch(Exception e) {}
                                }else {
                                    columnValue = getDisplayableColumnValue(builder,rsMetaData.getColumnName(i),columnValue,rs);
                                }
                            }
                            addToHeaderKeyVsTypeMap(headerKeyVsTypeMap,columnName,columnType);
                        }
                        if(builder.customizedFetchColumn.containsKey(getColumnId(columnName))) {
                            for (Map<String, String> m : builder.customizedFetchColumn.get(getColumnId(columnName))) {
                                for(final Map.Entry<String, String> e : m.entrySet()) {
                                    inventoryProperties.put(e.getKey(), AdvancedReportsCustomFunctions.customFunctions(e.getValue(), rs.getObject(i), null));
                                }
                            }
                        }

                        inventoryProperties.put(key, columnValue);
                    }

                    if(businessRuleID!=null) {
                        AvailabilityStatistics.businessHourTime=0;
                    }
                    index++;
                    currIndex++;
                    builder.inventoryList.add(inventoryProperties);
                    if(helper != null && "XLS".equals(helper.viewAs))
                        helper.writeRow(inventoryProperties);
                }
            }
            //flush remaining data
            for(Object key : groupDetails.keySet()) {
                Map dataMap =(Map)groupDetails.get(key);
                Map subGroupMap = (Map)dataMap.get("subGroup");
                addGroupByDataIntoInventoryList(builder.inventoryList,dataMap);
                for(Object subGroup : subGroupMap.keySet()) {
                    addGroupByDataIntoInventoryList(builder.inventoryList,(Map)subGroupMap.get(subGroup));
                }
            }
            if(helper != null && "XLS".equals(helper.viewAs)) {
               if(index ==0 ) {//if no data found, insert no data row
                     helper.addNoDataInXls();
                }
                helper.addDisclaimerInXls();
            }
        }catch(Exception e){
            OpManagerLogger.printErr(1, "Exception occured while executing query , Message : "+e.getMessage(),e);
            if(helper != null) {
                helper.exceptionInReportGeneration=e;
            }
        }finally{
                if (rs != null) {
                    try { rs.close(); } catch (Exception e) { OpManagerLogger.printErr(1, "Exception occured while closing result set , Message : "+e.getMessage(), e); }
                }
                if(ps != null){
                    ps.close();
                }
                if(conn != null){
                    if(PureServerUtils.getDatabaseName().equalsIgnoreCase("POSTGRESQL")){
                        if(helper != null) {
                            conn.commit();
                            conn.setAutoCommit(true);
                        }
                        ConnectionPool.getInstance().closeROConnection(conn);
                    }else {
                        conn.close();
                    }
                }
        }

            if(builder.inventoryCriteriaViewNeeded && builder.inventoryCriteriaViewName!=null) {
                long stime = System.currentTimeMillis();
                Connection connection = null;
                PreparedStatement statement = null;
                try {
                    String query = "DROP MATERIALIZED VIEW " + builder.inventoryCriteriaViewName;
                    if(!PureServerUtils.getDatabaseName().equalsIgnoreCase("POSTGRESQL")){
                        query = "DROP VIEW "+builder.inventoryCriteriaViewName;
                    }
                    connection=RelationalAPI.getInstance().getConnection();
                    statement = connection.prepareStatement(query);
                    statement.execute();
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    if(statement!=null){
                        statement.close();
                    }
                    if(connection!=null){
                        connection.close();
                    }
                }
                long eTime = System.currentTimeMillis();
                OpManagerLogger.printLog(1,"Time taken to drop view " + (eTime-stime));
            }
            try {
                if(!getOnlyModelData && builder.repID!=null && builder.repName!=null) {
                    Map auditOperations=OpManagerServerUtil.auditOperations;
                    if(builder.isDefaultAdvancedReport) {
                        AuditUtil.getInstance().doAudit((Long)auditOperations.get("opm.audit.advreports.queryExecuted"),MessageFormat.format(NmsUtil.GetString("opm.audit.advreports.queryExecuted"),NmsUtil.GetString(builder.repName),builder.repID),3,null);
                    } else {
                        AuditUtil.getInstance().doAudit((Long)auditOperations.get("opm.audit.advreports.queryExecuted"),MessageFormat.format(NmsUtil.GetString("opm.audit.advreports.queryExecuted"),builder.repName,builder.repID),3,null);
                    }
                }
            } catch(Exception e){
                e.printStackTrace();
                if(helper != null) {
                    helper.exceptionInReportGeneration=e;
                }
            }
            if(paginationProps != null){
                reportData.put("rows", builder.inventoryList);
                if(headerKeyVsTypeMap != null) {
                    reportData.put("headerKeyVsTypeMap",headerKeyVsTypeMap);
                }
            }
            if(paginationProps == null || builder.isWidget){
                reportData.put("headers", headers);
                reportData.put("groupByCount", groupByCount);
                reportData.put("groupHeader", headerMap.get("groupHeader"));
                reportData.put("totalColumns", headerMap.get("totalColumns"));
                int deviceNameIndex=(Integer) headerMap.getOrDefault("deviceNameIndex", -1);
                if(deviceNameIndex!=-1){
                    reportData.put("deviceNameIndex", deviceNameIndex);
                    reportData.put("moduleId", builder.moduleId);
                }
                if(! getOnlyModelData && !builder.isWidget) {
                    reportData.put("result", builder.inventoryList);
                }
                if(helper != null){
                  if("PDF".equals(helper.viewAs)){
                      reportData.put("disclaimer",true);
                      helper.writeRow(reportData);
                     }
                  return null;
                }
            }
        return reportData;
    }


}
