// Stand-in for the storage monitoring plug-in's integration error (com.me.opstor.integration.exception.IntegrationException):
// a request to the plug-in could not be answered.
package com.me.opstor.integration.exception;

public class IntegrationException extends Exception {
	public IntegrationException(String message) {
		super(message);
	}
}
