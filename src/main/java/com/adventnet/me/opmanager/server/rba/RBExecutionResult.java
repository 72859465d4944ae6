package com.adventnet.me.opmanager.server.rba;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The log of one run book execution: each task adds its lines here (and to the run book log,
 * RBExecutionLogLine of the execution), and the value addLog returns is what the task gives back
 * to the run book (0 go on, non-zero the task failed).
 */
public class RBExecutionResult
{
	private final List<Object[]> logs = new ArrayList<Object[]>();
	private final long executionID;

	/** The log of the execution with this id (RBExecutionLog). */
	public RBExecutionResult(long executionID)
	{
		this.executionID = executionID;
	}

	public int addLog(RunBookTask task, TaskLog log)
	{
		return addLog(task, log, 0);
	}

	public synchronized int addLog(RunBookTask task, TaskLog log, int result)
	{
		logs.add(new Object[]{task, log});
		OpManagerLogger.RBA_OUT.log(task + " : " + log + " : result " + result, 4);//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = con.prepareStatement("INSERT INTO RBExecutionLogLine (EXECUTIONID, TASKID, STATUS, MESSAGE, LOGTIME) VALUES (?, ?, ?, ?, ?)"))//No I18N
		{
			ps.setLong(1, executionID);
			ps.setLong(2, task.taskID);
			ps.setInt(3, log.status);
			ps.setString(4, log.message);
			ps.setLong(5, System.currentTimeMillis());
			ps.executeUpdate();
		}
		catch (Exception e)
		{
			OpManagerLogger.RBA_ERR.logException(e, 1);
		}
		return result;
	}
}
