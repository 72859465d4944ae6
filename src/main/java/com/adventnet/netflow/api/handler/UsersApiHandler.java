/*
 * Serves user-management API calls: it lists every visible user with login history and permission
 * flags, and it lists users grouped by role for a dashboard. getAllUsers(String) builds one map
 * per user and sorts them, and the servlet overload wraps that list in a response.
 * getDashboardUserList groups the same list by role through generateMapList and makes sure the
 * caller appears via handleLoggedInUser. It then attaches the dashboard owner and associations,
 * and markUser tags the caller's and owner's names in place. One UserManagement instance per
 * handler supplies the user records.
 */
package com.adventnet.netflow.api.handler;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.me.itom.framework.FrameworkUtil;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.itom.framework.usermgmnt.tfa.TFAUtil;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.api.UserApiUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.netflow.api.APIError;
import com.adventnet.netflow.api.ApiRequestParams;
import com.adventnet.netflow.profile.User;
import com.adventnet.netflow.profile.UserManagement;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccessException;
import com.me.opmanager.itomee.fw.EEFrameworkUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class UsersApiHandler extends DefaultApiHandler{
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");	
    private static volatile UsersApiHandler usersApiHandler = null;
    /**
     * Held per handler instance, so every caller going through getInstance shares this one object.
     */
    private UserManagement uMgmt =new UserManagement();
    
    /**
     * Lazy singleton using double-checked locking on the class. The field is volatile, so
     * another thread always sees a fully built instance.
     */
    public static UsersApiHandler getInstance(){
    	if(usersApiHandler!=null) {
    		return usersApiHandler;
    	}
    	synchronized(UsersApiHandler.class){
    		if(usersApiHandler==null){
    			usersApiHandler=new UsersApiHandler();
    		}
    	}
    	return usersApiHandler;
    }
    
    /**
     * Builds one map per user, skipping those hidden by the guest and central-user filters, then
     * sorts the result. Each map carries name, ID, role description, auth type and label, edit and
     * TOTP-reset flags, and the two most recent login times formatted in the time zone tied to
     * apiKey.
     */
    public ArrayList getAllUsers(String apiKey) throws Exception {

	       ArrayList uList =uMgmt.getUsersList(-1L, true);
	       ArrayList allUser=  new ArrayList();
	       ArrayList list= new ArrayList();
	       TreeMap loginTimeMap = null;
	       HashMap lastLoginInfoHash = null;
	       SimpleDateFormat df = null;
	       User usr = null;
	       for(int c=0;c<uList.size();c++){
	           usr=(User)uList.get(c);
	           list.add(usr.getID());
	       }	   			         
	       lastLoginInfoHash = uMgmt.getLastLoginTimeForUsers();				 
	     	
	       Iterator itr = null;
	       df = ReportUtil.getInstance().getDefaultDateTimeformat();
	       // Times are shown in the zone stored for this API key, not in the server default.
	       df.setTimeZone(TimeZone.getTimeZone(dbUtil.getTimeZone(apiKey)));
	       int ctr = 0;
	       long lastLT[] = null;
	       String status[] = null;
	       String uDesc = null;
	       Properties userProps = APIUtil.getInstance().getUserDetailsForKey(apiKey);
	       String name = userProps.getProperty("USERNAME");
	       Long ltObj = 0L;
	       String prevLoginTime = "";
		   String lastLoginTime = "";
	       // When true, only users whose description is exactly "Guest" are returned.
	       boolean isFilterGuestAccountsOnly = NmsUtil.isNetFlow && ITOMAAAUtil.checkUserPermission("operatorAccess");
	       long superAdminId = ITOMAAAUtil.getSuperAdminUserId();
	       boolean allowEdit = false;
	       Map<String, Object> tfaConfig = TFAUtil.getTFAConfig();
	       boolean isTOTPEnabled = ("TOTP_AUTHENTICATOR").equals(tfaConfig.get("tfaType"));
	       boolean isAllModulesEnabled = (Boolean) userProps.getOrDefault("isAllModulesEnabled", false);
	       for(int i=0;i<uList.size();i++){
	            usr=(User)uList.get(i);
	            loginTimeMap = (TreeMap) lastLoginInfoHash.get(usr.getID());
	            if(loginTimeMap==null){
	    		      loginTimeMap = new TreeMap();
	            }
	            uDesc = usr.getDesc();
	            if(isFilterGuestAccountsOnly && !"Guest".equals(uDesc)){
	            	continue;
	            }
	            // On a probe outside the unified console view, centrally managed users are hidden
	            // unless the system property usermgmt.probe.selection.ucv.disabled is true.
	            if(NmsUtil.isOPMProbe_OR_OPMPlusProbe && !EEFrameworkUtil.isOPMEEUnifiedConsoleView && !Boolean.getBoolean("usermgmt.probe.selection.ucv.disabled") && usr.isCentralUser()){
	            	continue;
	            }
	            // Both times are reset to the not-available label for each user, so no value
	            // carries over from the previous iteration.
	            prevLoginTime = lastLoginTime = bundle.getString("NotAvail");
	     	    HashMap userMap = new HashMap();
	     	    userMap.put("uName",usr.getName());
	     	    userMap.put("uID",usr.getID());
	     	    userMap.put("uDesc",usr.getDesc());
	     	    userMap.put("uAuth",usr.getAuthType());
	     	   if(usr.getAuthType().equalsIgnoreCase("domain")){
	     			userMap.put("authentication" , bundle.getString("nfa.user.domain.authentication"));
	     		}
	     	   else if(usr.getAuthType().equalsIgnoreCase("radius")){
	     			userMap.put("authentication" , bundle.getString("nfa.user.radius.authentication"));
	     		}
	     	   else{
	     			userMap.put("authentication" , bundle.getString("nfa.user.local.authentication"));
	     		}
	     	  Long uid = Long.valueOf(userProps.getProperty("USERID"));
	     	 userMap.put("currentUser" , uid==usr.getID());
	     	 // assignPass is the inverse of this. A password can be assigned only when all modules
	     	 // are enabled and the user is non-central and neither domain nor radius. It also
	     	 // cannot be assigned to the administrator-role super administrator when another user
	     	 // is viewing.
	     	 allowEdit = !isAllModulesEnabled || usr.isCentralUser() || usr.getAuthType().equalsIgnoreCase("domain") || usr.getAuthType().equalsIgnoreCase("radius") || (usr.getDesc().equalsIgnoreCase("administrator") && ITOMAAAUtil.getSuperAdminUserId().equals(usr.getID()) && uid!=usr.getID());
	     	 userMap.put("assignPass" , !allowEdit);
	     	 // TOTP reset is offered only when TOTP authentication is configured. A non-admin
	     	 // viewer then always gets it, while an admin gets it only for non-central users other
	     	 // than themselves and the super administrator.
	     	 boolean allowTOTPReset = isTOTPEnabled && (!UserUtil.getInstance().isAdminUser() || (!usr.isCentralUser() && uid!=usr.getID() && !ITOMAAAUtil.getSuperAdminUserId().equals(usr.getID()) ));
             userMap.put("allowTOTPReset",allowTOTPReset);
	    	  // The TreeMap iterates login times in ascending order, so slot 0 holds the older
	    	  // time and slot 1 the newer. The two-slot arrays take at most two entries.
	    	  itr = loginTimeMap.keySet().iterator();
	    	  ctr = 0;
	    	  lastLT = new long[2];
	    	  status = new String[2];
	    	  while(itr.hasNext())
		    	 {
	    		   ltObj = (Long)itr.next();
	    		   lastLT[ctr] = ltObj;
	    		   status[ctr] = (String)loginTimeMap.get(ltObj);	    		  
		    	   ctr++;
		    	 }
	     	    // A zero slot means no login was recorded at that position.
	     	    if(lastLT[0]!=0)
	     		   prevLoginTime = df.format(new Timestamp(lastLT[0]));
	    		else
	    		   prevLoginTime =bundle.getString("NotAvail");
	     	    if(lastLT[1]!=0)
	     		   lastLoginTime =df.format(new Timestamp(lastLT[1]));
	    		else
	    		   lastLoginTime =bundle.getString("NotAvail");
	    		   
	    		// With a single entry, that entry sits in slot 0. Example: {t:"open"} moves t to
	    		// currentLogin and sets prevLogin to not available. {t:"closed"} keeps t as
	    		// prevLogin and shows the logout label as currentLogin.
	    		if(lastLT[1]==0){
	    			if(status[0]!=null && status[0].equalsIgnoreCase("closed"))
	    			{
	    				lastLoginTime=bundle.getString("edituser.logout");

	    			}
	    			else{
	    				lastLoginTime=prevLoginTime;
	    				prevLoginTime = bundle.getString("NotAvail");
	    			}
	    		} 
    		   // For any user other than the caller whose newer session is closed, the newer time
    		   // shifts to prevLogin and currentLogin shows the logout label. The caller's own row
    		   // keeps the raw times.
    		   if(!usr.getName().equalsIgnoreCase(userProps.getProperty("USERNAME")) ){
    				if ((status[1]!=null && status[1].equalsIgnoreCase("closed"))){
    					prevLoginTime=lastLoginTime;
    					lastLoginTime=bundle.getString("edituser.logout");
    				}
    		  	  }
    		 userMap.put("prevLogin" , prevLoginTime);
    		 userMap.put("currentLogin" , lastLoginTime);
    		  
    		 // allowDelete appears only on the super administrator's row, and only when admin
    		 // deletion is allowed; on other rows the key is absent.
    		 if((usr.getName().equals(ITOMAAAUtil.getSuperAdminUserName())) && (UserUtil.getInstance().isAdminDeleteAllowed()==true))
                  userMap.put("allowDelete" , true);
    	
            if(superAdminId==usr.getID()){
              userMap.put("superadmin" , true);
            }
            // The central-user flags are set only in these product contexts; the comparator below
            // treats a missing isCentralUser as false.
            if(((FrameworkUtil.getProductId()== 4 && FrameworkUtil.getProductContext()==2)) || NmsUtil.isMSPProbe || NmsUtil.isOPMProbe_OR_OPMPlusProbe){
               	userMap.put("isCentralUser", usr.isCentralUser());
               	userMap.put("isLoginAllowed", usr.isLoginAllowed());
            }
            allUser.add(userMap);

	    }
	       // Between two central users, the one allowed to log in comes first. A central user who
	       // may not log in sinks below a non-central one. All other pairs fall back to
	       // case-sensitive name order. Example: central "b" allowed, central "a" disallowed and
	       // local "c" sort as b, c, a.
	       Collections.sort(allUser,new Comparator<HashMap>() {
				@Override
				public int compare(HashMap user1, HashMap user2) {
					boolean isUser1FromCentral = (boolean)(user1.containsKey("isCentralUser")? (boolean)user1.get("isCentralUser") : false);
					boolean isUser2FromCentral = (boolean)(user2.containsKey("isCentralUser")? (boolean)user2.get("isCentralUser") : false);
					
						if(isUser1FromCentral && isUser2FromCentral) {
							if(!user1.get("isLoginAllowed").equals(user2.get("isLoginAllowed"))) {
								if((boolean)user1.get("isLoginAllowed")) {
									return -1;
								}
								return 1;
							}
						}
						else if( isUser1FromCentral ) {
							if(!((boolean)user1.get("isLoginAllowed")))
								return 1;
						}
						else if( isUser2FromCentral ) {
							if(!((boolean)user2.get("isLoginAllowed")))
								return -1;
						}
						String userName1 = (String)user1.get("uName");
						String userName2 = (String)user2.get("uName");
						return userName1.compareTo(userName2);
				}
		    });
	       return allUser;
	}
    
    @SuppressWarnings("unchecked")
	public void getAllUsers(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
    	// Builds the list with the request's apiKey and returns the sorted list as the response
    	// data.
    	ArrayList allUser=getAllUsers(req.getParameter("apiKey"));
	    params.resp.prop.put("data", allUser);
	    params.resp.getListResponse(params, req, res);
    }
    
    
    /**
     * Groups users by uDesc into entries keyed by role name, each holding roleName, roleId and a
     * users list of {uName, uID}. Users with the intfGroupRestricted permission are left out, and
     * an empty input gives an empty map.
     */
    private Map<String, Map<String, Object>> generateMapList(ArrayList allUser) throws DataAccessException {
    	Map<String, Map<String, Object>> rolesMap = new HashMap<String, Map<String, Object>>();
    	Map<String, Object> tempMap = null;
    	for (Map userMap : (ArrayList<Map>) allUser) {
    		long userId = ((Long) userMap.get("uID")).longValue();
    		if (ITOMAAAUtil.checkUserPermission(Long.valueOf(userId), "intfGroupRestricted")) {
    			continue;
    		}
    		tempMap = new HashMap<String, Object>();
    		tempMap.put("uName", userMap.get("uName"));
    		tempMap.put("uID", userId);

    		String role = (String) userMap.get("uDesc");
    		if (!rolesMap.containsKey(role)) {
    			Map<String, Object> roleEntry = new HashMap<String, Object>();
				roleEntry.put("roleName", role);
    			roleEntry.put("roleId", AuthUtil.getRoleId(role));
				roleEntry.put("users", new ArrayList<>());
    			rolesMap.put(role, roleEntry);
    		}
    		((List) rolesMap.get(role).get("users")).add(tempMap);
    	}
    	return rolesMap;
    }
    
    /**
     * Null or empty properties throw. Otherwise the role is the first element of USERROLE, and
     * USERID is parsed from its string form.
     */
    private Map<String, Object> getUserDetMap(Properties userProp) throws Exception {
    	if (userProp != null && !userProp.isEmpty()) {
    		Map<String, Object> userDetMap = new HashMap<String, Object>();
    		userDetMap.put("uName", (String) userProp.get("USERNAME"));
    		userDetMap.put("uID", Long.valueOf((String) userProp.get("USERID")));
    		userDetMap.put("role", ((List) userProp.get("USERROLE")).get(0));
    		return userDetMap;
    	}
    	throw new Exception("User details not found for this api key");
    }
    
 
    private Map<String,Object> getUserDetMapUsingApiKey(String apiKey) throws Exception{
    	Properties userProp = APIUtil.getInstance().getUserDetailsForKey(apiKey);
    	return getUserDetMap(userProp);
    }
    
    /**
     *
     * @param dashOwnerUserID  dashboard owner userID
     * @param associateUserIDList List of associated userIDs
     * @return List<Long> of associateUserIDList
     */
    public List<Long> getAssociateUserIDs(Long dashOwnerUserID, List<Long> associateUserIDList){
    	// Modifies and returns the list it is given. A null list is replaced by a new one, and the
    	// owner is added only if not already present.
    	if(associateUserIDList==null) {
    		associateUserIDList = new ArrayList<>();
    	}
    	if(!associateUserIDList.contains(dashOwnerUserID)) {
    		associateUserIDList.add(dashOwnerUserID);
    	}
    	return associateUserIDList;
    }
    
    /**
     * Appends " (markStr)" to the first user whose uID equals uID, so "admin" becomes "admin
     * (label)". It stops after that match, and a null or empty list is left as is.
     */
    private void markUser(List<Map<String,Object>> userList, Long uID, String markStr) {
    	if (userList == null || userList.isEmpty()) {
    		return;
    	}
    	Long tempUID = null;
    	for (Map<String,Object> userDetMap : (ArrayList<Map<String,Object>>)userList) {
    		tempUID = (Long)userDetMap.get("uID");
    		if (uID.equals(tempUID)) {
    			String uname = (String)userDetMap.get("uName")+" (" + markStr + ")";
    			userDetMap.put("uName", uname);
    			break;
    		}
    	}
    }

    /**
     * Flattens every role's users list. These are the same map objects held in result, so renaming
     * them here changes the response. Without an owner, the caller gets the owner label. Otherwise
     * the caller gets the Me label only when not the owner, and the owner gets the Owner label, so
     * nobody gets both.
     */
    private void markUser( Map<String, Object> result ){
    	Long loggedInUserID = (Long)result.get("loggedInUserID");
    	Long dashboardOwnerID = (Long)result.get("dashboardOwnerID");
    	Map<String, Map<String, Object>> userMapList = (Map<String, Map<String, Object>>) result.get("users");
    	List<Map<String, Object>> usersList = new ArrayList<>();
    	for(Map<String, Object> role :userMapList.values()){ 
    		usersList.addAll((List<Map<String, Object>>)role.get("users"));
    	}
    	if(dashboardOwnerID==null){
    		markUser(usersList, loggedInUserID, bundle.getString("dashboard.ui.Owner"));
    	}else{
    		if(!loggedInUserID.equals(dashboardOwnerID)){
    			markUser(usersList, loggedInUserID, bundle.getString("dashboard.ui.Me"));
        	}
    		markUser(usersList, dashboardOwnerID, bundle.getString("dashboard.ui.Owner"));
    	}
    }
    
    /**
     * Makes sure the caller appears under their own role even when the full listing was skipped or
     * filtered them out. A missing role entry is created in the same shape generateMapList builds.
     * A copy of the caller's map is added only if no user in that role has the same uID.
     */
    private void handleLoggedInUser( String apiKey, Map<String, Map<String, Object>> userMapList, Map<String,Object> loggedInUser) throws DataAccessException {
      if(userMapList.containsKey(loggedInUser.get("role"))){
    	  List<Map<String, Object>> usersList = (List<Map<String, Object>>)userMapList.get((String)loggedInUser.get("role")).get("users");
    	  boolean userExists = false;
    	  for(Map<String, Object> user: usersList){
    		  if(user.get("uID").equals(loggedInUser.get("uID"))){
    			  userExists = true;
    			  break;
    		  }
    	  }
    	  if (userExists){
    		  return;
    	  }
      }
      else{
    	  Map<String,Object> roleMap = new HashMap<>();
    	  String roleName = (String)loggedInUser.get("role");
    	  roleMap.put("roleName", roleName);
    	  roleMap.put("roleId", AuthUtil.getRoleId(roleName));
    	  roleMap.put("users", new ArrayList<>());
    	  userMapList.put((String)loggedInUser.get("role"),roleMap);
      }
    	List<Map<String, Object>> usersList = (List<Map<String, Object>>)userMapList.get((String)loggedInUser.get("role")).get("users");
    	usersList.add(new HashMap<String, Object>(loggedInUser));
    }

	/**
	 * 
	 * @param params
	 * @param req
	 * @param res
	 * @throws Exception
	 * 
	 * returns users grouped by roles and the user who has created this dashboard is marked.
	 */
 	public void getDashboardUserList(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
    	String apiKey = req.getParameter("apiKey");
    	Long dashboardID = null;
    	// A numeric dashboardID wins over dashboardName. StringUtils.isNumeric is false for null
    	// and empty input, so either case falls through to the name lookup.
    	if(StringUtils.isNumeric(req.getParameter("dashboardID"))) {
    		dashboardID = Long.parseLong(req.getParameter("dashboardID"));
    	}else if(!StringUtils.isEmpty(req.getParameter("dashboardName"))) {
    		dashboardID = APIDBUtil.getInstance().getDashboardId(req.getParameter("dashboardName"));
    	}
    	// Only an identified dashboard is checked. Failing the check writes an error response and
    	// stops before any user data is read.
    	if(dashboardID!=null && !UserApiUtil.getInstance().isUserAuthorizedForDashboard(dashboardID)) {
    		APIError.getGeneralError(req, res, bundle.getString("dashboard.user.AccessRestriction"));
    		return;
    	}
    	Map<String,Object> loggedInUser = getUserDetMapUsingApiKey(apiKey);
		Map<String, Map<String, Object>> userMapList = null;
		// Callers lacking authorization, or restricted to interface groups, get an empty grouping,
		// so after handleLoggedInUser the result lists only themselves.
		if (UserUtil.getInstance().isUserAuthorized(apiKey) && !ITOMAAAUtil.checkUserPermission("intfGroupRestricted")) {
			userMapList = generateMapList(getAllUsers(apiKey));
		} else {
			userMapList = generateMapList(new ArrayList());
		}
		handleLoggedInUser(apiKey, userMapList, loggedInUser);
		Map<String, Object> result = new HashMap<>();
		result.put("users", userMapList);
		result.put("loggedInUserID", loggedInUser.get("uID"));
		if(dashboardID!=null){
			Long dashOwnerID = UserApiUtil.getInstance().getDashboardOwnerId(dashboardID);
			// An owner ID of -2 is replaced by the caller's ID, so the caller is treated as the
			// owner.
			if(dashOwnerID==-2L){
    			dashOwnerID = (Long)loggedInUser.get("uID");
    		}
			result.put("dashboardOwnerID", dashOwnerID);
			List<Long> associatedUserIDList = UserApiUtil.getInstance().getDashboardAssociatedUserIDs(dashboardID);
			result.put("associatedUserIDs", associatedUserIDList);
			List<Long> associatedRoleIDList = UserApiUtil.getInstance().getDashboardAssociatedRoleIDs(dashboardID);
			result.put("associatedRoleIDs", associatedRoleIDList);
		}
		// This must run after the users and owner are set, since markUser reads both from result.
		markUser(result);
	    params.resp.prop.put("data", result);
	    params.resp.getMapResponse(params, req, res);
    }
 	
 	/**
 	 * Matches the description "Guest" case-sensitively, the same test the guest filter in
 	 * getAllUsers uses.
 	 */
 	public List<Long> getGuestUserIDList(){		
 		List<Long> guestUserIDList = new ArrayList<>();
       	ArrayList uList =uMgmt.getUsersList(-1L, true);
       	User usr = null;
       	for(int i=0; i<uList.size(); i++){
       		usr = (User) uList.get(i);
		    	if("Guest".equals(usr.getDesc())) {
		    		guestUserIDList.add(usr.getID());
		    	}
       	 }
		return guestUserIDList;
 	}

	
}
