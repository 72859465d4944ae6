// Stand-in for the task engine's task (com.adventnet.taskengine.Task): the engine calls executeTask each
// time the task's schedule comes due, and stopTask when the task is to stop.
package com.adventnet.taskengine;

public interface Task {
	void executeTask(TaskContext taskContext) throws TaskExecutionException;

	void stopTask() throws TaskExecutionException;
}
