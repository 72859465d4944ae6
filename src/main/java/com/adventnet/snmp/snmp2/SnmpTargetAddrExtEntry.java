package com.adventnet.snmp.snmp2;

import java.io.Serializable;

/** A row of snmpTargetAddrExtTable (RFC 3584): the address mask of a target. */
public class SnmpTargetAddrExtEntry implements Serializable
{
	private byte[] name;
	private byte[] tMask;

	public SnmpTargetAddrExtEntry(byte[] name, byte[] tMask)
	{
		this.name = name;
		this.tMask = tMask;
	}

	public byte[] getTargetAddrName()
	{
		return name;
	}

	public byte[] getSnmpTargetAddrTMask()
	{
		return tMask;
	}
}
