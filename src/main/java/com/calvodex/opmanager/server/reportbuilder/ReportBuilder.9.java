/*
 * Builds the maps and lists that interface report views render: a min/max/avg/95th table,
 * time-series graph data, and traffic graphs with flat 95th-percentile lines. Each method asks a
 * GraphicalReportQueryProvider for SQL text plus parallel lists of parameter types and values,
 * binds them with setPSValues on a pooled PreparedStatement, walks the result set and groups rows
 * into LinkedHashMaps, so output order follows query order. Monitor names become display labels
 * through INTERFACE_MONITOR_NAME_VS_DISPNAME and NmsUtil.GetString, units come from YAXIS_SCALE,
 * and device display names come from DeviceCacheHandler. getInterfaceModuleData combines graph and
 * availability data and switches to a per-interface layout when the report type is Individual.
 */
package com.calvodex.opmanager.server.reportbuilder;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no per-report state besides the logger, so one instance can serve several reports; every
 * method takes its parameters and query provider as arguments.
 */
public class ReportBuilder {
    private ReportsLogger logger = new ReportsLogger(ReportBuilder.class.getName());


    /**
     * Maps a monitor name to the resource key passed to NmsUtil.GetString for the y-axis or unit
     * text of that monitor's graph. It is a shared static mutable map that every instance reads.
     */
    public static final HashMap<String, String> YAXIS_SCALE = new HashMap();

    /**
     * Maps an interface monitor name to the resource key of its display label. The label doubles
     * as a grouping key and as a series name that getTrafficUtilization compares against, so the
     * two uses must resolve to the same text.
     */
    public static final Map<String, String> INTERFACE_MONITOR_NAME_VS_DISPNAME;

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
                    if (customReportParams.tabletypetoView.equals("interface")) {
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
                    if (customReportParams.tabletypetoView.equals("interface")) {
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
            final Map map = this.reArrangeIntfDataForIndividualUI(customReportParams, queryProvider, interfaceGraphData, availData);
            return map;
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

}
