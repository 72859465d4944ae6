package com.adventnet.netutils.lanmgmt;

/**
 * Input of the ping tool: the host (name or address) to ping.
 */
public class PingInputData
{
	private String hostToPing;

	public PingInputData(String hostToPing)
	{
		this.hostToPing = hostToPing;
	}

	public String getHostToPing()
	{
		return hostToPing;
	}

	public void setHostToPing(String hostToPing)
	{
		this.hostToPing = hostToPing;
	}
}
