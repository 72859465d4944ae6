package com.adventnet.me.opmanager.server.api;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A REST API call as its handler gets it: the answer to fill (JSON or XML after the path), the
 * servlet response, the module path and the operation named by the path.
 */
public class APIRequestParams
{
	public final APIResponse resp;
	public final HttpServletResponse response;
	public final String modulePath;
	public final String operation;

	/** format is json or xml. */
	public APIRequestParams(HttpServletRequest request, HttpServletResponse response, String format, String modulePath, String operation)
	{
		this.resp = "xml".equalsIgnoreCase(format) ? new XmlResponse() : new JsonResponse();//No I18N
		this.response = response;
		this.modulePath = modulePath;
		this.operation = operation;
	}
}
