package com.adventnet.workengine;

/**
 * Thrown when a workflow is unknown or its definition cannot be loaded.
 */
public class WorkEngineException extends Exception {
	public WorkEngineException(String message) {
		super(message);
	}

	public WorkEngineException(String message, Throwable cause) {
		super(message, cause);
	}
}
