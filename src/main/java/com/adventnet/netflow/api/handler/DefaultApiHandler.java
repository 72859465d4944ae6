package com.adventnet.netflow.api.handler;

import com.adventnet.netflow.api.APIError;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.api.ApiRequestParams;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowExtendedUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;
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
	/** Characters that no parameter value of the flow API may hold (markup and quoting). */
	private static final Pattern UNSAFE = Pattern.compile("[<>\"'`;]");
	private static final Pattern API_URI = Pattern.compile("(/client|/tpi)?/api/(json|xml)(/.*)/([^/]*)");

	Locale loc = new Locale(NetFlowUtil.Localevalue);
	ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", loc);
	ReportDetailsUtil rdUtil = ReportDetailsUtil.getInstance();
	ApiDBUtil dbUtil = ApiDBUtil.getInstance();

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

	/**
	 * The parameters among param whose values are not acceptable (checkValue), comma separated;
	 * "" when all present ones are. Parameters the request does not carry are not checked.
	 */
	protected String checkParam(String[] param, Map<String, String[]> paramMap)
	{
		StringBuilder wrong = new StringBuilder();
		for (String name : param)
		{
			String[] values = paramMap.get(name);
			if (values == null)
			{
				continue;
			}
			for (String value : values)
			{
				if (checkValue(value, -1L) != null)
				{
					wrong.append((wrong.length() == 0) ? "" : ",").append(name);
					break;
				}
			}
		}
		return wrong.toString();
	}

	/**
	 * null when value is acceptable: present, not blank, free of markup and quotes and, when
	 * maxLength is positive, no longer than it; else the error message.
	 */
	protected String checkValue(String value, long maxLength)
	{
		if (value == null || value.trim().isEmpty() || UNSAFE.matcher(value).find() || (maxLength > 0 && value.length() > maxLength))
		{
			return bundle.getString("check.invalid.value");
		}
		return null;
	}

	/** The time zone of the request: its TimeZone parameter when that is a known zone, else that of the user of its apiKey. */
	protected String getTZone(HttpServletRequest request, HttpServletResponse response)
	{
		String zone = request.getParameter("TimeZone");
		if (zone != null && Arrays.asList(TimeZone.getAvailableIDs()).contains(zone))
		{
			return zone;
		}
		return dbUtil.getTimeZone(request.getParameter("apiKey"));
	}

	/** Whether the reports show host names ("DNS", when the server resolves them) or addresses ("IP"). */
	protected String getDnsOrIP(HttpServletRequest request)
	{
		return NetFlowExtendedUtil.resolveDNS ? "DNS" : "IP";
	}
}
