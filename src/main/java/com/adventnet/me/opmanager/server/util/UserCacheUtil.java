/*
 * Builds and keeps the in-memory user caches used to authenticate REST API calls and to answer
 * AppManager sync and role lookups. A lazily built singleton runs init once; init loads probe
 * access and, when AppManager is installed, fills static maps that every caller shares.
 * loadOpManagerAPICache reads role rows once and derives per-user authorization, role and scope
 * maps from them. It then walks each API key joined to its login, account, service, time zone,
 * properties and mobile key, and stores one OpManagerAPICache per key in "apicache" and per user
 * id in "userIdcache". After that it caches regional server names and, on MSP central, customer
 * widget ids; reloadOpManagerAPICache clears the caches before loading again.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.me.appmanager.APMPluginLogger;
import com.adventnet.me.appmanager.AppManagerAuthUtil;
import com.adventnet.me.itom.framework.FrameworkUtil;
import com.adventnet.me.itom.framework.dashboard.embed.EmbedCacheUtil;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.server.api.APIKeyGenerator;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;
import com.me.opmanager.itomee.OpmeeCacheHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Implements Runnable so the full API cache load can run on its own thread through run().
 */
public class UserCacheUtil implements Runnable {
	
	/**
	 * cacheUtil is assigned inside init, so it stays null until getInstance has built the first
	 * instance.
	 */
	private static UserCacheUtil userCacheUtil = null;
	private static ITOMCacheUtil cacheUtil = null;
	
	
	//Variable used to store the APM password sync status of users
	private static Map userSyncStatus = new HashMap();
	/**
	 * Maps user ids to AppManager role names; loadAPMRoleStatusCache replaces it wholesale and
	 * getAPMRole reads it.
	 */
	private static Map apmUserRole = new HashMap();
	/**
	 * Private, so instances come only from getInstance, and init therefore runs once per class
	 * load.
	 */
	private UserCacheUtil() {
		init();
	}
	
	private void init()
	{
		cacheUtil = ITOMCacheUtil.getInstance();
		if(UserUtil.getInstance().userSpecificProbeAccessEnabled())
		{
			// The user-to-probe map is loaded only when per-user probe access is switched on.
			UserUtil.getInstance().loadUserToProbesMap();
		}
		// When AppManager is absent both caches are skipped, so userSyncStatus stays empty until
		// the sync status methods below load it on demand.
		if(AppManagerAuthUtil.isAppManagerInstalled())
		{
			loadApmUserStatusCache();
			loadAPMRoleStatusCache();
		}
	}
	
	/**
	 * Synchronized so two threads racing on first use cannot each construct an instance and run
	 * init twice.
	 */
	public static synchronized UserCacheUtil getInstance()
	{
		if (userCacheUtil == null) {
			userCacheUtil = new UserCacheUtil();
		}
		return userCacheUtil;
	}
	
