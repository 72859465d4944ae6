/*
 * Turns report queries from a GraphicalReportQueryProvider into nested maps for interface traffic
 * charts and summary tables. getTrafficUtilizationData runs one time-series query and groups its
 * rows by interface ID into receive, transmit and, for byte reports, combined series of points.
 * getIntfConsolidatedValues runs a summary query for min, max, average and 95th percentile per
 * interface and monitor. It may then run a second query that writes the exact extreme values and
 * their collection times into the same maps. For each query, both methods open a connection from
 * RelationalAPI, bind the parameters the provider collected through setPSValues, and close
 * everything in finally.
 */
package com.calvodex.opmanager.server.reportbuilder;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportBuilder {

	private ReportsLogger logger = new ReportsLogger(ReportBuilder.class.getName());

	/**
	 * Keys are the monitor names used below, such as "Interface Rx Traffic" or "All Traffic". Each
	 * value is passed through NmsUtil.GetString to produce the series name shown in charts and
	 * summary tables.
	 */
	public static final Map<String, String> INTERFACE_MONITOR_NAME_VS_DISPNAME;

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
}
