/*
 * Dispatches each API call by reflection, so adding a public method with the three-argument
 * signature to a subclass exposes it without registration. A URL that doesn't match and a method
 * that doesn't exist both end in the same logged error reply.
 */
package com.adventnet.netutils.api.servlet;

import com.adventnet.nms.util.NmsUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The base of the tools module's REST API handlers: a request to .../api/json/<module>/<method>
 * runs the handler's public method of that name taking (RequestObject, HttpServletRequest,
 * HttpServletResponse); an unknown method answers the wrong-URL error.
 */
public abstract class DefaultApiHandler
{
	private static final Logger LOGGER = Logger.getLogger("OpUtilsAPI");
	/**
	 * Greedy (/.*) leaves group 4 as the last path segment: "/api/json/spm/getSwitchSummary" gives
	 * "getSwitchSummary"; a trailing slash gives an empty name and so no method.
	 */
	private static final Pattern API_URI = Pattern.compile("(/client|/tpi)?/api/(json|xml)(/.*)/([^/]*)");

	public void processRequest(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// Stripping the context path lets the pattern match under any deployment path.
		String uri = request.getRequestURI().substring(request.getContextPath().length());
		Matcher m = API_URI.matcher(uri);
		RequestObject requestObject = new RequestObject(request);
		Method method;
		try
		{
			if (!m.matches())
			{
				throw new NoSuchMethodException(uri);
			}
			method = getClass().getMethod(m.group(4), RequestObject.class, HttpServletRequest.class, HttpServletResponse.class);
		}
		catch (NoSuchMethodException ex)
		{
			LOGGER.log(Level.WARNING, "No API method for {0}", uri);
			requestObject.getApiResponse().sendErrResponse(NmsUtil.GetString("webclient.api.xml.urlincorrect"), response);
			return;
		}
		try
		{
			method.invoke(this, requestObject, request, response);
		}
		catch (InvocationTargetException e)
		{
			// Unwraps so callers see the handler's own exception; an Error cause stays wrapped.
			throw (e.getCause() instanceof Exception) ? (Exception) e.getCause() : e;
		}
	}
}
