package com.adventnet.netutils.api.bwm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.admin.AdminAPIUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.networkmgmt.BandWidthUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;
import org.json.JSONArray;
import org.json.JSONObject;

public class BWMAPIUtil {

    private static Logger logger = Logger.getLogger("OpUtilsAPI");

    //========================================================================
    public JSONArray getBWHostInYearlyData(HttpServletRequest request) {

        String hostID = request.getParameter("hostId");

        JSONArray deviceJsonArray = new JSONArray();
        JSONObject jsonObject = null;
        JSONArray graphDataArr = null;
        
        try {
            SelectQuery selectQuery = BWMAPIGetQuery.getInYearlyDataIFIDByGroup(hostID);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            ArrayList<Long> ifIDList = new ArrayList<>();
            TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            if (tableModel != null && tableModel.getRowCount() > 0) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    ifIDList.add(Long.valueOf(Long.parseLong(tableModel.getValueAt(i, 0) + "")));
                }
            }

            selectQuery = BWMAPIGetQuery.getBWHostYearlyDataSelectQuery(ifIDList.toArray(new Long[ifIDList.size()]));
            actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            DataObject dataObj = DataAccess.get(selectQuery);
            Row interfaceRow;

            String ifName;
            String ifId;
            String hostName = getBWHostName(hostID);

            if (dataObj != null && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");
                while (itr.hasNext()) {
                    jsonObject = new JSONObject();
                    interfaceRow = (Row) itr.next();
                    ifName = interfaceRow.get("IFNAME") + "";
                    ifId = interfaceRow.get("ID") + "";

                    jsonObject.put("seriesname", ifName);
                    jsonObject.put("ifId", ifId);

                    graphDataArr = new JSONArray();

                    Criteria criteria = new Criteria(new Column("YearlyData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("YearlyData", criteria);

                    JSONArray interfaceDataArr = null;
                    Row yearDataRow;

                    String absTime;
                    String inRelativeValue;
                    String timeInterval;

                    Double value = 0.0;
                    while (dataItr.hasNext()) {
                        interfaceDataArr = new JSONArray();
                        yearDataRow = (Row) dataItr.next();

                        absTime = yearDataRow.get("START_TIME") + "";
                        interfaceDataArr.put(Long.parseLong(absTime));

                        inRelativeValue = yearDataRow.get("IN_RELATIVE_VALUE") + "";
                        timeInterval = yearDataRow.get("TIME_INTERVAL") + "";
                        if (IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)) {
                            Float floatValue = (new Float(inRelativeValue)) / ((new Float(timeInterval)) * (1000F * 1000F)) * 1000F * 8f;
                            value = CommonUtil.roundDouble(floatValue, 2);
                        }
                        interfaceDataArr.put(value);
                        interfaceDataArr.put(hostName);

                        graphDataArr.put(interfaceDataArr);
                    }
                    jsonObject.put("data", graphDataArr);
                    deviceJsonArray.put(jsonObject);
                }
            }
            
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getBWHostInYearlyData() in BWMAPIUtil.java || Exception :: {0}", ex);
            ex.printStackTrace();
        }

