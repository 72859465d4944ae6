package com.adventnet.me.opmanager.server.api;

import org.json.JSONObject;

/**
 * API answers in JSON: {"result":{"message":...}} for a success, {"error":{"code":...,
 * "message":...}} for an error.
 */
public class JsonResponse extends APIResponse
{
	protected String getContentType()
	{
		return "application/json";//No I18N
	}

	public String generateResponse(String message)
	{
		return new JSONObject().put("result", new JSONObject().put("message", message)).toString();//No I18N
	}

	public String getErrorResponse(int code, String message)
	{
		return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)).toString();//No I18N
	}

	protected String serialize(Object data)
	{
		return new JSONObject().put("result", JSONObject.wrap(data)).toString();//No I18N
	}
}
