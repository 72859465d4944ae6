// Stand-in for the persistence platform's value translation error (com.adventnet.persistence.xml.DynamicValueHandlingException).
package com.adventnet.persistence.xml;

public class DynamicValueHandlingException extends Exception {
	public DynamicValueHandlingException(String message) {
		super(message);
	}

	public DynamicValueHandlingException(String message, Throwable cause) {
		super(message, cause);
	}
}
