package com.adventnet.netflow.api;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * The result of a flow-module API call: handlers put what they answer into prop (under "data")
 * and send it as JSON, wrapped in the caller's JSONP callback when the request named one.
 */
public class ApiResponse
{
	public java.util.HashMap prop = new java.util.HashMap();

	/** Sends prop (its "data" a map) as a JSON object. */
	public void getMapResponse(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response)
	{
		write(params.callback, response, new JSONObject(prop).toString());
	}

	/** Sends prop (its "data" a list) as a JSON object. */
	public void getListResponse(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response)
	{
		write(params.callback, response, new JSONObject(prop).toString());
	}

	/** Sends a JSON object or a message as it is. */
	public void sendResponse(HttpServletResponse response, Object body)
	{
		write(null, response, String.valueOf(body));
	}

	/** The error body of an API error code with its message (5002 names the parameters at fault). */
	public JSONObject getErrorResponse(long code, String message)
	{
		return APIError.body((int) code, message);
	}

	private void write(String callback, HttpServletResponse response, String json)
	{
		boolean jsonp = callback != null && callback.matches("[A-Za-z_$][A-Za-z0-9_$.]*");
		response.setContentType(jsonp ? "application/javascript;charset=UTF-8" : "application/json;charset=UTF-8");
		try
		{
			PrintWriter out = response.getWriter();
			out.print(jsonp ? callback + "(" + json + ")" : json);
			out.flush();
		}
		catch (java.io.IOException e)
		{
			java.util.logging.Logger.getLogger("com.adventnet.netflow").log(java.util.logging.Level.WARNING, "could not send the API answer", e);
		}
	}
}
