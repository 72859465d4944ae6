/*
 * Sets SYNCSTATUS to 1 on every LogicalGroup row, but only when the proType system property is
 * OPMMSP or RMM; other editions just log. Revert does nothing.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UpdateMSPGroupSyncStatus implements DBMigrationIfc {

    private static final Logger LOGGER = Logger.getLogger(UpdateMSPGroupSyncStatus.class.getName());

    @Override
    public void executeUpdate(Hashtable args) {
        try {
            // A missing proType property is null, fails both equals checks and falls through to
            // the skip branch.
            if("OPMMSP".equals(System.getProperty("proType")) || "RMM".equals(System.getProperty("proType"))) {
                updateAllGroupSyncStatus();
            }
            else {
                LOGGER.log(Level.INFO, "UpdateMSPGroupSyncStatus.executeUpdate() :: No changes done since it is not MSP or RMM edition.");
            }

        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "UpdateMSPGroupSyncStatus.executeUpdate() :: Exception while processing, ", e);
        }
    }

    /**
     * Nothing is undone, since the previous SYNCSTATUS values are not recorded anywhere.
     */
    @Override
    public void executeRevert(Hashtable args) {
    }

    private void updateAllGroupSyncStatus() {
        LOGGER.log(Level.INFO, "UpdateMSPGroupSyncStatus.updateAllGroupSyncStatus() :: Going to update SYNC STATUS of all Logical Groups in MSP edition.");
        try {
            // The UpdateQuery has no criteria, so one statement sets the column on all rows. A
            // failure is logged here and does not reach executeUpdate.
            UpdateQuery groupRow = new UpdateQueryImpl("LogicalGroup");
            groupRow.setUpdateColumn("SYNCSTATUS", 1);
            DataAccess.update(groupRow);
            LOGGER.log(Level.INFO, "UpdateMSPGroupSyncStatus.updateAllGroupSyncStatus() :: updated SYNC STATUS of Logical groups.");
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "UpdateMSPGroupSyncStatus.updateAllGroupSyncStatus() :: Exception while processing, ", e);
        }

    }
}
