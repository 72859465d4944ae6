package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Migrates {@code DISABLE_GROUP_ALARMS} and {@code ELEMENTS_PER_GROUPCOUNT}
 * server.params values to the {@code GroupSettings} table.
 *
 */
public class GroupConfParamChanges implements DBMigrationIfc {

    private static final Logger LOGGER = Logger.getLogger(GroupConfParamChanges.class.getName());

    /**
     * Migrates the values set for {@code DISABLE_GROUP_ALARMS} and {@code ELEMENTS_PER_GROUPCOUNT} parameters through server.params
     * to the {@code GroupSettings} table, only when they differ from the defaults.
     *
     * @param args arguments
     */
    @Override
    public void executeUpdate(final Hashtable args) {
        try {
            try {
                // Parameters must be read before getParameter is called; if the read fails,
                // nothing is migrated.
                NmsUtil.readServerParams();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "GroupConfParamChanges.executeUpdate() :: Exception occurred while reading serverparameters.com", e);
                return;
            }

            final String disableGroupAlarms = NmsUtil.getParameter("DISABLE_GROUP_ALARMS");
            final String elementCount = NmsUtil.getParameter("ELEMENTS_PER_GROUPCOUNT");

            // Only a true value differs from the default, so false or missing values leave the
            // table unchanged.
            if (disableGroupAlarms != null && "true".equalsIgnoreCase(disableGroupAlarms)) {
                updateGroupSettingsTable("DISABLE_GROUP_ALARMS", disableGroupAlarms);
            }

            // 2000 is treated as the default; any other value, even one that is not a number, is
            // copied as is.
            if (elementCount != null && !"2000".equals(elementCount)) {
                updateGroupSettingsTable("ELEMENTS_PER_GROUPCOUNT", elementCount);
            }
        } catch (final Exception ex) {
            LOGGER.log(Level.INFO, "GroupConfParamChanges.executeUpdate() :: Exception  " + ex.getMessage());
        }
    }

    /**
     * <p>Updates respective parameter values to {@code GroupSettings} table.</p>
     *
     * @param propName parameter name ({@code DISABLE_GROUP_ALARMS/ELEMENTS_PER_GROUPCOUNT})
     * @param propValue parameter value
     * @throws Exception if the update fails
     */
    private void updateGroupSettingsTable(final String propName, final String propValue) throws Exception {

        // Update only: if GroupSettings has no row for propName, nothing is written.
        final UpdateQueryImpl updateQry = new UpdateQueryImpl("GroupSettings");
        final Criteria entCrit = new Criteria(new Column("GroupSettings", "PROPNAME"), propName, 0);
        updateQry.setCriteria(entCrit);
        updateQry.setUpdateColumn("PROPVAL", propValue);
        DataAccess.update(updateQry);
    }

    @Override
    public void executeRevert(final Hashtable args) {

    }
}
