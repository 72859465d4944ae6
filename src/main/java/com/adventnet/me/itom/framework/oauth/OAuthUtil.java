/*
 * Stores OAuth provider profiles in the OAuthProviderDetails table and keeps a matching Properties
 * entry for each one in the static oauthDetailsHash, keyed by the Long OAuth id. The add and
 * update paths either take tokens handed over by settings sync or trade an authorization code for
 * tokens at the profile's token URI. They then write the row and reload the cache entry from the
 * database, so memory matches what was stored. updateAccessToken uses the stored refresh token to
 * get a new access token and moves the cached status between "up" and "down", with
 * expiredOAuthProfiles kept in step. The listing and lookup methods read only the cache, so
 * loadAllOAuthDetails has to run at startup before they are used. oauthScheduler resumes the
 * periodic refresher while any profile is cached and pauses it when none are.
 */
package com.adventnet.me.itom.framework.oauth;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;
import com.adventnet.me.appmanager.AppManagerRequestUtil;
import com.adventnet.me.appmanager.CommonUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.ProxyUtil;
import com.adventnet.me.opmanager.server.util.RelationalMailServer;
import com.adventnet.me.opmanager.service.tpiservice.handler.MSTeamsTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.WebhookTPIHandler;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

/**
 * Class contains all the OAuth related operations 
 */
public class OAuthUtil {

	/**
	 * Safety margin in milliseconds (2*60*1000 = 120000, two minutes) that isAccessTokenExpired
	 * subtracts from a token's expiry, so a token counts as expired a little before the provider's
	 * deadline.
	 */
	static long bufferTime = 2*60*1000;
    private static LogUser oauthLogs = LogMgr.getLogUser("OAUTHLOGS");
    public static String redirectURI= "https://www.vendor.example/itom/OAuthAuthorization.html";
    /**
     * Key is the boxed Long OAuth id. Value is a Properties holding profileName, clientSec,
     * refreshToken, accTk, expiresIn (absolute epoch milliseconds), syncedWithCentral and, after a
     * refresh or a reload with updateStatus, a status. Callers pass a primitive long that
     * autoboxes to Long, so keys must stay Long for get and containsKey to match.
     */
    public static Map oauthDetailsHash = new Hashtable();
    /**
     * User-facing text of the most recent token request failure. It is reset to null at the start
     * of every getTokensFromHttpConnection call and is shared by all callers because it is static.
     */
    public static String failureMessage = null;
    /**
     * Ids are added when a refresh fails and removed by a successful refresh, a reload with
     * updateStatus, or a delete. remove(oauthID) with a long argument boxes to Long and picks
     * remove(Object), so the id is removed by value and is never taken as an index.
     */
    public static List<Long> expiredOAuthProfiles = new ArrayList<Long>();	//has OAuthIds of all Expired Profiles
   	
	/**
	 * Add the OAuth Provider configuration to the database and hashtable.
	 * @param props
	 * @return properties
	 */
	public static Properties addOAuthProvider(Properties props) {
		// The result carries status, oauthID and message. Error text is written into the caller's
		// props under "error", not into this result.
		Properties result = new Properties();
		// A null input returns failed before any audit properties exist, so no audit entry is
		// written for it.
		if (props == null) {
            result.setProperty("status", "failed");
            return result;
        }
		
		Map auditOperations = OpManagerServerUtil.auditOperations;
        Properties auditProps = new Properties();
        auditProps.put("OPERATIONID", auditOperations.get("webclient.audit.addoauthprovider") + "");
        auditProps.put("TIME", System.currentTimeMillis() + "");
        auditProps.put("MOID", -1);    //no display name
        
		String profileName = null;
		long oauthID = 0L;
		String profile = null;
		try {
			DataObject data = DataAccess.constructDataObject();
            Row oAuthRow = new Row("OAuthProviderDetails");
            
            profileName = props.getProperty("profileName");
            String description = props.getProperty("description");
            String authProvider = props.getProperty("authProvider");
            String clientID = props.getProperty("clientID");
            String clientSec = props.getProperty("clientSec");
            String scope = props.getProperty("scope");
            String authURI = props.getProperty("authURI");
            String tokenURI = props.getProperty("tokenURI");
            // Timeout is in seconds. A missing or non-numeric value throws NumberFormatException,
            // which the catch below turns into a failed result.
            int timeout = Integer.parseInt(props.getProperty("timeout"));
            // Values outside 10..300 are clamped to 300: 5 becomes 300 and 600 becomes 300, while
            // 10 and 300 are kept.
            if(timeout<10 || timeout>300) {		//if timeout out of the range
            	timeout = 300;
            }
    		String refreshToken = null;
    		String accTk = null;
    		long expiresIn = 0L;
			boolean isSettingsSync = Boolean.parseBoolean(props.getProperty("isSettingsSync","false"));
			
			// In the sync branch the id, tokens and expiry come from props as they are. expiresIn
			// is already an absolute time here, so it is not converted. Passing -1 to
			// setProfileName means no cached profile is skipped when checking the new "_noc" name
			// for clashes.
			if(isSettingsSync) {	//if Basic Settings Sync is Enabled 
				refreshToken = props.getProperty("refreshToken");
				accTk = props.getProperty("accTk");
				expiresIn = Long.parseLong(props.getProperty("expiresIn"));
				oauthID = Long.parseLong(props.getProperty("oauthID"));
				oAuthRow.set("OAUTH_ID", oauthID);
				oAuthRow.set("SYNCED_FROM_CENTRAL", true);
				
				profileName = setProfileName(profileName, -1L);
			}
			else	//if Basic Settings Sync is Disabled
			{
				// Without sync, the authorization code in props is exchanged at the token URI for
				// access and refresh tokens.
				Properties tokens = generateTokensFromAuthCode(props);
				String status = tokens.getProperty("status");
				// The code throws only when the status is not success and an error is present. If
				// the response has neither, the parse of the missing expiresIn below throws
				// instead and lands in the same catch.
				if(!"success".equals(status) && tokens.getProperty("error")!= null) {
					throw new Exception(tokens.getProperty("error"));
				}
				refreshToken = tokens.getProperty("refreshToken");
				accTk = tokens.getProperty("accTk");
				// The provider returns seconds from now, and this turns them into an absolute
				// epoch time in milliseconds. For example, 3599 becomes now + 3,599,000 ms.
				expiresIn = Long.parseLong(tokens.getProperty("expiresIn"))*1000+System.currentTimeMillis();
				
				// The obtained tokens are copied back into the caller's props so the caller sees
				// what was stored.
				props.setProperty("refreshToken", refreshToken);
				props.setProperty("accTk", accTk);
				props.setProperty("expiresIn", String.valueOf(expiresIn));
			}
			
			oAuthRow.set("PROFILE_NAME", profileName);
			oAuthRow.set("AUTH_PROVIDER", authProvider);
			oAuthRow.set("DESCRIPTION", description);
            oAuthRow.set("CLIENT_ID", clientID);
            oAuthRow.set("CLIENT_SECRET", clientSec);
            oAuthRow.set("SCOPE", scope);
            oAuthRow.set("AUTH_URI", authURI);
            oAuthRow.set("TOKEN_URI", tokenURI);
            oAuthRow.set("TIMEOUT", timeout);
            oAuthRow.set("REFRESH_TOKEN", refreshToken);
            oAuthRow.set("ACCESS_TOKEN", accTk);
            oAuthRow.set("EXPIRES_IN", expiresIn);
            
            data.addRow(oAuthRow);
            // The row is persisted before the id is read back, because without sync the OAUTH_ID
            // is only filled in on insert.
            DataAccess.add(data);
            
            if(!isSettingsSync) {	//if Basic Settings Sync is Disabled
            	Row buildRow = data.getFirstRow("OAuthProviderDetails");
                oauthID = Long.valueOf(buildRow.get("OAUTH_ID").toString());
                props.setProperty("oauthID", String.valueOf(oauthID));
            }
            // Reloading with updateStatus true marks the profile "up" and clears it from the
            // expired list. The scheduler call then resumes token refreshing now that the cache is
            // not empty.
            loadOAuthDetails(oauthID, null, true);
            oauthScheduler();
            
            result.setProperty("status", "success");
            result.setProperty("oauthID", String.valueOf(oauthID));
            result.setProperty("message", NmsUtil.GetString("webclient.api.audit.addoauthprovider.success"));
            
            auditProps.put("DESCRIPTION", profileName + " : " + NmsUtil.GetString("webclient.api.audit.addoauthprovider.success"));
			auditProps.put("LEVEL", 3);	//info
		} catch (Exception e) {
			// oauthID is still 0 here when the failure happened before an id was known.
			profile = oauthID + "-" + profileName;
			oauthLogs.fail("Exception while adding "+profile+" OAuth provider", e);
			
			result.setProperty("status", "failed");
			if (e.getMessage() != null) {
				new StringEscapeUtils();
				// The exception text is HTML-escaped before it goes into props, so a caller can
				// put it into a page as plain text.
				props.setProperty("error", StringEscapeUtils.escapeHtml4(e.getMessage()));
			}

			auditProps.put("DESCRIPTION", profileName + " : " + NmsUtil.GetString("webclient.api.audit.addoauthprovider.failed"));
			auditProps.put("LEVEL", 1);	//warning
			// This return still runs the finally block, so the failure is audited at level 1.
			return result;
		} finally {
			AuditUtil.getInstance().auditEntry(auditProps);
		}
		
		return result;
	}
	
