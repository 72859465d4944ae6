package com.adventnet.me.opmanager.server.rba.task;

import com.adventnet.me.opmanager.server.rba.RBExecutionResult;
import com.adventnet.me.opmanager.server.rba.RunBookTask;
import com.adventnet.me.opmanager.server.rba.TaskInput;

/**
 * A kind of run book task. The statuses of its log lines follow the alarm severities:
 * 1 critical for a failed step, 3 attention for a warning, 5 clear for a step that went well.
 */
public abstract class AbstractExecution
{
	public static final int ERROR_STATUS = 1;
	public static final int WARNING_STATUS = 3;
	public static final int CLEAR_STATUS = 5;

	/** Runs the task; 0 lets the run book go on, non-zero marks the task failed. */
	public abstract int executeTask(RunBookTask rbTask, TaskInput taskInput, RBExecutionResult result);
}
