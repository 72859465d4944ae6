package com.adventnet.netutils.fw.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

/**
 * A scheduled task of the tools module: the task engine runs it through executeTask, which hands
 * over to doTask.
 */
public abstract class SchedulerTask implements Task
{
	private TaskContext taskContext = null;
	private static final Logger LOGGER = Logger.getLogger(SchedulerTask.class.getName());

	public abstract void doTask() throws Exception;

	public void executeTask(TaskContext taskContext) throws TaskExecutionException
	{
		this.taskContext = taskContext;
		try
		{
			doTask();
		}
		catch (Exception ex)
		{
			throw new TaskExecutionException("Scheduled task " + getClass().getName() + " failed", ex);
		}
	}

	public void stopTask() throws TaskExecutionException
	{
	}

	protected TaskContext getTaskContext()
	{
		return taskContext;
	}

	/**
	 * The task this run is for: TASK_ID of the run's task-input row, else the name of its
	 * schedule; null outside a run.
	 */
	public String getToolName()
	{
		if (taskContext == null)
		{
			return null;
		}
		Row input = taskContext.getTaskInputRow();
		if (input != null && input.get("TASK_ID") != null)
		{
			return String.valueOf(input.get("TASK_ID"));
		}
		try
		{
			DataObject dobj = DataAccess.get("Schedule", new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), Long.valueOf(taskContext.getScheduleID()), 0));
			Row schedule = dobj.getRow("Schedule");
			return schedule == null ? null : (String) schedule.get("SCHEDULE_NAME");
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot read the schedule of " + getClass().getName(), ex);
			return null;
		}
	}
}