	/**
	 * Update the OAuth Provider configuration in the database and hashtable.
	 * @param props
	 * @return boolean
	 */
	public static Boolean updateOAuthProvider(Properties props) {
		
		// A null input returns false without writing an audit entry.
		if (props == null) {
            return false;
        }
		
		Map auditOperations = OpManagerServerUtil.auditOperations;
		Properties auditProps = new Properties();
		auditProps.put("OPERATIONID", auditOperations.get("webclient.audit.updateoauthprovider") + "");
		auditProps.put("TIME", System.currentTimeMillis() + "");
		auditProps.put("MOID", -1);
		
		String profileName = null;
		long oauthID = 0;
		String profile = null;
		
		try {
			UpdateQuery uquery = new UpdateQueryImpl("OAuthProviderDetails");
			
			// The id is required. A missing or bad value throws and the method returns false.
			oauthID = Long.parseLong(props.getProperty("oauthID"));
            profileName = props.getProperty("profileName");
            String description = props.getProperty("description");
            String authProvider = props.getProperty("authProvider");
            String clientID = props.getProperty("clientID");
            String scope = props.getProperty("scope");
            String authURI = props.getProperty("authURI");
            String tokenURI = props.getProperty("tokenURI");
            // authenticate true means props carries a fresh authorization code and a client secret
            // to use instead of the stored ones.
            boolean authenticate = Boolean.parseBoolean(props.getProperty("authenticate"));
            int timeout = Integer.parseInt(props.getProperty("timeout"));
            if(timeout<10 || timeout>300) {		//if timeout out of the range
            	timeout = 300;
            }
            
            String clientSec = null;
    		String refreshToken = null;
    		String accTk = null;
    		long expiresIn = 0L;
			boolean isSettingsSync = Boolean.parseBoolean(props.getProperty("isSettingsSync","false"));
    		
			// In the sync branch the secret, tokens and absolute expiry all come from props. The
			// profile's own id is passed to setProfileName so its current name does not count as a
			// clash.
			if(isSettingsSync) {	//if Basic Settings Sync is Enabled
				clientSec = props.getProperty("clientSec");
				refreshToken = props.getProperty("refreshToken");
				accTk = props.getProperty("accTk");
				expiresIn = Long.parseLong(props.getProperty("expiresIn"));
				
			    profileName=setProfileName(profileName, oauthID);
				uquery.setUpdateColumn("SYNCED_FROM_CENTRAL", true);
			}
			else	//if Basic Settings Sync Disabled
			{
				// Without sync, the code starts from the cached values. The id must already be
				// cached: otherwise get returns null, the getProperty call throws, and the method
				// returns false.
				clientSec = ((Properties) oauthDetailsHash.get(oauthID)).getProperty("clientSec");
	            refreshToken = ((Properties) oauthDetailsHash.get(oauthID)).getProperty("refreshToken");
	            accTk = ((Properties) oauthDetailsHash.get(oauthID)).getProperty("accTk");
				expiresIn = Long.parseLong(((Properties) oauthDetailsHash.get(oauthID)).getProperty("expiresIn"));
            
	            // Only a re-authorization replaces the secret and tokens. Otherwise a clientSec
	            // sent in props is ignored and the cached one is kept.
	            if(authenticate) {	//re-authorize button clicked
	            	clientSec = props.getProperty("clientSec");
	            	
					Properties tokens = generateTokensFromAuthCode(props);
					String status = tokens.getProperty("status");
					if(!"success".equals(status) && tokens.getProperty("error")!= null) {
						throw new Exception(tokens.getProperty("error"));
					}
					refreshToken = tokens.getProperty("refreshToken");
					accTk = tokens.getProperty("accTk");
					expiresIn = Long.parseLong(tokens.getProperty("expiresIn"))*1000+System.currentTimeMillis();
	            }
	            // The final secret, tokens and expiry are written back into the caller's props.
	            props.setProperty("clientSec", clientSec);
				props.setProperty("refreshToken", refreshToken);
				props.setProperty("accTk", accTk);
				props.setProperty("expiresIn", String.valueOf(expiresIn));
			}

            uquery.setUpdateColumn("PROFILE_NAME", profileName);
            uquery.setUpdateColumn("DESCRIPTION", description);
            uquery.setUpdateColumn("AUTH_PROVIDER", authProvider);
            uquery.setUpdateColumn("CLIENT_ID", clientID);
            uquery.setUpdateColumn("SCOPE", scope);
            uquery.setUpdateColumn("AUTH_URI", authURI);
            uquery.setUpdateColumn("TOKEN_URI", tokenURI);
            uquery.setUpdateColumn("TIMEOUT", timeout);
            uquery.setUpdateColumn("CLIENT_SECRET", clientSec);
            uquery.setUpdateColumn("REFRESH_TOKEN", refreshToken);
            uquery.setUpdateColumn("ACCESS_TOKEN", accTk);
            uquery.setUpdateColumn("EXPIRES_IN", expiresIn);
    
            Criteria cri = new Criteria(new Column("OAuthProviderDetails", "OAUTH_ID"), oauthID, 0);
            uquery.setCriteria(cri);

            // The database is updated first. The cache is then rebuilt from the stored row, not
            // from these local values.
            DataAccess.update(uquery);
            
            // Reloading with updateStatus true marks the profile "up". postOAuthUpdateConfig then
            // pushes the change out when a mail server uses this profile.
            loadOAuthDetails(oauthID, null, true);
            postOAuthUpdateConfig(oauthID);
            
            auditProps.put("DESCRIPTION", profileName + " : " + NmsUtil.GetString("webclient.api.audit.updateoauthprovider.success"));
			auditProps.put("LEVEL", 3);	//info
		} catch (Exception e) {
			profile = oauthID + "-" + profileName;
			oauthLogs.fail("Exception while updating "+profile+" OAuth provider", e);
			
			if (e.getMessage() != null) {
				new StringEscapeUtils();
				props.setProperty("error", StringEscapeUtils.escapeHtml4(e.getMessage()));
			}
			
			auditProps.put("DESCRIPTION", profileName + " : " + NmsUtil.GetString("webclient.api.audit.updateoauthprovider.failed"));
			auditProps.put("LEVEL", 1);	//warning
			// The finally block still audits this failure at level 1 after the return.
			return false;
		} finally {
			AuditUtil.getInstance().auditEntry(auditProps);
		}
		return true;
	}
	
