/*
 * Scopes the current login user to a subset of IPAM subnets and SPM switches, stored under Tool_ID
 * 1 (IPAM) and Tool_ID 2 (SPM) in the OpUUserScopeSettings, OpUUserScopeForGroup and
 * OpUUserScopeForDevice tables. Each constructor resolves the user name, then loads that user's
 * settings map from the shared cache under "user_"+id, or reads it from the database and caches
 * it. The read-side methods (the is*ScopeUser checks, the add*Join query filters and the
 * is*AssociateWithUser checks) all depend on that loaded map and on the current user's id. The
 * write-side methods rebuild a user's scope rows, or copy scope rows to newly added groups,
 * subnets and switches based on which users already hold the parent group.
 */
package com.adventnet.netutils.fw.util;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.ipam.IPAMTreeAction;
import com.adventnet.netutils.ipam.SubnetUsageProvider;
import com.adventnet.netutils.spm.SPMTreeAction;
import com.adventnet.netutils.spm.util.SPMUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.cache.CacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Built per request or per user name; the scope decision is made once in the constructor and kept
 * in the instance, so settings changed later are not seen by an existing instance.
 */
public class OpUtilsUserScopeUtil {

    /**
     * Maps a user id to a Map holding the keys "ipam" and "spm", each set to that tool's OPTIONS
     * value. It stays null for the default admin user, and the is*ScopeUser checks treat null as
     * "not scoped".
     */
    private Hashtable oputilsUserScopeSettings=null;
    /**
     * Set by the constructors and compared against CommonUtil.getDefaultAdminUser() to detect the
     * default admin user; getLoginUser also resolves it to a numeric id.
     */
    private String loginUserName=null;
    

    private static Logger logger = Logger.getLogger(OpUtilsUserScopeUtil.class
            .getName());

    /**
     * Uses the web session's logged-in user name and loads scope settings for it.
     */
    public OpUtilsUserScopeUtil() {
        loginUserName = com.adventnet.netutils.fw.util.WebClientUtilities.getLoggedInUserName();
        getOpUtilsUserDetails();
    }
    /**
     * Lets callers outside a web request name the user; a null name falls back to the session
     * user, as in the no-argument constructor.
     */
    public OpUtilsUserScopeUtil(String uname) {
        if(uname != null){
            loginUserName = uname;
        }else {
            loginUserName = com.adventnet.netutils.fw.util.WebClientUtilities.getLoggedInUserName();
        }
        getOpUtilsUserDetails();
    }

    /**
     * The default admin user never gets a settings table, so every scope check for that user skips
     * the scope filters.
     */
    private void getOpUtilsUserDetails(){
        if(isSuperAdminUser()){
            //No Need of User Scope User for this
            return;
        }
        updateUserScopeDetailsInMemory(getLoginUser(),false);
    }

    /**
     * With isNewUser false the cached Hashtable is reused when present, so a user's settings are
     * read from the database only on the first miss. With isNewUser true the database is always
     * re-read and the cache entry is overwritten, which is how addUserScope refreshes a user after
     * rewriting their rows. Failures are logged and leave the field unchanged.
     */
    private void updateUserScopeDetailsInMemory(Object userId,boolean isNewUser){
        try{
            // Example: user id 5 gives the cache key "user_5", which every instance for that user
            // shares.
            String userStr="user_"+userId;
            Object opuUserScopeSettings=CacheManager.getCacheRepository().getFromCache(userStr);
            if(opuUserScopeSettings != null && !isNewUser){
                oputilsUserScopeSettings = (Hashtable)opuUserScopeSettings;
            }else{
                oputilsUserScopeSettings =getUserScopeSetingsDetails(userId);
                logger.log(Level.WARNING," updateUserScopeDetailsInMemory opuUserScopeSettings new values "+oputilsUserScopeSettings);
                CacheManager.getCacheRepository().addToCache(userStr, oputilsUserScopeSettings);
                logger.log(Level.WARNING," updateUserScopeDetailsInMemory opuUserScopeSettings added new user settings in memory");
            }
        }catch(Exception ex){
            ex.printStackTrace();
            logger.log(Level.WARNING," OpUtilsUserScopeUtil updateUserScopeDetailsInMemory Exception "+ex);
        }
    }
    
    /**
     * Matches on the user name string only, not on the id.
     */
    private boolean isSuperAdminUser(){
        if (loginUserName != null && loginUserName.equals(CommonUtil.getDefaultAdminUser())) {
            return true;            
        }
        return false;
    }

    /**
     * Returns 1 when AuthUtil.getUserId throws; that default comes from the preset value, because
     * the exception is swallowed.
     */
    private long getLoginUser(){
        Long uid =Long.parseLong("1");
        try{
            uid = AuthUtil.getUserId(loginUserName);            
        }catch(Exception e){
            //ignore
        }
        return uid;
    }

    /**
     * Wraps getLoginUser; both paths yield 1 when the id cannot be resolved.
     */
    public long getUserID() {
        try{
            return getLoginUser();
        }catch(Exception ex){
        }
        return Long.parseLong("1");
    }

    /**
     * Method to returns true when ipam is NOT super admin user and has SCOPE(option selected) settings enabled
     */
    public boolean isIPAMScopeUser(){
        // A user counts as IPAM-scoped only when not the default admin, when settings were loaded,
        // and when the "ipam" OPTIONS value equals "2". Any other value, or a missing Tool_ID 1
        // row (which appends as the text "null"), means unscoped.
        if(!isSuperAdminUser() && oputilsUserScopeSettings != null){
            long userId = getUserID();
            // The lookup key is the long id boxed to Long, so it matches only if the table was
            // filled with a Long key of the same value.
            Map us = (Map)oputilsUserScopeSettings.get(userId);
                // Concatenating with "" lets Integer, Long or String OPTIONS values all compare
                // against "2".
                if((us.get("ipam")+"").equals("2")){
                    return true;
                }
        }        
        return false;
    }
    
     /**
      * Returns the subnets that belong to both the given requester and the current user. If either
      * lookup throws, the matching list stays empty and the intersection is empty or the
      * requester's full list.
      */
     public List getScannedSubnetList1(long requesterUserId){
        List requesterUserList = new ArrayList();
        List adminUserIdList = new ArrayList();
        try{
            IPAMAPIUtil ipamApi = new IPAMAPIUtil();
            requesterUserList = ipamApi.getSubnetListByUserId(requesterUserId);
            adminUserIdList = ipamApi.getSubnetListByUserId(getUserID());
        }catch(Exception ex){
            ex.printStackTrace();
        }
        // retainAll keeps only the requester's subnets that also appear in the current user's
        // list, in the requester's order.
        requesterUserList.retainAll(adminUserIdList);
        return requesterUserList;        
    }
     
    /**
     * Same rule as isIPAMScopeUser, applied to the "spm" entry, which holds the Tool_ID 2 OPTIONS
     * value.
     */
    public boolean isSPMScopeUser(){
        if(!isSuperAdminUser() && oputilsUserScopeSettings != null){
            long userId = getUserID();
            Map us = (Map)oputilsUserScopeSettings.get(userId);
                if((us.get("spm")+"").equals("2")){
                    return true;
                }
        }
        return false;
    }
    
