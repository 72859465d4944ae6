/*
 * Builds the interface trend report. generateReport checks the monitor name and the group
 * selection, falling back to the first interface group when none is chosen. It then assembles one
 * SQL statement: value columns come from getCaseQuery, and the FROM source is the union built by
 * getInnerQueryWithAllTables. That union repeats a per-database block once per interface data
 * table, with column, time and table placeholders filled through getInitialPart. Both builders
 * append to the shared psValues and psTypes lists, so they run in the same order as their
 * placeholders appear in the SQL. Each result row is then formatted according to the monitor type.
 */
package com.adventnet.me.opmanager.server.reports;

import com.adventnet.me.opmanager.server.intfmonitoring.IntfDataTableHandler;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.util.LogicalGroupUtil;
import com.adventnet.me.opmanager.server.util.OpManagerTimeStamp;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InterfacePeriodicReport extends PeriodicReports implements ReportDataSource {

    public static Map timeList = new HashMap();
    private ReportsLogger logger = new ReportsLogger(InterfacePeriodicReport.class.getName());
    private String criteriaMoid = "";

    /**
     * Returns a response whose reportData list is filled row by row from the query. Every early
     * return still hands back that response with empty data, and usually without headers, because
     * response.headers is assigned only after the case columns are built.
     */
    @Override
    public ReportResponse generateReport(ReportParams params) throws DataNotFoundException {
        ReportResponse response = new ReportResponse();
        List<List> toRet = new ArrayList<>();
        List<String> headers = new ArrayList<>();
        // The MO name columns are shown only for interactive requests. XLS and PDF exports, and
        // calls without a request, get just the device and interface display names, so each row
        // has 2 leading cells instead of 4.
        boolean addMoName = true;
        if (params.request != null) {
            String viewAs = params.request.getParameter("viewAs");
            if (viewAs != null && (viewAs.equals("XLS") || viewAs.equals("PDF"))) {
                addMoName = false;
            }
        } else {
            addMoName = false;
        }
        headers.add(NmsUtil.GetString("webclient.reports.tags.DeviceName"));
        if (addMoName) {
            headers.add("DEVMONAME");
            headers.add(NmsUtil.GetString("webclient.common.widgets.intfname"));
            headers.add("INTFMONAME");
        } else {
            headers.add(NmsUtil.GetString("webclient.common.widgets.intfname"));
        }
        response.pageDef = "periodicReports";
        response.reportData = toRet;
        response.additionalRespData = new HashMap();
        String monitorName = "";
        response.additionalRespData.put("isInterfaceTrendReport", true);
        // valueType and monitorName are copied into the response before validation, so a response
        // returned early still carries them.
        if (params.addnlParams != null && params.addnlParams.containsKey("valueType")) {
            response.additionalRespData.put("valueType", params.addnlParams.get("valueType"));
        }
        if (params.addnlParams != null && params.addnlParams.containsKey("monitorName")) {
            response.additionalRespData.put("monitorName", params.addnlParams.get("monitorName"));
        }
        // A non-empty monitorName is required. Without it, or with no additional params at all,
        // the report stops after logging a warning.
        if (params.addnlParams != null && !params.addnlParams.isEmpty()) {
            if (params.addnlParams.get("monitorName") != null && !params.addnlParams.get("monitorName").toString().isEmpty()) {
                monitorName = params.addnlParams.get("monitorName").toString();
            } else {
                logger.warning("InterfacePeriodicReports : Invalid Interface Monitor Name");
                return response;
            }
        } else {
            logger.warning("InterfacePeriodicReports : Empty Params");
            return response;
        }
        // An explicit "group" selection is widened to its child interface groups, while a "device"
        // sub-category is rejected. With no selection, the first key in the map's iteration order
        // becomes the default interface group, and its id is used as the single selected group.
        if (params.selectedGroupIds != null && !params.selectedGroupIds.isEmpty()) {
            if (params.groupSubCategory.equalsIgnoreCase("group")) {
                params.selectedGroupIds = LogicalGroupUtil.getInstance().getInterfaceLogicalGroupChildGroups(params.logicalGroupId);
            } else if (params.groupSubCategory.equalsIgnoreCase("device")) {
                logger.warning("InterfacePeriodicReports : Invalid Interface Group");
                return response;
            }
        } else {
            Map logicalGroupsList = null;
            try {
                logicalGroupsList =  LogicalGroupUtil.getInstance().getTypeBasedGroupsList("interface");
            } catch (Exception e) {
                logger.warning("InterfacePeriodicReports : Exception in fetching Interface groups list ");
                logger.throwing(e);
            }
            if (logicalGroupsList == null || logicalGroupsList.isEmpty()) {
                response.additionalRespData.put("emptyGroup", NmsUtil.GetString("webclient.reports.intftrendreport.noInterfaceGroup"));
                logger.warning("InterfacePeriodicReports : Interface groups list is empty");
                return response;
            }
            String groupName = (String) logicalGroupsList.keySet().toArray(new String[0])[0];
            logger.info("InterfacePeriodicReports : Default group selected : " + groupName);
            params.logicalGroupId = LogicalGroupUtil.getInstance().getGroupId(groupName);
            params.groupSubCategory = "interface";
            params.selectedGroupIds = String.valueOf(params.logicalGroupId);
        }
        // A null sampling interval aborts the report. "NA" only adds an error message and the
        // query still runs.
        String samplingInterval = getSamplingIntervalFromTime(params);
        logger.info("SAMPLING INTERVAL FOR THE INTERFACE TREND REPORT IS : " + samplingInterval);
        if (samplingInterval == null) {
            logger.info("INTERFACE TREND REPORTS CREATION FAILED AS sampling interval is null");
            return response;
        }
        if ("NA".equals(samplingInterval)) {
            response.additionalRespData.put("errorMessage", NmsUtil.GetString("opmanager.periodicReports.maxTime"));
        }
        List psValues = new ArrayList();
        List<String> psTypes = new ArrayList();
        Map<String, String> colNameVsMillis = new LinkedHashMap();
        StringBuffer finalQuery = new StringBuffer("");
        finalQuery.append("SELECT ");
        // Row capping applies when there is no parameter map, or when the view is JSON or
        // unspecified and no scheduled time period is present. The null check short-circuits
        // before parameterMap is read.
        boolean addLimit = ((params.parameterMap == null)) || ((!params.parameterMap.containsKey("viewAs") || params.parameterMap.get("viewAs").toString().equalsIgnoreCase("json")) 
                && params.parameterMap.get("timePeriodFromScheduleParams") == null);
        // The 1000-row cap is written as TOP right after SELECT for non-PostgreSQL databases, and
        // as LIMIT after ORDER BY for PostgreSQL.
        if (addLimit && !PureServerUtils.getDatabaseName().equalsIgnoreCase("POSTGRESQL")) {
            finalQuery.append(" TOP 1000 "); // MAXIMUM 1000 rows
        }
        finalQuery.append("UnionQuery.DISPNAME AS DEVICENAME,UnionQuery.INTFDISPNAME AS INTFNAME, UnionQuery.DEVMONAME AS DEVMONAME, UnionQuery.INTFMONAME AS INTFMONAME");
        // This runs before the inner query is built, because its bind values must precede the
        // group-id values in psValues, matching the order in which its columns appear before FROM.
        // Each key of colNameVsMillis is later read back as a result-column name.
        String queryForDailyData = getCaseQuery(params, psTypes, psValues, colNameVsMillis, headers, samplingInterval, "interface");
        if (queryForDailyData == null) {
            logger.info("getCaseQuery FOR INTERFACE TREND REPORTS is NULL, RETURNING EMPTY DATA ");
            return response;
        }
        response.headers = headers;
        finalQuery.append(queryForDailyData);
        finalQuery.append(" FROM (");
        String unionQuery = getInnerQueryWithAllTables(params, psValues, psTypes);
        if (unionQuery == null) {
            logger.info("InnerQuery FOR INTERFACE TREND REPORTS is NULL, RETURNING EMPTY DATA ");
            return response;
        }
        finalQuery.append(unionQuery);
        finalQuery.append(") as UnionQuery ");
        finalQuery.append(" GROUP BY UnionQuery.DISPNAME,UnionQuery.INTFDISPNAME,UnionQuery.DEVMONAME, UnionQuery.INTFMONAME ORDER BY UnionQuery.DISPNAME,UnionQuery.INTFDISPNAME,UnionQuery.DEVMONAME, UnionQuery.INTFMONAME");
        if (addLimit && PureServerUtils.getDatabaseName().equalsIgnoreCase("POSTGRESQL")) {
            finalQuery.append(" LIMIT 1000 "); // MAXIMUM 1000 rows
        }

        logger.info("Interface Periodic Reports Final Query : " + finalQuery);
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = NmsUtil.relapi.getPreparedStatement(finalQuery.toString());
            // psTypes and psValues are parallel lists, and JDBC parameters are 1-based, hence i +
            // 1. Any type other than "STRING" is bound as a Long, so its value must be a Long.
            for (int i = 0; i < psValues.size(); i++) {
                String type = psTypes.get(i);
                if (type.equals("STRING")) {
                    ps.setString((i + 1), psValues.get(i).toString());
                } else {
                    ps.setLong((i + 1), (Long) psValues.get(i));
                }
            }
            logger.finest("Interface Periodic Reports PS Final Query:" + ps.toString());

            rs = ps.executeQuery();
            while (rs.next()) {
                List eachRow = new ArrayList();
                String deviceName = rs.getString("DEVICENAME");
                String intfName = rs.getString("INTFNAME");
                eachRow.add(deviceName);
                if (addMoName) {
                    String moDevName = rs.getString("DEVMONAME");
                    String moIntfName = rs.getString("INTFMONAME");
                    eachRow.add(moDevName);
                    eachRow.add(intfName);
                    eachRow.add(moIntfName);
                } else {
                    eachRow.add(intfName);
                }
                // Columns are read in the LinkedHashMap's insertion order. A null value, meaning
                // no sample for that period, becomes "-".
                for (String columnName : colNameVsMillis.keySet()) {
                    Object value = rs.getObject(columnName);
                    if (value == null) {
                        eachRow.add("-");
                    } else {
                        // The formatting is chosen by monitor name. Rx/Tx traffic and discards are
                        // shown as a speed, names containing "Utilization" get a " %" suffix, and
                        // names containing "Errors" get the packets-per-second unit. Anything else
                        // is shown as a plain decimal.
                        if("Interface Rx Traffic".equalsIgnoreCase(monitorName) || "Interface Tx Traffic".equalsIgnoreCase(monitorName) 
                                || "Interface Rx Discards".equalsIgnoreCase(monitorName) || "Interface Tx Discards".equalsIgnoreCase(monitorName)){
                            eachRow.add(CustomReportUtil.getInstance().getFormattedIfSpeed(Double.parseDouble(value.toString()), false, true));
                        } else if(monitorName.contains("Utilization")){
                            eachRow.add(ReportUtil.getGraphDecimalFormat(Double.parseDouble(value.toString()))+" %");
                        } else if(monitorName.contains("Errors")){
                            eachRow.add(ReportUtil.getGraphDecimalFormat(Double.parseDouble(value.toString()))+ " " +NmsUtil.GetString("webclient.reports.interface.unit.pps"));
                        } else {
                            eachRow.add(ReportUtil.getGraphDecimalFormat(Double.parseDouble(value.toString())));
                        }
                    }
                }
                toRet.add(eachRow);
            }
        } catch (Exception e) {
            logger.warning("Exception in genrating InterfacePeriodicReports , Message : " + e.getMessage());
            logger.throwing(e);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
            }
        }
        return response;
    }

    /**
     * Returns the FROM-clause subquery for the trend report, or null when no data tables cover the
     * time range or no formula exists for the monitor and value type. As a side effect it appends
     * LONG group-id bind values to psValues and psTypes: one set per group while building the
     * block, plus one set for each extra unioned table.
     */
    public String getInnerQueryWithAllTables(ReportParams params, List psValues, List psTypes) {
        String valueType = "";
        String monitorName = "";
        StringBuffer queryBuf = new StringBuffer();
        if (params.addnlParams != null) {
            if (params.addnlParams.containsKey("valueType")) {
                valueType = params.addnlParams.get("valueType").toString();
            }
            if (params.addnlParams.containsKey("monitorName")) {
                monitorName = params.addnlParams.get("monitorName").toString();
            }
        }
        long startTime = params.time.startTime;
        long endTime = params.time.endTime;
        String dbType = PureServerUtils.getDatabaseName();
        // Table selection is driven only by the report's start and end time. An empty result means
        // there is no stored interface data to query.
        Map tables = IntfDataTableHandler.getInstance().selectLastingTableForReports(startTime, endTime, false, true);
        if (tables.isEmpty()) {
           logger.info("INTERFACE TREND REPORTS CREATION FAILED AS TableList is Empty");
           return null;
        }
        // The same table map yields two lists: the plain tables read for AVERAGE, and the rate
        // tables read for every other value type.
        List tableNamesList = IntfDataTableHandler.getInstance().getTableList(tables, false);
        List rateTables = IntfDataTableHandler.getInstance().getTableList(tables, true);
        // quoteReplacement makes any '$' or '\' in the value subquery literal when it is passed to
        // replaceAll below.
        String replacementString = Matcher.quoteReplacement(ReportsFormulaHandler.INTERFACE_TREND_VALUE_SUBQUERY.get(valueType));
        // The formula is looked up by monitor name, then by value type. A null or empty formula
        // skips all query building and makes the method return null.
        String intfParams = ReportsFormulaHandler.INTERFACE_MONITOR_FORMULA.get(monitorName).get(valueType);

        if (intfParams != null && !intfParams.isEmpty()) {
            if (dbType.equals("POSTGRESQL")) {
                // The PostgreSQL block joins the selected groups to their interfaces, managed
                // objects and parent device. #VALUETOREPLACE#, $tableName/$rateTableName,
                // $startTime and $endTime stay as placeholders to be filled later.
                StringBuffer IFBLOCKPGSQL = new StringBuffer("select mo.NAME as NAME, mo.DISPLAYNAME DISPNAME, #VALUETOREPLACE#, COMM.COLLECTIONTIME AS TTIME, ipa.PARENTNODE DEVICENAME from LogicalGroup lg INNER JOIN LogicalGroupToInterface lgi on lg.GROUPID=lgi.GROUPID and lg.GROUPID ");
                if (params.selectedGroupIds != null && !params.selectedGroupIds.isEmpty()) {
                    // One '?' is written per group id, and the trailing comma is then cut. For ids
                    // "4,7" the text grows to " IN (?,?," and becomes " IN (?,? ) ".
                    String[] grpIds = params.selectedGroupIds.split(",");
                    if (grpIds.length > 0) {
                        IFBLOCKPGSQL.append(" IN (");
                        for (int i = 0; i < grpIds.length; i++) {
                            IFBLOCKPGSQL.append("?,");
                            psValues.add(new Long(grpIds[i]));
                            psTypes.add("LONG");
                        }
                        IFBLOCKPGSQL.setLength(IFBLOCKPGSQL.length() - 1);
                        IFBLOCKPGSQL.append(" ) ");
                    }
                    IFBLOCKPGSQL.append("INNER JOIN MANAGEDOBJECT MO ON MO.MOID=LGI.MOID INNER JOIN SnmpInterface si ON si.NAME=mo.NAME INNER JOIN IpAddress ipa ON si.NAME=ipa.NAME LEFT JOIN ");
                    // The LEFT JOIN keeps interfaces that have no samples in the window, so their
                    // values come back null and show as "-".
                    if ("AVERAGE".equalsIgnoreCase(valueType)) {
                        IFBLOCKPGSQL.append("$tableName");
                    } else {
                        IFBLOCKPGSQL.append("$rateTableName");
                    }
                    IFBLOCKPGSQL.append(" comm ON mo.MOID=comm.ID AND comm.COLLECTIONTIME BETWEEN '$startTime' AND '$endTime'");
                }
                // The value placeholder is swapped for the value-type subquery before
                // getInitialPart fills the column formula and timestamps.
                IFBLOCKPGSQL = new StringBuffer(Pattern.compile("#VALUETOREPLACE#").matcher(IFBLOCKPGSQL.toString()).replaceAll(replacementString));
                queryBuf.append(getInitialPart(intfParams, IFBLOCKPGSQL.toString(), startTime, endTime, valueType));
            } else if (dbType.equals("MSSQL")) {
                // This block mirrors the PostgreSQL one, but starts with "Top N", which is
                // stripped out once getInitialPart has filled the block.
                StringBuffer IFBLOCKMSSQL = new StringBuffer("select Top N mo.NAME NAME, mo.DISPLAYNAME DISPNAME, #VALUETOREPLACE#,comm.COLLECTIONTIME AS TTIME, ipa.PARENTNODE DEVICENAME from LogicalGroup lg INNER JOIN LogicalGroupToInterface lgi on lg.GROUPID=lgi.GROUPID and lg.GROUPID");
                if (params.selectedGroupIds != null && !params.selectedGroupIds.isEmpty()) {
                    String[] grpIds = params.selectedGroupIds.split(",");
                    if (grpIds.length > 0) {
                        IFBLOCKMSSQL.append(" IN (");
                        for (int i = 0; i < grpIds.length; i++) {
                            IFBLOCKMSSQL.append("?,");
                            psValues.add(new Long(grpIds[i]));
                            psTypes.add("LONG");
                        }
                        IFBLOCKMSSQL.setLength(IFBLOCKMSSQL.length() - 1);
                        IFBLOCKMSSQL.append(") ");
                    }
                    IFBLOCKMSSQL.append("INNER JOIN MANAGEDOBJECT MO ON MO.MOID=LGI.MOID INNER JOIN SnmpInterface si ON si.NAME=mo.NAME INNER JOIN IpAddress ipa ON si.NAME=ipa.NAME LEFT JOIN ");
                    if ("AVERAGE".equalsIgnoreCase(valueType)) {
                        IFBLOCKMSSQL.append("$tableName");
                    } else {
                        IFBLOCKMSSQL.append("$rateTableName");
                    }
                    IFBLOCKMSSQL.append(" comm ON mo.MOID=comm.ID AND comm.COLLECTIONTIME BETWEEN '$startTime' AND '$endTime'");
                }
                IFBLOCKMSSQL = new StringBuffer(Pattern.compile("#VALUETOREPLACE#").matcher(IFBLOCKMSSQL.toString()).replaceAll(replacementString));
                queryBuf.append(RunBookLogs.opmUtil.findAndReplaceAll(getInitialPart(intfParams, IFBLOCKMSSQL.toString(), startTime, endTime, valueType), "Top N", ""));
            }
            // The block text ends inside the LEFT JOIN's ON clause, so the time-window condition
            // joined with " AND" further restricts which samples are matched.
            StringBuffer timeWindowBlock = ReportUtil.getTimeWindowBlock(params, "comm.COLLECTIONTIME", dbType);
            if (timeWindowBlock.length() > 0) {
                queryBuf.append(" AND").append(timeWindowBlock);
            }
            // Grouping by interface, device and collection time gives one row per interface per
            // sample time, before the outer query regroups by device display name.
            queryBuf.append(" group by mo.NAME,mo.DISPLAYNAME,ipa.PARENTNODE,comm.COLLECTIONTIME ");
            String unionSelQuery = queryBuf.toString();
            StringBuffer unionQueryBuf = new StringBuffer();
            String rateTableName = "";
            Iterator it;
            boolean multipleTable = false;
            int extraTables = 0;
            // The first table is wrapped in "(" with no UNION prefix, and each further table adds
            // ") UNION ALL (" plus another copy of the block. extraTables counts only these
            // additional copies.
            if ("AVERAGE".equalsIgnoreCase(valueType)) {
                Iterator iter = tableNamesList.iterator();
                unionQueryBuf.append("(");
                unionQueryBuf.append(RunBookLogs.opmUtil.findAndReplaceAll(unionSelQuery, "\\$tableName", iter.next().toString()));
                while (iter.hasNext()) {
                    multipleTable = true;
                    extraTables++;
                    String tableName = (String) iter.next();
                    unionQueryBuf.append(") UNION ALL (").append(RunBookLogs.opmUtil.findAndReplaceAll(unionSelQuery, "\\$tableName", tableName));
                }
            } else {
                it = rateTables.iterator();
                rateTableName = (String) it.next();
                unionQueryBuf.append("(");
                unionQueryBuf.append(RunBookLogs.opmUtil.findAndReplaceAll(unionSelQuery, "\\$rateTableName", rateTableName));
                while (it.hasNext()) {
                    multipleTable = true;
                    extraTables++;
                    rateTableName = (String) it.next();
                    unionQueryBuf.append(") UNION ALL (").append(RunBookLogs.opmUtil.findAndReplaceAll(unionSelQuery, "\\$rateTableName", rateTableName));
                }
            }
            // When more than one table is unioned, the group-id placeholders appear once per table
            // but were bound only once while building the block, so the ids are appended again
            // here, once for each additional table.
            if (multipleTable) { //Adding params.selectedGroupIds once again, if the Query is ran on multiple Intf Tables. 
                if (params.selectedGroupIds != null && !params.selectedGroupIds.isEmpty()) {
                    String[] grpIds = params.selectedGroupIds.split(",");
                    if (grpIds.length > 0) {
                        // For example, with ids "4,7" and three tables, extraTables is 2, so i
                        // runs from 0 to 3 and i % 2 appends 4, 7, 4, 7.
                        for (int i = 0; i < grpIds.length * extraTables; i++) {
                            psValues.add(new Long(grpIds[i % grpIds.length]));
                            psTypes.add("LONG");
                        }
                    }
                }
            }
            unionQueryBuf.append(")");
            String unionQuery = unionQueryBuf.toString();
            // The outer select exposes DISPNAME, INTFDISPNAME, DEVMONAME and INTFMONAME, the names
            // that generateReport reads through its UnionQuery alias. #OUTERVALUETOREPLACE# is
            // filled with a database-specific value expression.
            String intfTempTableSelQuery = "select mo.DISPLAYNAME DISPNAME, temp.DISPNAME as INTFDISPNAME,mo.NAME DEVMONAME,temp.NAME INTFMONAME, #OUTERVALUETOREPLACE#, temp.TTIME from ";

            if (dbType.equals("MSSQL")) {
                intfTempTableSelQuery = RunBookLogs.opmUtil.findAndReplaceAll(intfTempTableSelQuery,"#OUTERVALUETOREPLACE#", ReportsFormulaHandler.INTERFACE_TREND_VALUE_MSSQL_SELQUERY.get(valueType));
            } else if (dbType.equals("POSTGRESQL")) {
                intfTempTableSelQuery = RunBookLogs.opmUtil.findAndReplaceAll(intfTempTableSelQuery,"#OUTERVALUETOREPLACE#", ReportsFormulaHandler. INTERFACE_TREND_VALUE_PGSQL_SELQUERY.get(valueType));
            }
            // The interface block's DEVICENAME, which is ipa.PARENTNODE, is matched to a managed
            // object's NAME to get the device display name.
            String finalQry = intfTempTableSelQuery + "(" + unionQuery + ") as temp INNER JOIN ManagedObject mo ON mo.NAME=temp.DEVICENAME group by mo.DISPLAYNAME,temp.DISPNAME,mo.NAME,temp.NAME,temp.TTIME";
            return finalQry;
        }
        logger.warning("InterfacePeriodicReport :: getInterfaceParams() returned NULL");
        return null;
    }

    /**
     * Fills the block's column placeholder with the formula and the window bounds with timestamp
     * strings. Only MINIMUM, MAXIMUM and AVERAGE are recognised, each with its own placeholder
     * ($minColumn, $maxColumn or $avgColumn); any other valueType returns null.
     */
    public String getInitialPart(String intfParams, String initBlock, long startTime, long endTime, String valueType) {
        switch (valueType) {
            case "MINIMUM":
                return RunBookLogs.opmUtil.findAndReplaceAll(RunBookLogs.opmUtil.findAndReplaceAll(RunBookLogs.opmUtil.findAndReplaceAll(initBlock, "\\$minColumn", intfParams), "\\$startTime", new OpManagerTimeStamp(startTime).toString()), "\\$endTime", new OpManagerTimeStamp(endTime).toString());
            case "MAXIMUM":
                return RunBookLogs.opmUtil.findAndReplaceAll(RunBookLogs.opmUtil.findAndReplaceAll(RunBookLogs.opmUtil.findAndReplaceAll(initBlock, "\\$maxColumn", intfParams), "\\$startTime", new OpManagerTimeStamp(startTime).toString()), "\\$endTime", new OpManagerTimeStamp(endTime).toString());
            case "AVERAGE":
                return RunBookLogs.opmUtil.findAndReplaceAll(RunBookLogs.opmUtil.findAndReplaceAll(RunBookLogs.opmUtil.findAndReplaceAll(initBlock, "\\$avgColumn", intfParams), "\\$startTime", new OpManagerTimeStamp(startTime).toString()), "\\$endTime", new OpManagerTimeStamp(endTime).toString());
        }
        return null;
    }
    
    /**
     * Copying this report is not supported: the method always returns false and does not touch
     * toWrite.
     */
    @Override
    public boolean copyAs(Object originalID, Object toCopyID, DataObject toWrite) throws ReportException {
        return false;
        
    }
    
}