	/**
	 * Delete the OAuth Provider configuration from the database and hashtable.
	 * @param oauthID
	 */
	public static boolean deleteOAuthProvider(long oauthID) {
		// The id must be cached. For an unknown id, get returns null and this line throws before
		// the try, so no audit entry is written and the exception reaches the caller.
		String profileName = ((Properties) oauthDetailsHash.get(oauthID)).getProperty("profileName");
		String profile = oauthID + "-" + profileName;
		
		Map auditOperations = OpManagerServerUtil.auditOperations;
        Properties auditProps = new Properties();
        auditProps.put("OPERATIONID", auditOperations.get("webclient.audit.deleteoauthprovider") + "");
        auditProps.put("TIME", System.currentTimeMillis() + "");
        auditProps.put("MOID", -1);    //no display name
        
		try {
			if (oauthDetailsHash.containsKey(oauthID)) {
				// The database row is removed first, and then the cache entry and any expired-list
				// entry. If that was the last profile, oauthScheduler pauses the refresher.
				Criteria cri = new Criteria(new Column("OAuthProviderDetails", "OAUTH_ID"), oauthID, 0);

				DataAccess.delete(cri);
				oauthDetailsHash.remove(oauthID);
				expiredOAuthProfiles.remove(oauthID);
				
				auditProps.put("DESCRIPTION", profileName + " : " + NmsUtil.GetString("webclient.api.audit.deleteoauthprovider.success"));
				auditProps.put("LEVEL", 3);	//info
				
				oauthScheduler();
			}
		}catch (Exception e) {
			oauthLogs.fail("Exception while deleting "+profile+" OAuth provider", e);
			
			auditProps.put("DESCRIPTION", profileName + " : " + NmsUtil.GetString("webclient.api.audit.deleteoauthprovider.failed"));
			auditProps.put("LEVEL", 1);	//warning
			return false;
		} finally {
            AuditUtil.getInstance().auditEntry(auditProps);
        }
		return true;
	}
	
	/**
	 * Iterate and load all the OAuth details from database into memory at the time of startup.
	 */
	public static void loadAllOAuthDetails() {
		
		try {
            SelectQueryImpl selectQuery = new SelectQueryImpl(
					new Table("OAuthProviderDetails"));
            selectQuery.addSelectColumn(new Column("OAuthProviderDetails", "*"));
            // Rows are loaded in ascending id order.
            selectQuery.addSortColumn(new SortColumn("OAuthProviderDetails", "OAUTH_ID", true));
            DataObject dataObj = DataAccess.get(selectQuery);
            Iterator itr = dataObj.getRows("OAuthProviderDetails");
            
            while (itr.hasNext()) {
            	Row rs = (Row) itr.next();
				Long oauthID = (Long) rs.get("OAUTH_ID");
				// The fetched row is passed in so loadOAuthDetails does not query again.
				// updateStatus false leaves status unset, and listOAuthProviders reads a missing
				// status as "up".
				loadOAuthDetails(oauthID, rs, false);
            }
            
		} catch (Exception e) {
			oauthLogs.fail("Exception occurred while adding OAuth data in cache during startup", e);
		}
		oauthLogs.log("OAuth data successfully added in cache during startup", 4);
		// The refresher is resumed only if at least one profile made it into the cache.
		oauthScheduler();
	}

