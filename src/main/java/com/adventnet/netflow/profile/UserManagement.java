/*
 * Reads and adjusts user-management records through the persistence layer: it lists users with
 * their authentication properties, fetches recent login sessions, resolves role names and implied
 * roles, builds dashboard-name criteria, and saves a user's resource permissions and time zone.
 * Most methods build a SelectQuery, fetch a DataObject through NetFlowPersistenceRemote or
 * DataAccess, and walk its rows. One login-time method instead runs raw SQL over a JDBC connection
 * from RelationalAPI. Apart from the logger, no state is kept between calls, so the methods need
 * no particular call order. Except for doWithNFAResources, which rethrows, the methods that query
 * the database print failures and return whatever they had built, often an empty collection, 0 or
 * false.
 */
package com.adventnet.netflow.profile;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.netflow.credential.NFACredentialHandler;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * This class helps to deal with operations on Users
 */
public final class UserManagement {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    public static final String GUEST = "Guest";
    
    public static final String ADMINISTRATOR = "Administrator";
    
    public static final String OPERATOR = "Operator";
    
    /**
     * Method to retrieve list of all users
     */

    public ArrayList getUsersList(long uID) {
        // Passing false keeps the csreporter account in the result; a uID of -1 asks for every
        // user rather than one.
        return getUsersList(uID, false);
    }
    
    /**
     * Method to retrieve list of all users
     */

