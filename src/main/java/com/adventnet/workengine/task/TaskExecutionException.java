package com.adventnet.workengine.task;

/**
 * Thrown by a task that failed; the workflow stops there. The optional task name is put in
 * front of the message.
 */
public class TaskExecutionException extends Exception {

	public TaskExecutionException(Throwable cause) {
		super(cause);
	}

	public TaskExecutionException(String message, Throwable cause) {
		super(message, cause);
	}

	public TaskExecutionException(String message, Throwable cause, String taskName) {
		super(taskName == null ? message : taskName + ": " + message, cause);
	}
}