    /**
     * For an IPAM-scoped user, inner-joins IPAMSummary.NETID to OpUUserScopeForDevice.DEVICE_ID
     * and requires Tool_ID 1 and this USER_ID, so only subnets in scope remain. Unscoped users get
     * the query back unchanged, and the query is modified in place.
     */
    public SelectQuery addIPAMSummaryJoin(SelectQuery selectquery){
        if(isIPAMScopeUser()){
                long userId = getUserID();
                selectquery.addJoin(new Join("IPAMSummary","OpUUserScopeForDevice",new String[]{"NETID"},new String[]{"DEVICE_ID"},Join.INNER_JOIN));
                // ANDs the scope condition onto any existing criteria rather than replacing it;
                // only an absent criteria is created fresh.
                Criteria criteria = selectquery.getCriteria();
                if(criteria!=null){
                    criteria = criteria.and((new Criteria(new Column("OpUUserScopeForDevice","Tool_ID"),"1",QueryConstants.EQUAL)).and(new Criteria(new Column("OpUUserScopeForDevice","USER_ID"),userId,QueryConstants.EQUAL)));
                }else{
                    criteria = (new Criteria(new Column("OpUUserScopeForDevice","Tool_ID"),"1",QueryConstants.EQUAL)).and(new Criteria(new Column("OpUUserScopeForDevice","USER_ID"),userId,QueryConstants.EQUAL));
                }
                selectquery.setCriteria(criteria);
        }
        return selectquery;
    }

    /**
     * Same filter as addIPAMSummaryJoin, but joins from SubNetwork.NETID, and any exception is
     * swallowed so the query is returned as far as it was built.
     */
    public SelectQuery addIPAMSubnetJoin(SelectQuery selectquery){
        try{
            if(isIPAMScopeUser()){
                long userId = getUserID();
                selectquery.addJoin(new Join("SubNetwork","OpUUserScopeForDevice",new String[]{"NETID"},new String[]{"DEVICE_ID"},Join.INNER_JOIN));
                Criteria criteria = selectquery.getCriteria();
                if(criteria!=null){
                    criteria = criteria.and((new Criteria(new Column("OpUUserScopeForDevice","Tool_ID"),"1",QueryConstants.EQUAL)).and(new Criteria(new Column("OpUUserScopeForDevice","USER_ID"),userId,QueryConstants.EQUAL)));
                }else{
                    criteria = (new Criteria(new Column("OpUUserScopeForDevice","Tool_ID"),"1",QueryConstants.EQUAL)).and(new Criteria(new Column("OpUUserScopeForDevice","USER_ID"),userId,QueryConstants.EQUAL));
                }
                selectquery.setCriteria(criteria);
            }
        }catch(Exception e){
            //ignore
        }
        return selectquery;
    }
    
    //Restricts the query to the switches in the user's scope
    public SelectQuery addSPMSwitchJoin(SelectQuery selectquery){
        // SPM counterpart of the IPAM joins: the switch key is SPMInputConfig.CONFIG_ID, matched
        // against DEVICE_ID rows with Tool_ID 2 for this user.
        try{
            if(isSPMScopeUser()){
                long userId = getUserID();
                // The inner join drops every switch with no OpUUserScopeForDevice row, and the
                // USER_ID and Tool_ID conditions keep other users' or the other tool's rows from
                // letting a switch through.
                selectquery.addJoin(new Join("SPMInputConfig","OpUUserScopeForDevice",new String[]{"CONFIG_ID"},new String[]{"DEVICE_ID"},Join.INNER_JOIN));
                Criteria criteria = selectquery.getCriteria();
                if(criteria!=null){
                    criteria = criteria.and((new Criteria(new Column("OpUUserScopeForDevice","Tool_ID"),"2",QueryConstants.EQUAL)).and(new Criteria(new Column("OpUUserScopeForDevice","USER_ID"),userId,QueryConstants.EQUAL)));
                }else{
                    criteria = (new Criteria(new Column("OpUUserScopeForDevice","Tool_ID"),"2",QueryConstants.EQUAL)).and(new Criteria(new Column("OpUUserScopeForDevice","USER_ID"),userId,QueryConstants.EQUAL));
                }
                selectquery.setCriteria(criteria);
            }
        }catch(Exception e){
            //ignore
        }
        return selectquery;
    }

    /**
     * Same scope filter as addSPMSwitchJoin, applied to SPMSummary.CONFIG_ID.
     */
    public SelectQuery addSPMSwitchSummaryJoin(SelectQuery selectquery){
        try{
            if(isSPMScopeUser()){
                long userId = getUserID();
                selectquery.addJoin(new Join("SPMSummary","OpUUserScopeForDevice",new String[]{"CONFIG_ID"},new String[]{"DEVICE_ID"},Join.INNER_JOIN));
                Criteria criteria = selectquery.getCriteria();
                if(criteria!=null){
                    criteria = criteria.and((new Criteria(new Column("OpUUserScopeForDevice","Tool_ID"),"2",QueryConstants.EQUAL)).and(new Criteria(new Column("OpUUserScopeForDevice","USER_ID"),userId,QueryConstants.EQUAL)));
                }else{
                    criteria = (new Criteria(new Column("OpUUserScopeForDevice","Tool_ID"),"2",QueryConstants.EQUAL)).and(new Criteria(new Column("OpUUserScopeForDevice","USER_ID"),userId,QueryConstants.EQUAL));
                }
                selectquery.setCriteria(criteria);
            }
        }catch(Exception e){
            //ignore
        }
        return selectquery;
    }
    
