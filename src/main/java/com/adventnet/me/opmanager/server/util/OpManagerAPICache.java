/*
 * Holds in memory one API user's identity, roles, permissions, module maps and access flags,
 * filled through setters and read back through getters or as one Properties object by
 * getProperties. Setters keep the given collections as they are and getters return the same
 * objects, so a caller who changes a returned map changes the cached state. Defaults let an
 * unfilled instance be read: the role list, permission set and module maps are empty, and the
 * module and login flags start true.
 */
package com.adventnet.me.opmanager.server.util;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * What the server keeps in memory about the user of an API key: who the user is, the roles,
 * permissions and modules, and the access flags. Filled by UserCacheUtil from the user tables
 * and looked up by API key (apicache) or user id (userIdcache).
 */
public class OpManagerAPICache implements Serializable
{
	/**
	 * A fixed serial version lets a stream written before a compatible field change still be read
	 * back.
	 */
	private static final long serialVersionUID = 1L;

	private String apiKey = null;
	private String mobileApiKey = "";
	private Long userId = null;
	private Long loginId = null;
	private String userName = null;
	private String domainName = null;
	private String serviceName = null;
	private String timeZone = null;
	private String authMethod = null;
	private long createdTime = 0L;
	/**
	 * This default is the shared immutable empty list, so adding to the list returned by
	 * getUserRole throws until setUserRole has stored a mutable one.
	 */
	private List<String> userRole = Collections.emptyList();
	private Set<String> permissions = new HashSet<String>();
	private Map<String, Boolean> userModuleMap = new HashMap<String, Boolean>();
	private Map<String, Boolean> visibleModuleMap = new HashMap<String, Boolean>();
	private boolean restAPIAccessEnabled = false;
	private boolean isCustomer = false;
	private boolean isMSPCustomer = false;
	private boolean isUserAuthorized = false;
	private boolean isAllModulesEnabled = true;
	private boolean allCoreModulesEnabled = true;
	private boolean centralUser = false;
	private boolean loginAllowed = true;

	public String getAPIKey() { return apiKey; }
	public void setAPIKey(String apiKey) { this.apiKey = apiKey; }

	public String getMobileApiKey() { return mobileApiKey; }
	/**
	 * Null becomes "", so getMobileApiKey never returns null, unlike getAPIKey.
	 */
	public void setMobileApiKey(String mobileApiKey) { this.mobileApiKey = mobileApiKey == null ? "" : mobileApiKey; }

	public Long getUserId() { return userId; }
	/**
	 * Takes a primitive, so the id can be set but never reset to null; getUserId is null only
	 * until this runs.
	 */
	public void setUserId(long userId) { this.userId = Long.valueOf(userId); }

	public Long getLoginId() { return loginId; }
	public void setLoginId(long loginId) { this.loginId = Long.valueOf(loginId); }

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }

	public String getDomainName() { return domainName; }
	public void setDomainName(String domainName) { this.domainName = domainName; }

	public String getServiceName() { return serviceName; }
	public void setServiceName(String serviceName) { this.serviceName = serviceName; }

	public void setTimeZone(String timeZone) { this.timeZone = timeZone; }
	public void setAuthMethod(String authMethod) { this.authMethod = authMethod; }

	public long getCreatedTime() { return createdTime; }
	public void setCreatedTime(long createdTime) { this.createdTime = createdTime; }

	public List<String> getUserRole() { return userRole; }
	public void setUserRole(List<String> roles) { this.userRole = roles; }
	public void setPermissions(Set<String> permissions) { this.permissions = permissions; }

	public Map<String, Boolean> getUserModuleMap() { return userModuleMap; }
	public void setUserModuleMap(Map<String, Boolean> userModuleMap) { this.userModuleMap = userModuleMap; }

	public Map<String, Boolean> getVisibleModuleMap() { return visibleModuleMap; }
	public void setVisibleModuleMap(Map<String, Boolean> visibleModuleMap) { this.visibleModuleMap = visibleModuleMap; }

	public boolean isRestAPIAccessEnabled() { return restAPIAccessEnabled; }
	public void setRestAPIAccessStatus(boolean enabled) { this.restAPIAccessEnabled = enabled; }

	public void setIsCustomer(boolean isCustomer) { this.isCustomer = isCustomer; }
	public void setIsMSPCustomer(boolean isMSPCustomer) { this.isMSPCustomer = isMSPCustomer; }
	public void setIsUserAuthorized(boolean isUserAuthorized) { this.isUserAuthorized = isUserAuthorized; }
	public boolean isAllModulesEnabled() { return isAllModulesEnabled; }
	public void setIsAllModulesEnabled(boolean isAllModulesEnabled) { this.isAllModulesEnabled = isAllModulesEnabled; }

	public boolean isAllCoreModulesEnabled() { return allCoreModulesEnabled; }
	public void setAllCoreModulesEnabled(boolean allCoreModulesEnabled) { this.allCoreModulesEnabled = allCoreModulesEnabled; }

	public void setCentralUser(boolean centralUser) { this.centralUser = centralUser; }
	public void setLoginAllowed(boolean loginAllowed) { this.loginAllowed = loginAllowed; }

	/**
	 * The user as the API request details: USERID, LOGIN_ID, USERNAME, DOMAINNAME, TIMEZONE,
	 * ROLES, USERROLE (the role list), and the flags isUserAuthorized and isAllModulesEnabled
	 * (Booleans, as the handlers cast them), isCustomer, isMSPCustomer (Strings, as ScopeFWUtil
	 * casts them), isCentralUser, isLoginAllowed, authMethod.
	 */
	public Properties getProperties()
	{
		Properties p = new Properties();
		// Each nullable value goes through put, because Properties rejects null values; an unset
		// field is left out rather than stored as null.
		put(p, "APIKEY", apiKey);
		put(p, "USERID", userId);
		put(p, "LOGIN_ID", loginId);
		put(p, "USERNAME", userName);
		put(p, "DOMAINNAME", domainName);
		put(p, "TIMEZONE", timeZone);
		// Roles are joined with commas, so ["Admin", "Operator"] gives "Admin,Operator" and an
		// empty list gives "", which is still stored; only a null list leaves ROLES out.
		put(p, "ROLES", userRole == null ? null : String.join(",", userRole));
		if (userRole != null)
		{
			// Stored as the list object, so getProperty("USERROLE") returns null and callers must
			// use get and cast.
			p.put("USERROLE", userRole);
		}
		put(p, "authMethod", authMethod);
		p.setProperty("isCustomer", String.valueOf(isCustomer));
		p.setProperty("isMSPCustomer", String.valueOf(isMSPCustomer));
		// These two are Boolean objects, read with get; the other flags are the strings "true" or
		// "false", read with getProperty.
		p.put("isUserAuthorized", Boolean.valueOf(isUserAuthorized));
		p.put("isAllModulesEnabled", Boolean.valueOf(isAllModulesEnabled));
		p.setProperty("isCentralUser", String.valueOf(centralUser));
		p.setProperty("isLoginAllowed", String.valueOf(loginAllowed));
		return p;
	}

	/**
	 * Skips nulls and stores toString, so a userId of 42 becomes the string "42".
	 */
	private static void put(Properties p, String key, Object value)
	{
		if (value != null)
		{
			p.setProperty(key, value.toString());
		}
	}
}
