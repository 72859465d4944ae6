package com.adventnet.me.opmanager.server.hostresource;

import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;

import java.util.Properties;
import java.util.Vector;

/**
 * Host resource settings of the server. The top-process lists that Monitor keeps per agent
 * (getTop3ProcessForCPU/getTop3ProcessForMemory) hold three processes each.
 */
public class HostResourceUtil
{
	/** The device type whose CLI commands the devices of types with none of their own use. */
	public static String defaultCLIDeviceType = "Linux";//No I18N

	private static HostResourceUtil hrUtil = null;

	private int topCPUProcessCount = 3;
	private int topMemoryProcessCount = 3;

	/** The OS entries of conf/application/HostResource.xml. */
	private final HRPollTable table = new HRPollTable("HostResource.xml");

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

	public PerformDataCollectionIfc getProtocolClass(String osType)
	{
		return table.getProtocolClass(osType);
	}

	public String getInitialCommand(String osType)
	{
		return table.getInitialCommand(osType);
	}

	public String getMaxSessions(String osType)
	{
		return table.getMaxSessions(osType);
	}

	public boolean isProcessId(String processId)
	{
		return table.isProcessId(processId);
	}

	public Vector getSearchObjects(String osType, String processId, Vector processList)
	{
		return table.getSearchObjects(osType, processId, processList);
	}

	public Vector getEntitiyObjectsForOsAndCategory(String osType, String categoryId)
	{
		return table.getEntitiyObjectsForOsAndCategory(osType, categoryId);
	}

	public Properties getCategoryIdVsCmdForOs(String osType)
	{
		return table.getCategoryIdVsCmdForOs(osType);
	}
}
