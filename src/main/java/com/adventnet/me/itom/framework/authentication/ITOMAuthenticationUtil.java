/*
 * Decides whether an incoming servlet request may proceed, returning true to let it through and
 * false to block it. A single shared instance runs the checks in a fixed order. Special callers
 * come first: forwarded calls from a central server, a collector sequence header, NetFlow
 * collector calls, plugin paths, TPI paths and an RMM authorization header. Ordinary API keys and
 * then an existing login session follow. Accepted requests usually have their key bound to the
 * current thread through FrameworkUtil.setAPIThreadLocal. Most rejections store a message and
 * numeric code in the request attributes AuthFramework.authenticationError.customMsg and
 * AuthFramework.authenticationError.errorCode for the caller to report.
 */
package com.adventnet.me.itom.framework.authentication;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.la.enterprise.FwaEEProperties;
import com.adventnet.management.i18n.AdventNetResourceBundle;
import com.adventnet.me.appmanager.AppManagerAuthUtil;
import com.adventnet.me.appmanager.install.APMPluginConstants;
import com.adventnet.me.itom.framework.FrameworkUtil;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.me.itom.framework.restapi.RestAPIFWUtil;
import com.adventnet.me.itom.framework.usermgmnt.CurrentUserDetails;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.itom.framework.usermgmnt.UserPasswordManager;
import com.adventnet.me.opmanager.server.api.APIError;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.MickeyLiteUtil;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.me.opmanager.server.util.RMMEndpointsUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.me.opmanager.service.tpiservice.handler.ServiceNowTPIHandler;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;

import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds no per-request state, so one instance can serve concurrent requests; everything
 * request-specific lives in request attributes, the session or the thread-local set by
 * FrameworkUtil.
 */
public class ITOMAuthenticationUtil {
    
    /**
     * Shared cache holding OpManagerAPICache entries. The "userIdcache" region is keyed by numeric
     * user id and "apicache" by key string. getAPIKey on an entry yields the key that gets bound
     * to the thread.
     */
    private ITOMCacheUtil cacheUtil = ITOMCacheUtil.getInstance();
    
    private static ITOMAuthenticationUtil authUtil;
    
    /**
     * Creates the instance lazily on first call; synchronized so two threads racing on the first
     * call cannot create two instances.
     */
    public static synchronized ITOMAuthenticationUtil getInstance() {
        if(authUtil == null) {
            authUtil = new ITOMAuthenticationUtil();
        }
        return authUtil;
    }

    
    
