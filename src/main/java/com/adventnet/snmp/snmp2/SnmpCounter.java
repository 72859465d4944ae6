package com.adventnet.snmp.snmp2;

/** Counter32 (unsigned, wraps at 2^32). */
public class SnmpCounter extends SnmpUnsigned32
{
	public SnmpCounter(long value)
	{
		super(value, SnmpAPI.COUNTER);
	}
}
