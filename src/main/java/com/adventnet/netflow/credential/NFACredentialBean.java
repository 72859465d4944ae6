package com.adventnet.netflow.credential;

/**
 * The user a flow-module request runs for: user id, login name and role name.
 */
public class NFACredentialBean
{
	private final Long userId;
	private final String loginName;
	private final String userRole;

	public NFACredentialBean(Long userId, String loginName, String userRole)
	{
		this.userId = userId;
		this.loginName = loginName;
		this.userRole = userRole;
	}

	public Long getUserId()
	{
		return userId;
	}

	public String getLoginName()
	{
		return loginName;
	}

	/** The role's name, e.g. "Administrator" or "OPERATOR". */
	public String getUserRole()
	{
		return userRole;
	}
}
