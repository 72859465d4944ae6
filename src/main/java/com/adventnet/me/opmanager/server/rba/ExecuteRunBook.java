package com.adventnet.me.opmanager.server.rba;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.NoDataFoundException;
import com.adventnet.me.opmanager.server.rba.task.AbstractExecution;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;

/**
 * One run of a run book (RunBook) for a device: initialize reads the run book's tasks in order
 * (RBTask, with the settings of each in RBTaskAssocAdditionalProp) and the device; execute runs
 * them one after the other, each through its AbstractExecution class, and stops at the first task
 * that fails. The run and every line its tasks log are kept (RBExecutionLog, RBExecutionLogLine);
 * its status is that of its worst line (1 critical .. 5 clear).
 */
public class ExecuteRunBook
{
	private static final String TASKS_SQL = "SELECT TASKID, CLASSNAME, TASK_TYPE, DEVICENAME FROM RBTask WHERE RBID = ? ORDER BY TASKORDER";//No I18N
	private static final String PROPS_SQL = "SELECT PROPNAME, PROPVALUE FROM RBTaskAssocAdditionalProp WHERE TASKID = ?";//No I18N

	private final TaskInput taskInput;
	private final List<Object[]> tasks = new ArrayList<Object[]>();

	public ExecuteRunBook(TaskInput taskInput)
	{
		this.taskInput = taskInput;
	}

	/** Reads the tasks of the run book and the device it runs for; fails when there is no such run book or device. */
	public void initialize() throws NoDataFoundException
	{
		tasks.clear();
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			try (PreparedStatement ps = con.prepareStatement(TASKS_SQL))
			{
				ps.setLong(1, taskInput.rbID);
				try (ResultSet rs = ps.executeQuery())
				{
					while (rs.next())
					{
						RunBookTask task = new RunBookTask();
						task.taskID = rs.getLong(1);
						task.definition.additionalProp.setProperty("TASK_TYPE", String.valueOf(rs.getInt(3)));//No I18N
						tasks.add(new Object[]{task, rs.getString(2), rs.getString(4)});
					}
				}
			}
			try (PreparedStatement ps = con.prepareStatement(PROPS_SQL))
			{
				for (Object[] t : tasks)
				{
					RunBookTask task = (RunBookTask) t[0];
					ps.setLong(1, task.taskID);
					try (ResultSet rs = ps.executeQuery())
					{
						while (rs.next())
						{
							if (rs.getString(2) != null)
							{
								task.additionalProp.setProperty(rs.getString(1), rs.getString(2));
							}
						}
					}
				}
			}
			if (taskInput.devObj == null)
			{
				try (PreparedStatement ps = con.prepareStatement("SELECT NAME FROM ManagedObject WHERE MOID = ?"))//No I18N
				{
					ps.setLong(1, taskInput.moID);
					try (ResultSet rs = ps.executeQuery())
					{
						if (rs.next())
						{
							Object mo = NmsWrapperUtil.getTopoAPI().getByName(rs.getString(1));
							taskInput.devObj = mo instanceof OpManagerObject ? (OpManagerObject) mo : null;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.RBA_ERR.fail("ExecuteRunBook :: cannot read run book " + taskInput, e);//No I18N
			throw new NoDataFoundException("Run book " + taskInput.rbID + " cannot be read: " + e.getMessage());//No I18N
		}
		if (tasks.isEmpty())
		{
			throw new NoDataFoundException("Run book " + taskInput.rbID + " has no tasks");//No I18N
		}
		if (taskInput.devObj == null)
		{
			throw new NoDataFoundException("No device " + taskInput.moID + " for run book " + taskInput.rbID);//No I18N
		}
	}

	/** Runs the tasks read by initialize, in order, until one fails. */
	public void execute() throws NoDataFoundException
	{
		if (tasks.isEmpty())
		{
			throw new NoDataFoundException("Run book " + taskInput.rbID + " is not initialized");//No I18N
		}
		long executionID = startExecution();
		RBExecutionResult result = new RBExecutionResult(executionID);
		int worst = AbstractExecution.CLEAR_STATUS;
		for (Object[] t : tasks)
		{
			RunBookTask task = (RunBookTask) t[0];
			int outcome;
			try
			{
				task.devObj = t[2] == null ? taskInput.devObj : (OpManagerObject) NmsWrapperUtil.getTopoAPI().getByName((String) t[2]);
				AbstractExecution execution = (AbstractExecution) Class.forName((String) t[1]).getDeclaredConstructor().newInstance();
				outcome = execution.executeTask(task, taskInput, result);
			}
			catch (Exception e)
			{
				OpManagerLogger.RBA_ERR.fail("ExecuteRunBook :: task " + task + " of " + taskInput + " failed", e);//No I18N
				outcome = result.addLog(task, new TaskLog(AbstractExecution.ERROR_STATUS, String.valueOf(e.getMessage())), 2);
			}
			if (outcome != 0)
			{
				worst = AbstractExecution.ERROR_STATUS;
				break;
			}
		}
		endExecution(executionID, worst);
	}

	private long startExecution() throws NoDataFoundException
	{
		try (Connection con = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = con.prepareStatement("INSERT INTO RBExecutionLog (RBID, MOID, ENTITY, STARTTIME) VALUES (?, ?, ?, ?) RETURNING EXECUTIONID"))//No I18N
		{
			ps.setLong(1, taskInput.rbID);
			ps.setLong(2, taskInput.moID);
			ps.setString(3, taskInput.trigger.instance);
			ps.setLong(4, System.currentTimeMillis());
			try (ResultSet rs = ps.executeQuery())
			{
				rs.next();
				return rs.getLong(1);
			}
		}
		catch (Exception e)
		{
			throw new NoDataFoundException("Run book " + taskInput.rbID + " cannot be logged: " + e.getMessage());//No I18N
		}
	}

	private void endExecution(long executionID, int worstStatus)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = con.prepareStatement("UPDATE RBExecutionLog SET ENDTIME = ?, STATUS = (SELECT COALESCE(MIN(STATUS), ?) FROM RBExecutionLogLine WHERE EXECUTIONID = ?) WHERE EXECUTIONID = ?"))//No I18N
		{
			ps.setLong(1, System.currentTimeMillis());
			ps.setInt(2, worstStatus);
			ps.setLong(3, executionID);
			ps.setLong(4, executionID);
			ps.executeUpdate();
		}
		catch (Exception e)
		{
			OpManagerLogger.RBA_ERR.fail("ExecuteRunBook :: cannot close the log of " + taskInput, e);//No I18N
		}
	}
}
