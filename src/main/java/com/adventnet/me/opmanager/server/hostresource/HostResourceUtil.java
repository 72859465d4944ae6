package com.adventnet.me.opmanager.server.hostresource;

/**
 * Host resource settings of the server. The top-process lists that Monitor keeps per agent
 * (getTop3ProcessForCPU/getTop3ProcessForMemory) hold three processes each.
 */
public class HostResourceUtil
{
	private static HostResourceUtil hrUtil = null;

	private int topCPUProcessCount = 3;
	private int topMemoryProcessCount = 3;

	private HostResourceUtil()
	{
	}

	public static synchronized HostResourceUtil getInstance()
	{
		if (hrUtil == null)
		{
			hrUtil = new HostResourceUtil();
		}
		return hrUtil;
	}

	/** Number of processes listed in a CPU alarm message. */
	public int getTopCPUProcessCount()
	{
		return topCPUProcessCount;
	}

	/** Number of processes listed in a memory alarm message. */
	public int getTopMemoryProcessCount()
	{
		return topMemoryProcessCount;
	}
}
