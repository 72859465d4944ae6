/*
 * Moves the super admin's forced-password-change setting and account lock time out of the database
 * and into update product stats, so that a revert can put them back. executeUpdate first reads the
 * FORCE_PWD_CHANGE_ACTION user property and the UM_SuperAdminAccLockTime system setting. It stores
 * each non-null value as a product stat and maps the action to a PASSWORD_CURRENT_STATUS property,
 * and only then deletes both originals. executeRevert reverses this: it drops
 * PASSWORD_CURRENT_STATUS and re-adds whichever values the product stats still hold. The two
 * private helpers add or delete a single AaaUserProperty row keyed to the super admin's user id.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.tools.update.installer.UpdateManager;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SuperAdminPasswordPropertyRemoval implements DBMigrationIfc{
    private static final Logger LOGGER = Logger.getLogger(SuperAdminPasswordPropertyRemoval.class.getName());
    
    public void executeUpdate(Hashtable hash){
        try{
            // The id is fetched once and reused by both the select and the delete on
            // AaaUserProperty, so both act on the same user.
            Long superAdminUserId = ITOMAAAUtil.getSuperAdminUserId();
            
            SelectQuery selectQuery = new SelectQueryImpl(new Table("AaaUserProperty"));
            selectQuery.addSelectColumn(new Column("AaaUserProperty", "*"));
            // Matches only the super admin's FORCE_PWD_CHANGE_ACTION row. With no match, getRow
            // yields null and the whole block is skipped, leaving no product stat and no status
            // property.
            selectQuery.setCriteria(new Criteria(new Column("AaaUserProperty","USER_ID"),superAdminUserId,QueryConstants.EQUAL).and(new Criteria(new Column("AaaUserProperty","PROP_NAME"),"FORCE_PWD_CHANGE_ACTION",QueryConstants.EQUAL)));
            DataObject object = DataAccess.get(selectQuery);
            Row row = object.getRow("AaaUserProperty");
            if(row != null) {
                String changePwdActionProp = (String)row.get("PROP_VALUE");
                if(changePwdActionProp != null) {
                    // The value is saved before the delete further down, so executeRevert can
                    // recreate the property from the stat with the same key.
                    UpdateManager.setProductStats("force.change.password.action", changePwdActionProp);
                    LOGGER.log(Level.INFO, "AdminPasswordStatusPropertyRemoval.executeUpdate() :: AAAUSERPROPERTY changePwdActionProp = {0}", changePwdActionProp);
                    // Only "lock" and "reset" produce a PASSWORD_CURRENT_STATUS row (LOCKED or
                    // RESET_USING_SCRIPT). Any other value is still saved and deleted but adds no
                    // status. The helper catches its own errors, so a failed add does not stop the
                    // deletes.
                    if("lock".equals(changePwdActionProp)) {   
                        addAAAPropertyForSuperAdmin("PASSWORD_CURRENT_STATUS", "LOCKED");
                        LOGGER.log(Level.INFO, "AdminPasswordStatusPropertyRemoval.executeUpdate() :: Admin account is locked in base. Added AAAProperty 'PASSWORD_CURRENT_STATUS=LOCKED' for super admin.");
                    } else if("reset".equals(changePwdActionProp)) {
                        addAAAPropertyForSuperAdmin("PASSWORD_CURRENT_STATUS", "RESET_USING_SCRIPT");
                        LOGGER.log(Level.INFO, "AdminPasswordStatusPropertyRemoval.executeUpdate() :: Reset password executed in base. Added AAAProperty 'PASSWORD_CURRENT_STATUS=RESET_USING_SCRIPT' for super admin.");
                    }
                }
            }

            String systemSettingsTable = "SystemSettings";
            selectQuery = new SelectQueryImpl(new Table(systemSettingsTable));
            selectQuery.addSelectColumn(new Column(systemSettingsTable, "*"));
            selectQuery.setCriteria(new Criteria(new Column(systemSettingsTable,"PROPNAME"),"UM_SuperAdminAccLockTime",QueryConstants.EQUAL));
            object = DataAccess.get(selectQuery);
            row = object.getRow(systemSettingsTable);
            if(row != null) {
                String accLockTime = (String)row.get("PROPVAL");
                if(accLockTime != null) {
                    // Stored under the key that executeRevert reads back to rebuild the
                    // SystemSettings row.
                    UpdateManager.setProductStats("super.admin.account.lock.time", accLockTime);
                    LOGGER.log(Level.INFO, "AdminPasswordStatusPropertyRemoval.executeUpdate() :: SystemSettings UM_SuperAdminAccLockTime={0}", accLockTime);
                }
            }

            // Delete AAAUserProperty for super admin
            DeleteQuery deleteUserProps = new DeleteQueryImpl("AaaUserProperty");
            // Uses the same criteria as the select above, so exactly the property that was saved
            // is removed. Running this after the reads is what keeps the value recoverable.
            deleteUserProps.setCriteria(new Criteria(new Column("AaaUserProperty", "USER_ID"),superAdminUserId,QueryConstants.EQUAL).and(new Criteria(new Column("AaaUserProperty","PROP_NAME"),"FORCE_PWD_CHANGE_ACTION",QueryConstants.EQUAL)));
            DataAccess.delete(deleteUserProps);
            LOGGER.log(Level.INFO, "AdminPasswordStatusPropertyRemoval.executeUpdate() :: AAAUserProperty `FORCE_PWD_CHANGE_ACTION` removed for super admin");

            // Delete SystemSettings property
            DeleteQuery deleteSystemSettings = new DeleteQueryImpl(systemSettingsTable);
            deleteSystemSettings.setCriteria(new Criteria(Column.getColumn(systemSettingsTable, "PROPNAME"), "UM_SuperAdminAccLockTime", QueryConstants.EQUAL));
            DataAccess.delete(deleteSystemSettings);
            LOGGER.log(Level.INFO, "AdminPasswordStatusPropertyRemoval.executeUpdate() :: SystemSettings `UM_SuperAdminAccLockTime` removed for super admin");
            
        } catch(Exception ex) {
            // One try covers every step: if a read throws, the later deletes do not run and the
            // stored properties stay as they were.
            LOGGER.log(Level.SEVERE, "AdminPasswordStatusPropertyRemoval.executeUpdate() :: Exception occurred while removing password properties for super admin : ",ex);
        }
    }

    @Override
    public void executeRevert(Hashtable hash) {
        try{
            // Removed first so a revert leaves no PASSWORD_CURRENT_STATUS behind, whichever value
            // executeUpdate set. The helper logs and swallows its own failure, so the restores
            // still run.
            deletePasswordCurrentStatusForSuperAdmin();
            String deletedProp = UpdateManager.getProductStat("force.change.password.action");
            // A null stat means executeUpdate found no value to save, so nothing is restored.
            if(deletedProp != null) {
                addAAAPropertyForSuperAdmin("FORCE_PWD_CHANGE_ACTION", deletedProp);
                LOGGER.log(Level.INFO, "AdminPasswordStatusPropertyRemoval.executeRevert() :: AAAUserProperty `FORCE_PWD_CHANGE_ACTION` reverted for super admin");
            }
            deletedProp = UpdateManager.getProductStat("super.admin.account.lock.time");
            if(deletedProp != null) {
                // Inserts a new SystemSettings row holding the setting name and the saved value,
                // mirroring the row executeUpdate deleted.
                DataObject dObj = DataAccess.constructDataObject();
                Row row = new Row("SystemSettings");
                row.set("PROPNAME", "UM_SuperAdminAccLockTime");
                row.set("PROPVAL", deletedProp);
                dObj.addRow(row);
                DataAccess.add(dObj);
                LOGGER.log(Level.INFO, "AdminPasswordStatusPropertyRemoval.executeRevert() :: SystemSettings `UM_SuperAdminAccLockTime` reverted for super admin");
            }
        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, "AdminPasswordStatusPropertyRemoval.executeRevert() :: Exception occurred while reverting password properties for super admin : ",ex);
        }
    }

    /**
     * Inserts one AaaUserProperty row for the super admin, looking the user id up again on each
     * call. Exceptions are logged here rather than thrown, so callers continue whether or not the
     * insert succeeds.
     */
    private void addAAAPropertyForSuperAdmin(String propName, String propValue) {
        try{
            DataObject dObj = DataAccess.constructDataObject();
            Row propRow= new Row("AaaUserProperty");
            propRow.set("USER_ID", ITOMAAAUtil.getSuperAdminUserId());
            propRow.set("PROP_NAME", propName);
            propRow.set("PROP_VALUE", propValue);
            dObj.addRow(propRow);
            DataAccess.add(dObj);
        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE,MessageFormat.format("ITOMUserUtil.getPropertyForUser() :: Exception while adding AAAProperty : {0} for super admin", propName),ex);
        }
    }

    /**
     * Deletes only the super admin's PASSWORD_CURRENT_STATUS row. Any failure is logged here and
     * not rethrown, so executeRevert goes on to its restores.
     */
    private void deletePasswordCurrentStatusForSuperAdmin() {
        try {
            DeleteQuery query = new DeleteQueryImpl("AaaUserProperty");
            query.setCriteria(new Criteria(new Column("AaaUserProperty","USER_ID"),ITOMAAAUtil.getSuperAdminUserId(),QueryConstants.EQUAL).and(new Criteria(new Column("AaaUserProperty","PROP_NAME"),"PASSWORD_CURRENT_STATUS",QueryConstants.EQUAL)));

            DataAccess.delete(query);
            LOGGER.log(Level.INFO, "AdminPasswordStatusPropertyRemoval.deleteAAAPropertyForSuperAdmin() :: AAAProperty : PASSWORD_CURRENT_STATUS is removed for super admin");
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "AdminPasswordStatusPropertyRemoval.deleteAAAPropertyForSuperAdmin() :: Exception while removing password current status",ex);
        }
    }
}
