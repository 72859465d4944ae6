/*
 * A Node with the settings for reaching its SNMP agent, carried through the same Properties round
 * trip as its superclasses.
 */
package com.adventnet.nms.topodb;

import java.util.Properties;

/**
 * A device that answers SNMP: the port, timeout and retries to reach its agent with.
 */
public class SnmpNode extends Node
{
	private static final long serialVersionUID = 1L;

	private int snmpport = 161;
	private int snmpTimeout = 5;
	private int snmpRetries = 1;

	public SnmpNode()
	{
		// Node's constructor has already set type Node and tester ping; only the class name is
		// replaced here.
		setClassname("SnmpNode");
		setIsSNMP(true);
	}

	public int getSnmpport()
	{
		return snmpport;
	}

	public void setSnmpport(int snmpport)
	{
		this.snmpport = snmpport;
	}

	/** Timeout of a request, in seconds. */
	public int getSnmpTimeout()
	{
		return snmpTimeout;
	}

	public void setSnmpTimeout(int snmpTimeout)
	{
		this.snmpTimeout = snmpTimeout;
	}

	public int getSnmpRetries()
	{
		return snmpRetries;
	}

	public void setSnmpRetries(int snmpRetries)
	{
		this.snmpRetries = snmpRetries;
	}

	public Properties getProperties()
	{
		Properties p = super.getProperties();
		// Always written, even at their defaults, unlike the string fields the superclasses skip
		// when null.
		p.put("snmpport", String.valueOf(snmpport));
		p.put("snmpTimeout", String.valueOf(snmpTimeout));
		p.put("snmpRetries", String.valueOf(snmpRetries));
		return p;
	}

	public void setProperties(Properties p)
	{
		if (p == null)
		{
			return;
		}
		String s;
		// Each key is removed from the caller's Properties before super.setProperties, so
		// ManagedObject doesn't keep it again as a user property. A value that isn't an integer
		// throws NumberFormatException, stopping before the remaining keys and the superclass are
		// applied.
		if ((s = (String) p.remove("snmpport")) != null) snmpport = Integer.parseInt(s.trim());
		if ((s = (String) p.remove("snmpTimeout")) != null) snmpTimeout = Integer.parseInt(s.trim());
		if ((s = (String) p.remove("snmpRetries")) != null) snmpRetries = Integer.parseInt(s.trim());
		super.setProperties(p);
	}
}
