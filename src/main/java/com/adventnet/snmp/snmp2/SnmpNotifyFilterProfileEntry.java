package com.adventnet.snmp.snmp2;

import java.io.Serializable;

/** A row of snmpNotifyFilterProfileTable (RFC 3413): the filter profile of a target params name. */
public class SnmpNotifyFilterProfileEntry implements Serializable
{
	private byte[] paramsName;
	private byte[] profileName;

	public SnmpNotifyFilterProfileEntry(byte[] paramsName, byte[] profileName)
	{
		this.paramsName = paramsName;
		this.profileName = profileName;
	}

	public byte[] getParamsName()
	{
		return paramsName;
	}

	public byte[] getFilterProfileName()
	{
		return profileName;
	}
}
