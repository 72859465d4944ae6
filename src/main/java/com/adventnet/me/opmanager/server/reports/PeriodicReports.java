/*
 * Builds a trend report with one row per device and one column per hour, day or week, each cell
 * holding the minimum, maximum or average of a performance group's statistics. generateReport
 * picks a sampling interval from the requested period. It asks getCaseQuery for one aggregate CASE
 * column per time slot and getInnerQueryWithAllTables for a UNION ALL over the archived stats
 * tables. It then joins that union to ManagedObject, adds optional scope filters and runs the
 * whole text as one prepared statement. SQL text and bind values grow together: each step appends
 * placeholders in text order and pushes matching entries onto the parallel psValues and psTypes
 * lists. getCaseQuery also rounds and rewrites params.time, so it must run before the inner query
 * reads the time range; its "events" and "interface" modes build COUNT or timestamp-literal
 * columns instead.
 */
package com.adventnet.me.opmanager.server.reports;

import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.util.GroupUserUtil;
import com.adventnet.me.opmanager.server.util.OpManagerTimeStamp;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PeriodicReports implements ReportDataSource {

    public static Map timeList = new HashMap();
    private ReportsLogger logger = new ReportsLogger(PeriodicReports.class.getName());

    @Override
    public ReportResponse generateReport(ReportParams params) throws DataNotFoundException {
        ReportResponse response = new ReportResponse();
        List<List> toRet = new ArrayList<>();
        List<String> headers = new ArrayList<>();
        headers.add(NmsUtil.GetString("webclient.reports.tags.DeviceName"));

        response.pageDef = "periodicReports";
        response.reportData = toRet;
        response.headers = headers;
        response.additionalRespData = new HashMap<>();
        // The chosen value type is echoed to the page so it can label the aggregate shown in the
        // cells.
        response.additionalRespData.put("valueType",params.addnlParams.get("valueType").toString());
        if (!params.addnlParams.containsKey("PERFGROUPID")) {
            logger.info("TREND REPORTS CREATION FAILED AS PerfGroupId is not mapped");
            return null;
        }
        String perfGroupId = params.addnlParams.get("PERFGROUPID").toString();
        response.additionalRespData.put("perfGroupId",perfGroupId);

        // The managed-object name column is only added for interactive views; it is dropped when
        // there is no request or when the request exports to XLS or PDF. The header added here and
        // the per-row value added in the result loop must stay in step.
        boolean addMoName = true;
        if (params.request != null) {
            String viewAs = params.request.getParameter("viewAs");
            if (viewAs != null && (viewAs.equals("XLS") || viewAs.equals("PDF"))) {
                addMoName = false;
            }
        } else {
            addMoName = false;
        }
        if (addMoName) {
            headers.add("DEVICEMONAME");
        }
        String samplingInterval = getSamplingIntervalFromTime(params);
        logger.info("SAMPLING INTERVAL FOR THE REPORT IS : " + samplingInterval);
        if (samplingInterval == null) {
            logger.info("TREND REPORTS CREATION FAILED AS sampling interval is null");
            return null;
        }
        // "NA" does not stop the report: getCaseQuery matches no interval branch for it and
        // returns an empty string, so the rows carry only device names, and this message explains
        // why.
        if ("NA".equals(samplingInterval)) {
            response.additionalRespData.put("errorMessage", NmsUtil.GetString("opmanager.periodicReports.maxTime"));
        }
        List psValues = new ArrayList();
        List<String> psTypes = new ArrayList<>();
        // Maps each time-column alias (DAY_i, Week_i, HOUR_i) to its header text. Insertion order
        // is the SELECT column order, which the result loop relies on when it reads columns by
        // alias.
        Map<String, String> colNameVsMillis = new LinkedHashMap();
        StringBuffer finalQuery = new StringBuffer("");
        finalQuery.append("SELECT ");
        // Rows are capped at 1000 when there is no parameter map, or when the view is JSON or
        // unspecified and the request is not a scheduled run. SQL Server style databases get TOP
        // right after SELECT, and PostgreSQL gets LIMIT at the very end.
        boolean addLimit = params.parameterMap == null || (((!params.parameterMap.containsKey("viewAs") || params.parameterMap.get("viewAs").toString().equalsIgnoreCase("json")) && params.parameterMap.get("timePeriodFromScheduleParams") == null));
        if (addLimit && !PureServerUtils.getDatabaseName().equalsIgnoreCase("POSTGRESQL")) {
            finalQuery.append(" TOP 1000 ");
        }
        finalQuery.append("MO.DISPLAYNAME,MO.NAME");
        // This call must come first: its placeholders sit earliest in the SQL text, and it snaps
        // params.time to hour or day boundaries that getInnerQueryWithAllTables later uses for the
        // time block and archive table choice.
        String queryForDailyData = getCaseQuery(params, psTypes, psValues, colNameVsMillis, headers, samplingInterval, "periodic");
        if (queryForDailyData == null) {
            logger.info("getCaseQuery FOR PERIODIC REPORTS is NULL, RETURNING EMPTY DATA ");
            return response;
        }
        finalQuery.append(queryForDailyData);
        finalQuery.append(" FROM (");
        String unionQuery = getInnerQueryWithAllTables(params, psTypes, psValues, samplingInterval);
        if (unionQuery == null) {
            return response;
        }
        finalQuery.append(unionQuery);
        // The site filter is appended to this ON clause rather than a WHERE clause, so it has to
        // be added before any further JOIN text.
        finalQuery.append(") as UnionQuery INNER JOIN ManagedObject MO ON MO.NAME = UnionQuery.AGENT");
        String customerId = params.customerId != null ? params.customerId.toString() : null;
        if (customerId != null) {
            finalQuery.append(" AND MO.SITEID = ? ");
            psValues.add(params.customerId);
            psTypes.add("LONG");
        }
        if (params.category != null) {
            finalQuery.append(" INNER JOIN OpManagerObject OO ON OO.NAME = MO.NAME AND OO.CATEGORY = ? ");
            psValues.add(params.category);
            psTypes.add("STRING");
        }
        // Only one scope filter applies, chosen in priority order: explicit logical group, then
        // named business view, then the business views mapped to a scoped user, then the
        // device-group filter.
        if (params.logicalGroupId != 0) {
            finalQuery.append(" INNER JOIN LOGICALGROUPTODEVICE ON LOGICALGROUPTODEVICE.MOID=MO.MOID INNER JOIN LOGICALGROUP ON LOGICALGROUPTODEVICE.GROUPID=LOGICALGROUP.GROUPID and LOGICALGROUP.GROUPID = ? ");
            psValues.add(params.logicalGroupId);
            psTypes.add("LONG");
        } else if (params.bview != null) {
            finalQuery.append(" INNER JOIN GroupTable as GT ON MO.NAME=GT.MEMBERNAME AND GT.NAME= ? ");
            psValues.add(params.bview);
            psTypes.add("STRING");
        } else if (params.isBVScopedUser) {
            finalQuery.append(" INNER JOIN GroupTable as GT ON MO.NAME=GT.MEMBERNAME INNER JOIN BusinessViewDetails as bv ON GT.NAME=bv.GROUPNAME " +
                    "INNER JOIN USERTOBUSINESSVIEWMAPPINGS on bv.ID=USERTOBUSINESSVIEWMAPPINGS.BV_ID INNER JOIN AAALogin on AAALogin.LOGIN_ID=USERTOBUSINESSVIEWMAPPINGS.LOGIN_ID " +
                    "AND AAALogin.USER_ID=" + params.userId);
        } else if (params.isDeviceGroupScopedUser) {
            finalQuery.append(GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("MO.MOID"));
        }
        // Grouping by polled data id, device display name and device name collapses the union's
        // per-sample rows into one row per polled item. Each aggregate then keeps only the samples
        // whose TTIME matches its own CASE.
        finalQuery.append(" GROUP BY UnionQuery.PID,MO.DISPLAYNAME,MO.NAME ");
        if (addLimit && PureServerUtils.getDatabaseName().equalsIgnoreCase("POSTGRESQL")) {
            finalQuery.append(" LIMIT 1000 ");
        }
        logger.info("PeriodicReports Final Query : " + finalQuery.toString());
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = NmsUtil.relapi.getPreparedStatement(finalQuery.toString());
            // psValues and psTypes are parallel lists, and index i binds placeholder i+1. Any
            // entry not typed STRING is cast to Long, so every non-string value pushed by the
            // builders must be a Long.
            for (int i = 0; i < psValues.size(); i++) {
                String type = psTypes.get(i);
                if (type.equals("STRING")) {
                    ps.setString((i + 1), psValues.get(i).toString());
                } else {
                    ps.setLong((i + 1), (Long) psValues.get(i));
                }
            }
            logger.finest("PeriodicReports PS Final Query:" + ps.toString());
            rs = ps.executeQuery();
            while (rs.next()) {
                List eachRow = new ArrayList();
                String deviceName = rs.getString("DISPLAYNAME");
                eachRow.add(deviceName);

                if (addMoName) {
                    String moName = rs.getString("NAME");
                    eachRow.add(moName);
                }

                // Cells are read in header order by alias. A slot with no matching sample
                // aggregates to SQL NULL and is shown as "-"; any other value is parsed as a
                // double and formatted for graphs.
                for (String columnName : colNameVsMillis.keySet()) {
                    Object value = rs.getObject(columnName);
                    if (value == null) {
                        eachRow.add("-");
                    } else {
                        eachRow.add(ReportUtil.getGraphDecimalFormat(Double.parseDouble(value.toString())));
                    }
                }
                toRet.add(eachRow);
            }
        } catch (Exception e) {
            logger.warning("Exception in PeriodicReports , Message : " + e.getMessage());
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
     * Returns one SELECT per archive table covering the time range, joined by UNION ALL, or null
     * when no table matches. Each SELECT exposes AGENT, PID, TTIME and the chosen stats column,
     * and each carries one PERFGROUPID placeholder whose value is appended to psValues.
     */
    public String getInnerQueryWithAllTables(ReportParams params, List<String> psTypes, List psValues, String samplingInterval) {
        // The time block is taken from params at this point, after getCaseQuery has already
        // snapped and possibly widened params.time.
        String timeBlock = ReportUtil.getTimeBlock(params);

        StringBuffer initQuery = new StringBuffer("SELECT PD.AGENT,PD.ID as PID,ST.TTIME, ");
        // For each device this picks the highest graph id in the perf group whose graph name
        // matches a policy polled on that device. The outer join therefore binds each device to a
        // single graph and its polled data.
        StringBuffer graphIdFilterWithPerfGroup = new StringBuffer("SELECT MAX(PGM.GRAPHID) as MGID,MO.NAME AS MONAME FROM PERFGROUPTOMONITOR as PGM INNER JOIN GRAPHDETAILS as GD ON PGM.GRAPHID=GD.GRAPHID " +
                "INNER JOIN PolledData as pd ON pd.POLICYNAME=GD.GRAPHNAME INNER JOIN PERFGROUP as PG ON PG.PERFGROUPID=PGM.PERFGROUPID " +
                "INNER JOIN ManagedObject as MO ON MO.NAME =pd.AGENT ");

        if (params.addnlParams.get("PERFGROUPID") != null) {
            graphIdFilterWithPerfGroup.append(" WHERE PG.PERFGROUPID = ? ");
            psValues.add(Long.parseLong(params.addnlParams.get("PERFGROUPID").toString()));
            psTypes.add("LONG");
        }
        graphIdFilterWithPerfGroup.append(" GROUP BY MO.NAME,PGM.PERFGROUPID ");

        // The selected column keeps its table name (VAL, MINVALUE or MAXVALUE), which is the
        // colName that getCaseQuery wraps in MIN, MAX or AVG.
        if (params.addnlParams.get("valueType") != null) {

            switch(params.addnlParams.get("valueType").toString()){
                case "MINIMUM" : {
                    initQuery.append("ST.MINVALUE ");
                    break;
                }
                case "MAXIMUM" : {
                    initQuery.append("ST.MAXVALUE ");
                    break;
                }
                case "AVERAGE" : {
                    initQuery.append("ST.VAL ");
                    break;
                }
            }
        }
        initQuery.append(" FROM PolledData PD INNER JOIN GraphDetails GD on GD.GRAPHNAME = PD.POLICYNAME INNER JOIN ( ");
        initQuery.append(graphIdFilterWithPerfGroup);
        initQuery.append(" ) as PerfGroupQuery ON PerfGroupQuery.MGID=GD.GRAPHID AND PD.AGENT=PerfGroupQuery.MONAME");
        initQuery.append(" INNER JOIN ");
        StringBuffer unionQuery = new StringBuffer("");

        List<String> statsTables = new ArrayList<>();

        // Only HOURLY reads the hourly stats table; DAILY, WEEKLY and NA all read the daily one.
        if(samplingInterval.equals("HOURLY")){
            statsTables.add("STATSDATA_HOURLY");
        }else{
            statsTables.add("STATSDATA_DAILY");
        }

        // The start and end passed here are the values getCaseQuery left in params.time, so they
        // may have been rounded down to midnight or pushed one day later.
        List<String> tables = ReportUtil.getInstance().getArchiveTableList(statsTables, params.time.startTime, params.time.endTime);

        if (tables == null || tables.isEmpty()) {
            logger.info(" No Tables available for the chosen time period");
            return null;
        }
        // With two archive tables the text becomes the base select joined to the first table with
        // the time block, then UNION ALL, then the same select joined to the second table.
        // psValues receives two PERFGROUPID values, one at the earlier append and one in this
        // loop, matching the two subqueries in text order.
        boolean isFirst = true;
        for (String tableName : tables) {
            if (!isFirst) {
                // each repeated inner query carries its own PERFGROUPID placeholder
                unionQuery.append(" UNION ALL ");
                psValues.add(Long.parseLong(params.addnlParams.get("PERFGROUPID").toString()));
                psTypes.add("LONG");
            }
            isFirst = false;
            unionQuery.append(initQuery);
            unionQuery.append(tableName);
            unionQuery.append(" ST ON ST.POLLID = PD.ID ");
            unionQuery.append(" WHERE ");
            unionQuery.append(timeBlock);
        }
        return unionQuery.toString();
    }

    /**
     * Maps the named period to HOURLY, DAILY or WEEKLY. For custom and This_Quarter it decides
     * from the span length: 20 hours gives HOURLY, 36 hours gives 36/24+1 = 2 days and so DAILY,
     * and 60 days gives WEEKLY. A custom span over 90 days gives NA, while This_Quarter always
     * falls back to WEEKLY. Unknown names, a missing time parameter and any exception all give
     * null.
     */
    protected String getSamplingIntervalFromTime(ReportParams params) {
        try {
            String time;
            if (params.parameterMap.get("timePeriodFromScheduleParams") != null) {
                time = params.parameterMap.get("timePeriodFromScheduleParams").toString();
            } else if (params.parameterMap.get("time") != null) {
                time = params.parameterMap.get("time").toString();
            } else {
                logger.info("TREND REPORTS CREATION FAILED AS time parameter is null");
                return null;
            }
            if("twfourhours".equals(time) || "twelvehours".equals(time) || "Today".equals(time) || "Yesterday".equals(time)) {
                return "HOURLY";
            } else if ("Last_7_Days".equals(time) || "Last_30_Days".equals(time) || "thisweek".equals(time) || "thismonth".equals(time) || "lastweek".equals(time) || "Last_Month".equals(time)) {
                return "DAILY";
            } else if ("Last_60_Days".equals(time) || "Last_90_Days".equals(time) || "Last_Quarter".equals(time) || "Last_3_Months".equals(time)) {
                return "WEEKLY";
            } else if ("custom".equals(time) || "This_Quarter".equals(time)) {
                Date startDate = new Date(params.time.startTime);
                Date endDate = new Date(params.time.endTime);
                long timeDiff = endDate.getTime() - startDate.getTime();
                long noOfHours = timeDiff / (60 * 60 * 1000);
                if (noOfHours <= 24) {
                    return "HOURLY";
                } else {
                    long noOfDays = (noOfHours / 24) + 1;
                    if (noOfDays <= 31) {
                        return "DAILY";
                    } else if (noOfDays <= 90 || "This_Quarter".equals(time)) {
                        return "WEEKLY";
                    } else {
                        return "NA";
                    }
                }
            }
        }catch (Exception e){logger.warning("Exception while getSamplingIntervalFromTime , Message : " + e.getMessage());logger.throwing(e);}
        return null;
    }

    /**
     * Returns the comma-led aggregate CASE columns for the select list, adding one header, one
     * alias entry and that slot's bind values per slot. It returns null when the time parameter is
     * missing, the value type is unknown, or an hourly range exceeds 24 hours. It rewrites
     * params.time as a side effect.
     */
    protected String getCaseQuery(ReportParams params,List<String> psTypes, List psValues, Map<String, String> colNameVsMillis,List<String> headers,String samplingInterval,String caseType){
        String time;
        if (params.parameterMap.get("timePeriodFromScheduleParams") != null) {
            time = params.parameterMap.get("timePeriodFromScheduleParams").toString();
        } else if (params.parameterMap.get("time") != null) {
            time = params.parameterMap.get("time").toString();
        } else {
            logger.info("TREND REPORTS CREATION FAILED AS time parameter is null");
            return null;
        }
        StringBuffer caseQuery = new StringBuffer("");

        // The -1 values stay in place for HOURLY, which reads params.time directly; only DAILY and
        // WEEKLY set these fields.
        long starttimeVal = -1l;
        long totalFullDays = -1l;
        long endTimeVal = -1l;
        long timeDiff = -1l;
        String valueType = "";
        String colName = "";

        // The report's value type becomes the SQL aggregate name (AVG, MIN, MAX) and colName the
        // stats column it wraps. The events case type skips this step because it counts rows
        // instead.
        if(!"events".equalsIgnoreCase(caseType)) {
            valueType = params.addnlParams.get("valueType").toString();
            if (valueType.equals("AVERAGE")) {
                valueType = "AVG";
                colName = "VAL";
            } else if (valueType.equals("MINIMUM")) {
                valueType = "MIN";
                colName = "MINVALUE";
            } else if (valueType.equals("MAXIMUM")) {
                valueType = "MAX";
                colName = "MAXVALUE";
            } else {
                return null;
            }
        }
        // Daily and weekly slots start at local midnight of the start day. Example: a start on day
        // 1 at 10:00 and an end on day 7 at 15:00 give midnights of day 1 and day 7, a 6-day
        // difference, and 7 columns for ranges other than thisweek, thismonth and This_Quarter.
        if (samplingInterval.equals("DAILY") || samplingInterval.equals("WEEKLY")) {
            long startTime = params.time.startTime;
            long endTime = params.time.endTime;

            Calendar startDay = Calendar.getInstance();
            startDay.setTimeInMillis(startTime);
            startDay.set(Calendar.HOUR_OF_DAY, 0);
            startDay.set(Calendar.MINUTE, 0);
            startDay.set(Calendar.SECOND, 0);
            startDay.set(Calendar.MILLISECOND, 0);

            Calendar endDay = Calendar.getInstance();
            endDay.setTimeInMillis(endTime);
            endDay.set(Calendar.HOUR_OF_DAY, 0);
            endDay.set(Calendar.MINUTE, 0);
            endDay.set(Calendar.SECOND, 0);
            endDay.set(Calendar.MILLISECOND, 0);

            starttimeVal = startDay.getTimeInMillis();
            // The midnight-aligned start is written back to params so the later time block and
            // archive lookup begin at the same boundary as the first column.
            params.time.startTime = starttimeVal;
            // For the current-period ranges no day is added, so the periodic report has columns up
            // to but not including the end day. A week whose end falls on day 4 gives 3 columns;
            // events keep the real end time instead.
            if(time.equals("thisweek") || time.equals("thismonth") || time.equals("This_Quarter")){
                if("events".equalsIgnoreCase(caseType)){
                    endTimeVal = params.time.endTime;
                }else{
                    endTimeVal = endDay.getTimeInMillis();
                }
                timeDiff = endTimeVal - starttimeVal;
                totalFullDays = (timeDiff / (1000 * 60 * 60 * 24));
            } else {
                if("events".equalsIgnoreCase(caseType) || "interface".equalsIgnoreCase(caseType)){
                    endTimeVal = params.time.endTime;
                }else{
                    // Each DAY_ column binds the midnight that ends its day, so the last one lies
                    // past the original end. Adding a day keeps that instant inside the range
                    // later read by getTimeBlock and getArchiveTableList.
                    params.time.endTime += 24 * 60 * 60 * 1000;
                    endTimeVal = endDay.getTimeInMillis();
                }
                timeDiff = endTimeVal - starttimeVal;
                totalFullDays = (timeDiff / (1000 * 60 * 60 * 24)) + 1;
            }
        }

        if("periodic".equalsIgnoreCase(caseType)) {
            if (samplingInterval.equals("DAILY")) {
                // DAY_i binds start + i days, the midnight ending day i, as an exact TTIME match,
                // while its header shows the date of day i itself.
                long timeVal = starttimeVal + (24 * 60 * 60 * 1000);
                for (int i = 1; i <= totalFullDays; i++) {
                    caseQuery.append(",");
                    caseQuery.append(valueType);
                    caseQuery.append("(CASE WHEN TTIME = ? THEN ");
                    caseQuery.append(colName);
                    caseQuery.append(" ELSE NULL END)").append(" as DAY_").append(i);

                    String timeToDisplay = ReportUtil.getInstance().getOnlyDatePart((timeVal - (24 * 60 * 60 * 1000)));
                    colNameVsMillis.put("DAY_" + i, timeToDisplay);
                    headers.add(timeToDisplay);
                    psTypes.add("LONG");
                    psValues.add(timeVal);
                    timeVal = timeVal + (24 * 60 * 60 * 1000);
                }
            } else if (samplingInterval.equals("WEEKLY")) {
                long startTimeForWeek = starttimeVal;
                int i = 1;
                long endTimeForWeek;
                do {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(startTimeForWeek);
                    // This sets the calendar to the last day of the current week for the locale's
                    // first weekday: a Sunday start gives (1+5)%7+1 = 7 (Saturday), and a Monday
                    // start gives 1 (Sunday). Adding one day then lands on midnight starting the
                    // next week.
                    cal.set(Calendar.DAY_OF_WEEK, (cal.getFirstDayOfWeek() + 5) % 7 + 1);
                    cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);

                    endTimeForWeek = cal.getTimeInMillis();

                    // The last week is clipped to the range end, and the loop stops once a week
                    // ends at or beyond it.
                    if (endTimeForWeek > endTimeVal) {
                        endTimeForWeek = endTimeVal;
                    }
                    caseQuery.append(",");
                    caseQuery.append(valueType);
                    // Weeks are half-open from below (start exclusive, end inclusive), so
                    // consecutive weeks share a boundary instant without counting a sample twice.
                    caseQuery.append("(CASE WHEN TTIME > ? AND TTIME<= ? THEN ");
                    caseQuery.append(colName);
                    caseQuery.append(" ELSE NULL END)").append(" as Week_").append(i);

                    String timeToDisplay;
                    if (i == 1) {
                        timeToDisplay = ReportUtil.getInstance().getOnlyDatePart(startTimeForWeek) + " - " + ReportUtil.getInstance().getOnlyDatePart(endTimeForWeek);
                    } else {
                        // After the first week the start bound is exclusive, so the label begins a
                        // day later. A week that collapses to a single date is shown as just that
                        // date.
                        String startDate = ReportUtil.getInstance().getOnlyDatePart(startTimeForWeek + (24 * 60 * 60 * 1000));
                        String endDate = ReportUtil.getInstance().getOnlyDatePart(endTimeForWeek);
                        timeToDisplay = startDate + " - " + endDate;
                        if (startDate.equals(endDate)) {
                            timeToDisplay = endDate;
                        }
                    }
                    colNameVsMillis.put("Week_" + i, timeToDisplay);
                    headers.add(timeToDisplay);
                    psTypes.add("LONG");
                    psTypes.add("LONG");
                    psValues.add(startTimeForWeek);
                    psValues.add(endTimeForWeek);
                    i++;
                    startTimeForWeek = endTimeForWeek;
                } while (endTimeForWeek < endTimeVal);
            } else if (samplingInterval.equals("HOURLY")) {
                long totalHours = 25;
                // These ranges snap both ends down to the hour. For example 09:25 to 15:40 becomes
                // 09:00 to 15:00, giving 6 hourly columns.
                if(time.equals("twfourhours") || time.equals("twelvehours") || time.equals("Today") || time.equals("custom")){
                    Calendar startHour = Calendar.getInstance();
                    startHour.setTimeInMillis(params.time.startTime);
                    startHour.set(Calendar.MINUTE, 0);
                    startHour.set(Calendar.SECOND, 0);
                    startHour.set(Calendar.MILLISECOND, 0);
                    params.time.startTime = startHour.getTimeInMillis();
                    Calendar endHour = Calendar.getInstance();
                    endHour.setTimeInMillis(params.time.endTime);
                    endHour.set(Calendar.MINUTE, 0);
                    endHour.set(Calendar.SECOND, 0);
                    endHour.set(Calendar.MILLISECOND, 0);
                    params.time.endTime = endHour.getTimeInMillis();
                    timeDiff = params.time.endTime - params.time.startTime;
                    totalHours = (timeDiff / (1000 * 60 * 60));
                }else{
                    // For other hourly periods the end is rounded up to the next hour and the
                    // start is left as is. A start at 00:00 with an end at 23:59 reaches the
                    // following midnight and gives 24 columns.
                    Calendar endDayHour = Calendar.getInstance();
                    endDayHour.setTimeInMillis(params.time.endTime);
                    endDayHour.set(Calendar.HOUR_OF_DAY,endDayHour.get(Calendar.HOUR_OF_DAY)+1);
                    endDayHour.set(Calendar.MINUTE, 0);
                    endDayHour.set(Calendar.SECOND, 0);
                    endDayHour.set(Calendar.MILLISECOND, 0);

                    // Moving the stored end one minute later makes an end at 23:59 cover the
                    // following midnight, which is the TTIME the last HOUR_ column binds.
                    params.time.endTime = params.time.endTime + (60 * 1000);

                    timeDiff = endDayHour.getTimeInMillis() - params.time.startTime;
                    totalHours = (timeDiff/(1000*60*60));
                }
                // More than 24 hourly columns is refused; the null makes generateReport return an
                // empty response.
                if (totalHours > 24) {
                    logger.fine("total Hours are more than 24, hence hourly average report not generated.TOTAL HOURS ARE : " + totalHours);
                    logger.fine("START TIME " + new Date(params.time.startTime));
                    logger.fine("END TIME " + new Date(params.time.endTime));
                    return null;
                }
                // HOUR_i binds the instant ending hour i for an exact TTIME match, while its
                // header shows the hour's start.
                long timeVal = params.time.startTime + (60 * 60 * 1000);
                for (int i = 1; i <= totalHours; i++) {
                    caseQuery.append(",");
                    caseQuery.append(valueType);
                    caseQuery.append("(CASE WHEN TTIME = ? THEN ");
                    caseQuery.append(colName);
                    caseQuery.append(" ELSE NULL END)").append(" as HOUR_").append(i);

                    String timeToDisplay = ReportUtil.getInstance().getOnlyHoursPart(timeVal - (60 * 60 * 1000));
                    colNameVsMillis.put("HOUR_" + i, timeToDisplay);

                    headers.add(timeToDisplay);
                    psTypes.add("LONG");
                    psValues.add(timeVal);
                    timeVal = timeVal + (60 * 60 * 1000);
                }
            }
        }else{

            if(samplingInterval.equals("DAILY")) {
                long timeVal = starttimeVal + (24 * 60 * 60 * 1000);
                // For events in the current week or month the end keeps its real time, so the
                // floor division drops the partial current day; adding one gives that day its own
                // column.
                if ("events".equalsIgnoreCase(caseType) && (time.equals("thismonth") || time.equals("thisweek"))) {
                    totalFullDays += 1;
                }
                for (int i = 1; i <= totalFullDays; i++) {
                    caseQuery.append(",");
                    // The interface mode inlines both day boundaries as timestamp literals in a
                    // BETWEEN and adds no bind values. Events instead count rows in the half-open
                    // range [day start, day end) through two placeholders each.
                    if("interface".equalsIgnoreCase(caseType)){
                        caseQuery.append(valueType);
                        caseQuery.append("(CASE WHEN TTIME BETWEEN '");
                        caseQuery.append(new OpManagerTimeStamp(timeVal - (24 * 60 * 60 * 1000)).toString());
                        caseQuery.append("' AND '").append(new OpManagerTimeStamp(timeVal).toString()).append("' THEN VAL");
                    }else{
                        caseQuery.append("COUNT (CASE WHEN TTIME >= ? AND TTIME < ? THEN VAL");
                    }
                    caseQuery.append(" ELSE NULL END)").append(" as DAY_").append(i);

                    String timeToDisplay = ReportUtil.getInstance().getOnlyDatePart((timeVal - (24 * 60 * 60 * 1000)));
                    colNameVsMillis.put("DAY_" + i, timeToDisplay);
                    headers.add(timeToDisplay);
                    if("events".equalsIgnoreCase(caseType)) {
                        psTypes.add("LONG");
                        psValues.add((timeVal - (24 * 60 * 60 * 1000)));
                        psTypes.add("LONG");
                        psValues.add(timeVal);
                    }
                    timeVal = timeVal + (24 * 60 * 60 * 1000);
                }
            }else if(samplingInterval.equals("WEEKLY")){
                long startTimeForWeek = starttimeVal;
                int i=1;
                long endTimeForWeek;
                do {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(startTimeForWeek);
                    cal.set(Calendar.DAY_OF_WEEK, (cal.getFirstDayOfWeek() + 5) % 7 + 1);
                    cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
                    // Interface weeks end at 23:59:59.999 of the computed boundary day instead of
                    // at its midnight.
                    if("interface".equalsIgnoreCase(caseType)){
                        cal.set(Calendar.HOUR_OF_DAY, 23);
                        cal.set(Calendar.MINUTE, 59);
                        cal.set(Calendar.SECOND, 59);
                        cal.set(Calendar.MILLISECOND, 999);
                    }
                    endTimeForWeek = cal.getTimeInMillis();

                    if (endTimeForWeek > endTimeVal) {
                        endTimeForWeek = endTimeVal;
                    }
                    caseQuery.append(",");
                    if("interface".equalsIgnoreCase(caseType)){
                        caseQuery.append(valueType);
                        caseQuery.append("(CASE WHEN TTIME > '");
                        caseQuery.append(new OpManagerTimeStamp(startTimeForWeek).toString()).append("' AND TTIME <='").append(new OpManagerTimeStamp(endTimeForWeek).toString()).append("' THEN VAL");
                    }else{
                        caseQuery.append("COUNT (CASE WHEN TTIME >= ? AND TTIME < ? THEN VAL");
                    }
                    caseQuery.append(" ELSE NULL END)").append(" as Week_").append(i);

                    String timeToDisplay;
                    if (i == 1) {
                        timeToDisplay = ReportUtil.getInstance().getOnlyDatePart(startTimeForWeek) + " - " + ReportUtil.getInstance().getOnlyDatePart(endTimeForWeek);
                    } else {
                        String startDate = ReportUtil.getInstance().getOnlyDatePart(startTimeForWeek + (24 * 60 * 60 * 1000));
                        String endDate = ReportUtil.getInstance().getOnlyDatePart(endTimeForWeek);
                        timeToDisplay = startDate + " - " + endDate;
                        if (startDate.equals(endDate)) {
                            timeToDisplay = endDate;
                        }
                    }
                    colNameVsMillis.put("Week_"+i,timeToDisplay);
                    headers.add(timeToDisplay);
                    if ("events".equalsIgnoreCase(caseType)) {
                        psTypes.add("LONG");
                        psTypes.add("LONG");
                        psValues.add(startTimeForWeek);
                        psValues.add(endTimeForWeek);
                    }
                    i++;
                    startTimeForWeek = endTimeForWeek;
                } while (endTimeForWeek < endTimeVal);
            }else if(samplingInterval.equals("HOURLY")){
                long totalHours = 25;
                if(time.equals("twfourhours") || time.equals("twelvehours") || time.equals("Today") || time.equals("custom")){
                    Calendar startHour = Calendar.getInstance();
                    startHour.setTimeInMillis(params.time.startTime);
                    startHour.set(Calendar.MINUTE, 0);
                    startHour.set(Calendar.SECOND, 0);
                    startHour.set(Calendar.MILLISECOND, 0);
                    params.time.startTime = startHour.getTimeInMillis();
                    if(!"events".equalsIgnoreCase(caseType) || !time.equals("Today")) {
                        Calendar endHour = Calendar.getInstance();
                        endHour.setTimeInMillis(params.time.endTime);
                        endHour.set(Calendar.MINUTE, 0);
                        endHour.set(Calendar.SECOND, 0);
                        endHour.set(Calendar.MILLISECOND, 0);
                        params.time.endTime = endHour.getTimeInMillis();
                    }
                    timeDiff = params.time.endTime - params.time.startTime;
                    totalHours = (timeDiff / (1000 * 60 * 60));
                }else{
                    Calendar endDayHour = Calendar.getInstance();
                    endDayHour.setTimeInMillis(params.time.endTime);
                    endDayHour.set(Calendar.HOUR_OF_DAY,endDayHour.get(Calendar.HOUR_OF_DAY)+1);
                    endDayHour.set(Calendar.MINUTE, 0);
                    endDayHour.set(Calendar.SECOND, 0);
                    endDayHour.set(Calendar.MILLISECOND, 0);

                    params.time.endTime = params.time.endTime + (60 * 1000);
                    timeDiff = endDayHour.getTimeInMillis() - params.time.startTime;
                    totalHours = (timeDiff/(1000*60*60));
                }
                if("events".equalsIgnoreCase(caseType) && time.equals("Today")){
                    totalHours += 1;
                }
                if (totalHours > 24) {
                    logger.fine("total Hours are more than 24, hence hourly average report not generated.TOTAL HOURS ARE : " + totalHours);
                    logger.fine("START TIME " + new Date(params.time.startTime));
                    logger.fine("END TIME " + new Date(params.time.endTime));
                    return null;

                }
                long timeVal = (params.time.startTime + (60 * 60 * 1000));
                for (int i = 1; i <= totalHours; i++) {
                    caseQuery.append(",");
                    // Interface hours are start-exclusive and end-inclusive timestamp literals.
                    // Events count rows in the half-open hour through two bound values.
                    if("interface".equalsIgnoreCase(caseType)){
                        caseQuery.append(valueType);
                        caseQuery.append("(CASE WHEN TTIME > '");
                        caseQuery.append(new OpManagerTimeStamp(timeVal - (60 * 60 * 1000)).toString()).append("' AND TTIME <= '").append(new OpManagerTimeStamp(timeVal).toString()).append("' THEN VAL");
                    }else{
                        caseQuery.append("COUNT (CASE WHEN TTIME >= ? AND TTIME < ? THEN VAL");
                    }
                    caseQuery.append(" ELSE NULL END)").append(" as HOUR_").append(i);

                    String timeToDisplay = ReportUtil.getInstance().getOnlyHoursPart((timeVal - (60 * 60 * 1000)));
                    colNameVsMillis.put("HOUR_" + i, timeToDisplay);
                    headers.add(timeToDisplay);
                    if ("events".equalsIgnoreCase(caseType)) {
                        psTypes.add("LONG");
                        psValues.add((timeVal - (60 * 60 * 1000)));
                        psTypes.add("LONG");
                        psValues.add(timeVal);
                    }
                    timeVal         = timeVal + (60*60*1000);
                }
            }
        }
        return caseQuery.toString();
    }

    @Override
    public boolean copyAs(Object originalID, Object toCopyID, DataObject toWrite) throws ReportException {
        return false;
    }

}
