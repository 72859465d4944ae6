/*
 * Holds one target's parameters as set at construction, with no setters; the byte arrays are kept
 * by reference, so later changes by the caller show through the getters.
 */
package com.adventnet.snmp.snmp2;

import java.io.Serializable;

/** A row of snmpTargetParamsTable (RFC 3413): how to send to a target (message model, security). */
public class SnmpTargetParamsEntry implements Serializable
{
	/**
	 * Key of the row in SnmpTargetParamsTable, which decodes it as a String with the default
	 * charset.
	 */
	private byte[] paramsName;
	private int mpModel;
	private int securityModel;
	private byte[] securityName;
	private byte securityLevel;

	public SnmpTargetParamsEntry(byte[] paramsName, int mpModel, int securityModel, byte[] securityName, byte securityLevel)
	{
		this.paramsName = paramsName;
		this.mpModel = mpModel;
		this.securityModel = securityModel;
		this.securityName = securityName;
		this.securityLevel = securityLevel;
	}

	public byte[] getParamsName()
	{
		return paramsName;
	}

	public int getParamsMPModel()
	{
		return mpModel;
	}

	public int getParamsSecurityModel()
	{
		return securityModel;
	}

	public byte[] getParamsSecurityName()
	{
		return securityName;
	}

	/** 1 noAuthNoPriv, 2 authNoPriv, 3 authPriv */
	public byte getParamsSecurityLevel()
	{
		return securityLevel;
	}
}
