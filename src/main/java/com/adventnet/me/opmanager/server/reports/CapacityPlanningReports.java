/*
 * Builds capacity-planning report rows, which show for each device or interface how often each
 * rule threshold was crossed and a Yes/No verdict, and manages the rules behind them.
 * generateServerReport reads the report's stored parameters to set cpReportType, repNameCheck,
 * resHeader and resMessage. It then calls getReportData, which depends on those fields and on the
 * headers map, so it needs generateServerReport to run first on the same instance. getReportData
 * loads the rule through getRuleData and builds SQL with getDeviceQuery or getInterfaceQuery,
 * whose getFilterBlock adds placeholders and bind values in matching order. It runs the query on
 * reportQueue through getResultSet, turns counts into percentages and evaluates the rule
 * expression. The remaining public methods read, list, add and delete rules.
 */
package com.adventnet.me.opmanager.server.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.itom.framework.concurrent.ITOMThreadPoolExecutor;
import com.adventnet.me.opmanager.server.intfmonitoring.IntfDataTableHandler;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.util.GroupUserUtil;
import com.adventnet.me.opmanager.server.util.LogicalGroupUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerTimeStamp;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.TopoDBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

public class CapacityPlanningReports implements ReportDataSource
{
    /**
     * Bounded executor that every report query passes through in getResultSet. It is built with 4
     * threads and a queue of 4 slots, so only a few report queries run or wait at once. A
     * RejectedExecutionException from submit is turned into a "try after some time" message for
     * the user.
     */
    protected ThreadPoolExecutor reportQueue;
    /**
     * Column title to width string, such as "15%". It is a LinkedHashMap, so insertion order is
     * the column order, and a later put on an existing title changes only that column's width.
     */
    public Map headers;
    /**
     * Resource key of the cell text; getReportData formats it with {0} as the violation percentage
     * and {1} as the duration text.
     */
    public String resMessage;
    /**
     * Resource key of the header above the Yes/No result column, chosen by getHeaderAndMessage.
     */
    public String resHeader;
    /**
     * The first key from the report's stored parameters that appears in DEFAULT_COPYREPORT_KEYS.
     * Checking it against DEVICE_KEYS or INTERFACE_KEYS decides device or interface handling
     * throughout.
     */
    public String cpReportType;
    /**
     * Report name, or for a copied report the value stored under its copy key. Its "idle",
     * "underutilized" or "overutilized" substring picks the header, the message and the Yes/No
     * handling of rows with unpolled monitors.
     */
    public String repNameCheck;

    /**
     * Creates the query pool that getResultSet needs, so this constructor is the one to use for
     * generating reports.
     */
    public CapacityPlanningReports() {
        this.reportQueue = new ITOMThreadPoolExecutor("CP_REPORTS", 4, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(4));
    }

    /**
     * Leaves reportQueue null, and getResultSet submits to that pool, so an instance built this
     * way can serve the rule methods but not report generation.
     */
    public CapacityPlanningReports(final boolean isUpdateRule) {
    }
    
    @Override
    public ReportResponse generateReport(final ReportParams rparams) {
        // Every report request goes to the server-side generator.
        return this.generateServerReport(rparams);
    }
    
    /**
     * Fills the response step by step: headers, display hints in additionalRespData, default group
     * handling, time-range check, then data rows. Early returns leave reportData unset or empty,
     * with the reason either logged or placed in additionalRespData under "emptyGroup" or
     * "errorMessage".
     */
    public ReportResponse generateServerReport(final ReportParams rparams) {
        final ReportResponse retResp = new ReportResponse();

        final String reportName = rparams.name;
        this.headers = new LinkedHashMap();

        try {
            // Loads every stored additional parameter of this report ID; ReportUtil turns the rows
            // into a key-to-value map used for the result filter and the report kind.
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(new Table("AddnlReportParams", "AddnlReportParams"));
            final Column col = Column.getColumn("AddnlReportParams", "*");
            query.addSelectColumn(col);

            final Column id = Column.getColumn("AddnlReportParams", "ID");
            final Criteria crit = new Criteria(id, rparams.reportID, 0);
            query.setCriteria(crit);

            final DataObject repDo = DataAccess.get(query);
            final Map cpRes = ReportUtil.getReportAddnlParams(repDo);

            // A result filter already given in the request wins, the stored "cpResult" comes next,
            // and "all" is the fallback. With "all", getReportData keeps both Yes and No rows.
            if (rparams.cpResult == null) {
                if (cpRes.get("cpResult") != null) {
                    rparams.cpResult = cpRes.get("cpResult").toString();
                }
                else {
                    rparams.cpResult = "all";
                }
            }

            // Only the first copy key met in the map's iteration order sets cpReportType.
            for (final Object keyColumn : cpRes.keySet()) {
                if (keyColumn != null && CapacityPlanningConstants.DEFAULT_COPYREPORT_KEYS.contains(keyColumn.toString())) {
                    this.cpReportType = keyColumn.toString();
                    break;
                }
            }
        }
        catch (Exception e) {
            // A failure is only logged; cpReportType keeps the value it had before, and the
            // headers below are built from it.
            OpManagerLogger.printErr(1, "Error while executing CapacityPlanningReports generateServerReport :: ", e);
        }

        // The result column gets 14% for device reports and 20% for interface reports, where the
        // device and interface name columns take 40% and 45%.
        String typeWidth = "14%";
        if (CapacityPlanningConstants.DEVICE_KEYS.contains(this.cpReportType)) {
            this.headers.put(NmsUtil.GetString("webclient.reports.tags.DeviceName"), "15%");
        }
        else if (CapacityPlanningConstants.INTERFACE_KEYS.contains(this.cpReportType)) {
            typeWidth = "20%";
            this.headers.put(NmsUtil.GetString("webclient.reports.tags.DeviceName"), "40%");
            this.headers.put(NmsUtil.GetString("webclient.topo.interfaceName"), "45%");
        }

        // Built-in report names supply their own header and message. Any other name is treated as
        // a copy, whose kind is read from the request's additional parameters below.
        boolean isDefaultReport = false;
        for (String repName : CapacityPlanningConstants.DEFAULT_CPREPORT_NAMES) {
            if (!reportName.equals(repName)) {
                continue;
            }
            isDefaultReport = true;
            this.repNameCheck = repName;
            this.getHeaderAndMessage(this.repNameCheck);
            this.headers.put(NmsUtil.GetString(this.resHeader), typeWidth);
            break;
        }

        if (!isDefaultReport) {
            String repName = null;
            // The first copy key present in addnlParams gives the name. If none is present,
            // repNameCheck keeps its earlier value before getHeaderAndMessage reads it.
            for (String name : CapacityPlanningConstants.DEFAULT_COPYREPORT_KEYS) {
                if (rparams.addnlParams.containsKey(name)) {
                    repName = rparams.addnlParams.get(name).toString();
                    this.repNameCheck = repName;
                    break;
                }
            }
            this.getHeaderAndMessage(this.repNameCheck);
            this.headers.put(NmsUtil.GetString(this.resHeader), typeWidth);
        }

        retResp.pageDef = "cpReports";
        
        // Display hints for the page. SKIPCOLUMNS lists row positions holding internal object
        // names: position 1 on device rows, and positions 1 and 3 on interface rows, as laid out
        // at the end of getReportData.
        final Map reportType = new HashMap();
        if (CapacityPlanningConstants.DEVICE_KEYS.contains(this.cpReportType)) {
            reportType.put("type", "Device");
            final ArrayList skipCol = new ArrayList();
            skipCol.add(new Integer(1));

            reportType.put("SKIPCOLUMNS", skipCol);
        }
        else if (CapacityPlanningConstants.INTERFACE_KEYS.contains(this.cpReportType)) {
            reportType.put("type", "Interface");
            final ArrayList skipCol = new ArrayList();
            skipCol.add(new Integer(1));
            skipCol.add(new Integer(3));

            reportType.put("SKIPCOLUMNS", skipCol);
        }

        // The raw header key is passed to the page along with the report name, rule ID and result
        // filter, so the page can show the same selection again.
        reportType.put("cpReportType", this.repNameCheck);
        reportType.put("cpResultHeader", this.resHeader);
        if (rparams.isThresholdState) {
            reportType.put("isThresholdState", "true");
        }
        reportType.put("selectedCPRuleID", String.valueOf(rparams.cpRuleId));
        reportType.put("cpResult", rparams.cpResult);

        // This same map object receives the later "emptyGroup" and "errorMessage" entries,
        // including those that getResultSet adds.
        retResp.additionalRespData = reportType;
        retResp.headers = this.headers;
        
        if (CapacityPlanningConstants.INTERFACE_KEYS.contains(this.cpReportType)) {
            // Without a chosen group, an interface report falls back to the first group in the map
            // returned for type "interface". If that lookup fails or finds no groups, the response
            // goes back without querying.
            if (rparams.logicalGroupId == 0L) {
                Map logicalGroupsList = null;
                try {
                    logicalGroupsList = LogicalGroupUtil.getInstance().getTypeBasedGroupsList("interface");
                }
                catch (Exception e2) {
                    OpManagerLogger.printErr(1, "CapacityPlanningReports: Exception in fetching Interface groups list :: ", e2);
                    return retResp;
                }

                if (logicalGroupsList == null || logicalGroupsList.isEmpty()) {
                    retResp.reportData = new ArrayList();
                    retResp.additionalRespData.put("emptyGroup", NmsUtil.GetString("webclient.reports.intftrendreport.noInterfaceGroup"));
                    OpManagerLogger.printLog(1, "CapacityPlanningReports: Interface groups list is empty.");
                    return retResp;
                }

                // "First" follows the iteration order of the returned map; the group name is
                // converted to an ID, and selectedGroupIds becomes that single ID for
                // getFilterBlock.
                final String groupName = (String) logicalGroupsList.keySet().toArray(new String[0])[0];
                OpManagerLogger.printLog(1, "CapacityPlanningReports : Default group selected : " + groupName);
                rparams.logicalGroupId = LogicalGroupUtil.getInstance().getGroupId(groupName);
                rparams.groupSubCategory = "interface";
                rparams.selectedGroupIds = String.valueOf(rparams.logicalGroupId);
            }
            else if (rparams.groupSubCategory.equalsIgnoreCase("device")) {
                OpManagerLogger.printLog(1, "CapacityPlanningReports : Invalid Interface Group");
                return retResp;
            }
        }

        // Interface reports need at least a category, a group or a business view. Without one,
        // getInterfaceQuery would get an empty filter block and refuse to build SQL anyway.
        if (CapacityPlanningConstants.INTERFACE_KEYS.contains(this.cpReportType) && rparams.category == null && rparams.logicalGroupId == 0L && rparams.bview == null) {
            OpManagerLogger.printLog(1, "CapacityPlanningReports: No filter present for interface capacity planning report. Hence report not generated.");
            return retResp;
        }

        try {
            // Only custom ranges are length-checked; the limit message is formatted with the
            // report name, "1" and the year label.
            if ("custom".equals(rparams.parameterMap.get("time").toString())) {
                final boolean isTimeLimitExceeded = this.checkTimeRange(rparams);
                if (isTimeLimitExceeded) {
                    retResp.reportData = new ArrayList();
                    Object[] paramData = new Object[] { NmsUtil.GetString("webclient.reports.cpreports"), "1", NmsUtil.GetString("webclient.discovery.reports.year") };
                    retResp.additionalRespData.put("errorMessage", MessageFormat.format(NmsUtil.GetString("webclient.reports.cpr.maxperiod"), paramData));

                    return retResp;
                }
            }
            // Guards against an error message already recorded in the shared response map before
            // the query runs.
            if (retResp.additionalRespData != null && retResp.additionalRespData.containsKey("errorMessage")) {
                retResp.reportData = new ArrayList();
                return retResp;
            }

            final List repData = this.getReportData(rparams, retResp);
            retResp.reportData = repData;
            if (repData != null && repData.size() > 0) {
                // More than 5 headers means an interface report with at least three monitor
                // columns, because there are 3 fixed columns. The two name columns then shrink to
                // 15% so the monitor columns fit.
                if (CapacityPlanningConstants.INTERFACE_KEYS.contains(this.cpReportType) && this.headers.size() > 5) {
                    this.headers.put(NmsUtil.GetString("webclient.reports.tags.DeviceName"), "15%");
                    this.headers.put(NmsUtil.GetString("webclient.topo.interfaceName"), "15%");
                }

                retResp.headers = this.headers;
            }
        }
        catch (Exception e3) {
            OpManagerLogger.printErr(1, "Error while executing CapacityPlanningReports generateServerReport :: ", e3);
        }
        
        return retResp;
    }

