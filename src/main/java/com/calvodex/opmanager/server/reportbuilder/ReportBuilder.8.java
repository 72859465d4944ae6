/*
 * Builds interface traffic reports and interface table data. getAllTrafficData resolves each named
 * interface, loads its in, out and total traffic samples for the chosen period, and per interface
 * builds chart series, a 95th-percentile line and min/max/average figures. Depending on exportPdf,
 * the result is streamed as a PDF, returned as a plain traffic map, or wrapped with the report's
 * request parameters. getInterfaceTableData fills one ordered map, first with performance rows and
 * then with availability rows added by getInterfaceAvailTableViewData.
 */
package com.calvodex.opmanager.server.reportbuilder;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.api.handler.v2.DeviceV2ApiHandler;
import com.adventnet.me.opmanager.server.intfmonitoring.IntfDataTableHandler;
import com.adventnet.me.opmanager.server.intfmonitoring.IntfTemplatesDBUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.me.opmanager.server.reports.CustomReportUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.PDFUtil;
import com.adventnet.me.opmanager.server.util.ScheduleReportUtil;
import com.adventnet.me.opmanager.utils.DefaultLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds no state besides the logger, so one instance can serve several report calls.
 */
public class ReportBuilder
{
	private ReportsLogger logger = new ReportsLogger(ReportBuilder.class.getName());
	/**
	 * Any exception inside is printed and an empty map is returned, so callers cannot tell a
	 * failure apart from a report with no data.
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
		Long intfId = new Long((String)interfaceProps.getProperty("moID"));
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
		// than three dash-separated parts would throw here and end with the empty map.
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
}
