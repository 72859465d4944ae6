package com.adventnet.ncm.api;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Error replies of the module's REST API.
 */
public class APIError
{
	/**
	 * The request named no known API method: 404 with a JSON error.
	 */
	public static void unKnownURLErr(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		JSONObject error = new JSONObject();
		error.put("isSuccess", false);
		error.put("statusMsg", "Unknown API URL: " + request.getRequestURI());
		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().print(error.toString());
		response.getWriter().flush();
	}
}