    public ArrayList getUsersList(long uID, final boolean exclCSReporter) {
        // Filled in FIRST_NAME order and returned even when the query fails, so callers get an
        // empty list rather than null on error.
        final ArrayList toRet = new ArrayList();
        final String USERINFO = "AaaUser";
        
        final Table userTable = new Table(USERINFO);

        final String[] coll = { "USER_ID" };
        final String[] login_id = { "LOGIN_ID" };
        final String[] acc_id = { "ACCOUNT_ID" };

        final SelectQuery selectUserInfoQuery = new SelectQueryImpl(userTable);
        // Joins follow the chain user → login → account → account status, plus user → properties,
        // so one fetch holds every row the loop below needs per user.
        selectUserInfoQuery.addJoin(new Join("AaaUser", "AaaUserProperty", coll, coll, 1));
        selectUserInfoQuery.addJoin(new Join("AaaUser", "AaaLogin", coll, coll, 1));
        selectUserInfoQuery.addJoin(new Join("AaaLogin", "AaaAccount", login_id, login_id, 1));
        selectUserInfoQuery.addJoin(new Join("AaaAccount", "AaaAccountStatus", acc_id, acc_id, 1));

        final Column userIDColumn = new Column(USERINFO, "USER_ID");
        selectUserInfoQuery.addSelectColumn(userIDColumn);

        final Column userNameColumn = new Column(USERINFO, "FIRST_NAME");
        selectUserInfoQuery.addSelectColumn(userNameColumn);

        final Column userDescColumn = new Column(USERINFO, "DESCRIPTION");
        selectUserInfoQuery.addSelectColumn(userDescColumn);

        selectUserInfoQuery.addSelectColumn(new Column("AaaUserProperty", "*"));
        selectUserInfoQuery.addSelectColumn(new Column("AaaLogin", "*"));
        selectUserInfoQuery.addSelectColumn(new Column("AaaAccount", "*"));
        selectUserInfoQuery.addSelectColumn(new Column("AaaAccountStatus", "*"));

        // Default filter on the DESCRIPTION value NOC_USERDetails, used when no single user is
        // requested.
        final Criteria c1 = new Criteria(new Column("AaaUser", "DESCRIPTION"), "NOC_USERDetails", 1);

        selectUserInfoQuery.setCriteria(c1);

        // setCriteria replaces c1 rather than ANDing onto it, so a lookup by id is not limited by
        // the description filter.
        if (uID != -1) {
            // The round trip through a string yields the same numeric value, boxed as a Long for
            // the criterion.
            final Long id = new Long(new Long(uID).toString());
            selectUserInfoQuery.setCriteria(new Criteria(new Column("AaaUser", "USER_ID"), id, 0));

        }
        
        // Because a criterion is always set above, the csreporter name criterion is in practice
        // ANDed onto it; the else branch covers a query with no criterion.
        if(exclCSReporter) {
            Criteria selCrit = selectUserInfoQuery.getCriteria();
            if(selCrit != null) {
                selCrit = selCrit.and(new Criteria(new Column("AaaUser", "FIRST_NAME"), new String("csreporter"), 1));
            }
            else {
                selCrit = new Criteria(new Column("AaaUser", "FIRST_NAME"), new String("csreporter"), 1);
            }
            selectUserInfoQuery.setCriteria(selCrit);
        }

        // Sorting based on User Name
        final SortColumn sort = new SortColumn(USERINFO, "FIRST_NAME", false);
        selectUserInfoQuery.addSortColumn(sort);

        try {
            final DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(selectUserInfoQuery);

            final Iterator userIterator = queryDataObj.getRows(USERINFO);
            while (userIterator.hasNext()) {
                final Row userRow = (Row) userIterator.next();

                final long userID = (long) userRow.get("USER_ID");
                final String userName = (String) userRow.get("FIRST_NAME");
                final String userDesc = (String) userRow.get("DESCRIPTION");
                final User user = new User(userID, userName, userDesc);

                // Walks the joined rows from the user's login to the account and then to its
                // status, using the relations in the fetched DataObject, to find the status of
                // this user's account.
                final Row accountStatusRow = queryDataObj.getRow("AaaAccountStatus", queryDataObj.getRow("AaaAccount", queryDataObj.getRow("AaaLogin", userRow)));

                // The expiry check matches the super-admin name exactly, while the auth-type
                // branch below matches it ignoring case.
                if(userName.equals(ITOMAAAUtil.getSuperAdminUserName()) && accountStatusRow.get("STATUS").equals("EXPIRED")){
                    continue; // SUPERADMIN should not be sent to client in case it is Expired
                }       
                // The super admin is always reported as local; its stored AUTH_METHOD,
                // CENTRAL_USER and LOGIN_ALLOWED properties are not read.
                if (userName.equalsIgnoreCase(ITOMAAAUtil.getSuperAdminUserName())) {
                    user.setAuthType("local");
                } else {
                    // Filters the already fetched property rows in memory by this user's id, so no
                    // extra query runs per user.
                    final Iterator propIterator = queryDataObj.getRows("AaaUserProperty", new Criteria(new Column("AaaUserProperty", "USER_ID"), Long.valueOf(userID), 0));
                    while (propIterator.hasNext()) {
                        final Row propRow = (Row) propIterator.next();
                        final String propName = (String) propRow.get("PROP_NAME");
                        if (propName.equals("AUTH_METHOD")) {
                            final String authType = (String) propRow.get("PROP_VALUE");
                            user.setAuthType(authType);
                        }
                        if (propName.equals("CENTRAL_USER")) {
                            // Boolean.parseBoolean gives false for null or any text other than
                            // "true" in any case, so odd values count as false.
                            user.setCentralUser(Boolean.parseBoolean((String) propRow.get("PROP_VALUE")));
                        }
                        if (propName.equals("LOGIN_ALLOWED")) {
                            user.setLoginAllowed(Boolean.parseBoolean((String) propRow.get("PROP_VALUE")));
                        }
                    }
                }
                // On an MSP probe, central users whose login is not allowed are left out of the
                // list.
                if(NmsUtil.isMSPProbe && user.isCentralUser() && !user.isLoginAllowed()) {
                    continue;
                }
                toRet.add(user);

            }
        } catch (Exception e) {
            nfLogger.severe("Exception retrieving User Information " + e.getMessage());
            e.printStackTrace();
        }
        return toRet;
    }

    /**
     * Copies the map's keys into a Long array in the map's iteration order; returns null rather
     * than an empty array for a null or empty map.
     */
    private Long[] getKeyArray(HashMap grpInf) {
        if (grpInf == null || grpInf.isEmpty()) {
            return null;
        }
        final Iterator<Long> iter = grpInf.keySet().iterator();
        final Long[] arr = new Long[grpInf.size()];
        int count = 0;
        while (iter.hasNext()) {
            arr[count++] = iter.next();
        }
        return arr;
    }

