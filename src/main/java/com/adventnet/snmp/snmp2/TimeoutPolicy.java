package com.adventnet.snmp.snmp2;

/** Gives the time to wait for the response to a request before its next retry. */
public interface TimeoutPolicy
{
	/** The wait in milliseconds for the given try (0 for the first send). */
	long calculateTimeout(int timeout, int retryNumber);
}
