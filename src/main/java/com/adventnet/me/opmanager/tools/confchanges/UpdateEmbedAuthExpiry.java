/*
 * Sets EXPIRY_TIME to -1 on every row of the WidgetAuthKey and CCTVAuthKey tables. executeUpdate
 * handles each table in turn: isEmbedLinkAvailable reads the table to see whether any row exists.
 * Only then does updateEmbedLinkExpiryTime read it again, edit all rows in memory and save them in
 * one update. Revert does nothing.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UpdateEmbedAuthExpiry implements DBMigrationIfc {

    public static final Logger LOGGER = Logger.getLogger(UpdateEmbedAuthExpiry.class.getName());

    public void executeUpdate(Hashtable args) {
        List<String> embedLinkTableNames = Arrays.asList("WidgetAuthKey", "CCTVAuthKey");
        for(String tableName : embedLinkTableNames) {
            // Both helpers catch and log their own exceptions, so a failure on the first table
            // still lets the second be processed. A failed read makes the check return false, and
            // that table is skipped.
            if(isEmbedLinkAvailable(tableName)) {
                LOGGER.log(Level.SEVERE, "UpdateEmbedAuthExpiry.executeUpdate() ::  Going to update expiry_time to never for " + tableName + " table entries.");
                updateEmbedLinkExpiryTime(tableName);
            }
            else {
                LOGGER.log(Level.SEVERE, "UpdateEmbedAuthExpiry.executeUpdate() :: No embed link in " + tableName + " table available. No changes made here.");
            }
        }
    }

    private void updateEmbedLinkExpiryTime(String tableName) {
        try {
            SelectQuery sq = new SelectQueryImpl(new Table(tableName));
            sq.addSelectColumn(new Column(tableName,"*"));
            DataObject authKeyDO = DataAccess.get(sq);
            Iterator<Row> authKeyRows = authKeyDO.getRows(tableName);
            // No criteria were set, so every row of the table is changed, including rows that
            // already hold -1.
            while(authKeyRows.hasNext()) {
                Row authKeyRow = authKeyRows.next();
                authKeyRow.set("EXPIRY_TIME", -1L);
                authKeyDO.updateRow(authKeyRow);
            }
            DataAccess.update(authKeyDO);
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while update DO for table " + tableName ,e);
        }
    }

    private boolean isEmbedLinkAvailable(String tableName) {
        try {
            SelectQuery sq = new SelectQueryImpl(new Table(tableName));
            sq.addSelectColumn(new Column(tableName,"*"));
            DataObject dObj = DataAccess.get(sq);
            // Returns true only for a non-empty result. An empty table, a null DataObject or an
            // exception all give false.
            if(dObj != null && !dObj.isEmpty()) {
                LOGGER.log(Level.SEVERE, "UpdateEmbedAuthExpiry.isEmbedLinkAvailable() :: Embed authKey entry available in " + tableName + " table.");
                return true;
            }
        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while fetching DO from table " + tableName ,ex);
        }
        return false;
    }

    public void executeRevert(Hashtable args) {
        // do nothing
    }
}