    /**
     * Tests the substrings in the order idle, underutilized, overutilized, and the first match
     * wins. A name with none of them leaves resMessage and resHeader as they were.
     */
    public void getHeaderAndMessage(final String defaultRepName) {
        if (defaultRepName.contains("idle")) {
            this.resMessage = "webclient.reports.cpr.idle.message";
            this.resHeader = "webclient.reports.cpr.idle.header";
        }
        else if (defaultRepName.contains("underutilized")) {
            this.resMessage = "webclient.reports.cpr.underutilized.message";
            this.resHeader = "webclient.reports.cpr.underutilized.header";
        }
        else if (defaultRepName.contains("overutilized")) {
            this.resMessage = "webclient.reports.cpr.overutilized.message";
            this.resHeader = "webclient.reports.cpr.overutilized.header";
        }
    }
    
    /**
     * Returns one list per device or interface. Rows come out in the iteration order of a HashMap,
     * and are filtered by rParams.cpResult unless it is "all". It also appends one header per
     * monitor to headers. Query failures are logged or put into retResp as "errorMessage", and an
     * empty or partial list is returned.
     */
    private List getReportData(final ReportParams rParams, final ReportResponse retResp) throws Exception {
        final Map<String, List> deviceOrInterfaceData = new HashMap<String, List>();
        final Map<String, Map> durationData = new HashMap<String, Map>();
        Long startTime = rParams.time.startTime;
        Long endTime = rParams.time.endTime;

        boolean isDevice = CapacityPlanningConstants.DEVICE_KEYS.contains(cpReportType);
        boolean isInterface = CapacityPlanningConstants.INTERFACE_KEYS.contains(cpReportType);
        List<String> tables = null;
        // Device data comes from the stats table for the range plus its archive tables. Interface
        // data comes from the tables that IntfDataTableHandler picks for the range.
        if (isDevice) {
            tables = getTableNames(startTime, endTime);
        }
        else if (isInterface) {
            final Map tableMap = IntfDataTableHandler.getInstance().selectLastingTableForReports(startTime, endTime, false, true);
            if (tableMap != null && !tableMap.isEmpty()) {
                tables = IntfDataTableHandler.getInstance().getTableList(tableMap, false);
            }
        }

        if (tables == null || tables.isEmpty()) {
            OpManagerLogger.printLog(0, "No tables found to calculate CapacityPlanningReports Data, StartTime: " + rParams.time.startTime + " EndTime: " + rParams.time.endTime);
            return new ArrayList();
        }

        // Only the first table's name is used later, and only by getDuration, to tell daily tables
        // from hourly ones.
        final String tableName = tables.get(0);

        List repData = new ArrayList();
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        PreparedStatement ps = null;

        ArrayList psStmtValues = new ArrayList();
        ArrayList<Integer> psStmtValTypes = new ArrayList<Integer>();

        String reportName = repNameCheck;
        StringBuilder capacityPlanningExpression = null;
        // Set to 1 after the first row, so the monitor headers are added once, not once per
        // device.
        int flag = 0;

        String query = "";

        CapacityPlanningRuleData moduleData = getRuleData(rParams);
        final List<String> monitorsList = moduleData.perfGroupOrmonitorList;

        // Every row keeps exactly policyCount result slots, one per dynamic monitor, in the same
        // order as moduleData.metrics.
        int policyCount = moduleData.getTotalDynamicMonitors();
        if (isDevice) {
            query = getDeviceQuery(moduleData, rParams, psStmtValues, psStmtValTypes, tables);
        }
        else if (isInterface) {
            query = getInterfaceQuery(moduleData, rParams, psStmtValues, psStmtValTypes, tables);
        }

        OpManagerLogger.printLog(4, "CapacityPlanningReports Query:: " + query);
        if (query == null || query.isEmpty()) {
            OpManagerLogger.printLog(0, "CapacityPlanningReports:: Query is null");
            return new ArrayList();
        }

        // The SQL repeats the per-table block once per table, and each block holds the same
        // placeholders. The bind values are therefore copied once per table; with 3 tables and 5
        // values, 15 values are bound.
        ArrayList unionPsStmtValues = new ArrayList();
        ArrayList<Integer> unionPsStmtValTypes = new ArrayList<Integer>();
        for (int i = 0; i < tables.size(); i++) {
            unionPsStmtValues.addAll(psStmtValues);
            unionPsStmtValTypes.addAll(psStmtValTypes);
        }

        try {
            // On PostgreSQL, a second statement on the same connection sets statement_timeout, so
            // the server cancels slow queries and getResultSet waits without its own limit. 1003
            // and 1007 are the JDBC constants for a forward-only, read-only result set.
            if (PureServerUtils.getDatabaseName().equalsIgnoreCase("POSTGRESQL")) {
                conn = ConnectionPool.getInstance().getReportConnection(true);
                ps = conn.prepareStatement(query.toString(), 1003, 1007);
                stmt = conn.createStatement();
                stmt.execute("SET statement_timeout TO " + CapacityPlanningConstants.QUERY_TIMEOUT);
            }
            else {
                ps = ConnectionPool.getInstance().getReportConnection(true).prepareStatement(query.toString(), 1003, 1007);
            }

            int index = 1;
            // Device queries open with a WITH clause whose placeholders list the perf group names,
            // so those names are bound first, once, ahead of the repeated per-table values.
            if (isDevice) {
                for (int i = 0; i < monitorsList.size(); i++) {
                    ps.setString(index++, monitorsList.get(i));
                }
            }
            for (int i = 0; i < unionPsStmtValues.size(); i++) {
                // The type list chooses the setter. INT and LONG values are parsed from their
                // string form, so a threshold that is not a whole number throws here and is logged
                // by the catch below.
                if (unionPsStmtValTypes.get(i) == TopoDBUtil.INT) {
                    ps.setInt(index++, Integer.parseInt(unionPsStmtValues.get(i).toString()));
                }
                else if (unionPsStmtValTypes.get(i) == TopoDBUtil.STRING) {
                    ps.setString(index++, unionPsStmtValues.get(i).toString());
                }
                else {
                    ps.setLong(index++, Long.parseLong(unionPsStmtValues.get(i).toString()));
                }
            }

            // getResultSet reports failures through retResp rather than by throwing, so the error
            // key must be checked before rs is used.
            rs = this.getResultSet(ps, retResp);
            if (retResp.additionalRespData != null && retResp.additionalRespData.containsKey("errorMessage")) {
                return new ArrayList();
            }

            String timeThreshold = moduleData.timeThreshold;
            String timeCondition = CapacityPlanningConstants.CONDITIONSMAP.get(moduleData.timeCondition);
            List<String> criteriaList = moduleData.getCriteria();

            if (isDevice) {
                // Device rows arrive as one row per device and perf group. The percentage uses
                // integer division: 7 violations out of 24 polls gives 700 / 24 = 29. When
                // polledCount is 0 the slot stays -1, which marks a monitor with no data.
                while (rs.next()) {
                    String deviceMOName = rs.getString("MONAME");
                    int violatedCount = rs.getInt("violatedCount");
                    String duration = this.getDuration(violatedCount, tableName);
                    int polledCount = rs.getInt("polledCount");
                    int result = -1;
                    if (polledCount > 0) {
                        result = violatedCount * 100 / polledCount;
                    }
                    // The index in monitorsList also indexes moduleData.metrics, because
                    // getRuleData appends to both lists together.
                    int monitor_idx = monitorsList.indexOf(rs.getString("MONITORNAME"));
                    if (deviceOrInterfaceData.containsKey(deviceMOName)) {
                        List monitorData = deviceOrInterfaceData.get(deviceMOName);
                        monitorData.set(monitor_idx, result);
                        deviceOrInterfaceData.put(deviceMOName, monitorData);

                        Map<Integer, String> durationMap = durationData.get(deviceMOName);
                        durationMap.put(monitor_idx, duration);
                        durationData.put(deviceMOName, durationMap);
                    }
                    else {
                        // A new device starts with policyCount slots of -1, then the device
                        // display name is appended after them; the name therefore always sits in
                        // the last position.
                        List monitorData = new ArrayList<Integer>(Collections.nCopies(policyCount, -1));
                        monitorData.add(rs.getString("DEVICENAME"));
                        monitorData.set(monitor_idx, result);
                        deviceOrInterfaceData.put(deviceMOName, monitorData);

                        Map<Integer, String> durationMap = new TreeMap<Integer, String>();
                        durationMap.put(monitor_idx, duration);
                        durationData.put(deviceMOName, durationMap);
                    }
                }
            }
            else if (isInterface) {
                // Interface rows arrive one per interface with a single violatedCount and
                // polledCount, because the CASE counts a sample when any dynamic threshold is
                // crossed. Each monitor slot therefore receives the same percentage and duration.
                while (rs.next()) {
                    String interfaceName = rs.getString("INTFMONAME");
                    List monitorData = new ArrayList<Integer>(Collections.nCopies(policyCount, -1));
                    Map<Integer, String> durationMap = new TreeMap<Integer, String>();
                    // After the policyCount slots come the device object name and then the
                    // interface display name, which the row layout step reads from the end.
                    monitorData.add(rs.getString("DEVICEMONAME"));
                    monitorData.add(rs.getString("INTFNAME"));
                    for (int i = 0; i < monitorsList.size(); i++) {
                        int violatedCount = rs.getInt("violatedCount");
                        String duration = this.getDuration(violatedCount, tableName);
                        int result = -1;
                        int polledCount = rs.getInt("polledCount");
                        if (polledCount > 0) {
                            result = violatedCount * 100 / polledCount;
                        }
                        monitorData.set(i, result);
                        durationMap.put(i, duration);
                    }
                    deviceOrInterfaceData.put(interfaceName, monitorData);
                    durationData.put(interfaceName, durationMap);
                }
            }
            // Each entry becomes one output row. The expression collects one term per monitor,
            // joined by the rule's criteria, and is evaluated once the whole row is built.
            for (Map.Entry<String, List> entry : deviceOrInterfaceData.entrySet()) {
                boolean isAllMonitorPolled = true;
                capacityPlanningExpression = new StringBuilder();
                List dataList = new ArrayList();
                repData.add(dataList);
                List monitorData = entry.getValue();
                String deviceOrInterfaceMOName = entry.getKey();
                Map<Integer, String> timeData = durationData.get(deviceOrInterfaceMOName);
                for (int i = 0; i < policyCount; i++) {
                    String monitorThreshold = moduleData.metrics.get(i).threshold;
                    String thresholdCondition = CapacityPlanningConstants.CONDITIONSMAP.get(moduleData.metrics.get(i).condition);
                    String timeDiff = timeData.get(i);
                    if (flag == 0) {
                        if (isDevice) {
                            // Monitor columns share 71% by integer division: with 3 monitors each
                            // header gets "23%". The header reads as the monitor name, the
                            // condition symbol and the threshold, plus the unit for interfaces.
                            headers.put(NmsUtil.GetString(monitorsList.get(i)) + " " + thresholdCondition + " " + monitorThreshold, ((71 / policyCount)) + "%");
                        }
                        else if (isInterface) {
                            headers.put(NmsUtil.GetString(ReportsFormulaHandler.INTERFACE_MONITOR_DISPLAYNAME.get(monitorsList.get(i))) + " " + thresholdCondition + " " + monitorThreshold + " " + moduleData.metrics.get(i).unit, ((71 / policyCount)) + "%");
                        }
                    }
                    // The operator that links this term to the next one comes from criteriaList
                    // through CRITERIAMAP. The last term gets none, so the expression never ends
                    // with an operator.
                    final String criteria = (i != policyCount - 1) ? (CapacityPlanningConstants.CRITERIAMAP.get(criteriaList.get(i)) + " ") : "";
                    // An unpolled monitor adds the term "1<0", which is always false. Its cell
                    // shows the error text, prefixed with "0_" only when threshold state colouring
                    // is requested.
                    if ((int)monitorData.get(i) == -1) {
                        capacityPlanningExpression.append("1<0 " + criteria);
                        String colorCode = rParams.isThresholdState ? "0_" : "";
                        dataList.add(colorCode + NmsUtil.GetString("webclient.reports.cpr.err"));
                        isAllMonitorPolled = false;
                    } else {
                        // The term compares the violation percentage with the rule's time
                        // threshold. For example, "30 > 20" becomes "30>20", which is true and
                        // colours the cell "1_". The duration is dropped when the percentage is 0.
                        String relExpr = monitorData.get(i) + " " + timeCondition + " " + timeThreshold;
                        String colorCode = evaluateRelationalExpression(relExpr.replaceAll("\\s", "")) ? "1_" : "0_";
                        colorCode = rParams.isThresholdState ? colorCode : "";
                        capacityPlanningExpression.append(relExpr).append(" ").append(criteria);

                        String resultData = monitorData.get(i).toString();
                        timeDiff = resultData.equals("0") ? "" : timeDiff;
                        Object[] paramData = new Object[] { resultData, timeDiff };
                        dataList.add(MessageFormat.format(colorCode + NmsUtil.GetString(resMessage), paramData));
                    }
                }
                flag = 1;

                String result;
                // When any monitor had no polls, under- and over-utilized reports answer No and
                // idle reports answer Yes without evaluating the expression. Otherwise the whole
                // expression decides, with whitespace removed first because the parser reads bare
                // integers.
                if (!isAllMonitorPolled && (reportName.contains("underutilized") || reportName.contains("overutilized")))  { // No
					String colorCode = rParams.isThresholdState ? "0_" : "";
					result = colorCode + NmsUtil.GetString("webclient.admin.notification.No");
				} else if (!isAllMonitorPolled && reportName.contains("idle")) {	// YES
					String colorCode = rParams.isThresholdState ? "1_" : "";
					result = colorCode + NmsUtil.GetString("webclient.admin.notification.Yes");
				} else if (rParams.isThresholdState) {
                    result = (this.evaluateExpression(capacityPlanningExpression.toString().replaceAll("\\s", "")) ? ("1_" + NmsUtil.GetString("webclient.admin.notification.Yes")) : ("0_" + NmsUtil.GetString("webclient.admin.notification.No")));
                } else {
                    result = (this.evaluateExpression(capacityPlanningExpression.toString().replaceAll("\\s", "")) ? NmsUtil.GetString("webclient.admin.notification.Yes") : NmsUtil.GetString("webclient.admin.notification.No"));
                }

                // Inserting at 0 in reverse gives device rows [device name, object name, result,
                // cells...]. Interface rows become [device display name, device object name,
                // interface name, interface object name, result, cells...]. That layout puts the
                // result at index 2 or 4.
                String deviceOrInterfaceName = monitorData.get(monitorData.size() - 1).toString();
                dataList.add(0, result);
                dataList.add(0, deviceOrInterfaceMOName);
                dataList.add(0, deviceOrInterfaceName);
                if (isInterface) {
                    String deviceMOName = monitorData.get(monitorData.size() - 2).toString();
                    dataList.add(0, deviceMOName);
                    // The device display name comes from the device cache, looked up by the device
                    // object name that the query returned.
                    dataList.add(0, DeviceCacheHandler.getInstance().getDevice(deviceMOName).getDisplayName());
                }
            }
        }
        catch (Exception e) {
            // Rows built before the failure stay in repData and are still returned, after the
            // filter below.
            OpManagerLogger.printErr(1, "Error while executing CapacityPlanningReports Query :: ", e);
        }
        finally {
            if (rs != null) {
                try {
                    rs.close();
                }
                catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            // The prepared statement and the timeout statement are closed here; the connection is
            // not closed in this method.
            try {
                if (ps != null) {
                    ps.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        
        String res;
        // TO get both result "Yes" or "No" 
        if (!rParams.cpResult.equals("all")) {
			if (rParams.cpResult.equals("yes")) {
				res = (rParams.isThresholdState ? "1_" : "") + NmsUtil.GetString("webclient.admin.notification.Yes");
			} else {
				res = (rParams.isThresholdState ? "0_" : "") + NmsUtil.GetString("webclient.admin.notification.No");
			}

		// The index is for the result column which is 2 for device data and 4 for interface data
			int cpResultFilterIndex = (isDevice)?2:4;
            List newRepData = new ArrayList();
            // Only the result position is compared, so each row is added at most once.
            for (int i = 0; i < repData.size(); i++) {
                List<Object> innerList = (List<Object>) repData.get(i);
				for (int j = 0; j < innerList.size(); j++) {
					// The match uses the "1_" or "0_" prefix only when isThresholdState is set,
					// as the result cells do.
					if (j == cpResultFilterIndex && innerList.get(j).equals(res)) {
						newRepData.add(innerList);
					}
				}
			}
            return newRepData;
		}
        return repData;
    }
    
    /**
     * Finds the stats table for the range and lets ReportUtil expand it into the matching archive
     * tables; the list is returned as built, even when it is empty.
     */
    public List<String> getTableNames(final Long startTime, final Long endTime){
    	String tableName = ReportUtil.getInstance().getStatsTable(startTime, endTime, false, false);
        final List<String> stats = new ArrayList<String>();

        stats.add(tableName);
        List<String> tables = ReportUtil.getInstance().getArchiveTableList(stats, startTime, endTime);
        if (tables.size() == 0) {
            return tables;
        }
        return tables;
    }
    
    /**
     * Builds SQL with three layers. GRPHID keeps, per device and perf group, the highest GRAPHID,
     * so one graph counts per group. Each table block averages VAL per poll ID and time and counts
     * the averages past the threshold of their perf group. The outer query sums those counts per
     * device and perf group.
     */
    public String getDeviceQuery(final CapacityPlanningRuleData moduleData, final ReportParams rParams, final ArrayList psStmtValues, final ArrayList<Integer> psStmtValTypes, final List<String> tables) {
        final int totalMonitors = moduleData.getTotalDynamicMonitors();
        final String timeBlock = ReportUtil.getTimeBlock(rParams);
        final StringBuilder sb = new StringBuilder();
        // The IN list has one placeholder per perf group name. getReportData binds these from
        // monitorsList before the values collected in psStmtValues.
        final StringBuilder maxMonitor = new StringBuilder("WITH GRPHID AS (SELECT MAX(PGM.GRAPHID) AS MGID, MO.NAME AS MONAME FROM   PERFGROUPTOMONITOR AS PGM INNER JOIN GRAPHDETAILS AS GD ON PGM.GRAPHID = GD.GRAPHID INNER JOIN PolledData AS pd ON pd.POLICYNAME = GD.GRAPHNAME INNER JOIN PERFGROUP AS PG ON PG.PERFGROUPID = PGM.PERFGROUPID AND PG.PERFGROUPNAME IN (" + TopoDBUtil.getInstance().getQuesCommasforPS(String.join(",", moduleData.perfGroupOrmonitorList)) + ") INNER JOIN ManagedObject AS MO ON MO.NAME = pd.AGENT GROUP BY MO.NAME, PGM.PERFGROUPID)");
        sb.append("SELECT MO.DISPLAYNAME DEVICENAME, MO.NAME MONAME, PERFGROUPNAME, SUM(CASE");
        for (int i = 0; i < totalMonitors; ++i) {
            final String monitorName = moduleData.metrics.get(i).perfGroupOrMonitorName;
            final String thresholdCondition = CapacityPlanningConstants.CONDITIONSMAP.get(moduleData.metrics.get(i).condition);
            final String monitorThreshold = moduleData.metrics.get(i).threshold;
            // Each monitor adds two placeholders, its perf group name and then its threshold. The
            // names are bound as STRING and the thresholds as INT, in that order, to match the
            // text.
            sb.append(" WHEN PERFGROUPNAME = ? AND STATSH.VAL ").append(thresholdCondition).append(" ? THEN 1");
            psStmtValues.add(monitorName);
            psStmtValues.add(monitorThreshold);
            psStmtValTypes.add(TopoDBUtil.STRING);
            psStmtValTypes.add(TopoDBUtil.INT);
        }
        sb.append(" ELSE 0 END) violatedCount, COUNT(STATSH.POLLID) polledCount FROM (SELECT POLLID, AVG(VAL) VAL, TTIME FROM $TABLE_NAME WHERE " + timeBlock + " GROUP BY POLLID, TTIME) STATSH INNER JOIN POLLEDDATA PD ON STATSH.POLLID = PD.ID INNER JOIN GRAPHDETAILS GD ON GD.GRAPHNAME = PD.POLICYNAME INNER JOIN PERFGROUPTOMONITOR PGM ON PGM.GRAPHID = GD.GRAPHID INNER JOIN PERFGROUP AS PG ON PG.PERFGROUPID = PGM.PERFGROUPID INNER JOIN MANAGEDOBJECT MO ON MO.NAME = PD.AGENT INNER JOIN GRPHID ON GRPHID.MONAME = MO.NAME AND GRPHID.MGID = GD.GRAPHID");
        // Filter joins and conditions follow the GRPHID join, and their bind values follow the
        // CASE values, keeping text order and value order the same.
        sb.append(this.getFilterBlock(rParams, psStmtValues, psStmtValTypes, "Device"));
        sb.append(" GROUP BY STATSH.POLLID, MO.DISPLAYNAME, PERFGROUPNAME, MO.NAME");

        final StringBuilder query = new StringBuilder();
        final OpManagerUtil opmUtil = OpManagerUtil.getInstance();
        // $TABLE_NAME is swapped for each table, and the blocks are joined with UNION. The closing
        // ") as computeBlock" pairs with the "FROM (" of the outer prefix.
        for (int j = 0; j < tables.size(); ++j) {
            String unionQuery = sb.toString();
            unionQuery = opmUtil.findAndReplaceAll(unionQuery, "\\$TABLE_NAME", tables.get(j));
            if (j != tables.size() - 1) {
                unionQuery = unionQuery.concat(" UNION ");
            }
            query.append(unionQuery);
        }
        query.append(") as computeBlock GROUP BY DEVICENAME, MONAME, PERFGROUPNAME");

        // PERFGROUPNAME is renamed MONITORNAME here, and getReportData reads the column under that
        // name.
        final StringBuilder queryPrefix = new StringBuilder("SELECT DEVICENAME, MONAME, PERFGROUPNAME as MONITORNAME, SUM(violatedCount) as violatedCount, SUM(polledCount) as polledCount FROM (");
        queryPrefix.append(query);
        return maxMonitor.append(queryPrefix).toString();
    }

    /**
     * Builds per-interface SQL. For each data table, a sample is counted as violated when any
     * dynamic monitor column passes its scaled threshold, and polls are counted by collection
     * time. The tables are combined with UNION ALL, and the outer query sums per interface.
     * Returns "" when no filter applies, which makes getReportData return an empty list.
     */
    public String getInterfaceQuery(final CapacityPlanningRuleData moduleData, final ReportParams rParams, final ArrayList psStmtValues, final ArrayList<Integer> psStmtValTypes, final List<String> tables) {

        final OpManagerUtil opmUtil = OpManagerUtil.getInstance();
        final int totalMonitors = moduleData.getTotalDynamicMonitors();
        final StringBuffer queryBuf = new StringBuffer("");
        queryBuf.append("SELECT mo.NAME INTFMONAME,mo.DISPLAYNAME as INTFNAME,PARENTNODE AS DEVICEMONAME, CASE ");
        
        for (int i = 0; i < totalMonitors; i++) {
            final String monitorName = moduleData.perfGroupOrmonitorList.get(i);
            final String thresholdCondition = CapacityPlanningConstants.CONDITIONSMAP.get(moduleData.metrics.get(i).condition);
            final String monitorThreshold = moduleData.metrics.get(i).threshold;
            // The SQL column for each monitor comes from INTERFACE_MONITOR_MAP. Its threshold is
            // converted by unit and bound as LONG, for example 10 Mbps becomes 10000000.
            queryBuf.append(" WHEN ").append(ReportsFormulaHandler.INTERFACE_MONITOR_MAP.get(monitorName));
            queryBuf.append(" ").append(thresholdCondition).append(" ? THEN 1");
            psStmtValues.add(getFormatedValue(Long.valueOf(Long.parseLong(monitorThreshold)),moduleData.metrics.get(i).unit));
            psStmtValTypes.add(TopoDBUtil.LONG);
        }

        queryBuf.append(" ELSE 0 END AS violatedCount,count(comm.COLLECTIONTIME) as polledCount");
        queryBuf.append(" FROM SnmpInterface inner join IPAddress on SnmpInterface.NAME=IPAddress.NAME ");

        // Static monitors become extra conditions on the interface-to-address join, so interfaces
        // failing them never match. Their scaled thresholds are bound after the dynamic ones,
        // matching their later place in the text.
        for (int i = 0; i < moduleData.getTotalStaticMonitors(); ++i) {
            final String monitorName = moduleData.staticMonitorList.get(i);
            final String thresholdCondition = CapacityPlanningConstants.CONDITIONSMAP.get(moduleData.staticMetrics.get(i).condition);
            final String monitorThreshold = moduleData.staticMetrics.get(i).threshold;
            queryBuf.append(" AND SnmpInterface.").append(ReportsFormulaHandler.INTERFACE_STATIC_MONITOR_MAP.get(monitorName)).append(" ").append(thresholdCondition).append(" ? ");
            psStmtValues.add(getFormatedValue(Long.valueOf(Long.parseLong(monitorThreshold)),moduleData.staticMetrics.get(i).unit));
            psStmtValTypes.add(TopoDBUtil.LONG);
        }

        queryBuf.append(" inner join ManagedObject mo on SnmpInterface.Name=mo.Name inner join OpManagerObject on OpManagerObject.NAME=IPAddress.ParentNode ");

        final String filterBlock = this.getFilterBlock(rParams, psStmtValues, psStmtValTypes, "Interface");
        // The filter block is required here; without a category, group or view it is empty and no
        // interface query is produced.
        if (filterBlock.isEmpty()) {
            OpManagerLogger.printLog(0, "CapacityPlanningReports:: No applicable filter present for interface capacity planning report. Hence report not generated.");
            return "";
        }

        queryBuf.append(filterBlock);
        // The data table is left-joined, so an interface with no samples in the range still yields
        // a row, with polledCount 0. The time bounds are substituted as timestamp literals rather
        // than bound.
        queryBuf.append(" LEFT JOIN $tableName comm on comm.ID=mo.MOID AND comm.COLLECTIONTIME BETWEEN '$startTime' AND '$endTime' ");

        final StringBuffer innerQuery = new StringBuffer();
        innerQuery.append(opmUtil.findAndReplaceAll(opmUtil.findAndReplaceAll(queryBuf.toString(), "\\$startTime", new OpManagerTimeStamp(rParams.time.startTime).toString()), "\\$endTime", new OpManagerTimeStamp(rParams.time.endTime).toString()));

        String dbType = PureServerUtils.getDatabaseName();
        String timeWindowToAppend = ReportUtil.getInstance().getAvlTimeWindowBlock(rParams, "comm.COLLECTIONTIME", dbType).toString();
        timeWindowToAppend = (timeWindowToAppend.trim().equals("") ? "" : (" AND " + timeWindowToAppend));
        innerQuery.append(timeWindowToAppend);

        // Grouping by collection time and each monitor's column gives one CASE result per sample;
        // the outer SUM then adds them up per interface.
        innerQuery.append("GROUP BY ParentNode,mo.NAME,mo.DISPLAYNAME,COLLECTIONTIME");
        for (int k = 0; k < totalMonitors; k++) {
            innerQuery.append(",").append(ReportsFormulaHandler.INTERFACE_MONITOR_GROUPBY.get((moduleData.perfGroupOrmonitorList.get(k))));
        }

        final StringBuffer finalQuery = new StringBuffer("SELECT INTFMONAME,INTFNAME,DEVICEMONAME,SUM(violatedCount) as violatedCount,SUM(polledCount) as polledCount from (");

                 // The first table is taken before the loop, so the union has no leading operator;
                 // getReportData returns early when the table list is empty.
                 Iterator iter = tables.iterator();
                 StringBuffer unionQueryBuf = new StringBuffer("");
                 unionQueryBuf.append(opmUtil.findAndReplaceAll(innerQuery.toString(),
                                "\\$tableName", iter.next().toString()));
                 while(iter.hasNext())
                        unionQueryBuf.append(" UNION ALL ").append(opmUtil.findAndReplaceAll(innerQuery.toString(),
                                "\\$tableName", iter.next().toString()));
                 finalQuery.append(unionQueryBuf);
        finalQuery.append(") as finalQuery group by INTFMONAME,INTFNAME,DEVICEMONAME");
        return finalQuery.toString();

    }

    /**
     * Scales by powers of ten, not 1024: 2 GB becomes 2000000000 and 5 Kbps becomes 5000. Any
     * other unit leaves the value unchanged, and a null unit makes the String switch throw
     * NullPointerException.
     */
    private Long getFormatedValue(Long value, String unit) {
        switch(unit) {
            case "Gbps":
            case "GB" : value *= 1000000000;
                        break;
            case "Mbps":
            case "MB" : value *= 1000000;
                        break;
            case "Kbps":
            case "KB" : value *= 1000;
                        break;
            default: break;
        }
        return value;
    }

    /**
     * Returns the SQL text of every filter that applies and appends each placeholder's value and
     * type in the same order as the text. It also overwrites rParams.selectedGroupIds when the
     * group subcategory is "group".
     */
    private String getFilterBlock(final ReportParams rParams, final ArrayList psStmtValues, final ArrayList psStmtValTypes, final String type) {

        final String categoryBlock = " INNER JOIN OpManagerObject ON mo.NAME=OpManagerObject.NAME AND OpManagerObject.CATEGORY=? ";
        final String categoryBlockInterface = " AND OpManagerObject.CATEGORY=? ";
        final String logicalGroupBlock = " INNER JOIN (SELECT DISTINCT MOID FROM LOGICALGROUPTODEVICE INNER JOIN LOGICALGROUP ON LOGICALGROUPTODEVICE.GROUPID=LOGICALGROUP.GROUPID and LOGICALGROUP.GROUPID IN ( #UPDATEGROUPIDS# ) ) AS LOGICALGROUP ON LOGICALGROUP.MOID=mo.MOID ";
        final String logicalGroupBlockInterface = " INNER JOIN (SELECT DISTINCT MOID from LOGICALGROUPTOINTERFACE INNER JOIN LOGICALGROUP ON LOGICALGROUPTOINTERFACE.GROUPID=LOGICALGROUP.GROUPID and LOGICALGROUP.GROUPID IN ( #UPDATEGROUPIDS# ) ) AS LOGICALGROUP ON LOGICALGROUP.MOID=mo.MOID ";
        final String BVBlock = " INNER JOIN GroupTable as GT ON mo.NAME=GT.MEMBERNAME AND GT.NAME=? ";
        final String BVBlockInterface = " INNER JOIN GroupTable as GT ON OpManagerObject.NAME=GT.MEMBERNAME AND GT.NAME=? ";
        final String siteBlock = " AND mo.SITEID=? ";
        final StringBuffer finalQuery = new StringBuffer("");

        // Category is applied only to device queries; for interfaces the outer check skips it.
        if (rParams.category != null && !"Interface".equals(type)) {
            switch (type) {
                case "Device": finalQuery.append(categoryBlock);                  break;
                case "Interface": finalQuery.append(categoryBlockInterface);        break;
            }
            psStmtValues.add(rParams.category);
            psStmtValTypes.add(TopoDBUtil.STRING);
        }

        // A group of subcategory "group" expands to its child group IDs. Each comma-separated ID
        // gets a placeholder and a LONG value: "5,9" becomes "?,?", bound as 5 and 9. A
        // non-numeric ID throws NumberFormatException.
        if(rParams.logicalGroupId != 0) {
            final StringBuffer groupQuery = new StringBuffer("");
            switch (type) {
                case "Device":
                    if (rParams.groupSubCategory.equals("group"))
                        rParams.selectedGroupIds = LogicalGroupUtil.getInstance().getLogicalGroupChildGroups(rParams.logicalGroupId);
                    groupQuery.append(logicalGroupBlock);
                    break;
                case "Interface":
                    if (rParams.groupSubCategory.equals("group"))
                        rParams.selectedGroupIds = LogicalGroupUtil.getInstance().getInterfaceLogicalGroupChildGroups(rParams.logicalGroupId);
                    groupQuery.append(logicalGroupBlockInterface);
                    break;
            }
            final List<String> selectedGroupIds = Arrays.asList(rParams.selectedGroupIds.split(","));
            final StringBuffer groupPs = new StringBuffer("");
            for(int i = 0; i < selectedGroupIds.size(); i++) {
                if( i == selectedGroupIds.size()-1)
                    groupPs.append("?");
                else
                    groupPs.append("?,");
                psStmtValues.add(Long.parseLong(selectedGroupIds.get(i)));
                psStmtValTypes.add(TopoDBUtil.LONG);
            }
            finalQuery.append(groupQuery.toString().replaceAll("#UPDATEGROUPIDS#",groupPs.toString()));
        }

        // Group-scoped users get a device-only filter from GroupUserUtil that adds no bind values.
        if (rParams.isDeviceGroupScopedUser) {
            switch (type) {
                case "Device": finalQuery.append(GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("MO.MOID", rParams.userId.longValue()));  break;
            }
        }

        if (rParams.bview != null) {
            switch (type) {
                case "Device": finalQuery.append(BVBlock);        break;
                case "Interface": finalQuery.append(BVBlockInterface);        break;
            }
            psStmtValues.add(rParams.bview);
            psStmtValTypes.add(TopoDBUtil.STRING);
        }

        // Business-view-scoped users get a filter built from the user name; it adds no bind
        // values.
        if (rParams.isBVScopedUser) {
            switch (type) {
                case "Device": finalQuery.append(OpManagerDBUtil.getInstance().getDistinctQueryFilterIfBVuser_Mod("MO.NAME", rParams.userName)); break;
                case "Interface": finalQuery.append(OpManagerDBUtil.getInstance().getDistinctQueryFilterIfBVuser_Mod("OpManagerObject.NAME", rParams.userName)); break;
            }
        }

        // The site condition starts with AND, so it extends the ON clause of the join written just
        // before it.
        if (rParams.customerId != null) {
            finalQuery.append(siteBlock);
            psStmtValues.add(rParams.customerId);
            psStmtValTypes.add(TopoDBUtil.LONG);
        }

        return finalQuery.toString();
    }

    /**
     * Each violated sample counts as one hour, or as one day when the table name contains "DAILY".
     * For example, 50 gives "(2 <days>,2 Hours)", 1 gives "(1 Hour)", 0 gives "()", and 3 on a
     * daily table gives "(3 <days>)". The day word comes from a resource key that depends on
     * whether the count is 1.
     */
    private String getDuration(int violatedCount, final String lookUpTableName) {
        final StringBuilder duration = new StringBuilder();
        if (lookUpTableName.contains("DAILY")) {
            violatedCount *= 24;
        }
        int days = violatedCount / 24;
        int remainingHours = violatedCount % 24;
        duration.append("(");
        if (days != 0) {
            String daysKey = (days == 1) ? "fwa.compliance.day" : "ncm.server.rest.Days" ;
            duration.append(days).append(" ").append(NmsUtil.GetString(daysKey));
        }
        String hoursKey = (remainingHours == 1) ? "Hour" : "Hours";
        String hours = (remainingHours == 0) ? "" : ((days > 0) ? ("," + remainingHours + " " + hoursKey) : (remainingHours + " " + hoursKey));
        duration.append(hours).append(")");
        return duration.toString();
    }
    
    @Override
    public boolean copyAs(final Object originalID, final Object toCopyID, final DataObject toWrite) throws ReportException {
		return true;
	}

    /**
     * Loads the rule's time threshold, time condition, criteria pattern and per-monitor
     * thresholds. With cpRuleId -1, the rule is found through the report's CPReportToRule link;
     * otherwise it is found by ID. The resolved ID is written back to rParams.cpRuleId. Failures
     * are logged and a partly filled or empty object is returned.
     */
    public CapacityPlanningRuleData getRuleData(final ReportParams rParams) {
        final boolean isDevice = CapacityPlanningConstants.DEVICE_KEYS.contains(cpReportType);
        final boolean isInterface = CapacityPlanningConstants.INTERFACE_KEYS.contains(cpReportType);

        SelectQueryImpl sq = null;
        final CapacityPlanningRuleData moduleData = new CapacityPlanningRuleData();
        try {
            if (rParams.cpRuleId == -1L) {
                sq = new SelectQueryImpl(new Table("ReportDefinition"));
                sq.addSelectColumn(new Column("ReportDefinition", "*"));
                sq.addSelectColumn(new Column("CPReportToRule", "*"));
                sq.addJoin(new Join("ReportDefinition", "CPReportToRule", new String[] { "ID" }, new String[] { "REPORTID" }, 2));
                sq.addJoin(new Join("CPReportToRule", "CPRRules", new String[] { "RULEID" }, new String[] { "RULEID" }, 2));
                sq.setCriteria(new Criteria(new Column("ReportDefinition", "ID"), rParams.reportID, 0));
            }
            else {
                sq = new SelectQueryImpl(new Table("CPRRules"));
                sq.setCriteria(new Criteria(new Column("CPRRules", "RULEID"), Long.valueOf(rParams.cpRuleId), 0));
            }

            sq.addSelectColumn(new Column("CPRRules", "*"));
            sq.addSelectColumn(new Column("CPRRuleToThresholds", "*"));
            sq.addJoin(new Join("CPRRules", "CPRRuleToThresholds", new String[] { "RULEID" }, new String[] { "RULEID" }, 2));

            if (isDevice) {
                sq.addSelectColumn(new Column("CPRThresholds", "*"));
                sq.addSelectColumn(new Column("PerfGroupToMonitor", "*"));
                sq.addSelectColumn(new Column("Perfgroup", "*"));
                sq.addJoin(new Join("CPRRuleToThresholds", "CPRThresholds", new String[] { "THRESHOLDID" }, new String[] { "THRESHOLDID" }, 2));
                sq.addJoin(new Join("CPRThresholds", "PerfGroupToMonitor", new String[] { "PERFGROUPID" }, new String[] { "PERFGROUPID" }, 2));
                sq.addJoin(new Join("PerfGroupToMonitor", "Perfgroup", new String[] { "PERFGROUPID" }, new String[] { "PERFGROUPID" }, 2));
            }
            else if (isInterface) {
                sq.addSelectColumn(new Column("CPRInterfaceThresholds", "*"));
                sq.addJoin(new Join("CPRRuleToThresholds", "CPRInterfaceThresholds", new String[] { "THRESHOLDID" }, new String[] { "THRESHOLDID" }, 2));
            }

            final DataObject obj = DataAccess.get(sq);
            // Only the first rule row is read; the threshold rows come from the same DataObject
            // through the joined tables.
            Row row = obj.getFirstRow("CPRRules");
            moduleData.timeThreshold = row.get("TIMETHRESHOLD").toString();
            moduleData.timeCondition = Integer.parseInt(row.get("TIMECONDITION").toString());
            moduleData.criteriaPattern = row.getString("CRITERIAPATTERN");
            rParams.cpRuleId = Long.parseLong(row.get("RULEID").toString());

            if (isDevice) {
                // Each perf group row yields one metric, whose threshold comes from the
                // CPRThresholds row reached through its PerfGroupToMonitor row. setMetrics and
                // setPerfGroupOrMonitorName are called together so both lists share indexes.
                Iterator it = obj.getRows("Perfgroup");
                while (it.hasNext()) {
                    Row perfGroupRow = (Row) it.next();
                    CapacityPlanningRuleData metricsData = new CapacityPlanningRuleData();
                    metricsData.perfGroupOrMonitorName = perfGroupRow.getString("PERFGROUPNAME");
                    Row perfGroupToThresholdRow = obj.getRow("PerfGroupToMonitor", perfGroupRow);
                    Row thresholdRow = obj.getRow("CPRThresholds", perfGroupToThresholdRow);
                    metricsData.threshold = thresholdRow.get("VAL").toString();
                    metricsData.condition = Integer.parseInt(thresholdRow.get("CONDITION").toString());
                    moduleData.setMetrics(metricsData);
                    moduleData.setPerfGroupOrMonitorName(metricsData.perfGroupOrMonitorName);
                }
            } else if (isInterface) {
                Iterator it = obj.getRows("CPRInterfaceThresholds");
                while (it.hasNext()) {
                    Row thresholdRow = (Row) it.next();
                    CapacityPlanningRuleData metricsData = new CapacityPlanningRuleData();
                    metricsData.perfGroupOrMonitorName = thresholdRow.getString("MONITORNAME");
                    metricsData.threshold = thresholdRow.get("VAL").toString();
                    metricsData.condition = Integer.parseInt(thresholdRow.get("CONDITION").toString());
                    metricsData.unit = thresholdRow.get("UNIT").toString();
                    metricsData.type = thresholdRow.get("TYPE").toString();
                    // Dynamic thresholds go into the lists that the CASE and the result slots use.
                    // Static ones go into the lists that become join conditions, and any other
                    // type is ignored.
                    switch (metricsData.type) {
                        case "Dynamic" : moduleData.setMetrics(metricsData);
                                        moduleData.setPerfGroupOrMonitorName(metricsData.perfGroupOrMonitorName);
                                        break;

                        case "Static" : moduleData.setStaticMetrics(metricsData);
                                        moduleData.setStaticMonitorList(metricsData.perfGroupOrMonitorName);
                    }
                }
            }
        }
        catch (Exception e) {
            OpManagerLogger.printErr(1, "CapacityPlanningReports:: Failed to fetch capacity planning rule data: ", (Throwable)e);
        }
        return moduleData;
    }

    /** Whether the criteria pattern names the threshold id as a whole number, so id 1 is not found in 12. */
    private static boolean namesThreshold(String criteriaPattern, String thresholdId) {
        // Pattern.quote keeps the id literal, and the lookarounds reject a digit on either side.
        // In "1&&12", id 12 is found and id 2 is not.
        return Pattern.compile("(?<!\\d)" + Pattern.quote(thresholdId) + "(?!\\d)").matcher(criteriaPattern).find();
    }

    /**
     * Splits at the first "||" and recurses, so "||" binds looser than "&&" and parentheses are
     * not supported. For example, "30>20&&1<0||5<10" becomes false || true, which is true.
     */
    private boolean evaluateExpression(final String expression) {
        final int orIndex = expression.indexOf("||");
        if (orIndex == -1) {
            return this.evaluateRelationalExpression(expression);
        }
        return this.evaluateExpression(expression.substring(0, orIndex)) || this.evaluateExpression(expression.substring(orIndex + 2));
    }

    /**
     * The input must have no whitespace, because parseInt reads the parts. The operators are
     * tested in the order "<=", ">=", ">", and anything else falls back to "<". For example,
     * "30>=30" splits into [30, 30] and returns true.
     */
    private boolean evaluateRelationalExpression(final String expression) {
        final int andIndex = expression.indexOf("&&");
        if (andIndex == -1) {
            // Splitting on runs of <, > and = keeps the two integers, so a two-character operator
            // does not leave an empty part.
            final String[] parts = expression.split("[<>=]+");
            final int leftOperand = Integer.parseInt(parts[0]);
            final int rightOperand = Integer.parseInt(parts[1]);
            if (expression.contains("<=")) {
                return leftOperand <= rightOperand;
            }
            if (expression.contains(">=")) {
                return leftOperand >= rightOperand;
            }
            if (expression.contains(">")) {
                return leftOperand > rightOperand;
            }
            return leftOperand < rightOperand;
        }
        else {
            return this.evaluateRelationalExpression(expression.substring(0, andIndex)) && this.evaluateRelationalExpression(expression.substring(andIndex + 2));
        }
    }
    
    public Map addEditCpRule(final Map<String, Object> rule) throws Exception {
        final CapacityPlanningDBUtil cpDBUtil = new CapacityPlanningDBUtil();
        // A new rule returns the map built for it, and an edit returns null. rule must contain
        // "isEdit", or calling toString on the missing value throws.
        final Map newRuleMap = cpDBUtil.addEditRuleThresholdDetails(rule);

        if (Boolean.parseBoolean(rule.get("isEdit").toString())) {
            return null;
        }

        return newRuleMap;
    }

    public String deleteCpRule(final String ruleID) throws Exception {
        final CapacityPlanningDBUtil cpDBUtil = new CapacityPlanningDBUtil();
        // Deletion is handled entirely by CapacityPlanningDBUtil, and its result string is
        // returned unchanged.
        return cpDBUtil.deleteRule(ruleID);
    }
    
    /**
     * Returns the rule's fields plus "metrics" and, for interface rules, "staticMetrics" lists of
     * threshold maps ordered by threshold ID. The rule's TYPE, Device or Interface, picks the
     * threshold table and extra columns. A threshold the criteria pattern does not name gets
     * perfgroupId "-1".
     */
    public Map<String, Object> getCpRuleProps(String ruleID) {
        String type = "";
        try {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("CPRRules"));
            sq.addSelectColumn(new Column("CPRRules", "*"));
            sq.setCriteria(new Criteria(new Column("CPRRules", "RULEID"), ruleID, 0));
            DataObject obj = DataAccess.get(sq);
            Row ruleRow = obj.getRow("CPRRules");
            if (ruleRow != null) {
                type = ruleRow.getString("TYPE");
            }
        } catch (Exception e) {
            OpManagerLogger.printErr(1, "CapacityPlanningReports:: Failed to fetch capacity planning rule type: ", e);
        }
        final StringBuffer selectColumns = new StringBuffer("SELECT R.RULEID,R.RULENAME,R.DESCRIPTION,DISPLAYNAME,CRITERIAPATTERN,RTM.THRESHOLDID,VAL,CONDITION,TIMETHRESHOLD,TIMECONDITION,R.TYPE as RULETYPE");
        String ruleTable = "";
        switch (type) {
            case "Device":    selectColumns.append(",PERFGROUPID");
                              ruleTable = "CPRThresholds";
                              break;
            case "Interface": selectColumns.append(",UNIT,MONITORNAME,RT.TYPE AS THRESHOLDTYPE ");
                              ruleTable = "CPRInterfaceThresholds";
                              break;
        }
        Map<String, Object> allProps = new HashMap<String, Object>();
        ResultSet rset = null;
        ArrayList<Long> filterVal = new ArrayList<Long>();
        ArrayList<Integer> filterType = new ArrayList<Integer>();
        final StringBuffer ruleQuery = new StringBuffer("");
        ruleQuery.append(selectColumns.toString());
        ruleQuery.append(" FROM CPRRules R INNER JOIN CPRRuleToThresholds RTM ON RTM.RULEID = R.RULEID RIGHT JOIN ");
        ruleQuery.append(ruleTable);
        ruleQuery.append(" RT ON RT.THRESHOLDID = RTM.THRESHOLDID WHERE R.RULEID = ? ORDER BY RT.THRESHOLDID");
        // The parse happens outside the try, so a non-numeric ruleID throws NumberFormatException
        // to the caller.
        filterVal.add(Long.parseLong(ruleID));
        filterType.add(TopoDBUtil.LONG);
        try {
            rset = TopoDBUtil.getInstance().getResultSet(null, ruleQuery.toString(), filterVal, filterType);
            while (rset.next()) {
                String ruleId = Long.toString(rset.getLong("RULEID"));
                String ruleName = NmsUtil.GetString(rset.getString("RULENAME"));
                String description = rset.getString("DESCRIPTION");
                final String displayName = rset.getString("DISPLAYNAME");
                final String criteriaPattern = rset.getString("CRITERIAPATTERN");
                // The first row fills the rule-level fields along with its own threshold; every
                // later row only adds one threshold map to the matching list.
                if (!allProps.containsKey("ruleId")) {
                    String thresholdId = rset.getString("THRESHOLDID");
                    String thresholdValue = rset.getString("VAL");
                    String thresholdCondition = rset.getString("CONDITION");
                    String timeThreshold = rset.getString("TIMETHRESHOLD");
                    String timeCondition = rset.getString("TIMECONDITION");

                    List<Map<String, String>> allMetrics = new ArrayList<Map<String, String>>();
                    Map<String, String> metrics = new HashMap<String, String>();
                    String perfgroupId = "";
                    String thresholdType = "";
                    switch(type) {
                        case "Device": perfgroupId = rset.getString("PERFGROUPID");         break;
                        case "Interface":   metrics.put("unit", rset.getString("UNIT"));
                                            metrics.put("monitorName", rset.getString("MONITORNAME"));
                                            thresholdType = rset.getString("THRESHOLDTYPE"); 
                                            metrics.put("type", thresholdType);
                                            perfgroupId = ReportsFormulaHandler.INTERFACE_MONITORNAME_VS_ID.get(rset.getString("MONITORNAME")).toString();
                                            break;
                    }
                    // With pattern "3&&4" and thresholds 3, 4 and 5, threshold 5 is stored with
                    // perfgroupId "-1".
                    if (namesThreshold(criteriaPattern, thresholdId)) {
                        metrics.put("perfgroupId", perfgroupId);
                    } else {
                        metrics.put("perfgroupId", "-1");
                    }
                    metrics.put("thresholdId", thresholdId);
                    metrics.put("thresholdValue", thresholdValue);
                    metrics.put("thresholdCondition", thresholdCondition);
                    allMetrics.add(metrics);

                    allProps.put("ruleName", ruleName);
                    allProps.put("ruleId", ruleId);
                    allProps.put("displayName", displayName);
                    allProps.put("description", description);
                    if ("Static".equals(thresholdType)) {      // Interface static metric
                        allProps.put("staticMetrics", allMetrics);
                    } else {
                        allProps.put("metrics", allMetrics);
                    }
                    allProps.put("timeThreshold", timeThreshold);
                    allProps.put("timeCondition", timeCondition);
                    allProps.put("criteriaPattern", criteriaPattern);
                } else {
                    String perfgroupId = "";
					String thresholdType = "";    
                    Map<String, String> metrics = new HashMap<String, String>();
                    switch(type) {
                        case "Device": perfgroupId = rset.getString("PERFGROUPID");         break;
                        case "Interface":   metrics.put("unit", rset.getString("UNIT"));
                                            metrics.put("monitorName", rset.getString("MONITORNAME"));
											thresholdType = rset.getString("THRESHOLDTYPE").toString();
                                            metrics.put("type", thresholdType);
											// In later rows, a static interface threshold keeps an
											// empty perfgroupId, while a dynamic one maps its
											// monitor name to an ID.
											if("Dynamic".equals(thresholdType))	// Getting perfGroupId only for dynamic metric
												perfgroupId = ReportsFormulaHandler.INTERFACE_MONITORNAME_VS_ID.get(rset.getString("MONITORNAME")).toString();
											break;
                    }
                    String thresholdId = rset.getString("THRESHOLDID");
                    String thresholdValue = rset.getString("VAL");
                    String thresholdCondition = rset.getString("CONDITION");
                    if (namesThreshold(criteriaPattern, thresholdId)){
                        metrics.put("perfgroupId", perfgroupId);
                    } else {
                        metrics.put("perfgroupId", "-1");
                    }
                    metrics.put("thresholdId", thresholdId);
                    metrics.put("thresholdValue", thresholdValue);
                    metrics.put("thresholdCondition", thresholdCondition);
					if ("Static".equals(thresholdType)) {	// Interface static metric
						List<Map<String, String>> allMetrics = (allProps.get("staticMetrics") != null) ? (List<Map<String, String>>) allProps.get("staticMetrics") : new ArrayList<Map<String, String>>();
						allMetrics.add(metrics);
						allProps.put("staticMetrics", allMetrics);
					} else {
						List<Map<String, String>> allMetrics = (allProps.get("metrics") != null) ? (List<Map<String, String>>) allProps.get("metrics") : new ArrayList<Map<String, String>>();
						allMetrics.add(metrics);
						allProps.put("metrics", allMetrics);
					}
				}
			}
        } catch (Exception e) {
            OpManagerLogger.printErr(1, "Error while fetching CpRule from Table :: ", e);
        } finally {
            if (rset != null) {
                try {
                    rset.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return allProps;
    }

    /**
     * Lists the rules that can be offered for this report. A rule is kept only if its TYPE matches
     * the report kind, which is Interface when the report's copy key is an interface key and
     * Device otherwise. Each rule gets an edit flag and a selected flag.
     */
    public List<Map<String, Object>> getCpRuleList(final Long reportId) {
        final List<Map<String, Object>> cpRuleList = new ArrayList<Map<String, Object>>();
        try {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("CPRRules"));
            sq.addSelectColumn(new Column("CPRRules", "*"));
            sq.addSelectColumn(new Column("CPReportToRule", "*"));
            sq.addSelectColumn(new Column("AddnlReportParams", "*"));
        
            Criteria reportToRuleCriteria = new Criteria(Column.getColumn("CPRRules", "RULEID"), Column.getColumn("CPReportToRule", "RULEID"), 0);
            Criteria reportIdCriteria = new Criteria(Column.getColumn("CPReportToRule", "REPORTID"), reportId, 0);
        
            sq.addJoin(new Join("CPRRules", "CPReportToRule", reportToRuleCriteria.and(reportIdCriteria), 1));

            Criteria ruleToAddnlReportParamsCriteria = new Criteria(Column.getColumn("CPReportToRule", "REPORTID"), Column.getColumn("AddnlReportParams", "ID"), 0);
            Criteria addnlReportParamsCriteria = new Criteria(Column.getColumn("AddnlReportParams", "KEYCOLUMN"), (Object) CapacityPlanningConstants.DEFAULT_COPYREPORT_KEYS.toArray(), 8);
        
            sq.addJoin(new Join("CPReportToRule", "AddnlReportParams", ruleToAddnlReportParamsCriteria.and(addnlReportParamsCriteria), 1));

            DataObject obj = DataAccess.get(sq);
            Iterator it = obj.getRows("CPRRules");

            while (it.hasNext()) {
                Row row = (Row) it.next();
                // The same first AddnlReportParams row, the report's own key, is used to judge
                // every rule.
                Row addnlReportParamsRow = obj.getFirstRow("AddnlReportParams");
                String typeName = addnlReportParamsRow.get("KEYCOLUMN").toString();
                String allowedType = "Device";

                if (CapacityPlanningConstants.INTERFACE_KEYS.contains(typeName)) {
                    allowedType = "Interface";
                }
                if (!allowedType.equals(row.get("TYPE").toString())) {
                    continue;
                }
                String ruleName = row.getString("RULENAME");

                // A built-in rule is listed only when DEFAULT_KEY_VS_RULE_MAP pairs it with this
                // report's key; built-in rules are marked not editable.
                if (CapacityPlanningConstants.DEFAULT_CPREPORT_RULENAMES.contains(ruleName)) {
                    Row adddnlReportParamsRow = obj.getFirstRow("AddnlReportParams");
                    if (adddnlReportParamsRow != null) {
                        String cpReportType = adddnlReportParamsRow.getString("KEYCOLUMN");
                        if (!ruleName.equals(CapacityPlanningConstants.DEFAULT_KEY_VS_RULE_MAP.get(cpReportType))) {
                            continue;
                        }
                    }
                }

                Map<String, Object> allRules = new HashMap<String, Object>();
                String ruleId = row.get("RULEID").toString();
                allRules.put("RULEID", ruleId);
                allRules.put("RULENAME", ruleName);
                String ruleDisplayName = row.getString("DISPLAYNAME");
                allRules.put("DISPLAYNAME", NmsUtil.GetString(ruleDisplayName));
                if (!CapacityPlanningConstants.DEFAULT_CPREPORT_RULENAMES.contains(ruleName)) {
                    allRules.put("isEdit", "true");
                }
                else {
                    allRules.put("isEdit", "false");
                }

                Row reportToRuleRow = obj.getFirstRow("CPReportToRule");
                // A rule is marked selected when its ID equals that of the first CPReportToRule
                // row in the result.
                if (reportToRuleRow != null && ruleId.equals(reportToRuleRow.get("RULEID").toString())) {
                    allRules.put("isSelected", "true");
                }

                cpRuleList.add(allRules);
            }
        }
        catch (Exception ex) {
            OpManagerLogger.printErr(1, "CapacityPlanningReports:: Failed to fetch capacity planning rule list: ", ex);
        }

        return cpRuleList;
    }
    
    /**
     * Treats the request's startTime and endTime as yyyy-MM-dd dates and counts days inclusively.
     * From the 2nd to the 10th is 192 hours, which gives 8 + 1 = 9 days, compared with
     * MAX_QUERY_DAYS. Spans of 24 hours or less return false, and an unparsable date throws
     * ParseException.
     */
    public boolean checkTimeRange(final ReportParams rParams) throws Exception {
    	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final Date startDate = sdf.parse(rParams.request.getParameter("startTime"));
        final Date endDate = sdf.parse(rParams.request.getParameter("endTime"));
        final long timeDiff = endDate.getTime() - startDate.getTime();
        if (timeDiff != 0L) {
            final long noOfHours = timeDiff / 3600000L;
            if (noOfHours > 24L) {
                final long noOfDays = noOfHours / 24L + 1L;
                return noOfDays >= CapacityPlanningConstants.MAX_QUERY_DAYS;
            }
        }
        return false;
    }

    /**
     * Runs the query on reportQueue and returns the result set, or null on failure with a message
     * stored under "errorMessage". On databases other than PostgreSQL it waits QUERY_TIMEOUT
     * milliseconds, cancels the statement on timeout, and throws a message containing "Impact
     * Performance", which the catch below recognises.
     */
    public ResultSet getResultSet(final PreparedStatement ps, final ReportResponse retResp) {
        ResultSet rs = null;
        
        OpManagerLogger.printLog(4, "[ CpReport ] :: [ Execute Query ] : "+ps);
        
        try {
            long stTime = System.currentTimeMillis();
            if (PureServerUtils.getDatabaseName().equalsIgnoreCase("POSTGRESQL")) {
                final Future future = this.reportQueue.submit((Callable<Object>)new CpQueryOutputListener(ps, rs));
                rs = (ResultSet)future.get();
            }
            else {
                try {
                    final Future future = this.reportQueue.submit((Callable<Object>)new CpQueryOutputListener(ps, rs));
                    rs = (ResultSet)future.get((long)CapacityPlanningConstants.QUERY_TIMEOUT, TimeUnit.MILLISECONDS);
                }
                catch (TimeoutException e) {
                    ps.cancel();
                    OpManagerLogger.printErr(1, "CpReport: Query TimeOut " + e.getMessage(), (Throwable)e);
                    throw new Exception("This query Impact Performance.");
                }
            }
            OpManagerLogger.printLog(4, "[ CpReport ] :: [ Time Taken for executing the Query is "+(System.currentTimeMillis()-stTime)+" milliseconds ]");
        }
        catch (RejectedExecutionException e2) {
            OpManagerLogger.printErr(2, "CpReport: Task Rejected." + e2.getMessage(), (Throwable)e2);
            retResp.additionalRespData.put("errorMessage", NmsUtil.GetString("opm.reports.queryReport.tryAfterSometime"));
        }
        catch (Exception e) {
            OpManagerLogger.printErr(2, "CpReport: Exception occurred getResultSet " + e.getMessage(), (Throwable)e);
            // A failure inside the task arrives wrapped in ExecutionException, whose message
            // includes the cause, so PostgreSQL cancellation text still matches. Cancellations and
            // timeouts get a performance message, and other failures pass their own message
            // through.
            if (e.getMessage().contains("canceling statement due to user request") || e.getMessage().contains("canceling statement due to statement timeout") || e.getMessage().contains("Impact Performance")) {
                retResp.additionalRespData.put("errorMessage", NmsUtil.GetString("opm.reports.queryReport.impactPerf"));
            }
            else {
                retResp.additionalRespData.put("errorMessage", e.getMessage());
            }
        }
        return rs;
    }
    
    /**
     * Task run on a reportQueue thread that executes the prepared statement through
     * ConnectionPool. It returns the result set so future.get hands it back to getResultSet.
     */
    private static class CpQueryOutputListener implements Callable
    {
        private PreparedStatement pStmt;
        private ResultSet resultSet;
        
        public CpQueryOutputListener(final PreparedStatement ps, final ResultSet rs) {
            this.pStmt = ps;
            this.resultSet = rs;
        }
        
        @Override
        public ResultSet call() throws Exception {
            this.resultSet = ConnectionPool.getInstance().executeQuery(this.pStmt);
            return this.resultSet;
        }
    }
}