	/**
	 * Load OAuth details of a particular profile from database into hashtable in memory 
	 * @param oauthID
	 * @param rs
	 * @param updateStatus
	 * @return Map oauthDetailsHash
	 */
	public static Map loadOAuthDetails(long oauthID, Row rs, boolean updateStatus) {
		// Builds a fresh Properties for one profile from either the given row or a new query, and
		// replaces any cached entry for that id. Because the entry is rebuilt, a cached "down"
		// status is dropped even when updateStatus is false, since the new entry has no status at
		// all.
		String profileName = null;
		try {
			if (rs == null) {
				SelectQueryImpl selectQuery = new SelectQueryImpl(
						new Table("OAuthProviderDetails"));
	            selectQuery.addSelectColumn(new Column("OAuthProviderDetails", "*"));
	            Criteria cri = new Criteria(new Column("OAuthProviderDetails",
						"OAUTH_ID"), oauthID, 0);
	            selectQuery.setCriteria(cri);
	            DataObject dataObj = DataAccess.get(selectQuery);
	            
				rs = dataObj.getRow("OAuthProviderDetails");
			}
			
			profileName = (String) rs.get("PROFILE_NAME");
			String authProvider = (String) rs.get("AUTH_PROVIDER");
			String description = (String) rs.get("DESCRIPTION");
            String clientID = (String) rs.get("CLIENT_ID");
            String clientSec = (String) rs.get("CLIENT_SECRET");
            String scope = (String) rs.get("SCOPE");
            String authURI = (String) rs.get("AUTH_URI");
            String tokenURI = (String) rs.get("TOKEN_URI");
            // These casts and unboxings expect TIMEOUT, EXPIRES_IN and SYNCED_FROM_CENTRAL to be
            // set. A null value throws, and the catch logs it and leaves the cache without this
            // id.
            int timeout = (Integer) rs.get("TIMEOUT");
            String refreshToken = (String) rs.get("REFRESH_TOKEN");
			String accTk = (String) rs.get("ACCESS_TOKEN");
			long expiresIn = (Long) rs.get("EXPIRES_IN");
			boolean syncedWithCentral = (Boolean) rs.get("SYNCED_FROM_CENTRAL");
            
            // Every string column must be non-null, because Properties.setProperty throws
            // NullPointerException on a null value. That would also skip caching this profile.
            Properties oauthProp = new Properties();
            oauthProp.setProperty("oauthID", String.valueOf(oauthID));
            oauthProp.setProperty("profileName", profileName);
            oauthProp.setProperty("authProvider", authProvider);
            oauthProp.setProperty("description", description);
            oauthProp.setProperty("clientID", clientID);
            oauthProp.setProperty("clientSec", clientSec);
            oauthProp.setProperty("scope", scope);
            oauthProp.setProperty("authURI", authURI);
            oauthProp.setProperty("tokenURI", tokenURI);
            oauthProp.setProperty("timeout", String.valueOf(timeout));
            oauthProp.setProperty("refreshToken", refreshToken);
            oauthProp.setProperty("accTk", accTk);
            oauthProp.setProperty("expiresIn", String.valueOf(expiresIn));
            oauthProp.setProperty("syncedWithCentral", String.valueOf(syncedWithCentral));
			if(updateStatus) {
				oauthProp.setProperty("status", "up");
				expiredOAuthProfiles.remove(oauthID);
			}
            oauthDetailsHash.put(oauthID, oauthProp);
            
		} catch (Exception e) {
			String data = oauthID + "-" + profileName;
			oauthLogs.fail("Exception occurred in OAuthUtil.loadOAuthProviders() ::  "+data+" OAuth provider", e);
		}
		
		// The shared cache map itself is returned, not a copy.
		return oauthDetailsHash;
	}
	
	/**
	 * To get the specific OAuth details which is needed for OAuth Process.
	 * @param oauthID
	 * @return properties getOAuthProp
	 */
	public static Properties getOAuthDetails(long oauthID) {
		// Returns only the fields a client needs to show or edit a profile. The secret and tokens
		// are left out. An uncached id gives an empty Properties after the failure is logged.
		Properties getOAuthProp = new Properties();
		String profileName = null;
		try {
			Properties oauthProp = (Properties) oauthDetailsHash.get(oauthID);
			profileName = oauthProp.getProperty("profileName");
			getOAuthProp.setProperty("oauthID", String.valueOf(oauthID));
			getOAuthProp.setProperty("profileName", profileName);
			getOAuthProp.setProperty("authProvider", oauthProp.getProperty("authProvider"));
			getOAuthProp.setProperty("description", oauthProp.getProperty("description"));
			getOAuthProp.setProperty("clientID", oauthProp.getProperty("clientID"));
			getOAuthProp.setProperty("authURI", oauthProp.getProperty("authURI"));
			getOAuthProp.setProperty("tokenURI", oauthProp.getProperty("tokenURI"));
			getOAuthProp.setProperty("scope", oauthProp.getProperty("scope"));
			getOAuthProp.setProperty("timeout", oauthProp.getProperty("timeout"));
			// canEdit is false for profiles that isOAuthPushedFromCentral recognises.
			getOAuthProp.setProperty("canEdit", String.valueOf(!isOAuthPushedFromCentral(oauthID)));
			
		} catch (Exception e) {
			String data = oauthID + "-" + profileName;
			oauthLogs.fail("Exception occurred in OAuthUtil.getOAuthProviders() :: "+data+" OAuth provider", e);
		}
		
		return getOAuthProp;
	}

	/**
	 * To get the minimal details of all the OAuth profiles.
	 * @return Map oauthMap
	 */
	public static Map listOAuthProviders() {
		// Builds a summary entry for each cached profile. A failure on one entry is logged and
		// only that entry is left out.
		Map oauthMap = new Hashtable();
		
		Iterator itr = oauthDetailsHash.keySet().iterator();
		while(itr.hasNext()) {
			Object oauthID = itr.next();
			String profileName = null;
			try {
				Properties oauthProp = (Properties) oauthDetailsHash.get(oauthID);
				profileName = oauthProp.getProperty("profileName");
				String authProvider = oauthProp.getProperty("authProvider");
				String description = oauthProp.getProperty("description");
				// A cached status of "up", or none at all, becomes "active" when any module uses
				// the profile and "inactive" when none does. Any other status, such as "down"
				// after a failed refresh, becomes "tokenExpired".
				String status = oauthProp.getProperty("status", "up");
				if(status.equalsIgnoreCase("up")) {
					String usedModules = isOAuthProfileUsed((Long)oauthID);
					if(!(usedModules == null) && !(usedModules.equals(""))) {
						status = "active";
					}
					else {
						status = "inactive";
					}
				}
				else {
					status = "tokenExpired";
				}
				
				// Deletion is blocked only when the profile is recognised as pushed from central,
				// basic sync settings are enabled, and syncedWithCentral is true, which is the
				// default when the key is missing. isBasicSyncSettingsEnabled runs a database
				// query for each such profile.
				boolean canDelete = true; 
				if(isOAuthPushedFromCentral((Long)oauthID)) {
					boolean syncedWithCentral = Boolean.parseBoolean(oauthProp.getProperty("syncedWithCentral","true"));
					if(isBasicSyncSettingsEnabled() && syncedWithCentral) {
						canDelete = false;
					}
				}
				
				Properties newOAuthProp = new Properties();
				newOAuthProp.setProperty("oauthID", String.valueOf(oauthID));
				newOAuthProp.setProperty("profileName", profileName);
				newOAuthProp.setProperty("authProvider", authProvider);
				newOAuthProp.setProperty("description", description);
				newOAuthProp.setProperty("status", status);
				newOAuthProp.setProperty("canDelete", String.valueOf(canDelete));
				
				oauthMap.put((Long)oauthID, newOAuthProp);
			} catch (Exception e) {
				String data = oauthID + "-" + profileName;
				oauthLogs.fail("Exception occurred in OAuthUtil.listOAuthProviders() :: "+data+" OAuth provider", e);
			}
		}
		return oauthMap;
	}
	
	/**
	 * To push the updated OAuth profile to the services having oauth dependency 
	 * @param oauthID
	 */
	public static void postOAuthUpdateConfig(long oauthID) {
		// Only profiles mapped to the mail server trigger a push, and only when
		// isAppManagerInstalled reports true.
		if(RelationalMailServer.getInstance().isOAuthMapped(oauthID)) {
			try {
				if(CommonUtil.isAppManagerInstalled()) {
					OpManagerLogger.printLog(1, "Proceeding to start a thread to push OAuth profile which is configured with Mail server to APM Plugin");
					// The push runs on its own thread so the update call returns without waiting.
					// Exceptions thrown inside that thread are not caught by the catch below.
					Thread pluginPushMailServerThread = new Thread(() -> AppManagerRequestUtil.pushMailServerConfigurations(false));	//To push Mail server details to APM plugin
					pluginPushMailServerThread.start();
				}
			}catch (Exception e) {
				oauthLogs.fail("Exception occurred in OAuthUtil.postOAuthUpdateConfig() :: ",e);
			}
		}
	}
	
