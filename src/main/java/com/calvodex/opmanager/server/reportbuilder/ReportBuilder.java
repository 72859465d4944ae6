/*
 * Assembles report-builder output for devices and interfaces. It picks an interface,
 * interface-table, traffic-utilization or device builder from the report category, monitor list
 * and view of a CustomReportParams. Device tables are built by running several prepared queries
 * from one GraphicalReportQueryProvider in turn and merging their rows into one map keyed by
 * device name. A shared sorted header set collects every column label. Each merge step creates a
 * device row the first time it sees the device, writes its own column, and fills "-" into rows it
 * did not touch, so every row carries every header. Static maps give resource keys and report
 * names for interface monitor names.
 *
 * Turns an HTTP report request into a filled CustomReportParams object, and binds typed string
 * values to a prepared statement. buildCustomReportParams first copies optional request parameters
 * and resolves the entity IDs. It then splits the requested monitors into availability and
 * performance groups, maps series names, and narrows the entities to the current user's scope.
 * Last, it decides on lazy loading for client graph requests. setPSValues stands apart and fills
 * statement placeholders by position from two parallel lists.
 *
 * Runs a graph query supplied by a GraphicalReportQueryProvider and reshapes its rows into nested
 * maps and lists that describe chart series. customReportParams.graphReportType picks one of three
 * modes. "Average" runs the provider's average query and groups series under a display key.
 * "Individual" builds a per-monitor tree of boxes and graphs. Any other value runs the per-device
 * query, rounds times to the minute and matches series by ID. The provider fills the parameter
 * type and value lists while building the SQL, and those lists go to setPSValues with the
 * statement before it runs.
 *
 * Builds the nested maps behind graphical performance reports: per-monitor consolidated min, max,
 * average and 95th-percentile figures read from the database, and the list of graph entries the
 * individual-report UI renders. getDevicesConsolidatedValues runs the provider's query once, and
 * sometimes a second time to add exact extreme values and their collection times to the entries
 * from the first pass. The two reArrange methods reshape graph maps built elsewhere into a flat
 * "individualGraphs" list, attaching consolidated values to each graph by matching keys. All state
 * is local to each call, and the rearranging methods take entries out of the maps passed in.
 *
 * Runs an availability query chosen by the report's graph type and reshapes its rows into the
 * nested maps and lists that a graph reads from resultMap. The query provider returns the SQL and
 * fills two parallel lists of parameter types and values, which are handed to setPSValues with the
 * statement before it runs. Average and combined modes store a list of series maps under one
 * localized availability title. Individual mode stores one map per managed-object name, each
 * holding an "availabilityData" box. Every data point is a list that starts with epoch
 * milliseconds and the availability value, followed by labels.
 *
 * Turns packet-loss and response-time rows from the database into nested chart-data maps for a
 * graphical report, writing them into the caller's resultMap. The single method picks an average
 * or a per-monitor query from the query provider, binds its parameters and walks the result set
 * once. It groups rows per metric in average and default mode, or per device and metric in
 * individual mode. Individual mode treats a change in DEVICENAME as the end of the previous
 * device's rows, and then adds "no data" entries for requested metrics it never saw. The result
 * set and statement are closed on every exit path.
 *
 * Builds the data behind custom report tables and NCM reports: per-device min, max and average
 * rows for performance, process, packet-loss and response-time monitors, NCM report rows, and the
 * column expressions used by interface reports. getTopTableReport is the table-view entry point.
 * It runs the performance query supplied by the GraphicalReportQueryProvider and groups rows under
 * a monitor heading. It then passes the same map to getProcessMonitorsTopTabularData and
 * getTableReportForPacketLossAndResponseTime, which append their own groups. Each query's text
 * comes from the provider together with paired psTypes and psValues lists, which are handed to
 * setPSValues with the prepared statement. NCM data is gathered one report type at a time and
 * merged into one map keyed by report type name.
 *
 * Builds interface traffic reports and interface table data. getAllTrafficData resolves each named
 * interface, loads its in, out and total traffic samples for the chosen period, and per interface
 * builds chart series, a 95th-percentile line and min/max/average figures. Depending on exportPdf,
 * the result is streamed as a PDF, returned as a plain traffic map, or wrapped with the report's
 * request parameters. getInterfaceTableData fills one ordered map, first with performance rows and
 * then with availability rows added by getInterfaceAvailTableViewData.
 *
 * Builds the maps and lists that interface report views render: a min/max/avg/95th table,
 * time-series graph data, and traffic graphs with flat 95th-percentile lines. Each method asks a
 * GraphicalReportQueryProvider for SQL text plus parallel lists of parameter types and values,
 * binds them with setPSValues on a pooled PreparedStatement, walks the result set and groups rows
 * into LinkedHashMaps, so output order follows query order. Monitor names become display labels
 * through INTERFACE_MONITOR_NAME_VS_DISPNAME and NmsUtil.GetString, units come from YAXIS_SCALE,
 * and device display names come from DeviceCacheHandler. getInterfaceModuleData combines graph and
 * availability data and switches to a per-interface layout when the report type is Individual.
 *
 * Turns report queries from a GraphicalReportQueryProvider into nested maps for interface traffic
 * charts and summary tables. getTrafficUtilizationData runs one time-series query and groups its
 * rows by interface ID into receive, transmit and, for byte reports, combined series of points.
 * getIntfConsolidatedValues runs a summary query for min, max, average and 95th percentile per
 * interface and monitor. It may then run a second query that writes the exact extreme values and
 * their collection times into the same maps. For each query, both methods open a connection from
 * RelationalAPI, bind the parameters the provider collected through setPSValues, and close
 * everything in finally.
 *
 * Turns process-monitor query results into nested maps for report tables and charts. Each public
 * method asks the GraphicalReportQueryProvider for a SQL string while it fills two parallel lists
 * of bind types and values, passes both lists to setPSValues on a pooled PreparedStatement, then
 * walks the rows and fills the caller's resultMap (and headers set) in place. Every row yields
 * three metrics in a fixed order: CPU percent, memory percent and absolute memory converted to MB.
 * Each metric is labelled by splitting a graphNameArr entry on " - " and resolving both halves
 * through NmsUtil.GetString. Errors are logged and swallowed, so callers keep whatever was added
 * before the failure.
 */
package com.calvodex.opmanager.server.reportbuilder;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.api.handler.v2.DeviceV2ApiHandler;
import com.adventnet.me.opmanager.server.intfmonitoring.IntfDataTableHandler;
import com.adventnet.me.opmanager.server.intfmonitoring.IntfTemplatesDBUtil;
import com.adventnet.me.opmanager.server.process.ProcessThresholdEventGenerator;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.me.opmanager.server.reports.CustomReportUtil;
import com.adventnet.me.opmanager.server.reports.InterfaceReports;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.PDFUtil;
import com.adventnet.me.opmanager.server.util.ScheduleReportUtil;
import com.adventnet.me.opmanager.utils.DefaultLogger;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.lang3.time.DateUtils;

/**
 * Holds no per-report state besides the logger, so one instance can serve several reports; every
 * method takes its parameters and query provider as arguments.
 */
public class ReportBuilder {

    private ReportsLogger logger = new ReportsLogger(ReportBuilder.class.getName());
    /**
     * Maps interface monitor names to the resource key of their y-axis label; traffic,
     * packet-count and utilization monitors share three keys between them.
     */
    public static final HashMap<String, String> YAXIS_SCALE = new HashMap<>();
    /**
     * Report titles keyed by interface monitor name; the two Total entries map to themselves.
     */
    public static final HashMap<String, String> REPORT_NAME;
    /**
     * Interface monitor name to display text, which is either a resource key or plain text such as
     * "Rx Errors".
     */
    public static final Map<String, String> INTERFACE_MONITOR_NAME_VS_DISPNAME;
    /**
     * Values compared against graphReportType; only INDIVIDUAL is checked here,
     * case-insensitively, to pick the per-device layout.
     */
    public static final String AVERAGE = "Average";
    public static final String INDIVIDUAL = "Individual";

    static {
        YAXIS_SCALE.put("Interface Rx Traffic", "webclient.devices.intfgraph.traffic");
        YAXIS_SCALE.put("Interface Tx Traffic", "webclient.devices.intfgraph.traffic");
        YAXIS_SCALE.put("All Traffic", "webclient.devices.intfgraph.traffic");
        YAXIS_SCALE.put("PacketsIN", "webclient.devices.intfgraph.packets");
        YAXIS_SCALE.put("Pactesout", "webclient.devices.intfgraph.packets");
        YAXIS_SCALE.put("Interface Rx Errors", "webclient.devices.intfgraph.packets");
        YAXIS_SCALE.put("Interface Tx Errors", "webclient.devices.intfgraph.packets");
        YAXIS_SCALE.put("Interface Rx Discards", "webclient.devices.intfgraph.packets");
        YAXIS_SCALE.put("Interface Tx Discards", "webclient.devices.intfgraph.packets");
        YAXIS_SCALE.put("Interface Rx Utilization", "webclient.devices.intfgraph.util");
        YAXIS_SCALE.put("Interface Tx Utilization", "webclient.devices.intfgraph.util");
        REPORT_NAME = new HashMap<String, String>();
        REPORT_NAME.put("Interface Rx Traffic", "Interfaces by Rx Traffic");
        REPORT_NAME.put("Interface Tx Traffic", "Interfaces by Tx Traffic");
        REPORT_NAME.put("Interface Rx Errors", "Interfaces by Rx Errors");
        REPORT_NAME.put("Interface Tx Errors", "Interfaces by Tx Errors");
        REPORT_NAME.put("Interface Rx Discards", "Interfaces by Rx Discards");
        REPORT_NAME.put("Interface Tx Discards", "Interfaces by Tx Discards");
        REPORT_NAME.put("Interface Rx Utilization", "Interfaces by Rx Utilization");
        REPORT_NAME.put("Interface Tx Utilization", "Interfaces by Tx Utilization");
        REPORT_NAME.put("Total Utilization", "Total Utilization");
        REPORT_NAME.put("Total Traffic", "Total Traffic");

        INTERFACE_MONITOR_NAME_VS_DISPNAME = new HashMap<String, String>();
        INTERFACE_MONITOR_NAME_VS_DISPNAME.put("Interface Rx Traffic", "opmanagerclient.list.switchgraphsmenu.InterfaceRxTraffic");
        INTERFACE_MONITOR_NAME_VS_DISPNAME.put("Interface Tx Traffic", "opmanagerclient.list.switchgraphsmenu.InterfaceTxTraffic");
        INTERFACE_MONITOR_NAME_VS_DISPNAME.put("Interface Rx Errors", "Rx Errors");
        INTERFACE_MONITOR_NAME_VS_DISPNAME.put("Interface Tx Errors", "Tx Errors");
        INTERFACE_MONITOR_NAME_VS_DISPNAME.put("Interface Rx Discards", "Rx Discards");
        INTERFACE_MONITOR_NAME_VS_DISPNAME.put("Interface Tx Discards", "Tx Discards");
        INTERFACE_MONITOR_NAME_VS_DISPNAME.put("Interface Rx Utilization", "webclient.device.vlan.rxutil");
        INTERFACE_MONITOR_NAME_VS_DISPNAME.put("Interface Tx Utilization", "webclient.device.vlan.txutil");
        INTERFACE_MONITOR_NAME_VS_DISPNAME.put("Traffic Utilization","webclient.snapshot.name.Interface.Utilization");
        INTERFACE_MONITOR_NAME_VS_DISPNAME.put("All Traffic","webclient.intfmonitor.alltraffic");
    }

    /**
     * Returns the report map, or an empty map when there is nothing to report on. Failures inside
     * the builders are logged and, for normal requests, swallowed so the caller still gets a map;
     * only export requests rethrow.
     */
    public Map getReportBuilderData(CustomReportParams customReportParams) throws Exception {
        // isExport becomes "true" only when additionalData holds "true" under isExport; any other
        // value, or a null map, keeps it "false".
        String isExport = "false";
        if(customReportParams.additionalData != null && customReportParams.additionalData.containsKey("isExport")) {
            if(customReportParams.additionalData.get("isExport").equals("true")) {
                isExport = "true";
            }
        }
        Map returnMap=new LinkedHashMap();
        try{
            // With no device list and entityMoid left at -1 there is no target, so an empty map is
            // returned; either a non-empty list or a set entity id is enough to proceed.
            if ((customReportParams.devicelist == null || customReportParams.devicelist.isEmpty()) && customReportParams.entityMoid == -1L) {
                return new HashMap();
            }
            if (customReportParams.monitorList.isEmpty()) {
                return new HashMap();
            }
            // One query provider is built per request and passed to every builder, so all queries
            // use the same parameters.
            GraphicalReportQueryProvider queryProvider = new GraphicalReportQueryProvider(customReportParams);
            if ("Interface".equals(customReportParams.reportCategory)) {
                returnMap = getInterfaceModuleData(customReportParams, queryProvider);
            } else if ("customInterface".equals(customReportParams.reportCategory) || Arrays.asList(customReportParams.monitorList.split(",")).contains("InterfacesAvailability")) {
                // reportType is overwritten on the shared params object, so later code reading it
                // sees Interface.
                customReportParams.reportType = "Interface";
                if(customReportParams.view.equals("table")){
                    returnMap = getInterfaceTableData(customReportParams, queryProvider);
                }else {
                    // All Traffic wins over Traffic Utilization when both are listed; the boolean
                    // tells getTrafficUtilization which of the two to build.
                    if (customReportParams.perfMonitorsList.contains("All Traffic")) {
                        returnMap = getTrafficUtilization(customReportParams, queryProvider, true);
                    } else if (customReportParams.perfMonitorsList.contains("Traffic Utilization")) {
                        returnMap = getTrafficUtilization(customReportParams, queryProvider, false);
                    } else {
                        returnMap = getInterfaceModuleData(customReportParams, queryProvider);
                    }
                }
            } else {
                returnMap = getDeviceModuleData(customReportParams, queryProvider);
            }
        } catch(Exception e){
            // returnMap is assigned only when a builder returns, so a swallowed exception leaves
            // the initial empty LinkedHashMap, which the checks below treat as empty.
            logger.warning("Exception while fetching Report Builder Data " + ", Message : " + e.getMessage());
            logger.throwing(e);
            if(isExport.equals("true")){
                throw e;
            }
        }
        // Extra flags are added by default; they are skipped only when isClientRequest is present
        // with a value other than "true".
        boolean addAddnlData = true;
        if (customReportParams.additionalData.containsKey("isClientRequest")) {
            if (!customReportParams.additionalData.get("isClientRequest").toString().equals("true")) {
                addAddnlData = false;
            }
        }
        if (addAddnlData) { //add additional data like disableValueType, showPreviewMessage
            // Flags go only into a non-empty result, so an empty or null map from a builder is
            // returned unchanged.
            if (returnMap != null && !returnMap.isEmpty()) {
                if (customReportParams.additionalData.containsKey("isRawTable") && customReportParams.additionalData.get("isRawTable").equals("true")) {
                    returnMap.put("disableValueType", "true");
                }
                if (customReportParams.additionalData.containsKey("showPreviewMessage") && customReportParams.additionalData.get("showPreviewMessage").equals(true)) {
                    returnMap.put("showPreviewMessage", "true");
                }
            }
        }
        return returnMap;
    }

    /**
     * Table view with combinedTable "true" merges all monitors into one row per device; other
     * table requests go to the top-N report. Any view other than table or graph yields null.
     */
    private Map getDeviceModuleData(CustomReportParams customReportParams, GraphicalReportQueryProvider queryProvider) throws Exception {
        if(customReportParams.view.equals("table")){
            if(customReportParams.combinedTable.equals("true")){
                return getCombinedTableReportForDevice(customReportParams,queryProvider);
            }else {
                return getTopTableReport(customReportParams, queryProvider);
            }
        }else if(customReportParams.view.equals("graph")){
            return getDevicesGraphicalData(customReportParams, queryProvider);
        }
        return null;
    }

    /**
     * Builds graph data: performance and process monitors first, then availability, packet loss
     * and response time are added into the same resultMap. For Individual reports the map is
     * reshaped per device and, unless the request is a widget request, gains a consolidatedValues
     * entry.
     */
    private Map getDevicesGraphicalData(CustomReportParams customReportParams, GraphicalReportQueryProvider queryProvider) throws Exception {
        boolean isAvailability = customReportParams.availMonitorsList.contains("DevicesAvailability");
        boolean isIndividual = ReportBuilder.INDIVIDUAL.equalsIgnoreCase(customReportParams.graphReportType);
        Map resultMap = new LinkedHashMap();
        if (!customReportParams.perfMonitorsList.isEmpty()) {
            resultMap = getGraphicalDataForDevices(customReportParams, queryProvider);
            // resultMap is filled in place by this call, so it must run after
            // getGraphicalDataForDevices has created the map.
            getProcessMonitorsGraphicalData(queryProvider, resultMap, isIndividual);
        }
        if (isAvailability) {
            getAvailabilityReportData(customReportParams, queryProvider, resultMap);
        }
        if (customReportParams.availMonitorsList.contains("Packet_Loss") || customReportParams.availMonitorsList.contains("ResponseTime")) {
            getPacketLossAndResponseTimeData(customReportParams, queryProvider, resultMap);
        }
        if (isIndividual) {
            // A request counts as a widget request only when additionalData has widgetRequest
            // equal to "true"; a null additionalData is treated as non-widget.
            boolean nonWidgetReq = customReportParams.additionalData == null || !customReportParams.additionalData.containsKey("widgetRequest") || !customReportParams.additionalData.get("widgetRequest").toString().equals("true");
            if (nonWidgetReq) {
                Map consolidatedValues = getDevicesConsolidatedValues(customReportParams, queryProvider);
                if (consolidatedValues != null && !consolidatedValues.isEmpty()) {
                    resultMap.put("consolidatedValues", consolidatedValues);
                }
            }
            // Reshaping runs after consolidatedValues is added, so that entry passes through it
            // too.
            return reArrangeDevicesDataForIndividualUI(resultMap);
        } else {
            return resultMap;
        }
    }

    /**
     * Merges every selected monitor into one row per device. Performance data creates the row map;
     * the process, packet-loss/response-time and availability steps then add columns to the same
     * rows and headers. The result holds the sorted header set and the row maps in first-seen
     * device order.
     */
    private Map getCombinedTableReportForDevice(CustomReportParams customReportParams, GraphicalReportQueryProvider queryProvider) throws Exception {
        // TreeSet keeps headers unique and in natural string order, whatever order the steps add
        // them in.
        Set headers = new TreeSet();
        Map<String, Map<String, String>> tableData = new LinkedHashMap();
        if(!customReportParams.perfMonitorsList.isEmpty()) {
            tableData = getPerfMonitorsDataForDevices(customReportParams, queryProvider, headers);
        }
        getProcessMonitorsCombinedTabularData(queryProvider, tableData, headers);
        if (!customReportParams.availMonitorsList.isEmpty()) {
            if (customReportParams.availMonitorsList.contains("Packet_Loss") || customReportParams.availMonitorsList.contains("ResponseTime")) {
                getResponseTimeAndPacketLossDataForDevices(customReportParams, tableData, headers, queryProvider);
                // The two names are removed from the caller's availMonitorsList so that the
                // availability step below runs only for other availability monitors; this changes
                // the params object for any later use.
                customReportParams.availMonitorsList.remove("Packet_Loss");
                customReportParams.availMonitorsList.remove("ResponseTime");
            }
            if (!customReportParams.availMonitorsList.isEmpty()) {
                getAvailabilityReportTableData(customReportParams, tableData, headers, queryProvider);
            }
        }
        Map resultMap = new HashMap();
        resultMap.put("headers", headers);
        resultMap.put("result", tableData.values());
        return resultMap;
    }
    
