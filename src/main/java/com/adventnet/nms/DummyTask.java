/*
 * Implements the workengine Task contract with empty methods, so running or stopping it has no
 * effect.
 */
package com.adventnet.nms;

import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.io.Serializable;

public class DummyTask implements Task , Serializable
	{
		public void executeTask(TaskContext taskContext)
		{
			//not used
		}
		/**
		 * Declares TaskExecutionException in its signature but never throws it.
		 */
		public void stopTask() throws TaskExecutionException
		{
			//not used
		}
	}
