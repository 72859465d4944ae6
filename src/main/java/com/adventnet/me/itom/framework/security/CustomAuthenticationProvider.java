/*
 * Decides whether an HTTP request is authenticated and which user it belongs to, on top of the
 * security framework's provider. isAuthenticated accepts a container login first, then a key from
 * eeAuthKey, CollSeq (only in distributed mode) or apikey, checked against the shared "apicache",
 * then an RMM-Authorization key mapped to a user ID in "userIdcache". getAuthenticatedUserId
 * follows the same order to name the user for ZUID keys, adding mobile-login and two-factor
 * session sources. getUserRegisteredTime reads the logged-in user's creation time from
 * "userIdcache".
 */
package com.adventnet.me.itom.framework.security;

import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.security.ThrottlesRule;
import com.adventnet.iam.security.ZSecAuthenticationProviderImpl;
import com.adventnet.me.opmanager.server.MobileNativeLogin;
import com.adventnet.me.opmanager.server.api.APIError;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.MickeyLiteUtil;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.me.opmanager.server.util.RMMEndpointsUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.IOException;
import java.security.Principal;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CustomAuthenticationProvider extends ZSecAuthenticationProviderImpl {
	/**
	 * Single shared cache: "apicache" is keyed by the key string and "userIdcache" by a Long user
	 * ID.
	 */
	private ITOMCacheUtil cacheUtil = ITOMCacheUtil.getInstance();
	public boolean isAuthenticated(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		String apikey = request.getHeader("apikey");
		String collSeq = null;
		String authKey = request.getHeader("eeAuthKey");
		// A missing or empty header falls back to the apiKey request parameter; for example,
		// header "" and parameter "k1" give "k1".
		if(apikey == null || apikey.isEmpty()){
			apikey = request.getParameter("apiKey");
		}
		if(NmsUtil.isFWADistributed && request.getHeader("CollSeq")!=null){
			collSeq = request.getHeader("CollSeq");
		}
		// A container principal wins over any key and marks the request as password
		// authentication.
		if(request.getUserPrincipal() != null) {
			request.setAttribute("ZSEC_AUTH_TYPE","password");
			return true;
		}
		else if(apikey!=null || collSeq !=null || authKey != null){
			// eeAuthKey overrides CollSeq, which overrides apikey; with apikey "a" and CollSeq
			// "c", the lookup uses "c". Only presence in the cache is checked, not which user it
			// holds.
			if(authKey !=null){
				apikey = authKey;
			}else if(collSeq != null){
				apikey = collSeq;
			}
			OpManagerAPICache apicache = (OpManagerAPICache) cacheUtil.get("apicache",apikey);
			if(apicache==null) {
				// On a cache miss, the error response is written here before false is returned.
				APIError.authFailed(request, response);
				return false;
			}
			return true;
		} else{
			// Reached only on RMM central when no other credential is present; a failed lookup
			// returns false without writing an error response.
			if (NmsUtil.isRMMCentral && request.getHeader("RMM-Authorization") != null) {
				Long userID = RMMEndpointsUtil.getInstance().getUserIDForAPIKey(request.getHeader("RMM-Authorization"));
				if (userID != null) {
					OpManagerAPICache apicache = (OpManagerAPICache) cacheUtil.get("userIdcache", userID);
					if (apicache != null) {
						return true;
					}
				}
				return false;
			}
			return false;
		}
	}

	/**
	 * Any key name other than ZUID leaves userId null.
	 */
	public String getAuthenticatedUserId(final SecurityRequestWrapper request, final ThrottlesRule.UserKeysName userkeyName) {
		String userId = null;
		String apikey = request.getHeader("apiKey");
		String authKey = request.getHeader("eeAuthKey");
		String collSeq = null;
		if(NmsUtil.isFWADistributed && request.getHeader("CollSeq")!=null){
			collSeq = request.getHeader("CollSeq");
		}
		if(apikey == null || apikey.isEmpty()){
			apikey = request.getParameter("apiKey");
		}
		
		switch (userkeyName) {
		case ZUID:
			if(request.getUserPrincipal() !=null){
				userId=request.getUserPrincipal().getName();
			}
			else if("/mobileNativeLogin".equals(request.getRequestURI()) && request.getParameter("authKey")!=null ){
				Map<String, Object> userMap = MobileNativeLogin.getTwoFactorSession(request.getParameter("authKey"));
				if (userMap!=null) {
					userId = userMap.get("userId").toString();
				}
			}else if(apikey != null || collSeq !=null || authKey != null){
				// Precedence is eeAuthKey, then CollSeq, then apiKey, as in isAuthenticated.
				apikey = authKey != null ? authKey : (collSeq != null ? collSeq : apikey);
				OpManagerAPICache apicache = (OpManagerAPICache) cacheUtil.get("apicache",apikey);
				if(apicache==null) {
					userId=null;
				}else{
					userId = apicache.getUserName();
				}
		
			}else if (request.getSession().getAttribute("2FactorPrincipal") != null) {
				Principal userPrincipal = (Principal) request.getSession().getAttribute("2FactorPrincipal");
				userId = userPrincipal.getName();
			} else{
				if (NmsUtil.isRMMCentral && request.getHeader("RMM-Authorization") != null) {
					Long userID = RMMEndpointsUtil.getInstance().getUserIDForAPIKey(request.getHeader("RMM-Authorization"));
					if (userID != null) {
						OpManagerAPICache apicache = (OpManagerAPICache) cacheUtil.get("userIdcache", userID);
						if (apicache != null) {
							userId = apicache.getUserName();
						}
					}
				}
			}
			break;
		default:
			break;
		}
		return userId;
	}

	@Override
	public long getUserRegisteredTime(String iamTicket) {
		HttpServletRequest req = SecurityUtil.getCurrentRequest();
		String username = null;
		String domainName = null;
		Long userId = null;
		// Without a principal, userId stays null and the superclass value is returned.
		if (req.getUserPrincipal() != null) {
			username = req.getUserPrincipal().getName();
			domainName = (String)req.getSession().getAttribute("domainName");
			userId = MickeyLiteUtil.getUserId(username,domainName);
		}
		if (userId != null) {
			OpManagerAPICache apicache = (OpManagerAPICache) cacheUtil.get("userIdcache",userId);
			// A user not in "userIdcache" falls back to the default registered time.
			if (apicache != null) {
				return apicache.getCreatedTime();
			}
		}
		return super.getUserRegisteredTime(iamTicket);
	}
}
