package com.adventnet.snmp.snmp2;

import java.io.Serializable;

/** Doubles the wait with every retry: timeout, 2*timeout, 4*timeout, ... */
public class ExponentialTimeoutPolicy implements TimeoutPolicy, Serializable
{
	public long calculateTimeout(int timeout, int retryNumber)
	{
		if (retryNumber < 0) retryNumber = 0;
		return ((long) timeout) << Math.min(retryNumber, 20);
	}
}
