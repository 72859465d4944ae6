package com.adventnet.snmp.snmp2;

import java.io.Serializable;

/** A row of snmpNotifyTable (RFC 3413): a tag of targets and whether they get traps (1) or informs (2). */
public class SnmpNotifyEntry implements Serializable
{
	private byte[] name;
	private byte[] tag;
	private int type;

	public SnmpNotifyEntry(byte[] name, byte[] tag, int type)
	{
		this.name = name;
		this.tag = tag;
		this.type = type;
	}

	public byte[] getNotifyName()
	{
		return name;
	}

	public byte[] getNotifyTag()
	{
		return tag;
	}

	public int getNotifyType()
	{
		return type;
	}
}
