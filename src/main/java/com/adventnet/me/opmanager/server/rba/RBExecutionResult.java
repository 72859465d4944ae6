package com.adventnet.me.opmanager.server.rba;

import java.util.ArrayList;
import java.util.List;

import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The log of one run book execution: each task adds its lines here (and to the run book log),
 * and the value addLog returns is what the task gives back to the run book (0 go on, non-zero
 * the task failed).
 */
public class RBExecutionResult
{
	private final List<Object[]> logs = new ArrayList<Object[]>();

	public int addLog(RunBookTask task, TaskLog log)
	{
		return addLog(task, log, 0);
	}

	public synchronized int addLog(RunBookTask task, TaskLog log, int result)
	{
		logs.add(new Object[]{task, log});
		OpManagerLogger.RBA_OUT.log(task + " : " + log + " : result " + result, 4);//No I18N
		return result;
	}
}
