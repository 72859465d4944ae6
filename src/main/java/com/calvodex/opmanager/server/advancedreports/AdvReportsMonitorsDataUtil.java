/*
 * Builds SQL for advanced reports on interface performance, device availability and URL or service
 * response time, and runs some of these queries to fold the rows into nested maps. The interface
 * builders expand the composite "Total Utilization" and "Total Traffic" monitors into their Rx and
 * Tx parts and emit min, max and average columns per monitor. The scheduled (non-on-demand)
 * interface queries join several period tables with UNION ALL. The builders that only return SQL
 * also record column headers, and for on-demand requests bound values, on the builder they
 * receive. The methods that run queries bind one round of placeholder values per unioned table, in
 * the same order the SQL text repeats them. Availability and response-time rows are stored by
 * monitor name and then parent name through setIntoDataMap, so several calls can fill one result
 * map.
 */
package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.availability.AvailabilityDataTableHandler;
import com.adventnet.me.opmanager.server.availability.TimeObject;
import com.adventnet.me.opmanager.server.dataarchiver.DataMgmtHandler;
import com.adventnet.me.opmanager.server.dynamictables.DynamicTableHandler;
import com.adventnet.me.opmanager.server.intfmonitoring.IntfDataTableHandler;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.reports.InterfaceReports;
import com.adventnet.me.opmanager.server.reports.ReportParams;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerTimeStamp;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.utils.DefaultLogger;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.calvodex.opmanager.server.advancedreports.ondemandreports.ProbeRequestConstants;
import com.calvodex.opmanager.server.reportbuilder.ReportBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Holds no fields. Results go into return values or into the maps, lists and builders that the
 * caller passes in.
 */
public class AdvReportsMonitorsDataUtil {

    /**
     * Replaces every $startTime and $endTime token in initBlock with the OpManagerTimeStamp text
     * of the given epoch milliseconds. Callers place these tokens inside quotes, as in BETWEEN
     * '$startTime' AND '$endTime', so the result compares against literal timestamps.
     */
    public String insertTimeStamp(String initBlock, long startTime, long endTime) {
        OpManagerUtil opmUtil = OpManagerUtil.getInstance();
        return opmUtil.findAndReplaceAll(opmUtil.findAndReplaceAll(initBlock, "\\$startTime", new OpManagerTimeStamp(startTime).toString()), "\\$endTime", new OpManagerTimeStamp(endTime).toString());
    }

    /**
     * Builds the on-demand interface select from PR_INTERFACEDETAILS, which already holds _MIN,
     * _MAX and _AVG columns, so no grouping or union is needed. It appends header names and labels
     * to the builder and pushes the request ID onto stmtValues and stmtTypes. The caller must bind
     * the builder's values in the order they were added.
     */
    public String getInterfacePerfQueryODReports(AdvancedReportBuilder builder) {

        StringBuffer intfPerfQuery = new StringBuffer("SELECT ManagedObject.MOID,ManagedObject.NAME as INTERFACENAME, ");

        // Copying into a set lets the Rx and Tx monitors appear once even when a total and a plain
        // Rx or Tx monitor are both chosen. For example, ["Total Traffic","Interface Rx Traffic"]
        // becomes {Interface Rx Traffic, Interface Tx Traffic}.
        Set<String> monitorSet = new HashSet(builder.perfMonitorsList);
        boolean isTotalValue = false;
        // A composite total is derived from Rx and Tx values, so it is replaced by both of them.
        // isTotalValue then forces min, max and avg columns for every monitor in the set, not only
        // for Rx and Tx, whatever value types were chosen.
        if (builder.perfMonitorsList.contains("Total Utilization")) {
            monitorSet.add("Interface Rx Traffic");
            monitorSet.add("Interface Tx Traffic");
            monitorSet.remove("Total Utilization");
            isTotalValue = true;
        }
        if (builder.perfMonitorsList.contains("Total Traffic")) {
            monitorSet.add("Interface Rx Traffic");
            monitorSet.add("Interface Tx Traffic");
            monitorSet.remove("Total Traffic");
            isTotalValue = true;

        }
        int size = builder.valueTypes.size();
        // With more than one value type the label separator is " $-$", otherwise " - ". For
        // example, Min alone yields "<display name> - Min", while Min and Max yield "<display
        // name> $-$Min".
        String prefix = ((size > 1) ? " $-$" : " - ");
        for (String monitorName : monitorSet) {
            // The column base name comes from the ProbeRequestConstants map, and _MIN, _MAX or
            // _AVG is appended to it. headerList gets the quoted alias, while monitorColumnHeaders
            // maps the unquoted alias to its display label.
            String columnName = ProbeRequestConstants.INTERFACEMONITORNAMEVSCOLUMNNAME.get(monitorName);
            if (builder.valueTypes.contains("Min") || isTotalValue) {
                intfPerfQuery.append(columnName).append("_MIN");
                intfPerfQuery.append(" as \"");
                intfPerfQuery.append(monitorName);
                intfPerfQuery.append("_min\",");
                builder.headerList.add("\"" + monitorName + "_min" + "\"");
                builder.monitorColumnHeaders.put(monitorName + "_min", NmsUtil.GetString(AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.get(monitorName)) + prefix + "Min");
            }
            if (builder.valueTypes.contains("Max") || isTotalValue) {
                intfPerfQuery.append(columnName).append("_MAX");
                intfPerfQuery.append(" as \"");
                intfPerfQuery.append(monitorName);
                intfPerfQuery.append("_max\",");
                builder.headerList.add("\"" + monitorName + "_max" + "\"");
                builder.monitorColumnHeaders.put(monitorName + "_max", NmsUtil.GetString(AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.get(monitorName)) + prefix + "Max");
            }
            if (builder.valueTypes.contains("Avg") || isTotalValue) {
                intfPerfQuery.append(columnName).append("_AVG");
                intfPerfQuery.append(" as \"");
                intfPerfQuery.append(monitorName);
                intfPerfQuery.append("_avg\",");
                builder.headerList.add("\"" + monitorName + "_avg" + "\"");
                builder.monitorColumnHeaders.put(monitorName + "_avg", NmsUtil.GetString(AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.get(monitorName)) + prefix + "Avg");

            }

        }

        // The speed columns close the select list, so the trailing comma of the last monitor
        // fragment stays valid. SnmpInterface is joined by name, so the speeds come from the
        // interface's own row.
        intfPerfQuery.append("SnmpInterface.IFSPEEDIN,SnmpInterface.IFSPEEDOUT FROM ");
        intfPerfQuery.append("PR_INTERFACEDETAILS");
        intfPerfQuery.append(" INNER JOIN ManagedObject ON ManagedObject.MOID = ");
        intfPerfQuery.append("PR_INTERFACEDETAILS");
        intfPerfQuery.append(".MOID INNER JOIN SnmpInterface ON SnmpInterface.NAME = ManagedObject.NAME ");
        // The REQUESTID placeholder is the only bound value this method adds. Its value and type
        // are pushed together, so stmtValues and stmtTypes stay the same length.
        intfPerfQuery.append(" WHERE REQUESTID = ? ");
        builder.stmtValues.add(Long.valueOf(builder.onDemandRequestId));
        builder.stmtTypes.add("NUMERIC");

        // The MOID filter is added only when MOID criteria are on and a criteria value exists. It
        // is written as the #moidToReplace# marker, which the caller substitutes.
        if ((builder.moidAsCriteria) && (builder.criteriaMoid != null)) {
            intfPerfQuery.append(" AND ManagedObject.MOID IN ( ");
            intfPerfQuery.append("#moidToReplace#");
            intfPerfQuery.append(" )");
        }

        return intfPerfQuery.toString();
    }

