package com.adventnet.iam.security;

import javax.servlet.http.HttpServletRequest;

/**
 * Request helpers of the security layer.
 */
public class SecurityUtil
{
	/** The request the security filter is handling on this thread. */
	private static final ThreadLocal<HttpServletRequest> CURRENT_REQUEST = new ThreadLocal<HttpServletRequest>();

	private SecurityUtil()
	{
	}

	/** The request being handled on this thread, null outside a request. */
	public static HttpServletRequest getCurrentRequest()
	{
		return CURRENT_REQUEST.get();
	}

	/** Set by the security filter around the handling of a request (null when it is done). */
	static void setCurrentRequest(HttpServletRequest request)
	{
		if (request == null)
		{
			CURRENT_REQUEST.remove();
		}
		else
		{
			CURRENT_REQUEST.set(request);
		}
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
