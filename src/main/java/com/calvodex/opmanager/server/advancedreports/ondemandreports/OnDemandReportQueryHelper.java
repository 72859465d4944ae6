/*
 * Builds SQL text for on-demand reports from an OnDemandReportBuilder, with one method each for
 * availability, performance, response time and packet loss, and interface statistics. Each of
 * these methods gets the shared inventory condition from getInventoryFilters and picks the data
 * tables that cover the report period. It repeats one SELECT per table, joins them with UNION ALL,
 * and wraps the union in outer queries that aggregate per MOID or POLLID and stamp the builder's
 * request id as REQUESTID. SQL dialect is chosen by comparing the database name with MSSQL. Each
 * of the four methods returns null instead of SQL when it finds no tables for the period.
 */
package com.calvodex.opmanager.server.advancedreports.ondemandreports;

import com.adventnet.me.opmanager.server.availability.TimeObject;
import com.adventnet.me.opmanager.server.dynamictables.DynamicTableHandler;
import com.adventnet.me.opmanager.server.intfmonitoring.IntfDataTableHandler;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.reports.InterfaceReports;
import com.adventnet.me.opmanager.server.reports.ReportParams;
import com.adventnet.me.opmanager.server.util.GraphInfoDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerTimeStamp;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.PureServerUtils;
import com.calvodex.opmanager.server.advancedreports.AdvReportsConstants;
import com.calvodex.opmanager.server.reportbuilder.ReportBuilder;
import com.calvodex.opmanager.server.util.BusinessHoursInReport;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OnDemandReportQueryHelper {

    /**
     * Per-instance logger, written to only at info level when a module id is not supported or no
     * table covers the period.
     */
    private ReportsLogger logger = new ReportsLogger(OnDemandReportQueryHelper.class.getName());
    /**
     * Fixed column order for the availability result. getAvailQuery walks it so every availability
     * query emits these seven columns in this order, with -1 in place of any column that was not
     * requested.
     */
    private List<String> allAvailMonitorsInSequence ;
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static OnDemandReportQueryHelper instance;

    /**
     * Creates the instance on the first call and hands back that same object on every later call,
     * so the monitor order list is built once.
     */
    public static OnDemandReportQueryHelper getInstance() {
        if (instance == null) {
            instance = new OnDemandReportQueryHelper();
        }
        return instance;
    }

    /**
     * Marker passed to the time-window builders in place of COLLECTIONTIME when NOCServerCommAPI
     * reports that time zones must be handled, so the produced clause carries this token rather
     * than the real column.
     */
    public String timeColumnToBeReplaced = "(TIMECOLUMNTOREPLACE)";

    /**
     * Private, so instances come only from getInstance; fills the availability column order used
     * when building the outer SELECT list.
     */
    private OnDemandReportQueryHelper() {
        this.allAvailMonitorsInSequence = new ArrayList<String>();
        allAvailMonitorsInSequence.add("ELEMENTDOWN");
        allAvailMonitorsInSequence.add("DEPENDENTUNAVAILABLE");
        allAvailMonitorsInSequence.add("ONHOLD");
        allAvailMonitorsInSequence.add("ONMAINTENANCE");
        allAvailMonitorsInSequence.add("PARENTDOWN");
        allAvailMonitorsInSequence.add("NOTMONITORED");
        allAvailMonitorsInSequence.add("UPTIME");
    }

    /**
     * Wraps a time column in an expression that shifts it between time zones; for example, with
     * MSSQL, a null column and a time difference of 3600000 it returns
     * DATEADD(ms,3600000,COLLECTIONTIME).
     */
    public String timeColumnToReplace(String timeColumn) {
        StringBuffer formattedTimeColumn = new StringBuffer();
        // A null argument falls back to the default collection-time column.
        if (timeColumn == null) {
            timeColumn = "COLLECTIONTIME";
        }
        // MSSQL shifts by a fixed millisecond difference; other databases convert through named
        // zones instead.
        if (PureServerUtils.getDatabaseName().equals("MSSQL")) {
            formattedTimeColumn.append("DATEADD(ms,");
            formattedTimeColumn.append(NOCServerCommAPI.getInstance().getTimeDiff());
            formattedTimeColumn.append("," + timeColumn + ")");
        } else {
            // Builds ((col AT TIME ZONE 'central') AT TIME ZONE 'probe'), first reading the stored
            // value in the central zone and then converting it to the probe's zone.
            formattedTimeColumn.append("((" + timeColumn + " AT TIME ZONE '");
            formattedTimeColumn.append(NOCServerCommAPI.getInstance().getCentralTimeZone());
            formattedTimeColumn.append("') AT TIME ZONE '");
            formattedTimeColumn.append(NOCServerCommAPI.getInstance().getProbeTimeZone());
            formattedTimeColumn.append("')");
        }
        return formattedTimeColumn.toString();
    }

    /**
     * Builds a three-level availability query: per-table rows joined by UNION ALL
     * (AvailInnerQuery), per-MOID sums of each state column, and an outer SELECT that adds
     * REQUESTID, the seven state columns in fixed order and an Availablity percentage. Returns
     * null for a module id other than 1 to 4 or when the time object lists no tables.
     */
    public String getAvailQuery(OnDemandReportBuilder builder, List<String> availMonitorsList,List<String> preparedStatementTypes, List<Object> preparedStatementValues) throws Exception {
        // The plain column is used in the fixed time range; the marker is used only for the
        // time-window clause built later.
        String timeColumn = "COLLECTIONTIME";
        String databaseName = PureServerUtils.getDatabaseName();
        if (NOCServerCommAPI.getInstance().getHandleTimeZone()) {
            timeColumn = timeColumnToBeReplaced;
        }
        // Report parameters carry the start, end and time window of the period; the same object
        // feeds the table list and both time clauses.
        ReportParams reportParams = builder.getReportParams();
        StringBuffer availQuery = new StringBuffer("SELECT MOID,");
        availQuery.append(builder.getRequestId());
        availQuery.append(" as REQUESTID,");
        // The TimeObject's tablesList decides which availability tables are unioned; an empty or
        // null list makes the method return null.
        TimeObject timeObject = ReportUtil.getTimeObject(reportParams);                
        StringBuffer timeBlock = new StringBuffer();      
        // Start is exclusive and end inclusive, so a sample exactly at the start time is left out
        // and one at the end time is kept.
        timeBlock.append(" COLLECTIONTIME > '");
        timeBlock.append(new OpManagerTimeStamp(reportParams.time.startTime));
        timeBlock.append(" ' AND ");
        timeBlock.append("COLLECTIONTIME <= '");
        timeBlock.append(new OpManagerTimeStamp(reportParams.time.endTime));
        timeBlock.append("'");
        // These buffers feed two levels: the inner-query buffer holds SUM expressions for the
        // per-MOID level, and the union buffer holds raw column names for each per-table SELECT.
        boolean isAvailSelected = false;
        String availabilityStringForPrefix = "";
        StringBuffer monitorsToAppendInInnerQuery = new StringBuffer("");
        StringBuffer monitorsToAppendInUnionQuery = new StringBuffer();
        StringBuffer timeWindowBlock;
        // Availability needs the four state columns, so they are summed as one block and added to
        // the raw column list, and the pseudo-monitor name is dropped so the loop below does not
        // try to sum a column called Availability.
        if(availMonitorsList.contains("Availability")){
            availabilityStringForPrefix = " SUM(ELEMENTDOWN) AS ELEMENTDOWN,SUM(DEPENDENTUNAVAILABLE) AS DEPENDENTUNAVAILABLE,SUM(PARENTDOWN) AS PARENTDOWN,SUM(UPTIME) AS UPTIME, ";
            // This remove acts on the list the caller passed in, so after this call that list no
            // longer holds "Availability".
            availMonitorsList.remove("Availability");            
            monitorsToAppendInUnionQuery.append(" ELEMENTDOWN, DEPENDENTUNAVAILABLE, PARENTDOWN, UPTIME,");
            isAvailSelected = true;
        }
        // Each remaining monitor becomes SUM (name) AS name at the per-MOID level and a raw column
        // in every union arm. For example, [Availability, ONHOLD] gives raw columns " ELEMENTDOWN,
        // DEPENDENTUNAVAILABLE, PARENTDOWN, UPTIME,ONHOLD, ".
        for(String monitorName : availMonitorsList){
            if(isAvailSelected){
                // With availability on, these four are already in both buffers, and adding them
                // again would repeat the columns.
                if(monitorName.equals("ELEMENTDOWN") || monitorName.equals("DEPENDENTUNAVAILABLE") || monitorName.equals("PARENTDOWN") || monitorName.equals("UPTIME")){
                    continue;
                }
            }
            // Every entry ends with " , " so the next sum or the MOID column that follows is
            // separated correctly.
            monitorsToAppendInInnerQuery.append("SUM (");
            monitorsToAppendInInnerQuery.append(monitorName);
            monitorsToAppendInInnerQuery.append(") AS ");
            monitorsToAppendInInnerQuery.append(monitorName);
            monitorsToAppendInInnerQuery.append(" , ");
            monitorsToAppendInUnionQuery.append(monitorName).append(", ");
        }
        // Availability sums go after the per-monitor sums; that block also ends with a comma,
        // ready for MOID.
        monitorsToAppendInInnerQuery.append(availabilityStringForPrefix);
        // Requested columns pass through from the grouped level, while missing ones become -1
        // literals. For example, a list of only ONHOLD gives "-1 as ELEMENTDOWN, -1 as
        // DEPENDENTUNAVAILABLE, ONHOLD, -1 as ONMAINTENANCE, ..." in the order set by the
        // constructor.
        for(String monitorNameInDB : allAvailMonitorsInSequence){
            if(availMonitorsList.contains(monitorNameInDB)){
                availQuery.append(monitorNameInDB);
            }else{
                availQuery.append(" -1 as ");
                availQuery.append(monitorNameInDB);
            }
            availQuery.append(",");
        }
        // Availability is (1 - down/(down+up+.0001))*100 to three decimals, where .0001 keeps the
        // divisor non-zero when all four sums are zero. For example, ELEMENTDOWN 10, PARENTDOWN 0,
        // DEPENDENTUNAVAILABLE 0 and UPTIME 90 give 1 - 10/100.0001, which is about 0.9, so the
        // result is 90.000.
        if(isAvailSelected){
            if (PureServerUtils.getDatabaseName().equals("MSSQL")) {
                // MSSQL fixes the precision with a cast to decimal(18,3); the other branch uses
                // ROUND to three places.
                availQuery.append("CAST(((1-(((ELEMENTDOWN+PARENTDOWN+DEPENDENTUNAVAILABLE)*1.0)/(ELEMENTDOWN+PARENTDOWN+DEPENDENTUNAVAILABLE+UPTIME+.0001)))*100) as decimal(18,3)) as Availablity FROM ( ");
            } else {
                availQuery.append("ROUND(((1-(((ELEMENTDOWN+PARENTDOWN+DEPENDENTUNAVAILABLE)*1.0)/(ELEMENTDOWN+PARENTDOWN+DEPENDENTUNAVAILABLE+UPTIME+.0001)))*100), 3) as Availablity FROM ( ");
            }
        }else{
            // Without availability the Availablity column is still present as -1, so the result
            // shape does not change.
            availQuery.append(" -1 as Availablity FROM ( ");            
        }
        // Middle level: grouped sums over the union, ending in "MOID FROM ( " so that the union
        // follows directly.
        StringBuffer queryBeforeUnionALL = new StringBuffer("");
        queryBeforeUnionALL.append(" SELECT ");
        queryBeforeUnionALL.append(monitorsToAppendInInnerQuery);
        queryBeforeUnionALL.append("MOID FROM ( ");        
        // Per-table SELECT head; the FROM and join part depends on the module and is added next.
        StringBuffer innerQuery = new StringBuffer(" SELECT COLLECTIONTIME, ");
        innerQuery.append(monitorsToAppendInUnionQuery);
        innerQuery.append("ManagedObject.MOID ");
        // Join column for the inventory table; it stays empty for modules 3 and 4, which
        // suppresses the inventory join below.
        String tableCondition = "";
        // Module 1 takes PolledData 'stat' rows by AGENT, and module 2 takes 'IntfStats' rows by
        // ParentObj. Modules 3 and 4 start from ManagedObject alone, and any other id ends the
        // method with null.
        switch (builder.getAdvancedReportsModuleId()) {
            case 1: {
                innerQuery.append(" from PolledData INNER JOIN ManagedObject ON ManagedObject.NAME= PolledData.AGENT and PolledData.NAME='stat' ");
                tableCondition="PolledData.AGENT";
                break;
            }
            case 2: {
                innerQuery.append(" from PolledData INNER JOIN ManagedObject ON ManagedObject.NAME= PolledData.ParentObj and PolledData.NAME='IntfStats' ");
                tableCondition="PolledData.ParentObj";
                break;
            }
            // Cases 3 and 4 share this FROM; the per-table loop tells them apart through the
            // service or URL condition.
            case 3:
            case 4: {
                innerQuery.append(" from ManagedObject ");
                break;
            } 
            default: {
                logger.info("Advanced Report Module Id received is not supported for Availability Query : Received Module Id is :  " + builder.getAdvancedReportsModuleId());
                return null;
            }
        }
        
        // The buffer always ends in INNER JOIN, because each inventory join below also ends with
        // INNER JOIN, so the table name appended in the union loop completes the last join.
        innerQuery.append(" INNER JOIN ");

        // The filter condition is built whether or not a join is added, and each union arm uses it
        // when it is non-empty.
        Map<String, List<OnDemandReportFilterObject>> inventoryFilters = builder.getInventoryFilters();
        String inventoryFilterQuery = getInventoryFilters(builder, preparedStatementTypes, preparedStatementValues);
        // Only the OpManagerObject key adds a join here; other keys add nothing at this point.
        if (inventoryFilters != null && !inventoryFilters.isEmpty() && !tableCondition.isEmpty()) {
            for (String inventoryTableName : inventoryFilters.keySet()) {
                switch (inventoryTableName) {
                    case "OpManagerObject": {
                        innerQuery.append(" OpManagerObject ON OpManagerObject.NAME = ");
                        innerQuery.append(tableCondition);
                        innerQuery.append(" INNER JOIN ");
                        break;
                    }                    
                    default: {
                        // do nothing
                    }
                }
            }
        }        
        // Union of one SELECT per availability table, built only when tablesList is non-empty.
        StringBuffer unionQuery = new StringBuffer("");        
        // Uses timeColumn, so with time-zone handling on, the window clause holds the marker token
        // rather than COLLECTIONTIME.
        timeWindowBlock = ReportUtil.getAvlTimeWindowBlock(reportParams, timeColumn, databaseName);
        boolean isFirst = true;
        // Each table becomes an arm: the shared head, the table name joined on ELEMENTID, the
        // module filter, the time range, then the optional window and inventory clauses.
        if (timeObject.tablesList != null && !timeObject.tablesList.isEmpty()) {
            for (Object tableName : timeObject.tablesList) {
                // UNION ALL goes before every arm except the first, and duplicate rows from
                // different tables are kept so that the sums count every sample.
                if (!isFirst) {
                    unionQuery.append(" UNION ALL ");
                }
                isFirst = false;
                unionQuery.append(innerQuery);
                unionQuery.append(tableName.toString());
                unionQuery.append(" ON ELEMENTID=ManagedObject.MOID WHERE ");
                // Service and URL modules narrow ManagedObject by class name or type; other
                // modules rely on the PolledData join for narrowing.
                if (builder.getAdvancedReportsModuleId() == AdvReportsConstants.SERVICE_MODULE_ID) {
                    unionQuery.append(" ManagedObject.CLASSNAME='InetService' AND ");
                } else if (builder.getAdvancedReportsModuleId() == AdvReportsConstants.URL_MODULE_ID) {
                    unionQuery.append(" ManagedObject.TYPE='URL' AND ");
                }
                unionQuery.append(timeBlock);
                // An empty window clause means no time-of-day restriction, so no dangling AND is
                // written.
                if (timeWindowBlock.length() > 0) {
                    unionQuery.append(" AND ").append(timeWindowBlock);    
                } 
                // Inventory filters are joined by OR, so the parentheses keep them from escaping
                // the ANDs; without them, any matching filter would bypass the time range.
                if(!inventoryFilterQuery.isEmpty()){
                    unionQuery.append(" AND ( ");
                    unionQuery.append(inventoryFilterQuery);
                    unionQuery.append(" ) ");
                }
            }
            // The union closes as AvailInnerQuery, which the middle level groups.
            queryBeforeUnionALL.append(unionQuery);
            queryBeforeUnionALL.append(" ) as  AvailInnerQuery ");
            // The business-hour rule is checked against COLLECTIONTIME on the unioned rows, with
            // the time range repeated before it.
            if (builder.isBusinessHourFilterExist()){                
                String bhRuleQuery = BusinessHoursInReport.getBusinessConditionQuery(builder.getBusinessHourRuleConfig(), "COLLECTIONTIME", "true", "false");                
                queryBeforeUnionALL.append("WHERE "+timeBlock+" AND "+bhRuleQuery);
            }
            // One row per MOID, with each state summed across all tables.
            queryBeforeUnionALL.append(" GROUP BY MOID");
            availQuery.append(queryBeforeUnionALL);
            availQuery.append(" ) as AvailabilityQuery ");            
        }
        // Null is returned when no tables exist, since the outer "FROM ( " would otherwise have no
        // body.
        return timeObject.tablesList != null && !timeObject.tablesList.isEmpty() ? availQuery.toString() : null;
    }
    
    /**
     * Builds a two-level statistics query. Raw MINVALUE, MAXVALUE and VAL rows from daily or
     * hourly stats tables are filtered by policy name and aggregated per POLLID in InnerQuery; the
     * outer level then re-aggregates by POLLID and REQUESTID. Returns null when the period maps to
     * neither daily nor hourly storage, or when no archive table is found.
     */
    public String getPerformanceQuery(OnDemandReportBuilder builder, List<String> preparedStatementTypes, List<Object> preparedStatementValues) {
        Map<String, List<OnDemandReportFilterObject>> inventoryFilters = builder.getInventoryFilters();
        String inventoryFilterQuery = getInventoryFilters(builder, preparedStatementTypes, preparedStatementValues);
        // Combined policy names from the perf groups and from the explicit monitors; this list is
        // used only to choose tables, while the WHERE clause filters on groups through a subquery.
        List<String> perfMonitorsList = new ArrayList();
        // Group ids are resolved to their policy names so that the tables for those policies are
        // included too.
        if (builder.getPerfGroupIds() != null && !builder.getPerfGroupIds().isEmpty()) {
            Map<String, List<String>> perfGroupVsPolicyNames = GraphInfoDBUtil.getInstance().getPolicyNamesForPerfGroupsIds(builder.getPerfGroupIds());
            for (String perfGroupId : perfGroupVsPolicyNames.keySet()) {
                perfMonitorsList.addAll(perfGroupVsPolicyNames.get(perfGroupId));
            }
        }
        // Explicit monitors are also the only names put in the literal IN list below.
        Set<String> performanceMonitors = builder.getPerformanceMonitors();
        if (performanceMonitors != null && !performanceMonitors.isEmpty()) {
            perfMonitorsList.addAll(performanceMonitors);
        }
        ReportParams params = builder.getReportParams();
        StringBuffer perfQuery = new StringBuffer("");
        // Maps the monitor names to their stats data tables, before any storage suffix is added.
        List<String> statsTables = ReportUtil.getInstance().getStatsDataTable(perfMonitorsList.toArray(new String[0]));
        // The prefix of the chosen table decides the storage granularity; any other prefix leaves
        // tables empty, so the method logs and returns null.
        String tableName = ReportUtil.getInstance().getStatsTable(params.time.startTime, params.time.endTime, params.time.timeWindow, true);
        boolean isDailyTable = tableName.startsWith("STATSDATA_DAILY");
        boolean isHourlyTable = tableName.startsWith("STATSDATA_HOURLY");
        List<String> tables = new ArrayList<>();
        // Adds the _DAILY or _HOURLY suffix to each stats table, then keeps the archive tables
        // that cover the start to end range.
        if (isDailyTable) {
            statsTables = ReportUtil.getInstance().changeStatsTableForStorage(statsTables, "_DAILY");
            tables = ReportUtil.getInstance().getArchiveTableList(statsTables, params.time.startTime, params.time.endTime);
        } else if (isHourlyTable) {
            statsTables = ReportUtil.getInstance().changeStatsTableForStorage(statsTables, "_HOURLY");
            tables = ReportUtil.getInstance().getArchiveTableList(statsTables, params.time.startTime, params.time.endTime);
        }
        // A null or empty list skips straight to the log message and null.
        if (tables != null && !tables.isEmpty()) {
            boolean firstTime = true;
            StringBuffer perfMonitorsForPS = null;
            // Builds " ( 'a','b')" from the explicit monitors, doubling any quote inside a name,
            // so a'b becomes 'a''b'.
            if (performanceMonitors != null && !performanceMonitors.isEmpty()) {
                perfMonitorsForPS = new StringBuffer(" ( ");
                for (String perfMonitor : performanceMonitors) {
                    perfMonitorsForPS.append("'");
                    perfMonitorsForPS.append(escapeSqlLiteral(perfMonitor));
                    perfMonitorsForPS.append("',");
                }
                // Replaces the trailing comma with the closing parenthesis of the IN list.
                perfMonitorsForPS.replace(perfMonitorsForPS.length() - 1, perfMonitorsForPS.length(), ")");
            }
            // The inner level takes MIN, MAX and AVG per POLLID over the union, and the outer
            // level applies them again per POLLID and REQUESTID. MSSQL fixes precision with a cast
            // to decimal(18,9); other databases round to nine places.
            perfQuery.append("SELECT POLLID,REQUESTID, ");
            if (PureServerUtils.getDatabaseName().equals("MSSQL")) {
                perfQuery.append(" CAST(AVG(VAL) as decimal(18,9)) AS VAL, CAST(MIN(MINVALUE) as decimal(18,9)) AS MINVALUE, CAST(MAX(MAXVALUE) as decimal(18,9)) AS MAXVALUE FROM (SELECT CAST(MIN(MINVALUE) as decimal(18,9)) as MINVALUE,CAST(MAX(MAXVALUE) as decimal(18,9)) as MAXVALUE,CAST(AVG(VAL) as decimal(18,9)) as VAL,POLLID,");
            } else {
                perfQuery.append(" ROUND(AVG(VAL),9) AS VAL, ROUND(MIN(MINVALUE),9) AS MINVALUE, ROUND(MAX(MAXVALUE),9) AS MAXVALUE FROM (SELECT ROUND(MIN(MINVALUE),9) as MINVALUE,ROUND(MAX(MAXVALUE),9) as MAXVALUE,ROUND(AVG(VAL),9) as VAL,POLLID, ");
            }
            // The request id is written as a literal so every row carries it as REQUESTID.
            perfQuery.append(builder.getRequestId());
            perfQuery.append(" as REQUESTID ");
            perfQuery.append(" FROM ( ");
            // The same time block goes into every arm and into the business-hour WHERE below.
            String timeBlock = ReportUtil.getTimeBlock(builder.getReportParams());
            // One arm per archive table, joined to PolledData by POLLID, with UNION ALL between
            // arms.
            for (String table : tables) {
                if (!firstTime) {
                    perfQuery.append(" UNION ALL ");
                }
                firstTime = false;
                // TTIME is kept in each arm because the business-hour rule filters on it after the
                // union.
                perfQuery.append("SELECT MINVALUE, MAXVALUE, VAL,POLLID, TTIME FROM ");
                perfQuery.append(table);
                perfQuery.append(" as statTable INNER JOIN PolledData ON PolledData.ID = statTable.POLLID ");
                // Inventory tables are joined through PolledData.AGENT; only the ManagedObject and
                // OpManagerObject keys add joins.
                if (inventoryFilters != null && !inventoryFilters.isEmpty()) {                    
                    for (String inventoryTableName : inventoryFilters.keySet()) {                        
                        switch (inventoryTableName) {
                            case "ManagedObject": {
                                perfQuery.append(" INNER JOIN ManagedObject ON ManagedObject.NAME = PolledData.AGENT ");
                                break;
                            }
                            case "OpManagerObject": {
                                perfQuery.append(" INNER JOIN OpManagerObject ON OpManagerObject.NAME = PolledData.AGENT ");
                                break;
                            }                          
                            default: {
                                // do nothing
                            }
                        }
                    }
                }
                // The policy condition has the form ( IN list OR IN subquery ). With explicit
                // monitor CPU and groups 5 and 7 it reads " ( POLICYNAME IN ( 'CPU') OR POLICYNAME
                // IN (SELECT ... IN ( 5,7) ) ) ".
                perfQuery.append(" WHERE ");
                if (perfMonitorsForPS != null) {
                    perfQuery.append(" ( PolledData.POLICYNAME IN ");
                    perfQuery.append(perfMonitorsForPS);
                }
                // Group ids are matched through GraphDetails and PERFGROUPTOMONITOR, so monitors
                // added to a group are picked up by the SQL itself.
                if (builder.getPerfGroupIds() != null && !builder.getPerfGroupIds().isEmpty()) {
                    if (perfMonitorsForPS != null) {
                        perfQuery.append(" OR ");
                    }
                    perfQuery.append(" PolledData.POLICYNAME IN (SELECT GRAPHNAME FROM GraphDetails GD INNER JOIN PERFGROUPTOMONITOR PGM ON PGM.GRAPHID = GD.GRAPHID WHERE PGM.PERFGROUPID IN ( ");
                    for (Object perfGroupId : builder.getPerfGroupIds()) {
                        // Each id is parsed as an int; a non-numeric id throws
                        // NumberFormatException, which ends the method.
                        perfQuery.append(Integer.parseInt(perfGroupId.toString()));
                        perfQuery.append(",");
                    }
                    // Swaps the last comma for ") )", closing both the id list and the subquery.
                    perfQuery.replace(perfQuery.length() - 1, perfQuery.length(), ") )");
                }
                // Closes the parenthesis that was opened only when an explicit monitor list
                // exists.
                if (perfMonitorsForPS != null) {
                    perfQuery.append(" ) ");
                }
                // The time range is ANDed after the policy condition, followed by the OR-joined
                // inventory filters in parentheses.
                perfQuery.append(" AND ");
                perfQuery.append(timeBlock);
                if (!inventoryFilterQuery.isEmpty()) {
                    perfQuery.append(" AND ( ");
                    perfQuery.append(inventoryFilterQuery);
                    perfQuery.append(" ) ");
                }
            }
            // The union is closed as InnerQuery so that the business-hour rule can test TTIME
            // across all tables.
            perfQuery.append(") as InnerQuery ");
            // This WHERE repeats the time block and appends the rule text directly, with no AND
            // written between them.
            if (builder.isBusinessHourFilterExist()) {
                String bhRule = BusinessHoursInReport.getBusinessConditionQuery(builder.getBusinessHourRuleConfig(), "TTIME", true);              
                perfQuery.append("WHERE " + timeBlock + " " + bhRule);
            }             
            // Closes the inner aggregation per POLLID, then groups the PerfTable rows again by
            // POLLID and REQUESTID.
            perfQuery.append(" GROUP BY POLLID");
            perfQuery.append(" ) as PerfTable GROUP BY PerfTable.POLLID,PerfTable.REQUESTID");
            // Returns the finished text; every other path logs and returns null.
            return perfQuery.toString();
        } else {
            logger.info("OnDemandReportQueryHelper ::: getPerformanceQuery :::  Performance Query tables list is empty");
        }
        return null;
    }
    
    /**
     * Builds a response-time and packet-loss query: each dynamic table gives the average VAL per
     * POLLID and INSTANCE, and the outer level averages those per POLLID and INSTANCE, rounded to
     * whole numbers. Returns null for module 2 or when no table covers the period.
     */
    public String getResponseTimeQuery(OnDemandReportBuilder builder, List<String> responseMonitors, List<String> preparedStatementTypes, List<Object> preparedStatementValues) {
        String queryInstance = "";
        // Maps monitor names to INSTANCE values: Packet_Loss alone gives 'Packet_Loss', both give
        // 'Packet_Loss','Device', and ResponseTime alone gives 'Device'. This text is used only by
        // module 1.
        if (responseMonitors.contains("Packet_Loss")) {
            queryInstance = "'Packet_Loss'";
            if (responseMonitors.contains("ResponseTime")) {
                queryInstance = queryInstance + ",'Device'";
            }
        } else if (responseMonitors.contains("ResponseTime")) {
            queryInstance = "'Device'";
        }
        Map<String, List<OnDemandReportFilterObject>> inventoryFilters = builder.getInventoryFilters();
        String inventoryFilterQuery = getInventoryFilters(builder, preparedStatementTypes, preparedStatementValues);
        ReportParams reportParams = builder.getReportParams();
        // Outer level, which averages the per-table averages for each POLLID and INSTANCE, with
        // REQUESTID as a literal.
        StringBuffer finalQuery = new StringBuffer("SELECT POLLID,");
        finalQuery.append(builder.getRequestId());
        finalQuery.append(" as REQUESTID,INSTANCE, ");
        if (PureServerUtils.getDatabaseName().equals("MSSQL")) {
            finalQuery.append(" CAST(avg(VAL) as decimal(18,0)) AS VAL");
        } else {
            finalQuery.append(" ROUND(avg(VAL),0) as VAL");
        }
        finalQuery.append(" FROM ( ");
        // Dynamic tables that cover the start, end and time window; the first name also sets the
        // time-window flag below.
        List<String> responseMonitorTableList = DynamicTableHandler.getInstance().getTables(reportParams.time.startTime, reportParams.time.endTime, reportParams.time.timeWindow, true);
        // With no tables, the method logs the period and returns null.
        if (!responseMonitorTableList.isEmpty()) {
            String timeBlock = ReportUtil.getTimeBlock(reportParams);
            String prefix = "";
            if (PureServerUtils.getDatabaseName().equals("MSSQL")) {
                prefix = "SELECT PolledData.ID as POLLID,CAST(avg(VAL) as decimal(18,0)) as VAL,INSTANCE from ";
            } else {
                prefix = "SELECT PolledData.ID as POLLID,ROUND(avg(VAL),0) as VAL,INSTANCE from ";
            }

            boolean isFirst = true;
            // Shared by every arm: it keeps PolledData 'stat' rows only and drops VAL = '-1'
            // samples, so they do not lower the averages.
            StringBuffer suffix = new StringBuffer(" as statsD INNER JOIN PolledData ON statsD.POLLID=PolledData.ID AND PolledData.NAME = 'stat' AND VAL!='-1' ");

            // Each case extends the shared join with its own INSTANCE or policy condition and
            // inventory joins; ids other than 1 to 4 add nothing.
            int advancedReportsModuleId = builder.getAdvancedReportsModuleId();
            switch (advancedReportsModuleId) {
                // Devices take the chosen instances; ManagedObject is joined by PARENTOBJ and
                // OpManagerObject by AGENT.
                case 1: {
                    // Add Response Time Query Instance
                    suffix.append(" AND INSTANCE IN ( ");
                    suffix.append(queryInstance);
                    suffix.append(") ");
                    
                    // Add Inventory filters table condition
                    if (inventoryFilters != null && !inventoryFilters.isEmpty()) {
                        for (String inventoryTableName : inventoryFilters.keySet()) {
                            if (inventoryTableName.equals("ManagedObject")) {
                                suffix.append(" INNER JOIN ManagedObject ON PolledData.PARENTOBJ=ManagedObject.NAME ");
                            } else if (inventoryTableName.equals("OpManagerObject")) {
                                suffix.append(" INNER JOIN OpManagerObject ON OpManagerObject.NAME = PolledData.AGENT ");
                            }
                        }
                    }
                    break;
                }
                case 2: {
                    // Interface monitoring is selected
                    logger.info("Response Time and packetloss is not available for Interfaces");
                    return null;
                }
                // Case 3 drops the device, packet-loss and URL instances and joins ManagedObject
                // by TYPE equal to the instance name.
                case 3: {
                    suffix.append(" AND INSTANCE NOT IN ('Device','Packet_Loss','Url') ");
                    if (inventoryFilters != null && !inventoryFilters.isEmpty()) {
                        for (String inventoryTableName : inventoryFilters.keySet()) {
                            if (inventoryTableName.equals("ManagedObject")) {
                                suffix.append(" INNER JOIN ManagedObject ON ManagedObject.TYPE=statsD.INSTANCE ");
                            }
                        }
                    }
                    break;                    
                }
                // URLs are chosen by their status-poll policy, and ManagedObject is joined through
                // PARENTOBJ.
                case 4: {
                    // URL monitoring is selected
                    suffix.append(" AND PolledData.POLICYNAME = 'OpManagerUrlStatusPoll' ");
                    if (inventoryFilters != null && !inventoryFilters.isEmpty()) {
                        for (String inventoryTableName : inventoryFilters.keySet()) {
                            if (inventoryTableName.equals("ManagedObject")) {
                                suffix.append(" INNER JOIN ManagedObject ON PolledData.PARENTOBJ=ManagedObject.NAME ");
                            }
                        }
                    }
                    break;
                }
                default: {
                    // do nothing
                }
            }  
            // Stores on the shared ReportParams whether a time-window or business-hour rule
            // applies; it is false when the first table name contains DAILY.
            reportParams.addTimeWindowOrBHRule = !responseMonitorTableList.get(0).contains("DAILY");
            // Each arm is prefix, table, suffix and then WHERE with the time block and the
            // optional inventory filters, with UNION ALL before each arm after the first.
            for (String tableName : responseMonitorTableList) {
                if (!isFirst) {
                    finalQuery.append(" UNION ALL ");
                } else {
                    isFirst = false;
                }
                finalQuery.append(prefix);
                finalQuery.append(tableName);
                finalQuery.append(suffix);
                finalQuery.append(" WHERE ");
                finalQuery.append(timeBlock);
                if (!inventoryFilterQuery.isEmpty()) {
                    finalQuery.append(" AND ( ");
                    finalQuery.append(inventoryFilterQuery);
                    finalQuery.append(") ");
                }
                // Grouping inside each arm gives one average per POLLID and instance per table,
                // before the outer level averages across tables.
                finalQuery.append(" GROUP BY PolledData.ID, statsD.INSTANCE ");
            }
            // Averages of the per-table averages, per POLLID and INSTANCE.
            finalQuery.append(" ) as ResponseTimeQuery GROUP BY ResponseTimeQuery.POLLID,ResponseTimeQuery.INSTANCE");
            return finalQuery.toString();
        } else {
            logger.info("getResponseTimeQuery: Table List is empty for the selected time period from " + reportParams.time.startTime + " to end time " + reportParams.time.endTime);
        }
        return null;
    }

    /**
     * Builds an interface statistics query. A template per data table and rate table pair sums,
     * minimises and maximises the requested columns per interface, the pairs are joined by UNION
     * ALL, and an outer SELECT derives the MIN, MAX and AVG columns per MOID. Returns null when no
     * table is found or when the raw table key is present.
     */
    public String getInterfaceMonitorsQuery(OnDemandReportBuilder builder, List<String> preparedStatementTypes, List<Object> preparedStatementValues) {
        Set<String> monitorSet = builder.getPerformanceMonitors();
        // Total Utilization and Total Traffic are replaced in the builder's monitor set by the Rx
        // and Tx traffic monitors, so their columns are produced instead.
        if (monitorSet.contains("Total Utilization")) {
            monitorSet.add("Interface Rx Traffic");
            monitorSet.add("Interface Tx Traffic");
            monitorSet.remove("Total Utilization");
        }
        if (monitorSet.contains("Total Traffic")) {
            monitorSet.add("Interface Rx Traffic");
            monitorSet.add("Interface Tx Traffic");
            monitorSet.remove("Total Traffic");
        }
        String inventoryFilterQuery = getInventoryFilters(builder, preparedStatementTypes, preparedStatementValues);
        // As in getAvailQuery, the marker replaces COLLECTIONTIME only in the time-window clause.
        String timeColumn = "COLLECTIONTIME";
        if (NOCServerCommAPI.getInstance().getHandleTimeZone()) {
            timeColumn = timeColumnToBeReplaced;
        }
        ReportParams reportParams = builder.getReportParams();
        ReportBuilder reportBuilder = new ReportBuilder();
        OpManagerUtil opmUtil = OpManagerUtil.getInstance();
        InterfaceReports intfReports = new InterfaceReports();
        String dbType = PureServerUtils.getDatabaseName();
        // Maps lasting table keys for the period; the checks below decide whether to continue.
        Map tables = IntfDataTableHandler.getInstance().selectLastingTableForReports(reportParams.time.startTime, reportParams.time.endTime, false, true);
        if (tables.isEmpty()) {
            OpManagerLogger.printLog(1, " getInterfacePerformanceQuery :  NO TABLES FOUND");
            return null;
        }
        // A raw high-capacity key means there is no table these reports can use, so the method
        // logs and returns null.
        if (tables.containsKey("IfHCRaw")) {
            OpManagerLogger.printLog(1, "No Tables Exist for Interface Data for Advanced Reports ");
            return null;
        }
        // Daily interface tables turn off the time-window and business-hour flag on the shared
        // params.
        if (tables.containsKey("IfHCDaily")) {
            reportParams.addTimeWindowOrBHRule = false;
        }        
        // Data tables and rate tables are paired by position; the false and true arguments select
        // the two lists.
        List tableNamesList = IntfDataTableHandler.getInstance().getTableList(tables, false);
        List rateTables = IntfDataTableHandler.getInstance().getTableList(tables, true);
        // The window clause gets a leading " AND " when present and becomes empty otherwise, so it
        // can be appended unconditionally.
        String timeWindowToAppend = ReportUtil.getInstance().getAvlTimeWindowBlock(reportParams, timeColumn, dbType).toString();
        // Trimming first makes a whitespace-only window count as empty.
        timeWindowToAppend = timeWindowToAppend.trim().equals("") ? "" : " AND " + timeWindowToAppend;
        // Template placeholders are (?) for the monitor aggregates, $tableName, $rateTableName,
        // $startTime and $endTime. COUNTT counts the rows per group, so the outer level can divide
        // summed averages by it.
        String initQuery = "SELECT ManagedObject.MOID, count(comm.ID) COUNTT, (?) ipa.PARENTNODE as DEVICENAME , si.IFSPEED as IFSPEED, si.IFSPEEDIN as IFSPEEDIN, si.IFSPEEDOUT as IFSPEEDOUT from SnmpInterface si INNER JOIN ManagedObject ON si.NAME=ManagedObject.NAME INNER JOIN IpAddress ipa ON si.NAME=ipa.NAME INNER JOIN $tableName comm ON ManagedObject.MOID=comm.ID INNER JOIN $rateTableName ON comm.COLLECTIONTIME=$rateTableName.COLLECTIONTIME and comm.ID=$rateTableName.ID AND comm.COLLECTIONTIME BETWEEN '$startTime' AND '$endTime' "+timeWindowToAppend+" ";
        StringBuffer toAddinTempQuery = new StringBuffer();
        StringBuffer monitorNames = new StringBuffer("");

        // Every mapped monitor produces three outer columns named column_MIN, column_MAX and
        // column_AVG; a requested monitor is computed, and any other is filled with -1 so that the
        // shape stays fixed.
        for (String monitorName : ProbeRequestConstants.INTERFACEMONITORNAMEVSCOLUMNNAME.keySet()) {
            String columnNameInCentralTable = ProbeRequestConstants.INTERFACEMONITORNAMEVSCOLUMNNAME.get(monitorName);
            if (monitorSet.contains(monitorName)) {
                // Interface report parameters supply the avg, min and max column expressions for
                // this monitor.
                InterfaceReports.InterfaceReportParams intfParams = reportBuilder.constructInterfaceParams(intfReports, (ReportBuilder.REPORT_NAME.get(monitorName.toString())));
                // Octet counters are cast to numeric before they are aggregated
                if (intfParams.avgColumn.contains("INOCTETS") || intfParams.avgColumn.contains("OUTOCTETS")) {
                    // Casting octet counters to numeric before the sums are taken avoids
                    // overflowing the stored integer type.
                    intfParams.avgColumn = intfParams.avgColumn.replace("INOCTETS", "cast(INOCTETS as numeric)");
                    intfParams.avgColumn = intfParams.avgColumn.replace("OUTOCTETS", "cast(OUTOCTETS as numeric)");
                }
                if (intfParams.maxColumn.contains("INOCTETS_MAX") || intfParams.maxColumn.contains("OUTOCTETS_MAX")) {
                    intfParams.maxColumn = intfParams.maxColumn.replace("INOCTETS_MAX", "cast(INOCTETS_MAX as numeric)");
                    intfParams.maxColumn = intfParams.maxColumn.replace("OUTOCTETS_MAX", "cast(OUTOCTETS_MAX as numeric)");
                }
                // Each inner entry ends with a comma, so ipa.PARENTNODE in the template follows
                // without a separator problem.
                monitorNames.append(" SUM ( ").append(intfParams.avgColumn).append(" ) ").append(" as \"").append(columnNameInCentralTable).append("_AVG").append("\" ").append(", ");
                monitorNames.append(" MIN ( ").append(intfParams.minColumn).append(" ) ").append(" as \"").append(columnNameInCentralTable).append("_MIN").append("\" ,");
                monitorNames.append(" MAX ( ").append(intfParams.maxColumn).append(" ) ").append(" as \"").append(columnNameInCentralTable).append("_MAX").append("\" ,");
                // Outer AVG is sum(X_AVG)/sum(COUNTT) across arms; for example, arms summing 300
                // and 500 over 10 rows each give 800/20 = 40.00.
                if (dbType.equals("MSSQL")) {
                    toAddinTempQuery.append("cast(min(\"").append(columnNameInCentralTable).append("_MIN\") as decimal(18,2)) as ").append("\"").append(columnNameInCentralTable).append("_MIN\" ,");
                    toAddinTempQuery.append("cast(max(\"").append(columnNameInCentralTable).append("_MAX\") as decimal(18,2)) as ").append("\"").append(columnNameInCentralTable).append("_MAX\" ,");
                    toAddinTempQuery.append(" cast( sum( ").append("\"").append(columnNameInCentralTable).append("_AVG").append("\"").append(" ) /sum(COUNTT) as decimal(18,2)) ").append(" as \"").append(columnNameInCentralTable).append("_AVG\" ,");
                } else {
                    toAddinTempQuery.append("round(cast(min(\"").append(columnNameInCentralTable).append("_MIN\") as numeric), 2)  as ").append("\"").append(columnNameInCentralTable).append("_MIN\" ,");
                    toAddinTempQuery.append("round(cast(max(\"").append(columnNameInCentralTable).append("_MAX\") as numeric), 2) as ").append("\"").append(columnNameInCentralTable).append("_MAX\" ,");
                    toAddinTempQuery.append(" round( sum( ").append("\"").append(columnNameInCentralTable).append("_AVG").append("\"").append(" ) /sum(COUNTT), 2 ) ").append(" as \"").append(columnNameInCentralTable).append("_AVG\" ,");
                }
            } else {
                // monitor not in set
                toAddinTempQuery.append(" -1 as \"").append(columnNameInCentralTable).append("_MIN\",");
                // -1 literals keep the same column names and count for monitors that were not
                // requested.
                toAddinTempQuery.append(" -1 as \"").append(columnNameInCentralTable).append("_MAX\",");
                toAddinTempQuery.append(" -1 as \"").append(columnNameInCentralTable).append("_AVG\",");
            }
        }
        // Puts the aggregate list into the template in place of (?).
        initQuery = initQuery.replace("(?)", monitorNames.toString());

        StringBuffer queryBuf = new StringBuffer();
        // Timestamps are filled once here, while table names are still placeholders to be filled
        // for each arm.
        queryBuf.append(insertTimeStamp(initQuery, reportParams.time.startTime, reportParams.time.endTime));
        // OpManagerObject is always joined by PARENTNODE, so inventory filters on it can be used
        // in the WHERE clause.
        queryBuf.append(" INNER JOIN OpManagerObject ON ipa.PARENTNODE=OpManagerObject.NAME ");
        if (!inventoryFilterQuery.isEmpty()) {
            queryBuf.append(" WHERE ( ");
            queryBuf.append(inventoryFilterQuery);
            queryBuf.append(" ) ");
        }          
        // Groups per interface and device, with speed columns included because they are selected
        // without an aggregate.
        queryBuf.append(" GROUP BY ManagedObject.MOID,ipa.PARENTNODE,si.IFSPEED,si.IFSPEEDIN,si.IFSPEEDOUT ");
        String unionSelQuery = queryBuf.toString();
        String tableName, rateTableName = "";
        String unionStr;
        String tempQuery;
        // Walks the two lists side by side; if either is empty, the first next() throws
        // NoSuchElementException.
        Iterator iter = tableNamesList.iterator();
        Iterator it = rateTables.iterator();
        StringBuffer unionQueryBuf = new StringBuffer();
        unionQueryBuf.append("(");
        // The first pair is filled outside the loop so that the union starts with "(" and has no
        // leading UNION ALL.
        tempQuery = opmUtil.findAndReplaceAll(unionSelQuery, "\\$tableName", iter.next().toString());
        unionQueryBuf.append(tempQuery);
        unionStr = unionQueryBuf.toString();
        // $rateTableName is replaced in the whole accumulated text; earlier arms are already
        // filled, so only the newly appended arm changes.
        unionStr = opmUtil.findAndReplaceAll(unionStr, "\\$rateTableName", it.next().toString());
        unionQueryBuf = new StringBuffer(unionStr);
        // Stops at the shorter list, so any unpaired tables are left out.
        while (iter.hasNext() && it.hasNext()) {
            rateTableName = (String) it.next();
            tableName = (String) iter.next();

            tempQuery = opmUtil.findAndReplaceAll(unionSelQuery, "\\$tableName", tableName);

            // Closes the previous arm and opens the next one inside parentheses.
            unionQueryBuf.append(") UNION ALL (").append(tempQuery);
            unionStr = unionQueryBuf.toString();
            unionStr = opmUtil.findAndReplaceAll(unionStr, "\\$rateTableName", rateTableName);
            unionQueryBuf = new StringBuffer(unionStr);
        }
        // Closes the last arm.
        unionQueryBuf.append(")");

        
        String unionQuery = unionQueryBuf.toString();

        // Outer level: MOID, REQUESTID, and the derived MIN, MAX and AVG columns built earlier.
        StringBuffer intfTempTableSelQuery = new StringBuffer("SELECT temp.MOID as MOID,");
        intfTempTableSelQuery.append(builder.getRequestId());
        intfTempTableSelQuery.append(" as REQUESTID,");
        intfTempTableSelQuery.append(toAddinTempQuery.toString());
        // Replaces the trailing comma of the column list with " FROM ".
        intfTempTableSelQuery.replace(intfTempTableSelQuery.length() - 1, intfTempTableSelQuery.length(), " FROM ");
        // The union is joined to ManagedObject by device name and grouped per temp.MOID,
        // collapsing the rows from all table pairs.
        return intfTempTableSelQuery.toString() + "(" + unionQuery + ") as temp, ManagedObject where ManagedObject.NAME=temp.DEVICENAME GROUP BY temp.MOID ";
    }

    /**
     * Replaces $startTime and $endTime with the OpManagerTimeStamp text of the two epoch values
     * through OpManagerUtil.findAndReplaceAll.
     */
    public String insertTimeStamp(String initBlock, long startTime, long endTime) {
        OpManagerUtil opmUtil = OpManagerUtil.getInstance();
        initBlock = opmUtil.findAndReplaceAll(initBlock, "\\$startTime", new OpManagerTimeStamp(startTime).toString());
        initBlock = opmUtil.findAndReplaceAll(initBlock, "\\$endTime", new OpManagerTimeStamp(endTime).toString());
        return initBlock;
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSqlLiteral(Object value) {
        // A null value yields null, which StringBuffer.append writes as the text null.
        return value == null ? null : value.toString().replace("'", "''");
    }
    
    /**
     * Joins every filter of every inventory table with OR into a single condition; for example,
     * NAME contains web and TYPE = Router give "ManagedObject.NAME LIKE '%web%'  OR
     * OpManagerObject.TYPE='Router' ". Returns an empty string when there are no filters, and
     * callers check for that.
     */
    private String getInventoryFilters(OnDemandReportBuilder builder, List<String> preparedStatementTypes, List<Object> preparedStatementValues) {
        StringBuffer inventoryFilterQuery = new StringBuffer("");
        Map<String, List<OnDemandReportFilterObject>> inventoryFilters = builder.getInventoryFilters();
        // A null or empty map leaves the buffer empty, so callers skip the AND clause.
        if (inventoryFilters != null && !inventoryFilters.isEmpty()) {
            boolean isFirstTime = true;
            for (String tableName : inventoryFilters.keySet()) {
                List<OnDemandReportFilterObject> filters = inventoryFilters.get(tableName);
                // Each filter is written as table.column followed by its operator form; OR goes
                // before every filter after the first, across all tables.
                for (OnDemandReportFilterObject eachFilter : filters) {
                    if (!isFirstTime) {
                        inventoryFilterQuery.append(" OR ");
                    }
                    isFirstTime = false;
                    inventoryFilterQuery.append(eachFilter.getTableName());
                    inventoryFilterQuery.append(".");
                    inventoryFilterQuery.append(eachFilter.getColumnName());
                    // The operator selects the SQL form; unknown operators are handled at the end
                    // of the chain.
                    String operator = eachFilter.getOperator();                    
                    // Comparison operators put the value in quotes for TEXT and for other column
                    // types alike, with any quotes inside it doubled.
                    if (operator.equals("=") || operator.equals("!=") || operator.equals(">") || operator.equals("<")) {
                        inventoryFilterQuery.append(operator);
                         if (eachFilter.getColumnType().equals("TEXT")) {
                             inventoryFilterQuery.append("'");
                            inventoryFilterQuery.append(escapeSqlLiteral(eachFilter.getColumnValue()));
                            inventoryFilterQuery.append("' ");
                        } else {
                            inventoryFilterQuery.append("'");
                            inventoryFilterQuery.append(escapeSqlLiteral(eachFilter.getColumnValue()));
                            inventoryFilterQuery.append("' ");
                        }
                    } else if (operator.equals("contains")) {
                        inventoryFilterQuery.append(" LIKE '%");
                        inventoryFilterQuery.append(escapeSqlLiteral(eachFilter.getColumnValue()));
                        inventoryFilterQuery.append("%' ");
                    } else if (operator.equals("notcontains")) {
                        inventoryFilterQuery.append(" NOT LIKE '%");
                        inventoryFilterQuery.append(escapeSqlLiteral(eachFilter.getColumnValue()));
                        inventoryFilterQuery.append("%' ");
                    } else if (operator.equals("empty")) {
                        inventoryFilterQuery.append(" IS NULL ");
                        if (eachFilter.getColumnType().equals("TEXT")) {
                            inventoryFilterQuery.append("OR "+eachFilter.getTableName()+"."+eachFilter.getColumnName()+" = '' ");
                        }
                    } else if (operator.equals("notempty")) {
                        inventoryFilterQuery.append(" IS NOT NULL ");
                        if (eachFilter.getColumnType().equals("TEXT")) {
                            inventoryFilterQuery.append("AND "+eachFilter.getTableName()+"."+eachFilter.getColumnName()+" != '' ");
                        }
                    } else {
                        // An unknown operator discards every filter built so far, and callers then
                        // add no inventory condition.
                        return "";
                    }
                }
            }
        }
        // Returns the OR-joined condition with no outer parentheses; callers add their own.
        return inventoryFilterQuery.toString();
    }
}
