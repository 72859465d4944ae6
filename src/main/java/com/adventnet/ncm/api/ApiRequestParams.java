package com.adventnet.ncm.api;

import com.adventnet.me.opmanager.server.api.APIUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One call of the module's REST API (/api/json/<module>/<method>): the request, the response
 * writer, the parts of the path and the user the call runs for (csUId/csUName, userId/userName:
 * the login id and name of the signed-in user).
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
	public Long csUId;
	public String csUName;
	public Long userId;
	public String userName;

	public ApiRequestParams(HttpServletRequest request, HttpServletResponse response, String format, String module, String method, String callback)
	{
		this.request = request;
		this.response = response;
		this.format = format;
		this.module = module;
		this.method = method;
		this.callback = callback;
		this.resp = new ApiResponse(response);
		Object loginId = APIUtil.getInstance().getLoginId();
		Object loginName = APIUtil.getInstance().getUserName();
		this.csUId = loginId == null ? null : Long.valueOf(String.valueOf(loginId));
		this.csUName = loginName == null ? null : String.valueOf(loginName);
		this.userId = this.csUId;
		this.userName = this.csUName;
	}
}
