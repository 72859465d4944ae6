package com.adventnet.ncm.api;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Writes the result map of an API call as JSON, wrapped in the caller's JSONP callback when the
 * request named one.
 */
public class ApiResponse
{
	private final HttpServletResponse response;

	public ApiResponse(HttpServletResponse response)
	{
		this.response = response;
	}

	public void sendMapResponse(ApiRequestParams params, Map map) throws Exception
	{
		String json = new JSONObject(map == null ? new java.util.HashMap() : map).toString();
		String callback = params.callback;
		boolean jsonp = callback != null && callback.matches("[A-Za-z_$][A-Za-z0-9_$.]*");
		response.setContentType(jsonp ? "application/javascript;charset=UTF-8" : "application/json;charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.print(jsonp ? callback + "(" + json + ")" : json);
		out.flush();
	}
}
