// Stand-in for the web application firewall's default provider (com.adventnet.iam.security.DefaultSecurityProvider):
// keeps the provider it was started with; its own authorization adds nothing to the URL rule's checks.
package com.adventnet.iam.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DefaultSecurityProvider implements SecurityProvider
{
	protected SecurityProvider defaultProvider;

	public void init(SecurityProvider defaultProvider)
	{
		this.defaultProvider = defaultProvider;
	}

	public void authorize(HttpServletRequest request, HttpServletResponse response, ActionRule actionRule)
	{
	}
}
