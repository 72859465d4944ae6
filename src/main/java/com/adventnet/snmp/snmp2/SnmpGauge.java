package com.adventnet.snmp.snmp2;

import java.math.BigInteger;

/** Gauge32 / Unsigned32. */
public class SnmpGauge extends SnmpVar
{
	long value;

	public SnmpGauge(long value)
	{
		this.value = value & 0xffffffffL;
		Type = SnmpAPI.GAUGE;
	}

	public long longValue()
	{
		return value;
	}

	public Object toValue()
	{
		return Long.valueOf(value);
	}

	public Object getVarObject()
	{
		return toValue();
	}

	public byte[] toBytes()
	{
		return BigInteger.valueOf(value).toByteArray();
	}

	public String toString()
	{
		return String.valueOf(value);
	}

	public boolean equals(Object o)
	{
		return o instanceof SnmpGauge && ((SnmpGauge) o).value == value;
	}

	public int hashCode()
	{
		return (int) value;
	}

	void encode(ASN1Parser asn)
	{
		asn.encodeUnsigned(Type, BigInteger.valueOf(value));
	}
}
