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
import java.text.DecimalFormat;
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

public class ReportsAPIUtil {

    private static Logger logger = Logger.getLogger("OpUtilsAPI");

    public LinkedHashMap getSwitchesByTaskName(HttpServletRequest request) {
        Connection connection = null;
        DataSet dataset = null;
        String startIndex = request.getParameter("page");
        String numOfObjects = request.getParameter("rows");
        String sortByColumn = request.getParameter("sortByColumn");
        String sortByType = request.getParameter("sortByType");
        LinkedHashMap swichByTaskName = new LinkedHashMap();
        try {
            SelectQuery selectQuery = ReportsAPIGetQuery.getSwitchesByTaskName();
            if (isNotNull(startIndex) && isNotNull(numOfObjects) && NumberUtils.isDigits(startIndex) && NumberUtils.isDigits(numOfObjects)) {
                startIndex = new Integer(startIndex) - 1 + "";
                if ((new Integer(startIndex)) > 0) {
                    startIndex = ((new Integer(startIndex) * new Integer(numOfObjects)) + 1) + "";
                } else {
                    startIndex = new Integer("0").toString();
                }
                Range range = new Range(new Integer(startIndex), new Integer(numOfObjects));
                selectQuery.setRange(range);
            }

            List sortColumnList = null;
            if (isNotNull(sortByColumn) && isNotNull(sortByType)) {
                selectQuery.removeSortColumn(new SortColumn(new Column("GroupTaskName", "TASK_NAME", "GROUPTASKNAME.TASK_NAME"), false));
                Column column = null;
                if (sortByColumn.equalsIgnoreCase("port-usage")) {
                    column = new Column("SPMSummary", "PORTUSAGE").average();
                    column.setColumnAlias("SPMSUMMARY.PORTUSAGE");
                } else if (sortByColumn.equalsIgnoreCase("switch-count")) {
                    column = new Column("SPMInputConfig", "SWITCHNAME").count();
                    column.setColumnAlias("SPMINPUTCONFIG.SWITCHCOUNT");
                } else if (sortByColumn.equalsIgnoreCase("used-count")) {
                    column = new Column("SPMSummary", "USED").summation();
                    column.setColumnAlias("SPMSUMMARY.USED");
                } else if (sortByColumn.equalsIgnoreCase("available-count")) {
                    column = new Column("SPMSummary", "AVAILABLE").summation();
                    column.setColumnAlias("SPMSUMMARY.AVAILABLE");
                } else if (sortByColumn.equalsIgnoreCase("transient-count")) {
                    column = new Column("SPMSummary", "TRANSIENT").summation();
                    column.setColumnAlias("SPMSUMMARY.TRANSIENT");
                } else if (sortByColumn.equalsIgnoreCase("total-count")) {
                    column = new Column("SPMSummary", "TOTAL").summation();
                    column.setColumnAlias("SPMSUMMARY.TOTAL");
                } else {
                    column = SPMAPIConstants.SEARCH_KEY.get(sortByColumn);
                }

                SortColumn sortColumn = new SortColumn(column, sortByType.equalsIgnoreCase("asc"));
                sortColumnList = new ArrayList();
                sortColumnList.add(sortColumn);
            }
            if (sortColumnList != null && sortColumnList.size() > 0) {
                selectQuery.addSortColumns(sortColumnList);
            }
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchJoin(selectQuery);
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            long totalCount = 0;
            while (dataset.next()) {
                totalCount++;
                LinkedHashMap switchTask = new LinkedHashMap();
                switchTask.put(SPMAPIConstants.DB_TO_API_MAPPING.get("TASK_NAME"), IPAMAPIUtil.getNullCheck(dataset.getValue("GROUPTASKNAME.TASK_NAME") + ""));
                switchTask.put("task-id", IPAMAPIUtil.getNullCheck(dataset.getValue("GROUPTASKNAME.TASK_ID") + ""));
                switchTask.put("switch-count", IPAMAPIUtil.getNullCheck(dataset.getValue("SPMINPUTCONFIG.SWITCHCOUNT") + ""));
                switchTask.put(SPMAPIConstants.DB_TO_API_MAPPING.get("USED"), IPAMAPIUtil.getNullCheck(dataset.getValue("SPMSUMMARY.USED") + ""));
                switchTask.put(SPMAPIConstants.DB_TO_API_MAPPING.get("AVAILABLE"), IPAMAPIUtil.getNullCheck(dataset.getValue("SPMSUMMARY.AVAILABLE") + ""));
                switchTask.put(SPMAPIConstants.DB_TO_API_MAPPING.get("TRANSIENT"), IPAMAPIUtil.getNullCheck(dataset.getValue("SPMSUMMARY.TRANSIENT") + ""));
                switchTask.put(SPMAPIConstants.DB_TO_API_MAPPING.get("TOTAL"), IPAMAPIUtil.getNullCheck(dataset.getValue("SPMSUMMARY.TOTAL") + ""));
                String portUsage = "";
                DecimalFormat dcf = new DecimalFormat("#####0.00");
                Object obj = dataset.getValue("SPMSUMMARY.PORTUSAGE");
                if (obj != null && (obj instanceof Float)) {
                    portUsage = dcf.format(obj) + " %";
                }
                switchTask.put(SPMAPIConstants.DB_TO_API_MAPPING.get("PORTUSAGE"), portUsage);

                swichByTaskName.put(dataset.getValue("GROUPTASKNAME.TASK_ID"), switchTask);
            }
            if (isNotNull(numOfObjects) && NumberUtils.isDigits(numOfObjects)) {
                LinkedHashMap totalRecords = IPAMAPIUtil.getTotalRecords(selectQuery, numOfObjects, request);
                if (totalRecords != null && !totalRecords.isEmpty()) {
                    totalRecords.put("records", String.valueOf(totalCount));
                    totalRecords.put("total", String.valueOf(totalCount));
                    Iterator itr = totalRecords.entrySet().iterator();
                    while (itr.hasNext()) {
                        Map.Entry me = (Map.Entry) itr.next();
                        swichByTaskName.put(me.getKey(), me.getValue());
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getSwitchesByTaskName() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByTaskName() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByTaskName() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
        }
        return swichByTaskName;
    }

    public JSONArray getScannedTaskList(HttpServletRequest request) {
        Connection connection = null;
        DataSet dataset = null;
        JSONArray jsonArray = new JSONArray();
        try {
            SelectQuery selectQuery = ReportsAPIGetQuery.getSwitchesByTaskName();
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while (dataset.next()) {
                jsonArray.put(IPAMAPIUtil.getNullCheck(dataset.getValue("GROUPTASKNAME.TASK_NAME") + ""));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getScannedTaskList() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, "Exception occured in getScannedTaskList() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, "Exception occured in getScannedTaskList() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    public static String getUtilization(double count, double total) {
        String usage = "0.00 %";
        if (!(count <= 0) && !(total <= 0)) {
            Double percentage = (count / total) * 100.00f;

            DecimalFormat dcf = new DecimalFormat("#####0.00");
            usage = dcf.format(percentage) + " %";
        }
        return usage;

    }

    public LinkedHashMap getSwitchesByVendor(HttpServletRequest request) {
        Connection connection = null;
        DataSet dataset = null;
        String startIndex = request.getParameter("page");
        String numOfObjects = request.getParameter("rows");
        String sortByColumn = request.getParameter("sortByColumn");
        String sortByType = request.getParameter("sortByType");
        LinkedHashMap switchesByVendor = new LinkedHashMap();
        try {
            SelectQuery selectQuery = ReportsAPIGetQuery.getSwitchesByVendor();
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            if (isNotNull(startIndex) && isNotNull(numOfObjects) && NumberUtils.isDigits(startIndex) && NumberUtils.isDigits(numOfObjects)) {
                startIndex = new Integer(startIndex) - 1 + "";
                if ((new Integer(startIndex)) > 0) {
                    startIndex = ((new Integer(startIndex) * new Integer(numOfObjects)) + 1) + "";
                } else {
                    startIndex = new Integer("0").toString();
                }
                Range range = new Range(new Integer(startIndex), new Integer(numOfObjects));
                selectQuery.setRange(range);
            }

            List sortColumnList = null;
            if (isNotNull(sortByColumn) && isNotNull(sortByType)) {
                selectQuery.removeSortColumn(new SortColumn(new Column("SwitchOIDData", "TYPE", "SWITCHOIDDATA.TYPE"), true));
                Column column = null;
                if (sortByColumn.equalsIgnoreCase("switch-used")) {
                    column = new Column("SwitchOIDData", "TYPE", "vendorTypeColumn").count();
                    column.setColumnAlias("switchCountColumn");
                } else if (sortByColumn.equalsIgnoreCase("switch-count")) {
                    column = new Column("SPMInputConfig", "SWITCHNAME").count();
                    column.setColumnAlias("SPMINPUTCONFIG.SWITCHCOUNT");
                } else if (sortByColumn.equalsIgnoreCase("vendor-name")) {
                    column = new Column("SwitchOIDData", "TYPE", "vendorTypeColumn");
                } else {
                    column = SPMAPIConstants.SEARCH_KEY.get(sortByColumn);
                }
                SortColumn sortColumn = new SortColumn(column, sortByType.equalsIgnoreCase("asc"));
                sortColumnList = new ArrayList();
                sortColumnList.add(sortColumn);
            }
            if (sortColumnList != null && sortColumnList.size() > 0) {
                selectQuery.addSortColumns(sortColumnList);
            }
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchJoin(selectQuery);
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            Long totalSwitchCount = 0L;
            // Total over all vendors, taken from the unpaged query, as the base for each vendor's share
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);
            int rowCount = tableModel.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                Long switchCount = new Long(tableModel.getValueAt(i, 1).toString());
                if (switchCount == null) {
                    continue;
                }
                totalSwitchCount = totalSwitchCount + switchCount;
            }
            long totalCount = 0;
            while (dataset.next()) {
                totalCount++;
                LinkedHashMap switches = new LinkedHashMap();
                switches.put("vendor-name", IPAMAPIUtil.getNullCheck(dataset.getValue("vendorTypeColumn") + ""));
                switches.put("switch-count", IPAMAPIUtil.getNullCheck(dataset.getValue("switchCountColumn") + ""));
                switches.put("switch-used", getUtilization((Integer) dataset.getValue("switchCountColumn"), totalSwitchCount));
                switchesByVendor.put(dataset.getValue("vendorTypeColumn"), switches);
            }
            if (isNotNull(numOfObjects) && NumberUtils.isDigits(numOfObjects)) {
                LinkedHashMap totalRecords = IPAMAPIUtil.getTotalRecords(selectQuery, numOfObjects, request);
                if (totalRecords != null && !totalRecords.isEmpty()) {
                    totalRecords.put("records", String.valueOf(totalCount));
                    totalRecords.put("total", String.valueOf(totalCount));
                    Iterator itr = totalRecords.entrySet().iterator();
                    while (itr.hasNext()) {
                        Map.Entry me = (Map.Entry) itr.next();
                        switchesByVendor.put(me.getKey(), me.getValue());
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getSwitchesByVendor() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByVendor() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByVendor() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
        }
        return switchesByVendor;
    }
}
