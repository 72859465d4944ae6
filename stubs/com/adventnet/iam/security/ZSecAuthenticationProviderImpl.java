// Stand-in for the web application firewall's authentication provider (com.adventnet.iam.security.
// ZSecAuthenticationProviderImpl): a request is authenticated when the container has a user for it; the user key of
// a throttle is that user's name; the registration time of a user is not known (-1).
package com.adventnet.iam.security;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ZSecAuthenticationProviderImpl
{
	public boolean isAuthenticated(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		return request.getUserPrincipal() != null;
	}

	public String getAuthenticatedUserId(SecurityRequestWrapper request, ThrottlesRule.UserKeysName userKeyName)
	{
		if (userKeyName == ThrottlesRule.UserKeysName.ZUID)
		{
			return (request.getUserPrincipal() == null) ? null : request.getUserPrincipal().getName();
		}
		return request.getRemoteAddr();
	}

	public long getUserRegisteredTime(String iamTicket)
	{
		return -1L;
	}
}
