package com.adventnet.netflow.api;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One call of the flow module's REST API (/api/json/<module>/<method>): the request, the
 * response writer, the parts of the path and the JSONP callback.
 */
public class ApiRequestParams
{
	public HttpServletRequest request;
	public HttpServletResponse response;
	public ApiResponse resp;
	public String format;
	public String module;
	public String method;
	public String callback;

	public ApiRequestParams(HttpServletRequest request, HttpServletResponse response, String format, String module, String method, String callback)
	{
		this.request = request;
		this.response = response;
		this.format = format;
		this.module = module;
		this.method = method;
		this.callback = callback;
		this.resp = new ApiResponse();
	}
}
