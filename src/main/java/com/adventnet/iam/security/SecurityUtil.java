package com.adventnet.iam.security;

import javax.servlet.http.HttpServletRequest;

/**
 * Request helpers of the security layer.
 */
public class SecurityUtil
{
	private SecurityUtil()
	{
	}

	/**
	 * The path of the request inside the web application: the request URI without the context
	 * path and without path parameters (";jsessionid=..."), so that rules match the path alone.
	 */
	public static String getRequestPath(HttpServletRequest request)
	{
		String uri = request.getRequestURI();
		if (uri == null)
		{
			return "";
		}
		int semi = uri.indexOf(';');
		if (semi >= 0)
		{
			uri = uri.substring(0, semi);
		}
		String context = request.getContextPath();
		if (context != null && !context.isEmpty() && uri.startsWith(context))
		{
			uri = uri.substring(context.length());
		}
		return uri;
	}
}