	/**
	 * To generate the Access and refresh tokens from Authorization Code.
	 * @param props
	 * @return properties tokenProps
	 * @throws Exception
	 */
	private static Properties generateTokensFromAuthCode(Properties props) throws Exception {
		// Builds the form body for an authorization-code grant. The redirect URI sent is the
		// shared redirectURI field, so it has to be the same value used when the code was
		// obtained.
		String tokenURI = props.getProperty("tokenURI");
		String authCode = props.getProperty("authCode");
		String clientID = props.getProperty("clientID");
		String clientSec = props.getProperty("clientSec");
		String redirectURL = redirectURI;	//default redirectURI
		String grantType = "authorization_code";
		int timeout = Integer.parseInt(props.getProperty("timeout"));
		String URLData = "code="+authCode+"&client_id="+clientID+"&client_secret="+clientSec+"&redirect_uri="+redirectURL+"&grant_type="+grantType;
		return getTokensFromHttpConnection(tokenURI, URLData, timeout);
	}
	
	/**
	 * To generate the Access token using Refresh token.
	 * @param props
	 * @return properties tokenProps
	 * @throws Exception
	 */
	private static Properties generateAccessTokenFromRefreshToken(Properties props) throws Exception {
		// Builds the form body for a refresh-token grant from a profile's Properties.
		// updateAccessToken passes the cached entry itself.
		String tokenURI = props.getProperty("tokenURI");
		String refreshToken = props.getProperty("refreshToken");
		String clientID = props.getProperty("clientID");
		String clientSec = props.getProperty("clientSec");
		String grantType = "refresh_token";
		int timeout = Integer.parseInt(props.getProperty("timeout"));
		String URLData = "refresh_token="+refreshToken+"&client_id="+clientID+"&client_secret="+clientSec+"&grant_type="+grantType;
		return getTokensFromHttpConnection(tokenURI, URLData, timeout);
	}
	
	/**
	 * Create the Http connection using URL and fetch the data from the open connection.
	 * @param tokenURI
	 * @param data
	 * @param timeout
	 * @return properties tokenProps
	 */
	private static Properties getTokensFromHttpConnection(String tokenURI, String data, int timeout){
		// Returns a Properties with status "success", accTk, expiresIn (seconds) and refreshToken
		// when one is sent. On failure it returns only "error" instead of throwing, and sets
		// failureMessage as a side effect.
		URL url = null;
		HttpURLConnection conn = null;
		String response = "";
		BufferedReader br = null;
		DataOutputStream dos = null;
		String line = null;
		String errMsg="";
		failureMessage=null;
		Properties tokenProps = new Properties();
		
		try {
			url = new URL(tokenURI);
			conn = (HttpURLConnection) ProxyUtil.getInstance().openConnectionAndSetProxyIfPresent(url);
			conn.setRequestMethod("POST");
	        conn.setDoOutput(true);
	        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	        // The length is the number of characters in data. writeBytes writes one low byte per
	        // character, so the header matches the bytes sent for single-byte text.
	        conn.setRequestProperty("Content-Length", Integer.toString(data.length()));
			// Converts seconds to milliseconds for both the connect and read limits. For example,
			// 300 becomes 300000.
			conn.setConnectTimeout(timeout*1000);    //timeout is in sec
			conn.setReadTimeout(timeout*1000);
			conn.setUseCaches(false);
			
			dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes(data);
            // For an HTTP error status, getInputStream throws an IOException whose message
            // includes the response code, or a FileNotFoundException for 404. That is why the
            // catches below inspect exception messages.
            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            while((line = br.readLine()) != null){
                response +=line;
            }
			JSONObject authJSON = new JSONObject(response);
			
			// An error in the response body builds errMsg and throws. That throw is caught by the
			// general catch below, whose text checks do not match it, so the escaped errMsg
			// becomes the "error" property. For example, {"error":"invalid_client",...} yields
			// "Error due to incorrect client_ID or client_secret in the request.".
			if(authJSON.has("error")) {
				
				String error =authJSON.getString("error");
				// getString throws when error_description is missing, and that exception also ends
				// up in the general catch with its own message.
				String errorDescription = authJSON.getString("error_description");
				
				tokenProps.setProperty("error", error);
				tokenProps.setProperty("errorDescription", errorDescription);
				
				oauthLogs.log("Error while configuring OAuthProvider :: Error: "+error+" | Error Description: "+errorDescription, 1);
				errMsg="Error due to ";
				if(error.equalsIgnoreCase("invalid_grant")) {
					// Only the refresh-token body contains "refresh_token", as both a key and the
					// grant type. This tells the two grants apart for the invalid_grant message.
					if(data.contains("refresh_token")) {
						errMsg += "inactive or incorrect refresh_token ";
					}
					else {
						errMsg += "inactive or incorrect authentication_code ";
					}
				}
				else if(error.equalsIgnoreCase("invalid_client")) {
					errMsg += "incorrect client_ID or client_secret ";
				}
				else if(error.equalsIgnoreCase("invalid_request")) {
					errMsg += "missing parameters ";
				}
				else if(error.equalsIgnoreCase("redirect_uri_mismatch")) {
					errMsg += "mismatch of redirect_URI ";
				}
				else if(error.equalsIgnoreCase("unsupported_grant_type")) {
					errMsg += "unsupported or incorrect grant_type ";
				}
				errMsg+="in the request.";
				oauthLogs.fail(errMsg, new Exception(errMsg));
				throw new Exception(errMsg);
			}
			else {			
				// An empty JSON object {} is treated as a failed response.
				if(authJSON == null || authJSON.length() <= 0) {
					errMsg = "OAuth JSON response Null or Unavailable.";
					oauthLogs.fail(errMsg, new Exception(errMsg));
					throw new Exception(errMsg);
				}
				else {
					// The refresh token is optional. When it is absent, the key is left unset and
					// callers keep the token they already have.
					String refreshToken = authJSON.has("refresh_token") ? authJSON.getString("refresh_token") :  null;
					String accTk = authJSON.has("access_token") ? authJSON.getString("access_token") :  null;
					// If expires_in is missing, 3599 seconds is assumed. A response without
					// access_token makes setProperty below throw on the null value, and the
					// general catch reports it.
					long expiresIn = authJSON.has("expires_in") ? authJSON.getLong("expires_in") : 3599;	//default expires_in is 3599 sec
					
					if(refreshToken != null) {
						tokenProps.setProperty("refreshToken", refreshToken);
					}
					tokenProps.setProperty("accTk", accTk);
					tokenProps.setProperty("expiresIn", String.valueOf(expiresIn));
					tokenProps.setProperty("status", "success");
				}
			}
		} 
		catch (UnknownHostException uhe) {
			String host = tokenURI.substring(tokenURI.indexOf("//") + 2, tokenURI.indexOf("/", tokenURI.indexOf("//") + 2));
			if(uhe.getMessage().contains(host)) {
				errMsg="Error due to use of invalid host name '" + host + "' in TokenURI";
				failureMessage = NmsUtil.GetString("webclient.api.oauthprovider.error.invalidTokenURI");
			} 
			else {
				new StringEscapeUtils();
				failureMessage="UnknownHostException :" + StringEscapeUtils.escapeHtml4(uhe.getMessage());
			}
			tokenProps.setProperty("error", failureMessage);
			oauthLogs.fail("Error while getting tokens for OAuth process. " + errMsg, uhe);
		} 
		catch (FileNotFoundException fnfe) {
			if(fnfe.getMessage().contains(tokenURI)) {
				// The reported file part is everything after the first ".com" in the token URI.
				String file= tokenURI.substring(tokenURI.indexOf(".com") + 4);
				errMsg="Error due to use of invalid file name '" + file + "' in TokenURI";
				failureMessage = NmsUtil.GetString("webclient.api.oauthprovider.error.invalidTokenURI");
			} 
			else {
				new StringEscapeUtils();
				failureMessage="FileNotFoundException :"+ StringEscapeUtils.escapeHtml4(fnfe.getMessage());
			}
			oauthLogs.fail("Error while getting tokens for OAuth process. " + errMsg, fnfe);
			tokenProps.setProperty("error", failureMessage);
		} catch (Exception e) {
			// These checks match message text, so each status code maps to a localized failure
			// message. Any message that matches none of them is HTML-escaped and passed through.
			if(e.getMessage().contains("Server returned HTTP response code: 400 for URL")) {
				errMsg="Error due to use of invalid Token URI or Authentication code or Refresh Token";
				failureMessage = NmsUtil.GetString("webclient.api.oauthprovider.error.invalidTokenURI");
			} 
			else if(e.getMessage().contains("Server returned HTTP response code: 401 for URL")) {
				errMsg="Error due to wrong/expired ClientID or ClientSecret";
				failureMessage = NmsUtil.GetString("webclient.api.oauthprovider.error.invalidClient");
			} 
			else if(e.getMessage().contains("timed out")) {
				errMsg = "Unable to connect within the timeout condition ("+timeout+"sec) configured" ;
				failureMessage = NmsUtil.GetString("webclient.api.oauthprovider.error.timeout");
			}
			else if(e.getMessage().contains("Server returned HTTP response code: 403 for URL")) {
				errMsg = "Error due to use of invalid TokenURI" ;
				failureMessage = NmsUtil.GetString("webclient.api.oauthprovider.error.invalidTokenURI");
			} else {
				new StringEscapeUtils();
				failureMessage=StringEscapeUtils.escapeHtml4(e.getMessage());
			}
			tokenProps.setProperty("error", failureMessage);
			oauthLogs.fail("Error while getting tokens for OAuth process. "+errMsg, e);
		}
		finally {
			try {
				if(dos != null) {
					// Only the output stream is closed here.
					dos.close();
				}
			}
			catch(Exception ex) {
				oauthLogs.fail("Error while closing DataOutputStream in OAuth process", ex);
			}
		}
		return tokenProps;
	}
	
