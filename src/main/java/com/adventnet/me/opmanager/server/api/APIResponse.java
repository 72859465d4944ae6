package com.adventnet.me.opmanager.server.api;

import java.io.IOException;
import java.util.Properties;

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
}
