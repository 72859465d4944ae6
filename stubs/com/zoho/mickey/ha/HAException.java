// Stand-in for the server platform's failover error (com.zoho.mickey.ha.HAException).
package com.zoho.mickey.ha;

public class HAException extends Exception {
	public HAException(String message, Throwable cause) {
		super(message, cause);
	}
}
