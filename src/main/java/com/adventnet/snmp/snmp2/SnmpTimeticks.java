package com.adventnet.snmp.snmp2;

/** TimeTicks, hundredths of a second. */
public class SnmpTimeticks extends SnmpUnsigned32
{
	public SnmpTimeticks(long value)
	{
		super(value, SnmpAPI.TIMETICKS);
	}

	/** The time in whole seconds as its callers parse it, e.g. "1 day, 2 hours, 3 minutes, 4 seconds."; longValue() gives the ticks. */
	public String toString()
	{
		long s = value / 100;
		return s / 86400 + " day, " + s / 3600 % 24 + " hours, " + s / 60 % 60 + " minutes, " + s % 60 + " seconds.";
	}
}