	/**
	 * Entries are put without clearing first, so any key already cached survives unless the same
	 * key is loaded again; reloadOpManagerAPICache does the clearing.
	 */
	public void loadOpManagerAPICache(){
		
		// -1 means no super admin row has been seen yet; these ids feed the system entry built
		// after the loop.
		long adminuserid = -1;
		long adminloginid = -1;
		
		try {
			long startTime = System.currentTimeMillis();
			OpManagerLogger.printLog(2, "UserCacheUtil.loadOpManagerAPICache() :: loading APICache & Embed Link cache data for all users");
			
			EmbedCacheUtil embedCacheUtil = EmbedCacheUtil.getInstance();
			// The embed caches are loaded before anything else, so they are filled even if a later
			// step throws.
			embedCacheUtil.loadEmbedCCTVCache();
			embedCacheUtil.loadEmbedWidgetCache();
			
			// One role query feeds all three maps, and each user's roles are matched once per map.
			// If this query throws, control jumps to the outer catch and no API key is cached.
			DataObject	userRoleDO = getUserRoleDO();
			Map<Long, Boolean> userAuthorizationMap = getUserAuthorizationMap(userRoleDO);
			Map<Long, List<String>> userRoleMap = getUserRoleMap(userRoleDO);
			Map<Long, Boolean> userScopeMap = getUserScopeMap(userRoleDO);
			OpManagerLogger.printLog(2, "UserCacheUtil.loadOpManagerAPICache() :: APICache userAuthorizationMap before loading data : "+userAuthorizationMap);//No i18N
			SelectQuery sq=new SelectQueryImpl(new Table("ApiKey"));
			sq.addSelectColumn(new Column("ApiKey","*"));
			sq.addSelectColumn(new Column("ApiKeyToUserMap","*"));
			sq.addSelectColumn(new Column("AaaLogin","*"));
			sq.addSelectColumn(new Column("User_TZone","*"));
			sq.addSelectColumn(new Column("AaaAccount","*"));
			sq.addSelectColumn(new Column("AaaService","*"));
			sq.addSelectColumn(new Column("AaaUserProperty","*"));
			sq.addSelectColumn(new Column("MobileApiKey","*"));
			// Joining outward from ApiKey means users without an API key never get an entry from
			// this loop.
			sq.addJoin(new Join("ApiKey","ApiKeyToUserMap",new String[]{"APIKEYID"},new String[]{"APIKEYID"},2));
			sq.addJoin(new Join("ApiKeyToUserMap","AaaLogin",new String[]{"USERID"},new String[]{"USER_ID"},2));
			sq.addJoin(new Join("AaaLogin","User_TZone",new String[]{"LOGIN_ID"},new String[]{"USER_ID"},1));
			sq.addJoin(new Join("AaaLogin","AaaAccount",new String[]{"LOGIN_ID"},new String[]{"LOGIN_ID"},1));
			sq.addJoin(new Join("AaaAccount","AaaService",new String[]{"SERVICE_ID"},new String[]{"SERVICE_ID"},1));
			sq.addJoin(new Join("AaaLogin","AaaUserProperty",new String[]{"USER_ID"},new String[]{"USER_ID"},1));
			sq.addJoin(new Join("AaaLogin","MobileApiKey",new String[]{"USER_ID"},new String[]{"USER_ID"},1));
			
			DataObject obj=DataAccess.get(sq);
			
			// With no rows the per-key loop is skipped, but the system key, regional server and
			// widget steps below still run.
			if(!obj.isEmpty()){
				Iterator itr=obj.getRows("ApiKey");
				while(itr.hasNext()){
					Row apiRow = (Row)itr.next();
					String apiKeyFromDB = (String) apiRow.get("APIKEY");
					// Keys are stored encrypted, and the cache is keyed by the decrypted value, so
					// a plain key from a request can be looked up directly.
					String apiKey = APIKeyGenerator.getInstance().decryptAPIKey(apiKeyFromDB);
					
					OpManagerAPICache apicache = new OpManagerAPICache();
					Row apiUserRow = obj.getRow("ApiKeyToUserMap", apiRow);
					Row userRow = obj.getRow("AaaLogin", apiUserRow);
					Row tzoneRow = obj.getRow("User_TZone", userRow);
					apicache.setAPIKey(apiKey);
					// Starts empty so that, when a key has no login row, the permission lookup
					// after this block still gets a non-null module map.
					Map<String,Boolean> userModuleMap = new HashMap<String, Boolean>();
					if(userRow!=null){
						String userName=(String)userRow.get("NAME");
						String domainName=(String)userRow.get("DOMAINNAME");
						// A domain of "-" is stored as null, so that placeholder never reaches the
						// cache as a domain name.
						if ("-".equals(domainName)) {
							domainName = null;
						}
						long userId=(Long)userRow.get("USER_ID");
						long loginId=(Long)userRow.get("LOGIN_ID");
						// Stays 0 when the login has no account row.
						long userCreatedTime = 0;
						// Keeps the super admin's ids for the system entry added after the loop.
						if(ITOMAAAUtil.getSuperAdminUserId().equals(userId)){
							adminuserid = userId;
							adminloginid = loginId;
						}
						
						OpManagerLogger.printLog(4,"UserCacheUtil.loadOpManagerAPICache() :: Processing cache data for user : "+userId);
						
						Row restApiAccessProp = obj.getRow("AaaUserProperty",getUserPropertyCriteria(userId, "IS_REST_API_ACCESS_ALLOWED"));
						if(restApiAccessProp != null){
							apicache.setRestAPIAccessStatus(Boolean.valueOf((String)restApiAccessProp.get("PROP_VALUE")));
						}
						
						// Users missing from the scope map keep the cache object's default
						// customer flag.
						if(userScopeMap.get(userId)!=null) {
							apicache.setIsCustomer(userScopeMap.get(userId));
						}
						if (UserUtil.getInstance().getMSPUserType(userId) != null && UserUtil.getInstance().getMSPUserType(userId).equals("Customer")) {
                            apicache.setIsMSPCustomer(true);
                        }
						Row authMeth = obj.getRow("AaaUserProperty",getUserPropertyCriteria(userId, "AUTH_METHOD"));
						if(authMeth != null){
							apicache.setAuthMethod((String)authMeth.get("PROP_VALUE"));
						}
						if(userAuthorizationMap.get(userId)!=null) {
							apicache.setIsUserAuthorized(userAuthorizationMap.get(userId));
						}
						if(userRoleMap.get(userId)!=null) {
							// The roles are copied so that retainAll leaves the shared userRoleMap
							// intact, because the permission lookup below reads it again. For
							// example, [Administrator, X] becomes [Administrator] when X, fetched
							// as a restriction name, is not in getRoleNamesList.
							List<String> roles = new ArrayList<String>(userRoleMap.get(userId));
							roles.retainAll(ITOMAAAUtil.getRoleNamesList());
							apicache.setUserRole(roles);;
						}
						apicache.setDomainName(domainName);
						
						
						Row accountRow = obj.getRow("AaaAccount", userRow);
						if(accountRow!=null){
							userCreatedTime = (Long)accountRow.get("CREATEDTIME");
							Row serviceRow = obj.getRow("AaaService", accountRow);
							if(serviceRow!=null && serviceRow.get("NAME") != null){
								apicache.setServiceName((String)serviceRow.get("NAME"));
							}
						}
						userModuleMap = UserUtil.getInstance().getUserModuleMap(userId);
						Map<String,Boolean> visibleModuleMap = UserUtil.getInstance().getUserVisibleModuleMap(userId);
						apicache.setUserModuleMap(userModuleMap);
						// There are three cases. MSP, NetFlow and Lite editions compute both flags
						// from the module map. Editions that are neither OPM nor OPMPLUS set both
						// flags to true. OPM and OPMPLUS leave both at the cache object's
						// defaults.
						if(NmsUtil.isMSPEdition || NmsUtil.isNetFlow || NmsUtil.isOPMLiteEdition)
						{
							boolean isAllModulesEnabled = isAllModulesEnabled(apicache.getUserModuleMap());
							apicache.setIsAllModulesEnabled(isAllModulesEnabled);
							apicache.setAllCoreModulesEnabled(isAllCoreModulesEnabled(userModuleMap));
						}
						else if(!NmsUtil.isOPM && !NmsUtil.isOPMPLUS)
						{
							//since all modules are enabled, simply marked as true
							apicache.setIsAllModulesEnabled(true);
							apicache.setAllCoreModulesEnabled(true);
						}
						
						apicache.setVisibleModuleMap(visibleModuleMap);
						apicache.setUserName(userName);
						apicache.setUserId(userId);
						apicache.setLoginId(loginId);
						apicache.setCreatedTime(userCreatedTime);
					}
					
					// A missing zone row or a null ZONE_ID falls back to the JVM's default time
					// zone id.
					if(tzoneRow!=null && tzoneRow.get("ZONE_ID") != null) {
						String timeZone = (String)tzoneRow.get("ZONE_ID");
						apicache.setTimeZone(timeZone);
					}else {
						apicache.setTimeZone(TimeZone.getDefault().getID());
					}
					// The central user flag is read only for these product/context pairs and probe
					// editions, and LOGIN_ALLOWED is read only when a CENTRAL_USER property
					// exists.
					if(((FrameworkUtil.getProductId() == 4 || FrameworkUtil.getProductId() == 2) && (FrameworkUtil.getProductContext() == 2)) || NmsUtil.isMSPProbe || NmsUtil.isOPMProbe_OR_OPMPlusProbe) {
						Long userId = apicache.getUserId();
						Row centralUserProp = obj.getRow("AaaUserProperty",getUserPropertyCriteria(userId, "CENTRAL_USER"));
						if(centralUserProp != null){
							apicache.setCentralUser(Boolean.valueOf((String)centralUserProp.get("PROP_VALUE")));
							Row userLoginProp = obj.getRow("AaaUserProperty",getUserPropertyCriteria(userId, "LOGIN_ALLOWED"));
							if(userLoginProp != null){
								apicache.setLoginAllowed(Boolean.valueOf((String)userLoginProp.get("PROP_VALUE")));
							}
						}
					}
						
					// set permissions cache
					Set<String> permissions = ITOMAAAUtil.getAllPermissionsForRoles(userRoleMap.get(apicache.getUserId()), apicache.isAllCoreModulesEnabled(), userModuleMap);
					// The permissions above come from the user's full role list, not from the
					// filtered list set on the cache. On MSP central, a USER_TYPE property equal
					// to "Customer" adds one more permission.
					if (NmsUtil.isMSPCentral) { // for msp central we have to add restrictedCustomerAccess permission also
						Row userTypeProp = obj.getRow("AaaUserProperty",getUserPropertyCriteria(apicache.getUserId(), "USER_TYPE"));
						if (userTypeProp != null && "Customer".equals(userTypeProp.get("PROP_VALUE"))) {
							permissions.add("restrictedCustomerAccess");
						}
					}
					apicache.setPermissions(permissions);
					
					//Put these caches in IAMP Cache.
					cacheUtil.put("apicache",apiKey,apicache);
					
					// The userIdcache entry and the mobile key entry are made only when a login
					// row was found. The mobile key is put with the same object as the main key.
					if(userRow!=null) {
						cacheUtil.put("userIdcache",apicache.getUserId(),apicache);
						Row mobileApiKeyRow = obj.getRow("MobileApiKey",userRow);
						if(mobileApiKeyRow != null) {
							String mobileApiKey = (String) mobileApiKeyRow.get("APIKEY");
							apicache.setMobileApiKey(mobileApiKey);
							cacheUtil.put("apicache",mobileApiKey,apicache);
						}
						OpManagerLogger.printLog(4,"UserCacheUtil.loadOpManagerAPICache() :: Cache data loaded successfully for user : "+apicache.getUserId());
					}
					
				}
			}
			
			OpManagerLogger.printLog(2, "UserCacheUtil.loadOpManagerAPICache() :: APICache loaded for users : "+cacheUtil.getKeys("userIdcache"));//No i18N
			// on this server role, the communication auth key is cached as a system admin entry
			if (NmsUtil.getServerRole() == 2) {
				// The communication auth key becomes an extra "apicache" key that acts for the
				// super admin.
				String authKey = NOCServerCommAPI.getInstance().getAuthKey();
				OpManagerAPICache apicache = new OpManagerAPICache();
				apicache.setAPIKey(authKey);
				apicache.setDomainName("NULL");
				apicache.setUserName("System");
				// Uses the ids captured in the loop, or -1 when no API key of the super admin was
				// processed.
				apicache.setUserId(adminuserid);
				apicache.setLoginId(adminloginid);
				apicache.setIsCustomer(false);
				apicache.setIsUserAuthorized(true);
				apicache.setRestAPIAccessStatus(true);
				// The role is fixed to Administrator, but the permissions below are computed from
				// whatever userRoleMap holds for the captured admin id.
				apicache.setUserRole(Collections.singletonList("Administrator"));
				apicache.setVisibleModuleMap(UserUtil.getInstance().getUserVisibleModuleMap(adminuserid));
				Map<String,Boolean> userModuleMap = UserUtil.getInstance().getUserModuleMap(adminuserid);
				apicache.setUserModuleMap(userModuleMap);
				Set<String> permissions = ITOMAAAUtil.getAllPermissionsForRoles(userRoleMap.get(apicache.getUserId()), apicache.isAllCoreModulesEnabled(), userModuleMap);
				apicache.setPermissions(permissions);
				
				String timeZone = TimeZone.getDefault().getID();
				apicache.setTimeZone(timeZone); 
				
				cacheUtil.put("apicache",authKey,apicache);
			}
			
			OpmeeCacheHandler probeCache = new OpmeeCacheHandler();
			String q="select STARTID,NAME from RegionalServerInfo";
			// Borrows a pooled prepared statement; the finally block returns it even when the
			// query fails. Errors here are only printed, so the load carries on.
			int count = NmsUtil.relapi.getPreparedStatementID(q);
			PreparedStatementWrapper ps = NmsUtil.relapi.fetchPreparedStatement(count);
			ResultSet rs = null;
			try {
				PreparedStatement prepareStmt = ps.getPreparedStatement();
				rs = NmsUtil.relapi.executeQuery(prepareStmt);
				while (rs.next()) {
					// STARTID, the first column, is the key and NAME, the second, is the value.
					probeCache.put(rs.getLong(1), rs.getString(2));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (Exception e) {
					}
				}
				NmsUtil.relapi.returnPreparedStatement(ps);
			}
		
			if(NmsUtil.isMSPCentral){
				try{
					SelectQuery query = new SelectQueryImpl(new Table("ReportSettings"));
					query.addSelectColumn(new Column("ReportSettings", "*"));
					DataObject widgetDo = DataAccess.get(query);
					Iterator itr = widgetDo.getRows("ReportSettings");
					while(itr.hasNext()){
						Row widgetRow = (Row)itr.next();
						Object customerId = widgetRow.get("CUSTOMERID");
						// ReportSettings rows without a customer are skipped, so only customer
						// widgets are mapped.
						if(customerId == null){
							continue;
						}
						MSPUtil.getInstance().setCustomerIDVsWidgetIDMap((Long)customerId, (Long)widgetRow.get("ID"));
					}
				}catch(Exception ex){
					// A failure here is only printed; the caches built above stay in place.
					ex.printStackTrace();
				}
			}
			OpManagerLogger.printLog(2, "UserCacheUtil.loadOpManagerAPICache() :: APICache loaded successfully in "+ (System.currentTimeMillis() - startTime) +" ms");
			OpManagerLogger.printLog(2, "UserCacheUtil.loadOpManagerAPICache() :: userIdcache loaded for userIds : "+cacheUtil.getKeys("userIdcache"));//No i18N
		}
		catch (Exception ex) {
			// Entries put before the exception remain, and the next log line lists which user ids
			// made it in.
			OpManagerLogger.printErr(2,"UserCacheUtil.loadOpManagerAPICache() :: Exception while adding APICache. Refer opmanager_serverout log for the partially loaded userids cache data. ", ex);
			OpManagerLogger.printLog(2,"UserCacheUtil.loadOpManagerAPICache() :: Exception faced. userIdcache partially loaded for userIds : "+cacheUtil.getKeys("userIdcache"));//No i18N
		}
	}
	
