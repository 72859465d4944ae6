package com.adventnet.me.opmanager.server.rba;

import java.util.Properties;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;

/**
 * One task of a run book as it is executed: the definition it was made from, the properties the
 * user gave it and the device it acts on.
 */
public class RunBookTask
{
	/** What the task is: its TASK_TYPE and the other settings of the task's kind. */
	public static class Definition
	{
		public Properties additionalProp = new Properties();
	}

	/** The task's row (RBTask). */
	public long taskID;
	public Definition definition = new Definition();
	public Properties additionalProp = new Properties();
	public OpManagerObject devObj;

	/** Reads the device again from the topology, after a task has changed it (poll, rediscovery); keeps the old one when that fails. */
	public void reloadDeviceObject()
	{
		if (devObj == null)
		{
			return;
		}
		try
		{
			OpManagerObject reloaded = (OpManagerObject) NmsWrapperUtil.getTopoAPI().getByName(devObj.getName());
			if (reloaded != null)
			{
				devObj = reloaded;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.RBA_ERR.logException(e, 1);
		}
	}

	public String toString()
	{
		return "RunBookTask[" + definition.additionalProp + ", " + additionalProp + ", " + (devObj == null ? null : devObj.getName()) + "]";//No I18N
	}
}
