/*
 * Finds agent and graph-name pairs that have more than one mapped PolledData row and deletes one
 * row per pair, along with its GRAPHTOPOLLMAP rows, as a migration step whose revert does nothing.
 * executeUpdate first runs three separate lookups: the duplicate rows grouped by agent and then
 * graph name, the names of threshold objects with AT enabled, and the global adaptive-threshold
 * setting. For each pair it compares the threshold lists of the first two rows to pick one poll
 * ID. It deletes that row only after graphExists confirms that another mapped row for the pair
 * remains. Failures are printed rather than thrown.
 */
package com.adventnet.me.opmanager.server.sm;

import com.adventnet.me.opmanager.tools.confchanges.DBConnection;
import com.adventnet.me.opmanager.tools.confchanges.DBMigrationIfc;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Removes duplicate PolledData rows that share an agent and graph name, keeping one entry per pair
 * and deleting its GRAPHTOPOLLMAP rows too. A database migration step of conf/DBMigration.xml.
 */
public class DuplicatePDDeletionHandler implements DBMigrationIfc {

    /** The deleted duplicates are not brought back. */
    public void executeRevert(Hashtable args) {
    }

    /**
     * Prepares the two deletes and the existence check once and reuses them for every pair. All
     * three are closed in the finally block, so an early return or an exception still releases
     * them.
     */
    public void executeUpdate(Hashtable args) {
        PreparedStatement delStmt1 = null;
        PreparedStatement delStmt2 = null;
        PreparedStatement selStmt1 = null;
        try { 
            String deletequery1 = "DELETE FROM PolledData WHERE ID=?";
            String deletequery2 = "DELETE FROM GRAPHTOPOLLMAP WHERE POLLID=?";
            String query = "SELECT * FROM PolledData pd JOIN GRAPHTOPOLLMAP gpm on gpm.POLLID=pd.ID where AGENT=? and NAME=? and ID!=?";
            delStmt1 = DBConnection.getInstance().getDatabaseConnection().prepareStatement(deletequery1);
            delStmt2 = DBConnection.getInstance().getDatabaseConnection().prepareStatement(deletequery2);
            selStmt1 = DBConnection.getInstance().getDatabaseConnection().prepareStatement(query);
            String agent = null;
            String graphName = null;
            Long pollID = null;                 
            Map duplicatePDList;
            Set ThresholdEnabledPD;
            boolean globalAT;
            duplicatePDList = fetchDuplicatePDs();
            ThresholdEnabledPD = fetchAtEnabledPD();
            globalAT = isGlobalATEnabled();
 
            OpManagerLogger.printLog(1, "DuplicatePDDeletionHandler :: duplicatePDList :: " + duplicatePDList + " ThresholdEnabledPD :: " + ThresholdEnabledPD + " Global AT Enabled " + globalAT);
            // A null or empty map ends the step with nothing deleted. This includes the empty map
            // that fetchDuplicatePDs returns when its query fails before reading any row.
            if (duplicatePDList == null || duplicatePDList.isEmpty()) {
                return;
            }
            
            Iterator iter = duplicatePDList.keySet().iterator();
            while (iter.hasNext()) {
                 // pollID is reset to -1 for each agent, and every branch below assigns it once a
                 // pair has at least two rows.
                 pollID = -1L;
                 agent = (String) iter.next();
                 Map duplicate = (Map) duplicatePDList.get(agent);
                 Iterator iter1 = duplicate.keySet().iterator();
                 while(iter1.hasNext()){
                     graphName = (String) iter1.next();
                     ArrayList pollPropList  = (ArrayList) duplicate.get(graphName);
                     // A pair with a single row has nothing to remove. With three or more rows
                     // only the first two are compared, so one run deletes at most one row per
                     // pair.
                     if(pollPropList.size()<2){
                        continue;
                     }
                     Properties prop1 = (Properties) pollPropList.get(0);
                     Properties prop2 = (Properties) pollPropList.get(1);
                     // When both threshold lists are empty or both are non-empty, the larger poll
                     // ID is deleted and the smaller one kept: rows 101 and 205 delete 205.
                     if((prop1.getProperty("thresholdList").isEmpty() && prop2.getProperty("thresholdList").isEmpty()) || (!prop1.getProperty("thresholdList").isEmpty() && !prop2.getProperty("thresholdList").isEmpty()) ){
                         pollID = Math.max((long)prop1.get("pollId"), (long)prop2.get("pollId"));
                     }else if(globalAT){
                         // global AT on: the entry without a threshold list is removed
                         if(prop1.getProperty("thresholdList").isEmpty()){
                             pollID = (long)prop1.get("pollId");
                         }else if(prop2.getProperty("thresholdList").isEmpty()){
                             pollID = (long)prop2.get("pollId");
                         }
                     }else{
                         // Global AT is off and exactly one list is empty. The row that has a list
                         // is deleted if any of its comma-separated names is AT-enabled; otherwise
                         // the row with the empty list is deleted. With "" and "cpu,mem" and
                         // AT-enabled {"mem"}, the "cpu,mem" row goes.
                         if (prop1.getProperty("thresholdList").isEmpty()) {
                             String thresholdString = prop2.getProperty("thresholdList");
                             List<String> thresholdList = Arrays.asList(thresholdString.split(","));
                             //has at enabled   
                             if (ThresholdEnabledPD.stream().anyMatch(thresholdList::contains)) {
                                 pollID = (long) prop2.get("pollId");
                             } else {
                                 pollID = (long) prop1.get("pollId");
                             }

                         } else {
                                 // Mirrors the branch above with the roles of the two rows
                                 // swapped.
                                 String thresholdString = prop1.getProperty("thresholdList");
                                 List<String> thresholdList = Arrays.asList(thresholdString.split(","));
                             if (ThresholdEnabledPD.stream().anyMatch(thresholdList::contains)) {
                                 pollID = (long) prop1.get("pollId");
                             } else {
                                 pollID = (long) prop2.get("pollId");
                             }
                         }
                     }
                     // graphExists looks for a mapped row with the same agent and graph name but a
                     // different ID, so a row is deleted only while another one for the pair would
                     // remain. The PolledData row is deleted before its GRAPHTOPOLLMAP rows.
                     if(pollID!=-1 && graphExists(graphName, agent, pollID, selStmt1)){ 
                         OpManagerLogger.printLog(1, "DuplicatePDDeletionHandler :: Agent : " + agent + " pollID :: " + pollID + " graphName :: " + graphName);
                            delStmt1.setLong(1, pollID);
                            delStmt2.setLong(1, pollID);
                            delStmt1.executeUpdate();
                            delStmt2.executeUpdate();
                         }
                }
                    
            }                
            
        } catch (Exception e) {
            // Any failure skips the remaining pairs, and this method does not undo deletes that
            // already ran.
            e.printStackTrace();
        } 
        finally{
            try{    
                if(delStmt1 != null)
                    delStmt1.close();
                if(delStmt2 != null)
                    delStmt2.close();
                if(selStmt1 != null)
                    selStmt1.close();
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Binds the agent, graph name and the ID to exclude into the caller's SELECT and reports
     * whether any row matches. Only the result set is closed here; the statement stays open for
     * reuse and executeUpdate closes it. Any exception gives false, which makes executeUpdate skip
     * the delete.
     */
    public boolean graphExists(String graphName, String agent, Long pollid, PreparedStatement stmt) {
        ResultSet rs = null;
        boolean graphExists = false;
        try {
            stmt.setString(1,agent);
            stmt.setString(2,graphName);
            stmt.setLong(3,pollid);
            rs = stmt.executeQuery();
            if(rs.next()){
                graphExists=true;
            }              
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            try{
                if(rs!=null){
                    rs.close();
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return graphExists;
    }

    /**
     * Returns a map of agent to graph name to a list of Properties holding pollId as a Long,
     * threshold, agent and thresholdList (trimmed, with null turned into ""). The subquery keeps
     * agent and graph pairs counted more than once across the joined package, graph, object and
     * poll-map tables. The outer query then matches PolledData rows on the concatenation of AGENT
     * and NAME. There is no ORDER BY, so list order, and with it which two rows executeUpdate
     * compares, follows the database's row order. Errors are printed and whatever was collected is
     * returned.
     */
    public Map fetchDuplicatePDs() throws Exception {
        Map prop = new HashMap();
        PreparedStatement ps = null;
        String query;       
        ResultSet rs = null;
        try {
            query = "SELECT AGENT,NAME,ID,THRESHOLD,THRESHOLDLIST FROM PolledData WHERE CONCAT(AGENT,NAME) IN (SELECT CONCAT(AGENT,GRAPHNAME) FROM DevicePackage dp JOIN DevicePackageToGraph dpg on dp.DEVICETYPEID=dpg.DEVICETYPEID JOIN GRAPHDETAILS gd on gd.GRAPHID=dpg.GRAPHID join ManagedObject man ON man.TYPE=dp.DEVICETYPE join OpmanagerObject op on man.NAME=op.NAME JOIN PolledData pd on pd.AGENT=man.NAME and pd.NAME=gd.GRAPHNAME JOIN GRAPHTOPOLLMAP gpm on gpm.POLLID=pd.ID GROUP BY GRAPHNAME,AGENT HAVING COUNT(GRAPHNAME)>1)";
            ps = DBConnection.getInstance().getDatabaseConnection().prepareStatement(query);
            rs = ps.executeQuery();
            String agent;
            String graphName;
            Long pollID;
            while (rs.next()) {
                agent = rs.getString("AGENT");
                graphName = rs.getString("NAME");
                pollID = rs.getLong("ID");
                Properties pollProp = new Properties();

                pollProp.put("pollId", pollID);
                pollProp.put("threshold", rs.getString("THRESHOLD"));
                String thresholdList = rs.getString("THRESHOLDLIST")==null? "" :rs.getString("THRESHOLDLIST").trim();
                pollProp.put("thresholdList", thresholdList);
                pollProp.put("agent", rs.getString("AGENT"));
                // The inner map and list are created the first time an agent or graph is seen and
                // extended in place afterwards.
                if (prop.get(agent) != null) {
                    Map duplicates = (Map) prop.get(agent);
                    ArrayList arr =new ArrayList();
                    if (duplicates.get(graphName) != null) {
                        arr = (ArrayList) duplicates.get(graphName);
                        arr.add(pollProp);
                    } else {
                        arr.add(pollProp);
                    }
                    duplicates.put(graphName, arr);
                    prop.put(agent, duplicates);
                } else {
                    ArrayList arr =new ArrayList();
                    arr.add(pollProp);
                    Map map = new HashMap();
                    map.put(graphName, arr);
                    prop.put(agent, map);
                }
            }
            } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
        }
        return prop;
    }

    /**
     * Collects the NAME of each ThresholdObjects row whose IS_AT_ENABLED is the string 'true';
     * executeUpdate matches these names against the split thresholdList values. An error leaves
     * the set empty or partial.
     */
    public Set<String> fetchAtEnabledPD() {
        Set<String> list = new HashSet();
        PreparedStatement ps = null;
        ResultSet rs = null;
        String query;
        try {
            query = "SELECT * FROM  ThresholdObjects WHERE IS_AT_ENABLED='true'";
            ps = DBConnection.getInstance().getDatabaseConnection().prepareStatement(query);
            rs = ps.executeQuery();
            while (rs.next()) {
                list.add(rs.getString("NAME"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return list;
    }
    
    /**
     * Reads PROPVAL of the IS_ADAPTIVETHRESHOLDS_ENABLED row. Boolean.parseBoolean yields true
     * only for "true" in any letter case, and a missing row, a null value or an error gives false.
     */
    public boolean isGlobalATEnabled() {
        boolean globalATEnabled = false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String query;
        try {
            query = "SELECT * FROM  SystemSettings WHERE PROPNAME='IS_ADAPTIVETHRESHOLDS_ENABLED'";
            ps = DBConnection.getInstance().getDatabaseConnection().prepareStatement(query);
            rs = ps.executeQuery();
            if(rs.next()){
                globalATEnabled = Boolean.parseBoolean(rs.getString("PROPVAL"));              
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return globalATEnabled;
    }
}
