/*
 * Runs a graph query supplied by a GraphicalReportQueryProvider and reshapes its rows into nested
 * maps and lists that describe chart series. customReportParams.graphReportType picks one of three
 * modes. "Average" runs the provider's average query and groups series under a display key.
 * "Individual" builds a per-monitor tree of boxes and graphs. Any other value runs the per-device
 * query, rounds times to the minute and matches series by ID. The provider fills the parameter
 * type and value lists while building the SQL, and those lists go to setPSValues with the
 * statement before it runs.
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.time.DateUtils;

public class ReportBuilder {
    /**
     * Used only to log a warning before a failure is rethrown from getGraphicalDataForDevices.
     */
    private ReportsLogger logger = new ReportsLogger(ReportBuilder.class.getName());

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
                                    templist.add(policyname);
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

}
