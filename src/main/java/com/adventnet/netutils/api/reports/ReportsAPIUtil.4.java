package com.adventnet.netutils.api.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.spm.SPMAPIConstants;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReportsAPIUtil {

    private static Logger logger = Logger.getLogger("OpUtilsAPI");

    public JSONArray getSwitchesByVendor() {
        Connection con = null;
        DataSet ds = null;
        JSONArray switchesArray = new JSONArray();
        try {
            SelectQuery selQL = ReportsAPIGetQuery.getSwitchesByVendor();
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selQL);
            con = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(selQL, con);
            Long totalSwitchCount = 0L;

            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);
            int rowCount = tableModel.getRowCount();
            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                Long switchCount = new Long(tableModel.getValueAt(rowIndex, 1).toString());
                if (switchCount != null) {
                    totalSwitchCount = totalSwitchCount + switchCount;
                }
            }

            while (ds.next()) {
                JSONObject inner = new JSONObject();
                inner.put("vendor-name", IPAMAPIUtil.getNullCheck("" + ds.getValue("vendorTypeColumn")));
                inner.put("switch-count", IPAMAPIUtil.getNullCheck("" + ds.getValue("switchCountColumn")));
                inner.put("switch-used", getUtilization((Integer) ds.getValue("switchCountColumn"), totalSwitchCount));
                switchesArray.put(inner);
            }
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception occured in getSwitchesByVendor() in ReportsAPIUtil.java ==>{0} ", exp);
            exp.printStackTrace();
        } finally {
            if (ds != null) {
                try {
                    ds.close();
                } catch (SQLException e) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByVendor() in ReportsAPIUtil.java ==>{0} ", e);
                    e.printStackTrace();
                }
            }
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException e) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByVendor() in ReportsAPIUtil.java ==>{0} ", e);
                    e.printStackTrace();
                }
            }
        }
        return switchesArray;
    }

    public LinkedHashMap getSwitchesByIfSpeed(HttpServletRequest request) {
        String ifSpeed = request.getParameter("ifSpeed");
        Connection con = null;
        DataSet ds = null;
        String paginationStart = request.getParameter("page");
        String paginationLimit = request.getParameter("rows");
        String sortTag = request.getParameter("sortByColumn");
        String sortType = request.getParameter("sortByType");
        LinkedHashMap switchesByIfSpeed = new LinkedHashMap();
        try {
            SelectQuery selQL = ReportsAPIGetQuery.getSwitchesByIfSpeed(ifSpeed);
            Long portsUsedInSpecificSwitch = 0L;
            TableModel tableModel = null;
            if (isNotNull(paginationStart) && isNotNull(paginationLimit) && NumberUtils.isDigits(paginationStart) && NumberUtils.isDigits(paginationLimit)) {
                paginationStart = new Integer(paginationStart) - 1 + "";
                if (new Integer(paginationStart) > 0) {
                    paginationStart = new Integer(paginationStart) * (new Integer(paginationLimit)) + 1 + "";
                } else {
                    paginationStart = new Integer("0") + "";
                }
                Range range = new Range(new Integer(paginationStart), new Integer(paginationLimit));
                selQL.setRange(range);
            }
            List sortedColumn = null;
            if (isNotNull(sortTag) && isNotNull(sortType)) {
                logger.log(Level.INFO, "Query occured in getSwitchesByIfSpeed() in ReportsAPIUtil.java ==>Reached");
                selQL.removeSortColumn(new SortColumn(new Column("OpUtilsSNMPInterface", "BAUDRATE"), true));
                Column column = null;
                if (sortTag.equalsIgnoreCase("connected-port-baudrate")) {
                    column = new Column("OpUtilsSNMPInterface", "IFSPEED", "OPUTILSSNMPINTERFACE.IFSPEED");
                } else if (sortTag.equalsIgnoreCase("ifIndexCount") || sortTag.equalsIgnoreCase("port-used")) {
                    column = new Column("OpUtilsSNMPInterface", "IFINDEX").count();
                    column.setColumnAlias("ifIndexCount");
                }
                SortColumn sortColumn = new SortColumn(column, sortType.equalsIgnoreCase("asc") ? true : false);
                sortedColumn = new ArrayList();
                sortedColumn.add(sortColumn);
            } else {
                logger.log(Level.INFO, "Query occured in getSwitchesByIfSpeed() in ReportsAPIUtil.java ==>Reached");
                selQL.removeSortColumn(new SortColumn(new Column("OpUtilsSNMPInterface", "BAUDRATE"), true));
                selQL.addSortColumn(new SortColumn(new Column("OpUtilsSNMPInterface", "IFSPEED", "OPUTILSSNMPINTERFACE.IFSPEED"), true));
            }
            if (sortedColumn != null && sortedColumn.size() > 0) {
                selQL.addSortColumns(sortedColumn);
            }
            
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
                opuscopeuser.addSPMSwitchJoin(selQL);
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selQL);

            if (isNotNull(ifSpeed)) {
                SelectQuery switchViewSelQuery = ReportsAPIGetQuery.getSwitchesByIfSpeed(null);
                opuscopeuser.addSPMSwitchJoin(switchViewSelQuery);
                String switchViewSqlStr = RelationalAPI.getInstance().getSelectSQL(switchViewSelQuery);
                tableModel = SQLQueryAPI.getAsTableModel(switchViewSqlStr, null);
                int rowCount = tableModel.getRowCount();
                portsUsedInSpecificSwitch = 0L;
                for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                    Long specificSwitchPorts = new Long(tableModel.getValueAt(rowIndex, 1).toString());
                    if (specificSwitchPorts != null) {
                        portsUsedInSpecificSwitch = portsUsedInSpecificSwitch + specificSwitchPorts;
                    }
                }
            } else {
                tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);
                int rowCount = tableModel.getRowCount();
                portsUsedInSpecificSwitch = 0L;
                for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                    Long specificSwitchPorts = new Long(tableModel.getValueAt(rowIndex, 1).toString());
                    if (specificSwitchPorts != null) {
                        portsUsedInSpecificSwitch = portsUsedInSpecificSwitch + specificSwitchPorts;
                    }
                }
            }
            con = RelationalAPI.getInstance().getConnection();
            String actualSql = RelationalAPI.getInstance().getSelectSQL(selQL);
            logger.log(Level.INFO, "Query occured in getSwitchesByIfSpeed() in ReportsAPIUtil.java ==>{0} ", actualSql);
            ds = RelationalAPI.getInstance().executeQuery(selQL, con);
            long count = 0;
            while (ds.next()) {
                ++count;
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                linkedHashMap.put("connected-port-baudrate", IPAMAPIUtil.getNullCheck("" + ds.getValue("OPUTILSSNMPINTERFACE.BAUDRATE")));
                linkedHashMap.put("ifIndexCount", IPAMAPIUtil.getNullCheck("" + ds.getValue("ifIndexCount")));
                linkedHashMap.put("port-used", getUtilization((Integer) ds.getValue("ifIndexCount"), portsUsedInSpecificSwitch));
                if (isNotNull(ifSpeed)) {
                    linkedHashMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("SWITCHNAME"), IPAMAPIUtil.getNullCheck("" + ds.getValue("SPMINPUTCONFIG.SWITCHNAME")));
                    switchesByIfSpeed.put(ds.getValue("SPMINPUTCONFIG.SWITCHNAME") + "-" + ds.getValue("OPUTILSSNMPINTERFACE.BAUDRATE"), linkedHashMap);
                } else {
                    switchesByIfSpeed.put(ds.getValue("OPUTILSSNMPINTERFACE.BAUDRATE"), linkedHashMap);
                }
            }
            if (isNotNull(paginationLimit) && NumberUtils.isDigits(paginationLimit)) {
                LinkedHashMap paginationDetailsMap = IPAMAPIUtil.getTotalRecords(selQL, paginationLimit, request);
                if (paginationDetailsMap != null && !paginationDetailsMap.isEmpty()) {
                    paginationDetailsMap.put("records", String.valueOf(count));
                    paginationDetailsMap.put("total", String.valueOf(count));
                    Iterator itr = paginationDetailsMap.entrySet().iterator();
                    while (itr.hasNext()) {
                        Map.Entry me = (Map.Entry) itr.next();
                        switchesByIfSpeed.put(me.getKey(), me.getValue());
                    }
                }
            }

        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception occured in getSwitchesByIfSpeed() in ReportsAPIUtil.java ==>{0} ", exp);
            exp.printStackTrace();
        } finally {
            if (ds != null) {
                try {
                    ds.close();
                } catch (SQLException e) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByIfSpeed() in ReportsAPIUtil.java ==>{0} ", e);
                    e.printStackTrace();
                }
            }
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException e) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByIfSpeed() in ReportsAPIUtil.java ==>{0} ", e);
                    e.printStackTrace();
                }
            }
        }
        return switchesByIfSpeed;
    }

    public JSONArray getSwitchesByIfSpeed(String ifSpeed) {
        Connection con = null;
        DataSet ds = null;
        JSONArray ifSpeedArray = new JSONArray();
        try {
            SelectQuery selQL = ReportsAPIGetQuery.getSwitchesByIfSpeed(ifSpeed);
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selQL);
            con = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(selQL, con);
            Long portsUsedInSpecificSwitch = 0L;
            TableModel tableModel = null;
            if (isNotNull(ifSpeed)) {
                SelectQuery switchViewSelQuery = ReportsAPIGetQuery.getSwitchesByIfSpeed(null);
                String switchViewSqlStr = RelationalAPI.getInstance().getSelectSQL(switchViewSelQuery);
                tableModel = SQLQueryAPI.getAsTableModel(switchViewSqlStr, null);
                int rowCount = tableModel.getRowCount();
                portsUsedInSpecificSwitch = 0L;
                for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                    Long specificSwitchPorts = new Long(tableModel.getValueAt(rowIndex, 1).toString());
                    if (specificSwitchPorts != null) {
                        portsUsedInSpecificSwitch = portsUsedInSpecificSwitch + specificSwitchPorts;
                    }
                }
            } else {
                tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);
                int rowCount = tableModel.getRowCount();
                portsUsedInSpecificSwitch = 0L;
                for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                    Long specificSwitchPorts = new Long(tableModel.getValueAt(rowIndex, 1).toString());
                    if (specificSwitchPorts != null) {
                        portsUsedInSpecificSwitch = portsUsedInSpecificSwitch + specificSwitchPorts;
                    }
                }
            }
            while (ds.next()) {
                JSONObject inner = new JSONObject();
                if (isNotNull(ifSpeed)) {
                    inner.put(SPMAPIConstants.DB_TO_API_MAPPING.get("SWITCHNAME"), IPAMAPIUtil.getNullCheck("" + ds.getValue("SPMINPUTCONFIG.SWITCHNAME")));
                }
                inner.put("connected-port-baudrate", IPAMAPIUtil.getNullCheck("" + ds.getValue("OPUTILSSNMPINTERFACE.BAUDRATE")));
                inner.put("ifIndexCount", IPAMAPIUtil.getNullCheck("" + ds.getValue("ifIndexCount")));
                inner.put("port-used", getUtilization((Integer) ds.getValue("ifIndexCount"), portsUsedInSpecificSwitch));
                ifSpeedArray.put(inner);
            }
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception occured in getSwitchesByIfSpeed() in ReportsAPIUtil.java ==>{0} ", exp);
            exp.printStackTrace();
        } finally {
            if (ds != null) {
                try {
                    ds.close();
                } catch (SQLException e) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByIfSpeed() in ReportsAPIUtil.java ==>{0} ", e);
                    e.printStackTrace();
                }
            }
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException e) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByIfSpeed() in ReportsAPIUtil.java ==>{0} ", e);
                    e.printStackTrace();
                }
            }
        }
        return ifSpeedArray;
    }

}
