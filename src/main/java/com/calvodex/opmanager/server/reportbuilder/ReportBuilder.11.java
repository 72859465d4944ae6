/*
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

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.process.ProcessThresholdEventGenerator;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.nms.util.NmsUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReportBuilder {

    private ReportsLogger logger = new ReportsLogger(ReportBuilder.class.getName());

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