	/** At the start: the API keys of all users are served from the cache. */
	public void run()
	{
		// Runs the full load on whatever thread executes this Runnable.
		loadOpManagerAPICache();
	}

	public void reloadOpManagerAPICache(){
		try{
			// All four caches filled by loadOpManagerAPICache are emptied, so keys that no longer
			// exist in the database disappear on reload.
			cacheUtil.removeAll("apicache");
			cacheUtil.removeAll("userIdcache");
			cacheUtil.removeAll("embedCctvCache");
			cacheUtil.removeAll("embedWidgetCache");
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Sits in finally so the load runs even when a removal throws.
			loadOpManagerAPICache();
		}
	}
	
	/**
	 * Puts the given object under its user id, its API key and, unless it is the empty string, its
	 * mobile key.
	 */
	public void updateUserSpecificCache(OpManagerAPICache newApicache)
	{
		ITOMCacheUtil.getInstance().put("userIdcache",newApicache.getUserId(),newApicache);
		ITOMCacheUtil.getInstance().put("apicache",newApicache.getAPIKey(),newApicache);
		if(!"".equals(newApicache.getMobileApiKey()))
			ITOMCacheUtil.getInstance().put("apicache",newApicache.getMobileApiKey(),newApicache);
	}

	/**
	 * The result comes from one of two sources. In the MSP edition, each user in UsertoCustomerMap
	 * is marked false. In other editions, the passed role data is used, and a user is marked true
	 * when their roles grant bvRestricted. On any error the partly built map is logged and
	 * returned.
	 */
	private Map<Long, Boolean> getUserScopeMap(DataObject dataObj) {
		Map<Long, Boolean> scopeMap = new HashMap<Long, Boolean>();
		try {
			if(NmsUtil.isMSPEdition) {
				SelectQuery sq=new SelectQueryImpl(new Table("UsertoCustomerMap"));
				sq.addSelectColumn(new Column("UsertoCustomerMap","*"));
				DataObject obj1=DataAccess.get(sq);
				if(!obj1.isEmpty()){
					Iterator<Row> itr=obj1.getRows("UsertoCustomerMap");
					while(itr.hasNext()){
						Row r = itr.next();
						long userId = (Long)r.get("USERID");
						long customerId = (Long)r.get("CUSTOMERID");
						
						scopeMap.put(userId, false);
					}
				}
			} else {
				
				// Same role walk as getUserRoleMap, but it keeps only the bvRestricted check for
				// each user.
				for (Iterator<Row> itr = dataObj.getRows("AaaLogin"); itr.hasNext();) {
					Row row = itr.next();
					long userId = (Long) row.get("USER_ID");
					Row accRow = dataObj.getFirstRow("AaaAccount", row);
					List<String> rolesList = new ArrayList<String>();
					for (Iterator<Row> iter = dataObj.getRows("AaaAuthorizedRole", accRow); iter.hasNext();) {
						Row authRow = iter.next();
						Row roleRow = dataObj.getRow("AaaRole", authRow);
						String role = roleRow.get("NAME").toString();
						rolesList.add(role);
					}
					Set<String> permissions = ITOMAAAUtil.getAllPermissionsForRoles(rolesList);
					boolean isBvUser = permissions.contains("bvRestricted");
					scopeMap.put(userId, isBvUser);// put true if user is bv user
				}
			}
		} catch (Exception e) {
			OpManagerLogger.printErr(2, "Exception while getting getUserScopeMap ", e);
		}
		return scopeMap;
	}
	
