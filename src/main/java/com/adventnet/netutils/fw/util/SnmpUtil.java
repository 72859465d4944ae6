/*
 * Builds an SnmpTarget from either a community and version or a v3 credentials map (through
 * SnmpPing), passes it to hasBridgePorts to read one bridge-MIB scalar, and releases the target's
 * resources in a finally block, even when the check returns early or throws.
 */
package com.adventnet.netutils.fw.util;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.snmp.beans.SnmpTarget;

/**
 * Whether a device is a switch: its agent implements the bridge MIB and reports bridge ports
 * (dot1dBaseNumPorts greater than 0). Versions are given as 1, 2 or 3.
 */
public class SnmpUtil
{
	private static final Logger LOGGER = Logger.getLogger(SnmpUtil.class.getName());
	private static final String DOT1D_BASE_NUM_PORTS = ".1.3.6.1.2.1.17.1.2.0";

	public static boolean getIsSwitch(String host, String community, int port, int timeout, int retries, int snmpVersion)
	{
		SnmpTarget target = new SnmpTarget();
		try
		{
			// Any version other than 2, including 3, is sent as v1 with the community.
			target.setSnmpVersion(snmpVersion == 2 ? SnmpTarget.SNMP_VERSION_2C : SnmpTarget.SNMP_VERSION_1);
			target.setTargetHost(host);
			target.setTargetPort(port);
			target.setCommunity(community);
			target.setTimeout(timeout);
			target.setRetries(retries);
			return hasBridgePorts(target, host);
		}
		finally
		{
			target.releaseResources();
		}
	}

	public static boolean getIsSwitch(int port, int retries, int timeout, Map v3Credentials)
	{
		if (v3Credentials == null || v3Credentials.get("switchIP") == null)
		{
			return false;
		}
		SnmpPing snmpPing = new SnmpPing();
		SnmpTarget target = snmpPing.getSnmpV3Taraget(port, retries, timeout, v3Credentials);
		try
		{
			int ret = target.create_v3_tables();
			snmpPing.checkSnmpResponse(ret, "SnmpUtil$ getIsSwitch()", target.getErrorString());
			// Only a create_v3_tables result of 1 or -3 lets the query run; any other result
			// returns false without contacting the host.
			return (ret == 1 || ret == -3) && hasBridgePorts(target, (String) v3Credentials.get("switchIP"));
		}
		finally
		{
			target.releaseResources();
		}
	}

	private static boolean hasBridgePorts(SnmpTarget target, String host)
	{
		target.setObjectID(DOT1D_BASE_NUM_PORTS);
		String ports = target.snmpGet();
		LOGGER.log(Level.INFO, "SnmpUtil: dot1dBaseNumPorts of {0} is {1}", new Object[]{host, ports});
		if (ports == null)
		{
			return false;
		}
		try
		{
			// Trimmed before parsing, so " 24" gives true; "0", a negative count or non-numeric
			// text gives false.
			return Integer.parseInt(ports.trim()) > 0;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}
}