	/**
	 * Generate the AccessToken for given profile and store it in Database and hashtable in memory when it is expired or has already expired.
	 * @param oauthID
	 */
	public static String updateAccessToken(long oauthID){
		
		String accTk = null;
		// The cached Properties is both the request input and the object updated in place. The id
		// must be cached, because a missing entry throws here before the try.
		Properties oauthProp = (Properties) oauthDetailsHash.get(oauthID);
		String profileName=oauthProp.getProperty("profileName");
		String data = oauthID + "-" + profileName;
		
		try {
			Properties tokenProps = generateAccessTokenFromRefreshToken(oauthProp);
			accTk = tokenProps.getProperty("accTk");
			String expIn = tokenProps.getProperty("expiresIn");
			String refreshToken = tokenProps.getProperty("refreshToken");
			
			// A refresh counts as successful only when both an access token and an expiry came
			// back.
			if(accTk != null && accTk != "" && expIn!=null && expIn!="") {
				
				// Seconds from now are turned into absolute epoch milliseconds. For example, 3600
				// becomes now + 3,600,000 ms.
				long expiresIn = Long.parseLong(expIn)*1000+System.currentTimeMillis();
				
				UpdateQuery uquery = new UpdateQueryImpl("OAuthProviderDetails");
				uquery.setUpdateColumn("ACCESS_TOKEN", accTk);
				uquery.setUpdateColumn("EXPIRES_IN", expiresIn);
		        // The stored refresh token is replaced only when the provider sent a new one.
		        if(refreshToken != null && refreshToken != "") {
		        	uquery.setUpdateColumn("REFRESH_TOKEN", refreshToken);
		        	oauthProp.setProperty("refreshToken", refreshToken);
		        }
		        uquery.setCriteria(new Criteria(new Column("OAuthProviderDetails", "OAUTH_ID"), oauthID, 0));
		        // The database is updated before the cache, so a failed update leaves the cached
		        // token unchanged and goes to the catch.
		        DataAccess.update(uquery);
		        
				oauthProp.setProperty("accTk", accTk);
	            oauthProp.setProperty("expiresIn", String.valueOf(expiresIn));
	            oauthProp.setProperty("status", "up");
	            expiredOAuthProfiles.remove(oauthID);
				oauthLogs.log("AccessToken regenerated successfully for: "+data+" :: Next Regeneration time: "+expiresIn, 1);
			}
			else {
				oauthLogs.log("Issue while regenerating AccessToken for "+data+" OAuth provider", 1);
				// A failed refresh marks the profile "down", which listOAuthProviders shows as
				// tokenExpired. The contains check keeps the id in the expired list only once.
				oauthProp.setProperty("status", "down");
				if(!expiredOAuthProfiles.contains(oauthID)) {
					expiredOAuthProfiles.add(oauthID);
				}
			}
		} catch (Exception e) {
			oauthProp.setProperty("status", "down");
			if(!expiredOAuthProfiles.contains(oauthID)) {
				expiredOAuthProfiles.add(oauthID);
			}
            oauthLogs.fail("Exception occurred while regenerating AccessToken for "+data+" OAuth provider", e);
		}
		finally {
			// Stores the same object again. It is already the cached value, since it was changed
			// in place.
			oauthDetailsHash.put(oauthID, oauthProp);
		}
		// Returns the new access token, or null when the refresh did not succeed.
		return accTk;
	}
	
