package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.server.hostresource.Monitor;

/**
 * Process details of monitored devices for alarm messages.
 */
public class ProcessUtil
{
	private static ProcessUtil processUtil = null;

	private ProcessUtil()
	{
	}

	public static synchronized ProcessUtil getInstance()
	{
		if (processUtil == null)
		{
			processUtil = new ProcessUtil();
		}
		return processUtil;
	}

	/**
	 * Top processes of the agent for the diagnostic (CPU or Memory), as last collected by the
	 * host resource monitor; "" when none were collected.
	 */
	public String getTopThreeProcesses(String agent, String diagnosticName)
	{
		String procs = null;
		if (diagnosticName.contains("CPU"))//No I18N
		{
			procs = Monitor.getInstance().getTop3ProcessForCPU(agent);
		}
		else if (diagnosticName.contains("Memory"))//No I18N
		{
			procs = Monitor.getInstance().getTop3ProcessForMemory(agent);
		}
		return procs == null ? "" : procs;
	}
}
