package com.adventnet.nms.util;

import com.adventnet.snmp.beans.SnmpTarget;

/**
 * Whether a host's SNMP agent answers: a GET of sysObjectID with the community given.
 */
public class SnmpPing
{
	private static final String SYS_OBJECT_ID = ".1.3.6.1.2.1.1.2.0";

	public boolean snmpping(String host, String community)
	{
		if (host == null)
		{
			return false;
		}
		try
		{
			SnmpTarget target = new SnmpTarget();
			target.setTargetHost(host);
			target.setCommunity(community == null ? "public" : community);
			target.setTimeout(5);
			target.setRetries(1);
			target.setObjectID(SYS_OBJECT_ID);
			return target.snmpGet() != null;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
