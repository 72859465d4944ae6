// Stand-in for the web application firewall's filter (com.adventnet.iam.security.SecurityFilter): for each request
// it notes the request as the thread's current one (SecurityUtil.getCurrentRequest) and its path (request attribute
// ZSEC_REQUEST_PATH), asks the authentication provider named by the system property security.authenticationProvider
// (init parameter "authenticationProvider" wins) whether the request is authenticated, and hands it to the security
// provider named by the system property security.provider (init parameter "provider" wins), under a URL rule whose
// authMode is the system property security.authMode (apiKey when unset). A request that is not authenticated
// (AUTHENTICATION_FAILURE) or that the provider refuses (IAMSecurityException) is answered 400 with the exception as
// request attribute, as the error page valve expects, unless the provider has answered it already.
package com.adventnet.iam.security;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SecurityFilter implements Filter
{
	private SecurityProvider provider;
	private ZSecAuthenticationProviderImpl authenticationProvider;
	private ActionRule rule;

	public void init(FilterConfig config) throws ServletException
	{
		String name = config == null ? null : config.getInitParameter("provider");
		if (name == null)
		{
			name = System.getProperty("security.provider");
		}
		Map<String, String> attrs = new HashMap<String, String>();
		attrs.put("authMode", System.getProperty("security.authMode", "apiKey"));
		rule = new ActionRule(attrs, false);
		String authName = config == null ? null : config.getInitParameter("authenticationProvider");
		if (authName == null)
		{
			authName = System.getProperty("security.authenticationProvider");
		}
		try
		{
			if (authName != null)
			{
				authenticationProvider = (ZSecAuthenticationProviderImpl) Class.forName(authName).getDeclaredConstructor().newInstance();
			}
			if (name != null)
			{
				provider = (SecurityProvider) Class.forName(name).getDeclaredConstructor().newInstance();
				provider.init(new DefaultSecurityProvider());
			}
		}
		catch (ReflectiveOperationException e)
		{
			throw new ServletException("security providers " + authName + ", " + name + " cannot be created", e);
		}
	}

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException
	{
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		SecurityUtil.setCurrentRequest(request);
		request.setAttribute("ZSEC_REQUEST_PATH", SecurityUtil.getRequestPath(request));
		try
		{
			try
			{
				if (authenticationProvider != null && !authenticationProvider.isAuthenticated(request, response))
				{
					throw new IAMSecurityException("AUTHENTICATION_FAILURE", request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
				}
				if (provider != null)
				{
					provider.authorize(request, response, rule);
				}
			}
			catch (IAMSecurityException e)
			{
				if (!response.isCommitted())
				{
					request.setAttribute(IAMSecurityException.class.getName(), e);
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
				return;
			}
			chain.doFilter(request, response);
		}
		finally
		{
			SecurityUtil.setCurrentRequest(null);
		}
	}

	public void destroy()
	{
	}
}