        return deviceJsonArray;
    }
    
    //========================================================================
    public JSONArray getBWHostOutYearlyData(HttpServletRequest request) {

        String hostID = request.getParameter("hostId");

        JSONArray deviceJsonArray = new JSONArray();
        JSONObject jsonObject = null;
        JSONArray graphDataArr = null;
        
        try {
            SelectQuery selectQuery = BWMAPIGetQuery.getOutYearlyDataIFIDByGroup(hostID);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            ArrayList<Long> ifIDList = new ArrayList<>();
            TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            if (tableModel != null && tableModel.getRowCount() > 0) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    ifIDList.add(Long.valueOf(Long.parseLong(tableModel.getValueAt(i, 0) + "")));
                }
            }

            selectQuery = BWMAPIGetQuery.getBWHostYearlyDataSelectQuery(ifIDList.toArray(new Long[ifIDList.size()]));
            actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            DataObject dataObj = DataAccess.get(selectQuery);
            Row interfaceRow;

            String ifName;
            String ifId;
            String hostName = getBWHostName(hostID);

            if (dataObj != null && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");
                while (itr.hasNext()) {
                    jsonObject = new JSONObject();
                    interfaceRow = (Row) itr.next();
                    ifName = interfaceRow.get("IFNAME") + "";
                    ifId = interfaceRow.get("ID") + "";

                    jsonObject.put("seriesname", ifName);
                    jsonObject.put("ifId", ifId);

                    graphDataArr = new JSONArray();

                    Criteria criteria = new Criteria(new Column("YearlyData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("YearlyData", criteria);

                    JSONArray interfaceDataArr = null;
                    Row yearDataRow;

                    String absTime;
                    String inRelativeValue;
                    String timeInterval;

                    Double value = 0.0;
                    while (dataItr.hasNext()) {
                        interfaceDataArr = new JSONArray();
                        yearDataRow = (Row) dataItr.next();

                        absTime = yearDataRow.get("START_TIME") + "";
                        interfaceDataArr.put(Long.parseLong(absTime));

                        inRelativeValue = yearDataRow.get("OUT_RELATIVE_VALUE") + "";
                        timeInterval = yearDataRow.get("TIME_INTERVAL") + "";
                        if (IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)) {
                            Float floatValue = (new Float(inRelativeValue)) / ((new Float(timeInterval)) * (1000F * 1000F)) * 1000F * 8f;
                            value = CommonUtil.roundDouble(floatValue, 2);
                        }
                        interfaceDataArr.put(value);
                        interfaceDataArr.put(hostName);

                        graphDataArr.put(interfaceDataArr);
                    }
                    jsonObject.put("data", graphDataArr);
                    deviceJsonArray.put(jsonObject);
                }
            }
            
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getBWHostOutYearlyData() in BWMAPIUtil.java ||  Exception :: {0}", ex);
            ex.printStackTrace();
        }

        return deviceJsonArray;
    }

    //========================================================================
    public JSONObject getBWInterfaceCurrentTraffic(HttpServletRequest request) {

        String ifId = request.getParameter("ifID");
        String category = request.getParameter("category");

        JSONObject deviceJsonObj = new JSONObject();
        try {
            Double inMin = Double.MAX_VALUE;
            Double inMax = 0d;
            Double inTot = 0d;
            Double outMin = Double.MAX_VALUE;
            Double outMax = 0d;
            Double outTot = 0d;
            int inCount = 0;
            int outCount = 0;

            JSONArray deviceJsonArray = new JSONArray();
            JSONArray deviceJsonGridArray = new JSONArray();
            SelectQuery selectQuery = BWMAPIGetQuery.getBWHostCurrentDataSelectQuery(new Long[]{new Long(ifId)});
            String hostName = getBWHostNameFromIfId(ifId).get("hostName") + "";
            DataObject dataObj = DataAccess.get(selectQuery);
            Long startTime = Long.MAX_VALUE;
            Long endTime = Long.MIN_VALUE;

            if (dataObj != null && dataObj.size("BWInterfaces") > 0) {

                Row interfaceRow = dataObj.getFirstRow("BWInterfaces");
                Row bwcollectedRow;
                String absTime;
                String inValue = null;
                String outValue = null;
                NumberFormat format = NumberFormat.getInstance(Locale.FRANCE);
                if (interfaceRow != null) {
                    JSONObject gridJSONObj;
                    JSONObject outDataObj = new JSONObject();
                    JSONObject inDataObj = new JSONObject();

                    JSONArray interfaceOutDataArr;
                    JSONArray interfaceInDataArr;
                    JSONArray inGraphDataArr;
                    JSONArray outGraphDataArr;

                    String inRelativeValue;
                    String outRelativeValue;
                    String timeInterval;
                    String ifName;

                    ifName = interfaceRow.get("IFNAME") + "";
                    deviceJsonObj.put("ifName", ifName);
                    deviceJsonObj.put("hostName", hostName);

                    outDataObj.put("seriesname", I18nUtil.getMsg("opu.bwm.OUT"));
                    inDataObj.put("seriesname", I18nUtil.getMsg("opu.bwm.IN"));

                    inGraphDataArr = new JSONArray();
                    outGraphDataArr = new JSONArray();

                    Float floatValue;
                    Double inDoubleValue = 0.0;
                    Double outDoubleValue = 0.0;
                    Criteria criteria = new Criteria(new Column("BWCollectedData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("BWCollectedData", criteria);

                    Double value = 0.0;
                    while (dataItr.hasNext()) {
                        gridJSONObj = new JSONObject();

                        interfaceOutDataArr = new JSONArray();
                        interfaceInDataArr = new JSONArray();

                        inValue = null;
                        outValue = null;
                        inDoubleValue = 0.0;
                        outDoubleValue = 0.0;

                        bwcollectedRow = (Row) dataItr.next();

                        absTime = bwcollectedRow.get("ABSOLUTE_TIME") + "";
                        
                        Long absTimeLong = Long.parseLong(absTime);
                        
                        if(startTime > absTimeLong){
                            startTime = absTimeLong;
                        }
                        
                        if(endTime < absTimeLong){
                            endTime = absTimeLong;
                        }
                        
                        interfaceOutDataArr.put(absTimeLong);
                        interfaceInDataArr.put(absTimeLong);

                        outRelativeValue = bwcollectedRow.get("OUT_RELATIVE_VALUE") + "";
                        inRelativeValue = bwcollectedRow.get("IN_RELATIVE_VALUE") + "";
                        timeInterval = bwcollectedRow.get("TIME_INTERVAL") + "";

                        if (category.equalsIgnoreCase("speed")) {
                            // out speed
                            if (IPAMAPIUtil.isNotNull(outRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)) {
                                floatValue = (new Float(outRelativeValue)) / (new Float(timeInterval)) * 1000F * 8f;
                                interfaceOutDataArr.put(CommonUtil.roundDouble(floatValue / (new Float(1000F).floatValue()), 2));

                                Number number = format.parse("" + CommonUtil.roundDouble(floatValue, 2));
                                outDoubleValue = number.doubleValue();

                                if (outDoubleValue > 0) {
                                    if (outMin > outDoubleValue) {
                                        outMin = outDoubleValue;
                                    }
                                    if (outMax < outDoubleValue) {
                                        outMax = outDoubleValue;
                                    }

                                    outTot = outTot + outDoubleValue;
                                    outCount++;

                                    outValue = BandWidthUtil.convertSpeedUnits(outDoubleValue);
                                }
                            }

                            // in speed
                            if (IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)) {
                                floatValue = (new Float(inRelativeValue)) / (new Float(timeInterval)) * 1000F * 8f;
                                interfaceInDataArr.put(CommonUtil.roundDouble(floatValue / (new Float(1000F).floatValue()), 2));

                                Number number = format.parse("" + CommonUtil.roundDouble(floatValue, 2));
                                inDoubleValue = number.doubleValue();

                                if (inDoubleValue > 0) {
                                    if (inMin > inDoubleValue) {
                                        inMin = inDoubleValue;
                                    }
                                    if (inMax < inDoubleValue) {
                                        inMax = inDoubleValue;
                                    }

                                    inTot = inTot + inDoubleValue;
                                    inCount++;
                                    inValue = BandWidthUtil.convertSpeedUnits(inDoubleValue);
                                }
                            }
                        }

                        if (category.equalsIgnoreCase("volume")) {
                            // out volume
                            if (IPAMAPIUtil.isNotNull(outRelativeValue)) {
                                floatValue = (new Float(outRelativeValue)) / (new Float(1000F * 1000F));
                                value = CommonUtil.roundDouble(floatValue, 2);

                                Number number = format.parse(outRelativeValue);
                                outDoubleValue = number.doubleValue();

                                if (outDoubleValue > 0) {
                                    outValue = BandWidthUtil.convertVolulmeKB(outDoubleValue);
                                }
                                interfaceOutDataArr.put(value);
                            }

                            // in volume
                            if (IPAMAPIUtil.isNotNull(inRelativeValue)) {
                                floatValue = (new Float(inRelativeValue)) / (new Float(1000F * 1000F));
                                value = CommonUtil.roundDouble(floatValue, 2);

                                Number number = format.parse(inRelativeValue);
                                inDoubleValue = number.doubleValue();

                                if (inDoubleValue > 0) {
                                    inValue = BandWidthUtil.convertVolulmeKB(inDoubleValue);
                                }

                                interfaceInDataArr.put(value);
                            }
                        }

                        if (category.equalsIgnoreCase("util")) {

                            String ifSpeed = "" + interfaceRow.get("IFSPEED");

                            if (IPAMAPIUtil.isNotNull(outRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)) {
                                floatValue = (new Float(outRelativeValue) / ((new Float(timeInterval) * new Float(ifSpeed))) * 1000F * 8F * 100F);
                                value = CommonUtil.roundDouble(floatValue, 3);

                                if (outMin > value) {
                                    outMin = value;
                                }
                                if (outMax < value) {
                                    outMax = value;
                                }

                                outTot = outTot + value;
                                outCount++;
                                outValue = value.toString();
                                outDoubleValue = value;
                                interfaceOutDataArr.put(value);
                            }

                            if (IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)) {
                                floatValue = (new Float(inRelativeValue) / ((new Float(timeInterval) * new Float(ifSpeed))) * 1000F * 8F * 100F);
                                value = CommonUtil.roundDouble(floatValue, 3);

                                if (inMin > value) {
                                    inMin = value;
                                }
                                if (inMax < value) {
                                    inMax = value;
                                }

                                inTot = inTot + value;
                                inCount++;
                                inValue = value.toString();
                                inDoubleValue = value;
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
                
            deviceJsonObj.put("GraphData", deviceJsonArray);
            
            deviceJsonObj.put("startTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(startTime+"")));
            deviceJsonObj.put("endTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(endTime+"")));
            
            deviceJsonObj.put("TrafficData", deviceJsonGridArray);
            
            // No sample seen: report a minimum of zero instead of the sentinel
            inMin = inMin == Double.MAX_VALUE ? 0 : inMin;
            outMin = outMin == Double.MAX_VALUE ? 0 : outMin;
            if (category.equalsIgnoreCase("speed")) {
                JSONArray summaryMapArr = null;
                LinkedHashMap summaryDataMap = null;

                summaryMapArr = new JSONArray();
                summaryDataMap = new LinkedHashMap();
                summaryDataMap.put("Traffic", I18nUtil.getMsg("IN"));
                summaryDataMap.put("Max", BandWidthUtil.convertSpeedUnits(inMax));
                summaryDataMap.put("Min", BandWidthUtil.convertSpeedUnits(inMin));
                summaryDataMap.put("Avg", BandWidthUtil.convertSpeedUnits(CommonUtil.roundDouble((inTot / inCount), 3)));
                summaryMapArr.put(summaryDataMap);

                summaryDataMap = new LinkedHashMap();
                summaryDataMap.put("Traffic", I18nUtil.getMsg("OUT"));
                summaryDataMap.put("Max", BandWidthUtil.convertSpeedUnits(outMax));
                summaryDataMap.put("Min", BandWidthUtil.convertSpeedUnits(outMin));
                summaryDataMap.put("Avg", BandWidthUtil.convertSpeedUnits(CommonUtil.roundDouble((outTot / outCount), 2)));
                summaryMapArr.put(summaryDataMap);

                deviceJsonObj.put("Data", new JSONObject().put("trafficdata", summaryMapArr));
            } else if (category.equalsIgnoreCase("volume")) {
                deviceJsonObj.put("Data", new JSONObject().put("trafficdata", getSummaryTableVolumeData("BWCollectedData", ifId)));
            } else if (category.equalsIgnoreCase("util")) {
                JSONArray summaryMapArr = null;
                LinkedHashMap summaryDataMap = null;

                summaryMapArr = new JSONArray();
                summaryDataMap = new LinkedHashMap();
                summaryDataMap.put("Traffic", I18nUtil.getMsg("IN"));
                summaryDataMap.put("Max", inMax);
                summaryDataMap.put("Min", inMin);
                summaryDataMap.put("Avg", CommonUtil.roundDouble((inTot / inCount), 3));
                summaryMapArr.put(summaryDataMap);
                summaryDataMap = new LinkedHashMap();
                summaryDataMap.put("Traffic", I18nUtil.getMsg("OUT"));
                summaryDataMap.put("Max", outMax);
                summaryDataMap.put("Min", outMin);
                summaryDataMap.put("Avg", CommonUtil.roundDouble((outTot / outCount), 3));
                summaryMapArr.put(summaryDataMap);

                deviceJsonObj.put("Data", new JSONObject().put("trafficdata", summaryMapArr));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getBWInterfaceCurrentTraffic() in BWMAPIUtil.java ||  Exception :: {0}", ex);
            ex.printStackTrace();
        }

        return deviceJsonObj;
    }
    
}
