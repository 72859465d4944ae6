/*
 * Turns packet-loss and response-time rows from the database into nested chart-data maps for a
 * graphical report, writing them into the caller's resultMap. The single method picks an average
 * or a per-monitor query from the query provider, binds its parameters and walks the result set
 * once. It groups rows per metric in average and default mode, or per device and metric in
 * individual mode. Individual mode treats a change in DEVICENAME as the end of the previous
 * device's rows, and then adds "no data" entries for requested metrics it never saw. The result
 * set and statement are closed on every exit path.
 */
package com.calvodex.opmanager.server.reportbuilder;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReportBuilder {

	/**
	 * Used only to log a warning just before an exception is rethrown.
	 */
	private ReportsLogger logger = new ReportsLogger(ReportBuilder.class.getName());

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
							templist = (ArrayList) new ArrayList();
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
								templist = (ArrayList) new ArrayList();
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
							templist = (ArrayList) new ArrayList();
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
						(graphMap).put("policyName", "PacketLoss");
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
						(graphMap).put("policyName", "PacketLoss");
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
}