	/**
	 * Fetches logins with their accounts and the authorized roles whose names are valid role
	 * names, restriction permission names or superadmin, so the scope and authorization checks can
	 * see restriction roles.
	 */
	private DataObject getUserRoleDO() throws DataAccessException {
		List tables = new ArrayList<>();
		tables.add("AaaLogin");
		tables.add("AaaUser");
		tables.add("AaaAccount");
		tables.add("AaaAuthorizedRole");
		tables.add("AaaRole");
		
		List<String> validRoles = new ArrayList<String>();
		validRoles.addAll(ITOMAAAUtil.getRoleNamesList());
    	validRoles.addAll(ITOMAAAUtil.RESTRICTION_PERMISSIONS);
    	// Adding superadmin lets that role appear in the per-user role lists even when the role
    	// names list lacks it.
    	validRoles.add("superadmin");
    	// 8: IN comparator
    	Criteria rolecrit = new Criteria(new Column("AaaRole", "NAME"), validRoles.toArray(), 8);
		
		return DataAccess.get(tables, rolecrit);
	}
	
	/**
	 * Each login found gets a list of its role names; a login whose account has no matching role
	 * rows gets an empty list.
	 */
	private Map<Long, List<String>> getUserRoleMap(DataObject dataObj) {
		Map<Long, List<String>> userRoleMap = new HashMap<Long, List<String>>();
		try {
			for (Iterator<Row> itr = dataObj.getRows("AaaLogin"); itr.hasNext();) {
				Row row = itr.next();
				long userId = (Long) row.get("USER_ID");
				// Takes only the first account row for the login.
				Row accRow = dataObj.getFirstRow("AaaAccount", row);
				List<String> rolesList = new ArrayList<String>();
				for (Iterator<Row> iter = dataObj.getRows("AaaAuthorizedRole", accRow); iter.hasNext();) {
					Row authRow = iter.next();
					Row roleRow = dataObj.getRow("AaaRole", authRow);
					String role = roleRow.get("NAME").toString();
					rolesList.add(role);
				}
				userRoleMap.put(userId, rolesList);
			}
		} catch (Exception e) {
			OpManagerLogger.printErr(2, "Exception while getting getUserRoleMap ", e);
		}
		return userRoleMap;
	}

