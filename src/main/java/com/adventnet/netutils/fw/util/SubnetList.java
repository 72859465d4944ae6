package com.adventnet.netutils.fw.util;

import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.snmp.beans.SnmpTarget;

/**
 * The subnets a router routes to, from its ipRouteTable (RFC1213-MIB ipRouteDest, ipRouteMask):
 * each a Vector {subnet address, subnet mask}; the default route and host routes are left out.
 */
public class SubnetList
{
	private static final Logger LOGGER = Logger.getLogger(SubnetList.class.getName());
	static final String IP_ROUTE_DEST = ".1.3.6.1.2.1.4.21.1.1";
	static final String IP_ROUTE_MASK = ".1.3.6.1.2.1.4.21.1.11";

	/**
	 * Reads the route table of the router with the v1 community, or with the v3 credentials when
	 * they are given (snmpVersionInt 3); filter (an address prefix the subnets must start with, none
	 * when null) and snmpVersion (1 or 2 for the community) select as in the callers.
	 */
	public static Vector getSubnetList(String router, String community, int port, int retries, int timeout, String filter, int snmpVersion, Hashtable v3Credentials)
	{
		Vector subnets = new Vector();
		SnmpTarget target;
		boolean v3 = v3Credentials != null && v3Credentials.size() > 1 && "3".equals("" + v3Credentials.get("snmpVersionInt"));
		if (v3)
		{
			target = new SnmpPing().getSnmpV3Taraget(port, retries, timeout, v3Credentials);
			if (target.create_v3_tables() == -3)
			{
				target.manage_v3_tables();
			}
		}
		else
		{
			target = NetUtilsSnmpTargetFactory.getInstance().getSnmpTarget();
			target.setSnmpVersion(snmpVersion == 2 ? SnmpTarget.SNMP_VERSION_2C : SnmpTarget.SNMP_VERSION_1);
			target.setTargetHost(router);
			target.setTargetPort(port);
			target.setTimeout(timeout);
			target.setRetries(retries);
			target.setCommunity(community);
			target.setMaxNumRows(10000);
		}
		try
		{
			Vector rows = new SnmpUtilities().getTableVector(target, new String[] {IP_ROUTE_DEST, IP_ROUTE_MASK});
			for (Object o : rows)
			{
				Vector row = (Vector) o;
				String address = "" + row.get(0);
				String mask = "" + row.get(1);
				if (!isNetworkRoute(address, mask) || (filter != null && !address.startsWith(filter)))
				{
					continue;
				}
				Vector subnet = new Vector();
				subnet.add(NetUtilities.getSubnetAddress(address, mask));
				subnet.add(mask);
				if (!subnets.contains(subnet))
				{
					subnets.add(subnet);
				}
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "SubnetList: cannot read the routes of " + router, ex);
		}
		finally
		{
			if (!v3)
			{
				NetUtilsSnmpTargetFactory.getInstance().returnSnmpTarget(target);
			}
			else
			{
				target.releaseResources();
			}
		}
		LOGGER.log(Level.INFO, "SubnetList: {0} subnets routed by {1}", new Object[] {subnets.size(), router});
		return subnets;
	}

	/** False for the default route (mask 0.0.0.0), host routes (255.255.255.255) and empty values. */
	static boolean isNetworkRoute(String address, String mask)
	{
		if (address == null || mask == null || address.isEmpty() || mask.isEmpty())
		{
			return false;
		}
		return !mask.equals("0.0.0.0") && !mask.equals("255.255.255.255") && !address.equals("0.0.0.0");
	}
}
