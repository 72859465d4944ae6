// Stand-in for the web application firewall's provider hook (com.adventnet.iam.security.SecurityProvider): the
// firewall filter hands each request that matched a URL rule to the configured provider to authorize.
package com.adventnet.iam.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface SecurityProvider
{
	/** Called once with the firewall's own provider, which this one may fall back on. */
	void init(SecurityProvider defaultProvider);

	/** Throws IAMSecurityException when the request may not run the action of the rule. */
	void authorize(HttpServletRequest request, HttpServletResponse response, ActionRule actionRule);
}
