/*
 * One class covers NULL and the three v2 exception values. Type decides which tag encode writes
 * and which text toString returns.
 */
package com.adventnet.snmp.snmp2;

/**
 * NULL, also used for the v2 exceptions noSuchObject, noSuchInstance and endOfMibView
 * (the type tells which).
 */
public class SnmpNull extends SnmpVar
{
	public SnmpNull()
	{
		Type = SnmpAPI.NULLOBJ;
	}

	public Object toValue()
	{
		return null;
	}

	public Object getVarObject()
	{
		return null;
	}

	public byte[] toBytes()
	{
		return new byte[0];
	}

	public String toString()
	{
		switch (Type) {
			case SnmpAPI.NOSUCHOBJECTEXP: return "NoSuchObject";
			case SnmpAPI.NOSUCHINSTANCEEXP: return "NoSuchInstance";
			case SnmpAPI.ENDOFMIBVIEWEXP: return "EndOfMibView";
			default: return "NULL";
		}
	}

	public boolean equals(Object o)
	{
		// Equality and hashCode use only Type. Two endOfMibView values are therefore equal to each
		// other, but neither equals a plain NULL.
		return o instanceof SnmpNull && ((SnmpNull) o).Type == Type;
	}

	public int hashCode()
	{
		return Type;
	}

	void encode(ASN1Parser asn)
	{
		asn.encodeNull(Type);
	}
}
