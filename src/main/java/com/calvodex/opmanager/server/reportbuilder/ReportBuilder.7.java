/*
 * Builds the data behind custom report tables and NCM reports: per-device min, max and average
 * rows for performance, process, packet-loss and response-time monitors, NCM report rows, and the
 * column expressions used by interface reports. getTopTableReport is the table-view entry point.
 * It runs the performance query supplied by the GraphicalReportQueryProvider and groups rows under
 * a monitor heading. It then passes the same map to getProcessMonitorsTopTabularData and
 * getTableReportForPacketLossAndResponseTime, which append their own groups. Each query's text
 * comes from the provider together with paired psTypes and psValues lists, which are handed to
 * setPSValues with the prepared statement. NCM data is gathered one report type at a time and
 * merged into one map keyed by report type name.
 */
package com.calvodex.opmanager.server.reportbuilder;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.me.opmanager.server.reports.InterfaceReports;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ReportBuilder {

	/**
	 * Used by the table methods to record a failure before the exception is rethrown.
	 */
	private ReportsLogger logger = new ReportsLogger(ReportBuilder.class.getName());
	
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
						if ((policyNameList = (List<Map<String, String>>) toReturn.get(policyName = NmsUtil.GetString(rs.getString("GRAPHDISPLAYNAME")) + " "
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
}
