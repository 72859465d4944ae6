package com.adventnet.me.itom.framework.usermgmnt.scope;

import java.util.Set;

/**
 * What a scope validator of the REST API checks: the request parameter and its value, the URL
 * asked for, and the user of the request (ids, name, roles and permissions, and the kind of
 * scope the user is limited to).
 */
public class ScopeValidationData
{
	private final String paramName;
	private final String paramValue;
	private final String reqUrl;
	private final long userId;
	private final Long loginId;
	private final String userName;
	private final String userRole;
	private final Set<String> permissions;
	private final boolean clientReq;
	private final boolean bvUser;
	private final boolean deviceGroupUser;
	private final boolean intfGroupUser;
	private final boolean mspCustomer;
	private final boolean authReqFromMSP;

	ScopeValidationData(String paramName, String paramValue, String reqUrl, long userId, Long loginId, String userName, String userRole, Set<String> permissions,
			boolean clientReq, boolean bvUser, boolean deviceGroupUser, boolean intfGroupUser, boolean mspCustomer, boolean authReqFromMSP)
	{
		this.paramName = paramName;
		this.paramValue = paramValue;
		this.reqUrl = reqUrl;
		this.userId = userId;
		this.loginId = loginId;
		this.userName = userName;
		this.userRole = userRole;
		this.permissions = permissions;
		this.clientReq = clientReq;
		this.bvUser = bvUser;
		this.deviceGroupUser = deviceGroupUser;
		this.intfGroupUser = intfGroupUser;
		this.mspCustomer = mspCustomer;
		this.authReqFromMSP = authReqFromMSP;
	}

	public String getParamName()
	{
		return paramName;
	}

	public String getParamValue()
	{
		return paramValue;
	}

	public String getReqUrl()
	{
		return reqUrl;
	}

	public long getUserId()
	{
		return userId;
	}

	public Long getLoginId()
	{
		return loginId;
	}

	public String getUserName()
	{
		return userName;
	}

	/** The user's roles, comma separated. */
	public String getUserRole()
	{
		return userRole;
	}

	public Set<String> getPermissions()
	{
		return permissions;
	}

	/** Whether the web client made the request (not an outside API caller). */
	public boolean isClientReq()
	{
		return clientReq;
	}

	public boolean isBvUser()
	{
		return bvUser;
	}

	public boolean isDeviceGroupUser()
	{
		return deviceGroupUser;
	}

	public boolean isIntfGroupUser()
	{
		return intfGroupUser;
	}

	public boolean isMSPCustomer()
	{
		return mspCustomer;
	}

	/** Whether an MSP central server forwarded the request. */
	public boolean isAuthReqFromMSP()
	{
		return authReqFromMSP;
	}
}
