package com.adventnet.netutils.api.bwm;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.netutils.api.admin.AdminAPIUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.networkmgmt.BandWidthUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * BWMAPIUtil class contains methods used by the API to get
 * the data shown on the Bandwidth Monitoring Page.
 */
public class BWMAPIUtil {

    private static Logger logger = Logger.getLogger("OpUtilsAPI");

    /**
     * method to get the Interface's Daily Report in Speed, Volume and
     * Utilization formats
     *
     * @param request request carrying the "ifID" and "category" parameters
     * @return graph, grid and summary data of the interface
     */
    public JSONObject getBWInterfaceDailyTraffic(HttpServletRequest request) {
        String ifId = request.getParameter("ifID");
        String category = request.getParameter("category");
        JSONObject deviceJsonObj = new JSONObject();
        try {
            Double inMin = Double.MAX_VALUE, inMax = 0.0, inTot = 0.0;
            Double outMin = Double.MAX_VALUE, outMax = 0.0, outTot = 0.0;
            int inCount = 0, outCount = 0;
            JSONArray deviceJsonArray = new JSONArray();
            JSONArray deviceJsonGridArray = new JSONArray();
            SelectQuery selectQuery = BWMAPIGetQuery.getBWHostDailyDataSelectQuery(new Long[]{new Long(ifId)});
            DataObject dataObj = DataAccess.get(selectQuery);
            String hostName = "" + getBWHostNameFromIfId(ifId).get("hostName");
            Long startTime = Long.MAX_VALUE;
            Long endTime = Long.MIN_VALUE;
            if (dataObj != null && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");
                NumberFormat format = NumberFormat.getInstance(Locale.FRANCE);
                while (itr.hasNext()) {
                    JSONObject outDataObj = new JSONObject();
                    JSONObject inDataObj = new JSONObject();
                    Row interfaceRow = (Row) itr.next();
                    String ifName = "" + interfaceRow.get("IFNAME");
                    deviceJsonObj.put("ifName", ifName);
                    deviceJsonObj.put("hostName", hostName);
                    outDataObj.put("seriesname", I18nUtil.getMsg("opu.bwm.OUT"));
                    inDataObj.put("seriesname", I18nUtil.getMsg("opu.bwm.IN"));
                    JSONArray inGraphDataArr = new JSONArray();
                    JSONArray outGraphDataArr = new JSONArray();
                    Criteria criteria = new Criteria(new Column("DailyData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("DailyData", criteria);
                    Double value = 0.0;
                    while (dataItr.hasNext()) {
                        JSONObject gridJSONObj = new JSONObject();
                        JSONArray interfaceOutDataArr = new JSONArray();
                        JSONArray interfaceInDataArr = new JSONArray();
                        String inValue, outValue;
                        inValue = outValue = null;
                        Double inDoubleValue, outDoubleValue;
                        inDoubleValue = outDoubleValue = 0.0;
                        Row dailyDataRow = (Row) dataItr.next();
                        String absTime = "" + dailyDataRow.get("START_TIME");
                        Long absTimeLong = Long.parseLong(absTime);
                        if (startTime > absTimeLong) {
                            startTime = absTimeLong;
                        }
                        if (endTime < absTimeLong) {
                            endTime = absTimeLong;
                        }
                        interfaceOutDataArr.put(absTimeLong);
                        interfaceInDataArr.put(absTimeLong);
                        String outRelativeValue = "" + dailyDataRow.get("OUT_RELATIVE_VALUE");
                        String inRelativeValue = "" + dailyDataRow.get("IN_RELATIVE_VALUE");
                        String timeInterval = "" + dailyDataRow.get("TIME_INTERVAL");
                        if (category.equalsIgnoreCase("speed")) {
                            if (IPAMAPIUtil.isNotNull(outRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)) {
                                Float floatValue = (new Float(outRelativeValue) / new Float(timeInterval)) * 1000 * 8;
                                interfaceOutDataArr.put(CommonUtil.roundDouble(floatValue / new Float(1000).floatValue(), 2));
                                Number number = format.parse("" + floatValue);
                                Double vol = number.doubleValue();
                                if (vol > 0.0) {
                                    if (outMin > vol) {
                                        outMin = vol;
                                    }
                                    if (outMax < vol) {
                                        outMax = vol;
                                    }
                                    outTot = outTot + vol;
                                    outCount++;
                                    outValue = BandWidthUtil.convertSpeedUnits(vol);
                                }

                            }
                            if (IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)) {
                                Float floatValue = (new Float(inRelativeValue) / new Float(timeInterval)) * 1000 * 8;
                                interfaceInDataArr.put(CommonUtil.roundDouble(floatValue / new Float(1000).floatValue(), 2));
                                Number number = format.parse("" + floatValue);
                                Double vol = number.doubleValue();
                                if (vol > 0.0) {
                                    if (inMin > vol) {
                                        inMin = vol;
                                    }
                                    if (inMax < vol) {
                                        inMax = vol;
                                    }
                                    inTot = inTot + vol;
                                    inCount++;
                                    inValue = BandWidthUtil.convertSpeedUnits(vol);
                                }

                            }
                        }
                        if (category.equalsIgnoreCase("volume")) {
                            if (IPAMAPIUtil.isNotNull(outRelativeValue)) {
                                Float floatValue = new Float(outRelativeValue) / new Float(1000000);
                                value = (Double) CommonUtil.roundDouble(floatValue, 2);
                                interfaceOutDataArr.put(value);
                                Number number = format.parse(outRelativeValue);
                                double vol = number.doubleValue();
                                if (vol > 0.0) {
                                    outValue = BandWidthUtil.convertVolulmeKB(vol);
                                }
                            }
                            if (IPAMAPIUtil.isNotNull(inRelativeValue)) {
                                Float floatValue = new Float(inRelativeValue) / new Float(1000000);
                                value = (Double) CommonUtil.roundDouble(floatValue, 2);
                                interfaceInDataArr.put(value);
                                Number number = format.parse(inRelativeValue);
                                double vol = number.doubleValue();
                                if (vol > 0.0) {
                                    inValue = BandWidthUtil.convertVolulmeKB(vol);
                                }
                            }
                        }
                        if (category.equalsIgnoreCase("util")) {
                            String ifSpeed = "" + interfaceRow.get("IFSPEED");
                            if (IPAMAPIUtil.isNotNull(outRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)) {
                                Float floatValue = ((new Float(outRelativeValue) / (new Float(timeInterval) * new Float(ifSpeed))) * 1000 * 8 * 100);
                                value = (Double)CommonUtil.roundDouble(floatValue, 3);
                                if (outMin > value) {
                                    outMin = value;
                                }
                                if (outMax < value) {
                                    outMax = value;
                                }
                                outTot = outTot + value;
                                outCount++;
                                outValue = value.toString();
                                interfaceOutDataArr.put(value);
                            }
                            if (IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)) {
                                Float floatValue = ((new Float(inRelativeValue) / (new Float(timeInterval) * new Float(ifSpeed))) * 1000 * 8 * 100);
                                value = (Double)CommonUtil.roundDouble(floatValue, 3);
                                if (inMin > value) {
                                    inMin = value;
                                }
                                if (inMax < value) {
                                    inMax = value;
                                }
                                inTot = inTot + value;
                                inCount++;
                                inValue = value.toString();
                                interfaceInDataArr.put(value);
                            }
                        }
                        outGraphDataArr.put(interfaceOutDataArr);
                        inGraphDataArr.put(interfaceInDataArr);
                        gridJSONObj.put("collectedtime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(absTime)));
                        gridJSONObj.put("collectedtimeinms", absTime);
                        gridJSONObj.put("inValue", IPAMAPIUtil.getNullCheckHyphen(inValue));
                        gridJSONObj.put("inDoubleValue", inDoubleValue);
                        gridJSONObj.put("outValue", IPAMAPIUtil.getNullCheckHyphen(outValue));
                        gridJSONObj.put("outDoubleValue", outDoubleValue);
                        deviceJsonGridArray.put(gridJSONObj);
                    }
                    inDataObj.put("data", inGraphDataArr);
                    deviceJsonArray.put(inDataObj);
                    outDataObj.put("data", outGraphDataArr);
                    deviceJsonArray.put(outDataObj);
                }
            }
            deviceJsonObj.put("startTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate("" + startTime)));
            deviceJsonObj.put("endTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate("" + endTime)));
            deviceJsonObj.put("GraphData", deviceJsonArray);
            deviceJsonObj.put("TrafficData", deviceJsonGridArray);
            inMin = (inMin == Double.MAX_VALUE) ? (0.0) : (Double) inMin;
            outMin = (outMin == Double.MAX_VALUE) ? (0.0) : (Double) outMin;
            if (category.equalsIgnoreCase("speed")) {
                JSONArray summaryMapArr = new JSONArray();
                LinkedHashMap summaryDataMap = new LinkedHashMap();
                summaryDataMap.put("Traffic", I18nUtil.getMsg("IN"));
                summaryDataMap.put("Max", BandWidthUtil.convertSpeedUnits(inMax));
                summaryDataMap.put("Min", BandWidthUtil.convertSpeedUnits(inMin));
                summaryDataMap.put("Avg", BandWidthUtil.convertSpeedUnits(CommonUtil.roundDouble(inTot / inCount, 3)));
                summaryMapArr.put(summaryDataMap);
                summaryDataMap = new LinkedHashMap();
                summaryDataMap.put("Traffic", I18nUtil.getMsg("OUT"));
                summaryDataMap.put("Max", BandWidthUtil.convertSpeedUnits(outMax));
                summaryDataMap.put("Min", BandWidthUtil.convertSpeedUnits(outMin));
                summaryDataMap.put("Avg", BandWidthUtil.convertSpeedUnits(CommonUtil.roundDouble(outTot / outCount, 2)));
                summaryMapArr.put(summaryDataMap);
                deviceJsonObj.put("Data", new JSONObject().put("trafficdata", summaryMapArr));
            } else if (category.equalsIgnoreCase("volume")) {
                deviceJsonObj.put("Data", new JSONObject().put("trafficdata", getSummaryTableVolumeData("DailyData", ifId)));
            } else if (category.equalsIgnoreCase("util")) {
                JSONArray summaryMapArr = new JSONArray();
                LinkedHashMap summaryDataMap = new LinkedHashMap();
                summaryDataMap.put("Traffic", I18nUtil.getMsg("IN"));
                summaryDataMap.put("Max", inMax);
                summaryDataMap.put("Min", inMin);
                summaryDataMap.put("Avg", CommonUtil.roundDouble(inTot / inCount, 3));
                summaryMapArr.put(summaryDataMap);
                summaryDataMap = new LinkedHashMap();
                summaryDataMap.put("Traffic", I18nUtil.getMsg("OUT"));
                summaryDataMap.put("Max", outMax);
                summaryDataMap.put("Min", outMin);
                summaryDataMap.put("Avg", CommonUtil.roundDouble(outTot / outCount, 3));
                summaryMapArr.put(summaryDataMap);
                deviceJsonObj.put("Data", new JSONObject().put("trafficdata", summaryMapArr));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getBWInterfaceDailyTraffic() in BWMAPIUtil.java ||  Exception :: {0}", ex);
            ex.printStackTrace();
        }
        return deviceJsonObj;
    }

}
