// Stand-in for the module framework's start-up failure (com.adventnet.mfw.ServerFailureException): an
// exception that carries the error code the start-up checks map to a cause.
package com.adventnet.mfw;

public class ServerFailureException extends Exception {
	private final int errorCode;

	public ServerFailureException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