    /**
     * Builds the scheduled interface query in three nested levels. First, per-row monitor values
     * come from each data table joined to its rate table, combined with UNION ALL. Second, a
     * middle level grouped per interface sums the averages, takes min and max, and counts rows as
     * COUNTT. Third, an outer level divides the summed averages by the summed counts and rounds to
     * two places. Returns null when no tables qualify, when the raw table is selected, or on any
     * exception.
     */
    public String getInterfacePerformanceQuery(AdvancedReportBuilder advBuilder, ReportParams params) {
        try {
            ReportBuilder builder = new ReportBuilder();
            OpManagerUtil opmUtil = OpManagerUtil.getInstance();
            InterfaceReports intfReports = new InterfaceReports();

            Set<String> monitorSet = new HashSet(advBuilder.perfMonitorsList);
            boolean isTotalValue = false;
            if (advBuilder.perfMonitorsList.contains("Total Utilization")) {
                monitorSet.add("Interface Rx Traffic");
                monitorSet.add("Interface Tx Traffic");
                monitorSet.remove("Total Utilization");
                isTotalValue = true;
            }
            if (advBuilder.perfMonitorsList.contains("Total Traffic")) {
                monitorSet.add("Interface Rx Traffic");
                monitorSet.add("Interface Tx Traffic");
                monitorSet.remove("Total Traffic");
                isTotalValue = true;
            }
            String dbType = PureServerUtils.getDatabaseName();

            Map tables = IntfDataTableHandler.getInstance().selectLastingTableForReports(params.time.startTime, params.time.endTime, false, true);
            if (tables.isEmpty()) {
                OpManagerLogger.printLog(1, " getInterfacePerformanceQuery :  NO TABLES FOUND");
                return null;
            }

            // If the chosen tables include the raw table, this report returns null, so only
            // aggregated tables ever feed it.
            if (tables.containsKey("IfHCRaw")) {
                OpManagerLogger.printLog(1, "No Tables Exist for Interface Data for Advanced Reports ");
                return null;

            }

            // This flag is set before params is passed to getAvlTimeWindowBlock below, so the
            // daily-table case is already set when the time-window block is built.
            if (tables.containsKey("IfHCDaily")) {
                params.addTimeWindowOrBHRule = false;
            }

            // The call with true returns the rate tables. The two lists are later walked in step
            // and paired by position.
            List tableNamesList = IntfDataTableHandler.getInstance().getTableList(tables, false);
            List rateTables = IntfDataTableHandler.getInstance().getTableList(tables, true);

            String timeWindowToAppend = ReportUtil.getInstance().getAvlTimeWindowBlock(params, "COLLECTIONTIME", dbType).toString();
            // An empty block becomes an empty string; otherwise it is prefixed with " AND " so it
            // can follow an existing condition.
            timeWindowToAppend = (timeWindowToAppend.trim().equals("")) ? "" : " AND " + timeWindowToAppend;

            List<String> aggrMonitorNames = new ArrayList<String>();

            // Here (?) is a text marker, not a JDBC parameter. It is replaced by the per-monitor
            // column list, where each entry ends in ", " so that ipa.PARENTNODE follows cleanly.
            // $tableName and $rateTableName are filled in for each union branch.
            String initQuery = "select mo.NAME as NAME, mo.DISPLAYNAME DISPNAME, comm.ID, comm.COLLECTIONTIME, (?) ipa.PARENTNODE DEVICENAME , si.IFSPEED as IFSPEED, si.IFSPEEDIN as IFSPEEDIN, si.IFSPEEDOUT as IFSPEEDOUT from SnmpInterface si INNER JOIN ManagedObject mo ON si.NAME=mo.NAME INNER JOIN IpAddress ipa ON si.NAME=ipa.NAME INNER JOIN $tableName comm ON mo.MOID=comm.ID INNER JOIN $rateTableName ON comm.COLLECTIONTIME=$rateTableName.COLLECTIONTIME and comm.ID=$rateTableName.ID AND comm.COLLECTIONTIME BETWEEN '$startTime' AND '$endTime' ";
            StringBuffer toAddinTempQuery = new StringBuffer();
            StringBuffer monitorNames = new StringBuffer("");
            int size = advBuilder.valueTypes.size();
            String prefix = ((size > 1) ? " $-$" : " - ");
            for (Object monitorName : monitorSet) {
                // The REPORT_NAME lookup maps the monitor to report params that supply the
                // avgColumn, minColumn and maxColumn SQL expressions.
                InterfaceReports.InterfaceReportParams intfParams = builder.constructInterfaceParams(intfReports, builder.REPORT_NAME.get(monitorName.toString()));
                // Wrapping the octet counters in a numeric cast makes the expression's arithmetic
                // run on the numeric type instead of the stored column type. The max expression is
                // checked separately because it uses the _MAX counters.
                if (intfParams.avgColumn.contains("INOCTETS") || intfParams.avgColumn.contains("OUTOCTETS")) {
                    intfParams.avgColumn = intfParams.avgColumn.replace("INOCTETS", "cast(INOCTETS as numeric)");
                    intfParams.avgColumn = intfParams.avgColumn.replace("OUTOCTETS", "cast(OUTOCTETS as numeric)");
                }
                if (intfParams.maxColumn.contains("INOCTETS_MAX") || intfParams.maxColumn.contains("OUTOCTETS_MAX")) {
                    intfParams.maxColumn = intfParams.maxColumn.replace("INOCTETS_MAX", "cast(INOCTETS_MAX as numeric)");
                    intfParams.maxColumn = intfParams.maxColumn.replace("OUTOCTETS_MAX", "cast(OUTOCTETS_MAX as numeric)");
                }
                // Each selected value type adds three things: a per-row column with a quoted
                // alias, an aggregate over that alias for the middle level (SUM for avg, MIN for
                // min, MAX for max), and header entries on advBuilder.
                if (advBuilder.valueTypes.contains("Avg") || isTotalValue) {
                    StringBuilder monAliasName = new StringBuilder("\"" + monitorName + "_avg" + "\"");
                    monitorNames.append(intfParams.avgColumn);
                    monitorNames.append(" as ");
                    monitorNames.append(monAliasName);
                    monitorNames.append(", ");
                    aggrMonitorNames.add("SUM(" + monAliasName + ") as " + monAliasName);
                    advBuilder.headerList.add("\"" + monitorName + "_avg" + "\"");
                    advBuilder.monitorColumnHeaders.put(monitorName + "_avg", NmsUtil.GetString(AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.get(monitorName.toString())) + prefix + "Avg");
                }

                if (advBuilder.valueTypes.contains("Min") || isTotalValue) {
                    StringBuilder monAliasName = new StringBuilder("\"" + monitorName + "_min" + "\"");
                    monitorNames.append(intfParams.minColumn);
                    monitorNames.append(" as ");
                    monitorNames.append(monAliasName);
                    monitorNames.append(", ");
                    aggrMonitorNames.add("MIN(" + monAliasName + ") as " + monAliasName);
                    advBuilder.headerList.add("\"" + monitorName + "_min" + "\"");
                    advBuilder.monitorColumnHeaders.put(monitorName + "_min", NmsUtil.GetString(AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.get(monitorName.toString())) + prefix + "Min");

                }

                if (advBuilder.valueTypes.contains("Max") || isTotalValue) {
                    StringBuilder monAliasName = new StringBuilder("\"" + monitorName + "_max" + "\"");
                    monitorNames.append(intfParams.maxColumn);
                    monitorNames.append(" as ");
                    monitorNames.append(monAliasName);
                    monitorNames.append(", ");
                    aggrMonitorNames.add("MAX(" + monAliasName + ") as " + monAliasName);
                    advBuilder.headerList.add("\"" + monitorName + "_max" + "\"");
                    advBuilder.monitorColumnHeaders.put(monitorName + "_max", NmsUtil.GetString(AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.get(monitorName.toString())) + prefix + "Max");
                }

                // The outer average is the sum of the middle level's summed values divided by the
                // sum of its row counts. For example, per-row values 10, 20 and 30 give SUM 60 and
                // COUNTT 3, so 60/3 = 20.00.
                if (advBuilder.valueTypes.contains("Avg") || isTotalValue) {
                    toAddinTempQuery.append(" round( sum( ");
                    toAddinTempQuery.append("\"");
                    toAddinTempQuery.append(monitorName);
                    toAddinTempQuery.append("_avg");
                    toAddinTempQuery.append("\"");
                    toAddinTempQuery.append(" ) /sum(COUNTT), 2 ) ");
                    toAddinTempQuery.append(" as \"");
                    toAddinTempQuery.append(monitorName);
                    toAddinTempQuery.append("_avg\" ,");
                }

                // For MSSQL, min and max are rounded directly. For other databases they are cast
                // to numeric so round can take a precision, then cast back to double precision.
                if (dbType.equals("MSSQL")) {
                    if (advBuilder.valueTypes.contains("Min") || isTotalValue) {
                        toAddinTempQuery.append("round(min(\"");
                        toAddinTempQuery.append(monitorName);
                        toAddinTempQuery.append("_min\"), 2) as ");
                        toAddinTempQuery.append("\"");
                        toAddinTempQuery.append(monitorName);
                        toAddinTempQuery.append("_min\" ,");
                    }

                    if (advBuilder.valueTypes.contains("Max") || isTotalValue) {
                        toAddinTempQuery.append("round(max(\"");
                        toAddinTempQuery.append(monitorName);
                        toAddinTempQuery.append("_max\"), 2) as ");
                        toAddinTempQuery.append("\"");
                        toAddinTempQuery.append(monitorName);
                        toAddinTempQuery.append("_max\" ,");
                    }

                } else {
                    if (advBuilder.valueTypes.contains("Min") || isTotalValue) {
                        toAddinTempQuery.append("cast(round(cast(min(\"");
                        toAddinTempQuery.append(monitorName);
                        toAddinTempQuery.append("_min\") as numeric), 2) as double precision) as ");
                        toAddinTempQuery.append("\"");
                        toAddinTempQuery.append(monitorName);
                        toAddinTempQuery.append("_min\" ,");
                    }

                    if (advBuilder.valueTypes.contains("Max") || isTotalValue) {
                        toAddinTempQuery.append("cast(round(cast(max(\"");
                        toAddinTempQuery.append(monitorName);
                        toAddinTempQuery.append("_max\") as numeric), 2) as double precision) as ");
                        toAddinTempQuery.append("\"");
                        toAddinTempQuery.append(monitorName);
                        toAddinTempQuery.append("_max\" ,");
                    }
                }

            }

            // The last fragment's trailing ", " sits before ipa.PARENTNODE, so the select list
            // stays well formed for any number of monitors.
            initQuery = initQuery.replace("(?)", monitorNames.toString());

            // The middle-level select has its own (?) text marker, replaced by the comma-joined
            // SUM, MIN and MAX aggregates. count(ID) per interface becomes COUNTT for the outer
            // average.
            String invPrefixQuery = "select NAME, DISPNAME, count(ID) COUNTT, (?) , DEVICENAME, IFSPEED, IFSPEEDIN, IFSPEEDOUT FROM ";
            invPrefixQuery = invPrefixQuery.replace("(?)", String.join(",", aggrMonitorNames));
            StringBuffer queryBuf = new StringBuffer();
            queryBuf.append(insertTimeStamp(initQuery, params.time.startTime, params.time.endTime));
            // The MOID filter becomes a WHERE clause inside every union branch, again as a marker
            // for the caller to substitute.
            if ((advBuilder.moidAsCriteria) && (advBuilder.criteriaMoid != null)) {
                queryBuf.append(" where mo.MOID IN ( ");
                queryBuf.append("#moidToReplace#");
                queryBuf.append(" )");
            }

            // invSuffixQuery closes the middle level. It adds the alias, then an optional WHERE on
            // the time range with the time-window condition, then a GROUP BY per interface, and
            // finally a closing parenthesis that ends the outer FROM (.
            StringBuffer invSuffixQuery = new StringBuffer(" as invPerfQuery ");
            // With no time window, timeWindowToAppend is empty, so neither this block nor the next
            // line adds a condition and the middle level keeps every row from the union.
            if (timeWindowToAppend.length() > 0) {
                String startTime = new OpManagerTimeStamp(params.time.startTime).toString();
                String endTime = new OpManagerTimeStamp(params.time.endTime).toString();
                invSuffixQuery.append(" WHERE COLLECTIONTIME BETWEEN '" + startTime + "' AND '" + endTime + "'").append(timeWindowToAppend);
            }
            invSuffixQuery.append(timeWindowToAppend);

            invSuffixQuery.append(" group by NAME,DISPNAME,DEVICENAME,IFSPEED,IFSPEEDIN,IFSPEEDOUT) ");

            String unionSelQuery = queryBuf.toString();

            String rateTableName = "";
            String tableName = null;
            Iterator iter = tableNamesList.iterator();
            Iterator it = rateTables.iterator();
            StringBuffer unionQueryBuf = new StringBuffer();
            // The first pair is taken without a hasNext check, so each list must hold at least one
            // table; otherwise NoSuchElementException is thrown, caught below, and null is
            // returned. $tableName is filled in a fresh copy of the template for each branch.
            // $rateTableName is replaced across the accumulated text, but earlier branches no
            // longer hold that token, so only the new branch changes.
            unionQueryBuf.append("(");
            unionQueryBuf.append(opmUtil.findAndReplaceAll(unionSelQuery, "\\$tableName", iter.next().toString()));
            String unionStr = unionQueryBuf.toString();
            unionStr = opmUtil.findAndReplaceAll(unionStr, "\\$rateTableName", it.next().toString());
            unionQueryBuf = new StringBuffer(unionStr);

            // Further branches are joined with ") UNION ALL (", and the loop stops at the end of
            // the shorter list. For example, tables [A,B] with rate tables [RA,RB] give (…A…RA…)
            // UNION ALL (…B…RB…).
            while (iter.hasNext() && it.hasNext()) {
                rateTableName = (String) it.next();
                tableName = (String) iter.next();
                unionQueryBuf.append(") UNION ALL (").append(opmUtil.findAndReplaceAll(unionSelQuery, "\\$tableName", tableName));
                unionStr = unionQueryBuf.toString();
                unionStr = opmUtil.findAndReplaceAll(unionStr, "\\$rateTableName", rateTableName);
                unionQueryBuf = new StringBuffer(unionStr);
            }
            unionQueryBuf.append(")");
            String unionQuery = unionQueryBuf.toString();

            // The outer level selects from the middle level, aliased as temp, and groups by the
            // same interface keys, so each interface yields one row of rounded aggregates.
            String intfTempTableSelQuery = "select DISPNAME, temp.DISPNAME as INTFDISPNAME, " + toAddinTempQuery.toString() + " NAME, temp.NAME as INTERFACENAME, temp.IFSPEED as IFSPEED, temp.IFSPEEDIN as IFSPEEDIN, temp.IFSPEEDOUT as IFSPEEDOUT from (";
            return intfTempTableSelQuery + invPrefixQuery + "(" + unionQuery + ")" + invSuffixQuery + " as temp group by temp.DISPNAME,temp.NAME,temp.IFSPEED,temp.IFSPEEDIN,temp.IFSPEEDOUT ";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds and runs an interface query for the given interface MOIDs and returns a map from
     * interface name to a map of display label to value. Unlike getInterfacePerformanceQuery, it
     * always emits avg, min and max for each monitor. Each union branch already groups per
     * interface, and the outer level combines the branches. Returns an empty map when no tables
     * are found.
     */
    protected Map getinterfaceReportData(List selectedInterfacesList, List monitorsList, ReportParams params) {
        ReportBuilder builder = new ReportBuilder();
        OpManagerUtil opmUtil = OpManagerUtil.getInstance();
        InterfaceReports intfReports = new InterfaceReports();
        String view = "interface";
        // This is the same composite expansion as in the other builders, but no isTotalValue flag
        // is needed because all three value types are always emitted.
        Set<String> monitorSet = new HashSet(monitorsList);
        if (monitorsList.contains("Total Utilization")) {
            monitorSet.add("Interface Rx Traffic");
            monitorSet.add("Interface Tx Traffic");
            monitorSet.remove("Total Utilization");
        }
        if (monitorsList.contains("Total Traffic")) {
            monitorSet.add("Interface Rx Traffic");
            monitorSet.add("Interface Tx Traffic");
            monitorSet.remove("Total Traffic");
        }

        String dbType = PureServerUtils.getDatabaseName();

        Map tables = IntfDataTableHandler.getInstance().selectLastingTableForReports(params.time.startTime, params.time.endTime, false, true);
        HashMap intfMap = new HashMap();
        if (tables.isEmpty()) {
            DefaultLogger.INTF_DEBUG.printLog(Level.FINE, "ReportBuilder.java :: getintfTableData :  NO TABLES FOUND");
            return intfMap;
        }

        List tableNamesList = IntfDataTableHandler.getInstance().getTableList(tables, false);
        List rateTables = IntfDataTableHandler.getInstance().getTableList(tables, true);

        // The column is qualified with comm. because this condition goes into each branch's join,
        // where the rate table also has a COLLECTIONTIME column.
        String timeWindowToAppend = ReportUtil.getInstance().getAvlTimeWindowBlock(params, "comm.COLLECTIONTIME", dbType).toString();
        timeWindowToAppend = (timeWindowToAppend.trim().equals("")) ? "" : " AND " + timeWindowToAppend;

        // This is the per-branch select, grouped per interface. count(comm.ID) is the row count
        // COUNTT, and the (?) text marker receives the SUM, MIN and MAX columns. The time range
        // and the time window are both part of the join condition.
        String initQuery = "select mo.NAME as NAME, mo.DISPLAYNAME DISPNAME, count(comm.ID) COUNTT, (?) ipa.PARENTNODE DEVICENAME , si.IFSPEED as IFSPEED, si.IFSPEEDIN as IFSPEEDIN, si.IFSPEEDOUT as IFSPEEDOUT from SnmpInterface si INNER JOIN ManagedObject mo ON si.NAME=mo.NAME INNER JOIN IpAddress ipa ON si.NAME=ipa.NAME INNER JOIN $tableName comm ON mo.MOID=comm.ID INNER JOIN $rateTableName ON comm.COLLECTIONTIME=$rateTableName.COLLECTIONTIME and comm.ID=$rateTableName.ID AND comm.COLLECTIONTIME BETWEEN '$startTime' AND '$endTime' " + timeWindowToAppend + " ";
        StringBuffer toAddinTempQuery = new StringBuffer();
        StringBuffer monitorNames = new StringBuffer("");
        for (Object monitorName : monitorSet) {
            InterfaceReports.InterfaceReportParams intfParams = builder.constructInterfaceParams(intfReports, builder.REPORT_NAME.get(monitorName.toString()));
            if (intfParams.avgColumn.contains("INOCTETS") || intfParams.avgColumn.contains("OUTOCTETS")) {
                intfParams.avgColumn = intfParams.avgColumn.replace("INOCTETS", "cast(INOCTETS as numeric)");
                intfParams.avgColumn = intfParams.avgColumn.replace("OUTOCTETS", "cast(OUTOCTETS as numeric)");
            }
            if (intfParams.maxColumn.contains("INOCTETS_MAX") || intfParams.maxColumn.contains("OUTOCTETS_MAX")) {
                intfParams.maxColumn = intfParams.maxColumn.replace("INOCTETS_MAX", "cast(INOCTETS_MAX as numeric)");
                intfParams.maxColumn = intfParams.maxColumn.replace("OUTOCTETS_MAX", "cast(OUTOCTETS_MAX as numeric)");
            }

            // Aliases here use the upper-case suffixes _AVG, _MIN and _MAX, which the result
            // reading below looks up by name.
            monitorNames.append(" SUM ( ");
            monitorNames.append(intfParams.avgColumn);
            monitorNames.append(" ) ");
            monitorNames.append(" as \"");
            monitorNames.append(monitorName);
            monitorNames.append("_AVG");
            monitorNames.append("\" ");
            monitorNames.append(", ");

            monitorNames.append(" MIN ( ");
            monitorNames.append(intfParams.minColumn);
            monitorNames.append(" ) ");
            monitorNames.append(" as \"");
            monitorNames.append(monitorName);
            monitorNames.append("_MIN");
            monitorNames.append("\" ,");

            monitorNames.append(" MAX ( ");
            monitorNames.append(intfParams.maxColumn);
            monitorNames.append(" ) ");
            monitorNames.append(" as \"");
            monitorNames.append(monitorName);
            monitorNames.append("_MAX");
            monitorNames.append("\" ,");

            // The outer average is the sum over branches of the summed values divided by the sum
            // of their counts, so tables with more rows weigh more. For example, branch sums of 60
            // over 3 rows and 40 over 1 row give 100/4 = 25.00.
            toAddinTempQuery.append(" round( sum( ");
            toAddinTempQuery.append("\"");
            toAddinTempQuery.append(monitorName);
            toAddinTempQuery.append("_AVG");
            toAddinTempQuery.append("\"");
            toAddinTempQuery.append(" ) /sum(COUNTT), 2 ) ");
            toAddinTempQuery.append(" as \"");
            toAddinTempQuery.append(monitorName);
            toAddinTempQuery.append("_AVG\" ,");

            if (dbType.equals("MSSQL")) {
                toAddinTempQuery.append("round(min(\"");
                toAddinTempQuery.append(monitorName);
                toAddinTempQuery.append("_MIN\"), 2) as ");
                toAddinTempQuery.append("\"");
                toAddinTempQuery.append(monitorName);
                toAddinTempQuery.append("_MIN\" ,");

                toAddinTempQuery.append("round(max(\"");
                toAddinTempQuery.append(monitorName);
                toAddinTempQuery.append("_MAX\"), 2) as ");
                toAddinTempQuery.append("\"");
                toAddinTempQuery.append(monitorName);
                toAddinTempQuery.append("_MAX\" ,");

            } else {
                toAddinTempQuery.append("cast(round(cast(min(\"");
                toAddinTempQuery.append(monitorName);
                toAddinTempQuery.append("_MIN\") as numeric), 2) as double precision) as ");
                toAddinTempQuery.append("\"");
                toAddinTempQuery.append(monitorName);
                toAddinTempQuery.append("_MIN\" ,");

                toAddinTempQuery.append("cast(round(cast(max(\"");
                toAddinTempQuery.append(monitorName);
                toAddinTempQuery.append("_MAX\") as numeric), 2) as double precision) as ");
                toAddinTempQuery.append("\"");
                toAddinTempQuery.append(monitorName);
                toAddinTempQuery.append("_MAX\" ,");
            }
        }

        initQuery = initQuery.replace("(?)", monitorNames.toString());
        StringBuffer intfQueryBuf = new StringBuffer();

        // When IGNORE_ADVREP_LIMIT is "true", the IN list is SQL text taken from the parameter map
        // entry innerQueryForAdvRepInterface (empty if absent), and its values are bound later
        // through advRepUtilRef. Otherwise one placeholder is written per selected interface; for
        // example, three interfaces give "?,?,?".
        String isIgnoreLimt = NmsUtil.getParameter("IGNORE_ADVREP_LIMIT");

        if ("true".equals(isIgnoreLimt)) {
            if (params.parameterMap.containsKey("innerQueryForAdvRepInterface")) {
                intfQueryBuf = new StringBuffer(params.parameterMap.get("innerQueryForAdvRepInterface").toString());
            }
        } else {
            for (int i = 0; i < selectedInterfacesList.size(); i++) {
                if (i < selectedInterfacesList.size() - 1) {
                    intfQueryBuf.append("?,");
                } else {
                    intfQueryBuf.append("?");
                }
            }
        }

        StringBuffer queryBuf = new StringBuffer();
        queryBuf.append(insertTimeStamp(initQuery, params.time.startTime, params.time.endTime));
        // The OpManagerObject join keeps only interfaces whose parent node has a row there. The IN
        // list and the GROUP BY are copied into every union branch.
        queryBuf.append(" INNER JOIN OpManagerObject ON ipa.PARENTNODE=OpManagerObject.NAME where mo.MOID IN (");
        queryBuf.append(intfQueryBuf);
        queryBuf.append(")");
        queryBuf.append(" group by mo.NAME,mo.DISPLAYNAME,ipa.PARENTNODE,si.IFSPEED,si.IFSPEEDIN,si.IFSPEEDOUT ");
        String unionSelQuery = queryBuf.toString();

        String rateTableName = "";
        String tableName = null;
        Iterator iter = tableNamesList.iterator();
        Iterator it = rateTables.iterator();
        StringBuffer unionQueryBuf = new StringBuffer();
        unionQueryBuf.append("(");
        // This uses the same positional pairing as the scheduled builder, but this code is outside
        // the try, so empty table lists throw to the caller instead of yielding an empty map.
        unionQueryBuf.append(opmUtil.findAndReplaceAll(unionSelQuery, "\\$tableName", iter.next().toString()));
        String unionStr = unionQueryBuf.toString();
        unionStr = opmUtil.findAndReplaceAll(unionStr, "\\$rateTableName", it.next().toString());
        unionQueryBuf = new StringBuffer(unionStr);

        while (iter.hasNext() && it.hasNext()) {
            rateTableName = (String) it.next();
            tableName = (String) iter.next();
            unionQueryBuf.append(") UNION ALL (").append(opmUtil.findAndReplaceAll(unionSelQuery, "\\$tableName", tableName));
            unionStr = unionQueryBuf.toString();
            unionStr = opmUtil.findAndReplaceAll(unionStr, "\\$rateTableName", rateTableName);
            unionQueryBuf = new StringBuffer(unionStr);
        }
        unionQueryBuf.append(")");
        String unionQuery = unionQueryBuf.toString();

        String intfTempTableSelQuery = "select mo.DISPLAYNAME DISPNAME, temp.DISPNAME as INTFDISPNAME, " + toAddinTempQuery.toString() + " mo.NAME, temp.NAME as INTERFACENAME, temp.IFSPEED as IFSPEED, temp.IFSPEEDIN as IFSPEEDIN, temp.IFSPEEDOUT as IFSPEEDOUT from ";
        // The final level joins the device's ManagedObject on DEVICENAME to get the device display
        // name. It groups again, so rows from different tables merge into one row per interface.
        String finalQry = intfTempTableSelQuery + "(" + unionQuery + ") as temp, ManagedObject mo where mo.NAME=temp.DEVICENAME group by mo.DISPLAYNAME,temp.DISPNAME,mo.NAME,temp.NAME,temp.IFSPEED,temp.IFSPEEDIN,temp.IFSPEEDOUT ";

        PreparedStatement ps = null;
        ResultSet rs = null;
        OpManagerLogger.printLog(1, "Intf Perf Data Query is : " + finalQry);
        try {
            ps = ConnectionPool.getInstance().getPreparedStatement(finalQry);

            // Placeholders repeat once per union branch, so values are bound table by table. For
            // example, two tables and interfaces [5,9] bind 5, 9, 5, 9 at indices 1 to 4. In
            // ignore-limit mode the helper is called with the branch number count, which starts at
            // 1.
            int index = 1;
            Iterator tempIter = tableNamesList.iterator();
            int count = 0;
            while (tempIter.hasNext()) {
                tempIter.next();
                count++;

                if ("true".equals(isIgnoreLimt) && params.parameterMap.containsKey("advRepUtilRef")) {
                    AdvancedReportsUtil util = (AdvancedReportsUtil) params.parameterMap.get("advRepUtilRef");
                    util.setPreparedStatementValues(ps, count);
                } else {
                    for (Object intfname : selectedInterfacesList) {
                        // parseLong throws on a non-numeric ID. The exception is caught below and
                        // logged, and the map is returned still empty, because no rows have been
                        // read yet.
                        ps.setLong(index++, Long.parseLong(intfname.toString()));
                    }
                }
            }
            rs = APIDBUtil.getInstance().getResultSet(ps);

            String interfaceMoName;
            Map monitorsDataMap;

            while (rs.next()) {
                interfaceMoName = rs.getString("INTERFACENAME");

                monitorsDataMap = new HashMap();
                // A null or non-numeric IFSPEEDIN or IFSPEEDOUT is read as a zero speed.
                BigDecimal inspeed = toSpeed(rs.getString("IFSPEEDIN"));
                BigDecimal outspeed = toSpeed(rs.getString("IFSPEEDOUT"));

                // monitorsList still holds the composite names, so the totals are derived here
                // from the Rx and Tx columns that the query selected.
                for (Object monitorName : monitorsList) {
                    // Total utilization is (rx avg × 100 / in speed) + (tx avg × 100 / out speed),
                    // each side rounded to two places half-even, with a zero speed giving zero for
                    // that side. For example, rx 2500 over 10000 gives 25.00 and tx 1000 over
                    // 10000 gives 10.00, for a total of 35.00. The total is stored under the plain
                    // display name as a BigDecimal.
                    if (monitorName.toString().equals("Total Utilization")) {
                        BigDecimal interface_rx_traffic = new BigDecimal(rs.getString("Interface Rx Traffic_AVG"));
                        BigDecimal interface_tx_traffic = new BigDecimal(rs.getString("Interface Tx Traffic_AVG"));
                        BigDecimal p1 = interface_rx_traffic.multiply(BigDecimal.TEN).multiply(BigDecimal.TEN);
                        if (inspeed.compareTo(BigDecimal.ZERO) != 0) {
                            p1 = p1.divide(inspeed, 2, RoundingMode.HALF_EVEN);
                        } else {
                            p1 = BigDecimal.ZERO;
                        }
                        BigDecimal p2 = interface_tx_traffic.multiply(BigDecimal.TEN).multiply(BigDecimal.TEN);
                        if (outspeed.compareTo(BigDecimal.ZERO) != 0) {
                            p2 = p2.divide(outspeed, 2, RoundingMode.HALF_EVEN);
                        } else {
                            p2 = BigDecimal.ZERO;
                        }
                        BigDecimal totalUtil = p1.add(p2);
                        monitorsDataMap.put(NmsUtil.GetString(AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.get(monitorName.toString())), totalUtil);
                    } else if (monitorName.toString().equals("Total Traffic")) {
                        String totalTraffic_avg = ReportUtil.getGraphDecimalFormat(rs.getDouble("Interface Rx Traffic_AVG") + rs.getDouble("Interface Tx Traffic_AVG"));
                        String totalTraffic_min = ReportUtil.getGraphDecimalFormat(rs.getDouble("Interface Rx Traffic_MIN") + rs.getDouble("Interface Tx Traffic_MIN"));
                        String totalTraffic_max = ReportUtil.getGraphDecimalFormat(rs.getDouble("Interface Rx Traffic_MAX") + rs.getDouble("Interface Tx Traffic_MAX"));
                        monitorsDataMap.put(NmsUtil.GetString(AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.get(monitorName.toString())) + " $-$Avg", totalTraffic_avg);
                        monitorsDataMap.put(NmsUtil.GetString(AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.get(monitorName.toString())) + " $-$Min", totalTraffic_min);
                        monitorsDataMap.put(NmsUtil.GetString(AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.get(monitorName.toString())) + " $-$Max", totalTraffic_max);
                    } else {
                        // Every other monitor stores its formatted min, max and avg under
                        // "<display name> $-$Min", "$-$Max" and "$-$Avg".
                        String min = ReportUtil.getGraphDecimalFormat(rs.getDouble(monitorName.toString() + "_MIN"));
                        String max = ReportUtil.getGraphDecimalFormat(rs.getDouble(monitorName.toString() + "_MAX"));
                        String avg = ReportUtil.getGraphDecimalFormat(rs.getDouble(monitorName.toString() + "_AVG"));
                        monitorsDataMap.put(NmsUtil.GetString(AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.get(monitorName.toString())) + " $-$Avg", avg);
                        monitorsDataMap.put(NmsUtil.GetString(AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.get(monitorName.toString())) + " $-$Min", min);
                        monitorsDataMap.put(NmsUtil.GetString(AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.get(monitorName.toString())) + " $-$Max", max);
                    }
                }
                // A later row with the same interface name replaces the earlier map.
                intfMap.put(interfaceMoName, monitorsDataMap);
            }
        } catch (Exception e) {
            OpManagerLogger.printLog(1, "Exception occured while executing interface Perf Data Query , Message : " + e.getMessage());
            e.printStackTrace();
        } finally {
            OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
        }
        return intfMap;
    }

    /**
     * Runs the availability query for the names in list and merges each row into toRet as monitor
     * MO name → parent MO name → data. A type of "1" selects URL monitors and "2" selects
     * services. getAvailabilityQuery removes "Availability" from monitorNames, so the read loop
     * only sees duration columns, and the name is added back at the end; monitorNames must
     * therefore be mutable.
     */
    public void getAvailabilityReportData(List list, Map toRet, ReportParams rparams, String type, List monitorNames) {
        boolean isAvailExists = false;
        if (monitorNames.contains("Availability")) {
            isAvailExists = true;
        }

        TimeObject tObj = new TimeObject();

        // Daily tables are used only when the report start is older than the hourly cleanup
        // interval and no time window is set; otherwise hourly tables are used. The interval is
        // compared directly against the start time's age in milliseconds.
        long HOURLY_CLEANUPINTERVAL = DataMgmtHandler.getInstance().getCleanupInterval(2);
        long timeDiff = System.currentTimeMillis() - rparams.time.startTime;

        if ((timeDiff > HOURLY_CLEANUPINTERVAL) && !rparams.time.timeWindow) {
            tObj.tableName = "ElementAvailabilityDaily";
        } else {
            tObj.tableName = "ElementAvailabilityHourly";
        }
        tObj.tablesList = AvailabilityDataTableHandler.getInstance().getTableListForTimeFrame(Long.valueOf(rparams.time.startTime), Long.valueOf(rparams.time.endTime), tObj.tableName);

        String query = getAvailabilityQuery(list, tObj, rparams, type, monitorNames);
        OpManagerLogger.printLog(1, "Advanced Reports availability query is : \n" + query);

        ResultSet rs = null;
        PreparedStatement ps = null;

        try {
            ps = ConnectionPool.getInstance().getPreparedStatement(query);

            // Each table adds one union branch with its own IN list, so the names are bound once
            // per table. For example, two tables and names [a,b] bind a, b, a, b.
            int index = 0;
            List tablesList = tObj.tablesList;
            Iterator it = tablesList.iterator();

            while (it.hasNext()) {
                for (Object devname : list) {
                    index++;
                    ps.setString(index, devname.toString());
                }
                it.next();
            }

            rs = APIDBUtil.getInstance().getResultSet(ps);
            Map dataMap;
            String deviceDisplayName;
            String monitorMoName;
            String parentmoname;
            Long monitorValue;
            while (rs.next()) {
                dataMap = new HashMap();
                deviceDisplayName = rs.getString("devicename");
                monitorMoName = rs.getString("moname");

                parentmoname = rs.getString("parentmoname");

                // Availability is read as an object because the query returns a rounded percentage
                // here, not seconds.
                if (isAvailExists) {
                    dataMap.put("Availability", rs.getObject("Availability"));
                }

                // Each remaining monitor is a SUM of seconds. getLong returns 0 for SQL NULL, so a
                // missing value shows as "0 seconds".
                for (Object monitorName : monitorNames) {
                    monitorValue = rs.getLong(monitorName.toString());
                    dataMap.put(monitorName.toString(), convertSecondsToReadableFormat(monitorValue));
                }
                dataMap.put("deviceDisplayName", deviceDisplayName);
                // Rows are keyed by monitor MO name, then by parent MO name. A row for an existing
                // pair is merged into that pair's map.
                setIntoDataMap(toRet, monitorMoName, parentmoname, dataMap);
            }

        } catch (Exception e) {
            OpManagerLogger.printErr(1, "Exception occured while executing Availability query for Advanced Reports , Message : " + e.getMessage(), e);
        } finally {
            OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
        }

        // Restores the entry that getAvailabilityQuery removed, so the caller's list holds
        // Availability again, now at its end.
        if (isAvailExists) {
            monitorNames.add("Availability");
        }

    }

    /**
     * Parses a speed column as a BigDecimal, treating null or unparsable text as zero so the
     * utilization math falls back to a zero result for that side instead of failing.
     */
    private BigDecimal toSpeed(String value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Performs a two-level merge, creating the outer and inner maps as needed. When both keys
     * already exist, data is merged into the stored map with putAll, so any repeated key takes the
     * newer value.
     */
    private void setIntoDataMap(Map dataMap, String outerKey, String innerKey, Map data) {
        if (dataMap.containsKey(outerKey)) {

            Map innerMap = (Map) dataMap.get(outerKey);
            if (innerMap.containsKey(innerKey)) {
                Map m1 = (Map) innerMap.get(innerKey);
                m1.putAll(data);
            } else {
                innerMap.put(innerKey, data);
            }
        } else {
            Map innerMap = new HashMap();
            innerMap.put(innerKey, data);
            dataMap.put(outerKey, innerMap);
        }
    }

    /**
     * Builds a UNION ALL query across the tables in tObj, one branch per table. Each branch is
     * filtered by moname against a placeholder list sized to list. An outer level groups by
     * monitor name, device, moname and parent. Returns null for type values other than "1" and
     * "2", and removes "Availability" from availabilityList when present.
     */
    private String getAvailabilityQuery(List list, TimeObject tObj, ReportParams rparams, String type, List availabilityList) {

        StringBuffer sb = new StringBuffer();
        String prefix = "";
        String availabilityStringForPrefix = "";
        String availabilityStringForQuery = "";

        StringBuffer monitorsToAppendInPrefix = new StringBuffer("");

        StringBuffer monitorsToAppendInQuery = new StringBuffer("");

        // Per-row availability is (1 − down/(down + up + 0.0001)) × 100, rounded. The 0.0001 keeps
        // the divisor non-zero, so a row of all zeros gives 100. For example, 60 s down and 3540 s
        // up give about 98. The outer level averages these per-row values.
        if (availabilityList != null && availabilityList.contains("Availability")) {
            availabilityStringForPrefix = " ROUND(((1-(((ELEMENTDOWN+PARENTDOWN+DEPENDENTUNAVAILABLE)*1.0)/(ELEMENTDOWN+PARENTDOWN+DEPENDENTUNAVAILABLE+UPTIME+.0001)))*100), 0) as val, ";
            availabilityStringForQuery = " ROUND(avg(val),0) as Availability, ";

            availabilityList.remove("Availability");
        }

        // Each remaining monitor name is used directly as a column in the branch and is summed
        // outside under the same name, so the names must be valid column identifiers.
        for (Object monitorName : availabilityList) {
            monitorsToAppendInPrefix.append(monitorName.toString());
            monitorsToAppendInPrefix.append(" , ");

            monitorsToAppendInQuery.append("SUM (");
            monitorsToAppendInQuery.append(monitorName.toString());
            monitorsToAppendInQuery.append(") AS ");
            monitorsToAppendInQuery.append(monitorName.toString());
            monitorsToAppendInQuery.append(" , ");
        }

        monitorsToAppendInPrefix.append(availabilityStringForPrefix);
        monitorsToAppendInQuery.append(availabilityStringForQuery);

        sb.append(" select monitorname, devicename, moname, ");
        sb.append(monitorsToAppendInQuery);
        sb.append(" parentmoname from ( ");

        // Type "2" picks InetService managed objects with their parent device. Type "1" picks URL
        // objects, left-joined to the parent device, so a URL without a matching parent still
        // appears. Both prefixes end in "inner join" so that the table name follows.
        if (type.equals("2")) {
            prefix = "select monitorname, devicename,eId, COLLECTIONTIME , " + monitorsToAppendInPrefix + " moname,parentmoname from ( select temp1.moname as moname, eId, monitorname, managedobject.displayname as devicename, parentmoname from ( select managedobject.type as monitorname, managedobject.name as moname, managedobject.parentkey as parentmoname, managedobject.moid as eId from ManagedObject where classname='InetService' ) as temp1 inner join managedobject on managedobject.name = temp1.parentmoname ) as temp2 inner join ";
        } else if (type.equals("1")) {
            prefix = "select temp2.devicename,temp2.eId,COLLECTIONTIME, temp2.urlmonitor as monitorname, " + monitorsToAppendInPrefix + " temp2.moname,parentmoname from ( select managedobject.displayname as devicename , temp1.moid as eId, temp1.moname as moname, temp1.displayname as urlmonitor,parentmoname from ( select moid,type,parentkey as parentmoname,displayname,managedobject.name as moName from urlobject inner join managedobject on managedobject.name = urlobject.name ) as temp1 left join managedobject on managedobject.name=temp1.parentmoname ) as temp2 inner join ";
        } else {
            return null;
        }

        List tablesList = tObj.tablesList;
        Iterator it = tablesList.iterator();
        String dbType = PureServerUtils.getDatabaseName();

        // The block is built once and reused in every branch, and it is added to the join
        // condition only when it is non-empty. The range excludes the start and includes the end.
        StringBuffer timeWindowBlock = ReportUtil.getAvlTimeWindowBlock(rparams, "COLLECTIONTIME", dbType);
        boolean isFirst = true;
        while (it.hasNext()) {

            if (!isFirst) {
                sb.append(" UNION ALL ");
            }

            sb.append(prefix);
            sb.append(it.next());

            sb.append(" ON ELEMENTID=temp2.eId AND COLLECTIONTIME > '");
            sb.append(new OpManagerTimeStamp(rparams.time.startTime));
            sb.append("' AND COLLECTIONTIME <= '");
            sb.append(new OpManagerTimeStamp(rparams.time.endTime));
            sb.append("'");

            if (timeWindowBlock.length() > 0) {
                sb.append(" AND ").append(timeWindowBlock);
            }

            sb.append(" WHERE moname IN (");

            // Writes one placeholder per entry, so an empty list gives "IN ()".
            for (int i = 0; i < list.size(); i++) {
                if (i < list.size() - 1) {
                    sb.append("?,");
                } else {
                    sb.append("?");
                }
            }
            sb.append(")");
            isFirst = false;
        }
        sb.append(") as temp3 group by monitorname, devicename, moname,parentmoname order by monitorname ");

        return sb.toString();
    }

    /**
     * Converts a count of seconds to words, using units up to the largest one reached. For
     * example, 45 gives "45 seconds", 3725 gives "1 hours 2 minutes 5 seconds", and 90061 gives "1
     * days 1 hours 1 minutes 1 seconds". Null gives null, and units are never made singular.
     */
    public static String convertSecondsToReadableFormat(Long valueInSeconds) {
        if (valueInSeconds != null) {
            if (valueInSeconds < 60) {
                return valueInSeconds + " seconds";
            } else if (valueInSeconds < (60 * 60)) {
                return ((valueInSeconds / 60) + " minutes " + (valueInSeconds % 60) + " seconds");
            } else if (valueInSeconds < (24 * 60 * 60)) {
                long hour = valueInSeconds / (60 * 60);
                long totalSec = valueInSeconds % (60 * 60);
                long minutes = totalSec / 60;
                long seconds = (totalSec % 60);
                return (hour + " hours " + minutes + " minutes " + seconds + " seconds");
            } else {
                long days = valueInSeconds / (24 * 60 * 60);
                long totalSec = valueInSeconds % (24 * 60 * 60);
                long hour = totalSec / (60 * 60);
                long secRemain = totalSec % (60 * 60);
                long minutes = secRemain / 60;
                long seconds = secRemain % 60;
                return (days + " days " + hour + " hours " + minutes + " minutes " + seconds + " seconds");
            }
        } else {
            return null;
        }
    }

    /**
     * Runs the URL or service response-time query for the given names and merges each row into
     * toRet as monitor MO name → parent MO name, holding deviceDisplayName and responseTime.
     * Returns without touching toRet when no dynamic tables cover the range.
     */
    public void getResponseTimeReportData(List list, Map<String, Map<String, String>> toRet, ReportParams rparams, String type) {
        List tableList = DynamicTableHandler.getInstance().getTables(rparams.time.startTime, rparams.time.endTime, rparams.time.timeWindow, true);
        if (tableList.isEmpty()) {
            return;
        }
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            String query = getQueryForPacketLossAndResponseTime(list, rparams, tableList, type);
            ps = ConnectionPool.getInstance().getPreparedStatement(query);
            // Binding follows the query text: one round of names for each union branch, table by
            // table.
            int index = 0;
            Iterator it = tableList.iterator();
            while (it.hasNext()) {
                for (Object devname : list) {
                    index++;
                    ps.setString(index, devname.toString());
                }
                it.next();
            }

            rs = APIDBUtil.getInstance().getResultSet(ps);
            Map dataMap;
            String monitorMoName;
            Object responseTime;
            String deviceDisplayName;
            String parentMoName;
            while (rs.next()) {
                monitorMoName = rs.getString("monitorMoName");
                responseTime = rs.getObject("val");
                deviceDisplayName = rs.getString("deviceDisplayName");
                parentMoName = rs.getString("parentMoName");
                dataMap = new HashMap();
                dataMap.put("deviceDisplayName", deviceDisplayName);
                dataMap.put("responseTime", responseTime);
                setIntoDataMap(toRet, monitorMoName, parentMoName, dataMap);
            }

        } catch (Exception ex) {
            OpManagerLogger.printErr(1, "Exception occured while executing advanced reports packet loss query , Message : " + ex.getMessage(), ex);
        } finally {
            OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
        }
    }

    /**
     * Builds the averaged response time per monitor as a UNION ALL over the tables. Each branch
     * groups per monitor, and the outer level averages the branch averages and joins the parent
     * device. The first table is read before the loop, so tableList must be non-empty; types other
     * than "1" and "2" give null.
     */
    private String getQueryForPacketLossAndResponseTime(List list, ReportParams rparams, List tableList, String type) {
        StringBuffer sb = new StringBuffer();
        String tableName = null;

        Iterator it = tableList.iterator();
        tableName = (String) it.next();
        String timeBlock = ReportUtil.getTimeBlock(rparams);
        sb.append(" select monitorDisplayName,monitorMoName,ROUND(avg(val),2) as val,ManagedObject.displayname as deviceDisplayName, ManagedObject.Name as parentMoName from ( ");

        String prefix = "";
        String suffix = "";
        boolean isFirst = true;

        // This placeholder text goes into every branch's suffix, so its values repeat once per
        // table.
        String deviceNames = "";
        for (int i = 0; i < list.size(); i++) {
            if (i < list.size() - 1) {
                deviceNames += "?,";
            } else {
                deviceNames += "?";
            }
        }

        if (type.equals("1")) {//url
            prefix = " select managedobject.displayname as monitorDisplayName, managedobject.name as monitorMoName, ROUND(avg(VAL),2) as val, ManagedObject.parentkey as deviceMoName from ";
            suffix = " as statsd inner join polleddata on polleddata.id = statsd.pollid and polleddata.policyname = 'OpManagerUrlStatusPoll' inner join ManagedObject  on ManagedObject.name = polleddata.parentobj and managedobject.name in ( " + deviceNames + " ) and " + timeBlock + " group by  managedobject.displayname,managedobject.name,ManagedObject.parentkey  ";
        } else if (type.equals("2")) {//service 
            prefix = " select managedobject.type as monitorDisplayName, managedobject.name as monitorMoName, ROUND(avg(VAL),2) as val, ManagedObject.parentkey as deviceMoName from ";
            suffix = " as statsd inner join polleddata on polleddata.id = statsd.pollid and polleddata.name='stat' and instance not in ('Device','Packet_Loss') inner join managedobject on managedobject.type = statsd.instance and managedobject.name in ( " + deviceNames + " ) and " + timeBlock + " group by managedobject.type,managedobject.name,managedobject.parentkey ";
        } else {
            return null;
        }

        // The loop runs once for the already-read first table, then once per remaining table, and
        // each branch is followed by the same suffix.
        while (isFirst || it.hasNext()) {
            if (!isFirst) {
                sb.append(" UNION ALL ");
                sb.append(prefix);
                sb.append(it.next().toString());
            } else {
                sb.append(prefix);
                sb.append(tableName);
                isFirst = false;
            }

            sb.append(suffix);
        }

        sb.append(") as perfData left join ManagedObject on perfData.deviceMoName = ManagedObject.name  group by monitorMoName,monitorDisplayName,ManagedObject.displayname,ManagedObject.name");
        OpManagerLogger.printLog(4, "Advanced Reports Query for ResponeTime: " + sb.toString());
        return sb.toString();
    }

    /**
     * Builds the response-time query for report building without running it. For on-demand
     * requests it reads only PR_RESPONSETIMEDETAILS filtered by REQUESTID and pushes the request
     * ID onto the builder's bound values. Otherwise it unions the dynamic tables for the range
     * under a time block. It adds a header that refers to the alias respTimeQuery. Returns null
     * when there are no tables or on any exception.
     */
    public String getResponseTimeQueryForURLandService(ReportParams rparams, String type, List<String> headerList, AdvancedReportBuilder builder) {
        try {

            List tableList = new ArrayList();

            if (builder.isOnDemandRequest) {
                tableList.add("PR_RESPONSETIMEDETAILS");
            } else {
                tableList = DynamicTableHandler.getInstance().getTables(rparams.time.startTime, rparams.time.endTime, rparams.time.timeWindow, true);
            }

            if (tableList.isEmpty()) {
                return null;
            }

            // Time-window rules are turned off when the first table name contains DAILY. This is
            // set before getTimeBlock reads rparams below.
            rparams.addTimeWindowOrBHRule = !tableList.get(0).toString().contains("DAILY");

            StringBuffer sb = new StringBuffer();
            String tableName = null;

            Iterator it = tableList.iterator();
            tableName = (String) it.next();
            String timeBlock = "";

            sb.append(" select perfData.moid as monitorMOID,monitorDisplayName,monitorMoName,ROUND(avg(val),2) as val,ManagedObject.displayname as deviceDisplayName, ManagedObject.Name as parentMoName,ManagedObject.moid from ( ");

            String prefix = "";
            StringBuffer suffix = new StringBuffer("");
            boolean isFirst = true;

            if (type.equals("1")) {//url
                prefix = " select managedobject.moid,managedobject.displayname as monitorDisplayName, managedobject.name as monitorMoName, ROUND(avg(VAL),2) as val, ManagedObject.parentkey as deviceMoName from ";
                suffix.append(" as statsd inner join polleddata on polleddata.id = statsd.pollid and polleddata.policyname = 'OpManagerUrlStatusPoll' inner join ManagedObject  on ManagedObject.name = polleddata.parentobj ");

                // Either the time block joins the ON condition, or, for on-demand requests, a
                // WHERE on REQUESTID is added. With the single on-demand table there is exactly
                // one placeholder and one bound value.
                if (!builder.isOnDemandRequest) {
                    timeBlock = ReportUtil.getTimeBlock(rparams);
                    suffix.append(" and ");
                    suffix.append(timeBlock);
                } else {
                    suffix.append(" WHERE statsd.REQUESTID = ? ");
                    builder.stmtTypes.add("NUMERIC");
                    builder.stmtValues.add(Long.valueOf(builder.onDemandRequestId));
                }

                suffix.append(" group by  managedobject.displayname,managedobject.name,ManagedObject.parentkey,managedobject.moid ");
                headerList.add("respTimeQuery.val as response_time");
            } else if (type.equals("2")) {//service 
                prefix = " select managedobject.moid,managedobject.type as monitorDisplayName, managedobject.name as monitorMoName, ROUND(avg(VAL),2) as val, ManagedObject.parentkey as deviceMoName from ";
                suffix.append(" as statsd inner join polleddata on polleddata.id = statsd.pollid and polleddata.name='stat' and instance not in ('Device','Packet_Loss') inner join managedobject on managedobject.type = statsd.instance ");

                if (!builder.isOnDemandRequest) {
                    timeBlock = ReportUtil.getTimeBlock(rparams);
                    suffix.append(" and ");
                    suffix.append(timeBlock);
                } else {
                    suffix.append(" WHERE statsd.REQUESTID = ? ");
                    builder.stmtTypes.add("NUMERIC");
                    builder.stmtValues.add(Long.valueOf(builder.onDemandRequestId));
                }

                suffix.append(" group by managedobject.type,managedobject.name,managedobject.parentkey,managedobject.moid ");
                headerList.add("respTimeQuery.val as response_time");
            }

            // Uses the same union loop as getQueryForPacketLossAndResponseTime: the first table
            // was read before the loop, then one branch per remaining table, each followed by the
            // shared suffix.
            while (isFirst || it.hasNext()) {
                if (!isFirst) {
                    sb.append(" UNION ALL ");
                    sb.append(prefix);
                    sb.append(it.next().toString());
                } else {
                    sb.append(prefix);
                    sb.append(tableName);
                    isFirst = false;
                }

                sb.append(suffix);
            }

            sb.append(") as perfData left join ManagedObject on perfData.deviceMoName = ManagedObject.name  group by monitorMoName,monitorDisplayName,ManagedObject.displayname,ManagedObject.name,perfData.moid,ManagedObject.moid");
            OpManagerLogger.printLog(4, "Advanced Reports Query for ResponeTime: " + sb.toString());
            return sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