	/**
	 * A user is authorized when their roles grant adminAccess, or when they grant neither
	 * operatorAccess nor guestAccess. For example, {operatorAccess} gives false, {adminAccess,
	 * operatorAccess} gives true and an empty set gives true.
	 */
	private Map<Long, Boolean> getUserAuthorizationMap(DataObject dObj) {
		Map<Long, Boolean> authorizationMap = new HashMap<Long, Boolean>();
		try {
			for (Iterator<Row> itr = dObj.getRows("AaaLogin"); itr.hasNext();) {
				Row r = itr.next();
				long userId = (Long) r.get("USER_ID");
				Row accRow = dObj.getRow("AaaAccount", r);
				List<String> rolesList = new ArrayList<String>();
				for (Iterator<Row> authRows = dObj.getRows("AaaAuthorizedRole", accRow); authRows.hasNext();) {
					Row authRow = authRows.next();
					Row roleRow = dObj.getRow("AaaRole", authRow);
					rolesList.add((String) roleRow.get("NAME"));
				}
				Set<String> permissions = ITOMAAAUtil.getAllPermissionsForRoles(rolesList);
				boolean authorized = false;
				if (permissions.contains("adminAccess") || (!permissions.contains("operatorAccess") && !permissions.contains("guestAccess"))) {
					authorized = true;
				}
				authorizationMap.put(userId, authorized);
			}
		} catch (Exception e) {
			OpManagerLogger.printErr(2, "Exception while getting getUserAuthorizationMap ", e);
		}
		return authorizationMap;
	}
	
