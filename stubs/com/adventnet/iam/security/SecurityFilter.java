// Stand-in for the web application firewall's filter (com.adventnet.iam.security.SecurityFilter): for each request
// it notes the request as the thread's current one (SecurityUtil.getCurrentRequest) and its path (request attribute
// ZSEC_REQUEST_PATH), and hands it to the security
// provider named by the system property security.provider (init parameter "provider" wins), under a URL rule whose
// authMode is the system property security.authMode (apiKey when unset). A request the provider refuses
// (IAMSecurityException) is answered 400 with the exception as request attribute, as the error page valve expects.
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
		if (name == null)
		{
			return;
		}
		try
		{
			provider = (SecurityProvider) Class.forName(name).getDeclaredConstructor().newInstance();
			provider.init(new DefaultSecurityProvider());
		}
		catch (ReflectiveOperationException e)
		{
			throw new ServletException("security provider " + name + " cannot be created", e);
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
			if (provider != null)
			{
				try
				{
					provider.authorize(request, response, rule);
				}
				catch (IAMSecurityException e)
				{
					request.setAttribute(IAMSecurityException.class.getName(), e);
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
					return;
				}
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
