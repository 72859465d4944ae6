/*
 * Expires NOC logins on a server whose role is 2. It finds logins whose NAME is matched against
 * "*_noc" and whose user has a CENTRAL_USER property, and for each one sets the account status to
 * EXPIRED and the LOGIN_ALLOWED property to "false". executeUpdate checks the role,
 * updateNOCUserLoginProps finds the users, and updateUserStatusAndProperty loads and writes each
 * user's rows. Revert does nothing, so the change is one-way.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SyncedUserLoginPropUpdate implements DBMigrationIfc {
    private static final Logger LOGGER = Logger.getLogger(ServerXmlCompressionChanges.class.getName());

    public SyncedUserLoginPropUpdate() {
    }

    @Override
    public void executeUpdate(Hashtable args) {
        try {
            // Any other role logs and returns before touching the database. An exception from the
            // role lookup or from the updates is printed and not rethrown.
            if(NmsUtil.getServerRole() != 2) {
                LOGGER.log(Level.INFO, "SyncedUserLoginPropUpdate.executeUpdate() :: Changes applicable only for Probe edition. So skipping the same here.");
                return;
            }
            this.updateNOCUserLoginProps();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void executeRevert(Hashtable args) {
        // do nothing
    }

    private void updateNOCUserLoginProps() throws Exception {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("AaaLogin"));
        // The join to AaaUserProperty lets the criteria filter logins on their user's PROP_NAME
        // against CENTRAL_USER.
        sq.addJoin(new Join("AaaLogin", "AaaUserProperty", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 2));
        Criteria crit = new Criteria(Column.getColumn("AaaUserProperty", "PROP_NAME"), "CENTRAL_USER", 0);
        crit = crit.and(new Criteria(Column.getColumn("AaaLogin", "NAME"), "*_noc", 2));
        sq.setCriteria(crit);
        sq.addSelectColumn(Column.getColumn(null, "*"));
        DataObject obj = DataAccess.get(sq);
        if(!obj.isEmpty()) {
            LOGGER.log(Level.INFO, "SyncedUserLoginPropUpdate.updateNOCUserLoginProps() :: Going to update LOGIN_ALLOWED property for problematic users.");
            List<Long> userIds = new ArrayList<>();
            Iterator<Row> userRows = obj.getRows("AaaLogin");
            // Users are updated one at a time. An exception for one user leaves the loop, so later
            // users stay unchanged and the ids collected so far are not logged.
            while(userRows.hasNext()) {
                Row userRow = userRows.next();
                long userId = userRow.getLong("USER_ID");
                this.updateUserStatusAndProperty(userId, "EXPIRED");
                userIds.add(userId);
            }
            LOGGER.log(Level.INFO, "SyncedUserLoginPropUpdate.updateNOCUserLoginProps() :: updated property for users : " + userIds);
        } else {
            LOGGER.log(Level.INFO, "SyncedUserLoginPropUpdate.updateNOCUserLoginProps() :: No Problematic users found.");
        }
    }

    /**
     * Loads the login with its account, its account status and its user property filtered on
     * LOGIN_ALLOWED in one query. It then edits two rows in the returned DataObject and saves them
     * with a single DataAccess.update. Only the first AaaAccountStatus and AaaUserProperty rows
     * are changed, so a user with several accounts gets the new status on one of them.
     */
    private void updateUserStatusAndProperty(long userId, String status) throws DataAccessException {
        SelectQuery sq = new SelectQueryImpl(new Table("AaaLogin"));
        sq.addJoin(new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2));
        sq.addJoin(new Join("AaaAccount", "AaaAccountStatus", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2));
        sq.addJoin(new Join("AaaLogin", "AaaUserProperty", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 2));
        Criteria crit = new Criteria(new Column("AaaLogin", "USER_ID"), userId, 0);
        crit = crit.and(new Criteria(new Column("AaaUserProperty", "PROP_NAME"), "LOGIN_ALLOWED", 0));
        sq.setCriteria(crit);
        sq.addSelectColumn(Column.getColumn(null, "*"));
        DataObject userData = DataAccess.get(sq);
        Row accStatusRow = userData.getFirstRow("AaaAccountStatus");
        accStatusRow.set("STATUS", status);
        userData.updateRow(accStatusRow);
        Row userPropRow = userData.getFirstRow("AaaUserProperty");
        // String.valueOf(false) stores the text "false".
        userPropRow.set("PROP_VALUE", String.valueOf(false));
        userData.updateRow(userPropRow);
        DataAccess.update(userData);
    }
}
