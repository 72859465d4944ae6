package com.adventnet.me.opmanager.server.script;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import com.adventnet.me.opmanager.server.hostresource.HRDetails;
import com.adventnet.nms.util.NmsUtil;

/**
 * Runs scripts on devices over their CLI: one session (CLIScriptExecutor) per device and user,
 * kept open between runs, and one lock per device and user, so the scripts of one login run one
 * after another. The key is "deviceName-userName".
 */
public class CLIScriptExecutionHandler
{
	private static CLIScriptExecutionHandler instance = null;

	private final Map<String, CLIScriptExecutor> executors = new ConcurrentHashMap<String, CLIScriptExecutor>();

	private final Map<String, ReentrantLock> locks = new ConcurrentHashMap<String, ReentrantLock>();

	private CLIScriptExecutionHandler()
	{
	}

	public static synchronized CLIScriptExecutionHandler getInstance()
	{
		if (instance == null)
		{
			instance = new CLIScriptExecutionHandler();
		}
		return instance;
	}

	/** The lock shared by the sessions of the key (fair, so runs keep their order). */
	public ReentrantLock getLock(String key)
	{
		return locks.computeIfAbsent(key, k -> new ReentrantLock(true));
	}

	/** Forgets the session of the key (closed, or failed); the next run opens a new one. */
	public void removeExecutor(String key)
	{
		if (key != null)
		{
			executors.remove(key);
		}
	}

	/** Runs the script on its device over the device's CLI credentials. */
	public ScriptResult execute(ScriptObject scriptObject)
	{
		HRDetails hr = scriptObject.getHRDetails();
		Properties hostProps = new Properties();
		hostProps.putAll(hr.getProperties());
		hostProps.setProperty("agentName", scriptObject.getOpManagerObject().getIpAddress() != null ? scriptObject.getOpManagerObject().getIpAddress() : scriptObject.getDeviceName());//No I18N
		hostProps.setProperty("dnsName", scriptObject.getDNSName());//No I18N
		String key = scriptObject.getDNSName() + "-" + hr.getUserName();
		CLIScriptExecutor executor = executors.get(key);
		if (executor == null)
		{
			synchronized (getLock(key))
			{
				executor = executors.get(key);
				if (executor == null)
				{
					executor = new CLIScriptExecutor();
					try
					{
						executor.initialize(hostProps, false);
					}
					catch (ScriptExecutionException e)
					{
						ScriptResult result = new ScriptResult();
						result.setScriptID(scriptObject.getScriptID());
						result.setExitCode(4);
						String msg = e.getMessage() != null ? e.getMessage() : NmsUtil.GetString("webclient.general.unknownerror");//No I18N
						result.setMessage(scriptObject.getMonitorName() + ":" + msg);
						result.setErrMessage(msg);
						return result;
					}
					executors.put(key, executor);
				}
			}
		}
		return executor.executeScript(scriptObject);
	}
}
