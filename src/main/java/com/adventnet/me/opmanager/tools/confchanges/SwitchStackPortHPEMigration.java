/*
 * Rewrites switch stack port instances so each one carries its switch instance as a prefix, for
 * nodes whose SnmpNode SYSOID does not match '%.1.3.6.1.4.1.9.%'. Revert strips that prefix again.
 * Both methods run one raw SQL UPDATE through a prepared statement, close it in finally, and only
 * print errors.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import java.sql.PreparedStatement;
import java.util.Hashtable;

public class SwitchStackPortHPEMigration implements DBMigrationIfc{
    public void executeUpdate(Hashtable hash) {
        PreparedStatement ps = null;
        try {
            //HPE port instances
            String qry = "UPDATE SwitchStackPortDetails set PORTINSTANCE=CONCAT(SWITCHINSTANCE,'.',PORTINSTANCE) WHERE PORTINSTANCE NOT LIKE '%.%' AND MOID in (SELECT mo.MOID from SwitchStackPortDetails spd INNER JOIN ManagedObject mo on mo.MOID=spd.MOID INNER JOIN SnmpNode sn on sn.NAME=mo.NAME WHERE sn.SYSOID NOT LIKE '%.1.3.6.1.4.1.9.%' group by mo.MOID)";
            // CONCAT joins the switch and port instance with a dot: SWITCHINSTANCE 2 and
            // PORTINSTANCE 15 give 2.15. The NOT LIKE '%.%' test skips values that already contain
            // a dot, so a rerun does not add the prefix twice.
            ps = DBConnection.getInstance().getDatabaseConnection().prepareStatement(qry);
            ps.executeUpdate();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void executeRevert(Hashtable hash) {
        PreparedStatement ps = null;
        try{
            String dbType = DBConnection.getInstance().getDatabaseType();
            String qry = null;
            // The SQL differs per database. MSSQL keeps everything after the first dot using
            // CHARINDEX and substring, while PostgreSQL takes the second dot-separated field with
            // SPLIT_PART. Both turn 2.15 back into 15 and touch only values that contain a dot.
            if (dbType.equalsIgnoreCase("MSSQL"))
                qry = "UPDATE SwitchStackPortDetails SET PORTINSTANCE=substring(PORTINSTANCE, CHARINDEX('.', PORTINSTANCE)+1, len(PORTINSTANCE)) WHERE PORTINSTANCE LIKE '%.%' AND MOID IN (SELECT mo.MOID from SwitchStackPortDetails spd INNER JOIN ManagedObject mo on mo.MOID=spd.MOID INNER JOIN SnmpNode sn on sn.NAME=mo.NAME WHERE sn.SYSOID NOT LIKE '%.1.3.6.1.4.1.9.%' group by mo.MOID)";
            else if (dbType.equalsIgnoreCase("postgresql"))
                qry = "UPDATE SwitchStackPortDetails SET PORTINSTANCE=SPLIT_PART(PORTINSTANCE,'.', 2) WHERE PORTINSTANCE LIKE '%.%' AND MOID in (SELECT mo.MOID from SwitchStackPortDetails spd INNER JOIN ManagedObject mo on mo.MOID=spd.MOID INNER JOIN SnmpNode sn on sn.NAME=mo.NAME WHERE sn.SYSOID NOT LIKE '%.1.3.6.1.4.1.9.%' group by mo.MOID)";

            ps = DBConnection.getInstance().getDatabaseConnection().prepareStatement(qry);
            ps.executeUpdate();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
