package com.adventnet.snmp.snmp2;

/** BIT STRING: octets wrapped with the BIT STRING tag. */
public class SnmpBitString extends SnmpString
{
	public SnmpBitString(byte[] value)
	{
		super(value);
		Type = SnmpAPI.BITSTRING;
	}
}
