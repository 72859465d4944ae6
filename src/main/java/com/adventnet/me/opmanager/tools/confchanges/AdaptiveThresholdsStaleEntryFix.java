/*
 * Adds missing ATDETAILS rows for polled data tied to thresholds that have adaptive thresholding
 * enabled. executeUpdate first handles ids from polltothresholdmap, storing instance "Device",
 * then non-stat PolledData rows whose THRESHOLDLIST holds an AT-enabled name, storing instance
 * "-1". The first pass is written before getStalePDs runs, so the second query's NOT IN ATDetails
 * skips ids the first pass added. Each query helper closes its result set and statement in finally
 * and, on a read error, returns whatever it collected so far. addToATDetails writes every
 * collected row in one DataAccess.add call.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AdaptiveThresholdsStaleEntryFix implements DBMigrationIfc {

    private static final Logger LOGGER = Logger.getLogger(AdaptiveThresholdsStaleEntryFix.class.getName());

    @Override
    public void executeUpdate(Hashtable hashtable) {

        try {
            handleStaleEntryForResponseTimePDs();
            handleStaleEntryForNonStatPDs();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "AdaptiveThresholdsStaleEntryFix.executeUpdate() :: Exception occurred while adding entry to ATDetails : ", ex);
        }
    }

    @Override
    public void executeRevert(Hashtable hashtable) {

    }


    private void handleStaleEntryForNonStatPDs() {
        Map<Long, String> pdList = getStalePDs();
        Set<String> thresholds = getATEnabledThresholds();
        Map<Long, String> pdVsInstance = new HashMap();
        for (Map.Entry<Long, String> entry : pdList.entrySet()) {
            Long pdID = entry.getKey();
            // Entries are matched exactly as split, with no trimming, so in 'a, b' the second
            // entry is ' b' and matches only a threshold named ' b'.
            String[] thresholdNames = entry.getValue().split(",");
            // a single AT-enabled threshold is enough to add the PD
            for (String threshold : thresholdNames) {
                if (thresholds.contains(threshold)) {
                    pdVsInstance.put(pdID,"-1");
                    break;
                }
            }
        }
        // An empty map, when no stale PD matched, makes addToATDetails log and return without
        // writing.
        addToATDetails(pdVsInstance);
    }

    private Set<String> getATEnabledThresholds() {
        String query = "select NAME from ThresholdObjects where IS_AT_ENABLED='true'";
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // On a query error the set is returned empty or partly filled, and the callers treat it as
        // the full list.
        Set<String> thresholdNames = new HashSet();
        try {

            stmt = ConnectionPool.getInstance().getPreparedStatement(query);
            rs = stmt.executeQuery();
            while (rs.next()) {
                String name = rs.getString("NAME");
                thresholdNames.add(name);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "AdaptiveThresholdStaleEntryFix.getATEnabledThresholds", ex);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ee) {
                LOGGER.log(Level.INFO, "AdaptiveThresholdStaleEntryFix.getATEnabledThresholds", ee);
            }
        }
        return thresholdNames;
    }

    private Map<Long, String> getStalePDs() {
        // The query already leaves out stat rows, rows with an empty THRESHOLDLIST and ids present
        // in ATDetails, so only the name match remains to be done in Java.
        String query = "select ID,THRESHOLDLIST from PolledData where THRESHOLD='true' and THRESHOLDLIST!='' and NAME!='stat' and ID NOT IN (SELECT POLLID from ATDetails)";
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Map<Long, String> pdVsThresholds = new HashMap();

        try {

            stmt = ConnectionPool.getInstance().getPreparedStatement(query);
            rs = stmt.executeQuery();
            while (rs.next()) {
                long pollID = rs.getLong("ID");
                String thresholdlist = rs.getString("THRESHOLDLIST");
                pdVsThresholds.put(pollID, thresholdlist);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "AdaptiveThresholdStaleEntryFix.getStalePDs", ex);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ee) {
                LOGGER.log(Level.INFO, "AdaptiveThresholdStaleEntryFix.getStalePDs", ee);
            }
        }
        return pdVsThresholds;

    }

    private void handleStaleEntryForResponseTimePDs() {
        Map<Long, String> pdVsInstance = getResponseTimeStalePDs();
        addToATDetails(pdVsInstance);
    }

    private Map<Long, String> getResponseTimeStalePDs() {
        // DISTINCT makes each poll id appear once however many AT-enabled mappings it has.
        String query = "SELECT DISTINCT POLLTOTHRESHOLDMAP.POLLID FROM POLLTOTHRESHOLDMAP INNER JOIN ThresholdObjects ON  ( POLLTOTHRESHOLDMAP.THRESHOLDNAME = ThresholdObjects.NAME )  WHERE  ( ( ThresholdObjects.IS_AT_ENABLED = 'true' ) AND ( POLLTOTHRESHOLDMAP.POLLID NOT IN ( SELECT ATDetails.POLLID FROM ATDetails)  ) )";
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Map<Long, String> pdVsInstance = new HashMap();

        try {
            stmt = ConnectionPool.getInstance().getPreparedStatement(query);
            rs = stmt.executeQuery();
            while (rs.next()) {
                long pollID = rs.getLong("POLLID");
                // Every id from this pass gets instance "Device", whatever instance its mapping
                // rows carry.
                pdVsInstance.put(pollID, "Device");
            }
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "AdaptiveThresholdStaleEntryFix.getResponseTimeStalePDs", ex);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ee) {
                LOGGER.log(Level.INFO, "AdaptiveThresholdStaleEntryFix.getResponseTimeStalePDs", ee);
            }
        }
        return pdVsInstance;

    }
    
    /**
     * Takes a map from poll id to the INSTANCE value stored in its new row; the other columns get
     * the same fixed values on every row.
     */
    public void addToATDetails(Map<Long, String> pdIDVsInstance) {
        try {        
            if (pdIDVsInstance == null || pdIDVsInstance.isEmpty()) {
                LOGGER.log(Level.INFO, "AdaptiveThresholdsStaleEntryFix.addToATDetails pdvsinstance is null/empty. So, not adding :: " + pdIDVsInstance);
                return;
            }
            // A single timestamp is read once, so every row in one call gets the same
            // CREATED_TIME.
            long currentTime = System.currentTimeMillis();
            DataObject dObj = new WritableDataObject();
            for (Long pdID : pdIDVsInstance.keySet()) {
                String instance = pdIDVsInstance.get(pdID);
                Row r = new Row("ATDETAILS");
                r.set("POLLID", pdID);
                r.set("INSTANCE", instance);
                r.set("MODEL_ID", "-2");
                r.set("CREATED_TIME", currentTime);
                r.set("FORECAST_VALUE", "-1");
                r.set("LASTFORECAST_TIME", -1L);
                r.set("FALSEALARM_COUNT", 0);
                dObj.addRow(r);
            }

            if (!dObj.isEmpty()) {
                // All rows go in one add call; if it throws, the catch below only logs it, so
                // executeUpdate carries on and its own catch never sees the failure.
                DataAccess.add(dObj);
                LOGGER.log(Level.INFO, "AdaptiveThresholdsStaleEntryFix.addToATDetails Successfully added to ATDetails " + pdIDVsInstance);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "AdaptiveThresholdsStaleEntryFix.addToATDetails " + pdIDVsInstance, ex);
        }
    }
    
}
