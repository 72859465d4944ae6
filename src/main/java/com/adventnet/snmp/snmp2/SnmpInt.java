/*
 * Wraps a signed 32-bit INTEGER and encodes it as its shortest two's-complement bytes.
 */
package com.adventnet.snmp.snmp2;

import java.math.BigInteger;

/** INTEGER (Integer32). */
public class SnmpInt extends SnmpVar
{
	int value;

	public SnmpInt(int value)
	{
		this.value = value;
		Type = SnmpAPI.INTEGER;
	}

	public int intValue()
	{
		return value;
	}

	public Object toValue()
	{
		return Integer.valueOf(value);
	}

	public Object getVarObject()
	{
		return toValue();
	}

	public byte[] toBytes()
	{
		// BigInteger gives the shortest two's-complement form: 127 is 0x7F, 128 is 0x00 0x80, and
		// -1 is 0xFF.
		return BigInteger.valueOf(value).toByteArray();
	}

	public String toString()
	{
		return String.valueOf(value);
	}

	public boolean equals(Object o)
	{
		return o instanceof SnmpInt && ((SnmpInt) o).value == value;
	}

	public int hashCode()
	{
		return value;
	}

	void encode(ASN1Parser asn)
	{
		asn.encodeInteger(SnmpAPI.INTEGER, toBytes());
	}
}
