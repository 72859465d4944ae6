/*
 * Migrates notification profile interface criteria to a newer schema in three ordered steps.
 * printAndFetchProfileHistory first deletes ProfileCriteria rows with no ProfileAssociation, logs
 * profile counts, and tallies rows per INTF value. If any row has INTF 'all' or 'yes', every row
 * whose INTF is not 'no' gets INTFMONITORTYPE set to its INTF followed by ",UTIL,ERROR,DISCARD".
 * If any row has 'yes', every InterfaceRuleList row is copied into
 * InterfaceRuleListForThresholdMonitors. Each bulk write that throws is retried row by row, so one
 * bad row does not stop the rest. Revert does nothing.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NotificationProfileIntfCriteriaMigration implements DBMigrationIfc {

    private static final Logger LOG = Logger.getLogger(NotificationProfileIntfCriteriaMigration.class.getName());

    @Override
    public void executeUpdate(Hashtable hash) {
        try {
            LOG.log(Level.INFO, "STARTED");
            // A RuntimeException from this call lands in the catch below and stops the migration
            // before any write.
            HashMap<String, Integer> intfCriteriaMap = printAndFetchProfileHistory();

            // The map is empty only when ProfileCriteria holds no rows after the orphan delete.
            if (intfCriteriaMap.isEmpty()) {
                LOG.log(Level.INFO, "No notification profiles with criteria mapping, so no profile migration required.");
                return;
            } else if (intfCriteriaMap.get("all") == null && intfCriteriaMap.get("yes") == null) {
                LOG.log(Level.INFO, "No notification profiles with INTF criteria selected as all/yes, so no PROFILECRITERIA.INTFMONITORTYPE column migration required.");
                return;
            }

            // The column update always runs before the rule-list copy. The copy happens only when
            // some row has 'yes'.
            updateNewProfileCrietriaColumn();

            if (intfCriteriaMap.get("yes") == null) {
                LOG.log(Level.INFO, "No notification profiles with INTF criteria selected as yes, so no \"InterfaceRuleListForThresholdMonitors\" table migration required");
                return;
            }

            updateSelectedIntfToNewRuleListTable();

            LOG.log(Level.INFO, "ENDED");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void executeRevert(Hashtable hash) {
        //do nothing
    }

    private void updateNewProfileCrietriaColumn() {
        Connection connect = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            connect = DBConnection.getInstance().getDatabaseConnection();
            stmt = connect.createStatement();
            // For example, a row with INTF 'yes' becomes 'yes,UTIL,ERROR,DISCARD'. Rows where INTF
            // is SQL NULL fail the != test and are left unchanged.
            String query = "UPDATE ProfileCriteria SET INTFMONITORTYPE = CONCAT(INTF,',UTIL,ERROR,DISCARD') WHERE INTF != 'no'";
            LOG.log(Level.INFO, "updateNewProfileCrietriaColumn : INTFMONITORTYPE has been updated. Affected Rows : " + stmt.executeUpdate(query));
        } catch (Exception e) {
            e.printStackTrace();
            LOG.log(Level.INFO, "updateNewProfileCrietriaColumn : INTFMONITORTYPE bulk update failed. Retrying update one by one");
            // The retry runs before the finally block closes this connection. It writes through
            // DataAccess, not through this connection.
            updateNewProfileCriteriaColumnRetry();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (connect != null) {
                    connect.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Re-selects the rows to rewrite and updates each one by its CRITERIAID in a separate query. A
     * failure is logged and skipped, so later rows are still updated.
     */
    private void updateNewProfileCriteriaColumnRetry() {
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("ProfileCriteria"));
            selectQuery.addSelectColumn(new Column("ProfileCriteria", "CRITERIAID"));
            selectQuery.addSelectColumn(new Column("ProfileCriteria", "CRITERIANAME"));
            selectQuery.addSelectColumn(new Column("ProfileCriteria", "INTF"));
            selectQuery.addSelectColumn(new Column("ProfileCriteria", "INTFMONITORTYPE"));
            selectQuery.setCriteria(new Criteria(new Column("ProfileCriteria", "INTF"), "no", 1));
            DataObject dobj = DataAccess.get(selectQuery);
            LOG.log(Level.INFO, "NotificationProfileIntfCriteriaMigration :: updateNewProfileCriteriaColumnRetry : DataObject (Size:" + dobj.size("ProfileCriteria") + ") to be updated" + dobj);
            Iterator itr = dobj.getRows("ProfileCriteria");
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                try {
                    UpdateQueryImpl query = new UpdateQueryImpl("ProfileCriteria");
                    Criteria crit = new Criteria(new Column("ProfileCriteria", "CRITERIAID"), row.getLong("CRITERIAID"), 0);
                    query.setCriteria(crit);
                    // Builds the same value as the bulk CONCAT, but from the INTF value read for
                    // this row.
                    query.setUpdateColumn("INTFMONITORTYPE", row.getString("INTF") + ",UTIL,ERROR,DISCARD");
                    DataAccess.update(query);
                } catch (Exception ex) {
                    LOG.log(Level.INFO, "updateNewProfileCrietriaColumnRetry : INTFMONITORTYPE individual update failed for Row:" + row + "| Exception:" + ex.getMessage());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LOG.log(Level.INFO, "updateNewProfileCrietriaColumnRetry : INTFMONITORTYPE individual update failed.");
        }
    }

    /**
     * Copies all InterfaceRuleList rows, whatever their criteria's INTF value, keeping only
     * CRITERIAID and INTFNAME. Every copied row is added in a single DataAccess.add call.
     */
    private void updateSelectedIntfToNewRuleListTable() {
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("InterfaceRuleList"));
            selectQuery.addSelectColumn(new Column("InterfaceRuleList", "*"));
            DataObject dobj = DataAccess.get(selectQuery);
            LOG.log(Level.INFO, "updateSelectedIntfToNewRuleListTable : DataObject (Size:" + dobj.size("InterfaceRuleList") + ") to be updated" + dobj);
            DataObject newDobj = DataAccess.constructDataObject();

            Iterator itr = dobj.getRows("InterfaceRuleList");
            while (itr.hasNext()) {
                Row intfRow = (Row) itr.next();
                Row intfMonRow = new Row("InterfaceRuleListForThresholdMonitors");
                intfMonRow.set("CRITERIAID", intfRow.getLong("CRITERIAID"));
                intfMonRow.set("INTFNAME", intfRow.getString("INTFNAME"));
                newDobj.addRow(intfMonRow);
            }
            DataAccess.add(newDobj);
            LOG.log(Level.INFO, "updateSelectedIntfToNewRuleListTable : DataObject (Size:" + newDobj.size("InterfaceRuleListForThresholdMonitors") + ") has been updated" + newDobj);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.log(Level.INFO, "updateSelectedIntfToNewRuleListTable : INTFMONITORTYPE bulk update failed. Retrying update one by one");
            // The retry re-reads the source table and adds rows one at a time, so a row that
            // throws no longer blocks the others.
            updateSelectedIntfToNewRuleListTableRetry();
        }
    }

    private void updateSelectedIntfToNewRuleListTableRetry() {
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("InterfaceRuleList"));
            selectQuery.addSelectColumn(new Column("InterfaceRuleList", "*"));
            DataObject dobj = DataAccess.get(selectQuery);
            LOG.log(Level.INFO, "updateSelectedIntfToNewRuleListTableRetry : DataObject (Size:" + dobj.size("InterfaceRuleList") + ") to be updated" + dobj);

            Iterator itr = dobj.getRows("InterfaceRuleList");
            while (itr.hasNext()) {
                Row intfRow = (Row) itr.next();
                try {
                    // A fresh DataObject for each row keeps a failing insert from affecting the
                    // next one.
                    DataObject newDobj = DataAccess.constructDataObject();
                    Row intfMonRow = new Row("InterfaceRuleListForThresholdMonitors");
                    intfMonRow.set("CRITERIAID", intfRow.getLong("CRITERIAID"));
                    intfMonRow.set("INTFNAME", intfRow.getString("INTFNAME"));
                    newDobj.addRow(intfMonRow);
                    DataAccess.add(newDobj);
                } catch (Exception ex) {
                    LOG.log(Level.INFO, "updateSelectedIntfToNewRuleListTableRetry : InterfaceRuleListForThresholdMonitors individual update failed for SourceRow:" + intfRow + "| Exception:" + ex.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.log(Level.INFO, "updateSelectedIntfToNewRuleListTableRetry : InterfaceRuleListForThresholdMonitors individual update failed.");
        }
    }

    /**
     * Throws a RuntimeException if any step fails, so a failure is not read as "nothing to migrate".
     */
    private HashMap printAndFetchProfileHistory() {
        // Runs the orphan delete first, so criteria with no profile association are neither
        // counted nor migrated.
        Connection connect = null;
        Statement stmt = null;
        ResultSet rs = null;
        HashMap<String, Integer> intfMap = new HashMap<>();
        try {
            connect = DBConnection.getInstance().getDatabaseConnection();
            stmt = connect.createStatement();
            String query = "DELETE FROM ProfileCriteria WHERE CRITERIAID NOT IN (SELECT CRITERIAID FROM ProfileAssociation)";
            LOG.log(Level.INFO, "Deleted stale entries from ProfileCriteria table : Affected Rows :" + stmt.executeUpdate(query));

            // Counts distinct (PROFILEID, CRITERIANAME) pairs, excluding three criteria names, and
            // splits them into GLOBAL and everything else. This result is only logged.
            query = "SELECT SUM(CASE WHEN CRITERIANAME='GLOBAL' THEN 1 ELSE 0 END) AS GLOBAL,SUM(CASE WHEN CRITERIANAME!= 'GLOBAL' THEN 1 ELSE 0 END) AS DEVICESPECIFIC from (Select PROFILEID,CRITERIANAME from ProfileAssociation INNER JOIN ProfileCriteria on ProfileAssociation.CRITERIAID=ProfileCriteria.CRITERIAID WHERE CRITERIANAME NOT IN ('GLOBAL_URL','DEVICE_IPSLA','GLOBAL_NETWORKPATH') GROUP BY PROFILEID,CRITERIANAME) as PROFILETABLE";
            rs = stmt.executeQuery(query);
            if (rs.next()) {
                LOG.log(Level.INFO, "NotificationProfile History Data :: NotificationProfile with Criteria Association : Global Profiles : {0} | DeviceSpecific Profiles : {1}", new Object[]{rs.getInt(1), rs.getInt(2)});
            }

            query = "Select INTF,COUNT(*) from ProfileCriteria group by INTF";
            // Running a new query on the same Statement closes the previous ResultSet under JDBC,
            // and the finally block closes the last one.
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                // Each row maps an INTF value to its row count. For example, INTF values yes, yes,
                // no give {yes=2, no=1}, and a NULL INTF becomes a null key.
                intfMap.put(rs.getString(1), rs.getInt(2));
                LOG.log(Level.INFO, "NotificationProfile History Data:: NotificationProfile with 'INTF' as {0}  : {1}", new Object[]{rs.getObject(1), rs.getObject(2)});
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (connect != null) {
                    connect.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return intfMap;
    }
}
