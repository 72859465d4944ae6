/*
 * Writes the flow module's API errors as a JSON body on the response. Each public method picks a
 * code and message and hands them to send, which builds the body with body and writes it. The
 * request argument is never read.
 */
package com.adventnet.netflow.api;

import com.adventnet.nms.util.NmsUtil;

import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * The errors of the flow module's API, answered as {"error":{"code":..,"message":..}}: 5000 a
 * general error with the module's message, 5002 an unknown URL.
 */
public class APIError
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow");

	public static void getGeneralError(HttpServletRequest request, HttpServletResponse response, String message)
	{
		send(response, 5000, message);
	}

	public static void unKnownURLErr(HttpServletRequest request, HttpServletResponse response)
	{
		send(response, 5002, NmsUtil.GetString("webclient.api.xml.urlincorrect"));
	}

	/**
	 * For example, body(5002, "x") gives {"error":{"code":5002,"message":"x"}}.
	 */
	static JSONObject body(int code, String message)
	{
		JSONObject error = new JSONObject();
		error.put("code", code);
		error.put("message", message);
		return new JSONObject().put("error", error);
	}

	private static void send(HttpServletResponse response, int code, String message)
	{
		// A failure to write is only logged, so callers never see an exception; the HTTP status is
		// left unchanged.
		try
		{
			response.setContentType("application/json;charset=UTF-8");
			PrintWriter out = response.getWriter();
			out.print(body(code, message).toString());
			out.flush();
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "could not send the API error " + code, e);
		}
	}
}
