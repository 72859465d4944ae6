package com.adventnet.netutils.api.bwm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.util.IntegerCatageryStausUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.networkmgmt.BWMonitorUseBean;
import com.adventnet.netutils.networkmgmt.BandWidthUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BWMAPIUtil {

    private static Logger logger = Logger.getLogger("OpUtilsAPI");

    
    // #AdminValues
    /**
     * This method will get the admin values like DeviceList,IfSpeed
     *
     * @param :HttpServletRequest
     * @return : LinkedHashMap
     */
    public LinkedHashMap getAllAdminValues(HttpServletRequest request) {
        LinkedHashMap adminValues = new LinkedHashMap();
        try {
            BWMonitorUseBean bwMonitorUseBean = new BWMonitorUseBean();
            Map deviceMap = bwMonitorUseBean.populateHostAlertMap();
            JSONArray deviceArray = new JSONArray();
            Iterator itr = deviceMap.keySet().iterator();
            while (itr.hasNext()) {
                String key = (String) itr.next();
                String value = (String) deviceMap.get(key);
                JSONObject json = new JSONObject();
                json.put("value", key);
                json.put("display", value);
                deviceArray.put(json);
            }
            adminValues.put("deviceList", deviceArray);
            List ifSpeedList = bwMonitorUseBean.populateHostSpeedMap();
            JSONArray ifSpeedArray = new JSONArray(ifSpeedList);
            adminValues.put("ifSpeedList", ifSpeedArray);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getAllAdminValues() in BWMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        logger.log(Level.WARNING, "getAllAdminValues ::: {0}", adminValues);
        return adminValues;
    }// End of method

    // #ListAllInterfaceList
    /**
     * This method will get all interface list
     *
     * @param :String
     * @return : LinkedHashMap
     */
    public LinkedHashMap getAllInterfaceList(String hostName) {
        LinkedHashMap allInterfaceList = new LinkedHashMap();
        try {
            BWMonitorUseBean bwMonitorUseBean = new BWMonitorUseBean();
            Map interfacemap = bwMonitorUseBean.populateInterfaceNamesListMap(hostName);
            JSONArray interfaceArray = new JSONArray();
            Iterator itr = interfacemap.keySet().iterator();
            while (itr.hasNext()) {
                String key = (String) itr.next();
                Long value = (Long) interfacemap.get(key);
                JSONObject json = new JSONObject();
                json.put("value", key);
                json.put("display", value);
                interfaceArray.put(json);
            }
            allInterfaceList.put("interfacelist", interfaceArray);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getAllInterfaceList() in BWMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return allInterfaceList;
    }// ENd of methods

    // #alertcount
    /**
     * This method will get the alert count
     *
     * @param :HttpServletRequest
     * @return : LinkedHashMap
     */
    public LinkedHashMap getGetAlertCount(HttpServletRequest request) {
        LinkedHashMap alertCountMap = new LinkedHashMap();
        try {
            LinkedHashMap alertCount = new LinkedHashMap();
            Map alertDataMap = new BWMonitorUseBean().getAlertGlobalSummaryData(request, "", " All Devices", "", "");
            alertCount.put("INWARNING", alertDataMap.get("INWARNING"));
            alertCount.put("INMAJOR", alertDataMap.get("INMAJOR"));
            alertCount.put("INCRITICAL", alertDataMap.get("INCRITICAL"));
            alertCount.put("OUTWARNING", alertDataMap.get("OUTWARNING"));
            alertCount.put("OUTMAJOR", alertDataMap.get("OUTMAJOR"));
            alertCount.put("OUTCRITICAL", alertDataMap.get("OUTCRITICAL"));
            alertCount.put("INTOTAL", alertDataMap.get("INTOTAL"));
            alertCount.put("OUTTOTAL", alertDataMap.get("OUTTOTAL"));
            alertCountMap.put("alertCount", alertCount);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getGetAlertCount() in BWMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return alertCountMap;
    }// End of method

    // #ListAllAlerts
    /**
     * This method will get all BWM Alerts
     *
     * @param :HttpServletRequest
     * @return : LinkedHashMap
     */
    LinkedHashMap getAllBWMAlerts(HttpServletRequest request) {
        LinkedHashMap allBWMAlertsMap = new LinkedHashMap();
        Connection connection = null;
        DataSet dataset = null;
        try {
            String hostName = request.getParameter("ipOrHost");
            String startIndex = request.getParameter("startIndex");
            String numOfObjects = request.getParameter("numOfObjects");
            String hostId = request.getParameter("hostId");
            String ifID = request.getParameter("ifID");
            String trafficType = request.getParameter("trafficType");
            String alertType = request.getParameter("alertType");

            SelectQuery query = BWMAPIGetQuery.getAllBWMAlertsSelectQuery();
            Range range = null;
            if (IPAMAPIUtil.isNotNull(startIndex) && IPAMAPIUtil.isNotNull(numOfObjects) && NumberUtils.isDigits(startIndex) && NumberUtils.isDigits(numOfObjects)) {
                range = new Range(new Integer(startIndex), new Integer(numOfObjects));
            }
            query.setRange(range);
            Criteria criteria = BWMAPIGetQuery.getBWMAlertCriteria(query, hostId, ifID, trafficType, alertType);
            if (criteria != null) {
                query.setCriteria(criteria);
            }
            if (IPAMAPIUtil.isNotNull(hostName)) {
                Criteria hostCriteria = new Criteria(new Column("BandWidthHost", "NAME"), hostName, 0);
                if (hostCriteria != null) {
                    Criteria baseCriteria = query.getCriteria();
                    if (baseCriteria != null) {
                        criteria = baseCriteria.and(hostCriteria);
                    } else {
                        criteria = hostCriteria;
                    }
                    query.setCriteria(criteria);
                }
            }
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(query, connection);
            while (dataset.next()) {
                LinkedHashMap bwmAlerts = new LinkedHashMap();
                bwmAlerts.put(BWMAPIConstants.DB_TO_API_MAPPING.get("alertid"), "" + dataset.getValue("BWMonitorAlerts.ID"));
                bwmAlerts.put("hostId", IPAMAPIUtil.getNullCheck("" + dataset.getValue("BandWidthHost.ID")));
                bwmAlerts.put(BWMAPIConstants.DB_TO_API_MAPPING.get("NAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BandWidthHost.NAME")));
                bwmAlerts.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IPADDRESS"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BandWidthHost.IPADDRESS")));
                bwmAlerts.put(BWMAPIConstants.DB_TO_API_MAPPING.get("ID"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWInterfaces.ID")));
                bwmAlerts.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFNAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWInterfaces.IFNAME")));
                bwmAlerts.put(BWMAPIConstants.DB_TO_API_MAPPING.get("ALERT_DATETIME"), IPAMAPIUtil.getNullCheck(IPAMAPIUtil.getCorrectDate("" + dataset.getValue("BWMonitorAlerts.ALERT_DATETIME"))));
                Map statusMap = null;
                Integer status = (Integer) dataset.getValue("BWMonitorAlerts.ALERTTYPE");
                if (status != null) {
                    statusMap = IntegerCatageryStausUtil.getInstance().getCatagerySetMap("BWAlert_Severity");
                    HashMap subMap = (HashMap) statusMap.get(status);
                    bwmAlerts.put(BWMAPIConstants.DB_TO_API_MAPPING.get("ALERTTYPE"), IPAMAPIUtil.getNullCheck(subMap.get("DESCRIPTION") + ""));
                }
                // Severity codes 1 and 3 are swapped for the API
                bwmAlerts.put(BWMAPIConstants.DB_TO_API_MAPPING.get("alerttypeint"), "" + ((status == 1) ? 3 : ((status == 3) ? 1 : status)));
                statusMap = null;
                status = (Integer) dataset.getValue("BWMonitorAlerts.TRAFFIC_TYPE");
                if (status != null) {
                    statusMap = IntegerCatageryStausUtil.getInstance().getCatagerySetMap("BWAlert_Type");
                    HashMap subMap = (HashMap) statusMap.get(status);
                    bwmAlerts.put(BWMAPIConstants.DB_TO_API_MAPPING.get("TRAFFIC_TYPE"), IPAMAPIUtil.getNullCheck(subMap.get("DESCRIPTION") + ""));
                }
                bwmAlerts.put(BWMAPIConstants.DB_TO_API_MAPPING.get("traffictypeint"), "" + status);

                allBWMAlertsMap.put((String) bwmAlerts.get(BWMAPIConstants.DB_TO_API_MAPPING.get("alertid")), bwmAlerts);
            }
        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getAllBWMAlerts() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getAllBWMAlerts() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getAllBWMAlerts() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getAllBWMAlerts() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getAllBWMAlerts() SQLException ::  connection.close {0}", ex);
                    ex.printStackTrace();
                }

            }

        }
        return allBWMAlertsMap;
    }// End of method

    // #GetInterfaceCount
    /**
     * This method will get the interface count
     *
     * @param :No Params
     * @return : LinkedHashMap
     */
    LinkedHashMap getInterfaceCount() {
        LinkedHashMap interfaceCountMap = new LinkedHashMap();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("BWInterfaces"));
            Column countColumn = new Column(null, "*").count();
            selectQuery.addSelectColumn(countColumn);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            Long interfacecount = (long) 0;
            LinkedHashMap countDetailsMap = new LinkedHashMap();
            if (tableModel != null && tableModel.getRowCount() > 0) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    interfacecount = Long.parseLong(tableModel.getValueAt(0, 0) + "");
                }
            }
            countDetailsMap.put("interfacecount", interfacecount);
            selectQuery = new SelectQueryImpl(new Table("BWMonitorAlerts"));
            countColumn = new Column(null, "*").count();
            selectQuery.addSelectColumn(countColumn);
            actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            Long alertCount = (long) 0;
            if (tableModel != null && tableModel.getRowCount() > 0) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    alertCount = Long.parseLong(tableModel.getValueAt(0, 0) + "");
                }
            }
            countDetailsMap.put("alertcount", alertCount);

            interfaceCountMap.put("count", countDetailsMap);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getInterfaceCount() in BWMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }

        return interfaceCountMap;
    }// End of method

    private static void updateEmptyFields(HashMap ipDetails, String[] fieldList) {
        for (String cur : fieldList) {
            if (ipDetails.get(cur) == null) {
                ipDetails.put(cur, "");
            }
        }
    }// End of the methos
    // #Helper Method

    /**
     * This method will get the volume in KB
     *
     * @param :String
     * @return : String
     */
    private String convertVolumeToKB(String value) {
        String val = "--";
        try {
            if (IPAMAPIUtil.isNotNull(value)) {
                NumberFormat format = NumberFormat.getInstance(Locale.FRANCE);
                Number number = format.parse(value);
                double vol = number.doubleValue();
                if (vol > 0) {
                    val = BandWidthUtil.convertVolulmeKB(vol);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in convertVolumeToKB() in BWMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return val;
    }// End of the method

    /**
     * This method will get the utilization
     *
     * @param :String,String,String
     * @return : String
     */
    private String getUtilization(String value, String ifSpeed, String timeInterval) {
        if (!IPAMAPIUtil.isNotNull(value)) {
            return "--";
        }
        if (value != null && (value instanceof String)) {
            try {
                long l = Long.parseLong(value);
                value = NetUtilities.convertUtilizationValue(l, ifSpeed, timeInterval);
            } catch (NumberFormatException ne) {
                ne.printStackTrace();
            }
        }
        return value;
    }// End of the method

    /**
     * This method will get the speed volume
     *
     * @param :String,String
     * @return : String
     */
    private String convertSpeedVolume(String value, String timeInterval) {
        try {
            if (!IPAMAPIUtil.isNotNull(value)) {
                return "--";
            }
            if (value != null && !value.equals("--")) {
                if (value instanceof String) {
                    try {
                        long l = Long.parseLong(value);
                        value = NetUtilities.convertSpeedValue(l, timeInterval);
                    } catch (NumberFormatException ne) {
                        ne.printStackTrace();
                    }
                }
                NumberFormat format = NumberFormat.getInstance(Locale.FRANCE);
                Number number = format.parse(value);
                Double vol = number.doubleValue();
                if (vol > 0) {
                    value = BandWidthUtil.convertSpeedUnits(vol);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in convertSpeedVolume() in BWMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return value;
    }// End of method

    /**
     * This method will get the baudrate
     *
     * @param :String
     * @return : String
     */
    private String getBaudRate(String value) {
        if (IPAMAPIUtil.isNotNull(value)) {
            long vol = Long.parseLong(value);
            if (vol > 0) {
                value = BandWidthUtil.getBaudRate(vol);
            }
        } else {
            value = "0";
        }
        return value;
    }// End of method

}// End of class
