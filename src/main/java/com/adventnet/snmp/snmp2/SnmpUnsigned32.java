/*
 * Holds a long masked to 32 bits, 0 to 4294967295; the subclass's type tag is what encode writes.
 */
package com.adventnet.snmp.snmp2;

import java.math.BigInteger;

/** The unsigned 32-bit value types (Counter32, Gauge32, TimeTicks): one value, told apart by type. */
abstract class SnmpUnsigned32 extends SnmpVar
{
	long value;

	SnmpUnsigned32(long value, byte type)
	{
		// Out-of-range input wraps: -1 becomes 4294967295.
		this.value = value & 0xffffffffL;
		Type = type;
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
		// A set top bit gets a leading zero byte: 4294967295 gives 00 ff ff ff ff.
		return BigInteger.valueOf(value).toByteArray();
	}

	public String toString()
	{
		return String.valueOf(value);
	}

	public boolean equals(Object o)
	{
		return o != null && o.getClass() == getClass() && ((SnmpUnsigned32) o).value == value;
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
