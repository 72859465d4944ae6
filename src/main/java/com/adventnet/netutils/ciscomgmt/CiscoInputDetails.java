package com.adventnet.netutils.ciscomgmt;

/**
 * The router the user last gave to one of the Cisco tools, so that another Cisco tool opened
 * without a router of its own can take it: the tool it was given to, the host and the community.
 */
public class CiscoInputDetails
{
	private final String toolName;
	private final String hostName;
	private final String community;

	public CiscoInputDetails(String toolName, String hostName, String community)
	{
		this.toolName = toolName;
		this.hostName = hostName;
		this.community = community;
	}

	/** Whether a router was given and the tool named may use it (any Cisco tool when no tool was named). */
	public boolean isInputAvailable(String tool)
	{
		if (hostName == null || hostName.trim().length() == 0)
		{
			return false;
		}
		return toolName == null || tool == null || toolName.equalsIgnoreCase(tool) || toolName.length() == 0;
	}

	public String getHostName()
	{
		return hostName;
	}

	public String getCommunity()
	{
		return community;
	}
}
