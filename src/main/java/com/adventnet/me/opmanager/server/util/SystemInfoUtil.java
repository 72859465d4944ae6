package com.adventnet.me.opmanager.server.util;

import java.util.LinkedHashMap;
import java.util.Vector;

import com.adventnet.me.opmanager.server.sm.SelfMonitoringUtil;

/**
 * Facts about the machine the server runs on: its busiest processes.
 */
public class SystemInfoUtil
{
	private static SystemInfoUtil instance = null;

	private SystemInfoUtil()
	{
	}

	public static synchronized SystemInfoUtil getInstance()
	{
		if (instance == null)
		{
			instance = new SystemInfoUtil();
		}
		return instance;
	}

	/**
	 * The cnt processes using most CPU (monitorType "CPU") or memory (any other type), busiest
	 * first: process name to its usage in percent. Read from ps (Unix) or the process counters
	 * (Windows); empty when they cannot be read.
	 */
	public LinkedHashMap<String, String> getProcessVsUsage(String monitorType, int cnt)
	{
		LinkedHashMap<String, String> processes = new LinkedHashMap<String, String>();
		boolean cpu = "CPU".equalsIgnoreCase(monitorType);//No I18N
		boolean windows = System.getProperty("os.name", "").toLowerCase().startsWith("windows");//No I18N
		String cmd;
		if (windows)
		{
			cmd = cpu ? "powershell -NoProfile -Command \"Get-CimInstance Win32_PerfFormattedData_PerfProc_Process | Where-Object { $_.Name -ne '_Total' -and $_.Name -ne 'Idle' } | Sort-Object PercentProcessorTime -Descending | ForEach-Object { $_.Name + ' ' + $_.PercentProcessorTime }\""//No I18N
					: "powershell -NoProfile -Command \"$t=(Get-CimInstance Win32_OperatingSystem).TotalVisibleMemorySize*1024; Get-Process | Sort-Object WorkingSet64 -Descending | ForEach-Object { $_.ProcessName + ' ' + [math]::Round($_.WorkingSet64*100/$t,1) }\"";//No I18N
		}
		else
		{
			cmd = cpu ? "ps -eo comm,pcpu --no-headers --sort=-pcpu" : "ps -eo comm,pmem --no-headers --sort=-pmem";//No I18N
		}
		Vector lines = SelfMonitoringUtil.getInstance().executeCmd(cmd);
		for (Object o : lines)
		{
			if (processes.size() >= cnt)
			{
				break;
			}
			String line = ((String) o).trim();
			int sp = line.lastIndexOf(' ');
			if (sp <= 0)
			{
				continue;
			}
			String name = line.substring(0, sp).trim();
			String usage = line.substring(sp + 1).trim();
			try
			{
				Double.parseDouble(usage);
			}
			catch (NumberFormatException e)
			{
				continue;
			}
			// one entry per process name, the busiest instance
			if (!processes.containsKey(name))
			{
				processes.put(name, usage);
			}
		}
		return processes;
	}
}
