package com.adventnet.authentication;

import java.io.Serializable;

/**
 * Who the current request acts as: the user and login ids, the login name, the service and the
 * domain the user signed in through.
 */
public class Credential implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Long userId;
	private final Long loginId;
	private final String loginName;
	private final String serviceName;
	private final String domainName;

	public Credential(Long userId, Long loginId, String loginName, String serviceName, String domainName)
	{
		this.userId = userId;
		this.loginId = loginId;
		this.loginName = loginName;
		this.serviceName = serviceName;
		this.domainName = domainName;
	}

	public Long getUserId()
	{
		return userId;
	}

	public String toString()
	{
		return "Credential[" + loginName + (domainName == null ? "" : "@" + domainName) + ", user " + userId + ", login " + loginId + ", service " + serviceName + "]";//No I18N
	}
}
