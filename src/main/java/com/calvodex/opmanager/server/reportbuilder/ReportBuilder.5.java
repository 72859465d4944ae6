/*
 * Runs an availability query chosen by the report's graph type and reshapes its rows into the
 * nested maps and lists that a graph reads from resultMap. The query provider returns the SQL and
 * fills two parallel lists of parameter types and values, which are handed to setPSValues with the
 * statement before it runs. Average and combined modes store a list of series maps under one
 * localized availability title. Individual mode stores one map per managed-object name, each
 * holding an "availabilityData" box. Every data point is a list that starts with epoch
 * milliseconds and the availability value, followed by labels.
 */
package com.calvodex.opmanager.server.reportbuilder;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.nms.util.NmsUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no state besides its logger, so one instance can serve calls for any number of reports.
 */
public class ReportBuilder {
    private ReportsLogger logger = new ReportsLogger(ReportBuilder.class.getName());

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

}
