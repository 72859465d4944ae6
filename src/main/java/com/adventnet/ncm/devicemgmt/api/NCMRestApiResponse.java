package com.adventnet.ncm.devicemgmt.api;

/**
 * Outcome of one NCMRestApi run: whether it succeeded and the status message.
 */
public class NCMRestApiResponse
{
	private boolean success;
	private String statusMsg;

	public NCMRestApiResponse(boolean success, String statusMsg)
	{
		this.success = success;
		this.statusMsg = statusMsg;
	}

	public boolean isSuccess()
	{
		return success;
	}

	public String getStatusMsg()
	{
		return statusMsg;
	}
}