	public void loadApmUserStatusCache()
	{
		try {
		// 1: NOT_EQUAL comparator
		Criteria criteria = new Criteria(new Column("APMUSERSYNC","USER_ID"),-1,1);
		DataObject dataObject = DataAccess.get("APMUSERSYNC",criteria);
		// The iterator is taken before seeding, so on a first run only the seeding loop fills the
		// map and every seeded user is recorded as false.
		Iterator itr = dataObject.getRows("APMUSERSYNC");
		
		//If the table is empty , then insert all existing user details with default status
		if(dataObject.isEmpty()){
			Criteria cri = new Criteria(new Column("AaaUser", "USER_ID"),-1,1);
			DataObject d = DataAccess.get("AaaUser",cri);
			Iterator iterator = d.getRows("AaaUser");
			// Collects all new rows into one DataObject so they are written in a single add.
			DataObject db = DataAccess.constructDataObject();
			while(iterator.hasNext()) {
				Row r = (Row)iterator.next();
				Row row = new Row("APMUSERSYNC");
				row.set("USER_ID",r.get("USER_ID"));
				db.addRow(row);
				userSyncStatus.put(row.get("USER_ID"),false);
			}
			DataAccess.add(db);
		}
		
		// On a normal load, each stored SYNC_STATUS is copied into the map under its user id.
		while(itr.hasNext())
		{
			Row row = (Row)itr.next();
			userSyncStatus.put(row.get("USER_ID"),(Boolean)row.get("SYNC_STATUS"));
		}
		APMPluginLogger.critical("UserCacheUtil :: loadApmUserStatusCache : AppManager Password Sync Status Added Successfully");
		}
		catch(Exception e)
		{
			APMPluginLogger.error(1,"UserCacheUtil :: loadApmUserStatusCache : Exception while adding AppManager Password Sync Status ",e);
		}
		// Runs even after a failure, so the log shows whatever part of the map was loaded.
		APMPluginLogger.critical("UserCacheUtil :: loadApmUserStatusCache : userSyncStatus : "+userSyncStatus );
	}
	
