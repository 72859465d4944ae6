/*
 * Stores a Gauge32 value by passing it to SnmpUnsigned32 with the GAUGE type.
 */
package com.adventnet.snmp.snmp2;

/** Gauge32 / Unsigned32. */
public class SnmpGauge extends SnmpUnsigned32
{
	public SnmpGauge(long value)
	{
		super(value, SnmpAPI.GAUGE);
	}
}
