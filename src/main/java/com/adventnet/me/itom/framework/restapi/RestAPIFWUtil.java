/*
 * Decides whether a REST request bound to an APIOperation may go ahead. performRestApiValidation
 * runs its checks in a fixed order: per-probe access, all-module flags, module enablement, the
 * permission check, and then scope parameters. Each refusal either writes an error response and
 * returns, or throws IAMSecurityException with AUTHORIZATION_FAILED.
 * skipPermissionScopeCheckRequired, isEEDCModeFwdRequest and the admin-server branch decide when
 * the permission and scope checks are bypassed, and isAPIAccessibleForUser resolves the
 * operation's per-product permission map against the current user. checkAndValidateOTP separately
 * gates operations carrying an OTP_REQUIRED property, and a single lazily created instance holds
 * the fixed URI lists.
 */
package com.adventnet.me.itom.framework.restapi;

import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.la.enterprise.AdminURIList;
import com.adventnet.la.enterprise.startup.StartUPUtil;
import com.adventnet.me.itom.framework.FrameworkUtil;
import com.adventnet.me.itom.framework.usermgmnt.CurrentUserDetails;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.itom.framework.usermgmnt.scope.ScopeFWUtil;
import com.adventnet.me.itom.framework.usermgmnt.tfa.OTPManager;
import com.adventnet.me.itom.framework.usermgmnt.tfa.TFAUtil;
import com.adventnet.me.opmanager.server.api.APIError;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.api.InterfaceGroupUserAccess;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.GroupUserUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nms.util.NmsUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RestAPIFWUtil {

	/**
	 * Groups are the optional prefix, the format, the optional version, the module path and the
	 * last segment, so "/api/json/v2/alarm/clearAlarm" yields group 4 "/alarm" and group 5
	 * "clearAlarm".
	 */
	public static final Pattern REQUEST_PATTERN = Pattern.compile("(/client|/apmplugin|/tpi)?/api/(json|xml)(/v1|/v2)?(/.*)/([^/]*)");
	/**
	 * Compared after "/client/" is stripped; these URIs keep scope checks even when forwarded with
	 * an eeProbeID.
	 */
	private List<String> centralScopeCheckApiList =  Arrays.asList("/api/json/alarm/clearAlarm","/api/json/alarm/deleteAlarm");
	/**
	 * Matched exactly against the request path; such requests skip permission and scope checks and
	 * need no enabled module.
	 */
	private List <String> tpiExternalURLs = Arrays.asList("/tpi/api/json/admin/syncServiceNowWithOpManager", 
														  "/tpi/api/json/admin/checkOpmConnectionFromServiceNow",
														  "/tpi/api/json/ncmdevice/syncServiceNowWithNCM");

	private static RestAPIFWUtil apiValidator = null;
	
	private RestAPIFWUtil(){

	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static RestAPIFWUtil getInstance() {
		if (apiValidator == null) {
			apiValidator = new RestAPIFWUtil();
		}
		return apiValidator;
	}

	public List<String> getTPIExternalURLs(){
		return this.tpiExternalURLs;
	}

	/**
	 * Passes false, so scope parameters are validated here rather than deferred to the endpoint.
	 */
	public void performRestApiValidation(HttpServletRequest request, HttpServletResponse response,APIOperation operation) {
		performRestApiValidation(request, response, operation, false);
	}

	public void performRestApiValidation(HttpServletRequest request, HttpServletResponse response,APIOperation operation, boolean isFileUploadAfterAuthReq) { 
		String uri = SecurityUtil.getRequestPath(request);
		boolean isInternalAPMRequest = uri.startsWith("/apmplugin");
		boolean isTPIExternalUrl = tpiExternalURLs.contains(uri);
		String apiPath = operation.getModulePath() + "/" + operation.getName();
		// Computed first so the probe-forwarding and admin-server branches below can override it.
		boolean skipPermissionScopeCheck = skipPermissionScopeCheckRequired(request, operation);
		
		// With user-specific probe access on, a request without eeProbeID is refused unless the
		// API is whitelisted or the user sees all probes; this refusal writes an error response
		// and returns instead of throwing.
		if(UserUtil.getInstance().userSpecificProbeAccessEnabled()){
			String eeProbeId = request.getParameter("eeProbeID");

			boolean isAllProbesAccessUser = UserUtil.getInstance().isAllProbesAccessUser(APIUtil.getInstance().getUserId());
			// For a user limited to some probes, a Quick Links request is treated as having no
			// probe id, so it passes only if the API is whitelisted.
			if(!isAllProbesAccessUser && UserUtil.getInstance().isFromQuickLinksPage(request, apiPath)){
				eeProbeId = null;
			}
			
			if(eeProbeId == null && !UserUtil.getInstance().isWhitelistedAPI(apiPath) && !isAllProbesAccessUser) {
				OpManagerLogger.printLog(1,"RestAPIFWUtil.performRestApiValidation() :: Request with URI : "+uri+" is blocked since the user doesn't have access to all probes.");
				APIError.genError(request, response);
				return ;
			}
		}
		if(operation.getBooleanProp("ALLOW_ALL_MODULE_USER_ONLY") && CurrentUserDetails.getCurrentUser() != null && !CurrentUserDetails.getCurrentUser().isAllModulesEnabled()){
			OpManagerLogger.printLog(1,"RestAPIFWUtil.performRestApiValidation() :: Request blocked since all modules are not enabled for the user. URI : "+ apiPath);
			throw new IAMSecurityException("AUTHORIZATION_FAILED", request.getRequestURI(), request.getRemoteAddr(),request.getHeader("Referer"));
		}
		if(operation.getBooleanProp("ALLOW_ALL_CORE_MODULE_USER_ONLY") && CurrentUserDetails.getCurrentUser() != null && !CurrentUserDetails.getCurrentUser().isAllCoreModulesEnabled()){
			OpManagerLogger.printLog(1,"RestAPIFWUtil.performRestApiValidation() :: Request blocked since all core modules are not enabled for the user. URI : "+ apiPath);
			throw new IAMSecurityException("AUTHORIZATION_FAILED", request.getRequestURI(), request.getRemoteAddr(),request.getHeader("Referer"));
		}
		int productId = FrameworkUtil.getProductId();
		// The session stores this flag as a String; a missing attribute counts as false.
		boolean isMSPRequest = request.getSession().getAttribute("isMSPCentralRequest") == null ? false : Boolean.valueOf((String)request.getSession().getAttribute("isMSPCentralRequest"));
		// Since && binds tighter than ||, product ids other than 1, 2 and 6 always pass, while for
		// those three the module must be enabled unless the request is MSP, APM-internal or a TPI
		// external URL; isModuleEnabled is evaluated last.
		if(productId != 6 && productId != 1 && productId != 2 || isMSPRequest || isInternalAPMRequest || isTPIExternalUrl || isModuleEnabled(operation.getModule(),request)){
			// In enterprise or MSP installs on server role 1, requests that NCMEEUtil identifies
			// as probe requests skip the permission check.
			if((NCMEEUtil.getInstance().isEnterpriseEdition() || NCMEEUtil.getInstance().isValidOPMMSPInstallation()) && NmsUtil.getServerRole() == 1 && NCMEEUtil.getInstance().isRequestForProbe(request, response)){
				skipPermissionScopeCheck = true;
			}
			// On the admin server every request skips the permission check except URIs that
			// AdminURIList marks for admin, after "/client/" is stripped.
			if(StartUPUtil.getInstance().isAdminServer()){//AdminServerCode
				skipPermissionScopeCheck = true;
				String formattedURI = uri.replaceFirst("/client/", "/");
				if(AdminURIList.getInstance().isForAdmin(formattedURI)){
					skipPermissionScopeCheck = false;
				}
			}
			if(!skipPermissionScopeCheck && !isAPIAccessibleForUser(operation)){
				OpManagerLogger.printLog(1,"RestAPIFWUtil.performRestApiValidation() :: Request blocked due to Unauthorized access of API without permission. URI : "+ apiPath);
				throw new IAMSecurityException("AUTHORIZATION_FAILED", request.getRequestURI(), request.getRemoteAddr(),request.getHeader("Referer"));
			}
			// Scope checks cannot run here for file uploads after auth or on MSP central, so when
			// the operation has scope params the request is flagged for authorization at the
			// endpoint.
			if(!isFileUploadAfterAuthReq && !NmsUtil.isMSPCentral){
				performScopeParamValidation(request, response, operation, skipPermissionScopeCheck);
			} else if (operation.getScopeParams() != null) {
				OpManagerLogger.printLog(4,"RestAPIFWUtil.performRestApiValidation() :: Cannot to perform Parameter scope validation at WAF Filter. URI : "+ apiPath);
				request.setAttribute("performAuthorizationAtEndPoint", "true");
			}
		}
		else{
			OpManagerLogger.printLog(3,"RestAPIFWUtil.performRestApiValidation() :: Access restricted as the module "+operation.getModule()+" is disabled. URI : "+ apiPath);
			throw new IAMSecurityException("AUTHORIZATION_FAILED", request.getRequestURI(), request.getRemoteAddr(),request.getHeader("Referer"));
		}
	}


	/**
	 * Skipped when the skip flag is set, when there are no scope params, or when the
	 * isOpmeeCentralReq request attribute and the isIntfGroupUser session attribute are both
	 * "true"; a handler map without isAllowedToAccess counts as a denial.
	 */
	public void performScopeParamValidation(HttpServletRequest request, HttpServletResponse response, APIOperation operation , boolean skipPermissionScopeCheck) {
		Map threadLocal = (Map) APIThreadLocal.get();
		String apiPath = operation.getModulePath() + "/" + operation.getName();

		if (!skipPermissionScopeCheck && operation.getScopeParams() != null && !operation.getScopeParams().isEmpty() && (!"true".equals(request.getAttribute("isOpmeeCentralReq")) || !"true".equals(request.getSession().getAttribute("isIntfGroupUser")))) {
			Map respMap = ScopeFWUtil.getInstance().invokeScopeHandler(operation.getScopeParams(), threadLocal,request);	//Map(isAllowedToAccess, paramName)
			boolean isAllowedToAccess = (Boolean) respMap.getOrDefault("isAllowedToAccess", false);
			if (!isAllowedToAccess) {
				String errParamName =(String) respMap.get("paramName");
				OpManagerLogger.printLog(1,"RestAPIFWUtil.performRestApiValidation() :: Request blocked due to Unauthorized value of "+errParamName+" param. URI : "+ apiPath);
				throw new IAMSecurityException("AUTHORIZATION_FAILED", request.getRequestURI(), request.getRemoteAddr(),request.getHeader("Referer"));
			}
		}
	}

	
	/**
	 * Evaluates as (forwarded EE request and not an interface group user) or APM plugin path or
	 * NFA collector request with reqFrm "CServ" in any case or TPI external URL.
	 */
	public boolean skipPermissionScopeCheckRequired(HttpServletRequest request, APIOperation operation) {
		String uri = SecurityUtil.getRequestPath(request);
		boolean isInternalAPMRequest = uri.startsWith("/apmplugin");
		boolean isTPIExternalUrl = tpiExternalURLs.contains(uri);		
		boolean isNFACollectorReqFromCS = NFAEEUtil.getInstance().isCollectorServer() && "CServ".equalsIgnoreCase(request.getParameter("reqFrm"));
		return isEEDCModeFwdRequest(request, operation) && !GroupUserUtil.getInstance().isIntfGroupUser() || isInternalAPMRequest  || isNFACollectorReqFromCS || isTPIExternalUrl;
	}
	
	/**
	 * True only on central with an eeProbeID present and the operation allowed in context; the two
	 * alarm APIs listed in centralScopeCheckApiList are excluded so they stay scope-checked.
	 */
	public boolean isEEDCModeFwdRequest(HttpServletRequest request, APIOperation operation) {
		String uri = SecurityUtil.getRequestPath(request);
		boolean isEEDCModeFwdRequest = NmsUtil.isOPMCentral_OR_OPMPlusCentral && request.getParameter("eeProbeID") != null && APIContainer.isAPIAllowedInContext(operation);
		if(isEEDCModeFwdRequest) {
			if (centralScopeCheckApiList.contains(uri.replaceFirst("/client/", "/"))) {
				isEEDCModeFwdRequest = false;
			}
		}
		return isEEDCModeFwdRequest;
	}
	
	/**
	 * "GENERAL" as the whole value is always enabled; otherwise the value is split on commas and
	 * any module whose session attribute "enable<Module>Module" is "true" in any case enables it,
	 * so "NCM,NFA" checks enableNCMModule and then enableNFAModule.
	 */
	private boolean isModuleEnabled(String module,HttpServletRequest request){
		if(module.equals("GENERAL")){
			return true;
		}
		String[] modules = module.split(",");
		for(String eachModule : Arrays.asList(modules)){ 
			String key = "enable"+eachModule+"Module";
			if(Boolean.valueOf((String) request.getSession().getAttribute(key)))
				return true;
		}
		return false;
	}

	/**
	 * Interface-group-restricted users are decided wholly by InterfaceGroupUserAccess. Holding any
	 * access-restrict permission of an enabled product denies access, and an operation with no
	 * permissions allows everyone. Otherwise API permissions split into ordinary and restriction
	 * ones; e.g. {view, R} with R a restriction permission gives ordinary {view}, and a user
	 * lacking view but holding R passes only if their restricted map for R contains view.
	 */
	public boolean isAPIAccessibleForUser(APIOperation operation){
		if(ITOMAAAUtil.checkUserPermission("intfGroupRestricted")){
			return InterfaceGroupUserAccess.checkAccess(operation);
		}
		Set<String> restrictionPermissionOnAPI = null;
		Map<Integer, Set<String>> permissionsOnAPI = null;

		Map<Integer, Set<String>> accessRestrictPermissions = operation.getAccessRestrictPermissions();//check if api is access restricted
		if(accessRestrictPermissions!=null && !accessRestrictPermissions.isEmpty() && ITOMAAAUtil.checkUserHasAnyPermission(getProductsPermissions(accessRestrictPermissions))){
			return false;
		}
		if(operation.getPermissions()!=null && !operation.getPermissions().isEmpty()){
			permissionsOnAPI = new HashMap<Integer, Set<String>>(operation.getPermissions());
			Set<String> apiPermissions = getProductsPermissions(permissionsOnAPI);
		
			Set<String> allowedPermissionForAPI = new HashSet(apiPermissions);
			// removeAll is true only when something was removed, so restrictionPermissionOnAPI
			// stays null when the API lists no restriction permission.
			if(allowedPermissionForAPI!=null && allowedPermissionForAPI.removeAll(ITOMAAAUtil.RESTRICTION_PERMISSIONS)){
				restrictionPermissionOnAPI = new HashSet(apiPermissions);
				restrictionPermissionOnAPI.retainAll(ITOMAAAUtil.RESTRICTION_PERMISSIONS);
			}
			if (permissionsOnAPI != null && !permissionsOnAPI.isEmpty() && allowedPermissionForAPI != null && !allowedPermissionForAPI.isEmpty() && ITOMAAAUtil.checkUserHasAnyPermission(allowedPermissionForAPI)) {
				return true;
			}
			if (restrictionPermissionOnAPI != null && ITOMAAAUtil.checkUserHasAnyPermission(restrictionPermissionOnAPI)) {
				Map<String, Set<String>> restrictedPermissions = ITOMAAAUtil.getRestrictedPermissions(APIUtil.getInstance().getUserId());
				for(String restrictionPermission : restrictionPermissionOnAPI){
					// If the ordinary set is empty, disjoint is always true, so the restriction
					// path cannot grant access.
					if ((restrictedPermissions.containsKey(restrictionPermission) && !Collections.disjoint(restrictedPermissions.get(restrictionPermission), allowedPermissionForAPI))) {
						return true;	//permission granted
					}
				}
			}
		}else{
			return true;
		}
		return false;
	}

	/**
	 * Unions the permission sets whose key is an enabled module id or 0, the product-independent
	 * key; {0:{a}, 5:{b}, 7:{c}} with enabled ids {5} gives {a, b}.
	 */
	private Set<String> getProductsPermissions(Map<Integer, Set<String>> permissionsOnAPI) {
		Set<String> permissionForModules = new HashSet<>();
		Set<Integer> enabledModuleIds = OpManagerServerUtil.getEnabledModuleIds();
		for(Integer permissionProductId : permissionsOnAPI.keySet()){
			if(enabledModuleIds.contains(permissionProductId) || permissionProductId == 0){
				permissionForModules.addAll(permissionsOnAPI.get(permissionProductId));
			}
		}
		return permissionForModules;
	}


	/**
	 * Returns true when TFA is off, the property is absent or isOTPRequired says no; otherwise it
	 * returns the OTP handler's verdict. Any exception sends error 5000 and returns false, so the
	 * caller should stop processing.
	 */
	public boolean checkAndValidateOTP(APIOperation operation, HttpServletRequest request, HttpServletResponse response) {
		try {
			String propVal = (String) operation.getApiProperties().get("OTP_REQUIRED");
			if (TFAUtil.isTFAEnabled() && propVal != null && isOTPRequired(propVal, request)) {
				return OTPManager.getInstance().handleTFA(request, response);
			}
			return true;
		} catch (Exception e) {
			OpManagerLogger.printErr(1, "OTP Framework :: Exception occurred : ", e);
			APIError.sendResponse(request, response, 5000, NmsUtil.GetString("webclient.general.unknownerror"));
			return false;
		}
	}

	/**
	 * Accepts "true" or "false" in any case; any other value is read as a class name and method
	 * name split at the last dot, e.g. "a.b.C.check" gives class a.b.C and method check. A value
	 * without a dot makes substring throw, which reaches the caller's error handling.
	 */
	private boolean isOTPRequired(String propVal, HttpServletRequest request) throws Exception {
		switch (propVal.toLowerCase()) {
		case "true":
			return true;
		case "false":
			return false;
		default:
			Boolean result = true;
			try {
				String className = propVal.substring(0, propVal.lastIndexOf("."));
				String methodName = propVal.substring(propVal.lastIndexOf(".") + 1);
				Class c = Class.forName(className);
				Method method = c.getMethod(methodName, HttpServletRequest.class);
				// The method is invoked with a null receiver, so it must be static, take an
				// HttpServletRequest and return a Boolean.
				result = (Boolean) method.invoke(null, request);
			} catch (ClassNotFoundException e) {
				// Failures are logged and rethrown so that checkAndValidateOTP turns them into an
				// error response.
				OpManagerLogger.printLog(1, "OTP Framework :: Class not found : " + e.getMessage());
				throw e;
			} catch (NoSuchMethodException e) {
				OpManagerLogger.printLog(1, "OTP Framework :: Method not found : " + e.getMessage());
				throw e;
			} catch (Exception e) {
				throw e;
			}
			return result;
		}
	}
}
