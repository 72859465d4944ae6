package com.adventnet.netutils.api.bwm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;
import org.json.JSONArray;
import org.json.JSONObject;

public class BWMAPIUtil {
    private static java.util.logging.Logger logger = Logger.getLogger("OpUtilsAPI");

    public JSONArray getBWHostInCurrentData(HttpServletRequest request)
    {
        String hostID = request.getParameter("hostId");
        JSONArray deviceJsonArray = new JSONArray();
        try {
            SelectQuery selectQuery = BWMAPIGetQuery.getInCurrentDataIFIDByGroup(hostID);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            ArrayList<Long> ifIDList = new ArrayList();
            TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            if (tableModel != null && tableModel.getRowCount() > 0) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    ifIDList.add(Long.parseLong("" + tableModel.getValueAt(i, 0)));
                }
            }

            selectQuery = BWMAPIGetQuery.getBWHostCurrentDataSelectQuery(ifIDList.toArray(new Long[ifIDList.size()]));
            actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.INFO, "BWM Current data Query - {0}", actualSQL);
            DataObject dataObj = DataAccess.get(selectQuery);
            if (dataObj != null  && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");
                while (itr.hasNext()) {
                    JSONObject jsonObject = new JSONObject();
                    Row interfaceRow = (Row) itr.next();    
                    String ifName = "" + interfaceRow.get("IFNAME");
                    String ifId = "" + interfaceRow.get("ID");
                    jsonObject.put("seriesname", ifName);
                    jsonObject.put("ifId", ifId);
                    JSONArray graphDataArr = new JSONArray();
                    Criteria criteria = new Criteria(new Column("BWCollectedData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("BWCollectedData", criteria);
                    Double value = 0.0;
                    while (dataItr.hasNext()) {
                        JSONArray interfaceDataArr = new JSONArray();
                        Row bwCollectedDataRow = (Row) dataItr.next();
                        String absTime = "" + bwCollectedDataRow.get("ABSOLUTE_TIME");
                        interfaceDataArr.put(Long.parseLong(absTime));
                        String inRelativeValue = "" + bwCollectedDataRow.get("IN_RELATIVE_VALUE");
                        String timeInterval = "" + bwCollectedDataRow.get("TIME_INTERVAL");
                        if(IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)){
                            Float floatValue = (new Float(inRelativeValue) / (new Float(timeInterval) * 1000 * 1000) * 1000 * 8);
                            value = CommonUtil.roundDouble(floatValue, 2);
                        }
                        interfaceDataArr.put(value);
                        graphDataArr.put(interfaceDataArr);
                    }
                    jsonObject.put("data", graphDataArr);    
                    deviceJsonArray.put(jsonObject);
                }
            }
        } catch (Exception ex) {
           logger.log(Level.WARNING, "Exception occured in getBWHostInCurrentData() in BWMAPIUtil.java || Exception :: {0}", ex);
           ex.printStackTrace();
        }
        return deviceJsonArray;
    }

    public JSONArray getBWHostOutCurrentData(HttpServletRequest request)
    {
        String hostID = request.getParameter("hostId");
        JSONArray deviceJsonArray = new JSONArray();
        try {
            SelectQuery selectQuery = BWMAPIGetQuery.getOutCurrentDataIFIDByGroup(hostID);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            ArrayList<Long> ifIDList = new ArrayList();
            TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            if (tableModel != null && tableModel.getRowCount() > 0) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    ifIDList.add(Long.parseLong("" + tableModel.getValueAt(i, 0)));
                }
            }
            selectQuery = BWMAPIGetQuery.getBWHostCurrentDataSelectQuery(ifIDList.toArray(new Long[ifIDList.size()]));
            actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            DataObject dataObj = DataAccess.get(selectQuery);
            if (dataObj != null  && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");
                while (itr.hasNext()) {
                    JSONObject jsonObject = new JSONObject();
                    Row interfaceRow = (Row) itr.next();
                    String ifName = "" + interfaceRow.get("IFNAME");
                    String ifId = "" + interfaceRow.get("ID");
                    jsonObject.put("seriesname", ifName);
                    jsonObject.put("ifId", ifId);
                    JSONArray graphDataArr = new JSONArray();
                    Criteria criteria = new Criteria(new Column("BWCollectedData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("BWCollectedData", criteria);
                    Double value = 0.0;
                    while (dataItr.hasNext()) {
                        JSONArray interfaceDataArr = new JSONArray();
                        Row bwCollectedDataRow = (Row) dataItr.next();
                        String absTime = "" + bwCollectedDataRow.get("ABSOLUTE_TIME");
                        interfaceDataArr.put(Long.parseLong(absTime));
                        String inRelativeValue = "" + bwCollectedDataRow.get("OUT_RELATIVE_VALUE");
                        String timeInterval = "" + bwCollectedDataRow.get("TIME_INTERVAL");
                        if(IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)){
                            Float floatValue = (new Float(inRelativeValue) / (new Float(timeInterval) * 1000 * 1000) * 1000 * 8);
                            value = CommonUtil.roundDouble(floatValue, 2);
                        }
                        interfaceDataArr.put(value);
                        graphDataArr.put(interfaceDataArr);
                    }
                    jsonObject.put("data", graphDataArr);    
                    deviceJsonArray.put(jsonObject);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getBWHostOutCurrentData() in BWMAPIUtil.java || Exception :: {0}", ex);
            ex.printStackTrace();
        }
        return deviceJsonArray;
    }

    public JSONArray getBWHostInDailyData(HttpServletRequest request)
    {
        String hostID = request.getParameter("hostId");
        JSONArray deviceJsonArray = new JSONArray();
        try {
            SelectQuery selectQuery = BWMAPIGetQuery.getInDailyDataIFIDByGroup(hostID);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            ArrayList<Long> ifIDList = new ArrayList();
            TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            if (tableModel != null && tableModel.getRowCount() > 0) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    ifIDList.add(Long.parseLong("" + tableModel.getValueAt(i, 0)));
                }
            }

            selectQuery = BWMAPIGetQuery.getBWHostDailyDataSelectQuery(ifIDList.toArray(new Long[ifIDList.size()]));
            actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
           
            DataObject dataObj = DataAccess.get(selectQuery);
            String hostName = getBWHostName(hostID);
            if (dataObj != null  && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");
                while (itr.hasNext()) {
                    JSONObject jsonObject = new JSONObject();
                    Row interfaceRow = (Row) itr.next();    
                    String ifName = "" + interfaceRow.get("IFNAME");
                    String ifId = "" + interfaceRow.get("ID");
                    jsonObject.put("seriesname", ifName);
                    jsonObject.put("ifId", ifId);
                    JSONArray graphDataArr = new JSONArray();
                    Criteria criteria = new Criteria(new Column("DailyData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("DailyData", criteria);
                    Double value = 0.0;
                    while (dataItr.hasNext()) {
                        JSONArray interfaceDataArr = new JSONArray();
                        Row dailyDataRow = (Row) dataItr.next();
                        if(dailyDataRow.get("IN_RELATIVE_VALUE") == null){
                            continue;
                        }
                        String absTime = "" + dailyDataRow.get("START_TIME");
                        interfaceDataArr.put(Long.parseLong(absTime));
                        String inRelativeValue = "" + dailyDataRow.get("IN_RELATIVE_VALUE");
                        String timeInterval = "" + dailyDataRow.get("TIME_INTERVAL");
                        if(IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)){
                            Float floatValue = (new Float(inRelativeValue) / (new Float(timeInterval) * 1000 * 1000) * 1000 * 8);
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
            logger.log(Level.WARNING, "Exception occured in getBWHostInDailyData() in BWMAPIUtil.java || Exception :: {0}", ex);
            ex.printStackTrace();
        }
        return deviceJsonArray;
    }

    public JSONArray getBWHostOutDailyData(HttpServletRequest request)
    {
        String hostID = request.getParameter("hostId");
        JSONArray deviceJsonArray = new JSONArray();
        try {
            SelectQuery selectQuery = BWMAPIGetQuery.getOutDailyDataIFIDByGroup(hostID);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            ArrayList<Long> ifIDList = new ArrayList();
            TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            if (tableModel != null && tableModel.getRowCount() > 0) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    ifIDList.add(Long.parseLong("" + tableModel.getValueAt(i, 0)));
                }
            }
            selectQuery = BWMAPIGetQuery.getBWHostDailyDataSelectQuery(ifIDList.toArray(new Long[ifIDList.size()]));
            actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            DataObject dataObj = DataAccess.get(selectQuery);
            String hostName = getBWHostName(hostID);
            if (dataObj != null  && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");
                while (itr.hasNext()) {
                    JSONObject jsonObject = new JSONObject();
                    Row interfaceRow = (Row) itr.next();
                    String ifName = "" + interfaceRow.get("IFNAME");
                    String ifId = "" + interfaceRow.get("ID");
                    jsonObject.put("seriesname", ifName);
                    jsonObject.put("ifId", ifId);
                    JSONArray graphDataArr = new JSONArray();
                    Criteria criteria = new Criteria(new Column("DailyData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("DailyData", criteria);
                    Double value = 0.0;
                    while (dataItr.hasNext()) {
                        JSONArray interfaceDataArr = new JSONArray();
                        Row dailyDataRow = (Row) dataItr.next();
                        String absTime = "" + dailyDataRow.get("START_TIME");
                        interfaceDataArr.put(Long.parseLong(absTime));
                        String inRelativeValue = "" + dailyDataRow.get("OUT_RELATIVE_VALUE");
                        String timeInterval = "" + dailyDataRow.get("TIME_INTERVAL");
                        if(IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)){
                            Float floatValue = (new Float(inRelativeValue) / (new Float(timeInterval) * 1000 * 1000) * 1000 * 8);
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
            logger.log(Level.WARNING, "Exception occured in getBWHostOutDailyData() in BWMAPIUtil.java || Exception :: {0}", ex);
            ex.printStackTrace();
        }
        return deviceJsonArray;
    }

    public JSONArray getBWHostInMonthlyData(HttpServletRequest request)
    {
        String hostID = request.getParameter("hostId");
        JSONArray deviceJsonArray = new JSONArray();
        try {
            SelectQuery selectQuery = BWMAPIGetQuery.getInMonthlyDataIFIDByGroup(hostID);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            ArrayList<Long> ifIDList = new ArrayList();
            TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            if (tableModel != null && tableModel.getRowCount() > 0) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    ifIDList.add(Long.parseLong("" + tableModel.getValueAt(i, 0)));
                }
            }
            selectQuery = BWMAPIGetQuery.getBWHostMonthlyDataSelectQuery(ifIDList.toArray(new Long[ifIDList.size()]));
            actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);             
            DataObject dataObj = DataAccess.get(selectQuery);
            String hostName = getBWHostName(hostID);
            if (dataObj != null  && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");
                while (itr.hasNext()) {
                    JSONObject jsonObject = new JSONObject();
                    Row interfaceRow = (Row) itr.next();    
                    String ifName = "" + interfaceRow.get("IFNAME");
                    String ifId = "" + interfaceRow.get("ID");
                    jsonObject.put("seriesname", ifName);
                    jsonObject.put("ifId", ifId);
                    JSONArray graphDataArr = new JSONArray();
                    Criteria criteria = new Criteria(new Column("MonthlyData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("MonthlyData", criteria);
                    Double value = 0.0;
                    while (dataItr.hasNext()) {
                        JSONArray interfaceDataArr = new JSONArray();
                        Row monthDataRow = (Row) dataItr.next();
                        String absTime = "" + monthDataRow.get("START_TIME");
                        interfaceDataArr.put(Long.parseLong(absTime));
                        String inRelativeValue = "" + monthDataRow.get("IN_RELATIVE_VALUE");
                        String timeInterval = "" + monthDataRow.get("TIME_INTERVAL");
                        if(IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)){
                            Float floatValue = (new Float(inRelativeValue) / (new Float(timeInterval) * 1000 * 1000) * 1000 * 8);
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
            logger.log(Level.WARNING, "Exception occured in getBWHostInMonthlyData() in BWMAPIUtil.java || Exception :: {0}", ex);
            ex.printStackTrace();
        }
        return deviceJsonArray;
    }

    public JSONArray getBWHostOutMonthlyData(HttpServletRequest request)
    {
        String hostID = request.getParameter("hostId");
        JSONArray deviceJsonArray = new JSONArray();
        try {
            SelectQuery selectQuery = BWMAPIGetQuery.getOutMonthlyDataIFIDByGroup(hostID);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            ArrayList<Long> ifIDList = new ArrayList();
            TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            if (tableModel != null && tableModel.getRowCount() > 0) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    ifIDList.add(Long.parseLong("" + tableModel.getValueAt(i, 0)));
                }
            }
            selectQuery = BWMAPIGetQuery.getBWHostMonthlyDataSelectQuery(ifIDList.toArray(new Long[ifIDList.size()]));
            actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            DataObject dataObj = DataAccess.get(selectQuery);
            String hostName = getBWHostName(hostID);
            if (dataObj != null  && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");
                while (itr.hasNext()) {
                    JSONObject jsonObject = new JSONObject();
                    Row interfaceRow = (Row) itr.next();
                    String ifName = "" + interfaceRow.get("IFNAME");
                    String ifId = "" + interfaceRow.get("ID");
                    jsonObject.put("seriesname", ifName);
                    jsonObject.put("ifId", ifId);
                    JSONArray graphDataArr = new JSONArray();
                    Criteria criteria = new Criteria(new Column("MonthlyData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("MonthlyData", criteria);
                    Double value = 0.0;
                    while (dataItr.hasNext()) {
                        JSONArray interfaceDataArr = new JSONArray();
                        Row monthDataRow = (Row) dataItr.next();
                        String absTime = "" + monthDataRow.get("START_TIME");
                        interfaceDataArr.put(Long.parseLong(absTime));
                        String inRelativeValue = "" + monthDataRow.get("OUT_RELATIVE_VALUE");
                        String timeInterval = "" + monthDataRow.get("TIME_INTERVAL");
                        if(IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)){
                            Float floatValue = (new Float(inRelativeValue) / (new Float(timeInterval) * 1000 * 1000) * 1000 * 8);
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
            logger.log(Level.WARNING, "Exception occured in getBWHostOutMonthlyData() in BWMAPIUtil.java || Exception :: {0}", ex);
            ex.printStackTrace();
        }
        return deviceJsonArray;
    }
}
