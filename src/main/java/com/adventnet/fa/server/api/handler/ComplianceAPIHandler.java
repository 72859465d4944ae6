package com.adventnet.fa.server.api.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.taskengine.Scheduler;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * What the firewall compliance features share: the schedules of their notifications (over the
 * task engine, tasks named in TaskEngine_Task) and the kind (vendor) of a firewall device.
 */
public class ComplianceAPIHandler
{
	private static final Logger LOGGER = Logger.getLogger(ComplianceAPIHandler.class.getName());
	private static final ComplianceScheduler SCHEDULER = new ComplianceScheduler();

	public static ComplianceScheduler getScheduler()
	{
		return SCHEDULER;
	}

	/** The id of a task of the task engine by its name; null for an unknown one. */
	public static Long getTaskID(String taskName)
	{
		Object id = taskValue(taskName, "TASK_ID");
		return (id == null) ? null : Long.valueOf(String.valueOf(id));
	}

	private static Object taskValue(String taskName, String column)
	{
		try
		{
			DataObject dobj = DataAccess.get("TaskEngine_Task", new Criteria(new Column("TaskEngine_Task", "TASK_NAME"), taskName, QueryConstants.EQUAL));
			return dobj.isEmpty() ? null : dobj.getFirstValue("TaskEngine_Task", column);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "could not read task " + taskName, e);
			return null;
		}
	}

	/** The vendor of a firewall device (e.g. "FortiGate", "Paloalto", "Check Point"); null when unknown. */
	public static String getDeviceTypeFor(Long rID)
	{
		try
		{
			return DeviceMgmtUtils.getInstance().getVendorName(rID);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "could not read the vendor of " + rID, e);
			return null;
		}
	}

	/** The task engine as the compliance features use it. */
	public static class ComplianceScheduler
	{
		/** Adds a schedule (its Schedule and Periodic rows); returns its SCHEDULE_ID. */
		public long createSchedule(DataObject schedule) throws Exception
		{
			DataObject dobj = ((Scheduler) BeanUtil.lookup("Scheduler")).createSchedule(schedule);
			return ((Long) dobj.getFirstValue("Schedule", "SCHEDULE_ID")).longValue();
		}

		/**
		 * Runs the task named taskName (its class is the CLASS_NAME of TaskEngine_Task) on the
		 * schedule with the given input. adminStatus and retries are kept by the task engine's
		 * own rows; this engine runs every scheduled task.
		 */
		public void scheduleTask(String scheduleName, String taskName, DataObject taskInput, int adminStatus, int retries) throws Exception
		{
			Object className = taskValue(taskName, "CLASS_NAME");
			if (className == null)
			{
				throw new IllegalArgumentException("no task named " + taskName);
			}
			((Scheduler) BeanUtil.lookup("Scheduler")).scheduleWorkFlow(scheduleName, String.valueOf(className), taskInput);
		}
	}
}
