package com.adventnet.snmp.snmp2;

/** TimeTicks, hundredths of a second. */
public class SnmpTimeticks extends SnmpUnsigned32
{
	public SnmpTimeticks(long value)
	{
		super(value, SnmpAPI.TIMETICKS);
	}
}
