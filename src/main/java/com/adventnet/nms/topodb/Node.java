package com.adventnet.nms.topodb;

import java.util.Properties;

/**
 * A device of the topology, with its DNS name.
 */
public class Node extends TopoObject
{
	private static final long serialVersionUID = 1L;

	private String dnsName = null;

	public Node()
	{
		setClassname("Node");
		setType("Node");
		setTester("ping");
	}

	/** A node named name at ipAddress in the network of netmask, in domain domainName. */
	public Node(String name, String ipAddress, String netmask, String domainName)
	{
		this();
		setName(name);
		setIpAddress(ipAddress);
		setNetmask(netmask);
		setDomainName(domainName);
	}

	public String getDnsName()
	{
		return dnsName;
	}

	public void setDnsName(String dnsName)
	{
		this.dnsName = dnsName;
	}

	public Properties getProperties()
	{
		Properties p = super.getProperties();
		if (dnsName != null)
		{
			p.put("dnsName", dnsName);
		}
		return p;
	}

	public void setProperties(Properties p)
	{
		if (p == null)
		{
			return;
		}
		String s = (String) p.remove("dnsName");
		if (s != null)
		{
			dnsName = s;
		}
		super.setProperties(p);
	}
}
