/*
 * Copies dashboard and CCTV layouts saved by other users to each user that has a role, limited to
 * the layouts that user may access. executeUpdate runs updateDashPropsForUsers, which loads all
 * logins, the dashboard and CCTV layout data, and each user's roles once. It then passes each user
 * and that user's first role to the two copy methods. Both copy methods add new properties and
 * position rows into one shared DataObject and check it to avoid duplicates; that DataObject is
 * written in a single DataAccess.update after all users. Dashboard access is judged from mapping
 * rows already in memory, while CCTV access is checked with a database query per position row.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs as a DBMigrationIfc step, and the Hashtable argument is not read by either method.
 */
public class UpdateUserSpecificDashPosition implements DBMigrationIfc {

    private static final Logger LOGGER = Logger.getLogger(UpdateUserSpecificDashPosition.class.getName());
    
    @Override
    public void executeUpdate(Hashtable hashtable) {
        updateDashPropsForUsers();
    }

    @Override
    public void executeRevert(Hashtable hashtable) {
    }
    
    /**
     * All source data is loaded before the loop, and new rows go only into dObjTobeUpdated.
     * Templates are always read from dashPropsDO and cctvPropsDO, so one user's fresh copies do
     * not act as templates for another user during this run.
     */
    private void updateDashPropsForUsers () {
        LOGGER.log(Level.INFO, "UpdateUserSpecificDashPosition.updateDashPropsForUsers() :: Going to update entries of DashboardProperties for other users without property mapping.");
        try {
            // Users come from this separate AaaLogin query, and getRoleListForUser loads AaaLogin
            // again into its own DataObject. The two are matched only by USER_ID.
            SelectQuery sq = new SelectQueryImpl(new Table("AaaLogin"));
            sq.addSelectColumn(new Column("AaaLogin", "*"));
            DataObject usersDO = DataAccess.get(sq);
            
            DataObject dashPropsDO = getDashPropertiesDO();
            DataObject cctvPropsDO = getCCTVPropertiesDO();
            Map<Long, List<Long>> userRolesMap = getRoleListForUser();
            Iterator<Row> userRows = usersDO.getRows("AaaLogin");
            // Accumulator shared by both copy methods across all users. Nothing is written until
            // the update after the loop, so if the loop ends with an exception none of the
            // collected rows are saved.
            DataObject dObjTobeUpdated = DataAccess.constructDataObject();
            while (userRows.hasNext()) {
                Row userRow = userRows.next();
                Long userId = userRow.getLong("USER_ID");
                // Only the first role in the user's list is used for role-based access checks. A
                // user with no AaaLogin entry in the map throws here, and the outer catch then
                // skips the whole migration, including the final update. A user with an empty
                // role list is skipped.
                List<Long> userRoleIds = userRolesMap.get(userId);
                if (userRoleIds.isEmpty()) {
                    continue;
                }
                Long userRoleId = userRoleIds.get(0);
                
                checkAndUpdateDashboardProps(dashPropsDO, dObjTobeUpdated, userId, userRoleId);
                checkAndUpdateCCTVProps(cctvPropsDO, dObjTobeUpdated, userId, userRoleId);
            }
            // Persists every new properties and position row collected for all users in one call.
            DataAccess.update(dObjTobeUpdated);
            LOGGER.log(Level.INFO, "UpdateUserSpecificDashPosition.updateDashPropsForUsers() :: updated DashboardProperties mapping for users.");
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "UpdateUserSpecificDashPosition.updateDashPropsForUsers() :: Exception while processing, ", e);
        }
    }
    
    /**
     * Copies each other user's DashboardProperties row and its DashboardPosition rows to userId
     * when the dashboard is open to all users or is mapped to the user or to userRoleId. An
     * exception ends the copying for this user only. Rows already added to dObjTobeUpdated for
     * this user stay there and are written with the rest.
     */
    private void checkAndUpdateDashboardProps(DataObject dashPropsDO, DataObject dObjTobeUpdated,Long userId, Long userRoleId){
        
        try{
        // Every existing DashboardProperties row, whatever user owns it, serves as a template. If
        // several other users have rows for the same dashboard, only the first one is copied, so
        // this user gets at most one copy per dashboard.
        Iterator<Row> dashPropRows = dashPropsDO.getRows("DashboardProperties");
        while(dashPropRows.hasNext()){
            
            Row dashPropRow = dashPropRows.next();
            Long dashPropUserId = dashPropRow.getLong("USER_ID");
            // This check compares against the current template row's owner. The next check skips
            // dashboards for which the user already has a row or a copied row.
            if (dashPropUserId.equals(userId)) { //If dashboardprops already exist for given user means, updated already, so skipping
                continue;
            }
            // Skips dashboards this user already has, whether stored in dashPropsDO or copied
            // earlier in this call from another template. The second lookup is what limits the
            // result to one copy per dashboard.
            Criteria dupCrit = new Criteria(new Column("DashboardProperties", "USER_ID"), userId, QueryConstants.EQUAL).and(new Criteria(new Column("DashboardProperties", "DASHBOARDID"), dashPropRow.get("DASHBOARDID"), QueryConstants.EQUAL));
            if (dashPropsDO.getRow("DashboardProperties", dupCrit) != null || dObjTobeUpdated.getRow("DashboardProperties", dupCrit) != null) {
                continue;
            }
            
            // Finds the Dashboard row joined to this properties row in the same DataObject, which
            // gives the ALL_USER_ACCESS flag without another query.
            Row dashRow=dashPropsDO.getRow("Dashboard", dashPropRow);
            boolean isAllUserAccess= dashRow.getBoolean("ALL_USER_ACCESS");

            if(!isAllUserAccess){
                
                long dashboardId = dashRow.getLong("DASHBOARDID");
                Criteria crit = new Criteria(new Column("DashboardUserMapping", "DASHBOARD_ID"), dashboardId, QueryConstants.EQUAL);
                crit = crit.and(new Criteria(new Column("DashboardUserMapping", "USER_ID"), userId, QueryConstants.EQUAL));

                Criteria roleCrit = new Criteria(new Column("DashboardRoleMapping", "DASHBOARD_ID"), dashboardId, QueryConstants.EQUAL);
                roleCrit = roleCrit.and(new Criteria(new Column("DashboardRoleMapping", "ROLE_ID"), userRoleId, QueryConstants.EQUAL));

                // Example: user 5 with role 2 and dashboard 10 not open to all. The copy proceeds
                // if DashboardUserMapping holds (10, 5) or DashboardRoleMapping holds (10, 2);
                // otherwise this template is skipped. Both mapping tables were loaded by left
                // joins, so this test runs in memory.
                if(dashPropsDO.getRow("DashboardUserMapping",crit) == null && dashPropsDO.getRow("DashboardRoleMapping",roleCrit)== null){//check if dashboard accessible for user
                    continue;
                }
            }
            // Only USER_ID differs from the template. The dashboard, column count and view type
            // are taken from the template row.
            Row newDashPropRow = new Row("DashboardProperties");
            newDashPropRow.set("USER_ID", userId);
            newDashPropRow.set("DASHBOARDID", dashPropRow.get("DASHBOARDID"));
            newDashPropRow.set("NO_OF_COLUMNS", dashPropRow.get("NO_OF_COLUMNS"));
            newDashPropRow.set("VIEW_TYPE", dashPropRow.get("VIEW_TYPE"));
            dObjTobeUpdated.addRow(newDashPropRow);
            
            Iterator<Row> dashPositionRows = dashPropsDO.getRows("DashboardPosition", dashPropRow);
            while (dashPositionRows.hasNext()) {
                Row dashPositionRow = dashPositionRows.next();
                Row newDashPositionRow = new Row("DashboardPosition");
                // Each copied position points at the new properties row through the DASH_PROP_ID
                // that row holds, not the template's. The source positions are the children of the
                // template row in dashPropsDO.
                newDashPositionRow.set("DASH_PROP_ID", newDashPropRow.get("DASH_PROP_ID"));
                newDashPositionRow.set("ROW_POSITION", dashPositionRow.get("ROW_POSITION"));
                newDashPositionRow.set("COLUMN_POSITION", dashPositionRow.get("COLUMN_POSITION"));
                newDashPositionRow.set("WIDTH", dashPositionRow.get("WIDTH"));
                newDashPositionRow.set("HEIGHT", dashPositionRow.get("HEIGHT"));
                newDashPositionRow.set("WIDGET_TYPE", dashPositionRow.get("WIDGET_TYPE"));
                newDashPositionRow.set("ASSOCIATIONID", dashPositionRow.get("ASSOCIATIONID"));
                dObjTobeUpdated.addRow(newDashPositionRow);
            }
        }
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "UpdateUserSpecificDashPosition.checkAndUpdateDashboardProps() :: Error while processing Dashboard data for user {0} :: {1} ", new Object[]{userId, e});
        }
    } 
    
    /**
     * Applies the same copy rule as for dashboards, but checks access per CCTV position, because
     * each position carries its own DASHBOARDID. A CCTVProperties copy is kept only when at least
     * one of its positions is on a dashboard the user may open, and only those positions are
     * copied. An exception ends the work for this user, and earlier rows are left in
     * dObjTobeUpdated.
     */
    private void checkAndUpdateCCTVProps(DataObject cctvPropsDO, DataObject dObjTobeUpdated,Long userId, Long userRoleId){
        
        try{
        Iterator<Row> cctvPropRows = cctvPropsDO.getRows("CCTVProperties");
        while(cctvPropRows.hasNext()){
            
            Row cctvPropRow = cctvPropRows.next();
            Long cctvPropUserId = cctvPropRow.getLong("USER_ID");
            if (cctvPropUserId.equals(userId)) { //If CCTV props already exist for given user means, updated already, so skipping
                continue;
            }
            // The lookup in dObjTobeUpdated only finds properties rows that were actually added.
            // So a template whose positions were all inaccessible does not stop a later template
            // for the same CCTVID from being tried.
            Criteria dupCrit = new Criteria(new Column("CCTVProperties", "USER_ID"), userId, QueryConstants.EQUAL).and(new Criteria(new Column("CCTVProperties", "CCTVID"), cctvPropRow.get("CCTVID"), QueryConstants.EQUAL));
            if (cctvPropsDO.getRow("CCTVProperties", dupCrit) != null || dObjTobeUpdated.getRow("CCTVProperties", dupCrit) != null) {
                continue;
            }
            
            // Built before its positions so they can take its CCTV_PROP_ID. It is added to
            // dObjTobeUpdated only after the position loop shows it is needed.
            Row newCCTVPropRow = new Row("CCTVProperties");
            newCCTVPropRow.set("USER_ID", userId);
            newCCTVPropRow.set("CCTVID", cctvPropRow.get("CCTVID"));
            newCCTVPropRow.set("NO_OF_COLUMNS", cctvPropRow.get("NO_OF_COLUMNS"));
            newCCTVPropRow.set("THEME", cctvPropRow.get("THEME"));
            newCCTVPropRow.set("ZOOM", cctvPropRow.get("ZOOM"));
            
            boolean isAccessibleForUser = false;
            
            Iterator<Row> cctvPositionRows = cctvPropsDO.getRows("CCTVPosition", cctvPropRow);
            while (cctvPositionRows.hasNext()) {
                
                Row cctvPositionRow = cctvPositionRows.next();
                long dashboardId = cctvPositionRow.getLong("DASHBOARDID");
                // Runs one database query per position. For example, three positions on dashboards
                // 10, 11 and 12 cost three queries, and only the positions whose dashboard passes
                // are copied.
                if(!isCCTVDashboardAccessibleForUser(dashboardId, userId, userRoleId)){
                    continue;
                }
                
                isAccessibleForUser = true;
                Row newCCTVPositionRow = new Row("CCTVPosition");
                newCCTVPositionRow.set("CCTV_PROP_ID", newCCTVPropRow.get("CCTV_PROP_ID"));
                newCCTVPositionRow.set("ROW_POSITION", cctvPositionRow.get("ROW_POSITION"));
                newCCTVPositionRow.set("COLUMN_POSITION", cctvPositionRow.get("COLUMN_POSITION"));
                newCCTVPositionRow.set("WIDTH", cctvPositionRow.get("WIDTH"));
                newCCTVPositionRow.set("HEIGHT", cctvPositionRow.get("HEIGHT"));
                newCCTVPositionRow.set("WIDGET_TYPE", cctvPositionRow.get("WIDGET_TYPE"));
                newCCTVPositionRow.set("ASSOCIATIONID", cctvPositionRow.get("ASSOCIATIONID"));
                newCCTVPositionRow.set("DASHBOARDID", dashboardId);
                dObjTobeUpdated.addRow(newCCTVPositionRow);
            }
            
            // If no position passed, no position rows were added for this copy, so the properties
            // row is dropped as well.
            if (isAccessibleForUser) {
                dObjTobeUpdated.addRow(newCCTVPropRow);
            }
        }
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "UpdateUserSpecificDashPosition.checkAndUpdateCCTVProps() :: Error while processing \u00c3\u0087CTV data for user {0} :: {1} ", new Object[]{userId, e});
        }
    }
    
    /**
     * Loads every dashboard that has a DashboardProperties row with at least one DashboardPosition
     * row, since both of those joins are inner. Dashboards with no saved layout, and properties
     * rows without positions, never become templates. The left joins bring in all user and role
     * mappings of those dashboards for the in-memory access test. On failure it logs and returns
     * null.
     */
    private DataObject getDashPropertiesDO() {
        DataObject dashPropsDO = null;
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("Dashboard"));
            sq.addSelectColumn(new Column("DashboardProperties", "*"));
            sq.addSelectColumn(new Column("DashboardPosition", "*"));
            sq.addSelectColumn(new Column("Dashboard", "*"));
            sq.addSelectColumn(new Column("DashboardUserMapping", "*"));
            sq.addSelectColumn(new Column("DashboardRoleMapping", "*"));
            sq.addJoin(new Join("Dashboard", "DashboardUserMapping", new String[]{"DASHBOARDID"}, new String[]{"DASHBOARD_ID"}, Join.LEFT_JOIN));
            sq.addJoin(new Join("Dashboard", "DashboardRoleMapping", new String[]{"DASHBOARDID"}, new String[]{"DASHBOARD_ID"}, Join.LEFT_JOIN));
            sq.addJoin(new Join("Dashboard", "DashboardProperties", new String[]{"DASHBOARDID"}, new String[]{"DASHBOARDID"}, Join.INNER_JOIN));
            sq.addJoin(new Join("DashboardProperties", "DashboardPosition", new String[]{"DASH_PROP_ID"}, new String[]{"DASH_PROP_ID"}, Join.INNER_JOIN));
            
            dashPropsDO = DataAccess.get(sq);
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "UpdateUserSpecificDashPosition.getDashPropertiesDO() :: Exception while processing, ", e);
        }
        return dashPropsDO;
    }
    
    /**
     * Loads CCTVProperties together with their CCTVPosition rows. The inner join leaves out
     * properties rows that have no positions. On failure it logs and returns null.
     */
    private DataObject getCCTVPropertiesDO(){
        DataObject cctvPropsDO = null;
        try{
            SelectQuery sq = new SelectQueryImpl(new Table("CCTVProperties"));
            sq.addJoin(new Join("CCTVProperties", "CCTVPosition", new String[]{"CCTV_PROP_ID"}, new String[]{"CCTV_PROP_ID"}, Join.INNER_JOIN));
            sq.addSelectColumn(Column.getColumn(null, "*"));
            cctvPropsDO = DataAccess.get(sq);
            
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "UpdateUserSpecificDashPosition.getCCTVPropertiesDO() :: Exception while processing, ", e);
        }
        return cctvPropsDO;
    }
    
    /**
     * Asks the database whether dashboardId is open to all users, mapped to userId, or mapped to
     * userRoleId. Any returned row means accessible. An empty result or an exception gives false,
     * so the position is then not copied.
     */
    private boolean isCCTVDashboardAccessibleForUser (long dashboardId, long userId, Long userRoleId){
        try{
            SelectQuery sq = new SelectQueryImpl(new Table("Dashboard"));
            sq.addSelectColumn(new Column("Dashboard", "*"));
            sq.addSelectColumn(new Column("DashboardUserMapping", "*"));
            sq.addSelectColumn(new Column("DashboardRoleMapping", "*"));
            sq.addJoin(new Join("Dashboard", "DashboardUserMapping", new String[]{"DASHBOARDID"}, new String[]{"DASHBOARD_ID"}, Join.LEFT_JOIN));
            sq.addJoin(new Join("Dashboard", "DashboardRoleMapping", new String[]{"DASHBOARDID"}, new String[]{"DASHBOARD_ID"}, Join.LEFT_JOIN));

            // accessible if mapped to the user, to the user's role, or open to all users
            Criteria dashCrit = new Criteria(new Column("Dashboard", "DASHBOARDID"), dashboardId, QueryConstants.EQUAL);
            // With dashboard 10, user 5 and role 2, a joined row matches when DASHBOARDID is 10
            // and at least one of USER_ID 5, ROLE_ID 2 or ALL_USER_ACCESS true holds.
            Criteria userCr = new Criteria(new Column("DashboardUserMapping", "USER_ID"), userId, QueryConstants.EQUAL).or(Column.getColumn("DashboardRoleMapping", "ROLE_ID"), userRoleId, QueryConstants.EQUAL).or(Column.getColumn("Dashboard", "ALL_USER_ACCESS"), true, QueryConstants.EQUAL);
            sq.setCriteria(dashCrit.and(userCr));
            DataObject cctvPropsDO = DataAccess.get(sq);
            return (cctvPropsDO != null && !cctvPropsDO.isEmpty());
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "UpdateUserSpecificDashPosition.isCCTVDashboardAccessibleForUser() :: Exception while processing, ", e);
        }
        return false;
    }
    
    /**
     * Maps each login's USER_ID to the ROLE_IDs of its account's authorized roles, in the order
     * the DataObject returns them. A login whose account has no authorized roles maps to an empty
     * list, which the caller skips. Two logins with the same USER_ID leave only the later list in
     * the map. Exceptions propagate and end updateDashPropsForUsers before anything is written.
     */
    private Map<Long, List<Long>> getRoleListForUser() throws Exception {
        List tables = new ArrayList();
        tables.add("AaaLogin");
        tables.add("AaaAccount");
        tables.add("AaaAuthorizedRole");
        tables.add("AaaRole");
        tables.add("ITOMRole");
        // Loads all rows of these tables with no criteria, so related account and role rows are
        // then found in memory instead of by one query per user.
        DataObject dObj = DataAccess.get(tables, (Criteria) null);
        Iterator<Row> userItr = dObj.getRows("AaaLogin");
        Map<Long, List<Long>> userRolesMap = new HashMap<Long, List<Long>>();
        while (userItr.hasNext()) {
            Row userRow = userItr.next();
            long userId = userRow.getLong("USER_ID");
            Row accRow = dObj.getRow("AaaAccount", userRow);
            Iterator<Row> itr = dObj.getRows("AaaAuthorizedRole", accRow);
            List<Long> roles = new ArrayList<Long>();
            while (itr.hasNext()) {
                Row r = itr.next();
                Row roleRow = dObj.getRow("AaaRole", r);
                Long roleId = (Long) roleRow.get("ROLE_ID");
                roles.add(roleId);
            }
            userRolesMap.put(userId, roles);
        }
        return userRolesMap;
    }
}