	public void loadAPMRoleStatusCache() {
		try {
			// If this throws, the previous role map is kept unchanged.
			apmUserRole = AppManagerAuthUtil.getAPMUserRole();
		} catch (Exception ex) {
			APMPluginLogger.error(1, "UserCacheUtil :: loadAPMRoleStatusCache : Exception while adding APM user role cache", ex);
		}
	}
	
	//Returns the cached APM sync status of the user, false if it is not known
	public Boolean getUserSyncStatus(Long userId)
	{
		// An empty map triggers a reload first; users still unknown after that get false.
		if(userSyncStatus.isEmpty()) {
			loadApmUserStatusCache();
		}
		if(userSyncStatus.get(userId)!=null) {
			return (Boolean)userSyncStatus.get(userId);
		}
		return false;	
	}
		// The method updates the sync status using userId and syncStatus
		//If the user is not yet in the map, it is added with the given status
		public void updateAPMUserSyncStatus(Long userId , Boolean syncStatus) {
			// Both branches store the given status; they differ only in the log message, so
			// unknown users are added.
			if(userSyncStatus.isEmpty()) {
				loadApmUserStatusCache();
			}
			Object status = userSyncStatus.get(userId);
			if(status!=null) {
				userSyncStatus.put(userId,syncStatus);
				APMPluginLogger.critical("UserCacheUtil :: updateAPMUserSyncStatus : AppManager Password Sync Status Updated Successfully");
			}
			else {
				userSyncStatus.put(userId,syncStatus);
				APMPluginLogger.critical("UserCacheUtil :: updateAPMUserSyncStatus : AppManager Password Sync Status Update Failed. User Does not Exist. So going to add the user in the map");
			}
		}

