/*
 * Enforces authentication and authorization for incoming servlet requests as a security provider
 * built on DefaultSecurityProvider. authorize matches the request path against the REST pattern to
 * find an API operation, and copies a container-authenticated user into the thread's credential.
 * It then runs the authentication mode named by the action rule. Matched API operations must also
 * pass a framework authentication check, have their apiKey and reqFrm parameters overridden from
 * request attributes, and pass first-level checks before parameter and REST validation. init must
 * run first so the WAF-validation and demo flags are set. Failures reach the caller as
 * IAMSecurityException.
 */
package com.adventnet.me.itom.framework.security;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.DefaultSecurityProvider;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityProvider;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.me.itom.framework.authentication.ITOMAuthenticationUtil;
import com.adventnet.me.itom.framework.restapi.APIContainer;
import com.adventnet.me.itom.framework.restapi.APIOperation;
import com.adventnet.me.itom.framework.restapi.APIRestrictionValidator;
import com.adventnet.me.itom.framework.restapi.RestAPIFWUtil;
import com.adventnet.me.opmanager.server.api.APIError;
import com.adventnet.me.opmanager.server.api.APIServletRequestWrapper;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.MickeyLiteUtil;
import com.adventnet.me.opmanager.server.util.OnLineDemoXMLParser;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.me.opmanager.server.widgets.CCTVUtil;
import com.adventnet.me.opmanager.server.widgets.WidgetUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nms.admin.BEFailOverManager;
import com.adventnet.nms.util.NmsUtil;

import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Instance state is three flags that init sets and that the other methods only read.
 */
public class ITOMSecurityProvider extends DefaultSecurityProvider {

    /**
     * Default authMode, used when the action rule has no authMode attribute; the key comes from
     * the apikey header, or from the apiKey parameter when the header is missing or empty.
     */
    private static final String AUTHMODE_APIKEY = "apiKey";

    /**
     * Auth mode that requires a non-empty foAuth request parameter accepted by
     * BEFailOverManager.isValidKey.
     */
    private static final String AUTHMODE_FOSAUTH = "fosAuth";
    private static final String AUTHMODE_EEAUTHKEY = "eeAuthkey";

    /**
     * Auth mode for embedded widget or CCTV views, checked against the authKey request parameter.
     */
    private static final String AUTHMODE_EMBEDAUTHKEY = "embedAuthKey";
    /**
     * Set from the system property itom.security.attributeValidation.enabled; when true, the demo,
     * exposed_api and mobile_app_access rule attributes can allow what the operation's own
     * settings would refuse.
     */
    private boolean isValidationThroughWAFEnabled = false;

    /**
     * True on an online demo installation, which makes performFirstLevelAuthorization refuse
     * operations not allowed in demo.
     */
    private boolean isDemo = false;

    /**
     * Guards init so the flags are computed on the first call only; later calls change nothing.
     */
    private boolean isInitialized = false;

    /**
     * The provider argument is not used. Boolean.getBoolean yields false when the property is
     * absent or is anything other than true, ignoring case.
     */
    public void init(SecurityProvider defualtProvider) {
        if (!isInitialized) {
            this.isValidationThroughWAFEnabled = Boolean.getBoolean("itom.security.attributeValidation.enabled");
            OpManagerLogger.printLog(1, "ITOMSecurityProvider.init() :: System property itom.security.attributeValidation.enabled value : "+this.isValidationThroughWAFEnabled);
            if(OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
                this.isDemo = true;
            }
            this.isInitialized = true;
        }
    }

