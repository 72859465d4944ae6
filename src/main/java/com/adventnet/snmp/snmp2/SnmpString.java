/*
 * Keeps an OCTET STRING as its own copy of the bytes; String conversions both ways use the
 * platform default charset.
 */
package com.adventnet.snmp.snmp2;

import java.util.Arrays;

/** OCTET STRING. */
public class SnmpString extends SnmpVar
{
	byte[] value;

	public SnmpString(String value)
	{
		this(value == null ? new byte[0] : value.getBytes());
	}

	public SnmpString(byte[] value)
	{
		// Cloning keeps later changes to the caller's array out of this value; null becomes empty.
		this.value = value == null ? new byte[0] : (byte[]) value.clone();
		Type = SnmpAPI.STRING;
	}

	public Object toValue()
	{
		return toString();
	}

	public Object getVarObject()
	{
		return toString();
	}

	public byte[] toBytes()
	{
		return (byte[]) value.clone();
	}

	public String toString()
	{
		return new String(value);
	}

	/** The octets as hex pairs joined by a space (MAC addresses, binary strings). */
	public String toByteString()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length; i++) {
			if (i > 0) sb.append(' ');
			// Masking gives 0 to 255, so {0x0A, 0xFF} prints as "0a ff".
			int ch = value[i] & 0xff;
			if (ch < 0x10) sb.append('0');
			sb.append(Integer.toHexString(ch));
		}
		return sb.toString();
	}

	public boolean equals(Object o)
	{
		// Exact class match: a subclass with the same bytes compares unequal.
		return o != null && o.getClass() == getClass() && Arrays.equals(((SnmpString) o).value, value);
	}

	public int hashCode()
	{
		return Arrays.hashCode(value);
	}

	void encode(ASN1Parser asn)
	{
		asn.encodeOctets(Type, value, value.length);
	}
}