    /**
     * Runs the device performance query and builds rows keyed by DEVICENAME, adding one column per
     * graph. Returns an empty map when the provider gives no query; SQL errors are logged and
     * rethrown after the statement and result set are closed.
     */
    private Map getPerfMonitorsDataForDevices(CustomReportParams customReportParams,GraphicalReportQueryProvider queryProvider,Set headers) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String,Map<String,String>> toReturn = new LinkedHashMap<String, Map<String, String>>();
        try{
            List<String> psValues = new ArrayList<String>();
            List<String> psTypes = new ArrayList<String>();           
            // The provider fills psTypes and psValues in step with the placeholders of the query
            // it returns, and setPSValues binds them in that order.
            String query = queryProvider.getDevicePerfMonitorsQueryForTableView(psTypes,psValues);
            if (query == null || query.isEmpty()) {
                return toReturn;
            }
            ps = ConnectionPool.getInstance().getPreparedStatement(query);
            setPSValues(ps, psTypes, psValues);
            rs = NmsUtil.relapi.executeQuery(ps);
            String deviceName;
            Map<String,String> deviceMap;
            while (rs.next()) {
                // The first row for a device creates its map with deviceName and deviceDiplayName;
                // later rows for the same device reuse it.
                if( (deviceMap = toReturn.get(deviceName = rs.getString("DEVICENAME"))) == null) {
                    toReturn.put(deviceName, deviceMap = new LinkedHashMap<String, String>());
                    deviceMap.put("deviceName", deviceName);
                    deviceMap.put("deviceDiplayName", rs.getString("DEVICEDISPLAYNAME"));
                }                                
                // seriesType names the result column to read. A SQL NULL gives "-"; otherwise the
                // value is formatted by ReportUtil.getGraphDecimalFormat.
                String dataValue = rs.getString(customReportParams.seriesType);
                String tempVal = "-";
                if(dataValue != null){
                    tempVal = ReportUtil.getGraphDecimalFormat(rs.getDouble(customReportParams.seriesType));
                }
                // Column labels are graph name, protocol in brackets and y-axis text, e.g. "CPU
                // Utilization (SNMP) - Percentage". Multiplenode graphs insert PDNAME before the
                // axis text, so each node gets its own column. The same label is used for the
                // header and the row key.
                if (!"multiplenode".equalsIgnoreCase(rs.getString("GRAPHTYPENAME"))) {                
                    headers.add(NmsUtil.GetString(rs.getString("GRAPHDISPLAYNAME")) + " " + '(' + rs.getString("PROTOCOL") + ')' + " - " + NmsUtil.GetString(rs.getString("YAXISTEXT")));
                    deviceMap.put(NmsUtil.GetString(rs.getString("GRAPHDISPLAYNAME")) + " " + '(' + rs.getString("PROTOCOL") + ')' + " - " + NmsUtil.GetString(rs.getString("YAXISTEXT")), tempVal);
                }else{
                    headers.add(NmsUtil.GetString(rs.getString("GRAPHDISPLAYNAME")) + " " + '(' + rs.getString("PROTOCOL") + ')' + " - " + rs.getString("PDNAME") + " - " + NmsUtil.GetString(rs.getString("YAXISTEXT")));
                    deviceMap.put(NmsUtil.GetString(rs.getString("GRAPHDISPLAYNAME")) + " " + '(' + rs.getString("PROTOCOL") + ')' + " - " + rs.getString("PDNAME") + " - " + NmsUtil.GetString(rs.getString("YAXISTEXT")), tempVal);
                }
            }
        }catch(Exception e){
            logger.warning("Exception in getPerfMonitorsDataForDevices, Message " + e.getMessage());
            logger.throwing(e);
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
        }
        return toReturn;  
    }
    
    /**
     * Adds packet-loss and response-time columns to tableData. Column 4 of each row names the
     * instance: "Device" rows fill response time, and any other non-null instance fills packet
     * loss, with column 3 stored as a whole number. Devices not yet present get new rows built
     * from columns 1 and 2.
     */
    private void getResponseTimeAndPacketLossDataForDevices(CustomReportParams customReportParams, Map<String, Map<String, String>> tableData, Set headers, GraphicalReportQueryProvider queryProvider) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Header labels are resolved once and reused as row keys, so a header and its cells
            // always match.
            String packetLoss = NmsUtil.GetString("PacketLoss") + " - " + NmsUtil.GetString("Percentage");
            String responseTime = NmsUtil.GetString("ResponseTime") + " - " + NmsUtil.GetString("MilliSeconds");
            // Selects the instance filter: both monitors give "'Device','Packet_Loss'", only
            // Packet_Loss gives "'Packet_Loss'", and ResponseTime alone falls to "'Device'".
            String instance = customReportParams.availMonitorsList.contains("Packet_Loss") && customReportParams.availMonitorsList.contains("ResponseTime") ? "'Device','Packet_Loss'" : customReportParams.availMonitorsList.contains("Packet_Loss") ? "'Packet_Loss'" : "'Device'";

            List<String> psTypes = new ArrayList<String>();
            List<String> psValues = new ArrayList<String>();
            String pktLossAndRspTmeMonitorsQuery = queryProvider.getPktLossAndRspTmeMonitorsQuery(psTypes, psValues, false, instance);

            if (pktLossAndRspTmeMonitorsQuery == null || pktLossAndRspTmeMonitorsQuery.isEmpty()) {
                return;
            }            
            ps = ConnectionPool.getInstance().getPreparedStatement(pktLossAndRspTmeMonitorsQuery);
            setPSValues(ps, psTypes, psValues);
            rs = NmsUtil.relapi.executeQuery(ps);
            boolean isEmpty = true;
            String deviceName;
            Map<String,String> deviceMap;
            while(rs.next()){
                if((deviceMap = tableData.get(deviceName = rs.getString(2))) == null) {
                    tableData.put(deviceName, deviceMap = new LinkedHashMap<String, String>());
                    deviceMap.put("deviceName", deviceName);
                    deviceMap.put("deviceDiplayName",rs.getString(1));
                }
                String instanceVal = rs.getString(4);
                if(instanceVal != null){
                    String monitorName = instanceVal.equals("Device") ? responseTime : packetLoss;
                    // getLong drops any fraction, so a value of 12.7 is stored as "12", and a NULL
                    // reads as 0.
                    deviceMap.put(monitorName, ""+rs.getLong(3));
                    isEmpty = false;
                } 
            }
            // Headers are added and gaps filled only when at least one row had an instance; with
            // no data the table gets no such columns at all.
            if(!isEmpty){
                Iterator<Map.Entry<String, Map<String, String>>> ite = tableData.entrySet().iterator();
                Map.Entry<String, Map<String, String>> entry;
                String devName;
                Map<String, String> devicesMap;                
                while (ite.hasNext()) {
                    entry = ite.next();
                    devName = entry.getKey();
                    devicesMap = entry.getValue();
                    // Every row, including rows created by earlier steps, gets "-" for a requested
                    // column it lacks, so the table stays rectangular. The put back into tableData
                    // stores the same map object and changes nothing.
                    if (devicesMap.get(packetLoss) == null && instance.contains("Packet_Loss")) {
                        devicesMap.put(packetLoss, "-");
                        tableData.put(devName, devicesMap);
                    }
                    if (devicesMap.get(responseTime) == null && instance.contains("Device")) {
                        devicesMap.put(responseTime, "-");
                        tableData.put(devName, devicesMap);
                    }
                }
                if(instance.contains("Packet_Loss")){
                    headers.add(packetLoss);
                }
                if(instance.contains("Device")){
                    headers.add(responseTime);
                }                
            }            
        } catch (Exception e) {
            logger.warning("Exception occurred in getResponseTimeAndPacketLossDataForDevices, Message :" + e.getMessage());
            logger.throwing(e);
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
        }        
    }
    
    /**
     * Adds one availability percentage column to tableData from the provider's availability query,
     * creating rows for devices not yet present and padding the other rows with "-".
     */
    private void getAvailabilityReportTableData(CustomReportParams customReportParams, Map<String, Map<String, String>> tableData,  Set headers,GraphicalReportQueryProvider queryProvider) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            List<String> psTypes = new ArrayList<String>();
            List<String> psValues = new ArrayList<String>();
            String availabilityQuery = queryProvider.getAvailabilityQuery(psTypes, psValues, false);
            if (availabilityQuery == null || availabilityQuery.isEmpty()) {
                return;
            }                        
            // The label switches to Interfaces Availability when that monitor is listed; otherwise
            // it is Devices Availability.
            String availabilityName = NmsUtil.GetString("DevicesAvailability") + " - " + NmsUtil.GetString("Percentage");
            if (customReportParams.availMonitorsList != null && customReportParams.availMonitorsList.contains("InterfacesAvailability")) {
                availabilityName = NmsUtil.GetString("Interfaces Availability") + " - " + NmsUtil.GetString("Percentage");
            }
            ps = ConnectionPool.getInstance().getPreparedStatement(availabilityQuery);
            setPSValues(ps, psTypes, psValues);
            rs = NmsUtil.relapi.executeQuery(ps);
            boolean isEmpty = true;
            String deviceName;
            Map<String,String> deviceMap;
            while(rs.next()){
                if((deviceMap = tableData.get(deviceName = rs.getString(2))) == null) {
                    tableData.put(deviceName, deviceMap = new LinkedHashMap<String, String>());
                    deviceMap.put("deviceName", deviceName);
                    deviceMap.put("deviceDiplayName",rs.getString(1));
                }
                String avail = "-";
                // A NULL availability shows as "-"; any other value is formatted with
                // ReportUtil.getGraphDecimalFormat.
                if(rs.getString(3) != null){
                    avail = ReportUtil.getGraphDecimalFormat(rs.getDouble(3));
                }                                
                deviceMap.put(availabilityName, avail);
                isEmpty = false;
            }
            if(!isEmpty){
                // headers may be null here; the cells are still filled in that case.
                if(headers != null){
                    headers.add(availabilityName);
                }
                Iterator<Map.Entry<String, Map<String, String>>> ite = tableData.entrySet().iterator();
                Map.Entry<String, Map<String, String>> entry;
                String devName;
                Map<String, String> devicesMap;                
                while (ite.hasNext()) {
                    entry = ite.next();
                    devName = entry.getKey();
                    devicesMap = entry.getValue();
                    if (devicesMap.get(availabilityName) == null) {
                        devicesMap.put(availabilityName, "-");
                        tableData.put(devName, devicesMap);
                    }
                }                
            }            
        } catch(Exception e) {
            logger.warning("Exception in getAvailabilityReportTableData, Message :" + e.getMessage());
            logger.throwing(e);
            throw e;
        } finally {
            // Both resources are closed on success and on failure, since this block also runs
            // after the rethrow above.
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
        }        
    }
    

    /**
     * Index i of both lists binds JDBC placeholder i + 1, because placeholders are 1-based;
     * psTypes must be at least as long as psValues. Type names match case-insensitively, and a
     * type other than STRING, DOUBLE or LONG binds nothing for that position. A value that does
     * not parse as a number throws NumberFormatException.
     */
    public void setPSValues(PreparedStatement ps, List<String> psTypes, List<String> psValues) throws Exception
    {
        for(int i = 0; i < psValues.size(); i++)
        {
            String type = psTypes.get(i);
            if(type.equalsIgnoreCase("STRING"))
            {
                ps.setString(i + 1, psValues.get(i));
            }
            else if(type.equalsIgnoreCase("DOUBLE"))
            {
                ps.setDouble(i + 1, Double.parseDouble(psValues.get(i)));
            }
            else if(type.equalsIgnoreCase("LONG"))
            {
                ps.setLong(i + 1, Long.parseLong(psValues.get(i)));
            }
        }
    }

    /**
     * Fields whose parameter is absent keep whatever CustomReportParams starts with, except view,
     * monitorList and tabletypetoView, which are assigned even when null. Several fields are set
     * more than once, so the later step decides the final value.
     */
    public CustomReportParams buildCustomReportParams(HttpServletRequest request) {
        String deviceMOIDList = request.getParameter("deviceMOIDList");
        String deviceList = request.getParameter("deviceList");
        CustomReportParams customReportParams = new CustomReportParams();
        customReportParams.userId = APIUtil.getInstance().getUserId();
        if (request.getParameter("reportCategory") != null) {
            customReportParams.reportCategory = request.getParameter("reportCategory");
        }
        // An interface list takes the place of the device ID list and forces the interface
        // category, though the request URI check further down can still change the category.
        if (request.getParameter("intfList") != null) {
            deviceMOIDList = request.getParameter("intfList");
            customReportParams.reportCategory = "customInterface";
        }
        if (request.getParameter("repName") != null) {
            customReportParams.reportName = request.getParameter("repName");
        }
        if (request.getParameter("timePeriod") != null) {
            customReportParams.timePeriod = request.getParameter("timePeriod");
        }
        if (request.getParameter("timeToDisplay") != null) {
            customReportParams.timeToDisplay = request.getParameter("timeToDisplay");
        }
        if (request.getParameter("timeWindow") != null) {
            customReportParams.timeWindow = request.getParameter("timeWindow");
        }
        if (request.getParameter("endHour") != null) {
            customReportParams.endHour = request.getParameter("endHour");
        }
        if (request.getParameter("endDate") != null) {
            customReportParams.endTime = request.getParameter("endDate");
        }
        if (request.getParameter("tableView") != null) {
            customReportParams.tableview = request.getParameter("tableView");
        }
        if (request.getParameter("startHour") != null) {
            customReportParams.startHour = request.getParameter("startHour");
        }
        if (request.getParameter("startDate") != null) {
            customReportParams.startTime = request.getParameter("startDate");
        }
        if (request.getParameter("tableType") != null) {
            customReportParams.tableType = request.getParameter("tableType");
        }
        // Business-hour data is recorded only when isBusinessHour parses as true
        // (case-insensitively) and a rule ID is also given.
        if (Boolean.parseBoolean(request.getParameter("isBusinessHour")) && request.getParameter("bhRuleId") != null) {
            customReportParams.additionalData.put("isBusinessHour", "true");
            customReportParams.additionalData.put("bhRuleId", request.getParameter("bhRuleId"));
        }
        customReportParams.view = request.getParameter("view");
        // The export module type follows the view: graph gives "2" and table gives "3"; any other
        // view leaves it unchanged.
        if ("graph".equals(customReportParams.view)) {
            customReportParams.moduleTypeForExport = "2";
        } else if ("table".equals(customReportParams.view)) {
            customReportParams.moduleTypeForExport = "3";
        }
        customReportParams.monitorList = request.getParameter("monitorList");
        // This value is temporary, because devicelist is replaced by the resolved ID list after
        // the lookups below.
        customReportParams.devicelist = request.getParameter("deviceList");
        customReportParams.tabletypetoView = request.getParameter("tabletypetoView");
        if (request.getParameter("combinedTable") != null) {
            customReportParams.combinedTable = request.getParameter("combinedTable");
        }
        if (request.getParameter("graphType") != null) {
            customReportParams.graphType = request.getParameter("graphType");
        }
        // When present, viewType wins over the earlier tabletypetoView parameter.
        if (request.getParameter("viewType") != null) {
            customReportParams.tabletypetoView = request.getParameter("viewType");
        }
        String graphReportType = request.getParameter("graphReportType");
        if (graphReportType != null) {
            customReportParams.graphReportType = graphReportType;
        }
        String seriesType = request.getParameter("seriesType");
        if (seriesType != null && !seriesType.isEmpty()) {
            customReportParams.seriesType = seriesType;
        }
        // When neither deviceMOIDList nor intfList supplied IDs, the comma-separated device names
        // in deviceList are turned into IDs, so deviceList must be present in that case.
        if (deviceMOIDList == null || deviceMOIDList.isEmpty()) {
            deviceMOIDList = CustomReportUtil.getInstance().getMoIdFromDeviceName(deviceList.split(","));
        }
        customReportParams.devicelist = deviceMOIDList;
        // For a custom period the display text joins the bounds, for example start "S", hour "9",
        // end "E", hour "17" gives "S :9 - E :17"; any other period is shown by its own name.
        if ("custom".equalsIgnoreCase(customReportParams.timePeriod)) {
            customReportParams.timeToDisplay = customReportParams.startTime + " :" + customReportParams.startHour + " - " + customReportParams.endTime + " :" + customReportParams.endHour;
        } else {
            customReportParams.timeToDisplay = customReportParams.timePeriod;
        }
        customReportParams.timeKey = customReportParams.timePeriod;
        // monitorList must be present. The two Meraki uplink monitors are dropped from both
        // groups, and remove(Object) deletes only the first matching entry.
        ArrayList<String> monitorsList = new ArrayList<String>(Arrays.asList(customReportParams.monitorList.split(",")));
        if (monitorsList.contains("MerakiUplinkLossAndLatency"))
        {
            monitorsList.remove("MerakiUplinkLossAndLatency");
        }
        if (monitorsList.contains("MerakiUplinkUsage")) {
            monitorsList.remove("MerakiUplinkUsage");
        }
        customReportParams.availMonitorsList = new ArrayList();
        customReportParams.perfMonitorsList = new ArrayList();
        // Interface availability excludes the device availability checks, so with
        // "InterfacesAvailability,ResponseTime,CPU" the availability group is
        // [InterfacesAvailability] and ResponseTime stays with CPU in the performance group.
        if (monitorsList.contains("InterfacesAvailability")) {
            monitorsList.remove("InterfacesAvailability");
            customReportParams.availMonitorsList.add("InterfacesAvailability");
        } else {
            if (monitorsList.contains("DevicesAvailability")) {
                monitorsList.remove("DevicesAvailability");
                customReportParams.availMonitorsList.add("DevicesAvailability");
            }
            if (monitorsList.contains("ResponseTime")) {
                monitorsList.remove("ResponseTime");
                customReportParams.availMonitorsList.add("ResponseTime");
            }
            if (monitorsList.contains("Packet_Loss")) {
                monitorsList.remove("Packet_Loss");
                customReportParams.availMonitorsList.add("Packet_Loss");
            }
        }
        // Every monitor not moved to the availability group, duplicates included, counts as a
        // performance monitor.
        customReportParams.perfMonitorsList = monitorsList;
        if (customReportParams.seriesType != null) {
            // MIN, MAX and AVG are renamed to their stored column names; any other series type
            // passes through unchanged.
            switch (customReportParams.seriesType) {
                case "MIN":
                    customReportParams.seriesType = "MINVALUE";
                    break;
                case "MAX":
                    customReportParams.seriesType = "MAXVALUE";
                    break;
                case "AVG":
                    customReportParams.seriesType = "VAL";
                    break;
            }
        }
        // The endpoint path overrides any category taken from parameters or set by intfList.
        if (request.getRequestURI().contains("/getReportData")) {
            customReportParams.reportCategory = "Device";
        } else if (request.getRequestURI().contains("/getInterfaceReports")) {
            customReportParams.reportCategory = "customInterface";
        }
        // Restrict the entities to those the logged-in user may see
        if (APIUtil.getInstance().getUserName() != null) {
            // Interface categories are checked against the interface scope and all others against
            // the device scope; the returned value replaces devicelist.
            if("Interface".equals(customReportParams.reportCategory) || "customInterface".equals(customReportParams.reportCategory)){
                customReportParams.devicelist = CustomReportUtil.getInstance().getValidInterfaceMOIDsForScopedUser(Arrays.asList(customReportParams.devicelist.split(",")));
            }else{
                customReportParams.devicelist = CustomReportUtil.getInstance().getValidDeviceMOIDsForScopedUser(Arrays.asList(customReportParams.devicelist.split(",")));
            }
        }
        // Counts comma-separated entries, so an empty string still counts as 1.
        customReportParams.entitiesSize = customReportParams.devicelist.split(",").length;
        Properties props = (Properties) APIThreadLocal.get();
        // The thread-local Properties must already hold isClientRequest for this thread, otherwise
        // the toString call fails.
        Boolean isClientRequest = Boolean.parseBoolean(props.get("isClientRequest").toString());
        customReportParams.additionalData.put("isClientRequest", isClientRequest+"");
        // Checks run left to right, so graphReportType is read only for client graph requests,
        // where it must be non-null. Lazy loading applies only to Individual or Average graphs on
        // the two report endpoints.
        if(isClientRequest && "graph".equals(customReportParams.view) && (customReportParams.graphReportType.equals("Individual") || customReportParams.graphReportType.equals("Average") ) && (request.getRequestURI().contains("/getReportData") || request.getRequestURI().contains("/getInterfaceReports"))){
            CustomReportUtil.getInstance().setLazyLoadingParams(customReportParams, request, true);
            // The preview message is flagged only when setLazyLoadingParams chose server-side lazy
            // loading.
            if (customReportParams.additionalData.containsKey("lazyLoadInServer")) {
                customReportParams.additionalData.put("showPreviewMessage", true);
            }
        }
        return customReportParams;
    }

    /**
     * Returns an insertion-ordered map from a display key to a list of series maps in Average and
     * default modes, or the per-monitor map in Individual mode when it has entries; an empty map
     * when the provider gives no query; any exception is logged and rethrown after the statement
     * and result set are closed.
     */
    public Map getGraphicalDataForDevices(CustomReportParams customReportParams, GraphicalReportQueryProvider queryProvider) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map toReturn = new LinkedHashMap();
        Map graphMap = null;
        ArrayList policylist = new ArrayList();
        ArrayList datalist = new ArrayList();
        ArrayList templist = null;
        // Holds keys that already received a data point so later rows without a time for the same
        // key can be skipped; in Individual mode it holds the moname+POLICYNAME keys that have
        // been seen with an instance.
        Set<String> unqKeysAddedInResponse = new HashSet<String>();
        // Both checks ignore case and are false for a null or unknown type, which sends control to
        // the default per-device branch.
        boolean isAverage = "Average".equalsIgnoreCase(customReportParams.graphReportType);
        boolean isIndividual = "Individual".equalsIgnoreCase(customReportParams.graphReportType);
        try {
            // The provider appends to these two lists in step with the placeholders it writes into
            // the SQL, so index i of each describes the same parameter.
            List<String> psTypes = new ArrayList<String>();
            List<String> psValues = new ArrayList<String>();
            String query;
            if (isAverage) {
                query = queryProvider.getPerfMonitorAvgQueryForDevices(psTypes, psValues);
            } else {
                query = queryProvider.getPerfMonitorQueryForDevices(psTypes, psValues);
            }
            // A null or empty query ends the call before the connection pool is touched, so ps and
            // rs stay null and the finally block closes nothing.
            if (query == null || query.isEmpty()) {
                return toReturn;
            }
            ps = ConnectionPool.getInstance().prepareStatement(query);
            this.setPSValues(ps, psTypes, psValues);
            rs = ps.executeQuery();
            if (isAverage) {
                while (rs.next()) {
                    // Group key built from three columns, e.g. GRAPHDISPLAYNAME "CPU", PROTOCOL
                    // "SNMP", YAXISTEXT "%" gives "CPU (SNMP) - %"; several policies sharing this
                    // text land in the same group.
                    String policyName = NmsUtil.GetString(rs.getString("GRAPHDISPLAYNAME")) + " " + '(' + rs.getString("PROTOCOL") + ')' + " - " + NmsUtil.GetString(rs.getString("YAXISTEXT"));
                    // The first row for a key creates the group's series list and its first series
                    // map, even if that row has no time.
                    if (toReturn.get(policyName) == null) {
                        policylist = new ArrayList();
                        toReturn.put(policyName, policylist);
                        graphMap = new HashMap();
                        policylist.add(graphMap);
                        String monitortype = rs.getString("GRAPHTYPENAME");
                        graphMap.put("policyName", rs.getString("POLICYNAME"));
                        datalist = new ArrayList();
                        templist = new ArrayList();
                        // A row with a null TTIME still creates the group, but its series map gets
                        // no seriesname and an empty data list, so later rows can never match it
                        // and will start a new series.
                        if (rs.getObject("TTIME") != null) {
                            unqKeysAddedInResponse.add(policyName);
                            Long xVal = rs.getLong("TTIME");
                            new Date(xVal);
                            // Average point layout: [TTIME, formatted VAL, GRAPHDISPLAYNAME], plus
                            // PDNAME for "multiplenode" monitors; the value is formatted by
                            // getGraphDecimalFormat and parsed back, so that format must stay
                            // readable by Double.parseDouble.
                            templist.add(xVal);
                            templist.add(Double.parseDouble(ReportUtil.getGraphDecimalFormat(rs.getDouble("VAL"))));
                            templist.add(rs.getString("GRAPHDISPLAYNAME"));
                            if (monitortype != null && "multiplenode".equals(monitortype)) {
                                templist.add(rs.getString("PDNAME"));
                            }
                            datalist.add(templist);
                            if (monitortype != null && "multiplenode".equals(monitortype)) {
                                // For "multiplenode" the series is named "PDNAME -
                                // GRAPHDISPLAYNAME", e.g. "eth0 - Traffic"; otherwise the display
                                // name alone.
                                graphMap.put("seriesname", rs.getString("PDNAME") + " - " + rs.getString("GRAPHDISPLAYNAME"));
                            } else {
                                graphMap.put("seriesname", rs.getString("GRAPHDISPLAYNAME"));
                            }
                        }
                        graphMap.put("data", datalist);
                    } else {
                        // For an existing key, scans the group's series in order and gives the
                        // point to the first whose name equals either the plain display name or
                        // the "PDNAME - display name" form.
                        ArrayList<HashMap> temppollist = (ArrayList)toReturn.get(policyName);
                        Iterator<HashMap> ite = temppollist.iterator();
                        boolean flag = false;
                        while (ite.hasNext()) {
                            HashMap tempo = ite.next();
                            if (tempo.get("seriesname") != null && (tempo.get("seriesname").equals(rs.getString("GRAPHDISPLAYNAME")) || tempo.get("seriesname").equals(rs.getString("PDNAME") + " - " + rs.getString("GRAPHDISPLAYNAME")))) {
                                ArrayList temppolllist = (ArrayList)tempo.get("data");
                                templist = new ArrayList();
                                if (rs.getObject("TTIME") != null) {
                                    Long xVal = rs.getLong("TTIME");
                                    templist.add(xVal);
                                    templist.add(Double.parseDouble(ReportUtil.getGraphDecimalFormat(rs.getDouble("VAL"))));
                                    templist.add(rs.getString("GRAPHDISPLAYNAME"));
                                    // PDNAME is appended only when the matched series uses the
                                    // combined name, so points carry the same label as the series
                                    // that holds them.
                                    if (tempo.get("seriesname").equals(rs.getString("PDNAME") + " - " + rs.getString("GRAPHDISPLAYNAME"))) {
                                        templist.add(rs.getString("PDNAME"));
                                    }
                                    temppolllist.add(templist);
                                }
                                flag = true;
                                break;
                            }
                        }
                        // When no series matched and the row has a time, a new series map is
                        // appended to the same group; rows with no match and no time add nothing.
                        if (!flag && rs.getObject("TTIME") != null) {
                            HashMap tempgraphMap = new HashMap();
                            temppollist.add(tempgraphMap);
                            String monitortype = rs.getString("GRAPHTYPENAME");
                            String policyname = rs.getString("POLICYNAME");
                            tempgraphMap.put("policyName", policyname);
                            datalist = new ArrayList();
                            templist = new ArrayList();
                            unqKeysAddedInResponse.add(policyname);
                            Long xVal = rs.getLong("TTIME");
                            templist.add(xVal);
                            templist.add(Double.parseDouble(ReportUtil.getGraphDecimalFormat(rs.getDouble("VAL"))));
                            templist.add(rs.getString("GRAPHDISPLAYNAME"));
                            if (monitortype != null && "multiplenode".equals(monitortype)) {
                                templist.add(rs.getString("PDNAME"));
                            }
                            datalist.add(templist);
                            if (monitortype != null && "multiplenode".equals(monitortype)) {
                                tempgraphMap.put("seriesname", rs.getString("PDNAME") + " - " + rs.getString("GRAPHDISPLAYNAME"));
                            } else {
                                tempgraphMap.put("seriesname", rs.getString("GRAPHDISPLAYNAME"));
                            }
                            tempgraphMap.put("data", datalist);
                        }
                    }
                }
            } else if (isIndividual) {
                // Tree built here: moname maps to boxes keyed by seriesUniqueKey; each box holds
                // deviceName, monitorName, yAxisText, policyName, entityMoid and "graphs", which
                // maps graphUniqueKey to {seriesname, data}.
                Map individualGraphData = new HashMap();
                while (rs.next()) {
                    String moname = rs.getString("MONAME");
                    String entityMoid = rs.getString("MOID");
                    String policyNameFromQuery = rs.getString("POLICYNAME");
                    String instanceFromQuery = rs.getString("INSTANCE");
                    String graphDisplayName = NmsUtil.GetString(rs.getString("GRAPHDISPLAYNAME")) + " (" + rs.getString("PROTOCOL") + ") - " + NmsUtil.GetString(rs.getString("YAXISTEXT"));
                    // Both keys start as moname and POLICYNAME joined with no separator, e.g.
                    // "m1"+"p1" gives "m1p1"; only the graph key is later extended with the
                    // instance and, for "multiplenode", with NAME.
                    String graphUniqueKey = moname + policyNameFromQuery;
                    String seriesUniqueKey = moname + policyNameFromQuery;
                    String monitorType = rs.getString("GRAPHTYPENAME");
                    String seriesName = "";
                    // A row with an INSTANCE marks its base key as seen, so any later row for the
                    // same moname and policy without an instance is skipped; rows without an
                    // instance that come first still create a box and an empty graph.
                    if (instanceFromQuery != null) {
                        seriesName = instanceFromQuery;
                        unqKeysAddedInResponse.add(graphUniqueKey);
                        graphUniqueKey += instanceFromQuery;
                    } else if (unqKeysAddedInResponse.contains(graphUniqueKey)) {
                        continue;
                    }
                    // For "multiplenode" NAME replaces any instance as the series name; otherwise
                    // an instance of literally "-1" is shown as DEVICENAME, though the graph key
                    // keeps the "-1" suffix, e.g. "m1p1-1".
                    if ("multiplenode".equals(monitorType)) {
                        seriesName = rs.getString("NAME");
                        graphUniqueKey += seriesName;
                    } else if (seriesName.equals("-1")) {
                        seriesName = rs.getString("DEVICENAME");
                    }

                    // Walks moname, then box, then graph, creating whichever level is missing;
                    // only rows with an instance add a point at the level reached.
                    if (individualGraphData.containsKey(moname)) {
                        Map eachMonitorData = (Map) individualGraphData.get(moname);
                        if (eachMonitorData.containsKey(seriesUniqueKey)) {
                            Map eachBox = (Map) eachMonitorData.get(seriesUniqueKey);
                            Map graphData = (Map) eachBox.get("graphs");
                            if (graphData.containsKey(graphUniqueKey)) {
                                Map eachGraphData = (Map) graphData.get(graphUniqueKey);
                                if (instanceFromQuery != null) {
                                    List data = (List) eachGraphData.get("data");
                                    List eachGraphPoint = new ArrayList();
                                    data.add(eachGraphPoint);
                                    eachGraphPoint.add(rs.getLong("TTIME"));
                                    // Individual point layout: [TTIME, value of the column named
                                    // by customReportParams.seriesType, DEVICENAME,
                                    // GRAPHDISPLAYNAME], plus INSTANCE for "multiple" or NAME for
                                    // "multiplenode"; seriesType must name a numeric column in the
                                    // result.
                                    eachGraphPoint.add(Double.parseDouble(ReportUtil.getGraphDecimalFormat(rs.getDouble(customReportParams.seriesType))));
                                    eachGraphPoint.add(rs.getString("DEVICENAME"));
                                    eachGraphPoint.add(rs.getString("GRAPHDISPLAYNAME"));
                                    if (monitorType != null && "multiple".equals(monitorType)) {
                                        eachGraphPoint.add(rs.getString("INSTANCE"));
                                    } else if (monitorType != null && "multiplenode".equals(monitorType)) {
                                        eachGraphPoint.add(rs.getString("NAME"));
                                    }
                                }
                            } else {
                                // A new graph inside an existing box takes its series name from
                                // the row that first produced its key.
                                Map eachGraphData = new HashMap();
                                eachGraphData.put("seriesname", seriesName);
                                List data = new ArrayList();
                                eachGraphData.put("data", data);
                                if (instanceFromQuery != null) {
                                    List eachGraphPoint = new ArrayList();
                                    data.add(eachGraphPoint);
                                    eachGraphPoint.add(rs.getLong("TTIME"));
                                    eachGraphPoint.add(Double.parseDouble(ReportUtil.getGraphDecimalFormat(rs.getDouble(customReportParams.seriesType))));
                                    eachGraphPoint.add(rs.getString("DEVICENAME"));
                                    eachGraphPoint.add(rs.getString("GRAPHDISPLAYNAME"));
                                    if (monitorType != null && "multiple".equals(monitorType)) {
                                        eachGraphPoint.add(rs.getString("INSTANCE"));
                                    } else if (monitorType != null && "multiplenode".equals(monitorType)) {
                                        eachGraphPoint.add(rs.getString("NAME"));
                                    }
                                }
                                graphData.put(graphUniqueKey, eachGraphData);
                            }
                        } else {
                            // A new box under a known monitor copies its descriptive fields from
                            // the row that creates it; later rows for the same box do not update
                            // them.
                            Map eachBox = new HashMap();
                            eachMonitorData.put(seriesUniqueKey, eachBox);
                            eachBox.put("deviceName", rs.getString("DEVICENAME"));
                            eachBox.put("monitorName", graphDisplayName);
                            eachBox.put("yAxisText", NmsUtil.GetString(rs.getString("YAXISTEXT")));
                            eachBox.put("policyName", policyNameFromQuery);
                            eachBox.put("entityMoid", entityMoid);
                            Map graphData = new HashMap();
                            eachBox.put("graphs", graphData);
                            Map eachGraphData = new HashMap();
                            eachGraphData.put("seriesname", seriesName);
                            List data = new ArrayList();
                            eachGraphData.put("data", data);
                            if (instanceFromQuery != null) {
                                List eachGraphPoint = new ArrayList();
                                data.add(eachGraphPoint);
                                eachGraphPoint.add(rs.getLong("TTIME"));
                                eachGraphPoint.add(Double.parseDouble(ReportUtil.getGraphDecimalFormat(rs.getDouble(customReportParams.seriesType))));
                                eachGraphPoint.add(rs.getString("DEVICENAME"));
                                eachGraphPoint.add(rs.getString("GRAPHDISPLAYNAME"));
                                if (monitorType != null && "multiple".equals(monitorType)) {
                                    eachGraphPoint.add(rs.getString("INSTANCE"));
                                } else if (monitorType != null && "multiplenode".equals(monitorType)) {
                                    eachGraphPoint.add(rs.getString("NAME"));
                                }
                            }
                            graphData.put(graphUniqueKey, eachGraphData);
                        }
                    } else {
                        // The first row for a monitor name creates all three levels at once, with
                        // the same box fields and point layout as the branches above.
                        Map eachMonitorData = new HashMap();
                        individualGraphData.put(moname, eachMonitorData);
                        Map eachBox = new HashMap();
                        eachMonitorData.put(seriesUniqueKey, eachBox);
                        eachBox.put("deviceName", rs.getString("DEVICENAME"));
                        eachBox.put("monitorName", graphDisplayName);
                        eachBox.put("yAxisText", NmsUtil.GetString(rs.getString("YAXISTEXT")));
                        eachBox.put("policyName", policyNameFromQuery);
                        eachBox.put("entityMoid", entityMoid);
                        Map graphData = new HashMap();
                        eachBox.put("graphs", graphData);
                        Map eachGraphData = new HashMap();
                        eachGraphData.put("seriesname", seriesName);
                        List data = new ArrayList();
                        eachGraphData.put("data", data);
                        if (instanceFromQuery != null) {
                            List eachGraphPoint = new ArrayList();
                            data.add(eachGraphPoint);
                            eachGraphPoint.add(rs.getLong("TTIME"));
                            eachGraphPoint.add(Double.parseDouble(ReportUtil.getGraphDecimalFormat(rs.getDouble(customReportParams.seriesType))));
                            eachGraphPoint.add(rs.getString("DEVICENAME"));
                            eachGraphPoint.add(rs.getString("GRAPHDISPLAYNAME"));
                            if (monitorType != null && "multiple".equals(monitorType)) {
                                eachGraphPoint.add(rs.getString("INSTANCE"));
                            } else if (monitorType != null && "multiplenode".equals(monitorType)) {
                                eachGraphPoint.add(rs.getString("NAME"));
                            }
                        }
                        graphData.put(graphUniqueKey, eachGraphData);
                    }
                }
                // If no row produced an entry, toReturn stays the empty ordered map; otherwise the
                // result is a HashMap, so monitor order is not kept.
                if (!individualGraphData.isEmpty()) {
                    toReturn = individualGraphData;
                }
            } else {
                // Default per-device mode groups rows under the same display key as Average, but
                // each series map also carries the ID column so series from different IDs stay
                // apart.
                while (rs.next()) {

                    String policyName = NmsUtil.GetString(rs.getString("GRAPHDISPLAYNAME")) + " " + '(' + rs.getString("PROTOCOL") + ')' + " - " + NmsUtil.GetString(rs.getString("YAXISTEXT"));
                    if (toReturn.get(policyName) == null) {
                        policylist = new ArrayList();
                        toReturn.put(policyName, policylist);

                        graphMap = new HashMap();
                        policylist.add(graphMap);
                        String monitortype = rs.getString("GRAPHTYPENAME");
                        graphMap.put("id", rs.getString("ID"));
                        graphMap.put("policyName", rs.getString("POLICYNAME"));
                        datalist = new ArrayList();
                        templist = new ArrayList();
                        // A row without a time still registers the group, and its series map ends
                        // up with no seriesname, so no later row can match it.
                        if (rs.getObject("TTIME") != null) {
                            unqKeysAddedInResponse.add(policyName);
                            Long xVal = rs.getLong("TTIME");
                            Date dateval = new Date(xVal);

                            // The time is rounded to the nearest minute and stored as epoch
                            // milliseconds, e.g. 10:15:31 becomes 10:16:00 and 10:15:29 becomes
                            // 10:15:00, which lines up points from different devices.
                            templist.add(DateUtils.round(dateval, Calendar.MINUTE).getTime());
                            templist.add(Double.parseDouble(ReportUtil.getGraphDecimalFormat(rs.getDouble(customReportParams.seriesType))));
                            templist.add(rs.getString("DEVICENAME"));
                            templist.add(rs.getString("GRAPHDISPLAYNAME"));
                            // The extra label is NAME for "multiplenode" and INSTANCE for
                            // "multiple"; plain monitors get four fields only.
                            if (monitortype != null && "multiplenode".equals(monitortype)) {
                                templist.add(rs.getString("NAME"));
                            } else if (monitortype != null && "multiple".equals(monitortype)) {
                                templist.add(rs.getString("INSTANCE"));
                            }
                            datalist.add(templist);
                            // Series naming: "NAME - DEVICENAME" for "multiplenode", "INSTANCE -
                            // DEVICENAME" for "multiple", DEVICENAME alone otherwise; the matching
                            // in the else branch depends on these three forms.
                            if (monitortype != null && "multiplenode".equals(monitortype)) {
                                graphMap.put("seriesname", rs.getString("NAME") + " - " + rs.getString("DEVICENAME"));
                            } else if (monitortype != null && "multiple".equals(monitortype)) {
                                graphMap.put("seriesname", rs.getString("INSTANCE") + " - " + rs.getString("DEVICENAME"));
                            } else {
                                graphMap.put("seriesname", rs.getString("DEVICENAME"));
                            }
                        } else {
                            if (unqKeysAddedInResponse.contains(policyName))
                                continue;
                        }

                        graphMap.put("data", datalist);
                    } else {
                        // For an existing key, the first series whose name equals one of the three
                        // forms for this row and whose id equals the row's ID gets the point.
                        ArrayList<HashMap> temppollist = (ArrayList<HashMap>)toReturn.get(policyName);

                        HashMap tempo;
                        Iterator<HashMap> ite = temppollist.iterator();
                        boolean flag = false;
                        while (ite.hasNext()) {
                            tempo = ite.next();
                            if (tempo.get("seriesname") != null && (tempo.get("seriesname").equals(rs.getString("DEVICENAME")) || tempo.get("seriesname").equals(rs.getString("NAME") + " - " + rs.getString("DEVICENAME")) || tempo.get("seriesname").equals(rs.getString("INSTANCE") + " - " + rs.getString("DEVICENAME"))) && tempo.get("id").equals(rs.getString("ID"))) {
                                ArrayList temppolllist = (ArrayList)tempo.get("data");
                                templist = new ArrayList();
                                if (rs.getObject("TTIME") != null) {
                                    Long xVal = rs.getLong("TTIME");
                                    Date dateval = new Date(xVal);
                                    templist.add(DateUtils.round(dateval, Calendar.MINUTE).getTime());
                                    templist.add(Double.parseDouble(ReportUtil.getGraphDecimalFormat(rs.getDouble(customReportParams.seriesType))));
                                    templist.add(rs.getString("DEVICENAME"));
                                    templist.add(rs.getString("GRAPHDISPLAYNAME"));
                                    // Which extra label to add is chosen from the name of the
                                    // matched series rather than GRAPHTYPENAME, so a plain device
                                    // series gets no fifth field.
                                    if (tempo.get("seriesname").equals(rs.getString("INSTANCE") + " - " + rs.getString("DEVICENAME"))) {
                                        templist.add(rs.getString("INSTANCE"));
                                    } else if (tempo.get("seriesname").equals(rs.getString("NAME") + " - " + rs.getString("DEVICENAME"))) {
                                        templist.add(rs.getString("NAME"));
                                    }
                                    temppolllist.add(templist);
                                    // Records POLICYNAME once it has a point, so later rows for
                                    // that policy with no time are passed over.
                                    unqKeysAddedInResponse.add(rs.getString("POLICYNAME"));
                                } else {
                                    if (unqKeysAddedInResponse.contains(rs.getString("POLICYNAME")))
                                        continue;
                                }
                                flag = true;
                                break;
                            }
                        }
                        // When no series matched, a new one is created only if the row has a time;
                        // it is appended to the group's list and gets the row's ID.
                        if (!flag) {
                            HashMap tempgraphMap = new HashMap();
                            String policyname = rs.getString("POLICYNAME");
                            if (rs.getObject("TTIME") != null) {
                                temppollist.add(tempgraphMap);
                                String monitortype = rs.getString("GRAPHTYPENAME");

                                tempgraphMap.put("id", rs.getString("ID"));
                                tempgraphMap.put("policyName", policyname);
                                datalist = new ArrayList();
                                templist = new ArrayList();
                                unqKeysAddedInResponse.add(policyname);
                                Long xVal = rs.getLong("TTIME");
                                Date dateval = new Date(xVal);
                                // The new series' first point uses the same minute rounding and
                                // seriesType column as the other per-device points.
                                templist.add(DateUtils.round(dateval, Calendar.MINUTE).getTime());
                                templist.add(Double.parseDouble(ReportUtil.getGraphDecimalFormat(rs.getDouble(customReportParams.seriesType))));
                                templist.add(rs.getString("DEVICENAME"));
                                templist.add(rs.getString("GRAPHDISPLAYNAME"));
                                if (monitortype != null && "multiplenode".equals(monitortype)) {
                                    templist.add(rs.getString("NAME"));
                                } else if (monitortype != null && "multiple".equals(monitortype)) {
                                    templist.add(rs.getString("INSTANCE"));
                                }
                                datalist.add(templist);
                                if (monitortype != null && "multiplenode".equals(monitortype)) {
                                    // The series name follows the same three forms as above so
                                    // that later rows for this series can find it.
                                    tempgraphMap.put("seriesname", rs.getString("NAME") + " - " + rs.getString("DEVICENAME"));
                                } else if (monitortype != null && "multiple".equals(monitortype)) {
                                    tempgraphMap.put("seriesname", rs.getString("INSTANCE") + " - " + rs.getString("DEVICENAME"));
                                } else {
                                    tempgraphMap.put("seriesname", rs.getString("DEVICENAME"));
                                }
                                tempgraphMap.put("data", datalist);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The exception is logged with its message and rethrown unchanged, so callers see the
            // failure while the finally block still runs.
            this.logger.warning("Exception in getGraphicalDataForDevices,Message :" + e.getMessage());
            throw e;
        } finally {
            // Runs on success, failure and the early return; each handle is closed only if it was
            // created.
            if (ps != null) {
                ps.close();
            }
            if (rs != null) {
                rs.close();
            }
        }

        // Reached only on success; holds whatever map the selected mode built, empty when the
        // query returned no usable rows.
        return toReturn;
    }

    /**
     * This method is to find the consolidated values of given monitor.
     *
     * @param customReportParams basic params
     * @param queryProvider      provider will give us queries related to table
     * @return all monitors consolidated values
     * @throws Exception
     */
    public Map getDevicesConsolidatedValues(CustomReportParams customReportParams, GraphicalReportQueryProvider queryProvider) throws Exception {
        // Drives at most two passes: the first pass (false) creates one entry per row, and a
        // second pass (true) runs only when the check after the first pass allows it, then only
        // enriches those entries.
        boolean getMinMaxValueAndTime = false;
        Map consolidatedValues = new HashMap();
        do {
            PreparedStatement ps = null;
            ResultSet rs = null;
            Connection connection = null;
            try {
                List<String> psValues = new ArrayList<String>();
                List<String> psTypes = new ArrayList<String>();
                // The provider fills psTypes and psValues alongside the SQL, and setPSValues binds
                // them in that order; the flag lets the provider return a different query for the
                // exact min/max pass.
                String query = queryProvider.getDevicesConsolidatedValuesQuery(psTypes, psValues, getMinMaxValueAndTime);
                // A null or empty query skips the database for this pass, but the flag update
                // below still runs.
                if (query != null && !query.isEmpty()) {
                    connection = RelationalAPI.getInstance().getConnection();
                    ps = connection.prepareStatement(query);
                    setPSValues(ps, psTypes, psValues);
                    rs = ps.executeQuery();
                    while (rs.next()) {
                        String deviceName = rs.getString("AGENT");
                        String policyName = rs.getString("POLICYNAME");
                        // Rows are grouped by device and policy, so device "R1" with policy "CPU"
                        // lands under key "R1CPU", one list entry per instance.
                        String uniqueKey = deviceName + policyName;
                        String instanceType = rs.getString("INSTANCE");
                        String seriesName = instanceType;
                        String monitorType;
                        // Rows whose PollName is "stat" are keyed instead by instance type then
                        // device, so instance "Device" on "R1" gives "DeviceR1", and the series
                        // name comes from NmsUtil.GetString with a fixed key for each case.
                        if(rs.getString("PollName").equals("stat")){
                        	uniqueKey = instanceType + deviceName;
                        	if(instanceType.equals("Device")){
                        		seriesName = NmsUtil.GetString("ResponseTime");
                        	} else {
                        		seriesName = NmsUtil.GetString("PacketLoss");
                        	}
                        }  else {
                        	monitorType = rs.getString("GRAPHTYPENAME");
                        // Multiple-node graphs name each series after its poll, and an instance of
                        // "-1" falls back to the device name.
                        if ("multiplenode".equals(monitorType)) {
                            seriesName = rs.getString("PollName");
                        } else if (seriesName.equals("-1")) {
                            seriesName = rs.getString("DEVICENAME"); //no i18n
                        }
                        }
                        Map eachInstanceMap = new HashMap();
                        if (!getMinMaxValueAndTime) {
                            eachInstanceMap.put("minVal", ReportUtil.getGraphDecimalFormat(rs.getDouble("MIN")));
                            eachInstanceMap.put("maxVal", ReportUtil.getGraphDecimalFormat(rs.getDouble("MAX")));
                            eachInstanceMap.put("avgVal", ReportUtil.getGraphDecimalFormat(rs.getDouble("AVG")));
                            eachInstanceMap.put("95thpercentileValue", ReportUtil.getGraphDecimalFormat(rs.getDouble("PERCENTILE_VALUE")));
                            eachInstanceMap.put("seriesName", seriesName); //no i18n
                            // Rows sharing a uniqueKey are appended to the same list in result-set
                            // order.
                            if (consolidatedValues.containsKey(uniqueKey)) {
                                List allInstanceList = (List) consolidatedValues.get(uniqueKey);
                                allInstanceList.add(eachInstanceMap);
                            } else {
                                List allInstanceList = new ArrayList();
                                allInstanceList.add(eachInstanceMap);
                                consolidatedValues.put(uniqueKey, allInstanceList);
                            }
                        } else {
                            // In the second pass a row adds figures only where MINROW or MAXROW is
                            // 1; a row flagged for both updates the same entry twice, once with
                            // the MIN and once with the MAX column.
                            int minrow = rs.getInt("MINROW");
                            int maxrow = rs.getInt("MAXROW");
                            String val = null;
                            String type = null;
                            String tType = null;
                            long ttime = rs.getLong("TTIME");
                            if (minrow == 1) {
                                val = ReportUtil.getGraphDecimalFormat(rs.getDouble("MIN"));
                                type = "exactMinVal"; //no i18n
                                tType = "minCollectionTime";
                                // Only entries created in the first pass are updated, matched by
                                // key and then by the first entry with the same seriesName; rows
                                // with no match are dropped.
                                if (consolidatedValues.containsKey(uniqueKey)) {
                                    List<Map> allInstanceList = (List) consolidatedValues.get(uniqueKey);
                                    for (Map eachInstance : allInstanceList) {
                                        if (eachInstance.get("seriesName").equals(seriesName)) {
                                            if (type != null) {
                                                eachInstance.put(type, val);
                                                eachInstance.put(tType, ttime);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            if (maxrow == 1) {
                                val = ReportUtil.getGraphDecimalFormat(rs.getDouble("MAX"));
                                type = "exactMaxVal"; //no i18n
                                tType = "maxCollectionTime";
                                if (consolidatedValues.containsKey(uniqueKey)) {
                                    List<Map> allInstanceList = (List) consolidatedValues.get(uniqueKey);
                                    for (Map eachInstance : allInstanceList) {
                                        if (eachInstance.get("seriesName").equals(seriesName)) {
                                            if (type != null) {
                                                eachInstance.put(type, val);
                                                eachInstance.put(tType, ttime);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch(Exception e){
                        logger.warning("Exception in Report Builder getConsolidatedValues for Devices, Message : " + e.getMessage());
                        // Logs the message and rethrows, so the caller never receives a partly
                        // filled map from a failed pass.
                        throw e;
            } finally {
                    // Closes the result set, statement and connection in that order, each in its
                    // own try, so one failing close does not leave the others open.
                    if( rs != null ) try { rs.close(); } catch (SQLException throwables) { throwables.printStackTrace(); }
                    if( ps != null ) try { ps.close(); } catch (SQLException throwables) { throwables.printStackTrace(); }
                    if( connection != null ) try { connection.close(); } catch (SQLException throwables) { throwables.printStackTrace(); }
            }
            // Ending the second pass resets the flag, which ends the loop, so there are never more
            // than two passes.
            if (getMinMaxValueAndTime) {
                getMinMaxValueAndTime = false;
            } else {
                boolean isRawTable = false;
                if (customReportParams.additionalData.containsKey("isRawTable")) {
                    isRawTable = Boolean.parseBoolean(customReportParams.additionalData.get("isRawTable").toString());
                }
                // The exact-value pass runs only when the SHOW_EXACT_MIN_MAX_VALUES setting parses
                // as true, the series type is "VAL" and the request is not marked as a raw-table
                // request.
                getMinMaxValueAndTime = Boolean.parseBoolean(NmsUtil.getParameter("SHOW_EXACT_MIN_MAX_VALUES"))
                        && customReportParams.seriesType.equals("VAL") && !isRawTable;
            }
        } while (getMinMaxValueAndTime);
        return consolidatedValues;
    }

    /**
     * Returns a map with a single "individualGraphs" list: availability graphs are reshaped into
     * the same form as performance graphs, and interface performance graphs receive their
     * consolidated values when those were fetched.
     */
    public Map reArrangeIntfDataForIndividualUI(CustomReportParams customReportParams, GraphicalReportQueryProvider queryProvider,
                                                Map individualGraphData, Map availData) throws Exception {
        // A configured comma-separated list such as "MIN,AVG" replaces the default four value
        // types; the split result is fixed-size.
        String valList = NmsUtil.getParameter("CONSOLIDATED_VALUES_TRAFFIC_UTIL_GRP_REP");
        List<String> valueTypes = new ArrayList<>();
        if (valList != null) {
            valueTypes = Arrays.asList(valList.split(","));
        } else {
            valueTypes.add("MIN");
            valueTypes.add("MAX");
            valueTypes.add("AVG");
            valueTypes.add("95thPercentile");
        }
        Map individualGraphs = new LinkedHashMap();
        List graphsList = new ArrayList();
        individualGraphs.put("individualGraphs", graphsList);
        // With no performance graphs, only the availability graphs of availData are listed.
        if (individualGraphData.isEmpty()) {
            if (!availData.isEmpty()) {
                for (Object moName : availData.keySet()) {
                    // Each availability entry is unwrapped: its "graphs" map is removed from the
                    // monitor map, its "availabilityData" series is wrapped in a one-element list
                    // under "graphs", and the monitor's remaining fields are copied in beside it.
                    Map monitorMap = (Map) ((Map) availData.get(moName.toString())).get("availabilityData");
                    Map graphs = (Map) monitorMap.remove("graphs");
                    Map dataMap = (Map) graphs.remove("availabilityData");
                    List seriesList = new ArrayList();
                    seriesList.add(dataMap);
                    graphs.put("graphs", seriesList);
                    graphs.putAll(monitorMap);
                    graphsList.add(graphs);
                }
            }
        } else {
            Map intfConsolidatedValues = new HashMap();
            // The request counts as a widget request only when additionalData has "widgetRequest"
            // whose string value is exactly "true"; a null map or a missing key counts as a
            // non-widget request.
            boolean nonWidgetReq = customReportParams.additionalData == null || !customReportParams.additionalData.containsKey("widgetRequest") || !customReportParams.additionalData.get("widgetRequest").toString().equals("true");
            // Consolidated values are fetched only for non-widget requests that list performance
            // monitors; otherwise the lookup map stays empty and graphs go out without them.
            if (!customReportParams.perfMonitorsList.isEmpty() && nonWidgetReq) {
                intfConsolidatedValues = getIntfConsolidatedValues(customReportParams, valueTypes, queryProvider, false);
            }
            for (Object intfMoName : individualGraphData.keySet()) {
                List<Map> allMonitorsData = (ArrayList) individualGraphData.get(intfMoName.toString());
                // A monitor's availability graph, when present, is listed just before its
                // performance graphs.
                if (availData.containsKey(intfMoName)) {
                    Map monitorMap = (Map) ((Map) availData.get(intfMoName.toString())).get("availabilityData");
                    Map graphs = (Map) monitorMap.remove("graphs");
                    Map dataMap = (Map) graphs.remove("availabilityData");
                    List seriesList = new ArrayList();
                    seriesList.add(dataMap);
                    graphs.put("graphs", seriesList);
                    graphs.putAll(monitorMap);
                    graphsList.add(graphs);
                }
                for (Map eachMonitorGraph : allMonitorsData) {
                    String eachMonitorName = eachMonitorGraph.get("monitorName").toString();
                    String intfmoid = eachMonitorGraph.get("entityMoid").toString();
                    // The lookup is two levels deep, by the graph's entityMoid and then by its
                    // monitorName; the single matching map is wrapped in a list under
                    // "consolidatedValues".
                    if (intfConsolidatedValues.containsKey(intfmoid)) {
                        Map consolidatedValuesForEachIntf = (Map) intfConsolidatedValues.get(intfmoid);
                        if (consolidatedValuesForEachIntf.containsKey(eachMonitorName)) {
                            Map consolidatedVals = (Map) consolidatedValuesForEachIntf.get(eachMonitorName);
                            List conValList = new ArrayList();
                            conValList.add(consolidatedVals);
                            eachMonitorGraph.put("consolidatedValues", conValList);
                        }
                    }
                    // Every performance graph is listed whether or not consolidated values were
                    // found for it.
                    graphsList.add(eachMonitorGraph);
                }
            }
        }
        return individualGraphs;
    }
    /**
     * Devices report Re-Arrangement pattern for Individual Report UI.
     */
    public Map reArrangeDevicesDataForIndividualUI(Map individualGraphData) {
        Map toReturn = new HashMap();
        List graphList = new ArrayList();
        // The consolidated values travel inside the same input map, so they are taken out first to
        // keep them out of the monitor loop; an input holding nothing else returns a map without
        // an "individualGraphs" key.
        Map consolidatedValues = (Map) individualGraphData.remove("consolidatedValues"); //no i18n
        if (individualGraphData.isEmpty()) {
            return toReturn;
        }
        toReturn.put("individualGraphs", graphList);
        // Each top-level value maps graph keys to graph maps; those keys are also used to look up
        // consolidatedValues.
        for (Object moName : individualGraphData.keySet()) {
            Map eachMonitorData = (Map) individualGraphData.get(moName);
            // Monitors with fewer graph series come first.
            List<Map.Entry<Object, Object>> eachMonitorEntryList = new ArrayList(eachMonitorData.entrySet());
            // Ordering uses the size of each graph's "graphs" map, so a graph with 1 instance is
            // listed before one with 3; the stable sort keeps map iteration order between graphs
            // of equal size.
            Comparator<Map.Entry<Object, Object>> customComparator = (entry1, entry2) ->
                    Integer.compare(((Map) ((Map) entry1.getValue()).get("graphs")).size(), ((Map) ((Map) entry2.getValue()).get("graphs")).size());
            Collections.sort(eachMonitorEntryList, customComparator);
            for (Map.Entry<Object, Object> entry : eachMonitorEntryList) {
                Object key = entry.getKey();
                Map graphMap = new HashMap();
                // The map is added to the list before being filled; it is filled in place.
                graphList.add(graphMap);
                Map eachGraph = (Map) eachMonitorData.get(key);
                // The five descriptive fields are copied as strings, and toString is called on
                // each value.
                String monitorName = eachGraph.get("monitorName").toString(); //no i18n
                String deviceName = eachGraph.get("deviceName").toString(); //no i18n
                String yAxisText = eachGraph.get("yAxisText").toString(); //no i18n
                String policyName = eachGraph.get("policyName").toString(); //no i18n
                String entityMoid = eachGraph.get("entityMoid").toString(); //no i18n
                graphMap.put("monitorName", monitorName); //no i18n
                graphMap.put("deviceName", deviceName); //no i18n
                graphMap.put("yAxisText", yAxisText); //no i18n
                graphMap.put("policyName", policyName);
                graphMap.put("entityMoid", entityMoid);
                if (consolidatedValues != null && consolidatedValues.containsKey(key)) {
                    List consolidatedList = (List) consolidatedValues.get(key);
                    graphMap.put("consolidatedValues", consolidatedList);
                }
                Map graphs = (Map) eachGraph.get("graphs");
                // instanceCountPerMonitor equals the number of instance series, the same figure
                // the sort above used.
                int instanceCountPerMonitor = graphs.size();
                List innerGraphsList = new ArrayList();
                graphMap.put("graphs", innerGraphsList);
                graphMap.put("instanceCountPerMonitor", instanceCountPerMonitor);
                // Each instance is reduced to its "seriesname" and "data" values, and its other
                // fields are not copied; series follow the iteration order of the graphs map.
                for (Object eachInstance : graphs.keySet()) {
                    Map innerGraphMap = new HashMap();
                    Map instanceSpecificGraph = (Map) graphs.get(eachInstance);
                    String instanceName = instanceSpecificGraph.get("seriesname").toString(); //no i18n
                    List data = (List) instanceSpecificGraph.get("data");
                    innerGraphMap.put("seriesname", instanceName); //no i18n
                    innerGraphMap.put("data", data);
                    innerGraphsList.add(innerGraphMap);
                }
            }
        }
        return toReturn;
    }

    /**
     * Fills resultMap with availability graph data, grouped by the report's graph type
     * (average, individual or combined).
     *
     * @throws Exception
     */
    public void getAvailabilityReportData(CustomReportParams customReportParams, GraphicalReportQueryProvider queryProvider, Map resultMap) throws Exception {
        // Both lists start empty and are filled by the query provider as the SQL is built, so
        // entry i of psTypes describes entry i of psValues.
        List<String> psTypes = new ArrayList<String>();
        List<String> psValues = new ArrayList<String>();
        // The check ignores case, so "average" also selects average mode; any other value,
        // including null, matches neither flag and falls through to the combined branch.
        boolean isAverage = "Average".equalsIgnoreCase(customReportParams.graphReportType);
        boolean isIndividual = "Individual".equalsIgnoreCase(customReportParams.graphReportType);
        String query;
        if (isAverage) {
            query = queryProvider.getAvailabilityAvgQuery(psTypes, psValues, true);
        } else {
            query = queryProvider.getAvailabilityQuery(psTypes, psValues, true);
        }
        // An empty query means there is nothing to chart, so resultMap is left untouched and no
        // statement is opened.
        if (query == null || query.isEmpty()) {
            return;
        }
        ResultSet rs = null;
        PreparedStatement ps = null;
        // This title is read from availMonitorsList, while the branches below test monitorList,
        // and it is the resultMap key for both the average and combined modes.
        String availabilityName = customReportParams.availMonitorsList.contains("InterfacesAvailability") ? NmsUtil.GetString("Interfaces Availability") + " - " + NmsUtil.GetString("Percentage") : NmsUtil.GetString("DevicesAvailability") + " - " + NmsUtil.GetString("Percentage");
        // Both lists are replaced with fresh ones each time a series is created, so points from
        // one series are never added to another.
        ArrayList availList = new ArrayList();
        ArrayList datalist = new ArrayList();
        try {
            ps = ConnectionPool.getInstance().getPreparedStatement(query);
            setPSValues(ps, psTypes, psValues);
            rs = NmsUtil.relapi.executeQuery(ps);
            // The same single-element list [0] is shared by reference as "yaxiscolumnorder" in
            // every series map built during this call.
            ArrayList yaxis = new ArrayList();
            yaxis.add(0);
            // Average mode keeps a single device-availability series and appends one point per
            // row, reading columns by name.
            if (isAverage) {
                while (rs.next()) {
                    // The first row creates the title entry; later rows find it and take the else
                    // branch. An entry already present from an earlier call is appended to rather
                    // than replaced.
                    if (resultMap.get(availabilityName) == null) {
                        resultMap.put(availabilityName, availList = new ArrayList());
                        Map graphMap = new HashMap();
                        availList.add(graphMap = new HashMap());
                        graphMap.put("yaxiscolumnorder", yaxis);
                        graphMap.put("seriesname", NmsUtil.GetString("widget.name.deviceavail"));
                        graphMap.put("policyName", "DevicesAvailability");
                        datalist = new ArrayList();
                        ArrayList templist = new ArrayList();
                        Timestamp timestamp = rs.getTimestamp("COLLECTIONTIME");
                        // With a null COLLECTIONTIME this first point stays an empty list, and it
                        // is still added to the series below.
                        if (timestamp != null) {
                            templist.add(timestamp.getTime());
                            templist.add(rs.getDouble("AVAIL"));
                            if (customReportParams.monitorList.contains("DevicesAvailability")) {
                                templist.add(NmsUtil.GetString("widget.name.deviceavail"));
                            }
                        }
                        datalist.add(templist);
                        graphMap.put("data", datalist);
                    } else {
                        // Looks for the series whose name is the localized device-availability
                        // label; any other series in the list is skipped.
                        ArrayList<HashMap> tempResultList = (ArrayList)resultMap.get(availabilityName);
                        boolean flag = false;
                        for (Iterator<HashMap> ite = tempResultList.iterator(); ite.hasNext(); ) {
                            HashMap tempMap = ite.next();
                            if (!tempMap.get("seriesname").equals(NmsUtil.GetString("widget.name.deviceavail"))) {
                                continue;
                            }
                            ArrayList tempDatalist = (ArrayList)tempMap.get("data");
                            ArrayList templist = new ArrayList();
                            Timestamp timestamp = rs.getTimestamp("COLLECTIONTIME");
                            if (timestamp != null) {
                                templist.add(timestamp.getTime());
                                templist.add(rs.getDouble("AVAIL"));
                                if (customReportParams.monitorList.contains("DevicesAvailability")) {
                                    templist.add(NmsUtil.GetString("widget.name.deviceavail"));
                                }
                                // Here a row with a null timestamp adds no point, although the
                                // loop still stops at the matching series.
                                tempDatalist.add(templist);
                            }
                            flag = true;
                            break;
                        }
                        // No matching series was found, for example when the list holds only
                        // series with other names, so a new device-availability series is
                        // appended.
                        if (!flag) {
                            HashMap tempGraphMap = new HashMap();
                            tempResultList.add(tempGraphMap = new HashMap());
                            tempGraphMap.put("yaxiscolumnorder", yaxis);
                            tempGraphMap.put("seriesname", NmsUtil.GetString("widget.name.deviceavail"));
                            tempGraphMap.put("policyName", "DevicesAvailability");
                            datalist = new ArrayList();
                            ArrayList templist = new ArrayList();
                            Timestamp timestamp = rs.getTimestamp("COLLECTIONTIME");
                            if (timestamp != null) {
                                templist.add(timestamp.getTime());
                                templist.add(rs.getDouble("AVAIL"));
                                if (customReportParams.monitorList.contains("DevicesAvailability")) {
                                    templist.add(NmsUtil.GetString("widget.name.deviceavail"));
                                }
                                datalist.add(templist);
                            }
                            tempGraphMap.put("data", datalist);
                        }
                    }
                }

            }
            else if (isIndividual) {
                // Individual mode gives each managed object its own chart, keyed by the NAME
                // column, so rows for the same name accumulate in one data list.
                while (rs.next()) {
                    String moName = rs.getString("NAME");
                    String entityMoid = rs.getString("MOID");
                    String deviceName = rs.getString("DEVICENAME");
                    // Collection time is read by position, so the query must select it as its
                    // third column while the other values are read by name.
                    Timestamp collectionTime = rs.getTimestamp(3);
                    String availabilityValue = rs.getString("AVAIL");
                    List eachGraphPoint = new ArrayList();
                    if (collectionTime != null) {
                        eachGraphPoint.add(collectionTime.getTime());
                        // AVAIL is read as text and parsed, so a null or non-numeric value throws,
                        // which the catch below logs and rethrows.
                        eachGraphPoint.add(Double.parseDouble(availabilityValue));
                        eachGraphPoint.add(deviceName);
                        eachGraphPoint.add(NmsUtil.GetString("DevicesAvailability"));
                    }
                    // An entry for this name may already exist; the box is created beside its
                    // other contents only when it has no "availabilityData" yet.
                    if (resultMap.containsKey(moName)) {
                        Map eachMonitorData = (Map) resultMap.get(moName);
                        if (eachMonitorData.containsKey("availabilityData")) {
                            // A row without a timestamp produces an empty point, which is dropped
                            // instead of added to the chart.
                            if (!eachGraphPoint.isEmpty()) {
                                Map eachBox = (Map) eachMonitorData.get("availabilityData");
                                Map graphData = (Map) eachBox.get("graphs");
                                Map eachGraphData = (Map) graphData.get("availabilityData");
                                List data = (List) eachGraphData.get("data");
                                data.add(eachGraphPoint);
                            }
                        }
                        else {
                            Map eachBox = new HashMap();
                            eachMonitorData.put("availabilityData", eachBox);
                            Map graphData = new HashMap();
                            eachBox.put("graphs", graphData);
                            Map eachGraphData = new HashMap();
                            // For interfaces the chart is labeled with the interface, and the
                            // owning device name comes from the PARENTDEVICE column; otherwise the
                            // device name from DEVICENAME is used.
                            if (customReportParams.monitorList.contains("InterfacesAvailability")) {
                                eachBox.put("monitorName", NmsUtil.GetString("widget.name.intfavail") + " - " + NmsUtil.GetString("Percentage"));
                                eachBox.put("intfMOName", moName);
                                eachBox.put("interfaceName", deviceName);
                                String devMOName = rs.getString("PARENTDEVICE");
                                eachBox.put("deviceName", devMOName);
                                eachGraphData.put("seriesname",NmsUtil.GetString("widget.name.intfavail") + " - " + NmsUtil.GetString("Percentage"));
                                eachBox.put("policyName", "InterfacesAvailability");
                            } else {
                                eachBox.put("deviceName", deviceName);
                                eachBox.put("monitorName", NmsUtil.GetString("DevicesAvailability") + " - " + NmsUtil.GetString("Percentage"));
                                eachGraphData.put("seriesname", deviceName);
                                eachBox.put("policyName", "DevicesAvailability");
                            }
                            eachBox.put("yAxisText", NmsUtil.GetString("Percentage"));
                            eachBox.put("entityMoid", entityMoid);
                            List data = new ArrayList();
                            eachGraphData.put("data", data);
                            // The box is built even when this row has no timestamp, so the object
                            // still appears with an empty data list.
                            if (!eachGraphPoint.isEmpty()) {
                                data.add(eachGraphPoint);
                            }
                            graphData.put("availabilityData", eachGraphData);
                        }
                    } else {
                        // First row for this name: builds the same box layout as above inside a
                        // new entry, with points nested under graphs, then availabilityData, then
                        // data.
                        Map eachMonitorData = new HashMap();
                        resultMap.put(moName, eachMonitorData);
                        Map eachBox = new HashMap();
                        eachMonitorData.put("availabilityData", eachBox);
                        Map eachGraphData = new HashMap();
                        if (customReportParams.monitorList.contains("InterfacesAvailability")) {
                            eachBox.put("monitorName", NmsUtil.GetString("widget.name.intfavail") + " - " + NmsUtil.GetString("Percentage"));
                            eachBox.put("intfMOName", moName);
                            eachBox.put("interfaceName", deviceName);
                            String devMOName = rs.getString("PARENTDEVICE");
                            eachBox.put("deviceName", devMOName);
                            eachGraphData.put("seriesname", NmsUtil.GetString("widget.name.intfavail") + " - " + NmsUtil.GetString("Percentage"));
                            eachBox.put("policyName", "InterfacesAvailability");
                        } else {
                            eachBox.put("deviceName", deviceName);
                            eachBox.put("monitorName", NmsUtil.GetString("DevicesAvailability") + " - " + NmsUtil.GetString("Percentage"));
                            eachGraphData.put("seriesname", deviceName);
                            eachBox.put("policyName", "DevicesAvailability");
                        }
                        eachBox.put("yAxisText", NmsUtil.GetString("Percentage"));
                        eachBox.put("entityMoid", entityMoid);
                        Map graphData = new HashMap();
                        eachBox.put("graphs", graphData);
                        List data = new ArrayList();
                        eachGraphData.put("data", data);
                        if (!eachGraphPoint.isEmpty()) {
                            data.add(eachGraphPoint);
                        }
                        graphData.put("availabilityData", eachGraphData);
                    }
                }
            } else {
                // Combined mode reads columns by position: 1 series name, 2 interface object name,
                // 3 time, 4 availability, 5 id and 6 device name. A series is identified by its
                // name together with the id.
                while (rs.next()) {
                    if (resultMap.get(availabilityName) == null) {
                        resultMap.put(availabilityName, availList = new ArrayList());
                        Map graphMap = new HashMap();
                        availList.add(graphMap = new HashMap());
                        graphMap.put("yaxiscolumnorder", yaxis);
                        // The id from column 5 is stored so that later rows can be matched to this
                        // series even when two series share a name.
                        graphMap.put("id", rs.getString(5));
                        if (customReportParams.monitorList.contains("InterfacesAvailability")) {
                            graphMap.put("policyName", "Interfaces Availability");
                            // Interface series are named "interface (device)"; for example, column
                            // 1 "eth0" and column 6 "core-sw" give "eth0 (core-sw)".
                            graphMap.put("seriesname", rs.getString(1) + " (" + rs.getString(6) + ")");
                        } else {
                            graphMap.put("policyName", "DevicesAvailability");
                            graphMap.put("seriesname", rs.getString(1));
                        }
                        datalist = new ArrayList();
                        ArrayList templist = new ArrayList();
                        Timestamp timestamp = rs.getTimestamp(3);
                        if (timestamp != null) {
                            templist.add(timestamp.getTime());
                            // A value of -1.0 is charted as 0.0, while 0 and positive values pass
                            // unchanged.
                            double avail = rs.getDouble(4);
                            // negative availability values are shown as 0
                            avail = avail < 0 ? 0 : avail;
                            templist.add(avail);
                            if (customReportParams.monitorList.contains("DevicesAvailability")) {
                                templist.add(rs.getString(1));
                                templist.add(NmsUtil.GetString("widget.name.deviceavail"));
                            } else if (customReportParams.monitorList.contains("InterfacesAvailability")) {
                                templist.add(rs.getString(6));
                                templist.add(NmsUtil.GetString("widget.name.intfavail"));
                                // These keys are only set on the series that creates the title
                                // entry, and only when its first row has a timestamp.
                                graphMap.put("intfMoName", rs.getString(2));
                                graphMap.put("deviceName", rs.getString(6));
                            }
                        }
                        // As in average mode, the first point is added even when it is empty
                        // because the timestamp was null.
                        datalist.add(templist);
                        graphMap.put("data", datalist);
                    } else {
                        ArrayList<HashMap> tempResultList = (ArrayList)resultMap.get(availabilityName);
                        boolean flag = false;
                        for (Iterator<HashMap> ite = tempResultList.iterator(); ite.hasNext(); ) {
                            HashMap tempMap = ite.next();
                            // The name is rebuilt exactly as when the series was created, so rows
                            // for the same interface on the same device find the same series.
                            String seriesName = rs.getString(1);
                            if (customReportParams.monitorList.contains("InterfacesAvailability")) {
                                seriesName = rs.getString(1) + " (" + rs.getString(6) + ")";
                            }
                            // Both the name and the id from column 5 must match; a row that
                            // differs in either continues the search and may end in a new series.
                            if (!(tempMap.get("seriesname").equals(seriesName)) || !(tempMap.get("id").equals(rs.getString(5)))) {
                                continue;
                            }
                            ArrayList tempDatalist = (ArrayList)tempMap.get("data");
                            ArrayList templist = new ArrayList();
                            Timestamp timestamp = rs.getTimestamp(3);
                            if (timestamp != null) {
                                templist.add(timestamp.getTime());
                                double avail = rs.getDouble(4);
                                avail = avail < 0 ? 0 : avail;
                                templist.add(avail);
                                if (customReportParams.monitorList.contains("DevicesAvailability")) {
                                    templist.add(rs.getString(1));
                                    templist.add(NmsUtil.GetString("widget.name.deviceavail"));
                                } else if (customReportParams.monitorList.contains("InterfacesAvailability")) {
                                    templist.add(rs.getString(6));
                                    templist.add(NmsUtil.GetString("widget.name.intfavail"));
                                }
                                // Only rows with a timestamp add a point; the flag is still set so
                                // that no duplicate series is created for this row.
                                tempDatalist.add(templist);
                            }
                            flag = true;
                            break;
                        }
                        // No existing series matched, so one is appended for this name and id,
                        // starting from the current row.
                        if (!flag) {
                            HashMap tempGraphMap = new HashMap();
                            tempResultList.add(tempGraphMap = new HashMap());
                            tempGraphMap.put("yaxiscolumnorder", yaxis);
                            tempGraphMap.put("seriesname", rs.getString(1));
                            tempGraphMap.put("id", rs.getString(5));
                            // This series always records the device policy name and, unlike the
                            // first series, gets no intfMoName or deviceName keys.
                            tempGraphMap.put("policyName", "DevicesAvailability");
                            datalist = new ArrayList();
                            ArrayList templist = new ArrayList();
                            Timestamp timestamp = rs.getTimestamp(3);
                            if (timestamp != null) {
                                templist.add(timestamp.getTime());
                                double avail = rs.getDouble(4);
                                avail = avail < 0 ? 0 : avail;
                                templist.add(avail);
                                if (customReportParams.monitorList.contains("DevicesAvailability")) {
                                    templist.add(rs.getString(1));
                                    templist.add(NmsUtil.GetString("widget.name.deviceavail"));
                                } else if (customReportParams.monitorList.contains("InterfacesAvailability")) {
                                    String deviceName = rs.getString(6);
                                    templist.add(deviceName);
                                    templist.add(NmsUtil.GetString("widget.name.intfavail"));
                                    // The plain name set above is replaced with the interface form
                                    // only here, so it depends on this row having a timestamp.
                                    tempGraphMap.put("seriesname", rs.getString(1) + " (" + deviceName + ")");
                                }
                            }
                            // Unlike the matched-series path, the point list is added even when it
                            // is empty.
                            datalist.add(templist);
                            tempGraphMap.put("data", datalist);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The error is logged with its message and rethrown unchanged, so the caller still
            // gets the original exception and whatever was already added to resultMap stays there.
            logger.warning("Exception in Report Builder getAvailabilityReportData, Message " + e.getMessage());
            throw e;
        } finally {
            // The result set is closed before its statement, on both the normal and the exception
            // path; each is checked for null because a failure can occur before it is assigned.
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
        }
    }

	/**
	 * The layout of resultMap depends on graphReportType. In average and default mode, each key is
	 * a localized "metric - unit" label and each value is a list of series maps holding
	 * seriesname, policyName and data. In individual mode, each key is a DEVICENAME and each value
	 * is a map of per-metric boxes. Existing entries are extended, not replaced.
	 */
	public void getPacketLossAndResponseTimeData(CustomReportParams customReportParams, GraphicalReportQueryProvider queryProvider, Map resultMap) throws Exception {
		String q = null;
		// Builds a quoted SQL-style list from the chosen monitors. Both chosen gives
		// "'Device','Packet_Loss'", only Packet_Loss gives "'Packet_Loss'", and any other mix,
		// including none, falls back to "'Device'". Later branches compare against these exact
		// strings.
		String instance = (customReportParams.availMonitorsList.contains("Packet_Loss") && customReportParams.availMonitorsList.contains("ResponseTime")) ? "'Device','Packet_Loss'" : (customReportParams.availMonitorsList.contains("Packet_Loss") ? "'Packet_Loss'" : "'Device'");
		ResultSet rs = null;
		PreparedStatement ps = null;
		// These labels are the resultMap keys in average and default mode, so the end-of-method
		// checks must build the same strings.
		String packetLoss = NmsUtil.GetString("PacketLoss") + " - " + NmsUtil.GetString("Percentage");
		String responseTime = NmsUtil.GetString("ResponseTime") + " - " + NmsUtil.GetString("MilliSeconds");
		ArrayList availList;
		// Matched case-insensitively; any type other than Average or Individual takes the default
		// branch.
		boolean isAverage = "Average".equalsIgnoreCase(customReportParams.graphReportType);
		boolean isIndividual = "Individual".equalsIgnoreCase(customReportParams.graphReportType);
		new HashSet<>();
		try {
			// The provider fills these two lists in step, and setPSValues binds them to the
			// placeholders in that order.
			List<String> psValues = new ArrayList();
			List<String> psTypes = new ArrayList();
			if (isAverage) {
				q = queryProvider.getAvgQueryForPacketLossAndResponseTime(psTypes, psValues, instance, true);
			} else {
				q = queryProvider.getPktLossAndRspTmeMonitorsQuery(psTypes, psValues,true,instance);
			}
			// With no query, resultMap is left untouched; the finally block still runs but has
			// nothing to close.
			if (q == null || q.isEmpty()) {
				return;
			}
			ps = ConnectionPool.getInstance().getPreparedStatement(q);
			setPSValues(ps, psTypes, psValues);
			rs = NmsUtil.relapi.executeQuery(ps);
			availList = new ArrayList();
			ArrayList datalist = new ArrayList();

			// Average mode keeps at most one series per metric, and every data point is [TTIME,
			// VAL as int, series name].
			if (isAverage) {
				while (rs.next()) {
					ArrayList templist;
					HashMap tempGraphMap;
					String policyName = "";
					String instanceFrmDB = rs.getString("INSTANCE");
					// Any instance other than Packet_Loss is treated as response time.
					policyName = instanceFrmDB.equals("Packet_Loss") ? packetLoss : responseTime;
					String seriesName = instanceFrmDB.equals("Packet_Loss") ? NmsUtil.GetString("PacketLoss") : NmsUtil.GetString("ResponseTime");
					// The first row for a metric creates its list holding a single series map;
					// later rows append to that series.
					if (resultMap.get(policyName) == null) {
						resultMap.put(policyName, availList = new ArrayList());
						Map graphMap;
						availList.add(graphMap = new HashMap());
						(graphMap).put("seriesname", seriesName);
						datalist = new ArrayList();
						templist = new ArrayList();
						templist.add(rs.getLong("TTIME"));
						templist.add(rs.getInt("VAL"));
						templist.add(seriesName);
						if (policyName.equals(packetLoss)) {
							(graphMap).put("policyName", instanceFrmDB);
						} else {
							(graphMap).put("policyName", "ResponseTime");
						}
						datalist.add(templist);
						(graphMap).put("data", datalist);

					} else {
						ArrayList<HashMap> tempResultList = (ArrayList) resultMap.get(policyName);
						Boolean flag = false;
						HashMap tempMap;
						for (Iterator<HashMap> ite = tempResultList.iterator(); ite.hasNext();) {
							tempMap = ite.next();
							// In average mode the series name is fixed per metric, so the series
							// created on the first row is normally found here.
							if (tempMap.get("seriesname").equals(seriesName)) {
								datalist = (ArrayList) tempMap.get("data");
								templist = new ArrayList();
								templist.add(rs.getLong("TTIME"));
								templist.add(rs.getInt("VAL"));
								templist.add(seriesName);
								datalist.add(templist);
								flag = true;
								break;
							}

						}
						// Appends a new series only when no series with this name is already in
						// the list.
						if (!flag) {
							tempResultList.add(tempGraphMap = new HashMap());
							tempGraphMap.put("seriesname", seriesName);
							datalist = new ArrayList();
							templist = new ArrayList();
							templist.add(rs.getLong("TTIME"));
							templist.add(rs.getInt("VAL"));
							templist.add(seriesName);
							if (policyName.equals(packetLoss)) {
								tempGraphMap.put("policyName", instanceFrmDB);
							} else {
								tempGraphMap.put("policyName", "ResponseTime");
							}
							datalist.add(templist);
							tempGraphMap.put("data", datalist);
						}
					}
				}
			} else if (isIndividual) {
				// Tracks the device seen on the previous row so that a change of device can be
				// detected.
				String previousMOName = null;
				String moName = null;
				String deviceName = null;
				String previousDeviceName = null;
				while (rs.next()) {
					String instanceVal = rs.getString("INSTANCE");
					moName = rs.getString("DEVICENAME");
					deviceName = rs.getString("DISPLAYNAME");
					// The first row seeds the previous device so it is not treated as a device
					// change.
					if (previousMOName == null) {
						previousMOName = moName;
						previousDeviceName = deviceName;
					}
					List eachGraphPoint = new ArrayList();
					long moid = -1;
					// moid stays -1 when the device is not in the cache, and that -1 is stored as
					// entityMoid.
					DeviceCache device = DeviceCacheHandler.getInstance().getDevice(moName);
					if (device != null) {
						moid = device.getMoID();
					}
					// A null INSTANCE marks a device with no monitor rows, so only placeholders
					// are added. With both metrics requested, they are added only when neither key
					// exists yet. For example, no entry for "r1" gives placeholders for both
					// "'Device'" and "'Packet_Loss'".
					if (instanceVal == null) {

						boolean addRespTime = true;
						boolean addPktLoss = true;

						if (resultMap.containsKey(moName)) {
							Map allMonitors = (Map) resultMap.get(moName);
							String respTimeUniqueKey = "Device" + moName;
							String pktLossUniqueKey = "Packet_Loss" + moName;
							addRespTime = !allMonitors.containsKey(respTimeUniqueKey);
							addPktLoss = !allMonitors.containsKey(pktLossUniqueKey);
						}
						if (instance.equals("'Device'") && addRespTime) {
							addNoDataAvailableMapForPktLosAndResTime(resultMap, instance, moName, deviceName);

						} else if (instance.equals("'Packet_Loss'") && addPktLoss) {
							addNoDataAvailableMapForPktLosAndResTime(resultMap, instance, moName, deviceName);

						} else if (addRespTime && addPktLoss) {
							addNoDataAvailableMapForPktLosAndResTime(resultMap, "'Device'", moName, deviceName);
							addNoDataAvailableMapForPktLosAndResTime(resultMap, "'Packet_Loss'", moName, deviceName);
						}

						// Skipping ahead means null-instance rows never update the previous-device
						// tracking.
						continue;
					} else if (!(previousMOName.equals(moName))) {

						if (resultMap.containsKey(previousMOName)) {
							Map allMonitors = (Map) resultMap.get(previousMOName);

							String respTimeUniqueKey = "Device" + previousMOName;
							if (!allMonitors.containsKey(respTimeUniqueKey) && instance.contains("Device")) {
								addNoDataAvailableMapForPktLosAndResTime(resultMap, "'Device'", previousMOName, previousDeviceName);
							}

							String pktLossUniqueKey = "Packet_Loss" + previousMOName;
							if (!allMonitors.containsKey(pktLossUniqueKey) && instance.contains("Packet_Loss")) {
								addNoDataAvailableMapForPktLosAndResTime(resultMap, "'Packet_Loss'", previousMOName, previousDeviceName);
							}
						}
						previousMOName = moName;
						previousDeviceName = deviceName;
					}
					// As above, every instance other than Packet_Loss counts as response time.
					String policyName = instanceVal.equals("Packet_Loss") ? packetLoss : responseTime;
					Long ttime = rs.getLong("TTIME");
					// The value column is named by seriesType and read as a long. The point
					// becomes [TTIME, value, DISPLAYNAME, monitor label].
					Long value = rs.getLong(customReportParams.seriesType);
					eachGraphPoint.add(ttime);
					eachGraphPoint.add(value);
					eachGraphPoint.add(deviceName);
					String monitorName;
					String yAxisText;
					String seriesName;
					// Instance 'Device' is response time, anything else is packet loss
					if (instanceVal.equals("Device")) {
						monitorName = NmsUtil.GetString("ResponseTime");
						eachGraphPoint.add(monitorName);
						yAxisText = NmsUtil.GetString("MilliSeconds");
						seriesName = NmsUtil.GetString("ResponseTime");

					} else {
						monitorName = NmsUtil.GetString("PacketLoss");
						eachGraphPoint.add(monitorName);
						yAxisText = NmsUtil.GetString("Percentage");
						seriesName = NmsUtil.GetString("PacketLoss");
					}
					// For example, instance "Device" and device "r1" give "Devicer1", the same
					// form as the keys checked for placeholders.
					String uniqueKey = instanceVal + moName;

					// There are three cases: the box exists, so the point is appended; the device
					// exists but the box is new; or the device is new.
					if (resultMap.containsKey(moName)) {
						Map eachMonitorData = (Map) resultMap.get(moName);
						if (eachMonitorData.containsKey(uniqueKey)) {
							Map eachBox = (Map) eachMonitorData.get(uniqueKey);
							Map graphData = (Map) eachBox.get("graphs");
							Map eachGraphData = (Map) graphData.get("rTimeOrPKTLoss");
							List data = (List) eachGraphData.get("data");
							if (!eachGraphPoint.isEmpty()) {
								data.add(eachGraphPoint);
							}
						} else {
							Map eachBox = new HashMap();
							eachMonitorData.put(uniqueKey, eachBox);
							Map graphData = new HashMap();
							eachBox.put("graphs", graphData);
							eachBox.put("deviceName", deviceName);
							eachBox.put("monitorName", monitorName);
							eachBox.put("yAxisText", yAxisText);
							eachBox.put("entityMoid", moid);
							if (policyName.equals(packetLoss)) {
								eachBox.put("policyName", "Packet_Loss");
							} else {
								eachBox.put("policyName", "ResponseTime");
							}
							Map eachGraphData = new HashMap();
							eachGraphData.put("seriesname", seriesName);
							List data = new ArrayList();
							eachGraphData.put("data", data);
							data.add(eachGraphPoint);
							graphData.put("rTimeOrPKTLoss", eachGraphData);
						}
					} else {
						Map eachMonitorData = new HashMap();
						resultMap.put(moName, eachMonitorData);
						Map eachBox = new HashMap();
						eachMonitorData.put(uniqueKey, eachBox);
						eachBox.put("deviceName", deviceName);
						eachBox.put("monitorName", monitorName);
						eachBox.put("yAxisText", yAxisText);
						eachBox.put("entityMoid", moid);
						if (policyName.equals(packetLoss)) {
							eachBox.put("policyName", "Packet_Loss");
						} else {
							eachBox.put("policyName", "ResponseTime");
						}
						Map graphData = new HashMap();
						eachBox.put("graphs", graphData);
						Map eachGraphData = new HashMap();
						eachGraphData.put("seriesname", seriesName);
						List data = new ArrayList();
						eachGraphData.put("data", data);
						data.add(eachGraphPoint);
						graphData.put("rTimeOrPKTLoss", eachGraphData);
					}
				}
				// The last device never meets a device change inside the loop, so its missing
				// metrics are filled here. moName holds the last row's device, and stays null if
				// there were no rows.
				if (resultMap.containsKey(moName)) {
					Map allMonitors = (Map) resultMap.get(moName);
					String respTimeUniqueKey = "Device" + moName;
					if (!allMonitors.containsKey(respTimeUniqueKey) && instance.contains("Device")) {
						addNoDataAvailableMapForPktLosAndResTime(resultMap, "'Device'", moName, deviceName);
					}
					String pktLossUniqueKey = "Packet_Loss" + moName;
					if (!allMonitors.containsKey(pktLossUniqueKey) && instance.contains("Packet_Loss")) {
						addNoDataAvailableMapForPktLosAndResTime(resultMap, "'Packet_Loss'", moName, deviceName);
					}
				}
			} else {
				// Default mode keeps one series per device per metric inside each metric's list.
				while (rs.next()) {
					ArrayList templist;
					HashMap tempGraphMap;
					// The labeled block lets "break list" end a row once its first series is
					// created, skipping the lookup below. "continue" skips rows whose INSTANCE is
					// null.
					list:
					{
						String policyName = "";
						String instanceFromDB = rs.getString("INSTANCE");
						if (rs.getString("INSTANCE") == null) {
							continue;
						}
						policyName = instanceFromDB.equals("Packet_Loss") ? packetLoss : responseTime;
						if (resultMap.get(policyName) == null) {
							resultMap.put(policyName, availList = new ArrayList());
							Map graphMap;
							availList.add(graphMap = new HashMap());
							(graphMap).put("seriesname", rs.getString("DISPLAYNAME"));
							(graphMap).put("id", rs.getString("ID"));
							datalist = new ArrayList();
							templist = new ArrayList();
							templist.add(rs.getLong("TTIME"));
							// Here the seriesType column is read as an int, while individual mode
							// reads it as a long.
							templist.add(rs.getInt(customReportParams.seriesType));
							templist.add(rs.getString("DISPLAYNAME"));
							if (policyName.equals(packetLoss)) {
								templist.add(NmsUtil.GetString("PacketLoss"));
								(graphMap).put("policyName", "Packet_Loss");
							} else {
								templist.add(NmsUtil.GetString("ResponseTime"));
								(graphMap).put("policyName", "ResponseTime");
							}
							datalist.add(templist);
							(graphMap).put("data", datalist);
							break list;
						}
						ArrayList<HashMap> tempResultList = (ArrayList) resultMap.get(policyName);
						Boolean flag = false;
						HashMap tempMap;
						for (Iterator<HashMap> ite = tempResultList.iterator(); ite.hasNext();) {
							tempMap = ite.next();
							// Series are matched on both display name and ID, so two devices that
							// share a display name stay separate series.
							if (tempMap.get("seriesname").equals(rs.getString("DISPLAYNAME")) && tempMap.get("id").equals(rs.getString("ID"))) {
								datalist = (ArrayList) tempMap.get("data");
								templist = new ArrayList();
								templist.add(rs.getLong("TTIME"));
								templist.add(rs.getInt(customReportParams.seriesType));
								templist.add(rs.getString("DISPLAYNAME"));
								if (policyName.equals(packetLoss)) {
									templist.add(NmsUtil.GetString("PacketLoss"));
								} else {
									templist.add(NmsUtil.GetString("ResponseTime"));
								}
								datalist.add(templist);
								flag = true;
								break;
							}

						}
						// A new device for a metric that already has series gets its own series
						// map, appended after the existing ones.
						if (!flag) {
							tempResultList.add(tempGraphMap = new HashMap());
							tempGraphMap.put("seriesname", rs.getString("DISPLAYNAME"));
							tempGraphMap.put("id", rs.getString("ID"));
							datalist = new ArrayList();
							templist = new ArrayList();
							templist.add(rs.getLong("TTIME"));
							templist.add(rs.getInt(customReportParams.seriesType));
							templist.add(rs.getString("DISPLAYNAME"));
							if (policyName.equals(packetLoss)) {
								templist.add(NmsUtil.GetString("PacketLoss"));
								tempGraphMap.put("policyName", "Packet_Loss");
							} else {
								templist.add(NmsUtil.GetString("ResponseTime"));
								tempGraphMap.put("policyName", "ResponseTime");
							}
							datalist.add(templist);
							tempGraphMap.put("data", datalist);
						}
					}
				}

				// Makes sure every requested metric has a key, even with no rows, by adding a
				// single series with empty data and no seriesname.
				if (instance.equals("'Device'")) {
					if (!resultMap.containsKey(NmsUtil.GetString("ResponseTime") + " - " + NmsUtil.GetString("MilliSeconds"))) {
						resultMap.put(NmsUtil.GetString("ResponseTime") + " - " + NmsUtil.GetString("MilliSeconds"), availList = new ArrayList());
						Map graphMap;
						availList.add(graphMap = new HashMap());
						datalist = new ArrayList();
						(graphMap).put("policyName", "ResponseTime");
						(graphMap).put("data", datalist);
					}

				} else if (instance.equals("'Packet_Loss'")) {
					if (!resultMap.containsKey(NmsUtil.GetString("PacketLoss") + " - " + NmsUtil.GetString("Percentage"))) {
						resultMap.put(NmsUtil.GetString("PacketLoss") + " - " + NmsUtil.GetString("Percentage"), availList = new ArrayList());
						Map graphMap;
						availList.add(graphMap = new HashMap());
						datalist = new ArrayList();
						(graphMap).put("policyName", "Packet_Loss");
						(graphMap).put("data", datalist);
					}
				} else {
					if (!resultMap.containsKey(NmsUtil.GetString("ResponseTime") + " - " + NmsUtil.GetString("MilliSeconds"))) {
						resultMap.put(NmsUtil.GetString("ResponseTime") + " - " + NmsUtil.GetString("MilliSeconds"), availList = new ArrayList());
						Map graphMap;
						availList.add(graphMap = new HashMap());
						datalist = new ArrayList();
						(graphMap).put("policyName", "ResponseTime");
						(graphMap).put("data", datalist);
					}
					if (!resultMap.containsKey(NmsUtil.GetString("PacketLoss") + " - " + NmsUtil.GetString("Percentage"))) {
						resultMap.put(NmsUtil.GetString("PacketLoss") + " - " + NmsUtil.GetString("Percentage"), availList = new ArrayList());
						Map graphMap;
						availList.add(graphMap = new HashMap());
						datalist = new ArrayList();
						(graphMap).put("policyName", "Packet_Loss");
						(graphMap).put("data", datalist);
					}
				}
			}
		} catch (Exception ex) {
			// Only the message is logged; the original exception is rethrown so the caller still
			// sees the failure.
			logger.warning("Exception in ReportBuilder Graph getPacketLossAndResponseTimeData , Message :" + ex.getMessage());
			throw ex;
		} finally {
			// Closes the result set before the statement on every path, including the early
			// return.
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		}
	}
	
	/**
	 * Adds a placeholder chart box for a device with no packet-loss or response-time data, nested
	 * as resultMap[moName][uniqueKey]. The box's "graphs" entry holds "rTimeOrPKTLoss", a single
	 * series named after the device whose data list contains one empty point list. instance must
	 * be exactly the quoted literal "'Device'" or "'Packet_Loss'"; any other value, including the
	 * combined "'Device','Packet_Loss'", adds nothing. entityMoid stays -1 when the device cache
	 * has no entry for moName.
	 */
	private void addNoDataAvailableMapForPktLosAndResTime(Map resultMap, String instance,String moName,String deviceName) throws SQLException
    {
        String packetLoss = NmsUtil.GetString("PacketLoss") + " - " + NmsUtil.GetString("Percentage");
        String responseTime = NmsUtil.GetString("ResponseTime") + " - " + NmsUtil.GetString("MilliSeconds");
        List eachGraphPoint = new ArrayList();
        long moid = -1L;
        DeviceCache device = DeviceCacheHandler.getInstance().getDevice(moName);
        if (device != null) {
            moid = device.getMoID();
        }
        // Response-time box: the key is "Device" plus moName, so moName "r1" gives "Devicer1".
        // policyName here is the response-time label, so the box is stored with policyName
        // "ResponseTime".
        if (instance.equals("'Device'")) {
            String uniqueKey = "Device" + moName;
            String policyName = responseTime;
            String monitorName = NmsUtil.GetString("ResponseTime");
            String yAxisText = NmsUtil.GetString("MilliSeconds");
            Map eachMonitorData = new HashMap();
            // An existing per-device map is reused so that boxes already stored for the device are
            // kept; otherwise a new map is registered under moName before the box is added. Both
            // branches build the same box.
            if (resultMap.containsKey(moName)) {
                eachMonitorData = (Map) resultMap.get(moName);
                Map eachBox = new HashMap();
                eachMonitorData.put(uniqueKey, eachBox);
                eachBox.put("deviceName", deviceName);
                eachBox.put("monitorName", monitorName);
                eachBox.put("yAxisText", yAxisText);
                eachBox.put("entityMoid", moid);
                if(policyName.equals(packetLoss)) {
                    eachBox.put("policyName", "Packet_Loss");
                }
                else {
                    eachBox.put("policyName", "ResponseTime");
                }
                Map graphData = new HashMap();
                eachBox.put("graphs", graphData);
                Map eachGraphData = new HashMap();
                eachGraphData.put("seriesname", deviceName);
                List data = new ArrayList();
                eachGraphData.put("data", data);
                data.add(eachGraphPoint);
                graphData.put("rTimeOrPKTLoss", eachGraphData);
            }
            else {
                resultMap.put(moName, eachMonitorData);
                Map eachBox = new HashMap();
                eachMonitorData.put(uniqueKey, eachBox);
                eachBox.put("deviceName", deviceName);
                eachBox.put("monitorName", monitorName);
                eachBox.put("yAxisText", yAxisText);
                eachBox.put("entityMoid", moid);
                if(policyName.equals(packetLoss)) {
                    eachBox.put("policyName", "Packet_Loss");
                }
                else {
                    eachBox.put("policyName", "ResponseTime");
                }
                Map graphData = new HashMap();
                eachBox.put("graphs", graphData);
                Map eachGraphData = new HashMap();
                eachGraphData.put("seriesname", deviceName);
                List data = new ArrayList();
                eachGraphData.put("data", data);
                data.add(eachGraphPoint);
                graphData.put("rTimeOrPKTLoss", eachGraphData);
            }
        }
        else if (instance.equals("'Packet_Loss'")) {
            final String uniqueKey = "Packet_Loss" + moName;
            String policyName = packetLoss;
            String yAxisText = NmsUtil.GetString("Percentage");
            String monitorName = NmsUtil.GetString("PacketLoss");
            Map eachMonitorData = new HashMap();
            if (resultMap.containsKey(moName)) {
                eachMonitorData = (Map) resultMap.get(moName);
                Map eachBox = new HashMap();
                eachMonitorData.put(uniqueKey, eachBox);
                eachBox.put("deviceName", deviceName);
                eachBox.put("monitorName", monitorName);
                eachBox.put("yAxisText", yAxisText);
                eachBox.put("entityMoid", moid);
                if (policyName.equals(packetLoss)) {
                    eachBox.put("policyName", "Packet_Loss");
                }
                else {
                    eachBox.put("policyName", "ResponseTime");
                }
                Map graphData = new HashMap();
                eachBox.put("graphs", graphData);
                Map eachGraphData = new HashMap();
                eachGraphData.put("seriesname", deviceName);
                List data = new ArrayList();
                eachGraphData.put("data", data);
                data.add(eachGraphPoint);
                graphData.put("rTimeOrPKTLoss", eachGraphData);
            }
            else {
                resultMap.put(moName, eachMonitorData);
                Map eachBox = new HashMap();
                eachMonitorData.put(uniqueKey, eachBox);
                eachBox.put("deviceName", deviceName);
                eachBox.put("monitorName", monitorName);
                eachBox.put("yAxisText", yAxisText);
                eachBox.put("entityMoid", moid);
                if (policyName.equals(packetLoss)) {
                    eachBox.put("policyName", "Packet_Loss");
                }
                else {
                    eachBox.put("policyName", "ResponseTime");
                }
                Map graphData = new HashMap();
                eachBox.put("graphs", graphData);
                Map eachGraphData = new HashMap();
                eachGraphData.put("seriesname", deviceName);
                List data = new ArrayList();
                eachGraphData.put("data", data);
                data.add(eachGraphPoint);
                graphData.put("rTimeOrPKTLoss", eachGraphData);
            }
        }
    }

/**
 * Appends table rows for packet loss and response time to resultMap, grouped under the localized
 * labels "PacketLoss - Percentage" and "ResponseTime - MilliSeconds". Result columns are read by
 * position: 1 display name, 2 device name, 3 to 5 min, max and average, 6 the monitor instance.
 * Any exception is logged and rethrown, and the statement and result set are closed in finally.
 */
public void getTableReportForPacketLossAndResponseTime(CustomReportParams customReportParams, GraphicalReportQueryProvider queryProvider, Map<String,List<Map<String,String>>> resultMap) throws Exception {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			String packetLoss = NmsUtil.GetString("PacketLoss") + " - " + NmsUtil.GetString("Percentage");
			String responseTime = NmsUtil.GetString("ResponseTime") + " - " + NmsUtil.GetString("MilliSeconds");
			// instance is a list of quoted literals handed to the provider's query. Both monitors
			// selected gives "'Device','Packet_Loss'", Packet_Loss alone gives "'Packet_Loss'",
			// and every other case, ResponseTime alone included, gives "'Device'".
			String instance = (customReportParams.availMonitorsList.contains("Packet_Loss") && customReportParams.availMonitorsList.contains("ResponseTime")) ? "'Device','Packet_Loss'" : customReportParams.availMonitorsList.contains("Packet_Loss") ? "'Packet_Loss'" : "'Device'";
		    List<String> psTypes = new ArrayList<String>();
		    List<String> psValues = new ArrayList<String>();
		    String query=queryProvider.getPktLossAndRspTmeMonitorsQuery(psTypes, psValues, false, instance);
		    // A null or empty query means there is nothing to add, and resultMap is left
		    // unchanged.
		    if(query==null || query.isEmpty()){
		    	return;
			}
			ps =  ConnectionPool.getInstance().getPreparedStatement(query);
			setPSValues(ps, psTypes, psValues);
			rs = APIDBUtil.getInstance().getResultSet(ps);
			String instanceVal = null;
			while(rs.next()) {
				// A non-null column 6 marks a row with samples. "Device" files it under response
				// time and any other value under packet loss. Min, max and average are read as
				// longs and stored as strings.
				instanceVal = rs.getString(6);
				if (instanceVal != null) {
				    String monitorName = instanceVal.equals("Device") ? responseTime : packetLoss;
				    List resultlist;
	                if ((resultlist = (List) resultMap.get(monitorName)) == null) {
	                    resultlist = new ArrayList();
	                    resultMap.put(monitorName, resultlist);
	                }
	                Map<String, String> deviceMap = new LinkedHashMap<String, String>();
	                deviceMap.put("deviceName", rs.getString(2));
	                deviceMap.put("deviceDisplayName",rs.getString(1));
	                deviceMap.put("min", rs.getLong(3)+"");
	                deviceMap.put("max", rs.getLong(4)+"");
	                deviceMap.put("avg", rs.getLong(5)+"");
	                if(monitorName.equals(packetLoss)){
	                	deviceMap.put("instance","Packet_Loss");
	                }else{
	                	deviceMap.put("instance","ResponseTime");
	                }
					resultlist.add(deviceMap); } 
				else {
	                if (instance.contains("Device")) {
						List resultlist;
						if ((resultlist = (List)resultMap.get(responseTime)) == null) {
							resultlist = new ArrayList();
							resultMap.put(responseTime, resultlist);
					    }
						Map<String, String> deviceMap = new LinkedHashMap<String, String>();
						deviceMap.put("deviceName", rs.getString(2));
						deviceMap.put("deviceDisplayName",rs.getString(1));      						
						deviceMap.put("min","-");
 						deviceMap.put("max","-");
 						deviceMap.put("avg","-");
						deviceMap.put("instance","ResponseTime");
						resultlist.add(deviceMap);		
	     			}
					if (instance.contains("Packet_Loss")) {
						List resultlist;
						if ((resultlist = (List)resultMap.get(packetLoss)) == null) {
							resultlist = new ArrayList();
							resultMap.put(packetLoss, resultlist);
					    }
						Map<String, String> deviceMap = new LinkedHashMap<String, String>();
						deviceMap.put("deviceName", rs.getString(2));
						deviceMap.put("deviceDisplayName",rs.getString(1));      						
						deviceMap.put("min","-");
 						deviceMap.put("max","-");
 						deviceMap.put("avg","-");
						deviceMap.put("instance","Packet_Loss");
						resultlist.add(deviceMap);	
	     			}
				
				}	
			}
			} catch(Exception ex) {
	    	// Rethrowing after logging lets the caller's own handler still see the failure.
	    	logger.warning("Exception in getTableReportForPacketLossAndResponseTime,Message :"+ex.getMessage());
	    	logger.throwing(ex);
	    	throw ex;
	    }finally {
			if(ps != null) {
				ps.close();
			}
			if(rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Returns table-view data keyed by monitor heading, where each value is a list of per-device
	 * maps. The LinkedHashMap keeps performance groups ahead of process groups, and both ahead of
	 * packet-loss and response-time groups. The performance and process part runs only when
	 * perfMonitorsList is non-empty. The packet-loss part runs only when availMonitorsList names
	 * Packet_Loss or ResponseTime. If neither condition holds, an empty map is returned.
	 */
	public Map<String,List<Map<String,String>>> getTopTableReport(CustomReportParams customReportParams, GraphicalReportQueryProvider queryProvider) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String,List<Map<String,String>>> toReturn = new LinkedHashMap<String,List<Map<String,String>>>();
		if (customReportParams.perfMonitorsList != null && !customReportParams.perfMonitorsList.isEmpty()) {
			try {
		List<String> psTypes = new ArrayList<String>();
		List<String> psValues = new ArrayList<String>();
				boolean executePerfQuery = true;
		        String devicePerfMonitorsQueryForTableView = queryProvider.getDevicePerfMonitorsQueryForTableView(psTypes, psValues);
		        // A null or empty query skips only the performance rows; the process monitor step
		        // below still runs.
		        if(devicePerfMonitorsQueryForTableView==null || devicePerfMonitorsQueryForTableView.isEmpty()){
		        	executePerfQuery=false;
				}
				if(executePerfQuery) {
					ps = ConnectionPool.getInstance().getPreparedStatement(devicePerfMonitorsQueryForTableView);
					setPSValues(ps, psTypes, psValues);
					rs = ps.executeQuery();
					while (rs.next()) {
						List<Map<String, String>> policyNameList;
						String policyName;
						// The group key joins the localized GRAPHDISPLAYNAME, the PROTOCOL in
						// parentheses and the localized YAXISTEXT. For example, display name X,
						// protocol SNMP and axis text Y give "X (SNMP) - Y". Rows with the same
						// key, from any device, share one list.
						if ((policyNameList = toReturn.get(policyName = NmsUtil.GetString(rs.getString("GRAPHDISPLAYNAME")) + " "
						        + '(' + rs.getString("PROTOCOL") + ')'+" - " + NmsUtil.GetString(rs.getString("YAXISTEXT")))) == null) {
							toReturn.put(policyName, (policyNameList = new ArrayList<Map<String, String>>()));
						}
						Map<String, String> deviceMap = new HashMap<String, String>();
						// A null tableview defaults to "instance". Any other value uses the
						// device-oriented layout in the else branch.
						String view = customReportParams.tableview != null ? customReportParams.tableview : "instance";
						if ("instance".equals(view)) {
							deviceMap.put("deviceName", rs.getString("DEVICENAME"));
							deviceMap.put("deviceDisplayName", rs.getString("DEVICEDISPLAYNAME"));
							// A null MINVALUE is read as no data, so all three values show "-".
							// MAXVALUE and VAL are not checked on their own.
							if (rs.getString("MINVALUE") != null) {
								deviceMap.put("min", ReportUtil.getGraphDecimalFormat(rs.getDouble("MINVALUE")));
								deviceMap.put("max", ReportUtil.getGraphDecimalFormat(rs.getDouble("MAXVALUE")));
								deviceMap.put("avg", ReportUtil.getGraphDecimalFormat(rs.getDouble("VAL")));
							} else {
								deviceMap.put("min", "-");
								deviceMap.put("max", "-");
								deviceMap.put("avg", "-");
							}
							// instance defaults to "-". Multiplenode graphs show PDNAME and
							// multiple graphs show INSTANCE, unless that value is "-1".
							deviceMap.put("instance", "-");
							String graphTypeName = rs.getString("GRAPHTYPENAME");
							if ("multiplenode".equalsIgnoreCase(graphTypeName)) {
								String pdName = rs.getString("PDNAME");
								if(!"-1".equals(pdName)){
									deviceMap.put("instance", rs.getString("PDNAME"));
								}
							} else if("multiple".equalsIgnoreCase(graphTypeName)&&!"-1".equals(rs.getString("INSTANCE"))){
								deviceMap.put("instance", rs.getString("INSTANCE"));
							}
						} else {
							// Non-instance view. Multiplenode rows fold PDNAME into the display
							// name as "PDNAME - DEVICEDISPLAYNAME" and keep decimal formatting.
							// Other graph types read whole longs. This layout never sets an
							// "instance" key.
							deviceMap.put("deviceName", rs.getString("DEVICENAME"));
							String graphTypeName = rs.getString("GRAPHTYPENAME");
							if ("multiplenode".equalsIgnoreCase(graphTypeName)) {
								if (rs.getString("MINVALUE") != null) {
									deviceMap.put("min", ReportUtil.getGraphDecimalFormat(rs.getDouble("MINVALUE")));
									deviceMap.put("max", ReportUtil.getGraphDecimalFormat(rs.getDouble("MAXVALUE")));
									deviceMap.put("avg", ReportUtil.getGraphDecimalFormat(rs.getDouble("VAL")));
								} else {
									deviceMap.put("min", "-");
									deviceMap.put("max", "-");
									deviceMap.put("avg", "-");
								}
								deviceMap.put("deviceDisplayName", rs.getString("PDNAME") + " - " + rs.getString("DEVICEDISPLAYNAME"));
							}
							else {
								if (rs.getString("MINVALUE") != null) {
									deviceMap.put("min", rs.getLong("MINVALUE")+"");
									deviceMap.put("max", rs.getLong("MAXVALUE")+"");
									deviceMap.put("avg", rs.getLong("VAL")+"");
								} else {
									deviceMap.put("min", "-");
									deviceMap.put("max", "-");
									deviceMap.put("avg", "-");
								}
								deviceMap.put("deviceDisplayName", rs.getString("DEVICEDISPLAYNAME"));
							}
						}
						policyNameList.add(deviceMap);
					}
				}
			} catch (Exception e) {
				logger.warning("Exception while getTopTableReport, Message : " + e.getMessage());
				throw e;
			} finally {
					if(ps != null){
						ps.close();
					}
					if(rs != null){
						rs.close();
					}
				}
			// Process monitor rows are appended to the same map after the performance statement
			// has been closed, using the same view default.
			String view = customReportParams.tableview != null ? customReportParams.tableview : "instance";
			getProcessMonitorsTopTabularData(queryProvider,toReturn, view);
		}
		// Packet-loss and response-time groups are appended last, in the same map.
		if(customReportParams.availMonitorsList != null && (customReportParams.availMonitorsList.contains("Packet_Loss") || customReportParams.availMonitorsList.contains("ResponseTime"))){
			getTableReportForPacketLossAndResponseTime(customReportParams, queryProvider, toReturn);
		}
		return toReturn;
	}
	
	/**
	 * Merges each report type's map into one result. Each type contributes a single key named
	 * after itself, so a repeated type just overwrites its earlier entry. A null list throws on
	 * iteration, is caught and printed, and an empty map is returned.
	 */
	public Map getNCMReportData(String devices,  List<String> reportTypesList) {
		Map<String, Object> toReturn = new HashMap();
		try {
			for (String reportType: reportTypesList) {
				toReturn.putAll(getDataForReportType(reportType, devices));
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
		return toReturn;
	}
	
	/**
	 * Returns a map whose single key is reportType and whose value is the list of Properties from
	 * running the matching query. Devices are first passed through addColumnWithSingleQuotes
	 * before the query is built. Type names must match the case labels exactly. A failure is
	 * printed, and the map is returned without the entry.
	 */
	public Map getDataForReportType(String reportType, String devices) {
		Map<String, Object> toReturn = new HashMap<>();
		String query = null;
		List<Properties> props = null;
		String resources = NCMServerUtil.addColumnWithSingleQuotes(devices);
		com.adventnet.ncm.client.report.CustomReportUtil.getInstance();
		try {
			switch(reportType) {
				case "NCM Inventory Report" :
					List<String> allColumnsList = new ArrayList<>();
					query = RESTApiQueryUtil.getInstance().getReportBuilderInventoryQuery(resources);
					break;
				case "NCM Audit Report" :
					query = RESTApiQueryUtil.getInstance().getReportBuilderDeviceAuditQuery(resources);
					break;
				case "NCM PCI Review" :
					query = RESTApiQueryUtil.getInstance().getReportBuilderPCIReviewQuery(resources);
					break;
				case "NCM Compliance Report" :
					query = RESTApiQueryUtil.getInstance().getReportBuilderComplianceQuery(resources);
					break;
				case "NCM Backup Report" :
					query = RESTApiQueryUtil.getInstance().getReportBuilderBackupChangesQuery(resources);
					break;
				case "NCM EOL / EOS Report" :
					query = RESTApiQueryUtil.getInstance().getEOLQuery(resources);
					break;
					default :
						break;
			}
			props = NCMServerUtil.getListFromExecutedQuery(query);
			toReturn.put(reportType, props);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return toReturn;
	}
	
	
	/**
	 * Returns the min, max and average column expressions and the unit for an interface report. Rx
	 * and Tx discards are fixed expressions: the min and max columns are scaled by 1000, and the
	 * average is the discard count times 1000 divided by DELTATIME, reported as packets per sec.
	 * Other names are looked up in ReportDefinition joined to InterfaceReportColumns by report
	 * NAME. "Interfaces Availability" skips the lookup, so its fields keep their defaults.
	 */
	public InterfaceReports.InterfaceReportParams constructInterfaceParams(InterfaceReports intfReports, String reportName) {
        InterfaceReports.InterfaceReportParams toRet = intfReports.new InterfaceReportParams();
        if ((reportName.equals("Interfaces by Rx Discards"))) {
		toRet.minColumn = "INDISCARDS_TIME_MIN*1000";
		toRet.maxColumn = "INDISCARDS_TIME_MAX*1000";
		toRet.avgColumn = "INDISCARDS*1000/(DELTATIME)";
		toRet.unit = "packets per sec";
		return toRet;
		}
	    else if ((reportName.equals("Interfaces by Tx Discards"))) {
		toRet.minColumn = "OUTDISCARDS_TIME_MIN*1000";
		toRet.maxColumn = "OUTDISCARDS_TIME_MAX*1000";
		toRet.avgColumn = "OUTDISCARDS*1000/(DELTATIME)";
		toRet.unit = "packets per sec";
		return toRet;
		}
        
        SelectQuery sqi = new SelectQueryImpl(new Table("ReportDefinition"));
        sqi.addSelectColumn(new Column("ReportDefinition", "*"));
        sqi.addSelectColumn(new Column("InterfaceReportColumns", "*"));
        sqi.addJoin(new Join("ReportDefinition", "InterfaceReportColumns",new String[]{"ID"}, new String[]{"REPORTID"}, 1));
        sqi.setCriteria(new Criteria(new Column("ReportDefinition", "NAME"), reportName, 0));
        try {
            if (!reportName.equals("Interfaces Availability")) {
                // Each column value is stored as its toString form. A DataAccessException is
                // printed, and toRet is returned with whatever fields were already set.
                DataObject reportDO = DataAccess.get(sqi);
                Row colRow = reportDO.getRow("InterfaceReportColumns");
                toRet.minColumn = colRow.get("MINCOLUMN").toString();
                toRet.maxColumn = colRow.get("MAXCOLUMN").toString();
                toRet.avgColumn = colRow.get("AVGCOLUMN").toString();
                toRet.unit = colRow.get("UNIT").toString();
            }
        } catch (DataAccessException dae) {
            dae.printStackTrace();
        }
        return toRet;
    }

	/**
	 * Any exception inside is printed. For a PDF export that was not yet sent it is then rethrown;
	 * otherwise an empty map is returned, so callers cannot tell a failure apart from a report
	 * with no data.
	 */
	public Map getAllTrafficData(HttpServletResponse response,CustomReportParams cusParams,String exportPdf){

		try{

		APIDBUtil dbUtil = new APIDBUtil();
		String intfMoIdList = cusParams.devicelist;
			// devicelist is a comma-separated list of interface names; each one is resolved
			// through TopoAPI below.
			List<String> interfaceList = Arrays.asList(intfMoIdList.split(","));
			String period = cusParams.timePeriod;

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date startDate = null;
			Date endDate = null;
			HashMap intfMap =new  HashMap();
			List<Properties> graphProperty = null;
			List<Long> intfMoid = new ArrayList<Long>();
			List<Map> interfacesTraffic = new ArrayList<Map>();


		// Only a custom period needs explicit dates; for other periods startDate and endDate stay
		// null and getTimeForGraph works out the range from the period alone.
		if ("custom".equalsIgnoreCase(period)) {
			String startDateTemp = cusParams.startTime;
			String endDateTemp = cusParams.endTime;
			// Appends ":00" to the hour so the text matches the "yyyy-MM-dd HH:mm" pattern of the
			// formatter.
			startDateTemp = startDateTemp + " " + cusParams.startHour + ":00";
			endDateTemp = endDateTemp + " " + cusParams.endHour + ":00";

		startDate = formatter.parse(startDateTemp);
			endDate = formatter.parse(endDateTemp);
		}
		Properties timeProps = APIUtil.getInstance().getTimeForGraph(period, startDate, endDate);

		for(Object intfName : interfaceList){
			TopoAPI tApi = (TopoAPI) OpManagerServerUtil.getAPI("TopoAPI");
		ManagedObject intfObj = tApi.getByName((String) intfName);
			// Names with no topology object are skipped silently, so they add no moID and produce
			// no graph.
			if (intfObj == null) {
				continue;
			}

		Properties interfaceProps=ScheduleReportUtil.getInstance().getInterfaceProps((String)intfName);
			interfaceProps.setProperty("interfaceName", (String)intfName);
		// The map is keyed by the Long moID; later lookups use graphData.get("moid"), so both keys
		// must be Long for the lookup to match.
		Long intfId = new Long(interfaceProps.getProperty("moID"));
			intfMoid.add(intfId);
			intfMap.put(intfId,interfaceProps);
		}


			String[] titles = {"InTraffic","OutTraffic","Total"};
			long startTime = Long.parseLong(timeProps.getProperty("startTime"));
			long endTime = Long.parseLong(timeProps.getProperty("endTime"));

			// The expressions multiply octets by 8 and by 1000 and divide by DELTATIME, rounded to
			// two decimals; for example 1250 octets with DELTATIME 1000 gives 1250*8*1000/1000 =
			// 10000.0. The three columns line up with titles, so each Properties holds one
			// Double[] under each title.
			graphProperty=IntfTemplatesDBUtil.getInstance().getTrafficGraphProperties(intfMoid, null,null,"round((INOCTETS*8*1000.0)/DELTATIME,2),round((OUTOCTETS*8*1000.0)/DELTATIME,2),round(((INOCTETS+OUTOCTETS)*8*1000.0)/DELTATIME,2)", titles, Long.parseLong(timeProps.getProperty("startTime")), Long.parseLong(timeProps.getProperty("endTime")), false, false, false);



		// Each graphData entry is one interface, identified by its "moid" value.
		for(Properties graphData : graphProperty){



			// CollectionTime and unit are removed so the Properties keeps only the series arrays
			// and moid; collectionTime[i] is the timestamp of valArr[i] in every series.
			Long[] collectionTime = (Long[]) graphData.remove("CollectionTime");
			String unit = (String) graphData.remove("unit");

			List chartList = new ArrayList();
			List chartListPercentile= new ArrayList();
			ArrayList<Properties> consolidatedProps = new ArrayList<Properties>();
			ArrayList<String> seriesNames = new ArrayList<String>();
			ArrayList<String> seriesNamesPercentile = new ArrayList<String>();
			ArrayList<Properties> infoList = new ArrayList<Properties>();


		for (String seriesName : titles) {

			if (!seriesName.equalsIgnoreCase("moid")) {
					seriesNames.add(seriesName);
					seriesNamesPercentile.add(seriesName + "-95th");
		Double[] valArr = (Double[]) graphData.get(seriesName);
				List<Double> dataList = Arrays.asList(valArr);
				int valArrSize = valArr.length;
				Map seriesMap = new HashMap();
			List seriesData = new ArrayList();

			for (int i = 0; i < valArrSize; i++) {
					// Each point holds the timestamp, the value scaled to unit, the value as a
					// display string with its own unit, and the localised date-time text.
					Object xy[] = new Object[4];
				xy[0] = collectionTime[i];
					xy[1] = APIUtil.getInstance().getFormattedIfSpeed(unit,
						valArr[i]);
				xy[2] = OpManagerUtil.getInstance().getFormattedIfSpeed(
						valArr[i].doubleValue());

				long timeinMS = Long.parseLong(String.valueOf(
						collectionTime[i]).trim());
				xy[3] = new PDFUtil().I18nDataAndTime(ReportUtil
						.getInstance().formatDefaultTime(timeinMS));
					seriesData.add(xy);
				}
				IntfDataTableHandler.getInstance().selectLastingTableForReports(
						startTime, endTime, false, false, true);

		dbUtil.getInterfaceSpeed((Long) graphData.get("moid"));
		Properties consolidatedValues = null;
				Map allTrafficReport = new HashMap();
				allTrafficReport.put("reportName", "AllTraffic");
				// Returns the series statistics, including 95thpercRawVal, with the interface
				// speed passed in for context.
				consolidatedValues = dbUtil.getMinMaxAvgValues(seriesName, valArr, "interface", dbUtil.getInterfaceSpeed((Long) graphData.get("moid")), allTrafficReport);
				try {
					// min and max are removed and replaced by the collection times of the first
					// sample equal to each. Any failure here is only logged, so the statistics are
					// still added without those times.
					String min = (String) consolidatedValues.remove("min");
					String max = (String) consolidatedValues.remove("max");
					if (min != null && max != null) {
						consolidatedValues.setProperty("minCollectionTime", String.valueOf(collectionTime[dataList.indexOf(Double.parseDouble(min))]));
						consolidatedValues.setProperty("maxCollectionTime", String.valueOf(collectionTime[dataList.indexOf(Double.parseDouble(max))]));
						}
				}catch(Exception e){
					DefaultLogger.INTF_DEBUG.printErr(Level.INFO,"Exception occured when setting min-max values",e);

				}
				consolidatedValues.setProperty("seriesName", seriesName);
				consolidatedValues.setProperty("legendType", "intfGraph");
				consolidatedProps.add(consolidatedValues);
				seriesMap.put("seriesname", seriesName);
				seriesMap.put("xyTitles", Arrays.asList(NmsUtil
						.GetString("webclient.devices.intftypes.time"),
						NmsUtil.GetString("webclient.devices.intfgraph.traffic")));
				seriesMap.put("data", seriesData);
			// The series is added to the chart even when it has no samples; only the percentile
			// line below is skipped for empty data.
			chartList.add(seriesMap);
							if (seriesData.isEmpty()) {
				 continue;
				}

				Map series95 = new HashMap();
			List percentileSeries = new ArrayList();
				// The raw 95th percentile is formatted twice: scaled to the chart unit for
				// plotting, and as a readable string for labels.
				double percentileVal = Double.parseDouble(consolidatedValues.getProperty("95thpercRawVal"));
						double formattedValue = APIUtil.getInstance()
						.getFormattedIfSpeed(unit, percentileVal);
				String valueWithUnit = OpManagerUtil.getInstance()
						.getFormattedIfSpeed(percentileVal);
				consolidatedValues.setProperty("95thpercVal", formattedValue
						+ "");
					// The percentile is drawn as a flat line from only two points, the first and
					// the last collection time. The emptiness check above keeps valArrSize - 1
					// from being negative.
					Object firstPlot[] = new Object[3];
					firstPlot[0] = collectionTime[0];
					firstPlot[1] = formattedValue;
					firstPlot[2] = valueWithUnit;
					Object lastPlot[] = new Object[3];
					lastPlot[0] = collectionTime[valArrSize - 1];
					lastPlot[1] = formattedValue;
					lastPlot[2] = valueWithUnit;


				percentileSeries.add(firstPlot);
					percentileSeries.add(lastPlot);
					series95.put("seriesname", seriesName + "-95th");
					series95.put("xyTitles", Arrays
							.asList(NmsUtil
									.GetString("webclient.devices.intftypes.time"),
									NmsUtil
											.GetString("webclient.devices.intfgraph.traffic")));
					series95.put("data", percentileSeries);
					chartListPercentile.add(series95);



				}
			}
			// Percentile series are appended after all base series, so the order is InTraffic,
			// OutTraffic, Total, then their "-95th" lines, and seriesNames stays in the same order
			// as chartList.
			chartList.addAll(chartListPercentile);
			seriesNames.addAll(seriesNamesPercentile);
			LinkedHashMap toRet = new LinkedHashMap();

			Map<Object,Object> displayTable = new HashMap<Object,Object>();

	    // interfaceProps came from getInterfaceProps and carries the name, IfName, CircuitID,
	    // IfIndex, IfDesc and IfAlias values shown in the details table.
	    Properties intfProps = (Properties)intfMap.get(graphData.get("moid"));
	    displayTable.put(NmsUtil.GetString("webclient.devices.details.parentname"),intfProps.getProperty("name"));
		displayTable.put(NmsUtil.GetString("webclient.devices.details.ifname"),intfProps.getProperty("IfName"));
		displayTable.put(NmsUtil.GetString("webclient.devices.details.circuitid"),intfProps.getProperty("CircuitID"));
		displayTable.put(NmsUtil.GetString("webclient.map.actions.ifindex"), intfProps.getProperty("IfIndex"));
		displayTable.put(NmsUtil.GetString("webclient.map.actions.ifdescr"), intfProps.getProperty("IfDesc"));
		displayTable.put(NmsUtil.GetString("webclient.devices.details.ifalias"),intfProps.getProperty("IfAlias"));
			toRet.put("interfaceDetails", displayTable);
		toRet.put("consolidatedValues", consolidatedProps);
			toRet.put("suffix", unit);
			toRet.put("repType", 9);

			toRet.put("seriesNames",seriesNames);

			// "true" and "false" build the same entry with graphData and xyTitles. Any other value
			// builds a flat entry with bwChartData and each interface field as its own key.
			if("true".equals(exportPdf)){
			toRet.put("xyTitles", Arrays.asList(NmsUtil.GetString("webclient.devices.intftypes.time"), NmsUtil.GetString("webclient.devices.intfgraph.traffic")));
			toRet.put("graphData", chartList);
			toRet.put("policyName","AllTrafficPolicy");
			toRet.put("InterfaceDisplayName", intfProps.getProperty("intfDisplayName") + "(" + displayTable.get(NmsUtil.GetString("webclient.devices.details.parentname"))+")");
			interfacesTraffic.add(toRet);
		}else if("false".equals(exportPdf)){

			toRet.put("xyTitles", Arrays.asList(NmsUtil.GetString("webclient.devices.intftypes.time"), NmsUtil.GetString("webclient.devices.intfgraph.traffic")));
			toRet.put("graphData", chartList);
		toRet.put("policyName","AllTrafficPolicy");
		toRet.put("InterfaceDisplayName", intfProps.getProperty("intfDisplayName") + "(" + displayTable.get(NmsUtil.GetString("webclient.devices.details.parentname"))+")");
		interfacesTraffic.add(toRet);
			}else{

			toRet.put("bwChartData", chartList);
			toRet.put("InterfaceName",intfProps.getProperty("interfaceName"));
			toRet.put("deviceName", intfProps.getProperty("interfaceName"));
			toRet.put("InterfaceDisplayName", intfProps.getProperty("intfDisplayName") + "(" + displayTable.get(NmsUtil.GetString("webclient.devices.details.parentname"))+")");
			toRet.put("name",intfProps.getProperty("name"));
			toRet.put("CircuitID",intfProps.getProperty("CircuitID"));
			toRet.put("InSpeed",intfProps.getProperty("InSpeed"));
			toRet.put("OutSpeed",intfProps.getProperty("OutSpeed"));
			toRet.put("IfName",intfProps.getProperty("IfName"));
			toRet.put("IfIndex",intfProps.getProperty("IfIndex"));
			toRet.put("IfDesc", intfProps.getProperty("IfDesc"));
			toRet.put("IfAlias",intfProps.getProperty("IfAlias"));
			interfacesTraffic.add(toRet);
		}

		}
		// With "true" the PDF is written to the response and the code then still falls through to
		// build and return the summary map. With "false" only the traffic list is returned.
		if("true".equals(exportPdf)){
			if("custom".equalsIgnoreCase(period)){
				// A custom period is labelled as "startTime :startHour - endTime :endHour"; other
				// periods use the period key as their label.
				new DeviceV2ApiHandler().exportIntfTrafficPdf(interfacesTraffic, response, period,
						cusParams.startTime + " :" + cusParams.startHour + " - " + cusParams.endTime + " :" + cusParams.endHour, "Alltraffic");


			}else{
				new DeviceV2ApiHandler().exportIntfTrafficPdf(interfacesTraffic, response, period,
						period, "Alltraffic");

			}
		}else if("false".equals(exportPdf)){
			Map intf = new HashMap();
			intf.put("AllTrafficDetails",interfacesTraffic);
			return intf;
		}


		Map returnObj = new HashMap();
		// The summary map repeats the request parameters next to GraphDetails, so the caller can
		// show the report's settings with its data.
		returnObj.put("devicesList", CustomReportUtil.getInstance().getInterfaceNameFromMoId(cusParams.devicelist.split(",")));
		returnObj.put("monitorsList", Arrays.asList(cusParams.monitorList.split(",")));
		returnObj.put("tableType", cusParams.tableType);
		returnObj.put("view", cusParams.view);
		returnObj.put("ReportName", cusParams.reportName);
		returnObj.put("timekey", NmsUtil.GetString(cusParams.timePeriod));
		returnObj.put("typeName", "customInterface");
		returnObj.put("graphType",cusParams.graphType);
		// Reorders the yyyy-MM-dd parts into dd/MM/yyyy and appends the hour; an input with fewer
		// than three dash-separated parts would throw here and be handled by the catch below.
		if ("custom".equals(cusParams.timePeriod) && cusParams.startTime!=null && cusParams.endTime!=null) {
				String[] startTimeArray = cusParams.startTime
						.split("-");
				String startTimeTemp = startTimeArray[2] + "/"
						+ startTimeArray[1] + "/" + startTimeArray[0] + " "
						+ cusParams.startHour
						+ ":00";
				String[] endTimeArray = cusParams.endTime
						.split("-");
				String endTimeTemp = endTimeArray[2] + "/"
						+ endTimeArray[1] + "/" + endTimeArray[0] + " "
						+ cusParams.endHour
						+ ":00";
				returnObj.put("TimePeriod", "[" + startTimeTemp + " - "
						+ endTimeTemp + "]");
		} else {
			returnObj.put("TimePeriod", CustomReportUtil
					.getTranslatedTimePeriod(cusParams.timePeriod));
		}
		returnObj.put("GraphDetails", interfacesTraffic);


		return returnObj;

		}catch(Exception e){
			e.printStackTrace();
			if("true".equals(exportPdf) && !response.isCommitted()){
				throw new RuntimeException(e);
			}
		}
		return new HashMap();

	}
	/**
	 * Performance data must come first because that call replaces dataMap; availability rows are
	 * then added to the same map. With both monitor lists empty, an empty LinkedHashMap is
	 * returned.
	 */
	public Map getInterfaceTableData(CustomReportParams customReportParams, GraphicalReportQueryProvider queryProvider) throws Exception {
		Map dataMap = new LinkedHashMap();
		if (!customReportParams.perfMonitorsList.isEmpty()) {
			dataMap = getInterfacePerfTableViewData(customReportParams, queryProvider);
		}
		if (!customReportParams.availMonitorsList.isEmpty()) {
			getInterfaceAvailTableViewData(queryProvider, dataMap);
		}
		return dataMap;
	}
	/**
	 * Rows go into dataMap in place, under a single key built from the localised "Interfaces
	 * Availability" and "Percentage" strings; that key is created on the first row, so a query
	 * with no rows adds nothing.
	 */
	public void getInterfaceAvailTableViewData(GraphicalReportQueryProvider queryProvider, Map dataMap) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			List<String> psTypes = new ArrayList<String>();
			List<String> psValues = new ArrayList<String>();
			// getAvailabilityQuery fills psTypes and psValues with the bind parameters, in order,
			// for the query it returns.
			String interfacePerformanceTableQuery = queryProvider.getAvailabilityQuery(psTypes, psValues,false);
			// A null or empty query is treated as nothing to report, not as an error.
			if (interfacePerformanceTableQuery == null || interfacePerformanceTableQuery.isEmpty()) {
				logger.fine("Query is empty for getInterfaveAvailTableViewData");
				return;
			}
			ps = ConnectionPool.getInstance().getPreparedStatement(interfacePerformanceTableQuery);
			setPSValues(ps, psTypes, psValues);
			rs = ps.executeQuery();
			while (rs.next()) {
				String avail = rs.getString("AVAIL");
				String availVal = "-";
				// A null AVAIL column is shown as "-"; otherwise the value is formatted with the
				// graph decimal format.
				if (avail != null) {
					availVal = ReportUtil.getGraphDecimalFormat(Double.parseDouble(avail));
				}
				String interfaceMoName = rs.getString("INTERFACENAME");
				String interfacedisplayname = rs.getString("INTERFACEDISPLAYNAME");
				String devicename = rs.getString("DEVICENAME");
				String devicedisplayname = rs.getString("DEVICEDISPLAYNAME");
				List dataList = new ArrayList();
				if (dataMap.containsKey(NmsUtil.GetString("Interfaces Availability")+" - "+NmsUtil.GetString("Percentage"))) {
					dataList = (List) dataMap.get(NmsUtil.GetString("Interfaces Availability")+" - "+NmsUtil.GetString("Percentage"));
				} else {
					dataMap.put(NmsUtil.GetString("Interfaces Availability")+" - "+NmsUtil.GetString("Percentage"), dataList);
				}
				Map eachRow = new HashMap();
				eachRow.put("Availability", availVal);
				eachRow.put("interfaceDisplayName", interfacedisplayname);
				eachRow.put("instance", "InterfacesAvailability");
				eachRow.put("deviceDiplayName", devicedisplayname);
				eachRow.put("interfaceName", interfaceMoName);
				eachRow.put("deviceName", devicename);
				dataList.add(eachRow);
			}
		} catch (Exception e) {
			logger.warning("Exception in getInterfaceTableViewData, Message : " + e.getMessage());
			throw e;
		} finally {
			// The result set is closed before its statement, on both success and failure.
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		}
	}

    /**
     * Produces table rows for each result row and each selected performance monitor. When
     * tabletypetoView is "interface", rows are grouped by interface MO name, so each interface
     * lists its monitors. Otherwise they are grouped by the monitor label, so each monitor lists
     * its interfaces. Example: two result rows and monitors [A, B] in monitor view give keys
     * label(A) and label(B), each holding two rows.
     */
    public Map getInterfacePerfTableViewData(final CustomReportParams customReportParams, final GraphicalReportQueryProvider queryProvider) throws Exception {
        final Map dataMap = new LinkedHashMap();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final List<String> psTypes = new ArrayList<String>();
            final List<String> psValues = new ArrayList<String>();
            final String interfacePerformanceTableQuery = queryProvider.getInterfacePerformanceTableQuery(psTypes, psValues);
            // A null or empty query returns the empty map without touching the database.
            if (interfacePerformanceTableQuery == null || interfacePerformanceTableQuery.isEmpty()) {
                this.logger.fine("Query is empty for getInterfaceTableViewData");
                return dataMap;
            }
            ps = ConnectionPool.getInstance().getPreparedStatement(interfacePerformanceTableQuery);
            // The provider fills psTypes and psValues while it builds the query, so they must be
            // bound in that same order before the statement runs.
            setPSValues(ps, psTypes, psValues);
            rs = ps.executeQuery();
            while (rs.next()) {
                // The loop is nested inside the row loop, so one result row yields one table row
                // per selected monitor.
                for (final String monitorName : customReportParams.perfMonitorsList) {
                    Map eachRow = new HashMap();
                    List dataArray = new ArrayList();
                    String key = NmsUtil.GetString(ReportBuilder.INTERFACE_MONITOR_NAME_VS_DISPNAME.get(monitorName));
                    final String intfMOName = rs.getString("INTFMONAME");
                    if ("interface".equals(customReportParams.tabletypetoView)) {
                        key = intfMOName;
                    }
                    // Reusing the existing list lets rows that share a key accumulate instead of
                    // replacing each other.
                    if (dataMap.containsKey(key)) {
                        dataArray = (List)dataMap.get(key);
                    }
                    // Column names are the monitor's SUBQUERY_MAP alias plus a _MIN, _MAX, _AVG or
                    // _95th suffix. An SQL NULL keeps the "-" placeholder, while a non-numeric
                    // string makes parseDouble throw and fails the whole call.
                    final String min = rs.getString(GraphicalReportQueryProvider.SUBQUERY_MAP.get(monitorName) + "_MIN");
                    String minValue = "-";
                    if (min != null) {
                        minValue = ReportUtil.getGraphDecimalFormat(Double.parseDouble(min));
                    }
                    final String max = rs.getString(GraphicalReportQueryProvider.SUBQUERY_MAP.get(monitorName) + "_MAX");
                    String maxValue = "-";
                    if (max != null) {
                        maxValue = ReportUtil.getGraphDecimalFormat(Double.parseDouble(max));
                    }
                    final String avg = rs.getString(GraphicalReportQueryProvider.SUBQUERY_MAP.get(monitorName) + "_AVG");
                    String avgValue = "-";
                    if (avg != null) {
                        avgValue = ReportUtil.getGraphDecimalFormat(Double.parseDouble(avg));
                    }
                    final String _95 = rs.getString(GraphicalReportQueryProvider.SUBQUERY_MAP.get(monitorName) + "_95th");
                    String _95thValue = "-";
                    if (_95 != null) {
                        _95thValue = ReportUtil.getGraphDecimalFormat(Double.parseDouble(_95));
                    }
                    final String intfDispName = rs.getString("INTFDISPNAME");
                    final String devMOName = rs.getString("DEVMONAME");
                    // deviceDisplayName is only set when the device is in the cache; otherwise the
                    // row has no such key.
                    final DeviceCache device = DeviceCacheHandler.getInstance().getDevice(devMOName);
                    if (device != null) {
                        eachRow.put("deviceDisplayName", device.getDisplayName());
                    }
                    // In interface view the rows are already grouped by interface, so "instance"
                    // names the monitor. In monitor view it names the interface instead.
                    if ("interface".equals(customReportParams.tabletypetoView)) {
                        eachRow.put("instance", NmsUtil.GetString(ReportBuilder.INTERFACE_MONITOR_NAME_VS_DISPNAME.get(monitorName)));
                        eachRow.put("intfDisplayName", intfDispName);
                    }
                    else {
                        eachRow.put("instance", intfDispName);
                    }
                    eachRow.put("min", minValue);
                    eachRow.put("max", maxValue);
                    eachRow.put("avg", avgValue);
                    eachRow.put("perc95th", _95thValue);
                    dataArray.add(eachRow);
                    // Putting the list back is a no-op for an existing key and registers the list
                    // for a new one.
                    dataMap.put(key, dataArray);
                }
            }
        }
        catch (Exception e) {
            // The exception is logged and rethrown, so callers see the failure; the finally block
            // still closes the result set before the statement.
            this.logger.warning("Exception in getInterfaceTableViewData, Message : " + e.getMessage());
            throw e;
        }
        finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
        }
        return dataMap;
    }


    /**
     * Combines the performance graph series with interface availability data. Graph data is only
     * queried when at least one performance monitor is selected. Otherwise the result starts from
     * an empty map.
     */
    public Map getInterfaceModuleData(final CustomReportParams customReportParams, final GraphicalReportQueryProvider queryProvider) throws Exception {
        final boolean isIndividual = "Individual".equalsIgnoreCase(customReportParams.graphReportType);
        Map interfaceGraphData = new LinkedHashMap();
        if (!customReportParams.perfMonitorsList.isEmpty()) {
            interfaceGraphData = this.getInterfaceGraphData(customReportParams, queryProvider);
        }
        // Outside Individual mode availData is the same map object as interfaceGraphData, so
        // whatever getAvailabilityReportData puts into it ends up in the returned map. In
        // Individual mode the two are kept apart and merged by reArrangeIntfDataForIndividualUI.
        Map availData = interfaceGraphData;
        if (isIndividual) {
            availData = new LinkedHashMap();
        }
        // Availability data is only fetched when "InterfacesAvailability" is among the selected
        // availability monitors.
        if (customReportParams.availMonitorsList.contains("InterfacesAvailability")) {
            this.getAvailabilityReportData(customReportParams, queryProvider, availData);
        }
        if (isIndividual) {
            return this.reArrangeIntfDataForIndividualUI(customReportParams, queryProvider, interfaceGraphData, availData);
        }
        return interfaceGraphData;
    }

    /**
     * Turns rows, each one interface at one collection time, into chart series. Each point is
     * [timeMillis, value, device name, monitor label]. Outside Individual mode the map is keyed by
     * monitor label, with one series per interface named "interface (device)". In Individual mode
     * it is keyed by interface MO name, with one entry per monitor holding a "graphs" list.
     * Example: interface X sampled at t1 and t2 with monitors [Rx, Tx] gives label(Rx) → [X series
     * with two points], and the same for Tx.
     */
    public Map getInterfaceGraphData(final CustomReportParams customReportParams, final GraphicalReportQueryProvider queryProvider) throws Exception {
        final LinkedHashMap monitorsData = new LinkedHashMap();
        PreparedStatement ps = null;
        ResultSet rs = null;
        final List<String> psTypes = new ArrayList<String>();
        final List<String> psValues = new ArrayList<String>();
        try {
            if (customReportParams.perfMonitorsList.isEmpty()) {
                return monitorsData;
            }
            final String query = queryProvider.getInterfaceMonitorsQuery(psTypes, psValues, false);
            // The provider signals "no query" with the string "EMPTY"; that case returns the empty
            // map.
            if (!query.equals("EMPTY")) {
                ps = ConnectionPool.getInstance().getPreparedStatement(query);
                setPSValues(ps, psTypes, psValues);
                rs = APIDBUtil.getInstance().getResultSet(ps);
                final boolean isIndividual = "Individual".equalsIgnoreCase(customReportParams.graphReportType);
                while (rs.next()) {
                    final String intfDisplayName = rs.getString("DISPLAYNAME");
                    final String intfmoname = rs.getString("INTFMONAME");
                    final long intfMoid = rs.getLong("INTFMOID");
                    for (final String eachMonitor : customReportParams.perfMonitorsList) {
                        final String monitorDispName = NmsUtil.GetString(ReportBuilder.INTERFACE_MONITOR_NAME_VS_DISPNAME.get(eachMonitor));
                        final String monitorAlias = GraphicalReportQueryProvider.SUBQUERY_MAP.get(eachMonitor);
                        final List dataList = new ArrayList();
                        // A null collection time leaves the point empty. Existing series then get
                        // nothing appended, but a newly created series still starts with that
                        // empty point.
                        final Timestamp timestamp = rs.getTimestamp("DATACOLLECTIONTIME");
                        if (timestamp != null) {
                            dataList.add(new Long(timestamp.getTime()));
                            // JDBC getDouble returns 0 for SQL NULL, so missing samples plot as
                            // zero. The value is formatted and parsed back, so the point carries
                            // the formatted number as a Double.
                            final double data = rs.getDouble(monitorAlias);
                            final String graphData = ReportUtil.getGraphDecimalFormat(data);
                            dataList.add(Double.parseDouble(graphData));
                            dataList.add(rs.getString("DEVICE_NAME"));
                            dataList.add(monitorDispName);
                        }
                        String key = monitorDispName;
                        if (isIndividual) {
                            key = intfmoname;
                        }
                        // The key was seen before, so the row's interface is searched for among
                        // the series already under that key.
                        if (monitorsData.containsKey(key)) {
                            final List eachSeriesList = (List)monitorsData.get(key);
                            boolean dataAdded = false;
                            for (final Object eachObj : eachSeriesList) {
                                final Map fullDataMap = (Map)eachObj;
                                // Series are matched by interface MO name; entries for other
                                // interfaces are skipped.
                                if (!fullDataMap.get("intfName").equals(intfmoname)) {
                                    continue;
                                }
                                // In Individual mode every entry under the interface key is
                                // checked for a graph whose seriesname equals this monitor's
                                // label. The break only leaves the graphs loop, so the search
                                // moves on to the next entry. Each monitor therefore ends up in
                                // its own entry with a single graph.
                                if (isIndividual) {
                                    final List graphs = (List)fullDataMap.get("graphs");
                                    for (final Object eachGraph : graphs) {
                                        if (((Map)eachGraph).get("seriesname").toString().equals(monitorDispName)) {
                                            if (!dataList.isEmpty()) {
                                                ((List)((Map)eachGraph).get("data")).add(dataList);
                                            }
                                            dataAdded = true;
                                            break;
                                        }
                                    }
                                }
                                else {
                                    // Outside Individual mode one series exists per interface
                                    // under a monitor key, so the first match takes the point and
                                    // ends the search.
                                    if (!dataList.isEmpty()) {
                                        ((List)fullDataMap.get("data")).add(dataList);
                                    }
                                    dataAdded = true;
                                    break;
                                }
                            }
                            // No matching series was found, so a new one is built and appended
                            // under the existing key. It has the same shape as the first series
                            // created below.
                            if (!dataAdded) {
                                final Map fullDataMap = new HashMap();
                                final List allDataPoints = new ArrayList();
                                allDataPoints.add(dataList);
                                if (isIndividual) {
                                    final List graphs = new ArrayList();
                                    final Map eachGraphMap = new HashMap();
                                    eachGraphMap.put("data", allDataPoints);
                                    eachGraphMap.put("seriesname", monitorDispName);
                                    graphs.add(eachGraphMap);
                                    fullDataMap.put("graphs", graphs);
                                    fullDataMap.put("monitorName", monitorDispName);
                                    fullDataMap.put("intfName", intfmoname);
                                    fullDataMap.put("entityMoid", intfMoid);
                                    fullDataMap.put("interfaceName", intfDisplayName);
                                    fullDataMap.put("yAxisText", NmsUtil.GetString(ReportBuilder.YAXIS_SCALE.get(eachMonitor)));
                                    fullDataMap.put("deviceMOName", rs.getString("PARENTNODE"));
                                    fullDataMap.put("deviceName", rs.getString("DEVICE_NAME"));
                                }
                                else {
                                    final String deviceName = rs.getString("DEVICE_NAME");
                                    fullDataMap.put("data", allDataPoints);
                                    fullDataMap.put("seriesname", intfDisplayName + " (" + deviceName + ")");
                                    fullDataMap.put("intfName", intfmoname);
                                    fullDataMap.put("unit", NmsUtil.GetString(ReportBuilder.YAXIS_SCALE.get(eachMonitor)));
                                    fullDataMap.put("parentDevice", rs.getString("PARENTNODE"));
                                    fullDataMap.put("deviceName", deviceName);
                                }
                                // policyName keeps the raw monitor name, while the other fields
                                // hold display text.
                                fullDataMap.put("policyName", eachMonitor);
                                eachSeriesList.add(fullDataMap);
                            }
                        }
                        else {
                            // First time this key appears: a new list is started with a single
                            // series holding the current point.
                            final List eachSeriesList = new ArrayList();
                            final Map fullDataMap = new HashMap();
                            final List allDataPoints = new ArrayList();
                            allDataPoints.add(dataList);
                            if (isIndividual) {
                                final List graphs = new ArrayList();
                                final Map eachGraphMap = new HashMap();
                                eachGraphMap.put("data", allDataPoints);
                                eachGraphMap.put("seriesname", monitorDispName);
                                graphs.add(eachGraphMap);
                                fullDataMap.put("graphs", graphs);
                                fullDataMap.put("monitorName", monitorDispName);
                                fullDataMap.put("intfName", intfmoname);
                                fullDataMap.put("entityMoid", intfMoid);
                                fullDataMap.put("interfaceName", intfDisplayName);
                                fullDataMap.put("yAxisText", NmsUtil.GetString(ReportBuilder.YAXIS_SCALE.get(eachMonitor)));
                                fullDataMap.put("deviceMOName", rs.getString("PARENTNODE"));
                                fullDataMap.put("deviceName", rs.getString("DEVICE_NAME"));
                            }
                            else {
                                final String deviceName = rs.getString("DEVICE_NAME");
                                fullDataMap.put("data", allDataPoints);
                                fullDataMap.put("seriesname", intfDisplayName + " (" + deviceName + ")");
                                fullDataMap.put("intfName", intfmoname);
                                fullDataMap.put("unit", NmsUtil.GetString(ReportBuilder.YAXIS_SCALE.get(eachMonitor)));
                                fullDataMap.put("parentDevice", rs.getString("PARENTNODE"));
                                fullDataMap.put("deviceName", deviceName);
                            }
                            fullDataMap.put("policyName", eachMonitor);
                            eachSeriesList.add(fullDataMap);
                            monitorsData.put(key, eachSeriesList);
                        }
                    }
                }
                // Both exits return the same map; it is only filled when the query ran.
                return monitorsData;
            }
            return monitorsData;
        }
        catch (Exception e) {
            this.logger.warning("Exception in Report Builder getInterfaceData, Message : " + e.getMessage());
            throw e;
        }
        finally {
            // Close failures are printed rather than thrown, so they never replace an exception
            // already propagating from the try block.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one graph per interface with in and out traffic series, plus an all-traffic series
     * when inBytes is true. Each consolidated value adds a flat 95th-percentile line, and the
     * results are wrapped under "individualGraphs".
     */
    public Map getTrafficUtilization(final CustomReportParams customReportParams, final GraphicalReportQueryProvider queryProvider, final boolean inBytes) throws Exception {
        // The consolidated value types come from a comma-separated server parameter, split without
        // trimming, so "MIN, MAX" yields " MAX". When the parameter is absent, MIN, MAX, AVG and
        // 95thPercentile are used.
        final String valList = NmsUtil.getParameter("CONSOLIDATED_VALUES_TRAFFIC_UTIL_GRP_REP");
        List<String> valueTypes = new ArrayList<String>();
        if (valList != null) {
            valueTypes = Arrays.asList(valList.split(","));
        }
        else {
            valueTypes.add("MIN");
            valueTypes.add("MAX");
            valueTypes.add("AVG");
            valueTypes.add("95thPercentile");
        }
        final List toRet = new ArrayList();
        // Both maps are keyed per interface. An interface without consolidated values gets an
        // empty map, so its graph has no percentile lines and no consolidatedValues entry.
        final LinkedHashMap dataMap = this.getTrafficUtilizationData(queryProvider, inBytes);
        final Map consolidatedValues = this.getIntfConsolidatedValues(customReportParams, valueTypes, queryProvider, inBytes);
        for (final Object intfMoid : dataMap.keySet()) {
            final List consolidatedValuesList = new ArrayList();
            Map consolidatedValuesMap = new HashMap();
            if (consolidatedValues.containsKey(intfMoid)) {
                consolidatedValuesMap = (Map)consolidatedValues.get(intfMoid);
            }
            final Map eachGraphToRender = new HashMap();
            // The lookup uses the key's string form, so it only finds the entry when the map's
            // keys are Strings.
            final Map eachGraphMap = (Map)dataMap.get(intfMoid.toString());
            final Map inTrafficMap = (Map)eachGraphMap.get("inTrafficMap");
            final Map outTrafficMap = (Map)eachGraphMap.get("outTrafficMap");
            final List seriesList = new ArrayList();
            seriesList.add(inTrafficMap);
            seriesList.add(outTrafficMap);
            // Series order is in, out, then all traffic, and any percentile lines are appended
            // after them.
            if (inBytes) {
                final Map allTraffic = (Map)eachGraphMap.get("allTrafficMap");
                seriesList.add(allTraffic);
            }
            // The first and last in-traffic points set the x-range of the percentile lines.
            // Positions 2 and 3 of a point hold the device and interface names. When the series or
            // either endpoint is empty, no lines or table values are added, but the graph is still
            // emitted.
            final List data = (List)inTrafficMap.get("data");
            if (!data.isEmpty()) {
                final List lastDataPoint = (List)data.get(data.size() - 1);
                final List firstDataPoint = (List)data.get(0);
                if (!lastDataPoint.isEmpty() && !firstDataPoint.isEmpty()) {
                    final long lastCollectedTime = Long.parseLong(lastDataPoint.get(0).toString());
                    final String devName = lastDataPoint.get(2).toString();
                    final String intfName = lastDataPoint.get(3).toString();
                    final long firstCollectedTime = Long.parseLong(firstDataPoint.get(0).toString());
                    // Each consolidated entry is used twice: the same map object goes to the table
                    // list and drives one percentile line.
                    for (final Object key : consolidatedValuesMap.keySet()) {
                        final Map eachCons = (Map)consolidatedValuesMap.get(key.toString());
                        consolidatedValuesList.add(eachCons);
                        final String seriesName = eachCons.get("seriesName").toString();
                        Double value = null;
                        // The per-series 95th value is removed from the entry while it is read, so
                        // it does not show in the table. Otherwise the general 95thpercentileValue
                        // is used.
                        if (eachCons.containsKey("95thpercentileValueForSeries")) {
                            value = Double.parseDouble(eachCons.remove("95thpercentileValueForSeries").toString());
                        }
                        else {
                            value = Double.parseDouble(eachCons.get("95thpercentileValue").toString());
                        }
                        final Map traffic95 = new HashMap();
                        // The entry's series label picks the Rx, Tx or All label for the line. For
                        // Rx and Tx, inBytes chooses the Traffic wording and otherwise the
                        // Utilization wording. An unmatched label leaves the line without a
                        // seriesname, but it is still added.
                        if (seriesName.equals(NmsUtil.GetString(ReportBuilder.INTERFACE_MONITOR_NAME_VS_DISPNAME.get("Interface Rx Utilization"))) || seriesName.equals(NmsUtil.GetString(ReportBuilder.INTERFACE_MONITOR_NAME_VS_DISPNAME.get("Interface Rx Traffic")))) {
                            if (inBytes) {
                                traffic95.put("seriesname", NmsUtil.GetString("webclient.devices.intftypes.95percentile") + " " + NmsUtil.GetString(ReportBuilder.INTERFACE_MONITOR_NAME_VS_DISPNAME.get("Interface Rx Traffic")));
                            }
                            else {
                                traffic95.put("seriesname", NmsUtil.GetString("webclient.devices.intftypes.95percentile") + " " + NmsUtil.GetString(ReportBuilder.INTERFACE_MONITOR_NAME_VS_DISPNAME.get("Interface Rx Utilization")));
                            }
                        }
                        else if (seriesName.equals(NmsUtil.GetString(ReportBuilder.INTERFACE_MONITOR_NAME_VS_DISPNAME.get("Interface Tx Utilization"))) || seriesName.equals(NmsUtil.GetString(ReportBuilder.INTERFACE_MONITOR_NAME_VS_DISPNAME.get("Interface Tx Traffic")))) {
                            if (inBytes) {
                                traffic95.put("seriesname", NmsUtil.GetString("webclient.devices.intftypes.95percentile") + " " + NmsUtil.GetString(ReportBuilder.INTERFACE_MONITOR_NAME_VS_DISPNAME.get("Interface Tx Traffic")));
                            }
                            else {
                                traffic95.put("seriesname", NmsUtil.GetString("webclient.devices.intftypes.95percentile") + " " + NmsUtil.GetString(ReportBuilder.INTERFACE_MONITOR_NAME_VS_DISPNAME.get("Interface Tx Utilization")));
                            }
                        }
                        else if (seriesName.equals(NmsUtil.GetString(ReportBuilder.INTERFACE_MONITOR_NAME_VS_DISPNAME.get("All Traffic")))) {
                            traffic95.put("seriesname", NmsUtil.GetString("webclient.devices.intftypes.95percentile") + " " + NmsUtil.GetString(ReportBuilder.INTERFACE_MONITOR_NAME_VS_DISPNAME.get("All Traffic")));
                        }
                        // Flat 95th percentile line from the first to the last collected point
                        final List data95 = new ArrayList();
                        // Both points share the same value. Example: first time 1000, last time
                        // 5000 and value 42 give [[1000,42,dev,intf],[5000,42,dev,intf]].
                        final List point1 = new ArrayList();
                        point1.add(firstCollectedTime);
                        point1.add(value);
                        point1.add(devName);
                        point1.add(intfName);
                        final List point2 = new ArrayList();
                        point2.add(lastCollectedTime);
                        point2.add(value);
                        point2.add(devName);
                        point2.add(intfName);
                        data95.add(point1);
                        data95.add(point2);
                        traffic95.put("data", data95);
                        seriesList.add(traffic95);
                    }
                    if (!consolidatedValuesList.isEmpty()) {
                        eachGraphToRender.put("consolidatedValues", consolidatedValuesList);
                    }
                }
            }
            eachGraphToRender.put("graphs", seriesList);
            eachGraphToRender.put("interfaceName", eachGraphMap.get("intfDispName"));
            eachGraphToRender.put("intfMOName", eachGraphMap.get("intfMoName"));
            // Byte graphs take their unit text from YAXIS_SCALE under "All Traffic"; utilization
            // graphs use a fixed percent sign.
            if (inBytes) {
                eachGraphToRender.put("policyName", "All Traffic");
                eachGraphToRender.put("yAxisText", NmsUtil.GetString(ReportBuilder.YAXIS_SCALE.get("All Traffic")));
            }
            else {
                eachGraphToRender.put("policyName", "Traffic Utilization");
                eachGraphToRender.put("suffix", "%");
                eachGraphToRender.put("yAxisText", "%");
            }
            eachGraphToRender.put("entityMoid", eachGraphMap.get("entityMoid"));
            // The device display name falls back to an empty string when the parent device is not
            // in the cache.
            final String devMoName = eachGraphMap.get("parentName").toString();
            String deviceDispName = "";
            final DeviceCache device = DeviceCacheHandler.getInstance().getDevice(devMoName);
            if (device != null) {
                deviceDispName = device.getDisplayName();
            }
            eachGraphToRender.put("deviceName", deviceDispName);
            eachGraphToRender.put("deviceMOName", devMoName);
            toRet.add(eachGraphToRender);
        }
        // All per-interface graphs are returned as a single list under the "individualGraphs" key.
        final Map individualGraphsMap = new HashMap();
        individualGraphsMap.put("individualGraphs", toRet);
        return individualGraphsMap;
    }

	/**
	 * Returns a map from interface ID to chart data, ordered by each interface's first row in the
	 * result set because a LinkedHashMap is used. Returns null when the provider gives no query.
	 * inBytes chooses between the byte traffic columns and the utilization columns, and also picks
	 * the series names and the policyName.
	 */
	public LinkedHashMap getTrafficUtilizationData(GraphicalReportQueryProvider queryProvider, boolean inBytes) throws Exception {
		LinkedHashMap totalData = new LinkedHashMap();
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			List<String> psTypes = new ArrayList<>();
			List psValues = new ArrayList();
			// The provider fills psTypes and psValues while it builds the SQL, so both lists must
			// be bound in that same order before execution.
			String allTrafficQuery = queryProvider.getAllTrafficUtilQuery(psTypes, psValues, false, inBytes);
			logger.fine("Query for all traffic Utilization :  " + allTrafficQuery);
			if (allTrafficQuery == null) {
				return null;
			}
			connection = RelationalAPI.getInstance().getConnection();
			ps = connection.prepareStatement(allTrafficQuery);
			setPSValues(ps,psTypes,psValues);
			rs = ps.executeQuery();
			while (rs.next()) {
				String intfMoid = rs.getString("INTFMOID");
				String inTraffic = null;
                                String outTraffic = null;
                                String allTraffic = null;
				Object inTrafficObj = null;
				Object outTrafficObj = null;
				// In byte mode the in and out values are read only when ALLTRAFFIC is non-null, so
				// a row with no total adds no points to any series.
				if(inBytes){
					Object allTrafficObj = rs.getObject("ALLTRAFFIC");
					if(allTrafficObj!=null){
						// Values are rounded through getGraphDecimalFormat here and parsed back to
						// double when added to a point, so chart values have the same precision as
						// the formatted text.
						allTraffic = ReportUtil.getGraphDecimalFormat(Double.parseDouble(allTrafficObj.toString()));
						inTrafficObj = rs.getObject("INTRAFFIC");
						outTrafficObj = rs.getObject("OUTTRAFFIC");
					}
				}else{
					inTrafficObj = rs.getObject("inutilization");
					outTrafficObj = rs.getObject("oututilization");
				}
				if(inTrafficObj!=null){
					inTraffic = ReportUtil.getGraphDecimalFormat(Double.parseDouble(inTrafficObj.toString()));
				}
				if(outTrafficObj!=null){
					outTraffic = ReportUtil.getGraphDecimalFormat(Double.parseDouble(outTrafficObj.toString()));
				}
				Timestamp collectiontime = rs.getTimestamp("COLLECTIONTIME");
				String intfMoName = rs.getString("INTFMONAME");
				String intfDispName = rs.getString("INTFDISPNAME");
				String devName = rs.getString("DEVNAME");
				String deviceDispName = "";
				// The device display name comes from the device cache. A device missing from the
				// cache leaves it as an empty string.
				DeviceCache device = DeviceCacheHandler.getInstance().getDevice(devName);
				if (device != null) {
					deviceDispName = device.getDisplayName();
				}
				// A point list starts with epoch milliseconds from COLLECTIONTIME when present,
				// followed by the value, the device display name and the interface display name.
				List eachData = new ArrayList();
				if (collectiontime != null) {
					eachData.add(collectiontime.getTime());
				}
				// Later rows for an interface already seen append to its existing series. A series
				// whose value is null for a row gets no point for that row.
				if(totalData.containsKey(intfMoid)){
					Map totalIntfData = (Map) totalData.get(intfMoid);
					if(totalIntfData.containsKey("inTrafficMap")){
						Map finalInTrafficMap = (Map) totalIntfData.get("inTrafficMap");
						List dataArray = (List) finalInTrafficMap.get("data");
						if(inTraffic!=null){
							eachData.add(Double.parseDouble(inTraffic));
							eachData.add(deviceDispName);
							eachData.add(intfDispName);
							dataArray.add(eachData);
						}	
					}else{
						Map finalInTrafficMap = new HashMap();
						List dataArray = new ArrayList();
						if(inTraffic!=null){
							eachData.add(Double.parseDouble(inTraffic));
							eachData.add(deviceDispName);
							eachData.add(intfDispName);
							dataArray.add(eachData);
						}
						if(inBytes){
							finalInTrafficMap.put("seriesname", NmsUtil.GetString(INTERFACE_MONITOR_NAME_VS_DISPNAME.get("Interface Rx Traffic")));
						}else{
							finalInTrafficMap.put("seriesname", NmsUtil.GetString(INTERFACE_MONITOR_NAME_VS_DISPNAME.get("Interface Rx Utilization")));
						}
						finalInTrafficMap.put("data", dataArray);
						totalIntfData.put("inTrafficMap", finalInTrafficMap);
					}
					if(totalIntfData.containsKey("outTrafficMap")){
						Map finalOutTrafficMap = (Map) totalIntfData.get("outTrafficMap");
						List dataArray = (List) finalOutTrafficMap.get("data");
						List outEachData = new ArrayList();
						if (collectiontime != null) {
							outEachData.add(collectiontime.getTime());
						}
						if(outTraffic!=null){
							outEachData.add(Double.parseDouble(outTraffic));
							outEachData.add(deviceDispName);
							outEachData.add(intfDispName);
							dataArray.add(outEachData);
						}	
					}else{
						Map finalOutTrafficMap = new HashMap();
						List dataArray = new ArrayList();
						List outEachData = new ArrayList();
						if (collectiontime != null) {
							outEachData.add(collectiontime.getTime());
						}
						if(outTraffic!=null){
							outEachData.add(Double.parseDouble(outTraffic));
							outEachData.add(deviceDispName);
							outEachData.add(intfDispName);
							dataArray.add(outEachData);
						}
						if(inBytes){
							finalOutTrafficMap.put("seriesname", NmsUtil.GetString(INTERFACE_MONITOR_NAME_VS_DISPNAME.get("Interface Tx Traffic")));
						}else{
							finalOutTrafficMap.put("seriesname", NmsUtil.GetString(INTERFACE_MONITOR_NAME_VS_DISPNAME.get("Interface Tx Utilization")));
						}
						finalOutTrafficMap.put("data", dataArray);
						totalIntfData.put("outTrafficMap", finalOutTrafficMap);
					}
					if(totalIntfData.containsKey("allTrafficMap")){
						Map finalallTrafficMap = (Map) totalIntfData.get("allTrafficMap");
						List dataArray = (List) finalallTrafficMap.get("data");
						List allTrafficData = new ArrayList();
						if (collectiontime != null) {
							allTrafficData.add(collectiontime.getTime());
						}
						if(allTraffic!=null){
							allTrafficData.add(Double.parseDouble(allTraffic));
							allTrafficData.add(deviceDispName);
							allTrafficData.add(intfDispName);
							dataArray.add(allTrafficData);
						}	
					}else{
						Map finalallTrafficMap = new HashMap();
						List dataArray = new ArrayList();
						List allTrafficData = new ArrayList();
						if (collectiontime != null) {
							allTrafficData.add(collectiontime.getTime());
						}
						if(allTraffic!=null){
							allTrafficData.add(Double.parseDouble(allTraffic));
							allTrafficData.add(deviceDispName);
							allTrafficData.add(intfDispName);
							dataArray.add(allTrafficData);
						}
						finalallTrafficMap.put("seriesname", NmsUtil.GetString(INTERFACE_MONITOR_NAME_VS_DISPNAME.get("All Traffic")));
						finalallTrafficMap.put("data", dataArray);
						totalIntfData.put("allTrafficMap", finalallTrafficMap);
					}
				}else{
					// The first row for an interface creates its whole entry. eachData is reused
					// here for the transmit point, while the receive and total points get fresh
					// lists, so no two series share a list.
					Map totalIntfData = new HashMap();
					Map finalOutTrafficMap = new HashMap();
					List dataArray = new ArrayList();
					if(outTraffic!=null){
						eachData.add(Double.parseDouble(outTraffic));
						eachData.add(deviceDispName);
						eachData.add(intfDispName);
						dataArray.add(eachData);
					}
					if(inBytes){
						finalOutTrafficMap.put("seriesname", NmsUtil.GetString(INTERFACE_MONITOR_NAME_VS_DISPNAME.get("Interface Tx Traffic")));
					}else{
						finalOutTrafficMap.put("seriesname", NmsUtil.GetString(INTERFACE_MONITOR_NAME_VS_DISPNAME.get("Interface Tx Utilization")));
					}
					finalOutTrafficMap.put("data", dataArray);
					totalIntfData.put("outTrafficMap", finalOutTrafficMap);

					Map finalInTrafficMap = new HashMap();
					List inDataArray = new ArrayList();
					List inEachData = new ArrayList();
					if (collectiontime != null) {
						inEachData.add(collectiontime.getTime());
					}
					if(inTraffic!=null){
						inEachData.add(Double.parseDouble(inTraffic));
						inEachData.add(deviceDispName);
						inEachData.add(intfDispName);
						inDataArray.add(inEachData);
					}
					if(inBytes){
						finalInTrafficMap.put("seriesname", NmsUtil.GetString(INTERFACE_MONITOR_NAME_VS_DISPNAME.get("Interface Rx Traffic")));
					}else{
						finalInTrafficMap.put("seriesname", NmsUtil.GetString(INTERFACE_MONITOR_NAME_VS_DISPNAME.get("Interface Rx Utilization")));
					}
					finalInTrafficMap.put("data", inDataArray);
					totalIntfData.put("inTrafficMap", finalInTrafficMap);

					if(inBytes){
						Map finalAllTrafficMap = new HashMap();
						List allDataArray = new ArrayList();
						List allEachData = new ArrayList();
						if(collectiontime!=null){
							allEachData.add(collectiontime.getTime());
						}
						if(allTraffic!=null){
							allEachData.add(Double.parseDouble(allTraffic));
							allEachData.add(deviceDispName);
							allEachData.add(intfDispName);
							allDataArray.add(allEachData);
						}
						finalAllTrafficMap.put("seriesname", NmsUtil.GetString(INTERFACE_MONITOR_NAME_VS_DISPNAME.get("All Traffic")));
						finalAllTrafficMap.put("data", allDataArray);
						totalIntfData.put("allTrafficMap", finalAllTrafficMap);
					}
					// The metadata fields are set only here, so they always come from the first
					// row of each interface.
					totalIntfData.put("intfMoName", intfMoName);
					totalIntfData.put("intfDispName", intfDispName);
					totalIntfData.put("parentName", devName);
					if(inBytes) {
						totalIntfData.put("policyName", "All Traffic");	// No I18N			
					} else {
						totalIntfData.put("policyName", "Traffic Utilization");	// No I18N
					}
					totalIntfData.put("entityMoid", intfMoid);
					totalData.put(intfMoid, totalIntfData);
				}

			}
		} catch (Exception e) {
			logger.warning("Exception occured in getAllTrafficQueryData for Report Builder , message : " + e.getMessage());
			throw e;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return totalData;
	}

	/**
	 * Returns a map from interface ID string to a map keyed by series display name. Each inner map
	 * holds seriesName plus formatted minVal, maxVal, avgVal and 95thpercentileValue entries for
	 * whichever of MIN, MAX, AVG and 95thPercentile appear in valueTypes. The do-while makes at
	 * most two passes: the first builds these maps, and a second runs only when the condition
	 * computed after the first pass holds.
	 */
	public Map getIntfConsolidatedValues(CustomReportParams customReportParams, List<String> valueTypes, GraphicalReportQueryProvider queryProvider, boolean inBytes) throws Exception {
		boolean minMaxTimeValNeeded = false;
		Map consolidatedValues = new HashMap();
		do {
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				List<String> psTypes = new ArrayList<>();
				List psValues = new ArrayList();
				List<String> monitorsList = new ArrayList<>();
				// "All Traffic" takes precedence over "Traffic Utilization" if both were chosen.
				// Either one is expanded into its component monitors, whose names also key
				// SUBQUERY_MAP for the column suffixes read below.
				if (customReportParams.perfMonitorsList.contains("All Traffic")) {
					monitorsList.add("Interface Rx Traffic");
					monitorsList.add("Interface Tx Traffic");
					monitorsList.add("All Traffic");
				} else if (customReportParams.perfMonitorsList.contains("Traffic Utilization")) {
					monitorsList.add("Interface Rx Utilization");
					monitorsList.add("Interface Tx Utilization");
				} else {
					monitorsList = new ArrayList<>(customReportParams.perfMonitorsList);
				}
				String queryForIntfConsolidatedValues = queryProvider.getQueryForIntfConsolidatedValues(valueTypes, monitorsList, psTypes, psValues, inBytes, minMaxTimeValNeeded);
				logger.fine("Query for Interface Consolidated Values " + queryForIntfConsolidatedValues);

				long startTime=System.currentTimeMillis();
				conn = RelationalAPI.getInstance().getConnection();
				ps = conn.prepareStatement(queryForIntfConsolidatedValues);
				setPSValues(ps,psTypes,psValues);
				rs = ps.executeQuery();
				while (rs.next()) {
					// In the first pass each row holds one interface, with aggregate columns for
					// every monitor in monitorsList.
					if(!minMaxTimeValNeeded){
						Long intfmoid = rs.getLong("INTFMOID");
						long ifspeedin = -1;
						long ifspeedout = -1;
						// Interface speeds are read only for byte reports. Otherwise speed stays
						// -1 and is never used, because no ratio is built.
						if(inBytes){
							ifspeedout = rs.getLong("IFSPEEDOUT");
							ifspeedin = rs.getLong("IFSPEEDIN");
						}
						Map eachConsolidatedListMap = new HashMap();
						for (String monitorName : monitorsList) {
							long speed = -1;
							if(inBytes){
								// All Traffic is compared against the sum of both directions. For
								// example, a speed of 100 in plus 100 out gives 200.
								if(monitorName.equals("All Traffic")){
									speed = ifspeedin+ifspeedout;
								}else if(monitorName.equals("Interface Rx Traffic")){
									speed = ifspeedin;
								}else if(monitorName.equals("Interface Tx Traffic")){
									speed = ifspeedout;
								}
							}
							String dispName = NmsUtil.GetString(INTERFACE_MONITOR_NAME_VS_DISPNAME.get(monitorName));
							Map eachConsolidatedMap = new HashMap();
							// The same inner map is put on every monitor iteration, so repeating
							// the call is harmless and ensures the interface always has an entry.
							consolidatedValues.put(intfmoid.toString(), eachConsolidatedListMap);
							eachConsolidatedMap.put("seriesName", dispName);
							// valueTypes that match no case are ignored. rs.getDouble returns 0
							// for SQL NULL, so a missing aggregate shows as 0.
							for (String valueType : valueTypes) {
								double minValue, maxValue, avgValue, _95Val;
								switch (valueType) {
								case "MIN":
									minValue = rs.getDouble("MIN_" + GraphicalReportQueryProvider.SUBQUERY_MAP.get(monitorName));
									if(inBytes){
										// Adding 0.01 keeps the divisor non-zero when the stored
										// speed is 0. For example, a value of 250 with a speed of
										// 1000 gives 250 / 1000.01, about 0.25. The text is the
										// formatted value followed by the formatted ratio in
										// parentheses with a percent sign.
										double minValinPecentage = minValue / (speed + 0.01);
										eachConsolidatedMap.put("minVal", ReportUtil.getGraphDecimalFormat(minValue) + " (" + ReportUtil.getGraphDecimalFormat(minValinPecentage) + "%) ");
									}else{
										eachConsolidatedMap.put("minVal", ReportUtil.getGraphDecimalFormat(minValue));
									}
									break;
								case "MAX":
									maxValue = rs.getDouble("MAX_" + GraphicalReportQueryProvider.SUBQUERY_MAP.get(monitorName));
									if(inBytes){
										double maxValinPecentage = maxValue / (speed + 0.01);
										eachConsolidatedMap.put("maxVal", ReportUtil.getGraphDecimalFormat(maxValue) + " (" + ReportUtil.getGraphDecimalFormat(maxValinPecentage) + "%) ");
									}else{
										eachConsolidatedMap.put("maxVal", ReportUtil.getGraphDecimalFormat(maxValue));
									}
									break;
								case "AVG":
									avgValue = rs.getDouble("AVG_" + GraphicalReportQueryProvider.SUBQUERY_MAP.get(monitorName));
									if(inBytes){
										double avgValinPecentage = avgValue / (speed + 0.01);
										eachConsolidatedMap.put("avgVal", ReportUtil.getGraphDecimalFormat(avgValue) + " (" + ReportUtil.getGraphDecimalFormat(avgValinPecentage) + "%) ");
									}else{
										eachConsolidatedMap.put("avgVal", ReportUtil.getGraphDecimalFormat(avgValue));
									}
									break;
								case "95thPercentile":
									_95Val = rs.getDouble("PERCENTILE_VALUE_" + GraphicalReportQueryProvider.SUBQUERY_MAP.get(monitorName));
									if(inBytes){
										double _95ValinPecentage = _95Val / (speed + 0.01);
										eachConsolidatedMap.put("95thpercentileValue", ReportUtil.getGraphDecimalFormat(_95Val) + " (" + ReportUtil.getGraphDecimalFormat(_95ValinPecentage) + "%) ");
										// In byte mode the plain 95th percentile value is also
										// stored on its own, because the display text carries the
										// ratio suffix.
										eachConsolidatedMap.put("95thpercentileValueForSeries", ReportUtil.getGraphDecimalFormat(_95Val));
									}else{
										eachConsolidatedMap.put("95thpercentileValue", ReportUtil.getGraphDecimalFormat(_95Val));
									}
									break;
								}
							}
							eachConsolidatedListMap.put(dispName, eachConsolidatedMap);
						}
					} else {
						// In the second pass, rows rank the samples for each monitor. A row ranked
						// 1 in MINROW_ or MAXROW_ supplies the exact extreme and its
						// dataCollectionTime. Results are merged only into the interfaces and
						// series created by the first pass.
						Long intfMoidFromDB = rs.getLong("INTFMOID");
						for (String monitorName : monitorsList) {
							double minVal, maxVal;
							int minRow, maxRow;
							minVal = rs.getDouble("MIN_" + GraphicalReportQueryProvider.SUBQUERY_MAP.get(monitorName));
							maxVal = rs.getDouble("MAX_" + GraphicalReportQueryProvider.SUBQUERY_MAP.get(monitorName));
							minRow = rs.getInt("MINROW_" + GraphicalReportQueryProvider.SUBQUERY_MAP.get(monitorName));
							maxRow = rs.getInt("MAXROW_" + GraphicalReportQueryProvider.SUBQUERY_MAP.get(monitorName));
							// The search compares strings because the map keys are ID strings
							// while the column was read as a Long.
							for (Object intfMoid : consolidatedValues.keySet()) {
								if (intfMoid.toString().equals(intfMoidFromDB.toString())) {
									Map eachConsMap = (Map) consolidatedValues.get(intfMoid.toString());
									String dispName = NmsUtil.GetString(INTERFACE_MONITOR_NAME_VS_DISPNAME.get(monitorName));
									for (Object key : eachConsMap.keySet()) {
										if (key.toString().equals(dispName)) {
											Map eachMap = (Map) eachConsMap.get(key);
											if (minRow == 1) {
												eachMap.put("exactMinVal", ReportUtil.getGraphDecimalFormat(minVal));
												eachMap.put("minCollectionTime", rs.getTimestamp("dataCollectionTime").getTime());
											}
											if (maxRow == 1) {
												eachMap.put("exactMaxVal", ReportUtil.getGraphDecimalFormat(maxVal));
												eachMap.put("maxCollectionTime", rs.getTimestamp("dataCollectionTime").getTime());
											}
											// Each display name has only one series in the inner
											// map, so the search stops at the first match.
											break;
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				logger.warning("Exception occured in getAllTrafficUtilConsolidatedVals for Report Builder , message : " + e.getMessage());
				throw e;
			} finally {
				if (conn != null) {
					conn.close();
				}
				if (ps != null) {
					ps.close();
				}
				if (rs != null) {
					rs.close();
				}
			}
			// After the second pass the flag is reset, which ends the loop. After the first pass
			// the flag is computed from four checks: the SHOW_EXACT_MIN_MAX_VALUES parameter, a
			// VAL series type, non-byte mode, and not a raw table. A true result triggers the
			// second query.
			if (minMaxTimeValNeeded) {
				minMaxTimeValNeeded = false;
			} else {
				minMaxTimeValNeeded = Boolean.parseBoolean(NmsUtil.getParameter("SHOW_EXACT_MIN_MAX_VALUES")) && customReportParams.seriesType.equals("VAL") && !inBytes && !(customReportParams.additionalData.containsKey("isRawTable") && customReportParams.additionalData.get("isRawTable").equals("true"));
			}
		} while (minMaxTimeValNeeded);
		return consolidatedValues;
	}

    /**
     * Builds one table row per device, keyed by MONAME, whose columns are the generated metric
     * labels. Each process row adds three columns to its device's map, and headers gathers every
     * label so a table spanning all devices can be drawn. Two rows with the same device and
     * process name produce the same labels, so the later row's values overwrite the earlier ones.
     */
    public void getProcessMonitorsCombinedTabularData (GraphicalReportQueryProvider queryProvider, Map resultMap, Set headers) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            List<String> psTypes = new ArrayList();
            List psValues = new ArrayList();
            String processMonitorTableQuery = queryProvider.getProcessMonitorTableQuery(psTypes, psValues);
            // A null query means there is nothing to report: the method returns before preparing a
            // statement, and resultMap and headers stay unchanged.
            if (processMonitorTableQuery == null) {
                return;
            }
            String devicename = null, deviceDisplayName = null, processDisplayName = null, processName = null;
            Long moid = null;
            String processId =  null;
            Double value = null;
            String monitorVal = null, graphName = null;
            // The order here must match graphNameArr, because j indexes both arrays in step; for
            // example, index 2 pairs ABSMEM with the megabyte label.
            String[] columnNames = {"CPU","MEM","ABSMEM"};
            String [] graphNameArr = {"CPU Usage - Percentage" , "Memory Usage - Percentage" , "Memory Usage - webclient.map.filefoldermonitor.units.megabyte"};
            ProcessThresholdEventGenerator pteg = ProcessThresholdEventGenerator.getInstance();
            ps = ConnectionPool.getInstance().getPreparedStatement(processMonitorTableQuery);
            setPSValues(ps, psTypes, psValues);
            rs = ps.executeQuery();
            while (rs.next()) {
                devicename = rs.getString("MONAME");
                deviceDisplayName = rs.getString("DEVICENAME");
                processDisplayName = rs.getString("PROCESSDISPLAYNAME");
                processName = rs.getString("PROCESSNAME");
                moid = rs.getLong("MOID");
                processId =  rs.getLong("PROCESSID")+"";
                // LinkedHashMap keeps insertion order, so deviceName and deviceDiplayName come
                // first, followed by metric columns in the order they were added. For a device
                // already in resultMap, this new map is dropped and the existing one is reused.
                Map deviceMap = new LinkedHashMap();
                if (resultMap.containsKey(devicename)) {
                    deviceMap = (Map)resultMap.get(devicename);
                } else {
                    deviceMap.put("deviceName", devicename);
                    deviceMap.put("deviceDiplayName", deviceDisplayName);
                    resultMap.put(devicename, deviceMap);
                }
                int j = 0;
                for(String eachColumn : columnNames){
                    // getDouble returns 0 for SQL NULL, so a missing value appears as a formatted
                    // zero rather than a blank cell.
                    value = rs.getDouble(eachColumn);
                    if(eachColumn.equals("ABSMEM")){
                        // Absolute memory is truncated to a long, converted with convertToUnit to
                        // MB and turned into a string by concatenation. The percentage columns go
                        // through ReportUtil.getGraphDecimalFormat instead.
                        monitorVal = pteg.convertToUnit(value.longValue(), "MB") + "";
                    }else {
                        monitorVal = ReportUtil.getGraphDecimalFormat(value);
                    }
                    // Splitting an entry such as "Memory Usage -
                    // webclient.map.filefoldermonitor.units.megabyte" gives the metric key "Memory
                    // Usage" and a unit key. Each half is resolved separately, and the results are
                    // joined with the process label and process name.
                    graphName = NmsUtil.GetString("webclient.admin.archive.process") + " - " + processName + " - "  +NmsUtil.GetString(graphNameArr[j].split(" - ")[0]) + " - " + NmsUtil.GetString(graphNameArr[j].split(" - ")[1]);
                    // headers is a Set, so a label repeated across devices yields one column.
                    headers.add(graphName);
                    deviceMap.put(graphName, monitorVal);
                    j++;
                }
            }
        } catch (Exception e) {
            logger.warning("Exception in getProcessMonitorsCombinedTabularData, Message : " + e.getMessage());
            logger.throwing(e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch(SQLException e) {
                    throw new RuntimeException(e);
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch(SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Groups by metric instead of by device. Each label maps to a list of per-device entries
     * holding min, max and avg strings, and every result row appends one entry to each of its
     * three labels. Rows from different devices with the same process name share a label, so they
     * collect in the same list. When view is "instance", each entry also carries the process
     * display name, so entries for the same device can be told apart.
     */
    public void getProcessMonitorsTopTabularData (GraphicalReportQueryProvider queryProvider, Map resultMap, String view) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            List<String> psTypes = new ArrayList();
            List psValues = new ArrayList();
            String processMonitorTableQuery = queryProvider.getProcessMonitorTableQuery(psTypes, psValues);
            if (processMonitorTableQuery == null) {
                return;
            }
            String devicename = null, deviceDisplayName = null, processDisplayName = null, processName = null;
            Long moid = null;
            String processId =  null;
            String graphName = null;
            String [] graphNameArr = {"CPU Usage - Percentage" , "Memory Usage - Percentage" , "Memory Usage - webclient.map.filefoldermonitor.units.megabyte"};
            ProcessThresholdEventGenerator pteg = ProcessThresholdEventGenerator.getInstance();
            ps = ConnectionPool.getInstance().getPreparedStatement(processMonitorTableQuery);
            setPSValues(ps, psTypes, psValues);
            rs = ps.executeQuery();
            int i;
            while (rs.next()) {
                devicename = rs.getString("MONAME");
                deviceDisplayName = rs.getString("DEVICENAME");
                processDisplayName = rs.getString("PROCESSDISPLAYNAME");
                processName = rs.getString("PROCESSNAME");
                moid = rs.getLong("MOID");
                processId =  rs.getLong("PROCESSID")+"";
                // i of 0, 1 and 2 selects CPU, memory percent and absolute memory, using the same
                // index as graphNameArr.
                for (i = 0; i < 3; i++) {
                    graphName = NmsUtil.GetString("webclient.admin.archive.process") + " - " + processName + " - "  +NmsUtil.GetString(graphNameArr[i].split(" - ")[0]) + " - " + NmsUtil.GetString(graphNameArr[i].split(" - ")[1]);
                    List policyNameList = new ArrayList();
                    // The list is created once per label and then reused, so later rows append to
                    // the list stored under that label.
                    if(resultMap.containsKey(graphName)){
                        policyNameList = (List)resultMap.get(graphName);
                    }else{
                        resultMap.put(graphName, policyNameList);
                    }
                    Map deviceMap = new HashMap();
                    deviceMap.put("deviceName", devicename);
                    deviceMap.put("deviceDisplayName", deviceDisplayName);
                    if(i==0){
                        deviceMap.put("min", ReportUtil.getGraphDecimalFormat(rs.getDouble("MINCPU")));
                        deviceMap.put("max",  ReportUtil.getGraphDecimalFormat(rs.getDouble("MAXCPU")));
                        deviceMap.put("avg", ReportUtil.getGraphDecimalFormat(rs.getDouble("CPU")));
                    }
                    else if(i==1){
                        deviceMap.put("min",  ReportUtil.getGraphDecimalFormat(rs.getDouble("MINMEM")));
                        deviceMap.put("max",  ReportUtil.getGraphDecimalFormat(rs.getDouble("MAXMEM")));
                        deviceMap.put("avg",  ReportUtil.getGraphDecimalFormat(rs.getDouble("MEM")));
                    }else{
                        // Each absolute-memory column is truncated to a long and converted to MB
                        // as a float. It is then turned into a string and parsed back to a double
                        // so it can use the same decimal formatting as the percentages.
                        float minVal = pteg.convertToUnit(Double.valueOf(rs.getDouble("MINABSMEM")).longValue(), "MB");
                        float maxVal = pteg.convertToUnit(Double.valueOf(rs.getDouble("MAXABSMEM")).longValue(), "MB");
                        float val = pteg.convertToUnit(Double.valueOf(rs.getDouble("ABSMEM")).longValue(), "MB");
                        deviceMap.put("min",  ReportUtil.getGraphDecimalFormat(Double.parseDouble(minVal+"")));
                        deviceMap.put("max",  ReportUtil.getGraphDecimalFormat(Double.parseDouble(maxVal+"")));
                        deviceMap.put("avg",  ReportUtil.getGraphDecimalFormat(Double.parseDouble(val+"")));
                    }

                    // Only the exact string "instance" adds the field; a null view is handled
                    // without error because the literal is on the left.
                    if("instance".equals(view)){
                        deviceMap.put("instance", processDisplayName);
                    }
                    policyNameList.add(deviceMap);
                }
            }
        } catch (Exception e) {
            logger.warning("Exception in getProcessMonitorsCombinedTabularData, Message : " + e.getMessage());
            logger.throwing(e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch(SQLException e) {
                    throw new RuntimeException(e);
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch(SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Builds time-series chart data. Each point is a five-element list read by position: epoch
     * millis, value, device display name, localized metric name and process name (or display
     * name). When isIndividual is true, resultMap maps each MONAME to boxes keyed by
     * seriesUniqueKey. Each box holds chart metadata and a "graphs" map from process id to a
     * series with seriesname and data. Otherwise, resultMap maps each metric label to a list of
     * series maps, each tagged with the process id as seriesUniqueKey.
     */
    public void getProcessMonitorsGraphicalData(GraphicalReportQueryProvider queryProvider, Map resultMap, boolean isIndividual) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String[] columnNames = {"PCPU","PMEM","ABSPMEM"};
            // seriesType chooses between average, minimum and maximum columns. Any value other
            // than MINVALUE or MAXVALUE keeps the default average set.
            if(queryProvider.getReportParams().seriesType.equals("MINVALUE")){
                columnNames = new String[]{"MINCPU", "MINMEM", "MINABSMEM"};
            }else if (queryProvider.getReportParams().seriesType.equals("MAXVALUE")){
                columnNames = new String[]{"MAXCPU", "MAXMEM", "MAXABSMEM"};
            }
            String [] graphNameArr = {"CPU Usage - Percentage" , "Memory Usage - Percentage" , "Memory Usage - webclient.map.filefoldermonitor.units.megabyte"};
            // Holds the absolute-memory column of all three sets, so MB conversion applies
            // whichever set seriesType chose.
            String[] convertTypeColumns = {"ABSPMEM", "MINABSMEM", "MAXABSMEM"};
            ProcessThresholdEventGenerator pteg = ProcessThresholdEventGenerator.getInstance();
            List<String> psTypes = new ArrayList();
            List psValues = new ArrayList();
            String query = queryProvider.getProcessMonitorGraphQuery(psTypes, psValues);
            if (query == null) {
                return;
            }
            ps = ConnectionPool.getInstance().getPreparedStatement(query);
            setPSValues(ps, psTypes, psValues);
            rs = ps.executeQuery();
            if(isIndividual){
                while (rs.next()) {
                    Timestamp timestamp = rs.getTimestamp("COLLECTIONTIME");
                    // A row with no collection time contributes no point for any of the three
                    // metrics.
                    if (timestamp == null) {
                        continue;
                    }
                    String devicename = rs.getString("MONAME");
                    String deviceDisplayName = rs.getString("DEVICENAME");
                    String processDisplayName = rs.getString("PROCESSDISPLAYNAME");
                    String processName = rs.getString("PROCESSNAME");
                    Long moid = rs.getLong("MOID");
                    String processId =  rs.getLong("PROCESSID")+"";
                    Map<String, Object> eachMonitorData;
                    int j=0;
                    String graphName = null;
                    for(String eachColumn : columnNames){
                        List dataList = new ArrayList();
                        Object value = rs.getObject(eachColumn);
                        if(Arrays.asList(convertTypeColumns).contains(eachColumn)){
                            // The raw column value is cast to Long before conversion, and the
                            // converted float replaces it in the point.
                            value = pteg.convertToUnit((Long)value, "MB");
                        }
                        dataList.add(timestamp.getTime());
                        dataList.add(value);
                        dataList.add(deviceDisplayName);
                        dataList.add(NmsUtil.GetString(graphNameArr[j].split(" - ")[0]));
                        dataList.add(processName);

                        if (resultMap.containsKey(devicename)) {
                            eachMonitorData = (Map) resultMap.get(devicename);
                        } else {
                            eachMonitorData = new HashMap();
                            resultMap.put(devicename, eachMonitorData);
                        }
                        // Made from MONAME, process name and the untranslated metric entry, so
                        // each device, process name and metric gets one box. Processes that share
                        // a name but have different PROCESSIDs become separate graphs inside that
                        // box.
                        String seriesUniqueKey = devicename + processName + graphNameArr[j];
                        // The label uses the display name, while the box key uses the process
                        // name. A box's monitorName and policyName therefore come from whichever
                        // row first created it.
                        graphName = NmsUtil.GetString("webclient.admin.archive.process") + " - " + processDisplayName + " - "  +NmsUtil.GetString(graphNameArr[j].split(" - ")[0]) + " - " + NmsUtil.GetString(graphNameArr[j].split(" - ")[1]);
                        if(eachMonitorData.containsKey(seriesUniqueKey)){
                            Map eachBox = (Map)eachMonitorData.get(seriesUniqueKey);
                            Map graphData = (Map)eachBox.get("graphs");
                            // Points for a process id already in the box are appended to its
                            // existing data list, so the series grows in the order the rows are
                            // returned.
                            if(graphData.containsKey(processId)){
                                Map eachGraphData = (Map)graphData.get(processId);
                                List data = (List)eachGraphData.get("data");
                                data.add(dataList);
                            }else{
                                Map eachGraphData = new HashMap();
                                List data = new ArrayList();
                                data.add(dataList);
                                eachGraphData.put("data", data);
                                eachGraphData.put("seriesname", processDisplayName);
                                graphData.put(processId, eachGraphData);
                            }
                        }else{
                            // The first point for a key creates the box. monitorName and
                            // policyName both receive the label, and isProcessMonitor is stored as
                            // the string "true" rather than a boolean.
                            Map eachBox = new HashMap();
                            eachBox.put("deviceName", deviceDisplayName);
                            eachBox.put("monitorName", graphName);
                            eachBox.put("policyName", graphName);
                            eachBox.put("entityMoid", moid);
                            eachBox.put("yAxisText", NmsUtil.GetString(graphNameArr[j].split(" - ")[0]) + " - " + NmsUtil.GetString(graphNameArr[j].split(" - ")[1]));
                            eachBox.put("isProcessMonitor", "true");

                            Map graphData = new HashMap();
                            eachBox.put("graphs", graphData);


                            Map eachGraphData = new HashMap();
                            eachGraphData.put("seriesname", processDisplayName);
                            List data = new ArrayList();
                            eachGraphData.put("data", data);
                            data.add(dataList);
                            graphData.put(processId, eachGraphData);

                            eachMonitorData.put(seriesUniqueKey, eachBox);
                        }
                        j++;
                    }
                }// End of while
            }else {
                // Aggregated view: series are grouped by label rather than by device, so one chart
                // per process display name and metric gathers that process from every device.
                while (rs.next()) {
                    Timestamp timestamp = rs.getTimestamp("COLLECTIONTIME");
                    if (timestamp == null) {
                        continue;
                    }
                    String deviceDisplayName = rs.getString("DEVICENAME");
                    String processDisplayName = rs.getString("PROCESSDISPLAYNAME");
                    String processId = rs.getLong("PROCESSID") + "";
                    List deviceList;
                    int j = 0;
                    for (String eachColumn : columnNames) {
                        String graphName = NmsUtil.GetString("webclient.admin.archive.process") + " - " + processDisplayName + " - " + NmsUtil.GetString(graphNameArr[j].split(" - ")[0]) + " - " + NmsUtil.GetString(graphNameArr[j].split(" - ")[1]);
                        List dataList = new ArrayList();
                        Object value = rs.getObject(eachColumn);
                        if (Arrays.asList(convertTypeColumns).contains(eachColumn)) {
                            value = pteg.convertToUnit((Long) value, "MB");
                        }
                        dataList.add(timestamp.getTime());
                        dataList.add(value);
                        dataList.add(deviceDisplayName);
                        dataList.add(NmsUtil.GetString(graphNameArr[j].split(" - ")[0]));
                        // This branch puts the display name in the fifth slot, whereas the
                        // individual branch puts the process name there.
                        dataList.add(processDisplayName);

                        // Because the label includes processDisplayName, resultMap gets one entry
                        // per display name and metric combination.
                        deviceList = (List) resultMap.get(graphName);
                        if (deviceList == null) {
                            deviceList = new ArrayList();
                            resultMap.put(graphName, deviceList);
                        }
                        Map deviceMap;
                        boolean addData = true;
                        // A linear search on seriesUniqueKey finds the series for this process id
                        // and appends the point. Only when no series matches is a new one added.
                        // Rows with the same PROCESSID under one label, even from different
                        // devices, therefore join a single series.
                        for (Object eachDevMap : deviceList) {
                            Map eachDeviceMap = (Map) eachDevMap;
                            String key = eachDeviceMap.get("seriesUniqueKey").toString();
                            if (!key.equals(processId)) {
                                continue;
                            }
                            List data = (List) eachDeviceMap.get("data");
                            data.add(dataList);
                            addData = false;
                            break;
                        }
                        if (addData) {
                            deviceMap = new HashMap();
                            deviceMap.put("seriesname", processDisplayName);
                            deviceMap.put("seriesUniqueKey", processId);
                            deviceMap.put("yaxiscolumnorder", 0);
                            deviceMap.put("isProcessMonitor", "true");
                            List data = new ArrayList();
                            data.add(dataList);
                            deviceMap.put("data", data);
                            deviceList.add(deviceMap);
                        }

                        j++;
                    }
                }
            }

        } catch (Exception e) {
          // Any failure, including a cast or conversion error, ends the row loop. resultMap keeps
          // the boxes and series built so far.
          logger.warning("Exception in getProcessMonitorsGraphicalData, Message : "+e.getMessage());
          logger.throwing(e);
        } finally {
          // The result set is closed before its statement, and each close runs only if that object
          // was actually created.
          if (rs != null) {
              try {
                  rs.close();
              } catch(SQLException e) {
                  throw new RuntimeException(e);
              }
          }
          if (ps != null) {
              try {
                  ps.close();
              } catch(SQLException e) {
                  throw new RuntimeException(e);
              }
          }
        }
    }
}
