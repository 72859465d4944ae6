/*
 * Builds SQL text for custom report-builder reports over device performance, packet loss and
 * response time, availability, interface and process data. Each builder first asks a table helper
 * which stats, availability, interface or process tables cover reportParams.time. It then emits
 * one SELECT per table, joins them with UNION ALL, and wraps the union in outer aggregation and
 * ordering. The helpers also write shared state that later steps read: isRawTable in
 * customReportParams.additionalData, seriesType forced to VAL, and
 * reportParams.addTimeWindowOrBHRule cleared. Bind values go into the caller's psTypes and
 * psValues lists in placeholder order, mostly through getCriteria, which limits entities to the
 * report and the user's scope.
 */
package com.calvodex.opmanager.server.reportbuilder;

import com.adventnet.me.opmanager.server.availability.AvailabilityDataTableHandler;
import com.adventnet.me.opmanager.server.availability.TimeObject;
import com.adventnet.me.opmanager.server.dataarchiver.DataMgmtHandler;
import com.adventnet.me.opmanager.server.dynamictables.DynamicTableHandler;
import com.adventnet.me.opmanager.server.intfmonitoring.IntfDataTableHandler;
import com.adventnet.me.opmanager.server.process.ProcessMonitorDBUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.me.opmanager.server.reports.CustomReportUtil;
import com.adventnet.me.opmanager.server.reports.ReportParams;
import com.adventnet.me.opmanager.server.util.GroupUserUtil;
import com.adventnet.me.opmanager.server.util.OpManagerTimeStamp;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Each instance carries one report's parameters, and its table lookups write back into those same
 * objects. Two queries built from one instance therefore see each other's raw-table flag,
 * seriesType and time-window changes.
 */
public class GraphicalReportQueryProvider {

    private ReportsLogger logger = new ReportsLogger(GraphicalReportQueryProvider.class.getName());

    /**
     * Maps a series key (MINVALUE, MAXVALUE, VAL) to an aggregate that keeps the same column name.
     * For example, "MAXVALUE" gives "MAX(MAXVALUE) as MAXVALUE", so an outer query can select
     * MAXVALUE again after grouping. getSeriesColumn uses the key set as the list of accepted
     * series types.
     */
    public static final Map DATA_TYPE_VS_VALUE_MAP = new HashMap();

    /**
     * Maps a monitor's display name to the column alias that the MONITOR_MAP, MIN_MONITOR_MAP and
     * MAX_MONITOR_MAP expressions produce. Outer queries select these aliases by name, and
     * consolidated queries add _MIN or _MAX to them. "All Traffic" has an alias here but no entry
     * in the three expression maps.
     */
    public static final HashMap<String, String> SUBQUERY_MAP = new HashMap<>();

    /**
     * Average expressions read from summary rows that carry a DELTATIME. Traffic is
     * octets*8*1000/DELTATIME: for example, INOCTETS 1,500,000 with DELTATIME 300,000 gives
     * 12,000,000,000/300,000 = 40,000. Utilization multiplies by a further 100 and divides by
     * DELTATIME*(speed+0.01). The +0.01 keeps the divisor non-zero when a speed is 0.
     */
    public static final HashMap<String, String> MONITOR_MAP = new HashMap<>();

    /**
     * Minimum expressions read already-normalized *_MIN columns, so no DELTATIME division applies,
     * and *8000 stands for *8*1000. Every expression ends with an alias from SUBQUERY_MAP. Callers
     * that append "_MIN" directly after the expression turn "as intraffic" into "as
     * intraffic_MIN".
     */
    public static final HashMap<String, String> MIN_MONITOR_MAP = new HashMap<>();

    /**
     * Mirror of MIN_MONITOR_MAP over the *_MAX columns. Callers append "_MAX" to the alias in the
     * same way, so "(INOCTETS_MAX*8000) as intraffic" becomes the column intraffic_MAX.
     */
    public static final HashMap<String, String> MAX_MONITOR_MAP = new HashMap<>();

    /**
     * Starts with " AND", so it can only follow an existing WHERE condition. The device builders
     * append it right after the POLICYNAME IN (...) test.
     */
    public static final String EXCLUDE_PD_NAMES = " AND pd.NAME NOT IN ('hrStorageType_RAM','hrStorageAllocationUnits_RAM','hrStorageUsed_RAM','hrStorageType','hrStorageAllocationUnits','esxTotal_RAM','vmUsed_RAM')";

    /**
     * Always set by both constructors. When built from CustomReportParams, it is derived from
     * them.
     */
    private ReportParams reportParams = null;

    /**
     * Only the CustomReportParams constructor sets this field. The query builders and getCriteria
     * read it without a null check.
     */
    private CustomReportParams customReportParams = null;

    /**
     * Read once when the class loads and compared with "MSSQL" or "POSTGRESQL" by exact,
     * case-sensitive equals. Any other value takes the non-MSSQL branches.
     */
    private static final String DB_TYPE;

    static {
        DATA_TYPE_VS_VALUE_MAP.put("MINVALUE", "MIN(MINVALUE) as MINVALUE");
        DATA_TYPE_VS_VALUE_MAP.put("MAXVALUE", "MAX(MAXVALUE) as MAXVALUE");
        DATA_TYPE_VS_VALUE_MAP.put("VAL", "AVG(VAL) as VAL");

        SUBQUERY_MAP.put("Interface Rx Traffic", "intraffic");
        SUBQUERY_MAP.put("Interface Tx Traffic", "outtraffic");
        SUBQUERY_MAP.put("Interface Rx Errors", "INERRORS");
        SUBQUERY_MAP.put("Interface Tx Errors", "OUTERRORS");
        SUBQUERY_MAP.put("Interface Rx Discards", "INDISCARDS");
        SUBQUERY_MAP.put("Interface Tx Discards", "OUTDISCARDS");
        SUBQUERY_MAP.put("Interface Rx Utilization", "inutilization");
        SUBQUERY_MAP.put("Interface Tx Utilization", "oututilization");
        SUBQUERY_MAP.put("All Traffic", "alltraffic");

        MONITOR_MAP.put("Interface Rx Traffic", "((INOCTETS*8*1000)/DELTATIME) as intraffic");
        MONITOR_MAP.put("Interface Tx Traffic", "((OUTOCTETS*8*1000)/DELTATIME) as outtraffic");
        MONITOR_MAP.put("Interface Rx Errors", "INERRORS");
        MONITOR_MAP.put("Interface Tx Errors", "OUTERRORS");
        MONITOR_MAP.put("Interface Rx Discards", "INDISCARDS");
        MONITOR_MAP.put("Interface Tx Discards", "OUTDISCARDS");
        MONITOR_MAP.put("Interface Rx Utilization","round((CAST(INOCTETS AS numeric)*8*1000*100)/(DELTATIME*(IFSPEEDIN+0.01)),2) as inutilization" );
        MONITOR_MAP.put("Interface Tx Utilization","round((CAST(OUTOCTETS AS numeric)*8*1000*100)/(DELTATIME*(IFSPEEDOUT+0.01)),2) as oututilization" );

        MIN_MONITOR_MAP.put("Interface Rx Traffic","(INOCTETS_MIN*8000) as intraffic");
        MIN_MONITOR_MAP.put("Interface Tx Traffic","(OUTOCTETS_MIN*8000) as outtraffic");
        MIN_MONITOR_MAP.put("Interface Rx Errors","INERRORS_TIME_MIN as INERRORS");
        MIN_MONITOR_MAP.put("Interface Tx Errors","OUTERRORS_TIME_MIN as OUTERRORS");
        MIN_MONITOR_MAP.put("Interface Rx Discards","INDISCARDS_TIME_MIN as INDISCARDS");
        MIN_MONITOR_MAP.put("Interface Tx Discards","OUTDISCARDS_TIME_MIN as OUTDISCARDS");
        MIN_MONITOR_MAP.put("Interface Rx Utilization","round(((CAST(INOCTETS_MIN AS numeric)*8*1000*100)/(IFSPEEDIN+0.01)),2) as inutilization");
        MIN_MONITOR_MAP.put("Interface Tx Utilization","round(((CAST(OUTOCTETS_MIN AS numeric)*8*1000*100)/(IFSPEEDOUT+0.01)),2) as oututilization");

        MAX_MONITOR_MAP.put("Interface Rx Traffic","(INOCTETS_MAX*8000) as intraffic");
        MAX_MONITOR_MAP.put("Interface Tx Traffic","(OUTOCTETS_MAX*8000) as outtraffic");
        MAX_MONITOR_MAP.put("Interface Rx Errors","INERRORS_TIME_MAX as INERRORS");
        MAX_MONITOR_MAP.put("Interface Tx Errors","OUTERRORS_TIME_MAX as OUTERRORS");
        MAX_MONITOR_MAP.put("Interface Rx Discards","INDISCARDS_TIME_MAX as INDISCARDS");
        MAX_MONITOR_MAP.put("Interface Tx Discards","OUTDISCARDS_TIME_MAX as OUTDISCARDS");
        MAX_MONITOR_MAP.put("Interface Rx Utilization","round(((CAST(INOCTETS_MAX AS numeric)*8*1000*100)/(IFSPEEDIN+0.01)),2) as inutilization");
        MAX_MONITOR_MAP.put("Interface Tx Utilization","round(((CAST(OUTOCTETS_MAX AS numeric)*8*1000*100)/(IFSPEEDOUT+0.01)),2) as oututilization");
        // Assigned last in the static block, so every map above is filled before DB_TYPE exists.
        DB_TYPE = PureServerUtils.getDatabaseName();
    }

    public GraphicalReportQueryProvider(ReportParams reportParams) {
        this.reportParams=reportParams;
    }

    /**
     * The ReportParams come from CustomReportUtil, so reportParams.time and parameterMap reflect
     * the custom report's settings.
     */
    public GraphicalReportQueryProvider( CustomReportParams customReportParams) {
        this.customReportParams=customReportParams;
        this.reportParams=CustomReportUtil.getInstance().getReportParams(customReportParams);
    }
    
    public ReportParams getReportParams() {
        return reportParams;
    }        

    /**
     * Returns seriesType only when it is a key of DATA_TYPE_VS_VALUE_MAP, and falls back to "VAL"
     * otherwise. HashMap.containsKey(null) is false, so a null seriesType also gives "VAL"; an
     * unknown value such as "AVG" does the same.
     */
    private String getSeriesColumn() {
        String seriesType = customReportParams.seriesType;
        return DATA_TYPE_VS_VALUE_MAP.containsKey(seriesType) ? seriesType : "VAL";
    }

    /**
     * Builds a three-level table-view query. Each union member aggregates one stats table per
     * policy, device and (by viewType) poll name and instance. Level t1 regroups across the union,
     * because one series can have rows in several archive tables. Level t2 only projects and
     * orders. Returns "" when no table covers the period.
     */
    protected String getDevicePerfMonitorsQueryForTableView(List<String> psTypes, List<String> psValues) {
        int unionQueryCount=0;
        // The table lookup runs first because it can set isRawTable and force seriesType to VAL.
        // The column choices below read both values.
        List<String> tables = getStatsTables(customReportParams.perfMonitorsList);
        unionQueryCount =tables.size();
        if (unionQueryCount == 0) {
            logger.fine("ReportBuilder:: getDevicePerfMonitorsQueryForTableView:: No statsTable present for given time period, startTime: " + reportParams.time.startTime + ", endTime: " + reportParams.time.endTime);
            return "";
        }
        StringBuffer sb = new StringBuffer();

        String timeFilterBlock = ReportUtil.getTimeFilterBlock(reportParams, "TTIME", false, true, true);
        boolean firstTable = true;

        String outerTypeQuery,innerTypeQuery,tableTypeQuery,viewType;

        // A null tableview defaults to "instance". Any value other than "monitor" or "instance"
        // leaves viewQuery empty, and the inner GROUP BY then falls to policy and device only.
        viewType = (customReportParams.tableview != null) ? customReportParams.tableview : "instance";
        // The combined table shows one series. seriesType must be a key of DATA_TYPE_VS_VALUE_MAP
        // here, because the lookup result is dereferenced with toString().
        if ("true".equals(customReportParams.combinedTable)) {
            innerTypeQuery = DATA_TYPE_VS_VALUE_MAP.get(customReportParams.seriesType).toString();
            outerTypeQuery = customReportParams.seriesType;
            tableTypeQuery = innerTypeQuery;
        } else {
            innerTypeQuery = "MIN(MINVALUE) AS MINVALUE,MAX(MAXVALUE) AS MAXVALUE,AVG(VAL) AS VAL";
            outerTypeQuery = "MINVALUE,MAXVALUE,VAL";
            // Raw tables hold only VAL, so the per-table minimum and maximum are taken from VAL
            // itself. The t1 level still applies MIN(MINVALUE) and MAX(MAXVALUE) to those aliases,
            // so the rollup works the same for raw and archive tables.
            tableTypeQuery = (customReportParams.additionalData != null && "true".equals(customReportParams.additionalData.get("isRawTable"))) ? "MIN(VAL) AS MINVALUE,MAX(VAL) AS MAXVALUE,AVG(VAL) AS VAL" : innerTypeQuery;
        }

        String viewQuery="";
        if ("monitor".equals(viewType)) {
            viewQuery=",PDNAME,GRAPHTYPENAME";
        } else if ("instance".equals(viewType)) {
            viewQuery=",PDNAME,INSTANCE,GRAPHTYPENAME";
        }

        // The t2 and t1 column lists must name exactly the aliases produced by the union members.
        // viewQuery adds PDNAME, INSTANCE or GRAPHTYPENAME at every level together.
        sb.append("SELECT POLICYNAME,GRAPHDISPLAYNAME,DEVICENAME,DEVICEDISPLAYNAME,").append(outerTypeQuery).append(viewQuery).append(",YAXISTEXT,PROTOCOL,NUMERICTYPE");
        sb.append(" FROM (SELECT POLICYNAME,GRAPHDISPLAYNAME,DEVICENAME,DEVICEDISPLAYNAME,").append(innerTypeQuery).append(viewQuery).append(",YAXISTEXT,PROTOCOL,NUMERICTYPE FROM (");
        
        for (String statsDataTableName : tables) {
            if (firstTable) {
                firstTable = false;
            } else {
                sb.append(" UNION ALL ");
            }
            sb.append("SELECT POLICYNAME,gd.DISPLAYNAME AS GRAPHDISPLAYNAME,mo.NAME AS DEVICENAME,mo.DISPLAYNAME AS DEVICEDISPLAYNAME,");
            sb.append(tableTypeQuery);
            if ("monitor".equals(viewType)) {
                sb.append(",PD.NAME as PDNAME,GRAPHTYPENAME");
            } else if ("instance".equals(viewType)) {
                sb.append(",PD.NAME as PDNAME,st.INSTANCE,GRAPHTYPENAME");
            }
            // The stats table is LEFT JOINed on POLLID, so every matching polled-data row reaches
            // the WHERE clause even when that table holds no sample for it.
            sb.append(",YAXISTEXT,PROTOCOL,NUMERICTYPE FROM POLLEDDATA pd INNER JOIN GRAPHDETAILS gd ON pd.POLICYNAME=gd.GRAPHNAME INNER JOIN GRAPHTYPE GT ON GD.GRAPHTYPEID=GT.GRAPHTYPEID INNER JOIN ManagedObject mo ON pd.AGENT=mo.NAME LEFT JOIN ").append(statsDataTableName).append(" st ON pd.ID=st.POLLID WHERE ");
            // getCriteria runs inside the loop, so each union member appends its own bind values
            // in the order its placeholders appear. The device filter is left out entirely when
            // devicelist is null.
            if (customReportParams.devicelist != null) {
                sb.append("mo.MOID IN (").append(getCriteria("devices", psTypes, psValues)).append(") AND ");
            }
            sb.append("POLICYNAME IN (").append(getCriteria("monitors", psTypes, psValues)).append(")");
            sb.append(EXCLUDE_PD_NAMES);
            sb.append(" AND ").append(timeFilterBlock);
            if ("monitor".equals(viewType)) {
                sb.append(" GROUP BY POLICYNAME,PROTOCOL,pd.NAME,gd.DISPLAYNAME,GRAPHTYPENAME,mo.NAME,mo.DISPLAYNAME,YAXISTEXT,NUMERICTYPE");
            } else if ("instance".equals(viewType)) {
                sb.append(" GROUP BY POLICYNAME,PROTOCOL,pd.NAME,st.INSTANCE,gd.DISPLAYNAME,GRAPHTYPENAME,mo.NAME,mo.DISPLAYNAME,YAXISTEXT,NUMERICTYPE");
            } else {
                sb.append(" GROUP BY POLICYNAME,PROTOCOL,gd.DISPLAYNAME,mo.NAME,mo.DISPLAYNAME,YAXISTEXT,NUMERICTYPE");
            }
        }
        sb.append(") AS t1 GROUP BY ");
        sb.append("POLICYNAME,YAXISTEXT,PROTOCOL,GRAPHDISPLAYNAME,DEVICENAME,DEVICEDISPLAYNAME,NUMERICTYPE").append(viewQuery).append(") AS t2 ORDER BY DEVICEDISPLAYNAME");
        
        // When a range of type 1 is set, DEVICEDISPLAYNAME is sorted descending instead of
        // ascending.
        if((reportParams.range!=null)&& (reportParams.range.type == 1))
        {
                sb.append(" DESC ");
        }
        logger.fine("ReportBuilder Query : " + sb);
        return sb.toString();
    }