    /**
     * Non-API paths get only credential propagation and the auth-mode check. Paths matching the
     * REST pattern with no registered operation are rejected as URL_INVALID before any
     * authentication.
     */
    public void authorize(HttpServletRequest request, HttpServletResponse response, ActionRule actionRule) {
        final String uri = SecurityUtil.getRequestPath(request);
        APIOperation operation = null;
        boolean flushCreds = false;
        try {
            final Matcher m = RestAPIFWUtil.REQUEST_PATTERN.matcher(uri);
            if (m.matches()) {
                // Pattern groups 4, 5 and 3 are passed to getOperation in that order.
                operation = APIContainer.getInstance().getOperation(m.group(4), m.group(5), m.group(3));
                if (operation == null) {
                    throw new IAMSecurityException(("URL_INVALID"), request.getRequestURI(), request.getRemoteAddr(),
                            request.getHeader("Referer"));
                }
            }

            // propagate user session to auth session
            if (request.getUserPrincipal() != null && AuthUtil.getUserCredential() == null) {
                // Runs only when the container has a principal and the thread has no credential
                // yet, so an existing credential is never replaced.
                final String username = request.getUserPrincipal().getName();
                final String domainName = (String) request.getSession().getAttribute("domainName");
                final long userId = MickeyLiteUtil.getUserId(username, domainName);
                try {
                    // The userIdcache entry supplies the user, service and domain names. Any
                    // failure here, including a null entry, is only printed, and the request goes
                    // on without a credential.
                    OpManagerAPICache apicache = (OpManagerAPICache) ITOMCacheUtil.getInstance().get("userIdcache", userId);
                    final Credential crd = AuthDBUtil.constructCredential(apicache.getUserName(), apicache.getServiceName(), apicache.getDomainName());
                    AuthUtil.setUserCredential(crd);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            // Runs for API and non-API requests alike, so fosAuth and embedAuthKey modes also
            // guard plain pages.
            performAuthentication(request, response, actionRule, operation);
            if (operation != null) {

                // API requests must also pass this framework-level check, whatever the auth mode
                // is.
                if (!ITOMAuthenticationUtil.getInstance().isAuthenticatedRequest(request, response)) {
                    throw new IAMSecurityException(("AUTHENTICATION_FAILURE"), request.getRequestURI(), request.getRemoteAddr(),
                        request.getHeader("Referer"));
                }
              

                // Later checks read apiKey and reqFrm as parameters, so values that authentication
                // stored as attributes replace the client-sent ones, and the wrapped request must
                // replace the original before those checks.
                final APIServletRequestWrapper wrappedRequest = new APIServletRequestWrapper(request);
                if (request.getAttribute("apiKey") != null) {
                    wrappedRequest.removeParameter("apiKey");
                    wrappedRequest.setParameter("apiKey", (String) request.getAttribute("apiKey"));
                }
                if (request.getAttribute("reqFrm") != null) {
                    wrappedRequest.removeParameter("reqFrm");
                    wrappedRequest.setParameter("reqFrm", (String) request.getAttribute("reqFrm"));
                }
                request = wrappedRequest;
                // Demo, key, mobile and exposure checks run before parameter validation, so a
                // refused operation is rejected before its input is examined.
                performFirstLevelAuthorization(request, operation, response, actionRule);
                performRestAPIAuthorization(request, response, operation, actionRule);

            }
            // for non-api requests, just return
        } catch (IAMSecurityException ex) {
            // Security exceptions pass through unchanged so their specific codes reach the caller.
            throw ex;
        } catch (Exception exc) {
            // Any other failure, such as a runtime error in a lookup, becomes
            // REST_API_NOT_ALLOWED, so the request is denied instead of continuing.
            exc.printStackTrace();
            throw new IAMSecurityException("REST_API_NOT_ALLOWED", request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
        } finally {
            if (flushCreds) {
                AuthUtil.flushCredentials();
            }
        }
    }

   
    private void performAuthentication(HttpServletRequest request, HttpServletResponse response, ActionRule actionRule, APIOperation operation) {
        // An authMode value that matches none of the four constants runs no check here.
        final String configuredAuthMode = actionRule.getCustomAttribute("authMode") != null ? actionRule.getCustomAttribute("authMode") : AUTHMODE_APIKEY;
        String uri = SecurityUtil.getRequestPath(request);
        String apiKey = request.getHeader("apikey");
        if (apiKey == null || apiKey.isEmpty()) {
            apiKey = request.getParameter("apiKey");
        }
        String eeAuthKey = request.getHeader("eeAuthKey");
        String foAuth = null;
        if (configuredAuthMode.equals(AUTHMODE_APIKEY)) {
            if (operation == null || !(eeAuthKey == null || eeAuthKey.isEmpty()) || apiKey == null) {
                // API key is not checked here for non-API requests, requests carrying an eeAuthKey or requests without an API key
            } else {
                // Example: an API request with apikey header abc and no eeAuthKey header is looked
                // up in apicache, and a null entry fails authentication.
                final OpManagerAPICache apicache = (OpManagerAPICache) ITOMCacheUtil.getInstance().get("apicache", apiKey);
                if (apicache == null) {
                    throw new IAMSecurityException("AUTHENTICATION_FAILURE", request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
                }
            }
        } else if (configuredAuthMode.equals(AUTHMODE_FOSAUTH)) {
            // Read as a request parameter; a missing or empty value fails before the key is
            // checked.
            foAuth = request.getParameter("foAuth");
            if (foAuth == null || foAuth.isEmpty()) {
                OpManagerLogger.printLog(1,
                    "ITOMSecurityProvider.performAuthentication() : FOAuth key header not available / empty. Authentication failure for request url "
                        + uri);
                throw new IAMSecurityException("AUTHENTICATION_FAILURE", request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
            } else {
                if (!BEFailOverManager.getInstance().isValidKey(foAuth)) {
                    throw new IAMSecurityException("AUTHENTICATION_FAILURE", request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
                }
            }
        }
        else if (configuredAuthMode.equals(AUTHMODE_EEAUTHKEY)) {
            String authKey = request.getHeader("authKey");
        }
        else if (configuredAuthMode.equals(AUTHMODE_EMBEDAUTHKEY)) {
            String authKey = request.getParameter("authKey");
            // type defaults to widget; a type other than widget or cctv leaves isValidAuth false
            // and fails.
            String type = (request.getParameter("type") != null) ? request.getParameter("type") : "widget";
            boolean isValidAuth = false;
            try {
                if (type.equals("widget")) {
                    // widgetID is preferred over widgetId when both are given.
                    String widgetID = (request.getParameter("widgetID") != null) ? request.getParameter("widgetID") : request.getParameter("widgetId");
                    if ((widgetID != null) && (authKey != null) && WidgetUtil.isValidAuth(widgetID, authKey)) {
                        isValidAuth = true;
                    }
                } else if (type.equals("cctv")) {
                    String cctvID = request.getParameter("cctvID");
                    if ((cctvID != null) && (authKey != null) && CCTVUtil.isValidAuth(cctvID, authKey)) {
                        isValidAuth = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!isValidAuth) {
                // The attribute is set only on failure; successful requests get no isValidAuth
                // attribute here.
                request.setAttribute("isValidAuth", false);
                throw new IAMSecurityException("AUTHENTICATION_FAILURE", request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
            }
        }
    }

    /*
     * Called after authentication to perform the first level checks of an API
     * request (on-line demo, plugin authentication, mobile app and external
     * access restrictions)
     */
    private void performFirstLevelAuthorization(HttpServletRequest request, APIOperation operation, HttpServletResponse response,  ActionRule actionRule) {
        String uri = SecurityUtil.getRequestPath(request);
        // Boolean.valueOf gives false for a null or non-true attribute, so a missing custom
        // attribute never grants anything.
        boolean isDemoAllowedInWAF = Boolean.valueOf(actionRule.getCustomAttribute("demo")).booleanValue();      
        boolean isApiExposedInWAF = Boolean.valueOf(actionRule.getCustomAttribute("exposed_api")).booleanValue(); 
        boolean isMobileAppEnabledInWAF = Boolean.valueOf(actionRule.getCustomAttribute("mobile_app_access")).booleanValue(); 
        if(this.isValidationThroughWAFEnabled)
            OpManagerLogger.printLog(4, "ITOMSecurityProvider.performAuthorization():: isDemoAllowedInWAF : "+isDemoAllowedInWAF+" isApiExposedInWAF : "+isApiExposedInWAF+" isMobileAppEnabledInWAF : "+isMobileAppEnabledInWAF);
        // With WAF validation on, a true rule attribute grants the case outright and otherwise the
        // operation decides; with it off only the operation decides. Example: exposed_api true on
        // an internal API counts as exposed when on, not exposed when off.
        boolean isURLAllowedInDemo = (this.isValidationThroughWAFEnabled) ? (isDemoAllowedInWAF ? true : operation.isSupported())
            : operation.isSupported();
        boolean isURLExposedForExternalAccess = (this.isValidationThroughWAFEnabled) ? (isApiExposedInWAF ? true : !Boolean.valueOf(operation.getInternalAPI()))
            : !Boolean.valueOf(operation.getInternalAPI());
        boolean isURLAllowedInMobileApp = (this.isValidationThroughWAFEnabled) ? (isMobileAppEnabledInWAF ? true : operation.getBooleanProp("ALLOW_MOBILE_APP_REQ"))
            : operation.getBooleanProp("ALLOW_MOBILE_APP_REQ");
            

        // Check whether the URL is allowed in demo
        if (isDemo && !isURLAllowedInDemo) {
            throw new IAMSecurityException("DEMO_NOT_ALLOWED", request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
        }

        // This is the wrapped request's parameter, which holds the authentication step's apiKey
        // attribute when one was set.
        String apiKey = request.getParameter("apiKey");

        OpManagerAPICache apicache = null;
        if (apiKey != null) {

            apicache = (OpManagerAPICache) ITOMCacheUtil.getInstance().get("apicache", apiKey);
        }
        final String authAPMKey = request.getHeader("APM_AUTHTOKEN");
        boolean isTPIExternalUrl = RestAPIFWUtil.getInstance().getTPIExternalURLs().contains(uri);
        // A TPI token counts only on a TPI external URL with a non-empty TPI_SERVICENOW header.
        boolean isTPITokenPresent = isTPIExternalUrl && ((request.getHeader("TPI_SERVICENOW") != null) && !(request.getHeader("TPI_SERVICENOW").equals("")));

        // The check passes with any one of these: an apiKey found in apicache, an APM_AUTHTOKEN
        // header of any value, or a TPI token. On failure, error code 5000 and a message are left
        // as request attributes. The message is built from the APM_AUTHTOKEN parameter, or from
        // the TPI header on TPI URLs.
        if ((apicache == null) && authAPMKey == null && !isTPITokenPresent) {
            if (!isTPIExternalUrl) {
                request.setAttribute("ScopeFramework.authorizationError.customMsg", APIError.pluginAuthFailMsg(request.getParameter("APM_AUTHTOKEN")));
                request.setAttribute("ScopeFramework.authorizationError.errorCode", 5000);
            } else {
                request.setAttribute("ScopeFramework.authorizationError.customMsg", APIError.pluginAuthFailMsg(request.getHeader("TPI_SERVICENOW")));
                request.setAttribute("ScopeFramework.authorizationError.errorCode", 5000);
            }
            throw new IAMSecurityException("AUTHENTICATION_FAILURE", request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
        }

        // Check whether the URL is allowed in mobile app
        if ((request.getAttribute("isReqFromMobileApp") != null) && ((Boolean) request.getAttribute("isReqFromMobileApp")).booleanValue() && !isURLAllowedInMobileApp) {
            throw new IAMSecurityException("REST_API_NOT_ALLOWED", request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
        }
        // A missing isAPIClient session attribute means the session is not an API client.
        boolean isApiclient = request.getSession().getAttribute("isAPIClient") == null ? false : ((Boolean) request.getSession().getAttribute("isAPIClient")).booleanValue();

        // Check whether the API is exposed for external access
        if ((!isURLExposedForExternalAccess)
                && (!NFAEEUtil.getInstance().isCollectorServer() || (!("CServ".equalsIgnoreCase( request.getParameter("reqFrm")))
                        && !"CSConfUpdate".equalsIgnoreCase(request.getParameter("reqFrm"))))
                && (!NCMEEUtil.getInstance().isEnterpriseEdition() || !NCMEEUtil.getInstance().isRequestForProbe(request, response))) {
            // Without those exemptions it is refused unless the session is an API client. On RMM
            // central it is also allowed when the URI is in the allowed list and no
            // RMM-Authorization header is sent.
            if (!isApiclient && (!NmsUtil.isRMMCentral || !APIRestrictionValidator.getInstance().getAllowedAPIList().contains(uri) || request.getHeader("RMM-Authorization") != null)) {
                throw new IAMSecurityException("REST_API_NOT_ALLOWED", request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
            }
        } else if (NmsUtil.isMSPCentral && !isApiclient && !APIRestrictionValidator.getInstance().getExternalMSPRestApisList().contains(uri)) {
            throw new IAMSecurityException("REST_API_NOT_ALLOWED", request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
        }

    }

    private void performRestAPIAuthorization(HttpServletRequest request, HttpServletResponse response, APIOperation operation, ActionRule actionRule) throws Exception {
        // The path is built only for the debug log line.
        final String apiPath = operation.getModulePath() + "/" + operation.getName();
        OpManagerLogger.printLog(4, "Performing API validation in WAF for API : "+apiPath);
        // Parameter validation runs before REST validation, and the rule's
        // fileUploadAfterAuthentication flag decides how REST validation handles uploads.
        try {

            // to validate the parameters of request
            APIRestrictionValidator.getInstance().performAPIValidation(request, operation);

            // rest api validation, including file upload handling
            RestAPIFWUtil.getInstance().performRestApiValidation(request, response, operation, actionRule.fileUploadAfterAuthentication());

            return;
        } catch (IAMSecurityException e) {
            // Other exceptions leave through the throws clause, and authorize turns them into
            // REST_API_NOT_ALLOWED.
            throw e;
        }
    }
}
