package com.adventnet.nms.util;

import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVar;

/**
 * Whether a host's SNMP agent answers: a GET of sysObjectID with the community given.
 */
public class SnmpPing
{
	private static final String SYS_OBJECT_ID = ".1.3.6.1.2.1.1.2.0";
	private static final String IP_AD_ENT_IF_INDEX = ".1.3.6.1.2.1.4.20.1.2.";
	private static final String IF_PHYS_ADDRESS = ".1.3.6.1.2.1.2.2.1.6.";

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

	/**
	 * The physical address of the agent's interface that holds ipAddress (ipAdEntIfIndex, then
	 * ifPhysAddress of that interface), as hex bytes joined by a space; null when the agent does not tell.
	 */
	public String getPhyAddress(SnmpTarget target, String ipAddress)
	{
		if (target == null || ipAddress == null)
		{
			return null;
		}
		try
		{
			SnmpVar ifIndex = target.snmpGet(new SnmpOID(IP_AD_ENT_IF_INDEX + ipAddress.trim()));
			if (ifIndex == null)
			{
				return null;
			}
			SnmpVar phy = target.snmpGet(new SnmpOID(IF_PHYS_ADDRESS + ifIndex.toString().trim()));
			if (phy == null)
			{
				return null;
			}
			return phy instanceof SnmpString ? ((SnmpString) phy).toByteString() : phy.toString();
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
