/*
 * Records a start-up migration's status in StartUpMigrationStatus. It updates the row of that
 * migration type and inserts a row only when none exists. Every caller shares the one instance,
 * whose synchronized method runs one write at a time in this process. Failures are logged, never
 * thrown.
 */
package com.adventnet.me.itom.framework.startupmigration;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The state of each migration run at start-up (e.g. "SharedFolder"), one row per migration type
 * in StartUpMigrationStatus: 0 completed, 2 not applicable, as the migrations write it.
 */
public class StartUpMigrationStatusHandler {

    private static final Logger LOGGER = Logger.getLogger(StartUpMigrationStatusHandler.class.getName());
    private static final StartUpMigrationStatusHandler INSTANCE = new StartUpMigrationStatusHandler();

    public static StartUpMigrationStatusHandler getInstance() {
        return INSTANCE;
    }

    /** Stores the status of the migration type, with the time it changed. */
    public synchronized void updateStatusInDB(String migrationType, int status) {
        // Takes one timestamp so that the update and the insert store the same time.
        long now = System.currentTimeMillis();
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            int updated;
            try (PreparedStatement ps = con.prepareStatement("UPDATE StartUpMigrationStatus SET STATUS=?, UPDATEDTIME=? WHERE MIGRATIONTYPE=?")) {
                ps.setInt(1, status);
                ps.setLong(2, now);
                ps.setString(3, migrationType);
                updated = ps.executeUpdate();
            }
            // No row matched, so this type has no status yet; for example, the first
            // "SharedFolder" status inserts its row.
            if (updated == 0) {
                try (PreparedStatement ps = con.prepareStatement("INSERT INTO StartUpMigrationStatus (MIGRATIONTYPE, STATUS, UPDATEDTIME) VALUES (?,?,?)")) {
                    ps.setString(1, migrationType);
                    ps.setInt(2, status);
                    ps.setLong(3, now);
                    ps.executeUpdate();
                }
            }
            LOGGER.log(Level.INFO, "Start-up migration {0} status {1}", new Object[]{migrationType, status});
        } catch (Exception e) {
            // The caller gets no signal that the status was not stored.
            LOGGER.log(Level.SEVERE, "Status of the start-up migration " + migrationType + " not stored", e);
        }
    }
}
