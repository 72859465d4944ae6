/*
 * Holds a Counter64 value as a BigInteger kept in the range 0 to 2^64−1, and encodes it as an
 * unsigned ASN.1 integer with the COUNTER64 tag.
 */
package com.adventnet.snmp.snmp2;

import java.math.BigInteger;

/** Counter64. */
public class SnmpCounter64 extends SnmpVar
{
	private static final BigInteger MAX = BigInteger.ONE.shiftLeft(64);
	BigInteger value;

	public SnmpCounter64(BigInteger value)
	{
		// BigInteger.mod never gives a negative result, so -1 is stored as 2^64−1 and 2^64 is
		// stored as 0.
		this.value = value.mod(MAX);
		Type = SnmpAPI.COUNTER64;
	}

	public SnmpCounter64(long value)
	{
		this(BigInteger.valueOf(value));
	}

	public BigInteger toBigInteger()
	{
		return value;
	}

	public Object toValue()
	{
		return value;
	}

	public Object getVarObject()
	{
		return value;
	}

	public byte[] toBytes()
	{
		// These are two's-complement bytes, so a value of 2^63 or more gets a leading zero byte
		// and comes out nine bytes long.
		return value.toByteArray();
	}

	public String toString()
	{
		return value.toString();
	}

	public boolean equals(Object o)
	{
		return o instanceof SnmpCounter64 && ((SnmpCounter64) o).value.equals(value);
	}

	public int hashCode()
	{
		return value.hashCode();
	}

	void encode(ASN1Parser asn)
	{
		asn.encodeUnsigned(SnmpAPI.COUNTER64, value);
	}
}
