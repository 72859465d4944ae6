package com.adventnet.utils;

/** A receiver of the SNMP stack's log output. */
public interface LogInterface
{
	void err(String message);

	void out(String message);

	void dbg(String message);
}