    /**
     * Asks ProcessMonitorDBUtil for the process tables covering the report period. Raw data is
     * allowed only when the ENABLE_RAW_DATA_REPORT server parameter parses as true. When the first
     * table name contains "ProcessStatistics_", the report is marked raw and seriesType becomes
     * VAL, which the process builders then read. view and additionalData must be non-null here.
     */
    private List getProcessMonitorTables() {
        boolean getRawDataInReportBuilder=Boolean.parseBoolean(NmsUtil.getParameter("ENABLE_RAW_DATA_REPORT"));
        ProcessMonitorDBUtil dbUtil = ProcessMonitorDBUtil.getInstance();
        boolean isGraphView=(customReportParams.view.equals("graph"));        
        List tablesList = dbUtil.selectLastingTableForReportBuilder(reportParams.time.startTime,reportParams.time.endTime,getRawDataInReportBuilder,isGraphView);
        if(!tablesList.isEmpty()&&tablesList.get(0).toString().contains("ProcessStatistics_")){
            customReportParams.additionalData.put("isRawTable", "true");
            customReportParams.seriesType="VAL";
        }            
        return tablesList;
    }

    /**
     * Resolves which stats tables to query. With no monitors it passes the pattern "STATSDATA%".
     * Otherwise it uses the per-monitor tables from ReportUtil. DynamicTableHandler then picks the
     * archive tables covering the time range for the graph or table view and the optional
     * dataFrequency.
     */
    private List getStatsTables(List<String> monitorsList) {
        String dataFrequency = null;
        if ((reportParams.parameterMap != null) && reportParams.parameterMap.containsKey("dataFrequency")) {
            dataFrequency = reportParams.parameterMap.get("dataFrequency").toString();
        }
        List <String> statsTables = new ArrayList<>();
        statsTables.add("STATSDATA%");
        if (monitorsList != null && !monitorsList.isEmpty()) {
            statsTables = ReportUtil.getInstance().getStatsDataTable(monitorsList.toArray(new String[0]));
        }
        boolean isGraphView=(customReportParams.view.equals("graph"));
        List <String> statTableList = DynamicTableHandler.getInstance().getArchiveTablesForDeviceReportBuilder(statsTables, reportParams.time.startTime, reportParams.time.endTime, isGraphView, dataFrequency);
        // A "PollAPI" entry in the result switches to per-day raw tables. The raw flag and
        // seriesType VAL are then written into customReportParams for the callers' later column
        // choices.
        if(statTableList.contains("PollAPI")){
            statTableList=getRawTableFormat();
            customReportParams.additionalData.put("isRawTable", "true");
            customReportParams.seriesType="VAL";
        }
        // Only the first table name is checked. A DAILY table clears addTimeWindowOrBHRule on the
        // shared reportParams, which changes every time filter built afterwards from these params.
        if(!statTableList.isEmpty() && statTableList.get(0).contains("DAILY")){
            reportParams.addTimeWindowOrBHRule = false; 
        }
        logger.fine("ReportBuilder:: Tables List: " + statTableList);
        return statTableList;
    }

    /**
     * Returns the interface archive tables for the period as a map that IntfDataTableHandler later
     * turns into table-name lists. An IfRaw or IfHCRaw key marks the report raw and forces
     * seriesType to VAL.
     */
    private Map getArchiveTablesForInterface() {
        String dataFrequency = null;
        if ((reportParams.parameterMap != null) && reportParams.parameterMap.containsKey("dataFrequency")) {
            dataFrequency = reportParams.parameterMap.get("dataFrequency").toString();
        }
        boolean isGraphView=(customReportParams.view.equals("graph"));
        Map tablesMap =DynamicTableHandler.getInstance().getArchiveTablesForInterfaceReportBuilder(reportParams.time.startTime, reportParams.time.endTime, isGraphView, dataFrequency);
        if(tablesMap.containsKey("IfRaw")||tablesMap.containsKey("IfHCRaw")){
            customReportParams.additionalData.put("isRawTable", "true");
            customReportParams.seriesType="VAL";
        }            
        logger.fine("ReportBuilder:: Interface Tables Map: " + tablesMap);
        return tablesMap;
    }
    /**
     * Lists one raw table per calendar day from startTime to endTime. Each name is "STATSDATA"
     * plus getDateString, with "_" and the probe key added when the server role is 2. The list is
     * then filtered to tables that exist.
     */
    private List getRawTableFormat() {
        List<String> tableNamesForQuery = new ArrayList<>();
        String startDayStr = getDateString(reportParams.time.startTime);
        String endDayStr = getDateString(reportParams.time.endTime);
        String tableSuffix = "_" + NmsUtil.getProbeKey();
        String startDayRawTable = getDateString(reportParams.time.startTime);

        // A single-day range yields exactly one table, named after that day.
        if (startDayStr.equals(endDayStr)) {
            StringBuffer tableName = new StringBuffer("STATSDATA").append(startDayRawTable);
            if (NmsUtil.getServerRole() == 2) {
                tableName.append(tableSuffix);
            }
            tableNamesForQuery.add(tableName.toString());
        } else {
            // One day is 86,400,000 ms. Later days are stepped by this fixed amount from the start
            // day's midnight.
            long oneDay = 24 * 60 * 60 * 1000;
            long beginTimeStartDay = getBeginTimeofDay(reportParams.time.startTime);
            long endTimeStartDay = beginTimeStartDay + oneDay;
            startDayRawTable = "STATSDATA" + startDayRawTable;

            if (NmsUtil.getServerRole() == 2) {
                startDayRawTable = startDayRawTable + tableSuffix;
            }
            tableNamesForQuery.add(startDayRawTable);
            // Starting 1 ms after the next midnight keeps tmp inside the following day. Trace with
            // start on day 1 at 10:00 and end on day 3 at 08:00: day 1 is added; tmp is day 2
            // 00:00:00.001; tmp + one day is before the end, so day 2 is added and tmp moves to
            // day 3; the next test fails, and day 3 is added after the loop.
            long tmp = endTimeStartDay + 1;

            String tableName = "";

            while (tmp + (oneDay) < reportParams.time.endTime) {
                tableName = "STATSDATA" + getDateString(tmp);
                if (NmsUtil.getServerRole() == 2) {
                    tableName = tableName + tableSuffix;
                }
                tableNamesForQuery.add(tableName);
                tmp = tmp + oneDay;
            }
            // The end day is always added after the loop, so a multi-day range lists at least the
            // start day and the day tmp reached.
            tableName = "STATSDATA" + getDateString(tmp);
            if (NmsUtil.getServerRole() == 2) {
                tableName = tableName + tableSuffix;
            }

            tableNamesForQuery.add(tableName);
        }
        tableNamesForQuery = getExistingRawTables(tableNamesForQuery);
        return tableNamesForQuery;
    }
    /**
     * Uses Calendar.MONTH, which is zero-based and so gets +1, then DAY_OF_MONTH and YEAR, in the
     * default time zone and with no zero padding. Month index 2, day 5 gives "3_5_" followed by
     * the four-digit year.
     */
    private String getDateString(long time) {
        String tmp = "";
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        tmp = (cal.get(2) + 1) + "_" + cal.get(5) + "_" + cal.get(1);
        return tmp;
    }

    /**
     * Formats the day as "M-D-YYYY" and lets getBeginTime parse it back to that day's start in
     * local time.
     */
    private long getBeginTimeofDay(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        String dater = (cal.get(2) + 1) + "-" + cal.get(5) + "-" + cal.get(1);
        return getBeginTime(dater);
    }

    /**
     * Expects exactly three dash-separated numbers, month-day-year, with a 1-based month. Any
     * other token count or a parse failure is logged and returns 0.
     */
    private long getBeginTime(String dater) {
        long tim1 = 0L;
        StringTokenizer tok = new StringTokenizer(dater, "-");
        if (tok.countTokens() != 3) {
            OpManagerLogger.printLog(4, NmsUtil.GetString(" Cannot get StatsData invalid date format ") + dater + NmsUtil.GetString(" .Valid format is MM-DD-YYYY "));
            return tim1;
        }
        try {
            int mon = Integer.parseInt(tok.nextToken()) - 1;
            int dat = Integer.parseInt(tok.nextToken());
            int year = Integer.parseInt(tok.nextToken());
            Calendar cal = Calendar.getInstance();
            // Calendar months are zero-based, so mon has already had 1 subtracted. Hour, minute
            // and second are set to 0.
            cal.set(year, mon, dat, 0, 0, 0);

            tim1 = cal.getTime().getTime();
        } catch (Exception e) {
            OpManagerLogger.printLog(4, NmsUtil.GetString(" Cannot get StatsData invalid date format ") + dater + NmsUtil.GetString(" .Valid format is MM-DD-YYYY "));
            return tim1;
        }
        return tim1;
    }

