package com.adventnet.snmp.snmp2;

import java.math.BigInteger;

/** Counter32 (unsigned, wraps at 2^32). */
public class SnmpCounter extends SnmpVar
{
	long value;

	public SnmpCounter(long value)
	{
		this.value = value & 0xffffffffL;
		Type = SnmpAPI.COUNTER;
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
		return o instanceof SnmpCounter && ((SnmpCounter) o).value == value;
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
