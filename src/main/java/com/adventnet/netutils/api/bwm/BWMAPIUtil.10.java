package com.adventnet.netutils.api.bwm;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.netutils.api.admin.AdminAPIUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONObject;

public class BWMAPIUtil
{
    private static Logger logger = Logger.getLogger("OpUtilsAPI");
    
    /**
     * Function to get the Bandwidth management interface monthly traffic details
     * @param request {"ifID" : "an interface ID"}
     * @return deviceJsonObj {"startTime" : "Start time for monthly packets traffic", "endTime" : "End time for monthly packets traffic", "hostName" : "The host name", "ifName" : "The interface name", "TrafficData" : [{}...], "GraphData" : [{}...], "Data" : {"trafficdata" : [...]}}
     */
    public JSONObject getBWInterfaceMonthlyPacketTraffic(HttpServletRequest request)
    {
        String ifId = request.getParameter("ifID");
        JSONObject deviceJsonObj = new JSONObject();
        try {
            JSONArray deviceJsonArray = new JSONArray();
            JSONArray deviceJsonGridArray = new JSONArray();
            SelectQuery selectQuery = BWMAPIGetQuery.getBWHostMonthlyDataSelectQuery(new Long[]{new Long(ifId)});
            DataObject dataObj = DataAccess.get(selectQuery);
            String hostName = "" + getBWHostNameFromIfId(ifId).get("hostName");
            Long startTime = Long.MAX_VALUE;
            Long endTime = Long.MIN_VALUE;
            if (dataObj != null && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");
                while (itr.hasNext()) {
                    JSONObject outUnicastObj = new JSONObject();
                    JSONObject inUnicastObj = new JSONObject();
                    JSONObject outNonUnicastObj = new JSONObject();
                    JSONObject inNonUnicastObj = new JSONObject();
                    Row interfaceRow = (Row) itr.next();
                    String ifName = "" + interfaceRow.get("IFNAME");
                    deviceJsonObj.put("ifName", ifName);
                    deviceJsonObj.put("hostName", hostName);
                    outUnicastObj.put("seriesname", I18nUtil.getMsg("opu.views.OUT_UNICAST"));
                    outUnicastObj.put("ifId", ifId);
                    inUnicastObj.put("seriesname", I18nUtil.getMsg("opu.views.IN_UNICAST"));
                    inUnicastObj.put("ifId", ifId);
                    outNonUnicastObj.put("seriesname", I18nUtil.getMsg("opu.views.OUT_NONUNICAST"));
                    outNonUnicastObj.put("ifId", ifId);
                    inNonUnicastObj.put("seriesname", I18nUtil.getMsg("opu.views.IN_NONUNICAST"));
                    inNonUnicastObj.put("ifId", ifId);
                    JSONArray outUnicastGraphDataArr = new JSONArray();
                    JSONArray inUnicastGraphDataArr = new JSONArray();
                    JSONArray outNonUnicastGraphDataArr = new JSONArray();
                    JSONArray inNonUnicastGraphDataArr = new JSONArray();
                    // comparator 0: equality on the interface id
                    Criteria criteria = new Criteria(new Column("MonthlyData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("MonthlyData", criteria);
                    while (dataItr.hasNext()) {
                        JSONObject gridJSONObj = new JSONObject();
                        JSONArray interfaceOutUnicastArr = new JSONArray();
                        JSONArray interfaceOutNonUnicastArr = new JSONArray();
                        JSONArray interfaceInUnicastArr = new JSONArray();
                        JSONArray interfaceInNonUnicastArr = new JSONArray();
                        Row monthlyDataRow = (Row) dataItr.next();
                        String absTime = "" + monthlyDataRow.get("START_TIME");
                        Long absTimeLong = Long.parseLong(absTime);
                        if (startTime > absTimeLong) {
                            startTime = absTimeLong;
                        }
                        if (endTime < absTimeLong) {
                            endTime = absTimeLong;
                        }
                        interfaceOutUnicastArr.put(absTimeLong);
                        interfaceOutNonUnicastArr.put(absTimeLong);
                        interfaceInUnicastArr.put(absTimeLong);
                        interfaceInNonUnicastArr.put(absTimeLong);
                        String outUnicastValue = "" + monthlyDataRow.get("OUT_UNICAST_VALUE");
                        if (IPAMAPIUtil.isNotNull(outUnicastValue)) {
                            interfaceOutUnicastArr.put(Long.parseLong(outUnicastValue));
                        }
                        String outNonUnicastValue = "" + monthlyDataRow.get("OUT_BROADCAST_VALUE");
                        if (IPAMAPIUtil.isNotNull(outNonUnicastValue)) {
                            interfaceOutNonUnicastArr.put(Long.parseLong(outNonUnicastValue));
                        }
                        String inUnicastValue = "" + monthlyDataRow.get("IN_UNICAST_VALUE");
                        if (IPAMAPIUtil.isNotNull(inUnicastValue)) {
                            interfaceInUnicastArr.put(Long.parseLong(inUnicastValue));
                        }
                        String inNonUnicastValue = "" + monthlyDataRow.get("IN_BROADCAST_VALUE");
                        if (IPAMAPIUtil.isNotNull(inNonUnicastValue)) {
                            interfaceInNonUnicastArr.put(Long.parseLong(inNonUnicastValue));
                        }
                        outUnicastGraphDataArr.put(interfaceOutUnicastArr);
                        inUnicastGraphDataArr.put(interfaceInUnicastArr);
                        outNonUnicastGraphDataArr.put(interfaceOutNonUnicastArr);
                        inNonUnicastGraphDataArr.put(interfaceInNonUnicastArr);
                        gridJSONObj.put("collectedtime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(absTime)));
                        gridJSONObj.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IN_UNICAST_VALUE"), IPAMAPIUtil.getNullCheckHyphen(inUnicastValue));
                        gridJSONObj.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IN_BROADCAST_VALUE"), IPAMAPIUtil.getNullCheckHyphen(inNonUnicastValue));
                        gridJSONObj.put(BWMAPIConstants.DB_TO_API_MAPPING.get("OUT_UNICAST_VALUE"), IPAMAPIUtil.getNullCheckHyphen(outUnicastValue));
                        gridJSONObj.put(BWMAPIConstants.DB_TO_API_MAPPING.get("OUT_BROADCAST_VALUE"), IPAMAPIUtil.getNullCheckHyphen(outNonUnicastValue));
                        deviceJsonGridArray.put(gridJSONObj);
                    }
                    outUnicastObj.put("data", outUnicastGraphDataArr);
                    deviceJsonArray.put(outUnicastObj);
                    inUnicastObj.put("data", inUnicastGraphDataArr);
                    deviceJsonArray.put(inUnicastObj);
                    outNonUnicastObj.put("data", outNonUnicastGraphDataArr);
                    deviceJsonArray.put(outNonUnicastObj);
                    inNonUnicastObj.put("data", inNonUnicastGraphDataArr);
                    deviceJsonArray.put(inNonUnicastObj);
                }
            }
            deviceJsonObj.put("startTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate("" + startTime)));
            deviceJsonObj.put("endTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate("" + endTime)));
            deviceJsonObj.put("GraphData", deviceJsonArray);
            deviceJsonObj.put("TrafficData", deviceJsonGridArray);
            deviceJsonObj.put("Data", new JSONObject().put("trafficdata", getSummaryTablePacketData("MonthlyData", ifId)));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getBWInterfaceMonthlyPacketTraffic() in BWMAPIUtil.java ||  Exception :: {0}", ex);
            ex.printStackTrace();
        }
        return deviceJsonObj;
    }
    
    /**
     * Function to get the Bandwidth management interface yearly traffic details
     * @param request {"ifID" : "an interface ID"}
     * @return deviceJsonObj {"startTime" : "Start time for the yearly packets traffic", "endTime" : "End time for the yearly packets traffic", "hostName" : "The host name", "ifName" : "The interface name", "TrafficData" : [{}...], "GraphData" : [{}...], "Data" : {"trafficdata" : [...]}}
     */
    public JSONObject getBWInterfaceYearlyPacketTraffic(HttpServletRequest request)
    {
        String ifId = request.getParameter("ifID");
        JSONObject deviceJsonObj = new JSONObject();
        try {
            JSONArray deviceJsonArray = new JSONArray();
            JSONArray deviceJsonGridArray = new JSONArray();
            SelectQuery selectQuery = BWMAPIGetQuery.getBWHostYearlyDataSelectQuery(new Long[]{new Long(ifId)});
            DataObject dataObj = DataAccess.get(selectQuery);
            String hostName = "" + getBWHostNameFromIfId(ifId).get("hostName");
            Long startTime = Long.MAX_VALUE;
            Long endTime = Long.MIN_VALUE;
            if (dataObj != null && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");
                while (itr.hasNext()) {
                    JSONObject outUnicastObj = new JSONObject();
                    JSONObject inUnicastObj = new JSONObject();
                    JSONObject outNonUnicastObj = new JSONObject();
                    JSONObject inNonUnicastObj = new JSONObject();
                    Row interfaceRow = (Row) itr.next();
                    String ifName = "" + interfaceRow.get("IFNAME");
                    deviceJsonObj.put("ifName", ifName);
                    deviceJsonObj.put("hostName", hostName);
                    outUnicastObj.put("seriesname", I18nUtil.getMsg("opu.views.OUT_UNICAST"));
                    outUnicastObj.put("ifId", ifId);
                    inUnicastObj.put("seriesname", I18nUtil.getMsg("opu.views.IN_UNICAST"));
                    inUnicastObj.put("ifId", ifId);
                    outNonUnicastObj.put("seriesname", I18nUtil.getMsg("opu.views.OUT_NONUNICAST"));
                    outNonUnicastObj.put("ifId", ifId);
                    inNonUnicastObj.put("seriesname", I18nUtil.getMsg("opu.views.IN_NONUNICAST"));
                    inNonUnicastObj.put("ifId", ifId);
                    JSONArray outUnicastGraphDataArr = new JSONArray();
                    JSONArray inUnicastGraphDataArr = new JSONArray();
                    JSONArray outNonUnicastGraphDataArr = new JSONArray();
                    JSONArray inNonUnicastGraphDataArr = new JSONArray();
                    // comparator 0: equality on the interface id
                    Criteria criteria = new Criteria(new Column("YearlyData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("YearlyData", criteria);
                    while (dataItr.hasNext()) {
                        JSONObject gridJSONObj = new JSONObject();
                        JSONArray interfaceOutUnicastArr = new JSONArray();
                        JSONArray interfaceOutNonUnicastArr = new JSONArray();
                        JSONArray interfaceInUnicastArr = new JSONArray();
                        JSONArray interfaceInNonUnicastArr = new JSONArray();
                        Row yearlyDataRow = (Row) dataItr.next();
                        String absTime = "" + yearlyDataRow.get("START_TIME");
                        Long absTimeLong = Long.parseLong(absTime);
                        if (startTime > absTimeLong) {
                            startTime = absTimeLong;
                        }
                        if (endTime < absTimeLong) {
                            endTime = absTimeLong;
                        }
                        interfaceOutUnicastArr.put(absTimeLong);
                        interfaceOutNonUnicastArr.put(absTimeLong);
                        interfaceInUnicastArr.put(absTimeLong);
                        interfaceInNonUnicastArr.put(absTimeLong);
                        String outUnicastValue = "" + yearlyDataRow.get("OUT_UNICAST_VALUE");
                        if (IPAMAPIUtil.isNotNull(outUnicastValue)) {
                            interfaceOutUnicastArr.put(Long.parseLong(outUnicastValue));
                        }
                        String outNonUnicastValue = "" + yearlyDataRow.get("OUT_BROADCAST_VALUE");
                        if (IPAMAPIUtil.isNotNull(outNonUnicastValue)) {
                            interfaceOutNonUnicastArr.put(Long.parseLong(outNonUnicastValue));
                        }
                        String inUnicastValue = "" + yearlyDataRow.get("IN_UNICAST_VALUE");
                        if (IPAMAPIUtil.isNotNull(inUnicastValue)) {
                            interfaceInUnicastArr.put(Long.parseLong(inUnicastValue));
                        }
                        String inNonUnicastValue = "" + yearlyDataRow.get("IN_BROADCAST_VALUE");
                        if (IPAMAPIUtil.isNotNull(inNonUnicastValue)) {
                            interfaceInNonUnicastArr.put(Long.parseLong(inNonUnicastValue));
                        }
                        outUnicastGraphDataArr.put(interfaceOutUnicastArr);
                        inUnicastGraphDataArr.put(interfaceInUnicastArr);
                        outNonUnicastGraphDataArr.put(interfaceOutNonUnicastArr);
                        inNonUnicastGraphDataArr.put(interfaceInNonUnicastArr);
                        gridJSONObj.put("collectedtime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(absTime)));
                        gridJSONObj.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IN_UNICAST_VALUE"), IPAMAPIUtil.getNullCheckHyphen(inUnicastValue));
                        gridJSONObj.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IN_BROADCAST_VALUE"), IPAMAPIUtil.getNullCheckHyphen(inNonUnicastValue));
                        gridJSONObj.put(BWMAPIConstants.DB_TO_API_MAPPING.get("OUT_UNICAST_VALUE"), IPAMAPIUtil.getNullCheckHyphen(outUnicastValue));
                        gridJSONObj.put(BWMAPIConstants.DB_TO_API_MAPPING.get("OUT_BROADCAST_VALUE"), IPAMAPIUtil.getNullCheckHyphen(outNonUnicastValue));
                        deviceJsonGridArray.put(gridJSONObj);
                    }
                    outUnicastObj.put("data", outUnicastGraphDataArr);
                    deviceJsonArray.put(outUnicastObj);
                    inUnicastObj.put("data", inUnicastGraphDataArr);
                    deviceJsonArray.put(inUnicastObj);
                    outNonUnicastObj.put("data", outNonUnicastGraphDataArr);
                    deviceJsonArray.put(outNonUnicastObj);
                    inNonUnicastObj.put("data", inNonUnicastGraphDataArr);
                    deviceJsonArray.put(inNonUnicastObj);
                }
            }
            deviceJsonObj.put("startTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate("" + startTime)));
            deviceJsonObj.put("endTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate("" + endTime)));
            deviceJsonObj.put("GraphData", deviceJsonArray);
            deviceJsonObj.put("TrafficData", deviceJsonGridArray);
            deviceJsonObj.put("Data", new JSONObject().put("trafficdata", getSummaryTablePacketData("YearlyData", ifId)));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getBWInterfaceYearlyPacketTraffic() in BWMAPIUtil.java ||  Exception :: {0}", ex);
            ex.printStackTrace();
        }
        return deviceJsonObj;
    }
    
}
