package com.adventnet.nms.applnfw.discovery.server.model;

import java.util.Properties;

import com.adventnet.nms.topodb.TopoObject;

/**
 * A service (HTTP, SMTP, DNS, ...) of the topology, answering at its target address (the address
 * of the host that runs it).
 */
public class InetService extends TopoObject
{
	private static final long serialVersionUID = 1L;

	private String targetAddress = null;

	public InetService()
	{
		setClassname("InetService");
		setType("Service");
	}

	public void setTargetAddress(String targetAddress)
	{
		this.targetAddress = targetAddress;
	}

	public Properties getProperties()
	{
		Properties p = super.getProperties();
		if (targetAddress != null)
		{
			p.put("targetAddress", targetAddress);
		}
		return p;
	}

	public void setProperties(Properties p)
	{
		if (p == null)
		{
			return;
		}
		String s = (String) p.remove("targetAddress");
		if (s != null)
		{
			targetAddress = s;
		}
		super.setProperties(p);
	}
}
