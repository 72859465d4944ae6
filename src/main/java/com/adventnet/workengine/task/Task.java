package com.adventnet.workengine.task;

import com.adventnet.workengine.task.internal.TaskContext;

/**
 * One step of a workflow: the engine calls executeTask with the context of the running
 * workflow (its object store and template variables), and stopTask when the workflow is stopped.
 */
public interface Task {
	void executeTask(TaskContext context) throws TaskExecutionException;

	void stopTask() throws TaskExecutionException;
}