    /**
     * Turns an empty array into null so the credential handler receives null for "no selection"
     * rather than a zero-length array.
     */
    private Long[] getIdArray(Long[] devIdArr) {
        if (devIdArr == null || devIdArr.length < 1) {
            return null;
        }
        return devIdArr;
    }

    /**
     * True as soon as any user property anywhere holds the value radius; a failed query is
     * reported as false.
     */
    private boolean isExternalAuthenticationEnabled() {
        try {
            final SelectQuery userProp = new SelectQueryImpl(new Table("AaaUserProperty"));
            userProp.addSelectColumn(new Column(null, "*"));
            final Criteria radCri = new Criteria(new Column("AaaUserProperty", "PROP_VALUE"), "radius", 0);
            userProp.setCriteria(radCri);
            final DataObject userPropDO = NetFlowPersistenceRemote.getPersistence().get(userProp);
            if (!userPropDO.isEmpty()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Scans every property value of the user with this login name, ignoring case. If reading a row
     * fails part way, the method returns true only if a radius value had already been seen.
     */
    public boolean isRadiusUser(String loginName) {
        final String[] coll = { "USER_ID" };
        Row propRow = null;
        String propVal = null;
        DataObject radDO = null;
        boolean isRadius = false;
        try {
            final SelectQuery radQuery = new SelectQueryImpl(new Table("AaaLogin"));
            radQuery.addJoin(new Join("AaaLogin", "AaaUserProperty", coll, coll, 2));
            radQuery.setCriteria(new Criteria(new Column("AaaLogin", "NAME"), loginName, 0));
            radQuery.addSelectColumn(new Column("AaaUserProperty", "*"));
            radDO = com.adventnet.persistence.DataAccess.get(radQuery);
            final Iterator radItr = radDO.getRows("AaaUserProperty");
            while (radItr.hasNext()) {
                propRow = (Row) radItr.next();
                propVal = (String) propRow.get("PROP_VALUE");
                if (propVal.equalsIgnoreCase("radius")) {
                    isRadius = true;
                }
            }
        } catch (Exception excep) {
            excep.printStackTrace();
        }
        return isRadius;
    }

    /**
     * Method to retrieve last login time for a user
     */

    public HashMap getLastLoginTimeForUsers() {
        // Keyed by user id (a boxed Long); each value is a TreeMap from session open time to
        // status.
        final HashMap timeInfoHash = new HashMap();
        
        Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		TreeMap loginTimeMap = null;
		
		try {
			
			// rank() numbers each user's sessions from newest OPENTIME down, and RANK IN (1,2)
			// keeps the two most recent; sessions with equal open times share a rank, so a user
			// can get more than two entries.
			String query ="Select * from (Select AaaUser.USER_ID as USER_ID,AaaAccSession.OPENTIME as OPENTIME,AaaAccSession.STATUS as STATUS,rank() over(PARTITION BY AaaUser.USER_ID order by AaaAccSession.OPENTIME desc) as RANK from AaaAccount inner join AaaAccSession on AaaAccount.ACCOUNT_ID=AaaAccSession.ACCOUNT_ID inner join AaaLogin on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaUser.USER_ID=AaaLogin.USER_ID) as Table1 where RANK IN (1,2)";
			
			conn = RelationalAPI.getInstance().getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			
			while(rs.next()) {
				long userId = rs.getLong("USER_ID");
				long openTime = rs.getLong("OPENTIME");
				String status = rs.getString("STATUS");
				
				// Creates the per-user TreeMap on the first row for that user. Example: sessions
				// opened at 1000 and 2000 give {1000=status, 2000=status}, ordered ascending, so
				// lastKey() is the latest login.
				if((loginTimeMap = (TreeMap)timeInfoHash.get(userId)) == null){
					loginTimeMap = new TreeMap();
					timeInfoHash.put(userId,loginTimeMap);
				}
				loginTimeMap.put(openTime,status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// Closes the result set, statement and connection in the reverse order of opening,
			// each only if it was created, so a failure while connecting still reaches this block.
			try {
				if(rs != null){
					rs.close();
				}
				if(stmt != null){
					stmt.close();
				}
				if(conn != null){
					conn.close();
				}
				    
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        return timeInfoHash;
    }

    /**
     * Method to retrieve last login time for a user
     */

    public Hashtable getLastLoginTimeForUsers(ArrayList userIdList) {

        final String[] acc_id = { "ACCOUNT_ID" };
        final String[] login_id = { "LOGIN_ID" };
        final String[] user_id = { "USER_ID" };

        // Unlike the no-argument variant, this one runs one query per user id in userIdList and
        // returns a Hashtable.
        final Hashtable timeInfoHash = new Hashtable();
        Vector holder = null;
        DataObject loginTimeDO = null;
        Row accSessRow = null;
        Long userID = null;
        try {

            final SelectQuery loginTimeQuery = new SelectQueryImpl(new Table("AaaAccSession"));
            loginTimeQuery.addJoin(new Join("AaaAccSession", "AaaAccount", acc_id, acc_id, 2));
            loginTimeQuery.addJoin(new Join("AaaAccount", "AaaLogin", login_id, login_id, 2));
            loginTimeQuery.addJoin(new Join("AaaLogin", "AaaUser", user_id, user_id, 2));
            // The OPENTIME sort with false, together with the range set per user below, selects
            // each user's latest sessions rather than arbitrary ones.
            loginTimeQuery.addSortColumn(new SortColumn(new Column("AaaAccSession", "OPENTIME"), false));
            loginTimeQuery.addSelectColumn(new Column("AaaAccSession", "*"));
            loginTimeQuery.addSelectColumn(new Column("AaaUser", "*"));
            for (int i = 0; i < userIdList.size(); i++) {
                final TreeMap loginTimeMap = new TreeMap();
                holder = new Vector();
                userID = (Long) userIdList.get(i);
                // The same query object is reused for each id; setCriteria and setRange overwrite
                // the previous user's values before each fetch.
                loginTimeQuery.setCriteria(new Criteria(new Column("AaaUser", "USER_ID"), userID, 0));
                loginTimeQuery.setRange(new Range(1, 2));
                loginTimeDO = DataAccess.get(loginTimeQuery);
                final Row uRow = loginTimeDO.getRow("AaaAccSession", new Criteria(new Column("AaaLogin", "USER_ID"), userID, 0));
                final Iterator itr = loginTimeDO.getRows("AaaAccSession");
                long rCount = 0;
                while (itr.hasNext()) {
                    accSessRow = (Row) itr.next();
                    final Long lastLT = (Long) accSessRow.get("OPENTIME");
                    final String st = (String) accSessRow.get("STATUS");
                    loginTimeMap.put(lastLT, st);
                }
                // A user with no sessions still gets an entry, mapped to an empty TreeMap.
                timeInfoHash.put(userID, loginTimeMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeInfoHash;
    }
    
    /**
     * ANDs one DASHBOARD_NAME criterion per name, for example {"WAN","Qos"} gives crit(WAN) AND
     * crit(Qos); HashSet order varies, but AND does not depend on it. Null or empty input returns
     * null, so callers must treat null as "no criterion".
     */
    public static Criteria getDefaultDashCriteria(HashSet<String> defDashNames) {
        if(defDashNames == null || defDashNames.isEmpty() ){
            return null;
        }
        Criteria crit = null;
        final Iterator<String> iter = defDashNames.iterator();
        while(iter.hasNext()){
            if(crit == null){
                crit = new Criteria(new Column("NFADashboard", "DASHBOARD_NAME"), iter.next(), 1);
            }
            else{               
                crit = crit.and(new Criteria(new Column("NFADashboard", "DASHBOARD_NAME"), iter.next(), 1));
            }
        }
        return crit;
    }
    
    /**
     * Builds a new set of the eight built-in dashboard names on every call, so callers can change
     * it freely.
     */
    public static HashSet<String> getDefaultDashNames() {
        final HashSet<String> defDashNames = new HashSet<>();
        defDashNames.add("NetworkSnapShot");
        defDashNames.add("Top Stats");
        defDashNames.add("PRO PLUS");
        defDashNames.add("Across Top Stats");
        defDashNames.add("Top 10");
        defDashNames.add("Qos");
        defDashNames.add("WAN");
        defDashNames.add("Attacks");
        return defDashNames;
    }

    /**
     * Appends an IP group id to the IN-list stored in a permission's CRITERIA text.
     */
    private void addIPgToUser(long rID, String ipgID)
    {
        String ipGroupRole="";
        try{
        	SelectQuery sq=new SelectQueryImpl(new Table("AaaTablePermission"));
        	sq.addSelectColumn(new Column("AaaTablePermission","*"));
        	sq.setCriteria(new Criteria(new Column("AaaTablePermission","PERMISSION_ID"),Long.valueOf(rID),0));
        	DataObject dObj=DataAccess.get(sq);
        	if(!dObj.isEmpty())
        	ipGroupRole=(String) dObj.getFirstRow("AaaTablePermission").get("CRITERIA");
            
        	// replace swaps every ")" for a space, then two are added back after the new id.
        	// Example with id 7: "X IN (1,2))" becomes "X IN (1,2" and then "X IN (1,2,7))". When
        	// no permission row exists, the text starts empty and becomes ",7))".
        	ipGroupRole=ipGroupRole.trim();
        	ipGroupRole = ipGroupRole.replace(")", " ").trim();
        	ipGroupRole = ipGroupRole.replace(")"," ").trim();
        	ipGroupRole=ipGroupRole+","+ipgID+"))";
        	
        	UpdateQueryImpl updateConf =new UpdateQueryImpl("AaaTablePermission");
        	updateConf.setCriteria(new Criteria(new Column("AaaTablePermission","PERMISSION_ID"),Long.valueOf(rID),0));
            updateConf.setUpdateColumn("CRITERIA",ipGroupRole);
            NetFlowPersistenceRemote.getPersistence().update(updateConf);
            
        }catch(Exception e){
        	e.printStackTrace();
        }
        
    }
    
    /**
     * Returns 0 when no role has this name or the lookup fails, so 0 means "not found".
     */
    private long ipgRoleID(String ipgRoleName)
    {
    	long roleID = 0;
    	SelectQuery sq=new SelectQueryImpl(new Table("AaaRole"));
    	sq.addSelectColumn(new Column("AaaRole","*"));
    	sq.setCriteria(new Criteria(new Column("AaaRole","NAME"),ipgRoleName,0));
    	try{
	    	DataObject dObj=DataAccess.get(sq);
	    	if(!dObj.isEmpty())
	    	roleID=(Long) dObj.getFirstRow("AaaRole").get("ROLE_ID");
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return roleID;
    }
    
    /**
     * Reverse lookup of a role name in getAllRoles; gives 0 when the name is absent. If two roles
     * share a name, whichever comes first in HashMap iteration wins.
     */
    private long getRoleID(String gName, String gType) {
        long gID = 0;
        HashMap role = new HashMap();
    	role = getAllRoles();
    	Set set = role.entrySet();
		Iterator i = set.iterator();
		while(i.hasNext()) {
			Map.Entry me = (Map.Entry) i.next();
			if(me.getValue().equals(gName)){
				// Role ids are stored as strings in the map, so the key is parsed back to a long
				// here.
				gID = Long.valueOf((String)me.getKey());
				break;
			}
		}
        return gID;
    }
    
    /**
     * Maps ROLE_ID (as a string) to role NAME; an empty map means no roles or a failed query.
     */
    public HashMap<String, String> getAllRoles(){
    	SelectQuery sq = new SelectQueryImpl(new Table("AaaRole"));
    	sq.addSelectColumn(new Column("AaaRole","*"));
    	DataObject data=null;
    	HashMap<String, String> roleList = new HashMap<>();

    	String id="";
    	String name="";
		try {
			data = DataAccess.get(sq);
			// Reads the current row and then deletes it from the fetched DataObject, so the loop
			// moves forward and ends once the object is empty.
			while(!data.isEmpty()){
				Row row = data.getRow("AaaRole");
				id = String.valueOf((Long)row.get("ROLE_ID"));
				name = (String)row.get("NAME");
				data.deleteRow(row);
				roleList.put(id, name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return roleList;
    }

    /**
     * Returns, for each of the three built-in roles, the names of the roles it implies.
     */
    public HashMap<String, ArrayList<String>> getAllImpliedRole(){
    	HashMap<String, ArrayList<String>> impliedRoles = new HashMap<>();
    	HashMap<String, String> roles = getAllRoles();
    	SelectQuery sq = new SelectQueryImpl(new Table("AaaImpliedRole"));
    	sq.addSelectColumn(new Column("AaaImpliedRole","*"));
    	try {
    		ArrayList<String> list;
    		DataObject data;
    		// Role ids 9, 10 and 11 map to Administrator, Operator and Guest
    		for(int i=0 ; i<3; i++) {
    			// i = 0, 1, 2 queries role ids 9, 10, 11; the i checks below file the lists under
    			// the matching name constants.
    			sq.setCriteria(new Criteria(new Column("AaaImpliedRole", "ROLE_ID"), String.valueOf(9 + i),0));
    			list = new ArrayList<>();
    			data = DataAccess.get(sq);
    			while(!data.isEmpty()) {
    				Row row = data.getRow("AaaImpliedRole");
    				// Implied ids are turned into names through getAllRoles; an id missing from
    				// that map adds null to the list.
    				list.add(roles.get(String.valueOf((Long)row.get("IMPLIEDROLE_ID"))));
        			data.deleteRow(row);
    			}
    			if(i == 0) {
    				impliedRoles.put(ADMINISTRATOR, list);
    			}else if(i == 1){
    				impliedRoles.put(OPERATOR, list);
    			}else {
    				impliedRoles.put(GUEST, list);
    			}
    		}

    	}catch(Exception e ) {
    		e.printStackTrace();
    	}
    	return impliedRoles;

    }
    
    /**
     * Reads the id arrays, flags, user id and time zone from devMap; dObj is returned as passed.
     */
    public DataObject doWithNFAResources(final HashMap devMap, DataObject dObj) {
    	Long[] right = (Long[]) (Long[]) devMap.get("groupList");
    	Long[] rightip = (Long[]) (Long[]) devMap.get("groupListIP");
        Long[] rightBuss = (Long[]) (Long[]) devMap.get("groupListBuss");
        Long[] rightAp = (Long[]) (Long[]) devMap.get("groupListAP");
        Long[] rightSSID = (Long[]) (Long[]) devMap.get("groupListSSID");
        try
            {
                // addField wins when both flags are "true"; when neither is set, only the time
                // zone is updated. getIdArray passes null for empty selections.
                if ("true".equalsIgnoreCase((String) devMap.get("addField"))) {
                    NFACredentialHandler.getInstance().addNFAAuthConfig((Long) devMap.get("userId"), (Boolean)devMap.get("isAdmin"), getIdArray(right), getIdArray(rightBuss), getIdArray(rightip), getIdArray(rightAp), getIdArray(rightSSID));
                }
                else if ("true".equalsIgnoreCase((String) devMap.get("editField"))) {
                    NFACredentialHandler.getInstance().updateNFAAuthConfig((Long) devMap.get("userId"), (Boolean)devMap.get("isAdmin"), getIdArray(right), getIdArray(rightBuss), getIdArray(rightip), getIdArray(rightAp), getIdArray(rightSSID));
                }
                // Runs after both the add and the edit path, setting this user's ZONE_ID to the
                // tZone value from devMap.
                final UpdateQuery tzUpdt = new UpdateQueryImpl("User_TZone");
                tzUpdt.setUpdateColumn("ZONE_ID", devMap.get("tZone"));
                tzUpdt.setCriteria(new Criteria(new Column("User_TZone", "USER_ID"), (Long) devMap.get("userId"), 0));
                NetFlowPersistenceRemote.getPersistence().update(tzUpdt);
            }
            catch (Exception e) {
                e.printStackTrace();
                // Unlike the other methods here, a failure is rethrown wrapped, so callers see
                // that saving resources or time zone failed.
                throw new RuntimeException("Failed to save user resource configuration", e);
            }

        return dObj;
    }
    
}
