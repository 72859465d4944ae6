package com.adventnet.netflow.api.handler;

import com.adventnet.netflow.api.APIError;
import com.adventnet.netflow.api.ApiRequestParams;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The base of the flow module's REST API handlers: a request to .../api/json/<module>/<method>
 * runs the handler's public method of that name taking (ApiRequestParams, HttpServletRequest,
 * HttpServletResponse); an unknown method answers the unknown-URL error.
 */
public abstract class DefaultApiHandler
{
	private static final Pattern API_URI = Pattern.compile("(/client|/tpi)?/api/(json|xml)(/.*)/([^/]*)");

	Locale loc = new Locale(NetFlowUtil.Localevalue);
	ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", loc);
	ReportDetailsUtil rdUtil = ReportDetailsUtil.getInstance();

	public void processRequest(final HttpServletRequest request, final HttpServletResponse response) throws Exception
	{
		String uri = request.getRequestURI().substring(request.getContextPath().length());
		Matcher m = API_URI.matcher(uri);
		Method method;
		try
		{
			if (!m.matches())
			{
				throw new NoSuchMethodException(uri);
			}
			method = getClass().getMethod(m.group(4), ApiRequestParams.class, HttpServletRequest.class, HttpServletResponse.class);
		}
		catch (NoSuchMethodException ex)
		{
			APIError.unKnownURLErr(request, response);
			return;
		}
		ApiRequestParams params = new ApiRequestParams(request, response, m.group(2), m.group(3), m.group(4), request.getParameter("jsoncallback"));
		try
		{
			method.invoke(this, params, request, response);
		}
		catch (InvocationTargetException e)
		{
			throw (e.getCause() instanceof Exception) ? (Exception) e.getCause() : e;
		}
	}
}
