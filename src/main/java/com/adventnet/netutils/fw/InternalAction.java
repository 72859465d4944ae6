/*
 * Collects row counts for a fixed, ordered list of tables and sums of usage columns from two
 * summary tables, returning all of them as one JSONObject. getTables supplies an insertion-ordered
 * map in which the keys "ipam", "spm", "alert" and "bwm" open a new group, and every other entry
 * pairs a table with the column to count. getTableDataCount walks that map on a single connection,
 * collects one JSONArray of {TableName, TotalCount} per group, then adds "ipamsummary" and
 * "spmsummary" through getSummaryData. An exception is logged, and whatever had been built by then
 * is returned.
 */
package com.adventnet.netutils.fw;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class InternalAction {

    private static Logger logger = Logger.getLogger(InternalAction.class.getName());

    /**
     * Waits one second before opening the connection, then returns the shared jsonObj even when a
     * query fails part-way.
     */
    public JSONObject getTableDataCount() {

        logger.log(Level.WARNING, "InternalAction control comes ");
        Connection conn = null;
        DataSet dataSet = null;
        JSONObject jsonObj = new JSONObject();
        JSONArray jsonArr = null;
        try {
            TimeUnit.MILLISECONDS.sleep(1000);
            RelationalAPI relAPI = RelationalAPI.getInstance();
            conn = relAPI.getConnection();
            LinkedHashMap<String, String> tableMap = getTables();
            Iterator itr = tableMap.keySet().iterator();
            String keyObj = null;
            while (itr.hasNext()) {
                String key = (String) itr.next();
                // A group key stores the previous group's array under the previous key and starts
                // a new array. For "ipam", keyObj is still null, so nothing is stored; at "spm"
                // the ipam array is stored. A table before the first group key would have no array
                // to add to.
                if (key.equalsIgnoreCase("spm") || key.equalsIgnoreCase("ipam") || key.equalsIgnoreCase("alert") || key.equalsIgnoreCase("bwm")) {
                    if (jsonArr != null && keyObj != null) {
                        jsonObj.put(keyObj, jsonArr);
                    }
                    keyObj = key;
                    jsonArr = new JSONArray();

                } else {
                    //TableName:ColumnName
                    dataSet = relAPI.executeQuery(getSelectSQL(key, tableMap.get(key)), conn);
                    // Only the first row is read; getValue(1) is the count column built by
                    // getSelectSQL(String, String).
                    if (dataSet != null && dataSet.next()) {
                        JSONObject jsonObj1 = new JSONObject();
                        Integer count = ((Integer) dataSet.getValue(1));
                        logger.log(Level.WARNING, "InternalAction...... key -->{0}  {1}", new Object[]{key, count});
                        jsonObj1.put("TableName", key);
                        jsonObj1.put("TotalCount", count);
                        jsonArr.put(jsonObj1);
                    }
                    // Closing each result inside the loop keeps at most one open; the finally
                    // block closes whichever one is still set.
                    if (dataSet != null) {
                        dataSet.close();
                    }
                }
            }
            // The loop never stores the last group, "bwm", so it is stored here.
            if (keyObj != null) {
                jsonObj.put(keyObj, jsonArr);
            }

            dataSet = relAPI.executeQuery(getSelectSQL("IPAMSummary"), conn);
            getSummaryData(dataSet, jsonObj, "ipamsummary");
            // Set to null after closing so the finally block does not close it again; the SPM
            // summary's result is left for the finally block to close.
            if (dataSet != null) {
                dataSet.close();
                dataSet = null;
            }

            dataSet = relAPI.executeQuery(getSelectSQL("SPMSummary"), conn);
            getSummaryData(dataSet, jsonObj, "spmsummary");

            logger.log(Level.WARNING, "InternalAction getTableDataCount jsonObj -->{0}", jsonObj.toString());
        } catch (Exception ex) {
            logger.log(Level.WARNING, "InternalAction getTableDataCount() Exception ex -->{0}", ex);
        } finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (conn != null) {
                    conn.close();
                }

            } catch (Exception ex) {
                logger.log(Level.WARNING, "InternalAction inner catch Exception ex -->{0}", ex);
            }
        }

        return jsonObj;
    }

    /**
     * Reads the four sums in the column order of getSelectSQL(String) and stores them as a
     * one-element array under key. With no row, key is not added at all.
     */
    private void getSummaryData(DataSet dataSet, JSONObject jsonObj, String key) throws Exception {
        JSONObject jsonObj1 = new JSONObject();
        JSONArray jsonArr = new JSONArray();
        if (dataSet != null && dataSet.next()) {
            Integer used = (Integer) dataSet.getValue(1);
            Integer available = (Integer) dataSet.getValue(2);
            Integer transient1 = (Integer) dataSet.getValue(3);
            Integer total = (Integer) dataSet.getValue(4);
            jsonObj1.put("used", used);
            jsonObj1.put("available", available);
            jsonObj1.put("transient1", transient1);
            jsonObj1.put("total", total);
            jsonArr.put(jsonObj1);
            jsonObj.put(key, jsonArr);
        }
    }

    /**
     * Selects COUNT of the given column from the table, so the result is a single row with the
     * count in position 1.
     */
    private SelectQuery getSelectSQL(String tableName, String columnName) throws Exception {
        SelectQuery query = new SelectQueryImpl(new Table(tableName));
        Column selectCol = new Column(tableName, columnName);
        selectCol = selectCol.count();
        selectCol.setColumnAlias("Total Count");
        query.addSelectColumn(selectCol);
        return query;
    }

    /**
     * Selects SUM of USED, AVAILABLE, TRANSIENT and TOTAL in that order; getSummaryData depends on
     * these positions 1 to 4.
     */
    private SelectQuery getSelectSQL(String tableName) throws Exception {
        SelectQuery query = new SelectQueryImpl(new Table(tableName));
        Column selectCol = new Column(tableName, "USED");
        selectCol = selectCol.summation();
        selectCol.setColumnAlias("Used");
        query.addSelectColumn(selectCol);
        selectCol = new Column(tableName, "AVAILABLE");
        selectCol = selectCol.summation();
        selectCol.setColumnAlias("Availale");
        query.addSelectColumn(selectCol);
        selectCol = new Column(tableName, "TRANSIENT");
        selectCol = selectCol.summation();
        selectCol.setColumnAlias("Transient");
        query.addSelectColumn(selectCol);
        selectCol = new Column(tableName, "TOTAL");
        selectCol = selectCol.summation();
        selectCol.setColumnAlias("Total");
        query.addSelectColumn(selectCol);
        return query;
    }

    /**
     * Insertion order is what getTableDataCount uses to group tables. The four group keys map to
     * themselves and are never queried.
     */
    private LinkedHashMap<String, String> getTables() throws Exception {

        LinkedHashMap<String, String> tablesMap = new LinkedHashMap();
        tablesMap.put("ipam", "ipam");
        tablesMap.put("SubNetwork", "NETID");
        tablesMap.put("IPResources", "RESOURCEID");
        tablesMap.put("TransientResources", "IPADDRESS");
        tablesMap.put("SNMPResources", "RESOURCEID");
        tablesMap.put("NONSNMPResources", "RESOURCEID");
        tablesMap.put("ADDomain", "DOMAIN_ID");
        tablesMap.put("ADDomainComputer", "ADCOMPUTER_ID");

        tablesMap.put("spm", "spm");
        tablesMap.put("SPMInputConfig", "CONFIG_ID");
        tablesMap.put("SwitchPort", "RESOURCEID");
        tablesMap.put("OpUtilsSNMPInterface", "RESOURCEID");
        tablesMap.put("SPMVlan", "ID");
        tablesMap.put("FDBTable", "VLAN_ID");

        tablesMap.put("alert", "alert");
        tablesMap.put("GlobalAlertView", "ID");
        tablesMap.put("IPAddressManagerAlerts", "ALERTID");
        tablesMap.put("SPMAlerts", "ALERTID");
        tablesMap.put("DHCPAlerts", "ALERTID");
        tablesMap.put("TrapData", "ID");
        tablesMap.put("TrapDetails", "ID");

        tablesMap.put("bwm", "bwm");
        tablesMap.put("BandWidthHost", "ID");
        tablesMap.put("BWInterfaces", "ID");
        tablesMap.put("BWCollectedData", "ID");
        tablesMap.put("DailyData", "IFID");
        tablesMap.put("MonthlyData", "IFID");
        tablesMap.put("YearlyData", "IFID");

        return tablesMap;

    }

}
