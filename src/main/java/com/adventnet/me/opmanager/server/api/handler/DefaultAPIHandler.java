package com.adventnet.me.opmanager.server.api.handler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIError;
import com.adventnet.me.opmanager.server.api.APIRequestParams;
import com.adventnet.me.opmanager.server.api.APIUtil;

/**
 * The base of the REST API handlers: a call /api/&lt;json|xml&gt;/&lt;module path&gt;/&lt;operation&gt;
 * (also under /client and /tpi) runs the handler's public method named as the operation, with the
 * parameters (APIRequestParams, HttpServletRequest, HttpServletResponse). An operation the
 * handler lacks is answered as an unknown URL.
 */
public abstract class DefaultAPIHandler
{
	private static final Pattern API_PATH = Pattern.compile("(/client|/tpi)?/api/(json|xml)(/.*)/([^/]+)");//No I18N

	/** The database and general helpers the handlers share. */
	protected APIDBUtil dbUtil = APIDBUtil.getInstance();
	protected APIUtil util = APIUtil.getInstance();

	public void processRequest(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String uri = request.getRequestURI().substring(request.getContextPath().length()).replaceAll("/+", "/");//No I18N
		Matcher m = API_PATH.matcher(uri);
		if (!m.matches())
		{
			APIError.unKnownURLErr(request, response);
			return;
		}
		Method method;
		try
		{
			method = getClass().getMethod(m.group(4), APIRequestParams.class, HttpServletRequest.class, HttpServletResponse.class);
		}
		catch (NoSuchMethodException e)
		{
			APIError.unKnownURLErr(request, response);
			return;
		}
		APIRequestParams params = new APIRequestParams(request, response, m.group(2), m.group(3), m.group(4));
		try
		{
			method.invoke(this, params, request, response);
		}
		catch (InvocationTargetException e)
		{
			Throwable cause = e.getCause();
			throw cause instanceof Exception ? (Exception) cause : new Exception(cause);
		}
	}
}
