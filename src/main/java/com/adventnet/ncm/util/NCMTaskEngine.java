package com.adventnet.ncm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.Scheduler;

import java.util.Iterator;

/**
 * The module's access to the task engine ("Scheduler" bean): creating schedules, scheduling work
 * flows (task classes) on them, and switching the run audit of a scheduled work flow.
 */
public class NCMTaskEngine
{
	private static NCMTaskEngine instance = null;

	private NCMTaskEngine()
	{
	}

	public static synchronized NCMTaskEngine getInstance()
	{
		if(instance == null)
		{
			instance = new NCMTaskEngine();
		}
		return instance;
	}

	public Scheduler getScheduler() throws Exception
	{
		return (Scheduler) BeanUtil.lookup("Scheduler");
	}

	public DataObject createSchedule(DataObject schedule) throws Exception
	{
		return getScheduler().createSchedule(schedule);
	}

	public DataObject scheduleWorkFlow(String scheduleName, String workFlowName, DataObject taskInput) throws Exception
	{
		return getScheduler().scheduleWorkFlow(scheduleName, workFlowName, taskInput);
	}

	/**
	 * Switches whether the runs of the work flow on the schedule are audited
	 * (Scheduled_Task.AUDIT_FLAG of the schedule's tasks).
	 */
	public void setScheduledWorkFlowAuditStatus(String scheduleName, String workFlowName, boolean audit) throws Exception
	{
		DataObject schedule = DataAccess.get("Schedule", new Criteria(new Column("Schedule", "SCHEDULE_NAME"), scheduleName, QueryConstants.EQUAL));
		if(schedule.isEmpty())
		{
			return;
		}
		DataObject tasks = DataAccess.get("Scheduled_Task", new Criteria(new Column("Scheduled_Task", "SCHEDULE_ID"), schedule.getFirstValue("Schedule", "SCHEDULE_ID"), QueryConstants.EQUAL));
		Iterator itr = tasks.getRows("Scheduled_Task");
		while(itr.hasNext())
		{
			Row row = (Row) itr.next();
			row.set("AUDIT_FLAG", audit);
			tasks.updateRow(row);
		}
		if(!tasks.isEmpty())
		{
			DataAccess.update(tasks);
		}
	}
}