		/**
		 * Looks up the role by user id first and falls back to the name-keyed APMRoleCache when
		 * that gives null or an empty string. The result is "" when the role map itself is null.
		 */
		public String getAPMRole(Long userId, String userName) {
			String role = "";
			if (apmUserRole != null) {
				role = (String) apmUserRole.get(userId);
				if (role == null || "".equals(role)) {
					role = getAPMRoleCache(userName);
				}
			}
			return role;
		}
		
		/**
		 * Returns "" when the name is null or the cache lookup throws.
		 */
		public String getAPMRoleCache(String userName) {
			String apmRole = "";
			try {
				
				if(userName!= null) {
					  apmRole = (String)ITOMCacheUtil.getInstance().get("APMRoleCache", userName);
				}
			}
			catch(Exception ex)
			{
				APMPluginLogger.critical("UserCacheUtil :: getAPMRoleCache : Exception while getting role from cache");

			}
			return apmRole;
		}
		
		/**
		 * Returns false for an empty map; otherwise every default product module must map to true.
		 * For example, default modules {A, B} with {A:true, B:false} give false.
		 */
		private boolean isAllModulesEnabled(Map<String, Boolean> userModuleMap)
        {
            if(userModuleMap.isEmpty())
            {
                return false;
            }
            Map<String, String> productsModuleMap = UserUtil.getInstance().getDefaultModuleMapForProducts();
            Collection<String> moduleNames = productsModuleMap.values();
            for (String moduleName : moduleNames) 
            {
                if(!userModuleMap.get(moduleName))
                {
                    return false;
                }
            }
            return true;
        }

		/**
		 * Like isAllModulesEnabled, but only core modules must be true. With {A:true, B:false}
		 * where B is not in ITOM_CORE_MODULES, the result is true.
		 */
		private boolean isAllCoreModulesEnabled(Map<String, Boolean> userModuleMap) {
			if(userModuleMap.isEmpty())
            {
                return false;
            }
            Map<String, String> productsModuleMap = UserUtil.getInstance().getDefaultModuleMapForProducts();
            Collection<String> moduleNames = productsModuleMap.values();
            for (String moduleName : moduleNames) 
            {
                if(!userModuleMap.get(moduleName) && UserUtil.ITOM_CORE_MODULES.contains(moduleName))
                {
                    return false;
                }
            }
            return true;
		}
		
		/**
		 * Matches rows whose USER_ID equals userId and, when propName is non-null, whose PROP_NAME
		 * equals propName; a null propName matches all of that user's properties.
		 */
		private Criteria getUserPropertyCriteria(long userId, String propName) {
			// 0: EQUAL comparator
			Criteria crit = new Criteria(new Column("AaaUserProperty", "USER_ID"), userId, 0);
			if(propName != null){
				crit = crit.and(new Criteria(new Column("AaaUserProperty", "PROP_NAME"), propName, 0));
			}
			return crit;
		}
}
