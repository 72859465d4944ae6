package com.adventnet.me.itom.framework.restapi;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * One REST API operation as defined for the server: the module that serves it and the module's path,
 * the operation name, whether it is allowed in demo mode (supported) and whether it is internal, the
 * parameters whose values are checked against the user's scope, the permissions of each product
 * (product id to permission names) that allow it or that restrict access to it, and its further
 * properties (ALLOW_MOBILE_APP_REQ, OTP_REQUIRED, ...).
 */
public class APIOperation
{
	private final String module;
	private final String modulePath;
	private final String name;
	private final boolean supported;
	private final String internalAPI;
	private final Map<String, String> scopeParams;
	private final Map<Integer, Set<String>> permissions;
	private final Map<Integer, Set<String>> accessRestrictPermissions;
	private final Map<String, Object> apiProperties;

	public APIOperation(String module, String modulePath, String name, boolean supported, String internalAPI, Map<String, String> scopeParams,
			Map<Integer, Set<String>> permissions, Map<Integer, Set<String>> accessRestrictPermissions, Map<String, Object> apiProperties)
	{
		this.module = module;
		this.modulePath = modulePath;
		this.name = name;
		this.supported = supported;
		this.internalAPI = internalAPI;
		this.scopeParams = scopeParams;
		this.permissions = permissions == null ? Collections.<Integer, Set<String>>emptyMap() : permissions;
		this.accessRestrictPermissions = accessRestrictPermissions == null ? Collections.<Integer, Set<String>>emptyMap() : accessRestrictPermissions;
		this.apiProperties = apiProperties == null ? new HashMap<String, Object>() : apiProperties;
	}

	public String getModule()
	{
		return module;
	}

	public String getModulePath()
	{
		return modulePath;
	}

	public String getName()
	{
		return name;
	}

	/** Whether the operation is allowed in demo mode. */
	public boolean isSupported()
	{
		return supported;
	}

	/** "true" when the operation is for the server's own pages only. */
	public String getInternalAPI()
	{
		return internalAPI;
	}

	/** Parameter name to the scope its value is checked against; null when none. */
	public Map<String, String> getScopeParams()
	{
		return scopeParams;
	}

	public Map<Integer, Set<String>> getPermissions()
	{
		return permissions;
	}

	public Map<Integer, Set<String>> getAccessRestrictPermissions()
	{
		return accessRestrictPermissions;
	}

	public Map<String, Object> getApiProperties()
	{
		return apiProperties;
	}

	/** A property of the operation read as a boolean; false when it is not set. */
	public boolean getBooleanProp(String key)
	{
		Object value = apiProperties.get(key);
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
	}
}
