/*
 * Assembles report-builder output for devices and interfaces. It picks an interface,
 * interface-table, traffic-utilization or device builder from the report category, monitor list
 * and view of a CustomReportParams. Device tables are built by running several prepared queries
 * from one GraphicalReportQueryProvider in turn and merging their rows into one map keyed by
 * device name. A shared sorted header set collects every column label. Each merge step creates a
 * device row the first time it sees the device, writes its own column, and fills "-" into rows it
 * did not touch, so every row carries every header. Static maps give resource keys and report
 * names for interface monitor names.
 */
package com.calvodex.opmanager.server.reportbuilder;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.nms.util.NmsUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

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
            Map devicesGraphicalData=getDevicesGraphicalData(customReportParams, queryProvider);
            return devicesGraphicalData;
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
            Map toRet = reArrangeDevicesDataForIndividualUI(resultMap);
            return toRet;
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
                    devicesMap = (Map<String, String>) entry.getValue();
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
                    devicesMap = (Map<String, String>) entry.getValue();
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
    
}
