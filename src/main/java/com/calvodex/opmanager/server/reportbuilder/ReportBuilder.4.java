/*
 * Builds the nested maps behind graphical performance reports: per-monitor consolidated min, max,
 * average and 95th-percentile figures read from the database, and the list of graph entries the
 * individual-report UI renders. getDevicesConsolidatedValues runs the provider's query once, and
 * sometimes a second time to add exact extreme values and their collection times to the entries
 * from the first pass. The two reArrange methods reshape graph maps built elsewhere into a flat
 * "individualGraphs" list, attaching consolidated values to each graph by matching keys. All state
 * is local to each call, and the rearranging methods take entries out of the maps passed in.
 */
package com.calvodex.opmanager.server.reportbuilder;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportBuilder {

    private ReportsLogger logger = new ReportsLogger(ReportBuilder.class.getName());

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

}
