package com.adventnet.netutils.api.servlet;

import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Writes the answer of a tools API request as JSON: the handler's text, or an error
 * {"error":{"code":..,"message":..[,"readKbUrl":..]}}.
 */
public class ApiResponse
{
	private static final Logger LOGGER = Logger.getLogger("OpUtilsAPI");

	/** The code of the error answers (the request was understood but failed). */
	public static final int ERROR_CODE = 5000;

	private final RequestObject requestObject;

	ApiResponse(RequestObject requestObject)
	{
		this.requestObject = requestObject;
	}

	public void sendResponse(String response, HttpServletResponse httpResponse)
	{
		write(httpResponse, response);
	}

	public void sendErrResponse(String message, HttpServletResponse httpResponse)
	{
		sendErrResponse(message, null, httpResponse);
	}

	/** The error with the link to the knowledge-base article on it (left out when there is none). */
	public void sendErrResponse(String message, String readKbUrl, HttpServletResponse httpResponse)
	{
		LOGGER.log(Level.INFO, "API error \"{0}\" for {1}", new Object[] {message, requestObject.describe()});
		JSONObject error = new JSONObject();
		error.put("code", ERROR_CODE);
		error.put("message", message);
		if (readKbUrl != null && readKbUrl.trim().length() > 0 && !readKbUrl.trim().equalsIgnoreCase("null"))
		{
			error.put("readKbUrl", readKbUrl.trim());
		}
		write(httpResponse, new JSONObject().put("error", error).toString());
	}

	private static void write(HttpServletResponse httpResponse, String text)
	{
		try
		{
			httpResponse.setContentType("application/json;charset=UTF-8");
			PrintWriter out = httpResponse.getWriter();
			out.print(text);
			out.flush();
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Could not send the API answer", e);
		}
	}
}
