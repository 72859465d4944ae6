package com.adventnet.netutils.fw.util;

import com.adventnet.snmp.beans.SnmpTarget;

/**
 * Hands out the SNMP targets (v1/v2c) of the tools and takes them back: a target handed out is
 * fresh, with the agent defaults (port 161, community "public", version 1); taking it back lets
 * go of its share of the SNMP session.
 */
public class NetUtilsSnmpTargetFactory
{
	private static final NetUtilsSnmpTargetFactory INSTANCE = new NetUtilsSnmpTargetFactory();

	public static NetUtilsSnmpTargetFactory getInstance()
	{
		return INSTANCE;
	}

	public SnmpTarget getSnmpTarget()
	{
		return new SnmpTarget();
	}

	public void returnSnmpTarget(SnmpTarget target)
	{
		if (target != null)
		{
			target.releaseResources();
		}
	}
}