    /**
     * Returns true only when one of the branches below accepts the request. Several rejections
     * return false without setting the error attributes: a path outside the TPI list, a missing
     * central user, a non-whitelisted plugin path, an RMM probe, a locked super admin, disabled
     * REST access and a mobile key in MSP edition. Codes used are 5000 for authentication
     * failures, 5800 for a blocked lite-edition URL and 5002 for a key sent to a non-API path.
     */
    public boolean isAuthenticatedRequest(HttpServletRequest request, HttpServletResponse httpRes) {
        // The path comes from an attribute set before this method runs. If it is absent,
        // requestPath.startsWith below throws, and the catch block turns that into a generic error
        // and false.
        String requestPath = (String) request.getAttribute("ZSEC_REQUEST_PATH");
        String apiKey = null;
        try {
            boolean isClientRequest = false;
            // The "apikey" header wins; the "apiKey" query parameter is used only when that header
            // is missing or empty. Servlet header lookup ignores case, so "apiKey" and "apikey"
            // name the same header.
            apiKey = request.getHeader("apikey");
            String eeAuthKey = request.getHeader("eeAuthKey");
            if(apiKey == null || apiKey.isEmpty()) {
                apiKey = request.getParameter("apiKey");
            }
            String apmAuthToken = request.getHeader("APM_AUTHTOKEN");
            String tpiServiceNowToken = "";
            // Any request carrying TPI_SERVICENOW must target one of the TPI external URLs, or it
            // is refused at once. The token defaults to "" so that TPI paths reached without the
            // header still go through validation further down and fail there.
            if(request.getHeader("TPI_SERVICENOW") != null){
                if(!RestAPIFWUtil.getInstance().getTPIExternalURLs().contains(requestPath)){
                    return false;
                }
                tpiServiceNowToken = request.getHeader("TPI_SERVICENOW");
            }

            // Paths under "/api/" are API calls and everything else counts as a client (browser)
            // request. For example, "/api/json/device/list" gives false and "/client/home" gives
            // true. This flag later chooses between a login redirect and an error, and it is
            // passed to setAPIThreadLocal.
            isClientRequest = !requestPath.startsWith("/api/");

            // For product id 4 in context 2, an eeAuthKey header settles the outcome inside this
            // block; it never falls through to the later checks. The header must equal the
            // NOCServerCommAPI auth key. The userId header is then decrypted and mapped to a
            // cached key.
            if (FrameworkUtil.getProductId() == 4 && FrameworkUtil.getProductContext() == 2 && eeAuthKey != null) {
                if(eeAuthKey != null && !NOCServerCommAPI.getInstance().getAuthKey().equals(eeAuthKey)){
                   request.setAttribute("AuthFramework.authenticationError.customMsg", NmsUtil.GetString("webclient.opmee.centralcall.authfailure"));
                    request.setAttribute("AuthFramework.authenticationError.errorCode", 5000);
                    return false;
                }
                
                String encryptedUserId = request.getHeader("userId");
                if (encryptedUserId != null) {
                    OpManagerLogger.printLog(1, "API call from central side");
                    ITOMSecurityUtil itomUtil = ITOMSecurityUtil.getInstance();
                    // The decryption key is the Base64 encoding of the external auth key looked up
                    // with "ncm" and "EEuserId". This differs from the pair used in the probe
                    // branch further down, so the two senders must encrypt with matching keys.
                    String key = new String(Base64.getEncoder().encode(itomUtil.getExternalAuthKey("ncm", "EEuserId").getBytes()));
                    // A plaintext that is not a number makes Long.valueOf throw; the catch block
                    // then reports a generic error.
                    long userId = Long.valueOf(itomUtil.decryptWithKey(key, encryptedUserId));
                    OpManagerAPICache apicache = (OpManagerAPICache) cacheUtil.get("userIdcache", userId);
                    if (apicache != null) {
                        String curApiKey = apicache.getAPIKey();
                        request.setAttribute("apiKey", curApiKey);
                        request.setAttribute("validCentralReq", "true");
                        if (!FrameworkUtil.setAPIThreadLocal(curApiKey, request, isClientRequest)) {
                            request.setAttribute("AuthFramework.authenticationError.customMsg", APIError.authFailMsg(apiKey));
                            request.setAttribute("AuthFramework.authenticationError.errorCode", 5000);
                            return false;
                        }
                        return true;
                    }
                }
                // Reached when the userId header is missing or the user has no cache entry; no
                // error message is set.
                return false;
            }
            
            else if (FrameworkUtil.getProductId() == 3 && "DS".equals(System.getProperty("server.type"))) {
                // For product id 3 on a server whose "server.type" system property is "DS", only a
                // CollSeq header equal to the FwaEEProperties comm sequence is accepted. That
                // header value is then used as the API key itself. Without the header the request
                // falls through to the general checks below.
                String collSeq = request.getHeader("CollSeq");
                if (collSeq != null) {
                    String collKey = FwaEEProperties.getInstance().getCommSeq();
                    if (collSeq.equals(collKey)) {
                        request.setAttribute("reqFrmAdmin", "true");
                        request.setAttribute("apiKey", collSeq);
                        // On a cache miss for the sequence, the properties cache is reloaded
                        // first, presumably so setAPIThreadLocal can resolve the key next.
                        OpManagerAPICache apicache = (OpManagerAPICache) cacheUtil.get("apicache", collSeq);
                        if(apicache == null){
                            FwaEEProperties.getInstance().loadCache();
                        }
                    } else {
                        request.setAttribute("AuthFramework.authenticationError.customMsg", APIError.authFailMsg(apiKey));
                        request.setAttribute("AuthFramework.authenticationError.errorCode", 5000);
                        return false;
                    }
                    if (!FrameworkUtil.setAPIThreadLocal(collSeq, request, isClientRequest)) {
                        request.setAttribute("AuthFramework.authenticationError.customMsg", APIError.authFailMsg(apiKey));
                        request.setAttribute("AuthFramework.authenticationError.errorCode", 5000);
                        return false;
                    }
                    return true;
                }
            }
            else if (FrameworkUtil.isNetFlowDE && FrameworkUtil.getProductContext() == 2){
                if (NFAEEConstants.collDetails.getApiKey().equals(request.getHeader("apiKey"))) {
                    if ("CServ".equalsIgnoreCase(request.getHeader("reqFrm")) || "CSConfUpdate".equalsIgnoreCase(request.getHeader("reqFrm"))) {
                        request.setAttribute("apiKey", request.getHeader("apiKey"));
                        request.setAttribute("reqFrm", request.getHeader("reqFrm"));
                        
                        if (!FrameworkUtil.setAPIThreadLocal(request.getHeader("apiKey"), request, isClientRequest)) {
                            request.setAttribute("AuthFramework.authenticationError.customMsg", APIError.authFailMsg(apiKey));
                            request.setAttribute("AuthFramework.authenticationError.errorCode", 5000);
                            return false;
                        }
                        return true;
                    }
                    else {
                        request.setAttribute("AuthFramework.authenticationError.customMsg", APIError.authFailMsg(apiKey));
                        request.setAttribute("AuthFramework.authenticationError.errorCode", 5000);
                        return false;
                    }
                }
                else if ("CServ".equalsIgnoreCase(request.getHeader("reqFrm")) || "CSConfUpdate".equalsIgnoreCase(request.getHeader("reqFrm")) || NFAEEConstants.collDetails.getApiKey().equals(request.getHeader("apiKey"))){
                        request.setAttribute("AuthFramework.authenticationError.customMsg", APIError.authFailMsg(apiKey));
                        request.setAttribute("AuthFramework.authenticationError.errorCode", 5000);
                        return false;
                }
            }
            // Example: "/apmplugin/api/json/group/list" matches, with groups "/group" and "list".
            // Only membership of the whole path in WHITE_LIST_APIS decides whether it proceeds.
            // Non-whitelisted plugin paths are refused without an error message.
            Pattern pattern = Pattern.compile("/apmplugin/api/json(/.*)/([^/]*)");
            Matcher matcher = pattern.matcher(requestPath);
            if (matcher.matches()) {
                if (!APMPluginConstants.WHITE_LIST_APIS.contains(requestPath)) {
                    return false;
                }
                // A plugin call passes only if AppManager is installed and APM_AUTHTOKEN is
                // present, non-empty and validated by AppManagerAuthUtil. It is accepted without
                // binding any key to the thread.
                if ((AppManagerAuthUtil.isAppManagerInstalled() && apmAuthToken != null) 
                        && !"".equals(apmAuthToken) && AppManagerAuthUtil.getInstance().validateAPMAuthToken(apmAuthToken)) {
                    return true;
                } else {
                    request.setAttribute("AuthFramework.authenticationError.customMsg", APIError.pluginAuthFailMsg(apmAuthToken));
                    request.setAttribute("AuthFramework.authenticationError.errorCode", 5000);
                    return false;
                }
            }
            if (RestAPIFWUtil.getInstance().getTPIExternalURLs().contains(requestPath)) {
                // TPI paths must carry a plugin key accepted by ServiceNowTPIHandler. When the
                // header was absent the "" default is validated, and the failure message is built
                // from it.
                if(tpiServiceNowToken != null && ServiceNowTPIHandler.getInstance().validatePluginKey(tpiServiceNowToken)){
                    return true;
                }else{
                    request.setAttribute("AuthFramework.authenticationError.customMsg", APIError.pluginAuthFailMsg(tpiServiceNowToken));
                    request.setAttribute("AuthFramework.authenticationError.errorCode", 5000);
                    return false;
                }
            }
            // On an RMM central server, an API-path request with an RMM-Authorization header is
            // resolved to a user id. That user's cached API key is stored in the request and bound
            // to the thread. An unknown header value or a missing cache entry is refused.
            if(NmsUtil.isRMMCentral && !isClientRequest && request.getHeader("RMM-Authorization") != null ) {
                Long userID = RMMEndpointsUtil.getInstance().getUserIDForAPIKey(request.getHeader("RMM-Authorization"));
                if(userID == null) {
                    request.setAttribute("AuthFramework.authenticationError.customMsg", NmsUtil.GetString("webclient.api.xml.authfailed"));
                    request.setAttribute("AuthFramework.authenticationError.errorCode", 5000);
                    return false;
                }
                OpManagerAPICache apicache = (OpManagerAPICache) cacheUtil.get("userIdcache", userID);
                if (apicache != null) {
                    request.setAttribute("apiKey", apicache.getAPIKey());
                    if (!FrameworkUtil.setAPIThreadLocal((String)request.getAttribute("apiKey"), request, isClientRequest)) {
                        request.setAttribute("AuthFramework.authenticationError.customMsg", APIError.authFailMsg(apiKey));
                        request.setAttribute("AuthFramework.authenticationError.errorCode", 5000);
                        return false;
                    }
                    return true;
                } else {
                    OpManagerLogger.printLog(1, "Unable to get API key from apicache for userID : "+ userID);
                    request.setAttribute("AuthFramework.authenticationError.customMsg", NmsUtil.GetString("webclient.api.xml.authfailed"));
                    request.setAttribute("AuthFramework.authenticationError.errorCode", 5000);
                    return false;
                }
            }
            // Sending both an API key and eeAuthKey is refused outright. Past this point at most
            // one of the two is present.
            if ((apiKey != null) && (eeAuthKey != null)) {
                request.setAttribute("AuthFramework.authenticationError.customMsg", APIError.opmeeAuthenticationFailed());
                request.setAttribute("AuthFramework.authenticationError.errorCode", 5000);
                return false;
            }
            // The eeProbeID parameter is only accepted on a central server.
            if ((request.getParameter("eeProbeID") != null) && !NmsUtil.isOPMCentral_OR_OPMPlusCentral) {
                request.setAttribute("AuthFramework.authenticationError.customMsg", APIError.opmEssentialAuthenticationFailed());
                request.setAttribute("AuthFramework.authenticationError.errorCode", 5000);
                return false;
            }
            if ((apiKey != null) || (eeAuthKey != null)) {
                // The order below matters. A probe with a wrong eeAuthKey gets an auth failure
                // before the database check, so it is reported as such even while the database is
                // down.
                if(NmsUtil.isOPMProbe_OR_OPMPlusProbe && eeAuthKey != null && !NOCServerCommAPI.getInstance().getAuthKey().equals(eeAuthKey)){
                    request.setAttribute("AuthFramework.authenticationError.customMsg", NmsUtil.GetString("webclient.opmee.centralcall.authfailure"));
                    request.setAttribute("AuthFramework.authenticationError.errorCode", 5000);
                    return false;
                } else if (!NmsUtil.isDBConnectionAlive) {
                    request.setAttribute("AuthFramework.authenticationError.customMsg", NmsUtil.GetString("webclient.opmee.centralcall.disconnection"));
                    request.setAttribute("AuthFramework.authenticationError.errorCode", 5000);
                    return false;
                } else if (NmsUtil.isOPMProbe_OR_OPMPlusProbe && NOCServerCommAPI.getInstance().getAuthKey().equals(eeAuthKey)) {
                    OpManagerLogger.printLog(1, "API call from central side : "+ request.getRequestURI());
                    // getSession() creates a session if the request has none, so forwarded calls
                    // always leave one behind.
                    request.getSession().setAttribute("isAPIClient", true);
                    String uID = request.getHeader("userId");
                    // Uses the "ITOMEE"/"UEKey" key pair, unlike the "ncm"/"EEuserId" pair in the
                    // product-4 branch above.
                    String key = new String(Base64.getEncoder().encode(ITOMSecurityUtil.getInstance().getExternalAuthKey("ITOMEE", "UEKey").getBytes()));
                    String userID = ITOMSecurityUtil.getInstance().decryptWithKey(key, uID);
                    long userId = Long.valueOf(userID);
                    OpManagerAPICache apicache = (OpManagerAPICache) cacheUtil.get("userIdcache", userId);
                    if(apicache == null) {
                        request.setAttribute("AuthFramework.authenticationError.customMsg", NmsUtil.GetString("webclient.opmee.centralcall.authfailure"));
                        request.setAttribute("AuthFramework.authenticationError.errorCode", 5000);
                        return false;
                    }
                    String curApiKey = apicache.getAPIKey();
                    request.setAttribute("apiKey", curApiKey);
                    String selLanguage = request.getHeader("sellang");
                    request.setAttribute("isOpmeeCentralReq", "true");
                    if (selLanguage != null) {
                        // A header such as "en_US" stores "en" as the session language. "sellang"
                        // itself is stored even when null, replacing any earlier value.
                        request.getSession().setAttribute("language", selLanguage.split("_")[0]);
                    }
                    request.getSession().setAttribute("sellang", selLanguage);
                    request.getSession().setAttribute("userName", MickeyLiteUtil.getUserNameById(userId));
                    request.getSession().setAttribute("isBVScopedUser",
                            UserUtil.getInstance().isBVScopedUser(userId)+"");
                    request.getSession().setAttribute("isDevGroupScopedUser",
                            UserUtil.getInstance().isDeviceGroupScopedUser(userId)+"");
                    request.getSession().setAttribute("isIntfGroupUser", request.getHeader("isIntfGroupUser"));
                    if (selLanguage != null) {
                        AdventNetResourceBundle.getInstance().loadBundleForLocale(selLanguage);
                    }
                    // Clearing apiKey has three effects. The binding below uses the cached key
                    // attribute, and the finally block does not overwrite that attribute. The
                    // REST-access and mobile-key checks are also skipped, because both require a
                    // non-null apiKey.
                    apiKey = null;
                } else if (!isClientRequest) {
                    if(NmsUtil.isOPMLiteEdition){
                        request.setAttribute("AuthFramework.authenticationError.customMsg", APIError.urlBlockedMsgForLite());
                        request.setAttribute("AuthFramework.authenticationError.errorCode", 5800);
                        return false;
                    } else if(NmsUtil.isRMMProbe) {
                        return false;
                    }
                } else {
                    request.setAttribute("AuthFramework.authenticationError.customMsg", APIError.unKnownURLErrMsg()); 
                    request.setAttribute("AuthFramework.authenticationError.errorCode", 5002);
                    return false;
                }
                
                // A direct API caller binds its own header or parameter key. The central-forwarded
                // case binds the cached key stored in the request attribute.
                if (!FrameworkUtil.setAPIThreadLocal(apiKey == null ? (String) request.getAttribute("apiKey") : apiKey, request,
                        isClientRequest)) {
                    request.setAttribute("AuthFramework.authenticationError.customMsg", APIError.authFailMsg(apiKey));
                    request.setAttribute("AuthFramework.authenticationError.errorCode", 5000);
                    return false;
                }
                // The binding above makes CurrentUserDetails reflect the key's owner. While
                // lockSuperAdminAccount is set, every API call as the super admin is blocked.
                String curUserName = CurrentUserDetails.getCurrentUser().getUserName();
                if (ITOMAAAUtil.getSuperAdminUserName().equals(curUserName) && UserPasswordManager.lockSuperAdminAccount) {
                    OpManagerLogger.printLog(1, "Default password not changed. API call blocked for user : " + request.getRequestURI());
                    return false;
                }
                // A caller using the user's regular API key needs REST API access enabled, except
                // on RMM central. A key that matches the mobile key instead is not subject to this
                // check.
                if (apiKey != null && apiKey.equals(CurrentUserDetails.getCurrentUser().getAPIKey()) && !NmsUtil.isRMMCentral
                        && !CurrentUserDetails.getCurrentUser().isRestAPIAccessEnabled()) {
                    OpManagerLogger.printLog(1, "Request blocked since external api access is not enabled for the user :: "
                            + CurrentUserDetails.getCurrentUser().getUserId() +" URI :: "+ request.getRequestURI());
                    return false;
                }

                // A mobile-app key is refused in MSP edition; otherwise the request is flagged so
                // later handlers know it came from the app.
                if (apiKey != null && apiKey.equals(CurrentUserDetails.getCurrentUser().getMobileApiKey())) {
                    if (NmsUtil.isMSPEdition) {
                        return false;
                    }
                    request.setAttribute("isReqFromMobileApp", true);
                }
                return true;
            } else if (request.getUserPrincipal() != null) {
                if (!isClientRequest) {
                    request.setAttribute("AuthFramework.authenticationError.customMsg", APIError.authFailMsg(apiKey));
                    request.setAttribute("AuthFramework.authenticationError.errorCode", 5000);
                    return false;
                }
                // A principal without a user credential gets the generic error.
                if (AuthUtil.getUserCredential() != null) {
                    Long userId = AuthUtil.getUserCredential().getUserId();
                    if (userId != null) {
                        OpManagerAPICache apicache = (OpManagerAPICache) cacheUtil.get("userIdcache", userId);
                        if (apicache != null) {
                            apiKey = apicache.getAPIKey();
                            request.setAttribute("apiKey", apiKey);
                            if (!FrameworkUtil.setAPIThreadLocal(apiKey, request, isClientRequest)) {
                                request.setAttribute("AuthFramework.authenticationError.customMsg", APIError.authFailMsg(apiKey));
                                request.setAttribute("AuthFramework.authenticationError.errorCode", 5000);
                                return false;
                            }
                        }
                    }
                    return true;
                } else {
                    request.setAttribute("AuthFramework.authenticationError.customMsg", APIError.genErrMsg());
                    request.setAttribute("AuthFramework.authenticationError.errorCode", 5000);
                    return false;
                }
            } else {
                if (isClientRequest) {
                    if ("XMLHttpRequest".equalsIgnoreCase(request.getHeader("X-Requested-With"))) { // No I18N
                        httpRes.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unauthorized request"); 
                    } else {
                        httpRes.sendRedirect("/apiclient/ember/Login.jsp");
                    }
                } else {
                    request.setAttribute("AuthFramework.authenticationError.customMsg", APIError.authFailMsg(apiKey));
                    request.setAttribute("AuthFramework.authenticationError.errorCode", 5000);
                }
                return false;
            }
        } catch (Exception e) {
            // Any exception ends here, such as a null path, a bad decrypted id or an IOException
            // from sendError. The trace is printed and a generic error is recorded, then the
            // method returns false below.
            e.printStackTrace();
            request.setAttribute("AuthFramework.authenticationError.customMsg", APIError.genErrMsg());
            request.setAttribute("AuthFramework.authenticationError.errorCode", 5000);
        } finally {
            if(apiKey != null) {
                request.setAttribute("apiKey", apiKey);
            }
        }
        // Reached only after the catch block; every path inside the try returns directly.
        return false;
    }
    
    
}
