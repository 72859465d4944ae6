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
	com.adventnet.netflow.beans.ReportDetailsBean rdBean = new com.adventnet.netflow.beans.ReportDetailsBean();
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

	/**
	 * The report window a request asks for, as start and end in ms: its StartTime and EndTime
	 * ("yyyy-MM-dd HH:mm" in the time zone) when TimeFrame is "custom" or missing and both are
	 * given, else the window of its TimeFrame (hourly, 6Hour, today, Daily, yesterday, Weekly,
	 * PrevWeek, Monthly, PrevMonth, Quarterly; the last hour when none).
	 */
	protected long[] getApiTime(HttpServletRequest request, String timeZone, com.adventnet.netflow.beans.ReportDetailsBean rdBean)
	{
		String tf = request.getParameter("TimeFrame");
		String st = request.getParameter("StartTime");
		String ed = request.getParameter("EndTime");
		java.util.Vector w;
		if ((tf == null || "custom".equalsIgnoreCase(tf)) && st != null && ed != null)
		{
			w = com.adventnet.netflow.flow.util.TimeZoneUtil.getCustomStartEndTime(st, ed, timeZone);
		}
		else
		{
			w = rdBean.getStartEndTime((tf == null) ? "hourly" : tf, timeZone);
		}
		return new long[] {Long.parseLong((String) w.get(0)), Long.parseLong((String) w.get(1))};
	}

	/**
	 * The graph series kept in the session (series name to time in ms to value) as chart data:
	 * a list of {"name", "data": [[time, value], ...]} by series name, the points in time order
	 * between startTime and endTime; labels (series name to the name shown) renames series,
	 * null keeps their names. An empty list without series.
	 */
	protected java.util.ArrayList formatDataPointsArray(java.util.HashMap dataset, javax.servlet.http.HttpSession session, long startTime, Object labels, long endTime)
	{
		java.util.ArrayList series = new java.util.ArrayList();
		if (dataset == null)
		{
			return series;
		}
		for (Object key : new java.util.TreeSet(dataset.keySet()))
		{
			java.util.TreeMap points = new java.util.TreeMap((Map) dataset.get(key));
			java.util.ArrayList data = new java.util.ArrayList();
			for (Object t : points.keySet())
			{
				long time = ((Number) t).longValue();
				if (time >= startTime && time <= endTime)
				{
					data.add(Arrays.asList(Long.valueOf(time), points.get(t)));
				}
			}
			java.util.HashMap one = new java.util.HashMap();
			Object label = (labels instanceof Map) ? ((Map) labels).get(key) : null;
			one.put("name", (label == null) ? key : label);
			one.put("data", data);
			series.add(one);
		}
		return series;
	}

	/**
	 * The device a request names (DeviceID; an IP group when IPGroup is "true", an interface
	 * group when BussView is "true", else an interface) and its speed in bps (an interface
	 * group's BUSS_SPEED, else "0"); a first element "Error : Device is not Valid" when there is
	 * no such device.
	 */
	protected java.util.ArrayList<String> getDevInfo(HttpServletRequest request)
	{
		java.util.ArrayList<String> info = new java.util.ArrayList<String>();
		String id = request.getParameter("DeviceID");
		boolean ipg = "true".equalsIgnoreCase(request.getParameter("IPGroup"));
		boolean buss = "true".equalsIgnoreCase(request.getParameter("BussView"));
		String sql = ipg ? "select '0' from IPGroups where IP_GROUP_ID = ?" : buss ? "select cast(coalesce(BUSS_SPEED, 0) as varchar) from BusinessView where BUSS_ID = ?" : "select '0' from NetFlow_Interface where INTERFACE_ID = ?";
		String speed = null;
		if (id != null && id.trim().matches("\\d+"))
		{
			java.util.LinkedList params = new java.util.LinkedList();
			params.add(Long.valueOf(id.trim()));
			speed = com.adventnet.netflow.utils.DBQueryUtil.getInstance().executeQueryForSingleValue(sql, params);
		}
		if (speed == null)
		{
			info.add("Error : Device is not Valid");
			return info;
		}
		info.add(id.trim());
		info.add(speed);
		return info;
	}
}