    /**
     * Filters alerts by joining SPMAlerts.SWITCHCONFIGID to scoped switch device ids with Tool_ID
     * 2; unlike the other joins, it logs failures instead of ignoring them.
     */
    public SelectQuery addSPMAlertTableJoin (SelectQuery selectquery){
        try{
            if(isSPMScopeUser()){
                selectquery.addJoin(new Join("SPMAlerts","OpUUserScopeForDevice",new String[]{"SWITCHCONFIGID"},new String[]{"DEVICE_ID"},Join.INNER_JOIN));
                Criteria criteria = selectquery.getCriteria();
                if(criteria!=null){
                    criteria = criteria.and((new Criteria(new Column("OpUUserScopeForDevice","Tool_ID"),"2",QueryConstants.EQUAL)).and(new Criteria(new Column("OpUUserScopeForDevice","USER_ID"),getUserID(),QueryConstants.EQUAL)));
                }else{
                    criteria = (new Criteria(new Column("OpUUserScopeForDevice","Tool_ID"),"2",QueryConstants.EQUAL)).and(new Criteria(new Column("OpUUserScopeForDevice","USER_ID"),getUserID(),QueryConstants.EQUAL));
                }
                selectquery.setCriteria(criteria);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            logger.log(Level.WARNING," addSPMAlertTableJoin Exception"+ex);
        }
        return selectquery;
    }

    /**
     * Reads both tool rows for one user in a single query, then picks the Tool_ID 1 and Tool_ID 2
     * rows out of the result. It returns a one-entry table {userId -> {"ipam": options, "spm":
     * options}}; a missing row leaves its key out. The result is null for the default admin user
     * and an empty table if the read throws.
     */
    private Hashtable getUserScopeSetingsDetails(Object userId){
        Hashtable uscopedet = new Hashtable();
        try{
            if(isSuperAdminUser()){
                //No Need of User Scope User for this
                return null;
            }
            SelectQuery opustq = new SelectQueryImpl(new Table("OpUUserScopeSettings"));
            opustq.addSelectColumn(new Column("OpUUserScopeSettings", "*"));
            opustq.setCriteria(new Criteria(new Column("OpUUserScopeSettings", "USER_ID"), userId, QueryConstants.EQUAL));
            DataObject stnDoj = DataAccess.get(opustq);
            // Each tool is expected to have at most one settings row per user, because getRow
            // returns a single row.
            Row ipamsr = stnDoj.getRow("OpUUserScopeSettings", new Criteria(new Column("OpUUserScopeSettings", "Tool_ID"), 1, QueryConstants.EQUAL));
            Row spmsr = stnDoj.getRow("OpUUserScopeSettings", new Criteria(new Column("OpUUserScopeSettings", "Tool_ID"), 2, QueryConstants.EQUAL));
            Map scopest = new HashMap();
            if(ipamsr != null){
                scopest.put("ipam", ipamsr.get("OPTIONS"));
            }
            if(spmsr != null){
                scopest.put("spm", spmsr.get("OPTIONS"));
            }
            logger.log(Level.WARNING," OpUtilsUserScopeUtil getUserScopeSetingsDetails userId "+userId +"  scope settings "+scopest);
            // The key is the userId object exactly as passed, and the scope checks later look it
            // up with a boxed long.
            uscopedet.put(userId, scopest);
        }catch(Exception ex){
            ex.printStackTrace();
            logger.log(Level.WARNING," getUserScopeSetingsDetails Exception"+ex);
        }
        return uscopedet;
    }

    /**
     * Lists every IPAM subnet id in the current user's device scope, with no check of the scope
     * option. It returns null if the query throws before the array is built.
     */
    public Long[] getSelectedSubnetsIds() {
        Long[] groupid = null;
        try {
            SelectQuery gquery = new SelectQueryImpl(new Table("OpUUserScopeForDevice"));
            gquery.addSelectColumn(new Column("OpUUserScopeForDevice", "*"));
            gquery.setCriteria(new Criteria(new Column("OpUUserScopeForDevice", "USER_ID"), getLoginUser(), QueryConstants.EQUAL).and(new Criteria(new Column("OpUUserScopeForDevice", "Tool_ID"), 1, QueryConstants.EQUAL)));
            DataObject scopeDoj = DataAccess.get(gquery);
                // Math.max clamps a negative size to zero, so an empty result yields a zero-length
                // array rather than an exception.
                groupid = new Long[Math.max(0, scopeDoj.size("OpUUserScopeForDevice"))];
                Iterator itr = scopeDoj.getRows("OpUUserScopeForDevice");
                Row ugroup = null;
                int index = 0;
                while (itr.hasNext()) {
                    ugroup = (Row) itr.next();
                    groupid[index] = Long.parseLong("" + ugroup.get("DEVICE_ID"));
                    index++;
                }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return groupid;
    }

    /**
     * Returns the subnets of a group and its descendant nodes that are also in the current user's
     * IPAM device scope. It returns null if any step throws.
     */
    public Long[] getSubnetListByGroup(long groupid1) {
        Long[] groupid = null;
        try {
            IPAMTreeAction treeaction = new IPAMTreeAction();
            // Expands the group id into the node ids under it; these drive the TreeToSubNet
            // lookup, whose NETIDs then filter the scope table.
            String[] nodeids = treeaction.getNodeIDS("" + groupid1);
            SelectQuery ipamgquery = new SelectQueryImpl(new Table("TreeToSubNet"));
            ipamgquery.addSelectColumn(new Column("TreeToSubNet", "*"));
            Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), nodeids, QueryConstants.IN);
            ipamgquery.setCriteria(criteria);
            RelationalAPI.getInstance().getSelectSQL(ipamgquery);
            DataObject ipamDoj = DataAccess.get(ipamgquery);
            groupid = new Long[Math.max(0, ipamDoj.size("TreeToSubNet"))];
            Iterator itr = ipamDoj.getRows("TreeToSubNet");
            Row ipamRow = null;
            List netIds=new ArrayList();
            while (itr.hasNext()) {
                ipamRow = (Row) itr.next();
                netIds.add(ipamRow.get("NETID"));
            }
            SelectQuery gquery = new SelectQueryImpl(new Table("OpUUserScopeForDevice"));
            gquery.addSelectColumn(new Column("OpUUserScopeForDevice", "*"));
            // Three conditions are ANDed: this user, Tool_ID 1, and DEVICE_ID among the group's
            // NETIDs. Example: the group holds nets 10, 11 and 12 and the user has 11 and 12, so
            // the method returns [11, 12].
            gquery.setCriteria(new Criteria(new Column("OpUUserScopeForDevice", "USER_ID"), getLoginUser(), QueryConstants.EQUAL).and(new Criteria(new Column("OpUUserScopeForDevice", "Tool_ID"), 1, QueryConstants.EQUAL)).and(new Column("OpUUserScopeForDevice", "DEVICE_ID"), netIds.toArray(), QueryConstants.IN));
            DataObject scopeDoj = DataAccess.get(gquery);
                // Resized to the scope result, because only subnets present in the user's scope
                // are returned.
                groupid = new Long[Math.max(0, scopeDoj.size("OpUUserScopeForDevice"))];
                itr = scopeDoj.getRows("OpUUserScopeForDevice");
                Row ugroup = null;
                int index = 0;
                while (itr.hasNext()) {
                    ugroup = (Row) itr.next();
                    groupid[index] = Long.parseLong("" + ugroup.get("DEVICE_ID"));
                    index++;
                }
        } catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.WARNING," OpUtilsUserScopeUtil getSubnetListByGroup Exception"+e);
        }
        return groupid;
    }

    /**
     * Returns the GROUP_ID values for one user and tool, or null when there are none or the query
     * fails, so callers must handle null.
     */
    private Long[] getUserScopeSelectedGroups(int tool, long userId) {
        Long[] groupid = null;
        try {
            SelectQuery gquery = new SelectQueryImpl(new Table("OpUUserScopeForGroup"));
            gquery.addSelectColumn(new Column("OpUUserScopeForGroup", "*"));
            gquery.setCriteria(new Criteria(new Column("OpUUserScopeForGroup", "USER_ID"), userId, QueryConstants.EQUAL).and(new Criteria(new Column("OpUUserScopeForGroup", "Tool_ID"), tool, QueryConstants.EQUAL)));
            DataObject scopeDoj = DataAccess.get(gquery);
            // A non-positive size skips allocation and leaves the result null.
            if (scopeDoj.size("OpUUserScopeForGroup") > 0) {
                groupid = new Long[scopeDoj.size("OpUUserScopeForGroup")];
                Iterator itr = scopeDoj.getRows("OpUUserScopeForGroup");
                Row ugroup = null;
                int index = 0;
                while (itr.hasNext()) {
                    ugroup = (Row) itr.next();
                    groupid[index] = Long.parseLong("" + ugroup.get("GROUP_ID"));
                    index++;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, " OpUtilsUserScopeUtil getUserScopeSelectedGroups Exception " + ex);
        }
            return groupid;
    }

    /**
     * Returns the user's IPAM groups only when the "ipam" option is "2"; the default admin user
     * and unscoped users get null. It reads oputilsUserScopeSettings directly, so it relies on the
     * constructor having loaded it.
     */
    public Long[] getIPAMSelectedGroups() {
        if (!isSuperAdminUser()) {
            long userId = getUserID();
                Map us = (Map)oputilsUserScopeSettings.get(userId);
                if((us.get("ipam")+"").equals("2")){
                    return getUserScopeSelectedGroups(1,getLoginUser());
                }   
        }
        return null;
    }

    /**
     * SPM counterpart of getIPAMSelectedGroups, using the "spm" option and Tool_ID 2.
     */
    public Long[] getSPMSelectedGroups() {
        if(!isSuperAdminUser()){
            long userId = getUserID();
                Map us = (Map)oputilsUserScopeSettings.get(userId);
                if((us.get("spm")+"").equals("2")){
                    return getUserScopeSelectedGroups(2,getLoginUser());
                }
        }
        return null;
    }
    
    /**
     * Builds the data for a scope editor for the given user: {"IPAM": {"ipamsettings", "groups"},
     * "SPM": {"spmsettings", "groups"}}, where each "groups" entry maps "SelectedGroups" and
     * "AvailableGroups" to gid -> name. All of the user's group rows are read once, then each tree
     * group is sorted into selected or available by looking up its gid with the matching Tool_ID.
     * The result is an empty map unless both settings rows exist, or if any query throws.
     */
    public Map getSelectedUserScopeGroup(Long userid) {
        Map opuG = new HashMap();
        try {
            Map ipamG = new HashMap();
            Map ipamSelGroup = new HashMap();
            Map ipamAvailGroup = new HashMap();
            Map spmG = new HashMap();
            Map spmSelGroup = new HashMap();
            Map spmAvailGroup = new HashMap();

            //To Get Assigned Group Nodes
            SelectQuery gquery = new SelectQueryImpl(new Table("OpUUserScopeForGroup"));
            gquery.addSelectColumn(new Column("OpUUserScopeForGroup", "*"));
            gquery.setCriteria(new Criteria(new Column("OpUUserScopeForGroup", "USER_ID"), userid, QueryConstants.EQUAL));
            DataObject scopeDoj = DataAccess.get(gquery);

            //To Get All Groups Nodes
            SelectQuery ipamgquery = new SelectQueryImpl(new Table("TreeGroups"));
            ipamgquery.addSelectColumn(new Column("TreeGroups", "*"));
            ipamgquery.addJoin(new Join("TreeGroups", "TreeRelation", new String[]{"GID"}, new String[]{"GID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(new Column("TreeRelation", "ISLEAF"), "0", QueryConstants.EQUAL);
            criteria = criteria.or(new Criteria(new Column("TreeRelation", "ISLEAF"), "2", QueryConstants.EQUAL));
            // Keeps tree groups whose ISLEAF is 0 or 2 and whose GID is not 0, 1, 3 or 4.
            criteria = criteria.and(new Criteria(new Column("TreeGroups", "GID"), new String[]{"0", "1", "3", "4"}, QueryConstants.NOT_IN));
            ipamgquery.setCriteria(criteria);
            DataObject ipamDoj = DataAccess.get(ipamgquery);
            Iterator itr = ipamDoj.getRows("TreeGroups");
            Row ipamRow = null, srow = null;
            while (itr.hasNext()) {
                ipamRow = (Row) itr.next();
                Object gid = ipamRow.get("GID");
                Object gname = ipamRow.get("GROUPNAME");
                // The lookup runs in memory on the scope rows already fetched, so each group needs
                // no further query; the Tool_ID 1 condition keeps an SPM group with the same GID
                // from marking this group as selected.
                srow = scopeDoj.getRow("OpUUserScopeForGroup", new Criteria(new Column("OpUUserScopeForGroup", "GROUP_ID"), gid, QueryConstants.EQUAL).and(new Criteria(new Column("OpUUserScopeForGroup", "Tool_ID"), 1, QueryConstants.EQUAL)));
                // Only the default group's stored message key is translated; other names pass
                // through as stored.
                if ( gname!= null && gname.equals("opu.common.DEFAULT_GROUP")) {
                    gname = I18nUtil.getMsg(gname.toString());
                }
                if (srow != null) {
                    ipamSelGroup.put(gid, gname);
                } else {
                    ipamAvailGroup.put(gid, gname);
                }
            }
            ipamG.put("SelectedGroups", ipamSelGroup);
            ipamG.put("AvailableGroups", ipamAvailGroup);
            logger.log(Level.WARNING, " OpUtilsUserScopeUtil getSelectedUserScopeGroup method... ipamG  " + ipamG);
            SelectQuery spmgquery = new SelectQueryImpl(new Table("SPMTreeGroups"));
            spmgquery.addSelectColumn(new Column("SPMTreeGroups", "*"));
            spmgquery.addJoin(new Join("SPMTreeGroups", "SPMTreeRelation", new String[]{"GID"}, new String[]{"GID"}, Join.INNER_JOIN));
            criteria = new Criteria(new Column("SPMTreeRelation", "ISLEAF"), "0", QueryConstants.EQUAL);
            criteria = criteria.or(new Criteria(new Column("SPMTreeRelation", "ISLEAF"), "2", QueryConstants.EQUAL));
            // The SPM tree excludes only GIDs 0 and 1, otherwise using the same ISLEAF filter as
            // the IPAM tree.
            criteria = criteria.and(new Criteria(new Column("SPMTreeGroups", "GID"), new String[]{"0", "1"}, QueryConstants.NOT_IN));
            spmgquery.setCriteria(criteria);
            DataObject spmDoj = DataAccess.get(spmgquery);
            itr = spmDoj.getRows("SPMTreeGroups");
            Row spmRow = null;
            Row sspmRow = null;
            while (itr.hasNext()) {
                spmRow = (Row) itr.next();
                Object gid = spmRow.get("GID");
                Object gname = spmRow.get("GROUPNAME");
                sspmRow = scopeDoj.getRow("OpUUserScopeForGroup", new Criteria(new Column("OpUUserScopeForGroup", "GROUP_ID"), gid, QueryConstants.EQUAL).and(new Criteria(new Column("OpUUserScopeForGroup", "Tool_ID"), 2, QueryConstants.EQUAL)));
                if (gname!= null && gname.equals("opu.common.DEFAULT_GROUP")) {
                    gname = I18nUtil.getMsg(gname.toString());
                }
                if (sspmRow != null) {
                    spmSelGroup.put(gid, gname);
                } else {
                    spmAvailGroup.put(gid, gname);
                }
            }
            spmG.put("SelectedGroups", spmSelGroup);
            spmG.put("AvailableGroups", spmAvailGroup);
            logger.log(Level.WARNING, " OpUtilsUserScopeUtil getSelectedUserScopeGroup method... spmG  " + spmG);
            SelectQuery opustq = new SelectQueryImpl(new Table("OpUUserScopeSettings"));
            opustq.addSelectColumn(new Column("OpUUserScopeSettings", "*"));
            opustq.setCriteria(new Criteria(new Column("OpUUserScopeSettings", "USER_ID"), userid, QueryConstants.EQUAL));
            DataObject stnDoj = DataAccess.get(opustq);
            Row ipamsr = stnDoj.getRow("OpUUserScopeSettings", new Criteria(new Column("OpUUserScopeSettings", "Tool_ID"), 1, QueryConstants.EQUAL));
            Row spmsr = stnDoj.getRow("OpUUserScopeSettings", new Criteria(new Column("OpUUserScopeSettings", "Tool_ID"), 2, QueryConstants.EQUAL));

            // Both tool settings rows must exist; if either is missing, the groups built above are
            // not returned.
            if(ipamsr != null && spmsr != null){
                Map ipamsg = new HashMap();
                ipamsg.put("ipamsettings", ipamsr.get("OPTIONS"));
                if (ipamG != null) {
                    ipamsg.put("groups", ipamG);
                }
                Map spmsg = new HashMap();
                spmsg.put("spmsettings", spmsr.get("OPTIONS"));
                if (spmG != null) {
                    spmsg.put("groups", spmG);
                }
                opuG.put("IPAM", ipamsg);
                opuG.put("SPM", spmsg);
                logger.log(Level.WARNING, " OpUtilsUserScopeUtil getSelectedUserScopeGroup method... opuG  " + opuG);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, " OpUtilsUserScopeUtil getSelectedUserScopeGroup Exception " + ex);
        }
        return opuG;
    }
    
    /**
     * Replaces a user's whole scope: it deletes all three scope tables' rows for the user, then
     * adds fresh rows built from the form properties. It runs only when the caller is the default
     * admin user, and every other caller returns without changes.
     */
    public void updateUserScope(Properties addUserProps,Object userid) {
        try {
            if(!isSuperAdminUser()){
                return;
            }
            DataObject dataObj = DataAccess.constructDataObject();
            logger.log(Level.WARNING," OpUtilsUserScopeUtil updateUserScope going to delete existing oputils user scope details "+userid);
            // The delete commits right away, separate from the add below, so if the add fails the
            // user is left with no scope rows.
            deleteUserScopeDetails(userid);
            logger.log(Level.WARNING," OpUtilsUserScopeUtil updateUserScope going to deleted existing "+userid);
            addUserScope(dataObj, addUserProps, userid);
            // addUserScope adds nothing when IPAM options are absent, and an empty DataObject is
            // not written.
            if (!dataObj.isEmpty()) {
                DataAccess.add(dataObj);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, " OpUtilsUserScopeUtil updateUserScope Exception"+ex);
        }
    }

    /**
     * Used when a new user is being created: the user id is read from the AaaUser row already in
     * the DataObject, and the scope rows go into that same object for the caller to persist.
     */
    public void addUserScope(DataObject dobj, Properties addUserProps) {
        addUserScope(dobj, addUserProps,null);
    }

    /**
     * Reads the properties ipamstnoptions, spmstnoptions, ipamgroups and spmgroups (group ids as
     * comma-separated text). It adds one settings row per tool, one group row for each listed
     * group and each of its descendants, and one device row for each subnet or switch found in the
     * listed groups. Rows are only staged in dobj, and the cache entry for the user is rebuilt at
     * the end.
     */
    private void addUserScope(DataObject dobj, Properties addUserProps,Object userid) {
        try {
            // Precondition for the two-argument overload: dobj must hold an AaaUser row, otherwise
            // getRow yields null and the exception is logged with nothing added.
            if(userid == null){
                Row userRow = dobj.getRow("AaaUser");
                userid = userRow.get("USER_ID");
            }

            String ipamsettings = (String) addUserProps.get("ipamstnoptions");
            // Treats both a missing value and the text "null" as scope disabled. Neither tool gets
            // a settings row then, because SPM options are only read after this check.
            if(ipamsettings == null || ipamsettings.equals("null")){
                logger.log(Level.WARNING," OpUtilsUserScopeUtil addUserScope :: oputils scope is not enabled for user id "+userid);
                return;
            }
            Row opusettings = new Row("OpUUserScopeSettings");
            opusettings.set("Tool_ID", 1);
            opusettings.set("USER_ID", userid);
            opusettings.set("OPTIONS", ipamsettings);
            dobj.addRow(opusettings);
            // The SPM settings row is added even when spmstnoptions is absent, leaving OPTIONS
            // null, which the scope checks read as not scoped.
            String spmsettings = (String) addUserProps.get("spmstnoptions");
            opusettings = new Row("OpUUserScopeSettings");
            opusettings.set("Tool_ID", 2);
            opusettings.set("USER_ID", userid);
            opusettings.set("OPTIONS", spmsettings);
            dobj.addRow(opusettings);
            
            String ipamgroups = (String) addUserProps.get("ipamgroups");
            List allGroupId = new ArrayList();
            if (ipamgroups != null) {
                IPAMTreeAction ipamtreeaction = new IPAMTreeAction();
                String groupid[] = ipamgroups.split(",");
                for (int g = 0; g < groupid.length; g++) {
                    // Deduplicates by value across all listed groups and their children. Example:
                    // "5,7", where 5 has child 8 and 7 has child 8, produces group rows 5, 8, 7 in
                    // that order. A non-numeric id throws NumberFormatException and ends the whole
                    // method.
                    if (!allGroupId.contains(Long.valueOf(groupid[g]).longValue())) {
                        allGroupId.add(Long.valueOf(Long.valueOf(groupid[g]).longValue()));
                    }
                    ArrayList list = ipamtreeaction.getAllChildGroupIDs(groupid[g]);
                    for (int sg = 0; sg < list.size(); sg++) {
                        if (!allGroupId.contains(Long.valueOf("" + list.get(sg)).longValue())) {
                            allGroupId.add(Long.valueOf(Long.valueOf("" + list.get(sg)).longValue()));
                        }
                    }
                }
                Row opugroup = null;
                Iterator gitr = allGroupId.iterator();
                while (gitr.hasNext()) {
                    opugroup = new Row("OpUUserScopeForGroup");
                    opugroup.set("Tool_ID", 1);
                    opugroup.set("USER_ID", userid);
                    opugroup.set("GROUP_ID", gitr.next());
                    dobj.addRow(opugroup);
                }
                // Device rows come from the ids exactly as listed, not from the expanded child
                // list; getSubnetIdsFromGroups never returns null, so the null check always
                // passes.
                Long subnetids[] = getSubnetIdsFromGroups(groupid);
                if (subnetids != null) {
                    for (int i = 0; i < subnetids.length; i++) {
                        opugroup = new Row("OpUUserScopeForDevice");
                        opugroup.set("Tool_ID", 1);
                        opugroup.set("USER_ID", userid);
                        opugroup.set("DEVICE_ID", subnetids[i]);
                        dobj.addRow(opugroup);
                    }
                }
            }
            String spmgroups = (String) addUserProps.get("spmgroups");
            if (spmgroups != null) {
                SPMTreeAction spmtreeaction = new SPMTreeAction();
                String groupid[] = spmgroups.split(",");
                allGroupId = new ArrayList();
                for (int g = 0; g < groupid.length; g++) {
                    if (!allGroupId.contains(Long.valueOf(groupid[g]).longValue())) {
                        allGroupId.add(Long.valueOf(Long.valueOf(groupid[g]).longValue()));
                    }
                    ArrayList list = spmtreeaction.getAllChildGroupIDs(groupid[g]);
                    for (int sg = 0; sg < list.size(); sg++) {
                        if (!allGroupId.contains(Long.valueOf("" + list.get(sg)).longValue())) {
                            allGroupId.add(Long.valueOf(Long.valueOf("" + list.get(sg)).longValue()));
                        }
                    }
                }
                Row opugroup = null;
                Iterator gitr = allGroupId.iterator();
                while (gitr.hasNext()) {
                    opugroup = new Row("OpUUserScopeForGroup");
                    opugroup.set("Tool_ID", 2);
                    opugroup.set("USER_ID", userid);
                    opugroup.set("GROUP_ID", gitr.next());
                    dobj.addRow(opugroup);
                }
                // Switch device rows come from the listed SPM group ids through
                // getSwitchIdsFromGroups, which already removes duplicates.
                ArrayList switchis = getSwitchIdsFromGroups(groupid);
                if (switchis!=null) {
                    for (int i = 0; i < switchis.size(); i++) {
                        opugroup = new Row("OpUUserScopeForDevice");
                        opugroup.set("Tool_ID", 2);
                        opugroup.set("USER_ID", userid);
                        opugroup.set("DEVICE_ID", switchis.get(i));
                        dobj.addRow(opugroup);
                    }
                }
            }
            // updating user scope data in memory
            updateUserScopeDetailsInMemory(userid,true);
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, " OpUtilsUserScopeUtil addUserScope Exception " + ex);
        }
    }

    /**
     * Collects the distinct switch ids of the given groups in first-seen order. If a lookup fails,
     * the ids gathered so far are returned, and the result is never null.
     */
    public ArrayList getSwitchIdsFromGroups(String[] groupid){
        ArrayList allswitchid = new ArrayList();
        try {
            for (int i = 0; i < groupid.length; i++) {
                SPMTreeAction spmTreeAction = new SPMTreeAction();
                ArrayList groupOIDs = spmTreeAction.getSwitchIdFromGroup(groupid[i]);
                for (int sg = 0; sg < groupOIDs.size(); sg++) {
                    // The cast requires SPMTreeAction to return Long elements; the unboxed value
                    // is reboxed so contains compares by value.
                    if (!allswitchid.contains(((Long)groupOIDs.get(sg)).longValue())) {
                        allswitchid.add(Long.valueOf(((Long)groupOIDs.get(sg)).longValue()));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, " OpUtilsUserScopeUtil getSwitchIdsFromGroups Exception " + ex);
        }
        return allswitchid;
    }

    /**
     * Same collection as getSwitchIdsFromGroups for IPAM subnets, returned as an array that may be
     * empty but is never null.
     */
    private Long[] getSubnetIdsFromGroups(String[] groupid) {
        List allgroupid = new ArrayList();
        try {
            for (int i = 0; i < groupid.length; i++) {
                IPAMTreeAction ipamtreeaction = new IPAMTreeAction();
                ArrayList groupOIDs = ipamtreeaction.getSubnetIdFromGroup(groupid[i]);
                for (int sg = 0; sg < groupOIDs.size(); sg++) {
                    long subid = ((Long) groupOIDs.get(sg)).longValue();
                    if (!allgroupid.contains(subid)) {
                        allgroupid.add(Long.valueOf(subid));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, " OpUtilsUserScopeUtil getSubnetIdsFromGroups Exception " + ex);
        }
        // Converted after the try block, so the ids gathered before a failure are still returned.
        Long[] fgid = new Long[allgroupid.size()];
        for (int i = 0; i < allgroupid.size(); i++) {
            fgid[i] = ((Long) allgroupid.get(i)).longValue();
        }
        return fgid;
    }

    /**
     * Removes the given IPAM groups and subnets from every user's scope, matching only Tool_ID 1
     * rows. The group delete runs first and commits on its own, so a failure in the device delete
     * leaves the group rows already removed.
     */
    public void deleteIPAMUserScopeGroups(ArrayList groupids,ArrayList subnetids){
        try{
            Criteria cr = new Criteria(new Column("OpUUserScopeForGroup", "GROUP_ID"), groupids.toArray(), QueryConstants.IN).and(new Column("OpUUserScopeForGroup", "Tool_ID"), 1, QueryConstants.EQUAL);
            DataAccess.delete("OpUUserScopeForGroup", cr);

            cr = new Criteria(new Column("OpUUserScopeForDevice", "DEVICE_ID"), subnetids.toArray(), QueryConstants.IN).and(new Column("OpUUserScopeForDevice", "Tool_ID"), 1, QueryConstants.EQUAL);
            DataAccess.delete("OpUUserScopeForDevice", cr);
        }catch(Exception ex){
            ex.printStackTrace();
            logger.log(Level.WARNING," OpUtilsUserScopeUtil deleteIPAMUserScopeGroups Exception"+ex);
        }
    }
    
    /**
     * SPM counterpart of deleteIPAMUserScopeGroups, deleting Tool_ID 2 group and switch rows for
     * all users.
     */
    public void deleteSPMUserScopeGroups(ArrayList groupids,ArrayList switchids){
        try{
            Criteria cr = new Criteria(new Column("OpUUserScopeForGroup", "GROUP_ID"), groupids.toArray(), QueryConstants.IN).and(new Column("OpUUserScopeForGroup", "Tool_ID"), 2, QueryConstants.EQUAL);
            DataAccess.delete("OpUUserScopeForGroup", cr);
            
            cr = new Criteria(new Column("OpUUserScopeForDevice", "DEVICE_ID"), switchids.toArray(), QueryConstants.IN).and(new Column("OpUUserScopeForDevice", "Tool_ID"), 2, QueryConstants.EQUAL);
            DataAccess.delete("OpUUserScopeForDevice", cr);
        }catch(Exception ex){
            ex.printStackTrace();
            logger.log(Level.WARNING," OpUtilsUserScopeUtil deleteSPMUserScopeGroups Exception"+ex);
        }
    }
    
    /**
     * Called when a switch is placed in a group: every user whose SPM scope holds that group gets
     * a device row for the switch. If no user holds the group, any existing Tool_ID 2 device rows
     * for the switch are deleted for all users.
     */
    public void addSwitchINScopeTable(String groupid,Object switchid){
        try{
            SelectQuery spmgquery = new SelectQueryImpl(new Table("OpUUserScopeForGroup"));
            spmgquery.addSelectColumn(new Column("OpUUserScopeForGroup", "*"));
            Criteria criteria = new Criteria(new Column("OpUUserScopeForGroup", "GROUP_ID"), groupid, QueryConstants.EQUAL).and(new Column("OpUUserScopeForGroup", "Tool_ID"), 2, QueryConstants.EQUAL);
            spmgquery.setCriteria(criteria);
            DataObject spmDoj = DataAccess.get(spmgquery);
            // A size of -1 is taken as no matching group rows; only that value takes the delete
            // branch.
            if (spmDoj.size("OpUUserScopeForGroup") == -1) {
                Criteria criteria1 = new Criteria(new Column("OpUUserScopeForDevice", "DEVICE_ID"), switchid, QueryConstants.EQUAL).and(new Column("OpUUserScopeForDevice", "Tool_ID"), 2, QueryConstants.EQUAL);
                DataAccess.delete("OpUUserScopeForDevice", criteria1);
            } else {
                Iterator itr = spmDoj.getRows("OpUUserScopeForGroup");
                DataObject dataObj = DataAccess.constructDataObject();
                Row spmgr = null;
                Row opugroup = null;
                while (itr.hasNext()) {
                    spmgr = (Row) itr.next();
                    opugroup = new Row("OpUUserScopeForDevice");
                    opugroup.set("Tool_ID", 2);
                    opugroup.set("USER_ID", spmgr.get("USER_ID"));
                    opugroup.set("DEVICE_ID", switchid);
                    dataObj.addRow(opugroup);
                }
                if (!dataObj.isEmpty()) {
                    DataAccess.add(dataObj);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
            logger.log(Level.WARNING," OpUtilsUserScopeUtil addSwitchINScopeTable Exception"+ex);
        }
    }

    /**
     * IPAM counterpart of addSwitchINScopeTable: it grants the new subnet to each user who holds
     * the group under Tool_ID 1, or removes the subnet's Tool_ID 1 device rows when no one holds
     * the group.
     */
    public void addSubnetINScopeTable(Long groupid,Long netid){
        try{
            SelectQuery spmgquery = new SelectQueryImpl(new Table("OpUUserScopeForGroup"));
            spmgquery.addSelectColumn(new Column("OpUUserScopeForGroup", "*"));
            Criteria criteria = new Criteria(new Column("OpUUserScopeForGroup", "GROUP_ID"), Long.valueOf(groupid.longValue()), QueryConstants.EQUAL).and(new Column("OpUUserScopeForGroup", "Tool_ID"), 1, QueryConstants.EQUAL);
            spmgquery.setCriteria(criteria);
            DataObject spmDoj = DataAccess.get(spmgquery);
            if(spmDoj.size("OpUUserScopeForGroup") == -1){
                Criteria criteria1 = new Criteria(new Column("OpUUserScopeForDevice", "DEVICE_ID"), netid, QueryConstants.EQUAL).and(new Column("OpUUserScopeForDevice", "Tool_ID"), 1, QueryConstants.EQUAL);
                DataAccess.delete("OpUUserScopeForDevice", criteria1);
            }else{
                Iterator itr= spmDoj.getRows("OpUUserScopeForGroup");
                DataObject dataObj = DataAccess.constructDataObject();
                Row spmgr=null;Row opugroup = null;
                while(itr.hasNext()){
                    spmgr = (Row)itr.next();
                    opugroup = new Row("OpUUserScopeForDevice");
                    opugroup.set("Tool_ID", 1);
                    opugroup.set("USER_ID", spmgr.get("USER_ID"));
                    opugroup.set("DEVICE_ID", Long.valueOf(netid.longValue()));
                    dataObj.addRow(opugroup);
                }
                if (!dataObj.isEmpty()) {
                    DataAccess.add(dataObj);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
            logger.log(Level.WARNING," OpUtilsUserScopeUtil addSubnetINScopeTable Exception"+ex);
        }
    }
    
    /**
     * Deletes the user's rows for both tools from all three tables; each delete commits
     * separately, and a failure stops the remaining deletes.
     */
    private void deleteUserScopeDetails(Object userid){
        try{
            Criteria group = new Criteria(new Column("OpUUserScopeForGroup", "USER_ID"), userid, QueryConstants.EQUAL);
            DataAccess.delete("OpUUserScopeForGroup", group);
            Criteria device = new Criteria(new Column("OpUUserScopeForDevice", "USER_ID"), userid, QueryConstants.EQUAL);
            DataAccess.delete("OpUUserScopeForDevice", device);
            Criteria settings = new Criteria(new Column("OpUUserScopeSettings", "USER_ID"), userid, QueryConstants.EQUAL);
            DataAccess.delete("OpUUserScopeSettings", settings);
        }catch(Exception ex){
            ex.printStackTrace();
            logger.log(Level.WARNING," OpUtilsUserScopeUtil deleteUserScopeDetails Exception"+ex);
        }
    }

    /**
     * A scoped creator gets the new group added to their own scope; otherwise the group inherits
     * every user who holds its parent group.
     */
    public void addIPAMGroupINScopeTable(Object groupid,Long parentid){
        if(isIPAMScopeUser()){
            addTreeGroupINScopeTable(1,true,groupid,parentid);
        }else{
            addTreeGroupINScopeTable(1,false,groupid,parentid);
        }
    }
    public void addSPMGroupINScopeTable(Object groupid,Long parentid){
        if(isSPMScopeUser()){
            addTreeGroupINScopeTable(2,true,groupid,parentid);
        }else{
            addTreeGroupINScopeTable(2,false,groupid,parentid);
        }
    }
    /**
     * With isScopeUser true it writes one group row for the current user. Otherwise it copies each
     * USER_ID that holds parentid under this tool onto groupid. Example: parent 20 is held by
     * users 3 and 9, so new group 21 gets rows (3, 21) and (9, 21).
     */
    private void addTreeGroupINScopeTable(int toolid,boolean isScopeUser,Object groupid,Long parentid){


        try{
            if(isScopeUser){
                Row opugroup = new Row("OpUUserScopeForGroup");
                opugroup.set("Tool_ID", toolid);
                opugroup.set("USER_ID", getLoginUser());
                opugroup.set("GROUP_ID", groupid);
                DataObject dataObj = DataAccess.constructDataObject();
                dataObj.addRow(opugroup);
                DataAccess.add(dataObj);
            }else{
                // parentid is unboxed here, so a null parent throws on this branch; the exception
                // is logged and no rows are added.
                SelectQuery spmgquery = new SelectQueryImpl(new Table("OpUUserScopeForGroup"));
                spmgquery.addSelectColumn(new Column("OpUUserScopeForGroup", "*"));
                Criteria criteria = new Criteria(new Column("OpUUserScopeForGroup", "GROUP_ID"), Long.valueOf(parentid.longValue()), QueryConstants.EQUAL).and(new Column("OpUUserScopeForGroup", "Tool_ID"), toolid, QueryConstants.EQUAL);
                spmgquery.setCriteria(criteria);
                DataObject spmDoj = DataAccess.get(spmgquery);

                Iterator itr= spmDoj.getRows("OpUUserScopeForGroup");
                DataObject dataObj = DataAccess.constructDataObject();
                Row spmgr=null;Row opugroup = null;
                while(itr.hasNext()){
                    spmgr = (Row)itr.next();
                    opugroup = new Row("OpUUserScopeForGroup");
                    opugroup.set("Tool_ID", toolid);
                    opugroup.set("USER_ID", spmgr.get("USER_ID"));
                    opugroup.set("GROUP_ID", groupid);
                    dataObj.addRow(opugroup);
                }
                 if (!dataObj.isEmpty()) {
                    DataAccess.add(dataObj);
                }

            }

        }catch(Exception ex){
            ex.printStackTrace();
            logger.log(Level.WARNING," OpUtilsUserScopeUtil addTreeGroupINScopeTable Exception"+ex);}

    }
    
    /**
     * The default admin user and users not scoped for IPAM may access any group; only scoped users
     * are checked against their stored group rows.
     */
    public boolean isIPAMGroupAssociateWithUser(Long groupid){
        if(isSuperAdminUser()){return true;}
        if(isIPAMScopeUser()){
            return isGroupAssociateWithUser(1, groupid);
        }else{
            return true;
        }
    }
    public boolean isSPMGroupAssociateWithUser(Long groupid){
        if(isSuperAdminUser()){return true;}
        if(isSPMScopeUser()){
             return isGroupAssociateWithUser(2,groupid);
        }else{
            return true;
        }
    }
    public boolean isIPAMSubnetAssociateWithUser(Long netid){
        if(isSuperAdminUser()){return true;}
        if(isIPAMScopeUser()){
            return isDeviceAssociateWithUser(1,netid);
        }else{
            return true;
        }
    }
    public boolean isSPMSwitchAssociateWithUser(Long configid){
        if(isSuperAdminUser()){return true;}
        if(isSPMScopeUser()){
            return isDeviceAssociateWithUser(2,configid);
        }else{
            return true;
        }
    } 

    /**
     * True when a group row exists for this group, tool and current user; false when the size is
     * -1 or the query throws.
     */
    private boolean isGroupAssociateWithUser(int tool,Long groupid){
        try{
            SelectQuery spmgquery = new SelectQueryImpl(new Table("OpUUserScopeForGroup"));
            spmgquery.addSelectColumn(new Column("OpUUserScopeForGroup", "*"));
            Criteria criteria = new Criteria(new Column("OpUUserScopeForGroup", "GROUP_ID"),Long.valueOf(groupid.longValue()), QueryConstants.EQUAL).and(new Column("OpUUserScopeForGroup", "Tool_ID"), tool, QueryConstants.EQUAL).and(new Column("OpUUserScopeForGroup","USER_ID"),getUserID(),QueryConstants.EQUAL);
            spmgquery.setCriteria(criteria);
            DataObject dataObj = DataAccess.get(spmgquery);
            // Any size other than -1 counts as associated, since -1 is the only value treated as
            // empty.
            if (dataObj.size("OpUUserScopeForGroup") == -1) {
                return false;
            }else{
                logger.log(Level.WARNING, "isGroupAssociateWithUser() :: this group is associated with this user.  Criteria "+criteria);
                return true;
            }
            
        }catch(Exception ex){
            ex.printStackTrace();
            logger.log(Level.WARNING," OpUtilsUserScopeUtil isGroupAssociateWithUser() Exception"+ex); 
        }
        return false;
    }

    /**
     * Same check as isGroupAssociateWithUser, run against the device table; it is public and does
     * not itself check for the default admin user or scoped users.
     */
    public boolean isDeviceAssociateWithUser(int tool,Long deviceid){
        try{
            SelectQuery spmgquery = new SelectQueryImpl(new Table("OpUUserScopeForDevice"));
            spmgquery.addSelectColumn(new Column("OpUUserScopeForDevice", "*"));
            Criteria criteria = new Criteria(new Column("OpUUserScopeForDevice", "DEVICE_ID"),Long.valueOf(deviceid.longValue()), QueryConstants.EQUAL).and(new Column("OpUUserScopeForDevice", "Tool_ID"), tool, QueryConstants.EQUAL).and(new Column("OpUUserScopeForDevice","USER_ID"),getUserID(),QueryConstants.EQUAL);
            spmgquery.setCriteria(criteria);
            DataObject dataObj = DataAccess.get(spmgquery);
            if(dataObj.size("OpUUserScopeForDevice") == -1){
                return false;
            }else{
                return true;
            }

        }catch(Exception ex){
            ex.printStackTrace();
            logger.log(Level.WARNING," OpUtilsUserScopeUtil isDeviceAssociateWithUser Exception"+ex);
        }
        return false;
    }
    
    /**
     * Returns the switches of a group that are also in the current user's SPM device scope. It
     * returns null when none match or on any exception, so callers must handle null.
     */
    public Long[] getSwitchesListByGroup(long groupid1) {
        Long[] groupid = null;
        try {
            SPMTreeAction spmTreeAction=new SPMTreeAction();
            ArrayList configids=spmTreeAction.getSwitchIdFromGroup(""+groupid1);
            SelectQuery ipamgquery = new SelectQueryImpl(new Table("SPMTreeToSwitch"));
            ipamgquery.addSelectColumn(new Column("SPMTreeToSwitch", "*"));
            Criteria criteria = new Criteria(new Column("SPMTreeToSwitch", "CONFIG_ID"), configids.toArray(), QueryConstants.IN);
            ipamgquery.setCriteria(criteria);
            RelationalAPI.getInstance().getSelectSQL(ipamgquery);
            DataObject ipamDoj = DataAccess.get(ipamgquery);
            groupid = new Long[ipamDoj.size("SPMTreeToSwitch")];
            Iterator itr = ipamDoj.getRows("SPMTreeToSwitch");
            Row ipamRow = null;
            List netIds=new ArrayList();
            while (itr.hasNext()) {
                ipamRow = (Row) itr.next();
                netIds.add(ipamRow.get("CONFIG_ID"));
            }
            SelectQuery gquery = new SelectQueryImpl(new Table("OpUUserScopeForDevice"));
            gquery.addSelectColumn(new Column("OpUUserScopeForDevice", "*"));
            gquery.setCriteria(new Criteria(new Column("OpUUserScopeForDevice", "USER_ID"), getLoginUser(), QueryConstants.EQUAL).and(new Criteria(new Column("OpUUserScopeForDevice", "Tool_ID"), 2, QueryConstants.EQUAL)).and(new Column("OpUUserScopeForDevice", "DEVICE_ID"), netIds.toArray(), QueryConstants.IN));
            DataObject scopeDoj = DataAccess.get(gquery);
              // An empty match returns null here, unlike getSubnetListByGroup, which returns an
              // empty array.
              if (scopeDoj.size("OpUUserScopeForDevice") == -1) {
                return null;
            } else {
                groupid = new Long[scopeDoj.size("OpUUserScopeForDevice")];
                itr = scopeDoj.getRows("OpUUserScopeForDevice");
                Row ugroup = null;
                int index = 0;
                while (itr.hasNext()) {
                    ugroup = (Row) itr.next();
                    groupid[index] = Long.parseLong("" + ugroup.get("DEVICE_ID"));
                    index++;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING," OpUtilsUserScopeUtil getSwitchesListByGroup Exception"+ex);
            return null;
        }
        return groupid;
    }
    /**
     * Resolves the session user lazily when both constructors left the name null.
     */
    public String getLoginUserName() {
        if(loginUserName==null){
            loginUserName = com.adventnet.netutils.fw.util.WebClientUtilities.getLoggedInUserName();
        }
        return loginUserName;
    }
    /**
     * Resolves the subnet address to its net id, then applies the same device-scope check as the
     * Long overload, with the same pass-through for the default admin user and unscoped users.
     */
    public boolean isIPAMSubnetAssociateWithUser(String subnetAddr) {
        if(isSuperAdminUser()){return true;}
        if(isIPAMScopeUser()){
            String netid=SubnetUsageProvider.getSubNetId(subnetAddr);
            return isDeviceAssociateWithUser(1,Long.valueOf(netid));
        }else{
            return true;
        }
    }
    /**
     * Looks up the switch's config id by name; an unknown name or a failed lookup returns false
     * for scoped users, while the default admin user and unscoped users always get true.
     */
    public boolean isSPMSwitchAssociateWithUser(String switchname) {
        if(isSuperAdminUser()){return true;}
        if(isSPMScopeUser()){
            try {
                Object configid = SPMUtil.getConfigID(switchname);
                if(configid == null){
                    return false;
                }
                return isSPMSwitchAssociateWithUser((Long)configid);
            } catch (Exception ex) {
                ex.printStackTrace();
                logger.log(Level.WARNING," OpUtilsUserScopeUtil isSPMSwitchAssociateWithUser Exception"+ex);
            }
        }else{
            return true;
        }
        return false;
    }
}