	/**
	 * Check whether the given accessToken Expiration Time is within the expiration limit (expiration minus buffer time)
	 * @param expiresIn
	 * @return boolean
	 */
	public static Boolean isAccessTokenExpired(long expiresIn){
		// For example, with expiresIn = T the token counts as expired once now > T - 120000, so a
		// token with 90 seconds left already reads as expired.
		long bufferTime = OAuthUtil.bufferTime;			//bufferTime for the checking already expired tokens
		long currentTime = System.currentTimeMillis();
		
		if(currentTime > (expiresIn - bufferTime)){
			return true;
		}
		return false;
	}
	
	/**
	 * To check whether the given OAuthID, which is used to configure Mail server, exists or not.
	 * @param oauthID
	 * @return boolean
	 */
	public static boolean isOAuthProfileExist(long oauthID) {
		// The long id autoboxes to Long, which matches how the keys are stored.
		return oauthDetailsHash.containsKey(oauthID) ? true:false;
	}
	
	/**
	 * To check whether the given profile name exists in any of the OAuth profile configured or not.
	 * @param name
	 * @param id
	 * @return boolean
	 */
	public static boolean isProfileNameExist(String name, long id) {
		// Compares names ignoring case and skips the profile whose id is passed in, so an update
		// is not flagged against its own name. Pass -1 to check every cached profile. A null name
		// throws inside the try and gives false.
		Map oauthMap = oauthDetailsHash;
		try {
			for(Object oauthID : oauthMap.keySet()) {
				if(id == ((Long)oauthID).longValue()) {
					continue;
				}
				Properties oauthProp = (Properties) oauthMap.get(oauthID);
				String profileName = oauthProp.getProperty("profileName");
				if(name.equalsIgnoreCase(profileName)) {
					return true;
				}
			}
		} catch (Exception e) {
				oauthLogs.fail("Exception occurred in OAuthUtil.isProfileNameExist()", e);
		}
		return false;
	}
	
	/**
	 * To get the modules in which the OAuth profile has been used
	 * @param oauthID
	 * @return String comma separated names of the modules
	 */
	public static String isOAuthProfileUsed(long oauthID) {
		
		// Returns the localized names of the modules using the profile, joined with ", ", in the
		// order mail server, Teams integration, custom integration. The result is an empty string
		// when nothing uses it.
		List<String> usedModulesList = new ArrayList();
		
		//Check the OAuth used in Email server or not
		if(RelationalMailServer.getInstance().isOAuthMapped(oauthID)) {
			usedModulesList.add(NmsUtil.GetString("webclient.api.oauthProvider.used.mailserver"));
		}
		
		//Check whether oauth profile used in vendor integrations or not.
		// MsTeams Integration
		if(MSTeamsTPIHandler.getInstance().isOAuthMapped(oauthID)) {
			usedModulesList.add(NmsUtil.GetString("webclient.admin.msteams.integration.title"));
		}

		// Custom Integration
		if(WebhookTPIHandler.getInstance().isOauthConfigured(oauthID)) {
			usedModulesList.add(NmsUtil.GetString("webclient.opm.tpi.tagname.customintegration"));
		}

		return String.join(", ", usedModulesList);
	}
	
	/**
	 * To check whether the same OAuth configuration already exits or not
	 * @param props
	 * @return String profile name of the existing configuration, or null
	 */
	public static String oauthConfigAlreadyExist(Properties props) {
		String profileName = null;
		
		// When oauthID is absent, -1 is used so no cached profile is skipped as the caller's own.
		long reqOAuthID = Long.parseLong(props.getProperty("oauthID","-1"));
		String reqClinetID = props.getProperty("clientID","");
		String reqClientSecret = props.getProperty("clientSec","");
		String reqScope = props.getProperty("scope","");
		reqScope = formatScope(reqScope);
		
		Map oauthMap = oauthDetailsHash;
		try {
			for(Object oauthID : oauthMap.keySet()) {
				// The caller's own profile and profiles recognised as pushed from central are not
				// treated as duplicates.
				if((reqOAuthID == ((Long)oauthID).longValue()) || isOAuthPushedFromCentral((Long)oauthID)) {
					continue;
				}
				Properties oauthProp = (Properties) oauthMap.get(oauthID);
				String clientID = oauthProp.getProperty("clientID");
				String clientSecret = oauthProp.getProperty("clientSec");
				String scope = oauthProp.getProperty("scope");
				scope = formatScope(scope);
				// Two profiles are duplicates when the client id and secret match exactly and the
				// normalized scopes match ignoring case. The first match in the map's iteration
				// order is returned.
				if(reqClinetID.equals(clientID) && reqClientSecret.equals(clientSecret) && reqScope.equalsIgnoreCase(scope)) {
					profileName = oauthProp.getProperty("profileName");
					return profileName;
				}
			}
		} catch (Exception e) {
			oauthLogs.fail("Exception occurred in OAuthUtil.oauthConfigAlreadyExist()", e);
		}
		return profileName;
	}
	
	/**
	 * Normalizes a scope so that order and a trailing slash do not matter. For example, "b a/"
	 * becomes "b a", then ["a","b"], then "[a, b]". An empty or null scope throws inside the try,
	 * is logged, and is returned unchanged.
	 */
	private static String formatScope(String scope) {
		try {
			int len = scope.length();
			String lastChar = String.valueOf(scope.charAt(len-1));
			if(lastChar.equals("/")) {							//removing trailing "/" in scope
				scope = scope.substring(0, len-1);
			}
			String[] scopeArr = scope.split(" ");
			Arrays.sort(scopeArr);								//to sort the scope alphabetically to compare 
			scope = Arrays.toString(scopeArr);
		} catch (Exception e) {
			oauthLogs.fail("Exception occurred in OAuthUtil.formatScope()", e);
			}
		return scope;
	}
	
	/**
	 * To update SyncedWithCentral to true or false based on the parameter
	 * @param oauthID
	 * @param syncedWithCentral
	 */
	public static void updateSyncedWithCentral(long oauthID, boolean syncedWithCentral) {
		try {
			// The database flag is updated first and then the cached entry. An uncached id throws
			// after the database update, and the catch logs it.
			UpdateQuery uquery = new UpdateQueryImpl("OAuthProviderDetails");
			uquery.setUpdateColumn("SYNCED_FROM_CENTRAL", syncedWithCentral);
            uquery.setCriteria(new Criteria(new Column("OAuthProviderDetails", "OAUTH_ID"), oauthID, 0));
            DataAccess.update(uquery);
            
            Properties oauthProp = (Properties) oauthDetailsHash.get(oauthID);
            oauthProp.setProperty("syncedWithCentral", String.valueOf(syncedWithCentral));
            oauthDetailsHash.put(oauthID, oauthProp);
            
		} catch (Exception e) {
			oauthLogs.fail("Exception occurred in OAuthUtil.updateSyncedWithCentral()", e);
		}
	}
	
