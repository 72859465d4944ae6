/*
 * Each probe builds its own SnmpTarget, sends a GET for sysObjectID and releases the target in a
 * finally block. The community overloads set the version directly. The v3 overload gets its target
 * from getSnmpV3Taraget, sets up the user with create_v3_tables, and logs the result through
 * checkSnmpResponse before the GET. The class keeps no state between calls.
 */
package com.adventnet.netutils.fw.util;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpAPI;

/**
 * Whether a device's SNMP agent answers (a GET of sysObjectID), with a v1/v2c community or with v3
 * credentials, and the v3 target of such credentials. Versions are given as 1, 2 or 3.
 * The v3 credentials carry switchIP (the host), username, coname, authProtocol (MD5, SHA,
 * SHA-256, SHA-512), authPassword, privProtocol (DES, else AES-128), privPassword, securityLevel.
 */
public class SnmpPing
{
	private static final Logger LOGGER = Logger.getLogger(SnmpPing.class.getName());
	private static final String SYS_OBJECT_ID = ".1.3.6.1.2.1.1.2.0";

	public boolean snmpping(String host, String community, int port, int retries, int timeout)
	{
		// Without a version the probe uses SNMP v1.
		return snmpping(host, community, port, retries, timeout, 1);
	}

	public boolean snmpping(String host, String community, int port, int retries, int timeout, int snmpVersion)
	{
		if (host == null || host.trim().length() == 0)
		{
			return false;
		}
		SnmpTarget target = new SnmpTarget();
		try
		{
			// Any version other than 2, including 3, is sent as v1; a v3 probe needs the Map
			// overload.
			target.setSnmpVersion(snmpVersion == 2 ? SnmpTarget.SNMP_VERSION_2C : SnmpTarget.SNMP_VERSION_1);
			target.setTargetHost(host.trim());
			target.setTargetPort(port);
			target.setCommunity(community);
			target.setRetries(retries);
			target.setTimeout(timeout);
			return answers(target);
		}
		finally
		{
			// Released on every path, whether the agent answered, timed out or an exception was
			// thrown.
			target.releaseResources();
		}
	}

	public boolean snmpping(int port, int retries, int timeout, Map v3Credentials)
	{
		// Returns false without touching the network when no host is given.
		if (v3Credentials == null || v3Credentials.get("switchIP") == null)
		{
			return false;
		}
		SnmpTarget target = getSnmpV3Taraget(port, retries, timeout, v3Credentials);
		try
		{
			int ret = target.create_v3_tables();
			checkSnmpResponse(ret, "SnmpPing$ snmpping()", target.getErrorString());
			// Only 1 and -3 let the GET go ahead; any other code has already been logged and gives
			// false.
			if (ret != 1 && ret != -3)
			{
				return false;
			}
			return answers(target);
		}
		finally
		{
			target.releaseResources();
		}
	}

	/** A v3 target for the credentials' host; the caller sets up its user with create_v3_tables. */
	public SnmpTarget getSnmpV3Taraget(int port, int retries, int timeout, Map v3Credentials)
	{
		SnmpTarget target = new SnmpTarget();
		target.setSnmpVersion(SnmpTarget.SNMP_VERSION_3);
		target.setTargetHost((String) v3Credentials.get("switchIP"));
		target.setTargetPort(port);
		target.setRetries(retries);
		target.setTimeout(timeout);
		target.setPrincipal(string(v3Credentials.get("username")));
		target.setContextName(string(v3Credentials.get("coname")));
		// string() maps null and the text "null" to "", so a missing protocol gives NO_AUTH, and
		// any other non-empty name, "SHA" included, gives SHA_AUTH.
		String authProtocol = string(v3Credentials.get("authProtocol"));
		if ("MD5".equals(authProtocol))
		{
			target.setAuthProtocol(SnmpAPI.MD5_AUTH);
		}
		else if ("SHA-256".equals(authProtocol))
		{
			// SHA-256 and SHA-512 are set by number rather than by a named SnmpAPI constant.
			target.setAuthProtocol(23);
		}
		else if ("SHA-512".equals(authProtocol))
		{
			target.setAuthProtocol(24);
		}
		else if (authProtocol.length() > 0)
		{
			target.setAuthProtocol(SnmpAPI.SHA_AUTH);
		}
		else
		{
			target.setAuthProtocol(SnmpAPI.NO_AUTH);
		}
		target.setAuthPassword(string(v3Credentials.get("authPassword")));
		String privProtocol = string(v3Credentials.get("privProtocol"));
		// Any privProtocol other than exactly "DES", an empty one included, gives AES-128.
		target.setPrivProtocol("DES".equals(privProtocol) ? SnmpAPI.CBC_DES : SnmpAPI.CFB_AES_128);
		target.setPrivPassword(string(v3Credentials.get("privPassword")));
		Object level = v3Credentials.get("securityLevel");
		// A blank or missing level leaves the target's default, a negative one is ignored, and a
		// non-numeric one throws to the caller.
		if (level != null && level.toString().trim().length() > 0)
		{
			int securityLevel = Integer.parseInt(level.toString().trim());
			if (securityLevel >= 0)
			{
				target.setSecurityLevel((byte) securityLevel);
			}
		}
		return target;
	}

	/** Logs why setting up the v3 user failed (create_v3_tables/manage_v3_tables: 1 and -3 are fine). */
	public void checkSnmpResponse(int ret, String from, String errorString)
	{
		if (ret == 1 || ret == -3)
		{
			return;
		}
		// Of the codes other than 1 and -3, -1 and -2 have their own reasons; every other code is
		// reported as not SNMPv3.
		String reason = ret == -1 ? "the SNMP engine could not be discovered" : ret == -2 ? "the time could not be synchronized" : "the target is not SNMPv3";
		LOGGER.log(Level.WARNING, "{0}: SNMPv3 user not set up, {1}: {2}", new Object[]{from, reason, errorString});
	}

	private static boolean answers(SnmpTarget target)
	{
		target.setObjectID(SYS_OBJECT_ID);
		// Only whether a result came back counts; its value is not used.
		return target.snmpGet() != null;
	}

	private static String string(Object value)
	{
		return value == null || "null".equals(value.toString()) ? "" : value.toString();
	}
}
