// Stand-in for the task engine's task failure (com.adventnet.taskengine.TaskExecutionException).
package com.adventnet.taskengine;

public class TaskExecutionException extends Exception {
	public TaskExecutionException(String message) {
		super(message);
	}

	public TaskExecutionException(String message, Throwable cause) {
		super(message, cause);
	}

	public TaskExecutionException(Throwable cause) {
		super(cause);
	}
}