	/**
	 * To check whether the OAuthProfile is a resource which is pushed from Central (MSP or SDP) or not from profile name
	 * @param oauthID
	 * @return boolean
	 */
	public static boolean isOAuthPushedFromCentral(long oauthID) {
		// Returns true only on probe builds, for an id below the fixed bound, and for a name
		// containing "_noc". An uncached id throws here, and there is no catch in this method.
		String profileName = ((Properties) oauthDetailsHash.get(oauthID)).getProperty("profileName");
		if(NmsUtil.isOPMProbe_OR_OPMPlusProbe && oauthID < 10000000000L && profileName.contains("_noc")) {
			return true;
		}
		return false;
	}
	
	/**
	 * To set the profile name to be "<profileName>_noc" or "<ProfileName>_noc_n" if already profileName exist 
	 * And checks the profile names are unique or not after appending _noc and _n.
	 * @param name,id
	 * @return String
	 */
	private static String setProfileName(String name,long id) {
		
		// For example, "Mail" becomes "Mail_noc". If a cached profile other than id already has
		// that name, "Mail_noc_1", "Mail_noc_2" and so on are tried in order until a free name is
		// found. Only the cache is checked.
		String profileName = name + "_noc";
		
		if(OAuthUtil.isProfileNameExist(profileName, id)) {
			int count = 1;
			profileName += "_";
			while(OAuthUtil.isProfileNameExist(profileName+count,id)) {
				count++;
			}
			profileName += count;
		}
		
		return profileName;
	}
	
	/**
	 * Used to add "_noc" to profile name or "_noc_n" if the profile with same name is already exist and updates 
	 * in database. This method will be called when the probe takes over the management of itself from NOC.
	 */
	public static void updateOAuthDetailsInProbe() {
		try {
			SelectQueryImpl selectQuery = new SelectQueryImpl(
					new Table("OAuthProviderDetails"));
            selectQuery.addSelectColumn(new Column("OAuthProviderDetails", "*"));
            selectQuery.addSortColumn(new SortColumn("OAuthProviderDetails", "OAUTH_ID", true));
            DataObject dataObj = DataAccess.get(selectQuery);
            Iterator itr = dataObj.getRows("OAuthProviderDetails");
            
            while (itr.hasNext()) {
            	Row rs = (Row) itr.next();
				Long oauthID = (Long) rs.get("OAUTH_ID");
				String profileName = (String) rs.get("PROFILE_NAME");
					
				// Every row is renamed and marked as synced from central. Only the database is
				// updated here, and the cached names stay as they were.
				profileName = setProfileName(profileName, oauthID);
				UpdateQuery uquery = new UpdateQueryImpl("OAuthProviderDetails");
				uquery.setUpdateColumn("PROFILE_NAME", profileName);
				uquery.setUpdateColumn("SYNCED_FROM_CENTRAL", true);
				uquery.setCriteria(new Criteria(new Column("OAuthProviderDetails", "OAUTH_ID"), oauthID, 0));
				DataAccess.update(uquery);
				
				postOAuthUpdateConfig(oauthID);
            }
		} catch (Exception e) {
			oauthLogs.fail("Exception occurred while adding OAuth data in cache during startup", e);
		}
	}
	
	/**
	 * To get the basic sync settings of probe with NOC feature
	 * @return boolean
	 */
	public static boolean isBasicSyncSettingsEnabled() {
		// Defaults to true. Only a stored value of "false", in any case, turns it off, and a
		// missing row or any error leaves it true.
		boolean isSynced = true;
		
		try {
			SelectQueryImpl selectQuery = new SelectQueryImpl(
					new Table("EESettings"));
            selectQuery.addSelectColumn(new Column("EESettings", "*"));
            Criteria cri = new Criteria(new Column("EESettings","PROPNAME"), "syncBasicSettings", 0);
            selectQuery.setCriteria(cri);
            DataObject dataObj = DataAccess.get(selectQuery);
            
            Row rs = dataObj.getRow("EESettings");
			String propVal = (String)rs.get("PROPVAL");
			if(propVal.equalsIgnoreCase("false")) {
				isSynced = false;
			}
		} catch (Exception e) {
			oauthLogs.fail("Exception occurred in OAuthUtil.isBasicSyncSettingsEnabled() :: ",e);
		}
		return isSynced;
	}
	
	/**
	 * To resume or pause the periodic access token regeneration
	 */
	private static void oauthScheduler() {
		// Resumes only when the cache has profiles and OAuthRunnable reports it is not running,
		// and pauses when the cache is empty. A non-empty cache with the refresher already running
		// needs no action.
		if(!oauthDetailsHash.isEmpty() && !OAuthRunnable.isRunning) {
			OAuthRunnable.getInstance().resumeScheduler();
		}
		else if (oauthDetailsHash.isEmpty()) {
			OAuthRunnable.getInstance().pauseScheduler();
		}
	}
	
	/**
	 * To get the particular details of all OAuth profiles from the database for syncing with APM
	 * @return Map
	 */
	public static Map oauthAPMSync() {
		// Reads straight from the database rather than the cache, so it reflects stored values
		// even for profiles the cache failed to load. The secret and refresh token are included.
		Map oauthMap = new Hashtable();
		try {
			SelectQueryImpl selectQuery = new SelectQueryImpl(
					new Table("OAuthProviderDetails"));
            selectQuery.addSelectColumn(new Column("OAuthProviderDetails", "*"));
            selectQuery.addSortColumn(new SortColumn("OAuthProviderDetails", "OAUTH_ID", true));
            DataObject dataObj = DataAccess.get(selectQuery);
            Iterator itr = dataObj.getRows("OAuthProviderDetails");
            
            while (itr.hasNext()) {
            	Row rs = (Row) itr.next();
				Long oauthID = (Long) rs.get("OAUTH_ID");
				String profileName = (String)rs.get("PROFILE_NAME");
				String clientID = (String)rs.get("CLIENT_ID");
				String clientSec = (String)rs.get("CLIENT_SECRET");
				String scope = (String)rs.get("SCOPE");
				String authURI = (String)rs.get("AUTH_URI");
				String tokenURI = (String)rs.get("TOKEN_URI");
				String refreshToken = (String)rs.get("REFRESH_TOKEN");
				
				Properties oauthProp = new Properties();
				oauthProp.setProperty("oauthID", String.valueOf(oauthID));
				oauthProp.setProperty("profileName", profileName);
				oauthProp.setProperty("clientID", clientID);
				oauthProp.setProperty("clientSec", clientSec);
				oauthProp.setProperty("scope", scope);
				oauthProp.setProperty("authURI", authURI);
				oauthProp.setProperty("tokenURI", tokenURI);
				oauthProp.setProperty("refreshToken", refreshToken);
				oauthProp.setProperty("redirectURI", redirectURI);	//use default redirectURI
				// Every entry uses the shared redirectURI and the authorization_code request
				// method, whatever else the profile holds.
				oauthProp.setProperty("requestMethod", "authorization_code");
				
				oauthMap.put(oauthID, oauthProp);
            }
		} catch (Exception e) {
			oauthLogs.fail("Exception occurred in OAuthUtil.oauthAPMSync()", e);
		}
		return oauthMap;
	}
}
