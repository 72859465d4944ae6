package com.adventnet.ncm.devicemgmt.api;

import java.util.HashMap;

/**
 * Result of one REST call of a generic request: success, status message and the rendered reply.
 */
public class NCMRestApiResponseObject
{
	private final boolean success;
	private final String statusMsg;
	private final String response;

	public NCMRestApiResponseObject(boolean success, String statusMsg, String response)
	{
		this.success = success;
		this.statusMsg = statusMsg;
		this.response = response;
	}

	public boolean isSuccess()
	{
		return success;
	}

	public String getResponse()
	{
		return response;
	}

	/**
	 * The result as the execution-info map the configlet tasks store: "isSuccess", "statusMsg"
	 * and "response".
	 */
	public HashMap<String, Object> toHashMap()
	{
		HashMap<String, Object> map = new HashMap<>();
		map.put("isSuccess", success);
		map.put("statusMsg", statusMsg);
		map.put("response", response);
		return map;
	}
}
