/*
 * Gives access to a second poll table, built from HostResourceV2.xml, through one shared instance
 * created on first request. Each method passes its arguments unchanged to that table and returns
 * its answer, so the results match what HostResourceUtil gives for its own table.
 */
package com.adventnet.me.opmanager.server.hostresource;

import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;

import java.util.Properties;
import java.util.Vector;

/**
 * The second host-resource table (conf/application/HostResourceV2.xml), asked when the first
 * table (HostResourceUtil) has no entry for an OS, category or process.
 */
public class HostResourceUtilV2
{
	private static HostResourceUtilV2 hrUtilV2 = null;

	/**
	 * Built once, with the file name, when the single instance is created.
	 */
	private final HRPollTable table = new HRPollTable("HostResourceV2.xml");

	private HostResourceUtilV2()
	{
	}

	/**
	 * Synchronized so that threads calling this for the first time at once still create only one
	 * instance and one table.
	 */
	public static synchronized HostResourceUtilV2 getInstance()
	{
		if (hrUtilV2 == null)
		{
			hrUtilV2 = new HostResourceUtilV2();
		}
		return hrUtilV2;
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
