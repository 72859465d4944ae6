package com.adventnet.snmp.snmp2;

/** Opaque: octets wrapped with the Opaque tag. */
public class SnmpOpaque extends SnmpString
{
	public SnmpOpaque(byte[] value)
	{
		super(value);
		Type = SnmpAPI.OPAQUE;
	}
}
