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

    public LinkedHashMap getSwitchesByIfType(HttpServletRequest request) {

        String ifType = request.getParameter("ifType");

        String startIndex = request.getParameter("page");
        String numOfObjects = request.getParameter("rows");
        String sortByColumn = request.getParameter("sortByColumn");
        String sortByType = request.getParameter("sortByType");

        Connection connection = null;

        DataSet dataset = null;

        LinkedHashMap switchByifType = new LinkedHashMap();

        try {

            SelectQuery selectQuery = ReportsAPIGetQuery.getSwitchesByIfType(ifType);

            if (isNotNull(startIndex) && isNotNull(numOfObjects) && NumberUtils.isDigits(startIndex) && NumberUtils.isDigits(numOfObjects)) {

                startIndex = new Integer(startIndex).intValue() - 1 + "";

                if (new Integer(startIndex).intValue() > 0) {
                    startIndex = new Integer(startIndex).intValue() * new Integer(numOfObjects).intValue() + 1 + "";
                } else {
                    startIndex = new Integer("0").toString();
                }

                Range range = new Range(new Integer(startIndex),new Integer(numOfObjects));

                selectQuery.setRange(range);
            }

            List sortColumnList = null;
            
            if (isNotNull(sortByColumn) && isNotNull(sortByType)) {
                
                selectQuery.removeSortColumn(new SortColumn(new Column("OpUtilsSNMPInterface", "IFTYPE"), true));

                Column column = null;
                if (sortByColumn.equalsIgnoreCase("connected-port-iftype")) {
                    column = new Column("OpUtilsSNMPInterface", "IFTYPE", "OPUTILSSNMPINTERFACE.IFTYPE");
                } else if (sortByColumn.equalsIgnoreCase("ifIndexCount") || sortByColumn.equalsIgnoreCase("port-used")) {
                    column = new Column("OpUtilsSNMPInterface", "IFINDEX").count();
                    column.setColumnAlias("ifIndexCount");
                } else {
                    column = SPMAPIConstants.SEARCH_KEY.get(sortByColumn);
                }

                if (column != null) {
                    SortColumn sortColumn = new SortColumn(column, sortByType.equalsIgnoreCase("asc"));

                    sortColumnList = new ArrayList();
                    sortColumnList.add(sortColumn);
                }
            }

            if (sortColumnList != null && sortColumnList.size() > 0) {
                selectQuery.addSortColumns(sortColumnList);
            }

            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchJoin(selectQuery);

            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            
            Long totalPortCount = 0l;
            TableModel tableModel = null;
            
            
            if (isNotNull(ifType)) {
                
                
                SelectQuery switchViewSelQuery = ReportsAPIGetQuery.getSwitchesByIfType(null);         
                 
                opuscopeuser.addSPMSwitchJoin(switchViewSelQuery);
                
                String switchViewSqlStr = RelationalAPI.getInstance().getSelectSQL(switchViewSelQuery);
                
                tableModel = SQLQueryAPI.getAsTableModel(switchViewSqlStr, null);
                
                int rowCount = tableModel.getRowCount();
                totalPortCount  = 0l;
                
                for (int i = 0; i < rowCount; i++) {
                    Long portCount = new Long(tableModel.getValueAt(i, 1).toString());
                    if (portCount !=null){                        
                        totalPortCount  += portCount;
                    }                        
                }                
            }else{
                tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);

                int rowCount = tableModel.getRowCount();
                totalPortCount  = 0l;

                for (int i = 0; i < rowCount; i++) {
                    Long portCount = new Long(tableModel.getValueAt(i, 1).toString());
                    if (portCount !=null){                        
                        totalPortCount  += portCount;
                    }                        
                }
            }
            
            long totalCount = 0;         

            while (dataset.next()) {
                totalCount += 1;

                LinkedHashMap switches = new LinkedHashMap();

                switches.put("connected-port-iftype-integer", IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFTYPE"), getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE")),"IFTYPE"));
                switches.put("ifIndexCount", IPAMAPIUtil.getNullCheck("" + dataset.getValue("ifIypeCount")));
                                
                switches.put("port-used", getUtilization((Integer) dataset.getValue("ifIypeCount"), totalPortCount));
                
                if(IPAMAPIUtil.isNotNull(ifType)){
                    switches.put( SPMAPIConstants.DB_TO_API_MAPPING.get("SWITCHNAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHNAME")));
                    switchByifType.put(dataset.getValue("SPMINPUTCONFIG.SWITCHNAME") +"-"+ dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE"), switches);    
                }else{
                    switchByifType.put(dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE"), switches);    
                }
                
            }

            if (isNotNull(numOfObjects) && NumberUtils.isDigits(numOfObjects)) {
                LinkedHashMap totalRecords = IPAMAPIUtil.getTotalRecords(selectQuery, numOfObjects, request);

                if (totalRecords != null && !totalRecords.isEmpty()) {
                    totalRecords.put("records", String.valueOf(totalCount));
                    totalRecords.put("total", String.valueOf(totalCount));

                    Iterator itr = totalRecords.entrySet().iterator();
                    while (itr.hasNext()) {
                        Map.Entry me = (Map.Entry) itr.next();
                        switchByifType.put(me.getKey(), me.getValue());
                    }
                }

            }


        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getSwitchesByIfType() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByIfType() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByIfType() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
        }

        return switchByifType;
    }
    
    
    public JSONArray getSwitchesByIfType(String ifType) {

        Connection connection = null;

        DataSet dataset = null;

        JSONArray jsonArray = new JSONArray();

        try {

            SelectQuery selectQuery = ReportsAPIGetQuery.getSwitchesByIfType(ifType);

            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            
            Long totalPortCount = 0l;
            TableModel tableModel = null;
            
            
            if (isNotNull(ifType)) {
                
                
                SelectQuery switchViewSelQuery = ReportsAPIGetQuery.getSwitchesByIfType(null);                
                
                String switchViewSqlStr = RelationalAPI.getInstance().getSelectSQL(switchViewSelQuery);
                
                tableModel = SQLQueryAPI.getAsTableModel(switchViewSqlStr, null);
                
                int rowCount = tableModel.getRowCount();
                totalPortCount  = 0l;
                
                for (int i = 0; i < rowCount; i++) {
                    Long portCount = new Long(tableModel.getValueAt(i, 1).toString());
                    if (portCount !=null){                        
                        totalPortCount  += portCount;
                    }                        
                }                
            }else{
                tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);

                int rowCount = tableModel.getRowCount();
                totalPortCount  = 0l;

                for (int i = 0; i < rowCount; i++) {
                    Long portCount = new Long(tableModel.getValueAt(i, 1).toString());
                    if (portCount !=null){                        
                        totalPortCount  += portCount;
                    }                        
                }
            }

            while (dataset.next()) {

               JSONObject jsonObject = new JSONObject();

               if(IPAMAPIUtil.isNotNull(ifType)){
                    jsonObject.put( SPMAPIConstants.DB_TO_API_MAPPING.get("SWITCHNAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHNAME")));                    
                }
               
                jsonObject.put("connected-port-iftype-integer", IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE")));
                jsonObject.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFTYPE"), getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE")),"IFTYPE"));
                jsonObject.put("ifIndexCount", IPAMAPIUtil.getNullCheck("" + dataset.getValue("ifIypeCount")));
                                
                jsonObject.put("port-used", getUtilization((Integer) dataset.getValue("ifIypeCount"), totalPortCount));
                
                jsonArray.put(jsonObject);
                              
            }


        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getSwitchesByIfType() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByIfType() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByIfType() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
        }

        return jsonArray;
    }

    
}