    /**
     * Keeps only the names that exist in the database catalog. Returns an empty list if the lookup
     * throws or if none exist. Only MSSQL and PostgreSQL get a query prefix.
     */
    private List<String> getExistingRawTables(List tableNamesForQuery) {
        List<String> existingRawTables = new ArrayList<>();
        String dbType = PureServerUtils.getDatabaseName();
        StringBuffer query = new StringBuffer("");
        // The catalog query is built per database name. The MSSQL comparison is exact; the
        // PostgreSQL one ignores case.
        if (dbType.equals("MSSQL")) {
            query = new StringBuffer("SELECT TABLE_NAME\tFROM INFORMATION_SCHEMA.TABLES where TABLE_NAME in ( ");
        } else if (dbType.equalsIgnoreCase("postgresql")) {
            query = new StringBuffer("SELECT table_name FROM information_schema.tables WHERE table_name in ( ");
        }
        // One "?" per candidate name. The trailing comma is then replaced by the closing
        // parenthesis, so three names give "in ( ?,?,?)".
        for (int i = 0; i < tableNamesForQuery.size(); i++) {
            query.append("?,");
        }
        query.replace(query.length() - 1, query.length(), ")");

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = NmsUtil.relapi.getPreparedStatement(query.toString());
            int i = 1;
            for (Object tableName : tableNamesForQuery) {
                // Names are bound in lower case, and each result keeps the spelling the catalog
                // returns in its table_name column.
                ps.setString(i, tableName.toString().toLowerCase());
                i++;
            }
            rs = ps.executeQuery();
            existingRawTables = new ArrayList<>();
            while (rs.next()) {
                existingRawTables.add(rs.getString("table_name"));
            }
        } catch (Exception e) {
            OpManagerLogger.printErr(1, "Exception occured in RCAUtil :: getExistingRawTables, Message : " + e.getMessage(), e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
            }
        }
        return existingRawTables;
    }

    /**
     * Builds packet-loss and response-time rows from 'stat' polled data. getStatsTables(null) uses
     * the generic STATSDATA pattern. instance is pasted as SQL text into IN (...), for example
     * "'Device','Packet_Loss'". Rows whose INSTANCE is NULL, as with polls that have no joined
     * sample, are kept too. Returns "" when no table covers the period.
     */
    protected String getPktLossAndRspTmeMonitorsQuery(List<String> psTypes,List<String> psValues,boolean isGraphView,String instance) {
        List statTableList = getStatsTables(null);
        if (statTableList == null || statTableList.isEmpty()) {
            logger.fine("ReportBuilder:: PacketLoss and ResponeTime: No statsTable present for given time period, startTime: " + reportParams.time.startTime + ", endTime: " + reportParams.time.endTime);
            return "";
        }
        StringBuffer sb = new StringBuffer();
        Iterator it = statTableList.iterator();
        // The first table is taken before the loop so that `isFirst || it.hasNext()` emits it
        // exactly once. Each later table is then preceded by UNION ALL.
        String tableName = (String) it.next();

        String timeBlock = ReportUtil.getTimeFilterBlock(reportParams, "TTIME", false, true, true);
        // Table view shows rounded min, max and average unless the data is raw, which leaves only
        // the average. For graph or combined views, seriesType picks one column; a value outside
        // the three cases keeps the earlier choice.
        String outerTypeQuery = "ROUND(MIN(MINVALUE),0) AS MINVALUE, ROUND(MAX(MAXVALUE),0) AS MAXVALUE, ROUND(AVG(VAL),0) AS VAL";
        if (customReportParams.additionalData.containsKey("isRawTable") && customReportParams.additionalData.get("isRawTable").equals("true")) {
            outerTypeQuery = " ROUND(AVG(VAL),0) AS VAL";
        }
        if (isGraphView || "true".equals(customReportParams.combinedTable)) {
            switch (customReportParams.seriesType) {
                case "MINVALUE":
                    outerTypeQuery = "ROUND(MIN(MINVALUE),0) AS MINVALUE";
                    break;
                case "MAXVALUE":
                    outerTypeQuery = "ROUND(MAX(MAXVALUE),0) AS MAXVALUE";
                    break;
                case "VAL":
                    outerTypeQuery = "ROUND(AVG(VAL),0) AS VAL";
                    break;
            }
        }
        if (isGraphView) {
            sb.append("select DISPLAYNAME,pObj as DEVICENAME,");
            sb.append(outerTypeQuery);
            sb.append(",INSTANCE,ID,TTIME from (");
        } else {
            sb.append("select DISPLAYNAME,pObj as DEVICENAME,");
            sb.append(outerTypeQuery);
            sb.append(",INSTANCE,ID from (");
        }

        // The inner select aggregates per poll ID and TTIME with the same expressions as the outer
        // select. The aliases MINVALUE, MAXVALUE and VAL let the outer level aggregate again
        // across the union.
        String prefix = "select DISPLAYNAME,PolledData.PARENTOBJ as pObj,INSTANCE, PolledData.ID,TTIME," + outerTypeQuery + " from PolledData LEFT JOIN ";
        // Called once. The copies below then hold every value in psTypes and psValues at this
        // point, including any the caller put there earlier. The repetition is exact only when the
        // lists held just the criteria values.
        String criteria = getCriteria("devices", psTypes, psValues);
        // parameters of the device criteria, repeated for every further table in the union
        List<String> firstTablePsTypes = new ArrayList<>(psTypes);
        List<String> firstTablePsVal = new ArrayList<>(psValues);
        String suffix = " as statsD ON statsD.POLLID=PolledData.ID AND "+timeBlock+" INNER JOIN ManagedObject as mo ON PolledData.PARENTOBJ=mo.NAME INNER JOIN OpManagerObject ON PolledData.PARENTOBJ=OpManagerObject.NAME WHERE PolledData.NAME = 'stat' AND (INSTANCE in (" + instance + ") OR INSTANCE IS NULL)  AND mo.MOID in (" + criteria + ") group by PARENTOBJ,DISPLAYNAME,INSTANCE,PolledData.ID,TTIME";
        boolean isFirst = true;
        while (isFirst || it.hasNext()) {
            if (!isFirst) {
                sb.append(" UNION ALL ");
                sb.append(prefix);
                sb.append(it.next().toString());
                // With two tables and criteria that bound a report ID R and a user ID U, the lists
                // end as [R, U, R, U]. This matches the two copies of the suffix, each holding one
                // criteria subquery.
                psValues.addAll(firstTablePsVal);
                psTypes.addAll(firstTablePsTypes);
            } else {
                sb.append(prefix);
                sb.append(tableName);
                isFirst = false;
            }
            sb.append(suffix);
        }
        // The graph view keeps TTIME so each device and instance becomes a time series. The table
        // view collapses time into one row per device, instance and poll ID.
        if (isGraphView) {
            sb.append(") as temp group by pObj,DISPLAYNAME,INSTANCE,TTIME,ID order by DISPLAYNAME,TTIME");
        } else {
            sb.append(") as temp group by pObj,DISPLAYNAME,INSTANCE,ID order by DISPLAYNAME");
        }
        logger.fine("ReportBuilder Query for PacketLoss and ResponeTime: " + sb);
        return sb.toString();
    }

    /**
     * Averages packet-loss and response-time series. In graph view they are averaged across all
     * selected devices per INSTANCE and TTIME; in table view, per device and poll. Unlike
     * getPktLossAndRspTmeMonitorsQuery, rows need a matching INSTANCE, since NULL instances are
     * not kept. Returns "" when no table covers the period.
     */
    protected String getAvgQueryForPacketLossAndResponseTime(List<String> psTypes, List<String> psValues, String instance, boolean isGraphView) {
        List statTableList = getStatsTables(null);
        if (statTableList == null || statTableList.isEmpty()) {
            logger.fine("ReportBuilder:: PacketLoss and ResponeTime: No statsTable present for given time period, startTime: " + reportParams.time.startTime + ", endTime: " + reportParams.time.endTime);
            return "";
        }
        StringBuffer sb = new StringBuffer();
        Iterator it = statTableList.iterator();
        String tableName = (String) it.next();

        // Only the first table's name decides the column set. A name starting with neither
        // STATSDATA_DAILY nor STATSDATA_HOURLY counts as the current-day table.
        boolean isDailyTable = tableName.startsWith("STATSDATA_DAILY");
        boolean isTodaysTable = (!isDailyTable && !tableName.startsWith("STATSDATA_HOURLY"));

        String timeBlock = ReportUtil.getTimeFilterBlock(reportParams, "TTIME", false, true, true);

        if (isGraphView) {
            // Raw data has no separate min and max, so the graph view shows only the rounded
            // average.
            if (customReportParams.additionalData.containsKey("isRawTable") && customReportParams.additionalData.get("isRawTable").equals("true")) {
                sb.append("select ROUND(avg(val),0) as val,INSTANCE,TTIME from ( ");
            } else {
                sb.append("select ROUND(min(min),0) as MIN,ROUND(max(max),0) as MAX,ROUND(avg(val),0) as val,INSTANCE,TTIME from ( ");
            }
        } else {
            // The table-view outer SELECT and GROUP BY name DISPLAYNAME, pObj and ID, which the
            // table-view inner prefix also selects.
            sb.append("select DISPLAYNAME,pObj as DEVICENAME,ROUND(min(min),0) as MIN,ROUND(max(max),0) as MAX,ROUND(avg(val),0) as val,INSTANCE,ID from ( ");
        }
        String prefix = "select min(MINVALUE) as min,max(MAXVALUE) as max,ROUND(avg(VAL),0) as val,INSTANCE,TTIME from PolledData LEFT JOIN ";
        String groupBy = "INSTANCE,TTIME";
        if (!isGraphView) {
            prefix = "select DISPLAYNAME,PolledData.PARENTOBJ as pObj,PolledData.ID,min(MINVALUE) as min,max(MAXVALUE) as max,ROUND(avg(VAL),0) as val,INSTANCE,TTIME from PolledData LEFT JOIN ";
            groupBy = "PARENTOBJ,DISPLAYNAME,INSTANCE,PolledData.ID,TTIME";
        }
        // For the current-day table, every MINVALUE and MAXVALUE in the prefix is rewritten to
        // VAL. "min(MINVALUE) as min" thus becomes "min(VAL) as min", and the outer query's
        // min/max columns keep their names.
        if (isTodaysTable) {
            prefix = OpManagerUtil.getInstance().findAndReplaceAll(prefix, "MINVALUE", "VAL");
            prefix = OpManagerUtil.getInstance().findAndReplaceAll(prefix, "MAXVALUE", "VAL");
        }
        String criteria = getCriteria("devices", psTypes, psValues);
        // parameters of the device criteria, repeated for every further table in the union
        List<String> firstTablePsTypes = new ArrayList<>(psTypes);
        List<String> firstTablePsVal = new ArrayList<>(psValues);
        String suffix = " as statsD ON statsD.POLLID=PolledData.ID AND "+timeBlock+" INNER JOIN ManagedObject as mo ON PolledData.PARENTOBJ=mo.NAME INNER JOIN OpManagerObject ON PolledData.PARENTOBJ=OpManagerObject.NAME WHERE PolledData.NAME = 'stat' AND ( INSTANCE in("+instance+")) AND mo.MOID in ("+ criteria + ") group by " + groupBy;
        boolean isFirst = true;
        while (isFirst || it.hasNext()) {
            if (!isFirst) {
                sb.append(" UNION ALL ");
                sb.append(prefix);
                sb.append(it.next().toString());
                // Repeats the first table's bind values for each further union member, in the same
                // way and with the same whole-list copy as getPktLossAndRspTmeMonitorsQuery.
                psValues.addAll(firstTablePsVal);
                psTypes.addAll(firstTablePsTypes);
            } else {
                sb.append(prefix);
                sb.append(tableName);
                isFirst = false;
            }
            sb.append(suffix);
        }
        if (isGraphView) {
            sb.append(") as temp group by INSTANCE,TTIME order by TTIME");
        } else {
            sb.append(") as temp group by pObj,DISPLAYNAME,INSTANCE,ID order by DISPLAYNAME");
        }
        logger.fine("ReportBuilder Average Query for PacketLoss and ResponeTime: " + sb);
        return sb.toString();
    }

    /**
     * Computes availability percentages from element-availability tables. In graph view there is
     * one value per COLLECTIONTIME summed over all devices; in table view there is one per device.
     * For interface availability no outer wrapper is added, so the result is the bare union of
     * per-table sums built with the default prefix. Returns "" when no table exists.
     */
    protected String getAvailabilityAvgQuery(List<String> psTypes, List<String> psValues, boolean isGraphView) {
        boolean isIntfAvail = (customReportParams.availMonitorsList != null && customReportParams.availMonitorsList.contains("InterfacesAvailability"));

    TimeObject tObj = new TimeObject();
    long HOURLY_CLEANUPINTERVAL = DataMgmtHandler.getInstance().getCleanupInterval(2);
    long timeDiff = System.currentTimeMillis() - reportParams.time.startTime;
        // Daily tables are used when startTime is older than the interval from
        // getCleanupInterval(2) and no time window is set; otherwise hourly. With a 7-day
        // interval, a start 10 days back and no window picks Daily, while any time window keeps
        // Hourly.
        if (timeDiff > HOURLY_CLEANUPINTERVAL && (!reportParams.time.timeWindow)) {
            tObj.tableName = "ElementAvailabilityDaily";
    }else{
            tObj.tableName = "ElementAvailabilityHourly";
    }

        tObj.tablesList = AvailabilityDataTableHandler.getInstance().getTableListForTimeFrame(Long.valueOf(reportParams.time.startTime), Long.valueOf(reportParams.time.endTime), tObj.tableName);
        List tablesList = tObj.tablesList;
        if (tablesList.isEmpty()) {
            logger.fine("ReportBuilder:: Availability: No table present for given time period, startTime: " + reportParams.time.startTime + ", endTime: " + reportParams.time.endTime);
            return "";
        }
        // This must run before getTimeFilterBlock below. A DAILY first table clears the
        // time-window and business-hour rule, so the filter built next omits it.
        if (tablesList.get(0).toString().contains("DAILY")) {
            reportParams.addTimeWindowOrBHRule = false;
        }
        String timeFilterBlock = ReportUtil.getTimeFilterBlock(reportParams, "COLLECTIONTIME", true, false, true);
        StringBuffer sb = new StringBuffer();

        String groupbyclause =" GROUP BY COLLECTIONTIME";
        String prefix = "select COLLECTIONTIME,SUM(ELEMENTDOWN) AS TEMPELEMENTDOWN,SUM(DEPENDENTUNAVAILABLE) AS TEMPDEPENDENTUNAVAILABLE,SUM(PARENTDOWN) AS TEMPPARENTDOWN,SUM(UPTIME) AS TEMPUPTIME from PolledData pd INNER JOIN ManagedObject mo ON mo.NAME=pd.AGENT and pd.NAME='stat' LEFT JOIN ";

        if (isGraphView) {
            if (!isIntfAvail) {
                // avail is (1 - down/(down + uptime + 0.0001))*100, rounded to 3 places, where
                // down is element, parent and dependent downtime together. For example, 30 down
                // and 570 up give 95.0. All zeros give 100, because 0/0.0001 is 0.
                sb.append("select COLLECTIONTIME,ROUND(((1-(((TEMPELEMENTDOWN+TEMPPARENTDOWN+TEMPDEPENDENTUNAVAILABLE)*1.0)/(TEMPELEMENTDOWN+TEMPPARENTDOWN+TEMPDEPENDENTUNAVAILABLE+TEMPUPTIME+.0001)))*100), 3) as avail from (select COLLECTIONTIME,");
                sb.append("SUM (TEMPELEMENTDOWN) AS TEMPELEMENTDOWN , ");
                sb.append("SUM (TEMPPARENTDOWN) AS TEMPPARENTDOWN , ");
                sb.append("SUM (TEMPDEPENDENTUNAVAILABLE) AS TEMPDEPENDENTUNAVAILABLE , ");
                sb.append("SUM (TEMPUPTIME) AS TEMPUPTIME  ");
                sb.append("from (");
            }
        }
        else if (!isIntfAvail) {
            prefix = "select mo.DISPLAYNAME AS DEVICENAME,mo.NAME,COLLECTIONTIME,SUM(ELEMENTDOWN) AS TEMPELEMENTDOWN,SUM(DEPENDENTUNAVAILABLE) AS TEMPDEPENDENTUNAVAILABLE,SUM(PARENTDOWN) AS TEMPPARENTDOWN,SUM(UPTIME) AS TEMPUPTIME,mo.MOID from PolledData pd INNER JOIN ManagedObject mo ON mo.NAME=pd.AGENT and pd.NAME='stat' LEFT JOIN ";
            groupbyclause = " GROUP BY mo.DISPLAYNAME,mo.NAME,COLLECTIONTIME,mo.MOID";
            sb.append("select DEVICENAME,NAME,ROUND(((1-(((TEMPELEMENTDOWN+TEMPPARENTDOWN+TEMPDEPENDENTUNAVAILABLE)*1.0)/(TEMPELEMENTDOWN+TEMPPARENTDOWN+TEMPDEPENDENTUNAVAILABLE+TEMPUPTIME+.0001)))*100), 3) as avail,MOID from (select DEVICENAME,NAME,");
            sb.append("SUM (TEMPELEMENTDOWN) AS TEMPELEMENTDOWN , ");
            sb.append("SUM (TEMPPARENTDOWN) AS TEMPPARENTDOWN , ");
            sb.append("SUM (TEMPDEPENDENTUNAVAILABLE) AS TEMPDEPENDENTUNAVAILABLE , ");
            sb.append("SUM (TEMPUPTIME) AS TEMPUPTIME ,");
            sb.append("MOID from (");
        }

        Iterator it = tablesList.iterator();
        PureServerUtils.getDatabaseName();
        boolean isFirst = true;
        while (it.hasNext()) {
            if (!isFirst) {
                sb.append(" UNION ALL ");
            }
            sb.append(prefix);
            sb.append(it.next());
            sb.append(" ON ELEMENTID=mo.MOID AND ");
            sb.append(timeFilterBlock);
            sb.append(" WHERE mo.MOID IN (");
            // Criteria are built per table inside the loop, so each union member's placeholders
            // get their own values appended in order.
            sb.append(getCriteria("devices", psTypes, psValues));
            sb.append(")");
            sb.append(groupbyclause);
            isFirst = false;
        }
        if (isGraphView) {
            if (!isIntfAvail) {
                sb.append(") as temp group by COLLECTIONTIME) as final order by COLLECTIONTIME");
            }
        } else{
            if(!isIntfAvail)
                sb.append(") as temp group by DEVICENAME,NAME,MOID) as final order by DEVICENAME");
        }
        logger.fine("ReportBuilder:: ReportBuilder Average Query for Availability : " + sb);
        return sb.toString();
    }      

    /**
     * Like getAvailabilityAvgQuery, but always per entity. Graph view keeps each COLLECTIONTIME;
     * table view sums the whole period per device or interface. The interface variant reads
     * 'IntfStats' polled data whose parentobj is the interface, and adds the parent device's
     * display name through a second ManagedObject join on AGENT.
     */
    protected String getAvailabilityQuery(List<String> psTypes, List<String> psValues,boolean isGraphView) {
        boolean isIntfAvail = (customReportParams.availMonitorsList != null && customReportParams.availMonitorsList.contains("InterfacesAvailability"));

    TimeObject tObj = new TimeObject();
        long HOURLY_CLEANUPINTERVAL = DataMgmtHandler.getInstance().getCleanupInterval(2);
    long timeDiff = System.currentTimeMillis() - reportParams.time.startTime;
        if (timeDiff > HOURLY_CLEANUPINTERVAL && (!reportParams.time.timeWindow)) {
            tObj.tableName = "ElementAvailabilityDaily";
    }else{
            tObj.tableName = "ElementAvailabilityHourly";
    }

        tObj.tablesList = AvailabilityDataTableHandler.getInstance().getTableListForTimeFrame(Long.valueOf(reportParams.time.startTime), Long.valueOf(reportParams.time.endTime), tObj.tableName);
        List tablesList = tObj.tablesList;
        if(tablesList.size() == 0) {
            logger.fine("ReportBuilder:: Availability: No table present for given time period, startTime: " + reportParams.time.startTime + ", endTime: " + reportParams.time.endTime);
            return "";
        }
        
        String timeFilterBlock = ReportUtil.getTimeFilterBlock(reportParams, "COLLECTIONTIME", true, false, true);
        StringBuffer sb = new StringBuffer();

        // The default prefix and GROUP BY serve device availability. Only the interface branches
        // below replace them.
        String groupbyclause = " GROUP BY mo.DISPLAYNAME,mo.NAME,COLLECTIONTIME,mo.MOID";
        String prefix = "select mo.DISPLAYNAME AS DEVICENAME,mo.NAME,COLLECTIONTIME,SUM(ELEMENTDOWN) AS TEMPELEMENTDOWN,SUM(DEPENDENTUNAVAILABLE) AS TEMPDEPENDENTUNAVAILABLE,SUM(PARENTDOWN) AS TEMPPARENTDOWN,SUM(UPTIME) AS TEMPUPTIME,mo.MOID from PolledData pd INNER JOIN ManagedObject mo ON mo.NAME=pd.AGENT and pd.NAME='stat' LEFT JOIN ";
        
        if(isGraphView){
            if(isIntfAvail){
                sb.append("select DEVICENAME,NAME,COLLECTIONTIME,ROUND(((1-(((TEMPELEMENTDOWN+TEMPPARENTDOWN+TEMPDEPENDENTUNAVAILABLE)*1.0)/(TEMPELEMENTDOWN+TEMPPARENTDOWN+TEMPDEPENDENTUNAVAILABLE+TEMPUPTIME+.0001)))*100), 3) as avail,MOID,PARENTDEVICE from (select DEVICENAME,NAME,COLLECTIONTIME,PARENTDEVICE,");
                sb.append("SUM (TEMPELEMENTDOWN) AS TEMPELEMENTDOWN , ");
                sb.append("SUM (TEMPPARENTDOWN) AS TEMPPARENTDOWN , ");
                sb.append("SUM (TEMPDEPENDENTUNAVAILABLE) AS TEMPDEPENDENTUNAVAILABLE , ");
                sb.append("SUM (TEMPUPTIME) AS TEMPUPTIME ,");
        sb.append("MOID from (");
                prefix = "select mo.DISPLAYNAME AS DEVICENAME,mo.NAME,COLLECTIONTIME,SUM(ELEMENTDOWN) AS TEMPELEMENTDOWN,SUM(DEPENDENTUNAVAILABLE) AS TEMPDEPENDENTUNAVAILABLE,SUM(PARENTDOWN) AS TEMPPARENTDOWN,SUM(UPTIME) AS TEMPUPTIME,mo.MOID,MO1.DISPLAYNAME As PARENTDEVICE from PolledData pd INNER JOIN ManagedObject mo ON mo.NAME=pd.parentobj and pd.NAME='IntfStats' INNER JOIN ManagedObject MO1 ON MO1.name=pd.AGENT LEFT JOIN ";
                groupbyclause = " GROUP BY mo.DISPLAYNAME,mo.NAME,COLLECTIONTIME,mo.MOID,MO1.DISPLAYNAME";
            } else { 
                sb.append("select DEVICENAME,NAME,COLLECTIONTIME,ROUND(((1-(((TEMPELEMENTDOWN+TEMPPARENTDOWN+TEMPDEPENDENTUNAVAILABLE)*1.0)/(TEMPELEMENTDOWN+TEMPPARENTDOWN+TEMPDEPENDENTUNAVAILABLE+TEMPUPTIME+.0001)))*100), 3) as avail,MOID from (select DEVICENAME,NAME,COLLECTIONTIME,");
                sb.append("SUM (TEMPELEMENTDOWN) AS TEMPELEMENTDOWN , ");
                sb.append("SUM (TEMPPARENTDOWN) AS TEMPPARENTDOWN , ");
                sb.append("SUM (TEMPDEPENDENTUNAVAILABLE) AS TEMPDEPENDENTUNAVAILABLE , ");
                sb.append("SUM (TEMPUPTIME) AS TEMPUPTIME ,");
                sb.append("MOID from (");
            }
        }else{
            if(isIntfAvail){
                sb.append("select INTERFACENAME,INTERFACEDISPLAYNAME,DEVICENAME,DEVICEDISPLAYNAME,ROUND(((1-(((TEMPELEMENTDOWN+TEMPPARENTDOWN+TEMPDEPENDENTUNAVAILABLE)*1.0)/(TEMPELEMENTDOWN+TEMPPARENTDOWN+TEMPDEPENDENTUNAVAILABLE+TEMPUPTIME+.0001)))*100), 3) as avail,MOID from (select INTERFACENAME,INTERFACEDISPLAYNAME,DEVICENAME,DEVICEDISPLAYNAME,");
                sb.append("SUM (TEMPELEMENTDOWN) AS TEMPELEMENTDOWN , ");
                sb.append("SUM (TEMPPARENTDOWN) AS TEMPPARENTDOWN , ");
                sb.append("SUM (TEMPDEPENDENTUNAVAILABLE) AS TEMPDEPENDENTUNAVAILABLE , ");
                sb.append("SUM (TEMPUPTIME) AS TEMPUPTIME ,");
                sb.append("MOID from (");
                // In table view, an interface row carries both its own name and display name and
                // those of its parent device. The GROUP BY lists all of them, so interfaces with
                // the same display name stay apart.
                prefix = "select mo.NAME As INTERFACENAME,mo.DISPLAYNAME AS INTERFACEDISPLAYNAME,pd.AGENT As DEVICENAME,MO1.DISPLAYNAME As DEVICEDISPLAYNAME,COLLECTIONTIME,SUM(ELEMENTDOWN) AS TEMPELEMENTDOWN,SUM(DEPENDENTUNAVAILABLE) AS TEMPDEPENDENTUNAVAILABLE,SUM(PARENTDOWN) AS TEMPPARENTDOWN,SUM(UPTIME) AS TEMPUPTIME,mo.MOID from PolledData pd INNER JOIN ManagedObject mo ON mo.NAME=pd.parentobj and pd.NAME='IntfStats' INNER JOIN ManagedObject MO1 ON MO1.name=pd.AGENT LEFT JOIN ";
                groupbyclause = " GROUP BY MO1.DISPLAYNAME,pd.AGENT,mo.DISPLAYNAME,mo.NAME,mo.MOID,COLLECTIONTIME";
            }else{ 
                sb.append("select DEVICENAME,NAME,ROUND(((1-(((TEMPELEMENTDOWN+TEMPPARENTDOWN+TEMPDEPENDENTUNAVAILABLE)*1.0)/(TEMPELEMENTDOWN+TEMPPARENTDOWN+TEMPDEPENDENTUNAVAILABLE+TEMPUPTIME+.0001)))*100), 3) as avail,MOID from (select DEVICENAME,NAME,");
                sb.append("SUM (TEMPELEMENTDOWN) AS TEMPELEMENTDOWN , ");
                sb.append("SUM (TEMPPARENTDOWN) AS TEMPPARENTDOWN , ");
                sb.append("SUM (TEMPDEPENDENTUNAVAILABLE) AS TEMPDEPENDENTUNAVAILABLE , ");
                sb.append("SUM (TEMPUPTIME) AS TEMPUPTIME ,");
                sb.append("MOID from (");
            }
        }

        Iterator it = tablesList.iterator();
        boolean isFirst = true;
        while (it.hasNext()) {
            if (!isFirst) {
                sb.append(" UNION ALL ");
            }
            sb.append(prefix);
            sb.append(it.next());
            sb.append(" ON ELEMENTID=mo.MOID AND ");
            sb.append(timeFilterBlock);
            sb.append("WHERE mo.MOID IN (");
            // Criteria are built per table inside the loop, so the bind lists grow by one full set
            // of criteria values per union member.
            String criteria = getCriteria("devices", psTypes, psValues);            
            sb.append(criteria);
            sb.append(")");
            sb.append(groupbyclause);
            isFirst = false;
        }
        if (isGraphView) {
            if(isIntfAvail){
                sb.append(") as temp group by DEVICENAME,NAME,MOID,PARENTDEVICE,COLLECTIONTIME) as final order by DEVICENAME,COLLECTIONTIME");
        } else {
                sb.append(") as temp group by DEVICENAME,NAME,COLLECTIONTIME,MOID) as final order by DEVICENAME,COLLECTIONTIME");
        }
        } else {
            if(isIntfAvail){
                // Interface rows are regrouped over time, one row per interface and device pair,
                // and ordered by interface display name.
                sb.append(") as temp group by DEVICEDISPLAYNAME,DEVICENAME,INTERFACEDISPLAYNAME,INTERFACENAME,MOID) as final order by INTERFACEDISPLAYNAME");
            }else{ 
                sb.append(") as temp group by DEVICENAME,NAME,MOID) as final order by DEVICENAME");
        }
        }
        logger.fine("ReportBuilder:: Query for Availability : " + sb.toString());
        return sb.toString();
    }

    /**
     * Averages each monitor's VAL per TTIME across all selected devices; the device is not in the
     * GROUP BY. Union members are not regrouped, so the same GRAPHDISPLAYNAME and TTIME can appear
     * once per table. The time filter sits in the LEFT JOIN's ON clause, so a poll with no samples
     * still yields a row with a null TTIME.
     */
    protected String getPerfMonitorAvgQueryForDevices(List<String> psTypes, List<String> psValues) {
        List<String> tables = getStatsTables(customReportParams.perfMonitorsList);
        if (tables.isEmpty()) {
            logger.fine("ReportBuilder:: ReportBuilder Average Query: No statsTable present for given time period, startTime: " + reportParams.time.startTime + ", endTime: " + reportParams.time.endTime);
            return "";
        }

        String timeFilterBlock = ReportUtil.getTimeFilterBlock(reportParams, "TTIME", false, true, true);
        StringBuffer sb = new StringBuffer();
        boolean firstTable = true;
        for (String statsDataTableName : tables) {
            if (firstTable) {
                firstTable = false;
            } else {
                sb.append(" UNION ALL ");
            }
            sb.append("SELECT gd.DISPLAYNAME AS GRAPHDISPLAYNAME,PROTOCOL,YAXISTEXT,TTIME,AVG(VAL) AS VAL,NUMERICTYPE,POLICYNAME,PD.NAME as PDNAME,gt.GRAPHTYPENAME as GRAPHTYPENAME  FROM POLLEDDATA pd INNER JOIN GRAPHDETAILS gd ON pd.POLICYNAME=gd.GRAPHNAME INNER JOIN GRAPHTYPE gt ON gt.GRAPHTYPEID=gd.GRAPHTYPEID  INNER JOIN ManagedObject mo ON pd.AGENT=mo.NAME LEFT JOIN ");
            sb.append(statsDataTableName);
            sb.append(" st ON pd.ID=st.POLLID AND ").append(timeFilterBlock).append(" WHERE ");
            sb.append("mo.MOID IN (").append(getCriteria("devices", psTypes, psValues)).append(") AND ");
            sb.append("POLICYNAME IN (").append(getCriteria("monitors", psTypes, psValues)).append(")");
            sb.append(EXCLUDE_PD_NAMES);
            // PROTOCOL appears twice in this GROUP BY; grouping twice by the same column does not
            // change the groups.
            sb.append(" GROUP BY POLICYNAME,gd.DISPLAYNAME,PD.NAME,TTIME,PROTOCOL,YAXISTEXT,PROTOCOL,NUMERICTYPE,GRAPHTYPENAME");
        }
        if (sb.length() > 0) {
            // The ORDER BY follows the last union member and so orders the whole union by output
            // column names. The empty-list case already returned, so this always runs.
            sb.append(" ORDER BY GRAPHDISPLAYNAME,TTIME ");
        }
        logger.fine("Report Builder query for Average Graph " + sb);
        return sb.toString();
    }

    /**
     * Returns per-device, per-instance series rows, with the column chosen by getSeriesColumn.
     * LEFT JOIN with the time filter in ON keeps polls that have no samples, with TTIME null.
     * Returns "" when no table exists.
     */
    protected String getPerfMonitorQueryForDevices(List<String> psTypes, List<String> psValues) {
        List<String> tables = getStatsTables(customReportParams.perfMonitorsList);
        if (tables.isEmpty()) {
            logger.fine("ReportBuilder:: ReportBuilder Query: No statsTable present for given time period, startTime: " + reportParams.time.startTime + ", endTime: " + reportParams.time.endTime);
            return "";
        }

        String timeFilterBlock = ReportUtil.getTimeFilterBlock(reportParams, "TTIME", false, true, true);
        StringBuffer sb = new StringBuffer();
        boolean firstTable = true;
        for (String statsDataTableName : tables) {
            if (!firstTable) {
                sb.append(" UNION ALL ");
            } else {
                firstTable = false;
            }
            sb.append("SELECT gd.DISPLAYNAME AS GRAPHDISPLAYNAME,mo.DISPLAYNAME AS DEVICENAME,st.INSTANCE,TTIME,").append(getSeriesColumn()).append(",YAXISTEXT,PROTOCOL,pd.NAME,pd.ID,gt.GRAPHTYPENAME as GraphtypeName,NUMERICTYPE,pd.POLICYNAME,mo.name as MONAME,mo.moid as moid ");
            // MSSQL has no NULLS LAST, so each union member adds sortcol, which is 1 for a null
            // TTIME and 0 otherwise. Sorting by sortcol before TTIME places rows without data
            // after the timed rows of the same device and graph.
            if (DB_TYPE.equals("MSSQL")) {
                sb.append(",CASE WHEN TTIME IS NULL THEN 1 ELSE 0 END AS sortcol ");
            }
            sb.append("FROM POLLEDDATA pd INNER JOIN GRAPHDETAILS gd ON pd.POLICYNAME=gd.GRAPHNAME INNER JOIN GRAPHTYPE gt ON gt.GRAPHTYPEID=gd.GRAPHTYPEID INNER JOIN MANAGEDOBJECT mo ON pd.AGENT=mo.NAME LEFT JOIN ");
            sb.append(statsDataTableName);
            sb.append(" st ON pd.ID=st.POLLID AND ").append(timeFilterBlock);
            sb.append(" WHERE ").append("mo.MOID IN (").append(getCriteria("devices", psTypes, psValues)).append(") AND POLICYNAME IN (").append(getCriteria("monitors", psTypes, psValues)).append(")");
            sb.append(EXCLUDE_PD_NAMES);
        }
        if (sb.length() > 0) {            
             
            sb.append(" order by DEVICENAME,GRAPHDISPLAYNAME");
            if (DB_TYPE.equals("MSSQL")) {
                sb.append(",sortcol,TTIME");
            } else {
                sb.append(",TTIME NULLS LAST");
            }
        }
        logger.fine("ReportBuilder::  Query for devices : " + sb);
        return sb.toString();
    }

    /**
     * Returns one summary row per poll ID and instance (min, max, average and 95th percentile),
     * or, when timeValQuery is set, the rows holding each series' minimum and maximum with their
     * TTIME. Returns null, not "", when no table exists.
     */
    protected String getDevicesConsolidatedValuesQuery(List<String> psTypes,List<String> psValues,boolean timeValQuery){

        List<String> tables = new ArrayList<>();
        String instance = null;

        if (customReportParams.availMonitorsList != null) {
            // Both Packet_Loss and ResponseTime give "'Device','Packet_Loss'". Only Packet_Loss
            // gives "'Packet_Loss'". Any other non-null list, even one with neither monitor, gives
            // "'Device'". A null list leaves instance null and drops the stat clause.
            instance = (customReportParams.availMonitorsList.contains("Packet_Loss") && customReportParams.availMonitorsList.contains("ResponseTime")) ? "'Device','Packet_Loss'" : ((customReportParams.availMonitorsList.contains("Packet_Loss")) ? "'Packet_Loss'" : "'Device'");
        }
        tables = getStatsTables(customReportParams.perfMonitorsList);
        
        if (tables.isEmpty()) {
            logger.fine("ReportBuilder:: ReportBuilder getConsolidatedValues Query: No statsTable present for given time period for given monitors and instance");         
            return null;
        }
        String timeFilterBlock = ReportUtil.getTimeFilterBlock(reportParams, "TTIME", false, true, false);
        String graphType ="";
        String graphTypeOuterQuery ="";
        // The graph-type column is selected and grouped only when performance monitors are chosen,
        // because only then are GRAPHDETAILS and GRAPHTYPE joined.
        if(customReportParams.perfMonitorsList!=null && !customReportParams.perfMonitorsList .isEmpty())
        {
            graphType ="GT.GRAPHTYPENAME,";
            graphTypeOuterQuery ="GRAPHTYPENAME,";
        }
        boolean isRawTable=false;
        if(customReportParams.additionalData.containsKey("isRawTable"))
            isRawTable = Boolean.parseBoolean(customReportParams.additionalData.get("isRawTable").toString());
        StringBuffer outerQuery = new StringBuffer("SELECT ID,DEVICENAME,PollName,AGENT,POLICYNAME,INSTANCE,");
        StringBuffer innerQuery = new StringBuffer("SELECT ID,DEVICENAME,PollName,AGENT,POLICYNAME,INSTANCE,");
        StringBuffer unionQuery = new StringBuffer("");
        if(!timeValQuery){  
            // With EXACT_MIN_MAX set and archive (non-raw) tables, min and max come from the
            // stored MINVALUE and MAXVALUE columns. Otherwise all three aggregates read the single
            // series column.
            boolean showExactMinMaxValues = Boolean.parseBoolean(NmsUtil.getParameter("EXACT_MIN_MAX")) ;
            if(showExactMinMaxValues && !isRawTable){
                outerQuery.append("MIN(MINVALUE) as MIN,MAX(MAXVALUE) as MAX,AVG(VAL) as AVG,");
               
            }else{
                outerQuery.append("MIN(").append(getSeriesColumn()).append(") as MIN,");
                outerQuery.append("MAX(").append(getSeriesColumn()).append(") as MAX,");
                outerQuery.append("AVG(").append(getSeriesColumn()).append(") as AVG,");
            }
            outerQuery.append(graphTypeOuterQuery);
            if (DB_TYPE.equals("MSSQL")) {
                // SQL Server allows PERCENTILE_DISC only as a window function. The value is
                // therefore computed per ID and INSTANCE partition in a middle layer, and MIN
                // collapses it, since every row in a partition carries the same value.
                outerQuery.append("MIN(PERCENTILE_VALUE) as PERCENTILE_VALUE FROM ( ");
                innerQuery.append(graphTypeOuterQuery);
                if(showExactMinMaxValues){
                    if(!isRawTable)
                       innerQuery.append("MINVALUE,MAXVALUE,");
                    innerQuery.append("VAL,PERCENTILE_DISC(0.95) WITHIN GROUP (ORDER BY VAL ASC) OVER (PARTITION BY ID,INSTANCE) AS PERCENTILE_VALUE FROM (");
                }else{
                    innerQuery.append(getSeriesColumn()).append(",PERCENTILE_DISC(0.95) WITHIN GROUP (ORDER BY ").append(getSeriesColumn()).append(") OVER (PARTITION BY ID,INSTANCE) AS PERCENTILE_VALUE FROM (");                    
                }
            } else if(DB_TYPE.equals("POSTGRESQL")){
                // PostgreSQL computes PERCENTILE_DISC as an ordered-set aggregate directly in the
                // grouped outer query, so no middle layer is built.
                if(showExactMinMaxValues){
                    outerQuery.append("PERCENTILE_DISC(0.95) WITHIN GROUP (ORDER BY VAL ASC) AS PERCENTILE_VALUE FROM ( ");
                }else{
                    
                    outerQuery.append("PERCENTILE_DISC(0.95) WITHIN GROUP (ORDER BY ").append(getSeriesColumn()).append(" ASC) AS PERCENTILE_VALUE FROM ( ");                
                }
            }
        } else {
                    innerQuery.append(graphTypeOuterQuery);
                    // ROW_NUMBER gives 1 to the smallest minimum (MINROW) and the largest maximum
                    // (MAXROW) in each ID and INSTANCE partition. Raw data reuses VAL for both. On
                    // ties one row is picked, so each series yields one or two rows.
                    if (isRawTable) {
                        innerQuery.append("VAL as MINVALUE,VAL as MAXVALUE,TTIME,ROW_NUMBER() OVER (PARTITION BY ID,INSTANCE ORDER BY VAL ASC) as MINROW,ROW_NUMBER() OVER (PARTITION BY ID,INSTANCE ORDER BY VAL DESC) as MAXROW FROM (");
                    } else {
                        innerQuery.append("MINVALUE,MAXVALUE,TTIME,ROW_NUMBER() OVER (PARTITION BY ID,INSTANCE ORDER BY MINVALUE ASC) as MINROW,ROW_NUMBER() OVER (PARTITION BY ID,INSTANCE ORDER BY MAXVALUE DESC) as MAXROW FROM (");
                    }
                    outerQuery.append(graphTypeOuterQuery);
                    outerQuery.append("MINVALUE as MIN,MAXVALUE AS MAX,TTIME,MINROW,MAXROW FROM (");
        }
        boolean isFirstTime=true;
        for(String eachStatTable:tables){
            if(!isFirstTime){
                unionQuery.append(" UNION ALL ");
            }
            isFirstTime=false;
            unionQuery.append("SELECT PolledData.ID as ID,ManagedObject.DISPLAYNAME as DEVICENAME,PolledData.NAME as PollName,PolledData.AGENT,PolledData.POLICYNAME,ST.INSTANCE,");
            if(!isRawTable)
             unionQuery.append("ST.MINVALUE,ST.MAXVALUE,");
            if(timeValQuery){
                unionQuery.append("TTIME,");
            }
            unionQuery.append(graphType);
            unionQuery.append("ST.VAL ");            
            // INNER JOIN on the stats table, so polls without samples in that table produce no row
            // here.
            unionQuery.append(" FROM PolledData INNER JOIN ").append(eachStatTable).append(" as ST ON ST.POLLID = PolledData.ID INNER JOIN ManagedObject ON ManagedObject.NAME = PolledData.AGENT ");

            if (customReportParams.perfMonitorsList != null && !customReportParams.perfMonitorsList.isEmpty()) {
                unionQuery.append(" LEFT JOIN GRAPHDETAILS GD ON GD.GRAPHNAME=PolledData.POLICYNAME LEFT JOIN GRAPHTYPE GT ON GT.GRAPHTYPEID=GD.GRAPHTYPEID ");
        }
            unionQuery.append("WHERE ManagedObject.MOID IN (").append(getCriteria("devices", psTypes, psValues)).append(") AND ");
            unionQuery.append(timeFilterBlock);
            unionQuery.append(" AND ( ");
            if (customReportParams.perfMonitorsList != null && !customReportParams.perfMonitorsList.isEmpty()) {
                unionQuery.append(" ( PolledData.POLICYNAME IN (").append(getCriteria("monitors", psTypes, psValues)).append("))");
            }
            if (instance != null) {
                // A trailing "))" means the monitors test was just added, so the stat-instance
                // test is joined with OR. With no monitors chosen, the instance test stands alone
                // inside the parentheses.
                if (unionQuery.toString().endsWith("))")) {
                    unionQuery.append(" OR ");
                }
                unionQuery.append(" (PolledData.NAME='stat' AND ST.INSTANCE IN(").append(instance).append("))");
            }
            unionQuery.append(") ");
        }        
        if(!timeValQuery){            
           // Under MSSQL the percentile layer sits between the outer GROUP BY and the union. Under
           // other databases, the outer query reads the union directly.
           if (DB_TYPE.equals("MSSQL")) {
                innerQuery.append(unionQuery).append(") as UnionQuery");
                outerQuery.append(innerQuery).append(") as consolidatedValuesQuery GROUP BY ID,DEVICENAME,PollName,AGENT,POLICYNAME,");
            }else{
                outerQuery.append(unionQuery).append(") as consolidatedValuesQuery GROUP BY ID,DEVICENAME,PollName,AGENT,POLICYNAME,");
            }
            outerQuery.append(graphTypeOuterQuery);
            outerQuery.append("INSTANCE");
            logger.fine("Consolidated Values Query For Devices "+outerQuery);
        }else{
            innerQuery.append(unionQuery).append(") as unionQuery");
            // Keeps only the minimum and maximum rows chosen by ROW_NUMBER. No GROUP BY applies in
            // this mode.
            outerQuery.append(innerQuery).append(") as minMaxQuery WHERE MINROW=1 OR MAXROW =1 ");
            logger.fine("MINMAXQuery For Devices  "+outerQuery);
        }
        return outerQuery.toString();
    }

    /**
     * Returns, per interface and collection time, the minimum, maximum and average expression of
     * each graph. Each summary table is joined to the matching rate table on ID and
     * COLLECTIONTIME. The pairs come from the two getTableList calls, and the union stops at the
     * shorter list. Returns null when the table map is empty.
     */
    protected String getConsolidatedInterfaceMonitorQuery(List<String> psTypes, List<String> psValues, List<String> graphNames)
    {
        List <String> tableNamesList = new ArrayList<>();

        Map tables = null;
        PureServerUtils.getDatabaseName();
        tables = getArchiveTablesForInterface();

        if(tables!=null && tables.isEmpty()) {
            logger.fine("ReportBuilder::getInterfaceMonitorsQuery: No statsTable present for given time period");
            return null;
        }
        String timeFilterBlock = ReportUtil.getTimeFilterBlock(reportParams, "intfData.COLLECTIONTIME", false, false, true);
        List< String > rateTableNamesList = IntfDataTableHandler.getInstance().getTableList(tables, true);
        tableNamesList = IntfDataTableHandler.getInstance().getTableList(tables, false);

        StringBuilder finalcol = new StringBuilder();
        StringBuilder subqueryCol = new StringBuilder();
        // For "Interface Rx Traffic", the inner columns become "(INOCTETS_MIN*8000) as
        // intraffic_MIN,(INOCTETS_MAX*8000) as intraffic_MAX,((INOCTETS*8*1000)/DELTATIME) as
        // intraffic" and the outer columns "intraffic_MIN,intraffic_MAX,intraffic". Every name
        // needs entries in all four maps.
        for (String monitorName : graphNames) {
            String dispName = SUBQUERY_MAP.get(monitorName);
            subqueryCol.append(MIN_MONITOR_MAP.get(monitorName)).append("_MIN,");
            subqueryCol.append(MAX_MONITOR_MAP.get(monitorName)).append("_MAX,");
            subqueryCol.append(MONITOR_MAP.get(monitorName)).append(",");
            finalcol.append(dispName).append("_MIN,");
            finalcol.append(dispName).append("_MAX,");
            finalcol.append(dispName).append(",");
        }
        // graphNames must be non-empty, because both trims remove one trailing comma they assume
        // is there.
        finalcol.replace(finalcol.length()-1, finalcol.length(), "");
        subqueryCol.replace(subqueryCol.length()-1, subqueryCol.length(), "");

        StringBuffer queryBuf = new StringBuffer();
        StringBuilder query = new StringBuilder("SELECT dataCollectionTime,INTFMONAME,INTFMOID,intfDetails.DISPLAYNAME,PARENTNODE,mo.DISPLAYNAME DEVICE_NAME,"+finalcol+" FROM (");
        queryBuf.append("SELECT ");
        queryBuf.append("intfData.COLLECTIONTIME");
        queryBuf.append(" as dataCollectionTime,ManagedObject.NAME INTFMONAME,ManagedObject.MOID as INTFMOID,ManagedObject.DISPLAYNAME,PARENTNODE,"+subqueryCol+" FROM SnmpInterface inner join IPAddress on SnmpInterface.NAME=IPAddress.NAME inner join ManagedObject on SnmpInterface.Name=ManagedObject.Name AND ManagedObject.MOID IN (" );
        queryBuf.append(getCriteria("interfaces", psTypes, psValues));

        List<String> firstTablePsTypes = new ArrayList<>(psTypes);
        List<String> firstTablePsVal = new ArrayList<>(psValues);
        // $tableName and $rateTableName stay as text markers until each union member is built. The
        // pattern passed to findAndReplaceAll escapes the dollar sign.
        queryBuf.append(")  INNER JOIN $tableName intfData on intfData.ID=ManagedObject.MOID INNER JOIN $rateTableName rt ON rt.ID = intfData.ID and rt.COLLECTIONTIME = intfData.COLLECTIONTIME WHERE ");
        queryBuf.append(timeFilterBlock);
        String unionSelQuery = queryBuf.toString();
        String tableName = "";
        String rateTableName = "";
        Iterator it = tableNamesList.iterator();
        Iterator rate = rateTableNamesList.iterator();
        StringBuffer unionQueryBuf = new StringBuffer();
        unionQueryBuf.append("(");
        // At least one table name and one rate table name must exist, since next() is called
        // before any hasNext() check.
        tableName = it.next().toString();
        rateTableName = rate.next().toString();
        unionQueryBuf.append(OpManagerUtil.getInstance().findAndReplaceAll(OpManagerUtil.getInstance().findAndReplaceAll(unionSelQuery, "\\$rateTableName", rateTableName), "\\$tableName", tableName));
        while (it.hasNext() && rate.hasNext()) {
            tableName = it.next().toString();
            rateTableName = rate.next().toString();
            unionQueryBuf.append(") UNION ALL (").append(OpManagerUtil.getInstance().findAndReplaceAll(OpManagerUtil.getInstance().findAndReplaceAll(unionSelQuery, "\\$rateTableName", rateTableName), "\\$tableName", tableName));
            psTypes.addAll(firstTablePsTypes);
            psValues.addAll(firstTablePsVal);
        }
        unionQueryBuf.append(")");
        String unionQuery = unionQueryBuf.toString();
        query.append(unionQuery);
        // The outer join on PARENTNODE adds the parent device's display name as DEVICE_NAME.
        query.append(") as intfDetails INNER JOIN ManagedObject mo ON mo.NAME=intfDetails.PARENTNODE");
        logger.fine("ReportBuilder : getConsolidatedInterfaceMonitorQuery : "+query);

        return query.toString();
    }

    /**
     * Returns one column per chosen monitor for each interface and collection time. MINVALUE uses
     * the minimum map, MAXVALUE the maximum map, and anything else the average map. Rate tables
     * are read unless seriesType is exactly "VAL". For example, MAXVALUE with "Interface Tx
     * Errors" selects "OUTERRORS_TIME_MAX as OUTERRORS" from rate tables. Returns null when the
     * table map is empty.
     */
    protected String getInterfaceMonitorsQuery(List<String> psTypes, List<String> psValues,boolean queryForConsolidatedVals) {
        List <String> tableNamesList = new ArrayList<>();
        
        Map tables = null;
        PureServerUtils.getDatabaseName();
        tables = getArchiveTablesForInterface();

        if(tables!=null && tables.isEmpty()) {
            logger.fine("ReportBuilder::getInterfaceMonitorsQuery: No statsTable present for given time period");
            return null;
        }
        String timeFilterBlock = ReportUtil.getTimeFilterBlock(reportParams, "intfData.COLLECTIONTIME", false, false, true);
        String seriesType = customReportParams.seriesType;
        boolean isRateTable = true;            
        if(seriesType.equals("VAL"))   
                 {isRateTable = false;}

        tableNamesList = IntfDataTableHandler.getInstance().getTableList(tables, isRateTable);

        StringBuilder finalcol = new StringBuilder();
        StringBuilder subqueryCol = new StringBuilder();
        for (String monitorName : customReportParams.perfMonitorsList) {
            switch (seriesType) {
                case "MINVALUE":
                    subqueryCol.append(MIN_MONITOR_MAP.get(monitorName));
                    break;
                case "MAXVALUE":
                    subqueryCol.append(MAX_MONITOR_MAP.get(monitorName));
                    break;
                default:
                    subqueryCol.append(MONITOR_MAP.get(monitorName));
                    break;
            }
            subqueryCol.append(",");
            finalcol.append(SUBQUERY_MAP.get(monitorName)).append(",");
        }
        finalcol.replace(finalcol.length()-1, finalcol.length(), "");
        subqueryCol.replace(subqueryCol.length()-1, subqueryCol.length(), "");

        StringBuffer queryBuf = new StringBuffer();
        StringBuilder query = new StringBuilder("SELECT dataCollectionTime,INTFMONAME,INTFMOID,intfDetails.DISPLAYNAME,PARENTNODE,mo.DISPLAYNAME DEVICE_NAME,"+finalcol+" FROM (");
        queryBuf.append("SELECT ");
        queryBuf.append("intfData.COLLECTIONTIME");
        queryBuf.append(" as dataCollectionTime,ManagedObject.NAME INTFMONAME,ManagedObject.MOID as INTFMOID,ManagedObject.DISPLAYNAME,PARENTNODE,"+subqueryCol+" FROM SnmpInterface inner join IPAddress on SnmpInterface.NAME=IPAddress.NAME inner join ManagedObject on SnmpInterface.Name=ManagedObject.Name AND ManagedObject.MOID IN (" );
        queryBuf.append(getCriteria("interfaces", psTypes, psValues));

        List<String> firstTablePsTypes = new ArrayList<>(psTypes);
        List<String> firstTablePsVal = new ArrayList<>(psValues);
            // LEFT JOIN with the time filter in ON keeps every selected interface, with null
            // values when a table has no data for it in the period.
            queryBuf.append(")  LEFT JOIN $tableName intfData on intfData.ID=ManagedObject.MOID AND ");
        queryBuf.append(timeFilterBlock);
        String unionSelQuery = queryBuf.toString();
        String tableName = "";
        Iterator it = tableNamesList.iterator();
        StringBuffer unionQueryBuf = new StringBuffer();
        unionQueryBuf.append("(");
        tableName = it.next().toString();
        unionQueryBuf.append(OpManagerUtil.getInstance().findAndReplaceAll(unionSelQuery, "\\$tableName", tableName));
        while (it.hasNext()) {
            tableName = it.next().toString();
            unionQueryBuf.append(") UNION ALL (").append(OpManagerUtil.getInstance().findAndReplaceAll(unionSelQuery, "\\$tableName", tableName));
            psTypes.addAll(firstTablePsTypes);
            psValues.addAll(firstTablePsVal);
        }
        unionQueryBuf.append(")");
        String unionQuery = unionQueryBuf.toString();
        query.append(unionQuery);
        query.append(") as intfDetails INNER JOIN ManagedObject mo ON mo.NAME=intfDetails.PARENTNODE");
        // Ordering is skipped when the query feeds a consolidation wrapper, which regroups by
        // interface anyway.
        if(!queryForConsolidatedVals)
            query.append(" order by DISPLAYNAME,dataCollectionTime");
        logger.fine("ReportBuilder : Interface Monitors Query : "+query);
        return query.toString();
    }
    
    /**
     * Traffic (bits per second, needInBytes) or utilization percentages per interface and
     * collection time. IFSPEED columns are added for consolidated use. Returns null when no table
     * exists or if building the query throws.
     */
    public String getAllTrafficUtilQuery(List<String> psTypes, List psValues,boolean queryForConsolidatedVals,boolean needInBytes) {
            StringBuffer query = null;
            try {
                    query = new StringBuffer("SELECT INTFMOID,COLLECTIONTIME,INTFMONAME,INTFDISPNAME,");
                    if(needInBytes)
                        query.append("ALLTRAFFIC,INTRAFFIC,OUTTRAFFIC,");
                    else{
                        query.append("INUTILIZATION,OUTUTILIZATION,");
                    }
                    if(queryForConsolidatedVals)
                        query.append("IFSPEEDIN,IFSPEEDOUT,");
                    query.append("DEVNAME FROM (");
                    Map tables = getArchiveTablesForInterface();
                    // An empty table map is logged and gives null.
                    if (tables.isEmpty()) {
                            OpManagerLogger.printLog(1, " getInterfacePerformanceQuery :  NO TABLES FOUND");
                            return null;
                    }

                String timeFilterBlock = ReportUtil.getTimeFilterBlock(reportParams, "ST.COLLECTIONTIME", false, false, true);

                String seriesType = "AVG";
                boolean isRate =false;
                // By default, average utilization is read from summary tables. INOCTETS 3,000,000
                // over DELTATIME 300,000 on IFSPEEDIN 1,000,000 gives 2.4e12/(3e5*1,000,000.01),
                // which rounds to 8.00.
                String columns = "round(((CAST(INOCTETS AS numeric)*8*1000*100)/(DELTATIME*(IFSPEEDIN+0.01))),2) as INUTILIZATION,round(((CAST(OUTOCTETS AS numeric)*8*1000*100)/(DELTATIME*(IFSPEEDOUT+0.01))),2) as OUTUTILIZATION";
                if(needInBytes){
                    // Traffic in bits adds ALLTRAFFIC from the summed octets. INOCTETS 3,000,000
                    // and OUTOCTETS 1,500,000 over DELTATIME 300,000 give 80,000, 40,000 and
                    // 120,000.
                    columns="round((CAST(INOCTETS AS numeric)*8*1000)/DELTATIME,2) as INTRAFFIC,round((CAST(OUTOCTETS AS numeric)*8*1000)/DELTATIME,2) as OUTTRAFFIC,round((CAST((INOCTETS+OUTOCTETS) AS numeric)*8*1000.0)/DELTATIME,2) as ALLTRAFFIC";
                }
                seriesType = customReportParams.seriesType;
                // Only utilization follows seriesType. MINVALUE or MAXVALUE switch to rate tables
                // and their per-second *_MIN or *_MAX columns, which have no DELTATIME divisor.
                // Traffic always uses the average columns.
                if(!needInBytes){
                    if (seriesType.equals("MINVALUE")) {
                        isRate = true;
                        columns="round(((CAST(INOCTETS_MIN AS numeric)*8*1000*100)/(IFSPEEDIN+0.01)),2) as INUTILIZATION,round(((CAST(OUTOCTETS_MIN AS numeric)*8*1000*100)/(IFSPEEDOUT+0.01)),2) as OUTUTILIZATION";
                    } else if ( seriesType.equals("MAXVALUE")) {
                        columns="round(((CAST(INOCTETS_MAX AS numeric)*8*1000*100)/(IFSPEEDIN+0.01)),2) as INUTILIZATION,round(((CAST(OUTOCTETS_MAX AS numeric)*8*1000*100)/(IFSPEEDOUT+0.01)),2) as OUTUTILIZATION";
                        isRate = true;
                    }

                }
               
                List tableNamesList = IntfDataTableHandler.getInstance().getTableList(tables, isRate);

                    boolean isFirst=true;
                    StringBuffer innerQuery = new StringBuffer("");
                    for(Object sumTable:tableNamesList){
                        if(!isFirst){
                            innerQuery.append(" UNION ALL ");
                        }
                        innerQuery.append(" SELECT MO.NAME AS INTFMONAME, MO.DISPLAYNAME AS INTFDISPNAME, IPA.PARENTNODE AS DEVNAME,MO.MOID AS INTFMOID,COLLECTIONTIME,");
                        if(queryForConsolidatedVals)
                        innerQuery.append("SI.IFSPEEDIN,SI.IFSPEEDOUT,");
                        innerQuery.append(columns).append(" FROM ManagedObject MO INNER JOIN SnmpInterface SI ON SI.NAME = MO.NAME INNER JOIN IPADDRESS IPA ON IPA.NAME = MO.NAME LEFT JOIN ").append(sumTable.toString()).append(" as ST");
                        innerQuery.append(" ON MO.MOID = ST.ID AND ");
                        innerQuery.append(timeFilterBlock);
                        // Criteria are rebuilt per table inside the loop, so each union member
                        // appends its own bind values in order.
                        innerQuery.append(" WHERE MO.MOID IN (").append(getCriteria("interfaces", psTypes, psValues)).append(")");
                        isFirst=false;
                    }

                    query.append(innerQuery).append(" ) as intfQuery");

                    if(!queryForConsolidatedVals)
                        query.append(" ORDER BY INTFDISPNAME,COLLECTIONTIME");
                    
                    return query.toString();
            } catch (Exception e) {
                    OpManagerLogger.printErr(1,"Exception occured in getAllTrafficQueryData for Report Builder , message : " + e.getMessage(), e);
            }
            return null;
    }

    /**
     * Wraps an interface row query into per-interface consolidated values. With EXACT_MIN_MAX (not
     * All Traffic, not raw) or min/max times requested, it uses
     * getConsolidatedInterfaceMonitorQuery and its _MIN/_MAX columns. With All Traffic or Traffic
     * Utilization it uses getAllTrafficUtilQuery, whose consolidated form adds IFSPEED columns.
     * Otherwise it uses getInterfaceMonitorsQuery without ordering.
     */
    public String getQueryForIntfConsolidatedValues(List<String> valueTypes, List<String> graphNames, List<String> psTypes, List psValues, boolean inBytes,boolean minMaxTimeValNeeded) {
        StringBuffer query = new StringBuffer("SELECT ");
        StringBuffer innerQuery = new StringBuffer("SELECT ");
        boolean percentileNeeded = valueTypes.contains("95thPercentile");
        String actualQuery = null;
        boolean isRawTable=customReportParams.additionalData.containsKey("isRawTable") && customReportParams.additionalData.get("isRawTable").equals("true");
        boolean showExactMinMaxValues = Boolean.parseBoolean(NmsUtil.getParameter("EXACT_MIN_MAX")) && (!customReportParams.perfMonitorsList.contains("All Traffic")) && !isRawTable;
        if(showExactMinMaxValues || minMaxTimeValNeeded)
            actualQuery=getConsolidatedInterfaceMonitorQuery(psTypes,psValues,graphNames);
        else{
            if(customReportParams.perfMonitorsList.contains("All Traffic") || customReportParams.perfMonitorsList.contains("Traffic Utilization"))
                actualQuery = getAllTrafficUtilQuery(psTypes,psValues,true, inBytes);
            else
                actualQuery = getInterfaceMonitorsQuery(psTypes,psValues,true);           
        }        
        StringBuffer criteria = new StringBuffer("");
        for (String graphName : graphNames) {
            String displayName = SUBQUERY_MAP.get(graphName);
            // For each graph, ROW_NUMBER ranks rows per interface by _MIN ascending and _MAX
            // descending. The WHERE keeps rows where any rank is 1. For intraffic the criteria
            // read "MINROW_intraffic = 1 OR MAXROW_intraffic = 1 OR ".
            if(minMaxTimeValNeeded){
                innerQuery.append(displayName);
                innerQuery.append("_MIN");
                innerQuery.append(",");
                innerQuery.append(displayName);
                innerQuery.append("_MAX");
                innerQuery.append(",");
                innerQuery.append("ROW_NUMBER() OVER (PARTITION BY INTFMOID ORDER BY ").append(displayName).append("_MIN ASC) as MINROW_").append(displayName).append(",");
                innerQuery.append("ROW_NUMBER() OVER (PARTITION BY INTFMOID ORDER BY ").append(displayName).append("_MAX DESC) as MAXROW_").append(displayName).append(",");
                criteria.append("MINROW_").append(displayName).append(" = 1 OR ");
                criteria.append("MAXROW_").append(displayName).append(" = 1 OR ");
                query.append(displayName);
                query.append("_MIN");
                query.append(" as MIN_");
                query.append(displayName);
                query.append(",");
                query.append(displayName);
                query.append("_MAX");
                query.append(" as MAX_");
                query.append(displayName);
                query.append(",");
                query.append("MINROW_").append(displayName).append(",");
                query.append("MAXROW_").append(displayName).append(",");
            }else{
                // Under MSSQL with a percentile requested, a middle layer computes the window
                // percentile, so it must also pass on the plain column and, in exact mode, its
                // _MIN and _MAX columns for the outer aggregates.
                if (DB_TYPE.equals("MSSQL") && percentileNeeded) {
                    innerQuery.append(displayName).append(",");
                    if(showExactMinMaxValues){
                        innerQuery.append(displayName).append("_MIN,");
                        innerQuery.append(displayName).append("_MAX,");
                    }
        }
                if (valueTypes.contains("MIN")) {
            query.append("MIN(");
            query.append(displayName);
                    // In exact mode, MIN reads the stored minimum column intraffic_MIN instead of
                    // the average column intraffic. MAX does the same below with _MAX.
                    if(showExactMinMaxValues)
                        query.append("_MIN");
            query.append(") as MIN_");
            query.append(displayName);
            query.append(",");
        }
                if (valueTypes.contains("MAX")) {
            query.append("MAX(");
            query.append(displayName);
                    if(showExactMinMaxValues)
                        query.append("_MAX");
            query.append(") as MAX_");
            query.append(displayName);
            query.append(",");
        }
                if (valueTypes.contains("AVG")) {
            query.append("AVG(");
            query.append(displayName);
            query.append(") as AVG_");
            query.append(displayName);
            query.append(",");
        }                 
                if (valueTypes.contains("95thPercentile")) {
                    if (DB_TYPE.equals("MSSQL")) {
                        // Every row of an interface's partition carries the same percentile, so
                        // the outer MIN returns it once per INTFMOID.
                        innerQuery.append("PERCENTILE_DISC(0.95) WITHIN GROUP (ORDER BY ").append(displayName).append(") OVER (PARTITION BY INTFMOID) AS PERCENTILE_VALUE_").append(displayName).append(",");
                        query.append("MIN(PERCENTILE_VALUE_").append(displayName).append(") AS ").append("PERCENTILE_VALUE_").append(displayName).append(",");
                    }else{
                        query.append("PERCENTILE_DISC(0.95) WITHIN GROUP (ORDER BY ").append(displayName).append(" ASC) AS PERCENTILE_VALUE_").append(displayName).append(",");
                    }
        }
        }
        }
        if(minMaxTimeValNeeded){
            innerQuery.append("dataCollectionTime,");
            query.append("dataCollectionTime,");
            // Cuts the last three characters, "OR ", from the final " OR ", leaving a trailing
            // space before the end of the WHERE text.
            criteria.replace(criteria.length()-3, criteria.length(), "");
            if(inBytes){
        query.append("IFSPEEDIN,IFSPEEDOUT,");
                innerQuery.append("IFSPEEDIN,IFSPEEDOUT,");
            }
        innerQuery.append("INTFMOID FROM (");
        innerQuery.append(actualQuery);
        innerQuery.append(" ) as percentileQuery");
        query.append("INTFMOID FROM (");
        query.append(innerQuery);
        }else if(DB_TYPE.equals("MSSQL") && percentileNeeded){
            if(inBytes){
                query.append("IFSPEEDIN,IFSPEEDOUT,");
                innerQuery.append("IFSPEEDIN,IFSPEEDOUT,");
            }
            innerQuery.append("INTFMOID FROM (");
            innerQuery.append(actualQuery);
            innerQuery.append(" ) as percentileQuery");
            query.append("INTFMOID FROM (");
            query.append(innerQuery);
        }else{
            if(inBytes){
            query.append("IFSPEEDIN,IFSPEEDOUT,");
            }
            query.append("INTFMOID FROM (");
            query.append(actualQuery);
        }
        query.append(") as consolidatedValuesQuery ");
        if(minMaxTimeValNeeded)
            query.append(" WHERE ").append(criteria);
        else{
            query.append("GROUP BY INTFMOID");
            if (inBytes)
                query.append(",IFSPEEDIN,IFSPEEDOUT");
        }
        return query.toString();
    }
    
    /**
     * Builds the interface table view. For each monitor it gives display-name columns _MIN, _MAX,
     * _AVG and _95th, one row per interface, over rows from getInterfaceTableInnerQuery. Under
     * MSSQL, the percentile is computed in a window layer in the middle and collapsed with MIN.
     */
    public String getInterfacePerformanceTableQuery(List<String> psTypes,List psValues) {
        StringBuffer query = new StringBuffer("SELECT ");
        StringBuffer innerQueryForMSSQL = null;
         if (DB_TYPE.equals("MSSQL")) {
             innerQueryForMSSQL = new StringBuffer("SELECT ");
         }       
        String allTrafficUtilQuery=getInterfaceTableInnerQuery(psTypes,psValues);
        for (String graphName : customReportParams.perfMonitorsList) {
            String dispName = SUBQUERY_MAP.get(graphName);
            // The inner rows already carry intraffic_MIN and intraffic_MAX from the minimum and
            // maximum maps. The outer level takes their extremes and averages the plain column
            // into intraffic_AVG.
            query.append("MIN(").append(dispName).append("_MIN) as ").append(dispName).append("_MIN");
            query.append(","); 
            query.append("MAX(").append(dispName).append("_MAX) as ").append(dispName).append("_MAX");
            query.append(",");
            query.append("AVG(").append(dispName).append(") as ").append(dispName).append("_AVG");
            query.append(",");
            if(DB_TYPE.equals("MSSQL")){
                innerQueryForMSSQL.append(dispName).append(",");
                innerQueryForMSSQL.append(dispName).append("_MIN,");
                innerQueryForMSSQL.append(dispName).append("_MAX,"); 
                innerQueryForMSSQL.append("PERCENTILE_DISC(0.95) WITHIN GROUP (ORDER BY ").append(dispName).append(") OVER (PARTITION BY INTFMOID) AS ").append(dispName).append("_95th");
                innerQueryForMSSQL.append(",");
                query.append("MIN(");
                query.append(dispName).append("_95th");
                query.append(") AS ");
                query.append(dispName).append("_95th");
            }else{
                query.append("PERCENTILE_DISC(0.95) WITHIN GROUP (ORDER BY "+dispName+" ASC) AS ");
                query.append(dispName).append("_95th");
            }
            query.append(",");
        }        
        if(DB_TYPE.equals("MSSQL")){
            innerQueryForMSSQL.append("INTFMOID,INTFMONAME,INTFDISPNAME,DEVMONAME FROM (");
            innerQueryForMSSQL.append(allTrafficUtilQuery);
            innerQueryForMSSQL.append(" ) as percentileQuery");
            query.append("INTFMOID,INTFMONAME,INTFDISPNAME,DEVMONAME FROM (");
            query.append(innerQueryForMSSQL); 
        }else{
            query.append("INTFMOID,INTFMONAME,INTFDISPNAME,DEVMONAME FROM (");
            query.append(allTrafficUtilQuery);
        }        
        query.append(") as intfTableViewQuery GROUP BY INTFMOID,INTFMONAME,INTFDISPNAME,DEVMONAME ORDER BY INTFDISPNAME");
        logger.fine("Report Builder : getInterfacePerformanceTableQuery "+query);
        return query.toString();
    }
    
    /**
     * Builds the union of per-table interface rows, each with average, _MIN and _MAX expressions
     * for every chosen monitor. The time filter sits in the summary table's LEFT JOIN. The
     * matching rate table is joined on COLLECTIONTIME and ID. Returns null when no table exists or
     * anything throws.
     */
    public String getInterfaceTableInnerQuery(List<String> psTypes,List psValues) {
        try {
            OpManagerUtil opmUtil = OpManagerUtil.getInstance();

            Map tables = getArchiveTablesForInterface();
            if (tables.isEmpty()) {
                logger.fine(" getInterfacePerformanceQuery :  NO TABLES FOUND");
                return null;
            }
            List tableNamesList = IntfDataTableHandler.getInstance().getTableList(tables, false);
            List rateTables = IntfDataTableHandler.getInstance().getTableList(tables, true);

        String timeFilterBlock = ReportUtil.getTimeFilterBlock(reportParams, "comm.COLLECTIONTIME", false, false, true);
                // "(?)" is a text marker for the monitor expressions, not a bind parameter. The
                // rate table is referenced by its own name, so $rateTableName also appears in the
                // ON condition.
                String initQuery = "select mo.NAME as INTFMONAME, mo.DISPLAYNAME as INTFDISPNAME,mo.MOID AS INTFMOID, (?) ipa.PARENTNODE as DEVMONAME from " +
                                    "SnmpInterface si INNER JOIN ManagedObject mo ON si.NAME=mo.NAME INNER JOIN IpAddress ipa ON " +
                                    "si.NAME=ipa.NAME LEFT JOIN $tableName comm ON mo.MOID=comm.ID AND "+timeFilterBlock+" LEFT JOIN $rateTableName ON " +
                                    "comm.COLLECTIONTIME=$rateTableName.COLLECTIONTIME and comm.ID=$rateTableName.ID ";

        StringBuffer monitorNames = new StringBuffer("");
                for (String monitorName : customReportParams.perfMonitorsList) {
            
                  monitorNames.append(MONITOR_MAP.get(monitorName.toString()));
                  monitorNames.append(",");
                  monitorNames.append(MIN_MONITOR_MAP.get(monitorName.toString())).append("_MIN");
                  monitorNames.append(",");
                  monitorNames.append(MAX_MONITOR_MAP.get(monitorName.toString())).append("_MAX");
                  monitorNames.append(",");
                }
                // Each monitor contributes "expr,expr_MIN,expr_MAX,". The final comma is needed
                // because the template continues with ipa.PARENTNODE. The replacement runs before
                // the criteria's bare "?" markers are appended.
                initQuery = initQuery.replace("(?)", monitorNames.toString());
                StringBuffer queryBuf = new StringBuffer();
                // Fills any $startTime or $endTime markers in the template with OpManagerTimeStamp
                // text for the report period.
                queryBuf.append(insertTimeStamp(initQuery, reportParams.time.startTime, reportParams.time.endTime));
                queryBuf.append(" where mo.MOID IN ( ");
                queryBuf.append(getCriteria("interfaces", psTypes, psValues));

            List<String> firstTablePsTypes = new ArrayList<>(psTypes);
            List<String> firstTablePsVal = new ArrayList<>(psValues);
                queryBuf.append(") ");
                String unionStr;
                String unionSelQuery = queryBuf.toString();
                String tableName = "";
                String rateTableName = "";
                Iterator iter = tableNamesList.iterator();
                Iterator it = rateTables.iterator();
                StringBuffer unionQueryBuf = new StringBuffer();
                // The first summary and rate table pair is required, since next() is called on
                // both iterators without a check.
                unionQueryBuf.append(opmUtil.findAndReplaceAll(unionSelQuery, "\\$tableName", iter.next().toString()));
                unionStr = unionQueryBuf.toString();
                unionStr = opmUtil.findAndReplaceAll(unionStr, "\\$rateTableName", it.next().toString());

                unionQueryBuf = new StringBuffer(unionStr);
                while (iter.hasNext() && it.hasNext()) {
                    rateTableName = (String) it.next();
                        tableName = (String) iter.next();
                    unionQueryBuf.append(" UNION ALL ").append(opmUtil.findAndReplaceAll(unionSelQuery, "\\$tableName", tableName));
            psTypes.addAll(firstTablePsTypes);
            psValues.addAll(firstTablePsVal);
                    unionStr = unionQueryBuf.toString();
                    // Each iteration appends a member with only $tableName filled, then replaces
                    // $rateTableName across the whole buffer. Earlier members no longer contain
                    // the marker, so only the new member changes.
                    unionStr = opmUtil.findAndReplaceAll(unionStr, "\\$rateTableName", rateTableName);

                    unionQueryBuf = new StringBuffer(unionStr);
                }
                return unionQueryBuf.toString();
        } catch (Exception ex) {
                ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns per-process rows for each collection time over the process tables for the period.
     * seriesType MINVALUE or MAXVALUE selects the MIN* or MAX* columns; any other value keeps the
     * average columns. Returns null when no table exists.
     */
    public String  getProcessMonitorGraphQuery(List<String> psTypes, List psValues){
        StringBuffer query = new StringBuffer("");
        List processMonitorTables = getProcessMonitorTables();
        if(processMonitorTables.isEmpty()){
            logger.fine(" getProcessMonitorGraphQuery :  NO TABLES FOUND");
            return null;
        }
        String monitors = "ST.PCPU,ST.PMEM,ST.ABSPMEM";
        switch (customReportParams.seriesType) {
                case "MINVALUE":
                    monitors = "ST.MINCPU,ST.MINMEM,ST.MINABSMEM";
                    break;
                case "MAXVALUE":
                   monitors = "ST.MAXCPU,ST.MAXMEM,ST.MAXABSMEM";
                    break;
            }
        query.append("SELECT * FROM ( ");
        StringBuffer innerQuery = new StringBuffer("");
        boolean isFirst = true;
        for(Object tableName:processMonitorTables){
            if(!isFirst){
                innerQuery.append(" UNION ALL ");
            }
            isFirst = false;
            innerQuery.append("SELECT PD.ID AS PROCESSID,PD.PROCESSNAME,PD.DISPLAYNAME AS PROCESSDISPLAYNAME,MO.NAME AS MONAME,MO.DISPLAYNAME AS DEVICENAME,MO.MOID AS MOID,ST.COLLECTIONTIME,");
            innerQuery.append(monitors).append(" FROM ProcessDetails PD INNER JOIN ManagedObject MO ON MO.MOID = PD.DEVICEID INNER JOIN ").append(tableName.toString());
            innerQuery.append(" AS ST ON ST.ID = PD.ID WHERE PD.DISPLAYNAME IN (");
            // Each union member binds every chosen process display name as a STRING before its
            // device criteria, matching the order of its placeholders. The list must be non-empty,
            // because the next step replaces the last character, assumed to be a trailing comma,
            // with ")".
            for (String processName : customReportParams.perfMonitorsList) {
                innerQuery.append("?,");
                psTypes.add("STRING");
                psValues.add(processName);
            }
            innerQuery.replace(innerQuery.length()-1, innerQuery.length(), ")");
            innerQuery.append(" AND MO.MOID IN (");
            String devicesCriteria = getCriteria("devices", psTypes, psValues, false);
            innerQuery.append(devicesCriteria);
            innerQuery.append(") AND (");
            String timeFilterBlock = ReportUtil.getTimeFilterBlock(reportParams, "COLLECTIONTIME", false, false, true);
            innerQuery.append(timeFilterBlock).append(") ");            
        }
        query.append(innerQuery).append(" ) as UnionQuery ORDER BY DEVICENAME,PROCESSDISPLAYNAME,COLLECTIONTIME");
        logger.fine("Report Builder: Process Monitors Graphical Data Query : "+query);
        return query.toString();
    }
    
    /**
     * Like getProcessMonitorGraphQuery, but aggregated over the whole period per process and
     * device. Combined tables show one series. For example, MAXVALUE selects ST.MAXCPU inside and
     * MAX(MAXCPU) AS CPU outside. Otherwise all nine average, minimum and maximum columns are
     * shown.
     */
    public String getProcessMonitorTableQuery(List<String> psTypes, List psValues){
        StringBuffer query = new StringBuffer("");
        List processMonitorTables = getProcessMonitorTables();
        if(processMonitorTables.isEmpty()){
            logger.fine(" getProcessMonitorGraphQuery :  NO TABLES FOUND");
            return null;
        }
        String monitors;
        String innerQueryMonitors;
        if("true".equals(customReportParams.combinedTable)){
            innerQueryMonitors = "ST.PCPU,ST.PMEM,ST.ABSPMEM";
            monitors = "AVG(PCPU) AS CPU,AVG(PMEM) AS MEM,AVG(ABSPMEM) AS ABSMEM";
            switch(customReportParams.seriesType){
                case "MINVALUE":
                    innerQueryMonitors = "ST.MINCPU,ST.MINMEM,ST.MINABSMEM";
                    monitors = "MIN(MINCPU) AS CPU,MIN(MINMEM) AS MEM,MIN(MINABSMEM) AS ABSMEM";
                    break;
                case "MAXVALUE":
                   innerQueryMonitors = "ST.MAXCPU,ST.MAXMEM,ST.MAXABSMEM";
                   monitors = "MAX(MAXCPU) AS CPU,MAX(MAXMEM) MEM,MAX(MAXABSMEM) AS ABSMEM";
                    break;
            }
        }else{
            innerQueryMonitors = "ST.PCPU,ST.PMEM,ST.ABSPMEM,ST.MINCPU,ST.MINMEM,ST.MINABSMEM,ST.MAXCPU,ST.MAXMEM,ST.MAXABSMEM";
            monitors = "AVG(PCPU) AS CPU,AVG(PMEM) AS MEM,AVG(ABSPMEM) AS ABSMEM,MIN(MINCPU) AS MINCPU,MIN(MINMEM) AS MINMEM,MIN(MINABSMEM) AS MINABSMEM,MAX(MAXCPU) AS MAXCPU,MAX(MAXMEM) MAXMEM,MAX(MAXABSMEM) AS MAXABSMEM";
        }
        query.append("SELECT ").append(monitors).append(",PROCESSID,PROCESSNAME,PROCESSDISPLAYNAME,MONAME,DEVICENAME,MOID FROM (");
        StringBuffer innerQuery = new StringBuffer("");
        boolean isFirst = true;
        for(Object tableName:processMonitorTables){
            if(!isFirst){
                innerQuery.append(" UNION ALL ");
            }
            isFirst = false;
            innerQuery.append("SELECT PD.ID AS PROCESSID,PD.PROCESSNAME,PD.DISPLAYNAME AS PROCESSDISPLAYNAME,MO.NAME AS MONAME,MO.DISPLAYNAME AS DEVICENAME,MO.MOID AS MOID,");
            innerQuery.append(innerQueryMonitors).append(" FROM ProcessDetails PD INNER JOIN ManagedObject MO ON MO.MOID = PD.DEVICEID INNER JOIN ").append(tableName.toString());
            innerQuery.append(" AS ST ON ST.ID = PD.ID WHERE PD.DISPLAYNAME IN (");
            // Process names and device criteria are appended per table inside the loop, so the
            // bind lists stay in placeholder order for every union member.
            for (String processName : customReportParams.perfMonitorsList) {
                innerQuery.append("?,");
                psTypes.add("STRING");
                psValues.add(processName);
            }
            innerQuery.replace(innerQuery.length()-1, innerQuery.length(), ")");
            innerQuery.append(" AND MO.MOID IN (");
            String devicesCriteria = getCriteria("devices", psTypes, psValues, false);
            innerQuery.append(devicesCriteria);
            innerQuery.append(") AND (");
            String timeFilterBlock = ReportUtil.getTimeFilterBlock(reportParams, "COLLECTIONTIME", false, false, true);
            innerQuery.append(timeFilterBlock).append(") ");            
        }
        query.append(innerQuery).append(" ) as UnionQuery GROUP BY PROCESSID,PROCESSNAME,PROCESSDISPLAYNAME,MONAME,DEVICENAME,MOID ORDER BY DEVICENAME,PROCESSDISPLAYNAME");
        logger.fine("Report Builder: Process Monitors Tabular Data Query : "+query);
        return query.toString();
    }
    /**
     * Both markers are replaced everywhere they occur in initBlock, by OpManagerTimeStamp text
     * built from the epoch millisecond values.
     */
    public String insertTimeStamp(String initBlock, long startTime, long endTime) {
      OpManagerUtil opmUtil = OpManagerUtil.getInstance();

      initBlock = opmUtil.findAndReplaceAll(initBlock, "\\$startTime", new OpManagerTimeStamp(startTime).toString());
      initBlock = opmUtil.findAndReplaceAll(initBlock, "\\$endTime", new OpManagerTimeStamp(endTime).toString());
      return initBlock;
    }
    public String getCriteria(String type,List<String> psTypes,List<String> psValues) {
        return getCriteria(type, psTypes, psValues, false);
    }

    /**
     * Returns the SQL text to place inside IN (...) and appends matching bind values to psTypes
     * and psValues in placeholder order. With an entityType set, devices and interfaces resolve
     * through a MOID subquery; otherwise the text is a comma list of "?". getCount replaces the
     * MOID select with a COUNT and drops ordering and paging. Any type other than devices,
     * interfaces or monitors returns "".
     */
    public String getCriteria(String type,List<String> psTypes,List<String> psValues, boolean getCount) {
        boolean isBvUser= false,isDeviceGroupUser=false;
        // Scope is checked only when a user ID exists. Business-view scope takes precedence over
        // device-group scope.
        if(customReportParams.userId!=null) {
            isBvUser = UserUtil.getInstance().isBVScopedUser(customReportParams.userId);
            isDeviceGroupUser = UserUtil.getInstance().isDeviceGroupScopedUser(customReportParams.userId);
        }
        StringBuffer criteria = new StringBuffer("");
        List<String> entitiesList = null;
        if (type.equals("devices") || type.equals("interfaces")){
            if(customReportParams.entityType!=null) {
                // The switch is on entityType, so "devices" and "interfaces" callers share one
                // subquery. For example, an interfaces report returns interface MOIDs even when
                // type is "devices".
                switch (customReportParams.entityType) {
                    case "devices":
                        if (getCount) {
                            criteria.append("SELECT COUNT(MO.MOID) as count");
                        } else {
                            criteria.append("SELECT MO.MOID");
                        }
                        criteria.append(" FROM REPORTBUILDERTOMOIDMAPPING RBM INNER JOIN ManagedObject MO ON MO.MOID = RBM.MOID WHERE RBM.REPORTID = ? ");
                        // The report ID is appended before any user ID, matching the order of
                        // REPORTID = ? and USER_ID = ? in the text.
                        psValues.add(customReportParams.reportID);
                        psTypes.add("LONG");
                        if(isBvUser){
                            criteria.append(" AND MO.NAME IN(SELECT DISTINCT(MEMBERNAME) FROM GroupTable GT INNER JOIN ManagedObject MO ON MO.NAME=GT.MEMBERNAME INNER JOIN BusinessViewDetails bv ON GT.NAME=bv.GROUPNAME INNER JOIN USERTOBUSINESSVIEWMAPPINGS ubv on bv.ID=ubv.BV_ID INNER JOIN AAALogin on AAALogin.LOGIN_ID=ubv.LOGIN_ID AND AAALogin.USER_ID=?)");
                            psValues.add(customReportParams.userId+"");
                            psTypes.add("LONG");
                        }else if(isDeviceGroupUser){
                            // The device-group filter comes from GroupUserUtil as SQL text. No
                            // values are added to the bind lists here.
                            long loginId = UserUtil.getInstance().getLoginIdFromUserId(customReportParams.userId);
                            criteria.append(" AND MO.NAME IN (Select ManagedObject.NAME from ManagedObject ");
                            criteria.append(GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("ManagedObject.MOID", loginId)).append(") ");
                        }
                        if (!getCount) {
                            criteria.append(" ORDER BY MO.DISPLAYNAME");
                        }
                        break;
                    case "interfaces":
                        if (getCount) {
                            criteria.append("SELECT COUNT(MO.MOID) as count");
                        } else {
                            criteria.append("SELECT MO.MOID");
                        }
                        criteria.append(" FROM REPORTBUILDERTOMOIDMAPPING RBM INNER JOIN ManagedObject MO ON MO.MOID = RBM.MOID ");
                        // The IPADDRESS join is added only for scoped users, whose filter tests
                        // the interface's PARENTNODE against the permitted devices.
                        if (isBvUser || isDeviceGroupUser) {
                            criteria.append(" INNER JOIN IPADDRESS IPA ON IPA.NAME = MO.NAME ");
                        } 
                        criteria.append(" WHERE RBM.REPORTID = ? ");
                        psValues.add(customReportParams.reportID);
                        psTypes.add("LONG");
                        if (isBvUser) {
                            criteria.append(" AND IPA.PARENTNODE IN (SELECT DISTINCT(MEMBERNAME) FROM GroupTable GT INNER JOIN ManagedObject MO ON MO.NAME=GT.MEMBERNAME INNER JOIN BusinessViewDetails bv ON GT.NAME=bv.GROUPNAME INNER JOIN USERTOBUSINESSVIEWMAPPINGS ubv on bv.ID=ubv.BV_ID INNER JOIN AAALogin on AAALogin.LOGIN_ID=ubv.LOGIN_ID AND AAALogin.USER_ID=?) ");
                            psValues.add(customReportParams.userId+"");
                            psTypes.add("LONG");
                        } else if (isDeviceGroupUser) {
                            long loginId = UserUtil.getInstance().getLoginIdFromUserId(customReportParams.userId);
                            criteria.append(" AND IPA.PARENTNODE IN (Select ManagedObject.NAME from ManagedObject ");
                            criteria.append(GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("ManagedObject.MOID", loginId)).append(") ");
                        }
                        if (!getCount) {
                            criteria.append(" ORDER BY MO.DISPLAYNAME");
                        }
                        break;
                    case "Interface_Group":
                        if (getCount) {
                            criteria.append("SELECT COUNT(LGI.MOID) as count");
                        } else {
                            criteria.append("SELECT LGI.MOID");
                        }
                        criteria.append(" FROM LOGICALGROUPTOINTERFACE LGI INNER JOIN ManagedObject MO ON MO.MOID = LGI.MOID");
                        if (isBvUser || isDeviceGroupUser) {
                            criteria.append(" INNER JOIN IPADDRESS IPA ON IPA.NAME = MO.NAME");
                        }
                        // Interface and device groups filter on GROUPID, bound from entityMoid.
                        criteria.append(" WHERE GROUPID = ? ");
                        psValues.add(customReportParams.entityMoid + "");
                        psTypes.add("LONG");
                        if (isBvUser) {
                            criteria.append( " AND IPA.PARENTNODE IN (SELECT DISTINCT(MEMBERNAME) FROM GroupTable GT INNER JOIN ManagedObject MO ON MO.NAME=GT.MEMBERNAME INNER JOIN BusinessViewDetails bv ON GT.NAME=bv.GROUPNAME INNER JOIN USERTOBUSINESSVIEWMAPPINGS ubv on bv.ID=ubv.BV_ID INNER JOIN AAALogin on AAALogin.LOGIN_ID=ubv.LOGIN_ID AND AAALogin.USER_ID=?) ");
                            psValues.add(customReportParams.userId + "");
                            psTypes.add("LONG");
                        } else if (isDeviceGroupUser) {
                            long loginId = UserUtil.getInstance().getLoginIdFromUserId(customReportParams.userId);
                            criteria.append(" AND IPA.PARENTNODE IN (Select ManagedObject.NAME from ManagedObject ");
                            criteria.append(GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("ManagedObject.MOID", loginId)).append(") ");
                        }
                        if (!getCount) {
                            criteria.append("  ORDER BY MO.DISPLAYNAME");
                        }
                        break;
                    case "Device_Group":
                        if (getCount) {
                            criteria.append("SELECT COUNT(LGI.MOID) as count");
                        } else {
                            criteria.append("SELECT LGI.MOID");
                        }
                        criteria.append(" FROM LOGICALGROUPTODEVICE LGI INNER JOIN ManagedObject MO ON MO.MOID = LGI.MOID WHERE GROUPID = ? ");
                        psValues.add(customReportParams.entityMoid + "");
                        psTypes.add("LONG");
                        if (isBvUser) {
                            criteria.append(" AND MO.NAME IN (SELECT DISTINCT(MEMBERNAME) FROM GroupTable GT INNER JOIN ManagedObject MO ON MO.NAME=GT.MEMBERNAME INNER JOIN BusinessViewDetails bv ON GT.NAME=bv.GROUPNAME INNER JOIN USERTOBUSINESSVIEWMAPPINGS ubv on bv.ID=ubv.BV_ID INNER JOIN AAALogin on AAALogin.LOGIN_ID=ubv.LOGIN_ID AND AAALogin.USER_ID=?) ");
                            psValues.add(customReportParams.userId+"");
                            psTypes.add("LONG");
                        }  else if (isDeviceGroupUser) {
                            long loginId = UserUtil.getInstance().getLoginIdFromUserId(customReportParams.userId);
                            // Each authorised group ID is bound as a LONG placeholder in list
                            // order.
                            List<Long> associatedGroupIDs = GroupUserUtil.getInstance().getAuthorisedGroupIDs(loginId, "device");
                            String param = "";
                            // An empty authorised-group list gives IN (NULL), which matches no
                            // group.
                            for (Long groupID : associatedGroupIDs) {
                                param = param + "?,";
                                psValues.add(String.valueOf(groupID));
                                psTypes.add("LONG");
                            }
                            criteria.append(" AND GROUPID in (" + (param.isEmpty() ? "NULL" : param.substring(0, param.length() - 1)) + ") ");
                        }
                        if (!getCount) {
                            criteria.append(" ORDER BY MO.DISPLAYNAME");
                        }
                        break;
                    default:
                        break;
                }
                // Paging applies to the MOID subquery. startIndex is the offset and endIndex the
                // row count: 20 and 10 give "LIMIT 10 OFFSET 20", meaning rows 21 to 30. Without
                // both indices, the first entitiesSize rows are taken. SQL Server's OFFSET needs
                // the ORDER BY added above.
                if (!getCount) {
                    if ((customReportParams.additionalData != null) && customReportParams.additionalData.containsKey("startIndex") && customReportParams.additionalData.containsKey("endIndex")) {
                        int offset = Integer.parseInt(customReportParams.additionalData.get("startIndex").toString());
                        int limit = Integer.parseInt(customReportParams.additionalData.get("endIndex").toString());
                        if (DB_TYPE.equals("MSSQL")) {
                            criteria.append(" OFFSET ").append(offset).append(" ROWS FETCH NEXT ").append(limit).append(" ROWS ONLY ");
                        } else {
                            criteria.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
                        }
                    } else {
                        if (DB_TYPE.equals("MSSQL")) {
                            criteria.append(" OFFSET ").append(0).append(" ROWS FETCH NEXT ").append(customReportParams.entitiesSize).append(" ROWS ONLY ");
                        } else {
                            criteria.append(" LIMIT ").append(customReportParams.entitiesSize).append(" OFFSET ").append(0);
                        }
                    }
                }
                return criteria.toString();
            }else{
            // Without an entityType, devices come from the comma-separated devicelist. Its entries
            // are bound as "Long".
            entitiesList = Arrays.asList(customReportParams.devicelist.split(","));
            }
        } else if (type.equals("monitors")) {
            entitiesList = customReportParams.perfMonitorsList;
        }
        if (entitiesList != null && !entitiesList.isEmpty()) {
            String value = "String";
            if(!type.equals("monitors")){
                value="Long";
            }
            // Monitors are never paged. For devices, endIndex is a count capped at entitiesSize.
            // With 25 devices, entitiesSize 25, startIndex 20 and endIndex 10, limit becomes
            // min(30, 25) = 25, so entries 20 to 24 are bound.
            if ((customReportParams.additionalData!=null) && customReportParams.additionalData.containsKey("startIndex") && customReportParams.additionalData.containsKey("endIndex") && !type.equals("monitors")) {
                int offset = Integer.parseInt(customReportParams.additionalData.get("startIndex").toString());
                int limit = Integer.parseInt(customReportParams.additionalData.get("endIndex").toString());
                limit = Math.min(limit + offset, customReportParams.entitiesSize);
                for (int i = offset; i < limit; i++) {                    
                    criteria.append("?,");
                    psValues.add(entitiesList.get(i));
                    psTypes.add(value);
                }
            } else {
                for (String eachEntity : entitiesList) {
                    criteria.append("?,");
                    psValues.add(eachEntity);
                    psTypes.add(value);
                }
            }
            // Drops the trailing comma. An empty or null list skips this step and returns "".
            criteria.replace(criteria.length() -1, criteria.length(), "");
        }
        return criteria.toString();
    }   

}
