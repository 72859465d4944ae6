package com.adventnet.workengine;

/**
 * Thrown when a task of a running workflow fails or cannot be created.
 */
public class WorkFlowExecutionException extends WorkEngineException {
	public WorkFlowExecutionException(String message, Throwable cause) {
		super(message, cause);
	}
}
