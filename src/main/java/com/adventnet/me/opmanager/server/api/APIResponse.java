package com.adventnet.me.opmanager.server.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The answer of a REST API call in the format the call asked for (JSON or XML): a success
 * message, an error with its code, or a body the handler made. prop carries values for the
 * messages (the missing parameter, the device, ...).
 */
public abstract class APIResponse
{
	public Properties prop = new Properties();

	/** The content type of the format. */
	protected abstract String getContentType();

	/** A success answer carrying the message. */
	public abstract String generateResponse(String message);

	/** An error answer with its code and message. */
	public abstract String getErrorResponse(int code, String message);

	/** Writes the body as the answer, in UTF-8; a client that went away is logged. */
	public void sendResponse(HttpServletResponse response, String body)
	{
		response.setContentType(getContentType());
		response.setCharacterEncoding("UTF-8");//No I18N
		try
		{
			response.getWriter().write(body == null ? "" : body);
			response.getWriter().flush();
		}
		catch (IOException e)
		{
			OpManagerLogger.printErr(3, "APIResponse :: cannot write the answer", e);//No I18N
		}
	}

	/** The data (maps, lists and values) as a body of the format, under a "result" element. */
	protected abstract String serialize(Object data);

	private Object value(String key)
	{
		Object v = prop.get(key);
		return v == null ? new LinkedHashMap<String, Object>() : v;
	}

	/** The properties of an alarm (prop alarmList). */
	public void alarmPropertiesResponse(APIRequestParams params, HttpServletRequest request, HttpServletResponse response)
	{
		sendResponse(response, serialize(value("alarmList")));//No I18N
	}

	/** The outcome of an alarm operation: its message (prop operationStatus) and the alarm after it (prop alarmProp). */
	public void alarmOperationsResponse(APIRequestParams params, HttpServletRequest request, HttpServletResponse response)
	{
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		if (prop.get("operationStatus") != null)
		{
			data.put("message", prop.get("operationStatus"));//No I18N
		}
		if (prop.get("alarmProp") != null)
		{
			data.put("alarm", prop.get("alarmProp"));//No I18N
		}
		sendResponse(response, serialize(data));
	}

	/** The outcome of an operation on several alarms, one entry each (prop operationList). */
	public void alarmModuleOperation(APIRequestParams params, HttpServletRequest request, HttpServletResponse response)
	{
		Object list = prop.get("operationList");//No I18N
		sendResponse(response, serialize(list == null ? new ArrayList<Object>() : list));
	}

	/** The notes of an alarm (prop notesList; none when it is not set). */
	public void getAnnotationResponse(APIRequestParams params, HttpServletRequest request, HttpServletResponse response)
	{
		Object notes = prop.get("notesList");//No I18N
		List<Object> list = notes instanceof List ? new ArrayList<Object>((List<?>) notes) : new ArrayList<Object>();
		sendResponse(response, serialize(list));
	}
}
