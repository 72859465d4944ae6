package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.inventorymetricsdiscovery.DeviceMetricsUtil;
import com.adventnet.me.opmanager.server.hostresource.Monitor;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.snmp.beans.SnmpTarget;

import java.util.Locale;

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

	/** The device of that name in the topology; null when it is not there. */
	public OpManagerObject getOpManagerObject(String deviceName)
	{
		return DeviceMetricsUtil.getOpManagerObject(deviceName);
	}

	/**
	 * An SNMP target for the device with the SNMP credential mapped to it; null when the device
	 * is not in the topology.
	 */
	public SnmpTarget getTarget(String deviceName)
	{
		OpManagerObject opmObj = getOpManagerObject(deviceName);
		if (opmObj == null)
		{
			return null;
		}
		String credName = CredentialsUtil.getInstance().getSnmpCredentialName(opmObj.getMoID());
		return CredentialsUtil.getInstance().getTarget(deviceName, credName);
	}

	/**
	 * The memory of an HP-UX process (ps reports it in KB) as a percentage of the device's RAM
	 * (OpManagerObject ramSize, in MB), two decimals; null when the RAM size is not known.
	 */
	public String getMemUtilizationOfAHPUXProcessInPercentage(String deviceName, String processMemInKB)
	{
		OpManagerObject opmObj = getOpManagerObject(deviceName);
		if (opmObj == null || opmObj.getRamSize() <= 0)
		{
			return null;
		}
		double percent = Double.parseDouble(processMemInKB.trim()) * 100 / (opmObj.getRamSize() * 1024.0);
		return String.format(Locale.ENGLISH, "%.2f", percent);
	}
}
