/*
 * Builds a per-device event trend report from one parameterized SQL query and returns its rows
 * with headers and page settings. generateReport echoes the filter settings into the response and
 * starts the SELECT. It adds one column per sampling slot through getCaseQuery, wraps the UNION
 * ALL from getInnerQueryWithAllTables, then adds scope joins, runs the query and formats each row.
 * Both methods append to the same psValues and psTypes lists. Each value's position must match the
 * order of its ? in the finished SQL text, so the pieces are appended strictly in text order.
 */
package com.adventnet.me.opmanager.server.reports;

import com.adventnet.me.opmanager.server.api.AlarmApiUtil;
import com.adventnet.me.opmanager.server.dynamictables.EventTableHandler;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.util.GroupUserUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class EventsPeriodicReport extends PeriodicReports implements ReportDataSource {
    public static Map timeList=new HashMap();
    private ReportsLogger logger = new ReportsLogger(EventsPeriodicReport.class.getName());
    /**
     * Returns null only when no sampling interval can be derived. When the slot columns or the
     * inner query cannot be built, it returns the response with no rows. A failure while running
     * the query is logged, and the rows read so far are still returned.
     */
    public ReportResponse generateReport(ReportParams params)
        throws DataNotFoundException {
        ReportResponse response = new ReportResponse();
        List<List> toRet = new ArrayList<>();
        List<String> headers = new ArrayList<>();
        headers.add(NmsUtil.GetString("webclient.reports.tags.DeviceName"));
        response.pageDef = "periodicReports";
        response.reportData = toRet;
        response.additionalRespData = new HashMap<>();
        if(params.addnlParams!=null && params.addnlParams.containsKey("PERFGROUPID")){
            String perfGroupId =  params.addnlParams.get("PERFGROUPID").toString();
            response.additionalRespData.put("perfGroupId",perfGroupId);
        }
        response.additionalRespData.put("isEventTrendReport", true);
        response.additionalRespData.put("EventTypes", ReportUtil.eventTypeVsDisplayName);
        // The page gets the group id under this key even when none was chosen, with -1 meaning no
        // performance group filter. The same -1 convention is used for severity and type below.
        if(params.addnlParams!=null && params.addnlParams.containsKey("PERFGROUPID")) {
            response.additionalRespData.put("PERFGROUPID", params.addnlParams.get("PERFGROUPID"));
        }else {
            response.additionalRespData.put("PERFGROUPID", -1);
        }
        if(params.addnlParams!=null && params.addnlParams.containsKey("EventSeverity")){
            response.additionalRespData.put("EventSeverity",params.addnlParams.get("EventSeverity"));
        }
        else{
            response.additionalRespData.put("EventSeverity", "-1");
        }
        if(params.addnlParams!=null && params.addnlParams.containsKey("EventType")){
            response.additionalRespData.put("selectedEventType",params.addnlParams.get("EventType"));
        }
        else{
            response.additionalRespData.put("selectedEventType", "-1");
        }

        // The extra DEVICEMONAME column is only added when there is a request that is not an XLS
        // or PDF export. Rows below add a name cell only under the same flag, so header count and
        // cell count stay equal.
        boolean addMoName = true;
        if(params.request != null){
            String viewAs = params.request.getParameter("viewAs");
            if(viewAs != null ){
                if(viewAs.equals("XLS") || viewAs.equals("PDF")){
                    addMoName = false;
                }
            }
        } else{
            addMoName = false;
        }
        if(addMoName){
            headers.add("DEVICEMONAME"); //No I18N
        }

        String samplingInterval = getSamplingIntervalFromTime(params);
        logger.info("SAMPLING INTERVAL FOR THE EVENT TREND REPORT IS : " +samplingInterval);
        if(samplingInterval == null) {
            logger.info("EVENT TREND REPORTS CREATION FAILED AS sampling interval is null");
            return null;
        }
        // "NA" does not stop the report; it only attaches a message for the page, and query
        // building goes on with that value.
        if("NA".equals(samplingInterval)) {
            response.additionalRespData.put("errorMessage",NmsUtil.GetString("opmanager.periodicReports.maxTime"));
        }

        List psValues = new ArrayList<>();
        List<String> psTypes = new ArrayList<>();
        Map<String,String> colNameVsMillis = new LinkedHashMap<>();

        StringBuffer finalQuery = new StringBuffer("");
        finalQuery.append("SELECT ");

        // && binds tighter than ||, so the 1000-row cap applies when parameterMap is null.
        // Otherwise it applies when viewAs is absent or json and no timePeriodFromScheduleParams
        // is set. For example, viewAs=PDF turns the cap off, and viewAs=json with a schedule
        // period also turns it off.
        boolean addLimit = params.parameterMap==null || (!params.parameterMap.containsKey("viewAs") || params.parameterMap.get("viewAs").toString().equalsIgnoreCase("json")) && params.parameterMap.get("timePeriodFromScheduleParams")==null;

        // The cap is written in two dialects: TOP right after SELECT here for non-PostgreSQL
        // databases, and LIMIT at the very end for PostgreSQL.
        if(addLimit && !PureServerUtils.getDatabaseName().equalsIgnoreCase("POSTGRESQL")) {
            finalQuery.append(" TOP 1000 ");//No I18N
        }

        finalQuery.append("MO.DISPLAYNAME,MO.NAME"); //No I18N

        // getCaseQuery receives the headers list, the column-to-millis map and both placeholder
        // lists. Its placeholders come before the inner query's because its text sits before FROM.
        // Headers are set on the response only after it succeeds.
        String queryForDailyData = getCaseQuery(params,psTypes,psValues,colNameVsMillis,headers,samplingInterval,"events");
        if(queryForDailyData == null) {
            logger.info("getCaseQuery FOR EVENT TREND REPORTS is NULL, RETURNING EMPTY DATA ");
            return response;
        }
        response.headers = headers;
        finalQuery.append(queryForDailyData);
        finalQuery.append(" FROM ("); //No I18N

        String unionQuery = getInnerQueryWithAllTables(params, psTypes, psValues);

        if(unionQuery == null) {
            return response;
        }
        finalQuery.append(unionQuery);
        // The union exposes the event source as AGENT, which is matched to the device name here;
        // logical-group objects are left out.
        finalQuery.append(") as UnionQuery INNER JOIN ManagedObject MO ON MO.NAME = UnionQuery.AGENT AND MO.TYPE!='LogicalGroup'"); //No I18N

        String customerId=params.customerId!=null?params.customerId.toString():null;
        if(customerId!=null) {
            finalQuery.append(" AND MO.SITEID = ? ");//No I18N
            psValues.add(params.customerId);
            psTypes.add("LONG");
        }

        if(params.category != null) {
            finalQuery.append(" INNER JOIN OpManagerObject OO ON OO.NAME = MO.NAME AND OO.CATEGORY = ? ");//No I18N
            psValues.add(params.category);
            psTypes.add("STRING");
        }

        // Only one scope filter is applied, in this order: explicit group ids, then a business
        // view name, then business-view-scoped user, then device-group-scoped user.
        if(params.selectedGroupIds != null && !params.selectedGroupIds.isEmpty()){
            String[] selGrpId =  params.selectedGroupIds.split(",");
            if (selGrpId.length > 0 ) {
                StringBuffer bf = new StringBuffer("");
                for(int i = 0; i < selGrpId.length; i++){
                    bf.append("?,");//No I18N
                    psValues.add(new Long(selGrpId[i]));
                    psTypes.add("LONG");
                }
                // Drops the trailing comma, so "3,7" becomes "?,?" with the two Longs 3 and 7
                // bound in the same order.
                bf.setLength(bf.length() - 1);
                finalQuery.append(" INNER JOIN LOGICALGROUPTODEVICE ON LOGICALGROUPTODEVICE.MOID=MO.MOID INNER JOIN LOGICALGROUP ON LOGICALGROUPTODEVICE.GROUPID=LOGICALGROUP.GROUPID and LOGICALGROUP.GROUPID IN (");
                finalQuery.append(bf + ")");
            }
        }
        else if(params.bview!=null) {
            finalQuery.append(" INNER JOIN GroupTable as GT ON MO.NAME=GT.MEMBERNAME AND GT.NAME= ? ");//No I18N
            psValues.add(params.bview);
            psTypes.add("STRING");
        } else if(params.isBVScopedUser) { //No I18N
            finalQuery.append(" INNER JOIN GroupTable as GT ON MO.NAME=GT.MEMBERNAME INNER JOIN BusinessViewDetails as bv ON GT.NAME=bv.GROUPNAME INNER JOIN USERTOBUSINESSVIEWMAPPINGS on bv.ID=USERTOBUSINESSVIEWMAPPINGS.BV_ID INNER JOIN AAALogin on AAALogin.LOGIN_ID=USERTOBUSINESSVIEWMAPPINGS.LOGIN_ID AND AAALogin.NAME=?"); //No I18N
            psValues.add(params.userName);
            psTypes.add("STRING");
        } else if(params.isDeviceGroupScopedUser) { //No I18N
            // This filter text adds no placeholders, so psValues is left untouched.
            finalQuery.append(GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("MO.MOID")); //No I18N
        }
        finalQuery.append(" GROUP BY MO.DISPLAYNAME,MO.NAME"); //No I18N

        if(addLimit && PureServerUtils.getDatabaseName().equalsIgnoreCase("POSTGRESQL")) {
            finalQuery.append(" LIMIT 1000 ");//No I18N
        }

        logger.info("Event Periodic Reports Final Query : " +finalQuery.toString());

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = NmsUtil.relapi.getPreparedStatement(finalQuery.toString());
            // JDBC indexes start at 1. Any type other than STRING is cast to Long, so every
            // non-string value added anywhere must already be a Long.
            for (int i = 0 ; i < psValues.size() ; i++ ){
                String type =psTypes.get(i);
                if(type.equals("STRING")) {
                    ps.setString(i+1,psValues.get(i).toString());
                } else {
                    ps.setLong(i+1,(Long)psValues.get(i));
                }
            }

            logger.finest("Event Periodic Reports PS Final Query:" +ps.toString());

            rs = ps.executeQuery();
            while (rs.next()) {
                List eachRow = new ArrayList();
                String deviceName = rs.getString("DISPLAYNAME");
                eachRow.add(deviceName);
                if(addMoName){
                    String moName = rs.getString("NAME");
                    eachRow.add(moName);
                }

                // colNameVsMillis is a LinkedHashMap, so slot columns are read in the order
                // getCaseQuery added them, which is the order of their headers. A null slot
                // becomes "-" and anything else is parsed as a double and formatted.
                for(String columnName:colNameVsMillis.keySet()) {
                    Object value=rs.getObject(columnName);
                    if (value==null) {
                        eachRow.add("-");
                    }
                    else {
                        eachRow.add(ReportUtil.getGraphDecimalFormat(Double.parseDouble(value.toString())));
                    }
                }
                toRet.add(eachRow);
            }
        } catch(Exception e) {
            logger.warning("Exception in EventPeriodicReports , Message : " +e.getMessage());
            logger.throwing(e);
        } finally {
            if(ps!=null){
                try {
                    ps.close();
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
            }
            if(rs!=null){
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
     * Writes the event filter once against the name EventTable, then copies it for every table
     * returned by ReportUtil.getEventTableList and joins the copies with UNION ALL. Returns null
     * when that list is null or empty; any other failure is logged and building goes on with what
     * was produced.
     */
    public String getInnerQueryWithAllTables(ReportParams params,List<String> psTypes,List psValues){
        String timeBlock = ReportUtil.getTimeBlock(params);
        String perfGroupId = "-1";
        int eventSeverity = -1;
        String eventType = "";
        if(params.addnlParams!=null){
            if(params.addnlParams.containsKey("PERFGROUPID")) {
                perfGroupId =  params.addnlParams.get("PERFGROUPID").toString();
            }
            if(params.addnlParams.containsKey("EventSeverity")){
                eventSeverity =  Integer.parseInt(params.addnlParams.get("EventSeverity").toString());
            }
            if(params.addnlParams.containsKey("EventType") && params.addnlParams.get("EventType") != null){
                eventType =  params.addnlParams.get("EventType").toString();
            }
        }

        StringBuffer query = new StringBuffer("SELECT Source,ID,TTIME,POLLID FROM EventTable"); //No I18N
        query.append(" WHERE ");
        query.append(timeBlock);
        // Marks where this method's own filter values start in the shared list, so exactly those
        // values can be bound again for each extra table copy.
        int tableParamStart = psValues.size();

        // Any "-1" inside the comma-separated type string means all types and skips the filter.
        // For example, "A,B" yields "EVENTTYPE IN ( ?,? )" with A and B appended as strings.
        if(!eventType.isEmpty() && !eventType.contains("-1")) {
           String[] eveType = params.addnlParams.get("EventType").toString().split(",");
           StringBuffer eveQ = new StringBuffer(" AND EVENTTYPE IN ( ");
           int eveTypeLen = eveType.length;

            // The type placeholders are added once here. The text is cloned for each event table
            // further down, and these values are bound again for each extra table.
            for(int i = 0; i < eveTypeLen; i++) {
                psValues.add(eveType[i]);
                psTypes.add("STRING");
                eveQ.append("?,");
            }
            eveQ.setLength(eveQ.length() - 1);
            query.append(eveQ+" ) ");
        }
        if(eventSeverity != -1) {
            query.append(" AND SEVERITY=?");
            psValues.add(new Long(eventSeverity));
            psTypes.add("LONG");
        } else {
            // With no severity chosen, only rows with SEVERITY below 6 are read.
            query.append(" AND SEVERITY < 6");
        }
        // Copies are taken because subList is only a view of the backing list, and psValues keeps
        // growing below. The product filter appended next adds no values, so the copies hold only
        // the type and severity values.
        List tableParamValues = new ArrayList(psValues.subList(tableParamStart, psValues.size()));
        List<String> tableParamTypes = new ArrayList<>(psTypes.subList(tableParamStart, psTypes.size()));

        String productFilter = AlarmApiUtil.getInstance().getProductFilterAlertQuery("EventTable",params.userId); //NO I18N
        if(!productFilter.equals("")) {
            query.append(" AND ").append(productFilter);
        }
        List eventTables = ReportUtil.getEventTableList(EventTableHandler.TABLE_COUNT_FOR_REPORY_QRY,params);

        StringBuffer eventQry = new StringBuffer();
        
        try {
            if(eventTables !=null && eventTables.size()>0) {
                // Every occurrence of EventTable in the text is replaced, including any inside the
                // product filter, and the match is case-sensitive. The first copy uses the values
                // already appended.
                String subQry = Pattern.compile("EventTable").matcher(query.toString()).replaceAll((String)eventTables.get(0));//No I18N
                eventQry.append(" ("+subQry+") ");
                // This removes the head of the list returned by getEventTableList. With three
                // tables, the loop then runs twice and binds the filter values twice more, giving
                // three sets in union order.
                eventTables.remove(0);
                for(int i=0;i<eventTables.size();i++) {
                    subQry = Pattern.compile("EventTable").matcher(query.toString()).replaceAll((String)eventTables.get(i));//No I18N
                    eventQry.append(" UNION ALL ("+subQry+") ");
                    psValues.addAll(tableParamValues);
                    psTypes.addAll(tableParamTypes);
                }
            } else {
                logger.warning("Null in EventPeriodicReports - InnerQueryGeneration");
                
                return null;
            }
        }catch(Exception exp) {
            logger.warning("Exception in EventPeriodicReports - InnerQueryGeneration , Message : " +exp.getMessage());
            logger.throwing(exp);
        }

        // The event source is renamed AGENT and the event ID is renamed VAL, which are the names
        // generateReport and its slot columns read.
        String finalQuery = "SELECT Source AS AGENT, ET.ID AS VAL,TTIME,POLLID FROM ("+eventQry+") AS ET";
        StringBuffer initQuery = new StringBuffer(finalQuery);

        StringBuffer graphIdFilterWithPerfGroup = null;
        // When a performance group is chosen, events are kept only if their POLLID is polled data
        // of a graph in that group and their source is the device polled. Its single value is
        // appended after all table copies, matching its place after the union in the text.
        if(!"-1".equalsIgnoreCase(perfGroupId)){
            graphIdFilterWithPerfGroup = new StringBuffer("SELECT PD.ID AS ID,MO.NAME AS MONAME FROM PERFGROUPTOMONITOR as PGM INNER JOIN GRAPHDETAILS as GD ON PGM.GRAPHID=GD.GRAPHID INNER JOIN PolledData as pd ON pd.POLICYNAME=GD.GRAPHNAME INNER JOIN PERFGROUP as PG ON PG.PERFGROUPID=PGM.PERFGROUPID INNER JOIN ManagedObject as MO ON MO.NAME =pd.AGENT ");
            if(params.addnlParams.get("PERFGROUPID")!=null){
                graphIdFilterWithPerfGroup.append(" WHERE PG.PERFGROUPID = ? ");
                psValues.add(Long.parseLong(params.addnlParams.get("PERFGROUPID").toString()));
                psTypes.add("LONG");
            }
        }

        if(!"-1".equalsIgnoreCase(perfGroupId)) {
            initQuery.append(" INNER JOIN ( ");
            initQuery.append(graphIdFilterWithPerfGroup); //No I18N
            initQuery.append(" ) as PerfGroupQuery ON PerfGroupQuery.ID=ET.POLLID AND ET.SOURCE=PerfGroupQuery.MONAME");
        }

        StringBuffer unionQuery = new StringBuffer("");
        unionQuery.append(initQuery);
        return unionQuery.toString();
    }

    /**
     * Copying is not supported; this always returns false without touching toWrite.
     */
    public boolean copyAs(Object originalID, Object toCopyID, DataObject toWrite) throws ReportException {
        return false;
    }

}
