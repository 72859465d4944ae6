package com.adventnet.me.opmanager.server.rba;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;

/**
 * What a run book is started with: the run book, what triggered it and the device it runs for.
 */
public class TaskInput
{
	/** What started the run book; instance is the alarm's entity when an alarm did. */
	public static class Trigger
	{
		public int type;
		public String instance;
	}

	public long rbID;
	public long moID;
	public OpManagerObject devObj;
	public Trigger trigger = new Trigger();

	public TaskInput(int triggerType)
	{
		trigger.type = triggerType;
	}

	/** Reads the device again from the topology, after a task has changed it; keeps the old one when that fails. */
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
		return "TaskInput[rbID=" + rbID + ", moID=" + moID + ", trigger=" + trigger.type + "/" + trigger.instance + "]";//No I18N
	}
}
