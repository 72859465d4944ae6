package com.adventnet.me.opmanager.server.script;

import com.adventnet.me.opmanager.server.hostresource.HRDetails;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.poll.PollingInfo;

/**
 * One run of a script monitor on a device: the script (its body, the command line that runs it
 * with ${FileName} and the like in it, the working directory, the timeout in seconds and the kind
 * of values it prints), the device, where it runs (0 on this server, else on the device over its
 * CLI credentials) and the poll it serves.
 */
public class ScriptObject
{
	private final long scriptID;
	private final String monitorName;
	private final String scriptBody;
	private final String cmdLine;
	private final String workingDir;
	private final int timeout;
	private final int dataType;
	private final int executeFrom;
	private final OpManagerObject opManagerObject;
	private final HRDetails hrDetails;
	private final PollingInfo pollingInfo;

	public ScriptObject(long scriptID, String monitorName, String scriptBody, String cmdLine, String workingDir, int timeout, int dataType, int executeFrom, OpManagerObject opManagerObject, HRDetails hrDetails, PollingInfo pollingInfo)
	{
		this.scriptID = scriptID;
		this.monitorName = monitorName;
		this.scriptBody = scriptBody;
		this.cmdLine = cmdLine;
		this.workingDir = workingDir;
		this.timeout = timeout;
		this.dataType = dataType;
		this.executeFrom = executeFrom;
		this.opManagerObject = opManagerObject;
		this.hrDetails = hrDetails;
		this.pollingInfo = pollingInfo;
	}

	public long getScriptID()
	{
		return scriptID;
	}

	public String getMonitorName()
	{
		return monitorName;
	}

	public String getScriptBody()
	{
		return scriptBody;
	}

	public String getCmdLine()
	{
		return cmdLine;
	}

	public String getWorkingDir()
	{
		return workingDir;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public int getDataType()
	{
		return dataType;
	}

	public int getExecuteFrom()
	{
		return executeFrom;
	}

	public OpManagerObject getOpManagerObject()
	{
		return opManagerObject;
	}

	public HRDetails getHRDetails()
	{
		return hrDetails;
	}

	public PollingInfo getPollingInfo()
	{
		return pollingInfo;
	}

	/** The device's managed-object name. */
	public String getDeviceName()
	{
		return opManagerObject.getName();
	}

	/** The device's DNS name, else its name. */
	public String getDNSName()
	{
		String dns = opManagerObject.getDnsName();
		return dns != null && !"".equals(dns) ? dns : opManagerObject.getName();
	}

	/** Prefix of the log lines of this run. */
	public String logString()
	{
		return "[device:" + getDeviceName() + " ,scriptID:" + scriptID + " ,monitorName:" + monitorName + "] ";//No I18N
	}
}
