package com.adventnet.snmp.beans;

/** How a background v3 handshake ended: an error text, or a result text on success. */
public class V3HandShakeResultEvent
{
	public String principal;
	public String targetHost;
	public int targetPort;
	private final String error;
	private final String result;

	public V3HandShakeResultEvent(String error, String result)
	{
		this.error = error;
		this.result = result;
	}

	public String getError()
	{
		return error;
	}

	public String getResult()
	{
		return result;
	}

	public boolean isSuccess()
	{
		return error == null;
	}
}
